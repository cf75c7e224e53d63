/*
 * Edits the SDRAM parameter files (.sdram property files) kept in the current board's SDRAM
 * folder, using a null-layout AWT dialog. The constructor builds every control, seeds it from the
 * parent frame's current SDRAM values, lists the folder's files in chcCfg and loads the selected
 * one into the controls. Picking another entry in chcCfg reloads the fields through
 * setSDRAMOptions. OK saves under the selected name, while Save As shows a name field whose button
 * saves under a new name. Both save paths go through saveCfgSDRAM, which reuses the sdramInfo
 * loaded earlier, and the dialog closes only when the save succeeds.
 */
package gem;

import gem.amulet.ImageCanvas;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Properties;

public class SDRAMDialog extends Dialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the keys of the last loaded file, since setSDRAMOptions clears it before each load.
	 * saveCfgSDRAM overwrites only the edited keys, so any other keys carry into the saved file.
	 * For NEW_SDRAM the load fails after the clear, so it stays empty.
	 */
	Properties sdramInfo = new Properties();
	/**
	 * These strings must match file values exactly, because Choice.select(String) leaves the
	 * selection unchanged when no item matches.
	 */
	private static final String SDRAMChipsString_1 = "1";
	private static final String SDRAMChipsString_2 = "2";
	private static final String SDRAMChipsString_4 = "4";
	private static final String SDRAMBankString_2 = "2";
	private static final String SDRAMBankString_4 = "4";
	private static final String SDRAMBusString_8 = "8";
	private static final String SDRAMBusString_16 = "16";
	private static final String SDRAMBusString_32 = "32";
	private static final String SDRAMCASString_2 = "2";
	private static final String SDRAMCASString_3 = "3";
	private static final String SDRAMColsString_8 = "8";
	private static final String SDRAMColsString_9 = "9";
	private static final String SDRAMColsString_10 = "10";
	private static final String SDRAMColsString_11 = "11";
	private static final String SDRAMRefreshString_2048 = "2048";
	private static final String SDRAMRefreshString_4096 = "4096";
	private static final String SDRAMRefreshString_8192 = "8192";
	private static final String SDRAMRowsString_11 = "11";
	private static final String SDRAMRowsString_12 = "12";
	private static final String SDRAMRowsString_13 = "13";
	/**
	 * Pixel coordinates for the null layout. For example, LAY_ROW3 = 58 + 147 = 205, the first
	 * timing row just below the second separator at y 197. Each field sits 7 px below the top of
	 * its label.
	 */
	private static final int LAY_COL1_1 = 24;
	private static final int LAY_COL1_2 = 144;
	private static final int LAY_COL2_1 = 230;
	private static final int LAY_COL2_2 = 350;
	private static final int LAY_ROW_SEP = 35;
	private static final int LAY_ROW1 = 17;
	private static final int LAY_ROW2 = 58;
	private static final int LAY_ROW3 = LAY_ROW2 + 147;
	private static final int LAY_ROW4 = LAY_ROW3 + 147;
	/**
	 * Placeholder that is added as the last chcCfg entry and used as the default text of the
	 * new-name field. Both save paths refuse it as a file name.
	 */
	String NEW_SDRAM = "New SDRAM";
	/**
	 * Supplies the initial values and the folder paths, and receives the saved file through
	 * setCfgSDRAM.
	 */
	Merlinator parent;

