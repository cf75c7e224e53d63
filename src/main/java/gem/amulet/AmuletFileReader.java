/*
 * Opens a file by name, File object or descriptor and reads it through AmuletInputStreamReader, so
 * each byte becomes one char without charset decoding.
 */
package gem.amulet;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class AmuletFileReader extends AmuletInputStreamReader  {

    public AmuletFileReader(String fileName) throws FileNotFoundException {
	super(new FileInputStream(fileName));
    }

    public AmuletFileReader(File file) throws FileNotFoundException {
	super(new FileInputStream(file));
    }

    public AmuletFileReader(FileDescriptor fd) {
	   super(new FileInputStream(fd));
    }
    
}
