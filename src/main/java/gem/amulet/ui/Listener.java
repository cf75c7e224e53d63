/*
 * Turns a widget's parameter table into a map from variable names to values, plus an optional
 * update rate scaled down by ten.
 */
package gem.amulet.ui;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class Listener extends Hashtable<Object, Object> {

	private static final long serialVersionUID = 1L;

	public Listener() {
        super();
    }

    public Listener(Hashtable<String, String> params) {
        super();

        // Each comma-separated token is split at its first dot into name and value, so "a.b.c"
        // stores "a" as "b.c"; tokens without a dot are skipped and a repeated name keeps its last
        // value.
        if (params.containsKey("varList")) {
            String varList = new String(params.get("varList"));
            StringTokenizer varToken = new StringTokenizer(varList, ",", false);
            while (varToken.hasMoreTokens()) {
                String varName = new String(varToken.nextToken());
                String value = new String();
                int seperator = varName.indexOf(".");
                if (seperator != -1) {
                    value = varName.substring(seperator + 1);
                    varName = varName.substring(0, seperator);
                    put(varName, value);
                }
            }
        }

        if (params.containsKey("updateRate")) {
            // Integer.parseInt throws NumberFormatException on non-numeric text; integer division
            // truncates, so 25 is stored as "2", and this entry replaces any variable named
            // updateRate.
            int rate = Integer.parseInt(params.get("updateRate"));
            rate /= 10; // stored in units of ten
            put("updateRate", String.valueOf(rate));
        }
    }
}
