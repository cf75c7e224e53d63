/*
 * Builds a small AWT dialog for picking a flash size label and, on OK, copies a matching set of
 * flash geometry constants onto the owning Merlinator object. The constants are grouped by
 * parameter kind, with one value per size label. The static setFlashSizeParams chooses the set
 * from the label string and from Merlinator.gAmuletCore. The dialog keeps its pending pick in
 * flashSizeString, seeded from the parent when built and replaced each time the choice changes, so
 * nothing reaches the parent until OK. Three inner listener classes route window, item and button
 * events to the handler methods.
 */
package gem;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Every component position is an absolute pixel offset because the constructor turns the layout
 * manager off; addNotify later shifts them all by the window insets.
 */
public class FlashSizeDialog extends Dialog {

    private static final long serialVersionUID = 1L;

    /**
     * These labels fill the choice and are matched with String.equals in setFlashSizeParams, so
     * any edit must keep those comparisons and the parent's stored label in step.
     */
    private static final String flashSizeString_1M    = "1 MBit";
    private static final String flashSizeString_2M    = "2 MBit";
    private static final String flashSizeString_4M    = "4 MBit";
    private static final String flashSizeString_8M    = "8 MBit";
    private static final String flashSizeString_16M   = "16 MBit";
    private static final String flashSizeString_32M   = "32 MBit";
    private static final String flashSizeString_64M   = "64 MBit";
    private static final String flashSizeString_1G_MMC   = "1 GByte MMC";
    private static final String flashSizeString_2G_MMC   = "2 GByte MMC";
    private static final String flashSizeString_4G_MMC   = "4 GByte MMC";
    private static final String flashSizeString_8G_MMC   = "8 GByte MMC";


    /**
     * Notifier codes written to the parent per size; each equals the character code in its
     * trailing comment, rising by one from 1M to 256M.
     */
    public static final int flashSizeNotifier_1M        = 0x0061; // ('a')
    public static final int flashSizeNotifier_2M        = 0x0062; // ('b')
    public static final int flashSizeNotifier_4M        = 0x0063; // ('c')
    public static final int flashSizeNotifier_8M        = 0x0064; // ('d')
    public static final int flashSizeNotifier_16M       = 0x0065; // ('e')
    public static final int flashSizeNotifier_32M       = 0x0066; // ('f')
    public static final int flashSizeNotifier_64M       = 0x0067; // ('g')
    public static final int flashSizeNotifier_128M      = 0x0068; // ('h')
    public static final int flashSizeNotifier_256M      = 0x0069; // ('i')
    public static final int flashSizeNotifier_64M_RevE  = 0x0047; // ('G') (Rev E)
    public static final int flashSizeNotifier_128M_RevE = 0x0048; // ('H') (Rev E)
    // Amulet3 flash parameters (MMC)
    public static final int flashSizeNotifier_1G_MMC = 0x0043; //  ('C')
    /**
     * The four MMC sizes share one notifier value, so among the fields setFlashSizeParams writes,
     * only the page count tells them apart.
     */
    public static final int flashSizeNotifier_2G_MMC = 0x0043; //  ('C')
    public static final int flashSizeNotifier_4G_MMC = 0x0043; //  ('C')
    public static final int flashSizeNotifier_8G_MMC = 0x0043; //  ('C')
    // no Flash (NA)
    public static final int flashSizeNotifier_NA     = 0x005A; // ('Z')

