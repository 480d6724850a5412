/*
 * Gives access to the default shared preferences, loaded through the injected factory on first
 * use. It reads and writes boolean settings whose keys are string resource ids resolved through
 * the application context.
 */
package fr.evtara.journal.utils;

import android.content.SharedPreferences;

import fr.evtara.journal.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PreferencesService {

	private SharedPreferences _sharedPreferences = null;
	private SharedPreferencesFactory _sharedPreferencesFactory;
	
	@Inject
	public PreferencesService(SharedPreferencesFactory sharedPreferencesFactory) {
		_sharedPreferencesFactory = sharedPreferencesFactory;
	}
	
	public SharedPreferences getSharedPreferences() {
		if (_sharedPreferences == null) {
			_sharedPreferences = _sharedPreferencesFactory.getDefaultSharedPreferencesFromPreferenceManager();
		}
		
		return _sharedPreferences;
	}

    public void setBoolean(int keyId, boolean val) {
        String key = MainApplication.getAppContext().getString(keyId);
        // apply() writes asynchronously, so readers of this preferences object see the value at
        // once while the disk write happens later.
        getSharedPreferences().edit().putBoolean(key, val).apply();
    }

	public Boolean getBoolean(int keyId) {
		String key = MainApplication.getAppContext().getString(keyId);
        // Null means the key was never written, which lets callers tell an unset key from a stored
        // false.
        return getSharedPreferences().contains(key) ? getSharedPreferences().getBoolean(key, false) : null;
	}

	public boolean getBoolean(int keyId, boolean defaultVal) {
		String key = MainApplication.getAppContext().getString(keyId);
        return getSharedPreferences().getBoolean(key, defaultVal);
	}
	
	public void registerOnChangedListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
	}
}