/**
 * SDRAMDialog Constructor
 *
 * @param aFrame owning application frame
 */
	public SDRAMDialog(Merlinator aFrame) {
		super(aFrame);
		
		parent = aFrame;
		// With no layout manager, every control is placed by setBounds in design coordinates, and
		// addNotify later shifts them all by the window insets.
		setLayout(null);
		setFont(new Font("SansSerif", Font.PLAIN, 12));
		setBackground(Color.white);
		setSize(420,450);
		setVisible(false);
		lblCfg.setText("Configuration File:");
		lblCfg.setAlignment(Label.LEFT);
		lblCfg.setBounds(LAY_COL1_1,LAY_ROW1,112,33);
		add(lblCfg);
		chcCfg.setBounds(144,25,174,25);
		add(chcCfg);
		imgSep1.setLayout(null);
		add(imgSep1);
		imgSep1.setBounds(24,50,370,2);
		lblChips.setText("# of SDRAM Chips:");
		lblChips.setAlignment(Label.LEFT);
		lblChips.setBounds(LAY_COL1_1,LAY_ROW2,112,33);
		add(lblChips);
		chcChips.addItem(SDRAMChipsString_1);
		chcChips.addItem(SDRAMChipsString_2);
		chcChips.addItem(SDRAMChipsString_4);
		chcChips.setBounds(144,65,44,25);
		// Seeds each control from the parent's current values. setSDRAMOptions at the end of the
		// constructor replaces them when a file loads, so these values stay on screen for
		// NEW_SDRAM or an unreadable file.
		chcChips.select(parent.sdramChips);
		add(chcChips);
		lblBus.setText("Bus Width Per Chip:");
		lblBus.setAlignment(Label.LEFT);
		lblBus.setBounds(LAY_COL2_1,LAY_ROW2,112,33);
		add(lblBus);
		chcBus.addItem(SDRAMBusString_8);
		chcBus.addItem(SDRAMBusString_16);
		chcBus.addItem(SDRAMBusString_32);
		chcBus.setBounds(LAY_COL2_2,65,44,25);
		chcBus.select(parent.sdramBusWidth);
		add(chcBus);
		lblCols.setText("# of Columns:");
		lblCols.setAlignment(Label.LEFT);
		lblCols.setBounds(24,93,112,33);
		add(lblCols);
		chcCols.addItem(SDRAMColsString_8);
		chcCols.addItem(SDRAMColsString_9);
		chcCols.addItem(SDRAMColsString_10);
		chcCols.addItem(SDRAMColsString_11);
		chcCols.setBounds(144,100,44,25);
		chcCols.select(parent.sdramColumns);
		add(chcCols);
		lblRows.setText("# of Rows:");
		lblRows.setAlignment(Label.LEFT);
		lblRows.setBounds(230,93,112,33);
		add(lblRows);
		chcRows.addItem(SDRAMRowsString_11);
		chcRows.addItem(SDRAMRowsString_12);
		chcRows.addItem(SDRAMRowsString_13);
		chcRows.setBounds(350,100,44,25);
		chcRows.select(parent.sdramRows);
		add(chcRows);
		lblBanks.setText("# of Banks:");
		lblBanks.setAlignment(Label.LEFT);
		lblBanks.setBounds(LAY_COL1_1,128,112,33);
		add(lblBanks);
		chcBanks.addItem(SDRAMBankString_2);
		chcBanks.addItem(SDRAMBankString_4);
		chcBanks.setBounds(LAY_COL1_2,135,44,25);
		chcBanks.select(parent.sdramBanks);
		add(chcBanks);
		lblCas.setText("CAS:");
		lblCas.setAlignment(Label.LEFT);
		lblCas.setBounds(LAY_COL2_1,128,112,33);
		add(lblCas);
		chcCas.addItem(SDRAMCASString_2);
		chcCas.addItem(SDRAMCASString_3);
		// LAY_ROW2 + 77 = 135, the same y as the other third-row choices.
		chcCas.setBounds(LAY_COL2_2,LAY_ROW2+77,44,25);
		chcCas.select(parent.sdramCAS);
		add(chcCas);
		lblRefresh.setText("# of Refresh Cycles:");
		lblRefresh.setAlignment(Label.LEFT);
		lblRefresh.setBounds(LAY_COL1_1,163,112,33);
		add(lblRefresh);
		chcRefresh.addItem(SDRAMRefreshString_2048);
		chcRefresh.addItem(SDRAMRefreshString_4096);
		chcRefresh.addItem(SDRAMRefreshString_8192);
		chcRefresh.setBounds(LAY_COL1_2,LAY_ROW2+112,60,25);
		chcRefresh.select(parent.sdramRefreshCycles);
		add(chcRefresh);
		imgSep2.setLayout(null);
		add(imgSep2);
		imgSep2.setBounds(LAY_COL1_1,197,370,2);
		lblTRAS.setText("tRAS (in ns):");
		lblTRAS.setAlignment(Label.LEFT);
		lblTRAS.setBounds(LAY_COL1_1,LAY_ROW3,112,33);
		add(lblTRAS);
		txtTRAS.setBounds(LAY_COL1_2,LAY_ROW3+7,44,25);
		txtTRAS.setText(parent.sdramTRAS);
		add(txtTRAS);
		lblTRC.setText("tRC (in ns):");
		lblTRC.setAlignment(Label.LEFT);
		lblTRC.setBounds(LAY_COL2_1,LAY_ROW3,112,33);
		add(lblTRC);
		txtTRC.setBounds(LAY_COL2_2,LAY_ROW3+7,44,25);
		txtTRC.setText(parent.sdramTRC);
		add(txtTRC);
		lblTRCD.setText("tRCD (in ns):");
		lblTRCD.setAlignment(Label.LEFT);
		lblTRCD.setBounds(LAY_COL1_1,LAY_ROW3+35,112,33);
		add(lblTRCD);
		txtTRCD.setBounds(LAY_COL1_2,LAY_ROW3+42,44,25);
		txtTRCD.setText(parent.sdramTRCD);
		add(txtTRCD);
		lblTREF.setText("tREF (in ms):");
		lblTREF.setAlignment(Label.LEFT);
		lblTREF.setBounds(LAY_COL2_1,LAY_ROW3+35,112,33);
		add(lblTREF);
		txtTREF.setBounds(LAY_COL2_2,LAY_ROW3+42,44,25);
		txtTREF.setText(parent.sdramTREF);
		add(txtTREF);
		lblTRP.setText("tRP (in ns):");
		lblTRP.setAlignment(Label.LEFT);
		lblTRP.setBounds(LAY_COL1_1,LAY_ROW3+70,112,33);
		add(lblTRP);
		txtTRP.setBounds(LAY_COL1_2,LAY_ROW3+70+7,44,25);
		txtTRP.setText(parent.sdramTRP);
		add(txtTRP);
		lblTWR.setText("tWR (in ns):");
		lblTWR.setAlignment(Label.LEFT);
		lblTWR.setBounds(LAY_COL2_1,LAY_ROW3+35+35,112,33);
		add(lblTWR);
		txtTWR.setBounds(LAY_COL2_2,LAY_ROW3+42+35,44,25);
		txtTWR.setText(parent.sdramTWR);
		add(txtTWR);
		lblTXSR.setText("tXSR (in ns):");
		lblTXSR.setAlignment(Label.LEFT);
		lblTXSR.setBounds(LAY_COL1_1,LAY_ROW3+35+35+35,112,33);
		add(lblTXSR);
		txtTXSR.setBounds(LAY_COL1_2,LAY_ROW3+42+35+35,44,25);
		txtTXSR.setText(parent.sdramTXSR);
		add(txtTXSR);
		imgSep3.setLayout(null);
		add(imgSep3);
		imgSep3.setBounds(24,344,370,2);
		btnOkay.setLabel("OK");
		add(btnOkay);
		btnOkay.setBackground(Color.lightGray);
		btnOkay.setBounds(LAY_COL1_1,362,60,24);
		btnSaveAs.setLabel("Save As...");
		add(btnSaveAs);
		btnSaveAs.setBackground(Color.lightGray);
		btnSaveAs.setBounds(LAY_COL1_1+80,362,84,24);
		btnCancel.setLabel("Cancel");
		add(btnCancel);
		btnCancel.setBackground(Color.lightGray);
		btnCancel.setBounds(308,362,94,24);
		// The new-name field, its button and the status line start hidden. The 450 px height
		// leaves room for them at y 392 and 422.
		txtNewSDRAMFile.setText(NEW_SDRAM);
		add(txtNewSDRAMFile);
		txtNewSDRAMFile.setBounds(104,392,174,24);
		txtNewSDRAMFile.setVisible(false);
		btnNewSDRAMFile.setLabel("Save New File");
		add(btnNewSDRAMFile);
		btnNewSDRAMFile.setBackground(Color.lightGray);
		btnNewSDRAMFile.setBounds(300,392,94,24);
		btnNewSDRAMFile.setVisible(false);
		lblStatus.setText("");
		lblStatus.setAlignment(Label.LEFT);
		lblStatus.setBounds(104,422,312,23);
		add(lblStatus);
		lblStatus.setVisible(false);

		// Only chcCfg gets an item listener, so changing any other choice just edits the value
		// until a save.
		SymWindow aSymWindow = new SymWindow();
		addWindowListener(aSymWindow);
		SymItem lSymItem = new SymItem();
		chcCfg.addItemListener(lSymItem);
		SymText lSymText = new SymText();
		txtNewSDRAMFile.addTextListener(lSymText);
		SymAction lSymAction = new SymAction();
		btnOkay.addActionListener(lSymAction);
		btnSaveAs.addActionListener(lSymAction);
		btnCancel.addActionListener(lSymAction);
		btnNewSDRAMFile.addActionListener(lSymAction);
	
		// Order matters: chcCfg must be filled before setSDRAMOptions can read its selection.
		loadStaticImages();
		
        loadSDRAMFiles();
        updateTitle();
	}

	
