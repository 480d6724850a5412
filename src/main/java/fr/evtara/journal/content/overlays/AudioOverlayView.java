/*
 * Shows the progress images of an audio overlay and passes taps and overlay actions to an
 * AudioPlayable that owns the playback. The playable reports progress to _progressListener. The
 * listener picks an image from the play or pause asset list by progress fraction and queues
 * _decodeRunnable on the background executor. The runnable decodes into _nextOptions and
 * invalidates the view, and onDraw then moves next into current and current into the spare
 * _swapOptions, which the next decode reuses. The lifecycle delegate turns progress updates on
 * when the view is in view or near, and off otherwise, which attaches or detaches the listener and
 * recycles the held bitmaps; every _current*, _next* and _swapOptions access is done under
 * _swapLock.
 */
package fr.evtara.journal.content.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import fr.evtara.journal.analytics.overlays.ITrackableOverlay;
import fr.evtara.journal.analytics.overlays.OverlayTracker;
import fr.evtara.journal.content.IPlayableContent;
import fr.evtara.journal.content.MediaPlaybackManager;
import fr.evtara.journal.content.delegates.IContentLifecycle;
import fr.evtara.journal.content.delegates.IPlayable;
import fr.evtara.journal.content.overlays.binding.IOverlayActionTarget;
import fr.evtara.journal.content.overlays.binding.OverlayBindingActionService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.Asset;
import fr.evtara.journal.foliomodel.AudioOverlay;
import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.foliomodel.OnEventOverlayBinding;
import fr.evtara.journal.foliomodel.Overlay;
import fr.evtara.journal.foliomodel.OverlayAction;
import fr.evtara.journal.foliomodel.parser.OverlayType;
import fr.evtara.journal.folioview.controller.WindowLocation;
import fr.evtara.journal.folioview.gesture.HasOnDoubleTapListener;
import fr.evtara.journal.folioview.gesture.HasOnGestureListener;
import fr.evtara.journal.folioview.gesture.OnGestureListener;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Orientation;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.ActivityLifecycleService;
import fr.evtara.journal.utils.BitmapUtils;
import fr.evtara.journal.utils.MediaUtils;
import fr.evtara.journal.utils.UiUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.util.List;

/**
 * View for an audio overlay. It drives the underlying audio playback and draws the play/pause progress assets.
 */
