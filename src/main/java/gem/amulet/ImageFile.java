package gem.amulet;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
	Image file that reads JPEG, PNG and GIF header data and enumerates its frames.
*/
public class ImageFile extends File implements Enumeration<Object> {
	
	private static final long serialVersionUID = 1L;
	
	private ImageConverter ic = null;
	private int backgroundX = -1;
	private int backgroundY = -1;
	private int imageType = 0; // see public vars
	private Image image = null;
	private  byte[] imageBytes = null;
	/**
	 * Shared cursor for nextDelay(), nextFrame() and nextIndex(). Each call advances it by one, so
	 * calling two of them for one frame moves past two frames.
	 */
	private int frameIndex; // Enumeration helper
	private int frameCount = 0;
	/**
	 * 0 means the GIF loops endlessly. Otherwise it is the NETSCAPE2.0 repeat count plus one.
	 */
	private int loopCount = 1; // used for animated GIFs only
	private boolean allowCompression = true; // allow compression
	private int displayType = 1;
	private int layer = 0;
	/**
	 * Starts as the JPEG marker. PNG and GIF parsing overwrite it.
	 */
	private int transparencyByte = JPG_NO_TRANSPARENCY; // GIF transparent colour index (0-255) or one of the marker values below
	/**
	 * Width and height stay -1 until a header of a known type has been read.
	 */
	private int width = -1;
	private int height = -1;
	/**
	 * One entry per GIF image descriptor, in hundredths of a second. Empty for JPEG and PNG.
	 */
	private Vector<Integer> delayCounts;
	private int labelIndex = -1; // if <> -1 then -- prefix name with "Frame" and labelIndex
	private int canvasIndex = -1; // if <> -1 then -- add canvasIndex to Name
	
	// marker values outside the 0-255 colour index range
	static public final int JPG_NO_TRANSPARENCY = 0x55FFFFFF;
	static public final int GIF_NO_TRANSPARENCY = 0x55EEEEEE;
	static public final int PNG_TRANSPARENCY = 0x55DDDDDD;
	static public final int PNG_NO_TRANSPARENCY = 0x55CCCCCC;
	
	// image type values
	static public final int UNKNOWN_IMAGE = 0;
	static public final int STATIC_JPEG = 1;
	static public final int STATIC_GIF = 2;
	static public final int ANIMATED_GIF = 3;
	static public final int STATIC_PNG = 4;
	
	/**
		1 parameter constructor
		@param fileName -- full path i.e. canonicalPath of file being referenced
	 */
	public ImageFile(String fileName) {
		// Parsing at construction fills type, size and frame count before any getter is called.
		super(fileName);
		parseGIF();
	}
	
	/**
		2 parameter constructor
		@param pathName -- path name but not file name
		@param fileName -- file name
	*/
	public ImageFile(String pathName, String fileName) {
		super(pathName, fileName);
		parseGIF();
	}
	
	/**
		2 parameter constructor
		@param dir -- directory object which contains myFile object
		@param fileName -- file name
	 */
	public ImageFile(File dir, String fileName) {
		super(dir, fileName);
		parseGIF();
	}
	
	/**
		4 parameter constructor
		@param dir -- directory object which contains myFile object
		@param fileName -- file name
		@param dispType -- either text or AOT
		@param cmp -- do or do not do PAC
	 */
	public ImageFile(File dir, String fileName, int dispType, boolean cmp) {
		super(dir, fileName);
		this.allowCompression = cmp;
		this.displayType = dispType;
		parseGIF();
	}
	
	/**
		5 parameter constructor
		@param fileName -- file name
		@param dispType -- either text or AOT
		@param cmp -- do or do not do PAC
		@param idx -- index of labeled image
		@param layer -- layer to display it on
	 */
	public ImageFile(String fileName, int idx, int dispType, int layer, boolean cmp) {
		super(fileName);
		this.labelIndex = idx;
		this.allowCompression = cmp;
		this.displayType = dispType;
		this.layer = layer;
		// Here the file is not read: width and height stay -1 and the type stays UNKNOWN_IMAGE.
		if (idx > 0) { // if idx greater than 0 then imageBytes != null
			byte tmpArray[] = new byte[2]; // placeholder so the getters do not call parseGIF()
			imageBytes = tmpArray;
			frameCount = 2; // more than one frame marks it as multi-frame
		}
		else {parseGIF();}
	}
	
