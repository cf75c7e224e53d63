package gem;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import Serialio.SerialConfig;
import Serialio.SerialPortLocal;
import gem.amulet.HTMLObserver;
import gem.amulet.ui.CachedBitmapDirAmulet;
import gem.amulet.ui.GenericWidget;
import gem.amulet.ui.IwcAmulet;
import gem.amulet.ui.MathRndAmulet;
import gem.amulet.ui.MultiHrefAmulet;
import gem.amulet.ui.RadioMasterAmulet;
import gem.amulet.ui.Table;
import gem.amulet.ui.TableCell;
import gem.amulet.ui.UartAmulet;
import java.awt.Frame;
import java.awt.Point;
import java.io.File;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

public class Merlinator extends Frame implements HTMLObserver {
	/**
	 * Firmware-side boolean values. TRUE is 0xFF, not 1, so code that writes these into target
	 * data should use these constants rather than Java booleans.
	 */
	public static final int
		TRUE	= 0x000000FF,
		FALSE	= 0x00000000;

	private Properties
		cfgConfig			= new Properties();

	private Properties
		compilerConfig		= new Properties(),
		boardConfig			= new Properties(),
		flashConfig			= new Properties(),
		lcdConfig			= new Properties(),
		rs232Config			= new Properties(),
		sdramConfig			= new Properties(),
		spiConfig			= new Properties(),
		uartConfig			= new Properties(),
		tpConfig			= new Properties(),
		copyrightConfig		= new Properties();
	File
		codeBase,
		homeCodeBase,
		homeFolder,
		gVcSubFolder,
		gVcOutputFolder;
	static int runTimeAddress = 0;

	boolean
		gGoodCompile	= false,
		useText			= false,
		useCSS			= false;

	private int paragraphCount = 0;

	int
		labelCount = 0,
		uiObjCount = 0;

	private boolean
		reFlash				= false,
		writeToFlash		= true,
		compilePassed		= true,
		gPaletteAdded		= false,
		gLoadInitFile		= false,
		gDualBufferCache	= true,
		gDualBufferProj		= true,
		gCachedImgPage		= false,
		gCachedImgProj		= false;

//============================  G   E   M   C   O   M   P   I   L   E   R   =============================================
	private static final char
		revMaj				= '5',		// change these to
		revMin				= '1',		// revision numbers
		revFix				= '1',		// for each release
		revBug				= '1';
	public String
		OSVersNum			= new String("5.1.1.1"),
		OSVersion			= new String("GEMcompiler Version 5.1.1.1");		// major.minor.fix.bug

	public String
		gOSAdrKey			= new String(""),
		gOSAdrValue			= new String(""),
		gOSAdrKey_Value		= new String(""),
		amuletPath			= new String(""),
		globalConfigPath	= new String(""),							// full path of default external configs
		common_data_config_path = new String(""),
		osConfigPath		= new String(""),
		userConfigPath		= new String(""),							// full path where we read/write user external configs
		userGlobalCfgPath	= new String(""),
		tempPath			= new String("");							// full path of temp directory and file

	private static final String
		RESTORE_AMULET_OS_STRING = "Restore Amulet OS"
		,ENCRYPTION_KEY			= "ENCRYPTION_KEY_PLACEHOLDER"
		,ENCRYPTION_COPY_MSG 	= "Copyright Amulet Technologies 2009-onwards. All Rights Reserved."
		,TEMP_ZIP_FILE 			= "Prism1234.567"
		,TEMP_RAW_ZIP_FILE 		= "Prism7654.321"
		,SAMA5D3_PN				= ".agb5d3"						// part name for AGB5D3
		,SAMA5D2_PN				= ".agb5d2"
		,LIC_PLAYER_ONLY		= "Player"
		,LIC_DELUXE				= "Deluxe"
							;

	/**
	 * A new instance starts with the Player-only license, the full trial state and PDB allowed.
	 */
	private String gLicenseString = LIC_PLAYER_ONLY;
	private static final int TRIAL_FULL = 240;
	private int gTrialState = TRIAL_FULL;
	private boolean gAllowPDB = true;
	private boolean gProgramWithoutOSCheck = false;

