/*
 * Mediator for the reading page: it registers seven JavaScript-facing services in the inherited
 * _services collection, each under the name its getName() returns, and supplies the event type
 * strings for this page's ready and actions events. The seven service fields are marked for
 * injection and are filled by ReadingApiMediator$$InjectAdapter.
 */
package fr.evtara.journal.jsapi;

import android.webkit.WebView;

import javax.inject.Inject;

/**
 * The mediator for reading page apis.
 */
public class ReadingApiMediator extends JsApiMediator {

    @Inject
    TransactionApi _transactionApi;
    @Inject
    DialogApi _dialogApi;
    @Inject
    DeviceApi _deviceApi;
    @Inject
    ConfigurationApi _configurationApi;
    @Inject
    AnalyticsApi _analyticsApi;
    @Inject
    ReadingApi _readingApi;
    @Inject
    FolioDataApi _folioDataApi;

    public ReadingApiMediator(final WebView webview) {
        super(webview);

        // Each entry is keyed by the service's own getName() value.
        _services.put(_readingApi.getName(), _readingApi);
        _services.put(_transactionApi.getName(), _transactionApi);
        _services.put(_dialogApi.getName(), _dialogApi);
        _services.put(_deviceApi.getName(), _deviceApi);
        _services.put(_configurationApi.getName(), _configurationApi);
        _services.put(_analyticsApi.getName(), _analyticsApi);
        _services.put(_folioDataApi.getName(), _folioDataApi);
    }

    @Override
    protected String getJsApiReadyEventType() {
        return "ReadingAPIReady";
    }

    @Override
    protected String getJsApiActionsEventType() {
        return "ReadingAPIActions";
    }
}