/**
 * SDRAMDialog Constructor
 *
 * @param aFrame owning application frame
 * @param modal whether the dialog is modal
 */
	public SDRAMDialog(Merlinator aFrame, boolean modal) {
		// Each constructor chains to the one-argument constructor, so the whole dialog is built
		// before modality or the title is set.
		this(aFrame);
		setModal(modal);
	}

	@Override
	public void addNotify() {
		/*
			Record the size of the window prior to calling parents addNotify.
		*/
		Dimension d = getSize();
		
		// The size is read before the peer exists. Insets are only known afterwards, so they are
		// added on top to keep a 420x450 client area.
		super.addNotify();
		
		// Guards against shifting the components a second time if addNotify runs again, for
		// example when the dialog is shown again after dispose.
		if (fComponentsAdjusted)
			return;
		
		// Adjust components according to the insets
		Insets insets = getInsets();
		setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++) {
			Point p = components[i].getLocation();	
			// With insets of left 4 and top 30, the OK button moves from (24,362) to (28,392).
			p.translate(insets.left, insets.top);
			components[i].setLocation(p);
		}
		fComponentsAdjusted = true;
	}

	// Used by addNotify
	boolean fComponentsAdjusted = false;
/**
 * SDRAMDialog Constructor
 *
 * @param aFrame owning application frame
 * @param title dialog title
 * @param modal whether the dialog is modal
 */
	public SDRAMDialog(Merlinator aFrame, String title, boolean modal) {
		this(aFrame, modal);
		setTitle(title);

	}

	
