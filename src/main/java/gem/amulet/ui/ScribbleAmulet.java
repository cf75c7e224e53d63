/*
 * Turns a scribble or dynamic-image widget's parameter table into a byte record. The constructor
 * reads pen, fill, border, canvas, initial-image and stamp-font keys into fields, and the dynamic
 * key at the end overrides several of them. Callers can later set the background and base canvas
 * image indices through addBackgroundImage and setBaseCanvasImage, check canvas images with
 * verifyCanvasSize, and look up stamp font names by position. toBytes serializes everything in a
 * fixed order. getSDRAMUsage sizes two full frames at the given color depth, plus any background
 * image use passed in earlier.
 */
package gem.amulet.ui;

import gem.Merlinator;

import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class ScribbleAmulet extends VisibleControlWidget {

   // Data for this objects .adf file
   private int borderWidth = 0;
   /**
    * Set by addBackgroundImage and reset to 0 when the dynamic key is present.
    */
   private int bkGndImage = 0;
   private int baseCanvasImage = 0;
   private int borderColor = Merlinator.initColorTo24Bit("black");
   /**
    * The number of non-empty semicolon-separated entries in the canvas key. It bounds
    * initialcanvas.
    */
   private int canvasCount = 0;
   private int fillColor   = Merlinator.initColorTo24Bit("clear");
   /**
    * Supplied by addBackgroundImage and added to the total in getSDRAMUsage.
    */
   private int imageSDRAMUse = 0;
   private int lineColor   = Merlinator.initColorTo24Bit("black");
   private int linePattern = 0;
   private int lineWeight  = 1;
   private int opcode      = 0;
   private int primitive   = 0;
   private int relCanvasIndex = 0;
   private int relFontIndex = 0;
   /**
    * The constructor always leaves exactly one of the sf_INIT bits set here.
    */
   private int initFlags = sf_INIT_BACKGROUND;
   private int stampFontCount = 0;
   
   /**
    * Each _useIR field is 0 or 255. When it is 255, the paired index selects the color, and
    * toBytes writes the flag and index just before the color they go with.
    */
   private int     scribbleBorderColor_IR_Index;
   private int     scribbleBorderColor_useIR = 0;
   private int     scribbleColor_IR_Index;
   private int     scribbleColor_useIR = 0;
   private int     scribbleFillColor_IR_Index;
   private int     scribbleFillColor_useIR = 0;

   public static final int   OP_COPY  = 0x00;
   public static final int   OP_SET   = 0x10;
   public static final int   OP_CLEAR = 0x20;
   public static final int   OP_INVERT= 0x30;

   /**
    * Separate bits for initFlags, saying whether the widget starts from a canvas image, the
    * background image or the fill color.
    */
   public static final int   sf_INIT_CANVAS     = 0X01;
   public static final int   sf_INIT_BACKGROUND = 0X02;
   public static final int   sf_INIT_FILLCOLOR  = 0X04;

   /**
    * The primitive value written when the dynamic key is present, replacing any primitive key.
    */
   public static final int   DYNAMIC_IMG_PRIMITIVE = 0XFF;

   /************************************************************/
   public ScribbleAmulet(Hashtable<String,String> inputParams) throws Exception
      {
      // genericWidgetSetup and every key test below work on this copy, not on the caller's table.
      this.params = (Hashtable) inputParams.clone();
      genericWidgetSetup();

      if (params.containsKey("lineweight"))
         {
         lineWeight = (int) convertInt(params.get("lineweight"));
         }
      if (params.containsKey("linepattern"))
         {
         linePattern = (int) convertInt(params.get("linepattern"));
         }
      // Color strings are trimmed and lowercased before the internal RAM prefix test. Other values
      // go through Merlinator.colorTo24Bit.
      if (params.containsKey("linecolor"))
         {
         String clrStr = params.get("linecolor").trim().toLowerCase(Locale.ENGLISH);
         if (clrStr.startsWith("amulet:internalram.color")) {
         		scribbleColor_useIR   = 255;
         		scribbleColor_IR_Index = (int)getArgumentInt(clrStr, 0);
         	}
         else  		lineColor = Merlinator.colorTo24Bit(clrStr);
         }
      if (params.containsKey("bordercolor"))
         {
         String clrStr = params.get("bordercolor").trim().toLowerCase(Locale.ENGLISH);
         if (clrStr.startsWith("amulet:internalram.color")) {
         		scribbleBorderColor_useIR   = 255;
         		scribbleBorderColor_IR_Index = (int)getArgumentInt(clrStr, 0);
         	}
         else 		borderColor = Merlinator.colorTo24Bit(clrStr);
         }
      if (params.containsKey("fillcolor"))
         {
         String clrStr = params.get("fillcolor").trim().toLowerCase(Locale.ENGLISH);
         if (clrStr.startsWith("amulet:internalram.color")) {
         		scribbleFillColor_useIR   = 255;
         		scribbleFillColor_IR_Index = (int)getArgumentInt(clrStr, 0);
         	}
         else 		fillColor = Merlinator.colorTo24Bit(clrStr);
         }

      if (params.containsKey("border"))
            borderWidth = (int) convertInt(params.get("border"));

      if (params.containsKey("primitive"))
         {
         this.primitive = (int)convertInt(params.get("primitive"));
         }

      // The key is tested in lower case like the others. "or" maps to set, and "and" or any
      // unknown word maps to copy.
      if (params.containsKey("drawop") )
            {
            String opStr = params.get("drawop");

            if (opStr.equalsIgnoreCase("copy"))     opcode = OP_COPY;
            else if (opStr.equalsIgnoreCase("set"))      opcode = OP_SET;
            else if (opStr.equalsIgnoreCase("invert"))   opcode = OP_INVERT;
            else if (opStr.equalsIgnoreCase("clear"))    opcode = OP_CLEAR;
            else if (opStr.equalsIgnoreCase("or"))       opcode = OP_SET;
            else if (opStr.equalsIgnoreCase("and"))      opcode = OP_COPY;
            else opcode = OP_COPY;
            }

      // StringTokenizer skips empty tokens, so "a;b;c" counts 3 and "a;;b" counts 2. href is
      // parsed only when canvas is given.
      if ( params.containsKey("canvas") )
         {
         String canvasStr = params.get("canvas");
         StringTokenizer tok = new StringTokenizer(canvasStr, ";", false);
         while (tok.hasMoreTokens() )
            {
            tok.nextToken();
            canvasCount++;
            }
         if (params.containsKey("href"))
                 {
                 String hrefStr = params.get("href");
                 hrefParser(hrefStr, params);
                 }
         }
      else
         if (params.containsKey("dynamic"))
            throw new Exception("Missing <PARAM NAME=\"canvas\"...> in DynamicImage.class");

      // An initimage key clears the default background bit and sets exactly one bit, and an
      // unknown word throws. Without initimage, a background key selects the background, then a
      // fillcolor key selects the fill color, and otherwise the canvas is used.
      if (params.containsKey("initimage"))
         {
	 initFlags &= ~sf_INIT_BACKGROUND;
         String ibStr = (params.get("initimage")).trim().toLowerCase(Locale.ENGLISH);
         if ( ibStr.equals("canvas") )                initFlags |= sf_INIT_CANVAS;
         else if ( ibStr.equals("background") )       initFlags |= sf_INIT_BACKGROUND;
         else if ( ibStr.equals("fillcolor"))         initFlags |= sf_INIT_FILLCOLOR;
         else      throw new Exception("Invalid value used in <PARAM NAME=\"initImage\"...> in Scribble.class");
         }
      else if ( params.containsKey("background") )    initFlags = sf_INIT_BACKGROUND;
           else if ( params.containsKey("fillcolor") ) initFlags = sf_INIT_FILLCOLOR;
                else                                   initFlags = sf_INIT_CANVAS;

      // "frominithref" stores 0xFF. Any number must be below canvasCount: with 3 canvases, 3
      // throws and 2 is accepted. With no canvas key the count is 0, so any number fails.
      if (params.containsKey("initialcanvas"))
         {
         String icStr = params.get("initialcanvas");
         if (icStr.equalsIgnoreCase("frominithref"))  relCanvasIndex = 0xFF;
         else
            {
            relCanvasIndex = convertInt(icStr);
            if (relCanvasIndex  >= canvasCount)
               throw new Exception("<PARAM NAME=\"initialCanvas\" VALUE=\""+relCanvasIndex+"\"> -- number must be less than total number of canvas'");
            }
         }
      else relCanvasIndex = 0;

      // Only the count is kept. relStampFont re-tokenizes the same string to fetch individual
      // names.
      if ( params.containsKey("stampfont") )
         {
         String stampStr = params.get("stampfont");
         StringTokenizer tok = new StringTokenizer(stampStr, ";", false);
         stampFontCount = tok.countTokens();
         }

      // Runs last, so a dynamic widget always gets DYNAMIC_IMG_PRIMITIVE, no border, canvas index
      // 0 and no background image, whatever the earlier keys said.
      if ( params.containsKey("dynamic") )
         {
         primitive = DYNAMIC_IMG_PRIMITIVE;
         borderWidth = 0;
	 relCanvasIndex = 0;
         bkGndImage = 0;
         }

      }   //end constructor


   /**
    * Stores the background image index written by toBytes and the SDRAM amount added in
    * getSDRAMUsage.
    */
   public void addBackgroundImage(int imageIndex, int sdramUsage)
      {
      bkGndImage = imageIndex;
      imageSDRAMUse = sdramUsage;
      }

   /**
    * The index is written into the baseCanvas field of the toBytes record.
    */
   public void setBaseCanvasImage(int image)
      {
      baseCanvasImage = image;
      }

   /**
    * A 1x1 image returns false so the caller can skip it. Any other size must equal the widget's
    * size exactly or an exception is thrown, with the message naming DynamicImage when the dynamic
    * key is present. A matching size returns true.
    */
   public boolean verifyCanvasSize(int width, int height) throws Exception
      {
      if (width == 1 && height == 1) { return(false);  } // 1x1 image, skip it.
      if (dim.width != width || dim.height != height)
         {
         if (params.containsKey("dynamic"))
            throw new Exception("Dimensions of canvas image needs to be same as the DynamicImage Widget.");
         else
            throw new Exception("Dimensions of canvas image needs to be same as the Scribble Widget.");
         }
      return(true);
      }

   /**
    * i is zero-based and tokens are trimmed, so for "a; b;c" an i of 1 returns "b". An i of 3 or
    * more returns the text "end of stamp fonts" in place of a name. The stampfont key must be
    * present.
    */
   public String relStampFont(int i)
      {
      String stampStr = params.get("stampfont");
      StringTokenizer tok = new StringTokenizer(stampStr, ";", false);
      if (tok.countTokens() > i)
         {
         String token = "";
         for (int j=0 ; j<=i ; j++) { token = (tok.nextToken()).trim(); }
         return(token);
         }
      else
         return("end of stamp fonts");
      }

   public int stampFonts()
      {
      return(stampFontCount);
      }

   /************************************************************/
   public Vector<Integer> toBytes(int offset, Object o)
      {
      // 16-bit values are written low byte first, and element order and count define the record,
      // so any change shifts every later field.
      Vector<Integer> bytes = new Vector<Integer>();

      bytes.addElement(new Integer((origin.x>>0) & 0xFF));       // start of GenericView object
      bytes.addElement(new Integer((origin.x>>8) & 0xFF));
      bytes.addElement(new Integer((origin.y>>0) & 0xFF));
      bytes.addElement(new Integer((origin.y>>8) & 0xFF));
      bytes.addElement(new Integer((dim.width>>0) & 0xFF));
      bytes.addElement(new Integer((dim.width>>8) & 0xFF));
      bytes.addElement(new Integer((dim.height>>0) & 0xFF));
      bytes.addElement(new Integer((dim.height>>8) & 0xFF));
      bytes.addElement(new Integer((origin.x>>0) & 0xFF));      // absoluteX
      bytes.addElement(new Integer((origin.x>>8) & 0xFF));
      bytes.addElement(new Integer((origin.y>>0) & 0xFF));      // absoluteY
      bytes.addElement(new Integer((origin.y>>8) & 0xFF));
      bytes.addElement(new Integer((dim.width>>0) & 0xFF));
      bytes.addElement(new Integer((dim.width>>8) & 0xFF));
      bytes.addElement(new Integer((dim.height>>0) & 0xFF));   // end of GenericView object (Size= 0x10)
      bytes.addElement(new Integer((dim.height>>8) & 0xFF));
      bytes.addElement(new Integer((myObjNum>>0) & 0xFF));     // start of GenericVisible
      bytes.addElement(new Integer((myObjNum>>8) & 0xFF));     // myObjectNum
      bytes.addElement(new Integer((widgetFlags>>0) & 0xFF));     // from parent (GenericVisible)
      bytes.addElement(new Integer((widgetFlags>>8) & 0xFF));
      // Opacity is followed by ten zero bytes before href.
      bytes.addElement(new Integer(opacity));                     // opacity
      bytes.addElement(new Integer(0));                    // Padding of int
      bytes.addElement(new Integer(0));
      bytes.addElement(new Integer(0));
      bytes.addElement(new Integer(0));                    // more padding
      bytes.addElement(new Integer(0));
      bytes.addElement(new Integer(0));
      bytes.addElement(new Integer(0));
      bytes.addElement(new Integer(0));
      bytes.addElement(new Integer(0));
      bytes.addElement(new Integer(0));                    // Additional padding
      // Shift binds tighter than &, so this is (href>>0)&0xFF, the low byte of href.
      bytes.addElement(new Integer(href>>0 & 0xFF));          // end of GenericVisible
      bytes.addElement(new Integer(href>>8 & 0xFF));
   // Begin ScribbledAmulet specific stuff
      bytes.addElement(new Integer(method));
      bytes.addElement(new Integer(commType));
      bytes.addElement(new Integer(primitive));
      bytes.addElement(new Integer(initFlags));            // initialization flags
      bytes.addElement(new Integer(borderWidth));          // Needed by Amulet stuff
      bytes.addElement(new Integer(canvasCount));          // canvas count
      // 0xFF here means the initial canvas comes from the initial href.
      bytes.addElement(new Integer(relCanvasIndex));
      bytes.addElement(new Integer(stampFontCount));       // stampFontCount
      bytes.addElement(new Integer(relFontIndex));
      bytes.addElement(new Integer(0x00));                 // paddding for bytewise structure
      bytes.addElement(new Integer(baseCanvasImage>>0 & 0xFF));  // baseCanvas
      bytes.addElement(new Integer(baseCanvasImage>>8 & 0xFF));
      bytes.addElement(new Integer(bkGndImage>>0 & 0xFF));       // background
      bytes.addElement(new Integer(bkGndImage>>8 & 0xFF));
		// XLOGFONT structure begins here....
      bytes.addElement(new Integer(fontIndex>>0 & 0xFF));          // XLOGFONT
      bytes.addElement(new Integer(fontIndex>>8 & 0xFF));
      bytes.addElement(new Integer(fontStyle));
      bytes.addElement(new Integer(0));
      bytes.addElement(new Integer(0));
      bytes.addElement(new Integer(0));
      bytes.addElement(new Integer(opacity));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer((fontColor>>0)&0xFF));	// font color	
		bytes.addElement(new Integer((fontColor>>8)&0xFF));	// font color
		bytes.addElement(new Integer((fontColor>>16)&0xFF));	// font color
		bytes.addElement(new Integer((fontColor>>24)&0xFF));  // font color
		// The three colors follow in the order fill, pen, border, and each has its internal RAM
		// flag and index just before its opacity byte.
		bytes.addElement(new Integer(scribbleFillColor_useIR));
		bytes.addElement(new Integer(scribbleFillColor_IR_Index));
      bytes.addElement(new Integer(opacity));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer((fillColor>>0)&0xFF));	// start of fillColor Color
		bytes.addElement(new Integer((fillColor>>8)&0xFF));	// RGB color 
		bytes.addElement(new Integer((fillColor>>16)&0xFF));
		bytes.addElement(new Integer((fillColor>>24)&0xFF)); 	// end of fillColor
		bytes.addElement(new Integer(scribbleColor_useIR));
		bytes.addElement(new Integer(scribbleColor_IR_Index));
      bytes.addElement(new Integer(opacity));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer((lineColor>>0)&0xFF));      // start of Pen Color (GenericColor)
		bytes.addElement(new Integer((lineColor>>8)&0xFF));
		bytes.addElement(new Integer((lineColor>>16)&0xFF));
		bytes.addElement(new Integer((lineColor>>24)&0xFF));	// end of Pen color
      // The weight fills the low nibble and the pattern the high one, so a weight of 3 with
      // pattern 2 gives 0x23. The weight must stay under 16, or it carries into the pattern
      // nibble.
      int line = lineWeight + (linePattern<< 4);	// start of pen line style
		bytes.addElement(new Integer(line));					// linePattern(upper Nibble) and  linewidth(bottom Nibble);
		bytes.addElement(new Integer(0));						// padding
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(scribbleBorderColor_useIR));
		bytes.addElement(new Integer(scribbleBorderColor_IR_Index));
      bytes.addElement(new Integer(opacity));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer((borderColor>>0)&0xFF)); // start of Border Color (GenericColor)
		bytes.addElement(new Integer((borderColor>>8)&0xFF));
		bytes.addElement(new Integer((borderColor>>16)&0xFF));
		bytes.addElement(new Integer((borderColor>>24)&0xFF));	// end of Border Color
		// Four zero bytes end the record after the border color.
		bytes.addElement(new Integer(0));						   // trailing padding
			bytes.addElement(new Integer(0));
			bytes.addElement(new Integer(0));
			bytes.addElement(new Integer(0));
      return(bytes);
      }

   /************************************************************/
   public int getSDRAMUsage(int colorDepth)
      {
      // Integer division makes colorDepth/8 zero for depths below 8. For a 100x50 widget at depth
      // 16, bCount is 10000 and the result is 20012 plus imageSDRAMUse.
      int bCount = (dim.width*dim.height) * (colorDepth/8);
      return(bCount*2 +12 + imageSDRAMUse);
      }

   /************************************************************/
   public Integer UIObjectKind()
      {
      // Sets the inherited objectType as a side effect before returning the scribble kind code
      // from widget.
      objectType = "Scribble";
      return(new Integer(widget.uiScribbleObj));
      }

   }
