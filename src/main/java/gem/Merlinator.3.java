package gem;

import Serialio.SerInputStream;
import Serialio.SerialConfig;
import Serialio.SerialPortLocal;
import gem.amulet.HTMLObserver;
import gem.amulet.ui.GenericWidget;

import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Main compiler window; it also receives parse callbacks as the HTMLObserver.
 */
public class Merlinator extends Frame implements HTMLObserver {

	public String OSVersNum				= new String("5.1.1.1");
	public String amuletPath			= new String("");
	public String globalConfigPath		= new String("");
	public String common_data_config_path= new String("");
	public String osConfigPath			= new String("");
	public String userConfigPath		= new String("");
	public String userGlobalCfgPath		= new String("");
	public String tempPath				= new String("");

	private String gLicenseString       = "Player";
	
	// Serial port variables
	public SerialConfig serCfg;
	SerInputStream is;

	/**
	 * This is an index into the serial library's bit-rate table, not a baud value. It is applied
	 * to serCfg in the constructor.
	 */
	public int rs232WakeUpIndex			= 11; // Baud rate index used for wakeup
	public String rs232CommPort			= new String("COM1");

	/**
	 * The program-mode and OS-mode wake-up messages are byte-for-byte identical.
	 */
	byte[] wakeupToProgMsg				= { (byte) 0xF0, (byte) 0xA0,
		(byte) 0x02, (byte) 0x00,
		(byte) 0x16, (byte) 0x48 };					// Wake up to Program
														// mode
	byte[] wakeupToOsMsg 				= { (byte) 0xF0, (byte) 0xA0,
		(byte) 0x02, (byte) 0x00,
		(byte) 0x16, (byte) 0x48 };

	/**
	 * This sequence repeats the 0xA0 0x02 framing after the 0x16 bytes, so it is longer than the
	 * other wake-up messages.
	 */
	byte[] wakeupToProjMsg				= { (byte) 0xF0, (byte) 0xA0,
		(byte) 0x02, (byte) 0x16, (byte) 0x16,
		(byte) 0x16, (byte) 0xA0, (byte) 0x02,
		(byte) 0x00,
		(byte) 0x16, (byte) 0x48
	};
	
	byte[] wakeFlashBackMsg  	= {  (byte)0xF0,(byte)0xA0,
		(byte)0x02,
		(byte)0x00,(byte)0x17,(byte)0x47};		

	
	byte[] wakeupToResetMsg				= { (byte) 0xF0, (byte) 0xA0,
		(byte) 0x02, (byte) 0x00,
		(byte) 0x19, (byte) 0x45 }; // Wake up Reset in program
															// mode

	byte[] resetOSMsg					= { (byte) 0xF0, (byte) 0xA0,
		(byte) 0x02, (byte) 0xFF, (byte) 0xFF, 0x60 };// Reset in OS
																// mode

	Vector<Integer> 	baudRate 		= new Vector<Integer>();

	// LCD variables -----------------------------------------------------------------
	public String lcdWidth				= new String("480");
	public String lcdHeight				= new String("272");
	public String lcdFreq				= new String("0");
	public String lcdClearStatus		= new String("0");
	public String lcdFbWidth			= new String("");
	public String lcdFbHeight			= new String("");
	public String lcdContrast			= new String("0x80");
	public String lcdFrameModulation	= new String("false");
	public String lcdBacklight			= new String("0xFF");
	public String lcdPWMPrescale		= new String("0");
	public String lcdAutoDisable		= new String("true");
	public String lcdFramePixelWidth	= new String("32");
	public String lcdFrameFreq			= new String("0");
	public String lcdHardwareLayers		= new String("1");
	public String lcdInterfaceWidth		= new String("24");
	public String lcdBitsPerPixClk		= new String("2");
	public String lcdPixClkEdge			= new String("Falling");
	public String lcdLinePulsePol		= new String("0");
	public String lcdDisplayPol			= new String("0");
	public String lcdAlwaysProgram		= new String("false");
	public String lcdColorPalette		= new String("false");
	public String lcdForceCalibration	= new String("false");
	public String lcdDataOutPol			= new String("Positive");
	public String lcdDataEnablePol		= new String("Positive");
	public String lcdTFT				= new String("true");
	public String lcdPixClkFreq			= new String("10");
	public String lcdWidthBugFixAddon	= new String("AUTO");
	// TFT parameters
	public String lcdHsyncWidth			= new String("1");
	public String lcdHsyncPol			= new String("Positive");
	public String lcdHsyncPorchFront	= new String("0");
	public String lcdHsyncPorchBack		= new String("0");
	public String lcdVsyncWidth			= new String("1");
	public String lcdVsyncPol			= new String("Positive");
	public String lcdVsyncPorchFront	= new String("0");
	public String lcdVsyncPorchBack		= new String("0");
	public String lcdOverride			= new String("false");

