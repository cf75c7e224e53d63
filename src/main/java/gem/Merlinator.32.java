package gem;
import gem.amulet.HTMLObserver;
import gem.amulet.ui.GenericWidget;
import gem.amulet.ui.Table;
import gem.amulet.ui.TableCell;
import gem.amulet.ui.TableContainer;
import java.awt.Frame;
import java.awt.Point;
import java.awt.TextArea;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Converts the parsed page markup into Table and widget objects. Tables nest through tableStack,
 * and the font state is saved and restored through five parallel stacks, one push each per open
 * TABLE or TD.
 */
public class Merlinator extends Frame implements HTMLObserver {

    boolean useText = false;
    private int paragraphCount = 0;

    Stack<String> textAlignment = new Stack<String>();

    Vector<String> metaTags = new Vector<String>();
    Vector<Table> dir = new Vector<Table>();
    /**
     * Active 256-entry palette, with entries stored as 0xBBGGRR in the same byte order
     * colorTo24Bit produces. It is searched by paletteEntry and paletteClosestEntry when gDispType
     * is 4.
     */
    static int[] gCurrentPal = new int[0x100];

    int gLineNumber = 0;    // line number handed on to tagObject/tagFormat
    Stack<Table> tableStack = new Stack<Table>();
    Table tbl = null;               // current table being updated
    TableCell cell = null;          // current TableCell being updated
    /**
     * Origin for top-level tables. Each one is placed here and the origin then moves down by its
     * height, so tables of height 100 and 50 land at y=0 and y=100, and the next one at y=150.
     */
    Point TableOrg = new Point(0, 0);
    Vector<GenericWidget> page = new Vector<GenericWidget>();
    int fontSize = fontSizeBase;   // current or next font size (only used for table text, obviously)
    public static int fontColor = Merlinator.fontColorBase;     // current or next font color (only used for table text, obviously)
    boolean fontColor_useIR = false; // if we are specifying the color to use based on the value of an internalRAM register
    String fontName = fontNameDefault; // current or next font (only used for table text, obviously)

    /**
     * The five font stacks must stay in step: every open TABLE or TD pushes once onto each, and
     * every close pops once from each.
     */
    Stack<Integer> fontSizeStack = new Stack<Integer>();    // pushed and popped along with the tables and cells
    Stack<Integer> fontStyleStack = new Stack<Integer>();
    Stack<String> fontNameStack = new Stack<String>();
    Stack<Integer> fontColorStack = new Stack<Integer>();   // pushed and popped along with the tables and cells
    Stack<Integer> fontColorIRStack = new Stack<Integer>();

    public static int fontStyle = 0;
    private Hashtable<String, String> hVariables;
    private ArrayList<String> hVarTrueOrder;
    private Hashtable<String, String> cssEmbeddedStyles;

    // GemCraft global settings
    private static int gDispType = 16;
    /**
     * 0x2 forces native JPEG on and 0x1 forces it off; any other value defers to gNativeJpeg (see
     * isNativeJpeg).
     */
    private static int gNativeJpegPage = 0xFFFF;
    private static boolean gNativeJpeg = true;

    public int gBackgroundColor;
    public int gBgColor_useIR;
    public int gBgColor_IR_index;

    public static TextArea results;

    // This is the associative array we'll use to collect all the attributes seen
    // in the dialect of HTML file specifications we're trying to collect.
    Hashtable<String, String> Attributes;

    boolean allowMETA;   // enables special handling of <TITLE>
    boolean textMode;

