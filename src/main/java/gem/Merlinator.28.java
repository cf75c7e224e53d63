package gem;
import gem.amulet.HTMLObserver;
import gem.amulet.ImageFile;
import gem.amulet.ui.GenericWidget;
import gem.amulet.ui.RectangleAmulet;
import gem.amulet.ui.Table;
import gem.amulet.ui.TableCell;
import java.awt.Frame;
import java.awt.Point;
import java.awt.TextArea;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

public class Merlinator extends Frame implements HTMLObserver
    {
    File codeBase;
    File homeCodeBase;

    // local variables
    boolean useText = false;
    private int paragraphCount = 0;	// keeps track of the number of paragraphs within a table cell
    int uiObjCount = 0;	// count of UIObjects in page (so each can have unique id number)

    // OS version number substituted for %OSVER%
    public String OSVersNum = new String("5.1.1.1");

    // location of the common project configuration data
    public String common_data_config_path =  new String("");

    // configuration security file, null = no security file
    public static File cfgSecurityFile = null;	
    public String cfgSecurityFileName = new String("default.inc");

    Stack<String> textAlignment = new Stack<>();
    Vector<String> metaTags = new Vector<>();
    Vector<Table> dir = new Vector<>();
    Hashtable<String, String> hAbsHREF = new Hashtable<>();
    int gLineNumber = 0;
    Stack<Table> tableStack = new Stack<>();
    Stack<String> divStack = new Stack<>();
    Table tbl = null;
    TableCell cell = null;
    Point TableOrg = new Point(0, 0);
    Vector<GenericWidget> page = new Vector<>();
    int fontSize = fontSizeBase;
    public static int fontColor = Merlinator.fontColorBase;
    boolean fontColor_useIR = false;
    String fontName = fontNameDefault;
    Stack<Integer> fontSizeStack = new Stack<>();
    Stack<Integer> fontStyleStack = new Stack<>();
    Stack<String> fontNameStack = new Stack<>();
    Stack<Integer> fontColorStack = new Stack<>();
    Stack<Integer> fontColorIRStack = new Stack<>();
    Stack<Integer> gLayerStack = new Stack<>();
    int gLayer = 0;
    public static int fontStyle = 0;
    public static int gAmuletCore = 0;
    public static int gMonoX = 0;
    public static int gMonoY = 0;
    public static int gMonoFG = 0;
    public static int gMonoBG = 16777215;
    private Hashtable<String, String> cssEmbeddedStyles;
    private static int gDispType = 16;
    public static boolean grb_developer;
    public static int grbOSRotation;
    public static TextArea results;

    Hashtable<String,String>Attributes;

    private void gotAmuletOS(String tag) throws Exception {
        parseAttributes(tag);
        if (Attributes.containsKey("URL")) {
            String rawFileName = Attributes.get("URL");
            String basePath = homeCodeBase.getPath();
            // replace with the core specific %OSVER% mapping in the OS Tag.
            // high performance cores use a split OS version file mapping.
            if (rawFileName.contains("%OSVER%")) {
                if (isHighPerformanceCore()) {
                    // ARCSD files are skipped on high performance cores
                    if(rawFileName.contains("ARCSD")) return;
                    if (gAmuletCore == 2)
                        rawFileName =  rawFileName.replaceAll("%OSVER%", OSVersNum + ".agb5d2");
                    else if (gAmuletCore == 3)
                        rawFileName =  rawFileName.replaceAll("%OSVER%", OSVersNum + ".agb5d3");
                }
                // core type 0
                else if (gAmuletCore == 0)
                    rawFileName =  rawFileName.replaceAll("%OSVER%", OSVersNum);
                if (grb_developer) {
                    basePath = getCurrentOSDir();
                    int fileSepIndex = rawFileName.lastIndexOf(File.separator);
                    rawFileName = rawFileName.substring(fileSepIndex + 1);
                }
            }
            String[] pathName_FileName = resolvedPathName_StringName(basePath, rawFileName);
            File urlFile = newFile(pathName_FileName[0], pathName_FileName[1]);

            if (Attributes.containsKey("INDEX")) {
                String aosIndexString = Attributes.get("INDEX");
                hAbsHREF.put(urlFile.getCanonicalPath().toLowerCase(Locale.ENGLISH), aosIndexString);
                results.append(" ^<AmuletOS file " + rawFileName + " index = " + aosIndexString + ">\r\n");

                // add a dummy HTML href
                metaTags.addElement("A HREF=\u0002" + rawFileName + "\u0003");       
                metaTags.addElement("/A");       
            } 
            else {
                results.append("Missing INDEX=number in <AMULETOS> tag. \r\n");
            }
        }
        else if (Attributes.containsKey("SDRC")) {
            String rawFileName = Attributes.get("SDRC");
            String basePath = homeCodeBase.getPath();
            rawFileName =  rawFileName.replaceAll("%OSVER%", OSVersNum);
            String[] pathName_FileName = resolvedPathName_StringName(basePath, rawFileName);
            File SDRCFile = newFile(pathName_FileName[0], pathName_FileName[1]);

            if (Attributes.containsKey("INDEX")) {
                String aosIndexString = Attributes.get("INDEX");
                hAbsHREF.put(SDRCFile.getCanonicalPath().toLowerCase(Locale.ENGLISH), aosIndexString);
                results.append(" ^<SDRAM Code " + rawFileName + " index = " + aosIndexString + ">\r\n");

                // add a dummy HTML href
                metaTags.addElement("A HREF=\u0002" + rawFileName + "\u0003");       
                metaTags.addElement("/A");       
            } 
            else {
                results.append("Missing INDEX=number in <SDRC> tag. \r\n");
            }
        }
        else if (Attributes.containsKey("SRC")) {
            String rawFileName = Attributes.get("SRC");
            String basePath = codeBase.getPath();
            String[] pathName_FileName = resolvedPathName_StringName(basePath, rawFileName);
            File srcFile = newFile(pathName_FileName[0], pathName_FileName[1]);
            // if the file does not exist, look for it under the common config path.
            if (!srcFile.exists()) {
                pathName_FileName = resolvedPathName_StringName(common_data_config_path,
                    "ProgData" + rawFileName);
                srcFile = newFile(pathName_FileName[0], pathName_FileName[1]);
            }

            if (Attributes.containsKey("INDEX")) {
                String aosIndexString = Attributes.get("INDEX");
                hAbsHREF.put(srcFile.getCanonicalPath().toLowerCase(Locale.ENGLISH), aosIndexString);
                results.append(" ^<AmuletOS source file " + rawFileName + " index = " + aosIndexString + ">\r\n");
            } 
            else {
                results.append("Missing INDEX=number in <AMULETOS> tag. \r\n");
            }
        }
        // secondary display image or file, only used on high performance cores
        else if (Attributes.containsKey("HIP")) {
            if (isHighPerformanceCore()) {
                String rawFileName = Attributes.get("HIP");
                String basePath = codeBase.getPath();
                String[] pathName_FileName = resolvedPathName_StringName(basePath, rawFileName);
                File srcFile; 
                // a PNG Image
                if ( rawFileName.endsWith(".png")) {
                    // dummy core type and index.
                    srcFile = new ImageFile(pathName_FileName[0], pathName_FileName[1], 1, false, 0);
                }
                // any other file.
                else
                    srcFile = newFile(pathName_FileName[0], pathName_FileName[1]);

                if (Attributes.containsKey("X")) {
                    gMonoX = parseHexInt(Attributes.get("X"));
                    // values above 100 are converted to an offset
                    if (gMonoX > 100)
                        gMonoX = (gMonoX - 80) /* pixels */  / 2;
                    if (Attributes.containsKey("Y")) {
                        gMonoY = parseHexInt(Attributes.get("Y"));
                        if (gMonoY > 100)
                            gMonoY = (gMonoY - 80) /* pixels */  / 2;
                    }
                    // swap X and Y for rotated orientations.
                    if (((grbOSRotation & 0x4) == 0x4) ||
                        ((grbOSRotation & 0x10) == 0x10)) {
                        int tmp = gMonoX;
                        gMonoX = gMonoY;
                        gMonoY = tmp;
                    }
                    if (Attributes.containsKey("FG")) 
                        gMonoFG = parseHexInt(Attributes.get("FG"));
                    if (Attributes.containsKey("BG")) 
                        gMonoBG = parseHexInt(Attributes.get("BG"));

                    if (Attributes.containsKey("INDEX")) {
                        String aosIndexString = Attributes.get("INDEX");
                        hAbsHREF.put(srcFile.getCanonicalPath().toLowerCase(Locale.ENGLISH), aosIndexString);
                        results.append(" ^<AmuletOS source file " + rawFileName + " index = " + aosIndexString + ">\r\n");

                        int previousDispType = gDispType;
                        gDispType = 1;	// mono data
    
                        newHREF(srcFile,0);
                        gDispType = previousDispType;
                    }
                    else
                        results.append("Missing INDEX=number in <AMULETOS> tag. \r\n");
                }
                else if (Attributes.containsKey("INDEX")) {
                    String aosIndexString = Attributes.get("INDEX");
                    hAbsHREF.put(srcFile.getCanonicalPath().toLowerCase(Locale.ENGLISH), aosIndexString);
                    results.append(" ^<AmuletOS source file " + rawFileName + " index = " + aosIndexString + ">\r\n");

                    // Secondary display core PNG?
                    if (rawFileName.endsWith(".png")) {
                        int previousDispType = gDispType;
                        gDispType = 1;	// mono data
    
                        newHREF(srcFile, 0);
                        gDispType = previousDispType;
                    }
                    else {
                        // add a dummy HTML href
                        metaTags.addElement("A HREF=\u0002" + rawFileName + "\u0003");
                        metaTags.addElement("/A");
                    }
                } 
                else if (Attributes.containsKey("SECURE")) {
                    String secResult = Attributes.get("SECURE");
                    if (secResult.equalsIgnoreCase("yes")) {
                        cfgSecurityFileName = pathName_FileName[1];
                        cfgSecurityFile = srcFile;
                        results.append(" ^<AmuletOS secured>\r\n");
                    }
                } 
                else 
                    results.append("Missing INDEX=number in <AMULETOS> tag. \r\n");
            }
        }
        // no source file to number, this is an internal Amulet resource in core
        else if (Attributes.containsKey("INT")) {
            String intFileName = Attributes.get("INT");
            if (Attributes.containsKey("INDEX")) {
                String aosIndexString = Attributes.get("INDEX");
                hAbsHREF.put(intFileName.toLowerCase(Locale.ENGLISH), aosIndexString);
                results.append(" ^<AmuletOS internal file " + intFileName + " index = " + aosIndexString + ">\r\n");
            } 
            else
                results.append("Missing INDEX=number in <AMULETOS> tag. \r\n");
        }
        else {
            results.append("Missing URL=filename in <AMULETOS> tag. \r\n");
        }
    }

    /**
     * Handles an opening or closing DIV tag. The supported attributes include
     * 
     *  WIDTH	HEIGHT
     *	BORDER-WIDTH - {pixels}
     *	BORDER - {pixels and style}
     *
     *	BACKGROUND-COLOR
     *	BACKGROUND-IMAGE=	URL(...)
     *
     *	TEXT-ALIGN
     *	VERTICAL-ALIGN
     *	COLOR, FONT-FAMILY, FONT-SIZE, FONT-STYLE, FONT-WEIGHT, TEXT-DECORATION
     */
    private void gotDIV(String tag) throws Exception
        {
        // if not a closing tag (i.e. </DIV) then get the DIV attributes
        if (tag.charAt(0)!='/')
            {
            parseAttributes(tag);

            if (Attributes.containsKey("STYLE")) {
                //put all those attributes into Attributes
                parseDivAttributes(Attributes.get("STYLE"));
                }

            // if a STYLE ID present, look up CSS attributes
            if (Attributes.containsKey("ID"))
                {
                String cssID = Attributes.get("ID");
                if (cssEmbeddedStyles.containsKey(cssID))
                    {
                    parseDivAttributes(cssEmbeddedStyles.get(cssID));
                    }
                } // if STYLE=id

            // if a Class = reference present, look for CSS attributes
            if (Attributes.containsKey("CLASS"))
                {
                String cssID = Attributes.get("CLASS");
                if (cssEmbeddedStyles.containsKey(cssID))
                    {
                    parseDivAttributes(cssEmbeddedStyles.get(cssID));
                    }
                } // if (class=id)

            // if a DIV type is defined, let the DIV style be more global
            if (cssEmbeddedStyles.containsKey("DIV"))
                parseDivAttributes(cssEmbeddedStyles.get("DIV"));

            if (Attributes.containsKey("ALIGN"))
                {
                textAlignment.push(Attributes.get("ALIGN"));
      		divStack.push("ALIGN");  
                }
            else
                {
                if ((Attributes.containsKey("STYLE"))||
                    (Attributes.containsKey("ID")))
                    {
                    int height = 0;
                    int width = 0;
                    int bWidth = 0; // border width
                    RectangleAmulet rec;
    
                    // must have height and width, else throw an error
                    if (!Attributes.containsKey("HEIGHT"))
                        throw new Exception("Missing required HEIGHT attribute in <"+
                        tag + ">");
                    String h = Attributes.get("HEIGHT");
                    if (h.endsWith("px"))
                        {
                        int px = h.indexOf("px");
                        height = Integer.parseInt(h.substring(0,px));
                        }
                    else  // no pixel, assume number
                        height = Integer.parseInt(h);
    
                    if (!Attributes.containsKey("WIDTH"))
                        throw new Exception("Missing required WIDTH attribute in <"+
                        tag + ">");
                    String w = Attributes.get("WIDTH");
                    if (w.endsWith("px"))
                        {
                        int px = w.indexOf("px");
                        width = Integer.parseInt(w.substring(0,px));
                        }
                    else // no pixel, assume number
                        width = Integer.parseInt(w);
    
                    // enable support for in progress HTML DIV cell text
                    useText = true;
    
                    // create a table for this DIV
                    tbl = new Table(width, height);
                    dir.addElement(tbl);
                    tbl.setX(TableOrg.x);
                    tbl.setY(TableOrg.y);	// y increases downward
                    TableOrg.translate(0,height);	// update TableOrg for next DIV table
                    divStack.push("TABLE");  
                    tableStack.push(tbl);

                    // set the text align for this table.
                    if (Attributes.containsKey("TEXT-ALIGN"))
                        {
                        String textAlign = Attributes.get("TEXT-ALIGN").toUpperCase(Locale.ENGLISH).trim();
                        textAlignment.push(textAlign);
                        }
                    else
                        textAlignment.push("LEFT");

                    paragraphCount = 0;
    
                    //extract vertical-align
                    if (Attributes.containsKey("VERTICAL-ALIGN"))
                        {
                        String vertAlign = Attributes.get("VERTICAL-ALIGN").toUpperCase(Locale.ENGLISH).trim();
                        Attributes.put("VALIGN",vertAlign.substring(vertAlign.indexOf('-')+1));
                        }
                    else
                        Attributes.put("VALIGN","TOP");
                
                    //create tablecell for text
                    cell = tbl.newCell(Attributes);
    
                    // format the pending META tags into the DIV table
                    if (metaTags.size() > 0)
                        {
                        Hashtable<String,String>divAttributes = new Hashtable<String,String>(Attributes);
                        String AutoTag;
    
                        Enumeration<String> e = metaTags.elements();
                            while (e.hasMoreElements())
                                {
                                AutoTag = e.nextElement();
    
                                if (AutoTag.startsWith("IMG"))
                                    tagObject(AutoTag, gLineNumber);
                                else
                                    tagFormat(AutoTag, gLineNumber);
                                }
                        // clear the list
                        metaTags.removeAllElements();
    
                        // restore the DIV tag attributes
                        Attributes = divAttributes;
                        } // have META tags
                    addPalette();
    
                    if (Attributes.containsKey("BORDER-WIDTH"))
                    // count width pixels out from origin and create new cell
                        {
                        bWidth = 0;
                        String bw = Attributes.get("BORDER-WIDTH");
                        if (bw.endsWith("px"))
                            {
                            int px = bw.indexOf("px");
                            bWidth = Integer.parseInt(bw.substring(0,px));
                            }
                        else // no pixel, assume number
                            bWidth = Integer.parseInt(bw);
    
                        Attributes.put("REC-HEIGHT",Integer.toString(height));
                        Attributes.put("REC-WIDTH",Integer.toString(width));

                        rec = new RectangleAmulet(Attributes);
                        cell.addElement(rec);
                        page.addElement(rec);
                        rec.setMyObj(uiObjCount++);
    
                        // create new cell for text with margin of bWidth pixels
                        // from top left origin in above border.
                        cell = tbl.newCell(Attributes);
                        cell.origin.y = cell.origin.y + bWidth;
                        cell.origin.x = cell.origin.x + bWidth;
                        }
                    else if (Attributes.containsKey("BORDER"))
                        {
                        bWidth = 0;
                        String brdrStr = Attributes.get("BORDER");
                        StringTokenizer tok = new StringTokenizer(brdrStr.toLowerCase(Locale.ENGLISH)," ",false);
    
                        // extract the XXpx width and the style.
                        while(tok.hasMoreTokens())
                            {
                            String token = tok.nextToken().trim();
                            if (token.endsWith("px"))
                                {
                                int px = token.indexOf("px");
                                bWidth = Integer.parseInt(token.substring(0,px));
                                Attributes.put("BORDER-WIDTH", token);
                                }
                            // assume anything else must be the style
                            else
                                Attributes.put("BORDER-STYLE", token);
                            } // while tokens
    
                        Attributes.put("REC-HEIGHT",Integer.toString(height));
                        Attributes.put("REC-WIDTH",Integer.toString(width));
    
                        rec = new RectangleAmulet(Attributes);
                        cell.addElement(rec);
                        page.addElement(rec);
                        rec.setMyObj(uiObjCount++);
    
                        // create new cell for text with margin of bWidth pixels
                        // from top left origin in above border.
                        cell = tbl.newCell(Attributes);
                        cell.origin.y = cell.origin.y + bWidth;
                        cell.origin.x = cell.origin.x + bWidth;
                        }
                
                    // no border, but a background color: draw the background rectangle
                    // and start a new cell for the text on top of it.
                    else if (Attributes.containsKey("BACKGROUND-COLOR"))
                        {
                        bWidth = 0;
    
                        Attributes.put("REC-HEIGHT",Integer.toString(height));
                        Attributes.put("REC-WIDTH",Integer.toString(width));
    
                        rec = new RectangleAmulet(Attributes);
                        cell.addElement(rec);
                        page.addElement(rec);
                        rec.setMyObj(uiObjCount++);
    
                        // create new cell for text with margin of bWidth pixels
                        // from top left origin in above border.
                        cell = tbl.newCell(Attributes);
                        cell.origin.y = cell.origin.y + bWidth;
                        cell.origin.x = cell.origin.x + bWidth;
                        }	// have a background color
    
                    // if we have a fill image :
                    //
                    if (Attributes.containsKey("BACKGROUND-IMAGE"))
                        {
                        // Harvest the URL argument
                        //
                        String Src = Attributes.get("BACKGROUND-IMAGE");
                        String SrcUpper = Attributes.get("BACKGROUND-IMAGE").toUpperCase(Locale.ENGLISH);
                        int u1 = SrcUpper.indexOf("URL(");
                        int u2 = SrcUpper.lastIndexOf(")");
                        if (!((u1!=-1)&&(u2!=-1)))
                            throw new Exception("Improper syntax. Missing URL(...) in DIV \"BACKGROUND-IMAGE\"");
                        // if the border width is defined, reduce the fill image size
                        // to fit between the borders
                        width = width - (2*bWidth);
                        height = height - (2*bWidth);
    
                        // pull just the text inside URL(...) out.
                        Src = Src.substring(u1+4,u2);
    
                        // build the IMG tag for the fill image.
                        String IMG;	
                        if (Attributes.containsKey("CLEANDRAW"))
                            IMG = "IMG SRC=\"" + Src + "\" WIDTH=\"" +
                                +width + "\" HEIGHT=\"" + height + "\" " +
                                "BACKGROUND CLEANDRAW";
                        else
                            IMG = "IMG SRC=\"" + Src + "\" WIDTH=\"" +
                                +width + "\" HEIGHT=\"" + height + "\" " +
                                "BACKGROUND";
                        if (Attributes.containsKey("BACKGROUND-REPEAT"))
                            {
                            String repeat = Attributes.get("BACKGROUND-REPEAT");
                            if (repeat.equalsIgnoreCase("NO-REPEAT"))
                                IMG += (" NO_TILE");
                            }
                        
                        // preserve current DIV attributes and write it to cell
                        Hashtable<String,String>divAttributes = new Hashtable<String,String>(Attributes);
                        gotImage(IMG,true);
                        // restore DIV attributes
                        Attributes = divAttributes;
                        }	 // check for image tag.
                    
                    if (metaTags.size() > 0)
                        {
                        Hashtable<String,String>divAttributes = new Hashtable<String,String>(Attributes);
                        String AutoTag;

                        Enumeration<String> e = metaTags.elements();
                        while (e.hasMoreElements())
                            {
                            AutoTag = e.nextElement();

                            if (AutoTag.startsWith("IMG"))
                                tagObject(AutoTag, gLineNumber);
                            else
                                tagFormat(AutoTag, gLineNumber);
                            }

                        // clear the list
                        metaTags.removeAllElements();
                        // restore the DIV tag attributes
                        Attributes = divAttributes;
                        } // have META tags
                    addPalette();
                    }	// if the DIV has STYLE or ID
                // if no STYLE or ID, set basic DIV and text align defaults.
                else
                    {
                    divStack.push("EMPTY");
                    textAlignment.push("LEFT");
                    }
                }

            // save current text color in stack to restore at DIV end.
            fontColorStack.push(new Integer(fontColor));
            fontColorIRStack.push(new Integer(fontColor_useIR ? 1 : 0));	

            // if there is a TEXT COLOR definition in the DIV, build section to handle it.
            if (Attributes.containsKey("COLOR"))
                {
                String fontClrStr = Attributes.get("COLOR").trim().toLowerCase(Locale.ENGLISH);

                // internal RAM color reference
                if (fontClrStr.startsWith("amulet:internalram.color"))
                    {
                    fontColor_useIR = true;

                    // extract the offset number and use it.
                    fontColor = getArgumentInt( fontClrStr );
                    }

                // convert the HTML color to a 24 bit number
                else
                    {
                    fontColor_useIR = false;
                    fontColor = colorTo24Bit(Attributes.get("COLOR"));
                    }
                }	// does DIV have attribute of color

            fontNameStack.push(new String(fontName));	// push current name onto stack
            if (Attributes.containsKey("FONT-FAMILY"))
                {
                String tempFN = Attributes.get("FONT-FAMILY");
                StringTokenizer fontTok = new StringTokenizer(tempFN,",",false);
                fontName = fontTok.nextToken();
                }

            fontSizeStack.push(new Integer(fontSize));	// push current size onto stack
            if (Attributes.containsKey("FONT-SIZE"))
                fontSize = fontSizePicker(Attributes.get("FONT-SIZE"));

            fontStyleStack.push(new Integer(fontStyle));	// push current style onto stack
            if (Attributes.containsKey("FONT-STYLE"))
                {
                String styleStr = Attributes.get("FONT-STYLE");
                if (styleStr.equalsIgnoreCase("italic"))
                    fontStyle |= 2;	// italic
                }
            
            if (Attributes.containsKey("FONT-WEIGHT"))
                {
                String styleStr = Attributes.get("FONT-WEIGHT");
                if (styleStr.equalsIgnoreCase("bold"))
                    fontStyle |= 1;	// bold
                }

            gLayerStack.push(gLayer);	// push current UI layer number
            // Z-INDEX does not change the layer
            Attributes.containsKey("Z-INDEX");

            // if the DIV has a text decoration
            if (Attributes.containsKey("TEXT-DECORATION"))
                {
                String styleStr = Attributes.get("TEXT-DECORATION");

                // if there is a style attribute
                if (!styleStr.equalsIgnoreCase("none"))
                    {
                    // dotted underline?
                    if (styleStr.equalsIgnoreCase("dottedUnderline"))
                        fontStyle |= 160;	// use this number to signal that a dotted underline
                    else	
                        fontStyle |= 8;	// any other decoration
                    }
                }
            } 
        else 
            {
            if (divStack.empty())
                throw new Exception("Internal problem encountered with <DIV> nesting.");

            // restore text color
            if (!fontColorStack.empty())
                fontColor = fontColorStack.pop().intValue();
            if (!fontColorIRStack.empty())
                fontColor_useIR = (fontColorIRStack.pop().intValue() == 1);

            // restore font size, style and name
            if (!(fontSizeStack.empty()))
                fontSize = fontSizeStack.pop().intValue();

            if (!(fontStyleStack.empty()))
                fontStyle = fontStyleStack.pop().intValue();

            if (!(fontNameStack.empty()))
                fontName = fontNameStack.pop();
            if (!gLayerStack.empty())
                gLayer = gLayerStack.pop().intValue(); 

            String divType = divStack.pop(); //pop div entry

            if (!textAlignment.empty())
                textAlignment.pop();	// pop text align.

            if (divType.equalsIgnoreCase("TABLE"))
                {
                // fill out the cell to the height and width specified in DIV
                if ((tbl != null) && (!tbl.isEmpty()))
                    tbl.expand();
    
                if (tableStack.empty())
                    throw new Exception("Internal problem encountered with <DIV> nesting");
                tableStack.pop();	// remove this table
                // if we're still in another table
                if (!tableStack.empty())
                    {
                    tbl = tableStack.peek();
                    cell = (TableCell) tbl.lastElement();
                    }
                else
                    {
                    tbl = null;
                    cell = null;
                    }
    
                if (!textAlignment.empty())
                    textAlignment.pop();	// pop text align.
                }	// div type is TABLE
            }	// DIV (/)
        }	// gotDIV()

    }
