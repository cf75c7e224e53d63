/*
 * Builds and serializes a widget defined by a named template and a flat table of numbered entries
 * ("typeN", "parameterN", optional "fileN" and "paramcount"). The constructor copies the table,
 * range-checks integers, counts image entries and turns each href entry into one slot of a set of
 * parallel arrays, in entry order. toBytesLink writes a fixed little-endian header plus name and
 * template references, then toBytesLinkRecursive adds one field per entry to a fixed-field vector
 * while variable-length payloads go to a separate data vector that is appended after them; arrays
 * recurse into a fresh pair of vectors. A shared text buffer collects "offset=name" link lines for
 * the template, fonts, hrefs and images. hasUnresolvedHref reports whether any href slot still
 * holds 0xEEEE, and getHrefName, getMyMethod and setHref each act on the first such slot.
 */
package gem.amulet.ui;

import gem.Merlinator;
import gem.VectorString;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Fields used below without a declaration here, such as params, origin, dim, widgetFlags, opacity,
 * myObjNum, fontStyle, href, method, commType, dataArgStr, dataType, dataValue, dataString and
 * fontFileName, are inherited from the superclass chain.
 */
public class customWidget extends VisibleControlWidget {
    
    /**
     * Set by addImage from its isCached argument; when true, getSDRAMUsage returns 0 even for a
     * custom button.
     */
    private boolean cached = false;
    /**
     * Read only by getSDRAMUsage: when false, the widget reports no SDRAM use at all.
     */
    private boolean customButton = false;
    
    /**
     * Stays 0 when the table has no "templateid" entry; toBytesLink writes it as a 16-bit
     * little-endian value just after the header.
     */
    private int templateID = 0;
    /**
     * Taken from "templatename", which the constructor requires, so it is non-null once
     * construction succeeds.
     */
    private String templateString;
    /**
     * Sized by the constructor to the number of "typeN" entries whose value is exactly "19"; a
     * value such as "19,2" is not counted.
     */
    private int[] ImageArr;
    private String[] ImageNames;
    /**
     * Slot index that addImage writes into for both ImageArr and ImageNames.
     */
    private int currImg = 0;
    
