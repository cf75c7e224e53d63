/*
 * Builds the byte record for a rectangle widget from its parameter table. The constructor copies
 * the table and runs genericWidgetSetup. It then reads the border, background, gradient and corner
 * keys into fields, and keys read later override those read earlier. toBytes writes those fields,
 * along with the inherited position, size, object number, flags and opacity, as a fixed sequence
 * of byte values. Each color is kept either as a packed int from Merlinator or, for values
 * starting with amulet:internalram.color, as a use flag of 255 plus an index.
 */
package gem.amulet.ui;

import gem.Merlinator;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class RectangleAmulet extends VisibleViewWidget {

   // Flags that indicate whether UseBackground is true...
   private static int backFalse = 0x00;
   /**
    * backTrue is bit 0 of recFlags. The gradient flags below use higher bits, so all of them can
    * be ORed into the same byte that toBytes writes.
    */
   private static int backTrue  = 0x01;

   // Data for this objects .adf file

   // Flags and regs withing RectangleAmulet's .adf file ...
     private int borderColor = Merlinator.initColorTo24Bit("black");
     /**
      * When gradientcolor is absent, the constructor copies this value into backColor2. A
      * background color given under either key spelling then also becomes the gradient color.
      */
     private int backColor   = Merlinator.initColorTo24Bit("white");
     private int recFlags = backFalse;       // recFlags = backTrue if there is a background
     private int backColor2  = Merlinator.initColorTo24Bit("white");
     private int lineThickness = 2;    // border line thickness in pixels
     private int radius = 0;           // if non-zero, it draws a rounded corner with a radius set by "radius"
     /**
      * When the weight key is given, its value also replaces lineThickness.
      */
     private int weight = 1;           // border weight (num of pixels in thickness)
     private int gradientradius;       // used for radial gradient
     private int gradientoffset;       // used for parallel gradient
     private int gradientstartx;       // used for bi-linear gradient
     private int gradientstarty;       // used for bi-linear gradient

	// gradient flags stored in recFlags...
    private static int USE_GRADIENT = 0x02;
    private static int HORIZONTAL   = 0x04;

    /**
     * LINEAR is zero, so the linear shape is the state where neither the BILINEAR bit nor the
     * RADIAL bit is set.
     */
    private static int LINEAR  = 0x00;
    private static int BILINEAR= 0x08;
    private static int RADIAL  = 0x10;
    /**
     * Each _useIR field is 0 or 255. When it is 255, the matching _IR_Index selects the color, and
     * toBytes writes the flag and the index just before the packed color they go with.
     */
    private int borderColor_useIR = 0;
    private int borderColor_IR_Index;
    private int backColor_useIR   = 0;
    private int backColor_IR_Index;
    private int backColor2_useIR  = 0;
    private int backColor2_IR_Index;

   /************************************************************/
   public RectangleAmulet(Hashtable<String,String> inputParams) throws Exception
       {
       // genericWidgetSetup and every key test below read the copy, so the caller's table is not
       // changed by anything stored into params.
       this.params = (Hashtable) inputParams.clone();
       genericWidgetSetup();

   if(params.containsKey("BORDER-STYLE"))
    {
    }

   // Accepts a plain number or one with a px suffix, so "3px" gives 3. Only the low four bits are
   // kept, so 20 becomes 20 & 0xF = 4. Text that is not numeric throws NumberFormatException out
   // of the constructor.
   if (params.containsKey("BORDER-WIDTH") )
                {
                String bw = params.get("BORDER-WIDTH");
                int    bWidth = 0;
                if (bw.endsWith("px")) {
                      int px = bw.indexOf("px");
                      bWidth =Integer.parseInt(bw.substring(0,px));
                }
                else {
                      bWidth =Integer.parseInt(bw);
                }
                lineThickness = ((bWidth)) & 0x000F;
                }

   if (params.containsKey("REC-WIDTH")) 
              {
              }
   if (params.containsKey("REC-HEIGHT")) 
              {
              }

   // A background color under either key spelling also sets backTrue in recFlags, marking that
   // there is a background.
   if ( params.containsKey("BACKGROUND-COLOR") )
            {
            String backClr = params.get("BACKGROUND-COLOR").trim().toLowerCase(Locale.ENGLISH);
            if (backClr.startsWith("amulet:internalram.color"))
                {
                backColor_useIR = 255; // all ones says use it
                backColor_IR_Index = (int) getArgumentInt(backClr, 0);
                }
            else
                {
                backColor = Merlinator.initColorTo24Bit(backClr);
                }
            recFlags |= backTrue;
            }
   // The uppercase keys are read first. The lowercase spellings below run later, so they win when
   // both are present.
   if ( params.containsKey("BORDER-COLOR"))
            {
            String borderClr = params.get("BORDER-COLOR").trim().toLowerCase(Locale.ENGLISH);
            if (borderClr.startsWith("amulet:internalram.color"))
                {
                borderColor_useIR = 255; // all ones says use it
                borderColor_IR_Index = (int) getArgumentInt(borderClr, 0);
                }
            else
                {
                borderColor = Merlinator.initColorTo24Bit(borderClr);
                }
            }
   if ( params.containsKey("backgroundcolor") )
            {
            String backClr = params.get("backgroundcolor").trim().toLowerCase(Locale.ENGLISH);
            if (backClr.startsWith("amulet:internalram.color"))
                {
                backColor_useIR = 255; // all ones says use it
                backColor_IR_Index = (int) getArgumentInt(backClr, 0);
                }
            else
                {
                backColor = Merlinator.initColorTo24Bit(backClr);
                }
            recFlags |= backTrue;
            }
            // This runs after both background keys, so the copy in the else branch picks up the
            // final background color and its internal RAM flag and index.
            if ( params.containsKey("gradientcolor") )
            {
            String backClr = params.get("gradientcolor").trim().toLowerCase(Locale.ENGLISH);
            if (backClr.startsWith("amulet:internalram.color"))
                {
                backColor2_useIR = 255; // all ones says use it
                backColor2_IR_Index = (int) getArgumentInt(backClr, 0);
                }
            else
                {
                backColor2 = Merlinator.initColorTo24Bit(backClr);
                }
            // Only gradientcolor sets USE_GRADIENT. The orientation and shape bits below are set
            // from their own keys whether or not this bit is on.
            recFlags |= USE_GRADIENT; // use 2nd color
            }
   else                 // copy first color if no 2nd color defined.
            {
            backColor2_useIR    = backColor_useIR;
            backColor2_IR_Index = backColor_IR_Index;
            backColor2          = backColor;
            }
   if ( params.containsKey("bordercolor"))
            {
            String borderClr = params.get("bordercolor").trim().toLowerCase(Locale.ENGLISH);
            if (borderClr.startsWith("amulet:internalram.color"))
                {
                borderColor_useIR = 255; // all ones says use it
                borderColor_IR_Index = (int) getArgumentInt(borderClr, 0);
                }
            else
                {
                borderColor = Merlinator.initColorTo24Bit(borderClr);
                }
            }

   // Parsed the same way as BORDER-WIDTH. Because it runs later, it overrides that key when both
   // are given.
   if (params.containsKey("borderwidth") )
                {
                String bw = params.get("borderwidth");
                int    bWidth = 0;
                if (bw.endsWith("px")) {
                      int px = bw.indexOf("px");
                      bWidth =Integer.parseInt(bw.substring(0,px));
                } else {
                      bWidth = Integer.parseInt(bw);
                }
                lineThickness = ((bWidth))  & 0x000F;
                }
   // The radius is parsed as a plain integer with no px handling and is stored unmasked.
   if (params.containsKey("radius"))
                 {
                 String r = params.get("radius");
                 radius = Integer.parseInt(r);
                 }
   // This comes after both border-width keys, so weight replaces lineThickness as given, without
   // the four-bit mask.
   if (params.containsKey("weight"))
                 {
                 String w = params.get("weight");
                 weight = Integer.parseInt(w);
                 lineThickness = weight;
                 }

    // "horizontal" sets the HORIZONTAL bit and "vertical" clears it. Any other text leaves the bit
    // as it was.
    if ( params.containsKey("gradientorientation") )
            {
            String orStr = params.get("gradientorientation").trim().toLowerCase(Locale.ENGLISH);
            if (orStr.startsWith("horizontal"))
				{
				recFlags |=   HORIZONTAL;
				}
            if (orStr.startsWith("vertical")  ){
				recFlags &=  ~HORIZONTAL;
				}
            }
    // Each shape is only ORed in and never cleared. "linear" leaves recFlags unchanged, "bilinear"
    // adds 0x08 and "radial" adds 0x10.
    if ( params.containsKey("gradientshape"))
            {
            String orStr = params.get("gradientshape").trim().toLowerCase(Locale.ENGLISH);
            if (orStr.startsWith("linear"))
                {
                recFlags |= LINEAR;
                }
            else if (orStr.startsWith("bilinear"))
                {
                recFlags |= BILINEAR;
                }
            else if (orStr.startsWith("radial"))
                {
                recFlags |= RADIAL;
                }
            }

   // The four gradient numbers default to 0, and toBytes writes each one as two bytes.
   if (params.containsKey("gradientradius"))
                 {
                 String r = params.get("gradientradius");
                 gradientradius = Integer.parseInt(r);
                 }
   if (params.containsKey("gradientoffset"))
                 {
                 String r = params.get("gradientoffset");
                 gradientoffset = Integer.parseInt(r);
                 }
   if (params.containsKey("gradientstartx"))
                 {
                 String r = params.get("gradientstartx");
                 gradientstartx = Integer.parseInt(r);
                 }
   if (params.containsKey("gradientstarty"))
                 {
                 String r = params.get("gradientstarty");
                 gradientstarty = Integer.parseInt(r);
                 }
   } // end constructor

   /************************************************************/
   public Vector<Integer> toBytes(int offset, Object extra) {
      // Every 16-bit value is emitted low byte first, so an origin.x of 300 gives 0x2C and then
      // 0x01. The order and the count of elements are the record layout: inserting, removing or
      // moving an element shifts every field after it.
      Vector<Integer> bytes = new Vector<Integer>();

      bytes.addElement(new Integer((origin.x>>0) & 0xFF));       // start of GenericView object
      bytes.addElement(new Integer((origin.x>>8) & 0xFF));
      bytes.addElement(new Integer((origin.y>>0) & 0xFF));
      bytes.addElement(new Integer((origin.y>>8) & 0xFF));
      bytes.addElement(new Integer((dim.width>>0) & 0xFF));
      bytes.addElement(new Integer((dim.width>>8) & 0xFF));
      bytes.addElement(new Integer((dim.height>>0) & 0xFF));
      bytes.addElement(new Integer((dim.height>>8) & 0xFF));
      // The same origin and size are written a second time as the absolute position and size.
      bytes.addElement(new Integer((origin.x>>0) & 0xFF));  // absoluteX
      bytes.addElement(new Integer((origin.x>>8) & 0xFF));
      bytes.addElement(new Integer((origin.y>>0) & 0xFF));  // absoluteY
      bytes.addElement(new Integer((origin.y>>8) & 0xFF));
      bytes.addElement(new Integer((dim.width>>0) & 0xFF));
      bytes.addElement(new Integer((dim.width>>8) & 0xFF));
      bytes.addElement(new Integer((dim.height>>0) & 0xFF));   // end of GenericView object (Size= 0x10)
      bytes.addElement(new Integer((dim.height>>8) & 0xFF));
      bytes.addElement(new Integer((myObjNum>>0)&0xFF));         // start of GenericVisible
      bytes.addElement(new Integer((myObjNum>>8)&0xFF));         // myObjectNum
      bytes.addElement(new Integer((widgetFlags>>0)&0xFF));      // widget flags
      bytes.addElement(new Integer((widgetFlags>>8)&0xFF));
      // The opacity byte is followed by three zero bytes.
      bytes.addElement(new Integer(opacity));                    // start of GenericProperty header
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(0));                         // Keeps things aligned
	   bytes.addElement(new Integer(borderColor_useIR));
	   bytes.addElement(new Integer(borderColor_IR_Index));
   // Begin Color1(Border Color) object
      bytes.addElement(new Integer(opacity));                    // start of GenericProperty header
		bytes.addElement(new Integer(0));
		// Each packed color is split into four bytes, lowest byte first.
		bytes.addElement(new Integer((borderColor>>0)&0xFF));     // Color1
		bytes.addElement(new Integer((borderColor>>8)&0xFF));
		bytes.addElement(new Integer((borderColor>>16)&0xFF));
		bytes.addElement(new Integer((borderColor>>24)&0xFF));
   // Begin lineWidth declaration
         bytes.addElement(new Integer(lineThickness));      // start of lineWeight
         bytes.addElement(new Integer(0));
			bytes.addElement(new Integer(0));
			bytes.addElement(new Integer(0));
   // Part 1 of RectangleAmulet (recFlags)
 		bytes.addElement(new Integer(recFlags));      // recFlags =  0 -> normal, 2 -> useGradient, 4 -> horizontal
         bytes.addElement(new Integer(radius));      // radius... zero will indicate non-rounded corners.
			bytes.addElement(new Integer(weight));               // weight of line
			bytes.addElement(new Integer(0));                    // padding
			bytes.addElement(new Integer(backColor_useIR));
			bytes.addElement(new Integer(backColor_IR_Index));
   // Begin Color2(BackGround Color) object
      bytes.addElement(new Integer(opacity));                    // start of GenericProperty header
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer((backColor>>0)&0xFF));       // Color2
		bytes.addElement(new Integer((backColor>>8)&0xFF));
		bytes.addElement(new Integer((backColor>>16)&0xFF));
		bytes.addElement(new Integer((backColor>>24)&0xFF));
		// The gradient color's internal RAM flag and index come directly before the Color3 block,
		// as the background's do before Color2.
		bytes.addElement(new Integer(backColor2_useIR));
		bytes.addElement(new Integer(backColor2_IR_Index));
   // Begin Color3(gradient Color) object
      bytes.addElement(new Integer(opacity));                    // start of GenericProperty header
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer((backColor2>>0)&0xFF));      // Color3
		bytes.addElement(new Integer((backColor2>>8)&0xFF));
		bytes.addElement(new Integer((backColor2>>16)&0xFF));
		bytes.addElement(new Integer((backColor2>>24)&0xFF));
		
  // Begin gradient parameters
		bytes.addElement(new Integer((gradientstartx>>0)&0xFF));	// gradient starting X pos
		bytes.addElement(new Integer((gradientstartx>>8)&0xFF));
		bytes.addElement(new Integer((gradientstarty>>0)&0xFF));	// gradient starting Y pos
		bytes.addElement(new Integer((gradientstarty>>8)&0xFF));
		bytes.addElement(new Integer((gradientradius>>0)&0xFF));	// radial size
		bytes.addElement(new Integer((gradientradius>>8)&0xFF));
		bytes.addElement(new Integer((gradientoffset>>0)&0xFF));	// parallel
		bytes.addElement(new Integer((gradientoffset>>8)&0xFF));
        
      return(bytes);
      }

   /************************************************************/
   public int getSDRAMUsage(int colorDepth)
   		{
       // The rectangle reports no SDRAM need for any color depth.
       return(0);
       }

   /************************************************************/
   public Integer UIObjectKind()
   		{
        // Sets the inherited objectType as a side effect before returning the rectangle kind code
        // taken from widget.
        objectType= "Rectangle";
        return(new Integer(widget.uiRectangleObj));
        }

}
