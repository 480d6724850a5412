/*
 * Keeps the list of storage locations the app can write to and the user's selected location, and
 * announces changes through one signal. refreshLocations() rebuilds the list on the first
 * getLocations(), on each activity resume, and on each media broadcast received between a resume
 * and the next pause. The media receiver is registered on resume and unregistered on pause. The
 * selected volume id and capacity are cached in fields and persisted in the "StoragePrefs"
 * preferences. A change to the saved id fires the preference listener, which dispatches the same
 * storage-changed signal.
 */
package fr.evtara.journal.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.google.common.base.Objects;
import com.google.common.base.Strings;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StorageUtils implements SharedPreferences.OnSharedPreferenceChangeListener 
{
	/**
	 * Set by member injection after the constructor returns, so none of the three injected fields
	 * may be used from the constructor.
	 */
	@Inject
	DeviceUtils _deviceUtils;
	@Inject
	FileUtils _fileUtils;
	@Inject
	StorageLocationFactory _storageLocationFactory;
	
	/**
	 * Null until the first refresh. After that, the same list object is cleared and refilled, so a
	 * list returned by getLocations() changes on each later refresh.
	 */
	private List<StorageLocation> _locations = null;
	Context _context = MainApplication.getAppContext();
	/**
	 * In-memory caches of the persisted selection; null means the value has not yet been read from
	 * preferences.
	 */
	private String _selectedId = null;
	private Long _selectedCapacity = null;
	private SharedPreferences _sharedPreferences = null;
	
	/**
	 * Any media action registered in monitorStorage() triggers a full rebuild of the location
	 * list.
	 */
	private BroadcastReceiver _storageReceiver = new BroadcastReceiver() 
	{		
		@Override
		public void onReceive(final Context context, Intent intent)
		{
			DpsLog.d(DpsLogCategory.UTILS, "Storage intent: %s for %s", intent.getAction(), intent.getData());
			refreshLocations();
		}
	};
	
	private final SignalFactory.SignalImpl<Void> _storageChangedSignal;

	@Inject
	public StorageUtils(
			final SharedPreferencesFactory sharedPreferencesFactory,
			final BackgroundExecutor backgroundExecutor,
			final SignalFactory signalFactory,
			final ActivityLifecycleService activityLifecycleService)
	{	

		// Field initializers run before this body wherever they appear in the class, so both
		// handlers are already non-null here.
		activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);
		activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
		
		_sharedPreferences = sharedPreferencesFactory.getSharedPreferences("StoragePrefs", Context.MODE_PRIVATE);
		_sharedPreferences.registerOnSharedPreferenceChangeListener(this);

		_storageChangedSignal = signalFactory.createSignal();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
		// Only the volume id key is forwarded as a storage change; a capacity change dispatches
		// nothing.
		if(key.equals("selectedStorageId"))
		{
			_storageChangedSignal.dispatch(null);
		}		
	}

	private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>()
	{
		@Override
		public void onDispatch(Activity activity) 
		{
			monitorStorage();
		}	
	};	

	private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>()
	{
		@Override
		public void onDispatch(Activity activity) 
		{
			stopMonitoringStorage();
		}	
	};	
	
	public Signal<Void> getStorageChangedSignal()
	{
		return _storageChangedSignal;
	}
	
	public void setSelectedLocationVolumeId(String volumeId)
	{
		// Writes only when the value differs from the cache, and always writes while the cache is
		// null. Passing null removes the key, so the next getSelectedLocationVolumeId() reads
		// preferences again and gets "internal".
		if(_selectedId == null || !_selectedId.equals(volumeId))
		{
			_selectedId = volumeId;
			SharedPreferences.Editor editor = _sharedPreferences.edit();
			
			if(volumeId != null)
			{
				editor.putString("selectedStorageId", volumeId);
			}
			else
			{
				editor.remove("selectedStorageId");
			}
			
			// apply() updates the in-memory preferences at once and writes to disk in the
			// background.
			editor.apply();
		}
	}
	
	public String getSelectedLocationVolumeId()
	{
		if(_selectedId == null)
		{	
			// Falls back to "internal" when no id has been saved.
			_selectedId = _sharedPreferences.getString("selectedStorageId", "internal");
		}
		
		return _selectedId;
	}
	
	public void setSelectedLocationCapacity(Long capacity)
	{
		// Same caching and removal rules as the volume id; after removal the next read returns 0.
		if(_selectedCapacity == null || !_selectedCapacity.equals(capacity))
		{
			_selectedCapacity = capacity;
			SharedPreferences.Editor editor = _sharedPreferences.edit();
			
			if(capacity != null)
			{
				editor.putLong("selectedStorageCapacity", capacity);
			}
			else
			{
				editor.remove("selectedStorageCapacity");
			}
			
			editor.apply();
		}
	}
	
	public long getSelectedLocationCapacity()
	{
		if(_selectedCapacity == null)
		{	
			_selectedCapacity = _sharedPreferences.getLong("selectedStorageCapacity", 0);
		}
		
		// Unboxes the cached Long, which is 0 when no capacity was ever saved.
		return _selectedCapacity;
	}
	
	public synchronized List<StorageLocation> getLocations()
	{
		// Synchronized with refreshLocations(), so this check and the first build cannot overlap a
		// rebuild.
		if(_locations == null)
		{
			refreshLocations();
		}
		
		return _locations;
	}
	
	/**
	 * Linear search with null-safe equality. It returns the first match, or null when no location
	 * has this volume id.
	 */
	public synchronized StorageLocation getLocation(String volumeId)
	{
		StorageLocation location = null;
		
		for(StorageLocation candidate : getLocations())
		{
			if(Objects.equal(candidate.getVolumeId(), volumeId))
			{
				location = candidate;
				break;
			}
		}
		
		return location;
	}
	
	/**
	 * Builds an Android/data/<application id>/files directory under each root listed in
	 * SECONDARY_STORAGE (split on the path separator, so "/a:/b" gives two roots) and under
	 * EXTERNAL_STORAGE2. A slot is null unless the user is the primary one and the directory is
	 * writable, so the result keeps one entry per root, in order.
	 */
	public List<File> getExternalStorageDirs()
	{
		List<String> dirs = new ArrayList<String>();
		List<File> externalFilesDirs = new ArrayList<File>();
		
		String storagePaths = _deviceUtils.getEnv("SECONDARY_STORAGE");
		
		if(!Strings.isNullOrEmpty(storagePaths))
		{
			dirs.addAll(Arrays.asList(storagePaths.split(File.pathSeparator)));
		}
		
		storagePaths = _deviceUtils.getEnv("EXTERNAL_STORAGE2");
		
		if(!Strings.isNullOrEmpty(storagePaths))
		{
			dirs.add(storagePaths);
		}
		
		for(String dir : dirs)
		{
			File file = _fileUtils.buildPath(
					_fileUtils.createFile(dir), 
					"Android", 
					"data",
					_deviceUtils.getApplicationId(),
					"files");
			
			// Creates the directory if needed; the returned File is the one checked and stored.
			file = _fileUtils.ensureDirExists(file);
			
			if(_deviceUtils.isPrimaryUser() && _fileUtils.canWriteCompat(file))
			{
				externalFilesDirs.add(file);
			}
			else
			{
				externalFilesDirs.add(null);
			}
		}
		
		return externalFilesDirs;
	}
	
	private void monitorStorage()
	{
		// Called on every resume and undone on pause, so media broadcasts are handled only while
		// an activity is resumed. The immediate refresh picks up changes made while paused.
		IntentFilter intentFilter = new IntentFilter();
		
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		
		// Media broadcasts carry a file: data URI, and a filter with no data scheme would match
		// none of them.
		intentFilter.addDataScheme("file");
		
		_context.registerReceiver(_storageReceiver, intentFilter);
		
		refreshLocations();
	}
	
	private void stopMonitoringStorage()
	{
		try
        {
            // Throws IllegalArgumentException when the receiver is not registered, such as a pause
            // with no earlier resume; that case is ignored.
            _context.unregisterReceiver(_storageReceiver);
        }
        catch(IllegalArgumentException e)
        {
        	//already unregistered
        }
	}
	
	synchronized private void refreshLocations()
	{	
		// The list is created before the lookup below, so getLocations() finds it non-null and
		// does not call back into this method.
		if(_locations == null)
		{
			_locations = new ArrayList<StorageLocation>();
		}
		
		_locations.clear();
		
		// Order of entries: the primary app external files dir, then each secondary dir that
		// yields a location, then possibly a placeholder for the saved selection.
		File externalFilesDir = MainApplication.getAppContext().getExternalFilesDir(null);
		
		if(externalFilesDir != null)
		{
			_locations.add(_storageLocationFactory.createStorageLocation(externalFilesDir));
		}
		
		for(File file : getExternalStorageDirs())
		{
			if(file != null)
			{
				StorageLocation location = _storageLocationFactory.createStorageLocation(file);

				if(location != null)
				{
					_locations.add(location);
				}
			}
		}
				
		String selectedLocationVolumeId = getSelectedLocationVolumeId();
		
		// Keeps the saved selection listed when its volume is absent, building the entry from the
		// saved id and capacity.
		if(getLocation(selectedLocationVolumeId) == null)
		{
			_locations.add(_storageLocationFactory.createStorageLocation(selectedLocationVolumeId, getSelectedLocationCapacity()));
		}
		
		
		// Dispatched on every refresh, even when the rebuilt list has the same content.
		_storageChangedSignal.dispatch(null);
	}

}
