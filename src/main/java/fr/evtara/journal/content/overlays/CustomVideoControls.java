/*
 * A video control bar overlay with a play/pause button, a fullscreen button and a seek bar. It
 * listens to an attached CustomVideoView for readiness, progress and play-state changes and
 * updates these widgets to match. Button presses become signals that other code subscribes to;
 * they do not drive the video directly. Seeking is the exception: dragging the seek bar pauses,
 * seeks and resumes the video view itself. Each interaction restarts a timer that hides the
 * overlay after four seconds.
 */
package fr.evtara.journal.content.overlays;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.content.delegates.IPlayable;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;

import javax.inject.Inject;

public class CustomVideoControls extends FrameLayout implements SeekBar.OnSeekBarChangeListener,
        CustomVideoView.OnPlayStateChangeListener, CustomVideoView.OnProgressListener, CustomVideoView.OnReadyListener {

    protected CustomVideoView _videoView;
    /**
     * Position to restore once the duration is known. A progress set earlier is clamped by the
     * seek bar's default maximum, so onReady reapplies it after setMax.
     */
    private int _seekToWhenReady = 0;
    /**
     * Remembers across one drag whether playback should resume when the touch ends.
     */
    private boolean _wasPlaying;

    @Inject
    SignalFactory _signalFactory;

    private Runnable _hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.INVISIBLE);
        }
    };

    private final ImageButton _togglePlayButton;
    private final ImageButton _fullscreenButton;
    private final SeekBar _seekBar;

    private final SignalFactory.SignalImpl<IPlayable.PlayState> _togglePlayClickedSignal;
    private final SignalFactory.SignalImpl<Void> _fullscreenClickedSignal;

    public CustomVideoControls(final Context context, AttributeSet attrs) {
        super(context, attrs);

        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);

        // Must follow the inject call above, because _signalFactory is null until the object graph
        // fills it.
        _togglePlayClickedSignal = _signalFactory.createSignal();
        _fullscreenClickedSignal = _signalFactory.createSignal();

        inflate(getContext(), R.layout.custom_video_controls, this);

        _togglePlayButton = (ImageButton) findViewById(R.id.custom_video_controls_toggle_play);
        _togglePlayButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (_videoView != null) {
                    // The signal carries the state being requested, the opposite of the current
                    // one, e.g. PAUSED while playing; listeners decide what to do with it.
                    if (_videoView.isPlaying())
                        _togglePlayClickedSignal.dispatch(IPlayable.PlayState.PAUSED);
                    else
                        _togglePlayClickedSignal.dispatch(IPlayable.PlayState.PLAYING);

                    setHideTimerEnabled(true);
                }
            }
        });

        _fullscreenButton = (ImageButton) findViewById(R.id.custom_video_controls_fullscreen_button);
        _fullscreenButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                _fullscreenClickedSignal.dispatch(null);
                setHideTimerEnabled(true);
            }
        });

        _seekBar = (SeekBar) findViewById(R.id.custom_video_controls_seek_bar);
        _seekBar.setOnSeekBarChangeListener(this);
    }

    public void setCustomVideoView(CustomVideoView customVideoView) {
        // Detach from the previous view so its callbacks stop updating this bar after a swap.
        if (_videoView != null) {
            _videoView.removeOnReadyListener(this);
            _videoView.removeOnProgressListener(this);
            _videoView.removeOnPlayStateChangeListener(this);
        }

        _videoView = customVideoView;
        _videoView.addOnReadyListener(this);
        _videoView.addOnProgressListener(this);
        _videoView.addOnPlayStateChangeListener(this);
    }
    
    public int getSeekBarProgress() {
    	return _seekBar.getProgress();
	}
    
    public void setSeekBarProgress(int position) {
    	_seekToWhenReady = position;
    	_seekBar.setProgress(position);
	}

    public void setHideTimerEnabled(boolean enable) {
        // Does nothing while hidden, so a hidden overlay never arms or cancels the timer. Removing
        // first restarts the countdown instead of queueing a second hide.
        if (getVisibility() == View.VISIBLE) {
            if (enable) {
                removeCallbacks(_hideControlsRunnable);
                postDelayed(_hideControlsRunnable, 4000);
            }
            else {
                removeCallbacks(_hideControlsRunnable);
            }
        }
    }

    void setFullscreenState(FullscreenState state) {
        if (state == null) {
            throw new IllegalArgumentException("State must be non-null!");
        }

        if (state == FullscreenState.YES) {
            // YES shows the exit-fullscreen icon, NO the enter icon.
            _fullscreenButton.setImageDrawable(getResources().getDrawable(R.drawable.fullscreen_backward));
        }
        else {
            _fullscreenButton.setImageDrawable(getResources().getDrawable(R.drawable.fullscreen));
        }
    }

    Signal<IPlayable.PlayState> getTogglePlayClickedSignal() {
        return _togglePlayClickedSignal;
    }

    Signal<Void> getFullscreenClickedSignal() {
        return _fullscreenClickedSignal;
    }

    public void onReady() {
        if (_videoView != null) {
            // The bar's range becomes the video duration, matching the millisecond times from
            // onProgress.
            _seekBar.setMax(_videoView.getDuration());
            _seekBar.setProgress(_seekToWhenReady);
        }
    }

    public void onProgress(int timeInMillis) {
        _seekBar.setProgress(timeInMillis);
    }

    /**
     * The icon shows the action a press would take: pause while playing, play otherwise.
     */
    public void onPlayStateChange(Playing state) {
        final Resources res = getResources();
        if (state == Playing.YES) {
            _togglePlayButton.setImageDrawable(res.getDrawable(R.drawable.pause));
        }
        else {
            _togglePlayButton.setImageDrawable(res.getDrawable(R.drawable.play));
        }
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser filters out changes made by onProgress and setSeekBarProgress. Without it,
        // those changes would seek the video to where it already is, in a loop.
        if (_videoView != null && fromUser) {
            _videoView.seekTo(_seekBar.getProgress(), true);
            setHideTimerEnabled(true);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        if (_videoView != null) {
            // Only a playing video is marked for resuming; the flag is cleared in
            // onStopTrackingTouch.
            if (_videoView.getState() == CustomVideoView.State.PLAYING) {
                _wasPlaying = true;
            }

            _videoView.pause();
        }
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        if (_videoView != null) {
            if (_wasPlaying) {
                _videoView.play();
            }

            _wasPlaying = false;
        }
    }

    public enum FullscreenState { YES, NO };
}