    /**
     * Handles both <TABLE> and </TABLE>; a leading '/' marks the closing tag.
     */
    private void gotTABLE(String tag) throws Exception {
        if (tag.charAt(0) == '/') {
            if (tbl == null)
                throw new Exception("Closing </TABLE> tag encountered prior to opening <TABLE> tag");
            if (tbl.isEmpty()) {
                throw new Exception("No <TD> encountered between <TABLE> and </TABLE>");
            }

            // Tidy up the table before we actually do anything with it.
            tbl.expand();

            if (tableStack.empty()) {
                throw new Exception("Internal problem encountered with <TABLE> nesting");
            }

            // Pop the current stuff off the top of this table
            tableStack.pop();

            // Restores the font state saved when this table opened. The stacks are checked for
            // emptiness so that an unbalanced close does not throw.
            if (!(fontColorStack.empty())) {
                fontColor = fontColorStack.pop().intValue();
            }
            if (!(fontColorIRStack.empty())) {
                fontColor_useIR = fontColorIRStack.pop().intValue() == 1 ? true : false;
            }
            if (!(fontSizeStack.empty())) {
                fontSize = fontSizeStack.pop().intValue();
            }
            if (!(fontStyleStack.empty())) {
                fontStyle = fontStyleStack.pop().intValue();
            }
            if (!(fontNameStack.empty())) {
                fontName = fontNameStack.pop();
            }

            // And resume housekeeping
            if (!tableStack.empty()) {
                tbl = tableStack.peek(); // which table are we working on now
                cell = (TableCell) tbl.lastElement(); // which cell are we working on now
            } else {
                tbl = null;
                cell = null;
            }
        } else {
            int height = 0, width = 0;

            parseAttributes(tag); // Load the tag's attributes

            // Style sources are applied in a fixed order: inline STYLE, then the rule for the ID,
            // then the rule for the CLASS, then the element-wide TABLE rule.
            if (Attributes.containsKey("STYLE")) {
                parseDivAttributes((String) Attributes.get("STYLE"));
            }

            if (Attributes.containsKey("ID")) {
                String cssID = Attributes.get("ID");
                if (cssEmbeddedStyles.containsKey(cssID)) {
                    parseDivAttributes((String) cssEmbeddedStyles.get(cssID));
                }
            }

            if (Attributes.containsKey("CLASS")) {
                String cssID = Attributes.get("CLASS");
                if (cssEmbeddedStyles.containsKey(cssID)) {
                    parseDivAttributes((String) cssEmbeddedStyles.get(cssID));
                }
            }

            if (cssEmbeddedStyles.containsKey("TABLE")) {
                parseDivAttributes((String) cssEmbeddedStyles.get("TABLE"));
            }

            if (!Attributes.containsKey("HEIGHT")) {
                throw new Exception(
                    "Missing required HEIGHT attribute in <" + tag + ">");
            }
            // Accepts a bare number or a "px" suffix, so "120px" and "120" both give 120. Any
            // other unit makes parseInt throw.
            String h = (String) Attributes.get("HEIGHT");
            if (h.endsWith("px")) {
                int px = h.indexOf("px");
                height = Integer.parseInt(h.substring(0, px));
            } else {
                height = Integer.parseInt(h);
            }

            if (!Attributes.containsKey("WIDTH")) {
                throw new Exception(
                    "Missing required WIDTH attribute in <" + tag + ">");
            }
            String w = (String) Attributes.get("WIDTH");
            if (w.endsWith("px")) {
                int px = w.indexOf("px");
                width = Integer.parseInt(w.substring(0, px));
            } else {
                width = Integer.parseInt(w);
            }

            if (Attributes.containsKey("BGCOLOR")) {
                String bgClrStr = ((String) Attributes.get("BGCOLOR")).trim().toLowerCase(Locale.ENGLISH);
                // An "amulet:internalRAM.color" value takes the background from an internal RAM
                // register at the given index rather than from a fixed color.
                if (bgClrStr.startsWith("amulet:internalram.color")) {
                    gBgColor_useIR = 0xFF;
                    gBgColor_IR_index = Merlinator.getArgumentInt(bgClrStr);
                } else {
                    gBgColor_useIR = 0x00;
                    gBackgroundColor = colorTo24Bit(bgClrStr);
                }
            }

            // Well, we finally got through all the attributes, so we can construct the Table object we'll be using .
            useText = true;
            tbl = new Table(width, height);
            dir.addElement(tbl);

            // Add the table to the page or another (enclosing) table
            if (!tableStack.empty()) {
                // A nested table is wrapped so it can sit inside a cell and also appear as a page
                // widget. Only top-level tables get an absolute position from TableOrg.
                TableContainer tc = new TableContainer(tbl);
                cell.addElement(tc);
                page.addElement(tc);
            } else {
                tbl.setX(TableOrg.x);
                tbl.setY(TableOrg.y);
                TableOrg.translate(0, height);
            }
            tableStack.push(tbl);

            // Parse the STYLE attributes once more now that the table exists
            if (Attributes.containsKey("STYLE")) {
                parseDivAttributes((String) Attributes.get("STYLE"));
            }

            if (Attributes.containsKey("BACKGROUND")) {
                // Queue an IMG tag to display the background graphic
                String SRC = (String) Attributes.get("BACKGROUND");
                String IMG =
                    "IMG SRC=\"" + SRC
                    + "\"" + " WIDTH=\"" + width + "\" HEIGHT=\"" + height + "\" BACKGROUND";
                if (Attributes.containsKey("BACKGROUND-REPEAT")) {
                    if (((String) Attributes.get("BACKGROUND-REPEAT")).equalsIgnoreCase("NO-REPEAT")) {
                        IMG += " NO_TILE";
                    }
                }
                metaTags.addElement(IMG);
            }

            // Save the current default (and group) font attributes
            fontColorStack.push(new Integer(fontColor));      // in a stack so nesting works right
            fontColorIRStack.push(new Integer(fontColor_useIR ? 1 : 0));

            // Update any font attributes associated with this table
            if (Attributes.containsKey("COLOR")) {
                String fontClrStr = ((String) Attributes.get("COLOR")).trim().toLowerCase(Locale.ENGLISH);
                if (fontClrStr.startsWith("amulet:internalram.color")) {
                    fontColor_useIR = true;
                    fontColor = Merlinator.getArgumentInt(fontClrStr);
                } else {
                    fontColor_useIR = false;
                    fontColor = colorTo24Bit((String) Attributes.get("COLOR"));
                }
            }

            fontNameStack.push(new String(fontName));
            if (Attributes.containsKey("FONT-FAMILY")) {
                String tempFN = (String) Attributes.get("FONT-FAMILY");
                StringTokenizer fontTok = new StringTokenizer(tempFN, ",", false);
                // Only the first family in a comma-separated list is used, so "Arial, sans" gives
                // "Arial".
                fontName = fontTok.nextToken();
            }

            fontSizeStack.push(new Integer(fontSize));
            if (Attributes.containsKey("FONT-SIZE")) {
                fontSize = fontSizePicker((String) Attributes.get("FONT-SIZE"));
            }

            // fontStyle bits: 0x1 bold, 0x2 italic and 0x8 underline; "dottedUnderline" sets 0xa0
            // instead. Bits are only OR-ed in and never cleared here, so a cell inherits the
            // styles of its enclosing scope.
            fontStyleStack.push(new Integer(fontStyle));
            if (Attributes.containsKey("FONT-STYLE")) {
                String styleStr = (String) Attributes.get("FONT-STYLE");
                if (styleStr.equalsIgnoreCase("italic")) {
                    fontStyle |= 0x2;
                }
            }

            if (Attributes.containsKey("FONT-WEIGHT")) {
                String styleStr = (String) Attributes.get("FONT-WEIGHT");
                if (styleStr.equalsIgnoreCase("bold")) {
                    fontStyle |= 0x1;
                }
            }

            if (Attributes.containsKey("TEXT-DECORATION")) {
                String styleStr = (String) Attributes.get("TEXT-DECORATION");
                if (!styleStr.equalsIgnoreCase("none")) {
                    if (styleStr.equalsIgnoreCase("dottedUnderline")) {
                        fontStyle |= 0xa0;
                    } else {
                        fontStyle |= 0x8;
                    }
                }
            }

        }
    }

