package gem;

import Serialio.SerInputStream;
import gem.amulet.HTMLObserver;
import gem.amulet.ui.GenericWidget;
import gem.amulet.ui.MapAreaAmulet;
import gem.amulet.ui.Table;
import gem.amulet.ui.TableCell;
import gem.amulet.ui.widget;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Each HTML tag is routed here through tagObject, tagFormat or tagIgnore, and the matching got*
 * handler builds widgets into page, with table state held in dir.
 */
public class Merlinator extends Frame implements HTMLObserver
{
  int uiObjCount = 0;

  public static File cfgSecurityFile = null;

  Vector <Table> dir = new Vector <Table> ();  

  int gLineNumber = 0;

  Table tbl = null;
  TableCell cell = null;
  Vector <GenericWidget> page = new Vector <GenericWidget> ();

  private Hashtable <String, Object>  mapImages = new Hashtable <String, Object> (); 
  private Vector <Hashtable <String, String>>  mapList = new Vector <Hashtable <String, String>> (); 
  SerInputStream is;

  public static TextArea results;

  // Global Attributes Table
  Hashtable <String, String> Attributes;

  /**
   * Map areas are attached only to the last cell of the last table in dir. With no table, an empty
   * table, or a last element that is not a cell, nothing is added.
   */
  private void addImageMaps() throws Exception
  {
    if ((mapList.isEmpty() == false) && (dir.isEmpty() == false))
      {
	Object obj = dir.lastElement();
	if (obj instanceof Table == false)
	  {
	    return;
	  }
	else
	  {
	    tbl = (Table)obj;
	    if (tbl.isEmpty())
	      {
		return;
	      }
	  }

	obj = tbl.lastElement();
	if (obj instanceof TableCell == false)
	  {
	    return;
	  }
	else
	  {
	    cell = (TableCell)obj;
	  }
	    
	Enumeration <Hashtable <String, String>> e = mapList.elements();
	while (e.hasMoreElements())
	  {
	    Hashtable <String, String> h = e.nextElement();

	    String mapName = null;
	    // An area is skipped if it has no MAP key, if no image was recorded under that map name,
	    // or if it has no href.
	    if (h.containsKey("MAP") == false)
	      {
		continue;
	      }
	    mapName = (String)h.get("MAP");

	    GenericWidget bmp; 
	    if (mapImages.containsKey(mapName) == false)
	      {
		continue;
	      }
	    else
	      {
		bmp = (GenericWidget)mapImages.get(mapName);
	      }

	    if (h.containsKey("href") == false)
	      {
		continue;
	      }

	    String hrefString = (String)h.get("href");
	     
	    // The href is replaced in h itself, so the converted value is what MapAreaAmulet receives.
	    h.remove("href");
	    h.put("href", hrefControlWidgetConverter(hrefString, h));

	    MapAreaAmulet<?> map = new MapAreaAmulet<> (h, bmp);
	    cell.addElement(map);
	    page.addElement(map);

	    // The post-increment gives this area the next widget index, and listener below reuses the
	    // same index.
	    int dirIndex = uiObjCount++;
	    map.setMyObj(dirIndex);

	    if (h.containsKey("ONVAR"))
	      {
		// The update rate defaults to "0.50" when ONVAR has no ONTIME.
		String tf = "0.50";

		String varHref = (String)h.get("ONVAR");
		Hashtable<String, String> areaVarParams = new Hashtable<String, String>();
		areaVarParams.clear();

		if (h.containsKey("NAME"))
		  {
		    areaVarParams.put("NAME", h.get("NAME"));
		  }
		areaVarParams.put("href", hrefViewWidgetConverter(varHref, Attributes));
		if (h.containsKey("ONTIME"))
		  {
		    tf = (String)h.get("ONTIME");
		  }
		areaVarParams.put("updaterate", tf);
		listener(areaVarParams, dirIndex);
	      }
	    else if (h.containsKey("ONTIME"))
	      {
		String timer = (String)h.get("ONTIME");
		map.setTimeout(timer);
	      }
	  }

	// The table and cell fields are cleared so later handlers do not reuse this cell.
	tbl = null;
	cell = null; 
      }
  }

