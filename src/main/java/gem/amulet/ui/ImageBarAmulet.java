package gem.amulet.ui;

import gem.VectorString;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is responsible for building, and tracking a particular Image Bar
 * amulet. An Image Bar amulet shows images in a sweeping progress bar type of
 * display, sweeping from the left, right, top or bottom. As the value range of
 * the Bar amulet changes, so too does the amount of the "full" image shown.
 */

public class ImageBarAmulet extends VisibleViewWidget {
    // Used to determine WHERE the sweep should start
    private static int sweepFromRight = 1;
    /**
     * The sweep codes are written as a single byte into the serialized record, so their numeric
     * values form part of the output format.
     */
    private static int sweepFromLeft = 5;
    private static int sweepFromBottom = 2;
    private static int sweepFromTop = 6;

    /**
     * Holds the larger of the two image SDRAM figures passed to the add methods; nothing shown
     * here reads it back.
     */
    private int imageSDRAMUse = 0;

    private int sweepFlags;

    private int min;
    private int max;
    private int emptyImage, fullImage;
    private String emptyImageName, fullImageName;
    private boolean cachedFull, cachedEmpty;

    public ImageBarAmulet(Hashtable<String, String> h) throws Exception {
        emptyImage = 0;
        fullImage = 0;
        emptyImageName = "";
        fullImageName = "";
        // Left is the default sweep direction, and it stays in force when "sweepfrom" is absent or
        // holds an unrecognized word.
        sweepFlags = sweepFromLeft;

        params = (Hashtable<String, String>) h.clone();
        genericWidgetSetup();
        // grab the min
        if (params.containsKey("min")) {
            String intStr = (params.get("min")).trim();
            min = convertInt(intStr);
        } else {
            throw new Exception("Missing \"min\" parameter in ImageBar "
                    + params.get("name"));
        }
        // grab the max
        if (params.containsKey("max")) {
            String maxStr = (params.get("max")).trim();
            max = convertInt(maxStr);
        } else {
            throw new Exception("Missing \"max\" parameter in ImageBar "
                    + params.get("name"));
        }
        // Equal bounds are rejected too, so the value range always spans at least one step.
        if (min >= max)
            throw new Exception("\"min\" must be less than \"max\" in ImageBar "
                    + params.get("name"));

        // get the full image
        if (!params.containsKey("full")) {
            throw new Exception("Missing \"full\" parameter in ImageBar "
                    + params.get("name"));
        }
        // get the empty image
        if (!params.containsKey("empty")) {
            throw new Exception("Missing \"empty\" parameter in ImageBar "
                    + params.get("name"));
        }
        // grab the sweep-from (optional- may be null)
        sweepFlags = sweepFromLeft;
        if (params.containsKey("sweepfrom")) {
            String sweep = (params.get("sweepfrom")).trim();
            // The match ignores case and surrounding whitespace; any other text silently keeps the
            // left sweep.
            if (sweep.equalsIgnoreCase("left"))
                sweepFlags = sweepFromLeft;
            else if (sweep.equalsIgnoreCase("right"))
                sweepFlags = sweepFromRight;
            else if (sweep.equalsIgnoreCase("top"))
                sweepFlags = sweepFromTop;
            else if (sweep.equalsIgnoreCase("bottom"))
                sweepFlags = sweepFromBottom;
        }

    }

    public void addFullImage(int image, int SDRAMUsage, String name,
            boolean isCached) {
        cachedFull = isCached;
        fullImage = image;
        fullImageName = name;
        // Only the largest usage is kept, so calling the two add methods in either order gives the
        // same result.
        if (SDRAMUsage > imageSDRAMUse) {
            imageSDRAMUse = SDRAMUsage;
        }
    }

    public void addEmptyImage(int image, int SDRAMUsage, String name,
            boolean isCached) {
        cachedEmpty = isCached;
        emptyImage = image;
        emptyImageName = name;
        if (SDRAMUsage > imageSDRAMUse) {
            imageSDRAMUse = SDRAMUsage;
        }
    }

