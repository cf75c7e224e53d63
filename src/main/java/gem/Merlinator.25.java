package gem;
import gem.amulet.HTMLObserver;
import gem.amulet.ImageFile;
import gem.amulet.ui.CachedBitmapDirAmulet;
import gem.amulet.ui.FlashIndexAmulet;
import gem.amulet.ui.GenericWidget;
import gem.amulet.ui.IwcAmulet;
import gem.amulet.ui.MathRndAmulet;
import gem.amulet.ui.MultiHrefAmulet;
import gem.amulet.ui.RadioMasterAmulet;
import gem.amulet.ui.TableCell;
import gem.amulet.ui.UartAmulet;
import gem.amulet.ui.VersionAmulet;
import java.awt.Frame;
import java.io.File;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class Merlinator extends Frame implements HTMLObserver {
	File		codeBase;							// directory content HTML file is
	File		homeCodeBase;
	int			uiObjCount = 0;

	// global parameters for common paths
	public String amuletPath = new String(""); // GEM installation path
	public String globalConfigPath = new String(""); // GEM configuration path
	public String common_data_config_path = new String("");
	public String tempPath = new String("");

	private boolean versionObjectLoaded = false;
	private int versionObjectNumber = 0;
	
	private boolean flashIndexObjectLoaded = false;
	private int flashIndexObjectNumber = 0;
   
	// for UART Amulet Objects
	Vector<UartAmulet>		uartList = new Vector<UartAmulet>();
	Vector<IwcAmulet>		iwcList = new Vector<IwcAmulet>();
	Vector<MultiHrefAmulet>	multiHrefList = new Vector<MultiHrefAmulet>();

	// cached bitmaps
	Vector<CachedBitmapDirAmulet> cbDirList = new Vector<CachedBitmapDirAmulet>();

	// for Radio Button Objects
	Vector<RadioMasterAmulet> radMasterList = new Vector<RadioMasterAmulet>();

	// for Random number generators
	Vector<MathRndAmulet> randomList = new Vector<MathRndAmulet>();

	TableCell cell = null;
	Vector<GenericWidget> page = new Vector<GenericWidget>();

	// for versionAmulets
	private boolean gCrcProtocolProject;

	public static String grbErrString;
	public boolean grbGEMstudio;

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
}
