/*
 * Tests that drive Merlinator.main and its window against the GemEnv fixtures, then check the
 * results text, captured standard output and the files written. setUp resets the static
 * command-line switches and deletes the _OS.map and .inc files in the working directory. Most
 * tests first run restoreOs, which opens the window, picks File > Restore Amulet OS and confirms
 * its dialog; main is then run again on a page, often with /NW. Merlinator.results, grbErrString
 * and the cl switches are static and outlive each main call, so tests clear them where a later
 * check depends on it. tearDown disposes every frame so windows do not stay open into the next
 * test.
 */
package gem;

import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Menu;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import gem.amulet.palm.PDBFile;
import gem.amulet.palm.Record;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CompileTest {
	/**
	 * page is the example page compiled in most tests; map and inc are files in the working
	 * directory, and one test checks that they are non-empty after a compile.
	 */
	File page, map, inc;

	@Before
	public void setUp() throws Exception {
		GemEnv.setUp();
		// These switches are static, so a value left by an earlier main call or test would change
		// how the next run behaves.
		Merlinator.clHelp = Merlinator.clNoWindows = Merlinator.clSaveUHT = Merlinator.clSavePDB = Merlinator.clProgram = false;
		page = new File(GemEnv.examples, "page.htm");
		map = new File(System.getProperty("user.dir"), "_OS.map");
		inc = new File(System.getProperty("user.dir"), ".inc");
		// Deleted first so that a non-empty map or inc proves the compile in this test wrote it;
		// File.delete just returns false when the file is absent.
		map.delete();
		inc.delete();
	}

	@After
	public void tearDown() {
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	/** The window main() built last. */
	static Merlinator window() {
		// Relies on Frame.getFrames listing the newest frame last; the cast throws
		// ClassCastException if that frame is not a Merlinator.
		Frame[] all = Frame.getFrames();
		return (Merlinator) all[all.length - 1];
	}

	/** What main prints with these arguments. */
	static String stdout(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// main's output goes to the buffer, and the finally block puts the real stream back even
		// if main throws, so later output still reaches the console.
		System.setOut(new PrintStream(buf));
		try {
			Merlinator.main(args);
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	/** File > Restore Amulet OS, OK: the OS page is compiled and its key recorded. */
	static void restoreOs() throws Exception {
		// With no arguments main opens the window whose menu bar is searched below.
		Merlinator.main(new String[0]);
		Merlinator m = window();
		Menu file = m.getMenuBar().getMenu(0);
		java.awt.MenuItem restore = null;
		for (int i = 0; i < file.getItemCount(); i++)
			if (file.getItem(i).getLabel().equals("Restore Amulet OS"))
				restore = file.getItem(i);
		// The lambda needs an effectively final copy, because the loop reassigns restore.
		final java.awt.MenuItem item = restore;
		// The menu pick runs inside openDialog, which returns the dialog that appears; its title
		// is checked before OK is pressed.
		Dialog init = GemEnv.openDialog(() -> GemEnv.pick(item));
		assertEquals("Amulet GEMcompiler Initialization", init.getTitle());
		GemEnv.press(init, "OK");
		m.dispose();
	}

	@Test
	public void restoreOsThenCompileAndSaveGem() throws Exception {
		restoreOs();
		// The OS address file must hold the OS_5111_ key recorded by the restore.
		String ini = new String(Files.readAllBytes(GemEnv.osAddressIni().toPath()));
		assertTrue(ini, ini.contains("OS_5111_"));
		assertTrue(Merlinator.results.getText().contains("<Amulet OS starting address saved in cfgOSAddress.ini"));

		// Cleared so that the checks below see only this compile's lines and not the restore's.
		Merlinator.results.setText("");
		Merlinator.main(new String[] { page.getPath() });
		Merlinator m = window();
		String r = Merlinator.results.getText();
		assertTrue(r, r.contains("<Successful Compile!  Ready to Program"));
		assertFalse(r, r.contains("Current settings have changed"));
		assertTrue(map.length() > 0);
		assertTrue(inc.length() > 0);
		assertTrue(m.btnFlash.isVisible());
		assertTrue(m.btnUHT.isVisible());

		// Presses the window button by its label; the .gem file is written beside page.htm in the
		// examples folder.
		GemEnv.press(m, "Save page.gem");
		File gem = new File(GemEnv.examples, "page.gem");
		assertTrue(gem.length() > 0);
		assertTrue(Merlinator.results.getText().contains("<DONE: page.gem Successfully Saved>"));
	}

	@Test
	public void commandLineSavesGemAndOpensCompiledFiles() throws Exception {
		restoreOs();
		// /NW runs without showing the window and /SGEM saves page.gem; the output is captured
		// through stdout.
		String out = stdout("/NW", "/SGEM", page.getPath());
		assertTrue(out, out.contains("<DONE: page.gem Successfully Saved>")); // saving clears the compile's lines, as in the window
		assertTrue(new File(GemEnv.examples, "page.gem").length() > 0);
		assertFalse(window().isVisible());

		// An OS description file lists compiled files to load, ready to program.
		File bin = new File(GemEnv.data, "V5.1.1.1/Configuration/OS Files/Binaries/ARC_v5.1.1.1.bin");
		File aos = new File(GemEnv.examples, "os.AmuletOS");
		// The description holds a comment line and then the binary's path relative to the examples
		// folder, where os.AmuletOS is written, with CRLF line ends.
		Files.write(aos.toPath(), ("# OS\r\n" + GemEnv.examples.toPath().relativize(bin.toPath()) + "\r\n").getBytes());
		Merlinator.clSaveUHT = false;
		Merlinator.main(new String[] { "/NW", aos.getPath() });
		String r = Merlinator.results.getText();
		assertTrue(r, r.contains("<Loading File: ARC_v5.1.1.1.bin>"));
		assertTrue(r, r.contains("<Project Loaded!  Ready to Save 128 bytes into Flash>")); // 4 bytes after the 12-byte header, in 128-byte segments
		assertTrue(window().btnFlash.isEnabled());
	}

	@Test
	public void commandLineSavesPdbThatOpensWithTheCompilesBytes() throws Exception {
		restoreOs();
		String out = stdout("/NW", "/SPDB", page.getPath());
		assertTrue(out, out.contains("<DONE: page.pdb Successfully Saved>"));
		assertTrue(new File(GemEnv.examples, "Amulet_msd/project").isDirectory());
		// Cleared so that the next run only opens page.pdb.
		Merlinator.clSavePDB = false;
		out = stdout("/NW", new File(GemEnv.examples, "page.pdb").getPath());
		// Reopening page.pdb must report the same 11776 bytes that the compile reports, so the PDB
		// holds the compiled image.
		assertTrue(out, out.contains("Project Loaded!  Ready to Program 11776 bytes into Flash")); // as the compile of page.htm reports

		// A database with no records, written over the longer page.pdb, keeps only its own bytes and reads back.
		File pdbFile = new File(GemEnv.examples, "page.pdb");
		String info = "License: none";
		// Opens the existing page.pdb with one name setting and gives it an app-info block but no
		// records.
		PDBFile empty = new PDBFile(pdbFile, new String[] { "PDBName=empty" });
		empty.setAppInfoBlock(new Record(info.getBytes()));
		empty.writeFile();
		empty.close();
		// "License: none" is 13 ASCII bytes, so the file must be HEADER_SIZE + 15 bytes long; any
		// leftover bytes of the longer page.pdb would make it longer.
		assertEquals(PDBFile.HEADER_SIZE + info.length() + 2, pdbFile.length()); // header, app info, two pad bytes
		PDBFile read = new PDBFile(pdbFile, "r");
		// Reads into an empty Record, then checks that no records come back and that the app-info
		// block reads back as the same string.
		read.readFile(new Record());
		read.close();
		assertEquals(0, read.getRecords().size());
		assertEquals(info, read.getAppInfoBlock());
	}

	/** Pages of valid widgets and tables, each of which once stopped the compile. */
	@Test
	public void widgetAndTablePagesCompile() throws Exception {
		restoreOs();
		// Shared fragments: a 32x32 logo.png image, a 150-wide cell holding it, and the opening
		// tags of a NumericField limited to 0..255 and of a StringField bound to InternalRAM
		// string 0.
		String img = "<IMG SRC=\"logo.png\" WIDTH=\"32\" HEIGHT=\"32\">", td = "<TD WIDTH=\"150\">" + img + "</TD>";
		String field = "<APPLET CODE=\"NumericField.class\" WIDTH=\"60\" HEIGHT=\"20\"><PARAM NAME=\"printf\" VALUE=\"%3d\">"
				+ "<PARAM NAME=\"min\" VALUE=\"0\"><PARAM NAME=\"max\" VALUE=\"255\"><PARAM NAME=\"minFld\" VALUE=\"0\"><PARAM NAME=\"maxFld\" VALUE=\"255\">";
		String string = "<APPLET CODE=\"StringField.class\" WIDTH=\"100\" HEIGHT=\"20\"><PARAM NAME=\"href\" VALUE=\"Amulet:InternalRAM.string(0).value()\">";
		String[] bodies = {
			// a row with more cells than the rows before it, and a short row between two full ones
			"<TABLE WIDTH=\"300\" HEIGHT=\"100\"><TR><TD>" + img + "</TD></TR><TR><TD COLSPAN=\"2\">" + img + "</TD></TR></TABLE>",
			"<TABLE WIDTH=\"300\" HEIGHT=\"120\"><TR>" + td + td + "</TR><TR>" + td + "</TR><TR>" + td + td + "</TR></TABLE>",
			field + "<PARAM NAME=\"href\" VALUE=\"Amulet:UART(0).byteValue()\"></APPLET>",
			"<APPLET CODE=\"Scribble.class\" WIDTH=\"40\" HEIGHT=\"40\"><PARAM NAME=\"initHref\" VALUE=\"Amulet:math.random.byteValue()\"></APPLET>"
					+ field + "<PARAM NAME=\"href\" VALUE=\"Amulet:math.random.byteValue()\"></APPLET>",
			"<APPLET CODE=\"List.class\" WIDTH=\"100\" HEIGHT=\"60\"><PARAM NAME=\"href\" VALUE=\"Amulet:InternalRAM.byte(1).setValue()\">"
					+ "<PARAM NAME=\"options\" VALUE=\"a,b,c\"><PARAM NAME=\"fontColor\" VALUE=\"Amulet:InternalRAM.color(3)\">"
					+ "<PARAM NAME=\"downArrow\" VALUE=\"logo.png\"><PARAM NAME=\"upArrow\" VALUE=\"logo.png\">"
					+ "<PARAM NAME=\"downArrowAlt\" VALUE=\"logo.png\"><PARAM NAME=\"upArrowAlt\" VALUE=\"logo.png\"></APPLET>",
			// a no-wrap strip as big as its view
			"<APPLET CODE=\"ImageScroller.class\" WIDTH=\"32\" HEIGHT=\"32\"><PARAM NAME=\"href\" VALUE=\"Amulet:InternalRAM.byte(2).setValue()\">"
					+ "<PARAM NAME=\"min\" VALUE=\"0\"><PARAM NAME=\"max\" VALUE=\"3\"><PARAM NAME=\"numberOfSelections\" VALUE=\"4\">"
					+ "<PARAM NAME=\"allowWrap\" VALUE=\"No Wrap\"><PARAM NAME=\"scrollerImage\" VALUE=\"logo.png\"></APPLET>",
			string + "<PARAM NAME=\"printf\" VALUE=\"%-.3s\"></APPLET>" + string + "<PARAM NAME=\"printf\" VALUE=\"%-s\"></APPLET>",
		};
		File f = new File(GemEnv.examples, "widgets.htm");
		for (String body : bodies) {
			// Each body is written into the same widgets.htm inside a 480x272 DIV, replacing the
			// previous body; the failure message gives the body and the compile's text.
			Files.write(f.toPath(), ("<HTML><HEAD><TITLE>w</TITLE></HEAD><BODY><DIV STYLE=\"width:480px; height:272px;\">\n" + body + "\n</DIV></BODY></HTML>\n").getBytes());
			Merlinator.results.setText("");
			Merlinator.main(new String[] { "/NW", f.getPath() });
			assertTrue(body + "\n" + Merlinator.results.getText(), Merlinator.results.getText().contains("<Successful Compile!"));
		}
	}

	/** A 3-3-2 image tiled over a bigger background: every tile is drawn and only the clear pixel's colour is the key. */
	@Test
	public void colour332ImageTilesAndKeysItsClearPixel() throws Exception {
		// A 2x1 row: pixel 0 opaque red, pixel 1 fully transparent white.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(2, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		img.setRGB(0, 0, 0xFFFF0000); // opaque red
		img.setRGB(1, 0, 0x00FFFFFF); // clear white
		byte[] b = new gem.amulet.ImageConverter(img, 0, null, false, gem.amulet.ImageConverter.PNG_TRANSPARENCY, 0, 4, 2, 0x08).toBytes(0).get(0);
		assertEquals(0x40, b[7] & 0x40);
		assertArrayEquals(new byte[] { -1, 0, 0, 0 }, java.util.Arrays.copyOfRange(b, 8, 12));
		// In 3-3-2 packing red 0xFF0000 becomes 111 000 00 = 0xE0 (-32) and white becomes 0xFF
		// (-1), so eight alternating bytes are the two-pixel row repeated four times.
		assertArrayEquals(new byte[] { -32, -1, -32, -1, -32, -1, -32, -1 }, java.util.Arrays.copyOfRange(b, 12, 20));
	}

	@Test
	public void usageIsPrintedWithoutAWindow() throws Exception {
		// The frame count taken before main shows that /? prints the usage and returns without
		// building a window.
		int frames = Frame.getFrames().length;
		assertTrue(stdout("/?").contains("/SGEM   Save compiled project as a .gem file"));
		assertEquals(frames, Frame.getFrames().length);
	}

	@Test
	public void missingPageIsReported() throws Exception {
		Merlinator.main(new String[] { "/NW", new File(GemEnv.examples, "none.htm").getPath() });
		// With /NW a missing page is reported only through the static grbErrString.
		assertTrue(Merlinator.grbErrString.contains("ERROR: could not find"));
	}

	@Test
	public void noWindowPrintsWhyAPageFails() throws Exception {
		restoreOs();
		// With /NW, the reason a page fails and the failure line both go to standard output.
		String out = stdout("/NW", GemEnv.badPage().getPath());
		assertTrue(out, out.contains("not a valid IWC Control Widget method"));
		assertTrue(out, out.contains("ERROR: Compile Failed!"));
	}

	@Test
	public void missingFontOrPaletteStopsTheCompile() throws Exception {
		restoreOs();
		// The font is moved to root/font and moved back before the palette part, so that each
		// compile lacks only one file.
		File font = new File(GemEnv.data, "Global/Configuration/Fonts/Bitstream Vera Sans_12.auf");
		File kept = new File(GemEnv.root, "font");
		assertTrue(font.renameTo(kept));
		Merlinator.main(new String[] { "/NW", page.getPath() });
		assertTrue(Merlinator.results.getText(), Merlinator.results.getText().contains("Bitstream Vera Sans_12.auf"));
		assertFalse(Merlinator.results.getText().contains("<Successful Compile!"));

		assertTrue(kept.renameTo(font));
		assertTrue(new File(GemEnv.data, "Global/Configuration/Palettes/Amulet.pal").delete());
		Merlinator.results.setText("");
		Merlinator.main(new String[] { "/NW", page.getPath() });
		assertTrue(Merlinator.results.getText(), Merlinator.results.getText().contains("ERROR: Could not find palette file, Amulet.pal"));
		assertFalse(Merlinator.results.getText().contains("<Successful Compile!"));
	}

	@Test
	public void restoreOsWithoutTheOsPageIsReported() throws Exception {
		// The OS page is deleted before the restore, so the menu action must report it as missing.
		assertTrue(new File(GemEnv.data, "V5.1.1.1/Configuration/OS Files/generic_os.ahtml").delete());
		restoreOs();
		assertTrue(Merlinator.results.getText().contains("ERROR: Could not find OS file, generic_os.ahtml."));
	}
}
