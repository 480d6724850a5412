/*
 * Shows one state of a multi-state overlay as a ViewGroup whose child overlays are built lazily
 * from the state's portrait or landscape child list. An anonymous ContentLifecycleDelegate drives
 * it: the first onInView, onNear, onFar or onOutside creates the children, and the overridden
 * lifecycle and visibility calls are then passed on to them. Readiness uses two
 * ContentReadyHandlers over the children, one setting this view's ready state and one lifting a
 * shared visibility blocker. Child positions are stored unscaled in RelativeLayout.LayoutParams
 * and multiplied by the current scaling factor in onMeasure and onLayout.
 */
package fr.evtara.journal.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import fr.evtara.journal.analytics.overlays.ITrackableOverlay;
import fr.evtara.journal.analytics.overlays.OverlayTracker;
import fr.evtara.journal.content.ContentReadyHandler;
import fr.evtara.journal.content.IContent;
import fr.evtara.journal.content.IPlayableContent;
import fr.evtara.journal.content.IScalableContent;
import fr.evtara.journal.content.LoadPriority;
import fr.evtara.journal.content.delegates.ContentLifecycleDelegate;
import fr.evtara.journal.content.delegates.IContentLifecycle;
import fr.evtara.journal.content.overlays.binding.OverlayBindingActionService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.MultiStateOverlay;
import fr.evtara.journal.foliomodel.Overlay;
import fr.evtara.journal.folioview.controller.FolioViewUtils;
import fr.evtara.journal.folioview.controller.WindowLocation;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Orientation;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class StateView extends ViewGroup implements IContent, IScalableContent {
    private final ContentLifecycleDelegate _lifecycleDelegate;

    OverlayFactory _overlayFactory;
    FolioViewUtils _folioViewUtils;
    ThreadUtils _threadUtils;

    private final List<IContent> _children;
    private final Article _article;
    private final OverlayTracker _parentTracker;
    /**
     * The scaling values and viewport are kept so that children added later receive the current
     * ones through addView.
     */
    private float _anchorScalingFactor = 1.0f;
    private float _scalingFactor = 1.0f;
    private Rect _childViewport = null;
    private final MultiStateOverlay.State _overlay;
    private final Orientation _orientation;
    /**
     * Set on the first call to initializeChildOverlays, even when no children result, so the
     * children are built at most once.
     */
    private boolean _isLoaded = false;
    private ContentReadyHandler _partialReadyHandler = null;
    private ContentReadyHandler _fullReadyHandler = null;


    /**
     * store is captured by the delegate's position callbacks and passed to initializeChildOverlays
     * on each of them; it is not kept in a field.
     */
    StateView(Context context, Article article, MultiStateOverlay.State overlay, final IOverlayDataStore store, Orientation orientation,
              OverlayFactory overlayFactory, FolioViewUtils folioViewUtils, ThreadUtils threadUtils, OverlayTracker tracker, SignalFactory signalFactory) {
        super(context);

        _article = article;
        _overlay = overlay;
        _orientation = orientation;
        _overlayFactory = overlayFactory;
        _folioViewUtils = folioViewUtils;
        _threadUtils = threadUtils;
        _parentTracker = tracker;


        _children = new ArrayList<>();

        _lifecycleDelegate = new ContentLifecycleDelegate(this, LoadPriority.ContentType.OVERLAY, signalFactory) {
            @Override
            protected void setContentVisibility(Object reason, int visibility) {
                // INVISIBLE blocks every child under this view as key and VISIBLE lifts that same
                // key; any other value, such as View.GONE, throws. Children are updated before the
                // superclass call.
                switch (visibility) {
                    case View.INVISIBLE:
                        for (IContent child : _children) {
                            child.getLifecycleDelegate().addVisibilityBlocker(StateView.this);
                        }
                        break;

                    case View.VISIBLE:
                        for (IContent child : _children) {
                            child.getLifecycleDelegate().removeVisibilityBlocker(StateView.this);
                        }
                        break;

                    default:
                        throw new IllegalStateException("Unhandled visibility type: " + visibility);
                }

                super.setContentVisibility(reason, visibility);
            }

            @Override
            public void onInView() {
                super.onInView();

                DpsLog.v(DpsLogCategory.MSO, "StateView onInView() article:%s, state:%s", _article.getId(), _overlay.id);
                // The four position callbacks each build the children first so the forwarded call
                // reaches them; onExitFar, onFocus and onUnfocus below do not build them and reach
                // only children that already exist.
                initializeChildOverlays(store);
                for (IContent child : _children) {
                    child.getLifecycleDelegate().onInView();
                }
            }

            @Override
            public void onNear(int subPriority, WindowLocation location) {
                super.onNear(subPriority, location);

                DpsLog.v(DpsLogCategory.MSO, "StateView onNear(%d) article:%s, state:%s", subPriority, _article.getId(), _overlay.id);
                initializeChildOverlays(store);
                for (IContent child : _children) {
                    child.getLifecycleDelegate().onNear(subPriority, location);
                }
            }

            @Override
            public void onFar(int subPriority, WindowLocation location) {
                super.onFar(subPriority, location);

                DpsLog.v(DpsLogCategory.MSO, "StateView onFar(%d) article:%s, state:%s", subPriority, _article.getId(), _overlay.id);
                initializeChildOverlays(store);
                for (IContent child : _children) {
                    child.getLifecycleDelegate().onFar(subPriority, location);
                }
            }

            @Override
            public void onOutside() {
                super.onOutside();

                DpsLog.v(DpsLogCategory.MSO, "StateView onOutside() article:%s, state:%s", _article.getId(), _overlay.id);
                initializeChildOverlays(store);
                for (IContent child : _children) {
                    child.getLifecycleDelegate().onOutside();
                }
            }

            @Override
            public void onExitFar() {
                super.onExitFar();

                DpsLog.v(DpsLogCategory.MSO, "StateView onExitFar() article:%s, state:%s", _article.getId(), _overlay.id);
                for (IContent child : _children) {
                    child.getLifecycleDelegate().onExitFar();
                }
            }

            @Override
            public void onFocus() {
                super.onFocus();

                DpsLog.v(DpsLogCategory.MSO, "StateView onFocus() article:%s, state:%s", _article.getId(), _overlay.id);
                for (IContent child : _children) {
                    child.getLifecycleDelegate().onFocus();
                }
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();

                DpsLog.v(DpsLogCategory.MSO, "StateView onUnfocus() article:%s, state:%s", _article.getId(), _overlay.id);
                for (IContent child : _children) {
                    child.getLifecycleDelegate().onUnfocus();
                }
            }
        };
    }


    public String getName() {
        return _overlay.id;
    }


    private synchronized void initializeChildOverlays(IOverlayDataStore store) {
        if (!_isLoaded) {
            _isLoaded = true;
            // Any orientation other than PORTRAIT takes the landscape list.
            List<Overlay> overlays = _orientation == Orientation.PORTRAIT ?
                    _overlay.portraitChildren :
                    _overlay.landscapeChildren;

            if (overlays != null) {
                for (Overlay child : overlays) {
                    // A null from the factory skips that overlay.
                    IOverlayView view = _overlayFactory.contentForOverlay(getContext(), _article, child, store, _orientation);
                    if (view != null) {
                        _children.add(view);
                        View childView = view.getView();
                        // Bounds are stored unscaled, width and height as the params' size and
                        // left and top as margins, which onMeasure and onLayout later multiply by
                        // _scalingFactor.
                        Rect overlayBounds = _folioViewUtils.getCurrentOverlayBounds(child, _orientation);
                        RelativeLayout.LayoutParams layoutParams;
                        layoutParams = new RelativeLayout.LayoutParams(overlayBounds.width(), overlayBounds.height());
                        layoutParams.leftMargin = overlayBounds.left;
                        layoutParams.topMargin = overlayBounds.top;
                        // This two-argument addView goes through the overridden three-argument
                        // addView, which pushes the current scaling onto the child before
                        // attaching it.
                        addView(childView, layoutParams);

                        // Trackable children report to the tracker given to this state.
                        if (childView instanceof ITrackableOverlay) {
                            ((ITrackableOverlay) childView).getTracker().setParent(_parentTracker);
                        }
                    }
                }
            }

            // With no children, including a null list, the state is fully ready at once and no
            // ready handlers are made.
            if (_children.isEmpty()) {
                _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
            } else {
                for (IContent child : _children) {
                    // Every child is blocked under the shared key _children, a key distinct from
                    // this view's own; only the FULL handler's listener lifts it.
                    child.getLifecycleDelegate().addVisibilityBlocker(_children);
                }

                // The handler created with PARTIAL drives this view's own ready state: FULL when
                // its listener is told to show, NONE when told to hide.
                _partialReadyHandler = new ContentReadyHandler(this, _children, new ContentReadyHandler.ContentReadyListener() {
                    @Override
                    public void onShowContent(Object reason) {
                        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
                    }

                    @Override
                    public void onHideContent(Object reason) {
                        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
                    }
                }, IContentLifecycle.ReadyState.PARTIAL, _threadUtils);

                // The handler created with FULL only adds or removes the _children blocker and
                // leaves this view's ready state alone.
                _fullReadyHandler = new ContentReadyHandler(this, _children, new ContentReadyHandler.ContentReadyListener() {
                    @Override
                    public void onShowContent(Object reason) {
                        for (IContent child : _children) {
                            child.getLifecycleDelegate().removeVisibilityBlocker(_children);
                        }
                    }

                    @Override
                    public void onHideContent(Object reason) {
                        for (IContent child : _children) {
                            child.getLifecycleDelegate().addVisibilityBlocker(_children);
                        }
                    }
                }, IContentLifecycle.ReadyState.FULL, _threadUtils);
            }
        }
    }


    /**
     * Registers only children built so far, so nothing before the first load. The cast holds
     * because every child comes from contentForOverlay, which returns IOverlayView.
     */
    void registerChildrenForBinding(OverlayBindingActionService bindingService) {
        for (IContent child : _children) {
            IOverlayView overlayView = (IOverlayView) child;
            bindingService.registerOverlay(overlayView.getArticle(), overlayView.getData(), overlayView.getView());
        }
    }


    /**
     * Unregisters by article and data, the same pair registerChildrenForBinding passed.
     */
    void unregisterChildrenForBinding(OverlayBindingActionService bindingService) {
        for (IContent child : _children) {
            IOverlayView overlayView = (IOverlayView) child;
            bindingService.unregisterOverlay(overlayView.getArticle(), overlayView.getData());
        }
    }


    /* package */ enum ActiveStateChange {
        BECOME_ACTIVE,
        BECOME_INACTIVE,
        NONE
    }

    /* package */ void onStateTransitionBegin(ActiveStateChange change) {
        // BECOME_INACTIVE pauses every playable child before unfocusing; BECOME_ACTIVE only
        // focuses, and NONE changes nothing.
        switch (change) {
            case BECOME_ACTIVE:
                _lifecycleDelegate.onFocus();
                break;

            case BECOME_INACTIVE:
                for (IContent child : _children) {
                    if (child instanceof IPlayableContent) {
                        ((IPlayableContent) child).getPlayDelegate().pause();
                    }
                }
                _lifecycleDelegate.onUnfocus();
                break;

            case NONE:
                break;
        }
    }

    @Override
    public ContentLifecycleDelegate getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setLayerType(int layerType) {
        boolean result = false;
        for (IContent child : _children) {
            // Calling the child before the OR keeps short-circuiting from skipping children once
            // one has returned true; the result is true if any child returned true and false with
            // no children.
            result = ((IOverlayView) child).setLayerType(layerType) || result;
        }

        return result;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        // Sums the children's estimates, so it is 0 before the children are built.
        int bytes = 0;
        for (IContent child : _children) {
            bytes += child.getMemoryEstimate(lifecycleState);
        }

        return bytes;
    }

    /**
     * Applies the scaling factor to this view and passes it on to scalable child views.
     */
    @Override
    public void setScalingFactor(float anchorScalingFactor, float finalScalingFactor, Rect absoluteViewport, boolean force) {
        // A call with an unchanged factor and force false is ignored, including any new anchor
        // factor or viewport it carries.
        if (force || finalScalingFactor != _scalingFactor) {
            _anchorScalingFactor = anchorScalingFactor;
            _childViewport = absoluteViewport;
            _scalingFactor = finalScalingFactor;

            int childCount = getChildCount();
            // Iterates attached views rather than _children, so any attached IScalableContent view
            // is updated.
            for (int i = 0; i < childCount; ++i) {
                View view = getChildAt(i);
                if (view instanceof IScalableContent) {
                    ((IScalableContent) view).setScalingFactor(anchorScalingFactor, finalScalingFactor, absoluteViewport, force);
                }
            }

            this.requestLayout();
        }
    }


    @Override
    public void setViewportWhenScaled(Rect absoluteViewport, boolean force) {
        // Unlike setScalingFactor this always stores the viewport and relayouts, passing force
        // through to scalable children.
        _childViewport = absoluteViewport;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View view = getChildAt(i);
            if (view instanceof IScalableContent) {
                ((IScalableContent) view).setViewportWhenScaled(_childViewport, force);
            }
        }

        this.requestLayout();
    }


    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Applies this view's current scaling, with force true, before the child is attached, so
        // late-built children match the scale already in effect.
        if (child instanceof IScalableContent) {
            ((IScalableContent) child).setScalingFactor(_anchorScalingFactor, _scalingFactor, _childViewport, true);
        }

        super.addView(child, index, params);
    }


    /**
     * Scales the layout to the configured scaling factor.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (IContent overlay : _children) {
            View overlayView = overlay.getView();
            ViewGroup.LayoutParams params = overlayView.getLayoutParams();
            // Each child is measured exactly at its stored size times the factor; a 200 by 100
            // child at factor 1.5 gets 300 by 150.
            int width = Math.round(params.width * _scalingFactor);
            int height = Math.round(params.height * _scalingFactor);
            overlayView.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }

        // This view's own size is the parent overlay's current bounds, scaled the same way.
        Rect dimen = _folioViewUtils.getCurrentOverlayBounds(_overlay.parent, _orientation);
        setMeasuredDimension(Math.round(dimen.width() * _scalingFactor), Math.round(dimen.height() * _scalingFactor));
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (IContent overlay : _children) {
            View overlayView = overlay.getView();
            // GONE children and children whose params are not RelativeLayout.LayoutParams are not
            // laid out.
            if (overlayView.getVisibility() != View.GONE) {
                ViewGroup.LayoutParams layoutParams = overlayView.getLayoutParams();
                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;

                    // Both edges are scaled from the unscaled margins: leftMargin 40 and width 200
                    // at factor 1.5 give left 60 and right 360.
                    int left = Math.round(params.leftMargin * _scalingFactor);
                    int top = Math.round(params.topMargin * _scalingFactor);
                    int right = Math.round((params.leftMargin + params.width) * _scalingFactor);
                    int bottom = Math.round((params.topMargin + params.height) * _scalingFactor);

                    overlayView.layout(left, top, right, bottom);
                }
            }
        }
    }

    /**
     * Resets this view's alpha back to fully opaque.
     */
    /* package */ void resetToInitialState() {
        // A fade-out by SlideshowAnimator leaves this view's alpha at 0; this restores it and
        // touches nothing else.
        setAlpha(1.0f);
    }
}