	private static final String
		WRONG_VERSION_MESSAGE = "The *.gem was created using a different version of the GEMcompiler.  You must recompile the HTML source files using this version of the GEMcompiler."
		,WRONG_LICENSE_MESSAGE	= "The *.gem was created using a GEMcompiler licensed only for the GEM Player.  You must recompile the HTML source files using a GEMcompiler licensed for the Amulet GEM chip. Contact Amulet Technologies for more information: support@vendor.example."
											;
	/**
	 * Hex strings kept as text, presumably written into the generated configuration as they are.
	 */
	private static final String
		 PIOB_PER_A	= "0x00000FFF"
		,PIOB_PER_B	= "0xFFFFF030";
	public static final String
		AMULET_CONFIG_FILE						= "cfgAmulet.ini"
		,GEM_COMPILER_CONFIG_FILE				= "cfgGEMcompiler.ini"
		,OS_ADDRESS_CONFIG_FILE					= "cfgOSAddress.ini"
		,DEFAULT_CFG_AOS_FILE					= "AOSL_480x272.AmuletOS"	// file names only, no directory-path
		,DEFAULT_CFG_BOARD_FILE					= "MK-480272C (Resistive 4.3 GEMstarter-kit).board"
		,DEFAULT_CFG_COPY_FILE					= "cfgCopyrightDefault.ini"
		,DEFAULT_CFG_INIT_FILE					= "Init None.ini"
		,DEFAULT_CFG_LCD_FILE					= "MK-480272C.tft"
		,DEFAULT_CFG_OS_FILE					= "CompileMeL_480x272.ahtml"
		,DEFAULT_CFG_RS232_FILE					= "cfgRS232Default.ini"
		,DEFAULT_CFG_FLASH_FILE 				= "AT45DB32 (32 MBit).flash"	// board/flash
		,DEFAULT_CFG_SDRAM_FILE 				= "IS42S32200E (64 MBit).sdram"	// board/sdram
		,DEFAULT_CFG_SECURE_FILE 				= "default.inc"					// board/secure
		,DEFAULT_CFG_SPI_FILE 					= "AGB75L SPI default.spi"		// board/spi
		,DEFAULT_CFG_TP_FILE 					= "4-Wire Resistive.ini"		// TouchPanel
		,DEFAULT_CFG_UART_FILE 					= "AGB75L UART default.uart"	// board/uart
		,DEFAULT_CFG_WELCOME_FILE				= "WelcomeL_480x272.html";
	/**
	 * Every directory constant ends with File.separator, so a file name can be appended straight
	 * onto it. Any new constant should keep that trailing separator.
	 */
	public static final String
		DEFAULT_CFG_BOARD_DIR					= "Board"           + File.separator
		,DEFAULT_CFG_SECURE_DIR 				= "Board"           + File.separator
													+ "Secure"      + File.separator
		,DEFAULT_CFG_COPY_DIR					= "Copyright"       + File.separator
		,DEFAULT_CFG_INIT_DIR					= "Init"            + File.separator
		,DEFAULT_CFG_LCD_DIR					= "LCD"             + File.separator
		,DEFAULT_CFG_WIDTH_X_HEIGHT_DIR			= "480 x 272"       + File.separator
		,DEFAULT_CFG_MANUFACTURER_DIR			= "Amulet"          + File.separator
		,DEFAULT_CFG_FLASH_DIR					= "Board"           + File.separator
													+ "Flash"       + File.separator
													+ "AGB75L"      + File.separator
		,DEFAULT_CFG_OS_DIR						= "OS Files"        + File.separator
		,DEFAULT_CFG_RS232_DIR					= "RS232"           + File.separator
		,DEFAULT_CFG_SDRAM_DIR					= "Board"           + File.separator
													+ "SDRAM"       + File.separator
		,DEFAULT_CFG_SPI_DIR					= "Board"           + File.separator
													+ "SPI"         + File.separator
		,DEFAULT_CFG_TP_DIR						= "TouchPanel"      + File.separator
		,DEFAULT_CFG_WELCOME_DIR				= "OS Files"        + File.separator
													+ "Welcome"     + File.separator;

