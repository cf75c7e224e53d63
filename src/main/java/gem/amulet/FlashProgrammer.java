package gem.amulet;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import Serialio.SerialPort;

import gem.Merlinator;

import java.util.Vector;

/** 
 * Puts a file into Amulet over a serial port.
**/

public class FlashProgrammer extends SerOutputStream {

	
	public static final int SDRAM_ConfigHREF = 1;
	public static final int LCD_ConfigHREF = 3;
	public static final int TCal_ConfigHREF = 4;
	public static final int internalRAMHREF = 6;
	public static final int RAM_OSHREF = 9;
	public static final int baseAmFontIndex = 10;
	public static final int osKeyHREF = 14;
	public static final int fontHdrHREF = 15;
	public static final int touchHREF = 16;
	public static final int screenDumpHREF = 20;
	public static final int monoLogoIndex = 21;
	public static final int paletteHREF = 24;
	public static final int calendarInitHREF = 29;
	public static final int homeHREF = 32;
	public static final int disableMsdHREF = 0xffff; 
	
	// important addresses and a few other constants
	
	public static final int homeFlashPage = 0x10C;
	public static final int flashPageSize = 0x100;
	public static final int touchFlashPage = 0x0c023;
	public static final int NoICEFlashPage = 4;
	public static final int fontHdrFlashPage = 0x56;

	// character the module sends besides 'A' when it is ready to receive
	public int flashSizeNotifier; 
	
	/**
	 * fs is the char the module sends instead of 'A' to mean clear to send for the expected flash
	 * size.
	 */
	public FlashProgrammer ( SerialPort sp, int fs) throws java.io.IOException{
	super(sp);
	is = new SerInputStream(sp);
	flashSizeNotifier = fs;
	//set this flag so that the erase packet is sent first
	firstPacket = true;
	}
	public void close() throws java.io.IOException{
		is.close();
		super.close();
	}

   
	/** Appends each Integer of the vector to the message as one char. */
	public void write(Vector<?> v) throws java.io.IOException {
	for (int j = 0; j < v.size(); j++) {
			// Only the low byte of each char is used later when packets are loaded.
			message.append( (char) ((Integer) v.elementAt(j)).intValue() );  // unicode
	}
	}
	
	public void write(byte[] ba) throws java.io.IOException {
		for (int j = 0; j < ba.length; j++) message.append( (char) ba[j] );
	}
	 
