/*
 * Turns a widget's text parameters into the numeric codes that describe it: size, layer and flag
 * bits, font settings, and above all the link held in its href together with the data argument
 * that link carries. Once params is filled, genericWidgetSetup reads the shared keys, and
 * hrefParser for control widgets or hrefParserView for view widgets matches the href by prefix and
 * writes method, href, commType and dataArgStr. The parsers pass method names to the
 * get...MethodInt lookup tables and pass arguments to getArgumentInt, getArgumentStr and
 * StringToValue. setDataParams or setUARTDataParams then turns the data argument into dataValue,
 * dataString and dataType, reading the method code the parse left behind. All of this state,
 * including the oldStyleNaming and oldNameNewDataArg flags, lives in instance fields, so on one
 * widget the parse must come before its data call, and several lookups rewrite dataArgStr as a
 * side effect.
 */
package gem.amulet.ui;

import gem.Merlinator;
import gem.VectorString;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * params is keyed by name exactly as stored, so every lookup below is case-sensitive and each
 * method names the case it expects, e.g. DIM in upper case but layer, href and opacity in lower
 * case; getObjectName alone tries both NAME and name.
 */
public abstract class GenericWidget implements widget
{
	// various constants
	public static final int homeHREF 		= 0x0020;	// href pointing to Home page
	public static final int homeFlashPage 	= 0x0000010C;
	public static final int touchHREF 		= 0x0010;	// href that is invoked any time the 
														// touch screen is pressed
	public static final int touchFlashPage 	= 0x0000C023;
	public static final int screenDumpHREF 	= 0x0014; //Amulet:screenDump() -> amulet file #20
	
	protected static final int MaxHeight = 10000;
	protected static final int MaxWidth = 10000;
	
	/**
	 * The parsers place this in href for amulet:document. links, and hrefParser also for
	 * gemscript: links, whose target is named rather than numbered; hasUnresolvedHref tests for it
	 * and setHref replaces it.
	 */
	public static final int UNRESOLVED_HREF = 0x0000EEEE;
	
	/**
	 * setUARTDataParams compares bits 8-15 of a method code, method & 0xFF00, with this value; the
	 * masked-value view codes such as 0xFF4C, 0xFF64, 0xFF98 and 0xFF0A all pass that test.
	 */
	public static final int HREF_USE_DATA = 0x0000FF00;
	/**
	 * convertInt returns this for empty text, so empty parentheses reach the parsers as
	 * UNRESOLVED_VALUE through getArgumentInt, which lets it past its 0x7FFF range check; the
	 * parsers then test for it to report a missing index or port.
	 */
	public static final int UNRESOLVED_VALUE = 0x0000FFFF;
	/**
	 * Bit 15 marks an index that came from a nested internalRAM.byte(n) argument: getArgumentInt
	 * adds it to n, so internalRAM.byte(5) inside another reference becomes 0x8005, and the RAM
	 * branches mask it off with ~INTERNALRAM_INDEX before their range checks.
	 */
	public static final int INTERNALRAM_INDEX = 0x00008000;
	
	public static final int TRUE = 0x000000FF;
	public static final int FALSE = 0x00000000;
	
	/**
	 * The low bits of commType name the link kind; for UART and SPI the port number is shifted
	 * left by 5 and ORed in, e.g. UART_COMM | (HS_UART2 << 5) = 0x01 | 0x40 = 0x41 and SPI port 3
	 * gives 0x02 | 0x60 = 0x62.
	 */
	public static final int UART_COMM = 0x01;
	public static final int SPI_COMM = 0x02;
	public static final int USB_COMM = 0x04;
	public static final int SOCKET_COMM = 0x05;
	
	/**
	 * Port numbers that get shifted into commType; HS_COMM_UART equals HS_UART0 and HS_PROG_UART
	 * equals HS_UART1, so uart(comm) and uart(0) produce the same commType, and so do uart(prog)
	 * and uart(1).
	 */
	public static final int HS_COMM_UART = 0;
	public static final int HS_PROG_UART = 1;
	public static final int HS_UART0 = 0;
	public static final int HS_UART1 = 1;
	public static final int HS_UART2 = 2;
	
	/**
	 * StringToValue returns these for the back, reset and return arguments of the loadFlash method
	 * code 0x16; any other argument gives 0x0020 instead of being parsed as a number.
	 */
	public static final int LOAD_FLASH_RETURN = 0xFF;
	public static final int LOAD_FLASH_BACK = 0xFE;
	public static final int LOAD_FLASH_RESET = 0xFD;
	
	/**
	 * High bits of href for lowPower.sleep, ORed with a low field of 0x01 for the sleep modes or
	 * 0x03 for shut_down, e.g. lcd_off/slow_clk gives 0x40 | 0x01 = 0x41.
	 */
	public static final int LP_SHUT_DOWN = 0x80;
	public static final int LP_DEEP_SLEEP = 0x40;
	public static final int LP_SLEEP = 0x20;
	public static final int LP_PROCESSOR_SLEEP = 0x10;
	
	/**
	 * href values for lowPower.sdram(...); hrefParser falls back to LP_SDRAM_LOWEST_POWER when the
	 * argument ends in none of the listed names.
	 */
	public static final int LP_SDRAM_NO_POWER = 0x03;
	public static final int LP_SDRAM_LOW_POWER = 0x02;
	public static final int LP_SDRAM_LOWEST_POWER = 0x01;
	public static final int LP_SDRAM_HIGH_PERFORMANCE = 0x00;
	
	// Font Escape Characters
	protected static final char ESC_FONT_ID = 0x01;
	protected static final char ESC_FONT_STYLE = 0x02;
	protected static final char ESC_NO_DISPLAY = 0x03;
	/**
	 * setDataParams reuses ESC_FONT_COLOR as the one character that replaces the ',' between the
	 * two quoted arguments of a pgettext call.
	 */
	protected static final char ESC_FONT_COLOR = 0x04;
	protected static final char ESC_FONT_COLOR_IR = 0x05;
	protected static final char ESC_LINE_FEED = 0x0A;
	protected static final char ESC_CARRRIAGE_RET = 0x0D;
	protected static final char ESC_DLE = 0x10;
	
	//  text alignment
	protected static final int xLeft = 0x0001;
	/**
	 * horizontalAlignment and colorInversion return these bits 0-4, which are separate from the
	 * yTop to yBottom bits 5-7, so one x value, one inversion value and one y value can be ORed
	 * together without overlap.
	 */
	protected static final int xCenter = 0x0002;
	protected static final int xRight = 0x0004;
	protected static final int invString = 0x0008;
	protected static final int invRegion = 0x0010;
	
	protected static final int yTop 	= 	0x0020;
	protected static final int yMiddle 	= 	0x0040;
	protected static final int yBottom 	= 	0x0080;
	
	// Data types
	public static final int TYPE_INT 			= 0x0002;
	/**
	 * dataType codes written by setDataParams and setUARTDataParams; the _ADDR forms are chosen
	 * for plural references such as internalRAM.bytes(...) and for a singular reference whose text
	 * also contains array(.
	 */
	public static final int TYPE_STRING 		= 0x0003;
	public static final int TYPE_LABEL 			= 0x0004;
	public static final int TYPE_WIDGET_STRING	= 0x0005;
	public static final int TYPE_WIDGET_LABEL	= 0x0006;
	public static final int TYPE_INT_RAM_BYTE	= 0x0007;
	public static final int TYPE_INT_RAM_WORD	= 0x0008;
	public static final int TYPE_INT_RAM_COLOR	= 0x0009;
	public static final int TYPE_INT_RAM_STRING	= 0x000A;
	public static final int TYPE_INT_RAM_BYTE_ADDR = 0x000B;
	public static final int TYPE_INT_RAM_WORD_ADDR = 0x000C;
	public static final int TYPE_INT_RAM_COLOR_ADDR = 0x000D;
	public static final int TYPE_INT_RAM_CONTRAST	= 0x000E;
	public static final int TYPE_INT_RAM_BACKLIGHT	= 0x000F;
	
	public static final int TYPE_BYTE_ADDR = 0x0010;
	public static final int TYPE_WORD_ADDR = 0x0011;
	public static final int TYPE_INT_ADDR = 0x0012;
	
	public static final int TYPE_BYTE_ADDR_W_CNT = 0x0013;
	public static final int TYPE_WORD_ADDR_W_CNT = 0x0014;
	public static final int TYPE_INT_ADDR_W_CNT = 0x0015;
	
	public static final int TYPE_BYTE_ADDR_PRE_CNT = 0x0016;
	public static final int TYPE_WORD_ADDR_PRE_CNT = 0x0017;
	public static final int TYPE_INT_ADDR_PRE_CNT = 0x0018;
	
	/**
	 * setDataParams picks these for calendar.* data arguments; the field is carried only by the
	 * type code and dataValue is left unchanged.
	 */
	public static final int TYPE_INT_CAL_YEAR	= 0x0019;
	public static final int TYPE_INT_CAL_MONTH	= 0x001A;
	public static final int TYPE_INT_CAL_DAY_OF_MONTH = 0x001B;
	public static final int TYPE_INT_CAL_DAY_OF_WEEK = 0x001C;
	public static final int TYPE_INT_CAL_HOUR	= 0x001D;
	public static final int TYPE_INT_CAL_HOUR_MILITARY = 0x001E;
	public static final int TYPE_INT_CAL_AM_PM	= 0x001F;
	public static final int TYPE_INT_CAL_MINUTE	= 0x0020;
	public static final int TYPE_INT_CAL_SECOND	= 0x0021;
	
	/**
	 * The GPIO branches of both parsers compare a port number with these banks when refusing ports
	 * 0 and 1 on the hardware they test for.
	 */
	public static final int GPIO_BANK_0 	= 0;
	public static final int GPIO_BANK_1 	= 1;
	public static final int GPIO_BANK_2 	= 2;
	
	// Flags 
	public static final int	WF_LAYER_MASK 		= 0x0007; // make sure this never clears WF_CACHED_BITMAP
	/**
	 * Bit flags ORed into widgetFlags; bits 0-2 hold the layer number under WF_LAYER_MASK, so the
	 * flags start at bit 3 and a masked layer number never reaches them.
	 */
	public static final int WF_UPDATE_NEXT_TICK = 0x0008;
	public static final int WF_USE_SDRAM 		= 0x0010;
	public static final int WF_CACHED_BITMAP 	= 0x0020;
	public static final int WF_HALT				= 0x0040;
	public static final int WF_INVISIBLE		= 0x0080;
	public static final int WF_TRANSPARENCY		= 0x0100;
	public static final int WF_HREF_HIT_ONLY	= 0x0200;
	public static final int WF_NO_USE_SDRAM		= 0x0400;
	public static final int WF_WAIT_FOR_INIT	= 0x0800;
	
	/**
	 * Nothing in this class clears a bit once set: genericWidgetSetup and setTransparent only OR
	 * bits in, so a later call cannot undo an earlier flag.
	 */
	protected int widgetFlags = 0;
	
	
	//Calendar Flags
	private static final int CAL_TIMEFRAME_FROM_FILE	= 0x0080;
	/**
	 * href codes for the calendar field named in an amulet:calendar link; hrefParserView alone ORs
	 * in CAL_TIMEFRAME_FROM_FILE (0x80) for amulet:calendarFile, e.g. calendarFile.minute gives
	 * 0x87.
	 */
	private static final int CAL_TIMEFRAME_YEAR	= 0x0000;
	private static final int CAL_TIMEFRAME_MONTH	= 0x0001;
	private static final int CAL_TIMEFRAME_DAY_OF_MONTH = 0x0002;
	private static final int CAL_TIMEFRAME_DAY_OF_WEEK = 0x0003;
	private static final int CAL_TIMEFRAME_HOUR	= 0x0004;
	private static final int CAL_TIMEFRAME_HOUR_MILITARY = 0x0005;
	private static final int CAL_TIMEFRAME_AM_PM	= 0x0006;
	private static final int CAL_TIMEFRAME_MINUTE	= 0x0007;
	private static final int CAL_TIMEFRAME_SECOND	= 0x0008;
	
	//Manifest Flags
	private static final int MANIFEST_READ_CRC	= 0x0100;
	/**
	 * hrefParserView ORs MANIFEST_READ_CRC above the drive byte for manifestCRC; a missing drive
	 * becomes 0xFF first, giving 0x1FF.
	 */
	private static final int MANIFEST_OS_DRIVE	= 0x00FF;
	
	// Fundamental Data		
	protected Hashtable<String, String> params = new Hashtable<String, String>();
	protected Point origin = new Point();
	/**
	 * Zero-size until genericWidgetSetup reads DIM or setDimension copies a size in; getDimension
	 * hands back a new Dimension from getSize, so callers cannot change this one through it.
	 */
	protected Dimension dim = new Dimension(0,0);
	protected int opacity = 255; // 0x00 fully transparent - 0xFF solid

	
	public Dimension getDimension()
	{
		return dim.getSize();
	}
	
	/**
	 * Copies width and height of d into the existing dim instead of keeping d, so later changes to
	 * d do not reach this widget.
	 */
	public void setDimension(Dimension d)
	{
		dim.setSize(d);
	}
	
	public int getX()
	{
		return origin.x;
	}
	public int getY()
	{
		return origin.y;
	}
	
	public void setX(int x)
	{
		origin.x = x;
	}
	public void setY(int y)
	{
		origin.y = y;		
	}
	//  text alignment
	private static final int alignCenter = 0x0000;
	/**
	 * Codes for setTextAlignment, numbered differently from xLeft, xCenter and xRight above:
	 * center is 0 here but 0x0002 there, and right is 0x0002 here but 0x0004 there.
	 */
	private static final int alignLeft = 0x0001;
	private static final int alignRight = 0x0002;
	
	private int textAlignment = alignLeft;

	/**
	 * center and middle both map to alignCenter and right to alignRight, matched ignoring case;
	 * any other text, an empty string included, falls back to alignLeft, and a null argument
	 * throws NullPointerException from equalsIgnoreCase.
	 */
	public void setTextAlignment(String s)
	{
		if(s.equalsIgnoreCase("center") || s.equalsIgnoreCase("middle"))
		{
			textAlignment = alignCenter;
		}else if(s.equalsIgnoreCase("right"))
		{
			textAlignment = alignRight;
		}else{
			textAlignment = alignLeft;
		}
	}
	
	public int getTextAlignment()
	{
		return textAlignment;
	}

	public String toString()
	{
		StringBuffer s = new StringBuffer();
						
		return s.toString();
	}
	
	public String dirPointer()
	{
		StringBuffer s = new StringBuffer();		
		return s.toString();
	} 
	
	public Integer listenerIndex()
	{
		return new Integer(0x00FF);
	}
	
	public boolean isROMable()
	{
		return true;
	}
	
	public boolean isLayered()
	{
		return false;
	}
		
	/**
	 * Reads only the lower-case href key and trims it; if no href was stored, params.get returns
	 * null and trim throws NullPointerException.
	 */
	public String getHref()
	{
		return params.get("href").trim();	
	}

	/**
	 * Overwrites the numeric href the parsers chose; after any value other than UNRESOLVED_HREF is
	 * stored, hasUnresolvedHref returns false.
	 */
	public void setHref(int href)
	{
		this.href = href;
	}
	
	public int getSDRAMUsage(int colorDepth)
	{
		return 0;
	}
	public String getObjectType() { return objectType; }
	/**
	 * The upper-case NAME key is checked before the lower-case one because Hashtable keys are
	 * case-sensitive; with neither present the literal No Name is returned, not null.
	 */
	public String getObjectName()
	{
		if(params.containsKey("NAME"))
		{
			return params.get("NAME");	
		}
		else if(params.containsKey("name"))
		{
			return params.get("name");			
		}
		else
		{
			return("No Name");
		}
		
	}
	/**
	 * True only while href still holds UNRESOLVED_HREF, the value hrefParser sets for document and
	 * gemscript links and hrefParserView sets for document links.
	 */
	public boolean hasUnresolvedHref() 
	{
		if(href == UNRESOLVED_HREF)
		{
			return true;
		}
		else
		{
			return false;
		}	
	}
	
	public int get_href()		{ return href; }
	
	/**
	 * Extracts the text between the first and second dots of an amulet:document. href, e.g.
	 * amulet:document.slider1.setValue(5) and amulet:document.slider1 both yield slider1; any
	 * other prefix yields noName. The prefix test ignores case but the returned name keeps the
	 * original case.
	 */
	public String getHrefName() 
	{
		String hrefStr = getHref();
		String lowString = hrefStr.toLowerCase(Locale.ENGLISH);
			
		if(lowString.startsWith("amulet:document."))
		{
			// The first dot is the one after document, since the lower-case prefix check above has
			// already matched.
			int nameStart = hrefStr.indexOf(".")+1;
			int nameEnd = hrefStr.indexOf(".", nameStart);
			if(nameEnd != -1)
			{
				return hrefStr.substring(nameStart, nameEnd);
			}
			else
			{
				return hrefStr.substring(nameStart);
			}
		}
		else	//sanity check
		{
			return "noName";
		}
	}
	
	public int getLayer()
	{
		return layer;
	}
	
	/**
	 * Has the same effect as a transparency parameter of true in genericWidgetSetup.
	 */
	public void setTransparent()
	{
		widgetFlags = widgetFlags | WF_TRANSPARENCY;	
	}
	
	/**
	 * Reads the shared keys once params is filled: DIM, layer, invisible, transparency, nosdram,
	 * waitforinit, hrefonhitonly and opacity. Boolean keys take effect only for the text true,
	 * trimmed and in any case; nosdram takes effect by being present. Keys that are absent leave
	 * earlier values in place, so calling this twice only adds flags.
	 */
	public void genericWidgetSetup() {
		
		if(params.containsKey("DIM"))
		{
		    // DIM must read width,height, e.g. "120, 40" gives Dimension(120,40); a value without
		    // a comma throws ArrayIndexOutOfBoundsException and non-digits throw
		    // NumberFormatException, both unchecked.
		    String[]dims = params.get("DIM").split(",");
		    
		    dim = new Dimension(Integer.parseInt(dims[0].trim()),Integer.parseInt(dims[1].trim()));
		}
		
		if(params.containsKey("layer"))
		{
			String layerStr = params.get("layer").trim().toLowerCase(Locale.ENGLISH);
			// convertInt accepts decimal, 0x hex or a quoted character; masking with WF_LAYER_MASK
			// then keeps the low three bits, so layer 9 becomes 1 and layer 0x0F becomes 7.
			layer = convertInt(layerStr);
			layer = layer & WF_LAYER_MASK;
			widgetFlags |= (layer & WF_LAYER_MASK);
		}
		
		if(params.containsKey("invisible"))
		{
			String invStr = params.get("invisible").trim().toLowerCase(Locale.ENGLISH);
			if(invStr.equals("true"))
			{
				widgetFlags |= WF_INVISIBLE;
			}
		}  
		
		if(params.containsKey("transparency"))
		{
			String tranStr = params.get("transparency").trim().toLowerCase(Locale.ENGLISH);
			if(tranStr.equals("true"))
			{
				widgetFlags |= WF_TRANSPARENCY;
			}
		}
			
		if(params.containsKey("nosdram"))
		{
				widgetFlags |= WF_NO_USE_SDRAM;
		}
		
		if(params.containsKey("waitforinit"))
		{
			String initStr = params.get("waitforinit").trim().toLowerCase(Locale.ENGLISH);
			if(initStr.equals("true"))
			{
				widgetFlags |= WF_WAIT_FOR_INIT;
			}
		}
		
		if(params.containsKey("hrefonhitonly"))
		{
			String hitStr = params.get("hrefonhitonly").trim().toLowerCase(Locale.ENGLISH);
			if(hitStr.equals("true"))
			{
				widgetFlags |= WF_HREF_HIT_ONLY;
			}
		}
		
		if(params.containsKey("opacity"))
		{
			String alphaStr = params.get("opacity").trim().toLowerCase(Locale.ENGLISH);
			// The value passes through convertInt without clamping to 0-255, e.g. 0x80 gives 128,
			// and an empty value gives UNRESOLVED_VALUE.
			opacity = convertInt(alphaStr);
		}
	}
	// Things used to help attach objects to each other
	protected int href = 0;			// program address or var number for widget controller
	/**
	 * The default 0xA2 is the code hrefParser also assigns to amulet:nop; every parser branch that
	 * does not throw overwrites it.
	 */
	protected int method = 0xA2;	// method to be called
	/**
	 * hrefParser clears it to 0, and only its SPI, UART and USB branches set it again; the link
	 * kind sits in the low bits and the port from bit 5 up.
	 */
	protected int commType = UART_COMM;	// communication port used by the widget
	
