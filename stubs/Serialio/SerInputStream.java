// Stand-in for the Serialio serial library, written from this project's callers; hands the port
// work on to jSerialComm. SerInputStream reads single bytes from an open port with a time-out.
// Several may read the same port; closing one does not close the port.
package Serialio;

import java.io.IOException;

public class SerInputStream
{
	private final SerialPort port;
	private final byte[] one = new byte[1];
	private int timeout = 1000;
	private boolean closed;

	public SerInputStream(SerialPort sp) throws IOException
	{
		sp.check();
		port = sp;
	}

	/** Milliseconds that read() waits for a byte. */
	public void setRcvTimeout(int ms)
	{
		timeout = ms;
	}

	/** Returns the next byte as 0..255, or -1 when none came within the time-out. */
	public int read() throws IOException
	{
		if (closed)
			throw new IOException("Serial input stream closed");
		if (port.read(one, timeout) < 1)
			return -1;
		return one[0] & 0xFF;
	}

	public void close() throws IOException
	{
		closed = true;
	}
}
