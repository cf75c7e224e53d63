package gem;
import gem.amulet.HTMLObserver;
import gem.amulet.ui.CachedBitmapDirAmulet;
import gem.amulet.ui.Table;
import gem.amulet.ui.TableCell;
import java.awt.Frame;
import java.awt.Point;
import java.awt.TextArea;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

public class Merlinator extends Frame implements HTMLObserver
{
	File codeBase, homeCodeBase;
	boolean useCSS = false; // flag to decide if <class> tag is treated as css or allowed to instantiate objects (part of high level custom uI)

	private int paragraphCount = 0;
	private boolean reFlash = false, compilePassed = true;
	private boolean gLoadInitFile = false;
	private boolean gDualBufferCache = true, gDualBufferProj = true;
	private boolean gCachedImgPage = false, gCachedImgProj = false;
	public String gOSAdrKey = new String(""), gOSAdrValue = new String(""), gOSAdrKey_Value = new String("");
	public String userConfigPath = new String("");
/**
 * Disables the PWOS check.
**/
	private boolean gProgramWithoutOSCheck = false;

	public String htmlCfgCopyrightFile = null;
	public String htmlCfgInitFile = null;
	public String htmlCfgLCDFile = null;
	public String htmlCfgSDRAMFile = null;
	public String htmlCfgSPIFile = null;

	public String gInitFile = null;
	public int guHTMLBufferSize = 65536, guHTMLMaxSize = 0;
	public static int GEMscriptStackSize = 0;
	private boolean versionObjectLoaded = false, flashIndexObjectLoaded = false;
	Stack<String> textAlignment = new Stack<String>();

	Vector<String> metaTags = new Vector<String>();
	Vector<Table> dir = new Vector<Table>();
	Vector<File> vHREF = new Vector<File>();											// used to track files for htm_hot_link refs
	Vector<Integer> vAbsHREF = new Vector<Integer>();								// used to store absolute value of page numbers for htm_callPage refs
	Hashtable<String,String> hAbsHREF = new Hashtable<String,String>();				// used to store possible duplicate callPage filenames and corresponding index
	Vector<File> vPFont = new Vector<File>();
	Vector<String> vMacro = new Vector<String>();
	Vector<Vector<?>> uHTML = new Vector<Vector<?>>();
	Vector<CachedBitmapDirAmulet> cbDirList = new Vector<CachedBitmapDirAmulet>();
	Table tbl = null;
	TableCell cell = null;
	Point TableOrg = new Point(0,0);

	public static int gManifestCrc = -1;
	
	private String swapImage = null;
	boolean fontHdrNeeded = true, rttInitNeeded = true;
	boolean useInternalRAM = true;
	boolean HTMLFileLoaded = false, notScript = true;

	public String lcdWidth, lcdHeight;
	public String lcdFbWidth, lcdFbHeight;
	public String lcdHardwareLayers;
	public String lcdWidthBugFixAddon;
	public String lcdInitFileName;
	public static int gSdramUsedByPage = 0;
	public static int gSdramUsedByProject = 0;
	public static int gFlashTotalSize = 0;

	public static final String FLASH_TYPE_NOR = new String("NOR");

	public int flashPageCount;
	public int flashBytesPerPage;
	public int flashSegmentSize;
	public String flashType;

	private int IRStringOverflow;
	public int baseHREF, baseFlashPage;
	private int gBegAddr, gEndAddr, gSdramOverflow, screenDraw, screenTransition, responseType, UARTModifiers;
	private int gBasicStampPage, gNullTerminatePage, gUARTDelayPage;
	private int gSlaveAckRspPage, gSlaveNoRspPage;
	private boolean gStrictModbusTiming;
	private int gNoClearLCDPage;
	private int gInstantTransPage;
	private int gAlphaLCDPage, gGrayLCDPage, gDualFBPage;
	private boolean gBackgroundImage;
	private int gBufferFullPage, gReloadIRPage, gRotate0Page, gRotate90Page,
						 gRotate180Page, gRotate270Page;
	private int gTDTouchPage;
	private boolean gBasicStampProject, gCompileOnePage, gGS_DRAW, gNullTerminateProject;
	private boolean gUARTDelayProject, gSlaveAckRspProject, gSlaveNoRspProject;
	private boolean gNoClearLCDProject, gAlphaLCDProject, gGrayLCDProject, gDualFBProject;
	private boolean gBufferFullProject, gReloadIRProject, gRotate0Project, gRotate90Project,
							gRotate180Project, gRotate270Project;
	private boolean gTDTouchProject;
	private static boolean gNativeJpeg = true;
	private boolean gZipWithNames, gCacheFonts, gEncrypt;
	private int gInstantTransProject;
	private int gServerBaudPage;
	private int gTimeOutRatePage;
	private boolean gAmuletOSProject;
	private int gPaletteIndexPage;
	private String gPaletteNamePage;
	public int gBackgroundColor, gBgColor_useIR;
	public static String grb_currentPage;
	public String grb_currentFullPageName;
	public static int grb_error;
	public int grb_indexHREF;
	public Vector<String> vGHTML;
	public boolean grbFontInit, grbPlayerOnly;
	public static TextArea results;
	Hashtable<String,String> Attributes;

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
			baseHREF = 32;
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
			gTimeOutRate = 20;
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
}
