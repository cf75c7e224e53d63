package gem.amulet.ui;

import gem.Merlinator;
import gem.VectorString;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * String field widget: parses a printf-style format and an option list from the parameters, then
 * lays out its headers, buffers and strings in toBytesLink.
 */
public class StringFldAmulet extends VisibleViewWidget{

	private static final int translate = 0x01;
	private static final int leftJustify = 0x02;
	private static final int use_abcC = 0x04;
	private static final int updateNow = 0x80;

	//String Field fields
	private int alignFlags = 0;			// Alignment Flags
	private int borderWidth = 0; 		// Border Width
	private int borderColor = Merlinator.initColorTo24Bit("black");
	private String checkFormat;
	private int canvasHeight = 0; 		// Canvas Height
	private int canvasWidth = 0; 		// Canvas Width
	private int current = 0xFFFF; 			// 1 -> Current Selection
	private int currentIndex = 0;
	private int currentStrPtr = 0xFFFF; 	// 1 -> Pointer to Current String (0xFFFF when not specified)
	private char delimiter = ','; 		// 1 -> Delimiter
	private int escIndex; 				// 1 -> Escape Index
	private char equalSign = '='; 		// 1 -> Equal Sign
	private int fillColor;
	private int fillColorAlt;
	private int fontColorAlt;
	private int flagByte = updateNow; 	// 1 -> Flags
	private String formatLabel;
	private String[] optionStrings; 	// [x] -> Text of each option
	private int precision = 25; 		// 2 -> Precision for floating point data, length of string
	private int stringCount = 0; 		// 1 -> # of Strings in options, String_cnt
	private int[] stringValue; 			// [x] -> Intrinsic values of options
	private int stringWidth = 0; 		// 2 -> String Field Width for floating point data
	private int fontColor_useIR=0,fontColor_IR_Index;
	private int borderColor_useIR=0,borderColor_IR_Index;
	private int fillColor_useIR=0,fillColor_IR_Index;
	private int fillColorAlt_useIR=0,fillColorAlt_IR_Index;
	private int fontColorAlt_useIR=0,fontColorAlt_IR_Index;

	private static final int MAX_PRECISION	=	1000;
	private static final int MAX_WIDTH			=	1000;

