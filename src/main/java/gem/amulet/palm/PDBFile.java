package gem.amulet.palm;

import gem.Merlinator;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Layout: 78-byte header, 8 bytes per record list entry, optional app info block, two zero pad
 * bytes, then the records.
 */
public class PDBFile extends RandomAccessFile {
	/**
	 * Header Space End
	 */
	final static public int HEADER_SIZE = 78;
	/**
	 * pointer index into the PDBFile -- This is where the CRC value will go.
	 */
	final static public int PT_CRC = 68;
	/**
	 * Written in the platform charset and zero-padded to 32 bytes, so it must encode to at most 32
	 * bytes.
	 */
	protected String PDBName;
	/**
	 * Never written to; used only as a source of zero padding.
	 */
	protected byte[] filler = new byte[32];
	protected short fileAttributes = 0; // zero is acceptable
	protected short version = 1; //  is default version number
	protected int creationDate;
	protected int modificationDate;
	protected int lastBackupDate;
	protected int modificationNumber = 0; //  is acceptable
	protected int appInfoArea = 0; // if = 0 not used
	protected int sortInfoArea = 0; // if = 0 not used
	protected byte[] databaseType = {0x44, 0x41, 0x54, 0x41}; // DATA is the default
	protected byte[] creatorID = {0x30, 0x30, 0x30, 0x30}; // 0000 is the default
	protected int uniqueIDSeed = 0; // defaults to 0
	protected int nextRecord = 0;
	protected short numRecs = 0; // defaults to 0
	protected Calendar cl; // palmOS uses clock seconds since Jan 1, 1904
	/**
	 * readFile() appends to this, after anything added by addRecord().
	 */
	protected Vector<Addable> records;
	protected byte[] AppInfoBytes;
	protected Addable AppInfoBlock = null;
	protected Addable SortInfoBlock = null;
	/**
	 * One {offset, attribute} pair per record. readRecordList() keeps the offsets nondecreasing.
	 */
	protected int[][] recordList;
	protected Addable recordType = null;
	
	/**
	 * Sets header fields from "NAME=value" strings.
	 */
	public void setHeaderData(String[] tokens) {
		
		// parse the tokens
		for (int i=0; i<tokens.length; i++) {
			StringTokenizer st = new StringTokenizer(tokens[i], "=");
			String s = st.nextToken().trim().toUpperCase(Locale.ENGLISH);
			try {
				if (s.equals("PDBNAME")) {
					// The four dots count toward the 31-character cut, so at most 27 characters of
					// the given name survive. "Test" becomes "....Test".
					PDBName = new StringBuilder("....").append(st.nextToken().trim()).toString(); // eliminate leading ws
					if (PDBName.length() > 31) {
						PDBName = PDBName.substring(0, 31);
					}
				} else if (s.equals("FILEATTRIBUTES")) {
					// Values are not trimmed here. A NumberFormatException is only logged and the
					// field keeps its previous value.
					fileAttributes = Short.parseShort(st.nextToken());
				} else if (s.equals("VERSION")) {
					version = Short.parseShort(st.nextToken());
				} else if (s.equals("CREATIONDATE")) {
					st.nextToken(); // not yet supported
				} else if (s.equals("MODIFICATIONDATE")) {
					st.nextToken(); // not yet supported
				} else if (s.equals("LASTBACKUPDATE")) {
					st.nextToken(); // not yet supported
				} else if (s.equals("APPINFOAREA")) {
					st.nextToken(); // not yet supported
				} else if (s.equals("SORTINFOAREA")) {
					st.nextToken(); // not yet supported
				} else if (s.equals("DATABASETYPE")) {
					// writeHeader() writes this array as is, so anything other than 4 bytes shifts
					// every later header field.
					databaseType = st.nextToken().trim().getBytes(); // eliminate leading ws
				} else if (s.equals("CREATORID")) {
					creatorID = st.nextToken().trim().getBytes(); // eliminate leading ws
				} else if (s.equals("UNIQUEIDSEED")) {
					uniqueIDSeed = Integer.parseInt(st.nextToken());
				} else if (s.equals("NUMRECS")) {
					// the record count is worked out from the records when writing
					st.nextToken();
				}
			} catch (NumberFormatException e) {
				System.err.println(new StringBuilder("ERROR - in ").append(getClass().getName()).append(".setData(): ").append(e.getMessage()).toString());
				e.printStackTrace();
			} catch (NoSuchElementException e) {
				System.err.println(new StringBuilder("ERROR - tokenizing string ").append(tokens[i]).toString());
				// A key with no value ends the whole process.
				System.exit(1);
			}
		} /* end for(...) loop */
	} /* end of setHeaderData(String[]) */
	/* **************************************************************** */
	
