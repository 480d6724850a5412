/*
 * Fragment that inflates the HTML library layout and, on resume, shows the usage-tracking opt-in
 * prompt when settings enable it and the user has not answered yet. onStop dismisses the prompt.
 * Its services are injected from the application graph in the constructor, so MainApplication must
 * have built that graph before the fragment is created.
 */
package fr.evtara.journal;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.evtara.journal.analytics.TrackerServiceUtils;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.utils.PreferencesService;

import javax.inject.Inject;

public class HtmlLibraryFragment extends Fragment {
	@Inject PreferencesService _preferencesService;
	@Inject SettingsService _settingsService;
	@Inject TrackerServiceUtils _trackerServiceUtils;

    public HtmlLibraryFragment() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // Retaining the instance keeps this fragment and its injected fields across configuration
        // changes instead of recreating it.
        setRetainInstance(true);

    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
    public void onResume() {
        super.onResume();
  		Boolean showOptInDialog = _settingsService.getBoolean("Analytics/ShowOptInDialog");
		// A missing setting (null) counts as false, so the prompt stays off unless the setting is
		// explicitly true.
		if (showOptInDialog != null && showOptInDialog) {
				// Only prompt when the user has not chosen yet
				Boolean enableTracker = _preferencesService.getBoolean(R.string.analytics_reporting_preference);
				if (enableTracker == null) {
						 _trackerServiceUtils.showEnableUsageTrackerPrompt(getActivity());
				}
		}
    }

    @Override
    public void onStop() {
        super.onStop();
        _trackerServiceUtils.dismissEnableUsageTrackerPrompt();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.fragment_html_library, container, false);
    }
}
