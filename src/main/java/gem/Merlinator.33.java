package gem;

import gem.amulet.AmuletFileReader;
import gem.amulet.HTMLObserver;
import gem.amulet.HTMLParser;
import gem.amulet.ui.Table;
import gem.amulet.ui.TableCell;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

public class Merlinator extends Frame implements HTMLObserver {
    private Properties cfgConfig = new Properties();
    File codeBase;
    File homeCodeBase;
    private int paragraphCount = 0;
    int uiObjCount = 0;
    private boolean compilePassed = true;
    private String gLicenseString = "Player";
    private boolean gAllowPDB = true;
    private boolean versionObjectLoaded = false;
    private boolean flashIndexObjectLoaded = false;
    Stack<String> textAlignment = new Stack<String>();
    Vector<String> metaTags = new Vector<String>();
    Vector<Table> dir = new Vector<Table>();
    int gLineNumber = 0;
    Table tbl = null;
    TableCell cell = null;
    Point TableOrg = new Point(0,0);
    boolean HTMLFileLoaded = false;
    public String compilerPdbBtnEnabled;
    public String compilerUhtBtnEnabled;
    public String copyrightMsg;
    public int[] sdramCfg;
    private int prevFileMax;
    private boolean flash_SaveState;
    public int gUserThreadIndex;
    public int grbEmbedCnt;
    public static int grb_error;
    public int grb_indexHREF;
    public String[] grbString;
    public static String grbErrString;
    public static boolean grbRunnable;
    public static int grbTemp;
    Button btnFlash;
    Button btnRun;
    Button btnPDB;
    Button btnUHT;
    public static TextArea results;
    MenuItem miSaveUHTas;
    MenuItem miSavePDBas;
    MenuItem miSaveUHT;
    MenuItem miSavePDB;
    MenuItem miProgram;
    Hashtable<String,String> Attributes;
    boolean allowMETA;
    private static final int BGCOLOR_OPAQUE_MASK = 0xff000000;
    
private static int convert24BitColor(String color) throws Exception {
        int	rgbAlpha = 255;
        int leftNumber = color.indexOf("#")+1;
        if (leftNumber != -1) {
              String rgbString = color.substring(leftNumber).trim();
              int  rgbRed;
              int  rgbGreen;
              int  rgbBlue;
              if (rgbString.length() == 8) {
                String redStr = rgbString.substring(0,2);
                rgbRed = Integer.parseInt(redStr,16);
                String greenStr = rgbString.substring(2,4);
                rgbGreen = Integer.parseInt(greenStr,16);
                String blueStr = rgbString.substring(4,6);
                rgbBlue = Integer.parseInt(blueStr,16);
                String alphaStr = rgbString.substring(6,8);
                rgbAlpha = Integer.parseInt(alphaStr,16);
              }
              else if (rgbString.length() == 6 ) {
                  String redStr = rgbString.substring(0,2);
                  rgbRed = Integer.parseInt(redStr,16);
                  String greenStr = rgbString.substring(2,4);
                  rgbGreen = Integer.parseInt(greenStr,16);
                  String blueStr = rgbString.substring(4,6);
                  rgbBlue = Integer.parseInt(blueStr,16);
              }
              else {
            	  throw new Exception(color +"-- improper format for color definition.");
              }
      	return ((rgbRed) | (((int)rgbGreen) << 8) | (((int)rgbBlue) << 16) | (((int)rgbAlpha) << 24));
       }
        else {
        	throw new Exception(color +"-- improper format for color definition.");
        	}
}

public static int alphaizeBgColor(int color) throws Exception {
    if ((color & BGCOLOR_OPAQUE_MASK) == BGCOLOR_OPAQUE_MASK)
        color = (color & 0xffffff) | 0x80000000;    // Replace a fully opaque alpha with 0x80.
    return color;
}

private static int convertRgbTo24BitColor(String color) throws Exception {
    int rgbAlpha = 255;
    int rgbRed = 0;
    int rgbGreen = 0;
    int rgbBlue = 0;
    int leftParen = color.indexOf("(") + 1;
    int rightParen = color.lastIndexOf(")");
    if (rightParen != -1) {
        if (leftParen != rightParen) {
            String rgbString = color.substring(leftParen, rightParen);
            StringTokenizer tok = new StringTokenizer(rgbString, ",", false);
            if (tok.hasMoreTokens()) {
                String redStr = tok.nextToken().trim();
                rgbRed = parseHexInt(redStr);
                if (tok.hasMoreTokens()) {
                    String greenStr = tok.nextToken().trim();
                    rgbGreen = parseHexInt(greenStr);
                    if (tok.hasMoreTokens()) {
                        String blueStr = tok.nextToken().trim();
                        rgbBlue = parseHexInt(blueStr);
                    } else
                        throw new Exception(color + "-- improper format for color definition.");
                } else
                    throw new Exception(color + "-- improper format for color definition.");

            } else
                throw new Exception(color + "-- improper format for color definition.");
        } else
            throw new Exception(color + "-- improper format for color definition.");
    } else
        throw new Exception(color + "-- improper format for color definition.");
    return ((rgbRed) | (((int) rgbGreen) << 8) | (((int) rgbBlue) << 16) | (((int) rgbAlpha) << 24));
}

private static int convertRgbaTo24BitColor(String color) throws Exception {
    int rgbRed = 0;
    int rgbGreen = 0;
    int rgbBlue = 0;
    int rgbAlpha = 255;
    int leftParen = color.indexOf("(") + 1;
    int rightParen = color.lastIndexOf(")");
    if (rightParen != -1) {
        if (leftParen != rightParen) {
            String rgbString = color.substring(leftParen, rightParen);
            Double DoubleInit = null;
            double toDbl;
            StringTokenizer tok = new StringTokenizer(rgbString, ",", false);
            if (tok.hasMoreTokens()) {
                String redStr = tok.nextToken().trim();
                rgbRed = parseHexInt(redStr);
                if (tok.hasMoreTokens()) {
                    String greenStr = tok.nextToken().trim();
                    rgbGreen = parseHexInt(greenStr);
                    if (tok.hasMoreTokens()) {
                        String blueStr = tok.nextToken().trim();
                        rgbBlue = parseHexInt(blueStr);
                        if (tok.hasMoreTokens()) {
                            String alphaStr = tok.nextToken().trim();
                            DoubleInit = new Double(alphaStr);
                            toDbl = DoubleInit.doubleValue();
                            rgbAlpha = (int) ((toDbl) * 255);

                        } else
                            throw new Exception(color + "-- improper format for color definition.");
                    } else throw new Exception(color + "-- improper format for color definition.");

                } else throw new Exception(color + "-- improper format for color definition.");
            } else throw new Exception(color + "-- improper format for color definition.");
        } else throw new Exception(color + "-- improper format for color definition.");
    } else throw new Exception(color + "-- improper format for color definition.");
    return ((rgbRed) | (((int) rgbGreen) << 8) | (((int) rgbBlue) << 16) | (((int) rgbAlpha) << 24));
}

private int isToken(String newHref, String token) {
        // Find token in newHref where it is delimited on both sides; -1 if none.

        int off = 0;
        int start = newHref.indexOf(token, off);
        while(start != -1) {
            int end = token.length();
            int stringCnt = newHref.length();
            char preChar, postChar;
	
            if (start == 0 || ((preChar = newHref.charAt(start-1))==' ' ||
		           preChar == '=' || preChar == ',' || preChar == ';'  ||
		           preChar == ':' || preChar == '.' || preChar == ')'  ||
		           preChar == ']' || preChar == '\"'|| preChar == '('  ||
		           preChar == '[' || preChar == '+' || preChar == '-'  ||
		           preChar == '*' || preChar == '~' || preChar == '!'  ||
		           preChar == '/' ||
		           preChar == '\u0002' ||
		           preChar == '\u0003' ||
		           preChar == '\u0006' ||
		           preChar == '\u0007' ||
		           preChar == '\t' || preChar=='\n')) {
                if (start + end >= stringCnt)
                    return start;
                if ((postChar = newHref.charAt(start+end))==' ' ||
                    postChar == '=' || postChar == ',' || postChar == ';' ||
                    postChar == ':' || postChar == '.' || postChar == '?' ||
                    postChar == '!' || postChar == '(' || postChar == '[' ||
                    postChar == '\"'|| postChar == ')' || postChar == ']' ||
                    postChar == '+' || postChar == '-' || postChar == '*' ||
                    postChar == '/' ||
                    postChar == '\u0002' ||
                    postChar == '\u0003' ||
                    postChar == '\u0006' ||
                    postChar == '\u0007' ||
                    postChar == '\t' || postChar=='\n')
                    return start;
            }

            off = start+1;
            start = newHref.indexOf(token, off);
        }
        return -1;
    }

