/*
 * Builds a numeric-field widget from a table of string parameters and serializes it into a
 * little-endian byte record. The constructor copies the parameters and resolves each color to
 * either a 24-bit value or an index marked by the amulet:internalram.color prefix. It also parses
 * the printf pattern into width, decimals and flag bits, and checks min, max, minFld and maxFld,
 * throwing an Exception that names the field on bad input. fontName, fontSize, numFontName,
 * numFontSize and setNumFontIndex resolve fonts, and setFixedSpace measures glyphs to fix the
 * digit width and display width. toBytesLink writes the header, the numeric config, the font and
 * color records and the label, and must run after setFixedSpace because it writes fieldWidth,
 * fixedSpace, fixedDot and minusPadding.
 */
package gem.amulet.ui;

import gem.Merlinator;
import gem.VectorString;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

//-----------------------------------------------------------------------
public class FldAmulet extends VisibleViewWidget
{
	
	/**
	 * Bits of flagByte. The constructor sets zeroPad, leftJustify, includePlus, altForm and
	 * leadingSpace from the printf flag characters '0', '-', '+', '#' and ' ', and sets lowerHex
	 * for a lowercase 'x' conversion. updateNow is on by default and is cleared by
	 * waitforinit="true".
	 */
	public static final int zeroPad      = 0x01;
	public static final int leftJustify  = 0x02;
	public static final int includePlus  = 0x04;
	public static final int altForm      = 0x08;
	public static final int halt         = 0x10;
	public static final int lowerHex     = 0x20;
	public static final int leadingSpace = 0x40;
	public static final int updateNow    = 0x80;
	
	/**
	 * Bits of spanFlags. negMinFld is set when minfld carries a '-', inverse is set by the span
	 * rules in the constructor, and hex is set for 'x' and 'X' conversions.
	 */
	private static final int   negMinFld  = 0x01;
	private static final int   inverse    = 0x02;
	private static final int   hex        = 0x08;
	
	public static final int ESC_FONT_ID    = 0x01;
	public static final int ESC_FONT_STYLE = 0x02;
	public static final int ESC_BYTE       = 0x1B;
	public static final int FIXED_DOT      = 0x1E;
	public static final int FIXED_SPACE    = 0x1F;
	public static final int FIELD_TERMINATION    = 0xFF;
	
	/**
	 * Collects the vertical and horizontal alignment bits and any color-inversion bits, all ORed
	 * in by the constructor.
	 */
	private int   alignFlags = 0;
	private int borderWidth  = 0;
	private int borderColor  = Merlinator.initColorTo24Bit("black"); 
	
	private String checkMinFld;
	private String checkMaxFld;
	private String checkFormat;
	
    /**
     * Packs the printf width and decimal count as (lSide << 2) | rSide. rSide is at most 3, so it
     * fits the low two bits.
     */
    private int    decimal;     
    private boolean decimalUsed = false;
    private String  hexString;  
    private String  formatLabel;
    private char    printfChar;
    private int  fillColor;
    private int    fillColorAlt;
    private int    fontColorAlt;	
    /**
     * Pixel widths that setFixedSpace measures from the number font: one dot, and the widest digit
     * or sign cell.
     */
    private int     fixedDot = 0;
    private int   fixedSpace = 0;
	
	private int    flagByte = 0x80;    // defaults to waitForUpdateNow
	private int  fieldWidth = 0;
	/**
	 * Raw value range parsed from "min" and "max". Each must be at most 0xFFFF, and min must be
	 * below max.
	 */
	private int         min;
	private int         max;
	/**
	 * Magnitudes of the displayed range ends. A '-' is stripped before parsing and kept in minNeg
	 * and maxNeg instead. For 'f' conversions these hold the value with its decimal point removed.
	 */
	private int       maxFld;
	private int       minFld;    	
	private boolean   minNeg = false;
	/**
	 * Extra pixels by which the cell is wider than the '-' glyph, found in setFixedSpace when
	 * either end is negative.
	 */
	private int  minusPadding = 0;	
	private int  numFontColor = Merlinator.initColorTo24Bit("black");	
	private int      numFontIndex;
	private String   numFontFileName = "";
	private String   numFontName = null;
	private int    numFontSize;
	private int   numFontStyle;
	private boolean   maxNeg = false;
	/**
	 * Distance between minFld and maxFld, counted across zero when only one end is negative.
	 */
	private int       fldSpan;
	private int     spanFlags = 0;
	/**
	 * The printf width, lSide. For a decimal format this count includes the position of the point.
	 */
	private int    totalPrintfChars = 0;
	
	/**
	 * Positions in the converted printf string of the '%' that opens the number spec and of its
	 * conversion letter. Both are written as 16-bit values in toBytesLink.
	 */
	private int percentAt = -1;
	private int formatAt = -1;

	/**
	 * Each color has a pair: a flag that is 0, or 0xFF when the parameter starts with
	 * amulet:internalram.color, and the index taken from that parameter by getArgumentInt.
	 * toBytesLink writes the flag and index ahead of the 24-bit color.
	 */
	private int FontColor_useIR = 0;
	private int FontColor_IR_Index;
	private int NumFontColor_useIR = 0;
	private int NumFontColor_IR_Index;
	private int FontColorAlt_useIR = 0;
	private int FontColorAlt_IR_Index;
	private int FillColor_useIR = 0;
	private int FillColor_IR_Index;
	private int FillColorAlt_useIR = 0;
	private int FillColorAlt_IR_Index;
	private int BorderColor_useIR = 0;
	private int BorderColor_IR_Index;
	
//-----------------------------------------------------------------------
	