	 /**  Lower-byte order encoding method.  Stick Int in two bytes, truncate upper byte. */
	public void write(int i) throws java.io.IOException {
		
		message.append( (char) ( i & 0xFF ) );
		// For example, 300 gives 0x2C and then 0x01.
		message.append( (char) ( i / 256 ) );
	}
	/** 
	 * write the copy of the file that is in the buffer
	 */
	public void flush() throws java.io.IOException {
		// Sends the whole buffered message as 1024-byte packets, acknowledged by the module, then
		// clears message. Timeouts and cancels are counted by CANLimitCheck and cancel().
		int newData = -1;
		is.setRcvTimeout( timeOut );
		rcvState = comCTS;
		do {
			newData = is.read(); 
			// Check for no communication
			if( newData == -1 ) { //timeout
				// Each timeout counts toward CANLimit; once the count reaches it, the transfer
				// fails.
				CANLimitCheck( CANLimitInit );
				if( rcvState == comFail ) {
					is.close();
					super.close();
					throw new java.io.IOException("No Communication: Serial Port Timed Out");
				}
			} else { 
				rcvEvent( newData );
			}
			// This will catch a "Cancel" attempt
			if( rcvState == comFail ) { 
				super.write( CAN );
				super.flush();
				is.close();
				super.close();
				// A flash size mismatch sets grb_error and is reported to the GUI.
				if( newData == 97 ) {
					Merlinator.grb_error = -16;
					Merlinator.results.append( "Flash Size Mismatch! Amulet module reporting a flash size of 1 MBit\r\n" );
					throw new java.io.IOException("Flash Size Mismatch! Amulet module reporting a flash size of 1 MBit");
				} else if ( newData == 98 ) {
					Merlinator.grb_error = -17;
					Merlinator.results.append( "Flash Size Mismatch! Amulet module reporting a flash size of 2 MBit\r\n" );
					throw new java.io.IOException("Flash Size Mismatch! Amulet module reporting a flash size of 2 MBit");
				} else if ( newData == 99 ) {
					Merlinator.grb_error = -18;
					Merlinator.results.append( "Flash Size Mismatch! Amulet module reporting a flash size of 4 MBit\r\n" );
					throw new java.io.IOException("Flash Size Mismatch! Amulet module reporting a flash size of 4 MBit");
				} else if ( newData == 100 ) {
					Merlinator.grb_error = -19;
					Merlinator.results.append( "Flash Size Mismatch! Amulet module reporting a flash size of 8 MBit\r\n" );
					throw new java.io.IOException("Flash Size Mismatch! Amulet module reporting a flash size of 8 MBit");
				} else if ( newData == 101 ) {
					Merlinator.grb_error = -20;
					Merlinator.results.append( "Flash Size Mismatch! Amulet module reporting a flash size of 16 MBit\r\n" );
					throw new java.io.IOException("Flash Size Mismatch! Amulet module reporting a flash size of 16 MBit");
				} else if ( newData == 102 ) {
					Merlinator.grb_error = -21;
					Merlinator.results.append( "Flash Size Mismatch! Amulet module reporting a flash size of 32 MBit\r\n" );
					throw new java.io.IOException("Flash Size Mismatch! Amulet module reporting a flash size of 32 MBit");
				} else if ( newData == 103 ) {
					Merlinator.grb_error = -22;
					Merlinator.results.append( "Flash Size Mismatch! Amulet module reporting a flash size of 64 MBit\r\n" );
					throw new java.io.IOException("Flash Size Mismatch! Amulet module reporting a flash size of 64 MBit");
				} else if ( newData == 104 ) {
					Merlinator.grb_error = -23;
					Merlinator.results.append( "Flash Size Mismatch! Amulet module reporting a flash size of 128 MBit\r\n" );
					throw new java.io.IOException("Flash Size Mismatch! Amulet module reporting a flash size of 128 MBit");
				} else if ( newData == 105 ) {
					Merlinator.grb_error = -24;
					Merlinator.results.append( "Flash Size Mismatch! Amulet module reporting a flash size of 256 MBit\r\n" );
					throw new java.io.IOException("Flash Size Mismatch! Amulet module reporting a flash size of 256 MBit");
				}
				Merlinator.results.append( "Flash Size Mismatch! Invalid data.\r\n" );
				throw new java.io.IOException( "Serial Port, invalid data [" + Integer.toHexString(newData) + "]" );
			}
		} while ( rcvState != comDone );
		// message is cleared only after success; every failure path throws before this point.
		message = new StringBuffer();
	}
	/**
	 * Waits for the module's ready char, answers with ETB and stops. This is the run step that
	 * follows programming.
	 */
	public void flashRun() throws java.io.IOException {
		int newData = -1;
		is.setRcvTimeout( timeOut );
		rcvState = comCTS;
		do {
			newData = is.read();
			if( newData == -1 ) {
				is.close();
				super.close();
				throw new java.io.IOException("Serial Port Timed Out");
			} else if( ( newData == 'A' ) || ( newData == flashSizeNotifier ) ) {
				/* The module is ready: wait about 50ms so it is not
				 * overrun, then answer with ETB.
				 */
				long delay50ms;
				delay50ms = System.currentTimeMillis() + 50;
				// Busy-wait until the 50ms have passed.
				while( delay50ms > System.currentTimeMillis() ) {}
				super.write( ETB );
				super.flush();
				rcvState = comDone;
			} else if( newData == ACK ) {
				// An ACK here is answered with EOT.
				super.write( EOT_CRC );
				super.flush();
			} else {
				cancel();
			}
			// This will catch a "Cancel" attempt
			if( rcvState == comFail ) { 
				super.write( CAN );
				super.flush();
				is.close();
				throw new java.io.IOException( "Serial Port, invalid data [" + Integer.toHexString(newData) + "]" );
			}
		} while ( rcvState != comDone );
		is.close();
	}

