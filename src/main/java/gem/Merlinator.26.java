package gem;

import Serialio.SerInputStream;
import gem.amulet.HTMLObserver;
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

public class Merlinator extends Frame implements HTMLObserver{

	File codeBase;
	File homeFolder;
	
	public String globalConfigPath = new String("");
	public String common_data_config_path = new String("");
	
    static int[] gCurrentPal = new int[256];
    
    int fontSizeBase = 3;
    int fontSize = fontSizeBase;
    Stack<Integer> fontSizeStack = new Stack<Integer>();
    Stack<Integer> fontStyleStack = new Stack<Integer>();

    public static int fontStyle = 0;
    
    SerInputStream is;
    public int baseHREF;
    
    private static int gDispType = 16;
    
    private boolean gCompileOnePage;
    private boolean gAmuletOSProject;
    
    private int gPaletteIndex, gPaletteIndexPage;
    private String gPaletteName, gPaletteNamePage;
    
    
    // headers of a .pal file
    private static final byte palHdr[];
    
    public String grb_currentFullPaletteName;
    public static int grb_error;
    public static String grbErrString;
	public boolean grbGEMstudio;
    
 
	
	// Hashtable to hold current tag element and its attributes
	
	Hashtable<String, String> Attributes;
	
	
	
	
	
	
	// hrefViewWidgetConverter:  Filters out HREFs that Control Builder uses.  Most HREFs
	// are started with GEMScript functions.  For example, Control Builder might have:
	// math.random.wordvalue(1234), which really is:
	// amulet:document.randomN.wordvalue(1234).
	// This function creates the document widget and its document and returns the appropriate
	// HREF needed by the target SOC.
	
