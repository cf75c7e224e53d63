/*
 * Builds an inter-widget communication timer object from a parameter table and turns it into a
 * little-endian byte record. The constructor reads the href (or an initial href that replaces it),
 * an update rate, optional name, index and master values, and the data request settings.
 * addListener then collects listener numbers, and it must be called before toBytes, because the
 * record length and its internal data pointer depend on how many listeners were added. equalTo
 * lets a caller test whether another parameter table describes an object matching this one.
 */
package gem.amulet.ui;

import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Vector;

public class IwcAmulet extends GhostCommWidget {

    // Define all default values
    private static double ticksInitDefault = 0.0;
    /**
     * Default for the repeating update rate; toBytes scales rates by 100, so this default is
     * written as a tick count of 1.
     */
    private static double ticksLeftDefault = 0.01;
    private static String objNameDefaultStr = "noObjName";
    private double ticksInit = ticksInitDefault;
    private double ticksLeft = ticksLeftDefault;
    private Vector<Integer> listeners = new Vector<Integer>();
    private String objNameStr = objNameDefaultStr;
    private int index = 0;
    /**
     * Stays 0xFFFF unless a MASTER parameter replaces it; only the low 16 bits are ever written.
     */
    private int master = 0xFFFF;

    public IwcAmulet(Hashtable<String, String> h) throws Exception {
        params = (Hashtable<String, String>) h.clone();
        href = 0xEEEE;
        // The object has no position or size of its own, so dimensions and origin are zeroed
        // before the href is parsed.
        dim = new Dimension(0, 0);
        origin.x = 0;
        origin.y = 0;
        // An inithref value overwrites href in the cloned table only, so the caller's table is
        // unchanged, but later href comparisons in equalTo see the initial value.
        if (params.containsKey("inithref"))
            params.put("href", params.get("inithref")); // Swap in the initial
                                                        // to the original
        if (params.containsKey("href")) {
            hrefParserView(params);
        } else
            throw new Exception("Missing <PARAM NAME=\"href\"...>");

        // grab the update rate
        if (params.containsKey("updaterate")) {
            String rate = params.get("updaterate");
            // A comma after the first character splits the rate into an initial and a repeating
            // value, so "1.5,0.25" gives ticksInit 1.5 and ticksLeft 0.25; without such a comma
            // the single value is used for both. Non-numeric text makes the Double constructor
            // throw NumberFormatException out of this constructor.
            int comma = rate.indexOf(',');
            if (comma > 0) {
                Double DoubleInit = new Double(rate.substring(0, comma).trim());
                ticksInit = DoubleInit.doubleValue();
                Double DoubleLeft = new Double(rate.substring(comma + 1)
                        .trim());
                ticksLeft = DoubleLeft.doubleValue();
            } else {
                Double DoubleInit = new Double(rate.trim());
                ticksInit = DoubleInit.doubleValue();
                ticksLeft = ticksInit;
            }
        }

        // grab the data request type
        if (dataArgStr != null) {
            setUARTDataParams(dataArgStr, method);
        } else // we set it to have default bogus values
        {
            // With no data argument the type is 2 and the value -1, which toBytes writes as four
            // 0xFF bytes.
            dataType = 2;
            dataValue = -1;
        }
        // grab the name
        if (params.containsKey("NAME")) {
            objNameStr = params.get("NAME");
        }
        // grab the index
        if (params.containsKey("INDEX")) {
            // Parsed with convertInt, but only the low byte of index reaches the byte record.
            String indexStr = (params.get("INDEX")).trim();
            index = convertInt(indexStr);
        }
        // grab the master
        if (params.containsKey("MASTER")) {
            String masterStr = (params.get("MASTER")).trim();
            master = convertInt(masterStr);
        }
    }

    /**
     * This method is used to see if a given object is "equal to" this one.
     */
    public boolean equalTo(Hashtable<String, String> h) throws Exception {
        // Each check below can only clear isSame, so a later match never undoes an earlier
        // mismatch.
        boolean isSame = true;
        // We first ensure that the items all have hrefs!
        if (h.containsKey("href")) {
            String newHref = (h.get("href")).trim();
            // Compares against the href held in params, which may be the inithref value swapped in
            // at construction.
            if (!newHref.equals((params.get("href")).trim()))
                isSame = false;

            // grab the update rate
            if (h.containsKey("updaterate")) {
                String rate = h.get("updaterate");
                int comma = rate.indexOf(',');
                if (comma > 0) {
                    Double DoubleInit = new Double(rate.substring(0, comma)
                            .trim());
                    Double DoubleLeft = new Double(rate.substring(comma + 1)
                            .trim());
                    if (ticksInit != DoubleInit.doubleValue())
                        isSame = false;
                    else if (ticksLeft != DoubleLeft.doubleValue())
                        isSame = false;
                } else {
                    Double DoubleInit = new Double(rate.trim());
                    if (ticksInit != DoubleInit.doubleValue())
                        isSame = false;
                    else if (ticksLeft != ticksInit)
                        isSame = false;
                }
            } else {
                // Without an updaterate, the stored rates must equal the defaults 0.0 and 0.01 to
                // match.
                if (ticksInit != ticksInitDefault)
                    isSame = false;
                if (ticksLeft != ticksLeftDefault)
                    isSame = false;
            }

            // Only href, update rate, NAME and INDEX take part in the comparison; MASTER is not
            // compared.
            if (h.containsKey("NAME")) {
                // An absent NAME matches only if this object still holds the default name.
                if (!objNameStr.equals(h.get("NAME")))
                    isSame = false;
            } else {
                if (!objNameStr.equals(objNameDefaultStr))
                    isSame = false;
            }
            if (h.containsKey("INDEX")) {
                if (index != convertInt(h.get("INDEX").trim()))
                    isSame = false;
            } else {
                if (index != 0)
                    isSame = false;
            }
        } else
            throw new Exception("Missing <PARAM NAME=\"href\"...>");
        return isSame;
    }

