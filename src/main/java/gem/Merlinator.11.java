package gem;

import Serialio.SerInputStream;

import gem.amulet.AmuletFileReader;
import gem.amulet.HTMLObserver;
import gem.amulet.HTMLParser;
import gem.amulet.ImageFile;
import gem.amulet.ui.CachedBitmapDirAmulet;
import gem.amulet.ui.Table;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

public class Merlinator extends Frame implements HTMLObserver {

    private Properties cfgConfig = new Properties();

    private static int defaultStringLength = 26;
    public static int defaultMaxIRString = 256;
    private static int defaultMaxIRByte = 256;
    private static int defaultMaxIRWord = 256;
    private static int defaultMaxIRColor = 256;
    private static int defaultMaxIRRPC = 8;
    private static int defaultMaxOpcodes = 42;

    //Root/home folder and url of whatever is the current page
    File codeBase, homeCodeBase, homeFolder;
    boolean gGoodCompile = false;
    boolean useCSS = false;
	int uiObjCount = 0;
	private boolean reFlash = false;
	private boolean writeToFlash = true;
    private boolean compilePassed = true;
    private boolean gLoadInitFile = false;
    private boolean gDualBufferCache = true;
    private boolean gDualBufferProj = true;
    private boolean gCachedImgPage = false;
    private boolean gCachedImgProj= false;

    public String gOSAdrKey = new String("");
    public String gOSAdrValue = new String("");
    public String gOSAdrKey_Value = new String("");

    public String globalConfigPath = new String("");
    public String userConfigPath = new String("");

    public String htmlCfgCopyrightFile = null;
    public String htmlCfgInitFile = null;
    public String htmlCfgLCDFile = null;
    public String htmlCfgSDRAMFile = null;
    public String htmlCfgSPIFile = null;
    //If not populated init file will be set to default config path
    public String gInitFile = null;

    public int guHTMLBufferSize = 64*1024;	// allot 64*1kb buffer for the max uhtml file
    public int guHTMLMaxSize = 0;	// keep track of the max uhtml file
    public static int g_max_uhtml_index = 1279;

    Vector<Table> dir = new Vector<Table>();
    Vector<File> vHREF = new Vector<File>();
    Vector<Integer> vAbsHREF = new Vector<Integer>();
    Hashtable<String, String> hAbsHREF = new Hashtable<String, String>();
    Vector<File> vPFont = new Vector<File>();	//preload font types
    Vector<String> vMacro = new Vector<String>();	//preload macros
    Vector<Vector<?>> uHTML = new Vector<Vector<?>>();
    Vector<CachedBitmapDirAmulet> cbDirList=new Vector<CachedBitmapDirAmulet> ();

    public static boolean clNoWindows = false;
    public static boolean clProgram = false;
    private String swapImage = null;

	int fontSize = fontSizeBase;
	Vector<Integer> fontHdr = new Vector<Integer>(); //font header entries
	boolean fontHdrNeeded = true;
	boolean rttInitNeeded = true;
	boolean useInternalRAM = true;
	boolean HTMLFileLoaded = false;
    private boolean versionObjectLoaded = false;
    private boolean flashIndexObjectLoaded = false;
	boolean notScript = true;

	// reader stream for incoming serial data
	SerInputStream is;

	//CONFIG VARIABLES: (These should match up with any defines in the Amulet OS)
	public String lcdWidth;
	public String lcdHeight;
	public String lcdForceCalibration;
	//Extra width added to the LCD width when sizing the frame buffer
	public String lcdWidthBugFixAddon;
	public String lcdInitFileName;

	public static int gSdramUsedByPage = 0;
    public static int gSdramUsedByProject = 0;
    public static int gFlashTotalSize = 0;

	public static final String FLASH_TYPE_MMC = new String("MMC");
	public static final String FLASH_TYPE_NOR = new String("NOR");

	public int flashPageCount;
	public int flashBytesPerPage;
	public int flashPageMask;
	public int flashPagesPerBlock;
	public int flashSizeNotifier;
	public int flashSegmentSize;
	public int flashUpperBitsMask;
	public int flashUpperBitsShift;
	public String flashType;

	// Total length of the lcd data
	public int LCD_CONFIG_COUNT;
	// Array of the values of the settings for the lcd configuration
	public int [] lcdCfg ;
	private int IRStringOverflow;
	StringBuffer defineSB;

	public int baseHREF;
	public int baseFlashPage;
	boolean lcdCfgFlag;
	public int SDRAM_CONFIG_COUNT;
	public int [] sdramCfg ;
	public int TCAL_CONFIG_COUNT;
	public int [] tCalCfg;

	private int gBegAddr, gEndAddr, gSdramOverflow;

		private int screenDraw;
		private int screenTransition;
		private int responseType;
		private int UARTModifiers;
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

		private static int gNativeJpegPage = 0xFFFF;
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
				gTimeOutRate = 20;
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
					String aosStr = codeBase.getPath().concat("\\" + defFile).toLowerCase(Locale.ENGLISH);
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
				baseHREF = 32;
	            if(flashType.equalsIgnoreCase(FLASH_TYPE_NOR)){
	            	gBegAddr = 0;
	            }else{
	            	gBegAddr = 0;
	            }
	            gEndAddr = gBegAddr;
				// vHREF can grow while this loop runs, as parsing adds links, so the size is
				// re-read on every pass.
				while ((vHREF.size() > indexHREF) && compilePassed == true) {
					File currFile = (File) vHREF.elementAt(indexHREF++);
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
					if (fontHdr.size() > 4080) {
						compilePassed = false;
						this.setTitle("Amulet GEMcompiler: Compile Failed");
						enableFlash_Save(false);
						throw new Exception("Exceeded maximum number of fonts in the project. " + ((fontHdr.size() - 4080 + 16) / 16) + " font(s) over the limit.");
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
					Vector<Integer> flashHeader = flashFileHeader(15,gBegAddr,true);

					flashSizePlusRevision.addElement(new Integer(flashSizeNotifier));
					flashSizePlusRevision.addElement(new Integer(0x35));
					flashSizePlusRevision.addElement(new Integer(0x31));
					flashSizePlusRevision.addElement(new Integer(0x31));
					int fhCount = (fontHdr.size()/16);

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
								flashHeader = flashFileHeader(6,gBegAddr,true);
							}else{
						    	flashHeader = flashFileHeader(6,gBegAddr,true);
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

				  		Vector<Integer> flashHeader = flashFileHeader(3,gBegAddr,true);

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

						Vector<Integer> flashHeader = flashFileHeader(1,gBegAddr,true);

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

						Vector<Integer> flashHeader = flashFileHeader(4,gBegAddr,true);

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
						Vector<Integer> rttFlashHeader = flashFileHeader(29,gBegAddr,true);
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
						Vector<Integer> disableMsdFlashHeader = flashFileHeader(65535,gBegAddr,true);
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
							Vector<Integer> flashHeader = flashFileHeader(14,gBegAddr,true);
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
}
