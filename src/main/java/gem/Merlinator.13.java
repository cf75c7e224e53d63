package gem;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import Serialio.SerialConfig;
import Serialio.SerialPortLocal;
import gem.amulet.FlashProgrammer;
import gem.amulet.HTMLObserver;
import gem.amulet.ImageFile;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.File;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class Merlinator extends Frame implements HTMLObserver {

    private boolean reFlash = false;
    public String gOSAdrKey_Value = new String("");
    private boolean gProgramWithoutOSCheck = false;
    boolean HTMLFileLoaded = false;
    boolean notScript = true;
    public SerialConfig serCfg;
    SerialPortLocal sp;
    SerInputStream is;
    SerOutputStream os;
    public int rs232WakeUpIndex = 11;
    byte[] wakeupToProgMsg;
    public static final String FLASH_TYPE_MMC = new String("MMC");
    public int flashBytesPerPage;
    public int flashSizeNotifier;
    public int flashSegmentSize;
    public int flashUpperBitsMask;
    public int flashUpperBitsShift;
    public String flashType;
    public int baseHREF;
    public int baseFlashPage;
    private static int gDispType = 16;
    private boolean gAmuletOSProject;
    public static int grb_error;
    public static String grbErrString;
    public static TextArea results;

    /**
     * Returns the HREF number for f, adding it to vHREF when it is new. Paths are compared as
     * lowercased canonical paths. In an AMULETOS project the number comes from hAbsHREF, and a
     * path missing there throws.
     */
    private int newHREF(File f, int layer)throws Exception    {
        // adds to HREF list, which tracks all files the device will need; return the ID no of this file
        // If the file is already in the HREF list, we just return the existing HREF
        // value; USE getCanonicalPath() only, for {get | new}HREF ops!!

        String fPath;
        if (!vHREF.isEmpty()){
            fPath = f.getCanonicalPath().toLowerCase(java.util.Locale.ENGLISH);
            for(int i = 0; i < vHREF.size(); i++){
                String vFile = vHREF.elementAt(i).getCanonicalPath().toLowerCase(java.util.Locale.ENGLISH);
                String hAbsFile = vHREF.elementAt(i).getCanonicalPath().toLowerCase(java.util.Locale.ENGLISH);
                if (fPath.equals(vFile))  {// Same
                    if (gAmuletOSProject) {
                        if(hAbsHREF.containsKey(hAbsFile))      // retrieve the dir no used in AMULETOS tag and return it
                            return convertInt(hAbsHREF.get(hAbsFile));
                        else throw new Exception("Missing file in AMULETOS tag: " + hAbsFile);
                    }
                    else return i;}
            }
        }

        // Files ending in .ghtml may not exist yet, so they are exempt from this check.
        if(!f.exists() && !f.getName().endsWith(".ghtml")) throw new Exception(
                "Can't find file: " +f.getCanonicalPath());
        fPath = f.getCanonicalPath().toLowerCase(java.util.Locale.ENGLISH);
        // An image file adds one vHREF entry per frame, with consecutive numbers starting from vI.
        // The return value is the number of the first frame.
        if (f instanceof ImageFile){
            int vI = vHREF.size();
            int i = 0;
            if (gAmuletOSProject){
                if(!hAbsHREF.containsKey(fPath)) throw new Exception("Missing file in AMULETOS tag: " + fPath);
                vI = convertInt(hAbsHREF.get(fPath));
            }
            ImageFile vF = (ImageFile)f;
            vF.frames();
            while(vF.hasMoreElements()){
                vHREF.addElement(new ImageFile(f.getCanonicalPath(),vF.nextIndex(),gDispType, layer, vF.compState()));
                vAbsHREF.addElement(new Integer(vI+i++));
            }// new copy of ImageFile as a File
            return vI;
        }
        else {
            File vF = new File(f.getCanonicalPath());
            vHREF.addElement(vF);
            if (gAmuletOSProject) {
                // This lookup runs before the containsKey check, so a path missing from hAbsHREF
                // fails in convertInt rather than with the message below.
                vAbsHREF.addElement(new Integer(convertInt(hAbsHREF.get(fPath))));
                if (hAbsHREF.containsKey(fPath)) return convertInt(hAbsHREF.get(fPath));
                else throw new Exception("Missing file in AMULETOS tag: " + fPath);
            }//retrieve the dir no used in AMULETOS tag and return it;
            else return vHREF.indexOf(vF);// new copy of file as a File
        }
    }
    private int newHREFwoPath(String invisibleFile) throws
                                                            Exception    {
        // adds to HREF list, which tracks all files the device will need; return the ID no of this file
        // If the file is already in the HREF list, we just return the existing HREF value

        String fileName = invisibleFile.toLowerCase(java.util.Locale.ENGLISH);
        if (!vHREF.isEmpty()){
            for(int i = 0; i < vHREF.size(); i++)    {
                String vFile = vHREF.elementAt(i).getCanonicalPath();
                if (fileName.equals(vFile))  {// Same
                    if (gAmuletOSProject) {
                        if(hAbsHREF.containsKey(vFile)) return convertInt(hAbsHREF.get(vFile));
                        else throw new Exception("Missing file in AMULETOS tag: " + vFile);
                    }
                    else return i;}
            }
        }
        File vF = new File(fileName);
        vHREF.addElement(vF);
        if (gAmuletOSProject) {
            if (hAbsHREF.containsKey(fileName)) {
                vAbsHREF.addElement(new Integer(convertInt(hAbsHREF.get(fileName))));
                return convertInt(hAbsHREF.get(fileName));
            }
            else throw new Exception("Missing file in AMULETOS tag: " + invisibleFile);
        }
        else return vHREF.indexOf(vF);// new copy of file as a File
    }
    /**
     * Always appends the image, without checking for a duplicate, and returns its list index.
     */
    private int newHREFCanvas(ImageFile ivF) throws
                                                     Exception    {
        if(ivF.exists()) {
            vHREF.addElement(ivF);
            return vHREF.size() - 1;
        }
        else
            throw(new Exception("Can't find file: "+ ivF.getCanonicalPath()));
    }
    /**
     * Image tiles are matched by file name alone, so two tiles with the same name in different
     * folders share one entry.
     */
    private int newHREFTile(ImageFile ivF) throws
                                                    Exception    {
        if (!vHREF.isEmpty()){
            String fPath = ivF.getName();
            for(int i = 0; i < vHREF.size(); i++) {
                File vFile = vHREF.elementAt(i);
                if (vFile instanceof ImageFile && fPath.equals(((ImageFile)vFile).getName())) //same file name
                    return i;
            }
        }
        if(ivF.exists()) {
            vHREF.addElement(ivF);
            return vHREF.size()-1;
        }
        else {
            throw(new Exception("Can't find file: "+ ivF.getCanonicalPath()));
        }
    }
    /**
     * A lookup only, which never adds. It uses the same lowercased canonical-path comparison as
     * newHREF.
     */
    private int HREFindex(File f) throws
                                            Exception {
        // returns the ID no of this file, or -1 if not found
        // USE getCanonicalPath() only, for {get | new}HREF ops!!
        String fPath;
        if (!vHREF.isEmpty()){
            fPath = f.getCanonicalPath().toLowerCase(java.util.Locale.ENGLISH);
            for(int i = 0; i < vHREF.size(); i++){
                String vFile = vHREF.elementAt(i).getCanonicalPath().toLowerCase(java.util.Locale.ENGLISH);
                if (fPath.equals(vFile))
                    return i;
            }
            return -1;
        }
        else return -1;
    }
    private int newPlayerFont(File f) throws Exception  { // Add to the player font tag list
        // returns the index of the added font file
        if(f.exists()){
            File vF = new File(f.getCanonicalPath());
            vPFont.addElement(vF);
            return vPFont.indexOf(vF);
        }
        else
            throw(new Exception("Can't find file: "+ f.getCanonicalPath()));
    }

    Vector<File> vHREF = new Vector<File>();
    Vector<Integer> vAbsHREF = new Vector<Integer>();// vector of absolute index#s of bins
    Hashtable<String,String> hAbsHREF = new Hashtable<String,String>();// hashtable of absolute index#s
    Vector<File> vPFont = new Vector<File>();

    // flashFileHeader::
    // builds a standard header: directory number, then flash page number, both little endian
    private Vector<Integer> flashFileHeader(int indexHREF, int begAddr, boolean bIsImage) {
        Vector<Integer> flashHeader = new Vector<Integer>();
        int dirNumber;
        if(bIsImage) // index passed in is already the dir index no.
            dirNumber = indexHREF;
        else {
            if (gAmuletOSProject)
                dirNumber = vAbsHREF.elementAt(indexHREF);
            else
                dirNumber = indexHREF + baseHREF;
        }

        // MMC flash takes a plain 16-bit page number: baseFlashPage plus
        // begAddr/flashBytesPerPage. For example, base 10, begAddr 1024 and 256 bytes per page
        // give page 14, sent as bytes 14, 0.
        if(flashType.equalsIgnoreCase(FLASH_TYPE_MMC)) {
            flashHeader.addElement(new Integer(dirNumber & 0xff));        // little endian order
            // dirNumber/256 is not masked, so a directory number of 65536 or more gives a value
            // above 0xff here.
            flashHeader.addElement(new Integer(dirNumber/256));          // little endian order
            int pageNumber = baseFlashPage;
            pageNumber += begAddr/flashBytesPerPage;                    // start of the file
            flashHeader.addElement(new Integer((pageNumber >> 0)&0xff));// little endian order
            flashHeader.addElement(new Integer((pageNumber >> 8)&0xff));
        }
        else {        // upper page bits are handled separately, so header values must be computed
            flashHeader.addElement(new Integer(dirNumber & 0xff));        // little endian order
            flashHeader.addElement(new Integer(dirNumber/256));          // little endian order

            // The upper page bits live in a separate field (flashUpperBitsMask shifted by
            // flashUpperBitsShift), so they are cleared before the page offset is added. Otherwise
            // ordinary addition would run into them.
            int pageNumber = baseFlashPage & ~(flashUpperBitsMask << flashUpperBitsShift);  // save, then zero out the upper bits for normal arithmetic
            int quadNumber = baseFlashPage & (flashUpperBitsMask << flashUpperBitsShift);   // upper bits of the base page
            pageNumber += begAddr/flashBytesPerPage;                   // start of the file
            // Only the low bits of begAddr that fall under flashUpperBitsMask are moved up into
            // the upper field. This is separate from the begAddr/flashBytesPerPage offset added
            // just above.
            int newQuad = (begAddr & flashUpperBitsMask)<<flashUpperBitsShift;  // this is the upper bits only of that page number
            quadNumber += newQuad;  // compute the new quad number value
            // Adding the new upper bits can push the sum above the mask field; when it does, one
            // is carried into the page number. The carry test uses the sum before it is masked
            // back into the field.
            if(quadNumber > (flashUpperBitsMask << flashUpperBitsShift)) pageNumber++;  // carry into the page number
            pageNumber |= (quadNumber & (flashUpperBitsMask << flashUpperBitsShift));       // now merge the unchanged bits into new upper bits

            flashHeader.addElement(new Integer((pageNumber)&0xff));// low byte of flash page #
            flashHeader.addElement(new Integer((pageNumber)/256));   // high byte of flash page #
        }
        return flashHeader;
    }
    // sends binary objects to flash
    private void XmodemBinary(Vector<Vector<?>> resultsV) {
        if(isHighPerformanceCore())
        {

            int begAddr =0;		// tracks the start of the current file's data within the flash
            int endAddr =0; 	// tracks the end of the current file's data within the flash
            int flashIndex = 0;
            int numBytes = 0;
            boolean flashPassed = true;

            // The results area is cleared on every run except the first.
            if(reFlash) results.setText("");
            else reFlash = true;
            // tell user flash programming started
            this.setTitle("Amulet GEMcompiler: Programming Flash...");
            results.append("<Programming Flash...>\r\n");
            try {
                // wake up the board and send the download code
                sendProgramOS(wakeupToProgMsg); // puts module into program mode
                SerialPortLocal xbspl = new SerialPortLocal(serCfg);
                os = new SerOutputStream(xbspl);
                is = new SerInputStream(xbspl);
                is.setRcvTimeout(4000);
                long delay300mSec = System.currentTimeMillis()+300; // wait for module
                // This is a busy-wait of 300 ms to give the module time to switch modes before the
                // port is used.
                while(System.currentTimeMillis() < delay300mSec){}
                StringBuffer keyBuffer = new StringBuffer();

                // Sending 'C' asks the module to reply. A '{'-delimited key means it is in run
                // mode, while letters in b–i, G–H or C mean it is already in program mode.
                os.write('C');
                os.close();
                int temp = is.read();
                boolean gotKey = false;
                while(!gotKey)        {
                    if (temp == '{')         {  // key  was   sent
                        temp = is.read();
                        do {
                            keyBuffer.append((char)temp);
                            temp = is.read();
                        }  while(temp != -1 && temp != '}');
                        gotKey = true;
                    }
                    else if((temp >= 'b'&& temp <= 'i') || (temp >= 'G'&& temp <= 'H') || (temp >='C'&&temp <= 'C')) {
                        gotKey = true;
                        // if programming in program mode, only OS files are allowed to be programmed
                        if (!gAmuletOSProject && notScript && !gProgramWithoutOSCheck) {
                            is.close();
                            throw new Exception(" While in Program Mode, only OS files are allowed to be programmed. \n\r If the latest OS & LCD settings are already programmed into the module, switch module \n\r to Run Mode and hit the reset button.\n\r Otherwise, go to File > Restore Amulet OS to program the module with the current OS.");
                        }
                    }
                    else if (temp == -1) {
                        is.close();
                        try
                        {
                            FlashProgrammer fp = new FlashProgrammer(xbspl,flashSizeNotifier);
                            fp.flashRun();
                            fp.close();
                            xbspl.close();
                            reconcilePort(false); // Reconcile with the external device.
                        }
                        catch(Exception e) {
                            grb_error = -7;
                            got_error("ERROR: " + e.getMessage() + "\r\nNo comm, programming aborted..");
                            throw new Exception(grbErrString);
                        }
                        throw new Exception("No comm, programming aborted...");
                    }
                    else {	temp = is.read(); results.append("."); }
                }
                is.close();
                // The input stream was closed, so the port is opened again before the programmer
                // takes over.
                xbspl = new SerialPortLocal(serCfg);    // re-open the port
                FlashProgrammer fp = new FlashProgrammer(xbspl,flashSizeNotifier);
                for(int u = 0;  u < resultsV.size() && flashPassed; u++)
                {
                    // This assumes resultsV entries line up one-to-one with vHREF entries. An
                    // index beyond vHREF throws, and the outer catch reports that as a failure.
                    String outFile = vHREF.elementAt(u).getName();

                    results.append("<Flashing compiled version of: ");
                    results.append(outFile + ">\r\n");
                    Vector<?> o = resultsV.elementAt(u);
                    int vSize=1;
                    if(HTMLFileLoaded) {
                        // When an HTML file is loaded, element 1 holds the size as four
                        // little-endian bytes. The top bit is cleared so the result stays
                        // non-negative, and a size of zero skips the write.
                        Vector<?> sizeV = (Vector<?>) o.elementAt(1) ;
                        vSize = ((Integer) sizeV.elementAt(0)).intValue();
                        vSize += ((Integer) sizeV.elementAt(1)).intValue()<<8;
                        vSize += ((Integer) sizeV.elementAt(2)).intValue()<<16;
                        vSize += ((Integer) sizeV.elementAt(3)).intValue()<<24 ;
                        vSize &= 0x7fffffff; // clear the high bit
                    }
                    if(vSize > 0)
                    {
                        // There are two entry shapes. One is a single byte[] element that already
                        // includes its header. The other is a list of rows, each either a single
                        // byte[] or a vector of Integer bytes.
                        if( o.size() != 1 || !( o.elementAt(0).getClass()).isArray())
                        {
                            for(int n = 0; n < o.size(); n++)
                            {
                                Vector<?> v = (Vector<?>)o.elementAt(n);
                                int vSizeLocal = v.size();
                                if(vSizeLocal == 1 && v.elementAt(0).getClass().isArray())
                                {
                                    byte[] rs = (byte[]) v.elementAt(0);
                                    fp.write(rs);
                                }
                                else
                                {
                                    //<File Index> parts of header comes back as a single vector element
                                    if(n == 1)
                                    {
                                        flashIndex = ((Integer) v.elementAt(0))
                                                .intValue();
                                        flashIndex += 256*((Integer) v.elementAt(1))
                                                .intValue();
                                    }
                                    fp.write(v);
                                    // In this branch only vector rows add to endAddr. Raw byte
                                    // arrays are written but not counted, so the sizes and totals
                                    // reported here leave them out.
                                    endAddr += v.size();
                                }
                            }
                        }
                        else
                        {
                            byte[] rs = (byte[]) o.elementAt(0);
                            // get index from the dir file
                            flashIndex = (int)rs[0] & 0xff ;
                            flashIndex += ((int)rs[1] & 0xff) << 8;

                            fp.write(rs);
                        }
                        fp.flush();
                        // Four bytes are taken off for the header, so the file size shown is
                        // rough. This is applied even when endAddr was not advanced for this
                        // entry.
                        endAddr -=4;   // Remove header (4 bytes) for rough flash size display.
                    }
                    numBytes += (endAddr-begAddr);
                    results.append("<File Size = ");
                    results.append(String.valueOf(endAddr-begAddr));
                    results.append(">\r\n");
                    // Rounds endAddr to the next segment boundary so the next file starts there.
                    // The ~mask only aligns correctly if flashSegmentSize is one less than a power
                    // of two. For example, size 0xFF and end 0x105 give 0x204 & ~0xFF = 0x200.
                    endAddr += flashSegmentSize;
                    endAddr&=~(flashSegmentSize);
                    begAddr = endAddr;
                } // end for..resultsV
                if(flashPassed)
                { // display programming complete

                    results.append("<Successfully Flashed " + String.valueOf(numBytes) + " bytes, occupying " +
                            String.valueOf(endAddr)+ " bytes in flash.>\r\n");
                    this.setTitle("Amulet GEMcompiler: Flash Programmed");
                    try
                    {
                        // Once every file is written, the module is told to run and the port is
                        // handed back through reconcilePort.
                        fp.flashRun();
                        xbspl.close();
                        fp.close();
                        reconcilePort(false);
                        return;
                    }
                    catch(Exception e)
                    {
                        got_error(e.getMessage());
                        results.append("ERROR:" + e.getMessage() + "\r\n");
                        grb_error = -7;
                        return;
                    }
                }
                else {        // fail message
                    fp.close();
                    results.append("<FLASH PROGRAMMING FAILED!>\r\n");
                    System.out.println("<FLASH PROGRAMMING FAILED!>\r\n");
                    this.setTitle("Amulet GEMcompiler: FLASH PROGRAMMING FAILED");
                    return;
                }
                // Exception thrown flow of control arrives here
            } catch(Exception e) {
                System.out.println("ERROR:" + e.getMessage() + "\r\n");
                results.append("ERROR:" + e.getMessage() + "\r\n");
                got_error(e.getMessage());
                flashPassed = false;
                if(grb_error == 0) grb_error = -7;
            }
        }
        else
        {
            int begAddr =0;		// tracks the start of the current file's data within the flash
            int endAddr =0; 	// tracks the end of the current file's data within the flash
            int flashIndex = 0;
            int numBytes = 0;
            boolean flashPassed = true;
            results.append("CAP7 start of programming\r\n");
            if(reFlash) results.setText("");
            else reFlash = true;
            // tell user flash programming started
            this.setTitle("Amulet GEMcompiler: Programming Flash...");
            results.append("<Programming Flash...>\r\n");
            try {
                // wake up the board and send the download code
                serCfg.setBitRate(rs232WakeUpIndex);
                sendProgramOS(wakeupToProgMsg);
                long delay5Sec = System.currentTimeMillis()+5000; // keep retrying to open the port until this expires
                boolean portOpen = false;
                String excString = "";
                // Opening the port is retried until 5 seconds have passed, because the device may
                // still be switching. The last open error is included in the message if time runs
                // out.
                while(!portOpen) {
                    if(System.currentTimeMillis() > delay5Sec)
                        throw new Exception("Can't open serial port! " + excString);
                    try {
                        sp = new SerialPortLocal(serCfg);
                        portOpen = true;
                    }  catch(Exception poe){ excString = poe.getMessage(); }
                }
                is = new SerInputStream(sp);
                is.setRcvTimeout(2000);
                StringBuffer keyBuffer = new StringBuffer();

                os = new SerOutputStream(sp);
                os.write('C');
                os.close();
                int temp = is.read();
                boolean gotKey = false;
                while(!gotKey)        {
                    if (temp == '{')         {   // key was sent
                        temp = is.read();
                        do     {
                            keyBuffer.append((char)temp);
                            temp = is.read();
                        }  while(temp != -1 && temp != '}');
                        gotKey = true;
                        String keyString = keyBuffer.toString();
                        // the device responded to us with its key string value;
                        // if it does not match the expected one, the OS settings differ
                        if(!gAmuletOSProject && notScript && !keyString.equals(gOSAdrKey_Value)) {
                            is.close();
                            try
                            {
                                sp = new SerialPortLocal(serCfg);  // open the serial port again
                                FlashProgrammer fp = new FlashProgrammer(sp,flashSizeNotifier);
                                fp.flashRun();
                                fp.close();
                                sp.close();
                                reconcilePort(false);
                            }
                            catch(Exception e) {
                                results.append("ERROR:" + e.getMessage() + "\r\n");
                                got_error(e.getMessage());
                                grb_error = -7;
                            }
                            throw new Exception(
                                    " The settings of the OS in the module do not match the settings of the compiled \n\r project. Check the current settings and confirm they are accurate for the module you are \n\r programming. If they are correct, reload the OS on the module by going to File > Restore Amulet OS \n\r and program the OS files before programming this project.");
                        }
                    }
                    else if((temp >= 'b'&& temp <= 'i') || (temp >= 'G'&& temp <= 'H') || (temp >='C'&&temp <= 'C')) {
                        gotKey = true;
                        // if programming in program mode, only OS files are allowed to be programmed
                        if (!gAmuletOSProject && notScript && !gProgramWithoutOSCheck) {
                            is.close();
                            throw new Exception(" While in Program Mode, only OS files are allowed to be programmed. \n\r If the latest OS & LCD settings are already programmed into the module, switch module \n\r to Run Mode and hit the reset button.\n\r Otherwise, go to File > Restore Amulet OS to program the module with the current OS.");
                        }
                    }
                    else gotKey = true; // any other reply, including a receive timeout, ends the wait
                }

                is.close();
                sp = new SerialPortLocal(serCfg);    // re-open the port
                FlashProgrammer fp = new FlashProgrammer(sp,flashSizeNotifier);
                for(int u = 0;  u < resultsV.size() && flashPassed; u++)
                {
                    String outFile = vHREF.elementAt(u).getName();

                    results.append("<Flashing compiled version of: ");
                    results.append(outFile + ">\r\n");
                    Vector<?> o =(Vector<?>)  resultsV.elementAt(u);
                    int vSize=1;
                    if(HTMLFileLoaded)
                    {
                        Vector<?> sizeV = (Vector<?>) o.elementAt(1) ;
                        vSize = ((Integer) sizeV.elementAt(0)).intValue();
                        vSize += ((Integer) sizeV.elementAt(1)).intValue()<<8;
                        vSize += ((Integer) sizeV.elementAt(2)).intValue()<<16;
                        vSize += ((Integer) sizeV.elementAt(3)).intValue()<<24 ;
                        vSize &= 0x7fffffff; // clear the high bit
                    }
                    if(vSize > 0)
                    {
                        if( o.size() != 1 || !( o.elementAt(0).getClass()).isArray())
                        {
                            for(int n = 0; n < o.size(); n++)
                            {
                                Vector<?> v = (Vector<?>) o.elementAt(n);
                                int vSizeLocal = v.size();
                                if(vSizeLocal == 1 && v.elementAt(0).getClass().isArray())
                                {
                                    byte[] rs = (byte[]) v.elementAt(0);
                                    fp.write(rs);
                                    // In this path raw byte arrays do count toward endAddr, so the
                                    // reported sizes include them.
                                    endAddr += rs.length;
                                }
                                else
                                {
                                    //<File Index> parts of header comes back as a single vector element
                                    if(n == 1)
                                    {
                                        flashIndex = ((Integer) v.elementAt(0)).intValue();
                                        flashIndex += 256*((Integer) v.elementAt(1)).intValue();
                                    }
                                    fp.write(v);
                                    endAddr += v.size();
                                }
                            }
                        }
                        else
                        {
                            byte[] rs = (byte[]) o.elementAt(0);
                            // get index from the dir file
                            flashIndex = (int)rs[0] & 0xff ;
                            flashIndex += ((int)rs[1] & 0xff) << 8;

                            fp.write(rs);
                            endAddr +=  rs.length;
                        }
                        fp.flush();
                        endAddr -=4;   // Remove header (4 bytes) for rough flash size display.
                    }
                    numBytes += (endAddr-begAddr);
                    results.append("<File Size = ");
                    results.append(String.valueOf(endAddr-begAddr));
                    results.append(">\r\n");
                    endAddr += flashSegmentSize;
                    endAddr&=~(flashSegmentSize);
                    begAddr = endAddr;
                } // end for..resultsV
                fp.close();
                sp.close();
            } catch(Exception e) {
                System.out.println("ERROR:" + e.getMessage() + "\r\n");
                results.append("ERROR:" + e.getMessage() + "\r\n");
                got_error(e.getMessage());
                flashPassed = false;
                if(grb_error == 0) grb_error = -7;
            }

            // Runs after the try block, so the module is only started once every write has
            // succeeded. A new port is opened because the one used for writing was closed.
            if(flashPassed)			// display programming complete
            {
                results.append("<Successfully Flashed " + String.valueOf(numBytes) + " bytes, occupying " +
                        String.valueOf(endAddr)+ " bytes in flash.>\r\n");
                this.setTitle("Amulet GEMcompiler: Flash Programmed");
                try
                {
                    sp = new SerialPortLocal(serCfg);
                    FlashProgrammer fp = new FlashProgrammer(sp,flashSizeNotifier);
                    fp.flashRun();
                    fp.close();
                    sp.close();
                    reconcilePort(false);
                }
                catch(Exception e)
                {
                    got_error(e.getMessage());
                    results.append("ERROR:" + e.getMessage() + "\r\n");
                    grb_error = -7;
                }
            }
            else {        // fail message
                results.append("<FLASH PROGRAMMING FAILED!>\r\n");
                System.out.println("<FLASH PROGRAMMING FAILED!>\r\n");
                this.setTitle("Amulet GEMcompiler: FLASH PROGRAMMING FAILED");
                return;
            }
        }

    }
}
