package gem;

import gem.amulet.HTMLObserver;
import gem.amulet.ui.GenericWidget;
import gem.amulet.ui.Table;
import gem.amulet.ui.widget;
import java.awt.Frame;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

// The GEMinator building routine.
//   Implements HTMLObserver.
public class Merlinator extends Frame implements HTMLObserver {

    static int runTimeAddress = 0;

    int uiObjCount = 0;
    private boolean writeToFlash = true;
    private boolean gDualBufferCache = true;
    private boolean gCachedImgPage = false;
    private int gTrialState = 0xf0;

    public int guHTMLBufferSize = 64*1024;
    public int guHTMLMaxSize=0; // only increments.
    public static int GEMscriptStackSize = 0;

    Vector<Table> dir = new Vector<Table>();
    Stack<Table> tableStack = new Stack<Table>();
    Vector<GenericWidget> page = new Vector<GenericWidget>();


    public String lcdWidth; 
    public String lcdHeight;
    public String lcdWidthBugFixAddon;
    public static int gSdramTotalSize = 0;
    public static int gSdramUsedByPage = 0;
    public static int gSdramUsedByProject = 0;

    public int flashPageCount;
    public int flashBytesPerPage;
    public int flashPageMask;
    public int flashSizeNotifier;

    StringBuffer defineSB;

    public int baseFlashPage;
    private int gEndAddr;
    private int gSdramOverflow; // counts every overflowed entry written to the map file
    private int screenDraw;
    private int screenTransition;
    private int frameFlags;
    private int responseType;
    private int UARTModifiers;
    private int gBasicStampPage; // only valid in page and not project
    private int gNullTerminatePage; // only valid in page and not project
    private int gUARTDelayPage;// only valid in page and not project
    private int gSlaveAckRspPage; // only valid in page and not project
    private int gSlaveNoRspPage; // only valid in page and not project
    private boolean gStrictModbusTiming; //project only
    private int gNoClearLCDPage; // only valid in page and not project
    private int gInstantTransPage; //only valid in page and not project
    private int gAlphaLCDPage;// only valid in page and not project
    private int gGrayLCDPage;// only valid in page and not project
    private int gDualFBPage;// only valid in page and not project
    private boolean gBackgroundImage;// page only
    private int gBufferFullPage;// only valid in page and not project
    private int gReloadIRPage;// only valid in page and not project
    private int gRotate0Page;// only valid in page and not project
    private int gRotate90Page;
    private int gRotate180Page;
    private int gRotate270Page;
    private int gTDTouchPage;
    private int gBufferFullTypePage;
    private boolean gBasicStampProject;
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
    private boolean gBufferFullProject;
    private boolean gReloadIRProject;
    private boolean gRotate0Project;
    private boolean gRotate90Project;
    private boolean gRotate180Project;
    private boolean gRotate270Project;
    private boolean gTDTouchProject;
    private int gInstantTransProject;
    private int gBufferFullTypeProject;
    private int gServerBaud;
    private int gPreviousBaud;
    private int gServerBaudPage;
    private int gTimeOutRate;
    private int gTimeOutRatePage;
    private int gPaletteIndex;
    private int gPaletteIndexPage;
    public int gBackgroundColor;
    public int gBgColor_useIR;
    public int gBgColor_IR_index;
    public int gColorDepth;
    private OutputStream mapFile;

    public static String grb_currentPage;
    public String grb_currentFullPageName;
    public String grb_currentFullPaletteName;

    public static String grbErrString;
    public boolean grbGEMstudio;
    public static int grbOSRotation;

