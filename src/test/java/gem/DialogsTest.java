/*
 * Tests the Settings dialogs in a live AWT session. Each test opens a dialog from the Merlinator
 * frame's menu bar, or through a host call, through GemEnv helpers, then edits fields and presses
 * a button. It then checks both the file written under GemEnv.data or GemEnv.root and the matching
 * Merlinator fields. Every test starts from a freshly launched frame, and tearDown disposes it.
 */
package gem;

import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Settings dialogs (and the TFT dialog the host opens): each lists the shipped data, OK/Save applies, Cancel leaves. */
public class DialogsTest {
	private Merlinator m;

	@Before
	public void setUp() throws Exception {
		// The environment and displays are prepared before main runs, so the frame loads its
		// configuration from the prepared data folders.
		GemEnv.setUp();
		GemEnv.useDisplays();
		// main creates the frame itself; the loop keeps the last showing Merlinator among all
		// frames as the one under test.
		Merlinator.main(new String[0]);
		for (Frame f : Frame.getFrames())
			if (f instanceof Merlinator && f.isShowing())
				m = (Merlinator) f;
	}

	@After
	public void tearDown() {
		m.dispose();
	}

	/**
	 * Walks the menus in order and picks the first item whose label matches exactly, returning the
	 * dialog that picking it opens; an unknown label fails the test with AssertionError.
	 */
	private Dialog open(String label) throws Exception {
		MenuBar mb = m.getMenuBar();
		for (int i = 0; i < mb.getMenuCount(); i++) {
			Menu menu = mb.getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++)
				if (menu.getItem(j).getLabel().equals(label)) {
					// The item is copied into a local because the lambda cannot capture the
					// changing loop index j.
					java.awt.MenuItem mi = menu.getItem(j);
					return GemEnv.openDialog(() -> GemEnv.pick(mi));
				}
		}
		throw new AssertionError("no item " + label);
	}

	/**
	 * Presses the named button, waits for the dialog to close, then confirms it is no longer
	 * showing.
	 */
	private static void close(Dialog d, String button) throws Exception {
		GemEnv.press(d, button);
		GemEnv.waitClosed(d);
		assertFalse(d.isShowing());
	}

	/**
	 * With an empty name this yields the SDRAM folder itself, which the tests delete and recreate.
	 */
	private File sdram(String name) {
		return new File(GemEnv.data, "Global/Configuration/Board/SDRAM/" + name);
	}

	@Test
	public void sdramOkWritesTheChosenFileAndTheCompilerLoadsIt() throws Exception {
		SDRAMDialog d = (SDRAMDialog) open("SDRAM");
		assertEquals(2, d.chcCfg.getItemCount());
		assertEquals("IS42S32200E (64 MBit)", d.chcCfg.getSelectedItem());
		assertEquals("New SDRAM", d.chcCfg.getItem(1));
		assertEquals("15", d.txtTWR.getText()); // from the file, not the compiler's default 18
		d.chcRows.select("12");
		close(d, "OK");
		Properties p = GemEnv.load(sdram("IS42S32200E (64 MBit).sdram"));
		assertEquals("12", p.getProperty("sdramRows"));
		assertEquals("true", p.getProperty("sdramInstalled")); // keys the dialog has no field for are kept
		assertEquals("12", m.sdramRows);
		// Rows "12" gives 2^12 = 4096, and 256 is 2^8 from the columns value "8" seen later; 4096
		// * 256 * 4 * 4 = 16,777,216.
		assertEquals(4096 * 256 * 4 * 4, Merlinator.gSdramTotalSize);

		d = (SDRAMDialog) open("SDRAM");
		assertEquals("12", d.chcRows.getSelectedItem());
		d.chcRows.select("13");
		// Cancel must leave both the file and the compiler field at the OK'd value 12.
		close(d, "Cancel");
		assertEquals("12", GemEnv.load(sdram("IS42S32200E (64 MBit).sdram")).getProperty("sdramRows"));
		assertEquals("12", m.sdramRows);
	}

	@Test
	public void sdramWithNoFilesOffersOnlyANewFile() throws Exception {
		// The folder can be deleted only after its one file, leaving nothing to list but the New
		// SDRAM entry.
		assertTrue(sdram("IS42S32200E (64 MBit).sdram").delete());
		assertTrue(sdram("").delete());
		SDRAMDialog d = (SDRAMDialog) open("SDRAM");
		assertEquals(1, d.chcCfg.getItemCount());
		// OK with the placeholder name is refused, and the dialog stays open.
		GemEnv.press(d, "OK");
		assertEquals("ERROR: Must use a name other than New SDRAM", d.lblStatus.getText());
		assertTrue(d.isShowing());

		GemEnv.press(d, "Save As...");
		d.txtNewSDRAMFile.setText("Mine");
		java.awt.EventQueue.invokeAndWait(() -> {}); // the name's text event clears the status line first
		d.chcCols.select("9");
		GemEnv.press(d, "Save New File"); // no SDRAM folder: the error shows and the dialog stays
		assertTrue(d.lblStatus.getText(), d.lblStatus.getText().startsWith("ERROR: "));
		assertTrue(d.isShowing());
		// The failed save must not reach the compiler, which keeps its columns value 8.
		assertEquals("8", m.sdramColumns);

		// With the folder back, the same save succeeds and closes the dialog.
		assertTrue(sdram("").mkdir());
		close(d, "Save New File");
		assertEquals("9", GemEnv.load(sdram("Mine.sdram")).getProperty("sdramColumns"));
		assertEquals("9", m.sdramColumns);
	}

	@Test
	public void tftOkWritesTheTftFileThatSetCfgLCDReads() throws Exception {
		// Loading the configs first makes the dialog show the shipped .tft values, such as the
		// pixel clock 10.
		m.loadGlobalConfigs();
		TFTDialog d = (TFTDialog) GemEnv.openDialog(() -> m.rb_openTFTDialog());
		assertEquals("480 x 272", d.chcWidth_x_Height.getSelectedItem());
		assertEquals("MK-480272C", d.chcPartNumber.getSelectedItem());
		assertEquals("10", d.txtPixClkFreq.getText());
		d.chcHsyncPol.select("Negative");
		d.txtHsyncWidth.setText("5");
		close(d, "OK");
		assertEquals("Negative", m.lcdHsyncPol);
		assertEquals("5", GemEnv.load(new File(GemEnv.data, "Global/Configuration/LCD/480 x 272/Amulet/MK-480272C.tft")).getProperty("HsyncWidth"));
		m.loadGlobalConfigs();
		assertEquals("5", m.lcdHsyncWidth);
		assertEquals("Negative", m.lcdHsyncPol);
		// 0 in grb_error means the whole OK path reported no error.
		assertEquals(0, Merlinator.grb_error);

		// Save As a new part: written beside the old one and made the compiler's LCD file.
		d = (TFTDialog) GemEnv.openDialog(() -> m.rb_openTFTDialog());
		assertEquals("5", d.txtHsyncWidth.getText());
		d.txtVsyncWidth.setText("3");
		GemEnv.press(d, "Save As...");
		d.txtNewDisplayFile.setText("P1");
		close(d, "Save New File");
		assertEquals("3", GemEnv.load(new File(GemEnv.data, "Global/Configuration/LCD/480 x 272/Amulet/P1.tft")).getProperty("VsyncWidth"));
		assertEquals("P1.tft", m.cfgLCDFileName);

		// Cancel leaves the file as saved, so reloading gives 5 again, not 7.
		d = (TFTDialog) GemEnv.openDialog(() -> m.rb_openTFTDialog());
		d.txtHsyncWidth.setText("7");
		close(d, "Cancel");
		m.loadGlobalConfigs();
		assertEquals("5", m.lcdHsyncWidth);
	}

	@Test
	public void lcdPassiveSaveWritesTheDisplayIni() throws Exception {
		LCDDialog d = (LCDDialog) open("LCD (Passive)");
		assertEquals("Mono", d.chcDisplays.getSelectedItem());
		assertEquals("320", d.txtDispWidth.getText());
		assertFalse(d.chkSlowForUSBProg.getBounds().intersects(d.btnSave.getBounds())); // Save can be clicked
		d.chcDisplayPol.select("Negative");
		close(d, "Save");
		// Negative polarity is stored as "1" in the display ini under GemEnv.root, not under the
		// data folder.
		assertEquals("1", GemEnv.load(new File(GemEnv.root, "Configuration/Displays/Mono.ini")).getProperty("DisplayPol"));
		assertEquals("1", m.lcdDisplayPol);
		// Saving a passive display turns the TFT flag off and makes the ini name the LCD file
		// name.
		assertEquals("false", m.lcdTFT);
		assertEquals("Mono", m.cfgLCDFileName);

		d = (LCDDialog) open("LCD (Passive)");
		assertEquals("Negative", d.chcDisplayPol.getSelectedItem());
		d.txtDispWidth.setText("160");
		close(d, "Cancel");
		assertEquals("320", m.lcdWidth);
	}

	@Test
	public void chooserOkReloadsTheChosenSettings() throws Exception {
		LCDBoardChooserDialog d = (LCDBoardChooserDialog) open("LCD/Board/OS Chooser");
		assertEquals("MK-480272C", d.chcPartNumber.getSelectedItem());
		assertEquals("MK-480272C (Resistive 4.3 GEMstarter-kit)", d.chcBoardName.getSelectedItem());
		d.chcColorDepth.select("8");
		close(d, "OK");
		// The chosen depth sets both the static OS string and the frame's numeric depth.
		assertEquals("8", Merlinator.cfgOSColorDepth);
		assertEquals(8, m.gColorDepth);
		assertEquals("272", m.lcdHeight);

		d = (LCDBoardChooserDialog) open("LCD/Board/OS Chooser");
		d.chcColorDepth.select("32");
		close(d, "Cancel");
		assertEquals("8", Merlinator.cfgOSColorDepth);
	}

	@Test
	public void chooserOpensAfterLcdPassiveSaveAndSetsTheTftAgain() throws Exception {
		// A passive save switches the LCD file to Mono; OK in the chooser must restore the .tft
		// file.
		close(open("LCD (Passive)"), "Save");
		assertEquals("Mono", m.cfgLCDFileName);
		close(open("LCD/Board/OS Chooser"), "OK");
		assertEquals("MK-480272C.tft", m.cfgLCDFileName);
	}

	@Test
	public void restoreOsAndChooserOpenWithAnEmptyLcdFolder() throws Exception {
		// Deleting every file and then the maker folder leaves a size with no makers; both dialogs
		// must still open and cancel.
		File amulet = new File(GemEnv.data, "Global/Configuration/LCD/480 x 272/Amulet");
		for (File f : amulet.listFiles())
			assertTrue(f.delete());
		assertTrue(amulet.delete()); // a size with no makers
		for (String item : new String[] { "Restore Amulet OS", "LCD/Board/OS Chooser" })
			close(open(item), "Cancel");
		// This delete succeeds only if the size folder is now empty, leaving no sizes at all.
		assertTrue(amulet.getParentFile().delete()); // no sizes at all
		for (String item : new String[] { "Restore Amulet OS", "LCD/Board/OS Chooser" })
			close(open(item), "Cancel");
	}

	@Test
	public void flashSizeOkReappliesTheSizeRow() throws Exception {
		// a board's 64 MBit flash file, loaded as setCfgBoard loads it
		String dir = GemEnv.data + "/Global/Configuration/Board/Flash/AGB75L/";
		// The file gives notifier 'g' and 0x400 = 1024 bytes per page, so the row OK applies can
		// be told apart from it.
		Files.writeString(new File(dir, "AT45DB64 (64 MBit).flash").toPath(),
				"cfgFlashSizeNotifier='g'\ncfgFlashBytesPerPage=0x400\n");
		m.setCfgFlash(dir, "AT45DB64 (64 MBit).flash");
		Dialog d = open("Flash Size");
		assertEquals("Amulet Flash Size: 32 MBit", d.getTitle());
		// CANCEL must keep the 'g' that the file set.
		close(d, "CANCEL");
		assertEquals('g', m.flashSizeNotifier);

		// OK reapplies the row shown in the title, giving 'f' and 512 bytes per page instead of
		// the file's 1024.
		close(open("Flash Size"), "OK");
		assertEquals('f', m.flashSizeNotifier);
		assertEquals(512, m.flashBytesPerPage);
	}
}