	/**
	 * These start at the DEFAULT_CFG values and are later replaced by the user's choices. The file
	 * names and directory names are stored separately and joined with the trailing separator.
	 */
	public String
		cfgAOSFileName							= new String(DEFAULT_CFG_AOS_FILE),
		cfgBoardFileName						= new String(DEFAULT_CFG_BOARD_FILE),
		cfgBoardDir								= new String(DEFAULT_CFG_BOARD_DIR),
		cfgSecureDir							= new String(DEFAULT_CFG_SECURE_DIR),
		cfgCopyrightFileName					= new String(DEFAULT_CFG_COPY_FILE),
		cfgCopyrightDir							= new String(DEFAULT_CFG_COPY_DIR),
		cfgInitDir								= new String(DEFAULT_CFG_INIT_DIR),
		cfgLCDFileName							= new String(DEFAULT_CFG_LCD_FILE),
		cfgLCDDir								= new String(DEFAULT_CFG_LCD_DIR),
		cfgWidth_x_HeightDir					= new String(DEFAULT_CFG_WIDTH_X_HEIGHT_DIR),
		cfgManufacturerDir						= new String(DEFAULT_CFG_MANUFACTURER_DIR),
		cfgOSFileName							= new String(DEFAULT_CFG_OS_FILE),
		cfgOSDir								= new String(DEFAULT_CFG_OS_DIR),
		cfgRS232FileName						= new String(DEFAULT_CFG_RS232_FILE),
		cfgRS232Dir								= new String(DEFAULT_CFG_RS232_DIR),
		cfgTPDir								= new String(DEFAULT_CFG_TP_DIR),
		cfgWelcomeFileName						= new String(DEFAULT_CFG_WELCOME_FILE),
		cfgWelcomeDir							= new String(DEFAULT_CFG_WELCOME_DIR),
		cfgOSProtocol							= "CRC";
	/**
	 * Static, like the other static cfg fields, so the values are shared by every instance and
	 * last across compiles.
	 */
	public static String
		cfgOSColorDepth							= "32",
		cfgOSRotation							= "NO";
	public static File
		cfgSecurityFile							= null;
	public String
		cfgSecurityFileName						= new String(DEFAULT_CFG_SECURE_FILE),
		cfgUSBDelay								= "500";
	public String
		htmlCfgCopyrightFile					= null,
		htmlCfgInitFile							= null,
		htmlCfgLCDFile							= null,
		htmlCfgSDRAMFile						= null,
		htmlCfgSPIFile							= null,
		gInitFile								= null;

	private static final int
		DEFAULT_UHTML_BUFFER_SIZE				= 65536;

	/**
	 * guHTMLBufferSize starts at 64 KiB (65536). guHTMLMaxSize starts at 0 until a size is
	 * recorded.
	 */
	public int
		guHTMLBufferSize						= DEFAULT_UHTML_BUFFER_SIZE,
		guHTMLMaxSize							= 0;
	public static int
		GEMscriptStackSize						= 0;

	/**
	 * Highest uHTML index allowed. The _HP limit of 65535 fits in 16 bits, while the default of
	 * 1279 allows 1280 entries, numbered 0 to 1279.
	 */
	private static final int
		MAX_uHTML_INDEX							= 1279,
		MAX_uHTML_INDEX_HP						= 65535;
	/**
	 * Starts at the lower limit. It is static, so a raised limit stays in effect for later
	 * compiles in the same JVM.
	 */
	public static int
		g_max_uhtml_index						= MAX_uHTML_INDEX;
	/**
	 * FLASH_INDEX and SIZE_INDEX, and PATH_NAME and FILE_NAME, are small selector values that
	 * share 0 and 1. GHTML_FILE and CACHE_FONTS use Integer.MIN_VALUE as a marker that no real
	 * index or size can equal.
	 */
	private static final int
		FLASH_INDEX								= 0,
		SIZE_INDEX								= 1,
		GHTML_FILE								= Integer.MIN_VALUE,
		PATH_NAME								= 0,		// extract file-path
		FILE_NAME								= 1;		// extract file-name
public static final String
		GEM_PLAYER_LCD_CFG						= "GEMstudio";

