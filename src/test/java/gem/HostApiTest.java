/*
 * Compiles examples/HostExample.java once against the classes Merlinator was loaded from, then
 * drives the host calls through its static methods, which run finds by name. Each test gets a
 * fresh folder copy from GemEnv.setUp and its own Merlinator, disposed after the test. The steps
 * build on each other: configure writes the OS key and files, compile writes the map and the
 * compiled pages, save writes page.gem and page.pdb, and open and program need a saved project.
 * Results are read from examples/.page/output, and the module's side is reached through a
 * ModuleLink.
 */
package gem;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Properties;
import javax.tools.ToolProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The host's part, through examples/HostExample.java (compiled here) and the rb_* calls it makes. */
public class HostApiTest {
	/**
	 * Loaded once for the class and shared by every test; run looks its methods up here.
	 */
	static Class<?> example;
	Merlinator m;
	File page, output;

	@BeforeClass
	public static void compileExample() throws Exception {
		File classes = Files.createTempDirectory("hostexample").toFile();
		// The directory or jar holding Merlinator, given as the class path so the example compiles
		// against the same classes the tests run.
		String cp = new File(Merlinator.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// The compiler returns 0 on success; null streams send its messages to the standard ones,
		// so a failed compile shows why.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(), "-cp", cp,
				System.getProperty("gem.examples") + "/HostExample.java"));
		// The test's own loader is the parent, so Merlinator in HostExample is the same class as
		// the m passed in; a separate copy would make invoke fail on the argument type.
		example = new URLClassLoader(new URL[] { classes.toURI().toURL() }, HostApiTest.class.getClassLoader()).loadClass("HostExample");
	}

	/** Calls the example's static method of this name. */
	static int run(String name, Object... args) throws Exception {
		// The first public method with that name wins, overloads included; it is invoked with no
		// target, so it must be static and return an Integer.
		for (Method x : example.getMethods())
			if (x.getName().equals(name))
				return (Integer) x.invoke(null, args);
		throw new AssertionError("no " + name);
	}

	@Before
	public void setUp() throws Exception {
		GemEnv.setUp();
		m = new Merlinator();
		page = new File(GemEnv.examples, "page.htm");
		output = new File(GemEnv.examples, ".page/output");
	}

	@After
	public void tearDown() {
		m.dispose();
	}

	private File[] msd(String dir) {
		return new File(output, "Amulet_msd/" + dir).listFiles();
	}

	@Test
	public void configureRestoresTheOsOnlyWhenItIsMissing() throws Exception {
		assertEquals(0, run("configure", m, page));
		Properties keys = GemEnv.load(GemEnv.osAddressIni());
		assertTrue(keys.containsKey(m.gOSAdrKey));
		assertTrue(new File(output, "Amulet_msd/os/_0x0009").exists());

		// Clears the shared log so the next assertion sees only the second configure's messages.
		Merlinator.results.setText("");
		assertEquals(0, run("configure", m, page));
		// With the key already in cfgOSAddress.ini, the second configure must not restore the OS
		// again.
		assertFalse(Merlinator.results.getText().contains("generic_os.ahtml"));
	}

	@Test
	public void compileWritesMapIncAndTheCompiledPages() throws Exception {
		run("configure", m, page);
		assertEquals(0, run("compile", m, page));
		assertTrue(new File(output, "Map/page.map").length() > 0);
		assertTrue(new File(output, "Map/page.inc").exists());
		assertEquals(2, msd("project").length);
	}

	@Test
	public void htmlPageAfterAPageBuiltByCallsKeepsBoth() throws Exception {
		run("configure", m, page);
		m.rb_openProject(page.getPath());
		m.rb_openPage("built");
		m.rb_addObject(new String[] { "APPLET CODE=\"FunctionButton.class\" NAME=\"on\" WIDTH=\"120\" HEIGHT=\"32\"",
				"PARAM NAME=\"href\" VALUE=\"Amulet:LCDBacklight.on()\"", "/APPLET" });
		m.rb_closePage();
		m.rb_addHtmlPage("page.htm");
		assertEquals(0, m.rb_closeProject(true));
		assertEquals(2, msd("project").length);
	}

	@Test
	public void saveWritesGemMsdAndPdb() throws Exception {
		run("configure", m, page);
		run("compile", m, page);
		assertEquals(0, run("save", m, page));
		assertTrue(new File(GemEnv.examples, "page.gem").length() > 0);
		assertTrue(new File(GemEnv.examples, "page.pdb").length() > 0);
		// Each entry of uHTML is one compiled file, so the project folder holds exactly that many.
		assertEquals(m.uHTML.size(), msd("project").length);
	}

	@Test
	public void openingTheSavedPdbWritesItsFilesBackWithTheOsKey() throws Exception {
		run("configure", m, page);
		run("compile", m, page);
		run("save", m, page);
		// Kept before open so the check below shows that opening the .pdb puts back the same key.
		String key = m.gOSAdrKey_Value;
		// Copied aside before the project files are deleted, so the bytes open writes back can be
		// compared with the originals.
		GemEnv.copy(new File(output, "Amulet_msd"), new File(GemEnv.root, "saved"));
		for (File f : msd("project"))
			f.delete();
		assertEquals(0, run("open", m, new File(GemEnv.examples, "page.pdb")));
		assertEquals(key, m.gOSAdrKey_Value);
		for (File f : new File(GemEnv.root, "saved/project").listFiles())
			assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(output, "Amulet_msd/project/" + f.getName()).toPath()));
		// The same .pdb opened from the command line is loaded ready to program, with its OS key.
		Merlinator.main(new String[] { "/NW", new File(GemEnv.examples, "page.pdb").getPath() });
		// The log is the assertion message, so a failure shows what the program printed.
		assertTrue(Merlinator.results.getText(), Merlinator.results.getText().contains("<Project Loaded!  Ready to Program"));
		// The window main just opened is taken as the last frame in the list.
		java.awt.Frame[] all = java.awt.Frame.getFrames();
		assertEquals(key, ((Merlinator) all[all.length - 1]).gOSAdrKey_Value);
	}

	@Test
	public void programSendsTheProjectFilesToTheModule() throws Exception {
		run("configure", m, page);
		run("compile", m, page);
		run("save", m, page);
		// try-with-resources ends socat and the module process even when an assertion fails.
		try (ModuleLink link = new ModuleLink(new File(GemEnv.root, "link"), m.gOSAdrKey_Value)) {
			int error = run("program", m, page, link.port);
			// The module writes its log on its own, so this waits up to 40 × 50 ms = 2 s for it to
			// log ETB.
			for (int i = 0; i < 40 && !link.log().contains("ETB"); i++)
				Thread.sleep(50);
			String log = link.log();
			assertEquals(log, 0, error);
			assertTrue(log, log.contains("EOT: file " + msd("project").length + " complete"));
			assertTrue(log, log.contains("ETB: running"));
		}
	}

	/** rb_getModuleCfgLCD of a module that holds the OS configure gave it, after rb_GetModuleInfo reads its key. */
	private String moduleCfgLCD(String link) throws Exception {
		run("configure", m, page);
		// Built as name=value, the form rb_GetModuleInfo is expected to read back from the module.
		String key = m.gOSAdrKey + "=" + GemEnv.load(GemEnv.osAddressIni()).getProperty(m.gOSAdrKey);
		// Each call gets its own folder, so the second call's pty links and log do not meet the
		// first's.
		try (ModuleLink module = new ModuleLink(new File(GemEnv.root, link), key)) {
			m.rb_setCurrentCommPort(module.port);
			assertEquals(key, m.rb_GetModuleInfo());
			return m.rb_getModuleCfgLCD();
		}
	}

	@Test
	public void moduleCfgLCDReadsTheModulesKey() throws Exception {
		assertEquals("LCD=480 x 272/Amulet/MK-480272C.tft, Color Depth=32, Protocol=A, LCD Rotation=NO", moduleCfgLCD("link1"));
		// These settings change the second reading: Protocol becomes C and LCD Rotation 90.
		m.rb_setRotation("90");
		m.rb_setProtocol("CRC");
		assertEquals("LCD=480 x 272/Amulet/MK-480272C.tft, Color Depth=32, Protocol=C, LCD Rotation=90", moduleCfgLCD("link2"));
	}

	@Test
	public void closingProgramProjectsDialogReturnsWithoutProgramming() throws Exception {
		// -99 marks "not returned yet"; the array lets the lambda on the other thread hand back
		// the result.
		int[] error = { -99 };
		// rb_programProject blocks on its modal dialog, so openDialog runs it on its own thread.
		java.awt.Dialog d = GemEnv.openDialog(() -> error[0] = m.rb_programProject());
		// The event a window's close box sends.
		d.dispatchEvent(new java.awt.event.WindowEvent(d, java.awt.event.WindowEvent.WINDOW_CLOSING));
		// Waits up to 100 × 50 ms = 5 s for rb_programProject to return.
		for (int i = 0; i < 100 && error[0] == -99; i++)
			Thread.sleep(50);
		assertEquals(0, error[0]);
		assertFalse(m.grb_programOK);
	}

	@Test
	public void fontInitWritesTheGlobalFontMap() throws Exception {
		run("configure", m, page);
		assertEquals(0, run("fonts", m));
		// Each line ends in CRLF and pairs a font file with its index.
		assertEquals("Bitstream Vera Sans_12.auf = 0\r\nBitstream Vera Sans_18.auf = 1\r\n",
				new String(Files.readAllBytes(new File(GemEnv.temp, "AmuGideFont/fontMapGlobal.map").toPath())));
	}

	@Test
	public void pageErrorsComeBackThroughGrbError() throws Exception {
		run("configure", m, page);
		m.rb_openProject(page.getPath());
		assertNotEquals(0, m.rb_addHtmlPage("missing.htm"));
		// grbErrString is static, so it holds the message of the last failing call.
		assertTrue(Merlinator.grbErrString.startsWith("Can't find file: missing.htm"));

		// A widget the page gets wrong fails the page, not only the message.
		GemEnv.badPage();
		m.rb_openProject(page.getPath());
		// -9 is the result for a page whose widget is wrong.
		assertEquals(-9, m.rb_addHtmlPage("bad.htm"));
		assertTrue(Merlinator.grbErrString.contains("not a valid IWC Control Widget method"));
	}
}
