package fr.evtara.journal.foliomodel;

import java.util.ArrayList;
import java.util.List;

public abstract class BindableOverlay extends Overlay
{
    /*
     * List of overlay bindings associated with this overlay.
     */
    
    public final List<IOverlayBinding> bindings;
    
    public BindableOverlay(String id)
    {
        super(id);
        
        // The list is created once and is final, so callers add bindings to it rather than replace
        // it.
        bindings = new ArrayList<IOverlayBinding>();
    }
}