	/**
		5 parameter constructor
		@param pathName -- path name but not file name
		@param fileName -- file name
		@param dispType -- either text or AOT
		@param cmp -- do or do not do PAC
		@param cnvidx -- index of canvas image used for naming
	 */
	public ImageFile(String pathName, String fileName, int dispType, boolean cmp, int cnvidx) {
		super(pathName, fileName);
		this.allowCompression = cmp;
		this.displayType = dispType;
		this.canvasIndex = cnvidx;
		parseGIF();
	}
	
	/**
		5 parameter constructor
		@param pathName -- path name but not file name
		@param fileName -- file name
		@param dispType -- either text or AOT
		@param cmp -- do or do not do PAC
		@param backX -- image background module X width
		@param backY -- image background module Y width
	 */
	public ImageFile(String pathName, String fileName, int dispType, boolean cmp, int backX, int backY) {
		super(pathName, fileName);
		this.allowCompression = cmp;
		this.displayType = dispType;
		this.backgroundX = backX;
		this.backgroundY = backY;
		parseGIF();
	}
	
	/**
		@return calculated image name
	 */
	public String getName() {
		// The label prefix wins over the canvas prefix. For example, labelIndex 3 and name a.gif
		// give Frame3.a.gif.
		String name = super.getName();
		if (labelIndex != -1) {
			return "Frame"+String.valueOf(labelIndex)+"."+name;
		}
		else if (canvasIndex != -1) {
			return "Canvas"+String.valueOf(canvasIndex)+"."+name;
		}
		else return name;
	}
	
