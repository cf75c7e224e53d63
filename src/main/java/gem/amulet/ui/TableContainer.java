package gem.amulet.ui;

import java.awt.Dimension;
import java.util.Vector;

/**This class contains generic VisibleViewWidget information for all Tables.

@brief This class contains generic VisibleViewWidget information for 
all Tables.
*/
public class TableContainer extends VisibleViewWidget {

    private Table tbl;

    public TableContainer(Table tbl) {
        this.tbl = tbl;
    }

    public Dimension getDimension() {
        // Returns the table's own Dimension, so changes made to it resize the table.
        return tbl.dim;
    }

    public void setDimension(Dimension d) {
        tbl.dim.setSize(d);
    }

    public int getX() {
        return tbl.origin.x;
    }

    public int getY() {
        return tbl.origin.y;
    }

    public void setX(int x) {
        // Negative coordinates are ignored and the previous origin is kept.
        if (x >= 0)
            tbl.setX(x);
    }

    public void setY(int y) {
        if (y >= 0)
            tbl.setY(y);
    }

    /**A table container produces no bytes of its own.

    @return An empty vector.
     @param Offset Unused.
     @param o Unused.
    @exclude
    */
    public Vector<Integer> toBytes(int Offset, Object o) {
        return new Vector<Integer>();
    }

    public Integer UIObjectKind() {
        return new Integer(-1);
    }

    public boolean isROMable() {
        return false;
    }

}