    private void updateStateInfo(String dir, String file) {
        if (dir != "") {
            // Make the last character of the directory name a separator
            dir = dir + File.separator;
        }
       
        cfgConfig.put("Directory", dir);
        cfgConfig.put("File", file);
        
        // if this is a previously opened file then find the index
        int matchAt = prevFileMax;
        for (int i=1; i<prevFileMax+1; i++) {
            if((cfgConfig.getProperty("Dir_"+i, "")).equals(dir) && (cfgConfig.getProperty("File_"+i, "")).equals(file)) {
                matchAt = i;
                break;
            }
        }
        
        String dirPre = dir;
        String filePre = file;
        String dirNext, fileNext;
        
        for (int i=1; i<matchAt+1; i++) {
        	dirNext =  cfgConfig.getProperty("Dir_"+i, null);
        	fileNext =  cfgConfig.getProperty("File_"+i, null);
        	if (dirPre != null) {
        		cfgConfig.put("Dir_"+i, dirPre);
        		cfgConfig.put("File_"+i, filePre);
        	}
        	dirPre = dirNext;
        	filePre = fileNext;
        }
        
        updateMenu1();
    }
    
    private String stringLimited(String s,int limit) {
        if (s.length()>limit) {
            String firstHalf = "";
            String secondHalf = "";
            firstHalf = s.substring(0, limit-6);
            secondHalf = "..." + s.substring(s.length()-3, s.length());
            return firstHalf + secondHalf;
        }
        return s;
    }
    
