package gem;
import gem.amulet.HTMLObserver;
import gem.amulet.HTMLParser;
import gem.amulet.ui.GenericWidget;
import gem.amulet.ui.HorizLineAmulet;
import gem.amulet.ui.TableCell;
import gem.amulet.ui.lineBreak;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Frame that acts as the HTMLObserver for its own HTMLParser instances. The tag handlers below
 * turn tags into widgets and font/alignment state. Embedded and linked files are parsed through
 * the same observer, so they share and change this state.
 */
public class Merlinator extends Frame implements HTMLObserver {
    
    File codeBase;
    File homeFolder;
    
    boolean useText = false;
    
    // set while a linked stylesheet is being parsed
    boolean useCSS = false;
    
    // uiObj number
    int uiObjCount = 0;
    
    private boolean compilePassed = true;
    
    // whether to autoload gInitFile as an embedded file.
    private boolean gLoadInitFile = false;
    
    // for keeping track of cachedImg status:
    // gDualBufferCache = should buffer the "above" layer
    private boolean gDualBufferCache = true;
    // CachedImg declared on this page
    private boolean gCachedImgPage = false;
    // set once a page of this project has declared CachedImg
    private boolean gCachedImgProj = false;
    
    // name of initial startup page/frame...
    public String gInitFile = null;
    
    /** The alignment stack tracks nested alignment.  The current alignment
     * is always the item on top of the stack. */
    Stack<String> textAlignment = new Stack<>();
    
    Vector<String> metaTags = new Vector<>();
    
    // current table cell receiving the parsed elements
    TableCell	cell = null;
    
    
    /** vector of objects (text/image/file/shape)s in the order they were
     * added to the page.
     */
    Vector<GenericWidget> page = new Vector<>();

    public static Vector<File> vFonts = new Vector<>();
    
    int     fontSizeBase = 3;
    int     fontSize = fontSizeBase;
    static int fontColorBase = initColorTo24Bit("black");
    public static int    fontColor = fontColorBase;
    boolean fontColor_useIR = false;
    int     fontIndexRel = 0;
    
    String  fontNameDefault = "Bitstream Vera Sans";
    String  fontName = fontNameDefault;
    
    Stack<Integer> fontSizeStack = new Stack<>();
    Stack<Integer> fontStyleStack = new Stack<>();
    Stack<String> fontNameStack = new Stack<>();
    Stack<Integer> fontColorStack = new Stack<>();
    Stack<Integer> fontColorIRStack = new Stack<>();
    Stack<Integer> gLayerStack = new Stack<>();
    
    int     gLayer = 0;
    
    public static int    fontStyle = 0;
    
    // used by div/span css
    private Hashtable<String,String> cssEmbeddedStyles;
    private int gDualFBPage;
    private int gBufferFullPage;
    private boolean gDualFBProject;
    private boolean gBufferFullProject;
    
    // error code
    public static int grb_error;
    
    // global error string
    public static String grbErrString;
    
    // debugging output in a nice TextArea
    public static TextArea results;
    
    Hashtable<String, String> Attributes;
    
    boolean allowMETA;
    
