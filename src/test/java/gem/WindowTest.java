/*
 * Starts the main window through main and checks its menus, the About and Preferences dialogs,
 * that Exit keeps the settings for the next start, and that a missing AMULET_COMMON_DATA leaves no
 * menus. Each test starts from a fresh GemEnv copy.
 */
package gem;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import org.junit.Before;
import org.junit.Test;

public class WindowTest {
	@Before
	public void setUp() throws Exception {
		GemEnv.setUp();
	}

	/**
	 * Returns the first showing Merlinator in Frame.getFrames order.
	 */
	private static Merlinator started() {
		Merlinator.main(new String[0]);
		for (Frame f : Frame.getFrames())
			if (f instanceof Merlinator && f.isShowing())
				return (Merlinator) f;
		throw new AssertionError("no window");
	}

	/**
	 * Labels must match exactly; a missing one throws, so a lookup on its own works as an
	 * assertion.
	 */
	private static Menu menu(MenuBar mb, String label) {
		for (int i = 0; i < mb.getMenuCount(); i++)
			if (mb.getMenu(i).getLabel().equals(label))
				return mb.getMenu(i);
		throw new AssertionError("no menu " + label);
	}

	private static java.awt.MenuItem item(Menu m, String label) {
		for (int i = 0; i < m.getItemCount(); i++)
			if (m.getItem(i).getLabel().equals(label))
				return m.getItem(i);
		throw new AssertionError("no item " + label);
	}

	@Test
	public void windowStartsWithMenusAndNoError() throws Exception {
		Merlinator m = started();
		MenuBar mb = m.getMenuBar();
		assertNotNull(mb);
		// Only finding the items is checked.
		item(menu(mb, "File"), "Restore Amulet OS");
		item(menu(mb, "File"), "Wake Module From Programming Mode");
		Menu settings = menu(mb, "Settings");
		for (String s : new String[] { "USB/RS232 Comm Port", "GEMcompiler Preferences", "Flash Size", "SDRAM",
				"LCD (Passive)", "LCD/Board/OS Chooser" })
			item(settings, s);
		item(menu(mb, "Help"), "About...");
		assertFalse(Merlinator.results.getText(), Merlinator.results.getText().contains("ERROR"));
		assertNull(Merlinator.grbErrString);
		// The Flash button sits directly in the window, not in a nested container.
		assertSame(m, m.btnFlash.getParent());

		// Help > About... opens the About box; OK closes it.
		Dialog about = GemEnv.openDialog(() -> GemEnv.pick(item(menu(mb, "Help"), "About...")));
		assertEquals("About Amulet GEMcompiler", about.getTitle());
		GemEnv.press(about, "OK");
		GemEnv.waitClosed(about);
		assertFalse(about.isShowing());

		// Settings > Preferences: OK hands the choices back and the window is laid out again.
		Dialog prefs = GemEnv.openDialog(() -> GemEnv.pick(item(settings, "GEMcompiler Preferences")));
		assertEquals("GEMcompiler Preferences", prefs.getTitle());
		GemEnv.choose(((PreferencesDialog) prefs).chcBackground, "Dark Gray");
		GemEnv.press(prefs, "OK");
		GemEnv.waitClosed(prefs);
		assertFalse(prefs.isShowing());

		// File > Exit closes the window and keeps the settings for the next start.
		GemEnv.pick(item(menu(mb, "File"), "Exit"));
		// Exit disposes the window, so it is no longer displayable.
		assertFalse(m.isDisplayable());
		// A second start reads the saved settings, so the results area takes the background chosen
		// before.
		started();
		assertEquals(Color.darkGray, Merlinator.results.getBackground());
	}

	@Test
	public void missingCommonDataGivesItsMessageAndNoMenus() throws Exception {
		// Removes the variable from the process's environment map; the next setUp sets it again.
		GemEnv.setenv("AMULET_COMMON_DATA", null);
		Merlinator m = new Merlinator();
		assertTrue(Merlinator.results.getText().contains("AMULET_COMMON_DATA environment variable missing"));
		assertNull(m.getMenuBar());
		m.dispose();
	}
}
