/*
 * Turns a property table describing a scrolling list widget into a serialized byte image plus a
 * text table of "offset=name" link entries. The constructor reads and checks every property up
 * front: colors, separator characters, scroll rate, the option labels with their attached values,
 * and the default option. It also works out where each item's data record will sit. The
 * arrow-image adders record image indices, names and SDRAM amounts after construction. toBytesLink
 * then writes, in order, a widget header, the list's class data, a table of text pointers, records
 * pairing a data pointer with its label, and finally the data records. The sizes summed into
 * dataPtrCounter must match the bytes toBytesLink writes for each data record.
 */
package gem.amulet.ui;

import gem.Merlinator;
import gem.VectorString;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

//##################################################
//CLASS MEMBERS
public class LstAmulet extends VisibleControlWidget
{
	/**
	 * Bit in listFlags that is set by default and cleared when usealphaarrow is "true"; listFlags
	 * goes out as one byte of class data.
	 */
	private static int	ALT_ARROW					= 0x10;
	private int	arrowHeight				= 0;
	private int	arrowWidth					= 0;
	private int	borderColor				= Merlinator.initColorTo24Bit( "black" );
	/**
	 * 0xff means no default option was matched; otherwise it is the index of the matched option,
	 * and it is written twice in the class data.
	 */
	private int	defaultIndex			= 0xff;
	private char		equalSign				= '=';
	/**
	 * Per item, the offset of its data record from the start of the data area; toBytesLink adds
	 * the area's absolute start to each entry.
	 */
	private int[]				dataPtrArray;
	/**
	 * Running total of data-record bytes, advanced by exactly the size toBytesLink later writes
	 * for each record, so every entry of dataPtrArray lines up with a real record.
	 */
	private int	 dataPtrCounter		= 0;
	private int[]			dataTypeArray;
	private String[]		dataStringArray;
	private int[]			dataValueArray;
	private char		delimiter					= ',';
	private int	downArrowAltImage	= 0;
	private int	downArrowImage			= 0;
	private int	fillColor;
	private boolean			hasDefault				= false;
	private int	listFlags					= ALT_ARROW;
	private int	listItems					= 0;
	private String optionText[];
	private int alphaColor;
	private int selectionColor			= Merlinator.initColorTo24Bit( "black" );
	private int selFontColor				= Merlinator.initColorTo24Bit( "white" );
	/**
	 * Scroll rate kept as a fraction; toBytesLink writes it as a 16-bit count of hundredths, so
	 * 0.45 goes out as 45.
	 */
	private double ticksInit					= 0.45;
	private double ticksLeft					= 0.45;
	private int upArrowAltImage			= 0;
	private int upArrowImage				= 0;
	/**
	 * Sum of the sdram arguments passed to all four arrow adders; getSDRAMUsage returns this sum.
	 */
	private int sdramUsage					= 0;
	private String downArrowAltImageName	= "";
	private String downArrowImageName		= "";
	private String upArrowImageName		= "";
	private String upArrowAltImageName	= "";

	/**
	 * In each of these pairs the flag is 0 for a literal color and 0xff when the color comes from
	 * the stored internal-RAM index; flag and index open that color's 8-byte block.
	 */
	private int alphaColor_useIR		= 0;
	private int alphaColor_IR_Index;

	private int fillColor_useIR		= 0;
	private int fillColor_IR_Index;

	private int borderColor_useIR		= 0;
	private int borderColor_IR_Index;

	private int fontColor_useIR		= 0;
	private int fontColor_IR_Index;

	private int selectionColor_useIR		= 0;
	private int selectionColor_IR_Index;

	private int selFontColor_useIR		= 0;
	private int selFontColor_IR_Index;

