package gem;

import Serialio.SerInputStream;

import gem.amulet.AmuletFileReader;
import gem.amulet.HTMLObserver;
import gem.amulet.HTMLParser;
import gem.amulet.ImageFile;
import gem.amulet.ui.Table;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;

public class Merlinator extends Frame implements HTMLObserver {

	File codeBase;
	File homeFolder;


	boolean gGoodCompile = false;

	int uiObjCount = 0;

	private boolean compilePassed = true;	// global compile-passed flag
	private boolean gDualBufferCache = true; // Cache declared on page with dualBuffer enabled
	private boolean gDualBufferProj = true;	// Cache not on page with dualBuffer META attribute enabled
	private boolean gCachedImgPage = false;
	private boolean gCachedImgProj = false;
	public String gOSAdrKey = new String("");
	public String gOSAdrValue = new String("");
	public String gOSAdrKey_Value = new String("");

	public String globalConfigPath = new String("");
	public String userConfigPath = new String("");
	public String htmlCfgLCDFile = null;
	private boolean versionObjectLoaded = false;
	private boolean flashIndexObjectLoaded = false;

	Vector<Table> dir = new Vector<Table>();
	Vector<File> vHREF = new Vector<File>();
	Vector<File> vPFont = new Vector<File>(); // .auf font files
	Vector<Vector<?>> uHTML = new Vector<Vector<?>>();
	int fontSize = fontSizeBase;
	Vector<Integer> fontHdr = new Vector<Integer>();
	boolean fontHdrNeeded = true;
	boolean rttInitNeeded = true;
	boolean useInternalRAM = true;
	boolean HTMLFileLoaded = false;
	boolean notScript = true;
	SerInputStream is;

	public String lcdWidth;
	public String lcdHeight;
	public String lcdAlwaysProgram;
	public String lcdForceCalibration;

	public static int gSdramUsedByPage = 0;  // user input for meta extension of :page tag
	public static final String FLASH_TYPE_NOR = new String("NOR");
	public String flashSizeString;
	public int flashPageCount;
	public int flashBytesPerPage;
	public int flashPageMask;
	public int flashPagesPerBlock;
	public int flashSizeNotifier;
	public int flashSegmentSize;
	public String flashType;
	public int LCD_CONFIG_COUNT;
	public int[] lcdCfg;
	boolean lcdCfgFlag;
	public int SDRAM_CONFIG_COUNT;
	public int[] sdramCfg;
	public int TCAL_CONFIG_COUNT;
	public int[] tCalCfg;
	private static int defaultStringLength = 26;
	public static int defaultMaxIRString = 256;
	private static int defaultMaxIRByte = 256;
	private static int defaultMaxIRWord = 256;
	private static int defaultMaxIRColor = 256;
	private static int defaultMaxIRRPC = 8;
	private static int defaultMaxOpcodes = 42;
	private int opcodeOffset;

	StringBuffer defineSB;

	public int baseHREF;
	public int baseFlashPage;

	private int gBegAddr;
	private int gEndAddr;
	private int gSdramOverflow; 	// incremented on each overflow

	private int screenDraw;
	private int screenTransition;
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
	private boolean gCrcProtocolProject;
	private boolean gCacheFonts; // cache fonts in SDRAM
	private int gServerBaudPage;
	private int gTimeOutRatePage;
	private boolean gAmuletOSProject;
	private int gPaletteIndexPage;
	private String gPaletteNamePage;

	public String initRAMFileStr;
	public String initCommandsStr;

	public int gBackgroundColor;
	public int gBgColor_useIR;
	public int gColorDepth;

	public static int gBytesCount;
	public static int gWordsCount;
	public static int gStringsCount;
	public static int gColorsCount;
	public static int gStringsLength;

	private OutputStream mapFile;

	public static int gStartingBlockToErase;
	public static int gNumberOfBlocksToErase;


	public boolean gDisableMsd;

	public int gUserThreadIndex;

	public static int grb_error;
	public boolean grbLinkRequired;
	public static String grbErrString;	// Last error string sent to console.
	public boolean grbFontInit;

	public String grbCurrentMoFileName;

	public static TextArea results;

	boolean allowMETA;

