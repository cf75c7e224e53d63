package gem;

import gem.amulet.HTMLObserver;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class Merlinator extends Frame implements HTMLObserver {
	private Properties cfgConfig = new Properties();
	private Properties compilerConfig = new Properties();
	private Properties boardConfig = new Properties();
	private Properties copyrightConfig = new Properties();
	
	File homeCodeBase;
	public String globalConfigPath = new String("");
	public String userConfigPath = new String("");
	public String userGlobalCfgPath = new String("");
	private boolean gProgramWithoutOSCheck = false;
	
	/**
	 * Every directory constant ends with File.separator so that a file name can be appended
	 * directly with concat.
	 */
	public static final String DEFAULT_CFG_BOARD_DIR = new StringBuilder("Board").append(File.separator).toString();
	
	public static final String DEFAULT_CFG_COPY_DIR = new StringBuilder("Copyright").append(File.separator).toString();
	
	public static final String DEFAULT_CFG_INIT_DIR = new StringBuilder("Init").append(File.separator).toString();
	
	public static final String DEFAULT_CFG_LCD_DIR = new StringBuilder("LCD").append(File.separator).toString();
	public static final String DEFAULT_CFG_WIDTH_X_HEIGHT_DIR = new StringBuilder("480 x 272").append(File.separator).toString();
	public static final String DEFAULT_CFG_MANUFACTURER_DIR = new StringBuilder("Amulet").append(File.separator).toString();
	
	public static final String DEFAULT_CFG_OS_DIR = new StringBuilder("OS Files").append(File.separator).toString();
	
	public static final String DEFAULT_CFG_RS232_DIR = new StringBuilder("RS232").append(File.separator).toString();
	
	public static final String DEFAULT_CFG_TP_DIR = new StringBuilder("TouchPanel").append(File.separator).toString();
	
	public static final String DEFAULT_CFG_WELCOME_DIR = new StringBuilder("OS Files").append(File.separator).append("Welcome").append(File.separator).toString();
	
	public String cfgAOSFileName = new String("AOSL_480x272.AmuletOS");
	public String cfgBoardFileName = new String("MK-480272C (Resistive 4.3 GEMstarter-kit).board");
	public String cfgBoardDir = new String(DEFAULT_CFG_BOARD_DIR);
	public String cfgSecureDir = new String(DEFAULT_CFG_SECURE_DIR);
	public String cfgCopyrightFileName = new String("cfgCopyrightDefault.ini");
	public String cfgCopyrightDir = new String(DEFAULT_CFG_COPY_DIR);
	public String cfgInitDir = new String(DEFAULT_CFG_INIT_DIR);
	public String cfgLCDFileName = new String("MK-480272C.tft");
	public String cfgLCDDir = new String(DEFAULT_CFG_LCD_DIR);
	public String cfgWidth_x_HeightDir = new String(DEFAULT_CFG_WIDTH_X_HEIGHT_DIR);
	public String cfgManufacturerDir = new String(DEFAULT_CFG_MANUFACTURER_DIR);
	public String cfgOSFileName =new String("CompileMeL_480x272.ahtml");
	public String cfgOSDir = new String(DEFAULT_CFG_OS_DIR);
	public String cfgRS232FileName = new String("cfgRS232Default.ini");
	public String cfgRS232Dir = new String(DEFAULT_CFG_RS232_DIR);
	public String cfgTPDir = new String(DEFAULT_CFG_TP_DIR);
	public String cfgWelcomeFileName = new String("WelcomeL_480x272.html");
	public String cfgWelcomeDir = new String(DEFAULT_CFG_WELCOME_DIR);
	public String cfgOSProtocol = "CRC";
	public static String cfgOSColorDepth = "32";
	public static String cfgOSRotation = "NO";
	public String cfgUSBDelay = "500";
	
	/**
	 * 1279 is the low performance value. loadGlobalConfigs resets it from the core type.
	 */
	public static int g_max_uhtml_index = 1279;//(1024 + 256 - 1)
	
	public String boardSDRAMFileName;
	public String boardFlashFileName;
	public String boardSPIFileName;
	public String boardUARTFileName;
	public static String boardLcdSPIPort = new String("1");
	public String boardSlowForUSBProg;
	
	public String compilerColorBackground;
	public String compilerColorText;
	public String compilerColorFrame;
	public String compilerMinFrame;
	public String compilerPdbBtnEnabled;
	public String compilerUhtBtnEnabled;
	public String compilerProgramRestoreOS;
	public String copyrightMsg;
	
	public static int gAmuletCore = 0;
	
	public static int grb_error;
	public static String grbErrString;
	public boolean grbPrePWOSCheck;
	public static TextArea results;
	Menu menu1;
	MenuItem miRestoreAmuletOS;
	MenuItem miWake;
	MenuItem miExit;
	
	/**
	 * Rebuilds the File menu from the existing items. The menu is cleared first so that repeated
	 * calls do not duplicate entries.
	 */
	private void updateMenu1() {
		menu1.removeAll();
		menu1.setLabel("File");
				
		miRestoreAmuletOS.setLabel("Restore Amulet OS");
		miRestoreAmuletOS.setShortcut(new MenuShortcut(KeyEvent.VK_R,false));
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
				g_max_uhtml_index = (256 * 256) - 1;
			} else {
				//low performance core
				g_max_uhtml_index = 1024 + 256 - 1;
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
}
