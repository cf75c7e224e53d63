/*
 * Tracks the inclusive range of bitmap indices that share one cached directory and serializes it
 * as a 12-byte record. Callers feed each index through setDirMinMax before toBytes or
 * getSDRAMUsage run, because both read min and max at the time they are called. The constructor
 * requires an href parameter and hands it to hrefParser along with the cloned params. The record
 * also carries the inherited href, method and commType fields.
 */
package gem.amulet.ui;

import java.util.Hashtable;
import java.util.Vector;

public class CachedBitmapDirAmulet extends VisibleViewWidget
{
    private int minIndex = 0;
    private int maxIndex = 0;
    private boolean ROMable = true;
    
    public CachedBitmapDirAmulet(Hashtable<String, String> h) throws Exception
    {
        // Works on a clone, so puts made here do not reach the caller's table.
        params = (Hashtable<String, String>) h.clone();
       
        if (params.containsKey("href"))
        {
           String href = params.get("href");
           hrefParser(href, params);
        }
        else
            throw new Exception("Missing <PARAM NAME=\"href\" ...> in first CachedBitmap");
    }
    
    /*
     * Convenience method used by CachedBitmaps to update their directory ranges.
     */
    public void setDirMinMax(int newIndex)
    {
        // Zero marks an unset range. For example, indices 7, 3 and 12 in turn give min 3 and max
        // 12, and a repeat or an index already inside the range changes neither.
        if(minIndex == 0) // First setting.
        {
            minIndex = newIndex;
            maxIndex = newIndex;
        }
        else
        {
            if(newIndex < minIndex)
                minIndex = newIndex;
            else if (newIndex > maxIndex)
                maxIndex = newIndex;
        }
    }
    
    /*
     * Tells whether a bitmap index lies in the cached range.
     */
    public boolean isCached(int index)
    {
        // Both ends are inclusive, so with min 3 and max 12 the indices 3 and 12 count as cached.
        if((index >= minIndex) && (index <= maxIndex))
            return true;
        else
            return false;        
    }
    
    @Override
    public Vector<Integer> toBytes(int Offset, Object o)
    {
        Vector<Integer> bytes = new Vector<Integer>();
        
        // Each 16-bit value goes low byte first, and bits above 16 are dropped.
        bytes.addElement(new Integer((minIndex >> 0 ) & 0xFF)); // Min index
        bytes.addElement(new Integer((minIndex >> 8 ) & 0xFF));
        
        bytes.addElement(new Integer((maxIndex >> 0) & 0xFF)); // Max index
        bytes.addElement(new Integer((maxIndex >> 8) & 0xFF));
        
        bytes.addElement(new Integer(0)); // reserved
        bytes.addElement(new Integer(0));
        
        bytes.addElement(new Integer(((myObjNum + 1) >> 0 ) & 0xFF));  // Object index + 1, 16 bit
        bytes.addElement(new Integer(((myObjNum + 1) >> 8 ) & 0xFF));
        
        bytes.addElement(new Integer((href >> 0) & 0xFF)); // Href offset
        bytes.addElement(new Integer((href >> 8) & 0xFF));
        
        bytes.addElement(new Integer(method)); // Method index
        bytes.addElement(new Integer(commType));
        
        return bytes;
    }
    
    @Override
    public int getSDRAMUsage(int colorDepth)
    {
        // For example, min 5 and max 9 give 5 slots times 4 = 20 bytes, plus the 4 added next for
        // 24.
        int cacheSize = ((maxIndex - minIndex) + 1) * 4; //  One long pointer per index between min and max.
        
        cacheSize += 4;
        
        return cacheSize;
        
    }
    
    @Override
    public Integer UIObjectKind()
    {
        objectType = "Cached Image Dir";
        return (new Integer(widget.uiCachedBitmapDirObj));
    }
    
    @Override
    public boolean isROMable()
    {
        return ROMable;
    }
}
