package gem.amulet.ui;

/**
 * Control widgets that are drawn on screen.
 */
public abstract class VisibleControlWidget extends ControlWidget {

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