    ///////////////////////////////////////////////////////////////////////
    //	<span> </span> tag handling
    //		 to generalize <div> tags
    ///////////////////////////////////////////////////////////////////////
    private void gotSPAN(String tag) throws Exception {
    
        // Unlike <FONT>, the current values are pushed without first resetting on empty stacks.
        // Attributes are parsed before the pushes, and the pushed values are the ones in force
        // before this span.
        if (tag.charAt(0) != '/') {
        
            parseAttributes(tag);
            
            // look for style="" attribute of <SPAN>
            if (Attributes.containsKey("STYLE")) {
                parseDivAttributes(Attributes.get("STYLE"));
            }
            
            // look for ID="" indexing css embedded styles
            if (Attributes.containsKey("ID")) {
                String cssID = (String)Attributes.get("ID");
                if (cssEmbeddedStyles.containsKey(cssID)) {
                    parseDivAttributes((String)cssEmbeddedStyles.get(cssID));
                }
            }
            
            // look for CLASS="" indexing css embedded styles
            if (Attributes.containsKey("CLASS")) {
                String cssID = (String)Attributes.get("CLASS");
                if (cssEmbeddedStyles.containsKey(cssID)) {
                    parseDivAttributes((String)cssEmbeddedStyles.get(cssID));
                }
            }
            
            // look for SPAN="" attribute
            if (Attributes.containsKey("SPAN")) {
                parseDivAttributes(Attributes.get("SPAN"));
            }
            
            // push current color:
            fontColorStack.push(new Integer(fontColor));
            // The boolean is stored as 1 or 0, because the stack holds Integers. The closing tag
            // compares with 1.
            fontColorIRStack.push(new Integer(((fontColor_useIR)? 1 : 0)));
            
            // select new color if specified
            if (Attributes.containsKey("COLOR")) {
                String fontClrStr = (Attributes.get("COLOR")).trim().toLowerCase(Locale.ENGLISH);
                if (fontClrStr.startsWith("amulet:internalram.color")) {
                    fontColor_useIR = true;
                    fontColor = gem.Merlinator.getArgumentInt(fontClrStr);
                }
                else {
                    fontColor_useIR = false;
                    fontColor = colorTo24Bit(Attributes.get("COLOR"));
                }
            }
            
            // push current font name -- pop it upon span end
            fontNameStack.push(new String(fontName));
            
            if (Attributes.containsKey("FONT-FAMILY")) {
                String tempFN = Attributes.get("FONT-FAMILY");
                StringTokenizer fontTok = new StringTokenizer(tempFN, ",", false);
                // get first token in comma separated list, this will be the font name
                fontName = fontTok.nextToken();
            }
            
            // push current font size -- pop it upon span end
            fontSizeStack.push(new Integer(fontSize));
            
            // select current font size and remove anti aliased param
            if (Attributes.containsKey("FONT-SIZE")) {
                fontSize = fontSizePicker(Attributes.get("FONT-SIZE"));
            }
            
            // push current font style -- pop it upon span end
            fontStyleStack.push(new Integer(fontStyle));
            
            if (Attributes.containsKey("FONT-STYLE")) {
                String styleStr = Attributes.get("FONT-STYLE");
                if (styleStr.equalsIgnoreCase("italic")) {
                    fontStyle |= 2;
                }
            }
            
            if (Attributes.containsKey("FONT-WEIGHT")) {
                String styleStr = Attributes.get("FONT-WEIGHT");
                if (styleStr.equalsIgnoreCase("bold")) {
                    fontStyle |= 1;
                }
            }
            
            if (Attributes.containsKey("TEXT-DECORATION")) {
                String styleStr = Attributes.get("TEXT-DECORATION");
                if (!styleStr.equalsIgnoreCase("none")) {
                    if (styleStr.equalsIgnoreCase("dottedUnderline")) {
                        fontStyle |= 0xa0;
                    }
                    else {
                        fontStyle |= 8;
                    }
                }
            }
        }
        else {	// tag[0] == '/'
            // pop current color and style off the stack:
            if (!fontColorStack.empty()) {
                fontColor = ((Integer)(fontColorStack.pop())).intValue();
            }
            if (!fontColorIRStack.empty()) {
                fontColor_useIR = (((Integer)(fontColorIRStack.pop())).intValue() == 1);
            }
            if (!fontSizeStack.empty()) {
                fontSize = ((Integer)(fontSizeStack.pop())).intValue();
            }
            if (!fontStyleStack.empty()) {
                fontStyle = ((Integer)(fontStyleStack.pop())).intValue();
            }
            if (!fontNameStack.empty()) {
                fontName = (String)(fontNameStack.pop());
            }		
        }
    }
    
