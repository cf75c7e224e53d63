/*
 * Base for comm widgets whose name lookup first accepts only a fixed set of fifteen method codes,
 * then requires the trimmed NAME parameter to equal the given name exactly.
 */
package gem.amulet.ui;

public abstract class CommWidget extends GenericWidget
{
    @Override
    public boolean objNameMatch(String name, int IWCMethod)
    {
        // Only these methods can match a comm widget
        if ((IWCMethod != 65544) && (IWCMethod != 16) && (IWCMethod != 19) && (IWCMethod != 21) && (IWCMethod != 65557) && (IWCMethod != 131093) && (IWCMethod != 65555) && (IWCMethod != 159) && (IWCMethod != 160) && (IWCMethod != 196629) && (IWCMethod != 169) && (IWCMethod != 20) && (IWCMethod != 65705) && (IWCMethod != 65556) && (IWCMethod != 17))
            return false;
        
        if (params.containsKey("NAME"))
        {
            // The match is case-sensitive, and the argument itself is not trimmed.
            if (params.get("NAME").trim().equals(name))
                return true;
        }
        
        return false;
    }

}
