package gem.amulet.palm;

/**
 * PDBFile computes record offsets from size() but writes getBytes(), so the two must agree.
 */
public interface Addable {
	final byte SECRET_RECORD_BIT = 0x10;	// Record is secret.
	final byte BUSY_BIT = 0x20; 		// Record is busy.
	final byte DIRTY_BIT = 0x40; 		// Record has been modified since last
						// backup.
	final byte DEL_ON_HSYNC_BIT = ((byte) 0x80); 	// The record will be deleted
						// on the next sync 	

	int size();
	void setAttributes(byte atts);
	byte getAttributes();

	byte[] getBytes();
	void setBytes(byte[] b);
}
