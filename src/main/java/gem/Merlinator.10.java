package gem;

import Serialio.SerInputStream;
import Serialio.SerOutputStream;
import gem.amulet.AmuletZip;
import gem.amulet.HTMLObserver;
import gem.amulet.palm.PDBFile;
import gem.amulet.palm.Record;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.CharConversionException;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class Merlinator extends Frame implements HTMLObserver
{
	private Properties					cfgConfig					= new Properties();

	File								gVcOutputFolder;

	public String						OSVersNum					= new String("5.1.1.1");
	public String						OSVersion					= new String("GEMcompiler Version " + OSVersNum);

	public String						gOSAdrKey_Value				= new String("");
	public String						tempPath					= new String("");

	private boolean						gProgramWithoutOSCheck		= false;

	Vector<File>						vHREF						= new Vector<File>();
	Vector<Vector<?>>					uHTML						= new Vector<Vector<?>>();
	public static int					gManifestCrc				= -1;

	boolean								notScript					= true;

	SerInputStream						is;
	SerOutputStream						os;

	public static int					gAmuletCore					= 0;

	public int							flashSizeNotifier;
	public int							flashSegmentSize;

	private Hashtable<String, String>	hVariables;
	private ArrayList<String>			hVarTrueOrder;

	private boolean						gUpdateFile;
	public static int					grb_error;
	public static String				grbErrString;
	public boolean						grbGEMstudio;
	public boolean						grbProductionWithOS;

	public static TextArea				results;

	private void copy_o_files() throws Exception
	{
		boolean new_o_file = false;

		File projectDir = get_project_dir(gVcOutputFolder.getCanonicalPath());

		if (gVcOutputFolder.isDirectory())
		{
			FileFilter filter = new FileFilter()
			{
				public boolean accept(File f)
				{
					return f.getName().endsWith(".o");
				}
			};
			File[] oFiles = gVcOutputFolder.listFiles(filter);

			for (int i = 0; i < oFiles.length; ++i)
			{

				BufferedInputStream is = new BufferedInputStream(new FileInputStream(oFiles[i]));

				int length = (int) oFiles[i].length();
				byte[] obytes = new byte[length];

				is.read(obytes);
				is.close();

				int fileIndex = (int) (obytes[0] & 0xff) + (((int) (obytes[1] & 0xff)) << 8);
				fileIndex &= 0xffff;

				obytes[7] &= 0x7F;

				byte[] b_hdr = Arrays.copyOfRange(obytes, 0, 4);
				byte[] b_body = Arrays.copyOfRange(obytes, 4, length - 2 - 2);
				byte[] b_scrc = Arrays.copyOfRange(obytes, length - 4, length - 2);
				byte[] b_crc = new byte[2];

				Vector<Vector<?>> vfile = new Vector<Vector<?>>();
				Vector<byte[]> v_hdr = new Vector<byte[]>();
				Vector<byte[]> v_body = new Vector<byte[]>();
				Vector<byte[]> v_scrc = new Vector<byte[]>();
				Vector<byte[]> v_crc = new Vector<byte[]>();

				v_hdr.add(b_hdr);

				v_body.add(b_body);
				vfile.addElement(v_body);

				// file index 0x20 carries a secure CRC over its body and the security bytes
				if (fileIndex == 0x20)
				{

					int precrc = computeSecureCRC(vfile);

					byte[] rawSecurityByte = loadSecurityBytes();

					int secCrc = addToCRC(rawSecurityByte, 20, precrc + 0x1234);

					b_scrc[0] = (byte) (secCrc & 0xff);
					b_scrc[1] = (byte) ((secCrc >> 8) & 0xff);
				}
				v_scrc.add(b_scrc);

				vfile.setElementAt(v_hdr, 0);
				vfile.addElement(v_body);
				vfile.addElement(v_scrc);

				int crc = computeFileCRC(vfile);
				b_crc[0] = (byte) (crc & 0xff);
				b_crc[1] = (byte) ((crc >> 8) & 0xff);
				v_crc.add(b_crc);
				vfile.addElement(v_crc);

				String msdFile = new StringBuilder()
						.append("_")
						.append(convertIntTo4Hex(fileIndex))
						.toString();

				File projFile = newFile(projectDir, msdFile);
				if (isFileNewer(oFiles[i], projFile))
				{
					writeVectorToFile(vfile, projFile);
					new_o_file = true;
				}
			}
		}
		if (new_o_file)
		{
			Vector<?> o = addManifestFile(false);
			save_single_msd_file(o, projectDir, get_os_dir(gVcOutputFolder.getCanonicalPath()));

			Vector<?> o2 = addAmxManifestFile(false);
			save_single_msd_file(o2, projectDir, get_os_dir(gVcOutputFolder.getCanonicalPath()));
		}
	}

	public static Map<Integer, String> getHashMapFromDFile(File file)
	{
		Map<Integer, String> mapFileContents = new HashMap<Integer, String>();

		BufferedReader br = null;
		try
		{
			String line = null;
			br = new BufferedReader(new FileReader(file));

			while ((line = br.readLine()) != null)
			{
				String[] parts = line.split("=");

				if (parts.length > 1)
				{
					Integer offset = Integer.parseInt(parts[0].trim());
					String name = parts[1].trim();

					if (!name.equals(""))
						mapFileContents.put(offset, name);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		return mapFileContents;
	}

	public static Map<String, Integer> getHashMapFromLinkFile(File file, boolean tolower)
	{
		Map<String, Integer> linkFileContents = new HashMap<String, Integer>();

		BufferedReader br = null;
		try
		{
			String line = null;
			br = new BufferedReader(new FileReader(file));

			while ((line = br.readLine()) != null)
			{
				String[] parts = line.split("=");

				if (parts.length > 1)
				{
					Integer offset = Integer.parseInt(parts[0].trim());
					String name = parts[1].trim();
					if (tolower)
					{
						name = name.toLowerCase();
					}
					if (!name.equals(""))
						linkFileContents.put(name, offset);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		return linkFileContents;
	}

	public static Map<Integer, String> getHashMapFromCustomWidgetsUsedFile(File file)
	{
		Map<Integer, String> cwuFileContents = new HashMap<Integer, String>();

		BufferedReader br = null;
		try
		{
			String line = null;
			br = new BufferedReader(new FileReader(file));

			int i = 1;
			while ((line = br.readLine()) != null)
			{
				if (!line.equals(""))
					cwuFileContents.put(i++, line);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		return cwuFileContents;
	}

	static void writeVectorToFile(Vector<Vector<?>> v, File file)
	{

		try
		{
			OutputStream os = new FileOutputStream(file);
			int start = Merlinator.isHighPerformanceCore() ? 1 : 0;
			for (int n = start; n < v.size(); n++)
			{
				Vector<?> vloc = v.elementAt(n);
				byte[] rs = (byte[]) vloc.elementAt(0);
				os.write(rs);
			}
			os.close();
		}
		catch (Exception e)
		{
			System.out.println("Exception: " + e);
		}
	}

	private static boolean isFileNewer(File f1, File f2)
	{
		if (f2.exists())
		{
			if (f1.lastModified() > f2.lastModified())
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return true;
		}
	}

	boolean fileShouldBeSaved(int flashIndex)
	{
		if (gUpdateFile)
		{
			if (isUpdateFile(flashIndex))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return true;
		}
	}

	boolean isUpdateFile(int flashIndex)
	{
		if (flashIndex != 21 && flashIndex != 4)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	boolean isProjectFile(int flashIndex)
	{
		if (flashIndex >= 32
				|| flashIndex == 6
				|| flashIndex == 29
				|| flashIndex == 15
				|| flashIndex == 1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	int loadProject(File currFile) throws Exception
	{
		int flashSize = 0;
		try
		{
			String tmpZipFile;
			if (currFile.getName().startsWith("raw"))
			{
				tmpZipFile = "Prism7654.321";
			}
			else
			{
				tmpZipFile = "Prism1234.567";
			}

			FileInputStream encryptedZip = new FileInputStream(currFile.getCanonicalPath());
			int ezCnt = encryptedZip.available();
			decryptZipFile(encryptedZip, tmpZipFile, ezCnt, "PROJECT_DECRYPTION_KEY_PLACEHOLDER");
			encryptedZip.close();

			AmuletZip zipC = new AmuletZip(tempPath.concat(tmpZipFile));
			String zipComment = zipC.getComment(500L);

			int zipStart = zipComment.indexOf("GEMcompiler Version");
			if (zipStart != -1)
			{
				zipComment = zipComment.substring(zipStart);
			}
			else
			{
				zipComment = "";
			}

			int osKeyStart = zipComment.indexOf("OS_");
			if (osKeyStart != -1)
			{
				gOSAdrKey_Value = zipComment.substring(osKeyStart);
			}
			else
			{
				gOSAdrKey_Value = "";
			}
			reconstructFromOSKey(gOSAdrKey_Value);

			if (!zipComment.contains(OSVersion.substring(0, OSVersion.lastIndexOf("."))))
			{

				if (!grbGEMstudio)
				{
					new OSDialog(this, true,
							"The *.gem was created using a different version of the GEMcompiler.  You must recompile the HTML source files using this version of the GEMcompiler.")
							.setVisible(true);
				}

				zipC.close();
				setTitle("Amulet GEMcompiler");
				enableFlash_Save(false);
				grb_error = -27;
				throw new FileNotFoundException();
			}

			if (zipComment.contains("Player"))
			{
				new OSDialog(
						this,
						true,
						"The *.gem was created using a GEMcompiler licensed only for the GEM Player.  You must recompile the HTML source files using a GEMcompiler licensed for the Amulet GEM chip. Contact Brightline Devices for more information: support@brightline.example.")
						.setVisible(true);

				zipC.close();
				setTitle("Amulet GEMcompiler");
				enableFlash_Save(false);
				throw new CharConversionException();
			}

			zipC.close();

			loadGlobalConfigs();

			ZipFile zip = new ZipFile(tempPath.concat(tmpZipFile));

			results.append("<Loading Files:");
			int eWrapCnt = 27;
			for (Enumeration<?> e = zip.entries(); e.hasMoreElements();)
			{
				ZipEntry ze = (ZipEntry) e.nextElement();
				String fn = ze.getName();
				File ff = new File(fn);
				vHREF.addElement(ff);

				// wrap the progress dots so the line stays readable
				if (eWrapCnt++ > 80)
				{
					eWrapCnt = 0;
					results.append("\r\n");
				}
				results.append(".");
				BufferedInputStream is = new BufferedInputStream(zip.getInputStream(ze));

				int zeSize = (int) ze.getSize();
				byte[] bytes = new byte[zeSize];
				for (int k = 0; k < zeSize; ++k)
				{
					bytes[k] = (byte) is.read();
				}
				if (bytes[0] == 0x09 && bytes[1] == 0x00)
				{
					notScript = false;
					gProgramWithoutOSCheck = true;
					grbProductionWithOS = true;
				}
				// "MANI" signature marks the manifest file; its CRC is in the last two bytes
				if (bytes[8] == 0x4D && bytes[9] == 0x41 && bytes[10] == 0x4e && bytes[11] == 0x49)
				{
					int crcLocation = zeSize - 2;
					gManifestCrc = (int) (bytes[crcLocation] & 0xff) + (((int) (bytes[crcLocation + 1] & 0xff)) << 8);
				}
				is.close();

				Vector<byte[]> bytesArray = new Vector<byte[]>();
				bytesArray.add(bytes);
				uHTML.addElement(bytesArray);

				flashSize += (((zeSize - 4) + flashSegmentSize) & (~flashSegmentSize));
			}

			results.append(">\r\n");
			zip.close();
			File cleanUp = new File(tempPath, tmpZipFile);
			cleanUp.delete();
			return flashSize;

		}
		catch (Exception e)
		{
			if (e instanceof ZipException)
			{
				throw new Exception("Not a valid *.gem project file");
			}
			else if (e instanceof FileNotFoundException)
			{
				throw new Exception("Project compiled using a different version of the GEMcompiler");
			}
			else if (e instanceof CharConversionException)
			{
				throw new Exception("Project compiled using a \"GEM Player Only\" GEMcompiler");
			}
			else
			{
				throw e;
			}
		}
	}

	int loadPDBProject(File currFile) throws Exception
	{
		int flashSize = 0;
		try
		{
			PDBFile pdb = null;
			pdb = new PDBFile(currFile, "r");

			try
			{
				pdb.readFile(new Record());
			}
			catch (Exception e)
			{
				pdb.close();
				got_error("PDB file I/O Error\r\n");
				results.append(grbErrString);
				grb_error = -29;
				return flashSize;
			}

			String pdbComment = pdb.getAppInfoBlock();

			int osKeyStart = pdbComment.indexOf("OS_");
			if (osKeyStart != -1)
			{
				gOSAdrKey_Value = pdbComment.substring(osKeyStart);
			}
			else
			{
				gOSAdrKey_Value = "";
			}
			reconstructFromOSKey(gOSAdrKey_Value);
			loadGlobalConfigs();

			int cnt = 1;
			for (Enumeration<?> e = pdb.getRecords().elements(); e.hasMoreElements();)
			{
				String fn = new StringBuilder().append(pdb.getPDBName()).append(".File # ").append(Integer.toString(cnt++)).toString();

				results.append(new StringBuilder().append("<Loading ").append(fn).append(">\r\n").toString());
				File ff = new File(fn);
				vHREF.addElement(ff);

				Vector<Vector<Integer>> dataFile = new Vector<Vector<Integer>>();
				byte[] pdbBytes = ((Record) e.nextElement()).getBytes();
				Vector<Integer> bytes = new Vector<Integer>(pdbBytes.length, 1);
				if (pdbBytes[0] == 0x09 && pdbBytes[1] == 0x00)
				{
					notScript = false;
					gProgramWithoutOSCheck = true;
					grbProductionWithOS = true;
				}
				if (pdbBytes[8] == 0x4D && pdbBytes[9] == 0x41 && pdbBytes[10] == 0x4e && pdbBytes[11] == 0x49)
				{
					int crcLocation = pdbBytes.length - 2;
					gManifestCrc = (int) (pdbBytes[crcLocation] & 0xff) + (((int) (pdbBytes[crcLocation + 1] & 0xff)) << 8);
				}

				for (int k = 0; k < pdbBytes.length; ++k)
				{
					bytes.addElement(new java.lang.Integer(pdbBytes[k]));
				}
				dataFile.addElement(bytes);
				uHTML.addElement(dataFile);

				flashSize += (((bytes.size() - 4) + flashSegmentSize) & (~flashSegmentSize));
			}
			pdb.close();
			return flashSize;

		}
		catch (Exception e)
		{
			grb_error = -29;
			got_error("PDB file I/O Error\r\n");
			throw e;
		}
	}

	int pdb_to_msd(File currFile) throws Exception
	{
		int flashSize = 0;
		try
		{
			PDBFile pdb = null;
			pdb = new PDBFile(currFile, "r");

			try
			{
				pdb.readFile(new Record());
			}
			catch (Exception e)
			{
				pdb.close();
				got_error("PDB file I/O Error\r\n");
				results.append(grbErrString);
				grb_error = -29;
				return flashSize;
			}

			String pdbComment = pdb.getAppInfoBlock();

			int osKeyStart = pdbComment.indexOf("OS_");
			if (osKeyStart != -1)
			{
				gOSAdrKey_Value = pdbComment.substring(osKeyStart);
			}
			else
			{
				gOSAdrKey_Value = "";
			}
			reconstructFromOSKey(gOSAdrKey_Value);
			loadGlobalConfigs();

			File rootDir = newFile(gVcOutputFolder, "Amulet_msd");
			if (!rootDir.exists())
			{
				rootDir.mkdirs();
			}
			OutputStream core = null;
			core = new FileOutputStream(new File(rootDir, "core"));
			core.write((int) (gAmuletCore & 0xff));
			if (core != null)
			{
				core.close();
			}

			OutputStream version_file = null;
			version_file = new FileOutputStream(new File(rootDir, "version"));
			version_file.write((OSVersNum).getBytes());
			if (version_file != null)
			{
				version_file.close();
			}

			File projectDir = get_project_dir(gVcOutputFolder.getCanonicalPath());
			File osDir = get_os_dir(gVcOutputFolder.getCanonicalPath());

			int cnt = 1;
			for (Enumeration<?> e = pdb.getRecords().elements(); e.hasMoreElements();)
			{
				String fn = new StringBuilder().append(pdb.getPDBName()).append(".File # ").append(Integer.toString(cnt++)).toString();

				results.append(new StringBuilder().append("<Loading ").append(fn).append(">\r\n").toString());
				File ff = new File(fn);
				vHREF.addElement(ff);

				byte[] pdbBytes = ((Record) e.nextElement()).getBytes();
				Vector<Integer> bytes = new Vector<Integer>(pdbBytes.length, 1);
				if (pdbBytes[0] == 0x09 && pdbBytes[1] == 0x00)
				{
					notScript = false;
					gProgramWithoutOSCheck = true;
					grbProductionWithOS = true;
				}
				if (pdbBytes[8] == 0x4D && pdbBytes[9] == 0x41 && pdbBytes[10] == 0x4e && pdbBytes[11] == 0x49)
				{
					int crcLocation = pdbBytes.length - 2;
					gManifestCrc = (int) (pdbBytes[crcLocation] & 0xff) + (((int) (pdbBytes[crcLocation + 1] & 0xff)) << 8);
				}

				Vector<byte[]> o = new Vector<byte[]>();
				o.addElement(pdbBytes);

				save_single_msd_file(o, projectDir, osDir);

				flashSize += (((bytes.size() - 4) + flashSegmentSize) & (~flashSegmentSize));
			}

			pdb.close();
			return flashSize;

		}
		catch (Exception e)
		{
			grb_error = -29;
			got_error("PDB file I/O Error\r\n");
			throw e;
		}
	}

	int loadBinary(File currFile) throws Exception
	{

		int tmpByte = 0;
		int dataFileCnt = 0;
		int flashSize = 0;

		vHREF.addElement(currFile);

		results.append(new StringBuilder().append("<Loading File: ").append(currFile.getName()).append(">\r\n").toString());

		BufferedInputStream is = new BufferedInputStream(new FileInputStream(currFile));
		Vector<Vector<Integer>> dataFile = new Vector<Vector<Integer>>();

		Vector<Integer> flashHeader = new Vector<Integer>();
		Vector<Integer> bytes = new Vector<Integer>();

		flashHeader.addElement(new java.lang.Integer(is.read()));
		flashHeader.addElement(new java.lang.Integer(is.read()));
		flashHeader.addElement(new java.lang.Integer(is.read()));
		flashHeader.addElement(new java.lang.Integer(is.read()));

		is.read();
		is.read();
		is.read();
		is.read();
		is.read();
		is.read();
		is.read();
		is.read();

		while (((tmpByte = is.read()) != -1))
		{
			bytes.addElement(new java.lang.Integer(tmpByte));
			dataFileCnt++;
		}

		is.close();

		Vector<Integer> flashSizePlusRevision = new Vector<Integer>();

		flashSizePlusRevision.addElement(new java.lang.Integer(flashSizeNotifier));
		flashSizePlusRevision.addElement(new java.lang.Integer(53));
		flashSizePlusRevision.addElement(new java.lang.Integer(49));
		flashSizePlusRevision.addElement(new java.lang.Integer(49));

		dataFileCnt += 6;

		Vector<Integer> fileSize = new Vector<Integer>();
		fileSize.addElement(new java.lang.Integer((dataFileCnt) & 0xff));
		fileSize.addElement(new java.lang.Integer(((dataFileCnt) >> 8) & 0xff));
		fileSize.addElement(new java.lang.Integer(((dataFileCnt) >> 16) & 0xff));
		fileSize.addElement(new java.lang.Integer(((dataFileCnt) >> 24) & 0xff));

		dataFile.addElement(flashHeader);
		dataFile.addElement(fileSize);
		dataFile.addElement(flashSizePlusRevision);
		dataFile.addElement(bytes);

		int crc = computeFileCRC(dataFile);
		Vector<Integer> fileCRC = new Vector<Integer>();
		fileCRC.addElement(new java.lang.Integer(crc & 0xff));
		fileCRC.addElement(new java.lang.Integer((crc >> 8) & 0xff));
		dataFile.addElement(fileCRC);

		uHTML.addElement(dataFile);

		flashSize += (((dataFileCnt + 4) + flashSegmentSize) & (~flashSegmentSize));

		return flashSize;
	}

	void miOpenPrevious_Action(String fileNumber) throws Exception
	{
		String f = "";
		String d = "";

		if ("0".equals(fileNumber))
		{
			f = cfgConfig.getProperty("File", "");
			d = cfgConfig.getProperty("Directory", "");
			cfgConfig.put("Directory", d);
			cfgConfig.put("File", f);
		}
		else
		{
			f = cfgConfig.getProperty("File_" + fileNumber, "");
			d = cfgConfig.getProperty("Dir_" + fileNumber, "");
			cfgConfig.put("Directory", d);
			cfgConfig.put("File", f);
		}

		if (f.equals("Restore Amulet OS"))
		{
			miRestoreAmuletOS_Action(false, true);
		}
		else
		{
			hVariables.clear();
			hVarTrueOrder.clear();
			miOpen_Action(true, true, false);
		}
	}
}