    /**
     * A closing </TD>, or any TD seen outside a table, pops one level of font state and alignment.
     * This mirrors the pushes made when a cell opens.
     */
    private void gotTD(String tag) throws Exception {
        if (tag.charAt(0) == '/' || tbl == null) {
            // Pop which ever TD just finished off the stack
            if (!(fontColorStack.empty())) {
                fontColor = ((Integer) fontColorStack.pop()).intValue();
            }
            if (!(fontColorIRStack.empty())) {
                fontColor_useIR = ((Integer) fontColorIRStack.pop()).intValue() == 1 ? true : false;
            }
            if (!(fontSizeStack.empty())) {
                fontSize = ((Integer) fontSizeStack.pop()).intValue(); // Restore the default text size for non-cells
            }
            if (!(fontStyleStack.empty())) {
                fontStyle = ((Integer) fontStyleStack.pop()).intValue(); // Restore the default text style
            }
            if (!(fontNameStack.empty())) {
                fontName = (String) fontNameStack.pop(); // Restore the default text font
            }
            if (!textAlignment.empty()) {
                textAlignment.pop();
            }
        } else {
            // A cell needs a row started by <TR> first.
            if (!(tbl.gotRows())) {
                throw new Exception("<TD> tag encountered without a <TR> tag");
            }

            // Only one alignment entry is kept per cell level, so the previous cell's value is
            // dropped before this cell's is pushed.
            if (!(textAlignment.empty())) {
                textAlignment.pop(); // wipe out the old TD alignment value
            }
            paragraphCount = 0;
            parseAttributes(tag); // load up the attributes we've been given

            if (Attributes.containsKey("STYLE")) {
                parseDivAttributes((String) Attributes.get("STYLE"));
            }

            if (Attributes.containsKey("ID")) {
                String cssID = Attributes.get("ID");
                if (cssEmbeddedStyles.containsKey(cssID)) {
                    parseDivAttributes((String) cssEmbeddedStyles.get(cssID));
                }
            }

            if (Attributes.containsKey("CLASS")) {
                String cssID = Attributes.get("CLASS");
                if (cssEmbeddedStyles.containsKey(cssID)) {
                    parseDivAttributes((String) cssEmbeddedStyles.get(cssID));
                }
            }

            // Same precedence as for tables: STYLE, ID, CLASS, then the element-wide TD rule.
            if (cssEmbeddedStyles.containsKey("TD")) {
                parseDivAttributes((String) cssEmbeddedStyles.get("TD"));
            }

            cell = tbl.newCell(Attributes);
            textAlignment.push(cell.getTextAlignmentStr()); // note the STYLE attributes, if any were used

            if (metaTags.size() > 0) {
                // Emitting queued tags runs them back through tagObject or tagFormat, which may
                // replace Attributes. A copy is taken first and restored afterwards, so this
                // cell's own attributes stay in effect for the rest of the method.
                Hashtable<String, String> divAttributes = new Hashtable<>(Attributes);
                Enumeration<String> e = metaTags.elements();
                while (e.hasMoreElements()) {
                    String AutoTag = (String) e.nextElement();
                    if (AutoTag.startsWith("IMG")) {
                        tagObject(AutoTag, gLineNumber);
                    } else {
                        tagFormat(AutoTag, gLineNumber);
                    }
                }
                // The queue is cleared so that the table's background is emitted only in its first
                // cell.
                metaTags.removeAllElements(); // so they wont be spit out over and over again
                Attributes = divAttributes;
            }

            addPalette();
            if (Attributes.containsKey("BACKGROUND")) {
                // Add an IMG tag to display the background graphic
                String SRC = (String) Attributes.get("BACKGROUND");
                int height = 0, width = 0;
                // A cell with a BACKGROUND image must also give HEIGHT and WIDTH, in the same
                // plain or "px" form used for tables.
                if (!Attributes.containsKey("HEIGHT")) {
                    throw new Exception(
                        "Missing required HEIGHT attribute in <" + tag + ">");
                }
                String h = (String) Attributes.get("HEIGHT");
                if (h.endsWith("px")) {
                    int px = h.indexOf("px");
                    height = Integer.parseInt(h.substring(0, px));
                } else {
                    height = Integer.parseInt(h);
                }

                if (!Attributes.containsKey("WIDTH")) {
                    throw new Exception(
                        "Missing required WIDTH attribute in <" + tag + ">");
                }
                String w = (String) Attributes.get("WIDTH");
                if (w.endsWith("px")) {
                    int px = w.indexOf("px");
                    width = Integer.parseInt(w.substring(0, px));
                } else {
                    width = Integer.parseInt(w);
                }

                String IMG;
                if (Attributes.containsKey("CLEANDRAW")) {
                    IMG =
                        "IMG SRC=\"" + SRC
                        + "\"" + " WIDTH=\"" + width + "\" HEIGHT=\"" + height + "\" BACKGROUND CLEANDRAW";
                } else {
                    IMG =
                        "IMG SRC=\"" + SRC
                        + "\"" + " WIDTH=\"" + width + "\" HEIGHT=\"" + height + "\" BACKGROUND";
                }

                if (Attributes.containsKey("STYLE")) {
                    parseDivAttributes((String) Attributes.get("STYLE"));
                }
                if (Attributes.containsKey("BACKGROUND-REPEAT")) {
                    if (((String) Attributes.get("BACKGROUND-REPEAT")).equalsIgnoreCase("NO-REPEAT")) {
                        IMG += " NO_TILE";
                    }
                }

                // Unlike the table background, a cell background is drawn at once rather than
                // queued.
                gotImage(IMG, true);
            }

            // Save the current font color in a stack so nesting works right
            fontColorStack.push(new Integer(fontColor));
            fontColorIRStack.push(new Integer(fontColor_useIR ? 1 : 0));

            // Update any font attributes associated with this cell
            if (Attributes.containsKey("COLOR")) {
                String fontClrStr = ((String) Attributes.get("COLOR")).trim().toLowerCase(Locale.ENGLISH);
                if (fontClrStr.startsWith("amulet:internalram.color")) {
                    fontColor_useIR = true;
                    fontColor = Merlinator.getArgumentInt(fontClrStr);
                } else {
                    fontColor_useIR = false;
                    fontColor = colorTo24Bit((String) Attributes.get("COLOR"));
                }
            }

            fontNameStack.push(new String(fontName));
            if (Attributes.containsKey("FONT-FAMILY")) {
                String tempFN = (String) Attributes.get("FONT-FAMILY");
                StringTokenizer fontTok = new StringTokenizer(tempFN, ",", false);
                fontName = fontTok.nextToken();
            }

            fontSizeStack.push(new Integer(fontSize));
            if (Attributes.containsKey("FONT-SIZE")) {
                fontSize = fontSizePicker((String) Attributes.get("FONT-SIZE"));
            }

            fontStyleStack.push(new Integer(fontStyle));
            if (Attributes.containsKey("FONT-STYLE")) {
                String styleStr = (String) Attributes.get("FONT-STYLE");
                if (styleStr.equalsIgnoreCase("italic")) {
                    fontStyle |= 0x2;
                }
            }

            if (Attributes.containsKey("FONT-WEIGHT")) {
                String styleStr = (String) Attributes.get("FONT-WEIGHT");
                if (styleStr.equalsIgnoreCase("bold")) {
                    fontStyle |= 0x1;
                }
            }

            if (Attributes.containsKey("TEXT-DECORATION")) {
                String styleStr = (String) Attributes.get("TEXT-DECORATION");
                if (!styleStr.equalsIgnoreCase("none")) {
                    if (styleStr.equalsIgnoreCase("dottedUnderline")) {
                        fontStyle |= 0xa0;
                    } else {
                        fontStyle |= 0x8;
                    }
                }
            }

        }
    }

