/*
 * Builds a slider, or a linear gauge when a "gauge" parameter is present, from a table of
 * lowercase parameter strings and packs it into a little-endian byte record for the Amulet
 * runtime. The constructor checks and converts each parameter into layout sizes, flag bits, colors
 * and an initial value, and throws an Exception naming the widget on any missing or invalid
 * setting. Image setters called later can replace the channel and handle sizes and attach bitmap
 * pointers. toBytesLink then lays out all fields in a fixed order and returns the bytes together
 * with "offset=imageName" lines for the image pointers.
 */
package gem.amulet.ui;

import gem.Merlinator;
import gem.VectorString;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class SldrAmulet extends VisibleControlWidget {

	//Sliders and Gauge flags
	private static final int HANDLE_DEFAULT = 11;
	/**
	 * Lower bound applied to a slider's "handlethickness"; a smaller value such as 2 is raised to
	 * 4.
	 */
	private static final int MIN_HANDLE_THICKNESS = 4;
	private static final int LENGTH_DEFAULT = 9;
	private static final int CHANNEL_HEIGHT_DEFAULT = 3;
	private static final int CHANNEL_WIDTH_DEFAULT = 3;
	/**
	 * Acts as a "no offset given" marker: toBytesLink adds handleOffset to the handle position
	 * only when it differs from this value.
	 */
	private static final int HANDLE_OFFSET_DEFAULT = 0x5A5A;
	
	//Sliders
	private static final int TICKS = 0x0001;
	/**
	 * TICKS_ABOVE covers "left" and "top" tick positions and TICKS_BELOW covers "right" and
	 * "bottom"; all slider bits fit in the single sliderFlags byte that is written out.
	 */
	private static final int TICKS_ABOVE = 0x0002;
	private static final int TICKS_BELOW = 0x0004;
	private static final int HORIZONTAL = 0x0008;
	private static final int NO_DEFAULT = 0x0010;
	private static final int ON_PEN_UP = 0x0040;
	/**
	 * Set when the minimum sits at the right of a horizontal slider or at the bottom of a vertical
	 * one.
	 */
	private static final int DESCENDING = 0x0080;
	//Gauge
	private static final int GAUGE = 0x0001;
	/**
	 * Same bit value as ON_PEN_UP, but it goes into gaugeFlags, which is written as its own byte.
	 */
	private static final int NO_TRACKING = 0x0040;
	
	//Definitions of Slider local vars
	private int channelImage = 0; //BM_PTR
	private int channelHeight = 0; //Y_SIZE
	private int channelWidth = 0; //X_SIZE
	private int defaultValue = 0;
	//For Gauge
	private int gaugeFlags = 0; //U16
	/**
	 * True when a "gauge" parameter is present; gauges skip the href, handle thickness, tick,
	 * initial condition and hrefEvent handling.
	 */
	private boolean gaugeWidget = false;

	private int handleImage = 0; //BM_PTR
	private int handleOffset = HANDLE_OFFSET_DEFAULT; //U16
	private int handleTrackImage = 0; //BM_PTR
	/**
	 * Holds the largest SDRAM usage reported by any of the add...Image calls, not their sum.
	 */
	private int imageSDRAMUse = 0;
	private int min; //U16
	private int max; //U16
	private int sliderFlags = 0; //U16
	private int tickCount = 0; //U16
	private int tickLength = 0; //U16
	/**
	 * Set from handleThickness and the widget size in the constructor; setHandleImgWidth and
	 * setHandleImgHeight can replace these values later.
	 */
	private int handleWidth; //X_SIZE
	private int handleHeight; //Y_SIZE
	private int handleThickness = HANDLE_DEFAULT;
	
	//Value defaults
	private String channelImageName = "";
	private String handleImageName = "";
	private String handleTrackImageName = "";

	//Color values override tags
	private int channelColor = Merlinator.initColorTo24Bit("black");
	/**
	 * Defaults used when the matching color parameter is absent; each is a 24-bit value from
	 * Merlinator.
	 */
	private int handleColor = Merlinator.initColorTo24Bit("white");
	private int handleTrColor = Merlinator.initColorTo24Bit("gray");
	private int handleFrColor = Merlinator.initColorTo24Bit("black");
	private int tickColor = Merlinator.initColorTo24Bit("black");
	
	//Color  IR override
	private int tickColor_useIR  = 0x00;
	/**
	 * Each color has a pair of fields: the flag becomes 0xFF when the parameter names an internal
	 * RAM color, and the index holds that color's argument. Both are written ahead of the color
	 * bytes.
	 */
	private int tickColor_IR_Index = 0;
	private int channelColor_useIR  = 0x00;
	private int channelColor_IR_Index = 0;
	private int handleColor_useIR  = 0x00;
	private int handleColor_IR_Index = 0;
	private int handleTrackingColor_useIR  = 0x00;
	private int handleTrackingColor_IR_Index = 0;
	private int handleFrameColor_useIR  = 0x00;
	private int handleFrameColor_IR_Index = 0;
	
	/**
	 * Reads each parameter in a fixed order, because later checks depend on earlier results:
	 * orientation must be known before the sizes and "minat" are handled, and min and max before
	 * the tick count and initial value.
	 */
	public SldrAmulet(Hashtable<String, String> parameters) throws Exception {
		
		// Works on a copy, so the href rewrite further down does not change the caller's table.
		params = (Hashtable<String, String>) parameters.clone();
		
		genericWidgetSetup();
		
		//Check for "gauge" tag... sets gauge flag if present
		if (params.containsKey("gauge")){
			gaugeFlags |= GAUGE;
			gaugeWidget = true;
		}
		//Check for min... throws exception if missing as it is required for any object
		if (params.containsKey("min")) {
			String intStr = (params.get("min")).trim();
			// The trimmed text is converted with convertInt; for both a slider and a gauge, a
			// missing "min" or "max" is an error.
			min = convertInt(intStr);
		} else {
			if (!gaugeWidget)
				throw new Exception("Missing \"min\" parameter in Slider "+params.get("name"));
			else throw new Exception("Missing \"min\" parameter in LinearGauge "+params.get("name"));
		}
		//Check for max
		if (params.containsKey("max")) {
			String intStr = (params.get("max")).trim();
			max = convertInt(intStr);
			// Equal values are rejected too, so a range such as min=5, max=5 throws.
			if (min >= max){
				throw new Exception("\"min\"=\""+min+"\" -- min must be less than max in Slider "+params.get("name"));
			}
		} else {
			if (!gaugeWidget)
				throw new Exception("Missing \"max\" parameter in Slider "+params.get("name"));
			else throw new Exception("Missing \"max\" parameter in LinearGauge "+params.get("name"));
		}
		//Check for href... throws exception if missing as it is required for sliders
		if(!gaugeWidget){
			if (params.containsKey("href")) {
				// The lowercased copy is used only for the prefix test and the number conversion;
				// when the value already starts with "amulet:", the original text goes to
				// hrefParser unchanged.
				String lowStr = (params.get("href")).trim().toLowerCase(Locale.ENGLISH);
				if (!lowStr.startsWith("amulet:")) {
					// A bare number is rewritten as a setbyte call, for example href="12" becomes
					// "amulet:setbyte(12)".
					int holder = convertInt(lowStr);
					String setStr="amulet:setbyte("+holder+")";
					params.put("href", setStr);
				}
						hrefParser(params.get("href"), params);
			} else throw new Exception("Missing \"href\" parameter in Slider "+params.get("name"));
		}
		
		if (params.containsKey("handlethickness") && !gaugeWidget){
			String htStr = (params.get("handlethickness")).trim();
			handleThickness = convertInt(htStr);
			// The thickness is also checked against the widget length after the orientation is
			// known.
			if (handleThickness < MIN_HANDLE_THICKNESS) handleThickness = MIN_HANDLE_THICKNESS;
		}
		
		if (params.containsKey("orientation")){
			String orStr = (params.get("orientation")).trim().toLowerCase(Locale.ENGLISH);
			// With no "orientation" parameter, a widget wider than tall, for example 100x20,
			// becomes horizontal, and any other shape stays vertical.
			if (orStr.startsWith("horizontal")) sliderFlags |= HORIZONTAL;
			else if (orStr.startsWith("vertical")) sliderFlags &= (~HORIZONTAL);
		} else {
			//Default to vertical unless wider than tall
			if(dim.width > dim.height) sliderFlags |= HORIZONTAL;
		}
		
		if ((sliderFlags & HORIZONTAL) == HORIZONTAL) {
			// Without a channel or background image, an even cross dimension is reduced by one,
			// for example a height of 20 becomes 19, so that halving it for centering is exact.
			// With an image, the size is left unchanged so it can match the image in
			// setChannelImgHeight.
			if (!params.containsKey("channelimage")&&!params.containsKey("backgroundimage")){
				//Need to adjust the +/- 1 offsets within the amulet for even dimensions because i divide by 2
				//By subtracting one we can guarantee an odd value
				if (dim.height % 2 == 0)
					dim.height--;
			}
			// A thickness equal to the width is allowed; only a larger one throws.
			if (handleThickness > dim.width) throw new Exception("\"handleThickness\" must be less than slider width in "+params.get("name"));
			
			// A horizontal handle is as thick as handleThickness and spans the full widget height;
			// the default channel runs the full width and is 3 pixels high.
			handleWidth = handleThickness;
			handleHeight = dim.height;
			channelWidth = dim.width;
			channelHeight = CHANNEL_HEIGHT_DEFAULT;//3;
			
		} else {
			if (!params.containsKey("channelimage")&&!params.containsKey("backgroundimage")){
				//Need to adjust the +/- 1 offsets within the amulet for even dimensions because i divide by 2
				//By subtracting one we can guarantee an odd value
				if (dim.width % 2 == 0)
					dim.width--;
			}
			if (handleThickness > dim.height) throw new Exception("\"handleThickness\" must be less than slider height in "+params.get("name"));
			
			// A vertical handle spans the full widget width and is handleThickness tall; the
			// default channel is 3 pixels wide and runs the full height.
			handleWidth = dim.width;
			handleHeight = handleThickness;
			channelHeight = dim.height;
			channelWidth = CHANNEL_WIDTH_DEFAULT;//3;
		}

		// Any value other than "right" (horizontal) or "bottom" (vertical) leaves the slider
		// ascending. When "minat" is absent, vertical sliders get DESCENDING and horizontal ones
		// do not.
		if (params.containsKey("minat")){
			String minAtStr = (params.get("minat")).trim().toLowerCase(Locale.ENGLISH);
			if((sliderFlags & HORIZONTAL) == HORIZONTAL) {
				if (minAtStr.startsWith("right")) sliderFlags |= DESCENDING;
			} else {
				if (minAtStr.startsWith("bottom")) sliderFlags |= DESCENDING;
			}
		} else {
			//Default is left for horizontal and bottom for vertical
			if((sliderFlags&HORIZONTAL) != HORIZONTAL) sliderFlags |= DESCENDING;
		}

		if (params.containsKey("tickcolor")){
			String tickClrStr = params.get("tickcolor").trim().toLowerCase(Locale.ENGLISH);
			// A value starting with the internal RAM color prefix keeps the default 24-bit color
			// and instead sets the IR flag and index that toBytesLink writes. The same pattern
			// repeats for the four colors below.
			if(tickClrStr.startsWith("amulet:internalram.color")){
				tickColor_useIR = 0xFF;
				tickColor_IR_Index = getArgumentInt(tickClrStr, 0);
			}
			else tickColor = Merlinator.colorTo24Bit(tickClrStr);
		}
		if (params.containsKey("channelcolor")) {
			String clrStr = params.get("channelcolor").trim().toLowerCase(Locale.ENGLISH);
			if(clrStr.startsWith("amulet:internalram.color")){
				channelColor_useIR = 0xFF;
				channelColor_IR_Index = getArgumentInt(clrStr, 0);
			}
			else channelColor = Merlinator.colorTo24Bit(clrStr);
		}	
		if(params.containsKey("handlecolor")) {
			String handleClrStr = params.get("handlecolor").trim().toLowerCase(Locale.ENGLISH);
			if(handleClrStr.startsWith("amulet:internalram.color")){
				handleColor_useIR = 0xFF;
				handleColor_IR_Index = getArgumentInt(handleClrStr, 0);
			}
			else handleColor = Merlinator.colorTo24Bit(handleClrStr);
		}
		if(params.containsKey("handletrackingcolor")) {
			String handleTrackingClrStr = params.get("handletrackingcolor").trim().toLowerCase(Locale.ENGLISH);
			if(handleTrackingClrStr.startsWith("amulet:internalram.color")){
				handleTrackingColor_useIR = 0xFF;
				handleTrackingColor_IR_Index = getArgumentInt(handleTrackingClrStr, 0);
			}
			else handleTrColor = Merlinator.colorTo24Bit(handleTrackingClrStr);
		}
	
		if(params.containsKey("handleframecolor")) {
			String frameClrStr = params.get("handleframecolor").trim().toLowerCase(Locale.ENGLISH);
			if(frameClrStr.startsWith("amulet:internalram.color")){
				handleFrameColor_useIR = 0xFF;
				handleFrameColor_IR_Index =  getArgumentInt(frameClrStr, 0);
			}
			else handleFrColor = Merlinator.colorTo24Bit(frameClrStr);
		}
		
		// "none" and "0" leave tickCount at 0 and do not set TICKS; the tick length and tick
		// position parameters are read only when "tickcount" is present.
		if (params.containsKey("tickcount") && !gaugeWidget){
			String tickStr = (params.get("tickcount")).trim().toLowerCase(Locale.ENGLISH);
			if(tickStr.equalsIgnoreCase("auto")){
				// "auto" gives one tick interval per unit of range, for example min=0, max=10
				// stores 10.
				tickCount = (max-min);
				sliderFlags |= TICKS;
			} else if(tickStr.equalsIgnoreCase("none")) {
				tickCount = 0;
			} else if(tickStr.equalsIgnoreCase("0")) {
				tickCount = 0;
			} else {
				tickCount = convertInt(tickStr);
				// The stored count is one less than the given number, for example "5" is stored as
				// 4.
				tickCount --;
				sliderFlags |= TICKS;
			}
			if (params.containsKey("ticklength")) {
				String lengthStr = (params.get("ticklength")).trim().toLowerCase(Locale.ENGLISH);
				// Stored one less than given, for example "8" becomes 7; when "ticklength" is
				// absent, the default 8 is stored as is.
				tickLength = convertInt(lengthStr);
				tickLength --;
			} else {//Default value
				tickLength = 8;
			}
			// An unknown position sets neither tick-side flag.
			if (params.containsKey("tickposition")) {
				String posStr = (params.get("tickposition")).trim().toLowerCase(Locale.ENGLISH);
				if (posStr.equalsIgnoreCase("left")) sliderFlags |= TICKS_ABOVE;
				else if (posStr.equalsIgnoreCase("right")) sliderFlags |= TICKS_BELOW;	
				else if (posStr.equalsIgnoreCase("top")) sliderFlags |= TICKS_ABOVE;
				else if (posStr.equalsIgnoreCase("bottom")) sliderFlags |= TICKS_BELOW;	
			}
		}
	
		// Applies to gauges too: "inithref" is accepted only together with
		// "initialCondition=FromInitHref". The error names CustomSlider when a handle image is
		// given.
		if (params.containsKey("inithref")) {
			if (params.containsKey("initialcondition")) {
				String dflt = (params.get("initialcondition"));
				if (!dflt.equalsIgnoreCase("frominithref")) {
					if (params.containsKey("handleimage"))
						throw new Exception("In order to use \"initHref\" in CustomSlider "+params.get("name")+", must use \"initialCondition=FromInitHref\"");
					else
						throw new Exception("In order to use \"initHref\" in Slider "+params.get("name")+", must use \"initialCondition=FromInitHref\"");
				}
			} else {
				if (params.containsKey("handleimage"))
					throw new Exception("In order to use \"initHref\" in CustomSlider "+params.get("name")+", must use \"initialCondition=FromInitHref\"");
				else
					throw new Exception("In order to use \"initHref\" in Slider "+params.get("name")+", must use \"initialCondition=FromInitHref\"");
			}
		}
		// A numeric initial value must lie within min..max inclusive and goes to defaultValue.
		// FromInitHref, a missing parameter, or any gauge sets NO_DEFAULT, and defaultValue then
		// stays 0.
		if (params.containsKey("initialcondition") && !gaugeWidget) {
			String dflt = (params.get("initialcondition"));
			if (dflt.equalsIgnoreCase("frominithref")) {
				if (!params.containsKey("inithref")) {
					if (params.containsKey("handleimage"))
						throw new Exception("Missing \"initHref\" in CustomSlider "+params.get("name"));
					else
						throw new Exception("Missing \"initHref\" in Slider "+params.get("name"));
				}
				sliderFlags |= NO_DEFAULT;
			} else {
				defaultValue = convertInt(dflt);
				if (defaultValue < min || defaultValue > max)
					throw new Exception("\"initialCondition\" ="+"\""+defaultValue+"\" -- valid range is between min and max in Slider "+params.get("name"));
			}
		} else {
			sliderFlags |= NO_DEFAULT;
		}
		// Set for sliders as well as gauges whenever no "handletrackingimage" parameter is given.
		if (!params.containsKey("handletrackingimage")) gaugeFlags |= NO_TRACKING;

		// Only the two spellings of each event are accepted; any other text throws.
		if (params.containsKey("hrefevent") && !gaugeWidget) {
			String event = (params.get("hrefevent"));
			if (event.equalsIgnoreCase("onchange")||event.equalsIgnoreCase("on change")){
				; //This is the default so leave it alone
			} else if(event.equalsIgnoreCase("onpenup")||event.equalsIgnoreCase("on release")){
				 sliderFlags |= ON_PEN_UP;
			} else throw new Exception("\"hrefEvent\" VALUE=\""+event+"\" "+" in Slider "+params.get("name")+" -- valid values are onChange and onPenUp.");

		}
	
		// "handleoffset" takes priority when both keys are present. The value is converted with
		// convertInt and is not range-checked.
		if (params.containsKey("handleoffset") || params.containsKey("pointeroffset")){
			String hoStr;
			if (params.containsKey("handleoffset"))	hoStr = (params.get("handleoffset"));
			else hoStr = (params.get("pointeroffset"));
			handleOffset = convertInt(hoStr);
		} else {
			handleOffset = HANDLE_OFFSET_DEFAULT; //23,130 -> 0x5A5A
		}
	}	
	
	
	/**
	 * Stores the bitmap pointer and name written by toBytesLink, and raises imageSDRAMUse only
	 * when this image needs more than any earlier one.
	 */
	public void addHandleImage(int image, String name, int SDRAMUsage){
		//Add image for Handle
		//Add these to the get SDRAM function totals
		handleImage = image;
		handleImageName = name;
		if(SDRAMUsage > imageSDRAMUse) imageSDRAMUse = SDRAMUsage;
	}
	/**
	 * Replaces the handle size computed in the constructor. Call it before toBytesLink, which
	 * centers the handle using these values.
	 */
	public void setHandleImgHeight(int height){
		handleHeight = height;
	}
	public void setHandleImgWidth(int width){
		handleWidth = width;
	}
	public void addHandleTrackingImage(int image, String name, int SDRAMUsage){
		//Add image for the handle while tracking
		//Add these to the get SDRAM function totals
		handleTrackImage = image;
		handleTrackImageName = name;
		if(SDRAMUsage > imageSDRAMUse) imageSDRAMUse = SDRAMUsage;
	}
	public void addChannelImage(int image, String name, int SDRAMUsage){
		//Add image that is overlayed on the channel of a slider or backing of gauge
		//Add these to the get SDRAM function totals
		channelImage = image;
		channelImageName = name;
		if(SDRAMUsage > imageSDRAMUse) imageSDRAMUse = SDRAMUsage;
	}
	/**
	 * The channel image must be exactly as tall as the widget, or an Exception is thrown after the
	 * field has already been updated. Because the constructor does not trim dim when a channel
	 * image is present, a matching image passes this check.
	 */
	public void setChannelImgHeight(int height) throws Exception{
		channelHeight = height;
		//Check to make sure the values work
	    //Channel image height must be same as the widget height.
				if (channelHeight != dim.height) {
					if (!gaugeWidget)
						throw new Exception("\"channelImage\" height must be same as the widget height in Slider "+params.get("name"));
					else
						throw new Exception("\"backgroundimage\" height must be same as the widget height in LinearGauge "+params.get("name"));
						
				}
	}
	/**
	 * Same rule as the height setter: the image must be exactly as wide as the widget.
	 */
	public void setChannelImgWidth(int width) throws Exception{
		channelWidth = width;
		if (channelWidth != dim.width) {
			if (!gaugeWidget)
				throw new Exception("\"channelImage\" width must be same as the widget width in Slider "+params.get("name"));
			else
				throw new Exception("\"backgroundImage\" width must be same as the widget width in LinearGauge "+params.get("name"));
		}
	}
	
	/**
	 * Emits 128 values in a fixed order. Every multi-byte field is written low byte first, and
	 * each value is masked to 0..255 except the single-byte fields written as they stand.
	 */
	@Override
	public VectorString toBytesLink(int Offset, Object obj) {
		
		// Image name lines are positioned at Offset+8 plus the index of their pointer's first
		// byte, while the data pointer below is based on Offset alone.
		int newOff = Offset+8;
		Vector<Integer> bytes = new Vector<Integer>();
		StringBuffer sb = new StringBuffer();
		
		//If horizontal
	    //  Handle is centered vertically within the widget height.
		//	Channel is centered vertically as well
		//ElseIf vertical
		//  Handle is centered horizontally within the widget width.
		//	Channel is centered horizontally as well
		
		int handleOffX;
		int handleOffY;
		int channelOffX;
		int channelOffY;
		// Centers the handle and channel across the slider's cross direction. For example, with a
		// horizontal slider of height 19, handleHeight 19 and channelHeight 3, handleOffY=0 and
		// channelOffY=(19-3)/2=8; a handleOffset of 2 moves the handle to 2.
		if ((sliderFlags & HORIZONTAL) == HORIZONTAL) {
			handleOffX = 0;
			handleOffY = (int)((dim.height-handleHeight)/2);
			if (handleOffset != HANDLE_OFFSET_DEFAULT) handleOffY += handleOffset;
			channelOffX = 0;
			channelOffY = (int)((dim.height-channelHeight)/2);
		} else {
			handleOffY = 0;
			handleOffX = (int)((dim.width-handleWidth)/2);
			if (handleOffset != HANDLE_OFFSET_DEFAULT) handleOffX += handleOffset;
			channelOffX = (int)((dim.width-channelWidth)/2);
			channelOffY = 0;
		}

		
		// X   S16
	    bytes.addElement(new Integer((origin.x >> 0) & 0x0FF));
	    bytes.addElement(new Integer((origin.x >> 8) & 0x0FF));
		// Y   S16
	    bytes.addElement(new Integer((origin.y >> 0) & 0x0FF));
	    bytes.addElement(new Integer((origin.y >> 8) & 0x0FF));
		// Width   U16
	    bytes.addElement(new Integer((dim.width >> 0) & 0x0FF));
	    bytes.addElement(new Integer((dim.width >> 8) & 0x0FF));
		// Height   U16
	    bytes.addElement(new Integer((dim.height >> 0) & 0x0FF));
	    bytes.addElement(new Integer((dim.height >> 8) & 0x0FF));
		// X   S16 (repeated)
	    bytes.addElement(new Integer((origin.x >> 0) & 0x0FF));
	    bytes.addElement(new Integer((origin.x >> 8) & 0x0FF));
		// Y   S16 (repeated)
	    bytes.addElement(new Integer((origin.y >> 0) & 0x0FF));
	    bytes.addElement(new Integer((origin.y >> 8) & 0x0FF));
		// Width   U16 (repeated)
	    bytes.addElement(new Integer((dim.width >> 0) & 0x0FF));
	    bytes.addElement(new Integer((dim.width >> 8) & 0x0FF));
		// Height   U16 (repeated)
	    bytes.addElement(new Integer((dim.height >> 0) & 0x0FF));
	    bytes.addElement(new Integer((dim.height >> 8) & 0x0FF));
	    
	    // Object number   U16
	    bytes.addElement(new Integer((myObjNum >> 0) & 0x0FF));
	    // The widget's origin and size fill the first 16 bytes, written twice in a row.
	    bytes.addElement(new Integer((myObjNum >> 8) & 0x0FF));

	    // Widget Flags   U16
	    bytes.addElement(new Integer((widgetFlags >> 0) & 0x0FF));
	    bytes.addElement(new Integer((widgetFlags >> 8) & 0x0FF));

	    //Opacity
	    bytes.addElement(new Integer(opacity));
		
	    //Padding
	    bytes.addElement(new Integer(0));
	    bytes.addElement(new Integer(0));
	    bytes.addElement(new Integer(0));
	    
	    // Channel x   U16
	    bytes.addElement(new Integer(((origin.x+channelOffX) >> 0) & 0x0FF));
	    bytes.addElement(new Integer(((origin.x+channelOffX) >> 8) & 0x0FF));
	    // Channel y   U16
	    bytes.addElement(new Integer(((origin.y+channelOffY) >> 0) & 0x0FF));
	    bytes.addElement(new Integer(((origin.y+channelOffY) >> 8) & 0x0FF));
	    
	    // Channel width       X_SIZE
	    bytes.addElement(new Integer(channelWidth >> 0 & 0x0FF));
	    bytes.addElement(new Integer(channelWidth >> 8 & 0x0FF));
	    // Channel height      Y_SIZE
	    bytes.addElement(new Integer(channelHeight >> 0 & 0x0FF));
	    bytes.addElement(new Integer(channelHeight >> 8 & 0x0FF));
	    
	    // Handle x   U16
	    bytes.addElement(new Integer(((origin.x+handleOffX) >> 0) & 0x0FF));
	    bytes.addElement(new Integer(((origin.x+handleOffX) >> 8) & 0x0FF));
	    // Handle y   U16
	    bytes.addElement(new Integer(((origin.y+handleOffY) >> 0) & 0x0FF));
	    bytes.addElement(new Integer(((origin.y+handleOffY) >> 8) & 0x0FF));
	    
	    // Handle width       X_SIZE
	    bytes.addElement(new Integer(handleWidth >> 0 & 0x0FF));
	    bytes.addElement(new Integer(handleWidth >> 8 & 0x0FF));
	    // Handle height      Y_SIZE
	    bytes.addElement(new Integer(handleHeight >> 0 & 0x0FF));
	    bytes.addElement(new Integer(handleHeight >> 8 & 0x0FF));
	    
	//   Hooks
	    bytes.addElement(new Integer(0x00));
	    bytes.addElement(new Integer(0x00));
	    bytes.addElement(new Integer(0x00));
	    bytes.addElement(new Integer(0x00));
	    bytes.addElement(new Integer(0x00));
	    bytes.addElement(new Integer(0x00));
	    bytes.addElement(new Integer(0x00));
	    bytes.addElement(new Integer(0x00));
	    bytes.addElement(new Integer(0x00));
	    bytes.addElement(new Integer(0x00));
	    bytes.addElement(new Integer(0x00));
	    bytes.addElement(new Integer(0x00));
	//   Min value   U16
	    bytes.addElement(new Integer(min >> 0 & 0x0FF));
	    bytes.addElement(new Integer(min >> 8 & 0x0FF));
	    
	//   Max value   U16 
	    bytes.addElement(new Integer(max >> 0 & 0x0FF));
	    bytes.addElement(new Integer(max >> 8 & 0x0FF));
	    
	//   Href    AORef*
	    bytes.addElement(new Integer(href >> 0 & 0x0FF));
	    // Only the low 16 bits of href are written; setHref can replace the value parsed in the
	    // constructor.
	    bytes.addElement(new Integer(href >> 8 & 0x0FF));   
	 
	//   Method  U8
	    bytes.addElement(new Integer(method)); 
	    
	//   Comm type   U8
	    bytes.addElement(new Integer(commType));   
	 
	//   Slider flags
	    bytes.addElement(new Integer(sliderFlags));  
	 
	//   Gauge flags
	    bytes.addElement(new Integer(gaugeFlags));
	    
	    
	//  Tick count
	    bytes.addElement(new Integer(tickCount));  
	 
	//  Tick length
	    bytes.addElement(new Integer(tickLength));
    
  //  Handle image     BM_PTR
	    if (handleImageName != "") sb.append((newOff+bytes.size())+"="+handleImageName+"\r\n");
	    // The handle image pointer starts at index 64, so its name line reads "(Offset+72)=name";
	    // the tracking and channel pointers follow at indexes 66 and 68.
	    bytes.addElement(new Integer(handleImage >> 0 & 0x0FF));  
	    bytes.addElement(new Integer(handleImage >> 8 & 0x0FF));
	    
	    
  //  Handle track image   BM_PTR
	    if (handleTrackImageName != "") sb.append((newOff+bytes.size())+"="+handleTrackImageName+"\r\n");
	    bytes.addElement(new Integer(handleTrackImage >> 0 & 0x0FF));  
	    bytes.addElement(new Integer(handleTrackImage >> 8 & 0x0FF));
		   
	    
  //  Channel image    BM_PTR
	    if (channelImageName != "") sb.append((newOff+bytes.size())+"="+channelImageName+"\r\n");
	    bytes.addElement(new Integer(channelImage >> 0 & 0x0FF));  
	    bytes.addElement(new Integer(channelImage >> 8 & 0x0FF));
	    // Six zero bytes pad the channel image entry to 8 bytes, ending at index 76.
	    bytes.addElement(new Integer(0));
	    bytes.addElement(new Integer(0));
	    bytes.addElement(new Integer(0));
	    bytes.addElement(new Integer(0));
	    bytes.addElement(new Integer(0));
	    bytes.addElement(new Integer(0));
		    
  //   Channel color   U32
	    bytes.addElement(new Integer(channelColor_useIR)); //Signals usage of IR Location
    	// Each of the five colors takes 8 bytes: IR flag, IR index, opacity, a zero, then the
    	// 24-bit color low byte first. Together they run from index 76 to 115.
    	bytes.addElement(new Integer(channelColor_IR_Index)); //IR Location Index
	    bytes.addElement(new Integer(opacity));
	    bytes.addElement(new Integer(0));
			
	    bytes.addElement(new Integer( channelColor      >> 0 & 0x0FF ));
	    bytes.addElement(new Integer( channelColor      >> 8 & 0x0FF ));
	    bytes.addElement(new Integer( channelColor      >> 16 & 0x0FF ));
	    bytes.addElement(new Integer( channelColor      >> 24 & 0x0FF ));
	    
  //   Handle color    U32
	    bytes.addElement(new Integer(handleColor_useIR)); //Signals usage of IR Location
    	bytes.addElement(new Integer(handleColor_IR_Index)); //IR Location Index	    
	    bytes.addElement(new Integer(opacity));
	    bytes.addElement(new Integer(0));
			
	    bytes.addElement(new Integer( handleColor      >> 0 & 0x0FF ));
	    bytes.addElement(new Integer( handleColor      >> 8 & 0x0FF ));
	    bytes.addElement(new Integer( handleColor      >> 16 & 0x0FF ));
	    bytes.addElement(new Integer( handleColor      >> 24 & 0x0FF ));
	    
  //   Handle track color  U32 
	    bytes.addElement(new Integer(handleTrackingColor_useIR)); //Signals usage of IR Location
    	bytes.addElement(new Integer(handleTrackingColor_IR_Index)); //IR Location Index
	    bytes.addElement(new Integer(opacity));
	    bytes.addElement(new Integer(0));
			
	    bytes.addElement(new Integer( handleTrColor   >> 0 & 0x0FF ));
	    bytes.addElement(new Integer( handleTrColor   >> 8 & 0x0FF ));
	    bytes.addElement(new Integer( handleTrColor   >> 16 & 0x0FF ));
	    bytes.addElement(new Integer( handleTrColor   >> 24 & 0x0FF ));
	    
  //   Handle frame color  U32 
	    bytes.addElement(new Integer(handleFrameColor_useIR)); //Signals usage of IR Location
    	bytes.addElement(new Integer(handleFrameColor_IR_Index)); //IR Location Index
	    bytes.addElement(new Integer(opacity));
	    bytes.addElement(new Integer(0));
			
	    bytes.addElement(new Integer( handleFrColor   >> 0 & 0x0FF ));
	    bytes.addElement(new Integer( handleFrColor   >> 8 & 0x0FF ));
	    bytes.addElement(new Integer( handleFrColor   >> 16 & 0x0FF ));
	    bytes.addElement(new Integer( handleFrColor   >> 24 & 0x0FF ));
	    
  //   Tick color      U32
	    bytes.addElement(new Integer(tickColor_useIR)); //Signals usage of IR Location
    	bytes.addElement(new Integer(tickColor_IR_Index)); //IR Location Index
	    bytes.addElement(new Integer(opacity));
	    bytes.addElement(new Integer(0));
			
	    bytes.addElement(new Integer( tickColor   >> 0 & 0x0FF ));
	    bytes.addElement(new Integer( tickColor   >> 8 & 0x0FF ));
	    bytes.addElement(new Integer( tickColor   >> 16 & 0x0FF ));
	    bytes.addElement(new Integer( tickColor   >> 24 & 0x0FF ));
 
	    
  //	Data   	ptr
		int dataPtr=Offset + bytes.size() + 4;
		bytes.addElement(new Integer(dataPtr >> 0  & 0x0FF));
		bytes.addElement(new Integer(dataPtr >> 8  & 0x0FF));
		bytes.addElement(new Integer(dataPtr >> 16 & 0x0FF));
		bytes.addElement(new Integer(dataPtr >> 24 & 0x0FF));
		
  //  Data   
  
		//Data Type
		int dataType = 2;
		// The data block is a 4-byte header (type, length, mode, reset count) followed by the
		// 4-byte initial value.
		bytes.addElement(new Integer(dataType& 0x0FF));
		
		//Data Length
		bytes.addElement(new Integer(0));
		
		//Data Mode
		bytes.addElement(new Integer(255));
		
		//Callback Count Reset Value
		bytes.addElement(new Integer(255));
		
		//Value
		bytes.addElement(new Integer((defaultValue >>  0) & 0x0FF));
		// This is the initialCondition value, or 0 when NO_DEFAULT is set.
		bytes.addElement(new Integer((defaultValue >>  8) & 0x0FF));
		bytes.addElement(new Integer((defaultValue >>  16) & 0x0FF));
		bytes.addElement(new Integer((defaultValue >>  24) & 0x0FF));
		
	    
	    // Returns the bytes together with the CRLF-separated "offset=name" lines collected in sb.
	    return new VectorString(bytes,sb.toString());

	}
	
	@Override
	public int getSDRAMUsage(int colorDepth){
		
		// Multiplies the widget area by whole bytes per pixel, so a colorDepth below 8 gives 0.
		// For example, 100x19 at 16 bits gives 3800, and an 11x19 handle gives 418, for a total of
		// 3800+2*418=4636. Without a handle image the result is 0.
		int bCount = dim.width * dim.height * (colorDepth / 8);
		  
		//Add in the image byte usage
		  int hCount = handleWidth * handleHeight * (colorDepth / 8);
		    
		//Without a handle image nothing is stored in SDRAM
		if(handleImage == 0) return 0;
		    
		//Needs space for both the handle and the tracking handle
		return bCount + (2 * hCount);
	}
	
	@Override
	public Integer UIObjectKind(){
		// Also sets objectType to "Slider" as a side effect, for gauges too.
		objectType = "Slider";
		return new Integer(widget.uiSliderObj);
	}
	
	@Override
	public void setHref(int href){
		// Replaces the href value that toBytesLink writes as two bytes.
		this.href = href;
	}

}
