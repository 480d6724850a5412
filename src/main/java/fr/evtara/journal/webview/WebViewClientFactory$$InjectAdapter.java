/*
 * Supplies WebViewClientFactory to the object graph through its no-argument constructor, with no
 * members injected afterwards.
 */
package fr.evtara.journal.webview;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code javax.inject.Provider}-binding for types with @Inject-annotated constructors.
 */
public final class WebViewClientFactory$$InjectAdapter
        extends Binding<WebViewClientFactory>
        implements Provider<WebViewClientFactory> {
    public WebViewClientFactory$$InjectAdapter() {
        // The true argument marks this binding as a singleton.
        super("fr.evtara.journal.webview.WebViewClientFactory", "members/fr.evtara.journal.webview.WebViewClientFactory", true, WebViewClientFactory.class);
    }

    @Override
    public WebViewClientFactory get() {
        WebViewClientFactory result = new WebViewClientFactory();
        return result;
    }
}
