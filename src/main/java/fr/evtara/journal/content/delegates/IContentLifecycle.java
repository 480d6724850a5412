/*
 * Contract for a content item's lifecycle: window-position callbacks, focus, ready state,
 * ready-to-display handlers and visibility blockers, together with the state enums they use.
 */
package fr.evtara.journal.content.delegates;

import fr.evtara.journal.content.IContent;
import fr.evtara.journal.folioview.controller.WindowLocation;
import fr.evtara.journal.signal.Signal;

public interface IContentLifecycle {
    
    /**
     * Lifecycle Events.
     */
    
    public void onFar(int subPriority, WindowLocation location);
    
    /**
     * In ContentLifecycleDelegate, subPriority for onFar and onNear becomes the LoadPriority
     * sub-priority.
     */
    public void onNear(int subPriority, WindowLocation location);
    
    public void onOutside();
    
    public void onInView();
    
    public void onExitFar();
    
    public void onFocus();
    
    public void onUnfocus();
    
    public LifecycleState getLifecycleState();
    
    public boolean isFocused();
    
    /**
     * Properties
     */
    
    public void setReadyState(ReadyState readyState);
    
    public ReadyState getReadyState();
    
    /**
     * Utilities
     */
    
    public void addReadyToDisplayHandler(Signal.Handler<IContent> handler);
    
    public void removeReadyToDisplayHandler(Signal.Handler<IContent> handler);
    
    /**
     * In ContentLifecycleDelegate this returns true only when the call adds the first blocker and
     * hides the view.
     */
    public boolean addVisibilityBlocker(Object object);
    
    public boolean removeVisibilityBlocker(Object object);
    
    public Signal<Integer> getChangingVisibilitySignal();
    
    /**
     * Definitions
     */
    
    public enum LifecycleState {
        /**
         * Declaration order matters because the delegates compare ordinals; any state after
         * OUTSIDE counts as near the window, so reordering changes their load and unload
         * decisions.
         */
        EXIT_FAR, OUTSIDE, FAR, NEAR, IN_VIEW
    }
    
    public enum ReadyState {
        /**
         * ContentLifecycleDelegate starts at NONE and dispatches ready-to-display on each change.
         */
        NONE, PARTIAL, FULL
    }
    
}
