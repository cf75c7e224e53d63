/*
 * Builds a screen-less object that holds a 16-bit seed and two timing values taken from its tag
 * attributes. The constructor reads "updaterate", equalTo compares another tag's attributes
 * against this object's state, setMyObj gives it a generated name, and toBytes writes only the
 * seed.
 */
package gem.amulet.ui;

import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class MathRndAmulet extends GhostControlWidget {

  private static double ticksInitDefault = 655.35;
  private static double ticksLeftDefault = 0.01;
  private static int SEED_INIT = 0xffff;

	private double ticksInit;
	private double ticksLeft;
	private int seed;

  public MathRndAmulet (Hashtable<String,String> h) throws Exception{
    ticksInit = ticksInitDefault;
    ticksLeft = ticksLeftDefault;
    seed = SEED_INIT;

    params = (Hashtable<String,String>)h.clone();

    dim = new Dimension(0,0);
    origin.x = 0;
    origin.y = 0;

    // "a,b" sets ticksInit to a and ticksLeft to b, while a lone "a" sets both to a, so "2,0.5"
    // gives 2.0 and 0.5. A text that is not a number makes the Double constructor throw.
    if (params.containsKey("updaterate")) {
      String rate = params.get("updaterate");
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
  }

  /**
   * Gives true only when the href matches ignoring case (or there is no href and the seed is
   * unchanged) and the update rate, read the same way as in the constructor, equals the stored
   * values exactly.
   */
  public boolean equalTo (Hashtable<String,String> h) throws Exception{
    boolean isSame = true;
    if (h.containsKey("href")) {
      String hrefStr = (h.get("href")).toLowerCase(Locale.ENGLISH);
      String myHref = params.get("href");
      if( myHref == null || !(hrefStr.equals(myHref.toLowerCase(Locale.ENGLISH)))) {
        isSame = false;
      }
    }else{
      if (seed != SEED_INIT){
        isSame = false;
      }
    }

    if (h.containsKey("updaterate")) {
      String rate = h.get("updaterate");
      int comma = rate.indexOf(',');
      if (comma>0) {
        Double DoubleInit = new Double ((rate.substring(0,comma)).trim());
        Double DoubleLeft = new Double ((rate.substring(comma+1)).trim());
        if(ticksInit != DoubleInit.doubleValue()) {
          isSame = false;
        }else{
          if(ticksLeft != DoubleLeft.doubleValue()) {
            isSame = false;
          }
        }
      }else{
		Double DoubleInit = new Double (rate.trim());
        if(ticksInit != DoubleInit.doubleValue()) {
          isSame = false;
        }else{
          // A single rate means ticksLeft must equal ticksInit, as the constructor would have set
          // it.
          if(ticksLeft != ticksInit) {
            isSame = false;
          }
        }
      }
    }else{
      if(ticksInit != ticksInitDefault) {
        isSame = false;
      }
      if(ticksLeft != ticksLeftDefault) {
        isSame = false;
      }
    }
    return(isSame);
  }

  @Override
  public void setMyObj (int obj) {
	myObjNum = obj;
  	// Object 7, for example, gets the name "random7".
  	params.put("NAME","random"+obj);
  }

  @Override
 	public Vector<Integer> toBytes(int Offset, Object o) {
    Vector<Integer> bytes= new Vector<Integer>();

  	// The seed is written low byte first, then padded to four bytes, so 0xffff becomes 255, 255,
  	// 0, 0.
  	bytes.addElement(new Integer((seed) 		& 0xff));	// seed
  	bytes.addElement(new Integer((seed>>8) 		& 0xff));
		bytes.addElement(new Integer(0));															// pad
		bytes.addElement(new Integer(0));
    return (bytes);
  }

  @Override
		public Integer UIObjectKind() {
			return (new Integer(widget.uiMathRndObj));
		}

}
