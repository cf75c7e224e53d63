package gem;

import Serialio.SerInputStream;
import gem.amulet.HTMLObserver;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Merlinator extends Frame implements HTMLObserver
{
	Hashtable<String, String> hAbsHREF = new Hashtable<String, String>();
	Vector<Vector<?>> uHTML = new Vector<Vector<?>> ();
	Hashtable<Integer, Integer> hManifestCrcs = new Hashtable<Integer, Integer>();
	Hashtable<Integer, Integer> hAmxManifestCrcs = new Hashtable<Integer, Integer>();
	
	SerInputStream is;

	public static int gAmuletCore = 0;
	public int flashSegmentSize;
	private int gBegAddr;
	private int gEndAddr;
	public String gsCompiledForDebugStr;

	public static TextArea results ;

	private Vector<Vector<Integer>> addAmxManifestFile(boolean add_to_uhtml)
  {
		// Amx Manifest File Layout:
		//	flash file header
		//	B0 B1 B2 B3			file size
		//	'M' 'A' 'N' 'I'		tag
		//	B0 B1 B2 B3			number of entries
		//	<index low> <index high> <crc low> <crc high>	one per entry
		//	<crc low> <crc high>	file CRC

		if (this.gsCompiledForDebugStr.equalsIgnoreCase("true") || this.gsCompiledForDebugStr.equalsIgnoreCase("vscode"))
		{   //  Only if compiled for debug!
			try
			{
				Vector<Integer> manFlashSizePlusRevision = new Vector<Integer>();
				manFlashSizePlusRevision.addElement(new Integer('M'));
				manFlashSizePlusRevision.addElement(new Integer('A'));
				manFlashSizePlusRevision.addElement(new Integer('N'));
				manFlashSizePlusRevision.addElement(new Integer('I'));

				Vector<Integer> manInitFileSize = new Vector<Integer>();
		
				Vector<Vector<Integer>> manInitFile = new Vector<Vector<Integer>>();
				Vector<Integer> manInitData = new Vector<Integer>();
						
				Vector<Integer> manFlashHeader = flashFileHeader(0xfade, gBegAddr,true);
			
				// The entry count comes from hAmxManifestCrcs, which preload_amx_manifest_crcs
				// fills from an earlier _0xFADE file.
				int manEntries = hAmxManifestCrcs.size();
				manInitData.addElement(new Integer( (manEntries                  ) & 0xff));
				manInitData.addElement(new Integer( (manEntries >> 8)) & 0xff);
				manInitData.addElement(new Integer( (manEntries >> 16)) & 0xff);
				manInitData.addElement(new Integer( (manEntries >> 24)) & 0xff);
		
				Integer index, crc;
				// Hashtable enumeration order is unspecified, so entries are written in no
				// particular index order.
				Enumeration<Integer> fidx = hAmxManifestCrcs.keys(); 
				while (fidx.hasMoreElements()) 
				{
					index	= fidx.nextElement();
					crc	= hAmxManifestCrcs.get(index);
					manInitData.addElement(new Integer( (   index.intValue()     ) & 0xff));
					manInitData.addElement(new Integer( (   index.intValue() >> 8)) & 0xff);
			
					manInitData.addElement(new Integer( (   crc.intValue()     ) & 0xff));
					manInitData.addElement(new Integer( (   crc.intValue() >> 8)) & 0xff);
				}
					
				// Size counts the entry data (4-byte count plus 4 bytes per entry), the 4-byte tag
				// and the 2-byte CRC. For example, 3 entries give 4 + 12 = 16 data bytes, so
				// manSize = 16 + 4 + 2 = 22.
				int manSize = manInitData.size() + 4 + 2;
				manInitFileSize.addElement(new Integer((manSize    ) & 0xff));
				manInitFileSize.addElement(new Integer((manSize >> 8) & 0xff));
				manInitFileSize.addElement(new Integer((manSize >>16) & 0xff));
				manInitFileSize.addElement(new Integer((manSize >>24) & 0xff));
						
				gEndAddr += manSize + 4;
					
				manInitFile.addElement(manFlashHeader);
				manInitFile.addElement(manInitFileSize);
				manInitFile.addElement(manFlashSizePlusRevision);
				manInitFile.addElement(manInitData);
									
				// The CRC is taken before manFileCRC is appended, so it covers the header, size,
				// tag and entry data but not itself.
				int amxManifestCrc = computeFileCRC(manInitFile);
				Vector<Integer> manFileCRC = new Vector<Integer>();
				manFileCRC.addElement(new Integer(amxManifestCrc & 0xFF));
				manFileCRC.addElement(new Integer((amxManifestCrc >> 8) & 0xFF));
				manInitFile.addElement(manFileCRC);
	
				if (add_to_uhtml)
				{
					uHTML.addElement(manInitFile);
					// The manifest is registered under 0xFADE, the same number used in the _0xFADE
					// file name read back by preload_amx_manifest_crcs.
					hAbsHREF.put("amx_manifest.bin", "0xFADE");
					newHREFwoPath("amx_manifest.bin");
					results.append("<Adding AMX Manifest file>\r\n");

					gEndAddr += this.flashSegmentSize;
					gEndAddr &= ~this.flashSegmentSize;
					gBegAddr = gEndAddr;
				}
				return manInitFile;
			}
			catch (Exception e)
				{ }
		}  //  For debug
		// Returns null when not compiled for debug or "vscode", or when any exception is swallowed
		// above.
		return null;
  }

  /**
   * Load manifest index/crc pairs 
   */
	private void preload_manifest_crcs(File project_dir) {
    // Load only if target processor can handle it
    if (isHighPerformanceCore()) {
      // Any read or open failure is swallowed, leaving whatever entries were already put into the
      // table.
      try {
        File manifest_file = new File(project_dir, "_0xFACE");
        if (manifest_file.exists()) {
          BufferedInputStream is = new BufferedInputStream(new FileInputStream(manifest_file));
          int i, cnt;
          // The first 8 bytes are skipped before the little-endian 32-bit entry count is read.
          for (i=0; i < 8; i++) is.read();
          cnt  = is.read();
          cnt += is.read() << 8;
          cnt += is.read() << 16;
          cnt += is.read() << 24;
          // Each entry is a 16-bit little-endian index and a 16-bit CRC. A repeated index replaces
          // the earlier CRC.
          for (i=0; i < cnt; i++) {
            int index  = is.read();
                index += is.read() << 8;
            int crc    = is.read();
                crc   += is.read() << 8;
            hManifestCrcs.put(index, crc);
          }
          is.close();
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Load amx manifest index/crc pairs 
   */
	private void preload_amx_manifest_crcs(File project_dir) {
    // Load only if target processor can handle it
    if (isHighPerformanceCore()) {
      try {
        File amx_manifest_file = new File(project_dir, "_0xFADE");
        if (amx_manifest_file.exists()) {
          BufferedInputStream is = new BufferedInputStream(new FileInputStream(amx_manifest_file));
          int i, cnt;
          for (i=0; i < 8; i++) is.read();
          cnt  = is.read();
          cnt += is.read() << 8;
          cnt += is.read() << 16;
          cnt += is.read() << 24;
          // Same entry format as the manifest loader; a repeated index keeps only its last CRC.
          for (i=0; i < cnt; i++) {
            int index  = is.read();
                index += is.read() << 8;
            int crc    = is.read();
                crc   += is.read() << 8;
            hAmxManifestCrcs.put(index, crc);
          }
          is.close();
        }
      } catch (Exception e) {
      }
    }
  }

	public void updateLCDSettings() {
		// Cores 2 and 3 share the a5 settings; any other core value besides 0 updates nothing.
		if (gAmuletCore == 0)
		{
			update_cap7_lcd_settings();
		}
		else
		if (gAmuletCore == 2)
    {//  a5
			update_a5_lcd_settings();
		}
		else
		if (gAmuletCore == 3)
    {
			update_a5_lcd_settings();  // same settings as a5
		}
	}

}
