package gem;

import Serialio.SerInputStream;
import gem.amulet.HTMLObserver;
import gem.amulet.ImageFile;
import gem.amulet.ui.AnimatedBitmapAmulet;
import gem.amulet.ui.BinaryFile;
import gem.amulet.ui.BitmapAmulet;
import gem.amulet.ui.CachedBitmapAmulet;
import gem.amulet.ui.CachedFontAmulet;
import gem.amulet.ui.GenericWidget;
import gem.amulet.ui.SpacerAmulet;
import gem.amulet.ui.TableCell;
import gem.amulet.ui.UserThreadFile;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

public class Merlinator extends Frame implements HTMLObserver {

	File codeBase;

	File gVcOutputFolder;
	
	boolean useText = false;
	
	private int paragraphCount = 0;
	
	int uiObjCount = 0;
	
	Stack<String> textAlignment = new Stack<String>();

	Vector<File> vHREF = new Vector<File>();
	
	Vector<String> vMacro = new Vector<String>();
	
	TableCell cell = null;
	
	Vector<GenericWidget> page = new Vector<GenericWidget>();
	
	public static Vector<File> vFonts = new Vector<File>();
	
	private Hashtable<String, Object> mapImages = new Hashtable<String, Object>();
	
	private String mapCurrent = null;
	
	private String swapImage = null;
	
	int fontSizeBase = 3;
	int fontSize = fontSizeBase;
	int fontIndexRel = 0;
	String fontName = fontNameDefault;
	
	Stack<Integer> fontSizeStack = new Stack<Integer>();
	
	public static int fontStyle = 0;
	
	SerInputStream is;

	public String lcdWidth;
	public String lcdHeight;

	public String lcdFbWidth;
	public String lcdFbHeight; 
	
	private Hashtable<String, String> hVariables;
	private ArrayList<String> hVarTrueOrder;
	
	public int baseHREF;
	
	
	private static int gDispType = 16;
	private boolean gBackgroundImage;
	public int gUserThreadIndex;


	private static String removeUTF8BOM(String s) {
		if (s.startsWith("\uFEFF")) {	// BOM encoding in UTF-8 for byte order mark
			s = s.substring(1);
		}
		return s;
	}

	
	
	public static TextArea results;
	
	Hashtable<String, String> Attributes;
	Hashtable<String, String> appletParams;
	
	boolean inApplet;
	boolean inScript;


	private void gotSCRIPT(String tag) throws Exception {  // ignore contents
		if (tag.charAt(0) != '/') {
			// While inside a script, useText is false, so script contents produce no text.
			inScript = true;
			useText = false;
		} else {
			inScript = false;
			useText = true;
		}
	}