    /**
     * This array and the other Arr_ arrays below run in parallel: index k holds the k-th href
     * entry met by the constructor, up to 256 slots, and toBytesLinkRecursive reads the slots back
     * in the same order.
     */
    private String[] Arr_dataArgStr = new String[256];
    private int[] Arr_dataType = new int[256]; /* this array defines what type of data follows the event opcode */
    private int[] Arr_dataValue = new int[256]; /* if this follows the opcode, then this is what to send */
    private String[] Arr_dataString = new String[256]; /* if above data type is String, follow this String with a terminator.*/
    /**
     * The value 0xEEEE marks a slot whose target is not yet known; setHref replaces it.
     */
    private int[] Arr_href = new int[256]; // Represents the href used
    /**
     * toBytesLinkRecursive writes this as a single byte, and the values 0x9D and 0xC4 make it add
     * an extra link line for the slot.
     */
    private int[] Arr_method = new int[256];
    private int[] Arr_commType = new int[256];
    /**
     * Holds the key name of the source entry, such as "parameter4".
     */
    private String[]  Arr_eventOpcode = new String[256];
    /**
     * The raw href text of the entry; getHrefName extracts a document name from it.
     */
    private String[] Arr_paramString = new String[256];
    /**
     * Number of filled slots and the bound for every scan over the Arr_ arrays; it is advanced
     * only at the end of setHrefArray or in the constructor's fallback.
     */
    private int Arr_hrefCnt = 0;

    
    /**
     * Parses the table once: image counting, range checks and href slots all happen here, while
     * toBytesLink later reads params again to emit bytes. A missing "templatename" throws, a
     * non-numeric integer throws NumberFormatException, and an integer outside the range for its
     * size throws an Exception naming the template and the "NAME" entry.
     */
    @SuppressWarnings("unused")
    public customWidget(Hashtable<String, String> h, int bgColor, boolean customButton) throws Exception {
        // Hashtable.clone makes a shallow copy of the table, so put() on this widget changes only
        // its own copy, not the caller's table.
        params = (Hashtable) h.clone();
        this.customButton = customButton;
        // Runs before any entry is read, so the parsing below sees whatever the shared setup
        // leaves in the inherited fields.
        genericWidgetSetup();
        
        // All parsing sits inside this test; a table without "templatename" skips to the final
        // else and throws.
        if (params.containsKey("templatename")) {
            templateString = params.get("templatename");
            if (params.containsKey("templateid")) {
                String intStr = params.get("templateid").trim();
                templateID = convertInt(intStr);
                Merlinator.results.append("templateID = " + templateID + "\n");
            }

            // Read FontStyle
            fontStyle = setFontStyle("fontstyle");
            
            // Counting how many Images are used in the template
            int imgCount = 0;
            // Probes keys "type0" up to "type" + (params.size() - 1); params.size() counts every
            // key, so a table with 12 keys probes type0 through type11.
            for (int i=0; i<params.size(); i++)
                if (params.containsKey("type" + i)) {
                    String isImgStr = params.get("type" + i);
                    if ("19".equals(isImgStr)) imgCount++;
                }
            
            // Initializing Image data arrays
            ImageArr   = new int[imgCount];
            // A template with no image entries gets zero-length arrays here.
            ImageNames = new String[imgCount];
            
            // Loop to parse data
            for (int i=0; i<params.size(); i++) {
                // An entry lacking either its "typeN" or its "parameterN" key is skipped entirely,
                // so it gets no range check and no href slot.
                if (params.containsKey("type" + i) && params.containsKey("parameter" + i)) {
                        String typeString = params.get("type" + i);
                        String sizeString = "";
                        String paramString = params.get("parameter" + i).trim();
                        
                        // A type such as "13,2S" splits into type "13" and size "2S"; without a
                        // comma the size stays the empty string.
                        if (typeString.contains(",")) {
                            sizeString = typeString.substring(typeString.indexOf(",") + 1);
                            typeString = typeString.substring(0, typeString.indexOf(","));
                        }
                         
                        switch(typeString) {
                            case "11":  // Color
                            {
                                ColorType ct = new ColorType(paramString);
                                int newColor = ct.colorValue();
                                // The colour's top byte is compared with 0xFF: a colour like
                                // 0x80FF0000 has top byte 0x80, so bit 0x0100 is set in
                                // widgetFlags, and an opaque 0xFFFF0000 leaves the flags
                                // unchanged.
                                if ((newColor & 0xFF000000) != 0xFF000000) {
                                    widgetFlags |= 0x0100;
                                }
                                break;
                            }
                            case "13":  // Regular Int
                            {
                                // Integer.parseInt throws NumberFormatException on text such as
                                // "12.5" or an empty string, and nothing here catches it, so
                                // construction fails.
                                int newInt = Integer.parseInt(paramString);
                                // The size is upper-cased before matching, so "1s" here is checked
                                // as "1S".
                                switch (sizeString.toUpperCase()) {
                                    // Unsigned Integers, Range checks, and Signed Integers
                                    case "1":
                                    {
                                        // After this check there is no break, so a value of 255 or
                                        // less falls through into the "4" case and leaves through
                                        // its break.
                                        if (newInt > 255) {
                                            throw new Exception("Value of " + newInt +" is above limit of 255 in " + params.get("templatename") + " " + params.get("NAME"));
                                         }
                                    
                                    }
                                    // A 4-byte integer needs no extra check because
                                    // Integer.parseInt already rejects anything outside the int
                                    // range.
                                    case "4":
                                    {
                                        break;
                                    }
                                    case "2":
                                    {
                                        if (newInt > 65535) {
                                            throw new Exception("Value of " + newInt +" is above limit of 65535 in " + params.get("templatename") + " " + params.get("NAME"));
                                        }
                                        break;
                                     }
                                    case "3":
                                    {
                                        if (newInt > 16777215) {
                                            throw new Exception("Value of " + newInt +" is above limit of 16777215 in " + params.get("templatename") + " " + params.get("NAME"));
                                        }
                                        break;
                                    }
                                    
                                    // Signed sizes check both ends: "2S" accepts -32768 through
                                    // 32767, so 40000 throws here.
                                    case "2S":
                                    {
                                        if (newInt > Short.MAX_VALUE || newInt < Short.MIN_VALUE) {
                                            throw new Exception("Value of " + newInt +" is out of the limits in " + params.get("templatename") + " " + params.get("NAME"));
                                        }
                                        break;
                                    }
                                    // "1S" accepts -128 through 127; a value of 200 throws, while
                                    // -5 passes and is later written as the byte 0xFB.
                                    case "1S":
                                    {
                                        if (newInt > Byte.MAX_VALUE  || newInt < Byte.MIN_VALUE) {
                                            throw new Exception("Value of " + newInt +" is out of the limits in " + params.get("templatename") + " " + params.get("NAME"));
                                        }
                                        break;
                                    }
                                    
                                    case "3S":
                                    {
                                        if (newInt > Short.MAX_VALUE  || newInt < Short.MIN_VALUE) {
                                            throw new Exception("Value of " + newInt +" is out of the limits in " + params.get("templatename") + " " + params.get("NAME"));
                                        }
                                        break;
                                    }
                                }
                                break;
                            }
                            // Each href entry takes the next slot in order, which matches the
                            // order in which toBytesLinkRecursive consumes slots with its own
                            // counter.
                            case "15":  {// Href
                                
                               try {
                                    // A failure while parsing an href is logged and does not stop
                                    // construction, and that href keeps its slot with default data.
                                    setHrefArray(paramString,"parameter" + i);
                               } catch (Exception e) {
                                   Merlinator.set_grbErrString(e.getMessage());
                                   Merlinator.results.append(Merlinator.grbErrString);
                                   // Once all 256 slots are used, a failing href gets no default
                                   // slot; setHrefArray would itself throw
                                   // ArrayIndexOutOfBoundsException on slot 256, which lands in
                                   // this catch.
                                   if (Arr_hrefCnt < Arr_href.length) {
                                       // Same default as setHrefArray uses when there is no data
                                       // argument: type 2 with value 0 and an empty string.
                                       Arr_dataType[Arr_hrefCnt]   = 2; // dataWord
                                       Arr_dataValue[Arr_hrefCnt]  = 0;
                                       Arr_dataString[Arr_hrefCnt] = "";
                                       Arr_hrefCnt++;
                                   }
                               }
                                break;
                            }
                            // Image entries need no work in this pass; they were already counted
                            // above and are emitted in toBytesLinkRecursive.
                            case "19":{// ImageIndex
                                // paramString is the index of the Image
                                
                                break;
                            }
                        }
                }
            } 
            // End of for loop - Pass 1
        } else throw new Exception("Missing \"templateName\" in CustomWidget " + params.get("name"));
    }

    /**
     * Fills slot Arr_hrefCnt from the inherited href, method, commType and dataArgStr fields as
     * they stand after hrefParser returns, then, when there is a data argument, from dataType,
     * dataValue and dataString as they stand after setDataParams. In this class only the
     * constructor calls it.
     */
    @SuppressWarnings("unused")
    void setHrefArray(String paramValue, String eventType) throws Exception {
        
            // Any exception from hrefParser escapes before the slot is touched, and the
            // constructor's catch then fills that slot with defaults.
            hrefParser(paramValue, params);
            // The inherited fields are copied into the slot right away because the next call to
            // hrefParser will overwrite them.
            Arr_href[Arr_hrefCnt] = href;
            Arr_method[Arr_hrefCnt] = method;
            Arr_commType[Arr_hrefCnt] = commType;
            Arr_dataArgStr[Arr_hrefCnt] = dataArgStr;
            Arr_eventOpcode[Arr_hrefCnt] = eventType;
            Arr_paramString[Arr_hrefCnt] = paramValue;
            
            // A null data argument gives the default type 2, value 0 and empty string, which
            // toBytesLinkRecursive writes as a 4-byte header plus four zero bytes.
            if (Arr_dataArgStr[Arr_hrefCnt] != null) {
                setDataParams(Arr_dataArgStr[Arr_hrefCnt]);
                Arr_dataType[Arr_hrefCnt] = dataType;
                Arr_dataValue[Arr_hrefCnt] = dataValue;
                Arr_dataString[Arr_hrefCnt] = dataString;
            } else {
                Arr_dataType[Arr_hrefCnt]   = 2; // dataWord
                Arr_dataValue[Arr_hrefCnt]  = 0;
                Arr_dataString[Arr_hrefCnt] = "";
            }
            // The count advances only after every store has succeeded, so a throw anywhere above
            // leaves Arr_hrefCnt unchanged and the constructor's fallback reuses the same index.
            Arr_hrefCnt++;
    }