	/**
	 * Text inside a method's parentheses, captured by the parsers and by the RAM and document
	 * lookups; null for empty or absent parentheses, and hrefParser also turns the literal
	 * intrinsicValue into null.
	 */
	protected String dataArgStr = null;	// used for data storage
	/**
	 * Element count that setUARTDataParams stores for the array-style method codes instead of a
	 * data value.
	 */
	protected int uartArrayCnt = 0;
	protected int dataValue = 0;
	protected String dataString = null;
	protected int dataType = TYPE_INT;
	protected int myObjNum = UNRESOLVED_VALUE;  // The Widget Number used for Scripting
	protected String objectType = "No Type";
	
	protected int layer = 0;
	protected int rotFlags = 	0x0;
	protected static final int rot_NO_USE_SDRAM = 0x0002;

	//FONT 
	protected static final int fontStylePlain = 0;
	/**
	 * setFontStyle ORs these bits together; plain is 0 and replaces any bits already gathered.
	 */
	protected static final int fontStyleBold = 1;
	protected static final int fontStyleItalic = 2;
	protected static final int fontStyleStrike = 4;
	protected static final int fontStyleUnderline = 8;
	protected static final int fontStyleFixed = 0x0010; // style only applies to <nofont> tag
	protected static final int fontStyleAnchor = 0x0020;
	protected static final int fontStyleInvColor = 0x0040;				
	protected static final int fontStyleStringFieldCanvas = 0x0080;
						    
    public void setMyObj(int dir) { myObjNum = dir; }
    public int getMyObj() { return myObjNum; }
	public int getMyMethod(){ return method; }
	public void setFontColor(int fColor) { fontColor = fColor; }
	
	/**
	 * Uses the method code left by the latest href parse, so hrefParser or hrefParserView must
	 * have run on this object first.
	 */
	protected void setDataParams(String val) throws Exception 
	{
		setDataParams(val, method);
	}

    /**
     * Classifies one data argument and sets dataType with dataValue or dataString. Quoted text
     * becomes a color, a getMoName lookup or a string, depending on meth; internalRAM and calendar
     * references become RAM or calendar types; otherwise meth selects a special case or
     * StringToValue parses the text. Fields the chosen branch does not touch keep their earlier
     * values.
     */
    protected void setDataParams(String val, int meth) throws Exception 
    {
    	// Replace the gettext & pgettext here. So we can find the real value.
    	if(val.startsWith("pgettext"))
    	{
    		// For pgettext('ctx','text') the quote-comma-quote between the arguments becomes one
    		// ESC_FONT_COLOR character, then the 9-character prefix pgettext( and the last ) are
    		// cut, so pgettext('a','b') becomes 'a<ESC_FONT_COLOR>b', a single quoted value for
    		// the branches below.
    		val = val.replace("','", "" + ((char)ESC_FONT_COLOR));
    		int colonIndex = val.lastIndexOf(')');
    		val = val.substring(9, colonIndex);  // remove pgettext  and final ')'
    	}
    	if(val.startsWith("gettext"))
    	{
    		int colonIndex = val.lastIndexOf(')');
    		// gettext( is 8 characters, so gettext("Hi") leaves "Hi", which the double-quote
    		// branch then handles; a value starting with either prefix but lacking ) makes
    		// substring throw StringIndexOutOfBoundsException.
    		val = val.substring(8, colonIndex);  // remove gettext  and final ')'
    	}
    	String valLow = val.toLowerCase(Locale.ENGLISH);

    	// Taken after the gettext stripping, so the length checks below see the bare quoted value.
    	int strLength = val.length();
    	
		
    	if(val.startsWith("'"))
    	{
    		if(!val.endsWith("'")) {		
    			throw new Exception("String value must have closing single quote"); 
    		}
    			
    		// 0x75 and 0x95 are the color setValue codes from getRAMMethodInt and
    		// getUARTMethodInt; the quoted text goes to Merlinator.colorTo24Bit and the result is
    		// stored as an integer.
    		if((meth == 0x75) || (meth == 0x95)) //setValue for Internal RAM Color Widget
    		{
    			dataValue = Merlinator.colorTo24Bit(val.substring(1, val.length()-1));
    			dataType = TYPE_INT;
    		}
    		else if(meth == 0xD4)// setValue 212
    		{
    			// 0xD4 is the code hrefParser gives amulet:language.set; the quoted text is looked
    			// up through Merlinator.getMoName and the result stored as an integer.
    			dataValue = Merlinator.getMoName(val.substring(1, strLength-1));
    			dataType = TYPE_INT;
    		}else{
	    		// Exactly three characters means one character between quotes, e.g. 'A' gives
	    		// dataValue 65 as TYPE_INT; '' and 'AB' stay strings, the empty one as an empty
	    		// dataString.
	    		if(strLength == 3)			// assume for byte type controlWidget
	    		{
	    			String byteStr = val.substring(1, strLength-1);

	    			dataValue = (int)byteStr.charAt(0);  
	    			dataType = TYPE_INT;
	    		} else {
	    			dataString = val.substring(1, strLength-1);
	    			dataType = TYPE_WIDGET_STRING;
	    		}
	    	}
    	}
    	else if(val.startsWith("\"")) // Double Quoted Strings
	    {
    		// Double-quoted text never takes the single-character path, so "A" stays a
    		// one-character string rather than the number 65.
    		if(!val.endsWith("\"")) {		
    			throw new Exception("String value must have closing double quote");
    		}	
    		
    		if((meth == 0x75) || (meth == 0x95)) //setValue for Internal RAM Color Widget
    		{
    			dataValue = Merlinator.colorTo24Bit(val.substring(1, val.length()-1));
    			dataType = TYPE_INT;
    		}
    		else	if(meth == 0xD4)// setValue 212
    		{
    			dataValue = Merlinator.getMoName(val.substring(1, strLength-1));
    			dataType = TYPE_INT;
    		}else{	
	    		dataString = val.substring(1, strLength-1);
	    		dataType = TYPE_WIDGET_STRING;
	    	}
	    }
	    else if(valLow.startsWith("internalram.bytes") || valLow.startsWith("amulet:internalram.bytes"))
	    {
	    	// The plural tests run before the singular ones because startsWith("internalram.byte")
	    	// would also match internalram.bytes; words before word and colors before color follow
	    	// the same rule.
	    	dataType = TYPE_INT_RAM_BYTE_ADDR;
	    	// getArgumentInt reads the text between the first ( and the next ), e.g.
	    	// internalRAM.bytes(0x10) gives 16; empty parentheses give UNRESOLVED_VALUE.
	    	dataValue = getArgumentInt(val, 0);
	    }
	    else if(valLow.startsWith("internalram.byte") || valLow.startsWith("amulet:internalram.byte"))
	    {
	    	// A singular reference is promoted to its address type when its text also contains
	    	// array( anywhere.
	    	if(valLow.contains("array("))
	    	{
	    		dataType = TYPE_INT_RAM_BYTE_ADDR;
	    	}else {
	    		dataType = TYPE_INT_RAM_BYTE;
	    	}
	    	dataValue = getArgumentInt(val, 0);
	    }
	    else if(valLow.startsWith("internalram.words") || valLow.startsWith("amulet:internalram.words"))
	    {
	    	dataType = TYPE_INT_RAM_WORD_ADDR;
	    	dataValue = getArgumentInt(val, 0);
	    }
	    else if(valLow.startsWith("internalram.word") || valLow.startsWith("amulet:internalram.word"))
	    {
	    	if(valLow.contains("array("))
	    	{
	    		dataType = TYPE_INT_RAM_WORD_ADDR;
	    	}else {
	    		dataType = TYPE_INT_RAM_WORD;
	    	}
	    	dataValue = getArgumentInt(val, 0);
	    }
	    else if(valLow.startsWith("internalram.colors") || valLow.startsWith("amulet:internalram.colors"))
	    {
	    	dataType = TYPE_INT_RAM_COLOR_ADDR;
	    	dataValue = getArgumentInt(val, 0);
	    }
	    else if(valLow.startsWith("internalram.color") || valLow.startsWith("amulet:internalram.color"))
	    {
	    	if(valLow.contains("array("))
	    	{
	    		dataType = TYPE_INT_RAM_COLOR_ADDR;
	    	}else {
	    		dataType = TYPE_INT_RAM_COLOR;
	    	}
	    	dataValue = getArgumentInt(val, 0);
	    }
	    else if(valLow.startsWith("internalram.string") || valLow.startsWith("amulet:internalram.string"))
	    {
	    	dataType = TYPE_INT_RAM_STRING;
	    	dataValue = getArgumentInt(val, 0);
	    }
	    else if(valLow.startsWith("internalram.backlight") || valLow.startsWith("amulet:internalram.backlight"))
	    {
	    	// Backlight and contrast references set only the type; dataValue keeps whatever it
	    	// held before this call.
	    	dataType = TYPE_INT_RAM_BACKLIGHT;
	    }
	    else if(valLow.startsWith("internalram.contrast") || valLow.startsWith("amulet:internalram.contrast"))
	    {
	    	dataType = TYPE_INT_RAM_CONTRAST;
	    }
	    else if(valLow.startsWith("calendar.second") || valLow.startsWith("amulet:calendar.second"))
	    {
	    	// Calendar references likewise set only dataType; the field is carried by the type
	    	// code alone.
	    	dataType = TYPE_INT_CAL_SECOND;
	    } 
	    else if(valLow.startsWith("calendar.minute") || valLow.startsWith("amulet:calendar.minute"))
	    {
	    	dataType = TYPE_INT_CAL_MINUTE;
	    } 
	    else if(valLow.startsWith("calendar.hour") || valLow.startsWith("amulet:calendar.hour"))
	    {
	    	dataType = TYPE_INT_CAL_HOUR;
	    } 
	    else if(valLow.startsWith("calendar.am_pm") || valLow.startsWith("amulet:calendar.am_pm"))
	    {
	    	dataType = TYPE_INT_CAL_AM_PM;
	    }
	    else if(valLow.startsWith("calendar.militaryhour") || valLow.startsWith("amulet:calendar.militaryhour"))
	    {
	    	dataType = TYPE_INT_CAL_HOUR_MILITARY;
	    } 
	    else if(valLow.startsWith("calendar.dayofweek") || valLow.startsWith("amulet:calendar.dayofweek"))
	    {
	    	dataType = TYPE_INT_CAL_DAY_OF_WEEK;
	    } 
	    else if(valLow.startsWith("calendar.dayofmonth") || valLow.startsWith("amulet:calendar.dayofmonth"))
	    {
	    	dataType = TYPE_INT_CAL_DAY_OF_MONTH;
	    } 
	    else if(valLow.startsWith("calendar.month") || valLow.startsWith("amulet:calendar.month"))
	    {
	    	dataType = TYPE_INT_CAL_MONTH;
	    }
	    else if(valLow.startsWith("calendar.year") || valLow.startsWith("amulet:calendar.year"))
	    {
	     	dataType = TYPE_INT_CAL_YEAR;
	    }
	    else if(meth == 0xD4)// setValue 212
	    {
	     	// An unquoted argument for 0xD4 goes whole to getMoName, the same lookup used for
	     	// quoted text above.
	     	dataValue = Merlinator.getMoName(val);
	     	dataType = TYPE_INT;
	    }
	    else if(meth == 0x9D)
	    {
	    	// 0x9D and 0xC4 are the codes hrefParser gives to file-number style links and to
	    	// gemscript: or execute; for them the argument text is not converted and dataValue
	    	// becomes 0.
	    	dataValue = 0;
    		dataType = TYPE_INT;	    		
	    }
	    else if(meth == 0xC4)
	    {
	    	dataValue = 0;
	    	dataType = TYPE_INT;
	    }
	    else if(meth == 0xA7)  // Stream In
	    {
	    	// For stream-out code 0xA7 each +-separated term becomes one character, e.g.
	    	// 0x41+66+'C' gives A, B and c, since the lower-cased text is split. Terms are not
	    	// trimmed, so a space beside + makes convertInt throw NumberFormatException.
	    	StringBuffer streamSB = new StringBuffer(100);
	    	if(valLow.indexOf("+")!= -1)
	    	{
		    	String tempStreamStr;
		    	StringTokenizer streamTok = new StringTokenizer(valLow,"+", false);
	    		while (streamTok.hasMoreTokens())
	    		{
	    			tempStreamStr = new String(streamTok.nextToken());
	    			// The cast to char keeps only the low 16 bits of each term's value.
	    			char ch = (char)StringToValue(tempStreamStr, meth);
	    			streamSB.append(ch);
	    		}
		    }else {
		    	char ch = (char)StringToValue(valLow, meth);
		    	streamSB.append(ch);
		    }
	    	dataString = streamSB.toString();
	    	dataType = TYPE_WIDGET_STRING;
	    }
	    else {
	    	// StringToValue routes by meth to time, color, method-name or plain integer parsing.
	    	dataValue = StringToValue(val, meth);
	    	dataType = TYPE_INT;
	    }
	    
	    // if we have a string then let's format the string to cover OS specific things
	    if(dataString != null)
	    {
	    	// Backslash escapes become real characters only here, after every quote and prefix
	    	// test has seen the raw text.
	    	dataString = stringToAmuletOS(dataString);
	    }	    
	 }    
	
	/**
	 * Handles the data argument of a UART, SPI or USB view link. For the array codes 0x91, 0x92,
	 * 0x4D, 0x65, 0x74 and 0x1000A the argument is an element count kept in uartArrayCnt; for
	 * codes whose bits 8-15 equal HREF_USE_DATA it becomes dataValue; 0xE6 takes its parenthesised
	 * number; any other code throws. The parameter method hides the field, while StringToValue is
	 * given the field this.method.
	 */
	protected void setUARTDataParams(String val, int method) throws Exception 
	{
	    String valLow = val.toLowerCase(Locale.ENGLISH);
	    
		if((method == 0x92) || (method == 0x91) || (method == 0x1000A) ||
		   (method == 0x4D) || (method == 0x65) || (method == 0x74))
		{
			if(valLow.startsWith("internalram.byte") || valLow.startsWith("amulet:internalram.byte"))
		    {
		    	// The count is the number inside the parentheses, e.g. internalram.byte(5) gives
		    	// 5, without the INTERNALRAM_INDEX bit that a nested reference would get.
		    	uartArrayCnt =  getArgumentInt(valLow, 0);
		    }
		    else
		    {
		    	uartArrayCnt = StringToValue(valLow, this.method);
		    }
		}else{
			// Masked-value codes such as 0xFF4C, 0xFF64, 0xFF98 and 0xFF0A all have 0xFF00 in bits
			// 8-15; 0x1000A was already taken by the array test above.
			if((method & 0xFF00) == HREF_USE_DATA)
				// used for variable type ie. INTERNALRAM.BYTE(0x01)
			{
				if(valLow.startsWith("internalram.byte") || valLow.startsWith("amulet:internalram.byte"))
			    {
			    	dataType = TYPE_INT_RAM_BYTE;
			    	dataValue = getArgumentInt(valLow, 0);
			    }
			    else if(valLow.startsWith("internalram.word") || valLow.startsWith("amulet:internalram.word"))
			    {
			    	dataType = TYPE_INT_RAM_WORD;
			    	dataValue = getArgumentInt(valLow, 0);
			    }
			    else if(valLow.startsWith("internalram.color") || valLow.startsWith("amulet:internalram.color"))
			    {
			    	dataType = TYPE_INT_RAM_COLOR;
			    	// For a color reference the text inside the parentheses is treated as a color
			    	// for colorTo24Bit, not as an index.
			    	String strValue = getArgumentStr(valLow);
			    	dataValue = Merlinator.colorTo24Bit(strValue);		
			    }
			    else
			    {
			    	dataValue = StringToValue(valLow, this.method);
			    	dataType = TYPE_INT;
			    }
			}else if(method == 0xE6)
			{
				dataValue = getArgumentInt(valLow, 0);
				dataType = TYPE_INT;
			}
			else
			{
				throw new Exception(".maskedValue(x) is the only View Widget href method that may have an argument.");
			}	
		}
	}

	/**
	 * Turns the two-character escapes \n and \\ into a line feed and one backslash, scanning left
	 * to right, so \\n becomes a backslash followed by n. A backslash before any other character,
	 * or at the very end, is copied and the next character is processed normally, e.g. a\tb stays
	 * a\tb.
	 */
	public static String stringToAmuletOS(String s) throws Exception
	{
	    // need to format a string to work with Amulet/OS i.e. convert \n to 
		// a line feed and "\\" to a single backslash
			char chf;
			StringBuffer fs = new StringBuffer();
			
			for(int i = 0; i < s.length(); i++)
			{
				char ch = s.charAt(i);
				if(ch == '\\')
				{
					// a trailing backslash has no following char
					chf = (i + 1 < s.length()) ? s.charAt(i+1) : 0;
					if(chf == 'n')
					{
						fs.append('\n');
						i++;
					}
					else if (chf == '\\')
					{
						fs.append(ch);  // the charAt(i)
						i++;
					}
					else
					{
						fs.append(ch);  // just add whatever char was there
					}
				}
				else
				{
					fs.append(ch);
				}
			}
			
			return fs.toString();
	}
		
