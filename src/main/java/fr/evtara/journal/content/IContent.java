/*
 * Contract for displayable content: a lifecycle delegate, a backing View, a memory estimate per
 * lifecycle state, and layer-type control.
 */
package fr.evtara.journal.content;

import android.view.View;

import fr.evtara.journal.content.delegates.IContentLifecycle;

public interface IContent {

    /**
     * Gets the lifecycle delegate of this content.
     */
    public IContentLifecycle getLifecycleDelegate();

    public View getView();

    public int getMemoryEstimate(IContentLifecycle.LifecycleState state);

    public boolean setLayerType(int layerType);
}
