/*
 * Keeps the playable registered as background audio with the MediaPlaybackManager running as a
 * foreground service. It shows an ongoing notification whose toggle and stop buttons send explicit
 * intents back to this service. Each start command re-reads that playable, rebuilds the
 * notification text and buttons, then applies the requested action to the playable's delegate. The
 * service stops itself when no playable is registered, when stop is requested, or when the
 * playable has been reset.
 */
package fr.evtara.journal.content.overlays;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.content.MediaPlaybackManager;
import fr.evtara.journal.content.delegates.IPlayable;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;

import javax.inject.Inject;

public class BackgroundAudioService extends Service {
	
	/**
	 * Package and class name are used to build explicit intents, so the notification buttons
	 * target this service by name.
	 */
	public static final String PACKAGE_NAME = MainApplication.getApplication().getPackageName();
    public static final String CLASS_NAME = BackgroundAudioService.class.getCanonicalName();
    private static final String MESSAGE_TOGGLE_BACKGROUND_AUDIO = "TOGGLE_BACKGROUND_AUDIO";
    private static final String MESSAGE_PLAY_BACKGROUND_AUDIO = "PLAY_BACKGROUND_AUDIO";
    private static final String MESSAGE_PAUSE_BACKGROUND_AUDIO = "PAUSE_BACKGROUND_AUDIO";
    private static final String MESSAGE_STOP_BACKGROUND_AUDIO = "STOP_BACKGROUND_AUDIO";
    private static final String MESSAGE_UPDATE_BACKGROUND_AUDIO_NOTIFICATION = "UPDATE_BACKGROUND_AUDIO_NOTIFICATION";
    private static final String PLAYABLE_URI_KEY = "playable_uri";
    /**
     * Notification id passed to every startForeground call, so each call replaces the same
     * notification.
     */
    private static final int SERVICE_ID = 11;
    
    @Inject
    MediaPlaybackManager _mediaPlaybackManager;

    @Inject
    OverlayFactory _overlayFactory;
    
    private AudioPlayable _playable = null;
    
    private RemoteViews _remoteView = null;
    
    private NotificationCompat.Builder _builder = null;
    
    @Override
    public void onCreate() {
        // Injection must run first, because the injected factory and manager are used immediately
        // below.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        
        _remoteView = _overlayFactory.getViewForAudioNotification();
        
        _remoteView.setImageViewResource(R.id.notification_image, R.drawable.content_feed_default_image);
        
        _builder = _overlayFactory.getBuilderForAudioNotification(this);
        _builder.setSmallIcon(R.drawable.av_play);
        _builder.setOngoing(true);
        _builder.setContent(_remoteView);
        
        // Calls startForeground right away when a playable is registered, otherwise stops the
        // service.
        updatePlayable();
    }
    
    private void updatePlayable() {
        _playable = _mediaPlaybackManager.getBackgroundAudioPlayable();
        
        if (_playable == null) {
            DpsLog.e(DpsLogCategory.AUDIO, "Failed to retrieve background audio playable for notification. Will not display notification.");
            
            stopSelf();
        } else {
            String displayTitle = _playable.getDisplayTitle();
            _builder.setTicker(displayTitle);
            
            _remoteView.setTextViewText(R.id.notification_text, displayTitle);
            _remoteView.setTextViewText(R.id.notification_subtext, _playable.getDisplaySubtext());
            
            Intent intentToggle = new Intent(MESSAGE_TOGGLE_BACKGROUND_AUDIO);
            intentToggle.putExtra(PLAYABLE_URI_KEY, String.valueOf(_playable.getAudioOverlay().uri));
            intentToggle.setClassName(PACKAGE_NAME, CLASS_NAME);
            
            // Both pending intents use request code 0 but differ by action, so they stay distinct;
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
            _remoteView.setOnClickPendingIntent(R.id.notification_button_toggle, PendingIntent.getService(MainApplication.getAppContext(), 0, intentToggle, PendingIntent.FLAG_UPDATE_CURRENT));
            
            Intent intentStop = new Intent(MESSAGE_STOP_BACKGROUND_AUDIO);
            intentStop.putExtra(PLAYABLE_URI_KEY, String.valueOf(_playable.getAudioOverlay().uri));
            intentStop.setClassName(PACKAGE_NAME, CLASS_NAME);
            
            _remoteView.setOnClickPendingIntent(R.id.notification_button_stop, PendingIntent.getService(MainApplication.getAppContext(), 0, intentStop, PendingIntent.FLAG_UPDATE_CURRENT));
            
            startForeground(SERVICE_ID, _builder.build());
        }
    }
    
    private void updatePlayState() {
        // Called only after updatePlayable found a playable. A RESET state stops the service and
        // returns without posting the notification again.
        switch (_playable.getPlayDelegate().getPlayState()) {
            case PAUSED:
                _remoteView.setImageViewResource(R.id.notification_button_toggle, R.drawable.av_play);
                break;
            case PLAYING:
                _remoteView.setImageViewResource(R.id.notification_button_toggle, R.drawable.av_pause);
                break;
            case RESET:
                stopSelf();
                return;
        }
        
        startForeground(SERVICE_ID, _builder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent
        String action = intent != null ? intent.getAction() : null;

        // Re-read on every command, so the notification follows whichever playable is currently
        // registered. A null intent's action matches none of the branches below.
        updatePlayable();
        
        if (_playable != null) {
            IPlayable delegate = _playable.getPlayDelegate();
            
            // Toggling only calls pause or play on the delegate; the toggle icon changes only
            // through the update action.
            if (MESSAGE_TOGGLE_BACKGROUND_AUDIO.equals(action)) {
                switch (delegate.getPlayState()) {
                    case PLAYING:
                        delegate.pause();
                        break;
                    case PAUSED:
                        delegate.play();
                        break;
                    case RESET:
                        stopSelf();
                        break;
                }
            } else if (MESSAGE_PLAY_BACKGROUND_AUDIO.equals(action)) {
                delegate.play();
            } else if (MESSAGE_PAUSE_BACKGROUND_AUDIO.equals(action)) {
                delegate.pause();
            } else if (MESSAGE_UPDATE_BACKGROUND_AUDIO_NOTIFICATION.equals(action)) {
                updatePlayState();
            } else if (MESSAGE_STOP_BACKGROUND_AUDIO.equals(action)){
                delegate.reset();
                _mediaPlaybackManager.setBackgroundAudioPlayable(null);
                // The delegate is reset and unregistered before stopping, so nothing keeps playing
                // once the notification is gone.
                stopSelf();
            }
        }
        
        // START_STICKY asks the system to recreate the service after it is killed, which delivers
        // a null intent.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }
}
