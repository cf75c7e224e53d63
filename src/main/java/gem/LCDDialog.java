package gem;

import Serialio.SerialPort;
import Serialio.SerialPortLocal;

import gem.amulet.FlashProgrammer;
import gem.amulet.ImageCanvas;

import java.awt.Button;
import java.awt.Checkbox;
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
import java.awt.Point;
import java.awt.Rectangle;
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
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Properties;

public class LCDDialog extends Dialog 
{
    private static final long serialVersionUID = 1L;
	Properties lcdInfo = new Properties();
	Merlinator parent = null;
	
	String dispDirName = new String("Configuration/Displays");
	String dispImagesName = new String("Configuration/Displays/Images");
    String tmpDisplay = new String("");
    
  public LCDDialog(Merlinator parent)
  {
    super(parent);
    this.parent = parent;    //save for reading and write prefs.

    setLayout(null);
    setBackground(Color.lightGray);
    setSize(612,580);
    setFont(new Font("Dialog", Font.PLAIN, 12));
    
    //LCD to Program
    lblDisplays.setText("LCD Type: ");
    lblDisplays.setAlignment(Label.RIGHT);
    add(lblDisplays);
    lblDisplays.setBounds(59,36,61,24);
    add(chcDisplays);
    chcDisplays.setBounds(132,36,144,25);
    
    //LCD Width Selection
    lblDispWidth.setText("LCD Width (Pixels): ");
    lblDispWidth.setAlignment(Label.RIGHT);
    add(lblDispWidth);
    lblDispWidth.setBounds(10,72,110,24);
    
    //LCD Height Selection
    lblDispHeight.setText("LCD Height (Pixels): ");
    lblDispHeight.setAlignment(Label.RIGHT);
    add(lblDispHeight);
    lblDispHeight.setBounds(0,108,120,24);
    
    //PixClk Freq Selection
    lblPixClkFreq.setText("PixClk Freq (MHz): ");
    lblPixClkFreq.setAlignment(Label.RIGHT);
    add(lblPixClkFreq);
    lblPixClkFreq.setBounds(12,144,108,24);
    
    //Num of parallel Pixel Bits((DxD7))
    lblNumOfBits.setText("# Of Data Lines: ");
    lblNumOfBits.setAlignment(Label.RIGHT);
    add(lblNumOfBits);
    lblNumOfBits.setBounds(24,324,96,24);
    
    //LCD Refresh Freq
    lblFrameFreq.setText("Frame Freq (Hz): ");
    lblFrameFreq.setAlignment(Label.RIGHT);
    add(lblFrameFreq);
    lblFrameFreq.setBounds(12,180,108,24);
    
    //LCD Pixel Clock Polarity
    lblPixPol.setText("PixClk Active Edge: ");
    lblPixPol.setAlignment(Label.RIGHT);
    add(lblPixPol);
    lblPixPol.setBounds(12,216,108,24);
    
    //Width Text Box - Bound Listener
    txtDispWidth.setText("0");
    add(txtDispWidth);
    txtDispWidth.setBounds(132,72,36,24);
    
    //Height Text Box
    txtDispHeight.setText("0");
    add(txtDispHeight);
    txtDispHeight.setBounds(132,108,36,24);
    
    //PixClk Freq Text Box
    txtPixClkFreq.setText("0");
    add(txtPixClkFreq);
    txtPixClkFreq.setBounds(132,144,36,24);
    
    //Frame Freq Text Box
    txtFrameFreq.setText("0");
    add(txtFrameFreq);
    txtFrameFreq.setBounds(132,180,36,24);
    
    //LCD Pixel Clock Polarity Box
    chcPixClkEdge.addItem("Negative");
    chcPixClkEdge.addItem("Positive");
    // select is wrapped because Choice.select throws IllegalArgumentException for an index outside
    // the items.
    try { chcPixClkEdge.select(0); } catch (IllegalArgumentException e) {}
    add(chcPixClkEdge);
    chcPixClkEdge.setBounds(132,216,72,25);

    //LCD Line Pulse Polarity Box
    chcLinePulsePol.addItem("Positive");
    chcLinePulsePol.addItem("Negative");
    try { chcLinePulsePol.select(0); } catch (IllegalArgumentException e) {}
    add(chcLinePulsePol);
    chcLinePulsePol.setBounds(132,252,72,25);

    //Number of data lines Box
    chcBitsPerClk.addItem("2");
    chcBitsPerClk.addItem("4");
    chcBitsPerClk.addItem("8");
    // Index 2 is the third item, "8".
    try { chcBitsPerClk.select(2); } catch (IllegalArgumentException e) {}  //Select 8 bits of data				
    add(chcBitsPerClk);
    chcBitsPerClk.setBounds(132,324,36,25);

    //Line Pulse Pol Label
    lblLinePulse.setText("Line Pulse Polarity: ");
    lblLinePulse.setAlignment(Label.RIGHT);
    add(lblLinePulse);
    lblLinePulse.setBounds(10,252,110,24);
    
    //Contrast Label
    lblContrast.setText("Contrast Setting:");
    lblContrast.setAlignment(Label.RIGHT);
    add(lblContrast);
    lblContrast.setBounds(10,360,110,24);
    
    //Contrast Setting
    txtContrast.setText("0x80");
    add(txtContrast);
    txtContrast.setBounds(132,360,36,24);
    
    //Note for Contrast Setting
    lblNote1.setText("Note: Only used if");
    lblNote1.setAlignment(Label.LEFT);
    lblNote1.setFont(new Font("Dialog", Font.ITALIC, 12));
    add(lblNote1);
    lblNote1.setBounds(172,360,110,14);
    
    lblNote2.setText("hardware equipped");
    lblNote2.setAlignment(Label.LEFT);
    lblNote2.setFont(new Font("Dialog", Font.ITALIC, 12));
    add(lblNote2);
    lblNote2.setBounds(172,375,110,14);
    
    lblNote3.setText("with SPI-based");
    lblNote3.setAlignment(Label.LEFT);
    lblNote3.setFont(new Font("Dialog", Font.ITALIC, 12));
    add(lblNote3);
    lblNote3.setBounds(172,390,110,14);
    
    lblNote4.setText("digital pots.");
    lblNote4.setAlignment(Label.LEFT);
    lblNote4.setFont(new Font("Dialog", Font.ITALIC, 12));
    add(lblNote4);
    lblNote4.setBounds(172,405,110,14);
    
    //LCD Backlight Level
    lblBacklight.setText("Backlight Intensity:");
    lblBacklight.setAlignment(Label.RIGHT);
    add(lblBacklight);
    lblBacklight.setBounds(10,396,110,24);
    
    //Backlight Setting
    txtBacklight.setText("0xFF");
    add(txtBacklight);
    txtBacklight.setBounds(132,396,36,24);
    
    //Check Box for fcinit calibration
    chkForceCalibrate.setLabel("Force Touchscreen Calibration");
    add(chkForceCalibrate);
    chkForceCalibrate.setBounds(12,432,198,24);
    
    //Check Box for always programming settings...
    chkAlwaysUpdate.setLabel("Always Program Settings");
    add(chkAlwaysUpdate);
    chkAlwaysUpdate.setBounds(12,468,168,24);
    
    //Check Box for programming over USB Cable
    chkSlowForUSBProg.setLabel("Slow Clock for USB Programming");
    add(chkSlowForUSBProg);
    chkSlowForUSBProg.setBounds(210,468,198,24);
    
    //Program Settings 'Now' Button
    btnProgram.setLabel("Program Now");
    add(btnProgram);
    btnProgram.setBounds(12,504,84,24);
    
    //Save For Later Button
    btnSave.setLabel("Save");
    add(btnSave);
    btnSave.setBounds(108,504,60,24);
    
    //Save As Later Button
    btnSaveAs.setLabel("Save As...");
    add(btnSaveAs);
    btnSaveAs.setBounds(180,504,80,24);
    
    //Cancel Button
    btnCancel.setLabel("Cancel");
    add(btnCancel);
    btnCancel.setBounds(272,504,72,24);
    
    //Ribboncable grooves...
    lblH1b.setText("_____________");
    lblH1b.setAlignment(Label.LEFT);
    add(lblH1b);
    lblH1b.setBounds(335,3,75,16);
    
    lblH2.setText("____________");
    lblH2.setAlignment(Label.LEFT);
    add(lblH2);
    lblH2.setBounds(470,3,78,16);
    
    lblV2.setText("|");
    lblV2.setAlignment(Label.LEFT);
    add(lblV2);
    lblV2.setBounds(580,34,10,13);
    
    lblV3.setText("|");
    lblV3.setAlignment(Label.LEFT);
    add(lblV3);
    lblV3.setBounds(580,45,10,13);
    
    lblV4.setText("|");
    lblV4.setAlignment(Label.LEFT);
    add(lblV4);
    lblV4.setBounds(580,56,10,13);
    
    lblV5.setText("|");
    lblV5.setAlignment(Label.LEFT);
    add(lblV5);
    lblV5.setBounds(580,67,10,13);
    
    lblV6.setText("|");
    lblV6.setAlignment(Label.LEFT);
    add(lblV6);
    lblV6.setBounds(580,78,10,13);
    
    lblV6b.setText("|");
    lblV6b.setAlignment(Label.LEFT);
    add(lblV6b);
    lblV6b.setBounds(580,89,10,13);
    
    lblV7.setText("|");
    lblV7.setAlignment(Label.LEFT);
    add(lblV7);
    lblV7.setBounds(580,123,10,13);
    
    lblV8.setText("|");
    lblV8.setAlignment(Label.LEFT);
    add(lblV8);
    lblV8.setBounds(580,134,10,13);
    
    lblV9.setText("|");
    lblV9.setAlignment(Label.LEFT);
    add(lblV9);
    lblV9.setBounds(580,145,10,13);
    
    lblVA.setText("|");
    lblVA.setAlignment(Label.LEFT);
    add(lblVA);
    lblVA.setBounds(580,156,10,13);
    
    lblVB.setText("|");
    lblVB.setAlignment(Label.LEFT);
    add(lblVB);
    lblVB.setBounds(580,167,10,13);
    
    lblVBb.setText("|");
    lblVBb.setAlignment(Label.LEFT);
    add(lblVBb);
    lblVBb.setBounds(580,178,10,12);
    
    //Resolution Text Boxes
    //Text Box Labels - Columns
    lblColumns.setText("Columns");
    lblColumns.setAlignment(Label.CENTER);
    add(lblColumns);
    lblColumns.setBounds(404,0,72,12);
    
    //Text Box Labels - Rows
    lblRows.setText(" Rows");
    add(lblRows);
    lblRows.setBounds(574,108,36,12);
    
    //Num columns and rows
    lblNumColumns.setText("0");
    lblNumColumns.setAlignment(Label.CENTER);
    add(lblNumColumns);
    lblNumColumns.setBounds(428,12,24,24);
    
    lblNumRows.setText("0");
    lblNumRows.setAlignment(Label.CENTER);
    add(lblNumRows);
    lblNumRows.setBounds(550,108,24,12);
    
    //Diagram text
    label1.setText("Timing Diagram Example");
    label1.setAlignment(Label.CENTER);
    add(label1);
    label1.setBounds(324,192,204,24);
    
    //Instruction Text
    lblSelect.setText("Select LCD Settings Below");
    add(lblSelect);
    lblSelect.setBounds(24,0,216,24);

    //A Label for the status of the Manual Programming
    add(lblStatus);
    lblStatus.setBounds(12,534,400,24);
    
    //Timing Diagram Images
    imgRibbon.setLayout(null);
    add(imgRibbon);
    imgRibbon.setBounds(284,36,51,32);
    
    imgPixClk.setLayout(null);
    add(imgPixClk);
    imgPixClk.setBounds(300,220,252,16);
    
    imgLinePulse.setLayout(null);
    add(imgLinePulse);
    imgLinePulse.setBounds(300,244,252,16);
    
    imgD0.setLayout(null);
    add(imgD0);
    imgD0.setBounds(300,268,252,16);
    
    imgD1.setLayout(null);
    add(imgD1);
    imgD1.setBounds(300,292,252,16);
    
    imgD2.setLayout(null);
    add(imgD2);
    imgD2.setBounds(300,316,252,16);
    
    imgD3.setLayout(null);
    add(imgD3);
    imgD3.setBounds(300,340,252,16);
    
    imgD4D7.setLayout(null);
    add(imgD4D7);
    imgD4D7.setBounds(300,364,252,16);
    
    imgLCD.setLayout(null);
    add(imgLCD);
    imgLCD.setBounds(336,36,184,154);
    
    //Add in text box for possible new file name of LCD
    txtNewDisplayFile.setText("Display1");
    add(txtNewDisplayFile);
    txtNewDisplayFile.setBounds(415,534,84,24);
    // The new-name field and its button stay hidden until Save on "OtherLCD" or Save As reveals
    // them.
    txtNewDisplayFile.setVisible(false);
    //Add in button for New File Name.
    btnNewDisplayFile.setLabel("Save New File");
    add(btnNewDisplayFile);
    btnNewDisplayFile.setBounds(505,534,96,24);
    btnNewDisplayFile.setVisible(false);
    
    //Display Polarity Label
    lblDisplayPol.setText("Display Polarity: ");
    lblDisplayPol.setAlignment(Label.RIGHT);
    add(lblDisplayPol);
    lblDisplayPol.setBounds(24,288,96,24);
    
    //Display Polarity Box
    chcDisplayPol.addItem("Positive");
    chcDisplayPol.addItem("Negative");
    try { chcDisplayPol.select(0); } catch (IllegalArgumentException e) {}
    add(chcDisplayPol);
    chcDisplayPol.setBounds(132,288,72,24);

    setTitle("LCD Characteristics");
    //end of construction

    SymWindow aSymWindow = new SymWindow();
    this.addWindowListener(aSymWindow);

    SymAction lSymAction = new SymAction();
    btnProgram.addActionListener(lSymAction);
    btnCancel.addActionListener(lSymAction);
    SymText lSymText = new SymText();
    txtDispWidth.addTextListener(lSymText);
    txtDispHeight.addTextListener(lSymText);
    txtContrast.addTextListener(lSymText);
    txtBacklight.addTextListener(lSymText);
    SymItem lSymItem = new SymItem();
    chcPixClkEdge.addItemListener(lSymItem);
    chcLinePulsePol.addItemListener(lSymItem);
    chcBitsPerClk.addItemListener(lSymItem);
    btnSave.addActionListener(lSymAction);
    btnSaveAs.addActionListener(lSymAction);
    chcDisplays.addItemListener(lSymItem);
    btnNewDisplayFile.addActionListener(lSymAction);
    chcDisplayPol.addItemListener(lSymItem);
    
    // The images load before the options because setLCDOptions only swaps the polarity images and
    // toggles visibility. The D0-D4D7 canvases must already hold their pictures.
    loadStaticImages();
    loadLCDOptions();
  }

