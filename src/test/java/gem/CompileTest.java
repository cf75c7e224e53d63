package gem;

import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Menu;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CompileTest {
	File page, map, inc;

	@Before
	public void setUp() throws Exception {
		GemEnv.setUp();
		Merlinator.clHelp = Merlinator.clNoWindows = Merlinator.clSaveUHT = Merlinator.clSavePDB = Merlinator.clProgram = false;
		page = new File(GemEnv.examples, "page.htm");
		map = new File(System.getProperty("user.dir"), "_OS.map");
		inc = new File(System.getProperty("user.dir"), ".inc");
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
		Frame[] all = Frame.getFrames();
		return (Merlinator) all[all.length - 1];
	}

	/** What main prints with these arguments. */
	static String stdout(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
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
		Merlinator.main(new String[0]);
		Merlinator m = window();
		Menu file = m.getMenuBar().getMenu(0);
		java.awt.MenuItem restore = null;
		for (int i = 0; i < file.getItemCount(); i++)
			if (file.getItem(i).getLabel().equals("Restore Amulet OS"))
				restore = file.getItem(i);
		final java.awt.MenuItem item = restore;
		Dialog init = GemEnv.openDialog(() -> GemEnv.pick(item));
		assertEquals("Amulet GEMcompiler Initialization", init.getTitle());
		GemEnv.press(init, "OK");
		m.dispose();
	}

	@Test
	public void restoreOsThenCompileAndSaveGem() throws Exception {
		restoreOs();
		String ini = new String(Files.readAllBytes(GemEnv.osAddressIni().toPath()));
		assertTrue(ini, ini.contains("OS_5111_"));
		assertTrue(Merlinator.results.getText().contains("<Amulet OS starting address saved in cfgOSAddress.ini"));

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

		GemEnv.press(m, "Save page.gem");
		File gem = new File(GemEnv.examples, "page.gem");
		assertTrue(gem.length() > 0);
		assertTrue(Merlinator.results.getText().contains("<DONE: page.gem Successfully Saved>"));
	}

	@Test
	public void commandLineSavesGemAndOpensCompiledFiles() throws Exception {
		restoreOs();
		String out = stdout("/NW", "/SGEM", page.getPath());
		assertTrue(out, out.contains("<DONE: page.gem Successfully Saved>")); // saving clears the compile's lines, as in the window
		assertTrue(new File(GemEnv.examples, "page.gem").length() > 0);
		assertFalse(window().isVisible());

		// An OS description file lists compiled files to load, ready to program.
		File bin = new File(GemEnv.data, "V5.1.1.1/Configuration/OS Files/Binaries/ARC_v5.1.1.1.bin");
		File aos = new File(GemEnv.examples, "os.AmuletOS");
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
		Merlinator.clSavePDB = false;
		out = stdout("/NW", new File(GemEnv.examples, "page.pdb").getPath());
		assertTrue(out, out.contains("Project Loaded!  Ready to Program 11776 bytes into Flash")); // as the compile of page.htm reports
	}

	@Test
	public void usageIsPrintedWithoutAWindow() throws Exception {
		int frames = Frame.getFrames().length;
		assertTrue(stdout("/?").contains("/SGEM   Save compiled project as a .gem file"));
		assertEquals(frames, Frame.getFrames().length);
	}

	@Test
	public void missingPageIsReported() throws Exception {
		Merlinator.main(new String[] { "/NW", new File(GemEnv.examples, "none.htm").getPath() });
		assertTrue(Merlinator.grbErrString.contains("ERROR: could not find"));
	}

	@Test
	public void noWindowPrintsWhyAPageFails() throws Exception {
		restoreOs();
		String out = stdout("/NW", GemEnv.badPage().getPath());
		assertTrue(out, out.contains("not a valid IWC Control Widget method"));
		assertTrue(out, out.contains("ERROR: Compile Failed!"));
	}

	@Test
	public void missingFontOrPaletteStopsTheCompile() throws Exception {
		restoreOs();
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
		assertTrue(new File(GemEnv.data, "V5.1.1.1/Configuration/OS Files/generic_os.ahtml").delete());
		restoreOs();
		assertTrue(Merlinator.results.getText().contains("ERROR: Could not find OS file, generic_os.ahtml."));
	}
}
