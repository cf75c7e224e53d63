package gem;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Help > About... box: program name, compiler version and copyright, taken from the parent
 * Merlinator so they always match what the compiler writes into its files.
 */
public class AboutDialog extends Dialog
{
	private static final long serialVersionUID = 1L;

	public AboutDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		setLayout(null);
		setFont(new Font("Dialog", Font.PLAIN, 12));
		setSize(300, 150);
		setResizable(false);
		lblName.setText("Amulet GEMcompiler");
		lblName.setFont(new Font("Dialog", Font.BOLD, 14));
		lblName.setAlignment(Label.CENTER);
		add(lblName);
		lblName.setBounds(12, 12, 276, 24);
		lblVersion.setAlignment(Label.CENTER);
		add(lblVersion);
		lblVersion.setBounds(12, 42, 276, 20);
		lblCopyright.setAlignment(Label.CENTER);
		add(lblCopyright);
		lblCopyright.setBounds(12, 66, 276, 20);
		if (parent instanceof Merlinator)
		{
			lblVersion.setText(((Merlinator) parent).OSVersion);
			lblCopyright.setText(((Merlinator) parent).copyrightMsg);
		}
		btnOkay.setLabel("OK");
		add(btnOkay);
		btnOkay.setBackground(Color.lightGray);
		btnOkay.setBounds(120, 108, 60, 24);
		setTitle("About Amulet GEMcompiler");

		this.addWindowListener(new SymWindow());
		btnOkay.addActionListener(new SymAction());
	}

	/**
	 * The size and positions above describe the client area; once the peer exists the window grows
	 * by the insets and every component shifts by the top-left inset, once.
	 */
	public void addNotify()
	{
		Dimension size = getSize();
		super.addNotify();
		if (fComponentsAdjusted)
			return;
		Insets insets = getInsets();
		setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++)
		{
			Point p = components[i].getLocation();
			p.translate(insets.left, insets.top);
			components[i].setLocation(p);
		}
		fComponentsAdjusted = true;
	}

	// Used for addNotify check.
	boolean fComponentsAdjusted = false;

	/**
	 * Centres the dialog over its parent each time it is shown.
	 */
	public void setVisible(boolean b)
	{
		if (b && getParent() != null)
		{
			Rectangle bounds = getParent().getBounds();
			Rectangle abounds = getBounds();
			setLocation(bounds.x + (bounds.width - abounds.width) / 2, bounds.y + (bounds.height - abounds.height) / 2);
		}
		super.setVisible(b);
	}

	Label lblName = new Label();
	Label lblVersion = new Label();
	Label lblCopyright = new Label();
	Button btnOkay = new Button();

	class SymWindow extends WindowAdapter
	{
		public void windowClosing(WindowEvent event)
		{
			if (event.getSource() == AboutDialog.this)
				dispose();
		}
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			if (event.getSource() == btnOkay)
				dispose();
		}
	}
}
