/*
 * Describes a cached font that writes no record bytes of its own. It reports its SDRAM need from
 * the font file size given through setFontFileSize, and names itself from its font name and size.
 */
package gem.amulet.ui;

import java.util.Hashtable;
import java.util.Vector;

public class CachedFontAmulet extends GhostViewWidget
{
    private int fontFileSize = 0;
    
    public CachedFontAmulet(Hashtable<String, String>h) throws Exception
    {
        params = (Hashtable<String, String>) h.clone();
        
    }

    @Override
    public Vector<Integer> toBytes(int Offset, Object o)
    {
        Vector<Integer> bytes = new Vector<Integer>();
        
        return bytes;
    }

    public void setFontFileSize(long size)
    {
        // The long is cast to int, keeping only its low 32 bits.
        fontFileSize = (int) size;
    }
    
    @Override
    public int getSDRAMUsage(int colorDepth)
    {
        int ffSize = fontFileSize + 2;
        
        // For example, a 1001-byte file gives 1003, then (1003 + 3) & ~3 = 1004.
        ffSize = (ffSize + 3) & ~3; // Keep longword aligned.
        
        return ffSize;
    }
    
    @Override
    public String getObjectName()
    {
        String foundName = "No Name";
        
        if(fontName != "")
        {
            // For example, a fontSize of 0x800C yields the suffix 12.
            foundName = fontName + "_" + (fontSize & 0x7FFF); // High bit masked off
        }
        
        return foundName;
    }
    
    @Override
    public Integer UIObjectKind()
    {
        objectType = "Cached Font";
        return(new Integer(widget.uiCachedFontObj));
    }

    @Override
    public boolean isROMable()
    {
        return true;
    }
}