	/**
	 * @return String of byte[] AppInfoBlock
	 */
	public String getAppInfoBlock() {
		if ( AppInfoBytes != null && AppInfoBytes.length > 0) {
			return new String(AppInfoBytes);
		}
		else {return "Missing App Info Block";}
	}
	
	/**
	 * sets the AppInfoBlock, which is written to the output later on
	 * @param aib -- Addable AppInfoByte interface
	 */
	public void setAppInfoBlock(Addable aib) {
		AppInfoBlock = aib;
	}
	
	/**
	* not yet implemented
	*/
	public void setSortInfoBlock(Addable sib) {
		throw new Error("Unsupported Operation");
	}
	
	/**
	 * Adds a record to be written by writeFile().
	 */
	public void addRecord(Addable obj) {
		records.addElement(obj);
	}
	
	/**
	 * Writes the whole database; all records must have been added before.
	 */
	public void writeFile() throws IOException {
		// STEP 0 drop what an existing file held beyond the new content
		setLength(0);
		// STEP 1 write the head data
		writeHeader();
		// STEP 2 write the record list
		writeRecordList();
		// STEP 3 write the app info block
		writeAppInfoBlock();
		// STEP 4 add pad
		writeFiller();
		// STEP 5 write the records
		writeRecords();
		// STEP 6 write the file size in bytes
		insertCount((int)this.length());
		// STEP 7 write the CRC
		insertFileCRC();
	}
	
	/**
	 * Writes the 78 byte database header.
	 */
	protected void writeHeader() {
		// The app info block directly follows the record list. For example, 3 records put it at 78
		// + 24 = 102.
		if (AppInfoBlock != null) {
			// the app info block follows the header and the record list (8 bytes per record)
			this.appInfoArea = HEADER_SIZE+8*records.size();
		}
		try {
			write(this.PDBName.getBytes());
			// pad the name to 32 bytes
			write(filler,0,32-this.PDBName.getBytes().length);
			writeShort(this.fileAttributes);
			writeShort(this.version);
			writeInt(this.creationDate);
			writeInt(this.modificationDate);
			writeInt(this.lastBackupDate);
			writeInt(this.modificationNumber);
			writeInt(this.appInfoArea);
			writeInt(this.sortInfoArea);
			write(this.databaseType);
			write(this.creatorID);
			writeInt(this.uniqueIDSeed);
			writeInt(this.nextRecord);
			// The count comes from records; numRecs is ignored on write.
			writeShort(records.size());
		} catch ( IOException _exception ) {
			// Errors are printed and not rethrown, so writeFile() goes on after a failed header.
			System.err.println("ERROR - In writeHeader:");
			_exception.printStackTrace();							
		}
	}
	
	/**
	 * Writes the record list: for each record its offset in the file,
	 * its attributes and three zero bytes.
	 */
	protected void writeRecordList() throws IOException {
		// Offsets are absolute from the start of the file. Two 10-byte records with no info blocks
		// get 96 and 106.
		int runningTotal = 78; // remember our Header start
		// record list entries plus the two padding bytes
		runningTotal += 8*records.size()+2;
		if (AppInfoBlock != null ) {
			runningTotal += AppInfoBlock.size();
		}
		if (SortInfoBlock != null ) {
			runningTotal += SortInfoBlock.size();
		}
		for (int i=0; i<records.size(); ++i) {
			writeInt(runningTotal);
			final Addable obj = records.elementAt(i);
			writeByte(obj.getAttributes());
			write(filler,0,3); // unique ID, left zero
			runningTotal += obj.size();
		}
	}
	
	/**
	 * Writes the app info block, if one was set.
	 */
	protected void writeAppInfoBlock() throws IOException {
		if (AppInfoBlock != null) {
				write(AppInfoBlock.getBytes(),0,AppInfoBlock.size());
		}
	}
	
	/**
	 * not supported
	 */
	protected void writeSortInfoBlock() throws IOException {
		throw new Error("Unsupported Operation");
	}
	
	/**
	 * Writes two zero padding bytes before the records.
	 */
	protected void writeFiller() throws IOException {
		write(filler,0,2);
	}
	
