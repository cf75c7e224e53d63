/*
 * Lets the user pick an LCD panel, a board, a color depth and a protocol from folders and files
 * under the parent's configuration path, and writes the choice back into the parent. The panel is
 * chosen through three cascading Choice lists: size folders, manufacturer subfolders inside them,
 * then .tft files inside those. Boards are .board files in a separate folder. The constructor
 * parses the parent's current settings into the g* fields, which preselect items as each list
 * loads. Item listeners update those fields and reload the lists below a changed one, and only OK
 * copies the fields back to the parent.
 */
package gem;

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
import java.io.File;
import java.io.FilenameFilter;
import java.util.Properties;

public class LCDBoardChooserDialog extends Dialog {
	private static final long serialVersionUID = 1L;
	
	Properties lcdInfo = new Properties();
	Merlinator parent = null;
	
	/**
	 * Hold the name currently picked in each list, without separator or extension; an empty string
	 * means the first entry is taken when that list loads.
	 */
	String gWidth_x_Height = new String("");
	String gManufacturer = new String("");
	String gPartNumber = new String("");
	String gBoardName = new String("");
	String gDispTFT = new String("");

	public LCDBoardChooserDialog(Merlinator parent) {
		super(parent);
		this.parent = parent;
		// With a null layout every component keeps its absolute setBounds position, which
		// addNotify later shifts by the window insets.
		setLayout(null);
		setSize(445,230);
		setFont(new Font("Dialog", Font.PLAIN, 12));
		
		lblWidth_x_Height.setText("1) Width x Height:");
		lblWidth_x_Height.setFont(new Font("Dialog", Font.BOLD, 12));
		lblWidth_x_Height.setAlignment(Label.LEFT);
		add(lblWidth_x_Height);
		lblWidth_x_Height.setBounds(20,10,100,15);
		chcWidth_x_Height.setBounds(130,10,297,25);
		add(chcWidth_x_Height);
		
		lblManufacturer.setText("2) Manufacturer:");
		lblManufacturer.setFont(new Font("Dialog", Font.BOLD, 12));
		lblManufacturer.setAlignment(Label.LEFT);
		add(lblManufacturer);
		lblManufacturer.setBounds(20,32, 95, 15);
		add(chcManufacturer);
		chcManufacturer.setBounds(130,32,297,25);

		lblPartNumber.setText("3) Part Number:");
		lblPartNumber.setFont(new Font("Dialog", Font.BOLD, 12));
		lblPartNumber.setAlignment(Label.LEFT);
		add(lblPartNumber);
		lblPartNumber.setBounds(20,54,95,15);
		add(chcPartNumber);
		chcPartNumber.setBounds(130,54,297,25);

		lblBoardName.setText("Board Name:");
		lblBoardName.setFont(new Font("Dialog", Font.BOLD, 12));
		lblBoardName.setAlignment(Label.LEFT);
		add(lblBoardName);
		lblBoardName.setBounds(20,86, 95, 15);
		add(chcBoardName);
		chcBoardName.setBounds(130,86,297,25);
				
		lblColorDepth.setText("Color Bit Depth:");
		lblColorDepth.setFont(new Font("Dialog", Font.BOLD, 12));
		lblColorDepth.setAlignment(Label.LEFT);
		add(lblColorDepth);
		lblColorDepth.setBounds(20,118,95,15);
		add(chcColorDepth);
		chcColorDepth.setBounds(130,118,297,25);
		chcColorDepth.add("8");
		chcColorDepth.add("32");
		// Preselects the parent's saved depth; select(String) keeps the first item when the saved
		// value is neither listed string, and the protocol below works the same way.
		chcColorDepth.select(Merlinator.cfgOSColorDepth);

		lblProtocol.setText("Protocol:");
		lblProtocol.setFont(new Font("Dialog", Font.BOLD, 12));
		lblProtocol.setAlignment(Label.LEFT);
		add(lblProtocol);
		lblProtocol.setBounds(20,140,95,15);
		add(chcProtocol);
		chcProtocol.setBounds(130,140, 297, 25);
		chcProtocol.add("ASCII");
		chcProtocol.add("CRC");
		chcProtocol.select(parent.cfgOSProtocol);
		
		btnSave.setLabel("OK");
		add(btnSave);
		btnSave.setBackground(Color.lightGray);
		btnSave.setBounds(276,180,60,24);
		
		btnCancel.setLabel("Cancel");
		add(btnCancel);
		btnCancel.setBackground(Color.lightGray);
		btnCancel.setBounds(353,180,72,24);

		setTitle("LCD/Board/OS Chooser");
		
		//*************************************************
		//************* Overhead stuff	******************
		//*************************************************
		SymWindow aSymWindow = new SymWindow();
		this.addWindowListener(aSymWindow);
		
		SymAction lSymAction = new SymAction();
		btnCancel.addActionListener(lSymAction);

		// Color depth and protocol also get this listener, but SymItem ignores them; their values
		// are read only when OK is pressed.
		SymItem lSymItem = new SymItem();
		btnSave.addActionListener(lSymAction);
		chcPartNumber.addItemListener(lSymItem);
		chcWidth_x_Height.addItemListener(lSymItem);
		chcManufacturer.addItemListener(lSymItem);
		chcBoardName.addItemListener(lSymItem);
		chcColorDepth.addItemListener(lSymItem);
		chcProtocol.addItemListener(lSymItem);
		
		//*************************************************
		//***************Loads settings********************
		//*************************************************
		gWidth_x_Height = parent.cfgWidth_x_HeightDir.substring(0, parent.cfgWidth_x_HeightDir.lastIndexOf(File.separator));
		gManufacturer = parent.cfgManufacturerDir.substring(0, parent.cfgManufacturerDir.lastIndexOf(File.separator));
		// A cfgLCDFileName without ".tft" (a passive display's name) gives an empty part number, so
		// loadPartNumber selects the folder's first part. cfgBoardFileName must contain ".board".
		gPartNumber = parent.cfgLCDFileName.contains(".tft") ? parent.cfgLCDFileName.substring(0, parent.cfgLCDFileName.indexOf(".tft")) : "";
		gBoardName = parent.cfgBoardFileName.substring(0, parent.cfgBoardFileName.indexOf(".board"));
		// The LCD lists must load top-down because each level's folder is built from the items
		// selected above it; loadWidth_x_Height calls loadManufacturer, which calls
		// loadPartNumber.
		loadWidth_x_Height();
		loadBoardName();
	}

