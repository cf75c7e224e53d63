/*
 * Parses properties text into this table by overriding load. Keys end at '=', tab, a line end or
 * the end of the stream, and values accept backslash escapes. load reads one char at a time
 * through an InputStreamReader using the default charset. It skips blanks and lines that start
 * with '#' or '!', gathers a key, skips the separator, then builds the value and stores the pair
 * with put. One char buffer, doubled when full, holds the key and then the value.
 */
package gem.amulet;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class AmuletProperties  extends java.util.Properties {

	private static final long serialVersionUID = 1L;

	/** Creates an empty property set with no default values. */
   public AmuletProperties() {
   }
	
	/**
     * Creates an empty property set with the specified defaults.
     * @param defaults the defaults.     
	 */
   public AmuletProperties(Properties defaults) {
       super(defaults);
   }
    
    public synchronized void load(InputStream inStr) throws IOException {
 	int buflen = 80; 
	char[] buf = new char[buflen];
	int bufindx, ch, next = 0;
	int d, i;
	String key, val;
	InputStreamReader in = new InputStreamReader(inStr);
	ch = in.read();
	
        while (true) {
	    switch (ch) {
	    case -1:
		return;

	    case '\n':
	    case '\r':
	    case ' ':
	    case '\t':
		ch = in.read();
		continue;

	    case '#':
	    case '!':
		do {
		    ch = in.read();
		} while ((ch >= 0) && (ch != '\n') && (ch != '\r'));
		continue;
	    }
	    
            bufindx = 0;
	    // Spaces stay in the key, because only '=', tab and line ends stop it: "a b = 1" stores
	    // the key "a b " with the value "1". Backslashes in a key are kept as typed.
	    while ((ch >= 0) && (ch != '=') && (ch != '\t') && (ch != '\n')
		   && (ch != '\r')) {
		if (bufindx >= buflen) {
		    buflen *= 2;
		    char[] nbuf = new char[buflen];
		    System.arraycopy (buf, 0, nbuf, 0, buf.length);
		    buf = nbuf;
		}
		buf[bufindx++] = (char)ch;
		ch = in.read();
	    }

            while (ch == ' ' || ch == '\t') {
		ch = in.read();
	    }
            // If there is no '=', the value is empty when the line ends, so a line holding only
            // "flag" stores "flag" with the value "".
            if(ch == '='){
                ch = in.read();
            }
	    while(ch == ' ' || ch == '\t'){
		ch = in.read();
	    }

	    key = new String(buf, 0, bufindx);

            bufindx = 0;
            while (ch >= 0 && ch != '\n' && ch != '\r') {
		if (ch == '\\') {
		    // After a backslash, a line end joins the next line and drops that line's leading
		    // blanks. n, r, t and u are escapes. Any other char is kept as itself, so "\=" gives
		    // '='.
		    switch (ch = in.read()) {

		    case '\n':
			while ((ch = in.read()) == ' ' || ch == '\t') {
			}
			continue;

                    case '\r':
 			if ((ch = in.read()) == '\n' || ch == ' ' || ch == '\t') {
			    while ((ch = in.read()) == ' ' || ch == '\t') {
			    }
			}
			continue;

		    case 'n':
			ch = '\n';
			next = in.read();
			break;

		    case 'r':
			ch = '\r';
			next = in.read();
			break;

		    case 't':
			ch = '\t';
			next = in.read();
			break;

		    case 'u':
			while ((ch = in.read()) == 'u') {
			}
			d = 0;
			for (i = 0; i < 4; i++) {
			    next = in.read();
			    switch (ch) {
				
			    case '0': case '1': case '2': case '3': case '4':
			    case '5': case '6': case '7': case '8': case '9':
				d = (d << 4) + ch - '0';
				break;
				
			    case 'a': case 'b': case 'c':
			    case 'd': case 'e': case 'f':
				d = (d << 4) + 10 + ch - 'a';
				break;
				
			    case 'A': case 'B': case 'C':
			    case 'D': case 'E': case 'F':
				d = (d << 4) + 10 + ch - 'A';
				break;
				
			    default:
				i = 4; // This breaks out of the for loop.
				continue;
			    }
			    ch = next;
			}
			ch = d;
			break;

		    default:
			next = in.read();
			break;
			// end switch (ch=in.read())
		    }
		} else {
		    next = in.read();
		}

		if (bufindx >= buflen) {
		    buflen *= 2;
		    char[] nbuf = new char[buflen];
		    System.arraycopy(buf, 0, nbuf, 0, buf.length);
		    buf = nbuf;
		}
		buf[bufindx++] = (char)ch;
		ch = next;
	    }

            val = new String(buf, 0, bufindx);
	    put(key, val);
	}
    }
}
