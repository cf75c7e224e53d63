package gem.amulet;

import java.io.BufferedReader;
import java.io.IOException;

public class AmuletReader extends Thread {

    BufferedReader inStream;
    AmuletObject client;

    public AmuletReader( BufferedReader in, AmuletObject c ) {
	inStream = in;
	client = c;
	start();
    }

    /** Reads lines until the stream ends and passes each recognized line to the matching client callback. **/
    public void run() {
	try {
	    boolean more = true;
	    do {
		// A line starting with "SetVar" never matches the "Var" test, since the prefixes differ at
		// the first char.
		String line = inStream.readLine();
		if (line == null) {
		    more = false;
		} else if (line.startsWith("Var")) {
		    client.gotVar(line);
		} else if (line.startsWith("SetVar")) {
		    client.ackSetVar(line);
		} else if (line.startsWith("Function")) {
		    client.ackInvokeFunction(line);
		} 
	    } while(more);
	} catch (IOException e) { 
	}
    }
}
