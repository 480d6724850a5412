package fr.evtara.journal;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.evtara.journal.utils.DpsActivity;
import fr.evtara.journal.web.WebViewUtils;

/**
 * Shows the page named by the "url" extra in a full-screen web view. Links load in the same view.
 * A new intent, as when the activity is brought back to the front, loads its url.
 */
public class WebViewActivity extends DpsActivity {
	private WebView _webView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_webView = new WebView(this);
		_webView.setWebViewClient(new WebViewClient());
		new WebViewUtils().applyViewerConfig(_webView);
		setContentView(_webView);

		loadUrl(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		loadUrl(intent);
	}

	private void loadUrl(Intent intent) {
		String url = intent.getStringExtra("url");
		if (url != null) {
			_webView.loadUrl(url);
		}
	}
}