	private boolean
		versionObjectLoaded								= false;
	private int
		versionObjectNumber								= 0;
	private boolean
		flashIndexObjectLoaded							= false;
	private int
		flashIndexObjectNumber							= 0;
	/**
	 * Pushed and popped in nesting order like the font stacks. An unbalanced pop throws
	 * EmptyStackException.
	 */
	Stack<String>
		textAlignment						= new Stack<>();	// need to keep track of temporary text alignment

	Vector<String>
		metaTags							= new Vector<>();		// list of meta tag strings

	Vector<Table>
		dir									= new Vector<>(); 		// directory of <TABLE>s

	Vector<File>
		vHREF								= new Vector<>();

	/**
	 * Used together with hAbsHREF, which maps absolute HREF names to their compile-time
	 * translation.
	 */
	Vector<Integer>
		vAbsHREF							= new Vector<>();

	Hashtable<String,String>												// compile-time translation for absHREFs
		hAbsHREF							= new Hashtable<>();

	Vector<File>
		vPFont								= new Vector<> ();			// '.pf1' font files

	Vector<String>
		vMacro								= new Vector<>();	// List of Macro Reference-names

	Vector<Vector<?>>
		uHTML								= new Vector<>();	// list of uHTML files

	static int[]
		gCurrentPal							= new int[256];

	/**
	 * -1 means no anchor is currently open.
	 */
	int
		anchorIndex							= -1,
		gLineNumber							= 0;		// keep track of line number for debugging purpose (print error line)

	Vector<UartAmulet>
		uartList							= new Vector<>();

	Vector<IwcAmulet>
		iwcList								= new Vector<>();

	Vector<MultiHrefAmulet>
		multiHrefList						= new Vector<>();

	Vector<CachedBitmapDirAmulet>
		cbDirList							= new Vector<>();

	Vector<RadioMasterAmulet>
		radMasterList						= new Vector<>();

	Vector<MathRndAmulet>
		randomList							= new Vector<>();

	/**
	 * The table being built is in tbl. An enclosing table is pushed here when a nested table
	 * starts and popped when the nested one ends.
	 */
	Stack<Table>
		tableStack							= new Stack<>();

	Stack<String>															// hold on to <DIV> alignment information
		divStack							= new Stack<>();

	Table
		tbl									= null;

	TableCell
		cell								= null;

	/**
	 * A single Point is reused and changed in place. Copy it before keeping a reference, because
	 * later changes will show through.
	 */
	Point																// base of Table in current Paragraph
		TableOrg							= new Point(0,0);

	Vector<GenericWidget>
		page								= new Vector<>();

	public static Vector<File>
		vFonts								= new Vector<>();				// contains all the font/.pf1 files used

	Hashtable<Integer,Integer>
		hManifestCrcs						= new Hashtable<>();
	Hashtable<Integer,Integer>
		hAmxManifestCrcs					= new Hashtable<>();
	/**
	 * Seed for the manifest CRC. gManifestCrc is static, so it keeps its value across compiles in
	 * the same JVM unless something resets it.
	 */
	private static final int
		MANIFEST_CRC_INIT						= 0xFFFFFFFF;
	/**
	 * Starts at all ones; the (int) cast keeps the 0xFFFFFFFF bit pattern, which as an int is -1.
	 */
	public static int
		gManifestCrc							= (int)MANIFEST_CRC_INIT;