/**
 * setVisible
 *
 * @param b whether to show the dialog
 */
	@Override
	public void setVisible(boolean b) {
	    if (b) {
            // Places the dialog at a fixed screen position each time it is shown. The
            // constructor's setVisible(false) skips this.
            this.setLocation(200, 200);
        }

		super.setVisible(b);
	}

	Choice chcBanks = new Choice();
	Choice chcBus = new Choice();
	Choice chcCas = new Choice();
	Choice chcCfg = new Choice();
	Choice chcChips = new Choice();
	Choice chcCols = new Choice();
	Choice chcRefresh = new Choice();
	Choice chcRows = new Choice();
	Label lblBanks = new Label();
	Label lblBus = new Label();
	Label lblCas = new Label();
	Label lblCfg = new Label();
	Label lblChips = new Label();
	Label lblCols = new Label();
	Label lblRefresh = new Label();
	Label lblScratch = new Label();
	Label lblRows = new Label();
	Label lblTRAS = new Label();
	Label lblTRC = new Label();
	Label lblTRCD = new Label();
	Label lblTREF = new Label();
	Label lblTRP = new Label();
	Label lblTWR = new Label();
	Label lblTXSR = new Label();
	Label lblStatus = new Label();
	TextField txtScratchBuffer = new TextField();
	TextField txtTRAS = new TextField();
	TextField txtTRC = new TextField();
	TextField txtTRCD = new TextField();
	TextField txtTREF = new TextField();
	TextField txtTRP = new TextField();
	TextField txtTWR = new TextField();
	TextField txtTXSR = new TextField();
    TextField txtNewSDRAMFile = new TextField();

	Button btnOkay = new Button();
	Button btnSaveAs = new Button();
	Button btnCancel = new Button();
	Button btnNewSDRAMFile = new Button();
	ImageCanvas imgSep1 = new ImageCanvas();
	ImageCanvas imgSep2 = new ImageCanvas();
	ImageCanvas imgSep3 = new ImageCanvas();
	MenuBar mainMenuBar = new MenuBar();
	Menu menu1 = new Menu();
	MenuItem miOpen = new MenuItem();
	MenuItem miSave = new MenuItem();
	MenuItem miSaveAs = new MenuItem();
	MenuItem miExit = new MenuItem();

	
