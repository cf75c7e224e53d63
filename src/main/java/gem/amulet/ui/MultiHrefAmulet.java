/*
 * Builds the encoded form of a control that runs several hrefs, either as a multiple list or as a
 * sequenced list, depending on the semi flag. The constructor splits the href parameter on the
 * matching delimiter and runs each token through the inherited hrefParser and setDataParams. It
 * copies the resulting href, method, communication type and data fields into parallel arrays
 * indexed by token. While doing so it totals, in dataPtrCounter, the offset each data item will
 * have inside the data area. toBytesLink later writes a header, one 8-byte tuple per token and
 * then the data items, turning those relative offsets into absolute pointers.
 */
package gem.amulet.ui;

import gem.VectorString;

import java.awt.Dimension;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class MultiHrefAmulet extends GhostControlWidget {
    /**
     * Parallel arrays, all sized to the token count; index i describes the i-th href token in the
     * order it appeared in the href string.
     */
    private int[] hrefArray;
    private String[] hrefStrArray;
    private int[] methodArray;
    private int[] commTypeArray;
    private int[] useExtraArray;
    private String[] dataArgStringArray;
    private int[] dataValueArray;
    private int[] dataTypeArray;
    private String[] dataStringArray;
    /**
     * Offset of each token's data item relative to the start of the data area; it only has meaning
     * where useExtraArray holds 0xff.
     */
    private int[] dataPtrArray;
    private int count;
    private String delim;
    private String originalHrefStr;
    /**
     * Holds a running total of data-item sizes during construction; toBytesLink reassigns it to
     * the absolute start of the data area.
     */
    private int dataPtrCounter = 0;
    private boolean semiHref;
    
    public MultiHrefAmulet( Hashtable<String, String> inputParams, boolean semi ) throws Exception {
        super();
        
        params = (Hashtable<String, String>) inputParams.clone();
        dim = new Dimension( 0,0 );
        origin.x = 0;
        origin.y = 0;
                
        // Sequenced and multiple hrefs are separated by different delimiters.
        if ( semi ) {
            semiHref = true;
            delim = "\6";
        } else {
            semiHref = false;
            delim = "\5";
        }

        originalHrefStr = params.get("href");
        // Delimiters are not returned as tokens, so consecutive delimiters produce no empty entry;
        // an href with no tokens leaves count at 0 and every array empty.
        StringTokenizer hrefTok = new StringTokenizer ( originalHrefStr, delim, false );
        int tokCount = hrefTok.countTokens();

        hrefArray = new int[tokCount];
        hrefStrArray = new String[tokCount];
        methodArray = new int[tokCount];
        commTypeArray = new int[tokCount];
        useExtraArray = new int[tokCount];
        dataArgStringArray = new String[tokCount];
        dataValueArray = new int[tokCount];
        dataTypeArray = new int[tokCount];
        dataStringArray = new String[tokCount];
        dataPtrArray = new int[tokCount];

        count = 0;
        while ( hrefTok.hasMoreTokens() ) {
            // Clean the data parameters.
            dataArgStr = null;
            // These inherited fields are reset before each parse so the null test below reflects
            // only this token and not values left from the previous one.
            dataType = 0;
            dataValue = 0;
            dataString = null;

            String tempHrefStr = new String( hrefTok.nextToken() );
            hrefParser ( tempHrefStr, params );
            hrefStrArray[count] = tempHrefStr;
            hrefArray[count] = href;
            methodArray[count] = method;
            commTypeArray[count] = commType;

            if ( dataArgStr == null ) {
                useExtraArray[count] = 0x00;
                dataArgStringArray[count] = null;
                dataTypeArray[count] = 0;
                dataValueArray[count] = 0;
                dataStringArray[count] = null;
                dataPtrArray[count] = 0;
            } else {
                // setDataParams fills dataType, dataValue and dataString from the argument; they
                // are copied out here because the next loop pass resets them.
                setDataParams( dataArgStr );
                dataArgStringArray[count] = dataArgStr;
                useExtraArray[count] = 0xff;
                dataTypeArray[count] = dataType;
                dataValueArray[count] = dataValue;
                dataStringArray[count] = dataString;
                dataPtrArray[count] = dataPtrCounter;

                // Increment dataPtrCounter appropriately.
                if ( dataType == 5 ) {
                    // A type 5 item takes a 4-byte header, a length prefix, the UTF-8 bytes and a
                    // terminating zero, padded so that prefix plus bytes plus terminator is a
                    // multiple of 4. Strings of 255 bytes or more use a 3-byte prefix instead of
                    // 1. For "abc": 1+4+3+1 = 9, padding (4-(5&3))&3 = 3, so the next item starts
                    // 12 bytes later. These sums must match what toBytesLink writes, or later
                    // pointers land in the wrong place.
                    byte[] dataString_bytes = getUTF8Bytes(dataString);
                    if ( dataString_bytes.length >= 0xff ) {
                        dataPtrCounter = dataPtrCounter + ( 3 + 4 + dataString_bytes.length + 1 );
                        dataPtrCounter = dataPtrCounter + ( ( ( 4 - ( ( 3 + dataString_bytes.length + 1 ) & 3 ) ) & 3 ) );
                    } else {
                        dataPtrCounter = dataPtrCounter + ( 1 + 4 + dataString_bytes.length + 1 );
                        dataPtrCounter = dataPtrCounter + ( ( ( 4 - ( ( 1 + dataString_bytes.length + 1 ) & 3 ) ) & 3 ) );
                    }
                } else {
                    // Any other type is a 4-byte header plus a 4-byte value.
                    dataPtrCounter = dataPtrCounter + 8;
                }
            }

            count++;
        }
    }

    @Override
    public boolean hasUnresolvedHref() {
        // An entry still holding 0xeeee counts as unresolved; a single such entry makes the whole
        // control unresolved.
        for ( int i = 0; i < count; i++ ) {
            if ( hrefArray[i] == 0xeeee )
                return true; 
        }

        return false;
    }

    @Override
    public String getHref() {
        // Returns the token text of the first unresolved entry, so a caller can resolve it and
        // pass the number to setHref; the fallback string appears only when no entry is
        // unresolved.
        for ( int i = 0; i < count; i++ ) {
            if ( hrefArray[i] == 0xeeee ) 
                return hrefStrArray[i];
        }

        return "Something wrong";
    }

    @Override
    public int getMyMethod() {
        // Uses the same first-unresolved search as getHref and returns that entry's method; 0xa2
        // is returned when no entry is unresolved.
        for ( int i = 0; i < count; i++ ) {
            if ( hrefArray[i] == 0xeeee ) 
                return methodArray[i];
        }

        return 0xa2;
    }
    
    @Override
    public void setHref( int myHref ) {
        // Fills only the first unresolved entry, so alternating getHref and setHref resolves the
        // tokens in order; if no entry is unresolved, the call changes nothing.
        for ( int i = 0; i < count; i++ ) {
            if ( hrefArray[i] == 0xeeee ) {
                hrefArray[i] = myHref;
                break;
            }
        }
    }

    public String getMyName() {
        if ( params.containsKey("NAME") )
            return params.get("NAME").trim();
        return "noName";
    }

    public boolean equalTo( String newHrefStr ) {
        // Compares against the raw href string as given, before splitting, so the same hrefs with
        // different spacing or order count as different.
        if ( originalHrefStr.equals(newHrefStr) )
            return true;
        return false;
    }
    
    @Override
    public VectorString toBytesLink( int Offset, Object outerObj ) {
        // Positions recorded in the text output are this base plus the byte count at the moment of
        // recording.
        int newOff = Offset + 8;
        Vector<Integer> bytes = new Vector<Integer>();
        StringBuffer sb = new StringBuffer();

        // The two count bytes swap places between the forms: sequenced writes 0 then count,
        // multiple writes count then 0. The low two bytes of the object number follow.
        if ( semiHref ) {
            bytes.addElement( new Integer(0) );
            bytes.addElement( new Integer(count) );
            bytes.addElement( (myObjNum >> ( 8*0 )) & 0xff );
            bytes.addElement( (myObjNum >> ( 8*1 )) & 0xff );
        } else {
            bytes.addElement( new Integer(count) );
            bytes.addElement( new Integer(0) );
            bytes.addElement( (myObjNum >> ( 8*0 )) & 0xff );
            bytes.addElement( (myObjNum >> ( 8*1 )) & 0xff );
        }

        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        
        bytes.addElement( new Integer(0xff) );
        bytes.addElement( new Integer(0xff) );

        // Absolute address where data items begin: the 12-byte header plus one 8-byte tuple per
        // token. With Offset 100 and two tokens this is 128. A first item at relative offset 0
        // then points to 128, and a second at relative offset 12 points to 140.
        dataPtrCounter = Offset + bytes.size() + count * 8;

        // Add in counted param tuples.
        for ( int i = 0; i < count; i++ ) {
            // For method 0x9d with a data argument, a line "position=argument" is recorded, with
            // the position of the start of this tuple.
            if ( methodArray[i] == 0x9d ) {
                if ( dataArgStringArray[i] != null ) {
                    sb.append( (newOff + bytes.size()) + "=" + dataArgStringArray[i] + "\r\n" );
                }
            }

            // Href identifier
            bytes.addElement( new Integer((hrefArray[i]>>(8*0)) & 0xff) );
            bytes.addElement( new Integer((hrefArray[i]>>(8*1)) & 0xff) );
            // Method
            bytes.addElement( new Integer(methodArray[i]) );
            // Communication type
            bytes.addElement( new Integer(commTypeArray[i]) );

            // Entries without data get a zero pointer; entries with data get their absolute
            // pointer as four bytes, least significant first.
            if ( useExtraArray[i] == 0xff  ) {
                bytes.addElement( new Integer(((dataPtrArray[i] + dataPtrCounter)>>(8*0)) & 0xff) );
                bytes.addElement( new Integer(((dataPtrArray[i] + dataPtrCounter)>>(8*1)) & 0xff) );
                bytes.addElement( new Integer(((dataPtrArray[i] + dataPtrCounter)>>(8*2)) & 0xff) );
                bytes.addElement( new Integer(((dataPtrArray[i] + dataPtrCounter)>>(8*3)) & 0xff) );
            } else {
                bytes.addElement( new Integer(0 & 0xff) );
                bytes.addElement( new Integer(0 & 0xff) );
                bytes.addElement( new Integer(0 & 0xff) );
                bytes.addElement( new Integer(0 & 0xff) );
            }
        }        
        
        // Add in data items, padded where necessary.
        for ( int i = 0; i < count; i++ ) {
            // Items are written in token order, the same order in which the constructor summed
            // their sizes; each starts with a type byte, a zero and two 0xff bytes.
            if ( useExtraArray[i] == 0xff  ) {
                bytes.addElement( new Integer(dataTypeArray[i]) );
                bytes.addElement( new Integer(0 & 0xff) );

                bytes.addElement( new Integer(0xff) );
                bytes.addElement( new Integer(0xff) );

                if ( dataTypeArray[i] == 5 ) {
                    byte[] dataString_bytes = getUTF8Bytes(dataStringArray[i]);

                    // Strings of 255 bytes or more get a 0xff marker followed by a two-byte
                    // little-endian length; shorter strings get one length byte.
                    if ( dataString_bytes.length >= 0xff ) {
                        int tmpCount = dataString_bytes.length;
                        bytes.addElement( new Integer(0xff) );
                        bytes.addElement( new Integer((tmpCount>>(8*0)) & 0xff) );
                        bytes.addElement( new Integer((tmpCount>>(8*1)) & 0xff) );
                    } else {
                        bytes.addElement( new Integer(dataString_bytes.length) );
                    }

                    for ( int j = 0; j < dataString_bytes.length; j++ ) {
                        bytes.addElement( new Integer(dataString_bytes[j]) );
                    }

                    bytes.addElement( new Integer(0 & 0xff) );

                    // Pad for String
                    int tmpLength = 1 + dataString_bytes.length + 1;
                    // Padding is counted from the length prefix onward, so the long form adds its
                    // two extra length bytes; the 4-byte header is already a multiple of 4.
                    if ( dataString_bytes.length >= 0xff )     tmpLength = tmpLength + 2;
                    while( ( tmpLength & 3 ) != 0 ) {
                        bytes.addElement( new Integer(0) );
                        tmpLength++;
                    }
                } else { //  dataType == exm_type_int
                    // For method 0xc4 the recorded line marks the position of the 4-byte value
                    // that follows, with __GS_EXEC__ before the argument.
                    if( methodArray[i] == 0xc4 ) {
                        sb.append( (newOff + bytes.size()) + "=" + "__GS_EXEC__" + dataArgStringArray[i] + "\r\n" );
                    }

                    bytes.addElement( new Integer((dataValueArray[i]>>(8*0)) & 0xff) );
                    bytes.addElement( new Integer((dataValueArray[i]>>(8*1)) & 0xff) );
                    bytes.addElement( new Integer((dataValueArray[i]>>(8*2)) & 0xff) );
                    bytes.addElement( new Integer((dataValueArray[i]>>(8*3)) & 0xff) );
                }
            }
        }

        // Returns the bytes together with the recorded position lines.
        return new VectorString(bytes, sb.toString());
    }
    
    
    @Override
    public Integer UIObjectKind() {
        // Also sets objectType to a label that matches the returned kind.
        if ( semiHref ) {
            objectType = "Sequenced Functions";
            return new Integer(widget.uiSemiHrefObj);
        } else {
            objectType = "Multiple Functions";
            return new Integer(widget.uiMultiHrefObj);
        }
    }
}
