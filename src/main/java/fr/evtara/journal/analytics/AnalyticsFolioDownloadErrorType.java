/*
 * Maps each kind of folio download failure to the readable label that toString returns;
 * AnalyticsFolioDownloadPathingState reuses the same four labels as download states.
 */
package fr.evtara.journal.analytics;

public enum AnalyticsFolioDownloadErrorType {
    NETWORK_ERROR("Network Error"),
    DISK_ERROR("Disk Space Error"),
    VIEWER_ERROR("Viewer Error"),
    FULFILLMENT_ERROR("Fulfillment Service Error");

    String _errorType;

    AnalyticsFolioDownloadErrorType(String errorType) {
        _errorType = errorType;
    }

    @Override
    public String toString() {
        return _errorType;
    }

}