    // parse out size and if anti aliased or not
    public static int fontSizePicker(String sizeStr) {
        int antiAliasBit = 0;
        
        // test for anti aliased param in string
        sizeStr = sizeStr.toLowerCase();
        // This combined check must come before the plain "(anti-aliased" branch, because that
        // branch would also match it and set only 32768.
        if (sizeStr.contains("(anti-aliasedlocal") || sizeStr.contains("(anti-aliased local")) {
            antiAliasBit = 98304;
            int aa = sizeStr.indexOf("(anti-aliased");
            sizeStr = sizeStr.substring(0,aa).trim();
        }
        else if (sizeStr.contains("(anti-aliased")) {
            antiAliasBit = 32768;
            int aa = sizeStr.indexOf("(anti-aliased");
            sizeStr = sizeStr.substring(0,aa).trim();
        }
        else if (sizeStr.contains("(local")) {
            antiAliasBit = 65536;
            int aa = sizeStr.indexOf("(local");
            sizeStr = sizeStr.substring(0,aa).trim();
        }
        
        // assume sizes formatted as "_pt" for points
        if (sizeStr.endsWith("pt")) {
            int pt = sizeStr.indexOf("pt");
            int fs = Integer.parseInt(sizeStr.substring(0,pt));
            return fs + antiAliasBit;
        }
        
        // default for other formats
        return 3;
    }
    
    
    ///////////////////////////////////////////////////////////////////////
    //	<font> </font> tag handling
    ///////////////////////////////////////////////////////////////////////
    private void gotFONT(String tag) throws Exception {
    
        if (tag.charAt(0) != '/') {
            // An empty stack means no enclosing <FONT> or <SPAN> is open, so each value is reset
            // to its default before being saved. The outermost tag therefore always starts from
            // defaults.
            if (fontSizeStack.empty()) {
                fontSize = fontSizeBase;
            }
            fontSizeStack.push(new Integer(fontSize));
            
            if (fontStyleStack.empty()) {
                fontStyle = 0;
            }
            fontStyleStack.push(new Integer(fontStyle));
            
            if (fontColorStack.empty()) {
                fontColor = fontColorBase;
            }
            fontColorStack.push(new Integer(fontColor));
            
            if (fontColorIRStack.empty()) {
                fontColor_useIR = false;
            }
            fontColorIRStack.push(new Integer(((fontColor_useIR)? 1 : 0)));
            
            if (fontNameStack.empty()) {
                fontName = fontNameDefault;
            }
            fontNameStack.push(new String(fontName));
            
            if (gLayerStack.empty()) {
                gLayer = 0;
            }
            gLayerStack.push(new Integer(gLayer));
            
            parseAttributes(tag);
            
            // look for style="" attribute of <FONT>
            if (Attributes.containsKey("STYLE")) {
                parseDivAttributes(Attributes.get("STYLE"));
            }
            
            // look for ID="" indexing css embedded styles
            if (Attributes.containsKey("ID")) {
                String cssID = (String)Attributes.get("ID");
                if (cssEmbeddedStyles.containsKey(cssID)) {
                    parseDivAttributes((String)cssEmbeddedStyles.get(cssID));
                }
            }
            
            // look for CLASS="" indexing css embedded styles
            if (Attributes.containsKey("CLASS")) {
                String cssID = (String)Attributes.get("CLASS");
                if (cssEmbeddedStyles.containsKey(cssID)) {
                    parseDivAttributes((String)cssEmbeddedStyles.get(cssID));
                }
            }
            
            // look for FONT{} in embedded css
            if (cssEmbeddedStyles.containsKey("FONT")) {
                parseDivAttributes((String)cssEmbeddedStyles.get("FONT"));
            }
            
            if(Attributes.containsKey("SIZE")) {
                String sizeStr = Attributes.get("SIZE");
                // "+n" and "-n" are taken relative to fontSizeBase, not the current size. With
                // base 3, "+2" gives 5 and "-5" gives -2, which is then clamped to 1. A value that
                // is not an integer throws NumberFormatException.
                if (sizeStr.startsWith("+")) {
                    fontSize = fontSizeBase;
                    fontSize = fontSize + Integer.parseInt(sizeStr.substring(1));
                    if (fontSize > 99) {
                        fontSize = 99;
                    }
                    if (fontSize < 1) {
                        fontSize = 1;
                    }
                }
                else if (sizeStr.startsWith("-")) {
                    fontSize = fontSizeBase;
                    fontSize = fontSize - Integer.parseInt(sizeStr.substring(1));
                    if (fontSize > 99) {
                        fontSize = 99;
                    }
                    if (fontSize < 1) {
                        fontSize = 1;
                    }
                }
                else {
                    fontSize = Integer.parseInt(sizeStr);
                    if (fontSize > 99) {
                        fontSize = 99;
                    }
                    if (fontSize < 1) {
                        fontSize = 1;
                    }
                }
            }
            
            // A FACE or FONT-FAMILY list such as "Arial, sans-serif" keeps only "Arial". A value
            // that is empty or only commas makes nextToken throw NoSuchElementException.
            if (Attributes.containsKey("FACE")) {
                String tempFN = Attributes.get("FACE");
                StringTokenizer fontTok = new StringTokenizer(tempFN, ",", false);
                // get first token in comma separated list, this will be the font name
                fontName = fontTok.nextToken();
            }
            
            // FONT-SIZE and FONT-FAMILY are checked after SIZE and FACE, so they win when both are
            // present.
            if(Attributes.containsKey("FONT-SIZE")) {
                String sizeStr = Attributes.get("FONT-SIZE");
                fontSize = fontSizePicker(sizeStr);
            }
            
            if (Attributes.containsKey("FONT-FAMILY")) {
                String tempFF = Attributes.get("FONT-FAMILY");
                StringTokenizer fontTok = new StringTokenizer(tempFF, ",", false);
                // get first token in comma separated list, this will be the font name
                fontName = fontTok.nextToken();
            }
            
            if (Attributes.containsKey("FONT-STYLE")) {
                String styleStr = Attributes.get("FONT-STYLE");
                if (styleStr.equalsIgnoreCase("italic")) {
                    fontStyle |= 2;
                }
            }
            
            if (Attributes.containsKey("FONT-WEIGHT")) {
                String styleStr = Attributes.get("FONT-WEIGHT");
                if (styleStr.equalsIgnoreCase("bold")) {
                    fontStyle |= 1;
                }
            }
            
            if (Attributes.containsKey("Z-INDEX")) {
                // can't do this here!
            }
            
            if (Attributes.containsKey("TEXT-DECORATION")) {
                String styleStr = Attributes.get("TEXT-DECORATION");
                if (!styleStr.equalsIgnoreCase("none")) {
                    if (styleStr.equalsIgnoreCase("dottedUnderline")) {
                        // 0xa0 sets two style bits for the dotted underline. Any other value
                        // except "none" sets the plain underline bit, 8. Bold is 1 and italic is
                        // 2. All of them are ORed, so they add to the inherited style.
                        fontStyle |= 0xa0;
                    }
                    else {
                        fontStyle |= 8;
                    }
                }
            }
            
            if (Attributes.containsKey("COLOR")) {
                String fontClrStr = (Attributes.get("COLOR")).trim().toLowerCase(Locale.ENGLISH);
                // A value starting with "amulet:internalram.color" marks the color as a reference.
                // fontColor_useIR is set, and the number taken from the argument is kept instead
                // of a 24-bit color.
                if (fontClrStr.startsWith("amulet:internalram.color")) {
                    fontColor_useIR = true;
                    fontColor = gem.Merlinator.getArgumentInt(fontClrStr);
                }
                else {
                    fontColor_useIR = false;
                    fontColor = colorTo24Bit(Attributes.get("COLOR"));
                }
            } // color
        }
        else {
            // Each stack is popped only if it is non-empty. An unmatched closing tag leaves that
            // value as it is instead of throwing EmptyStackException.
            if (!fontSizeStack.empty()) {
                fontSize = ((Integer)(fontSizeStack.pop())).intValue();
            }
            if (!fontStyleStack.empty()) {
                fontStyle = ((Integer)(fontStyleStack.pop())).intValue();
            }
            if (!fontColorStack.empty()) {
                fontColor = ((Integer)(fontColorStack.pop())).intValue();
            }
            if (!fontColorIRStack.empty()) {
                fontColor_useIR = (((Integer)(fontColorIRStack.pop())).intValue() == 1);
            }
            if (!fontNameStack.empty()) {
                fontName = (String)(fontNameStack.pop());
            }
            // Only <FONT> saves and restores gLayer. <SPAN> leaves it untouched.
            if (!gLayerStack.empty()) {
                gLayer = ((Integer)(gLayerStack.pop())).intValue();
            }
        } // if char[0]
    }
    