	public StringFldAmulet(Hashtable<String,String> h,int bgColor) throws Exception{
		// set params
		params = (Hashtable<String, String>) h.clone();
		//Generic widget setup
		genericWidgetSetup();
		fontStyle = setFontStyle("fontstyle");
		if(Merlinator.cfgOSColorDepth.equals("32"))fontStyle |= 0x80;
		fontColor = Merlinator.fontColor;

		if(params.containsKey("href")){
			String gettext_check = params.get("href");
			if(gettext_check.contains("gettext")){
				flagByte |= translate;				// Set translate bit if "gettext" is found
			}

			if(params.containsKey("abcc")){
				flagByte |= use_abcC;
			}


			if(params.containsKey("border")){
				borderWidth = convertInt(params.get("border"));
			}


			if(params.containsKey("canvaswidth")){
				canvasWidth = convertInt(params.get("canvaswidth"));
			} else {
				canvasWidth = dim.width;
			}

			if(params.containsKey("canvasheight")){
				canvasHeight = convertInt(params.get("canvasheight"));
			} else {
				canvasHeight = dim.height;
			}

			if(params.containsKey("bordercolor")){
				String clrStr=new String(params.get("bordercolor")).trim().toLowerCase(Locale.ENGLISH);
				if(clrStr.startsWith("amulet:internalram.color")) {
					borderColor_useIR  = 0xFF;
					borderColor_IR_Index = getArgumentInt(clrStr,0);
				} else {
					borderColor = Merlinator.colorTo24Bit(params.get("bordercolor"));
				}
			}

			if(params.containsKey("fillcolor")){
				String clrStr=new String(params.get("fillcolor")).trim().toLowerCase(Locale.ENGLISH);
				if(clrStr.startsWith("amulet:internalram.color")) {
					fillColor_useIR  = 0xFF;
					fillColor_IR_Index = getArgumentInt(clrStr,0);
				} else {
					fillColor = Merlinator.colorTo24Bit(params.get("fillcolor"));
				}
			} else {
				fillColor = bgColor;
			}

			if(params.containsKey("fillcoloralt")){
				String clrStr=new String(params.get("fillcoloralt")).trim().toLowerCase(Locale.ENGLISH);
				if(clrStr.startsWith("amulet:internalram.color")) {
					fillColorAlt_useIR  = 0xFF;
					fillColorAlt_IR_Index = getArgumentInt(clrStr,0);
				} else {
					fillColorAlt = Merlinator.colorTo24Bit(params.get("fillcoloralt"));
				}
			} else {
				// With no explicit alt fill, the fill colour is inverted within 24 bits, e.g.
				// 0x102030 becomes 0xEFDFCF.
				fillColorAlt = (~fillColor) & 0x00ffffff;
			}

			if(params.containsKey("verticalalign")){
				alignFlags |= verticalAlignment(params.get("verticalalign"));	//Retrieves Vertical Alignment byte from HashTable
			} else {
				alignFlags |= 0x20;	// default vertical alignment
			}
			if(params.containsKey("horizontalalign")){
				alignFlags |= horizontalAlignment(params.get("horizontalalign"));	//Retrieves Horizontal Alignment byte from HashTable
			} else {
				alignFlags |= 0x01;	// default horizontal alignment
			}

			if(params.containsKey("fontcolor")){
				String FontClrStr=params.get("fontcolor").trim().toLowerCase(Locale.ENGLISH);
				if(FontClrStr.startsWith("amulet:internalram.color")) {
					fontColor_useIR  = 0xFF;
					fontColor_IR_Index = getArgumentInt(FontClrStr,0);
				} else {
					fontColor = Merlinator.colorTo24Bit(params.get("fontcolor"));
				}
			}

			if(params.containsKey("fontcoloralt")){
				String clrStr=new String(params.get("fontcoloralt")).trim().toLowerCase(Locale.ENGLISH);
				if(clrStr.startsWith("amulet:internalram.color")) {
					fontColorAlt_useIR  = 0xFF;
					fontColorAlt_IR_Index = getArgumentInt(clrStr,0);
				} else {
					fontColorAlt = Merlinator.colorTo24Bit(params.get("fontcoloralt"));
				}
			} else {
				// Same inversion for the alt font colour; this must follow the fontcolor block so
				// it inverts the final font colour.
				fontColorAlt = (~fontColor) & 0x00ffffff;
			}

			if(params.containsKey("colorinvert")){
				alignFlags |= colorInversion(params.get("colorinvert"));		// Retrieves colorInvert byte from HashTable and sets it appropriately
			}

			if(params.containsKey("printf")) {
				int widthStart = -1;
				checkFormat = stringToAmuletOS(params.get("printf"));

				// Parse printf
				int percentAt = -1;
				int formatAt = -1;
				StringBuffer fbuf = new StringBuffer();		// full format string from %...s
				StringBuffer lbuf = new StringBuffer();		// full label string from %%
				boolean gotPercent = false;

				// Splits the format into the label (text outside the spec, with each '%%' reduced
				// to one '%') and fbuf (the characters between '%' and 's'). escIndex records
				// where the spec sits in the label.
				for (int i=0; i<checkFormat.length(); i++){
					char ch = checkFormat.charAt(i);
					if (percentAt == -1){				// still looking for a leading percent
						if (ch == '%'){
							percentAt = i;
							escIndex = lbuf.length();	// length of the label left of the single '%'
						}else{							// just add to the ongoing label, whatever it is
							lbuf.append(ch);
						}
					}else{ // already got leading percent
						if(formatAt == -1){				// still searching for format character
							if (ch == '%'){
								// A '%' inside the spec is only accepted straight after the
								// opening '%', as the escape '%%'.
								if (i != (percentAt+1))	// '%' was not adjacent to previous '%'
									throw new Exception("misplaced % in \"printf\" = \""+checkFormat+"\" in "+params.get("name") ); // '%-' needs to be '%%-'
								lbuf.append(ch);
								percentAt = -1;			// turns out the '%' was just an escape, ie '%%'
							}else if (ch == 's'){
								formatAt = i;
							}else{
								fbuf.append(ch);
							}
						}else{ // already got percent and format
							// After the 's', a '%' must be paired with the next character; a lone
							// '%' followed by other text throws.
							if (ch=='%'){			// if prev char was '%', then we have '%%' so kill escape and append '%'
								if (gotPercent){	// we have previously found a %%
									lbuf.append(ch);
									gotPercent = false;
									if(params.containsKey("statictext"))lbuf.append(ch); // append the second. First was appended when first was seen
								}else{
									gotPercent = true;
								}
							} else{					// current char is not a '%'
								if(gotPercent)throw new Exception("misplaced % in \"printf\" = \""+checkFormat+"\" in "+params.get("name") );
								lbuf.append(ch);
							}
						}
					}
				}

				// Throws when no '%' was seen or no closing 's' followed it.
				if((percentAt==-1)||(formatAt==-1))throw new Exception("printf format exception in "+params.get("name")+" -- "+checkFormat);
				if(params.containsKey("statictext")) formatLabel = lbuf.toString();
				else formatLabel = checkFormat;
				// From here checkFormat holds only the spec characters, e.g. "-10.5" for
				// "%-10.5s".
				if(fbuf.length()>0) checkFormat = fbuf.toString();

				if (fbuf.length() != 0){
					// Leading '-' chars set left justification; widthStart is the first other
					// character.
					for(int i=0; i<checkFormat.length(); i++){
						char ch = checkFormat.charAt(i);
						if (ch=='-'){
							flagByte |= leftJustify;
						}else{
							widthStart = i;
							break;
						}
					}
					// For "-10.5" this gives stringWidth 10 and precision 5, and precision is then
					// raised to 10. For ".5" or "-.5" only precision is set. A non-numeric spec throws
					// NumberFormatException.
					int dotAt = checkFormat.indexOf((int)'.');
					if(dotAt == 0 || (dotAt != -1 && dotAt == widthStart)){
						precision = Integer.parseInt(checkFormat.substring(dotAt+1));
					} else if(dotAt != -1){
						stringWidth = Integer.parseInt(checkFormat.substring(widthStart,dotAt));
						precision = Integer.parseInt(checkFormat.substring(dotAt+1));
					} else if(widthStart != -1){
						stringWidth = Integer.parseInt(checkFormat.substring(widthStart));
					}
					if (precision > MAX_PRECISION) precision = MAX_PRECISION;
					if (stringWidth > MAX_WIDTH) stringWidth = MAX_WIDTH;
					// Precision sizes the current string buffer, so it is kept at least as large
					// as the width.
					if (stringWidth > precision) precision = stringWidth;
				}

				// Set optional equal sign and delimiter
				if(params.containsKey("equalsign")){
					String eqStr = params.get("equalsign");
					equalSign = eqStr.charAt(0);
				}
				if(params.containsKey("delimiter")){
					String delStr = params.get("delimiter");
					delimiter = delStr.charAt(0);
				}

				if(params.containsKey("options")){	// If "options string is included
					// Read delimiter separated options
					String label = params.get("options");
					flagByte |= translate;
					if(label.length() > 0){
						int commaAt = -1;
						// Counts delimiters plus one, so "a,b,c" gives 3 options and a trailing
						// delimiter adds an empty option.
						do{
							commaAt = label.indexOf(delimiter,commaAt+1);
							stringCount++;
						}while(commaAt != -1);

						commaAt = 0;					// update marker for delimiter or '=' instances
						optionStrings = new String[stringCount]; // list of character strings for each string field
						stringValue = new int[stringCount];

						// Loop stringCount times, filling in stringValue and optionStrings as it goes
						int value=0;
						for(int c=0; c<stringCount; c++){
							int next = label.indexOf(delimiter,commaAt);
							if(next == -1)next = label.length();

							String intStr = new String(label.substring(commaAt, next));
							int end;
							// "text=5" gives value 5 and text "text". Options without '=' take the
							// previous value plus one, starting from 0.
							int equal = intStr.indexOf(equalSign);
							if(equal == -1) {
								end = next;
							}else {
								intStr = intStr.substring(equal+1);
								value = StringToValue(intStr,method);
								// The end of the option text is found by searching for the equal
								// sign from the start of this option.
								end = label.indexOf(equalSign,commaAt);
								if(value > 255)
									throw new Exception("Intrinsic value of options item must be less than 256 in StringField "+params.get("name"));
							}
							stringValue[c] = value;
							//try to account for escapes in the optionString

							String optionStr = label.substring(commaAt, end);
							optionStrings[c] = new String(stringToAmuletOS(optionStr));
							// Precision grows to fit the longest raw option text and its UTF-8 bytes.
							if(optionStr.length() > precision) precision = optionStr.length();
							if(getUTF8Bytes(optionStrings[c]).length > precision) precision = getUTF8Bytes(optionStrings[c]).length;
							commaAt = next+1;
							value++;
						}
					} else {
						throw new Exception("Missing VALUE in \"Options\" of StringField "+params.get("name"));
					}

				}else{
					// blank option case, use " " for all fields
					optionStrings = new String[1];
					stringValue = new int[1];
					stringValue[0] = 0;
					optionStrings[0] = new String(" ");
					current = 0;
					currentIndex = 0;
					stringCount++;
				}

				if(params.containsKey("initialcondition")){
					String dflt = params.get("initialcondition");
					dflt = stringToAmuletOS(dflt);
					current = 0xFFFF;// indicating not found in options
					for(int i = 0; i<optionStrings.length; i++){
						if (dflt.equals(optionStrings[i])){
							current = stringValue[i];		//If the initial value specified here was inluded
							currentIndex = i;	  			// in the dialogOptionString list, make that the default
							break;								// current becomes the default entry in the list
						}
					}
					if (current == 0xFFFF){							//If initial value was not found in options list
						// An unmatched initial condition is accepted only in the blank
						// single-option case, where it becomes that option.
						if(optionStrings.length == 1 && optionStrings[0].equals(" ")){
							optionStrings[0] = dflt; current = 0; currentIndex = 0;
							if (getUTF8Bytes(dflt).length>precision) precision = getUTF8Bytes(dflt).length;
						}else{
							throw new Exception("No match found for \"initialCondition\" = \""+dflt+"\"" +
									"in StringField " + params.get("name"));
						}

					}//else previous for-loop will have set current and currentIndex to default entry in list
				}

			} else{
				throw new Exception("Missing \"printf\" parameter in StringField "+params.get("name"));
			}
		} else{
			throw new Exception("Missing \"href\" parameter in StringField "+params.get("name"));
		}
	}