    /**
     * Page count times bytes per page gives the chip size: 512 × 256 = 131072 bytes = 1048576 bits
     * for 1 MBit, and 8192 × 1024 = 8388608 bytes = 64 MBit. From 8 to 16 MBit the page size
     * doubles instead of the page count.
     */
    public static final int flashPageCount_1M        =  512;
    public static final int flashPageCount_2M        = 1024;
    public static final int flashPageCount_4M        = 2048;
    public static final int flashPageCount_8M        = 4096;
    public static final int flashPageCount_16M       = 4096;
    public static final int flashPageCount_32M       = 8192;
    public static final int flashPageCount_64M       = 8192;
    // Amulet3 flash parameters (MMC)
    public static final int flashPageCount_1G_MMC    = 1936128;
    /**
     * Each MMC page count is double the one before it: 1936128 × 2 = 3872256, and so on. With
     * 512-byte pages, the 1 GByte count gives 991297536 bytes.
     */
    public static final int flashPageCount_2G_MMC    = 3872256;
    public static final int flashPageCount_4G_MMC    = 7744512;
    public static final int flashPageCount_8G_MMC    = 15489024;

    public static final int flashBytesPerPage_1M     = 256;
    public static final int flashBytesPerPage_2M     = 256;
    public static final int flashBytesPerPage_4M     = 256;
    public static final int flashBytesPerPage_8M     = 256;
    public static final int flashBytesPerPage_16M    = 512;
    public static final int flashBytesPerPage_32M    = 512;
    public static final int flashBytesPerPage_64M    = 1024;
    // MMC params
    public static final int flashBytesPerPage_MMC    = 512;

    public static final int flashBlocksPerChip_16M_NOR = 32;
    /**
     * setFlashSizeParams pairs this zero with flashPagesPerBlock_NoBlocks in every branch, so the
     * parent always gets a zero block layout from this class.
     */
    public static final int flashBlocksPerChip_32M     = 0;
    public static final int flashBlocksPerChip_32M_NOR = 64;
    public static final int flashBlocksPerChip_64M_NOR = 128;
    public static final int flashBlocksPerChip_128M_NOR = 128;
    public static final int flashBlocksPerChip_256M_NOR = 256;
    public static final int flashBlocksPerChip_512M_NOR = 512;

    public static final int flashPagesPerBlock_16M_NOR = 128;
    public static final int flashPagesPerBlock_NoBlocks = 0;
    public static final int flashPagesPerBlock_32M_NOR = 128;
    public static final int flashPagesPerBlock_64M_NOR = 128;
    public static final int flashPagesPerBlock_128M_NOR = 128;
    public static final int flashPagesPerBlock_256M_NOR = 128;
    public static final int flashPagesPerBlock_512M_NOR = 128;

    /**
     * NOR segment sizes are one less than a power of two (63 = 0x3F, 127 = 0x7F, 255 = 0xFF),
     * while MMC uses a flat 512.
     */
    public static final int flashSegmentSize_1M      =   63;
    public static final int flashSegmentSize_2M      =   63;
    public static final int flashSegmentSize_4M      =   63;
    public static final int flashSegmentSize_8M      =   63;
    public static final int flashSegmentSize_16M     =  127;
    public static final int flashSegmentSize_32M     =  127;
    public static final int flashSegmentSize_64M     =  255;
    public static final int flashSegmentSize_MMC     =  512;

    /**
     * Each mask covers the two bits just above its segment-size bits: 0xC0 sits over 0x3F, 0x180
     * over 0x7F and 0x300 over 0xFF.
     */
    public static final int flashUpperBitsMask_1M    =  0xC0;
    public static final int flashUpperBitsMask_2M    =  0xC0;
    public static final int flashUpperBitsMask_4M    =  0xC0;
    public static final int flashUpperBitsMask_8M    =  0xC0;
    public static final int flashUpperBitsMask_16M   =  0x180;
    public static final int flashUpperBitsMask_32M   =  0x180;
    public static final int flashUpperBitsMask_64M   =  0x300;

    // Amulet3 flash params (MMC)
    public static final int flashUpperBitsMask_MMC   =  0;

