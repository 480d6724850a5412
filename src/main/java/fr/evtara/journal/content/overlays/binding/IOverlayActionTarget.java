package fr.evtara.journal.content.overlays.binding;

import fr.evtara.journal.foliomodel.OnEventOverlayBinding;
import fr.evtara.journal.foliomodel.OverlayAction;

/**
 * Runs an overlay action and reports its outcome through the delegate's done or cancel.
 */
public interface IOverlayActionTarget {
    void executeAction(OverlayAction action, ExecutionDelegate executionDelegate, OnEventOverlayBinding.Type event);

    interface ExecutionDelegate {
        /**
         * Mark this action as complete
         */
        void done();

        /**
         * Mark this action as cancelled
         */
        void cancel();
    }
}