	public String lcdInitFileName		= new String("Init None.ini");
	public String lcdTPFileName			= new String("4-Wire Resistive.ini");

	// SPI for serial LCDs
	public String lcdSpiOverride		= new String("False");
	public String lcdSpiBaudDivide		= new String("2");
	public String lcdSpiPhase			= new String("0");
	public String lcdSpiPolarity		= new String("1");
	// serLCD Configuration
	public String lcdMod1_7				= new String("0");
	public String lcdMod5_7				= new String("0");
	public String lcdMod4_5				= new String("0");
	public String lcdMod1_4				= new String("0");
	public String lcdMod1_3				= new String("0");
	public String lcdMod3_5				= new String("0");
	public String lcdMod3_7				= new String("0");
	public String lcdMod1_2				= new String("0");
	public String lcdPerA_Select		= "0x00000FFF";
	public String lcdPerB_Select		= "0xFFFFF030";
	public String lcdMPIO_IE1			= new String("0");
	public String lcdMPIO_IE2			= new String("0");
	public String lcdMPIO_OE1			= new String("0");
	public String lcdMPIO_OE2			= new String("0");
	public String lcdBlankingScreen		= new String("false");
	public String lcdMPIO_PE1			= new String("0");
	public String lcdMPIO_PE2			= new String("0");
	public String lcdMPIO_PD1			= new String("0");
	public String lcdMPIO_PD2			= new String("0");
	public String lcdMPIO_SetOutput1	= new String("0");
	public String lcdMPIO_SetOutput2	= new String("0");
	public String lcdMPIO_ClrOutput1	= new String("0");
	public String lcdMPIO_ClrOutput2	= new String("0");
	public String lcdBlankScreenWith1	= new String("false");

	public String lcdSpecialAUO			= new String("false");

	public String boardSDRAMFileName	= new String("IS42S32200E (64 MBit).sdram");
	public String boardFlashFileName	= new String("AT45DB32 (32 MBit).flash");
	public String boardSPIFileName		= new String("AGB75L SPI default.spi");
	public String boardUARTFileName		= new String("AGB75L UART default.uart");
	public String boardSlowForUSBProg	= new String("False");

	// Misc compiler params
	public String compilerColorBackground = new String("Black");
	public String compilerColorText		= new String("Light Gray");
	public String compilerColorFrame	= new String("Blue");
	public String compilerMinFrame		= new String("True");
	public String compilerPdbBtnEnabled	= new String("False");
	public String compilerUhtBtnEnabled	= new String("True");
	public String compilerProgramRestoreOS = new String("True");
	public String copyrightMsg			= new String(
	"Copyright Example Corp, 2021");

	// SDRAM configuration
	public String sdramColumns			= new String("8");
	public String sdramRows				= new String("11");
	public String sdramBanks			= new String("4");
	public String sdramChips			= new String("1");
	public String sdramBusWidth			= new String("32");
	public String sdramCAS				= new String("2");
	public String sdramTRAS				= new String("44");
	public String sdramTRC				= new String("60");
	public String sdramTRCD				= new String("18");
	public String sdramTREF				= new String("64");
	public String sdramTRP				= new String("20");
	public String sdramTWR				= new String("15");
	public String sdramTXSR				= new String("70");
	public String sdramRefreshCycles	= new String("4096");
	public String sdramMHz				= new String("80"); // SDRAM speed
	public String sdramInstalled		= new String("true");
	public String sdram_uHTML			= new String("true");
	