	String hrefViewWidgetConverter(String hrefString, Hashtable<String, String> h) throws Exception
	{
		String lowStr = hrefString;
		lowStr = lowStr.toLowerCase(Locale.ENGLISH);
		int objNum;
		
		// amulet:math.random.bytevalue
		if(lowStr.startsWith("amulet:math.random.bytevalue") ||
		   lowStr.startsWith("math.random.bytevalue"))
		{
			objNum = randomObjects(h);
			return "Amulet:document.random" + objNum + ".bytevalue()";
		}
		
		// amulet:math.randombyte.value
		if(lowStr.startsWith("amulet:math.randombyte.value") ||
		   lowStr.startsWith("math.randombyte.value"))
		{
			objNum = randomObjects(h);
			return "Amulet:document.random" + objNum + ".value()";
		}
		
		// amulet:math.randombyte.maskedvalue(%yzzzzzzz)
		if(lowStr.startsWith("amulet:math.randombyte.maskedvalue") ||
		   lowStr.startsWith("math.randombyte.maskedvalue"))
		{
			String mvalue;
			int leftParen = lowStr.indexOf("(");
			int rightParen = lowStr.lastIndexOf(")");
			leftParen++;
			
			if(rightParen == -1 || leftParen == rightParen)
			   mvalue = "";
			else
			   mvalue = lowStr.substring(leftParen, rightParen);
			
			objNum = randomObjects(h);
			return "Amulet:document.random" + objNum + ".maskedvalue(" + mvalue + ")";
		}
		
		// amulet:math.randomfilteredbyte.value
		if(lowStr.startsWith("amulet:math.randomfilteredbyte.value") ||
		   lowStr.startsWith("math.randomfilteredbyte.value"))
		{
			objNum = randomObjects(h);
			return "Amulet:document.random" + objNum + ".filteredbytevalue()";
		}
		
		// amulet:math.randomfilteredbyte.maskedvalue(%yzzzzzzz)
		if(lowStr.startsWith("amulet:math.randomfilteredbyte.maskedvalue") ||
		   lowStr.startsWith("math.randomfilteredbyte.maskedvalue"))
		{
			String mvalue;
			int leftParen = lowStr.indexOf("(");
			int rightParen = lowStr.lastIndexOf(")");
			leftParen++;
			
			if(rightParen == -1 || leftParen == rightParen)
			   mvalue = "";
			else
			   mvalue = lowStr.substring(leftParen, rightParen);
			
			objNum = randomObjects(h);
			return "Amulet:document.random" + objNum + ".filteredbytemaskedvalue(" + mvalue + ")";
		}
		
		// amulet:math.random.wordvalue
		if(lowStr.startsWith("amulet:math.random.wordvalue") ||
		   lowStr.startsWith("math.random.wordvalue"))
		{
			objNum = randomObjects(h);
			return "Amulet:document.random" + objNum + ".wordvalue()";
		}
		
		// amulet:math.randomword.value
		if(lowStr.startsWith("amulet:math.randomword.value") ||
		   lowStr.startsWith("math.randomword.value"))
		{
			objNum = randomObjects(h);
			return "Amulet:document.random" + objNum + ".wordvalue()";
		}
		
		// amulet:internal.lostcomm.bytevalue()
		if(lowStr.startsWith("amulet:internal.lostcomm.bytevalue") ||
		   lowStr.startsWith("internal.lostcomm.bytevalue"))
			return "Amulet:internal.timeouts(uart0).value()";
		
		// amulet:internal.lostcommbyte.value()
		if(lowStr.startsWith("amulet:internal.lostcommbyte.value") ||
		   lowStr.startsWith("internal.lostcommbyte.value"))
			return "Amulet:internal.timeouts(uart0).value()";
		
		// amulet:internal.osversion.stringvalue
		if(lowStr.startsWith("amulet:internal.osversion.stringvalue") ||
		   lowStr.startsWith("internal.osversion.stringvalue"))
		{
			objNum = versionObjects(h);
			return "Amulet:document.version" + objNum + ".stringvalue()";
		}
		
		// amulet:internal.osversionstring.value
		if(lowStr.startsWith("amulet:internal.osversionstring.value") ||
		   lowStr.startsWith("internal.osversionstring.value"))
		{
			objNum = versionObjects(h);
			return "Amulet:document.version" + objNum + ".stringvalue()";
		}
		
		// amulet:internal.osversionstring.osmatch
		if(lowStr.startsWith("amulet:internal.osversionstring.osmatch") ||
		   lowStr.startsWith("internal.osversionstring.osmatch"))
		{
			objNum = versionObjects(h);
			return "Amulet:document.version" + objNum + ".osmatch()";
		}
		
		
		
		if(lowStr.startsWith("amulet:internal.filenumber.value") ||
		   lowStr.startsWith("internal.filenumber.value"))
		{
			objNum = flashIndexObjects(h);
			return "Amulet:document.filenumber" + objNum + ".value()";
		}
		
		// functions that have a .gs file
		if(lowStr.contains("gemscript"))
			return hrefControlWidgetConverter(hrefString, h); 
		
		// functions that do not have a .gs file.
		// GPIO(), LCDBackLight(), Internal(), InternalRam(),
		// NOP(), UART0, UART1, UART2, usb
		if(lowStr.startsWith("calendar.") ||
		   lowStr.startsWith("calendarfile.") ||
		   lowStr.startsWith("document.") ||
		   lowStr.startsWith("gpio(") ||
		   lowStr.startsWith("internal.")  ||
		   lowStr.startsWith("internalram.") ||
		   lowStr.startsWith("lcdbacklight.") ||
		   lowStr.startsWith("nop(") ||
		   lowStr.startsWith("uart0.") ||
		   lowStr.startsWith("uart1.") ||
		   lowStr.startsWith("uart2,") ||
		   lowStr.startsWith("usb."))
			return "Amulet:" + hrefString;
		
		// don't know what this href is, just return the original form
		return hrefString;
	}
	
	
	
	
	// hrefControlWidgetConverter:  Filters out HREFs that Control Builder uses.  Most 
	// HREFs are started with GEMScript functions.  For this variant, we have functions
	// with .gs files.  Create all the .gs files will special characters stripped out.
	// Then once the filtered out code is restored, call these functions.
	
