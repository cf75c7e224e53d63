package gem;
import Serialio.SerialConfig;
import Serialio.SerialPortLocal;
import gem.amulet.FlashProgrammer;
import gem.amulet.HTMLObserver;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Main window of the compiler. It also implements HTMLObserver, and main() can build it hidden for
 * command-line-only runs.
 */
public class Merlinator extends Frame implements HTMLObserver {

    public String amuletPath = new String("");
    Vector<Vector<?>> uHTML = new Vector<Vector<?>>();

    public static String clBackLight;
    public static String clBitRate;
    public static String clBitsPerClk;
    public static String clCalibrate;
    public static String clCommPort;
    public static String clContrast;
    public static String clFileName;
    public static String clFlashSize;
    public static String clFreq;
    public static String clHeight;
    public static String clPolarity;
    public static String clWakeUpRate;
    public static String clWidth;
    public static boolean clHelp;
    public static boolean clNoWindows;
    public static boolean clProgram;
    public static boolean clSavePDB;
    public static boolean clSaveUHT;

    public SerialConfig serCfg;
    public String compilerColorBackground;
    public String compilerColorText;
    public String compilerColorFrame;
    public String compilerMinFrame;
    public String compilerPdbBtnEnabled;
    public int flashSizeNotifier;
    boolean imageCapture;
    private Hashtable<String, String> hVariables;
    private ArrayList<String> hVarTrueOrder;
    private boolean gSaveForGEMPlayer;
    private boolean flash_SaveState;
    public static String grbErrString;
    public boolean grbGEMstudio;
    boolean fComponentsAdjusted;
    Button btnFlash;
    Button btnRun;
    Button btnPDB;
    Button btnUHT;
    public static TextArea results;
    MenuItem miOpen;
    MenuItem miOpenOne;
    MenuItem miRestoreAmuletOS;
    MenuItem miRecompile;
    MenuItem miFile_1;
    MenuItem miFile_2;
    MenuItem miFile_3;
    MenuItem miFile_4;
    MenuItem miFile_5;
    MenuItem miSaveUHTas;
    MenuItem miSavePDBas;
    MenuItem miSaveUHT;
    MenuItem miSavePDB;
    MenuItem miUploadImage;
    MenuItem miWake;
    MenuItem miProgram;
    MenuItem miExit;
    MenuItem miRS232;
    MenuItem miFlashSize;
    MenuItem miSDRAM;
    MenuItem miPreferences;
    MenuItem miLCD;
    MenuItem miTFT;
    MenuItem miHelp;
    MenuItem miUpdate;
    MenuItem miAbout;
    MenuItem miRx;