    public void enableFlash_Save(boolean state) {
    	flash_SaveState = state;
        miSaveUHTas.setEnabled(state);
        miSaveUHT.setEnabled(state);
        if (gAllowPDB) {
            miSavePDBas.setEnabled(state);
            miSavePDB.setEnabled(state);
        }
        if (gLicenseString.equals("Player")) {
            miProgram.setEnabled(false);
            btnFlash.setEnabled(false);
            btnFlash.setVisible(false);
        } else {
            miProgram.setEnabled(state);
            btnFlash.setEnabled(state);
            btnFlash.setVisible(state);
            if (grbRunnable) {
            	btnRun.setEnabled(state);
            	btnRun.setVisible(state);
            }
        }
        btnUHT.setEnabled(state);
    	btnUHT.setVisible(state);
        if(state) {
        	String defFile = cfgConfig.getProperty("File", "");
        	String defFileLower = defFile.toLowerCase(Locale.ENGLISH);
        	Integer ext;
        	int temp;
        	if (defFileLower.lastIndexOf(".htm")!=-1) {
        		ext = defFileLower.lastIndexOf(".htm");
        		temp = ext.intValue();
        		defFile = defFile.substring(0,temp);
        	} else if (defFileLower.lastIndexOf(".gem")!=-1) {
        		ext = defFileLower.lastIndexOf(".gem");
        		temp = ext.intValue();
        		defFile = defFile.substring(0,temp);
        		btnUHT.setEnabled(false);
        		btnUHT.setVisible(false);
        		miSaveUHT.setEnabled(false);
        	} else if (defFileLower.lastIndexOf(".pdb")!=-1) {
        		ext = defFileLower.lastIndexOf(".pdb");
        		temp = ext.intValue();
        		defFile = defFile.substring(0,temp);
        		btnPDB.setEnabled(false);
        		btnPDB.setVisible(false);
        		miSavePDB.setEnabled(false);
        	} else if (defFileLower.lastIndexOf(".amuletos")!=-1) {
        		ext = defFileLower.lastIndexOf(".amuletos");
        		temp = ext.intValue();
        		defFile = defFile.substring(0,temp);
        	} else {
        		defFile = "";
        	}
        	
        	FontMetrics fm = getFontMetrics(getFont());
        	int stringWidth = fm.stringWidth(defFile);
        	String tempFile = defFile;
        	for (; stringWidth > 68;) {
        		int length = tempFile.length();
        		tempFile = tempFile.substring(0,length-1);
        		defFile = tempFile + "..";
        		stringWidth = fm.stringWidth(defFile);
        	}	
        	
        	btnPDB.setLabel("Save " + defFile + ".pdb");
        	btnUHT.setLabel("Save " + defFile + ".gem");
        	if (compilerPdbBtnEnabled.equalsIgnoreCase("false")) {
        		btnPDB.setEnabled(false);
        		btnPDB.setVisible(false);
        	}
        	if (compilerUhtBtnEnabled.equalsIgnoreCase("false")) {
        		btnUHT.setEnabled(false);
        		btnUHT.setVisible(false);
        	}
        }
    }

    
    class SymItem implements ItemListener {
    	public void itemStateChanged(ItemEvent event) {
        }
    }
    
