package fr.evtara.journal.content;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.view.KeyEvent;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.content.delegates.IPlayable;
import fr.evtara.journal.content.overlays.AudioPlayable;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.AudioOverlay;
import fr.evtara.journal.folioview.FolioActivity;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.utils.ActivityLifecycleService;
import fr.evtara.journal.utils.MediaUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Manages the media playback of the content
 */
@Singleton
public class MediaPlaybackManager extends BroadcastReceiver
{
    /***********************************************************************************************
     * Fields
     **********************************************************************************************/
    /**
     * The currently playing background audio playable, if present. There can only be one
     * background audio playable at a time.
     */
    private static AudioPlayable _backgroundAudioPlayable = null;

    /**
     * The current playable content, that if present, is the ONLY video or audio content allowed
     * to play at a time.
     */
    private IPlayableContent _foregroundPlayable = null;

    /**
     * The remote control client associated with the current background audio
     */
    private RemoteControlClient _backgroundAudioRemoteControlClient = null;

    /**
     * The MediaUtils
     */
    @Inject
    MediaUtils _mediaUtils;

    /**
     * The ActivityLifecycleService
     */
    @Inject
    ActivityLifecycleService _activityLifecycleService;


    /***********************************************************************************************
     * Methods
     **********************************************************************************************/
    /**
     * Creates a new MediaPlaybackManager instance
     */
    @Inject
    public MediaPlaybackManager() {
        // The inject adapter sets fields only after the constructor returns, so this explicit
        // injection is what makes _activityLifecycleService usable below. Without an application,
        // the fields stay null here and no pause handler is registered.
        if (MainApplication.getApplication() != null)
            MainApplication.getApplication().getApplicationGraph().inject(this);

        if (_activityLifecycleService != null && _activityLifecycleService.getActivityPausedSignal() != null)
            _activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
    }

    /**
     * Sets the foreground playable content. The previous foreground playable is stopped, and the
     * background audio is stopped as well when a new content is set.
     *
     * @param focusContent the focus content to set as the forefront playable content
     */
    public void setFocusContent(IPlayableContent focusContent) {

        // Passing the current content again is a no-op, so playback is not interrupted. Any change
        // always stops and clears the old foreground. Background audio is stopped only when the
        // new content is non-null.
        if (_foregroundPlayable != focusContent) {
            stopPlayables(focusContent != null, true);
            // This assignment must come after stopPlayables, which nulls _foregroundPlayable while
            // releasing the old one.
            _foregroundPlayable = focusContent;
        }
    }

