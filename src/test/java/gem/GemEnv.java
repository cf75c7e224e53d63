package gem;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.stream.Stream;

/** Test helper: a fresh copy of the shipped data, user and temp folders, named through the environment the program reads. */
public class GemEnv {
	/**
	 * setUp sets these again for every test, under a fresh temporary root.
	 */
	public static File root, data, appdata, temp, examples;

	public static void setUp() throws Exception {
		root = Files.createTempDirectory("gem").toFile();
		data = new File(root, "data");
		examples = new File(root, "examples");
		appdata = new File(root, "appdata");
		temp = new File(root, "temp");
		// The gem.data and gem.examples properties must name the shipped folders. Tests change
		// only these copies.
		copy(new File(System.getProperty("gem.data")), data);
		copy(new File(System.getProperty("gem.examples")), examples);
		temp.mkdirs();
		setenv("AMULET_COMMON_DATA", data.getPath());
		setenv("appdata", appdata.getPath());
		setenv("temp", temp.getPath());
		// results is shared by all windows, so it is cleared before each test's text checks.
		Merlinator.results.setText("");
	}

	/** LCD (Passive) reads its displays from <working dir>/Configuration/Displays, shipped at the project's root. */
	public static void useDisplays() throws Exception {
		System.setProperty("user.dir", root.getPath());
		// The Configuration folder sits beside the shipped data folder.
		copy(new File(System.getProperty("gem.data"), "../Configuration"), new File(root, "Configuration"));
	}

	/** examples/bad.htm: the example page with a button whose href is no IWC method. */
	public static File badPage() throws Exception {
		File bad = new File(examples, "bad.htm");
		String page = new String(Files.readAllBytes(new File(examples, "page.htm").toPath()));
		// If the page lacks LCDBacklight.off(), bad.htm is an unchanged copy.
		Files.write(bad.toPath(), page.replace("LCDBacklight.off()", "document.page.htm").getBytes());
		return bad;
	}

	/** The user's cfgOSAddress.ini that Restore OS writes. */
	public static File osAddressIni() {
		return new File(appdata, "AmuletTech/V5.1.1.1/Configuration/cfgOSAddress.ini");
	}

	/** A Properties file, as the program reads its settings. */
	public static java.util.Properties load(File f) throws Exception {
		java.util.Properties p = new java.util.Properties();
		try (java.io.FileInputStream in = new java.io.FileInputStream(f)) {
			p.load(in);
		}
		return p;
	}

	@SuppressWarnings("unchecked")
	public static void setenv(String name, String value) throws Exception {
		Map<String, String> env = System.getenv();
		// Writes into field m of the map System.getenv returns. On newer JDKs this needs java.util
		// opened to the tests. A null value removes the variable.
		Field f = env.getClass().getDeclaredField("m");
		f.setAccessible(true);
		Map<String, String> m = (Map<String, String>) f.get(env);
		if (value == null)
			m.remove(name);
		else
			m.put(name, value);
	}

	public static void copy(File from, File to) throws Exception {
		try (Stream<Path> s = Files.walk(from.toPath())) {
			for (Path p : (Iterable<Path>) s::iterator) {
				// When from is a single file it relativizes to the empty path, so it is copied to
				// to itself.
				Path t = to.toPath().resolve(from.toPath().relativize(p).toString());
				// Files.walk lists a folder before its contents, so each folder exists before its
				// files are copied.
				if (Files.isDirectory(p))
					Files.createDirectories(t);
				else
					Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Runs r on its own thread (a modal dialog blocks it) and returns the dialog it shows. */
	public static Dialog openDialog(Runnable r) throws Exception {
		Thread t = new Thread(r);
		// A daemon thread, so a dialog that is never closed cannot keep the JVM alive. The loop
		// polls for up to 10 s (200 × 50 ms).
		t.setDaemon(true);
		t.start();
		for (int i = 0; i < 200; i++) {
			// Returns the first showing dialog of any kind, so one left open earlier would be
			// returned instead.
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing())
					return (Dialog) w;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog shown");
	}

	/** Picks a menu item as a user does. */
	public static void pick(MenuItem mi) {
		// The listeners run on the caller's thread, not the event thread.
		for (java.awt.event.ActionListener l : mi.getActionListeners())
			l.actionPerformed(new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getActionCommand()));
	}

	/** Picks an item of a Choice as a user does. */
	public static void choose(Choice c, String item) {
		// Choice.select fires no item event, so the listeners are called here.
		c.select(item);
		for (ItemListener l : c.getItemListeners())
			l.itemStateChanged(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
	}

	/** Presses the button with this label. */
	public static void press(Container c, String label) {
		Button b = find(c, Button.class, label);
		for (java.awt.event.ActionListener l : b.getActionListeners())
			l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
	}

	public static <T extends Component> T find(Container c, Class<T> type, String label) {
		for (Component k : c.getComponents()) {
			// A null label matches the first component of the type, while a label matches only
			// Buttons. The search is depth-first and returns null when nothing matches.
			if (type.isInstance(k) && (label == null || (k instanceof Button && label.equals(((Button) k).getLabel()))))
				return type.cast(k);
			if (k instanceof Container) {
				T f = find((Container) k, type, label);
				if (f != null)
					return f;
			}
		}
		return null;
	}

	public static void waitClosed(Window w) throws Exception {
		// Gives up after 10 s without failing, and callers assert the window is hidden.
		for (int i = 0; i < 200 && w.isShowing(); i++)
			Thread.sleep(50);
	}
}