  // Do final pass and resolve unresolved hrefs.
  private void widgetFinalPass() throws Exception
  {
    Enumeration <GenericWidget> widgets = page.elements();
    while (widgets.hasMoreElements())
      {
	widget w = (widget)widgets.nextElement();

	// This loops until the widget says it has no unresolved href left. It relies on setHref
	// clearing that state, and any name that cannot be found throws.
	while (w.hasUnresolvedHref())
	  {
	    int IWCMethodInt = w.getMyMethod();
	    w.setHref(nameToObjNum(w.getHrefName(), IWCMethodInt, true));
	  }	
      }
  }

  /**
   * Returns the position of the named widget, counting only the ROMable widgets before it in page
   * order. Widgets that are not ROMable take no index.
   */
  private int nameToObjNum(String name, 
			    int method,
			    boolean show_error) throws Exception
  {
    int dirIndex = 0;

    Enumeration <GenericWidget> p = page.elements();
    while(p.hasMoreElements())
      {
	widget w = (widget)p.nextElement();

	if (w.objNameMatch(name, method))
	  {
	    return(dirIndex);
	  }
	if (w.isROMable())
	  {
	    dirIndex++;
	  }
      }
	
    // The exception is thrown even when show_error is false. The flag only controls whether
    // got_error reports it first.
    if (show_error)
      {
	got_error("Could not find Amulet Widget named:" + name + " for IWC request.");
      }

    throw new  
      Exception("Could not find Amulet Widget named \""  +  
		name + "\" for IWC request."); 
  }

  public void tagObject(String tag, int lineNumber) throws Exception
  {
    int startloc = 0;

    gLineNumber = lineNumber;

    // A leading slash marks a closing tag. Matching then starts at index 1, and the handler still
    // gets the whole tag text.
    if(tag.charAt(0) == '/')
      {
	startloc = 1;
      }

    // IMG_FONT_CACHED and IMG_CACHED must stay ahead of IMG, or both would be taken as plain
    // images.
    if(tag.startsWith("APPLET",startloc))
      {
	gotAPPLET(tag);
      }
    else if(tag.startsWith("AMULETOS",startloc)) 
      {
	gotAmuletOS(tag); 
      }
    else if(tag.startsWith("EMBED",startloc)) 
      {
	gotEmbed(tag);  
      }
    else if(tag.startsWith("IMG_FONT_CACHED",startloc)) 
      {
	gotCachedFont(tag);  
      }
    else if(tag.startsWith("IMG_CACHED",startloc)) 
      {
	gotCachedImage(tag);  
      }
    else if(tag.startsWith("IMG",startloc)) 
      {
	gotImage(tag, true);  
      }
    else if(tag.startsWith("LINK",startloc)) 
      {
	gotLINK(tag);  
      }
    else if(tag.startsWith("META",startloc)) 
      {
	gotMETA(tag);  
      }
    else if(tag.startsWith("PARAM",startloc)) 
      {
	gotPARAM(tag);  
      }
  }

