// Stand-in for the LCD touch module at the far end of the serial link, written from this project's
// callers (FlashProgrammer, Merlinator's XmodemBinary, sendProgramOS and the rb_* programming calls);
// uses jSerialComm. It is not the module's firmware: it gives the module's side of what the host
// sends and logs one line per event on stdout. Screen upload is not done.
//
//   java -cp jSerialComm-2.11.4.jar:CLASSES module.ModuleStandIn DEVICE [KEY [OUTFILE]]
//
// DEVICE   the port to answer on, e.g. /tmp/gemB of `socat pty,raw,echo=0,link=/tmp/gemA pty,raw,echo=0,link=/tmp/gemB`
// KEY      the key sent back as {KEY} when the host sends 'C' (default empty)
// OUTFILE  or -Dmodule.out=FILE: gets the 1024 data bytes of every packet of each completed download, in order
// -Dmodule.cts=F  the clear-to-send char (default A)
package module;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

public class ModuleStandIn
{
	// Bytes of the download (FlashProgrammer)
	static final int SOH_1024 = 0x02, ACK = 0x06, NAK = 0x15, EOT_CRC = 0x16, ETB = 0x17, CAN = 0x18,
		BLK_ERASE = 0x1B;
	// In program mode the ready char goes out again whenever the line has been quiet this long; the
	// first one comes later after a wake-up, so it does not get ahead of the host's 'C'.
	static final long READY_AFTER_WAKE = 3000, READY_AFTER_QUIET = 2500;

	final com.fazecast.jSerialComm.SerialPort port;
	final String key;
	final int cts;
	final OutputStream out;
	final ArrayDeque<Integer> pending = new ArrayDeque<Integer>();
	final ByteArrayOutputStream file = new ByteArrayOutputStream();
	final byte[] one = new byte[1];
	final long start = System.currentTimeMillis();
	boolean program;	// in program mode: takes packets, erase packets and ETB
	boolean upload;		// a screen upload was asked for
	int expected = 1;	// number (low byte) of the next packet
	int packets;		// packets taken for the current file
	int files;
	int timeout = -1;
	long readyAt;

	public static void main(String[] args) throws IOException
	{
		if (args.length < 1) {
			System.err.println("usage: java module.ModuleStandIn DEVICE [KEY [OUTFILE]]");
			System.exit(2);
		}
		String outName = args.length > 2 ? args[2] : System.getProperty("module.out");
		ModuleStandIn m = new ModuleStandIn(args[0], args.length > 1 ? args[1] : "",
			System.getProperty("module.cts", "A").charAt(0), outName == null ? null : new FileOutputStream(outName));
		try {
			m.run();
		} catch (IOException e) {
			m.log("stopped: " + e.getMessage());
			System.exit(1);
		}
	}

	ModuleStandIn(String device, String key, int cts, OutputStream out) throws IOException
	{
		this.key = key;
		this.cts = cts;
		this.out = out;
		port = com.fazecast.jSerialComm.SerialPort.getCommPort(device);
		port.setComPortParameters(115200, 8, com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT,
			com.fazecast.jSerialComm.SerialPort.NO_PARITY);
		if (!port.openPort())
			throw new IOException("Can't open " + device);
		port.flushIOBuffers();
		log("listening on " + device + ", key {" + key + "}, ready char " + (char) cts);
	}

	void run() throws IOException
	{
		for (;;) {
			int b = read(100);
			if (b >= 0)
				take(b);
			else if (program && System.currentTimeMillis() >= readyAt) {
				if (packets > 0)
					log("file " + (files + 1) + " dropped after " + packets + " packets: no more data");
				newFile();
				ready();
			}
		}
	}

	void take(int b) throws IOException
	{
		if (b == 0xA0) {
			message();
		} else if (b == 'C') {
			if (upload) {
				log("'C' for a screen upload: not done, no answer");
			} else {
				send(("{" + key + "}").getBytes(StandardCharsets.ISO_8859_1));
				log("'C': sent {" + key + "}");
			}
		} else if (b == 0x00 || b == 0xF0) {
			// filler before a wake-up, and the wake-up's first byte
		} else if (program && b == SOH_1024) {
			packet();
		} else if (program && b == EOT_CRC) {
			files++;
			log("EOT: file " + files + " complete, " + packets + " packets (" + file.size() + " bytes), ACK");
			if (out != null) {
				file.writeTo(out);
				out.flush();
			}
			newFile();
			send(ACK);
			ready();
		} else if (program && b == BLK_ERASE) {
			int[] e = readBytes(4);
			if (e == null) {
				log("erase packet cut short");
				return;
			}
			log("erase " + (e[2] | e[3] << 8) + " blocks from block " + (e[0] | e[1] << 8));
			ready();
		} else if (program && b == ETB) {
			log("ETB: running" + (packets > 0 ? ", file " + (files + 1) + " dropped after " + packets + " packets" : ""));
			newFile();
			program = false;
		} else if (program && b == CAN) {
			log("CAN" + (packets > 0 ? ": file " + (files + 1) + " dropped after " + packets + " packets" : ""));
			newFile();
		} else {
			log("ignored " + hex(b));
		}
	}

