/*
 * Turns one frame of a java.awt.Image into a byte block: a header, an optional 256-color palette
 * and pixel data packed for the display type the caller picks. The constructor chooses the
 * encoding flags from the compression switch and the transparency argument. It then has an
 * AnimationGrabber decode the image and waits for it to finish. toBytes or toBytesOld call
 * getFramePixels, which tiles the frame over the output size, packs each pixel and hands the
 * buffer to compressImage. compressImage chooses per row between a repeat marker, DeltaRow, a
 * PackBits variant or raw bytes, and keeps the result only if it is smaller; the header writers
 * read the state these calls leave in the fields.
 */
package gem.amulet;

import gem.Merlinator;

import java.awt.Dimension;
import java.awt.Image;
import java.util.Vector;

// Converts a java.awt.Image into the Amulet image byte format.
public class ImageConverter
{
  /**
   * Status bits of the AnimationGrabber: the constructor waits until any DONEBITS bit is set and
   * treats the ERRORBITS bit as failure.
   */
  private final int GRABBEDBITS            = 0x30, ERRORBITS=0x40, DONEBITS=0x70;
  /**
   * Flags ORed into the high byte of the bytes-per-row header field, bit 7 marking compressed
   * data.
   */
  private final int COMPRESSED             = 0x80, NOT_COMPRESSED     = 0;
  /**
   * Bit 6 of that same header byte, set for GIF transparency or by a fully transparent pixel in
   * 3-3-2 mode.
   */
  private final int TRANSPARENT            = 0x40, NOT_TRANSPARENT    = 0;
  /**
   * Written as the sixth header byte of every non-monochrome block.
   */
  private final int VALID_IMAGE_KEY        = 0xa5;
  /**
   * Display types; each selects a bits-per-pixel value and a pixel packing in getFramePixels.
   */
  private final int DISP_MONO              = 0x01, DISP_GRAY_4BIT     = 0x02,
                    DISP_COLOR_8BIT        = 0x04, DISP_COLOR_332     = 0x08,
                    DISP_COLOR_24BIT       = 0x10;
  /**
   * Bits of imageFlags, which is written as the fifth header byte; GIF_PALETTE makes the 768-byte
   * palette follow the header.
   */
  private final int GIF_IMAGE              = 0x01, GIF_PALETTE        = 0x02;
  private final int JPG_IMAGE              = 0x04, PNG_IMAGE          = 0x08, RAW_JPG_IMAGE = 0x10;
  /**
   * Includes the GIF_IMAGE bit, so ORing it in marks an image as both GIF and transparent.
   */
  private final int GIF_TRANS_IMAGE        = 0x81;
  private final int GIF_PAL_SIZE           = 3 * 256;
  /**
   * Holds the decoded frames; created once in the constructor and read for every frame converted.
   */
  private AnimationGrabber ag = null;
  private boolean allowCompression = true;
  /**
   * bgX and bgY give the output size; -1 means the source width or height, and a larger value
   * repeats the source as tiles. bytesPerRow and compressedState are set during conversion and
   * read by the header writers.
   */
  private int bytesPerRow = 0, bgX = 0, bgY = 0, compressedState = NOT_COMPRESSED;
  /**
   * Output size in pixels, filled by getFramePixels and written into the headers.
   */
  private Dimension dim = new Dimension();
  private int displayType = DISP_MONO;
  /**
   * Mirror the GIF and PNG flags chosen in the constructor; pngImage on a 24-bit display selects
   * 32 bits per pixel.
   */
  private boolean gifImage = false;
  private boolean pngImage = false;
  /**
   * numBytes is the length of the meaningful data in imageBytes, either the compressed stream or
   * the raw buffer.
   */
  private int numBytes, imageFlags = 0;
  private int imageBytes[];
  /**
   * The caller's encoded JPEG bytes, kept only on the raw JPEG path and copied out unchanged.
   */
  private byte jpgBytes[];
  /**
   * Three bytes per color index, filled from the pixels that use each index, so unused entries
   * stay zero.
   */
  private byte gifPalette[] = new byte[GIF_PAL_SIZE];
  /**
   * transparencyColor holds the constructor's transparency argument, a GIF index 0..255 or one of
   * the sentinels below, and is written into the header's four transparency bytes.
   */
  private int transparencyState = NOT_TRANSPARENT, transparencyColor;
  /**
   * Sentinels passed in place of a GIF index; each selects a format in the constructor and then
   * travels in the header's transparency bytes. JPG_NO_TRANSPARENCY matches none of the tested
   * branches, so it leads to a JPEG flag.
   */
  public static final int JPG_NO_TRANSPARENCY   = 0x55FFFFFF;
  public static final int GIF_NO_TRANSPARENCY   = 0x55EEEEEE;
  public static final int PNG_TRANSPARENCY      = 0x55DDDDDD;
  public static final int PNG_NO_TRANSPARENCY   = 0x55CCCCCC;