	/**
	 * Resets per-parse state, picks the type from the extension and reads the whole file into
	 * imageBytes. It then takes size, transparency, frame count, delays and loop count from those
	 * bytes. Every exception is swallowed, leaving the defaults.
	 */
	private void parseGIF() {
		imageBytes = null;
		frameCount = 0;
		loopCount = 1;
		delayCounts = new Vector<Integer>();
		//  end default initialization
		// determine the image type from the file extension
		try {
			String fileName = this.getCanonicalPath();
			// Only .gif, .jpg and .png are recognised, in any case; .jpeg counts as unknown. A
			// name with no dot throws here and imageType keeps its previous value.
			String fileExt = fileName.substring(fileName.lastIndexOf('.'));
			if (fileExt.equalsIgnoreCase(".gif")) {
				imageType = STATIC_GIF;
			}
			else if (fileExt.equalsIgnoreCase(".jpg")) {
				imageType = STATIC_JPEG;
				frameCount = 1;
				// A single-frame image never gets the Frame prefix.
				labelIndex = -1;
			}
			else if (fileExt.equalsIgnoreCase(".png")) {
				transparencyByte = PNG_TRANSPARENCY;
				imageType = STATIC_PNG;
				frameCount = 1;
				labelIndex = -1;
			}
			else {imageType = UNKNOWN_IMAGE;}
		} catch (Exception _exception) {}
		// read in raw image bytes and height/width if  .png or .jpg
		if (imageType != UNKNOWN_IMAGE) {
			int fileLen = (int) this.length(); // size of image file
			byte tmpArray[] = new byte[fileLen];
			try {
				FileInputStream fis = new FileInputStream(this.getCanonicalPath());
				fis.read(tmpArray);
				fis.close();
				// imageBytes is set only after the read succeeds. A failed read leaves it null, so
				// the getters call parseGIF() again on every call.
				imageBytes = tmpArray;
				if (imageType == STATIC_PNG) {
					// get width
					int widthLSB = imageBytes[19];
					// Java bytes are signed; adding 256 maps -128..-1 back to 128..255.
					if (widthLSB < 0) {widthLSB += 256;}
					int widthtMSB = imageBytes[18];
					if (widthtMSB < 0) {widthtMSB += 256;}
					width = widthtMSB*256 + widthLSB;
					// get height
					int heightLSB = imageBytes[23];
					if (heightLSB < 0) {heightLSB += 256;}
					int heightMSB = imageBytes[22];
					if (heightMSB < 0) {heightMSB += 256;}
					height = heightMSB*256 + heightLSB;
					// colour type bit 0 set: treated as not transparent
					if ((imageBytes[25] & 0x01) == 1) {
						transparencyByte = PNG_NO_TRANSPARENCY;
					}
				}
				if (imageType == STATIC_JPEG) {
					// find the start-of-frame marker (FF C0 or FF C2);
					// height and width follow it, high byte first
					int index = 0;
					for (int i=0;i<fileLen;i++) {
                        if (imageBytes[i] == (byte)0xFF) {
							if (imageBytes[i+1] == (byte)0xC0 || imageBytes[i+1] == (byte)0xC2) {
								index = i;
								break;
							}
                        }
                    }
					// get width
					int widthLSB = imageBytes[index+8];
					if (widthLSB < 0) {widthLSB += 256;}
					int widthtMSB = imageBytes[index+7];
					if (widthtMSB < 0) {widthtMSB += 256;}
					width = widthtMSB*256 + widthLSB;
					// get height
					int heightLSB = imageBytes[index+6];
					if (heightLSB < 0) {heightLSB += 256;}
					int heightMSB = imageBytes[index+5];
					if (heightMSB < 0) {heightMSB += 256;}
					height = heightMSB*256 + heightLSB;
				}
			} catch (Exception _exception) { }
		} // end (imageType != UNKNOWN_IMAGE)
		
		if (imageType == STATIC_GIF && imageBytes != null) {
			// pre-parse Animated GIF
			// GIF Header Block -- 13 bytes
			// GIF Header := 6 bytes either 87a or 89a
			// GIF Logical Screen Descriptor (LSD) 7 bytes
			//    -- The LSD contains the Width, Height, and optionally the Global Color Table parameters
			int frameDelay = 0;
			String GIFHeader = new String(imageBytes,0,6);
			if (GIFHeader.equals("GIF89a") || GIFHeader.equals("GIF87a")) {
				// Stays the default until a Graphic Control Extension sets a transparent index.
				transparencyByte = GIF_NO_TRANSPARENCY;
				// get width
				int widthLSB = imageBytes[6];
				if (widthLSB < 0) {widthLSB += 256;}
				int widthtMSB = imageBytes[7];
				if (widthtMSB < 0) {widthtMSB += 256;}
				width = widthtMSB*256 + widthLSB;
				// get height
				int heightLSB = imageBytes[8];
				if (heightLSB < 0) {heightLSB += 256;}
				int heightMSB = imageBytes[9];
				if (heightMSB < 0) {heightMSB += 256;}
				height = heightMSB*256 + heightLSB;
				// skip any Global Color Table section
				byte LSDFlags = imageBytes[10];
				int fileIndex = 13;
				// Bit 7 flags a global colour table of 3 * 2^(n+1) bytes, n being the low three
				// bits. n = 7 gives 768 bytes.
				if ((LSDFlags & 0x80) != 0) {
					fileIndex += 3 << ((LSDFlags & 0x07) + 1);
				}
				// Walks the block stream. Each case leaves fileIndex on the next block introducer.
				while (fileIndex < imageBytes.length) {
					int opcode = imageBytes[fileIndex++];
					if (opcode < 0) {opcode += 256;}
					switch (opcode) {
						case 0x2C:
						// Image Descriptor
						byte imageFlags = imageBytes[fileIndex+8];
						// Ten bytes also covers the LZW minimum code size byte that precedes the
						// data sub-blocks.
						fileIndex += 10; // length of the Image Descriptor
						if ((imageFlags & 0x80) != 0) {
							// skip Local Color Table
							int tableSize = 3 << ((imageFlags & 0x07) + 1);
							fileIndex += tableSize;
						}
						int blockSize;
						// Each length byte is followed by that many data bytes; a zero length ends
						// the image.
						do {
							blockSize = imageBytes[fileIndex++];
							if (blockSize < 0) {blockSize += 256;}
							fileIndex += blockSize;
						} while (blockSize != 0);
						// frameDelay is not reset, so a frame without its own control extension
						// reuses the previous delay.
						frameCount++;
						delayCounts.addElement(new Integer(frameDelay));
						break;
						
						case 0x21: // Extension
						// Graphic Control Extension -- 0x21, 0xF9, 0x04 ====================
						//	typedef struct _GraphicCE {
						//	UCHAR sSeparator; // - Chr[0] : 0x21 Extension Introducer
						//	UCHAR sExtension; // - Chr[1] : 0xF9 Graphic Control Label
						//	UCHAR sBlkSize; // - Chr[2] : 0x04 Block Size
						//	UCHAR sPacked; // - Chr[3] : defines disposal method, user input & transparency flag
						//	UINT iDelay; // - Chr[4-5] : delay in 1/100:ths of second
						//	UCHAR sTransparency;// - Transparency color index
						//	UCHAR sTerminator; // - Chr[6]  : 0x00 block terminator
						int extension = imageBytes[fileIndex++];
						if (extension < 0) {extension += 256;}
						switch (extension) {
							case 0xF9:
							// fileIndex points at the block size byte, so the packed flags are at
							// +1, the delay at +2/+3 and the transparent index at +4.
							if ((imageBytes[fileIndex+1] & 0x01) == 1) {
								transparencyByte = (int)imageBytes[fileIndex+4] & 0x00FF;
							}
							else {
								transparencyByte = GIF_NO_TRANSPARENCY;
							}
							int delayLSB = imageBytes[fileIndex+2]; // read the delay value, then zero it in the data
							// The delay bytes are zeroed in imageBytes, which nextFrame() hands to
							// the Toolkit and ImageConverter. The timing survives only in
							// delayCounts.
							imageBytes[fileIndex+2] = 0;
							if (delayLSB < 0) {delayLSB += 256;}
							int delayMSB = imageBytes[fileIndex+3];
							imageBytes[fileIndex+3] = 0;
							if (delayMSB < 0) {delayMSB += 256;}
							// For example, 0x0A 0x00 gives 10, a tenth of a second.
							frameDelay = delayLSB + delayMSB * 256;
							break;
							
							case 0xFF:
							String AppId = new String(imageBytes, fileIndex+1, 11);
							if (AppId.equals("NETSCAPE2.0")) {
								// The id occupies +1..+11; the loop count follows the sub-block
								// length and id bytes, low byte first. For example, 0x03 0x00
								// gives loopCount 4.
								int loopLSB = imageBytes[fileIndex+14];
								if (loopLSB < 0) {loopLSB += 256;}
								int loopMSB = imageBytes[fileIndex+15];
								if (loopMSB < 0) {loopMSB += 256;}					
								if (loopLSB == 0 && loopMSB == 0) {
									loopCount = 0; // no loop count because file will endlessly loop
								}
								else {loopCount = loopLSB + loopMSB * 256 + 1;}
							}
							default: break;
						}
						// skip the data sub-blocks
						do {
							blockSize = imageBytes[fileIndex++];
							if (blockSize < 0) {blockSize += 256;}
							fileIndex += blockSize;
						} while (blockSize != 0);
						break;
						
						// Any other byte, including the 0x3B trailer, ends the walk.
						default:
						// end of the file
						fileIndex = imageBytes.length;
						break;
					}
				} // end parse while
			} // end pre-parse
			// Two or more image descriptors make it ANIMATED_GIF; otherwise the Frame prefix is
			// dropped.
			if (frameCount > 1) {
				imageType = ANIMATED_GIF;
			}
			else {
				labelIndex = -1;
			}
		}
	}
	
