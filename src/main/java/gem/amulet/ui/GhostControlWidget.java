/*
 * Control widget variant whose isDisplayable returns false; name matching is inherited.
 */
package gem.amulet.ui;

public abstract class GhostControlWidget extends ControlWidget
{
    @Override
    public boolean isDisplayable()
    {
        return false;
    }
}
