package fr.evtara.journal.debug.log;

/**
 * A logging category used to enable and disable logging on a tag basis.
 */
public enum DpsLogCategory
{
  ACTIVITY("ACTIVITY"),
  ANALYTICS("ANALYTICS"),
  AUDIO("AUDIO"),
  AUTHENTICATION("AUTHENTICATION"),
  AUTH_VIEW("AUTH VIEW"),
  BACKGROUND_SERVICE("BACKGROUND SERVICE"),
  /**
   * The second argument sets the initial enabled state. PREVIEW_IMAGES and RENDERER start
   * disabled, and every other category starts enabled.
   */
  BITMAP_POOLING("BITMAP POOLING", true),
  CONFIG("CONFIG"),
  CONTENT_LIFECYCLE("CONTENT LIFECYCLE"),
  DATABASE("DATABASE"),
  DISTRIBUTION("DISTRIBUTION"),
  DOWNLOAD("DOWNLOAD"),
  ENTITLEMENT("ENTITLEMENT"),
  /**
   * This tag is exactly 23 characters long, so it is kept whole.
   */
  EXTERNAL_INTENT_HANDLER("EXTERNAL INTENT HANDLER"),
  FOLIO_ARCHIVE("FOLIO ARCHIVE"),
  FOLIO_CACHE_STRATEGY("FOLIO CACHE STRATEGY"),
  FOLIO_CONTROLLER("FOLIO CONTROLLER"),
  FOLIO_PROCESSING("FOLIO PROCESSING"),
  FOLIO_VIEW("FOLIO VIEW"),
  FOLIO_VIEWMODEL("FOLIO VIEWMODEL"),
  GESTURE("GESTURE"),
  PURCHASING("PURCHASING"),
  HYPERLINKS("HYPERLINKS"),
  IMAGE_VIEW_LOADING("IMAGE VIEW LOADING"),
  JS_BRIDGE("JS BRIDGE"),
  LIBRARY_UPDATE("LIBRARY_UPDATE"),
  LIBRARY_VIEW("LIBRARY VIEW"),
  LOG_TEST("LOG TEST"),
  MEMORY("MEMORY"),
  MODEL("MODEL"),
  MSO("MSO"),
  NETWORK("NETWORK"),
  OPERATIONS("OPERATIONS"),
  OVERLAYS("OVERLAYS"),
  PDF("PDF"),
  PREVIEW_IMAGES("PREVIEW IMAGES", false),
  REMOTE_IMAGE_SERVICE("REMOTE IMAGE SERVICE"),
  RENDERER("RENDERER", false),
  SDK("SDK"),
  SETTINGS("SETTINGS"),
  TOC("TOC"),
  TEMPORARY("TEMPORARY"),
  PERFORMANCE("PERFORMANCE", true),
  UTILS("UTILS"),
  VIDEO("VIDEO"),
  WEBVIEW("WEBVIEW"),
  LOGGING("LOGGING"),
  HTML("HTML");
  
  private final String _tag;
  /**
   * This flag is set only in the constructors.
   */
  private boolean _isEnabled;
  
  DpsLogCategory(String category, boolean defaultEnabled)
  {
    // The one-argument constructor sets enabled to true first. The explicit default then overrides
    // it, so this order must stay.
    this(category);
    _isEnabled = defaultEnabled;
  }
  
  DpsLogCategory(String category)
  {
    _isEnabled = true;
    if (category == null) 
    {
      // A null tag falls back to a fixed placeholder, so getTag never returns null.
      category = "INVALIDTAG";
    }
    // Android log tags are limited to 23 characters
    _tag = category.length() > 23 ? category.substring(0, 23) : category;
  }
  
  /**
   * Whether logging and toasting is enabled for this category; enabled unless the
   * category was declared otherwise.
   */
  public boolean isEnabled()
  {
    return _isEnabled;
  }
  
  /**
   * Getter for the tag.
   * 
   * @return The tag as a String
   */
  public String getTag()
  {
    return _tag;
  }
}