    /*
     * The image count is determined by the amount of type fields that are equal to 19 (0x13)
     * The Image name will be the directory location
     */
    
    public void addImage(int i, int SDRAMUsage, String name, boolean isCached) {
        // Stores into slot currImg of the arrays sized by the constructor; with a zero image count
        // those arrays are empty and this store throws ArrayIndexOutOfBoundsException.
        ImageArr[currImg] = i;
        // The last call wins: cached reflects the isCached of the most recent image added.
        cached = isCached;
        ImageNames[currImg] = name;
    }
    
    /**
     * Emits the root record: a 22-byte header, templateID, then 4-byte offsets of the name and
     * template strings in the data block, and hands these to toBytesLinkRecursive. That call
     * appends every parameter field and finally the data block, and returns the bytes with the
     * link text.
     */
    @SuppressWarnings("unused")
    @Override
    public VectorString toBytesLink(int Offset, Object o) {
        // Link lines record newOff plus the position inside bytes, so they are based on Offset + 8
        // rather than on Offset itself.
        int newOff = Offset + 8;
        Vector<Integer> bytes = new Vector<>();
        StringBuffer sb = new StringBuffer();
        int dataOffset = 0;
        Vector<Integer> data = new Vector<>();
        Merlinator.results.append("custom widget start - newOff = " + newOff + "\n");

        // Header layout, each value 16-bit little-endian: origin x and y, then width and height; x
        // = 300 (0x012C) gives the bytes 0x2C, 0x01.
        bytes.addElement(new Integer((origin.x>>0)&0xFF));
        bytes.addElement(new Integer((origin.x>>8)&0xFF));
        bytes.addElement(new Integer((origin.y>>0)&0xFF));
        bytes.addElement(new Integer((origin.y>>8)&0xFF));
        
        bytes.addElement(new Integer((dim.width>>0)&0xFF));
        bytes.addElement(new Integer((dim.width>>8)&0xFF));
        bytes.addElement(new Integer((dim.height>>0)&0xFF));
        bytes.addElement(new Integer((dim.height>>8)&0xFF));
        
        // The same rectangle is written a second time, so bytes 8 to 15 repeat bytes 0 to 7.
        bytes.addElement(new Integer((origin.x>>0)&0xFF));
        bytes.addElement(new Integer((origin.x>>8)&0xFF));
        bytes.addElement(new Integer((origin.y>>0)&0xFF));
        bytes.addElement(new Integer((origin.y>>8)&0xFF));
        
        bytes.addElement(new Integer((dim.width>>0)&0xFF));
        bytes.addElement(new Integer((dim.width>>8)&0xFF));
        bytes.addElement(new Integer((dim.height>>0)&0xFF));
        bytes.addElement(new Integer((dim.height>>8)&0xFF));
        
        
        // The object number fills bytes 16 and 17, and the flags fill bytes 18 and 19.
        bytes.addElement(new Integer((myObjNum>>0)&0xFF));
        bytes.addElement(new Integer((myObjNum>>8)&0xFF));

        // The flags carry bit 0x0100 when the constructor found a colour whose top byte is not
        // 0xFF.
        bytes.addElement(new Integer((widgetFlags>>0)&0xFF));
        bytes.addElement(new Integer((widgetFlags>>8)&0xFF));
        
        // The opacity byte and a zero byte complete the 22-byte header.
        bytes.addElement(new Integer(opacity));
        bytes.addElement(new Integer(0));
        
        // starting root parameters
        
        sb.append((newOff+bytes.size()) + "=" + templateString + "\r\n");

        // The template link line was appended just before these two bytes, so it points at
        // templateID: with Offset 0, newOff is 8 and bytes holds 22 entries, giving the line
        // "30=<template name>".
        bytes.addElement(new Integer((templateID>>0)&0xFF));
        bytes.addElement(new Integer((templateID>>8)&0xFF));
        
        // The key is upper-case "NAME"; when it is present, the name's offset within the data
        // block is written as four bytes.
        if (params.containsKey("NAME")) {
            String name = params.get("NAME");
            // Offsets are positions inside the data vector, which is appended after all fixed
            // fields, so they count from the start of that data block and not from the start of
            // the widget.
            dataOffset = data.size(); 
            bytes.addElement(new Integer((dataOffset>>0)&0xFF));
            bytes.addElement(new Integer((dataOffset>>8)&0xFF));
            bytes.addElement(new Integer((dataOffset>>16)&0xFF));
            bytes.addElement(new Integer((dataOffset>>24)&0xFF));

            // String.getBytes uses the platform default charset; the string is ended with a zero
            // byte and padded to a multiple of 4, so "Home" takes 5 bytes and is padded to 8.
            byte[] nameStringBytes = name.getBytes();
            for (int l=0; l<nameStringBytes.length; l++) data.add(new Integer(nameStringBytes[l]));
            data.add(0);
            while (data.size()%4 != 0) data.add(0);
        } else {
            // Without a name, the offset field is filled with 0xFF bytes.
            bytes.addElement(new Integer(0xFF));
            bytes.addElement(new Integer(0xFF));
            bytes.addElement(new Integer(0xFF));
            bytes.addElement(new Integer(0xFF));
        }
        
        if (params.containsKey("templatename"))
        {
            // The template string comes after the name string, so with name "Home" its offset is
            // 8, and with no name it is 0.
            dataOffset = data.size(); 
            bytes.addElement(new Integer((dataOffset>>0)&0xFF));
            bytes.addElement(new Integer((dataOffset>>8)&0xFF));
            bytes.addElement(new Integer((dataOffset>>16)&0xFF));
            bytes.addElement(new Integer((dataOffset>>24)&0xFF));

            byte[] templateStringBytes = templateString.getBytes();
            for (int l=0; l<templateStringBytes.length; l++) data.add(new Integer(templateStringBytes[l]));
            data.add(0);
            while (data.size()%4 != 0) data.add(0);
        } else {
            bytes.addElement(new Integer(0xFF));
            bytes.addElement(new Integer(0xFF));
            bytes.addElement(new Integer(0xFF));
            bytes.addElement(new Integer(0xFF));
        }
        
        // Done with root data, entering recursive loop
        
        Merlinator.results.append("\n");
        Merlinator.results.append("entering toBytesLinkRecursive for the first time\n");
        
        // Offset is passed unchanged; the callee adds 8 itself. The 32 bytes written so far stay
        // in bytes, so every position it records includes this root header.
        VectorString ret = toBytesLinkRecursive(Offset, params, bytes, data, sb);
        
        // No more recursive loop, Ending routine
        
        Merlinator.results.append("CustomWidget Data: \n");

        // Logs every emitted value in hex, one per line, including the appended data block.
        for (int i=0; i<bytes.size(); i++)
            Merlinator.results.append(Integer.toHexString(bytes.get(i)) + "\n");

        // The returned VectorString carries the widget's bytes together with the link text from
        // sb.
        return ret;
    }
   