	String hrefControlWidgetConverter(String hrefString, Hashtable<String, String> hTable) throws Exception
	{
		// We need to escape semicolons within double quotes since these aren't meant
		// to be seperators for functions that are separated by semicolons.
		// example: "hello, h; h; \; world".e(a, b, "c; \; d; e"); needs to work.
		
		int j = 0;
		while(hrefString.indexOf('"', j) != -1)
		{
			int opening = hrefString.indexOf('"', j);
			int closing = hrefString.indexOf('"', opening + 1);
			String inQuotes = hrefString.substring(opening, closing);
			inQuotes = inQuotes.replaceAll(";", "\002");
			String left = hrefString.substring(0, opening);
			String right = hrefString.substring(closing);
			hrefString = left + inQuotes + right;	
			j = closing + 1;
		}
		

		
		// Now escape the semicolons prefixed with '\'.  The routine to recombine the
		// URL's that were separated into multiple HREFs is aware of this character so
		// we do not want to trash it here.
		
		hrefString = hrefString.replaceAll("\\\\" + ";", "\002");
		
		if(hrefString.indexOf(";") != -1)
		{
			// Parse out the HREF list into discrete files
			
			StringTokenizer hrefTok = new StringTokenizer(hrefString, ";", false);
			String[] hrefStrArray = new String[hrefTok.countTokens()];
			int count = 0;
			
			
			while(hrefTok.hasMoreTokens())
			{
				String tempHrefStr = new String(hrefTok.nextToken());
				tempHrefStr = tempHrefStr.replaceAll("\002", ";");
				
				hrefStrArray[count] = hrefCommaCheck(
						convertHrefToFileNumber(tempHrefStr.trim()), hTable);
				count++;
			}
			
			
			StringBuffer tempHref = new StringBuffer("");
			tempHref.append(hrefStrArray[0]);
			
			for(int i = 1; i < count; i++)
			{
				tempHref.append('\u0006');
				tempHref.append(hrefStrArray[i]);
			}
			
			// has this multi-HREF already appeared in this section?
			// if not create the .href file.
			
			String multiHrefName = multiHrefCreator(tempHref.toString(), hTable, true);
			
			// We do not want a reference to the document, but the document.
			
			return "amulet:document." + multiHrefName + ".forceHit()";
		}
		
		hrefString = hrefString.replaceAll("\002", ";");
		return hrefCommaCheck(hrefString, hTable);
	}
	
	
	
	
	// hrefCommaCheck:  Splits a comma separated list of HREFs into discrete HREFs
	// and combines them into one multi-HREF so that all of them are run.
	
	String hrefCommaCheck(String hrefString, Hashtable<String, String> hTable) throws Exception
	{
		// first escape all strings that are within double quotes.
		// example: ab("a, b, c", 64) needs to work correctly.
		
		String tmpString = hrefString;
		int j = 0;
		while(tmpString.indexOf('"', j) != -1)
		{
			int opening = tmpString.indexOf('"', j);
			int closing = tmpString.indexOf('"', opening + 1);
			String inQuotes = tmpString.substring(opening, closing);
			inQuotes = inQuotes.replaceAll(",", "\002");
			String left = tmpString.substring(0, opening);
			String right = tmpString.substring(closing);
			hrefString = left + inQuotes + right;	
			tmpString = hrefString;
			j = closing + 1;
		}
		
		
		
		// Now escape the commas prefixed with '\'.  The routine to recombine the
		// URL's that were separated into multiple HREFs is aware of this character
		// so leave it alone.
		
		hrefString = hrefString.replaceAll("\\\\" + ",", "\002");
		
		if(hrefString.indexOf(",") != -1)
		{
			// Parse out the HREF list into discrete files
			
			StringTokenizer hrefTok = new StringTokenizer(hrefString, ",", false);
			String[] hrefStrArray = new String[hrefTok.countTokens()];
			int count = 0;
			
			while(hrefTok.hasMoreTokens())
			{
				String tempHrefStr = new String(hrefTok.nextToken());
				tempHrefStr = tempHrefStr.replaceAll("\002", ",");
				hrefStrArray[count] = convertHrefToFileNumber(tempHrefStr.trim());
				count++;
			}
			
			
			StringBuffer tempHref = new StringBuffer("");
			tempHref.append(hrefStrArray[0]);
			
			for(int i = 1; i < count; i++)
			{
				tempHref.append('\u0005');
				tempHref.append(hrefStrArray[i]);
			}
			
			// has this multi-HREF already appeared in this section?
			// if not create the .href file.
			
			String multiHrefName = multiHrefCreator(tempHref.toString(), hTable, false);
			
			// We do not want a reference to the document, but the document.
			
			return "amulet:document." + multiHrefName + ".forceHit()";
		}
		
		hrefString = hrefString.replaceAll("\002", ",");
		return convertHrefToFileNumber(hrefString);
	}
	
	
	
	
	// convertHrefToFileNumber:  Converts a single HREF into a form that the SOC
	// understands.  Page jumps call internalfile_relocate() with the canonical
	// path and the file number; other files use internalfile().
	
