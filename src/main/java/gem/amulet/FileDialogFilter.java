/*
 * Accepts file names that match a pattern with '*' wildcards. setFilterString splits the pattern
 * at each '*' into tokens and records whether the pattern starts or ends with '*'. accept then
 * tests names against these tokens and flags. A null pattern, or one made only of '*', accepts
 * every name. pathString is stored and returned but is not used when matching.
 */
package gem.amulet;

import java.io.File;
import java.io.FilenameFilter;
import java.util.StringTokenizer;

public class FileDialogFilter implements FilenameFilter {
  
  public String filterString, pathString;
  protected boolean acceptAll = false;    
  boolean acceptAfter, acceptBefore;
  private boolean debug = false;
  public String[] tokens;

  public FileDialogFilter() {     
    this(false);     
  } 

  public FileDialogFilter (boolean debug) {
    this.debug = debug;
    pathString = java.io.File.separator;
  }

  void dbg(String message) {
    if (debug) {
      System.out.println(getClass().getName() + ": " + message);
      System.out.flush();
    }
  }
  
  public void setFilter(String path, String filter) {
    setFilterString(filter); 
    setPathString(path);
  }

  public String getFilterString() { 
    return new String(filterString); 
  }

  public String getPathString() { 
    return new String(pathString); 
  }
  
  public void setPathString(String path) { 
    pathString = new String(path); 
  }

  public void setFilterString(String filter) {
    acceptAll = false; 
    acceptAfter = false; 
    acceptBefore = false;
    if (filter != null) {
      filterString = new String(filter);
      if (filterString.startsWith("*")) { 
        acceptBefore = true;
      }
      if (filterString.endsWith("*")) { 
        acceptAfter = true; 
        dbg("AcceptAfter = true");
      }
      StringTokenizer t = new StringTokenizer(filterString, "*", false);
      tokens = new String[t.countTokens()];
      int x = 0;
      while (t.hasMoreTokens()) {
        tokens[x++] = t.nextToken();
        dbg("Token found: " + tokens[x - 1]);
      }
      if (x == 0) {
        acceptAll = true;
      }
    } else {
      acceptAll = true;
      filterString = "*";
    }
  }

  public boolean accept(File d, String name) {
    if (acceptAll) {
      return true;
    } else {
      // Without a leading '*', the name must start with the first token. Every token must then
      // appear somewhere in the name, in any order. Without a trailing '*', the name must also end
      // with the last token. For "*.txt" the tokens are [".txt"], so "a.txt" passes and
      // "a.txt.bak" fails.
      if (acceptBefore || name.startsWith(tokens[0])) {
        for (int x = 0; x < tokens.length; x++) {
          if (name.indexOf(tokens[x]) == -1) {
            return false;
          }
        }
        if (acceptAfter) {
          return true;
        }
        else if (name.endsWith(tokens[tokens.length - 1])) {
          return true;
        }
      }
    }   
    return false;
  }
}
