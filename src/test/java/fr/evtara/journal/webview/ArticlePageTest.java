package fr.evtara.journal.webview;

import static fr.evtara.journal.library.StandInLibrary.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import fr.evtara.journal.InAppBrowserActivity;
import fr.evtara.journal.R;
import fr.evtara.journal.WebViewActivity;
import fr.evtara.journal.content.HtmlAssetView;
import fr.evtara.journal.folioview.FolioActivity;
import fr.evtara.journal.jsapi.JsApiMediator;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The page of a trusted HTML article in an open folio, driven as its script would (no JavaScript
 * runs here): through the reading bridge it gets the article's metadata and opens a page in
 * WebViewActivity; a link it opens goes to the in-app browser, whose bar goes back, forward,
 * switches to reload once the page is loaded, and opens the page outside.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticlePageTest {
	@Test
	public void readingBridgeDialogAndInAppBrowser() throws Exception {
		ShadowEnvironment.setExternalStorageState(RuntimeEnvironment.getApplication().getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), FolioActivity.class);
		open.putExtra("folio_dir", Uri.fromFile(new File(getClass().getResource("/webfolio").toURI())));
		FolioActivity folio = Robolectric.buildActivity(FolioActivity.class, open).setup().get();
		HtmlAssetView page = null;
		for (int i = 0; i < 100 && (page = find(folio.getWindow().getDecorView(), HtmlAssetView.class)) == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ShadowWebView script = shadowOf(page);

		// The reading bridge: the article's metadata answers its callback id.
		JsApiMediator bridge = (JsApiMediator) script.getJavascriptInterface("_adobedps_native_bridge");
		bridge.out("{'event':{'type':'BridgeInitialized','bridgeLocation':'window.bridge'}}");
		bridge.out("{'event':{'type':'ReadingAPIReady','version':'2.0','id':'r1'}}");
		bridge.out("{'event':{'type':'ReadingAPIActions','actions':[{'action':'call','path':'folioDataService','data':{'method':'getArticleMetaData','relativeIndex':0,'callbackId':3}}]}}");
		String url = script.getLastLoadedUrl();
		JSONObject metadata = new JSONArray(url.substring("javascript:window.bridge.input(".length(), url.lastIndexOf(",'"))).getJSONObject(0);
		assertEquals("folioDataService", metadata.getString("path"));
		assertEquals(3, metadata.getJSONObject("update").getInt("callbackId"));
		assertEquals(1, metadata.getJSONObject("update").getInt("status"));
		assertEquals("A page", metadata.getJSONObject("update").getString("title"));

		// The dialog service opens a page in WebViewActivity, whose web view runs its scripts.
		bridge.out("{'event':{'type':'ReadingAPIActions','actions':[{'action':'call','path':'dialogService','data':{'method':'open','url':'http://127.0.0.1:8765/dialog'}}]}}");
		Intent dialog = shadowOf(folio).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), dialog.getComponent().getClassName());
		Activity webViewActivity = Robolectric.buildActivity(WebViewActivity.class, dialog).setup().get();
		WebView dialogView = find(webViewActivity.getWindow().getDecorView(), WebView.class);
		assertEquals("http://127.0.0.1:8765/dialog", shadowOf(dialogView).getLastLoadedUrl());
		assertTrue(dialogView.getSettings().getJavaScriptEnabled());

		// A link of the page opens in the in-app browser.
		String link = "http://127.0.0.1:8765/page";
		((DpsWebViewJavascriptInterface) script.getJavascriptInterface("_adobedps_native_overlay")).openInNewWindow(link);
		Intent intent = shadowOf(folio).getNextStartedActivity();
		assertEquals(InAppBrowserActivity.class.getName(), intent.getComponent().getClassName());
		InAppBrowserActivity browser = Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup().get();
		WebView webView = (WebView) browser.findViewById(R.id.inapp_webview);
		ShadowWebView web = shadowOf(webView);
		assertEquals(link, web.getLastLoadedUrl());
		View bar = browser.getActionBar().getCustomView();
		assertFalse(bar.findViewById(R.id.go_back).isEnabled());
		assertEquals(browser.getString(R.string.browser_cancel), bar.findViewById(R.id.cancel_refresh).getContentDescription());

		// The page loads and its link leads on: back is enabled, then forward, and stop becomes reload.
		web.pushEntryToHistory(link);
		web.pushEntryToHistory(link + "/next");
		web.getWebChromeClient().onProgressChanged(webView, 100);
		assertTrue(bar.findViewById(R.id.go_back).isEnabled());
		assertFalse(bar.findViewById(R.id.go_forward).isEnabled());
		assertEquals(browser.getString(R.string.browser_refresh), bar.findViewById(R.id.cancel_refresh).getContentDescription());
		bar.findViewById(R.id.go_back).performClick();
		assertEquals(1, web.getGoBackInvocations());
		assertTrue(bar.findViewById(R.id.go_forward).isEnabled());
		bar.findViewById(R.id.go_forward).performClick();
		assertEquals(1, web.getGoForwardInvocations());

		// Open outside: the page goes to another app that views it.
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "org.example.browser";
		viewer.activityInfo.name = "org.example.browser.Browser";
		shadowOf(browser.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl())), viewer);
		bar.findViewById(R.id.open_external).performClick();
		Intent external = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, external.getAction());
		assertEquals(webView.getUrl(), external.getDataString());
	}
}