	@Override
	public int getSDRAMUsage(int colorDepth){
		return 0;
	}

	@Override
	public VectorString toBytesLink(int Offset,Object o){
		//Calculate and fill in the offset for the .hex file
		int newOff=Offset+8;
		Vector<Integer> v = new Vector<Integer>();
		StringBuffer sb = new StringBuffer();

		//Generic Widget Header
		v.addElement(new Integer((origin.x >> 0) & 0xFF));
		v.addElement(new Integer((origin.x >> 8) & 0xFF));
		v.addElement(new Integer((origin.y >> 0) & 0xFF));
		v.addElement(new Integer((origin.y >> 8) & 0xFF));
		v.addElement(new Integer((dim.width >> 0) & 0xFF));
		v.addElement(new Integer((dim.width >> 8) & 0xFF));
		v.addElement(new Integer((dim.height >> 0) & 0xFF));
		v.addElement(new Integer((dim.height >> 8) & 0xFF));

		//Visible Widget Header
		v.addElement(new Integer((origin.x >> 0) & 0xFF));
		v.addElement(new Integer((origin.x >> 8) & 0xFF));
		v.addElement(new Integer((origin.y >> 0) & 0xFF));
		v.addElement(new Integer((origin.y >> 8) & 0xFF));
		v.addElement(new Integer((dim.width >> 0) & 0xFF));
		v.addElement(new Integer((dim.width >> 8) & 0xFF));
		v.addElement(new Integer((dim.height >> 0) & 0xFF));
		v.addElement(new Integer((dim.height >> 8) & 0xFF));

		//Base Widget Header
		v.addElement(new Integer((myObjNum >> 0) & 0xFF));
		v.addElement(new Integer((myObjNum >> 8) & 0xFF));
		v.addElement(new Integer((widgetFlags >> 0) & 0xFF));
		v.addElement(new Integer((widgetFlags >> 8) & 0xFF));
		v.addElement(new Integer(opacity));
		v.addElement(new Integer(0));
		v.addElement(new Integer(0));
		v.addElement(new Integer(0));

		//Canvas Widget Header
		v.addElement(new Integer((origin.x >> 0) & 0xFF));
		v.addElement(new Integer((origin.x >> 8) & 0xFF));
		v.addElement(new Integer((origin.y >> 0) & 0xFF));
		v.addElement(new Integer((origin.y >> 8) & 0xFF));
		v.addElement(new Integer((canvasWidth >> 0) & 0xFF));
		v.addElement(new Integer((canvasWidth >> 8) & 0xFF));
		v.addElement(new Integer((canvasHeight >> 0) & 0xFF));
		v.addElement(new Integer((canvasHeight >> 8) & 0xFF));

		//Link list -- no entries
		v.addElement(new Integer(0));
		v.addElement(new Integer(0));
		v.addElement(new Integer(0));
		v.addElement(new Integer(0));

		// Records the byte offset of the font index so the font file reference can be patched in
		// later.
		sb.append((newOff+v.size())+"="+fontFileName+"\r\n");

		//Font Widget Header
		v.addElement(new Integer((fontIndex >> 0) & 0xFF));
		v.addElement(new Integer((fontIndex >> 8) & 0xFF));
		v.addElement(new Integer(fontStyle));
		v.addElement(new Integer(0));

		v.addElement(new Integer(fontColor_useIR));
		v.addElement(new Integer(fontColor_IR_Index));
		v.addElement(new Integer(opacity));
		v.addElement(new Integer(0));
		v.addElement(new Integer((fontColor >>  0) & 0xFF));
		v.addElement(new Integer((fontColor >>  8) & 0xFF));
		v.addElement(new Integer((fontColor >> 16) & 0xFF));
		v.addElement(new Integer((fontColor >> 24) & 0xFF));

		v.addElement(new Integer(borderColor_useIR));
		v.addElement(new Integer(borderColor_IR_Index));
		v.addElement(new Integer(opacity));
		v.addElement(new Integer(0));
		v.addElement(new Integer((borderColor >>  0) & 0xFF));
		v.addElement(new Integer((borderColor >>  8) & 0xFF));
		v.addElement(new Integer((borderColor >> 16) & 0xFF));
		v.addElement(new Integer((borderColor >> 24) & 0xFF));

		v.addElement(new Integer(fillColor_useIR));
		v.addElement(new Integer(fillColor_IR_Index));
		v.addElement(new Integer(opacity));
		v.addElement(new Integer(0));
		v.addElement(new Integer((fillColor >>  0) & 0xFF));
		v.addElement(new Integer((fillColor >>  8) & 0xFF));
		v.addElement(new Integer((fillColor >> 16) & 0xFF));
		v.addElement(new Integer((fillColor >> 24) & 0xFF));

		v.addElement(new Integer(fillColorAlt_useIR));
		v.addElement(new Integer(fillColorAlt_IR_Index));
		v.addElement(new Integer(opacity));
		v.addElement(new Integer(0));
		v.addElement(new Integer((fillColorAlt >>  0) & 0xFF));
		v.addElement(new Integer((fillColorAlt >>  8) & 0xFF));
		v.addElement(new Integer((fillColorAlt >> 16) & 0xFF));
		v.addElement(new Integer((fillColorAlt >> 24) & 0xFF));

		v.addElement(new Integer(fontColorAlt_useIR));
		v.addElement(new Integer(fontColorAlt_IR_Index));
		v.addElement(new Integer(opacity));
		v.addElement(new Integer(0));
		v.addElement(new Integer((fontColorAlt >>  0) & 0xFF));
		v.addElement(new Integer((fontColorAlt >>  8) & 0xFF));
		v.addElement(new Integer((fontColorAlt >> 16) & 0xFF));
		v.addElement(new Integer((fontColorAlt >> 24) & 0xFF));

		//String Field Header
		v.addElement(new Integer((stringWidth >> 0) & 0xFF));
		v.addElement(new Integer((stringWidth >> 8) & 0xFF));
		v.addElement(new Integer((precision >> 0) & 0xFF));
		v.addElement(new Integer((precision >> 8) & 0xFF));
		v.addElement(new Integer((escIndex >> 0) & 0xFF));
		v.addElement(new Integer((escIndex >> 8) & 0xFF));
		v.addElement(new Integer(alignFlags));					// align flags
		v.addElement(new Integer(borderWidth));					// border width

		v.addElement(new Integer(flagByte));
		// Only the low 8 bits of current fit this byte. The 0xFFFF "none" marker is stored as
		// 0xFF.
		v.addElement(new Integer(current));
		v.addElement(new Integer(0));
		v.addElement(new Integer(stringCount));
		v.addElement(new Integer(0));
		v.addElement(new Integer(0));
		v.addElement(new Integer(0));
		v.addElement(new Integer(0));

		if(currentStrPtr != 0xFFFF) {				// current string pointer specified; enter it here
			v.addElement(new Integer((currentStrPtr >> 0) & 0xFF));
			v.addElement(new Integer((currentStrPtr >> 8) & 0xFF));
			v.addElement(new Integer((currentStrPtr >> 16) & 0xFF));
			v.addElement(new Integer((currentStrPtr >> 24) & 0xFF));

		} else {										// no current string pointer; point to the current string buffer
			int startOfCurrentStr;
			// Distance from this pointer field to the current string buffer: 4 for this pointer, 4
			// for the printf pointer, 4 per option pointer. The statictext case adds precision+1
			// more.
			if(params.containsKey("statictext")) {
				startOfCurrentStr = (Offset +v.size() + 4 +
						4+optionStrings.length*4+(precision+1));
			} else {
				startOfCurrentStr = (Offset +v.size() + 4 +
						4+optionStrings.length*4);
			}
			v.addElement(new Integer((startOfCurrentStr >> 0) & 0xFF));	// addresses are entered in little
			v.addElement(new Integer((startOfCurrentStr >> 8) & 0xFF));	// endian order, so intel hex
			v.addElement(new Integer((startOfCurrentStr >> 16) & 0xFF));	// record is consistant with view
			v.addElement(new Integer((startOfCurrentStr >> 24) & 0xFF));	// file list
		}
		// pointer to the printf label, placed after the current string buffer
		int startOfPrintf = (Offset + v.size()+4 + optionStrings.length*4 +
				precision+1);
		v.addElement(new Integer((startOfPrintf >> 0) & 0xFF));
		v.addElement(new Integer((startOfPrintf >> 8) & 0xFF));
		v.addElement(new Integer((startOfPrintf >> 16) & 0xFF));
		v.addElement(new Integer((startOfPrintf >> 24) & 0xFF));

		byte[] formatLabel_bytes = getUTF8Bytes(formatLabel);
		// Option records start after the option pointers, the current buffer and the
		// null-terminated label. Each record is one value byte, the UTF-8 text and a null byte.
		int startOfStrings = Offset + v.size() + formatLabel_bytes.length+1+(precision+1) + optionStrings.length*4;
		for(int i=0; i<optionStrings.length; i++){
			//address
			v.addElement(new Integer((startOfStrings >> 0) & 0xFF));
			v.addElement(new Integer((startOfStrings >> 8) & 0xFF));
			v.addElement(new Integer((startOfStrings >> 16) & 0xFF));
			v.addElement(new Integer((startOfStrings >> 24) & 0xFF));
			// value byte + text + null terminator
			byte[] optionStrings_bytes = getUTF8Bytes(optionStrings[i]);
			startOfStrings +=  optionStrings_bytes.length+1+1;
		}

		//Fill in the current string buffer, then the label and all options
		int cstr = 0;
		// The current buffer is pre-filled with the selected option's text. Precision covers the
		// UTF-8 bytes of every option, so the text fits and every computed address stays valid.
		if(current != 0xFFFF) {		// if there is an active current option, enter
			// it now as the first option string
			String text = optionStrings[currentIndex];
			byte[] text_bytes = getUTF8Bytes(text);
			for (byte b : text_bytes){
				cstr++;
				// Bytes are signed here, so non-ASCII UTF-8 bytes are added as negative Integers.
				v.addElement(new Integer(b));
			}
		}
		// Pads the buffer to exactly precision+1 bytes so the offsets computed above stay valid.
		for(int pos = cstr; pos < (precision+1); pos++){
			// pad the current string buffer
			v.addElement(new Integer(0));
		}
		byte[] bs = formatLabel_bytes;
		int length = formatLabel_bytes.length;
		for(int i = 0; i < length; i++) {
			byte b = bs[i];
			v.addElement(new Integer(b));
		}
		v.addElement(new Integer(0));		// have to null-terminate first string
		int chCount = (precision+1)+formatLabel_bytes.length+1;	// count so far


		for(int i=0; i<optionStrings.length; i++){
			// enter value
			v.addElement(new Integer(stringValue[i]));
			chCount++;
			// enter text
			String text = optionStrings[i];
			byte[] text_bytes = getUTF8Bytes(text);
			for(byte b : text_bytes){
				chCount++;
				v.addElement(new Integer(b));
			}
			v.addElement(new Integer(0));		// and null-term
			chCount++;
		}
		// Pads the string area to a multiple of 4 bytes. chCount counts only the variable section,
		// whose start already sits on a 4-byte boundary relative to Offset.
		while((chCount&0x3)!=0){
			chCount++;
			v.addElement(new Integer(0));			// align
		}

		return new VectorString(v,sb.toString());
	}

	@Override
	public Integer UIObjectKind() {	
		// Sets objectType as a side effect before returning kind 22.
		objectType="String Field";
		return new Integer(widget.uiStringFieldObj);
	}



}