    /**
     * Appends one fixed field per parameter entry to bytes, placing variable-length payloads in
     * data and storing their data offsets in bytes, then appends data to bytes and returns both
     * with the text of sb. bytes and data are modified in place, and sb is shared by every level
     * of recursion.
     */
    public VectorString toBytesLinkRecursive (int Offset, Hashtable<String,String> params_r, Vector<Integer> bytes, Vector<Integer> data, StringBuffer sb) {
        
        Merlinator.results.append("in toBytesLinkRecursive\n");
        Merlinator.results.append(params_r.toString() + "\n");

            // Link positions here are newOff plus bytes.size(), so in a nested call they count
            // from the start of the nested block rather than from the start of the widget.
            int newOff = Offset + 8;
            int dataOffset = 0;
            // When no "paramcount" entry exists, the size of the whole table is used as the number
            // of indices to try; missing indices are skipped below.
            int paramCount = params_r.size();

            if (params_r.containsKey("paramcount")) {
                // A non-numeric count throws NumberFormatException, and this method does not catch
                // it.
                paramCount = Integer.parseInt(params_r.get("paramcount").trim());
                Merlinator.results.append("ParamCount = " + paramCount + "\n");
            } else {
                Merlinator.results.append("Missing ParamCount\n");
                Merlinator.results.append(params_r.toString());
            }
            
            Merlinator.results.append("Parsing parameters\n");
            // Counts the href slots consumed at this level; it starts at 0 on every call.
            int hrefArrayCount = 0;

            for (int i=0; i<paramCount; i++) { 

                Merlinator.results.append("\ndata from toByteLinkRecursive: \n");
                Merlinator.results.append(data.toString() + "\n");
                Merlinator.results.append("parameter" + i + "\n");

                // Entries lacking either key are skipped, and they take no href slot.
                if (params_r.containsKey("type" + i) && params_r.containsKey("parameter" + i)) {
                    String typeString = params_r.get("type" + i);
                    String sizeString = "";
                    String paramString = params_r.get("parameter" + i).trim();
                    Merlinator.results.append("Type = " + typeString + "value = " + paramString + "\n");
                    String fileString = "";
                    // Only image entries use the "fileN" value, which becomes a link line.
                    if (params_r.containsKey("file" + i))
                    {
                        fileString = params_r.get("file" + i).trim();
                    }
                    if (typeString.contains(",")) {
                        // Finding size/precision and setting them as needed
                        sizeString = typeString.substring(typeString.indexOf(",") + 1);
                        typeString = typeString.substring(0, typeString.indexOf(","));
                    }
                    switch(typeString) {
                        // One byte holding the low 8 bits of the value, written with no alignment;
                        // 257 is written as 0x01.
                        case "10":  // Popup
                        {
                            Merlinator.results.append("Found Popup");
                            int newFlag = Integer.parseInt(paramString);
                            bytes.addElement(new Integer((newFlag>>0)&0xFF));
                            break;
                            
                        
                        }
                        case "11":  // Color
                        {
                            Merlinator.results.append("Found Color");
                            
                            // word align
                            if (bytes.size() % 2 == 1)
                                bytes.addElement(new Integer(0x42));
                            
                            // long padding
                            if (bytes.size() % 4 == 2)
                            {
                                // Together the two padding steps bring bytes to a 4-byte boundary:
                                // 33 entries get one 0x42 (34), then two more (36).
                                bytes.addElement(new Integer(0x42));
                                bytes.addElement(new Integer(0x42));
                            }
                            
                            ColorType ct = new ColorType(paramString);
                            int newColor = ct.colorValue();
                            // The flags were already written into the header by toBytesLink, so
                            // setting this bit here changes only later uses of widgetFlags.
                            if ((newColor & 0xFF000000) != 0xFF000000) {
                                widgetFlags |= 0x0100;
                            }
                            
                            // The 8-byte colour record holds UseIR, IR_Index, opacity and a zero
                            // byte, then the colour low byte first, so 0x80FF0000 ends with 00 00
                            // FF 80.
                            bytes.addElement(new Integer(ct.UseIR()));
                            bytes.addElement(new Integer(ct.IR_Index()));

                            bytes.addElement(new Integer(opacity));
                            bytes.addElement(new Integer(0));
                            
                            bytes.addElement(new Integer((newColor>>0)&0xFF));
                            bytes.addElement(new Integer((newColor>>8)&0xFF));
                            bytes.addElement(new Integer((newColor>>16)&0xFF));
                            bytes.addElement(new Integer((newColor>>24)&0xFF));
                            break;


                        }
                        case "12":  // Inline string located at dataoffset, preceded by the offset of the string
                        {
                    
                            // word align
                            if (bytes.size() % 2 == 1)
                                bytes.addElement(new Integer(0x42));
                            
                            // long padding
                            if (bytes.size() % 4 == 2)
                            {
                                bytes.addElement(new Integer(0x42));
                                bytes.addElement(new Integer(0x42));
                            }
                            
                            // The field holds where the string will start in the data block; the
                            // string then gets a zero byte and padding to a multiple of 4, so "OK"
                            // takes 3 bytes padded to 4.
                            dataOffset = data.size(); 
                            bytes.addElement(new Integer((dataOffset>>0)&0xFF));
                            bytes.addElement(new Integer((dataOffset>>8)&0xFF));
                            bytes.addElement(new Integer((dataOffset>>16)&0xFF));
                            bytes.addElement(new Integer((dataOffset>>24)&0xFF));

                            byte[] stringBytes = paramString.getBytes();
                            for (int l=0; l<stringBytes.length; l++) data.add(new Integer(stringBytes[l]));
                            data.add(0);
                            while (data.size()%4 != 0) data.add(0);

                            Merlinator.results.append("Found String: " + paramString + "\n");    
                            break;
                        }
                        // Range checking should have occurred from the previous for loop
                        case "13":  // Regular Int
                        {
                            Merlinator.results.append("Found Integer: " + paramString + "\n");
                            // A non-numeric value throws NumberFormatException, which is not
                            // caught here.
                            int newInt = Integer.parseInt(paramString);
                            // The size is matched exactly as written: "4"/"4S" take four aligned
                            // bytes, "2"/"2S" take two even-aligned bytes and "1"/"1S" take one
                            // byte, while any other size, or none, matches no case and adds no
                            // bytes.
                            switch (sizeString) {
                                case "4":
                                case "4S":
                                {
                                     // word align
                                    if (bytes.size() % 2 == 1)
                                        bytes.addElement(new Integer(0x42));
                            
                                    // long padding
                                    if (bytes.size() % 4 == 2)
                                    {
                                        bytes.addElement(new Integer(0x42));
                                        bytes.addElement(new Integer(0x42));
                                    }
                                    // Little-endian two's complement, so -1 is written as FF FF FF
                                    // FF.
                                    bytes.addElement(new Integer((newInt>>0)&0xFF));
                                    bytes.addElement(new Integer((newInt>>8)&0xFF));
                                    bytes.addElement(new Integer((newInt>>16)&0xFF));
                                    bytes.addElement(new Integer((newInt>>24)&0xFF));
                                    break;
                                }
                                case "2":
                                case "2S":
                                {
                                    // word align
                                    if (bytes.size() % 2 == 1)
                                    bytes.addElement(new Integer(0x42));
                                
                                    // Only the low 16 bits are written, so -2 becomes FE FF.
                                    bytes.addElement(new Integer((newInt>>0)&0xFF));
                                    bytes.addElement(new Integer((newInt>>8)&0xFF));
                                    break;
                                 }
                                case "1":
                                case "1S":
                                {
                                    // Only the low byte is written, so -5 becomes 0xFB and 200
                                    // becomes 0xC8.
                                    bytes.addElement(new Integer((newInt>>0)&0xFF));
                                    break;
                                }
                            }
                            break;
                        }
                        case "14":  // Font
                        {
                            Merlinator.results.append("Found Font");
                            // word align
                            if (bytes.size() % 2 == 1)
                                bytes.addElement(new Integer(0x42));
                            
                            // setFontIndex runs before fontFileName is read for the link line, so
                            // the line names the file chosen for this index.
                            int fontIndex = Integer.parseInt(paramString);
                            setFontIndex(fontIndex);

                            // The link line points at the two font-index bytes written just below
                            // it.
                            sb.append((newOff+bytes.size()) + "=" + fontFileName + "\r\n");
                            Merlinator.results.append("newOff = " + newOff + bytes.size() + "   fontIndex = " + fontIndex + "\n");
                            
                            bytes.addElement(new Integer((fontIndex>>0)&0xFF));
                            bytes.addElement(new Integer((fontIndex>>8)&0xFF));
                            break;
                        }
                        case "15":  { // Href  We have to evaluate the "i" value because not every "href" has to have (a dataArgStr) 
                            // Add data value statments for array byte stream

                            if (hrefArrayCount >= Arr_hrefCnt) {
                            // With no slot left for this entry, continue skips all of its
                            // alignment and output, so the href adds no bytes.
                            Merlinator.results.append("CustomWidget sanity check failed, no explanation can be found.\r\n");
                            Merlinator.results.append("hrefArrayCount = " + hrefArrayCount + " -- Arr_hrefCnt = " + Arr_hrefCnt + "\r\n");
                            continue;
                            }
                            Merlinator.results.append("Found Href");
                            // word align
                            if (bytes.size() % 2 == 1)
                                bytes.addElement(new Integer(0x42));
                            
                            // long padding
                            if (bytes.size() % 4 == 2)
                            {
                                bytes.addElement(new Integer(0x42));
                                bytes.addElement(new Integer(0x42));
                            }
                            
                            try {
                            // These are the inherited fields, which hold what the last hrefParser
                            // call left, not this slot's values; the values written below come
                            // from the Arr_ arrays.
                            Merlinator.results.append(" dataArgStr = " + dataArgStr);
                            Merlinator.results.append(" href = " + href);
                            Merlinator.results.append(" method = " + method);
                            } catch (Exception e) {
                                Merlinator.set_grbErrString(e.getMessage());
                                Merlinator.results.append(Merlinator.grbErrString);
                            }
                            
                            // Finish Data writing loop
                            
                            if (Arr_method[hrefArrayCount] == 0x9D && Arr_dataArgStr[hrefArrayCount] != null) {
                                // The link line for method 0x9D or 0xC4 points at the 8-byte href
                                // record written below; it is written only when the slot has a
                                // data argument.
                                sb.append((newOff+bytes.size()) + "=" + Arr_dataArgStr[hrefArrayCount] + "\r\n");
                            } else if (Arr_method[hrefArrayCount] == 0xC4 && Arr_dataArgStr[hrefArrayCount] != null) {
                                sb.append((newOff+bytes.size()) + "=" + "__GS_EXEC__" + Arr_dataArgStr[hrefArrayCount] + "\r\n");
                            }
                            // Href record: target as 16 bits, method byte, comm type byte, then
                            // the 4-byte offset of this href's data within the data block.
                            bytes.addElement(new Integer((Arr_href[hrefArrayCount]>>0)&0xFF));
                            bytes.addElement(new Integer((Arr_href[hrefArrayCount]>>8)&0xFF));
                            bytes.addElement(new Integer((Arr_method[hrefArrayCount])));
                            bytes.addElement(new Integer((Arr_commType[hrefArrayCount])));

                            dataOffset = data.size();

                            bytes.addElement(new Integer((dataOffset>>0)&0xFF));
                            bytes.addElement(new Integer((dataOffset>>8)&0xFF));
                            bytes.addElement(new Integer((dataOffset>>16)&0xFF));
                            bytes.addElement(new Integer((dataOffset>>24)&0xFF));
                    
                            // Each href's data begins with a 4-byte header: the data type, a zero
                            // byte and two 0xFF bytes.
                            data.addElement(new Integer(Arr_dataType[hrefArrayCount]));
                            data.addElement(new Integer(0));
                            data.addElement(new Integer(0xFF));
                            data.addElement(new Integer(0xFF));
                    
                            if (Arr_dataType[hrefArrayCount] == 5) { // String data, written as UTF-8 with a length prefix
                                byte[] dataString_bytes = getUTF8Bytes(Arr_dataString[hrefArrayCount]);
                                // Lengths below 255 take one byte; a longer string gets 0xFF
                                // followed by a 16-bit little-endian length, so 300 bytes become
                                // FF 2C 01.
                                if (dataString_bytes.length >= 255) {
                                    int tmpCount = dataString_bytes.length;
                                    data.addElement(new Integer(0xFF));
                                    data.addElement(tmpCount&0xFF);
                                    data.addElement((tmpCount>>8)&0xFF);
                                } else {
                                    data.addElement(new Integer(dataString_bytes.length));
                                }
                        
                                for (int pos = 0; pos < dataString_bytes.length; pos++) {
                                    data.addElement(new Integer(dataString_bytes[pos]));
                                }
                        
                                data.addElement(new Integer(0x00)); // EOS
                        
                                // The padding count covers the type byte, the string bytes and the
                                // terminator. It does not count the header or the first byte of the length prefix.
                                // For example, a 3-byte string gives chCount 5, so 3 zero bytes
                                // are added.
                                int chCount = 1 /* dataType */ + dataString_bytes.length + 1 + (dataString_bytes.length >= 255 ? 2 : 0); // EOS
                                // Counting the type byte in place of the one-byte length makes the
                                // count equal the bytes written after the 4-byte header, so the
                                // block stays 4-aligned; a 300-byte string gives 1 + 300 + 1 + 2 =
                                // 304, which needs no padding.
                                while ((chCount & 3) != 0) {
                                    data.addElement(new Integer(0)); 
                                    chCount++;
                                    }
                            } else {
                                // Non-string data is four bytes, low byte first; the default slot
                                // (type 2, value 0) gives 02 00 FF FF 00 00 00 00.
                                data.addElement(new Integer((Arr_dataValue[hrefArrayCount]>>0)&0xFF));
                                data.addElement(new Integer((Arr_dataValue[hrefArrayCount]>>8)&0xFF));
                                data.addElement(new Integer((Arr_dataValue[hrefArrayCount]>>16)&0xFF));
                                data.addElement(new Integer((Arr_dataValue[hrefArrayCount]>>24)&0xFF));
                            }
                            // The counter advances only after a record is written, so the k-th
                            // href entry written at this level uses slot k.
                            hrefArrayCount++;
                            break;
                        }
                        case "19":  // Image
                        {
                            Merlinator.results.append("Found Image: " + paramString + "\n");
                            // parameter value: index,width,height
                            String[] imgVars = paramString.split(",");
                            // The value must be "index,width,height"; fewer than three parts
                            // throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
                            // NumberFormatException.
                            int imgIndex = Integer.valueOf(imgVars[0]);
                            int imgWidth = Integer.valueOf(imgVars[1]);
                            int imgHeight = Integer.valueOf(imgVars[2]);
                            int imgFlags = 0;
                            Merlinator.results.append("ImageIndex: " + imgIndex + "\nWidth: " + imgWidth +
                                    "\nHeight: " + imgHeight + "\n");
                            // word align
                            if (bytes.size() % 2 == 1)
                                bytes.addElement(new Integer(0x42));
                            
                            // long padding
                            if (bytes.size() % 4 == 2)
                            {
                                bytes.addElement(new Integer(0x42));
                                bytes.addElement(new Integer(0x42));
                            }
                        
                            // The file link line points at the image index bytes that follow it;
                            // an image without a "fileN" entry gets no line.
                            if (!fileString.isEmpty())
                                sb.append((newOff+bytes.size()) + "=" + fileString + "\r\n");
                            
                            // 20-byte image record: index and flags (always 0) as 16 bits each,
                            // four zero bytes, then x, y, width and height as 16 bits each.
                            bytes.addElement(new Integer((imgIndex>>0)&0xFF));
                            bytes.addElement(new Integer((imgIndex>>8)&0xFF));
                            bytes.addElement(new Integer((imgFlags>>0)&0xFF));
                            bytes.addElement(new Integer((imgFlags>>8)&0xFF));
                            
                            bytes.addElement(new Integer(0));
                            bytes.addElement(new Integer(0));
                            bytes.addElement(new Integer(0));
                            bytes.addElement(new Integer(0));

                            // The position comes from the widget's own origin, so every image
                            // entry in the widget is written at the same x and y.
                            bytes.addElement(new Integer((origin.x>>0)&0xFF));
                            bytes.addElement(new Integer((origin.x>>8)&0xFF));
                            bytes.addElement(new Integer((origin.y>>0)&0xFF));
                            bytes.addElement(new Integer((origin.y>>8)&0xFF));
                            bytes.addElement(new Integer((imgWidth>>0)&0xFF));
                            bytes.addElement(new Integer((imgWidth>>8)&0xFF));
                            bytes.addElement(new Integer((imgHeight>>0)&0xFF));
                            bytes.addElement(new Integer((imgHeight>>8)&0xFF));
                            break;
                        }
                        case "20":  // float/ticks
                        {
                            Merlinator.results.append("Found float/ticks");
                            // word align
                            if (bytes.size() % 2 == 1)
                                bytes.addElement(new Integer(0x42));
                            
                            // The value is scaled by 100 and truncated toward zero, so "1.5" gives
                            // 150 (96 00); in double arithmetic 0.29 times 100 is slightly below
                            // 29, so it gives 28.
                            Double DoubleInit = new Double(paramString);
                            double ticksInit = DoubleInit*100;
                            int ti = (int)ticksInit;
                            bytes.addElement(new Integer((ti>>0)&0xFF));
                            bytes.addElement(new Integer((ti>>8)&0xFF));
                            
                            break;
                        }
                        case "24":	{
                            Merlinator.results.append("Found InitHref");
                            // Written as one unaligned byte holding the low 8 bits of the value.
                            bytes.addElement(Integer.parseInt(paramString) & 0xFF);
                            break;
                        }
                        // After padding to a 4-byte boundary with zeros, eight zero bytes are
                        // written; the parameter value is not read.
                        case "35":	{ // Rectangle
                            Merlinator.results.append("Found Rectangle");
                            if (bytes.size() % 2 == 1)
                                bytes.addElement(new Integer(0x00));
                            if (bytes.size() % 4 == 2)
                            {
                                bytes.addElement(new Integer(0x00));
                                bytes.addElement(new Integer(0x00));
                            }
                            bytes.addElement(new Integer(0x00));
                            bytes.addElement(new Integer(0x00));
                            bytes.addElement(new Integer(0x00));
                            bytes.addElement(new Integer(0x00));
                            bytes.addElement(new Integer(0x00));
                            bytes.addElement(new Integer(0x00));
                            bytes.addElement(new Integer(0x00));
                            bytes.addElement(new Integer(0x00));
                            break;
                        }
                        // After padding to 4 with zeros, four zero bytes are written; the
                        // parameter value is not read.
                        case "100": { // Pointer
                            Merlinator.results.append("Found Pointer");
                            if (bytes.size() % 2 == 1)
                                bytes.addElement(new Integer(0x00));
                            if (bytes.size() % 4 == 2)
                            {
                                bytes.addElement(new Integer(0x00));
                                bytes.addElement(new Integer(0x00));
                            }
                            bytes.addElement(new Integer(0x00));
                            bytes.addElement(new Integer(0x00));
                            bytes.addElement(new Integer(0x00));
                            bytes.addElement(new Integer(0x00));
                            break;
                        }
                        case "101": { // ARRAY - note this is recursive when it runs into another array
                            Merlinator.results.append("Found Array\n");
                            
                            // When the entry does not read "ArrayStart" (ignoring case), nothing
                            // is written for it, and the entries that follow are handled one by
                            // one at this level.
                            if (params_r.get("parameter" + i).compareToIgnoreCase("ArrayStart") != 0) {
                                Merlinator.results.append("Error: expecting parameter" + i + " to be ArrayStart, but instead found " + params_r.get("parameter" + i) + "\n");
                                break;
                            }
                            boolean added;
                            if (bytes.size() % 2 == 1)
                                bytes.addElement(new Integer(0x00));
                            if (bytes.size() % 4 == 2)
                            {
                                bytes.addElement(new Integer(0x00));
                                bytes.addElement(new Integer(0x00));
                            }
                            // record array start in list of options.
                            dataOffset = data.size(); 
                            // The array field holds where the nested block will start once it is
                            // appended to this level's data below.
                            bytes.addElement(new Integer((dataOffset>>0)&0xFF));
                            bytes.addElement(new Integer((dataOffset>>8)&0xFF));
                            bytes.addElement(new Integer((dataOffset>>16)&0xFF));
                            bytes.addElement(new Integer((dataOffset>>24)&0xFF));
                            
                            // The nested call builds into fresh vectors, so its alignment and data
                            // offsets count from the start of its own block.
                            Vector<Integer> newbytes = new Vector<>();
                            Vector<Integer> newdata = new Vector<>();
                            Hashtable<String, String> newparams = new Hashtable<>();
                            
                            
                            // Populate newparams - recursive array
                            int depth = 0;
                            int newParamCount = 0;
                            // Trace with entries 3 ArrayStart, 4 integer, 5 ArrayEnd: i=3 sets
                            // depth 1 and is not copied; i=4 is copied as entry 0; i=5 drops depth
                            // to 0; the loop ends with i=6, is stepped back to 5, and the for loop
                            // resumes at 6.
                            do {
                                added = false; // Lets us tell if we recorded any info. Array starts/ends don't count for nested arrays
                                if (params_r.containsKey("type" + i)) {
                                    Merlinator.results.append("Parsing Type: ");
                                    Merlinator.results.append(params_r.get("type" + i) + "\n");
                                    if (params_r.get("type" + i).compareTo("101") == 0) { // Looking for arrays within the arrays
                                        
                                        // "ArrayStart" has "Start" at position 5, so it counts as
                                        // an opening entry; any other type-101 entry counts as a
                                        // closing one.
                                        if (params_r.get("parameter" + i). indexOf("Start") > 0) {
                                            Merlinator.results.append("Found ArrayStart\n");
                                            if (depth > 0)  // Nested array start/end is recorded so the recursive call can handle it.
                                                added = true;
                                            depth++;
                                        } else {
                                            depth--;
                                            if (depth > 0)
                                                added = true;
                                            Merlinator.results.append("Found ArrayEnd\n");
                                        }
                                    } else {
                                        Merlinator.results.append("Found parameter\n");
                                        added = true;
                                    }
                                } else {
                                    Merlinator.results.append("Error: Missing/Malformed customWidget data");
                                }
                                
                                if (added) {
                                    // Entries are renumbered from 0 in the nested table, and only
                                    // the type and parameter keys are copied, so nested images get
                                    // no "fileN" link line.
                                    newparams.put("parameter" + newParamCount, params_r.get("parameter" + i));
                                    newparams.put("type" + newParamCount, params_r.get("type" + i));
                                    newParamCount++; 
                                }
                                // i moves forward with each entry taken. When the do-while ends, i
                                // is stepped back to the closing entry, and then the for loop adds one
                                // more.
                                i++;
                            } while (depth > 0 && i < paramCount);
                            i--;
                            // The nested call reads this count instead of the table size.
                            newparams.put("paramcount", String.valueOf(newParamCount));
                            
                            Merlinator.results.append("\nnewparams:\n");
                            Merlinator.results.append(newparams.toString() + "\n");
                            
                            // The nested call shares sb, so its link lines join the same text.
                            VectorString newVS = toBytesLinkRecursive(Offset, newparams,newbytes,newdata,sb);
                            
                            // Copy the data from the array into the end of the data for the parent.
                            
                            Merlinator.results.append("\nvector from toByteLinkRecursive: \n");
                            Merlinator.results.append(newVS.v.toString() + "\n");
                            // The nested block, its fixed fields followed by its own data, is
                            // copied to the end of this level's data at the offset recorded above.
                            for (int j=0; j<newVS.v.size(); j++) {
                                data.addElement(newVS.v.get(j));
                            }
                            break;
                        }
                        case "120": { // Double
                            Merlinator.results.append("Found Double");
                            if (bytes.size() % 2 == 1)
                                bytes.addElement(new Integer(0x00));
                            if (bytes.size() % 4 == 2)
                            {
                                bytes.addElement(new Integer(0x00));
                                bytes.addElement(new Integer(0x00));
                            }
                            
                            Double d = new Double(paramString);
                            // The IEEE-754 bit pattern is split into its low and high 32 bits, and
                            // the int casts keep each half.
                            long dbits = Double.doubleToLongBits(d);
                            
                            int dbits_low = (int) (dbits & 0xFFFFFFFF);
                            int dbits_high = (int) ((dbits >> 32) & 0xFFFFFFFF);
                            
                            
                            // Low word first, each word little-endian: 1.0 (0x3FF0000000000000) is
                            // written as 00 00 00 00 00 00 F0 3F.
                            bytes.addElement(new Integer((dbits_low>>0)&0xFF));
                            bytes.addElement(new Integer((dbits_low>>8)&0xFF));
                            bytes.addElement(new Integer((dbits_low>>16)&0xFF));
                            bytes.addElement(new Integer((dbits_low>>24)&0xFF));
                            bytes.addElement(new Integer((dbits_high>>0)&0xFF));
                            bytes.addElement(new Integer((dbits_high>>8)&0xFF));
                            bytes.addElement(new Integer((dbits_high>>16)&0xFF));
                            bytes.addElement(new Integer((dbits_high>>24)&0xFF));
                        
                        break;
                    }
                        default:
                        {
                            // An unknown type is only logged and adds no bytes, so the following
                            // fields shift up.
                            Merlinator.results.append("Error: default case entered: " + paramString + ", " + typeString);
                            break;
                        }
             
                    }
                }

            }
            Merlinator.results.append("final data from toByteLinkRecursive: \n");
            Merlinator.results.append(data.toString() + "\n");
            
        // Copy the data for the parent widget    
            for (int i=0; i<data.size(); i++) {
                
                // The data block follows the last fixed field, so a stored offset of 8 refers to
                // the ninth entry after that field.
                bytes.addElement(data.get(i));
                
            }
            // The returned vector holds the fixed fields followed by the data; a nested caller
            // copies all of it into its own data.
            return new VectorString(bytes,sb.toString());
    }
    
    
    /*=================================================================
     |                                                                 |
     | This method returns true for a UIobject that has an href AND    |
     |    the href is  unresolved, that is, it doesn't reference a     |
     |    UIDocument.     The hint for the unresolved href is that     |
     |    the code field contains the value "61166", or 0xEEEE.        |
     |                                                                 |
     =================================================================*/
    @Override
    public boolean hasUnresolvedHref() {
        // Only the first Arr_hrefCnt slots are scanned, so unused slots, whose href is 0, are
        // never taken for unresolved ones.
        for (int i = 0; i < Arr_hrefCnt; i++) {
            if (Arr_href[i] == 0xEEEE) return true;
        }
        return false;
    }
    
