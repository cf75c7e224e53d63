import gem.Merlinator;
import java.io.File;
import java.util.Arrays;

/**
 * Does a studio host's part with Merlinator's rb_* calls: configure, compile a project, save it,
 * open the saved file, program a module, build the font map. Each call's result (grb_error) is
 * printed with grbErrString.
 *
 *   java -cp "target/classes:target/dependency/*" examples/HostExample.java DIR/page.htm [PORT]
 *
 * DIR holds the page and its pictures; the compile goes to DIR/.page/output/, the .gem and .pdb
 * to DIR/. With PORT (the module's serial port) the project is also programmed.
 */
public class HostExample {
	/**
	 * The display and board names go to rb_setCfgLCD and rb_setCfgBoard as written; File.separator
	 * makes the LCD path match the running platform.
	 */
	static final String LCD = "480 x 272" + File.separator + "Amulet" + File.separator + "MK-480272C.tft";
	static final String BOARD = "MK-480272C (Resistive 4.3 GEMstarter-kit).board";

	static int show(String call, int result) {
		// String.valueOf prints "null" rather than throwing when no message is set; trim drops the
		// padding around the message.
		System.out.println(call + " = " + result + "  " + String.valueOf(Merlinator.grbErrString).trim());
		return result;
	}

	static String name(File page) {
		// "page.htm" gives "page". A name without a dot makes lastIndexOf return -1, and substring
		// then throws StringIndexOutOfBoundsException.
		return page.getName().substring(0, page.getName().lastIndexOf('.'));
	}

	/** The folder rb_setHomeFolder and rb_setOutputFolder(" ") make for the page. */
	public static File output(File page) {
		// For DIR/page.htm this is DIR/.page/output.
		return new File(page.getParentFile(), "." + name(page) + File.separator + "output");
	}

	/** 1. Configure; rb_setCfgLCD restores the OS when its key or files are missing. */
	public static int configure(Merlinator m, File page) {
		show("rb_setConfigPath", m.rb_setConfigPath(System.getenv("AMULET_COMMON_DATA") + File.separator));
		show("rb_setHomeFolder", m.rb_setHomeFolder(page.getPath()));
		show("rb_setOutputFolder", m.rb_setOutputFolder(" "));
		show("rb_setCfgBoard", m.rb_setCfgBoard(BOARD));
		show("rb_setColorDepth", m.rb_setColorDepth("32"));
		// Only the LCD result is returned; the earlier calls are printed but not checked.
		return show("rb_setCfgLCD", m.rb_setCfgLCD(LCD));
	}

	/** 2. Compile the page and one page built by calls; writes the map, .inc and Amulet_msd tree. */
	public static int compile(Merlinator m, File page) {
		show("rb_openProject", m.rb_openProject(page.getPath()));
		show("rb_addHtmlPage", m.rb_addHtmlPage(page.getName()));
		show("rb_openPage", m.rb_openPage("built"));
		// Each string is one tag without its angle brackets, the way HTMLParser reports tags: the
		// APPLET start tag, its PARAMs, then "/APPLET".
		show("rb_addObject", m.rb_addObject(new String[] {
				"APPLET CODE=\"FunctionButton.class\" NAME=\"on\" WIDTH=\"120\" HEIGHT=\"32\" LEFT=\"10\" TOP=\"10\"",
				"PARAM NAME=\"href\" VALUE=\"Amulet:LCDBacklight.on()\"", "PARAM NAME=\"label\" VALUE=\"On\"", "/APPLET" }));
		show("rb_closePage", m.rb_closePage());
		return show("rb_closeProject", m.rb_closeProject(true));
	}

	/** 3. Save the .gem beside the page, the .msd tree into the output folder, then the .pdb made from that tree. */
	public static int save(Merlinator m, File page) {
		int gem = show("rb_saveProductionFile .gem", m.rb_saveProductionFile(new File(page.getParentFile(), name(page) + ".gem").getPath()));
		int msd = show("rb_saveProductionFile .msd", m.rb_saveProductionFile(new File(output(page), name(page) + ".msd").getPath()));
		// This must come after the .msd save, because the .pdb is built from the tree that save
		// writes.
		int pdb = show("rb_saveProductionFile .pdb", m.rb_saveProductionFile(new File(page.getParentFile(), name(page) + ".pdb").getPath()));
		// The first non-zero result in save order is returned, so 0 means all three calls returned
		// 0.
		return gem != 0 ? gem : msd != 0 ? msd : pdb;
	}

	/** 4. Open a compiled file (.pdb: its files are written back into the output folder's Amulet_msd tree). */
	public static int open(Merlinator m, File file) {
		return show("rb_openGemFile", m.rb_openGemFile(file.getPath()));
	}

	/** 5. Program the project files of the Amulet_msd tree into the module on this port. */
	public static int program(Merlinator m, File page, String port) {
		show("rb_setCurrentCommPort", m.rb_setCurrentCommPort(port));
		System.out.println("rb_GetModuleInfo = " + m.rb_GetModuleInfo());
		int error = show("rb_startProgramming", m.rb_startProgramming("false"));
		// If starting fails, no file is sent and rb_endProgramming is not called.
		if (error != 0)
			return error;
		// listFiles returns null when the folder is missing, and Arrays.sort then throws
		// NullPointerException.
		File[] files = new File(output(page), "Amulet_msd" + File.separator + "project").listFiles();
		// listFiles gives no fixed order, so sorting by name fixes the order the files are sent
		// in.
		Arrays.sort(files);
		// A file that fails does not stop the loop; only rb_endProgramming's result is returned.
		for (File f : files)
			show("rb_programNextFile " + f.getName(), m.rb_programNextFile(f.getPath()));
		return show("rb_endProgramming", m.rb_endProgramming());
	}

	/** 6. Font map: $temp/AmuGideFont/fontMapGlobal.map. */
	public static int fonts(Merlinator m) {
		return show("rb_fontInitGlobal", m.rb_fontInitGlobal(""));
	}

	public static void main(String[] args) {
		// Made absolute so getParentFile is not null for a bare file name.
		File page = new File(args[0]).getAbsoluteFile();
		Merlinator m = new Merlinator();
		configure(m, page);
		compile(m, page);
		save(m, page);
		// This opens the .pdb that save just wrote, which writes its files back into the
		// Amulet_msd tree before program reads that tree.
		open(m, new File(page.getParentFile(), name(page) + ".pdb"));
		if (args.length > 1)
			program(m, page, args[1]);
		fonts(m);
		m.dispose();
	}
}
