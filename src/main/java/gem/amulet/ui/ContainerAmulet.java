/*
 * Serializes a container widget into a fixed 48-byte little-endian record. The record holds its
 * rectangle twice, object number, widget flags, opacity, container index and container flags. The
 * constructor runs the shared widget setup and sets bit 0 of the container flags when
 * used_in_scroller is true. The container index comes from setContainerIndex, which must run
 * before toBytes for the record to carry it.
 */
package gem.amulet.ui;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class ContainerAmulet extends VisibleViewWidget
{
    /**
     * Bit 0 of containerFlags, written at record offset 28.
     */
    private static final int USED_IN_SCROLLER = 1;
    private int containerFlags = 0;
    private int containerIndex = 0;
    
    public ContainerAmulet(Hashtable<String, String>h) throws Exception
    {
        params = (Hashtable<String, String>) h.clone();
        
        genericWidgetSetup();
        
        if (params.containsKey("used_in_scroller"))
        {
            // The value is trimmed and lowercased with a fixed locale, so TRUE or a padded true
            // also sets the flag. Any other value leaves the flags at 0.
            String usedStr = params.get("used_in_scroller").trim().toLowerCase(Locale.ENGLISH);
            if (usedStr.equals("true"))
                containerFlags |= USED_IN_SCROLLER;
        }
        
    }
    
    
    public void setContainerIndex(int i)
    {
        // Stored as an int but written as 16 bits, so only the low 16 bits reach the record.
        containerIndex = i;
    }
    
    @Override
    public Vector<Integer> toBytes(int Offset, Object o)
    {
        Vector<Integer> bytes = new Vector<Integer>();
        
        // Offsets 0 to 7 hold x, y, width and height, each 16 bits low byte first; a negative
        // value such as -1 comes out as 0xFF, 0xFF.
        bytes.addElement(new Integer((origin.x >> 0) & 0xFF));
        bytes.addElement(new Integer((origin.x >> 8) & 0xFF));

        bytes.addElement(new Integer((origin.y >> 0) & 0xFF));
        bytes.addElement(new Integer((origin.y >> 8) & 0xFF));

        bytes.addElement(new Integer((dim.width >> 0) & 0xFF));
        bytes.addElement(new Integer((dim.width >> 8) & 0xFF));

        bytes.addElement(new Integer((dim.height >> 0) & 0xFF));
        bytes.addElement(new Integer((dim.height >> 8) & 0xFF));
        
        // bounds
        bytes.addElement(new Integer((origin.x >> 0) & 0xFF));
        bytes.addElement(new Integer((origin.x >> 8) & 0xFF));

        bytes.addElement(new Integer((origin.y >> 0) & 0xFF));
        bytes.addElement(new Integer((origin.y >> 8) & 0xFF));

        bytes.addElement(new Integer((dim.width >> 0) & 0xFF));
        bytes.addElement(new Integer((dim.width >> 8) & 0xFF));

        bytes.addElement(new Integer((dim.height >> 0) & 0xFF));
        bytes.addElement(new Integer((dim.height >> 8) & 0xFF));
        
        // my index
        bytes.addElement(new Integer((myObjNum >> 0) & 0xFF));
        bytes.addElement(new Integer((myObjNum >> 8) & 0xFF));
        
        // widget flags
        bytes.addElement(new Integer((widgetFlags >> 0) & 0xFF));
        bytes.addElement(new Integer((widgetFlags >> 8) & 0xFF));
        
        // opacity
        bytes.addElement(new Integer(opacity));
        
        // pad
        bytes.addElement(new Integer(0));
        // Opacity takes offset 20 and the three pad bytes take 21 to 23, so the container index
        // starts at offset 24.
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        
        // container index, 16 bit
        bytes.addElement(new Integer((containerIndex >> 0 ) & 0xFF));
        bytes.addElement(new Integer((containerIndex >> 8 ) & 0xFF));
        
        // reserved
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));

        // container flags
        bytes.addElement(new Integer((containerFlags >> 0) & 0xFF));
        // Written as a full 32-bit value at offsets 28 to 31, though only bit 0 is set by this
        // class.
        bytes.addElement(new Integer((containerFlags >> 8) & 0xFF));
        bytes.addElement(new Integer((containerFlags >> 16) & 0xFF));
        bytes.addElement(new Integer((containerFlags >> 24) & 0xFF));
        
        // reserved, 16 bytes
        bytes.addElement(new Integer(0));
        // Sixteen zero bytes at offsets 32 to 47 close the record.
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        
        
        return bytes;
    }

    @Override
    public int getSDRAMUsage(int colorDepth)
    {
        // Containers use no SDRAM whether or not flag 0x400 is set.
        if((widgetFlags & 0x400) == 1024)
            return 0;
        else
            return 0;
    }
    
    @Override
    public Integer UIObjectKind()
    {
        // Sets the display label as a side effect, then returns the container kind code.
        objectType = "Container";
        return(new Integer(widget.uiContainerObj));
    }
}
