package gem.amulet.ui;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Measures text from font files. Width, height and ascent are read from the file selected by font
 * index. The measuring methods reload the base font and style before each call.
 */
public class fontAmulet {

    // font file layout constants
    private static final int GLYPH_HDR_BYTES = 16;
    /**
     * Sentinel for no loaded font. currFontIndex starts at this value so the first setSize always
     * loads a file.
     */
    private static final int resetFontIndex = 0xffff;

    // style bits
    protected static final int fontStylePlain      =    0,
                               fontStyleBold       =   (1 << 0),
                               fontStyleItalic     =   (1 << 1),
                               fontStyleStrike     =   (1 << 2),
                               fontStyleUnderline  =   (1 << 3),
                               fontStyleFixed      =   (1 << 4),
                               fontStyleAnchor     =   (1 << 5),
                               fontStyleInvColor   =   (1 << 6),
                               fontStyleStamp      =   (1 << 7);

    // multi-group and anti-aliasing masks
    protected static final int ANTI_ALIASED_8_BIT  = 0x00008000,
                               MULTI_GROUP_MASK    = 0x00007fff;

    // base state
    int baseFontIndex = 0,
        baseStyle     = 0,
        baseColor     = 0;
    /**
     * Width per character code, filled from the most recently loaded font file. Entries for codes
     * outside the file's range keep whatever an earlier file wrote there.
     */
    int[] charWidths = new int[65536];

    // current state
    int    currStyle            = 0,
           currColor            = 0;
    /**
     * Starts at the no-font value. Because setSize skips reloading when the index is unchanged, a
     * font index of 0xffff passed to the constructor would never load.
     */
    int    currFontIndex        = 0xffff;
    Vector<File> currFontFileVector   = new Vector<File>();

    int    fontAscent           = 0,
           fontFlags            = 0,
           fontHeight           = 0,
           groupCount           = 0,
           minChar              = 0,
           maxChar              = 0;

    // group and glyph file format
    protected static final int SIZE_OF_GROUP_DIR_ENTRY  = 8;
    protected static final int SIZE_OF_GLYPH_DIR_ENTRY  = 8;
    class groupDirectory {
        int   index;
        short firstChar,
              lastChar;
    }
    class glyphDirectory {
        int   index;
        char  paddingR,
              paddingL;
        short charWidth;
    }

/**
 * Constructor: fontAmulet()
 *
 * This constructor defines the generic fontAmulet.
 *
 * @param   fontIndex - {int}
 * @param   style -  {int}
 * @param   fFileVector - {Vector<File>}
 */
    public fontAmulet(int fontIndex, int style, Vector<File> fFileVector) {

        // The file list must be set before setSize, which looks up the file by index.
        setFontFileVector(fFileVector);
        setSize(fontIndex);
        setStyle(style);
        // Snapshots the initial state as the base that the measuring methods reset to.
        currToBase();
    }

/**
 * Method: currToBase()
 *
 * Record current state into base state.
 */
    public void currToBase() {
        baseFontIndex = currFontIndex;
        baseStyle     = currStyle;
        baseColor     = currColor;
    }

/**
 * Method: getCurrFontIndex()
 *
 * return current font index value
 */
    public int getCurrFontIndex()  { return currFontIndex; }

/**
 * Method: getCurrStyle()
 *
 * return current style value
 */
    public int getCurrStyle()      { return currStyle; }

/**
 * Method: getCurrFontFileVector()
 *
 * return current font file vector
 */
    public Vector<File> getCurrFontFileVector() { return currFontFileVector; }

/*
 * Private methods
 */

    private void setStyle(int style) { currStyle = style; }

    private void setFontFileVector( Vector<File> fFileVector){
        currFontFileVector = fFileVector;
    }

