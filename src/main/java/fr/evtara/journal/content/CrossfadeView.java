/*
 * Combines up to three content children into one content item, and derives its lifecycle, ready
 * state, scaling and memory estimate from them. Each lifecycle call on the outer delegate goes to
 * the background, then the foreground, then the viewport, before the outer state changes.
 * Ready-state signals from the foreground and background feed updateReadyState. When a foreground
 * visibility blocker is actually removed, a crossfade is requested. That request runs inline on
 * the UI thread, is posted through the view's handler, or waits for onAttachedToWindow when the
 * view has no handler yet. Two atomic flags coordinate these requests with cancellation and with
 * blocking the background once the fade ends.
 */
package fr.evtara.journal.content;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.content.delegates.ContentLifecycleDelegate;
import fr.evtara.journal.content.delegates.IContentLifecycle;
import fr.evtara.journal.folioview.controller.WindowLocation;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.UiUtils;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * A ViewGroup that stacks an optional background view, a foreground view and an optional viewport
 * view. Lifecycle events are forwarded to every child, and the foreground view is faded in once
 * its visibility is no longer blocked, while visibility blockers on the background view keep it
 * around during the crossfade.
 */
public class CrossfadeView extends ViewGroup implements IContent, IScalableContent, OnImmediateScreenChangeListener {

    /**
     * Injected in the constructor before any other use. It decides whether crossfade work runs
     * inline or has to be posted to the UI thread.
     */
    @Inject ThreadUtils _threadUtils;

    protected final ContentLifecycleDelegate _lifecycleDelegate;

    protected final IContent _backgroundView;
    protected final IContent _foregroundView;
    protected final IContent _viewportView;

    /**
     * Fade-in length in milliseconds, passed to AlphaAnimation. A positive value animates and zero
     * or less skips the animation. A negative value also stops a deferred request from being
     * replayed on attach.
     */
    private final int _crossfadeDuration;

    private final Signal.Handler<IContent> _foregroundReadyHandler;
    /**
     * Created only when a background view exists, and stays null otherwise.
     */
    private Signal.Handler<IContent> _backgroundReadyHandler = null;

    private final Signal.Handler<Integer> _foregroundChangingVisibilityHandler;

    /**
     * Set when a crossfade is requested off the UI thread while no handler exists, then consumed
     * once in onAttachedToWindow. The object itself is the lock that those paths synchronize on.
     */
    private final AtomicBoolean _needsCrossfadeOnAttach = new AtomicBoolean();
    /**
     * True from a crossfade request until the fade ends or is cancelled. While it is true, the
     * foreground turning visible does not block the background, so the background stays under the
     * fading foreground.
     */
    private final AtomicBoolean _crossfadeToForegroundInitiated = new AtomicBoolean();

    /**
     * Last accepted view scale. Because it starts at 1.0, a first setScalingFactor call with
     * viewScale 1.0 and immediately false is skipped entirely.
     */
    private float _viewportViewScale = 1.0f;
    /**
     * Scratch rects reused by setScalingFactor and setViewportWhenScaled. Both methods synchronize
     * on this before touching them.
     */
    private final Rect _viewPositionRect = new Rect(0,0,0,0);
    private final Rect _viewportRect = new Rect(0,0,0,0);

    public CrossfadeView(Context context,
                         LoadPriority.ContentType contentType,
                         IContent backgroundView,
                         IContent foregroundView,
                         IContent viewportView,
                         SignalFactory signalFactory,
                         int crossfadeDuration
    ) {
        super(context);
        ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);
        // Only the foreground is required. Background and viewport may be null, and every use of
        // them below is null-checked.
        if (foregroundView == null) {
            throw new IllegalArgumentException("Foreground view was null");
        }
        // The viewport is cast to IScalableContent in setScalingFactor and setViewportWhenScaled,
        // so the type is checked up front.
        if (viewportView != null && !(viewportView instanceof IScalableContent)) {
            throw new IllegalArgumentException("Viewport view must implement IScalableContent");
        }
        _backgroundView = backgroundView;
        _foregroundView = foregroundView;
        _viewportView = viewportView;
        _crossfadeDuration = crossfadeDuration;

        // Each override forwards the event to the background, foreground and viewport in that
        // order, then calls super. This lets the children change state before the outer content
        // does.
        _lifecycleDelegate  = new ContentLifecycleDelegate(this, contentType, signalFactory) {
            @Override
            public void onInView() {
                if (_backgroundView != null) {
                    _backgroundView.getLifecycleDelegate().onInView();
                }
                _foregroundView.getLifecycleDelegate().onInView();
                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().onInView();
                }
                super.onInView();
            }

