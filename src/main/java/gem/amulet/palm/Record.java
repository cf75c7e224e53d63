/*
 * Wraps a byte array and one attribute byte behind the Addable get and set methods.
 */
package gem.amulet.palm;

public class Record implements Addable {
    public byte [] data;
    public byte attributes;

    /**
     * Throws NullPointerException while data is still null, as after the no-argument constructor.
     */
    public int size() { return data.length; }
    public void setAttributes(byte b) { attributes = b; }
    public byte getAttributes() { return attributes; }
    public byte [] getBytes() { return data; }
    public void setBytes(byte[] b) { data = b; }

    public Record(byte [] d) {
	data = d;
    }

    public Record() {}

    public static Record newInstance() {
	return new Record();
    }
}
