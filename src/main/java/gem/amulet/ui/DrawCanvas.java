/*
 * Serializes a draw canvas widget as a 40-byte header followed by its name as a null-terminated
 * string padded to a multiple of four bytes. The constructor runs the shared widget setup and
 * copies the name parameter. toBytes then writes the rectangle twice, the object number, flags and
 * opacity, and zeros for the parent, child and sibling links. The canvas reports no SDRAM need.
 */
package gem.amulet.ui;

import java.util.Hashtable;
import java.util.Vector;

public class DrawCanvas extends VisibleViewWidget
{
public String file = "";
public int stp = 0;
public int maxObjects;
public int bufferSize;
public int sdramFlags = 0;
/**
 * Written as the record's string tail, and set only by the constructor.
 */
String name = "";


    public DrawCanvas(Hashtable<String, String>h) throws Exception
    {
        params = (Hashtable<String, String>) h.clone();

        genericWidgetSetup();
        
        
        // Without a name parameter name stays empty.
        if ((params.containsKey("name"))){
        // Only the exact lowercase key name is read, and its value is kept untrimmed, so any
        // spaces are written too.
        String n = params.get("name");
        name = n;
        }
        
    }
    
    @Override
    public Vector<Integer> toBytes(int Offset, Object o)
    {
        Vector<Integer> bytes = new Vector<Integer>();
        
        // Each 16-bit value is written low byte first and cut to its low 16 bits.
        bytes.addElement(new Integer((origin.x >> 0) & 0xFF)); // origin.x
        bytes.addElement(new Integer((origin.x >> 8) & 0xFF));
        
        bytes.addElement(new Integer((origin.y >> 0) & 0xFF)); // origin.y
        bytes.addElement(new Integer((origin.y >> 8) & 0xFF));
        
        bytes.addElement(new Integer((dim.width >> 0) & 0xFF)); // dim.width
        bytes.addElement(new Integer((dim.width >> 8) & 0xFF));
        
        bytes.addElement(new Integer((dim.height >> 0) & 0xFF)); // dim.height
        bytes.addElement(new Integer((dim.height >> 8) & 0xFF));

        bytes.addElement(new Integer((origin.x >> 0) & 0xFF)); // origin.x
        bytes.addElement(new Integer((origin.x >> 8) & 0xFF));
        
        bytes.addElement(new Integer((origin.y >> 0) & 0xFF)); // origin.y
        bytes.addElement(new Integer((origin.y >> 8) & 0xFF));
        
        bytes.addElement(new Integer((dim.width >> 0) & 0xFF)); // dim.width
        bytes.addElement(new Integer((dim.width >> 8) & 0xFF));
        
        bytes.addElement(new Integer((dim.height >> 0) & 0xFF)); // dim.height
        bytes.addElement(new Integer((dim.height >> 8) & 0xFF));
        
        bytes.addElement(new Integer((myObjNum >> 0) & 0xFF)); // myObjNum
        bytes.addElement(new Integer((myObjNum >> 8) & 0xFF));

        bytes.addElement(new Integer((widgetFlags >> 0) & 0xFF)); // widgetFlags
        bytes.addElement(new Integer((widgetFlags >> 8) & 0xFF));
        
        bytes.addElement(new Integer(opacity)); // opacity e.g. 0 - 255
        
        bytes.addElement(new Integer(0)); // pad
        bytes.addElement(new Integer(0)); // pad
        bytes.addElement(new Integer(0)); // pad
        
        // Parent, first child, last child and next sibling are four 4-byte zero fields at offsets
        // 24 to 39, ending the fixed header.
        bytes.addElement(new Integer(0)); // parent
        bytes.addElement(new Integer(0)); // parent
        bytes.addElement(new Integer(0)); // parent
        bytes.addElement(new Integer(0)); // parent
        
        bytes.addElement(new Integer(0)); // first child
        bytes.addElement(new Integer(0)); // first child
        bytes.addElement(new Integer(0)); // first child
        bytes.addElement(new Integer(0)); // first child
        
        bytes.addElement(new Integer(0)); // last child
        bytes.addElement(new Integer(0)); // last child
        bytes.addElement(new Integer(0)); // last child
        bytes.addElement(new Integer(0)); // last child
        
        bytes.addElement(new Integer(0)); // my next sibling
        bytes.addElement(new Integer(0)); // my next sibling
        bytes.addElement(new Integer(0)); // my next sibling
        bytes.addElement(new Integer(0)); // my next sibling
        
        // Each char is added as its full UTF-16 value, not masked to a byte.
        for (int c = 0; c < name.length(); c++)
            bytes.addElement(new Integer((int) name.charAt(c)));
        
        bytes.addElement(new Integer(0));  // For null byte for textstring.
        
        int tmpLength = name.length() + 1; // +1 for null byte at end.
        
        // Pads the name plus its null to a multiple of four. A 6-char name gives 7, then one zero
        // makes 8, for a 48-byte record; an empty name gives the null and three zeros.
        while ((tmpLength & 3) != 0)
        {
            bytes.addElement(new Integer(0));
            tmpLength++;
        }
        
        return bytes;
    }

    @Override
    public int getSDRAMUsage(int colorDepth)
    {
        
        return 0;   
        
    }
    @Override
    public Integer UIObjectKind()
    {
        // Sets the display label as a side effect before returning the kind code.
        objectType = "Draw Canvas";
        return (new Integer(widget.uiDrawCanvasObj));
    }
    
   

}