    /**
     * With no arguments the window opens with the no-argument constructor. Otherwise the switches
     * are parsed into the static cl* fields before the window is built, so the constructor can
     * read them.
     */
    public static void main(String[] args) {
        if (args.length > 0) {
            // anything that is not a recognised switch is part of the file name
            StringBuffer tmpFileName = new StringBuffer();
            // Order matters because several switches share a prefix. "/COM" and the exact "/CAL"
            // and "/NOCAL" are tested before the generic "/C" prefix, so "/COM3" is not read as
            // contrast "OM3". Prefix tests are case-sensitive, but exact-match switches ignore
            // case.
            for (int i = 0; i < args.length; i++) {
                String tmpArg = args[i];
                if (tmpArg.equalsIgnoreCase("/?"))
                    clHelp = true;
                else if (tmpArg.startsWith("/B") && tmpArg.length() > 2)
                    clBackLight = tmpArg.substring(2);
                else if (tmpArg.startsWith("/D") && tmpArg.length() > 2)
                    clBitRate = tmpArg.substring(2);
                else if (tmpArg.startsWith("/COM"))
                    clCommPort = tmpArg.substring(1);
                else if (tmpArg.equalsIgnoreCase("/CAL"))
                    clCalibrate = "true";
                else if (tmpArg.equalsIgnoreCase("/NOCAL"))
                    clCalibrate = "false";
                else if (tmpArg.startsWith("/C") && tmpArg.length() > 2)
                    clContrast = tmpArg.substring(2);
                else if (tmpArg.startsWith("/F") && tmpArg.length() > 2)
                    clFreq = tmpArg.substring(2);
                else if (tmpArg.startsWith("/H") && tmpArg.length() > 2)
                    clHeight = tmpArg.substring(2);
                else if (tmpArg.startsWith("/K") && tmpArg.length() > 2)
                    clBitsPerClk = tmpArg.substring(2);
                else if (tmpArg.equalsIgnoreCase("/NW"))
                    clNoWindows = true;
                else if (tmpArg.equalsIgnoreCase("/P"))
                    clProgram = true;
                else if (tmpArg.equalsIgnoreCase("/SPDB"))
                    clSavePDB = true;
                else if (tmpArg.equalsIgnoreCase("/SUHT"))
                    clSaveUHT = true;
                else if (tmpArg.startsWith("/U") && tmpArg.length() > 2)
                    clWakeUpRate = tmpArg.substring(2);
                else if (tmpArg.startsWith("/W") && tmpArg.length() > 2)
                    clWidth = tmpArg.substring(2);
                else if (tmpArg.equalsIgnoreCase("/YPOS"))
                    clPolarity = "0";
                else if (tmpArg.equalsIgnoreCase("/YNEG"))
                    clPolarity = "1";
                else if (tmpArg.startsWith("/Z") && tmpArg.length() > 2)
                    clFlashSize = tmpArg.substring(2);
                else
                    tmpFileName.append(tmpArg + " ");
            }
            clFileName = tmpFileName.toString().trim();
            // Help only prints the usage and exits without creating a window.
            if (clHelp) {
                System.out.println("Compiles an Amulet HTML project or opens a previously");
                System.out.println("compiled .gem file.");
                System.out.println("");
                System.out.println("GEMCompilerCL [/Bnnn] [/Cnnn] [/CAL] [/NOCAL] [/COMn]");
                System.out.println("[/Fnnn] [/Hnnn] [/NW] [/P] [/SGEM]");
                System.out.println("[/Wnnn] [/YNEG] [/YPOS] [/Zn] [path]filename");
                System.out.println("");
                System.out.println("    /Bnnn   LCD Backlight value (0-255)");
                System.out.println("    /Cnnn   LCD Contrast value (0-255)");
                System.out.println("    /CAL    Force touchpanel calibration");
                System.out.println("    /NOCAL  Do NOT force touchpanel calibration");
                System.out.println("    /COMn   Serial Comm Port (1-9)");
                System.out.println("    /Dnnnnn Program Baud Rate (19200 or 115200)");
                System.out.println("    /Fnnn   LCD Frequency rate (1-200)");
                System.out.println("    /Hnnn   LCD Height, in pixels (1-480)");
                System.out.println("    /Kn     LCD Bits/Clock (1,2,4 or 8)");
                System.out.println("    /NW     Command line only (no Windows)");
                System.out.println("    /P      Program compiled project directly to flash");
                System.out.println("    /SGEM   Save compiled project as a .gem file");
                System.out.println("    /Unnnnn Wake Up Baud Rate (9600, 19200, 57600, or 115200)");
                System.out.println("    /Wnnn   LCD Width, in pixels (1-640)");
                System.out.println("    /YNEG   Negative display polarity");
                System.out.println("    /YPOS   Positive display polarity");
                System.out.println("    /Zn     Flash size, in MBits (1,2,4, or 8)");
                System.out.println("");
                System.out.println("For example, to compile and program the file");
                System.out.println("projects\\examples\\bargraphCompileMe.htm");
                System.out.println("without opening the windowed Amulet GEMcompiler, use the following:");
                System.out.println("GEMCompilerCL /NW /P projects\\examples\\bargraph\\CompileMe.htm");
                System.out.println("");
                return;
            }
            // The frame is still constructed, so the command-line work runs, but it is never
            // shown.
            if (clNoWindows) {
                new Merlinator(args).setVisible(false);
                return;
            }
            new Merlinator(args).setVisible(true);
            return;
        }
        new Merlinator().setVisible(true);
    }

