package fr.evtara.journal.library.settings;

import android.os.Bundle;

import fr.evtara.journal.utils.DpsActivity;

/**
 * Hosts the settings screen. The fragment is added on a fresh start only; after re-creation the
 * fragment manager restores it.
 */
public class SettingsActivity extends DpsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new SettingsFragment())
					.commit();
		}
	}
}
