package gem;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import gem.amulet.HTMLObserver;
import gem.amulet.ImageFile;
import gem.amulet.palm.PDBFile;
import gem.amulet.palm.amuletInfo;
import gem.amulet.palm.uhtRecord;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class Merlinator extends Frame implements HTMLObserver {

	File homeCodeBase;

	File gVcOutputFolder;		
	
	
	
	
	public static int grb_error = 0;
	
	
	private boolean compilePassed = true;
	private static final String LINEFEED = "\r\n";

	
	public String OSVersNum = new String("5.1.1.1");

	
	
	public String gOSAdrKey = new String("");
	
	public String gOSAdrKey_Value = new String("");

	
	private String gLicenseString = "Player";
	
	
	Vector<File> vHREF = new Vector<File>(); // vector of file pointers
	Vector<Vector<?>> uHTML = new Vector<Vector<?>>(); // array of vector of integers

	public static Vector<File> vFonts = new Vector<File>(); // vector of file pointers
	
	
	
	boolean HTMLFileLoaded = false;
	
	// input/output streams
	SerInputStream is; 
	SerOutputStream os;
	
	public String lcdWidth;
	public String lcdHeight;
	public static int gAmuletCore = 0;
	public int baseHREF;
	private String gPlayerDebugPort;
	private String gMapFileName;
	public boolean grbLinkRequired;
	public Vector<String> vGHTML;
	public static TextArea results;
	
	/**
	* Creates a full PDB file from the saved msd files <p>
	*
	* Transfers the project files (and optionally the OS files) to the created PDB file
	* @param path folder for the created file
	* @param file name of the created file
	* @param with_os whether to include the OS
	*/
	private void save_pdb_from_msd(String path, String file, boolean with_os, boolean proPlusLicense) throws Exception {
		int flashIndex = 0;
		String dbaseName = new String(file);
		
		
		// pdb file format has small limit to the size of the name (32 letters)		
		if (dbaseName.lastIndexOf(".pdb") != -1) {
			int ext = dbaseName.lastIndexOf(".pdb");
			// The name is cut to at most 31 characters before ".pdb" to fit the PDB name field.
			if (ext > 31) ext = 31;
			dbaseName = dbaseName.substring(0, ext);
		}
		

		// create PDB file
		String pdbParams[] = new String[5];
		pdbParams[0] = new String("PDBName="+dbaseName);
		pdbParams[1] = new String("version=" + 2);
		pdbParams[2] = new String("databaseType=MRLN");
		pdbParams[3] = new String("creatorID=uHTM");
		// Pro+ license uses ID seed 0, otherwise 0x2025
		pdbParams[4] = new String("uniqueIDSeed=" + (proPlusLicense ?  0 : 0x2025));

		String filePath = new File(path, file).getCanonicalPath();
		File newPDB = new File(filePath);

		// Any old PDB is removed so the new file is not built on top of stale contents.
		newPDB.delete();// delete existing PDB

		PDBFile pdb = new PDBFile(newPDB, pdbParams);

		gOSAdrKey = buildOSKey();
		
		int verWidth = parseHexInt(lcdWidth);
		int verHeight = parseHexInt(lcdHeight);

		// The width and height are parsed as hex and printed in decimal with a leading "0". For
		// example, lcdWidth "140" gives "0320".
		String resString = gOSAdrKey
		+ "\nRes:" + "0" + verWidth + "x" + "0" + verHeight
		+ "\nLicense:" + gLicenseString 
		+ "\n" + gOSAdrKey_Value;
		
		amuletInfo comment = new amuletInfo(resString);
		
		// set PDB header info
		pdb.setAppInfoBlock(comment);


		// Find the core
		File rootDir = newFile(gVcOutputFolder, "Amulet_msd");
		if(!rootDir.exists()) rootDir.mkdirs();
		File core_file = newFile(rootDir, "core");
		int core = 0;
		if(core_file.exists()) {
			BufferedInputStream is = new BufferedInputStream(new FileInputStream(core_file));
			int length = (int)core_file.length();
			byte[] b = new byte[length];
			is.read(b);
			is.close();
			// The core is the single byte written by saveMsdFiles; any nonzero value selects the
			// 4-byte header. An empty core file makes b[0] throw.
			core = b[0];
		}
		
		// Get the project files
		File project_dir = get_project_dir(gVcOutputFolder.getCanonicalPath());
		File os_dir = get_os_dir(gVcOutputFolder.getCanonicalPath());
		File[] all_files;
		if(with_os) {
			File[] project_files = project_dir.listFiles();
			File[] os_files = os_dir.listFiles();
			// OS records come first, followed by project records, in listFiles order.
			all_files = Arrays.copyOf(os_files, os_files.length + project_files.length);
			System.arraycopy(project_files, 0, all_files, os_files.length, project_files.length);
		} else {
			all_files = project_dir.listFiles();
		}
		for(int i = 0; i < all_files.length; i++) {
			BufferedInputStream is = new BufferedInputStream(new FileInputStream(all_files[i]));
			int length = (int)all_files[i].length();
			byte[] b = new byte[length];
			is.read(b);
			is.close();
			String s = all_files[i].getName();
			int start = s.indexOf("0x");
			String indexStr = s.substring(start);
			// The record's flash index comes from the file name, starting at "0x", and is masked
			// to 16 bits. A name without "0x" makes indexOf return -1 and substring throw.
			flashIndex = (int)parseHexInt(indexStr) & 0xffff;
			uhtRecord rcrd = new uhtRecord();
			if(core != 0) {
				// If core 1, we have to prepend the first 4 bytes
				byte[] bhdr = new byte[4];
				// On core 1 each record gets a 4-byte header: the flash index low byte first, then
				// two zero bytes. For example, index 0x0123 gives 23 01 00 00.
				bhdr[0] = (byte)(flashIndex & 0xff);
				bhdr[1] = (byte)((flashIndex >> 8) & 0xff);
				bhdr[2] = (byte)(0);
				bhdr[3] = (byte)(0);
				rcrd.setBytes(bhdr);
			}
			results.append("<Saving compiled file: " + all_files[i].getName() + ">" + LINEFEED);
			rcrd.setBytes(b);
			
			// Records filtered out here are still read and logged, but not stored.
			if (fileShouldBeSaved(flashIndex)) {
				pdb.addRecord(rcrd);
			}
		}
		pdb.writeFile();
		pdb.close(); // close the pdb file
	}
	
	private void saveMsdFiles(String path) throws Exception
	{
		
		
		File rootDir = newFile(path, "Amulet_msd");
		if(!rootDir.exists()) rootDir.mkdirs();
		// FIRST: Save out the core
		OutputStream core = null;
		core = new FileOutputStream(new File(rootDir, "core"));
		// Only the low byte of the core number is stored; it is read back in save_pdb_from_msd.
		core.write(gAmuletCore & 0xff);
		if(core != null) core.close();

		// SECOND: Save out version
		OutputStream version_file = null;
		version_file = new FileOutputStream(new File(rootDir, "version"));
		version_file.write(OSVersNum.getBytes());
		if(version_file != null) version_file.close();

		// THIRD: Save out debug port
		OutputStream debug_port_file = null;
		debug_port_file = new FileOutputStream(new File(rootDir, "debug_port"));
		// Only the text after the first colon is stored. With no colon, the file is left empty.
		int cPos = gPlayerDebugPort.indexOf(":");
		if (cPos != -1) {
			debug_port_file.write(gPlayerDebugPort.substring(cPos + 1).getBytes());
		}
		if(debug_port_file != null) debug_port_file.close();

		// Set up the directories
		File projectDir = get_project_dir(path);
		File osDir = get_os_dir(path);

		// FOURTH: Actually save the msd files
		for(int u=0; u < uHTML.size(); u++)
		{
			String zFile = vHREF.elementAt(u).getName();
			Vector<?> o = uHTML.elementAt(u);
			// When no relink is needed, only the three special files are rewritten, and the other
			// msd files are kept as they were.
			if( grbLinkRequired || 
					is_special_file_to_be_saved(zFile))// always save out the rttInit, sdramConfig & fontHdr
			{				
				save_single_msd_file(o, projectDir, osDir);
			}
		}
	}	
	private boolean is_special_file_to_be_saved(String filename)
	{
		if(
				filename.equalsIgnoreCase("rttInit.bin") 
				|| filename.equalsIgnoreCase("sdramConfig.bin")
				|| filename.equalsIgnoreCase("fontHdr.auf")
				) {
			return true;
		}
		return false;
	}
	private void save_single_msd_file(Vector<?> o, File projectDir, File osDir) throws Exception {
		if(o != null) {
			// The saved record starts this many bytes into the first chunk, dropping the 4-byte
			// header that core 1 records carry.
			int offset = gAmuletCore == 0 ? 0 : 4; // core 0 doesn't need a 4 byte hdr as core 1 does
			int vSize = 1;
			if(HTMLFileLoaded) {
				// read file's size from Vector
				Vector<?> sizeV = (Vector<?>)o.elementAt(1);
				// The size is bytes 0 to 3, little-endian. Bit 31 is masked off because it carries
				// the ghtml flag. For example, 0x10 0x00 0x00 0x80 gives a size of 16. When no
				// HTML file is loaded, vSize stays 1, so the file is always written.
				vSize = ((Integer) sizeV.elementAt(0)).intValue();
				vSize += ((Integer) sizeV.elementAt(1)).intValue()<<8;
				vSize += ((Integer) sizeV.elementAt(2)).intValue()<<16;
				vSize += ((Integer) sizeV.elementAt(3)).intValue()<<24;
				vSize = vSize&0x7fffffff;	
			}
			if(vSize > 0) {
				// create new UHTM MSD file
				OutputStream ro = null;
				// A cooked record is one byte array. Otherwise the record is a list of vectors
				// holding Integers or single byte arrays.
				if(o.size() == 1 && o.elementAt(0).getClass().isArray()) // single byte array
				{
					// Read in flash index number
					byte[] rs = (byte [])o.elementAt(0); // the vector that has cooked data
					// The flash index is the first two bytes, little-endian. For example, bytes
					// 0x23 0x01 give index 0x0123.
					int flashIndex = (rs[0] & 0xff) ;
					flashIndex += (rs[1] & 0xff) <<8;
					// Find out if ghtml file
					boolean ghtml = (rs[7] << 24 & 0x80000000) == 0x80000000; // need to remove msb (flag) now
					rs[7] &= 0x7f;
					
					// Create out file path
					String fstring = "_";
					String msdFile = fstring + convertIntTo4Hex(flashIndex);
					if(!ghtml) {
						// Determine where to out the file to
						if(isProjectFile(flashIndex)) {
							ro= new FileOutputStream(new File(projectDir, msdFile));						
						} else {
							ro= new FileOutputStream(new File(osDir, msdFile));						
						}
						
						// Append out file at proper offset
						int vSizeLocal = rs.length;
						ro.write(rs, offset, vSizeLocal-offset);
					}
				} else { // find out if ghtml/auf file. we don't save out non-ghtml html files
					Vector<?> flashV = (Vector<?>)o.elementAt(0); // flash index may be vector of 2 or array of 2 entries
					int flashIndex = ((Integer)flashV.elementAt(0)).intValue() & 0xff;
					flashIndex += (((Integer)flashV.elementAt(1)).intValue() & 0xff)<<8;
					Vector<?> sizeV = (Vector<?>)o.elementAt(1);
					int sizemsb = ((Integer)sizeV.elementAt(3)).intValue();
					// Here the ghtml flag is bit 7 of the size's most significant byte, the same
					// flag as in the byte-array branch.
					boolean ghtml = (sizemsb << 24 & 0x80000000) == 0x80000000; // the flag is removed when writing the size
					
					// Create out file path
					String fstring = "_";
					String msdFile = fstring + convertIntTo4Hex(flashIndex);
					if(!ghtml) {
						// Determine where to out the file to
						if(isProjectFile(flashIndex)) {
							ro= new FileOutputStream(new File(projectDir, msdFile));						
						} else {
							ro= new FileOutputStream(new File(osDir, msdFile));						
						}
						
						// Append out file at proper offset
						for(int n = 0; n < o.size(); n++) {
							Vector<?> v = (Vector<?>)o.elementAt(n); // every thing is a vector, in some where it may be byte array
							int vSizeLocal = v.size(); // cache the vectors size
							byte[] raw;
							if(vSizeLocal == 1 && v.elementAt(0).getClass().isArray()) {
								byte[] rs = (byte [])v.elementAt(0); // the vector that has raw data
								vSizeLocal = rs.length;
								raw = new byte[vSizeLocal];
								for(int m=0; m < vSizeLocal; m++) {
									raw[m] = rs[m];
								}
							} else {
								raw = new byte[vSizeLocal];
								for(int k=0;k < vSizeLocal; k++) {
									raw[k] = (byte) ((Integer) v.elementAt(k)).byteValue();
								}
								// Clear the flag in the top byte of the 4 byte size
								if(n == 1 && vSizeLocal == 4) {
									raw[3] = (byte)(raw[3]&0x7f);
								}
							}
							// Only the first vector (the flash index and header) is trimmed by the
							// offset. If it is shorter than the offset, it is written whole.
							if(n == 0 && vSizeLocal >= offset) {
								ro.write(raw, offset, vSizeLocal-offset);
							} else {
								ro.write(raw);			
							}
						}
					}	
				}

				if(ro != null) ro.close(); // close the file
			}
		} 
		else 
		{
			debugOut("got null in save_single_msd_file");
		}
	}
	
	private File get_project_dir(String path) throws Exception
	{
		File projectDir = newFile(path, "Amulet_msd" + File.separator + "project");
		if(!projectDir.exists()) projectDir.mkdirs();
		return projectDir;
	}
	private File get_os_dir(String path) throws Exception
	{
		File osDir = newFile(path, "Amulet_msd" + File.separator + "os");
		if(!osDir.exists()) osDir.mkdirs();
		return osDir;
	}
	
	//////////////////////////////////////////////////////////////////////////
	////////////////////////////////// The Pre-Linker ////////////////////////
	//////////////////////////////////////////////////////////////////////////
	 // Open an input stream for the file, creating it first if missing.
	private FileInputStream get_FileInputStream(String s) throws Exception
	{
		File f = new File(s);
		if(!f.exists()) {
			// An empty file is created so the stream can open. A missing file then reads as empty
			// instead of throwing.
			f.createNewFile();
		} 
		return new FileInputStream(s);
	}
	
	private void saveObjPage(String filename, Vector<?> o) throws Exception {
			// create new .o file
			OutputStream ro = null;;
			ro = new FileOutputStream(new File(gVcOutputFolder, filename + ".o"));
			// A cooked single array has a 4-byte header, which .o files do not keep.
			if(o.size() == 1 && o.elementAt(0).getClass().isArray()) // single byte array, skip its 4 byte hdr
			{
					byte[] rs = (byte [])o.elementAt(0);
					int vSizeLocal = rs.length;
					ro.write(rs, 4, vSizeLocal-4);
			} else {
				byte[] raw = null;
				int vSizeLocal =0;
				for(int n = 0; n < o.size(); n++) {
					Vector<?> v = (Vector<?>)o.elementAt(n); // every thing is a vector, in some where it may be byte array
					vSizeLocal = v.size();
					if(vSizeLocal == 1 && v.elementAt(0).getClass().isArray()) {
						byte[] rs = (byte [])v.elementAt(0); // the vector that has raw data
						raw = rs;
						vSizeLocal = raw.length;
					} else {
						raw = new byte[vSizeLocal];
						for(int k=0;k < vSizeLocal; k++) {
							raw[k] = (byte) ((Integer) v.elementAt(k)).byteValue();
						}
					}
					ro.write(raw);
				}
			}
			if(ro != null) ro.close(); // close the file
			// If a GEMscript token is not resolved, the .o is removed so a broken page is not
			// linked later.
			if(!link_page_for_gs(filename)) {
				File o_file = newFile(gVcOutputFolder, filename + ".o");
				if(o_file.exists()) {
					o_file.delete();
				}
			}
	}
	private void saveLinkPage(String filename, String s) throws Exception
	{
		// write the link file
		OutputStream ro = null;
		ro = new FileOutputStream(new File(gVcOutputFolder, filename));
		ro.write(s.getBytes());
		ro.close(); // close the file
	}
	
	private void create_link_file() throws Exception
	{
		// Without incremental compiling, no link file is produced and grbLinkRequired keeps its
		// prior value.
		if(!incremental_compilable()) return;

		
		boolean need_to_link = false;
		StringBuffer sb = new StringBuffer();
		String linkfile_name = gMapFileName + ".link";
		String cwufile_name = "CustomWidgetsUsed.txt";
		String relink_name = "RELINK";
		grbLinkRequired = false;

		
		// Deal with the HREF files first, skipping fonts
		for(int u=0; u < vHREF.size(); u++) {
			File f = (File)vHREF.elementAt(u);
			// Font (.auf) entries are skipped here because fonts are numbered separately below.
			if(!f.getCanonicalPath().endsWith("auf")) {
				String filename;
				if(f instanceof ImageFile && ((ImageFile)f).isMultiFrame()) {
					filename = f.getCanonicalPath() + "_" + ((ImageFile)f).getName();
				} else {
					filename = f.getCanonicalPath();
				}

				// HREF entries are numbered from baseHREF, while fonts are numbered from 0. Both
				// use the same "index=path" line format.
				sb.append((u+baseHREF) + "=" + filename + LINEFEED);
			}
		}
		// Now deal with the Fonts
		for(int u=0; u < vFonts.size(); u++)
		{
			File f = vFonts.elementAt(u);
			String filename = f.getCanonicalPath();

			sb.append(u + "=" + filename + LINEFEED);
		}
		
		// Now deal with the CustomWidgetsUsed file
		File cwu_file = newFile(gVcOutputFolder, cwufile_name);
		if(cwu_file.exists()) {	
			Map<Integer, String> cwu_map = getHashMapFromCustomWidgetsUsedFile(cwu_file);
			for(Map.Entry<Integer, String> entry : cwu_map.entrySet()) {
				int offset = entry.getKey().intValue();
				String cwname = entry.getValue();
				sb.append(offset+"="+cwname+LINEFEED);				
			}
		}

		File linkfile = newFile(gVcOutputFolder, linkfile_name);
		File relink_file = newFile(gVcOutputFolder, relink_name);
		// The RELINK marker forces a full link and is consumed by deleting it.
		if(relink_file.exists()) {
			grbLinkRequired = true;
			need_to_link = true;
			relink_file.delete();
		} else if(linkfile.exists()) {
			// Test to see if the file is the same as what we want
			BufferedInputStream is = new BufferedInputStream(new FileInputStream(linkfile));
			int length = (int)linkfile.length();
			byte[] lbytes = new byte[length];
			is.read(lbytes);
			is.close();
			// The byte-for-byte comparison uses the default charset, as saveLinkPage does when
			// writing. Any difference in order or content triggers a relink.
			if(!Arrays.equals(sb.toString().getBytes(),lbytes)) {
				grbLinkRequired = true;	
				need_to_link = true;
			}
		} else {
			// The linkfile doesn't exist
			grbLinkRequired = true;							
		}
		// If the linkfile changed, re-create it
		if(grbLinkRequired) {
			// Save new version out
			saveLinkPage(linkfile_name, sb.toString());
			
			// Clear out the old output files
			File msdDir = newFile(gVcOutputFolder, "Amulet_msd");
			if(msdDir.exists()) {
				// The old msd output is cleared so files that are no longer produced do not
				// remain.
				clearDirectory(msdDir);
			}	
			// Only link if we really need to
			if(need_to_link) {
				link_o_files();
			}
		} else {
			//nothing changed, just don't do anything at all
			debugOut("got to point where .link file is the same");
		}
	}

	private void link_o_files() throws Exception
	{
		if(!incremental_compilable()) return;

		if(gVcOutputFolder.isDirectory())
		{
			// Create Filter 
			FileFilter dfilter = new FileFilter() {
				public boolean accept(File f) {
					return f.getName().endsWith(".d");
				}
			};
		    File linkfile = newFile(gVcOutputFolder, gMapFileName + ".link");
		    if(linkfile.exists()) {		
				Map<String, Integer> href_map = getHashMapFromLinkFile(linkfile, false);
				//Get all the .d files in the directory
				File[] dFiles = gVcOutputFolder.listFiles(dfilter);
				for(int i = 0; i < dFiles.length; i++) {
					Map<Integer, String> d_contents = getHashMapFromDFile(dFiles[i]);
					String name = dFiles[i].getName();
					int dExt = name.lastIndexOf(".");
					name = name.substring(0, dExt);
					// Only .d files whose ghtml page is listed in the link file get their .o
					// patched.
					if(href_map.containsKey(homeCodeBase.getCanonicalPath() + File.separator + name + ".ghtml")) {
						File ofile = new File(gVcOutputFolder, name + ".o");				
						BufferedInputStream is = new BufferedInputStream(new FileInputStream(ofile));
						int length = (int)ofile.length();
						byte[] obytes = new byte[length];
						is.read(obytes);
						is.close();
						// Loop through the contents of the .d_file
						for(Map.Entry<Integer, String> entry : d_contents.entrySet()) {
							int offset = entry.getKey().intValue();
							String fname = entry.getValue();
							if(href_map.containsKey(fname)) {
								int idx = href_map.get(fname).intValue();
								// Now we need to put the idx into the .o file at the given offset
								byte idxl = (byte)(idx&0xff);
								byte idxh = (byte)(idx>>8&0xff);
								obytes[offset] = idxl;
								obytes[offset+1] = idxh;
							} else {
								results.append( 	"missing " + fname + " in =" + name + LINEFEED);
							}						
						}
						OutputStream os = new FileOutputStream(ofile);		
						os.write(obytes);
						os.close();
					} else {
						// Orphan .o and .d files are deleted only when more than two ghtml files
						// are known.
						if(vGHTML.size() > 2) {
							results.append( 	".d and/or .o files without a corresponding .ghtml file, so those "
									+ ".o and .d files will be deleted");
							File ofile = new File(gVcOutputFolder, name + ".o");				
							File dfile = new File(gVcOutputFolder, name + ".d");				
							if(dfile.exists()) {
								dfile.delete();
							}
							if(ofile.exists()) {
								ofile.delete();
							}
						}
					}
				}
		    }
		}	
	}
	/*
	 * Deal with GEMscript tokens.
	 * 
	 * Scan through the .d file and get any object file offsets that need to be linked, making
	 * sure that they are found. If any are not found, inform user in "results".
	 * 
	 */
	private boolean link_page_for_gs(String filename) throws Exception
	{
		boolean ret_value = true;
		
		if(gVcOutputFolder.isDirectory())
		{
		    File linkfile = newFile(homeCodeBase, "temp.link_gs");
		    if(linkfile.exists()) {		
				Map<String, Integer> href_map = getHashMapFromLinkFile(linkfile, false);
				Map<String, Integer> href_lowercase_map = getHashMapFromLinkFile(linkfile, true);
				
				File d_file = new File(gVcOutputFolder, filename + ".d");
				File o_file = new File(gVcOutputFolder, filename + ".o");				
				
				Map<Integer, String> d_contents = getHashMapFromDFile(d_file);
				
				BufferedInputStream is = new BufferedInputStream(new FileInputStream(o_file));
				int length = (int)o_file.length();
				byte[] obytes = new byte[length];
				is.read(obytes);
				is.close();
				
				// Loop through the contents of the .d_file
				for(Map.Entry<Integer, String> entry : d_contents.entrySet()) {
					int offset = entry.getKey().intValue();
					String fname = entry.getValue();
					
					// We only care about GEMscript tokens, which start out as __GS_EXEC__<token name>
					if(fname.startsWith("__GS_EXEC__")) {
						// Is this GEMscript token named in the temp.link_gs file?
						if(href_map.containsKey(fname)) {
							// Yes it is. Change the .o to have the correct index
							int idx = href_map.get(fname).intValue();
							// GEMscript tokens are patched as a 32-bit little-endian index at the
							// .d offset.
							byte idx0 = (byte)(idx&0xff);
							byte idx1 = (byte)(idx>>8&0xff);
							byte idx2 = (byte)(idx>>16&0xff);
							byte idx3 = (byte)(idx>>24&0xff);
							obytes[offset] = idx0;
							obytes[offset+1] = idx1;
							obytes[offset+2] = idx2;
							obytes[offset+3] = idx3;
						} 
						
						// Maybe it was named in *different case* than in the file?
						else if(href_lowercase_map.containsKey(fname.toLowerCase(Locale.ENGLISH))) {
							// Yes it is. Change the .o to have the correct index
							int idx = href_lowercase_map.get(fname.toLowerCase(Locale.ENGLISH)).intValue();
							byte idx0 = (byte)(idx&0xff);
							byte idx1 = (byte)(idx>>8&0xff);
							byte idx2 = (byte)(idx>>16&0xff);
							byte idx3 = (byte)(idx>>24&0xff);
							obytes[offset] = idx0;
							obytes[offset+1] = idx1;
							obytes[offset+2] = idx2;
							obytes[offset+3] = idx3;
						} 
						
						// This GEMscript token was not found. Report this back to the user.
						else {
								// The error is reported through got_error and results, and also
								// through grb_error = -4 and compilePassed. The .o is still
								// rewritten below.
								got_error("Attempting to reference unknown GEMscript function named " + fname.substring("__GS_EXEC__".length())
										+ " in page " + filename + LINEFEED);
								results.append("Attempting to reference unknown GEMscript function named " + fname.substring("__GS_EXEC__".length())
										+ " in page " + filename + LINEFEED);
								grb_error = -4;
								compilePassed = false;
								ret_value = false;
						}						
					}		
				}
				// The .o is always rewritten, even when no token was patched.
				OutputStream os = new FileOutputStream(o_file);		
				os.write(obytes);
				os.close();			
		    }
		}	
		return ret_value;
	}
	

	
	
	
	
}