    @Override
    public void addNotify() {
        Dimension d = getSize();
        super.addNotify();
        // addNotify can run more than once. The flag makes sure the frame grows and the components
        // shift by the insets only once, not again each time.
        if (fComponentsAdjusted)
            return;
        // grow the frame by its insets and shift the components inside them
        setSize(getInsets().left + getInsets().right + d.width, getInsets().top + getInsets().bottom + d.height);
        Component[] components = getComponents();
        for (int i = 0; i < components.length; i++) {
            Point p = components[i].getLocation();
            p.translate(getInsets().left, getInsets().top);
            components[i].setLocation(p);
        }
        fComponentsAdjusted = true;
    }

    @Override
    public void doLayout() {
        super.doLayout();
        results.setBackground(colorDecoder(compilerColorBackground));
        results.setForeground(colorDecoder(compilerColorText));
        setBackground(colorDecoder(compilerColorFrame));

        // keep a minimum window size
        Dimension d = getSize();
        // Keeps the frame at least 550x250 so the two 100-wide right-hand buttons and the 134-wide
        // left-hand buttons do not overlap the text area or each other.
        if (d.width < 550)
            d.width = 550;
        if (d.height < 250)
            d.height = 250;
        setSize(d);
        int dx = d.width;
        int dy = d.height;

        int btnUHTxOffset;
        // With the PDB button enabled, the UHT button starts 154 px right of it, which is 134 wide
        // plus a 20 px gap. Otherwise it takes the PDB button's place at the left edge.
        if (compilerPdbBtnEnabled.equalsIgnoreCase("true"))
            btnUHTxOffset = 154;
        else
            btnUHTxOffset = 0;
        enableFlash_Save(flash_SaveState);

        int resultsX;
        int resultsY;
        int txtAreaDx;
        int txtAreaDy;
        int btnPDBx;
        int btnPDBy;
        int btnUHTx;
        int btnUHTy;
        int btnFLASHx;
        int btnFLASHy;
        int btnRUNx;
        int btnRUNy;
        // Compact layout with no margin and a 36 px strip below the text area for the 28 px
        // buttons. For example, with left inset 4, top inset 30 and a 550x250 frame, the text area
        // is 542x184 at (4,30). Flash sits at x=444, Run at x=342 and the buttons at y=216.
        if (compilerMinFrame.equalsIgnoreCase("true")) {
            resultsX = getInsets().left;
            resultsY = getInsets().top;
            txtAreaDx = dx - 2 * resultsX;
            txtAreaDy = dy - (resultsY + 36);
            btnPDBx = resultsX + 3;
            btnPDBy = txtAreaDy + resultsY + 2;
            btnUHTx = resultsX + btnUHTxOffset;
            btnUHTy = txtAreaDy + resultsY + 2;
            btnFLASHx = txtAreaDx + resultsX - 102;
            btnFLASHy = txtAreaDy + resultsY + 2;
            btnRUNx = txtAreaDx + resultsX - 204;
            btnRUNy = txtAreaDy + resultsY + 2;
        } else {
            resultsX = getInsets().left + 36;
            resultsY = getInsets().top + 36;
            txtAreaDx = dx - 2 * resultsX;
            txtAreaDy = dy - (resultsY + 66);
            btnPDBx = resultsX;
            btnPDBy = txtAreaDy + resultsY + 10;
            btnUHTx = resultsX + btnUHTxOffset;
            btnUHTy = txtAreaDy + resultsY + 10;
            btnFLASHx = txtAreaDx + resultsX - 100;
            btnFLASHy = txtAreaDy + resultsY + 10;
            btnRUNx = txtAreaDx + resultsX - 200;
            btnRUNy = txtAreaDy + resultsY + 10;
        }
        results.setBounds(resultsX, resultsY, txtAreaDx, txtAreaDy);
        btnFlash.setBounds(btnFLASHx, btnFLASHy, 100, 28);
        btnRun.setBounds(btnRUNx, btnRUNy, 100, 28);
        btnPDB.setBounds(btnPDBx, btnPDBy, 134, 28);
        btnUHT.setBounds(btnUHTx, btnUHTy, 134, 28);
    }

