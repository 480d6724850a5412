package fr.evtara.journal.content.overlays;

import static android.media.AudioManager.STREAM_MUSIC;
import static fr.evtara.journal.content.overlays.CustomVideoView.State.PLAYING;
import static fr.evtara.journal.content.overlays.CustomVideoView.State.PREPARING;
import static fr.evtara.journal.content.overlays.CustomVideoView.State.READY;
import static fr.evtara.journal.content.overlays.CustomVideoView.State.UNPREPARED;
import static fr.evtara.journal.debug.log.DpsLogCategory.AUDIO;
import static fr.evtara.journal.debug.log.DpsLogCategory.VIDEO;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * A replacement for Android's VideoView that works around bugs and issues seen
 * in the original.
 */
public class CustomVideoView extends ViewGroup implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        TextureView.SurfaceTextureListener {

    /**
     * Called each time a prepare completes, after the state becomes READY and before any pending
     * play starts.
     */
    public interface OnReadyListener {

        public void onReady();

    }

    /**
     * Called from onCompletion() whether or not the view is still prepared.
     */
    public interface OnFinishedListener {

        public void onFinishedPlaying();

    }

    public interface OnProgressListener {

        /**
         * Position in milliseconds. It is sent every 300 ms while playing, and also after a seek,
         * a prepare and an unprepare.
         */
        public void onProgress(int currentMilliseconds);

    }

    public interface OnErrorListener {

        /**
         * Receives the MediaPlayer's what and extra codes unchanged.
         */
        public void onError(MediaPlayer mediaPlayer, int what, int extra);

    }

    /**
     * UNPREPARED has no player. PREPARING waits for a surface and then for prepareAsync. READY is
     * prepared but paused or finished. Only PLAYING counts as playing.
     */
    public enum State {
        UNPREPARED, 
        PREPARING, 

        READY, 

        PLAYING,
    }
    public interface OnPlayStateChangeListener {
        public enum Playing {
            YES, NO
        }

        /**
         * Sent only when entering or leaving PLAYING, and before _state changes, so getState()
         * inside a listener still returns the old state.
         */
        public void onPlayStateChange(Playing isPlaying);

    }

    // INSTANCE FIELDS
    private MediaPlayer _mediaPlayer = null;
    private TextureView _textureView = null;
    private Surface _surface = null;
    private Uri _dataUri = null;
    private Dimension _size = null;
    private State _state = null;
    /**
     * Last known position in milliseconds. While unprepared, this is where onPrepared() will seek
     * to.
     */
    private int _seekProgress = 0;
    /**
     * Set by play() before preparation finishes, cleared by pause(), and consumed once by
     * onPrepared().
     */
    private AtomicBoolean _needsPlayOnPrepared = new AtomicBoolean(false);
    private Dimension _videoDimensions = null;
    /**
     * Cached by getDuration() so the value survives unprepare().
     */
    private int _videoDuration = 0;

    /**
     * Used as a placeholder when we're replacing a video's surface. We draw the
     * last-seen screen of the video until the replacement video is ready to be
     * drawn.
     */
    private Bitmap _screenshot = null;
    /**
     * Reused for every screenshot draw instead of allocating a Rect per frame.
     */
    private final Rect _screenshotCanvasRect = new Rect(0, 0, 0, 0);

    @Inject
    SignalFactory _signalFactory;
    private final SignalFactory.SignalImpl<CustomVideoView> _creatingMediaPlayerSignal;

    @Inject
    MediaUtils _mediaUtils;

    private final List<OnReadyListener> _readyListeners;
    private final List<OnFinishedListener> _finishedListeners;
    private final List<OnProgressListener> _progressListeners;
    private final List<OnErrorListener> _errorListeners;
    private final List<OnPlayStateChangeListener> _playStateChangeListeners;

    // INSTANCE METHODS
    public CustomVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Must run before the injected fields are used in the next lines.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _creatingMediaPlayerSignal = _signalFactory.createSignal();

        _audioManager = _mediaUtils.getAudioManager();

        // Runs before the listener lists exist. No notification is sent because neither the old
        // null state nor UNPREPARED is PLAYING.
        setState(State.UNPREPARED);
        // Non-null defaults, so the getters return values even before the setters are called.
        _dataUri = Uri.parse("");
        _size = Dimension.NULL;

