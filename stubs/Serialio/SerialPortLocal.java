// Stand-in for the Serialio serial library, written from this project's callers; hands the port
// work on to jSerialComm. SerialPortLocal opens the device named by a SerialConfig. Callers open a
// port again without closing the earlier one, so an open closes any earlier port on the same device.
package Serialio;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SerialPortLocal extends SerialPort
{
	// Open ports by system path of the device.
	private static final Map<String, SerialPortLocal> openPorts = new HashMap<String, SerialPortLocal>();
	// The system's ports as last listed; null until listed or after clearPortList.
	private static String[] systemPorts;

	private final SerialConfig cfg;
	private final String path;
	private com.fazecast.jSerialComm.SerialPort port;
	private int timeout;
	private long lastWrite;

	/** Opens the device with cfg's settings; throws IOException when it cannot. */
	public SerialPortLocal(SerialConfig cfg) throws IOException
	{
		this.cfg = cfg;
		String name = cfg.getPortNameString();
		com.fazecast.jSerialComm.SerialPort p;
		try {
			p = com.fazecast.jSerialComm.SerialPort.getCommPort(name);
		} catch (RuntimeException e) {
			throw new IOException("No serial port " + name);
		}
		path = p.getSystemPortPath();
		synchronized (openPorts) {
			SerialPortLocal earlier = openPorts.get(path);
			if (earlier != null)
				earlier.close();
			if (!p.openPort())
				throw new IOException("Can't open serial port " + name + " (error " + p.getLastErrorCode() + ")");
			port = p;
			openPorts.put(path, this);
		}
		try {
			reset();
		} catch (IOException e) {
			close();
			throw e;
		}
		setTimeout(1000);
		// A port that was just opened starts empty: bytes the device sent before are dropped.
		port.flushIOBuffers();
	}

	public void close() throws IOException
	{
		if (port == null)
			return;
		// jSerialComm flushes both queues on close; on a pty that drops what the far end has not
		// read yet, so the last bytes written get a moment to go first, as a UART drains them.
		for (long wait; (wait = lastWrite + 100 - System.currentTimeMillis()) > 0; )
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				break;
			}
		port.closePort();
		port = null;
		synchronized (openPorts) {
			if (openPorts.get(path) == this)
				openPorts.remove(path);
		}
	}

	public void reset() throws IOException
	{
		check();
		int stop = cfg.twoStopBits() ? com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS
			: com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;
		int flow = cfg.handshake() ? com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_RTS_ENABLED
			| com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_CTS_ENABLED
			: com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_DISABLED;
		if (!port.setComPortParameters(cfg.bitRateNumber(), cfg.dataBitsNumber(), stop, cfg.parityCode())
				|| !port.setFlowControl(flow))
			throw new IOException("Can't set up serial port " + path);
	}

	/** True when the serial library is there and works. */
	public static boolean serTest()
	{
		try {
			com.fazecast.jSerialComm.SerialPort.getCommPorts();
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/** The system's serial ports, and the configured port name if that device exists. */
	public static String[] getPortList() throws IOException
	{
		List<String> names = new ArrayList<String>();
		synchronized (openPorts) {
			if (systemPorts == null) {
				try {
					com.fazecast.jSerialComm.SerialPort[] ports = com.fazecast.jSerialComm.SerialPort.getCommPorts();
					systemPorts = new String[ports.length];
					for (int i = 0; i < ports.length; i++)
						// Windows callers use COM names; elsewhere the device path.
						systemPorts[i] = File.separatorChar == '\\' ? ports[i].getSystemPortName()
							: ports[i].getSystemPortPath();
				} catch (Throwable e) {
					throw new IOException("Can't list serial ports: " + e);
				}
			}
			for (String s : systemPorts)
				names.add(s);
		}
		String configured = SerialConfig.lastPortName;
		if (configured != null && !names.contains(configured) && new File(configured).exists())
			names.add(configured);
		return names.toArray(new String[names.size()]);
	}

	/** Makes the next getPortList look at the system again. */
	public static void clearPortList()
	{
		synchronized (openPorts) {
			systemPorts = null;
		}
	}

	void check() throws IOException
	{
		if (port == null)
			throw new IOException("Serial port " + path + " is closed");
	}

	int read(byte[] b, int ms) throws IOException
	{
		check();
		if (ms != timeout)
			setTimeout(ms);
		int n = port.readBytes(b, 1);
		if (n < 0)
			throw new IOException("Serial port " + path + " read error " + port.getLastErrorCode());
		return n;
	}

	void write(byte[] b) throws IOException
	{
		check();
		for (int off = 0; off < b.length; ) {
			int n = port.writeBytes(b, b.length - off, off);
			if (n <= 0)
				throw new IOException("Serial port " + path + " write error " + port.getLastErrorCode());
			off += n;
		}
		lastWrite = System.currentTimeMillis();
	}

	// Reads wait up to ms for the first byte; writes block until the system has taken every byte.
	private void setTimeout(int ms)
	{
		port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING
			| com.fazecast.jSerialComm.SerialPort.TIMEOUT_WRITE_BLOCKING, Math.max(ms, 1), 0);
		timeout = ms;
	}
}