	// A0 02 x y s: a command to the module; the five bytes add up to 0 (mod 256).
	void message() throws IOException
	{
		int[] m = readBytes(4);
		if (m == null) {
			log("message cut short");
			return;
		}
		int sum = 0xA0 + m[0] + m[1] + m[2] + m[3];
		if (m[0] != 0x02 || (sum & 0xFF) != 0) {
			// Not a command: look again from a later A0, if there is one.
			for (int i = 0; i < 4; i++)
				if (m[i] == 0xA0) {
					for (int j = 3; j >= i; j--)
						pending.addFirst(m[j]);
					break;
				}
			log("skipped A0 " + hex(m[0]) + " " + hex(m[1]) + " " + hex(m[2]) + " " + hex(m[3]) + ": not a command");
			return;
		}
		int command = m[1] << 8 | m[2];
		if (command == 0x0016 || command == 0x0019) {
			log("wake-up " + hex(m[1]) + hex(m[2]) + ": program mode");
			newFile();
			program = true;
			quiet(READY_AFTER_WAKE);
		} else if (command == 0xFFFF) {
			log("reset: running");
			newFile();
			program = false;
		} else if (command == 0x0007) {
			log("screen upload asked for: not done");
			upload = true;
		} else if (command == 0x0000) {
			log("normal mode");
			upload = false;
		} else {
			log("command " + hex(m[1]) + hex(m[2]) + ": nothing to do");
		}
	}

	// 02 n 255-n, 1024 data bytes, CRC high, CRC low
	void packet() throws IOException
	{
		int[] p = readBytes(1028);
		if (p == null) {
			log("packet cut short, NAK");
			send(NAK);
			return;
		}
		int n = p[0];
		int crc = 0;
		for (int i = 2; i < 1026; i++) {
			crc ^= p[i] << 8;
			for (int c = 0; c < 8; c++)
				crc = (crc & 0x8000) != 0 ? (crc << 1 ^ 0x1021) & 0xFFFF : crc << 1 & 0xFFFF;
		}
		if (n + p[1] != 255 || crc != (p[1026] << 8 | p[1027])) {
			log("packet " + n + " bad " + (n + p[1] != 255 ? "number" : "CRC") + ", NAK");
			send(NAK);
		} else if (n == expected) {
			for (int i = 2; i < 1026; i++)
				file.write(p[i]);
			packets++;
			expected = (expected + 1) & 0xFF;
			log("packet " + n + " ACK");
			send(ACK);
		} else if (packets > 0 && n == ((expected - 1) & 0xFF)) {
			log("packet " + n + " again, ACK");
			send(ACK);
		} else {
			log("packet " + n + " out of turn (expected " + expected + "), CAN");
			newFile();
			send(CAN);
		}
	}

	void newFile()
	{
		file.reset();
		packets = 0;
		expected = 1;
	}

	void ready() throws IOException
	{
		send(new byte[] { (byte) cts });
		log("ready: sent " + (char) cts);
	}

	void send(byte[] b) throws IOException
	{
		for (int off = 0; off < b.length; ) {
			int n = port.writeBytes(b, b.length - off, off);
			if (n <= 0)
				throw new IOException("write error " + port.getLastErrorCode());
			off += n;
		}
		quiet(READY_AFTER_QUIET);
	}

	void send(int b) throws IOException
	{
		send(new byte[] { (byte) b });
	}

	// Reads n bytes, each within a second; null when they stop coming.
	int[] readBytes(int n) throws IOException
	{
		int[] b = new int[n];
		for (int i = 0; i < n; i++)
			if ((b[i] = read(1000)) < 0)
				return null;
		return b;
	}

	// Returns the next byte, or -1 when none came within ms.
	int read(int ms) throws IOException
	{
		if (!pending.isEmpty())
			return pending.removeFirst();
		if (ms != timeout) {
			port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING
				| com.fazecast.jSerialComm.SerialPort.TIMEOUT_WRITE_BLOCKING, ms, 0);
			timeout = ms;
		}
		int n = port.readBytes(one, 1);
		if (n < 0)
			throw new IOException("read error " + port.getLastErrorCode());
		if (n == 0)
			return -1;
		quiet(READY_AFTER_QUIET);
		return one[0] & 0xFF;
	}

	void quiet(long ms)
	{
		readyAt = Math.max(readyAt, System.currentTimeMillis() + ms);
	}

	static String hex(int b)
	{
		return String.format("%02X", b);
	}

	void log(String s)
	{
		System.out.println(String.format("%7d ms  %s", System.currentTimeMillis() - start, s));
	}
}
