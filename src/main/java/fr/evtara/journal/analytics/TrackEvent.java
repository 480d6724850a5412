package fr.evtara.journal.analytics;

import android.app.Activity;

import fr.evtara.journal.foliomodel.LayoutType;
import fr.evtara.journal.foliomodel.SupportedOrientations;
import fr.evtara.journal.foliomodel.parser.OverlayType;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds all the data that we request from the client and passes them on to the appropriate Tracker.
 * In case the event is destined for more than one tracker, the eventTypes element will contain more
 * than one entry. 
 */
public class TrackEvent 
{
	/*
	 * Data set for all events.
	 */
	public String publicationId;
	public String segmentId;
	public String visitorId;			// device id, the tracker id
	public String viewerVersion;		// version of the viewer, the app
	public String applicationVersion;	// app specific version
	public String osVersion;			// operating system version
	public AnalyticsOrientation orientation;
	public NetworkStatus networkStatus;

	/**
	 * The distribution channel that identifies how the viewer app was distributed.
	 */
	public AnalyticsMarketPlace distributionChannel;
	public String startupSource;
	/**
	 * The channel that the end user purchases from where the app was actually installed from.
	 */
	public AnalyticsMarketPlace marketplace;
	public ViewerType viewerType;
	public String reportSuiteId; // the group address within an analytics report
    public String trackerServer; // server url of tracker for given report suite id
    public String charSet;
	
	/**
	 * The current active app context.
	 */
	public String screenId;
	
	/**
	 * Current layout type of the folio.
	 */
	public LayoutType folioLayoutType;
	/**
	 * Supported orientations (portrait or landscape) of the current folio.
	 */
	public SupportedOrientations folioSupportedOrientations;
	/**
	 * Current active folio name.
	 */
	public String folioName;
	/**
	 * Current active stack title.
	 */
	public String stackTitle;
	/**
	 * The content title of what we want to track
	 */
	public String contentTitle;
	/**
	 * Indicates what is the current content type of what we want to track.
	 */
	public String contentType;
	
	/**
	 * Time played of video content; -1 when not set.
	 */
	public double videoTimePlayed;
	/*
	 * Fields impacted from the different containers like overlay or article context
	 */
	public String overlayName;
    public OverlayType overlayType;
    public String triggeringOverlayId;	//overlay that started this one, if any
    public OverlayType triggeringOverlayType;
    public String eventContext;
    public String stackId;
    public String folioFulfillmentId; // issue id
    public String adTitle;

    public UrlDestination urlDestination;	//for url clicks, the destination
    public String url;		//for url clicks, the url clicked
    
    public String videoName;
	/**
	 * Length of video content.
	 */
    public double videoLength;
    public double videoOffset;

    /*
     * Fields impacted during the purchase flow
     */
    public String broker;
    public PurchaseType purchaseType; 
    public String productId;	//id of the product sold
    public String currencyCode;
	public String price;	//price of product sold
	public int units;		//number of products purchased
    
    /*
     * Fields impacted by the download engine.
     */
	public String downloadSource;
	public AnalyticsFolioDownloadPathingState downloadState;
    public String sharingMode;

	/*
	 * Fields impacted by push notifications
	 */
    public EngagementType engagementType;
    public String pushNotificationId;
    public String pushNotificationType;
   
	/*
	 * Fields impacted by subscription handling.
	 */
    public String subscriberId;
    public String subscriberType;

    public AnalyticsFolioDownloadErrorType errorType;

    /*
     * Generic Custom variables for folios
     */
    public String custom1;
    public String custom2;
    public String custom3;
    public String custom4;
    public String custom5;
    public String custom6;
    public String custom7;
    public String custom8;
    public String custom9;
    public String custom10;

    /*
     * Helper fields
     */
    public Activity activity;
    public boolean isChangingConfigurations;
    public String activityClassName;
    public List<TrackEventType> eventTypes;

    /**
     * Starts with one event type, which getName treats as the primary one; more trackers are added
     * by appending to eventTypes. videoTimePlayed starts at -1, meaning unset, and units starts at
     * 1.
     */
    public TrackEvent(TrackEventType eventType) {
    	videoTimePlayed = -1;
    	units = 1;
		eventTypes = new LinkedList<TrackEventType>();
		eventTypes.add(eventType);
    }

    /**
     * Display name of the first event type, e.g. "App Startup" for APP_START.
     */
    public String getName() {
    	return eventTypes.get(0).toString();
    }
    