	/**
	 * Maps a port name to a commType word, ignoring case: uart0 gives 0x01, uart1 0x21, uart2
	 * 0x41, usb 0x04 and anything starting with localhost 0x05; unknown names such as uart3 fall
	 * back to 0x01.
	 */
	public static int getCommType(String portStr)
	{
		int commType = UART_COMM;
		
		if(portStr.equalsIgnoreCase("uart0"))
		{
    		commType = UART_COMM;
    	}
    	else if(portStr.equalsIgnoreCase("uart1"))
    	{
    		commType = UART_COMM | (HS_UART1 << 5);
    	}
    	else if(portStr.equalsIgnoreCase("uart2"))
    	{
    		commType = UART_COMM | (HS_UART2 << 5);
    	}
    	else if(portStr.equalsIgnoreCase("usb"))
    	{
    		commType = USB_COMM;
    	}
    	else if(portStr.toLowerCase().startsWith("localhost"))
    	{
    		commType = SOCKET_COMM;
    	}
    	return commType;
	}
		
	/**
	 * middle and center both give yMiddle; matching ignores case but not surrounding spaces, and
	 * any other text throws with the parameter name in the message.
	 */
	protected int verticalAlignment(String s) throws Exception
	{
		if (s.equalsIgnoreCase("top"))
		{
			return(yTop);
		}
		else if(s.equalsIgnoreCase("middle"))
		{
			return(yMiddle);
		}
		else if(s.equalsIgnoreCase("center"))
		{
			return(yMiddle);
		}
		else if(s.equalsIgnoreCase("bottom"))
		{
			return(yBottom);
		}
		else
		{
			throw new Exception("Valid values for <PARAM NAME=\"verticalAlign\"> are top, center or bottom.");
		} 
	}

	/**
	 * left, center or middle, and right map to the x bits 0x01, 0x02 and 0x04; as above, " left"
	 * with a space throws.
	 */
	protected int horizontalAlignment(String s) throws Exception
	{
		if (s.equalsIgnoreCase("left"))
		{
			return xLeft;
		}
		else if(s.equalsIgnoreCase("center"))
		{
			return xCenter;
		}
		else if(s.equalsIgnoreCase("middle"))
		{
			return xCenter;
		}
		else if(s.equalsIgnoreCase("right"))
		{
			return xRight;
		}
		else
		{
			throw new Exception("Valid values for <PARAM NAME=\"horizontalAlign\"> are left, center or right.");
		}
	}
		
	/**
	 * region returns invRegion together with invString, 0x18, while string returns 0x08 and none
	 * returns 0.
	 */
	protected int colorInversion(String s) throws Exception
	{
		if (s.equalsIgnoreCase("string"))
		{
			return invString;
		}
		else if(s.equalsIgnoreCase("region"))
		{
			return invRegion | invString;
		}
		else if(s.equalsIgnoreCase("none"))
		{
			return 0;
		}
		else
		{
			throw new Exception("Valid values for <PARAM NAME=\"invertColor\"> are string, region or none");
		}
	}
	
	/**
	 * Converts one argument according to the method code it belongs to. Empty text gives
	 * UNRESOLVED_VALUE and LCD gives a port number before the method is examined. Method-setting
	 * codes resolve a method name through the parsers' own lookup tables, timing codes scale
	 * decimal numbers, color codes go to colorTo24Bit, and all other codes get an integer literal.
	 */
	protected int StringToValue(String s, int method) throws Exception {
		String ls = s.toLowerCase(Locale.ENGLISH);
		
		if(s.equals("")){	// handle as unresolved
			return convertInt(s);
		} else if (s.equalsIgnoreCase("LCD")) {
			// This runs before the method switch, so LCD means the LCD's SPI port for every method
			// code; Merlinator.boardLcdSPIPort must hold decimal digits or parseInt throws
			// NumberFormatException.
			return Integer.parseInt(Merlinator.boardLcdSPIPort);
		}
		
		// Arguments match by prefix on the lower-cased text, e.g. Back() gives 0xFE and RESET
		// gives 0xFD; an unmatched argument such as 7 returns 0x0020 rather than being parsed.
		if(method == 0x16)	//	LoadFlash =  reset, return, back
		{	if  (ls.startsWith("back")) {
	                return  LOAD_FLASH_BACK;
	            } else if (ls.startsWith("reset")) {
	            	return LOAD_FLASH_RESET;
			} else if	(ls.startsWith("return")) {
				return LOAD_FLASH_RETURN;
			}
			return 0x0020;
		}
		else if(method == 0x15)	//	setMethod =  void setMethod(int objectName, int methodNum) 
		{
			// setMethod arguments are bare method names, so a fixed document path is prepended to
			// reuse getIWCMethodInt, e.g. play becomes amulet:document.fake.play and yields 0x11;
			// the lookup also replaces dataArgStr with whatever the name's parentheses hold, or
			// null.
			StringBuffer methodStr = new StringBuffer("amulet:document.fake.");
			methodStr.append(s);
			return getIWCMethodInt(methodStr.toString());
		}
		else if(method == 0x10015)	//	setOnVarMethod / setViewMethod
		{
			// The same prefixing resolves view-method names against the view table, with the same
			// effect on dataArgStr.
			StringBuffer methodStr = new StringBuffer("amulet:document.fake.");
			methodStr.append(s);
			return getIWCViewMethodInt(methodStr.toString());
		}
		else if(method == 0x20015)	//	setOnVarUartMethod
		{
			return getUARTViewMethodInt(s);
		}
		else if(method == 0x30015)	// setSPIMethod / setUARTMethod
		{
			// getUARTViewMethodInt and getUARTMethodInt expect forms such as byte(0).setValue or
			// old-style names such as byteOut, and both reset oldNameNewDataArg as a side effect.
			return getUARTMethodInt(s);
		}
		else if(method == 0xA9 || method == 0x14)
		{
			// 0xA9 and 0x14 take seconds with decimals and return hundredths, e.g. 0.25 gives 25;
			// the _in_10ms codes 0x100A9 and 0x10014 match no case here and are parsed as plain
			// integers, so 25 stays 25.
			return convertToTime(s);
		}
		else if(method == 0x9F)
		{
			// 0x9F and 0xA0 take milliseconds and return microseconds, e.g. 1.5 gives 1500.
			return convert_mSec_to_uSec(s);
		}
		else if(method == 0xA0)
		{
			return convert_mSec_to_uSec(s);
		}
		else if((method == 0x75) || (method == 0x95))	//Change String to RGB value
		{
			return Merlinator.colorTo24Bit(s);
		}

		return convertInt(s);
	}

	/**
	 * Parses decimal or 0x/0X hex text into an int. Empty text gives UNRESOLVED_VALUE, and a
	 * leading single quote gives the code of the next character, e.g. 'A' gives 65, without
	 * looking for the closing quote. Parsing through long lets values up to 0xFFFFFFFF in before
	 * the cast keeps the low 32 bits, so 0xFFFFFFFF gives -1. Spaces or other characters throw
	 * NumberFormatException.
	 */
	protected static int convertInt(String s)
	{
		if (s.equals("")){
			return UNRESOLVED_VALUE;
		}
		
		if(s.startsWith("'")) {
			return (int)s.charAt(1);
		}

		int radix = 10;
		
		if(s.startsWith("0X") || s.startsWith("0x")) {  // check for numbers like 0xa5 
			radix = 16;
			s = s.substring(2);
		}
			
		long longInt = Long.parseLong(s, radix);
		int int32 = (int) (longInt & 0xffffffff);
		
		return int32;
	}

	
	/**
	 * Seconds to hundredths, truncated toward zero: 1.239 gives 123. A result of 65536 or more,
	 * e.g. 700 seconds giving 70000, comes back as UNRESOLVED_VALUE, while negative input passes
	 * as a negative number. Empty text gives 0 and other non-numeric text throws
	 * NumberFormatException from the Double constructor.
	 */
	protected int convertToTime(String s)
	{
		if (s.equals("")){
			return 0;
		}
		
		Double DoubleTime = new Double(s.trim());
		double doubleTime = DoubleTime.doubleValue();

		int intTime = (int)(doubleTime*100);
		
		if(intTime < 65536)
			return intTime;
		else
			return UNRESOLVED_VALUE;
		
	}
	
	/**
	 * Multiplies by 1000 and truncates, e.g. 2.5 gives 2500, with no upper bound check; a product
	 * past the int range becomes Integer.MAX_VALUE through the double-to-int cast. Empty text
	 * gives 0.
	 */
	protected int convert_mSec_to_uSec(String s)
	{
		if (s.equals("")){
			return 0;
		}
		
		Double DoubleTime = new Double(s.trim());
		double doubleTime = DoubleTime.doubleValue();

		int intTime = (int)(doubleTime*1000);
	
		return intTime;
		
	}
	
