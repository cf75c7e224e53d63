package gem.amulet.ui;

import gem.VectorString;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * An object that is responsible for the Image Sequence amulets
 */
public class ImageSeqAmulet extends VisibleViewWidget {
    // Define all flags
    private static final int IS_LOAD_IMMEDIATELY = 0x80;

    /**
     * This flag records only the last image added, so a single cached or uncached image decides
     * the status for the whole sequence.
     */
    private boolean cached = false;

    private int min;
    private int max;
    private int seqFlags = 0;
    private Vector<String> imageName = new Vector<String>();
    private Vector<Integer> imageRef = new Vector<Integer>();

    public ImageSeqAmulet(Hashtable<String, String> h) throws Exception {
        params = (Hashtable<String, String>) h.clone();
        genericWidgetSetup();
        // grab the min
        if (params.containsKey("min")) {
            String intStr = (params.get("min")).trim();
            min = convertInt(intStr);
        } else {
            throw new Exception("Missing \"min\" parameter in ImageSeq "
                    + params.get("name"));
        }
        // grab the max
        if (params.containsKey("max")) {
            String maxStr = (params.get("max")).trim();
            max = convertInt(maxStr);
        } else {
            throw new Exception("Missing \"max\" parameter in ImageSeq "
                    + params.get("name"));
        }
        // Equal bounds are rejected as well as reversed ones.
        if (min >= max) {
            throw new Exception(
                    "\"min\" must be less than \"max\" in ImageSeq "
                            + params.get("name"));
        }
        // grab the image sequence
        if (!params.containsKey("sequence")) {
            throw new Exception("Missing \"sequence\" parameter in ImageSeq "
                    + params.get("name"));
        }

        // grab the loadimmediately flag (not required)
        if (params.containsKey("loadimmediately")) {
            // Only a value of "true" (ignoring case and whitespace) sets the flag; any other value
            // leaves the sequence loaded on demand.
            String ldStr = (params.get("loadimmediately")).trim()
                    .toLowerCase(Locale.ENGLISH);
            if (ldStr.equals("true")) {
                seqFlags |= IS_LOAD_IMMEDIATELY;
            }
        }
    }

    public void addImage(int image, int SDRAMUsage, String name,
            boolean isCached) {
        // The reference list and the name list are appended together, so index i in each refers to
        // the same image; the serializer depends on this pairing.
        imageRef.addElement(new Integer(image));
        imageName.addElement(name);
        cached = isCached;
    }

    public VectorString toBytesLink(int Offset, Object o) {
        // The 8 added here moves link offsets past a header that precedes these bytes.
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

        // Actual amulet specific data is...
        // min value
        bytes.addElement(new Integer(((min >> 0) & 0xFF)));
        bytes.addElement(new Integer(((min >> 8) & 0xFF)));
        // max value
        bytes.addElement(new Integer(((max >> 0) & 0xFF)));
        bytes.addElement(new Integer(((max >> 8) & 0xFF)));
        // flags value
        bytes.addElement(new Integer(seqFlags));
        // filler
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        // number of images in the sequence
        bytes.addElement(new Integer((imageRef.size() >> 0) & 0xFF));
        bytes.addElement(new Integer((imageRef.size() >> 8) & 0xFF));
        // filler
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));

        // Pack in the pointers
        for (int i = 0; i < imageRef.size(); i++) {
            int imgRef = (imageRef.elementAt(i)).intValue();
            // The link position is captured before the reference bytes are written. Each entry
            // takes 8 bytes: a two-byte reference followed by six zero bytes.
            sb.append(((newOff + bytes.size()) + "=" + imageName.elementAt(i) + "\r\n"));
            bytes.addElement(new Integer(((imgRef >> 0) & 0xFF)));
            bytes.addElement(new Integer(((imgRef >> 8) & 0xFF)));
            bytes.addElement(new Integer(0));
            bytes.addElement(new Integer(0));
            bytes.addElement(new Integer(0));
            bytes.addElement(new Integer(0));
            bytes.addElement(new Integer(0));
            bytes.addElement(new Integer(0));
        }

        // return the results
        return new VectorString(bytes, sb.toString());
    }

    /**
     * This method is used to figure the amount of SDRAM use for this object. It
     * returns, if the images are neither preloaded nor cached, h * w *
     * bytes-per-pixel rounded up to a multiple of 4, times the number of images.
     */
    public int getSDRAMUsage(int colorDepth) {
        // If we're not preloaded, we eat RAM
        if (((widgetFlags & 0x400) != 0x400) && !cached) {
            int bCount = dim.width * dim.height * (colorDepth / 8);
            // The byte count is rounded up to a multiple of 4. For example, an 11x1 image at 8-bit
            // depth is 11 bytes and becomes 12.
            bCount = ((bCount + 3) & ~3);
            return bCount * imageRef.size();
        } else
            return 0;
    }

    /**
     * This method is used to obtain how this Widget translates to the UI
     * Object. It returns the type kind of this widget
     */
    public Integer UIObjectKind() {
        objectType = "Image Sequence";
        return new Integer(widget.uiImageSeqObj);
    }
}