/**
 * 	updateTitle
 * 
 */
	public void updateTitle() {
		// The constructor calls this before the three-argument constructor's setTitle, so an
		// explicit title replaces this one.
		setTitle("Add/Modify SDRAM Config File");
	}
	
	class SymWindow extends WindowAdapter {
		@Override
		public void windowClosing(WindowEvent event) {
			Object object = event.getSource();
			if (object == SDRAMDialog.this)
				SDRAMDialog_WindowClosing(event);
		}
	}

	
/**
 * SDRAMDialog_WindowClosing
 *
 * @param event window event
 */
	void SDRAMDialog_WindowClosing(WindowEvent event) {
		// Closes without saving, like Cancel.
		this.dispose();
	}


/**
 * SymText
 *
 */
	class SymText implements TextListener {
		@Override
		public void textValueChanged(TextEvent event) {
			// Any edit to the new-name field blanks a stale error message. The label stays
			// visible.
			SDRAMDialog.this.lblStatus.setText(" ");
			}
	}
	

/**
 * SymItem
 *
 */
	class SymItem implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent event) {
			Object object = event.getSource();
			if (object == SDRAMDialog.this.chcCfg)
				SDRAMDialog.this.chcCfg_ItemStateChanged(event);
		}
	}
	

/**
 * chcCfg_ItemStateChanged
 *
 * @param event item event
 */
	void chcCfg_ItemStateChanged(ItemEvent event) {
		// Reloads all fields from the newly chosen file, so unsaved edits are discarded.
		setSDRAMOptions();
		}
	
/**
 * SymAction
 *
 */
	class SymAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == SDRAMDialog.this.btnOkay)
				btnOkay_ActionPerformed(event);
			if (object == SDRAMDialog.this.btnCancel)
				btnCancel_ActionPerformed(event);
			if (object == SDRAMDialog.this.btnSaveAs)
				btnSaveAs_ActionPerformed(event);
			if (object == SDRAMDialog.this.btnNewSDRAMFile)
				btnNewSDRAMFile_ActionPerformed(event);
			}
		}
	

/**
 * btnOkay_ActionPerformed
 *
 * @param event action event
 */
	void btnOkay_ActionPerformed(ActionEvent event) {
		// The placeholder has no file behind it, so OK refuses it and the user must go through
		// Save As.
		if (chcCfg.getSelectedItem().equals(NEW_SDRAM)) {
			lblStatus.setText("ERROR: Must use a name other than " + NEW_SDRAM);
			lblStatus.setVisible(true);
		}
		else {
			try {
				// saveCfgSDRAM has already shown the error before throwing, so the catch only
				// keeps the dialog open. dispose runs only after a successful save.
				saveCfgSDRAM(chcCfg.getSelectedItem());
				this.dispose();
			    }
			catch (IllegalArgumentException iae) {
				}
			}
		}
	
