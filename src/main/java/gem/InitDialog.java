package gem;

import Serialio.SerialPortLocal;

import java.awt.Button;
import java.awt.Checkbox;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/** This class is the dialog used on initalization of the GEMCompiler.
 * It allows for the selection of the various dependant files. 
 */
public class InitDialog extends Dialog 
{

	private static final long serialVersionUID = 1L; // To get rid of serialVersionUID warning

	Merlinator parent;
	String commPort;    
    public static final String SERIAL_NUMBER_NO_KIT = "None";
    public static final String COLOR_DEPTH_8 = "8 Bits/Pixel";    // Color depth drop down entries
    public static final String COLOR_DEPTH_32 = "32 Bits/Pixel";
    public static final String COLOR_DEPTH_POST_TEXT = " Bits/Pixel"; // Text following the depth number in the drop down

    // Used for state changes on drop downs.  Reset to blank when the options change to reload the config files.
	String gWidth_x_Height = new String("");     //name of the selected LCD folder
	String gManufacturer = new String("");       //name of the selected Manufacturer
	String gPartNumber = new String("");         //name of the selected Part Number
    String gBoard = new String("");              //name of the selected board
	String gColorDepth = new String("");         //name of the selected Color Depth
	String gProtocol = new String("");           //name of the selected Protocol
    String gRotation = new String("");           //name of the selected Rotation

    Properties roConfig = new Properties();

    int gSerialIndex = 0;
	