  /**
   * Classifies the image in a fixed order: comp false forces PNG whatever the transparency
   * argument; an index 0..255 makes a transparent GIF; the PNG sentinels make PNG;
   * GIF_NO_TRANSPARENCY makes an opaque GIF. Anything else is a JPEG, kept raw when
   * Merlinator.isNativeJpeg() is true and the display is not 8-bit color. For example, comp true
   * with index 17 gives flags 0x81, or 0x83 on a 24-bit display. Throws on a null image or when
   * the grabber reports an error.
   */
  public ImageConverter( Image theImage, int theFlags, byte rawImageBytes[], boolean comp, int transparencyGIFByte, int layer, int bgImageX, int bgImageY, int dispType )
                         throws Exception
  {
    if( theImage != null )
      {
      bgX = bgImageX; bgY = bgImageY;
      allowCompression = comp;
      displayType      = dispType;
      transparencyColor = transparencyGIFByte;
      if( !allowCompression )             // Makes sure these PNGs are not compressed.
        {
        pngImage = true;
        imageFlags |= PNG_IMAGE;
        }
      else if( transparencyColor >= 0 && transparencyColor <= 255 )
        {
        transparencyState = TRANSPARENT;
        gifImage = true;
        imageFlags |= (GIF_IMAGE | GIF_TRANS_IMAGE);
        }
      else if( transparencyColor == PNG_TRANSPARENCY || transparencyColor == PNG_NO_TRANSPARENCY )
        {
        pngImage = true;
        imageFlags |= PNG_IMAGE;
        }
      else if( transparencyColor == GIF_NO_TRANSPARENCY )
        {
        gifImage = true;
        imageFlags |= GIF_IMAGE;
        }
      else if( Merlinator.isNativeJpeg() && displayType != DISP_COLOR_8BIT )
        {
        imageFlags |= RAW_JPG_IMAGE;     // NO transparency color allowed.
        jpgBytes = rawImageBytes;
        }
      else imageFlags |= JPG_IMAGE;
      if( gifImage && displayType == DISP_COLOR_24BIT ) imageFlags |= GIF_PALETTE;

      ag = new AnimationGrabber( theImage, theFlags );
      // The transparency argument and display type are handed to the grabber before grabbing
      // starts.
      ag.setTransparencyByte( transparencyGIFByte, displayType );
      try
        {
        ag.grabPixels();
        while ( (ag.getStatus() & DONEBITS) == 0 ); // Busy-wait until grabbing finishes or fails.
        }
      catch ( InterruptedException e )
        {
        // Interruption is passed to the caller unchanged.
        throw e;
        }
      // A finished status with the error bit set still counts as failure.
      if ( (ag.getStatus() & ERRORBITS) != 0 ) throw new Exception( "Bad Image" );
      }
    else throw new Exception( "Null Image" );
  }