	/**
	 * Parses a control widget's href into method, href, commType and dataArgStr. Those fields are
	 * reset first, parentheses must balance, and the lower-cased text is tested against a chain of
	 * prefixes where the first match wins, so a longer prefix must come before a shorter one it
	 * starts with. oriStr keeps its case for argument and name extraction; an unknown prefix
	 * throws with the widget's name from params.
	 */
	void hrefParser(String oriStr, Hashtable<String, String> params) throws Exception 
	{	
		//	This parses out what is in the HREF of the widget and assigns the method & href
		oriStr = oriStr.trim(); // trim off any leading and trailing spaces and tabs
		String lowStr = oriStr.toLowerCase(Locale.ENGLISH);
		// dataArgStr starts as an empty string rather than null, so branches that never touch it
		// leave "" behind.
		dataArgStr = "";
			
		method = 0xA2;				// default to NOP
		href = 0;					// 
		// commType is cleared here, so only the SPI, UART and USB branches below leave it
		// non-zero.
		commType 		= 0;	// 

		// matchParens receives the lower-cased text, matching the lower-case prefixes it tests.
		if(matchParens(lowStr) == false)
		{
			throw new Exception(lowStr + " improper syntax. Mismatched parentheses in " + params.get("name"));
		}

		if(lowStr.startsWith("amulet:back"))
		{
			method = 0x9D;
			href = 0;					
		}
		else if(lowStr.startsWith("amulet:calibrate"))	
		{
			method = 0x9D;
			href = 0x10;								
		}
		else if(lowStr.startsWith("amulet:clearlcd"))
		{
			href = 0;					
			method = 0x22;
		}
		else if(lowStr.startsWith("amulet:delayinms"))
		{
			method = 0xAE;					// Miliseconds Delay
			// The delay comes from the parentheses, e.g. amulet:delayInMs(250) gives href 250;
			// empty parentheses give UNRESOLVED_VALUE, and values from 0x8000 to 0xFFFE are
			// refused by getArgumentInt's range check.
			href = getArgumentInt(oriStr, method);			// time delay value
		}	
		else if(lowStr.startsWith("amulet:disabledraw"))
		{
			method = 0xD1;					// disable the IWC draw
			href = 1;
		}
		else if(lowStr.startsWith("amulet:enabledraw"))
		{
			method = 0xD1;					// enable the IWC draw
			href = 0;
		}
		else if(lowStr.startsWith("amulet:document."))
		{		
			// getIWCMethodInt turns the text after the widget name into a code and sets
			// dataArgStr; the name itself can be read back later through getHrefName.
			method = getIWCMethodInt(oriStr);
			href = UNRESOLVED_HREF;			
		}

		else if(lowStr.startsWith("gemscript:"))
		{
			method = 0xC4;
			href = UNRESOLVED_HREF;
			// Everything between the first ( and the last ) is kept as text, so parentheses nested
			// inside the script survive.
			dataArgStr = getArgumentStr(oriStr);  //only get the GEM Script
		}
		else if(lowStr.startsWith("amulet:factorytest"))
		{
			method = 0x87;
			href = 0;
		}		
		else if(lowStr.startsWith("amulet:internal.disable_bootloader"))
		{
			method = 0x87;
			href = 0;
		}	
		else if(lowStr.startsWith("amulet:filenumber"))
		{
			method = 0x9D;
			href = getArgumentInt(oriStr, method);
		}
		else if(lowStr.startsWith("amulet:gpio"))
		{
			// The tail after the first dot picks the method and the part before it the port, e.g.
			// amulet:gpio(1).set() gives fullStr set(), method 0xA3 and port 1 from portStr
			// amulet:gpio(1). getGpioMethodInt accepts only this old-style tail; a dotted form
			// such as amulet:gpio.(1).set() reaches it with a variable part and is refused there.
			int dotStart = oriStr.indexOf(".")+1; //skip the dot
			int dotEnd;
			String fullStr;
			String methodStr;
			String portStr;
			
			// indexOf returns -1 when there is no dot, which the +1 above turns into 0, so 0 here
			// means no dot.
			if(dotStart != 0){
				dotEnd = oriStr.indexOf(").", dotStart);
			} else {
				dotEnd = -1;
			}
			
			if(dotEnd != -1){		//amulet:gpio(1).reverse()
				methodStr = oriStr.substring(dotEnd+2);
				fullStr = oriStr.substring(dotStart);
				portStr = oriStr.substring(0,dotStart); 
				oldStyleNaming = false;
			}else {
				methodStr = fullStr = oriStr.substring(dotStart);
				portStr = oriStr.substring(0,dotStart);
				oldStyleNaming = true;
			}
			
			method = getGpioMethodInt(fullStr);
			int port = getArgumentInt(portStr, 0);	
			href = port; // this is bad naming here as GPIO uses a different type of commType
			dataArgStr = "0";	// 0=all other than this attribute is only used by View Widgets
			
			//This section is telling the user that GPIO 0 and 1 are already in use
			//this is only true for c-cores with LPC 177X PFM_tp363SN , PFMCA-1 
			if(Merlinator.gAmuletCore == 0 
					&& (convertInt(Merlinator.tpType) >= 141))
			{ //check for use of GPIO 0 & 1 as they are already being used in the system
				if(port == GPIO_BANK_0)
				{
					throw new Exception("Amulet:gpio(0) is already being used for I2C on this hardware.");
				}else if(port == GPIO_BANK_1) {
					throw new Exception("Amulet:gpio(1) is already being used for I2C on this hardware.");
				}
			}
		}
		else if(lowStr.startsWith("amulet:language.savetoflash("))
		{
			method = 0xD5;					// Save the language setting
			href = 0;
		}	
		else if(lowStr.startsWith("amulet:language.set("))
		{
			method = 0xD4;					// Force language to be used
			// dataArgStr keeps the language text, which setDataParams later resolves through
			// getMoName because the method is 0xD4.
			dataArgStr = getArgumentStr(oriStr);
			href = 0;
		}	
		else if(lowStr.startsWith("amulet:lcdbacklight.on"))
		{
			method = 0xAC;
			href = 0;
		}
		else if(lowStr.startsWith("amulet:lcdbacklight.off"))
		{
			method = 0xAD;
			href = 0;
		}
		else if(lowStr.startsWith("amulet:lcdbacklight.setvalue"))
		{
			// Same code 0x5A as amulet:internalRAM.backlight.setValue further down; the value text
			// waits in dataArgStr for the data step.
			method = 0x5A;
			dataArgStr = getArgumentStr(oriStr);
			href = 0;
		}
		else if(lowStr.startsWith("amulet:lcdbacklight.savetoflash"))
		{
			method = 0x5B;
			href = 0;
		}
		 
		 else if(lowStr.startsWith("amulet:lowpower.sleep("))
		{
			method = 0xB3;
			// Matching is on the end of the lower-cased href, so the closing parenthesis must be
			// the last character; any other argument, empty parentheses included, gets the
			// lcd_off/slow_clk value 0x41.
			if (lowStr.endsWith("lcd_on/fast_clk)"))
			{
				href = LP_PROCESSOR_SLEEP|0x01;
			} else if(lowStr.endsWith("lcd_off/fast_clk)")) {
				href = LP_SLEEP|0x01;
			} else if(lowStr.endsWith("lcd_off/slow_clk)")) {
				href = LP_DEEP_SLEEP|0x01;
			} else if(lowStr.endsWith("shut_down)"))	{
				href = LP_SHUT_DOWN|0x03;
			} else {
				href = LP_DEEP_SLEEP|0x01;
			}
		}
		 else if(lowStr.startsWith("amulet:lowpower.sdram("))
		{
			method = 0xB3;
			// Matching is again on the ending, with LP_SDRAM_LOWEST_POWER for any unlisted or
			// empty argument.
			if (lowStr.endsWith("low_power)"))
			{
				href = LP_SDRAM_LOW_POWER;
			} else if(lowStr.endsWith("lowest_power)")) {
				href = LP_SDRAM_LOWEST_POWER;
			} else if(lowStr.endsWith("high_performance)")) {
				href = LP_SDRAM_HIGH_PERFORMANCE;
			} else {
				href = LP_SDRAM_LOWEST_POWER;
			}
		}
		else if(lowStr.startsWith("amulet:lcdcontroller.on"))
		{
			method = 0xAA;
			href = 0;
		}
		else if(lowStr.startsWith("amulet:lcdcontroller.off"))
		{
			method = 0xAB;
			href = 0;
		}
		
		else if(lowStr.startsWith("amulet:lcdcontroller.rotate(0)"))
		{
			// Rotation links are checked against Merlinator.cfgOSRotation: rotate(0) and
			// rotate(180) are refused when it reads NO, 90 or 270, and rotate(90) and rotate(270)
			// when it reads NO, 0 or 180, ignoring case. Any other setting text is accepted.
			if(Merlinator.cfgOSRotation.equalsIgnoreCase("NO")){
				throw new Exception("Must set LCD Rotation to 0 or 180 in order to use Amulet:LcdController.rotate(0)");
			}else if (Merlinator.cfgOSRotation.equalsIgnoreCase("90")){
				throw new Exception("Must set LCD Rotation to 0 or 180 in order to use Amulet:LcdController.rotate(0)");
			}else if (Merlinator.cfgOSRotation.equalsIgnoreCase("270")){
				throw new Exception("Must set LCD Rotation to 0 or 180 in order to use Amulet:LcdController.rotate(0)");
			}
			
			method = 0xB4;
			href = 0;
		}
		
		else if(lowStr.startsWith("amulet:lcdcontroller.rotate(90)"))
		{
			if(Merlinator.cfgOSRotation.equalsIgnoreCase("NO")){
				throw new Exception("Must set LCD Rotation to 90 or 270 in order to use Amulet:LcdController.rotate(90)");
			}else if (Merlinator.cfgOSRotation.equalsIgnoreCase("0")){
				throw new Exception("Must set LCD Rotation to 90 or 270 in order to use Amulet:LcdController.rotate(90)");
			}else if (Merlinator.cfgOSRotation.equalsIgnoreCase("180")){
				throw new Exception("Must set LCD Rotation to 90 or 270 in order to use Amulet:LcdController.rotate(90)");
			}
			method = 0xB5;
			href = 0;
		}
		else if(lowStr.startsWith("amulet:lcdcontroller.rotate(180)"))
		{
			if(Merlinator.cfgOSRotation.equalsIgnoreCase("NO")){
				throw new Exception("Must set LCD Rotation to 0 or 180 in order to use Amulet:LcdController.rotate(180)");
			}else if (Merlinator.cfgOSRotation.equalsIgnoreCase("90")){
				throw new Exception("Must set LCD Rotation to 0 or 180 in order to use Amulet:LcdController.rotate(180)");
			}else if (Merlinator.cfgOSRotation.equalsIgnoreCase("270")){
				throw new Exception("Must set LCD Rotation to 0 or 180 in order to use Amulet:LcdController.rotate(180)");
			}
			method = 0xB6;
			href = 0;
		}
		else if(lowStr.startsWith("amulet:lcdcontroller.rotate(270)"))
		{
			if(Merlinator.cfgOSRotation.equalsIgnoreCase("NO")){
				throw new Exception("Must set LCD Rotation to 90 or 270 in order to use Amulet:LcdController.rotate(270)");
			}else if (Merlinator.cfgOSRotation.equalsIgnoreCase("0")){
				throw new Exception("Must set LCD Rotation to 90 or 270 in order to use Amulet:LcdController.rotate(270)");
			}else if (Merlinator.cfgOSRotation.equalsIgnoreCase("180")){
				throw new Exception("Must set LCD Rotation to 90 or 270 in order to use Amulet:LcdController.rotate(270)");
			}
			method = 0xB7;
			href = 0;
		}
		
		else if(lowStr.startsWith("amulet:touch(x).normal"))
		{
			// The normal codes are 1, 2 and 3 for x, y and the form without an axis; the flip
			// codes put 0xA5 above the same number, e.g. touch(y).flip gives 0xA502 and touch.flip
			// 0xA503.
			method = 0xA5;
			href = 0x01;
		}
		else if(lowStr.startsWith("amulet:touch(y).normal"))
		{
			method = 0xA5;
			href = 0x02;
		}
		else if(lowStr.startsWith("amulet:touch(x).flip"))
		{
			method = 0xA5;
			href = 0xA501;
		}
		else if(lowStr.startsWith("amulet:touch(y).flip"))
		{
			method = 0xA5;
			href = 0xA502;
		}
		else if(lowStr.startsWith("amulet:touch.normal"))
		{
			method = 0xA5;
			href = 0x03;
		}
		else if(lowStr.startsWith("amulet:touch.flip"))
		{
			method = 0xA5;
			href = 0xA503;
		}
		
		else if(lowStr.startsWith("amulet:internalram.backlight.setvalue"))
		{
			// These internalram.* special names must come before the general amulet:internalram
			// branch, which demands the type(index).method() form and would otherwise throw for
			// them.
			method = 0x5A;
			dataArgStr = getArgumentStr(oriStr);
			href = 0;
	    }
		else if(lowStr.startsWith("amulet:internalram.contrast.setvalue"))
		{
			method = 0x59;
			dataArgStr = getArgumentStr(oriStr);
			href = 0;
	    }
		else if(lowStr.startsWith("amulet:internalram.backlight.savetoflash"))
		{
			method = 0x5B;
			href = 0;
		}
		else if(lowStr.startsWith("amulet:internalram.savebacklight"))
		{
			method = 0x5B;
			href = 0;
		}	
		else if(lowStr.startsWith("amulet:internalram.savecontrast"))
		{
			method = 0x5B;
			href = 0;
		}
		else if(lowStr.startsWith("amulet:internalram.savetoflash"))
		{
			// 0x49 is also what getRAMMethodInt returns for saveToFlash() on any internalRAM type.
			method = 0x49;
			href = 0;
		}
		else if(lowStr.startsWith("amulet:internalram.clearrpcbuf"))
		{
			method = 0x7D;
			href = 0;
		}	
		else if(lowStr.startsWith("amulet:internalram.invokerpc"))
		{
			method = 0x7C;
			dataArgStr = getArgumentStr(oriStr);
			href = 0;
		}				
		else if(lowStr.startsWith("amulet:internalram"))
		{
	    	// Splits at the first dot and the last ).: amulet:internalRAM.byte(3).add(1) gives
	    	// rStr byte(3) and mStr add(1); getRAMMethodInt maps them to 0x4E and sets dataArgStr
	    	// to 1, and the 3 inside rStr becomes href after range checks.
	    	int RAMStart = oriStr.indexOf(".")+1; //skip the dot
	    	int RAMEnd = oriStr.lastIndexOf(").");
	    	String mStr;
	    	String rStr;
	    	
	    	if(RAMEnd == -1)
	    	{	// only use internalRAM.type(x).method() syntax
	    			throw new Exception(oriStr + " improper format for Amulet:internalRAM.??????(x).method() in " + params.get("name"));
	    	}
	    	else
	    	{
	    		  rStr = oriStr.substring(RAMStart, RAMEnd+1); // include the () in the amulet:internalram() name
	    		  mStr = oriStr.substring(RAMEnd+2);
	    	}
	    	
	    	method = getRAMMethodInt(rStr, mStr);
	    	
	    	if(method != 0x7C)	// do not want rpc conversions here
	    	{
	    		// An index written as a nested internalRAM.byte(n) comes back with bit 15 set;
	    		// plain indexes from 0x8000 to 0xFFFE were already refused inside getArgumentInt,
	    		// while an empty index arrives as UNRESOLVED_VALUE.
	    		int ramIndex = getArgumentInt(rStr, 0);
		    	
		    	// This test must come first, because UNRESOLVED_VALUE (0xFFFF) also has bit 15 set
		    	// and would otherwise be read as a marked index.
		    	if(ramIndex == UNRESOLVED_VALUE)
		    	{
		    		throw new Exception(oriStr + " -- improper format - need to assign a RAM index 0-0x7FFF in " + params.get("name"));		    	
		    	}
		    	else
		    	{
		    		if((ramIndex & INTERNALRAM_INDEX) == INTERNALRAM_INDEX)  // have a special index to internal RAM
		    		{
			    		// For a marked index only the low 15 bits are compared with
			    		// Merlinator.gBytesCount, e.g. 0x8005 is checked as 5.
			    		if((ramIndex & ~INTERNALRAM_INDEX) > Merlinator.gBytesCount)			
			    		{
			    			throw new Exception(oriStr + " -- Valid RAM index is from 0-" + (Merlinator.gBytesCount-1));
			    		}
		    		}else{
		    			if((ramIndex & ~INTERNALRAM_INDEX) > 0x7FFF)
				    	{
				    		throw new Exception(oriStr + " -- Valid RAM index is from 0-0x7fff");
				    	}
		    		}
		    	}
		    	href = ramIndex;
	    	}else{
	    		href = 0;
	    	}
		}
		else if(lowStr.startsWith("amulet:calendar"))  
		{	// using Year, Month
	    	// Expects amulet:calendar.field.setValue(x), the field being the text between the
	    	// first two dots: amulet:calendar.hour.setValue(3) gives method 0xB2, href
	    	// CAL_TIMEFRAME_HOUR and dataArgStr 3. Field names match ignoring case, and only
	    	// setValue is accepted as the method.
	    	int varStart = oriStr.indexOf(".")+1; //skip the dot
	    	int varEnd = oriStr.indexOf(".", varStart) ;
	    	String varStr;
	    	String mStr;
	    	
	    	if(varEnd == -1)
	    	{
	    			throw new Exception(oriStr + " improper format for Amulet:calendar.??????.method() in " + params.get("name"));
	    	}
	    	else
	    	{
	    		  varStr = oriStr.substring(varStart, varEnd);
	    		  mStr = oriStr.substring(varEnd+1);
	    	}
	    	
	    	if(!mStr.toLowerCase(Locale.ENGLISH).startsWith("setvalue"))
	    	{
	    		throw new Exception(mStr + " in " + params.get("name") + " is not a valid Control Widget method for Amulet:calendar." + varStr);
	    	}
	    	else
	    	{
	    		method = 0xB2;
	    	}

			// leftParen points just past the first (, so for empty parentheses it equals
			// rightParen and the argument becomes null; with no ( at all leftParen is 0 and the
			// text up to the last ) is taken.
			int leftParen = mStr.indexOf("(")+1;
			int rightParen = mStr.lastIndexOf(")");
			if((rightParen != -1) && (leftParen != rightParen))
			{
				dataArgStr = mStr.substring(leftParen, rightParen);
			}
			else
			{
				dataArgStr = null;
			}

	    	if(varStr.equalsIgnoreCase("year"))
	    	{
	    		href = CAL_TIMEFRAME_YEAR;
	    	}
	    	else if(varStr.equalsIgnoreCase("month"))
	    	{
	    		href = CAL_TIMEFRAME_MONTH;
	    	    }
	    	else if(varStr.equalsIgnoreCase("dayOfWeek"))
	    	{
	    		href = CAL_TIMEFRAME_DAY_OF_WEEK;
	    	}
	    	else if(varStr.equalsIgnoreCase("dayOfMonth"))
	    	{
	    		href = CAL_TIMEFRAME_DAY_OF_MONTH;
	    	}	
	    	else if(varStr.equalsIgnoreCase("militaryhour"))
	    	{
	    		href = CAL_TIMEFRAME_HOUR_MILITARY;
	    	}
	    	else if(varStr.equalsIgnoreCase("hour"))
	    	{
	    		href = CAL_TIMEFRAME_HOUR;
	    	}
	    	else if(varStr.equalsIgnoreCase("am_pm"))
	    	{
	    		href = CAL_TIMEFRAME_AM_PM;
	    	}	
	    	else if(varStr.equalsIgnoreCase("minute"))
	    	{
	    		href = CAL_TIMEFRAME_MINUTE;
	    	}					   		   	    		    	
	    	else if(varStr.equalsIgnoreCase("second"))
	    	{
	    		href = CAL_TIMEFRAME_SECOND;
	    	}					   		   	    		    	
	    	else
	    	{
	    		throw new Exception (varStr + " is not a valid timeframe for Amulet:calendar."+"  in " + params.get("name"));
	    	}
	    }
		else if(lowStr.startsWith("amulet:internal.setcalpoc"))
		{
			method = 0x82;
			href = 0;	
		}
		else if(lowStr.startsWith("amulet:internal.disablemsd"))			
		{
			method = 0xCB;
			href = 0;
		}		
		else if(lowStr.startsWith("amulet:internal.enablemsd"))			
		{
			method = 0xCC;
			href = 0;
		}
		else if(lowStr.startsWith("amulet:internal.imgread"))			
		{
			href = 0;
			// An argument ending in fw) selects href 0xFF; anything else gives 0.
			if(lowStr.endsWith("fw)"))
				href = 0xFF;
			method = 0xE7;
		}
		else if(lowStr.startsWith("amulet:internal.imgwrite"))			
		{
			href = 0;
			if(lowStr.endsWith("fw)"))
				href = 0xFF;
			method = 0xE8;
		}
		else if(lowStr.startsWith("amulet:internal.setmsddrive"))
		{
			method = 0xCD;
			href = getArgumentInt(oriStr, method);
		}	
		else if(lowStr.startsWith("amulet:internal.softreset"))
		{
			method = 0xCE;
			href = 0;
		}
		else if(lowStr.startsWith("amulet:nop"))
		{
			method = 0xA2;
			// The argument is kept in href, e.g. amulet:nop(3) gives 3, and nop() gives
			// UNRESOLVED_VALUE.
			href = getArgumentInt(oriStr, method);
		}
		else if(lowStr.startsWith("amulet:screendump"))
		{
			href = screenDumpHREF; //Amulet:screenDump() -> amulet file #20
			method = 0x9D;
		}
		else if(lowStr.startsWith("amulet:spi"))			/// ParseSPI
		{ // format for link ---- amulet:SPI.(x).method()
			// commType is location to use to write to /w the SPI port
			//href is the SPI port to write to w/o commType
			int dotStart = oriStr.indexOf(".")+1; //skip the dot
			int dotEnd;
			String fullStr;
			String varStr;
			String methodStr;
			String portStr;
			
			if(dotStart != -1){
				dotEnd = oriStr.indexOf(").", dotStart);
			} else {
				dotEnd = -1;
			}
			if(dotEnd != -1){		//amulet:spi(1).reverse()
				varStr = oriStr.substring(dotStart, dotEnd+1);
				methodStr = oriStr.substring(dotEnd+2);
				fullStr = oriStr.substring(dotStart);
				portStr = oriStr.substring(0,dotStart); 
				oldStyleNaming = false;
			}else {
				varStr = methodStr = fullStr = oriStr.substring(dotStart);
				portStr = oriStr.substring(0,dotStart);
				oldStyleNaming = true;
			}
			
			// The lookup must run before oldNameNewDataArg is read below, because it sets that
			// flag for the method it finds.
			method = getUARTMethodInt(fullStr);
			int port = getArgumentInt(portStr, 0);	
			
			// core 0 allows SPI ports 1-3, core 1 allows SPI ports 0-3
			if(Merlinator.gAmuletCore == 0)
			{	
				if(port == UNRESOLVED_VALUE)
				{
					throw new Exception(oriStr + " -- improper format - need to assign an SPI port 1-3. i.e. SPI(2)");
				}			
			
				if((port < 1) || (port > 3))
				{
					throw new Exception(oriStr + " -- Only SPI ports 1-3 are available for use.");
				}
			}else if (Merlinator.gAmuletCore == 1)
			{
				if(port == UNRESOLVED_VALUE)
				{
					throw new Exception(oriStr + " -- improper format - need to assign an SPI port 0-3. i.e. SPI(2)");
				}			

				if((port < 0) || (port > 3))
				{
					throw new Exception(oriStr + " -- Only SPI ports 0-3 are available for use.");
				}
			}
			
			// SPI port 2 gives 0x02 | (2 << 5) = 0x42.
			commType = SPI_COMM | (port << 5);
			// For the methods that set oldNameNewDataArg (old-style byteOut, streamOut, stringOut,
			// invokeRPC, setBaudRate) href is commType itself; otherwise href is the number inside
			// varStr, e.g. 0 for byte(0) or 3 for setByte(3).
			if(oldNameNewDataArg == false)
			{
				href = getArgumentInt(varStr, method);
			}else{
				href = commType;
			}
			// Old-style names without the flag, such as setByte(3), skip this step and keep the
			// empty dataArgStr set at the start, since their argument already went into href.
			if((oldStyleNaming == false) || (oldNameNewDataArg == true))
			{
				int leftParen = methodStr.indexOf("(")+1;
				int rightParen = methodStr.lastIndexOf(")");
				if((rightParen != -1) && (leftParen != rightParen))
				{
					dataArgStr = methodStr.substring(leftParen, rightParen);
				}
				else
				{
					dataArgStr = null;
				}
			}
		}
		else if(lowStr.startsWith("amulet:togglepolarity"))
		{
			method = 0x83;
			href = 0;
		}
		else if(lowStr.startsWith("amulet:uart"))					// ParseUART
		{
			// old style looks like amulet:UART(x).method()
			// new method looks like amulet:UART.(x).method()
			//
			// so we will decide which one and convert to uint16 and int8
			int dotStart = oriStr.indexOf(".");
			int dotEnd;
			String fullStr;
			String varStr;
			String methodStr;
			String portStr;

			if(dotStart != -1){
				dotStart++;
				dotEnd = oriStr.indexOf(").", dotStart);
			} else {
				dotEnd = -1;
			}
			if(dotEnd != -1){		//amulet:uart.(1).reverse()
				varStr = oriStr.substring(dotStart, dotEnd+1);
				methodStr = oriStr.substring(dotEnd+2);
				fullStr = oriStr.substring(dotStart);
				portStr = oriStr.substring(0,dotStart-1);  // remove the . amulet:uart.(...)
				oldStyleNaming = false;
			}else {
				varStr = methodStr = fullStr = oriStr.substring(dotStart);
				portStr = oriStr.substring(0,dotStart-1);
				oldStyleNaming = true;
			}

			method = getUARTMethodInt(fullStr);

			// Parentheses in portStr take priority; without them the last character picks the
			// port, and a name ending in anything else, such as a bare amulet:uart, gets plain
			// UART_COMM.
			int leftParen = portStr.indexOf("(")+1;
			int rightParen = portStr.indexOf(")",leftParen);
			if((rightParen != -1) && (leftParen != rightParen))
			{
				portStr = portStr.substring(leftParen, rightParen);
				if (portStr == null)
				{
					commType = UART_COMM ; //(this is the same as HS_UART0 << 5)
				}			
				else if(portStr.equalsIgnoreCase("prog"))
				{
					commType = UART_COMM | (HS_PROG_UART << 5);
				}
				else if(portStr.equalsIgnoreCase("comm"))
				{
					commType = UART_COMM | (HS_COMM_UART << 5);
				}
				else if	(portStr.equalsIgnoreCase("0"))
				{
					commType = UART_COMM | (HS_UART0 << 5);
				}			
				else if	(portStr.equalsIgnoreCase("1"))
				{
					commType = UART_COMM | (HS_UART1 << 5);
				}			
				else if	(portStr.equalsIgnoreCase("2"))
				{
					commType = UART_COMM | (HS_UART2 << 5);
				}						
				else	// have some value other than comm or prog so throw exception
				{
					throw new Exception(oriStr + " -- improper format - use uart0, uart1, or uart2 in " + params.get("name"));
				}  	
			} else {
				if(portStr.endsWith("0"))
				{
					commType = UART_COMM | (HS_UART0 << 5); // this may be unnecessary as this should = 0x01
				} else if(portStr.endsWith("1"))
				{
					commType = UART_COMM | (HS_UART1 << 5);
				} else if(portStr.endsWith("2"))
				{
					commType = UART_COMM | (HS_UART2 << 5);
				} else {
					commType = UART_COMM; //HSCOMM port same as UART_COMM ...
				}
			}

			if(oldNameNewDataArg == false)
			{
				href = getArgumentInt(varStr, method);
			}else{
				href = commType;
			}
			if((oldStyleNaming == false) || (oldNameNewDataArg == true))
			{
				leftParen = methodStr.indexOf("(")+1;
				rightParen = methodStr.lastIndexOf(")");
				if((rightParen != -1) && (leftParen != rightParen))
				{
					dataArgStr = methodStr.substring(leftParen, rightParen);
				}
				else
				{
					dataArgStr = null;
				}
			}
		}
		else if(lowStr.startsWith("amulet:usb"))
		{
			// format for link ---- amulet:USB.(x).method()
			int dotStart = oriStr.indexOf(".")+1; //skip the dot
			int dotEnd;
			String fullStr;
			String varStr;
			String methodStr;
			
			if(dotStart != -1){
				dotEnd = oriStr.indexOf(").", dotStart);
			} else {
				dotEnd = -1;
			}
			if(dotEnd != -1){		//amulet:usb.(1).reverse()
				varStr = oriStr.substring(dotStart, dotEnd+1);
				methodStr = oriStr.substring(dotEnd+2);
				fullStr = oriStr.substring(dotStart);
				oldStyleNaming = false;
			}else {
				varStr = methodStr = fullStr = oriStr.substring(dotStart);
				oldStyleNaming = true;
			}
			
			method = getUARTMethodInt(fullStr);
			// USB has no port number, so commType is always USB_COMM (0x04) and only the varStr
			// and methodStr split decides href and dataArgStr.
			commType = USB_COMM;
			
			if(oldNameNewDataArg == false)
			{
				href = getArgumentInt(varStr, method);
			}else{
				href = commType;
			}
			
			if((oldStyleNaming == false) || (oldNameNewDataArg == true))
			{
				int leftParen = methodStr.indexOf("(")+1;
				int rightParen = methodStr.lastIndexOf(")");
				if((rightParen != -1) && (leftParen != rightParen))
				{
					dataArgStr = methodStr.substring(leftParen, rightParen);
				}
				else
				{
					dataArgStr = null;
				}
			}
		}//  end parseUSB

		else if(lowStr.startsWith("amulet:function"))
		{
			// Amulet:function(x) is redirected to Amulet:invokeRPC so we can reuse the code
			// already in place.
			method = 0x9E;
			dataArgStr = getArgumentStr(oriStr);
			href = 0;
		}				
		else if(lowStr.startsWith("amulet:internalfile_relocate"))
		{
			// This branch must stay before amulet:internalfile, whose prefix it starts with.
			method = 0x9D;
			// The outer parentheses hold text with its own argument:
			// amulet:internalFile_relocate(img(5)) gives dataArgStr img(5), then href 5 from its
			// inner parentheses, then dataArgStr img once the argument is cut off.
			dataArgStr = getArgumentStr(oriStr);
			href = getArgumentInt(dataArgStr, method);
			dataArgStr = getStrSansArgument(dataArgStr);
		}				
		else if(lowStr.startsWith("amulet:internalfile"))
		{
			method = 0x9D;
			href = getArgumentInt(oriStr, method);
		}				
		else if(lowStr.startsWith("amulet:invokerpc"))
		{
			method = 0x9E;
			dataArgStr = getArgumentStr(oriStr);
			href = 0;
		}		
		else if(lowStr.startsWith("amulet:loadflash"))				// LoadFlash =  reset, return, back
		{
			method = 0x16;
			// StringToValue's loadFlash case turns back, reset or return inside the parentheses
			// into 0xFE, 0xFD or 0xFF.
			href = getArgumentInt(oriStr, method);
			commType = 0;
		}
		else
		{
			throw new Exception(oriStr + " not a valid Control Widget href in " + params.get("name"));
		}
 
		// An argument of intrinsicValue, in any case, ends up like empty parentheses: dataArgStr
		// becomes null.
		if (dataArgStr != null) {
			if(dataArgStr.equalsIgnoreCase("intrinsicValue"))
			{
				dataArgStr = null;
			}
		}	
	}



