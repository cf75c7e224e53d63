package gem;
import gem.amulet.HTMLObserver;
import gem.amulet.ui.GenericWidget;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.File;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class Merlinator extends Frame implements HTMLObserver {

	
	File			homeFolder;

    private boolean           writeToFlash = true;
	private boolean           gLoadInitFile = false;
	private boolean   		  gDualBufferProj = true;
	private boolean			  gCachedImgPage = false;

	public String             htmlCfgCopyrightFile = null; 
	public String			  htmlCfgInitFile  = null; 
	public String			  htmlCfgLCDFile  = null; 
	public String			  htmlCfgSDRAMFile  = null; 
	public String			  htmlCfgSPIFile  = null; 
	public String			  gInitFile = null; 

	public int       		  guHTMLBufferSize = 65536;

	Vector<String>			  metaTags = new Vector<String>();

	Vector<String>			  vMacro = new Vector<String>();

	int                       fontSize = fontSizeBase;
	boolean                   fontHdrNeeded = true;
	boolean                   rttInitNeeded = true;
	boolean                   useInternalRAM = true;

	/** Frame buffer width. */
	public  String        	  lcdFbWidth;
	/** Frame buffer height. */
	public  String        	  lcdFbHeight;
	/** Hardware layers. */
	public  String        	  lcdHardwareLayers;
	/** SDRAM used by the project. */
	public static int         gSdramUsedByProject = 0;

	public String             uart0Baud;
	public String 			  uart1Baud;
	public String 			  uart2Baud;

	/* NOR Flash type */
	public static final String FLASH_TYPE_NOR = new String("NOR");
	/* directory block */
	public int                flashDirBlock;
	/* size of the beginning of this flash used for directory */
	public int                flashDirSize;
	/* bytes per page on this flash */
	public int                flashBytesPerPage;
	/* page mask */
	public int                flashPageMask;
	/** pages per block */
	public int                flashPagesPerBlock;
	/** quadrant mask */
	public int                flashQuadrantMask;
	/** upper bits mask */
	public int                flashUpperBitsMask;
	/** upper bits shift */
	public int                flashUpperBitsShift;
	/** Flash type */
	public String             flashType;

	/** Data pages begin at this offset */
	public int                baseHREF;
	public int                baseFlashPage;

	private int               gBegAddr;
	private int               gEndAddr;

	private int               screenDraw;
	private int               screenTransition;
	private int               responseType;
	private int               UARTModifiers;
	private static int        gDispType = 16; //GD_COLOR_24
	private int               gBasicStampPage;
	private int               gNullTerminatePage;
	private int               gUARTDelayPage;
	private int               gSlaveAckRspPage;
	private int               gSlaveNoRspPage;
	private boolean           gStrictModbusTiming;

	private int               gNoClearLCDPage;
	private int               gInstantTransPage;
	private int               gAlphaLCDPage;
	private int               gGrayLCDPage;
	private int               gDualFBPage;
	private int               gBufferFullPage;
	private int               gReloadIRPage;
	private int               gRotate0Page;
	private int               gRotate90Page;
	private int               gRotate180Page;
	private int               gRotate270Page;
	private int               gTDTouchPage;
	private int               gBufferFullTypePage;
	private static int        gNativeJpegPage = 65535;
	private int			      gModuleDebugCommPort;
	private String            gPlayerDebugPort;

	private boolean           gBasicStampProject;
	private boolean           gCompileOnePage;
	private boolean			  gGS_DRAW;
	private boolean           gNullTerminateProject;
	private boolean           gUARTDelayProject;
	private boolean           gSlaveAckRspProject;
	private boolean           gSlaveNoRspProject;
	private boolean           gNoClearLCDProject;
	private boolean           gAlphaLCDProject;
	private boolean           gGrayLCDProject;
	private boolean           gDualFBProject;
	private boolean           gBufferFullProject;
	private boolean           gReloadIRProject;
	private boolean           gRotate0Project;
	private boolean           gRotate90Project;
	private boolean           gRotate180Project;
	private boolean           gRotate270Project;
	private boolean 		  gSaveForGEMPlayer;
	private boolean           gTDTouchProject;
	private static boolean    gNativeJpeg = true;
	private boolean			  gZipWithNames;
	private boolean			  gCacheFonts;
	private boolean 		  gEncrypt;
	private int               gInstantTransProject;
	private int               gBufferFullTypeProject;
	private int               gAmuletIDProject;
	private int               gHostIDProject;
	private int               gServerBaud;
	private int               gServerBaudPage;
	private int               gTimeOutRate;
	private int               gTimeOutRatePage;
	private boolean			  gAmuletOSProject;
	private boolean           gEnableICE;
	private String 			  gPaletteName;
	private String 			  gPaletteNamePage;

	public String             initRAMFileStr;
	public String             initCommandsStr;
	public String             macroFileStr;
	public File               initRAMFile;

	public int                gBackgroundColor;
	public int				  gBgColor_useIR;
	public int		          gBgColor_IR_index;

	public int                gColorDepth;	// the color depth of the project pages

	// sizes of the internalRAM definitions
	public static int         gBytesCount;
	public static int         gWordsCount;
	public static int         gStringsCount;
	public static int         gColorsCount;
	public static int         gStringsLength;

	public String			  irExtendedProtocolStr;
	public String			  gsCompiledForDebugStr;

	public static String      grbErrString;
	public boolean            grbGEMstudio;
	public boolean            grbPlayerOnly;
	public static TextArea    results;
	Hashtable<String, String> Attributes;
	boolean                   allowMETA;

	private void gotMETA(String tag) throws Exception {

		if (allowMETA) {
			parseAttributes(tag);
			if (Attributes.containsKey("NAME")) {
				String metaName = ((String) Attributes.get("NAME")).
				toUpperCase(Locale.ENGLISH);
				// Amulet-specific <META> tags
				if (metaName.equalsIgnoreCase("AMULET")) {
					if (Attributes.containsKey("CONTENT")) {
						String brStr = (String) Attributes.get("CONTENT");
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
								baseHREF = 0x10;
								baseFlashPage=0xC023 & flashPageMask;
								gBegAddr=(0xC023 & flashQuadrantMask)>>flashUpperBitsShift;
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
									screenTransition = 0x08; //GF_FADE_DISABLE
								else if(fade.equalsIgnoreCase("GrayLCD"))
									screenTransition = 0x10; //GF_FADE_TO_GRAY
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
								responseType |=0x08;	// RESP_SLAVE_NO_RSP_MASTER_PROC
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
								responseType |=0x04;	// RESP_SLAVE_ACK_RSP_MASTER_PROC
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
								UARTModifiers |= 0x00;	// DELAY_EOD_TO_RSP_MASK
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
								UARTModifiers |= 0x20;	// NULL_TERMINATE_ENABLE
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
								UARTModifiers |= 0x20;	// BASIC STAMP = NULL_TERMINATE_ENABLE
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
						String fileStr = (String) Attributes.get("SRC");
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
						String imgString = (String) Attributes.get("SRC");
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
						String imgString = (String) Attributes.get("SRC");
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
						String SRC = (String) Attributes.get("SRC");
						String HREF = "";
						if (Attributes.containsKey("HREF"))
							HREF = (String) Attributes.get("HREF");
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
						 	cHeight = (String) Attributes.get("HEIGHT");
						 else 
							throw new Exception("META=\"CachedBackground\" missing 'height=' attribute");
						 String cWidth;
						 if (Attributes.containsKey("WIDTH"))
						 	cWidth = (String) Attributes.get("WIDTH");
						 else 
							throw new Exception("META=\"CachedBackground\" missing 'width=' attribute");
						 String SRC = (String) Attributes.get("SRC");
						 String IMG = "IMG_CACHED SRC=\"" + SRC + "\" WIDTH=\"" + cWidth + "\" HEIGHT=\"" + cHeight + "\" BACKGROUND";
						 gotCachedImage(IMG);
						 gCachedImgPage = true;
					 } else
						throw new Exception("META=\"CachedBackground\" missing 'SRC=' attribute");
				}
				else if (metaName.equalsIgnoreCase("CACHEDFONT")) {
					if (Attributes.containsKey("FONT") && Attributes.containsKey("FONTSIZE")) {
						String FONT = (String) Attributes.get("FONT");
						String FONTSIZE = (String) Attributes.get("FONTSIZE");
						String FNT = "IMG_FONT_CACHED" + " FONT=\"" + FONT.trim() + "\" FONTSIZE=\"" + FONTSIZE.trim() + "\"";
						gotCachedFont(FNT);
						gCachedImgPage = true;
					} else
						throw new Exception("META=\"CachedImg\" missing 'FONT=' and/or 'FONTSIZE=' tag");
				} else if (metaName.equalsIgnoreCase("InitLanguage")) {
					initLanguage();
				} else if (metaName.equalsIgnoreCase("UserThread")) {
					if (Attributes.containsKey("SRC")) {
						String  utFile = (String) Attributes.get("SRC");
						String  UTM = "USER_THREAD_FILE" + " SRC=\"" + utFile.trim() + "\"";
						gotUserThreadFile(UTM);
					} else if (Attributes.containsKey("NOSRC")) {
						String  utFile = (String) Attributes.get("NOSRC");
						throw new Exception("Can't find user thread file named " + utFile.trim());
					} else {
						throw new Exception("META=\"UserThread\" missing 'SRC=' tag");
					}
				} else if (metaName.equalsIgnoreCase("BinaryFile")) {
					if (Attributes.containsKey("SRC")) {
						String  bFile = (String) Attributes.get("SRC");
						String  BM = "BINARY_FILE" + " SRC=\"" + bFile.trim() + "\"";
						gotBinaryFile(BM);
					} else {
						throw new Exception("META=\"BinaryFile\" missing 'SRC=' tag");
					}
				} else if (metaName.equalsIgnoreCase("FontsInProject")) {
					if (Attributes.containsKey("FONT_CNT")) {
						String  fCnt = (String) Attributes.get("FONT_CNT");
						gSdramUsedByProject += (parseHexInt(fCnt) * 16) + 4;
					} else {
					throw new Exception("META=\"FontsInProject\" missing 'FONT_CNT=' tag");
					}
				} else if (metaName.equalsIgnoreCase("INITINTERNALRAM")) {
					if (Attributes.containsKey("SRC")) {
						if (initRAMFileStr.equals("")){
							initRAMFileStr = (String) Attributes.get("SRC");
							initRAMFile = newFile(homeFolder, initRAMFileStr);
							if(!initRAMFile.exists())
								initRAMFile = newFile("", initRAMFileStr);
							if(!initRAMFile.exists()) 
								throw new Exception("InitInternalRAM SRC file, " + initRAMFileStr +", not found.");
							results.append("    Using " + initRAMFileStr + " for initializing InternalRAM." + "\r\n");
						}
						else if (!initRAMFileStr.equalsIgnoreCase((String) Attributes.get("SRC"))){
							results.append("Only one initInternalRAM file allowed per project. -- " + (String) Attributes.get("SRC") + " ignored.\r\n");
						}
					} else {
						throw new Exception("META=\"InitInternalRAM\" missing 'SRC=' tag");
					}
				} else if (metaName.equalsIgnoreCase("INITCOMMANDS")) {
					if (Attributes.containsKey("SRC")) {
						if (initCommandsStr.equals("")){
							initCommandsStr = (String) Attributes.get("SRC");
						}
						else if (!initCommandsStr.equalsIgnoreCase((String) Attributes.get("SRC"))){
							results.append("Only one initCommands file allowed per project. -- " + (String) Attributes.get("SRC") + " ignored.\r\n");
						}
					} else {
						throw new Exception("META=\"InitCommands\" missing 'SRC=' tag");
					}
				} else if ( metaName.equalsIgnoreCase("PALETTE") ) {
					if (Attributes.containsKey("SRC")) {
						gPaletteName = (String) Attributes.get("SRC");
						loadPalette(gPaletteName);
						addPalette();
					} else
						throw new Exception("META=\"Palette\" missing 'SRC=' tag");
				} else if ( metaName.equalsIgnoreCase("PALETTE.PAGE") ) {
					if (Attributes.containsKey("SRC")) {
						gPaletteNamePage = (String) Attributes.get("SRC");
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
							macroFileStr = (String) Attributes.get("PATH");
						}
						else
						{
		                	String basePath = homeFolder.getPath() + File.separator;
		                	String srcName  = (String) Attributes.get("SRC");

		                	String[] pathName_FileName;

							pathName_FileName = resolvedPathName_StringName(basePath, srcName);
							macroFileStr = pathName_FileName[0].concat(pathName_FileName[1]);
						}

						if (!vMacro.isEmpty() ) {
							for (int i = 0; i < vMacro.size(); i++) {
								String vMFile = (String) vMacro.elementAt(i);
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
				String metaName = ((String) Attributes.get("HTTP-EQUIV")).toUpperCase(Locale.ENGLISH);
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
					String timeStr = (String) Attributes.get("CONTENT");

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


}