    /**
     * Joins the keys of all event types with commas. If any is a purchase start or complete,
     * "purchase" is appended; otherwise the trailing comma is dropped. E.g. APP_START with
     * FOLIO_PURCHASE_START gives "event1,event6,purchase"; APP_START alone gives "event1".
     */
    public String getEventsString()
    {
    	boolean purchase = false;
    	StringBuffer eventsString = new StringBuffer();    	
        for(TrackEventType eventType : eventTypes){
        	eventsString.append(eventType.getKey() );
        	eventsString.append(",");
            // Either purchase event sets the flag, and the suffix is added once however many
            // match.
            if (eventType == TrackEventType.FOLIO_PURCHASE_START || eventType == TrackEventType.FOLIO_PURCHASE_COMPLETE){
            	purchase=true;
            }
        }
        if ( !purchase ) {
        	// Needs at least one event type, which the constructor supplies; with an empty list
        	// the end index would be negative.
        	return eventsString.substring(0, eventsString.length() - 1);
        }
        else{
            return eventsString.append("purchase").toString();
        }
    }

    /*
     * Helper methods
     */
    public static TrackEvent duplicateEventWithBasicProperties(TrackEvent oldEvent, TrackEventType newEventType) {
    	TrackEvent newEvent = new TrackEvent(newEventType);
    	
        // Feed related information
		newEvent.publicationId = oldEvent.publicationId;
		newEvent.segmentId = oldEvent.segmentId;
		
		// app related information
		newEvent.visitorId = oldEvent.visitorId;
		newEvent.viewerVersion = oldEvent.viewerVersion;
		newEvent.applicationVersion = oldEvent.applicationVersion;
		newEvent.osVersion = oldEvent.osVersion;
		newEvent.orientation = oldEvent.orientation;
		newEvent.networkStatus = oldEvent.networkStatus;
		
		newEvent.distributionChannel = oldEvent.distributionChannel;
		newEvent.marketplace = oldEvent.marketplace;
		newEvent.viewerType = oldEvent.viewerType;
		newEvent.currencyCode = oldEvent.currencyCode;
		newEvent.charSet = oldEvent.charSet;
		newEvent.reportSuiteId = oldEvent.reportSuiteId;
		newEvent.trackerServer = oldEvent.trackerServer;
    	return newEvent;
    }
    
    /**
     * Adds folio, stack, content, purchase, video, custom and push context on top of the basic
     * copy. Not copied, so left at constructor defaults: folioLayoutType,
     * folioSupportedOrientations, videoTimePlayed (-1), units (1) and the activity helper fields.
     */
    public static TrackEvent duplicateEventWithAllProperties(TrackEvent oldEvent, TrackEventType newEventType) {
    	TrackEvent newEvent = duplicateEventWithBasicProperties(oldEvent, newEventType);
    	
    	// init of Helper attributes combined from folio, stack, content, social context.
        newEvent.folioFulfillmentId = oldEvent.folioFulfillmentId;
        newEvent.stackId = oldEvent.stackId;
        newEvent.screenId = oldEvent.screenId;
        newEvent.contentTitle = oldEvent.contentTitle;
        newEvent.overlayName = oldEvent.overlayName;
        newEvent.overlayType = oldEvent.overlayType;
        newEvent.eventContext = oldEvent.eventContext;
        newEvent.folioName = oldEvent.folioName;
        newEvent.adTitle = oldEvent.adTitle;
        newEvent.contentType = oldEvent.contentType;
        newEvent.stackTitle = oldEvent.stackTitle;
        newEvent.purchaseType = oldEvent.purchaseType;
        newEvent.subscriberId = oldEvent.subscriberId;
        newEvent.subscriberType = oldEvent.subscriberType;
        newEvent.errorType = oldEvent.errorType;
        newEvent.downloadState = oldEvent.downloadState;
        newEvent.sharingMode = oldEvent.sharingMode;
        newEvent.videoName = oldEvent.videoName;
        newEvent.url = oldEvent.url;
        newEvent.urlDestination = oldEvent.urlDestination;
        newEvent.videoLength = oldEvent.videoLength;
        newEvent.videoOffset = oldEvent.videoOffset;
        
        newEvent.broker = oldEvent.broker;
        newEvent.productId = oldEvent.productId;
        newEvent.price = oldEvent.price;
        
        //Custom variables
        newEvent.custom1 = oldEvent.custom1;
        newEvent.custom2 = oldEvent.custom2;
        newEvent.custom3 = oldEvent.custom3;
        newEvent.custom4 = oldEvent.custom4;
        newEvent.custom5 = oldEvent.custom5;
        newEvent.custom6 = oldEvent.custom6;
        newEvent.custom7 = oldEvent.custom7;
        newEvent.custom8 = oldEvent.custom8;
        newEvent.custom9 = oldEvent.custom9;
        newEvent.custom10 = oldEvent.custom10;
        
        //Push notification related
        newEvent.startupSource = oldEvent.startupSource;
        newEvent.pushNotificationId = oldEvent.pushNotificationId;
		newEvent.engagementType = oldEvent.engagementType;
		newEvent.pushNotificationType = oldEvent.pushNotificationType;
		
		//general
		newEvent.downloadSource = oldEvent.downloadSource;
    	return newEvent;
    }
}