	/**
	 * Writes the count into the first four bytes of the file.
	 */
	protected void insertCount(int cnt) throws IOException {
		// Overwrites the first four bytes of the name field with the file length. This must run
		// after all data is written and before the CRC, which covers these bytes.
		this.seek(0);
		this.writeInt(cnt);
	}
	/**
	 * Computes a CRC seeded with uniqueIDSeed over the whole file except the
	 * two CRC bytes, and stores it at PT_CRC.
	 */
	protected void insertFileCRC() throws IOException {
		int crc = this.uniqueIDSeed;
		final int length = (int) this.length();
		final byte[] buffer = new byte[length];
		
		// Files shorter than PT_CRC keep whatever the CRC field holds.
		if (length < PT_CRC) {
			return;
		}
		
		this.seek(0);
		this.read(buffer,0,PT_CRC);
		crc = Merlinator.addToCRC(buffer,PT_CRC,crc);
		Merlinator.debugOut("first crc = "+crc,10);
		// Skipping the two CRC bytes keeps the stored value out of its own computation.
		this.seek(PT_CRC+2);
		// read everything after the crc value
		this.read(buffer,0,length-(PT_CRC+2));
		crc = Merlinator.addToCRC(buffer,length-(PT_CRC+2),crc);
		// re-position and write
		this.seek(PT_CRC);
		// Only the low 16 bits are stored.
		writeShort(crc & 0xFFFF);
	}
	
	/**
	 * writes the database records starting at the index of 0
	 */
	protected void writeRecords() throws IOException {
		for (int i=0; i<records.size(); ++i) {
			Addable obj = records.elementAt(i);
			write(obj.getBytes());
		}
	}
	
	public void attachRec(Addable rec) {
		// Only the class of rec is used. readRecords() creates a new instance per record, which
		// needs an accessible no-argument constructor.
		recordType = rec; // sets the addable in the structure
	}
	
	/**
		reads a PDB file using passed in type of records 
		@param rec -- record whose class is instantiated for every record read
		@exception InstantiationException -- if the record class cannot be instantiated
		@exception IllegalAccessException -- implemented b/c are using newInstance() function
	*/
	public void readFile(Addable rec) 
	throws IOException, InstantiationException, IllegalAccessException {
	
		attachRec(rec);
		readFile();
	}
	
	private void readFile() 
	throws IOException, InstantiationException, IllegalAccessException {
		// populates important member data
		// (1) reads the header
		readHeader();
		// (2) reads the head pointers for the record data
		readRecordList();
		// (3) reads the database info
		readAppInfoBlock();
		// (4) read the database records based upon the info regarding them
		readRecords();
	}
	
	protected void readHeader() throws IOException {
		// Fields are read in the same order writeHeader() writes them.
		this.seek(0); // sets file read pointer to point to first location in file
		final byte[] buffer = new byte[256];
		this.read(buffer,0,32); // the name field is 32 bytes
		int i;
		// The name ends at the first zero byte or after 32 bytes.
		for (i=0; i<32; i++) {
			if (buffer[i] == 0) {
				break;
			}
		}
		PDBName = new String(buffer,0,i);
		fileAttributes = readShort();
		version = readShort();
		creationDate = readInt();
		modificationDate = readInt();
		lastBackupDate = readInt();
		modificationNumber = readInt();
		appInfoArea = readInt();
		sortInfoArea = readInt();
		read(databaseType, 0, 4);
		read(creatorID, 0, 4);
		uniqueIDSeed = readInt();
		nextRecord = readInt();
		numRecs = readShort();
	}
	
	protected void readRecordList() throws IOException {
		final long fileLength = this.length();
		// A negative count, or a record list that cannot fit in the file, is rejected before any
		// array is sized from it.
		if (numRecs < 0 || HEADER_SIZE + 8L * numRecs > fileLength) {
			throw new IOException("Invalid record count: " + numRecs);
		}
		this.seek(78); // 78 bytes is the byte size of the header
		recordList = new int[numRecs][]; // two element array for each record
		int previousOffset = HEADER_SIZE;
		for (int i=0; i<numRecs; i++) {
			final byte[] buffer = new byte[8];
			int itemp = readInt();
			// Offsets must be nondecreasing and within the file. This keeps the record sizes
			// computed in readRecords() from going negative.
			if (itemp < previousOffset || itemp > fileLength) {
				throw new IOException("Invalid record offset: " + itemp);
			}
			previousOffset = itemp;
			// read() gives 0-255; readRecords() casts it back to a byte.
			int btemp = read();
			read(buffer,0,3);
			recordList[i] = new int[]{itemp,btemp};
		}
	}
	
	protected void readAppInfoBlock() throws IOException {
		// the app info block ends two padding bytes before the first record, or before the end of a file with none
		final int end = recordList.length > 0 ? recordList[0][0] : (int)this.length();
		if (appInfoArea > 0 && end - 2 > appInfoArea ) {
			byte buffer[] = new byte[end - 2 - appInfoArea];
			this.seek(appInfoArea);
			final int AppInfoCount = this.read(buffer,0,end - 2 - appInfoArea);
			// The copy is sized by what read() actually returned.
			AppInfoBytes = new byte[AppInfoCount];
			for (int i=0;i<AppInfoCount;i++) {
				AppInfoBytes[i] = buffer[i];
			}
		}
	}
	
