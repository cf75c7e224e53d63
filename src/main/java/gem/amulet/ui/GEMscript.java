/*
 * Embeds a script file in the output. The constructor requires a file path and takes an optional
 * stack size. toBytes writes a 4-byte length, the file's bytes, zeroed stack space and padding to
 * four bytes. While doing so it records the script's stack size in Merlinator.GEMscriptStackSize,
 * and on a read error it sets Merlinator.grb_error instead.
 */
package gem.amulet.ui;

import gem.Merlinator;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class GEMscript extends GhostControlWidget
{
public String file = "";
public int stp = 0;


    public GEMscript(Hashtable<String, String>h) throws Exception
    {
        params = (Hashtable<String, String>) h.clone();
       
        if (params.containsKey("file"))
        {
           String fileStr = params.get("file").trim();
           file = fileStr;
           
           if (params.containsKey("stack"))
           {
              String StkStr = params.get("stack").trim();
              // Read only when a file is given, parsed by convertInt and used as the count of zero
              // bytes after the script.
              stp = convertInt(StkStr);
           }

        }
        else
            throw new Exception("Missing \"file\" parameter in GEMscript object");
    }
    
    @Override
    public Vector<Integer> toBytes(int Offset, Object o)
    {
        Vector<Integer> bytes = new Vector<Integer>();
        
        FileInputStream in = null;
        try
        {
            in = new FileInputStream(file);
            
            int size = in.available();
            bytes.addElement(new Integer((size) & 0xFF)); // Bytes to move, little endian
            bytes.addElement(new Integer((size >> 8) & 0xFF));
            bytes.addElement(new Integer((size >> 16) & 0xFF));
            bytes.addElement(new Integer((size >> 24) & 0xFF));
            
            
            int c;
            do
            {         
                c=in.read();
                if(c != -1)bytes.addElement(new Integer(c));
            } while(c != -1);
            
            for (int i=0;i<stp;i++){ // Add requested bytes to stack
           bytes.addElement(new Integer((0)));

            }
           
            // For example, size 10 and stack 3 give 13 % 4 = 1, so three zeros follow and script
            // plus stack fill 16 bytes. The length prefix counts the file only.
            int mod = (size + stp)%4;
            if (mod != 0)
            {
            	for (int i=4;i>mod;i--){ // Add bytes to pad to a multiple of 4
            	bytes.addElement(new Integer((0)));
            	}
            }
            
            // Below, vector elements 4 to 7 and 28 to 31 are file bytes 0 to 3 and 24 to 27,
            // shifted by the length prefix.
            if (in != null)
                in.close();
            // Stack size: little endian long at offset 28 minus the one at offset 4
        
        
        Merlinator.GEMscriptStackSize = bytes.elementAt(28) + ((bytes.elementAt(29)) << 8) + ((bytes.elementAt(30)) << 16) + ((bytes.elementAt(31)) << 24)
        		 -(bytes.elementAt(4) + ((bytes.elementAt(5)) << 8) + ((bytes.elementAt(6)) << 16) + ((bytes.elementAt(7)) << 24));
        
        
        } catch (IOException ioe)
        {
                Merlinator.grb_error = -30;
        }

        
        return bytes;
    }

    @Override
    public Integer UIObjectKind()
    {
        objectType = "GEMscript";
        return (new Integer(widget.uiGEMscriptObj));

    }

}
