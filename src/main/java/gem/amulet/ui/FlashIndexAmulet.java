/*
 * Ghost control widget for one file number: setMyObj stores the number and names the widget
 * filenumber plus that number, so name lookup can find it. toBytes writes four zero bytes.
 */
package gem.amulet.ui;

import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Vector;

public class FlashIndexAmulet extends GhostControlWidget
{
    /**
     * Hides the inherited myObjNum, so setMyObj and getMyObj use this copy only.
     */
    private int myObjNum = 0;
    public FlashIndexAmulet(Hashtable<String, String>h) throws Exception
    {
        params = (Hashtable<String, String>) h.clone();
        
        
        dim = new Dimension(0,0); // It's a ghost, so no h/w
        origin.x = 0;
        origin.y = 0;

    }
    
    @Override
    public void setMyObj(int dir)
    {
        myObjNum = dir;
        // For example, dir 7 sets NAME to filenumber7, replacing any earlier NAME.
        params.put("NAME", "filenumber" + dir);
    }
    @Override
    public int getMyObj()
    {
        return myObjNum;
    }
    @Override
    public Vector<Integer> toBytes(int Offset, Object o)
    {
        Vector<Integer> bytes = new Vector<Integer>();
        
        // zero filler
        bytes.addElement(new Integer(0)); // origin.x
        bytes.addElement(new Integer(0));
        
        bytes.addElement(new Integer(0)); // origin.y
        bytes.addElement(new Integer(0));
        
        return bytes;
    }
    
    @Override
    public Integer UIObjectKind()
    {
        return(new Integer(widget.uiFlashIndexObj));
    }
}