    /**
     * TITLE text is kept out of the page text. The current useText is saved in textMode and
     * restored at </TITLE>. This only happens while allowMETA is set.
     */
    private void gotTITLE(String tag) {
        if (allowMETA) {
            if (tag.charAt(0) == '/') {
                useText = textMode; // turn the text scan back on
            } else {
                textMode = useText;
                useText = false; // turn the text scan off
            }
        }
        return;
    }

    private void gotTR(String tag) {
        // If we're in a table and this is a real TR start tag, tell the framework
        if (tag.charAt(0) != '/') {
            if (tbl != null) {
                tbl.newRow();
            }
        }
    }

    /**
     * Parses a decimal number, or a hex number with a 0x/0X prefix.
     */
    private static int convertInt(String s) {
        int radix = 10;
        if (s.startsWith("0X") || s.startsWith("0x")) {
            radix = 16;
            s = s.substring(2);
        }
        return Integer.parseInt(s, radix);
    }

    /**
     * Formats a value as "0x" plus at least four upper-case hex digits: 0x2A gives "0x002A" and
     * 0x1234 gives "0x1234". A value above 0xFFFF simply gets more digits.
     */
    private static String convertIntTo4Hex(int s) {
        StringBuffer temp = new StringBuffer();
        if (s > 0xFFF) {
            temp.append("0x");
        } else if (s > 0xFF) {
            temp.append("0x0");
        } else if (s > 0xF) {
            temp.append("0x00");
        } else {
            temp.append("0x000");
        }
        temp.append(Integer.toHexString(s).toUpperCase(Locale.ENGLISH));
        return temp.toString();
    }