	/**
	 * View-widget counterpart of hrefParser that reads the href straight from params. It does not
	 * reset method, href, commType or dataArgStr first and does not check parentheses, so fields a
	 * branch leaves alone keep earlier values. The view lookup tables replace the control ones,
	 * and an unknown prefix throws.
	 */
	void hrefParserView(Hashtable<String, String> params) throws Exception{
		//	This parses out what is in the HREF of the widget and assigns the method & href
		String oriStr = params.get("href").trim();
		// Without an href key params.get returns null and trim throws NullPointerException; both
		// copies are trimmed the same way, so positions found in one fit the other.
		String lowStr = params.get("href").trim().toLowerCase(Locale.ENGLISH);
		
		if(lowStr.startsWith("amulet:document."))			//ParseIWC
		{		
			method = getIWCViewMethodInt(oriStr);
			href = UNRESOLVED_HREF;			
		}
		else if(lowStr.startsWith("amulet:internal.manifestcheck"))
		{
			// 	Manifest File ---- just indicates which drive needs to be checked which
			//					   is just added to the href 
			
			method = 0xD9;
			int drive = getArgumentInt(oriStr, method);
			// An empty drive argument arrives as UNRESOLVED_VALUE and is replaced by 0xFF, e.g.
			// manifestCheck() gives href 0xFF and manifestCRC() gives 0x1FF.
			drive = (drive == UNRESOLVED_VALUE)? 0xFF : drive;
			
			href = drive;  // MANIFEST_CHECK
		}
		else if(lowStr.startsWith("amulet:internal.manifestcrc"))
		{
			// This will return a CRC and not the match like in the widget
			method = 0xD9;
			int drive = getArgumentInt(oriStr, method);
			drive = (drive == UNRESOLVED_VALUE)? 0xFF : drive;
			
			href = drive | MANIFEST_READ_CRC;  // MANIFEST_CRC		
		}		
		else if(lowStr.startsWith("amulet:lcdbacklight.value"))
		{
			method = 0x58;
			href = 0;
		}
		else if(lowStr.startsWith("amulet:internalram.backlight.value"))
		{
			method = 0x58;
			href = 0;
	    }
		else if(lowStr.startsWith("amulet:internalram.contrast.value"))
		{
			method = 0x57;
			href = 0;
	    }
		else if(lowStr.startsWith("amulet:calendar"))			//ParseCalendar
		{	// USES: Year, Month ...
	    	// Same field split as in hrefParser, but the only method accepted here is value, which
	    	// gives 0xB1; field names map to the same CAL_TIMEFRAME codes.
	    	int varStart = oriStr.indexOf(".")+1; //skip the dot
	    	int varEnd = oriStr.indexOf(".", varStart) ;
	    	String varStr;
	    	String mStr;
	    	
	    	if(varEnd == -1)
	    	{
	    		throw new Exception(oriStr + " improper format for Amulet:calendar.??????.method() in " + params.get("name"));
	    	}
	    	else
	    	{
	    		  varStr = oriStr.substring(varStart, varEnd);
	    		  mStr = oriStr.substring(varEnd+1);
	    	}
	    	
	    	if(!mStr.toLowerCase(Locale.ENGLISH).startsWith("value"))
	    	{
	    		throw new Exception(mStr + " is not a valid View Widget method for Amulet:calendar." +varStr + " in " + params.get("name"));
	    	}

	    	method = 0xB1;
	    	
	    	if(varStr.equalsIgnoreCase("year"))
	    	{
	    		href = CAL_TIMEFRAME_YEAR;
	    	}
	    	else if(varStr.equalsIgnoreCase("month"))
	    	{
	    		href = CAL_TIMEFRAME_MONTH;
	    	}
	    	else if(varStr.equalsIgnoreCase("dayOfWeek"))
	    	{
	    		href = CAL_TIMEFRAME_DAY_OF_WEEK;
	    	}
	    	else if(varStr.equalsIgnoreCase("dayOfMonth"))
	    	{
	    		href = CAL_TIMEFRAME_DAY_OF_MONTH;
	    	}
	    	else if(varStr.equalsIgnoreCase("militaryhour"))
	    	{
	    		href = CAL_TIMEFRAME_HOUR_MILITARY;
	    	}
	    	else if(varStr.equalsIgnoreCase("hour"))
	    	{
	    		href = CAL_TIMEFRAME_HOUR;
	    	}
	    	else if(varStr.equalsIgnoreCase("am_pm"))
	    	{
	    		href = CAL_TIMEFRAME_AM_PM;
	    	}
	    	else if(varStr.equalsIgnoreCase("minute"))
	    	{
	    		href = CAL_TIMEFRAME_MINUTE;
	    	}
	    	else if(varStr.equalsIgnoreCase("second"))
	    	{
	    		href = CAL_TIMEFRAME_SECOND;
	    	}
	    	else
	    	{
	    		throw new Exception (varStr + " is not a valid timeframe for Amulet:calendar."  + "  in " + params.get("name"));
	    	}

	    	// amulet:calendarFile also starts with amulet:calendar and so lands in this branch,
	    	// where it gains the 0x80 bit, e.g. amulet:calendarFile.second.value() gives href
	    	// 0x88.
	    	if(lowStr.startsWith("amulet:calendarfile"))
	    	{
	    		href = href | CAL_TIMEFRAME_FROM_FILE;
	    	}
	    
	    }
		else if(lowStr.startsWith("amulet:internal.timeout"))
		{	
			// Expects amulet:internal.timeout(port).value(); mStr starts two characters past the
			// ), skipping the dot, e.g. timeout(uart1).value() gives commType 0x21.
			int portStart = oriStr.indexOf("(")+1;
	    	int portEnd = oriStr.indexOf(")", portStart);
	    	String portStr;
	    	String mStr;
	    	
	    	if(portEnd == -1)
	    	{
	    		throw new Exception(oriStr + " improper format for Amulet:internal.timeout() method in " + params.get("name"));
	    	}
	    	else
	    	{
	    		  portStr = oriStr.substring(portStart, portEnd);
	    		  mStr = oriStr.substring(portEnd+2);
	    	}
	    	
	    	if(!mStr.toLowerCase(Locale.ENGLISH).startsWith("value"))
	    	{
	    		throw new Exception(mStr + " is not a valid View Widget method for Amulet:internal.timeout(" + portStr + ") in " + params.get("name"));
	    	}
	    	
	    	method = 0xCF;
	    	href = 0;  // place holder for UART/SPI port used in Supervisor
			
	    	// Port names match ignoring case; an unknown name falls back to UART_COMM rather than
	    	// throwing.
	    	if(portStr.equalsIgnoreCase("uart0"))
			{
	    		commType = UART_COMM;
	    	}
	    	else if(portStr.equalsIgnoreCase("uart1"))
	    	{
	    		commType = UART_COMM | (HS_UART1 << 5);
	    	}
	    	else if(portStr.equalsIgnoreCase("uart2"))
	    	{
	    		commType = UART_COMM | (HS_UART2 << 5);
	    	}
	    	else if(portStr.equalsIgnoreCase("usb"))
	    	{
	    		commType = USB_COMM;
	    	}		
	    	else
	    	{
	    		commType = UART_COMM;
	    	}
		}				
		else if(lowStr.startsWith("amulet:internalram"))
		{
	    	// Same split as in hrefParser, with getRAMViewMethodInt supplying the code and
	    	// dataArgStr.
	    	int RAMStart = oriStr.indexOf(".")+1; //skip the dot
	    	int RAMEnd = oriStr.lastIndexOf(").");
	    	String mStr;
	    	String rStr;
	    	
	    	if(RAMEnd == -1)
	    	{	// only use internalRAM.type(x).method() syntax
	    			throw new Exception(oriStr + " improper format for Amulet:internalRAM.??????(x).method() in " + params.get("name"));
	    	}
	    	else
	    	{
	    		  rStr = oriStr.substring(RAMStart, RAMEnd+1);
	    		  mStr = oriStr.substring(RAMEnd+2);
	    	}
	    	
	    	method = getRAMViewMethodInt(rStr, mStr);

	    	if(method != 0x7C) // do not want rpc conversions here
	    	{
	    		int ramIndex = getArgumentInt(rStr, 0);
		    	
		    	if(ramIndex == UNRESOLVED_VALUE)
		    	{
		    		throw new Exception(oriStr + " -- improper format - need to assign a RAM index 0-0x7FFF");
		    	}
		    	else
		    	{
		    		if((ramIndex & INTERNALRAM_INDEX) == INTERNALRAM_INDEX)  // have a special index to internal RAM
		    		{
			    		// For a marked index the view check uses the fixed limit 0xFF, where
			    		// hrefParser compares with Merlinator.gBytesCount.
			    		if((ramIndex & ~INTERNALRAM_INDEX) > 0xFF)
			    		{
			    			throw new Exception(oriStr + " -- Valid RAM index is from 0-0xff");
			    		}
		    		}else{
		    			if((ramIndex & ~INTERNALRAM_INDEX) > 0x7FFF)
				    	{
				    		throw new Exception(oriStr + " -- Valid RAM index is from 0-0x7fff");
				    	}
		    		}
		    	}
		    	href = ramIndex;
	    	}
	    	else
	    	{
	    		href = 0;
	    	}
		}
		else if(lowStr.startsWith("amulet:nop"))
		{
			method = 0xA2;
			href = getArgumentInt(oriStr, method);
		}
		else if(lowStr.startsWith("amulet:spi"))			/// ParseSPI
		{ // format for link ---- amulet:SPI.(x)reverse() or amulet:SPI(x).postspace()
			// commType is location to use to write to /w the SPI port
			//href is the SPI port to write to w/o commType
			int dotStart = oriStr.indexOf(".")+1; //skip the dot
			int dotEnd;
			String fullStr;
			String varStr;
			String methodStr;
			String portStr;
			
			if(dotStart != -1){
				dotEnd = oriStr.indexOf(").", dotStart);
			} else {
				dotEnd = -1;
			}
			if(dotEnd != -1){		//amulet:spi.(1)reverse()
				varStr = oriStr.substring(dotStart, dotEnd+1);
				methodStr = oriStr.substring(dotEnd+2);
				fullStr = oriStr.substring(dotStart);
				portStr = oriStr.substring(0,dotStart); 
				oldStyleNaming = false;
			}else {
				varStr = methodStr = fullStr = oriStr.substring(dotStart);
				portStr = oriStr.substring(0,dotStart);
				oldStyleNaming = true;
			}
			
			// getUARTViewMethodInt serves SPI, UART and USB view links alike; only commType and
			// the allowed port range differ between them.
			method = getUARTViewMethodInt(fullStr);
			int port = getArgumentInt(portStr, 0);
			
			if(port == UNRESOLVED_VALUE)
			{
				throw new Exception(oriStr + " -- improper format - need to assign an SPI port 2-6. i.e. SPI(2)");
			}			
			
			// View SPI ports must be 2-6 whatever the core, unlike the core-dependent 1-3 or 0-3
			// ranges in hrefParser.
			if((port < 2) || (port > 6))
			{
				throw new Exception(oriStr + " -- Only SPI ports 2-6 are available for use.");
			}
			
			commType = SPI_COMM | (port << 5);
			if(oldNameNewDataArg == false)
			{
				href = getArgumentInt(varStr, method);
			}else{
				href = commType;
			}
			
			if((oldStyleNaming == false) || (oldNameNewDataArg == true))
			{
				int leftParen = methodStr.indexOf("(")+1;
				int rightParen = methodStr.lastIndexOf(")");
				if((rightParen != -1) && (leftParen != rightParen))
				{
					dataArgStr = methodStr.substring(leftParen, rightParen);
				}
				else
				{
					dataArgStr = null;
				}
			}
		}
		else if(lowStr.startsWith("amulet:uart"))			/// ParseUART
		{ // format for link ---- amulet:UART.(x)reverse()
			// commType is location to use to write to /w the UART port
			//href is the UART port to write to w/o commType
			// defaults to UART0 which is the port numbered 0 here
			int dotStart = lowStr.indexOf(".");
			int dotEnd;
			String fullStr;
			String varStr;
			String methodStr;
			String portStr;
			
			if(dotStart != -1){
				dotStart++;
				// This searches for ")." as the other branches do. For
				// "amulet:uart(0).byteValue()" no ")." follows the first dot, so that href
				// takes the old-style path, with fullStr "byteValue()" and the port read from
				// portStr.
				dotEnd = lowStr.indexOf(").", dotStart);
			} else {
				dotEnd = -1;
			}
			if(dotEnd != -1){		//amulet:uart.(1)reverse(), amulet:uart(0).stop
				varStr = oriStr.substring(dotStart, dotEnd+1);
				methodStr = oriStr.substring(dotEnd+2);
				fullStr = oriStr.substring(dotStart);
				portStr = oriStr.substring(0,dotStart-1); // remove the . amulet:uart.(...)
				oldStyleNaming = false;
			}else {
				varStr = methodStr = fullStr = oriStr.substring(dotStart);
				// Here portStr keeps its trailing dot, e.g. amulet:uart(2). for
				// amulet:uart(2).byteValue(), which still yields port 2 from the parentheses and
				// commType 0x41; href then comes from byteValue()'s empty parentheses as
				// UNRESOLVED_VALUE.
				portStr = oriStr.substring(0,dotStart);
				oldStyleNaming = true;
			}
			
			method = getUARTViewMethodInt(fullStr);

			int leftParen = portStr.indexOf("(")+1;
			int rightParen = portStr.indexOf(")",leftParen);
			
			if((rightParen != -1) && (leftParen != rightParen)) 
			{
				portStr = portStr.substring(leftParen, rightParen);
				if (portStr == null)
				{
					commType = UART_COMM ; 
				}			
				else if(portStr.equalsIgnoreCase("prog"))
				{
					commType = UART_COMM | (HS_PROG_UART << 5);
				}
				else if(portStr.equalsIgnoreCase("comm"))
				{
					commType = UART_COMM | (HS_COMM_UART << 5);
				}
				else if	(portStr.equalsIgnoreCase("0"))
				{
					commType = UART_COMM | (HS_UART0 << 5);
				}			
				else if	(portStr.equalsIgnoreCase("1"))
				{
					commType = UART_COMM | (HS_UART1 << 5);
				}			
				else if	(portStr.equalsIgnoreCase("2"))
				{
					commType = UART_COMM | (HS_UART2 << 5);
				}						
				else	// have some value other than comm or prog so throw exception
				{
					throw new Exception(oriStr + " -- improper format - use UART(comm) or UART(prog) in " + params.get("name"));
				}  	
			} else {
				if(portStr.endsWith("0"))
				{
					commType = UART_COMM | (HS_UART0 << 5); // this may be unnecessary as this should = 0x01
				} else if(portStr.endsWith("1"))
				{
					commType = UART_COMM | (HS_UART1 << 5);
				} else if(portStr.endsWith("2"))
				{
					commType = UART_COMM | (HS_UART2 << 5);
				} else {
					commType = UART_COMM ;
				}
			}
			
			if(oldNameNewDataArg == false)
			{
				href = getArgumentInt(varStr, method);
			}else{
				href = commType;
			}
			if((oldStyleNaming == false) || (oldNameNewDataArg == true))
			{
				leftParen = methodStr.indexOf("(")+1;
				rightParen = methodStr.lastIndexOf(")");
				if((rightParen != -1) && (leftParen != rightParen))
				{
					dataArgStr = methodStr.substring(leftParen, rightParen);
				}
				else
				{
					dataArgStr = null;
				}
			}
		}
		else if(lowStr.startsWith("amulet:usb"))			/// ParseUSB
		{ // format for link ---- amulet:USB(1)reverse()
			int dotStart = oriStr.indexOf(".")+1;	//skip the dot
			int dotEnd;
			String fullStr;
			String varStr;
			String methodStr;
			
			if(dotStart != -1){
				dotEnd = oriStr.indexOf(").", dotStart);
			} else {
				dotEnd = -1;
			}
			if(dotEnd != -1){		//amulet:usb.(1).reverse()
				varStr = oriStr.substring(dotStart, dotEnd+1);
				methodStr = oriStr.substring(dotEnd+2);
				fullStr = oriStr.substring(dotStart);
				oldStyleNaming = false;
			}else {
				varStr = methodStr = fullStr = oriStr.substring(dotStart);
				oldStyleNaming = true;
			}
			
			method = getUARTViewMethodInt(fullStr);
			
			commType = USB_COMM;
			
			if(oldNameNewDataArg == false)
			{
				href = getArgumentInt(varStr, method);
			}else{
				href = commType;
			}
			if((oldStyleNaming == false) || (oldNameNewDataArg == true))
			{
				int leftParen = methodStr.indexOf("(")+1;
				int rightParen = methodStr.lastIndexOf(")");
				if((rightParen != -1) && (leftParen != rightParen))
				{
					dataArgStr = methodStr.substring(leftParen, rightParen);
				}
				else
				{
					dataArgStr = null;
				}
			}
		}
		else if(lowStr.startsWith("amulet:gpio"))				// Check for GPIO value
		{
			// The whole tail after the first dot picks the method, e.g. value(pullup) from
			// amulet:gpio(2).value(pullup).
			int dotStart = oriStr.indexOf(".")+1;
			String fullStr;
			
			if(dotStart != -1){		//.(1).value() illegal
				fullStr = oriStr.substring(dotStart);
			} else {
				throw new Exception(oriStr + " -- improper format - use Amulet:gpio(x).value() in " + params.get("name"));
			}
			
			method = getGpioViewMethodInt(fullStr);
			
			// href is the number in the first parentheses of the whole href, 2 in the example
			// above; a maskedValue argument is not read here.
			href = getArgumentInt(oriStr, method);
			
			//This section is telling the user that GPIO 0 and 1 are already in use
			//this is only true for c-cores with LPC 177X PFM_tp363SN , PFMCA-1 
			if (Merlinator.gAmuletCore == 0)
			{	//check for use of GPIO 0 & 1 as they are already being used in the system
				if(convertInt(Merlinator.tpType) >= 141)
				{
					if(href == GPIO_BANK_0)
					{
						throw new Exception("Amulet:gpio(0) is already being used for I2C on this hardware.");
					}else if(href == GPIO_BANK_1) {
						throw new Exception("Amulet:gpio(1) is already being used for I2C on this hardware.");
					}
					else if ((href > 4) && (href != 0xFF))
					{
						throw new Exception(oriStr + " -- Only GPIO ports 0-4 are available for use.");
					}
				}
			} else if (Merlinator.gAmuletCore == 2)  
			{
					// 0xFF passes because getArgumentInt returns it for an all argument, as in
					// amulet:gpio(all).
					if ((href > 4) && (href != 0xFF))
					{
						throw new Exception(oriStr + " -- Only GPIO ports 0-4 are available for use.");
					}
			} else if (Merlinator.gAmuletCore == 3)  
			{
				if ((href > 4) && (href != 0xFF))
				{
					throw new Exception(oriStr + " -- Only GPIO ports 0-4 are available for use.");
				}
			}
		}
		else if(lowStr.startsWith("amulet:getbyte"))
		{
			// Direct view links keep their parenthesised number in href, e.g. amulet:getByte(3)
			// gives method 0x98 and href 3; amulet:string shares getString's code 0x9A.
			method = 0x98;
			href = getArgumentInt(oriStr, method);
		}
		else if(lowStr.startsWith("amulet:getstring"))
		{
			method = 0x9A;
			href = getArgumentInt(oriStr, method);
		}
		else if(lowStr.startsWith("amulet:getword"))
		{
			method = 0x99;
			href = getArgumentInt(oriStr, method);
		}
		else if(lowStr.startsWith("amulet:string"))
		{
			method = 0x9A;
			href = getArgumentInt(oriStr, method);
		}
		else
		{
			 throw new Exception(oriStr + " not a valid View Widget href in " + params.get("name"));
		}
	}	
	
