package fr.evtara.journal.library.operation;

/**
 * Enumeration of Operation States. Classes that extend {@link Operation}
 * progress through these states.
 */
public enum OperationState {
        
        /** Operation is ready to begin processing. */
        INITIALIZED,

        /** Operation is paused. */
        PAUSED,

        /** Operation is active. */
        ACTIVE,

        /** Operation is complete and was successful. */
        COMPLETED,

        /** Operation is complete and encountered an error. */
        FAILED,

        /** Operation was cancelled. */
        CANCELLED,

        /** Operation was suspended. */
        SUSPENDED

}