    /**
     * Shift and mask go together: for every size, the lowest mask bit plus the shift is 14 (bit 6
     * + 8, bit 7 + 7, bit 8 + 6).
     */
    public static final int flashUpperBitsShift_1M   =  8;
    public static final int flashUpperBitsShift_2M   =  8;
    public static final int flashUpperBitsShift_4M   =  8;
    public static final int flashUpperBitsShift_8M   =  8;
    public static final int flashUpperBitsShift_16M  =  7;
    public static final int flashUpperBitsShift_32M  =  7;
    public static final int flashUpperBitsShift_64M  =  6;

    // Amulet3 flash params (MMC)
    public static final int flashUpperBitsShift_MMC  =  0;


    /**
     * Directory sizes grow in 0x200 steps: 0x1000 (4096) up to 8 MBit, 0x1200 (4608) for 16 and 32
     * MBit, and 0x1400 (5120) for 64 MBit.
     */
    public static final int flashDirSize_1M          =  0x1000;
    public static final int flashDirSize_2M          =  0x1000;
    public static final int flashDirSize_4M          =  0x1000;
    public static final int flashDirSize_8M          =  0x1000;
    public static final int flashDirSize_16M         =  0x1200;
    public static final int flashDirSize_32M         =  0x1200;
    public static final int flashDirSize_64M         =  0x1400;

    // Amulet3 flash params (MMC): no directory
    public static final int flashDirSize_MMC      = 0x0;

    /**
     * Label of the pending selection. It starts as the parent's label, follows the choice, and
     * reaches the parent only through OK.
     */
    String flashSizeString;
    /**
     * Owner whose public flash fields are read when the dialog is built and overwritten on OK.
     */
    Merlinator parent;

    /**
     * The component fields are created by their initializers, which run before this body, so they
     * can be configured here. The body fixes the window size, lays out the controls, wires the
     * listeners, then seeds the selection and title from the parent.
     */
    public FlashSizeDialog(Merlinator parent)
    {
        super(parent);
        this.parent = parent;
        // With a null layout, the setBounds calls below are final positions; addNotify only adds
        // the inset offset.
        setLayout(null);
        setFont(new Font("SansSerif", Font.PLAIN, 12));
        setSize(224,103);
        // This calls the overriding setVisible, which skips centring for false and simply hides
        // the window.
        setVisible(false);
        lblAlert.setBounds(30,10,180,17);
        lblAlert2.setBounds(30,27,180,17);
        lblAlert.setText("Flash size is now set in the");
        lblAlert2.setText("Settings > LCD (TFT) Menu");
        add(lblAlert);
        add(lblAlert2);
        // Label
        lblSize.setText("FLASH Size:");
        lblSize.setAlignment(Label.RIGHT);
        lblSize.setBounds(24,18,72,33);
        // All eleven labels are listed whatever gAmuletCore holds; setFlashSizeParams maps a label
        // from the other family to that core's default values.
        chcSize.addItem(flashSizeString_1M);
        chcSize.addItem(flashSizeString_2M);
        chcSize.addItem(flashSizeString_4M);
        chcSize.addItem(flashSizeString_8M);
        chcSize.addItem(flashSizeString_16M);
        chcSize.addItem(flashSizeString_32M);
        chcSize.addItem(flashSizeString_64M);
        chcSize.addItem(flashSizeString_1G_MMC);
        chcSize.addItem(flashSizeString_2G_MMC);
        chcSize.addItem(flashSizeString_4G_MMC);
        chcSize.addItem(flashSizeString_8G_MMC);

        chcSize.setBounds(108,18,104,25);

        btnOkay.setLabel("OK");
        add(btnOkay);
        btnOkay.setBackground(Color.lightGray);
        btnOkay.setBounds(12,72,60,24);
        btnCancel.setLabel("CANCEL");
        add(btnCancel);
        btnCancel.setBackground(Color.lightGray);
        btnCancel.setBounds(120,72,84,24);
        // Choice.select called from code fires no item event, so the seeding below does not reach
        // chcSize_ItemStateChanged; updateTitle is called by hand instead.
        SymWindow aSymWindow = new SymWindow();
        this.addWindowListener(aSymWindow);
        SymItem lSymItem = new SymItem();
        chcSize.addItemListener(lSymItem);
        SymAction lSymAction = new SymAction();
        btnOkay.addActionListener(lSymAction);
        btnCancel.addActionListener(lSymAction);
        // Seeding must come before updateTitle, which reads flashSizeString.
        setSizeChoice();

        updateTitle();
    }

