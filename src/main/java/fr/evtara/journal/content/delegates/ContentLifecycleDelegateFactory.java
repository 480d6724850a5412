/*
 * Injected singleton factory that builds the HTML asset and web overlay lifecycle delegates. It
 * passes every argument unchanged to their package-private constructors, so code outside this
 * package obtains delegates through it.
 */
package fr.evtara.journal.content.delegates;

import fr.evtara.journal.content.HtmlAssetView;
import fr.evtara.journal.content.LoadPriority;
import fr.evtara.journal.content.overlays.web.WebOverlayView;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.ActivityLifecycleService;

import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ContentLifecycleDelegateFactory {
    
    @Inject
    public ContentLifecycleDelegateFactory() {}
    
    public HtmlAssetLifecycleDelegate createHtmlAssetLifecycleDelegate(HtmlAssetView view,
            LoadPriority.ContentType type, SignalFactory signalFactory) {
        
        return new HtmlAssetLifecycleDelegate(view, type, signalFactory);
    }
    
    /**
     * shouldAutoStart and autoStartDelay decide whether the overlay loads as soon as it is near or
     * in view (auto-start with delay 0) or waits for onAutoStart.
     */
    public WebOverlayLifecycleDelegate createWebOverlayLifecycleDelegate(WebOverlayView view,
            boolean shouldAutoStart, int autoStartDelay, Executor delayExecutor,
            ActivityLifecycleService lifecycleService, SignalFactory signalFactory) {
        
        return new WebOverlayLifecycleDelegate(view, shouldAutoStart, autoStartDelay,
                delayExecutor, lifecycleService, signalFactory);
    }
    
}
