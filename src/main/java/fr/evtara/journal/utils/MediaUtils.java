/*
 * Wraps the AudioManager, read once from the application context. It routes media-button events
 * and a remote control client to a broadcast receiver, hands out new MediaPlayer instances and
 * starts the background audio service. registerRemoteControlClient registers the media-button
 * receiver itself, so callers need only that one call. The client it returns is what
 * unregisterRemoteControlClient takes back.
 */
package fr.evtara.journal.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.content.overlays.AudioPlayable;
import fr.evtara.journal.content.overlays.BackgroundAudioService;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MediaUtils {
	
	private final AudioManager _audioManager;

	@Inject
	public MediaUtils() {
		_audioManager = (AudioManager) MainApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
	}
	
	public void registerMediaButtonEventReceiver(BroadcastReceiver broadcastReceiver) {
		// The component is named from this app's package plus the receiver's runtime class name,
		// so the receiver object only supplies its class.
		ComponentName componentName = new ComponentName(MainApplication.getAppContext().getPackageName(), 
				broadcastReceiver.getClass().getName());
        _audioManager.registerMediaButtonEventReceiver(componentName);
	}
	
	public RemoteControlClient registerRemoteControlClient(BroadcastReceiver broadcastReceiver) {
		registerMediaButtonEventReceiver(broadcastReceiver);
		
		ComponentName componentName = new ComponentName(MainApplication.getAppContext().getPackageName(), 
				broadcastReceiver.getClass().getName());
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(componentName);
        // Request code 0 with flags 0 means repeated calls for the same receiver class match the
        // same pending intent.
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(MainApplication.getAppContext(), 0, mediaButtonIntent, 0);
        
        // build the RemoteControlClient object
        RemoteControlClient remoteControlClient = new RemoteControlClient(mediaPendingIntent);
        _audioManager.registerRemoteControlClient(remoteControlClient);
        // Only play, pause and stop are advertised, so the system shows no other transport keys
        // for this client.
        remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY
				| RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
				| RemoteControlClient.FLAG_KEY_MEDIA_STOP);
        return remoteControlClient;
	}
	
	public void unregisterRemoteControlClient(RemoteControlClient remoteControlClient) {
		_audioManager.unregisterRemoteControlClient(remoteControlClient);
	}
	
	public AudioManager getAudioManager() {
		return _audioManager;
	}
	
	public MediaPlayer getMediaPlayer() {
		return new MediaPlayer();
	}
	
	public void startBackgroundAudioService(AudioPlayable audioPlayable, String action) {
        Intent audioServiceIntent = new Intent(action);
        // String concatenation stores the uri as text, and a null uri is stored as the text null
        // instead of leaving the extra absent.
        audioServiceIntent.putExtra("playable_uri", "" + audioPlayable.getAudioOverlay().uri);
        audioServiceIntent.setClassName(BackgroundAudioService.PACKAGE_NAME, BackgroundAudioService.CLASS_NAME);
        MainApplication.getAppContext().startService(audioServiceIntent);
	}
}