	/**
	 * Returns the text between the first ( and the last ), so nested parentheses stay inside, e.g.
	 * invokeRPC(f(1)) gives f(1). Returns null for empty parentheses or when no ) exists; with a )
	 * but no (, the text from the start up to that ) is returned.
	 */
	public String getArgumentStr(String hrefStr) throws Exception
	{
		int leftParen = hrefStr.indexOf("(")+1;
		int rightParen = hrefStr.lastIndexOf(")");
		String refString;
		
		if((rightParen != -1) && (leftParen != rightParen))  
		{
			refString = hrefStr.substring(leftParen, rightParen);
		}
		else
		{
			refString = null;
		}
		
		return refString;	
	}
	/**
	 * Cuts at the first (, e.g. img(5) gives img; text without ( comes back whole.
	 */
	public String getStrSansArgument(String hrefStr) throws Exception
	{		
		int leftParen = hrefStr.indexOf("(");
		String refString;
		
		if(leftParen != -1)  
		{
			refString = hrefStr.substring(0, leftParen);
		}else
		{
			refString = hrefStr;
		}
		
		return refString;
	}
	/**
	 * Reads the text between the first ( and the next ), not the last. Three forms are special: a
	 * nested internalRAM.byte(n) gives n plus INTERNALRAM_INDEX, a value starting with all gives
	 * 0xFF, and a document.gemscript( reference goes to StringToValue unchecked. Everything else
	 * goes through StringToValue for the given method and then the range check below.
	 */
	public int getArgumentInt(String hrefStr, int method) throws Exception {
		
		int leftParen = hrefStr.indexOf("(")+1;
		int rightParen = hrefStr.indexOf(")",leftParen);
		String refString;
		
		if((rightParen != -1) && (leftParen != rightParen))  
		{
			refString = hrefStr.substring(leftParen, rightParen);
		}
		else
		{
			refString = "";
		}
		
		String ls = refString.toLowerCase(Locale.ENGLISH); 
		
		// Because the scan stopped at the first ), the nested reference lacks its own closing
		// parenthesis, e.g. byte(internalRAM.byte(5)) yields internalram.byte(5, and the text
		// after its ( is 5, giving 0x8005.
		if(ls.startsWith("amulet:internalram.byte(") || ls.startsWith("internalram.byte("))
		{
			int lp = ls.indexOf("(")+1;
			refString = ls.substring(lp);
			int index = StringToValue(refString, method);
			if(index > 0x7FFF)
			{
				throw new Exception(hrefStr + " -- Valid RAM index is from 0-0x7fff");
			}
			return INTERNALRAM_INDEX + index;
		}else if(ls.startsWith("all"))
		{
			return 0x0000FF;	// 0xFF is the all indicator
		}else if(ls.startsWith("amulet:document.gemscript(") || ls.startsWith("document.gemscript("))

		{
			return StringToValue(refString, method);
		}
		else {
			int index = StringToValue(refString, method);
			// Only 0x8000 through 0xFFFE are refused: UNRESOLVED_VALUE from an empty argument
			// passes, as do negative numbers and numbers of 0x10000 and more.
			if((index > 0x7FFF) && (index < UNRESOLVED_VALUE))
			{
				throw new Exception(index + " -- Valid RAM index is from 0-0x7fff");
			}
			return index;
		}
	}
	
	/**
	 * A static form of getArgumentInt with no method code and no range checks: the first
	 * parenthesised text goes straight to convertInt, e.g. x(0x20) gives 32 and x() gives
	 * UNRESOLVED_VALUE, while a nested internalRAM.byte(n) still gets INTERNALRAM_INDEX added.
	 */
	public static int getBasicArgumentInt(String hrefStr) throws Exception {
		
		int leftParen = hrefStr.indexOf("(")+1;
		int rightParen = hrefStr.indexOf(")",leftParen);
		String refString;
		
		if((rightParen != -1) && (leftParen != rightParen))  
		{
			refString = hrefStr.substring(leftParen, rightParen);
		}
		else
		{
			refString = "";
		}		
		String ls = refString.toLowerCase(Locale.ENGLISH); 
		
		if(ls.startsWith("amulet:internalram.byte(") || ls.startsWith("internalram.byte("))
		{
			int lp = ls.indexOf("(")+1;
			refString = ls.substring(lp);
			return INTERNALRAM_INDEX + convertInt(refString);
		}else {
			return convertInt(refString);
		}
	}
	
	/**
	 * Maps a RAM type such as byte(3) and method text such as add(1) to a control code, storing
	 * the method's argument in dataArgStr first. Matching is by prefix on lower-cased text in the
	 * order written, so a longer name must precede a shorter one it starts with, e.g. setred
	 * before set for color and setvalue(gettext( before setvalue for string.
	 */
	public int getRAMMethodInt(String rStr, String mStr) throws Exception
	{
		String low_rStr = rStr.toLowerCase(Locale.ENGLISH);
		String low_mStr = mStr.toLowerCase(Locale.ENGLISH);
    	int leftParen;
		int rightParen;
		int method;
		
		leftParen = mStr.indexOf("(")+1;
		rightParen = mStr.lastIndexOf(")");
		if((rightParen != -1) && (leftParen != rightParen))
		{	
			dataArgStr = mStr.substring(leftParen, rightParen);
		}else{
			dataArgStr = null;
		}
		
		// saveToFlash is tested before the type, so it gives 0x49 even for a type no branch below
		// accepts.
		if(low_mStr.startsWith("savetoflash"))
		{
			method = 0x49;
		}
		else if(low_rStr.startsWith("byte"))
		{
			// A short form and its long form give the same code, e.g. dec and decrement both 0x4B,
			// inc and increment both 0x4A.
			if     		(low_mStr.startsWith("add")) 		 		method =  0x4E;
			else if 	(low_mStr.startsWith("and"))     			method =  0x51;
			else if 	(low_mStr.startsWith("copytorambyte")) 		method =  0x5C;
			else if 	(low_mStr.startsWith("decrement")) 			method =  0x4B;
			else if 	(low_mStr.startsWith("dec")) 				method =  0x4B;
			else if 	(low_mStr.startsWith("divide")) 			method =  0x54;
			else if 	(low_mStr.startsWith("div")) 				method =  0x54;
			else if 	(low_mStr.startsWith("increment")) 			method =  0x4A;
			else if 	(low_mStr.startsWith("inc")) 				method =  0x4A;
			else if 	(low_mStr.startsWith("mod")) 				method =  0x5D;
			else if 	(low_mStr.startsWith("multiply")) 			method =  0x53;
			else if 	(low_mStr.startsWith("mul")) 				method =  0x53;
			else if 	(low_mStr.startsWith("or")) 				method =  0x50;
			else if 	(low_mStr.startsWith("setvalue")) 			method =  0x55;
			else if 	(low_mStr.startsWith("set")) 				method =  0x55;
			else if 	(low_mStr.startsWith("shiftleft")) 			method =  0x5E;
			else if 	(low_mStr.startsWith("shiftright")) 		method =  0x5F;
			else if 	(low_mStr.startsWith("subtract")) 			method =  0x4F;
			else if 	(low_mStr.startsWith("sub")) 				method =  0x4F;
			else if 	(low_mStr.startsWith("touchversionarrayset"))method =  0x60;
			else if 	(low_mStr.startsWith("xor"))  				method =  0x52;					
			else
			{
				throw new Exception (mStr + " is not a valid internalRAM.Byte Control Widget method.");
			}
		}
		else if(low_rStr.startsWith("string"))
		{
			// setvalue(gettext( and setvalue(pgettext( come before plain setvalue, giving 0x45 for
			// translated text and 0x3D otherwise.
			if     		(low_mStr.startsWith("appendchar")) 		method =  0x38;
			else if 	(low_mStr.startsWith("appendstring")) 		method =  0x42;
			else if 	(low_mStr.startsWith("backspace")) 			method =  0x39;
			else if 	(low_mStr.startsWith("clear")) 				method =  0x37;
			else if 	(low_mStr.startsWith("copytoramstring")) 	method =  0x3E;
			else if 	(low_mStr.startsWith("copyviabytevarptr")) 	method =  0x41;
			else if 	(low_mStr.startsWith("appendtoramstring"))	method =  0x43;
			else if 	(low_mStr.startsWith("appendviabytevarptr")) method =  0x44;
			else if 	(low_mStr.startsWith("setchar")) 			method =  0x3C;								
			else if 	(low_mStr.startsWith("setvalue(gettext(") || low_mStr.startsWith("setvalue(pgettext(")) method =  0x45; 	
			else if 	(low_mStr.startsWith("setvalue")) 			method =  0x3D;                                
			else if 	(low_mStr.startsWith("stringtobyte")) 		method =  0x3F;                            
			else if 	(low_mStr.startsWith("stringtoword"))  		method =  0x40;					
			else
			{
				throw new Exception (mStr + " is not a valid internalRAM.String Control Widget method.");
			}
		 	
		}
		else if(low_rStr.startsWith("label"))
		{
		 	// label offers eight of the string names, with the same codes; its setvalue gives 0x3D
		 	// even for gettext text.
		 	if     		(low_mStr.startsWith("appendchar")) 		method =  0x38;
			else if 	(low_mStr.startsWith("appendstring")) 		method =  0x42;
			else if 	(low_mStr.startsWith("backspace")) 			method =  0x39;
			else if 	(low_mStr.startsWith("clear")) 				method =  0x37;
			else if 	(low_mStr.startsWith("copytoramstring")) 	method =  0x3E;
			else if 	(low_mStr.startsWith("copyviabytevarptr")) 	method =  0x41;
			else if 	(low_mStr.startsWith("setchar")) 			method =  0x3C;								
			else if 	(low_mStr.startsWith("setvalue")) 			method =  0x3D;                                
			else
			{
				throw new Exception (mStr + " is not a valid internalRAM.Label Control Widget method.");
			}
		}
		else if(low_rStr.startsWith("word"))
		{
			if     		(low_mStr.startsWith("add"))    			method =  0x66;
			else if 	(low_mStr.startsWith("and"))  				method =  0x69;
			else if 	(low_mStr.startsWith("calarrayset")) 		method =  0x73; 
			else if  	(low_mStr.startsWith("copytoramword")) 		method =  0x6F; 
			else if  	(low_mStr.startsWith("decrement")) 			method =  0x63; 
			else if  	(low_mStr.startsWith("dec")) 				method =  0x63; 
			else if  	(low_mStr.startsWith("divide"))  			method =  0x6C;                   
			else if  	(low_mStr.startsWith("div"))  				method =  0x6C;                   
			else if  	(low_mStr.startsWith("multiply"))  			method =  0x6B;                   
			else if 	(low_mStr.startsWith("mod")) 	 			method =  0x70;                          
			else if  	(low_mStr.startsWith("mul"))  				method =  0x6B;                                    
			else if  	(low_mStr.startsWith("or"))   				method =  0x68;               
			else if     (low_mStr.startsWith("increment"))      	method =  0x62;
			else if     (low_mStr.startsWith("inc"))      			method =  0x62;
			else if  	(low_mStr.startsWith("setvalue"))     		method =  0x6D; 
			else if  	(low_mStr.startsWith("set"))     			method =  0x6D; 
			else if 	(low_mStr.startsWith("shiftleft")) 			method =  0x71;    
			else if 	(low_mStr.startsWith("shiftright")) 		method =  0x72; 
			else if  	(low_mStr.startsWith("subtract")) 			method =  0x67;    
			else if  	(low_mStr.startsWith("sub")) 				method =  0x67;    
			else if  	(low_mStr.startsWith("xor"))  				method =  0x6A;                      
			else
			{
				throw new Exception (mStr + "is not a valid internalRAM.Word Control Widget method.");
			}
		}
		else if(low_rStr.startsWith("color"))
		{
			// setred, setgreen, setblue and setalpha come before the bare set, which would
			// otherwise catch them; setvalue and set both give 0x75, a code setDataParams and
			// StringToValue treat as a color.
			if     		(low_mStr.startsWith("setvalue"))    		method =  0x75;
			else if 	(low_mStr.startsWith("setred"))    			method =  0x77;
			else if 	(low_mStr.startsWith("setgreen"))    		method =  0x78;
			else if 	(low_mStr.startsWith("setblue"))   			method =  0x79;
			else if 	(low_mStr.startsWith("setalpha"))    		method =  0x7A;				
			else if 	(low_mStr.startsWith("set"))    			method =  0x75;
			else
			{
				throw new Exception (mStr + "is not a valid internalRAM.COLOR Control Widget method.");
			}
		}
		else if(low_rStr.startsWith("rpc"))
		{
			// All three rpc names give 0x7C, the code the parsers exclude from RAM-index handling
			// and for which href is 0.
			if     		(low_mStr.startsWith("setvalue"))    		method =  0x7C;
			else if 	(low_mStr.startsWith("invoke"))    			method =  0x7C;
			else if 	(low_mStr.startsWith("invokerpc"))    		method =  0x7C;			
			else
			{
				throw new Exception (mStr + "is not a valid internalRAM.Word Control Widget method.");
			}			
		}
		else
		{
			throw new Exception (rStr + " is not valid. Use Byte, String or Word.");
		}
		
		return method;
	}	
	
	/**
	 * View counterpart of getRAMMethodInt, also setting dataArgStr first. bytes and words must be
	 * tested before byte and word, which they start with; maskedvalue codes put 0xFF in bits 8-15
	 * over the plain value code, e.g. 0xFF4C for byte against 0x4C. A colors type starts with
	 * color and so takes the color branch.
	 */
	public int getRAMViewMethodInt(String rStr, String mStr) throws Exception
	{
		String low_rStr = rStr.toLowerCase(Locale.ENGLISH);
		String low_mStr = mStr.toLowerCase(Locale.ENGLISH);
		int leftParen;
		int rightParen;
		int method;
		
		leftParen = mStr.indexOf("(")+1;
		rightParen = mStr.lastIndexOf(")");
		if((rightParen != -1) && (leftParen != rightParen))
		{	
			dataArgStr = mStr.substring(leftParen, rightParen);
		}else{
			dataArgStr = null;
		}
		
		if(low_rStr.startsWith("bytes"))
		{
			if     		(low_mStr.startsWith("array")) 				method =  0x4D;
			else if 	(low_mStr.startsWith("value")) 				method =  0x4D;
			else
			{
				throw new Exception (mStr + " is not a valid internalRAM.bytes View Widget method.");
			}
		}
		else if(low_rStr.startsWith("byte"))
		{
			// array on a single byte gives the bytes code 0x4D.
			if     		(low_mStr.startsWith("maskedvalue")) 		method =  0xFF4C;
			else if     (low_mStr.startsWith("array")) 				method =  0x4D;
			else if 	(low_mStr.startsWith("value")) 				method =  0x4C;
			else
			{
				throw new Exception (mStr + " is not a valid internalRAM.Byte View Widget method.");
			}
		}
		else if(low_rStr.startsWith("string"))
		{
			if     		(low_mStr.startsWith("value")) 				method =  0x3A;
			else if 	(low_mStr.startsWith("gettext")) 			method =  0x3A;
			else
			{
				throw new Exception (mStr + " is not a valid internalRAM.String View Widget method.");
			}
		}
		else if(low_rStr.startsWith("label"))
		{
			if     		(low_mStr.startsWith("value")) 				method =  0x3B;
			else if 	(low_mStr.startsWith("gettext")) 			method =  0x3B;
			else
			{
				throw new Exception (mStr + " is not a valid internalRAM.Label View Widget method.");
			}
		}
		else if(low_rStr.startsWith("words"))
		{
			if     		(low_mStr.startsWith("array")) 				method =  0x65;
			else if 	(low_mStr.startsWith("value")) 				method =  0x65;
			else
			{
				throw new Exception (mStr + " is not a valid internalRAM.words View Widget method.");
			}
		}
		else if(low_rStr.startsWith("word"))
		{
			if     		(low_mStr.startsWith("maskedvalue")) 		method =  0xFF64;
			else if 	(low_mStr.startsWith("array")) 				method =  0x65;
			else if 	(low_mStr.startsWith("value")) 				method =  0x64;
			else
			{
				throw new Exception (mStr + "is not a valid internalRAM.Word View Widget method.");
			}
		}
		else if(low_rStr.startsWith("color"))
		{
			if     		(low_mStr.startsWith("array")) 				method =  0x74;
			else if     (low_mStr.startsWith("maskedvalue")) 		method =  0xFF76;		
			else if 	(low_mStr.startsWith("value")) 				method =  0x76;
			else
			{
				throw new Exception (mStr + "is not a valid internalRAM.Color View Widget method.");
			}
		}
		else
		{
			throw new Exception (rStr + " is not valid. Use Byte, Bytes, String, Word, Words, Color, or Colors.");
		}
		
		return method;
	}
		
