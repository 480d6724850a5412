/*
 * Plays one video overlay on an article page, either inline inside this FrameLayout or by handing
 * it to FullscreenVideoActivity. Requests from the on-screen controls, taps, overlay actions and
 * the view's own callbacks go through a ContentPlayDelegate subclass, which forwards each accepted
 * play, pause, reset or release to the private methods of the same name on the UI thread. An
 * OverlayLifecycleDelegate drives subscription, unloading and auto-start as the page comes near,
 * into view, or leaves. Seek time and playing state are shared through VideoOverlayViewModel
 * signals, and the handlers skip dispatches whose source is this view's own video view. Two flags,
 * _hasPlayedSinceLastReset and _stopPending, keep tracking consistent so each started play reports
 * its stop once.
 */
package fr.evtara.journal.content.overlays;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.analytics.overlays.ITrackableOverlay;
import fr.evtara.journal.analytics.overlays.OverlayTracker;
import fr.evtara.journal.analytics.overlays.VideoOverlayTracker;
import fr.evtara.journal.content.IPlayableContent;
import fr.evtara.journal.content.MediaPlaybackManager;
import fr.evtara.journal.content.delegates.ContentPlayDelegate;
import fr.evtara.journal.content.delegates.IContentLifecycle;
import fr.evtara.journal.content.delegates.IPlayable;
import fr.evtara.journal.content.overlays.binding.IOverlayActionTarget;
import fr.evtara.journal.content.overlays.binding.OverlayBindingActionService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.foliomodel.OnEventOverlayBinding;
import fr.evtara.journal.foliomodel.OverlayAction;
import fr.evtara.journal.foliomodel.PauseOverlayAction;
import fr.evtara.journal.foliomodel.StartOverlayAction;
import fr.evtara.journal.foliomodel.StopOverlayAction;
import fr.evtara.journal.foliomodel.VideoOverlay;
import fr.evtara.journal.folioview.controller.WindowLocation;
import fr.evtara.journal.folioview.gesture.FolioViewGestureDetector;
import fr.evtara.journal.folioview.gesture.HasOnDoubleTapListener;
import fr.evtara.journal.folioview.gesture.HasOnGestureListener;
import fr.evtara.journal.folioview.gesture.OnGestureListener;
import fr.evtara.journal.folioview.model.ContentViewModel;
import fr.evtara.journal.folioview.model.FolioViewModel;
import fr.evtara.journal.folioview.model.VideoOverlayViewModel;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Orientation;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.ActivityLifecycleService;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/**
 * Video overlay player.
 */
public class VideoOverlayView extends FrameLayout implements ITrackableOverlay, IPlayableContent, CustomVideoView.OnErrorListener, CustomVideoView.OnFinishedListener, CustomVideoView.OnPlayStateChangeListener, CustomVideoView.OnReadyListener, IOverlayView, IOverlayActionTarget, HasOnDoubleTapListener, HasOnGestureListener {
    @Inject
    FolioViewGestureDetector _gestureDetector;

    @Inject
    FolioViewModel _folioViewModel;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    MediaPlaybackManager _mediaManager;

    @Inject
    ThreadUtils _threadUtils;

    private final Article _article;

    private final VideoOverlayViewModel _videoViewModel;

    /**
     * Assigned only in inline (playInContext) mode; every dereference outside a playInContext
     * guard relies on that mode, and all three view fields stay null if the bounds for the
     * orientation are missing.
     */
    private CustomVideoView _videoView = null;
    private CustomVideoControls _videoControls = null;
    private View _videoContainer = null;

    /**
     * Guards the two view-model subscriptions so prepare, which the lifecycle may call many times,
     * adds each handler only once; unload clears it.
     */
    private boolean _listeningToViewModel = false;

    private final ContentPlayDelegate _playDelegate;
    private final OverlayLifecycleDelegate _lifecycleDelegate;

    private final Orientation _orientation;

    /**
     * Delegate of the most recent StartOverlayAction; it is completed with done() when the video
     * finishes and cancelled by a newer start, a play, a reset or an error.
     */
    private IOverlayActionTarget.ExecutionDelegate _currentExecutionDelegate = null;
    private final VideoOverlayTracker _tracker;