	public Integer add_to_macro_arrayList(String mfs) {
		vMacro.addElement(mfs);	// adds macros to MacroList so that later we can use each one and merge into HTML document
		results.append("   *Using " + mfs + " for macro expansion.\r\n");
		
		final String preProcessorHeader = "#define"; 
		try {
			FileInputStream is = new FileInputStream(mfs);
			BufferedReader fiS = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String s = new String("");
			String customVarName = new String("");
			String customVarValue = new String("");
			ArrayList<String> mv = new ArrayList<String>();
			boolean firstLine = true;
			while ((s = fiS.readLine()) != null) {
				s = s.trim();
				if(firstLine) {
					s = removeUTF8BOM(s);
					firstLine = false;
				}
				// Only lines that begin with #define are used, and any other line is ignored. The
				// name ends at the first space, or at a tab when there is no space. Text after //
				// is dropped.
				if(s.startsWith(preProcessorHeader)) {
					String tempVarName = s.substring(7); 
					
					int commentIndex = tempVarName.indexOf("//");
					if(commentIndex == -1) commentIndex = tempVarName.length();
					tempVarName = tempVarName.substring(0, commentIndex).trim();
					
					int whiteIndex = tempVarName.indexOf(" ");
					if(whiteIndex == -1) whiteIndex = tempVarName.indexOf('\t');
					if(whiteIndex == -1) {
						got_error("Missing white space between macroName and textSubstitution in \r\n"+s+"\r\n");
						fiS.close();
						is.close();
						return -2;
					}
					customVarName  = tempVarName.substring(0, whiteIndex).trim();
					customVarValue = tempVarName.substring(whiteIndex+1).trim();
					hVariables.put(customVarName, customVarValue);
					mv.add(customVarName);
				}
			}
			fiS.close();
			is.close();
			
			// Macros are ordered by length before expansion, and each value is then expanded with
			// the others and stored again under its name.
			sort_hVarTrueOrder_by_length(mv);
			
			Iterator<String> enumCustomVarName = hVarTrueOrder.iterator();
		    while (enumCustomVarName.hasNext())	{
		    	customVarName = enumCustomVarName.next();
		    	customVarValue = searchAndReplace(hVariables.get(customVarName));
		    	// Replaces each value with its expanded form while the list being walked is
		    	// hVarTrueOrder, not the table itself.
		    	hVariables.remove(customVarName);			// store the value with other macros expanded
				hVariables.put(customVarName, customVarValue);
		    } 			
		} catch (Exception e) {
			// Any failure in this block is reported as "not found" and returns -1. A malformed
			// #define line returns -2 instead, and success returns 0.
			got_error("Macro SRC file, " + mfs+ ", not found.");
			return -1;
		}
		return 0;
	}


	private void gotMap(String tag) throws Exception {
		if (tag.charAt(0) != '/') {
			parseAttributes(tag);
			if (!Attributes.containsKey("NAME")) {
				throw new Exception("Missing NAME=??? attribute in <" + tag + ">");
			}
			mapCurrent = Attributes.get("NAME");
		} else {
			mapCurrent = null;
		}
	}


