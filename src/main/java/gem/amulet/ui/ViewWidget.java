package gem.amulet.ui;

/**
 * Base class for view widgets. Supplies the name matching used when resolving dependencies.
 */
public abstract class ViewWidget extends GenericWidget {

/**
 * Method: objNameMatch()
 *
 * A dependency exists that needs to be resolved. Determine if you are the object.
 * Certain IWC methods never match a view widget.
 *
 * @param  name - {String}
 * @return sameName - {Boolean}
 */
    @Override
    public boolean objNameMatch(String name, int IWCMethod) {
        // These IWC method codes never resolve to a view widget, whatever the name.
        if (IWCMethod == 65544)  return false;
        if (IWCMethod == 19)     return false;
        if (IWCMethod == 21)     return false;
        if (IWCMethod == 65557)  return false;
        if (IWCMethod == 131093) return false;
        if (IWCMethod == 65555)  return false;
        if (IWCMethod == 196629) return false;
        if (IWCMethod == 20)     return false;
        if (IWCMethod == 65556)  return false;
        if (IWCMethod == 169)    return false;
        if (IWCMethod == 65705)  return false;
        // check names in other widgets
        if (params.containsKey("NAME")) {
           // The stored name is trimmed but the argument is not, and the comparison is
           // case-sensitive.
           if (params.get("NAME").trim().equals(name))
               return true;
        } else {
           return false;
        }
        return false;
    }
}
