/*
 * Holds the settings of a rectangular touch-area widget and writes them out as a little-endian
 * byte record. The constructor copies its parameter table and checks event keys such as "ontouch"
 * or "onswipeeast". For each key present, inherited helpers parse its link and data into one slot
 * of a set of parallel arrays; the constructor then reads the alpha colour, visual feedback and
 * the repeat and gesture timings. toBytesLink walks the slots to emit a fixed header, one 12-byte
 * table entry per event and one aligned data block per event, plus a text map of offsets for
 * entries whose method is 157. The four href-related overrides each look for the first slot whose
 * href is 61166, so a caller can resolve such slots one at a time, in slot order.
 */
package gem.amulet.ui;

import gem.Merlinator;
import gem.VectorString;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class TouchAreaAmulet extends VisibleControlWidget 
{
    /**
     * Starting values for ticksInit and ticksLeft, so the repeat rate and delay are written as 0
     * unless repeatrate or repeatdelay is given.
     */
    private static double ticksInitDefault = 0.0;
    private static double ticksLeftDefault = 0.0;
    /**
     * Bits for visualFlags; the constructor sets at most one of them, chosen by the visualfeedback
     * key.
     */
    private static int VF_USE_ALPHA  = 0x01;
    private static int VF_USE_INVERT = 0x02;
    
    /**
     * Event opcodes, each written as the first byte of a table entry; the plain events use 0x01 to
     * 0x0D.
     */
    private static final int  EVENT_ON_TOUCH             = 0x0001;
    private static final int  EVENT_ON_RELEASE           = 0x0002;
    private static final int  EVENT_ON_SLIDE_OFF         = 0x0003;
    private static final int  EVENT_ON_SLIDE_ON          = 0x0004;
    private static final int  EVENT_ON_AUTOREPEAT        = 0x0005;
    private static final int  EVENT_ON_TAP               = 0x0006;
    private static final int  EVENT_ON_DOUBLE_TAP        = 0x0007;
    private static final int  EVENT_ON_PINCH             = 0x0008;
    private static final int  EVENT_ON_ZOOM              = 0x0009;
    private static final int  EVENT_ON_JOG_FORWARD       = 0x000A;
    private static final int  EVENT_ON_JOG_BACKWARD      = 0x000B;
    
    private static final int  EVENT_ON_MULTI_TAP         = 0x000C;
    private static final int  EVENT_ON_MULTI_DOUBLE_TAP  = 0x000D;

    /**
     * Swipe opcodes combine a SWIPE or MULTI_SWIPE bit with one or two direction bits, e.g.
     * north-east is 0x40 | 0x01 | 0x02 = 0x43 and multi south-west is 0x80 | 0x04 | 0x08 = 0x8C,
     * so every opcode fits in the one byte toBytesLink writes.
     */
    private static final int  SWIPE        = 0x0040;
    private static final int  NORTH        = 0x0001;
    private static final int  EAST         = 0x0002;
    private static final int  SOUTH        = 0x0004;
    private static final int  WEST         = 0x0008;
    
    private static final int  EVENT_ON_SWIPE_NORTH  = SWIPE | NORTH;
    private static final int  EVENT_ON_SWIPE_EAST   = SWIPE | EAST;
    private static final int  EVENT_ON_SWIPE_SOUTH  = SWIPE | SOUTH;
    private static final int  EVENT_ON_SWIPE_WEST   = SWIPE | WEST;
    
    private static final int  EVENT_ON_SWIPE_NORTH_EAST  = SWIPE | NORTH | EAST;
    private static final int  EVENT_ON_SWIPE_NORTH_WEST  = SWIPE | NORTH | WEST;
    private static final int  EVENT_ON_SWIPE_SOUTH_EAST = SWIPE | SOUTH | EAST;
    private static final int  EVENT_ON_SWIPE_SOUTH_WEST = SWIPE | SOUTH | WEST;

    private static final int  MULTI_SWIPE                  = 0x0080;
    private static final int  EVENT_ON_MULTI_SWIPE_NORTH  = MULTI_SWIPE | NORTH;
    private static final int  EVENT_ON_MULTI_SWIPE_EAST   = MULTI_SWIPE | EAST;
    private static final int  EVENT_ON_MULTI_SWIPE_SOUTH  = MULTI_SWIPE | SOUTH;
    private static final int  EVENT_ON_MULTI_SWIPE_WEST   = MULTI_SWIPE | WEST;
    
    private static final int  EVENT_ON_MULTI_SWIPE_NORTH_EAST  = MULTI_SWIPE | NORTH | EAST;
    private static final int  EVENT_ON_MULTI_SWIPE_NORTH_WEST  = MULTI_SWIPE | NORTH | WEST;
    private static final int  EVENT_ON_MULTI_SWIPE_SOUTH_EAST = MULTI_SWIPE | SOUTH | EAST;
    private static final int  EVENT_ON_MULTI_SWIPE_SOUTH_WEST = MULTI_SWIPE | SOUTH | WEST;

    /**
     * Colour from the alphacolor key, or the constructor's bgColor when that key is absent; it
     * stays 0 when the colour comes from internal RAM.
     */
    private int alphaColor;
    /**
     * Set to 255 when alphacolor names an amulet:internalram.color value, otherwise 0; written as
     * a single byte just before alphaColor_IR_Index.
     */
    private int alphaColor_useIR = 0;
    private int alphaColor_IR_Index;
    private int actionFlags = 0;
    private int visualFlags = 0;

    // one entry per configured touch event
    private String[] Arr_dataArgStr  = new String[256];
    private int[]    Arr_dataType    = new int[256];
    private int[]    Arr_dataValue   = new int[256];
    private String[] Arr_dataString  = new String[256];
    private int[]    Arr_href        = new int[256];
    private int[]    Arr_method      = new int[256];
    private int[]    Arr_commType    = new int[256];
    private int[]    Arr_eventOpcode = new int[256];
    private String[] Arr_paramString = new String[256];
    /**
     * Number of filled slots, which is also the next free index; it is written as a 16-bit count
     * just before the table.
     */
    private int      Arr_hrefCnt     = 0;

    /**
     * Gesture timings are held as the configured values times 100, so the defaults 5 and 25 match
     * gesturedelay 0.05 and gesturerate 0.25.
     */
    private int gestureDelay = 5;
    private int gestureRate  = 25;
    /**
     * Repeat timings are kept in the units given in the parameters; toBytesLink multiplies them by
     * 100 and truncates.
     */
    private double ticksInit = TouchAreaAmulet.ticksInitDefault;
    private double ticksLeft = TouchAreaAmulet.ticksLeftDefault;

 	/**
 	 * Clones the parameter table so that later changes to h do not reach this widget, then calls
 	 * genericWidgetSetup before any event key is read. Event keys are checked in a fixed order,
 	 * and that order fixes each event's slot index and its place in the table. A timing value that
 	 * Double cannot parse throws NumberFormatException out of the constructor.
 	 */
 	public  TouchAreaAmulet(Hashtable<String,String> h, int bgColor) throws Exception 
	{
		params = (Hashtable)h.clone();
		genericWidgetSetup ();
        
        // Each key present adds one slot; since 29 keys are checked, the constructor fills at most
        // 29 of the 256 slots.
        if(params.containsKey("ontouch"))
            setTouchAreaArray("ontouch",EVENT_ON_TOUCH);
        if(params.containsKey("onrelease"))
            setTouchAreaArray("onrelease",EVENT_ON_RELEASE);
        if(params.containsKey("onslideoff"))
            setTouchAreaArray("onslideoff",EVENT_ON_SLIDE_OFF);
        if(params.containsKey("onslideon"))
            setTouchAreaArray("onslideon",EVENT_ON_SLIDE_ON);
        if(params.containsKey("onautorepeat"))
            setTouchAreaArray("onautorepeat",EVENT_ON_AUTOREPEAT);
        if(params.containsKey("ontap"))
            setTouchAreaArray("ontap",EVENT_ON_TAP);
        if(params.containsKey("ondoubletap"))
            setTouchAreaArray("ondoubletap",EVENT_ON_DOUBLE_TAP);
        if(params.containsKey("onpinch"))
            setTouchAreaArray("onpinch",EVENT_ON_PINCH);
        if(params.containsKey("onzoom"))
            setTouchAreaArray("onzoom",EVENT_ON_ZOOM);
        if(params.containsKey("onswipeeast"))
            setTouchAreaArray("onswipeeast",EVENT_ON_SWIPE_EAST);
        if(params.containsKey("onswipewest"))
            setTouchAreaArray("onswipewest",EVENT_ON_SWIPE_WEST);
        if(params.containsKey("onswipenorth"))
            setTouchAreaArray("onswipenorth",EVENT_ON_SWIPE_NORTH);
        if(params.containsKey("onswipesouth"))
            setTouchAreaArray("onswipesouth",EVENT_ON_SWIPE_SOUTH);
        if(params.containsKey("onswipenortheast"))
            setTouchAreaArray("onswipenortheast",EVENT_ON_SWIPE_NORTH_EAST);
        if(params.containsKey("onswipenorthwest"))
            setTouchAreaArray("onswipenorthwest",EVENT_ON_SWIPE_NORTH_WEST);
        if(params.containsKey("onswipesoutheast"))
            setTouchAreaArray("onswipesoutheast",EVENT_ON_SWIPE_SOUTH_EAST);
        if(params.containsKey("onswipesouthwest"))
            setTouchAreaArray("onswipesouthwest",EVENT_ON_SWIPE_SOUTH_WEST);
        if(params.containsKey("onjogforward"))
            setTouchAreaArray("onjogforward",EVENT_ON_JOG_FORWARD);
        if(params.containsKey("onjogbackward"))
            setTouchAreaArray("onjogbackward",EVENT_ON_JOG_BACKWARD);

        if(params.containsKey("onmultitouchtap"))
            setTouchAreaArray("onmultitouchtap",EVENT_ON_MULTI_TAP);
        if(params.containsKey("onmultitouchdoubletap"))
            setTouchAreaArray("onmultitouchdoubletap",EVENT_ON_MULTI_DOUBLE_TAP);
        if(params.containsKey("onmultitouchswipeeast"))
            setTouchAreaArray("onmultitouchswipeeast",EVENT_ON_MULTI_SWIPE_EAST);
        if(params.containsKey("onmultitouchswipewest"))
            setTouchAreaArray("onmultitouchswipewest",EVENT_ON_MULTI_SWIPE_WEST);
        if(params.containsKey("onmultitouchswipenorth"))
            setTouchAreaArray("onmultitouchswipenorth",EVENT_ON_MULTI_SWIPE_NORTH);
        if(params.containsKey("onmultitouchswipesouth"))
            setTouchAreaArray("onmultitouchswipesouth",EVENT_ON_MULTI_SWIPE_SOUTH);
        if(params.containsKey("onmultitouchswipenortheast"))
            setTouchAreaArray("onmultitouchswipenortheast",EVENT_ON_MULTI_SWIPE_NORTH_EAST);
        if(params.containsKey("onmultitouchswipenorthwest"))
            setTouchAreaArray("onmultitouchswipenorthwest",EVENT_ON_MULTI_SWIPE_NORTH_WEST);
        if(params.containsKey("onmultitouchswipesoutheast"))
            setTouchAreaArray("onmultitouchswipesoutheast",EVENT_ON_MULTI_SWIPE_SOUTH_EAST);
        if(params.containsKey("onmultitouchswipesouthwest"))
            setTouchAreaArray("onmultitouchswipesouthwest",EVENT_ON_MULTI_SWIPE_SOUTH_WEST);


        if(params.containsKey("alphacolor"))
	{
	    // The lower-cased copy is used only for the prefix test and the index lookup; the colour
	    // conversion is given the original text.
	    String clrStr = params.get("alphacolor").trim().toLowerCase(Locale.ENGLISH);
	    
	    // An internal-RAM reference stores a flag and an index instead of a colour, with the index
	    // taken by getArgumentInt at argument 0.
	    if(clrStr.startsWith("amulet:internalram.color"))
	    {
		alphaColor_useIR = 255;
		alphaColor_IR_Index = getArgumentInt(clrStr,0);
	    }
	    else
	        alphaColor = Merlinator.colorTo24Bit(params.get("alphacolor"));
	}
	else
	    alphaColor = bgColor;
	
	// Only "alpha" or "invert" sets a bit; any other value leaves visualFlags at 0.
	if(params.containsKey("visualfeedback"))
	{
	    String feedbackStr = params.get("visualfeedback").trim().toLowerCase(Locale.ENGLISH);
	    
	    if(feedbackStr.equalsIgnoreCase("alpha"))
		visualFlags |= VF_USE_ALPHA;
	    else if(feedbackStr.equalsIgnoreCase("invert"))
		visualFlags |= VF_USE_INVERT;
	}

	// repeatdelay fills ticksLeft and repeatrate fills ticksInit; toBytesLink writes ticksInit as
	// the repeat rate and ticksLeft as the repeat delay, so each key reaches its own field in the
	// record.
	if(params.containsKey("repeatdelay"))
	{
            Double DoubleLeft = new Double(params.get("repeatdelay").trim());
            ticksLeft=DoubleLeft.doubleValue();
	}

	if(params.containsKey("repeatrate"))
	{
            Double DoubleInit = new Double(params.get("repeatrate").trim());
            ticksInit=DoubleInit.doubleValue();
	}
	
	// Gesture values are scaled when parsed and truncated to int: gesturedelay 0.5 becomes 50.
	if(params.containsKey("gesturedelay"))
	{
            Double DoubleLeft = new Double(params.get("gesturedelay").trim());
            gestureDelay=(int)(DoubleLeft.doubleValue()*100);
	}

	if(params.containsKey("gesturerate"))
	{
            Double DoubleInit = new Double(params.get("gesturerate").trim());
            gestureRate=(int)(DoubleInit.doubleValue()*100);
	}

		
 	}

    /**
     * hrefParser fills the inherited href, method, commType and dataArgStr fields from the
     * parameter text. They are copied into slot Arr_hrefCnt before the next call overwrites them.
     * The raw text is kept as well, for getHrefName. Without data arguments the slot gets type 2,
     * value 0 and an empty string.
     */
    void setTouchAreaArray(String paramName, int eventType) throws Exception {
	
        hrefParser(params.get(paramName), params);
		
	Arr_href[Arr_hrefCnt] = href;
	Arr_method[Arr_hrefCnt] = method;
	Arr_commType[Arr_hrefCnt] = commType;
	Arr_dataArgStr[Arr_hrefCnt] = dataArgStr;
	Arr_eventOpcode[Arr_hrefCnt] = eventType;
	Arr_paramString[Arr_hrefCnt] = params.get(paramName);

        if(Arr_dataArgStr[Arr_hrefCnt] != null) {
       
            // setDataParams likewise writes the shared dataType, dataValue and dataString fields,
            // which are copied straight after.
            setDataParams(Arr_dataArgStr[Arr_hrefCnt]);
            Arr_dataType[Arr_hrefCnt] = dataType;
            Arr_dataValue[Arr_hrefCnt] = dataValue;
            Arr_dataString[Arr_hrefCnt] = dataString;
   
        }
        else {

            Arr_dataType[Arr_hrefCnt] = 2;
            Arr_dataValue[Arr_hrefCnt] = 0;
            Arr_dataString[Arr_hrefCnt] = "";
	
        }
		
	// Advancing the count last keeps every parallel array filled at the same index.
	Arr_hrefCnt++;
    }
    
  /**
   * Offset is the absolute position of this record; it feeds the data pointers, the map text and
   * the final padding. The record has three parts: a 52-byte header, 12 bytes per event in the
   * table, then one data block per event, with every multi-byte value written low byte first.
   */
  @Override public VectorString toBytesLink (int Offset, Object o)
    {
        // Map-text offsets are Offset + 8 + the list size at the point where they are recorded.
        int  newOff = Offset + 8;
        Vector<Integer>     bytes = new Vector<Integer>();
        StringBuffer mapText = new StringBuffer();
  
        // write generic touch area data  
        
        bytes.addElement(new Integer((origin.x >> 0) & 0x000000FF)); //x1
        bytes.addElement(new Integer((origin.x >> 8) & 0x000000FF));
        bytes.addElement(new Integer((origin.y >> 0) & 0x000000FF)); //y1
        bytes.addElement(new Integer((origin.y >> 8) & 0x000000FF));
        
        bytes.addElement(new Integer((dim.width >> 0) & 0x000000FF)); //width
        bytes.addElement(new Integer((dim.width >> 8) & 0x000000FF));
        bytes.addElement(new Integer((dim.height >> 0) & 0x000000FF)); //height
        bytes.addElement(new Integer((dim.height >> 8) & 0x000000FF));

        // The rectangle is written a second time, matching the first eight bytes exactly.
        bytes.addElement(new Integer((origin.x >> 0) & 0x000000FF)); //x2
        bytes.addElement(new Integer((origin.x >> 8) & 0x000000FF));
        bytes.addElement(new Integer((origin.y >> 0) & 0x000000FF)); //y2
        bytes.addElement(new Integer((origin.y >> 8) & 0x000000FF));

        bytes.addElement(new Integer((dim.width >> 0) & 0x000000FF)); //width
        bytes.addElement(new Integer((dim.width >> 8) & 0x000000FF));
        bytes.addElement(new Integer((dim.height >> 0) & 0x000000FF)); //height
        bytes.addElement(new Integer((dim.height >> 8) & 0x000000FF));

        bytes.addElement(new Integer((myObjNum >> 0) & 0x000000FF)); 
        bytes.addElement(new Integer((myObjNum >> 8) & 0x000000FF)); 

        bytes.addElement(new Integer((widgetFlags >> 0) & 0x000000FF)); 
        bytes.addElement(new Integer((widgetFlags >> 8) & 0x000000FF)); 

        // opacity is added unmasked as one element; three zero bytes follow, bringing this first
        // part to 24 bytes.
        bytes.addElement(new Integer(opacity));   //AlphaConstant 
        bytes.addElement(new Integer(0)); //Padding
        bytes.addElement(new Integer(0)); //Padding
        bytes.addElement(new Integer(0)); //Padding
        
        // write touch area data
        
        // set repeat rate
        double tif = ticksInit*100.0;
        // Scaled by 100 and truncated, so repeatrate 0.25 becomes 25; only the low 16 bits are
        // written.
        int repeatRate = (int)tif;
        
        // set repeat delay
        double tlf = ticksLeft*100.0;
        int repeatDelay = (int)tlf;
	
        bytes.addElement(new Integer((repeatRate >> 0) & 0x000000FF));     //repeatRate  
        bytes.addElement(new Integer((repeatRate >> 8) & 0x000000FF));              
        bytes.addElement(new Integer((repeatDelay >> 0) & 0x000000FF));    //repeatDelay 
        bytes.addElement(new Integer((repeatDelay >> 8) & 0x000000FF));
        
        bytes.addElement(new Integer((gestureRate >> 0) & 0x000000FF));     //gestureRate  
        bytes.addElement(new Integer((gestureRate >> 8) & 0x000000FF));                           
        
        bytes.addElement(new Integer((gestureDelay >> 0) & 0x000000FF));    //gestureDelay 
        bytes.addElement(new Integer((gestureDelay >> 8) & 0x000000FF));
        
        //short tap timers
        
        bytes.addElement(new Integer((repeatDelay >> 0) & 0x000000FF));    
        bytes.addElement(new Integer((repeatDelay >> 8) & 0x000000FF));
        
        bytes.addElement(new Integer((gestureDelay >> 0) & 0x000000FF));   
        bytes.addElement(new Integer((gestureDelay >> 8) & 0x000000FF));
        
        //jog direction
        
        bytes.addElement(new Integer(0));               
        
        bytes.addElement(new Integer(actionFlags)); //action flags
        
        bytes.addElement(new Integer(visualFlags));  //visual feedback type
        bytes.addElement(new Integer(0));
        
        // These four single bytes end at header offset 44; alphaColor fills offsets 44 to 47.
        bytes.addElement(new Integer(alphaColor_useIR)); //alphaColor_useIR;
        bytes.addElement(new Integer(alphaColor_IR_Index)); //alphaColor_IR_Index;
        bytes.addElement(new Integer(opacity));
        bytes.addElement(new Integer(0)); //padding

        // alphaColor
        
        bytes.addElement(new Integer(((alphaColor >> 0) & 0x000000FF)));
        bytes.addElement(new Integer(((alphaColor >> 8) & 0x000000FF)));
        bytes.addElement(new Integer(((alphaColor >> 16) & 0x000000FF)));
        bytes.addElement(new Integer(((alphaColor >> 24) & 0x000000FF)));
        
        // The event count and two padding bytes close the header at 52 bytes, so the first table
        // entry starts at Offset + 52.
        bytes.addElement(new Integer((Arr_hrefCnt >> 0) & 0x00FF)); 
        bytes.addElement(new Integer((Arr_hrefCnt >> 8) & 0x00FF)); 
        
        bytes.addElement(new Integer(0)); //padding
        bytes.addElement(new Integer(0)); //padding

        int dBytes = 0;
        
        for (int i = 0; i < Arr_hrefCnt; i++) {
        
            // The opcode fills a whole 4-byte field: one byte followed by three zeros.
            bytes.addElement(new Integer(Arr_eventOpcode[i]));
            bytes.addElement(new Integer(0));
            bytes.addElement(new Integer(0));
            bytes.addElement(new Integer(0));
  
            // For method 157 with data arguments, the map gets a line "offset=dataArgStr", with
            // the offset taken just before the href bytes are added.
            if(Arr_method[i] == 157 && Arr_dataArgStr[i] != null) {
                 
                mapText.append(newOff + bytes.size() + "=" + Arr_dataArgStr[i]+"\r\n");
            }
           
           
            bytes.addElement(new Integer((Arr_href[i] >> 0) & 0x000000FF)); 
            bytes.addElement(new Integer((Arr_href[i] >> 8) & 0x000000FF)); 
            
            bytes.addElement(new Integer(Arr_method[i]));
            bytes.addElement(new Integer(Arr_commType[i]));
            
            // Bytes taken by the table entries that follow this one, at 12 bytes each.
            int Arr_Bytes = 12 * (Arr_hrefCnt - (i + 1));
            
            // bytes.size() is where this pointer goes: adding 4 skips the pointer itself,
            // Arr_Bytes skips the rest of the table and dBytes skips the earlier data blocks. For
            // example, with Offset 0 and two non-string events, the first pointer sits at 60, so
            // 0+60+4+12+0 = 76, which is the end of the 52+24-byte table; the second gives
            // 72+4+0+8 = 84.
            int dataPtr = Offset + bytes.size() + 4 +  Arr_Bytes + dBytes;
            
            bytes.addElement(new Integer((dataPtr >> 0) & 0xff)); 
            bytes.addElement(new Integer((dataPtr >> 8) & 0xff)); 
            bytes.addElement(new Integer((dataPtr >> 16) & 0xff)); 
            bytes.addElement(new Integer((dataPtr >> 24) & 0xff)); 
      
            // Counts this block's 4-byte type header; the payload size added below must match what
            // the second loop writes.
            dBytes += 4;
    
            // A string payload is a length byte, the text and a zero terminator, padded to 4
            // bytes: "abc" takes 1+3+1 = 5 bytes plus 3 bytes of padding, 8 in all.
            if(Arr_dataType[i] == 5)  {
                 byte[] Arr_dataString_bytes = getUTF8Bytes(Arr_dataString[i]);
                 dBytes += 1 + Arr_dataString_bytes.length + 1;
                 // Strings of 255 bytes or more use 0xff plus a 2-byte length, so two more bytes
                 // are needed. The padding on the next line includes those two bytes.
                 if(Arr_dataString_bytes.length >= 255) dBytes +=2;
                 dBytes += (4 - ((1 + Arr_dataString_bytes.length +1 + (Arr_dataString_bytes.length >= 255 ? 2 : 0)) & 3)) & 3;
               
            }
            else
                 dBytes += 4;
        } 
              
        
        // The second pass writes the data blocks in slot order, which is the order the pointers
        // above assume.
        for (int i = 0; i < Arr_hrefCnt; i++) {

            // Block header: the data type, a zero, then two 255 bytes.
            bytes.addElement(new Integer(Arr_dataType[i]));
            bytes.addElement(new Integer(0));
            bytes.addElement(new Integer(255));
            bytes.addElement(new Integer(255));
            
            if(Arr_dataType[i] == 5)  {
            
                byte[] Arr_dataString_bytes = getUTF8Bytes(Arr_dataString[i]);
                
                int tmpCount;
                // A 300-byte string is written as 0xff, 0x2c, 0x01; a 254-byte string as the
                // single byte 254.
                if(Arr_dataString_bytes.length >= 255) {
                     tmpCount = Arr_dataString_bytes.length;
                     bytes.addElement(new Integer(0xff));
                     bytes.addElement(new Integer(tmpCount & 0xff));
                     bytes.addElement(new Integer((tmpCount >> 8) & 0xff));
                }
                else
                     bytes.addElement(new Integer(Arr_dataString_bytes.length));
                
                for (int pos = 0; pos < Arr_dataString_bytes.length; pos++) {
            
                    // Each element is a signed Java byte, so any byte above 0x7F enters the list
                    // as a negative Integer.
                    bytes.addElement(new Integer(Arr_dataString_bytes[pos]));
            
                }
           
                bytes.addElement(new Integer(0));
                
                // This recomputes the block length including the 2 extra length bytes for long
                // strings. The first loop pads from the same length, so the two loops agree.
                tmpCount = Arr_dataString_bytes.length + 1 + 1;
                if(Arr_dataString_bytes.length >= 255)
                    tmpCount +=2;
                    
                // Pads with zeros so the block ends on a 4-byte boundary, matching the padding
                // already counted in dBytes.
                while((tmpCount & 3) != 0 ) {
           
                    bytes.addElement(new Integer(0));
                    tmpCount++;
                
                }
           
            }
            else {

                // Any non-string value takes four bytes, low byte first; a slot with no data
                // arguments writes four zeros under type 2.
                bytes.addElement(new Integer((Arr_dataValue[i] >> 0) & 0x000000FF)); 
                bytes.addElement(new Integer((Arr_dataValue[i] >> 8) & 0x000000FF)); 
                bytes.addElement(new Integer((Arr_dataValue[i] >> 16) & 0x000000FF)); 
                bytes.addElement(new Integer((Arr_dataValue[i] >> 24) & 0x000000FF)); 
            }
        }
        // Every part above is a multiple of 4 bytes, so padding is added only when Offset itself
        // is unaligned: Offset 6 with 64 bytes ends at 70, so two zeros follow.
        int pFill = Offset + bytes.size();
        
        while (  (pFill & 3) != 0) {
        
                bytes.addElement(new Integer(0));
                pFill++;
                
        }
            
        return new  VectorString(bytes, mapText.toString()); }

/**
 * Reports no SDRAM use for this widget at any colour depth.
 */
@Override public int getSDRAMUsage(int colorDepth)
   {
        return 0;
   }

/**
 * These overrides treat an href of 61166 as unresolved; this returns true if any slot still holds
 * that value.
 */
@Override public boolean hasUnresolvedHref ()
   {
        for (int i = 0; i < Arr_hrefCnt; i++) {
        
            if (Arr_href[i] == 61166) {
                return true;
            }
        }
            return false;
   }

/**
 * Returns the method of the first unresolved slot, the same slot setHref fills next, or 0 when
 * none are left.
 */
@Override public int getMyMethod()
   {
        for (int i = 0; i < Arr_hrefCnt; i++) {
        
            if (Arr_href[i] == 61166) {
                return Arr_method[i];
            }
        }
            
        return 0;
   }

/**
 * Looks only at the first unresolved slot. For "Amulet:Document.Page2.x" the prefix test passes
 * regardless of case, and the name is cut from the original text, giving "Page2";
 * "amulet:document.Page2" also gives "Page2". Any other text, or no unresolved slot at all, gives
 * "noName".
 */
@Override public String getHrefName ()
   {
        
        String hrefStr = "";
        
        for (int i = 0; i < Arr_hrefCnt; i++) {
        
            if (Arr_href[i] == 61166) {
                hrefStr = Arr_paramString[i];
                String lowString = hrefStr.toLowerCase(Locale.ENGLISH);
                if(lowString.startsWith("amulet:document.")) {
                    int nameStart = hrefStr.indexOf(".") + 1;
                    int nameEnd = hrefStr.indexOf(".",nameStart);
                    if (nameEnd != -1)
                        return hrefStr.substring(nameStart,nameEnd);
                    
                    return hrefStr.substring(nameStart);
                }
                return "noName";
            }
        }
        
        return "noName";
    }
   
/**
 * Fills only the first unresolved slot, so each call moves on to the next slot that the other
 * three overrides will find.
 */
@Override public void setHref (int href)
        {
        for (int i = 0; i < Arr_hrefCnt; i++) {
        
            if (Arr_href[i] == 61166) {
                Arr_href[i] = href;
                break;
            }
        }
        }   
/**
 * Exact, case-sensitive match against the trimmed NAME value; IWCMethod is not consulted.
 */
@Override public boolean objNameMatch (String name, int IWCMethod) 
        {       
        if (params.containsKey("NAME") && (params.get("NAME").trim().equals(name)))
            return true;
        return false;
        }

/**
 * Sets objectType on every call as well as returning the kind.
 */
@Override public Integer UIObjectKind ()
        {
        objectType = "Touch Area";
        return  new Integer(widget.uiTouchAreaObj);
        }
 @Override public boolean isDisplayable()
        {
            return true;
        }   
}
