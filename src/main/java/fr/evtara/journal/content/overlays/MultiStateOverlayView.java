package fr.evtara.journal.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import fr.evtara.journal.analytics.overlays.ITrackableOverlay;
import fr.evtara.journal.analytics.overlays.OverlayStartTracker;
import fr.evtara.journal.analytics.overlays.OverlayTracker;
import fr.evtara.journal.content.ContentReadyHandler;
import fr.evtara.journal.content.IContent;
import fr.evtara.journal.content.IScalableContent;
import fr.evtara.journal.content.delegates.IContentLifecycle;
import fr.evtara.journal.content.overlays.binding.IBindableOverlayView;
import fr.evtara.journal.content.overlays.binding.IOverlayActionTarget;
import fr.evtara.journal.content.overlays.binding.OverlayBindingActionService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.ChangeStateOverlayAction;
import fr.evtara.journal.foliomodel.IOverlayBinding;
import fr.evtara.journal.foliomodel.MatchOverlayBinding;
import fr.evtara.journal.foliomodel.MultiStateOverlay;
import fr.evtara.journal.foliomodel.NextStateOverlayAction;
import fr.evtara.journal.foliomodel.OnEventOverlayBinding;
import fr.evtara.journal.foliomodel.OverlayAction;
import fr.evtara.journal.foliomodel.PauseOverlayAction;
import fr.evtara.journal.foliomodel.PlaySlideshowOverlayAction;
import fr.evtara.journal.foliomodel.ResetOverlayAction;
import fr.evtara.journal.foliomodel.SetPropertyOverlayAction;
import fr.evtara.journal.foliomodel.StopOverlayAction;
import fr.evtara.journal.foliomodel.parser.OverlayType;
import fr.evtara.journal.folioview.controller.WindowLocation;
import fr.evtara.journal.folioview.gesture.HasOnGestureListener;
import fr.evtara.journal.folioview.gesture.OnGestureListener;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Orientation;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.ActivityLifecycleService;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one state of a multi-state overlay at a time. Each state is a StateView, and a change of
 * state crossfades through a SlideshowAnimator. Actions change the state, step through the states
 * or play them as a slideshow. Every change is published as the "state" property, so that match
 * bindings, such as those of a slideshow's buttons, follow it. A tap that no overlay inside takes
 * is its click, such as a slideshow's tap to its next slide, and a swipe along the axis of its
 * swipe behavior steps to the next or previous state. State changes run on the UI thread.
 */
