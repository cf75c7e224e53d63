/*
 * Describes an image widget that is either sized from its HEIGHT and WIDTH parameters or, with
 * BACKGROUND, starts at zero size. It writes a 28-byte record holding position, size, object
 * number, flags, opacity and image reference. Output and memory use imgWidth and imgHeight, which
 * setHeight and setWidth can change later. dim keeps the parsed size that pixelShim checks.
 */
package gem.amulet.ui;

import java.util.Hashtable;
import java.util.Vector;

public class CachedBitmapAmulet extends VisibleViewWidget
{
        private boolean background = false;
	private int imageRef;
        private int imgHeight;
        private int imgWidth;
	private String myName = "No Name";
	private boolean ROMable = true;

	/**
	 * Keys are uppercase here. HEIGHT and WIDTH go through Integer.parseInt, so text that is not a
	 * number throws NumberFormatException.
	 */
	public CachedBitmapAmulet(Hashtable<String, String> paramsIn) throws Exception
	{
		super();
                params = (Hashtable)paramsIn.clone();
                this.genericWidgetSetup();

                // A background image skips the HEIGHT and WIDTH checks and both sizes start at 0.
                if(params.containsKey("BACKGROUND"))
                {
                    background = true;
                    dim.height = 0;
                    dim.width  = 0;
                    imgHeight = 0;
                    imgWidth  = 0;
                }
		else
                {
                    background = false;
                    if (!params.containsKey("HEIGHT"))
                        throw new Exception("Missing required HEIGHT attribute in <IMG> tag");
                    dim.height = Integer.parseInt(params.get("HEIGHT")); imgHeight = dim.height;
                    if (!params.containsKey("WIDTH"))
                        throw new Exception("Missing required WIDTH attribute in <IMG> tag");
                    dim.width  = Integer.parseInt(params.get("WIDTH"));  imgWidth  = dim.width;
                }
	}

        /**
         * Changes only the height used by toBytes and getSDRAMUsage, not dim.
         */
        public void setHeight(int height)
        {
            imgHeight = height;
        }

        public void setWidth(int width)
        {
            imgWidth = width;
        }

	public void setImageRef(int ref)
	{
		imageRef = ref;
	}
        public void setMyName(String name)
        {
            myName = name;
        }

	public void setGifPaletteRef(int paletteRef)
	{
	}

	/**
	 * Writes the rectangle twice, then the object number and flags, then opacity with three zero
	 * bytes. Last come the low 16 bits of imageRef and two zeros, for 28 bytes in all.
	 */
	public Vector<Integer> toBytes(int offset, Object Output)
	{
		Vector<Integer> bytes = new Vector<Integer>();
		bytes.addElement(new Integer((origin.x >> 0) & 0xFF));
		bytes.addElement(new Integer((origin.x >> 8) & 0xFF));
		bytes.addElement(new Integer((origin.y >> 0) & 0xFF));
		bytes.addElement(new Integer((origin.y >> 8) & 0xFF));
		bytes.addElement(new Integer((imgWidth >> 0) & 0xFF));
		bytes.addElement(new Integer((imgWidth >> 8) & 0xFF));
		bytes.addElement(new Integer((imgHeight >> 0) & 0xFF));
		bytes.addElement(new Integer((imgHeight >> 8) & 0xFF));

		bytes.addElement(new Integer((origin.x >> 0) & 0xFF));
		bytes.addElement(new Integer((origin.x >> 8) & 0xFF));
		bytes.addElement(new Integer((origin.y >> 0) & 0xFF));
		bytes.addElement(new Integer((origin.y >> 8) & 0xFF));
		bytes.addElement(new Integer((imgWidth >> 0) & 0xFF));
		bytes.addElement(new Integer((imgWidth >> 8) & 0xFF));
		bytes.addElement(new Integer((imgHeight >> 0) & 0xFF));
		bytes.addElement(new Integer((imgHeight >> 8) & 0xFF));

		bytes.addElement(new Integer((myObjNum >> 0) & 0xFF));
		bytes.addElement(new Integer((myObjNum >> 8) & 0xFF));
                bytes.addElement(new Integer((widgetFlags >> 0) & 0xFF));
          	bytes.addElement(new Integer((widgetFlags >> 8) & 0xFF));
                bytes.addElement(new Integer(opacity));
                bytes.addElement(new Integer(0));
                bytes.addElement(new Integer(0));
                bytes.addElement(new Integer(0));

                bytes.addElement(new Integer((imageRef >> 0) & 0xFF));
		bytes.addElement(new Integer((imageRef >> 8) & 0xFF));
                bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(0));

		return bytes;
	}

	public int getSDRAMUsage(int colorDepth)
	{
		// Four extra bytes are added before rounding up to a multiple of 4: a 3x3 image at 24-bit
		// depth gives 27 + 4 = 31, rounded to 32.
		int imgLength = imgWidth * imgHeight * (colorDepth / 8) + 4;
		imgLength += 3;
		imgLength &= ~3;
		return imgLength;
	}

	public String getObjectName()
	{
		if (myName != "")
			return myName;
		else
			return "No Name";
	}

	public Integer UIObjectKind()
	{
		objectType = "Cached Image";
		return new Integer(widget.uiCachedBitmapObj);
	}

	public boolean isROMable()
	{
		return ROMable;
	}

	/**
	 * ROMable stays true only for a 1x1 dim; any other size, including the 0x0 of a background
	 * image, sets it false once this runs.
	 */
	public void pixelShim()
	{
		if ((dim.height == 1) && (dim.width == 1))
		{
			ROMable = true;
		}
		else
		{
			ROMable = false;
		}
	}

	public boolean background()
	{
		return background;
	}
}
