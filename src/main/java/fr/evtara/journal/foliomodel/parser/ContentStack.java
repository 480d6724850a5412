/*
 * Extends the folio descriptor with the parsed data of one content stack. This covers overlay and
 * asset lists for each orientation, layout, scrolling and zoom options, and article metadata such
 * as title, author, tags, intents, media flags and section.
 */
package fr.evtara.journal.foliomodel.parser;

import android.net.Uri;

import fr.evtara.journal.foliomodel.LayoutType;
import fr.evtara.journal.foliomodel.Overlay;
import fr.evtara.journal.foliomodel.SupportedOrientations;
import fr.evtara.journal.model.vo.FolioDescriptor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

class ContentStack extends FolioDescriptor {  
  private static final long serialVersionUID = 1L;
  
  public ContentStack() {
    super();
  }

  public String contentId;
	public Uri toc;
	/**
	 * These four lists have no initializer, so they stay null until something assigns them.
	 */
	public List<Overlay> portraitOverlays;
	public List<Overlay> landscapeOverlays;
	public List<ContentStackAsset> portraitAssets;
	public List<ContentStackAsset> landscapeAssets;
	public String subFolio;
  /**
   * By default smooth scrolling is enabled for no orientation and the layout is vertical.
   */
  public SupportedOrientations smoothScrolling = SupportedOrientations.NONE;
	public LayoutType layout = LayoutType.VERTICAL;
  public boolean alwaysDisplayOverlays = true;
  public boolean enableZooming = false;
  public Date lastUpdated;
  /**
   * Text metadata starts as empty strings rather than null, so a field the parser never sets still
   * reads as "".
   */
  public String title = ""; 
  public String description = ""; 
  public String author = "";
  public String kicker = "";
  public ArrayList<String> tags = new ArrayList<String>();
  public ArrayList<String> intents = new ArrayList<String>();
  public boolean hasPhoto = false;
  public boolean hasVideo = false;
  public boolean hasAudio = false;
  public boolean hasSlideshow = false;
  public boolean isAdvertisement = false;
  public boolean hideFromToc = false;
  /**
   * Free-form string key/value metadata; it starts empty.
   */
  public HashMap<String, String> otherMetadata = new HashMap<String, String>();
  public String section = ""; 
  public boolean isTrustedContent = false;
}