	// Relative paths are resolved against the current codeBase.
	
	String convertHrefToFileNumber(String hrefString) throws Exception
	{
		String lowString = hrefString.toLowerCase(Locale.ENGLISH);
		
		if(lowString.startsWith("amulet:"))
			return hrefString;
		
		if(lowString.startsWith("arc") && lowString.endsWith(".bin"))
		{
			File hrefFile = newFile(getCurrentOSDir(), hrefString);
			int fileNumber = newHREF(hrefFile);
			fileNumber += baseHREF;
			
			return "amulet:internalfile(" + fileNumber + ")";
		}
		
		if(lowString.endsWith(".ghtml") ||
		   lowString.startsWith("gemstudio"))
		{
			if(gCompileOnePage)
				return "amulet:nop()";
			
			File hrefFile = newFile(codeBase.getPath(), hrefString);
			
			int fileNumber = newHREF(hrefFile);
			fileNumber += baseHREF;

			return "amulet:internalfile_relocate("  + 
				hrefFile.getCanonicalPath() + "(" + fileNumber + "))";
		}
		
		if(lowString.endsWith(".open") ||
		   lowString.endsWith(".open()"))
		{
			if(gCompileOnePage)
				return "amulet:nop()";
			
			File hrefFile = newFile(codeBase.getPath(), hrefString);
			
			int fileNumber = HREFindex(hrefFile);	
			if(fileNumber != -1)
				fileNumber += baseHREF;
			else
				throw new Exception(hrefString + " is calling a page that does not exist.");
  
			return "amulet:internalfile_relocate(" +
				hrefFile.getCanonicalPath() + "(" + fileNumber + "))";
		}
		
		if(lowString.endsWith(".htm") ||
		   lowString.endsWith(".html") ||
		   lowString.endsWith(".ahtml") ||
		   lowString.endsWith(".bin") ||
		   lowString.endsWith(".bina") ||
		   lowString.endsWith(".goto") ||
		   lowString.endsWith(".goto()") ||
		   lowString.endsWith(".jump") ||
		   lowString.endsWith(".jump()") )
		{
			if(gCompileOnePage)
				return "amulet:nop()";
			
			File hrefFile = newFile(codeBase.getPath(), hrefString);
			
			int fileNumber = newHREF(hrefFile);
			fileNumber += baseHREF;
			
			
			return "amulet:internalfile(" + fileNumber + ")";
		}
		
		
		// GEMScript functions that do not have a .gs file associated with it.
		// add an Amulet: to the start and we're off.
		
		if( lowString.startsWith("back(") ||
		    lowString.startsWith("calendar.") ||
		    lowString.startsWith("calibrate(") ||
		    lowString.startsWith("clearlcd(") ||
		    lowString.startsWith("disabledraw(") ||
		    lowString.startsWith("document.") ||
		    lowString.startsWith("enabledraw(") ||
		    lowString.startsWith("filenumber(") ||
		    lowString.startsWith("gpio(") ||
		    lowString.startsWith("internal.") ||
		    lowString.startsWith("internalram.") ||
		    lowString.startsWith("language.") ||
		    lowString.startsWith("lcdbacklight.") ||
		    lowString.startsWith("lcdcontroller.") ||
		    lowString.startsWith("lowpower.") ||
		    lowString.startsWith("nop(") ||
		    lowString.startsWith("spi(") ||
		    lowString.startsWith("uart0.") ||
		    lowString.startsWith("uart1.") ||
		    lowString.startsWith("uart2,") ||
		    lowString.startsWith("usb.") )
		{
			return "Amulet:" + hrefString;
		}
		
		return hrefString;
	}
	
	
	private void gotBASEFONT(String tag) throws Exception
	{
		parseAttributes(tag);
		if(Attributes.containsKey("SIZE")){
			String sizeStr = Attributes.get("SIZE");
			fontSizeBase = Integer.parseInt(sizeStr);
			if(fontSizeBase>99)
				fontSizeBase=99;
			if(fontSizeBase<1)
				fontSizeBase=1;
			fontSize=fontSizeBase;
			fontSizeStack.removeAllElements();
			fontSizeStack.push(new Integer(fontSize));
		}	
	}
	