    ///////////////////////////////////////////////////////////////////////
    //	<head> </head> tag handling
    ///////////////////////////////////////////////////////////////////////
    private void gotHEAD(String tag) throws Exception {
    
        if (tag.charAt(0) != '/') {
            allowMETA = true;
            
            // start collecting <META> tags afresh for this head
            metaTags.removeAllElements();
        }
        else {
            // auto load the initial file if requested
            if (gLoadInitFile) {
                // The flag is cleared before embedding, so a <HEAD> inside the embedded file
                // cannot trigger the same load again.
                gLoadInitFile = false;
                
                String emString = new StringBuilder("EMBED URL=\"").append(gInitFile).append("\"").toString();
                gotEmbed(emString);
            }
            
            // insure only one CachedImg page per project:
            if (gCachedImgPage) {
                if (gCachedImgProj) {
                    throw new Exception("All <META=\"CachedImg\">s must be defined in only one page per project.");
                }
                gCachedImgProj = true;
                
                // decide dual or single cache status:
                if ((gDualFBPage != 2)&&(gDualFBProject || (gDualFBPage == 1))) {
                    gDualBufferCache = true;
                }
                if ((gBufferFullPage != 2)&&(gBufferFullProject || (gBufferFullPage == 1))) {
                    gDualBufferCache = true;
                }
            }
            
            allowMETA = false;
        }
    }
    
