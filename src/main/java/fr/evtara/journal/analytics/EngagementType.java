package fr.evtara.journal.analytics;

/**
 * How an overlay or content was engaged: started by the user or on its own.
 */
public enum EngagementType {
    USER_INITIATED,
    AUTO_STARTED
}