    /**
     * If the hexString starts with 0x/0X or #, it is read as a base 16
     * integer; otherwise it is read as a decimal integer.
     */
    public static int parseHexInt(String hexString) {
        // get rid of leading/trailing stuff
        hexString = hexString.trim();

        // A leading # is treated like 0x
        if (hexString.startsWith("#")) {
            // "#1F", "0x1F" and "0X1f" all give 31.
            hexString = "0x" + hexString.substring(1);
        }

        // if it starts with 0x or 0X
        if (hexString.startsWith("0x") || hexString.startsWith("0X")) {
            hexString = hexString.substring(2);
            String digits = "0123456789ABCDEF";
            hexString = hexString.toUpperCase(Locale.ENGLISH);
            int val = 0;
            for (int i = 0; i < hexString.length(); i++) {
                char c = hexString.charAt(i);
                int d = digits.indexOf(c);
                val = 16 * val + d;
            }
            return val;
        } else {
            return Integer.parseInt(hexString);
        }
    }

    public static boolean isNativeJpeg() {
        if (gNativeJpegPage == 0x2) {
            return true;
        } else if (gNativeJpegPage == 0x1) {
            return false;
        } else {
            return gNativeJpeg;
        }
    }

    /**
     * Replaces every occurrence of each variable name in newHref with its value. Names are
     * processed in hVarTrueOrder order, so a value inserted for an earlier name can still be
     * matched by a later name. For example, with a=x, "1a2a" becomes "1x2x".
     */
    private String searchAndReplace(String newHref) {
        Iterator<String> enumHrefKeys = hVarTrueOrder.iterator();
        String hrefKey = "";
        int tokenLoc;

        StringBuffer newhrefString;
        // Loop through the tokens in the new hrefString, replacing tokens from the hVariables Hashmap.
        while (enumHrefKeys.hasNext()) {
            // Find the next token in newHref
            hrefKey = (enumHrefKeys.next()).toString();
            tokenLoc = isToken(newHref, hrefKey);

            // If there is a token, replace it
            if (tokenLoc != -1) {
                // Keep looping through newHref until there are no more
                // occurrences of this hrefKey, then move on to the next one.
                do {
                    newhrefString = new StringBuffer();

                    // Replace the token with its contents
                    newhrefString.append(newHref.substring(0, tokenLoc));
                    newhrefString.append(newHref.substring(tokenLoc + hrefKey.length()));
                    // The text before and after the token is joined first, and the value is then
                    // inserted at the token's old position.
                    newhrefString.insert(tokenLoc, hVariables.get(hrefKey));
                    newHref = newhrefString.toString();

                    // Update tokenLoc with the next occurrence of hrefKey in newHref
                    tokenLoc = isToken(newHref, hrefKey);
                } while (tokenLoc != -1);
            }
        }
        return newHref;
    }

