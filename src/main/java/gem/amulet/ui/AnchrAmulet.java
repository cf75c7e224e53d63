package gem.amulet.ui;

import gem.Merlinator;
import gem.VectorString;

import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class AnchrAmulet extends GhostControlWidget
{
	// Default repeat times
	private static double ticksInitDefault = 0.0;
	private static double ticksLeftDefault = 0.0;

	private static int EQUAL_TO = 0; // bit 0 == 0
	private static int GREATER_THAN = 2; // bit 1
	private static int LESS_THAN = 4; // bit 2
	private static int ALWAYS = 8; // bit 3
	private static int NOT_EQUAL = 16;

	private static int USE_ALPHA =   128;

	private static final int TIMEOUT_NO_COMM = 1;
	private static final int TIMEOUT_NO_TOUCH = 2;
	private static final int INSTANT_HIT = 16;
	private static final int DUAL_ACTION = 32;

	private int alphaColor;
	private int alphaColorUseIr = 0;
	private int alphaColorIrIndex;

	private Vector<?> anchorObjects = new Vector();
	private int flags = 0;
	private int actionFlags = 0;

	private boolean onVarAble = false;
	private boolean triggerable = false;
	private boolean timeOut =  false;

	private String hrefArgStrs[] = new String[256];

	private int dataTypes[] = new int[256];
	private int dataValues[] = new int[256];
	private String dataStrings[] = new String[256];

	private int hrefs[] = new int[256];
	private int methods[] = new int[256];
	private int commTypes[] = new int[256];
	private int triggerTypes[] = new int[256];
	private int triggerValues[] = new int[256];
	private String triggerStrings[] = new String[256];
	private int hrefFlags[] = new int[256];
	private int hrefCount = 0;

	private double ticksInit = ticksInitDefault;
	private double ticksLeft = ticksLeftDefault;

  /**
   * Constructor method.
   */
  public AnchrAmulet(Hashtable<String, String> h, int bgColor) throws Exception
	{
    // clone the paramlist
    params = (Hashtable<String, String>)h.clone();

    // set generic characteristics
    genericWidgetSetup();

    // set my height/width (in pixels)
    dim = new Dimension(0,0);

		if (params.containsKey("onvar"))
      onVarAble = true;
    else
      onVarAble = false;

    // check execute action type (hit, dual action, or normal)
    if (params.containsKey("executeon"))
		{
      // any other executeon value indicates normal action
      String executeStr = params.get("executeon");
			executeStr = executeStr.trim().toLowerCase(Locale.ENGLISH);

			if (executeStr.equals("hit"))
				actionFlags |= INSTANT_HIT;
      else if (executeStr.equals("both"))
        actionFlags |= DUAL_ACTION;
		}

    // retain support for dualaction
    if (params.containsKey("dualaction"))
    {
      String dualStr = params.get("dualaction");
      dualStr = dualStr.trim().toLowerCase(Locale.ENGLISH);
      if (dualStr.equals("true"))
        actionFlags |= DUAL_ACTION;
    }

    // check timeout type
		if (params.containsKey("timeout"))
    {
      String timeoutStr = params.get("timeout");
      timeoutStr = timeoutStr.trim().toLowerCase(Locale.ENGLISH);

      if (timeoutStr.equals("no_touch"))
        actionFlags |= TIMEOUT_NO_TOUCH;
      else if (timeoutStr.equals("no_comm"))
        actionFlags |= TIMEOUT_NO_COMM;
    }

		// check to see if we use alpha
		if (params.containsKey("alphacolor"))
      {
        String clrStr = params.get("alphacolor");
        clrStr = clrStr.trim().toLowerCase(Locale.ENGLISH);

        if (clrStr.startsWith("amulet:internalram.color"))
          {
            alphaColorUseIr = 0xFF;
            alphaColorIrIndex = getArgumentInt(clrStr, 0);
          }
        else
          {
            alphaColor = Merlinator.colorTo24Bit(params.get("alphacolor"));
          }
        flags |= USE_ALPHA;
      }
		else
      {
        // default to background color
        alphaColor = bgColor;
      }

    // figure out some important information
    if (params.containsKey("trigger0"))
		{
      // get trigger info
			boolean moreTriggers = true;

      // Triggers must be numbered from 0 without gaps; the scan stops at the first missing trigger
      // index. Each present trigger needs a matching href of the same index or construction fails.
      // More than 256 entries overflow the arrays.
      while (moreTriggers)
      {
        // get triggering variable values/references
        if (params.containsKey("trigger"+hrefCount))
        {
          // A NULL trigger still consumes an href slot but clears triggerable, even if earlier
          // triggers set it.
          if ((params.get("trigger"+hrefCount)).equalsIgnoreCase("NULL"))
            triggerable = false;
          else if ((params.get("trigger"+hrefCount)).equalsIgnoreCase("eq.NULL"))
            triggerable = false;
          else
          {
            String trigType = (params.get("trigger"+hrefCount));
            trigType = trigType.toUpperCase(Locale.ENGLISH);

            if (trigType.startsWith("EQ."))
              hrefFlags[hrefCount] = hrefFlags[hrefCount] | EQUAL_TO;
            else if (trigType.startsWith("LT."))
              hrefFlags[hrefCount] = hrefFlags[hrefCount] | LESS_THAN;
            else if (trigType.startsWith("GT."))
              hrefFlags[hrefCount] = hrefFlags[hrefCount] | GREATER_THAN;
            else if (trigType.startsWith("NE."))
              hrefFlags[hrefCount] = hrefFlags[hrefCount] | NOT_EQUAL;

            // Re-read without upper-casing so the argument after the three character prefix keeps
            // its case. A trigger shorter than three characters throws here.
            trigType = (params.get("trigger"+hrefCount));

						// get arg string
						String trigVal = trigType.substring(3);

            // void trigger values are treated as integer triggers
            setDataParams(trigVal, 162);
            // Type 5 values are stored as type 3 triggers, which the byte writer emits as string
            // pointers.
            if (dataType == 5)
              dataType = 3;

            triggerTypes[hrefCount] = dataType;
						triggerValues[hrefCount] = dataValue;
            triggerStrings[hrefCount] = dataString;

            triggerable = true;
          }

          // get any trigger hrefs and stuff
          if (params.containsKey("href"+hrefCount))
          {
            String thenHrefString = (params.get("href"+hrefCount));
            hrefParser(thenHrefString, params);
            hrefs[hrefCount] = href;
            methods[hrefCount] = method;
            commTypes[hrefCount] = commType;
            hrefArgStrs[hrefCount] = dataArgStr;
            hrefCount++;
          }
          else
            throw new Exception("Missing HREF in anchor");
        }
        else
          moreTriggers = false;
      }
    }
    else if (params.containsKey("href0"))
		{
      // get href0
      String thenHrefString = (params.get("href0"));
			hrefParser(thenHrefString, params);
      hrefs[hrefCount] = href;
      methods[hrefCount] = method;
      commTypes[hrefCount] = commType;
      hrefArgStrs[hrefCount] = dataArgStr;
			// With no triggers, the single href carries the widget flags, so USE_ALPHA ends up in
			// its entry.
			hrefFlags[hrefCount] = flags;
			triggerTypes[hrefCount] = 2;
      triggerValues[hrefCount] = 0;

      hrefCount++;
      triggerable = false;
    }
    else
      throw new Exception("Missing HREF in anchor");

    // if we've got else, then we use it
    if (params.containsKey("else"))
    {
      // get else
			String elseHrefString = (params.get("else"));

			// add to params so we set href args
			params.put("href"+hrefCount, elseHrefString);
			hrefParser(elseHrefString, params);
      hrefs[hrefCount] = href;
			methods[hrefCount] = method;
			commTypes[hrefCount] = commType;
			hrefArgStrs[hrefCount] = dataArgStr;

			// set trigger conditions
			triggerTypes[hrefCount] = 2;
      triggerValues[hrefCount] = 0;
			// The else branch is appended last with ALWAYS, after every conditional trigger.
			hrefFlags[hrefCount] = ALWAYS;

			// up count
      hrefCount++;
    }

    // check for repeat delay
		if (params.containsKey("repeatdelay"))
		{
      Double doubleLeft = new Double(params.get("repeatdelay").trim());
			ticksLeft = doubleLeft.doubleValue();
      timeOut = true;
    }

    // check for repeat rate
    if (params.containsKey("repeatrate"))
    {
			Double doubleInit = new Double(params.get("repeatrate").trim());
			ticksInit = doubleInit.doubleValue();
      timeOut = true;
    }

    // must set value arrays before going further
    if (params.containsKey("value"))
    {
      // A value parameter fills only entry 0; the other entries keep type 0 and value 0.
      setDataParams(params.get("value").trim());
      dataTypes[0] = dataType;
      dataValues[0] = dataValue;
      dataStrings[0] = dataString;
    }
		else
    {
			for (int i=0; i<hrefCount; i++)
      {
        if (hrefArgStrs[i] != null)
        {
          setDataParams(hrefArgStrs[i], methods[i]);
          dataTypes[i] = dataType;
          dataValues[i] = dataValue;
          dataStrings[i] = dataString;
        }
        else
        {
          dataTypes[i] = 2;
          dataValues[i] = 0;
          dataStrings[i] = "";
        }
      }
    }
  }

  public void setTimeout(String rate)
  {
    // right now, this will always take over the repeat rate
    timeOut = true;
    triggerable = false;

    // check to see if we also have a repeat delay
    int comma = rate.indexOf(',');
    // With "init,left" both times are set; a leading comma (index 0) falls to the single-value
    // branch and fails to parse.
    if (comma > 0)
    {
      Double doubleInit = new Double(rate.substring(0,comma).trim());
			ticksInit = doubleInit.doubleValue();

			Double doubleLeft = new Double(rate.substring(comma+1).trim());
			ticksLeft = doubleLeft.doubleValue();
    }
    else
    {
			Double doubleInit = new Double(rate.trim());
      ticksInit = doubleInit.doubleValue();
			// A single value uses the same time for rate and delay.
			ticksLeft = ticksInit;
    }
  }

  public void setAnchorObjects(Vector<?> anchorObjects)
  {
    // Copies the vector so later changes to the caller's list do not alter the emitted parent
    // list.
    this.anchorObjects = (Vector)anchorObjects.clone();
  }

	/**
	 * Prints an ANC structure in DBL format.
	 */
  @Override
  public VectorString toBytesLink(int Offset, Object o)
  {
		// adjust offset for lnk information
		int newOff = Offset + 8;

		// set up local vars
  	Vector<Integer> bytes = new Vector<Integer>();
  	StringBuffer sb = new StringBuffer();
    // Sized for every anchor object; only the displayable, ROMable ones are stored and counted in
    // parentCnt.
    int[] parents = new int[anchorObjects.size()];
    int parentCnt = 0;

    // determine origin and dimension based on anchoring widgets
    int anchorTop = 10000;
    int anchorLeft = 10000;
    int anchorRight = 0;
    int anchorBottom = 0;

    Enumeration<?> e = anchorObjects.elements();
    while (e.hasMoreElements())
    {
			widget w = (widget)e.nextElement();

      // only look at displayable, ROMable widgets
      if (w.isDisplayable() && w.isROMable())
      {
        parents[parentCnt++] = w.getMyObj();

        int wLeft = w.getX();
        int wTop = w.getY();

        if (wLeft < anchorLeft) anchorLeft = wLeft;
        if (wTop < anchorTop) anchorTop = wTop;

        Dimension wdim = w.getDimension();
        int wRight = wLeft + wdim.width;
        int wBottom = wTop + wdim.height;

        if (wRight > anchorRight) anchorRight = wRight;
        if (wBottom > anchorBottom) anchorBottom = wBottom;
      }
    }

		// catch scenario where we don't have any anchored widgets
    if (anchorLeft < 10000)
			origin.x = anchorLeft;
    else
      origin.x = 0;

    if (anchorTop < 10000)
			origin.y = anchorTop;
    else
      origin.y = 0;

    // With no displayable, ROMable anchor widgets both edges stay 0 and the origin is 0, giving a
    // 0 by 0 size. The 10000 sentinel means coordinates at or above it are treated as absent.
    dim.setSize(anchorRight - origin.x, anchorBottom - origin.y);

    // dump out origin and dimension
    bytes.addElement(new Integer(((origin.x>>0)&0xFF)));
  	bytes.addElement(new Integer(((origin.x>>8)&0xFF)));
  	bytes.addElement(new Integer(((origin.y>>0)&0xFF)));
  	bytes.addElement(new Integer(((origin.y>>8)&0xFF)));
		bytes.addElement(new Integer(((dim.width>>0)&0xFF)));
  	bytes.addElement(new Integer(((dim.width>>8)&0xFF)));
  	bytes.addElement(new Integer(((dim.height>>0)&0xFF)));
  	bytes.addElement(new Integer(((dim.height>>8)&0xFF)));

		// update region, same as origin and dimension
		bytes.addElement(new Integer(((origin.x>>0)&0xFF)));
  	bytes.addElement(new Integer(((origin.x>>8)&0xFF)));
  	bytes.addElement(new Integer(((origin.y>>0)&0xFF)));
  	bytes.addElement(new Integer(((origin.y>>8)&0xFF)));
		bytes.addElement(new Integer(((dim.width>>0)&0xFF)));
  	bytes.addElement(new Integer(((dim.width>>8)&0xFF)));
  	bytes.addElement(new Integer(((dim.height>>0)&0xFF)));
  	bytes.addElement(new Integer(((dim.height>>8)&0xFF)));

  	bytes.addElement(new Integer(((myObjNum>>0)&0xFF)));
  	bytes.addElement(new Integer(((myObjNum>>8)&0xFF)));
		bytes.addElement(new Integer(((widgetFlags>>0)&0xFF)));
  	bytes.addElement(new Integer(((widgetFlags>>8)&0xFF)));
		bytes.addElement(new Integer(opacity));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(actionFlags));
		bytes.addElement(new Integer(parentCnt));
		// Repeat times are stored in hundredths, truncated, and written as 16 bits; 1.5 becomes
		// 150. Values of 655.36 or more wrap.
		double tif = ticksInit * 100.;
		int ti = (int)tif;
		double tlf = ticksLeft * 100.;
		int tl = (int)tlf;
		// The repeat delay is written twice, around the repeat rate.
		bytes.addElement(new Integer(((tl>>0)&0xFF)));
  	bytes.addElement(new Integer(((tl>>8)&0xFF)));
		bytes.addElement(new Integer(((ti>>0)&0xFF)));
  	bytes.addElement(new Integer(((ti>>8)&0xFF)));
		bytes.addElement(new Integer(((tl>>0)&0xFF)));
  	bytes.addElement(new Integer(((tl>>8)&0xFF)));
		bytes.addElement(new Integer(alphaColorUseIr));
    bytes.addElement(new Integer(alphaColorIrIndex));
    bytes.addElement(new Integer(0));
    bytes.addElement(new Integer(0));
		bytes.addElement(new Integer(((alphaColor>>0)&0xFF)));
		bytes.addElement(new Integer(((alphaColor>>8)&0xFF)));
		bytes.addElement(new Integer(((alphaColor>>16)&0xFF)));
		bytes.addElement(new Integer(((alphaColor>>24)&0xFF)));
		bytes.addElement(new Integer(((hrefCount>>0)&0xFF)));
		bytes.addElement(new Integer(((hrefCount>>8)&0xFF)));
		bytes.addElement(new Integer(((hrefCount>>16)&0xFF)));
		bytes.addElement(new Integer(((hrefCount>>24)&0xFF)));

		// create and dump out parent and 
		// data ptrs using relative offsets
		int parentPtr = Offset + bytes.size() + 4 + (hrefCount*20);
		int dataBytes = 0;
		for (int i=0; i<hrefCount; i++)
    {
      if (dataTypes[i] == 5)
      {
        // short string handling:
        // strings shorter than 255 bytes carry a one byte
        // length; longer ones carry 0xFF followed by the
        // length as two bytes

        byte[] dataStringBytes = getUTF8Bytes(dataStrings[i]);

				// Must match the bytes written in the type/value loop below: one length byte, the
				// UTF-8 bytes and a terminator, plus two bytes more when the FF length escape is
				// used. For a 5 byte string: 1+5+1 = 7, padded by 1 to 8.
				dataBytes =  dataBytes + 1+dataStringBytes.length+1;
        if (dataStringBytes.length >= 255)
          dataBytes += 2; // add for short string FF + length hack

				// Padding is computed from 1+length+1 plus the two escape bytes when used, so it
				// agrees with the writer, which also starts tmpLength at 1 and adds 2 for the
				// escape. Any change here must be mirrored in the writer loop and in dBytes below.
				dataBytes += (4 - ((1+dataStringBytes.length+1+(dataStringBytes.length >= 255 ? 2 : 0)) & 3)) & 3;
			}
			else
				dataBytes = dataBytes + 4;
			// Every data entry also carries a 4 byte header: type, a zero byte and two 255 bytes.
			dataBytes = dataBytes + 4;
		}

		parentPtr = parentPtr + dataBytes;
  	bytes.addElement(new Integer(((parentPtr>>0)&0xFF)));
  	bytes.addElement(new Integer(((parentPtr>>8)&0xFF)));
  	bytes.addElement(new Integer(((parentPtr>>16)&0xFF)));
  	bytes.addElement(new Integer(((parentPtr>>24)&0xFF)));

		// and now the fun one; href parms
		int hrefTableBytes, dataPtr, strTrigPtr;
    int dBytes=0, strTrigBytes=0;
		for (int i=0; i<hrefCount; i++)
		{
			bytes.addElement(new Integer(hrefFlags[i]));
			bytes.addElement(new Integer(0));
			bytes.addElement(new Integer(0));
			bytes.addElement(new Integer(0));

      // if necessary, throw in an .anc entry for
      // svg hrefs with <string> args
      if (methods[i] == 157 &&
          hrefArgStrs[i] != null)
        {
          // Records the absolute byte position of this href's address field (after the 8 byte link
          // header) next to its string argument, one line per such href.
          sb.append((newOff + bytes.size()) + "=" + hrefArgStrs[i] + "\r\n");
        }

      bytes.addElement(new Integer(((hrefs[i]>>0)&0xFF)));
			bytes.addElement(new Integer(((hrefs[i]>>8)&0xFF)));
			bytes.addElement(new Integer(methods[i]));
			bytes.addElement(new Integer(commTypes[i]));

			// trigger type
			bytes.addElement(new Integer(triggerTypes[i]));
			bytes.addElement(new Integer(0));
			bytes.addElement(new Integer(0));
			bytes.addElement(new Integer(0));

      if (triggerTypes[i] == 3) // STRING_TRIGGER
      {
        // dump the actual string out at the end!!
        byte[] triggerStringBytes = getUTF8Bytes(triggerStrings[i]);

        // the trigger strings follow the data section and the
        // parent list, in the same order as the triggers
        strTrigPtr = Offset + bytes.size() + 4 + 4 +
                   (20 * (hrefCount-(i+1))) + dataBytes + (parentCnt*2);

        strTrigPtr += strTrigBytes;

        // Each trigger string takes its UTF-8 bytes plus one terminator, with no padding, so
        // pointers stay valid only if the string dump at the end writes them in this same order.
        strTrigBytes = strTrigBytes + triggerStringBytes.length + 1;

        // encode the string pointer
        bytes.addElement(new Integer(((strTrigPtr>>0)&0xFF)));
        bytes.addElement(new Integer(((strTrigPtr>>8)&0xFF)));
        bytes.addElement(new Integer(((strTrigPtr>>16)&0xFF)));
        bytes.addElement(new Integer(((strTrigPtr>>24)&0xFF)));
      }
      else
      {
			  // integer use of trigger value
        bytes.addElement(new Integer(((triggerValues[i]>>0)&0xFF)));
			  bytes.addElement(new Integer(((triggerValues[i]>>8)&0xFF)));
			  bytes.addElement(new Integer(((triggerValues[i]>>16)&0xFF)));
			  bytes.addElement(new Integer(((triggerValues[i]>>24)&0xFF)));
      }

			hrefTableBytes = 20 * (hrefCount-(i+1));
			// Points at this entry's record in the data section: past this 4 byte pointer, the
			// rest of the href table, and the data records already counted in dBytes.
			dataPtr = Offset + bytes.size() + 4 + hrefTableBytes + dBytes;

			// encode the data pointer
  		bytes.addElement(new Integer(((dataPtr>>0)&0xFF)));
  		bytes.addElement(new Integer(((dataPtr>>8)&0xFF)));
  		bytes.addElement(new Integer(((dataPtr>>16)&0xFF)));
  		bytes.addElement(new Integer(((dataPtr>>24)&0xFF)));

      // dBytes repeats the per-entry sizing used for dataBytes above; both must agree or the data
      // pointers drift from the written records.
      dBytes += 4;

      // strings take length, bytes, terminator and padding
			// (see the size calculation above)
			if (dataTypes[i] == 5)
      {
        byte[] dataStringBytes = getUTF8Bytes(dataStrings[i]);

        dBytes = dBytes + 1+dataStringBytes.length+1;

        if (dataStringBytes.length >= 255)
          dBytes += 2; // add for hack

        dBytes += (4 - ((1+dataStringBytes.length+1+(dataStringBytes.length >= 255 ? 2 : 0)) & 3)) & 3;
      }
      else
      	dBytes += 4;

    }

    // dump out the 'type' and 'value'
		for (int i=0; i<hrefCount; i++)
    {
      // dump type, token, and two pad bytes
    	bytes.addElement(new Integer(dataTypes[i]));
			bytes.addElement(new Integer(0));
			bytes.addElement(new Integer(255));
			bytes.addElement(new Integer(255));

      if (dataTypes[i] == 5)
      {
        // note that the data string is already set without quotes

        // write out in UTF-8, with length or FF+length
        // for oversized strings

        byte[] dataStringBytes = getUTF8Bytes(dataStrings[i]);

        // Counts from 1 for the length byte; the escape adds two more, so padding here matches the
        // size calculation above.
        int tmpLength = 1;
        if (dataStringBytes.length >= 255)
        {
          int tmpCount  = dataStringBytes.length;
          bytes.addElement(new Integer(255));
          // Lengths of 255 or more are written as FF then the length as two little-endian bytes,
          // so only lengths up to 65535 survive.
          bytes.addElement(tmpCount & 0xFF);
          bytes.addElement((tmpCount >> 8) & 0xFF);
          tmpLength += 2;
        }
        else
          bytes.addElement(new Integer(dataStringBytes.length));

        for (int pos = 0; pos < dataStringBytes.length; pos++)
        {
          bytes.addElement(new Integer((int)dataStringBytes[pos]));
          tmpLength++;
        }

        // NULL terminator
    		bytes.addElement(new Integer(0));
        tmpLength += 1;

        // dump out the requisite number of 0s to align
				// to the next 4 byte boundary

		    while ((tmpLength & 3) != 0)
        {
          bytes.addElement(new Integer(0));
          tmpLength += 1;
        }

      }
      else
      {
        // dump the integer data
    	  bytes.addElement(new Integer(((dataValues[i]>>0)&0xFF)));
  		  bytes.addElement(new Integer(((dataValues[i]>>8)&0xFF)));
  		  bytes.addElement(new Integer(((dataValues[i]>>16)&0xFF)));
  		  bytes.addElement(new Integer(((dataValues[i]>>24)&0xFF)));
      }
    }

    // dump out parent widget list
		if (parentCnt > 0)
		{
      for (int i=0; i<parentCnt; i++)
			{
			  bytes.addElement(new Integer(((parents[i]>>0)&0xFF)));
  			bytes.addElement(new Integer(((parents[i]>>8)&0xFF)));
			}
		}

    // now dump out the actual trigger strings (if any)
		// in the same order of the triggers
    for (int i=0; i<hrefCount; i++)
    {
      if (triggerTypes[i] == 3) // STRING_TRIGGER
      {
        // note that the string is already set
        // without quotes
        byte[] triggerStringBytes = getUTF8Bytes(triggerStrings[i]);

        for (int pos = 0; pos < triggerStringBytes.length; pos++)
          bytes.addElement(new Integer((int)triggerStringBytes[pos]));

        // null termination
			  bytes.addElement(new Integer(0));
      }
    }

		// dump out the requisite number of 0s to align
		// to the next 4 byte boundary. Should be 0
		// to 3 bytes
		int pFill = Offset + bytes.size();
		// Pads so the next structure starts on a 4 byte boundary of the absolute offset, giving 0
		// to 3 zero bytes.
		while ((pFill & 3) != 0)
    {
      bytes.addElement(new Integer(0));
      pFill++;
    }

  	return new VectorString(bytes, sb.toString());
	}

	/**
	 * Returns # of SDRAM bytes needed by this widget.
	 */
	@Override
	public int getSDRAMUsage(int colorDepth)
	{
		// if alpha, consumes w*h worth of bytes at colordepth
    if ((flags & USE_ALPHA) == USE_ALPHA)
			return dim.width * dim.height * (colorDepth / 8);
		else return 0;
	}

  @Override
  public boolean hasUnresolvedHref()
  {
    for (int i=0; i<hrefCount; i++)
      if (hrefs[i] == 61166)
        return true;

    return false;
  }

  @Override
  public int getMyMethod()
  {
    for (int i=0; i<hrefCount; i++)
      if (hrefs[i] == 61166)
        return methods[i];

    return 0;
  }

  @Override
  public String getHrefName()
  {
    String hrefStr = "";

    for (int i=0; i<hrefCount; i++)
      if (hrefs[i] == 61166)
      {
        if (params.containsKey("href" + i))
  	     hrefStr = params.get("href" + i);

        String lowString = hrefStr.toLowerCase(Locale.ENGLISH);
        if (lowString.startsWith("amulet:document."))
        {
          // The name is the text between the first and second dots, or the rest of the string when
          // there is no second dot.
          int nameStart = hrefStr.indexOf(".") + 1;
          int nameEnd = hrefStr.indexOf(".", nameStart);

          if (nameEnd != -1)
            return hrefStr.substring(nameStart, nameEnd);
          else
            return hrefStr.substring(nameStart);
        }
        else
          return "noName";
      }

    return "noName";
  }

  @Override
  public void setHref(int href)
  {
    for (int i=0; i<hrefCount; i++)
      if (hrefs[i] == 61166)
      {
        hrefs[i] = href;
        break;
      }
  }

	@Override
	public boolean objNameMatch(String name, int IWCMethod)
  {
    // just don't allow dpy ops for onvar widgets
    // or timeout ops for anchors with no timeouts
    if (onVarAble)
      if (IWCMethod == 65557)
        return false;
      else if (IWCMethod == 131093)
        return false;
      else if (IWCMethod == 65555)
        return false;
      else if (IWCMethod == 65544)
        return false;

    if (!timeOut)
      if (IWCMethod == 20)
        return false;
      else if (IWCMethod == 169)
        return false;

    if (params.containsKey("NAME"))
    {
      String hrefStr = params.get("NAME");
      hrefStr = hrefStr.trim();

      // The NAME parameter is compared exactly and case-sensitively after trimming.
      if (hrefStr.equals(name))
        return true;
      else
        return false;
    }
    else
      return false;
  }

	/**
	 * Returns a UIOBJECT symbol that indicates a particular widget's type/kind.
	 */
	@Override
	public Integer UIObjectKind()
	{
    // Timeouts take precedence over triggers when choosing the object kind.
    if (timeOut)
    {
      objectType = "Meta Object";
      return new Integer(widget.uiAnchorTimerObj);
    }
    else if (triggerable)
    {
      objectType = "Meta Object";
      return new Integer(widget.uiAnchorTriggerObj);
    }
    else
    {
      objectType = "Anchor";
      return new Integer(widget.uiAnchorObj);
    }
	}

	/**
	 * Returns whether or not the widget is displayable.
	 */
	@Override
	public boolean isDisplayable()
	{
		// anchors are not displayable objects, per se
		return false;
	}
}
