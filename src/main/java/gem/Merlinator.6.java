package gem;
import gem.amulet.HTMLObserver;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

public class Merlinator extends Frame implements HTMLObserver {
	 /* SPI */
	  private Properties spiConfig = new Properties();
	  public String spiBaudDivide, spi1BaudDivide, spi2BaudDivide, spi3BaudDivide;
	  public String spiBits, spi1Bits, spi2Bits, spi3Bits;
	  public String spiCSAAT, spi1CSAAT, spi2CSAAT, spi3CSAAT;
	  public String spiPhase, spi1Phase, spi2Phase, spi3Phase;
	  public String spiPolarity, spi1Polarity, spi2Polarity, spi3Polarity;
	  public String spiDLYBS, spi1DLYBS, spi2DLYBS, spi3DLYBS;
	  public String spiDLYBCT, spi1DLYBCT, spi2DLYBCT, spi3DLYBCT;
	  public String spiFDIV, spi1FDIV, spi2FDIV, spi3FDIV;
	  public String spiUsePDC, spiDLYBCS, spiPCS, spi1PCS, spi2PCS, spi3PCS, spiLLB, spiMODFDIS, spiPCSDEC, spiPS, spiMSTR;
	  
	  /* UART */
	  private Properties uartConfig = new Properties();
	  public String uart0CHMODE, uart0STOP, uart0PARITY, uart0CHRL, uart0MODE;
	  public String uart1CHMODE, uart1STOP, uart1PARITY, uart1CHRL, uart1MODE;
	  public String uart2CHMODE, uart2PARITY, uart3CHMODE, uart3PARITY;
	  public String uartBuf0Size, uartBuf1Size, uartBuf2Size, usbBufSize;
	  
	  /* Touch Panel */
	  private Properties tpConfig = new Properties();
	  public String tpBx, tpBy, tpMx128, tpMy128, tpCalibration, tpHuntDelay, tpHuntDelayTouched, tpReadDelay, tpRotation;
	  public String tpTouchFlipped, tpTouchSwap, tpThreshold;
	  public static String tpType = new String("4");
	  public String tpWatchdogEnable, tpWatchdogReset;
	  public String tpFingerThreshold, tpNoiseThreshold;
	  public String alt_tpBx, alt_tpBy, alt_tpMx128, alt_tpMy128, alt_tpType, alt_tpTouchFlipped;
	  public String adcPrescaler, adcStartup, adcSHTime;
	  /* LCD */
	  public String lcdFramePixelWidth, lcdInterfaceWidth, lcdColorPalette, lcdWidthBugFixAddon;
	  public String lcdSpiBaudDivide, lcdSpiPhase, lcdSpiPolarity;
	  public static String boardLcdSPIPort = new String("1"); /* Default SPIPort=1 */
	  
	  /* Error */
	  public static int grb_error;
	  public static String grbErrString;
	  
	  private boolean gCrcProtocolProject;
	  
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
	  }  
	  
	  public static String clBackLight = null;
      public static String clBitRate = null;
      public static String clBitsPerClk = null;
      public static String clCalibrate = null;
      public static String clCommPort = null;
      public static String clContrast = null;
      public static String clFileName = null;
      public static String clFlashSize = null;
      public static String clFreq = null;
      public static String clHeight = null;
      public static String clPolarity = null;
      public static String clWakeUpRate = null;
      public static String clWidth = null;
      public static boolean clProgram = false;
      public static boolean clSavePDB = false;
      public static boolean clSaveUHT = false;
      /**
       * 0 selects the AGB75L rules in overrideCfgLcdSPI and setColorDepthVariables.
       */
      public static int  gAmuletCore = 0;   // 0 = AGB75L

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
		    prop.put("Freq", clFreq);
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
	
	public int gColorDepth;
	private static int gDispType = 16;
	
	/* Flag to detect "bad" compiles */
	boolean gGoodCompile = false;
	public String amuletPath = new String(""); 
	public static TextArea results;
	FileDialog htmlOpen;
	Vector<Vector<?>> uHTML= new Vector<Vector<?>>();
	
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
	      } else { got_error("ERROR: could not find "+clFileName);
	      System.out.println(grbErrString+"\r\n"); }
	    }
	   }
	 
}
