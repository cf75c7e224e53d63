package gem;
import Serialio.SerialConfig;
import gem.amulet.HTMLObserver;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Merlinator extends Frame implements HTMLObserver {

	/**
	* The FlashConfig properties hold the flash configuration initialization  
	* information for the flash chip(s).
	*/
	private java.util.Properties flashConfig = new java.util.Properties();

	/**
	* The LCDConfig properties hold the initialization information for the LCD.
	*/
	private java.util.Properties lcdConfig = new java.util.Properties();

	/**
	* The RS232Config properties hold the initialization information for the RS232 controller.
	*/
	private java.util.Properties rs232Config = new java.util.Properties();

	/**
	* The SDRAMConfig properties hold the initialization information for the SDRAM.
	*/
	private java.util.Properties sdramConfig = new java.util.Properties();



	// used for loading configuration files
	public String globalConfigPath = new String("");

	/**
	* The file path of the LCD configuration file.
	*/
	public String cfgLCDFileName = new String("MK-480272C.tft");
	public String cfgLCDDir = new String(DEFAULT_CFG_LCD_DIR);
	public String cfgWidth_x_HeightDir = new String(DEFAULT_CFG_WIDTH_X_HEIGHT_DIR);
	public String cfgManufacturerDir = new String(DEFAULT_CFG_MANUFACTURER_DIR);

	/**
	* The file path of the Communications configuration file.
	*/
	public String cfgRS232FileName = new String("cfgRS232Default.ini");
	public String cfgRS232Dir = new String(DEFAULT_CFG_RS232_DIR);

	/**
	* The file path of the Touch Panel configuration file.
	*/
	public String cfgTPDir = new String(DEFAULT_CFG_TP_DIR);

	/**
	* The file and file name of the Security configuration file.
	*/
	public static File cfgSecurityFile = null;
	public String cfgSecurityFileName = new String("default.inc");

	/**
	* The serial configuration data structure.
	*/
	public SerialConfig serCfg;

	/**
	* Index of the RS232 bit rate and of the wake-up rate.
	*/
	public int rs232BitRateIndex = 11;
	public int rs232WakeUpIndex = 11;
	public String rs232CommPort = new String("COM1");
	public String rs232MSDevice = new String("NONE");
	public String rs232CommType = new String("USB");
	public String rs232BootMode = new String("Run Mode");

	/**
	* LCD settings loaded from the cfgLCD file.
	*/
	public String lcdWidth;
	public String lcdHeight;
	public String lcdFreq;
	public String lcdClearStatus;
	public String lcdContrast;
	public String lcdFrameModulation;
	public String lcdBacklight;
	public String lcdPWMPrescale;
	public String lcdAutoDisable;
	public String lcdFrameFreq;
	public String lcdInterfaceWidth;
	public String lcdBitsPerPixClk;
	public String lcdPixClkEdge;
	public String lcdLinePulsePol;
	public String lcdDisplayPol;
	public String lcdAlwaysProgram;
	public String lcdForceCalibration;
	public String lcdDataOutPol;
	public String lcdDataEnablePol;
	public String lcdTFT;
	public String lcdPixClkFreq;
	public String lcdWidthBugFixAddon;
	public String lcdHsyncWidth;
	public String lcdHsyncPol;
	public String lcdHsyncPorchFront;
	public String lcdHsyncPorchBack;
	public String lcdVsyncWidth;
	public String lcdVsyncPol;
	public String lcdVsyncPorchFront;
	public String lcdVsyncPorchBack;
	public String lcdOverride;
	public String lcdInitFileName;
	public String lcdTPFileName;

	public String lcdSpiOverride;
	public String lcdSpiBaudDivide;
	public String lcdSpiPhase;
	public String lcdSpiPolarity;

	//STN modulation pattern
	public String lcdMod1_7;
	public String lcdMod5_7;
	public String lcdMod4_5;
	public String lcdMod1_4;
	public String lcdMod1_3;
	public String lcdMod3_5;
	public String lcdMod3_7;
	public String lcdMod1_2;
	//End STN modulation pattern

	//MPIO Config Registers
	public String lcdPerA_Select;
	public String lcdPerB_Select;
	public String lcdMPIO_IE1;
	public String lcdMPIO_IE2;
	public String lcdMPIO_OE1;
	public String lcdMPIO_OE2;
	public String lcdBlankingScreen;
	public String lcdMPIO_PE1;
	public String lcdMPIO_PE2;
	public String lcdMPIO_PD1;
	public String lcdMPIO_PD2;
	public String lcdMPIO_SetOutput1;
	public String lcdMPIO_SetOutput2;
	public String lcdMPIO_ClrOutput1;
	public String lcdMPIO_ClrOutput2;
	public String lcdBlankScreenWith1;	//True-set all bits high; false-set all bits low
	public String lcdSpecialAUO;
	//End MPIO

	/**
	* SDRAM settings loaded from the cfgSDRAM file.
	*/
	public String sdramColumns;
	public String sdramRows;
	public String sdramBanks;
	public String sdramChips;
	public String sdramBusWidth;
	public String sdramCAS;
	public String sdramTRAS;
	public String sdramTRC;
	public String sdramTRCD;
	public String sdramTREF;
	public String sdramTRP;
	public String sdramTWR;
	public String sdramTXSR;
	public String sdramRefreshCycles;
	public String sdramMHz;
	public String sdramInstalled;
	public String sdram_uHTML;
	public static int gSdramTotalSize = 0;

	/**
	 Store the amuletCore in a global so that SDRAM can find out what speed to run
	 */
	public static int gAmuletCore = 0;

	/**
	Variables used for the flash file directory. Depends on flash type.
	*/
	public static final String FLASH_TYPE_AT45 = new String ("AT45");

	public int flashDirBlock;
	public int flashDirSize;
	public int flashPageCount;
	public int flashBytesPerPage;
	public int flashPageMask;
	public int flashPagesPerBlock;
	public int flashBlocksPerChip;
	public int flashQuadrantMask;
	public int flashSizeNotifier;
	public int flashSegmentSize;
	public int flashUpperBitsMask;
	public int flashUpperBitsShift;
	public String flashType;

	// when set, the security directory is not searched for a secure_*.inc file
	public boolean gSecurityOverride;

	public static int grb_error;
	public static String grbErrString;
	public static TextArea results;

	/**
	 * Loads the LCD settings from lcdFPath + lcdFName, with no separator added, so the path must
	 * end with one. A missing or unreadable file is only reported, and every field then takes its
	 * default below. Any other failure, including one from loading the touch panel, is rethrown as
	 * a plain Exception carrying grbErrString.
	 */
	public void setCfgLCD( String lcdFPath, String lcdFName ) throws Exception {
		try {
			// The table is cleared so that keys from an earlier LCD file cannot leak into this
			// one.
			this.lcdConfig.clear(); // make a brand new table

			String globalPath = lcdFPath;

			try {
				// load the chosen LCD Config file
				FileInputStream f = new FileInputStream( globalPath.concat( lcdFName ) );
				this.lcdConfig.load( f );	// initialize the entire table
				f.close();

			} catch ( Exception fe ) {
				// Better not propagate the exception; the defaults below are used instead.
				got_error( "Could not find cfgLCD file: " + lcdFName );
				results.append( grbErrString );
			}

			// This runs after the file is loaded and before any value is read, so the reads below
			// see the table as this call leaves it.
			commandLineOverrideLCD( this.lcdConfig );

			// Read each value with its default.
			this.lcdInitFileName = this.lcdConfig.getProperty( "cfgInitFile", "Init None.ini" );
			this.lcdTPFileName = this.lcdConfig.getProperty( "cfgTPFile", "4-Wire Resistive.ini" );
			this.lcdAlwaysProgram = this.lcdConfig.getProperty( "AlwaysProgram", "false" );
			this.lcdBacklight = this.lcdConfig.getProperty( "LCDBacklight", "0xFF" );
			this.lcdPWMPrescale = this.lcdConfig.getProperty( "PWMPrescale", "0" );
			this.lcdAutoDisable = this.lcdConfig.getProperty( "AutoDisable", "true" );
			this.lcdClearStatus = this.lcdConfig.getProperty( "LCDClearStatus", "0" );
			this.lcdContrast = this.lcdConfig.getProperty( "LCDContrast", "0x80" );
			this.lcdDisplayPol = this.lcdConfig.getProperty( "DisplayPol", "0" );
			this.lcdForceCalibration = this.lcdConfig.getProperty( "ForceCalibration", "false" );
			this.lcdHeight = this.lcdConfig.getProperty( "LCDHeight", "272" );
			this.lcdLinePulsePol = this.lcdConfig.getProperty( "LinePulsePol", "0" );
			this.lcdOverride = this.lcdConfig.getProperty( "LCDOverride", "false" );
			this.lcdPixClkEdge = this.lcdConfig.getProperty( "PixelClkEdge", "Falling" );
			this.lcdTFT = this.lcdConfig.getProperty( "DispTFT", "true");
			this.lcdWidth = this.lcdConfig.getProperty( "LCDWidth", "480" );

			this.lcdBitsPerPixClk = this.lcdConfig.getProperty( "BitsPerClk", "2" );
			this.lcdFreq = this.lcdConfig.getProperty( "STNFrameClkFreq", "0" );

			// Frame Modulation and the modulation pattern values
			this.lcdFrameModulation = this.lcdConfig.getProperty( "FrameModulation", "false" );
			this.lcdMod1_7 = this.lcdConfig.getProperty( "ModulationPattern_1_7", "0" );
			this.lcdMod5_7 = this.lcdConfig.getProperty( "ModulationPattern_5_7", "0" );
			this.lcdMod4_5 = this.lcdConfig.getProperty( "ModulationPattern_4_5", "0" );
			this.lcdMod1_4 = this.lcdConfig.getProperty( "ModulationPattern_1_4", "0" );
			this.lcdMod1_3 = this.lcdConfig.getProperty( "ModulationPattern_1_3", "0" );
			this.lcdMod3_5 = this.lcdConfig.getProperty( "ModulationPattern_3_5", "0" );
			this.lcdMod3_7 = this.lcdConfig.getProperty( "ModulationPattern_3_7", "0" );
			this.lcdMod1_2 = this.lcdConfig.getProperty( "ModulationPattern_1_2", "0" );

			// Peripheral select and MPIO pin settings
			this.lcdPerA_Select			= this.lcdConfig.getProperty( "PeripheralA_Select",	"0x00000FFF" );
			this.lcdPerB_Select			= this.lcdConfig.getProperty( "PeripheralB_Select",	"0xFFFFF030" );
			this.lcdMPIO_IE1			= this.lcdConfig.getProperty( "MPIO_InputEnable_1", "0" );
			this.lcdMPIO_IE2			= this.lcdConfig.getProperty( "MPIO_InputEnable_2", "0" );
			this.lcdMPIO_OE1			= this.lcdConfig.getProperty( "MPIO_OutputEnable_1", "00" );
			this.lcdMPIO_OE2			= this.lcdConfig.getProperty( "MPIO_OutputEnable_2", "00" );
			this.lcdBlankingScreen		= this.lcdConfig.getProperty( "blankingScreen", "false" );
			this.lcdBlankScreenWith1	= this.lcdConfig.getProperty( "blankWith1s", "false" );
			this.lcdMPIO_PE1			= this.lcdConfig.getProperty( "MPIO_PullupEnable_1", "0" );
			this.lcdMPIO_PE2			= this.lcdConfig.getProperty( "MPIO_PullupEnable_2", "0" );
			this.lcdMPIO_PD1			= this.lcdConfig.getProperty( "MPIO_PullupDisable_1", "0" );
			this.lcdMPIO_PD2			= this.lcdConfig.getProperty( "MPIO_PullupDisable_2", "0" );
			this.lcdMPIO_SetOutput1		= this.lcdConfig.getProperty( "MPIO_SetOutput_1", "0" );
			this.lcdMPIO_SetOutput2		= this.lcdConfig.getProperty( "MPIO_SetOutput_2", "0" );
			this.lcdMPIO_ClrOutput1		= this.lcdConfig.getProperty( "MPIO_ClrOutput_1", "0" );
			this.lcdMPIO_ClrOutput2		= this.lcdConfig.getProperty( "MPIO_ClrOutput_2", "0" );
			this.lcdSpecialAUO			= this.lcdConfig.getProperty( "specialAUO", "false" );
			//End MPIO

			// LCD width addon
			this.lcdWidthBugFixAddon = this.lcdConfig.getProperty( "LCDWidthBFAdd", "AUTO" );

			// All TFT fields are always loaded
			this.lcdFrameFreq = this.lcdConfig.getProperty( "TFTFrameClkFreq", "0" );
			this.lcdPixClkFreq = this.lcdConfig.getProperty( "PixClkFreq", "10" );
			this.lcdHsyncWidth = this.lcdConfig.getProperty( "HsyncWidth", "1" );
			this.lcdDataOutPol = this.lcdConfig.getProperty( "DataOutPol", "Positive" );
			this.lcdDataEnablePol = this.lcdConfig.getProperty( "DataEnablePol", "Positive" );
			this.lcdHsyncPol = this.lcdConfig.getProperty( "HsyncPol", "Positive" );
			this.lcdHsyncPorchFront = this.lcdConfig.getProperty( "HsyncPorchFront", "0" );
			this.lcdHsyncPorchBack = this.lcdConfig.getProperty( "HsyncPorchBack", "0" );
			this.lcdVsyncWidth = this.lcdConfig.getProperty( "VsyncWidth", "1" );
			this.lcdVsyncPol = this.lcdConfig.getProperty( "VsyncPol", "Positive" );
			this.lcdVsyncPorchFront = this.lcdConfig.getProperty( "VsyncPorchFront", "0" );
			this.lcdVsyncPorchBack = this.lcdConfig.getProperty( "VsyncPorchBack", "0" );

			this.lcdSpiOverride = this.lcdConfig.getProperty( "lcdSpiOverride", "False");
			// The SPI fields are assigned only when the override is "True" in any letter case.
			// Otherwise they keep whatever values they held before this call, which is null on the
			// first load.
			if ( this.lcdSpiOverride.equalsIgnoreCase("True") ){
				this.lcdSpiBaudDivide =  this.lcdConfig.getProperty( "lcdSpiBaudDivide", "2");
				this.lcdSpiPhase =  this.lcdConfig.getProperty( "lcdSpiPhase", "0");
				this.lcdSpiPolarity =  this.lcdConfig.getProperty( "lcdSpiPolarity", "1");
				overrideCfgLcdSPI();
			}

			// now load the associated touch panel
			setCfgTP( globalConfigPath.concat( cfgTPDir ), lcdTPFileName );
		} catch ( Exception e ) {
			got_error("Problem loading cfgLCD file: " + lcdFName);
			throw  new Exception(grbErrString);

		}
	}

	// Load the default cfg_secure file name if no files are found.
	public void setCfgSecure(String secureFDir) throws Exception {
		try {
			int i;
			File tmpCfgSecureDir = new File(secureFDir);
			File[] listOfFiles = tmpCfgSecureDir.listFiles();
			cfgSecurityFile = null;
			cfgSecurityFileName = "default.inc";

			if (gSecurityOverride) {
				return ;
			}

			// Every match overwrites the previous one, so the last secure_*.inc file in listing
			// order wins. File.listFiles gives no ordering guarantee, so with several matches the
			// choice can vary. With no match, the defaults set above remain.
			for (i = 0; i < listOfFiles.length; i++)
				if ( listOfFiles[i].isFile() && listOfFiles[i].getName().startsWith("secure_") &&
				     listOfFiles[i].getName().endsWith(".inc")) {
					cfgSecurityFile = listOfFiles[i];
					cfgSecurityFileName = listOfFiles[i].getName();
				}
		} catch (Exception e) {
			got_error("Problem loading cfgSecure file: ");
			throw new Exception(grbErrString);
		}

	}

	/**
	 * Writes the current LCD fields back to the file under the LCD, size and manufacturer
	 * directories. Properties.put rejects null values, so every field stored here must be set,
	 * normally by setCfgLCD, before this is called. Failures are recorded with code -10 and not
	 * thrown.
	 */
	public void saveCfgLCD() {
		// The table is cleared, so only the keys written below reach the file. Keys read by
		// setCfgLCD but not saved here, such as the MPIO, modulation and SPI settings, fall back
		// to their defaults on the next load.
		lcdConfig.clear();

		lcdConfig.put("AlwaysProgram", 	lcdAlwaysProgram);
		lcdConfig.put("cfgInitFile", 	lcdInitFileName);
		lcdConfig.put("cfgTPFile", 		lcdTPFileName);
		lcdConfig.put("DataOutPol", 	lcdDataOutPol);
		lcdConfig.put("DataEnablePol",	lcdDataEnablePol);
		lcdConfig.put("DispTFT", 		lcdTFT);
		lcdConfig.put("ForceCalibration", lcdForceCalibration	);
		lcdConfig.put("InterfaceWidth", lcdInterfaceWidth);
		lcdConfig.put("LCDBacklight", 	lcdBacklight);
		lcdConfig.put("LCDHeight", 		lcdHeight);
		lcdConfig.put("LCDWidth", 		lcdWidth);
		lcdConfig.put("PixelClkEdge", 	lcdPixClkEdge);

		//Now store the appropriate settings based on TFT or STN
		if ( lcdTFT.equalsIgnoreCase("false") ) {
			lcdConfig.put("BitsPerClk",     lcdBitsPerPixClk);
			lcdConfig.put("DisplayPol", 	lcdDisplayPol);
			lcdConfig.put("LCDContrast", 	lcdContrast);
			lcdConfig.put("LinePulsePol", 	lcdLinePulsePol);
			lcdConfig.put("STNFrameClkFreq",lcdFreq);
		} else if ( lcdTFT.equalsIgnoreCase("true") ) {
			lcdConfig.put("HsyncPol", 		lcdHsyncPol);
			lcdConfig.put("HsyncPorchBack", lcdHsyncPorchBack);
			lcdConfig.put("HsyncPorchFront", lcdHsyncPorchFront);
			lcdConfig.put("HsyncWidth", 	lcdHsyncWidth);
			lcdConfig.put("PixClkFreq",     lcdPixClkFreq);
			lcdConfig.put("VsyncPol", 		lcdVsyncPol);
			lcdConfig.put("VsyncPorchBack", lcdVsyncPorchBack);
			lcdConfig.put("VsyncPorchFront", lcdVsyncPorchFront);
			lcdConfig.put("VsyncWidth", 	lcdVsyncWidth);
		}

		try {
			FileOutputStream fos = new FileOutputStream( globalConfigPath.concat(cfgLCDDir + cfgWidth_x_HeightDir + cfgManufacturerDir + cfgLCDFileName));
			lcdConfig.store(fos, "TFT Configuration");
			fos.close();
		} catch (Exception e) {
			grb_error = -10;
			got_error(e.getMessage());

		}
	}

	/**
	 * Loads the USB/RS232 settings. A missing file is reported and the defaults are used instead.
	 * A BitRate or WakeUpRate that is not a decimal integer makes Integer.parseInt throw, and that
	 * is rethrown as a plain Exception carrying grbErrString.
	 */
	public void setCfgRS232( String rs232FPath, String rs232FName ) throws Exception {
		try {
			this.rs232Config.clear(); // make a brand new table

			try {
				// load the chosen RS232 Config file
				FileInputStream f = new FileInputStream( rs232FPath.concat( rs232FName ) );
				this.rs232Config.load(f);	// initialize the entire table
				f.close();

			} catch (Exception fe) {
				// Better not propagate the exception; the defaults below are used instead.
				got_error("Could not find cfgRS232 file: " + rs232FPath + rs232FName);
				results.append(grbErrString);
			}

			this.rs232CommPort   = rs232Config.getProperty("rs232CommPort", "COM1");
			this.rs232MSDevice   = rs232Config.getProperty("rs232MSDevice", "NONE");
			// The defaults of 11 match the initial values of the two index fields.
			this.rs232BitRateIndex	= Integer.parseInt( rs232Config.getProperty("BitRate", Integer.toString(11)));
			this.rs232WakeUpIndex	= Integer.parseInt( rs232Config.getProperty("WakeUpRate", Integer.toString(11)));
			this.rs232CommType = rs232Config.getProperty("commType", "USB");
			this.rs232BootMode = rs232Config.getProperty("bootMode", "Run Mode");

			// A note is printed only when the file is not the default one.
			if ( ! rs232FName.equals( "cfgRS232Default.ini" ))
				results.append(" <Using cfgRS232 file:" + rs232FName +">\r\n");
		} catch ( Exception e ) {
			this.got_error( "Problem loading cfgRS232 file: " + rs232FPath + rs232FName );
			throw  new Exception(grbErrString);

		}
	}

	/**
	 * The table is not cleared, so keys from the loaded file that are not set here are written
	 * back unchanged. serCfg must be non-null. The port is taken from serCfg, not from
	 * rs232CommPort. Failures are recorded with code -10 and not thrown.
	 */
	public void saveCfgRS232() {
		this.rs232Config.put("BitRate", Integer.toString(rs232BitRateIndex));
		this.rs232Config.put("WakeUpRate", Integer.toString(rs232WakeUpIndex));
		this.rs232Config.put("rs232CommPort", serCfg.getPortNameString());
		this.rs232Config.put("rs232MSDevice", this.rs232MSDevice);
		this.rs232Config.put("commType", this.rs232CommType);
		this.rs232Config.put("bootMode", this.rs232BootMode);

		try {
			FileOutputStream fos = new FileOutputStream( globalConfigPath.concat(cfgRS232Dir + cfgRS232FileName));
			rs232Config.store(fos, "USB/RS232 Configuration");
			fos.close();
		} catch (Exception e) {
			grb_error = -10;
			got_error(e.getMessage());

		}
	}

	/**
	Loads the flash configuration file and decodes the settings
	for the flash device used by the target.
	*/
	public void setCfgFlash( String flashFPath, String flashFName ) throws Exception {
		try {
			this.flashConfig.clear(); // make a brand new table

			try {
				// load the chosen flash file
				FileInputStream f = new FileInputStream( flashFPath.concat( flashFName ) );
				this.flashConfig.load(f);	// initialize the entire table
				f.close();

			} catch (Exception fe) {
				got_error("Could not find cfgFlash file: " + flashFName);
				results.append(grbErrString);
			}

			// The defaults are written as hex strings, for example "0x200", which is 512 bytes per
			// page.
			this.flashBlocksPerChip = parseHexInt (this.flashConfig.getProperty("cfgFlashBlocksPerChip", "0x0"));
			this.flashBytesPerPage  = parseHexInt (this.flashConfig.getProperty("cfgFlashBytesPerPage", "0x200"));
			this.flashPageCount     = parseHexInt (this.flashConfig.getProperty("cfgFlashPageCount", "0x2000"));
			this.flashPageMask      = parseHexInt (this.flashConfig.getProperty("cfgFlashPageMask", "0x3FFF"));
			this.flashQuadrantMask  = parseHexInt (this.flashConfig.getProperty("cfgFlashQuadrantMask", "0xC000"));
			this.flashPagesPerBlock = parseHexInt (this.flashConfig.getProperty("cfgFlashPagesPerBlock", "0x0"));
			this.flashDirBlock      = parseHexInt (this.flashConfig.getProperty("cfgFlashDirBlock", "0x00"));
			this.flashDirSize       = parseHexInt (this.flashConfig.getProperty("cfgFlashDirSize", "0x1200"));
			// the notifier is written as a quoted character, e.g. 'F'
			this.flashSizeNotifier  = this.flashConfig.getProperty("cfgFlashSizeNotifier", "'F'").charAt(1);
			this.flashSegmentSize   = parseHexInt (this.flashConfig.getProperty("cfgFlashSegmentSize", "0x007F"));
			this.flashUpperBitsMask = parseHexInt (this.flashConfig.getProperty("cfgFlashUpperBitsMask", "0x180"));
			this.flashUpperBitsShift= parseHexInt (this.flashConfig.getProperty("cfgFlashUpperBitsShift", "7"));

			this.flashType = this.flashConfig.getProperty("cfgFlashType", FLASH_TYPE_AT45.toString());

			// A notifier of '4' is stored as 'C', so later code never sees '4'.
			if (this.flashSizeNotifier == 52) // equivalent to '4'
			{
				this.flashSizeNotifier = 67; // equivalent to 'C'
			}


		} catch ( Exception e ) {
			this.got_error( "Problem loading cfgFlash file: " + flashFName );
			throw  new Exception(grbErrString);

		}
	}

	/**
	 * Loads the SDRAM settings, sets sdramMHz from gAmuletCore and recomputes the static
	 * gSdramTotalSize. A missing file is reported and the defaults are used instead.
	 */
	public void setCfgSDRAM(String sdramFpath, String sdramFname) throws Exception {
		try {
			this.sdramConfig.clear(); // make a brand new table

			try {
				// load the chosen SDRAM Config file
				FileInputStream f = new FileInputStream(sdramFpath.concat(sdramFname));
				this.sdramConfig.load(f);	// initialize the entire table
				f.close();
			} catch (Exception fe) {
				// Better not propagate the exception; the defaults below are used instead.
				got_error("Could not find cfgSDRAM file: " + sdramFname);
				results.append(grbErrString);
			}

			this.sdramBanks = this.sdramConfig.getProperty("sdramBanks", "4");
			this.sdramBusWidth = this.sdramConfig.getProperty("sdramBusWidth", "32");
			this.sdramCAS = this.sdramConfig.getProperty("sdramCAS", "2");
			this.sdramChips = this.sdramConfig.getProperty("sdramChips", "1");
			this.sdramColumns = this.sdramConfig.getProperty("sdramColumns", "8");
			this.sdramRefreshCycles = this.sdramConfig.getProperty("sdramRefreshCycles", "4096");
			this.sdramRows = this.sdramConfig.getProperty("sdramRows", "11");
			this.sdramTRAS = this.sdramConfig.getProperty("sdramTRAS", "44");
			this.sdramTRC = this.sdramConfig.getProperty("sdramTRC", "60");
			this.sdramTRCD = this.sdramConfig.getProperty("sdramTRCD", "18");
			this.sdramTREF = this.sdramConfig.getProperty("sdramTREF", "64");
			this.sdramTRP = this.sdramConfig.getProperty("sdramTRP", "20");
			this.sdramTWR = this.sdramConfig.getProperty("sdramTWR", "18");
			this.sdramTXSR = this.sdramConfig.getProperty("sdramTXSR", "70");
			this.sdramInstalled = this.sdramConfig.getProperty("sdramInstalled", "true");
			this.sdram_uHTML = this.sdramConfig.getProperty("sdram_uHTML", "true");

			// Only cores 0 to 3 are mapped. For any other value, sdramMHz keeps its previous
			// value, which is null if it was never set.
			if ( this.gAmuletCore == 1) {
				this.sdramMHz = "72";
			} else 	if ( this.gAmuletCore == 0) {
				this.sdramMHz = "80";
			} else 	if ( this.gAmuletCore == 2) {
				this.sdramMHz = "320";
			} else 	if ( this.gAmuletCore == 3) {
				this.sdramMHz = "566";
			}

			// rows and columns are given as address bit counts
			int rows = power(2,parseHexInt(this.sdramRows));
			int columns = power(2,parseHexInt(this.sdramColumns));

			// The total is the product of rows, columns, banks, chips and the bus width in bytes
			// (bus width / 8). This static value is overwritten on every load.
			gSdramTotalSize = rows * columns * parseHexInt(this.sdramBanks) * parseHexInt(this.sdramChips) * (parseHexInt(this.sdramBusWidth)/8);

		} catch (Exception e) {
			this.got_error("Problem loading cfgSDRAM file: " + sdramFname);
			throw  new Exception(grbErrString);
		}
	}


}
