/*
 * Accumulates written bytes in a lazily created stream plus an attribute byte; getBytes returns a
 * copy of all bytes so far.
 */
package gem.amulet.palm;

import java.io.ByteArrayOutputStream;

public class uhtRecord implements Addable {
    ByteArrayOutputStream uhtBytes = null;
    byte uhtAttr = 0;

    public byte getAttributes() {
	return uhtAttr;
    }

    public byte[] getBytes() {
	return uhtBytes.toByteArray();
    }

    public void setAttributes(byte b) {
	uhtAttr = b;
    }

    public void setBytes(byte[] b) {
	// Appends after earlier bytes rather than replacing them.
	write(b,0,b.length);
    }

    public void write(byte[] b,int off,int len) {
	// Until this first write the stream is null, so size and getBytes throw NullPointerException.
	if (uhtBytes == null) uhtBytes = new ByteArrayOutputStream();
	uhtBytes.write(b,off,len);
    }

    public int size() {
	return uhtBytes.size();
    }

}
