package fr.evtara.journal.content.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.TextureView;

import fr.evtara.journal.R;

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
 * The sample folio's video overlay: a tap plays it in place, and its controls' full-screen button
 * carries it on in the full-screen player. Robolectric's windows give a TextureView no surface, so
 * the test hands each player's view the surface a device would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoOverlayTest {
	@Test
	public void playsInPlaceAndFullScreen() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.fromFile(new File(OverlayFolio.ARTICLE, "movie.mp4"))), new ShadowMediaPlayer.MediaInfo(60000, 10));
		OverlayFolio folio = new OverlayFolio();
		VideoOverlayView movie = (VideoOverlayView) folio.overlay("movie");

		folio.tap(movie);
		folio.settle();
		CustomVideoView inPlace = (CustomVideoView) movie.findViewById(R.id.view);
		giveSurface(inPlace);
		folio.settle();
		assertEquals(CustomVideoView.State.PLAYING, inPlace.getState());
		assertTrue(inPlace.isPlaying());

		folio.tap(movie);
		folio.settle();
		assertTrue(movie.findViewById(R.id.custom_video_controls_fullscreen_button).isShown());
		movie.findViewById(R.id.custom_video_controls_fullscreen_button).performClick();
		folio.settle();
		Intent fullScreen = shadowOf(folio.activity).getNextStartedActivity();
		assertEquals(FullscreenVideoActivity.class.getName(), fullScreen.getComponent().getClassName());
		assertTrue(!inPlace.isPlaying());

		FullscreenVideoActivity player = Robolectric.buildActivity(FullscreenVideoActivity.class, fullScreen).setup().get();
		CustomVideoView full = (CustomVideoView) player.findViewById(R.id.videoView);
		giveSurface(full);
		folio.settle();
		assertEquals(CustomVideoView.State.PLAYING, full.getState());
	}

	private static void giveSurface(CustomVideoView view) {
		TextureView texture = (TextureView) view.getChildAt(0);
		texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
	}
}
