/*
 * Builds a radio button, check box or lone check box widget from a table of parameters looked up
 * by lower-case key, and serializes it into a little-endian byte record plus a text block of
 * "offset=name" lines naming its fonts and images. The constructor validates the parameters and
 * turns them into flags, colors, labels and data values. Callers then fill in images with the add
 * methods, position them with setImageDimensions, and supply the selected font, master object and
 * internal number before toBytesLink writes the record. The inherited dataType, dataValue and
 * dataString fields are overwritten by each setDataParams call, so the order in which values are
 * parsed decides what gets written.
 */
package gem.amulet.ui;

import gem.Merlinator;
import gem.VectorString;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/*
this creates both Radio buttons and check boxes
*/
public class RadioBtnAmulet extends VisibleControlWidget {
    /**
     * Marks that no internal number has been assigned yet; setInternalNumber only replaces a value
     * still equal to this.
     */
    private final static int NO_INTERNAL_NUMBER = 0xFFFF;

    /**
     * Holds the flag bits declared below and is written as a single byte in toBytesLink.
     */
    private int buttonFlags = 0;
    /**
     * Takes the isCached value of whichever add-image method ran last; when true, getSDRAMUsage
     * reports 0.
     */
    private boolean cached = false;
    private int emptyImage = 0;
    private String emptyImageName= "";
    private int fullImage = 0;
    private String fullImageName= "";
    /**
     * Keeps the largest SDRAM usage passed to any of the three add-image methods, not their sum.
     */
    private int imageSDRAMUse = 0;

    private int imageHeight = 0;
    private int imageWidth = 0;
    private int imageOffsetX = 0;
    private int imageOffsetY = 0;
    /**
     * imageX and imageY are the image's offset inside the widget, computed by setImageDimensions
     * and added to origin when the image frame is written.
     */
    private int imageX = 0;
    private int imageY = 0;

    /**
     * Written as one byte, so assigned values are kept within 0-255 by the constructor check.
     */
    private int internalNumber = NO_INTERNAL_NUMBER;

    private String label = "";
    private int labelOffsetX = 0;
    private int labelOffsetY = 0;
    /**
     * Set by setMaster and written as a 16-bit value just after the flags byte.
     */
    private int myMasterObj = 0;
    private String selLabel = "";

    private int trackingImage = 0;
    private String trackingImageName= "";

    /**
     * Without an "uncheckedvalue" parameter, the unchecked record is written as type 2 with value
     * 0; the string is only read when the type is 5.
     */
    private String unCheckedString = null;
    private int unCheckedType = 2;
    private int unCheckedValue = 0;

    // additional font stuff for widget uses
    private int fontColor_useIR = 0;
    /**
     * Only meaningful when fontColor_useIR is 0xFF; otherwise it stays at its default and is still
     * written.
     */
    private int fontColor_IR_Index;
    private int selFontIndex = 0;
    private String selFontName = "No Font Name";
    private String selFontFileName = "";
    private int selFontSize = 0;
    private int selFontStyle = 0;
    /**
     * Stays black unless "selectedfontcolor" names a color.
     */
    private int selFontColor = Merlinator.initColorTo24Bit ("black");
    private int selFontColor_useIR = 0;
    private int selFontColor_IR_Index;

    /**
     * Flag bits for buttonFlags; the constructor sets at most one of CHECK_BOX and LONE_BOX, and
     * at most one of CENTERED and ON_RIGHT.
     */
    static final private int BUTTON_ON = 0x01;
    static final private int CHECK_BOX = 0x02;
    static final private int ON_RIGHT = 0x04;
    static final private int LONE_BOX = 0x08;
    static final private int NO_DEFAULT = 0x10;
    static final private int CENTERED = 0x40;

