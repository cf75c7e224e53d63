package gem;
import gem.amulet.FlashProgrammer;
import gem.amulet.HTMLObserver;

import java.awt.Button;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class Merlinator extends Frame implements HTMLObserver
  {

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
   
   private final static byte[] palHdr;
      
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

   
   public static int gBytesCount;
   public static int gWordsCount;
   public static int gStringsCount;
   public static int gColorsCount;
   public static int gStringsLength;
   
   public String irExtendedProtocolStr;
   
   public String gsCompiledForDebugStr;
   
   private int prevFileMax;
   private boolean flash_SaveState;
   
   private OutputStream mapFile;
   private String gMapFilePath;
   private String gMapFileName;
   
   public static int gStartingBlockToErase;
   public static int gNumberOfBlocksToErase;
   
   /*******************More properties for GEMstudio IDE********************************/
   public boolean gGEMstudio; //Determines whether code called from CLI vs GUI
   
   public boolean gReprogramOS;  //Flag for EIS to search if OS (manifest, Amulet, or other) to flash too.
   
   public boolean gDisableMsd; //Can be set false after recompiling project to enable/disable UICO.DAT USB MSD for Dev Boards
   
   public boolean gSecurityOverride;
   
   public int gUserThreadIndex;  //This refers to a user thread index number (thslot="value"). Will exclude this thread from window button options
   
   /********************************************************************************************************************************/
   /***************************************************GEMStudioRBBag Properties*******************************************************/
   /********************************************************************************************************************************/
   
   public int grbEmbedCnt;
   public boolean grb_inDialog;
   public static String grb_currentPage;
   public String grb_currentFullPageName;
   public String grb_currentFullPaletteName;
   
   public static int grb_error;
   public boolean grb_incremental_compilable;   //Not useable until IRBag stores locations of IR used per page
   public int grb_indexHREF;
   
   public boolean grbLinkRequired;              //Determine if a non-link set in the GUI is selected   
   public String grbKeyString;                  //Check a specified key-string in the GUI
   
   public Vector<String> vGHTML;
   
   public boolean grb_programOK;
   public static boolean grb_developer;
   
   protected static final int RB_STRING_CNT = 500;
   public String[] grbString;
   
   protected static final String RB_NO_ERROR_STR = "no error";
   public static String grbErrString;
   
   public boolean grbFontInit;
   public boolean grbGEMstudio;
   public boolean grbPrePWOSCheck; //Just run through a check before programming the OS (Step 1) with a WOS dual-mode project (Step 2)...
   public boolean grbProductionFile;   //Flag for when new development project files are used for production testing
   public boolean grbProductionWithOS; //Production code update will initially require an update of WOS. Current WOS can be determined.
   public static boolean grbRunnable;
   public boolean grbPlayerOnly;          //Flag allows for recompiling and reprogramming just the GEM file
   public String grbProjectName;          //This is the name of the initial HTML file
   public String grbHomeFileName;         //This implies the possiblity of something other than the default OS with HOME implmented
   public String grbCurrentMoFileName;
   
   public static int grbOSRotation;    //NOTE: gRotation variable used by Merlinator.java refers to display rotation. This value is generated by the OS.
   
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
      
      public static TextArea results;
      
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

      
      
  }
