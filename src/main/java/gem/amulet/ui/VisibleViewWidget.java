package gem.amulet.ui;

/**
 * View widgets that are drawn on screen.
 */
public abstract class VisibleViewWidget extends ViewWidget {

/**
 * Method: isDisplayable()
 *
 * Return true to indicate visibility
 */
    @Override
    public boolean isDisplayable() {
        return true;
    }
}
