/*
 * Bindable overlay whose content is split into named states. Each state owns its own portrait and
 * landscape child overlays and keeps a reference back to the owning overlay. The overlay also
 * carries swipe, visibility, circular-view and transition settings.
 */
package fr.evtara.journal.foliomodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Represents an overlay that can exist in one or several states, with each state containing
 * children overlays specific to that state.
 */

public class MultiStateOverlay extends BindableOverlay
{
    public static enum SwipeBehavior
    {
        NONE, VERTICAL, VERTICAL_REVERSE, HORIZONTAL, HORIZONTAL_REVERSE
    };

    public SwipeBehavior swipeBehavior = SwipeBehavior.NONE;

    public boolean hiddenUntilTriggered = false;

    public boolean circularViewEnabled = false;

    public int stateTransitionDuration = 500;

    /**
     * defaultState is assigned separately from the map, so nothing here ensures it is one of the
     * map's values.
     */
    public State defaultState;

    /**
     * LinkedHashMap keeps states in insertion order under their ids; putting a second state with
     * the same id replaces the first.
     */
    public final Map<String, State> states = new LinkedHashMap<String, State>();

    public MultiStateOverlay(String id)
    {
        super(id);
    }

    public static class State
    {
        public final String id;

        public final List<Overlay> portraitChildren;

        public final List<Overlay> landscapeChildren;

        /**
         * Each state keeps its parent, so code holding only a State can reach the owning overlay's
         * settings.
         */
        public final MultiStateOverlay parent;

        public State(String id, MultiStateOverlay parent)
        {
            this.id = id;
            this.parent = parent;

            this.portraitChildren = new ArrayList<Overlay>();
            this.landscapeChildren = new ArrayList<Overlay>();
        }

        @Override
        public String toString()
        {
            // Returning the id makes a state print as its name wherever it is converted to a
            // string.
            return id;
        }
    }
}
