/*
 * Builds a horizontal rule widget from HR-style SIZE, COLOR, WIDTH and ALIGN attributes and turns
 * it into a single straight-line record. The constructor stores the height padded by hPad, plus
 * either a fixed width or a percentage, with a width of -1 as the marker for a percentage.
 * setDimension must run before toBytes for a percentage width to become a real length; while the
 * width is still -1, toBytes emits a zero-length line. toBytes removes the padding again and
 * places the line hPad/2 pixels below the top.
 */
package gem.amulet.ui;

import gem.Merlinator;

import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class HorizLineAmulet extends VisibleViewWidget {
    /**
     * Literal color, used when lineColor_useIR is 0; an amulet:internalram.color reference sets
     * lineColor_useIR to 0xFF and puts its index in lineColor_IR_Index.
     */
    private int lineColor;
    private int lineColor_useIR = 0;
    private int lineColor_IR_Index;
    /**
     * Percent of the available width: 0 for a fixed width, and 100 when WIDTH is absent.
     */
    private int percentage = 0;
    /**
     * Vertical padding added to the line thickness in dim.height, with half of it above the line.
     */
    private static int hPad = 8;
    
    private static final int alignCenter = 0;
    private static final int alignLeft = 1;
    private static final int alignRight = 2;
    private static final int alignUnknown = -1;
    /**
     * Holds one of the align constants, or alignUnknown (-1) when ALIGN is missing or is not
     * center, left or right.
     */
    private int horizAlignment = alignUnknown;
    
    /** The HorizLineAmulet constructor takes in a hashtable of all the relevant params
     *  and builds a horizontal line widget.
     *
     *  @param   paramsIn
     *   The Hashtable of horizontal line attributes
     */
    public HorizLineAmulet(Hashtable<String,String>paramsIn)
      throws Exception {
	params = (Hashtable<String, String>) paramsIn.clone();
	genericWidgetSetup();
	// Height is thickness plus padding, so SIZE 3 gives 11 and no SIZE gives 10. The 255 cap keeps
	// the thickness within the single byte that toBytes writes for it.
	if (params.containsKey("SIZE"))
	{
	    String size = new String (params.get("SIZE"));
	    int tempSize = convertInt(size);
	    if (tempSize > 255) throw new Exception("Maximum height for <HR> is 255");
	    dim.height = tempSize + hPad;
	}
	else {dim.height = 2 + hPad;}

	if (params.containsKey("COLOR"))
	    {
		
		// Only amulet:internalram.color counts as a reference here; any other value goes to
		// colorTo24Bit lowercased, and a missing COLOR gives black.
		String clrStr = new String(params.get("COLOR")).trim().toLowerCase(Locale.ENGLISH);
		if (clrStr.startsWith("amulet:internalram.color")) {
			lineColor_useIR = 0xFF;
			lineColor_IR_Index = getArgumentInt(clrStr, 0);
		} else {
			lineColor = Merlinator.colorTo24Bit(clrStr);
		}
	    }
	else
	{
	    lineColor = Merlinator.colorTo24Bit("BLACK");
	}
	//use the percentage to trap for zero line case
	if (params.containsKey("WIDTH"))
	{
	    String size = new String (params.get("WIDTH"));
	    // "200" sets a fixed width of 200, while " 50 %" becomes 50 percent; the fixed form is
	    // parsed without trimming.
	    if (size.indexOf ("%") == -1)
	    {
		dim.width = Integer.parseInt (size);
		percentage = 0;
	    }
	    else
	    {
		size = size.substring(0,size.indexOf ("%"));
		dim.width =-1;
		percentage = Integer.parseInt (size.trim());
	    }
		
	}
	else
	    {
		dim.width= -1;
		percentage = 100;
	    }

	if (params.containsKey ("ALIGN"))
	{
	    String align = new String (params.get ("ALIGN"));
	    if (align.equalsIgnoreCase ("center"))
		horizAlignment = alignCenter;
	    else if (align.equalsIgnoreCase ("right"))
		horizAlignment = alignRight;
	    else if (align.equalsIgnoreCase ("left"))
		horizAlignment = alignLeft;
	    else horizAlignment = alignUnknown;
	}
	else horizAlignment = alignUnknown;

	// NOSHADE is accepted but ignored.
	if (params.containsKey ("NOSHADE"))
	{
	}
    }


    public int
    getAlign()
    {
	return horizAlignment;
    }

    // Fills in a percentage width from the available width.
    @Override
    public void
    setDimension(Dimension d)
    {
	// Only a percentage width is filled in; 50 percent of a 640-pixel width gives 320, and a fixed
	// width ignores d.
	if (dim.width == -1)
	{
	    dim.width = ((d.width * percentage) / 100);
	}
    }

    //~ Methods ////////////////////////////////////////////////////////

    @Override
    public Vector<Integer>
    toBytes(int Offset, Object o)
    {
	// The record is 48 bytes: 20 bytes of rectangles, ID and flags, 8 bytes of opacity and zeros,
	// then 20 bytes of path.
	Vector<Integer> bytes = new Vector<Integer>();
	// rightX stays at origin.x while the width is still -1 or is 0, which gives a zero-length
	// line.
	int rightX = origin.x;
	//Remember, dim.width == -1 means it will be filled in later.
	if (dim.width > 0) 
	    {rightX += dim.width;}

	// Centers the line in the padding, 4 pixels below origin.y when hPad is 8.
	int yBase = origin.y+(hPad/2);
	

	/////////////////// GENERIC PART //////////////////////////
	bytes.addElement(new Integer((origin.x >>  0) & 0xFF));
	bytes.addElement(new Integer((origin.x >>  8) & 0xFF));

	bytes.addElement(new Integer((yBase >> 0) & 0xFF));
	bytes.addElement(new Integer((yBase >> 8) & 0xFF));

	bytes.addElement(new Integer(((rightX - origin.x) >> 0) & 0xFF));
	bytes.addElement(new Integer(((rightX - origin.x) >> 8) & 0xFF));

	// Subtracting hPad restores the SIZE thickness, for example 2 for the default.
	bytes.addElement(new Integer(((dim.height - hPad)>> 0) & 0xFF));
	bytes.addElement(new Integer(((dim.height - hPad) >> 8) & 0xFF));

	bytes.addElement(new Integer((origin.x >>  0) & 0xFF));
	bytes.addElement(new Integer((origin.x >>  8) & 0xFF));

	bytes.addElement(new Integer((yBase >> 0) & 0xFF));
	bytes.addElement(new Integer((yBase >> 8) & 0xFF));

	bytes.addElement(new Integer(((rightX - origin.x) >> 0) & 0xFF));
	bytes.addElement(new Integer(((rightX - origin.x) >> 8) & 0xFF));

	bytes.addElement(new Integer(((dim.height - hPad) >> 0) & 0xFF));
	bytes.addElement(new Integer(((dim.height - hPad) >> 8) & 0xFF));

	bytes.addElement(new Integer((myObjNum >> 0) & 0xFF));
	bytes.addElement(new Integer((myObjNum >> 8) & 0xFF));

	bytes.addElement(new Integer((widgetFlags >> 0) & 0xFF));
	bytes.addElement(new Integer((widgetFlags >> 8) & 0xFF));

	/////////////////// GENERIC PART //////////////////////////


	///////////////// AMULET_H PART //////////////////////////
	bytes.addElement(new Integer(opacity));
    
	// click colors, unused
	bytes.addElement(new Integer(0));
	bytes.addElement(new Integer(0));
    
	bytes.addElement(new Integer(0));
	bytes.addElement(new Integer(0));
    
	bytes.addElement(new Integer(0));
	bytes.addElement(new Integer(0));
    
	bytes.addElement(new Integer(0));

	///////////////// AMULET_H PART //////////////////////////
	
    
	/////////////////// AMULET_H PATH //////////////////////////

	// line start point
	bytes.addElement(new Integer((origin.x >>  0) & 0xFF));
	// Start and end share yBase, so the path runs horizontally from origin.x to rightX.
	bytes.addElement(new Integer((origin.x >>  8) & 0xFF));

	bytes.addElement(new Integer((yBase >> 0) & 0xFF));
	bytes.addElement(new Integer((yBase >> 8) & 0xFF));

	// line end point
	bytes.addElement(new Integer(((rightX) >> 0) & 0xFF));
	bytes.addElement(new Integer(((rightX) >> 8) & 0xFF));

	bytes.addElement(new Integer((yBase >> 0) & 0xFF));
	bytes.addElement(new Integer((yBase >> 8) & 0xFF));

	// 8-byte color block: the useIR flag, the index and two zero bytes, then the color low byte
	// first.
	bytes.addElement(new Integer(lineColor_useIR));
    	bytes.addElement(new Integer(lineColor_IR_Index));
    	bytes.addElement(new Integer(0));
    	bytes.addElement(new Integer(0));
    	bytes.addElement(new Integer(((lineColor >> 0) & 0xFF)));// color
    	bytes.addElement(new Integer(((lineColor >> 8) & 0xFF)));
    	bytes.addElement(new Integer(((lineColor >> 16) & 0xFF)));
    	bytes.addElement(new Integer(((lineColor >> 24) & 0xFF)));

	// line width
	bytes.addElement(new Integer((dim.height - hPad) & 0xFF));

	bytes.addElement(new Integer(0x0));  //unused
    	bytes.addElement(new Integer(0x0));
    	bytes.addElement(new Integer(0x0));
    	
	/////////////////// AMULET_H PATH //////////////////////////

	return bytes;
    }
    
    @Override
    public Integer
    UIObjectKind () {
	// Also sets objectType before returning the kind code.
	objectType = "Horizontal Line";
	  return new Integer(widget.uiLineObj);
    }
}
