/*
 * Pairs a vector of integers with a string in public fields.
 */
package gem;

import java.util.Vector;

public class VectorString {
    public Vector<Integer> v;
	public String s;
	public VectorString(Vector<Integer> v, String s) {
		this.v = v;
		this.s = s;
	}
}