	//CONSTRUCTOR(S)
	public LstAmulet( Hashtable<String,String> props, int bgColor ) throws Exception
	{
		super();
		// Works on a copy because the href entry may be rewritten below, and that rewrite must not
		// reach the caller's table.
		params	= (Hashtable<String,String>)props.clone();

		genericWidgetSetup();
		fontStyle	= setFontStyle( "fontstyle" );

		if ( params.containsKey( "usealphaarrow" ) )	//arrow borders blend with other colors
		{
			String invStr	= params.get( "usealphaarrow" ).trim().toLowerCase(Locale.ENGLISH);
			if ( invStr.equals( "true" ) )
			{
				listFlags	&= ~ALT_ARROW;
			}
		}

		if ( params.containsKey( "alphacolor" ) )
		{
			String alphaClrStr	= (params.get( "alphacolor" )).trim().toLowerCase(Locale.ENGLISH);
			// The value is lowercased first, so the prefix test ignores case; the literal branch
			// passes the untrimmed original value to colorTo24Bit instead.
			if ( alphaClrStr.startsWith("amulet:internalram.color") )
			{
				alphaColor_useIR	= 0xff;	//set this high to indicate IR color is used
				alphaColor_IR_Index	= getArgumentInt(alphaClrStr,0);
			}
			else
				alphaColor	= Merlinator.colorTo24Bit( params.get( "alphacolor" ) );
		}
		else
		{
			// With no alphacolor the widget background is used, and fillcolor below does the same;
			// font, border and selection colors keep their field defaults instead.
			alphaColor	= bgColor;
		}

		if ( params.containsKey( "fillcolor" ) )
		{
			String fillClrStr	= (params.get( "fillcolor" )).trim().toLowerCase(Locale.ENGLISH);
			if ( fillClrStr.startsWith("amulet:internalram.color") )
			{
				fillColor_useIR	= 0xff;	//set this high to indicate IR color is used
				fillColor_IR_Index	= getArgumentInt(fillClrStr,0);
			}
			else
				fillColor	= Merlinator.colorTo24Bit( params.get( "fillcolor" ) );
		}
		else
		{
			fillColor	= bgColor;
		}

		if ( params.containsKey( "fontcolor" ) )
		{
			String fontClrStr	= (params.get( "fontcolor" )).trim().toLowerCase(Locale.ENGLISH);
			if ( fontClrStr.startsWith("amulet:internalram.color") )
			{
				fontColor_useIR	= 0xff;	//set this high to indicate IR color is used
				fontColor_IR_Index	= getArgumentInt(fontClrStr,0);
			}
			else
				fontColor	= Merlinator.colorTo24Bit( params.get( "fontcolor" ) );
		}

		if ( params.containsKey( "bordercolor" ) )
		{
			String borderClrStr	= (params.get( "bordercolor" )).trim().toLowerCase(Locale.ENGLISH);
			if ( borderClrStr.startsWith("amulet:internalram.color") )
			{
				borderColor_useIR	= 0xff;	//set this high to indicate IR color is used
				borderColor_IR_Index	= getArgumentInt(borderClrStr,0);
			}
			else
				borderColor		= Merlinator.colorTo24Bit( params.get( "bordercolor" ) );
		}

		if ( params.containsKey( "selectioncolor" ) )
		{
			String selClrStr	= (params.get( "selectioncolor" )).trim().toLowerCase(Locale.ENGLISH);
			if ( selClrStr.startsWith("amulet:internalram.color") )
			{
				selectionColor_useIR	= 0xff;	//set this high to indicate IR color is used
				selectionColor_IR_Index	= getArgumentInt(selClrStr,0);
			}
			else
				selectionColor	= Merlinator.colorTo24Bit( params.get( "selectioncolor" ) );
		}

		if ( params.containsKey( "selfontcolor" ) )
		{
			String selFontClrStr	= (params.get( "selfontcolor" )).trim().toLowerCase(Locale.ENGLISH);
			if ( selFontClrStr.startsWith("amulet:internalram.color") )
			{
				selFontColor_useIR	= 0xff;	//set this high to indicate IR color is used
				selFontColor_IR_Index	= getArgumentInt(selFontClrStr,0);
			}
			else
				selFontColor	= Merlinator.colorTo24Bit( params.get( "selfontcolor" ) );
		}
		//KLUDGE
		else
		{
			// selectionfontcolor is read only when selfontcolor is absent, so selfontcolor wins if
			// both are given.
			if ( params.containsKey( "selectionfontcolor" ) )
			{
				String selFontClrStr	= (params.get( "selectionfontcolor" )).trim().toLowerCase(Locale.ENGLISH);
				if ( selFontClrStr.startsWith("amulet:internalram.color") )
				{
					selFontColor_useIR	= 0xff;	//set this high to indicate IR color is used
					selFontColor_IR_Index	= getArgumentInt(selFontClrStr,0);
				}
				else
					selFontColor	= Merlinator.colorTo24Bit( params.get( "selectionfontcolor" ) );
			}
		}
		//END KLUDGE

		//GET REMAINING PARAMETERS RELATED STRICTLY TO A LIST
		if ( params.containsKey( "href" ) )
		{
			String lowStr	= (params.get( "href" )).trim().toLowerCase(Locale.ENGLISH);
			// A bare href such as "12" is converted and rewritten as "amulet:setbyte(12)" before
			// hrefParser sees it.
			if ( !lowStr.startsWith( "amulet:" ) )
			{
				int holder	= convertInt(lowStr);
				String setStr	= "amulet:setbyte("+holder+")";
				params.put( "href", setStr );
			}
			hrefParser( (params.get("href")), params );

			if ( params.containsKey( "equalsign" ) )
			{
				String eqStr	= (params.get( "equalsign" ));
				// Only the first character is used; an empty value throws
				// StringIndexOutOfBoundsException, and delimiter below behaves the same.
				equalSign		= eqStr.charAt(0);
			}
			if ( params.containsKey( "delimiter" ) )
			{
				String delStr	= (params.get( "delimiter" ));
				delimiter		= delStr.charAt(0);
			}
			if ( params.containsKey( "scrollrate" ) )
			{
				String rate					= params.get( "scrollrate" );
				// A non-numeric scrollrate makes this throw NumberFormatException, which aborts
				// construction.
				Double	DoubleInit	= new Double( rate.trim() );
				ticksInit					= DoubleInit.doubleValue();
				ticksLeft					= ticksInit;
			}
			if ( params.containsKey( "fontcolor" ) && fontColor_useIR == 0 )
				fontColor	= Merlinator.colorTo24Bit( params.get( "fontcolor" ) );

			if ( params.containsKey( "options" ) )
			{
				String label		= params.get( "options" );
				if ( label.length() > 0 )
				{
					// Counts items as delimiters plus one: for "Red=1,Green=2" the first search
					// finds ',' at 5 and the second finds none, giving 2.
					int	commaAt	= -1;
					do
					{
						commaAt	= label.indexOf( delimiter, commaAt+1 );
						listItems++;
					}while( commaAt != -1 );

					commaAt				= 0;
					int	next				= 0;
					dataValueArray	= new int[ listItems ];
					dataTypeArray	= new int[ listItems ];
					dataStringArray	= new String[ listItems ];
					dataPtrArray	= new int[ listItems ];
					optionText		= new String[ listItems ];
					// Items written without '=' start as type 2 and take the running dataValue as
					// their value, so "A,B,C" yields values 0, 1 and 2.
					dataType			= 2;
					dataValue			= 0;

					boolean grabbingStrings = false;
					for ( int c = 0; c < listItems; c++ )
					{
						next					= label.indexOf( delimiter, commaAt );
						if ( next == -1 )
							next	= label.length();
						String intStr		= new String( label.substring( commaAt, next ) );
						int	equal			= intStr.indexOf( equalSign );
						int end;
						if ( equal == -1 )
						{
							end		= next;
							if ( grabbingStrings )
								throw new Exception( "All intrinsic values of List " + params.get( "name" ) + " items must be of same type." );
						}
						else
						{
							// Clears the values left by the previous item so that setDataParams
							// sets them fresh from the text after '='.
							dataType		= 0;
							dataValue	= 0;
							dataString	= null;

							intStr			= intStr.substring( equal+1 );
							setDataParams( intStr );

							// Searching the whole label from commaAt finds this item's own '=',
							// because it lies before the next delimiter; the label becomes the
							// text before it, so "Red=1" gives "Red".
							end				= label.indexOf( equalSign, commaAt );
						}
						// The first item decides the mode: if it is a string (type 5), every item
						// must be a string; otherwise no item may be.
						if ( c == 0 && dataType == 5 )
							grabbingStrings = true;

						if ( grabbingStrings && dataType != 5 )
							throw new Exception( "All intrinsic values of List " + params.get( "name" ) + " items must be of same type." );
						else if ( !grabbingStrings && dataType == 5 )
							throw new Exception( "All intrinsic values of List " + params.get( "name" ) + " items must be of same type." );

						dataTypeArray[c]	= dataType;
						dataValueArray[c]= dataValue;
						dataStringArray[c]= dataString;
						dataPtrArray[c]	= dataPtrCounter;

						// Size of a string record: a 4-byte header, a length field of 1 or 3
						// bytes, the bytes, a null, then padding to a multiple of 4. For example,
						// 3 bytes gives 5+3+1=9 plus 3 padding for 12, and 10 bytes gives exactly
						// 16.
						if ( dataType == 5 )
						{
							byte[] dataString_bytes = getUTF8Bytes(dataString);
							// At 255 bytes or more the record uses a 255 marker followed by a
							// 16-bit length; for 300 bytes that is 7+300+1=308, which needs no
							// padding.
							if ( dataString_bytes.length >= 255 )	//SYSPRITE_MAX_TEXT
							{	//3 byte length
								dataPtrCounter		+= 7 + dataString_bytes.length + 1;	//7 == 4 header + 3 len
								dataPtrCounter		+= (4 - ((3 + dataString_bytes.length + 1) & 3)) & 3;	//forces to multiple of 4
							}
							else
							{
								dataPtrCounter		+= 5 + dataString_bytes.length + 1;	//5 == 4 header + len
								dataPtrCounter		+= (4 - ((1 + dataString_bytes.length + 1) & 3)) & 3;	//forces to multiple of 4
							}
						}
						else
							dataPtrCounter	+= 8;	//4 byte header + 4 byte value

						optionText[c]	= stringToAmuletOS( label.substring(commaAt,end) );
						commaAt			= next+1;
						// Advances the implicit value given to the next item that has no '='.
						dataValue++;
						if ( dataValue > 0xff )
							dataType = 2;
					}

					if ( params.containsKey( "layer" ) )
					{
						String layerStr	= (params.get( "layer" )).trim().toLowerCase(Locale.ENGLISH);
						layer					= convertInt(layerStr);
					}

					// The match is exact and case-sensitive against the converted labels; if
					// several labels match, the last one wins.
					if ( params.containsKey( "default" ) || params.containsKey( "initialcondition" ) )
					{	//match option text to comparison string
						String dflt;
						if ( params.containsKey( "default" ) )
							dflt	= params.get( "default" );
						else
							dflt	= params.get( "initialcondition" );
						for ( int i = 0; i < optionText.length; i++ )
						{
							if ( dflt.equals( optionText[i] ) )
							{
								defaultIndex	= i;
								hasDefault		= true;
							}
						}

						// "frominithref" in any case is accepted without a match and leaves
						// defaultIndex at 0xff.
						if ( !hasDefault && !dflt.equalsIgnoreCase( "frominithref" ) )
							throw new Exception( "No match found for \"initialCondition\" =\"" + dflt + "\"in List " + params.get( "name" ) );
					}
				}
				else
					throw new Exception( "Missing VALUE in \"Options\" parameter of List " + params.get( "name" ) );
			}
			else
				throw new Exception( "Missing \"Options\" parameter in List " + params.get( "name" ) );
		}
		else
			throw new Exception( "Missing \"href\" parameter in List " + params.get( "name" ) );
	}	//LstAmulet() constructor