    static public int getArgumentInt(String hrefStr) throws Exception {
        String refString;
        int leftParen = hrefStr.indexOf("(") + 1;
        int rightParen = hrefStr.indexOf(")", leftParen);
        if (rightParen != -1 && (leftParen != rightParen)) {
            refString = hrefStr.substring(leftParen, rightParen);
        }
        else
            refString = "";

        // Special case for "amulet:InternalRam.byte(n)": the index is offset by 32768.
        String ls = refString.toLowerCase(Locale.ENGLISH);
        if (ls.startsWith("amulet:internalram.byte(") || ls.startsWith("internalram.byte(")) {
            int lp = ls.indexOf("(")+1;
            refString = ls.substring(lp);
            return 32768 + convertInt(refString);
        }

        return convertInt(refString);
    }

    void copyFile(String src, String dst) throws Exception
    {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
        	out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

public static byte[] encryptByteArrayLikeTheAmuletOS(byte[] ba, int arrayCnt){
    int sectionEnd = 17;
    int sectionEndLessOne = sectionEnd - 1;
    int keyIdx = 0, cnt = 0;
    byte[] sec_ram=new byte[]{0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08,0x09,0x0a,0x0b,0x0c,0x0d,0x0e,0x0f,0x10,0x11,0x12,0x13,0x14,0x15,0x16,0x17,0x18};
    while (arrayCnt-- > 0) {
        ba[cnt++] = (byte)( ba[cnt-1]  ^    sec_ram[keyIdx]            ); // x = ba[cnt]; b^key => x; x; cnt++
        sec_ram[keyIdx] =  (byte)( sec_ram[keyIdx] ^ sec_ram[sectionEndLessOne - keyIdx] );// chngKey...
        if( ++keyIdx >= sectionEnd) keyIdx = 0;
    }
    return ba;
   }

public byte[] encryptUserThread(byte[] ba, int arrayCnt){
    int sectionEnd = 19;
    int sectionEndLessOne = sectionEnd - 1;
    int keyIdx = 0, cnt = 0;
    int i;
    byte[] sec_ram=new byte[sectionEnd];
    sdramCfg[88] = gUserThreadIndex & 0xff ;
    sdramCfg[89] = (gUserThreadIndex >> 8) & 0xff;
    // Put userThreadIndex into secret key source, followed by copyright characters from index 2 on.
    sec_ram[0] = (byte)(gUserThreadIndex & 0xff);
    sec_ram[1] = (byte)((gUserThreadIndex >> 8) & 0xff);
    for (i = 2; i < sectionEnd; i++) {
        if (i < copyrightMsg.length())  sec_ram[i] = (byte)(copyrightMsg.charAt(i));   //save the character
          else sec_ram[i] = (byte)0xff;         // Fill any remaining bytes with 0xff.
        }
    while (arrayCnt-- > 0) {
        ba[cnt++] = (byte)( ba[cnt-1]  ^    sec_ram[keyIdx]            ); // x = ba[cnt]; b^key => x; x; cnt++
        sec_ram[keyIdx] =  (byte)( sec_ram[keyIdx] ^ sec_ram[sectionEndLessOne - keyIdx] );// chngKey...
        if( ++keyIdx >= sectionEnd) {
           keyIdx = 0;
           }
    }
    return ba;
   }

public int rb_addEmbed(String incoming) {
	try {
		int firstClose = incoming.indexOf(">");
		String firstTag = incoming.substring(0,firstClose);
		Dimension objectDim = new Dimension(0,0);
		parseAttributes(firstTag);
        if (Attributes.containsKey("STYLE")) {
            String div = Attributes.get("STYLE");            
            parseDivAttributes(div);
        }
		if (Attributes.containsKey("HEIGHT")) {
			String h = Attributes.get("HEIGHT");
			if (h.endsWith("px")) {
				int px = h.indexOf("px");
				objectDim.height = Integer.parseInt(h.substring(0,px));
			} else {
				objectDim.height = Integer.parseInt(h);
			}
		} else {
			throw new Exception("Missing required HEIGHT attribute in <" + incoming + ">");
		}
		if (Attributes.containsKey("WIDTH")) {
			String w = Attributes.get("WIDTH");
			if (w.endsWith("px")) {
				int px = w.indexOf("px");
				objectDim.width = Integer.parseInt(w.substring(0,px));
			} else {
				objectDim.width = Integer.parseInt(w);
			}
		} else {
			throw new Exception("Missing required WIDTH attribute in <" + incoming + ">");
		}
		tbl = new Table(objectDim.width, objectDim.height);
		dir.addElement(tbl);
		tbl.setX(TableOrg.x);
		tbl.setY(TableOrg.y);
		TableOrg.translate(0,objectDim.height);
		paragraphCount = 0;
		Attributes.put("VALIGN","TOP");
		Attributes.put("POSITION","ABSOLUTE");
		cell = tbl.newCell(Attributes);
        if (textAlignment.empty()) {
        	textAlignment.push((String) "LEFT");		
        }
       
        if (grbEmbedCnt >= 500) {
        	grbEmbedCnt = 0;
        }
        grbString[grbEmbedCnt++] = incoming;
        
        HTMLParser emParser = new HTMLParser(new StringReader(incoming),this);
    	BufferedReader emHtml = new BufferedReader(emParser);
    	try {
            while(emHtml.read() != -1)
                ;
        }
        catch (Exception e) {
        	got_error(e.getMessage());
            grb_error = -3;
            results.append("ERROR: " + e.getMessage() + "\r\n");
            compilePassed = false;
        }
    	emHtml.close();	
    	if (metaTags.size() > 0) {
	        Hashtable<String, String> divAttributes = new Hashtable<String,String>(Attributes);
	        Enumeration<String> e = metaTags.elements();
	        String AutoTag;
	        while (e.hasMoreElements()){
	        	AutoTag = e.nextElement();
            	if (AutoTag.startsWith("IMG")) {
            		tagObject(AutoTag, gLineNumber);
                } else {
                    tagFormat(AutoTag, gLineNumber);
                }
	        }
	        metaTags.removeAllElements();
	        Attributes = divAttributes;
    	}
		addPalette();		
	}  catch (Exception e) {
		got_error(e.getMessage());
		grb_error = -3;
        results.append("ERROR: " + e.getMessage() + "\r\n");
		compilePassed = false;
    }
	return grb_error;
}

public int rb_addObject(String[] incoming) {
	int i = 0;
	int length = incoming.length;
	try {
		String currString = incoming[0];
		grbTemp = 0;
	   	if (!currString.startsWith("META")) {	
		   	if (!currString.startsWith("DIV")) {
		    	currString += " style=\"position:absolute;\"";
		    }
	   		gotDIV(currString);
	   		while (length-->0){
				currString = incoming[i++];
				grbTemp += 1;
				tagObject(currString, i);
				grbTemp += 1;
			}
	   		gotDIV("/DIV");
	   	} else {
	   		rb_addMeta(incoming);
	   	}
	} catch (Exception e) {
		got_error(e.getMessage());
		grb_error = -3;
		results.append("ERROR: " + e.getMessage() + "\r\n");
    }
	return grb_error;
}

public int rb_addMeta(String[] incoming) {
	int i = 0;
	int length = incoming.length;
	try {
		String currString = incoming[0];
		grbTemp = 0;
   		gotHEAD("HEAD");
   		while (length-->0){
			currString = incoming[i++];
			grbTemp += 1;
			tagObject(currString, i);
			grbTemp += 1;
		}
   		gotDIV("DIV style=\"width:10px; height:10px; position:absolute; left:0px; top:0px; z-index:1;\"");
   		gotDIV("/DIV");
   		gotHEAD("/HEAD");
   	} catch (Exception e) {
		got_error(e.getMessage());
		grb_error = -3;
		results.append("ERROR: " + e.getMessage() + "\r\n");
    }
	return grb_error;
}

public int rb_addHtmlPage(String pageName) {
    try{
	    File tempPage = newFile(homeCodeBase.getPath(),pageName);
	    if (!tempPage.exists()) {
	    	grb_error = -2;				
			got_error("Can't find file: " + pageName);
			throw new Exception(grbErrString);
	    }
		grb_indexHREF = newHREF(tempPage);
	    HTMLFileLoaded = true;
	    dir.removeAllElements();
	    // reset UI object counter
	    uiObjCount = 0;
	    // reset the version and flash index object flags
	    versionObjectLoaded = false;
	    flashIndexObjectLoaded = false;
	
	    String[] pathName_FileName = resolvedPathName_StringName(homeCodeBase.getPath(), pageName);
	    codeBase = new File(pathName_FileName[0]);
		allowMETA = false;
	    HTMLParser parser = new HTMLParser(new AmuletFileReader(tempPage.getCanonicalPath()),this);
		BufferedReader html = new BufferedReader(parser);
        try {
            while(html.read() != -1)
                ;
        } catch (Exception e) {
            if (e instanceof NumberFormatException) {
            	got_error("Not a properly formatted number: " + e.getMessage());
                results.append("Not a properly formatted number: " + e.getMessage() + "\r\n");
            } else {
            	got_error(e.getMessage());
                results.append(e.getMessage() + "\r\n");
            }
            compilePassed = false;
        }
    } catch (Exception e) {
    	got_error(e.getMessage());
    	grb_error = -9;
    }
    rb_closePage();
	return grb_error;
}
}