    /**
     * Only closing this frame itself triggers the shutdown path.
     */
    class SymWindow extends WindowAdapter {
        public void windowClosing(WindowEvent event) {
            Object object = event.getSource();
            if (object == Merlinator.this)
                Frame1_WindowClosing(true);
        }
    }

    void Frame1_WindowClosing(boolean saveCfg) {
        // saveCfg only controls the debug message. Closing hides and disposes the frame either
        // way.
        if (saveCfg)
            debugOut("saveCfgAmulet called");
        this.setVisible(false); // hide the Form
        this.dispose(); // Free the system resources
    }

    class SymAction implements ActionListener {

        public void actionPerformed(ActionEvent event) {
            try {
                Object object = event.getSource();
                if (object == miOpen) {
                    // A full open discards the stored variables and their order first. miOpenOne
                    // keeps them.
                    hVariables.clear();
                    hVarTrueOrder.clear();
                    miOpen_Action(false, true, false);
                } else if (object == miOpenOne)
                    miOpen_Action(false, true, true);
                else if (object == miRestoreAmuletOS)
                    new InitDialog(Merlinator.this, true).setVisible(true);
                else if (object == miRecompile)
                    miOpenPrevious_Action("0");
                else if (object == miFile_1)
                    miOpenPrevious_Action("1");
                else if (object == miFile_2)
                    miOpenPrevious_Action("2");
                else if (object == miFile_3)
                    miOpenPrevious_Action("3");
                else if (object == miFile_4)
                    miOpenPrevious_Action("4");
                else if (object == miFile_5)
                    miOpenPrevious_Action("5");
                else if (object == miSaveUHTas)
                    miSave_Action(".gem", true, false);
                else if (object == miSavePDBas)
                    miSave_Action(".pdb", true, false);
                else if ((object == miSaveUHT) || (object == btnUHT)) {
                    // The .gem file is saved first. The extra GEM player save only follows when
                    // gSaveForGEMPlayer is set.
                    miSave_Action(".gem", false, false);

                    if (gSaveForGEMPlayer) {
                        rb_saveProjectForGemPlayer();
                    }
                } else if ((object == miSavePDB) || (object == btnPDB))
                    miSave_Action(".pdb", false, false);

                else if (object == miUploadImage)
                    miUploadImage_Action(event);
                else if (object == miWake)
                    miWake_Action(event);
                else if (object == miAbout)
                    miAbout_Action(event);
                else if (object == miHelp)
                    miHelp_Action(event);
                else if (object == miUpdate)
                    miUpdate_Action(event);
                else if (object == miRx)
                    miRx_Action(event);
                else if (object == miExit)
                    miExit_Action(event);
                else if (object == miRS232)
                    miRS232_Action(event);
                else if (object == miFlashSize)
                    miFlashSize_Action(event);
                else if (object == miSDRAM)
                    miSDRAM_Action(event);
                else if (object == miPreferences)
                    miPreferences_Action(event);
                else if (object == miLCD)
                    miLCD_Action(event);
                else if (object == miTFT)
                    miTFT_Action(event);
                else if (object == btnRun)
                    btnRun_ActionPerformed(event);
                else if ((object == btnFlash) || (object == miProgram))
                    btnFlash_ActionPerformed(event);
            } catch (Exception e) {
            }
        }
    }