	/**
	 * Resolves the method part of amulet:document.name.method(arg). The text after the second dot
	 * gives dataArgStr, from its first ( to its last ), and is matched by prefix in lower case.
	 * Order matters where one name starts another: paintalpha, paintbackground and paintcanvas
	 * precede paint, setcanvasx precedes setcanvas, and the _in_10ms names precede their plain
	 * forms. Codes above 0xFFFF share their low 16 bits with a related code, e.g. 0x10014 beside
	 * 0x14.
	 */
	public int getIWCMethodInt(String hrefStr) throws Exception
	{
		String lowStr = hrefStr.toLowerCase(Locale.ENGLISH).trim();
		
		if(lowStr.startsWith("amulet:document."))
		{
			int nameStart = hrefStr.indexOf(".")+1;
			int nameEnd = hrefStr.indexOf(".", nameStart);
			String mStr;
			int leftParen;
			int rightParen;
			int method;
			
			if(nameEnd != -1)		// don't grab the name and name any more
			{
				mStr = hrefStr.substring(nameEnd+1);
			}
			else
			{	
				throw new Exception (hrefStr + " improper format for IWC");
			}
//			check for the data arg and pull out the argument
			leftParen = mStr.indexOf("(")+1;
			rightParen = mStr.lastIndexOf(")");
			if((rightParen != -1) && (leftParen != rightParen))
			{
				dataArgStr = mStr.substring(leftParen, rightParen);  // this can be a number or a string						
			}
			else
			{
				dataArgStr = null;
			}
			
			String mLowStr = mStr.toLowerCase(Locale.ENGLISH);
						
			// Several names share a code: addviewportx/y with addcanvasx/y, buttonup and
			// buttondown with buttonnormal and buttonreverse, reset with paintbackground,
			// setalphavalue with setopacity, and setvalue, setbytevalue, setwordvalue and
			// setstringvalue with receivebyte.
			if (mLowStr.startsWith("addcanvasx"))        		method =  0xC0;
			else if (mLowStr.startsWith("addcanvasy"))  		method =  0xC1;
			else if(mLowStr.startsWith("addviewportx"))   	    method =  0xC0;
			else if(mLowStr.startsWith("addviewporty"))  		method =  0xC1;
			else if(mLowStr.startsWith("buttonnormal"))		method =  0x29;
			else if(mLowStr.startsWith("buttonreverse"))   		method =  0x28;
			else if(mLowStr.startsWith("buttonup"))  	   		method =  0x29;
			else if(mLowStr.startsWith("buttondown"))		method =  0x28;	
			else if(mLowStr.startsWith("disable"))       	    method =  0xAF;
			else if(mLowStr.startsWith("disappear"))	    	method =  0x23;
			else if(mLowStr.startsWith("schedule"))	    	method =  0xC5;
			else if(mLowStr.startsWith("execute"))	    	method =  0xC4;
			else if(mLowStr.startsWith("push"))				method =  0xE4;  //vector word to 'pop'
			else if(mLowStr.startsWith("getpubvar"))    	method =  0xE6;	// be sure to add data arg for DataString ...
			else if(mLowStr.startsWith("fastspeed"))    	method =  0x1D;
			else if(mLowStr.startsWith("flick"))    		method =  0x28;
			else if(mLowStr.startsWith("forcehit"))    	method =  0x8; 	//same as receive byte
			else if(mLowStr.startsWith("forcerefresh"))    	method =  0x8E; //forceRefresh will only redraw one layer or above or to the 
																			//lowest sub layer if a sublayer is being drawn
			else if(mLowStr.startsWith("forceupdate"))    	method =  0x10008; //forceUPDATE needs to process layers correctly
			else if(mLowStr.startsWith("inverseregioncolor")) method =  0x2D;
			else if(mLowStr.startsWith("invertregioncolor")) method =  0x2D;
			else if(mLowStr.startsWith("inversestringcolor"))method =  0x2A;
			else if(mLowStr.startsWith("invertstringcolor"))  method =  0x2A;
			else if(mLowStr.startsWith("nextentry"))   	    method =  0x34;
			else if(mLowStr.startsWith("normalregioncolor"))	method =  0x2E;
			else if(mLowStr.startsWith("normalstringcolor"))	method =  0x2B;	
			else if(mLowStr.startsWith("oneframe"))   	    method =  0x19;
			else if(mLowStr.startsWith("paintalpha"))   	method =  0xC;	//copy over region wanted. this itself does not 
																			//do any UPDATEing
			else if(mLowStr.startsWith("paintbackground"))  	method =  0x17;
			else if(mLowStr.startsWith("paintcanvas"))   	method =  0x36;
			else if(mLowStr.startsWith("paint"))  	   		method =  0x0;
			else if(mLowStr.startsWith("pause"))       	    method =  0x10;
			else if(mLowStr.startsWith("playbackwards"))    method =  0x1F;
			else if(mLowStr.startsWith("playforward"))      method =  0x20;
			else if(mLowStr.startsWith("play"))  	   		method =  0x11;
			else if(mLowStr.startsWith("previousentry"))    method =  0x33;
			else if(mLowStr.startsWith("enable"))    method =  0xB0;
			else if(mLowStr.startsWith("reappear"))    method =  0x24;
			else if(mLowStr.startsWith("receivebyte"))    	method =  0x4; 
			else if(mLowStr.startsWith("refresh"))    	method =  0xD0; //Refresh spinner controls only
			else if(mLowStr.startsWith("regularspeed"))    	method =  0x1C;
			else if(mLowStr.startsWith("reset"))    	method =  0x17; // same as paintbackground

			else if(mLowStr.startsWith("savecanvas"))    	method =  0x81;
			else if(mLowStr.startsWith("setalphavalue"))    method =  0x0B; // use same code as setopacity
			else if(mLowStr.startsWith("setopacity"))    	method =  0x0B;
			else if(mLowStr.startsWith("setbytevalue"))    	method =  0x04; // use same code as receivebyte -- only use with schedule
			else if(mLowStr.startsWith("setcanvasx"))    	method =  0xBC;
			else if(mLowStr.startsWith("setcanvasy"))    	method =  0xBD;
			else if(mLowStr.startsWith("setcanvas"))    	method =  0x84;
			else if(mLowStr.startsWith("setdrawop"))    	method =  0x88;
			else if(mLowStr.startsWith("setheight"))    	method =  0xE3;
			else if(mLowStr.startsWith("setlinepattern"))  	method =  0x32;
			else if(mLowStr.startsWith("setlineweight"))   	method =  0x31;
			else if(mLowStr.startsWith("setmax"))    		method =  0xB9;
			else if(mLowStr.startsWith("setmethod"))    	method =  0x15;
			else if(mLowStr.startsWith("setmin"))    		method =  0xB8;
			else if(mLowStr.startsWith("setonvarmethod"))   method =  0x10015;
			else if(mLowStr.startsWith("setonvaruartmethod"))	method =  0x20015;
			else if(mLowStr.startsWith("setonvarvariablenumber")) 	method =  0x10013;
                                             	       			// setVariableNumber holds the new name for the var
			else if(mLowStr.startsWith("setperiod_in_10ms"))method =  0x10014; //	changes timimg in 10msec increments   
			else if(mLowStr.startsWith("setperiod_in_s")) method =  0x14; //	changes timimg in seconds   
			else if(mLowStr.startsWith("setperiod"))    	method =  0x9F;
			else if(mLowStr.startsWith("setprimitive"))    	method =  0x80;
			else if(mLowStr.startsWith("setpulsewidth"))    method =  0xA0;
			else if(mLowStr.startsWith("setporx"))    	method =  0xDB;
			else if(mLowStr.startsWith("setpory"))    	method =  0xDC;
			else if(mLowStr.startsWith("setrepeatdelay_in_10ms"))    method =  0x100A9;
			else if(mLowStr.startsWith("setrepeatdelay"))    method =  0xA9;
			else if(mLowStr.startsWith("setrepeatrate_in_10ms"))    method =  0x10014;
			else if(mLowStr.startsWith("setrepeatrate")) method =  0x14;
			else if(mLowStr.startsWith("setrotation"))    method =  0xDA;
			else if(mLowStr.startsWith("setscalepercent"))   	method =  0xE1;
			else if(mLowStr.startsWith("setspimethod"))    	method =  0x30015;
			else if(mLowStr.startsWith("setstampchar"))   	method =  0x86;
			else if(mLowStr.startsWith("setstampfont"))   	method =  0x85;
			else if(mLowStr.startsWith("setstartpoint"))	method =  0xBB;	
			else if(mLowStr.startsWith("setstringvalue"))   method =  0x04; 	
			else if(mLowStr.startsWith("settrigger"))    	method =  0x8B;
			else if(mLowStr.startsWith("setuartmethod"))    method =  0x30015;	// same as setSPIMethod
			else if(mLowStr.startsWith("setdelayrate_in_10ms"))    method =  0x100A9;
			else if(mLowStr.startsWith("setdelayrate"))    	method =  0xA9;
			else if(mLowStr.startsWith("setstartdelay_in_10ms"))    method =  0x100A9;
			else if(mLowStr.startsWith("setstartdelay"))    method =  0xA9;
			else if(mLowStr.startsWith("setupdaterate_in_10ms"))    method =  0x10014;
			else if(mLowStr.startsWith("setupdaterate")) method =  0x14;
			else if(mLowStr.startsWith("setvariablenumber")) method =  0x13;
			else if(mLowStr.startsWith("setwordvalue"))    method =  0x04;		
			else if(mLowStr.startsWith("setvalue(gettext("))method =  0xD6;
			else if(mLowStr.startsWith("setvalue"))    	method =  0x04; // use same code as receivebyte
			else if(mLowStr.startsWith("setviewmethod"))    method =  0x10015;
			else if(mLowStr.startsWith("setxsamples"))		method =  0xBA; 
			else if(mLowStr.startsWith("setviewportx"))   	method =  0xBC;
			else if(mLowStr.startsWith("setviewporty"))  	method =  0xBD;
			else if(mLowStr.startsWith("setwidth"))    	method =  0xE2;
			else if(mLowStr.startsWith("setx"))    	   		method =  0x89;
			else if(mLowStr.startsWith("sety"))    	   		method =  0x8A;	
			else if(mLowStr.startsWith("slowspeed"))    	method =  0x1B;
			else if(mLowStr.startsWith("stringvalue"))   	method =  0xA;
			else if(mLowStr.startsWith("subcanvasx"))   	method =  0xBE;
			else if(mLowStr.startsWith("subcanvasy"))  	   	method =  0xBF;
			else if(mLowStr.startsWith("subviewportx"))		method =  0xBE;  //same as SubCanvasX
			else if(mLowStr.startsWith("subviewporty"))  	method =  0xBF;
			else if(mLowStr.startsWith("superslowspeed"))   method =  0x1A;
			else if(mLowStr.startsWith("start"))   	    	method =  0x11;
			else if(mLowStr.startsWith("stop"))    	   		method =  0x10;
			else if(mLowStr.startsWith("superfastspeed"))   method =  0x1E;
			else if(mLowStr.startsWith("toggledirection"))  method =  0x21;
			else if(mLowStr.startsWith("toggleregioncolor"))	method =  0x2F;
			else if(mLowStr.startsWith("togglestringcolor"))	method =  0x2C;	
			else if(mLowStr.startsWith("toggleupdating"))   method =  0x12;
			else if(mLowStr.startsWith("uploadimage"))		method =  0x35;			
			else
			{
				throw new Exception (mStr + " is not a valid IWC Control Widget method.");
			}				
			
			return method;
		}
		else
		{
			throw new Exception (hrefStr + " is not a valid IWC Control Widget function.");
		}
	}
	
	/**
	 * Same extraction as getIWCMethodInt against a view table; the value-style names bytevalue,
	 * value, gettext, sendbyte, sendword, stringvalue and wordvalue all give 0x0A, and array gives
	 * 0x1000A, whose low 16 bits are that same code.
	 */
	public int getIWCViewMethodInt(String hrefStr) throws Exception
	{
		String lowStr = hrefStr.toLowerCase(Locale.ENGLISH).trim();
		
		if(lowStr.startsWith("amulet:document."))
		{
			int nameStart = hrefStr.indexOf(".")+1;
			int nameEnd = hrefStr.indexOf(".", nameStart);
			String mStr;
			int leftParen;
			int rightParen;
			int method;
			
			if(nameEnd != -1)		// don't grab the name and name any more
			{
				mStr = hrefStr.substring(nameEnd+1);
			}
			else
			{	
				throw new Exception (hrefStr + " improper format for IWC");
			}
//			check for the data arg and pull out the argument
			leftParen = mStr.indexOf("(")+1;
			rightParen = mStr.lastIndexOf(")");
			if((rightParen != -1) && (leftParen != rightParen))
			{
				dataArgStr = mStr.substring(leftParen, rightParen);  // this can be a number or a string						
			}
			else
			{
				dataArgStr = null;
			}
			
			String mLowStr = mStr.toLowerCase(Locale.ENGLISH);
						
			if (mLowStr.startsWith("array"))   					method =  0x1000A;
			else if (mLowStr.startsWith("bytevalue"))   			method =  0x0A; 	// (byte) same as Value 
			else if (mLowStr.startsWith("filteredbytevalue"))   	method =  0x18; 
			else if (mLowStr.startsWith("filteredvalue"))   		method =  0x18; 
			else if (mLowStr.startsWith("filteredbytemaskedvalue"))	method =  0xFF18; 
			else if (mLowStr.startsWith("maskedvalue"))				method =  0xFF0A; 
			else if (mLowStr.startsWith("value"))   				method =  0x0A;
			else if (mLowStr.startsWith("gettext"))   				method =  0x0A;
			else if (mLowStr.startsWith("maxtextwidth"))   			method =  0xD7;
			else if (mLowStr.startsWith("maxtextheight"))    		method =  0xD8;	
			else if (mLowStr.startsWith("pagecount"))   			method =  0xDD;	
			else if (mLowStr.startsWith("sizecount"))    		method =  0xDE; 
			else if (mLowStr.startsWith("handlex"))				method =  0xDD;
			else if (mLowStr.startsWith("handley"))    			method =  0xDE;
			else if (mLowStr.startsWith("sendbyte"))    			method =  0x0A;  //use same code as ByteValue
			else if (mLowStr.startsWith("sendword"))    			method =  0x0A;  //use same code as ByteValue
			else if (mLowStr.startsWith("stringvalue"))    		method =  0x0A;	// Use same code as GetValue 
			else if (mLowStr.startsWith("wordvalue"))    		method =  0x0A; 
			else if (mLowStr.startsWith("forcehit"))    			method =  0x8;  
			else if (mLowStr.startsWith("getpubvar"))    		method =  0xE6; 
																			
			else
			{
				throw new Exception (mStr + " is not a valid View Widget IWC method.");
			}				
			
			return method;
		}
		else
		{
			throw new Exception (hrefStr + " is not a valid View Widget IWC function.");
		}
	}
	
	/**
	 * Accepts only old-style names with no ). in them: clear gives 0xA4 and set 0xA3, matched by
	 * prefix, so any name starting with set gives 0xA3; a name with a variable part before ). is
	 * refused. It also clears oldNameNewDataArg.
	 */
	public int getGpioMethodInt(String methodString) throws Exception
	{
		int mStart;
		int method;
		String methodStr;
		String varStr;
		String mLowStr;
		String vLowStr;
		
		oldNameNewDataArg = false;
		
		mStart = methodString.indexOf(").");
		
		// conversion necessary to handle reverse/amulet:gpio(0).reverse()
		// so we don't have to do double duty for processing
		// by converting amulet:gpio(0).reverse() to amulet:gpio.(0).reverse()
		if(mStart != -1){				// amulet:gpio(0).reverse()   actual conversion here
			varStr = methodString.substring(0, mStart+1);   // include the closing )
			methodStr = methodString.substring(mStart+2);	// skip the .
		} else {				// amulet:gpio.reverse   old style 
			varStr = "oldstyle()";
			methodStr = methodString;
		}
		
		mLowStr = methodStr.toLowerCase(Locale.ENGLISH);
		vLowStr = varStr.toLowerCase(Locale.ENGLISH);
		
		if(vLowStr.startsWith("oldstyle"))
		{
			if (mLowStr.startsWith("clear"))
			{
				method =  0xA4;
			} else	if (mLowStr.startsWith("set"))				//use 163 as default
			{
				method =  0xA3;
			} else
			{
				throw new Exception (methodString + " is not a valid GPIO Control Widget method.");
			}
		}else
		{
			throw new Exception (vLowStr + " is not a valid GPIO function.");
		}
		
		return method;
	}
	
