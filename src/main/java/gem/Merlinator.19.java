package gem;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import Serialio.SerialConfig;
import Serialio.SerialPortLocal;
import gem.amulet.FlashProgrammer;
import gem.amulet.HTMLObserver;
import java.awt.Frame;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.Vector;

public class Merlinator extends Frame implements HTMLObserver {


    /***************************************************************************
     *                               Members
     **************************************************************************/
    public int LCD_CONFIG_COUNT;

    public String userConfigPath = new String("");

    public SerialConfig serCfg;
    SerialPortLocal sp;

    public int rs232WakeUpIndex = 11;

    byte[] wakeupToProgMsg;


    /*********************************
     * LCD Config Variables
     *********************************/
    public String
    lcdWidth,
    lcdHeight,
    lcdFramePixelWidth;


    /*********************************
     * Touch Screen Config Variables
     *********************************/
    public String
    tpBx,
    tpBy,
    tpMx128,
    tpMy128,
    tpCalibration,
    tpHuntDelay,
    tpHuntDelayTouched,
    tpReadDelay,
    tpRotation,
    tpTouchFlipped,
    tpTouchSwap,
    tpThreshold,
    tpWatchdogEnable,
    tpWatchdogReset,
    tpFingerThreshold,
    tpNoiseThreshold;

    public static String
    tpType = new String("4");

    /**************************************
     * Alternate Touch Screen Config Types
     **************************************/
    public String
    alt_tpBx,
    alt_tpBy,
    alt_tpMx128,
    alt_tpMy128,
    alt_tpType,
    alt_tpTouchFlipped;

    /*********************************
     * ADC Config Variables
     *********************************/
    public String
    adcPrescaler,
    adcStartup,
    adcSHTime;

    /*********************************
     * Flash Size Variable
     *********************************/

    public int flashSizeNotifier;

    /*********************************
     * LCD Config Array
     *********************************/
    public int lcdCfg[];


    /*********************************
     * Touch Calibration Config Array
     *********************************/
    public int tCalCfg[];



    // Flash end address, ICE switch and colour depth used for the OS lookup key
    private int gEndAddr;
    private boolean  gEnableICE;
    public int gColorDepth;
    public static int grb_error;
    public FlashProgrammer grb_fp;



    /*************************************************************************
     *                              Methods
     ************************************************************************/

    int power(int x, int y) {

        // Starts from x, so any y of 1 or less returns x itself, not 1. Overflow wraps silently.
        int z = x;
        for (int i=1; i < y; i++) {
            z *= x;
        }
        return z;

    }

