package fr.evtara.journal.content.overlays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import fr.evtara.journal.R;
import fr.evtara.journal.content.delegates.IPlayable;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The sample folio's audio overlay under Robolectric's media player: a tap plays it, the next
 * pauses it and the next plays it again; it goes on playing when the reader goes to the
 * background, with its notification, whose toggle pauses it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioOverlayTest {
	private ShadowMediaPlayer _player;

	@Test
	public void playsPausesAndGoesOnInTheBackground() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.fromFile(new File(OverlayFolio.ARTICLE, "sound.mp3"))), new ShadowMediaPlayer.MediaInfo(60000, 10));
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				_player = shadow;
			}
		});
		OverlayFolio folio = new OverlayFolio();
		AudioOverlayView sound = (AudioOverlayView) folio.overlay("sound");

		folio.tap(sound);
		folio.settle();
		assertEquals(IPlayable.PlayState.PLAYING, sound.getPlayDelegate().getPlayState());
		assertEquals(ShadowMediaPlayer.State.STARTED, _player.getState());

		folio.tap(sound);
		folio.settle();
		assertEquals(IPlayable.PlayState.PAUSED, sound.getPlayDelegate().getPlayState());
		assertEquals(ShadowMediaPlayer.State.PAUSED, _player.getState());

		folio.tap(sound);
		folio.settle();
		assertEquals(ShadowMediaPlayer.State.STARTED, _player.getState());

		folio.controller.pause().stop();
		folio.settle();
		assertEquals(ShadowMediaPlayer.State.STARTED, _player.getState());

		Intent update = null;
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			update = started;
		}
		BackgroundAudioService service = Robolectric.buildService(BackgroundAudioService.class, update).create().startCommand(0, 1).get();
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals(R.layout.notification_background_audio, notification.contentView.getLayoutId());

		service.onStartCommand(new Intent("TOGGLE_BACKGROUND_AUDIO"), 0, 2);
		folio.settle();
		assertEquals(IPlayable.PlayState.PAUSED, sound.getPlayDelegate().getPlayState());
		assertEquals(ShadowMediaPlayer.State.PAUSED, _player.getState());
	}
}
