package gem.amulet.ui;

import gem.Merlinator;

import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class MapAreaAmulet<E> extends GhostControlWidget {

  private static double ticksInitDefault = 0.;
  private static double ticksLeftDefault = 0.;		// no delay

  private static int EQUAL_TO = 0;
  private static int INVISIBLE = EQUAL_TO + 1;
  private static int GREATER_THAN = EQUAL_TO + 2;
  private static int LESS_THAN = EQUAL_TO + 4;
  private static int ALWAYS = EQUAL_TO + 8;
  private static int NOT_EQUAL = EQUAL_TO + 16;
  private static int USE_ALPHA = EQUAL_TO + 128;
  private static final int DUAL_ACTION = EQUAL_TO + 1;
  private static final int INSTANT_HIT = EQUAL_TO + 4;

  private int alphaColor;
  private int alphaColor_useIR = 0;
  private int alphaColor_IR_Index;
  private Vector<?> anchorObjects = new Vector<>();
  private int flags;
  private int actionFlags = 0;
  private boolean onVarAble = false;
  private boolean triggerable = false;
  private boolean timeOut = false;
  private String[] Arr_dataArgStr = new String[256];
  private int[] Arr_dataType = new int[256];  // the type of data
  private int[] Arr_dataValue = new int[256]; // an integer typed data value, related to type
  private String[] Arr_dataString = new String[256]; // a dataString, related to a String value type
  private int[] Arr_href = new int[256];  // used to hold the href value which is then dealt with
																					// by the ROM map in the ROM build stage.
  private int[] Arr_method = new int[256];	// used to note what rescanOffsets need to be done for forward hrefs
  private int[] Arr_commType = new int[256];
  private int[] Arr_triggerType = new int[256];
  private int[] Arr_triggerValue = new int[256];
  private int[] Arr_hrefFlags = new int[256];

  private int Arr_hrefCnt = 0;
  private double  ticksInit = ticksInitDefault;	// in secs
  private double  ticksLeft = ticksLeftDefault;		// in secs
  private int TriggerDataType = 2;

   public MapAreaAmulet(Hashtable<String,String> h, GenericWidget bmp) throws Exception {

    params = (Hashtable<String,String>)h.clone();

    if (bmp instanceof AnimatedBitmapAmulet || bmp instanceof BitmapAmulet) {  // uses only bitmaps and animated bitmaps
      // do nothing
    } else {
      throw (new Exception("Image Maps only allowed on images!"));
    }

    if (params.containsKey("href")) {
      hrefParser (params.get("href"), params);
    } else {
      throw new Exception ("Missing HREF in map area");
    }
    if (params.containsKey("onvar")) {
      onVarAble = true;
    }else{
      onVarAble = false;
    }

    if (params.containsKey("executeon")) {
      String executeStr = (params.get("executeon")).trim().toLowerCase(Locale.ENGLISH);
      if (executeStr.equals("hit")) {
         actionFlags |= INSTANT_HIT;
      } else if (executeStr.equals("both")) {
          actionFlags |= DUAL_ACTION;
      }
      // default is RELEASE, as initialized by the actionFlags
    }

   if (params.containsKey("trigger0")) {										// check for trigger declarations
    boolean moreTriggers = true;
    while (moreTriggers) {
      // Triggers are read as trigger0, trigger1, and so on, and the scan stops at the first
      // missing index. Each trigger needs a matching hrefN at the same index or construction
      // fails.
      if (params.containsKey("trigger"+Arr_hrefCnt)) {
        // A "null" trigger clears triggerable, but its href is still stored, and a later real
        // trigger sets the flag again.
        if ((params.get("trigger"+Arr_hrefCnt)).equalsIgnoreCase("null")) {
            triggerable = false;
        }else{
          // parse the operator from the trigger string
          String trigType = (params.get("trigger"+Arr_hrefCnt)).toUpperCase(Locale.ENGLISH);
          // EQUAL_TO is 0, so "EQ." leaves the flags unchanged. An unknown operator also leaves
          // them at 0, and its first three characters are still cut off below.
          if (trigType.startsWith("EQ.")) {
            Arr_hrefFlags[Arr_hrefCnt] |= EQUAL_TO;
          } else if (trigType.startsWith("LT.")) {
            Arr_hrefFlags[Arr_hrefCnt] |= LESS_THAN;
          } else if (trigType.startsWith("GT.")) {
            Arr_hrefFlags[Arr_hrefCnt] |= GREATER_THAN;
          } else if (trigType.startsWith("NE.")) {
            Arr_hrefFlags[Arr_hrefCnt] |= NOT_EQUAL;
          }
          // remove the operator from the string
          String trigVal = trigType.substring(3);
          // now parse what is left of the string buffer
          setDataParams(trigVal, 162);
          Arr_triggerType[Arr_hrefCnt] = dataType;
          Arr_triggerValue[Arr_hrefCnt] = dataValue;
          triggerable = true;
        }
        if (params.containsKey("href"+Arr_hrefCnt)) {
          String thenHrefString = params.get("href"+Arr_hrefCnt);
          hrefParser (thenHrefString, params);
          Arr_href[Arr_hrefCnt] = href;
          Arr_method[Arr_hrefCnt] = method;
          Arr_commType[Arr_hrefCnt] = commType;
          Arr_dataArgStr[Arr_hrefCnt] = dataArgStr;
          Arr_hrefCnt++;
        } else {
            throw new Exception ("Missing HREF in anchor");
        }
      }else{
      moreTriggers = false;
      }
    }
   }else{
      if (params.containsKey("href")) {
        String hrefString = params.get("href");
        hrefParser (hrefString, params);
        Arr_href[Arr_hrefCnt] = href;
        Arr_method[Arr_hrefCnt] = method;
        Arr_commType[Arr_hrefCnt] = commType;
        Arr_dataArgStr[Arr_hrefCnt] = dataArgStr;
        Arr_hrefFlags[Arr_hrefCnt] = flags;
        Arr_triggerType[Arr_hrefCnt] = 2;
        Arr_triggerValue[Arr_hrefCnt] = 0;
        Arr_hrefCnt++;
        triggerable = false;
      }else{
        throw new Exception ("Missing HREF in anchor");
      }
    }

   if (params.containsKey("else")) {
      String elseHrefString = params.get("else");
      // The else href is stored as the next hrefN entry and flagged ALWAYS, so it is the last
      // entry and always matches.
      params.put("href"+Arr_hrefCnt, elseHrefString);
      hrefParser (elseHrefString, params);
      Arr_href[Arr_hrefCnt] = href;
      Arr_method[Arr_hrefCnt] = method;
      Arr_commType[Arr_hrefCnt] = commType;
      Arr_dataArgStr[Arr_hrefCnt] = dataArgStr;
      Arr_triggerType[Arr_hrefCnt] = 2;
      Arr_triggerValue[Arr_hrefCnt] = 0;
      Arr_hrefFlags[Arr_hrefCnt] = ALWAYS;
      Arr_hrefCnt++;
   }
    if (params.containsKey("repeatdelay")) {
      Double DoubleLeft = new Double ((params.get("repeatdelay")).trim());
        ticksLeft = DoubleLeft.doubleValue();
    }

    if (params.containsKey("repeatrate")) {
      Double DoubleInit = new Double ((params.get("repeatrate")).trim());
      ticksInit = DoubleInit.doubleValue();
    }
    // Without a value attribute each href takes its data from its own argument string. With one,
    // only entry 0 gets the value.
    if (!(params.containsKey("value"))){
      for (int i=0; i<Arr_hrefCnt; i++) {
        if (Arr_dataArgStr[i] != null) {
          setDataParams(Arr_dataArgStr[i]);
          Arr_dataType[i] = dataType;
          Arr_dataValue[i] = dataValue;
          Arr_dataString[i] = dataString;
        }
      }
    }else{
      setDataParams((params.get("value")).trim());
      Arr_dataType[0] = dataType;
      Arr_dataValue[0] = dataValue;
      Arr_dataString[0] = dataString;
    }
    // trigger comparisons cannot be made against string data
    if (triggerable && (TriggerDataType == 5 || TriggerDataType == 10) ) {
        throw new Exception("Strings are not allowed as Trigger values.");
    }
    if (params.containsKey("ALPHACOLOR")) {
       alphaColor = Merlinator.colorTo24Bit(params.get("ALPHACOLOR"));// set transparency to alphaColor
       // USE_ALPHA makes getSDRAMUsage reserve width*height pixels, which is why the size must be
       // known before that is called.
       flags |= USE_ALPHA;																// set flag for later -- height & width must be set first
    }

    if (params.containsKey("value")) {
      setDataParams(((params.get("value")).trim()));// extract data type and value
    } else if (dataArgStr != null) {
      setDataParams(dataArgStr);
    }
    if (params.containsKey("INVISIBLE")) {
      String invStr = (params.get("INVISIBLE")).trim().toLowerCase(Locale.ENGLISH);
      if (invStr.equals("true")) {
        flags |= INVISIBLE;
      }
    }

			// system: upper-left corner is (0,0)... lower right is beyond
    if (h.containsKey("COORDS")) {
      // x2 and y2 are absolute corners and are turned into a width and a height. COORDS
      // "10,20,50,60" gives origin (10,20) and size 40x40. Zero or negative sizes are rejected.
      String coords = h.get("COORDS");				// here comes COORDS="x1,y1,x2,y2"
      StringTokenizer tok = new StringTokenizer(coords,",",false);
      if (tok.hasMoreTokens()) {
        String x1 = new String(tok.nextToken().trim());
        origin.x = Integer.parseInt(x1);
        if (tok.hasMoreTokens()) {
          String y1 = new String(tok.nextToken().trim());
          origin.y = Integer.parseInt(y1);
          if (tok.hasMoreTokens()) {
            String x2 = new String(tok.nextToken().trim());
            int rightx = Integer.parseInt(x2);
            rightx -= origin.x;
            if (rightx>0) {
              dim.setSize(rightx,0);
              if (tok.hasMoreTokens()) {
                String y2 = new String(tok.nextToken().trim());
                int boty = Integer.parseInt(y2);
                boty -= origin.y;
                if (boty>0) {
                  dim.setSize(dim.width,boty);
                } else {
                  throw (new Exception("Image map must have height>0 (COORD="+coords+")"));
                }
              } else {
                throw (new Exception("Incomplete attribute COORD="+coords));
              }
            } else {
              throw (new Exception("Image map must have width>0 (COORD="+coords+")"));
            }
          } else {
            throw (new Exception("Incomplete attribute COORD="+coords));
          }
        } else {
          throw (new Exception("Incomplete attribute COORD="+coords));
        }
      } else {
        throw (new Exception("Incomplete attribute COORD="+coords));
      }
    } else {
      throw (new Exception("Missing COORD=\"x1,y1,x2,y2\" in <AREA> tag."));
    }

   	// map position to represent on the ROM as an absolute position (texture)
    origin.x += bmp.getX();
    int bmpright = bmp.getX()+bmp.getDimension().width;
    if (origin.x > bmpright) {
      throw (new Exception ("Image map hotspot extends beyond image boundary"));
    }
    if (((origin.x)+dim.width)>bmpright) {
      throw (new Exception ("Image map hotspot extends beyond image boundary"));
    }
    origin.y += bmp.getY();
    int bmpbot = bmp.getY()+bmp.getDimension().height;
    if (origin.y > bmpbot) {
      throw (new Exception ("Image map hotspot extends beyond image boundary"));
    }
    if (((origin.y)+dim.height)>bmpbot) {
      throw (new Exception ("Image map hotspot extends beyond image boundary"));
    }

  }

  /**
   * "a,b" sets the initial and the remaining interval separately, and a single value sets both.
   * The comma must not be the first character, or the whole string is parsed as one number.
   * Setting a timeout turns off trigger behaviour.
   */
  public void setTimeout (String rate) {
    timeOut = true;
    triggerable = false;
    int comma = rate.indexOf(',');
    if (comma>0) {
      Double DoubleInit = new Double ((rate.substring(0,comma)).trim());
      ticksInit = DoubleInit.doubleValue();
      Double DoubleLeft = new Double ((rate.substring(comma+1)).trim());
      ticksLeft = DoubleLeft.doubleValue();
    }else{
      Double DoubleInit = new Double (rate.trim());
      ticksInit = DoubleInit.doubleValue();
      ticksLeft = ticksInit;
    }
  }

  // convert the object into the BBP anchor hotspot structure.
  @Override
  public Vector<Integer> toBytes(int Offset, Object o) {
    // Only widgets that are both displayable and ROMable are counted as parents, so parentCnt can
    // end below anchorObjects.size() and the unused tail of parents is never written.
    int[] parents = new int[anchorObjects.size()];
    int parentCnt = 0;
    // The anchor bounds start at 10000 and 0 so the first counted widget replaces them; they are
    // accumulated here but not written to the output.
    int anchorTop = 10000;
    int anchorLeft = 10000;
    int anchorRight = 0;
    int anchorBottom = 0;
    Vector<Integer> bytes= new Vector<Integer>();

    Enumeration<?> e = anchorObjects.elements();
    while (e.hasMoreElements()) {
      widget w = (widget)e.nextElement();
      if (w.isDisplayable() && w.isROMable()) {
        parents[parentCnt++] = w.getMyObj();
        int wLeft = w.getX();
        int wTop = w.getY();
        if (wLeft < anchorLeft) {
          anchorLeft = wLeft;
        }
        if (wTop < anchorTop) {
          anchorTop = wTop;
        }
        Dimension wdim = w.getDimension();
        int wRight = wLeft + wdim.width;
        int wBottom = wTop + wdim.height;
        if (wRight > anchorRight) {
          anchorRight = wRight;
        }
        if (wBottom > anchorBottom) {
          anchorBottom = wBottom;
        }
      }
    }
		// left X pos of hotspot
    bytes.addElement(new Integer(origin.x & 0xff));
    bytes.addElement(new Integer((origin.x >> 8) & 0xff));
		// top Y pos of hotspot
    bytes.addElement(new Integer((origin.y) & 0xff));
    bytes.addElement(new Integer((origin.y >> 8) & 0xff));
		// width and height of hotspot
    int dx = dim.width;
    bytes.addElement(new Integer((dx) & 0xff));
    bytes.addElement(new Integer((dx >> 8) & 0xff));
    int dy = dim.height;
    bytes.addElement(new Integer((dy) & 0xff));
    bytes.addElement(new Integer((dy >> 8) & 0xff));
    bytes.addElement(new Integer(actionFlags));
    bytes.addElement(new Integer(parentCnt));

			// times are written in 0.01 sec units
    double tif = ticksInit * 100;
    int ti = (int)tif;
    double tlf = ticksLeft * 100;
    int tl = (int)tlf;

    // The ticksLeft value is written twice, once as the running count and once as the reload
    // value, with ticksInit between them.
    bytes.addElement(new Integer((tl) & 0xff));		// Ticks
    bytes.addElement(new Integer((tl >> 8) & 0xff));
    bytes.addElement(new Integer((ti) & 0xff));		// ticksInit
    bytes.addElement(new Integer((ti >> 8) & 0xff));
    bytes.addElement(new Integer((tl) & 0xff));		// ticksLeft
    bytes.addElement(new Integer((tl >> 8) & 0xff));
    bytes.addElement(new Integer(alphaColor_useIR));
    bytes.addElement(new Integer(alphaColor_IR_Index));
    bytes.addElement(new Integer(0));
    bytes.addElement(new Integer(0));

    bytes.addElement(new Integer((alphaColor >> 0) & 0xff));						// alpha color
    bytes.addElement(new Integer((alphaColor >> 8) & 0xff));
    bytes.addElement(new Integer((alphaColor >> 16) & 0xff));
    bytes.addElement(new Integer((alphaColor >> 24) & 0xff));

		// number of HREFs for this hotspot
    bytes.addElement(new Integer((Arr_hrefCnt) & 0xff));
    bytes.addElement(new Integer((Arr_hrefCnt >> 8) & 0xff));

    bytes.addElement(new Integer(0));
    bytes.addElement(new Integer(0));

    // 4 for the parent pointer itself, then a 20 byte rescan entry and a 4 byte data header per href
    int parentPtr = Offset + bytes.size() + 4 +
                     (Arr_hrefCnt * 20) + Arr_hrefCnt * (4);
		int dataBytes = 0;
		for (int i=0; i<Arr_hrefCnt; i++) {
			// This sizing must match the data blocks written in the loop below, or the parent
			// pointer lands in the wrong place. Strings of 255 or more characters get two extra
			// length bytes there, counted here too.
			if (Arr_dataType[i] == 5) {
			   // A string block holds a length byte, the characters and a null, padded to a
			   // multiple of 4. A 5 character string takes 7 bytes plus 1 pad, so 8 in all.
			   dataBytes += (1 + Arr_dataString[i].length() + 1 + (Arr_dataString[i].length() >= 255 ? 2 : 0) + 3) & ~3;
			}else{
				dataBytes += 4;
			}
		}
		parentPtr += dataBytes;

    bytes.addElement(new Integer((parentPtr) & 0xff));
    bytes.addElement(new Integer((parentPtr >> 8) & 0xff));
    bytes.addElement(new Integer(0));			// add two bytes of alignment
    bytes.addElement(new Integer(0));


		int dBytes = 0;									// start data at end of header
		for (int i=0; i<Arr_hrefCnt; i++) {
    		bytes.addElement(new Integer(Arr_hrefFlags[i]));
    		bytes.addElement(new Integer(0));
    		bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));   // three byte align the bytes to double word
				bytes.addElement(new Integer((Arr_href[i]) & 0xff));
				bytes.addElement(new Integer((Arr_href[i] >> 8) & 0xff));
				bytes.addElement(new Integer((Arr_method[i])));
				bytes.addElement(new Integer((Arr_commType[i])));
        bytes.addElement(new Integer((Arr_triggerType[i])));	// add the dataType
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));   // three byte align the bytes to double word
        // TriggerDataType is set to 2 at construction and only an instance with string trigger
        // data would reach the zero-filled branch, which the constructor rejects when the area is
        // triggerable.
        if (TriggerDataType == 5) {
          bytes.addElement(new Integer(0));
          bytes.addElement(new Integer(0));
          bytes.addElement(new Integer(0));
          bytes.addElement(new Integer(0));
        }else{
          bytes.addElement(new Integer((Arr_triggerValue[i]) & 0xff));	// add trigger data
          bytes.addElement(new Integer((Arr_triggerValue[i] >> 8) & 0xff));
          bytes.addElement(new Integer(0));
          bytes.addElement(new Integer(0));
        }
			 // the next pointer will be the position of where this AnchorRescan data ends + rest of header off bitmap start pos
				int endRescanPos = 20*(Arr_hrefCnt-(i+1));
			 	// The extra 4 is this entry's own pointer field, which has not been appended yet
			 	// when bytes.size() is read.
			 	int dataPtr = Offset + bytes.size() + 4 + endRescanPos + dBytes;
        bytes.addElement(new Integer((dataPtr) & 0xff));
        bytes.addElement(new Integer((dataPtr >> 8) & 0xff));
        bytes.addElement(new Integer(0));			// data field is four bytes
        bytes.addElement(new Integer(0));
				dBytes += 4;
				// but the next pointer is dependent on the datatype...
				if (Arr_dataType[i] == 5) {
					dBytes += (1 + Arr_dataString[i].length() + 1 + (Arr_dataString[i].length() >= 255 ? 2 : 0) + 3) & ~3;
				}else{
					dBytes += 4;
				}
		}

		for (int i=0; i<Arr_hrefCnt; i++) {						// now put the actual area map values.
  		bytes.addElement(new Integer(Arr_dataType[i]));	// add the dataType
  		bytes.addElement(new Integer(0));
  		bytes.addElement(new Integer(0xff));			// index, initialized to special value
      bytes.addElement(new Integer(255));

			if (Arr_dataType[i] == 5) {
				// Lengths of 255 or more are written as the marker byte 255 followed by a 16 bit
				// little-endian length.
				if (Arr_dataString[i].length() >= 255) {
					int tmpCount = Arr_dataString[i].length();
					bytes.addElement(new Integer(255));
          bytes.addElement(tmpCount & 0xff);
          bytes.addElement((tmpCount >> 8) & 0xff);
				}else{
					bytes.addElement(new Integer(Arr_dataString[i].length()));	// add the length
				}

				// Each char is written as one value, so characters above 0xff do not fit in one
				// byte.
				for (int pos=0; pos<Arr_dataString[i].length(); pos++) {				// this will add each letter of the string assuming it is one mem loc per character
  					bytes.addElement(new Integer((Arr_dataString[i]).charAt(pos)));
				}
  			bytes.addElement(new Integer(0));					// terminate the string with a null

					int tmpLength = Arr_dataString[i].length()+1+1;			 // add 1 for null and one for length byte
					if (Arr_dataString[i].length() >= 255) {
					  tmpLength += 2;
					}

					// Pads the string block to a 4 byte boundary. A 3 character string takes 3 + 2
					// = 5 bytes and gets 3 pad bytes.
					while ((tmpLength & 0x3) != 0) {				// make sure it is a long word multiple
						bytes.addElement(new Integer(0));
						tmpLength++;
					}

			}else{
				int data = (int)((Arr_dataValue[i]));
		    bytes.addElement(new Integer((data >> 0) & 0xff));
		    bytes.addElement(new Integer((data >> 8) & 0xff));
		    bytes.addElement(new Integer((data >> 16) & 0xff));
		    bytes.addElement(new Integer((data >> 24) & 0xff));
			}
		}


		if (parentCnt>0) {										// add all the parents bitmap addresses
  		int pCnt = 0;
			for (int i = 0; i<parentCnt; i++) {
    		bytes.addElement(new Integer((parents[i]) & 0xff));
    		bytes.addElement(new Integer((parents[i] >> 8) & 0xff));
				pCnt += 2;
			}
			// Each parent address is 2 bytes, so an odd parent count gets 2 pad bytes to keep the
			// list 4 byte aligned.
			while ((pCnt & 0x3) != 0) {				// make sure it is a long word multiple
				bytes.addElement(new Integer(0));
				pCnt++;
			}
		}

 		return bytes;
	}

  @Override
  public int getSDRAMUsage(int colorDepth) {
	if (((flags & USE_ALPHA) == USE_ALPHA)){
      return (dim.width*dim.height*(colorDepth/8));
	}else{
      return (0);
	}
  }

  @Override
  public boolean hasUnresolvedHref() {
    for (int i=0; i<Arr_hrefCnt; i++) {
      // 61166 marks an href whose target is not resolved yet; setHref replaces only the first such
      // entry.
      if (Arr_href[i] == 61166) {   // forward-declared href
        return (true);
      }
    }
    return (false);
  }

  @Override
  public int getMyMethod() {
    for (int i=0; i<Arr_hrefCnt; i++) {
      if (Arr_href[i] == 61166) {
        return(Arr_method[i]);
      }
    }
    return(0);
  }

  @Override
  public String getHrefName() {
    String hrefStr = "";
    for (int i=0; i<Arr_hrefCnt; i++) {
      if (Arr_href[i] == 61166) {
        // The name always comes from the top-level href, whichever entry is the unresolved one.
        // "amulet:document.foo.bar" gives "foo", and the text after the first dot counts even when
        // the prefix check was done on the lower-case copy.
        if (params.containsKey("href")) {
						hrefStr = (params.get("href"));
        }
				String lowString = hrefStr.toLowerCase(Locale.ENGLISH);
				if (lowString.startsWith("amulet:document.")) {
	  			int nameStart = hrefStr.indexOf(".")+1;
	  			int nameEnd = hrefStr.indexOf(".",nameStart);
	    		if (nameEnd != -1) {
		  		  return (hrefStr.substring(nameStart,nameEnd));
		      }else{
		  			return (hrefStr.substring(nameStart));
					}
				}else{
      		return ("noName");
				}
      }
    }
    return ("noName");
  }

  @Override
  public void setHref (int href) {
    for (int i=0; i<Arr_hrefCnt; i++) {
      if (Arr_href[i] == 61166) {
        Arr_href[i] = href;
        return;
      }
    }
  }

  @Override
  public boolean objNameMatch (String name, int IWCMethod) {
    // Areas with onvar, and areas without a timeout, refuse to match by name for these method
    // codes.
    if (onVarAble) {
      if (IWCMethod == 65557) {
        return false;
      }else if (IWCMethod == 131093) {
        return false;
      }else if (IWCMethod == 65555) {
        return false;
      }else if (IWCMethod == 65544) {
        return false;
      }
    }
    if (!timeOut) {
      if (IWCMethod == 20) {
        return false;
      }else if (IWCMethod == 169) {
        return false;
      }
    }
    if ((params.containsKey("NAME")) && (params.get("NAME").trim()).equals(name)) {
      return true;
    } else {
      return false;
    }
  }

  @Override
   public Integer UIObjectKind() {
    // A timeout takes precedence over triggers when choosing the object kind.
    if (timeOut) {
	  objectType = "Area Map";
      return (new Integer(widget.uiAnchorTimerObj));
    } else if (triggerable) {
	  objectType = "Area Map";
      return (new Integer(widget.uiAnchorTriggerObj));
    } else {
	  objectType = "Area Map";
      return (new Integer(widget.uiAnchorObj));
    }
  }
}
