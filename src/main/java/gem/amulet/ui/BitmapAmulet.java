package gem.amulet.ui;

import gem.VectorString;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * BitmapAmulet is an Amulet class for bitmap images, optionally used as a
 * (tiled) background via the BACKGROUND and NO_TILE keywords.
 */
public class BitmapAmulet extends VisibleViewWidget{

    private static final int JPEG_OVERRIDE_SIZE=128;

    private String imageName = "";      /* filename of image */
    private int imageRef;               /* image index into all app images */
    private int rotation;               /* degrees, 0-360 */
    private int porx, pory;             /* point of rotation */
    private int imgHeight, imgWidth;


	/** Flag to check whether a bitmap is a background or not. */
	private boolean background = false;
        private boolean cached = false;

	/** Flag set when the bitmap is a background and tiling. */
	private boolean tiledBg = false;

    /** override file name for jpeg compression level*/
    private String jpegOverride = null;

    /** This check-list helps us to determine if a widget can be put into ROM or not.
     */
    private boolean ROMable = true;

    private int max_scale = 100;
    private int scale = 100;

	/**
	 * Constructs a new bitmap image for inclusion in a view from the
	 * given tag attributes.
	 */
    public BitmapAmulet(Hashtable<String,String> h) throws Exception{

        // The tag attributes are cloned so that later changes to the caller's table do not reach
        // this widget.
        params = (Hashtable) h.clone();

        genericWidgetSetup();

        if (params.containsKey("JPEGOVERRIDE")) {
            String tmpstr = (params.get("JPEGOVERRIDE")).trim().toLowerCase(Locale.ENGLISH);
            jpegOverride = tmpstr;
        }

		// Check to see whether this is a background object.
		if (params.containsKey("BACKGROUND")) {

            if (params.containsKey("NO_TILE")) {
                tiledBg = false;
            }
            else {
                tiledBg = true;
            }
            background = true;

            // Background objects don't have dimension keywords.
            dim.height = imgHeight = 0;
            dim.width = imgWidth = 0;
		}
		else {
            background = false;
            tiledBg = false;
            
            // height and width keywords should only appear in non-background
            // bitmap amulets
            if(params.containsKey("HEIGHT")) {
                // HEIGHT is used everywhere, too
                dim.height = imgHeight = ( Integer.
                                           parseInt( params.get("HEIGHT")));
            }
            else {
                throw new
                Exception("Missing required HEIGHT attribute in <IMG> tag");
            }
            if(params.containsKey("WIDTH")){
                // WIDTH is used everywhere, too
                dim.width = imgWidth = (Integer.
                                        parseInt( params.get("WIDTH")));
            }
            else {
                throw new
                Exception("Missing required WIDTH attribute in <IMG> tag");
            }
		}

        if(params.containsKey("ROTATION")) {
            String tmpstr = (params.get("ROTATION")).trim().toLowerCase(Locale.ENGLISH);
            rotation = convertInt(tmpstr);
        }
        else {
	    // by default, bitmap only if SCALEPERCENT not set
	    if ( !params.containsKey("SCALEPERCENT") ) rotFlags |= 2;
        }

        if(params.containsKey("PORX")) {
            String tmpstr = (params.get("PORX")).trim().toLowerCase(Locale.ENGLISH);
            porx = convertInt(tmpstr);
        }
        else {
            // The default point of rotation is the image centre, using integer division; a
            // background has size zero, so it defaults to 0,0.
            porx = imgWidth/2;
        }

        if(params.containsKey("PORY")) {
            String tmpstr = (params.get("PORY")).trim().toLowerCase(Locale.ENGLISH);
            pory = convertInt(tmpstr);
        }
        else {
            pory = imgHeight/2;
        }

        if (params.containsKey("SCALEPERCENT")) {
            String tmpstr = (params.get("SCALEPERCENT")).trim().toLowerCase(Locale.ENGLISH);
            scale = convertInt(tmpstr);
        }
        else {
              // initialize to 100
            scale = 100;
        }

        if (params.containsKey("MAXSCALEPERCENT")) {
            String tmpstr = (params.get("MAXSCALEPERCENT")).trim().toLowerCase(Locale.ENGLISH);
            max_scale = convertInt(tmpstr);
        }
        else if ( !params.containsKey("SCALEPERCENT") ) {
              // initialize to 100
           max_scale = 100;
        }
	} // end method BitmapAmulet