  public void tagFormat(String tag, int lineNumber) throws Exception
  {
    int startloc = 0;

    gLineNumber = lineNumber;

    // tag.charAt(0) is read with no length check, so an empty tag string throws
    // StringIndexOutOfBoundsException.
    if(tag.charAt(0) == '/') startloc = 1;

    // The tests run in order, and startsWith picks the first prefix that fits. A longer name must
    // come before any shorter prefix of it, such as AREA before A, BIG, BASEFONT, BODY and BR
    // before B, INS before I, STRIKE, STRONG and STYLE before S, and USER_THREAD_FILE before U.
    if(tag.startsWith("AREA",startloc))
      {
	gotArea(tag); 
      }
    else if(tag.startsWith("A",startloc)) 
      {
	gotAnchor(tag); 
      }
    else if(tag.startsWith("BASEFONT",startloc)) 
      {
	gotBASEFONT(tag);  
      }
    else if(tag.startsWith("BODY",startloc)) 
      {
	gotBODY(tag);  
      }
    else if(tag.startsWith("BR",startloc)) 
      {
	gotBreak(tag);  
      }
    else if(tag.startsWith("BIG",startloc)) 
      {
	gotBig(tag);  
      }
    else if(tag.startsWith("B",startloc)) 
      {
	gotBold(tag);  
      }
    else if(tag.startsWith("CENTER",startloc)) 
      {
	gotCENTER(tag);  
      }
    else if(tag.startsWith("DEL",startloc)) 
      {
	gotSTRIKE(tag);  
      }
    else if(tag.startsWith("DIV",startloc)) 
      {
	gotDIV(tag);  
      }
    else if(tag.startsWith("EM",startloc)) 
      {
	gotItalic(tag);  
      }
    else if(tag.startsWith("FONT",startloc)) 
      {
	gotFONT(tag);  
      }
    else if(tag.startsWith("HEAD",startloc)) 
      {
	gotHEAD(tag);  
      }
    else if(tag.startsWith("HTML",startloc)) 
      {
	gotHTML(tag);  
      }
    else if(tag.startsWith("HR",startloc)) 
      {
	gotHR(tag);  
      }
    else if(tag.startsWith("H1",startloc)) 
      {
	gotHn(tag);  
      }
    else if(tag.startsWith("H2",startloc)) 
      {
	gotHn(tag);  
      }
    else if(tag.startsWith("H3",startloc)) 
      {
	gotHn(tag);  
      }
    else if(tag.startsWith("H4",startloc)) 
      {
	gotHn(tag);  
      }
    else if(tag.startsWith("H5",startloc)) 
      {
	gotHn(tag);  
      }
    else if(tag.startsWith("H6",startloc)) 
      {
	gotHn(tag);  
      }
    else if(tag.startsWith("INS",startloc)) 
      {
	gotUnderline(tag);  
      }
    else if(tag.startsWith("I",startloc)) 
      {
	gotItalic(tag);  
      }
    else if(tag.startsWith("MAP",startloc)) 
      {
	gotMap(tag);  
      }
    else if(tag.startsWith("P",startloc)) 
      {
	gotP(tag);  
      }
    else if(tag.startsWith("SCRIPT",startloc)) 
      {
	gotSCRIPT(tag);
      }
    else if(tag.startsWith("SMALL",startloc)) 
      {
	gotSmall(tag);
      }
    else if(tag.startsWith("SPACER",startloc)) 
      {
	gotSPACER(tag);
      }
    else if(tag.startsWith("SPAN",startloc)) 
      {
	gotSPAN(tag);
      }
    else if(tag.startsWith("STRIKE",startloc)) 
      {
	gotSTRIKE(tag);
      }
    else if(tag.startsWith("STRONG",startloc)) 
      {
	gotBold(tag);
      }
    else if(tag.startsWith("STYLE",startloc)) 
      {
	gotSTYLE(tag);  
      }
    else if(tag.startsWith("S",startloc)) 
      {
	gotSTRIKE(tag);  
      }
    else if(tag.startsWith("TABLE",startloc)) 
      {
	gotTABLE(tag);  
      }
    else if(tag.startsWith("TD",startloc)) 
      {
	gotTD(tag);  
      }
    else if(tag.startsWith("TITLE",startloc)) 
      {
	gotTITLE(tag);  
      }
    else if(tag.startsWith("TR",startloc)) 
      {
	gotTR(tag);  
      }
    else if(tag.startsWith("USER_THREAD_FILE",startloc)) 
      {
	gotUserThreadFile(tag);  
      }
    else if(tag.startsWith("U",startloc)) 
      {
	gotUnderline(tag);  
      }
  }

  public void tagIgnore(String tag, int lineNumber)
  {
    gLineNumber = lineNumber;

    results.append("IGNORING TAG: <" + tag + ">" + "\r\n");
  }

  public void gotTEXT(String txt) throws IOException { }