	private void gotImage(String tag, boolean addToPage) throws Exception {
		if (cell == null) {
			return;
		}
		parseAttributes(tag);
		AttributesKeysToLowerCase();
		
		if (Attributes.containsKey("MISSING_SRC")) {
			throw new Exception(Attributes.get("MISSING_SRC"));
		}
		if (!Attributes.containsKey("SRC")) {
			throw new Exception("Missing required SRC attribute in <" + tag + ">");
		}

		String basePath = codeBase.getPath();
		String srcName = Attributes.get("SRC");
		ImageFile srcFile = newImageFile(basePath, srcName);
		
		int imgSDRAMUsage = srcFile.getSDRAMUsage();
		// Uses swapImage without a null check, so it must already be set before any image tag is
		// handled. When it names a .gif, that file replaces SRC for everything below, including
		// the SDRAM usage figure.
		if (swapImage.endsWith(".gif")) {
			// use the swap gif image in place of the SRC image
			srcFile = new ImageFile(codeBase, swapImage);
			imgSDRAMUsage = srcFile.getSDRAMUsage();
		}
		if (srcFile.isMultiFrame()) {
			AnimatedBitmapAmulet bmp = new AnimatedBitmapAmulet(Attributes);
			if (addToPage) {
				cell.addElement(bmp);
				page.addElement(bmp);
				bmp.setMyObj(uiObjCount++);
			}
			if (!textAlignment.empty()) {
				bmp.setTextAlignment(textAlignment.peek());
			}
			bmp.setloopCount(srcFile.getLoopCount());
			// newHREF returns the index of the first frame, and the frames are stored one after
			// another. Frame k therefore sits at baseHREF + frmidx + k. For example, with baseHREF
			// 10 and frmidx 4, the third frame is image 16.
			int frmidx = newHREF(srcFile, bmp.getLayer());	// index to first frame
			int imageIndex;
				
			srcFile.frames();
			while(srcFile.hasMoreElements()) {
				// Reads the name of the vHREF entry at frmidx before frmidx is advanced. The frame
				// name is then made from the source path plus that entry's name.
				String frmname = srcFile.getCanonicalPath() + "_" + ((ImageFile) vHREF.elementAt(frmidx)).getName();
					imageIndex = baseHREF + frmidx++;
					bmp.addImage(imageIndex, srcFile.nextDelay(), frmname, isCachedImage(imageIndex));
					if (srcFile.isTransparent()) {
						bmp.setTransparent();
					}
			}
		} else if (Attributes.containsKey("ANIM")) {
			AnimatedBitmapAmulet bmp = new AnimatedBitmapAmulet(Attributes);
			if (addToPage) {
				cell.addElement(bmp);
				page.addElement(bmp);
				bmp.setMyObj(uiObjCount++);
			}
			if (!textAlignment.empty()) {
				bmp.setTextAlignment(textAlignment.peek());
			}
			String frames = Attributes.get("ANIM");
			StringTokenizer frm = new StringTokenizer(frames, ";", false);
			String frameName, time;
			while (frm.hasMoreTokens()) {
				int imageIndex;
				frameName = new String(frm.nextToken());
				time = new String();
				// Each ANIM token has the form name:time and the list is split on ';'. A token
				// with no ':' is skipped without any error. A time that is not a number makes
				// parseInt throw.
				int equalsAt = frameName.indexOf(":");
				if (equalsAt != -1) {
					time = frameName.substring(equalsAt+1).trim();
					ImageFile frameFile =  newImageFile(codeBase, frameName.substring(0, equalsAt).trim());
					imageIndex = newHREF(frameFile, bmp.getLayer()) + baseHREF;
					bmp.addImage(imageIndex, Integer.parseInt(time), frameFile.getName(), isCachedImage(imageIndex));
					// Checks transparency on the SRC file, not on the frame file.
					if (srcFile.isTransparent()) {
						bmp.setTransparent();
					}
				}
			}
		} else {
			BitmapAmulet bmp = new BitmapAmulet(Attributes);
			if (addToPage) {
				cell.addElement(bmp);
				page.addElement(bmp);
			}
			if(srcFile.getWidth() == 1 && srcFile.getHeight() == 1) {
				// a 1x1 pixel image is used as a shim
				bmp.pixelShim();
			}
			if (bmp.isROMable()) {
				// Non-ROMable bitmaps are added to the page without an object id. This is why the
				// uiObjCount increment sits inside the isROMable branch.
				if (addToPage) {	// only ROMable images get an object id
					bmp.setMyObj(uiObjCount++);
				}
				if (srcFile.isTransparent()) {
					bmp.setTransparent();
				}
				if (Attributes.containsKey("BKGND")) {
					// A BKGND image counts as a full-screen background only when its WIDTH and
					// HEIGHT exactly match the frame buffer size. The frame buffer size is lcdFb*
					// when lcdFbWidth is set, and the LCD size otherwise. WIDTH and HEIGHT must
					// both be present and numeric.
					int X = Integer.parseInt(Attributes.get("WIDTH"));
					int Y = Integer.parseInt(Attributes.get("HEIGHT"));
					int fbX;
					if(lcdFbWidth.isEmpty()) {
						fbX = parseHexInt(lcdWidth);
					} else {
						fbX = parseHexInt(lcdFbWidth);
					}
					int fbY;
					if(lcdFbWidth.isEmpty()) {
						fbY = parseHexInt(lcdHeight);
					} else {
						fbY = parseHexInt(lcdFbHeight);	
					}
					
					if(X == fbX  &&  Y == fbY) {
						gBackgroundImage = true;
					}
				}
				if (bmp.background()) {	//Background!
					bmp.setTextAlignment("left");
					if (bmp.tiledBackground()) {	// tile the image
						int bgX = Integer.parseInt(Attributes.get("WIDTH"));
						int bgY = Integer.parseInt(Attributes.get("HEIGHT"));
						bmp.setHeight(bgY);
						bmp.setWidth(bgX);
						
						String[] pathName_FileName = resolvedPathName_StringName(basePath, srcName);
							
						basePath = pathName_FileName[0];
						srcName =  pathName_FileName[1];
						// The tile copy name encodes the target size, so the same image tiled to
						// 320x240 becomes BG_320x240<name>. This gives each requested size its own
						// entry, and the copy is deleted when the JVM exits.
						String bgName = "BG_" + bgX + "x" + bgY + srcName;
						copyFile(basePath.concat(File.separator+srcName), basePath.concat(File.separator+bgName));
						srcFile = new ImageFile(basePath, bgName, gDispType, true, bgX, bgY);	// tiled image
						imgSDRAMUsage = srcFile.getSDRAMUsage();
						int imgIndex = newHREFTile(srcFile) + baseHREF;
						bmp.setImageRef(imgIndex, imgSDRAMUsage, isCachedImage(imgIndex));
						bmp.setImageName(srcFile.getCanonicalPath());
						File cleanUp = new File(basePath.concat(File.separator+bgName));	// temporary tile copy
						cleanUp.deleteOnExit();
					} else { // use the image's own size
						bmp.setHeight(srcFile.getHeight());
						bmp.setWidth(srcFile.getWidth());
						int imgIndex = newHREF(srcFile, bmp.getLayer()) + baseHREF;
						bmp.setImageRef(imgIndex, imgSDRAMUsage, isCachedImage(imgIndex));
						bmp.setImageName(srcFile.getCanonicalPath());
					}

				} else if (!textAlignment.empty()) {
						bmp.setTextAlignment(textAlignment.peek());
						int imgIndex = newHREF(srcFile, bmp.getLayer()) + baseHREF;
						bmp.setImageRef(imgIndex, imgSDRAMUsage, isCachedImage(imgIndex));
						bmp.setImageName(srcFile.getCanonicalPath());
					}
			}
		}

		if (Attributes.containsKey("USEMAP")) {
			String mapName = Attributes.get("USEMAP");
			// USEMAP must begin with '#', and the map key is the name without it. Only the first
			// image that uses a given map is recorded, and it is the last element added to the
			// cell.
			if (mapName.charAt(0) != '#') {
				throw new Exception("Missing # in USEMAP=");
			}
			mapName = mapName.substring(1);
			if (!mapImages.containsKey(mapName)) {
				mapImages.put(mapName, cell.lastElement());
			}
		}
	}
	
	
	