	/**
		@return width of image in pixels if image is JPEG, PNG, or GIF -- otherwise -1 is returned
	*/
	public int getWidth() {
		// A null imageBytes means nothing has been read yet, or the last read failed.
		if (imageBytes == null) {parseGIF();}
		return width;
	}
	
	/**
		@return height of image in pixels if image is JPEG, PNG, or GIF -- otherwise -1 is returned
	*/
	public int getHeight() {
		if (imageBytes == null) {parseGIF();}
		return height;
	}
	
	/**
		@return true if this is an animated gif or a slide image, false if it is a single frame image
	*/
	public boolean isMultiFrame() {
		if (imageBytes == null) {parseGIF();}
		if (frameCount > 1) {return true;}
		return false;
	}
	
	/**
		@return frameCount for this multi-frame image
	*/
	public int getFrameCount() {
		// Unlike the other getters, this never triggers parseGIF().
		return frameCount;
	}
	
	/**
		@return loop counte associated with this multi-frame image, undefined for single frame images
	*/
	public int getLoopCount() {
		if (imageBytes == null) {parseGIF();}
		return loopCount;
	}
	
	/**
		@return ImageConverter isCompressed(), false if ic (ImageConverter) == null;
	*/
	public boolean isCompressed() {
		if ( ic != null ) {
			return ic.isCompressed();
		}
		return false;
	}
	