	public FldAmulet(Hashtable<String,String> h, int bgColor) throws Exception
	{
		// Works on a shallow copy, so later changes to the caller's table do not reach this
		// widget.
		params=(Hashtable)h.clone();
		
		genericWidgetSetup();
		
		// Starts from the global default font color. The color parameters below may override it.
		fontColor = Merlinator.fontColor;
		
		fontStyle = setFontStyle("fontstyle");
		// With no numfontstyle, the number font uses the same style as the label font.
		if (params.containsKey("numfontstyle"))
			numFontStyle = setFontStyle("numfontstyle");
		else numFontStyle = fontStyle;

		// Four cases: both colors given are parsed independently; numfontcolor alone leaves
		// fontColor at the default; fontcolor alone is copied to the number color, including its
		// index form; neither makes the number color match the default font color.
		if ((params.containsKey("fontcolor")) &&
				(params.containsKey("numfontcolor")))
		{
			String FontClrStr = (params.get("fontcolor")).trim().toLowerCase(Locale.ENGLISH);
			if (FontClrStr.startsWith("amulet:internalram.color"))
			{
				FontColor_useIR = 0xFF;
				FontColor_IR_Index = getArgumentInt(FontClrStr, 0);					
			}
			else
			{
				fontColor = Merlinator.colorTo24Bit(params.get("fontcolor"));
			}
			
			String NumFontClrStr = (params.get("numfontcolor")).trim().toLowerCase(Locale.ENGLISH);
			if (NumFontClrStr.startsWith("amulet:internalram.color"))
			{
				NumFontColor_useIR = 0xFF;
				NumFontColor_IR_Index = getArgumentInt(NumFontClrStr, 0);					
			}
			else
			{
				numFontColor = Merlinator.colorTo24Bit(params.get("numfontcolor"));
			}
		}
		else if ((params.containsKey("numfontcolor"))) 
		{
			String NumFontClrStr = (params.get("numfontcolor")).trim().toLowerCase(Locale.ENGLISH);
			if (NumFontClrStr.startsWith("amulet:internalram.color"))
			{
				NumFontColor_useIR = 0xFF;
				NumFontColor_IR_Index = getArgumentInt(NumFontClrStr, 0);					
			}
			else
			{
				numFontColor = Merlinator.colorTo24Bit(params.get("numfontcolor"));
			}
		}
		else if ((params.containsKey("fontcolor")))
		{
			String FontClrStr = (params.get("fontcolor")).trim().toLowerCase(Locale.ENGLISH);
			if (FontClrStr.startsWith("amulet:internalram.color"))
			{
				FontColor_useIR = 0xFF;
				FontColor_IR_Index = getArgumentInt(FontClrStr, 0);					
				// Only fontcolor is given, so the number color reuses the same internal-RAM index.
				NumFontColor_useIR = 0xFF;
				NumFontColor_IR_Index = getArgumentInt(FontClrStr, 0);					
			}
			else
			{
				fontColor = Merlinator.colorTo24Bit(params.get("fontcolor"));
				numFontColor = fontColor;
			}
		}
		else
		{	
			// No color parameters are given, so both colors equal the global default.
			numFontColor = fontColor;
		}
					
		if (params.containsKey("printf"))
		{
			// checkFormat first holds the whole converted pattern. After the scan it is reused for
			// just the spec characters.
			checkFormat = stringToAmuletOS(params.get("printf"));
			
			percentAt = -1;
			formatAt = -1;
			
			// fbuf gathers the characters between the opening '%' and the conversion letter, such
			// as "05.2" in "Temp %05.2f C".
			StringBuffer fbuf = new StringBuffer();
			StringBuffer lbuf = new StringBuffer();
			boolean gotPercent = false;
			
            // The scan runs in three states: text before any '%', inside a spec after '%', and
            // text after the conversion letter. percentAt and formatAt record where the first two
            // states end.
            for (int i = 0 ; i < checkFormat.length(); i++) 
            {
	            char ch = checkFormat.charAt(i);
	            
	            if (percentAt == -1) 
	            {
	            	if (ch == '%') 
	            	{
	            		percentAt = i;
	            	}
	            	else 
	            	{
	            		lbuf.append(ch);
	            	}	            	
	            }
	            else if (formatAt == -1) 
	            {
	            	// A second '%' is accepted only directly after the first ("%%"). It then ends
	            	// the spec and scanning returns to plain text.
	            	if	(ch == '%') 
	            	{
	            		if (i != percentAt + 1) 
	            		{
	            			throw(new Exception("misplaced % in \"printf\" = \"" + checkFormat + "\" in NumericField "+params.get("name")) );
	            		}
	            		lbuf.append(ch);
	            		percentAt = -1;
	            	}	            	
	            	else 
	            	{
	            		// The first d, i, f, x or X after '%' closes the spec. Every other
	            		// character in between becomes a spec character.
	            		if (ch == 'd' || ch == 'i' || ch == 'f' || ch == 'x' || ch == 'X') 
	            		{
	            			formatAt = i;
	            			lbuf.append((char)ESC_BYTE);
	            		}
	            		else 
	            		{
	            	    	fbuf.append(ch);	
	            		}
	            	}
	            }
	            else 
	            {
					// After the conversion letter, a '%' must be doubled. A single '%' followed by
					// anything else throws.
					if (ch == '%') 
					{
		            	if (gotPercent) 
		            	{
		            		lbuf.append(ch);
		            		gotPercent = false;
		            	}
		            	else 
		            	{
		                    gotPercent = true;
		            	}
					}
					else if (gotPercent) 
					{
	            		throw(new Exception("misplaced % in \"printf\" = \"" + checkFormat + "\" in NumericField "+params.get("name")) );
					}
					else 
					{
						lbuf.append(ch);
					}
	            }
            }
            
            // Throws unless a '%' was found and closed by a conversion letter. A pattern with only
            // "%%" therefore fails.
            if ((percentAt == -1) || (formatAt == -1)) 
            {  
            	throw(new Exception("NumericField "+params.get("name") + " has a printf format exception -- " + checkFormat) );
            }
            else 
            {
            	int lSide;
            	int rSide;
            	int numOfFlags;
                // The conversion letter selects hex or decimal handling for the rest of the
                // constructor and for setFixedSpace.
                printfChar = checkFormat.charAt(formatAt);
                formatLabel = 	stringToAmuletOS(params.get("printf"));
                checkFormat = fbuf.toString(); 	
                
                if (printfChar == 'f') 
                {
                    if (checkFormat.indexOf('.') == -1) 
                    {
                        throw(new Exception("missing decimal point in \"printf\" in NumericField "+params.get("name")));	
                    }	    
                    // For 'f' the width digits sit just before the '.', and everything before them
                    // counts as flag characters. Example: spec "05.2" gives numOfFlags 1, lSide 5,
                    // rSide 2.
                    numOfFlags = checkFormat.indexOf(".") - 1;
                }
                else
                {
                    // Without a '.', the trailing digits are taken as the width. Example: spec
                    // "-4" gives one flag and lSide 4.
                    numOfFlags = checkFormat.length() - 1;
                }    
                
                int dot = checkFormat.indexOf('.');
                if ((printfChar == 'x') || (printfChar == 'X')) spanFlags |= hex;
                // Both loops find where the width digits start, measured against widthEnd. The
                // backward loop walks over the trailing digits. The forward loop then hands
                // leading zeros back to the flags, keeping at least one width digit. Example: spec
                // "005" starts with numOfFlags 2; the backward loop gives 0 and the forward loop
                // gives 2, so lSide is 5 and both '0's set zeroPad.
                int widthEnd = numOfFlags + 1;
                while ((numOfFlags > 0) && Character.isDigit(checkFormat.charAt(numOfFlags - 1))) numOfFlags--;
                while ((numOfFlags < widthEnd - 1) && (checkFormat.charAt(numOfFlags) == '0')) numOfFlags++;
                lSide = Integer.parseInt(checkFormat.substring(numOfFlags, widthEnd));
                if (lSide > 16) 
                {
                    throw(new Exception("maximum of 16 total characters in \"printf\" in NumericField "+params.get("name")));	
                }
                rSide = 0;
                if (dot != -1) 
                {
                	// Only the single character after '.' is read. For "05.2" that is the '2' at
                	// index 3.
                	rSide = Integer.parseInt(checkFormat.substring(dot + 1,dot + 2));
                }
                if (rSide > 3) 
                {
                    throw(new Exception("maximum of 3 digits to the right of the decimal point in NumericField "+params.get("name")));	
                }
                // Example: "05.2" gives lSide 5 and rSide 2, so decimal = (5 << 2) | 2 = 22.
                decimal = (lSide << 2) | rSide;
                totalPrintfChars = lSide;
                if (rSide != 0)
                {        	
                	decimalUsed = true;
                }	    
                // Every character before the width digits is checked against the known flag
                // characters. Unrecognized characters are skipped without error.
                for (int j = 0; j < numOfFlags; j++) 
                {
                    char flagChar = checkFormat.charAt(j);
                    if (flagChar == '0') 
                    {
                		flagByte |= zeroPad;
                    }
                    else if (flagChar == '-') 
                    {
                    	flagByte |= leftJustify;
                    }
                    else if (flagChar == '+') 
                    {
                    	flagByte |= includePlus;	
                    }
                    else if (flagChar == '#') 
                    {
                    	flagByte |= altForm;
                    }
                    else if (flagChar == ' ') 
                    {
                    	flagByte |= leadingSpace;
                    }
                }
                // A lowercase 'x' sets lowerHex. An uppercase 'X' leaves it clear.
                if (printfChar == 'x') 
                {
                	flagByte |= lowerHex;
                }
                // Border, colors, alignment and the range checks are all handled inside this
                // branch, so they run only after a valid printf pattern.
                if (params.containsKey("border"))
                {
                	borderWidth = convertInt(params.get("border"));
                }	
                if (params.containsKey("bordercolor"))
                {
            		String BorderClrStr = (params.get("bordercolor")).trim().toLowerCase(Locale.ENGLISH);
            		if (BorderClrStr.startsWith("amulet:internalram.color"))
            		{
            			BorderColor_useIR = 0xFF;
            			BorderColor_IR_Index = getArgumentInt(BorderClrStr, 0);					
            		}
            		else
            		{
            			borderColor     = Merlinator.colorTo24Bit(params.get("bordercolor"));
            		}
                }
                // Without fillcolor, the fill uses the bgColor passed to the constructor.
                if (params.containsKey("fillcolor"))
                {
            		String FillClrStr = (params.get("fillcolor")).trim().toLowerCase(Locale.ENGLISH);
            		if (FillClrStr.startsWith("amulet:internalram.color"))
            		{
            			FillColor_useIR = 0xFF;
            			FillColor_IR_Index = getArgumentInt(FillClrStr, 0);					
            		}
            		else
            		{
            			fillColor = Merlinator.colorTo24Bit(params.get("fillcolor"));
            		}
                }
                else
                {
                	// default:------------------------
                	fillColor = bgColor;
                }		
                // Without fillcoloralt, the alternate fill takes the font color, or its
                // internal-RAM index. fontColor must therefore be settled before this point.
                if (params.containsKey("fillcoloralt"))
                {
              		String FillClrAltStr = (params.get("fillcoloralt")).trim().toLowerCase(Locale.ENGLISH);
            		if (FillClrAltStr.startsWith("amulet:internalram.color"))
            		{
            			FillColorAlt_useIR = 0xFF;
            			FillColorAlt_IR_Index = getArgumentInt(FillClrAltStr, 0);					
            		}
            		else
            		{
                	 fillColorAlt = Merlinator.colorTo24Bit(params.get("fillcoloralt"));
            		}
                }		
                else
                {
                    // default:------------------------
	               	if (FontColor_useIR == 0xFF)
	            	{
	               		FillColorAlt_useIR = 0xFF;
	               		FillColorAlt_IR_Index = FontColor_IR_Index;
	            	}
	            	else
	            	{
	            		fillColorAlt =  fontColor;
	            	}
                }		
                // Without fontcoloralt, the alternate font color takes the fill color or its
                // index. This relies on fillcolor being resolved just above. By default the
                // alternate pair swaps the normal font and fill colors.
                if (params.containsKey("fontcoloralt"))
                {
               		String FontClrAltStr = (params.get("fontcoloralt")).trim().toLowerCase(Locale.ENGLISH);
            		if (FontClrAltStr.startsWith("amulet:internalram.color"))
            		{
            			FontColorAlt_useIR = 0xFF;
            			FontColorAlt_IR_Index = getArgumentInt(FontClrAltStr, 0);					
            		}
            		else
            		{
	                	 fontColorAlt = Merlinator.colorTo24Bit(params.get("fontcoloralt"));
            		}
                }
                else
                {
                	// default:--------------------------
                	if (FillColor_useIR == 0xFF)
                	{
                		FontColorAlt_useIR = 0xFF;
                		FontColorAlt_IR_Index = FillColor_IR_Index;
                	}
                	else
                	{
                		fontColorAlt = fillColor;
                	}
                }
                if (params.containsKey("verticalalign"))
                {
                    alignFlags |= verticalAlignment(params.get("verticalalign"));
                }
                else 
                {
                    // vertical_middle = 0x20;
                    alignFlags |= 0x20;
                }	    
                if (params.containsKey("horizontalalign"))
                {
                    alignFlags |= horizontalAlignment(params.get("horizontalalign"));
                }
                else 
                {
                    // horizontal_Left = 0x01;
                    alignFlags |= 0x01;
                }	    
                if (params.containsKey("colorinvert")) 
                {
        			String colorInvStr =(params.get("colorinvert")).trim().toLowerCase(Locale.ENGLISH);
        			alignFlags |= colorInversion(colorInvStr);
                }
                // Only the exact text "true" clears updateNow and sets widget flag bit 0x800. Any
                // other value leaves the defaults.
                if (params.containsKey("waitforinit"))
                {
            		String initStr = (params.get("waitforinit")).trim().toLowerCase(Locale.ENGLISH);
            		if (initStr.equals("true")) 
            		{
            			flagByte    &= (~updateNow);
            			widgetFlags |= 0x800;
            		}
                }
                // "min" and "max" are required and must each be at most 0xFFFF.
                if (params.containsKey("min")) 
                {
                	hexString = (params.get("min")).trim();
                    min = convertInt(hexString);			
                    if (min > 0xFFFF)
                    {		
                        throw(new Exception("Maximum value for \"min\" = 0xffff in NumericField "+params.get("name")));	
                    }
                }
                else
                {
                    throw(new Exception("Missing \"min\" in NumericField "+params.get("name")));	
                }
                if (params.containsKey("max")) 
                {
                	hexString = (params.get("max")).trim();
                    max = convertInt(hexString);
                    if (max > 0xFFFF)
                    {		
                        throw(new Exception("Maximum value for \"max\" = 0xffff in NumericField "+params.get("name")));	
                    }
                }
                else 
                {
                    throw(new Exception("Missing \"max\" parameter in NumericField "+params.get("name")));	
                }
                // Equal values also throw, so the raw range always spans at least one step.
                if (min >= max)
                {		
                    throw(new Exception("\"min\" must be less than \"max\" in NumericField "+params.get("name")));	
                }
                // Both minfld and maxfld are required. Hex conversions take the else branch below,
                // and d, i and f take this one.
                if (params.containsKey("minfld")) 
                {
                    if (params.containsKey("maxfld")) 
                    {
                        if ((printfChar != 'x') && (printfChar != 'X'))
                        {
                        	// Not hex
                            if (!( (printfChar == 'f')
                                   || (printfChar == 'd')
                                   || (printfChar == 'i')))
                            {
                            	throw(new Exception("%"+checkFormat+printfChar+" is not a supported printf format in NumericField "+params.get("name")));	
                            }
                            // The raw text is kept in checkMinFld and checkMaxFld, because the 'f'
                            // branch below reads the decimal places from it.
                            checkMinFld = (params.get("minfld")).trim();
                            
                            checkMaxFld = (params.get("maxfld")).trim();    
                            int minChars = checkMinFld.length();
                            int maxChars = checkMaxFld.length();
                            // Any '-' marks that end as negative and is replaced by a space and
                            // trimmed. The remaining magnitude is what gets parsed.
                            if (checkMinFld.indexOf('-') != -1)
                            {
                            	minNeg = true;
                            	spanFlags |= negMinFld;
                            	checkMinFld = checkMinFld.replace('-',' ');
                            	checkMinFld = checkMinFld.trim();
                            }
                            if (checkMaxFld.indexOf('-') != -1)
                            {
                            	maxNeg = true;
                            	checkMaxFld = checkMaxFld.replace('-',' ');
                            	checkMaxFld = checkMaxFld.trim();
                            }
                            // For d and i the magnitudes are parsed here. For 'f' they are parsed
                            // later, once the decimal point has been removed.
                            if ((printfChar == 'd') || (printfChar == 'i'))
                            {
                            	maxFld = convertInt(checkMaxFld);
                            	minFld = convertInt(checkMinFld);
                            }
                            if ((maxChars < minChars))	
                            {
                                maxChars = minChars;	
                            }
                        }
                        else 
                        {	// End of not hex  
                        	// Hex field
                        	hexString = (params.get("minfld")).trim(); 
                        	
                            int minChars = hexString.length();
                            // Hex ends must carry a 0x or 0X prefix. The digits after it are
                            // parsed in base 16 and masked to 32 bits.
                            if (hexString.startsWith("0x") || (hexString.startsWith("0X")))
                            {    
                            	minFld = (int)(Long.parseLong(hexString.substring(2),16) & 0xFFFFFFFFL);
                            }	
                            else
                            {
                                throw(new Exception("minFld must be in hex since printf field requires it in NumericField "+params.get("name")));		
                            }                        
                        	hexString = (params.get("maxfld")).trim();    
                            int maxChars = hexString.length();
                            
                            if (hexString.startsWith("0x") || (hexString.startsWith("0X")))
                            {
                            	maxFld = (int)(Long.parseLong(hexString.substring(2),16) & 0xFFFFFFFFL);
                            }
                            else
                            {
    	                        throw(new Exception("maxFld must be in hex since printf field requires it in NumericField "+params.get("name")));	
                            }
                            if ((maxChars < minChars))	
                            {
                                maxChars = minChars;	
                            }
                            if ((flagByte & 0x08) != 0x08)
                            {
                               // no altForm option means no "0x" in printf-- subtract 2
                			   maxChars = maxChars - 2;	
                			}
                        } // end of else (hex)      
                        // For 'f', both ends must contain a point followed by exactly as many
                        // digits as the spec's decimals.
                        if (printfChar == 'f') 
                        {
                            // Reads every digit after the spec's '.'. For "05.2", checkNumDec is
                            // 2, so "12.50" fails and "12.5" is not rejected by this test.
                            int checkNumDec = Integer.parseInt(checkFormat.substring(checkFormat.indexOf('.') + 1));
                            if (checkMinFld.indexOf('.') != -1)        
                            {
                            	if (checkNumDec != (checkMinFld.length() - checkMinFld.indexOf('.') - 1))
                            	{
	                                throw(new Exception("Incorrect number of decimal places in \"minFld\" " + checkMinFld +" in NumericField "+params.get("name")));	
                            	}
                            	// The point is removed and the digits are parsed as one integer.
                            	// Example: "12.50" with two decimals becomes 1250.
                            	int decAtMin = checkMinFld.indexOf('.');
                    			StringBuffer strBufMinFld = new StringBuffer();                                                         
                                strBufMinFld.append(checkMinFld.substring(0, decAtMin));
                                strBufMinFld.append(checkMinFld.substring(decAtMin + 1));
                                minFld = (int)(Long.parseLong(strBufMinFld.toString()) & 0xFFFFFFFFL);
                            }		
                            else
                            {
                                throw(new Exception("Missing decimal point in \"minFld\" parameter in NumericField "+params.get("name")));	
                            }
                            if (checkMaxFld.indexOf('.') != -1)        
                            {
                            	if (checkNumDec != (checkMaxFld.length() - checkMaxFld.indexOf('.') - 1))
                            	{ 
	                                throw(new Exception("Incorrect number of decimal places in \"maxFld\" " + checkMaxFld +" in NumericField "+params.get("name")));	
                            	}
                            	int decAtMAx = checkMaxFld.indexOf('.');
                    			StringBuffer strBufMaxFld = new StringBuffer();                                                         
                                strBufMaxFld.append(checkMaxFld.substring(0, decAtMAx));
                                strBufMaxFld.append(checkMaxFld.substring(decAtMAx + 1));
                                maxFld = (int)(Long.parseLong(strBufMaxFld.toString()) & 0xFFFFFFFFL);

                            }		
                            else
                            {
                                throw(new Exception("Missing decimal point in \"maxFld\" parameter in NumericField "+params.get("name")));	
                            }
                        }                        
                        // The raw range max - min, used in the overflow test below.
                        int halfSpan = max - min;
                        // The span is always a positive distance, and inverse records direction.
                        // With both ends positive, inverse is set when maxFld is not greater than
                        // minFld. With both negative, the magnitudes compare the other way round.
                        if (!minNeg && !maxNeg)
                        {        
                        	// maxFld and minFld both positive
                            if (maxFld > minFld) 
                            {
                            	fldSpan = maxFld - minFld;
                            }
                            else
                            {
                                spanFlags |= inverse;
                                fldSpan = minFld - maxFld;
                            }
                        }
                        else if (minNeg == true && maxNeg == true)
                        {
                            if (maxFld > minFld) 
                            {
                                spanFlags |= inverse;
                                fldSpan = maxFld - minFld;
                            }
                            else
                            {
                                fldSpan = minFld - maxFld;
                            }
                        }	
                        else if (minNeg == true) 
                        {
                            // When only minfld is negative the magnitudes add across zero.
                            // Example: minfld "-10" and maxfld "20" give fldSpan 30.
                            fldSpan = maxFld + minFld;
				        }
				        else if  (maxNeg == true) 
                        {
                            // When only maxfld is negative the span also adds magnitudes, and
                            // inverse is set.
                            spanFlags |= inverse;
                            fldSpan = maxFld + minFld;
				        }
                        // The magnitudes and the span are each written as 16 bits in toBytesLink,
                        // so anything above 0xFFFF throws.
                        if (minFld > 0xFFFF)
                        {		
                            throw(new Exception("Maximum value for \"minFld\" = 0xffff in NumericField "+params.get("name")));	
                        }
                        if (maxFld > 0xFFFF)
                        {		
                            throw(new Exception("Maximum value for \"maxFld\" = 0xffff in NumericField "+params.get("name")));	
                        }
                        if (fldSpan > 0xFFFF)
                        {		
                            throw(new Exception("Span of maxFld - minFld must be less than 0xffff in NumericField "+params.get("name")));	
                        }        
                        // The total is max times fldSpan plus halfSpan, compared with 0xFFFFFFFF.
                        // Example: max 100, fldSpan 30 and min 0 give 100 * 30 + 100 = 3100, which
                        // passes.
                        long checkTotal = (max * fldSpan) + halfSpan;
		                if (checkTotal > 0xFFFFFFFFL)
		                {		
		                    throw(new Exception("OverFlow in NumericField "+params.get("name")+" (adjust min, max, minFld, or maxFld)"));	
		                }
                    }
                    else
                    {
                    	throw(new Exception("Missing \"maxFld\" parameter in NumericField "+params.get("name")));	
                    }
                }   // end of if (params.containsKey("minfld"))
                else
                {
                	throw(new Exception("Missing \"minFld\" parameter in NumericField "+params.get("name")));	
                }           
            }    // end of else printfChar
        }
        else
        {
        	// printf is mandatory, so a field without it never reaches the color, range or
        	// alignment parsing.
        	throw(new Exception("Missing \"printf\" parameter in NumericField "+params.get("name")));	
        }
	}
	
//-------------------------
	@Override
	public String fontName(String fnDefault)
	{
		// Stores the result in the inherited fontName field as well as returning it. A "font"
		// parameter overrides the default.
		fontName = fnDefault;
		
		if (params.containsKey("font"))
		{	
			fontName = (params.get("font")).trim();
		}
		return fontName;
	}

//-------------------------------
	@Override
	public int fontSize(int fsDefault) 
	{
		
		// Stores the resolved size in the inherited fontSize field. numFontSize falls back to that
		// field.
		fontSize = fsDefault;

		if (params.containsKey("fontsize")) 
        {
			fontSize = Merlinator.fontSizePicker((params.get("fontsize")).trim());
		}
		return fontSize;
	}
	
//-------------------------
	public String numFontName(String defaultFont) 
	{

		// Tries numfont first, then font, then the supplied default. The result is kept for the
		// width warning in setFixedSpace.
		if (params.containsKey("numfont")) 
        {
			numFontName = (params.get("numfont")).trim();
		}
		else if (params.containsKey("font")) 
		{
			numFontName = (params.get("font")).trim();
		}
		else
		{
			numFontName = defaultFont;
		}
		return numFontName;
	}

//----------------------------
	public int numFontSize() 
	{
		// Call fontSize first: with neither numfontsize nor fontsize present, the result is
		// whatever the fontSize field already holds.
		numFontSize = fontSize;
		if (params.containsKey("numfontsize")) 
        {
			numFontSize = Merlinator.fontSizePicker((params.get("numfontsize")).trim());
		}
		else if (params.containsKey("fontsize"))
		{
			numFontSize = Merlinator.fontSizePicker((params.get("fontsize")).trim());
		}
		return numFontSize;
	}
	
//----------------------------
	public void setNumFontIndex(int fi)
	{
		// Records the index and looks up its file in Merlinator.vFonts. The canonical path becomes
		// the file name written by toBytesLink, and it stays unchanged if getCanonicalPath throws
		// IOException.
		try 
		{
			numFontIndex = fi;
			File f = Merlinator.vFonts.elementAt(fi);
			numFontFileName = f.getCanonicalPath();
		}
		catch(IOException  e)
		{
		}		
	}

//------------------------------
    public String setFixedSpace(Vector<File> fFileV) throws Exception
   {
    	
    	String retStr = null;
    	// Every glyph to compare with "0". Unused slots stay "0", so the decimal case compares
    	// only 1 to 9 and the hex cases add six letters.
    	String fontChars[] = new String[15];
		fontChars[0] = "0";
		fontChars[1] = "0";
		fontChars[2] = "0";
		fontChars[3] = "0";
		fontChars[4] = "0";
		fontChars[5] = "0";
		fontChars[6] = "0";
		fontChars[7] = "0";
		fontChars[8] = "0";
		fontChars[9] = "0";
		fontChars[10] = "0";
		fontChars[11] = "0";
		fontChars[12] = "0";
		fontChars[13] = "0";
		fontChars[14] = "0";
    	
    	// The letter set follows the conversion case, so 'x' measures a to f and 'X' measures A to
    	// F.
    	if (printfChar == 'x')
    	{
    	    String fontArray[] = {"1","2","3","4","5","6","7","8","9",
    	    		              "a","b","c","d","e","f"};
    	    System.arraycopy(fontArray, 0, fontChars, 0, fontArray.length);
    	}
    	else if (printfChar == 'X')
    	{
    		String fontArray[] = {"1","2","3","4","5","6","7","8","9",
    				              "A","B","C","D","E","F"};
    		System.arraycopy(fontArray, 0, fontChars, 0, fontArray.length);
    	}
    	else
    	{
    		String fontArray[] = {"1","2","3","4","5","6","7","8","9"};
    		System.arraycopy(fontArray, 0, fontChars, 0, fontArray.length);
    	}

    	// Measures with style 0 from numFontIndex, so setNumFontIndex must have run. Style effects
    	// are added afterwards from numFontStyle.
    	fontAmulet  font = new fontAmulet(numFontIndex, 0, fFileV);
    	
    	fixedSpace = font.stringWidth("0");
    	fixedDot = font.stringWidth(".");   	

	    // Any glyph whose width differs from "0" produces the warning text, and the widest one
	    // becomes fixedSpace. Example: "0" at 7 and "4" at 8 give fixedSpace 8.
	    for (int i = 0; i< fontChars.length; i++)
    	{
    		int curWidth = font.stringWidth(fontChars[i]);
    		if (curWidth != fixedSpace)
    		{
    			retStr = "in NumericField.class, the " + numFontName + " numbers are not all the same width.";
    			if (curWidth > fixedSpace)
    			{
    				fixedSpace = curWidth;
    			}
    		}
    	}

	    // Widens the cell for '+' when includePlus (0x04) is set in flagByte.
	    if (((flagByte & 0x04) == 0x04) && (font.stringWidth("+") > fixedSpace))
	    {
			fixedSpace = font.stringWidth("+");
	    }
	    // With either end negative, the cell also fits '-'. minusPadding is taken after any
	    // widening, so it is never negative.
	    if (minNeg || maxNeg)
	    {
	    	if (font.stringWidth("-") > fixedSpace)
	    		fixedSpace = font.stringWidth("-");

	    	minusPadding = fixedSpace - font.stringWidth("-");  
	    }
	    
	    int glyphWidth = fixedSpace;    // default
	    int decWidth = fixedDot;
	    
	    // Style bit 0x01 adds one pixel to each digit cell and to the dot.
	    if ((numFontStyle & 0x01) == 0x01)
	    {
	    	 glyphWidth += 1;
	    	 decWidth += 1;
	    }
	    	
		// The point takes one of the lSide positions. Example: lSide 5, glyph 8 and dot 4 give 8 *
		// 4 + 4 = 36 when decimals are used, and 5 * 8 = 40 otherwise.
		if ( decimalUsed )
	    {
	    	this.fieldWidth = (glyphWidth * (totalPrintfChars - 1)) + decWidth;
	    }
		else
		{
			fieldWidth = (glyphWidth * totalPrintfChars);
		}

	    // Style bit 0x02 adds half the "0" glyph height, rounded down. Example: height 15 adds 7.
	    if ((numFontStyle & 0x02) == 0x02)
		{
			int glyphHeight = font.fontHeight("0");
			this.fieldWidth += (glyphHeight/2);    // quick & dirty slant offset
		}
	    // Null when all glyphs match the width of "0". Otherwise the text is a warning, and the
	    // widths above are still set.
	    return retStr;
    }
   
//------------------------------
   public String verifyNumFontHeight(Vector<File> fFileV) throws Exception
   {
	   String retStr = null;
	   
	   // Returns a message when the widget height is below the "0" glyph height in the number font
	   // and style, and null otherwise.
	   fontAmulet font = new fontAmulet(numFontIndex, numFontStyle, fFileV);
	   int fontHeight = font.fontHeight("0");
	   if (dim.height < fontHeight)
	   {
		   retStr = "Due to height of numFont used, height of NumericField.class object should be >= "
			   + fontHeight;
	   }
	   return retStr;
   }

//------------------------------
   public String verifyFontHeight(Vector<File> fFileV) throws Exception
   {
	   String retStr = null;
	   
	   // Runs the same check as verifyNumFontHeight, using the label font index and style.
	   fontAmulet font = new fontAmulet(fontIndex, fontStyle, fFileV);
	   int fontHeight = font.fontHeight("0");
	   if (dim.height < fontHeight)
	   {
		   retStr = "Due to height of font used, height of NumericField.class object should be >= "
			   + fontHeight;
	   }
	   return retStr;
   }

//-------------------------------
	
@Override
public VectorString toBytesLink(int Offset, Object o)
{
		
	// Offsets reported in sb start after 8 bytes reserved ahead of the bytes built here. Every
	// multi-byte value is written low byte first.
	int newOff = Offset;
    
    Vector<Integer>   bytes = new  Vector<Integer>();
    StringBuffer   sb = new StringBuffer();	
    
	// ------------------------- struct UI_Link
	newOff += (2 * (1 + 3));	  //UI_LinkStart  "reserve space" to increment offset

	// UI_Link: origin, size, the same rectangle again as the picture area, the object number,
	// widgetFlags, opacity and padding, 24 bytes in all.
	bytes.addElement(new Integer((origin.x >> 0) & 0xff));                                                         
	bytes.addElement(new Integer((origin.x >> 8) & 0xff));                                     
	bytes.addElement(new Integer((origin.y >> 0) & 0xff));                                
	bytes.addElement(new Integer((origin.y >> 8) & 0xff));            
	bytes.addElement(new Integer((dim.width >> 0) & 0xff));                                         
	bytes.addElement(new Integer((dim.width >> 8) & 0xff));              
	bytes.addElement(new Integer((dim.height >> 0) & 0xff));        
	bytes.addElement(new Integer((dim.height >> 8) & 0xff));
	bytes.addElement(new Integer((origin.x >> 0) & 0xff));    // picture_x                                                     
	bytes.addElement(new Integer((origin.x >> 8) & 0xff));                                     
	bytes.addElement(new Integer((origin.y >> 0) & 0xff));                                 
	bytes.addElement(new Integer((origin.y >> 8) & 0xff));          
	bytes.addElement(new Integer((dim.width >> 0) & 0xff));    // picture_width                                                 
	bytes.addElement(new Integer((dim.width >> 8) & 0xff));     
	bytes.addElement(new Integer((dim.height >> 0) & 0xff));   // picture_height           
	bytes.addElement(new Integer((dim.height >> 8) & 0xff));    
	bytes.addElement(new Integer((myObjNum >> 0) & 0xff));   
	bytes.addElement(new Integer((myObjNum >> 8) & 0xff));    
	bytes.addElement(new Integer((widgetFlags >> 0) & 0xff));   
	bytes.addElement(new Integer((widgetFlags >> 8) & 0xff)); 
	bytes.addElement(new Integer(opacity));    // transparent
	bytes.addElement(new Integer(0));    // transparent
	bytes.addElement(new Integer(0));    // unused
	bytes.addElement(new Integer(0));    // unused
    // ------------------------- end of UI_Link
	
	// Beginning of numConfig
	
	
	bytes.addElement(new Integer((origin.x >> 0) & 0xff));    // x                                                     
	bytes.addElement(new Integer((origin.x >> 8) & 0xff));                                     
	bytes.addElement(new Integer((origin.y >> 0) & 0xff));    // y                               
	bytes.addElement(new Integer((origin.y >> 8) & 0xff));       
	// disp_width is the fieldWidth computed by setFixedSpace, not the widget width.
	bytes.addElement(new Integer((fieldWidth >> 0) & 0xff));    // disp_width                                                 
	bytes.addElement(new Integer((fieldWidth >> 8) & 0xff));     
	bytes.addElement(new Integer((dim.height >> 0) & 0xff));   // height            
	bytes.addElement(new Integer((dim.height >> 8) & 0xff));
	// percentAt and formatAt go out as 16-bit values. Both are non-negative here, because the
	// constructor throws otherwise.
	bytes.addElement(new Integer((percentAt >> 0) & 0xff));   
	bytes.addElement(new Integer((percentAt >> 8) & 0xff));    
	bytes.addElement(new Integer((formatAt >> 0) & 0xff));   
	bytes.addElement(new Integer((formatAt >> 8) & 0xff));    
	bytes.addElement(new Integer(0));   
	bytes.addElement(new Integer(0));    
	bytes.addElement(new Integer(0));   
	bytes.addElement(new Integer(0));   // unused
 
	// Records the offset where the font record starts. Example: 24 link bytes plus 16 config bytes
	// put it at Offset + 8 + 40 = Offset + 48.
	sb.append((newOff + bytes.size())
		+ "="
		+ fontFileName 
		+ "\r\n");
  	    
	// Font record of 12 bytes: index, style, a zero, the internal-RAM flag and index, opacity, a
	// pad, and the 32-bit color.
	bytes.addElement(new Integer((fontIndex >> 0) & 0xff));
	bytes.addElement(new Integer((fontIndex >> 8) & 0xff));
	bytes.addElement(new Integer(fontStyle));
	bytes.addElement(new Integer(0));  // extra   	                
	bytes.addElement(new Integer(FontColor_useIR));
	bytes.addElement(new Integer(FontColor_IR_Index)); 
	bytes.addElement(new Integer(opacity));   
	bytes.addElement(new Integer(0));  // pad
	bytes.addElement(new Integer((fontColor >> 0)  & 0xff));
	bytes.addElement(new Integer((fontColor >> 8)  & 0xff));
	bytes.addElement(new Integer((fontColor >> 16) & 0xff));
	bytes.addElement(new Integer((fontColor >> 24) & 0xff));	        	

	// The number font record has the same 12-byte layout. It starts at Offset + 60, which this
	// line records.
	sb.append((newOff + bytes.size())
		+ "="
		+ numFontFileName
		+ "\r\n");
	
	bytes.addElement(new Integer((numFontIndex>> 0) & 0xff));
	bytes.addElement(new Integer((numFontIndex>> 8) & 0xff));
	bytes.addElement(new Integer(numFontStyle));
	bytes.addElement(new Integer(0));  	 
	bytes.addElement(new Integer(NumFontColor_useIR));
	bytes.addElement(new Integer(NumFontColor_IR_Index));
	bytes.addElement(new Integer(opacity));
	bytes.addElement(new Integer(0));  	 
	bytes.addElement(new Integer((numFontColor >> 0) & 0xff));
	bytes.addElement(new Integer((numFontColor >> 8) & 0xff));
	bytes.addElement(new Integer((numFontColor >> 16) & 0xff));
	bytes.addElement(new Integer((numFontColor >> 24) & 0xff));  
  
	// These fields go in as single elements without masking, including the packed decimal,
	// flagByte and spanFlags.
	bytes.addElement(new Integer(fixedSpace));
	bytes.addElement(new Integer(fixedDot));
	bytes.addElement(new Integer(minusPadding));
	bytes.addElement(new Integer(alignFlags));    // alignFlags   
	bytes.addElement(new Integer(borderWidth));                                         
	bytes.addElement(new Integer(decimal));  	 
	bytes.addElement(new Integer(flagByte));  	 
	bytes.addElement(new Integer(spanFlags));  	 
	// Then five 16-bit values in order: min, min, max, minFld and fldSpan, followed by two zero
	// bytes.
	bytes.addElement(new Integer((min >> 0) & 0xff));
	bytes.addElement(new Integer((min >> 8) & 0xff));
	bytes.addElement(new Integer((min >> 0) & 0xff));
	bytes.addElement(new Integer((min >> 8) & 0xff));
	bytes.addElement(new Integer((max >> 0) & 0xff));
	bytes.addElement(new Integer((max >> 8) & 0xff));  
	bytes.addElement(new Integer((minFld >> 0) & 0xff));
	bytes.addElement(new Integer((minFld >> 8) & 0xff));
	bytes.addElement(new Integer((fldSpan >> 0) & 0xff));
	bytes.addElement(new Integer((fldSpan >> 8) & 0xff));
	bytes.addElement(new Integer(0));  	 
	bytes.addElement(new Integer(0));
	// The border, fill, alternate fill and alternate font colors follow, each 8 bytes: flag,
	// index, opacity, pad and the 32-bit color.
	bytes.addElement(new Integer(BorderColor_useIR));
	bytes.addElement(new Integer(BorderColor_IR_Index));
	bytes.addElement(new Integer(opacity));
	bytes.addElement(new Integer(0));  // pad	 
	bytes.addElement(new Integer((borderColor >> 0) & 0xff));
	bytes.addElement(new Integer((borderColor >> 8) & 0xff));
	bytes.addElement(new Integer((borderColor >> 16) & 0xff));
	bytes.addElement(new Integer((borderColor >> 24) & 0xff));	

	bytes.addElement(new Integer(FillColor_useIR));
	bytes.addElement(new Integer(FillColor_IR_Index));
	bytes.addElement(new Integer(opacity));
	bytes.addElement(new Integer(0));  // pad	 	
	bytes.addElement(new Integer((fillColor >> 0) & 0xff));
	bytes.addElement(new Integer((fillColor >> 8) & 0xff));
	bytes.addElement(new Integer((fillColor >> 16) & 0xff));
	bytes.addElement(new Integer((fillColor >> 24) & 0xff));	  

	bytes.addElement(new Integer(FillColorAlt_useIR));
	bytes.addElement(new Integer(FillColorAlt_IR_Index));
	bytes.addElement(new Integer(opacity));
	bytes.addElement(new Integer(0));  // pad	 
	bytes.addElement(new Integer((fillColorAlt >> 0) & 0xff));
	bytes.addElement(new Integer((fillColorAlt >> 8) & 0xff));
	bytes.addElement(new Integer((fillColorAlt >> 16) & 0xff));
	bytes.addElement(new Integer((fillColorAlt >> 24) & 0xff));	     

	bytes.addElement(new Integer(FontColorAlt_useIR));
	bytes.addElement(new Integer(FontColorAlt_IR_Index));
	bytes.addElement(new Integer(opacity));
	bytes.addElement(new Integer(0));  // pad	 
	bytes.addElement(new Integer((fontColorAlt >> 0) & 0xff));
	bytes.addElement(new Integer((fontColorAlt >> 8) & 0xff));
	bytes.addElement(new Integer((fontColorAlt >> 16) & 0xff));
	bytes.addElement(new Integer((fontColorAlt >> 24) & 0xff));	      

	// value1 starts the label area, which is why chCount begins at 1.
	bytes.addElement(new Integer(0));   // value1
	int chCount = 1;
	byte[] formatLabel_bytes = getUTF8Bytes(formatLabel);
  	
	
	// Copies the UTF-8 bytes of the converted printf text up to the first zero byte, or to the
	// end.
	for (int pos = 0; (pos < formatLabel_bytes.length) && (formatLabel_bytes[pos] != 0) ; pos++)  
	{
		bytes.addElement(new Integer(formatLabel_bytes[pos])); 
		chCount++;	
	}
  	// The terminator is counted, then zeros pad the area to a multiple of 4. Example: a 4-byte
  	// label gives 1 + 4 + 1 = 6, so two zeros are added.
  	bytes.addElement(new Integer(0));
  	chCount++;
  	
  	// pad the label to a multiple of 4 bytes
  	while ((chCount & 3) != 0) 
  	{
  		bytes.addElement(new Integer(0));
  		chCount++;
  	}

	// Pairs the byte list with the offset=file lines for the two font records.
	return new VectorString ( bytes, sb.toString() );	    
}
    
//-----------------------------------------------------------------------
	
	@Override
	public int getSDRAMUsage(int colorDepth)
	{	
		// Reports no SDRAM use for any color depth.
		return 0;
	}

//-------------------------------
	@Override
	public Integer UIObjectKind()
	{
		// Sets the display type name and returns the numeric-field kind code from widget.uiFldObj.
		objectType = "Numeric Field";
		return new Integer(widget.uiFldObj);
	}

}
