/*
 * Builds a bar-graph widget from a cloned parameter table and writes it out as a fixed 56-byte
 * little-endian record. The constructor rejects a width or height under 3, missing min or max, and
 * a min that is not below max. It then reads the sweep direction and the fill, background and
 * border colors. Each color is either a 24-bit value or, when its text starts with
 * amulet:internalram.color, a flag of 255 plus an index from getArgumentInt. The border copies the
 * fill unless bordercolor is given. getSDRAMUsage returns 0 whatever the color depth.
 */
package gem.amulet.ui;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class BarAmulet extends VisibleViewWidget {
	/**
	 * Sweep codes are written as one byte; left is the default.
	 */
	private static int sweepFromRight  = 1;
	private static int sweepFromLeft   = 5;
	private static int sweepFromBottom = 2;
	private static int sweepFromTop    = 6;

	// Border, fill and background colors
	private int borderColor               = gem.Merlinator.initColorTo24Bit("black");
	/**
	 * Each *_useIR is 0 for a literal color and 255 when the matching *_IR_Index is used instead.
	 */
	private int borderColor_useIR         = 0;
	private int borderColor_IR_Index;
	private int fillColor                 = gem.Merlinator.initColorTo24Bit("black");
	private int fillColor_useIR           = 0;
	private int fillColor_IR_Index;
	private int bgColor                   = gem.Merlinator.initColorTo24Bit("white");
	private int bgColor_useIR             = 0;
	private int bgColor_IR_Index;

	private int sweepFlags                = sweepFromLeft;

	private int min;
	private int max;

	public BarAmulet(Hashtable<String, String> h) throws Exception {
		super();
		params = (Hashtable<String, String>) h.clone();

		genericWidgetSetup();

		// Check validity of parameters:
		if(dim.height < 3 )
			throw new Exception("HEIGHT must be 3 or greater in BarGraph " + params.get("name"));
		// Both sides must be at least 3, so a width of 2 throws.
		if(dim.width < 3 )
			throw new Exception("WIDTH must be 3 or greater in BarGraph " + params.get("name"));

		if(!params.containsKey("min")) {
			throw new Exception("Missing parameter \"min\" in BarGraph " + params.get("name"));
		}
		else {
			String intStr = (params.get("min")).trim();
			// min and max are both required and go through convertInt.
			min = convertInt(intStr);
		}
		if(!params.containsKey("max")) {
			throw new Exception("Missing parameter \"max\" in BarGraph " + params.get("name"));
		}
		else {
			String intStr = (params.get("max")).trim();
			max = convertInt(intStr);
		}
		// Equal bounds are rejected too, so min 5 with max 5 throws.
		if(min >= max) {
			throw new Exception("\"min\" must be less than \"max\" in BarGraph " + params.get("name"));
		}

		// An unrecognised sweepfrom value such as "center" leaves this left default in place.
		sweepFlags = sweepFromLeft;
		if(params.containsKey("sweepfrom")) {
			String sweep = (params.get("sweepfrom")).trim();

			if(sweep.equalsIgnoreCase("left"))
				sweepFlags = sweepFromLeft;
			else if(sweep.equalsIgnoreCase("right"))
				sweepFlags = sweepFromRight;
			else if(sweep.equalsIgnoreCase("top"))
				sweepFlags = sweepFromTop;
			else if(sweep.equalsIgnoreCase("bottom"))
				sweepFlags = sweepFromBottom;
		}

		if(params.containsKey("fillcolor")) {
			String clrStr = (params.get("fillcolor")).trim().toLowerCase(Locale.ENGLISH);
			// The value is lowercased first, so the prefix test ignores case.
			if(clrStr.startsWith("amulet:internalram.color")) {
				fillColor_useIR = 255;
				fillColor_IR_Index = getArgumentInt(clrStr, 0);

				// If BorderColor is not explicitly set use this color
				if(!params.containsKey("bordercolor")) {
					// The border takes the same internal-RAM index as the fill; a later
					// bordercolor block replaces it.
					borderColor_useIR = 255;
					borderColor_IR_Index = getArgumentInt(clrStr, 0);
				}
			}
			else {
				fillColor = gem.Merlinator.colorTo24Bit(clrStr);

				// If BorderColor is not explicitly set use this color
				if(!params.containsKey("bordercolor")) {
					borderColor = fillColor;
				}
			}
		}

		if(params.containsKey("backgroundcolor")) {
			String clrStr = (params.get("backgroundcolor")).trim().toLowerCase(Locale.ENGLISH);

			if(clrStr.startsWith("amulet:internalram.color")) {
				bgColor_useIR = 255;
				bgColor_IR_Index = getArgumentInt(clrStr, 0);
			}
			else {
				bgColor = gem.Merlinator.colorTo24Bit(clrStr);
			}
		}
		// bgcolor is an alias for backgroundcolor; backgroundcolor takes precedence
		else if(params.containsKey("bgcolor")) {
			String clrStr = (params.get("bgcolor")).trim().toLowerCase(Locale.ENGLISH);

			if(clrStr.startsWith("amulet:internalram.color")) {
				bgColor_useIR = 255;
				bgColor_IR_Index = getArgumentInt(clrStr, 0);
			}
			else {
				bgColor = gem.Merlinator.colorTo24Bit(clrStr);
			}
		}

		// An explicit border color overrides the one taken from the fill color
		if(params.containsKey("bordercolor")) {
			// Runs after the fill block, so an explicit value here always wins over the copy taken
			// from fillcolor.
			String clrStr = (params.get("bordercolor")).trim().toLowerCase(Locale.ENGLISH);

			if(clrStr.startsWith("amulet:internalram.color")) {
				borderColor_useIR = 255;
				borderColor_IR_Index = getArgumentInt(clrStr, 0);
			}
			else {
				borderColor = gem.Merlinator.colorTo24Bit(clrStr);
			}
		}
	}

	/**
	 * Offset and o are not read; the layout is the same for every call.
	 */
	public Vector<Integer> toBytes(int Offset, Object o) {
		Vector<Integer> bytes = new Vector<Integer>();

		bytes.addElement(new Integer((origin.x >> 0) & 0xff));
		bytes.addElement(new Integer((origin.x >> 8) & 0xff));
		bytes.addElement(new Integer((origin.y >> 0) & 0xff));
		bytes.addElement(new Integer((origin.y >> 8) & 0xff));
		bytes.addElement(new Integer((dim.width >> 0) & 0xff));
		bytes.addElement(new Integer((dim.width >> 8) & 0xff));
		bytes.addElement(new Integer((dim.height >> 0) & 0xff));
		bytes.addElement(new Integer((dim.height >> 8) & 0xff));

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

		// Only the low 16 bits of each bound are written, so -1 becomes 0xff 0xff.
		bytes.addElement(new Integer((min >> 0) & 0xff));
		bytes.addElement(new Integer((min >> 8) & 0xff));
		bytes.addElement(new Integer((max >> 0) & 0xff));
		bytes.addElement(new Integer((max >> 8) & 0xff));

		bytes.addElement(new Integer(sweepFlags));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(0));

		// Each color block is 8 bytes: useIR flag, index, opacity, a zero, then the 24-bit color
		// as four bytes, low byte first.
		bytes.addElement(new Integer(fillColor_useIR));
		// The index is written as one element without masking.
		bytes.addElement(new Integer(fillColor_IR_Index));
		bytes.addElement(new Integer(opacity));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer((fillColor >> 0) & 0xff));
		bytes.addElement(new Integer((fillColor >> 8) & 0xff));
		bytes.addElement(new Integer((fillColor >> 16) & 0xff));
		bytes.addElement(new Integer((fillColor >> 24) & 0xff));

		bytes.addElement(new Integer(borderColor_useIR));
		bytes.addElement(new Integer(borderColor_IR_Index));
		bytes.addElement(new Integer(opacity));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer((borderColor >> 0) & 0xff));
		bytes.addElement(new Integer((borderColor >> 8) & 0xff));
		bytes.addElement(new Integer((borderColor >> 16) & 0xff));
		bytes.addElement(new Integer((borderColor >> 24) & 0xff));

		bytes.addElement(new Integer(bgColor_useIR));
		bytes.addElement(new Integer(bgColor_IR_Index));
		bytes.addElement(new Integer(opacity));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer((bgColor >> 0) & 0xff));
		bytes.addElement(new Integer((bgColor >> 8) & 0xff));
		bytes.addElement(new Integer((bgColor >> 16) & 0xff));
		bytes.addElement(new Integer((bgColor >> 24) & 0xff));

		return bytes;
	}

	public int getSDRAMUsage(int colorDepth) {
		return 0;
	}

	public Integer UIObjectKind() {
		// Sets objectType as a side effect of returning the kind code.
		objectType = "Bargraph";
		return new Integer(widget.uiBarObj);
	}
}
