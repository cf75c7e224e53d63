/*
 * Holds a string as bytes plus an attribute byte that starts at zero.
 */
package gem.amulet.palm;

public class amuletInfo implements Addable {
    byte[] aiBytes = null;
    byte attr = 0;

    public amuletInfo(String data) {
	// Encodes with the platform default charset.
	aiBytes = data.getBytes();
    }

    public byte getAttributes() {
	return attr;
    }

    public byte[] getBytes() {
	return aiBytes;
    }

    public void setAttributes(byte b) {
	attr = b;
    }

    public void setBytes(byte[] b) {
	aiBytes = b;
    }

    public int size() {
	return aiBytes.length;
    }

}
