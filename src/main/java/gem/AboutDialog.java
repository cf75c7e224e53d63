package gem;

import java.awt.Frame;

/**
 * Help > About... box: program name, compiler version and copyright, taken from the parent
 * Merlinator so they always match what the compiler writes into its files.
 */
public class AboutDialog extends OSDialog
{
	private static final long serialVersionUID = 1L;

	public AboutDialog(Frame parent, boolean modal)
	{
		// The casts need the parent to be a Merlinator; any other Frame throws ClassCastException
		// here.
		super(parent, modal, "Amulet GEMcompiler\n" + ((Merlinator) parent).OSVersion + "\n" + ((Merlinator) parent).copyrightMsg);
		setTitle("About Amulet GEMcompiler");
	}
}