  /**
   * Maps '0'-'9', 'A'-'F' and 'a'-'f' to 0-15, so 'c' (0x63) gives 12. Any other value comes back
   * unchanged.
   */
  static int ASCIItoHex(int a)
  {
    // ASCII Char '0' is Number 0x30
    if ((a >= 0x30) && (a <= 0x39))
      {
	a = (a - 0x30);
      }
    // ASCII Char 'A' is Number 0x41
    else if ((a >= 0x41) && (a <= 0x46))
      {
	a = (a - 0x41) + 10;
      }
    // ASCII Char 'a' is Number 0x61
    else if ((a >= 0x61) && (a <= 0x66))
      {
	a = (a - 0x61) + 10;
      }
    return(a);
  }

  public static byte[] loadSecurityBytes()
  {
    BufferedInputStream is;
    // Five 32-bit words make 20 bytes. With no file, or on a read error, the unfilled bytes stay
    // zero.
    byte[] rawSecurity = new byte[ 20 ];

    if (cfgSecurityFile == null)
      {
	for (int securityFileCnt = 0; securityFileCnt < 20; )
	  {
	    rawSecurity[ securityFileCnt++ ] = (byte)0;
	  }
      }
    else
      {
	try
	  {
	    int securityWord = 0;
	  
	    is = new BufferedInputStream( new FileInputStream( cfgSecurityFile ) );
	    int tmpByte = is.read();

	    // Each "0x" in the file starts one word of 8 hex digits, and all other characters are
	    // skipped.
	    while(tmpByte != -1)
	      {
		// ASCII Char '0' is Number 0x30
		if (tmpByte == 0x30)
		  {
		    tmpByte = is.read();
		    // ASCII Char 'x' is Number 120
		    if (tmpByte == 120)
		      {
			for (int j = 0; j < 4; j++)
			  {
			    // ASCIItoHex returns a non-hex input unchanged, and the & 0xF keeps only its low
			    // nibble. A read of -1 at end of file therefore yields 0xF.
			    int tmpNibbleHigh = ASCIItoHex(is.read());
			    int tmpNibbleLow = ASCIItoHex(is.read());

			    // The digits are stored with the low byte first, so "0x11223344" becomes bytes 44
			    // 33 22 11 in that word's slot. A sixth word indexes past 20 and ends up in the
			    // catch.
			    rawSecurity[ (4*securityWord) + (3-j) ] = (byte)((((tmpNibbleHigh & 0xF) << 4) & 0xF0) + ((tmpNibbleLow & 0xF))); 
			  }
			securityWord++;
		      }
		  }
		tmpByte = is.read();
	      }

	    is.close();
	  }
	
	catch( Exception e )
	  {
	    results.append("Error with cfgSecurityFile" + "\r\n");
	  }
      }
    return(rawSecurity);
  }

