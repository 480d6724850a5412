/*
 * Shows a page inside the app in a web view whose address comes from the hosting activity's intent
 * extra named url. A custom action bar holds back, forward, stop-or-reload and open-outside
 * buttons. The constructor pulls its collaborators from the application graph. onCreateView builds
 * and configures the web view once and then reuses it, while updateActionBar rebuilds the bar each
 * time the view is handed out. Progress from the chrome client drives the progress bar and the
 * navigation buttons, and the stop-or-reload button switches icon and action at 100 percent.
 */
package fr.evtara.journal.webview;

import android.app.ActionBar;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.adobe.widget.ProgressBar;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.utils.ExternalIntentHandler;
import fr.evtara.journal.web.WebViewUtils;

import javax.inject.Inject;

public class InAppBrowserFragment extends Fragment
{
	private ViewGroup _containerView = null;
	private WebView _webView = null;
	private ProgressBar _progressBar = null;
	private ImageButton _backButton = null;
	private ImageButton _forwardButton = null;
	private ImageButton _cancelRefreshButton = null;
	private ImageButton _externalButton = null;

	private String _url = null;

	@Inject WebViewUtils _webViewUtils;
	@Inject ExternalIntentHandler _externalIntentHandler;
	@Inject WebViewClientFactory _webViewClientFactory;

	public InAppBrowserFragment()
	{
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public void onDestroy()
	{
	    _webView.loadUrl("about:blank");
	    
	    super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// On a later call the same view tree is returned, but it must first be detached from its
		// old parent because Android refuses to add a view that already has one. The action bar is
		// still rebuilt, since it belongs to the activity.
		if (_containerView != null)
		{
			if (_containerView.getParent() instanceof ViewGroup)
				((ViewGroup)_containerView.getParent()).removeView(_containerView);
			updateActionBar(inflater);
			return _containerView;
		}
		_containerView = (ViewGroup) inflater.inflate(R.layout.fragment_browser, null);
		_webView = (WebView) _containerView.findViewById(R.id.inapp_webview);
		_progressBar = (ProgressBar) _containerView.findViewById(R.id.inapp_progress);

		updateActionBar(inflater);

		_webViewUtils.applyViewerConfig(_webView);
		
		_webView.getSettings().setLoadWithOverviewMode(true);
	    _webView.getSettings().setUseWideViewPort(true);
	    _webView.getSettings().setSupportZoom(true);
	    _webView.getSettings().setBuiltInZoomControls(true);
	    _webView.getSettings().setDisplayZoomControls(false);

        _webView.setWebViewClient(
                _webViewClientFactory.createInAppBrowserClient());
		_webView.setWebChromeClient(_webChromeClient);

		// The address is read from the activity's intent, not from fragment arguments.
		final Bundle extras = getActivity().getIntent().getExtras();
		_url = extras.getString("url");
		_webView.loadUrl(_url);
		
		return _containerView;
	}

	private void updateActionBar(LayoutInflater inflater)
	{
		final ActionBar actionBar = getActivity().getActionBar();
		final int optionsToTurnOff = ActionBar.DISPLAY_SHOW_HOME;
		// setDisplayOptions with 0 and a mask clears only the masked flags, so these two calls
		// hide the home icon and the title and leave other options as they were.
		actionBar.setDisplayOptions(0, optionsToTurnOff);
		actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		actionBar.setDisplayShowCustomEnabled(true);
		View customBar =
				inflater.inflate(R.layout.custombar_inapp_browser, null);
		actionBar.setCustomView(customBar);

		_backButton = (ImageButton) customBar.findViewById(R.id.go_back);
		_backButton.setOnClickListener(_goBackClickListener);

		_forwardButton = (ImageButton) customBar.findViewById(R.id.go_forward);
		_forwardButton.setOnClickListener(_goForwardClickListener);

		updateNavigationButtons();
		
		_cancelRefreshButton =
				(ImageButton) customBar.findViewById(R.id.cancel_refresh);
		_cancelRefreshButton.setOnClickListener(_cancelRefreshClickListener);

		// Syncs the bar and the stop-or-reload button with any load already under way, which
		// matters when a reused web view is mid-load.
		updateProgress(_webView.getProgress());

		_externalButton =
				(ImageButton) customBar.findViewById(R.id.open_external);
		_externalButton.setOnClickListener(_openExternalClickListener);

	}

	private void updateNavigationButtons()
	{
		_backButton.setEnabled(_webView.canGoBack());
		_forwardButton.setEnabled(_webView.canGoForward());
	}

	private void updateProgress(int newProgress)
	{
		// getResources needs the fragment to be attached, so progress reported while it is not
		// added is dropped.
		if (!isAdded())
			return;
		// The GONE check makes the switch to the cancel icon happen once per load. For example,
		// progress 20 then 60 shows the bar only at 20, and 100 hides it again and restores the
		// refresh icon.
		if (newProgress < 100 && _progressBar.getVisibility() == View.GONE)
		{
			_progressBar.setVisibility(View.VISIBLE);
			_cancelRefreshButton.setImageResource(R.drawable.browser_cancel);
			_cancelRefreshButton.setContentDescription(
					getResources().getString(R.string.browser_cancel));
		}
		_progressBar.setProgress(newProgress);

		if (newProgress == 100)
		{
			_progressBar.setVisibility(View.GONE);
			_cancelRefreshButton.setImageResource(R.drawable.browser_refresh);
			_cancelRefreshButton.setContentDescription(
					getResources().getString(R.string.browser_refresh));
		}
	}

	private final OnClickListener _cancelRefreshClickListener =
			new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Uses the same 100 percent threshold as updateProgress, so the action matches the
			// icon currently shown.
			if (_webView.getProgress() == 100)
			{
				_webView.reload();
			}
			else
				_webView.stopLoading();
		}
	};

	private final OnClickListener _goBackClickListener =
			new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			_webView.goBack();
			updateNavigationButtons();
		}
	};

	private final OnClickListener _goForwardClickListener =
			new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			_webView.goForward();
			updateNavigationButtons();
		}
	};

	private final OnClickListener _openExternalClickListener =
			new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{			
		    _externalIntentHandler.handleUri(Uri.parse(_webView.getUrl()));
		}
	};

	@Override
	public void onPause()
	{
		super.onPause();
		// The web view exists only after onCreateView, so lifecycle calls before that are skipped.
		if (_webView != null)
			_webView.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (_webView != null)
			_webView.onResume();
	}

	private final WebChromeClient _webChromeClient = new WebChromeClient()
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			// History can change as a page loads, so the navigation buttons are refreshed on every
			// progress step.
			updateProgress(newProgress);
			updateNavigationButtons();
		}
	};
}
