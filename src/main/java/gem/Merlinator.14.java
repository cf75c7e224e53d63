package gem;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import Serialio.SerialConfig;
import Serialio.SerialPortLocal;
import gem.amulet.HTMLObserver;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Merlinator extends Frame implements HTMLObserver {
	Vector<Vector<?>> uHTML = new Vector<Vector<?>>(); // u = unique
	Hashtable<String, String> hAbsHREF = new Hashtable<String, String>();

	public String cfgUSBDelay = "500";

	Hashtable<Integer, Integer> hManifestCrcs = new Hashtable<Integer, Integer>();
	Hashtable<Integer, Integer> hAmxManifestCrcs = new Hashtable<Integer, Integer>();

	public static int gManifestCrc = -1;

	public SerialConfig serCfg;
	SerialPortLocal sp;
	SerInputStream is;
	SerOutputStream os;

	public int rs232BitRateIndex = 11; // default value
	public int rs232WakeUpIndex = 11; // default value

	byte[] dummyMsg = new byte[3];

	byte[] wakeupToResetMsg;
	Vector<Integer> baudRate;

	public static int gAmuletCore = 0; // Assume original core
	public int flashSizeNotifier;
	public int flashSegmentSize;

	boolean imageCapture;
	byte[] requestUploadMsg;
	byte[] txNormalModeMsg;

	byte[] paddedBuffer;
	byte[] xmodemBuffer;
	byte[] imageBuffer;
	byte[] bfImageHeader;

	FileDialog htmlOpen;
	public static int grb_error;
	public static String grbErrString;

	private int gBegAddr; // begin address of current file page
	private int gEndAddr; // end address of current file page

	public static TextArea results;

	private void UploadImage() throws Exception {

		String outFile = htmlOpen.getFile();
		String outPath = htmlOpen.getDirectory();
		String defTitle = "Select a file (*.bmp) to save the uploaded image";
		int defMode = FileDialog.SAVE;
		int numTrys = 0, maxNumTrys = 10; // Number of attempts to send data
											// before error message is displayed
		int incomingData = -1; // Master variable for everything coming from
								// Serial Port
		int commTimeout1 = 600; // Set read timeout
		int packetLength = 0; // Length of the incoming packet chunk
		int crcSum = 0x00000000; // Sum of the CRC
		int pixelIndex = 0; // Incoming Buffer index
		int begAddress = 0;
		int imageWidth = 0; // Image width
		int imageHeight = 0; // Image height
		int numPackets = 0; // Number of data packets
		int extraBytes = 0; // Bytes in the last packet
		int bytesRow = 0; // Number of bytes per row
		int paddedBytes = 0;
		// These two variables work together to determine when rollover occurs
		boolean numPacket16Bit = false; // Switch to 16 bits when boundary is
										// passed
		boolean packet16Wrap = true; // Wraps around when at 16-bit max

		// Commands from the Amulet to the PC
		int SOH = 0x01, // Start of XMODEM Header
		EOT = 0x04; // End of XMODEM Transmission
		// Commands from the PC to the Amulet
		int transmitC = 0x43, // XMODEM-CRC (XMODEM compliant)
		transmitAck = 0x06, // XMODEM Acknowledgement
		transmitNak = 0x15; // XMODEM Negative Acknowledgement;
		boolean validBMP = false; // Stays false until name selected is *.bmp

		try {

			// -----------
			// Ask Amulet for pixel data
			// -----------

			if (!imageCapture) {
				// The upload request goes out on a port that is closed again right away, and the
				// port is then reopened for the transfer.
				serCfg.setBitRate(rs232WakeUpIndex);
				sp = new SerialPortLocal(serCfg);
				is = new SerInputStream(sp);
				os = new SerOutputStream(sp);
				is.setRcvTimeout(commTimeout1); // Set read timeout

				try {
					os.write(requestUploadMsg);
					os.flush();
				} catch (Exception e) {
					System.err
							.println("OutputStream write error: " + e);
				}

				closeStreams(os, is);
			}

			// Advanced image capture mode on Amulet
			serCfg.setBitRate(rs232WakeUpIndex);
			sp = new SerialPortLocal(serCfg);
			is = new SerInputStream(sp);
			os = new SerOutputStream(sp);
			is.setRcvTimeout(commTimeout1); // Set read timeout

			// In image-capture mode more attempts are allowed, because the device starts sending
			// later. The flag is cleared so the next upload uses the normal limit.
			if (imageCapture) {
				maxNumTrys = 90;
				imageCapture = false;
			}

			incomingData = is.read(); // Read first byte from input stream

			// Loop to grab all of the XMODEM packets
			while (incomingData != EOT) {

				// If not xmodem packet
				if (incomingData != SOH) {

					// Each non-SOH byte, including a read timeout, counts as an attempt, and 'C'
					// is sent to ask the sender to start or continue XMODEM-CRC.
					numTrys++;
					if (numTrys >= maxNumTrys) {
						closeStreams(os, is);
						throw new Exception("Serial Port Timed Out");
					}

					try {
						os.write(transmitC);
						os.flush();
					} catch (Exception e) {
						System.err.println("OutputStream write error: "
								+ e);
					}

				// If Start of Header byte
				} else if (incomingData == SOH) {

					// Read the whole packet: header + packet data + CRC = 133 bytes
					xmodemBuffer[packetLength++] = (byte) incomingData;
					// Reads have a timeout, and a timed-out read stores (byte) -1, so the packet
					// is still filled to 133 bytes and then fails the CRC check.
					do {
						xmodemBuffer[packetLength++] = (byte) is.read(); // Put
																			// data
																			// into
																			// buffer
																			// from
																			// input
																			// stream
					} while (packetLength < 133); // while we have no
													// full packet
					packetLength = 0; // CRC calculation
					crcSum = calcCRC(xmodemBuffer); // Calc CRC of
													// received
													// packet

					try {
						// The CRC is big-endian in bytes 131 and 132, after the 3-byte header and
						// 128 data bytes.
						if ((xmodemBuffer[131] != (byte) ((crcSum >> 8) & 0xff))
								|| (xmodemBuffer[132] != (byte) (crcSum & 0xff))) {

							// Didn't receive packet properly must send
							// NAK and request new packet
							os.write(transmitNak);
							os.flush();

						} else {

							// Properly received packet, send ACK
							os.write(transmitAck);
							os.flush();

							results.append(".");

							// -----------
							// Decide when and how to format data
							// -----------

							// Parse the first packet and parse after the
							// first packet switch to 16-bit packet count
							if ((xmodemBuffer[1] == 0x01) && !numPacket16Bit) {
								bytesRow = xmodemBuffer[13] & 0xff;
								// BMP rows are padded to a multiple of 4 bytes
								paddedBytes = (4 - (bytesRow % 4)) % 4;
								imageWidth = bytesRow * 8;
								imageHeight = ((xmodemBuffer[10] & 0xff) << 8)
										| (xmodemBuffer[9] & 0xff);
								// Number of 128-byte packets holding the image
								// data and the 11 bytes ahead of it
								numPackets = ((bytesRow * 8 * imageHeight / 8) + 11)
										/ 128;
								extraBytes = ((imageWidth * imageHeight / 8) + 11)
										% 128; // Bytes left over for a last
												// partial packet
								if (extraBytes > 0) { // Extra leftover bytes
														// get counted
									numPackets++; // Increments the number of
													// packets accordingly
								}
								if (numPackets > 255) {
									numPacket16Bit = true;
									packet16Wrap = false;
								}

								// File size: padded image data plus the
								// 62-byte header
								bfImageHeader[2] = (byte) ((((bytesRow + paddedBytes)
										* imageHeight + 62) & 0xff));
								bfImageHeader[3] = (byte) (((bytesRow + paddedBytes)
										* imageHeight + 62) >> 8);
								// Width = bytes per row * 8 (bits per byte)
								bfImageHeader[18] = (byte) ((bytesRow * 8) & 0xff);
								bfImageHeader[19] = (byte) ((bytesRow * 8) >> 8);
								bfImageHeader[22] = xmodemBuffer[9]; // Height
								bfImageHeader[23] = xmodemBuffer[10];
								bfImageHeader[34] = (byte) ((imageWidth
										* imageHeight / 8) & 0xff); // Imagedata
								bfImageHeader[35] = (byte) ((imageWidth
										* imageHeight / 8) >> 8);

								// Copy the 62-byte bitmap header to the
								// front of the buffer
								for (; pixelIndex < 62; pixelIndex++)
									imageBuffer[pixelIndex] = bfImageHeader[pixelIndex];
								// The XMODEM header is 3 bytes, so offset 14 is data byte 11: the
								// 11 bytes ahead of the image are skipped and the remaining 117
								// data bytes of the first packet (bytes 14..130) are image data.
								for (int i = 0, j = 14; i < 117; i++, j++)
									// only accept data from 14 to 131
									imageBuffer[pixelIndex++] = xmodemBuffer[j];

							} else {

								// Packet numbers are one byte on the wire, so numPackets is
								// compared modulo 256; with more than 255 packets, packet16Wrap
								// stays false until packet 0xff has been seen, so an earlier
								// packet with the same low byte is not taken as the last one.
								if ((xmodemBuffer[1] == (byte) numPackets)
										&& packet16Wrap) // If last numbered packet
								{
									// The last packet carries only extraBytes meaningful bytes,
									// counted from the start of its data. Those bytes include the
									// 11 leading bytes, so this count holds only when the image
									// fits in the first packet.
									for (int i = 0, j = 3; i < extraBytes; i++, j++) {
										imageBuffer[pixelIndex++] = xmodemBuffer[j]; // get
																						// extra
																						// bytes
										// into our buffer from our
										// packet
									}
									if (!imageCapture) {
										try {
											os.write(transmitAck); // Send ACK
																	// signal to
																	// Amulet
											os.flush();
											os.write(txNormalModeMsg); // Tell
																		// Amulet to
																		// return to
																		// normal
																		// mode
											os.flush();
										} catch (Exception e) {
											System.err
													.println("OutputStream write error: "
															+ e);
										}
									}
									// begAddress points at the start of the last row received. The
									// file is written from that row backwards, because BMP stores
									// rows bottom-up.
									begAddress = pixelIndex - bytesRow;

									htmlOpen = new FileDialog(this,
											defTitle, defMode);
									htmlOpen.setDirectory(outPath);
									htmlOpen.setFile(outFile);
									htmlOpen.setVisible(true); // Set file to
																// save
									// SetDirectory and SetFile set the
									// initial directory and filename
									if (htmlOpen.getFile() != null) {
										outPath = htmlOpen.getDirectory();
										outFile = htmlOpen.getFile();
										if ((outFile.lastIndexOf(".bmp") != -1)
												|| (outFile.lastIndexOf(".BMP") != -1)) {
											validBMP = true;
										}
									}

								} else {
									if (xmodemBuffer[1] == (byte) 0xff)
										packet16Wrap = true;
									for (int i = 0, j = 3; i < 128; i++, j++) {
										imageBuffer[pixelIndex++] = xmodemBuffer[j]; // get
																						// this
																						// packet
																						// data
																						// into
																						// our
																						// buffer
									}
								}
							}
						}
					} catch (Exception e) {
						System.err.println("OutputStream write error: "
								+ e);
					}
				}
				incomingData = is.read();
			}

			// -----------
			// Write a bitmap file to save the image
			// -----------

			closeStreams(os, is);
			// Without a file name ending in .bmp or .BMP nothing is written, even though the
			// transfer finished.
			if (validBMP) {
				OutputStream bmpOut = new FileOutputStream(outPath.concat(
						outFile));
				bmpOut.write(imageBuffer, 0, 62); // Write our bitmap
														// header
				// Rows are written from the last one to the first
				for (int i = 0; i < imageHeight; i++) {
					if (paddedBytes == 0)
						bmpOut.write(imageBuffer, begAddress, bytesRow);
					else {
						bmpOut.write(imageBuffer, begAddress, bytesRow);
						bmpOut.write(paddedBuffer, 0, paddedBytes);
					}
					begAddress -= bytesRow;
				}
				bmpOut.close(); // Finish writing and close file
								// output stream.
				results.append("\r\nSuccessfully saved "
						+ outFile + "\r\n");
			} else {
				results
						.append("\r\nImage was not saved. You must save the file with a .bmp or .BMP extension.\r\n");
			}
		} catch (Exception ics) {
			// Rethrown unchanged, so callers see the timeout or I/O exception itself.
			throw ics;
		}
	}

	// CRC-16 (polynomial 0x1021) over the 128 data bytes of an XMODEM packet
	private int calcCRC(byte[] xmodemData) {
		// Bytes are sign-extended here, but the upper bits are masked off after each shift, so the
		// result matches an unsigned CRC-16.
		int crc = 0x0000, d, temp;
		for (int i = 3; i < 131; i++) {
			d = xmodemData[i];
			temp = crc;
			crc = (temp ^ ((int) d) << 8);
			for (int c = 0; c < 8; c++) {
				crc = crc << 1;
				if ((crc & 0x00010000) == 0x00010000) {
					crc = (crc ^ 0x1021);
				}
				crc = crc & 0x0000ffff;
			}
		}
		return (crc);
	}

	/**
	 * Returns crystal / 16 / (lines * framefreq), rounded by its first decimal digit: 4.56 gives 5
	 * and 4.49 gives 4. Integer division by 16 happens before the float math, and a Float string
	 * in exponent form would break the parsing.
	 */
	public int getCrystal(int crystal, int lines, int framefreq) {
		float numerator = crystal / 16;
		float denominator = lines * framefreq;
		float answer = numerator / denominator;
		String finalans = Float.toString(answer);
		int desiredInt = Integer.parseInt(finalans.substring(0, finalans
				.indexOf('.')));
		int remainder = Integer.parseInt(finalans.substring(
				finalans.indexOf('.') + 1, finalans.indexOf('.') + 2));
		if (remainder > 4) {
			desiredInt++;
		}
		return desiredInt;

	}

	/**
	 * Repeats until the device answers with flashSizeNotifier. Silence gives up after maxNumTrys;
	 * NAKs or wrong bytes give up after numComMismatch. After a mismatch, the error names the
	 * flash size the byte reports.
	 */
	public void autoWakeUp() throws Exception {
		int numTrys = 0; // Number of attempts to send data before
							// error message is displayed
		int maxNumTrys = 3; // Maximum number of attempts to send data
		int numComMismatch = 7; // Number of mismatched communication
								// speed checks
								// before the wakeup program gives up
		int incomingData = -1; // -1 means nothing was read yet
		int commTimeout = 750; // Set read timeout
		int xmodemNAK = 0x15; // Xmodem sends a NAK when reset has been
								// detected
		int xmodemCAN = 0x18; // CTRL-X sent to CAN current transmission

		// Set up the baud rate array
		baudRate.addElement(new Integer(11));
		baudRate.addElement(new Integer(10));
		baudRate.addElement(new Integer(8));
		baudRate.addElement(new Integer(7));

		// Initialize serial port
		serCfg.setBitRate(rs232BitRateIndex);
		sp = new SerialPortLocal(serCfg);
		is = new SerInputStream(sp);
		os = new SerOutputStream(sp);
		is.setRcvTimeout(commTimeout);

		do {
			incomingData = is.read(); // Read next byte from input
										// stream

			if (incomingData == -1) { // must send back the magic
										// wakeup
				// string
				if (numTrys++ == 0)
					sendWakeup(rs232WakeUpIndex);
				else if (numTrys >= maxNumTrys) {
					closeStreams(os, is);
					throw new Exception("Serial Port Timed Out");
				} else
					sendWakeups();
			}

			else if (incomingData == xmodemNAK) { // must send back
													// the magic wakeup
				// string

				if (numTrys++ == 0)
					sendWakeup(rs232WakeUpIndex);
				else if (numTrys >= numComMismatch) {
					closeStreams(os, is);
					throw new Exception("Serial Port Timed Out");
				} else {
					try {
						os.write(xmodemCAN); // Send CAN Signal to Amulet
						os.flush();
					} catch (Exception e) {
						System.err
								.println("OutputStream write error: " + e);
					}
				}
			}

			else if (incomingData != flashSizeNotifier) {

				if (numTrys++ == 0)
					sendWakeup(rs232WakeUpIndex);
				else if (numTrys >= numComMismatch) {

					closeStreams(os, is);

					if (incomingData == 0x61) // 'a'
						throw new Exception(
								"Flash Size Mismatch! Amulet OS reporting a flash size of 1 MBit");
					else if (incomingData == 0x62) // 'b'
						throw new Exception(
								"Flash Size Mismatch! Amulet OS reporting a flash size of 2 MBit");
					else if (incomingData == 0x63) // 'c'
						throw new Exception(
								"Flash Size Mismatch! Amulet OS reporting a flash size of 4 MBit");
					else if (incomingData == 0x64) // 'd'
						throw new Exception(
								"Flash Size Mismatch! Amulet OS reporting a flash size of 8 MBit");
					else if (incomingData == 0x65) // 'e'
						throw new Exception(
								"Flash Size Mismatch! Amulet OS reporting a flash size of 16 MBit");
					else if (incomingData == 0x66) // 'f'
						throw new Exception(
								"Flash Size Mismatch! Amulet OS reporting a flash size of 32 MBit");
					else if (incomingData == 0x67) // 'g'
						throw new Exception(
								"Flash Size Mismatch! Amulet OS reporting a flash size of 64 MBit");
					else if (incomingData == 0x68) // 'h'
						throw new Exception(
								"Flash Size Mismatch! Amulet OS reporting a flash size of 128 MBit");
					else if (incomingData == 0x69) // 'i'
						throw new Exception(
								"Flash Size Mismatch! Amulet OS reporting a flash size of 256 MBit");
					else if (incomingData == 0x5a) // 'Z'
						throw new Exception(
								"Flash Size Mismatch! Amulet OS reporting no valid flash installed.");
					else
						throw new Exception(
								"Serial Port, invalid data ["
										+ Integer.toHexString(incomingData)
										+ "]");
				} else
					sendWakeups();
			}

			// The configured rate is restored after any wakeup attempt has switched it.
			serCfg.setBitRate(rs232BitRateIndex);
			sp.reset();

		} while (incomingData != flashSizeNotifier);

		closeStreams(os, is);

	}

	private void sendWakeups() {
		for (int i = 0; i < 4; i++) {
			sendWakeup(((Integer) baudRate.elementAt(i)).intValue()); // Customize
																		// speed
																		// to
																		// try
		}
	}

	private void sendWakeup(int baudRate) {
		serCfg.setBitRate(baudRate);
		try {
			sp.reset();
			os.write(wakeupToResetMsg);
			os.flush();
		} catch (Exception e) {
			System.err.println("OutputStream write error: " + e);
		}
	}

	private void sendProgramOS(byte[] wakeMsg) throws Exception {

		String currPort = rb_getCurrentCommPort();
		long delay500mSec = System.currentTimeMillis() + 500;

		// Busy-waits up to 500 ms for the USB port to enumerate before sending.
		while ((portExists(currPort, rb_getCommPorts())) == false) {

			// The USB port hasn't enumerated yet.
			// Check if it's time to give up.
			if (System.currentTimeMillis() <= delay500mSec)
				continue;

			// The USB port didn't enumerate in 500msec
			grb_error = -11;
			throw new Exception(currPort + " no longer open.");
		}

		try {
			// Keep trying to open the port and send the message
			// for up to 5 seconds.
			long delay5Sec = System.currentTimeMillis() + 5000;
			boolean portOpen = false;
			while (!portOpen) {

				if (System.currentTimeMillis() > delay5Sec) {
					throw new Exception("Can't open " + currPort);
				}

				try {
					SerialPortLocal lsp = new SerialPortLocal(serCfg);

					SerOutputStream los = new SerOutputStream(lsp);

					// dummyMsg goes out before the wakeup message; every open or write failure is
					// swallowed and retried until the 5 s limit.
					los.write(dummyMsg);
					los.flush();

					los.write(wakeMsg);
					los.flush();
					los.close();

					lsp.close();
					reconcilePort(true);
					portOpen = true;

				} catch (Exception e) {
					/* never mind */

				}
			} // Done trying to reopen the port

		} catch (Exception ioe) {

			grb_error = -31;
			got_error("Could not open " + currPort);
			throw new Exception(grbErrString);
		}
	}

	/**
	 * Busy-waits for the USB port to drop out (up to 1.5 s) and, if asked, to come back (up to 10
	 * s), then waits cfgUSBDelay ms. This runs only on core 0.
	 */
	public void reconcilePort(boolean waitForEnumeration) {

		// Only the original core needs the port to be reconciled.
		if (gAmuletCore != 0)
			return;

		String currPort = rb_getCurrentCommPort();

		// Wait up to 1.5 seconds for the port to disappear.
		long delay3Sec = System.currentTimeMillis() + 1500;
		while (true) {

			if (!portExists(currPort, rb_getCommPorts()))
				break; // The port has vanished from view.

			// Is it time to give up on the port?
			if (System.currentTimeMillis() > delay3Sec)
				break;
		}

		// Wait up to 10 seconds for the port to reappear.
		long delay10Sec = System.currentTimeMillis() + 10*1000;
		if (waitForEnumeration)
			while (true) {

				if (portExists(currPort, rb_getCommPorts()))
					break; // The port has reappeared.

				// Is it time to give up on the port?
				if (System.currentTimeMillis() > delay10Sec) {
					results.append("Unable to open "
							+ currPort + "\r\n");
					break;
				}
			}

		// Then wait the configured USB delay.
		long delaySerialIO = System.currentTimeMillis()
				+ Long.parseLong(cfgUSBDelay);
		while (true) {

			if (System.currentTimeMillis() >= delaySerialIO)
				break;
		}
	}

	// Build the manifest file from the collected file CRCs
	private Vector<Vector<Integer>> addManifestFile(boolean add_to_uhtml) {

		if (isHighPerformanceCore() == false) {

			return null;
		}

		try { // HPC special processing
			Vector<Integer> manFlashSizePlusRevision = new Vector<Integer>();
			manFlashSizePlusRevision.addElement(new Integer('M'));
			manFlashSizePlusRevision.addElement(new Integer('A'));
			manFlashSizePlusRevision.addElement(new Integer('N'));
			manFlashSizePlusRevision.addElement(new Integer('I'));

			Vector<Integer> manInitFileSize = new Vector<Integer>(); // 1
			Vector<Vector<Integer>> manInitFile = new Vector<Vector<Integer>>();
			Vector<Integer> manInitData = new Vector<Integer>(); // 2
			Vector<Integer> manFlashHeader = flashFileHeader(0xface, gBegAddr,
					true);

			// There's are several entries in this array of CRC's.
			// The first four bytes are the number of entries.

			int manEntries = hManifestCrcs.size();

			manInitData.addElement(new Integer((manEntries) & 0xff));
			manInitData.addElement(new Integer((manEntries >> 8) & 0xff));
			manInitData.addElement(new Integer((manEntries >> 16) & 0xff));
			manInitData.addElement(new Integer((manEntries >> 24) & 0xff));

			// Followed by the CRC's themselves. Each
			// entry has the index followed by the CRC's.

			Enumeration<Integer> indexes = hManifestCrcs.keys();
			while (indexes.hasMoreElements()) {
				Integer index = (Integer) indexes.nextElement();
				Integer crc = (Integer) hManifestCrcs.get(index);

				manInitData.addElement(new Integer((index.intValue()) & 0xff));
				manInitData
						.addElement(new Integer((index.intValue() >> 8) & 0xff));
				manInitData.addElement(new Integer((crc.intValue()) & 0xff));
				manInitData.addElement(new Integer((crc.intValue() >> 8) & 0xff));
			}

			// Example: 3 entries give 4 + 12 = 16 data bytes, plus the 4-byte tag and 2-byte CRC,
			// for a manSize of 22.
			int manSize = (manInitData.size() + 4) + 2;

			manInitFileSize.addElement(new Integer(manSize & 0xff));
			manInitFileSize.addElement(new Integer(manSize >> 8 & 0xff));
			manInitFileSize.addElement(new Integer(manSize >> 16 & 0xff));
			manInitFileSize.addElement(new Integer(manSize >> 24 & 0xff));

			// At this point we have all the initialization file
			// information minus the file CRC. Package everything
			// up and compute the manifest CRC so far.

			gEndAddr += manSize + 4;

			manInitFile.addElement(manFlashHeader);
			manInitFile.addElement(manInitFileSize);
			manInitFile.addElement(manFlashSizePlusRevision);
			manInitFile.addElement(manInitData);

			// This call computes the manifest CRC; flash index 0xface keeps the manifest itself
			// out of hManifestCrcs.
			gManifestCrc = computeFileCRC(manInitFile);

			Vector<Integer> manFileCRC = new Vector<Integer>();
			manFileCRC.addElement(new Integer((gManifestCrc) & 0xff));
			manFileCRC.addElement(new Integer((gManifestCrc >> 8) & 0xff));
			manInitFile.addElement(manFileCRC);

			if (add_to_uhtml) {
				uHTML.addElement(manInitFile);

				hAbsHREF.put("manifest.bin", "0xFACE");
				String invisibleFile = "manifest.bin";

				newHREFwoPath(invisibleFile);

				results.append("<Adding Manifest file>\r\n");

				// Move the addresses up to the next segment
				gEndAddr += flashSegmentSize;
				// This clears only the bits that are set in flashSegmentSize, so it rounds up to a
				// segment boundary only when flashSegmentSize is a power of two and the address is
				// within twice that size.
				gEndAddr &= ~flashSegmentSize;
				gBegAddr = gEndAddr;
			}

			return manInitFile;

		} catch (Exception withoutAManifest) { /* do nothing */

			return null;
		}
	}

	public int computeFileCRC_amx(Vector file) {

		return computeFileCRC(file, false, true);
	}

	public int computeFileCRC(Vector file) {

		return computeFileCRC(file, false, false);
	}

	public int computeSecureCRC(Vector file) {

		return computeFileCRC(file, true, false);
	}

	/**
	 * Each element is either a single byte[] or a Vector of Integers, of which only the low byte
	 * is used. A non-secure CRC records its result under the flash index read from the first two
	 * bytes of element 0, little-endian.
	 */
	public int computeFileCRC(Vector<Vector<?>> file, boolean secure,
			boolean amx_file) {

		int crc = 0;
		int flashIndex = 0;
		int startingVector;

		if (secure)
			startingVector = 0; // Include header
		else { // The flash index comes from the first two header bytes;
			// the header is skipped on high-performance cores

			Vector<?> firstVec = (Vector<?>) file.elementAt(0);
			if (firstVec.size() == 1
					&& ((Object) firstVec.elementAt(0)).getClass()
							.isArray()) {

				byte[] rawHeader = (byte[]) (firstVec.elementAt(0));
				flashIndex = rawHeader[0] & 0xff;
				flashIndex += ((rawHeader[1] & 0xff) << 8);

			} else {
				flashIndex = ((Integer) (firstVec.elementAt(0))).intValue() & 0xff;
				flashIndex += ((((Integer) (firstVec.elementAt(1))).intValue() & 0xff) << 8);
			}

			// On high-performance cores the header vector is left out of the CRC.
			startingVector = isHighPerformanceCore() ? 1 : 0;
		}

		for (int n = startingVector; n < file.size(); n++) {

			Vector<?> vec = (Vector<?>) file.elementAt(n);
			int vSizeLocal = vec.size();
			byte[] raw;

			if (vSizeLocal == 1
					&& ((Object) vec.elementAt(0)).getClass().isArray()) {

				raw = (byte[]) vec.elementAt(0);
				vSizeLocal = raw.length;

			} else {
				raw = new byte[vSizeLocal];
				for (int k = 0; k < vSizeLocal; k++)
					raw[k] = ((Integer) vec.elementAt(k)).byteValue();
			}

			crc = addToCRC(raw, vSizeLocal, crc);
		}

		// Record the CRC for the manifest, except for the manifest itself.

		if (flashIndex > 0 && flashIndex != 0xface)
			hManifestCrcs.put(flashIndex, crc);

		// Keep the CRCs of amx files apart

		if (amx_file)
			hAmxManifestCrcs.put(flashIndex, crc);

		return crc & 0xffff;
	}

	// CRC-16 (polynomial 0x1021) over the first cnt bytes of data
	public static int addToCRC(byte[] data, int cnt, int crc) {

		for (int i = 0; i < cnt; i++) {
			int d = data[i];

			int temp = crc;
			crc = (temp ^ d << 8);

			for (int c = 0; c < 8; c++) {
				crc = crc << 1;

				if ((crc & 0x00010000) == 0x00010000)
					crc = (crc ^ 0x1021);

				crc = crc & 0x0000ffff;
			}
		}

		return crc;
	}

}
