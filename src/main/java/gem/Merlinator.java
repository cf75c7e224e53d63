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
import gem.amulet.FlashProgrammer;
import java.awt.Button;
import java.awt.FileDialog;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.io.OutputStream;
import java.util.ArrayList;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.MenuShortcut;
import java.awt.event.KeyEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import gem.amulet.ImageFile;
import gem.amulet.palm.PDBFile;
import gem.amulet.palm.amuletInfo;
import gem.amulet.palm.uhtRecord;
import java.io.BufferedInputStream;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Map;
import gem.amulet.AmuletZip;
import gem.amulet.palm.Record;
import java.io.BufferedReader;
import java.io.CharConversionException;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import gem.amulet.AmuletFileReader;
import gem.amulet.HTMLParser;
import java.util.Calendar;
import java.io.FilenameFilter;
import java.util.Date;
import java.util.Iterator;
import gem.amulet.AmuletProperties;
import java.io.InputStreamReader;
import gem.amulet.ui.widget;
import gem.amulet.ui.MapAreaAmulet;
import java.io.IOException;
import gem.amulet.ui.AnchrAmulet;
import gem.amulet.ui.BarAmulet;
import gem.amulet.ui.BtnAmulet;
import gem.amulet.ui.ContainerAmulet;
import gem.amulet.ui.DrawCanvas;
import gem.amulet.ui.FldAmulet;
import gem.amulet.ui.GEMscript;
import gem.amulet.ui.GraphAmulet;
import gem.amulet.ui.ImageBarAmulet;
import gem.amulet.ui.ImageScrollerAmulet;
import gem.amulet.ui.ImageSeqAmulet;
import gem.amulet.ui.LstAmulet;
import gem.amulet.ui.PwmAmulet;
import gem.amulet.ui.RadioBtnAmulet;
import gem.amulet.ui.RectangleAmulet;
import gem.amulet.ui.ScribbleAmulet;
import gem.amulet.ui.SldrAmulet;
import gem.amulet.ui.StringFldAmulet;
import gem.amulet.ui.TouchAreaAmulet;
import gem.amulet.ui.customWidget;
import gem.amulet.ui.navAreaAmulet;
import java.util.StringTokenizer;
import gem.amulet.ui.FlashIndexAmulet;
import gem.amulet.ui.VersionAmulet;
import gem.amulet.ui.lineBreak;
import gem.amulet.ui.HorizLineAmulet;
import gem.amulet.ui.AnimatedBitmapAmulet;
import gem.amulet.ui.BinaryFile;
import gem.amulet.ui.BitmapAmulet;
import gem.amulet.ui.CachedBitmapAmulet;
import gem.amulet.ui.CachedFontAmulet;
import gem.amulet.ui.SpacerAmulet;
import gem.amulet.ui.UserThreadFile;
import gem.amulet.ui.TableContainer;
import java.awt.FontMetrics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.InputStream;
import java.io.StringReader;
import java.io.BufferedWriter;
import java.io.OutputStreamWriter;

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
		dummyMsg						= new byte[3];
	public static String
		boardLcdSPIPort							= new String("1");
	public static int
		gSdramTotalSize							= 0, gSdramUsedByPage						= 0, gSdramUsedByProject						= 0, gFlashTotalAvailable;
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

	public String // Delay between consecutive transfers
		spi1DLYBCT, spi2DLYBCT, spi3DLYBCT, spiUsePDC, // SPI to use Peripheral-DMA-Controller
		spiDLYBCS, spiPCS, // Peripheral Chip Select
		spi1PCS, spi2PCS, spi3PCS, spiLLB, spiMODFDIS, spiFDIV, spi1FDIV, spi2FDIV, spi3FDIV, spiPCSDEC, spiPS, // Peripheral Select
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

   /**
    * The type strings are built with new String, so they are distinct objects from equal literals.
    * Compare flashType against them with equals, not ==.
    */
   public static final String FLASH_TYPE_MMC = new String("MMC");
   public static final String FLASH_TYPE_NOR = new String("NOR");
   
   public String flashSizeString;
   public int flashDirBlock;
   public int flashDirSize;
   public int flashPageCount;
   public int flashBytesPerPage;
   /**
    * This is a bit mask over main array addresses that picks out the page bits.
    */
   public int flashPageMask;    //The main array address bits which are used for page selection
   public int flashPagesPerBlock;
   public int flashBlocksPerChip;
   public int flashQuadrantMask;   //Value marks address positions defining quadrant of chip
   public int flashSizeNotifier;   //Numeric value of Mbits for flash size
   public int flashSegmentSize;
   public int flashUpperBitsMask;  //Used to check valid range of an absolute address
   public int flashUpperBitsShift; //This is the processor-specific shift needed to convert an absolute XTRA_OFFSET address to a real GEM address
   public String flashType; //"NOR" or "MMC". Corresponds to flash storage of a user project, not Dev board type.
   
   public int LCD_CONFIG_COUNT;
   public int[] lcdCfgHdr;
   public int[] lcdCfg;
   boolean lcdCfgFlag;
   int lcdCfgAddr; // where the OS compile placed lcdConfig.bin, saved with the OS key for flashLCDCfg
   
   public int SDRAM_CONFIG_COUNT;
   public int [] sdramCfg;
   
   public int TCAL_CONFIG_COUNT;
   
   public int [] tCalCfg;
   
   boolean imageCapture;
   byte[] requestUploadMsg;
   byte[] txNormalModeMsg;
   byte[] paddedBuffer;
   byte[] xmodemBuffer;
   byte[] imageBuffer;
   
   /**
    * Byte positions within a BMP header. Each value is split into a low byte and a high byte, with
    * the low byte first.
    */
   private static final int bmpSizeLoByte = 2;
   private static final int bmpSizeHiByte = 3;
   private static final int widthLoByte = 18;
   private static final int widthHiByte = 19;
   private static final int heightLoByte = 22;
   private static final int heightHiByte = 23;
   private static final int imgCompressedLoByte = 34;
   private static final int imgCompressedHiByte = 35;
   
   byte[] bfImageHeader;

   private static int defaultStringLength = 26;
   public static int defaultMaxIRString = 256;
   private static int defaultMaxIRByte = 256;
   private static int defaultMaxIRWord = 256;
   private static int defaultMaxIRColor = 256;
   private static int defaultMaxIRRPC = 8;
   
   private static int defaultMaxOpcodes = 42;
   
   private static final int internalRAMStringOffset = 0;   
   /**
    * The internal RAM area is laid out in order: strings, bytes, words, colors, then RPC entries.
    * Each offset is the previous offset plus the previous region's size, so strings end at 256 *
    * 26 = 6656, bytes start there and end at 6912, words (2 bytes each) end at 7424, colors (4
    * bytes each) end at 8448, where the RPC region begins. Changing any count or the string length
    * shifts every later region.
    */
   private static int internalRAMByteOffset = internalRAMStringOffset + (defaultMaxIRString * defaultStringLength);
   private static int internalRAMWordOffset = internalRAMByteOffset + defaultMaxIRByte;
   /**
    * Words are two bytes each, so the color region starts 512 bytes after the word region.
    */
   private static int internalRAMColorOffset = internalRAMWordOffset + defaultMaxIRWord*2;
   /**
    * Colors take four bytes each, so with 256 colors the RPC region starts 1024 bytes after the
    * color region, at 8448.
    */
   private static int internalRAMRPCOffset = internalRAMColorOffset + defaultMaxIRColor*4; 
   private int opcodeOffset;
   
   private int IRStringOverflow;
   
   StringBuffer defineSB;

   private Hashtable<String,String> hVariables;
   private ArrayList<String> hVarTrueOrder;
   private Hashtable<String, String> cssEmbeddedStyles;

   private static final int opNULL_TERMINATION = 0x00;
   private static final int opLOAD_PAGE = 0xA0;
   private static final int opNOICE = 0xFF;
   
   /**
    * Fixed HREF and flash page numbers that give the positions of the system resources in the
    * flash index.
    */
   public static final int homeFlashPage = 0x10C;
   public static final int SDRAM_ConfigHREF = 1;
   public static final int LCD_ConfigHREF = 3;
   public static final int TCal_ConfigHREF = 4;
   public static final int internalRAMHREF = 6;
   public static final int calendarInitHREF = 29;
   public static final int fontHdrHREF = 15;
   public static final int fontHdrFlashPage = 0x56;
   public static final int baseAmFontIndex = 10;
   public static final int AMX_MANIFEST_INDEX = 0xFADE;
   public static final int MANIFEST_INDEX = 0xFACE;
   public static final int monoLogoIndex = 21;
   public static final int osKeyHREF = 14;
   public static final int touchHREF = 16;
   public static final int touchFlashPage = 0xC023;
   public static final int homeHREF = 32;
   public static final int paletteHREF = 24;
   /**
    * 0xFFFF is the largest 16-bit value that fits in a 2-byte index entry, because
    * FLASH_INDEX_SIZE is 2 bytes.
    */
   public static final int disableMsdHREF = 0xFFFF;
   
   public int baseHREF;
   public int baseFlashPage;   //This will be the subtraction of HREF from current page by HREF
   
   private int gBegAddr;  //Defines beginning address of a text box
   private int gEndAddr;  //Defines ending address of a text box
   private int gSdramOverflow;
   
   /**
    * Sizes in bytes of the fields written into the flash image headers.
    */
   private static final int FLASH_INDEX_SIZE = 2;    //BYTES
   private static final int FLASH_PAGE_SIZE = 2;     //BYTES
   private static final int FLASH_COUNT_BYTES = 4;   //BYTES
   private static final int SIZE_REV_COUNT_BYTES = 4;         //BYTES
   private static final int CRC_COUNT_BYTES = 2;     //BYTES

   /**
    * These are screen draw flags and are combined with bitwise OR. CLEAR_LCD and IMMEDIATE are
    * both zero, so they are the defaults and cannot be tested with a bit mask.
    */
   private static final int CLEAR_LCD  =   0x0000;
   private static final int CLEAN_TRANSITION  =   0x0001;
   private static final int CLEAR_WITH_BGIMAGE  =   0x0002;
   private static final int CLEAN_WITH_DUAL  =   0x0004;
   private static final int NO_CLEAR_LCD = 0x0008;
   private static final int GRAY_LCD = 0x0010;
   private static final int INSTANT_TRANSITION = 0x0020;
   private static final int IMMEDIATE  =   0x0000;
   private static final int LOAD_INTERNALRAM = 0x0080;
   
   private int screenDraw;
   private int screenTransition;
   
   private static final int DUAL_FB  =  0x0001;
   private static final int STRICT_MODBUS_TIMING = 0x0002;
   
   private int frameFlags;
   
   /**
    * These are response type bits. SLAVE_FULL_RSP is zero and means no bit is set.
    */
   private static final int SLAVE_FULL_RSP = 0x0000;
   private static final int SLAVE_ACK_RSP = 0x0004;
   private static final int SLAVE_NO_RSP = 0x0008;
   private static final int MESSAGE_ECHO = 0x0010;
   
   private int responseType;
   
   private static final int UART_DEFAULT = 0x0000;
   
   private static final int NULL_TERMINATE = 0x0020;
   private static final int UART_DELAY = 0x0000;
   
   private static final int CRC_PROTOCOL = 0x0080;
   private int UARTModifiers;
   
   private static final int DISP_MONO = 0x0001;
   private static final int DISP_GRAY_4BIT =  0x0002;
   private static final int DISP_COLOR_8BIT = 0x0004;
   private static final int DISP_COLOR_332 = 0x0008;
   private static final int DISP_COLOR_24BIT = 0x0010;
   
   private static int gDispType = DISP_COLOR_24BIT;
   
   /**
    * These are page flag bits. PFLAG_ROTATE_NO is zero, while PFLAG_ROTATE_0 is its own bit that
    * marks an explicit 0-degree rotation.
    */
   public static final int PFLAG_ROTATE_NO                         = 0x00;
   public static final int PFLAG_TOP_DOWN_TOUCH                  = 0x01;
   public static final int PFLAG_PRE_CACHE_PAGE                  = 0x02;
   public static final int PFLAG_ROTATE_90                       = 0x04;
   public static final int PFLAG_ROTATE_180                       = 0x08;
   public static final int PFLAG_ROTATE_270                       = 0x10;
   public static final int PFLAG_ROTATE_0                         = 0x20;
   public static final int PFLAG_GS_DRAW                          = 0x80;
   
   /**
    * Per-page settings start at PAGE_INIT (0xFFFF) until the page sets them to THIS_PAGE or
    * NOT_THIS_PAGE.
    */
   private static final int PAGE_INIT = 0xFFFF;
   private static final int THIS_PAGE = 1;
   private static final int NOT_THIS_PAGE = 2;
   
   private int gBasicStampPage;
   private int gNullTerminatePage;
   private int gUARTDelayPage;
   private int gSlaveAckRspPage;
   private int gSlaveNoRspPage;
   private boolean gStrictModbusTiming;
   private int gNoClearLCDPage;
   private int gInstantTransPage;
   private int gAlphaLCDPage;
   private int gGrayLCDPage;
   private int gDualFBPage;
   private boolean gBackgroundImage;
   private int gBufferFullPage;
   private int gReloadIRPage;
   private int gRotate0Page;
   private int gRotate90Page;
   private int gRotate180Page;
   private int gRotate270Page;
   private int gTDTouchPage;
   
   private int gBufferFullTypePage;
   
   /**
    * 0xFFFF here matches PAGE_INIT, which means the page has not set this option.
    */
   private static int gNativeJpegPage = 0xFFFF;
   
   //Project settings
   private int gModuleDebugCommPort;
   private String gPlayerDebugPort;
   private boolean gBasicStampProject;
   private boolean gCompileOnePage;
   private boolean gGS_DRAW;
   private boolean gCrcProtocolProject;
   private boolean gNullTerminateProject;
   private boolean gUARTDelayProject;
   private boolean gSlaveAckRspProject;
   private boolean gSlaveNoRspProject;
   private boolean gNoClearLCDProject;
   private boolean gAlphaLCDProject;
   private boolean gGrayLCDProject;

   private boolean gDualFBProject;
   private boolean gBufferFullProject;
   private boolean gReloadIRProject;
   private boolean gRotate0Project;
   private boolean gRotate90Project;
   private boolean gRotate180Project;
   private boolean gRotate270Project;
   private boolean gSaveForGEMPlayer;
   private boolean gTDTouchProject;
   
   private static boolean gNativeJpeg = true;
   
   private boolean gZipWithNames;
   private boolean gCacheFonts;
   private boolean gEncrypt;
   private boolean gUpdateFile;
   private int gInstantTransProject;
   private int gBufferFullTypeProject;
   private int gAmuletIDProject;
   private int gHostIDProject;
   private int gServerBaud;
   private int gPreviousBaud;
   private int gServerBaudPage;
   private static final int TIMEOUT_DEFAULT = 20;
   private int gTimeOutRate;
   private int gTimeOutRatePage;
   
   /**
    * These are capacitive touch controller IDs. Every ID has the high bit 0x80 set.
    */
   public static final int CAP_TOUCH_QT5480 = 0x80;
   public static final int CAP_TOUCH_EX122_3M = 0x83;    //Not yet supported
   public static final int CAP_TOUCH_TMG = 0x8D;  //Not yet supported
   public static final int CAP_TOUCH_UICO = 0x8E; //Not yet supported
   public static final int CAP_TOUCH_TMA300 = 0x8F; //Only supported for MO232
   
   private boolean gAmuletOSProject;
   private boolean gEnableICE;
   private int gPaletteCRC;
   private int gPaletteIndex;
   private int gPaletteIndexPage;
   private String gPaletteName;
   private String gPaletteNamePage;
      
   private final static int palHdrRiffCnt = 4;
   private final static int palHdrCountCnt = 4;
   private final static int palHdrPalCnt = 8;
   private final static int palHdrFooterCnt = 8;
      
   /**
    * Total palette header size is the sum of its four parts, 4 + 4 + 8 + 8 = 24 bytes.
    */
   private final static int palHdrCnt =  palHdrRiffCnt + palHdrCountCnt +
                                          palHdrPalCnt + palHdrFooterCnt;
   
   public String initRAMFileStr;
   public String colorPaletteFileStr;
   
   public String initCommandsStr;
   public String macroFileStr;
   
   public File initRAMFile;
   
   public int gBackgroundColor;
   
   public int gBgColor_useIR;    //If non-zero, then there is an assigned color in IR Bag for Background Color
   public int gBgColor_IR_index; //Contains index of IR Bag string to use as Background Color
   
   public int gLinkColor;
   public int gALinkColor;
   public int gVLinkColor;
   
   /**
    * Color constants are stored with alpha in the top byte and blue in the low-order position of
    * the lower three bytes, not red. Red is 0xFF0000FF and blue is 0xFFFF0000. Any new color must
    * follow the same byte order, and clrClear is the only one with zero alpha.
    */
   protected static final int clrAqua = 0xFFFFFF00;
   protected static final int clrBlack = 0xFF000000;
   protected static final int clrBlue = 0xFFFF0000;
   protected static final int clrFuchsia = 0xFFFF00FF;
   protected static final int clrGray = 0xFF808080;
   protected static final int clrGreen = 0xFF008000;
   protected static final int clrLime = 0xFF00FF00;
   protected static final int clrMaroon = 0xFF000080;
   protected static final int clrNavy = 0xFF800000;
   protected static final int clrOlive = 0xFF008080;
   protected static final int clrOrange = 0xFF00A5FF;
   protected static final int clrPurple = 0xFF800080;
   protected static final int clrRed = 0xFF0000FF;
   protected static final int clrSilver = 0xFFC0C0C0;
   protected static final int clrTeal = 0xFF808000;
   protected static final int clrWhite = 0xFFFFFFFF;
   protected static final int clrYellow = 0xFF00FFFF;
   protected static final int clrClear = 0x00000000;
   
   public String irExtendedProtocolStr;
   
   public String gsCompiledForDebugStr;
   
   private int prevFileMax;
   private boolean flash_SaveState;
   
   private OutputStream mapFile;
   private String gMapFilePath;
   private String gMapFileName;
   
   /*******************More properties for GEMstudio IDE********************************/
   public boolean gGEMstudio; //Determines whether code called from CLI vs GUI
   
   public boolean gReprogramOS;
   
   public int gUserThreadIndex;  //This refers to a user thread index number (thslot="value"). Will exclude this thread from window button options
   
   /********************************************************************************************************************************/
   /***************************************************GEMStudioRBBag Properties*******************************************************/
   /********************************************************************************************************************************/
   
   public int grbEmbedCnt;
   public boolean grb_inDialog;
   public String grb_currentFullPageName;
   public String grb_currentFullPaletteName;
   public boolean grb_incremental_compilable;   //Not useable until IRBag stores locations of IR used per page
   public int grb_indexHREF;
   
   public boolean grbLinkRequired;              //Determine if a non-link set in the GUI is selected   
   public String grbKeyString;                  //Check a specified key-string in the GUI
   
   public Vector<String> vGHTML;
   
   public boolean grb_programOK;
   
   protected static final int RB_STRING_CNT = 500;
   public String[] grbString;
   
   protected static final String RB_NO_ERROR_STR = "no error";
   
   public boolean grbFontInit;
   public boolean grbGEMstudio;
   public boolean grbPrePWOSCheck; //Just run through a check before programming the OS (Step 1) with a WOS dual-mode project (Step 2)...
   public boolean grbProductionFile;   //Flag for when new development project files are used for production testing
   public boolean grbProductionWithOS;
   public boolean grbPlayerOnly;          //Flag allows for recompiling and reprogramming just the GEM file
   public String grbProjectName;          //This is the name of the initial HTML file
   public String grbHomeFileName;         //This implies the possiblity of something other than the default OS with HOME implmented
   public String grbCurrentMoFileName;    //NOTE: gRotation variable used by Merlinator.java refers to display rotation. This value is generated by the OS.
   
   public File grbTempFolder;

   public static int grbTemp; //Only for testing
   public int grbTempLoopCnt; //Only for testing
   
   /**********************************These are the RB error codes***************************************************/
   
      public FlashProgrammer grb_fp;
      
      public int grb_programIndex;
       
      /**
       * RB error codes are zero or negative. Zero means success, and every error is negative.
       */
      public static final int RB_NO_ERROR                = 0;
      public static final int RB_OPEN_PROJECT_ERROR      = -1;
      public static final int RB_OPEN_PAGE_ERROR         = -2;
      public static final int RB_ADD_OBJECT_ERROR        = -3;
      public static final int RB_CLOSE_PAGE_ERROR        = -4;
      public static final int RB_CLOSE_PROJECT_ERROR     = -5;
      public static final int RB_SAVE_ERROR              = -6;
      public static final int RB_FLASH_ERROR             = -7;
      public static final int RB_FLASH_ERROR_NEW         = -77;
      public static final int RB_FONT_INIT_ERROR         = -8;
      public static final int RB_ADD_HTML_PAGE_ERROR     = -9;
      public static final int RB_SAVE_CONFIG_ERROR       = -10;
      public static final int RB_COMM_ERROR              = -11;
      public static final int RB_OS_MISMATCH             = -12;
      public static final int RB_LCD_MISMATCH            = -13;
      public static final int RB_OS_RESTORE_ERROR        = -14;
      public static final int RB_LINK_ERROR              = -15;
      
      /**
       * The flash size mismatch codes run in order from -16 for 1M down to -24 for 256M, one code
       * per doubling of size.
       */
      public static final int RB_FLASH_MIS_1M_ERROR      = -16;
      public static final int RB_FLASH_MIS_2M_ERROR      = -17;
      public static final int RB_FLASH_MIS_4M_ERROR      = -18;
      public static final int RB_FLASH_MIS_8M_ERROR      = -19;
      public static final int RB_FLASH_MIS_16M_ERROR     = -20;
      public static final int RB_FLASH_MIS_32M_ERROR     = -21;
      public static final int RB_FLASH_MIS_64M_ERROR     = -22;
      public static final int RB_FLASH_MIS_128M_ERROR    = -23;
      public static final int RB_FLASH_MIS_256M_ERROR    = -24;
      
      public static final int RB_TOO_MANY_FONTS_ERROR    = -25;
      public static final int RB_GEM_FILE_ERROR          = -26;
      public static final int RB_GEM_FILE_MISMATCH       = -27;
      public static final int RB_IN_PROGRAM_MODE         = -28;
      
      public static final int RB_PDB_FILE_CORRUPTED      = -29;
      
      public static final int RB_GEMSCRIPT_FILEIO_ERROR  = -30;
      public static final int RB_PORT_ERROR       = -31;
      
      public static final int RB_MANIFEST_INIT_ERROR     = -32;
      
      /***************************************************************************************************************/
      /********************************************************************************************************************************/
      
      boolean fComponentsAdjusted;
      
      FileDialog htmlOpen;

      Button btnFlash;
      Button btnRun;
      Button btnPDB;
      Button btnUHT;
      
      MenuBar mainMenuBar;
      
      Menu menu1;
      MenuItem miOpen;
      MenuItem miOpenOne;
      MenuItem miRestoreAmuletOS;
      MenuItem miRecompile;
      MenuItem miFile_1;
      MenuItem miFile_2;
      MenuItem miFile_3;
      MenuItem miFile_4;
      MenuItem miFile_5;
      MenuItem miSaveUHTas;
      MenuItem miSavePDBas;
      MenuItem miSaveUHT;
      MenuItem miSavePDB;
      MenuItem miUploadImage;
      MenuItem miWake;
      MenuItem miProgram;
      MenuItem miExit;
      Menu menu2;
      MenuItem miRS232;
      MenuItem miFlashSize;
      MenuItem miSDRAM;
      MenuItem miPreferences;
      MenuItem miLCD;
      MenuItem miTFT;

      Menu menuTools;
      
      Menu menu3;

      MenuItem miHelp;
      MenuItem miUpdate;
      MenuItem miAbout;
      
      // serial port stuff
     Menu menu4;
     MenuItem miRx;
      
      /**********Serial port communications structure offset definitions******************************/
      public static final int SIZE_OF_COMM_STRUCT = 68;  //Currently need 68 bytes of comm structure
      
      public static final int CNT_OF_COMM_BUFFERS = 3; //Dual-buffer of general comms buffer, touch cal buffer, and reserved buffer for volume testing

      /**
       * These are byte offsets into the LCD configuration block. Most fields are 4 bytes apart.
       * From backlight at 160 on, the fields shrink: backlight and contrast are 2 bytes each, PIOB
       * fields are 4 bytes, autoWriteCount is 2 bytes, and the last two fields are single bytes.
       * Keep offsets in ascending order with no overlap when adding fields.
       */
      private static final int lcd_FRAME_BUFFER = 0;  //Pointers are 32-bit, but we don't use values above 64k. Will use 16-bit int's to bridge between Java and C
      private static final int lcd_COLOR_CONFIG = 4;
      private static final int lcd_PIXEL_FORMATTER = 8;
      private static final int lcd_TIMING_CONTROL = 12;
      private static final int lcd_PORCH_CONFIG = 16;
      private static final int lcd_FRAME_FREQUENCY = 20;
      private static final int lcd_FRAME_CLK_CONFIG = 24;
      private static final int lcd_CLR_STATUS_REG = 28;
      private static final int lcd_MOD_ONE_SEVENTH = 32;
      private static final int lcd_MOD_FIVE_SEVENTH = 36;
      private static final int lcd_MOD_FOUR_FIFTH = 40;
      private static final int lcd_MOD_ONE_FOURTH = 44;
      private static final int lcd_MOD_ONE_THIRD = 48;
      private static final int lcd_MOD_THREE_FIFTH = 52;
      private static final int lcd_MOD_THREE_SEVENTH = 56;
      private static final int lcd_MOD_ONE_HALF = 60;
      
      private static final int lcd_PER_A_SELECT = 64;
      private static final int lcd_PER_B_SELECT = 68;
      private static final int lcd_MPIO_IEN_1 = 72;
      private static final int lcd_MPIO_IEN_2 = 76;
      private static final int lcd_MPIO_OEN_1 = 80;
      private static final int lcd_MPIO_OEN_2 = 84;
      private static final int lcd_MPIO_PEN_1 = 88;
      private static final int lcd_MPIO_PEN_2 = 92;
      private static final int lcd_MPIO_PDIS_1 = 96;
      private static final int lcd_MPIO_PDIS_2 = 100;
      private static final int lcd_MPIO_SET_OUTPUT_1 = 104;
      private static final int lcd_MPIO_SET_OUTPUT_2 = 108;
      private static final int lcd_MPIO_CLR_OUTPUT_1 = 112;
      private static final int lcd_MPIO_CLR_OUTPUT_2 = 116;
      
      private static final int lcd_POWER_CONFIG = 120;
      private static final int lcd_COLOR_PALETTE = 124;
      private static final int lcd_READ_LINE_ADDR = 128;
      
      private static final int lcd_STATUS_FLAG = 132;
      private static final int lcd_MPIO_READ_1 = 136;
      private static final int lcd_MPIO_READ_2 = 140;
      private static final int lcd_PIOB_TO_PERIPH_A = 144;
      private static final int lcd_PIOB_TO_PERIPH_B = 148;
      
      private static final int lcd_PIXELS_PER_ROW = 152;
      private static final int lcd_PIXELS_PER_COL = 156;
      
      private static final int lcd_backlight = 160;
      private static final int lcd_contrast = 162;
      
      private static final int lcd_PIOB_PERIPHA = 164;
      private static final int lcd_PIOB_PERIPHB = 168;

      private static final int lcd_autoWriteCount = 172;
      private static final int lcd_slowForUSBProg = 174;
      private static final int lcd_widthBugFix = 175;

      /**
       * This is an alternate LCD layout that uses the same block. Its trailing fields (pixels per
       * row and column, backlight, contrast and the last two bytes) share their offsets with the
       * layout above, so both layouts must move together if those positions change.
       */
      private static final int lcda5_FRAME_RATE = 0;  
      private static final int lcda5_NOT_USED = 28;
      private static final int lcda5_HSYNC_WIDTH = 32;
      private static final int lcda5_HSYNC_PORCH_BACK = 34;
      private static final int lcda5_HSYNC_PORCH_FRONT = 36;
      private static final int lcda5_VSYNC_WIDTH = 38;
      private static final int lcda5_VSYNC_PORCH_BACK = 40;
      private static final int lcda5_VSYNC_PORCH_FRONT = 42;     
      private static final int lcda5_LCDCFG0 = 44;
      private static final int lcda5_LCDCFG5 = 48;       
      private static final int lcda5_PWM = 52;   
      private static final int lcda5_PIXELS_PER_ROW = 152;
      private static final int lcda5_PIXELS_PER_COL = 156;
      private static final int lcda5_BACKLIGHT = 160;
      private static final int lcda5_CONTRAST = 162;
      private static final int lcda5_SLOWFORUSBPROG = 174;
      private static final int lcda5_WIDTHBUGFIX = 175;     

      /**
       * These are byte offsets into the SDRAM configuration block. The sizes are 4 bytes for
       * register fields, 1 byte for the flags at 12 to 15 and at 104 and 105, and 2 bytes for
       * buffer sizes, counts and frame buffer dimensions.
       */
      private static final int SDRAM_CR = 0;    //Pointers are 32-bit, but we don't use values above 64k. Will use 16-bit int's to bridge between Java and C
      private static final int SDRAM_TR = 4;
      private static final int SDRAM_SIZE = 8;
      private static final int SDRAM_INSTALLED = 12;
      private static final int SDRAM_uHTML = 13;
      private static final int SPI_NO_PDC = 14;
      private static final int irFlags = 15;
      private static final int SPI_CSR0 = 16;
      private static final int SPI_CSR1 = 20;
      private static final int SPI_CSR2 = 24;
      private static final int SPI_CSR3 = 28;
      private static final int SPI_MR0 = 32;
      private static final int SPI_MR1 = 36;
      private static final int SPI_MR2 = 40;
      private static final int SPI_MR3 = 44;      
      private static final int UART_MR0 = 48;
      private static final int UART_MR1 = 52;
      private static final int UART_MR2 = 56;
      private static final int UART_MR3 = 60; 
      private static final int UART_BAUD0 = 64;
      private static final int UART_BAUD1 = 68;
      private static final int UART_BAUD2 = 72;
      private static final int UART_BAUD3 = 76;   
      private static final int UART_BUF0_SIZE = 80;
      private static final int UART_BUF1_SIZE = 82;
      private static final int UART_BUF2_SIZE = 84;     
      private static final int USB_BUF_SIZE = 86;
      private static final int USER_THREAD_INDEX = 88;
      private static final int STRING_COUNT = 90;
      private static final int BYTE_COUNT = 92;
      private static final int WORD_COUNT = 94;
      private static final int COLOR_COUNT = 96;
      private static final int STRING_LENGTH = 98;       
      private static final int FRAMEBUFFER_W = 100;
      private static final int FRAMEBUFFER_H = 102;       
      private static final int HARDWARE_LAYERS = 104;
      private static final int MODULE_DEBUG_PORT = 105;
      private static final int USER_COPYRIGHT = 106;
      private static final int USER_COPYRIGHT_SIZE = 34;

      /**
       * These are byte offsets into the touch calibration block, using 2 bytes for most fields and
       * 1 byte for the thresholds and flags.
       */
      private static final int tCal_bx = 0;
      private static final int tCal_by = 2;
      private static final int tCal_mx128 = 4;
      private static final int tCal_my128 = 6;
      private static final int tCal_HuntDelay = 8;
      private static final int tCal_HuntDelayTouched = 10;
      private static final int tCal_ReadDelay = 12;
      private static final int tCal_Threshold = 14;
      private static final int tCal_ADC_Prescaler = 15;
      private static final int tCal_ADC_Startup = 16;
      private static final int tCal_ADC_SHTime = 17;
      private static final int tCal_watchdogEnable = 18;
      private static final int tCal_touchFlipped = 19;
      private static final int tCal_watchdogReset = 20;
      private static final int tCal_tpRotation = 22;
      private static final int tCal_tpSwap = 23;
      private static final int tCal_calPOC = 24;
      private static final int tCal_tpWires = 25;
      private static final int tCal_autoWriteCount = 26;
      private static final int tCal_fingerThreshold = 28;
      private static final int tCal_noiseThreshold = 29;
      private static final int tCal_ICE_ENABLE = 30;
      /**
       * The alternate bx and by fields reuse offsets 8 and 10, which overlap HuntDelay and
       * HuntDelayTouched. A block is read with one of these pairs of meanings, not both.
       */
      private static final int tCal_alt_bx = 8;
      private static final int tCal_alt_by = 10;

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

      public static String clWidth = null;
	
	public int gColorDepth;

	public static int grb_error = 0;
	private static final String LINEFEED = "\r\n";

    public static int gFlashTotalSize = 0;

    private static final int BGCOLOR_OPAQUE_MASK = 0xff000000;

  public  boolean       gDisableMsd = false;

  public  boolean        gSecurityOverride = false;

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
		baseHREF = homeHREF;
		baseFlashPage = homeFlashPage;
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

		gTimeOutRate = TIMEOUT_DEFAULT;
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
		add(btnFlash);
		add(btnRun);
		add(btnUHT);
		add(btnPDB);

		// Menus
		updateMenu1();
		mainMenuBar.add(this.menu1);
		this.menu2.setLabel("Settings");
		this.menu2.add(miRS232);
		this.menu2.addSeparator();
		this.menu2.add(miPreferences);
		this.menu2.add(miFlashSize);
		this.menu2.add(miSDRAM);
		this.menu2.add(miLCD);
		this.menu2.add(miTFT);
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
		loadGlobalConfigs();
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

	
	/**
	 * Rebuilds the File menu from the existing items. The menu is cleared first so that repeated
	 * calls do not duplicate entries.
	 */
	private void updateMenu1() {
		menu1.removeAll();
		menu1.setLabel("File");
				
		miRestoreAmuletOS.setLabel("Restore Amulet OS");
		miRestoreAmuletOS.setShortcut(new MenuShortcut(KeyEvent.VK_R,false));
		menu1.add(miRestoreAmuletOS);
		menu1.addSeparator();
		
		menu1.add(miWake);
		miWake.setLabel("Wake Module From Programming Mode");
		miWake.setShortcut(new MenuShortcut(KeyEvent.VK_W,false));
		menu1.addSeparator();
		
		menu1.add(miExit);
		miExit.setLabel("Exit");
	}
	
	//results of returnAmuletCore are used to check high performance vs. low performance
	public static boolean isHighPerformanceCore() {
		if ((gAmuletCore == 0x02) || (gAmuletCore == 0x03)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Each loader is given the global path joined with a directory that ends in a separator,
	 * followed by a file name. For example, "Board" plus the separator plus the .board file.
	 */
	public void loadGlobalConfigs(){
		try {
			setCfgCopyright(globalConfigPath.concat(cfgCopyrightDir),cfgCopyrightFileName);
			setCfgBoard(globalConfigPath.concat(cfgBoardDir),cfgBoardFileName);//go set config files based on default or cusomized path
			setCfgLCD(globalConfigPath.concat(cfgLCDDir).concat(cfgWidth_x_HeightDir).concat(cfgManufacturerDir),cfgLCDFileName);
			setCfgSecure(globalConfigPath.concat(cfgSecureDir));
			setColorDepthVariables(cfgOSColorDepth);
			setProtocolVariables(cfgOSProtocol);
			
			// Must run after setCfgBoard, which sets gAmuletCore from the board's chip. The index
			// ceiling is 65535 (256*256-1) on cores 2 and 3 and 1279 (1024+256-1) otherwise.
			if (isHighPerformanceCore()) {
				//high performance core
				g_max_uhtml_index = MAX_uHTML_INDEX_HP;
			} else {
				//low performance core
				g_max_uhtml_index = MAX_uHTML_INDEX;
			}
		}
		catch (Exception e) {
			got_error(e.getMessage());
			// Any failure from a config loader ends up here, with grb_error set to -10 and the
			// message appended to results.
			grb_error = -10;//generic error
			results.append("ERROR:"+ grbErrString + "\r\n");
		}
	}
	
	public void setCfgAmulet(){
		try {
			cfgConfig.clear();
			compilerConfig.clear();
			try {
				//load the user cfgAmulet.ini
				FileInputStream tempStream = new FileInputStream(userConfigPath.concat("cfgAmulet.ini"));
				cfgConfig.load(tempStream);	
				
				//now load cfgGEMcompiler.ini
				tempStream = new FileInputStream(userGlobalCfgPath.concat("cfgGEMcompiler.ini"));
				compilerConfig.load(tempStream);
				tempStream.close();
			} catch (Exception e) {}
			// Overrides go into cfgConfig before any key is read below, so command line values win
			// over cfgAmulet.ini and the defaults. A missing or unreadable ini file leaves the
			// Properties empty, and every setting falls back to its default.
			commandLineOverrideStateInfo(cfgConfig);//grab command line overrides first - this applies to cfgAmulet.ini
			
			//compiler settings first
			compilerColorBackground = compilerConfig.getProperty("ColorBackground", "Black");
			compilerColorText = compilerConfig.getProperty("ColorText", "Light Gray");
			compilerColorFrame = compilerConfig.getProperty("ColorFrame", "Blue");
			compilerMinFrame = compilerConfig.getProperty("MinFrame", "True");
			compilerPdbBtnEnabled = compilerConfig.getProperty("pdbBtnEnabled", "False");
			compilerUhtBtnEnabled = compilerConfig.getProperty("uhtBtnEnabled", "True");
			// The flags are only ever set to true here, never reset, so a later reload without YES
			// keeps the earlier value.
			if(compilerConfig.getProperty("ProgramWithoutOSCheck", "NO").equalsIgnoreCase("YES")) {
				this.gProgramWithoutOSCheck = true;
				this.grbPrePWOSCheck = true;
			}
			
			
			compilerProgramRestoreOS = cfgConfig.getProperty("programRestoreOS", "True");
			cfgAOSFileName = cfgConfig.getProperty("cfgAOSFile","AOSL_480x272.AmuletOS");
			cfgBoardDir = cfgConfig.getProperty("cfgBoardDir",DEFAULT_CFG_BOARD_DIR);
			cfgBoardFileName = cfgConfig.getProperty("cfgBoardFile","MK-480272C (Resistive 4.3 GEMstarter-kit).board");
			cfgCopyrightFileName = cfgConfig.getProperty("cfgCopyrightFile","cfgCopyrightDefault.ini");
			cfgCopyrightDir = dirCheck(cfgConfig.getProperty("cfgCopyrightDir",DEFAULT_CFG_COPY_DIR));
			cfgLCDFileName = cfgConfig.getProperty("cfgLCDFile","MK-480272C.tft");
			cfgLCDDir = dirCheck(cfgConfig.getProperty("cfgLCDDir",DEFAULT_CFG_LCD_DIR));
			cfgWidth_x_HeightDir = dirCheck(cfgConfig.getProperty("cfgWidth_x_HeightDir",DEFAULT_CFG_WIDTH_X_HEIGHT_DIR));
			cfgManufacturerDir = dirCheck(cfgConfig.getProperty("cfgManufacturerDir",DEFAULT_CFG_MANUFACTURER_DIR));
			cfgOSFileName = cfgConfig.getProperty("cfgOSFile","CompileMeL_480x272.ahtml");
			cfgOSDir = dirCheck(cfgConfig.getProperty("cfgOSDir",DEFAULT_CFG_OS_DIR));
			cfgOSColorDepth = cfgConfig.getProperty("cfgOSColorDepth","32");
			// The default protocol here is "ASCII", while the field starts as "CRC", so whether
			// cfgAmulet.ini was read changes the protocol used afterwards.
			cfgOSProtocol = cfgConfig.getProperty("cfgOSProtocol","ASCII");
			cfgOSRotation = cfgConfig.getProperty("cfgOSRotation","NO");
			cfgUSBDelay = cfgConfig.getProperty("cfgUSBDelay", "500");
			cfgWelcomeFileName = cfgConfig.getProperty("cfgWelcomeFile","WelcomeL_480x272.html");
			cfgWelcomeDir = dirCheck(cfgConfig.getProperty("cfgWelcomeDir",DEFAULT_CFG_WELCOME_DIR));
			cfgRS232FileName = cfgConfig.getProperty("cfgRS232File","cfgRS232Default.ini");
			cfgRS232Dir = dirCheck(cfgConfig.getProperty("cfgRS232Dir",DEFAULT_CFG_RS232_DIR));
			cfgInitDir = dirCheck(cfgConfig.getProperty("cfgInitDir",DEFAULT_CFG_INIT_DIR));
			cfgTPDir = dirCheck(cfgConfig.getProperty("cfgTPDir",DEFAULT_CFG_TP_DIR));
			
			// Runs last so the RS232 file is looked up with the rs232 dir and file just read,
			// which may be overridden.
			setCfgRS232(globalConfigPath.concat(cfgRS232Dir),cfgRS232FileName);//go set config files based on default or customized path
		}
		catch (Exception e) {}
	}
	
	public void saveCfgAmulet(){
		try {
			compilerConfig.put("ColorBackground",compilerColorBackground);
			compilerConfig.put("ColorText",compilerColorText);
			compilerConfig.put("ColorFrame",compilerColorFrame);
			compilerConfig.put("MinFrame",compilerMinFrame);
			compilerConfig.put("pdbBtnEnabled",compilerPdbBtnEnabled);
			compilerConfig.put("uhtBtnEnabled",compilerUhtBtnEnabled);
			// programRestoreOS is read from cfgAmulet.ini in setCfgAmulet, but it is written to
			// cfgGEMcompiler.ini here.
			compilerConfig.put("programRestoreOS", compilerProgramRestoreOS);
			
			cfgConfig.put("cfgAOSFile", cfgAOSFileName);
			cfgConfig.put("cfgBoardFile", cfgBoardFileName);
			cfgConfig.put("cfgBoardDir", cfgBoardDir);
			cfgConfig.put("cfgCopyrightFile", cfgCopyrightFileName);
			cfgConfig.put("cfgCopyrightDir", cfgCopyrightDir);
			cfgConfig.put("cfgInitDir", cfgInitDir);
			cfgConfig.put("cfgLCDFile", cfgLCDFileName);
			cfgConfig.put("cfgLCDDir", cfgLCDDir);
			cfgConfig.put("cfgWidth_x_HeightDir", cfgWidth_x_HeightDir);
			cfgConfig.put("cfgManufacturerDir", cfgManufacturerDir);
			cfgConfig.put("cfgOSFile", cfgOSFileName);
			cfgConfig.put("cfgOSDir", cfgOSDir);
			cfgConfig.put("cfgOSColorDepth", cfgOSColorDepth);
			cfgConfig.put("cfgOSProtocol", cfgOSProtocol);
			cfgConfig.put("cfgOSRotation", cfgOSRotation);
			cfgConfig.put("cfgUSBDelay", cfgUSBDelay);
			cfgConfig.put("cfgRS232File", cfgRS232FileName);
			cfgConfig.put("cfgRS232Dir", cfgRS232Dir);
			cfgConfig.put("cfgTPDir", cfgTPDir);
			cfgConfig.put("cfgWelcomeFile", cfgWelcomeFileName);
			cfgConfig.put("cfgWelcomeDir", cfgWelcomeDir);
			
			// Each stream writes the whole Properties object, including keys it loaded but never
			// used. If the first file fails, the second is not written.
			FileOutputStream tempStream = new FileOutputStream(userConfigPath.concat("cfgAmulet.ini"));
			cfgConfig.store(tempStream,"Compiler State Info");
			tempStream.close();
			tempStream = new FileOutputStream(userGlobalCfgPath.concat("cfgGEMcompiler.ini"));
			compilerConfig.store(tempStream,"GEMcompiler Configuration");
			tempStream.close();
		}
		catch (Exception e) {
			grb_error = -10;
			got_error(e.getMessage());
		}
	}
	
	public void setCfgCopyright(String dir,String file) throws Exception{
		try {
			copyrightConfig.clear();
			try {
				FileInputStream tempStream = new FileInputStream(dir.concat(file));
				copyrightConfig.load(tempStream);	
				tempStream.close();
			} catch (Exception e) {
				got_error("Could not find cfgCopyright file: "+file);
				results.append(grbErrString);
			}
			copyrightMsg = copyrightConfig.getProperty("copyright","Copyright Example Devices, 2010");
		} catch (Exception e) {
			got_error("Problem loading cfgCopyright file: "+file);
			// Errors are rethrown so that loadGlobalConfigs can report them with a single error
			// code.
			throw new Exception(grbErrString);//pass onwards
		}
	}
	
	public void setCfgBoard(String dir,String file) throws Exception{
		try {
			boardConfig.clear();
			// A missing board file is reported but not fatal. Every board setting below falls back
			// to its default, and so does the chip name that picks the core.
			try {
				FileInputStream tempStream = new FileInputStream(dir.concat(file));
				boardConfig.load(tempStream);	
				tempStream.close();
			} catch (Exception e) {
				got_error("Could not find cfgBoard file: "+file);
				results.append(grbErrString);
			}
			
			String boardAmuletChip = boardConfig.getProperty("boardAmuletChip", "AGB75LC04-BG-E");
			
			gAmuletCore = returnAmuletCore(boardAmuletChip);
			
			boardSDRAMFileName = boardConfig.getProperty("boardSDRAMFile", "IS42S32200E (64 MBit).sdram");
			boardFlashFileName = boardConfig.getProperty("boardFlashFile", "AT45DB32 (32 MBit).flash");
			boardSPIFileName = boardConfig.getProperty("boardSPIFile", "AGB75L SPI default.spi");
			boardUARTFileName = boardConfig.getProperty("boardUARTFile", "AGB75L UART default.uart");
			
			boardLcdSPIPort = boardConfig.getProperty("boardLcdSPIPort", "1");
			boardSlowForUSBProg = boardConfig.getProperty("boardSlowForUSBProg", "False");
			
			// substring(0, 6) needs a chip name of at least six characters; a shorter
			// boardAmuletChip value throws, and the catch below reports it as a cfgBoard loading
			// problem. With the default "AGB75LC04-BG-E" the flash directory is
			// Board/Flash/AGB75L/ under the global config path.
			String cfgFlashDir = new StringBuilder(cfgBoardDir).append("Flash").append(File.separator).append(boardAmuletChip.substring(0, 6)).append(File.separator).toString();
			String cfgSDRAMDir = new StringBuilder(cfgBoardDir).append("SDRAM").append(File.separator).toString();
			String cfgSPIDir   = new StringBuilder(cfgBoardDir).append("SPI").append(File.separator).toString();
			String cfgUARTDir  = new StringBuilder(cfgBoardDir).append("UART").append(File.separator).toString();
			
			setCfgFlash(globalConfigPath.concat(cfgFlashDir), boardFlashFileName);
			setCfgSDRAM(globalConfigPath.concat(cfgSDRAMDir), boardSDRAMFileName);
			setCfgSPI(globalConfigPath.concat(cfgSPIDir), boardSPIFileName);
			
			//set for UART
			//a uartSettings.uart file in the home code base overrides the board's UART file
			String tmp_uart_settings_dir = globalConfigPath.concat(cfgUARTDir);
			String tmp_uart_settings_file = boardUARTFileName;
			// A uartSettings.uart file in the home code base replaces the board's UART file. The
			// directory string gets a trailing separator because setCfgUART is given a directory
			// and a file name separately.
			if((homeCodeBase != null) && (homeCodeBase.exists())) {
			    File uart_settings_file = newFile(homeCodeBase,"uartSettings.uart");		
			    if(uart_settings_file.exists() ){
			        tmp_uart_settings_dir = new StringBuilder(homeCodeBase.getCanonicalPath()).append(File.separator).toString();//add the trailing separator
			        tmp_uart_settings_file = uart_settings_file.getName();
			    }
			}
			setCfgUART(tmp_uart_settings_dir, tmp_uart_settings_file);
			
		}
		catch (Exception e) {
			got_error("Problem loading cfgBoard file: "+file);
			throw new Exception(grbErrString);
		}
	}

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
				commandLineOverrideStateInfo(this.rs232Config);	// /COMn /Dnnn /Unnn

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

	  
	  public Merlinator(String title) {  this(); setTitle(title); }
	  
	  public void setCfgSPI(String dir, String file) throws Exception {
	    // Clearing first stops keys from a previous project from leaking into this load when the
	    // new file lacks them.
	    try { spiConfig.clear();
		    // A missing or unreadable file is not fatal: the error is appended to results and
		    // every field below falls back to its default, because spiConfig was cleared first.
		    try { FileInputStream tempStream = new FileInputStream(dir.concat(file));
		          spiConfig.load(tempStream); tempStream.close(); 
		    } catch (Exception e) { got_error("Could not find cfgSPI file: "+dir+file);
		                            results.append(grbErrString);
		    }
		    spiUsePDC   = spiConfig.getProperty("spiUsePDC", "true");
		    /* SPI */
		    spiBaudDivide = spiConfig.getProperty("spiBaudDivide", "2");
		    spiBits       = spiConfig.getProperty("spiBits", "8");
		    spiCSAAT      = spiConfig.getProperty("spiCSAAT", "1");
		    spiPhase      = spiConfig.getProperty("spiPhase", "0");
		    spiPolarity   = spiConfig.getProperty("spiPolarity", "1");
		    spiDLYBS      = spiConfig.getProperty("spiDLYBS", "0");
		    spiDLYBCT     = spiConfig.getProperty("spiDLYBCT", "0");
		    // spi1FDIV is read in the SPI(0) block and spi2FDIV/spi3FDIV in the next blocks. Each
		    // is still looked up by its own key, so the grouping does not change the values.
		    spi1FDIV      = spiConfig.getProperty("spi1FDIV", "0");
		    /* SPI(1) */
		    spi1BaudDivide = spiConfig.getProperty("spi1BaudDivide", "2");
		    spi1Bits       = spiConfig.getProperty("spi1Bits", "8");
		    spi1CSAAT      = spiConfig.getProperty("spi1CSAAT", "1");
		    spi1PCS        = spiConfig.getProperty("spi1PCS", "1");
		    spi1Phase      = spiConfig.getProperty("spi1Phase", "0");
		    spi1Polarity   = spiConfig.getProperty("spi1Polarity", "1");
		    spi1DLYBS      = spiConfig.getProperty("spi1DLYBS", "0");
		    spi1DLYBCT     = spiConfig.getProperty("spi1DLYBCT", "0");
		    spi2FDIV       = spiConfig.getProperty("spi2FDIV", "0");
		    /* SPI(2) */
		    spi2BaudDivide = spiConfig.getProperty("spi2BaudDivide", "2");
		    spi2Bits       = spiConfig.getProperty("spi2Bits", "8");
		    spi2CSAAT      = spiConfig.getProperty("spi2CSAAT", "1");
		    spi2PCS        = spiConfig.getProperty("spi2PCS", "3");
		    spi2Phase      = spiConfig.getProperty("spi2Phase", "0");
		    spi2Polarity   = spiConfig.getProperty("spi2Polarity", "1");
		    spi2DLYBS      = spiConfig.getProperty("spi2DLYBS", "0");
		    spi2DLYBCT     = spiConfig.getProperty("spi2DLYBCT", "0");
		    spi3FDIV       = spiConfig.getProperty("spi3FDIV", "0");
			/* SPI(3) */
		    spi3BaudDivide = spiConfig.getProperty("spi3BaudDivide", "2");
		    spi3Bits       = spiConfig.getProperty("spi3Bits", "8");
		    spi3CSAAT      = spiConfig.getProperty("spi3CSAAT", "1");
		    spi3PCS        = spiConfig.getProperty("spi3PCS", "7");
		    spi3Phase      = spiConfig.getProperty("spi3Phase", "0");
		    spi3Polarity   = spiConfig.getProperty("spi3Polarity", "1");
		    spi3DLYBS      = spiConfig.getProperty("spi3DLYBS", "0");
		    spi3DLYBCT     = spiConfig.getProperty("spi3DLYBCT", "0");
		    /* General SPI */
		    spiDLYBCS      = spiConfig.getProperty("spiDLYBCS", "0");
		    spiPCS         = spiConfig.getProperty("spiPCS", "0");
		    spiLLB         = spiConfig.getProperty("spiLLB", "0");
		    spiMODFDIS     = spiConfig.getProperty("spiMODFDIS", "1");
		    spiFDIV        = spiConfig.getProperty("spiFDIV", "0");
		    spiPCSDEC      = spiConfig.getProperty("spiPCSDEC", "0");
		    spiPS          = spiConfig.getProperty("spiPS", "0");
		    spiMSTR        = spiConfig.getProperty("spiMSTR", "1");
	    } catch (Exception e) { got_error("Problem loading cfgSPI file: "+dir+file);
	                            throw new Exception(grbErrString); }
	  }
	  
	  public void setCfgUART(String dir, String file) throws Exception {
	    try { uartConfig.clear();
		    try { FileInputStream tempStream = new FileInputStream(dir.concat(file));
		          uartConfig.load(tempStream); tempStream.close();
		    } catch (Exception e) { got_error("Could not find cfgUART file: "+dir+file);
		                            results.append(grbErrString);
		    }
		    uart0CHMODE    = uartConfig.getProperty("uart0ChannelMode", "Normal");
		    uart0STOP      = uartConfig.getProperty("uart0StopBits", "1");
		    uart0PARITY    = uartConfig.getProperty("uart0Parity", "None");
		    uart0CHRL      = uartConfig.getProperty("uart0CharLength", "8");
		    uart0MODE      = uartConfig.getProperty("uart0Mode", "Normal");
		    uart1CHMODE    = uartConfig.getProperty("uart1ChannelMode", "Normal");
		    uart1STOP      = uartConfig.getProperty("uart1StopBits", "1");
		    uart1PARITY    = uartConfig.getProperty("uart1Parity", "None");
		    uart1CHRL      = uartConfig.getProperty("uart1CharLength", "8");
		    uart1MODE      = uartConfig.getProperty("uart1Mode", "Normal");
		    uart2CHMODE    = uartConfig.getProperty("uart2ChannelMode", "Normal");
		    uart2PARITY    = uartConfig.getProperty("uart2Parity", "None");
		    uart3CHMODE    = uartConfig.getProperty("uart3ChannelMode", "Normal");
		    uart3PARITY    = uartConfig.getProperty("uart3Parity", "None");
		    uartBuf0Size   = uartConfig.getProperty("uartBuf0Size", "0x1000");
		    uartBuf1Size   = uartConfig.getProperty("uartBuf1Size", "0x1000");
		    uartBuf2Size   = uartConfig.getProperty("uartBuf2Size", "0x1000");
		    usbBufSize     = uartConfig.getProperty("usbBufSize", "0x1000");
	      } catch (Exception e) { got_error("Problem loading cfgUART file: "+dir+file);
	      throw new Exception(grbErrString); }
	  }
	  
	  public void overrideCfgLcdSPI() {
		// Integer.parseInt throws NumberFormatException for a non-numeric port, and a value
		// outside 0..3 falls to default and leaves every SPI channel unchanged.
		switch(Integer.parseInt(boardLcdSPIPort)) {
		case 0: /*Cannot be done for AGB75L chips!!! */
			// When core 0 asks for SPI(0), the error is reported and the break leaves the SPI(0)
			// settings as loaded, so the LCD values are never copied.
			if(gAmuletCore == 0) { results.append("AGB75L chip cannot use SPI(0) for LCD Initialization.\r\n");
	                              grb_error = -1;
			                      got_error("AGB75L chip cannot use SPI(0) for LCD Initialization.");
			                      break;
			}
			// Only baud divide, phase and polarity are overridden. Bits, CSAAT, PCS and the delays
			// keep their cfgSPI values.
			spiBaudDivide = lcdSpiBaudDivide; spiPhase = lcdSpiPhase; spiPolarity = lcdSpiPolarity; break;
		case 1: spi1BaudDivide = lcdSpiBaudDivide; spi1Phase = lcdSpiPhase; spi1Polarity = lcdSpiPolarity; break;
		case 2: spi2BaudDivide = lcdSpiBaudDivide; spi2Phase = lcdSpiPhase; spi2Polarity = lcdSpiPolarity; break;
		case 3: spi3BaudDivide = lcdSpiBaudDivide; spi3Phase = lcdSpiPhase; spi3Polarity = lcdSpiPolarity; break;
		default: break;
		}
	  }
	  public void setCfgTP(String dir, String file) throws Exception {
	    // Unlike the SPI and UART loaders, tpConfig is cleared only after the stream opens, so a
	    // missing file keeps the previous touch panel properties and the getProperty calls below
	    // reuse them.
	    try { try { FileInputStream tempStream = new FileInputStream(dir.concat(file));
	    	         tpConfig.clear(); tpConfig.load(tempStream); tempStream.close();
		    } catch (Exception e) { got_error("Could not find cfgTP file:"+dir+file);
		                            results.append(grbErrString);
		    }
		    tpBx        = tpConfig.getProperty("tpBx", "0");
		    tpBy        = tpConfig.getProperty("tpBy", "0");
		    tpMx128     = tpConfig.getProperty("tpMx128", "0");
		    tpMy128     = tpConfig.getProperty("tpMy128", "0");
		    tpCalibration = tpConfig.getProperty("tpCalibration", "0x10");
		    // tpType is static, so loading a project replaces the value seen by every instance,
		    // not only this one.
		    tpType      = tpConfig.getProperty("tpType", "4");
		    tpHuntDelay = tpConfig.getProperty("tpHuntDelay", "15000");
		    tpHuntDelayTouched = tpConfig.getProperty("tpHuntDelayTouched", "7000");
		    tpReadDelay = tpConfig.getProperty("tpReadDelay", "100");
		    tpThreshold = tpConfig.getProperty("tpThreshold", "16");
		    tpWatchdogEnable = tpConfig.getProperty("tpWatchdogEnable", "TRUE");  
		    tpWatchdogReset = tpConfig.getProperty("tpWatchdogReset", "700");
		    tpTouchFlipped = tpConfig.getProperty("tpTouchFlipped", "NONE");
		    tpTouchSwap = tpConfig.getProperty("tpTouchSwap", "NONE");
		    tpRotation  = tpConfig.getProperty("tpRotation", "0");
		    tpFingerThreshold = tpConfig.getProperty("tpFingerThreshold", "15");  
		    tpNoiseThreshold = tpConfig.getProperty("tpNoiseThreshold", "15");
		    adcPrescaler = tpConfig.getProperty("adcPrescaler", "9");
		    adcStartup   = tpConfig.getProperty("adcStartup", "19");
		    adcSHTime    = tpConfig.getProperty("adcSHTime", "1");
		    alt_tpBx = tpConfig.getProperty("alt_tpBx", "0");
		    alt_tpBy = tpConfig.getProperty("alt_tpBy", "0");
		    alt_tpMx128 = tpConfig.getProperty("alt_tpMx128", "0");
		    alt_tpMy128 = tpConfig.getProperty("alt_tpMy128", "0");
		    alt_tpType = tpConfig.getProperty("alt_tpType", "0");
		    alt_tpTouchFlipped = tpConfig.getProperty("alt_tpTouchFlipped", "NONE");
		    
	      } catch (Exception e) { got_error("Could not find cfgTP file:"+dir+file);
	                              throw new Exception(grbErrString);
	      }
	  }
	  
	  /**
	   * Only the exact string "32" selects 32-bit mode; any other value, including null-free "24"
	   * or "16", gives the 8-bit palette setup. lcdWidthBugFixAddon must be non-null before this
	   * call, or equalsIgnoreCase throws NullPointerException.
	   */
	  public void setColorDepthVariables(String cd) {
	    if (cd.equals("32")) {
	      gColorDepth = 32;
	      gDispType = 16;
	      // Core 0 drives a 32-bit interface and frame; other cores use 24. A user-set
	      // lcdWidthBugFixAddon is kept and only "AUTO" is replaced.
	      if (gAmuletCore == 0) {
	        lcdInterfaceWidth = "32";
	        lcdFramePixelWidth = "32";
	        if (lcdWidthBugFixAddon.equalsIgnoreCase("AUTO")) lcdWidthBugFixAddon = "2";
	      } else {
	    	  lcdInterfaceWidth = "24";
	    	  lcdFramePixelWidth = "24";
		        if (lcdWidthBugFixAddon.equalsIgnoreCase("AUTO")) lcdWidthBugFixAddon = "0";
	      }
	      lcdColorPalette = "false";
	    } else {
	      gColorDepth = 8;
	      gDispType = 4;
	      lcdFramePixelWidth = "8";
	      lcdColorPalette = "true";
	      // On cores other than 0 in 8-bit mode, lcdInterfaceWidth is left as it was before this
	      // call.
	      if (gAmuletCore == 0) {
			lcdInterfaceWidth = "8";
			if (lcdWidthBugFixAddon.equalsIgnoreCase("AUTO")) lcdWidthBugFixAddon = "8";
	      } else {
	    	if (lcdWidthBugFixAddon.equalsIgnoreCase("AUTO")) lcdWidthBugFixAddon = "0";
	      }
	    }
	  }
	  
	  /**
	   * Prefixes are checked in order and matched case-insensitively with a fixed locale, so
	   * "agb5d2x" gives 2. Anything unmatched, including an empty string, gives 1.
	   */
	  public int returnAmuletCore(String core) {
        if (core.toUpperCase(Locale.ENGLISH).startsWith("AGB75")) return 0;
        if (core.toUpperCase(Locale.ENGLISH).startsWith("AGB5D2")) return 2;
        if (core.toUpperCase(Locale.ENGLISH).startsWith("AGB5D3")) return 3;
                     return 1;
	  }

	  public void setProtocolVariables(String protocol) {
	    if (protocol.equalsIgnoreCase("CRC")) {
	      gCrcProtocolProject = true;
	    } else {
	      gCrcProtocolProject = false;
	    }
	  } 
	  
	  /**
	   * A path ending in either separator is kept unchanged. Otherwise a backslash is appended
	   * even on systems that use "/", for example "C:\proj" becomes "C:\proj\".
	   */
	  public String dirCheck(String dirString) {
	    if( !dirString.endsWith("/") && !dirString.endsWith("\\")) 
	      dirString = dirString.concat("\\"); 
	    return dirString;
	  }   // 0 = AGB75L

	/**
	 * Each command-line value that is set replaces the matching project property. If any LCD value
	 * is replaced, AlwaysProgram is forced to "true" so the changed display settings are sent to
	 * the device.
	 */
	public void commandLineOverrideLCD(Properties prop) {
		String tmpBitsPerClk;
		boolean override = false;
		  
		  if (clBackLight != null) {
		    prop.put("LCDBacklight", clBackLight);
		    override = true;
		  }
		  if (clBitsPerClk != null) {
		    // Bits per clock is stored as a power-of-two exponent: 1→0, 2→1, 4→2, 8→3. Any other
		    // number falls back to 2, the code for 4 bits. A non-numeric value throws
		    // NumberFormatException.
		    switch(Integer.parseInt(clBitsPerClk)) {
		    case 1:
		      tmpBitsPerClk = "0";
		      break;
		    case 2:
		      tmpBitsPerClk = "1";
		      break;
		    case 4:
		      tmpBitsPerClk = "2";
		      break;
		    case 8:
		      tmpBitsPerClk = "3";
		      break;
		    default:
		      tmpBitsPerClk = "2";
		    }
		    prop.put("BitsPerClk", tmpBitsPerClk);
		    override = true;
		  }
		  if (clCalibrate != null) {
		    prop.put("ForceCalibration", clCalibrate);
		    override = true;
		  }
		  if (clContrast != null) {
		    prop.put("LCDContrast", clContrast);
		    override = true;
		  }
		  if (clFreq != null) {
		    prop.put("STNFrameClkFreq", clFreq);
		    override = true;
		  }
		  if (clHeight != null) {
		    prop.put("LCDHeight", clHeight);
		    override = true;
		  }
		  if (clPolarity != null) {
		    prop.put("DisplayPol", clPolarity);
		    override = true;
		  }
		  if (clWidth != null) {
		    prop.put("LCDWidth", clWidth);
		    override = true;
		  }
		  if (override) {
		    prop.put("AlwaysProgram", "true");
		  }
		}
		
	/**
	 * Unlike the LCD override, these replacements never set AlwaysProgram.
	 */
	public void commandLineOverrideStateInfo(Properties prop) {
		String tmpBitRate, tmpWakeUpRate, tmpFlashSize;
		
		  
		  if (clBitRate != null) {
		    // Only 19200 maps to code 8. Every other rate, including unsupported ones, becomes 11,
		    // the same code as 115200.
		    switch(Integer.parseInt(clBitRate)) {
		    case 19200:
		      tmpBitRate = Integer.toString(8);
		      break;
		    case 115200:
		      tmpBitRate = Integer.toString(11);
		      break;
		    default:
		      tmpBitRate = Integer.toString(11);
		    }
		    prop.put("BitRate", tmpBitRate);
		  }
		  if (clWakeUpRate != null) {
		    // Wake-up rates map to codes 7, 8, 10 and 11. Unlisted rates become 11.
		    switch(Integer.parseInt(clWakeUpRate)) {
		    case 9600:
		      tmpWakeUpRate = Integer.toString(7);
		      break;
		    case 19200:
		      tmpWakeUpRate = Integer.toString(8);
		      break;
		    case 57600:
		      tmpWakeUpRate = Integer.toString(10);
		      break;
		    case 115200:
		      tmpWakeUpRate = Integer.toString(11);
		      break;
		    default:
		      tmpWakeUpRate = Integer.toString(11);
		    }
		    prop.put("WakeUpRate", tmpWakeUpRate);
		  }
		  if (clCommPort != null) {
		    prop.put("rs232CommPort", clCommPort);
		  }
		  if (clFlashSize != null) {
		    // The flash size argument is converted to a stored size: 1→512, 2→1024, 4→2048, 8 and
		    // 16→4096, and 32, 64 or anything else →8192.
		    switch(Integer.parseInt(clFlashSize)) {
		    case 1:
		      tmpFlashSize = Integer.toString(512);
		      break;
		    case 2:
		      tmpFlashSize = Integer.toString(1024);
		      break;
		    case 4:
		      tmpFlashSize = Integer.toString(2048);
		      break;
		    case 8:
		      tmpFlashSize = Integer.toString(4096);
		      break;
		    case 16:
		      tmpFlashSize = Integer.toString(4096);
		      break;
		    case 32:
		      tmpFlashSize = Integer.toString(8192);
		      break;
		    case 64:
		      tmpFlashSize = Integer.toString(8192);
		      break;
		    default:
		      tmpFlashSize = Integer.toString(8192);
		      break;
		    }
		    prop.put("InstalledFlashSize", tmpFlashSize);
		  }
		}
	

	  public void setVisible(boolean b) {
		    // Each time the frame is shown it moves back to (100,100), so a position the user
		    // chose is not kept across hide and show.
		    if(b) this.setLocation(100,100);
		    super.setVisible(b);
	  }
	  
	/**
	 * Names are matched case-insensitively and must use the spaced forms such as "dark gray".
	 * Unknown names return yellow, so an error cannot be told apart from a real "yellow".
	 */
	public Color colorDecoder(String colorString) {
	  if (colorString.equalsIgnoreCase("black")) return Color.black;
	  if (colorString.equalsIgnoreCase("blue")) return Color.blue;
	  if (colorString.equalsIgnoreCase("cyan")) return Color.cyan;
	  if (colorString.equalsIgnoreCase("dark gray")) return Color.darkGray;
	  if (colorString.equalsIgnoreCase("gray")) return Color.gray;
	  if (colorString.equalsIgnoreCase("green")) return Color.green;
	  if (colorString.equalsIgnoreCase("light gray")) return Color.lightGray;
	  if (colorString.equalsIgnoreCase("magenta")) return Color.magenta;
	  if (colorString.equalsIgnoreCase("orange")) return Color.orange;
	  if (colorString.equalsIgnoreCase("pink")) return Color.pink;
	  if (colorString.equalsIgnoreCase("red")) return Color.red;
	  if (colorString.equalsIgnoreCase("white")) return Color.white;
	  if (colorString.equalsIgnoreCase("yellow")) return Color.yellow;
	  return Color.yellow; // Error yellow
	}
	
	 public Merlinator(String[] args)
	  {
	    this();
	    // Only the array length is checked; the file actually comes from clFileName, which must
	    // already be set or new File throws NullPointerException.
	    if(args.length > 0)
	    {
	      File currF = new File(clFileName);
	      if(currF.exists())
	      {
	        try {
	          String tmpDir;
	          htmlOpen.setFile(currF.getName());
	          tmpDir = currF.getParent();
	          // A bare file name has no parent, so the directory falls back to amuletPath.
	          if(tmpDir == null) tmpDir = amuletPath;
	          htmlOpen.setDirectory(tmpDir);
	          updateStateInfo(tmpDir, currF.getName()); 
	          // The flag is reset before compiling so that a success left over from an earlier
	          // compile cannot trigger programming or saving.
	          gGoodCompile = false;
	          if (clFlashSize != null) FlashSizeDialog.setFlashSizeParams(clFlashSize + " MBit", this);
	          miOpen_Action(true, true, false);
	          if (gGoodCompile) {
	            // Programming and saving run only after a good compile, and in this order: send to
	            // the device, then save .gem, then save .pdb.
	            if (clProgram)
		        XmodemBinary(uHTML);
                if (clSaveUHT)
	        	  miSave_Action(".gem", false, false); 
	          if (clSavePDB)
	        	  miSave_Action(".pdb", false, false); 
	          } else {
	        	  System.out.println("ERROR: Compile Failed!");
	          }
	        }
	        catch (Exception e) { 
	       got_error(e.getMessage());
	       System.out.println("ERROR: "+grbErrString+"\r\n"); }
	        if (clNoWindows) System.out.print(results.getText());	// no window shows the results of the compile, programming and saving
	      } else { got_error("ERROR: could not find "+clFileName);
	      System.out.println(grbErrString+"\r\n"); }
	    }
	   }

    /**
     * With no arguments the window opens with the no-argument constructor. Otherwise the switches
     * are parsed into the static cl* fields before the window is built, so the constructor can
     * read them.
     */
    public static void main(String[] args) {
        if (args.length > 0) {
            // anything that is not a recognised switch is part of the file name
            StringBuffer tmpFileName = new StringBuffer();
            // Order matters because several switches share a prefix. "/COM" and the exact "/CAL"
            // and "/NOCAL" are tested before the generic "/C" prefix, so "/COM3" is not read as
            // contrast "OM3". Prefix tests are case-sensitive, but exact-match switches ignore
            // case.
            for (int i = 0; i < args.length; i++) {
                String tmpArg = args[i];
                if (tmpArg.equalsIgnoreCase("/?"))
                    clHelp = true;
                else if (tmpArg.startsWith("/B") && tmpArg.length() > 2)
                    clBackLight = tmpArg.substring(2);
                else if (tmpArg.startsWith("/D") && tmpArg.length() > 2)
                    clBitRate = tmpArg.substring(2);
                else if (tmpArg.startsWith("/COM"))
                    clCommPort = tmpArg.substring(1);
                else if (tmpArg.equalsIgnoreCase("/CAL"))
                    clCalibrate = "true";
                else if (tmpArg.equalsIgnoreCase("/NOCAL"))
                    clCalibrate = "false";
                else if (tmpArg.startsWith("/C") && tmpArg.length() > 2)
                    clContrast = tmpArg.substring(2);
                else if (tmpArg.startsWith("/F") && tmpArg.length() > 2)
                    clFreq = tmpArg.substring(2);
                else if (tmpArg.startsWith("/H") && tmpArg.length() > 2)
                    clHeight = tmpArg.substring(2);
                else if (tmpArg.startsWith("/K") && tmpArg.length() > 2)
                    clBitsPerClk = tmpArg.substring(2);
                else if (tmpArg.equalsIgnoreCase("/NW"))
                    clNoWindows = true;
                else if (tmpArg.equalsIgnoreCase("/P"))
                    clProgram = true;
                else if (tmpArg.equalsIgnoreCase("/SPDB"))
                    clSavePDB = true;
                else if (tmpArg.equalsIgnoreCase("/SUHT") || tmpArg.equalsIgnoreCase("/SGEM"))
                    clSaveUHT = true;
                else if (tmpArg.startsWith("/U") && tmpArg.length() > 2)
                    clWakeUpRate = tmpArg.substring(2);
                else if (tmpArg.startsWith("/W") && tmpArg.length() > 2)
                    clWidth = tmpArg.substring(2);
                else if (tmpArg.equalsIgnoreCase("/YPOS"))
                    clPolarity = "0";
                else if (tmpArg.equalsIgnoreCase("/YNEG"))
                    clPolarity = "1";
                else if (tmpArg.startsWith("/Z") && tmpArg.length() > 2)
                    clFlashSize = tmpArg.substring(2);
                else
                    tmpFileName.append(tmpArg + " ");
            }
            clFileName = tmpFileName.toString().trim();
            // Help only prints the usage and exits without creating a window.
            if (clHelp) {
                System.out.println("Compiles an Amulet HTML project or opens a previously");
                System.out.println("compiled .gem file.");
                System.out.println("");
                System.out.println("GEMCompilerCL [/Bnnn] [/Cnnn] [/CAL] [/NOCAL] [/COMn]");
                System.out.println("[/Fnnn] [/Hnnn] [/NW] [/P] [/SGEM]");
                System.out.println("[/Wnnn] [/YNEG] [/YPOS] [/Zn] [path]filename");
                System.out.println("");
                System.out.println("    /Bnnn   LCD Backlight value (0-255)");
                System.out.println("    /Cnnn   LCD Contrast value (0-255)");
                System.out.println("    /CAL    Force touchpanel calibration");
                System.out.println("    /NOCAL  Do NOT force touchpanel calibration");
                System.out.println("    /COMn   Serial Comm Port (1-9)");
                System.out.println("    /Dnnnnn Program Baud Rate (19200 or 115200)");
                System.out.println("    /Fnnn   LCD Frequency rate (1-200)");
                System.out.println("    /Hnnn   LCD Height, in pixels (1-480)");
                System.out.println("    /Kn     LCD Bits/Clock (1,2,4 or 8)");
                System.out.println("    /NW     Command line only (no Windows)");
                System.out.println("    /P      Program compiled project directly to flash");
                System.out.println("    /SGEM   Save compiled project as a .gem file");
                System.out.println("    /Unnnnn Wake Up Baud Rate (9600, 19200, 57600, or 115200)");
                System.out.println("    /Wnnn   LCD Width, in pixels (1-640)");
                System.out.println("    /YNEG   Negative display polarity");
                System.out.println("    /YPOS   Positive display polarity");
                System.out.println("    /Zn     Flash size, in MBits (1,2,4, or 8)");
                System.out.println("");
                System.out.println("For example, to compile and program the file");
                System.out.println("projects\\examples\\bargraphCompileMe.htm");
                System.out.println("without opening the windowed Amulet GEMcompiler, use the following:");
                System.out.println("GEMCompilerCL /NW /P projects\\examples\\bargraph\\CompileMe.htm");
                System.out.println("");
                return;
            }
            // The frame is still constructed, so the command-line work runs, but it is never
            // shown.
            if (clNoWindows) {
                new Merlinator(args).setVisible(false);
                return;
            }
            new Merlinator(args).setVisible(true);
            return;
        }
        new Merlinator().setVisible(true);
    }

    @Override
    public void addNotify() {
        Dimension d = getSize();
        super.addNotify();
        // addNotify can run more than once. The flag makes sure the frame grows and the components
        // shift by the insets only once, not again each time.
        if (fComponentsAdjusted)
            return;
        // grow the frame by its insets and shift the components inside them
        setSize(getInsets().left + getInsets().right + d.width, getInsets().top + getInsets().bottom + d.height);
        Component[] components = getComponents();
        for (int i = 0; i < components.length; i++) {
            Point p = components[i].getLocation();
            p.translate(getInsets().left, getInsets().top);
            components[i].setLocation(p);
        }
        fComponentsAdjusted = true;
    }

    @Override
    public void doLayout() {
        super.doLayout();
        results.setBackground(colorDecoder(compilerColorBackground));
        results.setForeground(colorDecoder(compilerColorText));
        setBackground(colorDecoder(compilerColorFrame));

        // keep a minimum window size
        Dimension d = getSize();
        // Keeps the frame at least 550x250 so the two 100-wide right-hand buttons and the 134-wide
        // left-hand buttons do not overlap the text area or each other.
        if (d.width < 550)
            d.width = 550;
        if (d.height < 250)
            d.height = 250;
        setSize(d);
        int dx = d.width;
        int dy = d.height;

        int btnUHTxOffset;
        // With the PDB button enabled, the UHT button starts 154 px right of it, which is 134 wide
        // plus a 20 px gap. Otherwise it takes the PDB button's place at the left edge.
        if (compilerPdbBtnEnabled.equalsIgnoreCase("true"))
            btnUHTxOffset = 154;
        else
            btnUHTxOffset = 0;
        enableFlash_Save(flash_SaveState);

        int resultsX;
        int resultsY;
        int txtAreaDx;
        int txtAreaDy;
        int btnPDBx;
        int btnPDBy;
        int btnUHTx;
        int btnUHTy;
        int btnFLASHx;
        int btnFLASHy;
        int btnRUNx;
        int btnRUNy;
        // Compact layout with no margin and a 36 px strip below the text area for the 28 px
        // buttons. For example, with left inset 4, top inset 30 and a 550x250 frame, the text area
        // is 542x184 at (4,30). Flash sits at x=444, Run at x=342 and the buttons at y=216.
        if (compilerMinFrame.equalsIgnoreCase("true")) {
            resultsX = getInsets().left;
            resultsY = getInsets().top;
            txtAreaDx = dx - 2 * resultsX;
            txtAreaDy = dy - (resultsY + 36);
            btnPDBx = resultsX + 3;
            btnPDBy = txtAreaDy + resultsY + 2;
            btnUHTx = resultsX + btnUHTxOffset;
            btnUHTy = txtAreaDy + resultsY + 2;
            btnFLASHx = txtAreaDx + resultsX - 102;
            btnFLASHy = txtAreaDy + resultsY + 2;
            btnRUNx = txtAreaDx + resultsX - 204;
            btnRUNy = txtAreaDy + resultsY + 2;
        } else {
            resultsX = getInsets().left + 36;
            resultsY = getInsets().top + 36;
            txtAreaDx = dx - 2 * resultsX;
            txtAreaDy = dy - (resultsY + 66);
            btnPDBx = resultsX;
            btnPDBy = txtAreaDy + resultsY + 10;
            btnUHTx = resultsX + btnUHTxOffset;
            btnUHTy = txtAreaDy + resultsY + 10;
            btnFLASHx = txtAreaDx + resultsX - 100;
            btnFLASHy = txtAreaDy + resultsY + 10;
            btnRUNx = txtAreaDx + resultsX - 200;
            btnRUNy = txtAreaDy + resultsY + 10;
        }
        results.setBounds(resultsX, resultsY, txtAreaDx, txtAreaDy);
        btnFlash.setBounds(btnFLASHx, btnFLASHy, 100, 28);
        btnRun.setBounds(btnRUNx, btnRUNy, 100, 28);
        btnPDB.setBounds(btnPDBx, btnPDBy, 134, 28);
        btnUHT.setBounds(btnUHTx, btnUHTy, 134, 28);
    }

    /**
     * Only closing this frame itself triggers the shutdown path.
     */
    class SymWindow extends WindowAdapter {
        public void windowClosing(WindowEvent event) {
            Object object = event.getSource();
            if (object == Merlinator.this)
                Frame1_WindowClosing(true);
        }
    }

    void Frame1_WindowClosing(boolean saveCfg) {
        // saveCfg saves the settings first. Closing hides and disposes the frame either way.
        if (saveCfg) {
            debugOut("saveCfgAmulet called");
            saveCfgAmulet();
        }
        this.setVisible(false); // hide the Form
        this.dispose(); // Free the system resources
    }

    class SymAction implements ActionListener {

        public void actionPerformed(ActionEvent event) {
            try {
                Object object = event.getSource();
                if (object == miOpen) {
                    // A full open discards the stored variables and their order first. miOpenOne
                    // keeps them.
                    hVariables.clear();
                    hVarTrueOrder.clear();
                    miOpen_Action(false, true, false);
                } else if (object == miOpenOne)
                    miOpen_Action(false, true, true);
                else if (object == miRestoreAmuletOS)
                    new InitDialog(Merlinator.this, true).setVisible(true);
                else if (object == miRecompile)
                    miOpenPrevious_Action("0");
                else if (object == miFile_1)
                    miOpenPrevious_Action("1");
                else if (object == miFile_2)
                    miOpenPrevious_Action("2");
                else if (object == miFile_3)
                    miOpenPrevious_Action("3");
                else if (object == miFile_4)
                    miOpenPrevious_Action("4");
                else if (object == miFile_5)
                    miOpenPrevious_Action("5");
                else if (object == miSaveUHTas)
                    miSave_Action(".gem", true, false);
                else if (object == miSavePDBas)
                    miSave_Action(".pdb", true, false);
                else if ((object == miSaveUHT) || (object == btnUHT)) {
                    // The .gem file is saved first. The extra GEM player save only follows when
                    // gSaveForGEMPlayer is set.
                    miSave_Action(".gem", false, false);

                    if (gSaveForGEMPlayer) {
                        rb_saveProjectForGemPlayer();
                    }
                } else if ((object == miSavePDB) || (object == btnPDB))
                    miSave_Action(".pdb", false, false);

                else if (object == miUploadImage)
                    miUploadImage_Action(event);
                else if (object == miWake)
                    miWake_Action(event);
                else if (object == miAbout)
                    miAbout_Action(event);
                else if (object == miHelp)
                    miHelp_Action(event);
                else if (object == miUpdate)
                    miUpdate_Action(event);
                else if (object == miRx)
                    miRx_Action(event);
                else if (object == miExit)
                    miExit_Action(event);
                else if (object == miRS232)
                    miRS232_Action(event);
                else if (object == miFlashSize)
                    miFlashSize_Action(event);
                else if (object == miSDRAM)
                    miSDRAM_Action(event);
                else if (object == miPreferences)
                    miPreferences_Action(event);
                else if (object == miLCD)
                    miLCD_Action(event);
                else if (object == miTFT)
                    miTFT_Action(event);
                else if (object == btnRun)
                    btnRun_ActionPerformed(event);
                else if ((object == btnFlash) || (object == miProgram))
                    btnFlash_ActionPerformed(event);
            } catch (Exception e) {
            }
        }
    }

    void btnFlash_ActionPerformed(ActionEvent event) {
        // Disable the button while flashing
        btnFlash.setEnabled(false);
        XmodemBinary(uHTML);
        btnFlash.setEnabled(true);
    }

    void btnRun_ActionPerformed(ActionEvent event) {
    }

    void miAbout_Action(ActionEvent event) {
        new AboutDialog(this, true).setVisible(true);
    }

    void miHelp_Action(ActionEvent event) {
        try {
            String cmdStr = null;
            String osName = System.getProperty("os.name");
            // Windows names containing "9" or "M" (9x/ME style) use "start". Others go through
            // "cmd /c". The help path is quoted so an install path with spaces stays one argument.
            if (osName.indexOf("9") != -1 || osName.indexOf("M") != -1) {
                cmdStr = "start ";
            } else {
                cmdStr = "cmd /c ";
            }

            String helpString = cmdStr + "\"" + amuletPath.concat("help" + File.separator + "Help.htm") + "\"";
            // GEM studio installs keep help in a different folder.
            if (grbGEMstudio) {
                helpString = cmdStr + "\""
                        + amuletPath.concat("Help" + File.separator + "GEMcompiler" + File.separator + "Help.htm")
                        + "\"";
            }

            Runtime.getRuntime().exec(helpString);
        } catch (Exception e) {
            results.setText("Unable to launch Help.htm. To view help anyway: \r\n\r\n");
            results.append("1)Click on Start -> Programs -> Amulet -> Help -- HTML");
        }
    }

    void miUpdate_Action(ActionEvent event) {
        GEMTest();
    }

    void miRx_Action(ActionEvent event) {
        // Setting imageCapture is the only difference from miUploadImage_Action, which leaves the
        // flag as it is.
        imageCapture = true;
        try {
            UploadImage();
        } catch (Exception e) {
            got_error(e.getMessage());
            results.append("\r\nERROR: " + grbErrString + "\r\n");
        }
    }

    void miExit_Action(ActionEvent event) {
        Frame1_WindowClosing(true);
    }

    void miRS232_Action(ActionEvent event) {
        new RS232Dialog(this, true).setVisible(true);
    }

    void miSDRAM_Action(ActionEvent event) {
        new SDRAMDialog(this, true).setVisible(true);
    }

    void miPreferences_Action(ActionEvent event) {
        new PreferencesDialog(this, true).setVisible(true);
        // The dialog is modal, so this runs after it closes and applies any changed colours, frame
        // style or PDB button setting straight away.
        doLayout();
    }

    void miLCD_Action(ActionEvent event) {
        new LCDDialog(this, true).setVisible(true);
    }

    void miTFT_Action(ActionEvent event) {
        new LCDBoardChooserDialog(this, true).setVisible(true);
    }

    void miUploadImage_Action(ActionEvent event) {
        results.append("Uploading screen capture");

        try {
            UploadImage();
        } catch (Exception e) {
            got_error(e.getMessage());
            results.append("\r\nERROR: " + grbErrString + "\r\n");
        }
    }

    void miWake_Action(ActionEvent event) {
        results.append("Waking module from programming mode...\r\n");
        try {
            // A fresh port and programmer are opened for this one command. The programmer is
            // closed before the port it uses, even when flashRun throws.
            SerialPortLocal lsp = new SerialPortLocal(serCfg);
            try {
                FlashProgrammer lfp = new FlashProgrammer(lsp, flashSizeNotifier);
                try {
                    lfp.flashRun();
                } finally {
                    lfp.close();
                }
            } finally {
                lsp.close();
            }
        } catch (Exception e) {
            got_error(e.getMessage());
            results.append("\r\nERROR: " + grbErrString + "\r\n");
        }
    }

    void miFlashSize_Action(ActionEvent event) {
        new FlashSizeDialog(this, true).setVisible(true);
        // After the flash size changes, flash and save are turned off until they are enabled again
        // elsewhere.
        enableFlash_Save(false);
    }

    
 

    
  void miSave_Action(String extension, boolean saveAs, boolean proPlusLicense) 
  {
	String outFile, outPath;
	int flashIndex = 0;

	outFile = htmlOpen.getFile();
	outPath = htmlOpen.getDirectory();
	String oriFile = outFile;
	String oriPath = outPath;
	boolean rawFiles = false;
	if (extension.equals("RAW"))
    {
      extension = ".gem";
      rawFiles = true;
    }

	if (outFile.lastIndexOf(".htm")!=-1) 
	{
  	  int ext = outFile.lastIndexOf(".htm");
	  outFile = outFile.substring(0, ext) + extension;
	} 
	else if (outFile.lastIndexOf(".")!=-1) 
	{
  	  int ext = outFile.lastIndexOf(".");
	  outFile = outFile.substring(0, ext) + extension;
	} else 
	{
	  outFile += extension;
	}

	try 
	{
      //The dialog is only shown when saveAs is set

	  htmlOpen = new FileDialog(this, "Select a file (*"+extension+") to save the compiled microHTML", FileDialog.SAVE);
	  htmlOpen.setDirectory(outPath);
	  htmlOpen.setFile(outFile);
	  htmlOpen.setVisible(saveAs);

	  if (htmlOpen.getFile() != null) 
	  {
	      outPath = htmlOpen.getDirectory();
	      outFile = htmlOpen.getFile();

          if (outFile.lastIndexOf(".gem")!=-1) 
          {
	          ZipOutputStream zipOut = null;
              OutputStream rawOut = null;
            	setTitle("Amulet GEMcompiler: Saving..." + outFile);
				if (!grbGEMstudio && !grb_developer)
				   results.setText("");
            	reFlash = false;

	    	    int verWidth = parseHexInt(lcdWidth);
                int verHeight = parseHexInt(lcdHeight);
                int vSize = 0;
                String sdramSizeString = Integer.toHexString(gSdramTotalSize);
                String amuletChipString = "Prism";
                if (gAmuletCore == 2 )
					amuletChipString = "Jewel";
                else if (gAmuletCore == 3 )
					amuletChipString = "Amethyst";

  			    String resString = OSVersion + "\nRes:0" +verWidth+ "x0" +verHeight+ "\nSDRAM:" +sdramSizeString+ "\nAmChip:" +amuletChipString+ "\nLicense:" + gLicenseString + "\n" + gOSAdrKey_Value;
	  		    if (rawFiles)
                {
                  try 
                  {
                  	FileOutputStream scrnResOut = new FileOutputStream(new File(outPath,"ScrnRes"));
					PrintStream scrnResPs = new PrintStream(scrnResOut);
	  		        scrnResPs.println(resString);
                    scrnResOut.close();
   				  }
   				  catch (Exception e) 
				  {
   		            got_error("Unable to write ScrnRes");
                  	results.append(grbErrString+"\r\n");
                  	grb_error = -6;
   		          }
                }
                else {
                  if (gEncrypt)
	  	            zipOut = new ZipOutputStream(new FileOutputStream(new File(tempPath, "Prism1234.567")));
                  else
  	  		      	zipOut = new ZipOutputStream(new FileOutputStream(new File(outPath, outFile)));
	         	  zipOut.setComment(resString);
                  }

	  		    results.append("<Saving compiled files: ");

	  		    int eWrapCnt = 42;
	  		    for (int fileIndex=0; fileIndex<uHTML.size(); fileIndex++) 	
	  		    {   //Write all of the file data into one file
                    byte[] raw;
                    String zFile = "";
	 		      	String zPath = (vHREF.elementAt(fileIndex)).getParent();
	 		      	if (zPath == null)
	 		      	  zPath = "";
	 		      	else
	 		      	  zPath += File.separator;
	  		      	Vector<?> fileData = uHTML.elementAt(fileIndex);
                    vSize = 1;

	  		      	if (HTMLFileLoaded) 
	  		      	{ //Get the html file size from its size info
	  		      	  Vector<?> sizeV = (Vector<?>)fileData.elementAt(1);  	        //Size info is here
	  		      	  vSize = ((Integer)sizeV.elementAt(0)).intValue();
		        	  vSize += ((Integer)sizeV.elementAt(1)).intValue()<<8;
		        	  vSize += ((Integer)sizeV.elementAt(2)).intValue()<<16;
		        	  vSize += ((Integer)sizeV.elementAt(3)).intValue()<<24;
	   		      	  vSize = vSize & 0x7fffffff;	    	       //Turn off the HTML file flag bit
	  		        } // HTMLFileLoaded
                    if (vSize > 0)
                    {
  		      	    if (gZipWithNames && !rawFiles)
  		      	      zFile = zPath+vHREF.elementAt(fileIndex).getName();
  		      	    else {
	    			  int vSizeLocal = fileData.size();
                	  if ((vSizeLocal == 1) && (fileData.elementAt(0).getClass().isArray()))
                      {
                  	    byte[] bytes = (byte [])fileData.elementAt(0);
                  	    vSizeLocal = bytes.length;
                  	    flashIndex = bytes[0] & 0xff;
                  	    flashIndex += (bytes[1] & 0xff) * 256;
                  	  }
                	  else
                	  {
  		              Vector<?> flashV = (Vector<?>)fileData.elementAt(0);
  		              flashIndex = ((Integer)flashV.elementAt(0)).intValue()&0xff;
  		              int temp = ((((Integer)flashV.elementAt(1)).intValue()&0xff)<<8);
  		              flashIndex += temp;
                  	}
                  	String fstring = "File_";
                  	if (gAmuletOSProject)
                  		fstring = "AOSF_";
  		      		zFile = fstring + convertIntTo4Hex(flashIndex);
  		      	    }

  		            if (fileShouldBeSaved(flashIndex))
                    {
                        if (eWrapCnt++ > 80) 
                        {
                          eWrapCnt = 0;
                          results.append("\r\n");
                          }
                      results.append(".");
  		      	      if (rawFiles)
                        rawOut = new FileOutputStream(new File(outPath, zFile));
                      else 
                      {
                        ZipEntry ze=new ZipEntry(zFile);
        		        zipOut.putNextEntry(ze);
	        		  }

		      	      for (int n=0; n<fileData.size(); n++) 
		      	      { //Write each line in the data here
		      	    
		      	      	int vSizeLocal = fileData.size();
                		if ((vSizeLocal == 1) && (fileData.elementAt(0).getClass().isArray()))
                  		{
                  	  	  raw = (byte [])fileData.elementAt(0);
                  	  	  vSizeLocal = raw.length;
                 	 	}
                		else 
                		{
		      	          Vector<?> v = (Vector<?>)fileData.elementAt(n);
		      	          vSizeLocal = v.size();
                		  if ((vSizeLocal == 1) && (v.elementAt(0).getClass().isArray()))
                		  {
                			raw = (byte [])v.elementAt(0);
                			vSizeLocal = raw.length;
                		  }
                		  else 
                		  {
		        	        raw = new byte[vSizeLocal];
		    		        for (int k = 0; k < vSizeLocal; k++) 
		      		        {
		        		  	  int b = ((Integer)v.elementAt(k)).intValue();
 		      		    	  raw[k] = (byte)b;
	    			        } //end for
                		  }
	      	            } // else
			            if (rawFiles)
                          rawOut.write(raw, 0, vSizeLocal);
                        else
                          zipOut.write(raw, 0, vSizeLocal);
		        	  }
 		            }
		        	  if (rawFiles)
					  {
	                    rawOut.close();
					  }
                      else
                      {
                      	zipOut.closeEntry();
					  }
                  } 
	      	    }
	  		    if (!rawFiles) 
                {
	      	      zipOut.close();
                  if (gEncrypt)
                  {
                	  FileInputStream rawZip = new FileInputStream(tempPath.concat("Prism1234.567"));
	      	    	  encryptZipFile(rawZip, "ENCRYPTION_KEY_PLACEHOLDER", outPath, outFile);
	      	    	  rawZip.close();

                    File cleanUp = new File(tempPath, "Prism1234.567");
                    cleanUp.delete();
                  }
                }
	      	    results.append(">\r\n");
	  		    setTitle("Amulet GEMcompiler: " + outFile + " Saved.");
	  		    results.append("<DONE: " + outFile +" Successfully Saved>\r\n");
        	  }
        	  else if (outFile.lastIndexOf(".pdb")!=-1) 
            {
	  		      setTitle("Amulet PDB Converter: Saving..." + outFile);
				  if (!grb_developer)
				    results.setText("");
				  reFlash = false;
				  File hostFolder = gVcOutputFolder;
				  if (hostFolder == null) { // no studio host: the msd tree is written beside the .pdb
				    saveMsdFiles(outPath);
				    gVcOutputFolder = new File(outPath);
				  }
			      try { save_pdb_from_msd(outPath, outFile, grbProductionWithOS, proPlusLicense); }
			      finally { gVcOutputFolder = hostFolder; }

                setTitle("Amulet PDB Converter: " + outFile + " Saved.");
                results.append("<DONE: " + outFile +" Successfully Saved>\r\n");
 		      }
        	 else if (outFile.lastIndexOf(".msd")!=-1) 
               	    saveMsdFiles(outPath);

          } 
      } 
      catch (Exception e) 
      {
	    got_error(e.getMessage());
	    results.append("ERROR: "+grbErrString+"\r\n");
	    grb_error = -6;
	  }
	htmlOpen.setDirectory(oriPath);
	htmlOpen.setFile(oriFile);
	}
    
    void encryptZipFile(FileInputStream rawFIS, String key, String outPath, String outFile) throws Exception
 {

	 int keyIndex = 0;
	 int keyLength = key.length();
	 byte[] buf = new byte[4096];
	 byte[] security_ram = new byte[keyLength];
	  byte[] encryptionMsg = new byte["Copyright Amulet Technologies 2009-onwards. All Rights Reserved.".length()];

	   for (int i = 0; i < key.length(); i++)
		  security_ram[i] = (byte)key.charAt(i);
	   for (int i = 0; i < "Copyright Amulet Technologies 2009-onwards. All Rights Reserved.".length(); i++)
	   {
		   encryptionMsg[i] = (byte)"Copyright Amulet Technologies 2009-onwards. All Rights Reserved.".charAt(i);
	   }

	 int len;
	 OutputStream os = new FileOutputStream(new File(outPath, outFile));
	 os.write(encryptionMsg);
	 while ((len = rawFIS.read(buf)) > 0)
	 {
	  int j = 0;
      int k = len;

	    while (k-- > 0)
	    {
	     buf[j++] ^= security_ram[keyIndex];
	     security_ram[keyIndex] ^= 67 + security_ram[keyLength-1-keyIndex];
		 keyIndex++;
		 if (keyIndex >= keyLength)
		   keyIndex = 0;
	    }
	  os.write(buf, 0, len);
	 }

	 os.write(encryptionMsg);
	 os.close();
	}

 void decryptZipFile(FileInputStream encryptedFIS, String decryptedFileName, int encryptedFileCnt, String key)throws Exception
 {

	 int keyIndex = 0;
	 int keyLength = key.length();
	 byte[] buf = new byte[4096];
	 byte[] security_ram = new byte[keyLength];
	   for (int i = 0; i < key.length(); i++)
		  security_ram[i] = (byte)key.charAt(i);
	   for (int i = 0; i < "Copyright Amulet Technologies 2009-onwards. All Rights Reserved.".length(); i++)
	   {
		   encryptedFIS.read();
	   }
	   
	   encryptedFileCnt -= 2 * "Copyright Amulet Technologies 2009-onwards. All Rights Reserved.".length();

	 int len;
	 OutputStream os = new FileOutputStream(new File(tempPath, decryptedFileName));
	 while ((len = encryptedFIS.read(buf)) > 0 && encryptedFileCnt != 0)
	 {
	  int j = 0, k = len;
	    while (k > 0)
	    {
	     buf[j++] ^= security_ram[keyIndex];
	     security_ram[keyIndex] ^= 67 + security_ram[keyLength-1-keyIndex];
		 keyIndex++;
		 if (keyIndex >= keyLength)
		   keyIndex = 0;
		 k--;
		 if (--encryptedFileCnt == 0)
			 break;
	    }
	  os.write(buf, 0, len-k);
	 }

	 os.close();
  }
  
  void mapFileHeader() 
  {
    try 
    {
  	  String partNum, tpanel, wxh, manu, sdramP, initF;
	  wxh = cfgWidth_x_HeightDir.substring(0,cfgWidth_x_HeightDir.lastIndexOf(File.separator));
	  manu = cfgManufacturerDir.substring(0,cfgManufacturerDir.lastIndexOf(File.separator));
	  partNum = cfgLCDFileName.substring(0,cfgLCDFileName.lastIndexOf(".tft"));
      tpanel = lcdTPFileName.substring(0, lcdTPFileName.lastIndexOf(".ini"));
	  initF = lcdInitFileName.substring(0, lcdInitFileName.lastIndexOf(".ini"));
      sdramP = boardSDRAMFileName.substring(0, boardSDRAMFileName.lastIndexOf(".sdram"));
      Properties amOSAddress;
      amOSAddress = new Properties();
      FileInputStream tmpStrm;
      int flashUsedByOS = 0;
  	
  	     //OS name and address
  	  tmpStrm = new FileInputStream(userConfigPath.concat("cfgOSAddress.ini"));
  	  amOSAddress.clear();
  	  amOSAddress.load(tmpStrm);	           //load
  	  tmpStrm.close();		    //close

  	  gOSAdrKey = this.buildOSKey();
  	  if (amOSAddress.containsKey(gOSAdrKey)) 
  	  {
        gOSAdrValue = (String) amOSAddress.get(gOSAdrKey);
  	  	gOSAdrKey_Value = gOSAdrKey + "=" + gOSAdrValue;
        flashUsedByOS = (convertInt(gOSAdrValue) & flashPageMask) * flashBytesPerPage;
  	  }
	  defineSB = new StringBuffer("LCD Size: "+wxh+"\r\n");
	  defineSB.append("LCD Manufacturer: "+manu+"\r\n");
	  defineSB.append("LCD Part Number: "+partNum+"\r\n");
	  defineSB.append("Touch Panel: "+tpanel+"\r\n");
	  defineSB.append("Init File: "+initF+"\r\n");
 	  defineSB.append("SDRAM Part Number: "+sdramP+"\r\n");
	  defineSB.append("Size of SDRAM: 0x"+Integer.toHexString(gSdramTotalSize)+"\r\n");
	  defineSB.append("Size of Serial Data Flash: 0x"+Integer.toHexString(gFlashTotalSize)+"\r\n");
      defineSB.append("Serial Data Flash used by OS: 0x"+ Integer.toHexString(flashUsedByOS) + "\r\n");
      if (gAmuletCore == 0)		//Prism Only
	    defineSB.append("Minimum Serial Data Flash Sector: 0x" + Integer.toHexString(flashSegmentSize +1) + "\r\n");
	  defineSB.append("Color Depth: " + gColorDepth + "\r\n\r\n");
      mapFile.write(defineSB.toString().getBytes());
    } 
    catch (Exception e) 
    {
      got_error(e.getMessage());
   	  results.append("ERROR: "+grbErrString+"\r\n");
    }
  }

  void writeMapFile(boolean writingIncFile, boolean full_compile)
  {
    try {
	  if (gAmuletOSProject)
	  {
         mapFile.close();               //Close the written file
		 return;
	  }

      mapFile.close();               //Close the written file
      if (full_compile && grbLinkRequired)
      {
      	File tempMapFile = new File(gMapFilePath.concat(gMapFileName+".partial_compile.map"));
        File realMapFile = new File(gMapFilePath.concat(gMapFileName+".map"));

        realMapFile.delete();
        tempMapFile.renameTo(realMapFile);
        tempMapFile.delete();
      }

      if (writingIncFile)
        writeIncFile();
	}
    catch (Exception e) {
   	  results.append("WARNING: "+e.getMessage()+" not writeable.\r\n");
    }
  }

    private boolean incremental_compilable() {
	return grb_incremental_compilable;
    }

 private void writeIncFile() throws Exception
  {
	int flashIndex = 32;  
	boolean writeable = true;
	OutputStream memMap = null;

	try 
	{
		 memMap = new FileOutputStream(gMapFilePath.concat(gMapFileName+".inc"));
	} 
	catch (Exception e) 
	{
	  writeable = false;
  	  results.append("WARNING: "+e.getMessage()+" not writeable.\r\n");
	}

    try {
      if (writeable) 
      {
  		  String header = "/*      File Name                          Flash Index                   */\r\n";
  		  defineSB = new StringBuffer(header);
  		  memMap.write(defineSB.toString().getBytes());
  		  header = "/*      ---------                          -----------                   */\r\n";
  		  defineSB = new StringBuffer(header);
  		  memMap.write(defineSB.toString().getBytes());
      }

  	  for (int fileIndex=0; fileIndex<vHREF.size(); fileIndex++) 
  	  {   // Write one define line per file
        String zFile = "";

 		String zPath = (vHREF.elementAt(fileIndex)).getParent();
 		if (zPath == null)   zPath = "";
 		else  zPath += File.separator;
        zFile = zPath+vHREF.elementAt(fileIndex).getName();

  	    defineSB = new StringBuffer("#define                                                                                                ");

  	    String zFileName;
  	    int namePad = 0;
        final int NAME_MAX = 36;
  	    if (zFile.lastIndexOf("\\")!=-1)
  	      zFileName = zFile.substring(zFile.lastIndexOf("\\")+1);
  	    else
  	      zFileName = zFile;

  	    String zExtName = "";
	    if (zFileName.contains(".")) 
	    {
  	      int zExt = zFileName.lastIndexOf(".");
  	      zExtName = zFileName.substring(zExt).toLowerCase(Locale.ENGLISH);
  	      if (zExtName.contains("htm"))
  	    	  zFileName = zFileName.substring(0, zExt);
  	    }

  	    if (zFileName.length() > NAME_MAX)  
  	    {
  		  namePad = zFileName.length() - NAME_MAX;
  	    }
  	    
  	    if (!zExtName.contains("htm"))
  	    {
  	      defineSB.replace(0, 7, "/*     ");
  	    }

  	    defineSB.insert(8,zFileName);
  	    String bitmapFlashNumber = "0x"+ Integer.toHexString(flashIndex + fileIndex).toUpperCase(Locale.ENGLISH);
  	    defineSB.insert(45+namePad,bitmapFlashNumber);
  	    defineSB.setLength(65+namePad);
  	    defineSB.append("/*      */\r\n");
         if (writeable)
           memMap.write(defineSB.toString().getBytes());

		}
        if (writeable)
  	    memMap.close();
 	 } catch (Exception e) 
   	 {
      got_error(e.getMessage());
   	  results.append("ERROR:"+grbErrString+"\r\n");
    	}
 	}

  private void clearDirectory(File dir)
  {
      if (dir.isDirectory())
      {
          String[] myFiles = dir.list();
          for (int i = 0; i < myFiles.length; i++)
          {
              File myFile = new File(dir, myFiles[i]);
              myFile.delete();
          }
      }
  }

	
	/**
	* Creates a full PDB file from the saved msd files <p>
	*
	* Transfers the project files (and optionally the OS files) to the created PDB file
	* @param path folder for the created file
	* @param file name of the created file
	* @param with_os whether to include the OS
	*/
	private void save_pdb_from_msd(String path, String file, boolean with_os, boolean proPlusLicense) throws Exception {
		int flashIndex = 0;
		String dbaseName = new String(file);
		
		
		// pdb file format has small limit to the size of the name (32 letters)		
		if (dbaseName.lastIndexOf(".pdb") != -1) {
			int ext = dbaseName.lastIndexOf(".pdb");
			// The name is cut to at most 31 characters before ".pdb" to fit the PDB name field.
			if (ext > 31) ext = 31;
			dbaseName = dbaseName.substring(0, ext);
		}
		

		// create PDB file
		String pdbParams[] = new String[5];
		pdbParams[0] = new String("PDBName="+dbaseName);
		pdbParams[1] = new String("version=" + 2);
		pdbParams[2] = new String("databaseType=MRLN");
		pdbParams[3] = new String("creatorID=uHTM");
		// Pro+ license uses ID seed 0, otherwise 0x2025
		pdbParams[4] = new String("uniqueIDSeed=" + (proPlusLicense ?  0 : 0x2025));

		String filePath = new File(path, file).getCanonicalPath();
		File newPDB = new File(filePath);

		// Any old PDB is removed so the new file is not built on top of stale contents.
		newPDB.delete();// delete existing PDB

		PDBFile pdb = new PDBFile(newPDB, pdbParams);

		gOSAdrKey = buildOSKey();
		
		int verWidth = parseHexInt(lcdWidth);
		int verHeight = parseHexInt(lcdHeight);

		// The width and height are parsed as hex and printed in decimal with a leading "0". For
		// example, lcdWidth "140" gives "0320".
		String resString = gOSAdrKey
		+ "\nRes:" + "0" + verWidth + "x" + "0" + verHeight
		+ "\nLicense:" + gLicenseString 
		+ "\n" + gOSAdrKey_Value;
		
		amuletInfo comment = new amuletInfo(resString);
		
		// set PDB header info
		pdb.setAppInfoBlock(comment);


		// Find the core
		File rootDir = newFile(gVcOutputFolder, "Amulet_msd");
		if(!rootDir.exists()) rootDir.mkdirs();
		File core_file = newFile(rootDir, "core");
		int core = 0;
		if(core_file.exists()) {
			BufferedInputStream is = new BufferedInputStream(new FileInputStream(core_file));
			int length = (int)core_file.length();
			byte[] b = new byte[length];
			is.read(b);
			is.close();
			// The core is the single byte written by saveMsdFiles; any nonzero value selects the
			// 4-byte header. An empty core file makes b[0] throw.
			core = b[0];
		}
		
		// Get the project files
		File project_dir = get_project_dir(gVcOutputFolder.getCanonicalPath());
		File os_dir = get_os_dir(gVcOutputFolder.getCanonicalPath());
		File[] all_files;
		if(with_os) {
			File[] project_files = project_dir.listFiles();
			File[] os_files = os_dir.listFiles();
			// OS records come first, followed by project records, in listFiles order.
			all_files = Arrays.copyOf(os_files, os_files.length + project_files.length);
			System.arraycopy(project_files, 0, all_files, os_files.length, project_files.length);
		} else {
			all_files = project_dir.listFiles();
		}
		for(int i = 0; i < all_files.length; i++) {
			BufferedInputStream is = new BufferedInputStream(new FileInputStream(all_files[i]));
			int length = (int)all_files[i].length();
			byte[] b = new byte[length];
			is.read(b);
			is.close();
			String s = all_files[i].getName();
			int start = s.indexOf("0x");
			String indexStr = s.substring(start);
			// The record's flash index comes from the file name, starting at "0x", and is masked
			// to 16 bits. A name without "0x" makes indexOf return -1 and substring throw.
			flashIndex = (int)parseHexInt(indexStr) & 0xffff;
			uhtRecord rcrd = new uhtRecord();
			if(core != 0) {
				// If core 1, we have to prepend the first 4 bytes
				byte[] bhdr = new byte[4];
				// On core 1 each record gets a 4-byte header: the flash index low byte first, then
				// two zero bytes. For example, index 0x0123 gives 23 01 00 00.
				bhdr[0] = (byte)(flashIndex & 0xff);
				bhdr[1] = (byte)((flashIndex >> 8) & 0xff);
				bhdr[2] = (byte)(0);
				bhdr[3] = (byte)(0);
				rcrd.setBytes(bhdr);
			}
			results.append("<Saving compiled file: " + all_files[i].getName() + ">" + LINEFEED);
			rcrd.setBytes(b);
			
			// Records filtered out here are still read and logged, but not stored.
			if (fileShouldBeSaved(flashIndex)) {
				pdb.addRecord(rcrd);
			}
		}
		pdb.writeFile();
		pdb.close(); // close the pdb file
	}
	
	private void saveMsdFiles(String path) throws Exception
	{
		
		
		File rootDir = newFile(path, "Amulet_msd");
		if(!rootDir.exists()) rootDir.mkdirs();
		// FIRST: Save out the core
		OutputStream core = null;
		core = new FileOutputStream(new File(rootDir, "core"));
		// Only the low byte of the core number is stored; it is read back in save_pdb_from_msd.
		core.write(gAmuletCore & 0xff);
		if(core != null) core.close();

		// SECOND: Save out version
		OutputStream version_file = null;
		version_file = new FileOutputStream(new File(rootDir, "version"));
		version_file.write(OSVersNum.getBytes());
		if(version_file != null) version_file.close();

		// THIRD: Save out debug port
		OutputStream debug_port_file = null;
		debug_port_file = new FileOutputStream(new File(rootDir, "debug_port"));
		// Only the text after the first colon is stored. With no colon, the file is left empty.
		int cPos = gPlayerDebugPort.indexOf(":");
		if (cPos != -1) {
			debug_port_file.write(gPlayerDebugPort.substring(cPos + 1).getBytes());
		}
		if(debug_port_file != null) debug_port_file.close();

		// Set up the directories
		File projectDir = get_project_dir(path);
		File osDir = get_os_dir(path);

		// FOURTH: Actually save the msd files
		for(int u=0; u < uHTML.size(); u++)
		{
			String zFile = vHREF.elementAt(u).getName();
			Vector<?> o = uHTML.elementAt(u);
			// When no relink is needed, only the three special files are rewritten, and the other
			// msd files are kept as they were.
			if( grbLinkRequired || 
					is_special_file_to_be_saved(zFile))// always save out the rttInit, sdramConfig & fontHdr
			{				
				save_single_msd_file(o, projectDir, osDir);
			}
		}
	}	
	private boolean is_special_file_to_be_saved(String filename)
	{
		if(
				filename.equalsIgnoreCase("rttInit.bin") 
				|| filename.equalsIgnoreCase("sdramConfig.bin")
				|| filename.equalsIgnoreCase("fontHdr.auf")
				) {
			return true;
		}
		return false;
	}
	private void save_single_msd_file(Vector<?> o, File projectDir, File osDir) throws Exception {
		if(o != null) {
			// The saved record starts this many bytes into the first chunk, dropping the 4-byte
			// header that core 1 records carry.
			int offset = gAmuletCore == 0 ? 0 : 4; // core 0 doesn't need a 4 byte hdr as core 1 does
			int vSize = 1;
			if(HTMLFileLoaded) {
				// read file's size from Vector
				Vector<?> sizeV = (Vector<?>)o.elementAt(1);
				// The size is bytes 0 to 3, little-endian. Bit 31 is masked off because it carries
				// the ghtml flag. For example, 0x10 0x00 0x00 0x80 gives a size of 16. When no
				// HTML file is loaded, vSize stays 1, so the file is always written.
				vSize = ((Integer) sizeV.elementAt(0)).intValue();
				vSize += ((Integer) sizeV.elementAt(1)).intValue()<<8;
				vSize += ((Integer) sizeV.elementAt(2)).intValue()<<16;
				vSize += ((Integer) sizeV.elementAt(3)).intValue()<<24;
				vSize = vSize&0x7fffffff;	
			}
			if(vSize > 0) {
				// create new UHTM MSD file
				OutputStream ro = null;
				// A cooked record is one byte array. Otherwise the record is a list of vectors
				// holding Integers or single byte arrays.
				if(o.size() == 1 && o.elementAt(0).getClass().isArray()) // single byte array
				{
					// Read in flash index number
					byte[] rs = (byte [])o.elementAt(0); // the vector that has cooked data
					// The flash index is the first two bytes, little-endian. For example, bytes
					// 0x23 0x01 give index 0x0123.
					int flashIndex = (rs[0] & 0xff) ;
					flashIndex += (rs[1] & 0xff) <<8;
					// Find out if ghtml file
					boolean ghtml = (rs[7] << 24 & 0x80000000) == 0x80000000; // need to remove msb (flag) now
					rs[7] &= 0x7f;
					
					// Create out file path
					String fstring = "_";
					String msdFile = fstring + convertIntTo4Hex(flashIndex);
					if(!ghtml) {
						// Determine where to out the file to
						if(isProjectFile(flashIndex)) {
							ro= new FileOutputStream(new File(projectDir, msdFile));						
						} else {
							ro= new FileOutputStream(new File(osDir, msdFile));						
						}
						
						// Append out file at proper offset
						int vSizeLocal = rs.length;
						ro.write(rs, offset, vSizeLocal-offset);
					}
				} else { // find out if ghtml/auf file. we don't save out non-ghtml html files
					Vector<?> flashV = (Vector<?>)o.elementAt(0); // flash index may be vector of 2 or array of 2 entries
					int flashIndex = ((Integer)flashV.elementAt(0)).intValue() & 0xff;
					flashIndex += (((Integer)flashV.elementAt(1)).intValue() & 0xff)<<8;
					Vector<?> sizeV = (Vector<?>)o.elementAt(1);
					int sizemsb = ((Integer)sizeV.elementAt(3)).intValue();
					// Here the ghtml flag is bit 7 of the size's most significant byte, the same
					// flag as in the byte-array branch.
					boolean ghtml = (sizemsb << 24 & 0x80000000) == 0x80000000; // the flag is removed when writing the size
					
					// Create out file path
					String fstring = "_";
					String msdFile = fstring + convertIntTo4Hex(flashIndex);
					if(!ghtml) {
						// Determine where to out the file to
						if(isProjectFile(flashIndex)) {
							ro= new FileOutputStream(new File(projectDir, msdFile));						
						} else {
							ro= new FileOutputStream(new File(osDir, msdFile));						
						}
						
						// Append out file at proper offset
						for(int n = 0; n < o.size(); n++) {
							Vector<?> v = (Vector<?>)o.elementAt(n); // every thing is a vector, in some where it may be byte array
							int vSizeLocal = v.size(); // cache the vectors size
							byte[] raw;
							if(vSizeLocal == 1 && v.elementAt(0).getClass().isArray()) {
								byte[] rs = (byte [])v.elementAt(0); // the vector that has raw data
								vSizeLocal = rs.length;
								raw = new byte[vSizeLocal];
								for(int m=0; m < vSizeLocal; m++) {
									raw[m] = rs[m];
								}
							} else {
								raw = new byte[vSizeLocal];
								for(int k=0;k < vSizeLocal; k++) {
									raw[k] = (byte) ((Integer) v.elementAt(k)).byteValue();
								}
								// Clear the flag in the top byte of the 4 byte size
								if(n == 1 && vSizeLocal == 4) {
									raw[3] = (byte)(raw[3]&0x7f);
								}
							}
							// Only the first vector (the flash index and header) is trimmed by the
							// offset. If it is shorter than the offset, it is written whole.
							if(n == 0 && vSizeLocal >= offset) {
								ro.write(raw, offset, vSizeLocal-offset);
							} else {
								ro.write(raw);			
							}
						}
					}	
				}

				if(ro != null) ro.close(); // close the file
			}
		} 
		else 
		{
			debugOut("got null in save_single_msd_file");
		}
	}
	
	private File get_project_dir(String path) throws Exception
	{
		File projectDir = newFile(path, "Amulet_msd" + File.separator + "project");
		if(!projectDir.exists()) projectDir.mkdirs();
		return projectDir;
	}
	private File get_os_dir(String path) throws Exception
	{
		File osDir = newFile(path, "Amulet_msd" + File.separator + "os");
		if(!osDir.exists()) osDir.mkdirs();
		return osDir;
	}
	
	//////////////////////////////////////////////////////////////////////////
	////////////////////////////////// The Pre-Linker ////////////////////////
	//////////////////////////////////////////////////////////////////////////
	 // Open an input stream for the file, creating it first if missing.
	private FileInputStream get_FileInputStream(String s) throws Exception
	{
		File f = new File(s);
		if(!f.exists()) {
			// An empty file is created so the stream can open. A missing file then reads as empty
			// instead of throwing.
			f.createNewFile();
		} 
		return new FileInputStream(s);
	}
	
	private void saveObjPage(String filename, Vector<?> o) throws Exception {
			// create new .o file
			OutputStream ro = null;;
			ro = new FileOutputStream(new File(gVcOutputFolder, filename + ".o"));
			// A cooked single array has a 4-byte header, which .o files do not keep.
			if(o.size() == 1 && o.elementAt(0).getClass().isArray()) // single byte array, skip its 4 byte hdr
			{
					byte[] rs = (byte [])o.elementAt(0);
					int vSizeLocal = rs.length;
					ro.write(rs, 4, vSizeLocal-4);
			} else {
				byte[] raw = null;
				int vSizeLocal =0;
				for(int n = 0; n < o.size(); n++) {
					Vector<?> v = (Vector<?>)o.elementAt(n); // every thing is a vector, in some where it may be byte array
					vSizeLocal = v.size();
					if(vSizeLocal == 1 && v.elementAt(0).getClass().isArray()) {
						byte[] rs = (byte [])v.elementAt(0); // the vector that has raw data
						raw = rs;
						vSizeLocal = raw.length;
					} else {
						raw = new byte[vSizeLocal];
						for(int k=0;k < vSizeLocal; k++) {
							raw[k] = (byte) ((Integer) v.elementAt(k)).byteValue();
						}
					}
					ro.write(raw);
				}
			}
			if(ro != null) ro.close(); // close the file
			// If a GEMscript token is not resolved, the .o is removed so a broken page is not
			// linked later.
			if(!link_page_for_gs(filename)) {
				File o_file = newFile(gVcOutputFolder, filename + ".o");
				if(o_file.exists()) {
					o_file.delete();
				}
			}
	}
	private void saveLinkPage(String filename, String s) throws Exception
	{
		// write the link file
		OutputStream ro = null;
		ro = new FileOutputStream(new File(gVcOutputFolder, filename));
		ro.write(s.getBytes());
		ro.close(); // close the file
	}
	
	private void create_link_file() throws Exception
	{
		// Without incremental compiling, no link file is produced and grbLinkRequired keeps its
		// prior value.
		if(!incremental_compilable()) return;

		
		boolean need_to_link = false;
		StringBuffer sb = new StringBuffer();
		String linkfile_name = gMapFileName + ".link";
		String cwufile_name = "CustomWidgetsUsed.txt";
		String relink_name = "RELINK";
		grbLinkRequired = false;

		
		// Deal with the HREF files first, skipping fonts
		for(int u=0; u < vHREF.size(); u++) {
			File f = vHREF.elementAt(u);
			// Font (.auf) entries are skipped here because fonts are numbered separately below.
			if(!f.getCanonicalPath().endsWith("auf")) {
				String filename;
				if(f instanceof ImageFile && ((ImageFile)f).isMultiFrame()) {
					filename = f.getCanonicalPath() + "_" + ((ImageFile)f).getName();
				} else {
					filename = f.getCanonicalPath();
				}

				// HREF entries are numbered from baseHREF, while fonts are numbered from 0. Both
				// use the same "index=path" line format.
				sb.append((u+baseHREF) + "=" + filename + LINEFEED);
			}
		}
		// Now deal with the Fonts
		for(int u=0; u < vFonts.size(); u++)
		{
			File f = vFonts.elementAt(u);
			String filename = f.getCanonicalPath();

			sb.append(u + "=" + filename + LINEFEED);
		}
		
		// Now deal with the CustomWidgetsUsed file
		File cwu_file = newFile(gVcOutputFolder, cwufile_name);
		if(cwu_file.exists()) {	
			Map<Integer, String> cwu_map = getHashMapFromCustomWidgetsUsedFile(cwu_file);
			for(Map.Entry<Integer, String> entry : cwu_map.entrySet()) {
				int offset = entry.getKey().intValue();
				String cwname = entry.getValue();
				sb.append(offset+"="+cwname+LINEFEED);				
			}
		}

		File linkfile = newFile(gVcOutputFolder, linkfile_name);
		File relink_file = newFile(gVcOutputFolder, relink_name);
		// The RELINK marker forces a full link and is consumed by deleting it.
		if(relink_file.exists()) {
			grbLinkRequired = true;
			need_to_link = true;
			relink_file.delete();
		} else if(linkfile.exists()) {
			// Test to see if the file is the same as what we want
			BufferedInputStream is = new BufferedInputStream(new FileInputStream(linkfile));
			int length = (int)linkfile.length();
			byte[] lbytes = new byte[length];
			is.read(lbytes);
			is.close();
			// The byte-for-byte comparison uses the default charset, as saveLinkPage does when
			// writing. Any difference in order or content triggers a relink.
			if(!Arrays.equals(sb.toString().getBytes(),lbytes)) {
				grbLinkRequired = true;	
				need_to_link = true;
			}
		} else {
			// The linkfile doesn't exist
			grbLinkRequired = true;							
		}
		// If the linkfile changed, re-create it
		if(grbLinkRequired) {
			// Save new version out
			saveLinkPage(linkfile_name, sb.toString());
			
			// Clear out the old output files
			File msdDir = newFile(gVcOutputFolder, "Amulet_msd");
			if(msdDir.exists()) {
				// The old msd output is cleared so files that are no longer produced do not
				// remain.
				clearDirectory(msdDir);
			}	
			// Only link if we really need to
			if(need_to_link) {
				link_o_files();
			}
		} else {
			//nothing changed, just don't do anything at all
			debugOut("got to point where .link file is the same");
		}
	}

	private void link_o_files() throws Exception
	{
		if(!incremental_compilable()) return;

		if(gVcOutputFolder.isDirectory())
		{
			// Create Filter 
			FileFilter dfilter = new FileFilter() {
				public boolean accept(File f) {
					return f.getName().endsWith(".d");
				}
			};
		    File linkfile = newFile(gVcOutputFolder, gMapFileName + ".link");
		    if(linkfile.exists()) {		
				Map<String, Integer> href_map = getHashMapFromLinkFile(linkfile, false);
				//Get all the .d files in the directory
				File[] dFiles = gVcOutputFolder.listFiles(dfilter);
				for(int i = 0; i < dFiles.length; i++) {
					Map<Integer, String> d_contents = getHashMapFromDFile(dFiles[i]);
					String name = dFiles[i].getName();
					int dExt = name.lastIndexOf(".");
					name = name.substring(0, dExt);
					// Only .d files whose ghtml page is listed in the link file get their .o
					// patched.
					if(href_map.containsKey(homeCodeBase.getCanonicalPath() + File.separator + name + ".ghtml")) {
						File ofile = new File(gVcOutputFolder, name + ".o");				
						BufferedInputStream is = new BufferedInputStream(new FileInputStream(ofile));
						int length = (int)ofile.length();
						byte[] obytes = new byte[length];
						is.read(obytes);
						is.close();
						// Loop through the contents of the .d_file
						for(Map.Entry<Integer, String> entry : d_contents.entrySet()) {
							int offset = entry.getKey().intValue();
							String fname = entry.getValue();
							if(href_map.containsKey(fname)) {
								int idx = href_map.get(fname).intValue();
								// Now we need to put the idx into the .o file at the given offset
								byte idxl = (byte)(idx&0xff);
								byte idxh = (byte)(idx>>8&0xff);
								obytes[offset] = idxl;
								obytes[offset+1] = idxh;
							} else {
								results.append( 	"missing " + fname + " in =" + name + LINEFEED);
							}						
						}
						OutputStream os = new FileOutputStream(ofile);		
						os.write(obytes);
						os.close();
					} else {
						// Orphan .o and .d files are deleted only when more than two ghtml files
						// are known.
						if(vGHTML.size() > 2) {
							results.append( 	".d and/or .o files without a corresponding .ghtml file, so those "
									+ ".o and .d files will be deleted");
							File ofile = new File(gVcOutputFolder, name + ".o");				
							File dfile = new File(gVcOutputFolder, name + ".d");				
							if(dfile.exists()) {
								dfile.delete();
							}
							if(ofile.exists()) {
								ofile.delete();
							}
						}
					}
				}
		    }
		}	
	}
	/*
	 * Deal with GEMscript tokens.
	 * 
	 * Scan through the .d file and get any object file offsets that need to be linked, making
	 * sure that they are found. If any are not found, inform user in "results".
	 * 
	 */
	private boolean link_page_for_gs(String filename) throws Exception
	{
		boolean ret_value = true;
		
		if(gVcOutputFolder.isDirectory())
		{
		    File linkfile = newFile(homeCodeBase, "temp.link_gs");
		    if(linkfile.exists()) {		
				Map<String, Integer> href_map = getHashMapFromLinkFile(linkfile, false);
				Map<String, Integer> href_lowercase_map = getHashMapFromLinkFile(linkfile, true);
				
				File d_file = new File(gVcOutputFolder, filename + ".d");
				File o_file = new File(gVcOutputFolder, filename + ".o");				
				
				Map<Integer, String> d_contents = getHashMapFromDFile(d_file);
				
				BufferedInputStream is = new BufferedInputStream(new FileInputStream(o_file));
				int length = (int)o_file.length();
				byte[] obytes = new byte[length];
				is.read(obytes);
				is.close();
				
				// Loop through the contents of the .d_file
				for(Map.Entry<Integer, String> entry : d_contents.entrySet()) {
					int offset = entry.getKey().intValue();
					String fname = entry.getValue();
					
					// We only care about GEMscript tokens, which start out as __GS_EXEC__<token name>
					if(fname.startsWith("__GS_EXEC__")) {
						// Is this GEMscript token named in the temp.link_gs file?
						if(href_map.containsKey(fname)) {
							// Yes it is. Change the .o to have the correct index
							int idx = href_map.get(fname).intValue();
							// GEMscript tokens are patched as a 32-bit little-endian index at the
							// .d offset.
							byte idx0 = (byte)(idx&0xff);
							byte idx1 = (byte)(idx>>8&0xff);
							byte idx2 = (byte)(idx>>16&0xff);
							byte idx3 = (byte)(idx>>24&0xff);
							obytes[offset] = idx0;
							obytes[offset+1] = idx1;
							obytes[offset+2] = idx2;
							obytes[offset+3] = idx3;
						} 
						
						// Maybe it was named in *different case* than in the file?
						else if(href_lowercase_map.containsKey(fname.toLowerCase(Locale.ENGLISH))) {
							// Yes it is. Change the .o to have the correct index
							int idx = href_lowercase_map.get(fname.toLowerCase(Locale.ENGLISH)).intValue();
							byte idx0 = (byte)(idx&0xff);
							byte idx1 = (byte)(idx>>8&0xff);
							byte idx2 = (byte)(idx>>16&0xff);
							byte idx3 = (byte)(idx>>24&0xff);
							obytes[offset] = idx0;
							obytes[offset+1] = idx1;
							obytes[offset+2] = idx2;
							obytes[offset+3] = idx3;
						} 
						
						// This GEMscript token was not found. Report this back to the user.
						else {
								// The error is reported through got_error and results, and also
								// through grb_error = -4 and compilePassed. The .o is still
								// rewritten below.
								got_error("Attempting to reference unknown GEMscript function named " + fname.substring("__GS_EXEC__".length())
										+ " in page " + filename + LINEFEED);
								results.append("Attempting to reference unknown GEMscript function named " + fname.substring("__GS_EXEC__".length())
										+ " in page " + filename + LINEFEED);
								grb_error = -4;
								compilePassed = false;
								ret_value = false;
						}						
					}		
				}
				// The .o is always rewritten, even when no token was patched.
				OutputStream os = new FileOutputStream(o_file);		
				os.write(obytes);
				os.close();			
		    }
		}	
		return ret_value;
	}

	private void copy_o_files() throws Exception
	{
		boolean new_o_file = false;

		File projectDir = get_project_dir(gVcOutputFolder.getCanonicalPath());

		if (gVcOutputFolder.isDirectory())
		{
			FileFilter filter = new FileFilter()
			{
				public boolean accept(File f)
				{
					return f.getName().endsWith(".o");
				}
			};
			File[] oFiles = gVcOutputFolder.listFiles(filter);

			for (int i = 0; i < oFiles.length; ++i)
			{

				BufferedInputStream is = new BufferedInputStream(new FileInputStream(oFiles[i]));

				int length = (int) oFiles[i].length();
				byte[] obytes = new byte[length];

				is.read(obytes);
				is.close();

				int fileIndex = (int) (obytes[0] & 0xff) + (((int) (obytes[1] & 0xff)) << 8);
				fileIndex &= 0xffff;

				obytes[7] &= 0x7F;

				byte[] b_hdr = Arrays.copyOfRange(obytes, 0, 4);
				byte[] b_body = Arrays.copyOfRange(obytes, 4, length - 2 - 2);
				byte[] b_scrc = Arrays.copyOfRange(obytes, length - 4, length - 2);
				byte[] b_crc = new byte[2];

				Vector<Vector<?>> vfile = new Vector<Vector<?>>();
				Vector<byte[]> v_hdr = new Vector<byte[]>();
				Vector<byte[]> v_body = new Vector<byte[]>();
				Vector<byte[]> v_scrc = new Vector<byte[]>();
				Vector<byte[]> v_crc = new Vector<byte[]>();

				v_hdr.add(b_hdr);

				v_body.add(b_body);
				vfile.addElement(v_body);

				// file index 0x20 carries a secure CRC over its body and the security bytes
				if (fileIndex == 0x20)
				{

					int precrc = computeSecureCRC(vfile);

					byte[] rawSecurityByte = loadSecurityBytes();

					int secCrc = addToCRC(rawSecurityByte, 20, precrc + 0x1234);

					b_scrc[0] = (byte) (secCrc & 0xff);
					b_scrc[1] = (byte) ((secCrc >> 8) & 0xff);
				}
				v_scrc.add(b_scrc);

				vfile.setElementAt(v_hdr, 0);
				vfile.addElement(v_body);
				vfile.addElement(v_scrc);

				int crc = computeFileCRC(vfile);
				b_crc[0] = (byte) (crc & 0xff);
				b_crc[1] = (byte) ((crc >> 8) & 0xff);
				v_crc.add(b_crc);
				vfile.addElement(v_crc);

				String msdFile = new StringBuilder()
						.append("_")
						.append(convertIntTo4Hex(fileIndex))
						.toString();

				File projFile = newFile(projectDir, msdFile);
				if (isFileNewer(oFiles[i], projFile))
				{
					writeVectorToFile(vfile, projFile);
					new_o_file = true;
				}
			}
		}
		if (new_o_file)
		{
			Vector<?> o = addManifestFile(false);
			save_single_msd_file(o, projectDir, get_os_dir(gVcOutputFolder.getCanonicalPath()));

			Vector<?> o2 = addAmxManifestFile(false);
			save_single_msd_file(o2, projectDir, get_os_dir(gVcOutputFolder.getCanonicalPath()));
		}
	}

	public static Map<Integer, String> getHashMapFromDFile(File file)
	{
		Map<Integer, String> mapFileContents = new HashMap<Integer, String>();

		BufferedReader br = null;
		try
		{
			String line = null;
			br = new BufferedReader(new FileReader(file));

			while ((line = br.readLine()) != null)
			{
				String[] parts = line.split("=");

				if (parts.length > 1)
				{
					Integer offset = Integer.parseInt(parts[0].trim());
					String name = parts[1].trim();

					if (!name.equals(""))
						mapFileContents.put(offset, name);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		return mapFileContents;
	}

	public static Map<String, Integer> getHashMapFromLinkFile(File file, boolean tolower)
	{
		Map<String, Integer> linkFileContents = new HashMap<String, Integer>();

		BufferedReader br = null;
		try
		{
			String line = null;
			br = new BufferedReader(new FileReader(file));

			while ((line = br.readLine()) != null)
			{
				String[] parts = line.split("=");

				if (parts.length > 1)
				{
					Integer offset = Integer.parseInt(parts[0].trim());
					String name = parts[1].trim();
					if (tolower)
					{
						name = name.toLowerCase();
					}
					if (!name.equals(""))
						linkFileContents.put(name, offset);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		return linkFileContents;
	}

	public static Map<Integer, String> getHashMapFromCustomWidgetsUsedFile(File file)
	{
		Map<Integer, String> cwuFileContents = new HashMap<Integer, String>();

		BufferedReader br = null;
		try
		{
			String line = null;
			br = new BufferedReader(new FileReader(file));

			int i = 1;
			while ((line = br.readLine()) != null)
			{
				if (!line.equals(""))
					cwuFileContents.put(i++, line);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		return cwuFileContents;
	}

	static void writeVectorToFile(Vector<Vector<?>> v, File file)
	{

		try
		{
			OutputStream os = new FileOutputStream(file);
			int start = Merlinator.isHighPerformanceCore() ? 1 : 0;
			for (int n = start; n < v.size(); n++)
			{
				Vector<?> vloc = v.elementAt(n);
				byte[] rs = (byte[]) vloc.elementAt(0);
				os.write(rs);
			}
			os.close();
		}
		catch (Exception e)
		{
			System.out.println("Exception: " + e);
		}
	}

	private static boolean isFileNewer(File f1, File f2)
	{
		if (f2.exists())
		{
			if (f1.lastModified() > f2.lastModified())
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return true;
		}
	}

	boolean fileShouldBeSaved(int flashIndex)
	{
		if (gUpdateFile)
		{
			if (isUpdateFile(flashIndex))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return true;
		}
	}

	boolean isUpdateFile(int flashIndex)
	{
		if (flashIndex != monoLogoIndex && flashIndex != TCal_ConfigHREF)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	boolean isProjectFile(int flashIndex)
	{
		if (flashIndex >= homeHREF
				|| flashIndex == internalRAMHREF
				|| flashIndex == calendarInitHREF
				|| flashIndex == fontHdrHREF
				|| flashIndex == SDRAM_ConfigHREF)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	int loadProject(File currFile) throws Exception
	{
		int flashSize = 0;
		try
		{
			String tmpZipFile;
			if (currFile.getName().startsWith("raw"))
			{
				tmpZipFile = "Prism7654.321";
			}
			else
			{
				tmpZipFile = "Prism1234.567";
			}

			FileInputStream encryptedZip = new FileInputStream(currFile.getCanonicalPath());
			int ezCnt = encryptedZip.available();
			decryptZipFile(encryptedZip, tmpZipFile, ezCnt, "PROJECT_DECRYPTION_KEY_PLACEHOLDER");
			encryptedZip.close();

			AmuletZip zipC = new AmuletZip(tempPath.concat(tmpZipFile));
			String zipComment = zipC.getComment(500L);

			int zipStart = zipComment.indexOf("GEMcompiler Version");
			if (zipStart != -1)
			{
				zipComment = zipComment.substring(zipStart);
			}
			else
			{
				zipComment = "";
			}

			int osKeyStart = zipComment.indexOf("OS_");
			if (osKeyStart != -1)
			{
				gOSAdrKey_Value = zipComment.substring(osKeyStart);
			}
			else
			{
				gOSAdrKey_Value = "";
			}
			reconstructFromOSKey(gOSAdrKey_Value);

			if (!zipComment.contains(OSVersion.substring(0, OSVersion.lastIndexOf("."))))
			{

				if (!grbGEMstudio)
				{
					new OSDialog(this, true,
							"The *.gem was created using a different version of the GEMcompiler.  You must recompile the HTML source files using this version of the GEMcompiler.")
							.setVisible(true);
				}

				zipC.close();
				setTitle("Amulet GEMcompiler");
				enableFlash_Save(false);
				grb_error = -27;
				throw new FileNotFoundException();
			}

			if (zipComment.contains("Player"))
			{
				new OSDialog(
						this,
						true,
						"The *.gem was created using a GEMcompiler licensed only for the GEM Player.  You must recompile the HTML source files using a GEMcompiler licensed for the Amulet GEM chip. Contact Brightline Devices for more information: support@brightline.example.")
						.setVisible(true);

				zipC.close();
				setTitle("Amulet GEMcompiler");
				enableFlash_Save(false);
				throw new CharConversionException();
			}

			zipC.close();

			loadGlobalConfigs();

			ZipFile zip = new ZipFile(tempPath.concat(tmpZipFile));

			results.append("<Loading Files:");
			int eWrapCnt = 27;
			for (Enumeration<?> e = zip.entries(); e.hasMoreElements();)
			{
				ZipEntry ze = (ZipEntry) e.nextElement();
				String fn = ze.getName();
				File ff = new File(fn);
				vHREF.addElement(ff);

				// wrap the progress dots so the line stays readable
				if (eWrapCnt++ > 80)
				{
					eWrapCnt = 0;
					results.append("\r\n");
				}
				results.append(".");
				BufferedInputStream is = new BufferedInputStream(zip.getInputStream(ze));

				int zeSize = (int) ze.getSize();
				byte[] bytes = new byte[zeSize];
				for (int k = 0; k < zeSize; ++k)
				{
					bytes[k] = (byte) is.read();
				}
				if (bytes[0] == 0x09 && bytes[1] == 0x00)
				{
					notScript = false;
					gProgramWithoutOSCheck = true;
					grbProductionWithOS = true;
				}
				// "MANI" signature marks the manifest file; its CRC is in the last two bytes
				if (bytes[8] == 0x4D && bytes[9] == 0x41 && bytes[10] == 0x4e && bytes[11] == 0x49)
				{
					int crcLocation = zeSize - 2;
					gManifestCrc = (int) (bytes[crcLocation] & 0xff) + (((int) (bytes[crcLocation + 1] & 0xff)) << 8);
				}
				is.close();

				Vector<byte[]> bytesArray = new Vector<byte[]>();
				bytesArray.add(bytes);
				uHTML.addElement(bytesArray);

				flashSize += (((zeSize - 4) + flashSegmentSize) & (~flashSegmentSize));
			}

			results.append(">\r\n");
			zip.close();
			File cleanUp = new File(tempPath, tmpZipFile);
			cleanUp.delete();
			return flashSize;

		}
		catch (Exception e)
		{
			if (e instanceof ZipException)
			{
				throw new Exception("Not a valid *.gem project file");
			}
			else if (e instanceof FileNotFoundException)
			{
				throw new Exception("Project compiled using a different version of the GEMcompiler");
			}
			else if (e instanceof CharConversionException)
			{
				throw new Exception("Project compiled using a \"GEM Player Only\" GEMcompiler");
			}
			else
			{
				throw e;
			}
		}
	}

	int loadPDBProject(File currFile) throws Exception
	{
		int flashSize = 0;
		try
		{
			PDBFile pdb = null;
			pdb = new PDBFile(currFile, "r");

			try
			{
				pdb.readFile(new Record());
			}
			catch (Exception e)
			{
				pdb.close();
				got_error("PDB file I/O Error\r\n");
				results.append(grbErrString);
				grb_error = -29;
				return flashSize;
			}

			String pdbComment = pdb.getAppInfoBlock();

			int osKeyStart = pdbComment.indexOf("OS_", pdbComment.indexOf("License:"));	// the key=value line, not the bare key save_pdb_from_msd puts first
			if (osKeyStart != -1)
			{
				gOSAdrKey_Value = pdbComment.substring(osKeyStart);
			}
			else
			{
				gOSAdrKey_Value = "";
			}
			reconstructFromOSKey(gOSAdrKey_Value);
			loadGlobalConfigs();

			int cnt = 1;
			for (Enumeration<?> e = pdb.getRecords().elements(); e.hasMoreElements();)
			{
				String fn = new StringBuilder().append(pdb.getPDBName()).append(".File # ").append(Integer.toString(cnt++)).toString();

				results.append(new StringBuilder().append("<Loading ").append(fn).append(">\r\n").toString());
				File ff = new File(fn);
				vHREF.addElement(ff);

				Vector<Vector<Integer>> dataFile = new Vector<Vector<Integer>>();
				byte[] pdbBytes = ((Record) e.nextElement()).getBytes();
				Vector<Integer> bytes = new Vector<Integer>(pdbBytes.length, 1);
				if (pdbBytes[0] == 0x09 && pdbBytes[1] == 0x00)
				{
					notScript = false;
					gProgramWithoutOSCheck = true;
					grbProductionWithOS = true;
				}
				if (pdbBytes[8] == 0x4D && pdbBytes[9] == 0x41 && pdbBytes[10] == 0x4e && pdbBytes[11] == 0x49)
				{
					int crcLocation = pdbBytes.length - 2;
					gManifestCrc = (int) (pdbBytes[crcLocation] & 0xff) + (((int) (pdbBytes[crcLocation + 1] & 0xff)) << 8);
				}

				for (int k = 0; k < pdbBytes.length; ++k)
				{
					bytes.addElement(new java.lang.Integer(pdbBytes[k]));
				}
				dataFile.addElement(bytes);
				uHTML.addElement(dataFile);

				flashSize += (((bytes.size() - 4) + flashSegmentSize) & (~flashSegmentSize));
			}
			pdb.close();
			return flashSize;

		}
		catch (Exception e)
		{
			grb_error = -29;
			got_error("PDB file I/O Error\r\n");
			throw e;
		}
	}

	int pdb_to_msd(File currFile) throws Exception
	{
		int flashSize = 0;
		try
		{
			PDBFile pdb = null;
			pdb = new PDBFile(currFile, "r");

			try
			{
				pdb.readFile(new Record());
			}
			catch (Exception e)
			{
				pdb.close();
				got_error("PDB file I/O Error\r\n");
				results.append(grbErrString);
				grb_error = -29;
				return flashSize;
			}

			String pdbComment = pdb.getAppInfoBlock();

			int osKeyStart = pdbComment.indexOf("OS_", pdbComment.indexOf("License:"));	// the key=value line, not the bare key save_pdb_from_msd puts first
			if (osKeyStart != -1)
			{
				gOSAdrKey_Value = pdbComment.substring(osKeyStart);
			}
			else
			{
				gOSAdrKey_Value = "";
			}
			reconstructFromOSKey(gOSAdrKey_Value);
			loadGlobalConfigs();

			File rootDir = newFile(gVcOutputFolder, "Amulet_msd");
			if (!rootDir.exists())
			{
				rootDir.mkdirs();
			}
			OutputStream core = null;
			core = new FileOutputStream(new File(rootDir, "core"));
			core.write((int) (gAmuletCore & 0xff));
			if (core != null)
			{
				core.close();
			}

			OutputStream version_file = null;
			version_file = new FileOutputStream(new File(rootDir, "version"));
			version_file.write((OSVersNum).getBytes());
			if (version_file != null)
			{
				version_file.close();
			}

			File projectDir = get_project_dir(gVcOutputFolder.getCanonicalPath());
			File osDir = get_os_dir(gVcOutputFolder.getCanonicalPath());

			int cnt = 1;
			for (Enumeration<?> e = pdb.getRecords().elements(); e.hasMoreElements();)
			{
				String fn = new StringBuilder().append(pdb.getPDBName()).append(".File # ").append(Integer.toString(cnt++)).toString();

				results.append(new StringBuilder().append("<Loading ").append(fn).append(">\r\n").toString());
				File ff = new File(fn);
				vHREF.addElement(ff);

				byte[] pdbBytes = ((Record) e.nextElement()).getBytes();
				Vector<Integer> bytes = new Vector<Integer>(pdbBytes.length, 1);
				if (pdbBytes[0] == 0x09 && pdbBytes[1] == 0x00)
				{
					notScript = false;
					gProgramWithoutOSCheck = true;
					grbProductionWithOS = true;
				}
				if (pdbBytes[8] == 0x4D && pdbBytes[9] == 0x41 && pdbBytes[10] == 0x4e && pdbBytes[11] == 0x49)
				{
					int crcLocation = pdbBytes.length - 2;
					gManifestCrc = (int) (pdbBytes[crcLocation] & 0xff) + (((int) (pdbBytes[crcLocation + 1] & 0xff)) << 8);
				}

				Vector<byte[]> o = new Vector<byte[]>();
				o.addElement(pdbBytes);

				save_single_msd_file(o, projectDir, osDir);

				flashSize += (((bytes.size() - 4) + flashSegmentSize) & (~flashSegmentSize));
			}

			pdb.close();
			return flashSize;

		}
		catch (Exception e)
		{
			grb_error = -29;
			got_error("PDB file I/O Error\r\n");
			throw e;
		}
	}

	int loadBinary(File currFile) throws Exception
	{

		int tmpByte = 0;
		int dataFileCnt = 0;
		int flashSize = 0;

		vHREF.addElement(currFile);

		results.append(new StringBuilder().append("<Loading File: ").append(currFile.getName()).append(">\r\n").toString());

		BufferedInputStream is = new BufferedInputStream(new FileInputStream(currFile));
		Vector<Vector<Integer>> dataFile = new Vector<Vector<Integer>>();

		Vector<Integer> flashHeader = new Vector<Integer>();
		Vector<Integer> bytes = new Vector<Integer>();

		flashHeader.addElement(new java.lang.Integer(is.read()));
		flashHeader.addElement(new java.lang.Integer(is.read()));
		flashHeader.addElement(new java.lang.Integer(is.read()));
		flashHeader.addElement(new java.lang.Integer(is.read()));

		is.read();
		is.read();
		is.read();
		is.read();
		is.read();
		is.read();
		is.read();
		is.read();

		while (((tmpByte = is.read()) != -1))
		{
			bytes.addElement(new java.lang.Integer(tmpByte));
			dataFileCnt++;
		}

		is.close();

		Vector<Integer> flashSizePlusRevision = new Vector<Integer>();

		flashSizePlusRevision.addElement(new java.lang.Integer(flashSizeNotifier));
		flashSizePlusRevision.addElement(new java.lang.Integer(53));
		flashSizePlusRevision.addElement(new java.lang.Integer(49));
		flashSizePlusRevision.addElement(new java.lang.Integer(49));

		dataFileCnt += 6;

		Vector<Integer> fileSize = new Vector<Integer>();
		fileSize.addElement(new java.lang.Integer((dataFileCnt) & 0xff));
		fileSize.addElement(new java.lang.Integer(((dataFileCnt) >> 8) & 0xff));
		fileSize.addElement(new java.lang.Integer(((dataFileCnt) >> 16) & 0xff));
		fileSize.addElement(new java.lang.Integer(((dataFileCnt) >> 24) & 0xff));

		dataFile.addElement(flashHeader);
		dataFile.addElement(fileSize);
		dataFile.addElement(flashSizePlusRevision);
		dataFile.addElement(bytes);

		int crc = computeFileCRC(dataFile);
		Vector<Integer> fileCRC = new Vector<Integer>();
		fileCRC.addElement(new java.lang.Integer(crc & 0xff));
		fileCRC.addElement(new java.lang.Integer((crc >> 8) & 0xff));
		dataFile.addElement(fileCRC);

		uHTML.addElement(dataFile);

		flashSize += (((dataFileCnt + 4) + flashSegmentSize) & (~flashSegmentSize));

		return flashSize;
	}

	void miOpenPrevious_Action(String fileNumber) throws Exception
	{
		String f = "";
		String d = "";

		if ("0".equals(fileNumber))
		{
			f = cfgConfig.getProperty("File", "");
			d = cfgConfig.getProperty("Directory", "");
			cfgConfig.put("Directory", d);
			cfgConfig.put("File", f);
		}
		else
		{
			f = cfgConfig.getProperty("File_" + fileNumber, "");
			d = cfgConfig.getProperty("Dir_" + fileNumber, "");
			cfgConfig.put("Directory", d);
			cfgConfig.put("File", f);
		}

		if (f.equals("Restore Amulet OS"))
		{
			miRestoreAmuletOS_Action(false, true);
		}
		else
		{
			hVariables.clear();
			hVarTrueOrder.clear();
			miOpen_Action(true, true, false);
		}
	}


	/**
	 * Compiles the selected file and everything it links to into a list of flash records in uHTML.
	 * Each record is a header, a 4-byte size, a 4-byte revision block, the payload and a 2-byte
	 * CRC. Records are placed one after another from gBegAddr, each on a segment boundary.
	 * Generated configuration files are then appended, and a map file is written. gotFile skips
	 * the file dialog. saveStateInfo stores the chosen path. compileOnePage sets gCompileOnePage.
	 */
	void miOpen_Action(boolean gotFile, boolean saveStateInfo, boolean compileOnePage) {
		try {
			int defMode = FileDialog.LOAD;
			String defTitle = "Select an HTML file to be converted to microHTML";
			Properties amOSAddress = new Properties();
			htmlOpen = new FileDialog(this, defTitle, defMode);
			String defDirectory = this.cfgConfig.getProperty("Directory", htmlOpen.getDirectory());
			String defFile = this.cfgConfig.getProperty("File", htmlOpen.getFile());

			// If the dialog is cancelled, defFile becomes null and nothing is compiled.
			if(gotFile == false){
				htmlOpen.setDirectory(defDirectory);
				htmlOpen.setFile(defFile);
				htmlOpen.setVisible(true);
	
				if (htmlOpen.getFile() != null) {
					defFile = htmlOpen.getFile();
					defDirectory = htmlOpen.getDirectory();
				} else {
					htmlOpen.setDirectory(defDirectory);
					htmlOpen.setFile(defFile);
					defFile = null;
				}
			}
			if (defFile != null) {
				htmlOpen.setFile(defFile);
				htmlOpen.setDirectory(defDirectory);
				enableFlash_Save(false);
				swapImage = "";
				gAmuletOSProject = false;
				if (gReprogramOS == false && grb_developer == false) {
					results.setText(""); // clear the results-dialog
				}
				reFlash = false;
				this.setTitle("Amulet GEMcompiler: Compiling...");
				//clear arrays and reload the default values here.
				cbDirList.removeAllElements();
				vHREF.removeAllElements();
				hAbsHREF.clear();
				vAbsHREF.removeAllElements();
				vMacro.removeAllElements();

				//preload font types for APD
				vPFont.removeAllElements();
				preload_vFonts();
				fontHdrNeeded = true;
				rttInitNeeded = true;
				useInternalRAM = true;
				notScript = true;
				HTMLFileLoaded = false;
				int indexHREF = 0;
				IRStringOverflow = 0;
				useCSS = false;
				gNativeJpeg = true;
				gNativeJpegPage = 0xFFFF;
                gBasicStampProject = false;
                gCompileOnePage = false;
		        gGS_DRAW = false;
				gBufferFullProject = false;
				gSaveForGEMPlayer = false;
				gZipWithNames = false;
				gCacheFonts = false;
				gEncrypt = true;
				gBufferFullTypeProject = 0;
		        gAlphaLCDProject = false;
		        gGrayLCDProject = false;
		        gDualFBProject = false;
		        gTDTouchProject = false;
		        gNoClearLCDProject = false;
				gNullTerminateProject = false;
				gReloadIRProject = false;

				gRotate0Project = false;
				gRotate90Project = false;
				gRotate180Project = false;
				gRotate270Project = false;
				gSlaveAckRspProject = false;
				gSlaveNoRspProject = false;
				gUARTDelayProject = false;
				gEnableICE = false;
		        gInstantTransProject = 0xffff;
		        gServerBaud = 115200;
				gPreviousBaud = 115200;
				responseType = 0;
				gTimeOutRate = TIMEOUT_DEFAULT;
				gPaletteIndex = 0xffff;
				gPaletteName = "Amulet.pal";
				gPaletteCRC = 0;
	            gSdramOverflow = 0;
	            guHTMLMaxSize = 0;
				guHTMLBufferSize = 65536;
				gUserThreadIndex = 0;
				initCommandsStr = "";
				initRAMFileStr = "";
				macroFileStr = "";

				htmlCfgCopyrightFile = null;
				htmlCfgInitFile = null;
				htmlCfgLCDFile = "GEMstudio";
				htmlCfgSDRAMFile = null;
				htmlCfgSPIFile = null;
				gLoadInitFile = false;
				gDualBufferCache = false;
	            gDualBufferProj = false;
	            gCachedImgPage = false;
	            gCachedImgProj = false;
				grbLinkRequired = true; //hardcoded to true...

	            if (compileOnePage) {
                    gCompileOnePage = true;
	            }
	             	
				// where to find init files
				gInitFile = new StringBuilder("%CFGPATH%").append(File.separator).append("init").append(File.separator).append(lcdInitFileName).toString();
				codeBase = new File(htmlOpen.getDirectory());
				homeCodeBase = codeBase;
				homeFolder = codeBase;

	            loadPalette(gPaletteName);
			    // Total flash bytes. For example, 4096 pages of 512 bytes give 2097152. A large
			    // enough geometry would overflow int here.
			    gFlashTotalSize = flashPageCount * flashBytesPerPage;
	   			gSdramUsedByProject = guHTMLBufferSize;
	   			//add the frame buffer size to the initial sdram usage of the project
	   			gSdramUsedByProject += ((parseHexInt(lcdWidth) + parseHexInt(lcdWidthBugFixAddon)) * parseHexInt(lcdHeight) *(gColorDepth/8));

				// open the map file
				mapFile = new FileOutputStream(gMapFilePath.concat(gMapFileName + "_OS.map"));
				mapFileHeader();
				//set Pages that the AmuletOS exists on.
				if (defFile.endsWith(".ahtm") || defFile.endsWith(".AHTM") || defFile.endsWith(".ahtml") || defFile.endsWith(".AHTML")) {
					gAmuletOSProject = true;
		            gLoadInitFile = false;
					String aosStr = new File(codeBase, defFile).getCanonicalPath().toLowerCase(Locale.ENGLISH);
	            	hAbsHREF.put(aosStr,"0x0000");
					preload_vFonts();
				}
				newHREF(new File(codeBase, htmlOpen.getFile()));
				//Determines if state information should be updated
				if (saveStateInfo){
					updateStateInfo(codeBase.getPath(), (new File(codeBase, htmlOpen.getFile())).getName());
				}

				uHTML.removeAllElements();
				compilePassed = true;
				boolean loadFile = false;
				// Flash index numbering for linked files starts at 32. baseHREF also lowers the
				// file-count limit checked at the end.
				baseHREF = homeHREF;
	            if(flashType.equalsIgnoreCase(FLASH_TYPE_NOR)){
	            	gBegAddr = 0;
	            }else{
	            	gBegAddr = 0;
	            }
	            gEndAddr = gBegAddr;
				// vHREF can grow while this loop runs, as parsing adds links, so the size is
				// re-read on every pass.
				while ((vHREF.size() > indexHREF) && compilePassed == true) {
					File currFile = vHREF.elementAt(indexHREF++);
					String f = currFile.getName();
					writeToFlash = true;
					if (currFile instanceof ImageFile) { // one of many images in a series (probably an animated gif)
						// An image can never be the first file. Index 0 is the home page and must
						// be HTML.
						if (indexHREF > 1) {
							ImageFile img = (ImageFile) currFile;
							img.frames();
							while (img.hasMoreElements() && compilePassed) {
								String iLabel = ((ImageFile) vHREF.elementAt(indexHREF-1)).getName();
								try {
									Vector<Vector<?>> imageFile = new Vector<Vector<?>>();
									Vector<Integer> flashSizePlusRevision = new Vector<Integer>(); flashSizePlusRevision.addElement(new Integer(flashSizeNotifier)); flashSizePlusRevision.addElement(new Integer(0x35)); flashSizePlusRevision.addElement(new Integer(0x31)); flashSizePlusRevision.addElement(new Integer(0x31));
									Vector<Integer> flashHeader = flashFileHeader(indexHREF-1,gBegAddr,false);
									imageFile.addElement(flashHeader);
									Vector<Integer> fileSize = new Vector<Integer>(); fileSize.addElement(new Integer(0x00)); fileSize.addElement(new Integer(0x00)); fileSize.addElement(new Integer(0x00)); fileSize.addElement(new Integer(0x00)); //Number of bytes all together TO BE INCLUDED LATER
									imageFile.addElement(fileSize);
									imageFile.addElement(flashSizePlusRevision);
									imageFile.addElement(img.nextFrame());
									if(img.isCompressed()) {
										results.append("<Bitmap Compressed " + img.compressionRatio() + "%: " + iLabel + ">\r\n");
									} else {
										results.append("<Bitmap NOT Compressed: " + iLabel + ">\r\n");
									}
									int imageSize;
									// nextFrame may return either a single byte[] or a vector of
									// byte values, so the size is taken from whichever form
									// arrived.
									if (imageFile.lastElement().size() == 1 && imageFile.lastElement().elementAt(0).getClass().isArray()) {
										byte[] rs = (byte[])imageFile.lastElement().elementAt(0);
										imageSize = rs.length;
									} else {
										imageSize = imageFile.lastElement().size();
									}
									// The 6 covers the 4-byte flashSizePlusRevision block and the
									// 2-byte CRC appended later. The 4 added to gEndAddr below
									// covers the size field itself.
									imageSize += 6;

									// The size is stored little-endian in four bytes. For example,
									// 1000 is stored as 0xE8, 0x03, 0x00, 0x00. It must be filled
									// in before computeFileCRC runs, because the CRC covers these
									// bytes and not the zero placeholders.
									fileSize.setElementAt(new Integer((imageSize >> 0)&0xff),0);
									fileSize.setElementAt(new Integer((imageSize >> 8)&0xff),1);;
									fileSize.setElementAt(new Integer((imageSize >> 16)&0xff),2);
									fileSize.setElementAt(new Integer((imageSize >> 24)&0xff),3);
									
									// gEndAddr advances by the record size plus the 4-byte size
									// field, and gBegAddr only catches up at the segment round-up.
									gEndAddr += (imageSize + 4);
									int crc = computeFileCRC(imageFile);
									Vector<Integer> fileCRC = new Vector<Integer>(); fileCRC.addElement(new Integer(crc & 0xFF)); fileCRC.addElement(new Integer((crc >> 8)&0xFF));
									imageFile.addElement(fileCRC);
									uHTML.addElement(imageFile);
									
									img.close();
									long flashRemaining;
							    	// The long cast keeps pages-left times bytesPerPage from
							    	// overflowing int. For example, with 4096 pages, a base page
							    	// of 0x100 and 512 bytes per page, (4096-256)*512 = 1966080
							    	// bytes before this project's use is subtracted. A result of 0
							    	// marks the entry as overflowed.
							    	flashRemaining = (long)(flashPageCount - (baseFlashPage & flashPageMask)) * flashBytesPerPage;
							    	if (flashRemaining > gEndAddr) {
										flashRemaining -= gEndAddr;
							    	} else {
							    		flashRemaining = 0;
							    	}
							    	
	                                int flashIndex = flashHeader.elementAt(0).intValue();
					        		flashIndex += flashHeader.elementAt(1).intValue() << 8;
					        		
					        		defineSB = new StringBuffer(iLabel + " (Image File)   " +
					        				" Flash Index = 0x" + Integer.toHexString(flashIndex) + "\r\n");
					        		for (int i = 0; i < iLabel.length(); i++) {
					        			defineSB.append("=");
					        		}
					        		defineSB.append("\r\n");
					        		defineSB.append("                                                       Flash Used (Remaining)\r\n");
					        		defineSB.append("                                                       ----------------------\r\n");
					        		mapFile.write(defineSB.toString().getBytes());
					        		defineSB = new StringBuffer("                                                                                                            \r\n");
					        		// The map line is a fixed-width row of spaces. The used size
					        		// goes in at column 55 and the remaining size at column 66,
					        		// under the "Flash Used (Remaining)" header.
					        		defineSB.insert(55, "0x" + Integer.toHexString(imageSize + 4));
					                if (flashRemaining > 0) {
					                	defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining) + ")");
					                } else {
					                	// Any entry that runs past the remaining flash bumps this
					                	// counter. A non-zero count makes the method throw after
					                	// compiling, before writeMapFile is reached.
					                	gSdramOverflow++;
					                	defineSB.insert(66, "(overflowed)");
					                } 
					        		defineSB.append("\r\n\r\n");
					        		mapFile.write(defineSB.toString().getBytes());

					        		// Extra animation frames each take their own flash index.
					        		// indexHREF steps past the frame entries, and each frame
					        		// starts on a new segment boundary.
					        		if (img.hasMoreElements()) {
										// Push the end address to the next segment boundary
										gEndAddr += flashSegmentSize;  
										gEndAddr &= ~flashSegmentSize; 
										gBegAddr = gEndAddr;
										indexHREF++;
									}
								} catch (Exception e) {
									results.append("ERROR: " + e.getMessage() + "\r\n");
									got_error(e.getMessage());
									compilePassed = false;
								}
							}
						} else {
							results.append("ERROR: Home page file extension must be .htm or .html\r\n");
							compilePassed = false;
						}
					} else if (f.endsWith(".htm") || f.endsWith(".HTM") || f.endsWith(".html") || f.endsWith(".HTML") || f.endsWith(".ahtml") || f.endsWith(".AHTML")) {	// HTML file
						HTMLFileLoaded = true;
						dir.removeAllElements();
						uiObjCount = 0;
						versionObjectLoaded = false;
						flashIndexObjectLoaded = false;
						codeBase = new File(currFile.getParent());
						allowMETA = false;
						results.append("<Compiling " + f + ">\r\n");
						HTMLParser parser = new HTMLParser(new AmuletFileReader(currFile.getCanonicalPath()), this);
						BufferedReader html = new BufferedReader(parser);
						try {
							try {
								while (html.read() != -1);
							} catch (Exception e) {	// stop_parsing called
								results.append("ERROR: " + f + "(" + parser.getLineCount() + ") -- ");
								if (e instanceof NumberFormatException) {
									results.append("Not a properly formatted number: " + e.getMessage() + "\r\n");
									got_error("Not a properly formatted number: " + e.getMessage());
								} else {
									results.append(e.getMessage() + "\r\n");
									got_error(e.getMessage());
								}
								compilePassed = false;
							}
							if (compilePassed == true) {
								// Non-OS projects must find an OS start address saved under the
								// current settings key. If the key is missing, the compile stops
								// and the OS must be rebuilt at these settings.
								FileInputStream tempStream = get_FileInputStream(userConfigPath.concat("cfgOSAddress.ini"));
								amOSAddress.clear();
								amOSAddress.load(tempStream);
						    	tempStream.close();						    	
						    	gOSAdrKey = buildOSKey();
						    	if (gAmuletOSProject == false) {
						    		if(amOSAddress.containsKey(gOSAdrKey)) {
								    	gOSAdrValue = (String) amOSAddress.get(gOSAdrKey);
								    	gOSAdrKey_Value = gOSAdrKey + "=" + gOSAdrValue;
								    	// baseFlashPage comes from the stored OS address and feeds
								    	// every later flash-remaining calculation.
								    	baseFlashPage = convertInt(gOSAdrValue);
						    		}else {
							    		results.append("WARNING: " + "Current settings have changed. The OS must be compiled at these settings.\r\nGo to File > Restore Amulet OS and program OS files into module. \r\n");
							    		compilePassed=false;
						    		}
						    	}

						        // Built with indexHREF-1 because indexHREF was already advanced
						        // past this file when it was fetched.
						        Vector<Integer> flashHeader = flashFileHeader(indexHREF - 1,gBegAddr,false);
                                Vector<Vector<Integer>> uObj = objResults(f, flashHeader, false);

                                // The header must sit at element 0, so that element 1 is the size
                                // vector read below, before the CRC is computed over the whole
                                // record.
                                uObj.insertElementAt(flashHeader, 0);
                                int crc = computeFileCRC(uObj);
                                Vector<Integer> fileCRC = new Vector<Integer>(); fileCRC.addElement(new Integer(crc & 0xFF)); fileCRC.addElement(new Integer((crc >> 8)&0xFF));
                                uObj.addElement(fileCRC);
                                Vector<?> sizeV = uObj.elementAt(1);

                                //Number of bytes all together INCLUDING the flashHeader, Object Table, Size, and CRC
                                int vSize = (Integer) sizeV.elementAt(0);
                                vSize += ((Integer) sizeV.elementAt(1)).intValue() << 8;
                                vSize += ((Integer) sizeV.elementAt(2)).intValue() << 16;
                                vSize += ((Integer) sizeV.elementAt(3)).intValue() << 24;
                                // The top bit of the stored size is cleared before it is used as a
                                // byte count.
                                vSize &= 0x7fffffff;

                                //New File Address is OLD File Address + Size of the file + size value
                                gEndAddr += (vSize+4);
                                uHTML.addElement(uObj);
                                // Reset page specific flags
                                screenTransition = 0;
                                screenDraw       = 0;
                                UARTModifiers    = 0;
                                gBasicStampPage  = 0xFFFF;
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
    							gTDTouchPage = 0xFFFF;
    							gBackgroundImage = false;
    							gBufferFullPage = 0xFFFF;
    							gReloadIRPage = 0xFFFF;

    							gRotate0Page = 0xFFFF;
    							gRotate90Page = 0xFFFF;
    							gRotate180Page = 0xFFFF;
    							gRotate270Page = 0xFFFF;

                                gServerBaudPage = 0xFFFF;
						        gTimeOutRatePage = 0xFFFF;
						        gPaletteIndexPage = 0xFFFF;
						        gPaletteNamePage = "";
								gBgColor_useIR = 0;
								gBackgroundColor = colorTo24Bit("white");
				                gCachedImgPage = false;
				                gSdramUsedByPage = 0;
							}
						} catch (Exception e) {
							results.append("ERROR: ");
							if (e instanceof NumberFormatException) {
								results.append("Not a properly formatted number: " + e.getMessage() + "\r\n");
								got_error("Not a properly formatted number: " + e.getMessage());
							} else {
								results.append(e.getMessage() + "\r\n");
								got_error(e.getMessage());
							}
							compilePassed = false;
						}
						html.close();
					} else if (f.endsWith(".gem") || f.endsWith(".GEM")) {	// GEM project
						// A .gem file is accepted only as the first file. loadProject replaces
						// vHREF, and setting indexHREF to its size ends the compile loop without
						// compiling the loaded entries.
						if (indexHREF == 1) {
							if (gReprogramOS == false && grb_developer == false) {
								results.setText(""); // clear the results-dialog
							}
							reFlash = false;
							this.setTitle("Amulet GEMcompiler: Loading...");
							//clear array of files(objects only arrays of pointers)
							vHREF.removeAllElements();
							hAbsHREF.clear();
							vAbsHREF.removeAllElements();

							//preload font types for APD
							preload_vFonts();
							//set creation flags
							fontHdrNeeded = false;
							rttInitNeeded = false;
							useInternalRAM = false;
							//so no skipped lcdconfig.bin addin if loading a gem file
							htmlCfgLCDFile = null;
							int flashSize = loadProject(currFile);
							indexHREF = vHREF.size();
							loadFile = true;
                            this.setTitle("Amulet GEMcompiler");
							results.append("<Project Loaded!  Ready to Program " + flashSize + " bytes into Flash>\r\n");
							enableFlash_Save(true);
						} else {
							results.append("ERROR: Invalid file type for hyperlink -- " + f + "\r\n");
							got_error("Invalid file type for page link -- " + f);
							compilePassed = false;
						}
					} else if (f.endsWith(".pdb") || f.endsWith(".PDB")) {	// PDB project
						if (indexHREF == 1) {
							if (grb_developer == false) {
								results.setText(""); // clear the results-dialog
							}
							reFlash = false;
							this.setTitle("Amulet GEMcompiler: Loading...");

							//clear array of files(objects only arrays of pointers)
							vHREF.removeAllElements();
							hAbsHREF.clear();
							vAbsHREF.removeAllElements();

							//preload font types for APD
							preload_vFonts();
							//set creation flags
							fontHdrNeeded = false;
							rttInitNeeded = false;
							useInternalRAM = false;
							//so no skipped lcdconfig.bin addin if loading a gem file
							htmlCfgLCDFile = null;
							int flashSize = loadPDBProject(currFile);
							indexHREF = vHREF.size();
							loadFile = true;
                            this.setTitle("Amulet GEMcompiler");
							results.append("<Project Loaded!  Ready to Program " + flashSize + " bytes into Flash>\r\n");
							enableFlash_Save(true);
						} else {
							results.append("ERROR: Invalid file type for hyperlink -- " + f + "\r\n");
							got_error("Invalid file type for page link -- " + f);
							compilePassed = false;
						}
					} else if (f.endsWith(".AmuletOS")) {	// OS description file
						if (gReprogramOS == false && grb_developer == false) {
							results.setText(""); // clear the results-dialog
						}
						gZipWithNames = true;
						reFlash = false;

						lcdCfgFlag = true;
						htmlCfgLCDFile = null;
						fontHdrNeeded = false;
						rttInitNeeded = false;
						useInternalRAM = false;
						notScript = false;

						this.setTitle("Amulet GEMcompiler: Loading...");
						vHREF.removeAllElements();
						hAbsHREF.clear();
						vAbsHREF.removeAllElements();
						preload_vFonts();
						results.append("OS Description File = " + f + "\r\n");
						// each line names a project or binary to load; '#' starts a comment line
						BufferedReader br = new BufferedReader(new FileReader(currFile));
						int flashSize = 0;
						for (String brl = br.readLine(); brl != null; brl = br.readLine()) {
							if (brl.equalsIgnoreCase("NO_ENCRYPT")) {
								gEncrypt = false;
							} else if (!brl.startsWith("#") && !brl.equalsIgnoreCase("NoFontHdr") && !brl.equalsIgnoreCase("NoInternalRAM")) {
								String basePath = codeBase.getPath();
								File aosFile = newFile(basePath, brl);
								String aosFilename = aosFile.getName();
								if (!aosFile.exists()) {
									results.append("File does not exist -- " + aosFile.getCanonicalPath() + "\r\n");
									got_error("File does not exist -- " + aosFile.getCanonicalPath());
									// A missing file stops reading the remaining lines. The files
									// already loaded are kept and the project is still reported as
									// loaded.
									break;
								}
								if (aosFilename.endsWith(".gem")) {
									flashSize += loadProject(aosFile);
								} else if (aosFilename.endsWith(".pdb")) {
									flashSize += loadPDBProject(aosFile);
								} else if (aosFilename.endsWith(".bin")) {
									flashSize += loadBinary(aosFile);
								}
							}
						}
						br.close();
						indexHREF = vHREF.size();
						loadFile = true;
						results.append("<Project Loaded!  Ready to Save " + flashSize + " bytes into Flash>\r\n");
						this.setTitle("Amulet GEMcompiler");
						enableFlash_Save(true);
					} else if (f.endsWith(".auf") || f.endsWith(".AUF")) {
						// add buffer to end address, add buffer length to size
						if (indexHREF == 1) {
							results.append("ERROR: Invalid file type (" + f + ")\r\n");
							got_error("Invalid file type (" + f + ")");
							compilePassed = false;
						} else {
							Vector<Vector<?>> fontFile = new Vector<Vector<?>>();
							Vector<Integer> flashSizePlusRevision = new Vector<Integer>(); flashSizePlusRevision.addElement(new Integer(flashSizeNotifier)); flashSizePlusRevision.addElement(new Integer(0x35)); flashSizePlusRevision.addElement(new Integer(0x31)); flashSizePlusRevision.addElement(new Integer(0x31));
							Vector<Integer> flashHeader = flashFileHeader(indexHREF - 1,gBegAddr,false);
							fontFile.addElement(flashHeader);
							Vector<Integer> fileSize = new Vector<Integer>(); fileSize.addElement(new Integer(0x00)); fileSize.addElement(new Integer(0x00)); fileSize.addElement(new Integer(0x00)); fileSize.addElement(new Integer(0x00)); //Number of bytes all together for now 0x00's are placeholders.
							fontFile.addElement(fileSize);
							fontFile.addElement(flashSizePlusRevision);
							results.append("<Compiling " + f + ">\r\n");
							BufferedInputStream is = new BufferedInputStream(new FileInputStream(currFile));
							Vector<Integer> bytes = new Vector<Integer>();
							for (int tmpByte = is.read(); tmpByte != -1; tmpByte = is.read()) {
								bytes.addElement(new Integer(tmpByte));
							}
							is.close();

							fontFile.addElement(bytes);
							int fontSize = fontFile.lastElement().size();
							//Actually add 6 to offset CRC and "size" and "Flash Size Notifier"
							fontSize += 6;
							fileSize.setElementAt(new Integer(fontSize & 0xff),0);
							fileSize.setElementAt(new Integer((fontSize >> 8)&0xff),1);
							fileSize.setElementAt(new Integer((fontSize >> 16)&0xff),2);
							fileSize.setElementAt(new Integer((fontSize >> 24)&0xff),3);
							gEndAddr += fontSize+4;

	                        long flashRemaining;
	                        flashRemaining = (long)(flashPageCount - (baseFlashPage & flashPageMask)) * flashBytesPerPage;
	                        if (flashRemaining > gEndAddr) {
	                            flashRemaining -= gEndAddr;
	                        } else {
	                            flashRemaining = 0;
	                        }
	                        int flashIndex = flashHeader.elementAt(0).intValue();
	                        flashIndex += flashHeader.elementAt(1).intValue() << 8;
                    		defineSB = new StringBuffer(f + " (Font File)   " +
                    				" Flash Index = 0x" + Integer.toHexString(flashIndex) + "\r\n");
                    		for (int i = 0; i < f.length(); i++) {
                    			defineSB.append("=");
                    		}
                    		defineSB.append("\r\n");
                    		defineSB.append("                                                       Flash Used (Remaining)\r\n");
                    		defineSB.append("                                                       ----------------------\r\n");
                    		mapFile.write(defineSB.toString().getBytes());
                    		defineSB = new StringBuffer("                                                                                                            \r\n");
                    		defineSB.insert(55, "0x" + Integer.toHexString(fontSize + 4));
                            if (flashRemaining > 0) {
                            	defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining) + ")");
                            } else {
                            	gSdramOverflow++;
                            	defineSB.insert(66, "(overflowed)");
                            } 
                    		defineSB.append("\r\n\r\n");
                    		mapFile.write(defineSB.toString().getBytes());

	                        int crc = computeFileCRC(fontFile);
	                        Vector<Integer> fileCRC = new Vector<Integer>(); fileCRC.addElement(new Integer(crc & 0xFF)); fileCRC.addElement(new Integer((crc >> 8)&0xFF));
	                        fontFile.addElement(fileCRC);
	                        uHTML.addElement(fontFile);
						}
					} else if(f.endsWith(".bin") || f.endsWith(".BIN")){
					    if (indexHREF == 1) {
					    	results.append("ERROR: Invalid file type (" + f + ")\r\n");
							compilePassed = false;
					    } else {
							// Push the start/end address to the next start boundary
					    	int Adesto = 4;
					    	// Rounds gBegAddr up to a multiple of 4*Adesto*(1+flashSegmentSize)
					    	// before a binary is placed; with flashSegmentSize 0xFF that is
					    	// 0x1000, so 0x1300 becomes 0x2000 and an already aligned 0x2000 stays
					    	// put. The mask only works when that product is a power of two.
					    	gBegAddr += 4*Adesto*(1+flashSegmentSize)-1; 
					    	gBegAddr &= ~((4*Adesto*(1+flashSegmentSize))-1); 
							gEndAddr = gBegAddr;
	
							BufferedInputStream is = new BufferedInputStream(new FileInputStream(currFile));
							Vector<Integer> bytes = new Vector<Integer>();
							//Burn off first 12 bytes
							for (int ii = 0; ii < 12; ii++) {
								is.read();
							}
							
							int binFileCnt = 0;
							
							for (int tmpByte = is.read(); tmpByte != -1; tmpByte = is.read()) {
								bytes.addElement(new Integer(tmpByte));
								binFileCnt++;
							}
	
					    	is.close();

							Vector<Vector<Integer>> binFile = new Vector<Vector<Integer>>();
							Vector<Integer> flashHeader = flashFileHeader(indexHREF - 1,gBegAddr,false);
							Vector<Integer> flashSizePlusRevision = new Vector<Integer>(); flashSizePlusRevision.addElement(new Integer(flashSizeNotifier)); flashSizePlusRevision.addElement(new Integer(0x35)); flashSizePlusRevision.addElement(new Integer(0x31)); flashSizePlusRevision.addElement(new Integer(0x31));
							binFileCnt+=6;
							Vector<Integer> fileSize = new Vector<Integer>(); fileSize.addElement(new Integer(binFileCnt & 0xff)); fileSize.addElement(new Integer((binFileCnt >> 8)&0xff)); fileSize.addElement(new Integer((binFileCnt >> 16)&0xff)); fileSize.addElement(new Integer((binFileCnt >> 24)&0xff));

							gEndAddr += binFileCnt+4;

							binFile.addElement(flashHeader);
							binFile.addElement(fileSize);
							binFile.addElement(flashSizePlusRevision);
							binFile.addElement(bytes);
							
							int crc = computeFileCRC(binFile);
							Vector<Integer> fileCRC = new Vector<Integer>(); fileCRC.addElement(new Integer(crc & 0xFF)); fileCRC.addElement(new Integer((crc >> 8)&0xFF));
							binFile.addElement(fileCRC);

							// Push the start/end address to the next start boundary
							gEndAddr += flashSegmentSize;
							gEndAddr &= ~flashSegmentSize;
							gBegAddr = gEndAddr;

							uHTML.addElement(binFile);
							results.append("<Compiling " + f + ">\r\n");
							
							// Push the start/end address to the next start boundary
							gEndAddr += flashSegmentSize;
							gEndAddr &= ~flashSegmentSize;
							gBegAddr = gEndAddr;
					    }
					}
					else if (f.endsWith(".pal") || f.endsWith(".PAL")) {	// Palette File
						Vector<Vector<Integer>> paletteFile = new Vector<Vector<Integer>>();
						Vector<Integer> flashSizePlusRevision = new Vector<Integer>(); flashSizePlusRevision.addElement(new Integer(flashSizeNotifier)); flashSizePlusRevision.addElement(new Integer(0x35)); flashSizePlusRevision.addElement(new Integer(0x31)); flashSizePlusRevision.addElement(new Integer(0x31));
						Vector<Integer> flashHeader = flashFileHeader(indexHREF - 1,gBegAddr,false);
						paletteFile.addElement(flashHeader);
						Vector<Integer> fileSize = new Vector<Integer>(); fileSize.addElement(new Integer(0x00)); fileSize.addElement(new Integer(0x00)); fileSize.addElement(new Integer(0x00)); fileSize.addElement(new Integer(0x00)); //Number of bytes all together for now 0x00's are placeholders.
						paletteFile.addElement(fileSize);
						paletteFile.addElement(flashSizePlusRevision);
						results.append("<Compiling " + f + ">\r\n");
						BufferedInputStream is = new BufferedInputStream(new FileInputStream(currFile));
						Vector<Integer> bytes = new Vector<Integer>();
						int tmpByte = is.read(), i = 1;
						while (tmpByte != -1) {
							//skip the first 24 bytes and keep bytes 25 through 1048
							if (i > 24 && i <= (1048)) {
								bytes.addElement(new Integer(tmpByte));
							}
							tmpByte = is.read();
							i++;
						}
						is.close();
						paletteFile.addElement(bytes);
						int paletteSize = paletteFile.lastElement().size();
						//Actually add 6 to offset CRC and Flash Size Notifier and "size"
						paletteSize += 6;
						fileSize.setElementAt(new Integer(paletteSize & 0xff),0);
						fileSize.setElementAt(new Integer((paletteSize >> 8)&0xff),1);
						fileSize.setElementAt(new Integer((paletteSize >> 16)&0xff),2);
						fileSize.setElementAt(new Integer((paletteSize >> 24)&0xff),3);
						gEndAddr += paletteSize+4;

                        long flashRemaining;
                        flashRemaining = (long)(flashPageCount - (baseFlashPage & flashPageMask)) * flashBytesPerPage;
                        if (flashRemaining > gEndAddr) {
                            flashRemaining -= gEndAddr;
                        } else {
                            flashRemaining = 0;
                        }
                        int flashIndex = flashHeader.elementAt(0).intValue();
                        flashIndex += flashHeader.elementAt(1).intValue() << 8;
                		defineSB = new StringBuffer(f + " (Palette File)   " +
                				" Flash Index = 0x" + Integer.toHexString(flashIndex) + "\r\n");
                		for (int ii = 0; ii < f.length(); ii++) {
                			defineSB.append("=");
                		}
                		defineSB.append("\r\n");
                		defineSB.append("                                                       Flash Used (Remaining)\r\n");
                		defineSB.append("                                                       ----------------------\r\n");
                		mapFile.write(defineSB.toString().getBytes());
                		defineSB = new StringBuffer("                                                                                                            \r\n");
                		defineSB.insert(55, "0x" + Integer.toHexString(paletteSize + 4));
                        if (flashRemaining > 0) {
                        	defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining) + ")");
                        } else {
                        	gSdramOverflow++;
                        	defineSB.insert(66, "(overflowed)");
                        } 
                		defineSB.append("\r\n\r\n");
                		mapFile.write(defineSB.toString().getBytes());
                        
                        int crc = computeFileCRC(paletteFile);
                        Vector<Integer> fileCRC = new Vector<Integer>(); fileCRC.addElement(new Integer(crc & 0xFF)); fileCRC.addElement(new Integer((crc >> 8)&0xFF));
                        paletteFile.addElement(fileCRC);

                        uHTML.addElement(paletteFile);
						
					}
					else {
						results.append("ERROR: Invalid file type (" + f + ")\r\n");
						got_error("ERROR: Invalid file type (" + f + ")\r\n");
						compilePassed = false;
					}
					// Push the start/end address to the next start boundary
					gEndAddr += flashSegmentSize;
					gEndAddr &= ~flashSegmentSize;
					gBegAddr = gEndAddr;
				}
				if (fontHdrNeeded && compilePassed) {
					// fontHdr holds 16 entries per font, so 4080 entries is 255 fonts.
					if (fontHdr.size() > maxFontHdrSize) {
						compilePassed = false;
						this.setTitle("Amulet GEMcompiler: Compile Failed");
						enableFlash_Save(false);
						throw new Exception("Exceeded maximum number of fonts in the project. " + ((fontHdr.size() - maxFontHdrSize + FH_ENTRY) / FH_ENTRY) + " font(s) over the limit.");
					}
					newHREFwoPath("fontHdr.auf");
					Vector<Vector<Integer>> fontHdrFile = new Vector<Vector<Integer>>();
					Vector<Integer> fileSize = new Vector<Integer>();
					Vector<Integer> flashSizePlusRevision = new Vector<Integer>();
					Vector<Integer> fontCount = new Vector<Integer>();
					Vector<Integer> moFileName = new Vector<Integer>();
					indexHREF++;

					// Fixed flash indexes are used for generated files: 15 for the font header, 6
					// for internal RAM, 3 for LCD, 1 for SDRAM, 4 for touch calibration, 29 for
					// RTT, 14 for the OS key and 65535 for disableMsd.
					Vector<Integer> flashHeader = flashFileHeader(fontHdrHREF,gBegAddr,true);

					flashSizePlusRevision.addElement(new Integer(flashSizeNotifier));
					flashSizePlusRevision.addElement(new Integer(0x35));
					flashSizePlusRevision.addElement(new Integer(0x31));
					flashSizePlusRevision.addElement(new Integer(0x31));
					int fhCount = (fontHdr.size()/FH_ENTRY);

					if (gCacheFonts) { // set msb of fontHdrCount if gCacheFonts flag is set
						// The most significant bit of the font count flags cached fonts. The
						// remaining bits are the count, fontHdr.size()/16.
						fhCount |= 0x80000000;
					}

					fontCount.addElement(new Integer((fhCount >> 0)&0xff));
					fontCount.addElement(new Integer((fhCount >> 8)&0xff));
					fontCount.addElement(new Integer((fhCount >> 16)&0xff));
					fontCount.addElement(new Integer((fhCount >> 24)&0xff));

					moFileName.addElement(new Integer(0x00)); moFileName.addElement(new Integer(0x00)); moFileName.addElement(new Integer(0x00)); moFileName.addElement(new Integer(0x00));

					// The size is the header entries plus the 4-byte revision block, the 2-byte
					// CRC, the 4-byte count and the 4-byte override-name field.
					int fhSize = fontHdr.size() + 4 + 2 +fontCount.size() + moFileName.size();
					fileSize.addElement(new Integer(fhSize & 0xff));
					fileSize.addElement(new Integer((fhSize >> 8)&0xff));
					fileSize.addElement(new Integer((fhSize >> 16)&0xff));
					fileSize.addElement(new Integer((fhSize >> 24)&0xff));
					gEndAddr += fhSize + 4;

					fontHdrFile.addElement(flashHeader);
					fontHdrFile.addElement(fileSize);
					fontHdrFile.addElement(flashSizePlusRevision);
					fontHdrFile.addElement(fontCount);
					//Names of Media Override files for Fonts.
					fontHdrFile.addElement(moFileName);
					fontHdrFile.addElement(fontHdr);
	                long flashRemaining;
	                flashRemaining = (long)(flashPageCount - (baseFlashPage & flashPageMask)) * flashBytesPerPage;
	                if (flashRemaining > gEndAddr) {
	                    flashRemaining -= gEndAddr;
	                } else {
	                    flashRemaining = 0;
	                }
	                int flashIndex = flashHeader.elementAt(0).intValue();
	                flashIndex += flashHeader.elementAt(1).intValue() << 8;
            		defineSB = new StringBuffer("fontHdr.auf (Font Header File)   " +
            				" Flash Index = 0x" + Integer.toHexString(flashIndex) + "\r\n");
            		defineSB.append("===========");
            		defineSB.append("\r\n");
            		defineSB.append("                                                       Flash Used (Remaining)\r\n");
            		defineSB.append("                                                       ----------------------\r\n");
            		mapFile.write(defineSB.toString().getBytes());
            		defineSB = new StringBuffer("                                                                                                            \r\n");
            		defineSB.insert(55, "0x" + Integer.toHexString(fhSize + 4));
                    if (flashRemaining > 0) {
                    	defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining) + ")");
                    } else {
                    	gSdramOverflow++;
                    	defineSB.insert(66, "(overflowed)");
                    } 
            		defineSB.append("\r\n\r\n");
            		mapFile.write(defineSB.toString().getBytes());

                    int crc = computeFileCRC(fontHdrFile);
                    Vector<Integer> fileCRC = new Vector<Integer>(); fileCRC.addElement(new Integer(crc & 0xFF)); fileCRC.addElement(new Integer((crc >> 8)&0xFF));
                    fontHdrFile.addElement(fileCRC);
					uHTML.addElement(fontHdrFile);
					results.append("<Compiling fontHdr.auf>\r\n");

					// Push the start/end address to the next start boundary
					gEndAddr += flashSegmentSize;
					gEndAddr &= ~flashSegmentSize;
					gBegAddr = gEndAddr;
				}
				if (useInternalRAM && compilePassed) {	// create and write basic internalRAM file
					if (gAmuletOSProject == false) {
						try {
							if (initRAMFileStr.equals("")) {
								newHREFwoPath("internalRAM.bin");
								results.append("<Compiling internalRAM.bin>\r\n");
							} else {
								newHREFwoPath(initRAMFileStr);
								results.append("<Compiling " + initRAMFileStr + ">\r\n");
							}

							Vector<Vector<Integer>> internalRAMfile = new Vector<Vector<Integer>>();
							Vector<Integer> fileSize = new Vector<Integer>();
							Vector<Integer> internalRAMdata = new Vector<Integer>();
							Vector<Integer> flashHeader = new Vector<Integer>();
							indexHREF++;

							if(flashType.equalsIgnoreCase(FLASH_TYPE_NOR)){
								flashHeader = flashFileHeader(internalRAMHREF,gBegAddr,true);
							}else{
						    	flashHeader = flashFileHeader(internalRAMHREF,gBegAddr,true);
							}
							Vector<Integer> flashSizePlusRevision = new Vector<Integer>(); flashSizePlusRevision.addElement(new Integer(flashSizeNotifier)); flashSizePlusRevision.addElement(new Integer(0x35)); flashSizePlusRevision.addElement(new Integer(0x31)); flashSizePlusRevision.addElement(new Integer(0x31));

							if(gAmuletOSProject== true) {
								for (int i = 0; i < 4; i++) {
									internalRAMdata.addElement(new Integer(0x00));
								}
							} else {
								//Strings
								for (int i = 0; i < (defaultMaxIRString * defaultStringLength); i++) {
									internalRAMdata.addElement(new Integer(0x00));
								}
								//Bytes
								for (int i = 0; i < defaultMaxIRByte; i++) {
									internalRAMdata.addElement(new Integer(0x00));
								}
								//Words
								for (int i = 0; i < defaultMaxIRWord; i++) {
									internalRAMdata.addElement(new Integer(0x00));
									internalRAMdata.addElement(new Integer(0x00));
								}
								//24-bit Colors
								for (int i = 0; i < defaultMaxIRColor; i++) {
									internalRAMdata.addElement(new Integer(0x00));
									internalRAMdata.addElement(new Integer(0x00));
									internalRAMdata.addElement(new Integer(0x00));
									// The last byte of each four-byte colour is 0xff. The first
									// three bytes are zero.
									internalRAMdata.addElement(new Integer(0xff));
								}
								//RPCs
								for (int i = 0; i < defaultMaxIRRPC; i++) {
									internalRAMdata.addElement(new Integer(0x00));
								}
								//Opcodes
								for (int i = 0; i < defaultMaxOpcodes; i++) {
									internalRAMdata.addElement(new Integer(0x00));
								}
							}
							//here are the commands given in the init file
							if (gAmuletOSProject == false) {
								if (initRAMFileStr.equals("") == false) {
									// The init file and the protocol command files write into the
									// zeroed table in place, so its layout above must match what
									// they index.
									initInternalRAM(internalRAMdata);	//internal ram init parser
								}
								String scratchString = globalConfigPath + "Protocol" + File.separator + "defaultCommands.ini";
								// The CRC protocol swaps in a different default command file. The
								// page-specific commands are applied after the defaults, so they
								// win.
								if (gCrcProtocolProject) {
									scratchString = globalConfigPath + "Protocol" + File.separator + "defaultCrcCommands.ini";
								}
								initProtocolOpcodes(scratchString, internalRAMdata);	//read in the standard commands
								if (initCommandsStr.equals("") == false) {			//read in page specific commands
									scratchString = homeFolder.getPath().concat(initCommandsStr);
									initProtocolOpcodes(scratchString, internalRAMdata);
								}
							}
							int irSize = (internalRAMdata.size()+4+2);
							fileSize.addElement(new Integer(irSize & 0xff));
							fileSize.addElement(new Integer((irSize >> 8)&0xff));
							fileSize.addElement(new Integer((irSize >> 16)&0xff));
							fileSize.addElement(new Integer((irSize >> 24)&0xff));
							if (flashType.equalsIgnoreCase(FLASH_TYPE_NOR)){
								gEndAddr += irSize+4;
							} else {
								gEndAddr += irSize+4;
							}
							internalRAMfile.addElement(flashHeader);
							internalRAMfile.addElement(fileSize);
							internalRAMfile.addElement(flashSizePlusRevision);
							internalRAMfile.addElement(internalRAMdata);

							long flashRemaining;
							flashRemaining = (long)(flashPageCount - (baseFlashPage & flashPageMask)) * flashBytesPerPage;
							if (flashRemaining > gEndAddr) {
								flashRemaining -= gEndAddr;
							} else {
								flashRemaining = 0;
							}
							int flashIndex = flashHeader.elementAt(0).intValue();
							flashIndex += flashHeader.elementAt(1).intValue() << 8;
							defineSB = new StringBuffer("internalRAM.bin (InternalRAM File)   " +
	            					" Flash Index = 0x" + Integer.toHexString(flashIndex) + "\r\n");
	            			defineSB.append("===============");
	            			defineSB.append("\r\n");
	            			defineSB.append("                                                       Flash Used (Remaining)\r\n");
	            			defineSB.append("                                                       ----------------------\r\n");
	            			mapFile.write(defineSB.toString().getBytes());
	            			defineSB = new StringBuffer("                                                                                                            \r\n");
	            			defineSB.insert(55, "0x" + Integer.toHexString(irSize + 4));
	                        if (flashRemaining > 0) {
	                        	defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining) + ")");
	                        } else {
	                        	gSdramOverflow++;
	                        	defineSB.insert(66, "(overflowed)");
	                        } 
	                		defineSB.append("\r\n\r\n");
	                		mapFile.write(defineSB.toString().getBytes());

	                		int crc = computeFileCRC(internalRAMfile);
							Vector<Integer> fileCRC = new Vector<Integer>(); fileCRC.addElement(new Integer(crc & 0xFF)); fileCRC.addElement(new Integer((crc >> 8)&0xFF));
							internalRAMfile.addElement(fileCRC);
							uHTML.addElement(internalRAMfile);
							
							// Push the start/end address to the next start boundary
							gEndAddr += flashSegmentSize;
							gEndAddr &= ~flashSegmentSize;
							gBegAddr = gEndAddr;

						} catch (Exception e) {
							results.append("ERROR: " + e.getMessage() +"\r\n");
							got_error(e.getMessage());
                            compilePassed = false;
                            this.setTitle("Amulet GEMcompiler: Compile Failed");
                            enableFlash_Save(false);

						}
					}
				}
				// gGoodCompile is set before the checks below. Only the compile-failed path clears
				// it.
				gGoodCompile = true;
				if (compilePassed) {
					if (gAmuletOSProject == true) {
						Vector<Integer> flashSizePlusRevision = new Vector<Integer>(); flashSizePlusRevision.addElement(new Integer(flashSizeNotifier)); flashSizePlusRevision.addElement(new Integer(0x35)); flashSizePlusRevision.addElement(new Integer(0x31)); flashSizePlusRevision.addElement(new Integer(0x31));
						Vector<Integer> fileSize = new Vector<Integer>();
						Vector<Integer> lcdCfgData = new Vector<Integer>();
						Vector<Vector<Integer>> lcdCfgFile = new Vector<Vector<Integer>>();
						updateLCDSettings();
						indexHREF++;

				  		Vector<Integer> flashHeader = flashFileHeader(LCD_ConfigHREF,gBegAddr,true);
						lcdCfgAddr = gBegAddr;

						for(int i = 0; i < LCD_CONFIG_COUNT; i++){
							lcdCfgData.addElement(new Integer(lcdCfg[i]));
						}
						int lcSize = (lcdCfgData.size()+4+2);
						fileSize.addElement(new Integer(lcSize & 0xff));
						fileSize.addElement(new Integer((lcSize >> 8)&0xff));
						fileSize.addElement(new Integer((lcSize >> 16)&0xff));
						fileSize.addElement(new Integer((lcSize >> 24)&0xff));
						gEndAddr += (lcSize+4);

						lcdCfgFile.addElement(flashHeader);
						lcdCfgFile.addElement(fileSize);
						lcdCfgFile.addElement(flashSizePlusRevision);
						lcdCfgFile.addElement(lcdCfgData);

						long flashRemaining;
						flashRemaining = (long)(flashPageCount - (baseFlashPage & flashPageMask)) * flashBytesPerPage;
						if (flashRemaining > gEndAddr) {
							flashRemaining -= gEndAddr;
						} else {
							flashRemaining = 0;
						}
						int flashIndex = flashHeader.elementAt(0).intValue();
						flashIndex += flashHeader.elementAt(1).intValue() << 8;
						defineSB = new StringBuffer("lcdConfig.bin (LCD Configuration File)   " +
	            				" Flash Index = 0x" + Integer.toHexString(flashIndex) + "\r\n");
	            		defineSB.append("=============");
	            		defineSB.append("\r\n");
	            		defineSB.append("                                                       Flash Used (Remaining)\r\n");
	            		defineSB.append("                                                       ----------------------\r\n");
	            		mapFile.write(defineSB.toString().getBytes());
	            		defineSB = new StringBuffer("                                                                                                            \r\n");
	            		defineSB.insert(55, "0x" + Integer.toHexString(lcSize + 4));
	                    if (flashRemaining > 0) {
	                    	defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining) + ")");
	                    } else {
	                    		gSdramOverflow++;
	                    	defineSB.insert(66, "(overflowed)");
	                    } 
	            		defineSB.append("\r\n\r\n");
	            		mapFile.write(defineSB.toString().getBytes());

	            		int crc = computeFileCRC(lcdCfgFile);
	            		Vector<Integer> fileCRC = new Vector<Integer>(); fileCRC.addElement(new Integer(crc & 0xFF)); fileCRC.addElement(new Integer((crc >> 8)&0xFF));
	            		lcdCfgFile.addElement(fileCRC);
						// This is a reference comparison against the "GEMstudio" literal set at
						// the start. The LCD config is added for OS builds, or once htmlCfgLCDFile
						// has been set to any other value.
						if (gAmuletOSProject || htmlCfgLCDFile != "GEMstudio") {
							uHTML.addElement(lcdCfgFile);
	                        if(gAmuletOSProject == true){
	                            newHREFwoPath("lcdConfig.bin");
	                            results.append("<Compiling LCD Configuration file>\r\n");
	                        }else{
	                            newHREFwoPath("lcdConfigProject.bin");
	                            results.append("<Compiling LCD Configuration file>\r\n");
	                        }

							// Push the start/end address to the next start boundary
							gEndAddr += flashSegmentSize;
							gEndAddr &= ~flashSegmentSize;
							gBegAddr = gEndAddr;
						}
					}

					if (gAmuletOSProject == false && notScript) {
						Vector<Integer> flashSizePlusRevision = new Vector<Integer>(); flashSizePlusRevision.addElement(new Integer(flashSizeNotifier)); flashSizePlusRevision.addElement(new Integer(0x35)); flashSizePlusRevision.addElement(new Integer(0x31)); flashSizePlusRevision.addElement(new Integer(0x31));
						Vector<Integer> fileSize = new Vector<Integer>();
						Vector<Integer> sdramCfgData = new Vector<Integer>();
						Vector<Vector<Integer>> sdramCfgFile = new Vector<Vector<Integer>>();
						updateSDRAMSettings();
						indexHREF++;

						Vector<Integer> flashHeader = flashFileHeader(SDRAM_ConfigHREF,gBegAddr,true);

						for(int i = 0; i < SDRAM_CONFIG_COUNT; i++){
							sdramCfgData.addElement(new Integer(sdramCfg[i]));
						}
						int scSize = (sdramCfgData.size()+4+2);
						fileSize.addElement(new Integer(scSize & 0xff));
						fileSize.addElement(new Integer((scSize >> 8)&0xff));
						fileSize.addElement(new Integer((scSize >> 16)&0xff));
						fileSize.addElement(new Integer((scSize >> 24)&0xff));
						gEndAddr += scSize+4;

						sdramCfgFile.addElement(flashHeader);
						sdramCfgFile.addElement(fileSize);
						sdramCfgFile.addElement(flashSizePlusRevision);
						sdramCfgFile.addElement(sdramCfgData);
						int crc = computeFileCRC(sdramCfgFile);
						Vector<Integer> fileCRC = new Vector<Integer>(); fileCRC.addElement(new Integer(crc & 0xFF)); fileCRC.addElement(new Integer((crc >> 8)&0xFF));
						sdramCfgFile.addElement(fileCRC);
						uHTML.addElement(sdramCfgFile);

						newHREFwoPath("sdramConfig.bin");
						results.append("<Compiling SDRAM Configuration file>\r\n");

						// Push the start/end address to the next start boundary
						gEndAddr += flashSegmentSize;
						gEndAddr &= ~flashSegmentSize;
						gBegAddr = gEndAddr;

					}

					//compile in the touchpanel calibration for the Amulet OS or when calibration is forced
					if (gAmuletOSProject || (lcdForceCalibration.equalsIgnoreCase("true") && notScript)) {
						Vector<Integer> flashSizePlusRevision = new Vector<Integer>(); flashSizePlusRevision.addElement(new Integer(flashSizeNotifier)); flashSizePlusRevision.addElement(new Integer(0x35)); flashSizePlusRevision.addElement(new Integer(0x31)); flashSizePlusRevision.addElement(new Integer(0x31));
						Vector<Integer> fileSize = new Vector<Integer>();
						Vector<Integer> tCalCfgData = new Vector<Integer>();
						Vector<Vector<Integer>> tCalCfgFile = new Vector<Vector<Integer>>();
						updateTCalSettings();
						indexHREF++;

						Vector<Integer> flashHeader = flashFileHeader(TCal_ConfigHREF,gBegAddr,true);

						for(int i = 0; i < TCAL_CONFIG_COUNT; i++){
							tCalCfgData.addElement(new Integer(tCalCfg[i]));
						}
						int tcSize = (tCalCfgData.size()+4+2);
						fileSize.addElement(new Integer(tcSize & 0xff));
						fileSize.addElement(new Integer((tcSize >> 8)&0xff));
						fileSize.addElement(new Integer((tcSize >> 16)&0xff));
						fileSize.addElement(new Integer((tcSize >> 24)&0xff));
						gEndAddr += tcSize+4;

						tCalCfgFile.addElement(flashHeader);
						tCalCfgFile.addElement(fileSize);
						tCalCfgFile.addElement(flashSizePlusRevision);
						tCalCfgFile.addElement(tCalCfgData);
						int crc = computeFileCRC(tCalCfgFile);
						Vector<Integer> fileCRC = new Vector<Integer>(); fileCRC.addElement(new Integer(crc & 0xFF)); fileCRC.addElement(new Integer((crc >> 8)&0xFF));
						tCalCfgFile.addElement(fileCRC);
						uHTML.addElement(tCalCfgFile);

						newHREFwoPath("tCalConfig.bin");
						results.append("<Compiling Touchpanel Calibration Configuration file>\r\n");

						// Push the start/end address to the next start boundary
						gEndAddr += flashSegmentSize;
						gEndAddr &= ~flashSegmentSize;
						gBegAddr = gEndAddr;
					}
					if (gAmuletOSProject == false && notScript && rttInitNeeded) {
												
						//Dynamic creation of init data		
						Calendar cal = Calendar.getInstance();
						int year = cal.get(Calendar.YEAR); 
						// Calendar months start at 0, so 1 is added. The year is stored as two
						// little-endian bytes. The other fields are single bytes, from the local
						// clock at compile time.
						int month = cal.get(Calendar.MONTH) + 1; //1 added as January = 0
						int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);					 
						int dayOfWeek =  cal.get(Calendar.DAY_OF_WEEK);
						int hour = cal.get(Calendar.HOUR_OF_DAY);
						int minute = cal.get(Calendar.MINUTE);
						int second = cal.get(Calendar.SECOND);
						
						Vector<Integer> rttFlashSizePlusRevision = new Vector<Integer>(); rttFlashSizePlusRevision.addElement(new Integer(flashSizeNotifier)); rttFlashSizePlusRevision.addElement(new Integer(0x35)); rttFlashSizePlusRevision.addElement(new Integer(0x31)); rttFlashSizePlusRevision.addElement(new Integer(0x31));
						Vector<Integer> rttInitFileSize = new Vector<Integer>();
						Vector<Integer> rttInitData = new Vector<Integer>();
						Vector<Vector<Integer>> rttInitFile = new Vector<Vector<Integer>>();
						indexHREF++;
						Vector<Integer> rttFlashHeader = flashFileHeader(calendarInitHREF,gBegAddr,true);
						//DLR Stuff
						rttInitData.addElement(new Integer(0x00)); //0x00
						rttInitData.addElement(new Integer(0x00));
						rttInitData.addElement(new Integer(0x00));
						rttInitData.addElement(new Integer(0x00)); //0x03
						//TL Stuff
						rttInitData.addElement(new Integer((year & 0xff))); //0x04
						rttInitData.addElement(new Integer((year >> 8)&0xff)); //0x05
						rttInitData.addElement(new Integer((month & 0xff))); //0x06
						rttInitData.addElement(new Integer((dayOfMonth & 0xff))); //0x07
						rttInitData.addElement(new Integer((dayOfWeek & 0xff))); //0x08
						rttInitData.addElement(new Integer((hour & 0xff))); //0x09
						rttInitData.addElement(new Integer((minute & 0xff))); //0x0A
						rttInitData.addElement(new Integer((second & 0xff))); //0x0B
						
						int rttSize = (rttInitData.size()+4+2);
						
						rttInitFileSize.addElement(new Integer(rttSize & 0xff));
						rttInitFileSize.addElement(new Integer((rttSize >> 8)&0xff));
						rttInitFileSize.addElement(new Integer((rttSize >> 16)&0xff));
						rttInitFileSize.addElement(new Integer((rttSize >> 24)&0xff));
						gEndAddr += rttSize+4;
						
						rttInitFile.addElement(rttFlashHeader);
						rttInitFile.addElement(rttInitFileSize);
						rttInitFile.addElement(rttFlashSizePlusRevision);
						rttInitFile.addElement(rttInitData);
						int crc = computeFileCRC(rttInitFile);
						Vector<Integer> rttFileCRC = new Vector<Integer>(); rttFileCRC.addElement(new Integer(crc & 0xFF)); rttFileCRC.addElement(new Integer((crc >> 8)&0xFF));
						rttInitFile.addElement(rttFileCRC);
						uHTML.addElement(rttInitFile);
						
						newHREFwoPath("rttInit.bin");
						results.append("<Adding Real Time Timer Initialization file>\r\n");

						// Push the start/end address to the next start boundary
						gEndAddr += flashSegmentSize;
						gEndAddr &= ~flashSegmentSize;
						gBegAddr = gEndAddr;
					}
					if (gAmuletOSProject == false && notScript && isHighPerformanceCore() && gDisableMsd ) {
						Vector<Integer> disableMsdPlusRevision = new Vector<Integer>(); disableMsdPlusRevision.addElement(new Integer(flashSizeNotifier)); disableMsdPlusRevision.addElement(new Integer(0x35)); disableMsdPlusRevision.addElement(new Integer(0x31)); disableMsdPlusRevision.addElement(new Integer(0x31));
						Vector<Integer> disableMsdFileSize = new Vector<Integer>();
						Vector<Integer> disableMsdData = new Vector<Integer>();
						Vector<Vector<Integer>> disableMsdInitFile = new Vector<Vector<Integer>>();
						indexHREF++;
						Vector<Integer> disableMsdFlashHeader = flashFileHeader(disableMsdHREF,gBegAddr,true);
						disableMsdData.addElement(new Integer(0x00)); 
						disableMsdData.addElement(new Integer(0x00));
						disableMsdData.addElement(new Integer(0x00));
						disableMsdData.addElement(new Integer(0x00)); 

						int disableMsdSize = (disableMsdData.size()+4+2);
						disableMsdFileSize.addElement(new Integer(disableMsdSize & 0xff));
						disableMsdFileSize.addElement(new Integer((disableMsdSize >> 8)&0xff));
						disableMsdFileSize.addElement(new Integer((disableMsdSize >> 16)&0xff));
						disableMsdFileSize.addElement(new Integer((disableMsdSize >> 24)&0xff));
						gEndAddr += disableMsdSize+4;
						
						disableMsdInitFile.addElement(disableMsdFlashHeader);
						disableMsdInitFile.addElement(disableMsdFileSize);
						disableMsdInitFile.addElement(disableMsdPlusRevision);
						disableMsdInitFile.addElement(disableMsdData);
						int crc = computeFileCRC(disableMsdInitFile);
						Vector<Integer> disableMsdFileCRC = new Vector<Integer>(); disableMsdFileCRC.addElement(new Integer(crc & 0xFF)); disableMsdFileCRC.addElement(new Integer((crc >> 8)&0xFF));
						disableMsdInitFile.addElement(disableMsdFileCRC);
						uHTML.addElement(disableMsdInitFile);
						
						newHREFwoPath("disableMsd.bin");
						results.append("<Adding Disable MSD for eMMC file>\r\n");

						// Push the start/end address to the next start boundary
						gEndAddr += flashSegmentSize;
						gEndAddr &= ~flashSegmentSize;
						gBegAddr = gEndAddr;
					}
					//We are ready to do our checks on DB using flags
					if (gCachedImgProj && gDualBufferCache == false && gDualBufferProj){
                        String cacheErr =
                          "ERROR: At least one page in the project is using either the\n\r"
                        + "dualFrameBuffer or bufferFull META attribute, but the page\n\r"
                        + "that is declaring the Cached Images is using a single frame buffer.\n\r"
                        + "You must either remove all dualFrameBuffer or bufferFull references\n\r"
                        + "or add dualFrameBuffer or bufferFull to the page declaring the Cached Images.\n\r";
                        results.append(cacheErr);
                        got_error(cacheErr);
						compilePassed = false;
					}
				}
				if (compilePassed) {
					if (lcdCfgFlag) {
						lcdCfgFlag = false;
					}
					// With g_max_uhtml_index 1279 and baseHREF 32, at most 1247 files are allowed.
					if (indexHREF > (g_max_uhtml_index - baseHREF)) {
						throw new Exception("Number of uHTML files too large. " + (indexHREF - (g_max_uhtml_index - baseHREF)) + " files over the limit.");
					}

					if (!loadFile) {

						results.append("<Successful Compile!  Ready to Program " + indexHREF + " files (" + gEndAddr + " bytes) into Flash>\r\n");
						this.setTitle("Amulet GEMcompiler: Compile Successful");
						if (gAmuletOSProject == true) {
							Vector<Integer> flashSizePlusRevision = new Vector<Integer>(); flashSizePlusRevision.addElement(new Integer(flashSizeNotifier)); flashSizePlusRevision.addElement(new Integer(0x35)); flashSizePlusRevision.addElement(new Integer(0x31)); flashSizePlusRevision.addElement(new Integer(0x31));
							Vector<Integer> fileSize = new Vector<Integer>();
							Vector<Integer> osKeyData = new Vector<Integer>();

							Vector<Vector<Integer>> osKeyFile = new Vector<Vector<Integer>>();
							indexHREF++;
							Vector<Integer> flashHeader = flashFileHeader(osKeyHREF,gBegAddr,true);
							osKeyData.addElement(new Integer((byte) '{'));
							for (int i = 0; i < gOSAdrKey.length(); i++) {
								osKeyData.addElement(new Integer((byte) gOSAdrKey.charAt(i)));
							}
							// okSize is fixed before the '=' sign, the address and the '}' byte
							// are appended, so the 8 here covers those later bytes. The size
							// vector is not recomputed.
							int okSize = (osKeyData.size()+8+4+2);
							fileSize.addElement(new Integer(okSize & 0xff));
							fileSize.addElement(new Integer((okSize >> 8)&0xff));
							fileSize.addElement(new Integer((okSize >> 16)&0xff));
							fileSize.addElement(new Integer((okSize >> 24)&0xff));
							gEndAddr += (okSize+4);

							// Push the start/end address to the next start boundary
							gEndAddr += flashSegmentSize;
							gEndAddr &= ~flashSegmentSize;
							gBegAddr = gEndAddr;

							// sfp becomes the first flash page after the OS. It is written into
							// osKey.bin and saved to cfgOSAddress.ini, and later non-OS compiles
							// read it back as their baseFlashPage.
							int sfp = baseFlashPage;
							if(flashType.equalsIgnoreCase(FLASH_TYPE_NOR)) {
								gStartingBlockToErase = (baseFlashPage & flashPageMask) / flashPagesPerBlock;

								// NOR erases whole blocks, rounded up by one. For example,
								// gBegAddr 0x30000 with 512-byte pages and 64 pages per block
								// gives 384/64+1 = 7 blocks.
								gNumberOfBlocksToErase = ((gBegAddr /flashBytesPerPage) / flashPagesPerBlock) + 1;
								sfp = sfp + (gNumberOfBlocksToErase * flashPagesPerBlock);
							} else {
								// MMC needs no block erase. Other flash types also fold the masked
								// upper address bits, shifted, into the page.
								if(flashType.equalsIgnoreCase(FLASH_TYPE_MMC)) {
									gStartingBlockToErase = 0;
									gNumberOfBlocksToErase = 0;
									sfp = sfp + (gBegAddr / flashBytesPerPage);
								} else {
									sfp = sfp + (gBegAddr / flashBytesPerPage);
									sfp = sfp + ((gBegAddr & flashUpperBitsMask) << flashUpperBitsShift);
									gStartingBlockToErase = 0;
								}
							}
	
							String osKeyAddressString = convertIntTo4Hex(sfp);
							osKeyData.addElement(new Integer((byte) '='));
							for (int i = 0; i < osKeyAddressString.length(); i++) {
								osKeyData.addElement(new Integer((byte) osKeyAddressString.charAt(i)));
							}
							osKeyData.addElement(new Integer((byte) '}'));

							osKeyFile.addElement(flashHeader);
							osKeyFile.addElement(fileSize);
							osKeyFile.addElement(flashSizePlusRevision);
							osKeyFile.addElement(osKeyData);

							int crc = computeFileCRC(osKeyFile);
							Vector<Integer> fileCRC = new Vector<Integer>(); fileCRC.addElement(new Integer(crc & 0xFF)); fileCRC.addElement(new Integer((crc >> 8)&0xFF));
							osKeyFile.addElement(fileCRC);

							uHTML.addElement(osKeyFile);
							newHREFwoPath("osKey.bin");
							results.append("<Compiling OS Key file>\r\n");

							amOSAddress.clear();
							gOSAdrKey = buildOSKey();
							amOSAddress.setProperty(gOSAdrKey,osKeyAddressString);
							amOSAddress.setProperty("OS_5111_" + (char) flashSizeNotifier + "_" + gColorDepth + "_" + lcdWidth + "_" + lcdHeight + "_LCD", convertIntTo4Hex(lcdCfgAddr));
							FileOutputStream tmpStream = new FileOutputStream(userConfigPath.concat("cfgOSAddress.ini"));
							amOSAddress.store(tmpStream, "Amulet OS starting address info:");
							tmpStream.close();
							results.append("<Amulet OS starting address saved in cfgOSAddress.ini \r\n");
							// The manifest is written only for OS builds that are not scripts.
							if(gAmuletOSProject && notScript){addManifestFile(true);}

						} else if (notScript) {
							if(flashType.equalsIgnoreCase(FLASH_TYPE_NOR)) {
								gStartingBlockToErase = (baseFlashPage & flashPageMask) / flashPagesPerBlock;

								gNumberOfBlocksToErase = ((gBegAddr /flashBytesPerPage) / flashPagesPerBlock) + 1;

							} else {
								gStartingBlockToErase = 0;
								gNumberOfBlocksToErase = 0;
							}
						}
						if(IRStringOverflow != 0){
							results.append("WARNING: Due to the size of at least one page,\r\n");
							results.append("InternalRAM.string(0)-InternalRAMString(" + (IRStringOverflow-1) + ") should not be used.\r\n");
						}
						enableFlash_Save(true);
					}

                    long flashRemaining;
                    flashRemaining = (long)(flashPageCount - (baseFlashPage & flashPageMask)) * flashBytesPerPage;
                    // The final check compares the whole image against the flash left after
                    // baseFlashPage. In command-line mode it aborts programming by throwing.
                    // Otherwise a dialog is shown and the compile is kept.
                    if (gEndAddr > flashRemaining) {
                    	if (clNoWindows) {
                    		System.out.println("ERROR: resultant file too big for declared flash size, programming aborted");
                    		clProgram = false;
                    		throw new Exception("resultant file too big for flash size, so abort.");
                    	}
                        new FlashDialog(this, true).setVisible(true);
                    }
                } else {
					results.append("<FATAL ERROR!  Compile aborted>\r\n");
                    got_error("<FATAL ERROR!  Compile aborted>");
                    this.setTitle("Amulet GEMcompiler: Compile Failed");
					gGoodCompile = false;
					enableFlash_Save(false);
				}
			}

            // This is checked even after a failed compile. Throwing here skips writeMapFile and
            // reports through the outer catch.
            if (gSdramOverflow > 0) {
		    	throw new Exception("SDRAM Overflowed on at least one page, see the .map file for more information.");
			}
	        writeMapFile(true, false);
		} catch (Exception e) {
			got_error(e.getMessage());
			results.append("ERROR: " + e.getMessage() +"\r\n");
		}
	}

	
	void miRestoreAmuletOS_Action(boolean programNow, boolean includeWelcome) throws Exception {
		File oriHomeFolder = homeFolder;
		
		// These files contain the demo application that is built into the OS.
		String wxh = cfgWidth_x_HeightDir.substring(0, cfgWidth_x_HeightDir.lastIndexOf(File.separator));
		int whSepLoc = wxh.indexOf(" x ");
		String w_st = wxh.substring(0, whSepLoc);
		String h_st = wxh.substring(whSepLoc + 3);
		String target_st = "27"; // Buffer offset around rotated screen (reduce w & h, so output is clipped).
		Hashtable<String,String> saved_hVariables = new Hashtable<String,String>();
		ArrayList<String> saved_hVarTrueOrder = new ArrayList<String>();
		
		// Save hVariable state.
		saved_hVariables = new Hashtable<String, String>(hVariables);
		saved_hVarTrueOrder = new ArrayList<String>(hVarTrueOrder);
		// Clear hVariable for restore Amulet OS.
		hVariables.clear();
		hVarTrueOrder.clear();

		// Codes 4 and 16 are 90 and 270 degrees, where width and height trade places before the
		// values are handed to the OS page.
		if ((grbOSRotation == 4) || (grbOSRotation == 16)) {  // 90, 270
			// force swap the dimensions if orientation is 90, 270
			String temp = w_st;
			w_st = h_st;
			h_st = temp;
			wxh = w_st + " x " + h_st;
		}

		int w = Integer.parseInt(w_st);
		int h = Integer.parseInt(h_st);
		int target = Integer.parseInt(target_st);

		String f = "generic_os.ahtml";

		String d = osConfigPath.concat( cfgOSDir );

		File testF = newFile( d, f );
		if ( testF.exists() == false ) {
			results.append("ERROR: Could not find OS file, " + f + ". Restore Amulet OS aborted!\r\n");
			got_error("ERROR: Could not find OS file, " + f + ". Restore Amulet OS aborted!");
			return;
		}

		hVariables.put("_W_", w_st);
		// Keys must stay in hVarTrueOrder in the same number and order as in hVariables.
		hVarTrueOrder.add("_W_"); // Needed to ensure that all keys are used before they're partial matches are.
		hVariables.put("_H_", h_st);
		hVarTrueOrder.add("_H_");
		hVariables.put("_TARGET_", target_st);
		hVarTrueOrder.add("_TARGET_");

		// For example, a 480 x 272 size with target 27 gives _W-TARGET_ 453 and _H-TARGET_ 245.
		String wt = Integer.toString(w-target);
		hVariables.put("_W-TARGET_", wt);
		hVarTrueOrder.add("_W-TARGET_");
		String ht = Integer.toString(h-target);
		hVariables.put("_H-TARGET_", ht);
		hVarTrueOrder.add("_H-TARGET_");

		updateStateInfo("", "Restore Amulet OS");

		cfgConfig.put("Directory", d);
		cfgConfig.put("File", f);

		gGoodCompile = false;

		// Compiles the generic OS page from the Directory and File set just above. gGoodCompile
		// was cleared first so that only a fresh success counts.
		miOpen_Action(true, false, false);

		if (gGoodCompile) {
			if (gVcOutputFolder != null) { // only the studio host sets an output folder
			htmlOpen.setDirectory(gVcOutputFolder.getCanonicalPath());
			htmlOpen.setFile("untitled.msd"); // Clear state if going to be used multiple times in succession.
			clearDirectory(get_os_dir(gVcOutputFolder.getCanonicalPath()));
			miSave_Action(".msd", false, false);
			}
		} else {
			grbErrString += " Compile Failed! Restore AmuletOS Aborted.";
			results.append("ERROR: Compile Failed! Restore AmuletOS Aborted.");
		}

		cfgConfig.put("Directory", "");
		cfgConfig.put("File", "Restore Amulet OS");

		// The caller's home folder and variable tables are restored whether or not the compile
		// succeeded. They are not restored on the early return for a missing OS file, which leaves
		// the tables cleared.
		homeFolder = oriHomeFolder;
		hVariables = new Hashtable<String, String>(saved_hVariables);
		hVarTrueOrder = new ArrayList<String>(saved_hVarTrueOrder);
		return;
	}
	
	  /**
	   * Inserts each name of v into hVarTrueOrder before the first entry that is no longer than
	   * it, so the list runs longest name first, and equal lengths put the newest first. For
	   * example, with hVarTrueOrder ["_H_"], adding "P_WIDTH" gives ["P_WIDTH", "_H_"]. v is
	   * emptied afterwards.
	   */
	  void sort_hVarTrueOrder_by_length(ArrayList<String> v) { // Must sort here, or else expand: P_WIDTH, then _WIDTH again, to find P_WIDTH
		  Iterator<String> enumReSort = v.iterator();
		  while (enumReSort.hasNext()) {
			  String name = (String)enumReSort.next();
			  int nl = name.length();
			  int i = 0;
			  for (; i < hVarTrueOrder.size(); i++) {
				  int cl = hVarTrueOrder.get(i).length();
				  if (nl >= cl) {
					  hVarTrueOrder.add(i, name);
					  break;
				  }
			  }
			  // Reached when no entry is as short as name, or the list is empty, so name goes at
			  // the end.
			  if (i >= hVarTrueOrder.size()) {
				  hVarTrueOrder.add(name);
			  }
		  }
		  v.clear();
	  }
	  
	private void preload_vFonts() throws Exception
		{
			vFonts.removeAllElements();
			fontHdr.removeAllElements();

			// Font indexes 0 to 9 are reserved, so the default fonts are numbered from 10.
			int AmuletFontIndex = 10; // 0 to 9 reserved
			
			if ( gAmuletOSProject ) return;

	         // Loads only sizes 12 and 18. The global config path is tried first, then the common
	         // data path.
	         for (int i = 12;  i <= 18; i += 6) {
	           String AmFont = (new StringBuilder()).append("Fonts").append("/").append(fontNameDefault).append("_").append(i).append(".auf").toString();
		     File f = new File(globalConfigPath, AmFont);
			   if ( f.exists() == false )
		     	  {	    f = new File( common_data_config_path, AmFont );
			     }
			   
		       File vFF = new File( f.getCanonicalPath());
		       vFonts.addElement( vFF );
			   newPlayerFont(f);
			   BufferedInputStream is = new BufferedInputStream( new FileInputStream(f) );
           	   // Every font puts 16 values into fontHdr: 14 header values, then its index as low
           	   // byte and high byte.
           	   for (int j =0 ; j < 14; j++ )
          		 { fontHdr.addElement( new Integer( is.read() ));
          		 }
			   is.close();
			   fontHdr.addElement( new Integer( AmuletFontIndex & 0xFF )); // low byte
			   fontHdr.addElement( new Integer( AmuletFontIndex/256 )); // high byte
			   AmuletFontIndex ++;
		    }
	  }
	  
	private void initLanguage() 
	{
		try
		{
			File fLang;
			// Looks for .mo files in the home folder, its languages folder, then the code base.
			// Any failure sets grb_error to -8.
			for (int i = 0; i < 3; i++)
			{	if (i == 0)
					fLang = homeFolder;
				else if (i == 1)
					fLang = new File(homeFolder, "languages");
				else 
					fLang = homeCodeBase;
				{ FilenameFilter fileFilter = new OnlyIni(".mo");
				if ( fLang.isDirectory()) 
				{	String[] strDisp = fLang.list(fileFilter);
					for (int j = 0; j < strDisp.length; j++)
					{	File lf = new File( fLang , strDisp[j] );
						newFontFile( lf );
					}
				}
				}
			}
		}
		catch (Exception e)
		{
			got_error("Language Initialization Error." );
			grb_error = -8;
		}
	}
	public static int getMoName(String f) {
		int moName = 0;
		// The packed name comes from up to the first four non-underscore characters between the
		// last separator and ".mo". Each character is masked to 8 bits and the first one lands in
		// the lowest byte. For example, "en_US.mo" packs 'e','n','U','S' into 0x53556E65.
		int dotAt = f.toLowerCase().lastIndexOf(".mo");
		int sepAt = f.lastIndexOf(File.separator) + 1;
		int charsAdded = 0;
		for (int i = sepAt; i < dotAt; i++) {
			char tmpChar = f.charAt(i);
			// Underscores are skipped without taking a byte slot, and characters past the fourth
			// are ignored.
			if ((tmpChar != '_') && (charsAdded < 4))
				moName = moName | ((tmpChar & 0x00FF) << (charsAdded++ * 8));
		}
		return moName;
	}
	private int newFontFile( File f ) throws Exception
	{	int newIndex = 0;
	    boolean newIndexFound = false;
		// A font already in vFonts by canonical path returns its index without reading the file
		// again. If it appears more than once, the last match wins.
		if (!vFonts.isEmpty() ) { 
			String fPath = f.getCanonicalPath();
			for (int i = 0; i<vFonts.size(); i++) {
			   String vFFile = vFonts.elementAt(i).getCanonicalPath();
			   if (fPath.equals(vFFile)) {
				   newIndex = i;
				   newIndexFound = true;
			   }
			}
		}
   	    if (!newIndexFound) {
		  if (f.exists() == false )
		    { throw new Exception(new StringBuilder("Can't find font: ").append(f.getCanonicalPath()).toString());
		    }
		  File vFF = new File( f.getCanonicalPath());
		  vFonts.addElement( vFF );
		  newIndex = vFonts.indexOf( vFF );
		  // Unlike the default fonts, the index written into the header here is offset by
		  // baseHREF.
		  int fontIndexAbs = newHREF( f ) + baseHREF;

		  BufferedInputStream is = new BufferedInputStream( new FileInputStream(f) );
		  //From .mo header
		  		if (f.getCanonicalPath().toLowerCase().endsWith(".mo")) {
		  			   fontHdr.addElement( new Integer(is.read()) );
		  			   fontHdr.addElement( new Integer(is.read()) );
		  			   fontHdr.addElement( new Integer(is.read()) );
		  			   fontHdr.addElement( new Integer(is.read()) );
		  			   is.skip(4);
		  			   // Name packed from the file name
		  			   int moName = getMoName(f.getName());
		  			   fontHdr.addElement( new Integer(moName & 0xFF) );
		  			   fontHdr.addElement( new Integer((moName >> 8) & 0xFF) );
		  			   fontHdr.addElement( new Integer((moName >> 16) & 0xFF) );
		  			   fontHdr.addElement( new Integer((moName >> 24) & 0xFF) );
		  			   // From .mo header
		  			   for (int j =0 ; j < 6; j++ )
		  				 { fontHdr.addElement( new Integer( is.read()) );
		  				 }
		  		} else {
		  			// Just read first 14 bytes to add fontHdr
		  			    for (int j =0 ; j < 14; j++ )
		  				 { fontHdr.addElement( new Integer( is.read()) );
		  				 }
		  			}
		  		is.close();
		  fontHdr.addElement( new Integer( fontIndexAbs & 0xFF )); // low byte
		  fontHdr.addElement( new Integer( fontIndexAbs/256 )); // high byte

	     }
	  return newIndex;
	}
	int calculateSdramCommBuffers()
	{
		// Core 0 counts two UART buffers and USB. High performance cores add a third UART and a
		// larger base, and each buffer counts three times. Other cores get 0.
		if (gAmuletCore == 0)
			return 204 + (3 * parseHexInt(uartBuf0Size))+(3 * parseHexInt(uartBuf1Size))+(3 * parseHexInt(usbBufSize));
		else if (isHighPerformanceCore())
			return 272 + (3 * parseHexInt(uartBuf0Size))+(3 * parseHexInt(uartBuf1Size))+(3 * parseHexInt(uartBuf2Size))+(3 * parseHexInt(usbBufSize));
		else
			return 0;
	}

	// Size of the SDRAM OS binary, rounded up to a multiple of 4 bytes
	long calculateSdramCodeSize() {
	        String d = getCurrentOSDir();
			String osName = getCurrentOSName(true) ;

			if ( osName != null ) {
					try {
						File arcOS = newFile( d, osName  ) ;
						// The length counted here leaves out 10 bytes of the file before it is
						// aligned.
						long osLength = arcOS.length()-10 ;
						// 4-byte align next data
						osLength += 3;
						// Clears the low two bits after adding 3, rounding up to a multiple of 4.
						// For example, 1001 + 3 = 1004 stays 1004, and 1004 + 3 = 1007 drops to
						// 1004.
						osLength &= 0xFFFFFFFC ;
						return osLength;

					} catch ( Exception e ) { got_error( "Could not find " + osName + " Please reinstall GEMstudio.\r\n" ) ; results.append( grbErrString ) ; return 0;}
				}
			return 0;
	}

	private String getCurrentOSName(boolean sdram)
	{
		if ( gAmuletCore == 0 )
		{	if ( sdram )
				return "ARCSD_v" + OSVersNum + ".bin";
			return "ARC_v" + OSVersNum + ".bin";
		}
		else if ( gAmuletCore == 2 )
		{	return "ARC_v" + OSVersNum + ".agb5d2" + ".bin";
		}
		else if ( gAmuletCore == 3 )
		{	return "ARC_v" + OSVersNum + ".agb5d3" + ".bin";
		}
		// Any other core value gives null, which makes callers report a missing OS.
		return null;
	}
	
    private String getCurrentOSDir()
    {
		if ( grb_developer )
		{
			String devPath = System.getenv("AMULET_DEVELOPER_GIT_REPO") + File.separator;
			if ( gAmuletCore == 0 )
			{	return devPath.concat("GEMos").concat(File.separator).concat("cores").concat(File.separator).concat("CAP7L").concat(File.separator)
				.concat("output").concat(File.separator).concat("ARM RAM RELEASE").concat(File.separator);
			}
			else if ( gAmuletCore == 2 )
			{	return devPath.concat("GEMos").concat(File.separator).concat("cores").concat(File.separator).concat("SAMA5D2").concat(File.separator)
					.concat("output").concat(File.separator).concat("amulet_os ARM Release").concat(File.separator);
			}
			else if ( gAmuletCore == 3 )
			{	return devPath.concat("GEMos").concat(File.separator).concat("cores").concat(File.separator).concat("SAMA5D3").concat(File.separator)
					.concat("output").concat(File.separator).concat("amulet_os ARM Release").concat(File.separator);
			}
			else 
			{	return osConfigPath.concat("OS Files").concat(File.separator).concat("Binaries").concat(File.separator);
			}
		}
		else // release
		{
			return osConfigPath.concat("OS Files").concat(File.separator).concat("Binaries").concat(File.separator);
		}
    }

	
	private String buildOSKey() throws Exception{

		String tt = Integer.toHexString(flashSizeNotifier);
		// Turns flashSizeNotifier into a single char for the key. Going through hex and back gives
		// the same int value.
		char cc = (char) Integer.parseInt(tt, 16);

		String d = getCurrentOSDir();
	    File tmpcfgLCD = new File(globalConfigPath.concat(cfgLCDDir)
		.concat(cfgWidth_x_HeightDir)
		.concat(cfgManufacturerDir)
		.concat(cfgLCDFileName));
		File tmp_color_logo = new File(grbTempFolder, new StringBuilder("Logos").append(File.separator).toString() + "LogoColor.png");
	    File tmp_mono_logo = new File(grbTempFolder, new StringBuilder("Logos").append(File.separator).toString() + "LogoMono.png");
		File tmpcfgBoard   = new File(globalConfigPath.concat(cfgBoardDir)
		.concat(cfgBoardFileName) );
		File tmpcfgSecurity = new File( globalConfigPath.concat(cfgSecureDir)
		.concat(cfgSecurityFileName) );
		String secureString;
		if("default.inc".equals(cfgSecurityFileName)) {
			secureString = "_A_";
		}
		else {
			secureString = "_S_";
		}

		if (gCrcProtocolProject)
			secureString += "C_";
		else
			secureString += "A_";

		long lcdLastModified = tmpcfgLCD.lastModified();
		long boardLastModified = tmpcfgBoard.lastModified();
		long securityLastModified = tmpcfgSecurity.lastModified();
		long logoColorLastModified = tmp_color_logo.lastModified();
		long logoMonoLastModified = tmp_mono_logo.lastModified();

		// Only the low 32 bits of the sum survive the cast, so this value changes whenever either
		// logo timestamp or a mono colour changes.
		int logosCombined = (int) ((logoColorLastModified + logoMonoLastModified + gMonoFG) ^ gMonoBG);

		// PALETTE CRC
		if (gColorDepth == 8) {
			// A nonzero CRC is cached and reused, so the palette file is only read while
			// gPaletteCRC is 0.
			if (gPaletteCRC == 0) {
				File pf =  getPaletteFile( gPaletteName ) ;
				if ( pf.exists() )
				{
				int tmpByte;
				BufferedInputStream is = new BufferedInputStream( new FileInputStream(pf) );
		  		tmpByte = is.read();
		  		int iCnt = 1;
		  		Vector<Integer> bytes = new Vector<Integer>();
		  		while ( tmpByte != -1 ) {
		  			// Keeps bytes 25 through 1048, which is 1024 bytes after a 24-byte header.
		  			// Files shorter than that give fewer bytes.
		  			if ((iCnt > 24) && (iCnt <= 1048)) // read palette part of file
		  				bytes.addElement( new Integer(tmpByte));
		  		    tmpByte = is.read();
		  		    iCnt++;
		  		}
		  		is.close();
		  		Vector<Vector<Integer>> tmpV = new Vector<Vector<Integer>>();
		  		tmpV.addElement(bytes);
		  		gPaletteCRC = computeFileCRC( tmpV );// Compute the CRC
				}
				else
				{	gPaletteCRC = 0;
				}
			}
		} else {
			gPaletteCRC = 0;
		}

		long osLastModified;
		String osName = getCurrentOSName(false) ;

		if ( osName != null ) {
			
				try {
					File arcOS = newFile( d, osName  ) ;
		    		osLastModified = arcOS.lastModified();
				} catch ( Exception e ) { got_error( "Could not find " + osName + " Please reinstall GEMstudio.\r\n" ) ; results.append( grbErrString ) ; return grbErrString;}
			
			String rotationString = getRotationString();

			// The key's date is the newest of the OS binary, LCD, board and security file times,
			// so changing any of them gives a new key.
			if (lcdLastModified > osLastModified)
				osLastModified = lcdLastModified;

			if (boardLastModified > osLastModified)
				osLastModified = boardLastModified;

			if (securityLastModified > osLastModified)
				osLastModified = securityLastModified;

			Date arcDate = new Date(osLastModified);
			String developer;
			if (grb_developer)
				developer = "DEV";
			else
				developer = "";
			// reconstructFromOSKey parses this key back by the first two '~' marks and the
			// <BF>...</BF> pair. Those markers and their order must be kept, and a '~' inside the
			// LCD fields or before them would move the split.
			return "OS_5111_" + arcDate + "_" + cc + "_" + Integer.toHexString(gPaletteCRC + logosCombined) + "_" + gColorDepth + "_~" + cfgWidth_x_HeightDir + cfgManufacturerDir + cfgLCDFileName + "~_" + lcdTPFileName + "_" + "<BF>" + cfgBoardFileName + "</BF>" + "_" + lcdInitFileName + secureString + "r" + rotationString + developer;
		}
		else {
			got_error( "Could not find an OS file. Please reinstall GEMstudio.\r\n" ) ;
			throw new Exception("Could not find an OS file. Please reinstall GEMstudio.");
		}
	}

	private void reconstructFromOSKey(String OSKey)
	{
		int firstTilde = 0;
		int lastTilde = 0;
		int boardStarter = 0;
		int boardEnder = 0;

		firstTilde = OSKey.indexOf("~");
		if (firstTilde != -1)
		{
			lastTilde = OSKey.indexOf("~", firstTilde + 1);

			if (lastTilde != -1)
			{
				String lcdString = OSKey.substring(firstTilde + 1, lastTilde);
				int sizeSep, manSep;

				sizeSep = lcdString.indexOf(File.separator);
				if(sizeSep != -1)
				{
					cfgWidth_x_HeightDir = lcdString.substring(0, sizeSep + 1);
					int spaceLoc = cfgWidth_x_HeightDir.indexOf(" ");
					if (spaceLoc != -1)
						lcdWidth = cfgWidth_x_HeightDir.substring(0, spaceLoc);
					int xLoc = cfgWidth_x_HeightDir.indexOf(" x ");
					if (xLoc != -1)
						lcdHeight = cfgWidth_x_HeightDir.substring(xLoc + 3, sizeSep);
				
					manSep = lcdString.indexOf(File.separator, sizeSep + 1);
					if(manSep != -1)
					{
						cfgManufacturerDir = lcdString.substring(sizeSep + 1, manSep + 1);
						cfgLCDFileName = lcdString.substring(manSep + 1);
					}
				}

				boardStarter = OSKey.indexOf("<BF>");
				if(boardStarter != -1)
				{
					boardEnder = OSKey.indexOf("</BF>", boardStarter + 1);
					if(boardEnder != -1)
					{
						cfgBoardFileName = OSKey.substring(boardStarter + 4, boardEnder);
					}
				}
			}
		}
	}
	
	private String getRotationString() {
		String rotationString;

		// A set grbOSRotation wins over page and project settings. An unknown nonzero code gives
		// "NO".
		if (grbOSRotation > 0) {
			if (grbOSRotation == 4) { rotationString = "90"; } else
				if (grbOSRotation == 8) { rotationString = "180"; } else
					if (grbOSRotation == 16) { rotationString = "270"; } else
						if (grbOSRotation == 32) { rotationString = "0"; } else { rotationString = "NO"; }
		} else {
			// When nothing is forced, the check runs 90, 180, 270, then 0, and the first match is
			// used.
			if ((gRotate90Page == 1) || gRotate90Project) {
				rotationString = "90";
			} else if ((gRotate180Page == 1) || gRotate180Project) {
				rotationString = "180";
			} else if ((gRotate270Page == 1) || gRotate270Project) {
				rotationString = "270";
			} else if ((gRotate0Page == 1) || gRotate0Project) {
				rotationString = "0";
			} else {
				rotationString = "NO";
			}
		}

		return rotationString;
	}
	private int newHREF( File f ) throws Exception
	{
		return newHREF(f, 0);
	}

    /**
     * Returns the HREF number for f, adding it to vHREF when it is new. Paths are compared as
     * lowercased canonical paths. In an AMULETOS project the number comes from hAbsHREF, and a
     * path missing there throws.
     */
    private int newHREF(File f, int layer)throws Exception    {
        // adds to HREF list, which tracks all files the device will need; return the ID no of this file
        // If the file is already in the HREF list, we just return the existing HREF
        // value; USE getCanonicalPath() only, for {get | new}HREF ops!!

        String fPath;
        if (!vHREF.isEmpty()){
            fPath = f.getCanonicalPath().toLowerCase(java.util.Locale.ENGLISH);
            for(int i = 0; i < vHREF.size(); i++){
                String vFile = vHREF.elementAt(i).getCanonicalPath().toLowerCase(java.util.Locale.ENGLISH);
                String hAbsFile = vHREF.elementAt(i).getCanonicalPath().toLowerCase(java.util.Locale.ENGLISH);
                if (fPath.equals(vFile))  {// Same
                    if (gAmuletOSProject) {
                        if(hAbsHREF.containsKey(hAbsFile))      // retrieve the dir no used in AMULETOS tag and return it
                            return convertInt(hAbsHREF.get(hAbsFile));
                        else throw new Exception("Missing file in AMULETOS tag: " + hAbsFile);
                    }
                    else return i;}
            }
        }

        // Files ending in .ghtml may not exist yet, so they are exempt from this check.
        if(!f.exists() && !f.getName().endsWith(".ghtml")) throw new Exception(
                "Can't find file: " +f.getCanonicalPath());
        fPath = f.getCanonicalPath().toLowerCase(java.util.Locale.ENGLISH);
        // An image file adds one vHREF entry per frame, with consecutive numbers starting from vI.
        // The return value is the number of the first frame.
        if (f instanceof ImageFile){
            int vI = vHREF.size();
            int i = 0;
            if (gAmuletOSProject){
                if(!hAbsHREF.containsKey(fPath)) throw new Exception("Missing file in AMULETOS tag: " + fPath);
                vI = convertInt(hAbsHREF.get(fPath));
            }
            ImageFile vF = (ImageFile)f;
            vF.frames();
            while(vF.hasMoreElements()){
                vHREF.addElement(new ImageFile(f.getCanonicalPath(),vF.nextIndex(),gDispType, layer, vF.compState()));
                vAbsHREF.addElement(new Integer(vI+i++));
            }// new copy of ImageFile as a File
            return vI;
        }
        else {
            File vF = new File(f.getCanonicalPath());
            vHREF.addElement(vF);
            if (gAmuletOSProject) {
                // This lookup runs before the containsKey check, so a path missing from hAbsHREF
                // fails in convertInt rather than with the message below.
                vAbsHREF.addElement(new Integer(convertInt(hAbsHREF.get(fPath))));
                if (hAbsHREF.containsKey(fPath)) return convertInt(hAbsHREF.get(fPath));
                else throw new Exception("Missing file in AMULETOS tag: " + fPath);
            }//retrieve the dir no used in AMULETOS tag and return it;
            else return vHREF.indexOf(vF);// new copy of file as a File
        }
    }
    private int newHREFwoPath(String invisibleFile) throws
                                                            Exception    {
        // adds to HREF list, which tracks all files the device will need; return the ID no of this file
        // If the file is already in the HREF list, we just return the existing HREF value

        String fileName = invisibleFile.toLowerCase(java.util.Locale.ENGLISH);
        if (!vHREF.isEmpty()){
            for(int i = 0; i < vHREF.size(); i++)    {
                String vFile = vHREF.elementAt(i).getCanonicalPath();
                if (fileName.equals(vFile))  {// Same
                    if (gAmuletOSProject) {
                        if(hAbsHREF.containsKey(vFile)) return convertInt(hAbsHREF.get(vFile));
                        else throw new Exception("Missing file in AMULETOS tag: " + vFile);
                    }
                    else return i;}
            }
        }
        File vF = new File(fileName);
        vHREF.addElement(vF);
        if (gAmuletOSProject) {
            if (hAbsHREF.containsKey(fileName)) {
                vAbsHREF.addElement(new Integer(convertInt(hAbsHREF.get(fileName))));
                return convertInt(hAbsHREF.get(fileName));
            }
            else throw new Exception("Missing file in AMULETOS tag: " + invisibleFile);
        }
        else return vHREF.indexOf(vF);// new copy of file as a File
    }
    /**
     * Always appends the image, without checking for a duplicate, and returns its list index.
     */
    private int newHREFCanvas(ImageFile ivF) throws
                                                     Exception    {
        if(ivF.exists()) {
            vHREF.addElement(ivF);
            return vHREF.size() - 1;
        }
        else
            throw(new Exception("Can't find file: "+ ivF.getCanonicalPath()));
    }
    /**
     * Image tiles are matched by file name alone, so two tiles with the same name in different
     * folders share one entry.
     */
    private int newHREFTile(ImageFile ivF) throws
                                                    Exception    {
        if (!vHREF.isEmpty()){
            String fPath = ivF.getName();
            for(int i = 0; i < vHREF.size(); i++) {
                File vFile = vHREF.elementAt(i);
                if (vFile instanceof ImageFile && fPath.equals(((ImageFile)vFile).getName())) //same file name
                    return i;
            }
        }
        if(ivF.exists()) {
            vHREF.addElement(ivF);
            return vHREF.size()-1;
        }
        else {
            throw(new Exception("Can't find file: "+ ivF.getCanonicalPath()));
        }
    }
    /**
     * A lookup only, which never adds. It uses the same lowercased canonical-path comparison as
     * newHREF.
     */
    private int HREFindex(File f) throws
                                            Exception {
        // returns the ID no of this file, or -1 if not found
        // USE getCanonicalPath() only, for {get | new}HREF ops!!
        String fPath;
        if (!vHREF.isEmpty()){
            fPath = f.getCanonicalPath().toLowerCase(java.util.Locale.ENGLISH);
            for(int i = 0; i < vHREF.size(); i++){
                String vFile = vHREF.elementAt(i).getCanonicalPath().toLowerCase(java.util.Locale.ENGLISH);
                if (fPath.equals(vFile))
                    return i;
            }
            return -1;
        }
        else return -1;
    }
    private int newPlayerFont(File f) throws Exception  { // Add to the player font tag list
        // returns the index of the added font file
        if(f.exists()){
            File vF = new File(f.getCanonicalPath());
            vPFont.addElement(vF);
            return vPFont.indexOf(vF);
        }
        else
            throw(new Exception("Can't find file: "+ f.getCanonicalPath()));
    }

    // flashFileHeader::
    // builds a standard header: directory number, then flash page number, both little endian
    private Vector<Integer> flashFileHeader(int indexHREF, int begAddr, boolean bIsImage) {
        Vector<Integer> flashHeader = new Vector<Integer>();
        int dirNumber;
        if(bIsImage) // index passed in is already the dir index no.
            dirNumber = indexHREF;
        else {
            if (gAmuletOSProject)
                dirNumber = vAbsHREF.elementAt(indexHREF);
            else
                dirNumber = indexHREF + baseHREF;
        }

        // MMC flash takes a plain 16-bit page number: baseFlashPage plus
        // begAddr/flashBytesPerPage. For example, base 10, begAddr 1024 and 256 bytes per page
        // give page 14, sent as bytes 14, 0.
        if(flashType.equalsIgnoreCase(FLASH_TYPE_MMC)) {
            flashHeader.addElement(new Integer(dirNumber & 0xff));        // little endian order
            // dirNumber/256 is not masked, so a directory number of 65536 or more gives a value
            // above 0xff here.
            flashHeader.addElement(new Integer(dirNumber/256));          // little endian order
            int pageNumber = baseFlashPage;
            pageNumber += begAddr/flashBytesPerPage;                    // start of the file
            flashHeader.addElement(new Integer((pageNumber >> 0)&0xff));// little endian order
            flashHeader.addElement(new Integer((pageNumber >> 8)&0xff));
        }
        else {        // upper page bits are handled separately, so header values must be computed
            flashHeader.addElement(new Integer(dirNumber & 0xff));        // little endian order
            flashHeader.addElement(new Integer(dirNumber/256));          // little endian order

            // The upper page bits live in a separate field (flashUpperBitsMask shifted by
            // flashUpperBitsShift), so they are cleared before the page offset is added. Otherwise
            // ordinary addition would run into them.
            int pageNumber = baseFlashPage & ~(flashUpperBitsMask << flashUpperBitsShift);  // save, then zero out the upper bits for normal arithmetic
            int quadNumber = baseFlashPage & (flashUpperBitsMask << flashUpperBitsShift);   // upper bits of the base page
            pageNumber += begAddr/flashBytesPerPage;                   // start of the file
            // Only the low bits of begAddr that fall under flashUpperBitsMask are moved up into
            // the upper field. This is separate from the begAddr/flashBytesPerPage offset added
            // just above.
            int newQuad = (begAddr & flashUpperBitsMask)<<flashUpperBitsShift;  // this is the upper bits only of that page number
            quadNumber += newQuad;  // compute the new quad number value
            // Adding the new upper bits can push the sum above the mask field; when it does, one
            // is carried into the page number. The carry test uses the sum before it is masked
            // back into the field.
            if(quadNumber > (flashUpperBitsMask << flashUpperBitsShift)) pageNumber++;  // carry into the page number
            pageNumber |= (quadNumber & (flashUpperBitsMask << flashUpperBitsShift));       // now merge the unchanged bits into new upper bits

            flashHeader.addElement(new Integer((pageNumber)&0xff));// low byte of flash page #
            flashHeader.addElement(new Integer((pageNumber)/256));   // high byte of flash page #
        }
        return flashHeader;
    }
    // sends binary objects to flash
    private void XmodemBinary(Vector<Vector<?>> resultsV) {
        if(isHighPerformanceCore())
        {

            int begAddr =0;		// tracks the start of the current file's data within the flash
            int endAddr =0; 	// tracks the end of the current file's data within the flash
            int flashIndex = 0;
            int numBytes = 0;
            boolean flashPassed = true;

            // The results area is cleared on every run except the first.
            if(reFlash) results.setText("");
            else reFlash = true;
            // tell user flash programming started
            this.setTitle("Amulet GEMcompiler: Programming Flash...");
            results.append("<Programming Flash...>\r\n");
            try {
                // wake up the board and send the download code
                sendProgramOS(wakeupToProgMsg); // puts module into program mode
                SerialPortLocal xbspl = new SerialPortLocal(serCfg);
                os = new SerOutputStream(xbspl);
                is = new SerInputStream(xbspl);
                is.setRcvTimeout(4000);
                long delay300mSec = System.currentTimeMillis()+300; // wait for module
                // This is a busy-wait of 300 ms to give the module time to switch modes before the
                // port is used.
                while(System.currentTimeMillis() < delay300mSec){}
                StringBuffer keyBuffer = new StringBuffer();

                // Sending 'C' asks the module to reply. A '{'-delimited key means it is in run
                // mode, while letters in b–i, G–H or C mean it is already in program mode.
                os.write('C');
                os.close();
                int temp = is.read();
                boolean gotKey = false;
                while(!gotKey)        {
                    if (temp == '{')         {  // key  was   sent
                        temp = is.read();
                        do {
                            keyBuffer.append((char)temp);
                            temp = is.read();
                        }  while(temp != -1 && temp != '}');
                        gotKey = true;
                    }
                    else if((temp >= 'b'&& temp <= 'i') || (temp >= 'G'&& temp <= 'H') || (temp >='C'&&temp <= 'C')) {
                        gotKey = true;
                        // if programming in program mode, only OS files are allowed to be programmed
                        if (!gAmuletOSProject && notScript && !gProgramWithoutOSCheck) {
                            is.close();
                            throw new Exception(" While in Program Mode, only OS files are allowed to be programmed. \n\r If the latest OS & LCD settings are already programmed into the module, switch module \n\r to Run Mode and hit the reset button.\n\r Otherwise, go to File > Restore Amulet OS to program the module with the current OS.");
                        }
                    }
                    else if (temp == -1) {
                        is.close();
                        try
                        {
                            FlashProgrammer fp = new FlashProgrammer(xbspl,flashSizeNotifier);
                            fp.flashRun();
                            fp.close();
                            xbspl.close();
                            reconcilePort(false); // Reconcile with the external device.
                        }
                        catch(Exception e) {
                            grb_error = -7;
                            got_error("ERROR: " + e.getMessage() + "\r\nNo comm, programming aborted..");
                            throw new Exception(grbErrString);
                        }
                        throw new Exception("No comm, programming aborted...");
                    }
                    else {	temp = is.read(); results.append("."); }
                }
                is.close();
                // The input stream was closed, so the port is opened again before the programmer
                // takes over.
                xbspl = new SerialPortLocal(serCfg);    // re-open the port
                FlashProgrammer fp = new FlashProgrammer(xbspl,flashSizeNotifier);
                for(int u = 0;  u < resultsV.size() && flashPassed; u++)
                {
                    // This assumes resultsV entries line up one-to-one with vHREF entries. An
                    // index beyond vHREF throws, and the outer catch reports that as a failure.
                    String outFile = vHREF.elementAt(u).getName();

                    results.append("<Flashing compiled version of: ");
                    results.append(outFile + ">\r\n");
                    Vector<?> o = resultsV.elementAt(u);
                    int vSize=1;
                    if(HTMLFileLoaded) {
                        // When an HTML file is loaded, element 1 holds the size as four
                        // little-endian bytes. The top bit is cleared so the result stays
                        // non-negative, and a size of zero skips the write.
                        Vector<?> sizeV = (Vector<?>) o.elementAt(1) ;
                        vSize = ((Integer) sizeV.elementAt(0)).intValue();
                        vSize += ((Integer) sizeV.elementAt(1)).intValue()<<8;
                        vSize += ((Integer) sizeV.elementAt(2)).intValue()<<16;
                        vSize += ((Integer) sizeV.elementAt(3)).intValue()<<24 ;
                        vSize &= 0x7fffffff; // clear the high bit
                    }
                    if(vSize > 0)
                    {
                        // There are two entry shapes. One is a single byte[] element that already
                        // includes its header. The other is a list of rows, each either a single
                        // byte[] or a vector of Integer bytes.
                        if( o.size() != 1 || !( o.elementAt(0).getClass()).isArray())
                        {
                            for(int n = 0; n < o.size(); n++)
                            {
                                Vector<?> v = (Vector<?>)o.elementAt(n);
                                int vSizeLocal = v.size();
                                if(vSizeLocal == 1 && v.elementAt(0).getClass().isArray())
                                {
                                    byte[] rs = (byte[]) v.elementAt(0);
                                    fp.write(rs);
                                }
                                else
                                {
                                    //<File Index> parts of header comes back as a single vector element
                                    if(n == 1)
                                    {
                                        flashIndex = ((Integer) v.elementAt(0))
                                                .intValue();
                                        flashIndex += 256*((Integer) v.elementAt(1))
                                                .intValue();
                                    }
                                    fp.write(v);
                                    // In this branch only vector rows add to endAddr. Raw byte
                                    // arrays are written but not counted, so the sizes and totals
                                    // reported here leave them out.
                                    endAddr += v.size();
                                }
                            }
                        }
                        else
                        {
                            byte[] rs = (byte[]) o.elementAt(0);
                            // get index from the dir file
                            flashIndex = (int)rs[0] & 0xff ;
                            flashIndex += ((int)rs[1] & 0xff) << 8;

                            fp.write(rs);
                        }
                        fp.flush();
                        // Four bytes are taken off for the header, so the file size shown is
                        // rough. This is applied even when endAddr was not advanced for this
                        // entry.
                        endAddr -=4;   // Remove header (4 bytes) for rough flash size display.
                    }
                    numBytes += (endAddr-begAddr);
                    results.append("<File Size = ");
                    results.append(String.valueOf(endAddr-begAddr));
                    results.append(">\r\n");
                    // Rounds endAddr to the next segment boundary so the next file starts there.
                    // The ~mask only aligns correctly if flashSegmentSize is one less than a power
                    // of two. For example, size 0xFF and end 0x105 give 0x204 & ~0xFF = 0x200.
                    endAddr += flashSegmentSize;
                    endAddr&=~(flashSegmentSize);
                    begAddr = endAddr;
                } // end for..resultsV
                if(flashPassed)
                { // display programming complete

                    results.append("<Successfully Flashed " + String.valueOf(numBytes) + " bytes, occupying " +
                            String.valueOf(endAddr)+ " bytes in flash.>\r\n");
                    this.setTitle("Amulet GEMcompiler: Flash Programmed");
                    try
                    {
                        // Once every file is written, the module is told to run and the port is
                        // handed back through reconcilePort.
                        fp.flashRun();
                        xbspl.close();
                        fp.close();
                        reconcilePort(false);
                        return;
                    }
                    catch(Exception e)
                    {
                        got_error(e.getMessage());
                        results.append("ERROR:" + e.getMessage() + "\r\n");
                        grb_error = -7;
                        return;
                    }
                }
                else {        // fail message
                    fp.close();
                    results.append("<FLASH PROGRAMMING FAILED!>\r\n");
                    System.out.println("<FLASH PROGRAMMING FAILED!>\r\n");
                    this.setTitle("Amulet GEMcompiler: FLASH PROGRAMMING FAILED");
                    return;
                }
                // Exception thrown flow of control arrives here
            } catch(Exception e) {
                System.out.println("ERROR:" + e.getMessage() + "\r\n");
                results.append("ERROR:" + e.getMessage() + "\r\n");
                got_error(e.getMessage());
                flashPassed = false;
                if(grb_error == 0) grb_error = -7;
            }
        }
        else
        {
            int begAddr =0;		// tracks the start of the current file's data within the flash
            int endAddr =0; 	// tracks the end of the current file's data within the flash
            int flashIndex = 0;
            int numBytes = 0;
            boolean flashPassed = true;
            results.append("CAP7 start of programming\r\n");
            if(reFlash) results.setText("");
            else reFlash = true;
            // tell user flash programming started
            this.setTitle("Amulet GEMcompiler: Programming Flash...");
            results.append("<Programming Flash...>\r\n");
            try {
                // wake up the board and send the download code
                serCfg.setBitRate(rs232WakeUpIndex);
                sendProgramOS(wakeupToProgMsg);
                long delay5Sec = System.currentTimeMillis()+5000; // keep retrying to open the port until this expires
                boolean portOpen = false;
                String excString = "";
                // Opening the port is retried until 5 seconds have passed, because the device may
                // still be switching. The last open error is included in the message if time runs
                // out.
                while(!portOpen) {
                    if(System.currentTimeMillis() > delay5Sec)
                        throw new Exception("Can't open serial port! " + excString);
                    try {
                        sp = new SerialPortLocal(serCfg);
                        portOpen = true;
                    }  catch(Exception poe){ excString = poe.getMessage(); }
                }
                is = new SerInputStream(sp);
                is.setRcvTimeout(2000);
                StringBuffer keyBuffer = new StringBuffer();

                os = new SerOutputStream(sp);
                os.write('C');
                os.close();
                int temp = is.read();
                boolean gotKey = false;
                while(!gotKey)        {
                    if (temp == '{')         {   // key was sent
                        temp = is.read();
                        do     {
                            keyBuffer.append((char)temp);
                            temp = is.read();
                        }  while(temp != -1 && temp != '}');
                        gotKey = true;
                        String keyString = keyBuffer.toString();
                        // the device responded to us with its key string value;
                        // if it does not match the expected one, the OS settings differ
                        if(!gAmuletOSProject && notScript && !keyString.equals(gOSAdrKey_Value)) {
                            is.close();
                            try
                            {
                                sp = new SerialPortLocal(serCfg);  // open the serial port again
                                FlashProgrammer fp = new FlashProgrammer(sp,flashSizeNotifier);
                                fp.flashRun();
                                fp.close();
                                sp.close();
                                reconcilePort(false);
                            }
                            catch(Exception e) {
                                results.append("ERROR:" + e.getMessage() + "\r\n");
                                got_error(e.getMessage());
                                grb_error = -7;
                            }
                            throw new Exception(
                                    " The settings of the OS in the module do not match the settings of the compiled \n\r project. Check the current settings and confirm they are accurate for the module you are \n\r programming. If they are correct, reload the OS on the module by going to File > Restore Amulet OS \n\r and program the OS files before programming this project.");
                        }
                    }
                    else if((temp >= 'b'&& temp <= 'i') || (temp >= 'G'&& temp <= 'H') || (temp >='C'&&temp <= 'C')) {
                        gotKey = true;
                        // if programming in program mode, only OS files are allowed to be programmed
                        if (!gAmuletOSProject && notScript && !gProgramWithoutOSCheck) {
                            is.close();
                            throw new Exception(" While in Program Mode, only OS files are allowed to be programmed. \n\r If the latest OS & LCD settings are already programmed into the module, switch module \n\r to Run Mode and hit the reset button.\n\r Otherwise, go to File > Restore Amulet OS to program the module with the current OS.");
                        }
                    }
                    else gotKey = true; // any other reply, including a receive timeout, ends the wait
                }

                is.close();
                sp = new SerialPortLocal(serCfg);    // re-open the port
                FlashProgrammer fp = new FlashProgrammer(sp,flashSizeNotifier);
                for(int u = 0;  u < resultsV.size() && flashPassed; u++)
                {
                    String outFile = vHREF.elementAt(u).getName();

                    results.append("<Flashing compiled version of: ");
                    results.append(outFile + ">\r\n");
                    Vector<?> o =(Vector<?>)  resultsV.elementAt(u);
                    int vSize=1;
                    if(HTMLFileLoaded)
                    {
                        Vector<?> sizeV = (Vector<?>) o.elementAt(1) ;
                        vSize = ((Integer) sizeV.elementAt(0)).intValue();
                        vSize += ((Integer) sizeV.elementAt(1)).intValue()<<8;
                        vSize += ((Integer) sizeV.elementAt(2)).intValue()<<16;
                        vSize += ((Integer) sizeV.elementAt(3)).intValue()<<24 ;
                        vSize &= 0x7fffffff; // clear the high bit
                    }
                    if(vSize > 0)
                    {
                        if( o.size() != 1 || !( o.elementAt(0).getClass()).isArray())
                        {
                            for(int n = 0; n < o.size(); n++)
                            {
                                Vector<?> v = (Vector<?>) o.elementAt(n);
                                int vSizeLocal = v.size();
                                if(vSizeLocal == 1 && v.elementAt(0).getClass().isArray())
                                {
                                    byte[] rs = (byte[]) v.elementAt(0);
                                    fp.write(rs);
                                    // In this path raw byte arrays do count toward endAddr, so the
                                    // reported sizes include them.
                                    endAddr += rs.length;
                                }
                                else
                                {
                                    //<File Index> parts of header comes back as a single vector element
                                    if(n == 1)
                                    {
                                        flashIndex = ((Integer) v.elementAt(0)).intValue();
                                        flashIndex += 256*((Integer) v.elementAt(1)).intValue();
                                    }
                                    fp.write(v);
                                    endAddr += v.size();
                                }
                            }
                        }
                        else
                        {
                            byte[] rs = (byte[]) o.elementAt(0);
                            // get index from the dir file
                            flashIndex = (int)rs[0] & 0xff ;
                            flashIndex += ((int)rs[1] & 0xff) << 8;

                            fp.write(rs);
                            endAddr +=  rs.length;
                        }
                        fp.flush();
                        endAddr -=4;   // Remove header (4 bytes) for rough flash size display.
                    }
                    numBytes += (endAddr-begAddr);
                    results.append("<File Size = ");
                    results.append(String.valueOf(endAddr-begAddr));
                    results.append(">\r\n");
                    endAddr += flashSegmentSize;
                    endAddr&=~(flashSegmentSize);
                    begAddr = endAddr;
                } // end for..resultsV
                fp.close();
                sp.close();
            } catch(Exception e) {
                System.out.println("ERROR:" + e.getMessage() + "\r\n");
                results.append("ERROR:" + e.getMessage() + "\r\n");
                got_error(e.getMessage());
                flashPassed = false;
                if(grb_error == 0) grb_error = -7;
            }

            // Runs after the try block, so the module is only started once every write has
            // succeeded. A new port is opened because the one used for writing was closed.
            if(flashPassed)			// display programming complete
            {
                results.append("<Successfully Flashed " + String.valueOf(numBytes) + " bytes, occupying " +
                        String.valueOf(endAddr)+ " bytes in flash.>\r\n");
                this.setTitle("Amulet GEMcompiler: Flash Programmed");
                try
                {
                    sp = new SerialPortLocal(serCfg);
                    FlashProgrammer fp = new FlashProgrammer(sp,flashSizeNotifier);
                    fp.flashRun();
                    fp.close();
                    sp.close();
                    reconcilePort(false);
                }
                catch(Exception e)
                {
                    got_error(e.getMessage());
                    results.append("ERROR:" + e.getMessage() + "\r\n");
                    grb_error = -7;
                }
            }
            else {        // fail message
                results.append("<FLASH PROGRAMMING FAILED!>\r\n");
                System.out.println("<FLASH PROGRAMMING FAILED!>\r\n");
                this.setTitle("Amulet GEMcompiler: FLASH PROGRAMMING FAILED");
                return;
            }
        }

    }

	private void UploadImage() throws Exception {

		String outFile = htmlOpen.getFile();
		String outPath = htmlOpen.getDirectory();
		String defTitle = "Select a file (*.bmp) to save the uploaded image";
		int defMode = FileDialog.SAVE;
		int numTrys = 0, maxNumTrys = 10; // Number of attempts to send data
											// before error message is displayed
		int incomingData = -1; // Master variable for everything coming from
								// Serial Port
		int commTimeout1 = 600; // Set read timeout
		int packetLength = 0; // Length of the incoming packet chunk
		int crcSum = 0x00000000; // Sum of the CRC
		int pixelIndex = 0; // Incoming Buffer index
		int begAddress = 0;
		int imageWidth = 0; // Image width
		int imageHeight = 0; // Image height
		int numPackets = 0; // Number of data packets
		int extraBytes = 0; // Bytes in the last packet
		int bytesRow = 0; // Number of bytes per row
		int paddedBytes = 0;
		// These two variables work together to determine when rollover occurs
		boolean numPacket16Bit = false; // Switch to 16 bits when boundary is
										// passed
		boolean packet16Wrap = true; // Wraps around when at 16-bit max

		// Commands from the Amulet to the PC
		int SOH = 0x01, // Start of XMODEM Header
		EOT = 0x04; // End of XMODEM Transmission
		// Commands from the PC to the Amulet
		int transmitC = 0x43, // XMODEM-CRC (XMODEM compliant)
		transmitAck = 0x06, // XMODEM Acknowledgement
		transmitNak = 0x15; // XMODEM Negative Acknowledgement;
		boolean validBMP = false; // Stays false until name selected is *.bmp

		try {

			// -----------
			// Ask Amulet for pixel data
			// -----------

			if (!imageCapture) {
				// The upload request goes out on a port that is closed again right away, and the
				// port is then reopened for the transfer.
				serCfg.setBitRate(rs232WakeUpIndex);
				sp = new SerialPortLocal(serCfg);
				is = new SerInputStream(sp);
				os = new SerOutputStream(sp);
				is.setRcvTimeout(commTimeout1); // Set read timeout

				try {
					os.write(requestUploadMsg);
					os.flush();
				} catch (Exception e) {
					System.err
							.println("OutputStream write error: " + e);
				}

				closeStreams(os, is);
			}

			// Advanced image capture mode on Amulet
			serCfg.setBitRate(rs232WakeUpIndex);
			sp = new SerialPortLocal(serCfg);
			is = new SerInputStream(sp);
			os = new SerOutputStream(sp);
			is.setRcvTimeout(commTimeout1); // Set read timeout

			// In image-capture mode more attempts are allowed, because the device starts sending
			// later. The flag is cleared so the next upload uses the normal limit.
			if (imageCapture) {
				maxNumTrys = 90;
				imageCapture = false;
			}

			incomingData = is.read(); // Read first byte from input stream

			// Loop to grab all of the XMODEM packets
			while (incomingData != EOT) {

				// If not xmodem packet
				if (incomingData != SOH) {

					// Each non-SOH byte, including a read timeout, counts as an attempt, and 'C'
					// is sent to ask the sender to start or continue XMODEM-CRC.
					numTrys++;
					if (numTrys >= maxNumTrys) {
						closeStreams(os, is);
						throw new Exception("Serial Port Timed Out");
					}

					try {
						os.write(transmitC);
						os.flush();
					} catch (Exception e) {
						System.err.println("OutputStream write error: "
								+ e);
					}

				// If Start of Header byte
				} else if (incomingData == SOH) {

					// Read the whole packet: header + packet data + CRC = 133 bytes
					xmodemBuffer[packetLength++] = (byte) incomingData;
					// Reads have a timeout, and a timed-out read stores (byte) -1, so the packet
					// is still filled to 133 bytes and then fails the CRC check.
					do {
						xmodemBuffer[packetLength++] = (byte) is.read(); // Put
																			// data
																			// into
																			// buffer
																			// from
																			// input
																			// stream
					} while (packetLength < 133); // while we have no
													// full packet
					packetLength = 0; // CRC calculation
					crcSum = calcCRC(xmodemBuffer); // Calc CRC of
													// received
													// packet

					try {
						// The CRC is big-endian in bytes 131 and 132, after the 3-byte header and
						// 128 data bytes.
						if ((xmodemBuffer[131] != (byte) ((crcSum >> 8) & 0xff))
								|| (xmodemBuffer[132] != (byte) (crcSum & 0xff))) {

							// Didn't receive packet properly must send
							// NAK and request new packet
							os.write(transmitNak);
							os.flush();

						} else {

							// Properly received packet, send ACK
							os.write(transmitAck);
							os.flush();

							results.append(".");

							// -----------
							// Decide when and how to format data
							// -----------

							// Parse the first packet and parse after the
							// first packet switch to 16-bit packet count
							if ((xmodemBuffer[1] == 0x01) && !numPacket16Bit) {
								bytesRow = xmodemBuffer[13] & 0xff;
								// BMP rows are padded to a multiple of 4 bytes
								paddedBytes = (4 - (bytesRow % 4)) % 4;
								imageWidth = bytesRow * 8;
								imageHeight = ((xmodemBuffer[10] & 0xff) << 8)
										| (xmodemBuffer[9] & 0xff);
								// Number of 128-byte packets holding the image
								// data and the 11 bytes ahead of it
								numPackets = ((bytesRow * 8 * imageHeight / 8) + 11)
										/ 128;
								extraBytes = ((imageWidth * imageHeight / 8) + 11)
										% 128; // Bytes left over for a last
												// partial packet
								if (extraBytes > 0) { // Extra leftover bytes
														// get counted
									numPackets++; // Increments the number of
													// packets accordingly
								}
								if (numPackets > 255) {
									numPacket16Bit = true;
									packet16Wrap = false;
								}

								// File size: padded image data plus the
								// 62-byte header
								bfImageHeader[2] = (byte) ((((bytesRow + paddedBytes)
										* imageHeight + 62) & 0xff));
								bfImageHeader[3] = (byte) (((bytesRow + paddedBytes)
										* imageHeight + 62) >> 8);
								// Width = bytes per row * 8 (bits per byte)
								bfImageHeader[18] = (byte) ((bytesRow * 8) & 0xff);
								bfImageHeader[19] = (byte) ((bytesRow * 8) >> 8);
								bfImageHeader[22] = xmodemBuffer[9]; // Height
								bfImageHeader[23] = xmodemBuffer[10];
								bfImageHeader[34] = (byte) ((imageWidth
										* imageHeight / 8) & 0xff); // Imagedata
								bfImageHeader[35] = (byte) ((imageWidth
										* imageHeight / 8) >> 8);

								// Copy the 62-byte bitmap header to the
								// front of the buffer
								for (; pixelIndex < 62; pixelIndex++)
									imageBuffer[pixelIndex] = bfImageHeader[pixelIndex];
								// The XMODEM header is 3 bytes, so offset 14 is data byte 11: the
								// 11 bytes ahead of the image are skipped and the remaining 117
								// data bytes of the first packet (bytes 14..130) are image data.
								for (int i = 0, j = 14; i < 117; i++, j++)
									// only accept data from 14 to 131
									imageBuffer[pixelIndex++] = xmodemBuffer[j];

							} else {

								// Packet numbers are one byte on the wire, so numPackets is
								// compared modulo 256; with more than 255 packets, packet16Wrap
								// stays false until packet 0xff has been seen, so an earlier
								// packet with the same low byte is not taken as the last one.
								if ((xmodemBuffer[1] == (byte) numPackets)
										&& packet16Wrap) // If last numbered packet
								{
									// The last packet carries only extraBytes meaningful bytes,
									// counted from the start of its data. Those bytes include the
									// 11 leading bytes, so this count holds only when the image
									// fits in the first packet.
									for (int i = 0, j = 3; i < extraBytes; i++, j++) {
										imageBuffer[pixelIndex++] = xmodemBuffer[j]; // get
																						// extra
																						// bytes
										// into our buffer from our
										// packet
									}
									if (!imageCapture) {
										try {
											os.write(transmitAck); // Send ACK
																	// signal to
																	// Amulet
											os.flush();
											os.write(txNormalModeMsg); // Tell
																		// Amulet to
																		// return to
																		// normal
																		// mode
											os.flush();
										} catch (Exception e) {
											System.err
													.println("OutputStream write error: "
															+ e);
										}
									}
									// begAddress points at the start of the last row received. The
									// file is written from that row backwards, because BMP stores
									// rows bottom-up.
									begAddress = pixelIndex - bytesRow;

									htmlOpen = new FileDialog(this,
											defTitle, defMode);
									htmlOpen.setDirectory(outPath);
									htmlOpen.setFile(outFile);
									htmlOpen.setVisible(true); // Set file to
																// save
									// SetDirectory and SetFile set the
									// initial directory and filename
									if (htmlOpen.getFile() != null) {
										outPath = htmlOpen.getDirectory();
										outFile = htmlOpen.getFile();
										if ((outFile.lastIndexOf(".bmp") != -1)
												|| (outFile.lastIndexOf(".BMP") != -1)) {
											validBMP = true;
										}
									}

								} else {
									if (xmodemBuffer[1] == (byte) 0xff)
										packet16Wrap = true;
									for (int i = 0, j = 3; i < 128; i++, j++) {
										imageBuffer[pixelIndex++] = xmodemBuffer[j]; // get
																						// this
																						// packet
																						// data
																						// into
																						// our
																						// buffer
									}
								}
							}
						}
					} catch (Exception e) {
						System.err.println("OutputStream write error: "
								+ e);
					}
				}
				incomingData = is.read();
			}

			// -----------
			// Write a bitmap file to save the image
			// -----------

			closeStreams(os, is);
			// Without a file name ending in .bmp or .BMP nothing is written, even though the
			// transfer finished.
			if (validBMP) {
				OutputStream bmpOut = new FileOutputStream(outPath.concat(
						outFile));
				bmpOut.write(imageBuffer, 0, 62); // Write our bitmap
														// header
				// Rows are written from the last one to the first
				for (int i = 0; i < imageHeight; i++) {
					if (paddedBytes == 0)
						bmpOut.write(imageBuffer, begAddress, bytesRow);
					else {
						bmpOut.write(imageBuffer, begAddress, bytesRow);
						bmpOut.write(paddedBuffer, 0, paddedBytes);
					}
					begAddress -= bytesRow;
				}
				bmpOut.close(); // Finish writing and close file
								// output stream.
				results.append("\r\nSuccessfully saved "
						+ outFile + "\r\n");
			} else {
				results
						.append("\r\nImage was not saved. You must save the file with a .bmp or .BMP extension.\r\n");
			}
		} catch (Exception ics) {
			// Rethrown unchanged, so callers see the timeout or I/O exception itself.
			throw ics;
		}
	}

	// CRC-16 (polynomial 0x1021) over the 128 data bytes of an XMODEM packet
	private int calcCRC(byte[] xmodemData) {
		// Bytes are sign-extended here, but the upper bits are masked off after each shift, so the
		// result matches an unsigned CRC-16.
		int crc = 0x0000, d, temp;
		for (int i = 3; i < 131; i++) {
			d = xmodemData[i];
			temp = crc;
			crc = (temp ^ ((int) d) << 8);
			for (int c = 0; c < 8; c++) {
				crc = crc << 1;
				if ((crc & 0x00010000) == 0x00010000) {
					crc = (crc ^ 0x1021);
				}
				crc = crc & 0x0000ffff;
			}
		}
		return (crc);
	}

	/**
	 * Returns crystal / 16 / (lines * framefreq), rounded by its first decimal digit: 4.56 gives 5
	 * and 4.49 gives 4. Integer division by 16 happens before the float math, and a Float string
	 * in exponent form would break the parsing.
	 */
	public int getCrystal(int crystal, int lines, int framefreq) {
		float numerator = crystal / 16;
		float denominator = lines * framefreq;
		float answer = numerator / denominator;
		String finalans = Float.toString(answer);
		int desiredInt = Integer.parseInt(finalans.substring(0, finalans
				.indexOf('.')));
		int remainder = Integer.parseInt(finalans.substring(
				finalans.indexOf('.') + 1, finalans.indexOf('.') + 2));
		if (remainder > 4) {
			desiredInt++;
		}
		return desiredInt;

	}

	/**
	 * Repeats until the device answers with flashSizeNotifier. Silence gives up after maxNumTrys;
	 * NAKs or wrong bytes give up after numComMismatch. After a mismatch, the error names the
	 * flash size the byte reports.
	 */
	public void autoWakeUp() throws Exception {
		int numTrys = 0; // Number of attempts to send data before
							// error message is displayed
		int maxNumTrys = 3; // Maximum number of attempts to send data
		int numComMismatch = 7; // Number of mismatched communication
								// speed checks
								// before the wakeup program gives up
		int incomingData = -1; // -1 means nothing was read yet
		int commTimeout = 750; // Set read timeout
		int xmodemNAK = 0x15; // Xmodem sends a NAK when reset has been
								// detected
		int xmodemCAN = 0x18; // CTRL-X sent to CAN current transmission

		// Set up the baud rate array
		baudRate.addElement(new Integer(11));
		baudRate.addElement(new Integer(10));
		baudRate.addElement(new Integer(8));
		baudRate.addElement(new Integer(7));

		// Initialize serial port
		serCfg.setBitRate(rs232BitRateIndex);
		sp = new SerialPortLocal(serCfg);
		is = new SerInputStream(sp);
		os = new SerOutputStream(sp);
		is.setRcvTimeout(commTimeout);

		do {
			incomingData = is.read(); // Read next byte from input
										// stream

			if (incomingData == -1) { // must send back the magic
										// wakeup
				// string
				if (numTrys++ == 0)
					sendWakeup(rs232WakeUpIndex);
				else if (numTrys >= maxNumTrys) {
					closeStreams(os, is);
					throw new Exception("Serial Port Timed Out");
				} else
					sendWakeups();
			}

			else if (incomingData == xmodemNAK) { // must send back
													// the magic wakeup
				// string

				if (numTrys++ == 0)
					sendWakeup(rs232WakeUpIndex);
				else if (numTrys >= numComMismatch) {
					closeStreams(os, is);
					throw new Exception("Serial Port Timed Out");
				} else {
					try {
						os.write(xmodemCAN); // Send CAN Signal to Amulet
						os.flush();
					} catch (Exception e) {
						System.err
								.println("OutputStream write error: " + e);
					}
				}
			}

			else if (incomingData != flashSizeNotifier) {

				if (numTrys++ == 0)
					sendWakeup(rs232WakeUpIndex);
				else if (numTrys >= numComMismatch) {

					closeStreams(os, is);

					if (incomingData == 0x61) // 'a'
						throw new Exception(
								"Flash Size Mismatch! Amulet OS reporting a flash size of 1 MBit");
					else if (incomingData == 0x62) // 'b'
						throw new Exception(
								"Flash Size Mismatch! Amulet OS reporting a flash size of 2 MBit");
					else if (incomingData == 0x63) // 'c'
						throw new Exception(
								"Flash Size Mismatch! Amulet OS reporting a flash size of 4 MBit");
					else if (incomingData == 0x64) // 'd'
						throw new Exception(
								"Flash Size Mismatch! Amulet OS reporting a flash size of 8 MBit");
					else if (incomingData == 0x65) // 'e'
						throw new Exception(
								"Flash Size Mismatch! Amulet OS reporting a flash size of 16 MBit");
					else if (incomingData == 0x66) // 'f'
						throw new Exception(
								"Flash Size Mismatch! Amulet OS reporting a flash size of 32 MBit");
					else if (incomingData == 0x67) // 'g'
						throw new Exception(
								"Flash Size Mismatch! Amulet OS reporting a flash size of 64 MBit");
					else if (incomingData == 0x68) // 'h'
						throw new Exception(
								"Flash Size Mismatch! Amulet OS reporting a flash size of 128 MBit");
					else if (incomingData == 0x69) // 'i'
						throw new Exception(
								"Flash Size Mismatch! Amulet OS reporting a flash size of 256 MBit");
					else if (incomingData == 0x5a) // 'Z'
						throw new Exception(
								"Flash Size Mismatch! Amulet OS reporting no valid flash installed.");
					else
						throw new Exception(
								"Serial Port, invalid data ["
										+ Integer.toHexString(incomingData)
										+ "]");
				} else
					sendWakeups();
			}

			// The configured rate is restored after any wakeup attempt has switched it.
			serCfg.setBitRate(rs232BitRateIndex);
			sp.reset();

		} while (incomingData != flashSizeNotifier);

		closeStreams(os, is);

	}

	private void sendWakeups() {
		for (int i = 0; i < 4; i++) {
			sendWakeup(baudRate.elementAt(i).intValue()); // Customize
																		// speed
																		// to
																		// try
		}
	}

	private void sendWakeup(int baudRate) {
		serCfg.setBitRate(baudRate);
		try {
			sp.reset();
			os.write(wakeupToResetMsg);
			os.flush();
		} catch (Exception e) {
			System.err.println("OutputStream write error: " + e);
		}
	}

	private void sendProgramOS(byte[] wakeMsg) throws Exception {

		String currPort = rb_getCurrentCommPort();
		long delay500mSec = System.currentTimeMillis() + 500;

		// Busy-waits up to 500 ms for the USB port to enumerate before sending.
		while ((portExists(currPort, rb_getCommPorts())) == false) {

			// The USB port hasn't enumerated yet.
			// Check if it's time to give up.
			if (System.currentTimeMillis() <= delay500mSec)
				continue;

			// The USB port didn't enumerate in 500msec
			grb_error = -11;
			throw new Exception(currPort + " no longer open.");
		}

		try {
			// Keep trying to open the port and send the message
			// for up to 5 seconds.
			long delay5Sec = System.currentTimeMillis() + 5000;
			boolean portOpen = false;
			while (!portOpen) {

				if (System.currentTimeMillis() > delay5Sec) {
					throw new Exception("Can't open " + currPort);
				}

				try {
					SerialPortLocal lsp = new SerialPortLocal(serCfg);

					SerOutputStream los = new SerOutputStream(lsp);

					// dummyMsg goes out before the wakeup message; every open or write failure is
					// swallowed and retried until the 5 s limit.
					los.write(dummyMsg);
					los.flush();

					los.write(wakeMsg);
					los.flush();
					los.close();

					lsp.close();
					reconcilePort(true);
					portOpen = true;

				} catch (Exception e) {
					/* never mind */

				}
			} // Done trying to reopen the port

		} catch (Exception ioe) {

			grb_error = -31;
			got_error("Could not open " + currPort);
			throw new Exception(grbErrString);
		}
	}

	/**
	 * Busy-waits for the USB port to drop out (up to 1.5 s) and, if asked, to come back (up to 10
	 * s), then waits cfgUSBDelay ms. This runs only on core 0.
	 */
	public void reconcilePort(boolean waitForEnumeration) {

		// Only the original core needs the port to be reconciled.
		if (gAmuletCore != 0)
			return;

		String currPort = rb_getCurrentCommPort();

		// Wait up to 1.5 seconds for the port to disappear.
		long delay1500mSec = System.currentTimeMillis() + 1500;
		while (true) {

			if (!portExists(currPort, rb_getCommPorts()))
				break; // The port has vanished from view.

			// Is it time to give up on the port?
			if (System.currentTimeMillis() > delay1500mSec)
				break;
		}

		// Wait up to 10 seconds for the port to reappear.
		long delay10Sec = System.currentTimeMillis() + 10*1000;
		if (waitForEnumeration)
			while (true) {

				if (portExists(currPort, rb_getCommPorts()))
					break; // The port has reappeared.

				// Is it time to give up on the port?
				if (System.currentTimeMillis() > delay10Sec) {
					results.append("Unable to open "
							+ currPort + "\r\n");
					break;
				}
			}

		// Then wait the configured USB delay.
		long delaySerialIO = System.currentTimeMillis()
				+ Long.parseLong(cfgUSBDelay);
		while (true) {

			if (System.currentTimeMillis() >= delaySerialIO)
				break;
		}
	}

	// Build the manifest file from the collected file CRCs
	private Vector<Vector<Integer>> addManifestFile(boolean add_to_uhtml) {

		if (isHighPerformanceCore() == false) {

			return null;
		}

		try { // HPC special processing
			Vector<Integer> manFlashSizePlusRevision = new Vector<Integer>();
			manFlashSizePlusRevision.addElement(new Integer('M'));
			manFlashSizePlusRevision.addElement(new Integer('A'));
			manFlashSizePlusRevision.addElement(new Integer('N'));
			manFlashSizePlusRevision.addElement(new Integer('I'));

			Vector<Integer> manInitFileSize = new Vector<Integer>(); // 1
			Vector<Vector<Integer>> manInitFile = new Vector<Vector<Integer>>();
			Vector<Integer> manInitData = new Vector<Integer>(); // 2
			Vector<Integer> manFlashHeader = flashFileHeader(MANIFEST_INDEX, gBegAddr,
					true);

			// There's are several entries in this array of CRC's.
			// The first four bytes are the number of entries.

			int manEntries = hManifestCrcs.size();

			manInitData.addElement(new Integer((manEntries) & 0xff));
			manInitData.addElement(new Integer((manEntries >> 8) & 0xff));
			manInitData.addElement(new Integer((manEntries >> 16) & 0xff));
			manInitData.addElement(new Integer((manEntries >> 24) & 0xff));

			// Followed by the CRC's themselves. Each
			// entry has the index followed by the CRC's.

			Enumeration<Integer> indexes = hManifestCrcs.keys();
			while (indexes.hasMoreElements()) {
				Integer index = indexes.nextElement();
				Integer crc = hManifestCrcs.get(index);

				manInitData.addElement(new Integer((index.intValue()) & 0xff));
				manInitData
						.addElement(new Integer((index.intValue() >> 8) & 0xff));
				manInitData.addElement(new Integer((crc.intValue()) & 0xff));
				manInitData.addElement(new Integer((crc.intValue() >> 8) & 0xff));
			}

			// Example: 3 entries give 4 + 12 = 16 data bytes, plus the 4-byte tag and 2-byte CRC,
			// for a manSize of 22.
			int manSize = (manInitData.size() + 4) + 2;

			manInitFileSize.addElement(new Integer(manSize & 0xff));
			manInitFileSize.addElement(new Integer(manSize >> 8 & 0xff));
			manInitFileSize.addElement(new Integer(manSize >> 16 & 0xff));
			manInitFileSize.addElement(new Integer(manSize >> 24 & 0xff));

			// At this point we have all the initialization file
			// information minus the file CRC. Package everything
			// up and compute the manifest CRC so far.

			gEndAddr += manSize + 4;

			manInitFile.addElement(manFlashHeader);
			manInitFile.addElement(manInitFileSize);
			manInitFile.addElement(manFlashSizePlusRevision);
			manInitFile.addElement(manInitData);

			// This call computes the manifest CRC; flash index 0xface keeps the manifest itself
			// out of hManifestCrcs.
			gManifestCrc = computeFileCRC(manInitFile);

			Vector<Integer> manFileCRC = new Vector<Integer>();
			manFileCRC.addElement(new Integer((gManifestCrc) & 0xff));
			manFileCRC.addElement(new Integer((gManifestCrc >> 8) & 0xff));
			manInitFile.addElement(manFileCRC);

			if (add_to_uhtml) {
				uHTML.addElement(manInitFile);

				hAbsHREF.put("manifest.bin", "0xFACE");
				String invisibleFile = "manifest.bin";

				newHREFwoPath(invisibleFile);

				results.append("<Adding Manifest file>\r\n");

				// Move the addresses up to the next segment
				gEndAddr += flashSegmentSize;
				// This clears only the bits that are set in flashSegmentSize, so it rounds up to a
				// segment boundary only when flashSegmentSize is a power of two and the address is
				// within twice that size.
				gEndAddr &= ~flashSegmentSize;
				gBegAddr = gEndAddr;
			}

			return manInitFile;

		} catch (Exception withoutAManifest) { /* do nothing */

			return null;
		}
	}

	public int computeFileCRC_amx(Vector file) {

		return computeFileCRC(file, false, true);
	}

	public int computeFileCRC(Vector file) {

		return computeFileCRC(file, false, false);
	}

	public int computeSecureCRC(Vector file) {

		return computeFileCRC(file, true, false);
	}

	/**
	 * Each element is either a single byte[] or a Vector of Integers, of which only the low byte
	 * is used. A non-secure CRC records its result under the flash index read from the first two
	 * bytes of element 0, little-endian.
	 */
	public int computeFileCRC(Vector<Vector<?>> file, boolean secure,
			boolean amx_file) {

		int crc = 0;
		int flashIndex = 0;
		int startingVector;

		if (secure)
			startingVector = 0; // Include header
		else { // The flash index comes from the first two header bytes;
			// the header is skipped on high-performance cores

			Vector<?> firstVec = (Vector<?>) file.elementAt(0);
			if (firstVec.size() == 1
					&& ((Object) firstVec.elementAt(0)).getClass()
							.isArray()) {

				byte[] rawHeader = (byte[]) (firstVec.elementAt(0));
				flashIndex = rawHeader[0] & 0xff;
				flashIndex += ((rawHeader[1] & 0xff) << 8);

			} else {
				flashIndex = ((Integer) (firstVec.elementAt(0))).intValue() & 0xff;
				flashIndex += ((((Integer) (firstVec.elementAt(1))).intValue() & 0xff) << 8);
			}

			// On high-performance cores the header vector is left out of the CRC.
			startingVector = isHighPerformanceCore() ? 1 : 0;
		}

		for (int n = startingVector; n < file.size(); n++) {

			Vector<?> vec = (Vector<?>) file.elementAt(n);
			int vSizeLocal = vec.size();
			byte[] raw;

			if (vSizeLocal == 1
					&& ((Object) vec.elementAt(0)).getClass().isArray()) {

				raw = (byte[]) vec.elementAt(0);
				vSizeLocal = raw.length;

			} else {
				raw = new byte[vSizeLocal];
				for (int k = 0; k < vSizeLocal; k++)
					raw[k] = ((Integer) vec.elementAt(k)).byteValue();
			}

			crc = addToCRC(raw, vSizeLocal, crc);
		}

		// Record the CRC for the manifest, except for the manifest itself.

		if (flashIndex > 0 && flashIndex != 0xface)
			hManifestCrcs.put(flashIndex, crc);

		// Keep the CRCs of amx files apart

		if (amx_file)
			hAmxManifestCrcs.put(flashIndex, crc);

		return crc & 0xffff;
	}

	// CRC-16 (polynomial 0x1021) over the first cnt bytes of data
	public static int addToCRC(byte[] data, int cnt, int crc) {

		for (int i = 0; i < cnt; i++) {
			int d = data[i];

			int temp = crc;
			crc = (temp ^ d << 8);

			for (int c = 0; c < 8; c++) {
				crc = crc << 1;

				if ((crc & 0x00010000) == 0x00010000)
					crc = (crc ^ 0x1021);

				crc = crc & 0x0000ffff;
			}
		}

		return crc;
	}

	private Vector<Vector<Integer>> addAmxManifestFile(boolean add_to_uhtml)
  {
		// Amx Manifest File Layout:
		//	flash file header
		//	B0 B1 B2 B3			file size
		//	'M' 'A' 'N' 'I'		tag
		//	B0 B1 B2 B3			number of entries
		//	<index low> <index high> <crc low> <crc high>	one per entry
		//	<crc low> <crc high>	file CRC

		if (this.gsCompiledForDebugStr.equalsIgnoreCase("true") || this.gsCompiledForDebugStr.equalsIgnoreCase("vscode"))
		{   //  Only if compiled for debug!
			try
			{
				Vector<Integer> manFlashSizePlusRevision = new Vector<Integer>();
				manFlashSizePlusRevision.addElement(new Integer('M'));
				manFlashSizePlusRevision.addElement(new Integer('A'));
				manFlashSizePlusRevision.addElement(new Integer('N'));
				manFlashSizePlusRevision.addElement(new Integer('I'));

				Vector<Integer> manInitFileSize = new Vector<Integer>();
		
				Vector<Vector<Integer>> manInitFile = new Vector<Vector<Integer>>();
				Vector<Integer> manInitData = new Vector<Integer>();
						
				Vector<Integer> manFlashHeader = flashFileHeader(AMX_MANIFEST_INDEX, gBegAddr,true);
			
				// The entry count comes from hAmxManifestCrcs, which preload_amx_manifest_crcs
				// fills from an earlier _0xFADE file.
				int manEntries = hAmxManifestCrcs.size();
				manInitData.addElement(new Integer( (manEntries                  ) & 0xff));
				manInitData.addElement(new Integer( (manEntries >> 8)) & 0xff);
				manInitData.addElement(new Integer( (manEntries >> 16)) & 0xff);
				manInitData.addElement(new Integer( (manEntries >> 24)) & 0xff);
		
				Integer index, crc;
				// Hashtable enumeration order is unspecified, so entries are written in no
				// particular index order.
				Enumeration<Integer> fidx = hAmxManifestCrcs.keys(); 
				while (fidx.hasMoreElements()) 
				{
					index	= fidx.nextElement();
					crc	= hAmxManifestCrcs.get(index);
					manInitData.addElement(new Integer( (   index.intValue()     ) & 0xff));
					manInitData.addElement(new Integer( (   index.intValue() >> 8)) & 0xff);
			
					manInitData.addElement(new Integer( (   crc.intValue()     ) & 0xff));
					manInitData.addElement(new Integer( (   crc.intValue() >> 8)) & 0xff);
				}
					
				// Size counts the entry data (4-byte count plus 4 bytes per entry), the 4-byte tag
				// and the 2-byte CRC. For example, 3 entries give 4 + 12 = 16 data bytes, so
				// manSize = 16 + 4 + 2 = 22.
				int manSize = manInitData.size() + 4 + 2;
				manInitFileSize.addElement(new Integer((manSize    ) & 0xff));
				manInitFileSize.addElement(new Integer((manSize >> 8) & 0xff));
				manInitFileSize.addElement(new Integer((manSize >>16) & 0xff));
				manInitFileSize.addElement(new Integer((manSize >>24) & 0xff));
						
				gEndAddr += manSize + 4;
					
				manInitFile.addElement(manFlashHeader);
				manInitFile.addElement(manInitFileSize);
				manInitFile.addElement(manFlashSizePlusRevision);
				manInitFile.addElement(manInitData);
									
				// The CRC is taken before manFileCRC is appended, so it covers the header, size,
				// tag and entry data but not itself.
				int amxManifestCrc = computeFileCRC(manInitFile);
				Vector<Integer> manFileCRC = new Vector<Integer>();
				manFileCRC.addElement(new Integer(amxManifestCrc & 0xFF));
				manFileCRC.addElement(new Integer((amxManifestCrc >> 8) & 0xFF));
				manInitFile.addElement(manFileCRC);
	
				if (add_to_uhtml)
				{
					uHTML.addElement(manInitFile);
					// The manifest is registered under 0xFADE, the same number used in the _0xFADE
					// file name read back by preload_amx_manifest_crcs.
					hAbsHREF.put("amx_manifest.bin", "0xFADE");
					newHREFwoPath("amx_manifest.bin");
					results.append("<Adding AMX Manifest file>\r\n");

					gEndAddr += this.flashSegmentSize;
					gEndAddr &= ~this.flashSegmentSize;
					gBegAddr = gEndAddr;
				}
				return manInitFile;
			}
			catch (Exception e)
				{ }
		}  //  For debug
		// Returns null when not compiled for debug or "vscode", or when any exception is swallowed
		// above.
		return null;
  }

  /**
   * Load manifest index/crc pairs 
   */
	private void preload_manifest_crcs(File project_dir) {
    // Load only if target processor can handle it
    if (isHighPerformanceCore()) {
      // Any read or open failure is swallowed, leaving whatever entries were already put into the
      // table.
      try {
        File manifest_file = new File(project_dir, "_0xFACE");
        if (manifest_file.exists()) {
          BufferedInputStream is = new BufferedInputStream(new FileInputStream(manifest_file));
          int i, cnt;
          // The first 8 bytes are skipped before the little-endian 32-bit entry count is read.
          for (i=0; i < 8; i++) is.read();
          cnt  = is.read();
          cnt += is.read() << 8;
          cnt += is.read() << 16;
          cnt += is.read() << 24;
          // Each entry is a 16-bit little-endian index and a 16-bit CRC. A repeated index replaces
          // the earlier CRC.
          for (i=0; i < cnt; i++) {
            int index  = is.read();
                index += is.read() << 8;
            int crc    = is.read();
                crc   += is.read() << 8;
            hManifestCrcs.put(index, crc);
          }
          is.close();
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Load amx manifest index/crc pairs 
   */
	private void preload_amx_manifest_crcs(File project_dir) {
    // Load only if target processor can handle it
    if (isHighPerformanceCore()) {
      try {
        File amx_manifest_file = new File(project_dir, "_0xFADE");
        if (amx_manifest_file.exists()) {
          BufferedInputStream is = new BufferedInputStream(new FileInputStream(amx_manifest_file));
          int i, cnt;
          for (i=0; i < 8; i++) is.read();
          cnt  = is.read();
          cnt += is.read() << 8;
          cnt += is.read() << 16;
          cnt += is.read() << 24;
          // Same entry format as the manifest loader; a repeated index keeps only its last CRC.
          for (i=0; i < cnt; i++) {
            int index  = is.read();
                index += is.read() << 8;
            int crc    = is.read();
                crc   += is.read() << 8;
            hAmxManifestCrcs.put(index, crc);
          }
          is.close();
        }
      } catch (Exception e) {
      }
    }
  }

	public void updateLCDSettings() {
		// Cores 2 and 3 share the a5 settings; any other core value besides 0 updates nothing.
		if (gAmuletCore == 0)
		{
			update_cap7_lcd_settings();
		}
		else
		if (gAmuletCore == 2)
    {//  a5
			update_a5_lcd_settings();
		}
		else
		if (gAmuletCore == 3)
    {
			update_a5_lcd_settings();  // same settings as a5
		}
	}

	/**
	 * Fills lcdCfg with 44 little-endian 32-bit words (bytes 0-175) built from the string
	 * settings. lcdCfg must already hold at least 176 entries, and every setting used here must be
	 * non-null or the first equalsIgnoreCase or parse call throws.
	 */
	public void update_cap7_lcd_settings(){
		// Word 0 is always zero.
		lcdCfg[0] = 0;
		lcdCfg[1] = 0;
		lcdCfg[2] = 0;
		lcdCfg[3] = 0;
		int tmpPaletteState;
		if (lcdColorPalette.equalsIgnoreCase("true")) tmpPaletteState = 1; else tmpPaletteState=0;
		int tmpModulationState;
		// Frame modulation is only enabled for non-TFT panels; with lcdTFT other than "false" it
		// stays 0 whatever lcdFrameModulation says.
		if ((lcdTFT.equalsIgnoreCase("false")) && lcdFrameModulation.equalsIgnoreCase("true")) tmpModulationState = 1; else tmpModulationState=0;
		int tmpColorDepth;
		tmpColorDepth = 8;
		// Any depth other than 32 is encoded as 8; 32 maps to 24, which still fits the 5-bit
		// field.
		if (gColorDepth==32) tmpColorDepth = 24;
		int tmpLcdColor;
		tmpLcdColor =	((tmpColorDepth & 0x1F ) << 0 )	//Color depth	
						|((tmpPaletteState & 0x01) << 5 )	//Color palette
						|((tmpModulationState & 0x01) << 6 );	//Frame Modulation
		lcdCfg[4] = tmpLcdColor & 0xff;
		lcdCfg[5] = (tmpLcdColor >> 8) & 0xff;
		lcdCfg[6] = (tmpLcdColor >> 16) & 0xff;
		lcdCfg[7] = (tmpLcdColor >> 24) & 0xff;

		int tmpTftState;
		tmpTftState = 0;
		if (lcdTFT.equalsIgnoreCase("false")) tmpTftState = 1;
		// Preparing LCD Panel
		int tmpLcdPix;
		tmpLcdPix = bppInFrameBuffer ();	//Bits x pixel in memory
		// Column and row counts each keep 10 bits, so values above 1023 wrap. The column count
		// includes the extra pixels from lcdWidthBugFixAddon, for example a width of 0x140 plus
		// 0x4 packs as 324.
		tmpLcdPix |=	((tmpTftState & 0x01) << 6 )	//Non-TFT panel
						|((parseHexInt(lcdInterfaceWidth) & 0x1F) << 7 )	//Interface width
						|(((parseHexInt(lcdWidth)+parseHexInt(lcdWidthBugFixAddon)) & 0x3FF) << 12 )	//Number of LCD columns
						|((parseHexInt(lcdHeight) & 0x3FF) << 22);	//Number of LCD rows 
		lcdCfg[8] = tmpLcdPix & 0xff;
		lcdCfg[9] = (tmpLcdPix >> 8) & 0xff;
		lcdCfg[10] = (tmpLcdPix >> 16) & 0xff;
		lcdCfg[11] = (tmpLcdPix >> 24) & 0xff;

		int tmpPixClkEdge;
		tmpPixClkEdge = 1;
		// Any edge string other than "Rising" selects edge value 1.
		if (lcdPixClkEdge.equalsIgnoreCase("Rising")) tmpPixClkEdge = 0;
		int tmpHsyncPol;
		tmpHsyncPol = 0;
		if (lcdHsyncPol.equalsIgnoreCase("Negative")) tmpHsyncPol = 1;
		int tmpVsyncPol; 
		tmpVsyncPol =0;
		if (lcdVsyncPol.equalsIgnoreCase("Negative")) tmpVsyncPol = 1;
		int tmpDataOutPol;
		tmpDataOutPol = 0;
		if (lcdDataOutPol.equalsIgnoreCase("Negative")) tmpDataOutPol = 1;
		// Convert Strings to Doubles and then later to integers
		Double DoubleCPUFreq = new Double(sdramMHz.trim());
		Double DoubleFreq = new Double(lcdPixClkFreq.trim());
		// The divider is truncated toward zero, not rounded; for example 100 / 33 = 3.03 gives 3.
		// Only its low 8 bits are packed below, so a result of 256 or more wraps.
		Double DoublePixClkFreqDiv =  DoubleCPUFreq.doubleValue() / DoubleFreq.doubleValue();
		int tmpPixClkFreqDiv = DoublePixClkFreqDiv.intValue(); 
		int tmpLcdTiming;
		tmpLcdTiming =	((tmpPixClkEdge & 0x01) << 0 ) //Active Pixel Edge 
						|((tmpPixClkFreqDiv & 0xFF ) << 1 ) //LCD Pixel Clock divider
						|((tmpHsyncPol & 0x01 ) << 13 ) //Hsync Pol
						|((parseHexInt(lcdHsyncWidth) & 0x0FF ) << 14 ) //Hsync Width
						|((tmpVsyncPol & 0x01 ) << 22 ) //Vsync Pol
						|((parseHexInt(lcdVsyncWidth) & 0x0FF ) << 23 ) //Vsync Width
						|((tmpDataOutPol & 0x01 ) << 31 ); //Data Out Pol
		lcdCfg[12] = tmpLcdTiming & 0xff;
		lcdCfg[13] = (tmpLcdTiming >> 8) & 0xff;
		lcdCfg[14] = (tmpLcdTiming >> 16) & 0xff;
		lcdCfg[15] = (tmpLcdTiming >> 24) & 0xff;

		int tmpLcdPorch;
		tmpLcdPorch =	((parseHexInt(lcdHsyncPorchFront) & 0x0FF ) << 0 ) //Hsync Front Porch 
						|((parseHexInt(lcdHsyncPorchBack) & 0x0FF ) << 8 ) //Hsync Back Porch
						|((parseHexInt(lcdVsyncPorchFront) & 0x0FF ) << 16 ) //Vsync Front Porch
						|((parseHexInt(lcdVsyncPorchBack) & 0x0FF ) << 24 ); //Vsync Back Porch
		lcdCfg[16] = tmpLcdPorch & 0xff;
		lcdCfg[17] = (tmpLcdPorch >> 8) & 0xff;
		lcdCfg[18] = (tmpLcdPorch >> 16) & 0xff;
		lcdCfg[19] = (tmpLcdPorch >> 24) & 0xff;
		int tmpLcdFF;
		tmpLcdFF = parseHexInt(lcdFrameFreq);
		lcdCfg[20] = tmpLcdFF & 0xff;
		lcdCfg[21] = (tmpLcdFF >> 8) & 0xff;
		lcdCfg[22] = (tmpLcdFF >> 16) & 0xff;
		lcdCfg[23] = (tmpLcdFF >> 24) & 0xff;
		int tmpLcdFreq;
		// Only the low 12 bits of the frequency are kept.
		tmpLcdFreq = parseHexInt(lcdFreq) & 0xFFF;
		lcdCfg[24] = tmpLcdFreq & 0xff;
		lcdCfg[25] = (tmpLcdFreq >> 8) & 0xff;
		lcdCfg[26] = (tmpLcdFreq >> 16) & 0xff;
		lcdCfg[27] = (tmpLcdFreq >> 24) & 0xff;
		int tmpLcdClr;
		// Only bit 0 of the clear status is kept.
		tmpLcdClr = parseHexInt(lcdClearStatus) & 0x1;
		lcdCfg[28] = tmpLcdClr & 0xff;
		lcdCfg[29] = (tmpLcdClr >> 8) & 0xff;
		lcdCfg[30] = (tmpLcdClr >> 16) & 0xff;
		lcdCfg[31] = (tmpLcdClr >> 24) & 0xff;
		int tmpLcd1_7;
		tmpLcd1_7 = parseHexInt(lcdMod1_7);
		lcdCfg[32] = tmpLcd1_7 & 0xff;
		lcdCfg[33] = (tmpLcd1_7 >> 8) & 0xff;
		lcdCfg[34] = (tmpLcd1_7 >> 16) & 0xff;
		lcdCfg[35] = (tmpLcd1_7 >> 24) & 0xff;
		int tmpLcd5_7;
		tmpLcd5_7 = parseHexInt(lcdMod5_7);
		lcdCfg[36] = tmpLcd5_7 & 0xff;
		lcdCfg[37] = (tmpLcd5_7 >> 8) & 0xff;
		lcdCfg[38] = (tmpLcd5_7 >> 16) & 0xff;
		lcdCfg[39] = (tmpLcd5_7 >> 24) & 0xff;
		int tmpLcd4_5;
		tmpLcd4_5 = parseHexInt(lcdMod4_5);
		lcdCfg[40] = tmpLcd4_5 & 0xff;
		lcdCfg[41] = (tmpLcd4_5 >> 8) & 0xff;
		lcdCfg[42] = (tmpLcd4_5 >> 16) & 0xff;
		lcdCfg[43] = (tmpLcd4_5 >> 24) & 0xff;
		int tmpLcd1_4;
		tmpLcd1_4 = parseHexInt(lcdMod1_4);
		lcdCfg[44] = tmpLcd1_4 & 0xff;
		lcdCfg[45] = (tmpLcd1_4 >> 8) & 0xff;
		lcdCfg[46] = (tmpLcd1_4 >> 16) & 0xff;
		lcdCfg[47] = (tmpLcd1_4 >> 24) & 0xff;
		int tmpLcd1_3;
		tmpLcd1_3 = parseHexInt(lcdMod1_3);
		lcdCfg[48] = tmpLcd1_3 & 0xff;
		lcdCfg[49] = (tmpLcd1_3 >> 8) & 0xff;
		lcdCfg[50] = (tmpLcd1_3 >> 16) & 0xff;
		lcdCfg[51] = (tmpLcd1_3 >> 24) & 0xff;
		int tmpLcd3_5;
		tmpLcd3_5 = parseHexInt(lcdMod3_5);
		lcdCfg[52] = tmpLcd3_5 & 0xff;
		lcdCfg[53] = (tmpLcd3_5 >> 8) & 0xff;
		lcdCfg[54] = (tmpLcd3_5 >> 16) & 0xff;
		lcdCfg[55] = (tmpLcd3_5 >> 24) & 0xff;
		int tmpLcd3_7;
		tmpLcd3_7 = parseHexInt(lcdMod3_7);
		lcdCfg[56] = tmpLcd3_7 & 0xff;
		lcdCfg[57] = (tmpLcd3_7 >> 8) & 0xff;
		lcdCfg[58] = (tmpLcd3_7 >> 16) & 0xff;
		lcdCfg[59] = (tmpLcd3_7 >> 24) & 0xff;
		int tmpLcd1_2;
		tmpLcd1_2 = parseHexInt(lcdMod1_2);
		lcdCfg[60] = tmpLcd1_2 & 0xff;
		lcdCfg[61] = (tmpLcd1_2 >> 8) & 0xff;
		lcdCfg[62] = (tmpLcd1_2 >> 16) & 0xff;
		lcdCfg[63] = (tmpLcd1_2 >> 24) & 0xff;
		int tmpLcdPerA;
		tmpLcdPerA = parseHexInt(lcdPerA_Select);
		lcdCfg[64] = tmpLcdPerA & 0xff;
		lcdCfg[65] = (tmpLcdPerA >> 8) & 0xff;
		lcdCfg[66] = (tmpLcdPerA >> 16) & 0xff;
		lcdCfg[67] = (tmpLcdPerA >> 24) & 0xff;
		int tmpLcdPerB;
		tmpLcdPerB = parseHexInt(lcdPerB_Select);
		lcdCfg[68] = tmpLcdPerB & 0xff;
		lcdCfg[69] = (tmpLcdPerB >> 8) & 0xff;
		lcdCfg[70] = (tmpLcdPerB >> 16) & 0xff;
		lcdCfg[71] = (tmpLcdPerB >> 24) & 0xff;
		int tmpLcdIE1;
		tmpLcdIE1 = parseHexInt(lcdMPIO_IE1);
		lcdCfg[72] = tmpLcdIE1 & 0xff;
		lcdCfg[73] = (tmpLcdIE1 >> 8) & 0xff;
		lcdCfg[74] = (tmpLcdIE1 >> 16) & 0xff;
		lcdCfg[75] = (tmpLcdIE1 >> 24) & 0xff;
		int tmpLcdIE2;
		tmpLcdIE2 = parseHexInt(lcdMPIO_IE2) & 0xFFFF;
		// Bits 0-15 come from the property and bit 16 is added by the blanking flag; input-enable
		// gets it when blanking is off and output-enable (below) gets it when blanking is on, so
		// exactly one of the two ever carries it.
		if (lcdBlankingScreen.equalsIgnoreCase("false")) tmpLcdIE2 |= 0x010000;
		lcdCfg[76] = tmpLcdIE2 & 0xff;
		lcdCfg[77] = (tmpLcdIE2 >> 8) & 0xff;
		lcdCfg[78] = (tmpLcdIE2 >> 16) & 0xff;
		lcdCfg[79] = (tmpLcdIE2 >> 24) & 0xff;
		int tmpLcdOE1;
		tmpLcdOE1 = parseHexInt(lcdMPIO_OE1);
		lcdCfg[80] = tmpLcdOE1 & 0xff;
		lcdCfg[81] = (tmpLcdOE1 >> 8) & 0xff;
		lcdCfg[82] = (tmpLcdOE1 >> 16) & 0xff;
		lcdCfg[83] = (tmpLcdOE1 >> 24) & 0xff;
		int tmpLcdOE2;
		tmpLcdOE2 = parseHexInt(lcdMPIO_OE2) & 0xFFFF;
		if (lcdBlankingScreen.equalsIgnoreCase("true")) tmpLcdOE2 |= 0x010000;
		lcdCfg[84] = tmpLcdOE2 & 0xff;
		lcdCfg[85] = (tmpLcdOE2 >> 8) & 0xff;
		lcdCfg[86] = (tmpLcdOE2 >> 16) & 0xff;
		lcdCfg[87] = (tmpLcdOE2 >> 24) & 0xff;
		int tmpLcdPE1;
		tmpLcdPE1 = parseHexInt(lcdMPIO_PE1);
		lcdCfg[88] = tmpLcdPE1 & 0xff;
		lcdCfg[89] = (tmpLcdPE1 >> 8) & 0xff;
		lcdCfg[90] = (tmpLcdPE1 >> 16) & 0xff;
		lcdCfg[91] = (tmpLcdPE1 >> 24) & 0xff;
		int tmpLcdPE2;
		tmpLcdPE2 = parseHexInt(lcdMPIO_PE2) & 0xFFFF;
		lcdCfg[92] = tmpLcdPE2 & 0xff;
		lcdCfg[93] = (tmpLcdPE2 >> 8) & 0xff;
		lcdCfg[94] = (tmpLcdPE2 >> 16) & 0xff;
		lcdCfg[95] = (tmpLcdPE2 >> 24) & 0xff;
		int tmpLcdPD1;
		tmpLcdPD1 = parseHexInt(lcdMPIO_PD1);
		lcdCfg[96] = tmpLcdPD1 & 0xff;
		lcdCfg[97] = (tmpLcdPD1 >> 8) & 0xff;
		lcdCfg[98] = (tmpLcdPD1 >> 16) & 0xff;
		lcdCfg[99] = (tmpLcdPD1 >> 24) & 0xff;
		int tmpLcdPD2;
		tmpLcdPD2 = parseHexInt(lcdMPIO_PD2) & 0xFFFF;
		lcdCfg[100] = tmpLcdPD2 & 0xff;
		lcdCfg[101] = (tmpLcdPD2 >> 8) & 0xff;
		lcdCfg[102] = (tmpLcdPD2 >> 16) & 0xff;
		lcdCfg[103] = (tmpLcdPD2 >> 24) & 0xff;
		int tmpLcdSO1;
		tmpLcdSO1 = parseHexInt(lcdMPIO_SetOutput1);
		lcdCfg[104] = tmpLcdSO1 & 0xff;
		lcdCfg[105] = (tmpLcdSO1 >> 8) & 0xff;
		lcdCfg[106] = (tmpLcdSO1 >> 16) & 0xff;
		lcdCfg[107] = (tmpLcdSO1 >> 24) & 0xff;
		int tmpLcdSO2;
		tmpLcdSO2 = parseHexInt(lcdMPIO_SetOutput2) & 0xFFFF;
		// Set-output and clear-output split bit 16 the same way: it goes into set-output when the
		// blank colour flag is "true" and into clear-output otherwise.
		if (lcdBlankScreenWith1.equalsIgnoreCase("true")) tmpLcdSO2 |= 0x010000;
		lcdCfg[108] = tmpLcdSO2 & 0xff;
		lcdCfg[109] = (tmpLcdSO2 >> 8) & 0xff;
		lcdCfg[110] = (tmpLcdSO2 >> 16) & 0xff;
		lcdCfg[111] = (tmpLcdSO2 >> 24) & 0xff;
		int tmpLcdCO1;
		tmpLcdCO1 = parseHexInt(lcdMPIO_ClrOutput1);
		lcdCfg[112] = tmpLcdCO1 & 0xff;
		lcdCfg[113] = (tmpLcdCO1 >> 8) & 0xff;
		lcdCfg[114] = (tmpLcdCO1 >> 16) & 0xff;
		lcdCfg[115] = (tmpLcdCO1 >> 24) & 0xff;
		int tmpLcdCO2;
		tmpLcdCO2 = parseHexInt(lcdMPIO_ClrOutput2) & 0xFFFF;
		if (lcdBlankScreenWith1.equalsIgnoreCase("false")) tmpLcdCO2 |= 0x010000;
		lcdCfg[116] = tmpLcdCO2 & 0xff;
		lcdCfg[117] = (tmpLcdCO2 >> 8) & 0xff;
		lcdCfg[118] = (tmpLcdCO2 >> 16) & 0xff;
		lcdCfg[119] = (tmpLcdCO2 >> 24) & 0xff;
		int tmpLcdPower;
		tmpLcdPower = 0;
		// The flags are written as shifted constants, so data-enable polarity lands in bit 4
		// (0x10) and the special panel flag in bit 5 (0x20) of this word.
		if (lcdDataEnablePol.equalsIgnoreCase("Negative")) tmpLcdPower |= 0x010000 >> 12;
		if (lcdSpecialAUO.equalsIgnoreCase("true")) tmpLcdPower |= 0x020000 >> 12;
		lcdCfg[120] = tmpLcdPower & 0xff;
		lcdCfg[121] = (tmpLcdPower >> 8) & 0xff;
		lcdCfg[122] = (tmpLcdPower >> 16) & 0xff;
		lcdCfg[123] = (tmpLcdPower >> 24) & 0xff;

		int tmpLcdPal;
		tmpLcdPal = 0;
		lcdCfg[124] = tmpLcdPal & 0xff;
		lcdCfg[125] = (tmpLcdPal >> 8) & 0xff;
		lcdCfg[126] = (tmpLcdPal >> 16) & 0xff;
		lcdCfg[127] = (tmpLcdPal >> 24) & 0xff;
	
		int tmpLcdRLA;
		tmpLcdRLA =	0;
		lcdCfg[128] = tmpLcdRLA & 0xff;
		lcdCfg[129] = (tmpLcdRLA >> 8) & 0xff;
		lcdCfg[130] = (tmpLcdRLA >> 16) & 0xff;
		lcdCfg[131] = (tmpLcdRLA >> 24) & 0xff;
		int tmpLcdSF;
		tmpLcdSF = 0;
		lcdCfg[132] = tmpLcdSF & 0xff;
		lcdCfg[133] = (tmpLcdSF >> 8) & 0xff;
		lcdCfg[134] = (tmpLcdSF >> 16) & 0xff;
		lcdCfg[135] = (tmpLcdSF >> 24) & 0xff;
		int tmpLcdRD0;
		tmpLcdRD0 = 0;
		lcdCfg[136] = tmpLcdRD0 & 0xff;
		lcdCfg[137] = (tmpLcdRD0 >> 8) & 0xff;
		lcdCfg[138] = (tmpLcdRD0 >> 16) & 0xff;
		lcdCfg[139] = (tmpLcdRD0 >> 24) & 0xff;
		int tmpLcdRD1;
		tmpLcdRD1 = 0;
		lcdCfg[140] = tmpLcdRD1 & 0xff;
		lcdCfg[141] = (tmpLcdRD1 >> 8) & 0xff;
		lcdCfg[142] = (tmpLcdRD1 >> 16) & 0xff;
		lcdCfg[143] = (tmpLcdRD1 >> 24) & 0xff;
		int tmpLcdBPA;
		tmpLcdBPA = 0;
		lcdCfg[144] = tmpLcdBPA & 0xff;
		lcdCfg[145] = (tmpLcdBPA >> 8) & 0xff;
		lcdCfg[146] = (tmpLcdBPA >> 16) & 0xff;
		lcdCfg[147] = (tmpLcdBPA >> 24) & 0xff;
		int tmpLcdBPB;
		tmpLcdBPB = 0;
		lcdCfg[148] = tmpLcdBPB & 0xff;
		lcdCfg[149] = (tmpLcdBPB >> 8) & 0xff;
		lcdCfg[150] = (tmpLcdBPB >> 16) & 0xff;
		lcdCfg[151] = (tmpLcdBPB >> 24) & 0xff;
		int tmpLcdPPR;
		// Same column count as in the panel word, masked to 10 bits.
		tmpLcdPPR = (parseHexInt(lcdWidth)+parseHexInt(lcdWidthBugFixAddon)) & 0x3FF;
		lcdCfg[152] = tmpLcdPPR & 0xff;
		lcdCfg[153] = (tmpLcdPPR >> 8) & 0xff;
		lcdCfg[154] = (tmpLcdPPR >> 16) & 0xff;
		lcdCfg[155] = (tmpLcdPPR >> 24) & 0xff;
		int tmpLcdPPC;
		tmpLcdPPC = parseHexInt(lcdHeight) & 0x3FF;
		lcdCfg[156] = tmpLcdPPC & 0xff;
		lcdCfg[157] = (tmpLcdPPC >> 8) & 0xff;
		lcdCfg[158] = (tmpLcdPPC >> 16) & 0xff;
		lcdCfg[159] = (tmpLcdPPC >> 24) & 0xff;
		int tmpLcdBacklight;
		tmpLcdBacklight = parseHexInt(lcdBacklight);
		// Backlight and the contrast below occupy two bytes each instead of a full word, which
		// keeps the later words on 4-byte boundaries.
		lcdCfg[160] = tmpLcdBacklight & 0xff;
		lcdCfg[161] = (tmpLcdBacklight >> 8) & 0xff;
		int tmpLcdContrast;
		tmpLcdContrast = 0;
		lcdCfg[162] = tmpLcdContrast & 0xff;
		lcdCfg[163] = (tmpLcdContrast >> 8) & 0xff;
		int tmpLcdBPAInit;
		// The init words are the bitwise complement of the peripheral selects, so bits not given
		// to a peripheral read as 1; for example a select of 0x000000FF gives 0xFFFFFF00.
		tmpLcdBPAInit = ~(parseHexInt(lcdPerA_Select));
		lcdCfg[164] = tmpLcdBPAInit & 0xff;
		lcdCfg[165] = (tmpLcdBPAInit >> 8) & 0xff;
		lcdCfg[166] = (tmpLcdBPAInit >> 16) & 0xff;
		lcdCfg[167] = (tmpLcdBPAInit >> 24) & 0xff;
		int tmpLcdBPBInit;
		tmpLcdBPBInit = ~(parseHexInt(lcdPerB_Select));
		lcdCfg[168] = tmpLcdBPBInit & 0xff;
		lcdCfg[169] = (tmpLcdBPBInit >> 8) & 0xff;
		lcdCfg[170] = (tmpLcdBPBInit >> 16) & 0xff;
		lcdCfg[171] = (tmpLcdBPBInit >> 24) & 0xff;

		// Bytes 172-173 pad the layout so the two single-byte fields below end the 176-byte block.
		lcdCfg[172] = 0;
		lcdCfg[173] = 0;

		int tmpLcdSlowForUSBProg;
		tmpLcdSlowForUSBProg = 0;
		// Stored as one byte, 0xFF for "true" and 0 otherwise.
		if (boardSlowForUSBProg.equalsIgnoreCase("true")) tmpLcdSlowForUSBProg = 0xFF;
		lcdCfg[174] = tmpLcdSlowForUSBProg;											//Slow For USB Reprogramming
		// Unmasked: a value above 0xFF leaves a number greater than one byte in this entry.
		lcdCfg[175] = parseHexInt(lcdWidthBugFixAddon);								//Number of Extra pixels
		
		if (lcdOverride.equalsIgnoreCase("true")){
			String lcdTitle;
			String temp1;
			int temp;
			try {
			// With the override flag set, properties LCD0..LCD43 replace every 32-bit word,
			// covering all 176 bytes including the computed ones; a missing key falls back to
			// "0x00000000", so that word becomes zero.
			for (int i=0; i<= 43; i++){
				lcdTitle = "LCD" + i;
				temp1 = lcdConfig.getProperty(lcdTitle, "0x00000000");
				temp = parseHexInt(temp1);
				lcdCfg[i*4] = (temp) & 0xff;
				lcdCfg[i*4+1] = (temp >> 8) & 0xff;
				lcdCfg[i*4+2] = (temp >> 16) & 0xff;
				lcdCfg[i*4+3] = (temp >> 24) & 0xff;
			}
			} catch (Exception e) { }
		}
	}

	
	/**
	 * Packs the LCD string settings into the byte image lcdCfg, multi-byte values low byte first.
	 * Each setting string is read by parseHexInt, and lcdCfg must hold at least 176 entries.
	 */
	public void update_a5_lcd_settings(){
		
		// Only the low byte of the pixel clock value is kept, so 0x1234 stores 0x34.
		lcdCfg[0]=parseHexInt(lcdPixClkFreq)&0xFF;		
		lcdCfg[1]=0;
		lcdCfg[2]=0;
		lcdCfg[3]=0;
		lcdCfg[28]=0;
		lcdCfg[29]=0;
		lcdCfg[30]=0;
		lcdCfg[31]=0;
		
		//horizontal and vertical sync timings, low byte first
		lcdCfg[32]=(parseHexInt(lcdHsyncWidth)&0xFF);
		// Only two bytes are stored, so a width above 0xFFFF loses its upper bits.
		lcdCfg[33]=(parseHexInt(lcdHsyncWidth)>>8)&0xFF;
		lcdCfg[34]=(parseHexInt(lcdHsyncPorchBack)&0xFF);
		lcdCfg[35]=(parseHexInt(lcdHsyncPorchBack)>>8)&0xFF;
		lcdCfg[36]=(parseHexInt(lcdHsyncPorchFront)&0xFF);
		lcdCfg[37]=(parseHexInt(lcdHsyncPorchFront)>>8)&0xFF;
		
		lcdCfg[38]=(parseHexInt(lcdVsyncWidth)&0xFF);
		lcdCfg[39]=(parseHexInt(lcdVsyncWidth)>>8)&0xFF;
		lcdCfg[40]=(parseHexInt(lcdVsyncPorchBack)&0xFF);
		lcdCfg[41]=(parseHexInt(lcdVsyncPorchBack)>>8)&0xFF;
		lcdCfg[42]=(parseHexInt(lcdVsyncPorchFront)&0xFF);
		lcdCfg[43]=(parseHexInt(lcdVsyncPorchFront)>>8)&0xFF;
		
		//pixel clock edge
		int tmpPixClkEdge=1;
		// Any edge text other than "Rising", in any case, leaves bit 0 set.
		if (lcdPixClkEdge.equalsIgnoreCase("Rising")) tmpPixClkEdge=0;
		int tmpLcdTiming=((tmpPixClkEdge&0x1)<<0);
		tmpLcdTiming=tmpLcdTiming | 0x4;	//bit 2 is always set
		lcdCfg[44]=tmpLcdTiming & 0xFF;
		lcdCfg[45]=(tmpLcdTiming>>8)&0xFF;
		lcdCfg[46]=(tmpLcdTiming>>16)&0xFF;
		lcdCfg[47]=(tmpLcdTiming>>24)&0xFF;
		
		int tmpHsyncPol=0;
		if(lcdHsyncPol.equalsIgnoreCase("Negative"))tmpHsyncPol=1;
		int tmpVsyncPol=0;
		if(lcdVsyncPol.equalsIgnoreCase("Negative"))tmpVsyncPol=1;
		int tmpDataEnablePol=0;
		if(lcdDataEnablePol.equalsIgnoreCase("Negative"))tmpDataEnablePol=1;
		
		// The HSYNC, VSYNC and data enable flags go in bits 0, 1 and 4, so all three negative give
		// 0x13.
		int tmpLcdPolarity=((tmpHsyncPol & 0x1)<<0)|((tmpVsyncPol & 0x1)<<1)|((tmpDataEnablePol & 0x1)<<4);
		
		lcdCfg[48]=(tmpLcdPolarity)&0xFF;
		lcdCfg[49]=(tmpLcdPolarity>>8)&0xFF;
		lcdCfg[50]=(tmpLcdPolarity>>16)&0xFF;
		lcdCfg[51]=(tmpLcdPolarity>>24)&0xFF;
		
		//LCD PPR and PPC
		int tmpLcdPPR=parseHexInt(lcdWidth);
		lcdCfg[152]=(tmpLcdPPR)&0xFF;
		lcdCfg[153]=(tmpLcdPPR>>8)&0xFF;
		
		int tmpLcdPPC=parseHexInt(lcdHeight);
		lcdCfg[156]=(tmpLcdPPC)&0xFF;
		lcdCfg[157]=(tmpLcdPPC>>8)&0xFF;
		
		//Backlight duty cycle
		int tmpLcdBacklight=parseHexInt(lcdBacklight);
		lcdCfg[160]=(tmpLcdBacklight)&0xFF;
		lcdCfg[161]=(tmpLcdBacklight>>8)&0xFF;
		
		lcdCfg[162]=0;
		lcdCfg[163]=0;
		lcdCfg[174]=0;
		lcdCfg[175]=0;
		
		int tmpPWMPrescale=parseHexInt(lcdPWMPrescale);
		// The prescale is capped at 6 so it stays below the auto disable bit. Negative values pass
		// through unchanged.
		if (tmpPWMPrescale>6) tmpPWMPrescale=6;
		int tmpAutoDisable=1;
		// Only the text "false" turns auto disable off; any other value turns it on.
		if (lcdAutoDisable.equalsIgnoreCase("false")) tmpAutoDisable=0;
		
		//PWM prescale in the low bits, auto disable flag in bit 3
		lcdCfg[52]=(tmpPWMPrescale+(tmpAutoDisable<<3));

				
	}

    /***********************************************************************************
    * Converts the SDRAM, SPI, UART, buffer and LCD settings into the config array
    * as bytes. Multi-byte values are written least significant byte first.
    ************************************************************************************/
    public void updateSDRAMSettings() {
        // Only core 0 derives the SDRAM controller and refresh words; every other core writes
        // zeros into bytes 0 to 7 and keeps the rest of the layout unchanged.
        if (gAmuletCore == 0) {
            int sdrCR, sdrTR;

            // SDRAMC_CFG: timing values are given in ns and converted to clock cycles, rounded up.
            // <31..28> TXSR, <27..24> TRAS, <23..20> TRCD, <19..16> TRP, <15..12> TRC, <11..8> TWR,
            // <7> 16-bit bus, <6..5> CAS, <4> banks, <3..2> rows - 11, <1..0> columns - 8
            int truncFix;
            float cycle;
            int clockCycle_mS;
            int totalBusWidth;
            // The bus-width flag below tests this product against 16, so a 16-bit chip or two
            // 8-bit chips set bit 7, while a single 8-bit chip leaves it clear.
            totalBusWidth = parseHexInt(sdramBusWidth) * parseHexInt(sdramChips);

            // Clock period in ns; adding (period - 1) before dividing rounds the cycle count up.
            cycle = (float) (1.0 / parseHexInt(sdramMHz));
            // The period is turned into whole nanoseconds by truncation, and every timing field
            // below is divided by this value.
            clockCycle_mS = (int) (cycle * 1000);
            // Adding one period less than a whole before the integer division rounds up, so a 10
            // ns period turns a 42 ns timing into (42 + 9) / 10 = 5 cycles rather than 4.
            truncFix = clockCycle_mS - 1;
            // Each timing field keeps only 4 bits, so a cycle count above 15 wraps rather than
            // saturating.
            sdrCR = (((((parseHexInt(sdramTXSR) + truncFix) / clockCycle_mS) & 0xf) << 28) | // TXSR
                    ((((parseHexInt(sdramTRAS) + truncFix) / clockCycle_mS) & 0xf) << 24) | // TRAS
                    ((((parseHexInt(sdramTRCD) + truncFix) / clockCycle_mS) & 0xf) << 20) | // TRCD
                    ((((parseHexInt(sdramTRP) + truncFix) / clockCycle_mS) & 0xf) << 16) | // TRP
                    ((((parseHexInt(sdramTRC) + truncFix) / clockCycle_mS) & 0xf) << 12) | // TRC
                    ((((parseHexInt(sdramTWR) + truncFix) / clockCycle_mS) & 0xf) << 8) | // TWR
                    (((totalBusWidth / 16) & 0x1) << 7) | // 16-bit bus width
                    ((parseHexInt(sdramCAS) & 0x3) << 5) | // CAS 
                    (((((parseHexInt(sdramBanks) - 2) / 2)) & 0x1) << 4) | // banks
                    (((parseHexInt(sdramRows) - 11) & 0x3) << 2) | // rows
                    ((parseHexInt(sdramColumns) - 8) & 0x3));

            // Write out SDRAMC_CFG to the sdramCfg array
            sdramCfg[0] = (sdrCR) & 0xff;
            // The controller word is stored least significant byte first in bytes 0 to 3.
            sdramCfg[1] = (sdrCR >> 8) & 0xff;
            sdramCfg[2] = (sdrCR >> 16) & 0xff;
            sdramCfg[3] = (sdrCR >> 24) & 0xff;

            // Refresh timer: refresh period divided by the number of refresh cycles, in clock cycles
            int refreshCycles = parseHexInt(sdramRefreshCycles);
            // Multiplying before dividing keeps precision, but the product must stay within int
            // range, which limits the refresh period to about 214. A refresh cycle count of zero
            // throws ArithmeticException.
            sdrTR = (parseHexInt(sdramTREF) * 10000000) / refreshCycles;
            // For example, a period of 64 over 8192 cycles gives 640000000 / 8192 = 78125, and at
            // 100 MHz that becomes 78125 * 100 / 10000 = 781 clocks.
            sdrTR = (sdrTR * parseHexInt(sdramMHz)) / 10000;

            sdramCfg[4] = (sdrTR) & 0xff;
            sdramCfg[5] = (sdrTR >> 8) & 0xff;
            sdramCfg[6] = (sdrTR >> 16) & 0xff;
            sdramCfg[7] = (sdrTR >> 24) & 0xff;
        } else {
            sdramCfg[0] = 0;
            sdramCfg[1] = 0;
            sdramCfg[2] = 0;
            sdramCfg[3] = 0;
            sdramCfg[4] = 0;
            sdramCfg[5] = 0;
            sdramCfg[6] = 0;
            sdramCfg[7] = 0;
        }
        // Total size of the SDRAM
        sdramCfg[8] = ((gSdramTotalSize) & 0xff);
        // The total size is written on every core, including those whose controller bytes are
        // zero.
        sdramCfg[9] = ((gSdramTotalSize >> 8) & 0xff);
        sdramCfg[10] = ((gSdramTotalSize >> 16) & 0xff);
        sdramCfg[11] = ((gSdramTotalSize >> 24) & 0xff);
        // All string fields read below must be non-null, because each one is the receiver of
        // equalsIgnoreCase or isEmpty.
        int sdrInst, sdrUHTML, spiNoPDC, irExtendProtocol, gsCompiledForDebug;
        // Installed is the default. Only the exact text "false", in any case, clears the flag.
        sdrInst = 128;
        if (sdramInstalled.equalsIgnoreCase("false")) {
            sdrInst = 0;
        }
        sdrUHTML = 255;
        if (sdram_uHTML.equalsIgnoreCase("false")) {
            sdrUHTML = 0;
        }
        spiNoPDC = 255;
        if (spiUsePDC.equalsIgnoreCase("true")) {
            spiNoPDC = 0;
        }

        // Bit 7 carries the installed flag and the core number is ORed into the same byte, so core
        // values must stay below 128 to leave that bit alone.
        sdramCfg[12] = sdrInst | gAmuletCore;
        // The value 255 means enabled and 0 means disabled; this byte pattern is the reverse of
        // the 128/0 flag in byte 12.
        sdramCfg[13] = sdrUHTML;
        // The byte is inverted relative to the setting: 0 when the PDC is used and 255 otherwise.
        sdramCfg[14] = spiNoPDC;
        irExtendProtocol = 0;
        if (irExtendedProtocolStr.equalsIgnoreCase("true")) {
            irExtendProtocol = 1;
        }
        gsCompiledForDebug = 0;
        // Both "true" and "vscode" enable the debug bit. The results area must already exist,
        // because it is written on this path.
        if (gsCompiledForDebugStr.equalsIgnoreCase("true") || gsCompiledForDebugStr.equalsIgnoreCase("vscode")) {
            results.append("GEMscript debugging symbols found.\n");
            // Value 16 sets bit 4 of byte 15, which keeps it apart from the IR flag in bit 0.
            gsCompiledForDebug = 16;
        }

        // Bit 0: extended IR protocol, bit 4: GEMscript compiled for debugging
        sdramCfg[15] = ((irExtendProtocol) + (gsCompiledForDebug));

        // SPI chip select registers (CSR0..CSR3), then the SPI mode registers, then the UART mode registers.
        int spiPhaseTemp = parseHexInt(spiPhase);
        int spi1PhaseTemp = parseHexInt(spi1Phase);
        int spi2PhaseTemp = parseHexInt(spi2Phase);
        int spi3PhaseTemp = parseHexInt(spi3Phase);
        // The phase is inverted before packing, so the same setting produces the opposite NCPHA
        // bit on the high-performance core.
        if (isHighPerformanceCore()) {
            // Invert the clock phase bit on the high-performance core.
            spiPhaseTemp = spiPhaseTemp ^ 1;
            spi1PhaseTemp = spi1PhaseTemp ^ 1;
            spi2PhaseTemp = spi2PhaseTemp ^ 1;
            spi3PhaseTemp = spi3PhaseTemp ^ 1;
        }
        // SPI Channel 0 Configuration
        int spiCSR0 = ((parseHexInt(spiDLYBCT) & 0xFF) << 24) |
                ((parseHexInt(spiDLYBS) & 0xFF) << 16) |
                ((parseHexInt(spiBaudDivide) & 0xFF) << 8) |
                (((parseHexInt(spiBits) - 8) & 0xF) << 4) |
                ((parseHexInt(spiCSAAT) & 0x1) << 3) |
                ((spiPhaseTemp & 0x1) << 1) |
                ((parseHexInt(spiPolarity) & 0x1));
        sdramCfg[16] = spiCSR0 & 0xFF;         // Least significant byte
        sdramCfg[17] = (spiCSR0 >> 8) & 0xFF;  // Byte 1
        sdramCfg[18] = (spiCSR0 >> 16) & 0xFF; // Byte 2
        sdramCfg[19] = (spiCSR0 >> 24) & 0xFF; // Most significant byte
// SPI Channel 1 Configuration
        int spiCSR1 = ((parseHexInt(spi1DLYBCT) & 0xFF) << 24) |
                ((parseHexInt(spi1DLYBS) & 0xFF) << 16) |
                ((parseHexInt(spi1BaudDivide) & 0xFF) << 8) |
                (((parseHexInt(spi1Bits) - 8) & 0xF) << 4) |
                ((parseHexInt(spi1CSAAT) & 0x1) << 3) |
                ((spi1PhaseTemp & 0x1) << 1) |
                ((parseHexInt(spi1Polarity) & 0x1));
        sdramCfg[20] = spiCSR1 & 0xFF;         // Least significant byte
        sdramCfg[21] = (spiCSR1 >> 8) & 0xFF;  // Byte 1
        sdramCfg[22] = (spiCSR1 >> 16) & 0xFF; // Byte 2
        sdramCfg[23] = (spiCSR1 >> 24) & 0xFF; // Most significant byte
// SPI Channel 2 Configuration
        int spiCSR2 = ((parseHexInt(spi2DLYBCT) & 0xFF) << 24) |
                ((parseHexInt(spi2DLYBS) & 0xFF) << 16) |
                ((parseHexInt(spi2BaudDivide) & 0xFF) << 8) |
                (((parseHexInt(spi2Bits) - 8) & 0xF) << 4) |
                ((parseHexInt(spi2CSAAT) & 0x1) << 3) |
                ((spi2PhaseTemp & 0x1) << 1) |
                ((parseHexInt(spi2Polarity) & 0x1));
        sdramCfg[24] = spiCSR2 & 0xFF;         // Least significant byte
        sdramCfg[25] = (spiCSR2 >> 8) & 0xFF;  // Byte 1
        sdramCfg[26] = (spiCSR2 >> 16) & 0xFF; // Byte 2
        sdramCfg[27] = (spiCSR2 >> 24) & 0xFF; // Most significant byte
// SPI Channel 3 Configuration
        int spiCSR3 = ((parseHexInt(spi3DLYBCT) & 0xFF) << 24) |
                ((parseHexInt(spi3DLYBS) & 0xFF) << 16) |
                ((parseHexInt(spi3BaudDivide) & 0xFF) << 8) |
                (((parseHexInt(spi3Bits) - 8) & 0xF) << 4) |
                ((parseHexInt(spi3CSAAT) & 0x1) << 3) |
                ((spi3PhaseTemp & 0x1) << 1) |
                ((parseHexInt(spi3Polarity) & 0x1));
        sdramCfg[28] = spiCSR3 & 0xFF;         // Least significant byte
        sdramCfg[29] = (spiCSR3 >> 8) & 0xFF;  // Byte 1
        sdramCfg[30] = (spiCSR3 >> 16) & 0xFF; // Byte 2
        sdramCfg[31] = (spiCSR3 >> 24) & 0xFF; // Most significant byte
        // Let's now write out the SPI Mode Register

        /*
         Mode register fields:
         DLYBCS is "Delay Between Chip selects"
         PCS is "Peripheral Chip Select"
         LLB is "Local Loop Back"
         MODFDIS is "Mode Fault Detection"
         FDIV is "Clock Selection"
         PCSDEC is "Chip Select Decode"
         PS is "Peripheral Select"
         MSTR is "Master/Slave Mode"
        */
        // Mode Register for Channel 0
        int spiMR0 = ((parseHexInt(spiDLYBCS) & 0xFF) << 24)
                | ((parseHexInt(spiPCS) & 0xF) << 16)
                | ((parseHexInt(spiLLB) & 0x1) << 7)
                | ((parseHexInt(spiMODFDIS) & 0x1) << 4)
                | ((parseHexInt(spiFDIV) & 0x1) << 3)
                | ((parseHexInt(spiPCSDEC) & 0x1) << 2)
                | ((parseHexInt(spiPS) & 0x1) << 1)
                | ((parseHexInt(spiMSTR) & 0x1) << 0);
        sdramCfg[32] = spiMR0 & 0xFF;         // Least significant byte
        sdramCfg[33] = (spiMR0 >> 8) & 0xFF;  // Byte 1
        sdramCfg[34] = (spiMR0 >> 16) & 0xFF; // Byte 2
        sdramCfg[35] = (spiMR0 >> 24) & 0xFF; // Most significant byte

        // Mode Register for Channel 1
        int spiMR1 = ((parseHexInt(spiDLYBCS) & 0xFF) << 24)
                | ((parseHexInt(spi1PCS) & 0xF) << 16)
                | ((parseHexInt(spiLLB) & 0x1) << 7)
                | ((parseHexInt(spiMODFDIS) & 0x1) << 4)
                | ((parseHexInt(spi1FDIV) & 0x1) << 3)
                | ((parseHexInt(spiPCSDEC) & 0x1) << 2)
                | ((parseHexInt(spiPS) & 0x1) << 1)
                | ((parseHexInt(spiMSTR) & 0x1) << 0);
        sdramCfg[36] = spiMR1 & 0xFF;         // Least significant byte
        sdramCfg[37] = (spiMR1 >> 8) & 0xFF;  // Byte 1
        sdramCfg[38] = (spiMR1 >> 16) & 0xFF; // Byte 2
        sdramCfg[39] = (spiMR1 >> 24) & 0xFF; // Most significant byte

        // Mode Register for Channel 2
        int spiMR2 = ((parseHexInt(spiDLYBCS) & 0xFF) << 24)
                | ((parseHexInt(spi2PCS) & 0xF) << 16)
                | ((parseHexInt(spiLLB) & 0x1) << 7)
                | ((parseHexInt(spiMODFDIS) & 0x1) << 4)
                | ((parseHexInt(spi2FDIV) & 0x1) << 3)
                | ((parseHexInt(spiPCSDEC) & 0x1) << 2)
                | ((parseHexInt(spiPS) & 0x1) << 1)
                | ((parseHexInt(spiMSTR) & 0x1) << 0);
        sdramCfg[40] = spiMR2 & 0xFF;         // Least significant byte
        sdramCfg[41] = (spiMR2 >> 8) & 0xFF;  // Byte 1
        sdramCfg[42] = (spiMR2 >> 16) & 0xFF; // Byte 2
        sdramCfg[43] = (spiMR2 >> 24) & 0xFF; // Most significant byte

// Mode Register for Channel 3
        int spiMR3 = ((parseHexInt(spiDLYBCS) & 0xFF) << 24)
                | ((parseHexInt(spi3PCS) & 0xF) << 16)
                | ((parseHexInt(spiLLB) & 0x1) << 7)
                | ((parseHexInt(spiMODFDIS) & 0x1) << 4)
                | ((parseHexInt(spi3FDIV) & 0x1) << 3)
                | ((parseHexInt(spiPCSDEC) & 0x1) << 2)
                | ((parseHexInt(spiPS) & 0x1) << 1)
                | ((parseHexInt(spiMSTR) & 0x1) << 0);
        sdramCfg[44] = spiMR3 & 0xFF;         // Least significant byte
        sdramCfg[45] = (spiMR3 >> 8) & 0xFF;  // Byte 1
        sdramCfg[46] = (spiMR3 >> 16) & 0xFF; // Byte 2
        sdramCfg[47] = (spiMR3 >> 24) & 0xFF; // Most significant byte
        // Now we have finished writing the spi configurations to the sdramCfg.
        //
        // UART mode registers (US_MR):
        // 17 9-bit characters, 15:14 CHMODE, 13:12 NBSTOP, 11:9 PAR, 7:6 CHRL, 3:0 MODE
        //
        // CHMODE: 0b00 normal, 0b01 automatic echo, 0b10 local loopback, 0b11 remote loopback
        // NBSTOP: 0b00 1 stop bit, 0b01 1.5 stop bits, 0b10 2 stop bits
        // PAR: 0b000 even, 0b001 odd, 0b010 space, 0b011 mark, 0b100 no parity
        // CHRL: 0b00 5 bits, 0b01 6 bits, 0b10 7 bits, 0b11 8 bits

        int tmp0ChMode = 0;
        // Any text that is not recognised leaves CHMODE at 0, which is normal mode.
        if (uart0CHMODE.equalsIgnoreCase("AUTO")) {
            tmp0ChMode = 1;
        } else if (uart0CHMODE.equalsIgnoreCase("LOCAL_LOOPBACK")) {
            tmp0ChMode = 1 << 1;
        } else if (uart0CHMODE.equalsIgnoreCase("REMOTE_LOOPBACK")) {
            tmp0ChMode = (1 << 1) | 1;
        } 
        // An unrecognised mode string leaves the mode field at 0.
        int tmp0Mode = 0;
        if (uart0MODE.equalsIgnoreCase("RS485")){
            tmp0Mode = 1;
        } else if (uart0MODE.equalsIgnoreCase("HW_HANDSHAKING")){
            tmp0Mode = 1 << 1;
        } else if (uart0MODE.equalsIgnoreCase("ISO7816_T_0")){
            tmp0Mode = 1 << 2;
        } else if (uart0MODE.equalsIgnoreCase("ISO7816_T_1")){
            tmp0Mode = (1 << 2) | (1 << 1);
        } else if (uart0MODE.equalsIgnoreCase("IRDA")){
            tmp0Mode = 1 << 3;
        } 
        // The default is 8 bits. A value of "9" leaves CHRL at 3 and sets the separate 9-bit flag
        // in bit 17.
        int tmp0CharLength = 3;
        int tmp0CharLength9 = 0;
        if (uart0CHRL.equalsIgnoreCase("5")){
            tmp0CharLength = 0;
        } else if (uart0CHRL.equalsIgnoreCase("6")){
            tmp0CharLength = 1;
        } else if (uart0CHRL.equalsIgnoreCase("7")){
            tmp0CharLength = 1 << 1;
        } else if (uart0CHRL.equalsIgnoreCase("8")){
            tmp0CharLength = 3;
        } else if (uart0CHRL.equalsIgnoreCase("9")){
            tmp0CharLength9 = 1;
        }

        // Anything other than "2" or "1.5" means one stop bit.
        int tmp0Stop = 0;
        if (uart0STOP.equalsIgnoreCase("2")){
            tmp0Stop = 1 << 1;
        } else if (uart0STOP.equalsIgnoreCase("1.5")){
            tmp0Stop = 1;
        }

        // Parity starts at 4, which means no parity, and stays there for any unrecognised text.
        int tmp0Parity = 4; // NO
        if (uart0PARITY.equalsIgnoreCase("EVEN")){
            tmp0Parity = 0;
        } else if (uart0PARITY.equalsIgnoreCase("ODD")){
            tmp0Parity = 1;
        } else if (uart0PARITY.equalsIgnoreCase("SPACE")){
            tmp0Parity = 1 << 1;
        } else if (uart0PARITY.equalsIgnoreCase("MARK")){
            tmp0Parity = (1 << 1) | 1;
        }

        // Bit 17 places the 9-bit flag in byte 2 of this word.
        int uartMR0 = ((tmp0CharLength9 & 0x1) << 17) |
                      ((tmp0ChMode & 0x3) << 14)| 
                      ((tmp0Stop & 0x3) << 12)| 
                      ((tmp0Parity & 0x7) << 9)| 
                      ((tmp0CharLength & 0x3) << 6)| 
                      ((tmp0Mode & 0xF) << 0);
        sdramCfg[48] = uartMR0 & 0xFF;         // Least significant byte
        sdramCfg[49] = (uartMR0 >> 8) & 0xFF;  // Byte 1
        sdramCfg[50] = (uartMR0 >> 16) & 0xFF; // Byte 2
        sdramCfg[51] = (uartMR0 >> 24) & 0xFF; // Most significant byte

        int tmp1ChMode = 0;
        if (uart1CHMODE.equalsIgnoreCase("AUTO")) {
            tmp1ChMode = 1;
        } else if (uart1CHMODE.equalsIgnoreCase("LOCAL_LOOPBACK")) {
            tmp1ChMode = 1 << 1;
        } else if (uart1CHMODE.equalsIgnoreCase("REMOTE_LOOPBACK")) {
            tmp1ChMode = (1 << 1) | 1;
        } 
        int tmp1Mode = 0;
        if (uart1MODE.equalsIgnoreCase("RS485")){
            tmp1Mode = 1;
        } else if (uart1MODE.equalsIgnoreCase("HW_HANDSHAKING")){
            tmp1Mode = 1 << 1;
        } else if (uart1MODE.equalsIgnoreCase("ISO7816_T_0")){
            tmp1Mode = 1 << 2;
        } else if (uart1MODE.equalsIgnoreCase("ISO7816_T_1")){
            tmp1Mode = (1 << 2) | (1 << 1);
        } else if (uart1MODE.equalsIgnoreCase("IRDA")){
            tmp1Mode = 1 << 3;
        } 
        int tmp1CharLength = 3;
        int tmp1CharLength9 = 0;
        if (uart1CHRL.equalsIgnoreCase("5")){
            tmp1CharLength = 0;
        } else if (uart1CHRL.equalsIgnoreCase("6")){
            tmp1CharLength = 1;
        } else if (uart1CHRL.equalsIgnoreCase("7")){
            tmp1CharLength = 1 << 1;
        } else if (uart1CHRL.equalsIgnoreCase("8")){
            tmp1CharLength = 3;
        } else if (uart1CHRL.equalsIgnoreCase("9")){
            tmp1CharLength9 = 1;
        }

        int tmp1Stop = 0;
        if (uart1STOP.equalsIgnoreCase("2")){
            tmp1Stop = 1 << 1;
        } else if (uart1STOP.equalsIgnoreCase("1.5")){
            tmp1Stop = 1;
        }

        int tmp1Parity = 4; // NO
        if (uart1PARITY.equalsIgnoreCase("EVEN")){
            tmp1Parity = 0;
        } else if (uart1PARITY.equalsIgnoreCase("ODD")){
            tmp1Parity = 1;
        } else if (uart1PARITY.equalsIgnoreCase("SPACE")){
            tmp1Parity = 1 << 1;
        } else if (uart1PARITY.equalsIgnoreCase("MARK")){
            tmp1Parity = (1 << 1) | 1;
        }

        int uartMR1 = ((tmp1CharLength9 & 0x1) << 17) |
                      ((tmp1ChMode & 0x3) << 14)| 
                      ((tmp1Stop & 0x3) << 12)| 
                      ((tmp1Parity & 0x7) << 9)| 
                      ((tmp1CharLength & 0x3) << 6)| 
                      ((tmp1Mode & 0xF) << 0);
        sdramCfg[52] = uartMR1 & 0xFF;         // Least significant byte
        sdramCfg[53] = (uartMR1 >> 8) & 0xFF;  // Byte 1
        sdramCfg[54] = (uartMR1 >> 16) & 0xFF; // Byte 2
        sdramCfg[55] = (uartMR1 >> 24) & 0xFF; // Most significant byte

        int tmp2ChMode = 0;
        if (uart2CHMODE.equalsIgnoreCase("AUTO")) {
            tmp2ChMode = 1;
        } else if (uart2CHMODE.equalsIgnoreCase("LOCAL_LOOPBACK")) {
            tmp2ChMode = 1 << 1;
        } else if (uart2CHMODE.equalsIgnoreCase("REMOTE_LOOPBACK")) {
            tmp2ChMode = (1 << 1) | 1;
        } 

        int tmp2Parity = 4; // NO
        if (uart2PARITY.equalsIgnoreCase("EVEN")){
            tmp2Parity = 0;
        } else if (uart2PARITY.equalsIgnoreCase("ODD")){
            tmp2Parity = 1;
        } else if (uart2PARITY.equalsIgnoreCase("SPACE")){
            tmp2Parity = 1 << 1;
        } else if (uart2PARITY.equalsIgnoreCase("MARK")){
            tmp2Parity = (1 << 1) | 1;
        }

        // UART 2 and UART 3 carry only channel mode and parity; every other field of their words
        // is zero.
        int uartMR2 = ((tmp2ChMode & 0x3) << 14)| 
                      ((tmp2Parity & 0x7) << 9);
        sdramCfg[56] = uartMR2 & 0xFF;         // Least significant byte
        sdramCfg[57] = (uartMR2 >> 8) & 0xFF;  // Byte 1
        sdramCfg[58] = (uartMR2 >> 16) & 0xFF; // Byte 2
        sdramCfg[59] = (uartMR2 >> 24) & 0xFF; // Most significant byte

        int tmp3ChMode = 0;
        if (uart3CHMODE.equalsIgnoreCase("AUTO")) {
            tmp3ChMode = 1;
        } else if (uart3CHMODE.equalsIgnoreCase("LOCAL_LOOPBACK")) {
            tmp3ChMode = 1 << 1;
        } else if (uart3CHMODE.equalsIgnoreCase("REMOTE_LOOPBACK")) {
            tmp3ChMode = (1 << 1) | 1;
        }

        int tmp3Parity = 4; // NO
        if (uart3PARITY.equalsIgnoreCase("EVEN")) {
            tmp3Parity = 0;
        } else if (uart3PARITY.equalsIgnoreCase("ODD")) {
            tmp3Parity = 1;
        } else if (uart3PARITY.equalsIgnoreCase("SPACE")) {
            tmp3Parity = 1 << 1;
        } else if (uart3PARITY.equalsIgnoreCase("MARK")) {
            tmp3Parity = (1 << 1) | 1;
        }

        int uartMR3 = ((tmp3ChMode & 0x3) << 14)| 
                      ((tmp3Parity & 0x7) << 9);
        sdramCfg[60] = uartMR3 & 0xFF;         // Least significant byte
        sdramCfg[61] = (uartMR3 >> 8) & 0xFF;  // Byte 1
        sdramCfg[62] = (uartMR3 >> 16) & 0xFF; // Byte 2
        sdramCfg[63] = (uartMR3 >> 24) & 0xFF; // Most significant byte 

        // Baud values are written as full 32-bit words, least significant byte first.
        int tmpUart0Baud = parseHexInt(uart0Baud);
        sdramCfg[64] = tmpUart0Baud & 0xFF;         // Least significant byte
        sdramCfg[65] = (tmpUart0Baud >> 8) & 0xFF;  // Byte 1
        sdramCfg[66] = (tmpUart0Baud >> 16) & 0xFF; // Byte 2
        sdramCfg[67] = (tmpUart0Baud >> 24) & 0xFF; // Most significant byte

        int tmpUart1Baud = parseHexInt(uart1Baud);
        sdramCfg[68] = tmpUart1Baud & 0xFF;         // Least significant byte
        sdramCfg[69] = (tmpUart1Baud >> 8) & 0xFF;  // Byte 1
        sdramCfg[70] = (tmpUart1Baud >> 16) & 0xFF; // Byte 2
        sdramCfg[71] = (tmpUart1Baud >> 24) & 0xFF; // Most significant byte
    
        int tmpUart2Baud = parseHexInt(uart2Baud);
        sdramCfg[72] = tmpUart2Baud & 0xFF;         // Least significant byte
        sdramCfg[73] = (tmpUart2Baud >> 8) & 0xFF;  // Byte 1
        sdramCfg[74] = (tmpUart2Baud >> 16) & 0xFF; // Byte 2
        sdramCfg[75] = (tmpUart2Baud >> 24) & 0xFF; // Most significant byte
    
        int tmpUart3Baud = parseHexInt(uart3Baud);
        sdramCfg[76] = tmpUart3Baud & 0xFF;         // Least significant byte
        sdramCfg[77] = (tmpUart3Baud >> 8) & 0xFF;  // Byte 1
        sdramCfg[78] = (tmpUart3Baud >> 16) & 0xFF; // Byte 2
        sdramCfg[79] = (tmpUart3Baud >> 24) & 0xFF; // Most significant byte

        int tmpUartBuf0Size = parseHexInt(uartBuf0Size);
        // Buffer sizes, counters and framebuffer dimensions keep only their low 16 bits.
        sdramCfg[80] = tmpUartBuf0Size & 0xFF;
        sdramCfg[81] = (tmpUartBuf0Size >> 8) & 0xFF;

        int tmpUartBuf1Size = parseHexInt(uartBuf1Size);
        sdramCfg[82] = tmpUartBuf1Size & 0xFF;
        sdramCfg[83] = (tmpUartBuf1Size >> 8) & 0xFF;

        int tmpUartBuf2Size = parseHexInt(uartBuf2Size);
        sdramCfg[84] = tmpUartBuf2Size & 0xFF;
        sdramCfg[85] = (tmpUartBuf2Size >> 8) & 0xFF;

        int tmpUsbBufSize = parseHexInt(usbBufSize);
        sdramCfg[86] = tmpUsbBufSize & 0xFF;
        sdramCfg[87] = (tmpUsbBufSize >> 8) & 0xFF;

        sdramCfg[88] = gUserThreadIndex & 0xFF;
        sdramCfg[89] = (gUserThreadIndex >> 8) & 0xFF;

        sdramCfg[90] = gStringsCount & 0xFF;
        sdramCfg[91] = (gStringsCount >> 8) & 0xFF;

        sdramCfg[92] = gBytesCount & 0xFF;
        sdramCfg[93] = (gBytesCount >> 8) & 0xFF;

        sdramCfg[94] = gWordsCount & 0xFF;
        sdramCfg[95] = (gWordsCount >> 8) & 0xFF;

        sdramCfg[96] = gColorsCount & 0xFF;
        sdramCfg[97] = (gColorsCount >> 8) & 0xFF;

        sdramCfg[98] = gStringsLength & 0xFF;
        sdramCfg[99] = (gStringsLength >> 8) & 0xFF;

        // An empty framebuffer size is replaced by the panel size, and the field itself is
        // overwritten, so later calls see the copied value.
        if (lcdFbWidth.isEmpty()) lcdFbWidth = lcdWidth;
        int tmpFbW = parseHexInt(lcdFbWidth);
        sdramCfg[100] = tmpFbW & 0xFF;
        sdramCfg[101] = (tmpFbW >> 8) & 0xFF;

        if (lcdFbHeight.isEmpty()) lcdFbHeight = lcdHeight;
        int tmpFbH = parseHexInt(lcdFbHeight);
        sdramCfg[102] = tmpFbH & 0xFF;
        sdramCfg[103] = (tmpFbH >> 8) & 0xFF;

        // The hardware layer count and the debug port each occupy a single byte.
        sdramCfg[104] = parseHexInt(lcdHardwareLayers) & 0xFF;

        sdramCfg[105] = gModuleDebugCommPort & 0xFF;

        for (int i = 0; i < 34; i++) {
            if (i < copyrightMsg.length()) {
                sdramCfg[106 + i] = (int)copyrightMsg.charAt(i);
            } else {
                sdramCfg[106 + i] = 255;
            }
        }

    }



    /*************************************************************************
     *                              Methods
     ************************************************************************/

    int power(int x, int y) {

        // Starts from x, so any y of 1 or less returns x itself, not 1. Overflow wraps silently.
        int z = x;
        for (int i=1; i < y; i++) {
            z *= x;
        }
        return z;

    }

    /**
     * Packs the touch settings into tCalCfg as bytes, indexes 0 through 31. Sixteen-bit values are
     * stored low byte first. For example, 0x1234 becomes [0x34, 0x12]. tCalCfg must hold at least
     * 32 entries, and every touch string used must be non-null.
     */
    public void updateTCalSettings() {
        int t;

        //get bx
        int bx = parseHexInt(tpBx);
        tCalCfg[0] = (bx & 0x00ff);
        tCalCfg[1] = ((bx & 0xff00) >> 8);

        //get by
        t = parseHexInt(tpBy);
        tCalCfg[2] = (t & 0x00ff);
        tCalCfg[3] = ((t & 0xff00) >> 8);

        //get mx128
        t = parseHexInt(tpMx128);
        tCalCfg[4] = (t & 0x00ff);
        tCalCfg[5] = ((t & 0xff00) >> 8);

        //get my128
        t = parseHexInt(tpMy128);
        tCalCfg[6] = (t & 0x00ff);
        tCalCfg[7] = ((t & 0xff00) >> 8);

        // This config field's interpretation changes based on the type of touch screen used
        if(alt_tpType.equals("0")) {
            // get tpHuntDelay
            t = parseHexInt(tpHuntDelay);
            tCalCfg[8] = (t & 0x00ff);
            tCalCfg[9] = ((t & 0xff00) >> 8);

            // get tpHuntDelayTouched
            t = parseHexInt(tpHuntDelayTouched);
            tCalCfg[10] = (t & 0x00ff);
            tCalCfg[11] = ((t & 0xff00) >> 8);

            // get tpReadDelay
            t = parseHexInt(tpReadDelay);
            tCalCfg[12] = (t & 0x00ff);
            tCalCfg[13] = ((t & 0xff00) >> 8);

            // get tpThreshold
            t = parseHexInt(tpThreshold);
            tCalCfg[14] = (t & 0x00ff);

            // get adcPrescaler
            t = parseHexInt(adcPrescaler);
            tCalCfg[15] = t & 0x00ff;

            // get adcStartup
            t = parseHexInt(adcStartup);
            tCalCfg[16] = t & 0x00ff;

            // get adcSHTime
            t = parseHexInt(adcSHTime);
            tCalCfg[17] = t & 0x00ff;
        }
        else {
            // get alt_tpBx
            bx = parseHexInt(alt_tpBx);
            tCalCfg[8] = (bx & 0x00ff);
            tCalCfg[9] = ((bx & 0xff00) >> 8);

            //get by
            t = parseHexInt(alt_tpBy);
            tCalCfg[10] = (t & 0x00ff);
            tCalCfg[11] = ((t & 0xff00) >> 8);

            //get mx128
            t = parseHexInt(alt_tpMx128);
            tCalCfg[12] = (t & 0x00ff);
            tCalCfg[13] = ((t & 0xff00) >> 8);

            //get my128
            t = parseHexInt(alt_tpMy128);
            tCalCfg[14] = (t & 0x00ff);
            tCalCfg[15] = ((t & 0xff00) >> 8);

            // get tpType
            t = parseHexInt(alt_tpType);
            // Stored without masking, so a parsed value above 0xff is kept whole rather than cut
            // to one byte.
            tCalCfg[16] = (t);

            // get touch flipped config
            int flip_config = 0;
            // Any value other than "x", "y" or "both", whatever the case, leaves flip at 0.
            if(alt_tpTouchFlipped.equalsIgnoreCase("x")) {
                flip_config = 0x0001;
            }
            else if(alt_tpTouchFlipped.equalsIgnoreCase("y")) {
                flip_config = 0x0002;
            }
            else if(alt_tpTouchFlipped.equalsIgnoreCase("both")) {
                flip_config = 0x0003;
            }

            tCalCfg[17] = (flip_config);
        }


        int enabled_value = 0xff;
        // Only "false", in any case, clears the byte. Any other value, including an unexpected
        // string, gives 0xff.
        if(tpWatchdogEnable.equalsIgnoreCase("false")) {
            enabled_value = 0x00;
        }
        tCalCfg[18] = enabled_value; //enabled_value(byte)

        // get touch flipped config
        int flip_config = 0;
        if(tpTouchFlipped.equalsIgnoreCase("x")) {
            flip_config = 0x0001;
        }
        else if(tpTouchFlipped.equalsIgnoreCase("y")) {
            flip_config = 0x0002;
        }
        else if(tpTouchFlipped.equalsIgnoreCase("both")) {
            flip_config = 0x0003;
        }

        tCalCfg[19] = (flip_config); //flip_config(byte)

        //get watchdog reset
        t = parseHexInt(tpWatchdogReset);
        tCalCfg[20] = (t & 0x00ff);
        tCalCfg[21] = ((t & 0xff00) >> 8);

        // get touch screen rotation
        int rot_config = 0x0020;
        if(tpRotation.equalsIgnoreCase("0")) {
            rot_config = 0x0020;
        }
        else if(tpRotation.equalsIgnoreCase("90")) {
            rot_config = 0x0004;
        }
        else if(tpRotation.equalsIgnoreCase("180")) {
            rot_config = 0x0008;
        }
        else if(tpRotation.equalsIgnoreCase("270")) {
            rot_config = 0x0010;
        }

        tCalCfg[22] = (rot_config);

        // get touch swap info
        int swap_config = 0x0000;
        // Only "swapxy", in any case, sets bit 0x80. Every other value leaves the byte at 0.
        if (tpTouchSwap.equalsIgnoreCase("swapxy")) swap_config |= 0x0080;
        tCalCfg[23] = (swap_config);

        //get tpCalibration
        t = parseHexInt(tpCalibration);
        tCalCfg[24] = (t & 0x00ff);

        // get tpType
        t = parseHexInt(tpType);
        tCalCfg[25] = (t);

        // bytes 26 and 27 are always written as zero
        tCalCfg[26] = 0;
        tCalCfg[27] = 0;

        // finger touch threshold
        tCalCfg[28] = parseHexInt(tpFingerThreshold);
        // finger noise threshold
        tCalCfg[29] = parseHexInt(tpNoiseThreshold);

        // With ICE enabled, 0x514 is written low byte first: 0x14 goes into byte 30 and 0x05 into
        // byte 31.
        int ice_config = 0x0;
        if(gEnableICE) {
        	ice_config = 0x514;
        }
        tCalCfg[30] = (ice_config & 0x00ff);
        tCalCfg[31] = ((ice_config & 0xff00) >> 8);

    }


    /*******************************************************************************
     * closes the streams
     *******************************************************************************/
    private void closeStreams(SerOutputStream osClose, SerInputStream isClose) throws Exception {
        // Closes the output stream, then the input stream, then the port. An exception from an
        // earlier close skips the later ones.
        osClose.close();
        isClose.close();
        sp.close();

    }

    public void flashLCDCfg() throws Exception {
        int lcdCurrAddr = 0;
        Vector<Integer>
        flashSizePlusRevision   = new Vector<Integer>();

        // addElement the flash size first, followed by the revision bytes
        flashSizePlusRevision.addElement(new Integer(flashSizeNotifier));
        flashSizePlusRevision.addElement(new Integer(53));
        flashSizePlusRevision.addElement(new Integer(49));
        flashSizePlusRevision.addElement(new Integer(49));

        // update the LCD config variables
        updateLCDSettings();

        // get the stream from the cfgOSAddress file


        FileInputStream tempStream = get_FileInputStream(userConfigPath.concat("cfgOSAddress.ini"));


        // create the Properties object
        Properties amOSAddress    = new Properties();
        amOSAddress.clear();

        // load cfgAddress file into Props
        amOSAddress.load(tempStream);

        tempStream.close();

        // flash size notifier as a character for the address key



        String tt = Integer.toHexString(flashSizeNotifier);
        // The flash size value becomes a single character in the lookup key. It round-trips
        // through hex, so 0x41 yields 'A'. The key then reads like
        // "OS_5111_A_<depth>_<width>_<height>_LCD".
        char cc=(char)Integer.parseInt(tt,16);

        String lcdAddrKey = new StringBuilder("OS_5111_").append(cc).append("_").append(gColorDepth).append("_")
                .append(lcdWidth).append("_").append(lcdHeight).append("_LCD").toString();

        // A missing key means the loaded OS address table has no entry for this size, colour depth
        // and resolution combination, so nothing is written.
        if (amOSAddress.containsKey(lcdAddrKey))
            lcdCurrAddr = convertInt((String)amOSAddress.get(lcdAddrKey));
        else
            throw new Exception("Must Restore Amulet OS from File menu\n\r");

        Vector<Integer> flashHeader = flashFileHeader(LCD_ConfigHREF, lcdCurrAddr, true); // absolute index

        Vector<Integer>
            lcdCfgData              = new Vector<Integer>(),
            fileSize                = new Vector<Integer>();
        Vector<Vector<Integer>>
            lcdCfgFile              = new Vector<Vector<Integer>>();


        // Only the first LCD_CONFIG_COUNT entries are copied, so lcdCfg must hold at least that
        // many.
        for (int i = 0 ; i < LCD_CONFIG_COUNT; i++) {

            lcdCfgData.addElement(new Integer(lcdCfg[i]));
        }

        // Length counted into the size field: the config bytes plus the 4 bytes of flash size and
        // revision plus the 2-byte CRC. With 20 config entries this gives 26.
        int lcSize = lcdCfgData.size() + 4 + 2;
        fileSize.addElement(new Integer(lcSize&0xff));
        fileSize.addElement(new Integer((int)(lcSize>>8)&0xff));
        fileSize.addElement(new Integer((int)(lcSize>>16)&0xff));
        fileSize.addElement(new Integer((int)(lcSize>>24)&0xff));

        // The end address advances by the counted size plus the 4-byte size field itself. For a
        // size of 26 it moves on by 30.
        gEndAddr += (lcSize + 4);

        lcdCfgFile.addElement(flashHeader);
        lcdCfgFile.addElement(fileSize);
        lcdCfgFile.addElement(flashSizePlusRevision);
        lcdCfgFile.addElement(lcdCfgData);

        int crc = computeFileCRC(lcdCfgFile);

        Vector<Integer> fileCRC = new Vector<Integer>();

        fileCRC.addElement(new Integer(crc&0xff));
        fileCRC.addElement(new Integer((crc>>8)&0xff));

        // The wake-up message is sent before the port is reopened at the wake-up bit rate.
        sendProgramOS(wakeupToProgMsg);

        // reopen the port at the wake-up bit rate, retrying for up to five seconds
        this.serCfg.setBitRate(rs232WakeUpIndex);
        try {
            long delay5Sec = (System.currentTimeMillis() + 5000L);
            boolean portOpen = false;
            // Opening is retried in a busy loop until it succeeds. Once the current time passes
            // the 5000 ms deadline, it gives up with an exception.
            while (!portOpen) {
                if (System.currentTimeMillis() > delay5Sec) throw new Exception("Can't open serial port");
                try {
                    this.sp = new SerialPortLocal(this.serCfg);
                    portOpen = true;
                }
                // keep trying on failure
                catch (Exception e) {}
            }

            grb_fp = new FlashProgrammer(this.sp, flashSizeNotifier);
        }
        catch (Exception ioe) {
            // close all the streams, if possible
            try {
                grb_fp.close();
            }
            catch (Exception e) {}
            try {
                this.sp.close();
            }
            catch (Exception e) {}

            grb_error = -7;
            got_error("Flash Error:");
        }

        // reset the flash progammer and write all the LCD config data
        FlashProgrammer fp = new FlashProgrammer(this.sp, flashSizeNotifier);
        // The write order must match the order used for the CRC: header, size, flash size and
        // revision, then data. The CRC itself goes last and is not part of its own input.
        fp.write(flashHeader);              // write fileHeader
        fp.write(fileSize);                 // write fileSize (4B)
        fp.write(flashSizePlusRevision);    // write flash size and revision (4B)
        fp.write(lcdCfgData);               // write LCD config data
        fp.write(fileCRC);                  // write crc (2B)
        fp.flush();
        fp.close();
        sp.close();
    }


    private int bppInFrameBuffer() {
        // maps the frame pixel width to the pixel format code, defaulting to 8 bpp
        int pf = 0;

        int bpp_1 = 0;
        int bpp_2 = 1;
        int bpp_4 = 2;
        int bpp_8 = 3;
        int bpp_16 = 4;
        int bpp_24 = 5;
        int bpp_32 = 6;

        // Exact string match. Any unlisted width, such as "12", falls back to the 8 bpp code 3.
        if(lcdFramePixelWidth.equals("1"))  { pf |= bpp_1; }
        else if(lcdFramePixelWidth.equals("2"))  { pf |= bpp_2; }
        else if(lcdFramePixelWidth.equals("4"))  { pf |= bpp_4; }
        else if(lcdFramePixelWidth.equals("8"))  { pf |= bpp_8; }
        else if(lcdFramePixelWidth.equals("16")) { pf |= bpp_16; }
        else if(lcdFramePixelWidth.equals("24")) { pf |= bpp_24; }
        else if(lcdFramePixelWidth.equals("32")) { pf |= bpp_32; }
        else { pf |= bpp_8; }

        return pf;
    }

    /**
     * Overwrites entries of intOPCODEdata with opcodes read from the properties file named by
     * opcodeStr. Each opcode lives at a fixed index equal to opcodeOffset plus its position in the
     * active table below. Every write removes and then re-inserts at the same index, so the
     * vector's size and the other entries stay as they were. The vector must already hold an entry
     * at every index that gets written, up to opcodeOffset + 39 in either protocol.
     */
    private void initProtocolOpcodes (String opcodeStr, Vector<Integer> intOPCODEdata) {
	String opcodeType = "";
	int opcodeValue = 0;
	Properties protocolInfo = new Properties();
	// The non-crc and crc tables share this base, so one index names different opcodes depending
	// on gCrcProtocolProject. For example, with an offset of 5, index 10 is GET_WORD_RES in the
	// non-crc table but op_crc_GET_WORD_ARRAY in the crc table.
	int internalOPCODEOffset = opcodeOffset;

	// non-crc protocol opcodes
	int ACK_RES = internalOPCODEOffset;
	// Non-crc opcodes come in COM/RES pairs: each command sits at an even step from the base and
	// its response at the next odd step.
	int NAK_RES = internalOPCODEOffset + 1;
	int GET_BYTE_COM = internalOPCODEOffset + 2;
	int GET_BYTE_RES = internalOPCODEOffset + 3;
	int GET_WORD_COM = internalOPCODEOffset + 4;
	int GET_WORD_RES = internalOPCODEOffset + 5;
	int GET_STRING_COM = internalOPCODEOffset + 6;
	int GET_STRING_RES = internalOPCODEOffset + 7;
	int GET_LABEL_COM = internalOPCODEOffset + 8;
	int GET_LABEL_RES = internalOPCODEOffset + 9;
	int GET_RPC_COM = internalOPCODEOffset + 10;
	int GET_RPC_RES = internalOPCODEOffset + 11;
	int SET_BYTE_COM = internalOPCODEOffset + 12;
	int SET_BYTE_RES = internalOPCODEOffset + 13;
	int SET_WORD_COM = internalOPCODEOffset + 14;
	int SET_WORD_RES = internalOPCODEOffset + 15;
	int SET_STRING_COM = internalOPCODEOffset + 16;
	int SET_STRING_RES = internalOPCODEOffset + 17;
	int INVOKE_RPC_COM = internalOPCODEOffset + 18;
	int INVOKE_RPC_RES = internalOPCODEOffset + 19;
	int DRAW_LINE_COM = internalOPCODEOffset + 20;
	int DRAW_LINE_RES = internalOPCODEOffset + 21;
	int DRAW_RECTANGLE_COM = internalOPCODEOffset + 22;
	int DRAW_RECTANGLE_RES = internalOPCODEOffset + 23;
	int DRAW_FILLRECT_COM = internalOPCODEOffset + 24;
	int DRAW_FILLRECT_RES = internalOPCODEOffset + 25;
	int DRAW_PIXEL_COM = internalOPCODEOffset + 26;
	int DRAW_PIXEL_RES = internalOPCODEOffset + 27;
	int GET_BYTE_ARRAY_COM = internalOPCODEOffset + 28;
	int GET_BYTE_ARRAY_RES = internalOPCODEOffset + 29;
	int GET_WORD_ARRAY_COM = internalOPCODEOffset + 30;
	int GET_WORD_ARRAY_RES = internalOPCODEOffset + 31;
	int SET_BYTE_ARRAY_COM = internalOPCODEOffset + 32;
	int SET_BYTE_ARRAY_RES = internalOPCODEOffset + 33;
	int SET_WORD_ARRAY_COM = internalOPCODEOffset + 34;
	int SET_WORD_ARRAY_RES = internalOPCODEOffset + 35;
	int GET_COLOR_COM = internalOPCODEOffset + 36;
	int GET_COLOR_RES = internalOPCODEOffset + 37;
	int SET_COLOR_COM = internalOPCODEOffset + 38;
	int SET_COLOR_RES = internalOPCODEOffset + 39;

	// crc protocol opcodes
	int op_crc_AMULET_ID = internalOPCODEOffset;
	int op_crc_HOST_ID = internalOPCODEOffset + 1;
	int op_crc_GET_BYTE  = internalOPCODEOffset + 2;
	int op_crc_GET_WORD  = internalOPCODEOffset + 3;
	int op_crc_GET_STRING = internalOPCODEOffset + 4;
	int op_crc_GET_LABEL       = internalOPCODEOffset + 5;
	int op_crc_GET_COLOR       = internalOPCODEOffset + 6;
	int op_crc_GET_BYTE_ARRAY  = internalOPCODEOffset + 7;
	int op_crc_GET_WORD_ARRAY  = internalOPCODEOffset + 8;
	int op_crc_GET_COLOR_ARRAY = internalOPCODEOffset + 9;
	int op_crc_GET_RAMRPC = internalOPCODEOffset + 10;
	int op_crc_SET_BYTE   = internalOPCODEOffset + 11;
	int op_crc_SET_WORD   = internalOPCODEOffset + 12;
	int op_crc_SET_STRING = internalOPCODEOffset + 13;
	int op_crc_SET_LABEL       = internalOPCODEOffset + 14;
	int op_crc_SET_COLOR       = internalOPCODEOffset + 15;
	int op_crc_SET_BYTE_ARRAY  = internalOPCODEOffset + 16;
	int op_crc_SET_WORD_ARRAY  = internalOPCODEOffset + 17;
	int op_crc_SET_COLOR_ARRAY = internalOPCODEOffset + 18;
	int op_crc_SET_RPC         = internalOPCODEOffset + 19;
	int op_crc_GP_SET_COLOR_8  = internalOPCODEOffset + 20;
	int op_crc_GP_SET_COLOR_32 = internalOPCODEOffset + 21;
	int op_crc_GP_SET_COLOR_IR = internalOPCODEOffset + 22;
	int op_crc_GP_SET_PEN_WEIGHT    = internalOPCODEOffset + 23;
	int op_crc_GP_DRAW_PIXEL        = internalOPCODEOffset + 24;
	int op_crc_GP_DRAW_LINE         = internalOPCODEOffset + 25;
	int op_crc_GP_DRAW_RECTANGLE    = internalOPCODEOffset + 26;
	int op_crc_GP_DRAW_FILL_RECTANGLE = internalOPCODEOffset + 27;
		int op_crc_CALL_SCRIPT = internalOPCODEOffset + 37;
		int op_crc_CURRENT_PAGE_INDEX = internalOPCODEOffset + 38;
		int op_crc_JUMP_TO_PAGE = internalOPCODEOffset + 39;

        // Initialize protocol properties
	try {
	    // If the file cannot be opened or read, the warning is logged and protocolInfo stays
	    // empty. The loop below then does nothing, so intOPCODEdata keeps its prior opcodes. In a
	    // crc project the amulet and host ids are still written.
	    FileInputStream tempStream = new FileInputStream(opcodeStr);
	    // Clearing first means only this file's keys are applied, even if protocolInfo is ever
	    // reused.
	    protocolInfo.clear();
	    protocolInfo.load(tempStream);
	    tempStream.close();
	} catch (Exception e) {
	    // Any failure during opening, loading or closing is reported as "file not found", whatever
	    // the actual cause.
	    results.append("WARNING: " + e.getMessage() + " file not found\r\n");
	}


	// crc projects use the project's amulet and host ids
	if (gCrcProtocolProject) {
		// These two slots always take the project's ids in a crc project, before any key from the
		// file is applied. The crc chain has no branch for op_crc_AMULET_ID or op_crc_HOST_ID, so
		// the file cannot override them. The ids are not checked against the protected values 0,
		// 0xa0 and 0xff.
		intOPCODEdata.removeElementAt(op_crc_AMULET_ID);
		// The int id is autoboxed to Integer for the Vector<Integer>.
		intOPCODEdata.insertElementAt(gAmuletIDProject, op_crc_AMULET_ID);
		intOPCODEdata.removeElementAt(op_crc_HOST_ID);
		intOPCODEdata.insertElementAt(gHostIDProject, op_crc_HOST_ID);
	}

	// An empty or missing file yields no names, so the loop body never runs.
	Enumeration<?> enumOPCODES = protocolInfo.propertyNames();

	// if there is something
	while (enumOPCODES.hasMoreElements()) {
	    // trap opcode errors
	    try {
		// propertyNames follows the hash order of the table, not the order of the file. When a key
		// appears twice in the file, load keeps only the last value, so each index is written at
		// most once per key.
		opcodeType = enumOPCODES.nextElement().toString();

		// prevent action on comments
		if (opcodeType.startsWith("//")) {
		    // Keys starting with "//" get a placeholder outside the rejected values 0, 0xa0 and
		    // 0xff, so they pass the protected-opcode check. They then match no name and fall to
		    // the last else, which skips them without a warning. Lines beginning with '#' or '!'
		    // never reach this point, because Properties drops them as comments during loading.
		    opcodeValue = (int)(0x1000);
		} else 
		    opcodeValue = parseHexInt(protocolInfo.getProperty(opcodeType));	

		// trap errors for each attempted change
		try {
		    // Keys are matched by startsWith, so a longer name must be tested before any shorter
		    // name it begins with. The crc chain checks op_crc_GET_BYTE_ARRAY before
		    // op_crc_GET_BYTE, and op_crc_SET_COLOR_ARRAY before op_crc_SET_COLOR. A new entry
		    // whose name extends an existing one has to go above it, or the shorter branch
		    // captures it. A key that merely begins with a valid name, such as GET_BYTE_COM_OLD,
		    // is also accepted.
		    if (!gCrcProtocolProject) {
			
			// ensure not protected opcodes
			if ((opcodeValue == (int)(0)) || (opcodeValue == (int)(0xa0)) || (opcodeValue == (int)(0xff)))
			    throw(new Exception("WARNING: " + opcodeType + " not changed; " +
						protocolInfo.getProperty(opcodeType) + " is an off limits opcode.\r\n"));
			
			// Values 0, 0xa0 and 0xff are refused for every key in both branches. The refusal is
			// thrown as an Exception, which the inner catch turns into a logged warning. The entry
			// is left unchanged and the loop moves on to the next key.
			if (opcodeType.startsWith("ACK_RES")) { intOPCODEdata.removeElementAt(ACK_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), ACK_RES); } // end ACK RES
			else if (opcodeType.startsWith("NAK_RES")) { intOPCODEdata.removeElementAt(NAK_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), NAK_RES); } // end NAK RES
			else if (opcodeType.startsWith("GET_BYTE_COM")) { intOPCODEdata.removeElementAt(GET_BYTE_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_BYTE_COM); } // end GET_BYTE COM
			else if (opcodeType.startsWith("GET_BYTE_RES")) { intOPCODEdata.removeElementAt(GET_BYTE_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_BYTE_RES); } // end GET_BYTE RES
			else if (opcodeType.startsWith("GET_WORD_COM")) { intOPCODEdata.removeElementAt(GET_WORD_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_WORD_COM); } // end GET_WORD COM
			else if (opcodeType.startsWith("GET_WORD_RES")) { intOPCODEdata.removeElementAt(GET_WORD_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_WORD_RES); } // end GET_WORD RES
			else if (opcodeType.startsWith("GET_STRING_COM")) { intOPCODEdata.removeElementAt(GET_STRING_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_STRING_COM); } // end GET_STRING COM
			else if (opcodeType.startsWith("GET_STRING_RES")) { intOPCODEdata.removeElementAt(GET_STRING_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_STRING_RES); } // end GET_STRING RES
			else if (opcodeType.startsWith("GET_LABEL_COM")) { intOPCODEdata.removeElementAt(GET_LABEL_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_LABEL_COM); } // end GET_LABEL COM
			else if (opcodeType.startsWith("GET_LABEL_RES")) { intOPCODEdata.removeElementAt(GET_LABEL_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_LABEL_RES); } // end GET_LABEL RES
			else if (opcodeType.startsWith("GET_RPC_COM")) { intOPCODEdata.removeElementAt(GET_RPC_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_RPC_COM); } // end GET_RPC COM
			else if (opcodeType.startsWith("GET_RPC_RES")) { intOPCODEdata.removeElementAt(GET_RPC_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_RPC_RES); } // end GET_RPC RES
			else if (opcodeType.startsWith("SET_BYTE_COM")) { intOPCODEdata.removeElementAt(SET_BYTE_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), SET_BYTE_COM); } // end SET_BYTE COM
			else if (opcodeType.startsWith("SET_BYTE_RES")) { intOPCODEdata.removeElementAt(SET_BYTE_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), SET_BYTE_RES); } // end SET_BYTE RES
			else if (opcodeType.startsWith("SET_WORD_COM")) { intOPCODEdata.removeElementAt(SET_WORD_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), SET_WORD_COM); } // end SET_WORD COM
			else if (opcodeType.startsWith("SET_WORD_RES")) { intOPCODEdata.removeElementAt(SET_WORD_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), SET_WORD_RES); } // end SET_WORD RES
			else if (opcodeType.startsWith("SET_STRING_COM")) { intOPCODEdata.removeElementAt(SET_STRING_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), SET_STRING_COM); } // end SET_STRING COM
			else if (opcodeType.startsWith("SET_STRING_RES")) { intOPCODEdata.removeElementAt(SET_STRING_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), SET_STRING_RES); } // end SET_STRING RES
			else if (opcodeType.startsWith("INVOKE_RPC_COM")) { intOPCODEdata.removeElementAt(INVOKE_RPC_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), INVOKE_RPC_COM); } // end INVOKE_RPC COM
			else if (opcodeType.startsWith("INVOKE_RPC_RES")) { intOPCODEdata.removeElementAt(INVOKE_RPC_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), INVOKE_RPC_RES); } // end INVOKE_RPC RES
			else if (opcodeType.startsWith("DRAW_LINE_COM")) { intOPCODEdata.removeElementAt(DRAW_LINE_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), DRAW_LINE_COM); } // end DRAW_LINE COM
			else if (opcodeType.startsWith("DRAW_LINE_RES")) { intOPCODEdata.removeElementAt(DRAW_LINE_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), DRAW_LINE_RES); } // end DRAW_LINE RES
			else if (opcodeType.startsWith("DRAW_RECTANGLE_COM")) { intOPCODEdata.removeElementAt(DRAW_RECTANGLE_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), DRAW_RECTANGLE_COM); } // end DRAW_RECTANGLE COM
			else if (opcodeType.startsWith("DRAW_RECTANGLE_RES")) { intOPCODEdata.removeElementAt(DRAW_RECTANGLE_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), DRAW_RECTANGLE_RES); } // end DRAW_RECTANGLE RES
			else if (opcodeType.startsWith("DRAW_FILLRECT_COM")) { intOPCODEdata.removeElementAt(DRAW_FILLRECT_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), DRAW_FILLRECT_COM); } // end DRAW_FILLRECT COM
			else if (opcodeType.startsWith("DRAW_FILLRECT_RES")) { intOPCODEdata.removeElementAt(DRAW_FILLRECT_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), DRAW_FILLRECT_RES); } // end DRAW_FILLRECT RES
			else if (opcodeType.startsWith("DRAW_PIXEL_COM")) { intOPCODEdata.removeElementAt(DRAW_PIXEL_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), DRAW_PIXEL_COM); } // end DRAW PIXEL COM
			else if (opcodeType.startsWith("DRAW_PIXEL_RES")) { intOPCODEdata.removeElementAt(DRAW_PIXEL_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), DRAW_PIXEL_RES); } // end DRAW PIXEL RES
			else if (opcodeType.startsWith("GET_BYTE_ARRAY_COM")) { intOPCODEdata.removeElementAt(GET_BYTE_ARRAY_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_BYTE_ARRAY_COM); } // end GET_BYTE_ARRAY COM
			else if (opcodeType.startsWith("GET_BYTE_ARRAY_RES")) { intOPCODEdata.removeElementAt(GET_BYTE_ARRAY_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_BYTE_ARRAY_RES); } // end GET_BYTE_ARRAY RES
			else if (opcodeType.startsWith("GET_WORD_ARRAY_COM")) { intOPCODEdata.removeElementAt(GET_WORD_ARRAY_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_WORD_ARRAY_COM); } // end GET_WORD_ARRAY COM
			else if (opcodeType.startsWith("GET_WORD_ARRAY_RES")) { intOPCODEdata.removeElementAt(GET_WORD_ARRAY_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_WORD_ARRAY_RES); } // end GET_WORD_ARRAY RES
			else if (opcodeType.startsWith("SET_BYTE_ARRAY_COM")) { intOPCODEdata.removeElementAt(SET_BYTE_ARRAY_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), SET_BYTE_ARRAY_COM); } // end SET_BYTE_ARRAY COM
			else if (opcodeType.startsWith("SET_BYTE_ARRAY_RES")) { intOPCODEdata.removeElementAt(SET_BYTE_ARRAY_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), SET_BYTE_ARRAY_RES); } // end SET_BYTE_ARRAY RES
			else if (opcodeType.startsWith("SET_WORD_ARRAY_COM")) { intOPCODEdata.removeElementAt(SET_WORD_ARRAY_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), SET_WORD_ARRAY_COM); } // end SET_WORD_ARRAY COM
			else if (opcodeType.startsWith("SET_WORD_ARRAY_RES")) { intOPCODEdata.removeElementAt(SET_WORD_ARRAY_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), SET_WORD_ARRAY_RES); } // end SET_WORD_ARRAY RES
			else if (opcodeType.startsWith("GET_COLOR_COM")) { intOPCODEdata.removeElementAt(GET_COLOR_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_COLOR_COM); } // end GET_COLOR COM
			else if (opcodeType.startsWith("GET_COLOR_RES")) { intOPCODEdata.removeElementAt(GET_COLOR_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_COLOR_RES); } // end GET_COLOR RES
			else if (opcodeType.startsWith("SET_COLOR_COM")) { intOPCODEdata.removeElementAt(SET_COLOR_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), SET_COLOR_COM); } // end SET_COLOR COM
			else if (opcodeType.startsWith("SET_COLOR_RES")) { intOPCODEdata.removeElementAt(SET_COLOR_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), SET_COLOR_RES); } // end SET_COLOR RES
			else if (!opcodeType.startsWith("//"))
				results.append("WARNING: Ignoring " + opcodeType + "; invalid syntax.\r\n");
		    } // end IF
		
		   else { // crc protocol

			// ensure not protected opcodes
		    if ((opcodeValue == (int)(0)) || (opcodeValue == (int)(0xa0)) || (opcodeValue == (int)(0xff)))
			    throw(new Exception("WARNING: " + opcodeType + " not changed; " +
						protocolInfo.getProperty(opcodeType) + " is an off limits opcode.\r\n"));

			// change crc protocol opcodes
		    if (opcodeType.startsWith("op_crc_GET_BYTE_ARRAY")) { intOPCODEdata.removeElementAt(op_crc_GET_BYTE_ARRAY); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GET_BYTE_ARRAY); }
		    else if (opcodeType.startsWith("op_crc_GET_WORD_ARRAY")) { intOPCODEdata.removeElementAt(op_crc_GET_WORD_ARRAY); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GET_WORD_ARRAY); }
		    else if (opcodeType.startsWith("op_crc_GET_COLOR_ARRAY")) { intOPCODEdata.removeElementAt(op_crc_GET_COLOR_ARRAY); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GET_COLOR_ARRAY); }
		    else if (opcodeType.startsWith("op_crc_GET_BYTE")) { intOPCODEdata.removeElementAt(op_crc_GET_BYTE); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GET_BYTE); }
		    else if (opcodeType.startsWith("op_crc_GET_WORD")) { intOPCODEdata.removeElementAt(op_crc_GET_WORD); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GET_WORD); }
		    else if (opcodeType.startsWith("op_crc_GET_STRING")) { intOPCODEdata.removeElementAt(op_crc_GET_STRING); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GET_STRING); }
		    else if (opcodeType.startsWith("op_crc_GET_LABEL")) { intOPCODEdata.removeElementAt(op_crc_GET_LABEL); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GET_LABEL); }
		    else if (opcodeType.startsWith("op_crc_GET_COLOR")) { intOPCODEdata.removeElementAt(op_crc_GET_COLOR); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GET_COLOR); }
			else if (opcodeType.startsWith("op_crc_GET_RAMRPC")) { intOPCODEdata.removeElementAt(op_crc_GET_RAMRPC); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GET_RAMRPC); }
		    
		    else if (opcodeType.startsWith("op_crc_SET_BYTE_ARRAY")) { intOPCODEdata.removeElementAt(op_crc_SET_BYTE_ARRAY); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_SET_BYTE_ARRAY); }
		    else if (opcodeType.startsWith("op_crc_SET_WORD_ARRAY")) { intOPCODEdata.removeElementAt(op_crc_SET_WORD_ARRAY); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_SET_WORD_ARRAY); }
		    else if (opcodeType.startsWith("op_crc_SET_COLOR_ARRAY")) { intOPCODEdata.removeElementAt(op_crc_SET_COLOR_ARRAY); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_SET_COLOR_ARRAY); }
		    else if (opcodeType.startsWith("op_crc_SET_BYTE")) { intOPCODEdata.removeElementAt(op_crc_SET_BYTE); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_SET_BYTE); }
		    else if (opcodeType.startsWith("op_crc_SET_WORD")) { intOPCODEdata.removeElementAt(op_crc_SET_WORD); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_SET_WORD); }
		    else if (opcodeType.startsWith("op_crc_SET_STRING")) { intOPCODEdata.removeElementAt(op_crc_SET_STRING); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_SET_STRING); }
		    else if (opcodeType.startsWith("op_crc_SET_LABEL")) { intOPCODEdata.removeElementAt(op_crc_SET_LABEL); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_SET_LABEL); }
		    else if (opcodeType.startsWith("op_crc_SET_COLOR")) { intOPCODEdata.removeElementAt(op_crc_SET_COLOR); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_SET_COLOR); }
		    else if (opcodeType.startsWith("op_crc_SET_RPC")) { intOPCODEdata.removeElementAt(op_crc_SET_RPC); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_SET_RPC); }
			
		    else if (opcodeType.startsWith("op_crc_GP_SET_COLOR_8")) { intOPCODEdata.removeElementAt(op_crc_GP_SET_COLOR_8); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GP_SET_COLOR_8); }
		    else if (opcodeType.startsWith("op_crc_GP_SET_COLOR_32")) { intOPCODEdata.removeElementAt(op_crc_GP_SET_COLOR_32); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GP_SET_COLOR_32); }
		    else if (opcodeType.startsWith("op_crc_GP_SET_COLOR_IR")) { intOPCODEdata.removeElementAt(op_crc_GP_SET_COLOR_IR); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GP_SET_COLOR_IR); }
		    else if (opcodeType.startsWith("op_crc_GP_SET_PEN_WEIGHT")) { intOPCODEdata.removeElementAt(op_crc_GP_SET_PEN_WEIGHT); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GP_SET_PEN_WEIGHT); }
		    else if (opcodeType.startsWith("op_crc_GP_DRAW_PIXEL")) { intOPCODEdata.removeElementAt(op_crc_GP_DRAW_PIXEL); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GP_DRAW_PIXEL); }
		    else if (opcodeType.startsWith("op_crc_GP_DRAW_LINE")) { intOPCODEdata.removeElementAt(op_crc_GP_DRAW_LINE); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GP_DRAW_LINE); }
		    else if (opcodeType.startsWith("op_crc_GP_DRAW_RECTANGLE")) { intOPCODEdata.removeElementAt(op_crc_GP_DRAW_RECTANGLE); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GP_DRAW_RECTANGLE); }
		    else if (opcodeType.startsWith("op_crc_GP_DRAW_FILL_RECTANGLE")) { intOPCODEdata.removeElementAt(op_crc_GP_DRAW_FILL_RECTANGLE); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GP_DRAW_FILL_RECTANGLE); }
		    else if (opcodeType.startsWith("op_crc_CALL_SCRIPT")) { intOPCODEdata.removeElementAt(op_crc_CALL_SCRIPT); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_CALL_SCRIPT); }
		    else if (opcodeType.startsWith("op_crc_CURRENT_PAGE_INDEX")) { intOPCODEdata.removeElementAt(op_crc_CURRENT_PAGE_INDEX); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_CURRENT_PAGE_INDEX); }
		    else if (opcodeType.startsWith("op_crc_JUMP_TO_PAGE")) { intOPCODEdata.removeElementAt(op_crc_JUMP_TO_PAGE); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_JUMP_TO_PAGE); }
			else if (!opcodeType.startsWith("//"))
				results.append("WARNING: Ignoring " + opcodeType + "; invalid syntax.\r\n");
		   } // end CRC, NON-CRC opcode logic
		} catch (Exception e) {
		    // Only this one key's change is abandoned here. The message is passed to got_error,
		    // and grbErrString is then appended to the results log.
		    got_error(e.getMessage());
		    results.append(grbErrString);
		}
	    } catch (NumberFormatException e) {
		// Reached when parsing the value as hex throws NumberFormatException. That parse sits
		// outside the inner try, so this outer handler catches it. The key is skipped, and the
		// warning shows the raw value rather than the key name.
		results.append("WARNING: Not able to initialize " + protocolInfo.getProperty(opcodeType) + "; invalid index.\r\n");
	    }
	} // end WHILE cycling through list from properties element
    }
//status messages

	/**
	 * InitInternalRAM reads a table of internal RAM entries and values and initializes the Internal RAM with them
	 * 	Format in the file -> 	internalRAM.byte(255) = "#FFFF";		//1 byte value
	 * 							internalRAM.word(255) = "#FFFF";		//2 byte value
	 * 							internalRAM.color(255) = ...;			//4 byte color value
	 * 							internalRAM.string(255) = "STRING";		//string straight index into a 256 entry string table of 26 bytes each
	 * 	An index may also be a range, e.g. internalRAM.byte(0-5)
	 * @param intRAMdata internal RAM table to initialize
	 * @throws Exception 
	 */
	private void initInternalRAM(Vector<Integer> intRAMdata) throws Exception		//initialize internal RAM
		{
		int fromIndex = 0;
		String indexString = "";
		Properties ramInfo = new AmuletProperties();
		String ramType = "";
		String ramTypeOri = "";
		int ramValue = 0;
		byte string2Bytes[] = new byte[248];
		int stringOffset = 0;
		int toIndex = 0;
		char fontStyleEscapeByte = 0x02;
		// Offsets are recomputed on every call. With the defaults, bytes start at 26*256 = 6656,
		// words at 6656+256 = 6912, colors at 6912+2*256 = 7424, RPCs at 7424+4*256 = 8448 and
		// opcodes at 8448+8 = 8456.
		internalRAMByteOffset = 0 + (defaultStringLength * defaultMaxIRString);
		internalRAMWordOffset = (internalRAMByteOffset + defaultMaxIRByte);
		internalRAMColorOffset = (internalRAMWordOffset + (defaultMaxIRWord * 2));
		internalRAMRPCOffset = (internalRAMColorOffset + (defaultMaxIRColor * 4));
		opcodeOffset = (internalRAMRPCOffset + defaultMaxIRRPC);

		//read the RAM init file
		try{
			FileInputStream is = new FileInputStream(initRAMFile);
			BufferedReader reader = new BufferedReader( new InputStreamReader(is, "UTF-8") );
			ramInfo.clear();
			ramInfo.load(reader);
			reader.close();
			is.close();
			}
		catch(Exception e)
			{
			// A file that cannot be read is reported through got_error, and the call then fails
			// with the same message.
			got_error("InitInternalRAM SRC file, "+e.getMessage());
			throw new Exception(this.grbErrString);
			}

		//run through the loaded set of items to find definitions of bytes, words, colors & strings and evaluate
		Enumeration<?> enumRAM = ramInfo.propertyNames();
		while(enumRAM.hasMoreElements())
			{
			try
				{
				ramTypeOri	= enumRAM.nextElement().toString(); //we won't know the RAM type until we read the enum index, so read the index into a string and evaluate
				// Only the first key of a UTF-8 file can carry a BOM. Re-storing its value under
				// the stripped key keeps the later getProperty(ramTypeOri) lookups finding it.
				if(ramTypeOri.startsWith("\uFEFF"))
					{
					String tmpProp = ramInfo.getProperty(ramTypeOri, "");
					ramTypeOri = removeUTF8BOM(ramTypeOri);
					ramInfo.setProperty(ramTypeOri, tmpProp);
					}
				// Lower-casing with Locale.ENGLISH keeps the "internalram." prefix tests from
				// failing under locales with different casing rules.
				ramType	= searchAndReplace(ramTypeOri).toLowerCase(Locale.ENGLISH).trim(); //save lower case, because that's what code further below expects 

				// An optional "amulet:" prefix is dropped, so "amulet:internalRAM.byte(1)" is
				// treated the same as "internalRAM.byte(1)".
				if(ramType.startsWith("amulet:"))
					{
					int start = ramType.indexOf(":");
					ramType = ramType.substring(start + 1);
					}
				
				//pick up Internal RAM byte, word, color or string
				if(ramType.startsWith("internalram.byte(")||ramType.startsWith("internalram.word(")||ramType.startsWith("internalram.color(")||ramType.startsWith("internalram.string("))	//we are only interested in these RAM types
					{
					int leftParen = ramType.indexOf("(") + 1;
					// A '-' inside the parentheses makes a range, and both ends are inclusive, so
					// byte(2-4) sets indexes 2, 3 and 4.
					int separator = ramType.indexOf("-");
					int rightParen = ramType.lastIndexOf(")");
					if(leftParen == -1 || rightParen == -1 ) //not valid statement
						throw new Exception("Syntax error in "+initRAMFileStr+" at "+ramTypeOri);
					if(separator != -1) //it's a range [x-y]
						{
						indexString	= ramType.substring(leftParen, separator);
						fromIndex	= parseHexInt(indexString); //assign the from index
	                    indexString       = ramType.substring(separator + 1, rightParen);
                        toIndex           = parseHexInt(indexString); //assign the to index	
						}
					else	//it's a single index
						{
                        indexString	= ramType.substring(leftParen, rightParen);
                        fromIndex	= parseHexInt(indexString); //assign the from index	
                        toIndex		= fromIndex;
						}
					//Process type internalRam.byte
					if(ramType.startsWith("internalram.byte("))
						{
						// Byte indexes may run up to gBytesCount inclusive. Word indexes are
						// bounded by gWordsCount, and colors and strings by 0..255.
						if(fromIndex < 0 || fromIndex > this.gBytesCount || toIndex < 0 || toIndex > this.gBytesCount)
							{
							throw new Exception("In "+initRAMFileStr+", not able to initialize "+ramTypeOri+"; invalid index.");
							}
						else
							{
							String ramValTmp = searchAndReplace(ramInfo.getProperty(ramTypeOri, ""));
							if(ramValTmp.equals(""))
								{
									throw new Exception("In "+initRAMFileStr+", not able to initialize "+ramTypeOri+"; invalid syntax.");
								}
							// Anything after "//" in a value is dropped as a trailing comment
							// before the number is parsed.
							int commentIndex = ramValTmp.indexOf("//");	//cut the comment
							if(commentIndex == -1)
								commentIndex = ramValTmp.length();
	
							ramValTmp	= ramValTmp.substring(0, commentIndex).trim();
							ramValue	= parseHexInt(ramValTmp);
							}
						if(ramType.startsWith("internalram.byte("))
							{
							while(fromIndex <= toIndex)
								{
								// Each element is removed before the new one is inserted at the
								// same position, so the vector never changes size and every later
								// offset stays valid.
								intRAMdata.removeElementAt(fromIndex+internalRAMByteOffset);
								intRAMdata.insertElementAt((new Integer(ramValue)), fromIndex+internalRAMByteOffset);
								fromIndex++;
								}
							}
						else //word: low byte then high byte
							{
							while(fromIndex <= toIndex)
								{
								// The pair is removed first, then the high byte is inserted, then
								// the low byte at the same index pushes it right. So 0x1234 is
								// stored as 0x34, 0x12, low byte first.
								intRAMdata.removeElementAt((fromIndex * 2) + (internalRAMWordOffset));
								intRAMdata.removeElementAt((fromIndex * 2) + (internalRAMWordOffset));	//if both bytes removed, then no need to expand table size
								intRAMdata.insertElementAt((new Integer((ramValue & 0xFF00) >> 8)), ((fromIndex * 2) + (internalRAMWordOffset)));
								intRAMdata.insertElementAt((new Integer(ramValue & 0x00FF)), ((fromIndex * 2) + (internalRAMWordOffset)));
								fromIndex++;
								}
							}
						}
					//Process type internalRam.word
					else if(ramType.startsWith("internalram.word("))
						{
						// Words use a 2-byte stride from internalRAMWordOffset, so word 3 starts
						// at 6912+6 = 6918 with the defaults.
						if(fromIndex < 0 || fromIndex > this.gWordsCount || toIndex < 0 || toIndex > this.gWordsCount)
							{
							throw new Exception("In "+initRAMFileStr+", not able to initialize "+ramTypeOri+"; invalid index.");
							}
						else
							{
							String ramValTmp = searchAndReplace(ramInfo.getProperty(ramTypeOri, ""));
							if(ramValTmp.equals("")) //error
								{
									throw new Exception("In "+initRAMFileStr+", not able to initialize "+ramTypeOri+"; invalid syntax.");
								}
							int commentIndex = ramValTmp.indexOf("//");	//cut the comment
							if(commentIndex == -1)
								commentIndex = ramValTmp.length();
	
							ramValTmp	= ramValTmp.substring(0, commentIndex).trim();
							ramValue	= parseHexInt(ramValTmp);
							}
						if(ramType.startsWith("internalram.byte("))
							{
							while(fromIndex <= toIndex)
								{
								intRAMdata.removeElementAt(fromIndex+internalRAMByteOffset);
								intRAMdata.insertElementAt((new Integer(ramValue)), fromIndex+internalRAMByteOffset);
								fromIndex++;
								}
							}
						else //word: low byte then high byte
							{
							while(fromIndex <= toIndex)
								{
								intRAMdata.removeElementAt((fromIndex * 2) + (internalRAMWordOffset));
								intRAMdata.removeElementAt((fromIndex * 2) + (internalRAMWordOffset));  //if both bytes removed, then no need to expand table size
								intRAMdata.insertElementAt((new Integer((ramValue & 0xFF00) >> 8)), ((fromIndex * 2) + (internalRAMWordOffset)));
								intRAMdata.insertElementAt((new Integer(ramValue & 0x00FF)), ((fromIndex * 2) + (internalRAMWordOffset)));
								fromIndex++;
								}
							}
						}
					//Process type internalRam.color
					else if(ramType.startsWith("internalram.color("))
						{
						if(fromIndex < 0 || fromIndex > 255 || toIndex < 0 || toIndex > 255)
							{
							throw new Exception("In "+initRAMFileStr+", not able to initialize "+ramTypeOri+"; invalid index.");
							}
						else
							{
							String ramValTmp = searchAndReplace(ramInfo.getProperty(ramTypeOri, ""));
							if(ramValTmp.equals("")) //error
								{
									throw new Exception("In "+initRAMFileStr+", not able to initialize "+ramTypeOri+"; invalid syntax.");
								}
							int commentIndex = ramValTmp.indexOf("//");	//cut the comment
							if(commentIndex == -1)
								commentIndex = ramValTmp.length();
							// Quotes are turned into spaces so that the trim on the next line
							// strips the enclosing quotes of a color value.
							ramValTmp = ramValTmp.substring(0, commentIndex).replace("\"", " ");
							ramValTmp	= ramValTmp.substring(0, commentIndex).trim();
							ramValue	= colorTo24Bit(ramValTmp);
							while(fromIndex <= toIndex)
								{
								//each color occupies 4 bytes in the internal RAM
								intRAMdata.removeElementAt((fromIndex * 4) + (internalRAMColorOffset));
								intRAMdata.removeElementAt((fromIndex * 4) + (internalRAMColorOffset));
								intRAMdata.removeElementAt((fromIndex * 4) + (internalRAMColorOffset));
								intRAMdata.removeElementAt((fromIndex * 4) + (internalRAMColorOffset));
								intRAMdata.insertElementAt((new Integer((ramValue &  0xFF000000) >> 24)), ((fromIndex * 4) + (internalRAMColorOffset)));
								intRAMdata.insertElementAt((new Integer((ramValue & 0xFF0000) >> 16)), ((fromIndex * 4) + (internalRAMColorOffset)));
								intRAMdata.insertElementAt((new Integer((ramValue & 0x00FF00) >> 8)), ((fromIndex * 4) + (internalRAMColorOffset)));
								intRAMdata.insertElementAt((new Integer((ramValue & 0x0000FF) >> 0)), ((fromIndex * 4) + (internalRAMColorOffset)));
								fromIndex++;
								}
							}
						}
					//Process internalRam.string
					else
						{
						// String indexes are limited to 0..255, matching the 256 slots of 26 bytes
						// in the string table.
						if(fromIndex < 0 || fromIndex > 255 || toIndex < 0 || toIndex > 255)
							{
							throw new Exception("In "+initRAMFileStr+", not able to initialize "+ramTypeOri+"; invalid index.");
							}
						else
							{
							String ramValTmp = searchAndReplace(ramInfo.getProperty(ramTypeOri, ""));
							if(ramValTmp.equals("")) //error
								{
									throw new Exception("In "+initRAMFileStr+", not able to initialize "+ramTypeOri+"; invalid syntax.");
								}
							int commentIndex = ramValTmp.indexOf("//");	//cut the comment
							if(commentIndex == -1)
								commentIndex = ramValTmp.length();
							
							ramValTmp = ramValTmp.substring(0, commentIndex).trim();
							ramValTmp = gem.amulet.ui.GenericWidget.stringToAmuletOS(ramValTmp);
							// The string is converted to UTF-8, so a non-ASCII character uses more
							// than one byte of its slot.
							string2Bytes = ramValTmp.getBytes("UTF-8");
							while (fromIndex <= toIndex)
								{
								// Each slot is defaultStringLength bytes wide, so string 3 starts
								// at element 3*26 = 78.
								stringOffset = (fromIndex * defaultStringLength + 0);
								boolean afterQuote = false;
								for(int i = 0;i < string2Bytes.length; i++)
									{
									// Only the first of two adjacent double quotes is dropped, so
									// "" writes a single literal quote. Any other byte clears
									// afterQuote again.
									if(string2Bytes[i] == '\"' && !afterQuote)	/* 0x22 is (") double quote, it's the escape for enclose char in quotes */
										{
										afterQuote = true;
										continue;
										}
									/* handle font style inside strings with escape sequence for 1 byte font style %s(fontStyle) */ 
									else if(i+2 < string2Bytes.length && string2Bytes[i] == '%' && string2Bytes[i+1] == 's' && string2Bytes[i+2] == '(')
										{
										StringBuffer fsbString = new StringBuffer();
										intRAMdata.removeElementAt(stringOffset); //write the font style escape byte
                               intRAMdata.insertElementAt((new Integer(fontStyleEscapeByte)), stringOffset++);
										i=i+3;
										char ch = (char)string2Bytes[i];
										while(ch != ')' && i+1 < string2Bytes.length)										
											{
											fsbString.append(ch);
											i++;
											ch = (char)string2Bytes[i];
											}
										// The ')' is accepted only if more bytes follow it,
										// otherwise the entry is rejected as missing its ')'.
										if(i+1 >= string2Bytes.length )
											throw new Exception("In "+initRAMFileStr+", missing ')' in fontStyle escape(%s) in initInternalRAM file");
										intRAMdata.removeElementAt(stringOffset); 
										intRAMdata.insertElementAt((new Integer(convertInt(fsbString.toString()))), stringOffset++);
										}
									/* handle no collisions inside strings with escape sequence for raw bytes %r(rawbyte) */
									else if(i+2 < string2Bytes.length && string2Bytes[i] == '%' && string2Bytes[i+1] == 'r' && string2Bytes[i+2] == '(')
										{
										StringBuffer fsbString = new StringBuffer();
										i=i+3;
										char ch = (char)string2Bytes[i];
										while(ch != ')' && i+1 < string2Bytes.length)										
											{
											fsbString.append(ch);
											i++;
											ch = (char)string2Bytes[i];
											}
										if(i+1 >= string2Bytes.length )
											throw new Exception("In "+initRAMFileStr+", missing ')' in raw byte escape(&r)");
										intRAMdata.removeElementAt(stringOffset);
										intRAMdata.insertElementAt((new Integer(convertInt(fsbString.toString()))), stringOffset++);
										}
									else
										{
										intRAMdata.removeElementAt(stringOffset);
										intRAMdata.insertElementAt((new Integer(string2Bytes[i])), stringOffset++);
										afterQuote = false;
										}
									} //end for
								fromIndex++;
								}
							}
						}
					} //end of internalram type handling
				else if(!ramType.startsWith("//"))
					{
					this.results.append("WARNING: Ignoring "+ramTypeOri+"; invalid syntax.\r\n");
					}
				}
			catch(NumberFormatException e)
				{
				got_error("In "+initRAMFileStr+", not able to initialize "+ramTypeOri+"; invalid syntax.");
				throw new Exception(this.grbErrString);
				}
			}
		}

    /**
     * Builds one page's flash image as an ordered list of byte vectors: size, flash size and
     * revision, header, object directory, one vector per ROMable widget, then a two-byte security
     * CRC. Every count and address written into the header depends on this order. It also writes
     * the page's section of the map file and updates the project-wide SDRAM totals and the largest
     * page size.
     */
    private Vector<Vector<Integer>> objResults(
            String pageName,
            Vector<Integer> flashHeader,
            boolean ghtml)
            throws Exception {

        int tmpFrameFlags = 0;
        int tmpPageFlags = grbOSRotation; //the default rotation is working
        int tmpUARTModifiers = 0;
        int tmpResponseType = 0;
        int tmpScreenTransition = 0;
        int tmpScreenDraw = 0;
        int tmpServerBaud = 0;
        int tmpTimeOutRate = 0;
        int tmpPaletteIndex = 0xffff;

        // Both checks run before any output, so a page with no table, or an unclosed one, fails
        // without writing to the map file or changing SDRAM totals.
        if (dir.isEmpty()) {
            throw new Exception("No <TABLE> tag encountered, all content was ignored.");
        }
        if (!tableStack.empty()) {
            throw new Exception("Missing at least one closing table tag </TABLE>");
        }
        
       
        Vector<Vector<Integer>> resultsV = new Vector<Vector<Integer>>();
        // Offset tracks the address of the next byte, so each object's directory entry holds its
        // real address. The four size bytes are not added here; they are counted again when the
        // size is computed at the end.
        int offset = runTimeAddress;
        int dirIndex = 0;

        // Image maps and the final widget pass must run before the layout, since they can change
        // the widget list that is walked below.
        addImageMaps();
        widgetFinalPass();

        // placeholder for the page size, filled in once all objects are laid out
        Vector<Integer> uHTMLSize = new Vector<Integer>();
        uHTMLSize.addElement(new Integer(0));
        uHTMLSize.addElement(new Integer(0));
        uHTMLSize.addElement(new Integer(0));
        uHTMLSize.addElement(new Integer(0));
        resultsV.addElement(uHTMLSize);

        Vector<Integer> flashSizePlusRevision = new Vector<Integer>();
        flashSizePlusRevision.addElement(new Integer(flashSizeNotifier));
        flashSizePlusRevision.addElement(new Integer(0x35));
        flashSizePlusRevision.addElement(new Integer('1'));
        flashSizePlusRevision.addElement(new Integer('1'));
        resultsV.addElement(flashSizePlusRevision);
        // The four size bytes are not counted in offset here; the final size adds them as the
        // trailing "+ 2" pair.
        offset += flashSizePlusRevision.size();

        // return here when don't need the actual page data.
        if (!writeToFlash) {
            // When flash output is off, only the size placeholder, still zero, and the revision
            // block are returned. No header, map entry, CRC or SDRAM accounting is done.
            return resultsV;
        }

        // The object count is stored as two bytes in the header, so more than 0xffff objects
        // cannot be encoded.
        if (uiObjCount > 0xffff) {
            throw new Exception("ERROR: Object overflow! More than 65,535 different objects on a page.");
        }


        // Page settings: a page value of 2 disables the setting for the page,
        // 1 enables it, otherwise the project setting applies.
        if (gBasicStampPage != 2) {
            if ((gBasicStampProject != true) && (gBasicStampPage != 1)) {
                tmpUARTModifiers |= UARTModifiers;
                tmpResponseType  |= responseType;
            } else {
                // Either setting turned on forces both bits, UART 0x20 and response 0x10,
                // together.
                tmpUARTModifiers |= NULL_TERMINATE;
                tmpResponseType  |= 0x10;
            }
        }

        // a page baud rate of 0xffff means none was given for the page
        if (gServerBaudPage != 0xffff) {
            // A baud is sent only when it differs from the last page's value, and 0 means
            // unchanged. gPreviousBaud carries over between calls, so the order pages are built in
            // matters.
            if (gServerBaudPage != gPreviousBaud) {
                tmpServerBaud = gServerBaudPage;
                gPreviousBaud = gServerBaudPage;
            } else {
                tmpServerBaud = 0;
            }
        } else {
            if (gServerBaud != gPreviousBaud) {
                tmpServerBaud = gServerBaud;
                gPreviousBaud = gServerBaud;
            } else {
                tmpServerBaud = 0; //already there from the previous page
            }
        }

        if (gBackgroundImage || gCachedImgPage) {
            tmpScreenTransition |= CLEAR_WITH_BGIMAGE;
        }

        if (gGrayLCDPage != 2) {
            if ((gGrayLCDProject != true) && (gGrayLCDPage != 1)) {
                tmpScreenTransition |= screenTransition;
            } else {
                tmpScreenTransition |= GRAY_LCD;
                // Gray mode forces this marker into the background color, and the alpha step below
                // may then alter it.
                gBackgroundColor = 0x80000000;
            }
        }

        if (gAlphaLCDPage != 2) {
            if ((gAlphaLCDProject == true) || (gAlphaLCDPage == 1)) {
                tmpScreenTransition |= 0x10;
                gBackgroundColor = alphaizeBgColor(gBackgroundColor);
            }
        }

        if (gTDTouchPage != 2) {
            if ((gTDTouchProject == true) || (gTDTouchPage == 1)) {
                tmpPageFlags |= PFLAG_TOP_DOWN_TOUCH;
            }
        }
        if (gRotate0Page != 2) {
            if ((gRotate0Project == true) || (gRotate0Page == 1)) {
                tmpPageFlags |= PFLAG_ROTATE_0;
            }
        }
        if (gRotate90Page != 2) {
            if ((gRotate90Project == true) || (gRotate90Page == 1)) {
                tmpPageFlags |= PFLAG_ROTATE_90;
            }
        }
        if (gRotate180Page != 2) {
            if ((gRotate180Project == true) || (gRotate180Page == 1)) {
                tmpPageFlags |= PFLAG_ROTATE_180;
            }
        }
        if (gRotate270Page != 2) {
            if ((gRotate270Project == true) || (gRotate270Page == 1)) {
                tmpPageFlags |= PFLAG_ROTATE_270;
            }
        }

        if (gStrictModbusTiming) {
            tmpFrameFlags |= STRICT_MODBUS_TIMING;
        }

        // Bit 0x02 of the page flags is always set.
        tmpPageFlags |= PFLAG_PRE_CACHE_PAGE;

        if (gGS_DRAW) {
            tmpPageFlags |= PFLAG_GS_DRAW;
        }

        if (gDualBufferCache) {
            // 0x14 means the 90 or 270 rotation bit. Those cases and 180 reserve two frame
            // buffers, while unrotated pages reserve one. For example, width 0x140, addon 0,
            // height 0xF0 and 16-bit color give 320*240*2 = 153600 bytes, or 307200 bytes when
            // doubled.
            if ((tmpPageFlags & (PFLAG_ROTATE_90 | PFLAG_ROTATE_270)) > 0) {
                // rotated by 90 or 270: width and height swap, two buffers
                gSdramUsedByPage += (2 * ((parseHexInt(lcdHeight)+parseHexInt(lcdWidthBugFixAddon)) *parseHexInt(lcdWidth)*(gColorDepth/8)));
            } else if ((tmpPageFlags & PFLAG_ROTATE_180) > 0) {
                // rotated by 180: two buffers
                gSdramUsedByPage += (2 * ((parseHexInt(lcdWidth)+parseHexInt(lcdWidthBugFixAddon)) *parseHexInt(lcdHeight)*(gColorDepth/8)));
            } else {
                gSdramUsedByPage += (parseHexInt(lcdWidth)+parseHexInt(lcdWidthBugFixAddon)) *parseHexInt(lcdHeight)*(gColorDepth/8);
            }
        }

        if (gDualFBPage != 2) {
            if ((gDualFBProject != true) && (gDualFBPage != 1)) {
                tmpFrameFlags |= frameFlags;
            } else {
                tmpFrameFlags |= DUAL_FB;
                // This must come before the buffer-full block, which then skips its setting.
                gBufferFullPage = 2; // dual frame buffer disables the buffer full setting
            }
        }

        if (gBufferFullPage != 2) {
            if (gBufferFullProject == true) {
                tmpScreenDraw |= gBufferFullTypeProject;
            } else if (gBufferFullPage == 1) {
                tmpScreenDraw |= gBufferFullTypePage;
            } else {
                tmpScreenDraw |= screenDraw;
            }
        }

        if (gNoClearLCDPage != 2) {
            if ((gNoClearLCDProject != true) && (gNoClearLCDPage != 1)) {
                tmpScreenTransition |= screenTransition;
            } else {
                tmpScreenTransition |= NO_CLEAR_LCD;
            }
        }

        if (gInstantTransPage != 2) {
            if (gInstantTransPage == 1) {
                tmpScreenTransition |= INSTANT_TRANSITION;
            } else if (gInstantTransProject == 1) {
                tmpScreenTransition |= INSTANT_TRANSITION;
            }
        }

        if (gReloadIRPage != 2) {
            if (gReloadIRProject == true) {
                tmpScreenDraw |= LOAD_INTERNALRAM;
            } else if (gReloadIRPage == 1) {
                tmpScreenDraw |= LOAD_INTERNALRAM;
            }
        }

        if (gNullTerminatePage != 2) {
            if ((gNullTerminateProject != true) && (gNullTerminatePage != 1)) {
                tmpUARTModifiers |= UARTModifiers;
            } else {
                tmpUARTModifiers |= NULL_TERMINATE;
            }
        }

        if (gSlaveAckRspPage != 2) {
            if ((gSlaveAckRspProject != true) && (gSlaveAckRspPage != 1)) {
                tmpResponseType |= responseType;
            } else {
                tmpResponseType |= SLAVE_ACK_RSP;
            }
        }

        if (gSlaveNoRspPage != 2) {
            if ((gSlaveNoRspProject != true) && (gSlaveNoRspPage != 1)) {
                tmpResponseType |= responseType;
            } else {
                tmpResponseType |= SLAVE_NO_RSP;
            }
        }

        // a page value of 0xffff means the project value is used
        if (gTimeOutRatePage != 0xffff) {
            tmpTimeOutRate = gTimeOutRatePage;
        } else {
            tmpTimeOutRate = gTimeOutRate;
        }

        if (gPaletteIndexPage != 0xffff) {
            tmpPaletteIndex = gPaletteIndexPage;
        } else {
            tmpPaletteIndex = gPaletteIndex;
        }

        if (gUARTDelayPage != 2) {
            if ((gUARTDelayProject != true) && (gUARTDelayPage != 1)) {
                tmpUARTModifiers |= UARTModifiers;
            } else {
                tmpUARTModifiers |= 0;
            }
        }

        if (gCrcProtocolProject) {
            tmpUARTModifiers |= CRC_PROTOCOL;
        }

        // The baud worked out above is always replaced by zero, so the header's three baud bytes
        // are always zero.
        tmpServerBaud = 0;

        Vector<Integer> header = new Vector<Integer>();
        // The first two header bytes are the flash index, low byte first, which is read back
        // below.
        header.addElement(new Integer(flashHeader.elementAt(0).intValue()));
        header.addElement(new Integer(flashHeader.elementAt(1).intValue()));
        // Response type, UART modifiers and frame flags share one byte, so their bit values must
        // not overlap.
        header.addElement(new Integer(tmpResponseType | tmpUARTModifiers | tmpFrameFlags));
        header.addElement(new Integer(tmpTimeOutRate & 0xff));
        header.addElement(new Integer(tmpServerBaud & 0xff));
        header.addElement(new Integer((tmpServerBaud >> 8) & 0xff));
        header.addElement(new Integer((tmpServerBaud >> 16) & 0xff));
        header.addElement(new Integer(tmpPageFlags));
        header.addElement(new Integer(gTrialState));
        header.addElement(new Integer(0xff));
        header.addElement(new Integer(tmpPaletteIndex & 0xff)); // palette index
        header.addElement(new Integer((tmpPaletteIndex >> 8) & 0xff));

        // Multi-byte header fields are little-endian, with the low byte first.
        header.addElement(new Integer(guHTMLBufferSize & 0xff));
        header.addElement(new Integer((guHTMLBufferSize >> 8) & 0xff));
        header.addElement(new Integer((guHTMLBufferSize >> 16) & 0xff));
        header.addElement(new Integer((guHTMLBufferSize >> 24) & 0xff));

        header.addElement(new Integer(gBgColor_useIR));
        header.addElement(new Integer(gBgColor_IR_index));
        header.addElement(new Integer(0xFF));
        header.addElement(new Integer(0x00));

        header.addElement(new Integer(gBackgroundColor & 0xff));
        header.addElement(new Integer((gBackgroundColor >> 8) & 0xff));
        header.addElement(new Integer((gBackgroundColor >> 16) & 0xff));
        header.addElement(new Integer((gBackgroundColor >> 24) & 0xff));

        header.addElement(new Integer(tmpScreenDraw | tmpScreenTransition));
        header.addElement(new Integer(gColorDepth & 0xff));
        // The object count is stored low byte first. It fits in two bytes because of the overflow
        // check above.
        header.addElement(new Integer(uiObjCount & 0xff));
        header.addElement(new Integer((uiObjCount >> 8) & 0xff));

        offset += header.size();
        resultsV.addElement(header);

        Vector<Integer> objDir = new Vector<Integer>();
        // Every entry is zeroed now and filled in as widgets are laid out, so offsets after the
        // directory are already known. Non-ROMable widgets leave their entry zero.
        for (int i = 0; i < uiObjCount; i++) {
            // reserve one 4-byte directory entry per object
            objDir.addElement(new Integer(0));
            objDir.addElement(new Integer(0));
            objDir.addElement(new Integer(0));
            objDir.addElement(new Integer(0));
        }
        offset += objDir.size();
        resultsV.addElement(objDir);

        int flashIndex = flashHeader.elementAt(0).intValue();
        flashIndex += flashHeader.elementAt(1).intValue() << 8;

        int SDRAMPageTotal = 0;

        // Flash free space runs from the base page to the end of the device, less the end address
        // and 4 more bytes, floored at 0. For example, 1024 pages of 256 bytes from page 0 with
        // gEndAddr 0x1000 leaves 262144 - 4100 = 258044 bytes.
        long flashRemaining = ((long) (flashPageCount - (baseFlashPage & flashPageMask)) * flashBytesPerPage);
        if (flashRemaining > (gEndAddr + 4)) {
            flashRemaining -= (gEndAddr + 4);
        } else {
            flashRemaining = 0;
        }

        // map file: page title
        defineSB = new StringBuffer(pageName + " (GEM page)    Flash Index = 0x" +
                Integer.toHexString(flashIndex) + "\r\n");
        mapFile.write(defineSB.toString().getBytes());

        defineSB = new StringBuffer();
        for (int i = 0; i < pageName.length(); i++) {
            defineSB.append("=");
        }
        defineSB.append("\r\n");
        mapFile.write(defineSB.toString().getBytes());

        defineSB = new StringBuffer("      Object Name               Object Type            Flash Used (Remaining)    SDRAM Used (Remaining)\r\n");
        defineSB.append("      -----------               -----------            ----------------------    ----------------------\r\n");
        mapFile.write(defineSB.toString().getBytes());
        
        defineSB = new StringBuffer("      PAGE HEADER                                                                                                            \r\n");
        // The insert positions 55, 66, 81 and 92 are the columns of the table heading. Each line
        // is padded with spaces, so inserting text keeps the columns lined up.
        defineSB.insert(55, "0x" + Integer.toHexString(offset));
        if (flashRemaining > offset) {
            defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining - offset) + ")");
        } else {
            // gSdramOverflow counts flash overflows as well as SDRAM ones, once for each line
            // marked overflowed.
            gSdramOverflow++;
            defineSB.insert(66, "(overflowed)");
        }
        mapFile.write(defineSB.toString().getBytes());
        
        StringBuffer linkString = new StringBuffer();
        linkString.append("0=" + grb_currentFullPageName + "\r\n");
        linkString.append("12=" + grb_currentFullPageName + "\r\n");
        // This compares references, so it is true for any string not identical to the literal.
        if (grb_currentFullPaletteName != "") {
            linkString.append("22=" + grb_currentFullPaletteName + "\r\n");
        }
        
        int sdramAddedToProject = 0;
        Enumeration<GenericWidget> pages = page.elements(); // for each object on a page
        while (pages.hasMoreElements()) {
            widget w = pages.nextElement();
            if (w.isROMable()) { //some widgets should not be ROMable.
                Vector<Integer> b =null;
                VectorString vs = w.toBytesLink(offset, this);
                // This compares references. Widgets whose link result is "not yet" fall back to
                // toBytes and add nothing to the link text.
                if (vs.s != "not yet") {
                     b = vs.v;
                     linkString.append(vs.s);
                } else {
                    b = w.toBytes(offset, this);
                }
                resultsV.addElement(b);
                // Each directory entry is kind, then address bits 16 to 23, then 0 to 7, then 8 to
                // 15. This is not the little-endian order used in the header.
                objDir.setElementAt(w.UIObjectKind(), dirIndex++);
                objDir.setElementAt(new Integer((offset >> 16) & 0xff), dirIndex++);
                objDir.setElementAt(new Integer((offset >> 0) & 0xff), dirIndex++);
                objDir.setElementAt(new Integer((offset >> 8) & 0xff), dirIndex++);
                offset += b.size();
                //Total up all the SDRAM widget sizes
                int currSDRAMUse = w.getSDRAMUsage(gColorDepth);
                SDRAMPageTotal += currSDRAMUse;
                gSdramUsedByPage += currSDRAMUse;
                // cached image objects also count toward the project's SDRAM use
                if (w.UIObjectKind() == 0x22
                        || w.UIObjectKind() == 0x21
                        || w.UIObjectKind() == 0x28
                        || w.UIObjectKind() == 0x2d) {
                    sdramAddedToProject += currSDRAMUse;
                    if (gSdramTotalSize < (gSdramUsedByProject + gSdramUsedByPage)) {
                        got_error("SDRAM overflowed by 0x" + Integer.toHexString((gSdramUsedByProject + gSdramUsedByPage) - gSdramTotalSize) + " bytes due to cached images. Need larger SDRAM or less cached images.\n\r");
                        throw new Exception(grbErrString);
                    }
                }
                defineSB = new StringBuffer("      " + stringLimited(w.getObjectName(), 24) + "                                                                                             \r\n");
                defineSB.insert(32, w.getObjectType());
                defineSB.insert(55, "0x" + Integer.toHexString(b.size()));
                if (flashRemaining > offset) {
                    defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining - offset) + ")");

                } else {
                    gSdramOverflow++;

                    defineSB.insert(66, "(overflowed)");

                }
                defineSB.insert(81, "0x" + Integer.toHexString(currSDRAMUse));
                if (gSdramTotalSize > (gSdramUsedByProject + (gSdramUsedByPage))) {
                    defineSB.insert(92, "(0x" + Integer.toHexString(gSdramTotalSize - (gSdramUsedByProject + (gSdramUsedByPage))) + ")");
                } else {
                    defineSB.insert(92, "(overflowed)");
                    gSdramOverflow++;
                }
                mapFile.write(defineSB.toString().getBytes());
            }
        }
         //write out the .d file
         if (grb_currentPage.equals(pageName)) {
             saveLinkPage(grb_currentPage+".d", linkString.toString());
         }
        
        
        defineSB = new StringBuffer("      PAGE FOOTER                                                                                                            \r\n");
        // The footer is 2 bytes, which are included in offset + 2 and in the size below.
        defineSB.insert(55, "0x" + Integer.toHexString(0x2));
        if (flashRemaining > offset) {
            defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining - (offset + 2)) + ")");
        } else {
            gSdramOverflow++;
            defineSB.insert(66, "(overflowed)");
        }
        mapFile.write(defineSB.toString().getBytes());

        defineSB = new StringBuffer("                                                       ----------------------    ----------------------\r\n");
        mapFile.write(defineSB.toString().getBytes());
        defineSB = new StringBuffer("                                               Totals                                                  \r\n");
        defineSB.insert(55, "0x" + Integer.toHexString(offset + 2));
        if (flashRemaining > offset + 2) {
            defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining - (offset + 2)) + ")");
        } else {
            gSdramOverflow++;
            defineSB.insert(66, "(overflowed)");
        }
        defineSB.insert(81, "0x" + Integer.toHexString(SDRAMPageTotal));
        if (gSdramTotalSize > (gSdramUsedByProject + (gSdramUsedByPage))) {
            defineSB.insert(92, "(0x" + Integer.toHexString(gSdramTotalSize - (gSdramUsedByProject + (gSdramUsedByPage))) + ")");
        } else {
            defineSB.insert(92, "(overflowed)");
            gSdramOverflow++;
        }

        defineSB.append("\r\n\r\n");
        mapFile.write(defineSB.toString().getBytes());

        // This is added only after every widget has been laid out, so a thrown error leaves the
        // project total as it was.
        gSdramUsedByProject += sdramAddedToProject;

        // The size counts everything after the run-time address plus the 2-byte footer and the
        // 2-byte CRC.
        int uSize = offset - runTimeAddress + 2 + 2;
        // the top bit of the stored size marks a gHTML page
        if (ghtml) {
            // The stored size carries the flag bit, but the max-size check below uses the value
            // without it.
            uSize += 0x80000000;
        }

        uHTMLSize.setElementAt(new Integer(uSize & 0xff), 0);
        uHTMLSize.setElementAt(new Integer((uSize >> 8) & 0xff), 1);
        uHTMLSize.setElementAt(new Integer((uSize >> 16) & 0xff), 2);
        uHTMLSize.setElementAt(new Integer((uSize >> 24) & 0xff), 3);

        if (ghtml) {
            uSize &= 0x7fffffff;
        }

        // The CRC covers resultsV before the CRC itself is appended, so it includes the filled-in
        // size bytes.
        int precrc = computeSecureCRC(resultsV);
        byte[] rawSecurityByte = loadSecurityBytes();
        int secCrc = addToCRC(rawSecurityByte, 20, precrc + 0x1234);

        Vector<Integer> securityCRC = new Vector<Integer>();
        securityCRC.addElement(new Integer(secCrc & 0xff));
        securityCRC.addElement(new Integer((secCrc >> 8) & 0xff));
        resultsV.addElement(securityCRC);
        // guHTMLMaxSize only grows, so a single large page keeps the buffer check failing for
        // every later page.
        if (uSize > guHTMLMaxSize) {
            guHTMLMaxSize = uSize;
        }

        // 4096 bytes of headroom plus the script stack must fit in the buffer.
        if (((guHTMLMaxSize + 4096 + GEMscriptStackSize) > guHTMLBufferSize)) {

            // The suggested size adds 8191 and clears the low byte. For example, a max of 0x10000
            // with no stack gives 0x11fff, which becomes 0x11f00.
            int betterMaxSize = (guHTMLMaxSize + 8191 + GEMscriptStackSize) & 0xffff00; //give 8K of margin

            got_error("Size of page buffer must be increased to at least 0x" + Integer.toHexString(betterMaxSize) + "\n\r" +
                    "Set Page Buffer Size to 0x" + Integer.toHexString(betterMaxSize) + " in Miscellaneous tab within Project Properties.\n\r"
                    + Integer.toHexString(GEMscriptStackSize));
            // GEM studio builds report grbErrString. Other builds report the META tag to use
            // instead.
            if (grbGEMstudio) {
                throw new Exception(grbErrString);
            } else {
                throw new Exception("Size of uHTML buffer must be increased to at least 0x" + Integer.toHexString(betterMaxSize) + "\n\r" +
                        "Use <META name=\"Amulet\" content=\"uHTMLBufferSize=0x" + Integer.toHexString(betterMaxSize) + "\">\n\r");
            }
        }
        return resultsV;
    }

  /**
   * Map areas are attached only to the last cell of the last table in dir. With no table, an empty
   * table, or a last element that is not a cell, nothing is added.
   */
  private void addImageMaps() throws Exception
  {
    if ((mapList.isEmpty() == false) && (dir.isEmpty() == false))
      {
	Object obj = dir.lastElement();
	if (obj instanceof Table == false)
	  {
	    return;
	  }
	else
	  {
	    tbl = (Table)obj;
	    if (tbl.isEmpty())
	      {
		return;
	      }
	  }

	obj = tbl.lastElement();
	if (obj instanceof TableCell == false)
	  {
	    return;
	  }
	else
	  {
	    cell = (TableCell)obj;
	  }
	    
	Enumeration <Hashtable <String, String>> e = mapList.elements();
	while (e.hasMoreElements())
	  {
	    Hashtable <String, String> h = e.nextElement();

	    String mapName = null;
	    // An area is skipped if it has no MAP key, if no image was recorded under that map name,
	    // or if it has no href.
	    if (h.containsKey("MAP") == false)
	      {
		continue;
	      }
	    mapName = h.get("MAP");

	    GenericWidget bmp; 
	    if (mapImages.containsKey(mapName) == false)
	      {
		continue;
	      }
	    else
	      {
		bmp = (GenericWidget)mapImages.get(mapName);
	      }

	    if (h.containsKey("href") == false)
	      {
		continue;
	      }

	    String hrefString = h.get("href");
	     
	    // The href is replaced in h itself, so the converted value is what MapAreaAmulet receives.
	    h.remove("href");
	    h.put("href", hrefControlWidgetConverter(hrefString, h));

	    MapAreaAmulet<?> map = new MapAreaAmulet<> (h, bmp);
	    cell.addElement(map);
	    page.addElement(map);

	    // The post-increment gives this area the next widget index, and listener below reuses the
	    // same index.
	    int dirIndex = uiObjCount++;
	    map.setMyObj(dirIndex);

	    if (h.containsKey("ONVAR"))
	      {
		// The update rate defaults to "0.50" when ONVAR has no ONTIME.
		String tf = "0.50";

		String varHref = h.get("ONVAR");
		Hashtable<String, String> areaVarParams = new Hashtable<String, String>();
		areaVarParams.clear();

		if (h.containsKey("NAME"))
		  {
		    areaVarParams.put("NAME", h.get("NAME"));
		  }
		areaVarParams.put("href", hrefViewWidgetConverter(varHref, Attributes));
		if (h.containsKey("ONTIME"))
		  {
		    tf = h.get("ONTIME");
		  }
		areaVarParams.put("updaterate", tf);
		listener(areaVarParams, dirIndex);
	      }
	    else if (h.containsKey("ONTIME"))
	      {
		String timer = h.get("ONTIME");
		map.setTimeout(timer);
	      }
	  }

	// The table and cell fields are cleared so later handlers do not reuse this cell.
	tbl = null;
	cell = null; 
      }
  }

  // Do final pass and resolve unresolved hrefs.
  private void widgetFinalPass() throws Exception
  {
    Enumeration <GenericWidget> widgets = page.elements();
    while (widgets.hasMoreElements())
      {
	widget w = (widget)widgets.nextElement();

	// This loops until the widget says it has no unresolved href left. It relies on setHref
	// clearing that state, and any name that cannot be found throws.
	while (w.hasUnresolvedHref())
	  {
	    int IWCMethodInt = w.getMyMethod();
	    w.setHref(nameToObjNum(w.getHrefName(), IWCMethodInt, true));
	  }	
      }
  }

  /**
   * Returns the position of the named widget, counting only the ROMable widgets before it in page
   * order. Widgets that are not ROMable take no index.
   */
  private int nameToObjNum(String name, 
			    int method,
			    boolean show_error) throws Exception
  {
    int dirIndex = 0;

    Enumeration <GenericWidget> p = page.elements();
    while(p.hasMoreElements())
      {
	widget w = (widget)p.nextElement();

	if (w.objNameMatch(name, method))
	  {
	    return(dirIndex);
	  }
	if (w.isROMable())
	  {
	    dirIndex++;
	  }
      }
	
    // The exception is thrown even when show_error is false. The flag only controls whether
    // got_error reports it first.
    if (show_error)
      {
	got_error("Could not find Amulet Widget named:" + name + " for IWC request.");
      }

    throw new  
      Exception("Could not find Amulet Widget named \""  +  
		name + "\" for IWC request."); 
  }

  public void tagObject(String tag, int lineNumber) throws Exception
  {
    int startloc = 0;

    gLineNumber = lineNumber;

    // A leading slash marks a closing tag. Matching then starts at index 1, and the handler still
    // gets the whole tag text.
    if(tag.charAt(0) == '/')
      {
	startloc = 1;
      }

    // IMG_FONT_CACHED and IMG_CACHED must stay ahead of IMG, or both would be taken as plain
    // images.
    if(tag.startsWith("APPLET",startloc))
      {
	gotAPPLET(tag);
      }
    else if(tag.startsWith("AMULETOS",startloc)) 
      {
	gotAmuletOS(tag); 
      }
    else if(tag.startsWith("EMBED",startloc)) 
      {
	gotEmbed(tag);  
      }
    else if(tag.startsWith("IMG_FONT_CACHED",startloc)) 
      {
	gotCachedFont(tag);  
      }
    else if(tag.startsWith("IMG_CACHED",startloc)) 
      {
	gotCachedImage(tag);  
      }
    else if(tag.startsWith("IMG",startloc)) 
      {
	gotImage(tag, true);  
      }
    else if(tag.startsWith("LINK",startloc)) 
      {
	gotLINK(tag);  
      }
    else if(tag.startsWith("META",startloc)) 
      {
	gotMETA(tag);  
      }
    else if(tag.startsWith("PARAM",startloc)) 
      {
	gotPARAM(tag);  
      }
  }

  public void tagFormat(String tag, int lineNumber) throws Exception
  {
    int startloc = 0;

    gLineNumber = lineNumber;

    // tag.charAt(0) is read with no length check, so an empty tag string throws
    // StringIndexOutOfBoundsException.
    if(tag.charAt(0) == '/') startloc = 1;

    // The tests run in order, and startsWith picks the first prefix that fits. A longer name must
    // come before any shorter prefix of it, such as AREA before A, BIG, BASEFONT, BODY and BR
    // before B, INS before I, STRIKE, STRONG and STYLE before S, and USER_THREAD_FILE before U.
    if(tag.startsWith("AREA",startloc))
      {
	gotArea(tag); 
      }
    else if(tag.startsWith("A",startloc)) 
      {
	gotAnchor(tag); 
      }
    else if(tag.startsWith("BASEFONT",startloc)) 
      {
	gotBASEFONT(tag);  
      }
    else if(tag.startsWith("BODY",startloc)) 
      {
	gotBODY(tag);  
      }
    else if(tag.startsWith("BR",startloc)) 
      {
	gotBreak(tag);  
      }
    else if(tag.startsWith("BIG",startloc)) 
      {
	gotBig(tag);  
      }
    else if(tag.startsWith("B",startloc)) 
      {
	gotBold(tag);  
      }
    else if(tag.startsWith("CENTER",startloc)) 
      {
	gotCENTER(tag);  
      }
    else if(tag.startsWith("DEL",startloc)) 
      {
	gotSTRIKE(tag);  
      }
    else if(tag.startsWith("DIV",startloc)) 
      {
	gotDIV(tag);  
      }
    else if(tag.startsWith("EM",startloc)) 
      {
	gotItalic(tag);  
      }
    else if(tag.startsWith("FONT",startloc)) 
      {
	gotFONT(tag);  
      }
    else if(tag.startsWith("HEAD",startloc)) 
      {
	gotHEAD(tag);  
      }
    else if(tag.startsWith("HTML",startloc)) 
      {
	gotHTML(tag);  
      }
    else if(tag.startsWith("HR",startloc)) 
      {
	gotHR(tag);  
      }
    else if(tag.startsWith("H1",startloc)) 
      {
	gotHn(tag);  
      }
    else if(tag.startsWith("H2",startloc)) 
      {
	gotHn(tag);  
      }
    else if(tag.startsWith("H3",startloc)) 
      {
	gotHn(tag);  
      }
    else if(tag.startsWith("H4",startloc)) 
      {
	gotHn(tag);  
      }
    else if(tag.startsWith("H5",startloc)) 
      {
	gotHn(tag);  
      }
    else if(tag.startsWith("H6",startloc)) 
      {
	gotHn(tag);  
      }
    else if(tag.startsWith("INS",startloc)) 
      {
	gotUnderline(tag);  
      }
    else if(tag.startsWith("I",startloc)) 
      {
	gotItalic(tag);  
      }
    else if(tag.startsWith("MAP",startloc)) 
      {
	gotMap(tag);  
      }
    else if(tag.startsWith("P",startloc)) 
      {
	gotP(tag);  
      }
    else if(tag.startsWith("SCRIPT",startloc)) 
      {
	gotSCRIPT(tag);
      }
    else if(tag.startsWith("SMALL",startloc)) 
      {
	gotSmall(tag);
      }
    else if(tag.startsWith("SPACER",startloc)) 
      {
	gotSPACER(tag);
      }
    else if(tag.startsWith("SPAN",startloc)) 
      {
	gotSPAN(tag);
      }
    else if(tag.startsWith("STRIKE",startloc)) 
      {
	gotSTRIKE(tag);
      }
    else if(tag.startsWith("STRONG",startloc)) 
      {
	gotBold(tag);
      }
    else if(tag.startsWith("STYLE",startloc)) 
      {
	gotSTYLE(tag);  
      }
    else if(tag.startsWith("S",startloc)) 
      {
	gotSTRIKE(tag);  
      }
    else if(tag.startsWith("TABLE",startloc)) 
      {
	gotTABLE(tag);  
      }
    else if(tag.startsWith("TD",startloc)) 
      {
	gotTD(tag);  
      }
    else if(tag.startsWith("TITLE",startloc)) 
      {
	gotTITLE(tag);  
      }
    else if(tag.startsWith("TR",startloc)) 
      {
	gotTR(tag);  
      }
    else if(tag.startsWith("USER_THREAD_FILE",startloc)) 
      {
	gotUserThreadFile(tag);  
      }
    else if(tag.startsWith("U",startloc)) 
      {
	gotUnderline(tag);  
      }
  }

  public void tagIgnore(String tag, int lineNumber)
  {
    gLineNumber = lineNumber;

    results.append("IGNORING TAG: <" + tag + ">" + "\r\n");
  }

  public void gotTEXT(String txt) throws IOException { }

  /**
   * Maps '0'-'9', 'A'-'F' and 'a'-'f' to 0-15, so 'c' (0x63) gives 12. Any other value comes back
   * unchanged.
   */
  static int ASCIItoHex(int a)
  {
    // ASCII Char '0' is Number 0x30
    if ((a >= 0x30) && (a <= 0x39))
      {
	a = (a - 0x30);
      }
    // ASCII Char 'A' is Number 0x41
    else if ((a >= 0x41) && (a <= 0x46))
      {
	a = (a - 0x41) + 10;
      }
    // ASCII Char 'a' is Number 0x61
    else if ((a >= 0x61) && (a <= 0x66))
      {
	a = (a - 0x61) + 10;
      }
    return(a);
  }

  public static byte[] loadSecurityBytes()
  {
    BufferedInputStream is;
    // Five 32-bit words make 20 bytes. With no file, or on a read error, the unfilled bytes stay
    // zero.
    byte[] rawSecurity = new byte[ 20 ];

    if (cfgSecurityFile == null)
      {
	for (int securityFileCnt = 0; securityFileCnt < 20; )
	  {
	    rawSecurity[ securityFileCnt++ ] = (byte)0;
	  }
      }
    else
      {
	try
	  {
	    int securityWord = 0;
	  
	    is = new BufferedInputStream( new FileInputStream( cfgSecurityFile ) );
	    int tmpByte = is.read();

	    // Each "0x" in the file starts one word of 8 hex digits, and all other characters are
	    // skipped.
	    while(tmpByte != -1)
	      {
		// ASCII Char '0' is Number 0x30
		if (tmpByte == 0x30)
		  {
		    tmpByte = is.read();
		    // ASCII Char 'x' is Number 120
		    if (tmpByte == 120)
		      {
			for (int j = 0; j < 4; j++)
			  {
			    // ASCIItoHex returns a non-hex input unchanged, and the & 0xF keeps only its low
			    // nibble. A read of -1 at end of file therefore yields 0xF.
			    int tmpNibbleHigh = ASCIItoHex(is.read());
			    int tmpNibbleLow = ASCIItoHex(is.read());

			    // The digits are stored with the low byte first, so "0x11223344" becomes bytes 44
			    // 33 22 11 in that word's slot. A sixth word indexes past 20 and ends up in the
			    // catch.
			    rawSecurity[ (4*securityWord) + (3-j) ] = (byte)((((tmpNibbleHigh & 0xF) << 4) & 0xF0) + ((tmpNibbleLow & 0xF))); 
			  }
			securityWord++;
		      }
		  }
		tmpByte = is.read();
	      }

	    is.close();
	  }
	
	catch( Exception e )
	  {
	    results.append("Error with cfgSecurityFile" + "\r\n");
	  }
      }
    return(rawSecurity);
  }

  /**
   * Fills Attributes from the tag text. Parsing starts at the first space, which skips the tag
   * name, and a tag with no space leaves Attributes empty. Names are upper-cased, and a repeated
   * name keeps its later value.
   */
  private void parseAttributes(String attr)
  {
    final StringBuffer attrName = new StringBuffer();
    final StringBuffer attrValue = new StringBuffer();

    int parseState = 0;
    char attrChar;

    final String putValueTrue = new String("true");
    int attrIdx = attr.indexOf(" ");
    String putName, putValue;

    Attributes.clear();

    if (attrIdx == -1) return;

    while (attrIdx < attr.length())
      {
	attrChar = attr.charAt(attrIdx++);
	switch (parseState)
	  {
	    // Wait for name while bypassing spaces until text found.
	  case 0:
	    if(attrChar != ' ')
	      {
		parseState = 1;
		attrName.append(attrChar);
	      }
	    break;

	    // parse attribute name, until space or equals found
	  case 1:
	    if (attrChar==' ') { parseState = 5; }
	    else if (attrChar=='=') { parseState = 2; }
	    else { attrName.append(attrChar); }
	    break;

	    // parse value of attribute.  
	  case 2:
	    // A value may be opened by a double quote, a single quote, or control character 0x2, which
	    // is closed by 0x3.
	    if (attrChar==' ') { }
	    else if (attrChar==0x2) { parseState=32; }
	    else if (attrChar=='\"') { parseState = 3; }
	    else if (attrChar=='\'') { parseState = 31; }
	    else { attrValue.append(attrChar); parseState = 4; }
	    break;

	    // quoted attribute value.
	  case 3:
	    if (attrChar=='\"')
	      { 
		putValue = attrValue.toString();
		putName = attrName.toString();

 		Attributes.put(putName.toUpperCase(Locale.ENGLISH),
 			       searchAndReplace(putValue));

		attrValue.setLength(0);
		attrName.setLength(0);

		parseState = 0;
	      }
	    else { attrValue.append(attrChar); }
	    break;

	    // non-quoted attribute value.
	  case 4:
	    if(attrChar==' ')
	      {
		putValue = attrValue.toString();
		putName = attrName.toString();

 		Attributes.put(putName.toUpperCase(Locale.ENGLISH),
 			       searchAndReplace(putValue));

		attrValue.setLength(0);
		attrName.setLength(0);

		parseState = 0;
	      }
	    else { attrValue.append(attrChar); }
	    break;

	    // spaces after attribute until (=) equals or space.
	    // if neither equals nor space, attribute stand-alone.
	  case 5:
	    // A name followed by another name with no '=' is stored as "true", so in "a b=1" A becomes
	    // "true".
	    if(attrChar=='=') { parseState = 2; }
	    else if (attrChar != ' ')
	      {
		putValue = putValueTrue;
		putName = attrName.toString();

 		Attributes.put(putName.toUpperCase(Locale.ENGLISH), putValue);

		attrValue.setLength(0);
		attrName.setLength(0);

		parseState = 1;
		attrName.append(attrChar);
	      }
	    break;

	    // 7 BIT CONTROL CHARACTER QUOTE FOR STRING ATTRIBUTES.
	  case 32:
	    if (attrChar == 0x3)
	      {
		putValue = attrValue.toString();
		putName = attrName.toString();

 		Attributes.put(putName.toUpperCase(Locale.ENGLISH), 
			       searchAndReplace(putValue));

		attrValue.setLength(0);
		attrName.setLength(0);

		parseState = 0;
	      }
	    else { attrValue.append(attrChar); }
	    break;

	    // single quoted attribute value.
	  case 31:
	    if (attrChar == '\'')
	      {
		putValue = attrValue.toString();
		putName = attrName.toString();

 		Attributes.put(putName.toUpperCase(Locale.ENGLISH), 
			       searchAndReplace(putValue));

		attrValue.setLength(0);
		attrName.setLength(0);

		parseState = 0;
	      }
	    else { attrValue.append(attrChar); }
	    break;
	  }
      }

    // Whatever is pending when the input ends is stored as well, including an unterminated quoted
    // value. A bare trailing name becomes "true".
    if (attrName.length()==0) {return;}

    putValue = new String("true");

    if(attrValue.length()!=0)
      {
	putValue = searchAndReplace(attrValue.toString());
      }

    putName = attrName.toString();

 		Attributes.put(putName.toUpperCase(Locale.ENGLISH),putValue);
  }

  /**
   * Parses style-like "name: value;" text into Attributes without clearing it. An existing key is
   * never overwritten, so values already present win over these.
   */
  private void parseDivAttributes(String attr)
  {
    final StringBuffer attrName = new StringBuffer();
    final StringBuffer attrValue = new StringBuffer();

    int parseState = 0;
    char attrChar;

    final String putValueTrue = new String("true");
    int attrIdx = 0;
    String putName, putValue;

    if (attrIdx == -1) return;

    while (attrIdx < attr.length())
      {
	attrChar = attr.charAt(attrIdx++);
	switch (parseState)
	  {
	    // Wait for name while bypassing spaces until text found.
	  case 0:
	    if(attrChar != ' ')
	      {
		parseState = 1;
		attrName.append(attrChar);
	      }
	    break;

	    // parse attribute name, until space or colon found
	  case 1:
	    if (attrChar==' ') { parseState = 5; }
	    else if (attrChar==':') { parseState = 2; }
	    else { attrName.append(attrChar); }
	    break;

	    // parse value of attribute.  
	  case 2:
	    if (attrChar==' ') { }
	    else if (attrChar==0x2) { parseState=32; }
	    else if (attrChar=='\"') { parseState = 3; }
	    else if (attrChar=='\'') { parseState = 31; }
	    else { attrValue.append(attrChar); parseState = 4; }
	    break;

	    // quoted attribute value.
	  case 3:
	    // A closing quote only moves to the unquoted state, and the value still ends at ';'. In
	    // that state any stray quote characters are dropped.
	    if (attrChar=='\"')
	      { 
		parseState = 4;
	      }
	    else { attrValue.append(attrChar); }
	    break;

	    // attribute value, ended by a semicolon.
	  case 4:
	    if(attrChar==';')
	      {
		putValue = attrValue.toString();
		putName = attrName.toString();
 		if(Attributes.containsKey(putName.toUpperCase(Locale.ENGLISH)) == false) 
		  {
 		    Attributes.put(putName.toUpperCase(Locale.ENGLISH), 
				   searchAndReplace(putValue));
		  }
		attrValue.setLength(0);
		attrName.setLength(0);

		parseState = 0;
	      }
	    else if (attrChar != '\'' && attrChar != '\"') 
	      {
		attrValue.append(attrChar);
	      }
	    break;

	    // spaces after attribute until (:) colon or space.
	    // if neither colon nor space, attribute stand-alone.
	  case 5:
	    if(attrChar==':') { parseState = 2; }
	    else if (attrChar != ' ')
	      {
		putValue = putValueTrue;
		putName = attrName.toString();
 		if(Attributes.containsKey(putName.toUpperCase(Locale.ENGLISH)) == false) 
		  {
 		    Attributes.put(putName.toUpperCase(Locale.ENGLISH), putValue);
		  }

		attrValue.setLength(0);
		attrName.setLength(0);

		parseState = 1;
		attrName.append(attrChar);
	      }
	    break;

	    // 7 BIT CONTROL CHARACTER QUOTE FOR STRING ATTRIBUTES.
	  case 32:
	    if (attrChar == 0x3)
	      {
		parseState = 4;
	      }
	    else { attrValue.append(attrChar); }
	    break;

	    // single quoted attribute value.
	  case 31:
	    if (attrChar == '\'')
	      {
		parseState = 4;
	      }
	    else { attrValue.append(attrChar); }
	    break;
	  }
      }

    if (attrName.length()==0) {return;}

    putValue = new String("true");

    if(attrValue.length()!=0)
      {
	putValue = searchAndReplace(attrValue.toString());
      }

    putName = attrName.toString();

    if(Attributes.containsKey(putName.toUpperCase(Locale.ENGLISH)) == false) 
      {
	Attributes.put(putName.toUpperCase(Locale.ENGLISH),putValue);
      }
  }

  /**
   * Adds a lower-case copy of every key and keeps the upper-case keys, so each value ends up under
   * both spellings. The copies are gathered in a separate table first because Attributes is not
   * changed while its keys are being enumerated.
   */
  private void AttributesKeysToLowerCase() throws Exception
  {
    Hashtable <String, String> tempLowerParams = new Hashtable <String, String>();

    for (Enumeration <String> ae = Attributes.keys();
	 ae.hasMoreElements(); )
      {
	String key = ae.nextElement();
	tempLowerParams.put(key.toLowerCase(Locale.ENGLISH), Attributes.get(key));
      }

    for (Enumeration <String> tlp = tempLowerParams.keys();
	 tlp.hasMoreElements(); )
      {
	String key = tlp.nextElement();
	Attributes.put(key, tempLowerParams.get(key));
      }
  }

  /**
   * Called for an opening APPLET tag and again for its closing tag. The opening tag only gathers
   * attributes into appletParams. Widgets are built at the closing tag, because the PARAM tags in
   * between must already be collected.
   */
  private void gotAPPLET(String tag)
          throws Exception {
    int dirIndex; // display file index

    // A leading '/' marks the closing tag. Everything else is treated as the opening tag.
    if(tag.charAt(0) != '/'){
      inApplet = true;
      useText = false;
      // appletParams is reused for every applet. Clearing it here keeps PARAM values of the
      // previous widget from leaking into this one.
      appletParams.clear();
      parseAttributes(tag);
      // CODE selects the widget type at the closing tag. Without it nothing can be built, so
      // parsing stops here.
      if(!Attributes.containsKey("CODE")){
        throw new Exception("Widget type not specified in APPLET tag, must use CODE=*.class");
      }
      // absolutize the appletParams to codeBase
      File widg = new File(codeBase,Attributes.get("CODE") );
      // Only the bare file name is kept, so CODE="dir/BarGraph.class" still matches the
      // equalsIgnoreCase checks below.
      appletParams.put("CODE", widg.getName() );

      if(Attributes.containsKey("NAME")){
        appletParams.put("NAME", Attributes.get("NAME") );
      }
      if(Attributes.containsKey("ALIGN") ){
        appletParams.put("ALIGN", Attributes.get("ALIGN") );
      }else{
        // ALIGN falls back to BOTTOM so every widget receives an alignment value.
        appletParams.put("ALIGN", "BOTTOM"); // default value
      }
    	// HEIGHT and WIDTH are both required. They are stored as one "width,height" string under
    	// DIM, e.g. WIDTH=80 HEIGHT=20 gives "80,20".
    	if(!Attributes.containsKey("HEIGHT")){
    		throw new Exception("Missing required HEIGHT attribute in <"+tag+">");
    	}
    	String appletDim_height =	Attributes.get("HEIGHT");
    	if(!Attributes.containsKey("WIDTH")){
    		throw new Exception("Missing required WIDTH attribute in <"+tag+">");
    	}
    	String appletDim_width =	Attributes.get("WIDTH");
      appletParams.put("DIM", appletDim_width + ","+appletDim_height);

    }else{
      // With no open table cell, the closing tag builds nothing. Also, useText and inApplet stay
      // as the opening tag left them.
      if (cell != null){
        // Matching is case-insensitive on the file name, so "bargraph.class" selects the same
        // widget.
        String applet= new String(appletParams.get("CODE"));
        if(applet.equalsIgnoreCase("BarGraph.class")){
          if(!appletParams.containsKey("href")){
            throw new Exception("Missing <PARAM NAME=\"href\"...> in BarGraph.class");
          }
          // done appended converted text to incoming text
          appletParams.put(        "href", hrefViewWidgetConverter(appletParams.get("href"), appletParams));
          BarAmulet bar = new BarAmulet(appletParams);
          cell.addElement(bar); page.addElement(bar);
          // uiObjCount is taken after the widget is added to page. Each widget's object number
          // therefore equals its position in page, as long as every added widget also takes a
          // number.
          dirIndex = uiObjCount++;
          bar.setMyObj(dirIndex);
          if(!textAlignment.empty()){ bar.setTextAlignment(textAlignment.peek() );}
          // MASTER tells the listener which object number owns this href. It must be set before
          // listener is called.
          appletParams.put("MASTER",new Integer(dirIndex).toString());
          listener(appletParams, dirIndex);
        }else if(applet.equalsIgnoreCase("Rectangle.class")){
          RectangleAmulet Rect = new RectangleAmulet(appletParams);
          cell.addElement(Rect);page.addElement(Rect);
          dirIndex = uiObjCount++;
          Rect.setMyObj(dirIndex);
        }else if(applet.equalsIgnoreCase("GEMscript.class")){
          GEMscript gs = new GEMscript(appletParams);
      	  results.append("Embedding: "+gs.file+"\r\n");
           cell.addElement(gs);page.addElement(gs);
          dirIndex = uiObjCount++;
          gs.setMyObj(dirIndex);
        }else if(applet.equalsIgnoreCase("ImageBar.class")){
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in ImageBar.class");
            }
            appletParams.put(         "href", hrefViewWidgetConverter(appletParams.get("href"), appletParams));
            ImageBarAmulet ibar = new ImageBarAmulet(appletParams);
            cell.addElement(ibar);page.addElement(ibar);
            dirIndex = uiObjCount++;
            ibar.setMyObj(dirIndex);
            if(!textAlignment.empty()){ ibar.setTextAlignment(textAlignment.peek() );}
            appletParams.put("MASTER",new Integer(dirIndex).toString());
            listener(appletParams, dirIndex);

            // add static images now
            // add full image to ImageBar
            int  ibSDRAMUsage, fullindex, emptyindex;
            if(!appletParams.containsKey("full")){
              throw new Exception("Missing <PARAM NAME=\"full\"...> in ImageBar.class");
            }
            ImageFile fullFile = newImageFile(codeBase,appletParams.get("full") );
            ibSDRAMUsage = fullFile.getSDRAMUsage();
            // Image indices from newHREF are offset by baseHREF. This keeps image and text indices
            // apart even when both start at zero.
            fullindex =  newHREF(fullFile, ibar.getLayer())+ baseHREF;
            ibar.addFullImage(fullindex, ibSDRAMUsage, fullFile.getCanonicalPath(),
                              isCachedImage(fullindex));
            // One transparent image marks the whole widget transparent, and later images never
            // clear the flag.
            if(fullFile.isTransparent()){ ibar.setTransparent(); }

            // add empty image to ImageBar
            if(!appletParams.containsKey("empty")){
              throw new Exception("Missing <PARAM NAME=\"empty\"...> in ImageBar.class");
            }
            ImageFile emptyFile = newImageFile(codeBase,appletParams.get("empty") );
            ibSDRAMUsage = emptyFile.getSDRAMUsage();
            emptyindex = newHREF(emptyFile, ibar.getLayer())+ baseHREF;
            ibar.addEmptyImage(emptyindex, ibSDRAMUsage, emptyFile.getCanonicalPath(),
                              isCachedImage(emptyindex));
            if(emptyFile.isTransparent()){ ibar.setTransparent(); }

        }else if(applet.equalsIgnoreCase("ImageScroller.class")){
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in ImageScroller.class");
            }
            // ImageScroller converts href as a control link, while its inithref below is converted
            // as a view link.
            appletParams.put(        "href", hrefControlWidgetConverter( appletParams.get("href"), appletParams));
            ImageScrollerAmulet iscrl= new ImageScrollerAmulet(appletParams);
            cell.addElement(iscrl);page.addElement(iscrl);
            dirIndex = uiObjCount++;
            iscrl.setMyObj(dirIndex);

            // add scrollerImage to ImageScroller
            if(appletParams.containsKey("scrollerimage") ){
              ImageFile scrollerImage = newImageFile(codeBase,appletParams.get("scrollerimage") );
              // This SDRAM usage is always passed as zero, unlike the overlay image below, which
              // passes its measured usage.
              int   scrlSDRAMUsage    = 0;
              int scrollerIndex = newHREF(scrollerImage, iscrl.getLayer())+ baseHREF;
              iscrl.addScrollerImage(scrollerIndex, scrollerImage.getCanonicalPath(), scrlSDRAMUsage,
                                    isCachedImage(scrollerIndex));
              iscrl.setScrollerImgHeight( scrollerImage.getHeight() );
              iscrl.setScrollerImgWidth ( scrollerImage.getWidth() );
              if(scrollerImage.isTransparent()){ iscrl.setTransparent(); }

            }else if(appletParams.containsKey("sequence") ){  // sequence of images creates effect
            	String frames = appletParams.get("sequence");
            	StringTokenizer frm = new StringTokenizer(frames,";",false);
            	while ( frm.hasMoreTokens() ){
            	  String frameName = new String(frm.nextToken());
                ImageFile frameFile = newImageFile( codeBase,frameName.trim() );
                int imgIndex = newHREF(frameFile, iscrl.getLayer())+ baseHREF;
                iscrl.addImage(imgIndex,frameFile.getWidth(),frameFile.getHeight());
                if(frameFile.isTransparent()){ iscrl.setTransparent(); }
                iscrl.setScrollerImgHeight( frameFile.getHeight() );
                iscrl.setScrollerImgWidth ( frameFile.getWidth() );
          	  }
            }else if(appletParams.containsKey("containername") ){
                int containerIndex;
                // The container is found by its NAME among the widgets parsed so far. It must
                // therefore appear earlier in the page.
                containerIndex = nameToObjNum(appletParams.get("containername"),0,true );
                iscrl.setContainerIndex(containerIndex);
            }else if(appletParams.containsKey("usethumbnails") ){
            	String tnStr = appletParams.get("usethumbnails").trim().toLowerCase(Locale.ENGLISH);
            	// This is reached only when none of the image keys is present. Any value other
            	// than "true" is rejected.
            	if(!tnStr.equalsIgnoreCase("true")){
 	        	throw new Exception( "Missing \"scrollerImage\" or \"sequence\" parameter " +
 	        			             "or enable \"useThumbnails\" in ImageScroller "+appletParams.get("name")
                                   );
            	}
            }

            // add overlay image to imageScroller, if any
            if(appletParams.containsKey("overlayimage") ){
              ImageFile  overlayImage = newImageFile(codeBase,appletParams.get("overlayimage") );
              int ovrlySDRAMUsage    = overlayImage.getSDRAMUsage();
              int overlayindex = newHREF(overlayImage, iscrl.getLayer())+ baseHREF;
              iscrl.addOverlayImage(overlayindex, overlayImage.getCanonicalPath(), ovrlySDRAMUsage,
                                    isCachedImage(overlayindex));
              if(overlayImage.isTransparent()){ iscrl.setTransparentOverlay(); }
            }
            // if initial hRef is present, register it with the listener
            if(iscrl.hasInitHref() ){
              appletParams.put("inithref", hrefViewWidgetConverter(appletParams.get("inithref" ), appletParams ) );
              appletParams.put("MASTER",new Integer(dirIndex).toString());
              listener(appletParams, dirIndex);
            }

            //  establish proper font for imageScroller
            iscrl.setFontIndex(getFontIndex(iscrl.fontSize(fontSize),iscrl.fontName(fontName) ) );


        }else if(applet.equalsIgnoreCase("ImageSeq.class")){
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in ImageSeq.class");
            }
            // done appended converted text to incoming text
            appletParams.put(         "href", hrefViewWidgetConverter(appletParams.get("href"), appletParams));
            ImageSeqAmulet iseq = new ImageSeqAmulet(appletParams);
            cell.addElement(iseq);page.addElement(iseq);
            dirIndex = uiObjCount++;
            iseq.setMyObj(dirIndex);
            if(!textAlignment.empty()){ iseq.setTextAlignment(textAlignment.peek() );}
            listener(appletParams, dirIndex);

            // sequence is not checked for presence here. If it is missing, the StringTokenizer
            // constructor fails on the null string.
            String frames = appletParams.get("sequence");
            StringTokenizer frm = new StringTokenizer(frames,";",false);
            while ( frm.hasMoreTokens() ){
              String frameName = new String(frm.nextToken());
              ImageFile frameFile = newImageFile( codeBase,frameName.trim() );
              int isSDRAMUsage    = frameFile.getSDRAMUsage();
              int imgIndex = newHREF(frameFile, iseq.getLayer())+ baseHREF;
              iseq.addImage(imgIndex,isSDRAMUsage, frameFile.getCanonicalPath(),
                           isCachedImage(imgIndex));
              if(frameFile.isTransparent()){ iseq.setTransparent(); }
            }
        }else if( applet.equalsIgnoreCase("LineGraph.class") |
                  applet.equalsIgnoreCase("LinePlot.class")){
            boolean   lineGraph = false;
            int      backImageIndex=0;

            // linegraph=yes is put into appletParams before the constructor runs, so GraphAmulet
            // sees which variant it is.
            if(applet.equalsIgnoreCase("LineGraph.class")){
              appletParams.put("linegraph","yes");
              lineGraph = true;
            }

            GraphAmulet graph = null;
            graph = new GraphAmulet(appletParams,gBackgroundColor);
            cell.addElement(graph);page.addElement(graph);
            int masterIndex = uiObjCount++;
            graph.setMyObj(masterIndex);

            if(appletParams.containsKey("backgroundimage")) {
                ImageFile backFile = newImageFile(codeBase,appletParams.get("backgroundimage") );
                backImageIndex = newHREF(backFile, graph.getLayer())+ baseHREF;
                int  biSDRAMUsage = backFile.getSDRAMUsage();
                graph.addBackImage(backImageIndex, backFile.getCanonicalPath(), biSDRAMUsage,
                                   isCachedImage(backImageIndex));
                if(backFile.isTransparent()){ graph.setTransparent(); }
            }

            // A LinePlot registers one listener per plot, reusing the shared href, INDEX and
            // MASTER keys for each plot.
            if (! lineGraph){
              // add individual listeners
              for(Integer i = 0; i < graph.plotCount(); i++){
                appletParams.put("href",
                                 hrefViewWidgetConverter( graph.href(i),appletParams) );
                appletParams.put("INDEX",i.toString());
                appletParams.put("MASTER",new Integer(masterIndex).toString());
                listener(appletParams, masterIndex);
              }
            }else{ // add one listener
              if(!appletParams.containsKey("href")){
                throw new Exception("Missing <PARAM NAME=\"href\"...> in Graph.class");
              }
              appletParams.put(  "href",
    	                         hrefViewWidgetConverter( (String)graph.href(0), appletParams) );
              listener(appletParams, masterIndex);
            }
        }else if (applet.equalsIgnoreCase("Field.class") |
                  applet.equalsIgnoreCase("NumericField.class")){
        	// require href parameter
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in NumericField.class");
            }
            // done appended converted text to incoming text
            appletParams.put(        "href", hrefViewWidgetConverter(appletParams.get("href"), appletParams));
            FldAmulet fld = new FldAmulet(appletParams,gBackgroundColor);
            fld.setFontIndex(getFontIndex(fld.fontSize(fontSize),fld.fontName(fontName) ) );
            // The numeric font falls back to the page fontName, but its size comes only from the
            // widget.
            fld.setNumFontIndex(getFontIndex(fld.numFontSize(),fld.numFontName(fontName) ) );

            // following calls place warnings in this frame if fonts do not match heights
            // or are not of the proper type (fixed point vs variable)
            String warnString;
            // Font checks only append warnings to results. They never stop parsing.
            if( (warnString=fld.verifyNumFontHeight(vFonts)) != null)
              results.append("WARNING: (" + gLineNumber + ") -- "+warnString+"\r\n");
            if( (warnString=fld.verifyFontHeight(vFonts)) != null)
              results.append("WARNING: (" + gLineNumber + ") -- "+warnString+"\r\n");
            if( (warnString=fld.setFixedSpace(vFonts)) != null)
              results.append("WARNING: (" + gLineNumber + ") -- "+warnString+"\r\n");
            cell.addElement(fld);
            page.addElement(fld);
            dirIndex = uiObjCount++;
            fld.setMyObj(dirIndex);
            if(!textAlignment.empty()){ fld.setTextAlignment(textAlignment.peek() );}
            appletParams.put("MASTER",new Integer(dirIndex).toString());
            listener(appletParams, dirIndex);
        }else if (applet.equalsIgnoreCase("StringField.class")){
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in StringField.class");
            }
            // done appended converted text to incoming text
            appletParams.put(        "href", hrefViewWidgetConverter(appletParams.get("href"), appletParams));
            StringFldAmulet strFld = new StringFldAmulet(appletParams,gBackgroundColor);
            strFld.setFontIndex(getFontIndex(strFld.fontSize(fontSize),strFld.fontName(fontName)));

            cell.addElement(strFld);
            page.addElement(strFld);
            dirIndex = uiObjCount++;
            strFld.setMyObj(dirIndex);
            if(!textAlignment.empty()){ strFld.setTextAlignment(textAlignment.peek() );}
            appletParams.put("MASTER",new Integer(dirIndex).toString());
            listener(appletParams, dirIndex);
        }else if (applet.equalsIgnoreCase("List.class")){
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in List.class");
            }
            // List hrefs are control links. Only the optional inithref is converted as a view
            // link.
            appletParams.put("href", hrefControlWidgetConverter(appletParams.get("href"), appletParams));
            LstAmulet lst = new LstAmulet(appletParams,gBackgroundColor);
            lst.setFontIndex(getFontIndex(lst.fontSize(fontSize),lst.fontName(fontName) ) );
            cell.addElement(lst);page.addElement(lst);
            dirIndex = uiObjCount++;
            lst.setMyObj(dirIndex);
            if(!textAlignment.empty()){ lst.setTextAlignment(textAlignment.peek() );}
            // if initial hRef is present
            if(lst.hasInitHref() ){
              appletParams.put("inithref",
                               hrefViewWidgetConverter( appletParams.get("inithref"), appletParams) );
              appletParams.put("MASTER",  new Integer(dirIndex).toString());
              listener(appletParams, dirIndex);
            }
            // add images
            int  imgIndex,daw,dah;
            if(!appletParams.containsKey("downarrow")){
	       	  got_error("Missing downArrow image file in List.class");
	          throw new Exception(grbErrString);
            }
            ImageFile downarrow = newImageFile(codeBase,appletParams.get("downarrow") );
            // A failure in newHREF is reported as a missing image, whatever its actual cause.
            try         {  imgIndex = newHREF(downarrow, lst.getLayer())+ baseHREF;  }
            catch(Exception ioe)  {
                got_error("Missing downArrow image file in List.class");
                throw new Exception(grbErrString);
            }
            daw = downarrow.getWidth();
            dah = downarrow.getHeight();
            // Memory is estimated as width*height*depth/8 bytes. For example, 16x16 at 16 bits
            // gives 16*16*16/8 = 512.
            lst.addDownArrowImage(imgIndex, downarrow.getCanonicalPath(),daw*dah*gColorDepth/8,  daw,dah);

            if(!appletParams.containsKey("uparrow")){
                got_error("Missing upArrow image file in List.class");
                throw new Exception(grbErrString);
              }
            ImageFile uparrow = newImageFile(codeBase,appletParams.get("uparrow") );
            try         {  imgIndex = newHREF(uparrow, lst.getLayer())+ baseHREF;  }
            catch(Exception ioe)  {
                got_error("Missing upArrow image file in List.class");
                throw new Exception(grbErrString);
            }
            lst.addUpArrowImage(imgIndex,uparrow.getCanonicalPath(),uparrow.getHeight()*uparrow.getWidth()*gColorDepth/8 );

            if(!appletParams.containsKey("downarrowalt")){
                got_error("Missing downArrowAlt image file in List.class");
                throw new Exception(grbErrString);
            }
            ImageFile downArrowAlt = newImageFile(codeBase,appletParams.get("downarrowalt") );
            try         {  imgIndex = newHREF(downArrowAlt, lst.getLayer())+ baseHREF;  }
            catch(Exception ioe)  {
                got_error("Missing downArrowAlt image file in List.class");
                throw new Exception(grbErrString);
            }
            lst.addDownArrowAltImage(imgIndex, downArrowAlt.getCanonicalPath(),downArrowAlt.getHeight()*downArrowAlt.getWidth() *gColorDepth/8);

            if(!appletParams.containsKey("uparrowalt")){
                got_error("Missing upArrowAlt image file in List.class");
                throw new Exception(grbErrString);
              }
            ImageFile upArrowAlt = newImageFile(codeBase,appletParams.get("uparrowalt") );
            try         {  imgIndex = newHREF(upArrowAlt, lst.getLayer())+ baseHREF;  }
            catch(Exception ioe)  {
                got_error("Missing upArrowAlt image file in List.class");
                throw new Exception(grbErrString);
            }
            lst.addUpArrowAltImage(imgIndex,upArrowAlt.getCanonicalPath(),upArrowAlt.getHeight()*upArrowAlt.getWidth()*gColorDepth/8 );

        }else if ( applet.equalsIgnoreCase("RadioButton.class")){
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in RadioButton.class");
            }
            appletParams.put(           "href", hrefControlWidgetConverter( appletParams.get("href"), appletParams));
            RadioBtnAmulet rad = new RadioBtnAmulet(appletParams);
            rad.setFontIndex(getFontIndex(rad.fontSize(fontSize),rad.fontName(fontName) ) );
            rad.setSelectedFontIndex(getFontIndex(rad.selectedFontSize(fontSize),rad.selectedFontName(fontName) ) );
            cell.addElement(rad);page.addElement(rad);
            dirIndex = uiObjCount++;
            rad.setMyObj(dirIndex);
            if(!textAlignment.empty()){ rad.setTextAlignment(textAlignment.peek() );}
            if(rad.hasInitHref() ){
              appletParams.put(  "inithref",
            		              hrefViewWidgetConverter( appletParams.get("inithref"), appletParams));
            }
            // tell button who all the neighbors are by enumerating them
            // and then tell them who the new guy is using 'dirIndex' as master
            rad.setMaster( radioChildren(appletParams,dirIndex) );
            rad.setInternalNumber(getInternalNum(appletParams) );

            // add static images now
            // add emptyImage to RadioButton
            if(!appletParams.containsKey("emptyimage")){
              throw new Exception("Missing <PARAM NAME=\"emptyimage\"...> in RadioButton.class");
            }
            ImageFile emptyimage = newImageFile(codeBase,appletParams.get("emptyimage") );
            int  emptyImgSDRAMUse    = emptyimage.getSDRAMUsage();
            int RBEmptyIndex = newHREF(emptyimage, rad.getLayer())+ baseHREF;
            rad.addEmptyImage(RBEmptyIndex, emptyImgSDRAMUse, emptyimage.getCanonicalPath(),
                              isCachedImage(RBEmptyIndex));
            // setImageDimensions takes height first, then width. Only the empty image sets the
            // button's size.
            rad.setImageDimensions(emptyimage.getHeight(),emptyimage.getWidth() );
            if(emptyimage.isTransparent()){ rad.setTransparent(); }
            // add fullImage to RadioButton
            if(!appletParams.containsKey("fullimage")){
              throw new Exception("Missing <PARAM NAME=\"fullimage\"...> in RadioButton.class");
            }
            ImageFile fullimage = newImageFile(codeBase,appletParams.get("fullimage") );
            // emptyImgSDRAMUse is reused here for the full and tracking images. Each call passes
            // the usage of its own image.
            emptyImgSDRAMUse = fullimage.getSDRAMUsage();
            int RBFullIndex =  newHREF(fullimage, rad.getLayer())+ baseHREF;
            rad.addFullImage(RBFullIndex, emptyImgSDRAMUse, fullimage.getCanonicalPath(),
                             isCachedImage(RBFullIndex) );
            if(fullimage.isTransparent()){ rad.setTransparent(); }
            // add trackingImage to RadioButton
            if(!appletParams.containsKey("trackingimage")){
              throw new Exception("Missing <PARAM NAME=\"trackingimage\"...> in RadioButton.class");
            }
            ImageFile trackingimage = newImageFile(codeBase,appletParams.get("trackingimage") );
            emptyImgSDRAMUse = trackingimage.getSDRAMUsage();
            int RBTrackingIndex = newHREF(trackingimage, rad.getLayer())+ baseHREF;
            rad.addTrackingImage(RBTrackingIndex, emptyImgSDRAMUse, trackingimage.getCanonicalPath(),
                                 isCachedImage(RBTrackingIndex ));
            if(trackingimage.isTransparent()){ rad.setTransparent(); }
        }else if ( applet.equalsIgnoreCase("CheckBox.class")){
            // CheckBox reuses RadioBtnAmulet. The checkbox=yes key, set before construction,
            // selects the checkbox behaviour.
            appletParams.put(       "checkbox", "yes");
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in CheckBox.class");
            }
            // done appended converted text to incoming text
            appletParams.put(        "href" , hrefControlWidgetConverter(appletParams.get("href"), appletParams ));
            RadioBtnAmulet cbox = new RadioBtnAmulet(appletParams);
            cbox.setFontIndex(getFontIndex(cbox.fontSize(fontSize),cbox.fontName(fontName)) );
            cbox.setSelectedFontIndex(getFontIndex(cbox.selectedFontSize(fontSize),
            		                               cbox.selectedFontName(fontName)) );
            cell.addElement(cbox);page.addElement(cbox);
            dirIndex = uiObjCount++;
            cbox.setMyObj(dirIndex);
            if(!textAlignment.empty()){ cbox.setTextAlignment(textAlignment.peek() );}
            if( cbox.hasInitHref() ){
              appletParams.put(  "inithref", hrefViewWidgetConverter( appletParams.get("inithref"),appletParams));
            }
            // tell button who all the neighbors are by enumerating them
            // and then tell them who the new guy is using 'dirIndex' as master
            cbox.setMaster( radioChildren(appletParams,dirIndex));
            cbox.setInternalNumber(getInternalNum(appletParams));

            // add static images now
            // add emptyImage
            if(!appletParams.containsKey("emptyimage")){
              throw new Exception("Missing <PARAM NAME=\"emptyimage\"...> in CheckBox.class");
            }
            ImageFile emptyimage = newImageFile(codeBase,appletParams.get("emptyimage") );
            int  emptyImgSDRAMUse    = emptyimage.getSDRAMUsage();
            int CBEmptyIndex =  newHREF(emptyimage, cbox.getLayer())+ baseHREF;
            cbox.addEmptyImage(CBEmptyIndex, emptyImgSDRAMUse, emptyimage.getCanonicalPath(),
                               isCachedImage(CBEmptyIndex));
            cbox.setImageDimensions(emptyimage.getHeight(),emptyimage.getWidth() );
            if(emptyimage.isTransparent()){ cbox.setTransparent(); }

            // add fullImage
            if(!appletParams.containsKey("fullimage")){
              throw new Exception("Missing <PARAM NAME=\"fullimage\"...> in CheckBox.class");
            }
            ImageFile fullimage = newImageFile(codeBase,appletParams.get("fullimage") );
            emptyImgSDRAMUse = fullimage.getSDRAMUsage();
            int CBFullIndex =  newHREF(fullimage, cbox.getLayer())+ baseHREF;
            cbox.addFullImage(CBFullIndex, emptyImgSDRAMUse, fullimage.getCanonicalPath(),
                              isCachedImage(CBFullIndex) );
            if(fullimage.isTransparent()){ cbox.setTransparent(); }

            // add trackingImage
            if(!appletParams.containsKey("trackingimage")){
              throw new Exception("Missing <PARAM NAME=\"trackingimage\"...> in CheckBox.class");
            }
            ImageFile trackingimage = newImageFile(codeBase,appletParams.get("trackingimage") );
            emptyImgSDRAMUse = trackingimage.getSDRAMUsage();
            int CBTrackingIndex =  newHREF(trackingimage, cbox.getLayer())+ baseHREF;
            cbox.addTrackingImage(CBTrackingIndex, emptyImgSDRAMUse, trackingimage.getCanonicalPath(),
                                  isCachedImage(CBTrackingIndex) );
            if(trackingimage.isTransparent()){ cbox.setTransparent(); }

        }else if ( applet.equalsIgnoreCase("Scribble.class")){
            ScribbleAmulet scrib = new ScribbleAmulet(appletParams);
            // load in any font requests from scribble region
            if(appletParams.containsKey("stampfont")){ // if array, determine array size
              int cnt = scrib.stampFonts();
              for( int i=0; i < cnt; i++ ){
                String stampsStr = scrib.relStampFont(i);
                scrib.setFontIndex( getFontIndex(scrib.fontSize(fontSize),stampsStr) ); // must convert fontName to fontIndex
              }
            }
            cell.addElement(scrib);page.addElement(scrib);
            dirIndex = uiObjCount++;
            scrib.setMyObj(dirIndex);
            if(!textAlignment.empty()){ scrib.setTextAlignment(textAlignment.peek() );}

            if(appletParams.containsKey("href") ){
              appletParams.put(        "href", hrefControlWidgetConverter(appletParams.get("href"), appletParams));
              // An href on a Scribble is allowed only together with a canvas.
              if( ! appletParams.containsKey("canvas")) {
                throw new Exception("Must use <PARAM NAME=\"canvas\"...> if specifying href in Scribble.class");
              }
            }

            if( appletParams.containsKey("canvas") ) {
              String canvasStr = appletParams.get("canvas");
              StringTokenizer tok = new StringTokenizer( canvasStr,";",false );

              String token;
              // canvasState counts the accepted canvases and is handed to each ImageFile. Only the
              // first accepted canvas (state 0) becomes the base canvas. Later ones get indices
              // but are not stored on the widget.
              int     canvasState = 0;
              while(  tok.hasMoreTokens() ){
                token = tok.nextToken();
                token = token.trim();
                // get bckGnd and canvas FILE parameters
                if( appletParams.containsKey("background") ) {
                  ImageFile bckGndFile = newImageFile(codeBase,appletParams.get("background") );
                  int scribSDRAMUsage = bckGndFile.getSDRAMUsage();
                  scrib.addBackgroundImage( newHREF( bckGndFile, scrib.getLayer() )+ baseHREF ,scribSDRAMUsage  );
                }

                String[] pathName_FileName = resolvedPathName_StringName(codeBase.getPath(),token);
                // Canvas files are opened with the fixed display type gDispType and not through
                // newImageFile. The existence check therefore happens here.
                ImageFile canvasFile       = new ImageFile(pathName_FileName[0], pathName_FileName[1], gDispType, false, canvasState );

                if(!canvasFile.exists()) {
                  throw new Exception("Can't find canvas image file: "+canvasFile.getCanonicalPath()+" in Scribble.class" );
                }
                if ( scrib.verifyCanvasSize(canvasFile.getWidth(),canvasFile.getHeight() ) ) {
                  // add the canvas image
                  if( canvasState++ == 0 ) {
                    // send first canvas to startImage
                    scrib.setBaseCanvasImage(newHREFCanvas(canvasFile)+ baseHREF );
                  }else{
                    newHREFCanvas( canvasFile );
                  }

                }else{
                  // A canvas of the wrong size does not fail. The base canvas is set to baseHREF+1
                  // instead.
                  scrib.setBaseCanvasImage( baseHREF+1 );
                }
              } // while(  tok.hasMoreTokens() )

            }else if( appletParams.containsKey("background") ) { // do not display any canvas image, just a single StartBoundary Image
              ImageFile bckGndFile = newImageFile(codeBase,appletParams.get("background") );
              int scribSDRAMUsage = bckGndFile.getSDRAMUsage();
              scrib.addBackgroundImage( newHREF( bckGndFile, scrib.getLayer() )+ baseHREF ,scribSDRAMUsage);
            }

            // if initial hRef is present
            if(scrib.hasInitHref() ){
              appletParams.put(  "inithref",
            		              hrefViewWidgetConverter( appletParams.get("inithref"), appletParams));
              listener(appletParams, dirIndex);
            }

        }else if ( applet.equalsIgnoreCase("DynamicImage.class")){
            // dynamic=yes is set before construction so that ScribbleAmulet acts as a dynamic
            // image.
            appletParams.put(       "dynamic", "yes");
            ScribbleAmulet dynImg = new ScribbleAmulet(appletParams);
            cell.addElement(dynImg);page.addElement(dynImg);
            dirIndex = uiObjCount++;
            dynImg.setMyObj(dirIndex);
            if(!textAlignment.empty()){ dynImg.setTextAlignment(textAlignment.peek() );}
            if( !appletParams.containsKey("canvas") ) {
              throw new Exception("Missing <PARAM NAME=\"canvas\"...> in DynamicImage.class");
            }
            // extract parameters from dynamicImage
            String canvasStr =  appletParams.get("canvas");
            // Only one canvas file is accepted here. Unlike Scribble, the value is not split on
            // ';'.
            String[] pathName_FileName  = resolvedPathName_StringName( codeBase.getPath(),canvasStr );
            ImageFile canvasFile        = new ImageFile( pathName_FileName[0], pathName_FileName[1], gDispType, false, 0 );
            if(!canvasFile.exists()) {
                throw new Exception("Can't find canvas image file: "+canvasFile.getCanonicalPath()+"in DynamicImage.class" );
            }
            // The result of the size check is ignored, so a mismatched canvas is still used.
            dynImg.verifyCanvasSize(canvasFile.getWidth(),canvasFile.getHeight() );
            dynImg.setBaseCanvasImage(newHREFCanvas( canvasFile)+ baseHREF ); // set the dynamic image

        }else if ( applet.equalsIgnoreCase("Pwm.class")){
            PwmAmulet pwm = new PwmAmulet(appletParams);
            cell.addElement(pwm);page.addElement(pwm);
            dirIndex = uiObjCount++;
            pwm.setMyObj(dirIndex);
        }else if ( applet.equalsIgnoreCase("Slider.class")){
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in Slider.class");
            }
            appletParams.put(        "href", hrefControlWidgetConverter( appletParams.get("href"), appletParams));
            // get the Slider Attributes
            SldrAmulet sld = new SldrAmulet(appletParams);
            cell.addElement(sld);page.addElement(sld);
            dirIndex = uiObjCount++;
            sld.setMyObj(dirIndex);
            if(!textAlignment.empty()){ sld.setTextAlignment(textAlignment.peek() );}
            // if initial hRef is present
            if(sld.hasInitHref() ){
              appletParams.put(  "inithref",
            		              hrefViewWidgetConverter( appletParams.get("inithref"), appletParams));
              appletParams.put(  "MASTER",
                                 new Integer(dirIndex).toString());
              listener(appletParams, dirIndex);
            }
        }else if ( applet.equalsIgnoreCase("CustomSlider.class")){
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in CustomSlider.class");
            }
            appletParams.put(        "href",  hrefControlWidgetConverter(appletParams.get("href"), appletParams));
            // get the Slider Attributes
            SldrAmulet sld = new SldrAmulet(appletParams);
            cell.addElement(sld);page.addElement(sld);
            dirIndex = uiObjCount++;
            sld.setMyObj(dirIndex);

            // get handleImage parameter
            if(!appletParams.containsKey("handleimage")){
              throw new Exception("Missing <PARAM NAME=\"handleImage\"...> in CustomSlider.class");
            }
            ImageFile handleImage = newImageFile( codeBase, appletParams.get("handleimage") );
            int sldSDRAMUsage = handleImage.getSDRAMUsage();
            sld.addHandleImage( newHREF(handleImage, sld.getLayer())+ baseHREF, handleImage.getCanonicalPath(),sldSDRAMUsage );
            sld.setHandleImgHeight( handleImage.getHeight() );
            sld.setHandleImgWidth ( handleImage.getWidth() );
            if(handleImage.isTransparent()){ sld.setTransparent(); }

            // the tracking image falls back to the handle image
            ImageFile handleTrackingImage;
            if(appletParams.containsKey("handletrackingimage")){
              handleTrackingImage = newImageFile( codeBase, appletParams.get("handletrackingimage") );
              sldSDRAMUsage = handleTrackingImage.getSDRAMUsage();
              sld.addHandleTrackingImage(newHREF(handleTrackingImage, sld.getLayer())+ baseHREF,
            		                     handleTrackingImage.getCanonicalPath(),
                                         sldSDRAMUsage );
            }else{
              handleTrackingImage = newImageFile( codeBase, appletParams.get("handleimage") );
              sldSDRAMUsage = handleTrackingImage.getSDRAMUsage();
              sld.addHandleTrackingImage(newHREF(handleTrackingImage, sld.getLayer())+ baseHREF,
            		                     handleTrackingImage.getCanonicalPath(),
                                         sldSDRAMUsage );
            }
            if(handleTrackingImage.isTransparent()){ sld.setTransparent(); }

            // get channelImage parameter
            if(!appletParams.containsKey("channelimage")){
              throw new Exception("Missing <PARAM NAME=\"channelImage\"...> in CustomSlider.class");
            }
            ImageFile channelImage = newImageFile( codeBase,appletParams.get("channelimage") );
            int sldSDRAMUsage1    = channelImage.getSDRAMUsage();
            sld.addChannelImage( newHREF(channelImage, sld.getLayer())+ baseHREF, channelImage.getCanonicalPath(), sldSDRAMUsage1);
            sld.setChannelImgHeight( channelImage.getHeight() );
            sld.setChannelImgWidth( channelImage.getWidth() );
            if(!textAlignment.empty()){ sld.setTextAlignment(textAlignment.peek() );}

            // if initial hRef is present
            if(sld.hasInitHref() ){
              appletParams.put("inithref" , hrefViewWidgetConverter( appletParams.get("inithref" ),appletParams));
              appletParams.put("MASTER", new Integer(dirIndex).toString());
              listener(appletParams, dirIndex);
            }
        }else if(applet.equalsIgnoreCase("LinearGauge.class")){
            // require href parameter
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in LinearGauge.class");
            }
            // done appended converted text to incoming text
            appletParams.put(        "href", hrefViewWidgetConverter( appletParams.get("href"), appletParams));
            // LinearGauge reuses SldrAmulet. gauge=yes is set before construction, and the pointer
            // fills both the handle and tracking images.
            appletParams.put(       "gauge", "yes");
            SldrAmulet lGauge   = new SldrAmulet(appletParams);
            cell.addElement(      lGauge);
            page.addElement(      lGauge);

            dirIndex = uiObjCount++;
            lGauge.setMyObj(dirIndex);

            // add static images now
            int  lgSDRAMUsage;
            // add pointerImage to LinearGauge
            if(!appletParams.containsKey("pointerimage")){
              throw new Exception("Missing <PARAM NAME=\"pointerImage\"...> in LinearGauge.class");
            }
            ImageFile gaugeImage = newImageFile(codeBase,appletParams.get("pointerimage") );
            lgSDRAMUsage   = gaugeImage.getSDRAMUsage();
            lGauge.addHandleImage( newHREF(gaugeImage, lGauge.getLayer())+ baseHREF, gaugeImage.getCanonicalPath(),
                                   lgSDRAMUsage );
            lGauge.setHandleImgHeight(  gaugeImage.getHeight() );
            lGauge.setHandleImgWidth( gaugeImage.getWidth() );
            // The pointer image is registered twice, so handle and tracking get separate indices
            // for the same file.
            lGauge.addHandleTrackingImage(   newHREF(gaugeImage, lGauge.getLayer())+ baseHREF,
            		                         gaugeImage.getCanonicalPath(),
                                             lgSDRAMUsage );
            if(gaugeImage.isTransparent()){ lGauge.setTransparent(); }

            // add backgroundImage to LinearGauge
            if(!appletParams.containsKey("backgroundimage")){
              throw new Exception("Missing <PARAM NAME=\"backgroundimage\"...> in LinearGauge.class");
            }
            ImageFile linearImage = newImageFile(codeBase,appletParams.get("backgroundimage") );
            lgSDRAMUsage   = linearImage.getSDRAMUsage() ;
            lGauge.addChannelImage( newHREF(linearImage, lGauge.getLayer())+ baseHREF, linearImage.getCanonicalPath(),lgSDRAMUsage );
            lGauge.setChannelImgHeight(  linearImage.getHeight() );
            lGauge.setChannelImgWidth( linearImage.getWidth() );

            if(!textAlignment.empty()){ lGauge.setTextAlignment(textAlignment.peek() );}
            // A gauge always registers its href listener without setting MASTER. It uses whatever
            // MASTER value appletParams already holds.
            listener(appletParams, dirIndex);
        }else if ( applet.equalsIgnoreCase("TouchArea.class")){
            // control Touch widget
            if(appletParams.containsKey("ontouch")){
              appletParams.put("ontouch",        hrefControlWidgetConverter(appletParams.get("ontouch"),appletParams));
            }
            if(appletParams.containsKey("onrelease")){
              appletParams.put("onrelease",      hrefControlWidgetConverter(appletParams.get("onrelease"),appletParams));
            }
            if(appletParams.containsKey("onslideoff")){
              appletParams.put("onslideoff",     hrefControlWidgetConverter(appletParams.get("onslideoff"),appletParams));
            }
            if(appletParams.containsKey("onslideon")){
              appletParams.put("onslideon",      hrefControlWidgetConverter(appletParams.get("onslideon"),appletParams));
            }
            if(appletParams.containsKey("onautorepeat")){
              appletParams.put("onautorepeat",   hrefControlWidgetConverter(appletParams.get("onautorepeat"),appletParams));
            }
            if(appletParams.containsKey("ontap")){
              appletParams.put("ontap",          hrefControlWidgetConverter(appletParams.get("ontap"),appletParams));
            }
            if(appletParams.containsKey("onmultitouchtap")){
              appletParams.put("onmultitouchtap", hrefControlWidgetConverter(appletParams.get("onmultitouchtap"),appletParams));
            }
            if(appletParams.containsKey("ondoubletap")){
              appletParams.put("ondoubletap",    hrefControlWidgetConverter(appletParams.get("ondoubletap"),appletParams));
            }
            if(appletParams.containsKey("onmultitouchdoubletap")){
              appletParams.put("onmultitouchdoubletap",    hrefControlWidgetConverter(appletParams.get("onmultitouchdoubletap"),appletParams));
            }
            if(appletParams.containsKey("onpinch")){
              appletParams.put("onpinch",        hrefControlWidgetConverter(appletParams.get("onpinch"),appletParams));
            }
            if(appletParams.containsKey("onzoom")){
              appletParams.put("onzoom",        hrefControlWidgetConverter(appletParams.get("onzoom"),appletParams));
            }
            if(appletParams.containsKey("onswipeeast")){
              appletParams.put("onswipeeast",    hrefControlWidgetConverter(appletParams.get("onswipeeast"),appletParams));
            }
            if(appletParams.containsKey("onswipenorth")){
              appletParams.put("onswipenorth",   hrefControlWidgetConverter(appletParams.get("onswipenorth"),appletParams));
            }
            if(appletParams.containsKey("onswipenortheast")){
              appletParams.put("onswipenortheast",    hrefControlWidgetConverter(appletParams.get("onswipenortheast"),appletParams));
            }
            if(appletParams.containsKey("onswipenorthwest")){
              appletParams.put("onswipenorthwest",    hrefControlWidgetConverter(appletParams.get("onswipenorthwest"),appletParams));
            }
            if(appletParams.containsKey("onswipesouth")){
              appletParams.put("onswipesouth",   hrefControlWidgetConverter(appletParams.get("onswipesouth"),appletParams));
            }
            if(appletParams.containsKey("onswipesoutheast")){
              appletParams.put("onswipesoutheast",    hrefControlWidgetConverter(appletParams.get("onswipesoutheast"),appletParams));
            }
            if(appletParams.containsKey("onswipesouthwest")){
              appletParams.put("onswipesouthwest",    hrefControlWidgetConverter(appletParams.get("onswipesouthwest"),appletParams));
            }
            if(appletParams.containsKey("onswipewest")){
              appletParams.put("onswipewest",    hrefControlWidgetConverter(appletParams.get("onswipewest"),appletParams));
            }
            if(appletParams.containsKey("onmultitouchswipeeast")){
              appletParams.put("onmultitouchswipeeast",        hrefControlWidgetConverter(appletParams.get("onmultitouchswipeeast"),appletParams));
            }
            if(appletParams.containsKey("onmultitouchswipenorth")){
              appletParams.put("onmultitouchswipenorth",       hrefControlWidgetConverter(appletParams.get("onmultitouchswipenorth"),appletParams));
            }
            if(appletParams.containsKey("onmultitouchswipenortheast")){
              appletParams.put("onmultitouchswipenortheast",   hrefControlWidgetConverter(appletParams.get("onmultitouchswipenortheast"),appletParams));
            }
            if(appletParams.containsKey("onmultitouchswipenorthwest")){
              appletParams.put("onmultitouchswipenorthwest",   hrefControlWidgetConverter(appletParams.get("onmultitouchswipenorthwest"),appletParams));
            }
            if(appletParams.containsKey("onmultitouchswipesouth")){
              appletParams.put("onmultitouchswipesouth",       hrefControlWidgetConverter(appletParams.get("onmultitouchswipesouth"),appletParams));
            }
            if(appletParams.containsKey("onmultitouchswipesoutheast")){
              appletParams.put("onmultitouchswipesoutheast",   hrefControlWidgetConverter(appletParams.get("onmultitouchswipesoutheast"),appletParams));
            }
            if(appletParams.containsKey("onmultitouchswipesouthwest")){
              appletParams.put("onmultitouchswipesouthwest",   hrefControlWidgetConverter(appletParams.get("onmultitouchswipesouthwest"),appletParams));
            }
            if(appletParams.containsKey("onmultitouchswipewest")){
              appletParams.put("onmultitouchswipewest",        hrefControlWidgetConverter(appletParams.get("onmultitouchswipewest"),appletParams));
            }
            if(appletParams.containsKey("onjogforward")){
              appletParams.put("onjogforward" ,hrefControlWidgetConverter(appletParams.get("onjogforward"),appletParams));
            }
            if(appletParams.containsKey("onjogbackward")){
              appletParams.put("onjogbackward",hrefControlWidgetConverter(appletParams.get("onjogbackward"),appletParams));
            }

            TouchAreaAmulet tarea = new TouchAreaAmulet(appletParams,gBackgroundColor);
            cell.addElement(    tarea);page.addElement(tarea);
            dirIndex = uiObjCount++;
            tarea.setMyObj(dirIndex);
        }else if ( applet.equalsIgnoreCase("Timer.class")){
            // control Timer widget
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in Timer.class");
            }
            // done appended converted text to incoming text
            appletParams.put(        "href0", hrefControlWidgetConverter(appletParams.get("href"),  appletParams));
            AnchrAmulet timer = new AnchrAmulet(appletParams, gBackgroundColor);
            cell.addElement(timer);page.addElement(timer);
            dirIndex = uiObjCount++;
            timer.setMyObj(dirIndex);
            // do not call listener since it contains only HREF
        }else if ( applet.equalsIgnoreCase("NavArea.class")){
            navAreaAmulet narea = new navAreaAmulet(appletParams, gBackgroundColor);
            cell.addElement(narea);page.addElement(narea);
            dirIndex = uiObjCount++;
            narea.setMyObj(dirIndex);
            // master and neighbors not set

            // if initial hRef is present
            if(narea.hasInitHref() ){
              appletParams.put(  "inithref",
            		              hrefViewWidgetConverter( appletParams.get("inithref"), appletParams));
              appletParams.put(  "MASTER",
                                 new Integer(dirIndex).toString());
              listener(appletParams, dirIndex);
            }

        }else if ( applet.equalsIgnoreCase("FunctionButton.class")){
            // control button widget
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in FunctionButton.class");
            }
            appletParams.put(        "href", hrefControlWidgetConverter( appletParams.get("href"), appletParams) );

            // The third argument separates a plain FunctionButton (false) from an image
            // CustomButton (true).
            BtnAmulet btn = new BtnAmulet(appletParams, gBackgroundColor, false);
            btn.setFontIndex(getFontIndex(btn.fontSize(fontSize),btn.fontName(fontName)));
            cell.addElement(btn); page.addElement(btn);
            dirIndex = uiObjCount++;
            btn.setMyObj(dirIndex);
            if(!textAlignment.empty()){ btn.setTextAlignment(textAlignment.peek() );}
            // if initial hRef is present
            if(btn.hasInitHref() ){
              appletParams.put(  "inithref",
            		              hrefViewWidgetConverter( appletParams.get("inithref"), appletParams));
              // Like Timer and TouchArea, this listener call does not set MASTER.
              listener(appletParams, dirIndex);
            }

        }else if ( applet.equalsIgnoreCase("CustomButton.class")){
            // control button widget
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in CustomButton.class");
            }
            appletParams.put(         "href", hrefControlWidgetConverter( appletParams.get("href"), appletParams) );

            BtnAmulet Cbtn = new BtnAmulet(appletParams, gBackgroundColor, true);
            Cbtn.setFontIndex(getFontIndex(Cbtn.fontSize(fontSize),Cbtn.fontName(fontName) ) );
            cell.addElement(  Cbtn); page.addElement(Cbtn);
            dirIndex = uiObjCount++;
            Cbtn.setMyObj(dirIndex);
            if(!textAlignment.empty()){ Cbtn.setTextAlignment(textAlignment.peek() );}
            // if initial hRef is present
            if(Cbtn.hasInitHref() ){
              appletParams.put(  "inithref",
            		              hrefViewWidgetConverter( appletParams.get("inithref"), appletParams) );
              listener(appletParams, dirIndex);
            }

            // add static images now
            int  imgIndex, length;
            length = 0;
            // upImage is required, and downImage is optional.
            if(!appletParams.containsKey("upimage")){
              throw new Exception("Missing <PARAM NAME=\"upImage\"...> in CustomButton.class");
            }
            ImageFile upImage = newImageFile(codeBase,appletParams.get("upimage") );

            length  =upImage.getSDRAMUsage() ;
            imgIndex =  newHREF(upImage, Cbtn.getLayer())+ baseHREF;
            Cbtn.addUpImage(imgIndex, length, upImage.getCanonicalPath(), isCachedImage(imgIndex) );
            if(upImage.isTransparent()){ Cbtn.setTransparent(); }

            if( appletParams.containsKey("downimage") ){
              ImageFile downImage = newImageFile(codeBase,appletParams.get("downimage") );
              length  = downImage.getSDRAMUsage();
              imgIndex =  newHREF(downImage, Cbtn.getLayer())+ baseHREF;
              Cbtn.addDownImage( imgIndex,length, downImage.getCanonicalPath(), isCachedImage(imgIndex) );
              if(downImage.isTransparent()){ Cbtn.setTransparent(); }
            }

        }else if ( applet.equalsIgnoreCase("Container.class")){
            ContainerAmulet container = new ContainerAmulet(appletParams);
            cell.addElement(container);page.addElement  (container);
            dirIndex = uiObjCount++;
            container.setMyObj(dirIndex);
            if( !appletParams.containsKey("containerpage") ){
              throw new Exception("Missing <PARAM NAME=\"containerPage\"...> in Container.class");
            }
            // The container page is registered as a file index, not an image. It is offset by
            // baseHREF like the images.
            File hrefFile = newFile(codeBase.getPath(),appletParams.get("containerpage") );
            int containerIndex = newHREF(hrefFile)+ baseHREF;
            container.setContainerIndex( containerIndex );

        }else if (applet.equalsIgnoreCase("DrawCanvas.class")) {
            DrawCanvas dc = new DrawCanvas(appletParams);
            cell.addElement(dc);    page.addElement(dc);
            dirIndex = uiObjCount++;
      	    dc.setMyObj(dirIndex);
        }else if (applet.equalsIgnoreCase("CustomWidget.class")) {
            results.append("\nappletparams init: \n"+appletParams.toString()+"\n");
            if ( !appletParams.containsKey("templatename")){
            	throw new Exception("Missing Template Name in Custom Widget");
            }
            String templateName = appletParams.get("templatename");
            // The object number is taken before the widget exists, and before the loops below call
            // listener with it.
            dirIndex = uiObjCount++;
            Integer index = 0;

            // convert hrefs, initial hrefs and fonts of the template parameters
            for (int i = 0 ; i < appletParams.size() ; i++){
            	if (appletParams.containsKey("type"+i)){
            	  String TypeStr=appletParams.get("type"+i);
            	  // The type codes decide the conversion: 15 converts a control link, 24 registers
            	  // an initial view link, 14 maps a "name, size" font string to a font index, and
            	  // 19 (below) registers an image.
            	  if (TypeStr.equals("15")){
                    appletParams.put("parameter"+i,
                    		hrefControlWidgetConverter( appletParams.get("parameter"+i), appletParams) );
            	  }else if (TypeStr.equals("24")){
            		// For a type-24 parameter, its value goes through the shared inithref key. The
            		// parameter is then replaced by a running count starting at 1.
            		appletParams.put("inithref", appletParams.get("parameter"+i));
            		appletParams.put("INDEX",index.toString());
            	    index++;
            	    appletParams.put(        "inithref", hrefViewWidgetConverter(appletParams.get("inithref" ), appletParams));
            	    listener(appletParams, dirIndex);
            	    appletParams.put("parameter"+i, index.toString());
              }else if(TypeStr.equals("14")){
                String FontStr=appletParams.get("parameter"+i);
                results.append(FontStr);results.append("\n");
                // A type-14 value must hold ", " between name and size. Without it, index 1 does
                // not exist and an ArrayIndexOutOfBoundsException is thrown.
                String[] SplitFontStr = FontStr.split(", ");
                results.append(SplitFontStr[0]); results.append(SplitFontStr[1]);
                results.append("\n font size = ");
                int fs = fontSizePicker(SplitFontStr[1].trim());
                results.append(new Integer(fs).toString());
                results.append("\n");
                appletParams.put("parameter"+i,new Integer(getFontIndex(fs,SplitFontStr[0])).toString());
              }
            	}
            }
            customWidget Cbtn = new customWidget(appletParams, gBackgroundColor, true);
            cell.addElement(  Cbtn); page.addElement(Cbtn);
            Cbtn.setMyObj(dirIndex);
            if(!textAlignment.empty()){ Cbtn.setTextAlignment(textAlignment.peek() );}
                     // if initial hRef is present
            if(Cbtn.hasInitHref() ){
              String ihr = hrefViewWidgetConverter( appletParams.get("inithref"), appletParams);
              appletParams.put("inithref" ,ihr);
              listener(appletParams, dirIndex);
              // The converted initial link is also stored on the widget itself, under initHref.
              Cbtn.put( "initHref", ihr );
            }

            // add the image parameters of the template
            for (int i = 0 ; i < appletParams.size() ; i++){
              if (appletParams.containsKey("type"+i)){
                String isImgStr=appletParams.get("type"+i);
            	if (isImgStr.equals("19")){
            		results.append("\r\n Found Image ");
            		if (appletParams.containsKey("parameter"+i)){
                    int imgIndex;
                    ImageFile newImage = newImageFile(codeBase,appletParams.get("parameter"+i) );
                    imgIndex =  newHREF(newImage, Cbtn.getLayer())+ baseHREF;
                    // Each image parameter is rewritten on the widget as "index,width,height", for
                    // example "12,40,20".
                    Cbtn.put("parameter"+i,imgIndex+","+newImage.getWidth()+","+newImage.getHeight());
                    Cbtn.put("file"+i,newImage.getCanonicalPath() );
           		}
              }
             }
            }

            results.append("appletparams: \n"+appletParams.toString()+"\n");
      	    results.append("CustomWidget params: \n"+Cbtn.toString()+"\n");

        }else{
          throw new Exception("Unknown Amulet widget: "+applet);
        }
        // Text handling resumes only after a widget closes. The opening tag turned it off.
        useText = true;
        inApplet = false;
      }
    }
  }

	// dispatches the listener to the IWC or the UART object list, depending on the href
	private void listener (Hashtable<String, String> h, int dir) throws Exception {	
		String href = null;
		if (h.containsKey("inithref")) {
			href = (h.get("inithref")).trim().toLowerCase(Locale.ENGLISH);
		} else if (h.containsKey("href")) {
			href = (h.get("href")).trim().toLowerCase(Locale.ENGLISH);
		}
		// check for IWC
		if (href.startsWith("amulet:document.")		||
			href.startsWith("amulet:internal.")		||
			href.startsWith("amulet:calendar.")		||
			href.startsWith("amulet:gpio")			||
			href.startsWith("amulet:iwc.")			||
			href.startsWith("amulet:internalram.")	||
			href.startsWith("document.")			||
			href.startsWith("internal.")			||
			href.startsWith("calendar.")			||
			href.startsWith("gpio")					||
			href.startsWith("iwc.")					||
			href.startsWith("internalram.")) {
			iwcListener(h, dir);
		} else {
			uartListener(h, dir);
		}
	}
	
	/**
	 * Finds the UartAmulet equal to h or makes one, then registers dir as its listener. A new
	 * object takes the next uiObjCount number and goes into cell, page and uartList, so cell must
	 * be set first.
	 */
	private void uartListener (Hashtable<String, String> h, int dir) throws Exception
	{
		UartAmulet urt;
		// call UART href listener
		if (!uartList.isEmpty()) {
			// search List for matching UART or Custom
			int uartMatch = -1;
			UartAmulet urt1;
			for (int i = 0; i < uartList.size(); ++i) {
				urt1 = uartList.elementAt(i);
				if (urt1.equalTo(h)) {
					uartMatch = i;
					break;
				}
			}
			// is the UART on list ?
			if (uartMatch > -1 && uartMatch < uartList.size()) {
				// get object from list
				urt = uartList.elementAt(uartMatch);
			} else {
				// new UART or Customized
				urt = new UartAmulet(h);
				urt.setMyObj(uiObjCount++);
				cell.addElement(urt);
				page.addElement(urt);
				uartList.addElement(urt);
			}
		} else {
			// List empty
			urt = new UartAmulet(h);
			urt.setMyObj(uiObjCount++);
			cell.addElement(urt);
			page.addElement(urt);
			uartList.addElement(urt);
		}
		// Add button to UART or Customized obj list
		urt.addListener(dir);
	}

	/**
	 * Same find-or-create as uartListener, for IwcAmulet objects.
	 */
	private void iwcListener (Hashtable<String, String> h, int dir) throws Exception
	{
		IwcAmulet iwc;
		// call IWC href listener
		if (!iwcList.isEmpty()) {
			// search List for matching IWC
			int iwcMatch = -1;
			IwcAmulet iwc1;
			for (int i = 0; i < iwcList.size(); ++i) {
				iwc1 = iwcList.elementAt(i);
				if (iwc1.equalTo(h)) {
					iwcMatch = i;
					break;
				}
			}
			// is the IWC on list ?
			if (iwcMatch > -1 && iwcMatch < iwcList.size()) {
				// get object from list
				iwc = iwcList.elementAt(iwcMatch);
			} else {
				// new IWC
				iwc = new IwcAmulet(h);
				iwc.setMyObj(uiObjCount++);
				cell.addElement(iwc);
				page.addElement(iwc);
				iwcList.addElement(iwc);
			}
		} else {
			// List empty
			iwc = new IwcAmulet(h);
			iwc.setMyObj(uiObjCount++);
			cell.addElement(iwc);
			page.addElement(iwc);
			iwcList.addElement(iwc);
		}
		// Add button to IWC obj list
		iwc.addListener(dir);
	}

	/**
	 * Returns {path, file name} for a name relative to defaultPathName, or redirected by a
	 * %gempath%, %cfgpath%, %tmppath%, progdata%cfgpath%, file:\\, gemstudio:\\ prefix or a
	 * .goto/.jump/.open suffix; the first match wins.
	 */
	String[] resolvedPathName_StringName(String defaultPathName, String defaultFileName) throws Exception {
		String[] pathName_FileName = {defaultPathName, defaultFileName};

		// Ensures the default path ends with a separator so later concat of sub-directories forms
		// a valid path.
		if (!defaultPathName.endsWith(File.separator)) {
				defaultPathName = defaultPathName + File.separator;
				pathName_FileName[0] = defaultPathName;
		}
		else if (!defaultPathName.endsWith("/")){
				defaultPathName = defaultPathName + "/";
				pathName_FileName[0] = defaultPathName;
		}
		String lowFN = defaultFileName.toLowerCase(Locale.ENGLISH); 

		// Each prefix is cut as its own length plus one, so one separator char after the token is
		// always dropped: "%gempath%/img.bmp" gives file name "img.bmp" under amuletPath.
		if (lowFN.startsWith("%gempath%")){
			pathName_FileName[0] = amuletPath;
			pathName_FileName[1] = defaultFileName.substring(10);
		} else if (lowFN.startsWith("%cfgpath%")){
			pathName_FileName[0] = globalConfigPath;
			pathName_FileName[1] = defaultFileName.substring(10);
		} else if (lowFN.startsWith("%tmppath%")){
			// This local hides the tempPath field; the path comes from the "temp" environment
			// variable, and when that is unset the string starts with "null".
			String tempPath =  System.getenv("temp") + File.separator + "GEMstudio" + File.separator;
			pathName_FileName[0] = tempPath;
			pathName_FileName[1] = defaultFileName.substring(10);
		} else if (lowFN.startsWith("progdata%cfgpath%")){
			pathName_FileName[0] = common_data_config_path;
			pathName_FileName[1] = defaultFileName.substring(18);
		} else if (lowFN.startsWith("file:\\")) {		// abs path it is (.href) 
			int lastSlash = defaultFileName.lastIndexOf(File.separator);

			// Skips the 8 chars of "file:\\" plus one more, so "file:\\\C:\x\a.bmp" keeps "C:\x\"
			// as path. If no separator follows, lastSlash+1 is 0 and substring(8, 0) throws.
			pathName_FileName[0] = defaultFileName.substring(8, lastSlash + 1); 
			pathName_FileName[1] = defaultFileName.substring(lastSlash+1); 
		} else if (lowFN.startsWith("gemstudio:\\")) {		// home path it is or (.ohref=goto) 
			int lastSlash = defaultFileName.lastIndexOf(File.separator);
			pathName_FileName[0] = homeCodeBase.getPath(); 
			pathName_FileName[1] = defaultFileName.substring(lastSlash+1) + ".ghtml";
			// Only checks that the name resolves under codeBase; newFile recurses into this method
			// with the ".ghtml" name, which matches no prefix here.
			try {
				File testFile = newFile(codeBase.getPath(), pathName_FileName[1]); // throws the exceptions if necessary
				testFile.getCanonicalPath().toLowerCase(Locale.ENGLISH);
			}
			catch(Exception ioe)  {
				got_error("Syntax error in href function: " + defaultFileName.substring(lastSlash+1));
				throw new Exception(grbErrString);
			}
		} else if (lowFN.endsWith(".goto()") || lowFN.endsWith(".goto")) {  // home path alone
			int dotGoto = defaultFileName.lastIndexOf(".goto");
			pathName_FileName[0] = homeCodeBase.getPath(); 
			pathName_FileName[1] = defaultFileName.substring(0, dotGoto) + ".ghtml";
		} else if (lowFN.endsWith(".jump()") || lowFN.endsWith (".jump")) {  // home path alone
			int dotJump = defaultFileName.lastIndexOf(".jump");
			pathName_FileName[0] = homeCodeBase.getPath(); 
			pathName_FileName[1] = defaultFileName.substring(0, dotJump) + ".ghtml";
		} else if (lowFN.endsWith(".open()") || lowFN.endsWith (".open")) {  // home path alone
			int dotOpen = defaultFileName.lastIndexOf(".open");
			pathName_FileName[0] = homeCodeBase.getPath(); 
			pathName_FileName[1] = defaultFileName.substring(0, dotOpen) + ".ghtml";
		}		

		// check if filename contains a path and add it to the current one (pathName_FileName[0])
		if (pathName_FileName[1].contains(File.separator)) { // path on fileName not just on href
			int lastPathChar = pathName_FileName[1].lastIndexOf(File.separator);
			String addPath = pathName_FileName[1].substring(0, lastPathChar+1);
			pathName_FileName[0] = pathName_FileName[0].concat(addPath);
			pathName_FileName[1] = pathName_FileName[1].substring(lastPathChar+1);
		} else if (pathName_FileName[1].contains("/")) { // path on fileName not just on href
			int lastPathChar = pathName_FileName[1].lastIndexOf("/");
			String addPath = pathName_FileName[1].substring(0, lastPathChar+1);
			pathName_FileName[0] = pathName_FileName[0].concat(addPath);
			pathName_FileName[1] = pathName_FileName[1].substring(lastPathChar+1);
		}
		return pathName_FileName;
	}

	ImageFile newImageFile(File defaultPathFile, String defaultFileName) throws Exception {
		String defaultPathName  = defaultPathFile.getPath();
		String[] pathName_FileName = resolvedPathName_StringName(defaultPathName, defaultFileName);

		return new ImageFile(pathName_FileName[0], pathName_FileName[1]);
	}

	ImageFile newImageFile(String defaultPathName, String defaultFileName) throws Exception {
		String[] pathName_FileName = resolvedPathName_StringName(defaultPathName, defaultFileName);

		return new ImageFile(pathName_FileName[0], pathName_FileName[1]);
	}

	File newFile(File defaultPathFile, String defaultFileName) throws Exception {
		String defaultPathName  = defaultPathFile.getPath();
		String[] pathName_FileName = resolvedPathName_StringName(defaultPathName, defaultFileName);

		return new File(pathName_FileName[0], pathName_FileName[1]);
	}

	File newFile(String defaultPathName, String defaultFileName) throws Exception {
		String[] pathName_FileName = resolvedPathName_StringName(defaultPathName, defaultFileName);

		return new File(pathName_FileName[0], pathName_FileName[1]);
	}

	/**
	 * Returns the name of the MultiHrefAmulet for multiHrefStr. Tables with "semihrefname" skip
	 * the search and always make a new object; its name is used only when semi is true, otherwise
	 * "MultiHref" plus the object number.
	 */
	private String multiHrefCreator(String multiHrefStr, Hashtable<String, String> hTable, boolean semi) throws Exception
	{  int multiHrefObjNum = 0; boolean newOne=false; String newName=null;
		if (multiHrefList.isEmpty())		newOne=true;  // List empty
		else if (!hTable.containsKey("semihrefname")) {
			int multiHrefMatch = -1;
			MultiHrefAmulet mFunc;
			for (int i = 0; i < multiHrefList.size(); ++i) {
				mFunc = multiHrefList.elementAt(i);
				if (mFunc.equalTo(multiHrefStr)) {
					multiHrefMatch = i;
					break;
				}
			}
			// is the multiHref string on list ?
			if (multiHrefMatch > -1 && multiHrefMatch < multiHrefList.size()) {
				// get object from list
				mFunc = multiHrefList.elementAt(multiHrefMatch);
				multiHrefObjNum = mFunc.getMyObj();
				newName = mFunc.getMyName();
			} else newOne=true;
		}
		else  newOne=true;
		if (newOne) {
			Hashtable<String, String> mFuncParams = new Hashtable<String, String>();
			MultiHrefAmulet mFunc;

			mFuncParams.put("href", multiHrefStr);
			if (hTable.containsKey("semihrefname") && semi) {
				newName = hTable.get("semihrefname").trim();
			}
			else newName = "MultiHref" + uiObjCount;
			mFuncParams.put("NAME",newName);

			// new multiFunc 
			mFunc = new MultiHrefAmulet(mFuncParams, semi);
			cell.addElement(mFunc);
			page.addElement(mFunc);
			multiHrefList.addElement(mFunc);
			// The number is read before the increment, so the name and setMyObj share one value.
			mFunc.setMyObj(uiObjCount);
			multiHrefObjNum = uiObjCount++;
		}
		return newName;
	}

	/**
	 * Finds or creates the radio master for h, adds button dir to it and returns the master's
	 * object number.
	 */
	private int radioChildren (Hashtable<String, String> h, int dir) throws Exception
	{
		RadioMasterAmulet radMaster;

		// call Radio Button listener
		if (!radMasterList.isEmpty()) {
			// search List for matching Master
			int radMasterMatch = -1;
			RadioMasterAmulet radMaster1;
			for (int i = 0; i < radMasterList.size(); ++i) {
				radMaster1 = radMasterList.elementAt(i);
				if (radMaster1.equalTo(h)) {
					radMasterMatch = i;
					break;
				}
			}

			// is the Master on list ?
			int dirIndex;
			if (radMasterMatch > -1 && radMasterMatch < radMasterList.size()) {
				// get master from list
				radMaster = radMasterList.elementAt(radMasterMatch);
			} else {
				// new Master Button Set Master widget
				// set Master value from h here
				dirIndex= uiObjCount++;
				radMaster = new RadioMasterAmulet(h);
				radMaster.setMyObj(dirIndex);
				cell.addElement(radMaster);
				page.addElement(radMaster);
				radMasterList.addElement(radMaster);
				
				// A new master with an init href also gets a listener: h is given NAME from
				// groupname and MASTER from the master's number, so h is changed for the caller.
				if (radMaster.hasInitHref()) {
					//  add initListener to master here
					if (h.containsKey("groupname")) {
						String groupNameStr = h.get("groupname").trim();
						h.put("NAME", groupNameStr);
					} // end if groupname
					// Done before listener, which reads the table it is given.
					h.put("MASTER", (new Integer(dirIndex)).toString());
					listener(h, dirIndex);
				} // end init                              
			} // end master index
		} // end !empty
		else {
			// new Master Button Set Master widget
			// set Master value from h here
			int dirIndex= uiObjCount++;
			radMaster = new RadioMasterAmulet(h);
			radMaster.setMyObj(dirIndex);
			cell.addElement(radMaster);
			page.addElement(radMaster);
			radMasterList.addElement(radMaster);

			if (radMaster.hasInitHref()) {
				//  add initListener to master here
				if (h.containsKey("groupname")) {
					String groupNameStr = h.get("groupname").trim();
					h.put("NAME", groupNameStr);
				} // end if groupname
				h.put("MASTER", (new Integer(dirIndex)).toString());
				listener(h, dirIndex);
			} // end init                              
		} // end else

		// Add button to master Button Set
		radMaster.addButton(dir);
		radMaster.setInitialValue(h);
		return radMaster.getMyObj(); 	
	}

	/**
	 * Makes the single cached bitmap directory once; later calls do nothing. Outside GEMstudio it
	 * must be the first object, so uiObjCount must still be 0.
	 */
	private void createCachedImageDir (Hashtable<String, String> h) throws Exception
	{
		if (cbDirList.isEmpty()) {
			// library flags cached images
			if (!grbGEMstudio) {
				if (uiObjCount != 0)		{
					got_error("CachedImg must be first object in project");
					throw new Exception(grbErrString);
				}
			}
			// start the list 
			CachedBitmapDirAmulet cbDir;
			cbDir = new CachedBitmapDirAmulet(h);
			cbDir.setMyObj(uiObjCount++);
			cell.addElement(cbDir);
 			page.addElement(cbDir);
			cbDirList.addElement(cbDir);
		}
	}

	/*
	* handle cached ID / setup min / max index for Directory
	*/
	private void setCachedImageMinMax(int index) throws Exception
	{
		if (!cbDirList.isEmpty()) {
			// only one object in list
			CachedBitmapDirAmulet cbDir = cbDirList.elementAt(0);
			cbDir.setDirMinMax(index);
		}
	}

	/**
	 * False when no cached directory exists.
	 */
	private boolean isCachedImage(int index) throws Exception
	{
		if (!cbDirList.isEmpty()) {
			// only one object in list
			CachedBitmapDirAmulet cbDir = cbDirList.elementAt(0);
			return (cbDir.isCached(index));
		}
		return false;
}
	/*
	* used by radio buttons to determine internal number
	*/
	private int getInternalNum(Hashtable<String, String> h) throws Exception {
		if (radMasterList.isEmpty())  return 1;
		// search List for matching Master
		int radMasterMatch = -1;
		RadioMasterAmulet radMaster;
		for (int i = 0; i < radMasterList.size(); ++i) {
			radMaster = radMasterList.elementAt(i);
			if (radMaster.equalTo(h)) {
				radMasterMatch = i;
				break;
			}
		}
		// is the Master on list ?
		if (radMasterMatch > -1 && radMasterMatch < radMasterList.size()) {
		// get master from list
			radMaster = radMasterList.elementAt(radMasterMatch);
			return radMaster.slaves(); 
		}
		return 1;
	}

	/*
	* handle Random List request and return Object
	*/
	private int randomObjects(Hashtable<String, String> h) throws Exception {
		int dirIndex;
		MathRndAmulet random;

		if (!randomList.isEmpty()) {
			// search List for matching random generator
			int randomMatch = -1;
			MathRndAmulet random1;
			for (int i = 0; i < randomList.size(); ++i) {
				random1 = randomList.elementAt(i);
				if (random1.equalTo(h)) {
					randomMatch = i;
					break;
				}
			}
			// is the random generator on list ?
			if (randomMatch > -1 && randomMatch < randomList.size()) {
				// get object from list
				random = randomList.elementAt(randomMatch);
			} else {
				// new random generator
				dirIndex= uiObjCount++;
				random = new MathRndAmulet(h);
				random.setMyObj(dirIndex);
				cell.addElement(random);
				page.addElement(random);
				randomList.addElement(random);
			}
		} else {
			// List empty
			dirIndex= uiObjCount++;
			random = new MathRndAmulet(h);
			random.setMyObj(dirIndex);
			cell.addElement(random);
			page.addElement(random);
			randomList.addElement(random);
		}
		return random.getMyObj();
	}

	/**
	 * Only the first call creates a VersionAmulet; later calls ignore h and return the same
	 * number.
	 */
	private int versionObjects(Hashtable<String, String> h) throws Exception {
		if (!versionObjectLoaded)   {
			versionObjectLoaded = true;
			// new instance
			int dirIndex= uiObjCount++;
			VersionAmulet version = new VersionAmulet(h, gCrcProtocolProject);
			version.setMyObj(dirIndex);
			cell.addElement(version);
			page.addElement(version);
			versionObjectNumber = dirIndex;
		}
		return versionObjectNumber;
	}
	
	
	/**
	 * Like versionObjects, one FlashIndexAmulet per instance, and later tables are ignored.
	 */
	private int flashIndexObjects(Hashtable<String, String> h) throws Exception {
		if (!flashIndexObjectLoaded)   {
			flashIndexObjectLoaded = true;
			int dirIndex= uiObjCount++;
			FlashIndexAmulet index = new FlashIndexAmulet(h);
			index.setMyObj(dirIndex);
			cell.addElement(index);
			page.addElement(index);
			flashIndexObjectNumber = dirIndex;
		}
	return flashIndexObjectNumber;
	}

	
	
	
	
	
	
	// hrefViewWidgetConverter:  Filters out HREFs that Control Builder uses.  Most HREFs
	// are started with GEMScript functions.  For example, Control Builder might have:
	// math.random.wordvalue(1234), which really is:
	// amulet:document.randomN.wordvalue(1234).
	// This function creates the document widget and its document and returns the appropriate
	// HREF needed by the target SOC.
	
	String hrefViewWidgetConverter(String hrefString, Hashtable<String, String> h) throws Exception
	{
		String lowStr = hrefString;
		lowStr = lowStr.toLowerCase(Locale.ENGLISH);
		int objNum;
		
		// amulet:math.random.bytevalue
		if(lowStr.startsWith("amulet:math.random.bytevalue") ||
		   lowStr.startsWith("math.random.bytevalue"))
		{
			objNum = randomObjects(h);
			return "Amulet:document.random" + objNum + ".bytevalue()";
		}
		
		// amulet:math.randombyte.value
		if(lowStr.startsWith("amulet:math.randombyte.value") ||
		   lowStr.startsWith("math.randombyte.value"))
		{
			objNum = randomObjects(h);
			return "Amulet:document.random" + objNum + ".value()";
		}
		
		// amulet:math.randombyte.maskedvalue(%yzzzzzzz)
		if(lowStr.startsWith("amulet:math.randombyte.maskedvalue") ||
		   lowStr.startsWith("math.randombyte.maskedvalue"))
		{
			String mvalue;
			int leftParen = lowStr.indexOf("(");
			int rightParen = lowStr.lastIndexOf(")");
			leftParen++;
			
			if(rightParen == -1 || leftParen == rightParen)
			   mvalue = "";
			else
			   mvalue = lowStr.substring(leftParen, rightParen);
			
			objNum = randomObjects(h);
			return "Amulet:document.random" + objNum + ".maskedvalue(" + mvalue + ")";
		}
		
		// amulet:math.randomfilteredbyte.value
		if(lowStr.startsWith("amulet:math.randomfilteredbyte.value") ||
		   lowStr.startsWith("math.randomfilteredbyte.value"))
		{
			objNum = randomObjects(h);
			return "Amulet:document.random" + objNum + ".filteredbytevalue()";
		}
		
		// amulet:math.randomfilteredbyte.maskedvalue(%yzzzzzzz)
		if(lowStr.startsWith("amulet:math.randomfilteredbyte.maskedvalue") ||
		   lowStr.startsWith("math.randomfilteredbyte.maskedvalue"))
		{
			String mvalue;
			int leftParen = lowStr.indexOf("(");
			int rightParen = lowStr.lastIndexOf(")");
			leftParen++;
			
			if(rightParen == -1 || leftParen == rightParen)
			   mvalue = "";
			else
			   mvalue = lowStr.substring(leftParen, rightParen);
			
			objNum = randomObjects(h);
			return "Amulet:document.random" + objNum + ".filteredbytemaskedvalue(" + mvalue + ")";
		}
		
		// amulet:math.random.wordvalue
		if(lowStr.startsWith("amulet:math.random.wordvalue") ||
		   lowStr.startsWith("math.random.wordvalue"))
		{
			objNum = randomObjects(h);
			return "Amulet:document.random" + objNum + ".wordvalue()";
		}
		
		// amulet:math.randomword.value
		if(lowStr.startsWith("amulet:math.randomword.value") ||
		   lowStr.startsWith("math.randomword.value"))
		{
			objNum = randomObjects(h);
			return "Amulet:document.random" + objNum + ".wordvalue()";
		}
		
		// amulet:internal.lostcomm.bytevalue()
		if(lowStr.startsWith("amulet:internal.lostcomm.bytevalue") ||
		   lowStr.startsWith("internal.lostcomm.bytevalue"))
			return "Amulet:internal.timeouts(uart0).value()";
		
		// amulet:internal.lostcommbyte.value()
		if(lowStr.startsWith("amulet:internal.lostcommbyte.value") ||
		   lowStr.startsWith("internal.lostcommbyte.value"))
			return "Amulet:internal.timeouts(uart0).value()";
		
		// amulet:internal.osversion.stringvalue
		if(lowStr.startsWith("amulet:internal.osversion.stringvalue") ||
		   lowStr.startsWith("internal.osversion.stringvalue"))
		{
			objNum = versionObjects(h);
			return "Amulet:document.version" + objNum + ".stringvalue()";
		}
		
		// amulet:internal.osversionstring.value
		if(lowStr.startsWith("amulet:internal.osversionstring.value") ||
		   lowStr.startsWith("internal.osversionstring.value"))
		{
			objNum = versionObjects(h);
			return "Amulet:document.version" + objNum + ".stringvalue()";
		}
		
		// amulet:internal.osversionstring.osmatch
		if(lowStr.startsWith("amulet:internal.osversionstring.osmatch") ||
		   lowStr.startsWith("internal.osversionstring.osmatch"))
		{
			objNum = versionObjects(h);
			return "Amulet:document.version" + objNum + ".osmatch()";
		}
		
		
		
		if(lowStr.startsWith("amulet:internal.filenumber.value") ||
		   lowStr.startsWith("internal.filenumber.value"))
		{
			objNum = flashIndexObjects(h);
			return "Amulet:document.filenumber" + objNum + ".value()";
		}
		
		// functions that have a .gs file
		if(lowStr.contains("gemscript"))
			return hrefControlWidgetConverter(hrefString, h); 
		
		// functions that do not have a .gs file.
		// GPIO(), LCDBackLight(), Internal(), InternalRam(),
		// NOP(), UART0, UART1, UART2, usb
		if(lowStr.startsWith("calendar.") ||
		   lowStr.startsWith("calendarfile.") ||
		   lowStr.startsWith("document.") ||
		   lowStr.startsWith("gpio(") ||
		   lowStr.startsWith("internal.")  ||
		   lowStr.startsWith("internalram.") ||
		   lowStr.startsWith("lcdbacklight.") ||
		   lowStr.startsWith("nop(") ||
		   lowStr.startsWith("uart0.") ||
		   lowStr.startsWith("uart1.") ||
		   lowStr.startsWith("uart2,") ||
		   lowStr.startsWith("usb."))
			return "Amulet:" + hrefString;
		
		// don't know what this href is, just return the original form
		return hrefString;
	}
	
	
	
	
	// hrefControlWidgetConverter:  Filters out HREFs that Control Builder uses.  Most 
	// HREFs are started with GEMScript functions.  For this variant, we have functions
	// with .gs files.  Create all the .gs files will special characters stripped out.
	// Then once the filtered out code is restored, call these functions.
	
	String hrefControlWidgetConverter(String hrefString, Hashtable<String, String> hTable) throws Exception
	{
		// We need to escape semicolons within double quotes since these aren't meant
		// to be seperators for functions that are separated by semicolons.
		// example: "hello, h; h; \; world".e(a, b, "c; \; d; e"); needs to work.
		
		int j = 0;
		while(hrefString.indexOf('"', j) != -1)
		{
			int opening = hrefString.indexOf('"', j);
			int closing = hrefString.indexOf('"', opening + 1);
			String inQuotes = hrefString.substring(opening, closing);
			inQuotes = inQuotes.replaceAll(";", "\002");
			String left = hrefString.substring(0, opening);
			String right = hrefString.substring(closing);
			hrefString = left + inQuotes + right;	
			j = closing + 1;
		}
		

		
		// Now escape the semicolons prefixed with '\'.  The routine to recombine the
		// URL's that were separated into multiple HREFs is aware of this character so
		// we do not want to trash it here.
		
		hrefString = hrefString.replaceAll("\\\\" + ";", "\002");
		
		if(hrefString.indexOf(";") != -1)
		{
			// Parse out the HREF list into discrete files
			
			StringTokenizer hrefTok = new StringTokenizer(hrefString, ";", false);
			String[] hrefStrArray = new String[hrefTok.countTokens()];
			int count = 0;
			
			
			while(hrefTok.hasMoreTokens())
			{
				String tempHrefStr = new String(hrefTok.nextToken());
				tempHrefStr = tempHrefStr.replaceAll("\002", ";");
				
				hrefStrArray[count] = hrefCommaCheck(
						convertHrefToFileNumber(tempHrefStr.trim()), hTable);
				count++;
			}
			
			
			StringBuffer tempHref = new StringBuffer("");
			tempHref.append(hrefStrArray[0]);
			
			for(int i = 1; i < count; i++)
			{
				tempHref.append('\u0006');
				tempHref.append(hrefStrArray[i]);
			}
			
			// has this multi-HREF already appeared in this section?
			// if not create the .href file.
			
			String multiHrefName = multiHrefCreator(tempHref.toString(), hTable, true);
			
			// We do not want a reference to the document, but the document.
			
			return "amulet:document." + multiHrefName + ".forceHit()";
		}
		
		hrefString = hrefString.replaceAll("\002", ";");
		return hrefCommaCheck(hrefString, hTable);
	}
	
	
	
	
	// hrefCommaCheck:  Splits a comma separated list of HREFs into discrete HREFs
	// and combines them into one multi-HREF so that all of them are run.
	
	String hrefCommaCheck(String hrefString, Hashtable<String, String> hTable) throws Exception
	{
		// first escape all strings that are within double quotes.
		// example: ab("a, b, c", 64) needs to work correctly.
		
		String tmpString = hrefString;
		int j = 0;
		while(tmpString.indexOf('"', j) != -1)
		{
			int opening = tmpString.indexOf('"', j);
			int closing = tmpString.indexOf('"', opening + 1);
			String inQuotes = tmpString.substring(opening, closing);
			inQuotes = inQuotes.replaceAll(",", "\002");
			String left = tmpString.substring(0, opening);
			String right = tmpString.substring(closing);
			hrefString = left + inQuotes + right;	
			tmpString = hrefString;
			j = closing + 1;
		}
		
		
		
		// Now escape the commas prefixed with '\'.  The routine to recombine the
		// URL's that were separated into multiple HREFs is aware of this character
		// so leave it alone.
		
		hrefString = hrefString.replaceAll("\\\\" + ",", "\002");
		
		if(hrefString.indexOf(",") != -1)
		{
			// Parse out the HREF list into discrete files
			
			StringTokenizer hrefTok = new StringTokenizer(hrefString, ",", false);
			String[] hrefStrArray = new String[hrefTok.countTokens()];
			int count = 0;
			
			while(hrefTok.hasMoreTokens())
			{
				String tempHrefStr = new String(hrefTok.nextToken());
				tempHrefStr = tempHrefStr.replaceAll("\002", ",");
				hrefStrArray[count] = convertHrefToFileNumber(tempHrefStr.trim());
				count++;
			}
			
			
			StringBuffer tempHref = new StringBuffer("");
			tempHref.append(hrefStrArray[0]);
			
			for(int i = 1; i < count; i++)
			{
				tempHref.append('\u0005');
				tempHref.append(hrefStrArray[i]);
			}
			
			// has this multi-HREF already appeared in this section?
			// if not create the .href file.
			
			String multiHrefName = multiHrefCreator(tempHref.toString(), hTable, false);
			
			// We do not want a reference to the document, but the document.
			
			return "amulet:document." + multiHrefName + ".forceHit()";
		}
		
		hrefString = hrefString.replaceAll("\002", ",");
		return convertHrefToFileNumber(hrefString);
	}
	
	
	
	
	// convertHrefToFileNumber:  Converts a single HREF into a form that the SOC
	// understands.  Page jumps call internalfile_relocate() with the canonical
	// path and the file number; other files use internalfile().
	
	// Relative paths are resolved against the current codeBase.
	
	String convertHrefToFileNumber(String hrefString) throws Exception
	{
		String lowString = hrefString.toLowerCase(Locale.ENGLISH);
		
		if(lowString.startsWith("amulet:"))
			return hrefString;
		
		if(lowString.startsWith("arc") && lowString.endsWith(".bin"))
		{
			File hrefFile = newFile(getCurrentOSDir(), hrefString);
			int fileNumber = newHREF(hrefFile);
			fileNumber += baseHREF;
			
			return "amulet:internalfile(" + fileNumber + ")";
		}
		
		if(lowString.endsWith(".ghtml") ||
		   lowString.startsWith("gemstudio"))
		{
			if(gCompileOnePage)
				return "amulet:nop()";
			
			File hrefFile = newFile(codeBase.getPath(), hrefString);
			
			int fileNumber = newHREF(hrefFile);
			fileNumber += baseHREF;

			return "amulet:internalfile_relocate("  + 
				hrefFile.getCanonicalPath() + "(" + fileNumber + "))";
		}
		
		if(lowString.endsWith(".open") ||
		   lowString.endsWith(".open()"))
		{
			if(gCompileOnePage)
				return "amulet:nop()";
			
			File hrefFile = newFile(codeBase.getPath(), hrefString);
			
			int fileNumber = HREFindex(hrefFile);	
			if(fileNumber != -1)
				fileNumber += baseHREF;
			else
				throw new Exception(hrefString + " is calling a page that does not exist.");
  
			return "amulet:internalfile_relocate(" +
				hrefFile.getCanonicalPath() + "(" + fileNumber + "))";
		}
		
		if(lowString.endsWith(".htm") ||
		   lowString.endsWith(".html") ||
		   lowString.endsWith(".ahtml") ||
		   lowString.endsWith(".bin") ||
		   lowString.endsWith(".bina") ||
		   lowString.endsWith(".goto") ||
		   lowString.endsWith(".goto()") ||
		   lowString.endsWith(".jump") ||
		   lowString.endsWith(".jump()") )
		{
			if(gCompileOnePage)
				return "amulet:nop()";
			
			File hrefFile = newFile(codeBase.getPath(), hrefString);
			
			int fileNumber = newHREF(hrefFile);
			fileNumber += baseHREF;
			
			
			return "amulet:internalfile(" + fileNumber + ")";
		}
		
		
		// GEMScript functions that do not have a .gs file associated with it.
		// add an Amulet: to the start and we're off.
		
		if( lowString.startsWith("back(") ||
		    lowString.startsWith("calendar.") ||
		    lowString.startsWith("calibrate(") ||
		    lowString.startsWith("clearlcd(") ||
		    lowString.startsWith("disabledraw(") ||
		    lowString.startsWith("document.") ||
		    lowString.startsWith("enabledraw(") ||
		    lowString.startsWith("filenumber(") ||
		    lowString.startsWith("gpio(") ||
		    lowString.startsWith("internal.") ||
		    lowString.startsWith("internalram.") ||
		    lowString.startsWith("language.") ||
		    lowString.startsWith("lcdbacklight.") ||
		    lowString.startsWith("lcdcontroller.") ||
		    lowString.startsWith("lowpower.") ||
		    lowString.startsWith("nop(") ||
		    lowString.startsWith("spi(") ||
		    lowString.startsWith("uart0.") ||
		    lowString.startsWith("uart1.") ||
		    lowString.startsWith("uart2,") ||
		    lowString.startsWith("usb.") )
		{
			return "Amulet:" + hrefString;
		}
		
		return hrefString;
	}
	
	
	private void gotBASEFONT(String tag) throws Exception
	{
		parseAttributes(tag);
		if(Attributes.containsKey("SIZE")){
			String sizeStr = Attributes.get("SIZE");
			fontSizeBase = Integer.parseInt(sizeStr);
			if(fontSizeBase>99)
				fontSizeBase=99;
			if(fontSizeBase<1)
				fontSizeBase=1;
			fontSize=fontSizeBase;
			fontSizeStack.removeAllElements();
			fontSizeStack.push(new Integer(fontSize));
		}	
	}
	

	private int getFontIndex(int fSize, String fName) throws Exception
	{
		StringBuffer baseFaceBuf = new StringBuffer();
		String fontExtension = ".auf";
		boolean localFont = false;
		
		fSize = convertHTMLSizeToPointSize(fSize);

		baseFaceBuf.append(fName);
		
		// Font compression
		if( (fSize & 0x8000) == 0x8000){
			fSize &= ~0x8000;
			fontExtension = ".aauf";
		}
		
		// Extract local font flag and clear
		if( (fSize & 0x10000) == 0x10000){
			fSize &= ~0x10000;
			localFont = true;
		}
		
		baseFaceBuf.append("_");
		baseFaceBuf.append(fSize);
		baseFaceBuf.append(fontExtension);
		
		
        File f = new File(homeFolder, baseFaceBuf.toString());
		
        if( localFont && f.exists())	//local flag
			return newFontFile(f);
		else{
			if(localFont == true){
				
				StringBuffer altFaceBuf = new StringBuffer();
				altFaceBuf.append("Fonts/");
				altFaceBuf.append(fName);
				altFaceBuf.append("_");
				altFaceBuf.append(fSize);
				altFaceBuf.append(fontExtension);
				File af = new File(homeFolder, altFaceBuf.toString());
				if(af.exists() && gAmuletOSProject == false)
		    		return newFontFile(af);
			}
		}

		// Retrieve font from the common data folder
		StringBuffer faceBuf = new StringBuffer();
		faceBuf.append("Fonts/");
		faceBuf.append(fName);
		faceBuf.append("_");
		faceBuf.append(fSize);
		faceBuf.append(fontExtension);
        
        return newFontFile(new File(common_data_config_path, faceBuf.toString()));
	}
	
	
	public int convertHTMLSizeToPointSize(int fs)
	{
		switch( fs ){
			case 1:
				fs = 8;
				break;
			case 2:
				fs =10;
				break;
			case 3:
				fs =12;
				break;
			case 4:
				fs =14;
				break;
			case 5:
				fs =18;
				break;
			case 6:
				fs =24;
				break;
			case 7:
				fs =36;
				break;
		
		}
		return fs;
	}
	private void addPalette() throws Exception
	{
		if (gPaletteAdded==true)
			return;
		gPaletteAdded=true;
		if(gDispType == 4)
		{
			if (gPaletteNamePage=="")
			{
				File pf = getPaletteFile(gPaletteName);

				gPaletteIndex = newHREF(pf);	
				gPaletteIndex += baseHREF;

				grb_currentFullPaletteName=pf.getCanonicalPath();
			}
			else
			{
				File pf = getPaletteFile(gPaletteNamePage);

				gPaletteIndexPage = newHREF(pf);	
				gPaletteIndexPage += baseHREF;


				grb_currentFullPaletteName=pf.getCanonicalPath();
			}
			
		}
	}
	
	
	private void loadPalette(String paletteName) throws Exception
	{
		File pf = getPaletteFile(paletteName);


		Vector<Integer> bytes = new Vector<Integer>();
		try{
			BufferedInputStream is = new BufferedInputStream(
					new FileInputStream(pf));	      

			for(int tmpByte = is.read(); tmpByte != -1; tmpByte = is.read())
			{
				bytes.addElement(new Integer(tmpByte));
			}

			is.close();
		
			// validate header
			int j = 0;
			int i = 0;
			for(; i < 4; i++)
		    {
		         if(bytes.elementAt(i).intValue() != palHdr[i])
		         {
		        	 is.close();
		        	 throw new Exception(paletteName+", not a valid .pal file. Invalid .pal header.");
		         }
		    }
		   
			
			for(i = 8; i < 16; i++)
			{
			    if(bytes.elementAt(i).intValue() != palHdr[i])
			    {
			    	is.close();
			    	throw new Exception(paletteName+", not a valid .pal file. Invalid .pal header.");
			    }
			}
			

			for(i = 24; i < bytes.size(); i += 4)
			{
				 if( j < 256 )
			    	gCurrentPal[j++] = (bytes.elementAt(i).intValue())|
			        				     (bytes.elementAt(i + 1).intValue() << 8)|
			        				     (bytes.elementAt(i + 2).intValue() << 16);
			}
			
			while(j < 256)
			    gCurrentPal[j++] = 0;
			
			return;
		}

		catch(Exception e)
		{
			got_error("Palette SRC file, " + paletteName + ", not found.");
			throw new Exception( grbErrString);
		}
	}
	
	
	private File getPaletteFile(String palName) throws Exception
	{
		if (grbGEMstudio)
		{
			File gsf = newFile("", palName);
			if(gsf.exists())
		    	return gsf;
			
			StringBuffer palBuf = new StringBuffer();
			palBuf.append("Palettes/");
			palBuf.append(palName);
	        File pf = new File(globalConfigPath, palBuf.toString());
				        
	        if( pf.exists()==false)
	        {
	        	got_error("Could not find palette file, " + palName);
	        	grb_error=-1;
	    		throw new Exception( grbErrString);
	        }
	        return pf;
		}
		else
		{
			String basePath = homeFolder.getPath();
	        File f = newFile(basePath, palName);
	        if(f.exists())
	        	return f;
		        
	        // Not found relative to the homeFolder, try the name as given.
	        
	        File gsf = newFile("", palName);
	        if(gsf.exists())
		    	return gsf;
		    
	        // Look in the Palettes subfolder of the homeFolder
	        StringBuffer altPalBuf = new StringBuffer();
	        altPalBuf.append("Palettes/");
	        altPalBuf.append(palName);
	        File apf = new File(homeFolder, altPalBuf.toString());
	        if(apf.exists())
	    		return apf;
	        
	        // Now branching out to the global palette folder
	        
	        StringBuffer palBuf = new StringBuffer();
			palBuf.append("Palettes/");
			palBuf.append(palName);
	        File pf = new File(globalConfigPath, palBuf.toString());
				        
	        if( pf.exists()==false)
	        {
	        	got_error("Could not find palette file, " + palName);
	        	grb_error=-1;
	    		throw new Exception( grbErrString);
	        }
	        
	        return pf;
		}
	}
	
	
	private void gotBig(String tag) throws Exception
	{
		if(tag.charAt(0) !='/'){
			fontSizeStack.push(new Integer(fontSize));
			fontSize++;
			if(fontSize>99)
				fontSize=99;
			if(fontSize<1)
				fontSize=1;
		}
		else{
			if(fontSizeStack.empty() == false)
				fontSize=fontSizeStack.pop().intValue();
			else
				fontSize=fontSizeBase;
		}	
	}
	
	
	private void gotBold(String tag)
	{
		if(tag.charAt(0) != '/')
		{
			fontStyleStack.push(new Integer(fontStyle));
			fontStyle = (fontStyle | 1);
		}
		else
		{
			if(!fontStyleStack.empty())
				fontStyle = (fontStyleStack.pop().intValue());
			else
				fontStyle = (fontStyle & (~1));
		}	
		appendLabelStyle();
	}
	
	
	private void gotItalic(String tag)
	{
		if(tag.charAt(0) != '/')
		{
			fontStyleStack.push(new Integer(fontStyle));
			fontStyle = (fontStyle | 2);
		}
		else
		{
			if(!fontStyleStack.empty())
				fontStyle = (fontStyleStack.pop().intValue());
			else
				fontStyle = (fontStyle & (~2));
		}	
		appendLabelStyle();
	}
	

	private void gotSTRIKE(String tag)
	{
		if(tag.charAt(0) != '/')
		{
			fontStyleStack.push(new Integer(fontStyle));
			fontStyle = (fontStyle | 4);
		}
		else
		{
			if(!fontStyleStack.empty())
				fontStyle = (fontStyleStack.pop().intValue());
			else
				fontStyle = (fontStyle & (~4));
		}	
		appendLabelStyle();
	}
	
	


	private void gotUnderline(String tag)
	{
		if(tag.charAt(0) != '/')
		{
			fontStyleStack.push(new Integer(fontStyle));
			fontStyle = (fontStyle | 8);
		}
		else
		{
			if(!fontStyleStack.empty())
				fontStyle = (fontStyleStack.pop().intValue());
			else
				fontStyle = (fontStyle & (~8));
		}	
		appendLabelStyle();
	}
	

	private void appendLabelStyle(){
	}

	/** Parse tokens from Tokenizer into objects
	* @param token	token passed from Tokenizer
	*/
	private void gotAnchor (String token) throws Exception {
		// Only an opening tag inside a cell builds a widget; a closing tag with no current cell is
		// ignored, and an opening tag with no cell falls through and does nothing.
		if (( token.charAt (0) != '/' ) && cell != null) {
			parseAttributes (token);
			
			if (Attributes.containsKey ("STYLE")) {
				parseDivAttributes (Attributes.get ("STYLE"));
			}

			if (Attributes.containsKey ("ID")) {
				String cssID = Attributes.get ("ID");
				if (cssEmbeddedStyles.containsKey (cssID)) {
					parseDivAttributes (cssEmbeddedStyles.get (cssID));
				}
			}
			if (Attributes.containsKey ("CLASS")) {
				String cssID = Attributes.get ("CLASS");
				if (cssEmbeddedStyles.containsKey (cssID)) {
					parseDivAttributes (cssEmbeddedStyles.get (cssID));
				}
			}

			// Style sources apply in order: inline STYLE, then the ID rule, then the CLASS rule,
			// then the rule for A, each through parseDivAttributes.
			if (cssEmbeddedStyles.containsKey ("A")) {
				parseDivAttributes (cssEmbeddedStyles.get ("A"));
			}

			// Key case is adjusted here, after all CSS is merged and before the HREF lookups
			// below.
			AttributesKeysToLowerCase();

			
			if (Attributes.containsKey ("HREF")) {
				Attributes.put ("href", hrefControlWidgetConverter (
					Attributes.get ("HREF"), Attributes));
				// href0 holds the same converted target as href, so indexed targets begin at 0
				// even when only HREF is given.
				Attributes.put ("href0", hrefControlWidgetConverter (
					Attributes.get ("HREF"), Attributes));
				
				boolean moreHrefs = true;
				int hrefCnt = 0;
				// Indexed targets are read in sequence from HREF0 upward and stop at the first
				// missing index, so with HREF0, HREF1 and HREF3 the HREF3 is never converted.
				while (moreHrefs)
				{
					if (Attributes.containsKey ("HREF" + hrefCnt)) {
						Attributes.put ("href" + hrefCnt, 
							hrefControlWidgetConverter (
								Attributes.get ("HREF" + hrefCnt), Attributes));
						hrefCnt++;
					} else {
						moreHrefs = false;
					}
				}
				if (Attributes.containsKey ("ELSE")) {
					Attributes.put ("else", hrefControlWidgetConverter (
						Attributes.get ("ELSE"), Attributes));
				}
				if (Attributes.containsKey ("TRIGGER")) {
					Attributes.put ("trigger0", Attributes.get ("TRIGGER"));
				}


				AnchrAmulet	anc = new AnchrAmulet (Attributes, gBackgroundColor);
				// The anchor's slot in the cell is saved so the closing tag can gather every
				// widget added after it.
				anchorIndex = cell.size();
				
				//move link to contents of cell
				cell.addElement (anc);

				page.addElement (anc);

				// The widget index is taken before the post-increment, so the first widget on a
				// page gets 0.
				int dirIndex = uiObjCount++;
				anc.setMyObj (dirIndex);

				// ONVAR takes precedence: when it is present, ONTIME only sets the listener's
				// update rate and no timeout is set on the anchor.
				if (Attributes.containsKey ("ONVAR")) {
					// Update rate used when ONVAR is present but ONTIME is not.
					String tf = "0.50";
					String varHref = Attributes.get ("ONVAR");
					Hashtable<String, String> anchorVarParams = new Hashtable<String, String>();
					anchorVarParams.clear();
					if (Attributes.containsKey ("NAME")) {
						anchorVarParams.put ("NAME", Attributes.get ("NAME"));
					}
					anchorVarParams.put ("href", hrefViewWidgetConverter (varHref, Attributes));
					if (Attributes.containsKey ("ONTIME")) {
						tf = Attributes.get ("ONTIME");
					}
					anchorVarParams.put ("updaterate", tf);

					listener (anchorVarParams, dirIndex);
				} else if (Attributes.containsKey ("ONTIME")) {
					//register this anchor with the scheduler
					String timer = Attributes.get ("ONTIME");
					anc.setTimeout (timer);
				}

				// Colour, IR flag, name, size and style are each pushed once here and popped once
				// at the closing anchor, so link text styling ends with the link.
				fontColorStack.push (new Integer(fontColor));
				fontColorIRStack.push(new Integer((fontColor_useIR ? 1 : 0)));
				// Link text starts in the page link colour; a COLOR attribute overrides it.
				fontColor = gLinkColor;

				if (Attributes.containsKey ("COLOR")) {
					String fontClrStr = Attributes.get ("COLOR").trim().toLowerCase (Locale.ENGLISH);
					// An internal-RAM colour is stored as an index from getArgumentInt rather than
					// a 24-bit value, and fontColor_useIR tells the two apart.
					if( fontClrStr.startsWith( "amulet:internalram.color" ) ) {
						fontColor_useIR = true;
						fontColor = Merlinator.getArgumentInt(fontClrStr);
					} else {                                    
						fontColor_useIR = false;
						fontColor = colorTo24Bit (Attributes.get ("COLOR"));
					}
				}

				fontNameStack.push(new String (fontName));
				if( Attributes.containsKey( "FONT-FAMILY" ) )
				{
					String tempFN = Attributes.get("FONT-FAMILY");
					StringTokenizer fontTok = new StringTokenizer(tempFN,",",false);
					// Only the first name in a comma-separated family list is used, as given;
					// nextToken throws if the value holds only commas or is empty.
					fontName = fontTok.nextToken();
				}

				fontSizeStack.push (new Integer (fontSize));
				if (Attributes.containsKey ("FONT-SIZE")) {
					fontSize = fontSizePicker (Attributes.get ("FONT-SIZE"));
				}

				fontStyleStack.push (new Integer(fontStyle));
				if (Attributes.containsKey("FONT-STYLE")) {
					String styleStr = Attributes.get ("FONT-STYLE");			
					if (styleStr.equalsIgnoreCase ("italic")) {
						fontStyle |= 2;		//italic
					}
				}

				if (Attributes.containsKey ("TEXT-DECORATION")) {
					String txtDec = Attributes.get ("TEXT-DECORATION");
					if (txtDec.equalsIgnoreCase ("none")) {
					} else if (txtDec.equalsIgnoreCase ("dottedUnderline")) {
						// 0xa0 sets bits 0x80 and 0x20, distinct from the plain underline bit 8.
						fontStyle |= 0xa0;	//dotted underline
					} else {
						fontStyle |= 8;		//underline
					}
				} else {
					//underline anchor text as is the case for majority of the Web
					fontStyle |= 8;
				}

				if (Attributes.containsKey ("FONT-WEIGHT")) {
					String styleStr = Attributes.get ("FONT-WEIGHT");	
					if (styleStr.equalsIgnoreCase ("bold")) {
						fontStyle |= 1;		//bold
					}
				}
				return;
			}
			// Reached only when an opening anchor has no HREF.
			throw new Exception ("Missing HREF in anchor");
		}
		else if( cell != null )
		{
			// Anchor content is collected only when vHREF holds entries and an opening anchor
			// recorded its slot.
			if( vHREF.isEmpty() == false )
			{
				if( anchorIndex != -1 )
				{
					//got end anchor
					Vector<GenericWidget> v = new Vector<GenericWidget>();
					// Starts after the anchor itself, so the anchor is not its own content.
					for( int i = (anchorIndex+1); (i < cell.size()); i++ )
					{
						v.addElement( (GenericWidget)cell.elementAt(i));
					}
					AnchrAmulet a = (AnchrAmulet)cell.elementAt(anchorIndex);
					
					a.setAnchorObjects(v);
				}
			}
			
			if( fontColorStack.empty() == false )
				fontColor = (fontColorStack.pop()).intValue();
			
			if( fontColorIRStack.empty() == false )
				fontColor_useIR = ((fontColorIRStack.pop()).intValue() == 1);
			
			if( fontSizeStack.empty() == false )
				fontSize = (fontSizeStack.pop()).intValue();
			
			if( fontStyleStack.empty() == false )
				fontStyle = (fontStyleStack.pop()).intValue();
			
			if( fontNameStack.empty() == false )	
				fontName = fontNameStack.pop();
			
			// Cleared so a later stray closing tag cannot reattach content to this anchor.
			anchorIndex = -1;
		}
	}
	
	
	private void gotArea (String token) throws Exception {
		// AREA is accepted only between MAP tags, where mapCurrent holds the map name.
		if (mapCurrent != null) {
			parseAttributes (token);
			AttributesKeysToLowerCase();
			if (Attributes.containsKey ("SHAPE")) {
				String shape = (String)Attributes.get ("SHAPE");
				if (shape.equalsIgnoreCase ("rect")) {
					Attributes.put ("MAP", mapCurrent);
					if (Attributes.containsKey ("HREF")) {
						Attributes.put ("href",Attributes.get ("HREF"));
						// A clone is stored because the Attributes table is reused by each parsed
						// tag.
						mapList.addElement ((Hashtable<String, String>)Attributes.clone ());
					} else {
						throw new Exception ("Missing HREF in map area");
					}
				} else {
					// Only rectangular areas are supported; any other shape aborts parsing.
					throw new Exception ("SHAPE=" + shape + " not supported (only SHAPE=Rect allowed)");
				}
			} else {
				throw (new Exception ("Missing SHAPE attribute in <"+ token + ">"));
			}
		} else {
			throw (new Exception ("<AREA> not allowed outside of <MAP>...</MAP>"));
		}
	}
	
	/** Handle line breaks
	* @param token	token passed from Tokenizer
	*/
	
	private void gotBreak (String token) throws Exception {
		if (cell != null) {
			// The break takes the current font index so its height follows the active font.
			fontIndexRel = getFontIndex(fontSize, fontName  );
			lineBreak brk = new lineBreak (fontIndexRel, fontStyle, vFonts );
			cell.addElement( brk );
			page.addElement( brk );
		}
	}
	
	/** Handle HTML tags
	* @param token	token passed from Tokenizer
	*/
	
	private void gotHTML (String token) {
		// Only the opening HTML tag resets state; the closing tag changes nothing.
		if (token.charAt (0) != '/') {
			//give all variables default values to ensure start afresh for a new page
			dir.removeAllElements();
			textAlignment.removeAllElements();
			tbl = null;
			cell = null;
			uiObjCount = 0;
			allowMETA = false;
			paragraphCount = 0;
			inApplet = false;
			labelCount = 0;

			gPaletteAdded = false;

			tableStack.removeAllElements();
			divStack.removeAllElements();
			
			//initialise table point
			TableOrg.setLocation (0,0);

			fontStyle = 0;
			fontStyleStack.removeAllElements();
			// Each font stack is seeded with the page default, so the closing BODY pop restores
			// it.
			fontStyleStack.push (new Integer (fontStyle));

			fontSizeBase = 3;
			fontSize	  = fontSizeBase;
			fontSizeStack.removeAllElements();
			fontSizeStack.push (new Integer (fontSize));

			//current page's default text colours
			fontColor = fontColorBase;
			fontColor_useIR = false;
			fontColorStack.removeAllElements();
			// fontColorBase may have been changed by an earlier BODY TEXT attribute, since it is
			// static.
			fontColorStack.push(new Integer (fontColor));
			fontColorIRStack.removeAllElements();
			fontColorIRStack.push(new Integer (fontColor_useIR ? 1 : 0));
			
			fontName = fontNameDefault;
			fontNameStack.removeAllElements();
			fontNameStack.push( new String( fontName ) );
			
			//input widgets:
			uartList.removeAllElements();
			iwcList.removeAllElements();
			multiHrefList.removeAllElements();
			radMasterList.removeAllElements();
			randomList.removeAllElements();
			
		//maps
			mapImages.clear();
			mapList.removeAllElements();
		
		//page widget list
			page.removeAllElements();
			mapCurrent = null;
			
			//remove old embedded stylesheet
			cssEmbeddedStyles.clear();
			
		}
	}

	/** Handle BODY tags
	* @param token	token passed from Tokenizer
	*/
	
	private void gotBODY (String token) throws Exception {
		// On closing BODY the font state is restored and every container computes its object
		// coordinates once the whole page is known.
		if( token.charAt( 0 ) == '/' ) {
			useText = false;
			if( fontColorStack.empty() == false )
				fontColor = (fontColorStack.pop()).intValue();
			
			if( fontColorIRStack.empty() == false )
				fontColor_useIR = ((fontColorIRStack.pop()).intValue() == 1);
			
			if( fontSizeStack.empty() == false )
				fontSize = (fontSizeStack.pop()).intValue();
			
			if( fontStyleStack.empty() == false )
				fontStyle = (fontStyleStack.pop()).intValue();
			
			if( fontNameStack.empty() == false )	
				fontName = fontNameStack.pop();
			
			Enumeration<Table> e = dir.elements();
			while( e.hasMoreElements() ) {
				Object obj = e.nextElement();
				if( obj instanceof Table ) {
					tbl = (Table)obj;
					tbl.objCoordinates();
					// tbl is cleared after each container so no later tag treats it as current.
					tbl = null;
				}
			}

			return;
		}

		parseAttributes( token );
		if( Attributes.containsKey( "STYLE" ) ) {
			parseDivAttributes( Attributes.get( "STYLE" ) );
		}
		if( Attributes.containsKey( "ID" ) ) {
			String cssID = Attributes.get( "ID" );
			if( cssEmbeddedStyles.containsKey( cssID ) ) {
				parseDivAttributes( cssEmbeddedStyles.get( cssID ) );
			}
		}

		if( Attributes.containsKey( "CLASS" ) ) {
			String cssID = Attributes.get( "CLASS" );
			if( cssEmbeddedStyles.containsKey( cssID ) ) {
				parseDivAttributes( cssEmbeddedStyles.get( cssID ) );
			}
		}

		// The BODY rule from the stylesheet is applied last, after inline STYLE, ID and CLASS.
		if( cssEmbeddedStyles.containsKey( "BODY" ) ) {
			parseDivAttributes( cssEmbeddedStyles.get( "BODY" ) );
		}
				
		StringBuffer outStr = new StringBuffer();
		//process any current global attributes
		if( Attributes.containsKey( "ALINK" ) ) {
			gALinkColor = colorTo24Bit (Attributes.get( "ALINK" ) );
			outStr.append( "Active Link Color: " + Attributes.get( "ALINK" ) + "\r\n" );
		}

		if( Attributes.containsKey( "BACKGROUND" ) )
		{
			outStr.append( "Background Image URL: " + Attributes.get( "BACKGROUND" ) + "\r\n" );
		}

		if( Attributes.containsKey( "BGCOLOR" ) ) {
			String bgClrStr = Attributes.get( "BGCOLOR" ).trim().toLowerCase (Locale.ENGLISH);
			if( bgClrStr.startsWith( "amulet:internalram.color" ) ) {
				// 0xFF marks the background as an internal-RAM colour; the index goes to
				// gBgColor_IR_index and gBackgroundColor stays unchanged.
				gBgColor_useIR = 0xFF;
				gBgColor_IR_index = Merlinator.getArgumentInt(bgClrStr);
			} else {                                    
				gBgColor_useIR = 0;
				gBackgroundColor = colorTo24Bit (bgClrStr);
			}
			outStr.append( "Background Color: " + Attributes.get( "BGCOLOR" ) + "\r\n" );
		}
		if( Attributes.containsKey( "LINK" ) ) {
			gLinkColor = colorTo24Bit (Attributes.get( "LINK" ));
			outStr.append( "Link Color: " + Attributes.get( "LINK" ) + "\r\n" ) ;
		}
		if( Attributes.containsKey( "TEXT" ) ) {
			// TEXT changes the static base colour, which also becomes the default for later pages
			// reset by the HTML tag.
			fontColorBase = colorTo24Bit (Attributes.get( "TEXT" ));
			outStr.append( "Text Color: " + Attributes.get( "TEXT" ) + "\r\n" );
		}
		if( Attributes.containsKey( "VLINK" ) ) {
			gVLinkColor = colorTo24Bit (Attributes.get( "VLINK" ));
			outStr.append( "Visited Link Color: " + Attributes.get( "VLINK" ) + "\r\n" );
		}
		outStr.length();
		// These pushes pair with the pops at the closing BODY tag.
		fontColorStack.push( new Integer( fontColor ) );
		fontColorIRStack.push( new Integer( fontColor_useIR ? 1 : 0 ) );
		if( Attributes.containsKey( "COLOR" ) )	{
			String fontClrStr = Attributes.get( "COLOR" ).trim().toLowerCase(Locale.ENGLISH);
			if( fontClrStr.startsWith( "amulet:internalram.color" ) ) {
				fontColor_useIR = true;
				fontColor = Merlinator.getArgumentInt(fontClrStr);
			} else {                                    
				fontColor_useIR = false;
				fontColor = colorTo24Bit (Attributes.get("COLOR"));
			}
		}
		fontNameStack.push( new String( fontName ) );
		if( Attributes.containsKey( "FONT-FAMILY" ) ) {
			String tempFN = Attributes.get("FONT-FAMILY");
			StringTokenizer fontTok = new StringTokenizer( tempFN, ",", false );
			fontName = fontTok.nextToken();
		}
		fontSizeStack.push(new Integer( fontSize ) );
		if( Attributes.containsKey( "FONT-SIZE" ) ) {
			fontSize = fontSizePicker (Attributes.get("FONT-SIZE"));
		}
		fontStyleStack.push( new Integer( fontStyle ) );
		if( Attributes.containsKey( "FONT-STYLE" ) ) {
			String styleStr = Attributes.get( "FONT-STYLE" );			
			if( styleStr.equalsIgnoreCase( "italic" ) ) {
				fontStyle |= 2;		//italic
			}
		}
		
		if( Attributes.containsKey( "FONT-WEIGHT" ) ) {
			String styleStr = Attributes.get( "FONT-WEIGHT" );	
			if( styleStr.equalsIgnoreCase( "bold" ) ) {
				fontStyle |= 1;		//bold
			}
		}
		if( Attributes.containsKey( "TEXT-DECORATION" ) ) {
			String styleStr = Attributes.get( "TEXT-DECORATION" );	
			// A value of none leaves the style bits unchanged; unlike anchors, BODY adds no
			// underline by default.
			if( styleStr.equalsIgnoreCase( "none" ) != true ) {
				if( styleStr.equalsIgnoreCase( "dottedUnderline" ) == true ) {
					fontStyle |= 0xa0;	//dotted underline
				} else {
					fontStyle |= 8;		//underline
				}
			}
		}
	}

	/** Handle center tags
	* @param token	token passed from Tokenizer
	*/
	
	private void gotCENTER (String token) {
		if( token.charAt( 0 ) != '/' ) {
			// Alignments nest, so the closing CENTER restores the enclosing alignment; an
			// unmatched closing tag is ignored.
			textAlignment.push( "center" );
		} else if( textAlignment.empty() == false ) {
			textAlignment.pop();
		}
	}

	private void gotSTYLE (String token) throws Exception {
		if (token.charAt (0) != '/') {
			parseAttributes (token);
			// Marks that an embedded stylesheet is being read, so following text is not treated as
			// page text.
			useCSS = true;
			useText = false;
			return;
		}
		useCSS = false;
	}

    private void gotAmuletOS(String tag) throws Exception {
        parseAttributes(tag);
        if (Attributes.containsKey("URL")) {
            String rawFileName = Attributes.get("URL");
            String basePath = homeCodeBase.getPath();
            // replace with the core specific %OSVER% mapping in the OS Tag.
            // high performance cores use a split OS version file mapping.
            if (rawFileName.contains("%OSVER%")) {
                if (isHighPerformanceCore()) {
                    // ARCSD files are skipped on high performance cores
                    if(rawFileName.contains("ARCSD")) return;
                    if (gAmuletCore == 2)
                        rawFileName =  rawFileName.replaceAll("%OSVER%", OSVersNum + ".agb5d2");
                    else if (gAmuletCore == 3)
                        rawFileName =  rawFileName.replaceAll("%OSVER%", OSVersNum + ".agb5d3");
                }
                // core type 0
                else if (gAmuletCore == 0)
                    rawFileName =  rawFileName.replaceAll("%OSVER%", OSVersNum);
                if (grb_developer) {
                    basePath = getCurrentOSDir();
                    int fileSepIndex = rawFileName.lastIndexOf(File.separator);
                    rawFileName = rawFileName.substring(fileSepIndex + 1);
                }
            }
            String[] pathName_FileName = resolvedPathName_StringName(basePath, rawFileName);
            File urlFile = newFile(pathName_FileName[0], pathName_FileName[1]);

            if (Attributes.containsKey("INDEX")) {
                String aosIndexString = Attributes.get("INDEX");
                hAbsHREF.put(urlFile.getCanonicalPath().toLowerCase(Locale.ENGLISH), aosIndexString);
                results.append(" ^<AmuletOS file " + rawFileName + " index = " + aosIndexString + ">\r\n");

                // add a dummy HTML href
                metaTags.addElement("A HREF=\u0002" + rawFileName + "\u0003");       
                metaTags.addElement("/A");       
            } 
            else {
                results.append("Missing INDEX=number in <AMULETOS> tag. \r\n");
            }
        }
        else if (Attributes.containsKey("SDRC")) {
            String rawFileName = Attributes.get("SDRC");
            String basePath = homeCodeBase.getPath();
            rawFileName =  rawFileName.replaceAll("%OSVER%", OSVersNum);
            String[] pathName_FileName = resolvedPathName_StringName(basePath, rawFileName);
            File SDRCFile = newFile(pathName_FileName[0], pathName_FileName[1]);

            if (Attributes.containsKey("INDEX")) {
                String aosIndexString = Attributes.get("INDEX");
                hAbsHREF.put(SDRCFile.getCanonicalPath().toLowerCase(Locale.ENGLISH), aosIndexString);
                results.append(" ^<SDRAM Code " + rawFileName + " index = " + aosIndexString + ">\r\n");

                // add a dummy HTML href
                metaTags.addElement("A HREF=\u0002" + rawFileName + "\u0003");       
                metaTags.addElement("/A");       
            } 
            else {
                results.append("Missing INDEX=number in <SDRC> tag. \r\n");
            }
        }
        else if (Attributes.containsKey("SRC")) {
            String rawFileName = Attributes.get("SRC");
            String basePath = codeBase.getPath();
            String[] pathName_FileName = resolvedPathName_StringName(basePath, rawFileName);
            File srcFile = newFile(pathName_FileName[0], pathName_FileName[1]);
            // if the file does not exist, look for it under the common config path.
            if (!srcFile.exists()) {
                pathName_FileName = resolvedPathName_StringName(common_data_config_path,
                    "ProgData" + rawFileName);
                srcFile = newFile(pathName_FileName[0], pathName_FileName[1]);
            }

            if (Attributes.containsKey("INDEX")) {
                String aosIndexString = Attributes.get("INDEX");
                hAbsHREF.put(srcFile.getCanonicalPath().toLowerCase(Locale.ENGLISH), aosIndexString);
                results.append(" ^<AmuletOS source file " + rawFileName + " index = " + aosIndexString + ">\r\n");
            } 
            else {
                results.append("Missing INDEX=number in <AMULETOS> tag. \r\n");
            }
        }
        // secondary display image or file, only used on high performance cores
        else if (Attributes.containsKey("HIP")) {
            if (isHighPerformanceCore()) {
                String rawFileName = Attributes.get("HIP");
                String basePath = codeBase.getPath();
                String[] pathName_FileName = resolvedPathName_StringName(basePath, rawFileName);
                File srcFile; 
                // a PNG Image
                if ( rawFileName.endsWith(".png")) {
                    // dummy core type and index.
                    srcFile = new ImageFile(pathName_FileName[0], pathName_FileName[1], 1, false, 0);
                }
                // any other file.
                else
                    srcFile = newFile(pathName_FileName[0], pathName_FileName[1]);

                if (Attributes.containsKey("X")) {
                    gMonoX = parseHexInt(Attributes.get("X"));
                    // values above 100 are converted to an offset
                    if (gMonoX > 100)
                        gMonoX = (gMonoX - 80) /* pixels */  / 2;
                    if (Attributes.containsKey("Y")) {
                        gMonoY = parseHexInt(Attributes.get("Y"));
                        if (gMonoY > 100)
                            gMonoY = (gMonoY - 80) /* pixels */  / 2;
                    }
                    // swap X and Y for rotated orientations.
                    if (((grbOSRotation & 0x4) == 0x4) ||
                        ((grbOSRotation & 0x10) == 0x10)) {
                        int tmp = gMonoX;
                        gMonoX = gMonoY;
                        gMonoY = tmp;
                    }
                    if (Attributes.containsKey("FG")) 
                        gMonoFG = parseHexInt(Attributes.get("FG"));
                    if (Attributes.containsKey("BG")) 
                        gMonoBG = parseHexInt(Attributes.get("BG"));

                    if (Attributes.containsKey("INDEX")) {
                        String aosIndexString = Attributes.get("INDEX");
                        hAbsHREF.put(srcFile.getCanonicalPath().toLowerCase(Locale.ENGLISH), aosIndexString);
                        results.append(" ^<AmuletOS source file " + rawFileName + " index = " + aosIndexString + ">\r\n");

                        int previousDispType = gDispType;
                        gDispType = 1;	// mono data
    
                        newHREF(srcFile,0);
                        gDispType = previousDispType;
                    }
                    else
                        results.append("Missing INDEX=number in <AMULETOS> tag. \r\n");
                }
                else if (Attributes.containsKey("INDEX")) {
                    String aosIndexString = Attributes.get("INDEX");
                    hAbsHREF.put(srcFile.getCanonicalPath().toLowerCase(Locale.ENGLISH), aosIndexString);
                    results.append(" ^<AmuletOS source file " + rawFileName + " index = " + aosIndexString + ">\r\n");

                    // Secondary display core PNG?
                    if (rawFileName.endsWith(".png")) {
                        int previousDispType = gDispType;
                        gDispType = 1;	// mono data
    
                        newHREF(srcFile, 0);
                        gDispType = previousDispType;
                    }
                    else {
                        // add a dummy HTML href
                        metaTags.addElement("A HREF=\u0002" + rawFileName + "\u0003");
                        metaTags.addElement("/A");
                    }
                } 
                else if (Attributes.containsKey("SECURE")) {
                    String secResult = Attributes.get("SECURE");
                    if (secResult.equalsIgnoreCase("yes")) {
                        cfgSecurityFileName = pathName_FileName[1];
                        cfgSecurityFile = srcFile;
                        results.append(" ^<AmuletOS secured>\r\n");
                    }
                } 
                else 
                    results.append("Missing INDEX=number in <AMULETOS> tag. \r\n");
            }
        }
        // no source file to number, this is an internal Amulet resource in core
        else if (Attributes.containsKey("INT")) {
            String intFileName = Attributes.get("INT");
            if (Attributes.containsKey("INDEX")) {
                String aosIndexString = Attributes.get("INDEX");
                hAbsHREF.put(intFileName.toLowerCase(Locale.ENGLISH), aosIndexString);
                results.append(" ^<AmuletOS internal file " + intFileName + " index = " + aosIndexString + ">\r\n");
            } 
            else
                results.append("Missing INDEX=number in <AMULETOS> tag. \r\n");
        }
        else {
            results.append("Missing URL=filename in <AMULETOS> tag. \r\n");
        }
    }

    /**
     * Handles an opening or closing DIV tag. The supported attributes include
     * 
     *  WIDTH	HEIGHT
     *	BORDER-WIDTH - {pixels}
     *	BORDER - {pixels and style}
     *
     *	BACKGROUND-COLOR
     *	BACKGROUND-IMAGE=	URL(...)
     *
     *	TEXT-ALIGN
     *	VERTICAL-ALIGN
     *	COLOR, FONT-FAMILY, FONT-SIZE, FONT-STYLE, FONT-WEIGHT, TEXT-DECORATION
     */
    private void gotDIV(String tag) throws Exception
        {
        // if not a closing tag (i.e. </DIV) then get the DIV attributes
        if (tag.charAt(0)!='/')
            {
            parseAttributes(tag);

            if (Attributes.containsKey("STYLE")) {
                //put all those attributes into Attributes
                parseDivAttributes(Attributes.get("STYLE"));
                }

            // if a STYLE ID present, look up CSS attributes
            if (Attributes.containsKey("ID"))
                {
                String cssID = Attributes.get("ID");
                if (cssEmbeddedStyles.containsKey(cssID))
                    {
                    parseDivAttributes(cssEmbeddedStyles.get(cssID));
                    }
                } // if STYLE=id

            // if a Class = reference present, look for CSS attributes
            if (Attributes.containsKey("CLASS"))
                {
                String cssID = Attributes.get("CLASS");
                if (cssEmbeddedStyles.containsKey(cssID))
                    {
                    parseDivAttributes(cssEmbeddedStyles.get(cssID));
                    }
                } // if (class=id)

            // if a DIV type is defined, let the DIV style be more global
            if (cssEmbeddedStyles.containsKey("DIV"))
                parseDivAttributes(cssEmbeddedStyles.get("DIV"));

            if (Attributes.containsKey("ALIGN"))
                {
                textAlignment.push(Attributes.get("ALIGN"));
      		divStack.push("ALIGN");  
                }
            else
                {
                if ((Attributes.containsKey("STYLE"))||
                    (Attributes.containsKey("ID")))
                    {
                    int height = 0;
                    int width = 0;
                    int bWidth = 0; // border width
                    RectangleAmulet rec;
    
                    // must have height and width, else throw an error
                    if (!Attributes.containsKey("HEIGHT"))
                        throw new Exception("Missing required HEIGHT attribute in <"+
                        tag + ">");
                    String h = Attributes.get("HEIGHT");
                    if (h.endsWith("px"))
                        {
                        int px = h.indexOf("px");
                        height = Integer.parseInt(h.substring(0,px));
                        }
                    else  // no pixel, assume number
                        height = Integer.parseInt(h);
    
                    if (!Attributes.containsKey("WIDTH"))
                        throw new Exception("Missing required WIDTH attribute in <"+
                        tag + ">");
                    String w = Attributes.get("WIDTH");
                    if (w.endsWith("px"))
                        {
                        int px = w.indexOf("px");
                        width = Integer.parseInt(w.substring(0,px));
                        }
                    else // no pixel, assume number
                        width = Integer.parseInt(w);
    
                    // enable support for in progress HTML DIV cell text
                    useText = true;
    
                    // create a table for this DIV
                    tbl = new Table(width, height);
                    dir.addElement(tbl);
                    tbl.setX(TableOrg.x);
                    tbl.setY(TableOrg.y);	// y increases downward
                    TableOrg.translate(0,height);	// update TableOrg for next DIV table
                    divStack.push("TABLE");  
                    tableStack.push(tbl);

                    // set the text align for this table.
                    if (Attributes.containsKey("TEXT-ALIGN"))
                        {
                        String textAlign = Attributes.get("TEXT-ALIGN").toUpperCase(Locale.ENGLISH).trim();
                        textAlignment.push(textAlign);
                        }
                    else
                        textAlignment.push("LEFT");

                    paragraphCount = 0;
    
                    //extract vertical-align
                    if (Attributes.containsKey("VERTICAL-ALIGN"))
                        {
                        String vertAlign = Attributes.get("VERTICAL-ALIGN").toUpperCase(Locale.ENGLISH).trim();
                        Attributes.put("VALIGN",vertAlign.substring(vertAlign.indexOf('-')+1));
                        }
                    else
                        Attributes.put("VALIGN","TOP");
                
                    //create tablecell for text, in the table's first row
                    tbl.newRow();
                    cell = tbl.newCell(Attributes);
    
                    // format the pending META tags into the DIV table
                    if (metaTags.size() > 0)
                        {
                        Hashtable<String,String>divAttributes = new Hashtable<String,String>(Attributes);
                        String AutoTag;
    
                        Enumeration<String> e = metaTags.elements();
                            while (e.hasMoreElements())
                                {
                                AutoTag = e.nextElement();
    
                                if (AutoTag.startsWith("IMG"))
                                    tagObject(AutoTag, gLineNumber);
                                else
                                    tagFormat(AutoTag, gLineNumber);
                                }
                        // clear the list
                        metaTags.removeAllElements();
    
                        // restore the DIV tag attributes
                        Attributes = divAttributes;
                        } // have META tags
                    addPalette();
    
                    if (Attributes.containsKey("BORDER-WIDTH"))
                    // count width pixels out from origin and create new cell
                        {
                        bWidth = 0;
                        String bw = Attributes.get("BORDER-WIDTH");
                        if (bw.endsWith("px"))
                            {
                            int px = bw.indexOf("px");
                            bWidth = Integer.parseInt(bw.substring(0,px));
                            }
                        else // no pixel, assume number
                            bWidth = Integer.parseInt(bw);
    
                        Attributes.put("REC-HEIGHT",Integer.toString(height));
                        Attributes.put("REC-WIDTH",Integer.toString(width));

                        rec = new RectangleAmulet(Attributes);
                        cell.addElement(rec);
                        page.addElement(rec);
                        rec.setMyObj(uiObjCount++);
    
                        // create new cell for text with margin of bWidth pixels
                        // from top left origin in above border.
                        cell = tbl.newCell(Attributes);
                        cell.origin.y = cell.origin.y + bWidth;
                        cell.origin.x = cell.origin.x + bWidth;
                        }
                    else if (Attributes.containsKey("BORDER"))
                        {
                        bWidth = 0;
                        String brdrStr = Attributes.get("BORDER");
                        StringTokenizer tok = new StringTokenizer(brdrStr.toLowerCase(Locale.ENGLISH)," ",false);
    
                        // extract the XXpx width and the style.
                        while(tok.hasMoreTokens())
                            {
                            String token = tok.nextToken().trim();
                            if (token.endsWith("px"))
                                {
                                int px = token.indexOf("px");
                                bWidth = Integer.parseInt(token.substring(0,px));
                                Attributes.put("BORDER-WIDTH", token);
                                }
                            // assume anything else must be the style
                            else
                                Attributes.put("BORDER-STYLE", token);
                            } // while tokens
    
                        Attributes.put("REC-HEIGHT",Integer.toString(height));
                        Attributes.put("REC-WIDTH",Integer.toString(width));
    
                        rec = new RectangleAmulet(Attributes);
                        cell.addElement(rec);
                        page.addElement(rec);
                        rec.setMyObj(uiObjCount++);
    
                        // create new cell for text with margin of bWidth pixels
                        // from top left origin in above border.
                        cell = tbl.newCell(Attributes);
                        cell.origin.y = cell.origin.y + bWidth;
                        cell.origin.x = cell.origin.x + bWidth;
                        }
                
                    // no border, but a background color: draw the background rectangle
                    // and start a new cell for the text on top of it.
                    else if (Attributes.containsKey("BACKGROUND-COLOR"))
                        {
                        bWidth = 0;
    
                        Attributes.put("REC-HEIGHT",Integer.toString(height));
                        Attributes.put("REC-WIDTH",Integer.toString(width));
    
                        rec = new RectangleAmulet(Attributes);
                        cell.addElement(rec);
                        page.addElement(rec);
                        rec.setMyObj(uiObjCount++);
    
                        // create new cell for text with margin of bWidth pixels
                        // from top left origin in above border.
                        cell = tbl.newCell(Attributes);
                        cell.origin.y = cell.origin.y + bWidth;
                        cell.origin.x = cell.origin.x + bWidth;
                        }	// have a background color
    
                    // if we have a fill image :
                    //
                    if (Attributes.containsKey("BACKGROUND-IMAGE"))
                        {
                        // Harvest the URL argument
                        //
                        String Src = Attributes.get("BACKGROUND-IMAGE");
                        String SrcUpper = Attributes.get("BACKGROUND-IMAGE").toUpperCase(Locale.ENGLISH);
                        int u1 = SrcUpper.indexOf("URL(");
                        int u2 = SrcUpper.lastIndexOf(")");
                        if (!((u1!=-1)&&(u2!=-1)))
                            throw new Exception("Improper syntax. Missing URL(...) in DIV \"BACKGROUND-IMAGE\"");
                        // if the border width is defined, reduce the fill image size
                        // to fit between the borders
                        width = width - (2*bWidth);
                        height = height - (2*bWidth);
    
                        // pull just the text inside URL(...) out.
                        Src = Src.substring(u1+4,u2);
    
                        // build the IMG tag for the fill image.
                        String IMG;	
                        if (Attributes.containsKey("CLEANDRAW"))
                            IMG = "IMG SRC=\"" + Src + "\" WIDTH=\"" +
                                +width + "\" HEIGHT=\"" + height + "\" " +
                                "BACKGROUND CLEANDRAW";
                        else
                            IMG = "IMG SRC=\"" + Src + "\" WIDTH=\"" +
                                +width + "\" HEIGHT=\"" + height + "\" " +
                                "BACKGROUND";
                        if (Attributes.containsKey("BACKGROUND-REPEAT"))
                            {
                            String repeat = Attributes.get("BACKGROUND-REPEAT");
                            if (repeat.equalsIgnoreCase("NO-REPEAT"))
                                IMG += (" NO_TILE");
                            }
                        
                        // preserve current DIV attributes and write it to cell
                        Hashtable<String,String>divAttributes = new Hashtable<String,String>(Attributes);
                        gotImage(IMG,true);
                        // restore DIV attributes
                        Attributes = divAttributes;
                        }	 // check for image tag.
                    
                    if (metaTags.size() > 0)
                        {
                        Hashtable<String,String>divAttributes = new Hashtable<String,String>(Attributes);
                        String AutoTag;

                        Enumeration<String> e = metaTags.elements();
                        while (e.hasMoreElements())
                            {
                            AutoTag = e.nextElement();

                            if (AutoTag.startsWith("IMG"))
                                tagObject(AutoTag, gLineNumber);
                            else
                                tagFormat(AutoTag, gLineNumber);
                            }

                        // clear the list
                        metaTags.removeAllElements();
                        // restore the DIV tag attributes
                        Attributes = divAttributes;
                        } // have META tags
                    addPalette();
                    }	// if the DIV has STYLE or ID
                // if no STYLE or ID, set basic DIV and text align defaults.
                else
                    {
                    divStack.push("EMPTY");
                    textAlignment.push("LEFT");
                    }
                }

            // save current text color in stack to restore at DIV end.
            fontColorStack.push(new Integer(fontColor));
            fontColorIRStack.push(new Integer(fontColor_useIR ? 1 : 0));	

            // if there is a TEXT COLOR definition in the DIV, build section to handle it.
            if (Attributes.containsKey("COLOR"))
                {
                String fontClrStr = Attributes.get("COLOR").trim().toLowerCase(Locale.ENGLISH);

                // internal RAM color reference
                if (fontClrStr.startsWith("amulet:internalram.color"))
                    {
                    fontColor_useIR = true;

                    // extract the offset number and use it.
                    fontColor = getArgumentInt( fontClrStr );
                    }

                // convert the HTML color to a 24 bit number
                else
                    {
                    fontColor_useIR = false;
                    fontColor = colorTo24Bit(Attributes.get("COLOR"));
                    }
                }	// does DIV have attribute of color

            fontNameStack.push(new String(fontName));	// push current name onto stack
            if (Attributes.containsKey("FONT-FAMILY"))
                {
                String tempFN = Attributes.get("FONT-FAMILY");
                StringTokenizer fontTok = new StringTokenizer(tempFN,",",false);
                fontName = fontTok.nextToken();
                }

            fontSizeStack.push(new Integer(fontSize));	// push current size onto stack
            if (Attributes.containsKey("FONT-SIZE"))
                fontSize = fontSizePicker(Attributes.get("FONT-SIZE"));

            fontStyleStack.push(new Integer(fontStyle));	// push current style onto stack
            if (Attributes.containsKey("FONT-STYLE"))
                {
                String styleStr = Attributes.get("FONT-STYLE");
                if (styleStr.equalsIgnoreCase("italic"))
                    fontStyle |= 2;	// italic
                }
            
            if (Attributes.containsKey("FONT-WEIGHT"))
                {
                String styleStr = Attributes.get("FONT-WEIGHT");
                if (styleStr.equalsIgnoreCase("bold"))
                    fontStyle |= 1;	// bold
                }

            gLayerStack.push(gLayer);	// push current UI layer number
            // Z-INDEX does not change the layer
            Attributes.containsKey("Z-INDEX");

            // if the DIV has a text decoration
            if (Attributes.containsKey("TEXT-DECORATION"))
                {
                String styleStr = Attributes.get("TEXT-DECORATION");

                // if there is a style attribute
                if (!styleStr.equalsIgnoreCase("none"))
                    {
                    // dotted underline?
                    if (styleStr.equalsIgnoreCase("dottedUnderline"))
                        fontStyle |= 160;	// use this number to signal that a dotted underline
                    else	
                        fontStyle |= 8;	// any other decoration
                    }
                }
            } 
        else 
            {
            if (divStack.empty())
                throw new Exception("Internal problem encountered with <DIV> nesting.");

            // restore text color
            if (!fontColorStack.empty())
                fontColor = fontColorStack.pop().intValue();
            if (!fontColorIRStack.empty())
                fontColor_useIR = (fontColorIRStack.pop().intValue() == 1);

            // restore font size, style and name
            if (!(fontSizeStack.empty()))
                fontSize = fontSizeStack.pop().intValue();

            if (!(fontStyleStack.empty()))
                fontStyle = fontStyleStack.pop().intValue();

            if (!(fontNameStack.empty()))
                fontName = fontNameStack.pop();
            if (!gLayerStack.empty())
                gLayer = gLayerStack.pop().intValue(); 

            String divType = divStack.pop(); //pop div entry

            if (!textAlignment.empty())
                textAlignment.pop();	// pop text align.

            if (divType.equalsIgnoreCase("TABLE"))
                {
                // fill out the cell to the height and width specified in DIV
                if ((tbl != null) && (!tbl.isEmpty()))
                    tbl.expand();
    
                if (tableStack.empty())
                    throw new Exception("Internal problem encountered with <DIV> nesting");
                tableStack.pop();	// remove this table
                // if we're still in another table
                if (!tableStack.empty())
                    {
                    tbl = tableStack.peek();
                    cell = (TableCell) tbl.lastElement();
                    }
                else
                    {
                    tbl = null;
                    cell = null;
                    }
    
                if (!textAlignment.empty())
                    textAlignment.pop();	// pop text align.
                }	// div type is TABLE
            }	// DIV (/)
        }

    
    ///////////////////////////////////////////////////////////////////////
    //	<span> </span> tag handling
    //		 to generalize <div> tags
    ///////////////////////////////////////////////////////////////////////
    private void gotSPAN(String tag) throws Exception {
    
        // Unlike <FONT>, the current values are pushed without first resetting on empty stacks.
        // Attributes are parsed before the pushes, and the pushed values are the ones in force
        // before this span.
        if (tag.charAt(0) != '/') {
        
            parseAttributes(tag);
            
            // look for style="" attribute of <SPAN>
            if (Attributes.containsKey("STYLE")) {
                parseDivAttributes(Attributes.get("STYLE"));
            }
            
            // look for ID="" indexing css embedded styles
            if (Attributes.containsKey("ID")) {
                String cssID = Attributes.get("ID");
                if (cssEmbeddedStyles.containsKey(cssID)) {
                    parseDivAttributes(cssEmbeddedStyles.get(cssID));
                }
            }
            
            // look for CLASS="" indexing css embedded styles
            if (Attributes.containsKey("CLASS")) {
                String cssID = Attributes.get("CLASS");
                if (cssEmbeddedStyles.containsKey(cssID)) {
                    parseDivAttributes(cssEmbeddedStyles.get(cssID));
                }
            }
            
            // look for SPAN="" attribute
            if (Attributes.containsKey("SPAN")) {
                parseDivAttributes(Attributes.get("SPAN"));
            }
            
            // push current color:
            fontColorStack.push(new Integer(fontColor));
            // The boolean is stored as 1 or 0, because the stack holds Integers. The closing tag
            // compares with 1.
            fontColorIRStack.push(new Integer(((fontColor_useIR)? 1 : 0)));
            
            // select new color if specified
            if (Attributes.containsKey("COLOR")) {
                String fontClrStr = (Attributes.get("COLOR")).trim().toLowerCase(Locale.ENGLISH);
                if (fontClrStr.startsWith("amulet:internalram.color")) {
                    fontColor_useIR = true;
                    fontColor = gem.Merlinator.getArgumentInt(fontClrStr);
                }
                else {
                    fontColor_useIR = false;
                    fontColor = colorTo24Bit(Attributes.get("COLOR"));
                }
            }
            
            // push current font name -- pop it upon span end
            fontNameStack.push(new String(fontName));
            
            if (Attributes.containsKey("FONT-FAMILY")) {
                String tempFN = Attributes.get("FONT-FAMILY");
                StringTokenizer fontTok = new StringTokenizer(tempFN, ",", false);
                // get first token in comma separated list, this will be the font name
                fontName = fontTok.nextToken();
            }
            
            // push current font size -- pop it upon span end
            fontSizeStack.push(new Integer(fontSize));
            
            // select current font size and remove anti aliased param
            if (Attributes.containsKey("FONT-SIZE")) {
                fontSize = fontSizePicker(Attributes.get("FONT-SIZE"));
            }
            
            // push current font style -- pop it upon span end
            fontStyleStack.push(new Integer(fontStyle));
            
            if (Attributes.containsKey("FONT-STYLE")) {
                String styleStr = Attributes.get("FONT-STYLE");
                if (styleStr.equalsIgnoreCase("italic")) {
                    fontStyle |= 2;
                }
            }
            
            if (Attributes.containsKey("FONT-WEIGHT")) {
                String styleStr = Attributes.get("FONT-WEIGHT");
                if (styleStr.equalsIgnoreCase("bold")) {
                    fontStyle |= 1;
                }
            }
            
            if (Attributes.containsKey("TEXT-DECORATION")) {
                String styleStr = Attributes.get("TEXT-DECORATION");
                if (!styleStr.equalsIgnoreCase("none")) {
                    if (styleStr.equalsIgnoreCase("dottedUnderline")) {
                        fontStyle |= 0xa0;
                    }
                    else {
                        fontStyle |= 8;
                    }
                }
            }
        }
        else {	// tag[0] == '/'
            // pop current color and style off the stack:
            if (!fontColorStack.empty()) {
                fontColor = ((Integer)(fontColorStack.pop())).intValue();
            }
            if (!fontColorIRStack.empty()) {
                fontColor_useIR = (((Integer)(fontColorIRStack.pop())).intValue() == 1);
            }
            if (!fontSizeStack.empty()) {
                fontSize = ((Integer)(fontSizeStack.pop())).intValue();
            }
            if (!fontStyleStack.empty()) {
                fontStyle = ((Integer)(fontStyleStack.pop())).intValue();
            }
            if (!fontNameStack.empty()) {
                fontName = (String)(fontNameStack.pop());
            }		
        }
    }
    
    // parse out size and if anti aliased or not
    public static int fontSizePicker(String sizeStr) {
        int antiAliasBit = 0;
        
        // test for anti aliased param in string
        sizeStr = sizeStr.toLowerCase();
        // This combined check must come before the plain "(anti-aliased" branch, because that
        // branch would also match it and set only 32768.
        if (sizeStr.contains("(anti-aliasedlocal") || sizeStr.contains("(anti-aliased local")) {
            antiAliasBit = 98304;
            int aa = sizeStr.indexOf("(anti-aliased");
            sizeStr = sizeStr.substring(0,aa).trim();
        }
        else if (sizeStr.contains("(anti-aliased")) {
            antiAliasBit = 32768;
            int aa = sizeStr.indexOf("(anti-aliased");
            sizeStr = sizeStr.substring(0,aa).trim();
        }
        else if (sizeStr.contains("(local")) {
            antiAliasBit = 65536;
            int aa = sizeStr.indexOf("(local");
            sizeStr = sizeStr.substring(0,aa).trim();
        }
        
        // assume sizes formatted as "_pt" for points
        if (sizeStr.endsWith("pt")) {
            int pt = sizeStr.indexOf("pt");
            int fs = Integer.parseInt(sizeStr.substring(0,pt));
            return fs + antiAliasBit;
        }
        
        // default for other formats
        return 3;
    }
    
    
    ///////////////////////////////////////////////////////////////////////
    //	<font> </font> tag handling
    ///////////////////////////////////////////////////////////////////////
    private void gotFONT(String tag) throws Exception {
    
        if (tag.charAt(0) != '/') {
            // An empty stack means no enclosing <FONT> or <SPAN> is open, so each value is reset
            // to its default before being saved. The outermost tag therefore always starts from
            // defaults.
            if (fontSizeStack.empty()) {
                fontSize = fontSizeBase;
            }
            fontSizeStack.push(new Integer(fontSize));
            
            if (fontStyleStack.empty()) {
                fontStyle = 0;
            }
            fontStyleStack.push(new Integer(fontStyle));
            
            if (fontColorStack.empty()) {
                fontColor = fontColorBase;
            }
            fontColorStack.push(new Integer(fontColor));
            
            if (fontColorIRStack.empty()) {
                fontColor_useIR = false;
            }
            fontColorIRStack.push(new Integer(((fontColor_useIR)? 1 : 0)));
            
            if (fontNameStack.empty()) {
                fontName = fontNameDefault;
            }
            fontNameStack.push(new String(fontName));
            
            if (gLayerStack.empty()) {
                gLayer = 0;
            }
            gLayerStack.push(new Integer(gLayer));
            
            parseAttributes(tag);
            
            // look for style="" attribute of <FONT>
            if (Attributes.containsKey("STYLE")) {
                parseDivAttributes(Attributes.get("STYLE"));
            }
            
            // look for ID="" indexing css embedded styles
            if (Attributes.containsKey("ID")) {
                String cssID = Attributes.get("ID");
                if (cssEmbeddedStyles.containsKey(cssID)) {
                    parseDivAttributes(cssEmbeddedStyles.get(cssID));
                }
            }
            
            // look for CLASS="" indexing css embedded styles
            if (Attributes.containsKey("CLASS")) {
                String cssID = Attributes.get("CLASS");
                if (cssEmbeddedStyles.containsKey(cssID)) {
                    parseDivAttributes(cssEmbeddedStyles.get(cssID));
                }
            }
            
            // look for FONT{} in embedded css
            if (cssEmbeddedStyles.containsKey("FONT")) {
                parseDivAttributes(cssEmbeddedStyles.get("FONT"));
            }
            
            if(Attributes.containsKey("SIZE")) {
                String sizeStr = Attributes.get("SIZE");
                // "+n" and "-n" are taken relative to fontSizeBase, not the current size. With
                // base 3, "+2" gives 5 and "-5" gives -2, which is then clamped to 1. A value that
                // is not an integer throws NumberFormatException.
                if (sizeStr.startsWith("+")) {
                    fontSize = fontSizeBase;
                    fontSize = fontSize + Integer.parseInt(sizeStr.substring(1));
                    if (fontSize > 99) {
                        fontSize = 99;
                    }
                    if (fontSize < 1) {
                        fontSize = 1;
                    }
                }
                else if (sizeStr.startsWith("-")) {
                    fontSize = fontSizeBase;
                    fontSize = fontSize - Integer.parseInt(sizeStr.substring(1));
                    if (fontSize > 99) {
                        fontSize = 99;
                    }
                    if (fontSize < 1) {
                        fontSize = 1;
                    }
                }
                else {
                    fontSize = Integer.parseInt(sizeStr);
                    if (fontSize > 99) {
                        fontSize = 99;
                    }
                    if (fontSize < 1) {
                        fontSize = 1;
                    }
                }
            }
            
            // A FACE or FONT-FAMILY list such as "Arial, sans-serif" keeps only "Arial". A value
            // that is empty or only commas makes nextToken throw NoSuchElementException.
            if (Attributes.containsKey("FACE")) {
                String tempFN = Attributes.get("FACE");
                StringTokenizer fontTok = new StringTokenizer(tempFN, ",", false);
                // get first token in comma separated list, this will be the font name
                fontName = fontTok.nextToken();
            }
            
            // FONT-SIZE and FONT-FAMILY are checked after SIZE and FACE, so they win when both are
            // present.
            if(Attributes.containsKey("FONT-SIZE")) {
                String sizeStr = Attributes.get("FONT-SIZE");
                fontSize = fontSizePicker(sizeStr);
            }
            
            if (Attributes.containsKey("FONT-FAMILY")) {
                String tempFF = Attributes.get("FONT-FAMILY");
                StringTokenizer fontTok = new StringTokenizer(tempFF, ",", false);
                // get first token in comma separated list, this will be the font name
                fontName = fontTok.nextToken();
            }
            
            if (Attributes.containsKey("FONT-STYLE")) {
                String styleStr = Attributes.get("FONT-STYLE");
                if (styleStr.equalsIgnoreCase("italic")) {
                    fontStyle |= 2;
                }
            }
            
            if (Attributes.containsKey("FONT-WEIGHT")) {
                String styleStr = Attributes.get("FONT-WEIGHT");
                if (styleStr.equalsIgnoreCase("bold")) {
                    fontStyle |= 1;
                }
            }
            
            if (Attributes.containsKey("Z-INDEX")) {
                // can't do this here!
            }
            
            if (Attributes.containsKey("TEXT-DECORATION")) {
                String styleStr = Attributes.get("TEXT-DECORATION");
                if (!styleStr.equalsIgnoreCase("none")) {
                    if (styleStr.equalsIgnoreCase("dottedUnderline")) {
                        // 0xa0 sets two style bits for the dotted underline. Any other value
                        // except "none" sets the plain underline bit, 8. Bold is 1 and italic is
                        // 2. All of them are ORed, so they add to the inherited style.
                        fontStyle |= 0xa0;
                    }
                    else {
                        fontStyle |= 8;
                    }
                }
            }
            
            if (Attributes.containsKey("COLOR")) {
                String fontClrStr = (Attributes.get("COLOR")).trim().toLowerCase(Locale.ENGLISH);
                // A value starting with "amulet:internalram.color" marks the color as a reference.
                // fontColor_useIR is set, and the number taken from the argument is kept instead
                // of a 24-bit color.
                if (fontClrStr.startsWith("amulet:internalram.color")) {
                    fontColor_useIR = true;
                    fontColor = gem.Merlinator.getArgumentInt(fontClrStr);
                }
                else {
                    fontColor_useIR = false;
                    fontColor = colorTo24Bit(Attributes.get("COLOR"));
                }
            } // color
        }
        else {
            // Each stack is popped only if it is non-empty. An unmatched closing tag leaves that
            // value as it is instead of throwing EmptyStackException.
            if (!fontSizeStack.empty()) {
                fontSize = ((Integer)(fontSizeStack.pop())).intValue();
            }
            if (!fontStyleStack.empty()) {
                fontStyle = ((Integer)(fontStyleStack.pop())).intValue();
            }
            if (!fontColorStack.empty()) {
                fontColor = ((Integer)(fontColorStack.pop())).intValue();
            }
            if (!fontColorIRStack.empty()) {
                fontColor_useIR = (((Integer)(fontColorIRStack.pop())).intValue() == 1);
            }
            if (!fontNameStack.empty()) {
                fontName = (String)(fontNameStack.pop());
            }
            // Only <FONT> saves and restores gLayer. <SPAN> leaves it untouched.
            if (!gLayerStack.empty()) {
                gLayer = ((Integer)(gLayerStack.pop())).intValue();
            }
        } // if char[0]
    }
    
    ///////////////////////////////////////////////////////////////////////
    //	<head> </head> tag handling
    ///////////////////////////////////////////////////////////////////////
    private void gotHEAD(String tag) throws Exception {
    
        if (tag.charAt(0) != '/') {
            allowMETA = true;
            
            // start collecting <META> tags afresh for this head
            metaTags.removeAllElements();
        }
        else {
            // auto load the initial file if requested
            if (gLoadInitFile) {
                // The flag is cleared before embedding, so a <HEAD> inside the embedded file
                // cannot trigger the same load again.
                gLoadInitFile = false;
                
                String emString = new StringBuilder("EMBED URL=\"").append(gInitFile).append("\"").toString();
                gotEmbed(emString);
            }
            
            // insure only one CachedImg page per project:
            if (gCachedImgPage) {
                if (gCachedImgProj) {
                    throw new Exception("All <META=\"CachedImg\">s must be defined in only one page per project.");
                }
                gCachedImgProj = true;
                
                // decide dual or single cache status:
                if ((gDualFBPage != 2)&&(gDualFBProject || (gDualFBPage == 1))) {
                    gDualBufferCache = true;
                }
                if ((gBufferFullPage != 2)&&(gBufferFullProject || (gBufferFullPage == 1))) {
                    gDualBufferCache = true;
                }
            }
            
            allowMETA = false;
        }
    }
    
    private void gotHn(String tag) throws Exception {
    
        // apply <P> behavior (newline, alignment) to both the opening
        // and the closing tag
        gotP(tag);
        
        if (tag.charAt(0) != '/') {
            // headings are only a boolean away from bolding...
            fontStyleStack.push(new Integer(fontStyle));
            fontSizeStack.push(new Integer(fontSize));
            
            char hsize = tag.charAt(1);	// <H1> would be the largest
            // <H1> maps to 6 and <H6> to 1, so a larger heading gives a smaller number. A
            // non-digit makes Character.digit return -1, which gives 8. The clamp below keeps the
            // result within 1..99.
            fontSize = 7 - Character.digit(hsize,10);
            
            if (fontSize > 99) {
                fontSize = 99;
            }
            
            if (fontSize < 1) {
                fontSize = 1;
            }
            
            fontStyle |= 1;
        }
        else {
            // Size and style are restored, and the break is added, only when a cell is receiving
            // elements. Outside a cell, the values pushed by the opening tag stay on the stacks.
            if (cell != null) {
                // restore previous size and style
                if (!fontSizeStack.empty()) {
                    fontSize = ((Integer)(fontSizeStack.pop())).intValue();
                }
                
                else {
                    fontSize = fontSizeBase;
                }
                if (!fontStyleStack.empty()) {
                    fontStyle = ((Integer)(fontStyleStack.pop())).intValue();
                }
                else {
                    // With nothing to pop, only bit 0 (the bold bit set by the opening heading) is
                    // cleared.
                    fontStyle = fontStyle & 0xfffffffe;
                }
                
                // add a lineBreak at the end of headers
                fontIndexRel = getFontIndex(fontSize,fontName);
                lineBreak brk = new lineBreak(fontIndexRel, fontStyle, Merlinator.vFonts);
                cell.addElement(brk);
                page.addElement(brk);
                
            }
        }
    }
    
    ///////////////////////////////////////////////////////////////////////
    //	<hr> tag handling
    ///////////////////////////////////////////////////////////////////////
    private void gotHR(String tag) throws Exception {
        if (cell != null) {
            parseAttributes(tag);
            
            HorizLineAmulet hr = new HorizLineAmulet(Attributes);
            cell.addElement(hr);
            page.addElement(hr);
            // The post-increment gives each element the next number, starting from 0.
            hr.setMyObj(uiObjCount++);
            
            // apply the current style to this element
            if (!textAlignment.empty()) {
                // The element takes the innermost alignment, which is the top of the stack.
                hr.setTextAlignment((textAlignment.peek()));
            }
        }
    }
    
    
    // ////////////////////////////////////////////////////////
    // the <EMBED> tag gives an easy way for modular coding
    // !!! currently cannot add any parameters other than URL !!!
    // ////////////////////////////////////////////////////////
    private void gotEmbed(String tag) throws Exception {
    
        if (tag.charAt(0) != '/') {
            parseAttributes(tag);
            
            if (Attributes.containsKey("URL")) {
                String emFileName = Attributes.get("URL");
                
                results.append(new StringBuilder(" ^<Embedding ").append(emFileName).append(">\r\n").toString());
                
                // look in local folder
                String basePath = homeFolder.getPath();
                // The file is searched in the home folder first, then in codeBase, then as the
                // name given on its own. The first match wins.
                File emCurrF = newFile(basePath, emFileName);
                
                // not local, try codeBase
                if (!emCurrF.exists()) {
                    basePath = codeBase.getPath();
                    emCurrF = newFile(basePath,emFileName);
                }
                
                // try the name on its own
                if (!emCurrF.exists()) {
                    emCurrF = newFile("",emFileName);
                }
                
                // A missing file is only reported here. The FileReader below then throws
                // FileNotFoundException out of this method, because it is created outside the try
                // blocks.
                if (!emCurrF.exists()) {
                    results.append(new StringBuilder("ERROR: Cant find EMBED file").append(emFileName).append("\r\n").toString());
                }
                
                // The parser reports tags back to this same object. Everything in the embedded
                // file therefore goes into the current page, cell and font state.
                HTMLParser emParser = new HTMLParser(new FileReader(emCurrF.getCanonicalPath()), this);
                BufferedReader emHtml = new BufferedReader( emParser );
                
                try {
                    try {
                        // Reading to the end is only done to drive the parser. The characters
                        // themselves are discarded.
                        while(emHtml.read() != -1) {
                        }
                        
                    }
                    catch(Exception e) {
                        got_error(new StringBuilder("ERROR in ").append(emFileName).append(": (").append(
                                emParser.getLineCount()).append(") -- ").toString());
                        results.append(grbErrString);
                        
                        if (e instanceof NumberFormatException) {
                            results.append(new StringBuilder("Not a properly formatted number: ").append(e.getMessage()).append("\r\n").toString());
                            grbErrString = grbErrString + "Not a properly formatted number: " + e.getMessage();
                        }
                        else {
                            results.append(new StringBuilder().append(e.getMessage()).append("\r\n").toString());
                            grbErrString = grbErrString + e.getMessage();
                        }
                        // A failure in the embedded file is recorded and marks the compile as
                        // failed, but it does not stop the outer parse.
                        compilePassed = false;
                    }
                }
                catch(Exception e) {
                    // the error handling above failed itself
                    results.append(new StringBuilder("ERROR in: ").append(emFileName).append(" -- ").toString());
                    got_error(new StringBuilder("ERROR in ").append(emFileName).append(" -- ").toString());
                    
                    if (e instanceof NumberFormatException) {
                        results.append(new StringBuilder("Not a properly formatted number: ").append(e.getMessage()).append("\r\n").toString());
                        grbErrString = grbErrString + "Not a properly formatted number: " + e.getMessage();
                    }
                    else {
                        results.append(new StringBuilder().append(e.getMessage()).append("\r\n").toString());
                        grbErrString = grbErrString + e.getMessage();
                    }
                    compilePassed = false;
                }
                
                // close file to free system resources
                emHtml.close();
            }
            else {	// missing URL=''
                results.append("Missing URL=filename in <EMBED> tag. \r\n");
                // The value -4 marks a missing <EMBED> URL in grb_error.
                grb_error = -4;
                got_error("Missing URL=filename in <EMBED> tag");
            }
        }
    }
    
    // handle a stylesheet link by parsing the linked file
    private void gotLINK(String tag) throws Exception {
        if (tag.charAt(0) != '/') {
            parseAttributes(tag);
            
            // useCSS stays set while the linked file is parsed, so the callbacks can treat its
            // content as a stylesheet. It is cleared after the parse finishes.
            useCSS = true;
            useText = false;
            
            if (Attributes.containsKey("HREF")) {
                String emFileName = null;
                // get the HREF="pathtocssfile.css" as the linked file
                if (Attributes.containsKey("HREF")) {
                    emFileName = Attributes.get("HREF");
                }
                
                // Unlike <EMBED>, the linked file is resolved only against codeBase.
                String basePath = codeBase.getPath();
                File emCurrF = newFile(basePath, emFileName);
                
                results.append(new StringBuilder(" ^<Linking ").append(emFileName).append(">\r\n").toString());
                
                // The third argument, true, makes this a different parser mode from <EMBED>, which
                // uses the two-argument constructor.
                HTMLParser emParser = new HTMLParser(new FileReader(emCurrF.getCanonicalPath()), this, true);
                BufferedReader emHtml = new BufferedReader(emParser	);
                
                try {
                    try {
                        while (emHtml.read()!=-1) {
                        }
                    }
                    catch (Exception e) {
                        results.append(new StringBuilder("ERROR in ").append(emFileName).append(": (").append(
                                emParser.getLineCount()).append(") -- ").toString());
                        got_error(new StringBuilder("ERROR in ").append(emFileName).append(": (").append(
                                emParser.getLineCount()).append(") -- ").toString());
                        if (e instanceof NumberFormatException) {
                            results.append(new StringBuilder("Not a properly formatted number: ").append(e.getMessage()).append("\r\n").toString());
                            grbErrString = grbErrString + "Not a properly formatted number: " + e.getMessage();
                        }
                        else {
                            results.append(new StringBuilder().append(e.getMessage()).append("\r\n").toString());
                            grbErrString = grbErrString + e.getMessage();
                        }
                        compilePassed = false;
                    }
                }
                catch (Exception e) {
                    // the error handling above failed itself
                    results.append(new StringBuilder("ERROR in: ").append(emFileName).append(" -- ").toString());
                    got_error(new StringBuilder("ERROR in ").append(emFileName).append(" -- ").toString());
                    if (e instanceof NumberFormatException) {
                        results.append(new StringBuilder("Not a properly formatted number: ").append(e.getMessage()).append("\r\n").toString());
                        grbErrString = grbErrString + "Not a properly formatted number: " + e.getMessage();
                    }
                    else {
                        results.append(new StringBuilder().append(e.getMessage()).append("\r\n").toString());
                        grbErrString = grbErrString + e.getMessage();
                    }
                    compilePassed = false;
                }
                
                // close file to free system resources
                emHtml.close();
            }
            else {	// missing HREF=''
                got_error("Missing HREF=filename in <LINK> tag.");
                results.append("Missing HREF=filename in <LINK> tag. \r\n");
            }
            useCSS = false;
        }
    }

	private void gotMETA(String tag) throws Exception {

		if (allowMETA) {
			parseAttributes(tag);
			if (Attributes.containsKey("NAME")) {
				String metaName = (Attributes.get("NAME")).
				toUpperCase(Locale.ENGLISH);
				// Amulet-specific <META> tags
				if (metaName.equalsIgnoreCase("AMULET")) {
					if (Attributes.containsKey("CONTENT")) {
						String brStr = Attributes.get("CONTENT");
						StringTokenizer tok = new StringTokenizer(brStr, ";", false);
						while (tok.hasMoreTokens()) {
							String tokenOri = tok.nextToken().trim();
							String token = tokenOri.toUpperCase(Locale.ENGLISH);
							
							if(token.startsWith("BAUD=CURRENT")){
								gServerBaud = 0;	// 0 is CURRENT baud
							}
							else if(token.startsWith("BAUD.PAGE=CURRENT")){
								gServerBaud = 0;	// 0 is CURRENT baud
							}
							else if(token.startsWith("BAUD=")){
								int baudPos = token.indexOf("=");
								// parse baud rate change
								gServerBaud = 115200;	// set the DEFAULT Baud rate
								if(baudPos!= -1)
									gServerBaud = Integer.parseInt(token.substring(baudPos+1));
							}
							else if(token.startsWith("BAUD.PAGE=")){
								int baudPos = token.indexOf("=");
								// parse baud rate change
								gServerBaudPage = 115200;	// set the DEFAULT Baud rate
								if(baudPos!= -1)
									gServerBaudPage = Integer.parseInt(token.substring(baudPos+1));
							}
							else if(token.startsWith("BAUD.PROJECT=")){
								int baudPos = token.indexOf("=");
								// parse baud rate change
								gServerBaud = 115200;	// set the DEFAULT Baud rate
								if(baudPos!= -1)
									gServerBaud = Integer.parseInt(token.substring(baudPos+1));
							}
							else if(token.startsWith("BAUD0.PROJECT=")){
								int baudPos = token.indexOf("=");
								// parse baud rate string information
								if(baudPos!= -1)
									uart0Baud = token.substring(baudPos+1);
							}
							else if(token.startsWith("BAUD1.PROJECT=")){
								int baudPos = token.indexOf("=");
								// parse baud rate string information
								if(baudPos!= -1)
									uart1Baud = token.substring(baudPos+1);
							}
							else if(token.startsWith("BAUD2.PROJECT=")){
								int baudPos = token.indexOf("=");
								// parse baud rate string information
								if(baudPos!= -1)
									uart2Baud = token.substring(baudPos+1);
							}
							else if(token.startsWith("BGCOLOR=")){
								int bgColorPos = token.indexOf("=");
								if(bgColorPos!= -1){
									String bgClrStr = token.substring(bgColorPos+1).trim().toLowerCase(Locale.ENGLISH);
									if(bgClrStr.startsWith("amulet:internalram.color")){	
										gBgColor_useIR = 0xFF;
										gBgColor_IR_index = getArgumentInt(bgClrStr);
									}
									else{
										gBgColor_useIR = 0;
										gBackgroundColor = colorTo24Bit(bgClrStr);
									}
								}
							}
							else if(token.startsWith("EXTEND_COMM_ADDRESSING")){	
								int equalsPos = token.indexOf("=");
								if(equalsPos != -1)
									irExtendedProtocolStr = token.substring(equalsPos+1).trim().toLowerCase(Locale.ENGLISH);
							}
							else if(token.startsWith("GEMSCRIPT_COMPILED_FOR_DEBUG")){	
								int equalsPos = token.indexOf("=");
								if(equalsPos != -1)
									gsCompiledForDebugStr = token.substring(equalsPos+1).trim().toLowerCase(Locale.ENGLISH);
							}
							else if(token.startsWith("TOTALBYTES")){
								int equalsPos = token.indexOf("=");
								if(equalsPos != -1){	// force multiple of 4 bytes for DWORD alignment
									String extra = token.substring(equalsPos+1).trim().toLowerCase(Locale.ENGLISH);
									gBytesCount = (convertInt(extra) + 3) & ~0x03;
								}
							}
							else if(token.startsWith("TOTALWORDS")){
								int equalsPos = token.indexOf("=");
								if(equalsPos != -1){	// force multiple of 2 words for DWORD alignment
									String extra = token.substring(equalsPos+1).trim().toLowerCase(Locale.ENGLISH);
									gWordsCount = (convertInt(extra) + 1) & ~0x01;
								}
							}
							else if(token.startsWith("TOTALSTRINGS")){
								int equalsPos = token.indexOf("=");
								if(equalsPos != -1){	// force multiple of 4 Strings for DWORD alignment
									String extra = token.substring(equalsPos+1).trim().toLowerCase(Locale.ENGLISH);
									gStringsCount = (convertInt(extra) + 3) & ~0x03;
								}
							}
							else if(token.startsWith("STRINGLENGTH")){
								int equalsPos = token.indexOf("=");
								if(equalsPos != -1){	
									String extra = token.substring(equalsPos+1).trim().toLowerCase(Locale.ENGLISH);
									gStringsLength = convertInt(extra);
								}
							}
							else if(token.startsWith("TOTALCOLORS")){
								int equalsPos = token.indexOf("=");
								if(equalsPos != -1){	
									String extra = token.substring(equalsPos+1).trim().toLowerCase(Locale.ENGLISH);
									gColorsCount = convertInt(extra);
								}
							}
							else if(token.startsWith("MONOCHROME")){
								gDispType = 1; // GD_MONOCHROME
								gColorDepth = 1;
							}
							else if(token.startsWith("4BIT_GRAY")){
								gDispType = 2;	// GD_GRAY
								gColorDepth = 4;
							}
							else if(token.startsWith("332_COLOR")){
								gDispType = 8;	// GD_COLOR_332
								gColorDepth = 8;
							}
							else if(token.startsWith("8BIT_COLOR")){
								setColorDepthVariables("8");
							}
							else if(token.startsWith("24BIT_COLOR")){
								gDispType = 16;	// GD_COLOR_24
								gColorDepth = 24;
							}
							else if(token.startsWith("32BIT_COLOR")){
								setColorDepthVariables("32");
							}
							else if(token.startsWith("FULL_COLOR")){
								setColorDepthVariables("32");
							}
							else if(token.startsWith("PLAYER_ONLY")){
								grbPlayerOnly = true;
							}
							else if(token.startsWith("NATIVE_JPEG")){
								gNativeJpeg = true;
							}
							else if(token.startsWith("AMULET_JPEG.NOTTHISPAGE")){
								gNativeJpegPage = 2;
							}
							else if(token.startsWith("AMULET_JPEG.PAGE")){
								gNativeJpegPage = 1;
							}
							else if(token.startsWith("AMULET_JPEG")){
								gNativeJpeg = false;
							}
							else if(token.startsWith("CACHE_FONTS")){
								gCacheFonts = true;
							}
							else if(token.startsWith("TIMEOUT=")){
								int TOPos = token.indexOf("=");
								double TODbl = .2;		// 0.2 second timeout
								if(TOPos != -1){
									@SuppressWarnings("deprecation")
									Double DoubleInit = new Double(token.substring(TOPos+1).trim() );
									TODbl = DoubleInit.doubleValue();
								}
								TODbl = TODbl * 100;
								gTimeOutRate = (int)TODbl;
								if(gTimeOutRate < 2 || gTimeOutRate > 255)
									throw new Exception("TIMEOUT=x -- x must be a number between .02 and 2.50");
							}
							else if(token.startsWith("TIMEOUT.PAGE=")){
								int TOPos = token.indexOf("=");
								double TODbl = .2;		// 0.2 second timeout
								if(TOPos != -1){
									@SuppressWarnings("deprecation")
									Double DoubleInit = new Double(token.substring(TOPos+1).trim() );
									TODbl = DoubleInit.doubleValue();
								}
								TODbl = TODbl * 100;
								gTimeOutRatePage = (int)TODbl;
								if(gTimeOutRatePage < 2 || gTimeOutRatePage > 255)
									throw new Exception("TIMEOUT.PAGE=x -- x must be a number between .02 and 2.50");
							}
							else if(token.startsWith("TIMEOUT.PROJECT=")){
								int TOPos = token.indexOf("=");
								double TODbl = .2;		// 0.2 second timeout default
								if(TOPos != -1){
									@SuppressWarnings("deprecation")
									Double DoubleInit = new Double(token.substring(TOPos+1).trim() );
									TODbl = DoubleInit.doubleValue();
								}
								TODbl = TODbl * 100;
								gTimeOutRate = (int)TODbl;
								if(gTimeOutRate < 2 || gTimeOutRate > 255)
									throw new Exception("TIMEOUT.PROJECT=x -- x must be a number between .02 and 2.50");
							}
							else if(token.startsWith("CFGCOPYRIGHT=")){
								int equalPos=tokenOri.indexOf("=");
								htmlCfgCopyrightFile = tokenOri.substring(equalPos+1);

								String[] pathName_FileName;

		                    	String basePath = homeFolder.getPath();

		                    	pathName_FileName = resolvedPathName_StringName(basePath, htmlCfgCopyrightFile);
								setCfgCopyright(pathName_FileName[0], pathName_FileName[1]);

								results.append(" <Using cfgCopyright file:"+ htmlCfgCopyrightFile + ">\r\n");
							}
							else if(token.startsWith("CFGINIT=")){
								int equalPos=tokenOri.indexOf("=");
								htmlCfgInitFile = tokenOri.substring(equalPos+1);
								if(htmlCfgInitFile.equalsIgnoreCase("%TOUCH%"))
									gLoadInitFile = true;
								else if ( htmlCfgInitFile.equalsIgnoreCase("%LOADING%"))
									gLoadInitFile = true;
								else{
									gInitFile = htmlCfgInitFile;
								}
								results.append(" <Using cfgInit file:"+ htmlCfgInitFile + ">\r\n");
							}
							else if(token.startsWith("CFGLCD=")){
								int equalPos=tokenOri.indexOf("=");
								htmlCfgLCDFile = tokenOri.substring(equalPos+1);
							
								String[] pathName_FileName;

		                    	String basePath = homeFolder.getPath();

		                    	pathName_FileName = resolvedPathName_StringName(basePath, htmlCfgLCDFile);
								setCfgLCD(pathName_FileName[0], pathName_FileName[1]);

								results.append(" <Using cfgLCD file:"+ htmlCfgLCDFile + ">\r\n");
							}
							else if(token.startsWith("CFGSDRAM=")){
								int equalPos=tokenOri.indexOf("=");
								htmlCfgSDRAMFile = tokenOri.substring(equalPos+1);
							
								String[] pathName_FileName;

		                    	String basePath = homeFolder.getPath();

		                    	pathName_FileName = resolvedPathName_StringName(basePath, htmlCfgSDRAMFile);
								setCfgSDRAM(pathName_FileName[0], pathName_FileName[1]);

								results.append(" <Using cfgSDRAM file:"+ htmlCfgSDRAMFile + ">\r\n");
							}
							else if(token.startsWith("CFGSPI=")){
								int equalPos=tokenOri.indexOf("=");
								htmlCfgSPIFile = tokenOri.substring(equalPos+1);
							
								String[] pathName_FileName;

		                    	String basePath = homeFolder.getPath();

		                    	pathName_FileName = resolvedPathName_StringName(basePath, htmlCfgSPIFile);
								setCfgSPI(pathName_FileName[0], pathName_FileName[1]);

								results.append(" <Using cfgSPI file:"+ htmlCfgSPIFile + ">\r\n");
							}
							else if(token.startsWith("CFGICE=9745")){
								gEnableICE = true;
							}
							else if(token.startsWith("NOCAL")){
								// ignored
							}
							else if(token.equalsIgnoreCase("TOUCH")){
								// baseHREF is the beginning of the HREF objects after large links
								baseHREF = touchHREF;
								baseFlashPage=touchFlashPage & flashPageMask;
								gBegAddr=(touchFlashPage & flashQuadrantMask)>>flashUpperBitsShift;
								gEndAddr=gBegAddr;
							}
							else if(token.startsWith("UHTMLBUFFERSIZE=")){
								int equalPos=token.indexOf("=");
								String ubs = token.substring(equalPos+1);
								try {
									gSdramUsedByProject -= guHTMLBufferSize;
									guHTMLBufferSize = parseHexInt(ubs);
									gSdramUsedByProject += guHTMLBufferSize;
								} catch (Exception e) {
									got_error("Format error in Page Buffer Size: " + ubs + "\n\r"
												+ "Only hex or decimal numbers accepted.");
									if (grbGEMstudio)
									{
										throw new Exception(grbErrString);
									}
									else
									{
										throw new Exception("Error in " + tokenOri + ", only hex or decimal numbers accepted.");
									}
								}
							}
							else if(token.startsWith("FB_WIDTH=")){
								int equalPos=token.indexOf("=");
								lcdFbWidth = token.substring(equalPos+1);
							}
							else if(token.startsWith("FB_HEIGHT=")){
								int equalPos=token.indexOf("=");
								lcdFbHeight = token.substring(equalPos+1);
							}
							else if(token.startsWith("HW_LAYERS=")){
								int equalPos=token.indexOf("=");
								lcdHardwareLayers = token.substring(equalPos+1);
							}
							else if(token.startsWith("TRANSITION=")) {
								int equalPos=token.indexOf("=");
								String fade=token.substring(equalPos+1);
								if(fade.equalsIgnoreCase("NoClearLCD"))
									screenTransition = NO_CLEAR_LCD; //GF_FADE_DISABLE
								else if(fade.equalsIgnoreCase("GrayLCD"))
									screenTransition = GRAY_LCD; //GF_FADE_TO_GRAY
								else if(!fade.equalsIgnoreCase("ClearLCD"))
									throw new Exception("Valid 'TRANSITION=' attributes are ClearLCD, NoClearLCD, and GrayLCD");
							}
							else if(token.startsWith("DRAW=")) {
								int equalPos=token.indexOf("=");
								String fade=token.substring(equalPos+1);
								if(fade.equalsIgnoreCase("BufferFull"))
									screenDraw = 1; // BUFFER_FULL
								else if(!fade.equalsIgnoreCase("Instant"))
									throw new Exception("Valid 'DRAW=' attributes are Instant and BufferFull");
							}
							else if(token.startsWith("BASEHREF=")){
								int hrefPos=token.indexOf("=");
								if(hrefPos != -1)
									baseHREF = convertInt(token.substring(hrefPos+1));
							}
							else if(token.startsWith("BASEFLASHPAGE=")){
								int bfPos=token.indexOf("=");
								if(bfPos != -1){
									int bfpRaw = convertInt(token.substring(bfPos+1));
									gBegAddr = (bfpRaw & flashQuadrantMask) >>  flashUpperBitsShift;
									gEndAddr = gBegAddr;
									baseFlashPage = bfpRaw & flashPageMask;
								}
							}
							else if(token.startsWith("AMULETOS")){
								if(flashType.equalsIgnoreCase(FLASH_TYPE_NOR)){
									if(flashDirBlock != 0){	// space if any before the dir block
										baseFlashPage = 0;
									} else {				// space after the dir block
										baseFlashPage = flashPagesPerBlock;
									}
								} else {
									int newPage = flashDirSize / flashBytesPerPage;                                                                      
									baseFlashPage = newPage & flashPageMask;
									baseFlashPage |= ((flashDirSize & flashUpperBitsMask) << flashUpperBitsShift);
								}
								baseHREF = 0x0000;
								gBegAddr = 0x0000;
								gEndAddr = gBegAddr;
								gAmuletOSProject = true;	// dedicate remaining space to AmuletOS
								useInternalRAM = true;		// reserve IR for AmuletOS
								fontHdrNeeded = false;
								rttInitNeeded = false;
							}
							else if(token.equalsIgnoreCase("BUFFERFULL")){
								gBufferFullPage = 1;
								gBufferFullTypePage = 0x04; // GF_BUFFER_FULL
								gDualBufferProj = true;
							}
							else if(token.equalsIgnoreCase("BUFFERFULL.PAGE")){
								gBufferFullPage = 1;
								gBufferFullTypePage = 0x04; // GF_BUFFER_FULL
								gDualFBPage = 2;
								gDualBufferProj = true;
							}
							else if(token.equalsIgnoreCase("BUFFERFULL.NOTTHISPAGE")){
								gBufferFullPage = 2;
							}
							else if(token.equalsIgnoreCase("BUFFERFULL.PROJECT")){
								gBufferFullProject = true;
								gBufferFullTypeProject = 0x04; // GF_BUFFER_FULL
								gDualBufferProj = true;
							}
							else if (token.equalsIgnoreCase("CLEARLCD")){
							}
							else if (token.equalsIgnoreCase("CLEARLCD.PAGE")){
								gNoClearLCDPage = 2;
								gAlphaLCDPage = 2;
								gGrayLCDPage = 2;
							}
							else if (token.equalsIgnoreCase("CLEARLCD.PROJECT")){
							}
							else if (token.equalsIgnoreCase("ALPHALCD")){
								gAlphaLCDPage = 1;
							}	
							else if (token.equalsIgnoreCase("ALPHALCD.PAGE")){
								gAlphaLCDPage = 1;
								gGrayLCDPage = 2;
								gNoClearLCDPage = 2;
							}	
							else if (token.equalsIgnoreCase("ALPHALCD.NOTTHISPAGE")){
								gAlphaLCDPage = 2;
							}	
							else if (token.equalsIgnoreCase("ALPHALCD.PROJECT")){
								gAlphaLCDProject = true;
							}	
							else if (token.equalsIgnoreCase("GRAYLCD")){
								gGrayLCDPage = 1;
							}	
							else if (token.equalsIgnoreCase("GRAYLCD.PAGE")){
								gGrayLCDPage = 1;
								gAlphaLCDPage = 2;
								gNoClearLCDPage = 2;
							}	
							else if (token.equalsIgnoreCase("GRAYLCD.NOTTHISPAGE")){
								gGrayLCDPage = 2;
							}	
							else if (token.equalsIgnoreCase("GRAYLCD.PROJECT")){
								gGrayLCDProject = true;
							}	
							else if (token.equalsIgnoreCase("DUALFRAMEBUFFER")){
								gDualFBProject = true;
								gDualBufferProj = true;
							}	
							else if (token.equalsIgnoreCase("DUALFRAMEBUFFER.PAGE")){
								gDualFBPage = 1;
								gBufferFullPage = 2;
								gDualBufferProj = true;
							}	
							else if (token.equalsIgnoreCase("DUALFRAMEBUFFER.NOTTHISPAGE")){
								gDualFBPage = 2;
							}	
							else if (token.equalsIgnoreCase("DUALFRAMEBUFFER.PROJECT")){
								gDualFBProject = true;
								gDualBufferProj = true;
							}	
							else if (token.equalsIgnoreCase("SINGLEFRAMEBUFFER.PAGE")){
								gDualFBPage = 2;
								gBufferFullPage = 2;
							}	
							else if (token.equalsIgnoreCase("TOPDOWNTOUCH.PAGE")){
								gTDTouchPage = 1;
							}	
							else if (token.equalsIgnoreCase("TOPDOWNTOUCH.NOTTHISPAGE")){
								gTDTouchPage = 2;
							}	
							else if (token.equalsIgnoreCase("TOPDOWNTOUCH.PROJECT")){
								gTDTouchProject = true;
							}	
							else if (token.equalsIgnoreCase("TOPDOWNTOUCH")){
								gTDTouchProject = true;
							}	
							else if (token.equalsIgnoreCase("NOCLEARLCD")){
								gNoClearLCDPage = 1;
							}	
							else if (token.equalsIgnoreCase("NOCLEARLCD.PAGE")){
								gNoClearLCDPage = 1;
								gAlphaLCDPage = 2;
								gGrayLCDPage = 2;
							}	
							else if (token.equalsIgnoreCase("NOCLEARLCD.NOTTHISPAGE")){
								gNoClearLCDPage = 2;
							}	
							else if (token.equalsIgnoreCase("NOCLEARLCD.PROJECT")){
								gNoClearLCDProject = true;
							}	
							else if (token.equalsIgnoreCase("INSTANTTRANSITION")){
								gInstantTransPage = 1;
							}	
							else if (token.equalsIgnoreCase("INSTANTTRANSITION.PAGE")){
								gInstantTransPage = 1;
							}
							else if (token.equalsIgnoreCase("INSTANTTRANSITION.NOTTHISPAGE")){
								gInstantTransPage = 2;
							}	
							else if (token.equalsIgnoreCase("INSTANTTRANSITION.PROJECT")){
								gInstantTransProject = 1;
							}	
							else if (token.equalsIgnoreCase("INSTANTTRANSITION.NOTTHISPROJECT")){
								gInstantTransProject = 2;
							}	
							else if (token.startsWith("NOFONTHDR")){
								fontHdrNeeded = false;
							}
							else if (token.startsWith("NOINTERNALRAM")){
								useInternalRAM = false;
							}
							else if (token.startsWith("NOSAVE")){
								// don't write the file to flash
								writeToFlash = false;
							}
							else if (token.equalsIgnoreCase("RELOADINTERNALRAM")){
								gReloadIRPage = 1;
							}	
							else if (token.equalsIgnoreCase("RELOADINTERNALRAM.PAGE")){
								gReloadIRPage = 1;
							}
							else if (token.equalsIgnoreCase("RELOADINTERNALRAM.NOTTHISPAGE")){
								gReloadIRPage = 2;
							}	
							else if (token.equalsIgnoreCase("RELOADINTERNALRAM.PROJECT")){
								gReloadIRProject = true;
							}	
							else if (token.equalsIgnoreCase("ROTATE0")){
								gRotate0Project = true;
							}
							else if (token.equalsIgnoreCase("ROTATE0.PAGE")){
								gRotate0Page = 1;
							}
							else if (token.equalsIgnoreCase("ROTATE0.NOTTHISPAGE")){
								gRotate0Page = 2;
							}
							else if (token.equalsIgnoreCase("ROTATE0.PROJECT")){
								gRotate0Project = true;
							}	
							else if (token.equalsIgnoreCase("ROTATE90")){
								gRotate90Project = true;
							}
							else if (token.equalsIgnoreCase("ROTATE90.PAGE")){
								gRotate90Page = 1;
							}
							else if (token.equalsIgnoreCase("ROTATE90.NOTTHISPAGE")){
								gRotate90Page = 2;
							}
							else if (token.equalsIgnoreCase("ROTATE90.PROJECT")){
								gRotate90Project = true;
							}	
							else if (token.equalsIgnoreCase("ROTATE180")){
								gRotate180Project = true;
							}
							else if (token.equalsIgnoreCase("ROTATE180.PAGE")){
								gRotate180Page = 1;
							}
							else if (token.equalsIgnoreCase("ROTATE180.NOTTHISPAGE")){
								gRotate180Page = 2;
							}
							else if (token.equalsIgnoreCase("ROTATE180.PROJECT")){
								gRotate180Project = true;
							}	
							else if (token.equalsIgnoreCase("ROTATE270")){
								gRotate270Project = true;
							}
							else if (token.equalsIgnoreCase("ROTATE270.PAGE")){
								gRotate270Page = 1;
							}
							else if (token.equalsIgnoreCase("ROTATE270.NOTTHISPAGE")){
								gRotate270Page = 2;
							}
							else if (token.equalsIgnoreCase("ROTATE270.PROJECT")){
								gRotate270Project = true;
							}	
							else if (token.equalsIgnoreCase("SLAVENORSP")){	// I2C Response Type
								responseType |=SLAVE_NO_RSP;	// RESP_SLAVE_NO_RSP_MASTER_PROC
							}
							else if (token.equalsIgnoreCase("SLAVENORSP.PAGE")){
								gSlaveNoRspPage = 1;
							}	
							else if (token.equalsIgnoreCase("SLAVENORSP.NOTTHISPAGE")){
								gSlaveNoRspPage = 2;
							}	
							else if (token.equalsIgnoreCase("SLAVENORSP.PROJECT")){
								gSlaveNoRspProject = true;
							}	
							else if (token.equalsIgnoreCase("SLAVEACKRSP")){		// I2C Response Type
								responseType |=SLAVE_ACK_RSP;	// RESP_SLAVE_ACK_RSP_MASTER_PROC
							}	
							else if (token.equalsIgnoreCase("SLAVEACKRSP.PAGE")){
								gSlaveAckRspPage = 1;
							}	
							else if (token.equalsIgnoreCase("SLAVEACKRSP.NOTTHISPAGE")){
								gSlaveAckRspPage = 2;
							}	
							else if (token.equalsIgnoreCase("SLAVEACKRSP.PROJECT")){
								gSlaveAckRspProject = true;
							}	
							else if (token.equalsIgnoreCase("UARTDELAY")){			// UART, RESP_DELAY_EOD_TO_RSP
								UARTModifiers |= UART_DELAY;	// DELAY_EOD_TO_RSP_MASK
							}	
							else if (token.equalsIgnoreCase("UARTDELAY.PAGE")){
								gUARTDelayPage = 1;
							}
							else if (token.equalsIgnoreCase("UARTDELAY.NOTTHISPAGE")){
								gUARTDelayPage = 2;
							}
							else if (token.equalsIgnoreCase("UARTDELAY.PROJECT")){
								gUARTDelayProject = true;
							}	
							else if (token.equalsIgnoreCase("NULLTERMINATE")){
								UARTModifiers |= NULL_TERMINATE;	// NULL_TERMINATE_ENABLE
							}	
							else if (token.equalsIgnoreCase("NULLTERMINATE.PAGE")){
								gNullTerminatePage = 1;
							}	
							else if (token.equalsIgnoreCase("NULLTERMINATE.NOTTHISPAGE")){
								gNullTerminatePage = 2;
							}	
							else if (token.equalsIgnoreCase("NULLTERMINATE.PROJECT")){
								gNullTerminateProject = true;
							}	
							else if (token.equalsIgnoreCase("BASICSTAMP")){		// UART, RESP_BASIC_STAMP
								UARTModifiers |= NULL_TERMINATE;	// BASIC STAMP = NULL_TERMINATE_ENABLE
								responseType |=0x10;	// BASIC STAMP M8 = RESP_BASIC_STAMP
							}	
							else if (token.equalsIgnoreCase("BASICSTAMP.PAGE")){
								gBasicStampPage = 1;
							}	
							else if (token.equalsIgnoreCase("BASICSTAMP.NOTTHISPAGE")){
								gBasicStampPage = 2;
							}	
							else if (token.equalsIgnoreCase("BASICSTAMP.PROJECT")){
								gBasicStampProject = true;
							}
							else if (token.equalsIgnoreCase("PROTOCOL_CRC")){	
								setProtocolVariables("CRC");
							}
							else if (token.equalsIgnoreCase("STRICT_MODBUS_TIMING")){	
								gStrictModbusTiming = true;
							}
							else if(token.startsWith("MODULE_DEBUG_COMM_PORT=")){
								int idPos = token.indexOf("=");
								if (idPos != -1)
						          gModuleDebugCommPort = GenericWidget.getCommType(token.substring(idPos+1));
							}
							else if(token.startsWith("PLAYER_DEBUG_PORT=")){
								int idPos = token.indexOf("=");
								if (idPos != -1)
						          gPlayerDebugPort = token.substring(idPos+1);
							}
							else if(token.startsWith("AMULETID=")){
								int idPos = token.indexOf("=");
								if (idPos != -1)
								  gAmuletIDProject = (Integer.parseInt(token.substring(idPos+1)));
							}
							else if(token.startsWith("HOSTID=")){
								int idPos = token.indexOf("=");
								if (idPos != -1)
								  gHostIDProject = (Integer.parseInt(token.substring(idPos+1)));
							}
							else if (token.equalsIgnoreCase("COMPILE_ONE_PAGE")){
								gCompileOnePage = true;
							}
							else if (token.equalsIgnoreCase("GS_DRAW")){
								gGS_DRAW = true;
							}
							else if (token.equalsIgnoreCase("ZIP_WITH_NAMES")){
								gZipWithNames = true;
							}
							else if (token.equalsIgnoreCase("SAVE_FOR_GEM_PLAYER")){
								gSaveForGEMPlayer = true;
							}
							else if (token.equalsIgnoreCase("NO_ENCRYPT")){
								gEncrypt = false;
							}
							else
								throw new Exception("Invalid META CONTENT declaration --> " + token);
						}
					} else
						throw new Exception("META=\"Amulet\" missing 'CONTENT=' tag");
				}
				else if (metaName.equalsIgnoreCase("ListOfPages")) {
					if (Attributes.containsKey("SRC")) {
						String fileStr = Attributes.get("SRC");
						StringTokenizer tok = new StringTokenizer(fileStr, ";", false);
						while (tok.hasMoreTokens()) {
							String file = tok.nextToken().trim();
							convertHrefToFileNumber(file);
						}
					} else
						throw new Exception("META=\"CachedImg\" missing 'SRC=' tag");
				}
				else if (metaName.equalsIgnoreCase("ListOfCachedImages")) {
					if (Attributes.containsKey("SRC")) {
						String imgString = Attributes.get("SRC");
						String file;
                        StringTokenizer tok = new StringTokenizer(imgString, ";", false);
                        String     hrefString = "";
                        String     img;
                        if (Attributes.containsKey("HREF"))
                        	hrefString = "HREF=\"" + Attributes.get("HREF") + "\"";
                        else
                            throw new Exception("META=\"images_cached\" missing 'HREF=' tag");
                        while (tok.hasMoreTokens()) {
                        	file = tok.nextToken().trim();
                   	        img = "IMG_CACHED SRC=\"" + file + "\" WIDTH=\"0\" HEIGHT=\"0\"" + hrefString; 
                        	gotCachedImage(img);
                        	hrefString = "";
                        }
                        gCachedImgPage = true;
					} else
						throw new Exception("META=\"CachedImg\" missing 'SRC=' tag");
				}
				else if (metaName.equalsIgnoreCase("ListOfImages")) {
					if (Attributes.containsKey("SRC")) {
						String imgString = Attributes.get("SRC");
						String file;
                        StringTokenizer tok = new StringTokenizer(imgString, ";", false);
                        String     IMG;
                        while (tok.hasMoreTokens()) {
                        	file = tok.nextToken().trim();
                   	        IMG  = "IMG SRC=\"" + file + "\" WIDTH=\"0\" HEIGHT=\"0\"";
                        	gotImage(IMG, false);
                        }
					} else
						throw new Exception("META=\"NonCachedImg\" missing 'SRC=' tag");
				}
				else if (metaName.equalsIgnoreCase("CACHEDIMG") ||
						  metaName.equalsIgnoreCase("CACHED_IMG") ||
						  metaName.equalsIgnoreCase("CASHEDIMG") ||
						  metaName.equalsIgnoreCase("CASHED_IMG") ) {
					if (Attributes.containsKey("SRC")) {
						String SRC = Attributes.get("SRC");
						String HREF = "";
						if (Attributes.containsKey("HREF"))
							HREF = Attributes.get("HREF");
						String IMG = "IMG_CACHED SRC=\"" + SRC + "\" WIDTH=\"0\" HEIGHT=\"0\" HREF=\"" + HREF + "\"";
						gotCachedImage(IMG);
						gCachedImgPage = true;
					} else
						throw new Exception("META=\"CachedImg\" missing 'SRC=' tag");
				}
				 else if(metaName.equalsIgnoreCase("CACHEDBACKGROUND") ||
						  metaName.equalsIgnoreCase("CACHED_BACKGROUND") ||
						  metaName.equalsIgnoreCase("CASHEDBACKGROUND") ||
						  metaName.equalsIgnoreCase("CASHED_BACKGROUND") ){
					 if (Attributes.containsKey("SRC")) {
						 String cHeight;
						 if (Attributes.containsKey("HEIGHT"))
						 	cHeight = Attributes.get("HEIGHT");
						 else 
							throw new Exception("META=\"CachedBackground\" missing 'height=' attribute");
						 String cWidth;
						 if (Attributes.containsKey("WIDTH"))
						 	cWidth = Attributes.get("WIDTH");
						 else 
							throw new Exception("META=\"CachedBackground\" missing 'width=' attribute");
						 String SRC = Attributes.get("SRC");
						 String IMG = "IMG_CACHED SRC=\"" + SRC + "\" WIDTH=\"" + cWidth + "\" HEIGHT=\"" + cHeight + "\" BACKGROUND";
						 gotCachedImage(IMG);
						 gCachedImgPage = true;
					 } else
						throw new Exception("META=\"CachedBackground\" missing 'SRC=' attribute");
				}
				else if (metaName.equalsIgnoreCase("CACHEDFONT")) {
					if (Attributes.containsKey("FONT") && Attributes.containsKey("FONTSIZE")) {
						String FONT = Attributes.get("FONT");
						String FONTSIZE = Attributes.get("FONTSIZE");
						String FNT = "IMG_FONT_CACHED" + " FONT=\"" + FONT.trim() + "\" FONTSIZE=\"" + FONTSIZE.trim() + "\"";
						gotCachedFont(FNT);
						gCachedImgPage = true;
					} else
						throw new Exception("META=\"CachedImg\" missing 'FONT=' and/or 'FONTSIZE=' tag");
				} else if (metaName.equalsIgnoreCase("InitLanguage")) {
					initLanguage();
				} else if (metaName.equalsIgnoreCase("UserThread")) {
					if (Attributes.containsKey("SRC")) {
						String  utFile = Attributes.get("SRC");
						String  UTM = "USER_THREAD_FILE" + " SRC=\"" + utFile.trim() + "\"";
						gotUserThreadFile(UTM);
					} else if (Attributes.containsKey("NOSRC")) {
						String  utFile = Attributes.get("NOSRC");
						throw new Exception("Can't find user thread file named " + utFile.trim());
					} else {
						throw new Exception("META=\"UserThread\" missing 'SRC=' tag");
					}
				} else if (metaName.equalsIgnoreCase("BinaryFile")) {
					if (Attributes.containsKey("SRC")) {
						String  bFile = Attributes.get("SRC");
						String  BM = "BINARY_FILE" + " SRC=\"" + bFile.trim() + "\"";
						gotBinaryFile(BM);
					} else {
						throw new Exception("META=\"BinaryFile\" missing 'SRC=' tag");
					}
				} else if (metaName.equalsIgnoreCase("FontsInProject")) {
					if (Attributes.containsKey("FONT_CNT")) {
						String  fCnt = Attributes.get("FONT_CNT");
						gSdramUsedByProject += (parseHexInt(fCnt) * 16) + 4;
					} else {
					throw new Exception("META=\"FontsInProject\" missing 'FONT_CNT=' tag");
					}
				} else if (metaName.equalsIgnoreCase("INITINTERNALRAM")) {
					if (Attributes.containsKey("SRC")) {
						if (initRAMFileStr.equals("")){
							initRAMFileStr = Attributes.get("SRC");
							initRAMFile = newFile(homeFolder, initRAMFileStr);
							if(!initRAMFile.exists())
								initRAMFile = newFile("", initRAMFileStr);
							if(!initRAMFile.exists()) 
								throw new Exception("InitInternalRAM SRC file, " + initRAMFileStr +", not found.");
							results.append("    Using " + initRAMFileStr + " for initializing InternalRAM." + "\r\n");
						}
						else if (!initRAMFileStr.equalsIgnoreCase(Attributes.get("SRC"))){
							results.append("Only one initInternalRAM file allowed per project. -- " + Attributes.get("SRC") + " ignored.\r\n");
						}
					} else {
						throw new Exception("META=\"InitInternalRAM\" missing 'SRC=' tag");
					}
				} else if (metaName.equalsIgnoreCase("INITCOMMANDS")) {
					if (Attributes.containsKey("SRC")) {
						if (initCommandsStr.equals("")){
							initCommandsStr = Attributes.get("SRC");
						}
						else if (!initCommandsStr.equalsIgnoreCase(Attributes.get("SRC"))){
							results.append("Only one initCommands file allowed per project. -- " + Attributes.get("SRC") + " ignored.\r\n");
						}
					} else {
						throw new Exception("META=\"InitCommands\" missing 'SRC=' tag");
					}
				} else if ( metaName.equalsIgnoreCase("PALETTE") ) {
					if (Attributes.containsKey("SRC")) {
						gPaletteName = Attributes.get("SRC");
						loadPalette(gPaletteName);
						addPalette();
					} else
						throw new Exception("META=\"Palette\" missing 'SRC=' tag");
				} else if ( metaName.equalsIgnoreCase("PALETTE.PAGE") ) {
					if (Attributes.containsKey("SRC")) {
						gPaletteNamePage = Attributes.get("SRC");
						loadPalette(gPaletteNamePage);
					} else
						throw new Exception("META=\"Palette.Page\" missing 'SRC=' tag");
				} else if (metaName.equalsIgnoreCase("#include")) {
					results.append("Warning: #Include is no longer valid. Use Macro instead. Please see new documentation.");
				} else if (metaName.equalsIgnoreCase("Macro")) {
					if ( (Attributes.containsKey("SRC")) || (Attributes.containsKey("PATH")) ) {
						boolean newMacro = true;

						if (Attributes.containsKey("PATH"))
						{
							macroFileStr = Attributes.get("PATH");
						}
						else
						{
		                	String basePath = homeFolder.getPath() + File.separator;
		                	String srcName  = Attributes.get("SRC");

		                	String[] pathName_FileName;

							pathName_FileName = resolvedPathName_StringName(basePath, srcName);
							macroFileStr = pathName_FileName[0].concat(pathName_FileName[1]);
						}

						if (!vMacro.isEmpty() ) {
							for (int i = 0; i < vMacro.size(); i++) {
								String vMFile = vMacro.elementAt(i);
								if (macroFileStr.equals(vMFile)) newMacro = false;
							}
						}
						if (newMacro)
						{
							int err = add_to_macro_arrayList(macroFileStr);
							if (err != 0)
								throw new Exception(grbErrString);
						}
					} else {
						got_error("META NAME=\"Macro\" missing 'SRC=' tag");
						throw new Exception(grbErrString);
					}
				}
				/* Ignore these META Tags */
				else if (metaName.equalsIgnoreCase("robots") ||
						 metaName.equalsIgnoreCase("description") ||
						 metaName.equalsIgnoreCase("keywords") ||
						 metaName.equalsIgnoreCase("author") ||
						 metaName.equalsIgnoreCase("generator") ||
						 metaName.equalsIgnoreCase("formatter") ||
						 metaName.equalsIgnoreCase("classification") ||
						 metaName.equalsIgnoreCase("copyright") ||
						 metaName.equalsIgnoreCase("rating") ||
						 metaName.equalsIgnoreCase("vw96.objecttype") ||
						 metaName.equalsIgnoreCase("dublin core") ||
						 metaName.equalsIgnoreCase("html 4.0") ||
						 metaName.equalsIgnoreCase("htdig") ||
						 metaName.equalsIgnoreCase("dc-chem") ||
						 metaName.equalsIgnoreCase("htdig notification") ||
						 metaName.equalsIgnoreCase("searchbc") ||
						 metaName.equalsIgnoreCase("apple meta tags") ||
						 metaName.equalsIgnoreCase("kodak") ||
						 metaName.equalsIgnoreCase("ibm") ||
						 metaName.equalsIgnoreCase("microsoft word") ||
						 metaName.equalsIgnoreCase("sic87") ||
						 metaName.equalsIgnoreCase("rdu") ||
						 metaName.equalsIgnoreCase("distribution") ||
						 metaName.equalsIgnoreCase("resource-type") ||
						 metaName.equalsIgnoreCase("objecttype")){
					/* Do Nothing */
				} else
					throw new Exception("Unrecognized META NAME= -- " + tag);
			} else if (Attributes.containsKey("HTTP-EQUIV") && Attributes.containsKey("CONTENT")) {
				String metaName = (Attributes.get("HTTP-EQUIV")).toUpperCase(Locale.ENGLISH);
				if (metaName.equalsIgnoreCase("REFRESH")) {
					// begin grab refresh data
					String refHREF = null;
					String refElse = null;
					String refInv = null;
					String refName = null;
					String refStValue = null;
					String refTime = null;
					String[] refTrig = new String[256];
					String[] refThen = new String[256];
					StringBuffer refURL = new StringBuffer();
					String refValue = null;

					int thenIndex = 0;
					int trigIndex = 0;
					String timeStr = Attributes.get("CONTENT");

					StringTokenizer tok = new StringTokenizer(timeStr, ";", false);
					While_tokens:
					while (tok.hasMoreTokens()) {
						String token = tok.nextToken().trim();
						String tokCaps = token.toUpperCase(Locale.ENGLISH);

						// HREF
						if (tokCaps.startsWith("THEN")) {
							int equPos = token.indexOf("=");

							if (equPos != -1) {
								if (refURL.length() == 0) {
									refURL.append(token.substring(equPos+1));
								}
								refThen[thenIndex++] =  token.substring(equPos+1);
							}
							continue While_tokens;
						}

						// HREF
						if (tokCaps.startsWith("URL")) {
							int equPos = token.indexOf("=");

							if (equPos != -1) {
								refURL.append(token.substring(equPos+1));
							}
							refThen[thenIndex++] =  token.substring(equPos+1);
							continue While_tokens;
						}

						// HREF
						if (tokCaps.startsWith("HREF")) {
							int equPos = token.indexOf("=");

							if (equPos != -1) {
								refHREF =  token.substring(equPos+1);
							}
							continue While_tokens;
						}

						// INVISIBLE <- CONTENT
						if (tokCaps.startsWith("INVISIBLE")) {
							int equPos = token.indexOf("=");

							if (equPos != -1) {
								refInv = token.substring(equPos+1);
							}
							continue While_tokens;
						}

						// ONVAR <- CONTENT
						if (tokCaps.startsWith("ONVAR")) {
							int equPos = token.indexOf("=");

							if (equPos != -1) {
								refHREF =  token.substring(equPos+1);
							}
							continue While_tokens;
						}

						// IF <- CONTENT
						if (tokCaps.startsWith("IF")) {
							int equPos = token.indexOf("=");

							if (equPos != -1) {
								refHREF =  token.substring(equPos+1);
							}
							continue While_tokens;
						}

						// ELSE <- CONTENT
						if (tokCaps.startsWith("ELSE")) {
							int equPos = token.indexOf("=");

							if (equPos != -1) {
								refElse = token.substring(equPos+1);
							}
							continue While_tokens;
						}

						// NAME <- CONTENT
						if (tokCaps.startsWith("NAME")) {
							int equPos = token.indexOf("=");

							if (equPos != -1) {
								refName = token.substring(equPos+1);
							}
							continue While_tokens;
						}

						// TRIGGER.LT <- CONTENT
						if (tokCaps.startsWith("TRIGGER.LT")) {
							int equPos = token.indexOf("=");

							if (equPos != -1) {
								refTrig[trigIndex++] = "LT." + token.substring(equPos+1);
							}
							continue While_tokens;
						}
						// LT <- CONTENT
						if (tokCaps.startsWith("LT")) {
							int equPos = token.indexOf("=");

							if (equPos != -1) {
								refTrig[trigIndex++] = "LT." + token.substring(equPos+1);
							}
							continue While_tokens;
						}
						// GT <- CONTENT
						if (tokCaps.startsWith("GT")) {
							int equPos = token.indexOf("=");

							if (equPos != -1) {
								refTrig[trigIndex++] = "GT." + token.substring(equPos+1);
							}
							continue While_tokens;
						}
						// TRIGGER.GT <- CONTENT
						if (tokCaps.startsWith("TRIGGER.GT")) {
							int equPos = token.indexOf("=");

							if (equPos != -1) {
								refTrig[trigIndex++] = "GT." + token.substring(equPos+1);
							}
							continue While_tokens;
						}
						// NEQ <- CONTENT
						if (tokCaps.startsWith("TRIGGER.NEQ")) {
							int equPos = token.indexOf("=");

							if (equPos != -1) {
								refTrig[trigIndex++] = "NE." + token.substring(equPos+1);
							}
							continue While_tokens;
						}
						if (tokCaps.startsWith("NEQ")) {
							int equPos = token.indexOf("=");

							if (equPos != -1) {
								refTrig[trigIndex++] = "NE." + token.substring(equPos+1);
							}
							continue While_tokens;
						}
						// TRIGGER <- CONTENT
						if (tokCaps.startsWith("TRIGGER")) {
							int equPos = token.indexOf("=");

							if (equPos != -1) {
								refTrig[trigIndex++] = "EQ." + token.substring(equPos+1);
							}
							continue While_tokens;
						}
						// EQ <- CONTENT
						if (tokCaps.startsWith("EQ")) {
							int equPos = token.indexOf("=");

							if (equPos != -1) {
								refTrig[trigIndex++] = "EQ." + token.substring(equPos+1);
							}
							continue While_tokens;
						}

						// VALUE <- CONTENT
						if (tokCaps.startsWith("VALUE")) {
							int equPos = token.indexOf("=");

							if (equPos != -1) {
								refValue = token.substring(equPos+1);
							}
							continue While_tokens;
						}
						// STRINGVALUE <- CONTENT
						if (tokCaps.startsWith("STRINGVALUE")) {
							int equPos = token.indexOf("=");

							if (equPos != -1) {
								refStValue = token.substring(equPos+1);
							}
							continue While_tokens;
						}

						if (tokCaps.startsWith("ONESHOT")) {
							refTime = "0,0.01";
							continue While_tokens;
						}

						if (refTime == null) {
							refTime = token.trim();
							try {
								refTime.indexOf(',');
							} catch (Exception e) {
								String s="Invalid <META http-equiv=\"Refresh\"> value -- " + refTime;
								got_error(s);
								throw new Exception(grbErrString);
							}
							continue While_tokens;
						} else {
							if (refURL.length() > 0) {
								refThen[thenIndex-1] += ";" + token.trim();
								continue While_tokens;
							}
						}
					}
					// end grab refresh data
					if (refURL.length() == 0) {
						refURL.append("amulet:nop()");
					}

					// reconstruct a fake <A> out of the refresh tag
					StringBuffer fakeTag = new StringBuffer("A HREF=\u0002" + refURL.toString() + "\u0003");

					if (refHREF != null) {
						fakeTag.append(" ONVAR=\u0002" + refHREF + "\u0003");
					}

					if (refElse != null) {
						fakeTag.append(" ELSE=\u0002" + refElse + "\u0003");
					}

					if (refInv != null) {  // invisible
						fakeTag.append(" INVISIBLE=\u0002" + refInv + "\u0003");
					}

					if (refTime != null) {
						fakeTag.append(" ONTIME=\u0002" + refTime + "\u0003");
					}

					for (; trigIndex > 0; trigIndex--) {
						fakeTag.append(" TRIGGER"+(trigIndex-1)+"=\u0002" + refTrig[trigIndex-1] + "\u0003");
					}

					for (; thenIndex > 0; thenIndex--) {
						fakeTag.append(" HREF"+(thenIndex-1)+"=\u0002" + refThen[thenIndex-1] + "\u0003");
					}

					if (refValue != null) {  // value
						fakeTag.append(" VALUE=\u0002" + refValue + "\u0003");
					}

					if (refName != null) {  // name
						fakeTag.append(" NAME=\u0002" + refName + "\u0003");
					}

					if (refStValue != null) {  // string value
						fakeTag.append(" STRINGVALUE=\u0002" + refStValue + "\u0003");
					}

					metaTags.addElement(fakeTag.toString());

					String endTag =  new String("/A");
					metaTags.addElement(endTag);
				} // END "REFRESH"
			}
		} else {
			throw new Exception("<META> tags should only reside between the " +
										 "<HEAD>...</HEAD> section.");
		}
	}


	private static String removeUTF8BOM(String s) {
		if (s.startsWith("\uFEFF")) {	// BOM encoding in UTF-8 for byte order mark
			s = s.substring(1);
		}
		return s;
	}


	private void gotSCRIPT(String tag) throws Exception {  // ignore contents
		if (tag.charAt(0) != '/') {
			// While inside a script, useText is false, so script contents produce no text.
			inScript = true;
			useText = false;
		} else {
			inScript = false;
			useText = true;
		}
	}


	public Integer add_to_macro_arrayList(String mfs) {
		vMacro.addElement(mfs);	// adds macros to MacroList so that later we can use each one and merge into HTML document
		results.append("   *Using " + mfs + " for macro expansion.\r\n");
		
		final String preProcessorHeader = "#define"; 
		try {
			FileInputStream is = new FileInputStream(mfs);
			BufferedReader fiS = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String s = new String("");
			String customVarName = new String("");
			String customVarValue = new String("");
			ArrayList<String> mv = new ArrayList<String>();
			boolean firstLine = true;
			while ((s = fiS.readLine()) != null) {
				s = s.trim();
				if(firstLine) {
					s = removeUTF8BOM(s);
					firstLine = false;
				}
				// Only lines that begin with #define are used, and any other line is ignored. The
				// name ends at the first space, or at a tab when there is no space. Text after //
				// is dropped.
				if(s.startsWith(preProcessorHeader)) {
					String tempVarName = s.substring(7); 
					
					int commentIndex = tempVarName.indexOf("//");
					if(commentIndex == -1) commentIndex = tempVarName.length();
					tempVarName = tempVarName.substring(0, commentIndex).trim();
					
					int whiteIndex = tempVarName.indexOf(" ");
					if(whiteIndex == -1) whiteIndex = tempVarName.indexOf('\t');
					if(whiteIndex == -1) {
						got_error("Missing white space between macroName and textSubstitution in \r\n"+s+"\r\n");
						fiS.close();
						is.close();
						return -2;
					}
					customVarName  = tempVarName.substring(0, whiteIndex).trim();
					customVarValue = tempVarName.substring(whiteIndex+1).trim();
					hVariables.put(customVarName, customVarValue);
					mv.add(customVarName);
				}
			}
			fiS.close();
			is.close();
			
			// Macros are ordered by length before expansion, and each value is then expanded with
			// the others and stored again under its name.
			sort_hVarTrueOrder_by_length(mv);
			
			Iterator<String> enumCustomVarName = hVarTrueOrder.iterator();
		    while (enumCustomVarName.hasNext())	{
		    	customVarName = enumCustomVarName.next();
		    	customVarValue = searchAndReplace(hVariables.get(customVarName));
		    	// Replaces each value with its expanded form while the list being walked is
		    	// hVarTrueOrder, not the table itself.
		    	hVariables.remove(customVarName);			// store the value with other macros expanded
				hVariables.put(customVarName, customVarValue);
		    } 			
		} catch (Exception e) {
			// Any failure in this block is reported as "not found" and returns -1. A malformed
			// #define line returns -2 instead, and success returns 0.
			got_error("Macro SRC file, " + mfs+ ", not found.");
			return -1;
		}
		return 0;
	}


	private void gotMap(String tag) throws Exception {
		if (tag.charAt(0) != '/') {
			parseAttributes(tag);
			if (!Attributes.containsKey("NAME")) {
				throw new Exception("Missing NAME=??? attribute in <" + tag + ">");
			}
			mapCurrent = Attributes.get("NAME");
		} else {
			mapCurrent = null;
		}
	}


	private void gotImage(String tag, boolean addToPage) throws Exception {
		if (cell == null) {
			return;
		}
		parseAttributes(tag);
		AttributesKeysToLowerCase();
		
		if (Attributes.containsKey("MISSING_SRC")) {
			throw new Exception(Attributes.get("MISSING_SRC"));
		}
		if (!Attributes.containsKey("SRC")) {
			throw new Exception("Missing required SRC attribute in <" + tag + ">");
		}

		String basePath = codeBase.getPath();
		String srcName = Attributes.get("SRC");
		ImageFile srcFile = newImageFile(basePath, srcName);
		
		int imgSDRAMUsage = srcFile.getSDRAMUsage();
		// Uses swapImage without a null check, so it must already be set before any image tag is
		// handled. When it names a .gif, that file replaces SRC for everything below, including
		// the SDRAM usage figure.
		if (swapImage.endsWith(".gif")) {
			// use the swap gif image in place of the SRC image
			srcFile = new ImageFile(codeBase, swapImage);
			imgSDRAMUsage = srcFile.getSDRAMUsage();
		}
		if (srcFile.isMultiFrame()) {
			AnimatedBitmapAmulet bmp = new AnimatedBitmapAmulet(Attributes);
			if (addToPage) {
				cell.addElement(bmp);
				page.addElement(bmp);
				bmp.setMyObj(uiObjCount++);
			}
			if (!textAlignment.empty()) {
				bmp.setTextAlignment(textAlignment.peek());
			}
			bmp.setloopCount(srcFile.getLoopCount());
			// newHREF returns the index of the first frame, and the frames are stored one after
			// another. Frame k therefore sits at baseHREF + frmidx + k. For example, with baseHREF
			// 10 and frmidx 4, the third frame is image 16.
			int frmidx = newHREF(srcFile, bmp.getLayer());	// index to first frame
			int imageIndex;
				
			srcFile.frames();
			while(srcFile.hasMoreElements()) {
				// Reads the name of the vHREF entry at frmidx before frmidx is advanced. The frame
				// name is then made from the source path plus that entry's name.
				String frmname = srcFile.getCanonicalPath() + "_" + ((ImageFile) vHREF.elementAt(frmidx)).getName();
					imageIndex = baseHREF + frmidx++;
					bmp.addImage(imageIndex, srcFile.nextDelay(), frmname, isCachedImage(imageIndex));
					if (srcFile.isTransparent()) {
						bmp.setTransparent();
					}
			}
		} else if (Attributes.containsKey("ANIM")) {
			AnimatedBitmapAmulet bmp = new AnimatedBitmapAmulet(Attributes);
			if (addToPage) {
				cell.addElement(bmp);
				page.addElement(bmp);
				bmp.setMyObj(uiObjCount++);
			}
			if (!textAlignment.empty()) {
				bmp.setTextAlignment(textAlignment.peek());
			}
			String frames = Attributes.get("ANIM");
			StringTokenizer frm = new StringTokenizer(frames, ";", false);
			String frameName, time;
			while (frm.hasMoreTokens()) {
				int imageIndex;
				frameName = new String(frm.nextToken());
				time = new String();
				// Each ANIM token has the form name:time and the list is split on ';'. A token
				// with no ':' is skipped without any error. A time that is not a number makes
				// parseInt throw.
				int equalsAt = frameName.indexOf(":");
				if (equalsAt != -1) {
					time = frameName.substring(equalsAt+1).trim();
					ImageFile frameFile =  newImageFile(codeBase, frameName.substring(0, equalsAt).trim());
					imageIndex = newHREF(frameFile, bmp.getLayer()) + baseHREF;
					bmp.addImage(imageIndex, Integer.parseInt(time), frameFile.getName(), isCachedImage(imageIndex));
					// Checks transparency on the SRC file, not on the frame file.
					if (srcFile.isTransparent()) {
						bmp.setTransparent();
					}
				}
			}
		} else {
			BitmapAmulet bmp = new BitmapAmulet(Attributes);
			if (addToPage) {
				cell.addElement(bmp);
				page.addElement(bmp);
			}
			if(srcFile.getWidth() == 1 && srcFile.getHeight() == 1) {
				// a 1x1 pixel image is used as a shim
				bmp.pixelShim();
			}
			if (bmp.isROMable()) {
				// Non-ROMable bitmaps are added to the page without an object id. This is why the
				// uiObjCount increment sits inside the isROMable branch.
				if (addToPage) {	// only ROMable images get an object id
					bmp.setMyObj(uiObjCount++);
				}
				if (srcFile.isTransparent()) {
					bmp.setTransparent();
				}
				if (Attributes.containsKey("BKGND")) {
					// A BKGND image counts as a full-screen background only when its WIDTH and
					// HEIGHT exactly match the frame buffer size. The frame buffer size is lcdFb*
					// when lcdFbWidth is set, and the LCD size otherwise. WIDTH and HEIGHT must
					// both be present and numeric.
					int X = Integer.parseInt(Attributes.get("WIDTH"));
					int Y = Integer.parseInt(Attributes.get("HEIGHT"));
					int fbX;
					if(lcdFbWidth.isEmpty()) {
						fbX = parseHexInt(lcdWidth);
					} else {
						fbX = parseHexInt(lcdFbWidth);
					}
					int fbY;
					if(lcdFbWidth.isEmpty()) {
						fbY = parseHexInt(lcdHeight);
					} else {
						fbY = parseHexInt(lcdFbHeight);	
					}
					
					if(X == fbX  &&  Y == fbY) {
						gBackgroundImage = true;
					}
				}
				if (bmp.background()) {	//Background!
					bmp.setTextAlignment("left");
					if (bmp.tiledBackground()) {	// tile the image
						int bgX = Integer.parseInt(Attributes.get("WIDTH"));
						int bgY = Integer.parseInt(Attributes.get("HEIGHT"));
						bmp.setHeight(bgY);
						bmp.setWidth(bgX);
						
						String[] pathName_FileName = resolvedPathName_StringName(basePath, srcName);
							
						basePath = pathName_FileName[0];
						srcName =  pathName_FileName[1];
						// The tile copy name encodes the target size, so the same image tiled to
						// 320x240 becomes BG_320x240<name>. This gives each requested size its own
						// entry, and the copy is deleted when the JVM exits.
						String bgName = "BG_" + bgX + "x" + bgY + srcName;
						copyFile(basePath.concat(File.separator+srcName), basePath.concat(File.separator+bgName));
						srcFile = new ImageFile(basePath, bgName, gDispType, true, bgX, bgY);	// tiled image
						imgSDRAMUsage = srcFile.getSDRAMUsage();
						int imgIndex = newHREFTile(srcFile) + baseHREF;
						bmp.setImageRef(imgIndex, imgSDRAMUsage, isCachedImage(imgIndex));
						bmp.setImageName(srcFile.getCanonicalPath());
						File cleanUp = new File(basePath.concat(File.separator+bgName));	// temporary tile copy
						cleanUp.deleteOnExit();
					} else { // use the image's own size
						bmp.setHeight(srcFile.getHeight());
						bmp.setWidth(srcFile.getWidth());
						int imgIndex = newHREF(srcFile, bmp.getLayer()) + baseHREF;
						bmp.setImageRef(imgIndex, imgSDRAMUsage, isCachedImage(imgIndex));
						bmp.setImageName(srcFile.getCanonicalPath());
					}

				} else if (!textAlignment.empty()) {
						bmp.setTextAlignment(textAlignment.peek());
						int imgIndex = newHREF(srcFile, bmp.getLayer()) + baseHREF;
						bmp.setImageRef(imgIndex, imgSDRAMUsage, isCachedImage(imgIndex));
						bmp.setImageName(srcFile.getCanonicalPath());
					}
			}
		}

		if (Attributes.containsKey("USEMAP")) {
			String mapName = Attributes.get("USEMAP");
			// USEMAP must begin with '#', and the map key is the name without it. Only the first
			// image that uses a given map is recorded, and it is the last element added to the
			// cell.
			if (mapName.charAt(0) != '#') {
				throw new Exception("Missing # in USEMAP=");
			}
			mapName = mapName.substring(1);
			if (!mapImages.containsKey(mapName)) {
				mapImages.put(mapName, cell.lastElement());
			}
		}
	}
	
	
	
	private void gotUserThreadFile(String tag) throws Exception {
		if (cell == null) {
			return;
		}
		parseAttributes(tag);
		AttributesKeysToLowerCase();

		if (!Attributes.containsKey("src")) {
			throw new Exception("Missing required SRC attribute in <" + tag + ">");
		}

		UserThreadFile utFile = new UserThreadFile(Attributes);
		String utFileName = Attributes.get("src");
		File tmpFile = newFile(codeBase.getPath(), utFileName);
		// The HREF index is kept in gUserThreadIndex so that later code can refer to the user
		// thread file.
		gUserThreadIndex = newHREF(tmpFile) + baseHREF;
		int utFileSize = (int)tmpFile.length();
		// The file is copied into the output folder and given the source's modification time, so
		// the copy looks no newer than its source.
		copyFile(tmpFile.getCanonicalPath(), gVcOutputFolder.getCanonicalPath() + File.separator + utFileName);
		File tmpFile2 = newFile(gVcOutputFolder, utFileName);
		long modified = tmpFile.lastModified();
		tmpFile2.setLastModified(modified);
		hrefControlWidgetConverter(utFileName, Attributes);
		cell.addElement(utFile);
		page.addElement(utFile);
		utFile.setMyObj(uiObjCount++);
		utFile.setUserThreadFileSize(utFileSize);
	}

	private void gotBinaryFile(String tag) throws Exception {
		if (cell == null) {
			return;
		}
		parseAttributes(tag);
		AttributesKeysToLowerCase();

		if (!Attributes.containsKey("src")) {
			throw new Exception("Missing required SRC attribute in <" + tag + ">");
		}

		BinaryFile bFile = new BinaryFile(Attributes);
		String bFileName = Attributes.get("src");
		File tmpFile = newFile(codeBase.getPath(), bFileName);
		// The index returned by newHREF is overwritten straight away. The call is kept for its
		// registration side effect, and the stored size is the file length in bytes, cut down to
		// int.
		int bFileSize = newHREF(tmpFile) + baseHREF;
		bFileSize = (int)tmpFile.length();
		copyFile(tmpFile.getCanonicalPath(), gVcOutputFolder.getCanonicalPath() + File.separator + bFileName);
		File tmpFile2 = newFile(gVcOutputFolder, bFileName);
		long modified = tmpFile.lastModified();
		tmpFile2.setLastModified(modified);
		cell.addElement(bFile);
		page.addElement(bFile);
		bFile.setMyObj(uiObjCount++);
		bFile.setBinaryFileSize(bFileSize);
	}



	private void gotCachedFont(String tag) throws Exception {
		if (cell == null) {
			return;
		}
		parseAttributes(tag);
		AttributesKeysToLowerCase();

		if (!Attributes.containsKey("FONT")) {
			throw new Exception("Missing required FONT attribute in <" + tag + ">");
		}

		CachedFontAmulet cFont = new CachedFontAmulet(Attributes);
		int cFontIndex = getFontIndex(cFont.fontSize(fontSize), cFont.fontName(fontName));

		cell.addElement(cFont);
		page.addElement(cFont);
		cFont.setMyObj(uiObjCount++);
		// The font file size comes from vFonts at the index getFontIndex returns, so that index
		// must be valid in vFonts.
		cFont.setFontFileSize(vFonts.elementAt(cFontIndex).length());
	}



	private void gotCachedImage(String tag) throws Exception {
		if (cell == null) {
			return;
		}
		parseAttributes(tag);

		if (!Attributes.containsKey("SRC")) {
			throw new Exception("Missing required SRC attribute in <" + tag + ">");
		}

		// Here basePath ends in a separator, so the tile paths below are built with plain concat
		// and no extra separator.
		String basePath = codeBase.getPath() + File.separator;
		String srcName = Attributes.get("SRC");
		if (Attributes.containsKey("HREF")) {
			String hrefString = Attributes.get("HREF");
			Attributes.put("href", hrefControlWidgetConverter(hrefString, Attributes)); // converted href
		}

		ImageFile srcFile = newImageFile(basePath, srcName);
		int frmidx;
		if (srcFile.isMultiFrame()) {
			createCachedImageDir(Attributes);	// get cached image dir ready
			CachedBitmapAmulet cBmpLayer = new CachedBitmapAmulet(Attributes);
			frmidx = newHREF(srcFile, cBmpLayer.getLayer());
			int i = srcFile.getFrameCount();
			// Frames are counted down, which makes the name suffixes run from getFrameCount() down
			// to 1. Image references still go up from baseHREF + frmidx, one per frame, and each
			// index is widened into the cached image min/max range.
			for (; i > 0; i--) {
				CachedBitmapAmulet cBmp = new CachedBitmapAmulet(Attributes);
				cell.addElement(cBmp);
				page.addElement(cBmp);
				cBmp.setMyObj(uiObjCount++);
				cBmp.setMyName(srcFile.getName()+"_"+i);	// unique name per frame
				cBmp.setHeight(srcFile.getHeight());
				cBmp.setWidth(srcFile.getWidth());
				setCachedImageMinMax(baseHREF+frmidx);
				cBmp.setImageRef(baseHREF+frmidx++);
				if (srcFile.isTransparent()) {
					cBmp.setTransparent();
				}
			}
		} else {
			createCachedImageDir(Attributes);	// get cached image dir ready
			CachedBitmapAmulet cBmp = new CachedBitmapAmulet(Attributes);
			cell.addElement(cBmp);
			page.addElement(cBmp);
			if (cBmp.background()) {	//Background!
				cBmp.setTextAlignment("left");
				int bgX = Integer.parseInt(Attributes.get("WIDTH"));
				int bgY = Integer.parseInt(Attributes.get("HEIGHT"));
				cBmp.setMyObj(uiObjCount++);
				cBmp.setHeight(bgY);
				cBmp.setWidth(bgX);
				// tile the image
				String[] pathName_FileName = resolvedPathName_StringName(basePath, srcName);
				basePath = pathName_FileName[0];
				srcName =  pathName_FileName[1];
				String bgName = "BG_" + bgX + "x" + bgY + srcName;
 				copyFile(basePath.concat(srcName), basePath.concat(bgName));
				srcFile = new ImageFile(basePath, bgName, gDispType, true, bgX, bgY);	// tiled image
				int tileIndex = newHREFTile(srcFile) + baseHREF;
				cBmp.setImageRef(tileIndex);
				cBmp.setMyName(srcFile.getName());
				setCachedImageMinMax(tileIndex);
				File cleanUp = new File(basePath + bgName);	// temporary tile copy
				cleanUp.deleteOnExit();
			} else {
				cBmp.setMyObj(uiObjCount++);
				cBmp.setMyName(srcFile.getName());
				cBmp.setHeight(srcFile.getHeight());
				cBmp.setWidth(srcFile.getWidth());
				int imageIndex = newHREF(srcFile, cBmp.getLayer()) + baseHREF;
				cBmp.setImageRef(imageIndex);
				setCachedImageMinMax(imageIndex);
			}
		}
	}


	private void gotP(String tag) throws Exception {
		if (tag.charAt(0) != '/' && cell != null) {
			// A spacer of the current font height goes in before every <P> except the first, so
			// the first paragraph has no gap above it.
			if (paragraphCount++ != 0) {
				fontIndexRel = getFontIndex(fontSize, fontName);
				SpacerAmulet par = new SpacerAmulet(fontIndexRel, fontStyle, vFonts);
				cell.addElement(par);
				page.addElement(par);
			}
			parseAttributes(tag);
			if (Attributes.containsKey("ALIGN")) {
				textAlignment.push(Attributes.get("ALIGN"));
			} else {
				// With no ALIGN, the enclosing alignment is pushed again so that the closing </P>
				// pops back to a balanced stack. This peek throws if the stack is empty.
				textAlignment.push(textAlignment.peek());
			}
		} else {
			if (!textAlignment.empty()) {
				textAlignment.pop();
			}
		}
	}


	private void gotSmall(String tag) throws Exception {
		if (tag.charAt(0) != '/') {
			// The previous size is saved before shrinking, and the result is clamped to 1..99. At
			// size 1, <SMALL> leaves the size at 1. A </SMALL> with nothing to pop falls back to
			// fontSizeBase.
			fontSizeStack.push(new Integer(fontSize));
			fontSize--;
			if (fontSize > 99) {
				fontSize = 99;
			}
			if (fontSize < 1) {
				fontSize = 1;
			}
		} else {
			if (!fontSizeStack.empty()) {
				fontSize = fontSizeStack.pop().intValue();
			} else {
				fontSize = fontSizeBase;
			}
		}
	}



	private void gotSPACER(String tag) {
		if (tag.charAt(0) != '/') {
			if (cell != null) {
				parseAttributes(tag);
				SpacerAmulet spacer = new SpacerAmulet(Attributes);
				cell.addElement(spacer);
				page.addElement(spacer);
				if (!textAlignment.empty()) {
					spacer.setTextAlignment(textAlignment
							.peek());
				}
			}
		}
	}


	private void gotPARAM(String tag) throws Exception {
		if (inApplet) {
			String key = new String();
			String value = new String();
			parseAttributes(tag);
			if (Attributes.containsKey("NAME")) {
				key = Attributes.get("NAME");
				if (Attributes.containsKey("VALUE")) {
					value = Attributes.get("VALUE");
					// PARAM names are lowercased with Locale.ENGLISH so that lookups do not depend
					// on the default locale's case rules.
					appletParams.put(key.toLowerCase(Locale.ENGLISH), value);
				} else {
					throw new Exception("<PARAM> missing VALUE attribute.");
				}
			} else {
				throw new Exception("<PARAM> missing NAME attribute.");
			}
		} else {
			throw new Exception("<PARAM> not allowed outside of <APPLET>...</APPLET>");
		}
	}

    /**
     * Handles both <TABLE> and </TABLE>; a leading '/' marks the closing tag.
     */
    private void gotTABLE(String tag) throws Exception {
        if (tag.charAt(0) == '/') {
            if (tbl == null)
                throw new Exception("Closing </TABLE> tag encountered prior to opening <TABLE> tag");
            if (tbl.isEmpty()) {
                throw new Exception("No <TD> encountered between <TABLE> and </TABLE>");
            }

            // Tidy up the table before we actually do anything with it.
            tbl.expand();

            if (tableStack.empty()) {
                throw new Exception("Internal problem encountered with <TABLE> nesting");
            }

            // Pop the current stuff off the top of this table
            tableStack.pop();

            // Restores the font state saved when this table opened. The stacks are checked for
            // emptiness so that an unbalanced close does not throw.
            if (!(fontColorStack.empty())) {
                fontColor = fontColorStack.pop().intValue();
            }
            if (!(fontColorIRStack.empty())) {
                fontColor_useIR = fontColorIRStack.pop().intValue() == 1 ? true : false;
            }
            if (!(fontSizeStack.empty())) {
                fontSize = fontSizeStack.pop().intValue();
            }
            if (!(fontStyleStack.empty())) {
                fontStyle = fontStyleStack.pop().intValue();
            }
            if (!(fontNameStack.empty())) {
                fontName = fontNameStack.pop();
            }

            // And resume housekeeping
            if (!tableStack.empty()) {
                tbl = tableStack.peek(); // which table are we working on now
                cell = (TableCell) tbl.lastElement(); // which cell are we working on now
            } else {
                tbl = null;
                cell = null;
            }
        } else {
            int height = 0, width = 0;

            parseAttributes(tag); // Load the tag's attributes

            // Style sources are applied in a fixed order: inline STYLE, then the rule for the ID,
            // then the rule for the CLASS, then the element-wide TABLE rule.
            if (Attributes.containsKey("STYLE")) {
                parseDivAttributes(Attributes.get("STYLE"));
            }

            if (Attributes.containsKey("ID")) {
                String cssID = Attributes.get("ID");
                if (cssEmbeddedStyles.containsKey(cssID)) {
                    parseDivAttributes(cssEmbeddedStyles.get(cssID));
                }
            }

            if (Attributes.containsKey("CLASS")) {
                String cssID = Attributes.get("CLASS");
                if (cssEmbeddedStyles.containsKey(cssID)) {
                    parseDivAttributes(cssEmbeddedStyles.get(cssID));
                }
            }

            if (cssEmbeddedStyles.containsKey("TABLE")) {
                parseDivAttributes(cssEmbeddedStyles.get("TABLE"));
            }

            if (!Attributes.containsKey("HEIGHT")) {
                throw new Exception(
                    "Missing required HEIGHT attribute in <" + tag + ">");
            }
            // Accepts a bare number or a "px" suffix, so "120px" and "120" both give 120. Any
            // other unit makes parseInt throw.
            String h = Attributes.get("HEIGHT");
            if (h.endsWith("px")) {
                int px = h.indexOf("px");
                height = Integer.parseInt(h.substring(0, px));
            } else {
                height = Integer.parseInt(h);
            }

            if (!Attributes.containsKey("WIDTH")) {
                throw new Exception(
                    "Missing required WIDTH attribute in <" + tag + ">");
            }
            String w = Attributes.get("WIDTH");
            if (w.endsWith("px")) {
                int px = w.indexOf("px");
                width = Integer.parseInt(w.substring(0, px));
            } else {
                width = Integer.parseInt(w);
            }

            if (Attributes.containsKey("BGCOLOR")) {
                String bgClrStr = (Attributes.get("BGCOLOR")).trim().toLowerCase(Locale.ENGLISH);
                // An "amulet:internalRAM.color" value takes the background from an internal RAM
                // register at the given index rather than from a fixed color.
                if (bgClrStr.startsWith("amulet:internalram.color")) {
                    gBgColor_useIR = 0xFF;
                    gBgColor_IR_index = Merlinator.getArgumentInt(bgClrStr);
                } else {
                    gBgColor_useIR = 0x00;
                    gBackgroundColor = colorTo24Bit(bgClrStr);
                }
            }

            // Well, we finally got through all the attributes, so we can construct the Table object we'll be using .
            useText = true;
            tbl = new Table(width, height);
            dir.addElement(tbl);

            // Add the table to the page or another (enclosing) table
            if (!tableStack.empty()) {
                // A nested table is wrapped so it can sit inside a cell and also appear as a page
                // widget. Only top-level tables get an absolute position from TableOrg.
                TableContainer tc = new TableContainer(tbl);
                cell.addElement(tc);
                page.addElement(tc);
            } else {
                tbl.setX(TableOrg.x);
                tbl.setY(TableOrg.y);
                TableOrg.translate(0, height);
            }
            tableStack.push(tbl);

            // Parse the STYLE attributes once more now that the table exists
            if (Attributes.containsKey("STYLE")) {
                parseDivAttributes(Attributes.get("STYLE"));
            }

            if (Attributes.containsKey("BACKGROUND")) {
                // Queue an IMG tag to display the background graphic
                String SRC = Attributes.get("BACKGROUND");
                String IMG =
                    "IMG SRC=\"" + SRC
                    + "\"" + " WIDTH=\"" + width + "\" HEIGHT=\"" + height + "\" BACKGROUND";
                if (Attributes.containsKey("BACKGROUND-REPEAT")) {
                    if ((Attributes.get("BACKGROUND-REPEAT")).equalsIgnoreCase("NO-REPEAT")) {
                        IMG += " NO_TILE";
                    }
                }
                metaTags.addElement(IMG);
            }

            // Save the current default (and group) font attributes
            fontColorStack.push(new Integer(fontColor));      // in a stack so nesting works right
            fontColorIRStack.push(new Integer(fontColor_useIR ? 1 : 0));

            // Update any font attributes associated with this table
            if (Attributes.containsKey("COLOR")) {
                String fontClrStr = (Attributes.get("COLOR")).trim().toLowerCase(Locale.ENGLISH);
                if (fontClrStr.startsWith("amulet:internalram.color")) {
                    fontColor_useIR = true;
                    fontColor = Merlinator.getArgumentInt(fontClrStr);
                } else {
                    fontColor_useIR = false;
                    fontColor = colorTo24Bit(Attributes.get("COLOR"));
                }
            }

            fontNameStack.push(new String(fontName));
            if (Attributes.containsKey("FONT-FAMILY")) {
                String tempFN = Attributes.get("FONT-FAMILY");
                StringTokenizer fontTok = new StringTokenizer(tempFN, ",", false);
                // Only the first family in a comma-separated list is used, so "Arial, sans" gives
                // "Arial".
                fontName = fontTok.nextToken();
            }

            fontSizeStack.push(new Integer(fontSize));
            if (Attributes.containsKey("FONT-SIZE")) {
                fontSize = fontSizePicker(Attributes.get("FONT-SIZE"));
            }

            // fontStyle bits: 0x1 bold, 0x2 italic and 0x8 underline; "dottedUnderline" sets 0xa0
            // instead. Bits are only OR-ed in and never cleared here, so a cell inherits the
            // styles of its enclosing scope.
            fontStyleStack.push(new Integer(fontStyle));
            if (Attributes.containsKey("FONT-STYLE")) {
                String styleStr = Attributes.get("FONT-STYLE");
                if (styleStr.equalsIgnoreCase("italic")) {
                    fontStyle |= 0x2;
                }
            }

            if (Attributes.containsKey("FONT-WEIGHT")) {
                String styleStr = Attributes.get("FONT-WEIGHT");
                if (styleStr.equalsIgnoreCase("bold")) {
                    fontStyle |= 0x1;
                }
            }

            if (Attributes.containsKey("TEXT-DECORATION")) {
                String styleStr = Attributes.get("TEXT-DECORATION");
                if (!styleStr.equalsIgnoreCase("none")) {
                    if (styleStr.equalsIgnoreCase("dottedUnderline")) {
                        fontStyle |= 0xa0;
                    } else {
                        fontStyle |= 0x8;
                    }
                }
            }

        }
    }

    /**
     * A closing </TD>, or any TD seen outside a table, pops one level of font state and alignment.
     * This mirrors the pushes made when a cell opens.
     */
    private void gotTD(String tag) throws Exception {
        if (tag.charAt(0) == '/' || tbl == null) {
            // Pop which ever TD just finished off the stack
            if (!(fontColorStack.empty())) {
                fontColor = ((Integer) fontColorStack.pop()).intValue();
            }
            if (!(fontColorIRStack.empty())) {
                fontColor_useIR = ((Integer) fontColorIRStack.pop()).intValue() == 1 ? true : false;
            }
            if (!(fontSizeStack.empty())) {
                fontSize = ((Integer) fontSizeStack.pop()).intValue(); // Restore the default text size for non-cells
            }
            if (!(fontStyleStack.empty())) {
                fontStyle = ((Integer) fontStyleStack.pop()).intValue(); // Restore the default text style
            }
            if (!(fontNameStack.empty())) {
                fontName = (String) fontNameStack.pop(); // Restore the default text font
            }
            if (!textAlignment.empty()) {
                textAlignment.pop();
            }
        } else {
            // A cell needs a row started by <TR> first.
            if (!(tbl.gotRows())) {
                throw new Exception("<TD> tag encountered without a <TR> tag");
            }

            // Only one alignment entry is kept per cell level, so the previous cell's value is
            // dropped before this cell's is pushed.
            if (!(textAlignment.empty())) {
                textAlignment.pop(); // wipe out the old TD alignment value
            }
            paragraphCount = 0;
            parseAttributes(tag); // load up the attributes we've been given

            if (Attributes.containsKey("STYLE")) {
                parseDivAttributes(Attributes.get("STYLE"));
            }

            if (Attributes.containsKey("ID")) {
                String cssID = Attributes.get("ID");
                if (cssEmbeddedStyles.containsKey(cssID)) {
                    parseDivAttributes(cssEmbeddedStyles.get(cssID));
                }
            }

            if (Attributes.containsKey("CLASS")) {
                String cssID = Attributes.get("CLASS");
                if (cssEmbeddedStyles.containsKey(cssID)) {
                    parseDivAttributes(cssEmbeddedStyles.get(cssID));
                }
            }

            // Same precedence as for tables: STYLE, ID, CLASS, then the element-wide TD rule.
            if (cssEmbeddedStyles.containsKey("TD")) {
                parseDivAttributes(cssEmbeddedStyles.get("TD"));
            }

            cell = tbl.newCell(Attributes);
            textAlignment.push(cell.getTextAlignmentStr()); // note the STYLE attributes, if any were used

            if (metaTags.size() > 0) {
                // Emitting queued tags runs them back through tagObject or tagFormat, which may
                // replace Attributes. A copy is taken first and restored afterwards, so this
                // cell's own attributes stay in effect for the rest of the method.
                Hashtable<String, String> divAttributes = new Hashtable<>(Attributes);
                Enumeration<String> e = metaTags.elements();
                while (e.hasMoreElements()) {
                    String AutoTag = e.nextElement();
                    if (AutoTag.startsWith("IMG")) {
                        tagObject(AutoTag, gLineNumber);
                    } else {
                        tagFormat(AutoTag, gLineNumber);
                    }
                }
                // The queue is cleared so that the table's background is emitted only in its first
                // cell.
                metaTags.removeAllElements(); // so they wont be spit out over and over again
                Attributes = divAttributes;
            }

            addPalette();
            if (Attributes.containsKey("BACKGROUND")) {
                // Add an IMG tag to display the background graphic
                String SRC = Attributes.get("BACKGROUND");
                int height = 0, width = 0;
                // A cell with a BACKGROUND image must also give HEIGHT and WIDTH, in the same
                // plain or "px" form used for tables.
                if (!Attributes.containsKey("HEIGHT")) {
                    throw new Exception(
                        "Missing required HEIGHT attribute in <" + tag + ">");
                }
                String h = Attributes.get("HEIGHT");
                if (h.endsWith("px")) {
                    int px = h.indexOf("px");
                    height = Integer.parseInt(h.substring(0, px));
                } else {
                    height = Integer.parseInt(h);
                }

                if (!Attributes.containsKey("WIDTH")) {
                    throw new Exception(
                        "Missing required WIDTH attribute in <" + tag + ">");
                }
                String w = Attributes.get("WIDTH");
                if (w.endsWith("px")) {
                    int px = w.indexOf("px");
                    width = Integer.parseInt(w.substring(0, px));
                } else {
                    width = Integer.parseInt(w);
                }

                String IMG;
                if (Attributes.containsKey("CLEANDRAW")) {
                    IMG =
                        "IMG SRC=\"" + SRC
                        + "\"" + " WIDTH=\"" + width + "\" HEIGHT=\"" + height + "\" BACKGROUND CLEANDRAW";
                } else {
                    IMG =
                        "IMG SRC=\"" + SRC
                        + "\"" + " WIDTH=\"" + width + "\" HEIGHT=\"" + height + "\" BACKGROUND";
                }

                if (Attributes.containsKey("STYLE")) {
                    parseDivAttributes(Attributes.get("STYLE"));
                }
                if (Attributes.containsKey("BACKGROUND-REPEAT")) {
                    if ((Attributes.get("BACKGROUND-REPEAT")).equalsIgnoreCase("NO-REPEAT")) {
                        IMG += " NO_TILE";
                    }
                }

                // Unlike the table background, a cell background is drawn at once rather than
                // queued.
                gotImage(IMG, true);
            }

            // Save the current font color in a stack so nesting works right
            fontColorStack.push(new Integer(fontColor));
            fontColorIRStack.push(new Integer(fontColor_useIR ? 1 : 0));

            // Update any font attributes associated with this cell
            if (Attributes.containsKey("COLOR")) {
                String fontClrStr = (Attributes.get("COLOR")).trim().toLowerCase(Locale.ENGLISH);
                if (fontClrStr.startsWith("amulet:internalram.color")) {
                    fontColor_useIR = true;
                    fontColor = Merlinator.getArgumentInt(fontClrStr);
                } else {
                    fontColor_useIR = false;
                    fontColor = colorTo24Bit(Attributes.get("COLOR"));
                }
            }

            fontNameStack.push(new String(fontName));
            if (Attributes.containsKey("FONT-FAMILY")) {
                String tempFN = Attributes.get("FONT-FAMILY");
                StringTokenizer fontTok = new StringTokenizer(tempFN, ",", false);
                fontName = fontTok.nextToken();
            }

            fontSizeStack.push(new Integer(fontSize));
            if (Attributes.containsKey("FONT-SIZE")) {
                fontSize = fontSizePicker(Attributes.get("FONT-SIZE"));
            }

            fontStyleStack.push(new Integer(fontStyle));
            if (Attributes.containsKey("FONT-STYLE")) {
                String styleStr = Attributes.get("FONT-STYLE");
                if (styleStr.equalsIgnoreCase("italic")) {
                    fontStyle |= 0x2;
                }
            }

            if (Attributes.containsKey("FONT-WEIGHT")) {
                String styleStr = Attributes.get("FONT-WEIGHT");
                if (styleStr.equalsIgnoreCase("bold")) {
                    fontStyle |= 0x1;
                }
            }

            if (Attributes.containsKey("TEXT-DECORATION")) {
                String styleStr = Attributes.get("TEXT-DECORATION");
                if (!styleStr.equalsIgnoreCase("none")) {
                    if (styleStr.equalsIgnoreCase("dottedUnderline")) {
                        fontStyle |= 0xa0;
                    } else {
                        fontStyle |= 0x8;
                    }
                }
            }

        }
    }

    /**
     * TITLE text is kept out of the page text. The current useText is saved in textMode and
     * restored at </TITLE>. This only happens while allowMETA is set.
     */
    private void gotTITLE(String tag) {
        if (allowMETA) {
            if (tag.charAt(0) == '/') {
                useText = textMode; // turn the text scan back on
            } else {
                textMode = useText;
                useText = false; // turn the text scan off
            }
        }
        return;
    }

    private void gotTR(String tag) {
        // If we're in a table and this is a real TR start tag, tell the framework
        if (tag.charAt(0) != '/') {
            if (tbl != null) {
                tbl.newRow();
            }
        }
    }

    /**
     * Parses a decimal number, or a hex number with a 0x/0X prefix.
     */
    private static int convertInt(String s) {
        int radix = 10;
        if (s.startsWith("0X") || s.startsWith("0x")) {
            radix = 16;
            s = s.substring(2);
        }
        return Integer.parseInt(s, radix);
    }

    /**
     * Formats a value as "0x" plus at least four upper-case hex digits: 0x2A gives "0x002A" and
     * 0x1234 gives "0x1234". A value above 0xFFFF simply gets more digits.
     */
    private static String convertIntTo4Hex(int s) {
        StringBuffer temp = new StringBuffer();
        if (s > 0xFFF) {
            temp.append("0x");
        } else if (s > 0xFF) {
            temp.append("0x0");
        } else if (s > 0xF) {
            temp.append("0x00");
        } else {
            temp.append("0x000");
        }
        temp.append(Integer.toHexString(s).toUpperCase(Locale.ENGLISH));
        return temp.toString();
    }

    /**
     * If the hexString starts with 0x/0X or #, it is read as a base 16
     * integer; otherwise it is read as a decimal integer.
     */
    public static int parseHexInt(String hexString) {
        // get rid of leading/trailing stuff
        hexString = hexString.trim();

        // A leading # is treated like 0x
        if (hexString.startsWith("#")) {
            // "#1F", "0x1F" and "0X1f" all give 31.
            hexString = "0x" + hexString.substring(1);
        }

        // if it starts with 0x or 0X
        if (hexString.startsWith("0x") || hexString.startsWith("0X")) {
            hexString = hexString.substring(2);
            String digits = "0123456789ABCDEF";
            hexString = hexString.toUpperCase(Locale.ENGLISH);
            int val = 0;
            for (int i = 0; i < hexString.length(); i++) {
                char c = hexString.charAt(i);
                int d = digits.indexOf(c);
                val = 16 * val + d;
            }
            return val;
        } else {
            return Integer.parseInt(hexString);
        }
    }

    public static boolean isNativeJpeg() {
        if (gNativeJpegPage == 0x2) {
            return true;
        } else if (gNativeJpegPage == 0x1) {
            return false;
        } else {
            return gNativeJpeg;
        }
    }

    /**
     * Replaces every occurrence of each variable name in newHref with its value. Names are
     * processed in hVarTrueOrder order, so a value inserted for an earlier name can still be
     * matched by a later name. For example, with a=x, "1a2a" becomes "1x2x".
     */
    private String searchAndReplace(String newHref) {
        Iterator<String> enumHrefKeys = hVarTrueOrder.iterator();
        String hrefKey = "";
        int tokenLoc;

        StringBuffer newhrefString;
        // Loop through the tokens in the new hrefString, replacing tokens from the hVariables Hashmap.
        while (enumHrefKeys.hasNext()) {
            // Find the next token in newHref
            hrefKey = (enumHrefKeys.next()).toString();
            tokenLoc = isToken(newHref, hrefKey);

            // If there is a token, replace it
            if (tokenLoc != -1) {
                // Keep looping through newHref until there are no more
                // occurrences of this hrefKey, then move on to the next one.
                do {
                    newhrefString = new StringBuffer();

                    // Replace the token with its contents
                    newhrefString.append(newHref.substring(0, tokenLoc));
                    newhrefString.append(newHref.substring(tokenLoc + hrefKey.length()));
                    // The text before and after the token is joined first, and the value is then
                    // inserted at the token's old position.
                    newhrefString.insert(tokenLoc, hVariables.get(hrefKey));
                    newHref = newhrefString.toString();

                    // Update tokenLoc with the next occurrence of hrefKey in newHref
                    tokenLoc = isToken(newHref, hrefKey);
                } while (tokenLoc != -1);
            }
        }
        return newHref;
    }

    /**
     * Maps a 0xAABBGGRR color to 0xFF000000 | palette index. An alpha byte of zero returns 0,
     * which means transparent. An exact palette match wins; otherwise the closest entry is used.
     */
    public static int paletteEntry(int color32, String colorStr) {
        int i;

        if ((color32 & 0xFF000000) == 0x00000000) {
            // Transparent
            return 0;
        }

        color32 = (color32 & 0xFFFFFF);
        // Check for an exact palette match.
        for (i = 0; i < 256; i++) {
            if (gCurrentPal[i] == color32) {
                return 0xFF000000 | i;
            }
        }

        // Colors coming from the image converter fall back silently. All other colors log a
        // warning before falling back.
        if (colorStr.equalsIgnoreCase("imageConverter")) {
            return Merlinator.paletteClosestEntry(color32);
        }

        results.append("Warning: " + colorStr + "-- Not found in color palette. Using next closest color.\r\n");

        return Merlinator.paletteClosestEntry(color32);
    }

    /**
     * Finds the palette entry with the smallest sum of absolute channel differences. For example,
     * for 0x102030 an entry 0x122030 differs by 2. On a tie the lowest index is kept, and the
     * result is never negative, so index 0 is the default.
     */
    private static int paletteClosestEntry(int color24) {
        int i;
        int bestDiff, currDiff;
        int reqRR, reqGG, reqBB;
        int palRR, palGG, palBB;
        int bestIndex;

        bestDiff = 0x00FFFFFF;
        bestIndex = 0;
        {		// search for the closest match by summed channel distance
            // The low byte is red, matching the 0xAABBGGRR layout used by colorTo24Bit.
            reqRR = color24 & 0xFF;
            reqGG = (color24 >> 8) & 0xFF;
            reqBB = (color24 >> 16) & 0xFF;

            for (i = 0; i < 256; i++) {
                palRR = gCurrentPal[i] & 0xFF;
                palGG = (gCurrentPal[i] >> 8) & 0xFF;
                palBB = (gCurrentPal[i] >> 16) & 0xFF;
                if (palRR >= reqRR) {
                    currDiff = palRR - reqRR;
                } else {
                    currDiff = reqRR - palRR;
                }
                if (palGG >= reqGG) {
                    currDiff += palGG - reqGG;
                } else {
                    currDiff += reqGG - palGG;
                }
                if (palBB >= reqBB) {
                    currDiff += palBB - reqBB;
                } else {
                    currDiff += reqBB - palBB;
                }
                if (currDiff < bestDiff) {
                    bestDiff = currDiff;
                    bestIndex = i;
                }
            }
            return 0xFF000000 | bestIndex;
        }
    }

    //Initialization of a static variable from static method
    //Silent, so it can be used when the method is called in a static initializer
    public static int initColorTo24Bit(String color) {
        // Any parse failure yields 0, which colorTo24Bit also uses for "clear".
        int ctb = 0;
        try {
            ctb = colorTo24Bit(color);
        } catch (Exception ex) {
            // result = 0 for this case
        }
        return ctb;
    }

    /**
     * Returns a color as 0xAABBGGRR: alpha is in the top byte and red in the low byte, so "red" is
     * 0xFF0000FF and "blue" is 0xFFFF0000. Named colors are matched case-insensitively.
     */
    public static int colorTo24Bit(String color) throws Exception {
        int color24;

        color = color.toLowerCase(Locale.ENGLISH);
        if (color.equals("aqua")) {
            color24 = 0xFFFFFF00;
        } else if (color.equals("black")) {
            color24 = 0xFF000000;
        } else if (color.equals("blue")) {
            color24 = 0xFFFF0000;
        } else if (color.equals("cyan")) {
            color24 = 0xFFFFFF00;
        } else if (color.equals("fuchsia")) {
            color24 = 0xFFFF00FF;
        } else if (color.equals("gray")) {
            color24 = 0xFF808080;
        } else if (color.equals("green")) {
            color24 = 0xFF008000;
        } else if (color.equals("lime")) {
            color24 = 0xFF00FF00;
        } else if (color.equals("magenta")) {
            color24 = 0xFFFF00FF;
        } else if (color.equals("maroon")) {
            color24 = 0xFF000080;
        } else if (color.equals("navy")) {
            color24 = 0xFF800000;
        } else if (color.equals("olive")) {
            color24 = 0xFF008080;
        } else if (color.equals("orange")) {
            color24 = 0xFF00A5FF;
        } else if (color.equals("purple")) {
            color24 = 0xFF800080;
        } else if (color.equals("red")) {
            color24 = 0xFF0000FF;
        } else if (color.equals("silver")) {
            color24 = 0xFFC0C0C0;
        } else if (color.equals("teal")) {
            color24 = 0xFF808000;
        } else if (color.equals("white")) {
            color24 = 0xFFFFFFFF;
        } else if (color.equals("yellow")) {
            color24 = 0xFF00FFFF;
        } else if (color.equals("clear")) {
            color24 = 0x0;
        } else if (color.startsWith("#")) {
            color24 = convert24BitColor(color);
        } else if (color.startsWith("rgba")) {
            color24 = Merlinator.convertRgbaTo24BitColor(color);
        } else if (color.startsWith("rgb")) {
            color24 = Merlinator.convertRgbTo24BitColor(color);
        } else if (color.startsWith("0")) {
            return parseHexInt(color);
        } else {
            throw new Exception("Invalid color setting: " + color);
        }
        // On display type 4 the color is converted into a palette reference of the form 0xFF000000
        // | index.
        if (gDispType == 4) {
            return Merlinator.paletteEntry(color24, color);
        } else {
            return color24;
        }
    }

    
private static int convert24BitColor(String color) throws Exception {
        int	rgbAlpha = 255;
        int leftNumber = color.indexOf("#")+1;
        if (leftNumber != -1) {
              String rgbString = color.substring(leftNumber).trim();
              int  rgbRed;
              int  rgbGreen;
              int  rgbBlue;
              if (rgbString.length() == 8) {
                String redStr = rgbString.substring(0,2);
                rgbRed = Integer.parseInt(redStr,16);
                String greenStr = rgbString.substring(2,4);
                rgbGreen = Integer.parseInt(greenStr,16);
                String blueStr = rgbString.substring(4,6);
                rgbBlue = Integer.parseInt(blueStr,16);
                String alphaStr = rgbString.substring(6,8);
                rgbAlpha = Integer.parseInt(alphaStr,16);
              }
              else if (rgbString.length() == 6 ) {
                  String redStr = rgbString.substring(0,2);
                  rgbRed = Integer.parseInt(redStr,16);
                  String greenStr = rgbString.substring(2,4);
                  rgbGreen = Integer.parseInt(greenStr,16);
                  String blueStr = rgbString.substring(4,6);
                  rgbBlue = Integer.parseInt(blueStr,16);
              }
              else {
            	  throw new Exception(color +"-- improper format for color definition.");
              }
      	return ((rgbRed) | (rgbGreen << 8) | (rgbBlue << 16) | (rgbAlpha << 24));
       }
        else {
        	throw new Exception(color +"-- improper format for color definition.");
        	}
}

public static int alphaizeBgColor(int color) throws Exception {
    if ((color & BGCOLOR_OPAQUE_MASK) == BGCOLOR_OPAQUE_MASK)
        color = (color & 0xffffff) | 0x80000000;    // Replace a fully opaque alpha with 0x80.
    return color;
}

private static int convertRgbTo24BitColor(String color) throws Exception {
    int rgbAlpha = 255;
    int rgbRed = 0;
    int rgbGreen = 0;
    int rgbBlue = 0;
    int leftParen = color.indexOf("(") + 1;
    int rightParen = color.lastIndexOf(")");
    if (rightParen != -1) {
        if (leftParen != rightParen) {
            String rgbString = color.substring(leftParen, rightParen);
            StringTokenizer tok = new StringTokenizer(rgbString, ",", false);
            if (tok.hasMoreTokens()) {
                String redStr = tok.nextToken().trim();
                rgbRed = parseHexInt(redStr);
                if (tok.hasMoreTokens()) {
                    String greenStr = tok.nextToken().trim();
                    rgbGreen = parseHexInt(greenStr);
                    if (tok.hasMoreTokens()) {
                        String blueStr = tok.nextToken().trim();
                        rgbBlue = parseHexInt(blueStr);
                    } else
                        throw new Exception(color + "-- improper format for color definition.");
                } else
                    throw new Exception(color + "-- improper format for color definition.");

            } else
                throw new Exception(color + "-- improper format for color definition.");
        } else
            throw new Exception(color + "-- improper format for color definition.");
    } else
        throw new Exception(color + "-- improper format for color definition.");
    return ((rgbRed) | (rgbGreen << 8) | (rgbBlue << 16) | (rgbAlpha << 24));
}

private static int convertRgbaTo24BitColor(String color) throws Exception {
    int rgbRed = 0;
    int rgbGreen = 0;
    int rgbBlue = 0;
    int rgbAlpha = 255;
    int leftParen = color.indexOf("(") + 1;
    int rightParen = color.lastIndexOf(")");
    if (rightParen != -1) {
        if (leftParen != rightParen) {
            String rgbString = color.substring(leftParen, rightParen);
            Double DoubleInit = null;
            double toDbl;
            StringTokenizer tok = new StringTokenizer(rgbString, ",", false);
            if (tok.hasMoreTokens()) {
                String redStr = tok.nextToken().trim();
                rgbRed = parseHexInt(redStr);
                if (tok.hasMoreTokens()) {
                    String greenStr = tok.nextToken().trim();
                    rgbGreen = parseHexInt(greenStr);
                    if (tok.hasMoreTokens()) {
                        String blueStr = tok.nextToken().trim();
                        rgbBlue = parseHexInt(blueStr);
                        if (tok.hasMoreTokens()) {
                            String alphaStr = tok.nextToken().trim();
                            DoubleInit = new Double(alphaStr);
                            toDbl = DoubleInit.doubleValue();
                            rgbAlpha = (int) ((toDbl) * 255);

                        } else
                            throw new Exception(color + "-- improper format for color definition.");
                    } else throw new Exception(color + "-- improper format for color definition.");

                } else throw new Exception(color + "-- improper format for color definition.");
            } else throw new Exception(color + "-- improper format for color definition.");
        } else throw new Exception(color + "-- improper format for color definition.");
    } else throw new Exception(color + "-- improper format for color definition.");
    return ((rgbRed) | (rgbGreen << 8) | (rgbBlue << 16) | (rgbAlpha << 24));
}

private int isToken(String newHref, String token) {
        // Find token in newHref where it is delimited on both sides; -1 if none.

        int off = 0;
        int start = newHref.indexOf(token, off);
        while(start != -1) {
            int end = token.length();
            int stringCnt = newHref.length();
            char preChar, postChar;
	
            if (start == 0 || ((preChar = newHref.charAt(start-1))==' ' ||
		           preChar == '=' || preChar == ',' || preChar == ';'  ||
		           preChar == ':' || preChar == '.' || preChar == ')'  ||
		           preChar == ']' || preChar == '\"'|| preChar == '('  ||
		           preChar == '[' || preChar == '+' || preChar == '-'  ||
		           preChar == '*' || preChar == '~' || preChar == '!'  ||
		           preChar == '/' ||
		           preChar == '\u0002' ||
		           preChar == '\u0003' ||
		           preChar == '\u0006' ||
		           preChar == '\u0007' ||
		           preChar == '\t' || preChar=='\n')) {
                if (start + end >= stringCnt)
                    return start;
                if ((postChar = newHref.charAt(start+end))==' ' ||
                    postChar == '=' || postChar == ',' || postChar == ';' ||
                    postChar == ':' || postChar == '.' || postChar == '?' ||
                    postChar == '!' || postChar == '(' || postChar == '[' ||
                    postChar == '\"'|| postChar == ')' || postChar == ']' ||
                    postChar == '+' || postChar == '-' || postChar == '*' ||
                    postChar == '/' ||
                    postChar == '\u0002' ||
                    postChar == '\u0003' ||
                    postChar == '\u0006' ||
                    postChar == '\u0007' ||
                    postChar == '\t' || postChar=='\n')
                    return start;
            }

            off = start+1;
            start = newHref.indexOf(token, off);
        }
        return -1;
    }

    private void updateStateInfo(String dir, String file) {
        if (dir != "") {
            // Make the last character of the directory name a separator
            dir = dir + File.separator;
        }
       
        cfgConfig.put("Directory", dir);
        cfgConfig.put("File", file);
        
        // if this is a previously opened file then find the index
        int matchAt = prevFileMax;
        for (int i=1; i<prevFileMax+1; i++) {
            if((cfgConfig.getProperty("Dir_"+i, "")).equals(dir) && (cfgConfig.getProperty("File_"+i, "")).equals(file)) {
                matchAt = i;
                break;
            }
        }
        
        String dirPre = dir;
        String filePre = file;
        String dirNext, fileNext;
        
        for (int i=1; i<matchAt+1; i++) {
        	dirNext =  cfgConfig.getProperty("Dir_"+i, null);
        	fileNext =  cfgConfig.getProperty("File_"+i, null);
        	if (dirPre != null) {
        		cfgConfig.put("Dir_"+i, dirPre);
        		cfgConfig.put("File_"+i, filePre);
        	}
        	dirPre = dirNext;
        	filePre = fileNext;
        }
        
        updateMenu1();
    }
    
    private String stringLimited(String s,int limit) {
        if (s.length()>limit) {
            String firstHalf = "";
            String secondHalf = "";
            firstHalf = s.substring(0, limit-6);
            secondHalf = "..." + s.substring(s.length()-3, s.length());
            return firstHalf + secondHalf;
        }
        return s;
    }
    
    public void enableFlash_Save(boolean state) {
    	flash_SaveState = state;
        miSaveUHTas.setEnabled(state);
        miSaveUHT.setEnabled(state);
        if (gAllowPDB) {
            miSavePDBas.setEnabled(state);
            miSavePDB.setEnabled(state);
        }
        if (gLicenseString.equals("Player")) {
            miProgram.setEnabled(false);
            btnFlash.setEnabled(false);
            btnFlash.setVisible(false);
        } else {
            miProgram.setEnabled(state);
            btnFlash.setEnabled(state);
            btnFlash.setVisible(state);
            if (grbRunnable) {
            	btnRun.setEnabled(state);
            	btnRun.setVisible(state);
            }
        }
        btnUHT.setEnabled(state);
    	btnUHT.setVisible(state);
        if(state) {
        	String defFile = cfgConfig.getProperty("File", "");
        	String defFileLower = defFile.toLowerCase(Locale.ENGLISH);
        	Integer ext;
        	int temp;
        	if (defFileLower.lastIndexOf(".htm")!=-1) {
        		ext = defFileLower.lastIndexOf(".htm");
        		temp = ext.intValue();
        		defFile = defFile.substring(0,temp);
        	} else if (defFileLower.lastIndexOf(".gem")!=-1) {
        		ext = defFileLower.lastIndexOf(".gem");
        		temp = ext.intValue();
        		defFile = defFile.substring(0,temp);
        		btnUHT.setEnabled(false);
        		btnUHT.setVisible(false);
        		miSaveUHT.setEnabled(false);
        	} else if (defFileLower.lastIndexOf(".pdb")!=-1) {
        		ext = defFileLower.lastIndexOf(".pdb");
        		temp = ext.intValue();
        		defFile = defFile.substring(0,temp);
        		btnPDB.setEnabled(false);
        		btnPDB.setVisible(false);
        		miSavePDB.setEnabled(false);
        	} else if (defFileLower.lastIndexOf(".amuletos")!=-1) {
        		ext = defFileLower.lastIndexOf(".amuletos");
        		temp = ext.intValue();
        		defFile = defFile.substring(0,temp);
        	} else {
        		defFile = "";
        	}
        	
        	FontMetrics fm = getFontMetrics(getFont());
        	int stringWidth = fm.stringWidth(defFile);
        	String tempFile = defFile;
        	for (; stringWidth > 68;) {
        		int length = tempFile.length();
        		tempFile = tempFile.substring(0,length-1);
        		defFile = tempFile + "..";
        		stringWidth = fm.stringWidth(defFile);
        	}	
        	
        	btnPDB.setLabel("Save " + defFile + ".pdb");
        	btnUHT.setLabel("Save " + defFile + ".gem");
        	if (compilerPdbBtnEnabled.equalsIgnoreCase("false")) {
        		btnPDB.setEnabled(false);
        		btnPDB.setVisible(false);
        	}
        	if (compilerUhtBtnEnabled.equalsIgnoreCase("false")) {
        		btnUHT.setEnabled(false);
        		btnUHT.setVisible(false);
        	}
        }
    }

    
    class SymItem implements ItemListener {
    	public void itemStateChanged(ItemEvent event) {
        }
    }
    
    static public int getArgumentInt(String hrefStr) throws Exception {
        String refString;
        int leftParen = hrefStr.indexOf("(") + 1;
        int rightParen = hrefStr.indexOf(")", leftParen);
        if (rightParen != -1 && (leftParen != rightParen)) {
            refString = hrefStr.substring(leftParen, rightParen);
        }
        else
            refString = "";

        // Special case for "amulet:InternalRam.byte(n)": the index is offset by 32768.
        String ls = refString.toLowerCase(Locale.ENGLISH);
        if (ls.startsWith("amulet:internalram.byte(") || ls.startsWith("internalram.byte(")) {
            int lp = ls.indexOf("(")+1;
            refString = ls.substring(lp);
            return 32768 + convertInt(refString);
        }

        return convertInt(refString);
    }

    void copyFile(String src, String dst) throws Exception
    {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
        	out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

public static byte[] encryptByteArrayLikeTheAmuletOS(byte[] ba, int arrayCnt){
    int sectionEnd = 17;
    int sectionEndLessOne = sectionEnd - 1;
    int keyIdx = 0, cnt = 0;
    byte[] sec_ram=new byte[]{0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08,0x09,0x0a,0x0b,0x0c,0x0d,0x0e,0x0f,0x10,0x11,0x12,0x13,0x14,0x15,0x16,0x17,0x18};
    while (arrayCnt-- > 0) {
        ba[cnt++] = (byte)( ba[cnt-1]  ^    sec_ram[keyIdx]            ); // x = ba[cnt]; b^key => x; x; cnt++
        sec_ram[keyIdx] =  (byte)( sec_ram[keyIdx] ^ sec_ram[sectionEndLessOne - keyIdx] );// chngKey...
        if( ++keyIdx >= sectionEnd) keyIdx = 0;
    }
    return ba;
   }

public byte[] encryptUserThread(byte[] ba, int arrayCnt){
    int sectionEnd = 19;
    int sectionEndLessOne = sectionEnd - 1;
    int keyIdx = 0, cnt = 0;
    int i;
    byte[] sec_ram=new byte[sectionEnd];
    sdramCfg[88] = gUserThreadIndex & 0xff ;
    sdramCfg[89] = (gUserThreadIndex >> 8) & 0xff;
    // Put userThreadIndex into secret key source, followed by copyright characters from index 2 on.
    sec_ram[0] = (byte)(gUserThreadIndex & 0xff);
    sec_ram[1] = (byte)((gUserThreadIndex >> 8) & 0xff);
    for (i = 2; i < sectionEnd; i++) {
        if (i < copyrightMsg.length())  sec_ram[i] = (byte)(copyrightMsg.charAt(i));   //save the character
          else sec_ram[i] = (byte)0xff;         // Fill any remaining bytes with 0xff.
        }
    while (arrayCnt-- > 0) {
        ba[cnt++] = (byte)( ba[cnt-1]  ^    sec_ram[keyIdx]            ); // x = ba[cnt]; b^key => x; x; cnt++
        sec_ram[keyIdx] =  (byte)( sec_ram[keyIdx] ^ sec_ram[sectionEndLessOne - keyIdx] );// chngKey...
        if( ++keyIdx >= sectionEnd) {
           keyIdx = 0;
           }
    }
    return ba;
   }

public int rb_addEmbed(String incoming) {
	try {
		int firstClose = incoming.indexOf(">");
		String firstTag = incoming.substring(0,firstClose);
		Dimension objectDim = new Dimension(0,0);
		parseAttributes(firstTag);
        if (Attributes.containsKey("STYLE")) {
            String div = Attributes.get("STYLE");            
            parseDivAttributes(div);
        }
		if (Attributes.containsKey("HEIGHT")) {
			String h = Attributes.get("HEIGHT");
			if (h.endsWith("px")) {
				int px = h.indexOf("px");
				objectDim.height = Integer.parseInt(h.substring(0,px));
			} else {
				objectDim.height = Integer.parseInt(h);
			}
		} else {
			throw new Exception("Missing required HEIGHT attribute in <" + incoming + ">");
		}
		if (Attributes.containsKey("WIDTH")) {
			String w = Attributes.get("WIDTH");
			if (w.endsWith("px")) {
				int px = w.indexOf("px");
				objectDim.width = Integer.parseInt(w.substring(0,px));
			} else {
				objectDim.width = Integer.parseInt(w);
			}
		} else {
			throw new Exception("Missing required WIDTH attribute in <" + incoming + ">");
		}
		tbl = new Table(objectDim.width, objectDim.height);
		dir.addElement(tbl);
		tbl.setX(TableOrg.x);
		tbl.setY(TableOrg.y);
		TableOrg.translate(0,objectDim.height);
		paragraphCount = 0;
		Attributes.put("VALIGN","TOP");
		Attributes.put("POSITION","ABSOLUTE");
		cell = tbl.newCell(Attributes);
        if (textAlignment.empty()) {
        	textAlignment.push((String) "LEFT");		
        }
       
        if (grbEmbedCnt >= 500) {
        	grbEmbedCnt = 0;
        }
        grbString[grbEmbedCnt++] = incoming;
        
        HTMLParser emParser = new HTMLParser(new StringReader(incoming),this);
    	BufferedReader emHtml = new BufferedReader(emParser);
    	try {
            while(emHtml.read() != -1)
                ;
        }
        catch (Exception e) {
        	got_error(e.getMessage());
            grb_error = -3;
            results.append("ERROR: " + e.getMessage() + "\r\n");
            compilePassed = false;
        }
    	emHtml.close();	
    	if (metaTags.size() > 0) {
	        Hashtable<String, String> divAttributes = new Hashtable<String,String>(Attributes);
	        Enumeration<String> e = metaTags.elements();
	        String AutoTag;
	        while (e.hasMoreElements()){
	        	AutoTag = e.nextElement();
            	if (AutoTag.startsWith("IMG")) {
            		tagObject(AutoTag, gLineNumber);
                } else {
                    tagFormat(AutoTag, gLineNumber);
                }
	        }
	        metaTags.removeAllElements();
	        Attributes = divAttributes;
    	}
		addPalette();		
	}  catch (Exception e) {
		got_error(e.getMessage());
		grb_error = -3;
        results.append("ERROR: " + e.getMessage() + "\r\n");
		compilePassed = false;
    }
	return grb_error;
}

public int rb_addObject(String[] incoming) {
	int i = 0;
	int length = incoming.length;
	try {
		String currString = incoming[0];
		grbTemp = 0;
	   	if (!currString.startsWith("META")) {	
		   	if (!currString.startsWith("DIV")) {
		    	currString += " style=\"position:absolute;\"";
		    }
	   		gotDIV(currString);
	   		while (length-->0){
				currString = incoming[i++];
				grbTemp += 1;
				tagObject(currString, i);
				grbTemp += 1;
			}
	   		gotDIV("/DIV");
	   	} else {
	   		rb_addMeta(incoming);
	   	}
	} catch (Exception e) {
		got_error(e.getMessage());
		grb_error = -3;
		results.append("ERROR: " + e.getMessage() + "\r\n");
    }
	return grb_error;
}

public int rb_addMeta(String[] incoming) {
	int i = 0;
	int length = incoming.length;
	try {
		String currString = incoming[0];
		grbTemp = 0;
   		gotHEAD("HEAD");
   		while (length-->0){
			currString = incoming[i++];
			grbTemp += 1;
			tagObject(currString, i);
			grbTemp += 1;
		}
   		gotDIV("DIV style=\"width:10px; height:10px; position:absolute; left:0px; top:0px; z-index:1;\"");
   		gotDIV("/DIV");
   		gotHEAD("/HEAD");
   	} catch (Exception e) {
		got_error(e.getMessage());
		grb_error = -3;
		results.append("ERROR: " + e.getMessage() + "\r\n");
    }
	return grb_error;
}

public int rb_addHtmlPage(String pageName) {
    try{
	    File tempPage = newFile(homeCodeBase.getPath(),pageName);
	    if (!tempPage.exists()) {
	    	grb_error = -2;				
			got_error("Can't find file: " + pageName);
			throw new Exception(grbErrString);
	    }
		grb_indexHREF = newHREF(tempPage);
		grb_currentPage = tempPage.getName();	// names the page's .o, so it does not overwrite the last rb_openPage page's
	    HTMLFileLoaded = true;
	    dir.removeAllElements();
	    // reset UI object counter
	    uiObjCount = 0;
	    // reset the version and flash index object flags
	    versionObjectLoaded = false;
	    flashIndexObjectLoaded = false;
	
	    String[] pathName_FileName = resolvedPathName_StringName(homeCodeBase.getPath(), pageName);
	    codeBase = new File(pathName_FileName[0]);
		allowMETA = false;
	    HTMLParser parser = new HTMLParser(new AmuletFileReader(tempPage.getCanonicalPath()),this);
		BufferedReader html = new BufferedReader(parser);
        try {
            while(html.read() != -1)
                ;
        } catch (Exception e) {
            if (e instanceof NumberFormatException) {
            	got_error("Not a properly formatted number: " + e.getMessage());
                results.append("Not a properly formatted number: " + e.getMessage() + "\r\n");
            } else {
            	got_error(e.getMessage());
                results.append(e.getMessage() + "\r\n");
            }
            compilePassed = false;
            grb_error = -9;
        }
    } catch (Exception e) {
    	got_error(e.getMessage());
    	grb_error = -9;
    }
    rb_closePage();
	return grb_error;
}

	/**
	 * Starts compiling one .ghtml page. Per-page counters are reset here. On any exception
	 * grb_error becomes -2. The method returns the shared static grb_error, so an earlier error is
	 * passed on.
	 */
	public int rb_openPage (String pageName)
	{
		try
		{
			// The page file is resolved against the current codeBase, so rb_openProject must run
			// first.
			File tempPage = newFile (codeBase.getPath(), pageName + ".ghtml");
			// The index from newHREF is later used as the page's slot in uHTML, so the two vectors
			// stay aligned by position.
			grb_indexHREF = newHREF (tempPage);
			grb_currentPage = pageName;		// saves the name of the page we're building (passed in)
			grb_currentFullPageName = tempPage.getCanonicalPath();		// saves the full filename and path of the page we're building (passed in)
			gSdramUsedByPage = 0;											// reset at start of each new page
			GEMscriptStackSize = 0;										// reset each time page is opened

			vGHTML.addElement (pageName + ".ghtml");
			HTMLFileLoaded = true;
			gotHTML ("HTML");

			versionObjectLoaded = false;
			flashIndexObjectLoaded = false;

			//=== Begin instantiation ===
			tbl = new Table (1,1);
			dir.addElement (tbl);
			tbl.setX (TableOrg.x);
			tbl.setY (TableOrg.y);
			// Each page's table is placed one row below the previous one, so tables in dir never
			// share an origin.
			TableOrg.translate (0, 1);
			paragraphCount = 0;						// track page depth
			// Attributes must be non-null before this call. It is not created anywhere in this
			// class.
			Attributes.put ("VALIGN", "TOP");		// html object alignment within a table cell
			Attributes.put ("POSITION", "ABSOLUTE");
			cell = tbl.newCell (Attributes);
			// The alignment stack persists across pages, and LEFT is only pushed when it is empty.
			if (textAlignment.empty())				// establish horizontal text alignment
				textAlignment.push ("LEFT");		// HTML default
		}
		catch (Exception e)
		{
			got_error ("Open Page Error.");
			grb_error = -2;
		}
		return grb_error;
	}


	/**
	 * Finishes the page opened by rb_openPage. It lays out the tables, builds the header, objects
	 * and CRC, stores them at the page's uHTML index, and advances the flash address to the next
	 * aligned page. It returns the static grb_error, which keeps any earlier error.
	 */
	public int rb_closePage () // Close page
	{
		Object obj;
		Properties amOSAddress = new Properties();

		FileInputStream tempStream;
		try
		{
			if (compilePassed)
			{
				// Every table opened on the project is revisited, not only the current page's
				// table, because dir is never cleared here.
				Enumeration<Table> e = dir.elements();
				while (e.hasMoreElements())
				{
					obj = e.nextElement();
					if (obj instanceof Table)
					{
						tbl = (Table) obj;
						//=== Object instaniation  code
						tbl.objCoordinates();
						tbl = null;
					}
				}
					// The config file is reloaded on every page close. A missing file throws, and
					// the exception is reported as a close-page error with grb_error -4.
					tempStream = get_FileInputStream (userConfigPath.concat("cfgOSAddress.ini"));
					amOSAddress.clear();
					amOSAddress.load (tempStream);
					tempStream.close();
					gOSAdrKey = buildOSKey();
					// The OS flash base is only looked up when the project is not an OS build and
					// no font initialisation is in progress. A player-only build with no matching
					// key starts at page 0.
					if ((gAmuletOSProject == false) && (grbFontInit == false))
					{
						if (amOSAddress.containsKey(gOSAdrKey))
						{
							gOSAdrValue = (String) amOSAddress.get(gOSAdrKey);
							gOSAdrKey_Value = new String (gOSAdrKey + "=" + gOSAdrValue);	
							baseFlashPage = convertInt (gOSAdrValue);		
						}
						else if (grbPlayerOnly == true)
							baseFlashPage = 0;
						else
						{
							results.append("gOSAdrKey = " + gOSAdrKey + "\r\n");
							results.append("amOSAddress = " + amOSAddress + "\r\n");
							String errMsg = ("Missing an important OS file!" +
										"\r\nLaunch GEMcompiler from the File menu and recompile to see more verbose error message.\r\n");
							results.append (errMsg);
							got_error(errMsg);
							// Sets compilePassed to false, so later pages skip object generation.
							// The rest of this page is still written.
							grb_error = -4;			// flag error
						compilePassed = false;	// flag error in this function
						}
					}
					Vector<Integer> flashHeader = flashFileHeader(grb_indexHREF, gBegAddr, false);
					Vector<Vector<Integer>> uObj = objResults (grb_currentPage, flashHeader, true);
					// The header must sit at index 0 before the CRC is computed, so the CRC covers
					// the header as well as the objects.
					uObj.insertElementAt (flashHeader, 0);
					int crc = computeFileCRC_amx (uObj);				// calc crc for this page
					Vector<Integer> fileCRC = new Vector<Integer>();
					// The CRC is stored as its low 16 bits, low byte first. A CRC of 0xABCD is
					// stored as 0xCD, 0xAB.
					fileCRC.addElement (new Integer(crc & 0xff));
					fileCRC.addElement (new Integer((crc >> 8) & 0xff));
					uObj.addElement (fileCRC);
					// the following several lines fill in the uHTML vector with dummy values when
					// multiple pages are processed and one or more pages have no page text. This keeps the index
					// into the uHTML vector (pageNumber) the same as the index into the vHREF vector (grb_indexHREF)
					Vector<Integer> dummyHdr = new Vector<Integer>();			// build dummy values using lengths = 0
					dummyHdr.addElement (new Integer(0));
					dummyHdr.addElement (new Integer(0));
					dummyHdr.addElement (new Integer(0));
					dummyHdr.addElement (new Integer(0));
							Vector<Integer> dummySize = new Vector<Integer>();
					dummySize.addElement (new Integer(0));
					dummySize.addElement (new Integer(0));
					dummySize.addElement (new Integer(0));
					dummySize.addElement (new Integer(0));
							Vector<Vector<Integer>> dummyVector = new Vector<Vector<Integer>>();
					dummyVector.addElement (dummyHdr);
					dummyVector.addElement (dummySize);
					// Pads uHTML up to vHREF's size so that setElementAt below does not throw when
					// grb_indexHREF is beyond the current end. Every padded slot shares the same
					// dummyVector instance.
					for (int jj=uHTML.size(); jj < vHREF.size(); jj++)
						uHTML.addElement (dummyVector);			// any page without text will not alter the index to uHTML
					uHTML.setElementAt (uObj, grb_indexHREF);	// sets value at index (grb_indexHREF) to be uObj

					// keep the beginning address (begAddr) aligned to flash pages
					Vector<Integer> sizeV = (Vector<Integer>) uObj.elementAt (1);		// move to get objHeader len
					// The size is stored as four bytes, least significant first. Bytes 0x34, 0x12,
					// 0x00, 0x00 give 0x1234.
					int vSize = sizeV.elementAt(0).intValue();
					vSize += sizeV.elementAt(1).intValue() << 8;
					vSize += sizeV.elementAt(2).intValue() << 16;
					vSize += sizeV.elementAt(3).intValue() << 24;
					// Bit 31 of the size marks a locked file, so it must be cleared before the
					// size is used in address arithmetic. Otherwise the sum would go negative.
					vSize &= 0x7fffffff;						// this filters the lock bit for secured files
					// Adds the four CRC bytes appended after the object data, so the next page
					// starts past them. Example: vSize 0x1230 gives gEndAddr += 0x1234.
					gEndAddr += (vSize + 4);					// add four bytes for the crc
					// NOTE: flashSegmentSize contains the flash page size mask
					gEndAddr += flashSegmentSize;		// round up to (potential) next FLASH page
					gEndAddr &= (~flashSegmentSize);	// mask off lower bits to get flash page alignment
					gBegAddr = gEndAddr;				// set the beginning address for next page

					saveObjPage (grb_currentPage, uObj);

					// Page-level options go back to defaults after each page. 0xffff means "not
					// set for this page", so the project-level value applies.
					screenTransition = 0;
					screenDraw = 0;
					UARTModifiers = 0;
					gBasicStampPage = 0xffff;
					gNullTerminatePage = 0xffff;
					gUARTDelayPage = 0xffff;
					gSlaveAckRspPage = 0xffff;
					gSlaveNoRspPage = 0xffff;
					gStrictModbusTiming = false;
		gNoClearLCDPage = 0xffff;
					gInstantTransPage = 0xffff;
		gAlphaLCDPage = 0xffff;
		gGrayLCDPage = 0xffff;
		gDualFBPage = 0xffff;
		gTDTouchPage = 0xffff;
		gBackgroundImage = false;
		gBufferFullPage = 0xffff;
		gReloadIRPage = 0xffff;
		gRotate0Page = 0xffff;
		gRotate90Page = 0xffff;
		gRotate180Page = 0xffff;
		gRotate270Page = 0xffff;
		gServerBaudPage = 0xffff;
		gTimeOutRatePage = 0xffff;
		gPaletteIndexPage = 0xffff;
				gPaletteNamePage = "";
					gBgColor_useIR = 0;
					gBackgroundColor = colorTo24Bit("white");

					gCachedImgPage = false;

					gSdramUsedByPage = 0;
				}	// end of if compilePassed then clause
			}
			catch (Exception e)
			{
				got_error ("Close Page Error.");
				grb_error = -4;
			}
		return grb_error;
	}


	/**
	 * Resets all project-wide state before any page is opened. On any exception grb_error is set
	 * to -1.
	 */
	public int rb_openProject (String projectName)				// Open Project
	{
		try
		{
			grbGEMstudio = true;
			grbPlayerOnly = false;
			grb_indexHREF = 0;
			grbEmbedCnt = 0;
			grb_error = 0;
			grbErrString = "no error";
			compilePassed = true;
			lcdFbWidth = "";
			lcdFbHeight = "";
			// If projectName has no separator, lastIndexOf returns -1. tmpDir is then empty and
			// the whole string becomes the file name.
			int fileStart = projectName.lastIndexOf (File.separator);
			String tmpDir = projectName.substring (0,fileStart + 1);
			String tmpName = projectName.substring (fileStart + 1);
			htmlOpen.setDirectory (tmpDir);
			htmlOpen.setFile (tmpName);

			codeBase = new File (htmlOpen.getDirectory());

			homeCodeBase = codeBase;

			// Page references start at 32, so lower values stay free for other use.
			baseHREF = homeHREF;
			swapImage = "";
			gAmuletOSProject = false;
			reFlash = false;
			cbDirList.removeAllElements();
			vHREF.removeAllElements();
			vGHTML.removeAllElements();
			uHTML.removeAllElements();
			vPFont.removeAllElements();
			metaTags.removeAllElements();
			hAbsHREF.clear();
			gManifestCrc = -1;
			vAbsHREF.removeAllElements();
			vMacro.removeAllElements();
			
			preload_vFonts();
			fontHdrNeeded = true;
			useInternalRAM = true;
			rttInitNeeded = true;
			notScript = true;			// assume it is until proven otherwise
			HTMLFileLoaded = false;		// assume file not loaded until proven otherwise
			IRStringOverflow = 0;
			useCSS = false;				// assume <class> tag instantiates objects rather than assigning css properties
			// The PWOS check flag is copied from grbPrePWOSCheck at each project open, so a change
			// only takes effect on the next open.
			gProgramWithoutOSCheck = grbPrePWOSCheck;
			grbProductionFile = false;
			grbProductionWithOS = false;
			gNativeJpeg = true;
			gBasicStampProject = false;
			gCompileOnePage = false;
			gGS_DRAW = false;
			gBufferFullProject = false;
			gZipWithNames = false;
			gCacheFonts = false;
			gEncrypt = true;
			gBufferFullTypeProject = 0;
			gAlphaLCDProject = false;
			gGrayLCDProject = false;
			gDualFBProject = false;
			gTDTouchProject = false;
			gNoClearLCDProject = false;
			gNullTerminateProject = false;
			gReloadIRProject = false;
			gRotate0Project = false;
			gRotate90Project = false;
			gRotate180Project = false;
			gRotate270Project = false;
			gSlaveAckRspProject = false;
			gSlaveNoRspProject = false;
		gUARTDelayProject = false;
			gEnableICE = false;
			gInstantTransProject = 0xffff;
			gServerBaud = 115200;
			gPreviousBaud = 115200;
			responseType = 0;
			gTimeOutRate = TIMEOUT_DEFAULT;
			gPaletteIndex = 0xffff;
			gPaletteName = "Amulet.pal";
			grb_currentFullPaletteName = "";
			this.loadPalette (gPaletteName);
			gUserThreadIndex = 0;
			GEMscriptStackSize = 0;

			gSdramOverflow = 0;
			guHTMLMaxSize = 0;
			initCommandsStr = "";
			initRAMFileStr = "";
			macroFileStr = "";

			lcdHardwareLayers = "1";

			htmlCfgCopyrightFile = null;
			htmlCfgInitFile = null;
			htmlCfgLCDFile = "GEMstudio";
			htmlCfgSDRAMFile = null;
			htmlCfgSPIFile = null;
			gLoadInitFile = false;
			gDualBufferCache = false;
			gDualBufferProj = false;
			gCachedImgPage = false;
			gCachedImgProj = false;

			// The LCD size, flash geometry and init file name read below come from these configs
			// and must be loaded first.
			loadGlobalConfigs();

			gInitFile = new String ("%CFGPATH%" + File.separator + "init" + File.separator + lcdInitFileName);

			// Example: 512 pages of 256 bytes give 131072 bytes.
			gFlashTotalSize = flashPageCount * flashBytesPerPage;

			gSdramUsedByProject = guHTMLBufferSize;
			// The frame buffer is (width + padding) × height × bytes per pixel, with values parsed
			// as hex. Example: 0x140 + 0 by 0xF0 at 16-bit colour gives 320 × 240 × 2 = 153600
			// bytes. A colour depth below 8 gives 0 here through integer division.
			gSdramUsedByProject += ((parseHexInt(lcdWidth) + parseHexInt(lcdWidthBugFixAddon))  *  parseHexInt(lcdHeight)  *  (gColorDepth / 8));	// add in the graphics buffer
			gSdramUsedByProject += calculateSdramCodeSize();		// calculate code size, it returns in bytes
			gSdramUsedByProject += calculateSdramCommBuffers();	// add in space for comm buffers if they are used

			if (flashType.equalsIgnoreCase (FLASH_TYPE_NOR))
			{
				gBegAddr = 0x000000;
			}
			else
				gBegAddr = 0x000000;

			// Both ends start equal, because the address only advances in rb_closePage.
			gEndAddr = gBegAddr;

			mapFile = new FileOutputStream (gMapFilePath.concat(gMapFileName + ".partial_compile.map"));
			mapFileHeader();
		}
		catch (Exception e)
		{
			got_error ("Open Project Error.");
			grb_error = -1;
		}
		return grb_error;
	}

	/**
	 * Closes the project: packs images, palettes, fonts, binaries, HTML pages and
	 * configuration blocks into the flash layout, writes the map entries, and
	 * finishes the compile.
	 */
	public int rb_closeProject(boolean full_compile) { // returns grb_error
		try {
			Properties amOSAddress = new Properties();

			create_link_file();

			for (int i = 0; (((vHREF.size() > i)) && compilePassed) && grbLinkRequired; i++) {
				File currFile = vHREF.elementAt(i);
				String f = currFile.getName();

				if (currFile instanceof ImageFile) { // Image File
					ImageFile img = (ImageFile)currFile;
					img.frames();
					while (img.hasMoreElements() && compilePassed) {
						String iLabel = ((ImageFile) vHREF.elementAt(i)).getName();
						try {
							Vector<Vector<?>> imageFile = new Vector<Vector<?>>();
							Vector<Integer> flashSizePlusRevision = new Vector<Integer>();
							flashSizePlusRevision.addElement(new Integer(flashSizeNotifier)); // rev max
							flashSizePlusRevision.addElement(new Integer(53));
							flashSizePlusRevision.addElement(new Integer(49));
							flashSizePlusRevision.addElement(new Integer(49));
							Vector<Integer> flashHeader = flashFileHeader(i, gBegAddr, false);	// header for image
							imageFile.addElement(flashHeader);
							Vector<Integer> fileSize = new Vector<Integer>();
							fileSize.addElement(new Integer(0x00));	// size reset later
							fileSize.addElement(new Integer(0x00));
							fileSize.addElement(new Integer(0x00));
							fileSize.addElement(new Integer(0x00));
							imageFile.addElement(fileSize);
							imageFile.addElement(flashSizePlusRevision);
							imageFile.addElement(img.nextFrame());
							if (img.isCompressed())
								results.append("<Bitmap Compressed " + img.compressionRatio() + "%: " + iLabel + ">\r\n");
							else
								results.append("<Bitmap NOT Compressed: " + iLabel + ">\r\n");
							int imageSize = ((Vector) imageFile.lastElement()).size();
							Vector<?> data = (Vector) imageFile.lastElement();
							// a single byte array element holds the whole frame
							if (imageSize == 1 && (data.elementAt(0)).getClass().isArray()) {
								byte[] rs = (byte[]) data.elementAt(0);
								imageSize = rs.length;
							}


							imageSize += 6; // 4 byte flashsize + 2 byte BMP header offset
							fileSize.setElementAt(new Integer((imageSize >> 0) & (0xff)), 0);
							fileSize.setElementAt(new Integer((imageSize >> 8) & (0xff)), 1);
							fileSize.setElementAt(new Integer((imageSize >> 16) & (0xff)), 2);
							fileSize.setElementAt(new Integer((imageSize >> 24) & (0xff)), 3);

							gEndAddr += imageSize + 4; // end is pointing to next free space
							int crc = computeFileCRC(imageFile);
							Vector<Integer> fileCRC = new Vector<Integer>();
							fileCRC.addElement(new Integer((crc) & (0xff)));
							fileCRC.addElement(new Integer((crc >> 8) & (0xff)));
							imageFile.addElement(fileCRC);
							// always create this header
							Vector<Integer> dummyHdr = new Vector<Integer>();
							dummyHdr.addElement(new Integer(0x00)); // place holder
							dummyHdr.addElement(new Integer(0x00));
							dummyHdr.addElement(new Integer(0x00));
							dummyHdr.addElement(new Integer(0x00));
							Vector<Integer> dummySize = new Vector<Integer>();
							dummySize.addElement(new Integer(0x00));
							dummySize.addElement(new Integer(0x00));
							dummySize.addElement(new Integer(0x00));
							dummySize.addElement(new Integer(0x00));
							Vector<Vector<Integer>> dummyVector = new Vector<Vector<Integer>>();
							dummyVector.addElement(dummyHdr);
							dummyVector.addElement(dummySize);


							for (int jj = uHTML.size(); jj < vHREF.size(); jj++)
								uHTML.addElement(dummyVector);
							uHTML.setElementAt(imageFile, i);
							img.close();
							long flashRemaining = (long) (flashPageCount - (baseFlashPage & flashPageMask)) * flashBytesPerPage;
							if (flashRemaining > gEndAddr) flashRemaining -= gEndAddr;
							else flashRemaining = 0;

							int flashIndex = (flashHeader.elementAt(0)).intValue();	// start index
							flashIndex += ((flashHeader.elementAt(1)).intValue()) << 8;
							defineSB = new StringBuffer(iLabel + " (Image File)" + "    Flash Index = 0x" + Integer.toHexString(flashIndex) + "\r\n");
							for (int ii = 0; ii < iLabel.length(); ii++) {
								defineSB.append("=");
							}
							defineSB.append("\r\n");
							defineSB.append("                                                       " + "Flash Used (Remaining)\r\n");
							defineSB.append("                                                       " + "----------------------\r\n");

							mapFile.write(defineSB.toString().getBytes());
							defineSB = new StringBuffer("                                                                                                            " + "\r\n");
							defineSB.insert(55, "0x" +  Integer.toHexString(imageSize + 4) );
							if (flashRemaining > 0)
								defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining) + ")");
							else {
								gSdramOverflow++;
								defineSB.insert(66, "(overflowed)");
							}
							defineSB.append("\r\n\r\n");
							mapFile.write(defineSB.toString().getBytes());

							if (img.hasMoreElements()) {
								gEndAddr += flashSegmentSize;
								gEndAddr &= ~flashSegmentSize;
								gBegAddr = gEndAddr;
								i++;	// next frame goes to the next entry
							}

						} catch (Exception e) {
							got_error("Close Project Error.");
							grb_error = -5;
							compilePassed = false;
						}
						gEndAddr += flashSegmentSize;
						gEndAddr &= ~flashSegmentSize;
						gBegAddr = gEndAddr;


					} // while .hasMoreElements()
				} // end ImageFile

				else if (f.endsWith(".ghtml")) {
					// .ghtml files are skipped
				}

				else if (f.endsWith(".htm") || f.endsWith(".HTM") || f.endsWith(".html") || f.endsWith(".HTML")
						|| f.endsWith(".ahtml") || f.endsWith(".AHTML")) {
					// .html file handler uses HTMLParser to manage frames and forms
					HTMLFileLoaded = true;
					dir.removeAllElements(); // clear table under construction by HTML pages
					uiObjCount = 0; // zero for multiple page tags
					versionObjectLoaded = false; // clear booleans for subsequent HTML pages
					flashIndexObjectLoaded = false;
					codeBase = new File(currFile.getParent()); // object JPEG may not be in project directory

					allowMETA = false;

					results.append("<Compiling " + f + ">\r\n");
					HTMLParser parser = new HTMLParser(new AmuletFileReader(currFile.getCanonicalPath()), this);
					BufferedReader html = new BufferedReader(parser);
					try { // added to trap parser exceptions on compile error
						try {
							while (html.read() != -1) {
								// do nothing here
							}
						} catch (Exception e) {
							// add page name and line number to error string
							results.append("ERROR: " + f + "(" + parser.getLineCount() + ") -- ");
							got_error("ERROR: " + f + "(" + parser.getLineCount() + ") -- ");
							if (e instanceof NumberFormatException) {
								Merlinator.grbErrString += "Not a properly formatted number: " + e.getMessage();
								results.append("Not a properly formatted number: " + e.getMessage() + "\r\n");
							}
							else {
								Merlinator.grbErrString += e.getMessage();
								results.append(e.getMessage() + "\r\n");
							}
							compilePassed = false;
						}

						if (compilePassed) {	// kept apart so that html.close() will always be executed
							FileInputStream tempStream = get_FileInputStream(userConfigPath.concat("cfgOSAddress.ini"));
							amOSAddress.clear();
							amOSAddress.load(tempStream);
							tempStream.close();
							gOSAdrKey = buildOSKey();
							if (!gAmuletOSProject) {
								if (amOSAddress.containsKey(gOSAdrKey)) {
									gOSAdrValue = (String) amOSAddress.get(gOSAdrKey);
									gOSAdrKey_Value = gOSAdrKey + "=" + gOSAdrValue;
									baseFlashPage = convertInt(gOSAdrValue);
								}
								else {
									int verWidth = parseHexInt(lcdWidth);
									int verHeight = parseHexInt(lcdHeight);
									String errMsg = "ERROR: "
											+ "Must Restore Amulet OS from the File menu,\r\n "
											+ "before compiling your project at the current settings."
											+ "\r\n"
											+ "Current settings: " + "width=" + verWidth
											+ "; height=" + verHeight
											+ "; color depth="
											+ gColorDepth
											+ "; flash size=" + flashSizeString
											+ "\r\n";
									results.append(errMsg);
									got_error(errMsg);
									compilePassed = false;
								}
							}

							Vector<Integer> flashHeader = flashFileHeader(i, gBegAddr, false);
							Vector<Vector<Integer>> uObj = objResults(f, flashHeader, false); // .html file handler objResults()
							uObj.insertElementAt(flashHeader, 0);

							int crc = computeFileCRC(uObj);
							Vector<Integer> fileCRC = new Vector<Integer>();
							fileCRC.addElement(new Integer((crc) & (0xff)));
							fileCRC.addElement(new Integer((crc >> 8) & (0xff)));
							uObj.addElement(fileCRC);
							Vector<Integer> dummyHdr = new Vector<Integer>();
							dummyHdr.addElement(new Integer(0x00)); // place holder
							dummyHdr.addElement(new Integer(0x00));
							dummyHdr.addElement(new Integer(0x00));
							dummyHdr.addElement(new Integer(0x00));
							Vector<Integer> dummySize = new Vector<Integer>();
							dummySize.addElement(new Integer(0x00));
							dummySize.addElement(new Integer(0x00));
							dummySize.addElement(new Integer(0x00));
							dummySize.addElement(new Integer(0x00));
							Vector<Vector<Integer>> dummyVector = new Vector<Vector<Integer>>();
							dummyVector.addElement(dummyHdr);
							dummyVector.addElement(dummySize);
							for (int jj = uHTML.size(); jj < vHREF.size(); jj++)
								uHTML.addElement(dummyVector);
							uHTML.setElementAt(uObj, i);

							Vector<Integer> sizeV = uObj.elementAt(1);
							int vSize = (sizeV.elementAt(0)).intValue();
							vSize += ((sizeV.elementAt(1)).intValue()) << 8;
							vSize += ((sizeV.elementAt(2)).intValue()) << 16;
							vSize += ((sizeV.elementAt(3)).intValue()) << 24;
							vSize &= 0x7fffffff; // clear top flag bit

							gEndAddr += vSize + 4; // end is pointing to next free space
							gEndAddr += flashSegmentSize;
							gEndAddr &= ~flashSegmentSize;
							gBegAddr = gEndAddr;

							// prepare for another page tag

							screenTransition = 0;
							screenDraw = 0;
							UARTModifiers = 0;
							gBasicStampPage = 0xffff;
							gNullTerminatePage = 0xffff;
							gUARTDelayPage = 0xffff;
							gSlaveAckRspPage = 0xffff;
							gSlaveNoRspPage = 0xffff;
							gStrictModbusTiming = false;
							gNoClearLCDPage = 0xffff;
							gInstantTransPage = 0xffff;
							gAlphaLCDPage = 0xffff;
							gGrayLCDPage = 0xffff;
							gDualFBPage = 0xffff;
							gTDTouchPage = 0xffff;
							gBackgroundImage = false;
							gBufferFullPage = 0xffff;
							gReloadIRPage = 0xffff;
							gRotate0Page = 0xffff;
							gRotate90Page = 0xffff;
							gRotate180Page = 0xffff;
							gRotate270Page = 0xffff;
							gServerBaudPage = 0xffff;
							gTimeOutRatePage = 0xffff;
							gPaletteIndexPage = 0xffff;
							gPaletteNamePage = "";
							gBgColor_useIR = 0;
							gBackgroundColor = colorTo24Bit("white");
							gCachedImgPage = false;
							gSdramUsedByPage = 0; // user input for meta extension of :page tag
						}
					}

					catch (Exception e) {
						results.append("ERROR: ");
						if (e instanceof NumberFormatException) {
							got_error("Not a properly formatted number: " + e.getMessage());
							results.append("Not a properly formatted number: " + e.getMessage() + "\r\n");
						}
						else {
							got_error(e.getMessage());
							results.append(e.getMessage() + "\r\n");
						}
						compilePassed = false;
					}

					html.close();
				} // end html file handler

				else if (f.endsWith(".mo") || f.endsWith(".MO")) { // Gettext MO file
					Vector<Vector<?>> imageFile = new Vector<Vector<?>>();
					try {
						int imageSize = 0;
						Vector<Integer> flashSizePlusRevision = new Vector<Integer>();
						flashSizePlusRevision.addElement(new Integer(flashSizeNotifier)); // rev max
						flashSizePlusRevision.addElement(new Integer(53));
						flashSizePlusRevision.addElement(new Integer(49));
						flashSizePlusRevision.addElement(new Integer(49));
						Vector<Integer> flashHeader = flashFileHeader(i, gBegAddr, false);
						imageFile.addElement(flashHeader);
						Vector<Integer> fileSize = new Vector<Integer>();
						fileSize.addElement(new Integer(0x00)); // size reset later
						fileSize.addElement(new Integer(0x00));
						fileSize.addElement(new Integer(0x00));
						fileSize.addElement(new Integer(0x00));
						imageFile.addElement(fileSize);
						imageFile.addElement(flashSizePlusRevision);
						results.append("<Compiling " + f + ">\r\n");
						BufferedInputStream is = new BufferedInputStream(new FileInputStream(currFile));
						Vector<Integer> bytes = new Vector<Integer>();
						int tmpByte;
						for (int x = 0; x < 4; x++) {
							tmpByte = is.read();
							bytes.addElement(new Integer(tmpByte));
						}

						is.skip(4); // the 4 bytes after the magic number are replaced by the name below
						int moName = getMoName(f);
						bytes.addElement(new Integer((moName >> 0) & (0xff)));
						bytes.addElement(new Integer((moName >> 8) & (0xff)));
						bytes.addElement(new Integer((moName >> 16) & (0xff)));
						bytes.addElement(new Integer((moName >> 24) & (0xff)));

						tmpByte = is.read();
						while (tmpByte != -1) {
							bytes.addElement(new Integer(tmpByte));
							tmpByte = is.read();
						}
						is.close();

						imageFile.addElement(bytes);
						imageSize = ((Vector)imageFile.lastElement()).size();

						imageSize += 6; // 4 byte flashsize + 2 byte BMP header offset
						fileSize.setElementAt(new Integer((imageSize >> 0) & (0xff)), 0);
						fileSize.setElementAt(new Integer((imageSize >> 8) & (0xff)), 1);
						fileSize.setElementAt(new Integer((imageSize >> 16) & (0xff)), 2);
						fileSize.setElementAt(new Integer((imageSize >> 24) & (0xff)), 3);

						gEndAddr += imageSize + 4; // end is pointing to next free space
						long flashRemaining = (long) (flashPageCount - (baseFlashPage & flashPageMask)) * flashBytesPerPage;
						if (flashRemaining > gEndAddr) flashRemaining -= gEndAddr;
						else flashRemaining = 0;

						int flashIndex = (flashHeader.elementAt(0)).intValue();	// start index
						flashIndex += ((flashHeader.elementAt(1)).intValue()) << 8;
						defineSB = new StringBuffer(f + " (Font File)" + "    Flash Index = 0x" + Integer.toHexString(flashIndex)
								+ "\r\n");
						for (int ij = 0; ij < f.length(); ij++) {
							defineSB.append("=");
						}
						defineSB.append("\r\n");
						defineSB.append("                                                       " + "Flash Used (Remaining)\r\n");
						defineSB.append("                                                       " + "----------------------\r\n");

						mapFile.write(defineSB.toString().getBytes());
						defineSB = new StringBuffer("                                                                                                            " + "\r\n");
						defineSB.insert(55, "0x" + Integer.toHexString(imageSize + 4));
						if (flashRemaining > 0)
							defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining) + ")");
						else {
							gSdramOverflow++;
							defineSB.insert(66, "(overflowed)");
						}
						defineSB.append("\r\n\r\n");
						mapFile.write(defineSB.toString().getBytes());

						int crc = computeFileCRC(imageFile);
						Vector<Integer> fileCRC = new Vector<Integer>();
						fileCRC.addElement(new Integer((crc) & (0xff)));
						fileCRC.addElement(new Integer((crc >> 8) & (0xff)));
						imageFile.addElement(fileCRC);
						// always create this header
						Vector<Integer> dummyHdr = new Vector<Integer>();
						dummyHdr.addElement(new Integer(0x00)); // place holder
						dummyHdr.addElement(new Integer(0x00));
						dummyHdr.addElement(new Integer(0x00));
						dummyHdr.addElement(new Integer(0x00));
						Vector<Integer> dummySize = new Vector<Integer>();
						dummySize.addElement(new Integer(0x00));
						dummySize.addElement(new Integer(0x00));
						dummySize.addElement(new Integer(0x00));
						dummySize.addElement(new Integer(0x00));
						Vector<Vector<Integer>> dummyVector = new Vector<Vector<Integer>>();
						dummyVector.addElement(dummyHdr);
						dummyVector.addElement(dummySize);
						for (int jj = uHTML.size(); jj < vHREF.size(); jj++)
							uHTML.addElement(dummyVector);
						uHTML.setElementAt(imageFile, i);

						gEndAddr += flashSegmentSize;
						gEndAddr &= ~flashSegmentSize;
						gBegAddr = gEndAddr;

						if (!f.equalsIgnoreCase("page.mo") && gCacheFonts == false) {
							got_error("If using language files, you must Cache Fonts in SDRAM"
									+ " - See Project Properties > Misc");
							grb_error = -8;
							compilePassed = false;
						}
					}
					catch (Exception e) {
						got_error("Close Project Error 1.");
						grb_error = -5;
						compilePassed = false;
					}
				} // MO file handler
				else if (f.endsWith(".pal") || f.endsWith(".PAL")) { // Palette file
					Vector<Vector<Integer>> imageFile = new Vector<Vector<Integer>>();
					Vector<Integer> flashSizePlusRevision = new Vector<Integer>();
					flashSizePlusRevision.addElement(new Integer(flashSizeNotifier)); // rev max
					flashSizePlusRevision.addElement(new Integer(53));
					flashSizePlusRevision.addElement(new Integer(49));
					flashSizePlusRevision.addElement(new Integer(49));
					Vector<Integer> flashHeader = flashFileHeader(i, gBegAddr, false);
					imageFile.addElement(flashHeader);
					Vector<Integer> fileSize = new Vector<Integer>();
					fileSize.addElement(new Integer(0x00)); // size reset later
					fileSize.addElement(new Integer(0x00));
					fileSize.addElement(new Integer(0x00));
					fileSize.addElement(new Integer(0x00));
					imageFile.addElement(fileSize);
					imageFile.addElement(flashSizePlusRevision);
					results.append("<Compiling " + f + ">\r\n");
					BufferedInputStream is = new BufferedInputStream(new FileInputStream(currFile));

					Vector<Integer> bytes = new Vector<Integer>();
					int tmpByte = is.read();
					int iCnt = 1;
					while (tmpByte != -1) {
						if (iCnt > 24) {	// bypass header info
							if (iCnt <= (256*4 + 24)) {	// 256 colors
								int rr = tmpByte;
								int gg = is.read();
								int bb = is.read();
								int aa = is.read();
								if (isHighPerformanceCore()) {
									bytes.addElement(new Integer(bb));
									bytes.addElement(new Integer(gg));
									bytes.addElement(new Integer(rr));
									bytes.addElement(new Integer(aa));
								} else {
									bytes.addElement(new Integer(rr));
									bytes.addElement(new Integer(gg));
									bytes.addElement(new Integer(bb));
									bytes.addElement(new Integer(aa));
								}
								iCnt += 3;
							}
						}
						tmpByte = is.read();
						iCnt++;	// skipped bytes
					}
					is.close();

					imageFile.addElement(bytes);
					int paletteSize = ((Vector)imageFile.lastElement()).size();

					paletteSize += 6; // 4 byte flashsize + 2 byte BMP header offset
					fileSize.setElementAt(new Integer((paletteSize >> 0) & (0xff)), 0);
					fileSize.setElementAt(new Integer((paletteSize >> 8) & (0xff)), 1);
					fileSize.setElementAt(new Integer((paletteSize >> 16) & (0xff)), 2);
					fileSize.setElementAt(new Integer((paletteSize >> 24) & (0xff)), 3);

					gEndAddr += paletteSize + 4; // end is pointing to next free space
					long flashRemaining = (long) (flashPageCount - (baseFlashPage & flashPageMask)) * flashBytesPerPage;
					if (flashRemaining > gEndAddr) flashRemaining -= gEndAddr;
					else flashRemaining = 0;

					int flashIndex = (flashHeader.elementAt(0)).intValue();	// start index
					flashIndex += ((flashHeader.elementAt(1)).intValue()) << 8;
					defineSB = new StringBuffer(f + " (Palette File)" + "    Flash Index = 0x" + Integer.toHexString(flashIndex)
							+ "\r\n");
					for (int ij = 0; ij < f.length(); ij++) {
						defineSB.append("=");
					}
					defineSB.append("\r\n");
					defineSB.append("                                                       " + "Flash Used (Remaining)\r\n");
					defineSB.append("                                                       " + "----------------------\r\n");

					mapFile.write(defineSB.toString().getBytes());
					defineSB = new StringBuffer("                                                                                                            " + "\r\n");
					defineSB.insert(55, "0x" + Integer.toHexString(paletteSize + 4));
					if (flashRemaining > 0)
						defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining) + ")");
					else {
						gSdramOverflow++;
						defineSB.insert(66, "(overflowed)");
					}
					defineSB.append("\r\n\r\n");
					mapFile.write(defineSB.toString().getBytes());

					int crc = computeFileCRC(imageFile);
					Vector<Integer> fileCRC = new Vector<Integer>();
					fileCRC.addElement(new Integer((crc) & (0xff)));
					fileCRC.addElement(new Integer((crc >> 8) & (0xff)));
					imageFile.addElement(fileCRC);

					uHTML.setElementAt(imageFile, i);

					gEndAddr += flashSegmentSize;
					gEndAddr &= ~flashSegmentSize;
					gBegAddr = gEndAddr;
				} // PAL file handler

				else if (f.endsWith(".auf") || f.endsWith(".AUF") || // Font file
						f.endsWith(".aauf") || f.endsWith(".AAUF") || f.endsWith(".bina")) { // or binary file
					Vector<Vector<?>> fontFile = new Vector<Vector<?>>();
					try {
						Vector<Integer> flashSizePlusRevision = new Vector<Integer>();
						flashSizePlusRevision.addElement(new Integer(flashSizeNotifier)); // rev max
						flashSizePlusRevision.addElement(new Integer(53));
						flashSizePlusRevision.addElement(new Integer(49));
						flashSizePlusRevision.addElement(new Integer(49));
						int localIndex = i;
						if (f.equals("user_thread.bina")) {
							localIndex = gUserThreadIndex - baseHREF;
						}
						Vector<Integer> flashHeader = flashFileHeader(localIndex, gBegAddr, false);
						fontFile.addElement(flashHeader);
						Vector<Integer> fileSize = new Vector<Integer>();
						fileSize.addElement(new Integer(0x00)); // size reset later
						fileSize.addElement(new Integer(0x00));
						fileSize.addElement(new Integer(0x00));
						fileSize.addElement(new Integer(0x00));
						fontFile.addElement(fileSize);
						fontFile.addElement(flashSizePlusRevision);
						results.append("<Compiling " + f + ">\r\n");
						BufferedInputStream is = new BufferedInputStream(new FileInputStream(currFile));
						int fontFileSize = (int) currFile.length();
						byte[] bytes = new byte[fontFileSize];
						int tmpByte;
						int j = 0;
						tmpByte = is.read();
						while (tmpByte != -1) {
							bytes[j++] = (byte) tmpByte;
							tmpByte = is.read();
						}
						is.close();

						int flashIndex = (flashHeader.elementAt(0)).intValue();	// start index
						flashIndex += ((flashHeader.elementAt(1)).intValue()) << 8;
						String thisFileType = " (Font File)";
						if (f.equals("user_thread.bina")) {
							bytes = encryptUserThread(bytes, bytes.length);
							thisFileType = " (Binary File)";
						}

						Vector<byte[]> vv = new Vector<byte[]>();
						vv.add(bytes);
						fontFile.addElement(vv);
						int imageSize = bytes.length;

						imageSize += 6; // 4 byte flashsize + 2 byte BMP header offset
						fileSize.setElementAt(new Integer((imageSize >> 0) & (0xff)), 0);
						fileSize.setElementAt(new Integer((imageSize >> 8) & (0xff)), 1);
						fileSize.setElementAt(new Integer((imageSize >> 16) & (0xff)), 2);
						fileSize.setElementAt(new Integer((imageSize >> 24) & (0xff)), 3);

						gEndAddr += imageSize + 4; // end is pointing to next free space
						long flashRemaining = (long) (flashPageCount - (baseFlashPage & flashPageMask)) * flashBytesPerPage;
						if (flashRemaining > gEndAddr) flashRemaining -= gEndAddr;
						else flashRemaining = 0;

						defineSB = new StringBuffer(f + thisFileType + "    Flash Index = 0x" + Integer.toHexString(flashIndex)
								+ "\r\n");
						for (int ij = 0; ij < f.length(); ij++) {
							defineSB.append("=");
						}
						defineSB.append("\r\n");
						defineSB.append("                                                       " + "Flash Used (Remaining)\r\n");
						defineSB.append("                                                       " + "----------------------\r\n");

						mapFile.write(defineSB.toString().getBytes());
						defineSB = new StringBuffer("                                                                                                            " + "\r\n");
						defineSB.insert(55, "0x" + Integer.toHexString(imageSize + 4));
						if (flashRemaining > 0)
							defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining) + ")");
						else {
							gSdramOverflow++;
							defineSB.insert(66, "(overflowed)");
						}
						defineSB.append("\r\n\r\n");
						mapFile.write(defineSB.toString().getBytes());

						int crc = computeFileCRC(fontFile);
						Vector<Integer> fileCRC = new Vector<Integer>();
						fileCRC.addElement(new Integer((crc) & (0xff)));
						fileCRC.addElement(new Integer((crc >> 8) & (0xff)));
						fontFile.addElement(fileCRC);
						// always create this header
						Vector<Integer> dummyHdr = new Vector<Integer>();
						dummyHdr.addElement(new Integer(0x00)); // place holder
						dummyHdr.addElement(new Integer(0x00));
						dummyHdr.addElement(new Integer(0x00));
						dummyHdr.addElement(new Integer(0x00));
						Vector<Integer> dummySize = new Vector<Integer>();
						dummySize.addElement(new Integer(0x00));
						dummySize.addElement(new Integer(0x00));
						dummySize.addElement(new Integer(0x00));
						dummySize.addElement(new Integer(0x00));
						Vector<Vector<Integer>> dummyVector = new Vector<Vector<Integer>>();
						dummyVector.addElement(dummyHdr);
						dummyVector.addElement(dummySize);
						for (int jj = uHTML.size(); jj < vHREF.size(); jj++)
							uHTML.addElement(dummyVector);
						uHTML.setElementAt(fontFile, i);

						gEndAddr += flashSegmentSize;
						gEndAddr &= ~flashSegmentSize;
						gBegAddr = gEndAddr;
					}
					catch (Exception e) {
						got_error("Close Project Error 1.");
						grb_error = -5;
						compilePassed = false;
					}
				} // Font / binary file handler
			} // HREF loop

			int vPFontSize = vPFont.size();
			for (int i = 0; ((vPFontSize > i) && compilePassed); i++) {
				File currFile = vPFont.elementAt(i);
				String f = currFile.getName();

				if (!f.endsWith(".auf") && !f.endsWith(".AUF") && // .auf file
						!f.endsWith(".aauf") && !f.endsWith(".AAUF")) {
					continue;
				}
				Vector<Vector<?>> fontFile = new Vector<Vector<?>>();
				try {
					Vector<Integer> flashSizePlusRevision = new Vector<Integer>();
					flashSizePlusRevision.addElement(new Integer(flashSizeNotifier)); // rev max
					flashSizePlusRevision.addElement(new Integer(53));
					flashSizePlusRevision.addElement(new Integer(49));
					flashSizePlusRevision.addElement(new Integer(49));
					Vector<Integer> flashHeader = flashFileHeader(baseAmFontIndex + i, gBegAddr, true);
					fontFile.addElement(flashHeader);
					Vector<Integer> fileSize = new Vector<Integer>();
					fileSize.addElement(new Integer(0x00)); // size reset later
					fileSize.addElement(new Integer(0x00));
					fileSize.addElement(new Integer(0x00));
					fileSize.addElement(new Integer(0x00));
					fontFile.addElement(fileSize);
					fontFile.addElement(flashSizePlusRevision);
					results.append("<Compiling " + f + ">\r\n");
					BufferedInputStream is = new BufferedInputStream(new FileInputStream(currFile));

					int fontFileSize = (int) currFile.length();

					byte[] bytes = new byte[fontFileSize];
					int tmpByte;
					int j = 0;
					tmpByte = is.read();
					while (tmpByte != -1) {
						bytes[j++] = (byte) tmpByte;
						tmpByte = is.read();
					}
					is.close();

					Vector<byte[]> vv = new Vector<byte[]>();
					vv.add(bytes);
					fontFile.addElement(vv);
					int imageSize = bytes.length;

					imageSize += 6; // 4 byte flashsize + 2 byte BMP header offset
					fileSize.setElementAt(new Integer((imageSize >> 0) & (0xff)), 0);
					fileSize.setElementAt(new Integer((imageSize >> 8) & (0xff)), 1);
					fileSize.setElementAt(new Integer((imageSize >> 16) & (0xff)), 2);
					fileSize.setElementAt(new Integer((imageSize >> 24) & (0xff)), 3);

					int crc =computeFileCRC(fontFile);
					Vector<Integer> fileCRC = new Vector<Integer>();
					fileCRC.addElement(new Integer((crc) & (0xff)));
					fileCRC.addElement(new Integer((crc >> 8) & (0xff)));
					fontFile.addElement(fileCRC);
				}
				catch (Exception e) {
					got_error("Close Project Error 2.");
					grb_error = -5;
					compilePassed = false;
				}
			} // vPFont loop

			// fontHdr.auf
			if (fontHdrNeeded && compilePassed) {
				if (grbFontInit == false && fontHdr.size() > maxFontHdrSize) {
					compilePassed = false;
					setTitle("Amulet GEMcompiler: Compile Failed");
					enableFlash_Save(false);
					grb_error = -25;
					got_error("Exceeded maximum number of fonts in the project. "
								+ (((fontHdr.size() - maxFontHdrSize) + FH_ENTRY) / FH_ENTRY) + " font(s) over the limit.");
					throw new Exception(grbErrString);
				}
				newHREFwoPath("fontHdr.auf");	// after all of the .auf files are loaded

				Vector<Vector<Integer>> fontHdrFile = new Vector<Vector<Integer>>(); // begin font header code
				Vector<Integer> fileSize = new Vector<Integer>();
				Vector<Integer> flashSizePlusRevision = new Vector<Integer>();
				Vector<Integer> fontCount = new Vector<Integer>();
				Vector<Integer> moFileName = new Vector<Integer>();

				Vector<Integer> flashHeader = flashFileHeader(fontHdrHREF, gBegAddr, true);

				flashSizePlusRevision.addElement(new Integer(flashSizeNotifier)); // rev max
				flashSizePlusRevision.addElement(new Integer(53));
				flashSizePlusRevision.addElement(new Integer(49));
				flashSizePlusRevision.addElement(new Integer(49));
				int fhCount = fontHdr.size() / FH_ENTRY;
				if (gCacheFonts)
					fhCount |= 0x80000000; // cache-fonts flag bit
				fontCount.addElement(new Integer(fhCount >> 0 & 0xff));
				fontCount.addElement(new Integer(fhCount >> 8 & 0xff));
				fontCount.addElement(new Integer(fhCount >> 16 & 0xff));
				fontCount.addElement(new Integer(fhCount >> 24 & 0xff));
				int moName = getMoName(grbCurrentMoFileName);
				moFileName.addElement(new Integer((moName >> 0) & (0xff)));
				moFileName.addElement(new Integer((moName >> 8) & (0xff)));
				moFileName.addElement(new Integer((moName >> 16) & (0xff)));
				moFileName.addElement(new Integer((moName >> 24) & (0xff)));
				int imageSize = 4 + 2 + fontCount.size() + moFileName.size() + fontHdr.size();
				fileSize.addElement(new Integer((imageSize >> 0) & (0xff)));
				fileSize.addElement(new Integer((imageSize >> 8) & (0xff)));
				fileSize.addElement(new Integer((imageSize >> 16) & (0xff)));
				fileSize.addElement(new Integer((imageSize >> 24) & (0xff)));
				gEndAddr += imageSize + 4;
				fontHdrFile.addElement(flashHeader);
				fontHdrFile.addElement(fileSize);
				fontHdrFile.addElement(flashSizePlusRevision);
				fontHdrFile.addElement(fontCount);
				fontHdrFile.addElement(moFileName);
				fontHdrFile.addElement(fontHdr);


				long flashRemaining = (long) (flashPageCount - (baseFlashPage & flashPageMask)) * flashBytesPerPage;
				if (flashRemaining > gEndAddr) flashRemaining -= gEndAddr;
				else flashRemaining = 0;

				int flashIndex = (flashHeader.elementAt(0)).intValue();	// start index
				flashIndex += ((flashHeader.elementAt(1)).intValue()) << 8;
				defineSB = new StringBuffer("fontHdr.auf (Font Header File)" + "    Flash Index = 0x" + Integer.toHexString(flashIndex)
						+ "\r\n");
				defineSB.append("===========");
				defineSB.append("\r\n");
				defineSB.append("                                                       " + "Flash Used (Remaining)\r\n");
				defineSB.append("                                                       " + "----------------------\r\n");

				mapFile.write(defineSB.toString().getBytes());
				defineSB = new StringBuffer("                                                                                                            " + "\r\n");
				defineSB.insert(55, "0x" + Integer.toHexString(imageSize + 4));
				if (flashRemaining > 0)
					defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining) + ")");
				else {
					gSdramOverflow++;
					defineSB.insert(66, "(overflowed)");
				}
				defineSB.append("\r\n\r\n");
				mapFile.write(defineSB.toString().getBytes());

				int crc = computeFileCRC(fontHdrFile);
				Vector<Integer> fileCRC = new Vector<Integer>();
				fileCRC.addElement(new Integer((crc) & (0xff)));
				fileCRC.addElement(new Integer((crc >> 8) & (0xff)));
				fontHdrFile.addElement(fileCRC);
				uHTML.addElement(fontHdrFile);

				results.append("<Compiling fontHdr.auf>\r\n");
				gEndAddr += flashSegmentSize;
				gEndAddr &= ~flashSegmentSize;
				gBegAddr = gEndAddr;
			} // fontHdrNeeded conditional


			// internal RAM initialization file
			if (useInternalRAM && compilePassed) {
				String f3;
				if (initRAMFileStr.equals("")) {
					f3 = "internalRAM.bin";
					newHREFwoPath(f3);
					results.append("<Compiling " + f3 + ">\r\n");
				}
				else {
					f3 = initRAMFileStr;
					newHREFwoPath(f3);
					results.append("<Compiling " + f3 + ">\r\n");
				}
				Vector<Vector<Integer>> internalRAMfile = new Vector<Vector<Integer>>(); // begin internal RAM code
				Vector<Integer> fileSize = new Vector<Integer>();
				Vector<Integer> internalRAMdata = new Vector<Integer>();
				Vector<Integer> flashHeader = new Vector<Integer>();
				if (flashType.equalsIgnoreCase(FLASH_TYPE_NOR))
					flashHeader = flashFileHeader(internalRAMHREF, gBegAddr, true);
				else
					flashHeader = flashFileHeader(internalRAMHREF, gBegAddr, true);
				Vector<Integer> flashSizePlusRevision = new Vector<Integer>();
				flashSizePlusRevision.addElement(new Integer(flashSizeNotifier)); // rev max
				flashSizePlusRevision.addElement(new Integer(53));
				flashSizePlusRevision.addElement(new Integer(49));
				flashSizePlusRevision.addElement(new Integer(49));
				if (gAmuletOSProject)
					for (int i3 = 0; i3 < 4; i3++) { // zeroed tags
						internalRAMdata.addElement(new Integer(0x00));
					}
				else {
					if (isHighPerformanceCore()) {
						defaultMaxIRString = gStringsCount;
						defaultStringLength = gStringsLength;
						defaultMaxIRByte = gBytesCount;
						defaultMaxIRWord = gWordsCount;
						defaultMaxIRColor = gColorsCount;
					} else {
						defaultStringLength = 26;
						defaultMaxIRString = 256;
						defaultMaxIRByte = 256;
						defaultMaxIRWord = 256;
						defaultMaxIRColor = 256;
					}
					for (int i = 0; i < defaultMaxIRString * defaultStringLength; i++) {
						internalRAMdata.addElement(new Integer(0x00));
					}
					for (int i = 0; i < defaultMaxIRByte; i++) {
						internalRAMdata.addElement(new Integer(0x00));
					}
					for (int i = 0; i < defaultMaxIRWord; i++) {
						internalRAMdata.addElement(new Integer(0x00)); // low byte
						internalRAMdata.addElement(new Integer(0x00)); // high byte
					}

					for (int i = 0; i < defaultMaxIRColor; i++) {
						internalRAMdata.addElement(new Integer(0x00));
						internalRAMdata.addElement(new Integer(0x00));
						internalRAMdata.addElement(new Integer(0x00));
						internalRAMdata.addElement(new Integer(0xff));
					}

					for (int i = 0; i < defaultMaxIRRPC; i++) {
						internalRAMdata.addElement(new Integer(0x00));
					}

					opcodeOffset = internalRAMdata.size();				// zero op code data

					for (int i = 0; i < defaultMaxOpcodes; i++) {
						internalRAMdata.addElement(new Integer(0x00));
					}
				}
				if (!gAmuletOSProject) {
					if (!initRAMFileStr.equals("")) {	// Indicates that there is a user input filename
						initInternalRAM(internalRAMdata);
					}
					String scratchString = globalConfigPath + "Protocol" + File.separator + "defaultCommands.ini";
					if (gCrcProtocolProject) {
						scratchString = globalConfigPath + "Protocol" + File.separator + "defaultCrcCommands.ini";
					}
					initProtocolOpcodes(scratchString, internalRAMdata);

					if (!initCommandsStr.equals("")) {	// Indicates that there is a user input filename
						scratchString = homeFolder.getPath().concat(initCommandsStr);
						initProtocolOpcodes(scratchString, internalRAMdata);
					}
				}
				int imageSize = internalRAMdata.size() + 4 + 2;
				fileSize.addElement(new Integer((imageSize >> 0) & (0xff)));
				fileSize.addElement(new Integer((imageSize >> 8) & (0xff)));
				fileSize.addElement(new Integer((imageSize >> 16) & (0xff)));
				fileSize.addElement(new Integer((imageSize >> 24) & (0xff)));
				gEndAddr += imageSize + 4;
				internalRAMfile.addElement(flashHeader);
				internalRAMfile.addElement(fileSize);
				internalRAMfile.addElement(flashSizePlusRevision);
				internalRAMfile.addElement(internalRAMdata);

				long flashRemaining = (long) (flashPageCount - (baseFlashPage & flashPageMask)) * flashBytesPerPage;
				if (flashRemaining > gEndAddr) flashRemaining -= gEndAddr;
				else flashRemaining = 0;

				int flashIndex = (flashHeader.elementAt(0)).intValue();	// start index
				flashIndex += ((flashHeader.elementAt(1)).intValue()) << 8;
				defineSB = new StringBuffer("internalRAM.bin (InternalRAM File)" + "    Flash Index = 0x" + Integer.toHexString(flashIndex)
						+ "\r\n");
				defineSB.append("===============");
				defineSB.append("\r\n");
				defineSB.append("                                                       " + "Flash Used (Remaining)\r\n");
				defineSB.append("                                                       " + "----------------------\r\n");

				mapFile.write(defineSB.toString().getBytes());
				defineSB = new StringBuffer("                                                                                                            " + "\r\n");
				defineSB.insert(55, "0x" + Integer.toHexString(imageSize + 4));
				if (flashRemaining > 0)
					defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining) + ")");
				else {
					gSdramOverflow++;
					defineSB.insert(66, "(overflowed)");
				}
				defineSB.append("\r\n\r\n");
				mapFile.write(defineSB.toString().getBytes());

				int crc = computeFileCRC(internalRAMfile);
				Vector<Integer> fileCRC = new Vector<Integer>();
				fileCRC.addElement(new Integer((crc) & (0xff)));
				fileCRC.addElement(new Integer((crc >> 8) & (0xff)));
				internalRAMfile.addElement(fileCRC);
				uHTML.addElement(internalRAMfile);
				gEndAddr += flashSegmentSize;
				gEndAddr &= ~flashSegmentSize;
				gBegAddr = gEndAddr;
			}

			gGoodCompile = true;
			if (compilePassed) {


				// LCD Configuration file

				if ((!lcdCfgFlag && lcdAlwaysProgram.equalsIgnoreCase("true")) || gAmuletOSProject || (htmlCfgLCDFile != null)) {
					Vector<Integer> flashSizePlusRevision = new Vector<Integer>();
					flashSizePlusRevision.addElement(new Integer(flashSizeNotifier)); // rev max
					flashSizePlusRevision.addElement(new Integer(53));
					flashSizePlusRevision.addElement(new Integer(49));
					flashSizePlusRevision.addElement(new Integer(49));
					Vector<Integer> fileSize = new Vector<Integer>();
					Vector<Integer> lcdCfgData = new Vector<Integer>();
					Vector<Vector<Integer>> lcdCfgFile = new Vector<Vector<Integer>>(); // begin LCD Configuration file
					updateLCDSettings();
					Vector<Integer> flashHeader = flashFileHeader(LCD_ConfigHREF, gBegAddr, true); // LCD configuration file
					for (int i = 0; i < LCD_CONFIG_COUNT; i++) {
						lcdCfgData.addElement(new Integer(lcdCfg[i]));
					}
					int lcSize = lcdCfgData.size() + 4 + 2;
					fileSize.addElement(new Integer((lcSize >> 0) & (0xff)));
					fileSize.addElement(new Integer((lcSize >> 8) & (0xff)));
					fileSize.addElement(new Integer((lcSize >> 16) & (0xff)));
					fileSize.addElement(new Integer((lcSize >> 24) & (0xff)));
					gEndAddr += lcSize + 4;
					lcdCfgFile.addElement(flashHeader);
					lcdCfgFile.addElement(fileSize);
					lcdCfgFile.addElement(flashSizePlusRevision);
					lcdCfgFile.addElement(lcdCfgData);
					long flashRemaining = (long) (flashPageCount - (baseFlashPage & flashPageMask)) * flashBytesPerPage;
					if (flashRemaining > gEndAddr) flashRemaining -= gEndAddr;
					else flashRemaining = 0;

					int flashIndex = (flashHeader.elementAt(0)).intValue();	// start index
					flashIndex += ((flashHeader.elementAt(1)).intValue()) << 8;
					defineSB = new StringBuffer("lcdConfig.bin (LCD Configuration File)" + "    Flash Index = 0x"
							+ Integer.toHexString(flashIndex) + "\r\n");
					defineSB.append("=============");
					defineSB.append("\r\n");
					defineSB.append("                                                       " + "Flash Used (Remaining)\r\n");
					defineSB.append("                                                       " + "----------------------\r\n");

					mapFile.write(defineSB.toString().getBytes());
					defineSB = new StringBuffer("                                                                                                            " + "\r\n");
					defineSB.insert(55, "0x" + Integer.toHexString(lcSize + 4));
					if (flashRemaining > 0)
						defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining) + ")");
					else {
						gSdramOverflow++;
						defineSB.insert(66, "(overflowed)");
					}
					defineSB.append("\r\n\r\n");
					mapFile.write(defineSB.toString().getBytes());

					int crc = computeFileCRC(lcdCfgFile);
					Vector<Integer> fileCRC = new Vector<Integer>();
					fileCRC.addElement(new Integer((crc) & (0xff)));
					fileCRC.addElement(new Integer((crc >> 8) & (0xff)));
					lcdCfgFile.addElement(fileCRC);

					// don't output two lcdConfig files for projects
					if (gAmuletOSProject || htmlCfgLCDFile != "GEMstudio") {
						uHTML.addElement(lcdCfgFile);
						if (!(gAmuletOSProject)) {
							newHREFwoPath("lcdConfigProject.bin");
						} else {
							newHREFwoPath("lcdConfig.bin");
						}
						results.append("<Compiling LCD Configuration file>\r\n");
						gEndAddr += flashSegmentSize;
						gEndAddr &= ~flashSegmentSize;
						gBegAddr = gEndAddr;
					}
				}

				// Create SDRAM Configuration file

				if (!gAmuletOSProject && notScript) {
					Vector<Integer> flashSizePlusRevision = new Vector<Integer>();
					flashSizePlusRevision.addElement(new Integer(flashSizeNotifier)); // rev max
					flashSizePlusRevision.addElement(new Integer(53));
					flashSizePlusRevision.addElement(new Integer(49));
					flashSizePlusRevision.addElement(new Integer(49));
					Vector<Integer> fileSize = new Vector<Integer>();
					Vector<Integer> sdramCfgData = new Vector<Integer>();
					Vector<Vector<Integer>> sdramCfgFile = new Vector<Vector<Integer>>(); // begin SDRAM Configuration file
					updateSDRAMSettings();
					Vector<Integer> flashHeader = flashFileHeader(SDRAM_ConfigHREF, gBegAddr, true); // SDRAM configuration file
					for (int i = 0; i < SDRAM_CONFIG_COUNT; i++) {
						sdramCfgData.addElement(new Integer(sdramCfg[i]));
					}
					int scSize = (int) sdramCfgData.size() + 4 + 2;
					fileSize.addElement(new Integer((scSize >> 0) & (0xff)));
					fileSize.addElement(new Integer((scSize >> 8) & (0xff)));
					fileSize.addElement(new Integer((scSize >> 16) & (0xff)));
					fileSize.addElement(new Integer((scSize >> 24) & (0xff)));
					gEndAddr += scSize + 4;
					sdramCfgFile.addElement(flashHeader);
					sdramCfgFile.addElement(fileSize);
					sdramCfgFile.addElement(flashSizePlusRevision);
					sdramCfgFile.addElement(sdramCfgData);

					int crc = computeFileCRC(sdramCfgFile);
					Vector<Integer> fileCRC = new Vector<Integer>();
					fileCRC.addElement(new Integer((crc) & (0xff)));
					fileCRC.addElement(new Integer((crc >> 8) & (0xff)));
					sdramCfgFile.addElement(fileCRC);
					uHTML.addElement(sdramCfgFile);

					newHREFwoPath("sdramConfig.bin");
					results.append("<Compiling SDRAM Configuration file>\r\n");
					gEndAddr += flashSegmentSize;
					gEndAddr &= ~flashSegmentSize;
					gBegAddr = gEndAddr;
				}

				// Create LCD Touch-Panel Calibration File

				if (gAmuletOSProject || (lcdForceCalibration.equalsIgnoreCase("true")) && notScript) {
					Vector<Integer> flashSizePlusRevision = new Vector<Integer>();
					flashSizePlusRevision.addElement(new Integer(flashSizeNotifier)); // rev max
					flashSizePlusRevision.addElement(new Integer(53));
					flashSizePlusRevision.addElement(new Integer(49));
					flashSizePlusRevision.addElement(new Integer(49));
					Vector<Integer> fileSize = new Vector<Integer>();
					Vector<Integer> tCalCfgData = new Vector<Integer>();
					Vector<Vector<Integer>> tCalCfgFile = new Vector<Vector<Integer>>(); // begin touch-panel calibration file
					updateTCalSettings();
					Vector<Integer> flashHeader = flashFileHeader(TCal_ConfigHREF, gBegAddr, true); // touch-panel calibration file
					for (int i = 0; i < TCAL_CONFIG_COUNT; i++) {
						tCalCfgData.addElement(new Integer(tCalCfg[i]));
					}
					int tcSize = (int) tCalCfgData.size() + 4 + 2;
					fileSize.addElement(new Integer((tcSize >> 0) & (0xff)));
					fileSize.addElement(new Integer((tcSize >> 8) & (0xff)));
					fileSize.addElement(new Integer((tcSize >> 16) & (0xff)));
					fileSize.addElement(new Integer((tcSize >> 24) & (0xff)));
					gEndAddr += tcSize + 4;
					tCalCfgFile.addElement(flashHeader);
					tCalCfgFile.addElement(fileSize);
					tCalCfgFile.addElement(flashSizePlusRevision);
					tCalCfgFile.addElement(tCalCfgData);

					int crc = computeFileCRC(tCalCfgFile);
					Vector<Integer> fileCRC = new Vector<Integer>();
					fileCRC.addElement(new Integer((crc) & (0xff)));
					fileCRC.addElement(new Integer((crc >> 8) & (0xff)));
					tCalCfgFile.addElement(fileCRC);
					uHTML.addElement(tCalCfgFile);

					newHREFwoPath("tCalConfig.bin");
					results.append("<Compiling Touchpanel Calibration Configuration file>\r\n");
					gEndAddr += flashSegmentSize;
					gEndAddr &= ~flashSegmentSize;
					gBegAddr = gEndAddr;
				}

				// Create RTT (Real Time Timer) Initialization File

				if (!gAmuletOSProject && notScript && rttInitNeeded) {
					Calendar cal = Calendar.getInstance();
					int year = cal.get(Calendar.YEAR);
					int month = cal.get(Calendar.MONTH) + 1;
					int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
					int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					int minute = cal.get(Calendar.MINUTE);
					int second = cal.get(Calendar.SECOND);
					Vector<Integer> flashSizePlusRevision = new Vector<Integer>();
					flashSizePlusRevision.addElement(new Integer(flashSizeNotifier)); // rev max
					flashSizePlusRevision.addElement(new Integer(53));
					flashSizePlusRevision.addElement(new Integer(49));
					flashSizePlusRevision.addElement(new Integer(49));

					Vector<Integer> rttInitFileSize = new Vector<Integer>();
					Vector<Integer> rttInitData = new Vector<Integer>();
					Vector<Vector<Integer>> rttInitFile = new Vector<Vector<Integer>>();

					Vector<Integer> rttFlashHeader = flashFileHeader(calendarInitHREF, gBegAddr, true); // Create RTT data
					rttInitData.addElement(new Integer(0x00));	// Milliseconds
					rttInitData.addElement(new Integer(0x00));
					rttInitData.addElement(new Integer(0x00));
					rttInitData.addElement(new Integer(0x00));
					rttInitData.addElement(new Integer((year) & (0xff)));						// Year
					rttInitData.addElement(new Integer((year >> 8) & (0xff)));
					rttInitData.addElement(new Integer(month & 0xff));						// Month
					rttInitData.addElement(new Integer(dayOfMonth & 0xff));					// Date
					rttInitData.addElement(new Integer(dayOfWeek & 0xff));					// Day
					rttInitData.addElement(new Integer(hour & 0xff));						// Hours
					rttInitData.addElement(new Integer(minute & 0xff));						// Minutes
					rttInitData.addElement(new Integer(second & 0xff));						// Seconds
					int rttSize = (int) rttInitData.size() + 4 + 2;
					rttInitFileSize.addElement(new Integer((rttSize >> 0) & (0xff)));
					rttInitFileSize.addElement(new Integer((rttSize >> 8) & (0xff)));
					rttInitFileSize.addElement(new Integer((rttSize >> 16) & (0xff)));
					rttInitFileSize.addElement(new Integer((rttSize >> 24) & (0xff)));
					gEndAddr += rttSize + 4;
					rttInitFile.addElement(rttFlashHeader);
					rttInitFile.addElement(rttInitFileSize);
					rttInitFile.addElement(flashSizePlusRevision);
					rttInitFile.addElement(rttInitData);

					int crc = computeFileCRC(rttInitFile);
					Vector<Integer> rttFileCRC = new Vector<Integer>();
					rttFileCRC.addElement(new Integer((crc) & (0xff)));
					rttFileCRC.addElement(new Integer((crc >> 8) & (0xff)));
					rttInitFile.addElement(rttFileCRC);
					uHTML.addElement(rttInitFile);

					newHREFwoPath("rttInit.bin");
					results.append("<Adding Real Time Timer Initialization file>\r\n");
					gEndAddr += flashSegmentSize;
					gEndAddr &= ~flashSegmentSize;
					gBegAddr = gEndAddr;
				}

				// Create Disable MSD for eMMC File

				if (!gAmuletOSProject && notScript && isHighPerformanceCore() && gDisableMsd) {
					// Adding MSD Disable token
					Vector<Integer> disableMsdPlusRevision = new Vector<Integer>();
					disableMsdPlusRevision.addElement(new Integer(flashSizeNotifier)); // rev max
					disableMsdPlusRevision.addElement(new Integer(53));
					disableMsdPlusRevision.addElement(new Integer(49));
					disableMsdPlusRevision.addElement(new Integer(49));

					Vector<Integer> disableMsdFileSize = new Vector<Integer>();
					Vector<Integer> disableMsdData = new Vector<Integer>();
					Vector<Vector<Integer>> disableMsdInitFile = new Vector<Vector<Integer>>();

					Vector<Integer> disableMsdFlashHeader = flashFileHeader(disableMsdHREF, gBegAddr, true);
					disableMsdData.addElement(new Integer(0x00));	// Disable Token
					disableMsdData.addElement(new Integer(0x00));
					disableMsdData.addElement(new Integer(0x00));
					disableMsdData.addElement(new Integer(0x00));

					int disableMsdSize = (int) disableMsdData.size() + 4 + 2;
					disableMsdFileSize.addElement(new Integer((disableMsdSize >> 0) & (0xff)));
					disableMsdFileSize.addElement(new Integer((disableMsdSize >> 8) & (0xff)));
					disableMsdFileSize.addElement(new Integer((disableMsdSize >> 16) & (0xff)));
					disableMsdFileSize.addElement(new Integer((disableMsdSize >> 24) & (0xff)));
					gEndAddr += disableMsdSize + 4;
					disableMsdInitFile.addElement(disableMsdFlashHeader);
					disableMsdInitFile.addElement(disableMsdFileSize);
					disableMsdInitFile.addElement(disableMsdPlusRevision);
					disableMsdInitFile.addElement(disableMsdData);

					int crc = computeFileCRC(disableMsdInitFile);
					Vector<Integer> disableMsdFileCRC = new Vector<Integer>();
					disableMsdFileCRC.addElement(new Integer((crc) & (0xff)));
					disableMsdFileCRC.addElement(new Integer((crc >> 8) & (0xff)));
					disableMsdInitFile.addElement(disableMsdFileCRC);
					uHTML.addElement(disableMsdInitFile);

					newHREFwoPath("disableMsd.bin");
					results.append("<Adding Disable MSD for eMMC file>\r\n");
					gEndAddr += flashSegmentSize;
					gEndAddr &= ~flashSegmentSize;
					gBegAddr = gEndAddr;
				}


				long flashRemaining = (long) (flashPageCount - (baseFlashPage & flashPageMask)) * flashBytesPerPage;
				if (gEndAddr > flashRemaining) {
					got_error("Project too big for flash size ." + gEndAddr + " ." + flashRemaining);
					throw new Exception(grbErrString);
				}
				if (notScript) {
					if (flashType.equalsIgnoreCase(FLASH_TYPE_NOR)) {
						gStartingBlockToErase = (baseFlashPage & flashPageMask) / flashPagesPerBlock;
						gNumberOfBlocksToErase = ((gBegAddr / flashBytesPerPage) / flashPagesPerBlock) + 1;
					} else {
						gStartingBlockToErase = 0;
						gNumberOfBlocksToErase = 0;
					}
				}

				if ((gCachedImgProj && !gDualBufferCache) && (gDualBufferProj)) { // page caching error
					String errMsg = "ERROR: At least one page in the project is using either the\n\rdualFrameBuffer or bufferFull META attribute,"
						+ " but the page\n\rthat is declaring the Cached Images is using a single frame buffer.\n\rYou must either remove all dualFrameBuffer or bufferFull references\n\ror"
						+ " add dualFrameBuffer or bufferFull to the page declaring the Cached Images.\n\r";
					results.append(errMsg);
					got_error(errMsg);
					compilePassed = false;
				}

				if (gSdramOverflow > 0) {
					throw new Exception("SDRAM Overflowed on at least one page, see the .map file for more information.");
				}
				writeMapFile(true, full_compile);

				copy_o_files();

			}

		}
		catch (Exception e) {
			results.append("ERROR: " + e.getMessage() + "\r\n");
			got_error(e.getMessage());
			compilePassed = false;
			setTitle("Amulet GEMcompiler: Compile Failed");
			enableFlash_Save(false);

			if (grb_error == 0) {
				grb_error = -5;
			}
		}

		return grb_error;
	}

  public void rb_abortProject() {
    writeMapFile(false,false);
  }

  public String rb_getManifestCrc() {
    if (isHighPerformanceCore() && gManifestCrc != -1) {
      // Setting bit 16 and then dropping the first hex digit pads the value to exactly four
      // digits, so 0x2A gives "0x002A". This holds only while gManifestCrc fits in 16 bits.
      return "0x" + Integer.toHexString(0x10000 | gManifestCrc).substring(1).toUpperCase();
    }
    return "";
  }

  public String rb_getCfgWidth_x_HeightDir() {
    int sepLoc = cfgWidth_x_HeightDir.indexOf(File.separator);
    if (sepLoc != -1) {
      return cfgWidth_x_HeightDir.substring(0, sepLoc);
    } else {
      return cfgWidth_x_HeightDir;
    }
  }

  public String rb_getCfgManufacturerDir() {
    int sepLoc = cfgManufacturerDir.indexOf(File.separator);
    if (sepLoc != -1) {
      return cfgManufacturerDir.substring(0, sepLoc);
    } else {
      return cfgManufacturerDir;
    }
  }
  public String rb_getCfgLCDFileName() {
    return cfgLCDFileName;
  }
  public String rb_getCfgBoardFileName() {
    return cfgBoardFileName;
  }

  public int rb_openGemFile( String projectName ) {
    grbGEMstudio = true;
    grbPlayerOnly = false;
    grb_indexHREF = 0;
    grbEmbedCnt = 0;
    grb_error = 0;
    grbErrString = "no error";
    compilePassed = true;
    grbLinkRequired = true;

    File currGemFile = new File( projectName );
    try {
      // lastIndexOf gives -1 when there is no separator, so the directory comes out empty and the
      // name is the whole string.
      int fileStart = projectName.lastIndexOf( File.separator );
      String tmpDir = projectName.substring( 0, fileStart + 1 );
      String tmpName = projectName.substring( fileStart + 1 );
      htmlOpen.setDirectory( tmpDir );
      htmlOpen.setFile( tmpName );

      reFlash = false;


      // Clears every per-project collection and the static manifest CRC before loading, so nothing
      // from the previous project carries over.
      vHREF.removeAllElements();
      vGHTML.removeAllElements();
      uHTML.removeAllElements();
      vPFont.removeAllElements();
      metaTags.removeAllElements();
      hAbsHREF.clear();
      hManifestCrcs.clear();
      hAmxManifestCrcs.clear();
      gManifestCrc = -1;
      vAbsHREF.removeAllElements();
      vMacro.removeAllElements();
      preload_vFonts();
      fontHdrNeeded = false;
      useInternalRAM = false;
      rttInitNeeded = false;
      HTMLFileLoaded = false;
      grbProductionFile = true;
      grbProductionWithOS = false;

      int flashSize = 0;
      // Only .gem and .pdb are loaded; any other extension leaves the project empty and still
      // returns 0.
      if ( projectName.toLowerCase(Locale.ENGLISH).endsWith( ".gem" ) ) {
        flashSize = loadProject( currGemFile );
      } else if ( projectName.toLowerCase(Locale.ENGLISH).endsWith( ".pdb" ) ) {
        flashSize = pdb_to_msd( currGemFile );
      }

    } catch ( Exception e ) {
      if ( grb_error == 0 ) {
        grb_error = -26;
      }
      got_error( "Error opening .GEM file" );
    }

    return grb_error;
  }

  public int rb_setLangFile( String moFileName ) {
    grb_error = 0;
    try {
      grbCurrentMoFileName = moFileName;
    } catch( Exception e ) {
      got_error( "error setting mo file" );
    }
    return grb_error;
  }

  public int rb_getMoName( String moFileName ) {
    return Merlinator.getMoName( moFileName );
  }

  public int rb_setHomeFolder( String projectName ) {
    try {
      grbProjectName = projectName;
      int fileStart = projectName.lastIndexOf( File.separator );
      grbHomeFileName = projectName.substring( fileStart + 1 );
      homeFolder = new File( projectName.substring( 0, fileStart + 1 ) );
      // With no "." in the name, lastIndexOf gives -1 and substring throws; the catch only reports
      // the error and does not change grb_error.
      int htmExt = grbHomeFileName.lastIndexOf( "." );
      gMapFileName = grbHomeFileName.substring(0,htmExt);

      // The working folder is a dot-prefixed sibling named after the home file without its
      // extension, so "a/b/page.htm" uses "a/b/.page".
      gVcSubFolder = new File( homeFolder, "." + gMapFileName );

      if ( !gVcSubFolder.exists() ) {
        gVcSubFolder.mkdirs();
      }
    } catch( Exception e ){
      got_error( "error creating home folder" );
    }
    return grb_error;
  }

  public int rb_setOutputFolder( String pageName ) {
    try {
      String outname;
      // A single space means the default page, which is written to "output"; any other page is
      // written to "output_<page>".
      if (pageName.equals(" ")) {
        outname = "output";
      } else {
        outname = "output_"+pageName;
      }
      gVcOutputFolder = newFile(gVcSubFolder,outname);

      if ( !gVcOutputFolder.exists() ) {
        gVcOutputFolder.mkdirs();
      }
      File mapDir = newFile(gVcOutputFolder,"Map");
      if ( !mapDir.exists() ) {
        mapDir.mkdirs();
      }

      // The trailing separator lets map file names be appended directly.
      gMapFilePath = mapDir.getCanonicalPath()+File.separator;
    } catch( Exception e ){
      got_error( "error creating output folder" );
    }
    return grb_error;
  }

  public int rb_initManifestFile() {
    grb_error = 0;
    try {
      hManifestCrcs.clear();
      hAmxManifestCrcs.clear();
      // Saved CRCs are reloaded only for an incremental build; otherwise the cleared tables make
      // everything count as changed.
      if (incremental_compilable()) {
        File projectDir = get_project_dir(gVcOutputFolder.getCanonicalPath());
        preload_manifest_crcs(projectDir);
        preload_amx_manifest_crcs(projectDir);
      }
    } catch( Exception e ){
      got_error( "error creating temp folder" );
      grb_error = -32;
    }
    return grb_error;
  }

  public int rb_setTempFolder( String tempName ) {
    try {
      grbTempFolder = new File( tempName );
    } catch( Exception e ){
      got_error( "error creating temp folder" );
    }
    return grb_error;
  }

  public int rb_saveUpdateFile( String projectName ) {
    gUpdateFile = true;
    grbProductionWithOS = false;
    return saveProductionFile( projectName );
  }

  public int rb_saveProductionFile( String projectName ) {
    gUpdateFile = false;
    return saveProductionFile( projectName );
  }

  public int saveProductionFile( String projectName ) {
    boolean proPlusLicense = false;
    try {
      int fileStart = projectName.lastIndexOf( File.separator );
      int extStart = projectName.lastIndexOf( "." );
      String projDir = projectName.substring( 0, fileStart + 1 );
      String projName = projectName.substring( fileStart + 1 );
      String projExt = "";

      if ( extStart == -1 ) {
        grb_error = -6;
        got_error( "Production File missing .pdb or .gem extension" );
        return grb_error;
      }

      projExt = projectName.substring( extStart );
      debugOut("saveProductionFile and projExt = "+projExt,10);
      // .gem and .msd keep their extension. ".pdb_ppl" is saved as ".pdb" with the pro-plus
      // licence flag set. Any other extension fails with -6.
      if ( projExt.equalsIgnoreCase( ".gem" ) || projExt.equalsIgnoreCase( ".msd" ) ) {
        // saved with the extension as given
      } else if ( projExt.equalsIgnoreCase( ".pdb_ppl" ) ) {
        proPlusLicense = true;
        projName = projName.replace(".pdb_ppl",".pdb");
        projExt = ".pdb";
      } else if ( !projExt.equalsIgnoreCase( ".pdb" ) ) {
        grb_error = -6;
        got_error( "Production File missing .pdb or .gem extension" );
        return grb_error;
      }
      debugOut("saveProductionFile and projName = "+projName,10);
      htmlOpen.setDirectory( projDir );
      htmlOpen.setFile( projName );
      miSave_Action( projExt, false, proPlusLicense );

    } catch( Exception e ) {
      grb_error = -6;
      got_error( "error saving production file" );
    }
    return grb_error;
  }

  public int rb_saveUpdateFileWithOS( String projectName ) {
    gUpdateFile = true;
    grbProductionWithOS = true;
    return saveProductionFileWithOS( projectName );
  }

  public int rb_saveProductionFileWithOS( String projectName ) {
    debugOut("saveProductionFileWithOS and projectName = "+projectName,10);
    gUpdateFile = false;
    // The first call after a configuration change (grbProductionFile false) switches to the
    // with-OS save and marks it done. Later calls fall back to a plain production save until
    // rb_setColorDepth clears grbProductionFile again.
    if ( (grbProductionWithOS == false) && (grbProductionFile == false) ) {
      debugOut("rb_saveProductionFileWithOS #2",10);
      grbProductionWithOS = true;
      return saveProductionFileWithOS( projectName );
    } else {
      debugOut("rb_saveProductionFileWithOS #1",10);
      return saveProductionFile( projectName );
    }
  }

  public int saveProductionFileWithOS( String projectName ) {
    boolean proPlusLicense = false;
    try {
      int fileStart = projectName.lastIndexOf( File.separator );
      int extStart = projectName.lastIndexOf( "." );
      String projDir = projectName.substring( 0, fileStart + 1 );
      String projName = projectName.substring( fileStart + 1 );
      String projExt = "";

      if ( extStart == -1 ) {
        grb_error = -6;
        got_error( "Production File missing .pdb or .gem extension" );
        return grb_error;
      }

      projExt = projectName.substring( extStart );
      debugOut("saveProductionFileWithOS and projExt = "+projExt,10);
      if ( projExt.equalsIgnoreCase( ".gem" ) || projExt.equalsIgnoreCase( ".msd" ) ) {
        // saved with the extension as given
      } else if ( projExt.equalsIgnoreCase( ".pdb_ppl" ) ) {
        // Same extension handling as saveProductionFile. On success it also puts
        // gProgramWithoutOSCheck back to grbPrePWOSCheck.
        proPlusLicense = true;
        projName = projName.replace(".pdb_ppl",".pdb");
        projExt = ".pdb";
      } else if ( !projExt.equalsIgnoreCase( ".pdb" ) ) {
        grb_error = -6;
        got_error( "Production File missing .pdb or .gem extension" );
        return grb_error;
      }

      debugOut("saveProductionFileWithOS and projName = "+projName,10);
      htmlOpen.setDirectory( projDir );
      htmlOpen.setFile( projName );
      miSave_Action( projExt,false, proPlusLicense );

      gProgramWithoutOSCheck = grbPrePWOSCheck;

    } catch( Exception e ) {
      grb_error = -6;
      got_error( "error saving .pdb file" );
    }
    return grb_error;
  }

  public int rb_saveProjectForGemPlayer() {
    grb_error = 0;

    // This uses the "temp" environment variable. If it is unset, the path begins with "null".
    String tempPath = System.getenv("temp") + File.separator;
    String gemPlayerDir = tempPath + "uhtExtDir" + File.separator;
    File gpd = new File(gemPlayerDir);
    if(!gpd.exists()) {
        gpd.mkdirs();
    }
    htmlOpen.setDirectory( gemPlayerDir );
    miSave_Action("RAW",false, false);

    return grb_error;
  }

  public int rb_openTFTDialog() {
    grb_error = 0;
    TFTDialog tftDia = new TFTDialog( this, true,true );
    tftDia.setVisible( true );
    return grb_error;
  }

  public void rb_dispose(boolean saveFile) {
    Frame1_WindowClosing(saveFile);
  }

  public String rb_getCfgPath() {
    return globalConfigPath;
  }


  public String rb_getCfgLCD() {
    return cfgWidth_x_HeightDir+cfgManufacturerDir+cfgLCDFileName;
  }


  public int rb_setColorDepth(String colorDepth) {
    grb_error = 0;
    // A new colour depth resets the palette CRC and marks the production file as stale, so the
    // next with-OS save rebuilds it.
    gPaletteCRC = 0;
    gProgramWithoutOSCheck = grbPrePWOSCheck;
    cfgOSColorDepth = colorDepth;
    grbProductionFile = false;
    return grb_error;
  }

  public int rb_setProtocol( String protocol) {
    grb_error = 0;
    cfgOSProtocol = protocol;
    return grb_error;
  }

  public int rb_setRotation( String rotation) {
    grb_error = 0;
    // Rotation codes are single bits: 90→4, 180→8, 270→16, 0→32. Anything else means none (0,
    // "NO").
    if (rotation.equals("90"))       { grbOSRotation = 4;  cfgOSRotation = "90"; }
    else if (rotation.equals("180")) { grbOSRotation = 8;  cfgOSRotation = "180"; }
    else if (rotation.equals("270")) { grbOSRotation = 16; cfgOSRotation = "270"; }
    else if (rotation.equals("0"))   { grbOSRotation = 32; cfgOSRotation = "0"; }
    else { grbOSRotation = 0; cfgOSRotation = "NO"; }
    return grb_error;
  }

  public int rb_setCopyright(String copyrightFile) {
    grb_error = 0;
    cfgCopyrightFileName = copyrightFile;
    return grb_error;
  }

  public int rb_setCfgBoard(String boardCfgFile) {
    grb_error = 0;
    cfgBoardFileName = boardCfgFile;
    return grb_error;
  }

  public int rb_setMonoBg( String lmbg ) {
    gMonoBG = parseHexInt( lmbg );
    return 0;
  }

  public int rb_setMonoFg( String lmfg ) {
    gMonoFG = parseHexInt( lmfg );
    return 0;
  }

 public int rb_setCfgLCD(String lcdCfgFile) {
    grb_error = 0;
    try{
      int whEnd = lcdCfgFile.indexOf(File.separator);
      int manEnd = lcdCfgFile.indexOf(File.separator, whEnd + 1);

      cfgWidth_x_HeightDir = lcdCfgFile.substring(0, whEnd + 1);
      cfgManufacturerDir = lcdCfgFile.substring(whEnd + 1, manEnd + 1);
      cfgLCDFileName = lcdCfgFile.substring(manEnd + 1);

      // The order matters: configs are loaded and saved before the manifest is reset, and the OS
      // address table is read only after that. The OS image is restored only when the "_0x0009"
      // file or its address key is missing, no production file is loaded, and no earlier step has
      // set an error.
      loadGlobalConfigs();
      saveCfgAmulet();
      rb_initManifestFile();
      Properties amOSAddress = new Properties();
      FileInputStream tempStream = get_FileInputStream(userConfigPath.concat("cfgOSAddress.ini"));
      amOSAddress.clear();
      amOSAddress.load(tempStream);
      tempStream.close();

      gOSAdrKey = buildOSKey();
      File osFile;
      File osDir = get_os_dir(gVcOutputFolder.getCanonicalPath());
      osFile = new File(osDir, "_0x0009");
      if( osFile.exists() && amOSAddress.containsKey(gOSAdrKey)) {
        gOSAdrValue = (String)amOSAddress.get(gOSAdrKey);
        gOSAdrKey_Value = gOSAdrKey + "=" + gOSAdrValue;
      } else {
        if ((grbProductionFile == false) && (grb_error == 0)) {
          miRestoreAmuletOS_Action(false, false);
        }
      }
    } catch( Exception e ) {
      got_error( "Open Project Error 2." );
      grb_error = -1;
    }
    return grb_error;
  }

 public String[] rb_getCommPorts() {
    String[] ports;
    try {
      SerialPortLocal.clearPortList();
      ports = SerialPortLocal.getPortList();
    } catch( Exception ie ) {
      // When the port list cannot be read, COM1 to COM4 are offered instead.
      ports = new String[4];
      ports[0] = new String("COM1");
      ports[1] = new String("COM2");
      ports[2] = new String("COM3");
      ports[3] = new String("COM4");
    }
    return ports;
  }

  public String rb_getCurrentMSDevice()
  {
    return rs232MSDevice;
  }

    public int rb_setCurrentMSDevice(String msd)
  {
    grb_error = 0;
    rs232MSDevice = msd;
    saveCfgRS232();
    return grb_error;
  }

 public String rb_getCurrentCommPort() {
    return serCfg.getPortNameString();
  }

  public int rb_setCurrentCommPort( String cp ) {
    grb_error = 0;
    serCfg.setPortName( cp );
    saveCfgRS232();
    return grb_error;
  }

  public int rb_programProject() {
    grb_error = 0;
    grb_inDialog = true;
    grb_programOK = false;
    RS232Dialog RS232 = new RS232Dialog( this, true);
    RS232.requestFocus();
    RS232.setVisible(true);
    RS232.toFront();
    Frame Test = new Frame();

    // wait until the RS232 dialog is done
    while( grb_inDialog == true );

    if( grb_programOK ) {
      Test.setBounds(40,100,450,250);
      Test.add( results );
      Test.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent we) {
          Test.dispose();
        }
      });
      Test.setAlwaysOnTop(true);
      Test.setVisible( true );
      Test.toFront();
      Test.requestFocus();
      XmodemBinary(uHTML);
    }
    if(grb_error == 0){
      if( grb_error == 0 ) {
        Test.dispose();
      }
    }
    return grb_error;
  }

  public int rb_OSVerify() {
    grb_error = 0;
    String currentOSKey = rb_GetModuleInfo();

    // When programming without the OS check was asked for, a module that is not answering is let
    // through with no error; otherwise that reply becomes error -28.
    if (currentOSKey.equals("Put in Run Mode and hit reset") && (gProgramWithoutOSCheck == true)) {
      return grb_error;
    }
    if (currentOSKey.equals("Put in Run Mode and hit reset")) {
      grb_error = -28;
    } else if ( currentOSKey.equals("No comm, programming aborted") ) {
      grb_error = -11;
    } else if( (!currentOSKey.equals(gOSAdrKey_Value)) && (gProgramWithoutOSCheck == false) ) {
      got_error(currentOSKey + "\r\n" + "Actual=" + gOSAdrKey_Value);
      // The first six characters of both strings decide between -13 (same prefix, different rest)
      // and -12 (no match). A string shorter than six characters throws here.
      if (currentOSKey.substring(0,6).equals(gOSAdrKey_Value.substring(0,6))) {
        grb_error = -13;
      } else {
        grb_error = -12;
      }
    }
    return grb_error;
  }

  public void rb_setIncCompilableState(boolean state) {
    grb_incremental_compilable = state;
  }


  public void rb_setSecurityOverride(boolean state) {
    gSecurityOverride = state;
  }

  public void rb_setDisableMsd(boolean state) {
    gDisableMsd = state;
  }


  public void rb_programWithoutOSCheck() {
    gProgramWithoutOSCheck = true;
  }


  public String rb_getModuleCfgLCD(){

    String moduleCfgLCD;
    String protocol;
    String rotation;
    String cfgLCDFileName;
    String colorDepth;
    int cfgLCDStart;
    int cfgLCDEnd;
    int colorDepthEnd;
    int colorDepthStart;
    int protocolStart;
    int rotationStart;
    int protocolEnd;

    // Parses grbKeyString by its markers, in the order getOSKey writes them: the LCD file name
    // sits between "_~" and the next "~_", the colour depth is the run just before "_~" (searched
    // from three characters back), the protocol is the letter between the "_" before the last
    // "_r" and that "_r", and the rotation runs from the last "_r" up to "=". A key missing any
    // marker gives wrong offsets or a StringIndexOutOfBoundsException.
    cfgLCDStart=grbKeyString.indexOf("_~")+2;
    cfgLCDEnd=grbKeyString.substring(cfgLCDStart).indexOf("~_");
    colorDepthEnd=grbKeyString.indexOf("_~");
    colorDepthStart=grbKeyString.indexOf("_",colorDepthEnd - 3) + 1;
    rotationStart=grbKeyString.lastIndexOf("_r") + 2;
    protocolEnd=rotationStart - 2;
    protocolStart=grbKeyString.lastIndexOf("_",protocolEnd - 1);
    cfgLCDFileName=grbKeyString.substring(cfgLCDStart,cfgLCDStart + cfgLCDEnd);
    colorDepth=grbKeyString.substring(colorDepthStart,colorDepthEnd);
    rotation=grbKeyString.substring(rotationStart,grbKeyString.lastIndexOf("="));
    protocol=grbKeyString.substring(protocolStart + 1,protocolEnd);
      moduleCfgLCD= "LCD=" + cfgLCDFileName + ", Color Depth=" + colorDepth + ", Protocol=" + protocol + ", LCD Rotation=" + rotation;
    return moduleCfgLCD;
  }

	
	public String rb_GetModuleInfo() {
		String keyString = "";  // use this to return the key's value


		try {
			sendProgramOS(wakeupToProgMsg);
			serCfg.setBitRate(rs232WakeUpIndex);
			// The port may still be held after the wakeup message, so opening is retried for up to
			// 5 seconds before failing.
			long delay5Sec = System.currentTimeMillis() + 5000;
			boolean portOpen = false;
			while (!portOpen) {
				if (System.currentTimeMillis() > delay5Sec)
					throw new Exception("Can't open serial port");
				else {
					try {
						sp = new SerialPortLocal(serCfg);
						portOpen = true;
					} catch (Exception e) {
						// continue trying
					}
				}
			}

			// Busy-waits 300 ms after opening the port before sending the query byte.
			long delay300mSec = System.currentTimeMillis() + 300;
			while (System.currentTimeMillis() < delay300mSec) {
				;
			}
			
			os = new SerOutputStream(sp);
			// A single 'C' asks the module for its key string.
			os.write('C');  // just needs one byte
			os.close();
			
			is = new SerInputStream(sp);
			// Each read waits at most 4 seconds; a timeout returns -1, which ends the loop with
			// "No comm".
			is.setRcvTimeout(4000);
			StringBuffer keyBuffer = new StringBuffer();
			int errCnt = 0;  // keep count of number of serial reads that are garbage
			int temp;
			boolean progDone = false;
			while (!progDone) {
				temp = is.read();
				// A '{' starts the module's key string; bytes up to the closing '}' (or end of
				// stream) are collected, and the braces are not stored.
				if (temp == '{') {
					temp = is.read();
					do {
						keyBuffer.append((char)temp);
						temp = is.read();
					} while (temp != -1 && temp != '}'); // accumulate keystring
					keyString = keyBuffer.toString();
					progDone = true;
					continue;
				}
				// A reply of 'a' to 'h' or 'C' means the module is not in a state to report its
				// key, so the user is told to reset it in Run Mode.
				if ((temp >= 'a') && (temp <= 'h')) {
					keyString = "Put in Run Mode and hit reset";
					progDone = true;
					continue;
				}
				if ((temp >= 'C') && (temp <= 'C')) {
					keyString = "Put in Run Mode and hit reset";
					progDone = true;
					continue;
				}
				if (temp == -1) {
					keyString = "No comm, programming aborted";
					progDone = true;
					continue;
				} 
				results.append("got " + temp + " as first character.\r\n");
				// Up to seven unrecognised bytes are logged and skipped before giving up; errCnt
				// is compared before it is incremented.
				if (errCnt++ > 5) {
					progDone = true;
					keyString = "No comm, programming aborted";
				}
			} // while serial port read in progress
			
			is.close();
			sp.close();
			
		} catch (Exception e) {
			results.append("ERROR:" + e.getMessage() + "\r\n");
			this.got_error(e.getMessage());
			return(grbErrString);
		}
		// The last key read is kept in grbKeyString as well as returned.
		grbKeyString = keyString;
		return(keyString);
	} // rb_GetModuleInfo
	
	
	/**
	 * Chooses the wakeup message used by later sends: the OS message when includeOSFilesString is
	 * "true" (any case), otherwise the project message.
	 */
	public int rb_startProgramming(String includeOSFilesString) {
		
		if (includeOSFilesString.equalsIgnoreCase("true"))		
			wakeupToProgMsg = wakeupToOsMsg;
		else	
			wakeupToProgMsg = wakeupToProjMsg;
		
		
		try {
			// A nonzero result from the OS check stops programming before the port is opened and
			// is returned unchanged.
			grb_error = rb_OSVerify();
			// grb_programIndex restarts at 0 for each programming session.
			grb_programIndex = 0;  // global to track our progress
			
			if(grb_error != 0) {
				if(grb_error == -13 || grb_error == -12) {
					return (grb_error);
				}
				
				return(grb_error);
			}
			
			try {
				sp = new SerialPortLocal(serCfg);
				grb_fp = new FlashProgrammer(sp, flashSizeNotifier);
			} catch (Exception ioe) {
				grb_fp.close();
				sp.close();
				return(grb_error);
			}
		} catch (Exception ioe) {
			got_error("Flash Programming Error.");
			return(-7);
		}
		return(grb_error);
	}

	// Checks whether currPort is in the list of ports.
	public boolean portExists(String currPort, String [] ports) {
		for(int i=0;i<ports.length;i++) {
		      if(currPort.equals(ports[i]))
		      	return(true);
		}
		return(false);
	}
	
	
	/**
	 * Sends one whole file to the open FlashProgrammer; rb_startProgramming must have succeeded
	 * first. Empty files are skipped.
	 */
	public int rb_programNextFile(String filename_to_program) {
		File file_to_program;
		try {
			
			file_to_program = new File(filename_to_program);
			
			BufferedInputStream is = new BufferedInputStream(new FileInputStream(file_to_program));
			// The file length is cast to int, so the whole file is read into one buffer.
			int length = (int)file_to_program.length();
			if(length>0) {
				byte [] pbytes = new byte[length];
				is.read(pbytes);
				is.close();
				grb_fp.write(pbytes);
				grb_fp.flush();
			}
		} catch (Exception e) {
			got_error(e.getMessage());
			rb_debug(1);
			// Keeps an earlier error code; -77 is only set when no error was recorded yet.
			if(grb_error == 0)
				grb_error = -77;
		}
		return(grb_error);
	}
	
	/**
	 * Restores gProgramWithoutOSCheck from grbPrePWOSCheck before finishing the session.
	 */
	public int rb_endProgramming() {

		gProgramWithoutOSCheck = grbPrePWOSCheck;
		try {
			// flashRun is issued before closing so the module is told to run the programmed image.
			grb_fp.flashRun();
			grb_fp.close();
			sp.close();
			this.reconcilePort(false); //put the port back
			results.append("<Successfully Flashed GEMstudio Project>\r\n");
		} catch (Exception ioe) {
			// Each close is attempted separately so a failure in one still lets the other run.
			try {
				grb_fp.close();
			} 
			catch (Exception e) {
				;
			}
			try {
				sp.close();
			}
			catch (Exception e) {
				;
			}
			this.got_error("Flash Programming Error 2.");
			grb_error = -7;
			return(grb_error);
		}
		return(grb_error);
	}
	
	/**
	 * Closes the programmer and port, returns the port, and records the abort message as an error.
	 */
	public int rb_abortProgramming()
	{
		try {
			grb_fp.close();
			sp.close();

			this.reconcilePort(false); //put the port back
			this.got_error("<GEMstudio Project Programming Aborted!>");
		} catch (Exception ioe) {
			this.got_error("Abort Programming Error.");
			
			try{grb_fp.close();}  // try to close these cleanly
			catch (Exception ioe2) {
				this.got_error(ioe2.getMessage());
			}			
			try{sp.close();}	
			catch (Exception ioe3) {
				this.got_error(ioe3.getMessage());
			}
				
			grb_error = -7;
			return(grb_error);
		}
		return(grb_error);
	}
	
	public int rb_sendReset() { 
		try {
			sendProgramOS(resetOSMsg);
		} catch (Exception ioe) {
			this.got_error("Resetting Error.");
			return(-11);
		}
		return(0);
	} 

	public int rb_sendWakeup() {
		try {
			// The wakeup message is sent twice in a row.
			sendProgramOS(wakeupToProgMsg); //2x programmer wakeup message
			sendProgramOS(wakeupToProgMsg);
		} catch (Exception ioe) {
			this.got_error("Wakeup Error.");
			return(-11);
		}
		return(0);
	}
	
	/**
	 * The developer flag can only be set here, never cleared.
	 */
	public void rb_setDeveloper(boolean state) {
		if(state) {
			grb_developer = true;
		}
		
	}
	
	
	/**
	* Builds the global font map from the installed AUF files.
	* @param devString not used
	*/
	public int rb_fontInitGlobal(String devString) {

		// Font work files go in an AmuGideFont folder under the directory named by the "temp"
		// environment variable.
		String tempPath = System.getenv("temp") + File.separator;
		String INSTALLED_FONTS_PATH  = common_data_config_path.concat("Fonts" + File.separator);
		String AmuGideFontPath = tempPath + "AmuGideFont" + File.separator;

		try {
			File d = new File(AmuGideFontPath);
			if (!d.exists()) d.mkdirs();
			// Old files are removed but subfolders are kept, so the Local folder used by
			// rb_fontInitLocal survives a global rebuild.
			purgeDirectoryButKeepSubDirectories(d);
			rb_setHomeFolder(AmuGideFontPath + "fontInit.gem");
			rb_setOutputFolder("");
			rb_openProject(AmuGideFontPath + "fontInit.gem");
			// The font lists are static or shared, so they are cleared before indices are assigned
			// from zero for this map.
			vFonts.removeAllElements();
			fontHdr.removeAllElements();
			vPFont.removeAllElements();
			rb_openPage("fontInit");
			rb_addEmbed ("<DIV style=\"width:2px; height:2px; position:absolute; left:2px; top:2px; \"></DIV>");

			File f1 = new File(INSTALLED_FONTS_PATH);
			FilenameFilter fileFilter = new OnlyIni(".auf", ".aauf");
			if(f1.isDirectory()) {
				String[] strDisp = f1.list(fileFilter);

// Font File, index into file
				BufferedWriter fontMap = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(AmuGideFontPath + "fontMapGlobal.map"),"UTF8"));
				// The default font is written first, so it gets the first index in the global map;
				// its file name is the default family plus the point size for HTML size 3.
				int dfs = this.convertHTMLSizeToPointSize(3);
				String defaultFont = fontNameDefault + "_" + dfs + ".auf";
				File df = new File(INSTALLED_FONTS_PATH, defaultFont);
				try{
					int fontIndex = newFontFile(df);
					fontMap.write ( defaultFont + " = " + fontIndex + "\r\n");
					for (int j=0; j < strDisp.length;++j) {
						File ff = new File(INSTALLED_FONTS_PATH, strDisp[j]);
						fontIndex = newFontFile(ff);
						// Only indices above zero are written for the remaining fonts.
						if(fontIndex > 0)
							fontMap.write ( strDisp[j] + " = " + fontIndex + "\r\n");
					}// for each font
				} // try
				catch (Exception ioe) { // default font error
					this.got_error ("Missing default font - " + defaultFont);
					fontMap.close();
					throw new Exception(grbErrString);
				}
// close file
				fontMap.close();
			}//if directory
		}
		catch (Exception e) {  // font routine error
			this.got_error("Font Initialization Error.");
			grb_error = -8;
		}



		// grbFontInit is true only while the font project is closed and saved.
		grbFontInit = true;
		rb_closePage();  
		rb_closeProject(true);
		htmlOpen.setDirectory(tempPath + "AmuGideFont" + File.separator);
		miSave_Action("RAW",false,false);
		grbFontInit = false;
		
		
		return(grb_error);
	} // rb_fontInitGlobal

// Builds the local font map from the AUF files in the global configuration folder.
	public int rb_fontInitLocal(String devString) {
	
		String tempPath = System.getenv("temp") + File.separator;
		String INSTALLED_FONTS_PATH_LOCAL  = globalConfigPath.concat("Fonts" + File.separator + "Local" + File.separator);
		String AmuGideFontPathLocal = tempPath + "AmuGideFont" + File.separator + "Local" + File.separator;
		
		try {
			File d = new File(AmuGideFontPathLocal);
			if (!d.exists()) d.mkdirs();
			purgeDirectoryButKeepSubDirectories(d);
			rb_setHomeFolder(AmuGideFontPathLocal + "fontInit.gem");
			rb_setOutputFolder("");
			rb_openProject(AmuGideFontPathLocal + "fontInit.gem");
			vFonts.removeAllElements();
			fontHdr.removeAllElements();
			vPFont.removeAllElements();
			rb_openPage("fontInit");
			rb_addEmbed ("<DIV style=\"width:2px; height:2px; position:absolute; left:2px; top:2px; \"></DIV>");

			File f1 = new File(INSTALLED_FONTS_PATH_LOCAL);
			FilenameFilter fileFilter = new OnlyIni(".auf", ".aauf");
			if(f1.isDirectory()) {
				String[] strDisp = f1.list(fileFilter);

				// Font File, index into file
				BufferedWriter fontMap = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(AmuGideFontPathLocal + "fontMapLocal.map"),"UTF8"));

				for (int j=0; j < strDisp.length;++j) {
					File ff = new File(INSTALLED_FONTS_PATH_LOCAL, strDisp[j]);
					int fontIndex = newFontFile(ff);
					// Local fonts accept index zero, unlike the global loop.
					if(fontIndex >= 0) {
						// Example: local index 3 is written as 32771 (0x8003).
						fontIndex += 0x8000;  //local fonts have msbit of index set
						fontMap.write ( strDisp[j] + " = " + fontIndex + "\r\n");
					}
				}// for each font
				// close file
				fontMap.close();
			}//if directory
		}
		catch (Exception e) {  // font routine error
			this.got_error("Font Initialization Error.");
			grb_error = -8;
		}

		grbFontInit = true;
		rb_closePage();  
		rb_closeProject(true);
		htmlOpen.setDirectory(tempPath + "AmuGideFont" + File.separator + "Local" + File.separator);
		miSave_Action("RAW",false,false);
		grbFontInit = false;
	
		
		return(grb_error);
	} // rb_fontInitLocal

	/**
	 * Deletes only plain files at the top level of dir; subfolders and their contents are left.
	 */
	void purgeDirectoryButKeepSubDirectories(File dir) {
	    for (File file: dir.listFiles())
	        if (!file.isDirectory())
	            file.delete();
	}



	public String rb_getVersionNumber () {
		return OSVersNum;
	}

	public int rb_Merlinator (String Runnable)
	{
		setVisible(true);		return(grb_error);
	}
	
	
	public void GEMTest() {
		rb_setHomeFolder("C:\\Users\\Sam Doe\\AppData\\Local\\Temp\\uhtMsdDir\\player.gemp");
		rb_setOutputFolder(" ");
	rb_openGemFile("C:\\Users\\Sam Doe\\OneDrive - Example Corp\\Documents\\GEMstudio Pro Tester\\Sam\\emmc_format.production.pdb");
	}
	
	

	/**
	* Collects the global state into a debug text, optionally saved to rb_debug.txt
	* @return Returns the error string
	*/		
	public String rb_debug(int saveFile)
	{
		OutputStream debugOS = null;
		String cp = "TRUE";
		int i = 0;
		int length = grbString.length;
		String osName = System.getProperty("os.name");


				
		if(compilePassed == false)
			cp = "FALSE";

		StringBuffer debugStr = new StringBuffer();		
					
		debugStr.append("home project name = " + grbProjectName + "\r\n ");
		debugStr.append("project name = " + (htmlOpen.getFile()) + "\r\n ");
		debugStr.append("project dir = " + (htmlOpen.getDirectory()) + "\r\n ");
		debugStr.append("uHTML size = " + uHTML.size() + "\r\n ");
		debugStr.append("compilePassed = " + cp + "\r\n ");
		debugStr.append("uiObjCount = " + uiObjCount + "\r\n ");
		debugStr.append("exception = " + grbErrString + "\r\n ");
		debugStr.append("grb_error = " + grb_error + "\r\n ");
		debugStr.append("grbTemp = " + grbTemp + "\r\n ");
		debugStr.append("last string index = " +(grbEmbedCnt) + "\r\n ");
		debugStr.append("osName = " + osName + "\r\n ");
		// Appends every entry of grbString, numbered str0, str1 and so on.
		while(length-->0) {
			debugStr.append("str" + i + " = " + grbString[i++] + "\r\n ");
		}
		
		
		// A positive saveFile writes the text to rb_debug.txt in amuletPath; failures only add a
		// marker to the text, which is not returned.
		if(saveFile > 0) {
			try {
				debugOS = new FileOutputStream(amuletPath.concat("rb_debug.txt"));
			} catch (Exception e) {
				debugStr.append("rb_debug failure ** ");
			}
			try {
				debugOS.write(debugStr.toString().getBytes("UTF-8")) ;
				debugOS.close();
			} catch (Exception e) {
				debugStr.append("rb_debug failure ** ");
			}
		}  //if
		

		// Returns the error string, not the debug text.
		return(grbErrString);
	} // rb_debug

	public static void set_grbErrString (String s) {
		// Only the first error is kept: the string is set when it is null or "no error", so later
		// errors do not overwrite it.
		if (grbErrString==null || grbErrString.equalsIgnoreCase("no error"))
			grbErrString = s + "\r\n";
	}
	
	public void got_error(String s) {
		writeMapFile(false, false);
		set_grbErrString(s);
	}

	public void GEMTest_addObject () {

		String[] testStringArray = {
		"APPLET CODE=\"BarGraph.class\" WIDTH=\"140\" HEIGHT=\"27\" TOP=\"40\" LEFT=\"20\" NAME=\"Bar1\"",
	"PARAM NAME=\"backgroundColor\" VALUE=\"#FFFFFF\"",
	"PARAM NAME=\"borderColor\" VALUE=\"#000000\"",
	"PARAM NAME=\"fillColor\" VALUE=\"#0000FF\"",
	"PARAM NAME=\"href\" VALUE=\"Amulet:nop()\"",
	"PARAM NAME=\"invisible\" VALUE=\"false\"",
	"PARAM NAME=\"max\" VALUE=\"0xee\"",
	"PARAM NAME=\"min\" VALUE=\"0x22\"",
	"PARAM NAME=\"sweepFrom\" VALUE=\"left\"",
	"PARAM NAME=\"updateRate\" VALUE=\".1,.01\"",
	"PARAM NAME=\"waitForInit\" VALUE=\"false\"",
		"/APPLET"};
		
		rb_addObject(testStringArray);
	
	}
	
	
	/**
	 * The first line is uiObjCount, followed by the name of each ROMable widget on the page, one
	 * per line.
	 */
	public String rb_page_object_symbol_table()
	{
		widget w = null;
		Enumeration <GenericWidget> p = null;
		String symbolTable = new String();
		symbolTable = uiObjCount+"\n";
		p = page.elements();
		while(p.hasMoreElements()) {
			w = p.nextElement();
			if(w.isROMable() == true) {
				symbolTable += w.getObjectName()+"\n";
			}
		}
		return(symbolTable);
	}
	
	
	public int rb_getIWCMethodInt(String method) throws Exception {
		// A throwaway AnchrAmulet built from a dummy href is used only to look up method indices.
		Hashtable<String, String> h = new Hashtable<String, String>();
		h.put("href0", "amulet:document.a.reappear()");
		int methodIndex;
		try {
		AnchrAmulet w = new AnchrAmulet(h,0);
		methodIndex = w.getIWCMethodInt(method);
		} catch (Exception e) {
			try {
				AnchrAmulet w = new AnchrAmulet(h,0);
				methodIndex = w.getIWCViewMethodInt(method);
			} catch (Exception f) {
				return(-1);
			}		
		}

		
		// if we find the method we need to find the object number
		String name = method.substring(method.indexOf('.') + 1, method.length());
		name= name.substring(0, name.indexOf('.'));

		// we need to look up the object number do this by name
		try {
			int object = nameToObjNum(name, methodIndex, false);
			// combine both for the return value
			methodIndex = (methodIndex & 0xff)<<16;
			object = object + methodIndex;
			return(object);
		} catch (Exception e) {
			// -1 means the method was not found, -2 that the object name was not found.
			return(-2);
		}
	}
	

	public int rb_getRAMMethodInt(String input) throws Exception {
		// input must contain a dot; the part before the first dot is the type, the rest the
		// method.
		String Type = input.substring(0, input.indexOf('.'));
		String method = input.substring(input.indexOf('.') + 1, input.length());
		Hashtable<String, String> h = new Hashtable<String, String>();
		h.put("href0", "amulet:document.a.reappear()");
		try {
			AnchrAmulet w = new AnchrAmulet(h, 0);
			return w.getRAMMethodInt(Type, method);
		} catch (Exception e) {
			return (-1);
		}
	}

	public int rb_setMacroFile(String path)
	{

		vMacro.removeAllElements();
		hVariables.clear();
		hVarTrueOrder.clear();  // clear the order in the hashtable
		macroFileStr = path;
		// "None" (any case) clears all macros without loading a file.
		if(path.equalsIgnoreCase("None"))
			return(0);  // if none, just clear and return with no error
		return(add_to_macro_arrayList(macroFileStr));
	}
	
	
	public String rb_searchAndReplace(String newHref)
	{
		return(searchAndReplace(newHref));
	}
	
	
	// Sets the OS and global configuration paths below the given path.
	public int rb_setConfigPath(String path)
	{
		osConfigPath = path + "V" + OSVersNum+File.separator + "Configuration" + File.separator;
		globalConfigPath = path + "Global" + File.separator + "Configuration" + File.separator;
		return(1);
	}

	
	
	public void rb_appendResults(String s) throws Exception
	{
		results.append(s+"\r\n");
	}

	public static void debugOut(String s)
	{
		debugOut(s,1);
	}

	/**
	 * Only levels above 4 are shown, so the one-argument form, at level 1, prints nothing.
	 */
	public static void debugOut(String s, int level)
	{
		if(level>4)
			results.append(s+"\r\n");
	}
}
