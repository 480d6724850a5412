/*
 * Relays JSON between a WebView's JavaScript bridge and named native services. Events arrive
 * through out(): one records where the bridge lives, a ready event stores the API version and id
 * and collects each service's init JSON, and an actions event routes each action to a service by
 * destination name. Replies go out as a JSON array passed to the bridge's input function on the UI
 * thread.
 */
package fr.evtara.journal.jsapi;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.utils.Version;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsApiMediator {
	/**
	 * Compared with the character length of an outgoing message: 1024 * 1024 = 1,048,576.
	 */
	public static int MESSAGE_CHUNK_SIZE = 1024 * 1024; //1mo

	@Inject ThreadUtils _threadUtils;

	/**
	 * Keyed by service name, with insertion order kept, so init objects go out in the order
	 * subclasses put the services.
	 */
	protected Map<String, JsApiService> _services = new LinkedHashMap<String, JsApiService>();
	private String _bridgeLocation = null;
	private Version _apiVersion = null;
	private String _apiId = null;
	private Boolean _canSendPartialInput = null;
	private WebView _webView = null;

	public JsApiMediator(WebView webView) {
		super();
		_webView = webView;
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}
	
	@SuppressWarnings("unused")
	@JavascriptInterface
	public void out(String jsonString) {
		try {
		    Object json = new JSONTokener(jsonString).nextValue();
		    if (json instanceof JSONArray) {
		    	JSONArray jsonArray = (JSONArray) json;
		    	int len = jsonArray.length();
		    	for (int i = 0; i < len; i++) {
		    		JSONObject jsonObj = jsonArray.getJSONObject(i);
		    		processJson(jsonObj);
		    	}
		    }
		    else if (json instanceof JSONObject) {
	    		JSONObject jsonObj = (JSONObject) json;
	    		processJson(jsonObj);
		    }
		} catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, "Can't parse JSON data from bridge: %s", jsonString);
		}
	}

	public void sendJsonUpdate(JSONObject update, String path) {
		try {
			// This changes the caller's object. The path tells the bridge where to apply the
			// update, for example libraryService.folioMap.
			update.put("path", path);
			JSONArray msg = new JSONArray();
			msg.put(update);
			
			sendToBridge(msg, "_update");
		} catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
		}
	}

	protected String getJsApiReadyEventType() {
		return "";
	}

	protected String getJsApiActionsEventType() {
		return "";
	}

	private void initializeServices() {
		JSONArray jsonArray = new JSONArray();

		for (JsApiService service: _services.values()) {
			JSONObject init = service.activate(this);
			if (init != null) {
				jsonArray.put(init);
			}
		}
		sendToBridge(jsonArray, "_initialize");
	}

	private void processJson(JSONObject json) throws JSONException {
		// Each message must wrap its fields in an event object. A missing event or type throws,
		// and out() logs it.
		json = json.getJSONObject("event");
    	String type = json.getString("type");
    	if (type.equals("BridgeInitialized") == true) {
    		_bridgeLocation = json.getString("bridgeLocation");
    	}
    	else if (type.equals(this.getJsApiReadyEventType()) == true) {
    		_apiVersion = Version.fromString(json.getString("version"));
    		_apiId = json.getString("id");
    		DpsLog.v(DpsLogCategory.JS_BRIDGE, "%s: version: %s id: %s", getJsApiReadyEventType(), _apiVersion, _apiId);
    		initializeServices();
    	}
    	else if (type.equals(this.getJsApiActionsEventType()) == true) {
    		JSONArray actionObjs = json.getJSONArray("actions");
    		
    		int len = actionObjs.length();
    		for (int i = 0; i < len; ++i) {
    			JsApiAction action = new JsApiAction(actionObjs.getJSONObject(i));
        		// Actions whose destination names no registered service are dropped without a log.
        		if (_services.containsKey(action.getDestination()) == true) {
        			_services.get(action.getDestination()).processAction(action);
        		}
    		}
    	}
	}
	
	private boolean canSendPartialInput() {
		if (_canSendPartialInput == null) {
			// This is computed once from the version the ready event stored, so it must not run
			// before that event. It is true only when that version compares above 1.0.
			_canSendPartialInput = !(_apiVersion.compareTo(new Version(1, 0)) <= 0) ? true : false;
		}
		return _canSendPartialInput;
	}
	
	private void sendToBridge(JSONArray data, String method) {
		final String messageString = data.toString();
		if (this.canSendPartialInput() && messageString.length() > MESSAGE_CHUNK_SIZE) {
		}
		// WebView must be driven from the UI thread, and JavascriptInterface calls arrive on
		// another thread. With bridge location B and method _update, the URL is
		// javascript:B.input([...],'_update').
		_threadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_webView.loadUrl(String.format(Locale.US, "javascript:%s.input(%s,'%s')", _bridgeLocation, messageString, method));
			}
		});
	}

	public String getId() {
		return _apiId;
	}
}