    /**
     * Throws when required parameters are missing or out of range, so a returned object has passed
     * every check below.
     */
    public RadioBtnAmulet (Hashtable<String, String> h) throws Exception {
		// The clone keeps this widget's parameter table separate from the caller's, so later
		// changes to either are not shared.
		params = (Hashtable<String, String>)h.clone();
		genericWidgetSetup();
        // A check box with an unchecked value becomes a lone box; without one it is a plain check
        // box; with no "checkbox" key it is a radio button.
        if (params.containsKey("checkbox")) {
            if (params.containsKey("uncheckedvalue")) {
                buttonFlags |= LONE_BOX;
            } else {
                buttonFlags |= CHECK_BOX;
            }
        }
        fontStyle = setFontStyle ("fontstyle");
		if (params.containsKey("fontcolor") ) {
			String fontClrStr = params.get("fontcolor").trim().toLowerCase(Locale.ENGLISH);
			// A color string starting with the internal-RAM prefix selects a color by index at run
			// time instead of a fixed 24-bit value.
			if (fontClrStr.startsWith("amulet:internalram.color")) {
				fontColor_useIR = 0xFF;
				fontColor_IR_Index = getArgumentInt (fontClrStr, 0);
			} else {
				fontColor = Merlinator.colorTo24Bit (params.get("fontcolor"));
			}
		}
        selFontStyle = setFontStyle ("selectedfontstyle");
		if (params.containsKey("selectedfontcolor") ) {
			String fontClrStr = params.get("selectedfontcolor").trim().toLowerCase(Locale.ENGLISH);
			if (fontClrStr.startsWith("amulet:internalram.color")) {
				selFontColor_useIR = 0xFF;
				selFontColor_IR_Index = getArgumentInt (fontClrStr, 0);
			} else {
				selFontColor = Merlinator.colorTo24Bit (params.get("selectedfontcolor"));
			}
		}
		// Everything else is parsed only when "href" is present; without it the constructor always
		// throws.
		if (params.containsKey("href")) {
			hrefParser (params.get("href"), params);
            // for checkBoxes, default it to it being empty
            if (params.containsKey("uncheckedvalue")) {
                // The unchecked value is parsed first and copied out, because the later
                // setDataParams call for the checked value overwrites dataType, dataValue and
                // dataString.
                setDataParams (params.get("uncheckedvalue").trim());
                unCheckedType = dataType;
                unCheckedValue = dataValue;
                unCheckedString = dataString;
            }
            // "buttonvalue" wins over "checkedvalue" when both are given.
            if ((params.containsKey("buttonvalue")) || (params.containsKey("checkedvalue"))) {
                String bVal;
                if (params.containsKey("buttonvalue")) {
                    bVal = params.get("buttonvalue").trim();
                } else {
                    bVal = params.get("checkedvalue").trim();
                }
                setDataParams (bVal);
                // A type-2 checked value also becomes the internal number, unless "internalnumber"
                // overrides it below.
                if (dataType == 2) {
                    internalNumber = dataValue;
                }
            } else if (dataArgStr != null) {
                // Falls back to dataArgStr when no explicit value is given but it is already set.
                setDataParams (dataArgStr);
            } else if ((buttonFlags & CHECK_BOX) == CHECK_BOX) {
                // Only a plain check box needs a checked value; a radio button or lone box with
                // none keeps whatever data fields were already set.
                throw new Exception ("Missing \"checkedValue\" parameter in CheckBox " + params.get("name"));
            }
			// An explicit "internalnumber" replaces any value taken from the checked value.
			if (params.containsKey("internalnumber")) {
                String inStr = params.get("internalnumber").trim().toLowerCase(Locale.ENGLISH);
                internalNumber = convertInt (inStr);
                // Values above 255 are rejected because the number is written as one byte.
                if (internalNumber > 255) {
                     throw new Exception ("Range for parameter \"internalNumber\" is 0-255 in RadioButton " + params.get("name"));
                }
            } else if (loneBox()) {
                // use the dataValue for internal Number
                internalNumber = dataValue;
            }
    		// The first key found among buttonalign, buttonalignment, boxalign and boxalignment is
    		// used; with none, the box is on the left.
    		String alignStr = "left";
			if (params.containsKey("buttonalign") ) {
				alignStr = params.get("buttonalign").trim().toLowerCase(Locale.ENGLISH);
			} else if (params.containsKey("buttonalignment") ) {
				alignStr = params.get("buttonalignment").trim().toLowerCase(Locale.ENGLISH);
			} else if (params.containsKey("boxalign") ) {
				alignStr = params.get("boxalign").trim().toLowerCase(Locale.ENGLISH);
			} else if (params.containsKey("boxalignment") ) {
				alignStr = params.get("boxalignment").trim().toLowerCase(Locale.ENGLISH);
			}
            // Any value other than "center" or "right" leaves both bits clear and is treated as
            // left.
            if (alignStr.equals("center")) {
                buttonFlags |= CENTERED;
            } else if (alignStr.equals("right")) {
                buttonFlags |= ON_RIGHT;
            }
    		if (params.containsKey("label") ) {
    			label = stringToAmuletOS (params.get("label"));
    		}
    		if (params.containsKey("selectedlabel") ) {
    			selLabel = stringToAmuletOS (params.get("selectedlabel"));
    		}
			if (params.containsKey("labeloffsetx") ) {
                String loxStr = params.get("labeloffsetx");
                labelOffsetX = convertInt (loxStr);
			}
			if (params.containsKey("labeloffsety") ) {
                String loyStr = params.get("labeloffsety");
                labelOffsetY = convertInt (loyStr);
			}
			if (params.containsKey("imageoffsetx") ) {
                String ioxStr = params.get("imageoffsetx");
                imageOffsetX = convertInt (ioxStr);
			}
			if (params.containsKey("imageoffsety") ) {
                String ioyStr = params.get("imageoffsety");
                imageOffsetY = convertInt (ioyStr);
			}
			// "on" starts the button checked, "fromInitHref" requires an "initHref" parameter, and
			// any other value leaves both bits clear.
			if (params.containsKey("initialcondition") ) {
				String pos = params.get("initialcondition").trim();
				if (pos.equalsIgnoreCase("on")) {
                    buttonFlags |= BUTTON_ON;
                } else if (pos.equalsIgnoreCase("frominithref")){
                    buttonFlags |= NO_DEFAULT;
                    if (!params.containsKey("inithref")) {
                        throw new Exception ("Missing \"initHref\" parameter since using fromInitHref in \"initialCondition\" of "
                            + params.get("name"));
                    }
                }
			}
            // if they are not using the custom images, that's okay
            if ((params.containsKey("fullimage")) || (params.containsKey("emptyimage")) || (params.containsKey("trackingimage"))) {
                // they are trying to use the custom images, check to see they have all 3
                if ((!params.containsKey("fullimage")) || (!params.containsKey("emptyimage")) || (!params.containsKey("trackingimage"))) {
                    // Custom images are all or none: naming one or two of the three throws.
                    throw new Exception ("Must specify all 3 images (Full, Empty, Tacking) when using custom images in " + params.get("name"));
                }
            }
		} else {
            // The message names the widget kind, checked from the CHECK_BOX flag set earlier.
            if ((buttonFlags & CHECK_BOX) == CHECK_BOX) {
                throw new Exception ("Missing \"href\" parameter in CheckBox " + params.get("name"));
            } else {
                throw new Exception ("Missing \"href\" parameter in RadioButton" + params.get("name"));
            }
        }
	}

