/*
 * Shows a video overlay fullscreen, using the shared view model from FolioViewModel as the source
 * and destination of its seek time and playing flag. onCreate wires the video view and controls;
 * onResume prepares the player, which later calls onReady to seek and perhaps start playback;
 * onPause saves progress and unprepares. Analytics go to the overlay's tracker from the play
 * toggle, readiness, stop and destroy, with flags that keep start and stop events from repeating.
 * The activity finishes without a transition when playback ends or fails, when the fullscreen
 * button is pressed, or when the model stops playing after a change from another sender.
 */
package fr.evtara.journal.content.overlays;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.analytics.overlays.VideoOverlayTracker;
import fr.evtara.journal.content.delegates.IPlayable;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.VideoOverlay;
import fr.evtara.journal.folioview.model.ContentViewModel;
import fr.evtara.journal.folioview.model.FolioViewModel;
import fr.evtara.journal.folioview.model.VideoOverlayViewModel;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.utils.DeviceUtils;
import fr.evtara.journal.utils.DpsActivity;

import javax.inject.Inject;

public class FullscreenVideoActivity extends DpsActivity implements CustomVideoView.OnErrorListener,
        CustomVideoView.OnFinishedListener, CustomVideoView.OnReadyListener
{
    /**
     * Both injected fields are set in the constructor through the application graph, so they are
     * usable before any lifecycle method runs.
     */
    @Inject DeviceUtils _deviceUtils;

    @Inject FolioViewModel _folioViewModel;

    /**
     * The view and the controls stay null until onCreate finds them in the inflated layout.
     */
    private CustomVideoView _videoView = null;
    private FullscreenCustomVideoControls _videoControls = null;

    /**
     * Holds the seek time and playing flag that onReady reads and onPause and onDestroy write
     * back.
     */
    private VideoOverlayViewModel _videoViewModel;
    private VideoOverlayTracker _tracker;
    
    /**
     * True only until the first onReady, so a video that doesn't play in context starts by itself
     * once and not after every later re-prepare.
     */
    private boolean _isFirstTimeBeingReady = true;
    /**
     * Set on every resume so that the next play from the toggle reports start events before its
     * resume event; cleared once that happens or when onReady starts playback.
     */
    private boolean _needsAnalyticsStartEvent = false;
    /**
     * Set when onFinishedPlaying has reported a stop, so onDestroy does not report a second one.
     */
    private boolean _stopTracked = false;

    private final boolean _immersiveModeEnabled;

    /**
     * In fullscreen mode the fullscreen button means leaving, so it just finishes the activity.
     */
    private Signal.Handler<Void> _fullscreenButtonClickedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void s) {
            finish();
        }
    };
    
    /**
     * Subscribed in onCreate and removed in onDestroy.
     */
    private final Signal.Handler<Object> _isPlayingChangedHandler = new Signal.Handler<Object>() {
        @Override
        public void onDispatch(Object sender)
        {
            // Ignores a dispatch whose payload is this activity's video view. Any other change to
            // not-playing closes the video and leaves the activity.
            if (sender != _videoView)
            {
                if (!_videoViewModel.isPlaying())
                {
                    _videoView.close();
                    finish();
                }
            }
        }
    };

    /**
     * Any state other than PLAYING or PAUSED is rejected with an exception.
     */
    private final Signal.Handler<IPlayable.PlayState> _togglePlayButtonClickedHandler = new Signal.Handler<IPlayable.PlayState>() {
        @Override
        public void onDispatch(IPlayable.PlayState s)
        {
            if (s == IPlayable.PlayState.PLAYING)
            {
                // First play after a resume: report the start and video-start events once, then
                // the resume event below as for every play.
                if (_needsAnalyticsStartEvent)
                {
                    _needsAnalyticsStartEvent = false;
                    _tracker.trackStart(false);
                    _tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
                }
                _tracker.trackVideoResume(_videoView.getProgress());
                _videoView.play();
            }
            else if (s == IPlayable.PlayState.PAUSED)
            {
                _tracker.trackVideoPause(_videoView.getProgress());
                _videoView.pause();    
            }
            else
            {
                throw new IllegalArgumentException("Unexpected play state: " + s);
            }
        }
    };

    public FullscreenVideoActivity() 
    {
        // Injection has to come first, since the next line reads _deviceUtils, which is still null
        // before it.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _immersiveModeEnabled = _deviceUtils.isImmersiveModeEnabled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The overlay to show is taken from the shared model rather than from the intent; without
        // one the activity cannot run.
        _videoViewModel = _folioViewModel.getFullscreenVideoOverlay();

        if (_videoViewModel == null) {
            throw new IllegalStateException("View model did not contain the video overlay");
        }
        
        _tracker = _videoViewModel.getTracker();

        _videoViewModel.getIsPlayingChangedSignal().add(_isPlayingChangedHandler);
        final VideoOverlay overlay = _videoViewModel.model;

        setContentView(R.layout.activity_fullscreen_video);

        _videoView = (CustomVideoView) findViewById(R.id.videoView);
        // The data URI comes from the overlay model; the three listeners route readiness, end and
        // errors back to this activity.
        _videoView.setDataUri(overlay.uri);
        _videoView.addOnReadyListener(this);
        _videoView.addOnFinishedListener(this);
        _videoView.addOnErrorListener(this);

        // Tapping the video shows or hides the controls only for overlays that allow pausing.
        _videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (_videoViewModel.model.allowPause)
                {
                    toggleControlVisibility();
                }
            }
        });

        _videoControls = (FullscreenCustomVideoControls) findViewById(R.id.fullscreenVideoControls);
        _videoControls.setCustomVideoView(_videoView);
        // Controls start hidden and appear on the first tap that toggleControlVisibility handles.
        _videoControls.setVisibility(View.INVISIBLE);
        _videoControls.setFullscreenState(CustomVideoControls.FullscreenState.YES);
        _videoControls.getFullscreenClickedSignal().add(_fullscreenButtonClickedHandler);
        _videoControls.getTogglePlayClickedSignal().add(_togglePlayButtonClickedHandler);

        // make sure we don't show a video that's at the end
        if (_videoViewModel.getSeekTime() == _videoViewModel.getFinishedSeekTime())
        {
            _videoViewModel.reset();
        }
    }

    @Override
    public void onReady()
    {
        // Called once the player is prepared, which happens after every onResume, so seeking and
        // placement are repeated each time.
        adjustVideoControlsPositionInImmersiveMode();
        int seekTime = _videoViewModel.getSeekTime();
        // Restores the saved position in both the player and the seek bar.
        _videoView.seekTo(seekTime, true);
        _videoControls.setSeekBarProgress(seekTime);

        // Starts playback when the model says it was playing, or on the first ready of a video
        // that does not play in context; for example, a fullscreen-only video returning from the
        // background with playing false stays paused.
        if (_videoViewModel.isPlaying() || (!_videoViewModel.model.playInContext && _isFirstTimeBeingReady))
        {
            _needsAnalyticsStartEvent = false;
            // A fullscreen-only video reports a fresh start, while an in-context video continuing
            // from the page reports a resume.
            if (!_videoViewModel.model.playInContext)
            {
                _tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
            }
            else
            {
                _tracker.trackVideoResume(_videoView.getProgress());
            }
            _videoView.play();     
        }
        _isFirstTimeBeingReady = false;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Rotation changes where the navigation bar sits, so the controls are placed again.
        adjustVideoControlsPositionInImmersiveMode();
    }

    @Override
    public void onFinishedPlaying()
    {
        _tracker.trackVideoStop(_videoView.getProgress());
        _stopTracked = true;
        // Records the end position so onCreate can tell a finished video and reset it instead of
        // opening at its end.
        _videoViewModel.setFinishedSeekTime(_videoView.getProgress());
        _videoViewModel.reset();
        finish();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // State is saved only when prepared; NO writes values without notifying listeners, which
        // onDestroy does later when finishing.
        if (_videoView.isPrepared())
        {
            _videoViewModel.setSeekTime(_videoView.getProgress(), _videoView, ContentViewModel.DispatchChange.NO);
            // A plain pause (the app leaving the foreground) stores not playing; during a
            // configuration change or finish the real state is kept so playback continues
            // afterwards.
            if (!isChangingConfigurations() && !isFinishing())
            {
                _videoViewModel.setPlaying(false, _videoView, ContentViewModel.DispatchChange.NO);
            }
            else
            {
                _videoViewModel.setPlaying(_videoView.getState() == CustomVideoView.State.PLAYING, _videoView,
                        ContentViewModel.DispatchChange.NO);
            }
        }

        if (_videoView.getState() == CustomVideoView.State.PLAYING)
        {
            _tracker.trackVideoPause(_videoView.getProgress());
            _videoView.pause();
        }
        
        // Releases the player; onResume prepares it again, which leads to another onReady.
        _videoView.unprepare();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        _needsAnalyticsStartEvent = true;
        _videoView.prepare();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        _videoViewModel.getIsPlayingChangedSignal().remove(_isPlayingChangedHandler);
        // Only a real finish re-sets the current values with DispatchChange.YES so listeners learn
        // the final state; a configuration change skips this.
        if (isFinishing())
        {
            _videoViewModel.setPlaying(_videoViewModel.isPlaying(), _videoView, ContentViewModel.DispatchChange.YES);
            _videoViewModel.setSeekTime(_videoViewModel.getSeekTime(), _videoView, ContentViewModel.DispatchChange.YES);
            // In-context videos report no stop here, and a stop already sent by onFinishedPlaying
            // is not sent twice.
            if (!_videoViewModel.model.playInContext && !_stopTracked)
            {
                _tracker.trackVideoStop(_videoView.getProgress());
            }
        }
        _videoView.close();
    }

    @Override
    public void finish()
    {
        super.finish();
        // Zero animation resources turn off the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // A new intent rebuilds the activity so onCreate reads the model's current overlay again.
        recreate();
    }

    @Override
    public void onError(MediaPlayer mp, int what, int extra)
    {
        DpsLog.e(DpsLogCategory.VIDEO, "An error occured while rendering fullscreen video (what=%d, extra=%d).", what, extra);
        // An error is handled as the end of playback: stop is tracked, the model is reset and the
        // activity finishes.
        this.onFinishedPlaying();
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // While the controls are visible, a finger down pauses their auto-hide timer and lifting
        // it restarts the timer; the event is still dispatched normally first.
        boolean returnValue = super.dispatchTouchEvent(ev);
        if (_videoControls.getVisibility() == View.VISIBLE)
        {
            if (ev.getAction() == MotionEvent.ACTION_DOWN)
            {
                _videoControls.setHideTimerEnabled(false);
            }
            else if (ev.getAction() == MotionEvent.ACTION_UP)
            {
                _videoControls.setHideTimerEnabled(true);
            }
        }
        return returnValue;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a stop caused by leaving to the background is reported here; rotations and finishes
        // are reported elsewhere.
        if (!isChangingConfigurations() && !isFinishing())
        {
            _tracker.trackVideoStop(_videoView.getProgress());
        }
         
    }

    private void toggleControlVisibility()
    {
        // Every toggle reports trackStart(false), whether the controls are being shown or hidden.
        _tracker.trackStart(false);
        if (_videoControls.getVisibility() == View.VISIBLE) {
            _videoControls.setHideTimerEnabled(false);
            _videoControls.setVisibility(View.INVISIBLE);
        } else {
            _videoControls.setVisibility(View.VISIBLE);
            _videoControls.setHideTimerEnabled(true);
        }
    }

    @SuppressLint("NewApi")
    private void adjustVideoControlsPositionInImmersiveMode()
    {
        // In immersive mode the controls are pinned above the navigation bar using the full
        // display height; for example, a 1920-pixel display, 120-pixel controls and a 144-pixel
        // bar give a top margin of 1920 - 120 - 144 = 1656.
        if (_immersiveModeEnabled)
        {
            Point realSize = new Point();
            getWindowManager().getDefaultDisplay().getRealSize(realSize);
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, _videoControls.getHeight());
            layoutParams.topMargin = realSize.y - _videoControls.getHeight() - _deviceUtils.getSoftNavigationBarHeight();
            _videoControls.setLayoutParams(layoutParams);
        }
    }
}
