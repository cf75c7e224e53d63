/*
 * Builds the master record for a group of radio buttons or check boxes that share one groupname.
 * The constructor normalises and parses the href, sets the check-box flag and records the group
 * name. equalTo, setInitialValue and addButton then take each button's parameters, testing group
 * membership, folding in its initial state and registering its value. toBytes writes the widget
 * geometry, href, group flags, initial value and button entries. It then clears the button lists,
 * so a later call would encode an empty group.
 */
package gem.amulet.ui;

import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class RadioMasterAmulet extends GhostControlWidget {
    private int myObjNum = 0;
    private int initialValue = 0;
    private int masterFlags = 0;
    /**
     * Values registered through addButton; toBytes writes each as two bytes.
     */
    private Vector<Integer> buttons = new Vector<Integer>();
    /**
     * Raw value strings already seen by previouslyUsedValue, kept to detect duplicate values.
     */
    private Vector<String> buttonValues = new Vector<String>();
    private String groupNameStr = "";

    /**
     * Bits of masterFlags: CHECK_BOX marks a check-box group, NO_DEFAULT marks a state taken from
     * initHref, and LONE_BOX marks a group with one button.
     */
    private static final int CHECK_BOX = 2;
    private static final int NO_DEFAULT = 4;
    private static final int LONE_BOX = 8;

    public RadioMasterAmulet( Hashtable<String, String> inputParams ) throws Exception {
        super();
    
        params = (Hashtable<String, String>) inputParams.clone();
        genericWidgetSetup();
        dim = new Dimension( 0,0 );
        origin.x = 0;
        origin.y = 0;

        // Only the presence of the key matters; its value is not read.
        if ( params.containsKey("checkbox") ) {
            masterFlags = masterFlags | CHECK_BOX;          //set second bit (CHECK_BOX) to 1
        }

        if( params.containsKey("href") ) {
            // The normalised href is stored back into params before parsing, so the href
            // comparison in equalTo sees the same form.
            params.put("href", hrefToSetByte( params ));
            hrefParser( (params.get("href")), params);

            if ( params.containsKey("initialcondition") ) {
                String pos = params.get("initialcondition").trim();
                if ( pos.equalsIgnoreCase("frominithref") ) {
                    masterFlags = masterFlags | NO_DEFAULT;     //set third bit to 1
                    if( !params.containsKey("inithref")) {
                        throw new Exception ( "Missing \"initHref\" parameter since using fromInitHref in \"initialCondition\" of " + params.get("name") );
                    }
                }
            }
        } else {
            throw new Exception ( "Missing \"href\" parameter" );
        }

        if ( params.containsKey("groupname") ) {    
            groupNameStr = params.get("groupname").trim();
            // Copied under "NAME", the key that MultiHrefAmulet.getMyName reads; without groupname
            // this constructor sets no NAME.
            params.put("NAME", groupNameStr);
        }
         
    }
    
    private String hrefToSetByte ( Hashtable<String, String> inputParams ) {
        // A value not starting with "amulet:" (case ignored) is converted to a number and wrapped,
        // so "5" becomes "amulet:setbyte(5)"; a prefixed value is returned trimmed but otherwise
        // unchanged.
        String hrefStr = inputParams.get("href").trim();
        String lowStr = hrefStr.toLowerCase( Locale.ENGLISH );
        if ( !lowStr.startsWith("amulet:") ) {
            int holder = convertInt( hrefStr );
            return "amulet:setbyte(" + holder + ")";
        }
        return hrefStr;
    }
    
    public boolean equalTo ( Hashtable<String, String> inputParams ) throws Exception {
        // Returns false when the parameters lack groupname or name another group. For a matching
        // group it throws if initHref differs from this master's, including when the master has
        // none. For check-box groups it also throws if the normalised href differs; radio groups
        // allow differing hrefs.
        boolean isSame = true;
        if( inputParams.containsKey("groupname") ) {
            if ( groupNameStr.equals(inputParams.get("groupname").trim()) ) {
                if ( inputParams.containsKey("inithref") ) {
                    String newInitHref = inputParams.get("inithref").trim();
                    String myInitHref = params.get("inithref");
                    if ( myInitHref == null || !newInitHref.equals(myInitHref.trim()) ) {
                        if ( (masterFlags & CHECK_BOX) == CHECK_BOX )
                            throw new Exception( "All initHref fields are not identical within checkBox groupName " + groupNameStr );
                        else
                            throw new Exception( "All initHref fields are not identical within radioButton groupName " + groupNameStr );
                    }
                }
                if ( ((masterFlags & CHECK_BOX) == CHECK_BOX) && inputParams.containsKey("href") ) {
                    String newHref = hrefToSetByte( inputParams );
                    if ( !( newHref.equals( params.get("href").trim() ) ) ) {
                        throw new Exception ( "All HREF fields are not identical within checkbox groupName " + groupNameStr );
                    }
                }      
            } else {
                isSame = false;
            }
        } else {
            isSame = false;
        }
        return isSame;
    }
   
    public void setInitialValue( Hashtable<String, String> inputParams) throws Exception {
        // previouslyUsedValue runs first and records the value as a side effect, for radio buttons
        // too; a repeated value throws only for check boxes.
        if ( previouslyUsedValue( inputParams ) && inputParams.containsKey("checkbox") ) {
            throw new Exception ("Each check box within a group must have a unique checkedValue.");
        }
        if ( inputParams.containsKey("initialcondition") ) {
            String pos = inputParams.get("initialcondition").trim();
            if ( pos.equalsIgnoreCase("on") ) {
                int tempIntNum;
                // Without internalnumber or checkedvalue, the value is the number of buttons added
                // so far; internalnumber takes precedence over checkedvalue.
                if( !inputParams.containsKey( "internalnumber" ) && !inputParams.containsKey( "checkedvalue" ) ) {   
                    tempIntNum = buttons.size(); 
                } else {
                    if( inputParams.containsKey( "internalnumber" ) ) {
                        String bv = inputParams.get( "internalnumber" ).trim();
                        tempIntNum = StringToValue( bv, method );
                    } else {
                        String bv = inputParams.get( "checkedvalue" ).trim();
                        tempIntNum = StringToValue( bv, method );
                    }
                }
                // Check boxes combine by OR, so boxes with values 1 and 4 both on give 5; a radio
                // group keeps one value and rejects a second "on" once a nonzero value is held.
                if ( ( masterFlags & CHECK_BOX ) == CHECK_BOX ) {
                    initialValue = initialValue | tempIntNum;
                } else {
                    if ( initialValue == 0 ) {
                        initialValue = tempIntNum;
                    } else {
                        throw new Exception ("Only one radio button per group can be set.");
                    }
                }
            } else {
                if ( pos.equalsIgnoreCase("off") ) { 
                    // "off" leaves the collected value unchanged.
                    initialValue = initialValue | 0;
                } else {
                    if ( pos.equalsIgnoreCase("frominithref") ) {
                        masterFlags = masterFlags | NO_DEFAULT;     //set third bit to 1
                        // Discards any value collected so far, since the state then comes from
                        // initHref.
                        initialValue = 0;
                    } else {
                        if ( ( masterFlags & CHECK_BOX ) == CHECK_BOX ) {
                            throw new Exception ( "Valid values for \"defaultPosition\" in CheckBox.class = \"on\"/\"off\"" );
                        }
                        throw new Exception ( "Valid values for \"defaultPosition\" in RadioButton.class = \"on\"/\"off\"" );
                    }
                }
            } 
        }
    }
    
    private boolean previouslyUsedValue ( Hashtable<String, String> inputParams ) throws Exception {
        String bvS = "";
        if ( inputParams.containsKey("buttonvalue")) 
            bvS = inputParams.get("buttonvalue").trim();
        else if ( inputParams.containsKey("checkedvalue")) {
            bvS = inputParams.get("checkedvalue").trim();
        }

        // buttonvalue is preferred over checkedvalue. Comparison uses the converted value, so two
        // spellings of the same number count as duplicates, and only a new value is recorded.
        int bv = StringToValue( bvS, method );

        if ( !buttonValues.isEmpty() ) {
            for ( int i = 0; i < buttonValues.size(); i++ ) {
                if ( StringToValue( buttonValues.elementAt(i), method ) == bv ) {
                    return true;
                }
            }
        }
        buttonValues.addElement(bvS);
        return false;
    }
    
    public void addButton( int value ) {
        buttons.addElement( new Integer(value) );
    }
    
    @Override
    public void setMyObj ( int objNum ) {
        myObjNum = objNum;
    }
    
    @Override
    public int getMyObj () {
        return myObjNum;
    }
    
    public void setCheckBox () {
        masterFlags = masterFlags | CHECK_BOX;
    }
    
    public Hashtable<String, String> getAppletParams() {
        return params;
    }
    
    @Override
    public Vector<Integer> toBytes( int Offset, Object outerObj ) {
        Vector<Integer> bytes = new Vector<Integer>();
        
        // The origin and size are written twice in the same 8-byte layout, each coordinate as two
        // bytes, least significant first.
        bytes.addElement( new Integer((origin.x>>(8*0)) & 0xff));
        bytes.addElement( new Integer((origin.x>>(8*1)) & 0xff));
        bytes.addElement( new Integer((origin.y>>(8*0)) & 0xff));
        bytes.addElement( new Integer((origin.y>>(8*1)) & 0xff));
        bytes.addElement( new Integer((dim.width>>(8*0)) & 0xff));
        bytes.addElement( new Integer((dim.width>>(8*1)) & 0xff));
        bytes.addElement( new Integer((dim.height>>(8*0)) & 0xff));
        bytes.addElement( new Integer((dim.height>>(8*1)) & 0xff));

        bytes.addElement( new Integer((origin.x>>(8*0)) & 0xff));
        bytes.addElement( new Integer((origin.x>>(8*1)) & 0xff));
        bytes.addElement( new Integer((origin.y>>(8*0)) & 0xff));
        bytes.addElement( new Integer((origin.y>>(8*1)) & 0xff));
        bytes.addElement( new Integer((dim.width>>(8*0)) & 0xff));
        bytes.addElement( new Integer((dim.width>>(8*1)) & 0xff));
        bytes.addElement( new Integer((dim.height>>(8*0)) & 0xff));
        bytes.addElement( new Integer((dim.height>>(8*1)) & 0xff));

        bytes.addElement( new Integer((myObjNum>>(8*0)) & 0xff));
        bytes.addElement( new Integer((myObjNum>>(8*1)) & 0xff));

        bytes.addElement( new Integer((widgetFlags>>(8*0)) & 0xff));
        bytes.addElement( new Integer((widgetFlags>>(8*1)) & 0xff));

        bytes.addElement( new Integer( opacity ) );
        bytes.addElement( new Integer( 0 ) );
        bytes.addElement( new Integer( 0 ) );
        bytes.addElement( new Integer( 0 ) );

        bytes.addElement( new Integer(( href >> ( 8*0 )) & 0xff) );
        bytes.addElement( new Integer(( href >> ( 8*1 )) & 0xff) );
        bytes.addElement( new Integer( method ) );
        bytes.addElement( new Integer( commType ) );

        // A single button in the group is encoded as a lone box.
        if ( buttons.size() == 1 ) {
            // This flag change is stored in the field, so it persists after toBytes returns.
            masterFlags = masterFlags & ~CHECK_BOX;     // turn off the CHECK_BOX flag bit.
            masterFlags = masterFlags | LONE_BOX;      //set forth bit (LONE_BOX) to 1
        }    
        bytes.addElement( new Integer(masterFlags) );
        bytes.addElement( new Integer( 0 ) );
        bytes.addElement( new Integer( 0 ) );
        bytes.addElement( new Integer( 0 ) );
        bytes.addElement( new Integer( 2 ) );
        bytes.addElement( new Integer( 0 ) );
        bytes.addElement( new Integer( 0 ) );
        bytes.addElement( new Integer( 0 ) );

        bytes.addElement( new Integer( (initialValue>>(8*0)) & 0xff ) );
        bytes.addElement( new Integer( (initialValue>>(8*1)) & 0xff ) );
        bytes.addElement( new Integer( (initialValue>>(8*2)) & 0xff ) );
        bytes.addElement( new Integer( (initialValue>>(8*3)) & 0xff ) );

        // Button count as two bytes, followed by each button value as two bytes; only the low 16
        // bits of each value are kept.
        bytes.addElement( new Integer( ((buttons.size()>>(8*0)) & 0xff) ) ); 
        bytes.addElement( new Integer( ((buttons.size()>>(8*1)) & 0xff) ) );
        
        for ( int i = 0; i < buttons.size(); i++ ) {
            bytes.addElement( new Integer( ((buttons.elementAt(i).intValue()>>(8*0)) & 0xff) ) ); 
            bytes.addElement( new Integer( ((buttons.elementAt(i).intValue()>>(8*1)) & 0xff) ) );
        }

        // The fixed fields take 42 bytes, so two buttons give 46, and two zero bytes pad that to
        // 48; three buttons give exactly 48 and need no padding. Alignment is counted from this
        // record's start, not from Offset.
        int bCount = bytes.size(); 
        while((bCount & 3) != 0) {bytes.addElement(new Integer(0)); bCount++;}        //pad to align next object to four bytes

        // Clearing the lists means a second call encodes no buttons, slaves then returns 0, and
        // duplicate checks in previouslyUsedValue start afresh.
        buttons.removeAllElements();
        buttonValues.removeAllElements();
        return bytes;
    }
    
    @Override
    public Integer UIObjectKind () {
        // Only the label differs; both kinds return the same object code.
        if( params.containsKey("checkbox") ) 
            objectType = "Check Box Master";
        else
            objectType = "Radio Button Master";

        return new Integer( widget.uiRadioMasterObj );
    }

    @Override
    public void setHref( int h ) {
        // Stores the href number written by toBytes, replacing whatever href held before.
        href = h;
    }

    public int slaves() {
        // Number of buttons added since construction or since the last toBytes call.
        return buttons.size();
    }
}