    /**
     * Sets the audio playable that plays in the background, stopping the foreground playable when
     * one is set, and updates the remote control client accordingly.
     *
     * @param backgroundAudioPlayable the audio playable that should play in the background
     */
    public void setBackgroundAudioPlayable(AudioPlayable backgroundAudioPlayable) {
        // Changing the background audio always pauses and releases the previous one. The
        // foreground is stopped only when a new background playable is set, not when it is
        // cleared.
        if (_backgroundAudioPlayable != backgroundAudioPlayable) {
            stopPlayables(true, backgroundAudioPlayable != null);
            if (_backgroundAudioPlayable != null) {
                // Detach the old playable's listener. The listener also ignores any playable other
                // than the current one.
                _backgroundAudioPlayable.getPlayDelegate().setOnPlayStateChangedListener(null);
            }
            _backgroundAudioPlayable = backgroundAudioPlayable;
            if (_backgroundAudioPlayable != null) {
                _backgroundAudioPlayable.getPlayDelegate().setOnPlayStateChangedListener(_backgroundAudioPlayStateListener);
                // Push the current state right away, so the notification matches the new playable
                // without waiting for a state change.
                _backgroundAudioPlayStateListener.onPlayStateChange(_backgroundAudioPlayable, _backgroundAudioPlayable.getPlayDelegate().getPlayState());
            }
        }
        // This runs even when the playable is unchanged. Every call with a non-null playable
        // fetches a client from _mediaUtils again, rewrites its metadata and reports PLAYING.
        if (_backgroundAudioPlayable != null) {
            _backgroundAudioRemoteControlClient = _mediaUtils.registerRemoteControlClient(this);
            // The same subtext fills album, author and artist.
            String subtext = _backgroundAudioPlayable.getDisplaySubtext();
            _backgroundAudioRemoteControlClient.editMetadata(true)
                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, _backgroundAudioPlayable.getDisplayTitle())
                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, subtext)
                .putString(MediaMetadataRetriever.METADATA_KEY_AUTHOR, subtext)
                .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, subtext)
                .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, _backgroundAudioPlayable.getDuration())
                .apply();
            _backgroundAudioRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

        } else if (_backgroundAudioRemoteControlClient != null) {
            _mediaUtils.unregisterRemoteControlClient(_backgroundAudioRemoteControlClient);
            _backgroundAudioRemoteControlClient = null;
        }
    }

    /**
     * Utility method to stop currently playback
     * @param stopBackground true if the background audio should stop playing
     * @param stopForeground true if the foreground AV should stop playing
     */
    private void stopPlayables(boolean stopBackground, boolean stopForeground) {
        // The background field is not cleared here; callers assign it themselves. The foreground
        // field is cleared.
        if (_backgroundAudioPlayable != null && stopBackground) {
            _backgroundAudioPlayable.getPlayDelegate().pause();
            _backgroundAudioPlayable.getPlayDelegate().release();
        }

        if (_foregroundPlayable != null && stopForeground) {
            _foregroundPlayable.getPlayDelegate().pause();
            _foregroundPlayable.getPlayDelegate().release();
            _foregroundPlayable = null;
        }
    }

    /**
     * @return the current foreground playable content
     */
    public IPlayableContent getFocusContent() {
        return _foregroundPlayable;
    }

    /**
     * @return the current background audio playable
     */
    public AudioPlayable getBackgroundAudioPlayable() {
        return _backgroundAudioPlayable;
    }

    /**
     * Invoked when the currently visible article gets changed, so that we can stop playing any
     * playables
     */
    public void onFocusArticleChanged() {
        // Only the foreground is affected; background audio keeps playing across article changes.
        // reset is used here where the other paths use pause.
        if (_foregroundPlayable !=null) {
            _foregroundPlayable.getPlayDelegate().reset();
            _foregroundPlayable.getPlayDelegate().release();
            _foregroundPlayable = null;
        }
    }

    /**
     * Handles the audio becoming noisy and media button broadcasts
     * @param context the context
     * @param intent the broadcasted intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        String command = null;

        // When the audio output becomes noisy, pause the foreground and background audio.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {

            // Only audio foreground content is paused. instanceof is false for video content and
            // for null.
            if (_foregroundPlayable instanceof AudioPlayable) {

                IPlayable playable = _foregroundPlayable.getPlayDelegate();
                AudioOverlay overlay = ((AudioPlayable)_foregroundPlayable).getAudioOverlay();
                DpsLog.d(DpsLogCategory.AUDIO,
                         "Received ACTION_AUDIO_BECOMING_NOISY event. Audio " +
                         "output may have changed. Pausing foreground audio. %s",
                         overlay.id);
                playable.pause();
            }

            if (_backgroundAudioPlayable != null) {
                DpsLog.d(DpsLogCategory.AUDIO,
                         "Received ACTION_AUDIO_BECOMING_NOISY event. Audio " +
                         "output may have changed. Pausing background audio. %s",
                         _backgroundAudioPlayable.getAudioOverlay().id);
                _backgroundAudioPlayable.getPlayDelegate().pause();
            }

        // Media button intents control the background audio.
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action) && _backgroundAudioPlayable != null) {
            // Acting only on ACTION_UP turns one press into one command instead of two.
            if (event.getAction() == KeyEvent.ACTION_UP){
                // Other key codes leave command null and are ignored.
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        command = "TOGGLE_BACKGROUND_AUDIO";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        command = "STOP_BACKGROUND_AUDIO";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        command = "PAUSE_BACKGROUND_AUDIO";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        command = "PLAY_BACKGROUND_AUDIO";
                        break;
                }
            }

            if (command != null) {
                // Commands go to the background audio service as strings rather than straight to
                // the play delegate.
                _mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, command);
            }
        }
    }

    /**
     * @param folio the folio being archived
     */
    public void informOfArchive(Folio folio) {
        stopBackgroundAudio(folio);
    }

    /**
     * @param folio the folio on which the audio should be stopped
     */
    public void informOfDownloadCancellation(Folio folio) {
        stopBackgroundAudio(folio);
    }

    /**
     * Stop the background audio if it belongs to the given folio
     * @param folio the folio whose background audio should stop
     */
    private void stopBackgroundAudio(Folio folio) {
        // Folios are compared by reference, so only the same Folio instance matches.
        if (_backgroundAudioPlayable != null && _backgroundAudioPlayable.getArticle().getFolio() == folio)
            _mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, "STOP_BACKGROUND_AUDIO");
    }

    /***********************************************************************************************
     * Listeners
     **********************************************************************************************/
    /**
     * Listener for background audio play state changes
     */
    private final IPlayable.OnPlayStateChangedListener _backgroundAudioPlayStateListener = new IPlayable.OnPlayStateChangedListener() {
        @Override
        public void onPlayStateChange(IPlayableContent content, IPlayable.PlayState playState) {
            // Events from any playable other than the current background one are dropped.
            if (_backgroundAudioPlayable == content) {
                _mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, "UPDATE_BACKGROUND_AUDIO_NOTIFICATION");
                if (_backgroundAudioRemoteControlClient != null) {
                    // Every state other than PLAYING is reported as paused.
                    _backgroundAudioRemoteControlClient.setPlaybackState(playState == IPlayable.PlayState.PLAYING ?
                        RemoteControlClient.PLAYSTATE_PLAYING :
                        RemoteControlClient.PLAYSTATE_PAUSED);
                }
            }
        }
    };

    /**
     * Handles the activity pause signal: pauses and releases the focused content when the
     * FolioActivity pauses, and drops it when the activity is finishing
     */
    private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity activity) {
            // Only FolioActivity pauses affect playback.
            if (activity instanceof FolioActivity && _foregroundPlayable != null) {
                _foregroundPlayable.getPlayDelegate().pause();
                _foregroundPlayable.getPlayDelegate().release();
                // After an ordinary pause the released content stays focused and getFocusContent
                // still returns it. Only a finishing activity clears it.
                if (activity.isFinishing()) {
                    _foregroundPlayable = null;
                }
            }
        }
    };
}