    /**
     * Set by play and cleared by reset; it decides whether a tap starts playback or toggles it,
     * and whether onReady restores the view model's seek position.
     */
    private boolean _hasPlayedSinceLastReset = false;

    /**
     * True from a play until its stop is tracked, so the stop is tracked once.
     */
    private boolean _stopPending = false;

    /**
     * Handles the play/pause button: any payload other than PLAYING or PAUSED is rejected with an
     * exception.
     */
    private final Signal.Handler<IPlayable.PlayState> _togglePlayClickedHandler = new Signal.Handler<IPlayable.PlayState>() {
        @Override
        public void onDispatch(IPlayable.PlayState payload) {
            if (payload == IPlayable.PlayState.PLAYING) {
                // If the video is sitting at the position recorded when it last finished, it is
                // rewound first, so pressing play after the end restarts from the beginning; e.g.
                // finished seek time 30000 and progress 30000 leads to seekTo(0) then play.
                if (_videoView.getProgress() == _videoViewModel.getFinishedSeekTime()) {
                    _videoView.seekTo(0, true);
                }

                _playDelegate.play();
            } else if (payload == IPlayable.PlayState.PAUSED) {
                _playDelegate.pause();
            } else {
                throw new IllegalArgumentException("Unexpected play state: " + payload);
            }
        }
    };

