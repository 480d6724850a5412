/*
 * Three download priorities, each backed by a lowercase identifier that toString returns and
 * fromString matches.
 */
package fr.evtara.journal.model.vo;

public enum DownloadPriority {
    LOW("low"),
    MEDIUM("medium"),
    HIGH("high");

    private final String _priority;

    private DownloadPriority(String _identifier) {
        _priority = _identifier;
    }

    /**
     * Matches case-insensitively against toString, so "HIGH" and "high" both give HIGH; null or
     * unknown input returns null rather than throwing.
     */
    public static DownloadPriority fromString(String str) {
        if (str != null) {
            for (DownloadPriority priority: values()) {
                if (str.equalsIgnoreCase(priority.toString())) {
                    return priority;
                }
            }
        }

        return null;
    }

    /**
     * Returns the identifier string that backs the enum.
     * 
     * @return String
     */
    public String toString() {
        return _priority;
    }
}
