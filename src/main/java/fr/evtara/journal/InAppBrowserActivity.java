/*
 * Hosts one InAppBrowserFragment in the browser container. It saves a reference to that fragment
 * in the instance state and restores it after recreation, so a second fragment is not added on
 * top.
 */
package fr.evtara.journal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import fr.evtara.journal.utils.DpsFragmentActivity;
import fr.evtara.journal.webview.InAppBrowserFragment;

public class InAppBrowserActivity extends DpsFragmentActivity {
	private Fragment _fragment = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_inapp_browser);

		if (savedInstanceState == null) {
			addFragment();
		} else {
			// getFragment looks up the fragment that onSaveInstanceState stored under this key. If
			// none comes back, a new one is added.
			_fragment = getSupportFragmentManager().getFragment(savedInstanceState, "browser_fragment");
			if (_fragment == null) {
				addFragment();
			}
		}
	}

	private void addFragment() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		_fragment = new InAppBrowserFragment();
		_fragment.setRetainInstance(true);
		transaction.add(R.id.browser_container, _fragment, "browser_fragment");
		transaction.commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (_fragment != null) {
			getSupportFragmentManager().putFragment(outState, "browser_fragment", _fragment);
		}
	}
}
