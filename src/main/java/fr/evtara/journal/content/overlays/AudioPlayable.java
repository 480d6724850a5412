/*
 * Plays one audio overlay through a MediaPlayer that is created only when needed, driven by the
 * IPlayable delegate built in the constructor. Calls to play, pause, reset and release must come
 * on the main thread. play creates the player and prepares it asynchronously, and onPrepared
 * starts it only if the delegate is still PLAYING. The delegate, the MediaPlayer callbacks and a
 * self-reposting progress runnable all share the position, duration, audio focus and
 * prepared-state fields, and the runnable reports to an optional ProgressListener. Overlay
 * actions, playback completion and focus changes all go back through the same delegate.
 */
package fr.evtara.journal.content.overlays;

import android.media.AudioManager;
import android.media.MediaPlayer;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.analytics.overlays.OverlayTracker;
import fr.evtara.journal.content.IPlayableContent;
import fr.evtara.journal.content.MediaPlaybackManager;
import fr.evtara.journal.content.delegates.ContentPlayDelegate;
import fr.evtara.journal.content.delegates.IPlayable;
import fr.evtara.journal.content.overlays.binding.IOverlayActionTarget;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.AudioOverlay;
import fr.evtara.journal.foliomodel.OnEventOverlayBinding;
import fr.evtara.journal.foliomodel.OverlayAction;
import fr.evtara.journal.foliomodel.PauseOverlayAction;
import fr.evtara.journal.foliomodel.StartOverlayAction;
import fr.evtara.journal.foliomodel.StopOverlayAction;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.utils.MediaUtils;
import fr.evtara.journal.utils.concurrent.CalledFromWrongThreadException;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

public class AudioPlayable implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, IPlayableContent, IOverlayActionTarget {

    /**
     * Null until play() first needs it, and null again after reset or release drop it.
     */
    private MediaPlayer _mediaPlayer = null;

    /**
     * Last known position in milliseconds. release saves the current position here and onPrepared
     * seeks to it, so playback resumes where it left off, while reset sets it back to 0.
     */
    private int _seekProgress = 0;
    /**
     * Duration in milliseconds, read once the player is prepared; it stays 0 before that.
     */
    private int _duration = 0;

    /**
     * Set only when a focus request was granted, so abandonFocus gives focus back at most once per
     * grant.
     */
    private boolean _hasDeviceAudioFocus = false;

    /**
     * Guards getCurrentPosition, setVolume and starting playback, because the player is prepared
     * asynchronously after play().
     */
    private boolean _isMediaPlayerPrepared = false;

    private ProgressListener _progressListener = null;

    // Milliseconds between progress updates; lowered in onPrepared depending on the pause asset count
    private int _progressUpdateInterval = 314;
    
    /**
     * Reports progress, then posts itself again after _progressUpdateInterval ms while the player
     * is playing. One post therefore starts a loop that ends by itself once playback stops or
     * pauses, or once the listener is set to null.
     */
    private final Runnable _progressRunnable = new Runnable() {
        
        @Override
        public void run() {
            boolean isPlaying = false;
            
            if (_progressListener != null) {
                if (_mediaPlayer != null && _isMediaPlayerPrepared) {
                    try {
                        isPlaying = _mediaPlayer.isPlaying();
                        _seekProgress = _mediaPlayer.getCurrentPosition();
                    } catch (IllegalStateException e) {
                        // Player is in invalid state
                    }
                    
                    _progressListener.onProgress(isPlaying, _seekProgress, _duration);
                    
                    if (isPlaying) {
                        _threadUtils.postOnUiThread(_progressRunnable, _progressUpdateInterval, true);
                    }
                } else {
                    // Without a prepared player it reports not playing with the last saved
                    // position, for example the position kept by release.
                    _progressListener.onProgress(false, _seekProgress, _duration);
                }
            }
            
            // Runs whether or not a listener is set; each run that finds no active playback
            // records a stop with the tracker.
            if (_mediaPlayer == null || !_mediaPlayer.isPlaying()) {
                _tracker.trackStop();
            }
        }
    };

    private final int _pauseAssetCount;
    private final OverlayTracker _tracker;
    private final ThreadUtils _threadUtils;
    private final MediaUtils _mediaUtils;
    private final AudioManager _audioManager;
    private final MediaPlaybackManager _mediaPlaybackManager;
    private final Article _article;
    private final AudioOverlay _audioOverlay;
    private final IPlayable _playDelegate;