  // Converts one frame into display bytes, tiling the source over the bgX x bgY area.
  private void getFramePixels( int frm )
  {
    // Writes bytesPerRow, dim, imageBytes and numBytes and may clear the raw JPEG flag, so it must
    // run before any header field is written.
    if( ag != null )
      {
      int colorDepth = 8;              // Bits per pixel.
      int w = ag.getWidth(); int h = ag.getHeight();
      // The size is stored back into the field, so later frames reuse the first frame's resolved
      // size.
      if( bgX == -1 ) bgX = w;
      if( bgY == -1 ) bgY = h;
      dim.width= bgX; dim.height=bgY;
      // The else binds to the inner if: a raw JPEG that fits its source size returns at once and
      // is sent as the caller's bytes, while one tiled past its source switches to JPG_IMAGE and
      // is encoded here.
      if( (imageFlags & RAW_JPG_IMAGE) == RAW_JPG_IMAGE )
        if( bgX > w || bgY > h ) { imageFlags &= ~RAW_JPG_IMAGE; imageFlags |= JPG_IMAGE; } // Don't use RAW JPEGs if image is scaled.
        else return;
      // Bits per pixel: 8 for GIF indices, 8-bit color, 3-3-2 and 4-bit gray, 32 for PNG on 24-bit
      // displays, 24 for other 24-bit images and 1 for monochrome.
      if( gifImage ) colorDepth = 8;
      else if( displayType == DISP_COLOR_24BIT && pngImage ) colorDepth = 32;
      else if( displayType == DISP_COLOR_24BIT ) colorDepth = 24;
      else if( displayType == DISP_MONO ) colorDepth = 1;
      // Rounds up to whole bytes: a 10-pixel monochrome row needs (10+7)/8 = 2 bytes, a 10-pixel
      // 24-bit row 30.
      bytesPerRow = (bgX * colorDepth + 7) / 8;
      // One int per output byte, all starting at zero.
      int imgBytes[] = new int[bytesPerRow * bgY];
      byte gifIndices[] = new byte[bytesPerRow * bgY];
      byte red, green, blue;
      int rgb, bgr, gifIndex, gray, ri, gi, bi, alpha;
      byte bitIndex = 7;
      int pixels[] = (int [])ag.getFramePixels( frm );
      // GIF indices come from the grabber in the source layout and are indexed by j*w+i like the
      // pixels.
      if( gifImage ) gifIndices = ag.getGifIndices( frm );
      // The outer loops walk the output and the inner loops restart the source at 0 each time it
      // runs out, so the source repeats as tiles: with w=4 and bgX=10 the columns used are
      // 0,1,2,3,0,1,2,3,0,1.
      for (int cj=0; cj<bgY; )
        {
        for (int j=0; j<h && cj<bgY; j++,cj++)
          {
          // Monochrome bits restart at the first bit of a new byte on every output row.
          bitIndex = 7;
          for (int ci=0; ci<bgX; )
            {
            for (int i=0; i<w && ci<bgX; i++,ci++)
              {
              rgb   = pixels[j*w+i];
              red   = (byte)((rgb>>16)&0xFF);
              green = (byte)((rgb>> 8)&0xFF);
              blue  = (byte) ((rgb)&0xFF);
              // 8-bit color: a pixel whose GIF index equals the transparency index stores that
              // index; any other pixel is looked up with Merlinator.paletteEntry as 0xFFBBGGRR,
              // and a failing lookup leaves the byte at zero.
              if ( displayType == DISP_COLOR_8BIT )
                 {
                 if( gifImage && transparencyColor == (gifIndices[j*w+i] & 0x0ff) ) imgBytes[cj*bytesPerRow+ci] = transparencyColor;
                 else
                   {
                   bgr = 0xFF000000; bgr |=  ( blue << 16 ) & 0x00FF0000; bgr |= ( green << 8 ) & 0x00FF00; bgr |=  red&0x0FF;
                   try {imgBytes[cj*bytesPerRow+ci] = Merlinator.paletteEntry( bgr, "imageConverter" );} catch ( Exception e ) { }
                   }
                 }
              else if( gifImage )
                {
                // GIF: the index is stored and its palette entry is taken from this pixel's color,
                // blue first on a high performance core and red first otherwise, matching the
                // 24-bit byte order below.
                gifIndex = gifIndices[j*w+i] & 0x0ff;
                imgBytes[cj*bytesPerRow+ci] = gifIndex;
                if( Merlinator.isHighPerformanceCore() )
                  {
                  gifPalette[3*gifIndex] = blue; gifPalette[3*gifIndex+1] = green; gifPalette[3*gifIndex+2] = red;
                  }
                else
                  {
                  gifPalette[3*gifIndex] = red; gifPalette[3*gifIndex+1] = green; gifPalette[3*gifIndex+2] = blue;
                  }
                }
              else if( colorDepth == 32 )
                {
                // Alpha comes from the pixel only for the PNG_TRANSPARENCY sentinel; any other PNG
                // is made opaque with 255.
                if(  (transparencyColor == PNG_TRANSPARENCY) ) alpha = (rgb>>24)&0x0ff; else alpha=255;
                ri = (rgb >> 16) & 0x00ff; gi = (rgb >>  8) & 0x00ff; bi = (rgb  & 0x00ff);
                if( Merlinator.isHighPerformanceCore() )
                  {
                  imgBytes[cj*bytesPerRow+ci*4+0] = bi; imgBytes[cj*bytesPerRow+ci*4+1] = gi;
                  imgBytes[cj*bytesPerRow+ci*4+2] = ri; imgBytes[cj*bytesPerRow+ci*4+3] = alpha;
                  }
                else
                  {
                  imgBytes[cj*bytesPerRow+ci*4+0] = ri; imgBytes[cj*bytesPerRow+ci*4+1] = gi;
                  imgBytes[cj*bytesPerRow+ci*4+2] = bi; imgBytes[cj*bytesPerRow+ci*4+3] = alpha;
                  }
                }
              else if( displayType == DISP_COLOR_24BIT )
                {
                // Three bytes per pixel, blue-green-red on a high performance core and
                // red-green-blue otherwise.
                if( Merlinator.isHighPerformanceCore() )
                  {
                  imgBytes[cj*bytesPerRow+ci*3+0] = blue; imgBytes[cj*bytesPerRow+ci*3+1] = green; imgBytes[cj*bytesPerRow+ci*3+2] = red;
                  }
                else
                  {
                  imgBytes[cj*bytesPerRow+ci*3+0] = red; imgBytes[cj*bytesPerRow+ci*3+1] = green; imgBytes[cj*bytesPerRow+ci*3+2] = blue;
                  }
                }
              else if( displayType == DISP_COLOR_332 )
                {                                           // 3-3-2 packed color
                // Keeps the top 3 bits of red in bits 7-5, the top 3 of green in bits 4-2 and the
                // top 2 of blue in bits 1-0: red 0xFF, green 0x80, blue 0x40 gives the low byte
                // 0xF1.
                green = (byte)((green&0xe0)>>3);blue = (byte)((blue&0xc0)>>6);
                red = (byte)(red&0xe0);
                imgBytes[cj*bytesPerRow+ci] = ( red | green | blue );
                alpha = (rgb>>24)&0x0ff;
                // Fully transparent pixels overwrite the transparency color with their own packed
                // value, so the last transparent pixel decides it.
                if( alpha == 0 ){ transparencyColor = ( red | green | blue ) & 0xff; transparencyState = TRANSPARENT; }
                }
              else if( displayType == DISP_GRAY_4BIT )
                {                                           // 4-bit gray scale
                // Averages the three channels and keeps the top nibble: (200+100+30)/3 = 110 =
                // 0x6E is stored as 0x60.
                gray = (((red&0xff)+(green&0xff)+(blue&0xff))/3);
                imgBytes[cj*bytesPerRow+ci*colorDepth/8] = gray&0x0f0;
                }
              else if( displayType == DISP_MONO )
                {                                           // Monochrome
                // Because this is set as soon as any monochrome pixel is written, compressImage
                // returns raw bytes for monochrome images.
                allowCompression = false;
                ri = (rgb >> 16 ) & 0x00ff; gi = (rgb >>  8) & 0x00ff; bi = (rgb & 0x00ff);
                gray = (ri+gi+bi)/3;
                // Averages above 200 clear the pixel's bit and all others set it.
                if ( gray > 200 )
                  {
                  // Bits 8, 4 and 16 of Merlinator.grbOSRotation pick layouts built from source
                  // coordinates i and j: bit 8 mirrors both row and column and fills bits from bit
                  // 7 down, while bits 4 and 16 index rows by the source column and columns by the
                  // source row. Without them bit 7-bitIndex is used, so the first pixel of each
                  // group of eight lands in bit 0.
                  if( (Merlinator.grbOSRotation&8) == 8 ) imgBytes[(h-1-j)*bytesPerRow+(w-1-i)/8] &= ~(1<<(bitIndex--));
                  else if( (Merlinator.grbOSRotation&4) == 4 ) imgBytes[(h-1-i)*bytesPerRow+j/8] &= ~(1<<(j&7));
                  else if( (Merlinator.grbOSRotation&16) == 16 ) imgBytes[i*bytesPerRow+(h-1-j)/8] &= ~(1<<(7-(j&7)));
                  else imgBytes[cj*bytesPerRow+ci/8] &= ~(1<<(7-bitIndex--));
                  }
                else
                  {
                  if( (Merlinator.grbOSRotation&8) == 8 ) imgBytes[(h-1-j)*bytesPerRow+(w-1-i)/8] |= 1<<(bitIndex--) ;
                  else if( (Merlinator.grbOSRotation&4) == 4 ) imgBytes[(h-1-i)*bytesPerRow+j/8] |= 1<<(j&7);
                  else if( (Merlinator.grbOSRotation&16) == 16 ) imgBytes[i*bytesPerRow+(h-1-j)/8] |= 1<<(7-(j&7));
                  else imgBytes[cj*bytesPerRow+ci/8] |= 1<<(7-bitIndex--);
                  }
                // After bit 0 the index drops below zero and restarts at 7 for the next byte.
                if( bitIndex < 0 ) bitIndex = 7;
                }
              }
            }
          }
        }
      // The result is either the compressed stream or imgBytes itself.
      imageBytes = compressImage( imgBytes, bytesPerRow, bgY );
      }
  }