	public String spiBaudDivide			= new String("2");
	public String spi1BaudDivide		= new String("2");
	public String spi2BaudDivide		= new String("2");
	public String spi3BaudDivide		= new String("2");
	public String spiBits				= new String("8");
	public String spi1Bits				= new String("8");
	public String spi2Bits				= new String("8");
	public String spi3Bits				= new String("8");
	public String spiCSAAT				= new String("1");
	public String spi1CSAAT				= new String("1");
	public String spi2CSAAT				= new String("1");
	public String spi3CSAAT				= new String("1");
	public String spiPhase				= new String("0");
	public String spi1Phase				= new String("0");
	public String spi2Phase				= new String("0");
	public String spi3Phase				= new String("0");
	public String spiPolarity			= new String("1");
	public String spi1Polarity			= new String("1");
	public String spi2Polarity			= new String("1");
	public String spi3Polarity			= new String("1");
	public String spiDLYBS				= new String("0");
	public String spi1DLYBS				= new String("0");
	public String spi2DLYBS				= new String("0");
	public String spi3DLYBS				= new String("0");
	public String spiDLYBCT				= new String("0");

	// RIFF palette file header
	private static final byte[] palHdr	= { 'R', 'I', 'F', 'F', 0x14, 0x04, 0x00, 0x00,
		'P', 'A', 'L', ' ', 'd', 'a', 't', 'a', 0x08, 0x04, 0x00, 0x00,
		0x00, 0x03, 0x00, 0x01 };

	/**
	 * These are static, so their values are shared by every instance and carry over between
	 * compiles.
	 */
	public static int gBytesCount			= 256;
	public static int gWordsCount			= 256;
	public static int gStringsCount			= 256;
	public static int gColorsCount			= 256;
	public static int gStringsLength		= 26;
	public static int gStartingBlockToErase	= 0;
	public static int gNumberOfBlocksToErase = 0;

	public static String grb_currentPage	= "";
	public static boolean grb_developer		= false;
	public static String grbErrString 		= "no error";
	public static boolean grbRunnable		= false;
	public static int grbOSRotation			= 0;
	public static TextArea results 			= new TextArea(); 

	// Touch panel calibration constants
	private static final int tCal_alt_mx128 = 12;
	private static final int tCal_alt_my128 = 14;
	private static final int tCal_alt_tpWires = 16;
	private static final int tCal_alt_touchFlipped = 17;
	private static final String CAL_POC = "0x10";

	Hashtable<String, String> Attributes 	= new Hashtable<String, String>();

	// Attribute parser states
	private static final byte ps_white        = 0;
	private static final byte ps_name         = 1;
	private static final byte ps_equal        = 2;
	private static final byte ps_quote_val    = 3;
	private static final byte ps_squote_val   = 31;
	private static final byte ps_STX_val      = 32;
	private static final byte ps_space_val    = 4;
	private static final byte ps_name_space   = 5;

	Hashtable<String, String> appletParams 	= new Hashtable<String, String>();
	boolean inApplet 						= false;

	/**
	 * These flag bits sit above the low 15 bits, so they can be ORed into a font value without
	 * clashing with it.
	 */
	private static final int ANTI_ALIAS_8_BIT = 1<<15;
	private static final int LOCAL_FONT_BIT = 1<<16;

	boolean allowMETA = false;

	/**
	 * A byte-order mark that may appear at the start of UTF-8 input text.
	 */
	public static final String UTF8_BOM = "\uFEFF";

	boolean inScript = false;
	boolean textMode = false;

	public static final int DEBUG_LEVEL = 4;
	public static final int DEBUG_LEVEL_1 = 1;
	public static final int DEBUG_LEVEL_2 = 2;
	public static final int DEBUG_LEVEL_3 = 3;

