/*
 * Mutable model of a slideshow overlay. It holds a layout of buttons and display bounds for each
 * orientation, ordered maps of assets keyed by string for each orientation, and playback options
 * such as cross-fade, auto start, looping, tap and swipe.
 */
package fr.evtara.journal.foliomodel.parser;

import android.graphics.Rect;

import fr.evtara.journal.foliomodel.Asset;
import fr.evtara.journal.foliomodel.Overlay;

import java.util.LinkedHashMap;
import java.util.List;

class SlideshowOverlay extends Overlay {
  /**
   * A button's bounds, the three ids it refers to, and a stop flag.
   */
  static final class Button {
    public Rect bounds;
    public String defaultId;
    public String selectedId;
    public String targetId;
    public boolean stopEnabled;
  }

  static final class Layout {
    public List<Button> buttons;
    public Rect displayBounds;
  }

  public boolean crossFadeImages = true;
  public float crossFadeImageDelay = 0.5f;
  public boolean defaultSelected = true;
  public boolean autoStart = false;
  public float autoStartDelay = 0f;
  /**
   * Defaults to -1; reading the value is left to consumers of this model.
   */
  public int loopCount = -1;
  public boolean reverseImageOrder = false;
  public boolean tapEnabled = true;
  public boolean swipeEnabled = true;
  public boolean swipeStop = false; 
  public Layout portraitLayout;
  public Layout landscapeLayout;
  public float autoTransitionDuration = 2.0f;
  public boolean autoPlayStopAtLast = false;
  /**
   * LinkedHashMap keeps assets in insertion order; both asset maps and both layouts stay null
   * until assigned.
   */
  public LinkedHashMap<String, Asset> portraitAssets;
  public LinkedHashMap<String, Asset> landscapeAssets;
  
  public SlideshowOverlay(String name) {
    super(name);
  }
}
