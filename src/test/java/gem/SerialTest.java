/*
 * Runs the program's serial paths against a ModuleLink over a pty and compares what the module
 * received with packets built from the program's compiled files. Each test starts from a fresh
 * GemEnv copy. The port is set by rewriting the RS232 settings file before a Merlinator is made,
 * since the window reads it when it starts. OS keys come from a Restore OS run, and the module
 * holds that key.
 */
package gem;

import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;
import org.junit.Before;
import org.junit.Test;

public class SerialTest {
	private File rs232Ini;

	@Before
	public void setUp() throws Exception {
		GemEnv.setUp();
		// The copied default RS232 settings that usePort edits and the RS232 dialog saves.
		rs232Ini = new File(GemEnv.data, "Global/Configuration/RS232/cfgRS232Default.ini");
	}

	/** Points the program at a port through its own setting, read at the next start. */
	private void usePort(String port) throws Exception {
		String ini = new String(Files.readAllBytes(rs232Ini.toPath()));
		// ".*" stops at the line's end, so only the port value changes; a file without that line
		// is written back unchanged.
		Files.write(rs232Ini.toPath(), ini.replaceAll("rs232CommPort=.*", "rs232CommPort=" + port).getBytes());
	}

	/** Restore OS as InitDialog's OK does; returns the OS key the module holds after the OS is programmed. */
	private static String restoreOS(Merlinator m) throws Exception {
		// Does nothing when the file exists; otherwise gives loadGlobalConfigs an empty file to
		// read.
		new File(m.userConfigPath, "cfgOSAddress.ini").createNewFile();
		m.loadGlobalConfigs();
		m.miRestoreAmuletOS_Action(false, true);
		Properties p = GemEnv.load(GemEnv.osAddressIni());
		// Keys ending in _LCD are skipped, and the first other key is returned as name=value.
		for (String k : p.stringPropertyNames())
			if (!k.endsWith("_LCD"))
				return k + "=" + p.getProperty(k); // what XmodemBinary compares the module's {key} with
		throw new AssertionError("no OS key");
	}

