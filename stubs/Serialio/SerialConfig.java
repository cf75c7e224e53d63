// Stand-in for the Serialio serial library, written from this project's callers; hands the port
// work on to jSerialComm. SerialConfig holds the port name and line settings that every open of a
// SerialPortLocal reads, so one shared instance can be changed between opens.
package Serialio;

public class SerialConfig
{
	// Bit rates by index: the callers store and pass the index, not the rate (6 = 4800 ... 12 = 230400).
	private static final int[] BIT_RATES = { 110, 150, 300, 600, 1200, 2400, 4800, 9600, 19200,
		38400, 57600, 115200, 230400 };

	// The port name most recently configured, so getPortList can always offer it.
	static String lastPortName;

	private String portName;
	private int bitRate = 11;
	private int dataBits = 3;
	private int stopBits = 0;
	private int parity = 0;
	private int handshake = 0;

	public SerialConfig(String portName)
	{
		setPortName(portName);
	}

	public void setPortName(String portName)
	{
		this.portName = portName;
		lastPortName = portName;
	}

	public String getPortNameString()
	{
		return portName;
	}

	/** Takes an index into the bit-rate table; throws IllegalArgumentException when it is out of range. */
	public void setBitRate(int index)
	{
		getBitRateNumber(index);
		bitRate = index;
	}

	/** Returns the bits per second for a bit-rate index. */
	public int getBitRateNumber(int index)
	{
		if (index < 0 || index >= BIT_RATES.length)
			throw new IllegalArgumentException("Bit rate index " + index);
		return BIT_RATES[index];
	}

	/** 0..3 for 5..8 data bits. */
	public void setDataBits(int code)
	{
		if (code < 0 || code > 3)
			throw new IllegalArgumentException("Data bits code " + code);
		dataBits = code;
	}

	/** 0 for one stop bit, anything else for two. */
	public void setStopBits(int code)
	{
		stopBits = code;
	}

	/** 0 none, 1 odd, 2 even, 3 mark, 4 space. */
	public void setParity(int code)
	{
		if (code < 0 || code > 4)
			throw new IllegalArgumentException("Parity code " + code);
		parity = code;
	}

	/** 0 for no handshake, anything else for RTS/CTS. */
	public void setHandshake(int code)
	{
		handshake = code;
	}

	// Read by SerialPortLocal when it opens or resets a port.
	int bitRateNumber()
	{
		return BIT_RATES[bitRate];
	}

	int dataBitsNumber()
	{
		return dataBits + 5;
	}

	boolean twoStopBits()
	{
		return stopBits != 0;
	}

	int parityCode()
	{
		return parity;
	}

	boolean handshake()
	{
		return handshake != 0;
	}
}
