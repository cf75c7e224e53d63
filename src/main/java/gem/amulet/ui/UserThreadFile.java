package gem.amulet.ui;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Carries a user thread binary. It writes no bytes of its own here, but reserves SDRAM for the
 * binary's size.
 */
public class  UserThreadFile extends GhostViewWidget {

// injected widget vars - set from outside
    private int   userThreadFileSize;

/**
 * Constructor: UserThreadFile()
 *
 * This constructor defines the generic amulet UserThreadFile.
 *
 * @param  props - {Hashtable<String, String>}
 */
    public UserThreadFile(Hashtable<String, String> props)
        throws Exception {

        // copy over user controlled view attributes
        params = (Hashtable<String, String>) props.clone();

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

        // No ROM record is written. The binary is accounted for only through getSDRAMUsage.
        return bytes;
    }

/**
* Method: setUserThreadFileSize()
*
* injection routine to add the file size of the user thread binary.
*
* @param size - {long}
*/
    public void setUserThreadFileSize( long size ) {
        // Sizes of 2 GiB or more do not fit in an int and are truncated by this cast.
        userThreadFileSize = (int) size;
    }

/**
 * Method: getSDRAMUsage()
 *
 * This method returns the SDRAM usage, rounded up to a multiple of 4
 *
 * @param colorDepth - {int}
 * @return - {int} - SDRAM memory usage
 */
    @Override
    public int getSDRAMUsage( int colorDepth ) {
        int ffSize = userThreadFileSize;
        ffSize += 3;
        // Rounds up to a multiple of 4, for example 5 → 8 and 8 → 8. The colorDepth argument is
        // ignored.
        ffSize &= 0xfffffffc;
        return ffSize;
    }

/**
 * Method: getObjectName()
 *
 * This method returns a string with the description for the object
 *
 * @return  {String} - description of widget
 */
    @Override
    public String getObjectName() {
        return "User Thread Binary";
    }

/**
 * Method: UIObjectKind()
 *
 * This method returns the kind of object
 *
 * @return  Integer - object type
 */
    @Override
    public Integer UIObjectKind() {
        objectType = new String("Binary File");
        return new Integer(widget.uiUserThreadObj);
    }

/**
 * Method: isROMable()
 *
 * does an Amulet fit in ROM
 */
    @Override
    public boolean isROMable() {
        // Reported as ROMable even though toBytes produces nothing.
        return true;
    }

}