  /**
   * Fills Attributes from the tag text. Parsing starts at the first space, which skips the tag
   * name, and a tag with no space leaves Attributes empty. Names are upper-cased, and a repeated
   * name keeps its later value.
   */
  private void parseAttributes(String attr)
  {
    final StringBuffer attrName = new StringBuffer();
    final StringBuffer attrValue = new StringBuffer();

    int parseState = 0;
    char attrChar;

    final String putValueTrue = new String("true");
    int attrIdx = attr.indexOf(" ");
    String putName, putValue;

    Attributes.clear();

    if (attrIdx == -1) return;

    while (attrIdx < attr.length())
      {
	attrChar = attr.charAt(attrIdx++);
	switch (parseState)
	  {
	    // Wait for name while bypassing spaces until text found.
	  case 0:
	    if(attrChar != ' ')
	      {
		parseState = 1;
		attrName.append(attrChar);
	      }
	    break;

	    // parse attribute name, until space or equals found
	  case 1:
	    if (attrChar==' ') { parseState = 5; }
	    else if (attrChar=='=') { parseState = 2; }
	    else { attrName.append(attrChar); }
	    break;

	    // parse value of attribute.  
	  case 2:
	    // A value may be opened by a double quote, a single quote, or control character 0x2, which
	    // is closed by 0x3.
	    if (attrChar==' ') { }
	    else if (attrChar==0x2) { parseState=32; }
	    else if (attrChar=='\"') { parseState = 3; }
	    else if (attrChar=='\'') { parseState = 31; }
	    else { attrValue.append(attrChar); parseState = 4; }
	    break;

	    // quoted attribute value.
	  case 3:
	    if (attrChar=='\"')
	      { 
		putValue = attrValue.toString();
		putName = attrName.toString();

 		Attributes.put(putName.toUpperCase(Locale.ENGLISH),
 			       searchAndReplace(putValue));

		attrValue.setLength(0);
		attrName.setLength(0);

		parseState = 0;
	      }
	    else { attrValue.append(attrChar); }
	    break;

	    // non-quoted attribute value.
	  case 4:
	    if(attrChar==' ')
	      {
		putValue = attrValue.toString();
		putName = attrName.toString();

 		Attributes.put(putName.toUpperCase(Locale.ENGLISH),
 			       searchAndReplace(putValue));

		attrValue.setLength(0);
		attrName.setLength(0);

		parseState = 0;
	      }
	    else { attrValue.append(attrChar); }
	    break;

	    // spaces after attribute until (=) equals or space.
	    // if neither equals nor space, attribute stand-alone.
	  case 5:
	    // A name followed by another name with no '=' is stored as "true", so in "a b=1" A becomes
	    // "true".
	    if(attrChar=='=') { parseState = 2; }
	    else if (attrChar != ' ')
	      {
		putValue = putValueTrue;
		putName = attrName.toString();

 		Attributes.put(putName.toUpperCase(Locale.ENGLISH), putValue);

		attrValue.setLength(0);
		attrName.setLength(0);

		parseState = 1;
		attrName.append(attrChar);
	      }
	    break;

	    // 7 BIT CONTROL CHARACTER QUOTE FOR STRING ATTRIBUTES.
	  case 32:
	    if (attrChar == 0x3)
	      {
		putValue = attrValue.toString();
		putName = attrName.toString();

 		Attributes.put(putName.toUpperCase(Locale.ENGLISH), 
			       searchAndReplace(putValue));

		attrValue.setLength(0);
		attrName.setLength(0);

		parseState = 0;
	      }
	    else { attrValue.append(attrChar); }
	    break;

	    // single quoted attribute value.
	  case 31:
	    if (attrChar == '\'')
	      {
		putValue = attrValue.toString();
		putName = attrName.toString();

 		Attributes.put(putName.toUpperCase(Locale.ENGLISH), 
			       searchAndReplace(putValue));

		attrValue.setLength(0);
		attrName.setLength(0);

		parseState = 0;
	      }
	    else { attrValue.append(attrChar); }
	    break;
	  }
      }

    // Whatever is pending when the input ends is stored as well, including an unterminated quoted
    // value. A bare trailing name becomes "true".
    if (attrName.length()==0) {return;}

    putValue = new String("true");

    if(attrValue.length()!=0)
      {
	putValue = searchAndReplace(attrValue.toString());
      }

    putName = attrName.toString();

 		Attributes.put(putName.toUpperCase(Locale.ENGLISH),putValue);
  }

