package gem.amulet.ui;

import java.io.File;
import java.util.Vector;

/**
 * Invisible layout break. Its height is one line of the given font, its width is zero, and it is
 * not stored in ROM.
 */
public class lineBreak extends VisibleViewWidget {

/**
 * Constructor: lineBreak()
 *
 * This constructor defines the generic amulet lineBreakView.
 *
 * An amulet widget comes with the following instance variables:
 *
 *      dim - {Dimension} width and height of widget
 *      origin - {Point} upper left hand corner of widget
 *
 * @param  fIndex  {int}
 * @param  fStyle  {int}
 * @param  fFileV  {Vector<File>}
 */
    public lineBreak(int fIndex, int fStyle, Vector<File> fFileV) {

        // initialize font variables
        fontAmulet font = new fontAmulet(fIndex, fStyle, fFileV);

        // height of one line of the font, no width
        dim.height = font.fontHeight;
        dim.width = 0;

        // origin is top left hand corner
        origin.x = 0;
        origin.y = 0;
    }

/**
 * Method: toBytes()
 *
 * This method returns a vector with the data that resides in the ROM
 *
 * @param  Offset - {int}
 * @return  {Vector<Integer>} {vector of objects}
 */
    @Override
    public Vector<Integer> toBytes(int Offset, Object obj) {

      Vector<Integer> bytes = new Vector<Integer>();

      return(bytes);
    }

/**
 * Method: UIObjectKind()
 *
 * This method returns the kind of object
 *
 * @return  Integer
 */
    @Override
    public Integer UIObjectKind() {
        // A kind of -1 marks this as not a real ROM object, matching isROMable returning false.
        return new Integer(-1);
    }

/**
 * Method: isROMable()
 *
 * a line break is not kept in ROM
 */
    @Override
    public boolean isROMable() {
       return false;
    }

}