	protected void readSortInfoBlock() throws IOException {
		throw new Error("The SortInfoBlock is not supported.");
	}
	
	protected void readRecords() 
	throws IOException, InstantiationException, IllegalAccessException {
			
		if (recordType == null) {
			throw new Error("Record Type not initialized");
		}
		
		int i;
		// an empty database has no records to read
		if (numRecs == 0) {
			return;
		}
		// Every record but the last runs up to the next record's offset.
		for (i=0; i<numRecs-1; ++i) {
				byte[] buffer = new byte[(recordList[i+1][0] - recordList[i][0])]; // byte[] buffer
				this.seek(recordList[i][0]);
				this.read(buffer);
				Addable rec = (Addable) recordType.getClass().newInstance();
				rec.setBytes(buffer);
				rec.setAttributes((byte) recordList[i][1]);
				records.addElement(rec);
		} // reads the record data into new records
		// the last record runs to the end of the file
		byte[] buffer = new byte[(int)this.length() - recordList[i][0]];
		this.seek(recordList[i][0]);
		this.read(buffer);
		Addable rec = (Addable)recordType.getClass().newInstance();
		rec.setBytes(buffer);
		rec.setAttributes((byte) (recordList[i][1]));
		records.addElement(rec);
	}
	
	public PDBFile(File file, String mode) throws IOException {
		super(file, mode);
		cl = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// 1970 to 2036-01-02 spans as many days as 1904 to 1970
		cl.set(2036,0,2,0,0,0);
		// cl2 only feeds the debug line below.
		Calendar cl2 = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		Merlinator.debugOut("cl2 = "+(cl2.getTimeInMillis() / 1000),10);
		// do the offset of the timezone -- this is for the palmOS typed files
		TimeZone def = TimeZone.getDefault();
		int offset = def.getOffset(System.currentTimeMillis()); // offset in milliseconds
		// The local zone offset is added so the stored time reads as local wall-clock time.
		// Present-day counts exceed Integer.MAX_VALUE and read negative in Java, but writeInt
		// still stores the right unsigned 32 bits.
		creationDate = (int)((System.currentTimeMillis() + offset + cl.getTimeInMillis()) / 1000);
		
		modificationDate = creationDate;
		lastBackupDate = modificationDate;
		records = new Vector<Addable>();
	}
	
	public PDBFile(File file) throws IOException {
		super(file, "rw");
		cl = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// 1970 to 2036-01-02 spans as many days as 1904 to 1970
		cl.set(2036,0,2,0,0,0);
		Calendar cl2 = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		Merlinator.debugOut("cl2 = "+(cl2.getTimeInMillis() / 1000),10);
		// do the offset of the timezone -- this is for the palmOS typed files
		TimeZone def = TimeZone.getDefault();
		int offset = def.getOffset(System.currentTimeMillis()); // offset in milliseconds
		creationDate = (int)((System.currentTimeMillis() + offset + cl.getTimeInMillis()) / 1000);
		
		modificationDate = creationDate;
		lastBackupDate = modificationDate;
		records = new Vector<Addable>();
	}
	
	public PDBFile(File file, String[] tokens) 
	throws IOException {
		// Tokens override the defaults set by the one-argument constructor.
		this(file);
		setHeaderData(tokens);
	}
	
	// accessor methods
	
	public String getPDBName() {
		return PDBName;
	}
	
	public short getFileAttributes() {
		return fileAttributes;
	}
	
	public short getVersion() {
		return version;
	}
	
	public int getCreationDate() {
		return creationDate;
	}
	
	public int getModificationDate() {
		return modificationDate;
	}
	
	public int getLastBackupDate() {
		return lastBackupDate;
	}
	
	public int getModificationNumber() {
		return modificationNumber;
	}
	
	public int getAppInfoArea() {
		return appInfoArea;
	}
	
	public int getSortInfoArea() {
		return sortInfoArea;
	}
	
	public byte[] getDatabaseType() {
		return databaseType;
	}
	
	public byte[] getCreatorID() {
		return creatorID;
	}
	
	public int getUniqueIDSeed() {
		return uniqueIDSeed;
	}
	
	public int getNextRecord() {
		return nextRecord;
	}
	
	/**
	 * Reflects the last header read, not records added since.
	 */
	public short getNumRecs() {
		return numRecs;
	}
	
	/**
	 * Returns the live Vector; changes to it change what writeFile() writes.
	 */
	public Vector<Addable> getRecords() {
		return records;
	}
	
} // end class PDBFile
// end of PDBFile.java
