/*
 * Lists the analytics events the app can report. Each has a display name returned by toString, a
 * short name, and a numeric index that getKey turns into a key such as "event6". TrackEvent builds
 * its comma-separated events string from these keys, adding "purchase" when a purchase start or
 * complete type is present. A fixed set marks which types count as folio events.
 */
package fr.evtara.journal.analytics;

import java.util.EnumSet;

/**
 * The definition of possible events sent to the trackers when the user is executing
 * certain actions. Each event carries a display name, a short name and an index used to build its key.
 * 
 * Helper events are defined as events that are only used internally.
 */
public enum TrackEventType 
{
	/**
	 * Helper types carry a null short name and index 0, so each of them yields the key "event0".
	 * Index 0 is also used by named types such as FOLIO_DOWNLOAD_RESUME, which therefore share
	 * that key.
	 */
	ANALYTICS_ENABLED( "Helper Event", null, 0),
    APP_INSTALL( "App Installation", "AppInstall" , 3),
    APP_START( "App Startup", "AppStartup" , 1),
    /**
     * Some short names carry trailing spaces, and getShortEventName returns them unchanged, so
     * "AppClose  " is not equal to "AppClose".
     */
    APP_CLOSE( "App Close", "AppClose  ", 5),
    APP_URL_CLICK( "URL Clicks", "URLClicks ", 31),
  
    FOLIO_PURCHASE_START( "Issue Purchase Started", "PurStart  ", 6),
    FOLIO_PURCHASE_COMPLETE( "Issue Purchase Completed", "PurComplet", 7),
    FOLIO_DOWNLOAD_START( "Issue Download Started", "DldStart  ", 8),
    FOLIO_DOWNLOAD_COMPLETE( "Issue Download Completed", "DldComplet", 9),
    FOLIO_DOWNLOAD_FAIL( "Issue Download Terminal Error", "DldTermErr", 10),
    /**
     * These share indexes 13 and 14 with FOLIO_AUDIO_START and FOLIO_AUDIO_STOP, so each pair
     * produces the same key.
     */
    AUDIO_STARTED( "Audio Started", "AudioStart", 13),
    AUDIO_STOPPED( "Audio Stopped", "AudioStop ", 14),

    FOLIO_DOWNLOAD_RECOVERABLE_ERROR( "Issue Download Recoverable Error", "DldRecErr ", 28),
    FOLIO_DOWNLOAD_CANCEL("Issue Download Cancelled","DldCancel ", 26),
    FOLIO_DOWNLOAD_HELPER("Issue Download State", "DldState  ", 29), //used to track download finish state changes
    FOLIO_DOWNLOAD_RESUME("Issue Download Resume", "DldResume ", 0),
    FOLIO_DOWNLOAD_PAUSE("Issue Download Pause (Helper)", "DldPause", 0),
    
    FOLIO_LOADED("Helper Event", null, 0),

    FOLIO_CONTENT_VIEW( "Content View", "ContView  ", 2),
    FOLIO_CONTENT_BROWSE( "Content Browse", "ContBrowse", 4),
    FOLIO_AD_VIEW( "Ad View", "AdView    ", 24),
    FOLIO_EDIT_VIEW( "Edit View", "EditView  ", 35),
    
    FOLIO_VIDEO_START( "Video Started", "VideoStart", 11),
    FOLIO_VIDEO_RESUME("Video Resume (Helper)", "VideoResum", 0),
    FOLIO_VIDEO_SEGMENT("Video Segment", "VideoSeg  ", 0),
    FOLIO_VIDEO_PAUSE("Video Pause (Helper)", "VideoPause", 0),
    FOLIO_VIDEO_STOP( "Video Stopped", "VideoStop", 12),
    
    FOLIO_AUDIO_START( "Audio Started", "AudioStart", 13),
    FOLIO_AUDIO_STOP( "Audio Stopped", "AudioStop ", 14),
 
    FOLIO_OVERLAY_START( "Overlay Started", "OverStart", 15),
    FOLIO_OVERLAY_STOP( "Overlay Stopped", "OverStop", 16),
    
    FOLIO_SOCIAL_SHARE( "Article Social Share", "SocialShar", 27),
    FOLIO_ARTICLE_END_REACHED( "End of article reached", "EndArticle", 30),
    /**
     * Shares index 31 with APP_URL_CLICK, so both give "event31", but only this one is in the
     * folio set.
     */
    FOLIO_URL_CLICK( "URL Clicks", "URLClicks", 31),
    
    CUSTOM("Helper Event", null, 0),
    CUSTOM_EVENT1("Custom Event 1", "CustEvent1", 46),
    CUSTOM_EVENT2("Custom Event 2", "CustEvent2", 47),
    CUSTOM_EVENT3("Custom Event 3", "CustEvent3", 48),
    CUSTOM_EVENT4("Custom Event 4", "CustEvent4", 49),
    CUSTOM_EVENT5("Custom Event 5", "CustEvent5", 50),
    /**
     * Custom events 6 to 10 use indexes 96 through 100 instead of continuing after 50.
     */
    CUSTOM_EVENT6("Custom Event 6", "CustEvent6", 96),
    CUSTOM_EVENT7("Custom Event 7", "CustEvent7", 97),
    CUSTOM_EVENT8("Custom Event 8", "CustEvent8", 98),
    CUSTOM_EVENT9("Custom Event 9", "CustEvent9", 99),
    CUSTOM_EVENT10("Custom Event 10", "CustEvent10", 100),
    ACTIVITY_START("Helper Start Activity", null, 0),
    ACTIVITY_PAUSE("Helper Pause Activity", null, 0),
    ACTIVITY_RESUME("Helper Resume Activity", null, 0),
    ACTIVITY_STOP("Helper Stop Activity", null, 0),
    ACTIVITY_DESTROYED("Helper Event", null, 0);
    
	/**
	 * Indicates which event types are related to a folio.
	 */
	private static EnumSet<TrackEventType> folioRelatedEvents = EnumSet.of(
			FOLIO_AD_VIEW,
			FOLIO_AUDIO_START,
			FOLIO_AUDIO_STOP,
			FOLIO_CONTENT_BROWSE,
			FOLIO_CONTENT_VIEW,
			FOLIO_EDIT_VIEW,
			FOLIO_OVERLAY_START,
			FOLIO_OVERLAY_STOP,
			FOLIO_SOCIAL_SHARE,
			FOLIO_URL_CLICK,
			FOLIO_VIDEO_PAUSE,
			FOLIO_VIDEO_START,
			FOLIO_VIDEO_STOP,
			FOLIO_VIDEO_RESUME,
			FOLIO_ARTICLE_END_REACHED);
	/**
	 * Provides a central place to define if an event is folio related or not.
	 */
	public static boolean isFolioRelatedEvent(TrackEventType event)
	{
		// EnumSet.contains returns false for null, so a null event counts as not folio related.
		// Download, purchase, FOLIO_LOADED and FOLIO_VIDEO_SEGMENT types are also outside the set.
		return folioRelatedEvents.contains(event);
	}

	private final String _name;
	private final String _shortName;
    private final int _index;
    
    private TrackEventType(String name, String shortName, int index){
        this._name = name;
        this._shortName = shortName;
        this._index = index;
    }

    @Override
	public String toString(){
        return this._name;
    }
    
    /**
     * The key is built from the index alone, so FOLIO_PURCHASE_START gives "event6". It is never
     * null, even for helper types.
     */
    public String getKey(){
        return "event" + this._index;
    }
    
    public String getShortEventName(){
        return this._shortName;
    }
}