	/**
	 * Each add-image method records its image id and name, overwrites cached, and raises
	 * imageSDRAMUse only if the new usage is larger.
	 */
	public void addEmptyImage (int imageId, int SDRAMUsage, String name, boolean isCached) {
    	emptyImage = imageId;
        emptyImageName = name;
    	cached = isCached;
		if (SDRAMUsage > imageSDRAMUse) {
			imageSDRAMUse = SDRAMUsage;
		}
	}

	public void addTrackingImage (int imageId, int SDRAMUsage, String name, boolean isCached) {
    	trackingImage = imageId;
        trackingImageName = name;
    	cached = isCached;
		if (SDRAMUsage > imageSDRAMUse) {
			imageSDRAMUse = SDRAMUsage;
		}
	}

	public void addFullImage (int imageId, int SDRAMUsage, String name, boolean isCached) {
    	fullImage = imageId;
        fullImageName = name;
    	cached = isCached;
		if (SDRAMUsage > imageSDRAMUse) {
			imageSDRAMUse = SDRAMUsage;
		}
	}

    /**
     * Should run before toBytesLink; otherwise the image frame and image position are written as
     * zeros.
     */
    public void setImageDimensions (int height, int width) throws Exception {
            //get the values from the image
        imageHeight = height;
        imageWidth = width;
        // The image must fit inside the widget in both width and height, or this throws.
        if (imageWidth > dim.width) {
            if ((buttonFlags & (CHECK_BOX | LONE_BOX)) == 0) {
                throw new Exception ("\"emptyImage\" width must be same or less than the width in radioButton " + params.get("name"));
            } else {
                throw new Exception ("\"emptyImage\" width must be same or less than the width in checkBox " + params.get("name"));
            }
        }
        if (imageHeight > dim.height) {
            if ((buttonFlags & (CHECK_BOX | LONE_BOX)) == 0) {
                throw new Exception ("\"emptyImage\" height must be same or less than the width in radioButton " + params.get("name"));
            } else {
                throw new Exception ("\"emptyImage\" height must be same or less than the width in checkBox " + params.get("name"));
            }
        }
        // calculate the X position
        if ((buttonFlags & CENTERED) == CENTERED) {
            // With a 100-wide widget and a 20-wide image, centered gives 40, right gives 80, and
            // left gives 0; imageOffsetX is added afterwards.
            imageX = (dim.width - imageWidth)/2;
        }  else if ((buttonFlags & ON_RIGHT) == ON_RIGHT) {
            imageX = dim.width - imageWidth;
        } else {
            imageX = 0;
        }
        imageX += imageOffsetX;
        // calculate the Y position
        if (imageHeight > dim.height) {
            imageY = 0;
        } else {
            // The image is always centered vertically, since taller images were rejected above;
            // for example, a widget 30 high and an image 20 high give 5, plus imageOffsetY.
            imageY = (dim.height - imageHeight)/2;
        }
        imageY += imageOffsetY;
	}

