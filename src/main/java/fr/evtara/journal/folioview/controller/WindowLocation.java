/*
 * Lists the positions around the item currently in view. Each position carries a lifecycle state,
 * a signed distance from the centre and a tie-break priority. Distances are +1 or +2 to the right
 * and down, -1 or -2 to the left and up, and 0 in view. Sub-priorities 0 to 3 order right, down,
 * left and up among positions at the same distance. Each enum constant is a single shared
 * instance, so a state changed through setLifecycleState is seen by all code until reset restores
 * it.
 */
package fr.evtara.journal.folioview.controller;

import fr.evtara.journal.content.delegates.IContentLifecycle.LifecycleState;

public enum WindowLocation
{
    IN_VIEW(LifecycleState.IN_VIEW, 0, 0, true),

    /**
     * Down shares the positive sign with right, so a display index computed as centre plus
     * distance grows toward both right and down.
     */
    NEAR_RIGHT(LifecycleState.NEAR, +1, 0, true),
    NEAR_DOWN(LifecycleState.NEAR, +1, 1, true),
    NEAR_LEFT(LifecycleState.NEAR, -1, 2, true),
    NEAR_UP(LifecycleState.NEAR, -1, 3, true),

    FAR_RIGHT(LifecycleState.FAR, 2, 0, true),
    FAR_DOWN(LifecycleState.FAR, 2, 1, true),
    FAR_LEFT(LifecycleState.FAR, -2, 2, true),
    FAR_UP(LifecycleState.FAR, -2, 3, true);

    private final LifecycleState _initialState;
    /**
     * Not final: this is mutable state on a shared constant, unlike the other fields.
     */
    private LifecycleState _state;
    private final boolean _enabled;
    private final int _distanceFromCenter;
    private final int _subPriorityWithinWindow;

    private WindowLocation(LifecycleState state, int distanceFromCenter, int subPriorityWithinWindow, boolean enabled)
    {
        _initialState = state;
        _state = state;
        _distanceFromCenter = distanceFromCenter;
        _subPriorityWithinWindow = subPriorityWithinWindow;
        _enabled = enabled;
    }

    public LifecycleState getLifecycleState()
    {
        return _state;
    }

    public void setLifecycleState(LifecycleState state)
    {
        _state = state;
    }

    public int getDistanceFromInView()
    {
        return _distanceFromCenter;
    }

    /**
     * Sub priority used to establish an ordering between
     * locations with the same distance.
     */
    public int getSubPriorityWithinWindow()
    {
        // Right gets 0, down 1, left 2 and up 3, at both the NEAR and FAR distances.
        return _subPriorityWithinWindow;
    }

    public boolean isEnabled()
    {
        // Every constant is declared with true, so WindowSize.setLocationsToInitialValues turns on
        // all nine positions.
        return _enabled;
    }

    public void reset()
    {
        // Restores the state given in the declaration, for example NEAR for NEAR_LEFT.
        _state = _initialState;
    }
}
