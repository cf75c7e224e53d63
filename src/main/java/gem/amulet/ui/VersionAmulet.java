package gem.amulet.ui;

import gem.Merlinator;

import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Version string record. Its bytes are a fixed placeholder pattern whose length depends on the
 * core type.
 */
public class  VersionAmulet extends GhostControlWidget {

/**
 * Constructor: VersionAmulet()
 *
 * This constructor defines the generic amulet VersionAmulet.
 *
 * An amulet widget comes with the following instance variables:
 *
 *      params - {Hashtable<String, String>} user specified parameters
 *      dim - {Dimension} width and height of widget
 *      origin - {Point} upper left hand corner of widget
 *
 * @param  props - {Hashtable<String, String>}
 */
    public VersionAmulet(Hashtable<String, String> props, Boolean crcProtocol)
        throws Exception {

        // copy over user controlled view attributes
        params = (Hashtable<String, String>) props.clone();

        // zero width, zero height
        dim = new Dimension( 0, 0 );
        // origin is top left hand corner
        origin.x = 0;
        origin.y = 0;

    }

/**
 * Method: setMyObj()
 *
 * communicate what object am I.
 *
 * @param  dir - {int}
 */
    @Override
    public void setMyObj(int dir) {
        // The NAME is derived from the object number, so it changes whenever this is called again.
        myObjNum = dir;
        // set the name attribute from the object number
        params.put("NAME", new StringBuilder("version").append(dir).toString());
    }

/**
 * Method: toBytes()
 *
 * This method returns a vector with the data that resides in the ROM
 *
 * @param  Offset - {int}
 * @return  {Vector<Integer>} {vector of objects}
 */
    @Override
    public Vector<Integer> toBytes(int Offset, Object obj) {
        Vector<Integer> bytes = new Vector<Integer>();

        int chCount;

       // single character
        bytes.addElement(new Integer((int) 'x'));
        bytes.addElement(new Integer((int) '.'));
        bytes.addElement(new Integer((int) 'x'));
        bytes.addElement(new Integer((int) '.'));
        bytes.addElement(new Integer((int) 'x'));
        bytes.addElement(new Integer((int) '.'));
        bytes.addElement(new Integer((int) 'x'));
        // High performance cores get a longer text. The trailing 0 values are byte zeros, not the
        // character '0'.
        if (Merlinator.isHighPerformanceCore()) {
            bytes.addElement(new Integer((int) ' '));
            bytes.addElement(new Integer((int) 'S'));
            bytes.addElement(new Integer((int) 'O'));
            bytes.addElement(new Integer((int) 'M'));
            bytes.addElement(new Integer((int) ' '));
            bytes.addElement(new Integer((int) 'v'));
            bytes.addElement(new Integer((int) 'x'));
            bytes.addElement(new Integer((int) '.'));
            bytes.addElement(new Integer((int) 'x'));
            bytes.addElement(new Integer((int) ' '));
            bytes.addElement(new Integer((int) ' '));
            bytes.addElement(new Integer((int) 0));
            bytes.addElement(new Integer((int) 0));
            bytes.addElement(new Integer((int) '.'));
            bytes.addElement(new Integer((int) 0));
        }
        // NUL terminator for the string.
        bytes.addElement(new Integer(0));

        // pad until line up double word aligned
        chCount = bytes.size();
        // Pads to a multiple of 4. The short form is 7 characters plus NUL, which is already 8, so
        // no padding is added.
        while ((chCount & 3) != 0) {
            bytes.addElement(new Integer(0));
            chCount++;
        }

        return bytes;
    }

/**
 * Method: UIObjectKind()
 *
 * This method returns the kind of object
 *
 * @return  Integer
 */
    @Override
    public Integer UIObjectKind() {
        return new Integer(widget.uiVersionObj);
    }

}