	/**
	 * Stores and returns the "selectedfont" parameter if present, else the caller's default.
	 */
	public String selectedFontName(String fnDefault) {
		selFontName = fnDefault;
		if (params.containsKey("selectedfont") ) {
		    selFontName = params.get("selectedfont").trim();
		}
		return selFontName;
	}

	/**
	 * Stores and returns the size picked from "selectedfontsize" if present, else the caller's
	 * default.
	 */
	public int selectedFontSize (int fsDefault) {
		selFontSize = fsDefault;
		if (params.containsKey("selectedfontsize") ) {
			selFontSize = Merlinator.fontSizePicker(params.get("selectedfontsize").trim());
		}
		return selFontSize;
	}

    /**
     * The index is stored before the lookup, so if getCanonicalPath fails, the index changes but
     * selFontFileName keeps its old value.
     */
    public void setSelectedFontIndex (int fi) {
        try {
            selFontIndex = fi;
    	    // An index outside vFonts throws ArrayIndexOutOfBoundsException, which the IOException
    	    // handler does not catch.
    	    File f = Merlinator.vFonts.elementAt(fi);
    	    selFontFileName = f.getCanonicalPath();
        } catch (IOException e) {

        }
    }

	@Override
	public VectorString toBytesLink (int Offset, Object obj) {
		// Text-block entries are numbered from Offset plus 8, while the data and label pointers
		// below are counted from Offset itself.
		int newOff = Offset + 8; 	// make room for ptr to text block
		Vector<Integer> bytes = new Vector<Integer>();
		StringBuffer sb = new StringBuffer();
		// The first 24 bytes are the area and draw rectangles (identical here), the parent number,
		// flags, opacity and three padding bytes, each multi-byte value low byte first.
		bytes.addElement(new Integer((origin.x >> 0) & 0xFF));     // arect.l
		bytes.addElement(new Integer((origin.x >> 8) & 0xFF));     // ..
		bytes.addElement(new Integer((origin.y >> 0) & 0xFF));     // arect.t
		bytes.addElement(new Integer((origin.y >> 8) & 0xFF));     // ..
		bytes.addElement(new Integer((dim.width >> 0) & 0xFF));    // arect.w
		bytes.addElement(new Integer((dim.width >> 8) & 0xFF));    // ..
		bytes.addElement(new Integer((dim.height >> 0) & 0xFF));   // arect.h
		bytes.addElement(new Integer((dim.height >> 8) & 0xFF));   // ..
		bytes.addElement(new Integer((origin.x >> 0) & 0xFF));     // drect.l
		bytes.addElement(new Integer((origin.x >> 8) & 0xFF));     // ..
		bytes.addElement(new Integer((origin.y >> 0) & 0xFF));     // drect.t
		bytes.addElement(new Integer((origin.y >> 8) & 0xFF));     // ..
		bytes.addElement(new Integer((dim.width >> 0) & 0xFF));    // drect.w
		bytes.addElement(new Integer((dim.width >> 8) & 0xFF));    // ..
		bytes.addElement(new Integer((dim.height >> 0) & 0xFF));   // drect.h
		bytes.addElement(new Integer((dim.height >> 8) & 0xFF));   // ..
		bytes.addElement(new Integer((myObjNum >> 0) & 0xFF));     // parent
		bytes.addElement(new Integer((myObjNum >> 8) & 0xFF));     // ..
		bytes.addElement(new Integer((widgetFlags >> 0) & 0xFF));   // flags
		bytes.addElement(new Integer((widgetFlags >> 8) & 0xFF));   // ..
		bytes.addElement(new Integer(opacity));                    // opacity
		bytes.addElement(new Integer(0));                          // necessary padding
		bytes.addElement(new Integer(0));                          // ..
		bytes.addElement(new Integer(0));                          // ..
		// The image frame is absolute: the widget origin plus the offset found by
		// setImageDimensions.
		bytes.addElement(new Integer(((origin.x + imageX) >> 0) & 0xFF));    // image Frame.L
		bytes.addElement(new Integer(((origin.x + imageX) >> 8) & 0xFF));    // ..
		bytes.addElement(new Integer(((origin.y + imageY) >> 0) & 0xFF));    // image Frame.T
		bytes.addElement(new Integer(((origin.y + imageY) >> 8) & 0xFF));    // ..
		bytes.addElement(new Integer((imageWidth >> 0) & 0xFF));       // image Frame.W
		bytes.addElement(new Integer((imageWidth >> 8) & 0xFF));       // image Frame.W
		bytes.addElement(new Integer((imageHeight >> 0) & 0xFF));      // image Frame.H
		bytes.addElement(new Integer((imageHeight >> 8) & 0xFF));      // image Frame.H
		bytes.addElement(new Integer((labelOffsetX >> 0) & 0xFF));     // label offsetX
		bytes.addElement(new Integer((labelOffsetX >> 8) & 0xFF));     // ..
		bytes.addElement(new Integer((labelOffsetY >> 0) & 0xFF));     // label offsetY
		bytes.addElement(new Integer((labelOffsetY >> 8) & 0xFF));     // ..
		// One byte plus eleven zeros fill out the fixed header to 48 bytes before the font block.
		bytes.addElement(new Integer(0));       // selected color of opacity
		bytes.addElement(new Integer(0));       // alignment
		bytes.addElement(new Integer(0));       // ..
		bytes.addElement(new Integer(0));       // ..
		bytes.addElement(new Integer(0));       // ..
		bytes.addElement(new Integer(0));       // ..
		bytes.addElement(new Integer(0));       // ..
		bytes.addElement(new Integer(0));       // ..
		bytes.addElement(new Integer(0));       // ..
		bytes.addElement(new Integer(0));       // ..
		bytes.addElement(new Integer(0));       // ..
		bytes.addElement(new Integer(0));       // ..

		// Each text-block line records the offset where the following field starts, so the name
		// can be matched to that slot.
		sb.append((newOff + bytes.size()) + "=" + fontFileName + "\r\n");

		// Each 12-byte font block holds the index, style, a zero, the internal-RAM flag and index,
		// opacity, a zero and a four-byte color.
		bytes.addElement(new Integer((fontIndex >> 0) & 0xFF));
		bytes.addElement(new Integer((fontIndex >> 8) & 0xFF));
		bytes.addElement(new Integer(fontStyle));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(fontColor_useIR));
		bytes.addElement(new Integer(fontColor_IR_Index));
		bytes.addElement(new Integer(opacity));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer((fontColor >> 0) & 0xFF));
		bytes.addElement(new Integer((fontColor >> 8) & 0xFF));
		bytes.addElement(new Integer((fontColor >> 16) & 0xFF));
		bytes.addElement(new Integer((fontColor >> 24) & 0xFF));

		sb.append((newOff + bytes.size()) +"=" + selFontFileName + "\r\n");

		bytes.addElement(new Integer((selFontIndex >> 0) & 0xFF));
		bytes.addElement(new Integer((selFontIndex >> 8) & 0xFF));
		bytes.addElement(new Integer(selFontStyle));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(selFontColor_useIR));
		bytes.addElement(new Integer(selFontColor_IR_Index));
		bytes.addElement(new Integer(opacity));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer((selFontColor >> 0) & 0xFF));
		bytes.addElement(new Integer((selFontColor >> 8) & 0xFF));
		bytes.addElement(new Integer((selFontColor >> 16) & 0xFF));
		bytes.addElement(new Integer((selFontColor >> 24) & 0xFF));

        // The data argument string is recorded in the text block only for method 157.
        if ((method == 157) && (dataArgStr != null)) {
            sb.append((newOff + bytes.size()) + "=" + dataArgStr + "\r\n");
        }

		// href, method, communication type, internal number, flags and master object take 8 bytes,
		// ending at offset 80.
		bytes.addElement(new Integer((href >> 0) & 0xFF));
		bytes.addElement(new Integer((href >> 8) & 0xFF));
		bytes.addElement(new Integer(method));
		bytes.addElement(new Integer(commType));
		bytes.addElement(new Integer(internalNumber));
		bytes.addElement(new Integer(buttonFlags));
		bytes.addElement(new Integer((myMasterObj) & 0xFF));
		bytes.addElement(new Integer(((myMasterObj) >> 8) & 0xFF));

        // Each image slot is a 16-bit id plus two zero bytes, with its name recorded in the text
        // block at the slot's offset.
        sb.append((newOff + bytes.size()) +"=" + emptyImageName + "\r\n");
		bytes.addElement(new Integer((emptyImage >> 0) & 0xFF));
		bytes.addElement(new Integer((emptyImage >> 8) & 0xFF));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(0));

		sb.append((newOff + bytes.size()) +"=" + trackingImageName + "\r\n");
		bytes.addElement(new Integer((trackingImage >> 0) & 0xFF));
		bytes.addElement(new Integer((trackingImage >> 8) & 0xFF));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(0));

		sb.append((newOff + bytes.size()) +"=" + fullImageName + "\r\n");
		bytes.addElement(new Integer((fullImage >> 0) & 0xFF));
		bytes.addElement(new Integer((fullImage >> 8) & 0xFF));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(0));

		// Four reserved zero bytes bring the fixed part to 96 bytes, where the four 32-bit
		// pointers begin.
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(0));

		// Room for the text plus a terminator, rounded up to a multiple of 4; for example, 2 bytes
		// give (2+4)&0xFFC = 4 and 5 bytes give 8, and an empty label still gets 4 zero bytes.
		int labelLength = 4;
		if (label != null) {
			byte [] label_bytes = getUTF8Bytes(label);

			labelLength = (label_bytes.length + 1 + 3) & 0xFFC;
		}
		int selLabelLength = 0;
		// While no selected label has been set, its length stays 0 and no space is reserved for
		// it.
		if (selLabel != "") {
		    byte [] selLabel_bytes = getUTF8Bytes(selLabel);
			selLabelLength = (selLabel_bytes.length + 1 + 3) & 0xFFC;

		}
		// At this point the record is 96 bytes long; the checked data follows the four pointers
		// (16 bytes), the label and the selected label.
		int dataPtr = Offset + bytes.size() + 4 + 4 + 4 + 4 + labelLength + selLabelLength;
		bytes.addElement(new Integer((dataPtr >> 0) & 0xFF));
		bytes.addElement(new Integer((dataPtr >> 8) & 0xFF));
		bytes.addElement(new Integer((dataPtr >> 16) & 0xFF));
		bytes.addElement(new Integer((dataPtr >> 24) & 0xFF));
		// Must match the byte count written in the checked-data section below, or UnChDataPtr
		// points into the wrong place; a 6-byte short string gives (6+5)&0xFFC = 8.
		int dLength = 4;
		if (dataType == 5) {
			byte [] dataString_bytes = getUTF8Bytes(dataString);
			if (dataString_bytes.length >= 255) {
				dLength = (dataString_bytes.length + 3 + 1 + 3) & 0xFFC;
			} else {
				dLength = (dataString_bytes.length + 1 + 1 + 3) & 0xFFC;
			}
		}
		// Points past the checked record, which is a 4-byte header plus dLength bytes.
		int UnChDataPtr = Offset + bytes.size() + 4 + 4 + 4 + labelLength + selLabelLength + 4 + dLength;
		bytes.addElement(new Integer((UnChDataPtr >> 0) & 0xFF));
		bytes.addElement(new Integer((UnChDataPtr >> 8) & 0xFF));
		bytes.addElement(new Integer((UnChDataPtr >> 16) & 0xFF));
		bytes.addElement(new Integer((UnChDataPtr >> 24) & 0xFF));

		// The label begins right after this pointer and the selected-label pointer, at offset 112
		// from Offset.
		int labelPtr = Offset + bytes.size() + 4 + 4;
		bytes.addElement(new Integer((labelPtr >> 0) & 0xFF));
		bytes.addElement(new Integer((labelPtr >> 8) & 0xFF));
		bytes.addElement(new Integer((labelPtr >> 16) & 0xFF));
		bytes.addElement(new Integer((labelPtr >> 24) & 0xFF));
        // set the pointer to the label if there is no pointer to the selected label
		int selLabelPtr = Offset + bytes.size() + 4 + labelLength;
		// Without a selected label, both pointers lead to the same text.
		if (selLabelLength == 0) {
		    selLabelPtr = labelPtr;
		}
		bytes.addElement(new Integer((selLabelPtr >> 0) & 0xFF));
		bytes.addElement(new Integer((selLabelPtr >> 8) & 0xFF));
		bytes.addElement(new Integer((selLabelPtr >> 16) & 0xFF));
		bytes.addElement(new Integer((selLabelPtr >> 24) & 0xFF));

		//---------- Label --------------------
		int label_actual_length = 0;
		if (label != null) {
			byte [] label_bytes = getUTF8Bytes(label);
			label_actual_length = label_bytes.length;

			for (int i = 0; i < label_actual_length; i++) {
				bytes.addElement(new Integer(label_bytes[i]));
			}
		}

		// Zero-fills the label slot to labelLength, which also supplies the terminator.
		for (int i = 0; i < (labelLength - label_actual_length); i++) {
			bytes.addElement(new Integer((byte) 0));
		}

		//---------- Selected Label --------------------
		int selLabel_actual_length = 0;
		if (selLabelLength > 0) {
			byte [] selLabel_bytes = getUTF8Bytes(selLabel);
			selLabel_actual_length = selLabel_bytes.length;

			for (int i = 0; i < selLabel_actual_length; i++) {
				bytes.addElement(new Integer(selLabel_bytes[i]));
			}
			for (int i = 0; i < (selLabelLength - selLabel_actual_length); i++) {
				bytes.addElement(new Integer((byte) 0));
			}
		}

        //------------- checked data Value ----------------
        bytes.addElement(new Integer (dataType));
        // Every data record starts with the type byte, a zero and two 0xFF bytes.
        bytes.addElement(new Integer (0));
        bytes.addElement(new Integer (0xFF));
        bytes.addElement(new Integer (0xFF));
        if (dataType == 5) {
            byte [] dataString_bytes = getUTF8Bytes(dataString);
            int tmpLength = 0;
            // Strings of 255 bytes or more use a 255 marker plus a 16-bit length; shorter strings
            // use a one-byte length.
            if (dataString_bytes.length >= 255) {
                int tmpCount = dataString_bytes.length;
                bytes.addElement(new Integer (255));
                bytes.addElement ((tmpCount >> 0) & 0xFF);
                bytes.addElement ((tmpCount >> 8) & 0xFF);
                tmpLength = 1 + 1 + 2 + 3;
            } else {
                bytes.addElement(new Integer (dataString_bytes.length));
                tmpLength = 1 + 1 + 3;
            }

            // tmpLength is padded until it is a multiple of 4, which also pads the bytes written
            // (length prefix, text, terminator) to a multiple of 4, matching dLength.
            for (int pos = 0; pos < dataString_bytes.length; pos++){
                bytes.addElement(new Integer(dataString_bytes[pos]));
            }
            bytes.addElement(new Integer (0));
            tmpLength += dataString_bytes.length + 1;
            // pad to a 4 byte boundary
            while ((tmpLength & 3) != 0) {
                bytes.addElement(new Integer (0));
                tmpLength++;
            }
        } else {
            bytes.addElement(new Integer((dataValue >> 0) & 0xFF));
            bytes.addElement(new Integer((dataValue >> 8) & 0xFF));
            bytes.addElement(new Integer((dataValue >> 16) & 0xFF));
            bytes.addElement(new Integer((dataValue >> 24) & 0xFF));
        }

        //------------- unchecked data Value ----------------
        bytes.addElement(new Integer (unCheckedType));
        // The unchecked record uses the same layout as the checked one and follows it directly, at
        // UnChDataPtr.
        bytes.addElement(new Integer (0));
        bytes.addElement(new Integer (0xFF));
        bytes.addElement(new Integer (0xFF));
        if (unCheckedType == 5) {
            byte [] unCheckedString_bytes =  getUTF8Bytes(unCheckedString);
            int tmpLength = 0;
            if (unCheckedString_bytes.length >= 255) {
                // Totals 3 prefix bytes plus tmpLength, which is len+4 rounded up to 4, so the
                // zero padding always includes the terminator.
                tmpLength = ((unCheckedString_bytes.length + 1 + 3 + 3) & 0xFFC) - 3;
                int tmpCount = unCheckedString_bytes.length;
                bytes.addElement(new Integer (255));
                bytes.addElement ((tmpCount >> 0) & 0xFF);
                bytes.addElement ((tmpCount >> 8) & 0xFF);
            } else {
                // For a 3-byte string this gives 7, so 1 length byte, 3 text bytes and 4 zeros
                // fill 8 bytes.
                tmpLength = ((unCheckedString_bytes.length + 1 + 1 + 3) & 0xFFC) - 1;
                bytes.addElement(new Integer (unCheckedString_bytes.length));
            }

            for (int pos = 0; pos < unCheckedString_bytes.length; pos++){
                bytes.addElement(new Integer(unCheckedString_bytes[pos]));
            }
            // extra padding
            for (int i = 0; i < (tmpLength - unCheckedString_bytes.length); i++) {
                bytes.addElement(new Integer (0));
            }
        } else {
            // Non-string values are written as 4 bytes, low byte first.
            bytes.addElement(new Integer((unCheckedValue >> 0) & 0xFF));
            bytes.addElement(new Integer((unCheckedValue >> 8) & 0xFF));
            bytes.addElement(new Integer((unCheckedValue >> 16) & 0xFF));
            bytes.addElement(new Integer((unCheckedValue >> 24) & 0xFF));
        }
		return (new VectorString(bytes, sb.toString()));
	}

	@Override
	public int getSDRAMUsage (int colorDepth) {
		// Reports no SDRAM when widget flag 0x400 is set or the images are cached; otherwise it
		// counts three images of the current size.
		if (((widgetFlags & 0x400)==0x400) || cached) {
			return 0;
		} else {
			// For example, 15x15 at 16-bit color gives 450 bytes, rounded up to 452, so 1356 in
			// total; depths under 8 give 0.
			int imgCount = imageWidth * imageHeight * (colorDepth/8);
			imgCount += 3;																//round up to 4 bytes
			imgCount &= ~3;
			return imgCount*3;
    	}
	}

    @Override
    public Integer UIObjectKind() {
        // Sets objectType by the same rules the constructor uses to choose LONE_BOX or CHECK_BOX.
        if (params.containsKey("checkbox")) {
            if (params.containsKey("uncheckedvalue")) {
                objectType = "Lone Check Box";
            } else {
                objectType = "Check Box";
            }
        } else {
            objectType = "Radio Button";
        }
        // All three variants report the same radio-button object kind; they differ only in
        // buttonFlags.
        return new Integer(widget.uiRadioBtnObj);
    }

    public void setMaster (int master) {
        // Stored only; it is written into the record by toBytesLink.
        myMasterObj = master;
    }

    public boolean loneBox() {
        // True only when the constructor saw both "checkbox" and "uncheckedvalue".
        if ((buttonFlags & LONE_BOX) == LONE_BOX) {
            return true;
        }
        return false;
    }

    /* none assigned in the initialData */
    public void setInternalNumber (int number) {
        // Keeps any number already assigned by the constructor, either explicitly or from the data
        // value.
        if (internalNumber == NO_INTERNAL_NUMBER) {
            internalNumber = number;
        }
    }

}