  /**
   * Each row gets a header byte whose top two bits pick the method (0xC0 repeat of the previous
   * row, 0x80 DeltaRow, 0x40 PackBits, 0 raw) and whose low six bits hold the length. Sets
   * compressedState and numBytes, and returns the stream only when it is shorter than the raw
   * buffer and compression is allowed; otherwise returns img unchanged.
   */
  private int[] compressImage( int img[], int bytesPerRow, int rows )
  {
  StringBuffer bf = new StringBuffer();
  StringBuffer currRow = new StringBuffer();
  StringBuffer lastRow = new StringBuffer();
  String byteString = new String(), deltaString = new String(), packedString = new String();
  int value, Method=0,LastMethod=0;
  boolean okToCompress = true;
  int []i;

  if( !allowCompression ) okToCompress = false;

  lastRow.setLength(0);
  for( int y = 0; y < rows; y++ )
    {
    currRow.setLength(0);                                                              // Store the current row.
    for( int x = 0; x < bytesPerRow; x++ )
      {
      value = img[ y * bytesPerRow + x ];
      // Each byte is held as one char of 0..255, masking the sign of values packed from Java
      // bytes.
      currRow.append((char) (value & 0x0FF));
      }

    // The packer matches the pixel size: PNG on a 24-bit display works on 4-byte pixels, other
    // non-GIF 24-bit images on 3-byte pixels, and GIF indices and all 8-bit or 1-bit formats on
    // single bytes.
    if( displayType == DISP_COLOR_24BIT && (imageFlags & PNG_IMAGE) == PNG_IMAGE )
      packedString = PackBits32( currRow.toString() );       // Get 32-bit pack data
    else if( displayType == DISP_COLOR_24BIT && (imageFlags & GIF_IMAGE) != GIF_IMAGE )
      packedString = PackBits24( currRow.toString() );       // Get 24-bit pack data
    else
      packedString = PackBits( currRow.toString() );        // Get 8-bit Pack data.
    deltaString = DeltaRow(currRow.toString(),lastRow.toString());        // Get Delta data
    // Delta wins ties with PackBits.
    if (deltaString.length() <= packedString.length() && deltaString.length() != 0 ) // Determine best compression for this row
      {
      // A lone 0xFF can only mean an unchanged row, since a real delta control byte of 0xFF is
      // followed by 16 data bytes.
      if( deltaString.length() == 1 && deltaString.charAt(0) == 0xFF )
        {
        Method = 0xC0; byteString = "";                             // Row is identical to previous row.
        }
      else
        {
        Method = 0x80;
        byteString = deltaString;
        }
      }
    else
      {
      Method = 0x40; byteString = packedString;
      }
    // Raw replaces any encoding that is not shorter than the row itself; for a 4-byte row a 4-byte
    // PackBits result is stored raw.
    if (byteString.length() >= bytesPerRow )                                      // If compresion is poor, store the raw bytes.
      {
      Method = 0; byteString = currRow.toString();
      }
    // Repeated rows are counted in LastMethod: 0xC0 plus n-1 covers n rows, so 3 repeats end as
    // 0xC2. When it already holds 0xFF (64 rows), that byte is written and the current row starts
    // a new count at 0xC0.
    if (LastMethod >= 0xC0 && Method == 0xC0)                                     // Continue a run of identical rows.
      {                                                               // A count of 255 equals methods max limit.
      if (LastMethod++ == 255)
        { bf.append( (char)0xff ); LastMethod = Method; }
      }
    else
      {
      if (LastMethod >= 0xC0)                                              // Terminate a string of identical rows
        { bf.append( (char)LastMethod );  }
      if (Method != 0xC0)                                                // Don't write zero-length row of 0xC0
        {
        if( byteString.length()>=63 )                                         // Long rows need extra length bytes
          {
          // Writes Method+0x3F, then 0xFF while the rest stays at least 255, then a final
          // remainder byte: 100 gives 0x3F then 37, and 318 gives 0x3F, 0xFF, 0.
          int length = byteString.length(), limit = 0x3F;
          bf.append( (char)(Method + 0x3F) );
          while( length >= limit )
            {
            length -= limit; limit = 0xFF;
            int b   = ( length >= limit ) ? 0xFF : length;
            bf.append( (char)b );
            }
          }
        else bf.append((char)(Method+ byteString.length()) );
        bf.append( byteString );
        }
      LastMethod = Method;
      }
    lastRow.setLength(0);
    lastRow.append(currRow.toString());                  // Save this row for next comparison
  }
  if (LastMethod >= 0xC0) bf.append( (char)LastMethod );                // Terminate a string of identical rows
  // Use the compressed data only if it is smaller.
  if (bytesPerRow * rows > bf.length() && okToCompress)
    {
    compressedState = COMPRESSED;
    numBytes = bf.length();
    i = new int[numBytes];
    for( int j=0; j<numBytes; j++ ) i[j]=(int)bf.charAt(j);
    return i;
    }
  else
    {
    // numBytes then counts the whole raw buffer.
    compressedState = NOT_COMPRESSED;
    numBytes = bytesPerRow * rows;
    return img;
    }
}

/**
 * Encodes how currRow differs from lastRow as control bytes, each followed by 1 to 16 changed
 * bytes: the low nibble is the number of unchanged bytes to skip first (0..15) and the high nibble
 * the number of changed bytes minus one. Unchanged bytes after the last change are not encoded.
 * For an 8-byte row with only bytes 3 and 4 changed the result is 0x13 followed by those two
 * bytes. Both rows must be the same length when lastRow is not empty.
 */
private String DeltaRow(String currRow, String lastRow)
  {
  StringBuffer Delta = new StringBuffer();
  int CByte = 0, Count = 0;
  int LCount = 0;
  if( lastRow.length() == 0 ) Delta.setLength( currRow.length()* 2 );         // No previous row: make the delta too long to be chosen.
  else if( !currRow.equals( lastRow ) )
    {
    Delta.setLength(0);
    for( int i=0; i<currRow.length(); i++ )
      if( lastRow.charAt(i)==currRow.charAt(i) )
        {
        // The first unchanged byte after a run closes it: the control byte gets the skip plus 0x10
        // per changed byte after the first.
        if( Count != 0 )
          {
          Delta.setCharAt( CByte, (char)(Count - 0x10) );
          Count = 0;
          }
        else if( (i - LCount) > 0xE && (!lastRow.substring(i).equals(currRow.substring(i))) )
          {
          // A nibble holds at most 15 skipped bytes, so when more changes lie ahead the unchanged
          // byte after a 15-byte gap is sent as data under its own control byte with skip 15.
          CByte = Delta.length();
          Count = i - LCount;
          Delta.append( (char)(Count) );
          Delta.append( (char)currRow.charAt(i) );
          LCount = i+1;
          Count += 0x10;
          }
        }
      else
        {
        // A changed byte after unchanged ones opens a control byte holding the skip so far; LCount
        // is the position just after the last byte already accounted for.
        if( Count == 0 )
          {
          CByte = Delta.length();
          Count = i - LCount;
          LCount = i;
          Delta.append( (char) Count);
          }
        Delta.append( (char)currRow.charAt(i) );
        LCount++;
        // After the 16th changed byte the control byte is closed at skip plus 0xF0, and the next
        // change opens a new one with skip 0.
        if( Count > 0xEF )
          {
          Delta.setCharAt( CByte,(char)Count );
          Count = 0;
          }
        else
          {
          Count += 0x10;
          }
        }
    // Closes a run that reaches the end of the row.
    if( Count != 0 ) Delta.setCharAt( CByte, (char)(Count - 0x10) );
    }
  else
    {
    // Identical rows give the single byte 0xFF.
    Delta.append( (char) 0xFF );
    }
  return Delta.toString();
  }

/**
 * Run-length encodes a byte row in two passes. The first records (repeats, value) pairs, capping a
 * run at 128 equal bytes; the second rewrites them in place, turning runs into (count^0xFF, value)
 * and merging single bytes into literal zones whose header is the byte count minus one, up to 128
 * bytes. Row A A A B C becomes 0xFD A 0x01 B C. Expects a non-empty row.
 */
private String PackBits( String row )
  {
  int RunCount, Count, LastByte, NewByte, Position, Index, i;
  NewByte = (int) row.charAt( 0 );
  // The complement of the first byte never equals it, so the first byte always opens a pair.
  LastByte = ~NewByte;
  Count = 0; Index=-2;
  StringBuffer Pack = new StringBuffer( row.length() * 2 );
  // Room for one pair per byte, the worst case when no byte repeats.
  Pack.setLength( row.length() * 2 );
  for( int j = 0; j < row.length(); j++ )
    {
    NewByte=(int)row.charAt(j);
    // After 127 repeats LastByte becomes 0xffff, which no char of 0..255 equals, so the next byte
    // opens a new pair.
    if (NewByte == LastByte )
      { if (++Count == 127) LastByte = 0xffff; }
    else
      {
      Count = 0;Index += 2; LastByte = NewByte;
      }
    Pack.setCharAt( Index, (char)Count ); Pack.setCharAt( Index+1, (char)NewByte );
    }
  // The rewrite never gets ahead of the read index, since each two-char pair becomes at most two
  // output chars, so it can work in the same buffer.
  Position = RunCount = 0;
  for( i = 0; i < (Index+1); i += 2 )
    {
    Count = (int)Pack.charAt( i );
    if( Count > 0 )              // Is it a compressable zone?
      {
      Pack.setCharAt( Position, (char)(Count ^ 0xff) );
      Pack.setCharAt( Position + 1, Pack.charAt(i + 1) );
      Position += 2;
      RunCount = Position;             // Denotes beginning of String
      }
    else if( RunCount == Position )
      {
      // A literal right after a run or after a full zone starts a new zone with header 0.
      Pack.setCharAt( Position, Pack.charAt(i) );
      Pack.setCharAt( Position + 1, Pack.charAt(i+1) );
      Position += 2;
      }
    else
      {
      Pack.setCharAt( Position, Pack.charAt(i+1) );
      Position++;
      // Otherwise the byte joins the open zone and its header grows by one.
      Count = (int)Pack.charAt( RunCount );
      Pack.setCharAt( RunCount, (char)(Count+1) );
      if( Count == 126 ) RunCount = Position;    // Prevents having too many zones.
      }
    }
  Pack.setLength(Position);                    // Truncate buffer to proper size
  return Pack.toString();
  }
  
/**
 * Works like PackBits on 3-byte pixels: each group holds a count and three bytes, so a run header
 * is followed by one pixel and a literal zone header by up to 128 pixels. Bytes are written back
 * in their input order. Rows must hold a whole number of pixels, as 24-bit rows do with
 * bytesPerRow = 3*bgX.
 */
private String PackBits24( String row )
  {
  int RunCount, Count, LastByte, NewByte, Position, Index, i;
  NewByte = (int) (row.charAt(2) << 16) + (row.charAt(1) << 8) + row.charAt( 0 );
  LastByte = ~NewByte;
  Count = 0; Index=-4;
  StringBuffer Pack = new StringBuffer( row.length() * 2 );
  Pack.setLength( row.length() * 2 );
  for( int j = 0; j < row.length(); j += 3)
    {
    NewByte=(int)(row.charAt(j+2) << 16) + (row.charAt(j+1) << 8) + row.charAt(j);
    // Setting LastByte to -1 after 127 repeats ends the run, since assembled pixels are never
    // negative.
    if (NewByte == LastByte )
      { if (++Count == 127) LastByte = -1; }
    else
      {
      Count = 0;Index += 4; LastByte = NewByte;
      }
    Pack.setCharAt( Index, (char)Count ); Pack.setCharAt( Index+1, (char)( NewByte & 0xff  ) );
    Pack.setCharAt( Index+2, (char)((NewByte & 0x00ff00) >> 8) );
    Pack.setCharAt( Index+3, (char)((NewByte & 0xff0000) >> 16) );
    }
  Position = RunCount = 0;
  for( i = 0; i < (Index+1); i += 4 )
    {
    Count = (int)Pack.charAt( i );
    if( Count > 0 )              // Is it a compressable zone?
      {
      Pack.setCharAt( Position, (char)(Count ^ 0xff) );
      Pack.setCharAt( Position + 1, Pack.charAt(i + 1) );
      Pack.setCharAt( Position + 2, Pack.charAt(i + 2) );
      Pack.setCharAt( Position + 3, Pack.charAt(i + 3) );
      Position += 4;
      RunCount = Position;             // Denotes beginning of String
      }
    else if( RunCount == Position )
      {
      Pack.setCharAt( Position, Pack.charAt(i) );
      Pack.setCharAt( Position + 1, Pack.charAt(i+1) );
      Pack.setCharAt( Position + 2, Pack.charAt(i+2) );
      Pack.setCharAt( Position + 3, Pack.charAt(i+3) );
      Position += 4;
      }
    else
      {
      Pack.setCharAt( Position, Pack.charAt(i+1) );
      Pack.setCharAt( Position + 1, Pack.charAt(i+2) );
      Pack.setCharAt( Position + 2, Pack.charAt(i+3) );
      Position += 3;
      Count = (int)Pack.charAt( RunCount );
      Pack.setCharAt( RunCount, (char)(Count+1) );
      if( Count == 126 ) RunCount = Position;    // Prevents having too many zones.
      }
    }
  Pack.setLength(Position);                      // Truncate buffer to proper size
  return Pack.toString();
  }

/**
 * The same scheme on 4-byte pixels, with a count and four bytes per group, used for PNG rows of 32
 * bits per pixel.
 */
private String PackBits32( String row )
  {
  int RunCount, Count, LastByte, NewByte, Position, Index, i;
  NewByte = (int) (row.charAt(3) << 24) + (row.charAt(2) << 16) + (row.charAt(1) << 8) + row.charAt( 0 );
  LastByte = ~NewByte;
  Count = 0; Index=-5;
  StringBuffer Pack = new StringBuffer( row.length() * 2 );
  Pack.setLength( row.length() * 2 );
  for( int j = 0; j < row.length(); j += 4)
    {
    NewByte=(((int)(row.charAt(j+3)&0xff) << 24) + ((int)(row.charAt(j+2)&0xff) << 16) + ((int)(row.charAt(j+1)&0xff) << 8) + (int)(row.charAt(j)&0xff) );
    if (NewByte == LastByte )
      { if (++Count == 127) LastByte = (row.charAt(j+3)&0xff) + 1; }
    else
      {
      // Groups are five chars long, so Index starts at -5 and the first pixel lands at 0.
      Count = 0;Index += 5; LastByte = NewByte;
      }
    Pack.setCharAt( Index, (char)Count ); Pack.setCharAt( Index+1, (char)( NewByte & 0xff  ) );
    Pack.setCharAt( Index+2, (char)((NewByte & 0x00ff00) >> 8) );
    Pack.setCharAt( Index+3, (char)((NewByte & 0xff0000) >> 16) );
    Pack.setCharAt( Index+4, (char)((NewByte & 0xff000000) >> 24) );
    }
  Position = RunCount = 0;
  for( i = 0; i < (Index+1); i += 5 )
    {
    Count = (int)Pack.charAt( i );
    if( Count > 0 )              // Is it a compressable zone?
      {
      Pack.setCharAt( Position, (char)(Count ^ 0xff) );
      Pack.setCharAt( Position + 1, Pack.charAt(i + 1) );
      Pack.setCharAt( Position + 2, Pack.charAt(i + 2) );
      Pack.setCharAt( Position + 3, Pack.charAt(i + 3) );
      Pack.setCharAt( Position + 4, Pack.charAt(i + 4) );
      Position += 5;
      RunCount = Position;             // Denotes beginning of String
      }
    else if( RunCount == Position )
      {
      Pack.setCharAt( Position, Pack.charAt(i) );
      Pack.setCharAt( Position + 1, Pack.charAt(i+1) );
      Pack.setCharAt( Position + 2, Pack.charAt(i+2) );
      Pack.setCharAt( Position + 3, Pack.charAt(i+3) );
      Pack.setCharAt( Position + 4, Pack.charAt(i+4) );
      Position += 5;
      }
    else
      {
      Pack.setCharAt( Position, Pack.charAt(i+1) );
      Pack.setCharAt( Position + 1, Pack.charAt(i+2) );
      Pack.setCharAt( Position + 2, Pack.charAt(i+3) );
      Pack.setCharAt( Position + 3, Pack.charAt(i+4) );
      Position += 4;
      Count = (int)Pack.charAt( RunCount );
      Pack.setCharAt( RunCount, (char)(Count+1) );
      if( Count == 126 ) RunCount = Position;    // Prevents having too many zones.
      }
    }
  Pack.setLength(Position);                      // Truncate buffer to proper size
  return Pack.toString();
  }

/**
 * Reflects the last converted frame; false before any conversion.
 */
public boolean isCompressed()
  {
  if( compressedState == COMPRESSED ) return true;
  return false;
  }

/**
 * Percent of the raw size saved, in integer math: 300 bytes against 40 per row times 10 rows gives
 * 100 - 75 = 25. Only meaningful after a frame has been converted.
 */
public int compressionRatio()
  {
  return 100 - 100 * (numBytes)/(bytesPerRow * dim.height);
  }

/**
 * Builds the non-monochrome layout of toBytes as a Vector of Integers: 8 header bytes, four bytes
 * of JPEG length or transparency value, the optional palette, the data, then zeros up to a
 * multiple of four. The high byte of bytes per row shares bits 6 and 7 with the transparent and
 * compressed flags, so the field holds only while bytesPerRow stays below 0x4000.
 */
public Vector<Integer> toBytesOld( int frm )
  {
  Vector<Integer> bytes = new Vector<Integer>();
  getFramePixels( frm ); bytes.addElement(new Integer((dim.height)&0xff)); bytes.addElement(new Integer((dim.height/256)));
  bytes.addElement(new Integer((dim.width)&0xff)); bytes.addElement(new Integer((dim.width/256)));
  bytes.addElement(new Integer(imageFlags)); bytes.addElement(new Integer(VALID_IMAGE_KEY));
  bytes.addElement(new Integer((bytesPerRow)&0xff)); bytes.addElement(new Integer((bytesPerRow/256)|compressedState|transparencyState));
  if( (imageFlags & RAW_JPG_IMAGE) == RAW_JPG_IMAGE )
    {
    // 4 bytes give the size of the RAW JPEG image.
    bytes.addElement(new Integer((jpgBytes.length)&0xff)); bytes.addElement(new Integer((jpgBytes.length>>8)&0xff));
    bytes.addElement(new Integer((jpgBytes.length>>16)&0xff)); bytes.addElement(new Integer((jpgBytes.length>>24)&0xff));
    }
  else
    {
    // Four transparency bytes always follow: the actual color (GIF) or a magic number (PNG or JPEG)
    bytes.addElement(new Integer((transparencyColor)  &0xff)); bytes.addElement(new Integer((transparencyColor>>8) &0xff));
    bytes.addElement(new Integer((transparencyColor>>16) &0xff)); bytes.addElement(new Integer((transparencyColor>>24) &0xff));
   }

  if( (imageFlags & GIF_PALETTE) == GIF_PALETTE ) for(int i=0; i<GIF_PAL_SIZE; i++ ) bytes.addElement(new Integer(gifPalette[i]));
  if( (imageFlags & RAW_JPG_IMAGE) == RAW_JPG_IMAGE ) for(int i=0; i<jpgBytes.length; i++ ) { bytes.addElement(new Integer(jpgBytes[i])); }
  else for(int i=0; i<numBytes; i++ ) bytes.addElement(new Integer(imageBytes[i]));
  while( (bytes.size() & 0x03) != 0 ) { bytes.addElement(new Integer(0)); numBytes++; }
  return bytes;
  }

public Vector<byte[]> toBytes( int frm )
  {
  // Conversion must come first, since the sizes below read numBytes and the flags it sets.
  getFramePixels( frm );
  int size = 12;

  if( (imageFlags & GIF_PALETTE) == GIF_PALETTE ) size += GIF_PAL_SIZE;
  if( (imageFlags & RAW_JPG_IMAGE) == RAW_JPG_IMAGE ) size += jpgBytes.length;
  else size += numBytes;

  if( displayType == DISP_MONO )
    {
    // Core 3 appends 20 security bytes; core 2 adds width and height.
    if (Merlinator.gAmuletCore == 3) size += 4+4+4+8;
    if (Merlinator.gAmuletCore == 2) size += 4         ;
    }

  // Rounds up to a multiple of four: 12 + 30 = 42 becomes 44.
  size = (size+3)&~3;
  byte bytes[]= new byte[size];
  int i=0;

  // Monochrome blocks replace the usual header with a position and colors taken from Merlinator's
  // fields, 12 bytes or 16 on core 2, all low byte first; no flags, key or row size are written
  // for them.
  if( displayType == DISP_MONO )
    {
    // Extra payload data, x, y, width, height, FGColor, BGColor
    bytes[i++]=(byte)((Merlinator.gMonoX>> 0)&255);
    bytes[i++]=(byte)((Merlinator.gMonoX>> 8)&255);
    bytes[i++]=(byte)((Merlinator.gMonoY>> 0)&255);
    bytes[i++]=(byte)((Merlinator.gMonoY>> 8)&255);
    if (Merlinator.gAmuletCore == 2)
      {
      bytes[i++]=(byte)((dim.width>> 0)&255);
      bytes[i++]=(byte)((dim.width>> 8)&255);
      bytes[i++]=(byte)((dim.height>> 0)&255);
      bytes[i++]=(byte)((dim.height>> 8)&255);
      }
    bytes[i++]=(byte)((Merlinator.gMonoFG>> 0)&255);
    bytes[i++]=(byte)((Merlinator.gMonoFG>> 8)&255);
    bytes[i++]=(byte)((Merlinator.gMonoFG>>16)&255);
    bytes[i++]=(byte)((Merlinator.gMonoFG>>24)&255);
    bytes[i++]=(byte)((Merlinator.gMonoBG>> 0)&255);
    bytes[i++]=(byte)((Merlinator.gMonoBG>> 8)&255);
    bytes[i++]=(byte)((Merlinator.gMonoBG>>16)&255);
    bytes[i++]=(byte)((Merlinator.gMonoBG>>24)&255);
    }
  else
    {
    // Header: height, width, flags, key, then bytes per row with the compressed and transparent
    // bits in its high byte.
    bytes[i++]=(byte)((dim.height>> 0)&255);
    bytes[i++]=(byte)((dim.height>> 8)&255);
    bytes[i++]=(byte)((dim.width>> 0)&255);
    bytes[i++]=(byte)((dim.width>> 8)&255);
    bytes[i++]=(byte)imageFlags; bytes[i++]=(byte)VALID_IMAGE_KEY;
    bytes[i++]=(byte)((bytesPerRow>> 0)&255);
    bytes[i++]=(byte)((bytesPerRow>> 8)&255 |compressedState|transparencyState);
    if( (imageFlags & RAW_JPG_IMAGE) == RAW_JPG_IMAGE )
      {
      // 4 bytes give the size of the RAW JPEG image.
      bytes[i++]=(byte)((jpgBytes.length>> 0)&255);
      bytes[i++]=(byte)((jpgBytes.length>> 8)&255);
      bytes[i++]=(byte)((jpgBytes.length>>16)&255);
      bytes[i++]=(byte)((jpgBytes.length>>24)&255);
      }
    else
      {
      // Four transparency bytes always follow: the actual color (GIF) or a magic number (PNG or JPEG)
      bytes[i++]=(byte)((transparencyColor>> 0)&255);
      bytes[i++]=(byte)((transparencyColor>> 8)&255);
      bytes[i++]=(byte)((transparencyColor>>16)&255);
      bytes[i++]=(byte)((transparencyColor>>24)&255);
      }
    }

  if( (imageFlags & GIF_PALETTE) == GIF_PALETTE )
    {
    for(int j=0; j<GIF_PAL_SIZE; j++ ) bytes[i++]=(byte)gifPalette[j];
    }
  // A raw JPEG sends the caller's bytes in place of pixel data.
  if( (imageFlags & RAW_JPG_IMAGE) == RAW_JPG_IMAGE )
    {
    for(int j=0; j<jpgBytes.length; j++ ) { bytes[i++]=(byte)jpgBytes[j]; }
    }
  else
    {
    for(int j=0; j<numBytes; j++ ) bytes[i++]=(byte)imageBytes[j];
    }

  while( (i & 0x03) !=0 ) bytes[i++]=0; // Data must be padded on 4-byte boundaries.

  // On core 3, the 20 bytes from Merlinator.loadSecurityBytes, passed through
  // encryptByteArrayLikeTheAmuletOS, follow the padding; size already reserved them, and 20 keeps
  // the total a multiple of four.
  if( displayType == DISP_MONO && (Merlinator.gAmuletCore == 3))
    {
    byte []rawSecurity = Merlinator.loadSecurityBytes();
    byte []encryptedSecurity = new byte[20];
    encryptedSecurity = Merlinator.encryptByteArrayLikeTheAmuletOS(rawSecurity,20);
    int securityFileCnt = 0;
    while(securityFileCnt < 20) bytes[i++] = encryptedSecurity[securityFileCnt++];
    }

  Vector<byte[]> bytesArray = new Vector<byte[]>();
  bytesArray.add(bytes);
  return bytesArray;
  }

/**
 * Returns the raw JPEG length while the raw flag is set, else 0; getFramePixels clears that flag
 * for a tiled image, so the answer can change after the first conversion.
 */
public int getSDRAMUsage() { int r = 0; if( (imageFlags & RAW_JPG_IMAGE) == RAW_JPG_IMAGE )  r=jpgBytes.length; return r; }

}
