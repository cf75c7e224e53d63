package gem;

import gem.amulet.HTMLObserver;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Merlinator extends Frame implements HTMLObserver
{
	private boolean reFlash = false;

    public String OSVersion = new String("GEMcompiler Version 5.1.1.1");
    public String gOSAdrKey = new String("");
    public String gOSAdrValue = new String("");
    public String gOSAdrKey_Value = new String("");
    public String userConfigPath = new String("");
    public String tempPath = new String("");
    private String gLicenseString = "Player";
    public String cfgLCDFileName = new String("MK-480272C.tft");
    public String cfgWidth_x_HeightDir = new String(DEFAULT_CFG_WIDTH_X_HEIGHT_DIR);
    public String cfgManufacturerDir = new String(DEFAULT_CFG_MANUFACTURER_DIR);

    Vector<File> vHREF = new Vector<File>();   //Vector Full Path
    Vector<Vector<?>> uHTML = new Vector<Vector<?>>();
    boolean HTMLFileLoaded = false;
    public String lcdWidth;
    public String lcdHeight;
    public String lcdInitFileName;
    public String lcdTPFileName;
    public String boardSDRAMFileName;
    public static int gSdramTotalSize = 0;
    public static int gFlashTotalSize;
    public static int gAmuletCore = 0;
    public int flashBytesPerPage, flashPageMask, flashSegmentSize;
    StringBuffer defineSB;
    private boolean gZipWithNames;
    private boolean gEncrypt;
    private boolean gAmuletOSProject;
    public int gColorDepth;
    private OutputStream mapFile;
    private String gMapFilePath, gMapFileName;
    public static int grb_error;
    public boolean grb_incremental_compilable;
    public boolean grbLinkRequired;
    public static boolean grb_developer;
    public static String grbErrString;
    public boolean grbGEMstudio;
    public boolean grbProductionWithOS;

    FileDialog htmlOpen;
    public static TextArea results;
    
 

    
  void miSave_Action(String extension, boolean saveAs, boolean proPlusLicense) 
  {
	String outFile, outPath;
	int flashIndex = 0;

	outFile = htmlOpen.getFile();
	outPath = htmlOpen.getDirectory();
	String oriFile = outFile;
	String oriPath = outPath;
	boolean rawFiles = false;
	if (extension.equals("RAW"))
    {
      extension = ".gem";
      rawFiles = true;
    }

	if (outFile.lastIndexOf(".htm")!=-1) 
	{
  	  int ext = outFile.lastIndexOf(".htm");
	  outFile = outFile.substring(0, ext) + extension;
	} 
	else if (outFile.lastIndexOf(".")!=-1) 
	{
  	  int ext = outFile.lastIndexOf(".");
	  outFile = outFile.substring(0, ext) + extension;
	} else 
	{
	  outFile += extension;
	}

	try 
	{
      //The dialog is only shown when saveAs is set

	  htmlOpen = new FileDialog(this, "Select a file (*"+extension+") to save the compiled microHTML", FileDialog.SAVE);
	  htmlOpen.setDirectory(outPath);
	  htmlOpen.setFile(outFile);
	  htmlOpen.setVisible(saveAs);

	  if (htmlOpen.getFile() != null) 
	  {
	      outPath = htmlOpen.getDirectory();
	      outFile = htmlOpen.getFile();

          if (outFile.lastIndexOf(".gem")!=-1) 
          {
	          ZipOutputStream zipOut = null;
              OutputStream rawOut = null;
            	setTitle("Amulet GEMcompiler: Saving..." + outFile);
				if (!grbGEMstudio && !grb_developer)
				   results.setText("");
            	reFlash = false;

	    	    int verWidth = parseHexInt(lcdWidth);
                int verHeight = parseHexInt(lcdHeight);
                int vSize = 0;
                String sdramSizeString = Integer.toHexString(gSdramTotalSize);
                String amuletChipString = "Prism";
                if (gAmuletCore == 2 )
					amuletChipString = "Jewel";
                else if (gAmuletCore == 3 )
					amuletChipString = "Amethyst";

  			    String resString = OSVersion + "\nRes:0" +verWidth+ "x0" +verHeight+ "\nSDRAM:" +sdramSizeString+ "\nAmChip:" +amuletChipString+ "\nLicense:" + gLicenseString + "\n" + gOSAdrKey_Value;
	  		    if (rawFiles)
                {
                  try 
                  {
                  	FileOutputStream scrnResOut = new FileOutputStream(new File(outPath,"ScrnRes"));
					PrintStream scrnResPs = new PrintStream(scrnResOut);
	  		        scrnResPs.println(resString);
                    scrnResOut.close();
   				  }
   				  catch (Exception e) 
				  {
   		            got_error("Unable to write ScrnRes");
                  	results.append(grbErrString+"\r\n");
                  	grb_error = -6;
   		          }
                }
                else {
                  if (gEncrypt)
	  	            zipOut = new ZipOutputStream(new FileOutputStream(new File(tempPath, "Prism1234.567")));
                  else
  	  		      	zipOut = new ZipOutputStream(new FileOutputStream(new File(outPath, outFile)));
	         	  zipOut.setComment(resString);
                  }

	  		    results.append("<Saving compiled files: ");

	  		    int eWrapCnt = 42;
	  		    for (int fileIndex=0; fileIndex<uHTML.size(); fileIndex++) 	
	  		    {   //Write all of the file data into one file
                    byte[] raw;
                    String zFile = "";
	 		      	String zPath = (vHREF.elementAt(fileIndex)).getParent();
	 		      	if (zPath == null)
	 		      	  zPath = "";
	 		      	else
	 		      	  zPath += File.separator;
	  		      	Vector<?> fileData = uHTML.elementAt(fileIndex);
                    vSize = 1;

	  		      	if (HTMLFileLoaded) 
	  		      	{ //Get the html file size from its size info
	  		      	  Vector<?> sizeV = (Vector<?>)fileData.elementAt(1);  	        //Size info is here
	  		      	  vSize = ((Integer)sizeV.elementAt(0)).intValue();
		        	  vSize += ((Integer)sizeV.elementAt(1)).intValue()<<8;
		        	  vSize += ((Integer)sizeV.elementAt(2)).intValue()<<16;
		        	  vSize += ((Integer)sizeV.elementAt(3)).intValue()<<24;
	   		      	  vSize = vSize & 0x7fffffff;	    	       //Turn off the HTML file flag bit
	  		        } // HTMLFileLoaded
                    if (vSize > 0)
                    {
  		      	    if (gZipWithNames && !rawFiles)
  		      	      zFile = zPath+vHREF.elementAt(fileIndex).getName();
  		      	    else {
	    			  int vSizeLocal = fileData.size();
                	  if ((vSizeLocal == 1) && (fileData.elementAt(0).getClass().isArray()))
                      {
                  	    byte[] bytes = (byte [])fileData.elementAt(0);
                  	    vSizeLocal = bytes.length;
                  	    flashIndex = bytes[0] & 0xff;
                  	    flashIndex += (bytes[1] & 0xff) * 256;
                  	  }
                	  else
                	  {
  		              Vector<?> flashV = (Vector<?>)fileData.elementAt(0);
  		              flashIndex = ((Integer)flashV.elementAt(0)).intValue()&0xff;
  		              int temp = ((((Integer)flashV.elementAt(1)).intValue()&0xff)<<8);
  		              flashIndex += temp;
                  	}
                  	String fstring = "File_";
                  	if (gAmuletOSProject)
                  		fstring = "AOSF_";
  		      		zFile = fstring + convertIntTo4Hex(flashIndex);
  		      	    }

  		            if (fileShouldBeSaved(flashIndex))
                    {
                        if (eWrapCnt++ > 80) 
                        {
                          eWrapCnt = 0;
                          results.append("\r\n");
                          }
                      results.append(".");
  		      	      if (rawFiles)
                        rawOut = new FileOutputStream(new File(outPath, zFile));
                      else 
                      {
                        ZipEntry ze=new ZipEntry(zFile);
        		        zipOut.putNextEntry(ze);
	        		  }

		      	      for (int n=0; n<fileData.size(); n++) 
		      	      { //Write each line in the data here
		      	    
		      	      	int vSizeLocal = fileData.size();
                		if ((vSizeLocal == 1) && (fileData.elementAt(0).getClass().isArray()))
                  		{
                  	  	  raw = (byte [])fileData.elementAt(0);
                  	  	  vSizeLocal = raw.length;
                 	 	}
                		else 
                		{
		      	          Vector<?> v = (Vector<?>)fileData.elementAt(n);
		      	          vSizeLocal = v.size();
                		  if ((vSizeLocal == 1) && (v.elementAt(0).getClass().isArray()))
                		  {
                			raw = (byte [])v.elementAt(0);
                			vSizeLocal = raw.length;
                		  }
                		  else 
                		  {
		        	        raw = new byte[vSizeLocal];
		    		        for (int k = 0; k < vSizeLocal; k++) 
		      		        {
		        		  	  int b = ((Integer)v.elementAt(k)).intValue();
 		      		    	  raw[k] = (byte)b;
	    			        } //end for
                		  }
	      	            } // else
			            if (rawFiles)
                          rawOut.write(raw, 0, vSizeLocal);
                        else
                          zipOut.write(raw, 0, vSizeLocal);
		        	  }
 		            }
		        	  if (rawFiles)
					  {
	                    rawOut.close();
					  }
                      else
                      {
                      	zipOut.closeEntry();
					  }
                  } 
	      	    }
	  		    if (!rawFiles) 
                {
	      	      zipOut.close();
                  if (gEncrypt)
                  {
                	  FileInputStream rawZip = new FileInputStream(tempPath.concat("Prism1234.567"));
	      	    	  encryptZipFile(rawZip, "ENCRYPTION_KEY_PLACEHOLDER", outPath, outFile);
	      	    	  rawZip.close();

                    File cleanUp = new File(tempPath, "Prism1234.567");
                    cleanUp.delete();
                  }
                }
	      	    results.append(">\r\n");
	  		    setTitle("Amulet GEMcompiler: " + outFile + " Saved.");
	  		    results.append("<DONE: " + outFile +" Successfully Saved>\r\n");
        	  }
        	  else if (outFile.lastIndexOf(".pdb")!=-1) 
            {
	  		      setTitle("Amulet PDB Converter: Saving..." + outFile);
				  if (!grb_developer)
				    results.setText("");
				  reFlash = false;
			      save_pdb_from_msd(outPath, outFile, grbProductionWithOS, proPlusLicense);

                setTitle("Amulet PDB Converter: " + outFile + " Saved.");
                results.append("<DONE: " + outFile +" Successfully Saved>\r\n");
 		      }
        	 else if (outFile.lastIndexOf(".msd")!=-1) 
               	    saveMsdFiles(outPath);

          } 
      } 
      catch (Exception e) 
      {
	    got_error(e.getMessage());
	    results.append("ERROR: "+grbErrString+"\r\n");
	    grb_error = -6;
	  }
	htmlOpen.setDirectory(oriPath);
	htmlOpen.setFile(oriFile);
	}
    
    void encryptZipFile(FileInputStream rawFIS, String key, String outPath, String outFile) throws Exception
 {

	 int keyIndex = 0;
	 int keyLength = key.length();
	 byte[] buf = new byte[4096];
	 byte[] security_ram = new byte[keyLength];
	  byte[] encryptionMsg = new byte["Copyright Amulet Technologies 2009-onwards. All Rights Reserved.".length()];

	   for (int i = 0; i < key.length(); i++)
		  security_ram[i] = (byte)key.charAt(i);
	   for (int i = 0; i < "Copyright Amulet Technologies 2009-onwards. All Rights Reserved.".length(); i++)
	   {
		   encryptionMsg[i] = (byte)"Copyright Amulet Technologies 2009-onwards. All Rights Reserved.".charAt(i);
	   }

	 int len;
	 OutputStream os = new FileOutputStream(new File(outPath, outFile));
	 os.write(encryptionMsg);
	 while ((len = rawFIS.read(buf)) > 0)
	 {
	  int j = 0;
      int k = len;

	    while (k-- > 0)
	    {
	     buf[j++] ^= security_ram[keyIndex];
	     security_ram[keyIndex] ^= 67 + security_ram[keyLength-1-keyIndex];
		 keyIndex++;
		 if (keyIndex >= keyLength)
		   keyIndex = 0;
	    }
	  os.write(buf, 0, len);
	 }

	 os.write(encryptionMsg);
	 os.close();
	}

 void decryptZipFile(FileInputStream encryptedFIS, String decryptedFileName, int encryptedFileCnt, String key)throws Exception
 {

	 int keyIndex = 0;
	 int keyLength = key.length();
	 byte[] buf = new byte[4096];
	 byte[] security_ram = new byte[keyLength];
	   for (int i = 0; i < key.length(); i++)
		  security_ram[i] = (byte)key.charAt(i);
	   for (int i = 0; i < "Copyright Amulet Technologies 2009-onwards. All Rights Reserved.".length(); i++)
	   {
		   encryptedFIS.read();
	   }
	   
	   encryptedFileCnt -= 2 * "Copyright Amulet Technologies 2009-onwards. All Rights Reserved.".length();

	 int len;
	 OutputStream os = new FileOutputStream(new File(tempPath, decryptedFileName));
	 while ((len = encryptedFIS.read(buf)) > 0 && encryptedFileCnt != 0)
	 {
	  int j = 0, k = len;
	    while (k > 0)
	    {
	     buf[j++] ^= security_ram[keyIndex];
	     security_ram[keyIndex] ^= 67 + security_ram[keyLength-1-keyIndex];
		 keyIndex++;
		 if (keyIndex >= keyLength)
		   keyIndex = 0;
		 k--;
		 if (--encryptedFileCnt == 0)
			 break;
	    }
	  os.write(buf, 0, len-k);
	 }

	 os.close();
  }
  
  void mapFileHeader() 
  {
    try 
    {
  	  String partNum, tpanel, wxh, manu, sdramP, initF;
	  wxh = cfgWidth_x_HeightDir.substring(0,cfgWidth_x_HeightDir.lastIndexOf(File.separator));
	  manu = cfgManufacturerDir.substring(0,cfgManufacturerDir.lastIndexOf(File.separator));
	  partNum = cfgLCDFileName.substring(0,cfgLCDFileName.lastIndexOf(".tft"));
      tpanel = lcdTPFileName.substring(0, lcdTPFileName.lastIndexOf(".ini"));
	  initF = lcdInitFileName.substring(0, lcdInitFileName.lastIndexOf(".ini"));
      sdramP = boardSDRAMFileName.substring(0, boardSDRAMFileName.lastIndexOf(".sdram"));
      Properties amOSAddress;
      amOSAddress = new Properties();
      FileInputStream tmpStrm;
      int flashUsedByOS = 0;
  	
  	     //OS name and address
  	  tmpStrm = new FileInputStream(userConfigPath.concat("cfgOSAddress.ini"));
  	  amOSAddress.clear();
  	  amOSAddress.load(tmpStrm);	           //load
  	  tmpStrm.close();		    //close

  	  gOSAdrKey = this.buildOSKey();
  	  if (amOSAddress.containsKey(gOSAdrKey)) 
  	  {
        gOSAdrValue = (String) amOSAddress.get(gOSAdrKey);
  	  	gOSAdrKey_Value = gOSAdrKey + "=" + gOSAdrValue;
        flashUsedByOS = (convertInt(gOSAdrValue) & flashPageMask) * flashBytesPerPage;
  	  }
	  defineSB = new StringBuffer("LCD Size: "+wxh+"\r\n");
	  defineSB.append("LCD Manufacturer: "+manu+"\r\n");
	  defineSB.append("LCD Part Number: "+partNum+"\r\n");
	  defineSB.append("Touch Panel: "+tpanel+"\r\n");
	  defineSB.append("Init File: "+initF+"\r\n");
 	  defineSB.append("SDRAM Part Number: "+sdramP+"\r\n");
	  defineSB.append("Size of SDRAM: 0x"+Integer.toHexString(gSdramTotalSize)+"\r\n");
	  defineSB.append("Size of Serial Data Flash: 0x"+Integer.toHexString(gFlashTotalSize)+"\r\n");
      defineSB.append("Serial Data Flash used by OS: 0x"+ Integer.toHexString(flashUsedByOS) + "\r\n");
      if (gAmuletCore == 0)		//Prism Only
	    defineSB.append("Minimum Serial Data Flash Sector: 0x" + Integer.toHexString(flashSegmentSize +1) + "\r\n");
	  defineSB.append("Color Depth: " + gColorDepth + "\r\n\r\n");
      mapFile.write(defineSB.toString().getBytes());
    } 
    catch (Exception e) 
    {
      got_error(e.getMessage());
   	  results.append("ERROR: "+grbErrString+"\r\n");
    }
  }

  void writeMapFile(boolean writingIncFile, boolean full_compile)
  {
    try {
	  if (gAmuletOSProject)
	  {
         mapFile.close();               //Close the written file
		 return;
	  }

      mapFile.close();               //Close the written file
      if (full_compile && grbLinkRequired)
      {
      	File tempMapFile = new File(gMapFilePath.concat(gMapFileName+".partial_compile.map"));
        File realMapFile = new File(gMapFilePath.concat(gMapFileName+".map"));

        realMapFile.delete();
        tempMapFile.renameTo(realMapFile);
        tempMapFile.delete();
      }

      if (writingIncFile)
        writeIncFile();
	}
    catch (Exception e) {
   	  results.append("WARNING: "+e.getMessage()+" not writeable.\r\n");
    }
  }

    private boolean incremental_compilable() {
	return grb_incremental_compilable;
    };

 private void writeIncFile() throws Exception
  {
	int flashIndex = 32;  
	boolean writeable = true;
	OutputStream memMap = null;

	try 
	{
		 memMap = new FileOutputStream(gMapFilePath.concat(gMapFileName+".inc"));
	} 
	catch (Exception e) 
	{
	  writeable = false;
  	  results.append("WARNING: "+e.getMessage()+" not writeable.\r\n");
	}

    try {
      if (writeable) 
      {
  		  String header = "/*      File Name                          Flash Index                   */\r\n";
  		  defineSB = new StringBuffer(header);
  		  memMap.write(defineSB.toString().getBytes());
  		  header = "/*      ---------                          -----------                   */\r\n";
  		  defineSB = new StringBuffer(header);
  		  memMap.write(defineSB.toString().getBytes());
      }

  	  for (int fileIndex=0; fileIndex<vHREF.size(); fileIndex++) 
  	  {   // Write one define line per file
        String zFile = "";

 		String zPath = (vHREF.elementAt(fileIndex)).getParent();
 		if (zPath == null)   zPath = "";
 		else  zPath += File.separator;
        zFile = zPath+vHREF.elementAt(fileIndex).getName();

  	    defineSB = new StringBuffer("#define                                                                                                ");

  	    String zFileName;
  	    int namePad = 0;
        final int NAME_MAX = 36;
  	    if (zFile.lastIndexOf("\\")!=-1)
  	      zFileName = zFile.substring(zFile.lastIndexOf("\\")+1);
  	    else
  	      zFileName = zFile;

  	    String zExtName = "";
	    if (zFileName.contains(".")) 
	    {
  	      int zExt = zFileName.lastIndexOf(".");
  	      zExtName = zFileName.substring(zExt).toLowerCase(Locale.ENGLISH);
  	      if (zExtName.contains("htm"))
  	    	  zFileName = zFileName.substring(0, zExt);
  	    }

  	    if (zFileName.length() > NAME_MAX)  
  	    {
  		  namePad = zFileName.length() - NAME_MAX;
  	    }
  	    
  	    if (!zExtName.contains("htm"))
  	    {
  	      defineSB.replace(0, 7, "/*     ");
  	    }

  	    defineSB.insert(8,zFileName);
  	    String bitmapFlashNumber = "0x"+ Integer.toHexString(flashIndex + fileIndex).toUpperCase(Locale.ENGLISH);
  	    defineSB.insert(45+namePad,bitmapFlashNumber);
  	    defineSB.setLength(65+namePad);
  	    defineSB.append("/*      */\r\n");
         if (writeable)
           memMap.write(defineSB.toString().getBytes());

		}
        if (writeable)
  	    memMap.close();
 	 } catch (Exception e) 
   	 {
      got_error(e.getMessage());
   	  results.append("ERROR:"+grbErrString+"\r\n");
    	}
 	}

  private void clearDirectory(File dir)
  {
      if (dir.isDirectory())
      {
          String[] myFiles = dir.list();
          for (int i = 0; i < myFiles.length; i++)
          {
              File myFile = new File(dir, myFiles[i]);
              myFile.delete();
          }
      }
  }

}
