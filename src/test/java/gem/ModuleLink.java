/*
 * Joins two pseudo-terminals through socat and, unless the key is null, runs module.ModuleStandIn
 * in a separate JVM on the far end with that key. The constructor waits for both links to appear,
 * then for the module to log "listening"; close ends both processes.
 */
package gem;

import java.io.File;
import java.nio.file.Files;

/** Test helper: a socat pty pair with the module stand-in on one end (none for a null key); {@link #port} is the program's end. */
public class ModuleLink implements AutoCloseable {
	public final String port;
	public final File received, log;
	private final Process socat, module;

	public ModuleLink(File dir, String key) throws Exception {
		dir.mkdirs();
		port = new File(dir, "gemA").getPath();
		String device = new File(dir, "gemB").getPath();
		received = new File(dir, "received.bin");
		log = new File(dir, "module.log");
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + device).start();
		// Waits up to 5 s for socat to create both links.
		for (int i = 0; i < 100 && !(new File(port).exists() && new File(device).exists()); i++)
			Thread.sleep(50);
		if (key == null) {
			module = null;
			return;
		}
		String java = System.getProperty("java.home") + "/bin/java";
		module = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "module.ModuleStandIn", device, key,
				received.getPath()).redirectErrorStream(true).redirectOutput(log).start();
		// Waits up to 10 s; the module's output goes to log.
		for (int i = 0; i < 200 && !log().contains("listening"); i++)
			Thread.sleep(50);
	}

	public String log() throws Exception {
		// Empty until the module process has created its log.
		return log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
	}

	@Override
	public void close() {
		if (module != null)
			module.destroy();
		socat.destroy();
	}
}
