package fr.evtara.journal.analytics;

/**
 * Whether the device was online when the event was built.
 */
public enum NetworkStatus {
    ONLINE,
    OFFLINE
}
