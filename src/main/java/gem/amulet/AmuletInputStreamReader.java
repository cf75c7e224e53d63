package gem.amulet;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Reads bytes from the stream and turns each byte directly into a char, without decoding. */
public class AmuletInputStreamReader extends InputStreamReader {

    private InputStream in;

    private static final int defaultByteBufferSize = 8192;
    
    private byte[] bb;    // Byte buffer

    public AmuletInputStreamReader(InputStream in) {
	super(in);
	this.in = in;
	bb = new byte[defaultByteBufferSize];
    }
    
    private void ensureOpen() throws IOException {
	if (in == null)
	    throw new IOException("Stream closed");
    }    
    
    public int read(char cbuf[], int off, int len) throws IOException {
      synchronized (lock) {
	ensureOpen();
	// Here len is turned into an end index, so fill gets the range [off, off + len).
	return fill(cbuf, off, off + len);
      }
    }
    
    public int read() throws IOException {
	char[] cb = new char[1];
	int n = read(cb, 0, 1);
	return n == -1 ? -1 : cb[0];
    }

    private int nBytes = 0;

    /**
     * Reads at most one buffer of bytes, up to 8192, and widens each one into cbuf. Returns the
     * count or -1 at end of stream; a len of 0 reads nothing.
     */
    private int fill(char[] cbuf, int off, int end)
      throws IOException {
      int nc = 0;     
      
      // read no more bytes than the caller has room for, so none are dropped
      nBytes = in.read(bb, 0, Math.max(0, Math.min(end - off, bb.length)));
      if ( nBytes == -1) return -1;
      
      if (end > off + nBytes) end = off + nBytes;

      while ((off + nc < end)) {
	// The byte is signed, so it is masked to keep a byte of 0x80 or above in 0x0080 to 0x00FF.
	cbuf[off + nc] = (char) (bb[nc++] & 0xFF);
      }
      
      return nc;
    }


}
