package gem.amulet.ui;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds a binary file's size for memory accounting. It writes no bytes of its own.
 */
public class BinaryFile extends GhostViewWidget {
	private int binaryFileSize;

	public BinaryFile(Hashtable<String, String> h) throws Exception {
		super();
		params = (Hashtable<String, String>) h.clone();
	}

	public Vector<Integer> toBytes(int Offset, Object o) {
		Vector<Integer> bytes = new Vector<Integer>();

		return bytes;
	}

	/*
	 * This size is not part of the output; it is only used for the SDRAM usage.
	 */
	public void setBinaryFileSize(long size) {
		// The cast keeps only the low 32 bits of sizes beyond the int range.
		this.binaryFileSize = (int) size;
	}

	public int getSDRAMUsage(int colorDepth) {
		int ffSize = binaryFileSize;

		// Round up to 32 bit boundary
		ffSize += 3;
		// Rounds up to a multiple of 4. For example, a 5-byte file counts as 8 and a 0-byte file
		// as 0.
		ffSize &= ~3;

		return ffSize;
	}

	public String getObjectName() {
		return "Binary File";
	}

	public Integer UIObjectKind() {
		objectType = "Binary File";
		return new Integer(widget.uiBinaryFileObj);
	}

	public boolean isROMable() {
		return true;
	}

}
