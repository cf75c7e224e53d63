// Stand-in for the Serialio serial library, written from this project's callers; hands the port
// work on to jSerialComm. SerOutputStream writes to an open port without buffering. FlashProgrammer
// extends it and overrides write(int), write(byte[]), flush() and close(), so none of these may call
// another of them: each goes to the private send().
package Serialio;

import java.io.IOException;

public class SerOutputStream
{
	private final SerialPort port;
	private boolean closed;

	public SerOutputStream(SerialPort sp) throws IOException
	{
		sp.check();
		port = sp;
	}

	/** Sends the low 8 bits of b. */
	public void write(int b) throws IOException
	{
		send(new byte[] { (byte) b });
	}

	public void write(byte[] b) throws IOException
	{
		send(b);
	}

	/** Nothing is buffered here: each write has already handed its bytes to the system. */
	public void flush() throws IOException
	{
		if (closed)
			throw new IOException("Serial output stream closed");
	}

	/** Ends this stream only: the port stays open for reading. */
	public void close() throws IOException
	{
		closed = true;
	}

	private void send(byte[] b) throws IOException
	{
		if (closed)
			throw new IOException("Serial output stream closed");
		port.write(b);
	}
}
