/*
 * Serializable value holder for one article's metadata: identity and server version, download and
 * uncompressed sizes with a checksum, per-orientation page counts, tiles and layout, descriptive
 * text, media flags, thumbnails, tags and extra key/value data. Every field is public, mutable and
 * starts as null, so a null means the value was never set and readers must check before unboxing
 * or iterating.
 */
package fr.evtara.journal.model.vo;

import fr.evtara.journal.foliomodel.LayoutType;
import fr.evtara.journal.foliomodel.SupportedOrientations;
import fr.evtara.journal.foliomodel.TargetDimension;
import fr.evtara.journal.foliomodel.Tile;
import fr.evtara.journal.utils.Version;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ArticleDescriptor implements Serializable {
	public String id = null;
    public String serverId = null;
    public Integer serverVersion = null;
    public Long downloadSize = null;
    public Long uncompressedSize = null;
    public String md5 = null;
    public String section = null;
    public DownloadPriority downloadPriority = null;
    /**
     * Portrait and landscape data are kept side by side, each orientation with its own page count,
     * tile list, layout policy and smooth-scrolling flag.
     */
    public Integer portraitPages = null;
	public Integer landscapePages = null;
	
	public List<Tile> portraitTiles = null; 
	public List<Tile> landscapeTiles = null;

    public LayoutType portraitLayoutPolicy = null;
    public SupportedOrientations orientations = null;
    public Boolean isPortraitSmoothscrolling = null;
    
    public LayoutType landscapeLayoutPolicy = null;
    public Boolean isLandscapeSmoothscrolling = null;
    
    public String title = null;
    public String description = null;
    public String author = null;
    public String kicker = null;
    public Boolean hasPhoto = null;
    public Boolean hasVideo = null;
	public Boolean hasAudio = null;
	public Boolean hasSlideshow = null;
    public Boolean isAdvertisement = null;
	public Boolean hideFromToc = null;
	
	public TargetDimension targetDimensions = null;
	
	public Version formatVersion = null;
	public Version targetViewerVersion = null;

    public String portraitThumbnail = null;
    public String landscapeThumbnail = null;
    public String tocThumbnail = null;
	public Date lastUpdated = null;
	
	public Boolean alwaysDisplayOverlays = null;
    
    public Boolean enableZooming = null;
    
    /**
     * Declared without an initializer, but as an Integer it still starts as null like the other
     * fields.
     */
    public Integer index;
    public File root = null;
    
    /**
     * The list fields start null rather than empty, so a caller must create them before adding
     * entries.
     */
    public ArrayList<String> tags = null;
    
    public ArrayList<String> intents = null;
    
	public HashMap<String, String> otherMetadata = null;
	
	public Boolean isTrustedContent = null; 
}
