/*
 * Settings screen built from the settings preference XML, with its dependencies injected from the
 * application graph at construction. onCreate drops the analytics preference unless the opt-in
 * flag is set and drops the storage preference when no external storage directory is reported,
 * then subscribes to storage changes until onDestroy. refreshUi, run after the activity is created
 * and on each storage change, rewrites the storage preference's summary and enabled state from the
 * selected location. Tapping that preference opens the storage selector dialog.
 */
package fr.evtara.journal.library.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.utils.FileUtils;
import fr.evtara.journal.utils.StorageLocation;
import fr.evtara.journal.utils.StorageUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class SettingsFragment extends PreferenceFragment {

    //region Constructor

    public SettingsFragment() {
        // Injecting in the constructor means the fields are set before onCreate reads them.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    //endregion

    //region Overrides

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        // Preferences are found by keys taken from string resources, so those strings must match
        // the keys in the settings XML.
        _analyticsEnabledPreference = findPreference(getResources().getString(R.string.analytics_reporting_preference));
        _storageLocationPreference = findPreference(getResources().getString(R.string.settings_pref_key_storage_location));

        // The setting may be absent and return null, which is treated like false and hides the
        // preference.
        Boolean showOptInDialog = _settingsService.getBoolean("Analytics/ShowOptInDialog");
        if (showOptInDialog == null || !showOptInDialog) {
            this.getPreferenceScreen().removePreference(_analyticsEnabledPreference);
        }

        if (_storageUtils.getExternalStorageDirs().isEmpty()) {
            this.getPreferenceScreen().removePreference(_storageLocationPreference);
        }

        // The handler added here is removed in onDestroy, so storage changes stop reaching a
        // destroyed fragment.
        _storageUtils.getStorageChangedSignal().add(_storageChangedHandler);
    }

    @Override
    public void onDestroy() {
        _storageUtils.getStorageChangedSignal().remove(_storageChangedHandler);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the activity exists, because refreshUi needs the fragment to be added before
        // it reads resources.
        refreshUi();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference == _storageLocationPreference) {
            // The tag lookup keeps repeated taps from stacking a second selector dialog;
            // executePendingTransactions commits the show at once so the next lookup finds it.
            if (this.getFragmentManager().findFragmentByTag("storageSelectorFragmentTag") == null) {
                StorageSelectorFragment selectorFragment = new StorageSelectorFragment();
                selectorFragment.show(this.getFragmentManager(), "storageSelectorFragmentTag");
                this.getFragmentManager().executePendingTransactions();
            }
        }

        // Returning false leaves the click to the default preference handling.
        return false;
    }

    //endregion

    //region Private Methods

    private void refreshUi() {
        // Storage-change dispatches can arrive while the fragment is detached, when getResources
        // would throw, so refreshUi then does nothing.
        if (!isAdded()) {
            return;
        }
        StorageLocation previouslySelectedStorageLocation =  _storageUtils.getLocation(_storageUtils.getSelectedLocationVolumeId());
        // An unknown selected volume leaves the summary and enabled state unchanged.
        if(null != previouslySelectedStorageLocation) {
            if (previouslySelectedStorageLocation.isInternal()) {
                _storageLocationPreference.setSummary(R.string.settings_storage_location_internal_mem_name);
            } else if (previouslySelectedStorageLocation.canWrite()) {
                // Writable external storage shows the resource format string filled with the two
                // strings of the readable-size pair.
                String availableTotalFormatString = getResources().getString(R.string.settings_storage_available_total);
                String availableString = _fileUtils.getReadableFileSize(previouslySelectedStorageLocation.getTotalBytes()).first;
                String totalString = _fileUtils.getReadableFileSize(previouslySelectedStorageLocation.getTotalBytes()).second;
                _storageLocationPreference.setSummary(String.format(availableTotalFormatString, availableString, totalString));
            } else {
                _storageLocationPreference.setSummary(R.string.settings_storage_location_read_only);
            }

            List<File> dirs = _storageUtils.getExternalStorageDirs();
            // Null entries are removed so only non-null directories count; the preference stays
            // enabled when any external directory exists or when the current selection is not
            // internal, even if the list is empty.
            dirs.removeAll(Collections.singleton(null));
            _storageLocationPreference.setEnabled(dirs.size() > 0 || !previouslySelectedStorageLocation.isInternal());
        }
    }

    //endregion

    //region Instance Variables

    @Inject
    SettingsService _settingsService;
    @Inject
    StorageUtils _storageUtils;
    @Inject
    FileUtils _fileUtils;

    private Preference _analyticsEnabledPreference = null;
    private Preference _storageLocationPreference = null;

    //endregion

    //region Handlers

    final private Signal.Handler<Void> _storageChangedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void value) {
            // Refreshes on every storage change; the isAdded guard in refreshUi covers dispatches
            // that arrive after detach.
            refreshUi();
        }
    };

    //endregion
}
