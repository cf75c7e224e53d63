/*
 * Comm widget variant whose isDisplayable returns false; name matching is inherited.
 */
package gem.amulet.ui;

public abstract class GhostCommWidget extends CommWidget
{
    @Override
    public boolean isDisplayable()
    {
        return false;
    }

}