/**
 * btnSaveAs_ActionPerformed
 *
 * @param event action event
 */
	void btnSaveAs_ActionPerformed(ActionEvent event) {
		try {
			// Nothing is written here. This only reveals the name field and its button, and
			// disables OK and Save As for the rest of the dialog's life. Cancel still works.
			btnNewSDRAMFile.setVisible(true);
			txtNewSDRAMFile.setVisible(true);
			btnOkay.setEnabled(false);
            btnSaveAs.setEnabled(false);
            lblStatus.setText("");
        }
		catch (IllegalArgumentException iae) {

        }
	}
	
/**
 * btnNewSDRAMFile_ActionPerformed
 *
 * @param event action event
 */
	void btnNewSDRAMFile_ActionPerformed(ActionEvent event) {
		try {
			// Only the exact placeholder and the empty string are refused. A name matching an
			// existing file replaces that file.
			if (txtNewSDRAMFile.getText().equals(NEW_SDRAM)) {
				lblStatus.setText("ERROR: Must use a name other than " + NEW_SDRAM);
				lblStatus.setVisible(true);
			}
			else if (txtNewSDRAMFile.getText().equals("")) {
				lblStatus.setText("ERROR: Invalid File Name");
				lblStatus.setVisible(true);
			}
			else {
				// sdramInfo still holds the selected file's keys, so those keys are copied into
				// the new file.
				saveCfgSDRAM(txtNewSDRAMFile.getText());
				this.dispose();
			}
		}
	catch (IllegalArgumentException iae) {
        }

	}

