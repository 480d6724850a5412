/*
 * Declares storing an arbitrary object against an overlay and retrieving it by that overlay.
 */
package fr.evtara.journal.content.overlays;

import fr.evtara.journal.foliomodel.Overlay;

public interface IOverlayDataStore
{
    void storeDataForOverlay(Overlay overlay, Object data);
    Object retrieveDataForOverlay(Overlay overlay);
}