    @Override
    public int getMyMethod() {
        // Returns the method of the first unresolved slot, the same slot that setHref would fill,
        // and 0 when none is left.
        for (int i = 0; i < Arr_hrefCnt; i++) {
            if (Arr_href[i] == 0xEEEE) return Arr_method[i];
        }
        return 0;
    }

    
    /*======================================================================
     |                                                                      |
     | This method returns the "name" portion a docname for a UIObject.     |
     |                                                                      |
     =======================================================================*/
    @Override
    public String getHrefName () {
        // Looks only at the first unresolved slot: "amulet:document.Home.anchor" gives "Home",
        // "AMULET:document.Menu" gives "Menu", and any other text gives "noName".
        String hrefStr = "";
        for (int i = 0; i < Arr_hrefCnt; i++) {
            if (Arr_href[i] == 0xEEEE)
            {
                hrefStr = Arr_paramString[i];
                String lowString = hrefStr.toLowerCase(Locale.ENGLISH);
                // The prefix test ignores case through the English locale, while the name is cut
                // from the original text, so its case is kept.
                if (lowString.startsWith("amulet:document.")) {
                    // The prefix contains no dot before "document.", so the first dot is the one
                    // right after "document".
                    int nameStart = hrefStr.indexOf(".") + 1;
                    int nameEnd = hrefStr.indexOf(".", nameStart);
                    if (nameEnd != -1)
                    return hrefStr.substring(nameStart, nameEnd);
                    else return hrefStr.substring(nameStart);
                }
                else return "noName";
            }
        }
        return "noName";
    }
    