    private void gotHn(String tag) throws Exception {
    
        // apply <P> behavior (newline, alignment) to both the opening
        // and the closing tag
        gotP(tag);
        
        if (tag.charAt(0) != '/') {
            // headings are only a boolean away from bolding...
            fontStyleStack.push(new Integer(fontStyle));
            fontSizeStack.push(new Integer(fontSize));
            
            char hsize = tag.charAt(1);	// <H1> would be the largest
            // <H1> maps to 6 and <H6> to 1, so a larger heading gives a smaller number. A
            // non-digit makes Character.digit return -1, which gives 8. The clamp below keeps the
            // result within 1..99.
            fontSize = 7 - Character.digit(hsize,10);
            
            if (fontSize > 99) {
                fontSize = 99;
            }
            
            if (fontSize < 1) {
                fontSize = 1;
            }
            
            fontStyle |= 1;
        }
        else {
            // Size and style are restored, and the break is added, only when a cell is receiving
            // elements. Outside a cell, the values pushed by the opening tag stay on the stacks.
            if (cell != null) {
                // restore previous size and style
                if (!fontSizeStack.empty()) {
                    fontSize = ((Integer)(fontSizeStack.pop())).intValue();
                }
                
                else {
                    fontSize = fontSizeBase;
                }
                if (!fontStyleStack.empty()) {
                    fontStyle = ((Integer)(fontStyleStack.pop())).intValue();
                }
                else {
                    // With nothing to pop, only bit 0 (the bold bit set by the opening heading) is
                    // cleared.
                    fontStyle = fontStyle & 0xfffffffe;
                }
                
                // add a lineBreak at the end of headers
                fontIndexRel = getFontIndex(fontSize,fontName);
                lineBreak brk = new lineBreak(fontIndexRel, fontStyle, Merlinator.vFonts);
                cell.addElement(brk);
                page.addElement(brk);
                
            }
        }
    }
    
