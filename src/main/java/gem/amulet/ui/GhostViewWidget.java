/*
 * View widget variant whose isDisplayable returns false.
 */
package gem.amulet.ui;

public abstract class GhostViewWidget extends ViewWidget
{
    @Override
    public boolean isDisplayable()
    {
        return false; 
    }
   
}