    public void setHeight(int height) {
        imgHeight=height;
    }

    public void setWidth(int width) {
        imgWidth=width;
    }

    /**
     * sdramUsage is accepted but not stored; isCached changes what getSDRAMUsage reports.
     */
    public void setImageRef(int ref, int sdramUsage, boolean isCached) {
        imageRef=ref;
        this.cached = isCached;
    }

    public void setImageName(String name) {
        imageName=name;
    }

    public void setGifPaletteRef(int paletteRef) {

    }
    
    /**
     * Handles view-specific manipulation of BitmapAmulet info for
     * reshaping.
     */
    @Override
    public VectorString toBytesLink(int offset, Object obj) {
        // Every multi-byte field below is written little-endian, low byte first, and keeps only
        // its low 16 bits; values outside 0..65535 are cut down without any error.
        int newOff = offset + 8;       // account for base widget data
        int fileNamePtr;            // to store where the filename string goes
        Vector<Integer> bytes = new Vector<>();
        StringBuffer sb = new StringBuffer();
        
        // link ptr for port header record
        bytes.addElement( new Integer((origin.x>>0)  & 0xff) );
        bytes.addElement( new Integer((origin.x>>8) & 0xff) );
        bytes.addElement( new Integer((origin.y>>0)  & 0xff) );
        bytes.addElement( new Integer((origin.y>>8) & 0xff) );
        
        // last port bitmap hotspot
        bytes.addElement( new Integer((imgWidth>>0)  & 0xff) );
        bytes.addElement( new Integer((imgWidth>>8) & 0xff) );
        bytes.addElement( new Integer((imgHeight>>0)  & 0xff) );
        bytes.addElement( new Integer((imgHeight>>8) & 0xff) );

        // draw clip rect
        bytes.addElement( new Integer((origin.x>>0)  & 0xff) );
        bytes.addElement( new Integer((origin.x>>8) & 0xff) );
        bytes.addElement( new Integer((origin.y>>0)  & 0xff) );
        bytes.addElement( new Integer((origin.y>>8) & 0xff) );
        bytes.addElement( new Integer((imgWidth>>0)  & 0xff) );
        bytes.addElement( new Integer((imgWidth>>8) & 0xff) );
        bytes.addElement( new Integer((imgHeight>>0)  & 0xff) );
        bytes.addElement( new Integer((imgHeight>>8) & 0xff) );

        // now for the widget header guts
        bytes.addElement( new Integer((myObjNum>>0) & 0xff)  );
        bytes.addElement( new Integer((myObjNum>>8) & 0xff) );
        bytes.addElement( new Integer((widgetFlags>>0) & 0xff)  );
        bytes.addElement( new Integer((widgetFlags>>8) & 0xff) );

        // opacity is written unmasked and must already fit in one byte.
        bytes.addElement( new Integer(opacity) );

        // reserved field
        bytes.addElement( new Integer(0 & 0xff) );		// reserved
        bytes.addElement( new Integer(0 & 0xff) );
        bytes.addElement( new Integer(0 & 0xff) );
        
        // write out widget unique data
        sb.append((newOff + bytes.size()) + "=" + imageName + "\r\n");
        bytes.addElement( new Integer((imageRef>>0)  &0xff)  );
        bytes.addElement( new Integer((imageRef>>8) &0xff) );
        bytes.addElement( new Integer(0 & 0xff) );       // page pal ref
        // rotFlags is written as a whole Integer without masking, so it must stay within 0..255.
        bytes.addElement( new Integer(rotFlags) );	// flags are at this point
        // still need to stick in actual anim pal ref
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        // still need to stick in actual dither trans ref
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        // still need to stick in actual alpha trans ref
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer((scale>>0) & 0xff) );
        bytes.addElement( new Integer((scale>>8) & 0xff) );
        bytes.addElement( new Integer((max_scale>>0) & 0xff) );
        bytes.addElement( new Integer((max_scale>>8) & 0xff) );
        // place holder
        bytes.addElement( new Integer(0) );	// for TBD shortint
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer((rotation>>0) & 0xff) );	// rotAngle
        bytes.addElement( new Integer((rotation>>8) & 0xff) );
        bytes.addElement( new Integer((porx>>0) & 0xff) );	// PORX
        bytes.addElement( new Integer((porx>>8) & 0xff) );
        bytes.addElement( new Integer((pory>>0) & 0xff) );	// PORY
        bytes.addElement( new Integer((pory>>8) & 0xff) );
        // rotation reserved for future anim object links
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        // scale reserved for future anim object links
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        // porx reserved for future anim object links
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        // pory reserved for future anim object links
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        // skipFrameCount reserved for future anim object links
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );

        // point to filename string
        fileNamePtr = offset + bytes.size() + 4;
        bytes.addElement(new Integer((fileNamePtr >> 0) & 0xff) );
        bytes.addElement( new Integer((fileNamePtr >> 8) & 0xff) );
        bytes.addElement( new Integer((fileNamePtr >> 16) & 0xff) );
        bytes.addElement( new Integer((fileNamePtr >> 24) & 0xff) );

        // Output the jpegOverride string, NULL-terminate it, then pad.
        int paddingSize = 127;

        // copy in jpegOverride string and decrement padding by strlen(jpegOverride)
        if (jpegOverride != null) {
            byte[] jpegOverride_bytes = getUTF8Bytes(jpegOverride);
		    paddingSize -= jpegOverride_bytes.length;
			for (int j = 0; j < jpegOverride_bytes.length; j++) {
		    	// Bytes above 0x7F are sign-extended to negative Integers here, unlike the masked
		    	// fields.
		    	bytes.addElement(new Integer(jpegOverride_bytes[j]));
			}
        }

        // NULL-terminate the string
        bytes.addElement( new Integer(0) );
    
        // pad out padding size number of bytes
        while (paddingSize > 0) {
            bytes.addElement( new Integer(0) );
            paddingSize--;
        }
        return new VectorString(bytes, sb.toString());
    }

	@Override
	public Integer UIObjectKind() {
        objectType= "Image";
        // Kind 3 identifies an image widget; objectType is set as a side effect of this call.
        return new Integer(widget.uiBitmapObj);
	}

	/**
	 * Returns whether the widget is ROMable or not.
	 */
    @Override
    public boolean isROMable() {
        return ROMable;
    }

	/**
	 * Marks the widget as ROMable only when it is a single pixel.
	 */
	public void pixelShim(){
		
		// Only a 1x1 image stays ROMable; any other size clears the flag.
		if( dim.height == 1 && dim.width == 1){
			ROMable = true;
		}
		else{
			ROMable = false;
		}

	}

    @Override
    public int getSDRAMUsage(int colorDepth) {

        // When widget flag 0x400 is set, the image takes no SDRAM at all.
        if ((widgetFlags & 0x400) == 0x400) return 0;

	// The 3 is for padding the bytes used up to the nearest 4 byte
	// boundary.  As all allocations must be aligned, this can 
	// add up. 
        int bCount = imgWidth * imgHeight * (colorDepth / 8);
        // Adding 3 then clearing the low two bits rounds up to a multiple of 4; e.g. 10x3 at 8
        // bits gives 30, then 33, then 32.
        bCount += 3;
        //Take out the last 2 bits
        bCount = bCount & 0xFFFFFFFC;

	// 4 pixels are added to each dimension to account for pixels
	// needed around the edges for the filter.
        int rotCount = (imgWidth + imgHeight + 4) * (imgWidth + imgHeight + 4)
            * colorDepth * 5 / 10 / 8;
	rotCount += 3;
	rotCount = rotCount & 0xFFFFFFFC;
        // A cached image has its plain bitmap stored elsewhere, so only the rotation buffer
        // counts, and only when rotation is enabled (bit 2 clear).
        if (this.cached) {
	    if ((this.rotFlags & 2) != 2) return rotCount;
	    return 0;
	}
	// Bit 2 of rotFlags marks a bitmap without rotation, so no rotation buffer is added.
	if ((this.rotFlags & 2) == 2) return bCount;
	return bCount + rotCount;
    }

	/**
	 * Return true if this background is tiled, which is the default
	 * unless keyword NO_TILE is given.
	 */
	public boolean tiledBackground(){
		return this.tiledBg;
	}

	/**
	 * Return true if this bitmap is a background, else false.
	 */
	public boolean background(){
		return this.background;
	}
}