    public InitDialog(Merlinator parent)
	{
		super(parent);

		this.parent = parent;

		setLayout(null);
		setFont(new Font("SansSerif", Font.PLAIN, 12));
		setSize(480,430);
		setVisible(false);
		lblNotice1.setText("Important Notice:");
		lblNotice2.setText("LCD module can now be placed in Run");
		lblNotice3.setText("Mode (DIP switch 1 to ON) when programming.");
		lblNotice1.setAlignment(Label.LEFT);
		lblNotice2.setAlignment(Label.LEFT);
		lblNotice3.setAlignment(Label.LEFT);
		lblNotice1.setFont(new Font("SansSerif", Font.BOLD, 16));
		lblNotice2.setFont(new Font("SansSerif", Font.BOLD, 14));
		lblNotice3.setFont(new Font("SansSerif", Font.BOLD, 14));
		lblNotice1.setForeground(Color.red);
		lblNotice2.setForeground(Color.red);
		lblNotice3.setForeground(Color.red);
		add(lblNotice1);
		add(lblNotice2);
		add(lblNotice3);
		lblNotice1.setBounds(14, 10, 135, 20);
		lblNotice2.setBounds(150, 10, 320, 20);
		lblNotice3.setBounds(14, 30, 460, 20);
		lblWelcome1.setText("Before using the GEMcompiler, ensure the LCD module has been powered and ");
		lblWelcome2.setText("connected to the PC via the included USB cable. The USB driver file can be");
		lblWelcome3.setText("found in the GEMcompiler\\USB Drivers folder. If the USB driver is not installed yet,");
		lblWelcome4.setText("install the USB driver and hit the Refresh button to refresh the port list.");
		lblWelcome5.setText("Once the USB driver is installed, select the new comm port that was added.");
		lblWelcome1.setAlignment(Label.LEFT);
		lblWelcome2.setAlignment(Label.LEFT);
		lblWelcome3.setAlignment(Label.LEFT);
		lblWelcome4.setAlignment(Label.LEFT);
		lblWelcome5.setAlignment(Label.LEFT);
		add(lblWelcome1);
		add(lblWelcome2);
		add(lblWelcome3);
		add(lblWelcome4);
		add(lblWelcome5);
		lblWelcome1.setBounds(14, 60, 460, 14);
		lblWelcome2.setBounds(14, 75, 460, 14);
		lblWelcome3.setBounds(14, 90, 460, 14);
		lblWelcome4.setBounds(14, 105, 460, 14);
		lblWelcome5.setBounds(14, 148, 460, 14);
		lblPort.setText("Comm Port:");
		lblPort.setAlignment(Label.LEFT);
		lblPort.setFont(new Font("Dialog", Font.BOLD, 12));
		add(lblPort);
		lblPort.setBounds(14,162,72,36);
		add(chcPort);
		chcPort.setBounds(90, 168, 104, 25);
		btnRefresh.setLabel("Refresh");
		add(btnRefresh);
		btnRefresh.setBackground(Color.lightGray);
		btnRefresh.setBounds(210, 166, 60, 24);		
		chkProgramNow.setLabel("Program to flash");
		add(chkProgramNow);
        chkProgramNow.setBounds(290,166,110,25);
        chkProgramNow.setState(parent.compilerProgramRestoreOS.equalsIgnoreCase("True"));
        if (parent.compilerProgramRestoreOS.equalsIgnoreCase("True")) {
			chcPort.setEnabled(true);
		} else {
			chcPort.setEnabled(false);
		}
		lblSerial1.setText("The latest OS files will be loaded specific to your module.");
		lblSerial1.setAlignment(Label.LEFT);
		add(lblSerial1);
		lblSerial1.setBounds(14,214,440,14);
		lblWidth_x_Height.setText("1) Width x Height:");
		lblWidth_x_Height.setFont(new Font("Dialog", Font.BOLD, 12));
		lblWidth_x_Height.setAlignment(Label.LEFT);
		add(lblWidth_x_Height);
		lblWidth_x_Height.setBounds(20,234,100,15);
		add(chcWidth_x_Height);
		chcWidth_x_Height.setBounds(130, 234, 140, 25);
		lblManufacturer.setText("2) Manufacturer:");
		lblManufacturer.setFont(new Font("Dialog", Font.BOLD, 12));
		lblManufacturer.setAlignment(Label.LEFT);
		add(lblManufacturer);
		lblManufacturer.setBounds(20,254,95,15);
		add(chcManufacturer);
		chcManufacturer.setBounds(130, 254, 140, 25);
		lblPartNumber.setText("3) Part Number:");
		lblPartNumber.setFont(new Font("Dialog", Font.BOLD, 12));
		lblPartNumber.setAlignment(Label.LEFT);
		add(lblPartNumber);
		lblPartNumber.setBounds(20,274,95,15);
		add(chcPartNumber);
		chcPartNumber.setBounds(130, 274, 310, 25);
		lblBoard.setText("4) Board:");
		lblBoard.setFont(new Font("Dialog", Font.BOLD, 12));
		lblBoard.setAlignment(Label.LEFT);
		add(lblBoard);
		lblBoard.setBounds(20,294,95,15);
		add(chcBoard);
		chcBoard.setBounds(130, 294, 140, 25);
		lblColorDepth.setText("5) Color Depth:");
		lblColorDepth.setFont(new Font("Dialog", Font.BOLD, 12));
		lblColorDepth.setAlignment(Label.LEFT);
		add(lblColorDepth);
		lblColorDepth.setBounds(20,314,95,15);
		add(chcColorDepth);
		chcColorDepth.setBounds(130, 314, 140, 25);
		lblProtocol.setText("6) Protocol:");
		lblProtocol.setFont(new Font("Dialog", Font.BOLD, 12));
		lblProtocol.setAlignment(Label.LEFT);
		add(lblProtocol);
		lblProtocol.setBounds(20,334,95,15);
		add(chcProtocol);
		chcProtocol.setBounds(130, 334, 80, 25);
		lblRotation.setText("7) LCD Rotation:");
		lblRotation.setFont(new Font("Dialog", Font.BOLD, 12));
		lblRotation.setAlignment(Label.LEFT);
		add(lblRotation);
		lblRotation.setBounds(20,354,95,15);
		add(chcRotation);
		chcRotation.setBounds(130, 354, 80, 25);
		
		chcColorDepth.addItem(COLOR_DEPTH_8);
		chcColorDepth.addItem(COLOR_DEPTH_32);

		chcProtocol.addItem("ASCII");		
		chcProtocol.addItem("CRC");

        chcRotation.addItem("No");
        chcRotation.addItem("0");
        chcRotation.addItem("90");
        chcRotation.addItem("180");
        chcRotation.addItem("270");

		btnOkay.setLabel("OK");
		add(btnOkay);
		btnOkay.setBackground(Color.lightGray);
		btnOkay.setBounds(380, 390, 80, 24);
		btnCancel.setLabel("Cancel");
		add(btnCancel);
		btnCancel.setBackground(Color.lightGray);
		btnCancel.setBounds(30, 390, 80, 24);

		SymWindow aSymWindow = new SymWindow();
		addWindowListener(aSymWindow);
		SymItem lSymItem = new SymItem();
		chcWidth_x_Height.addItemListener(lSymItem);
		chcManufacturer.addItemListener(lSymItem);
		chcPartNumber.addItemListener(lSymItem);
		chcBoard.addItemListener(lSymItem);              
		chcPort.addItemListener(lSymItem);
		chcProtocol.addItemListener(lSymItem);
		chcRotation.addItemListener(lSymItem);
		chcColorDepth.addItemListener(lSymItem); 
		chkProgramNow.addItemListener(lSymItem);    
		SymAction lSymAction = new SymAction();
		btnRefresh.addActionListener(lSymAction);
		btnOkay.addActionListener(lSymAction);
		btnCancel.addActionListener(lSymAction);

		setPortChoices();

		// Set each value from the config file
		gWidth_x_Height = parent.cfgWidth_x_HeightDir.substring(0,parent.cfgWidth_x_HeightDir.lastIndexOf(File.separator));
		
		gManufacturer = parent.cfgManufacturerDir.substring(0,parent.cfgManufacturerDir.lastIndexOf(File.separator));
		
		// indexOf returns -1 when the name lacks ".tft", and substring(0,-1) then throws. The same
		// applies to ".board" on the next assignment.
		gPartNumber = parent.cfgLCDFileName.substring(0,parent.cfgLCDFileName.indexOf(".tft"));
		
		gBoard = parent.cfgBoardFileName.substring(0,parent.cfgBoardFileName.indexOf(".board"));

		gProtocol = parent.cfgOSProtocol;
		chcProtocol.select(gProtocol);

		// Choice.select(String) leaves the selection unchanged when the item is absent. Reading
		// the selection back keeps gRotation equal to what is shown.
		gRotation = Merlinator.cfgOSRotation; 
		
		chcRotation.select(gRotation);     
		
		gRotation = chcRotation.getSelectedItem();
		
		gColorDepth = Merlinator.cfgOSColorDepth;
		// The saved depth is stored as the number alone, so the drop-down text is rebuilt here.
		// The color depth handler strips it back to the number at the first space.
		chcColorDepth.select(gColorDepth + " Bits/Pixel");
		
		// Boards are loaded separately because they do not depend on the LCD cascade. Both loaders
		// push the chosen file into the parent through loadLCDFile and loadBoardFile.
		loadWidth_x_Height(); // Cascades to load the manufacturer and part number lists

		loadBoards();                      
		
		setTitle("Amulet GEMcompiler Initialization");
	}