	/**
	 * SDRAM amounts add up across calls, so calling an adder twice counts its image twice.
	 */
	public void addUpArrowImage( int index, String name, int sdram )
	{
		sdramUsage		+= sdram;
		upArrowImage	= index;
		upArrowImageName= name;
	}

	/**
	 * Only the down-arrow adder sets the arrow size, and both dimensions go out as single bytes.
	 */
	public void addDownArrowImage( int index, String name, int sdram, int width, int height )
	{
		sdramUsage			+= sdram;
		downArrowImage		= index;
		downArrowImageName= name;
		arrowWidth			= width;
		arrowHeight			= height;
	}
	public void addUpArrowAltImage( int index, String name, int sdram )
	{
		sdramUsage			+= sdram;
		upArrowAltImage	= index;
		upArrowAltImageName	= name;
	}

	public void addDownArrowAltImage( int index, String name, int sdram )
	{
		sdramUsage				+= sdram;
		downArrowAltImage		= index;
		downArrowAltImageName	= name;
	}

	//COMMON METHODS FOR ALL CLASSES
	@Override
	public VectorString toBytesLink( int Offset, Object o )
	{
		// Link-table offsets are counted from 8 bytes past Offset, while the pointers written
		// later into the image are counted from Offset itself.
		int newOff	= Offset + 8;

		Vector<Integer>		bytes		= new Vector<Integer>();
		StringBuffer	sb			= new StringBuffer();

		// Origin and size are written twice: once as the bounds and once again after the "id"
		// comment.
		bytes.addElement( new Integer( (origin.x>>0) & 0xff ) );
		bytes.addElement( new Integer( (origin.x>>8) & 0xff ) );
		bytes.addElement( new Integer( (origin.y>>0) & 0xff ) );
		bytes.addElement( new Integer( (origin.y>>8) & 0xff ) );
		bytes.addElement( new Integer( (dim.width>>0) & 0xff ) );
		bytes.addElement( new Integer( (dim.width>>8) & 0xff ) );
		bytes.addElement( new Integer( (dim.height>>0) & 0xff ) );
		bytes.addElement( new Integer( (dim.height>>8) & 0xff ) );
		//id
		bytes.addElement( new Integer( (origin.x>>0) & 0xff ) );
		bytes.addElement( new Integer( (origin.x>>8) & 0xff ) );
		bytes.addElement( new Integer( (origin.y>>0) & 0xff ) );
		bytes.addElement( new Integer( (origin.y>>8) & 0xff ) );
		bytes.addElement( new Integer( (dim.width>>0) & 0xff ) );
		bytes.addElement( new Integer( (dim.width>>8) & 0xff ) );
		bytes.addElement( new Integer( (dim.height>>0) & 0xff ) );
		bytes.addElement( new Integer( (dim.height>>8) & 0xff ) );

		bytes.addElement( new Integer( (myObjNum >> 0) & 0xff ) );
		bytes.addElement( new Integer( (myObjNum >> 8) & 0xff ) );

		bytes.addElement( new Integer( (widgetFlags >> 0) & 0xff ) );
		bytes.addElement( new Integer( (widgetFlags >> 8) & 0xff ) );

		bytes.addElement( new Integer( opacity ) );
		bytes.addElement( new Integer( 0x00 ) );
		bytes.addElement( new Integer( 0x00 ) );
		bytes.addElement( new Integer( 0x00 ) );
		bytes.addElement( new Integer( 0x00 ) );
		bytes.addElement( new Integer( 0x00 ) );
		bytes.addElement( new Integer( 0x00 ) );
		bytes.addElement( new Integer( 0x00 ) );
		bytes.addElement( new Integer( 0x00 ) );
		bytes.addElement( new Integer( 0x00 ) );
		bytes.addElement( new Integer( 0x00 ) );
		bytes.addElement( new Integer( 0x00 ) );
		bytes.addElement( new Integer( 0x00 ) );
		bytes.addElement( new Integer( 0x00 ) );
		bytes.addElement( new Integer( 0x00 ) );
		bytes.addElement( new Integer( 0x00 ) );
		bytes.addElement( new Integer( 0x00 ) );
		bytes.addElement( new Integer( 0x00 ) );
		bytes.addElement( new Integer( 0x00 ) );
		bytes.addElement( new Integer( 0x00 ) );

		// The cast truncates toward zero, so any fraction of a hundredth is dropped.
		double tif	= ticksInit * 100.0;
		int ti		= (int)tif;
		double tlf	= ticksLeft * 100.0;
		int tl		= (int)tlf;
		bytes.addElement( new Integer( (ti >> 0) & 0xff ) );	//ticksInit
		bytes.addElement( new Integer( (ti >> 8) & 0xff ) );	//ticksInit
		bytes.addElement( new Integer( (tl >> 0) & 0xff ) );	//ticksLeft
		bytes.addElement( new Integer( (tl >> 8) & 0xff ) );	//ticksLeft

		// Each link entry names the resource whose 16-bit index is written at exactly that
		// position, so it must be appended before the index bytes are added.
		sb.append(	String.valueOf(newOff+bytes.size()) + "=" + fontFileName + "\r\n" );
		bytes.addElement( new Integer( (fontIndex >> 0) & 0xff ) );	//fontIndex
		bytes.addElement( new Integer( (fontIndex >> 8) & 0xff ) );	//fontIndex

		bytes.addElement( new Integer( fontStyle ) );		//font attributes
		bytes.addElement( new Integer( 0 ) );				//pad

		// Every color block has 8 bytes: the IR flag, the IR index, opacity, a pad byte, then the
		// color's four bytes from lowest to highest.
		bytes.addElement( new Integer( (fontColor_useIR) ) );
		bytes.addElement( new Integer( (fontColor_IR_Index) ) );
		bytes.addElement( new Integer( opacity ) );
		bytes.addElement( new Integer( 0x00 ) );
		bytes.addElement( new Integer( (fontColor >> 0) & 0xff ) );		//RED
		bytes.addElement( new Integer( (fontColor >> 8) & 0xff ) );		//GREEN
		bytes.addElement( new Integer( (fontColor >> 16) & 0xff ) );	//BLUE
		bytes.addElement( new Integer( (fontColor >> 24) & 0xff ) );	//ALPHA
		// When method equals 0x9d and a dataArgStr exists, a link entry for it points at the href
		// bytes written next.
		if ( method == 0x9d && dataArgStr != null )
			sb.append(	String.valueOf(newOff+bytes.size()) + "=" + dataArgStr + "\r\n" );

		//CLASS DATA
		bytes.addElement( new Integer( (href >> 0) & 0xff ) );
		bytes.addElement( new Integer( (href >> 8) & 0xff ) );

		bytes.addElement( new Integer( method ) );

		bytes.addElement( new Integer( commType ) );
		bytes.addElement( new Integer( listFlags ) );

		bytes.addElement( new Integer( 0 ) );	//pad
		bytes.addElement( new Integer( 0 ) );

		// Both current-option bytes start at the default index, or at 0xff when there is no
		// default.
		bytes.addElement( new Integer( defaultIndex ) );	//curOptIndex
		bytes.addElement( new Integer( defaultIndex ) );

		bytes.addElement( new Integer( listItems ) );	//optionTotal

		bytes.addElement( new Integer( arrowWidth ) );	//arrowWidth
		bytes.addElement( new Integer( arrowHeight ) );	//arrowHeight

		bytes.addElement( new Integer( (origin.x >> 0) & 0xff ) );
		bytes.addElement( new Integer( (origin.x >> 8) & 0xff ) );
		bytes.addElement( new Integer( (origin.y >> 0) & 0xff ) );
		bytes.addElement( new Integer( (origin.y >> 8) & 0xff ) );

		bytes.addElement( new Integer( (dim.width >> 0) & 0xff ) );
		bytes.addElement( new Integer( (dim.width >> 8) & 0xff ) );
		bytes.addElement( new Integer( (dim.height >> 0) & 0xff ) );
		bytes.addElement( new Integer( (dim.height >> 8) & 0xff ) );

		sb.append(	String.valueOf(newOff+bytes.size()) + "=" + upArrowImageName + "\r\n" );
		bytes.addElement( new Integer( (upArrowImage >> 0) & 0xff ) );
		bytes.addElement( new Integer( (upArrowImage >> 8) & 0xff ) );

		sb.append(	String.valueOf(newOff+bytes.size()) + "=" + downArrowImageName + "\r\n" );
		bytes.addElement( new Integer( (downArrowImage >> 0) & 0xff ) );
		bytes.addElement( new Integer( (downArrowImage >> 8) & 0xff ) );

		sb.append(	String.valueOf(newOff+bytes.size()) + "=" + upArrowAltImageName + "\r\n" );
		bytes.addElement( new Integer( (upArrowAltImage >> 0) & 0xff ) );
		bytes.addElement( new Integer( (upArrowAltImage >> 8) & 0xff ) );

		sb.append(	String.valueOf(newOff+bytes.size()) + "=" + downArrowAltImageName + "\r\n" );
		bytes.addElement( new Integer( (downArrowAltImage >> 0) & 0xff ) );
		bytes.addElement( new Integer( (downArrowAltImage >> 8) & 0xff ) );

		bytes.addElement( new Integer( (borderColor_useIR) ) );
		bytes.addElement( new Integer( (borderColor_IR_Index) ) );
		bytes.addElement( new Integer( opacity ) );
		bytes.addElement( new Integer( 0 ) );
		bytes.addElement( new Integer( (borderColor >> 0) & 0xff ) );	//RED
		bytes.addElement( new Integer( (borderColor >> 8) & 0xff ) );	//GREEN
		bytes.addElement( new Integer( (borderColor >> 16) & 0xff ) );	//BLUE
		bytes.addElement( new Integer( (borderColor >> 24) & 0xff ) );	//ALPHA

		bytes.addElement( new Integer( (fillColor_useIR) ) );
		bytes.addElement( new Integer( (fillColor_IR_Index) ) );
		bytes.addElement( new Integer( opacity ) );
		bytes.addElement( new Integer( 0 ) );
		bytes.addElement( new Integer( (fillColor >> 0) & 0xff ) );	//RED
		bytes.addElement( new Integer( (fillColor >> 8) & 0xff ) );	//GREEN
		bytes.addElement( new Integer( (fillColor >> 16) & 0xff ) );	//BLUE
		bytes.addElement( new Integer( (fillColor >> 24) & 0xff ) );	//ALPHA

		bytes.addElement( new Integer( (alphaColor_useIR) ) );
		bytes.addElement( new Integer( (alphaColor_IR_Index) ) );
		bytes.addElement( new Integer( opacity ) );
		bytes.addElement( new Integer( 0 ) );
		bytes.addElement( new Integer( (alphaColor >> 0) & 0xff ) );	//RED
		bytes.addElement( new Integer( (alphaColor >> 8) & 0xff ) );	//GREEN
		bytes.addElement( new Integer( (alphaColor >> 16) & 0xff ) );	//BLUE
		bytes.addElement( new Integer( (alphaColor >> 24) & 0xff ) );	//ALPHA

		bytes.addElement( new Integer( (selectionColor_useIR) ) );
		bytes.addElement( new Integer( (selectionColor_IR_Index) ) );
		bytes.addElement( new Integer( opacity ) );
		bytes.addElement( new Integer( 0 ) );
		bytes.addElement( new Integer( (selectionColor >> 0) & 0xff ) );//RED
		bytes.addElement( new Integer( (selectionColor >> 8) & 0xff ) );	//GREEN
		bytes.addElement( new Integer( (selectionColor >> 16) & 0xff ) );		//BLUE
		bytes.addElement( new Integer( (selectionColor >> 24) & 0xff ) );		//ALPHA

		bytes.addElement( new Integer( (selFontColor_useIR) ) );
		bytes.addElement( new Integer( (selFontColor_IR_Index) ) );
		bytes.addElement( new Integer( opacity ) );
		bytes.addElement( new Integer( 0 ) );
		bytes.addElement( new Integer( (selFontColor >> 0) & 0xff ) );//RED
		bytes.addElement( new Integer( (selFontColor >> 8) & 0xff ) );	//GREEN
		bytes.addElement( new Integer( (selFontColor >> 16) & 0xff ) );		//BLUE
		bytes.addElement( new Integer( (selFontColor >> 24) & 0xff ) );		//ALPHA
		//END CLASS DATA

		int startOfText	= Offset + bytes.size() + (optionText.length*4);
		for ( int i = 0; i < optionText.length; i++ )
		{
			// Each pointer addresses a record that begins with that option's 4-byte data pointer,
			// followed by its null-terminated, padded label.
			bytes.addElement( new Integer( (startOfText >> 0) & 0xff ) );		//(long) startOfText
			bytes.addElement( new Integer( (startOfText >> 8) & 0xff ) );
			bytes.addElement( new Integer( (startOfText >> 16) & 0xff ) );
			bytes.addElement( new Integer( (startOfText >> 24) & 0xff ) );

			byte[] optionText_bytes = getUTF8Bytes(optionText[i]);
			// Advances past one record: 4 pointer bytes, the label and its null, then padding to a
			// multiple of 4; "Red" takes 8 bytes and "Green" takes 12.
			startOfText += 4 + optionText_bytes.length + 1;
			startOfText += (4 - ((optionText_bytes.length+1) & 3)) & 3;	//forces to multiple of 4
		}

		// The data area begins right after the last text record, and each dataPtrArray entry is
		// added to this start.
		int startOfData	= startOfText;
		for ( int i = 0; i < listItems; i++ )
		{
			bytes.addElement( new Integer( ((dataPtrArray[i]+startOfData) >> 0) & 0xff ) );	//(long)
			bytes.addElement( new Integer( ((dataPtrArray[i]+startOfData) >> 8) & 0xff ) );
			bytes.addElement( new Integer( ((dataPtrArray[i]+startOfData) >> 16) & 0xff ) );
			bytes.addElement( new Integer( ((dataPtrArray[i]+startOfData) >> 24) & 0xff ) );

			byte[] optionText_bytes = getUTF8Bytes(optionText[i]);
			for ( int c = 0; c < optionText_bytes.length; c++ )
			{
				// Label bytes are stored in the same order that getUTF8Bytes returns them,
				// followed by a single terminating zero.
				bytes.addElement( new Integer(optionText_bytes[c]) );
			}
			bytes.addElement( new Integer( 0 ) );
			int tmpLength	= optionText_bytes.length + 1;	//plus null byte
			while ( (tmpLength & 3) != 0 )	//pad to multiple of 4
			{
				bytes.addElement( new Integer( 0 ) );
				tmpLength++;
			}
		}

		//data values for list items
		for ( int i = 0; i < listItems; i++ )
		{
			// Each data record opens with its type byte, a pad byte and two 0xff selection-index
			// bytes, giving the 4-byte header counted in the constructor.
			bytes.addElement( new Integer( dataTypeArray[i] ) );	//dataType
			bytes.addElement( new Integer( 0 ) );				//pad
			bytes.addElement( new Integer( 0xff ) );	//selection index
			bytes.addElement( new Integer( 0xff ) );

			if ( dataTypeArray[i] == 5 )	//write string
			{
				byte[] dataString_bytes = getUTF8Bytes(dataStringArray[i]);
				// Long strings write 255 as a marker and then the length in 16 bits, so the
				// record's length field is 3 bytes.
				if ( dataString_bytes.length >= 255 )	//SYSPRITE_MAX_TEXT
				{	//3 byte length
					int tmpCount	= dataString_bytes.length;
					bytes.addElement( new Integer( 255 ) );
					bytes.addElement( new Integer((tmpCount >> 0) & 0xff) );
					bytes.addElement( new Integer((tmpCount >> 8) & 0xff) );
				}
				else
					bytes.addElement( new Integer( dataString_bytes.length ) );	//length
				for ( int j = 0; j < dataString_bytes.length; j++ )
					bytes.addElement( new Integer(dataString_bytes[j]) );
				bytes.addElement( new Integer( 0 ) );
				// Counts the length field and the null so that padding aligns the record body; the
				// extra 2 cover the longer 3-byte length field.
				int tmpLength	= dataString_bytes.length + 1 + 1;	//plus null byte and length byte
				if ( dataString_bytes.length >= 255 )	//plus the 3 byte count
					tmpLength += 2;
				while ( (tmpLength & 3) != 0 )	//pad to multiple of 4
				{
					bytes.addElement( new Integer( 0 ) );
					tmpLength++;
				}
			}
			else
			{	//write value
				// The 32-bit value is written lowest byte first, filling the 8 bytes the
				// constructor reserved for this record.
				bytes.addElement( new Integer( (dataValueArray[i] >> 0) & 0xff ) );
				bytes.addElement( new Integer( (dataValueArray[i] >> 8) & 0xff ) );
				bytes.addElement( new Integer( (dataValueArray[i] >> 16) & 0xff ) );
				bytes.addElement( new Integer( (dataValueArray[i] >> 24) & 0xff ) );
			}
		}

		return ( new VectorString( bytes, sb.toString() ) );
	}	//toBytesLink()

	@Override
	public int	getSDRAMUsage( int colorDepth )
	{
		// The colorDepth argument is ignored; only the amounts summed by the arrow adders are
		// reported.
		return ( sdramUsage );
	}

	//CLASSNUMBER METHODS
	@Override
	public Integer UIObjectKind()
	{
		// Also sets objectType to "List" as a side effect of being called.
		objectType	= "List";
		return ( new Integer(widget.uiListObj) );
	}

	@Override
	public void setHref( int href )
	{
		// Stores the numeric href directly, without the string rewrite the constructor applies.
		this.href	= href;
	}
}