    /**
     * Maps a 0xAABBGGRR color to 0xFF000000 | palette index. An alpha byte of zero returns 0,
     * which means transparent. An exact palette match wins; otherwise the closest entry is used.
     */
    public static int paletteEntry(int color32, String colorStr) {
        int i;

        if ((color32 & 0xFF000000) == 0x00000000) {
            // Transparent
            return 0;
        }

        color32 = (color32 & 0xFFFFFF);
        // Check for an exact palette match.
        for (i = 0; i < 256; i++) {
            if (gCurrentPal[i] == color32) {
                return 0xFF000000 | i;
            }
        }

        // Colors coming from the image converter fall back silently. All other colors log a
        // warning before falling back.
        if (colorStr.equalsIgnoreCase("imageConverter")) {
            return Merlinator.paletteClosestEntry(color32);
        }

        results.append("Warning: " + colorStr + "-- Not found in color palette. Using next closest color.\r\n");

        return Merlinator.paletteClosestEntry(color32);
    }

    /**
     * Finds the palette entry with the smallest sum of absolute channel differences. For example,
     * for 0x102030 an entry 0x122030 differs by 2. On a tie the lowest index is kept, and the
     * result is never negative, so index 0 is the default.
     */
    private static int paletteClosestEntry(int color24) {
        int i;
        int bestDiff, currDiff;
        int reqRR, reqGG, reqBB;
        int palRR, palGG, palBB;
        int bestIndex;

        bestDiff = 0x00FFFFFF;
        bestIndex = 0;
        {		// search for the closest match by summed channel distance
            // The low byte is red, matching the 0xAABBGGRR layout used by colorTo24Bit.
            reqRR = color24 & 0xFF;
            reqGG = (color24 >> 8) & 0xFF;
            reqBB = (color24 >> 16) & 0xFF;

            for (i = 0; i < 256; i++) {
                palRR = gCurrentPal[i] & 0xFF;
                palGG = (gCurrentPal[i] >> 8) & 0xFF;
                palBB = (gCurrentPal[i] >> 16) & 0xFF;
                if (palRR >= reqRR) {
                    currDiff = palRR - reqRR;
                } else {
                    currDiff = reqRR - palRR;
                }
                if (palGG >= reqGG) {
                    currDiff += palGG - reqGG;
                } else {
                    currDiff += reqGG - palGG;
                }
                if (palBB >= reqBB) {
                    currDiff += palBB - reqBB;
                } else {
                    currDiff += reqBB - palBB;
                }
                if (currDiff < bestDiff) {
                    bestDiff = currDiff;
                    bestIndex = i;
                }
            }
            return 0xFF000000 | bestIndex;
        }
    }

