/*
 * Wires the three collaborators of InAppBrowserFragment out of the object graph. The linker first
 * calls attach to resolve a binding for each dependency, and getDependencies then reports them so
 * the graph can be checked and linked. Only after that can get or injectMembers read those
 * bindings and copy their values into the fragment's fields.
 */
package fr.evtara.journal.webview;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.utils.ExternalIntentHandler;
import fr.evtara.journal.web.WebViewUtils;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a type's members injector.
 */
public final class InAppBrowserFragment$$InjectAdapter
        extends Binding<InAppBrowserFragment>
        implements MembersInjector<InAppBrowserFragment>, Provider<InAppBrowserFragment> {
    private Binding<ExternalIntentHandler> _externalIntentHandler;
    private Binding<WebViewClientFactory> _webViewClientFactory;
    private Binding<WebViewUtils> _webViewUtils;

    public InAppBrowserFragment$$InjectAdapter() {
        // The false argument makes this a non-singleton binding, so each get call builds a
        // separate fragment.
        super("fr.evtara.journal.webview.InAppBrowserFragment", "members/fr.evtara.journal.webview.InAppBrowserFragment", false, InAppBrowserFragment.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    public void attach(Linker linker) {
        _webViewUtils =  (Binding<WebViewUtils>) linker.requestBinding("fr.evtara.journal.web.WebViewUtils", InAppBrowserFragment.class);
        _externalIntentHandler =  (Binding<ExternalIntentHandler>) linker.requestBinding("fr.evtara.journal.utils.ExternalIntentHandler", InAppBrowserFragment.class);
        _webViewClientFactory =  (Binding<WebViewClientFactory>) linker.requestBinding("fr.evtara.journal.webview.WebViewClientFactory", InAppBrowserFragment.class);
    }

    /**
     * Used internally retrieve dependent members for this type.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings) {
        // All three go into injectBindings rather than getBindings because they are assigned to
        // fields, not passed to a constructor.
        injectBindings.add(_webViewUtils);
        injectBindings.add(_externalIntentHandler);
        injectBindings.add(_webViewClientFactory);
    }

    /**
     * Returns a fully injected instance of this type.
     */
    @Override
    public InAppBrowserFragment get() {
    		InAppBrowserFragment fragment = new InAppBrowserFragment();
        // The fragment's own constructor also injects itself through the application graph, so on
        // this path its fields are assigned twice.
        injectMembers(fragment);
        return fragment;
    }

    /**
     * Injects any members annotated with inject on this type.
     */
    @Override
    public void injectMembers(InAppBrowserFragment fragment) {
        fragment._webViewUtils = _webViewUtils.get();
        fragment._externalIntentHandler = _externalIntentHandler.get();
        fragment._webViewClientFactory = _webViewClientFactory.get();
    }
}