	public LCDDialog(Merlinator parent, boolean modal)
	{
		this( parent );
		
		setModal( modal);
	}

	/**
	 * The component bounds were set as if the origin were inside the frame border. The first time
	 * a peer is created, the dialog grows by the insets and every child is shifted by
	 * insets.left/top. fComponentsAdjusted keeps this from being applied again on a later
	 * addNotify.
	 */
	public void addNotify()
	{
		// The size is read before super.addNotify(), while it is still the client size set in the
		// constructor.
		Dimension d = getSize();
		super.addNotify();
		if (fComponentsAdjusted) return;
		// Adjust components according to the insets
		Insets insets = getInsets();
		setSize( insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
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
	
	public LCDDialog(Merlinator parent, String title, boolean modal)
	{
		this(parent, modal);
		setTitle( title );
	}

	/**
	 * Centres the dialog over its parent each time it is shown. For example, a parent at x=100
	 * with width 800 and a dialog width of 612 gives x = 100 + (800-612)/2 = 194.
	 */
	public void setVisible(boolean b)
	{
		if (b)
		{
			Rectangle bounds = getParent().getBounds();
			Rectangle abounds = getBounds();
		
			setLocation( bounds.x + (bounds.width - abounds.width)  / 2, bounds.y + (bounds.height - abounds.height) / 2);
		}
		super.setVisible(b);
    }

  Label lblDispWidth = new Label();		//Resolution Width Label
  Label lblDispHeight = new Label();		//Resolution Height Label
  Label lblNumOfBits = new Label();		//Bits Per Clk Label
  Label lblFrameFreq = new Label();		//Frequency Label
  Label lblPixPol = new Label();			//Trans Polarity Label
  TextField txtDispWidth = new TextField();			//Resolution Width txt
  TextField txtDispHeight = new TextField();		//Resolution Height txt
  TextField txtPixClkFreq = new TextField();  //Pixel Clock Freq txt
  TextField txtFrameFreq = new TextField();		//Frequency txt
  TextField txtContrast = new TextField();          //Contrast
  TextField txtBacklight = new TextField();         //Backlight
  Choice chcPixClkEdge = new Choice();		//Trans Polarity Box
  Choice chcLinePulsePol = new Choice();
  Choice chcBitsPerClk = new Choice();   //Num Of Parallel Pixel Data Bits Box
  Checkbox chkAlwaysUpdate = new Checkbox(); //Update Settings Box
  Checkbox chkSlowForUSBProg = new Checkbox(); //Slow Clock Box
  Checkbox chkForceCalibrate = new Checkbox(); //ForceCalibrate Box
  Label lblLinePulse = new Label();
  Label lblContrast = new Label();
  Label lblBacklight = new Label();
  //Notice for using contrast settings
  Label lblNote1 = new Label();
  Label lblNote2 = new Label();
  Label lblNote3 = new Label();
  Label lblNote4 = new Label();
  
  Button btnProgram = new Button();			//Program Button
  Button btnSave = new Button();
  Button btnSaveAs = new Button();
  Button btnCancel = new Button();			//Cancel Button
  
  Label lblPixClkFreq = new Label();
  //Extra labels to represent ribbon cable
  Label lblH1 = new Label();
  Label lblH1b = new Label();
  Label lblH2 = new Label();
  Label lblH2b = new Label();
  Label lblV1 = new Label();
  Label lblV2 = new Label();
  Label lblV3 = new Label();
  Label lblV4 = new Label();
  Label lblV5 = new Label();
  Label lblV6 = new Label();
  Label lblV6b = new Label();
  Label lblV7 = new Label();
  Label lblV8 = new Label();
  Label lblV9 = new Label();
  Label lblVA = new Label();
  Label lblVB = new Label();
  Label lblVBb = new Label();
  Label lblVC = new Label();
  //Text Box Labels
  Label lblColumns = new Label();
  Label lblRows = new Label();
  Label lblNumColumns = new Label();
  Label lblNumRows = new Label();
  //Timing Diagram Title Label
  Label label1 = new Label();
  //Instruction Text
  Label lblSelect = new Label();

  //A Label for the status of the Program command
  Label lblStatus = new Label();
  
  //Declare images to hold Displays Data
  Image img = null;

  ImageCanvas imgRibbon = new ImageCanvas();
  ImageCanvas imgPixClk = new ImageCanvas();
  ImageCanvas imgLinePulse = new ImageCanvas();
  ImageCanvas imgD0 = new ImageCanvas();
  ImageCanvas imgD1 = new ImageCanvas();
  ImageCanvas imgD2 = new ImageCanvas();
  ImageCanvas imgD3 = new ImageCanvas();
  ImageCanvas imgD4D7 = new ImageCanvas();
  ImageCanvas imgLCD = new ImageCanvas();
  
  //Dividing line
  ImageCanvas imgHLine = new ImageCanvas();
  //Lable For identifying the list of lcd options known to Amulet 
  Label lblDisplays = new Label();
  //Choice box selection with list loaded on load up, from LCDOptions
  Choice chcDisplays = new Choice();
  
  //Text Field For a new File name
  TextField txtNewDisplayFile = new TextField();
  Button btnNewDisplayFile = new Button();
  
  //Display polarity label and box
  Label lblDisplayPol = new Label();
  Choice chcDisplayPol = new Choice();
  
  public void loadLCDOptions()
  {
	//Grab what is in the Displays directory and put those files on the list.
	  File f1 = new File(parent.amuletPath.concat(dispDirName));
	  FilenameFilter fileFilter = new OnlyIni("ini");

		if (f1.isDirectory())       //check if file = directory
		{
			// Only names that pass the OnlyIni filter for "ini" are listed.
			String strDisp[] = f1.list(fileFilter);     // get a current display list of ini files.
			/*	Sort the list, then make "OtherLCD.ini" the last item	*/
			for (int j = 0; j < strDisp.length; j++)
            {
                for (int i = j+1; i < strDisp.length; i++)
                {
                    if (strDisp[i].compareTo(strDisp[j]) < 0)
                    {
                        String t = strDisp[j];
                        strDisp[j] = strDisp[i];
                        strDisp[i] = t;
                    }
                }
            }
			// Moves "OtherLCD.ini" to the end of the sorted list by shifting every later name down
			// one slot, then writing it into the last slot. When the name is absent, nothing
			// moves.
			for (int i=0; i < strDisp.length; i++)
            {
                if (strDisp[i].equals("OtherLCD.ini"))
                {
                    for (int j=i+1; j < strDisp.length; j++)
                    {
                        strDisp[i]=strDisp[j];
                        i++;
                    }
                    strDisp[i]="OtherLCD.ini";
                    break;
                }
            }
			for (int i = 0; i < strDisp.length; i++)
			{
				tmpDisplay = strDisp[i];                            //copy one at a time
				// Each name is shown without its extension: everything from the first '.' onward
				// is cut. A name with no dot would make indexOf return -1, and substring would
				// then throw.
				chcDisplays.addItem(tmpDisplay.substring(0, tmpDisplay.indexOf('.')));      //load box with one at a time.
			}
			//Select the previously saved display type.
			try { chcDisplays.select(parent.cfgLCDFileName); } catch (IllegalArgumentException e) {} //Select previous 
		}
	    else //didn't find directory
	    {
		    lblStatus.setText("Error: Cannot find the Displays Directory");
	    }
		//read all options of the selected display into the lcdInfo Properties.
	  setLCDOptions();
	
  }
  /**
   * Reloads lcdInfo from the selected display's .ini file and copies its values into the fields,
   * combo boxes and check boxes. Any exception stops the copy at that point and leaves the rest of
   * the fields unchanged. This covers a missing file, a missing key (getProperty returns null, so
   * parseInt or equals fails), and an out-of-range index. The timing images are refreshed
   * afterwards in every case.
   */
  public void setLCDOptions()
  {
		//Get the filename for the options.
	    tmpDisplay = chcDisplays.getSelectedItem();
		try
		{
    	    // The properties are cleared first so that keys from the previously selected display
    	    // cannot carry over into this one.
    	    lcdInfo.clear();
			//Load the option ini file into the lcdInfo Object
			lcdInfo.load( new FileInputStream(parent.amuletPath.concat(this.dispDirName + "/"+ tmpDisplay.concat(".ini"))));
            
    	    //Now Add the information to the GUI - Textbox for Width.
    	    txtDispWidth.setText(lcdInfo.getProperty("LCDWidth"));
    	    lblNumColumns.setText(lcdInfo.getProperty("LCDWidth"));
    	    txtDispHeight.setText(lcdInfo.getProperty("LCDHeight"));
    	    lblNumRows.setText(lcdInfo.getProperty("LCDHeight"));
    	    
    	    txtFrameFreq.setText(lcdInfo.getProperty("Freq"));
    	    txtPixClkFreq.setText(lcdInfo.getProperty("PixClkFreq"));
    	    
    	    //Textbox Contrast
    	    txtContrast.setText(lcdInfo.getProperty("LCDContrast", "0x80"));
    	    
    	    //Textbox Backlight
    	    txtBacklight.setText(lcdInfo.getProperty("LCDBacklight", "0xFF"));
            
    	    //Comboboxes...!
            chcBitsPerClk.select( Integer.parseInt(lcdInfo.getProperty("BitsPerClk")));
    	    
    	    // The stored values are indexes into the Choice items, not labels. For example,
    	    // BitsPerClk=2 selects "8".
    	    chcPixClkEdge.select( Integer.parseInt(lcdInfo.getProperty("PixelClkEdge")));
    	    
    	    chcLinePulsePol.select( Integer.parseInt(lcdInfo.getProperty("LinePulsePol")));
    	    
    	    chcDisplayPol.select( Integer.parseInt(lcdInfo.getProperty("DisplayPol")));

    	    //Can force it to always program upon the next download.
    	    if (lcdInfo.getProperty("AlwaysProgram").equals("true"))
    	    	chkAlwaysUpdate.setState(true); 
    	    else
    	    	chkAlwaysUpdate.setState(false);
    	
    	    //Can slow the clock for usb_device programming.
    	    if (lcdInfo.getProperty("SlowForUSBProg").equals("true"))
    	    	chkSlowForUSBProg.setState(true); 
    	    else
    	    	chkSlowForUSBProg.setState(false);

    	    //Can insure precalibration on next program as well.
    	    if (lcdInfo.getProperty("ForceCalibration").equals("true"))
    	    	chkForceCalibrate.setState(true); 
    	    else
    	    	chkForceCalibrate.setState(false);
		}
		catch(Exception e)
		{
			//We had an error with opening or reading the file.
		}
		
		// These run even after a failed load, so the images always match whatever the controls now
		// show.
		updatePixelClkTiming();
		updateLinePulseTiming();
		updateDisplayPol();
		updateDataTiming();
  }
  class SymWindow extends WindowAdapter
  {
    public void windowClosing(WindowEvent event)
    {
      Object object = event.getSource();
      if (object == LCDDialog.this)
        LCDDialog_WindowClosing(event);
    }
  }

  void LCDDialog_WindowClosing(WindowEvent event)
  {
    this.setVisible(false);
  }

  class SymAction implements ActionListener
  {
    public void actionPerformed(ActionEvent event)
    {
      Object object = event.getSource();
      // This is a plain if rather than else-if, so the Program button falls through to the Cancel
      // test. The result is the same because the source is not the cancel button.
      if (object == btnProgram)
        btnProgram_ActionPerformed(event);
      if (object == btnCancel)									//Set up button for listening
		btnCancel_ActionPerformed(event);
      else if (object == btnSave)
        btnSave_ActionPerformed(event);
      else if (object == btnSaveAs)
        btnSaveAs_ActionPerformed(event);
      else if (object == btnNewDisplayFile)
    	btnNewDisplayFile_ActionPerformed(event);
    }
  }
  
//Program pressed...
  void btnProgram_ActionPerformed(ActionEvent event)
  {
	//Run a series of test to ensure that data entered is correct
	if(chkForErrors() == false)
	{
		//All fields look good, and data is entered into them..
		//Update the LCD Status
		lblStatus.setText("Status: Programming...");
		//save the information to the lcdoption .ini for the specific file.
		saveLCDSettings();   //Save settings to the .ini
		try
		{
			parent.flashLCDCfg();                 //Flash Config Program
		}
		catch(Exception e)
		{
			lblStatus.setText("Status: Programming Failed ("+e.getMessage() + ")");
			return;
		}
        try
        {
    		// The bit rate is applied to the shared config before the port is opened, so the port
    		// uses the current rate selection.
    		parent.serCfg.setBitRate(parent.rs232BitRateIndex);
            SerialPort sp;			//A Serial Port object
    		sp =  new SerialPortLocal(parent.serCfg);
    		try
    		{
    			FlashProgrammer fp = new FlashProgrammer(sp, parent.flashSizeNotifier);
    			// fp and sp are closed whether or not flashRun throws.
    			try
    			{
    				fp.flashRun();		//run with the settings we have now.
    			}
    			finally
    			{
    				fp.close();
    			}
    		}
    		finally
    		{
    			sp.close();
    		}
            lblStatus.setText("Status: Succesfully Programmed The LCD Settings");
        }
        catch(IOException ioe)
        {
        	lblStatus.setText("Status: Programming Failed ("+ioe.getMessage() + ")");
        	return;
        }
	}
  }
  
  //Run a series of test to ensure that data entered was correct
  boolean chkForErrors()
  {
	  boolean gotErrors = false;
	  String message = new String("");
	  try {
		  
		  if(Integer.parseInt(txtDispWidth.getText()) < 1)
		  {
			throw new ArithmeticException("dispWidth");
		  }
		  if(Integer.parseInt(txtDispHeight.getText()) < 1)
		  {
			throw new ArithmeticException("dispHeight");
		  }
		  // The width*height/8 limit is 60000 bytes at one bit per pixel. For example, 640*480/8 =
		  // 38400 passes, while 800*600/8 = 60000 passes exactly at the limit.
		  if(Integer.parseInt(txtDispWidth.getText())*Integer.parseInt(txtDispHeight.getText())/8 > 60000)
		  {
			throw new ArithmeticException("dispSize");
		  }
		  // The check accepts 0 to 40, although the message reads 4-40.
		  if(Integer.parseInt(txtPixClkFreq.getText()) <0 || Integer.parseInt(txtPixClkFreq.getText()) > 40)
		  {
			throw new ArithmeticException("PixClkFreq");
		  }
		  if(parseHexInt(txtContrast.getText()) < 0 || parseHexInt(txtContrast.getText()) > 255)
		  {
			throw new ArithmeticException("contrast");
		  }
		  if(parseHexInt(txtBacklight.getText()) < 0 || parseHexInt(txtBacklight.getText()) > 255)
		  {
			throw new ArithmeticException("backlight");
		  }
		  if(Integer.parseInt(txtFrameFreq.getText()) <1 || Integer.parseInt(txtFrameFreq.getText()) > 255)
		  {
			throw new ArithmeticException("dispFreq");
		  }  
	  }
	  catch(NumberFormatException e)
	  {
		  	message = e.getMessage();
			// NumberFormatException carries text such as 'For input string: "abc"', so these
			// equals tests seldom match the raw field text. In that case gotErrors is set but no
			// message appears.
			if (message.equals(txtDispWidth.getText())) lblStatus.setText("ERROR: Missing value for LCD Width");
			else if (message.equals(txtDispHeight.getText())) lblStatus.setText("ERROR: Missing value for LCD Height");
			else if (message.equals(txtPixClkFreq.getText())) lblStatus.setText("ERROR: Missing value for PixClk Freq");
			else if (message.equals(txtFrameFreq.getText())) lblStatus.setText("ERROR: Missing value for Frame Freq");
			gotErrors = true;
	  }
	  catch(ArithmeticException e)
	  {
		  	message = e.getMessage();
	  		if (message.equals("dispWidth")) lblStatus.setText("ERROR: The LCD Width must be greater than zero");
			else if (message.equals("dispHeight")) lblStatus.setText("ERROR: The LCD Height must be greater than zero");
			else if (message.equals("dispSize")) lblStatus.setText("ERROR: The LCD size is currently not supported");
			else if (message.equals("PixClkFreq")) lblStatus.setText("ERROR: PixClk Freq must be a value between 4-40");
			else if (message.equals("dispFreq")) lblStatus.setText("ERROR: The Frame Freq must be a value between 1-255");
			else if (message.equals("contrast")) lblStatus.setText("ERROR: The Contrast Setting must be a value between 0-255");
			else if (message.equals("backlight")) lblStatus.setText("ERROR: The Backlight Intensity must be a value between 0-255");
			gotErrors = true;
	  }
	  catch (Exception e)
	  {
		  // Any other failure, such as a null text, counts as an error with no message.
		  gotErrors = true;
	  }
	  return gotErrors;
  }

    void btnCancel_ActionPerformed(ActionEvent event)
    {
      dispose();
    }

//Bind Listeners here
    class SymText implements TextListener
    {
      public void textValueChanged(TextEvent event)
      {
        Object object = event.getSource();
        if (object == txtDispWidth)
          txtDispWidth_TextValueChanged(event);
        else if (object == txtDispHeight)
          txtDispHeight_TextValueChanged(event);
      }
    }

    void txtDispWidth_TextValueChanged(TextEvent event)
    {
        lblNumColumns.setText(txtDispWidth.getText());
    }

    void txtDispHeight_TextValueChanged(TextEvent event)
    {
        lblNumRows.setText(txtDispHeight.getText());
    }

    class SymItem implements ItemListener
    {
      public void itemStateChanged(ItemEvent event)
      {
        Object object = event.getSource();
        if (object == chcPixClkEdge)
          chcPixClkPol_ItemStateChanged(event);
        else if (object == chcLinePulsePol)
          chcLinePulsePol_ItemStateChanged(event);
        else if (object == chcBitsPerClk)
            chcBitsPerClk_ItemStateChanged(event);    
        else if (object == chcDisplays)
    		chcDisplays_ItemStateChanged(event);
        else if (object == chcDisplayPol)
        	chcDisplayPol_ItemStateChanged(event);
      }
    }
    
    /***********
    *The following handles states of changes in the gui items.
    ***********/

    void chcPixClkPol_ItemStateChanged(ItemEvent event)
    {
     updatePixelClkTiming();
    }

    void chcLinePulsePol_ItemStateChanged(ItemEvent event)
    {
     updateLinePulseTiming();
    }
    
    void chcDisplayPol_ItemStateChanged(ItemEvent event)
    {
    	updateDisplayPol();
    }

    void chcBitsPerClk_ItemStateChanged(ItemEvent event)
    {
        updateDataTiming();
    }
    /**
     * Index 0 ("Negative") loads the PixClkPositive image and index 1 ("Positive") loads the
     * negative one. The mapping is by index, not by label.
     */
    void updatePixelClkTiming()
    {
    	Image img = null;
        if (chcPixClkEdge.getSelectedIndex() == 0)
        	img = getImageFile(parent.amuletPath.concat( this.dispImagesName + "/PixClkPositive.gif"));
        else
        	img = getImageFile(parent.amuletPath.concat( this.dispImagesName + "/PixClkNegative.gif"));
        if (img != null) 
        {
        	imgPixClk.setImage(img);
        }
    }
    /**
     * Index 0 is "Positive" and shows LinePulsePositive. If the image file is missing, the
     * previous image is kept.
     */
    void updateLinePulseTiming()
    {
    	Image img = null;
        if (chcLinePulsePol.getSelectedIndex() == 0)
        	img = getImageFile(parent.amuletPath.concat( this.dispImagesName + "/LinePulsePositive.gif"));
        else
        	img = getImageFile(parent.amuletPath.concat( this.dispImagesName + "/LinePulseNegative.gif"));
        if (img != null) 
        {
        	imgLinePulse.setImage(img);
        }
    }
    
    void updateDisplayPol()
    {
        Image img = null;
        if (chcDisplayPol.getSelectedIndex() == 0) 
        {
        	img = getImageFile(parent.amuletPath.concat( this.dispImagesName + "/lcdPos.gif"));
        }
        else
        {
        	img = getImageFile(parent.amuletPath.concat( this.dispImagesName + "/lcdNeg.gif"));
        }
        if (img != null) 
        {
        	imgLCD.setImage(img);
        }
    }

    /**
     * Index 0 ("2" lines) shows D0 only, 1 ("4") shows D0-D1, and 2 ("8") shows D0-D3. Any other
     * index also shows D4D7.
     */
    void updateDataTiming()
    {
        if (chcBitsPerClk.getSelectedIndex() == 0)
        {
        	//D0 on
        	imgD0.setVisible(true);
           	//d1-d3 off
        	imgD1.setVisible(false);
           	imgD2.setVisible(false);
        	imgD3.setVisible(false);
           	//D4-d7 off
        	imgD4D7.setVisible(false);
        }
        else if (chcBitsPerClk.getSelectedIndex() == 1)
        {
        	imgD0.setVisible(true);
        	imgD1.setVisible(true);
        	imgD2.setVisible(false);
        	imgD3.setVisible(false);
        	//D4-d7 off
        	imgD4D7.setVisible(false);
        }
        else if (chcBitsPerClk.getSelectedIndex() == 2)
        {
        	imgD0.setVisible(true);
        	imgD1.setVisible(true);
        	imgD2.setVisible(true);
        	imgD3.setVisible(true);
        	imgD4D7.setVisible(false);
        }
        else
        {
        	imgD0.setVisible(true);
        	imgD1.setVisible(true);
        	imgD2.setVisible(true);
        	imgD3.setVisible(true);
        	imgD4D7.setVisible(true);
        }
    }
    /**
     * Copies the current controls into the parent's fields every time. The .ini file is rewritten
     * only when the selected name is not "OtherLCD", so that entry's file is never overwritten
     * here and cfgLCDFileName stays unchanged for it. Returns false when the file could not be
     * written.
     */
    boolean saveLCDSettings()
    {
    	parent.lcdWidth = txtDispWidth.getText();
    	parent.lcdHeight = txtDispHeight.getText();
    	parent.lcdPixClkFreq = txtPixClkFreq.getText();
    	parent.lcdFreq = txtFrameFreq.getText();
    	parent.lcdContrast = txtContrast.getText();
    	parent.lcdBacklight = txtBacklight.getText();
    	// The stored values are Choice indexes, matching how setLCDOptions reads them back.
    	parent.lcdBitsPerPixClk = Integer.toString(chcBitsPerClk.getSelectedIndex());
    	parent.lcdPixClkEdge = Integer.toString(chcPixClkEdge.getSelectedIndex());
    	parent.lcdLinePulsePol = Integer.toString(chcLinePulsePol.getSelectedIndex());
    	parent.lcdDisplayPol = Integer.toString(chcDisplayPol.getSelectedIndex());
    	parent.lcdTFT = "false";
    	//Can force it to always program upon the next download.
	    if (chkAlwaysUpdate.getState())
	    	parent.lcdAlwaysProgram = "true"; 
	    else
	    	parent.lcdAlwaysProgram = "false";
	    if (chkForceCalibrate.getState())
	    	parent.lcdForceCalibration = "true"; 
	    else
	    	parent.lcdForceCalibration = "false";

	    // lcdInfo still holds any other keys loaded from the file, so they are written back
	    // unchanged. The remove calls before put do not change the result, because put replaces an
	    // existing value.
	    if (tmpDisplay.equals("OtherLCD") == false)
	    {
	    		//Write the contends to a file...
	    		//Check if keys exists and remove them - they will rewritten below.
		    	if (lcdInfo.containsKey("LCDWidth")) lcdInfo.remove("LCDWidth");
		    	if (lcdInfo.containsKey("LCDHeight")) lcdInfo.remove("LCDHeight");
		    	if (lcdInfo.containsKey("PixClkFreq")) lcdInfo.remove("PixClkFreq");
		    	if (lcdInfo.containsKey("Freq")) lcdInfo.remove("Freq"); 
		    	if (lcdInfo.containsKey("BitsPerClk")) lcdInfo.remove("BitsPerClk");  
				if (lcdInfo.containsKey("PixelClkEdge")) lcdInfo.remove("PixelClkEdge"); 
				if (lcdInfo.containsKey("LinePulsePol")) lcdInfo.remove("LinePulsePol");
				if (lcdInfo.containsKey("DisplayPol")) lcdInfo.remove("DisplayPol");
	            if (lcdInfo.containsKey("AlwaysProgram")) lcdInfo.remove("AlwaysProgram");
	    	    if (lcdInfo.containsKey("SlowForUSBProg")) lcdInfo.remove("SlowForUSBProg");
	    	    if (lcdInfo.containsKey("DispTFT")) lcdInfo.remove("DispTFT");

		    	//load lcdInfo with the current settings
	    	    lcdInfo.put("LCDWidth",parent.lcdWidth);
	    	    lcdInfo.put("LCDHeight",parent.lcdHeight);
	    	    lcdInfo.put("PixClkFreq",parent.lcdPixClkFreq);
	    	    lcdInfo.put("Freq",parent.lcdFreq);
	            lcdInfo.put("BitsPerClk", parent.lcdBitsPerPixClk);
	    	    lcdInfo.put("PixelClkEdge", parent.lcdPixClkEdge);
	    	    lcdInfo.put("LinePulsePol", parent.lcdLinePulsePol);
	    	    lcdInfo.put("DisplayPol", parent.lcdDisplayPol);
	    	    lcdInfo.put("LCDContrast",parent.lcdContrast);
	    	    lcdInfo.put("LCDBacklight",parent.lcdBacklight);
	    	    lcdInfo.put("DispTFT",parent.lcdTFT);
    	
		        //Can force it to always program upon the next download.
		        if (chkAlwaysUpdate.getState())
		            lcdInfo.put("AlwaysProgram","true"); 
		        else
    	    	    lcdInfo.put("AlwaysProgram","false");
    	
    	        //Can slow the clock for usb_device programming.
		        if (chkSlowForUSBProg.getState())
		    	    lcdInfo.put("SlowForUSBProg","true"); 
    	        else
    	    	    lcdInfo.put("SlowForUSBProg","false");

    	        //Can force on next calibration.
    	        if (chkForceCalibrate.getState())
    	    	    lcdInfo.put("ForceCalibration","true"); 
       	    	else
    	    	    lcdInfo.put("ForceCalibration","false");
		    	
    	    	//Write back the lcdInfo to the file.
		    	try
		    	{
			    	// A write error is shown in the status line and the file name is not remembered.
			    	FileOutputStream out = new FileOutputStream(parent.amuletPath.concat(this.dispDirName + "/"+ tmpDisplay.concat(".ini")));
			    	try
			    	{
			    		lcdInfo.store(out, "LCD Initializations");
			    	}
			    	finally
			    	{
			    		out.close();
			    	}
		    	}
		    	catch(Exception e)
		    	{
		    		//didn't find the  file, or couldn't write to it.
		    		lblStatus.setText("Error: Cannot save the LCD settings file");
		    		return false;
		    	}
		    	//Remember the saved file name
		    	parent.cfgLCDFileName = tmpDisplay;   
	    }
	    return true;
    }
    void btnSave_ActionPerformed(ActionEvent event)
    {
    	//Test out parameters
  	  if(chkForErrors() == false)
  	  {
		boolean saved = saveLCDSettings();
		// Saving "OtherLCD" writes nothing to disk, so the dialog stays open and asks for a new
		// file name instead.
		if (tmpDisplay.equals("OtherLCD") == false) { if (saved) dispose(); }
		else
        {
            lblStatus.setAlignment(Label.RIGHT);
            lblStatus.setText("Save LCD Settings As:");
            txtNewDisplayFile.setVisible(true);
            btnNewDisplayFile.setVisible(true);
        }
  	  }
    }
    void btnSaveAs_ActionPerformed(ActionEvent event)
    {
    	//Show the input box and button for entering the new name...
	  if(chkForErrors() == false)
	  {
        lblStatus.setAlignment(Label.RIGHT);
        lblStatus.setText("Save LCD Settings As:");
        txtNewDisplayFile.setVisible(true);
        btnNewDisplayFile.setVisible(true);
	  }
    }
    void chcDisplays_ItemStateChanged(ItemEvent event)
    {
    	setLCDOptions();  //called by selecting a new set of settings.
    }
    
    /**
     * An empty name is rejected. Otherwise the new name becomes both the remembered display and
     * tmpDisplay. This makes saveLCDSettings write a new .ini instead of the current one, unless
     * the name is "OtherLCD".
     */
    void btnNewDisplayFile_ActionPerformed(ActionEvent event)
    {
    	  if (txtNewDisplayFile.getText().equals(""))
          {
    		  lblStatus.setText("Invalid File Name, Try Again:");
          }
    	  else
    	  {
    		  //save to a new select file from the SaveAs Button
    		  //instead of overwriting the current save.
    		  parent.cfgLCDFileName = txtNewDisplayFile.getText();
    		  //set things up for the next save in saveLCDSettings
    		  tmpDisplay = txtNewDisplayFile.getText();
    		  if (saveLCDSettings()) dispose();
    	  }
    }
    
    
    private void loadStaticImages()
    {
    	Image img = null;
        //Ribbon for cable...
    	img = getImageFile(parent.amuletPath.concat( this.dispImagesName + "/ribbon.gif"));
        if (img != null) 
        {
        	imgRibbon.setImage(img);
        }
        

        img = getImageFile(parent.amuletPath.concat( this.dispImagesName + "/D0.gif"));
        if (img != null) 
        {
        	imgD0.setImage(img);
        }
        
        img = getImageFile(parent.amuletPath.concat( this.dispImagesName + "/D1.gif"));
        if (img != null) 
        {
        	imgD1.setImage(img);
        }

        img = getImageFile(parent.amuletPath.concat( this.dispImagesName + "/D2.gif"));
        if (img != null) 
        {
        	imgD2.setImage(img);
        }
        
        img = getImageFile(parent.amuletPath.concat( this.dispImagesName + "/D3.gif"));
        if (img != null) 
        {
        	imgD3.setImage(img);
        }

        img = getImageFile(parent.amuletPath.concat( this.dispImagesName + "/D4D7.gif"));
        if (img != null) 
        {
        	imgD4D7.setImage(img);
        }

    }

	/**
	 * Returns null when the file does not exist. Otherwise the call blocks until the MediaTracker
	 * finishes loading. A decode error still returns the image object, and an interrupt is
	 * ignored.
	 */
	private Image getImageFile(String imgFileName)
	{
		Image img = null;
	    File  tempFile = new File(imgFileName);
		
		MediaTracker tracker = new MediaTracker(this);
		if(tempFile.exists()) {
			img = Toolkit.getDefaultToolkit().getImage(imgFileName);
			tracker.addImage(img, 0);
			try {
			    tracker.waitForAll();
			} 
			catch (InterruptedException e) {}
            return img;
		}
		else  return null;
	}
	
    /**
     * Accepts decimal, or hex with a 0x/0X prefix. For example, "0x80" gives 128 and "128" gives
     * 128. "0x" alone leaves an empty string and throws NumberFormatException.
     */
    private int parseHexInt(String hexString)
    {
        //add support for 0x and 0X
        if (hexString.startsWith("0x") == false && 
            hexString.startsWith("0X") == false)
            return Integer.parseInt(hexString);
        //strip the hex prefix
        hexString = hexString.substring(2);
        return Integer.parseInt(hexString, 16);
    }  
 }