	public Merlinator() {
		spi1DLYBCT = new String("0");
		spi2DLYBCT = new String("0");
		spi3DLYBCT = new String("0");
		spiUsePDC = new String("true");
		spiDLYBCS = new String("0");
		spiPCS = new String("0");
		spi1PCS = new String("1");
		spi2PCS = new String("3");
		spi3PCS = new String("7");
		spiLLB = new String("0");
		spiMODFDIS = new String("1");
		spiFDIV = new String("0");
		spi1FDIV = new String("0");
		spi2FDIV = new String("0");
		spi3FDIV = new String("0");
		spiPCSDEC = new String("0");
		spiPS = new String("0");
		spiMSTR = new String("1");

		uart0CHMODE = new String("Normal");
		uart0STOP = new String("1");
		uart0PARITY = new String("None");
		uart0CHRL = new String("8");
		uart0MODE = new String("Normal");

		uart1CHMODE = new String("Normal");
		uart1STOP = new String("1");
		uart1PARITY = new String("None");
		uart1CHRL = new String("8");
		uart1MODE = new String("Normal");

		uart2CHMODE = new String("Normal");
		uart2PARITY = new String("None");
		uart3CHMODE = new String("Normal");
		uart3PARITY = new String("None");

		uart0Baud = new String("115200");
		uart1Baud = new String("115200");
		uart2Baud = new String("115200");
		uart3Baud = new String("115200");

		uartBuf0Size = new String("0x1000");
		uartBuf1Size = new String("0x1000");
		uartBuf2Size = new String("0x1000");
		usbBufSize = new String("0x1000");

		// Touch Panel Parameters
		tpBx = new String("0");
		tpBy = new String("0");
		tpMx128 = new String("0");
		tpMy128 = new String("0");
		tpCalibration = new String("0x10");
		tpHuntDelay = new String("15000");
		tpHuntDelayTouched = new String("7000");
		tpReadDelay = new String("100");
		tpRotation = new String("0");
		tpTouchFlipped = new String("NONE");
		tpTouchSwap = new String("NONE");
		tpThreshold = new String("16");
		tpWatchdogEnable = new String("TRUE");
		tpWatchdogReset = new String("700");
		tpFingerThreshold = new String("15");
		tpNoiseThreshold = new String("15");

		alt_tpBx = new String("0");
		alt_tpBy = new String("0");
		alt_tpMx128 = new String("0");
		alt_tpMy128 = new String("0");
		alt_tpType = new String("0");
		alt_tpTouchFlipped = new String("NONE");

		// A/D Converter
		adcPrescaler = new String("9");
		adcStartup = new String("19");
		adcSHTime = new String("1");

		flashSizeString = new String("32 MBit");
		flashDirBlock = 0;
		flashDirSize = 0x1200;
		flashPageCount = 0x2000;
		flashBytesPerPage = 0x200;
		flashPageMask = 0x3FFF;
		flashPagesPerBlock = 0;
		flashBlocksPerChip = 0;
		flashQuadrantMask = 0xC000;
		flashSizeNotifier = 0x66;
		flashSegmentSize = 0x007F;
		flashUpperBitsMask = 0x0180;
		flashUpperBitsShift = 0x0007;
		flashType = FLASH_TYPE_AT45;

		// The LCD config array length, 0xB0, is 176 entries; lcdCfg is sized from it, so both must
		// change together.
		LCD_CONFIG_COUNT = 0xB0;
		lcdCfgHdr = new int[] { 0x03, 0x00, 0x3E, 0x80, 0x0E, 0x00,
				0x0E, 0x00 };
		lcdCfg = new int[LCD_CONFIG_COUNT];
		lcdCfgFlag = false;

		SDRAM_CONFIG_COUNT = 140;
		sdramCfg = new int[SDRAM_CONFIG_COUNT];

		TCAL_CONFIG_COUNT = 32;
		tCalCfg = new int[TCAL_CONFIG_COUNT];

		imageCapture = false;
		requestUploadMsg = new byte[] { (byte) 0xA0, (byte) 0x02, 0x00, 0x07, (byte) 0x57 };
		txNormalModeMsg = new byte[] { (byte) 0xA0, (byte) 0x02, 0x00, 0x00, (byte) 0x5E };
		paddedBuffer = new byte[3];
		// 133 bytes holds one XMODEM packet: 3 header bytes, 128 data bytes and a 2-byte CRC.
		xmodemBuffer = new byte[133];
		// This fixed buffer bounds the largest screen image that can be uploaded.
		imageBuffer = new byte[1229000];
		// Monochrome BMP file header
		bfImageHeader = new byte[] {
			0x42, 0x4D, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x3E, 0x00, 0x00, 0x00, 0x28, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x01, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xC4, 0x0E,
			0x00, 0x00, (byte) 0xC4, 0x0E, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, (byte) 0x92, (byte) 0xA8, (byte) 0x99, 0x00, 0x00, 0x00,
			0x00, 0x00 };

		// The opcode area starts right after the internal-RAM RPC region: its offset plus its
		// maximum size.
		opcodeOffset = internalRAMRPCOffset + defaultMaxIRRPC;
		IRStringOverflow = 0;
		hVariables = new Hashtable<>();
		hVarTrueOrder = new ArrayList<>();
		cssEmbeddedStyles = new Hashtable<>();

		// Flash helpers
		baseHREF = 32;
		baseFlashPage = 268;
		gBegAddr = 0;
		gEndAddr = 0;
		gSdramOverflow = 0;
		screenDraw = 0;
		screenTransition = 0;
		frameFlags = 0;
		responseType = 0;
		UARTModifiers = 0;

		// 0xFFFF is the "not set" marker for these per-page settings; 0 is a valid page.
		gBasicStampPage = 0xFFFF;
		gNullTerminatePage = 0xFFFF;
		gUARTDelayPage = 0xFFFF;
		gSlaveAckRspPage = 0xFFFF;
		gSlaveNoRspPage = 0xFFFF;
		gStrictModbusTiming = false;
		gNoClearLCDPage = 0xFFFF;
		gInstantTransPage = 0xFFFF;
		gAlphaLCDPage = 0xFFFF;
		gGrayLCDPage = 0xFFFF;
		gDualFBPage = 0xFFFF;
		gBackgroundImage = false;
		gBufferFullPage = 0xFFFF;
		gReloadIRPage = 0xFFFF;
		gRotate0Page = 0xFFFF;
		gRotate90Page = 0xFFFF;
		gRotate180Page = 0xFFFF;
		gRotate270Page = 0xFFFF;
		gTDTouchPage = 0xFFFF;
		gBufferFullTypePage = 0;
		gModuleDebugCommPort = GenericWidget.getCommType("LOCALHOST:");
		gPlayerDebugPort = new String("LOCALHOST:56789");
		gBasicStampProject = false;
		gCompileOnePage = false;
		gGS_DRAW = false;
		gCrcProtocolProject = false;
		gNullTerminateProject = false;
		gUARTDelayProject = false;
		gSlaveAckRspProject = false;
		gSlaveNoRspProject = false;
		gNoClearLCDProject = false;
		gAlphaLCDProject = false;
		gGrayLCDProject = false;
		gDualFBProject = false;
		gBufferFullProject = false;
		gReloadIRProject = false;
		gRotate0Project = false;
		gRotate90Project = false;
		gRotate180Project = false;
		gRotate270Project = false;
		gSaveForGEMPlayer = false;
		gTDTouchProject = false;
		gZipWithNames = false;
		gCacheFonts = false;
		gEncrypt = true;
		gUpdateFile = false;
		gInstantTransProject = 0xFFFF;
		gBufferFullTypeProject = 0x0;

		gAmuletIDProject = 1;
		gHostIDProject = 2;

		gServerBaud = 115200;
		gPreviousBaud = 115200;
		gServerBaudPage = 0xFFFF;

		gTimeOutRate = 20;
		gTimeOutRatePage = 0xFFFF;

		gAmuletOSProject = false;
		gEnableICE = false;

		gPaletteCRC = 0;
		gPaletteIndex = 0xFFFF;
		gPaletteIndexPage = 0xFFFF;

		gPaletteName = "Amulet.pal";
		gPaletteNamePage = "";
		initRAMFileStr = "";
		colorPaletteFileStr = "";
		initCommandsStr = "";
		macroFileStr = "";
		// Link and background colours are stored as 24-bit values decoded from colour names.
		gBackgroundColor = initColorTo24Bit("white");
		gBgColor_useIR = 0;
		gLinkColor = initColorTo24Bit("blue");
		gALinkColor = initColorTo24Bit("red");
		gVLinkColor = initColorTo24Bit("purple");
		irExtendedProtocolStr = "false";
		gsCompiledForDebugStr = "false";

		prevFileMax = 5;
		flash_SaveState = false;
		mapFile = null;
		gMapFilePath = "";
		gMapFileName = "";

		gGEMstudio = false;
		gReprogramOS = false;
		gDisableMsd = false;
		gSecurityOverride = true;
		gUserThreadIndex = 0;

		grbEmbedCnt = 0;

		// Incremental compile parameters
		grb_inDialog = false;
		grb_currentFullPageName = "";
		grb_currentFullPaletteName = "";
		grb_incremental_compilable = false;
		grbLinkRequired = true;
		grbKeyString = "";
		vGHTML = new Vector<>();
		grb_programOK = false;
		grbString = new String[500];
		grbFontInit = false;
		grbGEMstudio = false;
		grbPrePWOSCheck = false;
		grbProductionFile = false;
		grbProductionWithOS = false;
		grbPlayerOnly = false;
		grbProjectName = "";
		grbHomeFileName = "";
		grbCurrentMoFileName = "";
		grbTempLoopCnt = 0;

		// UI components
		fComponentsAdjusted = false;
		htmlOpen = new FileDialog(this);
		btnFlash = new Button();
		btnRun = new Button();
		btnPDB = new Button();
		btnUHT = new Button();
		mainMenuBar = new MenuBar();
		this.menu1 = new Menu();
		miOpen = new MenuItem();
		miOpenOne = new MenuItem();
		miRestoreAmuletOS = new MenuItem();
		miRecompile = new MenuItem();
		miFile_1 = new MenuItem();
		miFile_2 = new MenuItem();
		miFile_3 = new MenuItem();
		miFile_4 = new MenuItem();
		miFile_5 = new MenuItem();
		miSaveUHTas = new MenuItem();
		miSavePDBas = new MenuItem();
		miSaveUHT = new MenuItem();
		miSavePDB = new MenuItem();
		miUploadImage = new MenuItem();
		miWake = new MenuItem();
		miProgram = new MenuItem();
		miExit = new MenuItem();
		this.menu2 = new Menu();
		miRS232 = new MenuItem();
		miFlashSize = new MenuItem();
		miSDRAM = new MenuItem();
		miPreferences = new MenuItem();
		miLCD = new MenuItem();
		miTFT = new MenuItem();
		menuTools = new Menu();
		menu3 = new Menu();
		miHelp = new MenuItem();
		miUpdate = new MenuItem();
		miAbout = new MenuItem();
		menu4 = new Menu();
		miRx = new MenuItem();

		// grbErrString is set to null here, so it now means "no error". Any got_error call below
		// sets it to a message. The checks further down then show that message in the results area
		// and leave the menu bar off.
		grbErrString = null;
		grbRunnable = false;
		// The licence level comes from the GEM_LICENSE environment variable. When that variable is
		// unset, the level is "Deluxe" and not the "Player" default set in the field initializer.
		gLicenseString = System.getenv("GEM_LICENSE");
		if (gLicenseString == null) {
			gLicenseString = "Deluxe";
		}

		// Absolute layout: every component is placed with setBounds, so changing the window size
		// needs matching bound changes.
		setLayout(null);
		setSize(600, 340);
		setLocation(100, 100);
		setTitle("Amulet GEMcompiler");
		setFont(new Font("SansSerif", Font.PLAIN, 11));
		// The frame is built hidden; whoever creates it decides when to show it.
		setVisible(false);
		// results is static and shared across instances, so it is cleared for each new frame.
		results.setText("");

		// Configuration folders
		amuletPath = System.getProperty("user.dir") + File.separator;
		String amAppData = System.getenv("AMULET_COMMON_DATA");
		// Every configuration path below depends on AMULET_COMMON_DATA. If it is missing,
		// osConfigPath and globalConfigPath stay empty strings and an error is recorded.
		if (amAppData != null) {
			File aad = new File(amAppData);
			// A missing data directory is reported, but the folder checks below still run, so a
			// second error can replace this message.
			if (!aad.exists()) {
				got_error("AMULET_COMMON_DATA directory missing");
			}
			osConfigPath = amAppData + File.separator + "V" + OSVersNum + File.separator
					+ "Configuration" + File.separator;
			globalConfigPath = amAppData + File.separator + "Global" + File.separator
					+ "Configuration" + File.separator;
			// The common data config path is always the same as the global config path.
			common_data_config_path = globalConfigPath;
			File tmpOs = new File(osConfigPath);
			File tmpGlobal = new File(globalConfigPath);
			// Only one message is reported; the OS-specific folder takes priority over the Global
			// folder.
			if (!tmpOs.exists() || !tmpGlobal.exists()) {
				if (!tmpOs.exists()) {
					got_error("%PROGRAMDATA%/AmuletTech/V" + OSVersNum + "/Configuration folder missing");
				} else {
					got_error("%PROGRAMDATA%/AmuletTech/Global/Configuration folder missing");
				}
			}
		} else {
			got_error("AMULET_COMMON_DATA environment variable missing");
		}
		// If the "appdata" variable is unset, the concatenation yields a path starting with
		// "null". mkdirs would then create that relative directory.
		userConfigPath = System.getenv("appdata") + File.separator + "AmuletTech" + File.separator
				+ "V" + OSVersNum + File.separator + "Configuration" + File.separator;
		File ucp = new File(userConfigPath);
		// The per-user folders are created on demand so that saving settings later does not fail
		// on a first run.
		if (!ucp.exists()) {
			ucp.mkdirs();
		}
		userGlobalCfgPath = System.getenv("appdata") + File.separator + "AmuletTech" + File.separator
				+ "Global" + File.separator + "Configuration" + File.separator;
		File ugcp = new File(userGlobalCfgPath);
		if (!ugcp.exists()) {
			ugcp.mkdirs();
		}
		// The temp path ends with a separator, so file names can be appended directly.
		tempPath = System.getenv("temp") + File.separator;
		// Config files are loaded after all paths are known, and before colours are decoded. The
		// colour fields read below may be overridden by the loaded settings.
		setCfgAmulet();

		htmlOpen.setMode(FileDialog.LOAD);
		htmlOpen.setTitle("Select an HTML file to be converted to microHTML");
		setBackground(colorDecoder(compilerColorFrame));

		// Results area
		results.setBackground(colorDecoder(compilerColorBackground));
		results.setForeground(colorDecoder(compilerColorText));
		add(results);
		results.setBounds(36, 36, 528, 241);
		results.setFont(new Font("SansSerif", Font.PLAIN, 12));
		results.setEditable(false);
		results.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		if (grbErrString != null) {
			results.append(grbErrString + "\r\n");
		}

		// Buttons
		btnFlash.setLabel("Program");
		btnFlash.setFont(new Font("SansSerif", Font.PLAIN, 12));
		btnFlash.setBackground(Color.lightGray);
		btnFlash.setForeground(Color.black);
		btnFlash.setBounds(466, 288, 100, 28);
		btnRun.setLabel("Run");
		btnRun.setFont(new Font("SansSerif", Font.PLAIN, 12));
		btnRun.setBackground(Color.lightGray);
		btnRun.setForeground(Color.black);
		btnRun.setBounds(364, 288, 100, 28);
		// The Run button is created and wired up but starts disabled and hidden.
		btnRun.setEnabled(false);
		btnRun.setVisible(false);
		btnUHT.setLabel("Save .gem");
		btnUHT.setFont(new Font("SansSerif", Font.PLAIN, 12));
		btnUHT.setBackground(Color.lightGray);
		btnUHT.setForeground(Color.black);
		// The .gem and .pdb buttons share the same bounds. Only one of them is expected to be
		// visible at a time.
		btnUHT.setBounds(36, 288, 134, 28);
		btnPDB.setLabel("Save .pdb");
		btnPDB.setFont(new Font("SansSerif", Font.PLAIN, 12));
		btnPDB.setBackground(Color.lightGray);
		btnPDB.setForeground(Color.black);
		btnPDB.setBounds(36, 288, 134, 28);

		// Menus
		updateMenu1();
		mainMenuBar.add(this.menu1);
		this.menu2.setLabel("Settings");
		this.menu2.add(miRS232);
		this.menu2.addSeparator();
		this.menu2.add(miPreferences);
		miRS232.setLabel("USB/RS232 Comm Port");
		miFlashSize.setLabel("Flash Size");
		miSDRAM.setLabel("SDRAM");
		miLCD.setLabel("LCD (Passive)");
		miTFT.setLabel("LCD/Board/OS Chooser");
		miPreferences.setLabel("GEMcompiler Preferences");
		mainMenuBar.add(this.menu2);
		menu3.setLabel("Help");
		menu3.add(miAbout);
		miAbout.setLabel("About...");
		mainMenuBar.add(menu3);
		mainMenuBar.setHelpMenu(menu3);
		// The menu bar is installed only when configuration loaded without error. After a missing
		// folder or variable, the window shows the message but offers no menus.
		if (grbErrString == null) {
			setMenuBar(mainMenuBar);
		}
		// The Program and Save controls stay disabled until a project has been compiled.
		enableFlash_Save(false);

		// Listeners
		SymWindow aSymWindow = new SymWindow();
		addWindowListener(aSymWindow);
		SymAction lSymAction = new SymAction();
		miOpen.addActionListener(lSymAction);
		miOpenOne.addActionListener(lSymAction);
		miRestoreAmuletOS.addActionListener(lSymAction);
		miRecompile.addActionListener(lSymAction);
		miFile_1.addActionListener(lSymAction);
		miFile_2.addActionListener(lSymAction);
		miFile_3.addActionListener(lSymAction);
		miFile_4.addActionListener(lSymAction);
		miFile_5.addActionListener(lSymAction);
		miSaveUHTas.addActionListener(lSymAction);
		miSavePDBas.addActionListener(lSymAction);
		miSaveUHT.addActionListener(lSymAction);
		miSavePDB.addActionListener(lSymAction);
		miUploadImage.addActionListener(lSymAction);
		miWake.addActionListener(lSymAction);
		miProgram.addActionListener(lSymAction);
		miHelp.addActionListener(lSymAction);
		miUpdate.addActionListener(lSymAction);
		miRx.addActionListener(lSymAction);
		miAbout.addActionListener(lSymAction);
		miExit.addActionListener(lSymAction);
		miRS232.addActionListener(lSymAction);
		miFlashSize.addActionListener(lSymAction);
		miSDRAM.addActionListener(lSymAction);
		miPreferences.addActionListener(lSymAction);
		miLCD.addActionListener(lSymAction);
		miTFT.addActionListener(lSymAction);
		btnFlash.addActionListener(lSymAction);
		btnRun.addActionListener(lSymAction);
		btnPDB.addActionListener(lSymAction);
		btnUHT.addActionListener(lSymAction);

		// Window icon; without gem16.png we run inside GEMstudio
		File icf = new File("gem16.png");
		if (icf.exists()) {
			MediaTracker tracker = new MediaTracker(this);
			// The image is loaded by bare file name, so it is resolved against the working
			// directory.
			Image ico = Toolkit.getDefaultToolkit().getImage(icf.getName());
			tracker.addImage(ico, 0);
			try {
				// Waiting on the MediaTracker makes sure the image is fully loaded before it is
				// set as the icon. An interrupt just leaves the default icon in place.
				tracker.waitForID(0);
				setIconImage(ico);
			} catch (InterruptedException e) {
			}
		} else {
			gGEMstudio = true;
			icf = new File("gem.png");
			if (icf.exists()) {
				MediaTracker tracker = new MediaTracker(this);
				Image ico = Toolkit.getDefaultToolkit().getImage(icf.getName());
				tracker.addImage(ico, 0);
				try {
					tracker.waitForID(0);
					setIconImage(ico);
				} catch (InterruptedException e) {
				}
			}
		}
		// Developer mode is enabled only under GEMstudio and when MerlinatorColor.jar is present
		// in the working directory.
		if (gGEMstudio) {
			File myself = new File("MerlinatorColor.jar");
			if (myself.exists()) {
				grb_developer = true;
			}
		}

		// Serial port setup
		serCfg = new SerialConfig(rs232CommPort);
		try {
			serCfg.setBitRate(rs232WakeUpIndex);
			serCfg.setDataBits(3);
			serCfg.setStopBits(0);
			serCfg.setParity(0);
			serCfg.setHandshake(0);
		} catch (IllegalArgumentException e) {
		}
		// If the serial library self-test fails in a standalone install, the frame is disposed at
		// once. Under GEMstudio it is kept even without serial support.
		if (!SerialPortLocal.serTest() && !gGEMstudio) {
			setVisible(false);
			dispose();
		}
	}
}
