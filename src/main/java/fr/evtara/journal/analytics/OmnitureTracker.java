package fr.evtara.journal.analytics;

import fr.evtara.journal.analytics.overlays.monitors.AudioOverlayMonitor;
import fr.evtara.journal.analytics.overlays.monitors.OverlayStopMonitor;
import fr.evtara.journal.analytics.overlays.monitors.VideoOverlayMonitor;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.parser.OverlayType;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.utils.HttpUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the tracking events that TrackerService hands over, on its handler thread, to the
 * collection server named by the event's trackerServer: one http GET request per hit, on the
 * path of the event's report suite. The query carries the page name, the events and products
 * strings and the context built by AnalyticsEventHelper, then every other set field of the event
 * under its own name.
 * <br>
 * Activity starts and stops only feed the app start and close monitor, which dispatches the App
 * Start, App Install and App Close events back here. Overlay starts are recorded by the overlay
 * monitors, which turn a later stop (or the app close) into the stop event of that start. Other
 * helper events, those without a short name, are not sent.
 */
public class OmnitureTracker implements Signal.Handler<TrackEvent> {

	/**
	 * Fields that are not query parameters: the activity helpers, the event types (sent as the
	 * events string), and the server and report suite, which make the URL.
	 */
	private static final List<String> NON_HIT_FIELDS = Arrays.asList(
			"activity", "isChangingConfigurations", "activityClassName", "eventTypes", "trackerServer", "reportSuiteId");

	private final HttpUtils _httpUtils;
	private final AnalyticsAppStartCloseMonitor _appStartCloseMonitor;
	private final OverlayStopMonitor _overlayMonitor = new OverlayStopMonitor(this);
	private final AudioOverlayMonitor _audioOverlayMonitor = new AudioOverlayMonitor(this);
	private final VideoOverlayMonitor _videoOverlayMonitor = new VideoOverlayMonitor(this);

	@Inject
	public OmnitureTracker(HttpUtils httpUtils, AnalyticsAppStartCloseMonitor appStartCloseMonitor) {
		_httpUtils = httpUtils;
		_appStartCloseMonitor = appStartCloseMonitor;
		_appStartCloseMonitor.initWithHandler(this);
	}

	@Override
	public void onDispatch(TrackEvent event) {
		TrackEventType eventType = event.eventTypes.get(0);
		switch (eventType) {
			// Enabling tracking counts as a start of the activity on screen.
			case ANALYTICS_ENABLED:
			case ACTIVITY_START:
				_appStartCloseMonitor.monitorActivityStarted(event);
				break;
			case ACTIVITY_STOP:
				_appStartCloseMonitor.monitorActivityStopped(event);
				break;
			case APP_CLOSE:
				_overlayMonitor.dispatchOverlayStoppedEvents(event);
				_audioOverlayMonitor.dispatchOverlayStoppedEvents(event);
				_videoOverlayMonitor.dispatchOverlayStoppedEvents(event);
				sendHit(event);
				break;
			case FOLIO_OVERLAY_START:
				sendHit(event);
				getOverlayMonitor(event.overlayType).monitorOverlayStarted(event);
				break;
			case FOLIO_OVERLAY_STOP:
				// A stop is sent only as the monitor's stop of a recorded start.
				OverlayStopMonitor monitor = getOverlayMonitor(event.overlayType);
				if (monitor.shouldSendOverlayStop(event.overlayName)) {
					sendHit(event);
				} else {
					monitor.monitorOverlayStopped(event);
				}
				break;
			case FOLIO_VIDEO_START:
			case FOLIO_VIDEO_PAUSE:
			case FOLIO_VIDEO_RESUME:
			case FOLIO_VIDEO_STOP:
				sendHit(_videoOverlayMonitor.updateEventFromStart(event));
				break;
			default:
				if (eventType.getShortEventName() != null) {
					sendHit(event);
				}
				break;
		}
	}

	private OverlayStopMonitor getOverlayMonitor(OverlayType overlayType) {
		if (overlayType == OverlayType.AUDIO) {
			return _audioOverlayMonitor;
		}
		return overlayType == OverlayType.VIDEO ? _videoOverlayMonitor : _overlayMonitor;
	}

	private void sendHit(TrackEvent event) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		addParam(params, "pageName", AnalyticsEventHelper.getOmniturePageName(event));
		addParam(params, "events", event.getEventsString());
		addParam(params, "products", AnalyticsEventHelper.getProductsString(event));
		addParam(params, "context", AnalyticsEventHelper.getEventContext(event));
		for (Field field : TrackEvent.class.getFields()) {
			if (!NON_HIT_FIELDS.contains(field.getName())) {
				try {
					addParam(params, field.getName(), field.get(event));
				} catch (IllegalAccessException e) {
					DpsLog.e(DpsLogCategory.ANALYTICS, e);
				}
			}
		}

		// The server is a host, with a port and a path if needed. Null when the URL is not valid;
		// the factory has logged why.
		HttpURLConnection connection = _httpUtils.createConnection(
				"http://" + event.trackerServer + "/b/ss/" + event.reportSuiteId, params);
		if (connection == null) {
			return;
		}
		try {
			if (HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
				DpsLog.d(DpsLogCategory.ANALYTICS, "Tracking event sent: %s", event.getEventsString());
			} else {
				DpsLog.e(DpsLogCategory.ANALYTICS, "Tracking event %s failed with response code: %d", event.getEventsString(), connection.getResponseCode());
			}
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.ANALYTICS, e, "Tracking event %s could not be sent", event.getEventsString());
		} finally {
			connection.disconnect();
		}
	}

	private static void addParam(List<NameValuePair> params, String name, Object value) {
		if (value != null) {
			params.add(new BasicNameValuePair(name, value.toString()));
		}
	}
}
