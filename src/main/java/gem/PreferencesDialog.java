/*
 * A modal-capable AWT dialog edits a private copy of the parent window's display settings: three
 * colour names, a minimal-frame flag and two save-button flags. It previews those settings live in
 * a small mock panel. The constructor places every widget at fixed pixel positions and registers
 * listeners, then setColorChoice copies the parent's string fields into the local* fields and
 * mirrors them into the widgets. Each widget change rewrites one local field and calls
 * updateMiniMerlinator to redraw the preview. Only OK copies the locals back to the parent; Cancel
 * and closing the window just dispose.
 */
package gem;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Booleans are held as strings throughout and tested with equalsIgnoreCase("true"), so any other
 * text, including "yes", counts as false.
 */
public class PreferencesDialog extends Dialog {

	private static final long serialVersionUID = 1L;
    /**
     * Both the source of the initial values and the target of OK; it is dereferenced during
     * construction, so it must be non-null.
     */
    Merlinator parent;
    /**
     * Working copies that every edit touches; the parent's fields change only in
     * btnOkay_ActionPerformed.
     */
    String localBackground;
    String localMinFrame;
    String localFrame;
    String localText;
    String localPDBBtnEnabled;
    String localUHTBtnEnabled;
	
	//Methods related to/for the appearance of the dialog...


