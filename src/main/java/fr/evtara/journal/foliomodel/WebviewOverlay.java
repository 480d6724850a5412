package fr.evtara.journal.foliomodel;

import android.net.Uri;

/**
 * Model for a Webview overlay.  Provides information for display of a WebView.
 */
public class WebviewOverlay extends Overlay {
  /**
   * All flags default to off except userInteractionEnabled, so a bare overlay is interactive and
   * opaque.
   */
  public boolean hasSoftBottom = false;
  public boolean autoStart = false;
  public int autoStartDelay = 0;
  public boolean useTransparentBackground = false;
  public boolean userInteractionEnabled = true;
  public boolean scaleContentToFit = false;

  public Uri uri;

  public WebviewOverlay(String name) {
    super(name);
  }

  /**
   * False unless set explicitly.
   */
  public boolean isTrustedContent = false;
}
