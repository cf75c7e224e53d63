package gem.amulet;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class AmuletZip extends ZipFile {


	private RandomAccessFile AmRaf;

	public AmuletZip (String name) 
	    throws IOException {
	super (name);
	// reopen Raf for reading at end of zip
	AmRaf = new RandomAccessFile(name, "r");
	}
	

	public AmuletZip(File file) 
	throws ZipException, IOException{
	super( file );
	AmRaf = new RandomAccessFile(file, "r");
	}

	/**
	 * Reads the last commentLength bytes of the archive as the comment, decoded with the platform
	 * charset. The caller must pass the exact comment length.
	 */
	public String getComment(long commentLength) throws IOException{
	//go to position where comment starts
	long len = AmRaf.length() - commentLength;
	AmRaf.seek(len);
	//read comment into a byte array
	byte[] commentBuf = new byte[(int)commentLength];
	AmRaf.readFully(commentBuf);
	// now convert bytes into string 
	String AmuletVersion = new String(commentBuf);
	return AmuletVersion;
	}

	/**
	 * AmRaf is set to null after closing, so a second close() does not close it again.
	 */
	public void close() throws IOException {
	super.close();
	if (AmRaf != null) {
	    AmRaf.close();
	    AmRaf = null;
	}
	}

}
