package gem;
import Serialio.SerialConfig;
import Serialio.SerialPortLocal;
import gem.amulet.HTMLObserver;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;



public class Merlinator extends Frame implements HTMLObserver
{
  File homeFolder;
  File gVcSubFolder;
  File gVcOutputFolder;
  private boolean reFlash = false;
  private boolean compilePassed = true;

  public String   gOSAdrKey = new String("");
  public String   gOSAdrValue = new String("");
  public String   gOSAdrKey_Value = new String("");
  public String   globalConfigPath = new String("");
  public String   userConfigPath = new String("");
  private boolean gProgramWithoutOSCheck = false;
  public  String  cfgBoardFileName = new String("MK-480272C (Resistive 4.3 GEMstarter-kit).board");
  public  String  cfgCopyrightFileName = new String("cfgCopyrightDefault.ini");
  public  String  cfgLCDFileName = new String("MK-480272C.tft");
  public  String  cfgWidth_x_HeightDir = new String(Merlinator.DEFAULT_CFG_WIDTH_X_HEIGHT_DIR);
  public  String  cfgManufacturerDir = new String(Merlinator.DEFAULT_CFG_MANUFACTURER_DIR);
  public          String cfgOSProtocol  = "CRC";
  public  static  String cfgOSColorDepth = "32";
  public  static  String cfgOSRotation = "NO";
  Vector<String>  metaTags = new Vector<String>();
  Vector<File> vHREF = new Vector<File>();
  Vector<Integer> vAbsHREF = new Vector<Integer>();
  Hashtable<String, String> hAbsHREF = new Hashtable<String, String>();
  Vector<File> vPFont = new Vector<File>();
  Vector<String> vMacro = new Vector<String>();
  Vector<Vector<?>> uHTML = new Vector<Vector<?>>();
  Hashtable<Integer, Integer> hManifestCrcs = new Hashtable<Integer, Integer>();
  Hashtable<Integer, Integer> hAmxManifestCrcs = new Hashtable<Integer, Integer>();
  public static int gManifestCrc = -1;

  boolean fontHdrNeeded = true;
  boolean rttInitNeeded = true;
  boolean useInternalRAM = true;

  boolean HTMLFileLoaded = false;

  public SerialConfig serCfg;
  public  String rs232MSDevice = new String("NONE");

  public static  int        gMonoFG = 0x000000;
  public static  int        gMonoBG = 0xffffff;

  private boolean       gUpdateFile;
  private int           gPaletteCRC;


  private String        gMapFilePath;
  private String        gMapFileName;

  public  boolean       gDisableMsd = false;




  public  boolean        gSecurityOverride = false;

  public  int     grbEmbedCnt;
  public  boolean grb_inDialog;
  public  static int      grb_error;
  public  boolean grb_incremental_compilable;
  public  int     grb_indexHREF;
  public  boolean grbLinkRequired;
  public  String  grbKeyString;
  public  Vector<String> vGHTML;
  public  boolean grb_programOK;
  public static String    grbErrString;
  public  boolean grbGEMstudio;
  public  boolean grbPrePWOSCheck;
  public  boolean grbProductionFile;
  public  boolean grbProductionWithOS;
  public  boolean grbPlayerOnly;
  public  String  grbProjectName;
  public  String  grbHomeFileName;
  public  String  grbCurrentMoFileName;
  public  static int  grbOSRotation;
  public  File    grbTempFolder;


  FileDialog htmlOpen;
  public static TextArea results;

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

    // Parses grbKeyString by its markers: the LCD file name sits between "_~" and the next "~_",
    // the colour depth is the run just before "_~" (searched from three characters back), the
    // rotation follows the last "_r", and the protocol runs from the last "_" up to "=". A key
    // missing any marker gives wrong offsets or a StringIndexOutOfBoundsException.
    cfgLCDStart=grbKeyString.indexOf("_~")+2;
    cfgLCDEnd=grbKeyString.substring(cfgLCDStart).indexOf("~_");
    colorDepthEnd=grbKeyString.indexOf("_~");
    colorDepthStart=grbKeyString.indexOf("_",colorDepthEnd - 3) + 1;
    rotationStart=grbKeyString.lastIndexOf("_r") + 2;
    protocolStart=grbKeyString.lastIndexOf("_");
    protocolEnd=grbKeyString.lastIndexOf("=");
    cfgLCDFileName=grbKeyString.substring(cfgLCDStart,cfgLCDStart + cfgLCDEnd);
    colorDepth=grbKeyString.substring(colorDepthStart,colorDepthEnd);
    rotation=grbKeyString.substring(rotationStart,protocolStart);
    protocol=grbKeyString.substring(protocolStart + 1,protocolEnd);
      moduleCfgLCD= "LCD=" + cfgLCDFileName + ", Color Depth=" + colorDepth + ", Protocol=" + protocol + ", LCD Rotation=" + rotation;
    return moduleCfgLCD;
  }

}
