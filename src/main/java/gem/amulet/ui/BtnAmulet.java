/*
 * Builds a button widget from a table of lowercase string parameters, then writes it out as a
 * binary record plus text lines that pair record positions with names. The constructor reads the
 * font, label, colors, behaviour flags, repeat timing and the button's data value into fields. It
 * throws when href is missing, and for custom buttons when a required image parameter is missing.
 * addUpImage and addDownImage then supply bitmap indexes, names and the cached flag, which
 * toBytesLink and getSDRAMUsage read; until they run, the image fields stay 0 and empty.
 * toBytesLink lays the fields out in a fixed order, with multi-byte values little-endian and the
 * label and data areas aligned to 4 bytes.
 */
package gem.amulet.ui;

import gem.Merlinator;
import gem.VectorString;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class BtnAmulet extends VisibleControlWidget
{
        /**
         * Class-wide starting values for ticksInit and ticksLeft; both stay 0.0 unless repeatrate
         * or repeatdelay is given.
         */
        private static double ticksInitDefault = 0.0;
        private static double ticksLeftDefault = 0.0;
        /**
         * Bits of buttonFlags, written as one byte by toBytesLink; the constructor sets CUSTOM or
         * DEPRESS from customButton, and parameters add the others.
         */
        private static final int ALPHA			= 1 << 0;
        private static final int CUSTOM			= 1 << 1;
        private static final int DEPRESS        = 1 << 2;
        private static final int TOGGLE			= 1 << 3;

        /**
         * Bits of the separate buttonFlags2 byte, so DUAL_ACTION can share its value with ALPHA
         * without the two mixing.
         */
        private static final int DUAL_ACTION = 1 << 0;
        private static final int INSTANT_HIT = 1 << 2;

        /**
         * Bit set in flagByte when the abcc parameter is present; flagByte is written unchanged as
         * one byte.
         */
        private static final int  use_abcC = 1 << 2;
        
        /**
         * Label length used when a frominithref label gives no number between its parentheses.
         */
        private static final int labelLengthDefault = 25;

        private int alignFlags = 0x00;
        private int alphaColor;
        private int borderColor = Merlinator.initColorTo24Bit("black");
        private int buttonFlags = 0x00;
        private int buttonFlags2 = 0x00;
        private boolean cached = false;
        private boolean customButton = false;
        private int downImage = 0x00;
        private String downImageName = "";
        private int fillColor;
        private int flagByte = 0x00;
        private String label = null;
        /**
         * Number of UTF-8 bytes of label that toBytesLink copies; the constructor caps it at 0xFF,
         * and for frominithref labels it is the requested width.
         */
        private int labelLength = 0x00;
        private double ticksInit = ticksInitDefault;
        private double ticksLeft = ticksLeftDefault;
        private int upImage = 0x00;
        private String upImageName = "";
        /**
         * Each color has a *_useIR flag (0 or 0xff) and an index, written ahead of the literal
         * color word; when the flag is 0xff the literal value keeps its default.
         */
        private int alphaColor_useIR = 0;
        private int alphaColor_IR_Index;
        private int fillColor_useIR = 0;
        private int fillColor_IR_Index;
        private int borderColor_useIR = 0;
        private int borderColor_IR_Index;
        private int fontColor_useIR = 0;
        private int fontColor_IR_Index;

        /**
         * Only fontstyle, abcc and fontcolor are read before the href check; every other parameter
         * is handled inside it, so a table without href throws after those three are parsed.
         */
        public BtnAmulet(Hashtable<String, String> paramsIn, int bgColor, boolean customButton) throws Exception
	{
		super();
                // Works on a copy of the table, so changes made to params here, including by
                // hrefParser, do not reach the caller's Hashtable.
                params = (Hashtable)paramsIn.clone();
                this.genericWidgetSetup();
                this.customButton = customButton;
                this.fontStyle = setFontStyle("fontstyle");

                // Use of old Amulet font and bitmap format, fonts only
                if(params.containsKey("abcc"))
                {
                    flagByte |= use_abcC;
                }
                
                // A custom button starts with CUSTOM and a function button with DEPRESS;
                // onbuttonpress below can add more bits.
                if (customButton)
                        buttonFlags |= CUSTOM;
                else
                        buttonFlags |= DEPRESS;
                
                if (params.containsKey("fontcolor"))
		{
			String fontClrStr = (params.get("fontcolor")).trim().toLowerCase(Locale.ENGLISH);
			// The prefix is matched after trimming and lower-casing; the first argument is then
			// stored as an index and the flag is set, instead of converting a literal color.
			if (fontClrStr.startsWith("amulet:internalram.color"))
				{
					fontColor_useIR = 0xff;
					fontColor_IR_Index = getArgumentInt(fontClrStr,0);			
				}
			else
                        		this.fontColor = Merlinator.colorTo24Bit(params.get("fontcolor"));
                }

                if (params.containsKey("href"))
                {
                        this.hrefParser(params.get("href"), params);
                        if (params.containsKey("label"))
                        {
                                String tempLabel;
                                this.label = stringToAmuletOS(params.get("label"));
                                tempLabel = this.label.toLowerCase(Locale.ENGLISH);

                                // For frominithref(10) the text between the parentheses gives
                                // labelLength 10; frominithref() or a label with no ')' falls back
                                // to 25.
                                if(tempLabel.startsWith("frominithref"))
                                {
                                    int leftParen = this.label.indexOf("(");
                                    leftParen++;
                                    int rightParen = this.label.indexOf(")");

                                    if((rightParen!=-1) && (leftParen != rightParen))
                                    {
                                        String valStr = this.label.substring(leftParen,rightParen);
                                        this.labelLength = convertInt(valStr);
                                    }
                                    else
                                        this.labelLength = labelLengthDefault;

                                    this.label = " ";
                                    // Starts from one space and adds labelLength - 1 more, so the
                                    // label is labelLength spaces; this reserves room in the
                                    // record for text filled in later.
                                    for(int l=this.labelLength; l>1; l--)
                                    {
                                        this.label = this.label + " ";
                                    }
                                }
                                else
                                {
                                    // Length counts UTF-8 bytes, not characters, so the label Café
                                    // gives 5.
                                    byte[] label_bytes = getUTF8Bytes(this.label);
                                    labelLength = label_bytes.length;
                                    
                                }
                                                              
                                // Checked after either branch, so frominithref(300) is rejected as
                                // well.
                                if (this.labelLength > 0xFF)
                                        throw new Exception("Label parameter in FunctionButton must be 0xFF or less characters");                              

                        }

                        if (params.containsKey("bordercolor"))
			{
				String borderClrStr = (params.get("bordercolor")).trim().toLowerCase(Locale.ENGLISH);
				if (borderClrStr.startsWith("amulet:internalram.color"))
					{
						borderColor_useIR = 0xff;
						borderColor_IR_Index = getArgumentInt(borderClrStr,0);
					}
				else
                                	this.borderColor = Merlinator.colorTo24Bit(params.get("bordercolor"));
                        }
                        if (params.containsKey("alphacolor"))
			{
				String alphaClrStr = (params.get("alphacolor")).trim().toLowerCase(Locale.ENGLISH);
				if (alphaClrStr.startsWith("amulet:internalram.color"))
					{
						alphaColor_useIR = 0xff;
						alphaColor_IR_Index = getArgumentInt(alphaClrStr,0);
					}
				else
				{
					// The parsed color goes through alphaizeBgColor before it is stored; with no
					// alphacolor parameter the whole word defaults to 0x80808080.
					this.alphaColor = Merlinator.colorTo24Bit(params.get("alphacolor"));
					this.alphaColor  = Merlinator.alphaizeBgColor(this.alphaColor );
				}
                        }
                        else
                                this.alphaColor  = 0x80808080;

                        if (params.containsKey("fillcolor"))
                        {
                                // ColorType supplies the IR flag, index and value together, where
                                // the other colors use a manual prefix test.
                                ColorType ct = new ColorType((params.get("fillcolor")).trim());
                                
                                fillColor_useIR = ct.UseIR();
                                fillColor_IR_Index = ct.IR_Index();
                                this.fillColor = ct.colorValue();
                                //if the fill color is not opaque, mark the widget translucent
                                if((this.fillColor & 0xFF000000) != 0xFF000000)
                                        this.widgetFlags |= 0x100;
                        }
                        else
                        {
                                // Without fillcolor the button takes the caller's bgColor and
                                // widgetFlags is left unchanged.
                                this.fillColor = bgColor;
                        }

                        if (params.containsKey("onbuttonpress"))
                        {
                                String oBP = (params.get("onbuttonpress")).trim().toLowerCase(Locale.ENGLISH);
                                // invert, gray and alpha all set the same ALPHA bit; any other
                                // word except depress is ignored.
                                if (oBP.equals("invert") || oBP.equals("gray") || oBP.equals("alpha"))
                                    this.buttonFlags |= ALPHA;
				if (oBP.equals("depress"))
                                    this.buttonFlags |= DEPRESS;
                        }

                        if (params.containsKey("buttontype"))
                        {
				String bt = (params.get("buttontype")).trim().toLowerCase(Locale.ENGLISH);
				if (bt.equals("toggle"))
	                                this.buttonFlags |= TOGGLE;
			}
			if (params.containsKey("executeon"))
			{
				String executeStr = (params.get("executeon")).trim().toLowerCase(Locale.ENGLISH);
				// executeon and dualaction act on buttonFlags2 independently, so executeon hit
				// with dualaction true sets both INSTANT_HIT and DUAL_ACTION.
				if (executeStr.equals("hit"))
					this.buttonFlags2 |= INSTANT_HIT;
				else if (executeStr.equals("both"))
					this.buttonFlags2 |= DUAL_ACTION;
			}
                        if (params.containsKey("dualaction"))
                        {
                                String invStr = (params.get("dualaction")).trim().toLowerCase(Locale.ENGLISH);
                                if (invStr.equals("true"))
                                        this.buttonFlags2 |= DUAL_ACTION;
                        }

                        // When not given, alignment defaults to 0x40 vertically and 0x02
                        // horizontally, combined into the single alignFlags byte.
                        if (params.containsKey("verticalalign"))
                                this.alignFlags |= verticalAlignment(params.get("verticalalign"));
                        else
                                this.alignFlags |= 0x40;

                        if (params.containsKey("horizontalalign"))
                                this.alignFlags |= horizontalAlignment(params.get("horizontalalign"));
                        else
                                this.alignFlags |= 0x02;

                        if (params.containsKey("repeatdelay"))
			{
				// Text that is not a number makes new Double throw NumberFormatException out of
				// the constructor.
				Double DoubleLeft = new Double((params.get("repeatdelay")).trim());
				this.ticksLeft = DoubleLeft.doubleValue();
                        }

                        if (params.containsKey("repeatrate"))
                        {
				Double DoubleInit = new Double((params.get("repeatrate")).trim());
				this.ticksInit = DoubleInit.doubleValue();
                        }

                        // A non-null dataArgStr at this point wins over buttonvalue, which wins
                        // over value; if none of them is present, the data fields are left as they
                        // are.
                        if(this.dataArgStr != null)
                        {
                            setDataParams(this.dataArgStr);
                        }
                        else if (params.containsKey("buttonvalue") || params.containsKey("value"))
                         {
                            String bVal;
                            if(params.containsKey("buttonvalue"))
                                bVal = (params.get("buttonvalue")).trim();
                            else
                                bVal = (params.get("value")).trim();
                            setDataParams(bVal);
                        }
                        

                        if (customButton)
                        {
			        if(!params.containsKey("upimage"))
				        throw new Exception("Missing \"upImage\" parameter in CustomButton " + params.get("name"));

                                // A down image is required only when neither ALPHA nor DEPRESS is
                                // set; a custom button has neither unless onbuttonpress adds one.
                                if(((this.buttonFlags & ALPHA) != ALPHA) && ((this.buttonFlags & DEPRESS) != DEPRESS) && !params.containsKey("downimage"))
				        throw new Exception("Missing \"downImage\" parameter in CustomButton " + params.get("name"));
                        }

		}
		else
			throw new Exception("Missing \"href\" parameter in FunctionButton " + params.get("name"));
	}

	/**
	 * Records the up bitmap's index and name; cached is shared with addDownImage, so whichever
	 * call runs last decides what getSDRAMUsage returns.
	 */
	public void addUpImage(int index, int SDRAMUsage, String name, boolean isCached)
	{
		this.upImage = index;
		this.cached = isCached;
		this.upImageName = name;
	}
	/**
	 * Same as addUpImage for the pressed-state bitmap, overwriting the shared cached flag.
	 */
	public void addDownImage(int index, int SDRAMUsage, String name, boolean isCached)
	{
		this.downImage = index;
		this.cached = isCached;
		this.downImageName = name;
	}
	/**
	 * Returns one Integer per record byte, plus a text line position=name for each field that
	 * names a resource or data string, where position is offset + 8 + that field's index in bytes.
	 */
	public VectorString toBytesLink(int offset, Object Output)
	{
		int newOff = offset + 8;
		Vector<Integer> bytes = new Vector<Integer>();
		StringBuffer sb = new StringBuffer();

		// The bounding rectangle is written twice, each time as four 16-bit little-endian values.
		bytes.addElement(new Integer((origin.x >> 0) & 0xFF));
		bytes.addElement(new Integer((origin.x >> 8) & 0xFF));
		bytes.addElement(new Integer((origin.y >> 0) & 0xFF));
		bytes.addElement(new Integer((origin.y >> 8) & 0xFF));
		bytes.addElement(new Integer((dim.width >> 0) & 0xFF));
		bytes.addElement(new Integer((dim.width >> 8) & 0xFF));
		bytes.addElement(new Integer((dim.height >> 0) & 0xFF));
		bytes.addElement(new Integer((dim.height >> 8) & 0xFF));

		bytes.addElement(new Integer((origin.x >> 0) & 0xFF));
		bytes.addElement(new Integer((origin.x >> 8) & 0xFF));
		bytes.addElement(new Integer((origin.y >> 0) & 0xFF));
		bytes.addElement(new Integer((origin.y >> 8) & 0xFF));
		bytes.addElement(new Integer((dim.width >> 0) & 0xFF));
		bytes.addElement(new Integer((dim.width >> 8) & 0xFF));
		bytes.addElement(new Integer((dim.height >> 0) & 0xFF));
		bytes.addElement(new Integer((dim.height >> 8) & 0xFF));

		bytes.addElement(new Integer((myObjNum >> 0) & 0xFF));
		bytes.addElement(new Integer((myObjNum >> 8) & 0xFF));
		bytes.addElement(new Integer((widgetFlags >> 0) & 0xFF));
		bytes.addElement(new Integer((widgetFlags >> 8) & 0xFF));
                // An opacity byte and three zero bytes, followed by eight zero bytes, bring this
                // fixed header to 32 bytes.
                bytes.addElement(new Integer(opacity));
                bytes.addElement(new Integer(0));
                bytes.addElement(new Integer(0));
                bytes.addElement(new Integer(0));

		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(0));
                bytes.addElement(new Integer(0));
                bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(0));
                bytes.addElement(new Integer(0));
                bytes.addElement(new Integer(0));

		// Logged at index 32, so at position offset + 40, just before the two font index bytes it
		// names.
		sb.append(""+(newOff + bytes.size())+"="+ fontFileName+"\r\n");
		bytes.addElement(new Integer((fontIndex >> 0) & 0xFF));
		bytes.addElement(new Integer((fontIndex >> 8) & 0xFF));
                bytes.addElement(new Integer(fontStyle));

                bytes.addElement(new Integer(0));

                // for Internal Ram color
                bytes.addElement(new Integer(fontColor_useIR));
                // Each color field is 8 bytes: IR flag, IR index, opacity and a zero, then the
                // 32-bit color, low byte first.
                bytes.addElement(new Integer(fontColor_IR_Index));
                bytes.addElement(new Integer(opacity));
                bytes.addElement(new Integer(0));

                bytes.addElement(new Integer(fontColor >> 0 & 0xFF));
		bytes.addElement(new Integer(fontColor >> 8 & 0xFF));
                bytes.addElement(new Integer(fontColor >> 16 & 0xFF));
                bytes.addElement(new Integer(fontColor >> 24 & 0xFF));

		// Repeat times are multiplied by 100 and truncated to int, and only the low 16 bits are
		// written; repeatrate 0.25 gives 25, written as 25, 0.
		double tif = ticksInit * 100;
		int ti = (int)tif;

		double tlf = ticksLeft * 100;
		int tl=(int)tlf;

                bytes.addElement(new Integer((ti >> 0) & 0xFF));
		bytes.addElement(new Integer((ti >> 8) & 0xFF));

		// ticksLeft is written twice in a row, followed by two zero bytes.
		bytes.addElement(new Integer((tl >> 0) & 0xFF));
		bytes.addElement(new Integer((tl >> 8) & 0xFF));
                bytes.addElement(new Integer((tl >> 0) & 0xFF));
		bytes.addElement(new Integer((tl >> 8) & 0xFF));
                bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(0));
        	bytes.addElement(new Integer(alignFlags));
                bytes.addElement(new Integer(buttonFlags));
                bytes.addElement(new Integer(buttonFlags2));                                  
		bytes.addElement(new Integer(flagByte));

		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(0));
		// For method 157 the raw dataArgStr is logged, and for 196 the same text prefixed with
		// __GS_EXEC__; either entry points at the href bytes that follow, and other methods log
		// nothing here.
		if (this.method == 157  &&  this.dataArgStr != null)
			sb.append(""+(newOff + bytes.size())+"="+this.dataArgStr+"\r\n");
		else if (this.method == 196  &&  this.dataArgStr != null)
			sb.append(""+(newOff + bytes.size())+"="+"__GS_EXEC__"+this.dataArgStr+"\r\n");

                bytes.addElement(new Integer((this.href >> 0) & 0xFF));
		bytes.addElement(new Integer((this.href >> 8) & 0xFF));
		bytes.addElement(new Integer(this.method));
		bytes.addElement(new Integer(this.commType));
                // Image names are logged only after addUpImage or addDownImage has set them; the
                // index bytes follow in every case and are 0 when no image was added.
                if (upImageName != "")
			sb.append(""+(newOff + bytes.size())+"="+upImageName+"\r\n");
		bytes.addElement(new Integer((upImage >> 0) & 0xFF));
		bytes.addElement(new Integer((upImage >> 8) & 0xFF));
                if (downImageName != "")
			sb.append(""+(newOff + bytes.size())+"="+downImageName+"\r\n");
		bytes.addElement(new Integer((downImage >> 0) & 0xFF));
		bytes.addElement(new Integer((downImage >> 8) & 0xFF));

                // for Internal Ram color
                bytes.addElement(new Integer(borderColor_useIR));
                bytes.addElement(new Integer(borderColor_IR_Index));
                bytes.addElement(new Integer(opacity));
                bytes.addElement(new Integer(0));

		bytes.addElement(new Integer((borderColor >> 0) & 0xFF));
		bytes.addElement(new Integer((borderColor >> 8) & 0xFF));
                bytes.addElement(new Integer((borderColor >> 16) & 0xFF));
                bytes.addElement(new Integer((borderColor >> 24) & 0xFF));

                // for Internal Ram color
                bytes.addElement(new Integer(fillColor_useIR));
                bytes.addElement(new Integer(fillColor_IR_Index));
                bytes.addElement(new Integer(opacity));
                bytes.addElement(new Integer(0));

                bytes.addElement(new Integer((fillColor >> 0) & 0xFF));
		bytes.addElement(new Integer((fillColor >> 8) & 0xFF));
                bytes.addElement(new Integer((fillColor >> 16) & 0xFF));
                bytes.addElement(new Integer((fillColor >> 24) & 0xFF));

                // for Internal Ram color
                bytes.addElement(new Integer(alphaColor_useIR));
                bytes.addElement(new Integer(alphaColor_IR_Index));
                bytes.addElement(new Integer(opacity));
                bytes.addElement(new Integer(0));
        
                bytes.addElement(new Integer((alphaColor >> 0) & 0xFF));
		bytes.addElement(new Integer((alphaColor >> 8) & 0xFF));
                bytes.addElement(new Integer((alphaColor >> 16) & 0xFF));
                bytes.addElement(new Integer((alphaColor >> 24) & 0xFF));

		int dataPtr;
                // At this point bytes holds 92 entries; the pointer, label pointer and 4,0,0,0
                // word add 12, then come the length byte, the label and the terminator. With
                // offset 0 and a 5-byte label this gives 111, rounded up to 112.
                dataPtr = offset + bytes.size() + 4 + 4 + 4 + 1 + labelLength + 1;
		while ((dataPtr &3) != 0)
			dataPtr++;
                bytes.addElement(new Integer((dataPtr >> 0) & 0xFF));
		bytes.addElement(new Integer((dataPtr >> 8) & 0xFF));
                bytes.addElement(new Integer((dataPtr >> 16) & 0xFF));
		bytes.addElement(new Integer((dataPtr >> 24) & 0xFF));

                // The pointer occupies offset+96..99, so adding 4 makes it address offset+100, the
                // 4,0,0,0 word written next, with the length byte after it.
                int labelPtr = offset + bytes.size()+4;
                bytes.addElement(new Integer((labelPtr >> 0) & 0xFF));
		bytes.addElement(new Integer((labelPtr >> 8) & 0xFF));
                bytes.addElement(new Integer((labelPtr >> 16) & 0xFF));
		bytes.addElement(new Integer((labelPtr >> 24) & 0xFF));

                bytes.addElement(new Integer(4));
		bytes.addElement(new Integer(0));
                bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(0));

                bytes.addElement(new Integer(labelLength));

                // label is null only when no label parameter was given; labelLength is then 0, so
                // only the length byte and terminator are written.
                if(label != null)
                {
                    byte[] label_bytes = getUTF8Bytes(label); 
                    for(int i=0; i<labelLength; i++)
                    {
                        bytes.addElement(new Integer(label_bytes[i]));
                    }
                }
		bytes.addElement(new Integer(0)); // null terminated

                // Counts the length byte and the terminator. These start 4-aligned relative to
                // offset, so the padding lands the data block on the dataPtr computed above when
                // offset is a multiple of 4; a 5-byte label gives 7, padded to 8.
                int chCount = labelLength+2;

		while ((chCount &3) != 0)
		{
			bytes.addElement(new Integer(0));
			chCount++;
		}
                
                // The data block starts with dataType, 0, 255, 255 at the address held in dataPtr.
                bytes.addElement(new Integer(dataType));
                bytes.addElement(new Integer(0));
                bytes.addElement(new Integer(255));
                bytes.addElement(new Integer(255));
                
                // A string uses a one-byte length, or 255 followed by a 16-bit length when it is
                // 255 bytes or longer. The UTF-8 bytes and a terminator follow, padded to 4.
                if(dataType == 5)
                {
                    int pos;
                    byte[] dataString_bytes = getUTF8Bytes(dataString); 
                    if (dataString_bytes.length >= 255)
                    {
                        int tmpCount = dataString_bytes.length;
                        bytes.addElement(new Integer(255));
                        bytes.addElement(tmpCount & 0xFF);
                        bytes.addElement((tmpCount >> 8) & 0xFF);
                    }
                    else
                    {
                        bytes.addElement(new Integer(dataString_bytes.length));
                    }
                    for(pos=0; pos<dataString_bytes.length; pos++)
                        bytes.addElement(new Integer(dataString_bytes[pos]));
                    bytes.addElement(new Integer(0));
                    // Counts the length prefix, the text and the terminator: OK gives 1 + 2 + 1 =
                    // 4 with no padding, and a 300-byte string writes 255, 44, 1 and counts 304.
                    chCount = 1 + dataString_bytes.length + 1 + (dataString_bytes.length >= 255 ? 2 : 0);
                    while((chCount &3) !=0)
                    {
                        bytes.addElement(new Integer(0));
                        chCount++;
                    }
                }
                else
                {
                    // For any other data type the value is a 32-bit little-endian word.
                    bytes.addElement(new Integer((dataValue >> 0) & 0xFF));
                    bytes.addElement(new Integer((dataValue >> 8) & 0xFF));
                    bytes.addElement(new Integer((dataValue >> 16) & 0xFF));
                    bytes.addElement(new Integer((dataValue >> 24) & 0xFF));
                }
		return new VectorString(bytes, sb.toString());
	}

	/**
	 * Returns 0 when widgetFlags has bit 0x400 set, when the button is not custom, or when the
	 * images are cached.
	 */
	public int getSDRAMUsage(int colorDepth)
	{
                if((this.widgetFlags & 0x400)==1024)
                    return 0;
		if (customButton)
		{
			// Bytes per pixel use integer division, so depths below 8 give 0. A 3x3 image at
			// 24-bit depth is 27 bytes, rounded up to 28 and doubled to 56.
			int bCount = dim.width * dim.height * (colorDepth / 8);
			bCount += 3;
			bCount &= ~3;
			if (cached)
				return 0;
                        // Need to multiply by 2 because we have an up and down image
			return bCount * 2;
		}
		else
			return 0;
	}

	/**
	 * Both kinds report uiButtonObj; only the objectType text differs.
	 */
	public Integer UIObjectKind()
	{
		if (customButton)
		{
			objectType = "Custom Button";
			return new Integer(widget.uiButtonObj);
		}				
		else
		{
			objectType = "Function Button";
			return new Integer(widget.uiButtonObj);
		}
	}

}
