/*
 * Builds an animated-image widget from a cloned parameter table and writes it out as a
 * little-endian byte record plus text lines that pair byte offsets with image names. The
 * constructor packs size, initial halt state, rollover mode and immediate loading into dim,
 * widgetFlags, rollFlags and aniFlags. addImage then appends one entry per frame to three parallel
 * vectors, and setloopCount stores the loop count. toBytesLink reads the first frame's time, so at
 * least one addImage call must come first; getSDRAMUsage estimates buffer memory from the size and
 * frame count.
 */
package gem.amulet.ui;

import gem.VectorString;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class AnimatedBitmapAmulet extends VisibleViewWidget {
	private static final int AF_LOAD_IMMEDIATELY = 0x80;	// Force the object to load images immediately
	private static final int ANIMATE = 1;	// context aware animation
	private static final int STOP = 2;	// context aware stop (go to first image)
	private static final int ROLL_HALT = 8;	// context aware pause (stay on current image)

// Animated Bitmap
	private Vector<String> imageName = new Vector<String>();
	/**
	 * Kept in step with imageName and imageTime by addImage, so index i in all three describes the
	 * same frame.
	 */
	private Vector<Integer> imageRef = new Vector<Integer>();
	private Vector<Integer> imageTime = new Vector<Integer>();

	private int aniFlags = 0;
	/**
	 * Overwritten by every addImage call, so the last frame added decides the SDRAM estimate.
	 */
	private boolean cached = false;
	private int loopCount = 0;
	private int rollFlags = 0;

	public AnimatedBitmapAmulet(Hashtable<String, String> h) throws Exception {
		super();
		params = (Hashtable<String, String>) h.clone();

		genericWidgetSetup();

		if (params.containsKey("HEIGHT")) {
			dim.height = Integer.parseInt(params.get("HEIGHT"));
		}
		if (params.containsKey("WIDTH")) {
			dim.width = Integer.parseInt(params.get("WIDTH"));
		}
		if (params.containsKey("INITIALCONDITION")) {
			String haltStr = (params.get("INITIALCONDITION")).trim().toLowerCase(Locale.ENGLISH);

			if( haltStr.equals("halt") ||
				haltStr.equals("stop")||
				haltStr.equals("pause"))
				{
				widgetFlags |= 0x40;	// halted
			}
		}
		if (params.containsKey("ONROLLOVER")){
			String rollStr = (params.get("ONROLLOVER")).trim().toLowerCase(Locale.ENGLISH);

			if(rollStr.equals("animate")){
				rollFlags |= ANIMATE;
				// Animate-on-rollover also sets 0x40, so the image starts with the same bit as a
				// halted initial condition even without INITIALCONDITION.
				widgetFlags |= 0x40;	// halted
			}
			else	if(rollStr.equals("stop")){
				rollFlags |= STOP;
			}
			else	if(rollStr.equals("halt")){
				rollFlags |= ROLL_HALT;
			}
		}
		if(params.containsKey("loadimmediately")) {
			String ldStr = (params.get("loadimmediately")).trim().toLowerCase(Locale.ENGLISH);

			if(ldStr.equals("true")) {
				aniFlags |= AF_LOAD_IMMEDIATELY;
			}
		}
	}

	public void addImage(int i, int t, String s, boolean isCached) {
		cached = isCached;
		imageRef.addElement(new Integer(i));
		imageTime.addElement(new Integer(t));
		imageName.addElement(s);
	}

	public void setloopCount(int l) {
		// For example, 3 is stored as 4, while 0 and 65535 are kept. Only the low 16 bits are
		// written, so 65534 becomes 65535, the same as the special value.
		if((l == 0) || (l == 65535))	// This is an infinite loop special case
			loopCount = l;
		else
			loopCount = l + 1;	// We always do the additional loop
	}

	public VectorString toBytesLink(int Offset, Object o) {
		// Each text line records where a frame's image reference sits in the output. There are 36
		// fixed bytes, then 12 bytes per frame, and the reference follows the 2 time bytes. With
		// Offset 100, the first line reads "146=name" and the second "158=name".
		Offset += 8;	// Add this for the header size
		Vector<Integer> bytes = new Vector<Integer>();
		StringBuffer sb = new StringBuffer();

		bytes.addElement(new Integer((origin.x >> 0) & 0xff));
		bytes.addElement(new Integer((origin.x >> 8) & 0xff));
		bytes.addElement(new Integer((origin.y >> 0) & 0xff));
		bytes.addElement(new Integer((origin.y >> 8) & 0xff));
		bytes.addElement(new Integer((dim.width >> 0) & 0xff));
		bytes.addElement(new Integer((dim.width >> 8) & 0xff));
		bytes.addElement(new Integer((dim.height >> 0) & 0xff));
		bytes.addElement(new Integer((dim.height >> 8) & 0xff));

		// The position and size block is written twice in a row.
		bytes.addElement(new Integer((origin.x >> 0) & 0xff));
		bytes.addElement(new Integer((origin.x >> 8) & 0xff));
		bytes.addElement(new Integer((origin.y >> 0) & 0xff));
		bytes.addElement(new Integer((origin.y >> 8) & 0xff));
		bytes.addElement(new Integer((dim.width >> 0) & 0xff));
		bytes.addElement(new Integer((dim.width >> 8) & 0xff));
		bytes.addElement(new Integer((dim.height >> 0) & 0xff));
		bytes.addElement(new Integer((dim.height >> 8) & 0xff));

		bytes.addElement(new Integer((myObjNum >> 0) & 0xff));
		bytes.addElement(new Integer((myObjNum >> 8) & 0xff));
		bytes.addElement(new Integer((widgetFlags >> 0) & 0xff));
		bytes.addElement(new Integer((widgetFlags >> 8) & 0xff));

		bytes.addElement(new Integer(opacity));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(0));

		// Throws if no frame was added; this first time fills both 16-bit slots that follow.
		int time1 = imageTime.firstElement().intValue();

		bytes.addElement(new Integer((time1>>0)&0xff));
		bytes.addElement(new Integer((time1>>8)&0xff));
		bytes.addElement(new Integer((time1>>0)&0xff));
		bytes.addElement(new Integer((time1>>8)&0xff));

		bytes.addElement(new Integer(aniFlags));
		bytes.addElement(new Integer(rollFlags));
		bytes.addElement(new Integer((loopCount>>0)&0xff));
		bytes.addElement(new Integer((loopCount>>8)&0xff));

		bytes.addElement(new Integer(0));	// system ID
		bytes.addElement(new Integer(0));	// padding
		bytes.addElement(new Integer(opacity));
		// The frame count goes in as one unmasked element.
		bytes.addElement(new Integer((int) imageRef.size()));

		for(int i=0; i<imageRef.size(); i++) {
			int timeOnDisplay = imageTime.elementAt(i).intValue();
			bytes.addElement(new Integer((timeOnDisplay>>0)&0xff));
			bytes.addElement(new Integer((timeOnDisplay>>8)&0xff));
			sb.append(new StringBuilder(String.valueOf(Offset + bytes.size())).append("=").append(imageName.elementAt(i)).append("\r\n").toString());
			int imgRef = imageRef.elementAt(i).intValue();
			bytes.addElement(new Integer((imgRef>>0)&0xff));
			bytes.addElement(new Integer((imgRef>>8)&0xff));

			// 8 bytes of padding per image entry
			bytes.addElement(new Integer(0));
			bytes.addElement(new Integer(0));
			bytes.addElement(new Integer(0));
			bytes.addElement(new Integer(0));
			bytes.addElement(new Integer(0));
			bytes.addElement(new Integer(0));
			bytes.addElement(new Integer(0));
			bytes.addElement(new Integer(0));
		}

		return new VectorString(bytes, sb.toString());
	}

	public int getSDRAMUsage(int colorDepth) {
		// When widgetFlags has 0x400 set, no SDRAM is counted at all.
		if((widgetFlags & 0x400) == 0x400)
			return 0;

		// One frame buffer in bytes, rounded up to a multiple of 4. For example, 7x3 at 8 bits
		// gives 21, which rounds to 24.
		int bCount = dim.width * dim.height * (colorDepth / 8);

		bCount += 3;
		bCount &= ~3;

		// Cached images need one buffer; otherwise there is one per frame plus one, so 3 frames
		// need 4 buffers.
		if(cached)
			return bCount;
		else
			return bCount * (imageRef.size() + 1);
	}

	public Integer UIObjectKind() {
		// Sets objectType as a side effect of returning the kind code.
		objectType = "Animated Image";
		return new Integer(widget.uiAnimatedBitmapObj);
	}
}