public class MultiStateOverlayView extends FrameLayout implements IBindableOverlayView, IOverlayActionTarget, IScalableContent, ITrackableOverlay,
        HasOnGestureListener {
    static final String STATE_PROPERTY = "state";

    private static final ExecutionDelegate NO_DELEGATE = new ExecutionDelegate() {
        @Override
        public void done() {
        }

        @Override
        public void cancel() {
        }
    };

    private final Article _article;
    private final MultiStateOverlay _overlay;
    private final IOverlayDataStore _dataStore;
    private final PlaySlideshowTaskFactory _playSlideshowTaskFactory;
    private final SignalFactory _signalFactory;
    private final ThreadUtils _threadUtils;
    private final OverlayTracker _tracker;
    private final SignalFactory.SignalImpl<Event> _eventSignal;
    private final SignalFactory.SignalImpl<PropertyChange> _propertyChangeSignal;
    private final Map<String, StateView> _states = new LinkedHashMap<>();
    private final List<StateView> _stateViews;
    private final OverlayLifecycleDelegate _lifecycleDelegate;
    private final ContentReadyHandler _readyHandler;

    private StateView _currentState = null;
    private SlideshowAnimator _animator = null;
    private ExecutionDelegate _transitionDelegate = null;
    private PlaySlideshowTask _slideshowTask = null;
    private Boolean _swipeTaken = null;

    /**
     * Gestures come here only when the overlay has a click binding or a swipe; the overlays inside
     * are offered them first. The first move of a gesture decides whether the overlay takes it: it
     * does when the move leads to another state, and changes to it. A move it takes goes no further
     * (the inherited doScroll leaves none of it), so the folio does not page.
     */
    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            _swipeTaken = null;
            return hasClickBinding() || _overlay.swipeBehavior != MultiStateOverlay.SwipeBehavior.NONE;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (hasClickBinding()) {
                dispatchEvent(OnEventOverlayBinding.Type.CLICK);
            }
            return hasClickBinding();
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D delta) {
            if (_swipeTaken == null) {
                StateView state = swipedState(delta);
                _swipeTaken = state != null;
                if (state != null) {
                    stopSlideshow();
                    changeState(state, _overlay.stateTransitionDuration, NO_DELEGATE);
                }
            }
            return _swipeTaken ? new ScrollDescriptor() : null;
        }
    };

    MultiStateOverlayView(Article article, MultiStateOverlay overlay, IOverlayDataStore dataStore, Context context, Orientation orientation,
                          OverlayFactory overlayFactory, ActivityLifecycleService activityLifecycleService, PlaySlideshowTaskFactory playSlideshowTaskFactory,
                          SignalFactory signalFactory, ThreadUtils threadUtils, OverlayBindingActionService bindingService) {
        super(context);

        _article = article;
        _overlay = overlay;
        _dataStore = dataStore;
        _playSlideshowTaskFactory = playSlideshowTaskFactory;
        _signalFactory = signalFactory;
        _threadUtils = threadUtils;
        _tracker = new OverlayStartTracker(overlay, article, OverlayType.CONTAINER);
        _eventSignal = signalFactory.createSignal();
        _propertyChangeSignal = signalFactory.createSignal();

        if (overlay.contentDescriptionForAutomation != null) {
            setContentDescription(overlay.contentDescriptionForAutomation);
        }

        for (MultiStateOverlay.State state : overlay.states.values()) {
            StateView stateView = overlayFactory.createStateView(context, article, state, dataStore, orientation, _tracker);
            // Every state but the current one is hidden under this view's key, the key that
            // SlideshowAnimator lifts from the state it fades in and sets on the one it fades out.
            stateView.getLifecycleDelegate().addVisibilityBlocker(this);
            _states.put(state.id, stateView);
            addView(stateView);
        }
        _stateViews = new ArrayList<>(_states.values());

        // The state stored by an earlier view of this overlay wins over the initial one.
        Object stored = dataStore.retrieveDataForOverlay(overlay);
        _currentState = stored instanceof String && _states.containsKey(stored) ? _states.get(stored) : getInitialState();
        if (_currentState != null) {
            _currentState.getLifecycleDelegate().removeVisibilityBlocker(this);
        }

        _lifecycleDelegate = new OverlayLifecycleDelegate(this, bindingService, false, 0, null, activityLifecycleService, signalFactory) {
            @Override
            public void onInView() {
                boolean entering = _state != IContentLifecycle.LifecycleState.IN_VIEW;
                super.onInView();
                for (StateView stateView : _stateViews) {
                    stateView.getLifecycleDelegate().onInView();
                }
                if (entering) {
                    _tracker.trackView();
                    dispatchEvent(OnEventOverlayBinding.Type.ENTERVIEW);
                }
            }

            @Override
            public void onNear(int position, WindowLocation location) {
                super.onNear(position, location);
                for (StateView stateView : _stateViews) {
                    stateView.getLifecycleDelegate().onNear(position, location);
                }
            }

            @Override
            public void onFar(int position, WindowLocation location) {
                super.onFar(position, location);
                for (StateView stateView : _stateViews) {
                    stateView.getLifecycleDelegate().onFar(position, location);
                }
            }

            @Override
            public void onOutside() {
                super.onOutside();
                for (StateView stateView : _stateViews) {
                    stateView.getLifecycleDelegate().onOutside();
                }
            }

            @Override
            public void onExitFar() {
                stopSlideshow();
                super.onExitFar();
                for (StateView stateView : _stateViews) {
                    stateView.getLifecycleDelegate().onExitFar();
                }
            }

            @Override
            public void onFocus() {
                super.onFocus();
                if (_currentState != null) {
                    _currentState.onStateTransitionBegin(StateView.ActiveStateChange.BECOME_ACTIVE);
                }
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                stopSlideshow();
                if (_currentState != null) {
                    _currentState.getLifecycleDelegate().onUnfocus();
                }
            }
        };

        // Ready once every state is, so that a change of state never shows a state still loading.
        _readyHandler = new ContentReadyHandler(this, new ArrayList<IContent>(_stateViews), new ContentReadyHandler.ContentReadyListener() {
            @Override
            public void onShowContent(Object key) {
                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
            }

            @Override
            public void onHideContent(Object key) {
                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
            }
        }, IContentLifecycle.ReadyState.FULL, threadUtils);
    }

    /**
     * No state while the overlay is hidden until triggered, else the default state or the first.
     */
    private StateView getInitialState() {
        if (_overlay.hiddenUntilTriggered || _stateViews.isEmpty()) {
            return null;
        }
        return _overlay.defaultState != null ? _states.get(_overlay.defaultState.id) : _stateViews.get(0);
    }

    /**
     * The state after the current one in the given direction; past either end it wraps if asked
     * to and is null otherwise. Without a current state, it is the first state in that direction.
     */
    StateView nextState(boolean forward, boolean wrap) {
        int count = _stateViews.size();
        if (count == 0) {
            return null;
        }
        if (_currentState == null) {
            return _stateViews.get(forward ? 0 : count - 1);
        }

        int index = _stateViews.indexOf(_currentState) + (forward ? 1 : -1);
        if (index < 0 || index >= count) {
            if (!wrap) {
                return null;
            }
            index = (index + count) % count;
        }
        return _stateViews.get(index);
    }

    /**
     * The state a move along the axis of the swipe behavior leads to: the next one for a move to
     * the left or up, the previous one the other way, and the other way round for the reverse
     * kinds. Null for a move across the axis, and past an end unless the overlay is circular.
     */
    private StateView swipedState(OnGestureListener.Vector2D delta) {
        MultiStateOverlay.SwipeBehavior swipe = _overlay.swipeBehavior;
        boolean vertical = swipe == MultiStateOverlay.SwipeBehavior.VERTICAL || swipe == MultiStateOverlay.SwipeBehavior.VERTICAL_REVERSE;
        int along = vertical ? delta.y : delta.x;
        if (swipe == MultiStateOverlay.SwipeBehavior.NONE || Math.abs(along) <= Math.abs(vertical ? delta.x : delta.y)) {
            return null;
        }
        boolean reverse = swipe == MultiStateOverlay.SwipeBehavior.VERTICAL_REVERSE || swipe == MultiStateOverlay.SwipeBehavior.HORIZONTAL_REVERSE;
        return nextState((along > 0) != reverse, _overlay.circularViewEnabled);
    }

    /**
     * Crossfades from the current state to the given one over duration ms; null hides every
     * state. The delegate is done when the fade ends, or cancelled if another change cuts in.
     */
    void changeState(final StateView state, int duration, ExecutionDelegate delegate) {
        // A change that cuts in ends the running fade where it was heading.
        if (_animator != null) {
            _animator.cancel();
            _animator = null;
        }
        if (_transitionDelegate != null) {
            _transitionDelegate.cancel();
            _transitionDelegate = null;
        }

        final StateView previous = _currentState;
        if (state == previous) {
            delegate.done();
            return;
        }

        _currentState = state;
        _dataStore.storeDataForOverlay(_overlay, state != null ? state.getName() : null);
        dispatchState();

        // The outgoing state pauses its media and loses focus as its fade begins.
        if (previous != null) {
            previous.onStateTransitionBegin(StateView.ActiveStateChange.BECOME_INACTIVE);
        }
        if (state != null) {
            state.resetToInitialState();
            if (_lifecycleDelegate.isFocused()) {
                state.onStateTransitionBegin(StateView.ActiveStateChange.BECOME_ACTIVE);
            }
        }

        _transitionDelegate = delegate;
        _animator = new SlideshowAnimator(this, state, previous, duration, _signalFactory, this);
        _animator.setAnimationsCompleteHandler(new Signal.Handler<StateView>() {
            @Override
            public void onDispatch(StateView fadedIn) {
                _animator = null;
                ExecutionDelegate finished = _transitionDelegate;
                _transitionDelegate = null;
                if (finished != null) {
                    finished.done();
                }
            }
        });
        _animator.start();
    }

    private void stopSlideshow() {
        if (_slideshowTask != null) {
            _slideshowTask.stop();
            _slideshowTask = null;
        }
    }

    private void dispatchState() {
        PropertyChange change = new PropertyChange();
        change.view = this;
        change.name = STATE_PROPERTY;
        change.value = _currentState != null ? _currentState.getName() : null;
        _propertyChangeSignal.dispatch(change);
    }

    private void dispatchEvent(OnEventOverlayBinding.Type type) {
        Event event = new Event();
        event.view = this;
        event.type = type;
        _eventSignal.dispatch(event);
    }

    /**
     * Stop and pause end a playing slideshow; any action this view does not take is done at once.
     */
    @Override
    public void executeAction(final OverlayAction action, final ExecutionDelegate delegate, OnEventOverlayBinding.Type event) {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (action instanceof PlaySlideshowOverlayAction) {
                    boolean wasPlaying = _slideshowTask != null;
                    stopSlideshow();
                    if (wasPlaying && ((PlaySlideshowOverlayAction) action).toggle) {
                        delegate.done();
                    } else {
                        _slideshowTask = _playSlideshowTaskFactory.createTask(MultiStateOverlayView.this, (PlaySlideshowOverlayAction) action, delegate);
                        _slideshowTask.start();
                    }
                    return;
                }

                stopSlideshow();
                if (action instanceof ChangeStateOverlayAction) {
                    changeStateById(((ChangeStateOverlayAction) action).state, delegate);
                } else if (action instanceof SetPropertyOverlayAction && STATE_PROPERTY.equals(((SetPropertyOverlayAction) action).propertyName)) {
                    changeStateById(((SetPropertyOverlayAction) action).propertyValue, delegate);
                } else if (action instanceof NextStateOverlayAction) {
                    NextStateOverlayAction next = (NextStateOverlayAction) action;
                    StateView state = nextState(next.isForwardDirection, !next.stopAtEnd);
                    changeState(state != null ? state : _currentState, _overlay.stateTransitionDuration, delegate);
                } else if (action instanceof ResetOverlayAction) {
                    changeState(getInitialState(), 0, delegate);
                } else {
                    if (!(action instanceof StopOverlayAction || action instanceof PauseOverlayAction)) {
                        DpsLog.d(DpsLogCategory.MSO, "MultiStateOverlayView %s ignores action %s", _overlay.id, action.getClass().getSimpleName());
                    }
                    delegate.done();
                }
            }
        });
    }

    private void changeStateById(String id, ExecutionDelegate delegate) {
        StateView state = _states.get(id);
        if (state == null) {
            DpsLog.w(DpsLogCategory.MSO, "MultiStateOverlayView %s has no state %s", _overlay.id, id);
            delegate.done();
        } else {
            changeState(state, _overlay.stateTransitionDuration, delegate);
        }
    }

    /**
     * A match binding that sets "state" moves this overlay to the state it names for the outcome.
     */
    @Override
    public void handleMatch(final MatchOverlayBinding match, final boolean matched) {
        if (STATE_PROPERTY.equals(match.attributeToSet)) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopSlideshow();
                    changeStateById(matched ? match.valueToSetIfMatch : match.valueToSetIfNoMatch, NO_DELEGATE);
                }
            });
        }
    }

    /**
     * Registers the states' children, then publishes the current state so that the match bindings
     * registered so far see it.
     */
    @Override
    public void registerChildrenForBinding(OverlayBindingActionService bindingService) {
        for (StateView stateView : _stateViews) {
            stateView.registerChildrenForBinding(bindingService);
        }
        dispatchState();
    }

    @Override
    public void unregisterChildrenForBinding(OverlayBindingActionService bindingService) {
        for (StateView stateView : _stateViews) {
            stateView.unregisterChildrenForBinding(bindingService);
        }
    }

    private boolean hasClickBinding() {
        for (IOverlayBinding binding : _overlay.bindings) {
            if (binding instanceof OnEventOverlayBinding && ((OnEventOverlayBinding) binding).type == OnEventOverlayBinding.Type.CLICK) {
                return true;
            }
        }
        return false;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    public Signal<Event> getEventSignal() {
        return _eventSignal;
    }

    @Override
    public Signal<PropertyChange> getPropertyChangeSignal() {
        return _propertyChangeSignal;
    }

    @Override
    public void setScalingFactor(float anchorScalingFactor, float finalScalingFactor, Rect viewport, boolean force) {
        for (StateView stateView : _stateViews) {
            stateView.setScalingFactor(anchorScalingFactor, finalScalingFactor, viewport, force);
        }
    }

    @Override
    public void setViewportWhenScaled(Rect viewport, boolean force) {
        for (StateView stateView : _stateViews) {
            stateView.setViewportWhenScaled(viewport, force);
        }
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setLayerType(int layerType) {
        boolean result = false;
        for (StateView stateView : _stateViews) {
            result = stateView.setLayerType(layerType) || result;
        }
        return result;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        int bytes = 0;
        for (StateView stateView : _stateViews) {
            bytes += stateView.getMemoryEstimate(state);
        }
        return bytes;
    }

    @Override
    public MultiStateOverlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }

    @Override
    public OverlayTracker getTracker() {
        return _tracker;
    }

    /**
     * Builds the task that plays a slideshow, so that tests can hand the view their own.
     */
    public static class PlaySlideshowTaskFactory {
        PlaySlideshowTask createTask(MultiStateOverlayView view, PlaySlideshowOverlayAction action, ExecutionDelegate delegate) {
            return new PlaySlideshowTask(view, action, delegate);
        }
    }

    /**
     * Steps the view to its next state every delayInMs on the UI thread, until stopped or, with
     * stopAtEnd, until it reaches the last state, when its delegate is done. Stopping cancels it.
     */
    static class PlaySlideshowTask implements Runnable {
        private final MultiStateOverlayView _view;
        private final PlaySlideshowOverlayAction _action;
        private final ExecutionDelegate _delegate;

        PlaySlideshowTask(MultiStateOverlayView view, PlaySlideshowOverlayAction action, ExecutionDelegate delegate) {
            _view = view;
            _action = action;
            _delegate = delegate;
        }

        void start() {
            _view._threadUtils.postOnUiThread(this, _action.delayInMs, true);
        }

        void stop() {
            _view._threadUtils.removeUiThreadRunnable(this);
            _delegate.cancel();
        }

        @Override
        public void run() {
            boolean forward = !_action.reverseDirection;
            StateView next = _view.nextState(forward, !_action.stopAtEnd);
            if (next != null) {
                _view.changeState(next, _action.stateTransitionDurationInMs, NO_DELEGATE);
            }

            if (_view.nextState(forward, !_action.stopAtEnd) == null) {
                _view._slideshowTask = null;
                _delegate.done();
            } else {
                start();
            }
        }
    }
}