	private int getFontIndex(int fSize, String fName) throws Exception
	{
		StringBuffer baseFaceBuf = new StringBuffer();
		String fontExtension = ".auf";
		boolean localFont = false;
		
		fSize = convertHTMLSizeToPointSize(fSize);

		baseFaceBuf.append(fName);
		
		// Font compression
		if( (fSize & 0x8000) == 0x8000){
			fSize &= ~0x8000;
			fontExtension = ".aauf";
		}
		
		// Extract local font flag and clear
		if( (fSize & 0x10000) == 0x10000){
			fSize &= ~0x10000;
			localFont = true;
		}
		
		baseFaceBuf.append("_");
		baseFaceBuf.append(fSize);
		baseFaceBuf.append(fontExtension);
		
		
        File f = new File(homeFolder, baseFaceBuf.toString());
		
        if( localFont && f.exists())	//local flag
			return newFontFile(f);
		else{
			if(localFont == true){
				
				StringBuffer altFaceBuf = new StringBuffer();
				altFaceBuf.append("Fonts/");
				altFaceBuf.append(fName);
				altFaceBuf.append("_");
				altFaceBuf.append(fSize);
				altFaceBuf.append(fontExtension);
				File af = new File(homeFolder, altFaceBuf.toString());
				if(af.exists() && gAmuletOSProject == false)
		    		return newFontFile(af);
			}
		}

		// Retrieve font from the common data folder
		StringBuffer faceBuf = new StringBuffer();
		faceBuf.append("Fonts/");
		faceBuf.append(fName);
		faceBuf.append("_");
		faceBuf.append(fSize);
		faceBuf.append(fontExtension);
        
        return newFontFile(new File(common_data_config_path, faceBuf.toString()));
	}
	
	
	public int convertHTMLSizeToPointSize(int fs)
	{
		switch( fs ){
			case 1:
				fs = 8;
				break;
			case 2:
				fs =10;
				break;
			case 3:
				fs =12;
				break;
			case 4:
				fs =14;
				break;
			case 5:
				fs =18;
				break;
			case 6:
				fs =24;
				break;
			case 7:
				fs =36;
				break;
		
		}
		return fs;
	}
	
	
	