    ///////////////////////////////////////////////////////////////////////
    //	<hr> tag handling
    ///////////////////////////////////////////////////////////////////////
    private void gotHR(String tag) throws Exception {
        if (cell != null) {
            parseAttributes(tag);
            
            HorizLineAmulet hr = new HorizLineAmulet(Attributes);
            cell.addElement(hr);
            page.addElement(hr);
            // The post-increment gives each element the next number, starting from 0.
            hr.setMyObj(uiObjCount++);
            
            // apply the current style to this element
            if (!textAlignment.empty()) {
                // The element takes the innermost alignment, which is the top of the stack.
                hr.setTextAlignment((textAlignment.peek()));
            }
        }
    }
    
    
    // ////////////////////////////////////////////////////////
    // the <EMBED> tag gives an easy way for modular coding
    // !!! currently cannot add any parameters other than URL !!!
    // ////////////////////////////////////////////////////////
    private void gotEmbed(String tag) throws Exception {
    
        if (tag.charAt(0) != '/') {
            parseAttributes(tag);
            
            if (Attributes.containsKey("URL")) {
                String emFileName = (String)Attributes.get("URL");
                
                results.append(new StringBuilder(" ^<Embedding ").append(emFileName).append(">\r\n").toString());
                
                // look in local folder
                String basePath = homeFolder.getPath();
                // The file is searched in the home folder first, then in codeBase, then as the
                // name given on its own. The first match wins.
                File emCurrF = newFile(basePath, emFileName);
                
                // not local, try codeBase
                if (!emCurrF.exists()) {
                    basePath = codeBase.getPath();
                    emCurrF = newFile(basePath,emFileName);
                }
                
                // try the name on its own
                if (!emCurrF.exists()) {
                    emCurrF = newFile("",emFileName);
                }
                
                // A missing file is only reported here. The FileReader below then throws
                // FileNotFoundException out of this method, because it is created outside the try
                // blocks.
                if (!emCurrF.exists()) {
                    results.append(new StringBuilder("ERROR: Cant find EMBED file").append(emFileName).append("\r\n").toString());
                }
                
                // The parser reports tags back to this same object. Everything in the embedded
                // file therefore goes into the current page, cell and font state.
                HTMLParser emParser = new HTMLParser(new FileReader(emCurrF.getCanonicalPath()), this);
                BufferedReader emHtml = new BufferedReader( emParser );
                
                try {
                    try {
                        // Reading to the end is only done to drive the parser. The characters
                        // themselves are discarded.
                        while(emHtml.read() != -1) {
                        }
                        
                    }
                    catch(Exception e) {
                        got_error(new StringBuilder("ERROR in ").append(emFileName).append(": (").append(
                                emParser.getLineCount()).append(") -- ").toString());
                        results.append(grbErrString);
                        
                        if (e instanceof NumberFormatException) {
                            results.append(new StringBuilder("Not a properly formatted number: ").append(e.getMessage()).append("\r\n").toString());
                            grbErrString = grbErrString + "Not a properly formatted number: " + e.getMessage();
                        }
                        else {
                            results.append(new StringBuilder().append(e.getMessage()).append("\r\n").toString());
                            grbErrString = grbErrString + e.getMessage();
                        }
                        // A failure in the embedded file is recorded and marks the compile as
                        // failed, but it does not stop the outer parse.
                        compilePassed = false;
                    }
                }
                catch(Exception e) {
                    // the error handling above failed itself
                    results.append(new StringBuilder("ERROR in: ").append(emFileName).append(" -- ").toString());
                    got_error(new StringBuilder("ERROR in ").append(emFileName).append(" -- ").toString());
                    
                    if (e instanceof NumberFormatException) {
                        results.append(new StringBuilder("Not a properly formatted number: ").append(e.getMessage()).append("\r\n").toString());
                        grbErrString = grbErrString + "Not a properly formatted number: " + e.getMessage();
                    }
                    else {
                        results.append(new StringBuilder().append(e.getMessage()).append("\r\n").toString());
                        grbErrString = grbErrString + e.getMessage();
                    }
                    compilePassed = false;
                }
                
                // close file to free system resources
                emHtml.close();
            }
            else {	// missing URL=''
                results.append("Missing URL=filename in <EMBED> tag. \r\n");
                // The value -4 marks a missing <EMBED> URL in grb_error.
                grb_error = -4;
                got_error("Missing URL=filename in <EMBED> tag");
            }
        }
    }
    