	/** The bytes of a compiled file as FlashProgrammer sends them: 1024-byte packets padded with 0xFF. */
	private static byte[] packets(Vector<?> file) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// A file is one byte[] element, or rows that are each one byte[] or a list of Integer byte
		// values.
		if (file.size() == 1 && file.elementAt(0) instanceof byte[])
			b.writeBytes((byte[]) file.elementAt(0));
		else
			for (Object row : file)
				if (((Vector<?>) row).size() == 1 && ((Vector<?>) row).elementAt(0) instanceof byte[])
					b.writeBytes((byte[]) ((Vector<?>) row).elementAt(0));
				else
					for (Object i : (Vector<?>) row)
						b.write((Integer) i);
		// Pads to the next 1024 bytes: 1500 bytes get 548 × 0xFF to make 2048; an exact multiple
		// or an empty file is left as is.
		while (b.size() % 1024 != 0)
			b.write(0xFF);
		return b.toByteArray();
	}

	@Test
	public void programSendsEveryCompiledFileToTheModule() throws Exception {
		Merlinator os = new Merlinator();
		// The key is found before the link opens, so the module can be started holding it.
		String key = restoreOS(os);
		os.dispose();
		try (ModuleLink link = new ModuleLink(new File(GemEnv.root, "link"), key)) {
			usePort(link.port);
			String printed = CompileTest.stdout("/NW", "/P", new File(GemEnv.examples, "page.htm").getPath());
			assertTrue(printed, printed.contains("<Successfully Flashed "));
			Merlinator m = null;
			// The window the command line opened: any Merlinator but os, the last one found if
			// there are several.
			for (Frame f : Frame.getFrames())
				if (f instanceof Merlinator && f != os)
					m = (Merlinator) f;
			ByteArrayOutputStream sent = new ByteArrayOutputStream();
			for (Vector<?> file : m.uHTML)
				sent.writeBytes(packets(file));
			// Gives the module time to write received.bin.
			Thread.sleep(200);
			assertArrayEquals(link.log(), sent.toByteArray(), Files.readAllBytes(link.received.toPath()));
			assertTrue(link.log(), link.log().contains("EOT: file " + m.uHTML.size() + " complete"));
			assertTrue(link.log(), link.log().contains("ETB: running"));
		}
	}

	@Test
	public void lcdProgramSendsTheLcdConfigOfTheOSAndWakeRunsTheModule() throws Exception {
		// An empty key, not null, so the module process runs.
		try (ModuleLink link = new ModuleLink(new File(GemEnv.root, "link"), "")) {
			usePort(link.port);
			Merlinator m = new Merlinator();
			restoreOS(m);
			byte[] lcdConfig = null;
			// vHREF and uHTML run in step: the index of lcdConfig.bin picks its compiled file.
			for (int i = 0; i < m.vHREF.size(); i++)
				if (m.vHREF.elementAt(i).getName().equalsIgnoreCase("lcdConfig.bin"))
					lcdConfig = packets(m.uHTML.elementAt(i));
			// The LCD settings' Program: the same block at the place the OS compile gave it.
			m.flashLCDCfg();
			Thread.sleep(200);
			assertArrayEquals(link.log(), lcdConfig, Files.readAllBytes(link.received.toPath()));
			// The module waits in programming mode; File > Wake Module gets its ready char and runs it.
			Merlinator.results.setText("");
			GemEnv.pick(m.miWake);
			assertEquals("Waking module from programming mode...\r\n", Merlinator.results.getText());
			assertTrue(link.log(), link.log().contains("ETB: running"));
			m.dispose();
		}
	}

	@Test
	public void lcdPassiveProgramNowFromAFreshWindowReachesTheModule() throws Exception {
		Merlinator os = new Merlinator();
		restoreOS(os); // an earlier start recorded the OS key
		os.dispose();
		// Sets the working folder and copies Configuration there before the window starts.
		GemEnv.useDisplays();
		try (ModuleLink link = new ModuleLink(new File(GemEnv.root, "link"), "")) {
			usePort(link.port);
			Merlinator.main(new String[0]);
			Merlinator m = CompileTest.window();
			// The LCD dialog is modal, so picking the item runs on openDialog's thread.
			LCDDialog d = (LCDDialog) GemEnv.openDialog(() -> GemEnv.pick(m.miLCD));
			d.txtDispWidth.setText("480");
			d.txtDispHeight.setText("272");
			GemEnv.press(d, "Program Now");
			assertEquals("Status: Succesfully Programmed The LCD Settings", d.lblStatus.getText());
			assertTrue(link.log(), link.log().contains("EOT: file 1 complete"));
			d.dispose();
			m.dispose();
		}
	}

	@Test
	public void wakeTimesOutWhenNothingAnswers() throws Exception {
		// A null key starts no module, so nothing answers on the port.
		try (ModuleLink link = new ModuleLink(new File(GemEnv.root, "link"), null)) {
			usePort(link.port);
			Merlinator m = new Merlinator();
			Merlinator.results.setText("");
			GemEnv.pick(m.miWake);
			assertTrue(Merlinator.results.getText(), Merlinator.results.getText().contains("ERROR: Serial Port Timed Out"));
			m.dispose();
		}
	}

	@Test
	public void rs232OkWritesTheSettingsTheNextStartReads() throws Exception {
		try (ModuleLink link = new ModuleLink(new File(GemEnv.root, "link"), null)) {
			String port = link.port;
			usePort(port);
			Merlinator m = new Merlinator();
			Dialog d = GemEnv.openDialog(() -> GemEnv.pick(m.miRS232));
			// The dialog preselects the port read from the settings file.
			assertEquals(port, ((RS232Dialog) d).chcPort.getSelectedItem());
			GemEnv.choose(((RS232Dialog) d).chcType, "RS232");
			GemEnv.choose(((RS232Dialog) d).chcBaud, "57600");
			GemEnv.press(d, "OK");
			GemEnv.waitClosed(d);
			m.dispose();
			Properties saved = GemEnv.load(rs232Ini);
			assertEquals(port, saved.getProperty("rs232CommPort"));
			// The index is stored, not the rate: 57600 is index 10 of SerialConfig's table.
			assertEquals("10", saved.getProperty("BitRate"));
			// A new window reads the saved file again.
			Merlinator next = new Merlinator();
			assertEquals(port, next.rb_getCurrentCommPort());
			assertEquals(10, next.rs232BitRateIndex);
			assertEquals("RS232", next.rs232CommType);
			next.dispose();
		}
	}
}