    private final Signal.Handler<Void> _fullScreenClickedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void payload) {
            launchFullScreenActivity();
        }
    };

    /**
     * When the video view signals it is creating its MediaPlayer, this overlay registers itself as
     * the playback manager's focus content.
     */
    private final Signal.Handler<CustomVideoView> _creatingMediaPlayerHandler = new Signal.Handler<CustomVideoView>() {
        @Override
        public void onDispatch(final CustomVideoView payload) {
            _mediaManager.setFocusContent(VideoOverlayView.this);
        }
    };

    private final Signal.Handler<CustomVideoView> _seekChangedHandler = new Signal.Handler<CustomVideoView>() {
        @Override
        public void onDispatch(final CustomVideoView container) {
            // Only reacts to seek changes made by another source, such as the fullscreen player
            // writing back into the shared view model.
            if (container != _videoView) {
                // If that other player ran to the end and the overlay hides when finished, this
                // view resets; the stop flag is cleared first so reset does not track the stop a
                // second time.
                if (_videoViewModel.getSeekTime() == _videoViewModel.getFinishedSeekTime() && _videoViewModel.model.hideWhenFinishedPlaying) {
                    // The view that finished tracked the stop.
                    _stopPending = false;
                    _playDelegate.reset();

                } else {
                    // Otherwise mirror the shared seek time onto both the video and the seek bar.
                    int seekTime = _videoViewModel.getSeekTime();

                    _videoView.seekTo(seekTime, true);
                    _videoControls.setSeekBarProgress(seekTime);
                }
            }
        }
    };

    private final Signal.Handler<Object> _isPlayingChangedHandler = new Signal.Handler<Object>() {
        @Override
        public void onDispatch(final Object container) {
            // Play resumes here only when the shared model reports playing and the overlay is
            // inline; every other case pauses.
            if (container != _videoView) {
                if (_videoViewModel.isPlaying() && _videoViewModel.model.playInContext) {
                    _playDelegate.play();
                } else {
                    _playDelegate.pause();
                }
            }
        }
    };

    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Pausing the hide timer on touch-down and re-arming it on touch-up keeps the controls
            // up for the whole touch.
            if (_videoControls.getVisibility() == VISIBLE) {
                // do not hide at the last second -- consumers expect overlay will remain visible
                // until finger is lifted up
                _videoControls.setHideTimerEnabled(false);
            }

            return true;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            if (_videoControls.getVisibility() == VISIBLE) {
                // set timer to hide
                _videoControls.setHideTimerEnabled(true);
            }

            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // With allowPause false and an inline auto-starting video, taps are ignored so the
            // viewer cannot pause; any other combination is logged and handled as if pausing were
            // allowed.
            if (!_videoViewModel.model.allowPause) {
                if (_videoViewModel.model.playInContext && _videoViewModel.model.autoStart) {
                    return false;
                }
                DpsLog.w(DpsLogCategory.VIDEO, "video properties invalid: allowPause == false preconditions not met");
            }

            // Once inline playback has started, a tap either toggles the controls or toggles
            // play/pause; before that, or when not inline, every tap asks to start playback, which
            // for non-inline overlays opens fullscreen.
            if (_videoViewModel.model.playInContext && _hasPlayedSinceLastReset) {
                if (!_videoViewModel.model.allowPause) {
                    if (_videoViewModel.model.playInContext && _videoViewModel.model.autoStart) {
                        return false;
                    }
                    DpsLog.w(DpsLogCategory.VIDEO, "Video authoring is incorrect: video does not support allowPause == false");
                }

                if (_videoViewModel.model.showControlsByDefault) {
                    // Each controls toggle is reported to the tracker as a non-automatic start.
                    _tracker.trackStart(false);

                    // Flips the controls between VISIBLE and INVISIBLE and, when they become
                    // visible, arms their hide timer.
                    _videoControls.setVisibility(_videoControls.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);

                    if (_videoControls.getVisibility() == VISIBLE) {
                        _videoControls.setHideTimerEnabled(true);
                    }

                    return true;
                } else {
                    if (_videoView.getState() == CustomVideoView.State.PLAYING) {
                        _playDelegate.pause();
                    } else {
                        _playDelegate.play();
                    }

                    return true;
                }
            } else {
                _playDelegate.play();

                return true;
            }
        }
    };

    public VideoOverlayView(final Context context, final Article article, final VideoOverlayViewModel videoViewModel, final Orientation orientation,
            final OverlayBindingActionService overlayBindingService, final ActivityLifecycleService activityLifecycleService, final SignalFactory signalFactory) {

        super(context);

        _article = article;
        _videoViewModel = videoViewModel;
        _orientation = orientation;

        //noinspection ConstantConditions
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _tracker = _videoViewModel.getTracker();

        initView();

        if (_videoViewModel.model.contentDescriptionForAutomation != null) {
            setContentDescription(_videoViewModel.model.contentDescriptionForAutomation);
        }

        // The base delegate decides whether a state change is accepted; each override forwards the
        // accepted change to the matching private method, posted to the UI thread.
        _playDelegate = new ContentPlayDelegate(this){
            @Override
            public boolean play() {
                // In inline mode a refused play stops here; otherwise the private play still runs,
                // so a repeated request can open fullscreen again.
                if (!super.play() && _videoViewModel.model.playInContext) {
                    return false;
                }

                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoOverlayView.this.play();
                    }
                });

                return true;
            }

            @Override
            public boolean pause() {
                if (super.pause()) {
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VideoOverlayView.this.pause();
                        }
                    });

                    return true;
                }

                return false;
            }

            @Override
            public void release() {
                // Release is always forwarded, whatever the base delegate returns.
                super.release();

                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoOverlayView.this.release();
                    }
                });
            }

            @Override
            public boolean reset() {
                if (super.reset()) {


                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VideoOverlayView.this.reset();
                        }
                    });

                    return true;
                }

                return false;
            }

            @Override
            public boolean changeVolume(float volume) {
                return super.changeVolume(volume);
            }
        };

        // Receives the overlay's autoStart flag and delay; the overrides subscribe on near and
        // in-view, unload on leaving, and reset then unload on losing focus.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, overlayBindingService, _videoViewModel.model.autoStart, _videoViewModel.model.autoStartDelay, _executor, activityLifecycleService, signalFactory) {
            @Override
            public void onNear(int subPriority, WindowLocation location) {
                super.onNear(subPriority, location);

                VideoOverlayView.this.prepare();
            }

            @Override
            public void onInView() {
                super.onInView();

                _tracker.trackView();

                VideoOverlayView.this.prepare();
            }

            @Override
            public void onAutoStart() {
                // Does not call the base implementation: it records an automatic start and then
                // plays through the public delegate.
                _tracker.trackStart(true);

                VideoOverlayView.this.getPlayDelegate().play();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();

                VideoOverlayView.this.unload();
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();

                _playDelegate.reset();

                VideoOverlayView.this.unload();
            }

            @Override
            public IContentLifecycle.ReadyState getReadyState() {
                return IContentLifecycle.ReadyState.FULL;
            }

            @Override
            public boolean addVisibilityBlocker(Object blocker) {
                // if currently playing, keep video in view
                if (_playDelegate.getPlayState() == IPlayable.PlayState.PLAYING){
                    return false;
                }
                return super.addVisibilityBlocker(blocker);
            }
        };

        // Picks up a playing state already in the shared model; the private play only acts once
        // the lifecycle state is IN_VIEW.
        if (_videoViewModel.isPlaying()) {
            _playDelegate.play();
        }
    }

    /**
     * Sizes the view from the bounds for the current orientation; with no bounds it only logs,
     * leaving no layout and no child views.
     */
    private void initView() {
        Rect bounds;

        if (_orientation == Orientation.PORTRAIT) {
            bounds = _videoViewModel.model.portraitBounds;
        } else {
            bounds = _videoViewModel.model.landscapeBounds;
        }

        if (bounds == null) {
            DpsLog.e(DpsLogCategory.OVERLAYS, "VideoOverlayView: called for non-existent orientation");
        } else {
            // The layout is exactly the bounds' size, e.g. a Rect from (100,50) to (740,410) gives
            // 640 by 360.
            setLayoutParams(new LayoutParams(bounds.width(), bounds.height()));

            inflate(getContext(), R.layout.overlay_video_view, this);

            _videoControls = (CustomVideoControls) findViewById(R.id.controls);
            // Only inline mode wires the video view's listeners and the controls' signals; in the
            // other mode the controls exist but drive nothing here.
            if (_videoViewModel.model.playInContext) {
                _videoView = (CustomVideoView) findViewById(R.id.view);
                _videoView.setDataUri(_videoViewModel.model.uri);
                _videoView.addOnFinishedListener(this);
                _videoView.addOnReadyListener(this);
                _videoView.addOnErrorListener(this);
                _videoView.addOnPlayStateChangeListener(this);
                _videoView.setSize(new Dimension(bounds.width(), bounds.height()));

                _videoControls.setCustomVideoView(_videoView);

                // signal handlers
                _videoControls.getTogglePlayClickedSignal().add(_togglePlayClickedHandler);
                _videoControls.getFullscreenClickedSignal().add(_fullScreenClickedHandler);

                _videoView.getCreatingMediaPlayerSignal().add(_creatingMediaPlayerHandler);
            }

            _videoContainer = findViewById(R.id.video_container);

            // Both start hidden; playVideo reveals the container and taps reveal the controls.
            _videoContainer.setVisibility(View.INVISIBLE);
            _videoControls.setVisibility(View.INVISIBLE);
        }
    }

    private void prepare() {
        // In context mode, follow the view model's seek time and play state
        if (_videoViewModel.model.playInContext && !_listeningToViewModel) {
            _videoViewModel.getSeekTimeChangedSignal().add(_seekChangedHandler);
            _videoViewModel.getIsPlayingChangedSignal().add(_isPlayingChangedHandler);
            _listeningToViewModel = true;
        }
    }

    /**
     * Undoes prepare: closes the inline video and drops both view-model subscriptions if they were
     * added.
     */
    public void unload() {

        if (_videoViewModel.model.playInContext) {
            _videoView.close();

            if (_listeningToViewModel) {
                _videoViewModel.getSeekTimeChangedSignal().remove(_seekChangedHandler);
                _videoViewModel.getIsPlayingChangedSignal().remove(_isPlayingChangedHandler);
                _listeningToViewModel = false;
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Reports false and leaves the layer type unchanged; the memory estimate below is likewise
     * reported as zero.
     */
    @Override
    public boolean setLayerType(int layerType) {
        return false;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        return 0;
    }

    /**
     * Runs only while the overlay is IN_VIEW; requests in any other lifecycle state are dropped.
     */
    private void play() {

        if (_lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW) {

            _tracker.trackStart(false);

            if (_currentExecutionDelegate != null) {
                _currentExecutionDelegate.cancel();
                _currentExecutionDelegate = null;
            }

            // Both flags are set before playback starts so a later release, reset or finish knows
            // a stop is owed.
            _hasPlayedSinceLastReset = true;
            _stopPending = true;
            _lifecycleDelegate.manuallyStart();

            // Inline overlays play in place; all others are shown by launching the fullscreen
            // activity.
            if (_videoViewModel.model.playInContext) {
                playVideo();
            } else {
                launchFullScreenActivity();
            }
        }
    }

    private void launchFullScreenActivity(){

        boolean playing;

        // The state handed to fullscreen comes from the player once it is prepared, otherwise from
        // the shared model; non-inline overlays always start playing there.
        if (_videoViewModel.model.playInContext) {

            if (_videoView.isPrepared()) {
                playing = _videoView.getState() == CustomVideoView.State.PLAYING;
            } else {
                playing = _videoViewModel.isPlaying();
            }

            _videoView.pause();
        } else {
            playing = true;
        }

        // Raised around the launch so release calls made while this method runs skip tracking a
        // stop; it only covers calls during this method.
        _launchingFullScreen = true;

        _mediaManager.setFocusContent(null);

        // Writes state with DispatchChange.NO so other views of the same overlay do not react; the
        // fullscreen activity reads it from the overlay stored on the folio view model.
        _videoViewModel.setPlaying(playing, _videoView, ContentViewModel.DispatchChange.NO);
        _videoViewModel.setSeekTime(_videoControls.getSeekBarProgress(), _videoView, ContentViewModel.DispatchChange.NO);

        _folioViewModel.setFullscreenVideoOverlay(_videoViewModel);

        Intent intent = new Intent(getContext(), FullscreenVideoActivity.class);
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing FullscreenVideoActivity forward
        // instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getContext().startActivity(intent);

        _launchingFullScreen = false;
    }

    private void playVideo(){

        _videoContainer.setVisibility(View.VISIBLE);

        // A start is tracked here only if the media is already prepared; otherwise onReady tracks
        // it once the player is ready and playing.
        if (_videoView.getState() != CustomVideoView.State.UNPREPARED) {
            _tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
        }

        _videoView.play();
    }

    /**
     * Clears the shared playing flag with dispatch enabled, so other views following the model
     * pause through their handlers.
     */
    private void pause() {

        if (_videoViewModel.model.playInContext) {
            _videoView.pause();
        }

        _videoViewModel.setPlaying(false, _videoView, ContentViewModel.DispatchChange.YES);
    }

    private boolean _launchingFullScreen;

    /**
     * Tracks the owed stop only when media was prepared and fullscreen is not being launched, then
     * unprepares the player.
     */
    private void release() {

        if (_videoViewModel.model.playInContext) {
            if (_videoView.getState() != CustomVideoView.State.UNPREPARED) {
                // All of these intricacies are to ignore calls to release as a result of switching to full screen
                if (!_launchingFullScreen && _stopPending) {
                    _tracker.trackVideoStop(_videoView.getProgress());
                    _stopPending = false;
                }
            }

            _videoView.unprepare();
        }
    }

    /**
     * Cancels any pending start action, clears the played flag, and in inline mode settles
     * tracking, rewinds and hides the video before resetting the shared model.
     */
    private void reset(){

        if (_currentExecutionDelegate != null) {
            _currentExecutionDelegate.cancel();
            _currentExecutionDelegate = null;
        }

        _hasPlayedSinceLastReset = false;

        if (_videoViewModel.model.playInContext) {
            // Unlike release, reset tracks a pending stop whether or not the media was prepared.
            if (_stopPending) {
                _tracker.trackVideoStop(_videoView.getProgress());
                _stopPending = false;
            }

            _videoView.pause();

            _videoView.seekTo(0, false);

            _videoControls.setVisibility(View.INVISIBLE);
            _videoContainer.setVisibility(View.INVISIBLE);
        }

        // and sync
        _videoViewModel.reset();
    }

    /**
     * Tracks the stop, stores the end position that the toggle and seek handlers compare against,
     * then resets or pauses as the overlay asks.
     */
    @Override
    public void onFinishedPlaying() {
        if (_videoViewModel.model.playInContext) {
            _tracker.trackVideoStop(_videoView.getProgress());
            _stopPending = false;
        }

        _videoViewModel.setFinishedSeekTime(_videoView.getProgress());

        if (_videoViewModel.model.hideWhenFinishedPlaying) {
            _playDelegate.reset();
        } else {
            _playDelegate.pause();
        }

        // A StartOverlayAction waiting on this video is completed only here, when playback reaches
        // its end.
        if (_currentExecutionDelegate != null) {
            _currentExecutionDelegate.done();
            _currentExecutionDelegate = null;
        }
    }

    @Override
    public VideoOverlay getData() {
        return _videoViewModel.model;
    }

    @Override
    public Article getArticle() {
        return _article;
    }

    /**
     * Tracks a start only if the player is ready and already playing, covering the case playVideo
     * skipped because it was not yet prepared.
     */
    @Override
    public void onReady() {
        if (_videoViewModel.model.playInContext) {
            if (_videoView.getState() == CustomVideoView.State.READY && _videoView.isPlaying()) {
                _tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
            }
        }

        // Before any play since the last reset, the player is moved to the shared seek position,
        // e.g. model at 12000 and progress 0 seeks to 12000.
        if (!_hasPlayedSinceLastReset) { // restore the view model's seek position
            if (_videoViewModel.getSeekTime() != _videoView.getProgress()) {
                _videoView.seekTo(_videoViewModel.getSeekTime(), true);
            }
        }
    }

    /**
     * Start is honoured unless an inline video is already playing; pause and stop complete their
     * delegate at once, while start keeps it until the video finishes; other action types are
     * ignored and their delegate is never called.
     */
    @Override
    public void executeAction(OverlayAction action, ExecutionDelegate ed, OnEventOverlayBinding.Type sourceEvent) {

        if (action instanceof StartOverlayAction) {
            if (!_videoViewModel.model.playInContext || !_videoView.isPlaying()) {
                if (_currentExecutionDelegate != null) {
                    _currentExecutionDelegate.cancel();
                }

                _currentExecutionDelegate = ed;

                // post queues the request on this view's message queue rather than running it
                // inside the caller.
                post(new Runnable() {
                    @Override
                    public void run() {
                        _playDelegate.play();
                    }
                });
            }
        } else if (action instanceof PauseOverlayAction) {
            post(new Runnable() {
                @Override
                public void run() {
                    _playDelegate.pause();
                }
            });
            ed.done();
        } else if (action instanceof StopOverlayAction) {
            post(new Runnable() {
                @Override
                public void run() {
                    _playDelegate.reset();
                }
            });
            ed.done();
        }
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    /**
     * The same listener answers both the gesture and the double-tap queries.
     */
    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _gestureListener;
    }

    @Override
    public OverlayTracker getTracker() {
        return _tracker;
    }

    /**
     * Logs the player error codes with the overlay id, cancels any pending start action, and if
     * the pause is accepted unloads and rewinds to zero.
     */
    @Override
    public void onError(MediaPlayer player, int what, int extra) {
        DpsLog.e(DpsLogCategory.VIDEO, "An error occurred rendering video overlay (what=%d, extra=%d) (id = %s)", what,
                extra, _videoViewModel.model.id);

        if (_currentExecutionDelegate != null) {
            _currentExecutionDelegate.cancel();
            _currentExecutionDelegate = null;
        }

        if (_playDelegate.pause()) {
            unload();

            _videoView.seekTo(0, false);
        }
    }

    @Override
    public OverlayLifecycleDelegate getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public IPlayable getPlayDelegate() {
        return _playDelegate;
    }

    /**
     * Mirrors play-state changes reported by the video view into the delegate, and tracks them as
     * a pause or resume at the current position.
     */
    @Override
    public void onPlayStateChange(Playing playing) {
        if (_videoViewModel.model.playInContext) {

            if (playing == Playing.NO) {
                _playDelegate.pause();

                _tracker.trackVideoPause(_videoView.getProgress());
            } else {
                _playDelegate.play();

                _tracker.trackVideoResume(_videoView.getProgress());
            }
        }
    }

    @Override
    public void onWindowSystemUiVisibilityChanged(int visibility) {
        // _videoView is checked for null because it is only assigned for inline overlays or when
        // orientation bounds exist; the flag test reads the SYSTEM_UI_FLAG_FULLSCREEN bit of the
        // reported visibility.
        if (Build.VERSION.SDK_INT == 16 && _videoView != null && _videoView.isPlaying() && (visibility & SYSTEM_UI_FLAG_FULLSCREEN) != 0) {
            // On API 16 the playing video view can freeze when the system UI switches to fullscreen.
            // Invalidating it shortly afterwards works around this.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    DpsLog.d(DpsLogCategory.ACTIVITY, "Invalidating video to prevent freezing.");
                    _videoView.invalidate();
                }
            }, 400);
        }
    }
}