    /**
     * Packs the touch settings into tCalCfg as bytes, indexes 0 through 31. Sixteen-bit values are
     * stored low byte first. For example, 0x1234 becomes [0x34, 0x12]. tCalCfg must hold at least
     * 32 entries, and every touch string used must be non-null.
     */
    public void updateTCalSettings() {
        int t;

        //get bx
        int bx = parseHexInt(tpBx);
        tCalCfg[0] = (bx & 0x00ff);
        tCalCfg[1] = ((bx & 0xff00) >> 8);

        //get by
        t = parseHexInt(tpBy);
        tCalCfg[2] = (t & 0x00ff);
        tCalCfg[3] = ((t & 0xff00) >> 8);

        //get mx128
        t = parseHexInt(tpMx128);
        tCalCfg[4] = (t & 0x00ff);
        tCalCfg[5] = ((t & 0xff00) >> 8);

        //get my128
        t = parseHexInt(tpMy128);
        tCalCfg[6] = (t & 0x00ff);
        tCalCfg[7] = ((t & 0xff00) >> 8);

        // This config field's interpretation changes based on the type of touch screen used
        if(alt_tpType.equals("0")) {
            // get tpHuntDelay
            t = parseHexInt(tpHuntDelay);
            tCalCfg[8] = (t & 0x00ff);
            tCalCfg[9] = ((t & 0xff00) >> 8);

            // get tpHuntDelayTouched
            t = parseHexInt(tpHuntDelayTouched);
            tCalCfg[10] = (t & 0x00ff);
            tCalCfg[11] = ((t & 0xff00) >> 8);

            // get tpReadDelay
            t = parseHexInt(tpReadDelay);
            tCalCfg[12] = (t & 0x00ff);
            tCalCfg[13] = ((t & 0xff00) >> 8);

            // get tpThreshold
            t = parseHexInt(tpThreshold);
            tCalCfg[14] = (t & 0x00ff);

            // get adcPrescaler
            t = parseHexInt(adcPrescaler);
            tCalCfg[15] = t & 0x00ff;

            // get adcStartup
            t = parseHexInt(adcStartup);
            tCalCfg[16] = t & 0x00ff;

            // get adcSHTime
            t = parseHexInt(adcSHTime);
            tCalCfg[17] = t & 0x00ff;
        }
        else {
            // get alt_tpBx
            bx = parseHexInt(alt_tpBx);
            tCalCfg[8] = (bx & 0x00ff);
            tCalCfg[9] = ((bx & 0xff00) >> 8);

            //get by
            t = parseHexInt(alt_tpBy);
            tCalCfg[10] = (t & 0x00ff);
            tCalCfg[11] = ((t & 0xff00) >> 8);

            //get mx128
            t = parseHexInt(alt_tpMx128);
            tCalCfg[12] = (t & 0x00ff);
            tCalCfg[13] = ((t & 0xff00) >> 8);

            //get my128
            t = parseHexInt(alt_tpMy128);
            tCalCfg[14] = (t & 0x00ff);
            tCalCfg[15] = ((t & 0xff00) >> 8);

            // get tpType
            t = parseHexInt(alt_tpType);
            // Stored without masking, so a parsed value above 0xff is kept whole rather than cut
            // to one byte.
            tCalCfg[16] = (t);

            // get touch flipped config
            int flip_config = 0;
            // Any value other than "x", "y" or "both", whatever the case, leaves flip at 0.
            if(alt_tpTouchFlipped.equalsIgnoreCase("x")) {
                flip_config = 0x0001;
            }
            else if(alt_tpTouchFlipped.equalsIgnoreCase("y")) {
                flip_config = 0x0002;
            }
            else if(alt_tpTouchFlipped.equalsIgnoreCase("both")) {
                flip_config = 0x0003;
            }

            tCalCfg[17] = (flip_config);
        }


        int enabled_value = 0xff;
        // Only "false", in any case, clears the byte. Any other value, including an unexpected
        // string, gives 0xff.
        if(tpWatchdogEnable.equalsIgnoreCase("false")) {
            enabled_value = 0x00;
        }
        tCalCfg[18] = enabled_value; //enabled_value(byte)

        // get touch flipped config
        int flip_config = 0;
        if(tpTouchFlipped.equalsIgnoreCase("x")) {
            flip_config = 0x0001;
        }
        else if(tpTouchFlipped.equalsIgnoreCase("y")) {
            flip_config = 0x0002;
        }
        else if(tpTouchFlipped.equalsIgnoreCase("both")) {
            flip_config = 0x0003;
        }

        tCalCfg[19] = (flip_config); //flip_config(byte)

        //get watchdog reset
        t = parseHexInt(tpWatchdogReset);
        tCalCfg[20] = (t & 0x00ff);
        tCalCfg[21] = ((t & 0xff00) >> 8);

        // get touch screen rotation
        int rot_config = 0x0020;
        if(tpRotation.equalsIgnoreCase("0")) {
            rot_config = 0x0020;
        }
        else if(tpRotation.equalsIgnoreCase("90")) {
            rot_config = 0x0004;
        }
        else if(tpRotation.equalsIgnoreCase("180")) {
            rot_config = 0x0008;
        }
        else if(tpRotation.equalsIgnoreCase("270")) {
            rot_config = 0x0010;
        }

        tCalCfg[22] = (rot_config);

        // get touch swap info
        int swap_config = 0x0000;
        // Only "swapxy", in any case, sets bit 0x80. Every other value leaves the byte at 0.
        if (tpTouchSwap.equalsIgnoreCase("swapxy")) swap_config |= 0x0080;
        tCalCfg[23] = (swap_config);

        //get tpCalibration
        t = parseHexInt(tpCalibration);
        tCalCfg[24] = (t & 0x00ff);

        // get tpType
        t = parseHexInt(tpType);
        tCalCfg[25] = (t);

        // bytes 26 and 27 are always written as zero
        tCalCfg[26] = 0;
        tCalCfg[27] = 0;

        // finger touch threshold
        tCalCfg[28] = parseHexInt(tpFingerThreshold);
        // finger noise threshold
        tCalCfg[29] = parseHexInt(tpNoiseThreshold);

        // With ICE enabled, 0x514 is written low byte first: 0x14 goes into byte 30 and 0x05 into
        // byte 31.
        int ice_config = 0x0;
        if(gEnableICE) {
        	ice_config = 0x514;
        }
        tCalCfg[30] = (ice_config & 0x00ff);
        tCalCfg[31] = ((ice_config & 0xff00) >> 8);

    }