public class AudioOverlayView extends View implements ITrackableOverlay, IPlayableContent, IOverlayView, IOverlayActionTarget,
        HasOnDoubleTapListener, HasOnGestureListener {

    /**
     * Article containing this overlay.
     */
    private final Article _article;

    /**
     * The audio overlay model.
     */
    private final AudioOverlay _overlay;

    /**
     * List of assets to use for the overlay when playing. This is a subset of _overlay.*Assets, selected using the
     * current device orientation.
     */
    private final List<Asset> _playAssets;

    /**
     * List of assets to use for the overlay when paused. This is a subset of _overlay.*Assets, selected using the
     * current device orientation.
     */
    private final List<Asset> _pauseAssets;

    /**
     * Static estimated memory usage.
     */
    private final int _memoryEstimate;

    /**
     * Object responsible to manage the lifecycle of the underlying media playback.
     */
    private final AudioPlayable _audioPlayable;

    /**
     * State of the overlay view regarding its lifecycle.
     */
    private final OverlayLifecycleDelegate _lifecycle;

    /**
     * An object to be sure we do things on the UI thread.
     */
    private final ThreadUtils _threadUtils;

    /* ** PROGRESS UPDATES ILLUSTRATION ** */

    /**
     * Executor used to start the decoding of the next assets.
     */
    private final BackgroundExecutor _executor;

    /**
     * Factory used to decode the bitmaps.
     */
    private final fr.evtara.journal.image.BitmapFactory _bitmapFactory;

    /**
     * Options of the bitmap currently rendered.
     */
    private BitmapFactory.Options _currentOptions = null;

    /**
     * Asset being currently rendered (set only when _progressUpdatesEnabled is true).
     */
    private Asset _currentAsset = null;

    /**
     * Options for the next bitmap to be rendered.
     */
    private BitmapFactory.Options _nextOptions = null;

    /**
     * Current asset to be decoded.
     */
    private Asset _nextAsset = null;

    /**
     * Old options used for previous rendering. We keep them temporarly to, reuse them for the next asset,
     * and finally recycle them when not needed anymore.
     */
    private BitmapFactory.Options _swapOptions = null;

    /**
     * Lock to access _current* and _next* variables.
     */
    private final Object _swapLock = new Object();

    /**
     * This class gather some information about a pending progress update. Used for audio indicators only.
     */
    private class PendingProgressUpdate {
        /**
         * Holds only the latest report made while a decode or draw was pending, because each new
         * report overwrites these three fields.
         */
        public boolean isPlaying;
        public int currentProgress;
        public int maxProgress;
    }

    /**
     * Rect reused for each onDraw() execution.
     */
    private final Rect _canvasRect = new Rect();

    /**
     * Used to keep some information about a pending progress update when _nextAsset or _nextOptions is not null.
     */
    private PendingProgressUpdate _pendingProgressUpdate = null;

    /**
     * Allows at most one asset to be pending: while an asset is being decoded or waits to be
     * drawn, reports are parked in _pendingProgressUpdate and replayed from onDraw.
     */
    private final AudioPlayable.ProgressListener _progressListener = new AudioPlayable.ProgressListener() {
        @Override
        public void onProgress(boolean isPlaying, int currentProgress, int maxProgress) {
            synchronized (_swapLock) {
                // Wait for the current target image to be displayed before trying to decode the next one
                if (_nextAsset != null || _nextOptions != null) {
                    // Save information about progress for later
                    if (_pendingProgressUpdate == null) {
                        _pendingProgressUpdate = new PendingProgressUpdate();
                    }

                    _pendingProgressUpdate.isPlaying = isPlaying;
                    _pendingProgressUpdate.currentProgress = currentProgress;
                    _pendingProgressUpdate.maxProgress = maxProgress;
                } else {
                    // Empty _pendingProgressUpdate before computing the new one
                    _pendingProgressUpdate = null;

                    // Playing with progress above zero uses _pauseAssets; paused, reset, or
                    // playing at progress 0 uses _playAssets.
                    final List<Asset> assets = isPlaying && currentProgress != 0 ? _pauseAssets : _playAssets;
                    if (assets != null && !assets.isEmpty()) {
                        // A maxProgress of zero or less gives percentage 0, so the first asset is
                        // chosen instead of dividing by zero.
                        final float percentage = maxProgress > 0 ? (float) currentProgress / (float) maxProgress : 0;
                        // Example with 4 assets: progress 30 of 120 gives 0.25 * 4 = index 1;
                        // progress 120 of 120 gives index 4, which the clamp on the next line
                        // turns into 3.
                        final int index = (int) (percentage * (float) assets.size());
                        final Asset asset = assets.get(Math.max(0, Math.min(index, assets.size() - 1)));

                        // Skipping the asset already on screen avoids decoding and redrawing an
                        // identical image on every progress tick.
                        if (asset != null && asset != _nextAsset && asset != _currentAsset) {
                            _nextAsset = asset;
                            // Decoding runs off the UI thread; the result comes back through
                            // _nextOptions and onDraw.
                            _executor.execute(_decodeRunnable);

                            DpsLog.v(DpsLogCategory.AUDIO, "Updating progress asset. isPlaying=%b, progress=%d/%d, nextAsset=%s",
                                    isPlaying, currentProgress, maxProgress, _nextAsset.uri);
                        }

                    }
                }
            }
        }
    };

    /**
     * The run method is synchronized on the runnable itself, so two queued executions never decode
     * at the same time.
     */
    private final Runnable _decodeRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            final Asset asset;
            final BitmapFactory.Options options;

            synchronized (_swapLock) {
                asset = _nextAsset;

                // _nextAsset is null when progress updates were disabled after this run was
                // queued, so there is nothing to decode.
                if (asset == null) {
                    return;
                }

                // The spare options are taken out of the shared field so this decode owns them and
                // neither onDraw nor a later run can hand them out again.
                options = _swapOptions;
                _swapOptions = null;
            }

            // Decoding happens outside the lock so onDraw and the progress listener are not
            // blocked during the decode.
            final BitmapFactory.Options newOptions = _bitmapFactory.decodeAssetWithoutBitmapPool(
                    _article, _overlay, _lifecycle.getLifecycleState(), asset, options);

            synchronized (_swapLock) {
                // If updates were disabled while decoding, the cleanup in enableProgressUpdates
                // has already run, so the new bitmap is recycled here.
                if (_progressUpdatesEnabled) {
                    _nextOptions = newOptions;

                    // Let onDraw() render the new bitmap
                    UiUtils.postInvalidateWithCompatibility(AudioOverlayView.this);
                } else if (newOptions.inBitmap != null) {
                    // Display canceled in the meantime, recycle
                    newOptions.inBitmap.recycle();
                }
            }
        }
    };

    /**
     * Selects the asset lists for the orientation, estimates memory, reuses a matching playable or
     * creates one, then builds the lifecycle delegate and the gesture listener.
     */
    public AudioOverlayView(Context context, Article article, AudioOverlay overlay, Orientation orientation,
            OverlayBindingActionService overlayBindingActionService, BackgroundExecutor executor, ActivityLifecycleService activityLifecycleService,
            ThreadUtils threadUtils, MediaUtils mediaUtils, MediaPlaybackManager mediaPlaybackManager,
            fr.evtara.journal.image.BitmapFactory bitmapFactory, BitmapUtils bitmapUtils, SignalFactory signalFactory) {
        super(context);

        _article = article;
        _overlay = overlay;
        _threadUtils = threadUtils;
        _bitmapFactory = bitmapFactory;
        _executor = executor;

        setContentDescription(_overlay.contentDescriptionForAutomation);

        // Only PORTRAIT and LANDSCAPE are accepted; any other orientation throws.
        switch (orientation) {

            case PORTRAIT:
                _playAssets = _overlay.portraitPlayAssets;
                _pauseAssets = _overlay.portraitPauseAssets;
                break;

            case LANDSCAPE:
                _playAssets = _overlay.landscapePlayAssets;
                _pauseAssets = _overlay.landscapePauseAssets;
                break;

            default:
                throw new IllegalArgumentException("Unsupported orientation " + orientation + " for overlay " + _overlay.id);
        }

        // The estimate uses the size of the first pause asset only; the play assets are not
        // measured.
        if(_pauseAssets != null && !_pauseAssets.isEmpty()) {
            final Dimension size = _pauseAssets.get(0).size;

            // We are using a pool of 2 bitmap for progress update
            final int numberBitmapsInPool = Math.min(_pauseAssets.size(), 2);

            _memoryEstimate = size == null ? 0 : numberBitmapsInPool
                    * bitmapUtils.getEstimatedBitmapSizeInBytes(size.width, size.height);
        } else {
            _memoryEstimate = 0;
        }

        AudioPlayable audioPlayable = null;
        // A playable is reused only when both the article id and the overlay id match, so a new
        // view for the same overlay picks up the playback already running.
        if (_overlay.continuePlayingInBackground) {
            // Reuse background AudioPlayable if it is the same
            final AudioPlayable backgroundAudioPlable = mediaPlaybackManager.getBackgroundAudioPlayable();
            if ((backgroundAudioPlable != null) && (backgroundAudioPlable.getArticle().getId().equals(_article.getId()))
                    && (backgroundAudioPlable.getAudioOverlay().id.equals(_overlay.id))) {
                audioPlayable = backgroundAudioPlable;
            }
        } else {
            // Reuse focus content if it is the same
            final IPlayableContent focusContent = mediaPlaybackManager.getFocusContent();
            // The instanceof check keeps other kinds of focused content from being cast to
            // AudioPlayable.
            if ((focusContent instanceof AudioPlayable)
                    && (((AudioPlayable) focusContent).getArticle().getId().equals(_article.getId()))
                    && (((AudioPlayable) focusContent).getAudioOverlay().id.equals(_overlay.id))) {
                audioPlayable = (AudioPlayable) focusContent;
            }
        }

        if (audioPlayable == null) {
            final OverlayTracker overlayTracker = new OverlayTracker(overlay, article, OverlayType.AUDIO);
            // The pause asset count is passed to the new playable, with 0 when there is no pause
            // list.
            audioPlayable = new AudioPlayable(_article, _overlay, _pauseAssets == null ? 0 : _pauseAssets.size(),
                    overlayTracker, threadUtils, mediaUtils, mediaPlaybackManager);
        }

        _audioPlayable = audioPlayable;

        // The delegate is subclassed so that visibility changes also switch progress updates,
        // playback release and auto start.
        _lifecycle = new OverlayLifecycleDelegate(this, overlayBindingActionService, _overlay.autoStart, _overlay.autoStartDelay,
                executor, activityLifecycleService, signalFactory) {

            @Override
            public void onInView() {
                super.onInView();

                // Becoming visible attaches the progress listener so the images follow playback.
                enableProgressUpdates(true);
            }

            @Override
            public void onNear(int subPriority, WindowLocation windowLocation) {
                super.onNear(subPriority, windowLocation);

                // Near also enables updates, so the right image is already decoded before the view
                // scrolls in.
                enableProgressUpdates(true);
            }

            @Override
            public void onFar(int subPriority, WindowLocation windowLocation) {
                super.onFar(subPriority, windowLocation);

                // Far, outside and exit far detach the listener and recycle all held bitmaps.
                enableProgressUpdates(false);
            }

            @Override
            public void onOutside() {
                super.onOutside();

                enableProgressUpdates(false);
            }

            @Override
            public void onExitFar() {
                super.onExitFar();

                enableProgressUpdates(false);
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();

                // Overlays allowed to play in the background keep their playback when focus is
                // lost; all others are reset and released.
                if (!_overlay.continuePlayingInBackground) {
                    _audioPlayable.getPlayDelegate().reset();
                    _audioPlayable.getPlayDelegate().release();
                }
            }

            @Override
            public void onAutoStart() {
                super.onAutoStart();

                // Start automatically to play the audio overlay.
                if (_audioPlayable.getProgress() <= 0) {
                    // Tracking and play must happen on the UI thread, so the call is posted when
                    // the callback arrives on another thread.
                    if (!_threadUtils.isMainThread()) {
                        _threadUtils.postOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _audioPlayable.getTracker().trackStart(true);
                                _audioPlayable.getPlayDelegate().play();
                            }
                        }, 0, false);
                    } else {
                        _audioPlayable.getTracker().trackStart(true);
                        _audioPlayable.getPlayDelegate().play();
                    }
                }
            }

            @Override
            public IContentLifecycle.ReadyState getReadyState() {
                // Always reports FULL readiness, as the overlay has no loading stage of its own.
                return IContentLifecycle.ReadyState.FULL;
            }

            @Override
            public boolean addVisibilityBlocker(Object blocker) {
                // While audio is playing, no visibility blocker is accepted and false is returned
                // to the caller.
                if (_audioPlayable.getPlayDelegate().getPlayState() == IPlayable.PlayState.PLAYING) {
                    return false;
                }

                return super.addVisibilityBlocker(blocker);
            }
        };

        _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true only when in view lets the gesture detector go on to tap handling
                // only for a visible overlay.
                return _lifecycle.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                final boolean handled = _lifecycle.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW;
                if(handled) {
                    // User manual interaction
                    _lifecycle.manuallyStart();

                    final IPlayable playDelegate = _audioPlayable.getPlayDelegate();

                    // Taps toggle playback: RESET and PAUSED start it, PLAYING pauses it, and any
                    // other state throws.
                    switch (playDelegate.getPlayState()) {
                        case RESET:
                        case PAUSED:
                            DpsLog.d(DpsLogCategory.AUDIO, "onSingleTapConfirmed: playing audio overlay %s", _overlay.id);
                            playDelegate.play();
                            break;
                        case PLAYING:
                            DpsLog.d(DpsLogCategory.AUDIO, "onSingleTapConfirmed: pausing audio overlay %s", _overlay.id);
                            playDelegate.pause();
                            break;
                        default:
                            throw new IllegalStateException("Unhandled play state: " + playDelegate.getPlayState());
                    }
                }
                return handled;
            }
        };
    }

    /**
     * True when the view is near or in view.
     */
    private boolean _progressUpdatesEnabled = false;

    /**
     * Update _nextAsset and start decoding it when _progressUpdatesEnabled is true.
     * Cleanup everything when _progressUpdatesEnabled is false.
     *
     * @param enable See @_progressUpdatesEnabled.
     */
    private void enableProgressUpdates(final boolean enable) {
        // Both branches check the flag first, so repeated calls with the same value do nothing.
        if (enable) {
            if (!_progressUpdatesEnabled) {
                _progressUpdatesEnabled = true;

                // Enable visibility
                _lifecycle.removeVisibilityBlocker(this);

                // With no play or pause assets there is nothing to draw, so the listener is not
                // attached.
                if (((_playAssets != null) && (_playAssets.size() > 0)) || ((_pauseAssets != null) && (_pauseAssets.size() > 0))) {
                    _audioPlayable.setProgressListener(_progressListener);
                }
            }
        } else {
            if (_progressUpdatesEnabled) {
                _progressUpdatesEnabled = false;

                // Disable visibility
                _lifecycle.addVisibilityBlocker(this);

                // Detaching the listener first stops new decodes from being queued while the state
                // is cleared.
                _audioPlayable.setProgressListener(null);

                // Clearing under the lock keeps a running decode and onDraw from seeing
                // half-cleared state; a decode finishing afterwards sees the flag off and recycles
                // its own bitmap.
                synchronized (_swapLock) {
                    // A queued decode that reads this null returns without decoding.
                    _nextAsset = null;

                    if (_nextOptions != null && _nextOptions.inBitmap != null) {
                        _nextOptions.inBitmap.recycle();
                        _nextOptions = null;
                    }

                    // Bitmap recycled, options left without bitmap are unnecessary
                    _nextOptions = null;

                    // Disable rendering of the current element
                    _currentAsset = null;

                    if (_currentOptions != null && _currentOptions.inBitmap != null) {
                        _currentOptions.inBitmap.recycle();
                        _currentOptions = null;
                    }

                    // Bitmap recycled, options left without bitmap are unnecessary
                    _currentOptions = null;

                    // The spare options are recycled too, so no bitmap from this overlay stays
                    // held once updates are off.
                    if (_swapOptions != null && _swapOptions.inBitmap != null) {
                        _swapOptions.inBitmap.recycle();
                        _swapOptions = null;
                    }
                }
            }
        }
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycle;
    }

    @Override
    public IPlayable getPlayDelegate() {
        // Playback control, tracking and actions are all forwarded to the shared playable, which
        // may outlive this view.
        return _audioPlayable.getPlayDelegate();
    }

    @Override
    public OverlayTracker getTracker() {
        return _audioPlayable.getTracker();
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * The layer type is never changed through this method; it does not call into View and always
     * reports false.
     */
    @Override
    public boolean setLayerType(int layerType) {
        // Do not allow the view to enable hardware layer
        return false;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState newState) {
        // Only IN_VIEW and NEAR report memory, matching the states where progress bitmaps are
        // decoded and held.
        switch (newState) {
        case IN_VIEW:
        case NEAR:
            return _memoryEstimate;

        default:
            return 0;
        }
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }

    /**
     * One listener serves both the gesture and the double tap interfaces.
     */
    private final OnGestureListener.SimpleOnGestureListener _gestureListener;

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _gestureListener;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    public void executeAction(final OverlayAction action, final IOverlayActionTarget.ExecutionDelegate delegate,
            final OnEventOverlayBinding.Type triggeringEvent) {
        // The action runs on the UI thread, and the delegate is told it is done right after the
        // playable has handled it.
        _threadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                _audioPlayable.executeAction(action, delegate, triggeringEvent);
                delegate.done();
            }
        }, 0, false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Bitmap bitmap = null;

        // Drawing and swapping share the lock with the decode runnable and the progress listener.
        synchronized (_swapLock) {
            if (_nextOptions != null) {
                // Render _nextOptions, and release _currentOptions (swap the value of _currentOptions and _swapOptions)
                bitmap = _nextOptions.inBitmap;

                // The bitmap being replaced becomes the spare for the next decode, so two bitmaps
                // rotate without new allocations.
                _swapOptions = _currentOptions;
                _currentOptions = _nextOptions;
                _currentAsset = _nextAsset;

                _nextOptions = null;
                _nextAsset = null;

                // Try to update the progressListener
                if (_pendingProgressUpdate != null) {
                    _progressListener.onProgress(_pendingProgressUpdate.isPlaying, _pendingProgressUpdate.currentProgress,
                            _pendingProgressUpdate.maxProgress);
                }
            } else if (_currentOptions != null && _currentOptions.inBitmap != null) {
                // Re-render _currentOptions
                bitmap = _currentOptions.inBitmap;
            }

            // Nothing is drawn while updates are disabled, even if a bitmap is still present.
            if (bitmap != null && _progressUpdatesEnabled) {
                // The bitmap is scaled to fit inside the view while keeping its aspect ratio.
                // Example: a 100x100 bitmap in a 300x200 view gives s = 2 and a 200x200 drawn
                // size.
                final float s = Math.min((float) getMeasuredWidth() / (float) bitmap.getWidth(), (float) getMeasuredHeight()
                        / (float) bitmap.getHeight());
                final int w = Math.round(bitmap.getWidth() * s);
                final int h = Math.round(bitmap.getHeight() * s);
                // The image is centred; with the numbers above, x = (300 - 200) / 2 = 50 and y =
                // 0. The subtraction and division are done in integers, so odd leftovers round
                // down before Math.round.
                final int x = Math.round((getMeasuredWidth() - w) / 2);
                final int y = Math.round((getMeasuredHeight() - h) / 2);

                _canvasRect.set(x, y, x + w, y + h);

                canvas.drawBitmap(bitmap, null, _canvasRect, null);
            }
        }
    }
}
