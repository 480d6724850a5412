/*
 * Specialises the overlay lifecycle delegate for web overlay views. With auto-start and a zero
 * delay, content loads as soon as the overlay is near or in view; otherwise in view only marks it
 * fully ready, and loading waits for onAutoStart. The overlay unloads when it goes outside after
 * being near the window, on exit-far, and on unfocus unless it is an immediate auto-start overlay
 * still near the window. Loads and unloads use the same cancel-then-post scheme as the HTML asset
 * delegate.
 */
package fr.evtara.journal.content.delegates;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import fr.evtara.journal.content.overlays.OverlayLifecycleDelegate;
import fr.evtara.journal.content.overlays.web.WebOverlayView;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.folioview.controller.WindowLocation;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.ActivityLifecycleService;

import java.util.concurrent.Executor;

public class WebOverlayLifecycleDelegate extends OverlayLifecycleDelegate {
    
    WebOverlayLifecycleDelegate(WebOverlayView webOverlayView, boolean shouldAutoStart,
            int autoStartDelay, Executor delayExecutor, ActivityLifecycleService lifecycleService,
            SignalFactory signalFactory) {
        
        super(webOverlayView, shouldAutoStart, autoStartDelay, delayExecutor, lifecycleService,
                signalFactory);
        
        _webOverlayView = webOverlayView;
        _autoStartDelay = autoStartDelay;
        _shouldAutoStart = shouldAutoStart;
    }
    
    /**
     * Event overrides.
     */
    
    @Override
    public void onAutoStart() {
        super.onAutoStart();
        
        DpsLog.d(DpsLogCategory.WEBVIEW, "onAutoStart()");
        
        // The start is tracked before the load is posted, and only when auto-start is enabled.
        if (_shouldAutoStart) {
            _webOverlayView.getTracker().trackStart(true);
            loadContent();
        }
    }
    
    @Override
    protected boolean canAutoStart() {
        // Auto-start needs the overlay in view and focused, with no blocker other than the overlay
        // view itself: blockers {view} allow it, {view, other} do not.
        boolean canAutoStart = _state == LifecycleState.IN_VIEW
                && _isFocused
                && (_visibilityBlockers.isEmpty() || (_visibilityBlockers.size() == 1 && _visibilityBlockers
                        .contains(_webOverlayView)));
        
        return canAutoStart;
    }
    
    @Override
    public void onInView() {
        super.onInView();
        
        DpsLog.d(DpsLogCategory.WEBVIEW, "onInView()");
        
        // Only immediate auto-start loads here; otherwise the overlay is marked FULL without
        // loading, which dispatches ready-to-display only if the state changed.
        if (_shouldAutoStart && _autoStartDelay == 0) {
            loadContent();
        }
        else {
            setReadyState(ReadyState.FULL);
        }
    }
    
    @Override
    public void onNear(int subPriority, WindowLocation location) {
        // The old state is captured before super overwrites it.
        LifecycleState oldState = _state;
        super.onNear(subPriority, location);
        
        DpsLog.d(DpsLogCategory.WEBVIEW, "onNear()");
        
        // Leaving the in-view state: dismiss the keyboard and drop focus.
        if (oldState.ordinal() > LifecycleState.NEAR.ordinal()) {
            // An ordinal above NEAR means the previous state was IN_VIEW, so arriving at near from
            // far skips this.
            InputMethodManager inputMethodManager = (InputMethodManager) _webOverlayView
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager
                    .hideSoftInputFromWindow(_webOverlayView.getWindowToken(), 0);
            _webOverlayView.clearFocus();
        }
        
        if (_shouldAutoStart && _autoStartDelay == 0) {
            loadContent();
        }
    }
    
    @Override
    public void onOutside() {
        LifecycleState oldState = _state;
        super.onOutside();
        
        DpsLog.d(DpsLogCategory.WEBVIEW, "onOutside()");
        
        // Unloads only if the overlay was FAR, NEAR or IN_VIEW before; coming from EXIT_FAR or
        // OUTSIDE posts nothing.
        if (oldState.ordinal() > LifecycleState.OUTSIDE.ordinal()) {
            unloadContent();
        }
        
        // Runs on every outside call, whatever the previous state was.
        resetAutoStart();
    }
    
    @Override
    public void onExitFar() {
        super.onExitFar();
        
        DpsLog.d(DpsLogCategory.WEBVIEW, "onExitFar()");
        
        unloadContent();
        
        resetAutoStart();
    }
    
    @Override
    public void onUnfocus() {
        super.onUnfocus();
        
        DpsLog.d(DpsLogCategory.WEBVIEW, "onUnfocus()");
        
        // Unlike the HTML asset delegate, forcing a reload is kept for immediate auto-start
        // overlays; a delayed or manual overlay unloads on unfocus even while in view.
        if (_state.ordinal() > LifecycleState.OUTSIDE.ordinal() && _shouldAutoStart
                && _autoStartDelay == 0) {
            _webOverlayView.forceNextReload();
        }
        else {
            unloadContent();
        }
    }
    
    /**
     * Utilities.
     */
    
    private void loadContent() {
        postExclusively(_loadRunnable);
    }
    
    private void unloadContent() {
        postExclusively(_unloadRunnable);
    }
    
    /**
     * The lock keeps the remove-then-post pair atomic, so only the latest load or unload stays
     * queued on the view.
     */
    private void postExclusively(Runnable runnable) {
        synchronized (_loadContentLock) {
            removeSupercededCallbacks();
            _webOverlayView.post(runnable);
        }
    }
    
    private void removeSupercededCallbacks() {
        _webOverlayView.removeCallbacks(_unloadRunnable);
        _webOverlayView.removeCallbacks(_loadRunnable);
    }
    
    private final Object _loadContentLock = new Object();
    
    private final WebOverlayView _webOverlayView;
    
    private final int _autoStartDelay;
    
    private final boolean _shouldAutoStart;
    
    /**
     * These fixed instances are what removeCallbacks cancels, so they are not recreated per call.
     */
    private Runnable _loadRunnable = new Runnable() {
        
        @Override
        public void run() {
            _webOverlayView.loadContent();
        }
        
    };
    
    private Runnable _unloadRunnable = new Runnable() {
        
        @Override
        public void run() {
            _webOverlayView.unloadContent();
        }
        
    };
    
}
