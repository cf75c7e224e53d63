/*
 * Base for control widgets: name lookup rejects eight method codes, all of which CommWidget
 * accepts, and otherwise matches the trimmed NAME parameter exactly. hasInitHref reports whether
 * an inithref parameter is present.
 */
package gem.amulet.ui;

public abstract class ControlWidget extends GenericWidget
{
    @Override
    public boolean objNameMatch(String name, int IWCMethod)
    {
        if (IWCMethod == 65544) return false;
        if (IWCMethod == 65557) return false;
        if (IWCMethod == 131093) return false;
        if (IWCMethod == 65555) return false;
        if (IWCMethod == 20) return false;
        if (IWCMethod == 169) return false;
        if (IWCMethod == 65556) return false;
        if (IWCMethod == 65705) return false;
        
        if (params.containsKey("NAME"))
        {
            if (params.get("NAME").trim().equals(name))
                return true;
        }
        
        return false;
    }
    
    public boolean hasInitHref()
    {
        // Key lookup is case-sensitive, so only the exact key inithref counts.
        if (params.containsKey("inithref"))
            return true;
        
        return false;
    }


}
