package gem.amulet.ui;

import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Communication widget for one UART port. It has no size on screen; its ROM record is a port
 * descriptor, then a listener list, then a host buffer block.
 */
public class UartAmulet extends GhostCommWidget {

// Constants
    private static String objNameDefaultStr = "noObjName";
    private static double ticksInitDefault  = 0.0;
    /**
     * Used when no updaterate is given. It also serves as the reference value in equalTo, so
     * changing it changes which widgets may share a port.
     */
    private static double ticksLeftDefault  = 0.01;

// Instance Variables
    private int             index       = 0;
    /**
     * Object numbers of widgets that read this port. Each is written as two bytes, so values above
     * 0xffff are truncated.
     */
    private Vector<Integer> listeners   = new Vector<Integer>();
    private String          objNameStr  = objNameDefaultStr;
    private double          ticksInit   = ticksInitDefault;
    private double          ticksLeft   = ticksLeftDefault;

/**
 * Constructor: UartAmulet()
 *
 * This constructor defines the generic amulet UartAmulet.
 *
 * An amulet widget comes with the following instance variables:
 *
 *      params - {Hashtable<String, String>} user specified parameters
 *      dim - {Dimension} width and height of widget
 *      origin - {Point} upper left hand corner of widget
 *
 * UartAmulet uses the following instance variables:
 *
 *      index - {int} index for remote port position
 *      listeners - {Vector<Integer>} list of listeners to this port
 *      objNameStr - {String} name of the variable being monitored via the port
 *      ticksInit - {double} initial update rate (seconds/tick)
 *      ticksLeft - {double} subsequent update rate (seconds/tick)
 *
 * @param  props  {Hashtable<String, String>}
 */
    public UartAmulet(Hashtable<String, String> props)
        throws Exception  {
        // copy over user controlled view attributes
        params = (Hashtable<String, String>) props.clone();

        // zero width, zero height
        dim = new Dimension( 0, 0 );
        // origin is top left hand corner
        origin.x = 0;
        origin.y = 0;

        // An inithref, when present, replaces href before any other processing, so it wins over a
        // plain href.
        if (params.containsKey("inithref")) params.put("href", params.get("inithref"));

        if (params.containsKey("href")) {             // this is a required attribute.
            // href refers to a resource. Save for later evaluation
            params.put("href", hrefToGetByte(params));
            // get the resource value
            hrefParserView(params);

            // this is an optional parameter
            if (params.containsKey("updaterate")) {
                // either "init,left" or a single rate used for both
                String rate  = params.get("updaterate");
                // A comma at position 0 (",5") is not treated as a pair. That text falls through
                // to the single-rate branch, where the Double constructor throws on it.
                int    comma = rate.indexOf(',');
                if (comma > 0) {
                    // "0.5,2" gives ticksInit 0.5 and ticksLeft 2.0. A value that is not a number
                    // throws NumberFormatException out of the constructor.
                    Double Init  = new Double(rate.substring(0, comma).trim());
                    ticksInit  = Init.doubleValue();
                    Double Left  = new Double(rate.substring(comma + 1).trim());
                    ticksLeft  = Left.doubleValue();
                } else {
                    Double Init  = new Double(rate.trim());
                    ticksInit  = Init.doubleValue();
                    // A single rate such as "0.1" is used for both the initial and the repeat
                    // period.
                    ticksLeft  = ticksInit;
                }
            }

            // the optional NAME attribute
            if (params.containsKey("NAME")) {
                objNameStr = params.get("NAME");
            }

            // get port information for Uart
            if (dataArgStr != null) {
                // When no data argument was parsed, the defaults below are used: data type 2 and
                // value 65535.
                setUARTDataParams(dataArgStr, method);
            } else {
                dataType  = 2;
                dataValue = 65535; // END_BUF
            }

            // belongs to which port/line
            if (params.containsKey("INDEX")) {
                String indexStr = params.get("INDEX").trim();
                // Only the low byte of index is written by toBytes.
                index = convertInt(indexStr);
            }
        } else {
            // href is required. Without it the widget cannot be built.
            throw new Exception("Missing <PARAM NAME=\"href\"...>");
        }
    }

/**
 * Method: hrefToGetByte()
 *
 * convert input href to a full href
 *
 * @param  props  {Hashtable<String, String>}
 */
    private String hrefToGetByte(Hashtable<String, String> props)
    {
        // normalized href value
        String  lowStr  = props.get("href").trim().toLowerCase(Locale.ENGLISH);

        // convert a plain number to a getbyte command
        if (! lowStr.startsWith("amulet:") ) {
            // convert number to integer holder
            int holder  = convertInt(lowStr);
            // create the get command
            String getStr = new StringBuilder("amulet:getbyte(").append(holder).append(")").toString();
            // A plain number such as "12" becomes "amulet:getbyte(12)". Text that already starts
            // with "amulet:" is returned lowercased and trimmed, unchanged otherwise.
            return getStr;
        } else { return lowStr; }
    }

/**
 * Method: equalTo()
 *
 * compared two parameter sets, return true if they have the same properties.
 * this is used to allow two distinct properties to share a single data port.
 *
 * @param   props - {Hashtable<String, String>}
 * @return  <code>Boolean</code>
 */
    public boolean equalTo(Hashtable<String, String> props) throws Exception {
        // is the specified widget the same as itself?
        boolean    isSame    = true;

        // This check must use the same parsing as the constructor, or two widgets with identical
        // attributes would not share a port.
        if (props.containsKey("href")) {
           // href parameter check
           String   newHref = hrefToGetByte(props);
           // newHref is built through hrefToGetByte so that "12" and "amulet:getbyte(12)" compare
           // equal. inithref is not considered here.
           if (! newHref.equals(params.get("href").trim()))
               isSame = false;

            // update rate parameter check
           if (props.containsKey("updaterate")) {
              String rate  = props.get("updaterate");
              int    comma = rate.indexOf(',');

            // check update rate paramater(s)
              if (comma > 0) {
                  Double Init  = new Double(rate.substring(0, comma).trim());
                  Double Left  = new Double(rate.substring(comma + 1).trim());
                  if ( ticksInit != Init.doubleValue() )
                      isSame = false;
                  else if ( ticksLeft != Left.doubleValue() )
                      isSame = false;
              } else {
                  // A single rate matches only if it equals ticksInit and this widget also has the
                  // same value for ticksLeft.
                  Double Init  = new Double(rate.trim());
                  if ( ticksInit != Init.doubleValue() )
                      isSame = false;
                  else if ( ticksLeft != ticksInit) {
                      isSame = false;
                  }
              }
           } else {
               // Without an updaterate, the other widget counts as using the defaults, so this one
               // must hold the defaults too.
               if ( ticksInit != ticksInitDefault )
                   isSame = false;
               if ( ticksLeft != ticksLeftDefault )
                   isSame = false;
           }

            // name parameter check
           if (props.containsKey("NAME")) {
               if (! objNameStr.equals(props.get("NAME")) ) isSame = false;
           } else {
               // Without a NAME, this widget matches only if it kept the default name.
               if (! objNameStr.equals(objNameDefaultStr) ) isSame = false;
           }

            // index parameter check
           if (props.containsKey("INDEX")) {
               if ( index != convertInt(props.get("INDEX").trim()) ) isSame = false;
           } else {
               if ( index != 0 ) isSame = false;
           }
        } else {
            throw new Exception("Missing <PARAM NAME=\"href\"...>");
        }
        // INDEX is compared, so two widgets that differ only in INDEX are not treated as the same.
        return isSame;
    }


/**
 * Method: addListener()
 *
 * adds object numbers of objects that ever use this for update
 *
 * @param   dir - {int}
 */
    public void addListener(int dir)  { listeners.addElement(new Integer(dir)); }

/**
 * Method: toBytes()
 *
 * This method returns a vector with the data that resides in the ROM
 *
 * @param  Offset - {int}
 * @return  {Vector<Integer>} {vector of objects}
 */
    @Override
    public Vector<Integer> toBytes(int Offset, Object obj) {
       // a vector to hold all bytes associated with this property
       Vector<Integer> bytes = new Vector<Integer>();

       // initial update period (convert seconds to centiseconds)
       double tif = ticksInit*100.0;
       // Seconds become centiseconds, truncated toward zero and stored as 16 bits little-endian.
       // For example, 0.5 s gives 50 (0x32 0x00). Values above 655.35 s wrap.
       int ti = (int) tif;
       bytes.addElement(new Integer((ti >> 0 ) & 0xff));
       bytes.addElement(new Integer((ti >> 8 ) & 0xff));
       // reload value for centiseconds left
       double tlf = ticksLeft*100.0;
       int tl = (int) tlf;
       bytes.addElement(new Integer((tl >> 0) & 0xff));
       bytes.addElement(new Integer((tl >> 8) & 0xff));

       // index into FIXED DATA
       bytes.addElement(new Integer((href >> 0) & 0xff));
       bytes.addElement(new Integer((href >> 8) & 0xff));
       // method
       bytes.addElement(new Integer(method));
       // commType
       bytes.addElement(new Integer(commType));

       // get pointer for port data
       int dataPtr = Offset + bytes.size() + 4 + 4 + 4 + 4 + (listeners.size() * 2);
       // An odd listener count leaves a 2-byte pad so the host buffer starts on a 4-byte boundary.
       // This must agree with the padding added after the listener list.
       if ((listeners.size() & 1) == 1) {
           dataPtr += 2;
       }
       // get pointer to port data
       bytes.addElement(new Integer((dataPtr >> 0) & 0xff));
       bytes.addElement(new Integer((dataPtr >> 8) & 0xff));
       bytes.addElement(new Integer((dataPtr >> 16) & 0xff));
       bytes.addElement(new Integer((dataPtr >> 24) & 0xff));

       // data size
       bytes.addElement(new Integer(2));
       // index
       bytes.addElement(new Integer((index >> 0) & 0xff));

       // timer reset period set to ff -- not used
       bytes.addElement(new Integer(0xff));
       // 1 kHz timer -- not used
       bytes.addElement(new Integer(0xff));

       // output of this port goes to which byte array/s
       bytes.addElement(new Integer((myObjNum >> 0 ) & 0xff));
       // myObjNum is stored in only three bytes.
       bytes.addElement(new Integer((myObjNum >> 8 ) & 0xff));
       bytes.addElement(new Integer((myObjNum >> 16 ) & 0xff));

       // from which host byte array does this port get data
       bytes.addElement(new Integer(uartArrayCnt));

       // push listeners to host buffer
       bytes.addElement(new Integer((listeners.size() >> 0) & 0xff));
       // The listener count is written here, but the later loop and the dataPtr calculation use
       // the live size. Listeners added after this call do not appear in these bytes.
       bytes.addElement(new Integer((listeners.size() >> 8) & 0xff));

       // 1st byte  name length           -- not used
       bytes.addElement(new Integer(0x00));
       // 2nd byte update interval        -- not used
       bytes.addElement(new Integer(0x00));

       // list of listener object numbers
       for (int i=0; i<listeners.size(); i++) {
           bytes.addElement(new Integer((listeners.elementAt(i).intValue() >> 0) & 0xff));
           bytes.addElement(new Integer((listeners.elementAt(i).intValue() >> 8) & 0xff));
       }

       // evenly align structure
       if ((listeners.size() & 1) == 1) {
           // The pad assumed in the dataPtr calculation above. Removing one without the other
           // makes the pointer wrong.
           bytes.addElement(new Integer(0x00));
           bytes.addElement(new Integer(0x00));
       }

// **** begin Amulet Host Buffer Section ****

       // declare data type
       bytes.addElement(new Integer(dataType));
       bytes.addElement(new Integer(0x00));

       // timer reset period or size of fixedRWStreamMCU/Host data
       bytes.addElement(new Integer(0xff));
       // 1 kHz timer or max size of dataBase
       bytes.addElement(new Integer(0xff));
       // data value
       bytes.addElement(new Integer((dataValue >> 0) & 0xff));
       // dataValue is written as four bytes, little-endian.
       bytes.addElement(new Integer((dataValue >> 8) & 0xff));
       bytes.addElement(new Integer((dataValue >> 16) & 0xff));
       bytes.addElement(new Integer((dataValue >> 24) & 0xff));

       return bytes;
    }

/**
 * Method: getObjectName()
 *
 * This method returns a string with the description for the object
 *
 * @return  {String} - description of widget
 */
    @Override
    public String getObjectName() {
       // The uppercase key takes precedence when both spellings are present.
       if (params.containsKey("NAME")) return "  UART of " + params.get("NAME");
       if (params.containsKey("name")) return "  UART of " + params.get("name");
       return "  UART of No Name";
    }

/**
 * Method: UIObjectKind()
 *
 * This method returns the kind of object
 *
 * @return  Integer - object type
 */
    @Override
    public Integer UIObjectKind() {
       objectType = new String("UART Object");
       // The object kind code consumed elsewhere. It must stay consistent with the receiving side.
       return new Integer(widget.uiUartTimerObj);
    }

}
