/*
 * Bindable button overlay with normal, down and disabled assets for each orientation. It also has
 * a landscape-only selected asset and a state transition duration that defaults to 500.
 */
package fr.evtara.journal.foliomodel;

public class ButtonOverlay extends BindableOverlay {

    public Asset portraitNormalAsset;
    public Asset portraitDownAsset;
    public Asset portraitDisabledAsset;
    public Asset landscapeNormalAsset;
    public Asset landscapeDownAsset;
    public Asset landscapeDisabledAsset;
    public Asset landscapeSelectedAsset;
    public int stateTransitionDuration = 500;

    public ButtonOverlay(String id) {
        super(id);
    }
}