	public PreferencesDialog(Merlinator parent) {
        super(parent);
        this.parent = parent;
		// With no layout manager, every setBounds below is an absolute pixel position relative to
		// the client area; addNotify later shifts them by the window insets.
		setLayout(null); 
		setFont(new  Font("SansSerif", Font.PLAIN, 12));
		setSize(592,332);
		setVisible(false);
		lblBackground.setText("Background Color:");
		lblBackground.setAlignment(java.awt.Label.RIGHT);
		add(lblBackground);
		lblBackground.setBounds(12,36,108,33);
		chcBackground.addItem("Black");
		chcBackground.addItem("Blue");
		chcBackground.addItem("Cyan");
		chcBackground.addItem("Dark Gray");
		chcBackground.addItem("Gray");
		chcBackground.addItem("Green");
		chcBackground.addItem("Light Gray");
		chcBackground.addItem("Magenta");
		chcBackground.addItem("Orange");
		chcBackground.addItem("Pink");
		chcBackground.addItem("Red");
		chcBackground.addItem("White");
		chcBackground.addItem("Yellow");
		// Choice.select(int) throws IllegalArgumentException for an index out of range; the list
		// was just filled, so index 0 exists and the catch never matters in practice.
		try {
                    chcBackground.select(0);
                } catch (IllegalArgumentException e) {}
		add(chcBackground);
		chcBackground.setBounds(132,36,104,21);
		btnOkay.setLabel("OK");
		add(btnOkay);
		btnOkay.setBackground(java.awt.Color.lightGray);
		btnOkay.setBounds(336,288,60,24);
		btnCancel.setLabel("CANCEL");add(btnCancel);
		btnCancel.setBackground(java.awt.Color.lightGray);
		btnCancel.setBounds(432,288,84,24);
		lblText.setText("Text Color:");
		lblText.setAlignment(java.awt.Label.RIGHT);
		add(lblText);
		lblText.setBounds(36,74,84,33);
		chcText.addItem("Black");
		chcText.addItem("Blue");
		chcText.addItem("Cyan");
		chcText.addItem("Dark Gray");
		chcText.addItem("Gray");
		chcText.addItem("Green");
		chcText.addItem("Light Gray");
		chcText.addItem("Magenta");
		chcText.addItem("Orange");
		chcText.addItem("Pink");
		chcText.addItem("Red");
		chcText.addItem("White");
		chcText.addItem("Yellow");
		try {
                    chcText.select(0);
                } catch (IllegalArgumentException e) {}
		add(chcText);
		chcText.setBounds(132,74,104,21);
		lblFrame.setText("Frame Color:");
		lblFrame.setAlignment(java.awt.Label.RIGHT);
		add(lblFrame);
		lblFrame.setBounds(36,112,84,33);
		chcFrame.addItem("Black");
		chcFrame.addItem("Blue");
		chcFrame.addItem("Cyan");
		chcFrame.addItem("Dark Gray");
		chcFrame.addItem("Gray");
		chcFrame.addItem("Green");
		chcFrame.addItem("Light Gray");
		chcFrame.addItem("Magenta");
		chcFrame.addItem("Orange");
		chcFrame.addItem("Pink");
		chcFrame.addItem("Red");
		chcFrame.addItem("White");
		chcFrame.addItem("Yellow");
		try {
                    chcFrame.select(0);
                } catch (IllegalArgumentException e) {}
		add(chcFrame);
		chcFrame.setBounds(132,112,104,21);
		// The panel also uses absolute positions, so its children's coordinates are relative to
		// the panel's corner, not the dialog's.
		pnlFrame.setLayout(null);
		add(pnlFrame);
		pnlFrame.setBounds(288,36,270,228);
		textArea1.setText("This is what text will look like.");
		pnlFrame.add(textArea1);
		textArea1.setBounds(20,20,230,172);
		btnPDB.setLabel(".pdb");
		pnlFrame.add(btnPDB);
		btnPDB.setBackground(java.awt.Color.lightGray);
		btnPDB.setFont(new  Font("Dialog", Font.PLAIN, 9));
		// These preview bounds are provisional; updateMiniMerlinator, reached through
		// setColorChoice at the end of the constructor, overwrites them.
		btnPDB.setBounds(20,211,33,12);
		btnUHT.setLabel(".gem");
		pnlFrame.add(btnUHT);
		btnUHT.setBackground(java.awt.Color.lightGray);
		btnUHT.setFont(new  Font("Dialog", Font.PLAIN, 9));
		btnUHT.setBounds(60,211,33,12);
		btnFlash.setLabel("flash");
		pnlFrame.add(btnFlash);
		btnFlash.setBackground(java.awt.Color.lightGray);
		btnFlash.setFont(new  Font("Dialog", Font.PLAIN, 9));
		btnFlash.setBounds(216,211,33,12);
		chkMinFrame.setLabel("Minimal Frame");
		add(chkMinFrame);
		chkMinFrame.setBounds(60,204,132,23);
		lblColor.setText("Color Preferences");
		lblColor.setAlignment(java.awt.Label.CENTER);
		add(lblColor);
		lblColor.setFont(new  Font("Dialog", Font.BOLD, 14));
		lblColor.setBounds(24,11,216,24);
		chkPDB.setLabel("Enable \"Save .pdb\" Button");
		add(chkPDB);
		chkPDB.setBounds(60,228,180,24);
		chkUHT.setLabel("Enable \"Save .gem\" Button");
		add(chkUHT);
		chkUHT.setBounds(60,252,168,24);
		lblLayout.setText("Layout Preferences");
		lblLayout.setAlignment(java.awt.Label.CENTER);
		add(lblLayout);
		lblLayout.setFont(new  Font("Dialog", Font.BOLD, 14));
		lblLayout.setBounds(24,178,216,24);

		// A single instance of each inner listener class serves every source of that event type
		// and dispatches by comparing the event source.
		SymWindow windowListener = new SymWindow();
		addWindowListener(windowListener);
		SymItem itemListener = new SymItem();
		chcBackground.addItemListener(itemListener);
		chcText.addItemListener(itemListener);
		chcFrame.addItemListener(itemListener);
		chkMinFrame.addItemListener(itemListener);
		chkPDB.addItemListener(itemListener);
		chkUHT.addItemListener(itemListener);
		SymAction actionListener = new SymAction();
		btnOkay.addActionListener(actionListener);
		btnCancel.addActionListener(actionListener);
        // Must run after parent is assigned. AWT does not fire item events for programmatic select
        // or setState, so the listeners registered above stay quiet here.
        setColorChoice();
		setTitle("GEMcompiler Preferences");
     }

	/**
	 * Chains to the one-argument constructor, so all widgets exist before modality is set.
	 */
	public PreferencesDialog(Merlinator parent, boolean modal) {
		this(parent);
		setModal(modal);
	}

	/**
	 * Runs when the native peer is created, which is the first point at which real insets are
	 * known.
	 */
	@Override
	public void addNotify() {
		// Record the size of the window prior to calling parents addNotify.
		Dimension d = getSize();

		super.addNotify();

		if (fComponentsAdjusted)
			return;

		// Adjust components according to the insets
		Insets insets = getInsets();
		// The stored size describes the client area, so the window is enlarged by the insets. For
		// example, with insets of 30 top and 8 on the other sides, 592x332 becomes 608x370.
		setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
		Component[] components = getComponents();
		// Only direct children are shifted; with a left inset of 8 and a top inset of 30,
		// lblBackground moves from (12,36) to (20,66). pnlFrame's children move along with the
		// panel, so they need no adjustment.
		for (int i = 0; i < components.length; i++) {
			Point p = components[i].getLocation();
			p.translate(insets.left, insets.top);
			components[i].setLocation(p);
		}
		// The flag stops a second shift if addNotify runs again after dispose and the dialog is
		// reopened.
		fComponentsAdjusted = true;
	}

