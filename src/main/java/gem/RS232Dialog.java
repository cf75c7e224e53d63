/*
 * An AWT dialog for choosing the serial link settings: comm type, port, flash programming rate and
 * uP comm rate. The constructor places every widget at a fixed position, registers the listeners,
 * then loads the port list and the stored rates from the parent's serCfg and rs232 fields.
 * Selection listeners keep commPort, baudRate and wakeupRate current and rebuild the title. OK
 * maps the rates to bit-rate indexes, writes them back to the parent, calls saveCfgRS232 and sets
 * grb_programOK. OK, Cancel and window close all clear the parent's grb_inDialog and dispose the
 * dialog.
 */
package gem;

import Serialio.SerialPortLocal;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class RS232Dialog extends Dialog
{
	private static final long serialVersionUID = 1L;
	Merlinator parent;
	
	public RS232Dialog(Merlinator parent)
	{
		super(parent);
		this.parent = parent;
		// With no layout manager, each setBounds below is an absolute position. addNotify later
		// shifts every component by the frame insets.
		setLayout(null);
		setFont(new Font("Dialog", Font.PLAIN, 12));
		setSize(320, 240);
		// This goes through the override further down; with false it skips the centering and only
		// hides the dialog.
		setVisible(false);
		lblType.setText("Comm Type:");
		lblType.setAlignment(Label.RIGHT);
		add(lblType);
		lblType.setBounds(24, 12, 112, 36);
		chcType.addItem("RS232");
		chcType.addItem("USB");
		add(chcType);
		chcType.setBounds(148, 20, 80, 25);
		lblPort.setText("Comm Port:");
		lblPort.setAlignment(Label.RIGHT);
		add(lblPort);
		lblPort.setBounds(24, 48, 112, 36);
		add(chcPort);
		chcPort.setBounds(148, 56, 80, 25);
		btnRefresh.setLabel("Refresh");
		add(btnRefresh);
		btnRefresh.setBackground(Color.lightGray);
		btnRefresh.setBounds(248, 54, 60, 24);
		lblMode.setText("Boot Mode Type:");
		lblMode.setAlignment(Label.RIGHT);
		lblMode.setBounds(24, 84, 112, 36);
		chcMode.addItem("Program Mode");
		chcMode.addItem("Run Mode");
		chcMode.setBounds(148, 92, 110, 25);
		
		lblBaud.setText("Flash Programming Rate:");
		lblBaud.setAlignment(Label.RIGHT);
		add(lblBaud);
		lblBaud.setBounds(24, 120, 112, 33);
		// These strings must be exactly Integer.toString of the rates. setCommChoices selects
		// items by that string, chcBaud_ItemStateChanged parses them with Integer.parseInt, and
		// btnOkay_ActionPerformed maps the same seven values to indexes 12 down to 6.
		chcBaud.addItem("230400");
		chcBaud.addItem("115200");
		chcBaud.addItem("57600");
		chcBaud.addItem("38400");
		chcBaud.addItem("19200");
		chcBaud.addItem("9600");
		chcBaud.addItem("4800");
		add(chcBaud);
		chcBaud.setBounds(148, 128, 80, 25);
		
		lblWakeup.setText("uP Comm Rate:");
		lblWakeup.setAlignment(Label.RIGHT);
		add(lblWakeup);
		lblWakeup.setBounds(24, 156, 112, 33);
		chcWakeup.addItem("230400");
		chcWakeup.addItem("115200");
		chcWakeup.addItem("57600");
		chcWakeup.addItem("38400");
		chcWakeup.addItem("19200");
		chcWakeup.addItem("9600");
		chcWakeup.addItem("4800");
		add(chcWakeup);
		chcWakeup.setBounds(148, 164, 80, 25);
		
		lblDelay.setText("USB Reset Delay:");
		lblDelay.setAlignment(Label.RIGHT);
		add(lblDelay);
		// The delay row uses the same position as the baud row, so the two rows are not meant to
		// be visible together.
		lblDelay.setBounds(24, 120, 112, 33);
		chcDelay.addItem("1 second");
		chcDelay.addItem("1.5 seconds");
		chcDelay.addItem("2 seconds");
		chcDelay.addItem("2.5 seconds");
		chcDelay.addItem("3 seconds");
		chcDelay.addItem("3.5 seconds");
		chcDelay.addItem("4 seconds");
		chcDelay.addItem("5 seconds");
		add(chcDelay);
		chcDelay.setBounds(148, 128, 110, 25);
		btnOkay.setLabel("OK");
		add(btnOkay);
		btnOkay.setBackground(Color.lightGray);
		btnOkay.setBounds(12, 204, 60, 24);
		btnCancel.setLabel("CANCEL");
		add(btnCancel);
		btnCancel.setBackground(Color.lightGray);
		btnCancel.setBounds(222, 204, 84, 24);
		setTitle("COM Port:");

		// Window Listener
		SymWindow aSymWindow = new SymWindow();
		this.addWindowListener(aSymWindow);

		// ItemListeners
		SymItem lSymItem = new SymItem();
		chcType.addItemListener(lSymItem);
		chcPort.addItemListener(lSymItem);
		chcMode.addItemListener(lSymItem);
		chcBaud.addItemListener(lSymItem);
		chcWakeup.addItemListener(lSymItem);
		chcDelay.addItemListener(lSymItem);

		// Action Listener
		SymAction lSymAction = new SymAction();
		btnOkay.addActionListener(lSymAction);
		btnRefresh.addActionListener(lSymAction);
		btnCancel.addActionListener(lSymAction);

		// Set the chcPort to proper COM port, chcBaud and chcWakeup
		setPortChoices();
		setCommChoices();
		updateDialog();
	}

	public RS232Dialog(Merlinator parent, boolean modal)
	{
		// The base constructor builds and wires everything; this one only adds modality.
		this(parent);
		setModal(modal);
	}

	/**
	 * Windows needs to be displayed to get the frame dimensions. This method positions
	 * all of the components.
	 */
	public void addNotify()
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension size = getSize();

		// The size is captured before the peer exists. After super.addNotify, getInsets returns
		// the real frame insets.
		super.addNotify();
		// The flag stops a second addNotify from shifting the components again. With insets of 4
		// on the left, right and bottom and 23 on top, the size becomes 328 x 267 and a component
		// at (24,12) moves to (28,35).
		if (fComponentsAdjusted)
			return;
		// Adjust components according to the insets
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
	public RS232Dialog(Merlinator parent, String title, boolean modal)
	{
		this(parent, modal);
		setTitle(title);
	}

	public void setVisible(boolean b)
	{
		if (b)
		{
			// Centers the dialog on its parent. A parent at x=100 with width 800 and a dialog
			// width of 328 gives x = 100 + (800-328)/2 = 336.
			Rectangle bounds = getParent().getBounds();
			Rectangle abounds = getBounds();
			setLocation(bounds.x + (bounds.width - abounds.width) / 2, bounds.y + (bounds.height - abounds.height) / 2);
		}
		super.setVisible(b);
	}

	Label lblType = new Label();
	Choice chcType = new Choice();
	Label lblPort = new Label();
	Choice chcPort = new Choice();
	Label lblMode = new Label();
	Choice chcMode = new Choice();
	Label lblBaud = new Label();
	Choice chcBaud = new Choice();
	Label lblWakeup = new Label();
	Choice chcWakeup = new Choice();

	Label lblDelay = new Label();
	Choice chcDelay = new Choice();

	
	TextField txtBaud = new TextField();
	Button btnRefresh = new Button();
	Button btnOkay = new Button();
	Button btnCancel = new Button();
	
// Comm Port parameters store

	int baudRate;
	/**
	 * Together with baudRate, these fields hold the working selection. They are written back to
	 * the parent only when OK is pressed.
	 */
	int wakeupRate;
	String commPort;

	
	public void updateDialog()
	{
		// USB hides both rate rows and RS232 shows them; the delay row stays hidden in both
		// branches.
		if (chcType.getSelectedItem().equals("USB"))
		{
			lblBaud.setVisible(false);
			chcBaud.setVisible(false);
			lblWakeup.setVisible(false);
			chcWakeup.setVisible(false);
			if (chcMode.getSelectedItem().equals("Program Mode"))
			{
				lblDelay.setVisible(false);
				chcDelay.setVisible(false);
			}
			else // "Run Mode"
			{
				lblDelay.setVisible(false);
				chcDelay.setVisible(false);
			}
		}
		else
		{
			lblBaud.setVisible(true);
			chcBaud.setVisible(true);
			lblWakeup.setVisible(true);
			chcWakeup.setVisible(true);
			lblDelay.setVisible(false);
			chcDelay.setVisible(false);
		}

		// Revalidates after the visibility changes so the dialog redraws its layout.
		this.validate();
		updateTitle();      //  Construct the title from port and baud
	}

	/**
	 * Update the title of the dialog from the current values
	 */
	public void updateTitle()
	{
		// If the port list is empty, commPort is null (Choice.getSelectedItem returns null with no
		// selection), and the title reads "null at ...".
		setTitle(commPort + " at " + Integer.toString(baudRate) + "bps");
	}

	/**
	 * Set the combo box choices for the COM Port
	 * *NOTE - double exception checking
	 */
	public void setPortChoices()
	{
		String names[];

		int count = 0;
		try
		{
			// If the port query throws, four fixed COM names are offered instead.
			names = SerialPortLocal.getPortList();
		}
		catch(Exception e)
		{
			names = new String[4];
			names[0] = new String("COM1");
			names[1] = new String("COM2");
			names[2] = new String("COM3");
			names[3] = new String("COM4");
		}

		// Simple bubble sort of the port names
       if (names.length > 1)
       {
           int lastSwap;
           // lastSwap records the index of the last swap in a pass. Elements past it are already
           // in place, so the next pass stops there, and a pass with no swap beyond index 0 ends
           // the loop. Example: [COM3,COM1,COM2] becomes [COM1,COM2,COM3] in the first pass with
           // lastSwap=1, and the second pass makes no swap. compareTo is lexicographic, so COM10
           // sorts before COM2.
           int searchMax = names.length - 1;
           do
           {
               lastSwap = 0;
               for (int i=0; i<searchMax; i++)
               {
                   String swapString = names[i + 1];
                   if (names[i].compareTo (swapString) > 0)
                   {
                        names[i + 1] = names[i];
                        names[i] = swapString;
                        lastSwap = i;
                   }
               }
               searchMax = lastSwap;
           } while (lastSwap != 0);
       }

      
		try
		{
			// Clearing first lets Refresh rebuild the list. count ends as the index of the port
			// that serCfg currently names, or the last such index if a name repeats; it stays 0
			// when nothing matches, so the first port is chosen.
			chcPort.removeAll();
			for (int i = 0; i < names.length; i++)
			{
				chcPort.addItem(names[i]);
				if (names[i].equals(parent.serCfg.getPortNameString()) )
				{
					count = i;
				}
			}
		}
		catch (Exception e)
		{
		}
		try
		{
			// On an empty list, select(0) throws IllegalArgumentException, which is ignored here.
			chcPort.select(count);
		}
		catch (IllegalArgumentException e)
		{
		}

		commPort = chcPort.getSelectedItem();
	}


	/**
	 * Set the combo box choices for the Baud and Wakeup
	 */
	public void setCommChoices()
	{
		// The parent stores rates as indexes; getBitRateNumber turns each index into the number
		// shown in the choices.
		baudRate = parent.serCfg.getBitRateNumber(parent.rs232BitRateIndex);
		wakeupRate = parent.serCfg.getBitRateNumber(parent.rs232WakeUpIndex);

		chcBaud.select(Integer.toString(baudRate));
		chcWakeup.select(Integer.toString(wakeupRate));
		// rs232CommType holds the item text "RS232" or "USB", as written back by OK.
		chcType.select(parent.rs232CommType);
	}


	/**
	 * Converts a delay in milliseconds to its chcDelay label. Any value not listed falls back to
	 * "1.5 seconds", matching the 1500 fallback of getDelayNumber below.
	 */
	String getDelayString(int delay)
	{
		switch (delay)
		{
			case 1000:
				return "1 second";
			case 1500:
				return "1.5 seconds";
			case 2000:
				return "2 seconds";
			case 2500:
				return "2.5 seconds";
			case 3000:
				return "3 seconds";
			case 3500:
				return "3.5 seconds";
			case 4000:
				return "4 seconds";
			case 5000:
				return "5 seconds";
			default:
				return "1.5 seconds";
		}
	}


	/**
	 * Converts a chcDelay label back to milliseconds; an unknown string gives 1500.
	 */
	int getDelayNumber(String strDelay)
	{
		if (strDelay.equals("1 second"))
			return 1000;
		else if (strDelay.equals("1.5 seconds"))
			return 1500;
		else if (strDelay.equals("2 seconds"))
			return 2000;
		else if (strDelay.equals("2.5 seconds"))
			return 2500;
		else if (strDelay.equals("3 seconds"))
			return 3000;
		else if (strDelay.equals("3.5 seconds"))
			return 3500;
		else if (strDelay.equals("4 seconds"))
			return 4000;
		else if (strDelay.equals("5 seconds"))
			return 5000;
		else
			return 1500;
	}


	class SymWindow extends WindowAdapter
	{
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();
			if (object == RS232Dialog.this)
				RS232Dialog_WindowClosing(event);
		}
	}

	/**
	 * Closing the window leaves grb_programOK unchanged, so only OK signals that the settings were
	 * accepted.
	 */
	void RS232Dialog_WindowClosing(WindowEvent event)
	{
		parent.grb_inDialog = false;
		this.dispose();
	}

	/**
	 * Routes each selection change by comparing the event source with each choice field.
	 */
	class SymItem implements ItemListener
	{
		public void itemStateChanged(ItemEvent event)
		{
			Object object = event.getSource();
			if (object == chcType)
				chcType_ItemStateChanged(event);
			
			if (object == chcPort)
				chcPort_ItemStateChanged(event);
			
			if (object == chcMode)
				chcMode_ItemStateChanged(event);
			
			if (object == chcBaud)
				chcBaud_ItemStateChanged(event);
			
			if (object == chcWakeup)
				chcWakeup_ItemStateChanged(event);
		}
	}

	void chcType_ItemStateChanged(ItemEvent event)
	{
		updateDialog();
	}

	void chcPort_ItemStateChanged(ItemEvent event)
	{
		commPort = chcPort.getSelectedItem();
		updateTitle();
	}

	void chcMode_ItemStateChanged(ItemEvent event)
	{
		updateDialog();
	}

	void chcBaud_ItemStateChanged(ItemEvent event)
	{
		// Every chcBaud item is a plain number, so the parse always has a valid string.
		baudRate = Integer.parseInt(chcBaud.getSelectedItem());
		updateTitle();
	}

	void chcWakeup_ItemStateChanged(ItemEvent event)
	{
		// The wakeup rate is not part of the title, so no title refresh is needed here.
		wakeupRate = Integer.parseInt(chcWakeup.getSelectedItem());
	}


	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == btnOkay)
				btnOkay_ActionPerformed(event);
			
			if (object == btnCancel)
				btnCancel_ActionPerformed(event);
			
			if (object == btnRefresh)
				btnRefresh_ActionPerformed(event);
		}
	}

	void btnOkay_ActionPerformed(ActionEvent event)
	{
		try
		{
			parent.serCfg.setPortName(commPort);
			parent.rs232CommPort = commPort;
			parent.rs232CommType = chcType.getSelectedItem();

			// Maps the rate to the index that getBitRateNumber reads back in setCommChoices; for
			// example, 57600 maps to index 10. The same index goes to both serCfg and
			// rs232BitRateIndex, and any unlisted rate falls back to index 11.
			switch (baudRate)
			{
				case 230400:
					parent.serCfg.setBitRate(12);
					parent.rs232BitRateIndex = 12;
					break;

				case 115200:
					parent.serCfg.setBitRate(11);
					parent.rs232BitRateIndex = 11;
					break;

				case 57600:
					parent.serCfg.setBitRate(10);
					parent.rs232BitRateIndex = 10;
					break;

				case 38400:
					parent.serCfg.setBitRate(9);
					parent.rs232BitRateIndex = 9;
					break;

				case 19200:
					parent.serCfg.setBitRate(8);
					parent.rs232BitRateIndex = 8;
					break;

				case 9600:
					parent.serCfg.setBitRate(7);
					parent.rs232BitRateIndex = 7;
					break;

				case 4800:
					parent.serCfg.setBitRate(6);
					parent.rs232BitRateIndex = 6;
					break;

				default:
					parent.serCfg.setBitRate(11);
					parent.rs232BitRateIndex = 11;
			}

			// The wakeup rate is only stored as an index on the parent and is not applied to
			// serCfg here.
			switch (wakeupRate)
			{
				case 230400:
					parent.rs232WakeUpIndex = 12;
					break;

				case 115200:
					parent.rs232WakeUpIndex = 11;
					break;

				case 57600:
					parent.rs232WakeUpIndex = 10;
					break;

				case 38400:
					parent.rs232WakeUpIndex = 9;
					break;

				case 19200:
					parent.rs232WakeUpIndex = 8;
					break;

				case 9600:
					parent.rs232WakeUpIndex = 7;
					break;

				case 4800:
					parent.rs232WakeUpIndex = 6;
					break;

				default:
					parent.rs232WakeUpIndex = 11;
			}
		}
		catch(IllegalArgumentException e)
		{
		}

		// This runs even if the block above threw IllegalArgumentException, so any values assigned
		// before the throw are saved.
		parent.saveCfgRS232();

		// grb_programOK is set only here; Cancel and window close skip it.
		parent.grb_programOK = true;
		parent.grb_inDialog = false;
		this.dispose();
	}

	void btnCancel_ActionPerformed(ActionEvent event)
	{
		parent.grb_inDialog = false;
		this.dispose();
	}

	void btnRefresh_ActionPerformed(ActionEvent event)
	{
		// Rebuilds the port list and reselects the port that serCfg names, not the port currently
		// selected in the dialog.
		setPortChoices();
	}
}