    // handle a stylesheet link by parsing the linked file
    private void gotLINK(String tag) throws Exception {
        if (tag.charAt(0) != '/') {
            parseAttributes(tag);
            
            // useCSS stays set while the linked file is parsed, so the callbacks can treat its
            // content as a stylesheet. It is cleared after the parse finishes.
            useCSS = true;
            useText = false;
            
            if (Attributes.containsKey("HREF")) {
                String emFileName = null;
                // get the HREF="pathtocssfile.css" as the linked file
                if (Attributes.containsKey("HREF")) {
                    emFileName = Attributes.get("HREF");
                }
                
                // Unlike <EMBED>, the linked file is resolved only against codeBase.
                String basePath = codeBase.getPath();
                File emCurrF = newFile(basePath, emFileName);
                
                results.append(new StringBuilder(" ^<Linking ").append(emFileName).append(">\r\n").toString());
                
                // The third argument, true, makes this a different parser mode from <EMBED>, which
                // uses the two-argument constructor.
                HTMLParser emParser = new HTMLParser(new FileReader(emCurrF.getCanonicalPath()), this, true);
                BufferedReader emHtml = new BufferedReader(emParser	);
                
                try {
                    try {
                        while (emHtml.read()!=-1) {
                        }
                    }
                    catch (Exception e) {
                        results.append(new StringBuilder("ERROR in ").append(emFileName).append(": (").append(
                                emParser.getLineCount()).append(") -- ").toString());
                        got_error(new StringBuilder("ERROR in ").append(emFileName).append(": (").append(
                                emParser.getLineCount()).append(") -- ").toString());
                        if (e instanceof NumberFormatException) {
                            results.append(new StringBuilder("Not a properly formatted number: ").append(e.getMessage()).append("\r\n").toString());
                            grbErrString = grbErrString + "Not a properly formatted number: " + e.getMessage();
                        }
                        else {
                            results.append(new StringBuilder().append(e.getMessage()).append("\r\n").toString());
                            grbErrString = grbErrString + e.getMessage();
                        }
                        compilePassed = false;
                    }
                }
                catch (Exception e) {
                    // the error handling above failed itself
                    results.append(new StringBuilder("ERROR in: ").append(emFileName).append(" -- ").toString());
                    got_error(new StringBuilder("ERROR in ").append(emFileName).append(" -- ").toString());
                    if (e instanceof NumberFormatException) {
                        results.append(new StringBuilder("Not a properly formatted number: ").append(e.getMessage()).append("\r\n").toString());
                        grbErrString = grbErrString + "Not a properly formatted number: " + e.getMessage();
                    }
                    else {
                        results.append(new StringBuilder().append(e.getMessage()).append("\r\n").toString());
                        grbErrString = grbErrString + e.getMessage();
                    }
                    compilePassed = false;
                }
                
                // close file to free system resources
                emHtml.close();
            }
            else {	// missing HREF=''
                got_error("Missing HREF=filename in <LINK> tag.");
                results.append("Missing HREF=filename in <LINK> tag. \r\n");
            }
            useCSS = false;
        }
    }
}