    void btnFlash_ActionPerformed(ActionEvent event) {
        // Disable the button while flashing
        btnFlash.setEnabled(false);
        XmodemBinary(uHTML);
        btnFlash.setEnabled(true);
    }

    void btnRun_ActionPerformed(ActionEvent event) {
    }

    void miAbout_Action(ActionEvent event) {
        new AboutDialog(this, true).setVisible(true);
    }

    void miHelp_Action(ActionEvent event) {
        try {
            String cmdStr = null;
            String osName = System.getProperty("os.name");
            // Windows names containing "9" or "M" (9x/ME style) use "start". Others go through
            // "cmd /c". The help path is quoted so an install path with spaces stays one argument.
            if (osName.indexOf("9") != -1 || osName.indexOf("M") != -1) {
                cmdStr = "start ";
            } else {
                cmdStr = "cmd /c ";
            }

            String helpString = cmdStr + "\"" + amuletPath.concat("help" + File.separator + "Help.htm") + "\"";
            // GEM studio installs keep help in a different folder.
            if (grbGEMstudio) {
                helpString = cmdStr + "\""
                        + amuletPath.concat("Help" + File.separator + "GEMcompiler" + File.separator + "Help.htm")
                        + "\"";
            }

            Runtime.getRuntime().exec(helpString);
        } catch (Exception e) {
            results.setText("Unable to launch Help.htm. To view help anyway: \r\n\r\n");
            results.append("1)Click on Start -> Programs -> Amulet -> Help -- HTML");
        }
    }

    void miUpdate_Action(ActionEvent event) {
        GEMTest();
    }

    void miRx_Action(ActionEvent event) {
        // Setting imageCapture is the only difference from miUploadImage_Action, which leaves the
        // flag as it is.
        imageCapture = true;
        try {
            UploadImage();
        } catch (Exception e) {
            got_error(e.getMessage());
            results.append("\r\nERROR: " + grbErrString + "\r\n");
        }
    }

    void miExit_Action(ActionEvent event) {
        Frame1_WindowClosing(true);
    }

    void miRS232_Action(ActionEvent event) {
        new RS232Dialog(this, true).setVisible(true);
    }

    void miSDRAM_Action(ActionEvent event) {
        new SDRAMDialog(this, true).setVisible(true);
    }

    void miPreferences_Action(ActionEvent event) {
        new PreferencesDialog(this, true).setVisible(true);
        // The dialog is modal, so this runs after it closes and applies any changed colours, frame
        // style or PDB button setting straight away.
        doLayout();
    }

    void miLCD_Action(ActionEvent event) {
        new LCDDialog(this, true).setVisible(true);
    }

    void miTFT_Action(ActionEvent event) {
        new LCDBoardChooserDialog(this, true).setVisible(true);
    }

    void miUploadImage_Action(ActionEvent event) {
        results.append("Uploading screen capture");

        try {
            UploadImage();
        } catch (Exception e) {
            got_error(e.getMessage());
            results.append("\r\nERROR: " + grbErrString + "\r\n");
        }
    }

    void miWake_Action(ActionEvent event) {
        results.append("Waking module from programming mode...\r\n");
        try {
            // A fresh port and programmer are opened for this one command. The programmer is
            // closed before the port it uses.
            SerialPortLocal lsp = new SerialPortLocal(serCfg);
            FlashProgrammer lfp = new FlashProgrammer(lsp, flashSizeNotifier);
            lfp.flashRun();
            lfp.close();
            lsp.close();
        } catch (Exception e) {
            got_error(e.getMessage());
            results.append("\r\nERROR: " + grbErrString + "\r\n");
        }
    }

    void miFlashSize_Action(ActionEvent event) {
        new FlashSizeDialog(this, true).setVisible(true);
        // After the flash size changes, flash and save are turned off until they are enabled again
        // elsewhere.
        enableFlash_Save(false);
    }

}
