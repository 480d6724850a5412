/*
 * Shows a button overlay as an ImageButton whose pressed and unpressed images come from
 * orientation-specific assets that are rendered asynchronously. The anonymous lifecycle delegate
 * drives memory use. Near and in-view transitions start rendering. Far, outside and exit-far
 * transitions cancel rendering and release the bitmaps, and exit-far also saves the pressed state
 * to the overlay data store that the constructor restores from. Touches reach the button through
 * the gesture listener handed to the folio gesture system, because onTouchEvent consumes nothing.
 * An uninterrupted tap dispatches a CLICK event on the event signal, while match bindings may set
 * the pressed state from any thread.
 */
package fr.evtara.journal.content.overlays;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageButton;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;

import fr.evtara.journal.analytics.overlays.ITrackableOverlay;
import fr.evtara.journal.analytics.overlays.OverlayStartTracker;
import fr.evtara.journal.analytics.overlays.OverlayTracker;
import fr.evtara.journal.content.AbstractRenderer;
import fr.evtara.journal.content.IContent;
import fr.evtara.journal.content.RendererFactory;
import fr.evtara.journal.content.delegates.ContentLifecycleDelegate;
import fr.evtara.journal.content.delegates.IContentLifecycle;
import fr.evtara.journal.content.overlays.binding.IBindableOverlayView;
import fr.evtara.journal.content.overlays.binding.OverlayBindingActionService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.Asset;
import fr.evtara.journal.foliomodel.ButtonOverlay;
import fr.evtara.journal.foliomodel.IOverlayBinding;
import fr.evtara.journal.foliomodel.MatchOverlayBinding;
import fr.evtara.journal.foliomodel.OnEventOverlayBinding;
import fr.evtara.journal.foliomodel.parser.OverlayType;
import fr.evtara.journal.folioview.controller.WindowLocation;
import fr.evtara.journal.folioview.gesture.HasOnDoubleTapListener;
import fr.evtara.journal.folioview.gesture.HasOnGestureListener;
import fr.evtara.journal.folioview.gesture.OnGestureListener;
import fr.evtara.journal.image.RefCountedBitmap;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Orientation;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.BitmapUtils;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A view representing button overlays.
 * Button overlays have two states "up" and "down", displaying the associated
 * image for each state.
 *
 */