            @Override
            public void onNear(int subPriority, WindowLocation windowLocation) {
                if (_backgroundView != null) {
                    _backgroundView.getLifecycleDelegate().onNear(subPriority, windowLocation);
                }
                _foregroundView.getLifecycleDelegate().onNear(subPriority, windowLocation);
                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().onNear(subPriority, windowLocation);
                }
                super.onNear(subPriority, windowLocation);
            }

            @Override
            public void onFar(int subPriority, WindowLocation windowLocation) {
                if (_backgroundView != null) {
                    _backgroundView.getLifecycleDelegate().onFar(subPriority, windowLocation);
                }
                _foregroundView.getLifecycleDelegate().onFar(subPriority, windowLocation);
                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().onFar(subPriority, windowLocation);
                }
                // Recomputes the outer ready state from the children before super.onFar runs.
                updateReadyState();
                super.onFar(subPriority, windowLocation);
            }

            @Override
            public void onOutside() {
                if (_backgroundView != null) {
                    _backgroundView.getLifecycleDelegate().onOutside();
                }
                _foregroundView.getLifecycleDelegate().onOutside();
                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().onOutside();
                }
                // Leaving range resets the outer ready state to NONE, whatever states the children
                // report.
                setReadyState(IContentLifecycle.ReadyState.NONE);
                super.onOutside();
            }

            @Override
            public void onExitFar() {
                if (_backgroundView != null) {
                    _backgroundView.getLifecycleDelegate().onExitFar();
                }
                _foregroundView.getLifecycleDelegate().onExitFar();
                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().onExitFar();
                }
                setReadyState(IContentLifecycle.ReadyState.NONE);
                super.onExitFar();
            }

            // Blockers go to the viewport and the foreground, never to the background. Only the
            // foreground's result is reported back.
            @Override
            public boolean addVisibilityBlocker (Object requester) {
                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().addVisibilityBlocker(requester);
                }
                return _foregroundView.getLifecycleDelegate().addVisibilityBlocker(requester);
            }

            @Override
            public boolean removeVisibilityBlocker (Object requester) {
                boolean removed = false;
                if (_viewportView != null) {
                    _viewportView.getLifecycleDelegate().removeVisibilityBlocker(requester);
                }
                // A crossfade starts only when a blocker is actually removed from the foreground.
                // A requester that held no blocker gets false and starts nothing.
                if (_foregroundView.getLifecycleDelegate().removeVisibilityBlocker(requester)) {
                    removed = true;
                    postCrossfadeToForegroundView();
                }
                return removed;
            }
        };

        // The view itself is the requester key, so repeated not-ready dispatches share one
        // blocker. A FULL dispatch removes that blocker, and the removal in turn posts the
        // crossfade through removeVisibilityBlocker.
        _foregroundReadyHandler = new Signal.Handler<IContent>() {
            @Override
            public void onDispatch(IContent iContent) {
                // If the foreground view isn't fully ready then we cancel the queued crossfade
                // request and block the visibility of the foreground content.
                if (iContent.getLifecycleDelegate().getReadyState() != IContentLifecycle.ReadyState.FULL) {
                    postCancelCrossfadeToForegroundView();
                    _lifecycleDelegate.addVisibilityBlocker(CrossfadeView.this);
                }
                else {
                    _lifecycleDelegate.removeVisibilityBlocker(CrossfadeView.this);
                }
                updateReadyState();
            }
        };

        _foregroundView.getLifecycleDelegate().addReadyToDisplayHandler(_foregroundReadyHandler);

        if (_backgroundView != null) {
            // Index -1 appends, so the children are ordered background, foreground, viewport and
            // drawn in that order, each over the previous one.
            addView(_backgroundView.getView(), -1);

            _backgroundReadyHandler = new Signal.Handler<IContent>() {
                @Override
                public void onDispatch(IContent iContent) {
                    updateReadyState();
                }
            };
            _backgroundView.getLifecycleDelegate().addReadyToDisplayHandler(_backgroundReadyHandler);

            // When the foreground turns visible with no crossfade in progress, the background is
            // blocked at once. During a crossfade, onAnimationEnd blocks it instead. When the
            // foreground turns invisible, the background is unblocked.
            _foregroundChangingVisibilityHandler = new Signal.Handler<Integer>() {
                @Override
                public void onDispatch(Integer newVisibility) {
                    switch (newVisibility) {
                        case View.VISIBLE : {
                            // View is in flux during crossfade
                            if (!_crossfadeToForegroundInitiated.get()) {
                                _backgroundView.getLifecycleDelegate().addVisibilityBlocker(CrossfadeView.this);
                            }
                            break;
                        }
                        case View.INVISIBLE : {
                            _backgroundView.getLifecycleDelegate().removeVisibilityBlocker(CrossfadeView.this);
                            break;
                        }
                        default:
                            break;
                    }
                }
            };
            _foregroundView.getLifecycleDelegate().getChangingVisibilitySignal().add(_foregroundChangingVisibilityHandler);
        } else {
            _foregroundChangingVisibilityHandler = null;
        }

        addView(_foregroundView.getView(), -1);

        if (_viewportView != null) {
            addView(_viewportView.getView(), -1);
        }
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public void onImmediateScreenEnter() {
        // We only raise the event to the background view if the foreground view isn't in the ready
        // state.
        if (_backgroundView instanceof OnImmediateScreenChangeListener &&
            _foregroundView.getLifecycleDelegate().getReadyState() != IContentLifecycle.ReadyState.FULL) {
            ((OnImmediateScreenChangeListener) _backgroundView).onImmediateScreenEnter();
        }
    }

    /**
     * Screen exit is not forwarded to any child.
     */
    @Override
    public void onImmediateScreenExit() {

    }

    /**
     * Maps the foreground's ready state onto the outer delegate. Foreground NONE with a PARTIAL
     * background gives PARTIAL, and foreground NONE with no background gives NONE. Foreground
     * PARTIAL gives PARTIAL whatever the background state is.
     */
    private void updateReadyState() {
        switch (_foregroundView.getLifecycleDelegate().getReadyState()) {
            case FULL : {
                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
                break;
            }
            case PARTIAL : {
                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.PARTIAL);
                break;
            }
            case NONE : {
                // A ready background view makes the whole view partially ready
                if (_backgroundView != null && (_backgroundView.getLifecycleDelegate().getReadyState() != IContentLifecycle.ReadyState.NONE)) {
                     _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.PARTIAL);
                }
                else
                    _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);

                break;
            }
            default:
                break;
        }
    }

    /**
     * Held in a field so the same runnable instance is handed to postOnUiThread on every request.
     */
    private final Runnable _crossfadeRunnable = new Runnable() {
        @Override
        public void run() {
            crossfadeToForegroundView();
        }
    };

    private void postCrossfadeToForegroundView() {
        // The flag is set before dispatch, so a cancel that arrives before the posted runnable
        // runs can clear it. That turns the later crossfadeToForegroundView call into a no-op.
        _crossfadeToForegroundInitiated.set(true);
        if (_threadUtils.isMainThread()) {
            crossfadeToForegroundView();
        }
        else {
            // If there is no handler, _needsCrossfadeOnAttach is set so the onAttach logic picks
            // it up and runs the crossfade. We use a mutex to prevent race conditions. If there is
            // a handler we can just post the runnable.
            synchronized (_needsCrossfadeOnAttach) {
                // getHandler() is null while the view is detached, so the request is recorded for
                // onAttachedToWindow to replay.
                if (getHandler() == null) {
                    _needsCrossfadeOnAttach.set(true);
                } else {
                    _threadUtils.postOnUiThread(_crossfadeRunnable, 0L, true);
                }
            }
        }
    }

    private void crossfadeToForegroundView() {
        if (!_threadUtils.isMainThread()) {
            throw new RuntimeException("Crossfading must be performed on the ui thread");
        }
        // A cancel that ran after the request cleared this flag, so a queued run does nothing.
        if (_crossfadeToForegroundInitiated.get()) {
            if (_crossfadeDuration > 0) {

                // Fades the foreground from transparent to opaque, and fill-after keeps it opaque
                // after the end. The start time is set to now and the animation is attached with
                // setAnimation, so it plays from the next draw.
                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(_crossfadeDuration);
                fadeIn.setFillAfter(true);
                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(final Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        // Once the crossfade animation completes, a visibility blocker is applied
                        // to the background view, if any, and the initiated flag is cleared.
                        if (_backgroundView != null) {
                            _backgroundView.getLifecycleDelegate().addVisibilityBlocker(CrossfadeView.this);
                        }
                        _crossfadeToForegroundInitiated.set(false);
                    }
                });

                fadeIn.setStartTime(AnimationUtils.currentAnimationTimeMillis());
                _foregroundView.getView().setAnimation(fadeIn);
            }
            else {
                // With zero or negative duration no animation runs and the flag is cleared at
                // once. The background is not blocked here.
                _crossfadeToForegroundInitiated.set(false);
            }
        }
    }

    /**
     * Follows the same three paths as postCrossfadeToForegroundView: inline on the UI thread, a
     * cleared pending flag when detached, and otherwise a cancel posted with View.post.
     */
    private void postCancelCrossfadeToForegroundView() {
        if (_threadUtils.isMainThread()) {
            cancelCrossfadeToForegroundView();
        }
        else {
            // If there is no handler, we set _needsCrossfadeOnAttach to false so onAttached hooks
            // don't run the crossfade request.  If the handler exists, we post our stop crossfade
            // request.
            synchronized (_needsCrossfadeOnAttach) {
                if (getHandler() == null) {
                    _needsCrossfadeOnAttach.set(false);
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            cancelCrossfadeToForegroundView();
                        }
                    });
                }
            }
        }
    }

    private void cancelCrossfadeToForegroundView() {
        if (!_threadUtils.isMainThread()) {
            throw new RuntimeException("Crossfading must be performed on the ui thread");
        }
        // getAndSet returns the old value, so the animation is cleared only when a crossfade was
        // pending, and the flag is reset in the same step.
        if (_crossfadeToForegroundInitiated.getAndSet(false)) {
            _foregroundView.getView().clearAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Uses the same lock as the post paths, so no request can be recorded between this check
        // and the reset. This callback runs on the UI thread, so postCrossfadeToForegroundView
        // then runs the crossfade inline.
        synchronized (_needsCrossfadeOnAttach) {
            if (_needsCrossfadeOnAttach.getAndSet(false)) {
                if (_crossfadeDuration >= 0) {
                    postCrossfadeToForegroundView();
                }
            }
        }
    }

    @Override
    public void setScalingFactor(float scalingFactor, float viewScale, Rect viewPortRect, boolean immediately) {
        synchronized (this) {
            // Skips the work when the scale is unchanged, unless immediately is set. A viewScale
            // of zero or less is ignored and leaves _viewportViewScale unchanged.
            if (immediately || viewScale != _viewportViewScale) {
                if (viewScale > 0) {
                    _viewportViewScale = viewScale;

                    // Background and foreground get a null viewport. Only the viewport child gets
                    // a rect, computed from this view's bounds in its parent relative to the
                    // parent's viewport rect.
                    if (_backgroundView != null) {
                        ((IScalableContent) _backgroundView).setScalingFactor(scalingFactor, viewScale, null, immediately);
                    }
                    ((IScalableContent) _foregroundView).setScalingFactor(scalingFactor, viewScale, null, immediately);
                    if (_viewportView != null) {
                        _viewPositionRect.set(getLeft(), getTop(), getRight(), getBottom());
                        UiUtils.setChildViewportRectRelativeToParentViewportRect(_viewPositionRect, viewPortRect, _viewportRect);
                        ((IScalableContent) _viewportView).setScalingFactor(scalingFactor, viewScale, _viewportRect, immediately);
                    }
                    // A new scale can change the children's sizes, so layout is requested.
                    requestLayout();
                }
            }
        }
    }

    @Override
    public void setViewportWhenScaled(Rect viewPortRect, boolean immediately) {
        synchronized (this) {
            // Only the viewport child reacts to viewport changes.
            if (_viewportView != null) {
                _viewPositionRect.set(getLeft(), getTop(), getRight(), getBottom());
                UiUtils.setChildViewportRectRelativeToParentViewportRect(_viewPositionRect, viewPortRect, _viewportRect);
                ((IScalableContent) _viewportView).setViewportWhenScaled(_viewportRect, immediately);
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setLayerType(int layerType) {
        // Returns false and changes no layer type.
        return false;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifeCycle) {
        // Sum of the children's estimates for the same state. For example, foreground 100,
        // background 40 and viewport 10 give 150.
        int memoryEstimatePerPage = _foregroundView.getMemoryEstimate(lifeCycle);
        if (_backgroundView != null) {
            memoryEstimatePerPage +=  _backgroundView.getMemoryEstimate(lifeCycle);
        }
        if (_viewportView != null) {
            memoryEstimatePerPage +=  _viewportView.getMemoryEstimate(lifeCycle);
        }
        return memoryEstimatePerPage;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the sizes from the specs whatever their mode, and lets each child be at most that
        // large.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(parentWidth, parentHeight);
        for (int i = 0; i < this.getChildCount(); ++i) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.AT_MOST),
                                  MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = getWidth();
        final int height = getHeight();
        for (int i = 0; i < getChildCount(); ++i) {
            final View child = getChildAt(i);
            // GONE children keep their old bounds. Every other child, including INVISIBLE ones,
            // fills this view, so the layers overlap exactly.
            if (child.getVisibility() != GONE) {
                child.layout(0, 0, width, height);
            }
        }
    }
}