	/**
		@return ImageConverter compressionRatio(), 0 if ic (ImageConverter) == null;
	*/
	public int compressionRatio() {
		if ( ic != null ) {
			return ic.compressionRatio();
		}
		return 0;
	}
	
	/**
		@return ImageConverter getSDRAMUsage(), 0 if ic (ImageConverter) == null;
	*/
	public int getSDRAMUsage() {
		if ( ic != null ) {
			return ic.getSDRAMUsage();
		}
		return 0;
	}
	
	/**
	 * Only the decoded image is released. The converter is kept and nextFrame() goes on using it.
	 */
	public void close() {
		if ( image != null ) {
			image.flush();
			image = null;
		}
	}
	
	//
	// === here lies implementation to support the Enumeration interface ===
	//
	/**
		Resets the frame enumeration to the first frame.
		@see #hasMoreElements()
	*/
	public void frames() {
		// Rewinds the shared cursor used by nextDelay(), nextFrame() and nextIndex().
		if (imageBytes == null) {parseGIF();}
		frameIndex = 0;
	}
	
	/**
		@return true if there are frames left to enumerate
	*/
	public boolean hasMoreElements() {
		if (frameIndex < frameCount) {return true;}
		return false;
	}
	
	public int nextDelay() {
		return delayCounts.elementAt(frameIndex++).intValue();
	}
	
	/**
		If the (frameIndex > total number of frames) next frame throws Exception else object is returned in a Vector.
		@return Vector next frame data in a Vector
	*/
	public Vector<byte[]> nextFrame() throws Exception {
		if ( ic == null ) {
			image = Toolkit.getDefaultToolkit().createImage(imageBytes);
			// The Toolkit image and the converter are built on the first frame and reused for the
			// rest.
			ic = new ImageConverter(image,frameCount-1,imageBytes,allowCompression,transparencyByte,layer,backgroundX,backgroundY,displayType);
		}
		// frameIndex is advanced before toBytes runs, so it moves on even if the conversion
		// throws.
		return ic.toBytes(frameIndex++);
	}
	
	/**
		If the (frameIndex > total number of frames) next frame throws this is a side effect of the conversion process.
		@return Object next frame data in a Vector
		@exception NoSuchElementException Throws exception if the user tries to read past the last frame of an animation
	*/
	public Object nextElement() {
		Vector<byte[]> nv = null;
		try {
			nv = nextFrame();
		}
		catch (Exception _exception) {
			// Any conversion failure, including reading past the last frame, surfaces as
			// NoSuchElementException.
			throw new NoSuchElementException(_exception.toString());
		}
		return (Object)nv;
	}
	
	/**
		@return the current frame index, which is then advanced
	*/
	public int nextIndex() {
		return frameIndex++;
	}
	
	/**
		@return true if compression is allowed
	*/
	public boolean compState() {
		return allowCompression;
	}
	
	/**
		@return false if transparencyByte holds one of the no-transparency markers, else true
	*/
	public boolean isTransparent() {
		// A GIF index 0-255 and PNG_TRANSPARENCY count as transparent.
		if (transparencyByte == JPG_NO_TRANSPARENCY) return false;
		if (transparencyByte == GIF_NO_TRANSPARENCY) return false;
		if (transparencyByte == PNG_NO_TRANSPARENCY) return false;
		return true;
	}
	// --------------------------------------------------------
}
