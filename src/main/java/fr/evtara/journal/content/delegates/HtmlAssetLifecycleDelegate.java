/*
 * Extends the base lifecycle delegate so an HTML asset view loads its content when near or in view
 * and unloads it when outside or exited far. onFar is inherited unchanged, so moving to far
 * neither loads nor unloads. Work is posted to the view as Runnables, and both pending runnables
 * are removed before each post, so only the latest request stays queued.
 */
package fr.evtara.journal.content.delegates;

import fr.evtara.journal.content.HtmlAssetView;
import fr.evtara.journal.content.LoadPriority;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.folioview.controller.WindowLocation;
import fr.evtara.journal.signal.SignalFactory;

public class HtmlAssetLifecycleDelegate extends ContentLifecycleDelegate {
    
    HtmlAssetLifecycleDelegate(HtmlAssetView htmlAssetView,
            LoadPriority.ContentType contentType, SignalFactory signalFactory) {
        
        super(htmlAssetView, contentType, signalFactory);
        _htmlAssetView = htmlAssetView;
    }
    
    @Override
    public void onInView() {
        super.onInView();
        
        DpsLog.d(DpsLogCategory.WEBVIEW, "onInView()");
        
        loadContent();
    }
    
    @Override
    public void onNear(int subPriority, WindowLocation location) {
        super.onNear(subPriority, location);
        
        DpsLog.d(DpsLogCategory.WEBVIEW, "onNear()");
        loadContent();
    }
    
    @Override
    public void onOutside() {
        super.onOutside();
        
        DpsLog.d(DpsLogCategory.WEBVIEW, "onOutside()");
        unloadContent();
    }
    
    @Override
    public void onExitFar() {
        super.onExitFar();
        
        DpsLog.d(DpsLogCategory.WEBVIEW, "onExitFar()");
        unloadContent();
    }
    
    @Override
    public void onUnfocus() {
        super.onUnfocus();
        
        DpsLog.d(DpsLogCategory.WEBVIEW, "onUnfocus()");
        
        // Ordinals run EXIT_FAR 0, OUTSIDE 1, then FAR, NEAR, IN_VIEW. Unfocus while still near
        // the window only marks the view to reload next time, while in OUTSIDE or EXIT_FAR it
        // unloads.
        if (_state.ordinal() > LifecycleState.OUTSIDE.ordinal()) {
            _htmlAssetView.forceNextReload();
        }
        else {
            unloadContent();
        }
    }
    
    private void loadContent() {
        postExclusively(_loadRunnable);
    }
    
    private void unloadContent() {
        postExclusively(_unloadRunnable);
    }
    
    /**
     * The lock keeps each remove-then-post pair together across threads; otherwise a load and an
     * unload could both stay queued. Example: near then outside in quick succession leaves only
     * the unload pending.
     */
    private void postExclusively(Runnable runnable) {
        synchronized (_loadContentLock) {
            removeSupercededCallbacks();
            _htmlAssetView.post(runnable);
        }
    }
    
    private void removeSupercededCallbacks() {
        _htmlAssetView.removeCallbacks(_unloadRunnable);
        _htmlAssetView.removeCallbacks(_loadRunnable);
    }
    
    private final Object _loadContentLock = new Object();
    
    private final HtmlAssetView _htmlAssetView;
    
    /**
     * The same runnable instances are reused so removeCallbacks can find and cancel them.
     */
    private Runnable _loadRunnable = new Runnable() {
        
        @Override
        public void run() {
            _htmlAssetView.loadContent();
        }
        
    };
    
    private Runnable _unloadRunnable = new Runnable() {
        
        @Override
        public void run() {
            _htmlAssetView.unloadContent();
        }
        
    };
    
}
