package gem;

import Serialio.SerInputStream;
import gem.amulet.HTMLObserver;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class Merlinator extends Frame implements HTMLObserver
{
	private                 Properties cfgConfig = new Properties() ;

	File homeCodeBase ;
	File homeFolder ;
		  File gVcOutputFolder ;
	        boolean gGoodCompile = false;
	public  String      OSVersNum                = new String( "5.1.1.1" ) ;
	public  String      globalConfigPath         = new String( "" ) ;
	public  String      common_data_config_path  = new String( "" ) ;
	public  String      osConfigPath             = new String( "" ) ;
	public  String      cfgBoardFileName         = new String( "MK-480272C (Resistive 4.3 GEMstarter-kit).board" ) ;
	public  String      cfgBoardDir              = new String( Merlinator.DEFAULT_CFG_BOARD_DIR ) ;
	public  String      cfgSecureDir             = new String( Merlinator.DEFAULT_CFG_SECURE_DIR ) ;
	public  String      cfgLCDFileName           = new String( "MK-480272C.tft" ) ;
	public  String      cfgLCDDir                = new String( Merlinator.DEFAULT_CFG_LCD_DIR ) ;
	public  String      cfgWidth_x_HeightDir     = new String( Merlinator.DEFAULT_CFG_WIDTH_X_HEIGHT_DIR );
	public  String      cfgManufacturerDir       = new String( Merlinator.DEFAULT_CFG_MANUFACTURER_DIR ) ;
	public  String      cfgOSDir                 = new String( Merlinator.DEFAULT_CFG_OS_DIR ) ;
	public  String      cfgSecurityFileName      = new String( "default.inc" );
	public  static Vector<File>  vFonts         = new Vector<File>();
	
	String fontNameDefault = "Bitstream Vera Sans" ;
	Vector<Integer> fontHdr = new Vector<Integer>();

	SerInputStream is ;
	
	public  String   lcdWidth ;
	public  String   lcdHeight ;
	public  String   lcdInitFileName ;
	public  String   lcdTPFileName ;

	public static int gAmuletCore = 0;
	public static int gMonoFG = 0;
	public static int gMonoBG = 0xFFFFFF;

	public  String   uartBuf0Size;
	public  String   uartBuf1Size;
	public  String   uartBuf2Size;
	public  String   usbBufSize;
	
    public int flashSizeNotifier;
	
	private Hashtable<String,String> hVariables;
	private ArrayList<String> hVarTrueOrder; // Must store var with same length & order as hVars
	public int baseHREF;
	
	private int gRotate0Page;
	private int gRotate90Page;
	private int gRotate180Page;
	private int gRotate270Page;

	private boolean gCrcProtocolProject;
	private boolean gRotate0Project;
	private boolean gRotate90Project;
	private boolean gRotate180Project;
	private boolean gRotate270Project;
	private boolean gAmuletOSProject;
	
    private int  gPaletteCRC;
	private String  gPaletteName;	
	public int gColorDepth;

	public  static int     grb_error ;
	public  static boolean grb_developer ;
	public  static String  grbErrString ;
		   public  static int     grbOSRotation ; // 4 = 90, 8 = 180, 16 = 270, 32 = 0


	public  File            grbTempFolder ;
	FileDialog htmlOpen;
	public static TextArea results;
	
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
			htmlOpen.setDirectory(gVcOutputFolder.getCanonicalPath());
			htmlOpen.setFile("untitled.msd"); // Clear state if going to be used multiple times in succession.
			clearDirectory(get_os_dir(gVcOutputFolder.getCanonicalPath()));
			miSave_Action(".msd", false, false);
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
			   String vFFile = ((File)vFonts.elementAt(i)).getCanonicalPath();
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
}
