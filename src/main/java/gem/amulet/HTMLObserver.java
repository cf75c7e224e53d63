package gem.amulet;

import java.io.IOException;

/**
 *
 * Signals the parser if the observer is wishing to change its standard actions.  
 * This gives the subclass some control in the moment.
 *
 **/

public interface HTMLObserver {
  /**
   * A throwing method lets the observer stop parsing at the tag at this position.
   */
  public void tagObject(String tag, int position) throws Exception; 
  public void tagFormat(String tag, int position) throws Exception;	
  public void tagIgnore(String tag, int position); 
  public void gotTEXT(String text) throws IOException;
}
