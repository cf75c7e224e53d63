/*
 * Turns the key/value settings of one navigation area into the fixed 64-byte record the device
 * reads, laid out as eight 8-byte groups from offset 0x00 to 0x38. The constructor clones the
 * settings, parses each known key into fields, and throws if "filestringindex" is absent. toBytes
 * then reads those fields together with the inherited origin, dim, myObjNum, widgetFlags and
 * opacity, so it must run after construction and after any later change to them. The other
 * overrides report a kind code of 43, no SDRAM use, a name match against the "NAME" setting, and
 * that the area is displayable.
 */
package gem.amulet.ui;

import gem.Merlinator;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class navAreaAmulet extends VisibleControlWidget {
    
    /**
     * Starting values for ticksInit and ticksLeft; 0.0 gives a 0 repeat rate and delay in toBytes
     * when "repeatrate" or "repeatdelay" are not given.
     */
    private static double ticksInitDefault = 0.0;
    private static double ticksLeftDefault = 0.0;
    /**
     * Bit values OR-ed into visualFlags; they use separate bits, but the constructor sets at most
     * one of them.
     */
    private static int VF_USE_ALPHA = 1;
    private static int VF_USE_INVERT = 2;
    
    // AmuletNavAreaStruct parameter(s)
    private int alphaColor;
    /**
     * 0 means alphaColor holds a literal color; the constructor sets it to 255 when the color is
     * an internal RAM reference, so the index below applies instead.
     */
    private int alphaColor_useIR = 0;
    private int alphaColor_IR_Index;
    /**
     * Written as the single byte at offset 0x2D; the constructor does not set it, so it goes out
     * as 0 here.
     */
    private int actionFlags = 0;
    private int visualFlags = 0;
    /**
     * Kept in hundredths, the same scale toBytes gives repeatRate and repeatDelay; the defaults 5
     * and 25 match "gesturedelay" 0.05 and "gesturerate" 0.25.
     */
    private int gestureDelay = 5;
    private int gestureRate = 25;
    /**
     * Kept in the units given by the caller and scaled by 100 only inside toBytes, unlike the
     * gesture fields, which are scaled when parsed.
     */
    private double ticksInit = navAreaAmulet.ticksInitDefault;
    private double ticksLeft = navAreaAmulet.ticksLeftDefault;
    
    // RAMStr Index
    private int StrIndex = 0;
    
    /**
     * The clone keeps later changes to the caller's table from reaching this widget; the keys
     * looked up here are all lower case, and a key that is missing leaves its field at the
     * default.
     */
    public navAreaAmulet(Hashtable<String, String> h, int bgColor) throws Exception {
        params = (Hashtable<String, String>) h.clone();
        genericWidgetSetup();
        
        if (params.containsKey("layer")) {
            String layerStr = params.get("layer").trim().toLowerCase(Locale.ENGLISH);
            layer = convertInt(layerStr);
        }
        
        if (params.containsKey("alphacolor")) {
            String clrStr = params.get("alphacolor").trim().toLowerCase(Locale.ENGLISH);
            // A value such as "amulet:internalram.color(...)" stores an internal RAM index instead
            // of a color; the prefix test runs on the lowered text, so any case is accepted.
            if (clrStr.startsWith("amulet:internalram.color")) {
                alphaColor_useIR = 255;
                alphaColor_IR_Index = getArgumentInt(clrStr, 0);
            }
            else alphaColor = (int) Merlinator.colorTo24Bit(params.get("alphacolor"));
        }
        else alphaColor = bgColor;
        
        if (params.containsKey("visualfeedback")) {
            String feedbackStr = params.get("visualfeedback").trim().toLowerCase(Locale.ENGLISH);
            // Only "alpha" or "invert" change visualFlags; any other text leaves the byte at 0.
            if (feedbackStr.equalsIgnoreCase("alpha")) visualFlags |= VF_USE_ALPHA;
            else if (feedbackStr.equalsIgnoreCase("invert")) visualFlags |= VF_USE_INVERT;
        }
        
        if (params.containsKey("repeatdelay")) {
            // new Double throws NumberFormatException on text that is not a number, and that ends
            // construction.
            Double DoubleLeft = new Double(params.get("repeatdelay").trim().toString());
            ticksLeft = DoubleLeft.doubleValue();
        }
        
        if (params.containsKey("repeatrate")) {
            Double DoubleInit = new Double(params.get("repeatrate").trim().toString());
            ticksInit =  DoubleInit.doubleValue();
        }
        
        if (params.containsKey("gesturedelay")) {
            Double DoubleLeft = new Double(params.get("gesturedelay").trim().toString());
            // Fractions of a unit are truncated to hundredths, e.g. "0.5" gives 50 and "0.126"
            // gives 12.
            gestureDelay = (int)(DoubleLeft.doubleValue() * 100);
        }
        
        if (params.containsKey("gesturerate")) {
            Double DoubleInit = new Double(params.get("gesturerate").trim().toString());
            gestureRate = (int)(DoubleInit.doubleValue() * 100);
        }
        // Checked last, so a missing index is reported only after every other key has already
        // parsed.
        if (params.containsKey("filestringindex")) {
            String fileStrIndex = params.get("filestringindex").trim().toLowerCase(Locale.ENGLISH);
            StrIndex = convertInt(fileStrIndex);
        }
        else
            throw new Exception("Missing required fileStringIndex parameter. Must be a valid InternalRAM string index");
    }
    
    
    @Override
    public Vector<Integer> toBytes(int Offset, Object o) {
        // Each multi-byte value goes out low byte first, and only the low 16 bits of the two-byte
        // fields survive, e.g. a width of 0x1234 yields 0x34 then 0x12. The Offset and o arguments
        // play no part in the bytes produced.
        Vector<Integer> bytes = new Vector<Integer>();
        //
        // Base Widget Data
        //
        /* Offset 0x00 */
        bytes.addElement(new Integer((origin.x >> 0) & 0xFF));
        bytes.addElement(new Integer((origin.x >> 8) & 0xFF));
        bytes.addElement(new Integer((origin.y >> 0) & 0xFF));
        bytes.addElement(new Integer((origin.y >> 8) & 0xFF));
        bytes.addElement(new Integer((dim.width >> 0) & 0xFF));
        bytes.addElement(new Integer((dim.width >> 8) & 0xFF));
        bytes.addElement(new Integer((dim.height >> 0) & 0xFF));
        bytes.addElement(new Integer((dim.height >> 8) & 0xFF));
        /* Offset 0x08 */
        bytes.addElement(new Integer((origin.x >> 0) & 0xFF));             // AreaWidgetStruct->next[X]
        // This second copy of the rectangle starts out equal to the first one above.
        bytes.addElement(new Integer((origin.x >> 8) & 0xFF));             // AreaWidgetStruct->next[X]
        bytes.addElement(new Integer((origin.y >> 0) & 0xFF));             // AreaWidgetStruct->next[Y]
        bytes.addElement(new Integer((origin.y >> 8) & 0xFF));             // AreaWidgetStruct->next[Y]
        bytes.addElement(new Integer((dim.width >> 0) & 0xFF));            // AreaWidgetStruct->next[Width]
        bytes.addElement(new Integer((dim.width >> 8) & 0xFF));            // AreaWidgetStruct->next[Width]
        bytes.addElement(new Integer((dim.height >> 0) & 0xFF));           // AreaWidgetStruct->next[Height]
        bytes.addElement(new Integer((dim.height >> 8) & 0xFF));           // AreaWidgetStruct->next[Height]
        /* Offset 0x10 */
        bytes.addElement(new Integer((myObjNum >> 0) & 0xFF));                 // obj_num
        bytes.addElement(new Integer((myObjNum >> 8) & 0xFF));                 // obj_num
        bytes.addElement(new Integer((widgetFlags >> 0) & 0xFF));          // flags
        bytes.addElement(new Integer((widgetFlags >> 8) & 0xFF));          // flags
        bytes.addElement(new Integer(opacity));                // alpha_blend
        bytes.addElement(new Integer(0));                // spare
        bytes.addElement(new Integer(0));                // inc_read_task_offset
        bytes.addElement(new Integer(0));                // spare
        /* Offset 0x18 */
        bytes.addElement(new Integer(0));                // task_read_task_expiration_rate
        bytes.addElement(new Integer(0));                // spare
        bytes.addElement(new Integer(0));                // spare
        bytes.addElement(new Integer(0));                // spare
        bytes.addElement(new Integer(0));                // function_pointer_Ms
        bytes.addElement(new Integer(0));                // function_pointer_Ms
        bytes.addElement(new Integer(0));                // function_pointer_Ls
        bytes.addElement(new Integer(0));                // function_pointer_Ls
        //
        // Internal Data
        //
        /* Offset 0x20 */
        double tif = (ticksInit*100);
        // The cast truncates toward zero, e.g. ticksInit 0.25 gives 25 (0x19, 0x00) and ticksLeft
        // 1.5 gives 150 (0x96, 0x00).
        int repeatRate = (int)tif;
        double tlf = (ticksLeft*100);
        int repeatDelay = (int)tlf;
        bytes.addElement(new Integer((repeatRate >> 0) & 0xFF));
        bytes.addElement(new Integer((repeatRate >> 8) & 0xFF));
        bytes.addElement(new Integer((repeatDelay >> 0) & 0xFF));
        bytes.addElement(new Integer((repeatDelay >> 8) & 0xFF));
        bytes.addElement(new Integer((gestureRate >> 0) & 0xFF));
        bytes.addElement(new Integer((gestureRate >> 8) & 0xFF));
        bytes.addElement(new Integer((gestureDelay >> 0) & 0xFF));
        bytes.addElement(new Integer((gestureDelay >> 8) & 0xFF));
        /* Offset 0x28 */
        bytes.addElement(new Integer((repeatDelay >> 0) & 0xFF));
        bytes.addElement(new Integer((repeatDelay >> 8) & 0xFF));
        bytes.addElement(new Integer((gestureDelay >> 0) & 0xFF));
        bytes.addElement(new Integer((gestureDelay >> 8) & 0xFF));
        bytes.addElement(new Integer(0));                 // time
        bytes.addElement(new Integer(actionFlags));
        bytes.addElement(new Integer(visualFlags));
        bytes.addElement(new Integer(0));                 // reserved_visual_feedback0
        /* Offset 0x30 */
        bytes.addElement(new Integer(alphaColor_useIR));                 // alphaColor_useIR
        bytes.addElement(new Integer(alphaColor_IR_Index)); // alphaColor_IR_Index
        bytes.addElement(new Integer(opacity));           // visual_alpha;
        bytes.addElement(new Integer(0));                 // struct pad byte
        // The color goes out in four bytes, low first, e.g. 0x00FF8000 becomes 0x00, 0x80, 0xFF,
        // 0x00.
        bytes.addElement(new Integer((alphaColor >> 0) & 0xFF));
        bytes.addElement(new Integer((alphaColor >> 8) & 0xFF));
        bytes.addElement(new Integer((alphaColor >> 16) & 0xFF));
        bytes.addElement(new Integer((alphaColor >> 24) & 0xFF));
        /* Offset 0x38 */
        bytes.addElement(new Integer(0));                 // reserved_visual_feedback3
        bytes.addElement(new Integer(0));                 // reserved_visual_feedback2
        bytes.addElement(new Integer(0));                 // reserved_visual_feedback1
        bytes.addElement(new Integer(0));                 // reserved_visual_feedback0
        bytes.addElement(new Integer((StrIndex >> 0) & 0xFF));                 // File Stirng Index
        bytes.addElement(new Integer((StrIndex >> 8) & 0xFF));                 // File Stirng Index                  
        // These last two zero bytes bring the record to 64 bytes; callers can rely on that size.
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        return bytes;
    }
    
    
    @Override
    public int getSDRAMUsage(int colorDepth) {
        // The result is 0 for every color depth.
        return 0;
    }

    @Override
    public boolean objNameMatch(String name, int IWCMethod) {
        
        // The lookup uses the upper-case key "NAME", and the trimmed value must equal name
        // exactly, case included; IWCMethod does not affect the result.
        if (params.containsKey("NAME")) {
            if (params.get("NAME").trim().equals(name)) return true;
        }
        return false;
    }
    
    
    @Override
    public Integer UIObjectKind() {
        // Sets objectType as a side effect, so getters that read it depend on this call having
        // run.
        objectType = "Nav Area";
        return (new Integer(widget.uiNavAreaObj));
    }
    
    
    @Override
    public boolean isDisplayable() {
        // Every navigation area reports itself as displayable.
        return (true);
    }
}
