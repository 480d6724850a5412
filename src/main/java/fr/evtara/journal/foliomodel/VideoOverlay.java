package fr.evtara.journal.foliomodel;

import android.net.Uri;

/**
 * Model for a Video overlay.  Provides information for video playback.
 */
public class VideoOverlay extends Overlay {
  // when `false`, the movie plays over the whole screen
  public boolean playInContext = true;
  /**
   * Playback starts only when autoStart is set, after autoStartDelay, which is an integer here.
   */
  public boolean showControlsByDefault = false;
  public boolean autoStart = false;
  public int autoStartDelay = 0;
  /**
   * On by default, so the video is hidden once playback ends unless this is turned off.
   */
  public boolean hideWhenFinishedPlaying = true;

  /**
   * By default we allow for pause and controlling of the video.
   * Where pausing is not wanted, it may be turned off.
   */
  public boolean allowPause = true;

  public Uri uri;

  public VideoOverlay(String name) {
    super(name);
  }
}