  /**
   * Parses style-like "name: value;" text into Attributes without clearing it. An existing key is
   * never overwritten, so values already present win over these.
   */
  private void parseDivAttributes(String attr)
  {
    final StringBuffer attrName = new StringBuffer();
    final StringBuffer attrValue = new StringBuffer();

    int parseState = 0;
    char attrChar;

    final String putValueTrue = new String("true");
    int attrIdx = 0;
    String putName, putValue;

    if (attrIdx == -1) return;

    while (attrIdx < attr.length())
      {
	attrChar = attr.charAt(attrIdx++);
	switch (parseState)
	  {
	    // Wait for name while bypassing spaces until text found.
	  case 0:
	    if(attrChar != ' ')
	      {
		parseState = 1;
		attrName.append(attrChar);
	      }
	    break;

	    // parse attribute name, until space or colon found
	  case 1:
	    if (attrChar==' ') { parseState = 5; }
	    else if (attrChar==':') { parseState = 2; }
	    else { attrName.append(attrChar); }
	    break;

	    // parse value of attribute.  
	  case 2:
	    if (attrChar==' ') { }
	    else if (attrChar==0x2) { parseState=32; }
	    else if (attrChar=='\"') { parseState = 3; }
	    else if (attrChar=='\'') { parseState = 31; }
	    else { attrValue.append(attrChar); parseState = 4; }
	    break;

	    // quoted attribute value.
	  case 3:
	    // A closing quote only moves to the unquoted state, and the value still ends at ';'. In
	    // that state any stray quote characters are dropped.
	    if (attrChar=='\"')
	      { 
		parseState = 4;
	      }
	    else { attrValue.append(attrChar); }
	    break;

	    // attribute value, ended by a semicolon.
	  case 4:
	    if(attrChar==';')
	      {
		putValue = attrValue.toString();
		putName = attrName.toString();
 		if(Attributes.containsKey(putName.toUpperCase(Locale.ENGLISH)) == false) 
		  {
 		    Attributes.put(putName.toUpperCase(Locale.ENGLISH), 
				   searchAndReplace(putValue));
		  }
		attrValue.setLength(0);
		attrName.setLength(0);

		parseState = 0;
	      }
	    else if (attrChar != '\'' && attrChar != '\"') 
	      {
		attrValue.append(attrChar);
	      }
	    break;

	    // spaces after attribute until (:) colon or space.
	    // if neither colon nor space, attribute stand-alone.
	  case 5:
	    if(attrChar==':') { parseState = 2; }
	    else if (attrChar != ' ')
	      {
		putValue = putValueTrue;
		putName = attrName.toString();
 		if(Attributes.containsKey(putName.toUpperCase(Locale.ENGLISH)) == false) 
		  {
 		    Attributes.put(putName.toUpperCase(Locale.ENGLISH), putValue);
		  }

		attrValue.setLength(0);
		attrName.setLength(0);

		parseState = 1;
		attrName.append(attrChar);
	      }
	    break;

	    // 7 BIT CONTROL CHARACTER QUOTE FOR STRING ATTRIBUTES.
	  case 32:
	    if (attrChar == 0x3)
	      {
		parseState = 4;
	      }
	    else { attrValue.append(attrChar); }
	    break;

	    // single quoted attribute value.
	  case 31:
	    if (attrChar == '\'')
	      {
		parseState = 4;
	      }
	    else { attrValue.append(attrChar); }
	    break;
	  }
      }

    if (attrName.length()==0) {return;}

    putValue = new String("true");

    if(attrValue.length()!=0)
      {
	putValue = searchAndReplace(attrValue.toString());
      }

    putName = attrName.toString();

    if(Attributes.containsKey(putName.toUpperCase(Locale.ENGLISH)) == false) 
      {
	Attributes.put(putName.toUpperCase(Locale.ENGLISH),putValue);
      }
  }

  /**
   * Adds a lower-case copy of every key and keeps the upper-case keys, so each value ends up under
   * both spellings. The copies are gathered in a separate table first because Attributes is not
   * changed while its keys are being enumerated.
   */
  private void AttributesKeysToLowerCase() throws Exception
  {
    Hashtable <String, String> tempLowerParams = new Hashtable <String, String>();

    for (Enumeration <String> ae = Attributes.keys();
	 ae.hasMoreElements(); )
      {
	String key = ae.nextElement();
	tempLowerParams.put(key.toLowerCase(Locale.ENGLISH), Attributes.get(key));
      }

    for (Enumeration <String> tlp = tempLowerParams.keys();
	 tlp.hasMoreElements(); )
      {
	String key = tlp.nextElement();
	Attributes.put(key, tempLowerParams.get(key));
      }
  }
}