	/**
	 * A small state machine: in comCTS a ready char starts the send; in comACK the reply to the
	 * packet just sent picks the next action.
	 */
	public void rcvEvent( int rcvData ) throws java.io.IOException {
		if ( rcvState == comCTS ) { // Clear To Send A Packet (State == 1)
			// Clear To Send ('A' or the notifier), then send data
			if( ( rcvData == 'A' ) || ( rcvData == flashSizeNotifier ) ) { 
				sendFirstPacket();
			// A received ACK is answered with CAN instead of cancelling.
			} else if( rcvData == ACK ) {
				try{
					super.write( CAN );
					super.flush();
				} catch( java.io.IOException e ) {
					throw new java.io.IOException( "OutputStream write error: " + e );
				}
			// Blk Erase may be received here and is ignored.
			} else if( rcvData == BLK_ERASE ){
				// do nothing
			} else {
				// Unexpected bytes while waiting for clear to send are allowed up to
				// CANWakeUpLimit times.
				CANLimitCheck( CANWakeUpLimit );
			}
		} else if ( rcvState == comACK ) { // Acknowledge Packet Sent (State == 3)
			if( rcvData == ACK ) { 
				// Clear all variables used for error checking
				NAKCounter = 0;
				CTSCounter = 0;
				CANCounter = 0;
				sendNextPacket();
			} else if( rcvData == NAK ) 
				// previous try failed, try sending current packet again
				if( NAKCounter++ < NAKLimit )
					sendPacket();
				else cancel();
			else if( rcvData == NAK_CRC ) {
				// CRC Mismatch! So stop
				Merlinator.results.append( "File CRC mismatch! \r\n" );
				cancel();
			} else if( ( rcvData == flashSizeNotifier ) || ( rcvData == 'A' ) ) {
				/* Clear To Send again: restart from the first packet,
				 * up to CTSLimit times.
				 */
				if( CTSCounter++ < CTSLimit )
					sendFirstPacket();
				else cancel();
			// CRC may be received here and is ignored.
			} else if( rcvData == CRC ) {
				// do nothing
			} else { // Unknown data, so stop
				cancel();
			}
		}
	}


	/**
	 * CRC-16 with polynomial 0x1021, initial value 0, over the 1024 payload bytes in buf[3..1026],
	 * stored high byte first. b comes from a signed byte, but the shift and the 0xFFFF mask keep
	 * only 16 bits.
	 */
	private void crc() {
		int     crc = 0,  i, c, b;
		for( i = 3; i < 1027; i++ ) { 
			b = buf[i];
			crc ^= ( ( b << 8 ) );
			for( c = 0; c < 8; c++ ) { 
				crc = crc << 1;
				if( ( crc & 0x10000 ) == 0x10000 ) 
					crc = crc ^ 0x1021;
				crc = crc & 0xFFFF;
			} 
		}
		buf[1027] = (byte)((crc >> 8) & 0xFF);
		buf[1028] = (byte)( crc & 0xFF);    
	}
    
	private void sendFirstPacket() {
		// The block-erase packet is sent once and goes before any data. The module replies with
		// clear to send again, which then starts packet 1.
		if ( ( firstPacket ) && ( Merlinator.gNumberOfBlocksToErase != 0 ) ) {
			// send the first packet[ BLK_ERASE(1)  StartingBlock(2)  NumberOfBlocks(2) ]
			try {
				byte[] fbuf = new byte[5];
				fbuf[0] = (byte)BLK_ERASE;
				// Now set up the Starting Block
				// The low byte is sent first.
				fbuf[1] = (byte)(Merlinator.gStartingBlockToErase & (int)0x00FF);
				fbuf[2] = (byte)( (Merlinator.gStartingBlockToErase >> 8) & (int)0x00FF);
				// Now set up the Number Of Blocks to Erase
				// The low byte is sent first.
				fbuf[3] = (byte)(Merlinator.gNumberOfBlocksToErase & (int)0x00FF);
				fbuf[4] = (byte)( (Merlinator.gNumberOfBlocksToErase >> 8) & (int)0x00FF);
				super.write( fbuf );
				super.flush();
				firstPacket = false;
			} catch ( java.io.IOException e ) {}
			
		} else {
			packetNumber = 1;
			NAKCounter = 0;
			msgIndex = 0;
			loadPacket();
			sendPacket();
		}
	}
	