    public AudioPlayable(Article article, AudioOverlay audioOverlay, int pauseAssetCount, OverlayTracker tracker, ThreadUtils threadUtils, MediaUtils mediaUtils,
            MediaPlaybackManager mediaPlaybackManager) {
        _pauseAssetCount = pauseAssetCount;
        _tracker = tracker;
        _threadUtils = threadUtils;
        _mediaUtils = mediaUtils;
        _audioManager = _mediaUtils.getAudioManager();
        _mediaPlaybackManager = mediaPlaybackManager;

        _article = article;
        _audioOverlay = audioOverlay;

        // Overrides the base delegate so its state changes drive the MediaPlayer. Each override
        // acts only when the base call reports a change, so repeated play or pause calls in the
        // same state do nothing beyond the thread check.
        _playDelegate = new ContentPlayDelegate(this) {

            @Override
            public boolean play() {
                if (!_threadUtils.isMainThread()) {
                    throw new CalledFromWrongThreadException("Must call play() on main thread");
                }

                boolean didPlayStateChange = super.play();

                if (didPlayStateChange) {
                    _tracker.trackStart(false);

                    // First play after creation, reset or release: register with the playback
                    // manager, build the player and prepare it asynchronously; playback begins in
                    // onPrepared. If a player exists but is still preparing, neither branch runs
                    // and onPrepared will start it.
                    if (_mediaPlayer == null) {
                        try {
                            DpsLog.d(DpsLogCategory.AUDIO, "Audio media player is null. Preparing player for playback. continuePlayingInBackground=%b, id=%s",
                                    _audioOverlay.continuePlayingInBackground, _audioOverlay.id);

                            // The overlay's flag alone decides whether this playable is registered
                            // as background audio or as focus content.
                            if (_audioOverlay.continuePlayingInBackground) {
                                _mediaPlaybackManager.setBackgroundAudioPlayable(AudioPlayable.this);
                            } else {
                                _mediaPlaybackManager.setFocusContent(AudioPlayable.this);
                            }

                            _mediaPlayer = _mediaUtils.getMediaPlayer();
                            _mediaPlayer.setOnCompletionListener(AudioPlayable.this);
                            _mediaPlayer.setOnErrorListener(AudioPlayable.this);
                            _mediaPlayer.setOnPreparedListener(AudioPlayable.this);
                            _mediaPlayer.setDataSource(MainApplication.getAppContext(), _audioOverlay.uri);

                            _mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                            _mediaPlayer.prepareAsync();
                        } catch (Exception e) {
                            DpsLog.e(DpsLogCategory.AUDIO, e, "Failed to setDataSource for overlay %s", _audioOverlay.id);

                            // Any setup failure leaves the delegate reset and the half-built
                            // player released, so the next play() starts from scratch.
                            reset();
                            release();
                        }
                    } else if (_isMediaPlayerPrepared && !_mediaPlayer.isPlaying()) {
                        // Resuming a prepared but paused player only needs audio focus and a
                        // start.
                        gainFocusAndStartPlaying();
                    }

                }

                return didPlayStateChange;
            }

            @Override
            public boolean pause() {
                if (!_threadUtils.isMainThread()) {
                    throw new CalledFromWrongThreadException("Must call pause() on main thread");
                }

                boolean didPlayStateChange = super.pause();

                if (didPlayStateChange) {
                    // The state change is tracked even if the player is absent or still preparing;
                    // onPrepared then sees a non-PLAYING state and does not start.
                    if (_mediaPlayer != null && _mediaPlayer.isPlaying()) {
                        DpsLog.d(DpsLogCategory.AUDIO, "Pausing audio overlay: %s", _audioOverlay.id);

                        _mediaPlayer.pause();
                    }

                    _tracker.trackStop();
                }

                return didPlayStateChange;
            }

            @Override
            public void release() {
                if (!_threadUtils.isMainThread()) {
                    throw new CalledFromWrongThreadException("Must call release() on main thread");
                }

                super.release();

                if (_mediaPlayer != null) {
                    DpsLog.d(DpsLogCategory.AUDIO, "Releasing audio overlay: %s", _audioOverlay.id);

                    if (_progressListener != null) {
                        // Tells the listener that playback has ended before the player goes away,
                        // since the progress runnable will no longer find a playing player.
                        _progressListener.onProgress(false, _seekProgress, _duration);
                    }

                    // Saved before release so that the next play() seeks back to this position in
                    // onPrepared.
                    _seekProgress = _mediaPlayer.getCurrentPosition();

                    _mediaPlayer.release();
                    _mediaPlayer = null;

                    _isMediaPlayerPrepared = false;

                    abandonFocus();
                }
            }

            @Override
            public boolean reset() {
                if (!_threadUtils.isMainThread()) {
                    throw new CalledFromWrongThreadException("Must call reset() on main thread");
                }

                // Cleared unconditionally and before the base call, so the next preparation starts
                // from the beginning. When the state changed, reset also drops the player, so a
                // following release finds it null and does not overwrite this 0 with the old
                // position.
                _seekProgress = 0;

                if (_progressListener != null) {
                    _progressListener.onProgress(false, _seekProgress, _duration);
                }

                boolean didPlayStateChange = super.reset();

                if (didPlayStateChange) {
                    DpsLog.d(DpsLogCategory.AUDIO, "Resetting audio overlay: %s", _audioOverlay.id);

                    if (_mediaPlayer != null) {
                        _mediaPlayer.release();
                        _mediaPlayer = null;

                        _isMediaPlayerPrepared = false;

                        abandonFocus();
                    }
                }

                return didPlayStateChange;
            }

            @Override
            public boolean changeVolume(float volume) {
                boolean didVolumeChange = super.changeVolume(volume);

                if (didVolumeChange) {
                    // An unprepared player is skipped here; onPrepared applies the delegate's
                    // current volume instead.
                    if (_mediaPlayer != null && _isMediaPlayerPrepared) {
                        _mediaPlayer.setVolume(volume, volume);
                    }
                }

                return didVolumeChange;
            }
        };
    }