	private void gotUserThreadFile(String tag) throws Exception {
		if (cell == null) {
			return;
		}
		parseAttributes(tag);
		AttributesKeysToLowerCase();

		if (!Attributes.containsKey("src")) {
			throw new Exception("Missing required SRC attribute in <" + tag + ">");
		}

		UserThreadFile utFile = new UserThreadFile(Attributes);
		String utFileName = Attributes.get("src");
		File tmpFile = newFile(codeBase.getPath(), utFileName);
		// The HREF index is kept in gUserThreadIndex so that later code can refer to the user
		// thread file.
		gUserThreadIndex = newHREF(tmpFile) + baseHREF;
		int utFileSize = (int)tmpFile.length();
		// The file is copied into the output folder and given the source's modification time, so
		// the copy looks no newer than its source.
		copyFile(tmpFile.getCanonicalPath(), gVcOutputFolder.getCanonicalPath() + File.separator + utFileName);
		File tmpFile2 = newFile(gVcOutputFolder, utFileName);
		long modified = tmpFile.lastModified();
		tmpFile2.setLastModified(modified);
		hrefControlWidgetConverter(utFileName, Attributes);
		cell.addElement(utFile);
		page.addElement(utFile);
		utFile.setMyObj(uiObjCount++);
		utFile.setUserThreadFileSize(utFileSize);
	}

