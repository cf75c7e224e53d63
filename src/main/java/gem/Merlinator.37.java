package gem;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import Serialio.SerialConfig;
import Serialio.SerialPortLocal;
import gem.amulet.FlashProgrammer;
import gem.amulet.HTMLObserver;
import gem.amulet.ui.AnchrAmulet;
import gem.amulet.ui.GenericWidget;
import gem.amulet.ui.widget;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Merlinator extends Frame implements HTMLObserver {
	int uiObjCount = 0;
	private boolean compilePassed = true;
	public  String OSVersNum = new String("5.1.1.1");
	public  String amuletPath = new String("");
	public  String globalConfigPath = new String("");
	public  String common_data_config_path = new String("");
	public  String osConfigPath = new String("");
	private boolean gProgramWithoutOSCheck = false;
	
	Vector <File>   vPFont = new Vector<File>();
	Vector <String> vMacro = new Vector<String>();
	Vector <Vector <?>>    uHTML = new Vector<Vector <?>>();
	Vector <GenericWidget> page = new Vector <GenericWidget>();
	public static   Vector <File>   vFonts = new Vector<File>();
	String fontNameDefault = "Bitstream Vera Sans";

	Vector <Integer> fontHdr = new Vector<Integer>();


	
	// serial port stuff for Remote Builder
	public SerialConfig serCfg;
	SerialPortLocal sp;
	SerInputStream is;
	SerOutputStream os;
	public int rs232WakeUpIndex = 11;
	byte wakeupToProgMsg [];  // set to one of the following when programming starts
	byte wakeupToOsMsg [];
	byte wakeupToProjMsg [];
	byte resetOSMsg [];
	public int flashSizeNotifier;
	private Hashtable<String, String> hVariables;    // holds the macro data
	private ArrayList<String> hVarTrueOrder;
	
	public String macroFileStr;
	public int grbEmbedCnt;
	public static int grb_error;
	public String grbKeyString;
	public static boolean grb_developer;
	public String[] grbString;
	public static	String grbErrString;
	public boolean grbFontInit;
	public boolean grbPrePWOSCheck;
	public String grbProjectName;
	public static int grbTemp;
	public int grb_programIndex;
	public FlashProgrammer grb_fp;
	FileDialog htmlOpen;
	public static TextArea results;
	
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
			int methodIndex = w.getRAMMethodInt(Type, method);
			return methodIndex;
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