    /*=================================================================
     |                                                                 |
     | This method changes the href portion of an IGL object that      |
     |    references another document BUT does not yet have the        |
     |    beginning offset for this document.     The method is then   |
     |    called with the correct offset for the document in           |
     |    question.                                                    |
     |                                                                 |
     =================================================================*/
    
    @Override
    public void setHref (int href) {
        // Writes the given value into the first slot still holding 0xEEEE, so calling it once per
        // unresolved href fills the slots in order; passing 0xEEEE itself leaves that slot
        // unresolved.
        Merlinator.results.append("CW setHref= " + String.valueOf(href) + "\r\n");
        for (int i = 0; i < Arr_hrefCnt; i++) {
            if (Arr_href[i] == 0xEEEE) {
                Arr_href[i] = href; 
                break;
            }                       
        }
        
    }
    
    @Override
    public int getSDRAMUsage(int colorDepth) {
        // When flag bit 0x0400 is set, the widget reports no SDRAM use, whatever kind it is.
        if ((widgetFlags & 0x0400) == 1024) { 
            return 0;
        }
        if (customButton) {
            // Bytes per pixel come from integer division, so a depth below 8 gives 0; a 10x10
            // widget at depth 24 needs 300 bytes, and 7x3 at depth 16 needs 42.
            int bCount = dim.width * dim.height * (colorDepth/8);
            bCount += 3;
            // Adding 3 and clearing the low two bits rounds up to a multiple of 4: 42 becomes 44,
            // and the result is then doubled to 88 unless cached.
            bCount &= 0xFFFFFFFC;
            if (cached) 
                return 0;                
            return (bCount * 2);
        } else return 0;
    }
    
    @Override
    public Integer UIObjectKind() {
        // Sets the inherited objectType text as a side effect each time the kind is requested.
        objectType = "Custom Widget" ;
        return new Integer(widget.uiCustomWidget);
    }    

    public void put(String key, String value) {
        // Only toBytesLink and toBytesLinkRecursive see entries added here; the href slots, image
        // arrays and range checks were fixed when the constructor ran.
        params.put(key,value);
    }
    
    @Override
    public String toString() {
        // Returns the text of this widget's copy of the table, including any entries added through
        // put.
        return params.toString();
    }
}
