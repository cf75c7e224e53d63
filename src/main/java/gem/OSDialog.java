package gem;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * Message box with an OK button. The message is word-wrapped onto as many labels as it needs and
 * the dialog grows to fit them.
 */
public class OSDialog extends Dialog
{
	private static final long serialVersionUID = 1L;
	private static final int TEXT_WIDTH = 400;
	private static final int LINE_HEIGHT = 18;

	public OSDialog(Frame parent, boolean modal, String message)
	{
		super(parent, modal);
		// With a null layout the bounds set below are absolute client positions; addNotify shifts
		// them by the insets.
		setLayout(null);
		setFont(new Font("Dialog", Font.PLAIN, 12));
		setResizable(false);
		// A null message shows as a single empty line, because wrap("") returns one empty string.
		Vector<String> lines = wrap(message == null ? "" : message, getFontMetrics(getFont()));
		int y = 12;
		for (int i = 0; i < lines.size(); i++)
		{
			Label lbl = new Label(lines.elementAt(i));
			add(lbl);
			// The label is 12 pixels wider than the wrap width, which gives slack for measuring
			// differences.
			lbl.setBounds(12, y, TEXT_WIDTH + 12, LINE_HEIGHT);
			y += LINE_HEIGHT;
		}
		btnOkay.setLabel("OK");
		add(btnOkay);
		btnOkay.setBackground(Color.lightGray);
		// The button is centred in the 424-wide client area: (424 - 60) / 2 = 182.
		btnOkay.setBounds((TEXT_WIDTH + 24 - 60) / 2, y + 12, 60, 24);
		// The height is the text lines plus a 12 gap, the 24-high button and a 12 bottom margin,
		// which is y + 48.
		setSize(TEXT_WIDTH + 24, y + 48);
		setTitle("Amulet GEMcompiler");

		this.addWindowListener(new SymWindow());
		btnOkay.addActionListener(new SymAction());
	}

	/**
	 * Splits the message into lines no wider than TEXT_WIDTH, breaking at spaces; a newline in the
	 * message always starts a new line.
	 */
	static Vector<String> wrap(String message, FontMetrics fm)
	{
		Vector<String> lines = new Vector<String>();
		// Splits on both LF and CRLF; a lone CR is not a break. split also drops trailing empty
		// strings, so newlines at the end add no lines.
		String paragraphs[] = message.split("\r?\n");
		for (int p = 0; p < paragraphs.length; p++)
		{
			// Trimming keeps a leading space from making an empty first word. A blank paragraph
			// still adds one empty line.
			String words[] = paragraphs[p].trim().split(" +");
			String line = "";
			for (int i = 0; i < words.length; i++)
			{
				String test = line.length() == 0 ? words[i] : line + " " + words[i];
				// The first word always goes onto the line, so a word wider than TEXT_WIDTH gets a
				// line of its own and is never split.
				if (line.length() > 0 && fm.stringWidth(test) > TEXT_WIDTH)
				{
					lines.addElement(line);
					line = words[i];
				}
				else
					line = test;
			}
			lines.addElement(line);
		}
		return lines;
	}

	/**
	 * The size and positions above describe the client area; once the peer exists the window grows
	 * by the insets and every component shifts by the top-left inset, once.
	 */
	public void addNotify()
	{
		// The size is read before the peer exists, while it still holds the client size set in the
		// constructor.
		Dimension size = getSize();
		super.addNotify();
		// addNotify can run again after removeNotify. This flag makes sure the inset growth and
		// shift are applied only once.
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
		// A dialog without a parent keeps its current location.
		if (b && getParent() != null)
		{
			Rectangle bounds = getParent().getBounds();
			Rectangle abounds = getBounds();
			setLocation(bounds.x + (bounds.width - abounds.width) / 2, bounds.y + (bounds.height - abounds.height) / 2);
		}
		super.setVisible(b);
	}

	Button btnOkay = new Button();

	class SymWindow extends WindowAdapter
	{
		public void windowClosing(WindowEvent event)
		{
			// Only closing this dialog disposes it.
			if (event.getSource() == OSDialog.this)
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