	public static String
			clBackLight						=	null,	// command-line backlight level
			clBitRate						=	null,	// command-line baud rate
			clBitsPerClk					=	null,	// command-line LCD bits per clock
			clCalibrate						=	null,	// command-line force LCD calibration
			clCommPort						=	null,	// command-line comm port (ie: com1, com2 etc)
			clContrast						=	null,	// command-line LCD contrast
			clFileName						=	null,	// command-line file to convert
			clFlashSize						=	null,	// command-line flash size
			clFreq							=	null,	// command-line clock frequency
			clHeight						=	null,	// command-line LCD height
			clPolarity						=	null,	// command-line LCD polarity settings
			clWakeUpRate					=	null	// command-line project-to-target (wakeup) baud rate
			;
	public static boolean
			clHelp							=	false,	// command-line help interrogative
			clNoWindows						=	false,	// command-line mode of instruction: windows or console
			clProgram						=	false,	// command-line program target
			clSavePDB						=	false,	// command-line save PDB to disk
			clSaveUHT						=	false		;	// command-line save uHTML to file

	private Hashtable<String,Object>
		mapImages							= new Hashtable<>(); // used for <IMG> retrieval by MAP HOTSPOT

	private Vector<Hashtable<String,String>>
		mapList								= new Vector<>();	// used for MAPs list by URI and Area attributes

	private String
		mapCurrent							= null;				// used to maintain pointer or current map

	private String
		swapImage								= null;
	// default font attributes
	private static final int
		fontSizeDefault	= 3,
		fontSizeMin		= 1,
		fontSizeMax		= 99,
		HFontSizeBase	= 7;
	int
		fontSizeBase	= fontSizeDefault,
		fontSize		= fontSizeBase;							// can also be changed inline

	/**
	 * A static initializer calls initColorTo24Bit during class loading, before any instance
	 * exists. That method must therefore not depend on instance state.
	 */
	static int
		fontColorBase	= initColorTo24Bit("black");

	/**
	 * This starts as a copy of fontColorBase taken when the class is loaded. Later changes to
	 * fontColorBase do not reach it.
	 */
	public static int
		fontColor		= fontColorBase;						// can also be changed inline

	boolean
		fontColor_useIR	= false;

	int
		fontIndexRel	= 0;

	String
		fontNameDefault	= "Bitstream Vera Sans";
	public static final String
		defaultMonoFont	= "Bitstream Vera Sans Mono";

	String
		fontName		= fontNameDefault;

	/**
	 * The font stacks are pushed when an inline font change opens and popped when it closes. They
	 * must stay balanced, or a later pop will throw EmptyStackException or restore the wrong
	 * attributes.
	 */
	Stack<Integer>
		fontSizeStack					= new Stack<>();

	Stack<Integer>
		fontStyleStack					= new Stack<>();

	Stack<String>
		fontNameStack					= new Stack<>();

	Stack<Integer>
		fontColorStack					= new Stack<>();

	Stack<Integer>
		fontColorIRStack				= new Stack<>();

	Stack<Integer>
		gLayerStack						= new Stack<>();
	int
		gLayer							= 0;

	/**
	 * Size of one font-header entry, 16 bytes. maxFontHdrSize of 0xFF0 (4080) holds 255 such
	 * entries.
	 */
	private static final int
		FH_ENTRY						= 0x10;
	Vector<Integer>
		fontHdr							= new Vector<>();

	/**
	 * Upper bound on the font header: 0xFF0 = 4080 = 255 * 0x10.
	 */
	private static final int
		maxFontHdrSize					= 0xFF0;

	boolean
		fontHdrNeeded					= true,
		rttInitNeeded					= true,
		useInternalRAM					= true,
		HTMLFileLoaded					= false,
		notScript						= true;

	protected static final int
		CACHE_FONTS						= Integer.MIN_VALUE;

	/**
	 * Style flags are bit masks that are OR-ed together. fontStyleAnchor is 0xA0, which sets bit
	 * 0x80 and bit 0x20. Neither bit is used by another flag here, so it cannot be mistaken for
	 * the other styles.
	 */
	protected static final int
		fontStylePlain					= 0x00,
		fontStyleBold					= 0x01,
		fontStyleItalic					= 0x02,
		fontStyleStrike					= 0x04,
		fontStyleUnderline				= 0x08,
		fontStyleFixed					= 0x10,
		fontStyleAnchor					= 0xA0,
		fontStyleInvColor				= 0x40;
	/**
	 * This is static, so every instance shares it, as with fontColor and the cfgOS fields below.
	 */
	public static int
		fontStyle						= fontStylePlain;

