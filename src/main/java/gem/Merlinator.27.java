package gem;
import gem.amulet.HTMLObserver;
import gem.amulet.ui.AnchrAmulet;
import gem.amulet.ui.GenericWidget;
import gem.amulet.ui.IwcAmulet;
import gem.amulet.ui.MathRndAmulet;
import gem.amulet.ui.MultiHrefAmulet;
import gem.amulet.ui.RadioMasterAmulet;
import gem.amulet.ui.Table;
import gem.amulet.ui.TableCell;
import gem.amulet.ui.UartAmulet;
import gem.amulet.ui.lineBreak;
import java.awt.Frame;
import java.awt.Point;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class converts HTML into widgets that make up a page. <BR>
 * There are two data structures generated:<BR>
 *                                          page - a Vector containing a 1D list of all the widgets on the page <BR>
 *                                          dir  - a Vector containing a list of all the containers on the page.
 *                                                 This can be a table or division tag.
 */

public class Merlinator extends Frame
								implements HTMLObserver  {

	boolean 	useText 	= false;
	boolean 	useCSS 		= false;		//set to true after STYLE tag parsed
	private int	paragraphCount = 0;
	int			labelCount = 0;
	int 		uiObjCount = 0;				//0-based index of widget

	private boolean	gPaletteAdded	= false;

	Stack<String>		textAlignment = new Stack<String>();

//Current list of containers
	Vector<Table>		dir = new Vector<Table>();    //contains list of divs and tables

	Vector<File>		vHREF = new Vector<File>();		      //anchor hrefs

	//slot to insert URL tag
	int			anchorIndex = -1;

//Input widgets:
	Vector<UartAmulet>uartList = new Vector<UartAmulet>();
	Vector<IwcAmulet>iwcList = new Vector<IwcAmulet>();
	Vector<MultiHrefAmulet>multiHrefList = new Vector<MultiHrefAmulet>();
	Vector<RadioMasterAmulet>radMasterList = new Vector<RadioMasterAmulet>();
	Vector<MathRndAmulet>randomList = new Vector<MathRndAmulet>();
	
	Stack<Table>tableStack = new Stack<Table>();
	Stack<String>divStack = new Stack<String>();
	Table 			tbl = null;				//current container being parsed

	TableCell 		cell = null;					//current cell being parsed
	Point			TableOrg = new Point(0,0);		//current TD coordinate pair

	/** List of all objects on the page */
	Vector<GenericWidget>page = new Vector<GenericWidget>();
	/** List of font files */
	public static Vector<File>  vFonts = new Vector<File>(); 

	//hold images for map tags
	private Hashtable<String, Object>		mapImages = new Hashtable<String, Object>();
	private Vector<Hashtable<String, String>>mapList = new Vector<Hashtable<String, String>>();
	private String  		mapCurrent = null;

	//used in FONT tag processing
	int fontSizeBase  = 3;
	int fontSize	  = fontSizeBase;
	static int 	fontColorBase = initColorTo24Bit("black");
	public static int	fontColor 	= fontColorBase;
	boolean	fontColor_useIR = false;
	int		fontIndexRel = 0;
	
	String	fontNameDefault	 = "Bitstream Vera Sans";
	String	fontName	 	 = fontNameDefault;

	Stack<Integer>fontSizeStack = new Stack<Integer>();
	Stack<Integer>fontStyleStack = new Stack<Integer>();
	Stack<String>fontNameStack = new Stack<String>();
	Stack<Integer>fontColorStack = new Stack<Integer>();
	Stack<Integer>fontColorIRStack = new Stack<Integer>();
	public static int 	fontStyle	  = 0;

	//from CSS parsing
	private Hashtable<String, String>	cssEmbeddedStyles;
  
	//global background colour
	public int 	gBackgroundColor;

	//internal RAM background colour
	public int gBgColor_useIR;
	public int gBgColor_IR_index;      
	
	//link colours
	public int 		gLinkColor;
	public int		gALinkColor;
	public int		gVLinkColor;

	//attributes of an HTML tag
	Hashtable<String, String>Attributes;

	boolean inApplet;
	boolean	allowMETA;

	/** Parse tokens from Tokenizer into objects
	* @param token	token passed from Tokenizer
	*/
	private void gotAnchor (String token) throws Exception {
		// Only an opening tag inside a cell builds a widget; a closing tag with no current cell is
		// ignored, and an opening tag with no cell falls through and does nothing.
		if (( token.charAt (0) != '/' ) && cell != null) {
			parseAttributes (token);
			
			if (Attributes.containsKey ("STYLE")) {
				parseDivAttributes (Attributes.get ("STYLE"));
			}

			if (Attributes.containsKey ("ID")) {
				String cssID = Attributes.get ("ID");
				if (cssEmbeddedStyles.containsKey (cssID)) {
					parseDivAttributes (cssEmbeddedStyles.get (cssID));
				}
			}
			if (Attributes.containsKey ("CLASS")) {
				String cssID = Attributes.get ("CLASS");
				if (cssEmbeddedStyles.containsKey (cssID)) {
					parseDivAttributes (cssEmbeddedStyles.get (cssID));
				}
			}

			// Style sources apply in order: inline STYLE, then the ID rule, then the CLASS rule,
			// then the rule for A, each through parseDivAttributes.
			if (cssEmbeddedStyles.containsKey ("A")) {
				parseDivAttributes (cssEmbeddedStyles.get ("A"));
			}

			// Key case is adjusted here, after all CSS is merged and before the HREF lookups
			// below.
			AttributesKeysToLowerCase();

			
			if (Attributes.containsKey ("HREF")) {
				Attributes.put ("href", hrefControlWidgetConverter (
					Attributes.get ("HREF"), Attributes));
				// href0 holds the same converted target as href, so indexed targets begin at 0
				// even when only HREF is given.
				Attributes.put ("href0", hrefControlWidgetConverter (
					Attributes.get ("HREF"), Attributes));
				
				boolean moreHrefs = true;
				int hrefCnt = 0;
				// Indexed targets are read in sequence from HREF0 upward and stop at the first
				// missing index, so with HREF0, HREF1 and HREF3 the HREF3 is never converted.
				while (moreHrefs)
				{
					if (Attributes.containsKey ("HREF" + hrefCnt)) {
						Attributes.put ("href" + hrefCnt, 
							hrefControlWidgetConverter (
								Attributes.get ("HREF" + hrefCnt), Attributes));
						hrefCnt++;
					} else {
						moreHrefs = false;
					}
				}
				if (Attributes.containsKey ("ELSE")) {
					Attributes.put ("else", hrefControlWidgetConverter (
						Attributes.get ("ELSE"), Attributes));
				}
				if (Attributes.containsKey ("TRIGGER")) {
					Attributes.put ("trigger0", Attributes.get ("TRIGGER"));
				}


				AnchrAmulet	anc = new AnchrAmulet (Attributes, gBackgroundColor);
				// The anchor's slot in the cell is saved so the closing tag can gather every
				// widget added after it.
				anchorIndex = cell.size();
				
				//move link to contents of cell
				cell.addElement (anc);

				page.addElement (anc);

				// The widget index is taken before the post-increment, so the first widget on a
				// page gets 0.
				int dirIndex = uiObjCount++;
				anc.setMyObj (dirIndex);

				// ONVAR takes precedence: when it is present, ONTIME only sets the listener's
				// update rate and no timeout is set on the anchor.
				if (Attributes.containsKey ("ONVAR")) {
					// Update rate used when ONVAR is present but ONTIME is not.
					String tf = "0.50";
					String varHref = Attributes.get ("ONVAR");
					Hashtable<String, String> anchorVarParams = new Hashtable<String, String>();
					anchorVarParams.clear();
					if (Attributes.containsKey ("NAME")) {
						anchorVarParams.put ("NAME", Attributes.get ("NAME"));
					}
					anchorVarParams.put ("href", hrefViewWidgetConverter (varHref, Attributes));
					if (Attributes.containsKey ("ONTIME")) {
						tf = Attributes.get ("ONTIME");
					}
					anchorVarParams.put ("updaterate", tf);

					listener (anchorVarParams, dirIndex);
				} else if (Attributes.containsKey ("ONTIME")) {
					//register this anchor with the scheduler
					String timer = Attributes.get ("ONTIME");
					anc.setTimeout (timer);
				}

				// Colour, IR flag, name, size and style are each pushed once here and popped once
				// at the closing anchor, so link text styling ends with the link.
				fontColorStack.push (new Integer(fontColor));
				fontColorIRStack.push(new Integer((fontColor_useIR ? 1 : 0)));
				// Link text starts in the page link colour; a COLOR attribute overrides it.
				fontColor = gLinkColor;

				if (Attributes.containsKey ("COLOR")) {
					String fontClrStr = Attributes.get ("COLOR").trim().toLowerCase (Locale.ENGLISH);
					// An internal-RAM colour is stored as an index from getArgumentInt rather than
					// a 24-bit value, and fontColor_useIR tells the two apart.
					if( fontClrStr.startsWith( "amulet:internalram.color" ) ) {
						fontColor_useIR = true;
						fontColor = Merlinator.getArgumentInt(fontClrStr);
					} else {                                    
						fontColor_useIR = false;
						fontColor = colorTo24Bit (Attributes.get ("COLOR"));
					}
				}

				fontNameStack.push(new String (fontName));
				if( Attributes.containsKey( "FONT-FAMILY" ) )
				{
					String tempFN = (String)Attributes.get("FONT-FAMILY");
					StringTokenizer fontTok = new StringTokenizer(tempFN,",",false);
					// Only the first name in a comma-separated family list is used, as given;
					// nextToken throws if the value holds only commas or is empty.
					fontName = fontTok.nextToken();
				}

				fontSizeStack.push (new Integer (fontSize));
				if (Attributes.containsKey ("FONT-SIZE")) {
					fontSize = fontSizePicker (Attributes.get ("FONT-SIZE"));
				}

				fontStyleStack.push (new Integer(fontStyle));
				if (Attributes.containsKey("FONT-STYLE")) {
					String styleStr = Attributes.get ("FONT-STYLE");			
					if (styleStr.equalsIgnoreCase ("italic")) {
						fontStyle |= 2;		//italic
					}
				}

				if (Attributes.containsKey ("TEXT-DECORATION")) {
					String txtDec = Attributes.get ("TEXT-DECORATION");
					if (txtDec.equalsIgnoreCase ("none")) {
					} else if (txtDec.equalsIgnoreCase ("dottedUnderline")) {
						// 0xa0 sets bits 0x80 and 0x20, distinct from the plain underline bit 8.
						fontStyle |= 0xa0;	//dotted underline
					} else {
						fontStyle |= 8;		//underline
					}
				} else {
					//underline anchor text as is the case for majority of the Web
					fontStyle |= 8;
				}

				if (Attributes.containsKey ("FONT-WEIGHT")) {
					String styleStr = Attributes.get ("FONT-WEIGHT");	
					if (styleStr.equalsIgnoreCase ("bold")) {
						fontStyle |= 1;		//bold
					}
				}
				return;
			}
			// Reached only when an opening anchor has no HREF.
			throw new Exception ("Missing HREF in anchor");
		}
		else if( cell != null )
		{
			// Anchor content is collected only when vHREF holds entries and an opening anchor
			// recorded its slot.
			if( vHREF.isEmpty() == false )
			{
				if( anchorIndex != -1 )
				{
					//got end anchor
					Vector<GenericWidget> v = new Vector<GenericWidget>();
					// Starts after the anchor itself, so the anchor is not its own content.
					for( int i = (anchorIndex+1); (i < cell.size()); i++ )
					{
						v.addElement( (GenericWidget)cell.elementAt(i));
					}
					AnchrAmulet a = (AnchrAmulet)cell.elementAt(anchorIndex);
					
					a.setAnchorObjects(v);
				}
			}
			
			if( fontColorStack.empty() == false )
				fontColor = (fontColorStack.pop()).intValue();
			
			if( fontColorIRStack.empty() == false )
				fontColor_useIR = ((fontColorIRStack.pop()).intValue() == 1);
			
			if( fontSizeStack.empty() == false )
				fontSize = (fontSizeStack.pop()).intValue();
			
			if( fontStyleStack.empty() == false )
				fontStyle = (fontStyleStack.pop()).intValue();
			
			if( fontNameStack.empty() == false )	
				fontName = fontNameStack.pop();
			
			// Cleared so a later stray closing tag cannot reattach content to this anchor.
			anchorIndex = -1;
		}
	}
	
	
	private void gotArea (String token) throws Exception {
		// AREA is accepted only between MAP tags, where mapCurrent holds the map name.
		if (mapCurrent != null) {
			parseAttributes (token);
			AttributesKeysToLowerCase();
			if (Attributes.containsKey ("SHAPE")) {
				String shape = (String)Attributes.get ("SHAPE");
				if (shape.equalsIgnoreCase ("rect")) {
					Attributes.put ("MAP", mapCurrent);
					if (Attributes.containsKey ("HREF")) {
						Attributes.put ("href",Attributes.get ("HREF"));
						// A clone is stored because the Attributes table is reused by each parsed
						// tag.
						mapList.addElement ((Hashtable<String, String>)Attributes.clone ());
					} else {
						throw new Exception ("Missing HREF in map area");
					}
				} else {
					// Only rectangular areas are supported; any other shape aborts parsing.
					throw new Exception ("SHAPE=" + shape + " not supported (only SHAPE=Rect allowed)");
				}
			} else {
				throw (new Exception ("Missing SHAPE attribute in <"+ token + ">"));
			}
		} else {
			throw (new Exception ("<AREA> not allowed outside of <MAP>...</MAP>"));
		}
	}
	
	/** Handle line breaks
	* @param token	token passed from Tokenizer
	*/
	
	private void gotBreak (String token) throws Exception {
		if (cell != null) {
			// The break takes the current font index so its height follows the active font.
			fontIndexRel = getFontIndex(fontSize, fontName  );
			lineBreak brk = new lineBreak (fontIndexRel, fontStyle, vFonts );
			cell.addElement( brk );
			page.addElement( brk );
		}
	}
	
	/** Handle HTML tags
	* @param token	token passed from Tokenizer
	*/
	
	private void gotHTML (String token) {
		// Only the opening HTML tag resets state; the closing tag changes nothing.
		if (token.charAt (0) != '/') {
			//give all variables default values to ensure start afresh for a new page
			dir.removeAllElements();
			textAlignment.removeAllElements();
			tbl = null;
			cell = null;
			uiObjCount = 0;
			allowMETA = false;
			paragraphCount = 0;
			inApplet = false;
			labelCount = 0;

			gPaletteAdded = false;

			tableStack.removeAllElements();
			divStack.removeAllElements();
			
			//initialise table point
			TableOrg.setLocation (0,0);

			fontStyle = 0;
			fontStyleStack.removeAllElements();
			// Each font stack is seeded with the page default, so the closing BODY pop restores
			// it.
			fontStyleStack.push (new Integer (fontStyle));

			fontSizeBase = 3;
			fontSize	  = fontSizeBase;
			fontSizeStack.removeAllElements();
			fontSizeStack.push (new Integer (fontSize));

			//current page's default text colours
			fontColor = fontColorBase;
			fontColor_useIR = false;
			fontColorStack.removeAllElements();
			// fontColorBase may have been changed by an earlier BODY TEXT attribute, since it is
			// static.
			fontColorStack.push(new Integer (fontColor));
			fontColorIRStack.removeAllElements();
			fontColorIRStack.push(new Integer (fontColor_useIR ? 1 : 0));
			
			fontName = fontNameDefault;
			fontNameStack.removeAllElements();
			fontNameStack.push( new String( fontName ) );
			
			//input widgets:
			uartList.removeAllElements();
			iwcList.removeAllElements();
			multiHrefList.removeAllElements();
			radMasterList.removeAllElements();
			randomList.removeAllElements();
			
		//maps
			mapImages.clear();
			mapList.removeAllElements();
		
		//page widget list
			page.removeAllElements();
			mapCurrent = null;
			
			//remove old embedded stylesheet
			cssEmbeddedStyles.clear();
			
		}
	}

	/** Handle BODY tags
	* @param token	token passed from Tokenizer
	*/
	
	private void gotBODY (String token) throws Exception {
		// On closing BODY the font state is restored and every container computes its object
		// coordinates once the whole page is known.
		if( token.charAt( 0 ) == '/' ) {
			useText = false;
			if( fontColorStack.empty() == false )
				fontColor = (fontColorStack.pop()).intValue();
			
			if( fontColorIRStack.empty() == false )
				fontColor_useIR = ((fontColorIRStack.pop()).intValue() == 1);
			
			if( fontSizeStack.empty() == false )
				fontSize = (fontSizeStack.pop()).intValue();
			
			if( fontStyleStack.empty() == false )
				fontStyle = (fontStyleStack.pop()).intValue();
			
			if( fontNameStack.empty() == false )	
				fontName = fontNameStack.pop();
			
			Enumeration<Table> e = dir.elements();
			while( e.hasMoreElements() ) {
				Object obj = e.nextElement();
				if( obj instanceof Table ) {
					tbl = (Table)obj;
					tbl.objCoordinates();
					// tbl is cleared after each container so no later tag treats it as current.
					tbl = null;
				}
			}

			return;
		}

		parseAttributes( token );
		if( Attributes.containsKey( "STYLE" ) ) {
			parseDivAttributes( Attributes.get( "STYLE" ) );
		}
		if( Attributes.containsKey( "ID" ) ) {
			String cssID = Attributes.get( "ID" );
			if( cssEmbeddedStyles.containsKey( cssID ) ) {
				parseDivAttributes( cssEmbeddedStyles.get( cssID ) );
			}
		}

		if( Attributes.containsKey( "CLASS" ) ) {
			String cssID = Attributes.get( "CLASS" );
			if( cssEmbeddedStyles.containsKey( cssID ) ) {
				parseDivAttributes( cssEmbeddedStyles.get( cssID ) );
			}
		}

		// The BODY rule from the stylesheet is applied last, after inline STYLE, ID and CLASS.
		if( cssEmbeddedStyles.containsKey( "BODY" ) ) {
			parseDivAttributes( cssEmbeddedStyles.get( "BODY" ) );
		}
				
		StringBuffer outStr = new StringBuffer();
		//process any current global attributes
		if( Attributes.containsKey( "ALINK" ) ) {
			gALinkColor = colorTo24Bit (Attributes.get( "ALINK" ) );
			outStr.append( "Active Link Color: " + Attributes.get( "ALINK" ) + "\r\n" );
		}

		if( Attributes.containsKey( "BACKGROUND" ) )
		{
			outStr.append( "Background Image URL: " + Attributes.get( "BACKGROUND" ) + "\r\n" );
		}

		if( Attributes.containsKey( "BGCOLOR" ) ) {
			String bgClrStr = Attributes.get( "BGCOLOR" ).trim().toLowerCase (Locale.ENGLISH);
			if( bgClrStr.startsWith( "amulet:internalram.color" ) ) {
				// 0xFF marks the background as an internal-RAM colour; the index goes to
				// gBgColor_IR_index and gBackgroundColor stays unchanged.
				gBgColor_useIR = 0xFF;
				gBgColor_IR_index = Merlinator.getArgumentInt(bgClrStr);
			} else {                                    
				gBgColor_useIR = 0;
				gBackgroundColor = colorTo24Bit (bgClrStr);
			}
			outStr.append( "Background Color: " + Attributes.get( "BGCOLOR" ) + "\r\n" );
		}
		if( Attributes.containsKey( "LINK" ) ) {
			gLinkColor = colorTo24Bit (Attributes.get( "LINK" ));
			outStr.append( "Link Color: " + Attributes.get( "LINK" ) + "\r\n" ) ;
		}
		if( Attributes.containsKey( "TEXT" ) ) {
			// TEXT changes the static base colour, which also becomes the default for later pages
			// reset by the HTML tag.
			fontColorBase = colorTo24Bit (Attributes.get( "TEXT" ));
			outStr.append( "Text Color: " + Attributes.get( "TEXT" ) + "\r\n" );
		}
		if( Attributes.containsKey( "VLINK" ) ) {
			gVLinkColor = colorTo24Bit (Attributes.get( "VLINK" ));
			outStr.append( "Visited Link Color: " + Attributes.get( "VLINK" ) + "\r\n" );
		}
		outStr.length();
		// These pushes pair with the pops at the closing BODY tag.
		fontColorStack.push( new Integer( fontColor ) );
		fontColorIRStack.push( new Integer( fontColor_useIR ? 1 : 0 ) );
		if( Attributes.containsKey( "COLOR" ) )	{
			String fontClrStr = Attributes.get( "COLOR" ).trim().toLowerCase(Locale.ENGLISH);
			if( fontClrStr.startsWith( "amulet:internalram.color" ) ) {
				fontColor_useIR = true;
				fontColor = Merlinator.getArgumentInt(fontClrStr);
			} else {                                    
				fontColor_useIR = false;
				fontColor = colorTo24Bit (Attributes.get("COLOR"));
			}
		}
		fontNameStack.push( new String( fontName ) );
		if( Attributes.containsKey( "FONT-FAMILY" ) ) {
			String tempFN = (String)Attributes.get("FONT-FAMILY");
			StringTokenizer fontTok = new StringTokenizer( tempFN, ",", false );
			fontName = fontTok.nextToken();
		}
		fontSizeStack.push(new Integer( fontSize ) );
		if( Attributes.containsKey( "FONT-SIZE" ) ) {
			fontSize = fontSizePicker (Attributes.get("FONT-SIZE"));
		}
		fontStyleStack.push( new Integer( fontStyle ) );
		if( Attributes.containsKey( "FONT-STYLE" ) ) {
			String styleStr = Attributes.get( "FONT-STYLE" );			
			if( styleStr.equalsIgnoreCase( "italic" ) ) {
				fontStyle |= 2;		//italic
			}
		}
		
		if( Attributes.containsKey( "FONT-WEIGHT" ) ) {
			String styleStr = Attributes.get( "FONT-WEIGHT" );	
			if( styleStr.equalsIgnoreCase( "bold" ) ) {
				fontStyle |= 1;		//bold
			}
		}
		if( Attributes.containsKey( "TEXT-DECORATION" ) ) {
			String styleStr = Attributes.get( "TEXT-DECORATION" );	
			// A value of none leaves the style bits unchanged; unlike anchors, BODY adds no
			// underline by default.
			if( styleStr.equalsIgnoreCase( "none" ) != true ) {
				if( styleStr.equalsIgnoreCase( "dottedUnderline" ) == true ) {
					fontStyle |= 0xa0;	//dotted underline
				} else {
					fontStyle |= 8;		//underline
				}
			}
		}
	}

	/** Handle center tags
	* @param token	token passed from Tokenizer
	*/
	
	private void gotCENTER (String token) {
		if( token.charAt( 0 ) != '/' ) {
			// Alignments nest, so the closing CENTER restores the enclosing alignment; an
			// unmatched closing tag is ignored.
			textAlignment.push( "center" );
		} else if( textAlignment.empty() == false ) {
			textAlignment.pop();
		}
	}

	private void gotSTYLE (String token) throws Exception {
		if (token.charAt (0) != '/') {
			parseAttributes (token);
			// Marks that an embedded stylesheet is being read, so following text is not treated as
			// page text.
			useCSS = true;
			useText = false;
			return;
		}
		useCSS = false;
	}
}