    public void setProgressListener(ProgressListener listener) {
        _progressListener = listener;

        if (_progressListener != null) {
            // Posting at once gives the new listener an immediate report; a null listener ends the
            // loop on its next run.
            _threadUtils.postOnUiThread(_progressRunnable, 0, true);
        }
    }

    public AudioOverlay getAudioOverlay() {
        return _audioOverlay;
    }

    public Article getArticle() {
        return _article;
    }

    private void gainFocusAndStartPlaying() {
        DpsLog.d(DpsLogCategory.AUDIO, "Gain focus and start playing audio for overlay %s", _audioOverlay.id);

        // Playback starts only after the system grants focus for the music stream, and the grant
        // is recorded for abandonFocus.
        if (_audioManager.requestAudioFocus(AudioPlayable.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            _hasDeviceAudioFocus = true;

            _mediaPlayer.start();

            if (_progressListener != null) {
                // Restarts the progress loop, which ended when playback last stopped.
                _threadUtils.postOnUiThread(_progressRunnable, 0, true);
            }
        } else {
            // This prevents us from endlessly trying to request focus if we are failing to gain it for some reason
            _playDelegate.pause();
        }
    }

    private void abandonFocus() {
        if (_hasDeviceAudioFocus) {
            _hasDeviceAudioFocus = false;

            _audioManager.abandonAudioFocus(this);
        }
    }

    public OverlayTracker getTracker() {
        return _tracker;
    }

    public String getDisplayTitle() {
        String title = _article.getTitle();

        // Falls back to the overlay id when the article title is missing or blank, and the result
        // is trimmed either way.
        if (title == null || title.trim().isEmpty()) {
            title = _audioOverlay.id; // Use ID if no title specified
        }

        return title.trim();
    }

    public String getDisplaySubtext() {
        String subtext = null;
        Folio folio = _article.getFolio();

        if (folio != null) {
            subtext = folio.getFolioNumber();

            if (subtext == null || subtext.trim().isEmpty()) {
                // If folio number is not set, fall back to magazine title
                subtext = folio.getMagazineTitle();
            }
        }

        // Returns an empty string when there is no folio or when neither the folio number nor the
        // magazine title is set.
        return subtext == null ? "" : subtext.trim();
    }

    public int getDuration() {
        return _duration;
    }

    public int getProgress() {
        return _seekProgress;
    }

    @Override
    public IPlayable getPlayDelegate() {
        return _playDelegate;
    }

    @Override
    public void executeAction(OverlayAction action, ExecutionDelegate delegate, OnEventOverlayBinding.Type onType) {
        // Stop both resets, which clears the position, and releases, so a later start plays from
        // the beginning. Any other action type is ignored.
        if (action instanceof StartOverlayAction) {
            _playDelegate.play();
        } else if (action instanceof PauseOverlayAction) {
            _playDelegate.pause();
        } else if (action instanceof StopOverlayAction) {
            _playDelegate.reset();
            _playDelegate.release();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores callbacks from a player that has since been released and replaced.
        if (mp != null && _mediaPlayer == mp) {
            DpsLog.d(DpsLogCategory.AUDIO, "Audio finished preparing. %s", _audioOverlay.id);

            _isMediaPlayerPrepared = true;
            _duration = _mediaPlayer.getDuration();

            if (_duration > 0 && _pauseAssetCount > 0) {
                // Uses integer division. For example, 2000 ms over 10 pause assets gives 2000/10/2
                // = 100 ms, while 60000 ms over 10 gives 3000, which is capped at 314.
                _progressUpdateInterval = Math.min(314, _duration / _pauseAssetCount / 2);
            }

            // Resumes from the position saved by release, or from 0 after reset.
            _mediaPlayer.seekTo(_seekProgress);
            _mediaPlayer.setVolume(_playDelegate.getVolume(), _playDelegate.getVolume());

            // Starts only if still PLAYING; a pause during preparation leaves the player prepared
            // but idle until the next play().
            switch (_playDelegate.getPlayState()) {
                case PLAYING:
                    // If we're already marked as playing still, and we haven't stopped preparing the audio, start playback
                    gainFocusAndStartPlaying();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != null && _mediaPlayer == mp) {
            // When media player finishes playing, reset the audio, this will prompt the UI to switch back to the play button and will also ensure we
            // can replay the audio
            DpsLog.d(DpsLogCategory.AUDIO, "Audio play completed. Resetting overlay. %s", _audioOverlay.id);

            _tracker.trackStop();
            // Reset comes before release so the saved position stays 0 and the next play starts
            // from the beginning.
            _playDelegate.reset();
            _playDelegate.release();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        DpsLog.e(DpsLogCategory.AUDIO, "An error occured preparing audio for playback (what=%d, extra=%d) (id = %s)", what, extra, _audioOverlay.id);

        // Returning false makes MediaPlayer call onCompletion next, which resets and releases this
        // player.
        return false;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Restore volume to normal
                DpsLog.d(DpsLogCategory.AUDIO, "Gained audio focus. Restoring the audio volume back to normal. %s", _audioOverlay.id);
                // Undoes the ducking below; changeVolume only touches the player once it is
                // prepared.
                _playDelegate.changeVolume(1.0f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // We don't resume when we gain focus so there's no need to save the state here.
                DpsLog.d(DpsLogCategory.AUDIO, "Lost audio focus. Resetting the audio overlay. %s", _audioOverlay.id);
                // Pause followed by release keeps the current position, unlike the reset used for
                // stop and completion.
                _playDelegate.pause();
                _playDelegate.release();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                DpsLog.d(DpsLogCategory.AUDIO, "Lost audio focus. Pausing the audio overlay. %s", _audioOverlay.id);
                _playDelegate.pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                DpsLog.d(DpsLogCategory.AUDIO, "Temporarily lost audio focus. Decreasing the audio volume until focus is restored. %s", _audioOverlay.id);
                // Ducks to 20% volume until AUDIOFOCUS_GAIN restores 1.0.
                _playDelegate.changeVolume(0.2f);
                break;
            default:
                DpsLog.v(DpsLogCategory.AUDIO, "Unhandled audio focus change %d - %s", focusChange, _audioOverlay.id);
                break;
        }
    }

    public interface ProgressListener {
        /**
         * Times are in milliseconds as read from MediaPlayer, and isPlaying is false whenever no
         * prepared player exists.
         */
        public void onProgress(boolean isPlaying, int currentTime, int duration);
    }
}