    private void setSize(int fontIndex) {

        // if trying to set it to what it already is, then return
        if (currFontIndex == fontIndex ) return;

        // remember newly set font size
        currFontIndex = fontIndex;

        // get font file name for the specified font index
        File ff;
        // Throws ArrayIndexOutOfBoundsException if the index is outside the file list.
        // currFontIndex has already been updated at that point.
        ff = currFontFileVector.elementAt(fontIndex);

        // a vector to hold the font file bytes
        Vector<Integer> bytes = new Vector<Integer>();

        // read in font file
        try {
            // Reads the whole file into memory one byte at a time. An IOException is swallowed,
            // which leaves the metrics from the previous font in place.
            BufferedInputStream is = new BufferedInputStream( new FileInputStream( ff ) );
            int tmpByte;
            tmpByte = is.read();
            while ( tmpByte != -1 ) {
                bytes.addElement(new Integer(tmpByte));
                tmpByte = is.read();
            }
            is.close();
            int i;

            // get the general font information
            minChar    = bytes.elementAt(0).intValue() ;
            // Header fields are little-endian: min char at bytes 0–1, max char at 2–3, height at
            // 4, ascent at 6, flags at 12–13.
            minChar   += (bytes.elementAt(1).intValue() << 8) ;
            maxChar    = bytes.elementAt(2).intValue();
            maxChar   += (bytes.elementAt(3).intValue() << 8) ;
            fontHeight = bytes.elementAt(4).intValue();
            fontAscent = bytes.elementAt(6).intValue();
            fontFlags  = bytes.elementAt(12).intValue();
            fontFlags += (bytes.elementAt(13).intValue() << 8) ;
            // The low 15 bits of the flags hold the group count. The top bit of the 16-bit field
            // is the anti-aliasing flag.
            groupCount = fontFlags & MULTI_GROUP_MASK;

            int j=0;

            // if we have more than one group then the font file is organized per group
            if ( groupCount > 1 ) {
                for ( int k = 0; k < groupCount; k++) {
                    // get the global offset
                    int offset    = bytes.elementAt(k*SIZE_OF_GROUP_DIR_ENTRY + GLYPH_HDR_BYTES + 0).intValue();
                    offset       += (bytes.elementAt(k*SIZE_OF_GROUP_DIR_ENTRY + GLYPH_HDR_BYTES + 1).intValue() << 8) ;
                    offset       += (bytes.elementAt(k*SIZE_OF_GROUP_DIR_ENTRY + GLYPH_HDR_BYTES + 2).intValue() << 16) ;
                    offset       += (bytes.elementAt(k*SIZE_OF_GROUP_DIR_ENTRY + GLYPH_HDR_BYTES + 3).intValue() << 24) ;
                    // get this group minimum and maximum characters
                    minChar       = bytes.elementAt(k*SIZE_OF_GROUP_DIR_ENTRY + GLYPH_HDR_BYTES + 4).intValue() ;
                    minChar      += (bytes.elementAt(k*SIZE_OF_GROUP_DIR_ENTRY + GLYPH_HDR_BYTES + 5).intValue() << 8) ;
                    maxChar       = bytes.elementAt(k*SIZE_OF_GROUP_DIR_ENTRY + GLYPH_HDR_BYTES + 6).intValue() ;
                    maxChar      += (bytes.elementAt(k*SIZE_OF_GROUP_DIR_ENTRY + GLYPH_HDR_BYTES + 7).intValue() << 8) ;

                    // Each glyph entry is 8 bytes. Bytes 4 and 5 hold the signed right and left
                    // padding, and bytes 6–7 hold the glyph width. The character width is left
                    // padding + glyph width + right padding.
                    for(j=minChar,i=offset; j <= maxChar; i+=SIZE_OF_GLYPH_DIR_ENTRY) {
                        // get width and paddings
                        int abcBLow  = bytes.elementAt(i+6).intValue();
                        int abcBHigh = bytes.elementAt(i+7).intValue() << 8;
                        int abcA     = bytes.elementAt(i+5).intValue();
                        int abcC     = bytes.elementAt(i+4).intValue();
                        charWidths[j++] = getPadding(abcA) + abcBLow + abcBHigh + getPadding(abcC);
                    }
                }
            } else {
                // A font with a single group (or a count of 0) keeps its glyph entries directly
                // after the header.
                for(j=minChar,i=GLYPH_HDR_BYTES; j <= maxChar; i+=SIZE_OF_GLYPH_DIR_ENTRY) {
                    // get width and paddings
                    int abcBLow  = bytes.elementAt(i+6).intValue();
                    int abcBHigh = bytes.elementAt(i+7).intValue() << 8;
                    int abcA     = bytes.elementAt(i+5).intValue();
                    int abcC     = bytes.elementAt(i+4).intValue();
                    charWidths[j++] = getPadding(abcA) + abcBLow + abcBHigh + getPadding(abcC);
                }
            }
        } catch(IOException ioe) {}
    }
    private int getPadding(int padding) {
        // signed extend
        if ((padding & 0x80) == 0x80) padding |= 0xffffff00;
        return padding;
    }

/**
 * Method: fontIndex()
 *
 * Return base font index value
 */
    public int fontIndex() { return baseFontIndex; }

/**
 * Method: fontStyleIndex()
 *
 * Return base font style index value
 */
    public int fontStyleIndex() { return baseStyle; }

/**
 * Method: fontFileVector()
 *
 * Return current font file Vector
 */
    public Vector<File> fontFileVector() { return currFontFileVector; }

/**
 * Method: stringWidth()
 *
 * Return the width of a string (no embedded XY support)
 */
    public int stringWidth(String s) {
        int width=0;
        int charValue;
        int newStyle;
        int byte1;
        int byte2;
        int byte3;
        int byte4;
        // Every measurement starts again from the base font and style, so state left by a previous
        // string cannot carry over.
        setSize(baseFontIndex);
        setStyle(baseStyle);
        for(int i=0; i < s.length(); i++) {
            // get the char width
            charValue  = ((int) s.charAt(i));

            // Inline control codes: 1 followed by a font index, 2 followed by a style, 3 has no
            // width, 4 skips four characters, 5 skips one. The index is not bounds-checked, so a
            // string that ends right after a code throws.
            if (charValue == 1) {
               setSize((int) s.charAt(++i));
            } else if (charValue == 2) {
               newStyle = (int) s.charAt(++i);
               if ((currStyle & fontStyleItalic) == fontStyleItalic &&
               // check for turning off the italics -- causes overhang
                   (newStyle & fontStyleItalic) != fontStyleItalic) {
                   // Switching italics off mid-string adds the half-height overhang of the italic
                   // run.
                   width += (fontHeight/2);
               }
               setStyle(newStyle);
            } else if ((charValue == 3)) {
               // no width
            } else if ((charValue == 4)) {
               i+=4;
            } else if ((charValue == 5)) {
               i+=1;
            // handle Unicode UTF8 transformation
            } else {
               // Characters are treated as individual UTF-8 bytes. A malformed continuation byte
               // falls back to the minChar width, and a truncated sequence throws
               // StringIndexOutOfBounds.
               if (charValue > 127) {
                  if ((charValue & 0xE0) == 0xC0) {
                     byte1 = charValue;
                     byte2 = (int) s.charAt(++i) & 0x00FF;
                     if ((byte2 & 0xC0) != 0x80) {
                         charValue = (int) minChar;
                     } else {
                         // Two-byte example: 0xC3 0xA9 gives (3<<6)+0x29 = 233.
                         charValue = ((byte1 & 0x1F) << 6) + (byte2 & 0x3F);
                     }
                  } else
                  if ((charValue & 0xF0) == 0xE0) {
                     byte1 = charValue;
                     byte2 = (int) s.charAt(++i) & 0x00FF;
                     byte3 = (int) s.charAt(++i) & 0x00FF;
                     if (((byte2 & 0xC0) != 0x80) || ((byte3 & 0xC0) != 0x80)) {
                         charValue = (int) minChar;
                     } else {
                         charValue = ((byte1 & 0x0F) << 12)
                                   + ((byte2 & 0x3F) << 6)
                                   +  (byte3 & 0x3F);
                     }
                  } else
                  if ((charValue & 0xF8) == 0xF0) {
                     byte1 = charValue;
                     byte2 = (int) s.charAt(++i) & 0x00FF;
                     byte3 = (int) s.charAt(++i) & 0x00FF;
                     byte4 = (int) s.charAt(++i) & 0x00FF;
                     if (((byte2 & 0xC0) != 0x80) || ((byte3 & 0xC0) != 0x80) || ((byte4 & 0xC0) != 0x80)) {
                         charValue = (int) minChar;
                     } else {
                         charValue = ((byte1 & 0x07) << 18)
                                   + ((byte2 & 0x3F) << 12)
                                   + ((byte3 & 0x3F) << 6)
                                   +  (byte4 & 0x3F);
                     }
                     if (charValue > 0xFFFF) charValue = (int) minChar;
                  }
               }
               // A four-byte sequence above 0xFFFF has no table entry and uses the minChar width.
               width += charWidths[charValue];
               // fine tune for Bold -- overshooting the width by 1 pixel
               if ((currStyle & fontStyleBold) == fontStyleBold)
                  width++;
            }
        }
        // fine tune for italics -- overshooting the length by half the font height
        if ((currStyle & fontStyleItalic) == fontStyleItalic)
            width += (fontHeight/2);
        return width;
    }

/**
 * Method: fontHeight()
 *
 * Return the font height of a string
 */
    public int fontHeight(String s) {
        int height;
        int charValue;
        setSize(baseFontIndex);
        setStyle(baseStyle);
        height = fontHeight;
        for(int i=0; i < s.length(); i++) {
            charValue  = ((int) s.charAt(i));

            if (charValue == 1) {
               setSize((int) s.charAt(++i));
            } else if (charValue == 2) {
               setStyle((int) s.charAt(++i));
            } else {
               // Only characters that are not control codes count, so a font switch with no text
               // after it does not raise the height.
               if (fontHeight > height) height = fontHeight;
            }
        }
        return height;
    }

/** Method: baseLine()
 *
 * Return the largest font ascent of a string
 */
    public int baseLine(String s) {
        int ascent;
        int charValue;
        setSize(baseFontIndex);
        setStyle(baseStyle);
        ascent = fontAscent;
        for(int i=0; i < s.length(); i++) {
            charValue  = ((int) s.charAt(i));

            if (charValue == 1) {
               setSize((int) s.charAt(++i));
            } else if (charValue == 2) {
               setStyle((int) s.charAt(++i));
            } else {
               // The largest ascent among the fonts actually used by characters in the string.
               if (fontAscent > ascent) ascent = fontAscent;
            }
        }
        return ascent;
    }
}