    //Initialization of a static variable from static method
    //Silent, so it can be used when the method is called in a static initializer
    public static int initColorTo24Bit(String color) {
        // Any parse failure yields 0, which colorTo24Bit also uses for "clear".
        int ctb = 0;
        try {
            ctb = colorTo24Bit(color);
        } catch (Exception ex) {
            // result = 0 for this case
        }
        return ctb;
    }

    /**
     * Returns a color as 0xAABBGGRR: alpha is in the top byte and red in the low byte, so "red" is
     * 0xFF0000FF and "blue" is 0xFFFF0000. Named colors are matched case-insensitively.
     */
    public static int colorTo24Bit(String color) throws Exception {
        int color24;

        color = color.toLowerCase(Locale.ENGLISH);
        if (color.equals("aqua")) {
            color24 = 0xFFFFFF00;
        } else if (color.equals("black")) {
            color24 = 0xFF000000;
        } else if (color.equals("blue")) {
            color24 = 0xFFFF0000;
        } else if (color.equals("cyan")) {
            color24 = 0xFFFFFF00;
        } else if (color.equals("fuchsia")) {
            color24 = 0xFFFF00FF;
        } else if (color.equals("gray")) {
            color24 = 0xFF808080;
        } else if (color.equals("green")) {
            color24 = 0xFF008000;
        } else if (color.equals("lime")) {
            color24 = 0xFF00FF00;
        } else if (color.equals("magenta")) {
            color24 = 0xFFFF00FF;
        } else if (color.equals("maroon")) {
            color24 = 0xFF000080;
        } else if (color.equals("navy")) {
            color24 = 0xFF800000;
        } else if (color.equals("olive")) {
            color24 = 0xFF008080;
        } else if (color.equals("orange")) {
            color24 = 0xFF00A5FF;
        } else if (color.equals("purple")) {
            color24 = 0xFF800080;
        } else if (color.equals("red")) {
            color24 = 0xFF0000FF;
        } else if (color.equals("silver")) {
            color24 = 0xFFC0C0C0;
        } else if (color.equals("teal")) {
            color24 = 0xFF808000;
        } else if (color.equals("white")) {
            color24 = 0xFFFFFFFF;
        } else if (color.equals("yellow")) {
            color24 = 0xFF00FFFF;
        } else if (color.equals("clear")) {
            color24 = 0x0;
        } else if (color.startsWith("#")) {
            color24 = convert24BitColor(color);
        } else if (color.startsWith("rgba")) {
            color24 = Merlinator.convertRgbaTo24BitColor(color);
        } else if (color.startsWith("rgb")) {
            color24 = Merlinator.convertRgbTo24BitColor(color);
        } else if (color.startsWith("0")) {
            return parseHexInt(color);
        } else {
            throw new Exception("Invalid color setting: " + color);
        }
        // On display type 4 the color is converted into a palette reference of the form 0xFF000000
        // | index.
        if (gDispType == 4) {
            return Merlinator.paletteEntry(color24, color);
        } else {
            return color24;
        }
    }
}