	/**
	 * Splits at the first ).: with one, the part before it (byte, word, color, string or rpc with
	 * its parentheses) picks a table and the part after picks setValue or its long alias; without
	 * one, the whole text is an old-style name such as byteOut or setWord. oldNameNewDataArg is
	 * cleared first and set only for old-style byteOut, streamOut, stringOut, invokeRPC and
	 * setBaudRate.
	 */
	public int getUARTMethodInt(String methodString) throws Exception
	{
		int mStart;
		int method;
		String methodStr;
		String varStr;
		String mLowStr;
		String vLowStr;
		
		oldNameNewDataArg = false;
		mStart = methodString.indexOf(").");
		
		// conversion necessary to handle reverse/amulet:spi(0).reverse()
		// so we don't have to do double duty for processing
		// by converting amulet:spi(0).reverse() to amulet:spi.(0).reverse()
		if(mStart != -1){				// amulet:spi(0).reverse()   actual conversion here
			varStr = methodString.substring(0, mStart+1);   // include the closing )
			methodStr = methodString.substring(mStart+2);	// skip the .
		} else {				// amulet:spi.reverse   old style 
			varStr = "oldstyle()";
			methodStr = methodString;
		}
		
		mLowStr = methodStr.toLowerCase(Locale.ENGLISH);
		vLowStr = varStr.toLowerCase(Locale.ENGLISH);
		
		if(vLowStr.startsWith("oldstyle"))
		{
			if (mLowStr.startsWith("byteout"))
			{
				method =  0xA6;
				oldNameNewDataArg = true;
			} else if (mLowStr.startsWith("loadflash"))		// LoadFlash =  reset, return, back
			{
				method = 0x16;	
				oldNameNewDataArg = false;
			} else if (mLowStr.startsWith("streamout"))					// Stream Out
			{
				method = 0xA7;
				oldNameNewDataArg = true;
			} else if (mLowStr.startsWith("stringout"))					// String Out
			{
				method = 0xA8;
				oldNameNewDataArg = true;
			} else if   (mLowStr.startsWith("invokerpc"))
			{
				method =  0x9E;
				oldNameNewDataArg = true;
			} else if   (mLowStr.startsWith("setbaudrate"))
			{
				method =  0xCA;
				oldNameNewDataArg = true;
			} else if	(mLowStr.startsWith("setbytevalue"))
			{
				method = 0x9B;
			} else if   (mLowStr.startsWith("setstring"))
			{
				method =  0x93;
			} else	if   (mLowStr.startsWith("setword"))
			{
				method =  0x94;
			} else	if (mLowStr.startsWith("xmodemuploadimage")) // Special Uart Speed Upload
			{				
				method =  0x96; 
			}  else	if (mLowStr.startsWith("setbyte"))
			{
				method = 0x9B;
			} else	
			{
				throw new Exception(methodString + " is not a valid UART/SPI Control Widget method.");
			}
		}
		else if(vLowStr.startsWith("byte"))
		{
			if     (mLowStr.startsWith("setvalue"))				//use 155 as default
			{
				method =  0x9B;
			} else if (mLowStr.startsWith("setbytevalue"))		// setByteValue
			{
				method =  0x9B; 
			} else	
			{
				throw new Exception(methodString + " is not a valid byte(x). Control Widget method.");
			}
		}
		else if(vLowStr.startsWith("word"))
		{
			if     (mLowStr.startsWith("setvalue"))				//use 148 as default
			{
				method =  0x94;
			} else if (mLowStr.startsWith("setwordvalue"))		// setWordValue
			{
				method =  0x94; 
			} else	
			{
				throw new Exception(methodString + " is not a valid word(x). Control Widget method.");
			}
		}
		else if(vLowStr.startsWith("color"))
		{
			// 0x95 is one of the two codes for which setDataParams and StringToValue run the text
			// through colorTo24Bit.
			if     (mLowStr.startsWith("setvalue"))				//use 149 as default
			{
				method = 0x95;	//method name
			}else if (mLowStr.startsWith("setcolorvalue"))		// setColorValue
			{
				method = 0x95;// method name 
			}else	
			{
				throw new Exception(methodString + " is not a valid color(x). Control Widget method.");
			}
		}
		else if(vLowStr.startsWith("string"))
		{
			if     (mLowStr.startsWith("setvalue"))				//use 147 as default
			{
				method =  0x93;
			}else if (mLowStr.startsWith("setstringvalue"))		// setStringValue
			{
				method =  0x93; 
			} else	
			{
				throw new Exception(methodString + " is not a valid string(x). Control Widget method.");
			}
		}
		else if(vLowStr.startsWith("rpc"))
		{
			if     (mLowStr.startsWith("setvalue"))
			{
				method = 0x9E;
			} else if (mLowStr.startsWith("invoke"))
			{
				method = 0x9E;			
			} else if (mLowStr.startsWith("invokerpc"))
			{
				method = 0x9E;			
			} else	
			{
				throw new Exception(methodString + " is not a valid rpc. method.");
			}
		}
		else
			{
				throw new Exception (vLowStr + " is not a valid UART/SPI function.");
			}
		
		return method;
	}
	
	/**
	 * Set by the SPI, UART and USB branches of both parsers: true when no ). follows the first
	 * dot, so the tail is a bare method name; together with oldNameNewDataArg it decides whether
	 * dataArgStr is read from the method's parentheses.
	 */
	protected  boolean oldStyleNaming = false;
	/**
	 * Written only by the four port and GPIO method lookups, which clear it on entry, and set true
	 * only by getUARTMethodInt for old-style names whose parentheses carry data; the parsers read
	 * it right after their lookup, so it reflects the latest lookup.
	 */
	protected  boolean oldNameNewDataArg = false;
	
	/**
	 * Old-style value names only: value(1 and value(pullup give 0xC7, value() and value(opendrain
	 * give 0xC6, maskedValue gives 0xFFC6, and value(0 or value(pulldown give 0xC8 only when
	 * Merlinator.isHighPerformanceCore() is true; everything else throws. Matching is by prefix,
	 * so value(10) counts as value(1.
	 */
	public int getGpioViewMethodInt(String methodString) throws Exception
	{
		int mStart;
		int method;
		String methodStr;
		String varStr;
		String mLowStr;
		String vLowStr;
		
		oldNameNewDataArg = false;
		
		mStart = methodString.indexOf(").");
		
		// conversion necessary to handle reverse/amulet:gpio(0).reverse()
		// so we don't have to do double duty for processing
		// by converting amulet:gpio(0).reverse() to amulet:gpio.(0).reverse()
		if(mStart != -1){				// amulet:gpio(0).reverse()   actual conversion here
			varStr = methodString.substring(0, mStart+1);   // include the closing )
			methodStr = methodString.substring(mStart+2);	// skip the .
		} else {				// amulet:gpio.reverse   old style 
			varStr = "oldstyle()";
			methodStr = methodString;
		}
		
		mLowStr = methodStr.toLowerCase(Locale.ENGLISH);
		vLowStr = varStr.toLowerCase(Locale.ENGLISH);
		
		if(vLowStr.startsWith("oldstyle"))
		{
			if		(mLowStr.startsWith("value(1"))
			{
				method = 0xC7; // same as (pullup)
			} else	if (mLowStr.startsWith("value(pullup"))
			{
				method = 0xC7; 
			} else	if (mLowStr.startsWith("value()"))
			{
				method = 0xC6; // same as (open drain)
			} else	if (mLowStr.startsWith("value(opendrain"))
			{
				method = 0xC6; // same as (open drain)
			} else	if (mLowStr.startsWith("maskedvalue"))
			{
				method = 0xFFC6; 
			} else if (Merlinator.isHighPerformanceCore())
			{ 
				if (mLowStr.startsWith("value(0"))
				{
					method = 0xC8; // same as (pulldown)
				} else	if (mLowStr.startsWith("value(pulldown"))
				{
					method = 0xC8; // pulldown is only available on high performance cores
				} else	
				{
					throw new Exception(methodString + " is not a valid GPIO View Widget method.");
				}
			} else	
			{
				throw new Exception(methodString + " is not a valid GPIO View Widget method.");
			}				
		}else
		{
			throw new Exception (vLowStr + " is not a valid GPIO function.");
		}
		
		return method;
	}
	
	/**
	 * View counterpart of getUARTMethodInt, with the same split at the first ). and the same reset
	 * of oldNameNewDataArg. bytes and words must be tested before byte and word, which they start
	 * with; array on byte(x) or word(x) gives the bytes or words code 0x92 or 0x91, and
	 * maskedvalue puts 0xFF above the value code, e.g. 0xFF98.
	 */
	public int getUARTViewMethodInt(String methodString) throws Exception
	{
		int mStart;
		int method;
		String methodStr;
		String varStr;
		String mLowStr;
		String vLowStr;
		
		oldNameNewDataArg = false;
		
		mStart = methodString.indexOf(").");
		
		// conversion necessary to handle reverse/amulet:spi(0).reverse()
		// so we don't have to do double duty for processing
		// by converting amulet:spi(0).reverse() to amulet:spi.(0).reverse()
		if(mStart != -1){				// amulet:spi(0).reverse()   actual conversion here
			varStr = methodString.substring(0, mStart+1);   // include the closing )
			methodStr = methodString.substring(mStart+2);	// skip the .
		} else {				// amulet:spi.reverse   old style 
			varStr = "oldstyle()";
			methodStr = methodString;
		}
		
		mLowStr = methodStr.toLowerCase(Locale.ENGLISH);
		vLowStr = varStr.toLowerCase(Locale.ENGLISH);
		
		if(vLowStr.startsWith("oldstyle"))
		{
			// Old-style names accept both spellings of each read, mapping every pair to one code:
			// bytevalue and getbyte 0x98, wordvalue and getword 0x99, stringvalue and getstring
			// 0x9A.
			if (mLowStr.startsWith("bytevalue"))			
			{
				method =  0x98; // getByte
			} else if (mLowStr.startsWith("labelvalue"))		
			{
				method =  0x97;
			} else	if (mLowStr.startsWith("stringvalue"))
			{
				method =  0x9A;
			} else if (mLowStr.startsWith("wordvalue"))			
			{
				method =  0x99; 
			} else if (mLowStr.startsWith("getbyte"))			
			{
				method =  0x98; 
			} else if (mLowStr.startsWith("getstring"))		
			{
				method =  0x9A; 
			} else if (mLowStr.startsWith("getword"))
			{
				method =  0x99; 
			} else
			{
				throw new Exception(methodString + " is not a valid UART/SPI View Widget method.");
			}
		}
		else if(vLowStr.startsWith("bytes"))
		{
			if     (mLowStr.startsWith("array"))
			{
				method = 0x92;
			} else if (mLowStr.startsWith("value"))
			{
				method =  0x92;  // use same code as Array
			} else	
			{
				throw new Exception(methodString + " is not a valid bytes(x). View Widget method.");
			}
		}
		else if(vLowStr.startsWith("byte"))
		{
			if(mLowStr.startsWith("value"))
			{
				method = 0x98;
			} else if (mLowStr.startsWith("maskedvalue")) 	
			{
				method = 0xFF98; 
			} else if (mLowStr.startsWith("array"))			
			{
				method =  0x92; 
			} else if (mLowStr.startsWith("bytevalue"))
			{
				method =  0x98; 
			} else
			{
				throw new Exception(methodString + " is not a valid byte(x). View Widget method.");
			}
		}
		else if(vLowStr.startsWith("label"))			
		{
			if     (mLowStr.startsWith("value"))
			{
				method =  0x97; 
			} else	
			{
				throw new Exception(methodString + " is not a valid label(x). View Widget method.");
			}
		}
		else if(vLowStr.startsWith("string"))
		{
			if (mLowStr.startsWith("value"))
			{
				method =  0x9A; 
			} else if (mLowStr.startsWith("gettext"))			
			{
				method =  0x9A; // use same code as GetValue
			} else if (mLowStr.startsWith("stringvalue")) 			
			{
				method =  0x9A; // use same code as GetValue
			} else	
			{
				throw new Exception(methodString + " is not a valid string(x). View Widget method.");
			}
		}
		else if(vLowStr.startsWith("words"))
		{
			if     (mLowStr.startsWith("array"))
			{
				method = 0x91;
			} else if (mLowStr.startsWith("value")) 			
			{
				method =  0x91;// use same code as Array
			} else	
			{
				throw new Exception(methodString + " is not a valid words(x). View Widget method.");
			}
		}
		else if(vLowStr.startsWith("word"))
		{
			if     (mLowStr.startsWith("array"))
			{
				method = 0x91;
			} else	if (mLowStr.startsWith("value"))			
			{
				method =  0x99; 
			} else if (mLowStr.startsWith("maskedvalue")) 	
			{
				method = 0xFF99; 
			} else	if (mLowStr.startsWith("wordvalue"))		
			{
				method =  0x99; 
			} else
			{
				throw new Exception(methodString + " is not a valid word(x). View Widget method.");
			}
		}
		else
		{
			throw new Exception (vLowStr + " is not a valid UART/SPI function.");
		}
		
		return method;
	}

	// Font Attributes	
	protected int fontIndex = 0;  // index into the font list
	protected String fontName = "No Font Name";
	protected String fontFileName = "";
	protected int fontSize = 0;		// 0 is used here as dummy data
	protected int fontStyle = 0;
	/**
	 * Set through Merlinator.initColorTo24Bit when the object is built; setFontColor replaces it.
	 */
	protected int fontColor = Merlinator.initColorTo24Bit("black");
	
	/**
	 * Starts from Merlinator.fontStyle and ORs in each |-separated name under the given params
	 * key, e.g. bold|italic adds 0x01 | 0x02. A plain token resets to 0 and stops the scan, so
	 * bold|plain and plain|bold both give 0; unknown tokens are skipped. The result is returned,
	 * not stored, since the local fontStyle hides the field.
	 */
	protected int setFontStyle(String fStyle)
	{
		int fontStyle = Merlinator.fontStyle;
		
		if(params.containsKey(fStyle))
		{
			String fs = params.get(fStyle);
			StringTokenizer tok = new StringTokenizer(fs, "|", false);
			while (tok.hasMoreTokens())
			{
				String style = tok.nextToken();
				style = style.trim();
				if(style.equalsIgnoreCase("plain"))
				{
					fontStyle = fontStylePlain;				// plain overrides every other style
					break;
				}else if(style.equalsIgnoreCase("bold"))
				{
					fontStyle = fontStyle | fontStyleBold;			// Bold
				}else if(style.equalsIgnoreCase("italic"))
				{
					fontStyle = fontStyle | fontStyleItalic;		// Italic
				}else if(style.equalsIgnoreCase("strike"))
				{
					fontStyle = fontStyle | fontStyleStrike;		// strikethrough
				}else if(style.equalsIgnoreCase("underline"))
				{
					fontStyle = fontStyle | fontStyleUnderline;		// underline
				}
			}
		}

		return fontStyle;
	}

	/**
	 * Overwrites the field on every call with the trimmed font param, or with the given default
	 * when that key is absent, and returns it.
	 */
	public String fontName(String fnDefault) 
	{
		fontName = fnDefault;
		
		if(params.containsKey("font"))
			fontName = params.get("font").trim();
		
		return fontName;
	}
	
	/**
	 * The fontsize text goes to Merlinator.fontSizePicker; without that key the default is stored
	 * and returned.
	 */
	public int fontSize(int fsDefault)
	{
		fontSize = fsDefault;
		if (params.containsKey("fontsize"))
		{
			fontSize = Merlinator.fontSizePicker(params.get("fontsize").trim());	
		}

		return fontSize;
	}
	
	/**
	 * Records the canonical path of the font file at index fi in Merlinator.vFonts. If
	 * getCanonicalPath throws IOException, fontIndex is still set but fontFileName keeps its old
	 * value; an index out of range throws ArrayIndexOutOfBoundsException from Vector.elementAt
	 * after fontIndex has already changed.
	 */
	public void setFontIndex(int fi)
	{
		try {
			fontIndex = fi;
			File f = Merlinator.vFonts.elementAt(fi);
			fontFileName = f.getCanonicalPath();
		} catch(IOException e)  {
		}
	}
	
	/**
	 * Counts ( and ) and returns true when the totals match; only totals are compared. For
	 * string-setting links on the internalram.string, uart.string, usb.string and spi.string
	 * prefixes, and for byteOut and stringOut on uart., usb. and spi. links, the span from the
	 * first quote to the last is removed first, so brackets inside quoted text are not counted.
	 * The prefixes are lower case, so callers pass lower-cased text.
	 */
	public boolean matchParens(String Href)
	{
		// test for an even number of parentheses
		// after removing everything between two quotes of a string argument

		int lp = 0;
		int rp = 0;
		String left;
		String right;
		
		if(Href.startsWith("amulet:internalram.string") || Href.startsWith("amulet:uart.string")
			|| Href.startsWith("amulet:usb.string") || Href.startsWith("amulet:spi.string"))
		{
			if(Href.contains(".setvalue(\""))
			{
				// Cutting from the first to the last double quote keeps setvalue( and its closing
				// ), e.g. amulet:uart.string(0).setvalue("a)") becomes
				// amulet:uart.string(0).setvalue(), which balances.
				left = Href.substring(0, Href.indexOf('\"'));
				right = Href.substring(Href.lastIndexOf('\"')+1, Href.length());
				Href = left + right;
			}else if(Href.contains(".setvalue(gettext(\"")||Href.contains(".setvalue(pgettext(\""))
			{
				left = Href.substring(0, Href.indexOf('\"'));
				right = Href.substring(Href.lastIndexOf('\"')+1, Href.length());
				Href = left + right;
			}else if(Href.contains(".setvalue('"))
			{
				left = Href.substring(0, Href.indexOf('\''));
				right = Href.substring(Href.lastIndexOf('\'')+1, Href.length());
				Href = left + right;
			}else if(Href.contains(".setvalue(gettext(")||Href.contains(".setvalue(pgettext("))
			{
				// Reached for gettext or pgettext text in single quotes, since the double-quoted
				// forms matched the branch above.
				left = Href.substring(0, Href.indexOf('\''));
				right = Href.substring(Href.lastIndexOf('\'')+1, Href.length());
				Href = left + right;
			}else if(Href.contains(".appendchar(\""))
			{
				left = Href.substring(0, Href.indexOf('\"'));
				right = Href.substring(Href.lastIndexOf('\"')+1, Href.length());
				Href = left + right;
			}else if(Href.contains(".appendchar('"))
			{
				left = Href.substring(0, Href.indexOf('\''));
				right = Href.substring(Href.lastIndexOf('\'')+1, Href.length());
				Href = left + right;
			}
		}else if (Href.startsWith("amulet:uart.") || Href.startsWith("amulet:usb.") 
				|| Href.startsWith("amulet:spi."))
		{
			if(Href.contains(".byteout(\""))
			{
				left = Href.substring(0, Href.indexOf('\"'));
				right = Href.substring(Href.lastIndexOf('\"')+1, Href.length());
				Href = left + right;
			}else if(Href.contains(".byteout('"))
			{
				left = Href.substring(0, Href.indexOf('\''));
				right = Href.substring(Href.lastIndexOf('\'')+1, Href.length());
				Href = left + right;
			}else if(Href.contains(".stringout(\""))
			{
				left = Href.substring(0, Href.indexOf('\"'));
				right = Href.substring(Href.lastIndexOf('\"')+1, Href.length());
				Href = left + right;
			}else if(Href.contains(".stringout('"))
			{
				left = Href.substring(0, Href.indexOf('\''));
				right = Href.substring(Href.lastIndexOf('\'')+1, Href.length());
				Href = left + right;
			}
		}


		for(int i = 0; i < Href.length(); i++)
		{
			if(Href.charAt(i) == '(')
					lp++;
			if(Href.charAt(i) == ')')
					rp++;			
		}
		
		if(lp == rp)
			return true;
		else
			return false;
	}	
	
	public VectorString toBytesLink(int Offset, Object o){
		Vector<Integer> bytes = new Vector<Integer>();
		String s = "not yet";
		return (new VectorString(bytes, s));
	}

    public  Vector<Integer> toBytes(int Offset, Object o){
		return new Vector<Integer>();
	}
    
    /**
     * UTF-8 is a charset every Java platform must support, so the fallback is not expected to run;
     * a null string throws NullPointerException from the first call, which the catch takes, and
     * again from the fallback call, which propagates.
     */
    public byte[] getUTF8Bytes(String in)
    {
           byte[] out_bytes;
    	try
    	{
    		out_bytes = in.getBytes("UTF-8");
    	}
    	catch(Exception e)
    	{
    		// fall back to the platform default encoding
    		out_bytes = in.getBytes();
    	}
    	
    	return out_bytes;
    }
}
