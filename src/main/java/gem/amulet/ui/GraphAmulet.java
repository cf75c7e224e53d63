/*
 * Builds a graph widget from a table of lowercase-keyed attributes and turns it into a
 * little-endian byte record plus a text line naming its back image. The constructor checks the
 * parameters and folds them into plotFlag, the axis, fill and cursor colors, xSamples, the y range
 * and dataSize. The per-plot lists in href, lineColor and lineWeight stay as comma-separated
 * strings; href, color and weight split them on demand, and plotCount gives their count.
 * addBackImage has to run before toBytesLink and getSDRAMUsage for the back image to show up in
 * either.
 */
package gem.amulet.ui;

import gem.Merlinator;
import gem.VectorString;

import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class GraphAmulet extends VisibleViewWidget  {
	/**
	 * Value of backImage that means no image was added; getSDRAMUsage counts image memory only
	 * when backImage is above it.
	 */
	private static final int NO_IMAGE = 0;
	
	/**
	 * The constructor replaces this with bgColor when no axisColor is given, or with the parsed
	 * value when axisColor is not an internal-RAM reference.
	 */
	private int axisColor = Merlinator.initColorTo24Bit("black");
	private int backImage = NO_IMAGE;
	/**
	 * Bytes per sample, written into the record and multiplied by xSamples for memory use: 1 by
	 * default, 2 when the href text contains "word", or whatever dataSize says.
	 */
	private int dataSize = 1;
	private int fillColor;
	private int cursorColor;
	/**
	 * Largest SDRAMUsage passed to addBackImage so far.
	 */
	private int imageSDRAMUse = 0;
	// plotFlag bits:
	// bit    3  if 1, enable vertical
	// bit    4  if 1, generate a line graph
	// bit    5  if 1, don't draw the axes
	private int plotFlag = 0;
	/**
	 * Number of samples along x; required, and written as four bytes.
	 */
	private int xSamples = 0;
	/**
	 * Name emitted in the text part of toBytesLink, next to the offset of the backImage field.
	 */
	private String backImageName = "";
	
	/**
	 * The masks match the bit numbers listed above: 0x10 is bit 4, 0x20 is bit 5 and 0x08 is bit
	 * 3.
	 */
	private static final int LINEGRAPH=0x10;
	private static final int NO_FRAME= 0x20;
	private static final int ENABLE_VERT=0x08;
	
	//Indexed color variables:
	private int axisColor_useIR = 0;
	/**
	 * Each *_useIR field is 0xFF when its color is an amulet:internalram.color reference, with the
	 * index in the matching *_IR_Index field, and 0 for a literal color; both are emitted ahead of
	 * that color's four bytes.
	 */
	private int axisColor_IR_Index;
	private int fillColor_useIR = 0;
	private int fillColor_IR_Index;
	private int cursorColor_useIR = 0;
	private int cursorColor_IR_Index;
	
	/**
	 * The y range of the plot is required, and min must be strictly below max; each bound is
	 * written as 16 bits.
	 */
	private int min;
	private int max;
	/**
	 * Set by addBackImage; when true, getSDRAMUsage leaves out the back image bytes.
	 */
	private boolean cached;
	//~ Constructors ///////////////////////////////////////////////////////////

	// Graph parameters.
	// Required
	//	xSamples
	//	yMax
	//	yMin
	//	href
	// Optional
	//	lineGraph
	//	noAxis (boolean)
	//	showAxis (boolean)
	//	fillColor
	//	axisColor
	//	lineColor
	//	lineWeight
	//	enableVertical
	//	cursorColor
	//	dataSize
	
	/**
	* The GraphAmulet constructor takes in a hashtable of all the relevant params
	* and builds a Graph widget.
	*
	* @param   paramsIn
	* The Hashtable of Graph attributes
	* @param   bgColor
	* the color used for fill, axis and cursor when none is given
	*/
	public GraphAmulet(Hashtable<String,String>paramsIn, int bgColor) throws Exception {

		// Works on a copy so that lookups and setup never touch the caller's table; every lookup
		// in this class uses lowercase keys.
		params = (Hashtable<String, String>) paramsIn.clone();
		genericWidgetSetup();
		
		// A line graph hides its axes by default: NO_FRAME is set unless showAxis is exactly
		// "true" after trimming and lowercasing.
		if (params.containsKey("linegraph")){
			plotFlag = plotFlag | LINEGRAPH;
			if (params.containsKey("showaxis")){
				String frmStr = params.get("showaxis").trim().toLowerCase(Locale.ENGLISH);
				if (frmStr.equals("true")) {
					plotFlag = plotFlag & ~NO_FRAME;
				} else {
					plotFlag = plotFlag | NO_FRAME;
				}
			} else {
				plotFlag = plotFlag | NO_FRAME;
			}
		}
		
		// Runs after the lineGraph check so that enableVertical="true" on a line graph is
		// rejected; any other value leaves the bit clear.
		if (params.containsKey("enablevertical")){
			String vertStr = params.get("enablevertical").trim().toLowerCase(Locale.ENGLISH);
			if (vertStr.equals("true")){
				plotFlag = plotFlag | ENABLE_VERT;
				if ((plotFlag & LINEGRAPH) == LINEGRAPH){
					throw new Exception("enableVertical attribute not valid for" +
							" LinePlot " + params.get("name"));
				}
			}
		}
		
		// Checked last among the flags, so noAxis="true" hides the axes even when showAxis is
		// "true".
		if (params.containsKey("noaxis")){
			String frmStr = params.get("noaxis").trim().toLowerCase(Locale.ENGLISH);
			if (frmStr.equals("true")) {
				plotFlag = plotFlag | NO_FRAME;
			}
		}
		
		// Fill, axis and cursor colors each take one of three paths: an amulet:internalram.color
		// reference sets the useIR flag and index, any other value goes to Merlinator.colorTo24Bit
		// as the untrimmed original string, and a missing attribute falls back to bgColor.
		if (params.containsKey("fillcolor")){
			String fillClrStr = params.get("fillcolor").trim().toLowerCase(Locale.ENGLISH);
			if (fillClrStr.startsWith("amulet:internalram.color")){
				fillColor_useIR = 0xFF;
				fillColor_IR_Index = getArgumentInt(fillClrStr, 0);
			} else {
				fillColor = Merlinator.colorTo24Bit(params.get("fillcolor"));
			}
		} else {
			fillColor = bgColor;
		}
		
		if (params.containsKey("axiscolor")){
			String axisClrStr = params.get("axiscolor").trim().toLowerCase(Locale.ENGLISH);
			if (axisClrStr.startsWith("amulet:internalram.color")) {	
				axisColor_useIR = 0xFF;
				axisColor_IR_Index = getArgumentInt(axisClrStr, 0);	
			} else {
				axisColor = Merlinator.colorTo24Bit(params.get("axiscolor"));
			}
		} else {
			axisColor = bgColor;
		}
		
		if (params.containsKey("cursorcolor")){
			String cursorClrStr = params.get("cursorcolor").trim().toLowerCase(Locale.ENGLISH);
			if (cursorClrStr.startsWith("amulet:internalram.color")) {
				cursorColor_useIR = 0xFF;
				cursorColor_IR_Index = getArgumentInt(cursorClrStr, 0);
			} else {
				cursorColor = Merlinator.colorTo24Bit(params.get("cursorcolor"));
			}
		} else {
			cursorColor = bgColor;
		}
		
		// Checks every line color up front so a bad one fails construction here rather than in
		// toBytesLink. Line colors also accept the internalram.color and air.c prefixes, and
		// plotCount may set dataSize to 2 at this point.
		if (params.containsKey("linecolor")){
			int numberOfPlots = this.plotCount();
			int i = 0;
			try {
			for (i=0;i<numberOfPlots; i++) {
				String lineClrStr = color(i).toLowerCase();
				if (lineClrStr.startsWith("amulet:internalram.color") || 
						lineClrStr.startsWith("internalram.color") || 
						lineClrStr.startsWith("air.c")) {
					getArgumentInt(lineClrStr, 0);	
				} else {
					Merlinator.colorTo24Bit(lineClrStr);
				}
			} // so that we can later throw an error if we don't have enough colors for all our hrefs
			} catch (Exception e) {
				// When lineColor has fewer entries than href, the color(i) call inside this
				// message throws its own count exception, and that one reaches the caller instead.
				throw new Exception("Error: "+color(i)+" is an improperly formated color" +
						" in the \"lineColor\" parameter" +
						" of "+params.get("name"));
			}
		}
		
		// xSamples, yMin and yMax are all required; a missing one stops construction with a
		// message naming the graph.
		if (params.containsKey("xsamples")){
			String intStr = params.get("xsamples").trim();
			
			xSamples = convertInt(intStr);
		}
		else {
			throw new Exception("Missing \"xSamples\" parameter" +
					" in Graph " + params.get("name"));
		}
		
		if (params.containsKey("ymin")){
			String intStr = params.get("ymin").trim();
			
			min = convertInt(intStr);
		}
		else {
			throw new Exception("Missing \"yMin\" parameter" +
					" in Graph " + params.get("name"));
		}
		
		if (params.containsKey("ymax")){
			String intStr = params.get("ymax").trim();
			
			max = convertInt(intStr);
		}
		else {
			throw new Exception("Missing \"yMax\" parameter" +
					" in Graph " + params.get("name"));
		}
		
		// Equal bounds are rejected as well, for example yMin 10 with yMax 10.
		if (min >= max){
			throw new Exception("\"yMin\" must be less than \"yMax\"" +
					" in Graph " + params.get("name"));
		}
		
		// The whole href list is searched, so "word" appearing in any one entry makes every sample
		// 2 bytes.
		if(params.get("href").trim().toLowerCase(Locale.ENGLISH).contains("word")){
			dataSize = 2;
		}
		
		// An explicit dataSize overrides the href-based guess, and plotCount() keeps it.
		if (params.containsKey("datasize")){
			String dataSizeStr = params.get("datasize").trim();
			dataSize= convertInt(dataSizeStr);
		}
	}
	/**
	* weight(int index)
	*
	* Returns the lineWeight of the requested plot where 'index' specifies which
	* plot.
	*
	* @param   index
	* which plot to examine
	*/
	public int weight(int index) throws Exception {
		int lineWeight;
		if (params.containsKey("lineweight")){
			int i=0;
			String weightStr = params.get("lineweight");
			String intStr = null;
			StringTokenizer tok =
				new StringTokenizer (weightStr, ",", false);
			// Reads index+1 tokens and keeps the last one. For example, lineWeight "2,3" with
			// index 1 reads "2", then "3", and returns 3; running out of tokens first throws.
			do {
				if(tok.hasMoreTokens()){
					intStr = new String(tok.nextToken());
				}else {
					throw new Exception("Incorrect number of lineWeight" +
							" variables in graph " + params.get("name"));
				}
			} while(++i <= index);
			lineWeight = convertInt (intStr);
			// Weights must be 1 to 7; with no lineWeight attribute, every plot gets 1.
			if(lineWeight < 1|| lineWeight > 7){
				throw new Exception("Graph " + params.get("name") + "'s" +
						" lineWeight = " + lineWeight +
						" -- Valid range is 1 through 7");
			}
			
		}else{
			lineWeight = 1;
		}
		return lineWeight;
	}

	/**
	* color(int index)
	*
	* Returns the color string of the requested plot where 'index' specifies
	* which plot, or "black" if no lineColor is given.
	*
	* @param   index
	* which plot to examine
	*/
	public String color(int index) throws Exception {
		String intStr = "black";
		if (params.containsKey("linecolor")){
			int i=0;
			String colorStr = params.get("linecolor");
			StringTokenizer tok =
					new StringTokenizer (colorStr, ",", false);
			// Uses the same index+1 token walk as weight. Tokens are not trimmed, so "red, blue"
			// gives " blue" for index 1.
			do {
				if(tok.hasMoreTokens()){
					intStr = new String(tok.nextToken());
				}else {
					throw new Exception("Incorrect number of lineColor" +
							" variables in Graph" + params.get("name"));
				}
			} while(++i <= index);
		}
		return intStr;
	}

	/**
	* href(int index)
	*
	* Returns a String specifying that plot's href variable.
	*
	* @param   index
	* which plot to examine
	*/
	public String href(int index) throws Exception {
		String hrefStr = null;
		if (params.containsKey("href")){
			int i=0;
			String tokStr = params.get("href");
			StringTokenizer hrefTok =
				new StringTokenizer (tokStr, ",", false);
			// Stops once token number index has been read, which leaves i at index+1. If the list
			// runs out first, i stays at or below index and the check below throws: "a,b" with
			// index 1 returns "b", while "a" alone throws.
			while (hrefTok.hasMoreTokens()){
				hrefStr = new String (hrefTok.nextToken());
				if(i++ >= index){
					break;
				}
			}
			if(i <= index){
				throw new Exception("Incorrect number of href" + " variables in Graph " + params.get("name"));
			}
		}
		else{
			throw new Exception("Missing \"href\" parameter" +
					" in Graph " + params.get("name"));
		}
		return hrefStr;
	}

	/**
	* plotCount()
	*
	* Returns an int specifying the number of plots to be on the graph
	*
	*/
	public int plotCount() throws Exception {
		int plotCount = 0;
		if (params.containsKey("href")){
			String countStr = params.get("href").trim().toLowerCase(Locale.ENGLISH);
			// Side effect: any call on a href containing "word" forces dataSize to 2, unless
			// an explicit dataSize is given.
			if(countStr.contains("word") && !params.containsKey("datasize")){
				dataSize = 2;
			}
			StringTokenizer tok =
				new StringTokenizer (countStr, ",", false);
			// Empty tokens are skipped, so "a,b,c" gives 3, "a,,b" gives 2 and an empty href gives
			// 0.
			plotCount = tok.countTokens();
		}
		else{
			throw new Exception("Missing \"href\" parameter" +
					" in LinePlot " + params.get("name"));
		}
		return plotCount;
	}

	//~ Methods ////////////////////////////////////////////////////////
	
	public void addBackImage(int i, String name, int SDRAMUsage, boolean isCached){
		// Each call replaces the image index, name and cached flag, while the SDRAM figure only
		// ever grows.
		cached = isCached;
		backImage = i;
		backImageName = name; 
		
		if (SDRAMUsage > imageSDRAMUse)
			imageSDRAMUse = SDRAMUsage;
	}
	
	/**
	 * Returns the widget's own copy rather than a new one, so a caller's edits change what href,
	 * color and weight see later.
	 */
	public Hashtable<String, String> getAppletParams(){
		return params;
	}
	
		@Override
		public VectorString
		toBytesLink(int Offset, Object o){
			// The text part locates a field by Offset plus 8 plus that field's position in bytes.
			int newOff = Offset+8;
			// Every multi-byte value goes low byte first; a width of 300, for example, is written
			// as 0x2C then 0x01. The fixed part ends with the plot count at 80 bytes, and each
			// plot adds 20, so two plots give 120.
			Vector<Integer> bytes = new Vector<Integer>();
			StringBuffer sb = new StringBuffer();
			
			// header: x, y, width, height
		    bytes.addElement(new Integer((origin.x >>  0) & 0xFF));
		    bytes.addElement(new Integer((origin.x >>  8) & 0xFF));
		    bytes.addElement(new Integer((origin.y >> 0) & 0xFF));
		    bytes.addElement(new Integer((origin.y >> 8) & 0xFF));
		    bytes.addElement(new Integer((dim.width >> 0) & 0xFF));
		    bytes.addElement(new Integer((dim.width >> 8) & 0xFF));
		    bytes.addElement(new Integer((dim.height >> 0) & 0xFF));
		    bytes.addElement(new Integer((dim.height >> 8) & 0xFF));

		    // region: x, y, width, height
		    bytes.addElement(new Integer((origin.x >> 0) & 0xFF));
		    bytes.addElement(new Integer((origin.x >>  8) & 0xFF));
		    bytes.addElement(new Integer((origin.y >> 0) & 0xFF));
		    bytes.addElement(new Integer((origin.y >> 8) & 0xFF));
		    bytes.addElement(new Integer((dim.width >> 0) & 0xFF));
		    bytes.addElement(new Integer((dim.width >> 8) & 0xFF));
		    bytes.addElement(new Integer((dim.height >> 0) & 0xFF));
		    bytes.addElement(new Integer((dim.height >> 8) & 0xFF));

		    // common part: objectID, flags, opacity
		    bytes.addElement(new Integer((myObjNum >> 0) & 0xFF));
		    bytes.addElement(new Integer((myObjNum >> 8) & 0xFF));
		    bytes.addElement(new Integer((widgetFlags >> 0) & 0xFF));  //flags
		    bytes.addElement(new Integer((widgetFlags >> 8) & 0xFF));
		    bytes.addElement(new Integer(opacity)); //opacity
		    bytes.addElement(new Integer(0x0)); //blank
		    bytes.addElement(new Integer(0x0));  //clickFgColor index
		    bytes.addElement(new Integer(0x0));
		    bytes.addElement(new Integer(0x0));
		    bytes.addElement(new Integer(0x0));
		    bytes.addElement(new Integer(0x0));  //blank
		    bytes.addElement(new Integer(0x0));
		    bytes.addElement(new Integer(0x0));
		    bytes.addElement(new Integer(0x0));
		    bytes.addElement(new Integer(0x0));
		    bytes.addElement(new Integer(0x0));
		    
		    // xSamples takes four bytes, while plotFlag and dataSize each contribute only their
		    // low byte.
		    bytes.addElement(new Integer((xSamples >> 0) & 0xFF));
		    bytes.addElement(new Integer((xSamples >> 8) & 0xFF));
		    bytes.addElement(new Integer((xSamples >> 16) & 0xFF));
		    bytes.addElement(new Integer((xSamples >> 24) & 0xFF));
		    bytes.addElement(new Integer((plotFlag >> 0) & 0xFF)); //flags
		    bytes.addElement(new Integer((dataSize >> 0) & 0xFF)); //data size
		    bytes.addElement(new Integer(0x0));
		    bytes.addElement(new Integer(0x0));
		    
		    // bytes holds 40 entries at this point, so the line reads Offset+48 followed by the
		    // image name, for example "148=" plus the name when Offset is 100. That marks where
		    // the two backImage bytes start.
		    sb.append((newOff+bytes.size())+"="+backImageName+"\r\n");
			bytes.addElement(new Integer((backImage >> 0) & 0xFF));
			bytes.addElement(new Integer((backImage >> 8) & 0xFF));
			// Only the low 16 bits of min and max are kept, so a negative yMin goes out in two's
			// complement; -1, for example, becomes 0xFF 0xFF.
			bytes.addElement(new Integer((min >> 0) & 0xFF));
			bytes.addElement(new Integer((min >> 8) & 0xFF));
			bytes.addElement(new Integer((max >> 0) & 0xFF));
			bytes.addElement(new Integer((max >> 8) & 0xFF));
			bytes.addElement(new Integer(0x0));  //blank
			bytes.addElement(new Integer(0x0));
			
			// Each color block is 8 bytes: the useIR flag, the internal-RAM index, opacity and a
			// zero range byte, then the color low byte first, with the fourth byte taken from bits
			// 24 to 31.
			bytes.addElement(new Integer(axisColor_useIR));
		    bytes.addElement(new Integer(axisColor_IR_Index));
		    bytes.addElement(new Integer(opacity));
		    bytes.addElement(new Integer(0)); //range_pc
		    bytes.addElement(new Integer((axisColor >> 0) & 0xFF));// color
		    bytes.addElement(new Integer((axisColor >> 8) & 0xFF));
		    bytes.addElement(new Integer((axisColor >> 16) & 0xFF));
		    bytes.addElement(new Integer((axisColor >> 24) & 0xFF));
			
			
		    bytes.addElement(new Integer(fillColor_useIR));
		    bytes.addElement(new Integer(fillColor_IR_Index));
		    bytes.addElement(new Integer(opacity));
		    bytes.addElement(new Integer(0)); //range_pc
		    bytes.addElement(new Integer((fillColor >> 0) & 0xFF));// color
		    bytes.addElement(new Integer((fillColor >> 8) & 0xFF));
		    bytes.addElement(new Integer((fillColor >> 16) & 0xFF));
		    bytes.addElement(new Integer((fillColor >> 24) & 0xFF));
		    
		    bytes.addElement(new Integer(cursorColor_useIR));
		    bytes.addElement(new Integer(cursorColor_IR_Index));
		    bytes.addElement(new Integer(opacity));
		    bytes.addElement(new Integer(0)); //range_pc
		    bytes.addElement(new Integer((cursorColor >> 0) & 0xFF));// color
		    bytes.addElement(new Integer((cursorColor >> 8) & 0xFF));
		    bytes.addElement(new Integer((cursorColor >> 16) & 0xFF));
		    bytes.addElement(new Integer((cursorColor >> 24) & 0xFF));
		    
		    bytes.addElement(new Integer(0x0)); 
		    bytes.addElement(new Integer(0x0));
		    bytes.addElement(new Integer(0x0)); 
		    bytes.addElement(new Integer(0x0));
		    
		    // number of plots, then one entry per plot
		    int numberOfPlots;
		    // An exception from plotCount, color, getArgumentInt or weight is appended to
		    // Merlinator.results instead of being thrown, and the bytes built up to that point are
		    // still returned.
		    try {
		    	numberOfPlots = this.plotCount();
		    	bytes.addElement(new Integer((numberOfPlots >> 0) & 0xFF));
		    	bytes.addElement(new Integer((numberOfPlots >> 8) & 0xFF));
		    	bytes.addElement(new Integer((numberOfPlots >> 16) & 0xFF));
		    	bytes.addElement(new Integer((numberOfPlots >> 24) & 0xFF));
		    	
				// Each plot adds its 8-byte color block, a weight byte, zero bytes for type, flags
				// and band, and eight unused zeros. Line colors are resolved again here, using the
				// same prefixes as the constructor.
				for (int i=0; i<numberOfPlots; i++){
					int tempLineColor_useIR = 0;
					int tempLineColor_IR_Index = 0;
					int tempLineColor = 0;
					
					String lineClrStr = color(i).toLowerCase();
					if (lineClrStr.startsWith("amulet:internalram.color") || 
							lineClrStr.startsWith("internalram.color") || 
							lineClrStr.startsWith("air.c")) {
						tempLineColor_useIR = 0xFF;
						tempLineColor_IR_Index = getArgumentInt(lineClrStr, 0);	
					} else {
						tempLineColor = Merlinator.colorTo24Bit(lineClrStr);
					}
						
					bytes.addElement(new Integer(tempLineColor_useIR));
					bytes.addElement(new Integer(tempLineColor_IR_Index));
					bytes.addElement(new Integer(opacity));
					bytes.addElement(new Integer(0)); //range_pc
					
					bytes.addElement(new Integer((tempLineColor >> 0) & 0xFF));// color
				    bytes.addElement(new Integer((tempLineColor >> 8) & 0xFF));
				    bytes.addElement(new Integer((tempLineColor >> 16) & 0xFF));
				    bytes.addElement(new Integer((tempLineColor >> 24) & 0xFF));
					
				   // weight(i) already enforces the range 1 to 7, so the mask leaves the value
				   // unchanged.
				   bytes.addElement(new Integer(this.weight(i)& 0xff)); //weight
				   bytes.addElement(new Integer(0)); //type
				   bytes.addElement(new Integer(0)); //flags
				   bytes.addElement(new Integer(0)); //band
				   bytes.addElement(new Integer(0));  //unused
				   bytes.addElement(new Integer(0));
				   bytes.addElement(new Integer(0));
				   bytes.addElement(new Integer(0));
				   bytes.addElement(new Integer(0));
				   bytes.addElement(new Integer(0));
				   bytes.addElement(new Integer(0));
				   bytes.addElement(new Integer(0));
				}
		    } catch (Exception e) {
		    	  Merlinator.results.append(e.toString());
		    }
		    
			return new VectorString(bytes, sb.toString());
		}
		
		@Override
		public int
		getSDRAMUsage(int colorDepth){
			// The sample buffer is rounded up to a multiple of four; 101 samples of 2 bytes give
			// 202, counted as 204.
			int dataCount = ((xSamples*dataSize+3)&~3); // 32 bit align
			// When bit 0x400 of widgetFlags is set, only the sample buffer is counted.
			if ((widgetFlags & 0x400) == 0x400){
				return dataCount;
			}
			int bCount = 0;
			//add in backImage
			if(backImage>0){
				// One full-size frame at colorDepth bits per pixel, rounded up to four bytes; 100
				// by 50 at 16 bits gives 10000.
				bCount = dim.width*dim.height*(colorDepth/8);
				bCount+=3;
				bCount&=~3;
			}
			// a cached back image is not counted here.
			if (cached)
				return dataCount;
			return bCount + dataCount;
		}
		
		@Override
		public Integer
		UIObjectKind () {
		    // Also sets objectType before returning the kind code.
		    objectType = "Graph";
		    return new Integer(widget.uiGraphObj); 
		}

}//end class