        _readyListeners = new ArrayList<OnReadyListener>();
        _finishedListeners = new ArrayList<OnFinishedListener>();
        _progressListeners = new ArrayList<OnProgressListener>();
        _errorListeners = new ArrayList<OnErrorListener>();
        _playStateChangeListeners = new ArrayList<OnPlayStateChangeListener>();
        // Taps on this view play no click sound.
        setSoundEffectsEnabled(false);
    }

    /**
     * Starts asynchronous preparation. The first call adds a TextureView, and the player is only
     * created once that view's surface is available.
     */
    public void prepare() {
        // Only prepare if we haven't already done so.
        if (_state != UNPREPARED) {
            return;
        }

        setState(PREPARING);
        if (_textureView == null) {
            FrameLayout.LayoutParams viewLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            _textureView = new TextureView(getContext());
            _textureView.setLayoutParams(viewLayoutParams);
            _textureView.setSurfaceTextureListener(this);

            /**
             * Have to scale X by a tiny amount or the video freezes on some
             * devices.
             */
            _textureView.setScaleX(1.00001f);

            addView(_textureView);
        } else {
            // Re-prepare with an existing view. If its SurfaceTexture is still null,
            // createMediaPlayer() does nothing and onSurfaceTextureAvailable() creates the player
            // instead.
            createMediaPlayer(_textureView.getSurfaceTexture());
        }
    }

    /**
     * Places the VideoView into an un-prepared state, requiring the video to be
     * re-prepared before any interaction.
     */
    public void unprepare() {
        if (_state == PLAYING) {
            pause();
        }
        // Stores the current position into _seekProgress before the player is released, so
        // onPrepared() can seek back to it.
        updateProgress();
        if (_mediaPlayer != null) {
            // The last frame is drawn by dispatchDraw() until the next prepare completes or
            // playback starts.
            if (Build.VERSION.SDK_INT > 17 && _textureView.isAvailable()) {
                try {
                    _screenshot = _textureView.getBitmap();
                } catch (Throwable t) {
                    DpsLog.e(VIDEO, t, "Failed to generate a video snapshot. This may result in a black screen.");
                }
            }
            _mediaPlayer.release();
            _mediaPlayer = null;
        }

        setState(UNPREPARED);
    }

    /**
     * Releases all resources held by this class. (Similar to Activity's
     * onDestroy() life-cycle event.)
     */
    public void close() {
        pause();
        if (_mediaPlayer != null) {
            if (_state != UNPREPARED) {
                _mediaPlayer.release();
            }
            _mediaPlayer = null;
        }
        if (_surface != null) {
            _surface.release();
            _surface = null;
        }
        if (_screenshot != null) {
            _screenshot.recycle();
            _screenshot = null;
        }
        if (_textureView != null) {
            _textureView.setKeepScreenOn(false);
            // Removing the view means the next prepare() builds a new TextureView and waits for
            // its surface.
            removeView(_textureView);
            _textureView = null;
        }

        setState(UNPREPARED);
    }

    /**
     * Starts the playing of the video, once the video has been prepared. If the
     * video is not prepared, this method will trigger the video to be prepared,
     * and then begin playing once the video has been prepared.
     */
    public void play() {
        if (!isPrepared()) {
            _needsPlayOnPrepared.set(true);
            // While PREPARING the pending flag is enough, because onPrepared() will call play()
            // itself. Returning here also skips keep-screen-on and the progress updates.
            if (_state != UNPREPARED) {
                return;
            }
            // prepare() creates _textureView when it is missing, so the lines after this branch
            // can use it.
            prepare();
            // A prepare that failed has told the error listeners and left the view unprepared.
            if (_state == UNPREPARED) {
                return;
            }
        } else {
            // Returning early keeps a second progress-update chain from starting.
            if (_state == PLAYING) {
                return;
            }

            // Don't hold onto the screen shot any longer.
            if (_screenshot != null) {
                _screenshot.recycle();
                _screenshot = null;
            }

            // Focus is requested only for media with an audio track, and only once until pause()
            // gives it up.
            if (!_hasDeviceAudioFocus && _shouldRequestAudioFocus) {
                // Kindly request audio focus from the system.
                int focusRequest = _audioManager
                        .requestAudioFocus(_onAudioFocusChangeListener, STREAM_MUSIC,
                                AudioManager.AUDIOFOCUS_GAIN);
                if (focusRequest == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    _hasDeviceAudioFocus = true;
                } else {
                    DpsLog.e(AUDIO, "Request for audio focus refused. %s", _dataUri);
                }

                // Just in case audio was ducked.
                _mediaPlayer.setVolume(1.0f, 1.0f);
            } else {
                DpsLog.i(AUDIO,
                        "Audio focus NOT requested. Either we already have audio focus (%s) or the video does not have an audio track (%s). %s",
                        _hasDeviceAudioFocus, _shouldRequestAudioFocus, _dataUri);
            }
            // A refused focus request is only logged; playback starts anyway.
            _mediaPlayer.start();
            setState(PLAYING);
        }
        _textureView.setKeepScreenOn(true);
        // Starts the progress loop. sendProgressUpdate() keeps rescheduling it every 300 ms only
        // while the state is PLAYING.
        postDelayed(_progressUpdate, 300);
    }

    /**
     * Pauses the video, if it is playing.
     */
    public void pause() {
        // Cancels a play that was requested before preparation finished.
        _needsPlayOnPrepared.set(false);
        if (_state == PLAYING && _mediaPlayer != null) {
            _mediaPlayer.pause();
            _textureView.setKeepScreenOn(false);
            setState(READY);
        }
        // Focus is abandoned on every pause of a video with audio, even when nothing was playing.
        if (_shouldRequestAudioFocus) {
            // Release our claim on audio focus.
            int abandonFocusResponse = _audioManager.abandonAudioFocus(_onAudioFocusChangeListener);
            // The flag is cleared only when abandoning succeeds. After a failed abandon, play()
            // does not request focus again.
            if (_hasDeviceAudioFocus) {
                switch (abandonFocusResponse) {
                case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                    DpsLog.e(AUDIO, "Unable to abandon audio focus. %s", _dataUri);
                    break;
                case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                    DpsLog.v(AUDIO, "Just abandoned audio focus. %s", _dataUri);
                    _hasDeviceAudioFocus = false;
                    break;
                default:
                    DpsLog.e(AUDIO, "Unexpected abandonAudioFocus response: %d. %s",
                            abandonFocusResponse, _dataUri);
                    break;
                }
            }
        }
    }

    public void seekTo(int milliseconds, boolean prepareIfUnprepared) {
        // Stored before any check so that an unprepared view seeks here in onPrepared().
        _seekProgress = milliseconds;

        if (!isPrepared()) {
            if (_state == UNPREPARED && prepareIfUnprepared) {
                prepare();
            }

            // Can't seek until we've been prepared. Save the seek location for
            // onPrepared() to use.

            // We need to return here instead of a check for _mediaPlayer == null
            // This is because in the PREPARING state there is an async process
            // in progress to set the media player (_mediaPlayer is still null at this point)
            return;
        }
        _mediaPlayer.seekTo(milliseconds);
        // Pushes the new position to progress listeners without waiting for the next 300 ms tick.
        post(_progressUpdate);
    }

    public void addOnReadyListener(OnReadyListener onReadyListener) {
        _readyListeners.add(onReadyListener);
    }

    public void addOnFinishedListener(OnFinishedListener onFinishedListener) {
        _finishedListeners.add(onFinishedListener);
    }

    public void addOnProgressListener(OnProgressListener onProgressListener) {
        _progressListeners.add(onProgressListener);
    }

    public void addOnErrorListener(OnErrorListener onErrorListener) {
        _errorListeners.add(onErrorListener);
    }

    public void addOnPlayStateChangeListener(OnPlayStateChangeListener onPlayStateChangeListener) {
        _playStateChangeListeners.add(onPlayStateChangeListener);
    }

    public void removeOnReadyListener(OnReadyListener onReadyListener) {
        _readyListeners.remove(onReadyListener);
    }

    public void removeOnProgressListener(OnProgressListener onProgressListener) {
        _progressListeners.remove(onProgressListener);
    }

    public void removeOnPlayStateChangeListener(OnPlayStateChangeListener onPlayStateChangeListener) {
        _playStateChangeListeners.remove(onPlayStateChangeListener);
    }

    public int getProgress() {
        // Before preparation this is the saved seek position, so callers see where playback will
        // resume.
        if (!isPrepared() || _mediaPlayer == null)
            return _seekProgress;

        return _mediaPlayer.getCurrentPosition();
    }

    public Uri getDataUri() {
        return _dataUri;
    }

    public Dimension getDisplayedVideoSize() {
        return _size;
    }

    public State getState() {
        return _state;
    }

    /**
     * Returns the video's duration, in milliseconds. If the video is not
     * prepared, returns the last known duration (0 if the video has never been
     * prepared), because this value is only known after preparation is
     * complete.
     */
    public int getDuration() {
        if (isPrepared()) {
            _videoDuration = _mediaPlayer.getDuration();
        }
        return _videoDuration;
    }

    public void setDataUri(Uri dataUri) {
        _dataUri = dataUri;
    }

    public void setSize(Dimension newSize) {
        _size = newSize;
    }

    public boolean isPrepared() {
        // Only READY and PLAYING count as prepared.
        return !(_state == UNPREPARED || _state == PREPARING);
    }

    public boolean isPlaying() {
        // Also true while a play request waits for preparation to finish.
        return _state == PLAYING || _needsPlayOnPrepared.get();
    }

    Signal<CustomVideoView> getCreatingMediaPlayerSignal() {
        return _creatingMediaPlayerSignal;
    }

    // PROGRESS EVENTS
    private void sendProgressUpdate() {
        // Writes the position back into _seekProgress, so it survives an unprepare.
        updateProgress();
        if (_state == PLAYING) {
            postDelayed(_progressUpdate, 300);
        }
    }

    private Runnable _progressUpdate = new Runnable() {

        @Override
        public void run() {
            sendProgressUpdate();
        }

    };

    private void updateProgress() {
        _seekProgress = getProgress();
        for (OnProgressListener progressListener : _progressListeners) {
            progressListener.onProgress(_seekProgress);
        }
    }

    // CALLBACK-HANDLING METHODS
    /**
     * Called when the media file is ready for playback.
     *
     * @param mp the MediaPlayer that is ready for playback
     */
    @SuppressLint("NewApi")
    @Override
    public void onPrepared(MediaPlayer mp) {
        // If we're not in the process of preparing, then we must've been
        // unprepared. Kill this preparation.
        if (_state == UNPREPARED) {
            return;
        }

        // A screenshot is only present when this is a re-prepare after unprepare().
        boolean needToScaleSurface = _screenshot != null;
        // Get rid of the screenshot - we're ready to render again.
        if (needToScaleSurface) {
            _screenshot.recycle();
            _screenshot = null;
        }

        // Seek to where we were if we're re-preparing.
        _mediaPlayer.seekTo(_seekProgress);
        post(_progressUpdate);

        // Some older implementations of Android don't resize their surfaces
        // properly after switching to a new media source on the same
        // MediaPlayer.
        if (needToScaleSurface && Build.VERSION.SDK_INT < 21) {
            _textureView.setVisibility(INVISIBLE);
            _textureView.setVisibility(VISIBLE);
        }

        if (Build.VERSION.SDK_INT > 15) {
            // TrackInfo is read only on API 16 and above.
            MediaPlayer.TrackInfo[] trackInfo = _mediaPlayer.getTrackInfo();
            for (MediaPlayer.TrackInfo track : trackInfo) {
                if (track.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    // One audio track is enough. Nothing here sets the flag back to false.
                    _shouldRequestAudioFocus = true;
                    break;
                }
            }
        } else {
            // We can't tell if we've got an audio track, so play it safe and
            // attempt to acquire audio focus for all videos.
            _shouldRequestAudioFocus = true;
        }

        // READY must be set before the listeners run and before play(), which only starts playback
        // when isPrepared() is true.
        setState(READY);
        for (OnReadyListener listener : _readyListeners) {
            listener.onReady();
        }

        // getAndSet clears the flag so the deferred play runs only once. The else branch also
        // checks PLAYING because a ready listener may already have called play().
        if (_needsPlayOnPrepared.getAndSet(false)) {
            play();
        }
        else if(_state != PLAYING && Build.VERSION.SDK_INT >= 21) {
            // On API 21+, briefly start and pause the freshly prepared player.
            _mediaPlayer.start();
            _mediaPlayer.pause();
        }

        // The video size is known now, so the next measure and layout fit the TextureView to it.
        _videoDimensions = null;
        requestLayout();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        for (OnErrorListener errorListener : _errorListeners) {
            errorListener.onError(mp, what, extra);
        }

        // Return true so Android trusts us to handle this error (instead of
        // potentially attempting to run an OnCompletionListener).
        return true;
    }

    /**
     * Returns the state to {@link CustomVideoView.State#READY} then calls all
     * OnFinishedListeners to notify those listeners the movie has finished.
     *
     * @param mp the MediaPlayer that is done playing
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // An unprepared view stays UNPREPARED. Finished listeners are called either way.
        if (isPrepared()) {
            _textureView.setKeepScreenOn(false);
            setState(READY);
        }

        for (OnFinishedListener finishedListener : _finishedListeners) {
            finishedListener.onFinishedPlaying();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Fires when the TextureView added by prepare() first gets a surface.
        createMediaPlayer(surface);
    }

    private void createMediaPlayer(SurfaceTexture surface) {
        try {
            // A surface may arrive after unprepare() or close(), and then no player is created. A
            // null surface leaves creation to onSurfaceTextureAvailable().
            if (_state != UNPREPARED && surface != null) {
                // Listeners hear about the new player before it is constructed.
                _creatingMediaPlayerSignal.dispatch(this);

                _mediaPlayer = new MediaPlayer();
                _mediaPlayer.setOnCompletionListener(this);
                _mediaPlayer.setOnErrorListener(this);
                _mediaPlayer.setOnPreparedListener(this);
                // Uses the URI set at this moment. A later setDataUri() call applies only to the
                // next prepare.
                _mediaPlayer.setDataSource(getContext(), _dataUri);
                if (_surface != null) {
                    _surface.release();
                }
                _surface = new Surface(surface);
                _mediaPlayer.setSurface(_surface);
                _mediaPlayer.setAudioStreamType(STREAM_MUSIC);

                // onPrepared() runs when this completes, and the state stays PREPARING until then.
                _mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            DpsLog.e(VIDEO, e, "Exception thrown while preparing MediaPlayer. %s", _dataUri);
            onError(_mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            if (_mediaPlayer != null) {
                _mediaPlayer.release();
                _mediaPlayer = null;
            }
            _needsPlayOnPrepared.set(false);
            setState(UNPREPARED);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // On devices below API 17, we may need to refresh the
        // surface so the video shows again.
        if (_textureView != null && Build.VERSION.SDK_INT < 17) {
            if (_textureView.getVisibility() == View.VISIBLE) {
                _textureView.setVisibility(View.INVISIBLE);
                _textureView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private void setState(State newState) {
        // A repeated state sends no play-state notification.
        if (_state == newState) {
            return;
        }

        if (newState == PLAYING) {
            notifyOfPlayStateChange(OnPlayStateChangeListener.Playing.YES);
        } else if (_state == PLAYING) {
            notifyOfPlayStateChange(OnPlayStateChangeListener.Playing.NO);
        }
        _state = newState;
    }

    private void notifyOfPlayStateChange(OnPlayStateChangeListener.Playing isPlaying) {
        for (OnPlayStateChangeListener listener : _playStateChangeListeners) {
            listener.onPlayStateChange(isPlaying);
        }
    }

    private Dimension getScaledVideoDimensions() {
        // Read from the prepared player and cached until the next prepare completes. If no video
        // was ever prepared it stays null, and the TextureView fills the whole view.
        if (_videoDimensions == null) {
            if (isPrepared()) {
                _videoDimensions = new Dimension(_mediaPlayer.getVideoWidth(),
                        _mediaPlayer.getVideoHeight());
            }
        }

        if (_videoDimensions != null) {
            float parentWidth = getMeasuredWidth();
            float parentHeight = getMeasuredHeight();
            // Returns null before the first measure pass, so callers fall back to the full size.
            if (parentWidth <= 0 || parentHeight <= 0) {
                return null;
            }

            // Scale the video to be either as big as possible, or as small as
            // possible (whichever doesn't violate the other condition, when
            // scaled).
            float scale = Math.min(parentWidth / _videoDimensions.width,
                    parentHeight / _videoDimensions.height);
            // Example: a 1080x1920 view and a 1920x1080 video give scale = min(0.5625, 1.78) =
            // 0.5625, so the video becomes 1080x608 (607.5 rounded).
            int newWidth = Math.round(_videoDimensions.width * scale);
            int newHeight = Math.round(_videoDimensions.height * scale);

            return new Dimension(newWidth, newHeight);
        }

        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are used and the measure-spec modes are ignored, so this view always
        // takes all the space offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Let the layout stretch to fill the parent's bounds.
        setMeasuredDimension(width, height);

        // Scale the video proportionately to the dimensions given to us.
        if (_textureView != null) {
            Dimension scaledVideoDimensions = getScaledVideoDimensions();
            if (scaledVideoDimensions == null) {
                _textureView.measure(width, height);
            } else {
                _textureView.measure(scaledVideoDimensions.width, scaledVideoDimensions.height);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (_textureView != null) {
            Dimension scaledVideoDimensions = getScaledVideoDimensions();
            if (scaledVideoDimensions == null) {
                _textureView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
            } else {
                // Center the video in the parent view.
                int leftOffset = Math.round((getMeasuredWidth() - scaledVideoDimensions.width) / 2);
                // Integer division truncates before Math.round runs. In the example above, top =
                // (1920 - 608) / 2 = 656 and left = 0.
                int topOffset = Math.round((getMeasuredHeight() - scaledVideoDimensions.height) / 2);
                int rightOffset = leftOffset + scaledVideoDimensions.width;
                int bottomOffset = topOffset + scaledVideoDimensions.height;
                _textureView.layout(leftOffset, topOffset, rightOffset, bottomOffset);
            }
        }
    }

    /**
     * Overridden to draw the placeholder screenshot over the children while
     * the video is being re-prepared.
     *
     * @param canvas Canvas to draw upon
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the screenshot covers the TextureView. The rectangle matches
        // the TextureView's bounds from onLayout().
        super.dispatchDraw(canvas);
        if (_screenshot != null) {
            int parentWidth = getMeasuredWidth();
            int parentHeight = getMeasuredHeight();

            Dimension scaledVideoDimensions = getScaledVideoDimensions();

            if (scaledVideoDimensions == null) {
                _screenshotCanvasRect.set(0, 0, parentWidth, parentHeight);
            } else {
                // Center the screenshot in the parent view.
                int leftOffset = Math.round((parentWidth - scaledVideoDimensions.width) / 2);
                int topOffset = Math.round((parentHeight - scaledVideoDimensions.height) / 2);
                int rightOffset = leftOffset + scaledVideoDimensions.width;
                int bottomOffset = topOffset + scaledVideoDimensions.height;
                _screenshotCanvasRect.set(leftOffset, topOffset, rightOffset, bottomOffset);
            }
            canvas.drawBitmap(_screenshot, null, _screenshotCanvasRect, null);
        }
    }

    private final AudioManager _audioManager;
    /**
     * Set in onPrepared() when the video has an audio track, and always below API 16.
     */
    private boolean _shouldRequestAudioFocus;
    /**
     * True only between a granted request in play() and a successful abandon in pause().
     */
    private boolean _hasDeviceAudioFocus = false;

    private AudioManager.OnAudioFocusChangeListener _onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
            // Regaining focus only restores the volume; it does not resume playback.
            case AudioManager.AUDIOFOCUS_GAIN:
                DpsLog.d(AUDIO, "Gained audio focus. Restoring the audio volume back to normal. %s", _dataUri);

                if (_mediaPlayer != null) {
                    _mediaPlayer.setVolume(1.0f, 1.0f);
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                DpsLog.d(AUDIO, "Permanently lost audio focus. Pausing the video. %s", _dataUri);
                // pause() also abandons focus, which ends further callbacks to this listener.
                pause();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                DpsLog.d(AUDIO, "Temporarily lost audio focus. Pausing the video. %s", _dataUri);
                pause();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                DpsLog.d(AUDIO, "Temporarily lost audio focus. Decreasing the audio volume until focus is restored. %s", _dataUri);

                if (_mediaPlayer != null) {
                    // Ducks to 20% volume. play() and AUDIOFOCUS_GAIN set it back to full.
                    _mediaPlayer.setVolume(0.2f, 0.2f);
                }
                break;

            default:
                DpsLog.v(AUDIO, "Unhandled audio focus change %d - %s", focusChange, _dataUri);
                break;
            }
        }
    };

}