	public LCDBoardChooserDialog(Merlinator parent, boolean modal) {
		this(parent);
		this.setModal(modal);
	}
	
	/**
	 * The third flag only sets always-on-top; it does not make the dialog visible.
	 */
	public LCDBoardChooserDialog(Merlinator parent, boolean modal, boolean setVisible) {
		this(parent);
		this.setModal(modal);
		this.setAlwaysOnTop(setVisible);
	}
	
	/*
	 * Once the peer exists, grows the dialog by its insets and shifts all
	 * components accordingly (only done once).
	 */
	public void addNotify() {
		// The size is read before super.addNotify because the insets are only known once the peer
		// exists, and growing by them keeps the full 445x230 area for the components.
		Dimension d = getSize();
		super.addNotify();
		if (fComponentsAdjusted)
			return;
		// Adjust components according to the insets
		Insets insets = getInsets();
		setSize(insets.left + insets.right + d.width, insets.top
				+ insets.bottom + d.height);
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++) {
			Point p = components[i].getLocation();
			p.translate(insets.left, insets.top);
			components[i].setLocation(p);
		}
		// Set so that a later addNotify, such as a second showing after dispose, does not shift
		// the components twice.
		fComponentsAdjusted = true;
	}
	boolean fComponentsAdjusted = false;

	public LCDBoardChooserDialog(Merlinator parent, String title, boolean modal) {
		this(parent,modal);
		this.setTitle(title);
	}
	
	public void setVisible(boolean b)
	{
		if(b) {
			Rectangle bounds = getParent().getBounds();
			// Only on showing: the dialog goes 20 pixels right of the parent's left edge but at a
			// fixed screen y of 50, so a parent at x=300 puts it at (320, 50).
			setLocation(bounds.x + 20, 50);
		}
		super.setVisible(b);
	}
	
	//*************************************************
	//*************Dialog window stuff	**************
	//*************************************************
	Button btnCancel = new Button();
	Button btnSave = new Button();
	Label lblWidth_x_Height = new Label();
	Label lblManufacturer = new Label();
	Label lblPartNumber = new Label();
	Label lblBoardName = new Label();
	Label lblColorDepth = new Label();
	Label lblProtocol = new Label();
	Choice chcWidth_x_Height = new Choice();
	Choice chcManufacturer = new Choice();
	Choice chcPartNumber = new Choice();
	Choice chcBoardName = new Choice();
	Choice chcColorDepth = new Choice();
	Choice chcProtocol = new Choice();
	
	//*************************************************
	//**********Board choice load stuff		**********
	//*************************************************
	public void loadWidth_x_Height()
	{
		// The path is built by plain concatenation, so globalConfigPath must end with a separator;
		// loadManufacturer appends the size right after cfgLCDDir, so that must end with one too.
		File dir = new File(parent.globalConfigPath.concat(parent.cfgLCDDir));
		if (dir.isDirectory())
		{
			String[] strDisp = dir.list();
			
			//JUST USE A SIMPLE EXCHANGE SORT
			for (int j = 0; j < strDisp.length; j++) {
				for (int i = j + 1; i < strDisp.length; i++) {
					if (strDisp[i].compareTo(strDisp[j]) < 0) {
						String t = strDisp[j];
						strDisp[j] = strDisp[i];
						strDisp[i] = t;
					}
				}
			}
			for (int i = 0; i < strDisp.length; i++)
			{
				String tmpWidth = strDisp[i];               //Get list names
				File subDir = new File(dir, tmpWidth);
				// Only subfolders become sizes; plain files in the LCD folder are skipped.
				if (subDir.isDirectory()) {
					chcWidth_x_Height.addItem(tmpWidth);        //Add the list to the display object
				}
			}
			// select(String) leaves the current item selected when the saved name is not listed,
			// while the field keeps the saved name; select(0) throws IllegalArgumentException on
			// an empty list, which is swallowed and leaves the field empty.
			try {
				if (!gWidth_x_Height.equals(""))
					chcWidth_x_Height.select(gWidth_x_Height);
				else {
					chcWidth_x_Height.select(0);
					gWidth_x_Height = chcWidth_x_Height.getSelectedItem();
				}
			} catch (IllegalArgumentException e) {}
		} else {		
			// The error text becomes a selectable item; loadManufacturer then treats it as a size
			// folder, finds none, and shows its own error.
			chcWidth_x_Height.addItem("Error: Cannot find the Configuration\\LCD Directory");
		}
		loadManufacturer();
	}
	public void loadManufacturer()
	{
		String width = chcWidth_x_Height.getSelectedItem();
		// A null selection from an empty size list goes straight to the error branch.
		File dir = (width == null) ? null : new File(parent.globalConfigPath.concat(parent.cfgLCDDir).concat(width));
		if (dir != null && dir.isDirectory())
		{
			String[] strDisp = dir.list();
			//SORT IT
			for (int j = 0; j < strDisp.length; j++) {
				for (int i = j + 1; i < strDisp.length; i++) {
					if (strDisp[i].compareTo(strDisp[j]) < 0) {
						String t = strDisp[j];
						strDisp[j] = strDisp[i];
						strDisp[i] = t;
					}
				}
			}
			// Cleared first because this runs again on every size change.
			chcManufacturer.removeAll();
			for (int i = 0; i < strDisp.length; i++)
			{
				String tmpManu = strDisp[i];                        //Get list names		
				File subDir = new File(dir, tmpManu);
				if (subDir.isDirectory()) {
					chcManufacturer.addItem(tmpManu);                  //Add the list to the display object
				}
			}
			try {
				if (!gManufacturer.equals(""))
					chcManufacturer.select(gManufacturer);
				else {
					chcManufacturer.select(0);
					gManufacturer = chcManufacturer.getSelectedItem();
				}
			} catch (IllegalArgumentException e) {}
		} else {		
			chcManufacturer.addItem("Error: Cannot find the Configuration\\LCD Directory");
		}
		loadPartNumber();
	}
	public void loadPartNumber()
	{
		String width = chcWidth_x_Height.getSelectedItem();
		String manu = chcManufacturer.getSelectedItem();
		File dir = (width == null || manu == null) ? null : new File(parent.globalConfigPath.concat(parent.cfgLCDDir).concat(width).concat(File.separator).concat(manu));
		// Keeps names ending in "tft"; OnlyIni checks only the ending, not for a dot.
		FilenameFilter fileFilter = new OnlyIni("tft");
		if (dir != null && dir.isDirectory())
		{
			String[] strPartNumber = dir.list(fileFilter);
			// strDisp is the same array, so the extension is stripped in place at the first
			// ".tft": "ABC123.tft" becomes "ABC123".
			String[] strDisp = strPartNumber;
			for (int i = 0; i < strPartNumber.length; i++)
				strDisp[i] = strPartNumber[i].substring(0, strPartNumber[i].indexOf(".tft"));
			//SORT IT
			for (int j = 0; j < strDisp.length; j++) {
				for (int i = j + 1; i < strDisp.length; i++) {
					if (strDisp[i].compareTo(strDisp[j]) < 0) {
						String t = strDisp[j];
						strDisp[j] = strDisp[i];
						strDisp[i] = t;
					}
				}
			}
			//Remove, then add all
			chcPartNumber.removeAll();
			for (int i = 0; i < strDisp.length; i++)
			{
				String tmpDisplay = strDisp[i];                     //Get list names
				chcPartNumber.addItem(tmpDisplay);                  //Add the list to the display object	
			}
			try {
				// gPartNumber is empty after a size or manufacturer change, so the new folder's
				// first part is selected and recorded.
				if (!gPartNumber.equals(""))
					chcPartNumber.select(gPartNumber);
				else {
					chcPartNumber.select(0);
					gPartNumber = chcPartNumber.getSelectedItem();
				}
			} catch (IllegalArgumentException e) {}
		} else {		
			chcPartNumber.addItem("Error: Cannot find the Configuration\\LCD Directory");
		}
	}

	public void loadBoardName()
	{
		//Board names
		File dir = new File(parent.globalConfigPath.concat(parent.cfgBoardDir));
		FilenameFilter fileFilter = new OnlyIni("board");
		if (dir.isDirectory())
		{
			// Same in-place stripping as loadPartNumber: "Main.board" is listed as "Main".
			String[] strBoardName = dir.list(fileFilter);
			String[] strDisp = strBoardName;
			for (int i = 0; i < strBoardName.length; i++)
				strDisp[i] = strBoardName[i].substring(0, strBoardName[i].indexOf(".board"));
			//SORT IT
			for (int j = 0; j < strDisp.length; j++) {
				for (int i = j + 1; i < strDisp.length; i++) {
					if (strDisp[i].compareTo(strDisp[j]) < 0) {
						String t = strDisp[j];
						strDisp[j] = strDisp[i];
						strDisp[i] = t;
					}
				}
			}
			//Remove, then add all
			chcBoardName.removeAll();
			for (int i = 0; i < strDisp.length; i++)
			{
				String tmpDisplay = strDisp[i];                    //Get list names
				chcBoardName.addItem(tmpDisplay);                  //Add the list to the display object	
			}
			try {
				if (!gBoardName.equals(""))
					chcBoardName.select(gBoardName);
				else {
					chcBoardName.select(0);
					gBoardName = chcBoardName.getSelectedItem();
				}
			} catch (IllegalArgumentException e) {}
		} else {		
			chcBoardName.addItem("Error: Cannot find the Configuration\\Board Directory");
		}
	}
	
	//*************************************************
	//***********This controls the "X" in the window***
	//*************************************************
	class SymWindow extends java.awt.event.WindowAdapter
	{
		public void windowClosing(java.awt.event.WindowEvent event)
		{	
			Object object = event.getSource();
			// Ignores closing events from any other window this adapter might be registered on.
			if (object == LCDBoardChooserDialog.this)
				LCDBoardChooserDialog_WindowClosing(event);
		}
	}
	
	/**
	 * Closing with the window's X discards the choice just like Cancel; nothing is written to the
	 * parent.
	 */
	void LCDBoardChooserDialog_WindowClosing(java.awt.event.WindowEvent event)
	{
		setVisible(false);
		dispose();
	}
	
	//*************************************************
	//***********This controls the button events******
	//*************************************************
	class SymAction implements java.awt.event.ActionListener
	{
		public void actionPerformed(java.awt.event.ActionEvent event)
		{
			Object object = event.getSource();
			if (object == btnCancel)
				btnCancel_ActionPerformed(event);
			else if (object == btnSave)
				btnSave_ActionPerformed(event);
		}
	}
	
	void btnCancel_ActionPerformed(java.awt.event.ActionEvent event)
	{
		// The g* fields are never copied to the parent here, so its settings stay as they were.
		dispose();
	}
		
	
	//*************************************************
	//***********This controls the list events*********
	//*************************************************
	class SymItem implements java.awt.event.ItemListener
	{
		public void itemStateChanged(java.awt.event.ItemEvent event)
		{
			Object object = event.getSource();
			// Color depth and protocol have no branch because saveLCDSettings reads their
			// selections directly.
			if (object == chcPartNumber)
				chcPartNumber_ItemStateChanged(event);
			else if (object == chcWidth_x_Height)
				chcWidth_x_Height_ItemStateChanged(event);
			else if (object == chcManufacturer)
				chcManufacturer_ItemStateChanged(event);
			else if (object == chcBoardName)
				chcBoardName_ItemStateChanged(event);
		}
	}
	
	//*************************************************
	//******Stores the chosen settings in the parent***
	//*************************************************
	boolean saveLCDSettings()
	{
		
		// Reverses the constructor's parsing: folder names get the separator back and file names
		// their extension, e.g. "ABC123" becomes "ABC123.tft".
		parent.cfgManufacturerDir = gManufacturer.concat(File.separator);
		parent.cfgWidth_x_HeightDir = gWidth_x_Height.concat(File.separator);
		parent.cfgLCDFileName = gPartNumber.concat(".tft");
		parent.cfgBoardFileName = gBoardName.concat(".board");
		// Color depth is stored in a static field of Merlinator, while protocol is stored in an
		// instance field.
		Merlinator.cfgOSColorDepth = chcColorDepth.getSelectedItem();
		parent.cfgOSProtocol = chcProtocol.getSelectedItem();
		
		// Runs only after all six values have been assigned to the parent.
		parent.loadGlobalConfigs();

		// Always true, so btnSave_ActionPerformed always disposes the dialog.
		return true;
	}

	void btnSave_ActionPerformed(java.awt.event.ActionEvent event)
	{
		// Runs before the new settings are stored, whatever saveLCDSettings returns.
		parent.enableFlash_Save(false);
		if(saveLCDSettings())
			dispose();	
	}

	void chcWidth_x_Height_ItemStateChanged(java.awt.event.ItemEvent event)
	{
		// On a real size change the manufacturer and part are cleared, so the reload takes the
		// first entries of the new size's folder rather than searching for the old names.
		if (!gWidth_x_Height.equals(chcWidth_x_Height.getSelectedItem()))
		{
			gWidth_x_Height = chcWidth_x_Height.getSelectedItem();
			gManufacturer = "";
			gPartNumber = "";
			loadManufacturer();
		}
	}
	
	void chcManufacturer_ItemStateChanged(java.awt.event.ItemEvent event)
	{
		// Clearing gPartNumber makes loadPartNumber take the new folder's first part.
		if (!gManufacturer.equals(chcManufacturer.getSelectedItem()))
		{
			gManufacturer = chcManufacturer.getSelectedItem();
			gPartNumber = "";
			loadPartNumber();
		}
	}
	
	void chcPartNumber_ItemStateChanged(java.awt.event.ItemEvent event)
	{
		// Only records the name; no other list depends on the part or the board, so nothing
		// reloads.
		if (!gPartNumber.equals(chcPartNumber.getSelectedItem()))
			gPartNumber = chcPartNumber.getSelectedItem();
	}
	
	void chcBoardName_ItemStateChanged(java.awt.event.ItemEvent event)
	{
		if (!gBoardName.equals(chcBoardName.getSelectedItem()))
			gBoardName = chcBoardName.getSelectedItem();
	}
}