    /**
     * Builds one page's flash image as an ordered list of byte vectors: size, flash size and
     * revision, header, object directory, one vector per ROMable widget, then a two-byte security
     * CRC. Every count and address written into the header depends on this order. It also writes
     * the page's section of the map file and updates the project-wide SDRAM totals and the largest
     * page size.
     */
    private Vector<Vector<Integer>> objResults(
            String pageName,
            Vector<Integer> flashHeader,
            boolean ghtml)
            throws Exception {

        int tmpFrameFlags = 0;
        int tmpPageFlags = grbOSRotation; //the default rotation is working
        int tmpUARTModifiers = 0;
        int tmpResponseType = 0;
        int tmpScreenTransition = 0;
        int tmpScreenDraw = 0;
        int tmpServerBaud = 0;
        int tmpTimeOutRate = 0;
        int tmpPaletteIndex = 0xffff;

        // Both checks run before any output, so a page with no table, or an unclosed one, fails
        // without writing to the map file or changing SDRAM totals.
        if (dir.isEmpty()) {
            throw new Exception("No <TABLE> tag encountered, all content was ignored.");
        }
        if (!tableStack.empty()) {
            throw new Exception("Missing at least one closing table tag </TABLE>");
        }
        
       
        Vector<Vector<Integer>> resultsV = new Vector<Vector<Integer>>();
        // Offset tracks the address of the next byte, so each object's directory entry holds its
        // real address. The four size bytes are not added here; they are counted again when the
        // size is computed at the end.
        int offset = runTimeAddress;
        int dirIndex = 0;

        // Image maps and the final widget pass must run before the layout, since they can change
        // the widget list that is walked below.
        addImageMaps();
        widgetFinalPass();

        // placeholder for the page size, filled in once all objects are laid out
        Vector<Integer> uHTMLSize = new Vector<Integer>();
        uHTMLSize.addElement(new Integer(0));
        uHTMLSize.addElement(new Integer(0));
        uHTMLSize.addElement(new Integer(0));
        uHTMLSize.addElement(new Integer(0));
        resultsV.addElement(uHTMLSize);

        Vector<Integer> flashSizePlusRevision = new Vector<Integer>();
        flashSizePlusRevision.addElement(new Integer(flashSizeNotifier));
        flashSizePlusRevision.addElement(new Integer(0x35));
        flashSizePlusRevision.addElement(new Integer('1'));
        flashSizePlusRevision.addElement(new Integer('1'));
        resultsV.addElement(flashSizePlusRevision);
        // The four size bytes are not counted in offset here; the final size adds them as the
        // trailing "+ 2" pair.
        offset += flashSizePlusRevision.size();

        // return here when don't need the actual page data.
        if (!writeToFlash) {
            // When flash output is off, only the size placeholder, still zero, and the revision
            // block are returned. No header, map entry, CRC or SDRAM accounting is done.
            return resultsV;
        }

        // The object count is stored as two bytes in the header, so more than 0xffff objects
        // cannot be encoded.
        if (uiObjCount > 0xffff) {
            throw new Exception("ERROR: Object overflow! More than 65,535 different objects on a page.");
        }


        // Page settings: a page value of 2 disables the setting for the page,
        // 1 enables it, otherwise the project setting applies.
        if (gBasicStampPage != 2) {
            if ((gBasicStampProject != true) && (gBasicStampPage != 1)) {
                tmpUARTModifiers |= UARTModifiers;
                tmpResponseType  |= responseType;
            } else {
                // Either setting turned on forces both bits, UART 0x20 and response 0x10,
                // together.
                tmpUARTModifiers |= 0x20;
                tmpResponseType  |= 0x10;
            }
        }

        // a page baud rate of 0xffff means none was given for the page
        if (gServerBaudPage != 0xffff) {
            // A baud is sent only when it differs from the last page's value, and 0 means
            // unchanged. gPreviousBaud carries over between calls, so the order pages are built in
            // matters.
            if (gServerBaudPage != gPreviousBaud) {
                tmpServerBaud = gServerBaudPage;
                gPreviousBaud = gServerBaudPage;
            } else {
                tmpServerBaud = 0;
            }
        } else {
            if (gServerBaud != gPreviousBaud) {
                tmpServerBaud = gServerBaud;
                gPreviousBaud = gServerBaud;
            } else {
                tmpServerBaud = 0; //already there from the previous page
            }
        }

        if (gBackgroundImage || gCachedImgPage) {
            tmpScreenTransition |= 0x02;
        }

        if (gGrayLCDPage != 2) {
            if ((gGrayLCDProject != true) && (gGrayLCDPage != 1)) {
                tmpScreenTransition |= screenTransition;
            } else {
                tmpScreenTransition |= 0x10;
                // Gray mode forces this marker into the background color, and the alpha step below
                // may then alter it.
                gBackgroundColor = 0x80000000;
            }
        }

        if (gAlphaLCDPage != 2) {
            if ((gAlphaLCDProject == true) || (gAlphaLCDPage == 1)) {
                tmpScreenTransition |= 0x10;
                gBackgroundColor = alphaizeBgColor(gBackgroundColor);
            }
        }

        if (gTDTouchPage != 2) {
            if ((gTDTouchProject == true) || (gTDTouchPage == 1)) {
                tmpPageFlags |= 0x01;
            }
        }
        if (gRotate0Page != 2) {
            if ((gRotate0Project == true) || (gRotate0Page == 1)) {
                tmpPageFlags |= 0x20;
            }
        }
        if (gRotate90Page != 2) {
            if ((gRotate90Project == true) || (gRotate90Page == 1)) {
                tmpPageFlags |= 0x04;
            }
        }
        if (gRotate180Page != 2) {
            if ((gRotate180Project == true) || (gRotate180Page == 1)) {
                tmpPageFlags |= 0x08;
            }
        }
        if (gRotate270Page != 2) {
            if ((gRotate270Project == true) || (gRotate270Page == 1)) {
                tmpPageFlags |= 0x10;
            }
        }

        if (gStrictModbusTiming) {
            tmpFrameFlags |= 0x02;
        }

        // Bit 0x02 of the page flags is always set.
        tmpPageFlags |= 0x02;

        if (gGS_DRAW) {
            tmpPageFlags |= 0x80;
        }

        if (gDualBufferCache) {
            // 0x14 means the 90 or 270 rotation bit. Those cases and 180 reserve two frame
            // buffers, while unrotated pages reserve one. For example, width 0x140, addon 0,
            // height 0xF0 and 16-bit color give 320*240*2 = 153600 bytes, or 307200 bytes when
            // doubled.
            if ((tmpPageFlags & 0x14) > 0) {
                // rotated by 90 or 270: width and height swap, two buffers
                gSdramUsedByPage += (2 * ((parseHexInt(lcdHeight)+parseHexInt(lcdWidthBugFixAddon)) *parseHexInt(lcdWidth)*(gColorDepth/8)));
            } else if ((tmpPageFlags & 0x08) > 0) {
                // rotated by 180: two buffers
                gSdramUsedByPage += (2 * ((parseHexInt(lcdWidth)+parseHexInt(lcdWidthBugFixAddon)) *parseHexInt(lcdHeight)*(gColorDepth/8)));
            } else {
                gSdramUsedByPage += (parseHexInt(lcdWidth)+parseHexInt(lcdWidthBugFixAddon)) *parseHexInt(lcdHeight)*(gColorDepth/8);
            }
        }

        if (gDualFBPage != 2) {
            if ((gDualFBProject != true) && (gDualFBPage != 1)) {
                tmpFrameFlags |= frameFlags;
            } else {
                tmpFrameFlags |= 0x01;
                // This must come before the buffer-full block, which then skips its setting.
                gBufferFullPage = 2; // dual frame buffer disables the buffer full setting
            }
        }

        if (gBufferFullPage != 2) {
            if (gBufferFullProject == true) {
                tmpScreenDraw |= gBufferFullTypeProject;
            } else if (gBufferFullPage == 1) {
                tmpScreenDraw |= gBufferFullTypePage;
            } else {
                tmpScreenDraw |= screenDraw;
            }
        }

        if (gNoClearLCDPage != 2) {
            if ((gNoClearLCDProject != true) && (gNoClearLCDPage != 1)) {
                tmpScreenTransition |= screenTransition;
            } else {
                tmpScreenTransition |= 0x08;
            }
        }

        if (gInstantTransPage != 2) {
            if (gInstantTransPage == 1) {
                tmpScreenTransition |= 0x20;
            } else if (gInstantTransProject == 1) {
                tmpScreenTransition |= 0x20;
            }
        }

        if (gReloadIRPage != 2) {
            if (gReloadIRProject == true) {
                tmpScreenDraw |= 0x80;
            } else if (gReloadIRPage == 1) {
                tmpScreenDraw |= 0x80;
            }
        }

        if (gNullTerminatePage != 2) {
            if ((gNullTerminateProject != true) && (gNullTerminatePage != 1)) {
                tmpUARTModifiers |= UARTModifiers;
            } else {
                tmpUARTModifiers |= 0x20;
            }
        }

        if (gSlaveAckRspPage != 2) {
            if ((gSlaveAckRspProject != true) && (gSlaveAckRspPage != 1)) {
                tmpResponseType |= responseType;
            } else {
                tmpResponseType |= 0x04;
            }
        }

        if (gSlaveNoRspPage != 2) {
            if ((gSlaveNoRspProject != true) && (gSlaveNoRspPage != 1)) {
                tmpResponseType |= responseType;
            } else {
                tmpResponseType |= 0x08;
            }
        }

        // a page value of 0xffff means the project value is used
        if (gTimeOutRatePage != 0xffff) {
            tmpTimeOutRate = gTimeOutRatePage;
        } else {
            tmpTimeOutRate = gTimeOutRate;
        }

        if (gPaletteIndexPage != 0xffff) {
            tmpPaletteIndex = gPaletteIndexPage;
        } else {
            tmpPaletteIndex = gPaletteIndex;
        }

        if (gUARTDelayPage != 2) {
            if ((gUARTDelayProject != true) && (gUARTDelayPage != 1)) {
                tmpUARTModifiers |= UARTModifiers;
            } else {
                tmpUARTModifiers |= 0;
            }
        }

        if (gCrcProtocolProject) {
            tmpUARTModifiers |= 0x80;
        }

        // The baud worked out above is always replaced by zero, so the header's three baud bytes
        // are always zero.
        tmpServerBaud = 0;

        Vector<Integer> header = new Vector<Integer>();
        // The first two header bytes are the flash index, low byte first, which is read back
        // below.
        header.addElement(new Integer(flashHeader.elementAt(0).intValue()));
        header.addElement(new Integer(flashHeader.elementAt(1).intValue()));
        // Response type, UART modifiers and frame flags share one byte, so their bit values must
        // not overlap.
        header.addElement(new Integer(tmpResponseType | tmpUARTModifiers | tmpFrameFlags));
        header.addElement(new Integer(tmpTimeOutRate & 0xff));
        header.addElement(new Integer(tmpServerBaud & 0xff));
        header.addElement(new Integer((tmpServerBaud >> 8) & 0xff));
        header.addElement(new Integer((tmpServerBaud >> 16) & 0xff));
        header.addElement(new Integer(tmpPageFlags));
        header.addElement(new Integer(gTrialState));
        header.addElement(new Integer(0xff));
        header.addElement(new Integer(tmpPaletteIndex & 0xff)); // palette index
        header.addElement(new Integer((tmpPaletteIndex >> 8) & 0xff));

        // Multi-byte header fields are little-endian, with the low byte first.
        header.addElement(new Integer(guHTMLBufferSize & 0xff));
        header.addElement(new Integer((guHTMLBufferSize >> 8) & 0xff));
        header.addElement(new Integer((guHTMLBufferSize >> 16) & 0xff));
        header.addElement(new Integer((guHTMLBufferSize >> 24) & 0xff));

        header.addElement(new Integer(gBgColor_useIR));
        header.addElement(new Integer(gBgColor_IR_index));
        header.addElement(new Integer(0xFF));
        header.addElement(new Integer(0x00));

        header.addElement(new Integer(gBackgroundColor & 0xff));
        header.addElement(new Integer((gBackgroundColor >> 8) & 0xff));
        header.addElement(new Integer((gBackgroundColor >> 16) & 0xff));
        header.addElement(new Integer((gBackgroundColor >> 24) & 0xff));

        header.addElement(new Integer(tmpScreenDraw | tmpScreenTransition));
        header.addElement(new Integer(gColorDepth & 0xff));
        // The object count is stored low byte first. It fits in two bytes because of the overflow
        // check above.
        header.addElement(new Integer(uiObjCount & 0xff));
        header.addElement(new Integer((uiObjCount >> 8) & 0xff));

        offset += header.size();
        resultsV.addElement(header);

        Vector<Integer> objDir = new Vector<Integer>();
        // Every entry is zeroed now and filled in as widgets are laid out, so offsets after the
        // directory are already known. Non-ROMable widgets leave their entry zero.
        for (int i = 0; i < uiObjCount; i++) {
            // reserve one 4-byte directory entry per object
            objDir.addElement(new Integer(0));
            objDir.addElement(new Integer(0));
            objDir.addElement(new Integer(0));
            objDir.addElement(new Integer(0));
        }
        offset += objDir.size();
        resultsV.addElement(objDir);

        int flashIndex = flashHeader.elementAt(0).intValue();
        flashIndex += flashHeader.elementAt(1).intValue() << 8;

        int SDRAMPageTotal = 0;

        // Flash free space runs from the base page to the end of the device, less the end address
        // and 4 more bytes, floored at 0. For example, 1024 pages of 256 bytes from page 0 with
        // gEndAddr 0x1000 leaves 262144 - 4100 = 258044 bytes.
        long flashRemaining = ((long) (flashPageCount - (baseFlashPage & flashPageMask)) * flashBytesPerPage);
        if (flashRemaining > (gEndAddr + 4)) {
            flashRemaining -= (gEndAddr + 4);
        } else {
            flashRemaining = 0;
        }

        // map file: page title
        defineSB = new StringBuffer(pageName + " (GEM page)    Flash Index = 0x" +
                Integer.toHexString(flashIndex) + "\r\n");
        mapFile.write(defineSB.toString().getBytes());

        defineSB = new StringBuffer();
        for (int i = 0; i < pageName.length(); i++) {
            defineSB.append("=");
        }
        defineSB.append("\r\n");
        mapFile.write(defineSB.toString().getBytes());

        defineSB = new StringBuffer("      Object Name               Object Type            Flash Used (Remaining)    SDRAM Used (Remaining)\r\n");
        defineSB.append("      -----------               -----------            ----------------------    ----------------------\r\n");
        mapFile.write(defineSB.toString().getBytes());
        
        defineSB = new StringBuffer("      PAGE HEADER                                                                                                            \r\n");
        // The insert positions 55, 66, 81 and 92 are the columns of the table heading. Each line
        // is padded with spaces, so inserting text keeps the columns lined up.
        defineSB.insert(55, "0x" + Integer.toHexString(offset));
        if (flashRemaining > offset) {
            defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining - offset) + ")");
        } else {
            // gSdramOverflow counts flash overflows as well as SDRAM ones, once for each line
            // marked overflowed.
            gSdramOverflow++;
            defineSB.insert(66, "(overflowed)");
        }
        mapFile.write(defineSB.toString().getBytes());
        
        StringBuffer linkString = new StringBuffer();
        linkString.append("0=" + grb_currentFullPageName + "\r\n");
        linkString.append("12=" + grb_currentFullPageName + "\r\n");
        // This compares references, so it is true for any string not identical to the literal.
        if (grb_currentFullPaletteName != "") {
            linkString.append("22=" + grb_currentFullPaletteName + "\r\n");
        }
        
        int sdramAddedToProject = 0;
        Enumeration<GenericWidget> pages = page.elements(); // for each object on a page
        while (pages.hasMoreElements()) {
            widget w = pages.nextElement();
            if (w.isROMable()) { //some widgets should not be ROMable.
                Vector<Integer> b =null;
                VectorString vs = w.toBytesLink(offset, this);
                // This compares references. Widgets whose link result is "not yet" fall back to
                // toBytes and add nothing to the link text.
                if (vs.s != "not yet") {
                     b = vs.v;
                     linkString.append(vs.s);
                } else {
                    b = w.toBytes(offset, this);
                }
                resultsV.addElement(b);
                // Each directory entry is kind, then address bits 16 to 23, then 0 to 7, then 8 to
                // 15. This is not the little-endian order used in the header.
                objDir.setElementAt(w.UIObjectKind(), dirIndex++);
                objDir.setElementAt(new Integer((offset >> 16) & 0xff), dirIndex++);
                objDir.setElementAt(new Integer((offset >> 0) & 0xff), dirIndex++);
                objDir.setElementAt(new Integer((offset >> 8) & 0xff), dirIndex++);
                offset += b.size();
                //Total up all the SDRAM widget sizes
                int currSDRAMUse = w.getSDRAMUsage(gColorDepth);
                SDRAMPageTotal += currSDRAMUse;
                gSdramUsedByPage += currSDRAMUse;
                // cached image objects also count toward the project's SDRAM use
                if (w.UIObjectKind() == 0x22
                        || w.UIObjectKind() == 0x21
                        || w.UIObjectKind() == 0x28
                        || w.UIObjectKind() == 0x2d) {
                    sdramAddedToProject += currSDRAMUse;
                    if (gSdramTotalSize < (gSdramUsedByProject + gSdramUsedByPage)) {
                        got_error("SDRAM overflowed by 0x" + Integer.toHexString((gSdramUsedByProject + gSdramUsedByPage) - gSdramTotalSize) + " bytes due to cached images. Need larger SDRAM or less cached images.\n\r");
                        throw new Exception(grbErrString);
                    }
                }
                defineSB = new StringBuffer("      " + stringLimited(w.getObjectName(), 24) + "                                                                                             \r\n");
                defineSB.insert(32, w.getObjectType());
                defineSB.insert(55, "0x" + Integer.toHexString(b.size()));
                if (flashRemaining > offset) {
                    defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining - offset) + ")");

                } else {
                    gSdramOverflow++;

                    defineSB.insert(66, "(overflowed)");

                }
                defineSB.insert(81, "0x" + Integer.toHexString(currSDRAMUse));
                if (gSdramTotalSize > (gSdramUsedByProject + (gSdramUsedByPage))) {
                    defineSB.insert(92, "(0x" + Integer.toHexString(gSdramTotalSize - (gSdramUsedByProject + (gSdramUsedByPage))) + ")");
                } else {
                    defineSB.insert(92, "(overflowed)");
                    gSdramOverflow++;
                }
                mapFile.write(defineSB.toString().getBytes());
            }
        }
         //write out the .d file
         if (grb_currentPage.equals(pageName)) {
             saveLinkPage(grb_currentPage+".d", linkString.toString());
         }
        
        
        defineSB = new StringBuffer("      PAGE FOOTER                                                                                                            \r\n");
        // The footer is 2 bytes, which are included in offset + 2 and in the size below.
        defineSB.insert(55, "0x" + Integer.toHexString(0x2));
        if (flashRemaining > offset) {
            defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining - (offset + 2)) + ")");
        } else {
            gSdramOverflow++;
            defineSB.insert(66, "(overflowed)");
        }
        mapFile.write(defineSB.toString().getBytes());

        defineSB = new StringBuffer("                                                       ----------------------    ----------------------\r\n");
        mapFile.write(defineSB.toString().getBytes());
        defineSB = new StringBuffer("                                               Totals                                                  \r\n");
        defineSB.insert(55, "0x" + Integer.toHexString(offset + 2));
        if (flashRemaining > offset + 2) {
            defineSB.insert(66, "(0x" + Long.toHexString(flashRemaining - (offset + 2)) + ")");
        } else {
            gSdramOverflow++;
            defineSB.insert(66, "(overflowed)");
        }
        defineSB.insert(81, "0x" + Integer.toHexString(SDRAMPageTotal));
        if (gSdramTotalSize > (gSdramUsedByProject + (gSdramUsedByPage))) {
            defineSB.insert(92, "(0x" + Integer.toHexString(gSdramTotalSize - (gSdramUsedByProject + (gSdramUsedByPage))) + ")");
        } else {
            defineSB.insert(92, "(overflowed)");
            gSdramOverflow++;
        }

        defineSB.append("\r\n\r\n");
        mapFile.write(defineSB.toString().getBytes());

        // This is added only after every widget has been laid out, so a thrown error leaves the
        // project total as it was.
        gSdramUsedByProject += sdramAddedToProject;

        // The size counts everything after the run-time address plus the 2-byte footer and the
        // 2-byte CRC.
        int uSize = offset - runTimeAddress + 2 + 2;
        // the top bit of the stored size marks a gHTML page
        if (ghtml) {
            // The stored size carries the flag bit, but the max-size check below uses the value
            // without it.
            uSize += 0x80000000;
        }

        uHTMLSize.setElementAt(new Integer(uSize & 0xff), 0);
        uHTMLSize.setElementAt(new Integer((uSize >> 8) & 0xff), 1);
        uHTMLSize.setElementAt(new Integer((uSize >> 16) & 0xff), 2);
        uHTMLSize.setElementAt(new Integer((uSize >> 24) & 0xff), 3);

        if (ghtml) {
            uSize &= 0x7fffffff;
        }

        // The CRC covers resultsV before the CRC itself is appended, so it includes the filled-in
        // size bytes.
        int precrc = computeSecureCRC(resultsV);
        byte[] rawSecurityByte = loadSecurityBytes();
        int secCrc = addToCRC(rawSecurityByte, 20, precrc + 0x1234);

        Vector<Integer> securityCRC = new Vector<Integer>();
        securityCRC.addElement(new Integer(secCrc & 0xff));
        securityCRC.addElement(new Integer((secCrc >> 8) & 0xff));
        resultsV.addElement(securityCRC);
        // guHTMLMaxSize only grows, so a single large page keeps the buffer check failing for
        // every later page.
        if (uSize > guHTMLMaxSize) {
            guHTMLMaxSize = uSize;
        }

        // 4096 bytes of headroom plus the script stack must fit in the buffer.
        if (((guHTMLMaxSize + 4096 + GEMscriptStackSize) > guHTMLBufferSize)) {

            // The suggested size adds 8191 and clears the low byte. For example, a max of 0x10000
            // with no stack gives 0x11fff, which becomes 0x11f00.
            int betterMaxSize = (guHTMLMaxSize + 8191 + GEMscriptStackSize) & 0xffff00; //give 8K of margin

            got_error("Size of page buffer must be increased to at least 0x" + Integer.toHexString(betterMaxSize) + "\n\r" +
                    "Set Page Buffer Size to 0x" + Integer.toHexString(betterMaxSize) + " in Miscellaneous tab within Project Properties.\n\r"
                    + Integer.toHexString(GEMscriptStackSize));
            // GEM studio builds report grbErrString. Other builds report the META tag to use
            // instead.
            if (grbGEMstudio) {
                throw new Exception(grbErrString);
            } else {
                throw new Exception("Size of uHTML buffer must be increased to at least 0x" + Integer.toHexString(betterMaxSize) + "\n\r" +
                        "Use <META name=\"Amulet\" content=\"uHTMLBufferSize=0x" + Integer.toHexString(betterMaxSize) + "\">\n\r");
            }
        }
        return resultsV;
    }

}