	private void gotBinaryFile(String tag) throws Exception {
		if (cell == null) {
			return;
		}
		parseAttributes(tag);
		AttributesKeysToLowerCase();

		if (!Attributes.containsKey("src")) {
			throw new Exception("Missing required SRC attribute in <" + tag + ">");
		}

		BinaryFile bFile = new BinaryFile(Attributes);
		String bFileName = Attributes.get("src");
		File tmpFile = newFile(codeBase.getPath(), bFileName);
		// The index returned by newHREF is overwritten straight away. The call is kept for its
		// registration side effect, and the stored size is the file length in bytes, cut down to
		// int.
		int bFileSize = newHREF(tmpFile) + baseHREF;
		bFileSize = (int)tmpFile.length();
		copyFile(tmpFile.getCanonicalPath(), gVcOutputFolder.getCanonicalPath() + File.separator + bFileName);
		File tmpFile2 = newFile(gVcOutputFolder, bFileName);
		long modified = tmpFile.lastModified();
		tmpFile2.setLastModified(modified);
		cell.addElement(bFile);
		page.addElement(bFile);
		bFile.setMyObj(uiObjCount++);
		bFile.setBinaryFileSize(bFileSize);
	}



	private void gotCachedFont(String tag) throws Exception {
		if (cell == null) {
			return;
		}
		parseAttributes(tag);
		AttributesKeysToLowerCase();

		if (!Attributes.containsKey("FONT")) {
			throw new Exception("Missing required FONT attribute in <" + tag + ">");
		}

		CachedFontAmulet cFont = new CachedFontAmulet(Attributes);
		int cFontIndex = getFontIndex(cFont.fontSize(fontSize), cFont.fontName(fontName));

		cell.addElement(cFont);
		page.addElement(cFont);
		cFont.setMyObj(uiObjCount++);
		// The font file size comes from vFonts at the index getFontIndex returns, so that index
		// must be valid in vFonts.
		cFont.setFontFileSize(vFonts.elementAt(cFontIndex).length());
	}



	private void gotCachedImage(String tag) throws Exception {
		if (cell == null) {
			return;
		}
		parseAttributes(tag);

		if (!Attributes.containsKey("SRC")) {
			throw new Exception("Missing required SRC attribute in <" + tag + ">");
		}

		// Here basePath ends in a separator, so the tile paths below are built with plain concat
		// and no extra separator.
		String basePath = codeBase.getPath() + File.separator;
		String srcName = Attributes.get("SRC");
		if (Attributes.containsKey("HREF")) {
			String hrefString = Attributes.get("HREF");
			Attributes.put("href", hrefControlWidgetConverter(hrefString, Attributes)); // converted href
		}

		ImageFile srcFile = newImageFile(basePath, srcName);
		int frmidx;
		if (srcFile.isMultiFrame()) {
			createCachedImageDir(Attributes);	// get cached image dir ready
			CachedBitmapAmulet cBmpLayer = new CachedBitmapAmulet(Attributes);
			frmidx = newHREF(srcFile, cBmpLayer.getLayer());
			int i = srcFile.getFrameCount();
			// Frames are counted down, which makes the name suffixes run from getFrameCount() down
			// to 1. Image references still go up from baseHREF + frmidx, one per frame, and each
			// index is widened into the cached image min/max range.
			for (; i > 0; i--) {
				CachedBitmapAmulet cBmp = new CachedBitmapAmulet(Attributes);
				cell.addElement(cBmp);
				page.addElement(cBmp);
				cBmp.setMyObj(uiObjCount++);
				cBmp.setMyName(srcFile.getName()+"_"+i);	// unique name per frame
				cBmp.setHeight(srcFile.getHeight());
				cBmp.setWidth(srcFile.getWidth());
				setCachedImageMinMax(baseHREF+frmidx);
				cBmp.setImageRef(baseHREF+frmidx++);
				if (srcFile.isTransparent()) {
					cBmp.setTransparent();
				}
			}
		} else {
			createCachedImageDir(Attributes);	// get cached image dir ready
			CachedBitmapAmulet cBmp = new CachedBitmapAmulet(Attributes);
			cell.addElement(cBmp);
			page.addElement(cBmp);
			if (cBmp.background()) {	//Background!
				cBmp.setTextAlignment("left");
				int bgX = Integer.parseInt(Attributes.get("WIDTH"));
				int bgY = Integer.parseInt(Attributes.get("HEIGHT"));
				cBmp.setMyObj(uiObjCount++);
				cBmp.setHeight(bgY);
				cBmp.setWidth(bgX);
				// tile the image
				String[] pathName_FileName = resolvedPathName_StringName(basePath, srcName);
				basePath = pathName_FileName[0];
				srcName =  pathName_FileName[1];
				String bgName = "BG_" + bgX + "x" + bgY + srcName;
 				copyFile(basePath.concat(srcName), basePath.concat(bgName));
				srcFile = new ImageFile(basePath, bgName, gDispType, true, bgX, bgY);	// tiled image
				int tileIndex = newHREFTile(srcFile) + baseHREF;
				cBmp.setImageRef(tileIndex);
				cBmp.setMyName(srcFile.getName());
				setCachedImageMinMax(tileIndex);
				File cleanUp = new File(basePath + bgName);	// temporary tile copy
				cleanUp.deleteOnExit();
			} else {
				cBmp.setMyObj(uiObjCount++);
				cBmp.setMyName(srcFile.getName());
				cBmp.setHeight(srcFile.getHeight());
				cBmp.setWidth(srcFile.getWidth());
				int imageIndex = newHREF(srcFile, cBmp.getLayer()) + baseHREF;
				cBmp.setImageRef(imageIndex);
				setCachedImageMinMax(imageIndex);
			}
		}
	}