    public VectorString toBytesLink(int Offset, Object o) {
        // The 8 added here moves link offsets past a header that precedes these bytes. For
        // example, with Offset 100 the full image pointer is reported at 108 plus its index in the
        // list.
        int newOff = Offset + 8;
        Vector<Integer> bytes = new Vector<Integer>();
        StringBuffer sb = new StringBuffer();

        // set the current origin
        bytes.addElement(new Integer(((origin.x >> 0) & 0xFF)));
        bytes.addElement(new Integer(((origin.x >> 8) & 0xFF)));
        bytes.addElement(new Integer(((origin.y >> 0) & 0xFF)));
        bytes.addElement(new Integer(((origin.y >> 8) & 0xFF)));
        // set the current dims
        bytes.addElement(new Integer(((dim.width >> 0) & 0xFF)));
        bytes.addElement(new Integer(((dim.width >> 8) & 0xFF)));
        bytes.addElement(new Integer(((dim.height >> 0) & 0xFF)));
        bytes.addElement(new Integer(((dim.height >> 8) & 0xFF)));

        // set the previous origin
        bytes.addElement(new Integer(((origin.x >> 0) & 0xFF)));
        bytes.addElement(new Integer(((origin.x >> 8) & 0xFF)));
        bytes.addElement(new Integer(((origin.y >> 0) & 0xFF)));
        bytes.addElement(new Integer(((origin.y >> 8) & 0xFF)));
        // set the previous dims
        bytes.addElement(new Integer(((dim.width >> 0) & 0xFF)));
        bytes.addElement(new Integer(((dim.width >> 8) & 0xFF)));
        bytes.addElement(new Integer(((dim.height >> 0) & 0xFF)));
        bytes.addElement(new Integer(((dim.height >> 8) & 0xFF)));

        // Only the low 16 bits of the object number and widget flags are written, so larger values
        // are truncated.
        bytes.addElement(new Integer(((myObjNum >> 0) & 0xFF)));
        bytes.addElement(new Integer(((myObjNum >> 8) & 0xFF)));
        bytes.addElement(new Integer(((widgetFlags >> 0) & 0xFF)));
        bytes.addElement(new Integer(((widgetFlags >> 8) & 0xFF)));

        // opacity
        bytes.addElement(new Integer(opacity));
        // filler
        bytes.addElement(new Integer(0));
        // reserved
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));

        // Actual amulet specific data is...
        // min value
        bytes.addElement(new Integer(((min >> 0) & 0xFF)));
        bytes.addElement(new Integer(((min >> 8) & 0xFF)));
        // max value
        bytes.addElement(new Integer(((max >> 0) & 0xFF)));
        bytes.addElement(new Integer(((max >> 8) & 0xFF)));
        // sweep flags
        bytes.addElement(new Integer(sweepFlags));
        // filler
        bytes.addElement(new Integer(0));
        // reserved
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        // previous min value
        bytes.addElement(new Integer(((min >> 0) & 0xFF)));
        bytes.addElement(new Integer(((min >> 8) & 0xFF)));

        // Pack in the two pointers to images.
        // Update the sb and bytes.
        sb.append((newOff + bytes.size()) + "=" + fullImageName + "\r\n");
        bytes.addElement(new Integer(((fullImage >> 0) & 0xFF)));
        bytes.addElement(new Integer(((fullImage >> 8) & 0xFF)));
        sb.append((newOff + bytes.size()) + "=" + emptyImageName + "\r\n");
        bytes.addElement(new Integer(((emptyImage >> 0) & 0xFF)));
        bytes.addElement(new Integer(((emptyImage >> 8) & 0xFF)));

        // return the results
        return new VectorString(bytes, sb.toString());
    }

    /**
     * This method is used to figure the amount of SDRAM use for this object. It
     * returns h * w * bytes-per-pixel for each of the two images that is not
     * cached.
     */
    public int getSDRAMUsage(int colorDepth) {
        // With 24-bit colour each pixel takes 3 bytes, so a 100x50 bar needs 15000 bytes per
        // uncached image. A depth below 8 gives 0 bytes.
        int bCount = dim.width * dim.height * (colorDepth / 8);
        if (cachedFull && cachedEmpty) // This amulet need no RAM whatsoever
        {
            return 0;
        } else if (!cachedFull && !cachedEmpty) // Neither image was cached,
                                                // so both are counted
        {
            return bCount * 2;
        }
        return bCount; // One was cached, the other counted for
    }

    /**
     * This method is used to obtain how this Widget translates to the UI
     * Object. It returns the type kind of this widget
     */
    public Integer UIObjectKind() {
        objectType = "Image Bar";
        // This kind code identifies the object type in the output and must stay distinct across
        // widget classes.
        return new Integer(widget.uiImageBarObj);
    }
}