	public SerialConfig
		serCfg;
	SerialPortLocal
		sp;
	SerInputStream
		is;
	SerOutputStream
		os;
	/**
	 * Both indices point into baudRate, so they must stay below baudRate.size() once baudRate is
	 * filled. Index 11 is the starting choice for both.
	 */
	public int
		rs232BitRateIndex				= 11,		// used to index into the baudRate Vector & hold current PC to target baud rate index value
		rs232WakeUpIndex				= 11;		// used to index into the baudRate Vector for the wakeup baud rate

	public String
		rs232CommPort					= new String("COM1"),
		rs232MSDevice					= new String("NONE"),
		rs232CommType					= new String("USB"),
		rs232BootMode					= new String("Run Mode");

	/**
	 * Only dummyMsg is allocated here. The other wake and reset messages stay null until they are
	 * assigned, so they must be set before any serial send uses them.
	 */
	byte[]
		dummyMsg						= new byte[3],
		wakeupToProgMsg,
		wakeupToOsMsg,
		wakeupToProjMsg,
		wakeFlashBackMsg,
		wakeupToResetMsg,
		resetOSMsg;

	Vector<Integer>
		baudRate;

	public String
		lcdWidth,									// pixels-per-line
		lcdHeight,
		lcdFreq,
		lcdClearStatus,
		lcdFbWidth,
		lcdFbHeight,
		lcdContrast,								// contrast adjustment
		lcdFrameModulation,
		lcdBacklight,
		lcdPWMPrescale,
		lcdAutoDisable,
		lcdFramePixelWidth,
		lcdFrameFreq,
		lcdHardwareLayers,
		lcdInterfaceWidth,
		lcdBitsPerPixClk,
		lcdPixClkEdge,
		lcdLinePulsePol,
		lcdDisplayPol,
		lcdAlwaysProgram,
		lcdColorPalette,
		lcdForceCalibration,
		lcdDataOutPol,
		lcdDataEnablePol,
		lcdTFT,

		lcdPixClkFreq,								// LCD Pixel Clock Freq (MHz)
		lcdWidthBugFixAddon,

		lcdHsyncWidth,
		lcdHsyncPol,
		lcdHsyncPorchFront,
		lcdHsyncPorchBack,

		lcdVsyncWidth,
		lcdVsyncPol,
		lcdVsyncPorchFront,
		lcdVsyncPorchBack,

		lcdOverride,
		lcdInitFileName,
		lcdTPFileName,
		lcdSpiOverride,
		lcdSpiBaudDivide,
		lcdSpiPhase,
		lcdSpiPolarity,
		lcdMod1_7,
		lcdMod5_7,
		lcdMod4_5,
		lcdMod1_4,
		lcdMod1_3,
		lcdMod3_5,
		lcdMod3_7,
		lcdMod1_2,

		lcdPerA_Select,
		lcdPerB_Select,
		lcdMPIO_IE1,
		lcdMPIO_IE2,
		lcdMPIO_OE1,
		lcdMPIO_OE2,
		lcdBlankingScreen,
		lcdMPIO_PE1,
		lcdMPIO_PE2,
		lcdMPIO_PD1,
		lcdMPIO_PD2,
		lcdMPIO_SetOutput1,
		lcdMPIO_SetOutput2,
		lcdMPIO_ClrOutput1,
		lcdMPIO_ClrOutput2,
		lcdBlankScreenWith1,
		lcdSpecialAUO;
	public String
		boardSDRAMFileName,

		boardFlashFileName,
		boardSPIFileName,
		boardUARTFileName;
	public static String
		boardLcdSPIPort							= new String("1");
	public String
		boardSlowForUSBProg,
		compilerColorBackground,
		compilerColorText,
		compilerColorFrame,
		compilerMinFrame,
		compilerPdbBtnEnabled,
		compilerUhtBtnEnabled,
		compilerProgramRestoreOS,
		copyrightMsg;
	public String
		sdramColumns;

