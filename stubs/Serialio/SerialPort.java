// Stand-in for the Serialio serial library, written from this project's callers; hands the port
// work on to jSerialComm. SerialPort is the type the callers hold a port by; SerialPortLocal is the
// only kind of port. The streams reach the device through the package-private methods.
package Serialio;

import java.io.IOException;

public abstract class SerialPort
{
	/** Releases the device. Closing a closed port does nothing. */
	public abstract void close() throws IOException;

	/** Applies the port's SerialConfig again (after setBitRate, for example) without closing it. */
	public abstract void reset() throws IOException;

	/** Throws when the port is closed. */
	abstract void check() throws IOException;

	/** Reads one byte into b[0]; returns 1, or 0 when nothing came within ms milliseconds. */
	abstract int read(byte[] b, int ms) throws IOException;

	/** Writes all of b. */
	abstract void write(byte[] b) throws IOException;
}
