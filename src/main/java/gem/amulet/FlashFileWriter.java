package gem.amulet;

import java.util.Vector;

/** Writes ints to a file as two ISO-8859-1 chars each, low byte first.
**/

public class FlashFileWriter extends java.io.OutputStreamWriter {

    public FlashFileWriter(String fileName) throws java.io.IOException {
	super(new java.io.FileOutputStream(fileName), "ISO-8859-1");
    }
    
    /**
     * Creates a Flash (PDB) file output stream to write to the file with
     * the specified name.
     * @param fileName the system-dependent filename
     * @param append if true, bytes are written to the end of the file
     * @exception IOException if the file exists but is a directory rather
     *                  than a regular file, or cannot be opened or created for other reasons
     */
    public FlashFileWriter(String fileName, boolean append) throws java.io.IOException {
	super(new java.io.FileOutputStream(fileName, append), "ISO-8859-1");
    }

    /**
     * Creates a Flash (PDB) file output stream to write to the file
     * represented by the specified File object.
     * @param file the File to be opened for writing.
     * @exception IOException if the file exists but is a directory
     *                  rather than a regular file, or cannot be opened or created
     *                  for some reason.
     */
    public FlashFileWriter(java.io.File file) throws java.io.IOException {
	super(new java.io.FileOutputStream(file), "ISO-8859-1");
    }

    /**
     * Creates a Flash (PDB) file output stream to write to the specified file
     * descriptor, which should already be open.
     * @param fd the FileDescriptor object to write to.
     * @exception IOException if the encoding is not supported
     */
     public FlashFileWriter(java.io.FileDescriptor fd) throws java.io.IOException {
	super(new java.io.FileOutputStream(fd), "ISO-8859-1");
    }

     /** Writes each Integer of the vector as two chars. */
    public void write(Vector<?> v) throws java.io.IOException {
	for (int j = 0; j < v.size(); j++) {
	    // Throws ClassCastException if an element is not an Integer.
	    super.write( ((Integer) v.elementAt(j)).intValue() );
	}
    }

     /**  Lower-byte order encoding method. */
    public void write(int i) throws java.io.IOException {
	super.write( i & 0xff );
	// Values are expected to lie between 0 and 65535. For example, 0x1234 is written as 0x34 and
	// then 0x12.
	super.write( i / 256 );
    }


}
