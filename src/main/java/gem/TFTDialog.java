package gem;

import Serialio.SerialPort;
import Serialio.SerialPortLocal;

import gem.amulet.FlashProgrammer;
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
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.ScrollPane;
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
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Properties;

/**
 * <p>Display TFT settings</p>
 */
public class TFTDialog extends Dialog {
	private static final long serialVersionUID = 1L;
	Properties lcdInfo = new Properties();

	Merlinator parent = null;
	
	ScrollPane iFrame = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
	Panel iPanel = new Panel();
	
	String gPartNumber = new String("");
	String gWidth_x_Height = new String("");
	String gManufacturer = new String("");

	// these parameters aren't editable from the display screen, they are
	// only read from the LCD file.
	String gSpecialAUO = new String("");
	String gDispTFT = new String("");

	String NEW_LCD = "New LCD";	// default display file name	
	String NEW_CFG_LCD = "New LCD.tft";	// default display file name	
	
	private static final int X_LABELS = 5;
	private static final int X_COL = 10;
	private static final int X_CHOICE = 141;
	
	/**
	 * Every row's y position is its row index times this step, e.g. Y_HWIDTH 18 gives 396. The
	 * panel height of 744 fits row 32 (704) plus a 22-pixel field.
	 */
	private static final int Y_INC = 22;
		// Configuration Files
	private static final int	Y_HDR1 = 0,
							Y_INIT_FILE = 1,
							Y_TOUCH = 2,
							Y_SDRAM_FILE = 3,
							Y_FLASH_SIZE = 4,
		// LCD Settings
						Y_HDR2 = 6,
							Y_WIDTH = 7,
							Y_HEIGHT = 8,
							Y_COLOR = 9,
		// Pixel Clock Settings
						Y_HDR3 = 11,
							Y_PIXCLK_FREQ = 12,
							Y_PIX_EDGE = 13,
							Y_PIX_POL = 14,
							Y_DE_POL = 15,
		// Hsync Settings
						Y_HDR4 = 17,
							Y_HWIDTH = 18,
							Y_HPOL = 19,
							Y_HPORCHB = 20,
							Y_HPORCHF = 21,
		// Vsync Settings
						Y_HDR5 = 23,
							Y_VWIDTH = 24,
							Y_VPOL = 25,
							Y_VPORCHB = 26,
							Y_VPORCHF = 27,
		// Miscellaneous Settings
						Y_HDR6 = 29,
							Y_CALI = 30,
							Y_ALWAYS_PROG = 31,
							Y_SLOW_USB = 32,
							Y_FINAL_ENTRY = 32,
	// Buttons
	Y_BTNS = 15;
	
public TFTDialog(Merlinator parent) {
	super(parent);  
	
	// store the main parent so we can
	// query its values when necessary
	this.parent = parent;
	
	// turn off Java layout manager.
	setLayout(null);
	
	// set size and default font
	setSize(660, 600);
	setFont(new Font("Dialog", Font.PLAIN, 12));
	
	//add the ScrollPane
	iFrame.setBounds(20, 85, 620, 455);
	iFrame.setVisible(true);
	add(iFrame);	
	
	//LCD panel
	iPanel.setBounds(0, 0, 420, 744);
	iPanel.setLayout(null);
	iFrame.add(iPanel);

	// create the Width X Height Label
	lblWidth_x_Height.setText("1) Width x Height:");
	lblWidth_x_Height.setFont(new Font("Dialog", Font.BOLD, 12));
	lblWidth_x_Height.setAlignment(Label.LEFT);
	add(lblWidth_x_Height);
	lblWidth_x_Height.setBounds(20, 10, 100, 15);

	// create the Width X Height Choice list
	chcWidth_x_Height.setBounds(130, 10, 140, 25);
	add(chcWidth_x_Height);

	// create the Manufacturer Label
	lblManufacturer.setText("2) Manufacturer:");
	lblManufacturer.setFont(new Font("Dialog", Font.BOLD, 12));
	lblManufacturer.setAlignment(Label.LEFT);
	add(lblManufacturer);
	lblManufacturer.setBounds(20, 32, 95, 15);

	// create the Manufacturer Choice list
	add(chcManufacturer);	
	chcManufacturer.setBounds(130, 32, 140, 25);

	// create the Part Number Label
	lblPartNumber.setText("3) Part Number:");
	lblPartNumber.setFont(new Font("Dialog", java.awt.Font.BOLD, 12));
	lblPartNumber.setAlignment(Label.LEFT);
	add(lblPartNumber);
	lblPartNumber.setBounds(20, 54, 95, 15);

	// create the Part Number Choice list
	add(chcPartNumber);
	chcPartNumber.setBounds(130, 54, 310, 25);
	
	//  create the Configuration label
	//
	lblConfiguration.setText("Configuration Files: ");
	lblConfiguration.setFont(new Font("Dialog", Font.BOLD, 12));
	lblConfiguration.setAlignment(Label.LEFT);
	lblConfiguration.setBounds(5, Y_HDR1 * Y_INC, 500, 16);	
	iPanel.add(lblConfiguration);
	
    //  create the first separator
	imgSep1.setLayout(null);
	imgSep1.setBounds(5, Y_HDR1 * Y_INC + 17, 370, 2);
	iPanel.add(imgSep1);
	
	//  create the Init Files label
	//
	lblInitFiles.setText("Init File: ");
	lblInitFiles.setFont(new Font("Dialog", Font.PLAIN, 12));
	lblInitFiles.setBounds(10, Y_INIT_FILE * Y_INC, 100, 16);	
	iPanel.add(lblInitFiles);
	
	//  create the Init Files choice list
	//
	chcInitFiles.setBounds(X_CHOICE, Y_INIT_FILE * Y_INC, 220, 16);	
	chcInitFiles.setFont(new Font("Dialog", Font.PLAIN, 12));
	iPanel.add(chcInitFiles);
	
	//  create the Touch Panel label
	lblTouchPanel.setText("Touch Panel: ");
	lblTouchPanel.setAlignment(Label.LEFT);
	lblTouchPanel.setFont(new Font("Dialog", Font.PLAIN, 12));
	lblTouchPanel.setBounds(X_COL, Y_TOUCH * Y_INC, 100, 16);	
	iPanel.add(lblTouchPanel);
	
	//  create the Touch Panel list
	//
	chcTouchPanel.setFont(new Font("Dialog", Font.PLAIN, 12));
	chcTouchPanel.setBounds(X_CHOICE, Y_TOUCH * Y_INC, 220, 16);
	iPanel.add(chcTouchPanel);	
    
	//  create the SDRAM label (not added to the panel)
	//
	lblSDRAM.setText("Installed SDRAM: ");
	lblSDRAM.setAlignment(Label.LEFT);
	lblSDRAM.setFont(new Font("Dialog", Font.PLAIN, 12));
	lblSDRAM.setBounds(X_COL, Y_SDRAM_FILE * Y_INC, 100, 16);		
	
	//  create the SDRAM list (not added to the panel)
	//
	chcSDRAM.setFont(new Font("Dialog", Font.PLAIN, 12));
	chcSDRAM.setBounds(X_CHOICE, Y_SDRAM_FILE * Y_INC, 220, 16);		
	
	//  create the SDRAM Add/Modify button (not added to the panel)
	//
	btnSDRAM.setLabel("Add/Modify");
	btnSDRAM.setBackground(Color.lightGray);
	btnSDRAM.setBounds(376, Y_SDRAM_FILE * Y_INC, 80, 24);
	
	
	//  create the Flash Size label (not added to the panel)
	//
	lblFlashSize.setText("Flash Size: ");
	lblFlashSize.setAlignment(Label.LEFT);
	lblFlashSize.setFont(new Font("Dialog", Font.PLAIN, 12));
	lblFlashSize.setBounds(X_COL, Y_FLASH_SIZE * Y_INC, 100, 16);	
	
	//  create the Flash Size list (not added to the panel)
	//
	chcFlashSize.setFont(new Font("Dialog", Font.PLAIN, 12));
	chcFlashSize.setBounds(X_CHOICE, Y_FLASH_SIZE * Y_INC, 220, 16);
    
	//  create the LCD Settings label
	lblSettings.setText("LCD Settings: ");
	lblSettings.setFont(new Font("Dialog", Font.BOLD, 12));
	lblSettings.setAlignment(Label.LEFT);
	lblSettings.setBounds(X_LABELS, Y_HDR2 * Y_INC, 500, 16);	
	iPanel.add(lblSettings);
	
    //  create the second separator
	imgSep2.setLayout(null);
	imgSep2.setBounds(5, Y_HDR2 * Y_INC + 17, 370, 2);
	iPanel.add(imgSep2);
	
	//  create the LCD Width table entry
	lblDispWidth.setText("Width (Pixels): ");
	lblDispWidth.setAlignment(Label.LEFT);
	lblDispWidth.setBounds(X_COL, Y_WIDTH * Y_INC, 100, 16);	
	iPanel.add(lblDispWidth);
	
	txtDispWidth.setText("0");
	txtDispWidth.setBounds(X_CHOICE, Y_WIDTH * Y_INC, 43, 22);	
	iPanel.add(txtDispWidth);
	
	lblDispHeight.setText("Height (Pixels): ");
	lblDispHeight.setAlignment(Label.LEFT);
	lblDispHeight.setBounds(X_COL, Y_HEIGHT * Y_INC, 100, 16);	
	iPanel.add(lblDispHeight);
	
	txtDispHeight.setText("0");
	txtDispHeight.setBounds(X_CHOICE, Y_HEIGHT * Y_INC, 43, 22);	
	iPanel.add(txtDispHeight);
	
	lblColorDepth.setText("Color (bits/pixel): ");
	lblColorDepth.setAlignment(Label.LEFT);
	lblColorDepth.setBounds(X_COL, Y_COLOR * Y_INC, 110, 16);	
	iPanel.add(lblColorDepth);
	
	chcColorDepth.addItem("8");
	chcColorDepth.addItem("32");
	chcColorDepth.setBounds(X_CHOICE, Y_COLOR * Y_INC, 44, 24);	
	iPanel.add(chcColorDepth);
	
	lblInterfaceWidth.setText("Interface Data Lines: ");
	lblInterfaceWidth.setAlignment(Label.LEFT);
	lblInterfaceWidth.setBounds(241, Y_COLOR * Y_INC, 5, 24);	
	  
	chcInterfaceWidth.addItem("8");
	chcInterfaceWidth.addItem("9");
	chcInterfaceWidth.addItem("12");
	chcInterfaceWidth.addItem("15");
	chcInterfaceWidth.addItem("16");
	chcInterfaceWidth.addItem("18");
	chcInterfaceWidth.addItem("24");
	chcInterfaceWidth.setBounds(382, Y_COLOR * Y_INC, 44, 24);	
	
	//the Pixel Clock Settings label
	lblPixClk.setText("Pixel Clock Settings: ");
	lblPixClk.setFont(new Font("Dialog", Font.BOLD, 12));
	lblPixClk.setAlignment(Label.LEFT);
	lblPixClk.setBounds(X_LABELS, Y_HDR3 * Y_INC, 500, 16);
	iPanel.add(lblPixClk);
	
	imgSep3.setLayout(null);
	imgSep3.setBounds(5, Y_HDR3 * Y_INC + 17, 370, 2);
	iPanel.add(imgSep3);
	//the Pixel Clock Freq label
	lblPixClkFreq.setText("PixClk Freq (MHz): ");
	lblPixClkFreq.setAlignment(Label.LEFT);
	lblPixClkFreq.setBounds(X_COL, Y_PIXCLK_FREQ * Y_INC, 100, 16);	
	iPanel.add(lblPixClkFreq);
	
	txtPixClkFreq.setText("0");
	txtPixClkFreq.setBounds(X_CHOICE, Y_PIXCLK_FREQ * Y_INC, 43, 22);	
	iPanel.add(txtPixClkFreq);

	//the Pixel Clock Active Edge label
	lblPixClkEdge.setText("PixClk Active Edge: ");
	lblPixClkEdge.setAlignment(Label.LEFT);
	lblPixClkEdge.setBounds(X_COL, Y_PIX_EDGE * Y_INC, 110, 16);	
	iPanel.add(lblPixClkEdge);

	chcPixClkEdge.addItem("Falling");
	chcPixClkEdge.addItem("Rising");
	chcPixClkEdge.setBounds(X_CHOICE, Y_PIX_EDGE * Y_INC, 72, 25);
	iPanel.add(chcPixClkEdge);

	//the Data Output Polarity label
	lblDataOutPol.setText("Pixel Data Polarity: ");
	lblDataOutPol.setAlignment(Label.LEFT);
	lblDataOutPol.setBounds(X_COL, Y_PIX_POL * Y_INC, 110, 16);	
	iPanel.add(lblDataOutPol);
	
	chcDataOutPol.addItem("Negative");
	chcDataOutPol.addItem("Positive");
	chcDataOutPol.setBounds(X_CHOICE, Y_PIX_POL * Y_INC, 72, 25);	
	iPanel.add(chcDataOutPol);	
	
	//the Data Enable Polarity label
	lblDataEnablePol.setText("Data Enable Polarity: ");
	lblDataEnablePol.setAlignment(Label.LEFT);
	lblDataEnablePol.setBounds(X_COL, Y_DE_POL * Y_INC, 120, 16);	
	iPanel.add(lblDataEnablePol);
	
	chcDataEnablePol.addItem("Negative");
	chcDataEnablePol.addItem("Positive");
	chcDataEnablePol.setBounds(X_CHOICE, Y_DE_POL * Y_INC, 72, 25);	
	iPanel.add(chcDataEnablePol);			
	
	//  create the Hsync Settings label
	lblHsyncSettings.setText("Hsync Settings: ");
	lblHsyncSettings.setFont(new Font("Dialog", Font.BOLD, 12));
	lblHsyncSettings.setAlignment(Label.LEFT);
	lblHsyncSettings.setBounds(X_LABELS, Y_HDR4 * Y_INC, 500, 16);	
	iPanel.add(lblHsyncSettings);
	
	imgSep4.setLayout(null);
	imgSep4.setBounds(5, Y_HDR4 * Y_INC + 17, 370, 2);
	iPanel.add(imgSep4);
	
	//Hsync Width
	lblHsyncWidth.setText("Width (PixClks): ");
	lblHsyncWidth.setAlignment(Label.LEFT);
	lblHsyncWidth.setBounds(X_COL, Y_HWIDTH * Y_INC, 120, 16);	
	iPanel.add(lblHsyncWidth);
	
	txtHsyncWidth.setText("0");
	txtHsyncWidth.setBounds(X_CHOICE, Y_HWIDTH * Y_INC, 43, 22);	
	iPanel.add(txtHsyncWidth);
	
	lblHsyncPol.setText("Polarity: ");
	lblHsyncPol.setAlignment(Label.LEFT);
	lblHsyncPol.setBounds(X_COL, Y_HPOL * Y_INC, 110, 16);	
	iPanel.add(lblHsyncPol);
	
	chcHsyncPol.addItem("Positive");
	chcHsyncPol.addItem("Negative");
	chcHsyncPol.setBounds(X_CHOICE, Y_HPOL * Y_INC, 72, 25);	
	iPanel.add(chcHsyncPol);
	
// ----------------------------- horizontal porch data -----------------------------
	
	//Hsync Porch label (not added to the panel)
	lblHsyncPorch.setText("Hsync Porch (PixClks): ");
	lblHsyncPorch.setAlignment(Label.LEFT);
	
	//Hsync Back Porch
	lblHPBack.setText("Back Porch (PixClks):");
	lblHPBack.setAlignment(Label.LEFT);
	lblHPBack.setBounds(X_COL, Y_HPORCHB * Y_INC, 120, 16);	
	iPanel.add(lblHPBack);
	
	txtHsyncPorchBack.setText("0");
	txtHsyncPorchBack.setBounds(X_CHOICE, Y_HPORCHB * Y_INC, 43, 22);	
	iPanel.add(txtHsyncPorchBack);
	
	//Hsync Front Porch
	lblHPFront.setText("Front Porch (PixClks):");
	lblHPFront.setAlignment(Label.LEFT);
	lblHPFront.setBounds(X_COL, Y_HPORCHF * Y_INC, 120, 16);	
	iPanel.add(lblHPFront);
	
	txtHsyncPorchFront.setText("0");
	txtHsyncPorchFront.setBounds(X_CHOICE, Y_HPORCHF * Y_INC, 43, 22);	
	iPanel.add(txtHsyncPorchFront);
	
	//  create the Vsync label
	//
	lblVsyncSettings.setText("Vsync Settings: ");
	lblVsyncSettings.setFont(new Font("Dialog", Font.BOLD, 12));
	lblVsyncSettings.setAlignment(Label.LEFT);
	lblVsyncSettings.setBounds(X_LABELS, Y_HDR5 * Y_INC, 500, 16);	
	iPanel.add(lblVsyncSettings);
	
	imgSep5.setLayout(null);
	imgSep5.setBounds(5, Y_HDR5 * Y_INC + 17, 370, 2);
	iPanel.add(imgSep5);
	
	//Vsync Width
	lblVsyncWidth.setText("Width (Hsyncs): ");
	lblVsyncWidth.setAlignment(Label.LEFT);
	lblVsyncWidth.setBounds(X_COL, Y_VWIDTH * Y_INC, 110, 16);	
	iPanel.add(lblVsyncWidth);
	
	txtVsyncWidth.setText("0");
	txtVsyncWidth.setBounds(X_CHOICE, Y_VWIDTH * Y_INC, 43, 22);	
	iPanel.add(txtVsyncWidth);
	
	// Vsync Polarity
	lblVsyncPol.setText("Polarity: ");
	lblVsyncPol.setAlignment(Label.LEFT);
	lblVsyncPol.setBounds(X_COL, Y_VPOL * Y_INC, 116, 16);	
	iPanel.add(lblVsyncPol);
	
	chcVsyncPol.addItem("Positive");
	chcVsyncPol.addItem("Negative");
	chcVsyncPol.setBounds(X_CHOICE, Y_VPOL * Y_INC, 72, 25);	
	iPanel.add(chcVsyncPol);
	
// ----------------------------- vertical porch data -----------------------------
	
	//Vsync Porch label (not added to the panel)
	lblVsyncPorch.setText("Vsync Porch (Hsyncs): ");
	lblVsyncPorch.setAlignment(Label.LEFT);
	
	//Vsync Back Porch
	lblVPBack.setText("Back Porch (Hsyncs):");
	lblVPBack.setAlignment(Label.LEFT);
	lblVPBack.setBounds(X_COL, Y_VPORCHB * Y_INC, 120, 16);	
	iPanel.add(lblVPBack);
	
	txtVsyncPorchBack.setText("0");
	txtVsyncPorchBack.setBounds(X_CHOICE, Y_VPORCHB * Y_INC, 43, 22);	
	iPanel.add(txtVsyncPorchBack);
	
	//Vsync Front Porch
	lblVPFront.setText("Front Porch (Hsyncs):");
	lblVPFront.setAlignment(Label.LEFT);
	lblVPFront.setBounds(X_COL, Y_VPORCHF * Y_INC, 120, 16);	
	iPanel.add(lblVPFront);
	
	txtVsyncPorchFront.setText("0");
	txtVsyncPorchFront.setBounds(X_CHOICE, Y_VPORCHF * Y_INC, 43, 22);	
	iPanel.add(txtVsyncPorchFront);
	
	//  create the Miscellaneous Settings label
	//
	lblMiscSettings.setText("Miscellaneous Settings: ");
	lblMiscSettings.setFont(new Font("Dialog", Font.BOLD, 12));
	lblMiscSettings.setAlignment(Label.LEFT);
	lblMiscSettings.setBounds(X_LABELS, Y_HDR6 * Y_INC, 500, 16);	
	iPanel.add(lblMiscSettings);
	
	//  create the sixth separator
	//
	imgSep6.setLayout(null);
	imgSep6.setBounds(5, Y_HDR6 * Y_INC + 17, 370, 2);
	iPanel.add(imgSep6);
	
	//the Force Touchscreen Calibration label
	lblForceCalibrate.setText("Force Touchscreen Calibration:");
	lblForceCalibrate.setAlignment(Label.LEFT);
	lblForceCalibrate.setBounds(X_COL, Y_CALI * Y_INC, 180, 16);	
	iPanel.add(lblForceCalibrate);
	
	chcForceCalibration.addItem("False");
	chcForceCalibration.addItem("True");
	chcForceCalibration.setBounds(195, Y_CALI * Y_INC, 72, 25);	
	iPanel.add(chcForceCalibration);
	
	//the Always Update Display label
	lblAlwaysUpdate.setText("Always Program Settings:");
	lblAlwaysUpdate.setAlignment(Label.LEFT);
	lblAlwaysUpdate.setBounds(X_COL, Y_ALWAYS_PROG * Y_INC, 180, 16);	
	iPanel.add(lblAlwaysUpdate);
	
	chcAlwaysProgram.addItem("False");
	chcAlwaysProgram.addItem("True");
	chcAlwaysProgram.setBounds(195, Y_ALWAYS_PROG * Y_INC, 72, 25);	
	iPanel.add(chcAlwaysProgram);
	
	//the Slow for USB Programmer label
	lblSlowForUSBProg.setText("Slow Clk for USB Programming:");
	lblSlowForUSBProg.setAlignment(Label.LEFT);
	lblSlowForUSBProg.setBounds(X_COL, Y_SLOW_USB * Y_INC, 180, 16);	
	iPanel.add(lblSlowForUSBProg);
	
	chcSlowForUSBProg.addItem("False");
	chcSlowForUSBProg.addItem("True");
	chcSlowForUSBProg.setBounds(195, Y_SLOW_USB * Y_INC, 72, 25);	
	iPanel.add(chcSlowForUSBProg);
	
	//  create the Program button (not added to the dialog)
	//
	btnProgram.setLabel("Program Now");
	btnProgram.setBounds(12, Y_BTNS * Y_INC, 84, 24);
	
	//  create the Save button for the main dialog
	//
	btnSave.setLabel("OK");
	add(btnSave);
	btnSave.setBackground(Color.lightGray);
	btnSave.setBounds(20, 570, 60, 24);
	
	//  create the SaveAs button for the main dialog
	//
	btnSaveAs.setLabel("Save As...");
	add(btnSaveAs);
	btnSaveAs.setBackground(Color.lightGray);
	btnSaveAs.setBounds(92, 570, 80, 24);
	
	//  Save LCD settings text area and label
	lblNewDisplayFile.setText("Save LCD Settings As:");
	lblNewDisplayFile.setBounds(187, 554, 134, 20);
	lblNewDisplayFile.setVisible(false);
	
	txtNewDisplayFile.setText(NEW_LCD);
	add(txtNewDisplayFile);
	txtNewDisplayFile.setBounds(190, 572, 254, 22);
	txtNewDisplayFile.setVisible(false);
	
	//  create the NewDisplayFile button
	//
	btnNewDisplayFile.setLabel("Save New File");
	add(btnNewDisplayFile);
	btnNewDisplayFile.setBounds(460, 570, 96, 24);
	btnNewDisplayFile.setBackground(Color.lightGray);
	btnNewDisplayFile.setVisible(false);
	
		//  create the general Cancel button for the main dialog
		//
	btnCancel.setLabel("Cancel");
	add(btnCancel);
	btnCancel.setBackground(Color.lightGray);
	btnCancel.setBounds(567, 570, 72, 24);
	
	// add the status label
	add(lblStatus);
	lblStatus.setForeground(Color.red);
	lblStatus.setFont(new Font("Dialog", Font.BOLD, 12));
	lblStatus.setBounds(X_COL*2, 542, 600, 24);
	
	//images to illustrate the choice setting
	imgPixClk.setLayout(null);
	add(imgPixClk);
	imgPixClk.setBounds(300, 220, 252, 16);
	
	imgLinePulse.setLayout(null);
	add(imgLinePulse);
	imgLinePulse.setBounds(300, 244, 252, 16);
	
	// the LCD Simulator panel
	imgLCD.setLayout(null);
	add(imgLCD);
	imgLCD.setBounds(336, 36, 184, 154);
	
	//  set the frame title of the main dialog
	//
	setTitle("LCD Characteristics");
	
	//  create event listeners for the main dialog
	//
	SymWindow aSymWindow = new SymWindow();
	this.addWindowListener(aSymWindow);
	SymAction lSymAction = new SymAction();
	btnProgram.addActionListener(lSymAction);
	btnCancel.addActionListener(lSymAction);
	btnSDRAM.addActionListener(lSymAction);
	
	SymText lSymText = new SymText();
	txtDispWidth.addTextListener(lSymText);
	txtDispHeight.addTextListener(lSymText);
	txtBacklight.addTextListener(lSymText);
	txtNewDisplayFile.addTextListener(lSymText);
		
	SymItem lSymItem = new SymItem();
	chcPixClkEdge.addItemListener(lSymItem);
	chcDataOutPol.addItemListener(lSymItem);
	chcDataEnablePol.addItemListener(lSymItem);
	chcColorDepth.addItemListener(lSymItem);
	chcInterfaceWidth.addItemListener(lSymItem);
	chcHsyncPol.addItemListener(lSymItem);
	chcVsyncPol.addItemListener(lSymItem);
	chcForceCalibration.addItemListener(lSymItem);
	chcAlwaysProgram.addItemListener(lSymItem);
	chcSlowForUSBProg.addItemListener(lSymItem);
	btnSave.addActionListener(lSymAction);
	btnSaveAs.addActionListener(lSymAction);
	btnNewDisplayFile.addActionListener(lSymAction);
	chcPartNumber.addItemListener(lSymItem);
	chcWidth_x_Height.addItemListener(lSymItem);
	chcManufacturer.addItemListener(lSymItem);
	
	// Images load first so the separators show as soon as the panels are built. The init and touch
	// lists must be filled before setLCDOptions selects items in them.
	loadStaticImages();
	
	loadInitFiles();
	
	loadTouchPanelFiles();
	
	// default values for the lists (updated in setLCDOptions if new)  
		gWidth_x_Height = parent.cfgWidth_x_HeightDir.substring(0, parent.cfgWidth_x_HeightDir.lastIndexOf(File.separator));
		gManufacturer = parent.cfgManufacturerDir.substring(0,parent.cfgManufacturerDir.lastIndexOf(File.separator));
		gPartNumber = parent.cfgLCDFileName.substring(0,parent.cfgLCDFileName.indexOf(".tft"));
	// This must come after the defaults are set, because loadWidth_x_Height cascades into
	// loadManufacturer, loadPartNumber and setLCDOptions, which all read these defaults.
	loadWidth_x_Height();
}

public TFTDialog(Merlinator parent, boolean modal) {
	this(parent);
	setModal(modal);
}

/**
 * setVisible here only sets always-on-top; it does not show the dialog.
 */
public TFTDialog(Merlinator parent, boolean modal, boolean setVisible) {
	this(parent);
	setModal(modal);
	setAlwaysOnTop(setVisible);
}

/**
 * The component bounds above were laid out without the frame insets. On the first addNotify the
 * window grows by the insets and every child is shifted by insets.left and insets.top.
 * fComponentsAdjusted stops that shift from being applied twice when the peer is recreated.
 */
public void addNotify() {
    // Record the size of the window prior to calling parents addNotify.
    Dimension d = getSize();
   super.addNotify();
    if (fComponentsAdjusted) return;

   // Adjust components according to the insets
   Insets insets = getInsets();
   setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
   Component components[] = getComponents();
   for (int i = 0; i < components.length; i++) {
      Point p = components[i].getLocation();
      p.translate(insets.left, insets.top);
      components[i].setLocation(p);
   }
   fComponentsAdjusted = true;
}

// Used for addNotify check.
boolean fComponentsAdjusted = false;

//Constructor when Title is specified
public TFTDialog(Merlinator parent, String title, boolean modal) {
	this(parent,modal);
	
	setTitle(title);
}

public void setVisible(boolean b) {
	if (b) {
		// The parent's x position is used for placement, but the top is fixed at 50 regardless of
		// where the parent sits.
		Rectangle bounds = getParent().getBounds();
		setLocation(bounds.x + 20, 50);
	}
		
	super.setVisible(b);
}

ImageCanvas imgSep1 = new ImageCanvas();	// a separator between sets of LCD Characteristics
ImageCanvas imgSep2 = new ImageCanvas();	// a separator between sets of LCD Characteristics
ImageCanvas imgSep3 = new ImageCanvas();	// a separator between sets of LCD Characteristics
ImageCanvas imgSep4 = new ImageCanvas();	// a separator between sets of LCD Characteristics
ImageCanvas imgSep5 = new ImageCanvas();	// a separator between sets of LCD Characteristics
ImageCanvas imgSep6 = new ImageCanvas();	// a separator between sets of LCD Characteristics

Label lblDispWidth = new Label();
Label lblDispHeight = new Label();
Label lblColorDepth = new Label();
Label lblInterfaceWidth = new Label();
Label lblDataOutPol = new Label();
Label lblDataEnablePol = new Label();
Label lblPixClkEdge = new Label();
Label lblHsyncSettings = new Label();
Label lblVsyncSettings = new Label();
Label lblMiscSettings = new Label();
Label lblForceCalibrate = new Label();
Label lblAlwaysUpdate = new Label();
Label lblSlowForUSBProg = new Label();

TextField txtDispWidth = new TextField();
TextField txtDispHeight = new TextField();

TextField txtPixClkFreq = new TextField();

TextField txtHsyncWidth = new TextField();
TextField txtHsyncPorchFront = new TextField();
TextField txtHsyncPorchBack = new TextField();

TextField txtVsyncWidth = new TextField();
TextField txtVsyncPorchFront = new TextField();
TextField txtVsyncPorchBack = new TextField();

TextField txtBacklight = new TextField();

Choice chcDataOutPol = new Choice();
Choice chcDataEnablePol = new Choice();
Choice chcPixClkEdge = new Choice();
Choice chcColorDepth = new Choice();
Choice chcInterfaceWidth = new Choice();
Choice chcHsyncPol = new Choice();
Choice chcVsyncPol = new Choice();

Choice chcForceCalibration = new Choice();
Choice chcAlwaysProgram= new Choice();
Choice chcSlowForUSBProg= new Choice();

Label lblHsyncWidth = new Label();
Label lblHsyncPol = new Label();
Label lblHPFront = new Label();
Label lblHPBack = new Label();
Label lblVsyncWidth = new Label();
Label lblVsyncPol = new Label();
Label lblVPFront = new Label();
Label lblVPBack = new Label();
Label lblBacklight = new Label();

Button btnCancel = new Button();
Button btnProgram = new Button();
Button btnSave = new Button();
Button btnSaveAs = new Button();
Button btnSDRAM = new Button();

Label lblPixClkFreq = new Label();
Label label1 = new Label();

Label lblSelect = new Label();
Label lblStatus = new Label();

Image img = null;

ImageCanvas imgPixClk = new ImageCanvas();
ImageCanvas imgLinePulse = new ImageCanvas();
ImageCanvas imgLCD = new ImageCanvas();
ImageCanvas imgHLine = new ImageCanvas();

Label lblWidth_x_Height = new Label();
Label lblManufacturer = new Label();
Label lblPartNumber = new Label();

Choice chcWidth_x_Height = new Choice();
Choice chcManufacturer = new Choice();
Choice chcPartNumber = new Choice();

Label lblInitFiles = new Label();		//  init file label
Label lblConfiguration = new Label();	// configuration files label.  a separator under this label

Label lblSettings = new Label();	// settings label.  a separator under this label
Label lblPixClk = new Label(); 		// pixel Clock label.  a separator under this label

Choice chcInitFiles = new Choice();	// init files choice list

Label lblTouchPanel = new Label();	// touch panel files label
Choice chcTouchPanel = new Choice();	// touch panel files choice list

Label lblSDRAM = new Label();		// SDRAM files label
Choice chcSDRAM = new Choice();		// SDRAM files choice list

Label lblFlashSize = new Label();	// Flash Size label
Choice chcFlashSize = new Choice();	// Flash Size choice list

Label lblNewDisplayFile = new Label();
TextField txtNewDisplayFile = new TextField();
Button btnNewDisplayFile = new Button();

Label lblHsyncPorch = new Label();
Label lblVsyncPorch = new Label();

// list of Width by Height Dir (ex: 480x272, 320x240, 640x480, etc) found in the ..\Config\LCD directory
//
public void loadWidth_x_Height()
{
	File dir = null;
	File f1 = new File (parent.globalConfigPath.concat(parent.cfgLCDDir));
	
	if (f1.isDirectory())
	{
		// list() returns null on an I/O error even when the path is a directory, and the sort
		// below would then throw NullPointerException.
		String strDisp[] = f1.list();
		
		// sort the names alphabetically
		for (int j=0; j<strDisp.length; j++)
		{
			for (int i=j+1; i<strDisp.length; i++)
			{
				if (strDisp[i].compareTo(strDisp[j]) < 0)
				{
					String t = strDisp[j];
					strDisp[j] = strDisp[i];
					strDisp[i] = t;
				}
					
			}
		}
		
		// add to the list
		for (int i=0; i<strDisp.length; i++)
		{
			String tmpWidth = strDisp[i];
			
			dir = new File(f1, tmpWidth);
			// Only subdirectories become entries. Plain files in the LCD directory are skipped.
			if (dir.isDirectory())
				chcWidth_x_Height.addItem(tmpWidth);
		}
		
		// default the diaplsy to the current display and manufacturer
		try {
		if (!gWidth_x_Height.equals("")) {
			// select(String) throws IllegalArgumentException when the name is not in the list. The
			// empty catch below then leaves the Choice at its first item while gWidth_x_Height
			// keeps the unmatched name.
			chcWidth_x_Height.select(gWidth_x_Height);
			
		} else
			// or list first item in list
			{
			chcWidth_x_Height.select(0);
			gWidth_x_Height = chcWidth_x_Height.getSelectedItem();
			}
		} catch (IllegalArgumentException e) {}
		
	} else
		// ERROR CONDITION
		lblStatus.setText("Error: Cannot find the Configuration\\LCD Directory");	
	
	// Reloading always cascades downward: width/height, then manufacturer, then part number, then
	// the field values.
	loadManufacturer();
}

public void loadManufacturer()
{
	File f1 = null;

	// No separator is inserted between cfgLCDDir and the selected item, so cfgLCDDir must already
	// end with one. getSelectedItem returns null on an empty Choice, which concat rejects with
	// NullPointerException.
	f1 = new File (parent.globalConfigPath.concat(parent.cfgLCDDir).concat(chcWidth_x_Height.getSelectedItem()));
	
	if (f1.isDirectory())
	{
		String[] strDisp = f1.list();	// manufacturer directories
		
		// sort the names alphabetically
		for (int j=0; j<strDisp.length; j++)
		{
			for (int i=j+1; i<strDisp.length; i++)
			{
				if (strDisp[i].compareTo(strDisp[j]) < 0)
				{
					String t = strDisp[j];
					strDisp[j] = strDisp[i];
					strDisp[i] = t;
				}
			}
		}
		
		// add to the list
		chcManufacturer.removeAll();
		for (int i=0; i<strDisp.length; i++)
		{
			String tmpManu = strDisp[i];
			
			File f2 = new File(f1, tmpManu);
			if (f2.isDirectory())
				chcManufacturer.addItem(tmpManu);
				
		}
		
		// default the diaplsy to the current display and manufacturer
		try {
		if (!gManufacturer.equals("")) {
			chcManufacturer.select(gManufacturer);
			
		} else
			// or list first item in list
			{
			chcManufacturer.select(0);
			gManufacturer = chcManufacturer.getSelectedItem();
			}
		} catch (IllegalArgumentException e) {}
		
	} else
		// ERROR CONDITION
		lblStatus.setText("Error: Cannot find the Configuration\\LCD Directory");	
		
	loadPartNumber();
}

public void loadPartNumber()
{
	File f1 = null;
	
	FilenameFilter fileFilter = new OnlyIni("tft");

	f1 = new File (parent.globalConfigPath.concat(parent.cfgLCDDir)
					.concat(chcWidth_x_Height.getSelectedItem()).concat(File.separator)
					.concat(chcManufacturer.getSelectedItem()));
	
	if (f1.isDirectory())
	{
		// strDisp aliases strPartNumber, so stripping the suffix rewrites the same array in place.
		String strPartNumber[] = f1.list(fileFilter);
		String strDisp[] = strPartNumber;
		for (int i=0; i<strPartNumber.length; i++) {
			// parse out the .tft suffix
			strDisp[i] = strPartNumber[i].substring(0, strPartNumber[i].indexOf(".tft"));
		}
		
		// sort the names alphabetically
		for (int j=0; j<strDisp.length; j++)
		{
			for (int i=j+1; i<strDisp.length; i++)
			{
				if (strDisp[i].compareTo(strDisp[j]) < 0)
				{
					String t = strDisp[j];
					strDisp[j] = strDisp[i];
					strDisp[i] = t;
				}
			}
		}
		
		// if NEW_CFG_LCD is in the list, move it to the end of the list
		String tmpStr = NEW_CFG_LCD; 
		for (int i=0; i<strDisp.length; i++) {
			if (strDisp[i].equals(tmpStr)) {
				// this one exists.  shift everything after it to the left
				for (int j=i+1; j<strDisp.length; j++){
					// The index i advances with j, so after the loop i is the last slot, where the
					// matched name is written back.
					strDisp[i] = strDisp[j]; i++;
				}
				// put it back at the end of the list
				strDisp[i] = tmpStr;
				break;
				}
		}
		
		// add to the list
		chcPartNumber.removeAll();
		for (int i=0; i<strDisp.length; i++)
		{
			String tmpDisplay = strDisp[i];
				chcPartNumber.addItem(tmpDisplay);
				
		}
		
		// default the diaplsy to the current display and manufacturer
		try {
		// An empty gPartNumber means the manufacturer or width just changed, so the first part
		// number is chosen instead of the remembered one.
		if (!gPartNumber.equals("")) {
			chcPartNumber.select(gPartNumber);
			
		} else
			// or list first item in list
			{
			chcPartNumber.select(0);
			gPartNumber = chcPartNumber.getSelectedItem();
			}
		
		// select the INI filename
		chcInitFiles.select(parent.lcdInitFileName);
		
		} catch (IllegalArgumentException e) {}
		
	} else
		// ERROR CONDITION
		lblStatus.setText("Error: Cannot find the Configuration\\LCD Directory");	
	
	// This runs even when the directory is missing, so the fields are reloaded from whatever
	// gPartNumber and the other selections currently hold.
	setLCDOptions();
}

public void loadInitFiles()
{	
	File f1 = new File (parent.globalConfigPath.concat(parent.cfgInitDir));
	
	FilenameFilter fileFilter = new OnlyIni("ini");
	
	if (f1.isDirectory())
	{
		// add them to the list
		String[] strDisp = f1.list(fileFilter);
		
		// sort the names alphabetically
		for (int j=0; j<strDisp.length; j++)
		{
			for (int i=j+1; i<strDisp.length; i++)
			{
				if (strDisp[i].compareTo(strDisp[j]) < 0)
				{
					String t = strDisp[j];
					strDisp[j] = strDisp[i];
					strDisp[i] = t;
				}
			}
		}
		
		// add to the list
		for (int i=0; i<strDisp.length; i++)
			chcInitFiles.addItem(strDisp[i]);
		
		// default to the INI selected
		try {
		chcInitFiles.select(parent.lcdInitFileName);
		} catch (IllegalArgumentException e) {}
		
	} else
		// error
		lblStatus.setText("ERROR: Cannot find the Init Files Directory");
	
}

/**
 * Touch panel names are shown without their extension. setLCDOptions must strip the stored file
 * name the same way to match.
 */
public void loadTouchPanelFiles()
{
	File f1 = new File (parent.globalConfigPath.concat(parent.cfgTPDir));
	FilenameFilter fileFilter = new OnlyIni("ini");	// filter for the files when searching
	if (f1.isDirectory())
	{
		// add them to the list
		String[] strDisp = f1.list(fileFilter);
		
		// sort the names alphabetically
		for (int j=0; j<strDisp.length; j++)
		{
			for (int i=j+1; i<strDisp.length; i++)
			{
				if (strDisp[i].compareTo(strDisp[j]) < 0)
				{
					String t = strDisp[j];
					strDisp[j] = strDisp[i];
					strDisp[i] = t;
				}
			}
		}
		
		// make the "None.ini" the last option
		String tmpStr = "None.ini"; 
		for (int i=0; i<strDisp.length; i++) {
			if (strDisp[i].equals(tmpStr)) {
				// this one exists.  shift everything after it to the left
				for (int j=i+1; j<strDisp.length; j++){
					strDisp[i] = strDisp[j]; i++;
				}
				// add the None.ini to the end of the list
				strDisp[i] = tmpStr;
				break;
				}
		}
		
		// add to the list, and strip off the .ini
		for (int i=0; i<strDisp.length; i++)
			chcTouchPanel.addItem(strDisp[i].substring(0,strDisp[i].lastIndexOf('.')));		
		
	} else
		// issue an error to the status line
		lblStatus.setText("ERROR: Cannot find the Touchpanel Directory");	
}

public void loadSDRAMFiles()
{
}

public void loadFlashSizes()
{
}

public void setLCDOptions()
{
	String tempStr;	// cast as a String
	
	// The part number is re-read from the Choice here, so the file loaded always matches what is
	// shown, even if the caller left gPartNumber stale.
	gPartNumber = chcPartNumber.getSelectedItem();
	
	try {
		// The properties are cleared first so keys from the previously loaded part cannot leak
		// into this one.
		lcdInfo.clear();
		// The path is built from gWidth_x_Height and gManufacturer, not from the current Choice
		// selections, so those fields must be kept in step with the lists.
		FileInputStream tempStream = new FileInputStream(parent.globalConfigPath.
			concat(parent.cfgLCDDir + File.separator + gWidth_x_Height + File.separator + gManufacturer
					+ File.separator + gPartNumber.concat(".tft")));
		
		lcdInfo.load(tempStream);
		// If load throws, the stream is never closed. The catch-all below swallows the error and
		// leaves the fields as they were, partly updated.
		tempStream.close();
		
		tempStr = lcdInfo.getProperty("cfgInitFile", "Init None.ini");
		// Any select on a value not in its list throws IllegalArgumentException, which abandons
		// all the remaining fields in this block.
		chcInitFiles.select(tempStr);
		
		txtDispWidth.setText(lcdInfo.getProperty("LCDWidth", "480"));
		txtDispHeight.setText(lcdInfo.getProperty("LCDHeight", "272"));

		// getProperty returns the given default value if the property isn't found

		tempStr = lcdInfo.getProperty("cfgTPFile", "4-Wire Resistive.ini");
		// The stored touch panel file has its extension stripped so it matches the names shown in
		// the list.
		chcTouchPanel.select(tempStr.substring(0,tempStr.lastIndexOf('.')));				

			tempStr = lcdInfo.getProperty("cfgSDRAMFile", "IS42S32200E (64 MBit).sdram");
			tempStr = tempStr.substring(0,tempStr.lastIndexOf('.'));
			// chcSDRAM and chcFlashSize are never filled nor shown; select(String) of a name not in
			// the list does nothing, so the fields below still load.
			chcSDRAM.select(tempStr);
		
			tempStr = lcdInfo.getProperty("cfgFlashSize", "32 MBit");
			chcFlashSize.select(tempStr);
		
		chcColorDepth.select(lcdInfo.getProperty("ColorDepth", "32"));
			
		chcInterfaceWidth.select(lcdInfo.getProperty("InterfaceWidth","24"));
		

		txtPixClkFreq.setText(lcdInfo.getProperty("PixClkFreq","0"));
		chcDataOutPol.select(lcdInfo.getProperty("DataOutPol","Positive"));
		chcDataEnablePol.select(lcdInfo.getProperty("DataEnablePol","Positive"));
		chcPixClkEdge.select(lcdInfo.getProperty("PixelClkEdge","Falling"));
		
		txtHsyncWidth.setText(lcdInfo.getProperty("HsyncWidth","0"));
		chcHsyncPol.select(lcdInfo.getProperty("HsyncPol","Positive"));
		txtHsyncPorchFront.setText(lcdInfo.getProperty("HsyncPorchFront","0"));
		txtHsyncPorchBack.setText(lcdInfo.getProperty("HsyncPorchBack","0"));
		txtVsyncWidth.setText(lcdInfo.getProperty("VsyncWidth","0"));
		chcVsyncPol.select(lcdInfo.getProperty("VsyncPol","Positive"));
		txtVsyncPorchFront.setText(lcdInfo.getProperty("VsyncPorchFront","0"));
		txtVsyncPorchBack.setText(lcdInfo.getProperty("VsyncPorchBack","0"));
			
		txtBacklight.setText(lcdInfo.getProperty("LCDBacklight","0xFF"));
		gSpecialAUO = lcdInfo.getProperty("specialAUO","false");
		gDispTFT = lcdInfo.getProperty("DispTFT", "true");
			
		chcForceCalibration.select(lcdInfo.getProperty("ForceCalibration","False"));
		chcAlwaysProgram.select(lcdInfo.getProperty("AlwaysProgram","False"));
		chcSlowForUSBProg.select(lcdInfo.getProperty("SlowForUSBProg","False"));

	} catch (Exception e) {
	}
	
	// The polarity images are refreshed even when loading failed, so they always follow the
	// current choice indexes.
	updatePixelClkPolarity();
	updateHsyncPolarity();
	updateVsyncPolarity();
	
}

// event class for the main dialog
// ...to close the dialog
class SymWindow extends WindowAdapter
{
	public void windowClosing(WindowEvent event)
	{
		Object object = event.getSource();
		if (object == TFTDialog.this)
			TFTDialog_WindowClosing(event);
	}
}

/**
 * The dialog is hidden before dispose releases its native resources.
 */
void TFTDialog_WindowClosing(WindowEvent event)
{
	this.setVisible(false);
	this.dispose();
}

// event class for the dialog buttons
class SymAction implements ActionListener
{
	public void actionPerformed(ActionEvent event)
	{
		Object object = event.getSource();
		// This test is not chained to the ones below it, so a btnProgram event runs its handler
		// and then also falls through the remaining comparisons. None of those match, so nothing
		// else runs.
		if (object == btnProgram)
			btnProgram_ActionPerformed(event);
		if (object == btnCancel)
			btnCancel_ActionPerformed(event);
		else if (object == btnSave)
			btnSave_ActionPerformed(event);
		else if (object == btnSaveAs)
			btnSaveAs_ActionPerformed(event);
			else if (object == btnSDRAM) {
				// The dialog is made non-modal before the SDRAM dialog opens, so the two windows
				// do not both hold a modal grab. This dialog stays non-modal afterwards.
				setModal(false);
				(new SDRAMDialog(parent, true)).setVisible(true);
			} else if (object == btnNewDisplayFile)
				btnNewDisplayFile_ActionPerformed(event);
	}
}

void btnProgram_ActionPerformed(ActionEvent event)
{
	// if the data is good, program it in.
	String tmpStatus = "Status: ";
	
	// chkForErrors returns true when there are errors. Nothing is programmed unless every field
	// passes validation.
	if (!chkForErrors()) {
		lblStatus.setText(tmpStatus + "Programming...");

		// The result is ignored, so programming goes ahead whether or not the settings were
		// written to a file.
		saveLCDSettings();
		
		try {
			// The LCD configuration must be updated and flashed before the serial programming
			// step. A failure here returns early, so the serial port is never opened.
			parent.updateLCDSettings();
			parent.flashLCDCfg();
		} catch (Exception e) {
			lblStatus.setText(tmpStatus + "Programming Failed (" + e.getMessage() + ")");
			return;
		}
		
			try {
				// The bit rate must be applied to serCfg before the port is constructed from it.
				parent.serCfg.setBitRate(parent.rs232BitRateIndex);	
				SerialPort sp = new SerialPortLocal(parent.serCfg);
				
				try {
					FlashProgrammer	fp = new FlashProgrammer(sp, parent.flashSizeNotifier);
					try {
						fp.flashRun();
					} finally {
						// The programmer is closed before the port it uses, even when
						// flashRun throws.
						fp.close();
					}
				} finally {
					sp.close();
				}
				
					lblStatus.setText(tmpStatus + "Succesfully Programmed The LCD Settings");
			} catch (IOException ioe) {
				lblStatus.setText(tmpStatus + "Programming Failed (" + ioe.getMessage() + ")");
			}
	}
	
}

/**
 * Hands the shown settings that setCfgLCD reads to the parent and writes them with
 * parent.saveCfgLCD() to the .tft file of the selected size, manufacturer and part number.
 * Returns false when the file could not be written.
 */
boolean saveLCDSettings()
{
	parent.cfgWidth_x_HeightDir = gWidth_x_Height.concat(File.separator);
	parent.cfgManufacturerDir = gManufacturer.concat(File.separator);
	parent.cfgLCDFileName = gPartNumber.concat(".tft");
	
	parent.lcdInitFileName = chcInitFiles.getSelectedItem();
	parent.lcdTPFileName = chcTouchPanel.getSelectedItem().concat(".ini");
	parent.lcdWidth = txtDispWidth.getText();
	parent.lcdHeight = txtDispHeight.getText();
	parent.lcdPixClkFreq = txtPixClkFreq.getText();
	parent.lcdPixClkEdge = chcPixClkEdge.getSelectedItem();
	parent.lcdDataOutPol = chcDataOutPol.getSelectedItem();
	parent.lcdDataEnablePol = chcDataEnablePol.getSelectedItem();
	parent.lcdHsyncWidth = txtHsyncWidth.getText();
	parent.lcdHsyncPol = chcHsyncPol.getSelectedItem();
	parent.lcdHsyncPorchFront = txtHsyncPorchFront.getText();
	parent.lcdHsyncPorchBack = txtHsyncPorchBack.getText();
	parent.lcdVsyncWidth = txtVsyncWidth.getText();
	parent.lcdVsyncPol = chcVsyncPol.getSelectedItem();
	parent.lcdVsyncPorchFront = txtVsyncPorchFront.getText();
	parent.lcdVsyncPorchBack = txtVsyncPorchBack.getText();
	parent.lcdBacklight = txtBacklight.getText();
	parent.lcdForceCalibration = chcForceCalibration.getSelectedItem();
	parent.lcdAlwaysProgram = chcAlwaysProgram.getSelectedItem();
	parent.lcdTFT = gDispTFT;
	
	// saveCfgLCD reports a failure only through grb_error
	Merlinator.grb_error = 0;
	parent.saveCfgLCD();
	return Merlinator.grb_error == 0;
}

boolean chkForErrors()
{
	boolean gotErrors = false;	// return value, then everything OK
	String message=new String("");	// Error message value
		
	try {
		// turn the strings into integers
		if (Integer.parseInt(txtDispWidth.getText()) < 1) throw new ArithmeticException("dispWidth");	
		if (Integer.parseInt(txtDispHeight.getText()) < 1) throw new ArithmeticException("dispHeight");
		// Integer division by 8 comes after the multiply, e.g. 480 x 272 = 130560, /8 = 16320,
		// under the 60000 limit; 800 x 600 = 480000, /8 = 60000, passes exactly; 800 x 601 is
		// rejected as "dispSize".
		if (Integer.parseInt(txtDispWidth.getText()) * Integer.parseInt(txtDispHeight.getText())/8 > 60000)
			throw new ArithmeticException("dispSize");
			
		// The accepted range is 4 to 36 inclusive. The "PixClkFreq" status message below quotes a
		// different upper bound, so change both together.
		if (Double.parseDouble(txtPixClkFreq.getText()) < 4 || Double.parseDouble(txtPixClkFreq.getText()) > 36)
			throw new ArithmeticException("PixClkFreq");
			
		// allow values 0x00-0xFF or 0-255
		if (((parseHexInt(txtBacklight.getText()) < 0) ||
			(parseHexInt(txtBacklight.getText()) > 255))) 
			throw new ArithmeticException("backlight");
	// in case the textfields weren't filled out at all, just catch this error
	// at its source
	} catch (java.lang.NumberFormatException e) {
		// grab the error message
		message = e.getMessage();
		
		// A NumberFormatException message contains the text that failed to parse, so matching it
		// against each field's text tells which field was empty or malformed. If two fields hold
		// the same bad text, the first match wins.
		if (message.equals(txtDispWidth.getText()))
			lblStatus.setText("ERROR: Missing value for LCD Width");
		else if (message.equals(txtDispHeight.getText()))
			lblStatus.setText("ERROR: Missing value for LCD Height");
		else if (message.equals(txtPixClkFreq.getText()))
			lblStatus.setText("ERROR: Missing value for Pixel Clk Freq");
		else 
			lblStatus.setText("ERROR: Cannot Save. Missing values");
	
		gotErrors = true;
	} catch (ArithmeticException e) {
		message = e.getMessage();
		
		if (message.equals("dispWidth"))
			lblStatus.setText("ERROR: The LCD Width must be greater than zero");
		else if (message.equals("dispHeight"))
			lblStatus.setText("ERROR: The LCD Height must be greater than zero");
		else if (message.equals("dispSize"))
			lblStatus.setText("ERROR: The LCD size is currently not supported");

		else if (message.equals("PixClkFreq"))
			lblStatus.setText("ERROR: The PixClk Freq must be a value between 4-40");
		else if (message.equals("dispFreq"))
			lblStatus.setText("ERROR: The Frame Freq must be a value between 1-255");
		else if (message.equals("backlight"))
			lblStatus.setText("ERROR: The Backlight Intensity must be a value between 0-255");
		
		// Any ArithmeticException counts as an error, even one whose message matches none of the
		// branches, such as "dispFreq", which nothing above throws.
		gotErrors = true;
	} catch (Exception e) { gotErrors = true; }
	
	if (!gotErrors) return false;
	else return true;
}

// event for the Cancel button
void btnCancel_ActionPerformed(ActionEvent event)
{
	// are we returning from saving a file?
	if (btnSave.isEnabled())
		// no, then goodbye
		this.dispose();
	else {
		// however we can return from the file save name dialog here.  (only if the
		// Save As dialog already opened before Save A's Cancel button is clicked)
		//
		// if we arrived here because the Save As button was clicked, then set this
		// dialog display off.
		//
		lblNewDisplayFile.setVisible(false);
		txtNewDisplayFile.setVisible(false);
		btnNewDisplayFile.setVisible(false);
		
		// then enable the original thing we disabled
		btnSave.setEnabled(true);
	}
}

// clears the status line when a text field changes
//
class SymText implements TextListener
{
	public void textValueChanged(TextEvent event)
	{
		// Any text edit clears the status line, so an error message only lasts until the next
		// change.
		lblStatus.setText(" ");
	}
}

class SymItem implements ItemListener
{
	public void itemStateChanged(ItemEvent event)
	{
		// Every item change clears the status line before it is dispatched. Choices with no branch
		// below only get this clearing.
		lblStatus.setText(" ");
		
		Object object = event.getSource();
		if (object == chcPixClkEdge)
			chcPixClkEdge_ItemStateChanged(event);
		
		else if (object == chcHsyncPol)
			chcHsyncPol_ItemStateChanged(event);
		
		else if (object == chcVsyncPol)
			chcVsyncPol_ItemStateChanged(event);
		
		else if (object == chcPartNumber)
			chcPartNumber_ItemStateChanged(event);
		else if (object == chcWidth_x_Height)
			chcWidth_x_Height_ItemStateChanged(event);
		else if (object == chcManufacturer)
			chcManufacturer_ItemStateChanged(event);
	}
}

void chcPixClkEdge_ItemStateChanged(ItemEvent event)
{
	updatePixelClkPolarity();
}

void chcHsyncPol_ItemStateChanged(ItemEvent event)
{
	updateHsyncPolarity();
}

void chcVsyncPol_ItemStateChanged(ItemEvent event)
{
	updateVsyncPolarity();
}

void updatePixelClkPolarity()
{
	Image img=null;
	
	// Index 0 is "Falling", which maps to the image named Positive.
	if	(chcPixClkEdge.getSelectedIndex() == 0)
			img = getImageFile(parent.common_data_config_path.
				concat("Displays" + File.separator + "Images" + File.separator + "PixClkPositive.gif"));
	else		
			img = getImageFile(parent.common_data_config_path.
				concat("Displays" + File.separator + "Images" + File.separator + "PixClkNegative.gif"));
		
	if (img != null) {imgPixClk.setImage(img);};
	
}

void updateHsyncPolarity()
{
	Image img=null;
	
	if	(chcHsyncPol.getSelectedIndex() == 0)
			img = getImageFile(parent.common_data_config_path.
				concat("Images" + File.separator + "LinePulsePositive.gif"));
	else
			img = getImageFile(parent.common_data_config_path.
				concat("Images" + File.separator + "LinePulseNegative.gif"));
		
	if (img != null) {imgLinePulse.setImage(img);};

}

void updateVsyncPolarity()
{
}

// event class for the Save button
void btnSave_ActionPerformed(ActionEvent event)
{
	// Flash/save is disabled in the parent on every press, including presses that end in a
	// validation error.
	parent.enableFlash_Save(false);
	
	if (!chkForErrors()) {
		// the width and height must still match the selected Width x Height folder
		int HWSep = gWidth_x_Height.indexOf(" x ");
		String tmpW = gWidth_x_Height.substring(0, HWSep);
		String tmpH = gWidth_x_Height.substring(HWSep+3);
		
		if (!tmpW.equals(txtDispWidth.getText())) {
			lblStatus.setText("ERROR: Width has changed, must use Save As... button to save or Cancel to abort.");
		} else
			if (!tmpH.equals(txtDispHeight.getText())) {
				lblStatus.setText("ERROR: Height has changed, must use Save As... button to save or Cancel to abort.");
			} else
				
				// was saving successful?
				if (saveLCDSettings())
					// yes, then goodbye
					this.dispose();
				else {
					// no, then ask for a file name
					lblNewDisplayFile.setVisible(true);
					txtNewDisplayFile.setVisible(true);
					btnNewDisplayFile.setVisible(true);				
				}
	}
}

// event Save As button
void btnSaveAs_ActionPerformed(ActionEvent event)
{
	parent.enableFlash_Save(false);
	
	if (!chkForErrors()) {
	
	// show the fields asking for the file name
		lblNewDisplayFile.setVisible(true);
		txtNewDisplayFile.setVisible(true);
		btnNewDisplayFile.setVisible(true);
		// Disabling Save marks that the name-entry row is open. The Cancel handler tests this to
		// decide between closing the row and closing the dialog.
		btnSave.setEnabled(false);
	}
}

//chcWidth_x_Height choice box was selected
void chcWidth_x_Height_ItemStateChanged(ItemEvent event)
{
	// a different display was selected?  (if so, reload all LCDs for this display)
	if (!gWidth_x_Height.equals(chcWidth_x_Height.getSelectedItem())) {
		gWidth_x_Height = chcWidth_x_Height.getSelectedItem();
		// The manufacturer and part number are cleared so the reload selects the first entries
		// instead of names from the old size.
		gManufacturer = "";
		gPartNumber = "";
		loadManufacturer();
	}
}

//chcManufacturer choice box was selected
void chcManufacturer_ItemStateChanged(ItemEvent event)
{
	// a different manufacturer was selected?  (if so, reload all LCDs for this display)
	if (!gManufacturer.equals(chcManufacturer.getSelectedItem())) {
		gManufacturer = chcManufacturer.getSelectedItem();
		// The part number is cleared so loadPartNumber falls back to the first item in the new
		// manufacturer.
		gPartNumber = "";
		loadPartNumber();
	}
}

//chcPartNumber choice box was selected
void chcPartNumber_ItemStateChanged(ItemEvent event)
{
	// a different part number was selected?  (if so, reload all Display indexes
	// of this file)
	if (!gPartNumber.equals(chcPartNumber.getSelectedItem())) {
		gPartNumber = chcPartNumber.getSelectedItem();
		setLCDOptions();
	}
}

// event New Display File
void btnNewDisplayFile_ActionPerformed(ActionEvent event)
{
	// an empty file name is not allowed
	if (txtNewDisplayFile.getText().equals("")) {
		lblStatus.setText("Invalid File Name, Try Again:");
	} else {
		// If a file separator exists in the name, the first part is the manufacturer
		// and the rest is the part number
		if (txtNewDisplayFile.getText().contains(File.separator)) {
			// Only the first separator splits the text, e.g. "Acme" + sep + "P1" gives
			// manufacturer "Acme" and part "P1". Any further separators stay inside the part
			// number.
			int fileSepLoc = txtNewDisplayFile.getText().indexOf(File.separator);
			
			gManufacturer = txtNewDisplayFile.getText().substring(0, fileSepLoc);
			gPartNumber = txtNewDisplayFile.getText().substring(fileSepLoc + 1);
		} else {
			gPartNumber = txtNewDisplayFile.getText();
		}
		
		// The folder label is rebuilt from the current text fields, in the same "W x H" form that
		// btnSave parses.
		gWidth_x_Height = txtDispWidth.getText() + " x " + txtDispHeight.getText();
			
		// first, have we already created this selected display size?
		File dirWxH = new File(parent.globalConfigPath.
						concat(parent.cfgLCDDir).
						concat(gWidth_x_Height));
		
		// if not, create the File object as a folder
		if (!dirWxH.exists()) dirWxH.mkdir();
		
		// attempt to make the dir for the manufacturer
		File dirManu = new File(parent.globalConfigPath.
									concat(parent.cfgLCDDir).
									concat(gWidth_x_Height + File.separator).
									concat(gManufacturer));
		
		// if not, create the File object as a folder
		if (!dirManu.exists()) dirManu.mkdir();
		
		if (saveLCDSettings()) {

			this.dispose();
		}
	}
}

private void loadStaticImages()
{
	Image img=null;
	
	// Forward slashes are used here while other image paths use File.separator. The one image is
	// shared by all six separators.
	img = getImageFile(parent.common_data_config_path.concat("Displays/Sep1.gif"));
	
	if (img != null)
	{
		imgSep1.setImage(img);
		imgSep2.setImage(img);
		imgSep3.setImage(img);
		imgSep4.setImage(img);
		imgSep5.setImage(img);
		imgSep6.setImage(img);
	}
}

private Image getImageFile(String imgFileName)
{
	Image img = null;
	MediaTracker tracker=null;
	
	File tempFile = new File(imgFileName);
	// The tracker is created before the existence check, but it is only used when the file exists.
	tracker = new MediaTracker(this);
	
	if (tempFile.exists()) {
		img = Toolkit.getDefaultToolkit().getImage(imgFileName);
		
		// wait until the image is fully loaded
		tracker.addImage(img, 0);
		try {
			// This blocks the calling thread, often the event thread, until the image finishes
			// loading. An interrupt is swallowed, and a partly loaded image is returned.
			tracker.waitForAll();
		} catch (InterruptedException e) {}

		return img;
	} else
		return null;
}

/** Parse a hex ("0x" prefixed) or decimal string to create an integer
 *
 */
private int parseHexInt(String hexString)
{
	int hexInt;
	
	// string passes in "0x00" format?
	if ((hexString.startsWith("0x")) || (hexString.startsWith("0X"))) {
		// strip off the hex marker
		hexString = hexString.substring(2);
		// NumberFormatException propagates to chkForErrors, which reports it under its generic
		// missing-values message.
		hexInt = Integer.parseInt(hexString, 16);
	} else
		hexInt = Integer.parseInt(hexString);
	
	return hexInt;
}

}