    /*******************************************************************************
     * closes the streams
     *******************************************************************************/
    private void closeStreams(SerOutputStream osClose, SerInputStream isClose) throws Exception {
        // Closes the output stream, then the input stream, then the port. An exception from an
        // earlier close skips the later ones.
        osClose.close();
        isClose.close();
        sp.close();

    }

    public void flashLCDCfg() throws Exception {
        int lcdCurrAddr = 0;
        Vector<Integer>
        flashSizePlusRevision   = new Vector<Integer>();

        // addElement the flash size first, followed by the revision bytes
        flashSizePlusRevision.addElement(new Integer(flashSizeNotifier));
        flashSizePlusRevision.addElement(new Integer(53));
        flashSizePlusRevision.addElement(new Integer(49));
        flashSizePlusRevision.addElement(new Integer(49));

        // update the LCD config variables
        updateLCDSettings();

        // get the stream from the cfgOSAddress file


        FileInputStream tempStream = get_FileInputStream(userConfigPath.concat("cfgOSAddress.ini"));


        // create the Properties object
        Properties amOSAddress    = new Properties();
        amOSAddress.clear();

        // load cfgAddress file into Props
        amOSAddress.load(tempStream);

        tempStream.close();

        // flash size notifier as a character for the address key



        String tt = Integer.toHexString((int)flashSizeNotifier);
        // The flash size value becomes a single character in the lookup key. It round-trips
        // through hex, so 0x41 yields 'A'. The key then reads like
        // "OS_5111_A_<depth>_<width>_<height>_LCD".
        char cc=(char)Integer.parseInt(tt,16);

        String lcdAddrKey = new StringBuilder("OS_5111_").append(cc).append("_").append(gColorDepth).append("_")
                .append(lcdWidth).append("_").append(lcdHeight).append("_LCD").toString();

        // A missing key means the loaded OS address table has no entry for this size, colour depth
        // and resolution combination, so nothing is written.
        if (amOSAddress.containsKey(lcdAddrKey))
            lcdCurrAddr = convertInt((String)amOSAddress.get(lcdAddrKey));
        else
            throw new Exception("Must Restore Amulet OS from File menu\n\r");

        Vector<Integer> flashHeader = flashFileHeader(3, lcdCurrAddr, true); // absolute index

        Vector<Integer>
            lcdCfgData              = new Vector<Integer>(),
            fileSize                = new Vector<Integer>();
        Vector<Vector<Integer>>
            lcdCfgFile              = new Vector<Vector<Integer>>();


        // Only the first LCD_CONFIG_COUNT entries are copied, so lcdCfg must hold at least that
        // many.
        for (int i = 0 ; i < LCD_CONFIG_COUNT; i++) {

            lcdCfgData.addElement(new Integer(lcdCfg[i]));
        }

        // Length counted into the size field: the config bytes plus the 4 bytes of flash size and
        // revision plus the 2-byte CRC. With 20 config entries this gives 26.
        int lcSize = lcdCfgData.size() + 4 + 2;
        fileSize.addElement(new Integer((int)lcSize&0xff));
        fileSize.addElement(new Integer((int)(lcSize>>8)&0xff));
        fileSize.addElement(new Integer((int)(lcSize>>16)&0xff));
        fileSize.addElement(new Integer((int)(lcSize>>24)&0xff));

        // The end address advances by the counted size plus the 4-byte size field itself. For a
        // size of 26 it moves on by 30.
        gEndAddr += (lcSize + 4);

        lcdCfgFile.addElement(flashHeader);
        lcdCfgFile.addElement(fileSize);
        lcdCfgFile.addElement(flashSizePlusRevision);
        lcdCfgFile.addElement(lcdCfgData);

        int crc = computeFileCRC(lcdCfgFile);

        Vector<Integer> fileCRC = new Vector<Integer>();

        fileCRC.addElement(new Integer(crc&0xff));
        fileCRC.addElement(new Integer((crc>>8)&0xff));

        // The wake-up message is sent before the port is reopened at the wake-up bit rate.
        sendProgramOS(wakeupToProgMsg);

        // reopen the port at the wake-up bit rate, retrying for up to five seconds
        this.serCfg.setBitRate(rs232WakeUpIndex);
        try {
            long delay5Sec = (System.currentTimeMillis() + 5000L);
            boolean portOpen = false;
            // Opening is retried in a busy loop until it succeeds. Once the current time passes
            // the 5000 ms deadline, it gives up with an exception.
            while (!portOpen) {
                if (System.currentTimeMillis() > delay5Sec) throw new Exception("Can't open serial port");
                try {
                    this.sp = new SerialPortLocal(this.serCfg);
                    portOpen = true;
                }
                // keep trying on failure
                catch (Exception e) {}
            }

            grb_fp = new FlashProgrammer(this.sp, flashSizeNotifier);
        }
        catch (Exception ioe) {
            // close all the streams, if possible
            try {
                grb_fp.close();
            }
            catch (Exception e) {}
            try {
                this.sp.close();
            }
            catch (Exception e) {}

            grb_error = -7;
            got_error("Flash Error:");
        }

        // reset the flash progammer and write all the LCD config data
        FlashProgrammer fp = new FlashProgrammer(this.sp, flashSizeNotifier);
        // The write order must match the order used for the CRC: header, size, flash size and
        // revision, then data. The CRC itself goes last and is not part of its own input.
        fp.write(flashHeader);              // write fileHeader
        fp.write(fileSize);                 // write fileSize (4B)
        fp.write(flashSizePlusRevision);    // write flash size and revision (4B)
        fp.write(lcdCfgData);               // write LCD config data
        fp.write(fileCRC);                  // write crc (2B)
        fp.flush();
        fp.close();
        sp.close();
    }


    private int bppInFrameBuffer() {
        // maps the frame pixel width to the pixel format code, defaulting to 8 bpp
        int pf = 0;

        int bpp_1 = 0;
        int bpp_2 = 1;
        int bpp_4 = 2;
        int bpp_8 = 3;
        int bpp_16 = 4;
        int bpp_24 = 5;
        int bpp_32 = 6;

        // Exact string match. Any unlisted width, such as "12", falls back to the 8 bpp code 3.
        if(lcdFramePixelWidth.equals("1"))  { pf |= bpp_1; }
        else if(lcdFramePixelWidth.equals("2"))  { pf |= bpp_2; }
        else if(lcdFramePixelWidth.equals("4"))  { pf |= bpp_4; }
        else if(lcdFramePixelWidth.equals("8"))  { pf |= bpp_8; }
        else if(lcdFramePixelWidth.equals("16")) { pf |= bpp_16; }
        else if(lcdFramePixelWidth.equals("24")) { pf |= bpp_24; }
        else if(lcdFramePixelWidth.equals("32")) { pf |= bpp_32; }
        else { pf |= bpp_8; }

        return pf;
    }

}