	// Used for addNotify check.
	boolean fComponentsAdjusted = false;

	/**
	 * The title given here replaces the fixed title set by the base constructor.
	 */
	public PreferencesDialog(Merlinator parent, String title, boolean modal) {
		this(parent, modal);
		setTitle(title);
	}

	// Shows or hides the Dialog, centred over its parent
	@Override
	public void setVisible(boolean b) {
		// Centring applies only when showing, so the setVisible(false) call in the constructor
		// skips it.
		if (b) {
			Rectangle bounds = getParent().getBounds();
			Rectangle abounds = getBounds();

			// With the owner at (100,50) sized 800x600 and the dialog at 608x370, the dialog lands
			// at (196,165). A dialog larger than its owner gets a negative offset and extends past
			// the owner's left and top edges.
			setLocation(bounds.x + (bounds.width - abounds.width)	/ 2, bounds.y + (bounds.height - abounds.height)	/ 2);
		}
		super.setVisible(b);
	}

	java.awt.Label lblBackground = new java.awt.Label();
	java.awt.Choice chcBackground = new java.awt.Choice();
	java.awt.Button btnOkay = new java.awt.Button();
    java.awt.Button btnCancel = new java.awt.Button();
	java.awt.Label lblText = new java.awt.Label();
	java.awt.Choice chcText = new java.awt.Choice();
	java.awt.Label lblFrame = new java.awt.Label();
	java.awt.Choice chcFrame = new java.awt.Choice();
	java.awt.Panel pnlFrame = new java.awt.Panel();
	java.awt.TextArea textArea1 = new java.awt.TextArea();
	java.awt.Button btnPDB = new java.awt.Button();
	java.awt.Button btnUHT = new java.awt.Button();
	java.awt.Button btnFlash = new java.awt.Button();
	java.awt.Checkbox chkMinFrame = new java.awt.Checkbox();
	java.awt.Label lblColor = new java.awt.Label();
	java.awt.Checkbox chkPDB = new java.awt.Checkbox();
	java.awt.Checkbox chkUHT = new java.awt.Checkbox();
	java.awt.Label lblLayout = new java.awt.Label();

    //Methods related to/for the functionality of the dialog...

    public void setColorChoice() {
        localBackground = this.parent.compilerColorBackground;
        localText = this.parent.compilerColorText;
        localFrame = this.parent.compilerColorFrame;
        localMinFrame = this.parent.compilerMinFrame;
        localUHTBtnEnabled = this.parent.compilerUhtBtnEnabled;
        localPDBBtnEnabled = this.parent.compilerPdbBtnEnabled;
		chcBackground.select(localBackground);
		chcText.select(localText);
		chcFrame.select(localFrame);
        if (localMinFrame.equalsIgnoreCase("true")) {
            chkMinFrame.setState(true);
        } else {
            chkMinFrame.setState(false);
        }
        if (localUHTBtnEnabled.equalsIgnoreCase("true")) {
            chkUHT.setState(true);
        } else {
            chkUHT.setState(false);
        }
        if (localPDBBtnEnabled.equalsIgnoreCase("true")) {
            chkPDB.setState(true);
        } else {
            chkPDB.setState(false);
        }
		updateMiniMerlinator();
    }

    /**
     * Redraws only the preview panel from the local fields; nothing outside this dialog changes.
     */
    private void updateMiniMerlinator () {
        // The offset puts the .gem button 40 pixels right of the .pdb button, or in the .pdb slot
        // when .pdb is hidden.
        int btnUHToffset = 40;

        // The parent's colorDecoder turns each colour name into the Color applied to the preview.
        textArea1.setBackground(this.parent.colorDecoder(localBackground));
        textArea1.setForeground(this.parent.colorDecoder(localText));
        pnlFrame.setBackground(this.parent.colorDecoder(localFrame));

        if (localUHTBtnEnabled.equalsIgnoreCase("true")) {
			btnUHT.setEnabled(true);
            btnUHT.setVisible(true);
        } else {
			btnUHT.setEnabled(false);
            btnUHT.setVisible(false);
        }
        if (localPDBBtnEnabled.equalsIgnoreCase("true")) {
            btnPDB.setEnabled(true);
            btnPDB.setVisible(true);
        } else {
            btnPDB.setEnabled(false);
            btnPDB.setVisible(false);
        btnUHToffset = 0;
        }
        // Minimal frame: the text area fills the panel from its corner and the buttons sit at y
        // 213, so .gem is at x 43, or x 3 without .pdb. Normal frame: a 20-pixel border, buttons
        // at y 210, and .gem at x 60, or x 20.
        if (localMinFrame.equalsIgnoreCase("true")) {
            textArea1.setBounds(0,0,270,210);
            btnFlash.setBounds(234,213,33,12);
            btnPDB.setBounds(3,213,33,12);
			btnUHT.setBounds(3+btnUHToffset,213,33,12);
        } else {
            textArea1.setBounds(20,20,230,182);
            btnFlash.setBounds(216,210,33,12);
            btnPDB.setBounds(20,210,33,12);
			btnUHT.setBounds(20+btnUHToffset,210,33,12);
        }
    }
    
