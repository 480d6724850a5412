/*
 * Lists the states a folio download can pass through, each tied to the label that toString
 * returns, and parses a label back to its state.
 */
package fr.evtara.journal.analytics;

public enum AnalyticsFolioDownloadPathingState {
    USER_STARTED("user started"),
    PAUSED_BY_ERROR("paused by error"),
    PAUSED_BY_USER("user paused"),
    PAUSED_BY_DOWNLOAD("paused by another download"),
    FAILED("terminated"),
    CANCELLED("cancelled"),
    COMPLETED("completed"),
    NETWORK_ERROR("Network Error"),
    DISK_ERROR("Disk Space Error"),
    VIEWER_ERROR("Viewer Error"),
    FULFILLMENT_ERROR("Fulfillment Service Error");

    String _downloadStatus;

    AnalyticsFolioDownloadPathingState(String downloadState) {
        _downloadStatus = downloadState;
    }

    @Override
    public String toString() {
        return _downloadStatus;
    }

    /**
     * Matching ignores case, so "Completed" gives COMPLETED; null or any unmatched text throws
     * IllegalArgumentException rather than returning null.
     */
    public static AnalyticsFolioDownloadPathingState fromString(String downloadState) {
        if (downloadState != null) {
            for (AnalyticsFolioDownloadPathingState e : values()) {
                if (downloadState.equalsIgnoreCase(e.toString())) {
                    return e;
                }
            }
        }

        throw new IllegalArgumentException("Unknown Pathing State");
    }

}
