package gem.amulet;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/** 

  Socket I/O is opened on <code>start()</code> and closed on <code>stop()</code>.  
  Incoming socket traffic is waited on in a separate thread; socket output is done in the 
  foreground thread.
  
  Socket traffic received causes callback methods to be invoked
  for the appropriate reaction.
  
*/

public class AmuletObject extends Applet {

    private static final long serialVersionUID = 1L;

    public static final int PORT = 8889;

    Socket socket;
    BufferedReader inStream;  
    PrintWriter outStream;  
    AmuletReader amulet;

    public void init() {
	super.init();
	setLayout(null);
	setSize(200, 200);
    }

    public void start() {
	try {
	    // Connects back to the host the applet was loaded from, on port PORT.
	    socket = new Socket(getCodeBase().getHost(), PORT);
	    inStream = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	    outStream = new PrintWriter(socket.getOutputStream(), true);
	    // The reader thread starts inside the constructor, so callbacks can arrive as soon as this
	    // line runs.
	    amulet = new AmuletReader(inStream, this);
	} catch (IOException e) {
	    e.printStackTrace();
	    if (socket != null) {
		try {
		    socket.close();
		} catch (IOException ignored) { }
	    }
	    socket = null;
	    inStream = null;
	    outStream = null;
	}
    }
    
    public void stop() {
	if (socket == null) {
	    return;
	}
	// "quit" goes out before the streams close. Closing inStream makes the reader thread's
	// readLine fail, and that thread then ends.
	sendToServer("quit");
	try {
	    inStream.close();
	    outStream.close();
	    socket.close();
	} catch (IOException e) { }
    }

    public void sendToServer( String s ) {
	if (outStream == null) {
	    return;
	}
	outStream.println(s);
	outStream.flush();	   
    }

    /**
     * Callbacks run on the AmuletReader thread, not the applet thread. Subclasses override them.
     */
    public void gotVar( String x ) {
    }
	
    public void ackSetVar( String x ) {
    }
	 
    public void ackInvokeFunction( String x) {
    }


}