    /**
     * Delegates all setup to the one-argument constructor, then sets modality.
     */
    public FlashSizeDialog(Merlinator parent, boolean modal)
    {
        this(parent);

        setModal(modal);
    }

    /**
     * Captures the size before super.addNotify because the insets are known only once the native
     * peer exists. It then grows the window by the insets and shifts each child by the left and
     * top inset, so the absolute bounds land inside the border. Example: insets of 4, 4, 23 and 4
     * turn 224 × 103 into 232 × 130 and move OK from (12,72) to (16,95).
     */
    public void addNotify ()
    {
        // Record the size of the window prior to calling parents addNotify.
        Dimension d = getSize();

        super.addNotify();

        // The flag limits the adjustment to one pass; without it, a repeated addNotify would grow
        // the window and shift the children again.
        if ( fComponentsAdjusted )
            return;

        // Adjust components according to the insets
        Insets insets = getInsets();
        setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
        Component components[] = getComponents();
        for ( int i = 0; i < components.length; i++ )
        {
            Point p = components[i].getLocation();
            p.translate(insets.left, insets.top);
            components[i].setLocation(p);
        }
        fComponentsAdjusted = true;
    }

    // Used for addNotify check.
    boolean fComponentsAdjusted = false;

    /**
     * The title given here replaces the one updateTitle set in the chained constructor, and it
     * stays until the choice changes.
     */
    public FlashSizeDialog(Merlinator parent, String title, boolean modal)
    {
        this(parent, modal);
        setTitle(title);
    }

    /**
     * Centres the dialog over its parent on show. With parent x 100, parent width 800 and dialog
     * width 224, x = 100 + (800 − 224) / 2 = 388. Hiding skips the arithmetic.
     */
    public void setVisible(boolean b)
    {
        if(b)
            {
                // getParent() is the Merlinator passed to super, so the parent's current bounds
                // decide the position each time the dialog is shown.
                Rectangle bounds = getParent().getBounds();
                Rectangle abounds = getBounds();

                setLocation(bounds.x + (bounds.width - abounds.width)/ 2,
                            bounds.y + (bounds.height - abounds.height)/2);
            }

        // Centring happens before the superclass call, so the window appears already in place.
        super.setVisible(b);
    }

    Choice chcSize = new Choice();
    Label lblAlert = new Label();
    Label lblAlert2 = new Label();
    Label lblSize = new Label();
    Button btnOkay = new Button();
    Button btnCancel = new Button();

    /**
     * Rebuilds the title from flashSizeString on each call; a null label shows as "null" through
     * string concatenation.
     */
    public void updateTitle() {
        setTitle ( "Amulet Flash Size: " + flashSizeString);
    }

    /**
     * Copies the parent's label into the pending field and selects it in the choice. A label not
     * in the list leaves the choice's selection as it was, while the title still shows the
     * parent's label.
     */
    public void setSizeChoice() {
        flashSizeString = parent.flashSizeString;
        chcSize.select(flashSizeString);
    }

    class SymWindow extends WindowAdapter
    {
        /**
         * Closing from the window frame disposes without applying anything, the same as Cancel.
         */
        public void windowClosing(WindowEvent event)
        {
            Object object = event.getSource();
            if (object == FlashSizeDialog.this)
                FlashSizeDialog_WindowClosing(event);
        }
    }

    void FlashSizeDialog_WindowClosing(WindowEvent event)
    {
        dispose();
    }

    class SymItem implements ItemListener
    {
        public void itemStateChanged(ItemEvent event)
        {
            Object object = event.getSource();
            if (object == FlashSizeDialog.this.chcSize)
                chcSize_ItemStateChanged(event);
        }
    }

