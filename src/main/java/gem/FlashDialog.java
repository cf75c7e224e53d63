package gem;

import java.awt.Frame;

/**
 * Shown after a compile whose result is larger than the flash left after the starting flash page.
 * The compile is kept, but the project will not fit on the module as configured.
 */
public class FlashDialog extends OSDialog
{
	private static final long serialVersionUID = 1L;

	public FlashDialog(Frame parent, boolean modal)
	{
		// OSDialog wraps the long lines. The explicit newline puts the advice on a line of its
		// own.
		super(parent, modal,
				"WARNING: The compiled project is larger than the flash memory left for it on the selected module, so it will not fit.\n"
				+ "Reduce the size of the project, or check the flash size set in Settings > LCD/Board/OS Chooser.");
		setTitle("Flash Size Exceeded");
	}
}
