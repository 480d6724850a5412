package fr.evtara.journal.content.overlays;

import fr.evtara.journal.foliomodel.Overlay;

import java.util.HashMap;
import java.util.Map;

/**
 * The data store that the overlays of one page share, so that a view built again for an overlay
 * picks up the data its predecessor stored.
 */
public class OverlayDataStore implements IOverlayDataStore
{
    private final Map<Overlay, Object> _data = new HashMap<Overlay, Object>();

    @Override
    public synchronized void storeDataForOverlay(Overlay overlay, Object data)
    {
        _data.put(overlay, data);
    }

    @Override
    public synchronized Object retrieveDataForOverlay(Overlay overlay)
    {
        return _data.get(overlay);
    }
}