	/** Read in a list of available serial port on "this" machine, and add it to the drop down menu.
	 *  It will verify if any of these is the actual port being used by the compiler, user is trying to upload to.
	 */
	public void setPortChoices() {

		int selection = 0;
		String[] names;
		
		try {
			names = SerialPortLocal.getPortList();
		} catch (IOException e) {
			names = new String[4];
			names[0] = new String("COM1");
			names[1] = new String("COM2");
			names[2] = new String("COM3");
			names[3] = new String("COM4");
		}
		
		// Bubble sort the port names
		if (names.length > 1) {
			int max = names.length - 1;
			do {
				int last = 0;
				for (int ii = 0; ii < max; ii++) {
					String swapString = names[ii + 1];
					if (names[ii].compareTo(swapString) > 0) {
						names[ii + 1] = names[ii];
						names[ii] = swapString;
						last = ii;
					}
				}
				max = last;
			} while (max != 0);
		}
		
		try {
			chcPort.removeAll();
			for (int ii = 0; ii < names.length; ii++) {
				chcPort.addItem(names[ii]);
				// Only the last name equal to the configured port is selected. If none matches,
				// the selection stays at index 0.
				if (names[ii].equals(parent.serCfg.getPortNameString())) {
					selection = ii;
				}
			}
		} catch (Exception e) {
			;	// quietly ignore
		}
		try {
			// select(0) on an empty list throws IllegalArgumentException, which is ignored.
			// commPort may then be null, and OK skips saving the port.
			chcPort.select(selection);
		} catch (IllegalArgumentException e) {
		}
		commPort = chcPort.getSelectedItem();
	}
	
	public InitDialog(Merlinator parent, boolean modal)
	{
		this(parent);
		setModal(modal);
	}