	private void sendNextPacket() {
		// loadPacket sets packetNumber to -1 at end of data, so the next ACK sets the state to
		// done. The EOT branch in sendPacket is therefore never reached from here.
		if ( packetNumber > 0) {
			packetNumber++;
			loadPacket();
			sendPacket();
		} else {  // End of File
			rcvState = comDone;
		}
	}
	private void sendPacket() {
		rcvState = comBusy;
		try {
			if (packetNumber > 0) {
				super.write( buf );
			} else {
				super.write( EOT_CRC );
				packetNumber = 0;
			}
			// Send everything buffered, then wait for an ACK
			super.flush();
			rcvState = comACK;
		} catch ( java.io.IOException e ) {
			System.err.println( "OutputStream write error: " + e );
			rcvState = comIdle;
		}
	}

	private void loadPacket() {
		// Fills the buffer with the next packet: header, 1024 bytes of
		// payload and the CRC. A final partial packet is padded with 0xFF
		// so the CRC and header stay correct.
		int packetNumberByte;
		
		// Just take the lower-order byte of packetNumber
		packetNumberByte = (packetNumber & 0xFF);
		
		if( msgIndex < message.length() ) { // does the message have enough to send another packet to the target?
			buf[0] = (byte)SOH_1024;   
			buf[1] = (byte)packetNumberByte;
			// The header is the packet number followed by its complement, for example 1 and 254.
			// The number wraps after 255.
			buf[2] = (byte) (255 - packetNumberByte);
			for( int i = 3; i < 1027; i = i + 1 ) { 
				if( msgIndex < message.length() )
					buf[i] = (byte)message.charAt(msgIndex++);
				else
					buf[i] = (byte)0xFF;
			} 
			crc();
		} else { // end of file
			packetNumber = -1;
		}
	}
    
	private void cancel() {
		// Send Cancel (0x18).
		try{
			super.write( CAN );
			super.flush();
			// Each cancel counts toward CANLimit. Until the limit is reached the state goes back
			// to comCTS so the module can retry.
			if( CANCounter++ < CANLimit )
				rcvState = comCTS;
			else
				rcvState = comFail;
		} catch( java.io.IOException e ) {
			System.err.println( "OutputStream write error: " + e );
			rcvState = comFail;
		}
	}

	/**
	 * Sets the active limit for later calls to cancel(), or fails once the counter reaches it.
	 */
	private void CANLimitCheck( int limit ) { 
		if( ++CANCounter < limit )
			CANLimit = limit;
		else
			rcvState = comFail;
	}
	
	private static int
		// File transfer program control characters
		SOH_1024 = 0x02,
		EOT_CRC = 0x16,
		ACK = 0x06, 
		CRC = 0x14,
		NAK = 0x15,
		NAK_CRC = 0x05,
		ETB = 0x17, // Sent so that the busy board won't be overrun.
		CAN = 0x18,
		BLK_ERASE = 0x1B; // Block erase command for the flash programming board.
	
	private static final int
	comIdle = 0,	  // Doing Nothing!
	comCTS = 1,		  // Clear To Send!
	comBusy = 2,
	comACK = 3,		  // Sent one packet of data, waiting for ACK
	comDone = 4,
	comFail = 5;
	
	int rcvState = comIdle;
	private static final int
		timeOut = 3400,
		XMODEM_DATA_SIZE = 1024, // From XModem-1K
		NAKLimit = 5,
		CTSLimit = 5,
		CANLimitInit = 2, // Just to clear buffer
		CANWakeUpLimit = 5; // Used to wake up the board. Allows us to send the CAN
					// character before throwing an error.
	private byte[] buf = new byte[XMODEM_DATA_SIZE + 5];
	private int packetNumber = 0,
		NAKCounter = 0,
		CTSCounter = 0,
		CANCounter = 0,
		CANLimit = CANLimitInit;
	private boolean firstPacket = true;
	StringBuffer message = new StringBuffer();	
	// Absolute index into message.
    int msgIndex = 0;
	SerInputStream is; 
}
