/*
 * A WebView that shows the banner page from the app assets. It exposes a JavaScript bridge and
 * swallows drags, so the banner never scrolls. Dependencies are injected in the constructor before
 * the viewer config is applied, and the page loads once inflation finishes.
 */
package fr.evtara.journal.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.jsapi.LibraryApiMediator;
import fr.evtara.journal.web.DpsWebChromeClient;
import fr.evtara.journal.web.WebViewUtils;

import javax.inject.Inject;

public class EntitlementBannerView extends WebView {

	@Inject
	WebViewUtils _webViewUtils;

	public EntitlementBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);
        // Must run after the inject call above, which sets _webViewUtils.
        _webViewUtils.applyViewerConfig(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onFinishInflate() {
		// The bridge is added before loadUrl so the page's scripts can reach it from the first
		// load.
		addJavascriptInterface(new LibraryApiMediator(this), "_adobedps_native_bridge");
		loadUrl("file:///android_asset/banner/index.html");


		// No scroll bars
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);

		// Disable long click
		setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so no context action follows.
				return true;
			}
		});
		setLongClickable(false);

		setWebChromeClient(new DpsWebChromeClient());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Move and scroll events are consumed without being passed to the WebView
		if (ev.getAction() != MotionEvent.ACTION_MOVE && ev.getAction() != MotionEvent.ACTION_SCROLL) {
			// Taps and other non-move events still reach the WebView, so links and buttons in the
			// banner keep working.
			super.onTouchEvent(ev);
		}
		// Always reports the event as handled, including the move and scroll events it drops.
		return true;
	}

}