	private boolean gPaletteAdded=false;
	private void addPalette() throws Exception
	{
		if (gPaletteAdded==true)
			return;
		gPaletteAdded=true;
		if(gDispType == 4)
		{
			if (gPaletteNamePage=="")
			{
				File pf = getPaletteFile(gPaletteName);

				gPaletteIndex = newHREF(pf);	
				gPaletteIndex += baseHREF;

				grb_currentFullPaletteName=pf.getCanonicalPath();
			}
			else
			{
				File pf = getPaletteFile(gPaletteNamePage);

				gPaletteIndexPage = newHREF(pf);	
				gPaletteIndexPage += baseHREF;


				grb_currentFullPaletteName=pf.getCanonicalPath();
			}
			
		}
	}
	
	
	private void loadPalette(String paletteName) throws Exception
	{
		File pf = getPaletteFile(paletteName);


		Vector<Integer> bytes = new Vector<Integer>();
		try{
			BufferedInputStream is = new BufferedInputStream(
					new FileInputStream(pf));	      

			for(int tmpByte = is.read(); tmpByte != -1; tmpByte = is.read())
			{
				bytes.addElement(new Integer(tmpByte));
			}

			is.close();
		
			// validate header
			int j = 0;
			int i = 0;
			for(; i < 4; i++)
		    {
		         if(bytes.elementAt(i).intValue() != palHdr[i])
		         {
		        	 is.close();
		        	 throw new Exception(paletteName+", not a valid .pal file. Invalid .pal header.");
		         }
		    }
		   
			
			for(i = 8; i < 16; i++)
			{
			    if(bytes.elementAt(i).intValue() != palHdr[i])
			    {
			    	is.close();
			    	throw new Exception(paletteName+", not a valid .pal file. Invalid .pal header.");
			    }
			}
			

			for(i = 24; i < bytes.size(); i += 4)
			{
				 if( j < 256 )
			    	gCurrentPal[j++] = (bytes.elementAt(i).intValue())|
			        				     (bytes.elementAt(i + 1).intValue() << 8)|
			        				     (bytes.elementAt(i + 2).intValue() << 16);
			}
			
			while(j < 256)
			    gCurrentPal[j++] = 0;
			
			return;
		}

		catch(Exception e)
		{
			got_error("Palette SRC file, " + paletteName + ", not found.");
			throw new Exception( grbErrString);
		}
	}
	
	
	private File getPaletteFile(String palName) throws Exception
	{
		if (grbGEMstudio)
		{
			File gsf = newFile("", palName);
			if(gsf.exists())
		    	return gsf;
			
			StringBuffer palBuf = new StringBuffer();
			palBuf.append("Palettes/");
			palBuf.append(palName);
	        File pf = new File(globalConfigPath, palBuf.toString());
				        
	        if( pf.exists()==false)
	        {
	        	got_error("Could not find palette file, " + palName);
	        	grb_error=-1;
	    		throw new Exception( grbErrString);
	        }
	        return pf;
		}
		else
		{
			String basePath = homeFolder.getPath();
	        File f = newFile(basePath, palName);
	        if(f.exists())
	        	return f;
		        
	        // Not found relative to the homeFolder, try the name as given.
	        
	        File gsf = newFile("", palName);
	        if(gsf.exists())
		    	return gsf;
		    
	        // Look in the Palettes subfolder of the homeFolder
	        StringBuffer altPalBuf = new StringBuffer();
	        altPalBuf.append("Palettes/");
	        altPalBuf.append(palName);
	        File apf = new File(homeFolder, altPalBuf.toString());
	        if(apf.exists())
	    		return apf;
	        
	        // Now branching out to the global palette folder
	        
	        StringBuffer palBuf = new StringBuffer();
			palBuf.append("Palettes/");
			palBuf.append(palName);
	        File pf = new File(globalConfigPath, palBuf.toString());
				        
	        if( pf.exists()==false)
	        {
	        	got_error("Could not find palette file, " + palName);
	        	grb_error=-1;
	    		throw new Exception( grbErrString);
	        }
	        
	        return pf;
		}
	}
	
	
	private void gotBig(String tag) throws Exception
	{
		if(tag.charAt(0) !='/'){
			fontSizeStack.push(new Integer(fontSize));
			fontSize++;
			if(fontSize>99)
				fontSize=99;
			if(fontSize<1)
				fontSize=1;
		}
		else{
			if(fontSizeStack.empty() == false)
				fontSize=fontSizeStack.pop().intValue();
			else
				fontSize=fontSizeBase;
		}	
	}
	
	
	private void gotBold(String tag)
	{
		if(tag.charAt(0) != '/')
		{
			fontStyleStack.push(new Integer(fontStyle));
			fontStyle = (fontStyle | 1);
		}
		else
		{
			if(!fontStyleStack.empty())
				fontStyle = (fontStyleStack.pop().intValue());
			else
				fontStyle = (fontStyle & (~1));
		}	
		appendLabelStyle();
	}
	
	
	private void gotItalic(String tag)
	{
		if(tag.charAt(0) != '/')
		{
			fontStyleStack.push(new Integer(fontStyle));
			fontStyle = (fontStyle | 2);
		}
		else
		{
			if(!fontStyleStack.empty())
				fontStyle = (fontStyleStack.pop().intValue());
			else
				fontStyle = (fontStyle & (~2));
		}	
		appendLabelStyle();
	}
	

	private void gotSTRIKE(String tag)
	{
		if(tag.charAt(0) != '/')
		{
			fontStyleStack.push(new Integer(fontStyle));
			fontStyle = (fontStyle | 4);
		}
		else
		{
			if(!fontStyleStack.empty())
				fontStyle = (fontStyleStack.pop().intValue());
			else
				fontStyle = (fontStyle & (~4));
		}	
		appendLabelStyle();
	}
	
	


	private void gotUnderline(String tag)
	{
		if(tag.charAt(0) != '/')
		{
			fontStyleStack.push(new Integer(fontStyle));
			fontStyle = (fontStyle | 8);
		}
		else
		{
			if(!fontStyleStack.empty())
				fontStyle = (fontStyleStack.pop().intValue());
			else
				fontStyle = (fontStyle & (~8));
		}	
		appendLabelStyle();
	}
	

	private void appendLabelStyle(){
	}
}
