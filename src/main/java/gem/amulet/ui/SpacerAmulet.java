/*
 * Reserves blank space in a layout without producing output: its size comes either from TYPE and
 * SIZE parameters or from a font's line height, it writes no bytes, reports kind -1 and is not
 * ROM-exportable.
 */
package gem.amulet.ui;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class SpacerAmulet extends VisibleViewWidget{

	private Hashtable<String, String> params  = new Hashtable<String, String>();
	public SpacerAmulet(Hashtable<String,String> h){
		params = (Hashtable<String, String>) h.clone();
		// Missing either key gives a 0x0 spacer; an unrecognised TYPE leaves dim untouched.
		if(params.containsKey("TYPE") && params.containsKey("SIZE")) {
			String type = new String(params.get("TYPE"));
			String size = new String(params.get("SIZE"));
			if(type.equalsIgnoreCase("vertical")) {
				dim.width = -1;
				// A non-numeric SIZE throws NumberFormatException.
				dim.height = Integer.parseInt(size);
			}else if(type.equalsIgnoreCase("horizontal")) {
				dim.width = Integer.parseInt(size);
				dim.height = -1;
			}
		}else {
			dim.width = 0;
			dim.height = 0;
		}
	}

	public SpacerAmulet(int fSize, int fStyle, Vector<File> fFileV){
		// get font
		fontAmulet font = new fontAmulet(fSize,fStyle,fFileV);
		// Height matches the font's line height, with width -1 as in the vertical case.
		dim.height = font.fontHeight;
		dim.width= -1;
	}

	@Override
	public Vector<Integer> toBytes(int Offset, Object o){
		return new Vector<Integer>();
	}

	@Override
	public Integer UIObjectKind() {
		return new Integer(-1);
	}

	// Returns boolean which indicates if the widget is eligible to be exported to ROM
	@Override
	public boolean isROMable() {
		return false;
	}
	
}