	/**
	 * Enlarges the dialog by its insets and shifts the components by them, once.
	 */
	public void addNotify() 
	{
		// Record the size of the window prior to calling parents addNotify.
		Dimension size = getSize();

		// The size is recorded before super.addNotify(), which creates the peer and makes the
		// insets known. The layout was given in inner coordinates.
		super.addNotify();

		// The guard stops a second addNotify from growing the dialog and shifting components
		// twice.
		if (fComponentsAdjusted)
			return;
		fComponentsAdjusted = true;

		// Adjust size of frame according to the insets
		Insets insets = getInsets();
		// Example: a 480x430 layout with insets of 30 top, 4 on each side and 4 bottom becomes
		// 488x464.
		setSize(insets.left + insets.right + size.width, 
            insets.top + insets.bottom + size.height);

		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++) {
			Point p = components[i].getLocation();
			p.translate(insets.left, insets.top);
			components[i].setLocation(p);
		}

	}
	
	/** Used to keep track on the call of the addNotify() method so that it is only performed once. */
	boolean fComponentsAdjusted = false;

	public InitDialog(Merlinator parent, String title, boolean modal) 
	{
		this(parent, modal);
		setTitle(title);
	}

	/**
	 * Shows or hides the component depending on the boolean flag b.
	 * When shown, the dialog is centered over its parent.
	 * @param b  if true, show the component; otherwise, hide the component.
	 * @see java.awt.Component#isVisible
	 */
	public void setVisible(boolean b) 
	{
		if(b)
		{
			Rectangle bounds = getParent().getBounds();
			Rectangle abounds = getBounds();

			// Centers the dialog over the parent. The result can be negative when the dialog is
			// larger than the parent.
			setLocation(bounds.x + (bounds.width - abounds.width)/ 2,
				bounds.y + (bounds.height - abounds.height)/2);
		}
		super.setVisible(b);
	}

	Label lblPort = new Label();
	Label lblProtocol = new Label();
	Label lblProtoNote = new Label();
	Label lblNotice1 = new Label();
	Label lblNotice2 = new Label();
    Label lblNotice3 = new Label();
	Label lblStatus = new Label();
	Label lblRotation = new Label();
	Label lblWelcome1 = new Label();
	Label lblWelcome2 = new Label();
    Label lblWelcome3 = new Label();
	Label lblWelcome4 = new Label();
	Label lblWelcome5 = new Label();
	Choice chcPort = new Choice();
	Choice chcColorDepth = new Choice();
	Choice chcProtocol = new Choice();
	Choice chcRotation = new Choice();	
	Checkbox chkProgramNow = new Checkbox();
    Choice chcWidth_x_Height = new Choice();
	Choice chcManufacturer = new Choice();
	Choice chcPartNumber = new Choice();
	Choice chcBoard = new Choice();
	Label lblNone = new Label();
	Label lblSerial1 = new Label();
    Label lblSerial2 = new Label();
    Label lblSerial3 = new Label();	
    Label lblWidth_x_Height = new Label();
    Label lblManufacturer = new Label();
    Label lblPartNumber = new Label();
    Label lblBoard = new Label();
	Label lblColorDepth = new Label();
	Label lblSize = new Label();
	Button btnRefresh = new Button();
	Button btnOkay = new Button();
	Button btnCancel = new Button();
	
    /**Loads the width x height drop down box for the LCD directory selection.*/
	public void loadWidth_x_Height()
	{
		// The path is joined by plain concatenation, so cfgLCDDir must end with a separator. The
		// later loaders append the size name straight onto it.
		File f1 = new File(parent.globalConfigPath.concat(parent.cfgLCDDir));

		String	       strDisp[];
		if(f1.isDirectory()) {
			// list() returns null on an I/O error, and the sort loop would then throw.
			strDisp = f1.list();

			// Sort
			for(int j = 0;j < strDisp.length;j++) {
				for(int i = j + 1;i < strDisp.length;i++) {
					if(strDisp[i].compareTo(strDisp[j]) < 0) {	// swap if out of order
						String t = strDisp[j];
						strDisp[j] = strDisp[i];
						strDisp[i] = t;					
					}
				}
			} // end of sorting

			for(int i = 0;i < strDisp.length;i++) {
				String	tmpWidth = strDisp[i];
				File f2 = new File(f1, tmpWidth);
				if(f2.isDirectory()) {
					// This list is never cleared, so calling the method again appends duplicate
					// entries. Only directories are listed.
					chcWidth_x_Height.addItem(tmpWidth);
				}
			}
			try {             
				// A saved value not in the list leaves the current selection unchanged. The
				// empty-list case throws and is caught below.
				if(!gWidth_x_Height.equals("")) {
					  chcWidth_x_Height.select(gWidth_x_Height);
				} else {  // Must select something so select the default (first item) and update gWidth_x_Height if there is one
						  // otherwise it is still blank;
					chcWidth_x_Height.select(0);
					gWidth_x_Height = chcWidth_x_Height.getSelectedItem();					
				}
			} catch(IllegalArgumentException e) {
			}
		} else {
			lblStatus.setText("Error: Cannot find the Configuration\\LCD Directory");
		}
		// Cascades only when a size is selected, since the next loader builds its path from
		// getSelectedItem().
		if (chcWidth_x_Height.getSelectedItem() != null)
			loadManufacturer();       
	}

	/**Loads Manufactuer on Width x Height selection. */
	public void loadManufacturer()
	{
		File f1 = new File(parent.globalConfigPath.concat(parent.cfgLCDDir).concat(chcWidth_x_Height.getSelectedItem()));
		String	       strDisp[];
		if(f1.isDirectory()) {
			strDisp = f1.list();

			// Sort
			for(int j = 0;j < strDisp.length;j++) {
				for(int i = j + 1;i < strDisp.length;i++) {
					if(strDisp[i].compareTo(strDisp[j]) < 0) {	// swap if out of order
						String t = strDisp[j];
						strDisp[j] = strDisp[i];
						strDisp[i] = t;					
					}
				}
			} // end of sorting

			chcManufacturer.removeAll();
			
			for(int i = 0;i < strDisp.length;i++) {
				String	tmpManu = strDisp[i];
				File f2 = new File(f1, tmpManu);
				if(f2.isDirectory()) {
					chcManufacturer.addItem(tmpManu);
				}
			}
			try {
				if(!gManufacturer.equals("")) {
					chcManufacturer.select(gManufacturer);
				} else {
					chcManufacturer.select(0);
					gManufacturer = chcManufacturer.getSelectedItem();
				}
			} catch(IllegalArgumentException e) {
			}
		} else {
			lblStatus.setText("Error: Cannot find the Configuration\\LCD Directory");
		}
		if (chcManufacturer.getSelectedItem() != null)
			loadPartNumber();				
	}

	/**Loads Part Number on Manufacturer selection. */
	public void loadPartNumber()
	{
		File f1 = new File(parent.globalConfigPath.
				concat(parent.cfgLCDDir).
				concat(chcWidth_x_Height.getSelectedItem()).
				concat(File.separator).
				concat(chcManufacturer.getSelectedItem()));
		// Only files whose name matches the "tft" filter are listed here.
		FilenameFilter OnlyINI = new OnlyIni("tft");

		if(f1.isDirectory()) {		
			String strPartNumber[] = f1.list(OnlyINI); // Only the .tft files
			String tmpDisplay;
			// strDisp is the same array as strPartNumber, so the names are stripped of ".tft" in
			// place.
			String strDisp[] = strPartNumber;

			for(int i = 0;i < strPartNumber.length;i++) 
				strDisp[i] = (String)strPartNumber[i].substring(0,strPartNumber[i].indexOf(".tft"));


			// Sort
			for(int j = 0;j < strDisp.length;j++) {
				for(int i = j + 1;i < strDisp.length;i++) {
					if(strDisp[i].compareTo(strDisp[j]) < 0) {	// swap if out of order
						String t = strDisp[j];
						strDisp[j] = strDisp[i];
						strDisp[i] = t;					
					}
				}
			} // end of sorting

			chcPartNumber.removeAll();
			
			for(int i = 0;i < strDisp.length;i++) {
				// Load the file name without its extension
				tmpDisplay = strDisp[i];
				chcPartNumber.addItem(tmpDisplay);
			} 
			try {
				if(!gPartNumber.equals("")) {
					chcPartNumber.select(gPartNumber);
				} else {
					chcPartNumber.select(0);					
					gPartNumber = chcPartNumber.getSelectedItem();
				}
			} catch(IllegalArgumentException e) {
			}
			// Always update the LCD when done
			loadLCDFile();	
		} else {
			lblStatus.setText("Error: Cannot find the Configuration\\LCD Directory");
		}
		
	}

	/**Loads boards from the root Boards folder.
	 */
    public void loadBoards()
	{
		File f1 = new File(parent.globalConfigPath.concat(parent.cfgBoardDir));
		FilenameFilter OnlyINI = new OnlyIni("board");

		if(f1.isDirectory()) {
			// The same in-place extension stripping is used as in loadPartNumber, with ".board".
			String	       strBoard [] = f1.list(OnlyINI); // Only the .board files
			String	       tmpBoard;
			String strDisp[] = strBoard;

			for(int i = 0;i < strBoard.length;i++) 
				strDisp[i] = (String)strBoard[i].substring(0,strBoard[i].indexOf(".board"));

			// Sort
			for(int j = 0;j < strDisp.length;j++) {
				for(int i = j + 1;i < strDisp.length;i++) {
					if(strDisp[i].compareTo(strDisp[j]) < 0) {	// swap if out of order
						String t = strDisp[j];
						strDisp[j] = strDisp[i];
						strDisp[i] = t;					
					}
				}
			} // end of sorting

			chcBoard.removeAll();
			for(int i = 0;i < strDisp.length;i++) { 
				tmpBoard = strDisp[i];				
				chcBoard.addItem(tmpBoard);
			}			
			try {
				if(!gBoard.equals("")) {
					chcBoard.select(gBoard);
				} else {
					chcBoard.select(0);
					gBoard = chcBoard.getSelectedItem();
				}
			} catch(IllegalArgumentException e) {
			}
			// Always update the board when done
			loadBoardFile();			
		} else {
			lblStatus.setText("Error: Cannot find the Configuration\\Board Directory");
		}		
	}

	
	class SymWindow extends WindowAdapter
	{
		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();
			if (object == InitDialog.this)
				InitDialog_WindowClosing(event);
		}
	}

	void InitDialog_WindowClosing(WindowEvent event)
	{
		this.dispose();
	}

	/** Used for the item listeners of the controls of this dialog */
	class	SymItem implements ItemListener	{
		public void itemStateChanged(ItemEvent event)
		{
			Object object = event.getSource();
			if (object == chcPort)
				chcPort_ItemStateChanged(event);
			if(object == chkProgramNow)
				chkProgramNow_ItemStateChanged(event);
			if(object == chcWidth_x_Height)
				chcWidth_x_Height_ItemStateChanged(event);
			if(object == chcManufacturer)
				chcManufacturer_ItemStateChanged(event);
			if(object == chcPartNumber)
				chcPartNumber_ItemStateChanged(event);
			if(object == chcBoard)
				chcBoard_ItemStateChanged(event);              
			if(object == chcColorDepth)
				chcColorDepth_ItemStateChanged(event);
			if(object == chcProtocol)
				chcProtocol_ItemStateChanged(event);
			if(object == chcRotation)
				chcRotation_ItemStateChanged(event);
		}
	}

	/** if Port changes - set the com to the new port */
	void chcPort_ItemStateChanged(ItemEvent event)
	{
		commPort = chcPort.getSelectedItem();
	}

	/**If Board changes, update related information */
	void chcBoard_ItemStateChanged(ItemEvent event)
	{
		gBoard = chcBoard.getSelectedItem();
		loadBoardFile();
	}
	
	/**If Color depth changes, update color depth */
	void chcColorDepth_ItemStateChanged(ItemEvent event)
	{	
		String tmpCD = chcColorDepth.getSelectedItem();
		// Keeps only the text before the first space, so "32 Bits/Pixel" becomes "32". The item
		// must contain a space, or substring(0,-1) throws.
		gColorDepth = tmpCD.substring(0,tmpCD.indexOf(" "));
	}
	
	/**If Protocol changes, update protocol*/
	void chcProtocol_ItemStateChanged(ItemEvent event)
	{
		gProtocol = chcProtocol.getSelectedItem();
	}
	
	/**If Rotation changes, update rotation*/
	void chcRotation_ItemStateChanged(ItemEvent event)
	{
		gRotation = chcRotation.getSelectedItem();;
	}	
	
	/**Enables com port choice on click.*/
	void chkProgramNow_ItemStateChanged(ItemEvent event)
	{
		if (chkProgramNow.getState()){
			chcPort.setEnabled(true);
		} else {
			chcPort.setEnabled(false);
		}
	}

	/**Reloads the manufacturer if the width or height changes*/
	void chcWidth_x_Height_ItemStateChanged(ItemEvent event)  
	{
		// The guard skips a reload when the item is unchanged. Clearing the lower levels makes
		// each reload pick its first entry.
		if(!gWidth_x_Height.equals(chcWidth_x_Height.getSelectedItem())) {
			gWidth_x_Height = chcWidth_x_Height.getSelectedItem();
			// Clearing the part number too is needed because loadManufacturer cascades into
			// loadPartNumber.
			gManufacturer = "";
			gPartNumber = "";	
			loadManufacturer();
		}				 
	}

	/**Reloads part number if the manufacturer changes*/
	void chcManufacturer_ItemStateChanged(ItemEvent event)  
	{
		if(!gManufacturer.equals(chcManufacturer.getSelectedItem())) {
			gManufacturer = chcManufacturer.getSelectedItem();
			gPartNumber = "";
			loadPartNumber();	
		}		
	}

	/**Reloads LCD file if the part number changes*/
	void chcPartNumber_ItemStateChanged(ItemEvent event)  
	{
			if(!gPartNumber.equals(chcPartNumber.getSelectedItem())) {
			gPartNumber = chcPartNumber.getSelectedItem();
			loadLCDFile();
		}
	}    

	/** Used for the action listeners of the button controls of this dialog */
	class SymAction implements ActionListener	{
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
		try {
			File f;
			OutputStream out;

			// Create an empty OS address file if there is none yet
			try {
				f = new File(parent.userConfigPath.concat("cfgOSAddress.ini"));
				if(!f.exists()){
					out = new FileOutputStream(f);
					out.close();
				}
			} catch(Exception e){
			}
		} catch(IllegalArgumentException e) {
		}

		// The separator and the extensions are restored here, mirroring how the constructor
		// stripped them.
		parent.cfgManufacturerDir = gManufacturer.concat(File.separator);
		parent.cfgWidth_x_HeightDir = gWidth_x_Height.concat(File.separator);
		parent.cfgLCDFileName = gPartNumber.concat(".tft");
		parent.cfgBoardFileName = gBoard.concat(".board");
		parent.cfgOSProtocol = gProtocol;
		parent.rb_setRotation(gRotation);
		
		Merlinator.cfgOSColorDepth = gColorDepth;

		// The port is saved only when one was selected. The choice is saved even if "Program to
		// flash" is unchecked.
		if (commPort != null) {
			parent.serCfg.setPortName(commPort);
			parent.saveCfgRS232();
		}
		// The dialog is disposed before the flag is set and the configs are reloaded. Later lines
		// still use chkProgramNow's state, which remains readable after dispose.
		this.dispose();
		
		parent.compilerProgramRestoreOS = chkProgramNow.getState() ? "True":"False";
		
		try {
			// Configs are reloaded first so the restore uses the values just stored. Exceptions
			// from both calls are discarded.
			parent.loadGlobalConfigs();
			parent.miRestoreAmuletOS_Action(chkProgramNow.getState(), true);
		}catch(Exception e){
		}
	}


	void btnRefresh_ActionPerformed(ActionEvent event) 
	{
		setPortChoices();
	}


	void btnCancel_ActionPerformed(ActionEvent event)
	{
		this.dispose();
	}


	/** Loads the LCD file to the Merlinator config properties. */
	void loadLCDFile(){	 
		try {
			// The parent is updated on every selection change, not only on OK. Cancel does not
			// undo these calls.
			parent.setCfgLCD(parent.globalConfigPath.concat(parent.cfgLCDDir).concat(
					gWidth_x_Height + File.separator).concat(
					gManufacturer + File.separator),
					gPartNumber + ".tft");
		} catch(Exception e) {
			;
		}
	}

	/** Loads the board file to the Merlinator config properties. */
	void loadBoardFile(){
		try {
			parent.setCfgBoard(parent.globalConfigPath.concat(parent.cfgBoardDir),gBoard + ".board");
		} catch(Exception e){
			;
		}
	}
}
