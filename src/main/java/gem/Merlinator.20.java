package gem;
import gem.amulet.HTMLObserver;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class Merlinator extends Frame implements HTMLObserver{

    // logging

    static public String grbErrString;

    /**
     * Shared log that receives every warning produced while loading opcodes.
     */
    static public TextArea results;

    // protocol support

    private int opcodeOffset;

    /**
     * Overwrites entries of intOPCODEdata with opcodes read from the properties file named by
     * opcodeStr. Each opcode lives at a fixed index equal to opcodeOffset plus its position in the
     * active table below. Every write removes and then re-inserts at the same index, so the
     * vector's size and the other entries stay as they were. The vector must already hold an entry
     * at every index that gets written, up to opcodeOffset + 39 in either protocol.
     */
    private void initProtocolOpcodes (String opcodeStr, Vector<Integer> intOPCODEdata) {
	String opcodeType = "";
	int opcodeValue = 0;
	Properties protocolInfo = new Properties();
	// The non-crc and crc tables share this base, so one index names different opcodes depending
	// on gCrcProtocolProject. For example, with an offset of 5, index 10 is GET_WORD_RES in the
	// non-crc table but op_crc_GET_WORD_ARRAY in the crc table.
	int internalOPCODEOffset = opcodeOffset;

	// non-crc protocol opcodes
	int ACK_RES = internalOPCODEOffset;
	// Non-crc opcodes come in COM/RES pairs: each command sits at an even step from the base and
	// its response at the next odd step.
	int NAK_RES = internalOPCODEOffset + 1;
	int GET_BYTE_COM = internalOPCODEOffset + 2;
	int GET_BYTE_RES = internalOPCODEOffset + 3;
	int GET_WORD_COM = internalOPCODEOffset + 4;
	int GET_WORD_RES = internalOPCODEOffset + 5;
	int GET_STRING_COM = internalOPCODEOffset + 6;
	int GET_STRING_RES = internalOPCODEOffset + 7;
	int GET_LABEL_COM = internalOPCODEOffset + 8;
	int GET_LABEL_RES = internalOPCODEOffset + 9;
	int GET_RPC_COM = internalOPCODEOffset + 10;
	int GET_RPC_RES = internalOPCODEOffset + 11;
	int SET_BYTE_COM = internalOPCODEOffset + 12;
	int SET_BYTE_RES = internalOPCODEOffset + 13;
	int SET_WORD_COM = internalOPCODEOffset + 14;
	int SET_WORD_RES = internalOPCODEOffset + 15;
	int SET_STRING_COM = internalOPCODEOffset + 16;
	int SET_STRING_RES = internalOPCODEOffset + 17;
	int INVOKE_RPC_COM = internalOPCODEOffset + 18;
	int INVOKE_RPC_RES = internalOPCODEOffset + 19;
	int DRAW_LINE_COM = internalOPCODEOffset + 20;
	int DRAW_LINE_RES = internalOPCODEOffset + 21;
	int DRAW_RECTANGLE_COM = internalOPCODEOffset + 22;
	int DRAW_RECTANGLE_RES = internalOPCODEOffset + 23;
	int DRAW_FILLRECT_COM = internalOPCODEOffset + 24;
	int DRAW_FILLRECT_RES = internalOPCODEOffset + 25;
	int DRAW_PIXEL_COM = internalOPCODEOffset + 26;
	int DRAW_PIXEL_RES = internalOPCODEOffset + 27;
	int GET_BYTE_ARRAY_COM = internalOPCODEOffset + 28;
	int GET_BYTE_ARRAY_RES = internalOPCODEOffset + 29;
	int GET_WORD_ARRAY_COM = internalOPCODEOffset + 30;
	int GET_WORD_ARRAY_RES = internalOPCODEOffset + 31;
	int SET_BYTE_ARRAY_COM = internalOPCODEOffset + 32;
	int SET_BYTE_ARRAY_RES = internalOPCODEOffset + 33;
	int SET_WORD_ARRAY_COM = internalOPCODEOffset + 34;
	int SET_WORD_ARRAY_RES = internalOPCODEOffset + 35;
	int GET_COLOR_COM = internalOPCODEOffset + 36;
	int GET_COLOR_RES = internalOPCODEOffset + 37;
	int SET_COLOR_COM = internalOPCODEOffset + 38;
	int SET_COLOR_RES = internalOPCODEOffset + 39;

	// crc protocol opcodes
	int op_crc_AMULET_ID = internalOPCODEOffset;
	int op_crc_HOST_ID = internalOPCODEOffset + 1;
	int op_crc_GET_BYTE  = internalOPCODEOffset + 2;
	int op_crc_GET_WORD  = internalOPCODEOffset + 3;
	int op_crc_GET_STRING = internalOPCODEOffset + 4;
	int op_crc_GET_LABEL       = internalOPCODEOffset + 5;
	int op_crc_GET_COLOR       = internalOPCODEOffset + 6;
	int op_crc_GET_BYTE_ARRAY  = internalOPCODEOffset + 7;
	int op_crc_GET_WORD_ARRAY  = internalOPCODEOffset + 8;
	int op_crc_GET_COLOR_ARRAY = internalOPCODEOffset + 9;
	int op_crc_GET_RAMRPC = internalOPCODEOffset + 10;
	int op_crc_SET_BYTE   = internalOPCODEOffset + 11;
	int op_crc_SET_WORD   = internalOPCODEOffset + 12;
	int op_crc_SET_STRING = internalOPCODEOffset + 13;
	int op_crc_SET_LABEL       = internalOPCODEOffset + 14;
	int op_crc_SET_COLOR       = internalOPCODEOffset + 15;
	int op_crc_SET_BYTE_ARRAY  = internalOPCODEOffset + 16;
	int op_crc_SET_WORD_ARRAY  = internalOPCODEOffset + 17;
	int op_crc_SET_COLOR_ARRAY = internalOPCODEOffset + 18;
	int op_crc_SET_RPC         = internalOPCODEOffset + 19;
	int op_crc_GP_SET_COLOR_8  = internalOPCODEOffset + 20;
	int op_crc_GP_SET_COLOR_32 = internalOPCODEOffset + 21;
	int op_crc_GP_SET_COLOR_IR = internalOPCODEOffset + 22;
	int op_crc_GP_SET_PEN_WEIGHT    = internalOPCODEOffset + 23;
	int op_crc_GP_DRAW_PIXEL        = internalOPCODEOffset + 24;
	int op_crc_GP_DRAW_LINE         = internalOPCODEOffset + 25;
	int op_crc_GP_DRAW_RECTANGLE    = internalOPCODEOffset + 26;
	int op_crc_GP_DRAW_FILL_RECTANGLE = internalOPCODEOffset + 27;
		int op_crc_CALL_SCRIPT = internalOPCODEOffset + 37;
		int op_crc_CURRENT_PAGE_INDEX = internalOPCODEOffset + 38;
		int op_crc_JUMP_TO_PAGE = internalOPCODEOffset + 39;

        // Initialize protocol properties
	try {
	    // If the file cannot be opened or read, the warning is logged and protocolInfo stays
	    // empty. The loop below then does nothing, so intOPCODEdata keeps its prior opcodes. In a
	    // crc project the amulet and host ids are still written.
	    FileInputStream tempStream = new FileInputStream(opcodeStr);
	    // Clearing first means only this file's keys are applied, even if protocolInfo is ever
	    // reused.
	    protocolInfo.clear();
	    protocolInfo.load(tempStream);
	    tempStream.close();
	} catch (Exception e) {
	    // Any failure during opening, loading or closing is reported as "file not found", whatever
	    // the actual cause.
	    results.append("WARNING: " + e.getMessage() + " file not found\r\n");
	}


	// crc projects use the project's amulet and host ids
	if (gCrcProtocolProject) {
		// These two slots always take the project's ids in a crc project, before any key from the
		// file is applied. The crc chain has no branch for op_crc_AMULET_ID or op_crc_HOST_ID, so
		// the file cannot override them. The ids are not checked against the protected values 0,
		// 0xa0 and 0xff.
		intOPCODEdata.removeElementAt(op_crc_AMULET_ID);
		// The int id is autoboxed to Integer for the Vector<Integer>.
		intOPCODEdata.insertElementAt(gAmuletIDProject, op_crc_AMULET_ID);
		intOPCODEdata.removeElementAt(op_crc_HOST_ID);
		intOPCODEdata.insertElementAt(gHostIDProject, op_crc_HOST_ID);
	}

	// An empty or missing file yields no names, so the loop body never runs.
	Enumeration<?> enumOPCODES = protocolInfo.propertyNames();

	// if there is something
	while (enumOPCODES.hasMoreElements()) {
	    // trap opcode errors
	    try {
		// propertyNames follows the hash order of the table, not the order of the file. When a key
		// appears twice in the file, load keeps only the last value, so each index is written at
		// most once per key.
		opcodeType = enumOPCODES.nextElement().toString();

		// prevent action on comments
		if (opcodeType.startsWith("//")) {
		    // Keys starting with "//" get a placeholder outside the rejected values 0, 0xa0 and
		    // 0xff, so they pass the protected-opcode check. They then match no name and fall to
		    // the last else, which skips them without a warning. Lines beginning with '#' or '!'
		    // never reach this point, because Properties drops them as comments during loading.
		    opcodeValue = (int)(0x1000);
		} else 
		    opcodeValue = parseHexInt(protocolInfo.getProperty(opcodeType));	

		// trap errors for each attempted change
		try {
		    // Keys are matched by startsWith, so a longer name must be tested before any shorter
		    // name it begins with. The crc chain checks op_crc_GET_BYTE_ARRAY before
		    // op_crc_GET_BYTE, and op_crc_SET_COLOR_ARRAY before op_crc_SET_COLOR. A new entry
		    // whose name extends an existing one has to go above it, or the shorter branch
		    // captures it. A key that merely begins with a valid name, such as GET_BYTE_COM_OLD,
		    // is also accepted.
		    if (!gCrcProtocolProject) {
			
			// ensure not protected opcodes
			if ((opcodeValue == (int)(0)) || (opcodeValue == (int)(0xa0)) || (opcodeValue == (int)(0xff)))
			    throw(new Exception("WARNING: " + opcodeType + " not changed; " +
						protocolInfo.getProperty(opcodeType) + " is an off limits opcode.\r\n"));
			
			// Values 0, 0xa0 and 0xff are refused for every key in both branches. The refusal is
			// thrown as an Exception, which the inner catch turns into a logged warning. The entry
			// is left unchanged and the loop moves on to the next key.
			if (opcodeType.startsWith("ACK_RES")) { intOPCODEdata.removeElementAt(ACK_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), ACK_RES); } // end ACK RES
			else if (opcodeType.startsWith("NAK_RES")) { intOPCODEdata.removeElementAt(NAK_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), NAK_RES); } // end NAK RES
			else if (opcodeType.startsWith("GET_BYTE_COM")) { intOPCODEdata.removeElementAt(GET_BYTE_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_BYTE_COM); } // end GET_BYTE COM
			else if (opcodeType.startsWith("GET_BYTE_RES")) { intOPCODEdata.removeElementAt(GET_BYTE_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_BYTE_RES); } // end GET_BYTE RES
			else if (opcodeType.startsWith("GET_WORD_COM")) { intOPCODEdata.removeElementAt(GET_WORD_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_WORD_COM); } // end GET_WORD COM
			else if (opcodeType.startsWith("GET_WORD_RES")) { intOPCODEdata.removeElementAt(GET_WORD_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_WORD_RES); } // end GET_WORD RES
			else if (opcodeType.startsWith("GET_STRING_COM")) { intOPCODEdata.removeElementAt(GET_STRING_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_STRING_COM); } // end GET_STRING COM
			else if (opcodeType.startsWith("GET_STRING_RES")) { intOPCODEdata.removeElementAt(GET_STRING_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_STRING_RES); } // end GET_STRING RES
			else if (opcodeType.startsWith("GET_LABEL_COM")) { intOPCODEdata.removeElementAt(GET_LABEL_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_LABEL_COM); } // end GET_LABEL COM
			else if (opcodeType.startsWith("GET_LABEL_RES")) { intOPCODEdata.removeElementAt(GET_LABEL_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_LABEL_RES); } // end GET_LABEL RES
			else if (opcodeType.startsWith("GET_RPC_COM")) { intOPCODEdata.removeElementAt(GET_RPC_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_RPC_COM); } // end GET_RPC COM
			else if (opcodeType.startsWith("GET_RPC_RES")) { intOPCODEdata.removeElementAt(GET_RPC_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_RPC_RES); } // end GET_RPC RES
			else if (opcodeType.startsWith("SET_BYTE_COM")) { intOPCODEdata.removeElementAt(SET_BYTE_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), SET_BYTE_COM); } // end SET_BYTE COM
			else if (opcodeType.startsWith("SET_BYTE_RES")) { intOPCODEdata.removeElementAt(SET_BYTE_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), SET_BYTE_RES); } // end SET_BYTE RES
			else if (opcodeType.startsWith("SET_WORD_COM")) { intOPCODEdata.removeElementAt(SET_WORD_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), SET_WORD_COM); } // end SET_WORD COM
			else if (opcodeType.startsWith("SET_WORD_RES")) { intOPCODEdata.removeElementAt(SET_WORD_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), SET_WORD_RES); } // end SET_WORD RES
			else if (opcodeType.startsWith("SET_STRING_COM")) { intOPCODEdata.removeElementAt(SET_STRING_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), SET_STRING_COM); } // end SET_STRING COM
			else if (opcodeType.startsWith("SET_STRING_RES")) { intOPCODEdata.removeElementAt(SET_STRING_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), SET_STRING_RES); } // end SET_STRING RES
			else if (opcodeType.startsWith("INVOKE_RPC_COM")) { intOPCODEdata.removeElementAt(INVOKE_RPC_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), INVOKE_RPC_COM); } // end INVOKE_RPC COM
			else if (opcodeType.startsWith("INVOKE_RPC_RES")) { intOPCODEdata.removeElementAt(INVOKE_RPC_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), INVOKE_RPC_RES); } // end INVOKE_RPC RES
			else if (opcodeType.startsWith("DRAW_LINE_COM")) { intOPCODEdata.removeElementAt(DRAW_LINE_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), DRAW_LINE_COM); } // end DRAW_LINE COM
			else if (opcodeType.startsWith("DRAW_LINE_RES")) { intOPCODEdata.removeElementAt(DRAW_LINE_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), DRAW_LINE_RES); } // end DRAW_LINE RES
			else if (opcodeType.startsWith("DRAW_RECTANGLE_COM")) { intOPCODEdata.removeElementAt(DRAW_RECTANGLE_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), DRAW_RECTANGLE_COM); } // end DRAW_RECTANGLE COM
			else if (opcodeType.startsWith("DRAW_RECTANGLE_RES")) { intOPCODEdata.removeElementAt(DRAW_RECTANGLE_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), DRAW_RECTANGLE_RES); } // end DRAW_RECTANGLE RES
			else if (opcodeType.startsWith("DRAW_FILLRECT_COM")) { intOPCODEdata.removeElementAt(DRAW_FILLRECT_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), DRAW_FILLRECT_COM); } // end DRAW_FILLRECT COM
			else if (opcodeType.startsWith("DRAW_FILLRECT_RES")) { intOPCODEdata.removeElementAt(DRAW_FILLRECT_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), DRAW_FILLRECT_RES); } // end DRAW_FILLRECT RES
			else if (opcodeType.startsWith("DRAW_PIXEL_COM")) { intOPCODEdata.removeElementAt(DRAW_PIXEL_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), DRAW_PIXEL_COM); } // end DRAW PIXEL COM
			else if (opcodeType.startsWith("DRAW_PIXEL_RES")) { intOPCODEdata.removeElementAt(DRAW_PIXEL_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), DRAW_PIXEL_RES); } // end DRAW PIXEL RES
			else if (opcodeType.startsWith("GET_BYTE_ARRAY_COM")) { intOPCODEdata.removeElementAt(GET_BYTE_ARRAY_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_BYTE_ARRAY_COM); } // end GET_BYTE_ARRAY COM
			else if (opcodeType.startsWith("GET_BYTE_ARRAY_RES")) { intOPCODEdata.removeElementAt(GET_BYTE_ARRAY_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_BYTE_ARRAY_RES); } // end GET_BYTE_ARRAY RES
			else if (opcodeType.startsWith("GET_WORD_ARRAY_COM")) { intOPCODEdata.removeElementAt(GET_WORD_ARRAY_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_WORD_ARRAY_COM); } // end GET_WORD_ARRAY COM
			else if (opcodeType.startsWith("GET_WORD_ARRAY_RES")) { intOPCODEdata.removeElementAt(GET_WORD_ARRAY_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_WORD_ARRAY_RES); } // end GET_WORD_ARRAY RES
			else if (opcodeType.startsWith("SET_BYTE_ARRAY_COM")) { intOPCODEdata.removeElementAt(SET_BYTE_ARRAY_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), SET_BYTE_ARRAY_COM); } // end SET_BYTE_ARRAY COM
			else if (opcodeType.startsWith("SET_BYTE_ARRAY_RES")) { intOPCODEdata.removeElementAt(SET_BYTE_ARRAY_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), SET_BYTE_ARRAY_RES); } // end SET_BYTE_ARRAY RES
			else if (opcodeType.startsWith("SET_WORD_ARRAY_COM")) { intOPCODEdata.removeElementAt(SET_WORD_ARRAY_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), SET_WORD_ARRAY_COM); } // end SET_WORD_ARRAY COM
			else if (opcodeType.startsWith("SET_WORD_ARRAY_RES")) { intOPCODEdata.removeElementAt(SET_WORD_ARRAY_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), SET_WORD_ARRAY_RES); } // end SET_WORD_ARRAY RES
			else if (opcodeType.startsWith("GET_COLOR_COM")) { intOPCODEdata.removeElementAt(GET_COLOR_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_COLOR_COM); } // end GET_COLOR COM
			else if (opcodeType.startsWith("GET_COLOR_RES")) { intOPCODEdata.removeElementAt(GET_COLOR_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), GET_COLOR_RES); } // end GET_COLOR RES
			else if (opcodeType.startsWith("SET_COLOR_COM")) { intOPCODEdata.removeElementAt(SET_COLOR_COM); intOPCODEdata.insertElementAt(new Integer(opcodeValue), SET_COLOR_COM); } // end SET_COLOR COM
			else if (opcodeType.startsWith("SET_COLOR_RES")) { intOPCODEdata.removeElementAt(SET_COLOR_RES); intOPCODEdata.insertElementAt(new Integer(opcodeValue), SET_COLOR_RES); } // end SET_COLOR RES
			else if (!opcodeType.startsWith("//"))
				results.append("WARNING: Ignoring " + opcodeType + "; invalid syntax.\r\n");
		    } // end IF
		
		   else { // crc protocol

			// ensure not protected opcodes
		    if ((opcodeValue == (int)(0)) || (opcodeValue == (int)(0xa0)) || (opcodeValue == (int)(0xff)))
			    throw(new Exception("WARNING: " + opcodeType + " not changed; " +
						protocolInfo.getProperty(opcodeType) + " is an off limits opcode.\r\n"));

			// change crc protocol opcodes
		    if (opcodeType.startsWith("op_crc_GET_BYTE_ARRAY")) { intOPCODEdata.removeElementAt(op_crc_GET_BYTE_ARRAY); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GET_BYTE_ARRAY); }
		    else if (opcodeType.startsWith("op_crc_GET_WORD_ARRAY")) { intOPCODEdata.removeElementAt(op_crc_GET_WORD_ARRAY); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GET_WORD_ARRAY); }
		    else if (opcodeType.startsWith("op_crc_GET_COLOR_ARRAY")) { intOPCODEdata.removeElementAt(op_crc_GET_COLOR_ARRAY); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GET_COLOR_ARRAY); }
		    else if (opcodeType.startsWith("op_crc_GET_BYTE")) { intOPCODEdata.removeElementAt(op_crc_GET_BYTE); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GET_BYTE); }
		    else if (opcodeType.startsWith("op_crc_GET_WORD")) { intOPCODEdata.removeElementAt(op_crc_GET_WORD); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GET_WORD); }
		    else if (opcodeType.startsWith("op_crc_GET_STRING")) { intOPCODEdata.removeElementAt(op_crc_GET_STRING); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GET_STRING); }
		    else if (opcodeType.startsWith("op_crc_GET_LABEL")) { intOPCODEdata.removeElementAt(op_crc_GET_LABEL); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GET_LABEL); }
		    else if (opcodeType.startsWith("op_crc_GET_COLOR")) { intOPCODEdata.removeElementAt(op_crc_GET_COLOR); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GET_COLOR); }
			else if (opcodeType.startsWith("op_crc_GET_RAMRPC")) { intOPCODEdata.removeElementAt(op_crc_GET_RAMRPC); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GET_RAMRPC); }
		    
		    else if (opcodeType.startsWith("op_crc_SET_BYTE_ARRAY")) { intOPCODEdata.removeElementAt(op_crc_SET_BYTE_ARRAY); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_SET_BYTE_ARRAY); }
		    else if (opcodeType.startsWith("op_crc_SET_WORD_ARRAY")) { intOPCODEdata.removeElementAt(op_crc_SET_WORD_ARRAY); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_SET_WORD_ARRAY); }
		    else if (opcodeType.startsWith("op_crc_SET_COLOR_ARRAY")) { intOPCODEdata.removeElementAt(op_crc_SET_COLOR_ARRAY); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_SET_COLOR_ARRAY); }
		    else if (opcodeType.startsWith("op_crc_SET_BYTE")) { intOPCODEdata.removeElementAt(op_crc_SET_BYTE); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_SET_BYTE); }
		    else if (opcodeType.startsWith("op_crc_SET_WORD")) { intOPCODEdata.removeElementAt(op_crc_SET_WORD); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_SET_WORD); }
		    else if (opcodeType.startsWith("op_crc_SET_STRING")) { intOPCODEdata.removeElementAt(op_crc_SET_STRING); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_SET_STRING); }
		    else if (opcodeType.startsWith("op_crc_SET_LABEL")) { intOPCODEdata.removeElementAt(op_crc_SET_LABEL); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_SET_LABEL); }
		    else if (opcodeType.startsWith("op_crc_SET_COLOR")) { intOPCODEdata.removeElementAt(op_crc_SET_COLOR); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_SET_COLOR); }
		    else if (opcodeType.startsWith("op_crc_SET_RPC")) { intOPCODEdata.removeElementAt(op_crc_SET_RPC); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_SET_RPC); }
			
		    else if (opcodeType.startsWith("op_crc_GP_SET_COLOR_8")) { intOPCODEdata.removeElementAt(op_crc_GP_SET_COLOR_8); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GP_SET_COLOR_8); }
		    else if (opcodeType.startsWith("op_crc_GP_SET_COLOR_32")) { intOPCODEdata.removeElementAt(op_crc_GP_SET_COLOR_32); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GP_SET_COLOR_32); }
		    else if (opcodeType.startsWith("op_crc_GP_SET_COLOR_IR")) { intOPCODEdata.removeElementAt(op_crc_GP_SET_COLOR_IR); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GP_SET_COLOR_IR); }
		    else if (opcodeType.startsWith("op_crc_GP_SET_PEN_WEIGHT")) { intOPCODEdata.removeElementAt(op_crc_GP_SET_PEN_WEIGHT); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GP_SET_PEN_WEIGHT); }
		    else if (opcodeType.startsWith("op_crc_GP_DRAW_PIXEL")) { intOPCODEdata.removeElementAt(op_crc_GP_DRAW_PIXEL); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GP_DRAW_PIXEL); }
		    else if (opcodeType.startsWith("op_crc_GP_DRAW_LINE")) { intOPCODEdata.removeElementAt(op_crc_GP_DRAW_LINE); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GP_DRAW_LINE); }
		    else if (opcodeType.startsWith("op_crc_GP_DRAW_RECTANGLE")) { intOPCODEdata.removeElementAt(op_crc_GP_DRAW_RECTANGLE); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GP_DRAW_RECTANGLE); }
		    else if (opcodeType.startsWith("op_crc_GP_DRAW_FILL_RECTANGLE")) { intOPCODEdata.removeElementAt(op_crc_GP_DRAW_FILL_RECTANGLE); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_GP_DRAW_FILL_RECTANGLE); }
		    else if (opcodeType.startsWith("op_crc_CALL_SCRIPT")) { intOPCODEdata.removeElementAt(op_crc_CALL_SCRIPT); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_CALL_SCRIPT); }
		    else if (opcodeType.startsWith("op_crc_CURRENT_PAGE_INDEX")) { intOPCODEdata.removeElementAt(op_crc_CURRENT_PAGE_INDEX); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_CURRENT_PAGE_INDEX); }
		    else if (opcodeType.startsWith("op_crc_JUMP_TO_PAGE")) { intOPCODEdata.removeElementAt(op_crc_JUMP_TO_PAGE); intOPCODEdata.insertElementAt(new Integer(opcodeValue), op_crc_JUMP_TO_PAGE); }
			else if (!opcodeType.startsWith("//"))
				results.append("WARNING: Ignoring " + opcodeType + "; invalid syntax.\r\n");
		   } // end CRC, NON-CRC opcode logic
		} catch (Exception e) {
		    // Only this one key's change is abandoned here. The message is passed to got_error,
		    // and grbErrString is then appended to the results log.
		    got_error(e.getMessage());
		    results.append(grbErrString);
		}
	    } catch (NumberFormatException e) {
		// Reached when parsing the value as hex throws NumberFormatException. That parse sits
		// outside the inner try, so this outer handler catches it. The key is skipped, and the
		// warning shows the raw value rather than the key name.
		results.append("WARNING: Not able to initialize " + protocolInfo.getProperty(opcodeType) + "; invalid index.\r\n");
	    }
	} // end WHILE cycling through list from properties element
    } // end initProtocolOpcodes


    /**
     * Selects which opcode table initProtocolOpcodes edits, and whether the project ids are
     * written into the first two slots.
     */
    private boolean gCrcProtocolProject;
    /**
     * Written at index opcodeOffset of intOPCODEdata when gCrcProtocolProject is set.
     */
    private int gAmuletIDProject;
    /**
     * Written at index opcodeOffset + 1 of intOPCODEdata when gCrcProtocolProject is set.
     */
    private int gHostIDProject;
}