    /**
     * Only the local label and the title change here; the parent is untouched until OK.
     */
    void chcSize_ItemStateChanged(ItemEvent event)
    {
        flashSizeString = chcSize.getSelectedItem();
        updateTitle();
    }

    class SymAction implements ActionListener
    {
        /**
         * Both buttons share this one listener, which tells them apart by event source.
         */
        public void actionPerformed(ActionEvent event)
        {
            Object object = event.getSource();
            if (object == FlashSizeDialog.this.btnOkay)
                btnOkay_ActionPerformed(event);
            if (object == FlashSizeDialog.this.btnCancel)
                btnCancel_ActionPerformed(event);
        }
    }

    /**
     * Applies the pending label to the parent through the static setter, then always closes the
     * dialog.
     */
    void btnOkay_ActionPerformed(ActionEvent event)
    {
        try {
            setFlashSizeParams(flashSizeString, parent);
        } catch (IllegalArgumentException e) {
        }

        dispose();
    }


    /**
     * Discards the pending label, so the parent keeps the values it had.
     */
    void btnCancel_ActionPerformed(ActionEvent event)
    {
        dispose();
    }


    /**
     * Static, so it can run without a dialog. It stores the label first, whatever the core, then
     * for core 0 or 3 sets all nine geometry fields from the block matching the label. Any other
     * core value leaves those nine fields as they were. A null label on core 0 or 3 throws
     * NullPointerException from equals after the label is already stored.
     */
    static void setFlashSizeParams(String fSizeString, Merlinator parent)
    {
        // Written before the branches, so an unmatched label is kept as given even though the
        // numbers come from a default.
        parent.flashSizeString = fSizeString;
        // flash chip parameters
        if(Merlinator.gAmuletCore == 0) {
                // Core 0 takes the MBit labels. Each branch writes the same nine fields in the
                // same order and differs only in the constants used.
                if(fSizeString.equals(FlashSizeDialog.flashSizeString_1M)) {
                    parent.flashPageCount     = FlashSizeDialog.flashPageCount_1M;
                    parent.flashBytesPerPage  = FlashSizeDialog.flashBytesPerPage_1M;
                    parent.flashPagesPerBlock = FlashSizeDialog.flashPagesPerBlock_NoBlocks;
                    parent.flashBlocksPerChip = FlashSizeDialog.flashBlocksPerChip_32M;
                    parent.flashDirSize       = FlashSizeDialog.flashDirSize_1M;
                    parent.flashSizeNotifier  = FlashSizeDialog.flashSizeNotifier_1M;
                    parent.flashSegmentSize   = FlashSizeDialog.flashSegmentSize_1M;
                    parent.flashUpperBitsMask = FlashSizeDialog.flashUpperBitsMask_1M;
                    parent.flashUpperBitsShift  = FlashSizeDialog.flashUpperBitsShift_1M;
                } else if(fSizeString.equals(FlashSizeDialog.flashSizeString_2M)) {
                    parent.flashPageCount     = FlashSizeDialog.flashPageCount_2M;
                    parent.flashBytesPerPage  = FlashSizeDialog.flashBytesPerPage_2M;
                    parent.flashPagesPerBlock = FlashSizeDialog.flashPagesPerBlock_NoBlocks;
                    parent.flashBlocksPerChip = FlashSizeDialog.flashBlocksPerChip_32M;
                    parent.flashDirSize       = FlashSizeDialog.flashDirSize_2M;
                    parent.flashSizeNotifier  = FlashSizeDialog.flashSizeNotifier_2M;
                    parent.flashSegmentSize   = FlashSizeDialog.flashSegmentSize_2M;
                    parent.flashUpperBitsMask = FlashSizeDialog.flashUpperBitsMask_2M;
                    parent.flashUpperBitsShift  = FlashSizeDialog.flashUpperBitsShift_2M;
                } else if(fSizeString.equals(FlashSizeDialog.flashSizeString_4M)) {
                    parent.flashPageCount     = FlashSizeDialog.flashPageCount_4M;
                    parent.flashBytesPerPage  = FlashSizeDialog.flashBytesPerPage_4M;
                    parent.flashPagesPerBlock = FlashSizeDialog.flashPagesPerBlock_NoBlocks;
                    parent.flashBlocksPerChip = FlashSizeDialog.flashBlocksPerChip_32M;
                    parent.flashDirSize       = FlashSizeDialog.flashDirSize_4M;
                    parent.flashSizeNotifier  = FlashSizeDialog.flashSizeNotifier_4M;
                    parent.flashSegmentSize   = FlashSizeDialog.flashSegmentSize_4M;
                    parent.flashUpperBitsMask = FlashSizeDialog.flashUpperBitsMask_4M;
                    parent.flashUpperBitsShift  = FlashSizeDialog.flashUpperBitsShift_4M;
                } else if(fSizeString.equals(FlashSizeDialog.flashSizeString_8M)) {
                    parent.flashPageCount     = FlashSizeDialog.flashPageCount_8M;
                    parent.flashBytesPerPage  = FlashSizeDialog.flashBytesPerPage_8M;
                    parent.flashPagesPerBlock = FlashSizeDialog.flashPagesPerBlock_NoBlocks;
                    parent.flashBlocksPerChip = FlashSizeDialog.flashBlocksPerChip_32M;
                    parent.flashDirSize       = FlashSizeDialog.flashDirSize_8M;
                    parent.flashSizeNotifier  = FlashSizeDialog.flashSizeNotifier_8M;
                    parent.flashSegmentSize   = FlashSizeDialog.flashSegmentSize_8M;
                    parent.flashUpperBitsMask = FlashSizeDialog.flashUpperBitsMask_8M;
                    parent.flashUpperBitsShift  = FlashSizeDialog.flashUpperBitsShift_8M;
                } else if(fSizeString.equals(FlashSizeDialog.flashSizeString_16M)) {
                    // 16 MBit keeps the 8 MBit page count of 4096 and doubles the page to 512
                    // bytes: 4096 × 512 = 2097152 bytes.
                    parent.flashPageCount     = FlashSizeDialog.flashPageCount_16M;
                    parent.flashBytesPerPage  = FlashSizeDialog.flashBytesPerPage_16M;
                    parent.flashPagesPerBlock = FlashSizeDialog.flashPagesPerBlock_NoBlocks;
                    parent.flashBlocksPerChip = FlashSizeDialog.flashBlocksPerChip_32M;
                    parent.flashDirSize       = FlashSizeDialog.flashDirSize_16M;
                    parent.flashSizeNotifier  = FlashSizeDialog.flashSizeNotifier_16M;
                    parent.flashSegmentSize   = FlashSizeDialog.flashSegmentSize_16M;
                    parent.flashUpperBitsMask = FlashSizeDialog.flashUpperBitsMask_16M;
                    parent.flashUpperBitsShift  = FlashSizeDialog.flashUpperBitsShift_16M;
                } else if(fSizeString.equals(FlashSizeDialog.flashSizeString_32M)) {
                    parent.flashPageCount     = FlashSizeDialog.flashPageCount_32M;
                    parent.flashBytesPerPage  = FlashSizeDialog.flashBytesPerPage_32M;
                    parent.flashPagesPerBlock = FlashSizeDialog.flashPagesPerBlock_NoBlocks;
                    parent.flashBlocksPerChip = FlashSizeDialog.flashBlocksPerChip_32M;
                    parent.flashDirSize       = FlashSizeDialog.flashDirSize_32M;
                    parent.flashSizeNotifier  = FlashSizeDialog.flashSizeNotifier_32M;
                    parent.flashSegmentSize   = FlashSizeDialog.flashSegmentSize_32M;
                    parent.flashUpperBitsMask = FlashSizeDialog.flashUpperBitsMask_32M;
                    parent.flashUpperBitsShift  = FlashSizeDialog.flashUpperBitsShift_32M;
                } else if(fSizeString.equals(FlashSizeDialog.flashSizeString_64M)) {
                    parent.flashPageCount     = FlashSizeDialog.flashPageCount_64M; // 0x2000 pages
                    parent.flashBytesPerPage  = FlashSizeDialog.flashBytesPerPage_64M;
                    parent.flashPagesPerBlock = FlashSizeDialog.flashPagesPerBlock_NoBlocks;
                    parent.flashBlocksPerChip = FlashSizeDialog.flashBlocksPerChip_32M;
                    parent.flashDirSize       = FlashSizeDialog.flashDirSize_64M;
                    parent.flashSizeNotifier  = FlashSizeDialog.flashSizeNotifier_64M;
                    parent.flashSegmentSize   = FlashSizeDialog.flashSegmentSize_64M;
                    parent.flashUpperBitsMask = FlashSizeDialog.flashUpperBitsMask_64M;
                    parent.flashUpperBitsShift  = FlashSizeDialog.flashUpperBitsShift_64M;
                } else {
                    /* default stage ; 8 MBit */
                    parent.flashPageCount     = FlashSizeDialog.flashPageCount_8M;
                    // Any label not matched above, MMC labels included, gets the 8 MBit values,
                    // while the stored label stays as given.
                    parent.flashBytesPerPage  = FlashSizeDialog.flashBytesPerPage_8M;
                    parent.flashPagesPerBlock = FlashSizeDialog.flashPagesPerBlock_NoBlocks;
                    parent.flashBlocksPerChip = FlashSizeDialog.flashBlocksPerChip_32M;
                    parent.flashDirSize       = FlashSizeDialog.flashDirSize_8M;
                    parent.flashSizeNotifier  = FlashSizeDialog.flashSizeNotifier_8M;
                    parent.flashSegmentSize   = FlashSizeDialog.flashSegmentSize_8M;
                    parent.flashUpperBitsMask = FlashSizeDialog.flashUpperBitsMask_8M;
                    parent.flashUpperBitsShift  = FlashSizeDialog.flashUpperBitsShift_8M;
                }
            } else if(Merlinator.gAmuletCore == 3) {
                // MMC parameters
                if(fSizeString.equals(FlashSizeDialog.flashSizeString_1G_MMC)) {
                    // Core 3 takes the MMC labels. Every MMC branch uses the shared 512-byte page,
                    // zero directory size and zero mask and shift, so the branches differ only in
                    // page count.
                    parent.flashPageCount     = FlashSizeDialog.flashPageCount_1G_MMC;
                    parent.flashBytesPerPage  = FlashSizeDialog.flashBytesPerPage_MMC;
                    parent.flashPagesPerBlock = FlashSizeDialog.flashPagesPerBlock_NoBlocks;
                    parent.flashBlocksPerChip = FlashSizeDialog.flashBlocksPerChip_32M;
                    parent.flashDirSize       = FlashSizeDialog.flashDirSize_MMC;
                    parent.flashSizeNotifier  = FlashSizeDialog.flashSizeNotifier_1G_MMC;
                    parent.flashSegmentSize   = FlashSizeDialog.flashSegmentSize_MMC;
                    parent.flashUpperBitsMask = FlashSizeDialog.flashUpperBitsMask_MMC;
                    parent.flashUpperBitsShift  = FlashSizeDialog.flashUpperBitsShift_MMC;
                } else if(fSizeString.equals(FlashSizeDialog.flashSizeString_2G_MMC)) {
                    parent.flashPageCount     = FlashSizeDialog.flashPageCount_2G_MMC;
                    parent.flashBytesPerPage  = FlashSizeDialog.flashBytesPerPage_MMC;
                    parent.flashPagesPerBlock = FlashSizeDialog.flashPagesPerBlock_NoBlocks;
                    parent.flashBlocksPerChip = FlashSizeDialog.flashBlocksPerChip_32M;
                    parent.flashDirSize       = FlashSizeDialog.flashDirSize_MMC;
                    parent.flashSizeNotifier  = FlashSizeDialog.flashSizeNotifier_2G_MMC;
                    parent.flashSegmentSize   = FlashSizeDialog.flashSegmentSize_MMC;
                    parent.flashUpperBitsMask = FlashSizeDialog.flashUpperBitsMask_MMC;
                    parent.flashUpperBitsShift  = FlashSizeDialog.flashUpperBitsShift_MMC;
                } else if(fSizeString.equals(FlashSizeDialog.flashSizeString_4G_MMC)) {
                    parent.flashPageCount     = FlashSizeDialog.flashPageCount_4G_MMC;
                    parent.flashBytesPerPage  = FlashSizeDialog.flashBytesPerPage_MMC;
                    parent.flashPagesPerBlock = FlashSizeDialog.flashPagesPerBlock_NoBlocks;
                    parent.flashBlocksPerChip = FlashSizeDialog.flashBlocksPerChip_32M;
                    parent.flashDirSize       = FlashSizeDialog.flashDirSize_MMC;
                    parent.flashSizeNotifier  = FlashSizeDialog.flashSizeNotifier_4G_MMC;
                    parent.flashSegmentSize   = FlashSizeDialog.flashSegmentSize_MMC;
                    parent.flashUpperBitsMask = FlashSizeDialog.flashUpperBitsMask_MMC;
                    parent.flashUpperBitsShift  = FlashSizeDialog.flashUpperBitsShift_MMC;
                } else if(fSizeString.equals(FlashSizeDialog.flashSizeString_8G_MMC)) {
                    parent.flashPageCount     = FlashSizeDialog.flashPageCount_8G_MMC;
                    parent.flashBytesPerPage  = FlashSizeDialog.flashBytesPerPage_MMC;
                    parent.flashPagesPerBlock = FlashSizeDialog.flashPagesPerBlock_NoBlocks;
                    parent.flashBlocksPerChip = FlashSizeDialog.flashBlocksPerChip_32M;
                    parent.flashDirSize       = FlashSizeDialog.flashDirSize_MMC;
                    parent.flashSizeNotifier  = FlashSizeDialog.flashSizeNotifier_8G_MMC;
                    parent.flashSegmentSize   = FlashSizeDialog.flashSegmentSize_MMC;
                    parent.flashUpperBitsMask = FlashSizeDialog.flashUpperBitsMask_MMC;
                    parent.flashUpperBitsShift  = FlashSizeDialog.flashUpperBitsShift_MMC;
                } else {
                    /* default stage ; 4 GByte MMC */
                    parent.flashPageCount     = FlashSizeDialog.flashPageCount_4G_MMC;
                    // Unmatched labels on core 3, MBit ones included, get the 4 GByte values,
                    // while the stored label stays as given.
                    parent.flashBytesPerPage  = FlashSizeDialog.flashBytesPerPage_MMC;
                    parent.flashPagesPerBlock = FlashSizeDialog.flashPagesPerBlock_NoBlocks;
                    parent.flashBlocksPerChip = FlashSizeDialog.flashBlocksPerChip_32M;
                    parent.flashDirSize       = FlashSizeDialog.flashDirSize_MMC;
                    parent.flashSizeNotifier  = FlashSizeDialog.flashSizeNotifier_4G_MMC;
                    parent.flashSegmentSize   = FlashSizeDialog.flashSegmentSize_MMC;
                    parent.flashUpperBitsMask = FlashSizeDialog.flashUpperBitsMask_MMC;
                    parent.flashUpperBitsShift  = FlashSizeDialog.flashUpperBitsShift_MMC;
                }
            }

    }
}
