package gem;

import Serialio.SerInputStream;
import gem.amulet.AmuletProperties;
import gem.amulet.HTMLObserver;
import gem.amulet.ui.GenericWidget;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

public class Merlinator extends Frame implements HTMLObserver
	{
	SerInputStream is;
	
	/**
	 * Byte length of each string slot in the internal RAM string table
	 */
	private static int defaultStringLength = 26;
	public static int defaultMaxIRString = 256;//how many strings in a resource file
	private static int defaultMaxIRByte = 256;	//how many bytes in a resource file
	private static int defaultMaxIRWord = 256;	//how many words in a resource file
	private static int defaultMaxIRColor = 256;	//how many colors in a resource file
	private static int defaultMaxIRRPC = 8;		//how many RPC (RPC based button callback) in a resource file
	
	//byte offsets in the Internal RAM table as computed from the defaultMaxIRxxx items
	private static int internalRAMByteOffset = 0 + (defaultStringLength * defaultMaxIRString);
	private static int internalRAMWordOffset = (internalRAMByteOffset + defaultMaxIRByte);
	private static int internalRAMColorOffset = (internalRAMWordOffset + (defaultMaxIRWord * 2));
	private static int internalRAMRPCOffset = (internalRAMColorOffset + (defaultMaxIRColor * 4));
	private int opcodeOffset;
	
	public String initRAMFileStr;
	public File initRAMFile;
	//Global max index counters
	public static int gBytesCount = 0;
	public static int gWordsCount = 0;
	// Status message
	public static String grbErrString;
	public static TextArea results;//status messages

	/**
	 * InitInternalRAM reads a table of internal RAM entries and values and initializes the Internal RAM with them
	 * 	Format in the file -> 	internalRAM.byte(255) = "#FFFF";		//1 byte value
	 * 							internalRAM.word(255) = "#FFFF";		//2 byte value
	 * 							internalRAM.color(255) = ...;			//4 byte color value
	 * 							internalRAM.string(255) = "STRING";		//string straight index into a 256 entry string table of 26 bytes each
	 * 	An index may also be a range, e.g. internalRAM.byte(0-5)
	 * @param intRAMdata internal RAM table to initialize
	 * @throws Exception 
	 */
	private void initInternalRAM(Vector<Integer> intRAMdata) throws Exception		//initialize internal RAM
		{
		int fromIndex = 0;
		String indexString = "";
		Properties ramInfo = new AmuletProperties();
		String ramType = "";
		String ramTypeOri = "";
		int ramValue = 0;
		byte string2Bytes[] = new byte[248];
		int stringOffset = 0;
		int toIndex = 0;
		char fontStyleEscapeByte = 0x02;
		// Offsets are recomputed on every call. With the defaults, bytes start at 26*256 = 6656,
		// words at 6656+256 = 6912, colors at 6912+2*256 = 7424, RPCs at 7424+4*256 = 8448 and
		// opcodes at 8448+8 = 8456.
		internalRAMByteOffset = 0 + (defaultStringLength * defaultMaxIRString);
		internalRAMWordOffset = (internalRAMByteOffset + defaultMaxIRByte);
		internalRAMColorOffset = (internalRAMWordOffset + (defaultMaxIRWord * 2));
		internalRAMRPCOffset = (internalRAMColorOffset + (defaultMaxIRColor * 4));
		opcodeOffset = (internalRAMRPCOffset + defaultMaxIRRPC);

		//read the RAM init file
		try{
			FileInputStream is = new FileInputStream(initRAMFile);
			BufferedReader reader = new BufferedReader( new InputStreamReader(is, "UTF-8") );
			ramInfo.clear();
			ramInfo.load(reader);
			reader.close();
			is.close();
			}
		catch(Exception e)
			{
			// A file that cannot be read is reported through got_error, and the call then fails
			// with the same message.
			got_error("InitInternalRAM SRC file, "+e.getMessage());
			throw new Exception(this.grbErrString);
			}

		//run through the loaded set of items to find definitions of bytes, words, colors & strings and evaluate
		Enumeration<?> enumRAM = ramInfo.propertyNames();
		while(enumRAM.hasMoreElements())
			{
			try
				{
				ramTypeOri	= enumRAM.nextElement().toString(); //we won't know the RAM type until we read the enum index, so read the index into a string and evaluate
				// Only the first key of a UTF-8 file can carry a BOM. Re-storing its value under
				// the stripped key keeps the later getProperty(ramTypeOri) lookups finding it.
				if(ramTypeOri.startsWith("\uFEFF"))
					{
					String tmpProp = ramInfo.getProperty(ramTypeOri, "");
					ramTypeOri = removeUTF8BOM(ramTypeOri);
					ramInfo.setProperty(ramTypeOri, tmpProp);
					}
				// Lower-casing with Locale.ENGLISH keeps the "internalram." prefix tests from
				// failing under locales with different casing rules.
				ramType	= searchAndReplace(ramTypeOri).toLowerCase(Locale.ENGLISH).trim(); //save lower case, because that's what code further below expects 

				// An optional "amulet:" prefix is dropped, so "amulet:internalRAM.byte(1)" is
				// treated the same as "internalRAM.byte(1)".
				if(ramType.startsWith("amulet:"))
					{
					int start = ramType.indexOf(":");
					ramType = ramType.substring(start + 1);
					}
				
				//pick up Internal RAM byte, word, color or string
				if(ramType.startsWith("internalram.byte(")||ramType.startsWith("internalram.word(")||ramType.startsWith("internalram.color(")||ramType.startsWith("internalram.string("))	//we are only interested in these RAM types
					{
					int leftParen = ramType.indexOf("(") + 1;
					// A '-' inside the parentheses makes a range, and both ends are inclusive, so
					// byte(2-4) sets indexes 2, 3 and 4.
					int separator = ramType.indexOf("-");
					int rightParen = ramType.lastIndexOf(")");
					if(leftParen == -1 || rightParen == -1 ) //not valid statement
						throw new Exception("Syntax error in "+initRAMFileStr+" at "+ramTypeOri);
					if(separator != -1) //it's a range [x-y]
						{
						indexString	= ramType.substring(leftParen, separator);
						fromIndex	= parseHexInt(indexString); //assign the from index
	                    indexString       = ramType.substring(separator + 1, rightParen);
                        toIndex           = parseHexInt(indexString); //assign the to index	
						}
					else	//it's a single index
						{
                        indexString	= ramType.substring(leftParen, rightParen);
                        fromIndex	= parseHexInt(indexString); //assign the from index	
                        toIndex		= fromIndex;
						}
					//Process type internalRam.byte
					if(ramType.startsWith("internalram.byte("))
						{
						// Byte indexes may run up to gBytesCount inclusive. Word indexes are
						// bounded by gWordsCount, and colors and strings by 0..255.
						if(fromIndex < 0 || fromIndex > this.gBytesCount || toIndex < 0 || toIndex > this.gBytesCount)
							{
							throw new Exception("In "+initRAMFileStr+", not able to initialize "+ramTypeOri+"; invalid index.");
							}
						else
							{
							String ramValTmp = searchAndReplace(ramInfo.getProperty(ramTypeOri, ""));
							if(ramValTmp.equals(""))
								{
									throw new Exception("In "+initRAMFileStr+", not able to initialize "+ramTypeOri+"; invalid syntax.");
								}
							// Anything after "//" in a value is dropped as a trailing comment
							// before the number is parsed.
							int commentIndex = ramValTmp.indexOf("//");	//cut the comment
							if(commentIndex == -1)
								commentIndex = ramValTmp.length();
	
							ramValTmp	= ramValTmp.substring(0, commentIndex).trim();
							ramValue	= parseHexInt(ramValTmp);
							}
						if(ramType.startsWith("internalram.byte("))
							{
							while(fromIndex <= toIndex)
								{
								// Each element is removed before the new one is inserted at the
								// same position, so the vector never changes size and every later
								// offset stays valid.
								intRAMdata.removeElementAt(fromIndex+internalRAMByteOffset);
								intRAMdata.insertElementAt((new Integer(ramValue)), fromIndex+internalRAMByteOffset);
								fromIndex++;
								}
							}
						else //word: low byte then high byte
							{
							while(fromIndex <= toIndex)
								{
								// The pair is removed first, then the high byte is inserted, then
								// the low byte at the same index pushes it right. So 0x1234 is
								// stored as 0x34, 0x12, low byte first.
								intRAMdata.removeElementAt((fromIndex * 2) + (internalRAMWordOffset));
								intRAMdata.removeElementAt((fromIndex * 2) + (internalRAMWordOffset));	//if both bytes removed, then no need to expand table size
								intRAMdata.insertElementAt((new Integer((ramValue & 0xFF00) >> 8)), ((fromIndex * 2) + (internalRAMWordOffset)));
								intRAMdata.insertElementAt((new Integer(ramValue & 0x00FF)), ((fromIndex * 2) + (internalRAMWordOffset)));
								fromIndex++;
								}
							}
						}
					//Process type internalRam.word
					else if(ramType.startsWith("internalram.word("))
						{
						// Words use a 2-byte stride from internalRAMWordOffset, so word 3 starts
						// at 6912+6 = 6918 with the defaults.
						if(fromIndex < 0 || fromIndex > this.gWordsCount || toIndex < 0 || toIndex > this.gWordsCount)
							{
							throw new Exception("In "+initRAMFileStr+", not able to initialize "+ramTypeOri+"; invalid index.");
							}
						else
							{
							String ramValTmp = searchAndReplace(ramInfo.getProperty(ramTypeOri, ""));
							if(ramValTmp.equals("")) //error
								{
									throw new Exception("In "+initRAMFileStr+", not able to initialize "+ramTypeOri+"; invalid syntax.");
								}
							int commentIndex = ramValTmp.indexOf("//");	//cut the comment
							if(commentIndex == -1)
								commentIndex = ramValTmp.length();
	
							ramValTmp	= ramValTmp.substring(0, commentIndex).trim();
							ramValue	= parseHexInt(ramValTmp);
							}
						if(ramType.startsWith("internalram.byte("))
							{
							while(fromIndex <= toIndex)
								{
								intRAMdata.removeElementAt(fromIndex+internalRAMByteOffset);
								intRAMdata.insertElementAt((new Integer(ramValue)), fromIndex+internalRAMByteOffset);
								fromIndex++;
								}
							}
						else //word: low byte then high byte
							{
							while(fromIndex <= toIndex)
								{
								intRAMdata.removeElementAt((fromIndex * 2) + (internalRAMWordOffset));
								intRAMdata.removeElementAt((fromIndex * 2) + (internalRAMWordOffset));  //if both bytes removed, then no need to expand table size
								intRAMdata.insertElementAt((new Integer((ramValue & 0xFF00) >> 8)), ((fromIndex * 2) + (internalRAMWordOffset)));
								intRAMdata.insertElementAt((new Integer(ramValue & 0x00FF)), ((fromIndex * 2) + (internalRAMWordOffset)));
								fromIndex++;
								}
							}
						}
					//Process type internalRam.color
					else if(ramType.startsWith("internalram.color("))
						{
						if(fromIndex < 0 || fromIndex > 255 || toIndex < 0 || toIndex > 255)
							{
							throw new Exception("In "+initRAMFileStr+", not able to initialize "+ramTypeOri+"; invalid index.");
							}
						else
							{
							String ramValTmp = searchAndReplace(ramInfo.getProperty(ramTypeOri, ""));
							if(ramValTmp.equals("")) //error
								{
									throw new Exception("In "+initRAMFileStr+", not able to initialize "+ramTypeOri+"; invalid syntax.");
								}
							int commentIndex = ramValTmp.indexOf("//");	//cut the comment
							if(commentIndex == -1)
								commentIndex = ramValTmp.length();
							// Quotes are turned into spaces so that the trim on the next line
							// strips the enclosing quotes of a color value.
							ramValTmp = ramValTmp.substring(0, commentIndex).replace("\"", " ");
							ramValTmp	= ramValTmp.substring(0, commentIndex).trim();
							ramValue	= colorTo24Bit(ramValTmp);
							while(fromIndex <= toIndex)
								{
								//each color occupies 4 bytes in the internal RAM
								intRAMdata.removeElementAt((fromIndex * 4) + (internalRAMColorOffset));
								intRAMdata.removeElementAt((fromIndex * 4) + (internalRAMColorOffset));
								intRAMdata.removeElementAt((fromIndex * 4) + (internalRAMColorOffset));
								intRAMdata.removeElementAt((fromIndex * 4) + (internalRAMColorOffset));
								intRAMdata.insertElementAt((new Integer((ramValue &  0xFF000000) >> 24)), ((fromIndex * 4) + (internalRAMColorOffset)));
								intRAMdata.insertElementAt((new Integer((ramValue & 0xFF0000) >> 16)), ((fromIndex * 4) + (internalRAMColorOffset)));
								intRAMdata.insertElementAt((new Integer((ramValue & 0x00FF00) >> 8)), ((fromIndex * 4) + (internalRAMColorOffset)));
								intRAMdata.insertElementAt((new Integer((ramValue & 0x0000FF) >> 0)), ((fromIndex * 4) + (internalRAMColorOffset)));
								fromIndex++;
								}
							}
						}
					//Process internalRam.string
					else
						{
						// String indexes are limited to 0..255, matching the 256 slots of 26 bytes
						// in the string table.
						if(fromIndex < 0 || fromIndex > 255 || toIndex < 0 || toIndex > 255)
							{
							throw new Exception("In "+initRAMFileStr+", not able to initialize "+ramTypeOri+"; invalid index.");
							}
						else
							{
							String ramValTmp = searchAndReplace(ramInfo.getProperty(ramTypeOri, ""));
							if(ramValTmp.equals("")) //error
								{
									throw new Exception("In "+initRAMFileStr+", not able to initialize "+ramTypeOri+"; invalid syntax.");
								}
							int commentIndex = ramValTmp.indexOf("//");	//cut the comment
							if(commentIndex == -1)
								commentIndex = ramValTmp.length();
							
							ramValTmp = ramValTmp.substring(0, commentIndex).trim();
							ramValTmp = gem.amulet.ui.GenericWidget.stringToAmuletOS(ramValTmp);
							// The string is converted to UTF-8, so a non-ASCII character uses more
							// than one byte of its slot.
							string2Bytes = ramValTmp.getBytes("UTF-8");
							while (fromIndex <= toIndex)
								{
								// Each slot is defaultStringLength bytes wide, so string 3 starts
								// at element 3*26 = 78.
								stringOffset = (fromIndex * defaultStringLength + 0);
								boolean afterQuote = false;
								for(int i = 0;i < string2Bytes.length; i++)
									{
									// Only the first of two adjacent double quotes is dropped, so
									// "" writes a single literal quote. Any other byte clears
									// afterQuote again.
									if(string2Bytes[i] == '\"' && !afterQuote)	/* 0x22 is (") double quote, it's the escape for enclose char in quotes */
										{
										afterQuote = true;
										continue;
										}
									/* handle font style inside strings with escape sequence for 1 byte font style %s(fontStyle) */ 
									else if(i+2 < string2Bytes.length && string2Bytes[i] == '%' && string2Bytes[i+1] == 's' && string2Bytes[i+2] == '(')
										{
										StringBuffer fsbString = new StringBuffer();
										intRAMdata.removeElementAt(stringOffset); //write the font style escape byte
                               intRAMdata.insertElementAt((new Integer(fontStyleEscapeByte)), stringOffset++);
										i=i+3;
										char ch = (char)string2Bytes[i];
										while(ch != ')' && i+1 < string2Bytes.length)										
											{
											fsbString.append(ch);
											i++;
											ch = (char)string2Bytes[i];
											}
										// The ')' is accepted only if more bytes follow it,
										// otherwise the entry is rejected as missing its ')'.
										if(i+1 >= string2Bytes.length )
											throw new Exception("In "+initRAMFileStr+", missing ')' in fontStyle escape(%s) in initInternalRAM file");
										intRAMdata.removeElementAt(stringOffset); 
										intRAMdata.insertElementAt((new Integer(convertInt(fsbString.toString()))), stringOffset++);
										}
									/* handle no collisions inside strings with escape sequence for raw bytes %r(rawbyte) */
									else if(i+2 < string2Bytes.length && string2Bytes[i] == '%' && string2Bytes[i+1] == 'r' && string2Bytes[i+2] == '(')
										{
										StringBuffer fsbString = new StringBuffer();
										i=i+3;
										char ch = (char)string2Bytes[i];
										while(ch != ')' && i+1 < string2Bytes.length)										
											{
											fsbString.append(ch);
											i++;
											ch = (char)string2Bytes[i];
											}
										if(i+1 >= string2Bytes.length )
											throw new Exception("In "+initRAMFileStr+", missing ')' in raw byte escape(&r)");
										intRAMdata.removeElementAt(stringOffset);
										intRAMdata.insertElementAt((new Integer(convertInt(fsbString.toString()))), stringOffset++);
										}
									else
										{
										intRAMdata.removeElementAt(stringOffset);
										intRAMdata.insertElementAt((new Integer(string2Bytes[i])), stringOffset++);
										afterQuote = false;
										}
									} //end for
								fromIndex++;
								}
							}
						}
					} //end of internalram type handling
				else if(!ramType.startsWith("//"))
					{
					this.results.append("WARNING: Ignoring "+ramTypeOri+"; invalid syntax.\r\n");
					}
				}
			catch(NumberFormatException e)
				{
				got_error("In "+initRAMFileStr+", not able to initialize "+ramTypeOri+"; invalid syntax.");
				throw new Exception(this.grbErrString);
				}
			}
		}
	}