	/**
	 * Closes the project: packs images, palettes, fonts, binaries, HTML pages and
	 * configuration blocks into the flash layout, writes the map entries, and
	 * finishes the compile.
	 */
	public int rb_closeProject(boolean full_compile) { // returns grb_error
		try {
			Properties amOSAddress = new Properties();

			create_link_file();

			for (int i = 0; (((vHREF.size() > i)) && compilePassed) && grbLinkRequired; i++) {
				File currFile = vHREF.elementAt(i);
				String f = currFile.getName();

				if (currFile instanceof ImageFile) { // Image File
					ImageFile img = (ImageFile)currFile;
					img.frames();
					while (img.hasMoreElements() && compilePassed) {
						String iLabel = ((ImageFile) vHREF.elementAt(i)).getName();
						try {
							Vector<Vector<?>> imageFile = new Vector<Vector<?>>();
							Vector<Integer> flashSizePlusRevision = new Vector<Integer>();
							flashSizePlusRevision.addElement(new Integer((int) flashSizeNotifier)); // rev max
							flashSizePlusRevision.addElement(new Integer(53));
							flashSizePlusRevision.addElement(new Integer(49));
							flashSizePlusRevision.addElement(new Integer(49));
							Vector<Integer> flashHeader = flashFileHeader(i, gBegAddr, false);	// header for image
							imageFile.addElement(flashHeader);
							Vector<Integer> fileSize = new Vector<Integer>();
							fileSize.addElement(new Integer(0x00));	// size reset later
							fileSize.addElement(new Integer(0x00));
							fileSize.addElement(new Integer(0x00));
							fileSize.addElement(new Integer(0x00));
							imageFile.addElement(fileSize);
							imageFile.addElement(flashSizePlusRevision);
							imageFile.addElement(img.nextFrame());
							if (img.isCompressed())
								results.append("<Bitmap Compressed " + img.compressionRatio() + "%: " + iLabel + ">\r\n");
							else
								results.append("<Bitmap NOT Compressed: " + iLabel + ">\r\n");
							int imageSize = ((Vector) imageFile.lastElement()).size();
							Vector<?> data = (Vector) imageFile.lastElement();
							// a single byte array element holds the whole frame
							if (imageSize == 1 && (data.elementAt(0)).getClass().isArray()) {
								byte[] rs = (byte[]) data.elementAt(0);
								imageSize = rs.length;
							}


							imageSize += 6; // 4 byte flashsize + 2 byte BMP header offset
							fileSize.setElementAt(new Integer((imageSize >> 0) & (0xff)), 0);
							fileSize.setElementAt(new Integer((imageSize >> 8) & (0xff)), 1);
							fileSize.setElementAt(new Integer((imageSize >> 16) & (0xff)), 2);
							fileSize.setElementAt(new Integer((imageSize >> 24) & (0xff)), 3);

							gEndAddr += imageSize + 4; // end is pointing to next free space
							int crc = computeFileCRC(imageFile);
							Vector<Integer> fileCRC = new Vector<Integer>();
							fileCRC.addElement(new Integer((crc) & (0xff)));
							fileCRC.addElement(new Integer((crc >> 8) & (0xff)));
							imageFile.addElement(fileCRC);
							// always create this header
							Vector<Integer> dummyHdr = new Vector<Integer>();
							dummyHdr.addElement(new Integer(0x00)); // place holder
							dummyHdr.addElement(new Integer(0x00));
							dummyHdr.addElement(new Integer(0x00));
							dummyHdr.addElement(new Integer(0x00));
							Vector<Integer> dummySize = new Vector<Integer>();
							dummySize.addElement(new Integer(0x00));
							dummySize.addElement(new Integer(0x00));
							dummySize.addElement(new Integer(0x00));
							dummySize.addElement(new Integer(0x00));
							Vector<Vector<Integer>> dummyVector = new Vector<Vector<Integer>>();
							dummyVector.addElement(dummyHdr);
							dummyVector.addElement(dummySize);


							for (int jj = uHTML.size(); jj < vHREF.size(); jj++)
								uHTML.addElement(dummyVector);
							uHTML.setElementAt(imageFile, i);
							img.close();
							long flashRemaining = (long) (flashPageCount - (baseFlashPage & flashPageMask)) * flashBytesPerPage;
							if (flashRemaining > gEndAddr) flashRemaining -= gEndAddr;
							else flashRemaining = 0;

							int flashIndex = (flashHeader.elementAt(0)).intValue();	// start index
							flashIndex += ((flashHeader.elementAt(1)).intValue()) << 8;
							defineSB = new StringBuffer(iLabel + " (Image File)" + "    Flash Index = 0x" + Integer.toHexString(flashIndex) + "\r\n");
							for (int ii = 0; ii < iLabel.length(); ii++) {
								defineSB.append("=");
							}
							defineSB.append("\r\n");
							defineSB.append("                                                       " + "Flash Used (Remaining)\r\n");
							defineSB.append("                                                       " + "----------------------\r\n");

							mapFile.write(defineSB.toString().getBytes());
							defineSB = new StringBuffer("                                                                                                            " + "\r\n");
							defineSB.insert(55, "0x" +  Integer.toHexString((int) imageSize + 4) );
							if (flashRemaining > 0)
								defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining) + ")");
							else {
								gSdramOverflow++;
								defineSB.insert(66, "(overflowed)");
							}
							defineSB.append("\r\n\r\n");
							mapFile.write(defineSB.toString().getBytes());

							if (img.hasMoreElements()) {
								gEndAddr += flashSegmentSize;
								gEndAddr &= ~flashSegmentSize;
								gBegAddr = gEndAddr;
								i++;	// next frame goes to the next entry
							}

						} catch (Exception e) {
							got_error("Close Project Error.");
							grb_error = -5;
							compilePassed = false;
						}
						gEndAddr += flashSegmentSize;
						gEndAddr &= ~flashSegmentSize;
						gBegAddr = gEndAddr;


					} // while .hasMoreElements()
				} // end ImageFile

				else if (f.endsWith(".ghtml")) {
					// .ghtml files are skipped
				}

				else if (f.endsWith(".htm") || f.endsWith(".HTM") || f.endsWith(".html") || f.endsWith(".HTML")
						|| f.endsWith(".ahtml") || f.endsWith(".AHTML")) {
					// .html file handler uses HTMLParser to manage frames and forms
					HTMLFileLoaded = true;
					dir.removeAllElements(); // clear table under construction by HTML pages
					uiObjCount = 0; // zero for multiple page tags
					versionObjectLoaded = false; // clear booleans for subsequent HTML pages
					flashIndexObjectLoaded = false;
					codeBase = new File(currFile.getParent()); // object JPEG may not be in project directory

					allowMETA = false;

					results.append("<Compiling " + f + ">\r\n");
					HTMLParser parser = new HTMLParser(new AmuletFileReader(currFile.getCanonicalPath()), this);
					BufferedReader html = new BufferedReader(parser);
					try { // added to trap parser exceptions on compile error
						try {
							while (html.read() != -1) {
								// do nothing here
							}
						} catch (Exception e) {
							// add page name and line number to error string
							results.append("ERROR: " + f + "(" + parser.getLineCount() + ") -- ");
							got_error("ERROR: " + f + "(" + parser.getLineCount() + ") -- ");
							if (e instanceof NumberFormatException) {
								Merlinator.grbErrString += "Not a properly formatted number: " + e.getMessage();
								results.append("Not a properly formatted number: " + e.getMessage() + "\r\n");
							}
							else {
								Merlinator.grbErrString += e.getMessage();
								results.append(e.getMessage() + "\r\n");
							}
							compilePassed = false;
						}

						if (compilePassed) {	// kept apart so that html.close() will always be executed
							FileInputStream tempStream = get_FileInputStream(userConfigPath.concat("cfgOSAddress.ini"));
							amOSAddress.clear();
							amOSAddress.load(tempStream);
							tempStream.close();
							gOSAdrKey = buildOSKey();
							if (!gAmuletOSProject) {
								if (amOSAddress.containsKey(gOSAdrKey)) {
									gOSAdrValue = (String) amOSAddress.get(gOSAdrKey);
									gOSAdrKey_Value = gOSAdrKey + "=" + gOSAdrValue;
									baseFlashPage = convertInt(gOSAdrValue);
								}
								else {
									int verWidth = parseHexInt(lcdWidth);
									int verHeight = parseHexInt(lcdHeight);
									String errMsg = "ERROR: "
											+ "Must Restore Amulet OS from the File menu,\r\n "
											+ "before compiling your project at the current settings."
											+ "\r\n"
											+ "Current settings: " + "width=" + verWidth
											+ "; height=" + verHeight
											+ "; color depth="
											+ gColorDepth
											+ "; flash size=" + flashSizeString
											+ "\r\n";
									results.append(errMsg);
									got_error(errMsg);
									compilePassed = false;
								}
							}

							Vector<Integer> flashHeader = flashFileHeader(i, gBegAddr, false);
							Vector<Vector<Integer>> uObj = objResults(f, flashHeader, false); // .html file handler objResults()
							uObj.insertElementAt(flashHeader, 0);

							int crc = computeFileCRC(uObj);
							Vector<Integer> fileCRC = new Vector<Integer>();
							fileCRC.addElement(new Integer((crc) & (0xff)));
							fileCRC.addElement(new Integer((crc >> 8) & (0xff)));
							uObj.addElement(fileCRC);
							Vector<Integer> dummyHdr = new Vector<Integer>();
							dummyHdr.addElement(new Integer(0x00)); // place holder
							dummyHdr.addElement(new Integer(0x00));
							dummyHdr.addElement(new Integer(0x00));
							dummyHdr.addElement(new Integer(0x00));
							Vector<Integer> dummySize = new Vector<Integer>();
							dummySize.addElement(new Integer(0x00));
							dummySize.addElement(new Integer(0x00));
							dummySize.addElement(new Integer(0x00));
							dummySize.addElement(new Integer(0x00));
							Vector<Vector<Integer>> dummyVector = new Vector<Vector<Integer>>();
							dummyVector.addElement(dummyHdr);
							dummyVector.addElement(dummySize);
							for (int jj = uHTML.size(); jj < vHREF.size(); jj++)
								uHTML.addElement(dummyVector);
							uHTML.setElementAt(uObj, i);

							Vector<Integer> sizeV = uObj.elementAt(1);
							int vSize = (sizeV.elementAt(0)).intValue();
							vSize += ((sizeV.elementAt(1)).intValue()) << 8;
							vSize += ((sizeV.elementAt(2)).intValue()) << 16;
							vSize += ((sizeV.elementAt(3)).intValue()) << 24;
							vSize &= 0x7fffffff; // clear top flag bit

							gEndAddr += vSize + 4; // end is pointing to next free space
							gEndAddr += flashSegmentSize;
							gEndAddr &= ~flashSegmentSize;
							gBegAddr = gEndAddr;

							// prepare for another page tag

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
							gSdramUsedByPage = 0; // user input for meta extension of :page tag
						}
					}

					catch (Exception e) {
						results.append("ERROR: ");
						if (e instanceof NumberFormatException) {
							got_error("Not a properly formatted number: " + e.getMessage());
							results.append("Not a properly formatted number: " + e.getMessage() + "\r\n");
						}
						else {
							got_error(e.getMessage());
							results.append(e.getMessage() + "\r\n");
						}
						compilePassed = false;
					}

					html.close();
				} // end html file handler

				else if (f.endsWith(".mo") || f.endsWith(".MO")) { // Gettext MO file
					Vector<Vector<?>> imageFile = new Vector<Vector<?>>();
					try {
						int imageSize = 0;
						Vector<Integer> flashSizePlusRevision = new Vector<Integer>();
						flashSizePlusRevision.addElement(new Integer((int) flashSizeNotifier)); // rev max
						flashSizePlusRevision.addElement(new Integer(53));
						flashSizePlusRevision.addElement(new Integer(49));
						flashSizePlusRevision.addElement(new Integer(49));
						Vector<Integer> flashHeader = flashFileHeader(i, gBegAddr, false);
						imageFile.addElement(flashHeader);
						Vector<Integer> fileSize = new Vector<Integer>();
						fileSize.addElement(new Integer(0x00)); // size reset later
						fileSize.addElement(new Integer(0x00));
						fileSize.addElement(new Integer(0x00));
						fileSize.addElement(new Integer(0x00));
						imageFile.addElement(fileSize);
						imageFile.addElement(flashSizePlusRevision);
						results.append("<Compiling " + f + ">\r\n");
						BufferedInputStream is = new BufferedInputStream(new FileInputStream(currFile));
						Vector<Integer> bytes = new Vector<Integer>();
						int tmpByte;
						for (int x = 0; x < 4; x++) {
							tmpByte = is.read();
							bytes.addElement(new Integer(tmpByte));
						}

						is.skip(4); // the 4 bytes after the magic number are replaced by the name below
						int moName = getMoName(f);
						bytes.addElement(new Integer((moName >> 0) & (0xff)));
						bytes.addElement(new Integer((moName >> 8) & (0xff)));
						bytes.addElement(new Integer((moName >> 16) & (0xff)));
						bytes.addElement(new Integer((moName >> 24) & (0xff)));

						tmpByte = is.read();
						while (tmpByte != -1) {
							bytes.addElement(new Integer(tmpByte));
							tmpByte = is.read();
						}
						is.close();

						imageFile.addElement(bytes);
						imageSize = ((Vector)imageFile.lastElement()).size();

						imageSize += 6; // 4 byte flashsize + 2 byte BMP header offset
						fileSize.setElementAt(new Integer((imageSize >> 0) & (0xff)), 0);
						fileSize.setElementAt(new Integer((imageSize >> 8) & (0xff)), 1);
						fileSize.setElementAt(new Integer((imageSize >> 16) & (0xff)), 2);
						fileSize.setElementAt(new Integer((imageSize >> 24) & (0xff)), 3);

						gEndAddr += imageSize + 4; // end is pointing to next free space
						long flashRemaining = (long) (flashPageCount - (baseFlashPage & flashPageMask)) * flashBytesPerPage;
						if (flashRemaining > gEndAddr) flashRemaining -= gEndAddr;
						else flashRemaining = 0;

						int flashIndex = (flashHeader.elementAt(0)).intValue();	// start index
						flashIndex += ((flashHeader.elementAt(1)).intValue()) << 8;
						defineSB = new StringBuffer(f + " (Font File)" + "    Flash Index = 0x" + Integer.toHexString(flashIndex)
								+ "\r\n");
						for (int ij = 0; ij < f.length(); ij++) {
							defineSB.append("=");
						}
						defineSB.append("\r\n");
						defineSB.append("                                                       " + "Flash Used (Remaining)\r\n");
						defineSB.append("                                                       " + "----------------------\r\n");

						mapFile.write(defineSB.toString().getBytes());
						defineSB = new StringBuffer("                                                                                                            " + "\r\n");
						defineSB.insert(55, "0x" + Integer.toHexString((int) imageSize + 4));
						if (flashRemaining > 0)
							defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining) + ")");
						else {
							gSdramOverflow++;
							defineSB.insert(66, "(overflowed)");
						}
						defineSB.append("\r\n\r\n");
						mapFile.write(defineSB.toString().getBytes());

						int crc = computeFileCRC(imageFile);
						Vector<Integer> fileCRC = new Vector<Integer>();
						fileCRC.addElement(new Integer((crc) & (0xff)));
						fileCRC.addElement(new Integer((crc >> 8) & (0xff)));
						imageFile.addElement(fileCRC);
						// always create this header
						Vector<Integer> dummyHdr = new Vector<Integer>();
						dummyHdr.addElement(new Integer(0x00)); // place holder
						dummyHdr.addElement(new Integer(0x00));
						dummyHdr.addElement(new Integer(0x00));
						dummyHdr.addElement(new Integer(0x00));
						Vector<Integer> dummySize = new Vector<Integer>();
						dummySize.addElement(new Integer(0x00));
						dummySize.addElement(new Integer(0x00));
						dummySize.addElement(new Integer(0x00));
						dummySize.addElement(new Integer(0x00));
						Vector<Vector<Integer>> dummyVector = new Vector<Vector<Integer>>();
						dummyVector.addElement(dummyHdr);
						dummyVector.addElement(dummySize);
						for (int jj = uHTML.size(); jj < vHREF.size(); jj++)
							uHTML.addElement(dummyVector);
						uHTML.setElementAt(imageFile, i);

						gEndAddr += flashSegmentSize;
						gEndAddr &= ~flashSegmentSize;
						gBegAddr = gEndAddr;

						if (!f.equalsIgnoreCase("page.mo") && gCacheFonts == false) {
							got_error("If using language files, you must Cache Fonts in SDRAM"
									+ " - See Project Properties > Misc");
							grb_error = -8;
							compilePassed = false;
						}
					}
					catch (Exception e) {
						got_error("Close Project Error 1.");
						grb_error = -5;
						compilePassed = false;
					}
				} // MO file handler
				else if (f.endsWith(".pal") || f.endsWith(".PAL")) { // Palette file
					Vector<Vector<Integer>> imageFile = new Vector<Vector<Integer>>();
					Vector<Integer> flashSizePlusRevision = new Vector<Integer>();
					flashSizePlusRevision.addElement(new Integer((int) flashSizeNotifier)); // rev max
					flashSizePlusRevision.addElement(new Integer(53));
					flashSizePlusRevision.addElement(new Integer(49));
					flashSizePlusRevision.addElement(new Integer(49));
					Vector<Integer> flashHeader = flashFileHeader(i, gBegAddr, false);
					imageFile.addElement(flashHeader);
					Vector<Integer> fileSize = new Vector<Integer>();
					fileSize.addElement(new Integer(0x00)); // size reset later
					fileSize.addElement(new Integer(0x00));
					fileSize.addElement(new Integer(0x00));
					fileSize.addElement(new Integer(0x00));
					imageFile.addElement(fileSize);
					imageFile.addElement(flashSizePlusRevision);
					results.append("<Compiling " + f + ">\r\n");
					BufferedInputStream is = new BufferedInputStream(new FileInputStream(currFile));

					Vector<Integer> bytes = new Vector<Integer>();
					int tmpByte = is.read();
					int iCnt = 1;
					while (tmpByte != -1) {
						if (iCnt > 24) {	// bypass header info
							if (iCnt <= (256*4 + 24)) {	// 256 colors
								int rr = tmpByte;
								int gg = is.read();
								int bb = is.read();
								int aa = is.read();
								if (isHighPerformanceCore()) {
									bytes.addElement(new Integer(bb));
									bytes.addElement(new Integer(gg));
									bytes.addElement(new Integer(rr));
									bytes.addElement(new Integer(aa));
								} else {
									bytes.addElement(new Integer(rr));
									bytes.addElement(new Integer(gg));
									bytes.addElement(new Integer(bb));
									bytes.addElement(new Integer(aa));
								}
								iCnt += 3;
							}
						}
						tmpByte = is.read();
						iCnt++;	// skipped bytes
					}
					is.close();

					imageFile.addElement(bytes);
					int paletteSize = ((Vector)imageFile.lastElement()).size();

					paletteSize += 6; // 4 byte flashsize + 2 byte BMP header offset
					fileSize.setElementAt(new Integer((paletteSize >> 0) & (0xff)), 0);
					fileSize.setElementAt(new Integer((paletteSize >> 8) & (0xff)), 1);
					fileSize.setElementAt(new Integer((paletteSize >> 16) & (0xff)), 2);
					fileSize.setElementAt(new Integer((paletteSize >> 24) & (0xff)), 3);

					gEndAddr += paletteSize + 4; // end is pointing to next free space
					long flashRemaining = (long) (flashPageCount - (baseFlashPage & flashPageMask)) * flashBytesPerPage;
					if (flashRemaining > gEndAddr) flashRemaining -= gEndAddr;
					else flashRemaining = 0;

					int flashIndex = (flashHeader.elementAt(0)).intValue();	// start index
					flashIndex += ((flashHeader.elementAt(1)).intValue()) << 8;
					defineSB = new StringBuffer(f + " (Palette File)" + "    Flash Index = 0x" + Integer.toHexString(flashIndex)
							+ "\r\n");
					for (int ij = 0; ij < f.length(); ij++) {
						defineSB.append("=");
					}
					defineSB.append("\r\n");
					defineSB.append("                                                       " + "Flash Used (Remaining)\r\n");
					defineSB.append("                                                       " + "----------------------\r\n");

					mapFile.write(defineSB.toString().getBytes());
					defineSB = new StringBuffer("                                                                                                            " + "\r\n");
					defineSB.insert(55, "0x" + Integer.toHexString((int) paletteSize + 4));
					if (flashRemaining > 0)
						defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining) + ")");
					else {
						gSdramOverflow++;
						defineSB.insert(66, "(overflowed)");
					}
					defineSB.append("\r\n\r\n");
					mapFile.write(defineSB.toString().getBytes());

					int crc = computeFileCRC(imageFile);
					Vector<Integer> fileCRC = new Vector<Integer>();
					fileCRC.addElement(new Integer((crc) & (0xff)));
					fileCRC.addElement(new Integer((crc >> 8) & (0xff)));
					imageFile.addElement(fileCRC);

					uHTML.setElementAt(imageFile, i);

					gEndAddr += flashSegmentSize;
					gEndAddr &= ~flashSegmentSize;
					gBegAddr = gEndAddr;
				} // PAL file handler

				else if (f.endsWith(".auf") || f.endsWith(".AUF") || // Font file
						f.endsWith(".aauf") || f.endsWith(".AAUF") || f.endsWith(".bina")) { // or binary file
					Vector<Vector<?>> fontFile = new Vector<Vector<?>>();
					try {
						Vector<Integer> flashSizePlusRevision = new Vector<Integer>();
						flashSizePlusRevision.addElement(new Integer((int) flashSizeNotifier)); // rev max
						flashSizePlusRevision.addElement(new Integer(53));
						flashSizePlusRevision.addElement(new Integer(49));
						flashSizePlusRevision.addElement(new Integer(49));
						int localIndex = i;
						if (f.equals("user_thread.bina")) {
							localIndex = gUserThreadIndex - baseHREF;
						}
						Vector<Integer> flashHeader = flashFileHeader(localIndex, gBegAddr, false);
						fontFile.addElement(flashHeader);
						Vector<Integer> fileSize = new Vector<Integer>();
						fileSize.addElement(new Integer(0x00)); // size reset later
						fileSize.addElement(new Integer(0x00));
						fileSize.addElement(new Integer(0x00));
						fileSize.addElement(new Integer(0x00));
						fontFile.addElement(fileSize);
						fontFile.addElement(flashSizePlusRevision);
						results.append("<Compiling " + f + ">\r\n");
						BufferedInputStream is = new BufferedInputStream(new FileInputStream(currFile));
						int fontFileSize = (int) currFile.length();
						byte[] bytes = new byte[fontFileSize];
						int tmpByte;
						int j = 0;
						tmpByte = is.read();
						while (tmpByte != -1) {
							bytes[j++] = (byte) tmpByte;
							tmpByte = is.read();
						}
						is.close();

						int flashIndex = (flashHeader.elementAt(0)).intValue();	// start index
						flashIndex += ((flashHeader.elementAt(1)).intValue()) << 8;
						String thisFileType = " (Font File)";
						if (f.equals("user_thread.bina")) {
							bytes = encryptUserThread(bytes, bytes.length);
							thisFileType = " (Binary File)";
						}

						Vector<byte[]> vv = new Vector<byte[]>();
						vv.add(bytes);
						fontFile.addElement(vv);
						int imageSize = bytes.length;

						imageSize += 6; // 4 byte flashsize + 2 byte BMP header offset
						fileSize.setElementAt(new Integer((imageSize >> 0) & (0xff)), 0);
						fileSize.setElementAt(new Integer((imageSize >> 8) & (0xff)), 1);
						fileSize.setElementAt(new Integer((imageSize >> 16) & (0xff)), 2);
						fileSize.setElementAt(new Integer((imageSize >> 24) & (0xff)), 3);

						gEndAddr += imageSize + 4; // end is pointing to next free space
						long flashRemaining = (long) (flashPageCount - (baseFlashPage & flashPageMask)) * flashBytesPerPage;
						if (flashRemaining > gEndAddr) flashRemaining -= gEndAddr;
						else flashRemaining = 0;

						defineSB = new StringBuffer(f + thisFileType + "    Flash Index = 0x" + Integer.toHexString(flashIndex)
								+ "\r\n");
						for (int ij = 0; ij < f.length(); ij++) {
							defineSB.append("=");
						}
						defineSB.append("\r\n");
						defineSB.append("                                                       " + "Flash Used (Remaining)\r\n");
						defineSB.append("                                                       " + "----------------------\r\n");

						mapFile.write(defineSB.toString().getBytes());
						defineSB = new StringBuffer("                                                                                                            " + "\r\n");
						defineSB.insert(55, "0x" + Integer.toHexString((int) imageSize + 4));
						if (flashRemaining > 0)
							defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining) + ")");
						else {
							gSdramOverflow++;
							defineSB.insert(66, "(overflowed)");
						}
						defineSB.append("\r\n\r\n");
						mapFile.write(defineSB.toString().getBytes());

						int crc = computeFileCRC(fontFile);
						Vector<Integer> fileCRC = new Vector<Integer>();
						fileCRC.addElement(new Integer((crc) & (0xff)));
						fileCRC.addElement(new Integer((crc >> 8) & (0xff)));
						fontFile.addElement(fileCRC);
						// always create this header
						Vector<Integer> dummyHdr = new Vector<Integer>();
						dummyHdr.addElement(new Integer(0x00)); // place holder
						dummyHdr.addElement(new Integer(0x00));
						dummyHdr.addElement(new Integer(0x00));
						dummyHdr.addElement(new Integer(0x00));
						Vector<Integer> dummySize = new Vector<Integer>();
						dummySize.addElement(new Integer(0x00));
						dummySize.addElement(new Integer(0x00));
						dummySize.addElement(new Integer(0x00));
						dummySize.addElement(new Integer(0x00));
						Vector<Vector<Integer>> dummyVector = new Vector<Vector<Integer>>();
						dummyVector.addElement(dummyHdr);
						dummyVector.addElement(dummySize);
						for (int jj = uHTML.size(); jj < vHREF.size(); jj++)
							uHTML.addElement(dummyVector);
						uHTML.setElementAt(fontFile, i);

						gEndAddr += flashSegmentSize;
						gEndAddr &= ~flashSegmentSize;
						gBegAddr = gEndAddr;
					}
					catch (Exception e) {
						got_error("Close Project Error 1.");
						grb_error = -5;
						compilePassed = false;
					}
				} // Font / binary file handler
			} // HREF loop

			int vPFontSize = vPFont.size();
			for (int i = 0; ((vPFontSize > i) && compilePassed); i++) {
				File currFile = vPFont.elementAt(i);
				String f = currFile.getName();

				if (!f.endsWith(".auf") && !f.endsWith(".AUF") && // .auf file
						!f.endsWith(".aauf") && !f.endsWith(".AAUF")) {
					continue;
				}
				Vector<Vector<?>> fontFile = new Vector<Vector<?>>();
				try {
					Vector<Integer> flashSizePlusRevision = new Vector<Integer>();
					flashSizePlusRevision.addElement(new Integer((int) flashSizeNotifier)); // rev max
					flashSizePlusRevision.addElement(new Integer(53));
					flashSizePlusRevision.addElement(new Integer(49));
					flashSizePlusRevision.addElement(new Integer(49));
					Vector<Integer> flashHeader = flashFileHeader(10 + i, gBegAddr, true);
					fontFile.addElement(flashHeader);
					Vector<Integer> fileSize = new Vector<Integer>();
					fileSize.addElement(new Integer(0x00)); // size reset later
					fileSize.addElement(new Integer(0x00));
					fileSize.addElement(new Integer(0x00));
					fileSize.addElement(new Integer(0x00));
					fontFile.addElement(fileSize);
					fontFile.addElement(flashSizePlusRevision);
					results.append("<Compiling " + f + ">\r\n");
					BufferedInputStream is = new BufferedInputStream(new FileInputStream(currFile));

					int fontFileSize = (int) currFile.length();

					byte[] bytes = new byte[fontFileSize];
					int tmpByte;
					int j = 0;
					tmpByte = is.read();
					while (tmpByte != -1) {
						bytes[j++] = (byte) tmpByte;
						tmpByte = is.read();
					}
					is.close();

					Vector<byte[]> vv = new Vector<byte[]>();
					vv.add(bytes);
					fontFile.addElement(vv);
					int imageSize = bytes.length;

					imageSize += 6; // 4 byte flashsize + 2 byte BMP header offset
					fileSize.setElementAt(new Integer((imageSize >> 0) & (0xff)), 0);
					fileSize.setElementAt(new Integer((imageSize >> 8) & (0xff)), 1);
					fileSize.setElementAt(new Integer((imageSize >> 16) & (0xff)), 2);
					fileSize.setElementAt(new Integer((imageSize >> 24) & (0xff)), 3);

					int crc =computeFileCRC(fontFile);
					Vector<Integer> fileCRC = new Vector<Integer>();
					fileCRC.addElement(new Integer((crc) & (0xff)));
					fileCRC.addElement(new Integer((crc >> 8) & (0xff)));
					fontFile.addElement(fileCRC);
				}
				catch (Exception e) {
					got_error("Close Project Error 2.");
					grb_error = -5;
					compilePassed = false;
				}
			} // vPFont loop

			// fontHdr.auf
			if (fontHdrNeeded && compilePassed) {
				if (grbFontInit == false && fontHdr.size() > 4080) {
					compilePassed = false;
					setTitle("Amulet GEMcompiler: Compile Failed");
					enableFlash_Save(false);
					grb_error = -25;
					got_error("Exceeded maximum number of fonts in the project. "
								+ (((fontHdr.size() - 4080) + 16) / 16) + " font(s) over the limit.");
					throw new Exception(grbErrString);
				}
				newHREFwoPath("fontHdr.auf");	// after all of the .auf files are loaded

				Vector<Vector<Integer>> fontHdrFile = new Vector<Vector<Integer>>(); // begin font header code
				Vector<Integer> fileSize = new Vector<Integer>();
				Vector<Integer> flashSizePlusRevision = new Vector<Integer>();
				Vector<Integer> fontCount = new Vector<Integer>();
				Vector<Integer> moFileName = new Vector<Integer>();

				Vector<Integer> flashHeader = flashFileHeader(15, gBegAddr, true);

				flashSizePlusRevision.addElement(new Integer((int) flashSizeNotifier)); // rev max
				flashSizePlusRevision.addElement(new Integer(53));
				flashSizePlusRevision.addElement(new Integer(49));
				flashSizePlusRevision.addElement(new Integer(49));
				int fhCount = fontHdr.size() / 16;
				if (gCacheFonts)
					fhCount |= 0x80000000; // cache-fonts flag bit
				fontCount.addElement(new Integer(fhCount >> 0 & 0xff));
				fontCount.addElement(new Integer(fhCount >> 8 & 0xff));
				fontCount.addElement(new Integer(fhCount >> 16 & 0xff));
				fontCount.addElement(new Integer(fhCount >> 24 & 0xff));
				int moName = getMoName(grbCurrentMoFileName);
				moFileName.addElement(new Integer((moName >> 0) & (0xff)));
				moFileName.addElement(new Integer((moName >> 8) & (0xff)));
				moFileName.addElement(new Integer((moName >> 16) & (0xff)));
				moFileName.addElement(new Integer((moName >> 24) & (0xff)));
				int imageSize = 4 + 2 + fontCount.size() + moFileName.size() + fontHdr.size();
				fileSize.addElement(new Integer((imageSize >> 0) & (0xff)));
				fileSize.addElement(new Integer((imageSize >> 8) & (0xff)));
				fileSize.addElement(new Integer((imageSize >> 16) & (0xff)));
				fileSize.addElement(new Integer((imageSize >> 24) & (0xff)));
				gEndAddr += imageSize + 4;
				fontHdrFile.addElement(flashHeader);
				fontHdrFile.addElement(fileSize);
				fontHdrFile.addElement(flashSizePlusRevision);
				fontHdrFile.addElement(fontCount);
				fontHdrFile.addElement(moFileName);
				fontHdrFile.addElement(fontHdr);


				long flashRemaining = (long) (flashPageCount - (baseFlashPage & flashPageMask)) * flashBytesPerPage;
				if (flashRemaining > gEndAddr) flashRemaining -= gEndAddr;
				else flashRemaining = 0;

				int flashIndex = (flashHeader.elementAt(0)).intValue();	// start index
				flashIndex += ((flashHeader.elementAt(1)).intValue()) << 8;
				defineSB = new StringBuffer("fontHdr.auf (Font Header File)" + "    Flash Index = 0x" + Integer.toHexString(flashIndex)
						+ "\r\n");
				defineSB.append("===========");
				defineSB.append("\r\n");
				defineSB.append("                                                       " + "Flash Used (Remaining)\r\n");
				defineSB.append("                                                       " + "----------------------\r\n");

				mapFile.write(defineSB.toString().getBytes());
				defineSB = new StringBuffer("                                                                                                            " + "\r\n");
				defineSB.insert(55, "0x" + Integer.toHexString((int) imageSize + 4));
				if (flashRemaining > 0)
					defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining) + ")");
				else {
					gSdramOverflow++;
					defineSB.insert(66, "(overflowed)");
				}
				defineSB.append("\r\n\r\n");
				mapFile.write(defineSB.toString().getBytes());

				int crc = computeFileCRC(fontHdrFile);
				Vector<Integer> fileCRC = new Vector<Integer>();
				fileCRC.addElement(new Integer((crc) & (0xff)));
				fileCRC.addElement(new Integer((crc >> 8) & (0xff)));
				fontHdrFile.addElement(fileCRC);
				uHTML.addElement(fontHdrFile);

				results.append("<Compiling fontHdr.auf>\r\n");
				gEndAddr += flashSegmentSize;
				gEndAddr &= ~flashSegmentSize;
				gBegAddr = gEndAddr;
			} // fontHdrNeeded conditional


			// internal RAM initialization file
			if (useInternalRAM && compilePassed) {
				String f3;
				if (initRAMFileStr.equals("")) {
					f3 = "internalRAM.bin";
					newHREFwoPath(f3);
					results.append("<Compiling " + f3 + ">\r\n");
				}
				else {
					f3 = initRAMFileStr;
					newHREFwoPath(f3);
					results.append("<Compiling " + f3 + ">\r\n");
				}
				Vector<Vector<Integer>> internalRAMfile = new Vector<Vector<Integer>>(); // begin internal RAM code
				Vector<Integer> fileSize = new Vector<Integer>();
				Vector<Integer> internalRAMdata = new Vector<Integer>();
				Vector<Integer> flashHeader = new Vector<Integer>();
				if (flashType.equalsIgnoreCase(FLASH_TYPE_NOR))
					flashHeader = flashFileHeader(6, gBegAddr, true);
				else
					flashHeader = flashFileHeader(6, gBegAddr, true);
				Vector<Integer> flashSizePlusRevision = new Vector<Integer>();
				flashSizePlusRevision.addElement(new Integer((int) flashSizeNotifier)); // rev max
				flashSizePlusRevision.addElement(new Integer(53));
				flashSizePlusRevision.addElement(new Integer(49));
				flashSizePlusRevision.addElement(new Integer(49));
				if (gAmuletOSProject)
					for (int i3 = 0; i3 < 4; i3++) { // zeroed tags
						internalRAMdata.addElement(new Integer(0x00));
					}
				else {
					if (isHighPerformanceCore()) {
						defaultMaxIRString = gStringsCount;
						defaultStringLength = gStringsLength;
						defaultMaxIRByte = gBytesCount;
						defaultMaxIRWord = gWordsCount;
						defaultMaxIRColor = gColorsCount;
					} else {
						defaultStringLength = 26;
						defaultMaxIRString = 256;
						defaultMaxIRByte = 256;
						defaultMaxIRWord = 256;
						defaultMaxIRColor = 256;
					}
					for (int i = 0; i < defaultMaxIRString * defaultStringLength; i++) {
						internalRAMdata.addElement(new Integer(0x00));
					}
					for (int i = 0; i < defaultMaxIRByte; i++) {
						internalRAMdata.addElement(new Integer(0x00));
					}
					for (int i = 0; i < defaultMaxIRWord; i++) {
						internalRAMdata.addElement(new Integer(0x00)); // low byte
						internalRAMdata.addElement(new Integer(0x00)); // high byte
					}

					for (int i = 0; i < defaultMaxIRColor; i++) {
						internalRAMdata.addElement(new Integer(0x00));
						internalRAMdata.addElement(new Integer(0x00));
						internalRAMdata.addElement(new Integer(0x00));
						internalRAMdata.addElement(new Integer(0xff));
					}

					for (int i = 0; i < defaultMaxIRRPC; i++) {
						internalRAMdata.addElement(new Integer(0x00));
					}

					opcodeOffset = internalRAMdata.size();				// zero op code data

					for (int i = 0; i < defaultMaxOpcodes; i++) {
						internalRAMdata.addElement(new Integer(0x00));
					}
				}
				if (!gAmuletOSProject) {
					if (!initRAMFileStr.equals("")) {	// Indicates that there is a user input filename
						initInternalRAM(internalRAMdata);
					}
					String scratchString = globalConfigPath + "Protocol" + File.separator + "defaultCommands.ini";
					if (gCrcProtocolProject) {
						scratchString = globalConfigPath + "Protocol" + File.separator + "defaultCrcCommands.ini";
					}
					initProtocolOpcodes(scratchString, internalRAMdata);

					if (!initCommandsStr.equals("")) {	// Indicates that there is a user input filename
						scratchString = homeFolder.getPath().concat(initCommandsStr);
						initProtocolOpcodes(scratchString, internalRAMdata);
					}
				}
				int imageSize = (int) internalRAMdata.size() + 4 + 2;
				fileSize.addElement(new Integer((imageSize >> 0) & (0xff)));
				fileSize.addElement(new Integer((imageSize >> 8) & (0xff)));
				fileSize.addElement(new Integer((imageSize >> 16) & (0xff)));
				fileSize.addElement(new Integer((imageSize >> 24) & (0xff)));
				gEndAddr += imageSize + 4;
				internalRAMfile.addElement(flashHeader);
				internalRAMfile.addElement(fileSize);
				internalRAMfile.addElement(flashSizePlusRevision);
				internalRAMfile.addElement(internalRAMdata);

				long flashRemaining = (long) (flashPageCount - (baseFlashPage & flashPageMask)) * flashBytesPerPage;
				if (flashRemaining > gEndAddr) flashRemaining -= gEndAddr;
				else flashRemaining = 0;

				int flashIndex = (flashHeader.elementAt(0)).intValue();	// start index
				flashIndex += ((flashHeader.elementAt(1)).intValue()) << 8;
				defineSB = new StringBuffer("internalRAM.bin (InternalRAM File)" + "    Flash Index = 0x" + Integer.toHexString(flashIndex)
						+ "\r\n");
				defineSB.append("===============");
				defineSB.append("\r\n");
				defineSB.append("                                                       " + "Flash Used (Remaining)\r\n");
				defineSB.append("                                                       " + "----------------------\r\n");

				mapFile.write(defineSB.toString().getBytes());
				defineSB = new StringBuffer("                                                                                                            " + "\r\n");
				defineSB.insert(55, "0x" + Integer.toHexString((int) imageSize + 4));
				if (flashRemaining > 0)
					defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining) + ")");
				else {
					gSdramOverflow++;
					defineSB.insert(66, "(overflowed)");
				}
				defineSB.append("\r\n\r\n");
				mapFile.write(defineSB.toString().getBytes());

				int crc = computeFileCRC(internalRAMfile);
				Vector<Integer> fileCRC = new Vector<Integer>();
				fileCRC.addElement(new Integer((crc) & (0xff)));
				fileCRC.addElement(new Integer((crc >> 8) & (0xff)));
				internalRAMfile.addElement(fileCRC);
				uHTML.addElement(internalRAMfile);
				gEndAddr += flashSegmentSize;
				gEndAddr &= ~flashSegmentSize;
				gBegAddr = gEndAddr;
			}

			gGoodCompile = true;
			if (compilePassed) {


				// LCD Configuration file

				if ((!lcdCfgFlag && lcdAlwaysProgram.equalsIgnoreCase("true")) || gAmuletOSProject || (htmlCfgLCDFile != null)) {
					Vector<Integer> flashSizePlusRevision = new Vector<Integer>();
					flashSizePlusRevision.addElement(new Integer((int) flashSizeNotifier)); // rev max
					flashSizePlusRevision.addElement(new Integer(53));
					flashSizePlusRevision.addElement(new Integer(49));
					flashSizePlusRevision.addElement(new Integer(49));
					Vector<Integer> fileSize = new Vector<Integer>();
					Vector<Integer> lcdCfgData = new Vector<Integer>();
					Vector<Vector<Integer>> lcdCfgFile = new Vector<Vector<Integer>>(); // begin LCD Configuration file
					updateLCDSettings();
					Vector<Integer> flashHeader = flashFileHeader(3, gBegAddr, true); // LCD configuration file
					for (int i = 0; i < LCD_CONFIG_COUNT; i++) {
						lcdCfgData.addElement(new Integer(lcdCfg[i]));
					}
					int lcSize = (int) lcdCfgData.size() + 4 + 2;
					fileSize.addElement(new Integer((lcSize >> 0) & (0xff)));
					fileSize.addElement(new Integer((lcSize >> 8) & (0xff)));
					fileSize.addElement(new Integer((lcSize >> 16) & (0xff)));
					fileSize.addElement(new Integer((lcSize >> 24) & (0xff)));
					gEndAddr += lcSize + 4;
					lcdCfgFile.addElement(flashHeader);
					lcdCfgFile.addElement(fileSize);
					lcdCfgFile.addElement(flashSizePlusRevision);
					lcdCfgFile.addElement(lcdCfgData);
					long flashRemaining = (long) (flashPageCount - (baseFlashPage & flashPageMask)) * flashBytesPerPage;
					if (flashRemaining > gEndAddr) flashRemaining -= gEndAddr;
					else flashRemaining = 0;

					int flashIndex = (flashHeader.elementAt(0)).intValue();	// start index
					flashIndex += ((flashHeader.elementAt(1)).intValue()) << 8;
					defineSB = new StringBuffer("lcdConfig.bin (LCD Configuration File)" + "    Flash Index = 0x"
							+ Integer.toHexString(flashIndex) + "\r\n");
					defineSB.append("=============");
					defineSB.append("\r\n");
					defineSB.append("                                                       " + "Flash Used (Remaining)\r\n");
					defineSB.append("                                                       " + "----------------------\r\n");

					mapFile.write(defineSB.toString().getBytes());
					defineSB = new StringBuffer("                                                                                                            " + "\r\n");
					defineSB.insert(55, "0x" + Integer.toHexString((int) lcSize + 4));
					if (flashRemaining > 0)
						defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining) + ")");
					else {
						gSdramOverflow++;
						defineSB.insert(66, "(overflowed)");
					}
					defineSB.append("\r\n\r\n");
					mapFile.write(defineSB.toString().getBytes());

					int crc = computeFileCRC(lcdCfgFile);
					Vector<Integer> fileCRC = new Vector<Integer>();
					fileCRC.addElement(new Integer((crc) & (0xff)));
					fileCRC.addElement(new Integer((crc >> 8) & (0xff)));
					lcdCfgFile.addElement(fileCRC);

					// don't output two lcdConfig files for projects
					if (gAmuletOSProject || htmlCfgLCDFile != "GEMstudio") {
						uHTML.addElement(lcdCfgFile);
						if (!(gAmuletOSProject)) {
							newHREFwoPath("lcdConfigProject.bin");
						} else {
							newHREFwoPath("lcdConfig.bin");
						}
						results.append("<Compiling LCD Configuration file>\r\n");
						gEndAddr += flashSegmentSize;
						gEndAddr &= ~flashSegmentSize;
						gBegAddr = gEndAddr;
					}
				}

				// Create SDRAM Configuration file

				if (!gAmuletOSProject && notScript) {
					Vector<Integer> flashSizePlusRevision = new Vector<Integer>();
					flashSizePlusRevision.addElement(new Integer((int) flashSizeNotifier)); // rev max
					flashSizePlusRevision.addElement(new Integer(53));
					flashSizePlusRevision.addElement(new Integer(49));
					flashSizePlusRevision.addElement(new Integer(49));
					Vector<Integer> fileSize = new Vector<Integer>();
					Vector<Integer> sdramCfgData = new Vector<Integer>();
					Vector<Vector<Integer>> sdramCfgFile = new Vector<Vector<Integer>>(); // begin SDRAM Configuration file
					updateSDRAMSettings();
					Vector<Integer> flashHeader = flashFileHeader(1, gBegAddr, true); // SDRAM configuration file
					for (int i = 0; i < SDRAM_CONFIG_COUNT; i++) {
						sdramCfgData.addElement(new Integer(sdramCfg[i]));
					}
					int scSize = (int) sdramCfgData.size() + 4 + 2;
					fileSize.addElement(new Integer((scSize >> 0) & (0xff)));
					fileSize.addElement(new Integer((scSize >> 8) & (0xff)));
					fileSize.addElement(new Integer((scSize >> 16) & (0xff)));
					fileSize.addElement(new Integer((scSize >> 24) & (0xff)));
					gEndAddr += scSize + 4;
					sdramCfgFile.addElement(flashHeader);
					sdramCfgFile.addElement(fileSize);
					sdramCfgFile.addElement(flashSizePlusRevision);
					sdramCfgFile.addElement(sdramCfgData);

					int crc = computeFileCRC(sdramCfgFile);
					Vector<Integer> fileCRC = new Vector<Integer>();
					fileCRC.addElement(new Integer((crc) & (0xff)));
					fileCRC.addElement(new Integer((crc >> 8) & (0xff)));
					sdramCfgFile.addElement(fileCRC);
					uHTML.addElement(sdramCfgFile);

					newHREFwoPath("sdramConfig.bin");
					results.append("<Compiling SDRAM Configuration file>\r\n");
					gEndAddr += flashSegmentSize;
					gEndAddr &= ~flashSegmentSize;
					gBegAddr = gEndAddr;
				}

				// Create LCD Touch-Panel Calibration File

				if (gAmuletOSProject || (lcdForceCalibration.equalsIgnoreCase("true")) && notScript) {
					Vector<Integer> flashSizePlusRevision = new Vector<Integer>();
					flashSizePlusRevision.addElement(new Integer((int) flashSizeNotifier)); // rev max
					flashSizePlusRevision.addElement(new Integer(53));
					flashSizePlusRevision.addElement(new Integer(49));
					flashSizePlusRevision.addElement(new Integer(49));
					Vector<Integer> fileSize = new Vector<Integer>();
					Vector<Integer> tCalCfgData = new Vector<Integer>();
					Vector<Vector<Integer>> tCalCfgFile = new Vector<Vector<Integer>>(); // begin touch-panel calibration file
					updateTCalSettings();
					Vector<Integer> flashHeader = flashFileHeader(4, gBegAddr, true); // touch-panel calibration file
					for (int i = 0; i < TCAL_CONFIG_COUNT; i++) {
						tCalCfgData.addElement(new Integer(tCalCfg[i]));
					}
					int tcSize = (int) tCalCfgData.size() + 4 + 2;
					fileSize.addElement(new Integer((tcSize >> 0) & (0xff)));
					fileSize.addElement(new Integer((tcSize >> 8) & (0xff)));
					fileSize.addElement(new Integer((tcSize >> 16) & (0xff)));
					fileSize.addElement(new Integer((tcSize >> 24) & (0xff)));
					gEndAddr += tcSize + 4;
					tCalCfgFile.addElement(flashHeader);
					tCalCfgFile.addElement(fileSize);
					tCalCfgFile.addElement(flashSizePlusRevision);
					tCalCfgFile.addElement(tCalCfgData);

					int crc = computeFileCRC(tCalCfgFile);
					Vector<Integer> fileCRC = new Vector<Integer>();
					fileCRC.addElement(new Integer((crc) & (0xff)));
					fileCRC.addElement(new Integer((crc >> 8) & (0xff)));
					tCalCfgFile.addElement(fileCRC);
					uHTML.addElement(tCalCfgFile);

					newHREFwoPath("tCalConfig.bin");
					results.append("<Compiling Touchpanel Calibration Configuration file>\r\n");
					gEndAddr += flashSegmentSize;
					gEndAddr &= ~flashSegmentSize;
					gBegAddr = gEndAddr;
				}

				// Create RTT (Real Time Timer) Initialization File

				if (!gAmuletOSProject && notScript && rttInitNeeded) {
					Calendar cal = Calendar.getInstance();
					int year = cal.get(Calendar.YEAR);
					int month = cal.get(Calendar.MONTH) + 1;
					int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
					int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					int minute = cal.get(Calendar.MINUTE);
					int second = cal.get(Calendar.SECOND);
					Vector<Integer> flashSizePlusRevision = new Vector<Integer>();
					flashSizePlusRevision.addElement(new Integer((int) flashSizeNotifier)); // rev max
					flashSizePlusRevision.addElement(new Integer(53));
					flashSizePlusRevision.addElement(new Integer(49));
					flashSizePlusRevision.addElement(new Integer(49));

					Vector<Integer> rttInitFileSize = new Vector<Integer>();
					Vector<Integer> rttInitData = new Vector<Integer>();
					Vector<Vector<Integer>> rttInitFile = new Vector<Vector<Integer>>();

					Vector<Integer> rttFlashHeader = flashFileHeader(29, gBegAddr, true); // Create RTT data
					rttInitData.addElement(new Integer(0x00));	// Milliseconds
					rttInitData.addElement(new Integer(0x00));
					rttInitData.addElement(new Integer(0x00));
					rttInitData.addElement(new Integer(0x00));
					rttInitData.addElement(new Integer((year) & (0xff)));						// Year
					rttInitData.addElement(new Integer((year >> 8) & (0xff)));
					rttInitData.addElement(new Integer(month & 0xff));						// Month
					rttInitData.addElement(new Integer(dayOfMonth & 0xff));					// Date
					rttInitData.addElement(new Integer(dayOfWeek & 0xff));					// Day
					rttInitData.addElement(new Integer(hour & 0xff));						// Hours
					rttInitData.addElement(new Integer(minute & 0xff));						// Minutes
					rttInitData.addElement(new Integer(second & 0xff));						// Seconds
					int rttSize = (int) rttInitData.size() + 4 + 2;
					rttInitFileSize.addElement(new Integer((rttSize >> 0) & (0xff)));
					rttInitFileSize.addElement(new Integer((rttSize >> 8) & (0xff)));
					rttInitFileSize.addElement(new Integer((rttSize >> 16) & (0xff)));
					rttInitFileSize.addElement(new Integer((rttSize >> 24) & (0xff)));
					gEndAddr += rttSize + 4;
					rttInitFile.addElement(rttFlashHeader);
					rttInitFile.addElement(rttInitFileSize);
					rttInitFile.addElement(flashSizePlusRevision);
					rttInitFile.addElement(rttInitData);

					int crc = computeFileCRC(rttInitFile);
					Vector<Integer> rttFileCRC = new Vector<Integer>();
					rttFileCRC.addElement(new Integer((crc) & (0xff)));
					rttFileCRC.addElement(new Integer((crc >> 8) & (0xff)));
					rttInitFile.addElement(rttFileCRC);
					uHTML.addElement(rttInitFile);

					newHREFwoPath("rttInit.bin");
					results.append("<Adding Real Time Timer Initialization file>\r\n");
					gEndAddr += flashSegmentSize;
					gEndAddr &= ~flashSegmentSize;
					gBegAddr = gEndAddr;
				}

				// Create Disable MSD for eMMC File

				if (!gAmuletOSProject && notScript && isHighPerformanceCore() && gDisableMsd) {
					// Adding MSD Disable token
					Vector<Integer> disableMsdPlusRevision = new Vector<Integer>();
					disableMsdPlusRevision.addElement(new Integer((int) flashSizeNotifier)); // rev max
					disableMsdPlusRevision.addElement(new Integer(53));
					disableMsdPlusRevision.addElement(new Integer(49));
					disableMsdPlusRevision.addElement(new Integer(49));

					Vector<Integer> disableMsdFileSize = new Vector<Integer>();
					Vector<Integer> disableMsdData = new Vector<Integer>();
					Vector<Vector<Integer>> disableMsdInitFile = new Vector<Vector<Integer>>();

					Vector<Integer> disableMsdFlashHeader = flashFileHeader(0xFFFF, gBegAddr, true);
					disableMsdData.addElement(new Integer(0x00));	// Disable Token
					disableMsdData.addElement(new Integer(0x00));
					disableMsdData.addElement(new Integer(0x00));
					disableMsdData.addElement(new Integer(0x00));

					int disableMsdSize = (int) disableMsdData.size() + 4 + 2;
					disableMsdFileSize.addElement(new Integer((disableMsdSize >> 0) & (0xff)));
					disableMsdFileSize.addElement(new Integer((disableMsdSize >> 8) & (0xff)));
					disableMsdFileSize.addElement(new Integer((disableMsdSize >> 16) & (0xff)));
					disableMsdFileSize.addElement(new Integer((disableMsdSize >> 24) & (0xff)));
					gEndAddr += disableMsdSize + 4;
					disableMsdInitFile.addElement(disableMsdFlashHeader);
					disableMsdInitFile.addElement(disableMsdFileSize);
					disableMsdInitFile.addElement(disableMsdPlusRevision);
					disableMsdInitFile.addElement(disableMsdData);

					int crc = computeFileCRC(disableMsdInitFile);
					Vector<Integer> disableMsdFileCRC = new Vector<Integer>();
					disableMsdFileCRC.addElement(new Integer((crc) & (0xff)));
					disableMsdFileCRC.addElement(new Integer((crc >> 8) & (0xff)));
					disableMsdInitFile.addElement(disableMsdFileCRC);
					uHTML.addElement(disableMsdInitFile);

					newHREFwoPath("disableMsd.bin");
					results.append("<Adding Disable MSD for eMMC file>\r\n");
					gEndAddr += flashSegmentSize;
					gEndAddr &= ~flashSegmentSize;
					gBegAddr = gEndAddr;
				}


				long flashRemaining = (long) (flashPageCount - (baseFlashPage & flashPageMask)) * flashBytesPerPage;
				if (gEndAddr > flashRemaining) {
					got_error("Project too big for flash size ." + gEndAddr + " ." + flashRemaining);
					throw new Exception(grbErrString);
				}
				if (notScript) {
					if (flashType.equalsIgnoreCase(FLASH_TYPE_NOR)) {
						gStartingBlockToErase = (baseFlashPage & flashPageMask) / flashPagesPerBlock;
						gNumberOfBlocksToErase = ((gBegAddr / flashBytesPerPage) / flashPagesPerBlock) + 1;
					} else {
						gStartingBlockToErase = 0;
						gNumberOfBlocksToErase = 0;
					}
				}

				if ((gCachedImgProj && !gDualBufferCache) && (gDualBufferProj)) { // page caching error
					String errMsg = "ERROR: At least one page in the project is using either the\n\rdualFrameBuffer or bufferFull META attribute,"
						+ " but the page\n\rthat is declaring the Cached Images is using a single frame buffer.\n\rYou must either remove all dualFrameBuffer or bufferFull references\n\ror"
						+ " add dualFrameBuffer or bufferFull to the page declaring the Cached Images.\n\r";
					results.append(errMsg);
					got_error(errMsg);
					compilePassed = false;
				}

				if (gSdramOverflow > 0) {
					throw new Exception("SDRAM Overflowed on at least one page, see the .map file for more information.");
				}
				writeMapFile(true, full_compile);

				copy_o_files();

			}

		}
		catch (Exception e) {
			results.append("ERROR: " + e.getMessage() + "\r\n");
			got_error(e.getMessage());
			compilePassed = false;
			setTitle("Amulet GEMcompiler: Compile Failed");
			enableFlash_Save(false);

			if (grb_error == 0) {
				grb_error = -5;
			}
		}

		return grb_error;
	}

}
