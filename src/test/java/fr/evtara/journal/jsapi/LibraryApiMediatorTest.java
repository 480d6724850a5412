package fr.evtara.journal.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;

import fr.evtara.journal.LibraryActivity;
import fr.evtara.journal.library.HtmlLibraryView;
import fr.evtara.journal.stub.StandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * The library page's bridge: the HTML library view (layout 0x7f030005) registers a
 * LibraryApiMediator, and the page's script calls out(json). No JavaScript runs here: the test
 * calls out() as the script would and reads each message that comes back through loadUrl.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryApiMediatorTest {
	private ShadowWebView _page;
	private String _lastUrl;
	private final List<JSONObject> _messages = new ArrayList<JSONObject>();

	@Test
	public void initTransactionCanOpenUrlAndUnknownType() throws Exception {
		StandInServer server = new StandInServer(8765, new File("stubs/server/data"));
		server.start();
		try {
			LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
			JsApiMediator bridge = openLibraryPage(activity, "m1");
			JSONObject init = _messages.get(0);
			assertEquals("_initialize", init.getString("method"));
			assertEquals(8, init.getJSONArray("data").length());

			// A library update: its state goes 0, 200, 400, the folios it finds join the folio map,
			// and the transaction is removed.
			send(bridge, "add", "transactionManager._allTransactions", "{'type':'LibraryUpdateTransaction','id':'m1-1'}");
			assertEquals(0, last().getJSONObject("update").getInt("state"));
			send(bridge, "call", "transactionManager._allTransactions['m1-1']", "{'method':'start'}");
			pumpUntil("m1-1");
			List<String> transaction = new ArrayList<String>();
			List<String> added = new ArrayList<String>();
			for (JSONObject message : _messages) {
				JSONObject data = message.getJSONArray("data").getJSONObject(0);
				if (data.getString("path").equals("transactionManager._allTransactions['m1-1']")) {
					transaction.add("state " + data.getJSONObject("update").getInt("state"));
				} else if (data.getString("path").equals("transactionManager._allTransactions")) {
					transaction.add("remove " + data.getString("remove"));
				} else if (data.getString("path").equals("libraryService.folioMap")) {
					added.addAll(ids(data.getJSONArray("add")));
				}
			}
			assertEquals("[state 0, state 200, state 400, remove m1-1]", transaction.toString());
			assertTrue(added.toString(), added.contains("sample-free1") && added.contains("sample-paid1"));

			// The page opened again: its init holds the library's folio map.
			bridge = openLibraryPage(activity, "m2");
			JSONArray services = _messages.get(0).getJSONArray("data");
			assertEquals("libraryService", services.getJSONObject(1).getString("path"));
			List<String> folioMap = ids(services.getJSONObject(1).getJSONObject("update").getJSONArray("folioMap"));
			assertTrue(folioMap.toString(), folioMap.containsAll(added));

			// A transaction type that the native side doesn't know is removed at once.
			send(bridge, "add", "transactionManager._allTransactions", "{'type':'UnknownTransaction','id':'m2-1'}");
			assertEquals("m2-1", last().getString("remove"));

			// canOpenURL answers its callback id: yes where an activity views the url, no elsewhere.
			ResolveInfo browser = new ResolveInfo();
			browser.activityInfo = new ActivityInfo();
			browser.activityInfo.packageName = "org.example.browser";
			browser.activityInfo.name = "org.example.browser.Browser";
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/page")), browser);
			send(bridge, "call", "configurationService", "{'method':'canOpenURL','url':'http://127.0.0.1/page','callbackId':'7'}");
			assertEquals("configurationService", last().getString("path"));
			assertEquals("7", last().getJSONObject("update").getString("callbackId"));
			assertTrue(last().getJSONObject("update").getBoolean("urlCanBeOpened"));
			send(bridge, "call", "configurationService", "{'method':'canOpenURL','url':'nohandler:page','callbackId':'8'}");
			assertEquals("8", last().getJSONObject("update").getString("callbackId"));
			assertFalse(last().getJSONObject("update").getBoolean("urlCanBeOpened"));
		} finally {
			server.stop();
		}
	}

	/** Inflates the library page and brings its bridge up, as the page's script does on load. */
	private JsApiMediator openLibraryPage(LibraryActivity activity, String id) throws Exception {
		_page = shadowOf((HtmlLibraryView) LayoutInflater.from(activity).inflate(0x7f030005, null));
		assertEquals("file:///android_asset/library/index.html", _page.getLastLoadedUrl());
		_lastUrl = _page.getLastLoadedUrl();
		_messages.clear();
		JsApiMediator bridge = (JsApiMediator) _page.getJavascriptInterface("_adobedps_native_bridge");
		bridge.out("{'event':{'type':'BridgeInitialized','bridgeLocation':'window.bridge'}}");
		bridge.out("{'event':{'type':'LibraryAPIReady','version':'2.0','id':'" + id + "'}}");
		take();
		return bridge;
	}

	private void send(JsApiMediator bridge, String action, String path, String data) throws Exception {
		bridge.out("{'event':{'type':'LibraryAPIActions','actions':[{'action':'" + action + "','path':\"" + path + "\",'data':" + data + "}]}}");
		take();
	}

	private JSONObject last() throws Exception {
		return _messages.get(_messages.size() - 1).getJSONArray("data").getJSONObject(0);
	}

	private static List<String> ids(JSONArray folios) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < folios.length(); i++) {
			ids.add(folios.getJSONObject(i).getString("id"));
		}
		return ids;
	}

	/** Runs the main looper's tasks one by one until the transaction is removed (at most 20 s). */
	private void pumpUntil(String removedId) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			while (!looper.isIdle()) {
				looper.runOneTask();
				take();
			}
			if (removedId.equals(last().optString("remove"))) {
				return;
			}
		}
	}

	/** Keeps the latest message that went back to the page, if it is a new one. */
	private void take() throws Exception {
		String url = _page.getLastLoadedUrl();
		if (url != _lastUrl) {
			_lastUrl = url;
			String prefix = "javascript:window.bridge.input(";
			assertTrue(url, url.startsWith(prefix));
			int end = url.lastIndexOf(",'");
			JSONObject message = new JSONObject();
			message.put("method", url.substring(end + 2, url.length() - 2));
			message.put("data", new JSONArray(url.substring(prefix.length(), end)));
			_messages.add(message);
		}
	}
}