	private void gotP(String tag) throws Exception {
		if (tag.charAt(0) != '/' && cell != null) {
			// A spacer of the current font height goes in before every <P> except the first, so
			// the first paragraph has no gap above it.
			if (paragraphCount++ != 0) {
				fontIndexRel = getFontIndex(fontSize, fontName);
				SpacerAmulet par = new SpacerAmulet(fontIndexRel, fontStyle, vFonts);
				cell.addElement(par);
				page.addElement(par);
			}
			parseAttributes(tag);
			if (Attributes.containsKey("ALIGN")) {
				textAlignment.push(Attributes.get("ALIGN"));
			} else {
				// With no ALIGN, the enclosing alignment is pushed again so that the closing </P>
				// pops back to a balanced stack. This peek throws if the stack is empty.
				textAlignment.push(textAlignment.peek());
			}
		} else {
			if (!textAlignment.empty()) {
				textAlignment.pop();
			}
		}
	}


	private void gotSmall(String tag) throws Exception {
		if (tag.charAt(0) != '/') {
			// The previous size is saved before shrinking, and the result is clamped to 1..99. At
			// size 1, <SMALL> leaves the size at 1. A </SMALL> with nothing to pop falls back to
			// fontSizeBase.
			fontSizeStack.push(new Integer(fontSize));
			fontSize--;
			if (fontSize > 99) {
				fontSize = 99;
			}
			if (fontSize < 1) {
				fontSize = 1;
			}
		} else {
			if (!fontSizeStack.empty()) {
				fontSize = fontSizeStack.pop().intValue();
			} else {
				fontSize = fontSizeBase;
			}
		}
	}



	private void gotSPACER(String tag) {
		if (tag.charAt(0) != '/') {
			if (cell != null) {
				parseAttributes(tag);
				SpacerAmulet spacer = new SpacerAmulet(Attributes);
				cell.addElement(spacer);
				page.addElement(spacer);
				if (!textAlignment.empty()) {
					spacer.setTextAlignment(textAlignment
							.peek());
				}
			}
		}
	}


	private void gotPARAM(String tag) throws Exception {
		if (inApplet) {
			String key = new String();
			String value = new String();
			parseAttributes(tag);
			if (Attributes.containsKey("NAME")) {
				key = Attributes.get("NAME");
				if (Attributes.containsKey("VALUE")) {
					value = Attributes.get("VALUE");
					// PARAM names are lowercased with Locale.ENGLISH so that lookups do not depend
					// on the default locale's case rules.
					appletParams.put(key.toLowerCase(Locale.ENGLISH), value);
				} else {
					throw new Exception("<PARAM> missing VALUE attribute.");
				}
			} else {
				throw new Exception("<PARAM> missing NAME attribute.");
			}
		} else {
			throw new Exception("<PARAM> not allowed outside of <APPLET>...</APPLET>");
		}
	}

}
