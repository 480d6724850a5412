/*
 * Tracks where a content item sits relative to the visible window, along with its focus, its ready
 * state and its visibility blockers, and derives a LoadPriority from content type, lifecycle state
 * and sub-priority. The position callbacks set the state and location. Far, near and in-view
 * recompute the priority, while exit-far clears it and drops every ready-to-display handler. A
 * change of ready state dispatches the content on the ready-to-display signal. The first
 * visibility blocker hides the view and removing the last one shows it again, and each of these
 * changes is announced on the changing-visibility signal. Subclasses extend the callbacks by
 * calling super first.
 */
package fr.evtara.journal.content.delegates;

import android.view.View;

import fr.evtara.journal.content.IContent;
import fr.evtara.journal.content.LoadPriority;
import fr.evtara.journal.folioview.controller.WindowLocation;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;

import java.util.HashSet;
import java.util.Set;

public class ContentLifecycleDelegate implements IContentLifecycle {
    
    /**
     * Both signals come from the supplied factory. The handler set mirrors what is registered on
     * the ready signal, so duplicate adds and unknown removals are detected before the signal is
     * touched.
     */
    public ContentLifecycleDelegate(IContent content, LoadPriority.ContentType contentType,
            SignalFactory signalFactory) {
        
        _content = content;
        _contentType = contentType;
        
        _readyToDisplaySignal = signalFactory.createSignal();
        _readyToDisplayHandlers = new HashSet<Signal.Handler<IContent>>();
        _changingVisibilitySignal = signalFactory.createSignal();
    }
    
    @Override
    public void onOutside() {
        
        // Outside leaves the last load priority in place; only onExitFar clears it.
        _state = LifecycleState.OUTSIDE;
        _location = null;
    }
    
    @Override
    public void onFar(int subPriority, WindowLocation location) {
        
        _state = LifecycleState.FAR;
        _location = location;
        
        // The caller's sub-priority becomes the priority's sub-priority, e.g. onNear(2, loc)
        // yields LoadPriority(type, NEAR, 2) unless an equal one already exists.
        updateLoadPriority(subPriority);
    }
    
    @Override
    public void onNear(int subPriority, WindowLocation location) {
        
        _state = LifecycleState.NEAR;
        _location = location;
        
        updateLoadPriority(subPriority);
    }
    
    @Override
    public void onInView() {
        
        _state = LifecycleState.IN_VIEW;
        _location = WindowLocation.IN_VIEW;
        
        // In view always uses sub-priority 0.
        updateLoadPriority(0);
    }
    
    @Override
    public void onExitFar() {
        
        _state = LifecycleState.EXIT_FAR;
        _location = null;
        _loadPriority = null;
        
        // Handlers are removed from both the signal and the mirror set so they stay consistent; a
        // handler added again after exit-far is registered afresh.
        _readyToDisplaySignal.removeAll();
        _readyToDisplayHandlers.clear();
    }
    
    @Override
    public void onFocus() {
        _isFocused = true;
    }
    
    @Override
    public void onUnfocus() {
        _isFocused = false;
    }
    
    @Override
    public synchronized LifecycleState getLifecycleState() {
        return _state;
    }
    
    public synchronized WindowLocation getWindowLocation() {
        return _location;
    }
    
    @Override
    public synchronized boolean isFocused() {
        return _isFocused;
    }
    
    @Override
    public void setReadyState(ReadyState readyState) {
        // A separate lock guards the ready state, and dispatch happens while it is held. Only a
        // real change dispatches: NONE to PARTIAL dispatches, while setting PARTIAL again does
        // nothing.
        synchronized (_readyStateLock) {
            if (_readyState != readyState) {
                _readyState = readyState;
                _readyToDisplaySignal.dispatch(_content);
            }
        }
    }
    
    public synchronized LoadPriority getLoadPriority() {
        return _loadPriority;
    }
    
    @Override
    public void addReadyToDisplayHandler(Signal.Handler<IContent> handler) {
        // Set.add returns false for a handler already present, so each handler reaches the signal
        // at most once.
        if (_readyToDisplayHandlers.add(handler)) {
            _readyToDisplaySignal.add(handler);
        }
    }
    
    @Override
    public void removeReadyToDisplayHandler(Signal.Handler<IContent> handler) {
        // Removing a handler that was never added leaves the signal untouched.
        if (_readyToDisplayHandlers.remove(handler)) {
            _readyToDisplaySignal.remove(handler);
        }
    }
    
    @Override
    public ReadyState getReadyState() {
        synchronized (_readyStateLock) {
            return _readyState;
        }
    }
    
    @Override
    public boolean addVisibilityBlocker(Object object) {
        boolean blockerAdded = true;
        // Returns true only when this call adds the first blocker. Example: add A gives true and
        // INVISIBLE, add B gives false, adding A again gives false, and visibility is unchanged in
        // both false cases.
        if (!_visibilityBlockers.add(object) || _visibilityBlockers.size() != 1) {
            blockerAdded = false;
        }
        else {
            setContentVisibility(object, View.INVISIBLE);
        }
        return blockerAdded;
    }
    
    @Override
    public boolean removeVisibilityBlocker(Object object) {
        boolean visibilityBlockerRemoved = false;
        // Mirrors add: remove A gives false while B remains; remove B then gives true and VISIBLE.
        if (_visibilityBlockers.remove(object) && _visibilityBlockers.isEmpty()) {
            setContentVisibility(object, View.VISIBLE);
            visibilityBlockerRemoved = true;
        }
        return visibilityBlockerRemoved;
    }
    
    /**
     * Sets the view's visibility first, then dispatches the new value (View.INVISIBLE or
     * View.VISIBLE) to listeners.
     */
    protected void setContentVisibility(Object object, int visibility) {
        _content.getView().setVisibility(visibility);
        _changingVisibilitySignal.dispatch(visibility);
    }
    
    @Override
    public Signal<Integer> getChangingVisibilitySignal() {
        return _changingVisibilitySignal;
    }
    
    /**
     * Null until the first far, near or in-view callback, and null again after exit-far.
     */
    protected LoadPriority _loadPriority;
    
    protected LifecycleState _state = LifecycleState.OUTSIDE;
    
    protected WindowLocation _location = null;
    
    protected boolean _isFocused = false;
    
    /**
     * Blockers are matched by equals and hashCode, so equal objects count as one blocker.
     */
    protected final Set<Object> _visibilityBlockers = new HashSet<Object>();
    
    protected ReadyState _readyState = ReadyState.NONE;
    
    private final Object _readyStateLock = new Object();
    
    protected final IContent _content;
    
    protected final LoadPriority.ContentType _contentType;
    
    private final SignalFactory.SignalImpl<IContent> _readyToDisplaySignal;
    
    private final Set<Signal.Handler<IContent>> _readyToDisplayHandlers;
    
    private final SignalFactory.SignalImpl<Integer> _changingVisibilitySignal;
    
    /**
     * A new LoadPriority is built only when any field differs from the current one, so repeating
     * the same position keeps the same instance. The windowPosition parameter is the sub-priority.
     */
    protected void updateLoadPriority(int windowPosition) {
        if (_loadPriority == null || _loadPriority.getContentType() != _contentType
                || _loadPriority.getLifecycleState() != _state
                || _loadPriority.getSubPriority() != windowPosition) {
            _loadPriority = new LoadPriority(_contentType, _state, windowPosition);
        }
    }
    
}