public class ButtonOverlayView extends ImageButton

        implements ScaleGestureDetector.OnScaleGestureListener,
        ITrackableOverlay,
        IContent,
        IBindableOverlayView,
        HasOnDoubleTapListener,
        HasOnGestureListener
{
    ButtonOverlayView(Article article,
                             final ButtonOverlay overlay,
                             final IOverlayDataStore overlayDataStore,
                             Context context,
                             Orientation orientation,
                             OverlayBindingActionService overlayBindingActionService,
                             RendererFactory rendererFactory,
                             SignalFactory signalFactory,
                             ThreadUtils threadUtils,
                             BitmapUtils bitmapUtils)
    {
        super(context);
        _bindingService = overlayBindingActionService;
        _rendererFactory = rendererFactory;
        _signalFactory = signalFactory;
        _threadUtils = threadUtils;
        // One tracker per view records view, start and stop analytics for this overlay as a BUTTON
        // type.
        _tracker = new OverlayStartTracker(overlay, article, OverlayType.BUTTON);
        _propertyChangeSignal = _signalFactory.createSignal();
        _eventSignal = _signalFactory.createSignal();
        _article = article;
        _overlay = overlay;
        _orientation = orientation;

        // The accessibility description is set only when the overlay supplies one; otherwise the
        // view keeps the platform default.
        if (overlay.contentDescriptionForAutomation != null)
        {
            setContentDescription(overlay.contentDescriptionForAutomation);
        }

        // Button appearance is set by setting its drawable state
        // via StateListDrawable.
        setBackgroundColor(Color.TRANSPARENT);

        // FIT_XY stretches each state bitmap to the view bounds and zero padding lets it fill the
        // whole overlay rectangle, so bitmap and overlay sizes need not match exactly.
        setScaleType(ScaleType.FIT_XY);
        setPadding(0, 0, 0, 0);

        initializeGestureDetector();

        // Any orientation other than LANDSCAPE uses the portrait assets. Either asset may be null,
        // and later code treats a null asset as a state that needs no bitmap.
        if (_orientation == Orientation.LANDSCAPE)
        {
            _upStateAsset = overlay.landscapeNormalAsset;
            _downStateAsset = overlay.landscapeDownAsset;
        }
        else
        {
            _upStateAsset = overlay.portraitNormalAsset;
            _downStateAsset = overlay.portraitDownAsset;
        }

        // When any binding is a MatchOverlayBinding, the gesture handlers stop clearing the
        // pressed state on release and leave it to handleMatch to decide.
        boolean hasMatchBinding = false;
        if (_overlay.bindings != null)
        {
            for (IOverlayBinding binding : _overlay.bindings)
            {
                if (binding instanceof MatchOverlayBinding)
                {
                    hasMatchBinding = true;
                    break;
                }
            }
        }
        _hasMatchBinding = hasMatchBinding;

        // A renderer is created only for an asset that exists, so each renderer field is null
        // exactly when its asset is null.
        if (_upStateAsset != null)
        {
            _upStateRenderer = _rendererFactory.rendererForAsset(article, _upStateAsset);
        }

        if (_downStateAsset != null)
        {
            _downStateRenderer = _rendererFactory.rendererForAsset(article, _downStateAsset);
        }

        // Applies a Boolean pressed state saved by an earlier instance for the same overlay data,
        // if there is one.
        restoreFromDataStore(overlayDataStore);

        // The overridden transitions pair loading with the two closest states and unloading with
        // the others. Loading happens after the base handling, and unloading happens before it.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, _bindingService, signalFactory)
        {
            @Override
            public void onNear(int subPriority, WindowLocation location)
            {
                super.onNear(subPriority, location);
                // loadAssets can be called repeatedly, for example on onNear followed by onInView,
                // because it starts a render only for a future that is still null.
                loadAssets();
            }

            @Override
            public void onInView()
            {
                super.onInView();
                loadAssets();
                // A view is recorded on every transition into view, not just the first one.
                _tracker.trackView();
            }

            @Override
            public void onFar(int subPriority, WindowLocation location)
            {
                unloadAssets();
                super.onFar(subPriority, location);
            }

            @Override
            public void onOutside()
            {
                unloadAssets();
                super.onOutside();
            }

            @Override
            public void onExitFar()
            {
                unloadAssets();
                // Saving happens after unloading; unloadAssets does not touch the pressed state,
                // so the stored value is still the live one.
                storeIntoDataStore(overlayDataStore);
                super.onExitFar();
            }
        };
        restoreFromDataStore(overlayDataStore);

        // The estimate is the sum over the assets that exist. For example, with a 100x50 up asset
        // and no down asset, it is getEstimatedBitmapSizeInBytes(100, 50) + 0. It is computed
        // once, because the assets are fixed for this view.
        _memoryEstimate =
                (_upStateAsset == null ? 0 : bitmapUtils.getEstimatedBitmapSizeInBytes(
                        _upStateAsset.size.width, _upStateAsset.size.height)) +
                        (_downStateAsset == null ? 0 : bitmapUtils.getEstimatedBitmapSizeInBytes(
                                _downStateAsset.size.width, _downStateAsset.size.height));
    }
    //
    // Gesture handlers
    //

    private void initializeGestureDetector()
    {
        _gestureListener = new OnGestureListener.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Button onDown");
                // The pressed state from before the touch is recorded so that scroll, double-tap
                // and scale can restore it instead of leaving the button stuck down.
                // _gestureHandled is reset here, which makes CLICK possible once for each gesture.
                _isPressedBeforeOnDown = isPressed();
                _gestureHandled = false;
                setPressed(true);
                // Start and stop are tracked only when the button was not already pressed, for
                // example when a match binding or a restored state holds it down. This keeps
                // trackStart and trackStop paired.
                if (!_isPressedBeforeOnDown)
                {
                    _tracker.trackStart(false);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Button long press");
                // Marking a long press as handled stops onUp from dispatching a CLICK.
                _gestureHandled = true;
            }

            @Override
            public boolean onUp(MotionEvent e)
            {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Button onUp");
                // With a match binding the button stays pressed after release until handleMatch
                // changes it.
                if (!_hasMatchBinding)
                {
                    setPressed(false);
                }

                // For a plain tap, onDown sets _gestureHandled to false, and then onUp dispatches
                // CLICK and sets it to true. After a long press, scroll, double-tap or scale, the
                // flag is already true, so no CLICK is sent.
                if (!_gestureHandled)
                {
                    dispatchEvent(OnEventOverlayBinding.Type.CLICK);
                    _gestureHandled = true;
                }
                // This condition matches the one in onDown, so a stop is recorded only for a
                // gesture whose start was recorded.
                if (!_isPressedBeforeOnDown)
                {
                    _tracker.trackStop();
                }
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Button onSingleTapUp");
                if (!_hasMatchBinding) {
                    setPressed(false);
                }
                return true;
            }

            @Override
            public void onCancel()
            {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Cancel?!?");
            }

            @Override
            public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D velocity)
            {
                // Scrolling counts as a different gesture, so the pre-touch pressed look comes
                // back and the click is suppressed.
                setPressed(_isPressedBeforeOnDown);
                _gestureHandled = true;
                return null;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Button onDoubleTap");
                // A double tap restores the pre-touch state and blocks the CLICK that onUp would
                // otherwise send.
                setPressed(_isPressedBeforeOnDown);
                _gestureHandled = true;
                // Return true to signal event handled.
                return true;
            }
        };
    }

    @Override
    public OnGestureListener getOnGestureListener()
    {
        return _gestureListener;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
    {
        // The same listener object serves as both the gesture listener and the double-tap
        // listener, so the flags it shares stay consistent across both callback sets.
        return _gestureListener;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector)
    {
        // A pinch cancels the press just as a scroll does: the pre-touch state comes back and the
        // click is suppressed.
        setPressed(_isPressedBeforeOnDown);
        _gestureHandled = true;
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        return;
    }

    /**
     * When every needed bitmap is present, the view is reported as fully ready without rendering
     * again. Otherwise, each existing renderer gets the delegate's current load priority,
     * including one already rendering, and a render starts only where no future is outstanding.
     */
    private void loadAssets()
    {
        if (allBitmapsAreLoaded())
        {
            _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
        }
        else
        {
            if (_upStateRenderer != null)
            {
                _upStateRenderer.setLoadPriority(_lifecycleDelegate.getLoadPriority());
                if (_upStateFuture == null)
                {
                    _upStateFuture = startRendering(_upStateRenderer);
                }
            }
            if (_downStateRenderer != null)
            {
                _downStateRenderer.setLoadPriority(_lifecycleDelegate.getLoadPriority());
                if (_downStateFuture == null)
                {
                    _downStateFuture = startRendering(_downStateRenderer);
                }
            }
        }
    }

    private ListenableFuture<RefCountedBitmap> startRendering(final AbstractRenderer renderer)
    {
        return renderer.renderAsync(new FutureCallback<RefCountedBitmap>()
        {
            @Override
            public void onSuccess(RefCountedBitmap result)
            {
                // This relies on LifecycleState being ordered so that states before NEAR are
                // farther away. A result that arrives after the view has moved away is released at
                // once instead of being kept.
                if (_lifecycleDelegate.getLifecycleState().ordinal() < IContentLifecycle.LifecycleState.NEAR.ordinal())
                {
                    // We have gone far away from the image, so the bitmap is not needed
                    result.release();
                }
                else
                {
                    // Renderer identity decides which slot the result fills.
                    if (renderer == _downStateRenderer)
                    {
                        _downStateBitmap = result;
                    }
                    else if (renderer == _upStateRenderer)
                    {
                        _upStateBitmap = result;
                    }

                    // The drawable is built only once every existing asset has its bitmap, so the
                    // up and down images become available together.
                    if (allBitmapsAreLoaded())
                    {
                        // getHandler() is null while the view is detached, and post needs a
                        // handler to run on the main thread.
                        if (getHandler() != null)
                        {
                            post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    updateDrawable();
                                }
                            });
                        }
                        else
                        {
                            // We're not attached to a Window yet, so there is no handler to post to.
                            // Set an internal flag instead, and when we get attached to the window
                            // later, then finish up the drawing.
                            _updateDrawableOnAttach.set(true);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t)
            {
                // Cancellations come from unloadAssets cancelling futures and renderers, so they
                // are expected and are not logged.
                if (!(t instanceof CancellationException))
                {
                    DpsLog.d(DpsLogCategory.HYPERLINKS, t, "Failed to load button state!");
                }
            }
        });
    }



    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // compareAndSet clears the flag as it reads it, so the deferred update runs only once,
        // even though a render callback may set the flag from another thread.
        if (_updateDrawableOnAttach.compareAndSet(true, false))
        {
            updateDrawable();
        }
    }

    private boolean allBitmapsAreLoaded()
    {
        // A missing asset counts as loaded. With no assets at all this returns true, and
        // loadAssets reports FULL readiness straight away.
        return (_downStateAsset == null || _downStateBitmap != null) &&
                (_upStateAsset == null || _upStateBitmap != null);
    }

    private void updateDrawable()
    {
        StateListDrawable drawable = new StateListDrawable();

        // The pressed entry must come first because StateListDrawable picks the first matching
        // entry, and the empty state set below matches every state. In the opposite order the down
        // image would never be shown.
        if (_downStateBitmap != null)
        {
            drawable.addState(
                    new int[] { android.R.attr.state_pressed },
                    new BitmapDrawable(getContext().getResources(), _downStateBitmap.getBitmap()));
        }
        if (_upStateBitmap != null)
        {
            drawable.addState(
                    new int[] {},
                    new BitmapDrawable(getContext().getResources(), _upStateBitmap.getBitmap()));
        }
        setImageDrawable(drawable);
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Do not consume any events, so they pass on to the parent view.
        return false;
    }

    private void unloadAssets()
    {
        // The drawable is removed before the bitmaps are released so that the view no longer draws
        // from them.
        setImageDrawable(null);

        // Futures are cancelled and set to null so that the next loadAssets starts fresh renders.
        // Renderers are cancelled as well, and bitmaps are released and set to null so
        // allBitmapsAreLoaded becomes false again.
        if (_downStateFuture != null)
        {
            _downStateFuture.cancel(true);
            _downStateFuture = null;
        }
        if (_downStateRenderer != null)
        {
            _downStateRenderer.cancel();
        }
        if (_downStateBitmap != null)
        {
            _downStateBitmap.release();
            _downStateBitmap = null;
        }

        if (_upStateFuture != null)
        {
            _upStateFuture.cancel(true);
            _upStateFuture = null;
        }
        if (_upStateRenderer != null)
        {
            _upStateRenderer.cancel();
        }
        if (_upStateBitmap != null)
        {
            _upStateBitmap.release();
            _upStateBitmap = null;
        }

        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
    }

    @Override
    public View getView()
    {
        return this;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public OverlayTracker getTracker()
    {
        return _tracker;
    }

    @Override
    public boolean setLayerType(int layerType) {
        // Suppress hardware rendering.
        return false;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        // Bitmaps count toward memory only while NEAR or IN_VIEW; every other state reports 0.
        switch (state) {
            case NEAR:
            case IN_VIEW:
                return _memoryEstimate;
            default:
                return 0;
        }
    }

    @Override
    public ButtonOverlay getData()
    {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }

    private void storeIntoDataStore(IOverlayDataStore overlayDataStore)
    {
        // The pressed state is saved under this view's overlay data, which is the key
        // restoreFromDataStore reads back.
        overlayDataStore.storeDataForOverlay(getData(), isPressed());
    }

    private void restoreFromDataStore(IOverlayDataStore overlayDataStore)
    {
        Object stored = overlayDataStore.retrieveDataForOverlay(getData());
        // Only a Boolean is applied; null or any other stored value leaves the pressed state as it
        // is.
        if (stored instanceof Boolean)
        {
            setPressed((Boolean)stored);
        }
    }

    @Override
    public void handleMatch(MatchOverlayBinding binding, boolean isMatched) {
        // Only the "selected" attribute is handled: it maps to the pressed look, and any other
        // attribute is ignored.
        if (binding.attributeToSet.equals("selected")) {
            postSetPressed(isMatched);
        }
    }

    @Override
    public Signal<PropertyChange> getPropertyChangeSignal() {
        return _propertyChangeSignal;
    }

    @Override
    public Signal<Event> getEventSignal() {
        return _eventSignal;
    }

    private void dispatchEvent(OnEventOverlayBinding.Type eventType) {
        // The event carries this view, so listeners can tell which overlay sent it.
        Event event = new Event();
        event.type = eventType;
        event.view = this;
        _eventSignal.dispatch(event);
    }

    @Override
    public void registerChildrenForBinding(OverlayBindingActionService binder) {
        // No children.
    }

    @Override
    public void unregisterChildrenForBinding(OverlayBindingActionService binder) {
        // No children.
    }

    // Keep the pressed state across window focus changes.
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        // The platform clears the pressed state when window focus is lost, and that goes through
        // the overridden setPressed and overwrites _pressed. That is why the value is captured
        // before super and applied again afterwards.
        boolean wasPressed = _pressed;
        super.onWindowFocusChanged(hasWindowFocus);
        setPressed(wasPressed);
   }

    @Override
    public void setPressed(boolean pressed)
    {
        super.setPressed(pressed);
        // _pressed mirrors the last value set through this method, for onWindowFocusChanged to
        // restore.
        _pressed = pressed;
    }

    // Set the value immediately on the main thread, otherwise post it.
    private void postSetPressed(final boolean pressed) {
        // handleMatch can be called off the main thread, and view state must be changed on the
        // main thread.
        if (_threadUtils.isMainThread()) {
            setPressed(pressed);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    setPressed(pressed);
                }
            });
        }
    }

    private OnGestureListener.SimpleOnGestureListener _gestureListener = null;
    /**
     * Set true once a gesture has been consumed, whether by CLICK, long press, scroll, double-tap
     * or scale, and reset by each onDown.
     */
    private boolean _gestureHandled;
    private boolean _pressed;
    private boolean _isPressedBeforeOnDown = false;

    private AbstractRenderer _upStateRenderer = null;
    private ListenableFuture<RefCountedBitmap> _upStateFuture = null;
    private RefCountedBitmap _upStateBitmap = null;

    private AbstractRenderer _downStateRenderer = null;
    private ListenableFuture<RefCountedBitmap> _downStateFuture = null;
    private RefCountedBitmap _downStateBitmap = null;

    /**
     * Atomic because a render callback may set it off the main thread while onAttachedToWindow
     * reads and clears it.
     */
    private AtomicBoolean _updateDrawableOnAttach = new AtomicBoolean(false);

    private final OverlayBindingActionService _bindingService;
    private final RendererFactory _rendererFactory;
    private final SignalFactory _signalFactory;
    private final ThreadUtils _threadUtils;

    private SignalFactory.SignalImpl<PropertyChange> _propertyChangeSignal;
    private SignalFactory.SignalImpl<Event> _eventSignal;

    private final Article _article;

    private final ButtonOverlay _overlay;
    private Orientation _orientation;
    /**
     * Fixed at construction; true when any binding is a MatchOverlayBinding.
     */
    private final boolean _hasMatchBinding;
    private final Asset _upStateAsset;
    private final Asset _downStateAsset;

    private ContentLifecycleDelegate _lifecycleDelegate;
    private final OverlayTracker _tracker;
    /**
     * Bytes reported for the NEAR and IN_VIEW states; the sum of the estimates for both state
     * bitmaps.
     */
    private final int _memoryEstimate;
}