	public String
		sdramRows,
		sdramBanks,
		sdramChips,
		sdramBusWidth,
		sdramCAS,
		sdramTRAS,
		sdramTRC,
		sdramTRCD,
		sdramTREF,
		sdramTRP,
		sdramTWR,
		sdramTXSR,
		sdramRefreshCycles,
		sdramMHz,
		sdramInstalled,
		sdram_uHTML;
	public static int
		gSdramTotalSize							= 0,
		gSdramUsedByPage						= 0,
		gSdramUsedByProject						= 0,
		gFlashTotalSize,
		gFlashTotalAvailable;
	/**
	 * Core identifiers. gAmuletCore defaults to CORE_CAP7, which is 0.
	 */
	public static final int
		CORE_CAP7								= 0,
		CORE_LPC2478							= 1,
		CORE_SAMA5D2							= 2,
		CORE_SAMA5D3							= 3;
	public static int	gAmuletCore				= CORE_CAP7;
	/**
	 * The default mono colours are a black foreground (0) and a white background (0xFFFFFF), given
	 * as 24-bit RGB.
	 */
	public static int
		gMonoX									= 0,
		gMonoY									= 0,
		gMonoFG									= 0,
		gMonoBG									= 0xFFFFFF;

	public String
		spiBaudDivide,
		spi1BaudDivide,
		spi2BaudDivide,
		spi3BaudDivide,
		spiBits,
		spi1Bits,
		spi2Bits,
		spi3Bits,
		spiCSAAT,									// chip select active after transfer
		spi1CSAAT,
		spi2CSAAT,
		spi3CSAAT,
		spiPhase,
		spi1Phase,
		spi2Phase,
		spi3Phase,
		spiPolarity,
		spi1Polarity,
		spi2Polarity,
		spi3Polarity,
		spiDLYBS,
		spi1DLYBS,
		spi2DLYBS,
		spi3DLYBS,
		spiDLYBCT,									// Delay between consecutive transfers
		spi1DLYBCT,
		spi2DLYBCT,
		spi3DLYBCT,
		spiUsePDC,									// SPI to use Peripheral-DMA-Controller
		spiDLYBCS,
		spiPCS,										// Peripheral Chip Select
		spi1PCS,
		spi2PCS,
		spi3PCS,

		spiLLB,
		spiMODFDIS,

		spiFDIV,
		spi1FDIV,
		spi2FDIV,
		spi3FDIV,
		spiPCSDEC,
		spiPS,										// Peripheral Select
		spiMSTR;									// Master(1)

	public String
		uart0CHMODE,			uart1CHMODE,			uart2CHMODE,			uart3CHMODE,
		uart0STOP,				uart1STOP,
		uart0PARITY,			uart1PARITY,			uart2PARITY,			uart3PARITY,
		uart0CHRL,				uart1CHRL,
		uart0MODE,				uart1MODE,

		uart0Baud,				uart1Baud,
		uart2Baud,				uart3Baud,

		uartBuf0Size,			uartBuf1Size,			uartBuf2Size,			usbBufSize;

	public String
		tpBx,
		tpBy,
		tpMx128,
		tpMy128,
		tpCalibration,
		tpHuntDelay,
		tpHuntDelayTouched,
		tpReadDelay,
		tpRotation,
		tpTouchFlipped,
		tpTouchSwap,
		tpThreshold;
	public static String
		tpType									= new String("4");
	public String
		tpWatchdogEnable,
		tpWatchdogReset,
		tpFingerThreshold,
		tpNoiseThreshold;

// variables for alternate touch panel config
	public String
		alt_tpBx,
		alt_tpBy,
		alt_tpMx128,
		alt_tpMy128,
		alt_tpType,
		alt_tpTouchFlipped;

// tpTouchFlipped bits: 1=flipX, 2=flipY, 128=swap xy
	private static final int
		TP_FLIP_X=1,
		TP_FLIP_Y=2,
		TP_SWAP_XY=128;

	public String
		adcPrescaler,
		adcStartup,
		adcSHTime;

	public static final String
	FLASH_TYPE_AT45									= new String("AT45");
}