/**
 * btnCancel_ActionPerformed
 *
 * @param event action event
 */
	void btnCancel_ActionPerformed(ActionEvent event) {
		this.dispose(); // close this window
		
	}
	/**
	 * If the image is missing, the three separators are left without an image.
	 */
	private void loadStaticImages() {
        Image img = null;

        /* one separator image shared by all three dividers */
        img = getImageFile( parent.common_data_config_path.concat("Displays/Sep1.gif") );
        if ( img != null ) {

            this.imgSep1.setImage(img);
            this.imgSep2.setImage(img);
            this.imgSep3.setImage(img);
        }
    }

	/**
	 * Returns null when the file does not exist. Otherwise it returns the image after MediaTracker
	 * has waited for the load, so the canvas gets a fully loaded image. An interrupt ends the wait
	 * early and the image is returned anyway.
	 */
	private Image getImageFile(String imgFileName) {
        Image img = null;

        File tempFile = new File(imgFileName);

        MediaTracker tracker = new MediaTracker(this);

        // The existence check is needed because Toolkit.getImage itself reports no missing file.
        if (tempFile.exists() == true) {
            /* if it exists then we are OK to use it */

            img = Toolkit.getDefaultToolkit().getImage(imgFileName);
            tracker.addImage(img, 0);
            try {
                tracker.waitForAll();
            } catch (InterruptedException ex) {
            }

            return img; /* return image */
        }

        return null;
    }

	/**
	 * The folder Merlinator.setCfgBoard reads the board's .sdram file from.
	 */
	private String sdramDir() {
		// The parts are joined without separators, so globalConfigPath and cfgBoardDir must end in
		// one. The trailing separator lets callers append a bare file name.
		return parent.globalConfigPath.concat(parent.cfgBoardDir).concat("SDRAM").concat(File.separator);
	}

	/**
	 * Lists the .sdram files without their extension, then NEW_SDRAM last, and shows the board's
	 * file.
	 */
    public void loadSDRAMFiles() {
		// File.list returns null when the folder is missing, and then NEW_SDRAM is the only entry.
		// Sorting orders the names alphabetically, and cutting at the last dot strips the
		// extension, so "board1.sdram" becomes "board1".
		String strSDRAM[] = new File(sdramDir()).list(new OnlyIni(".sdram"));
		if (strSDRAM != null) {
			Arrays.sort(strSDRAM);
			for (int i = 0; i < strSDRAM.length; i++)
				chcCfg.addItem(strSDRAM[i].substring(0, strSDRAM[i].lastIndexOf('.')));
		}
		chcCfg.addItem(NEW_SDRAM);
		// If the board's file is not in the list, select leaves the first entry selected.
		chcCfg.select(parent.boardSDRAMFileName.substring(0, parent.boardSDRAMFileName.lastIndexOf('.')));
		setSDRAMOptions();
    }

	/**
	 * Shows the chosen file's values, with setCfgSDRAM's defaults. NEW_SDRAM has no file, so the
	 * fields keep what they show.
	 */
	public void setSDRAMOptions() {
		try {
			// Clearing first stops keys of the previously chosen file from leaking into this one.
			// For NEW_SDRAM, opening the file throws, the catch swallows it, and the fields keep
			// their values.
			sdramInfo.clear();
			FileInputStream f = new FileInputStream(sdramDir().concat(chcCfg.getSelectedItem()).concat(".sdram"));
			sdramInfo.load(f);
			f.close();
			// The second argument is the value used when a key is absent.
			chcChips.select(sdramInfo.getProperty("sdramChips", "1"));
			chcBus.select(sdramInfo.getProperty("sdramBusWidth", "32"));
			chcCols.select(sdramInfo.getProperty("sdramColumns", "8"));
			chcRows.select(sdramInfo.getProperty("sdramRows", "11"));
			chcBanks.select(sdramInfo.getProperty("sdramBanks", "4"));
			chcCas.select(sdramInfo.getProperty("sdramCAS", "2"));
			chcRefresh.select(sdramInfo.getProperty("sdramRefreshCycles", "4096"));
			txtTRAS.setText(sdramInfo.getProperty("sdramTRAS", "44"));
			txtTRC.setText(sdramInfo.getProperty("sdramTRC", "60"));
			txtTRCD.setText(sdramInfo.getProperty("sdramTRCD", "18"));
			txtTREF.setText(sdramInfo.getProperty("sdramTREF", "64"));
			txtTRP.setText(sdramInfo.getProperty("sdramTRP", "20"));
			txtTWR.setText(sdramInfo.getProperty("sdramTWR", "18"));
			txtTXSR.setText(sdramInfo.getProperty("sdramTXSR", "70"));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Writes the fields to fileName.sdram under the keys setCfgSDRAM reads (other keys of a loaded
	 * file are kept) and has the compiler load it. A failure is shown in the status line and
	 * thrown as IllegalArgumentException, so the dialog stays open.
	 */
	public void saveCfgSDRAM(String fileName) {
		// Only these fourteen keys are replaced. Choices are saved as their item strings and
		// timings as raw, unvalidated text.
		sdramInfo.put("sdramChips", chcChips.getSelectedItem());
		sdramInfo.put("sdramBusWidth", chcBus.getSelectedItem());
		sdramInfo.put("sdramColumns", chcCols.getSelectedItem());
		sdramInfo.put("sdramRows", chcRows.getSelectedItem());
		sdramInfo.put("sdramBanks", chcBanks.getSelectedItem());
		sdramInfo.put("sdramCAS", chcCas.getSelectedItem());
		sdramInfo.put("sdramRefreshCycles", chcRefresh.getSelectedItem());
		sdramInfo.put("sdramTRAS", txtTRAS.getText());
		sdramInfo.put("sdramTRC", txtTRC.getText());
		sdramInfo.put("sdramTRCD", txtTRCD.getText());
		sdramInfo.put("sdramTREF", txtTREF.getText());
		sdramInfo.put("sdramTRP", txtTRP.getText());
		sdramInfo.put("sdramTWR", txtTWR.getText());
		sdramInfo.put("sdramTXSR", txtTXSR.getText());
		try {
			// Creates the file, or truncates an existing one. Properties.store adds the comment
			// and a timestamp line before the keys.
			FileOutputStream fos = new FileOutputStream(sdramDir().concat(fileName).concat(".sdram"));
			sdramInfo.store(fos, "SDRAM Configuration");
			fos.close();
			// Passes the folder and the file name with its extension. A failure here is caught and
			// reported like a write failure.
			parent.setCfgSDRAM(sdramDir(), fileName.concat(".sdram"));
		} catch (Exception e) {
			lblStatus.setText("ERROR: " + e.getMessage());
			lblStatus.setVisible(true);
			// Wrapped as an unchecked exception so the button handlers need to catch only this one
			// type.
			throw new IllegalArgumentException(e);
		}
	}
}
