/*
 * Singleton that returns a new InAppBrowserClient on every createInAppBrowserClient call.
 */
package fr.evtara.journal.webview;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WebViewClientFactory
{
    @Inject
    public WebViewClientFactory()
    {
        
    }
    
    public InAppBrowserClient createInAppBrowserClient()
    {
        return new InAppBrowserClient();
    }
}
