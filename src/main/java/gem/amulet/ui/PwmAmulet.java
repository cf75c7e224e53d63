/*
 * Parses and checks the parameters of a PWM output and encodes them as a fixed 12-byte record. The
 * constructor reads period and pulse width and scales each by 1000, truncating to an int. It then
 * checks pulse width against period, the channel range, and a period ceiling that depends on the
 * core reported by Merlinator. Any failure throws an Exception that names the object. toBytes
 * writes period and pulse width little-endian, then the initial-condition flags and the channel.
 */
package gem.amulet.ui;

import gem.Merlinator;

import java.util.Hashtable;
import java.util.Vector;

public class PwmAmulet extends GhostCommWidget {
    private int period;
    private int pulseWidth;
    private int flags = 0;
    private int channel;
    private double periodRaw;
    private double pulseWidthRaw;
    /**
     * Bit flags for the initial condition; at most one is set, and flags stays 0 when
     * initialcondition is absent or holds an unrecognised word.
     */
    private static int START_ON = 0x02;
    private static int START_OFF = 0x04;
    private static int NO_CHANGE = 0x08;
    
    public PwmAmulet( Hashtable<String, String> inputParams ) throws Exception {
        params = (Hashtable<String, String>) inputParams.clone();
        
        if ( params.containsKey("periodin_ms") || params.containsKey("period") ) {
            // When both period and periodin_ms are present, periodin_ms is read second and wins.
            // Either way the value is multiplied by 1000 and truncated, so "2.5" becomes 2500.
            if ( params.containsKey("period") ) {
                Double periodDouble = new Double ( params.get("period").trim() );
                periodRaw = periodDouble.doubleValue();
                periodRaw = periodRaw * 1000.0;
                period = (int) periodRaw;
            }
            if ( params.containsKey("periodin_ms") ) {
                Double periodDouble = new Double ( params.get("periodin_ms").trim() );
                periodRaw = periodDouble.doubleValue();
                periodRaw = periodRaw * 1000.0;
                period = (int) periodRaw;
            }
        } else {
            throw new Exception ( "Missing \"period\" parameter in pwm " + params.get("name") );
        }
        
        if ( params.containsKey("pulsewidthin_ms") || params.containsKey("pulsewidth") ) {
            // Follows the same rule as period: pulsewidthin_ms overrides pulsewidth, and the value
            // is scaled by 1000 and truncated.
            if ( params.containsKey("pulsewidth") ) {
                Double pulseWidthDouble = new Double ( params.get("pulsewidth").trim() );
                pulseWidthRaw = pulseWidthDouble.doubleValue();
                pulseWidthRaw = pulseWidthRaw * 1000.0;
                pulseWidth = (int) pulseWidthRaw;
            }
            if ( params.containsKey("pulsewidthin_ms") ) {
                Double pulseWidthDouble = new Double ( params.get("pulsewidthin_ms").trim() );
                pulseWidthRaw = pulseWidthDouble.doubleValue();
                pulseWidthRaw = pulseWidthRaw * 1000.0;
                pulseWidth = (int) pulseWidthRaw;
            }
        } else {
            throw new Exception ( "Missing \"pulseWidthIn_ms\" parameter in pwm " + params.get("name") );
        }
        
        // Both values are compared after scaling, so a pulse width equal to the period is
        // accepted.
        if ( pulseWidth > period ) {
            throw new Exception ( "pulseWidth must be less than or equal to period in pwm " + params.get("name") );
        }

        if ( params.containsKey("channel") ) {
            String chStr = params.get("channel").trim();
            // The channel must lie in the range 0 to 2 inclusive; convertInt does the parsing.
            channel = convertInt( chStr );
            if ( channel < 0 || channel > 2 ) {
                throw new Exception ( "\"channel\" parameter in pwm " + params.get("name") + " must be between 0 and 2." );
            }
        } else {
            throw new Exception ( "Missing \"channel\" parameter in pwm " + params.get("name") );
        }
        
        if ( params.containsKey("initialcondition") ) {
            String onStr = params.get("initialcondition").trim();
            // Matching ignores case. "on", "run" and "start" select START_ON, "off" and "stop"
            // select START_OFF, and "no change" must contain the space.
            if ( onStr.equalsIgnoreCase("on") || onStr.equalsIgnoreCase("run") || onStr.equalsIgnoreCase("start") ) {
                flags |= START_ON;
            } else {
                if ( onStr.equalsIgnoreCase("off") || onStr.equalsIgnoreCase("stop") ) {
                    flags |= START_OFF;
                } else {
                    if ( onStr.equalsIgnoreCase("no Change") ) {
                        flags |= NO_CHANGE;
                    }
                }
            }
        }
        
        // Limits apply to the scaled value: 2040000 for core 0 and 129000000 on a high-performance
        // core; any other core gets no ceiling.
        if ( Merlinator.gAmuletCore == 0 ) {
            if ( period > 2040000 )
                throw new Exception ( "\"period\" parameter must be 2040 ms or less in pwm " + params.get("name") );
        } else if ( Merlinator.isHighPerformanceCore() && period > 129000000 ) {
            throw new Exception ( "\"period\" parameter must be 129000 ms or less in pwm " + params.get("name") );
        }
    }
    
    @Override
    public Integer UIObjectKind () {
        objectType = "PWM Object";
        return ( new Integer(widget.uiPwmObj) );
    }
    
    @Override
    public Vector<Integer> toBytes( int Offset , Object outerObj ) {
        // The record is always 12 bytes: period and pulse width as 4 bytes each, least significant
        // first, then flags, channel and two zero bytes.
        Vector<Integer> bytes = new Vector<Integer>();
        
        bytes.addElement( new Integer((period>>(8*0)) & 0xff ) );
        bytes.addElement( new Integer((period>>(8*1)) & 0xff ) );
        bytes.addElement( new Integer((period>>(8*2)) & 0xff ) );
        bytes.addElement( new Integer((period>>(8*3)) & 0xff ) );
        bytes.addElement( new Integer((pulseWidth>>(8*0)) & 0xff ) );
        bytes.addElement( new Integer((pulseWidth>>(8*1)) & 0xff ) );
        bytes.addElement( new Integer((pulseWidth>>(8*2)) & 0xff ) );
        bytes.addElement( new Integer((pulseWidth>>(8*3)) & 0xff ) );
        
        bytes.addElement( new Integer(flags) );
        bytes.addElement( new Integer(channel) );
        bytes.addElement( new Integer(0) );
        bytes.addElement( new Integer(0) );
        
        return bytes;
    }
}