    /**
     * Listeners keep insertion order and duplicates are kept; only the low 16 bits of each are
     * written.
     */
    public void addListener(int dir) {
        listeners.addElement(new Integer(dir));
    }

    public Vector<Integer> toBytes(int Offset, Object o) {
        Vector<Integer> bytes = new Vector<Integer>();
        // Set the ticks
        double tif = ticksInit * 100.0;
        // Rates become truncated hundredths, so 2.5 is written as 250; only 16 bits are stored, so
        // 655.36 or more wraps around.
        int ti = (int) tif;
        double tlf = ticksLeft * 100.0;
        int tl = (int) tlf;
        bytes.addElement(new Integer(((ti >> 0) & 0xFF)));
        bytes.addElement(new Integer(((ti >> 8) & 0xFF)));
        bytes.addElement(new Integer(((tl >> 0) & 0xFF)));
        bytes.addElement(new Integer(((tl >> 8) & 0xFF)));
        // set the href
        bytes.addElement(new Integer(((href >> 0) & 0xFF)));
        bytes.addElement(new Integer(((href >> 8) & 0xFF)));
        // set the method
        bytes.addElement(new Integer(method));
        // set the commType
        bytes.addElement(new Integer(commType));
        // set the pointer to data params
        int dataPtr = Offset + bytes.size() + 4 + 4 + 4 + 4 + listeners.size()
                * 2;
        // dataPtr counts the 8 bytes already written, the 16 fixed bytes that follow (pointer,
        // flag, index, master, object number, listener count), two bytes per listener and, for an
        // odd count, two padding bytes; with Offset 100 and three listeners that gives 100 + 8 +
        // 16 + 6 + 2 = 132.
        if ((listeners.size() & 1) == 1) {
            dataPtr += 2;
        }
        bytes.addElement(new Integer(((dataPtr >> 0) & 0xFF)));
        bytes.addElement(new Integer(((dataPtr >> 8) & 0xFF)));
        bytes.addElement(new Integer(((dataPtr >> 16) & 0xFF)));
        bytes.addElement(new Integer(((dataPtr >> 24) & 0xFF)));

        // Feature flag
        bytes.addElement(new Integer(2));
        // index (1 byte)
        bytes.addElement(new Integer(((index >> 0) & 0xFF)));
        // master (2 bytes)
        bytes.addElement(new Integer(((master >> 0) & 0xFF)));
        bytes.addElement(new Integer(((master >> 8) & 0xFF)));

        // The object number takes four bytes here, unlike the two-byte href and master fields.
        bytes.addElement(new Integer(((myObjNum >> 0) & 0xFF)));
        bytes.addElement(new Integer(((myObjNum >> 8) & 0xFF)));
        bytes.addElement(new Integer(((myObjNum >> 16) & 0xFF)));
        bytes.addElement(new Integer(((myObjNum >> 24) & 0xFF)));

        // set the number of listeners
        bytes.addElement(new Integer(((listeners.size() >> 0) & 0xFF)));
        bytes.addElement(new Integer(((listeners.size() >> 8) & 0xFF)));
        bytes.addElement(new Integer(((listeners.size() >> 16) & 0xFF)));
        bytes.addElement(new Integer(((listeners.size() >> 24) & 0xFF)));

        // set the hrefs of all of the listeners
        for (int i = 0; i < listeners.size(); i++) {
            bytes.addElement(new Integer(
                    (((listeners.elementAt(i)).intValue() >> 0) & 0xFF)));
            bytes.addElement(new Integer(
                    (((listeners.elementAt(i)).intValue() >> 8) & 0xFF)));
        }
        // Pad an odd listener count to a 4-byte boundary
        if ((listeners.size() & 1) == 1) {
            // These are the two bytes the data pointer already allowed for, so the pointer lands
            // exactly on dataType.
            bytes.addElement(new Integer(0));
            bytes.addElement(new Integer(0));
        }

        // Write out the data part
        bytes.addElement(new Integer(dataType));
        // The data block repeats index and master after dataType, then dataValue, 8 bytes in all.
        bytes.addElement(new Integer(((index >> 0) & 0xFF)));
        bytes.addElement(new Integer(((master >> 0) & 0xFF)));
        bytes.addElement(new Integer(((master >> 8) & 0xFF)));
        bytes.addElement(new Integer(((dataValue >> 0) & 0xFF)));
        bytes.addElement(new Integer(((dataValue >> 8) & 0xFF)));
        bytes.addElement(new Integer(((dataValue >> 16) & 0xFF)));
        bytes.addElement(new Integer(((dataValue >> 24) & 0xFF)));
        return bytes;
    }

    /**
     * An upper-case NAME takes priority over a lower-case name; the leading spaces are part of the
     * returned text.
     */
    public String getObjectName() {
        if (params.containsKey("NAME"))
            return "  IWC of " + (params.get("NAME"));
        else if (params.containsKey("name"))
            return "  IWC of " + (params.get("name"));
        return "  IWC of No Name";
    }

    /**
     * This method is used to obtain how this Widget translates to the UI
     * Object. It returns the type kind of this widget
     */
    public Integer UIObjectKind() {
        // Also sets objectType as a side effect, so callers reading objectType depend on this
        // having run.
        objectType = "IWC Object";
        return new Integer(widget.uiIwcTimerObj);
    }
}