	/**
	 * Closing from the title bar behaves like Cancel; the locals are dropped.
	 */
	class SymWindow extends java.awt.event.WindowAdapter {
		@Override
		public void windowClosing(java.awt.event.WindowEvent event) {
			Object object = event.getSource();
			if (object == PreferencesDialog.this)
				ColorDialog_WindowClosing(event);
		}
	}

	void ColorDialog_WindowClosing(java.awt.event.WindowEvent event) {
		this.dispose();
	}

	/**
	 * The tests are independent ifs, but a source can equal at most one widget, so only one
	 * handler runs per event.
	 */
	class SymItem implements java.awt.event.ItemListener {
		@Override
		public void itemStateChanged(java.awt.event.ItemEvent event) {
			Object object = event.getSource();
			if (object == chcBackground)
				chcBackground_ItemStateChanged(event);
			if (object == chcText)
				chcText_ItemStateChanged(event);
			if (object == chcFrame)
				chcFrame_ItemStateChanged(event);
			 if (object == chkMinFrame)
				chkMinFrame_ItemStateChanged(event);
			 if (object == chkPDB)
				chkPDB_ItemStateChanged(event);
			 if (object == chkUHT)
				chkUHT_ItemStateChanged(event);
		}
	}

	void chcBackground_ItemStateChanged(java.awt.event.ItemEvent	event) {
	        localBackground = chcBackground.getSelectedItem();
	        updateMiniMerlinator();
	}

	void chcText_ItemStateChanged(java.awt.event.ItemEvent	event) {
	        localText = chcText.getSelectedItem();
                updateMiniMerlinator();
	}

	void chcFrame_ItemStateChanged(java.awt.event.ItemEvent	event) {
	        localFrame = chcFrame.getSelectedItem();
                updateMiniMerlinator();
	}

	/**
	 * Writes capitalised "True" or "False". Every reader compares ignoring case, so these values
	 * match the parent's values whatever their case.
	 */
	void chkMinFrame_ItemStateChanged(java.awt.event.ItemEvent event) {
        if (chkMinFrame.getState()) {
            localMinFrame = "True";
        } else {
            localMinFrame = "False";
        }
        updateMiniMerlinator();
	}

	void chkUHT_ItemStateChanged(java.awt.event.ItemEvent event) {
        if (chkUHT.getState()) {
            localUHTBtnEnabled = "True";
        } else {
            localUHTBtnEnabled = "False";
        }
        updateMiniMerlinator();
	}
	
	void chkPDB_ItemStateChanged(java.awt.event.ItemEvent event) {
        if (chkPDB.getState()) {
            localPDBBtnEnabled = "True";
        } else {
            localPDBBtnEnabled = "False";
        }
        updateMiniMerlinator();
	}
	
	class SymAction implements java.awt.event.ActionListener {
		@Override
		public void actionPerformed(java.awt.event.ActionEvent event) {
			Object object = event.getSource();
			if (object == btnOkay)
				btnOkay_ActionPerformed(event);
            if (object == btnCancel)
                btnCancel_ActionPerformed(event);
		}
	}

	/**
	 * Copies all six locals, changed or not, straight into the parent's fields. This method
	 * repaints nothing in the parent; applying the values is left to the parent.
	 */
	void btnOkay_ActionPerformed(java.awt.event.ActionEvent event) {
                    this.parent.compilerColorBackground = localBackground;
                    this.parent.compilerColorText = localText;
                    this.parent.compilerColorFrame = localFrame;
            this.parent.compilerMinFrame = localMinFrame;
                    this.parent.compilerUhtBtnEnabled = localUHTBtnEnabled;
                    this.parent.compilerPdbBtnEnabled = localPDBBtnEnabled;
			this.dispose();
	}

    /**
     * Nothing needs undoing, because edits never reached the parent.
     */
    void btnCancel_ActionPerformed(java.awt.event.ActionEvent event) {
		this.dispose();
	}
}
