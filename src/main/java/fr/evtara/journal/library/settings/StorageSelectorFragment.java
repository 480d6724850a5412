/*
 * Shows a dialog listing storage locations and records the one the user taps as the selected
 * storage. refreshUi reads the locations on the background executor and hands them to the list
 * adapter on the UI thread. It runs once the activity is created, and again whenever the
 * storage-changed signal fires, which the fragment listens to between onCreate and onDestroy. The
 * adapter renders each location with its size, free space and a radio mark for the selected volume
 * ID, and disables rows that cannot be written. A tap stores the location's volume ID and
 * capacity, or nulls for internal storage, then closes the dialog.
 */
package fr.evtara.journal.library.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.common.base.Objects;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.utils.FileUtils;
import fr.evtara.journal.utils.PreferencesService;
import fr.evtara.journal.utils.StorageLocation;
import fr.evtara.journal.utils.StorageUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.util.List;

import javax.inject.Inject;

public class StorageSelectorFragment extends DialogFragment implements AdapterView.OnItemClickListener
{
	@Inject
	BackgroundExecutor _executor;

	@Inject
	StorageUtils _storageUtils;

	@Inject
	FileUtils _fileUtils;

	@Inject
	PreferencesService _preferencesService;

	/**
	 * Written only on the UI thread inside refreshUi, and replaced as a whole list rather than
	 * edited in place.
	 */
	private List<StorageLocation> _locations;

	/**
	 * Whatever thread dispatches this, refreshUi moves the loading to the executor and the list
	 * update to the UI thread.
	 */
	private final Signal.Handler<Void> _storageChangedHandler = new Signal.Handler<Void>()
	{
		@Override
		public void onDispatch(final Void notUsed)
		{
			refreshUi();
		}
	};

	public StorageSelectorFragment()
	{
		// Injection happens here, before onCreate, because onCreate already reads _storageUtils.
		// The application and its graph must exist whenever the fragment is constructed, including
		// when the system recreates it.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		_storageUtils.getStorageChangedSignal().add(_storageChangedHandler);
	}

	@Override
	public void onDestroy()
	{
		// Removing the handler mirrors the add in onCreate, so the signal stops calling refreshUi
		// for a destroyed fragment.
		_storageUtils.getStorageChangedSignal().remove(_storageChangedHandler);

		super.onDestroy();
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The first load waits for this point because refreshUi posts its result through the
		// activity's runOnUiThread.
		refreshUi();
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		// Inflated with no parent because the dialog, not a view group, hosts the list.
		final ListView view = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.library_settings_storage_dialog, null);
		view.setAdapter(_storageAdapter);
		view.setOnItemClickListener(this);

		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setTitle(R.string.library_settings_choose_sdcard);
		dialogBuilder.setView(view);
		final AlertDialog dialog = dialogBuilder.create();
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
	{
		// Clicks arrive only for enabled rows, and isEnabled returns canWrite, so read-only
		// locations can't be selected here.
		final StorageLocation storageLocation = (StorageLocation) _storageAdapter.getItem(position);
		if (storageLocation.isInternal())
		{
			// We don't set any sizes or IDs for internal storage
			_storageUtils.setSelectedLocationVolumeId(null);
			_storageUtils.setSelectedLocationCapacity(null);
		}
		else
		{
			_storageUtils.setSelectedLocationVolumeId(storageLocation.getVolumeId());
			_storageUtils.setSelectedLocationCapacity(storageLocation.getTotalBytes());
		}

		dismiss();
	}

	/**
	 * Until the first background load reaches the UI thread, _locations is null and getCount
	 * reports zero rows.
	 */
	BaseAdapter _storageAdapter = new BaseAdapter()
	{
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent)
		{
			View view;
			ViewHolder viewHolder;

			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
			// only when no old row is offered.
			if (convertView == null)
			{
				final LayoutInflater inflater = LayoutInflater.from(getActivity());
				view = inflater.inflate(R.layout.library_settings_storage_dialog_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.titleView = (TextView) view.findViewById(R.id.library_settings_storage_title);
				viewHolder.sizeView = (TextView) view.findViewById(R.id.library_settings_storage_size);
				viewHolder.radioButton = (RadioButton) view.findViewById(R.id.library_settings_selected);
				view.setTag(viewHolder);
			}
			else
			{
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}

			final StorageLocation location = (StorageLocation) getItem(position);

			// Set title: internal storage label, or external storage label with its total size
			if (location.isInternal())
			{
				viewHolder.titleView.setText(R.string.library_settings_internal_storage);
			}
			else
			{
				// getReadableFileSize returns a pair whose first and second values fill the format
				// string's two placeholders; it is called once for each.
				viewHolder.titleView.setText(String.format(StorageSelectorFragment.this.getResources().getString(R.string.library_settings_external_storage),
						_fileUtils.getReadableFileSize(location.getTotalBytes()).first,
						_fileUtils.getReadableFileSize(location.getTotalBytes()).second));
			}

			// Locations that can't be written to are shown dimmed and without free space
			if (location.canWrite())
			{
				viewHolder.sizeView.setText(String.format(StorageSelectorFragment.this.getResources().getString(R.string.library_settings_storage_available),
						_fileUtils.getReadableFileSize(location.getFreeBytes()).first,
						_fileUtils.getReadableFileSize(location.getFreeBytes()).second));
				// Alpha is reset to 1 because a recycled row may still carry the 0.4 dimming of a
				// read-only location.
				view.setAlpha(1);
			}
			else
			{
				viewHolder.sizeView.setText(getResources().getString(R.string.library_settings_storage_unavailable));
				view.setAlpha(0.4f);
			}

			// Set Selection Indicator
			if (Objects.equal(location.getVolumeId(), _storageUtils.getSelectedLocationVolumeId()))
			{
				viewHolder.radioButton.setChecked(true);
			}
			else
			{
				viewHolder.radioButton.setChecked(false);
			}

			return view;
		}

		@Override
		public long getItemId(final int position)
		{
			// Positions double as IDs, and they stay valid only until the next refresh replaces
			// the list.
			return position;
		}

		@Override
		public Object getItem(final int position)
		{
			// There is no null guard here; callers reach it only for positions below getCount,
			// which is zero while the list is unset.
			return _locations.get(position);
		}

		@Override
		public int getCount()
		{
			return _locations == null ? 0 : _locations.size();
		}

		@Override
		public boolean isEnabled(final int position)
		{
			final StorageLocation location = (StorageLocation) getItem(position);
			return location.canWrite();
		}
	};

	class ViewHolder
	{
		TextView titleView;

		TextView sizeView;

		RadioButton radioButton;
	}

	/**
	 * Reads locations on the background executor, then replaces the list and notifies the adapter
	 * on the UI thread. If the fragment is no longer attached, no UI update is posted.
	 */
	private void refreshUi()
	{
		this._executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				// getLocations runs off the UI thread, and getActivity is read only after it
				// returns, so a fragment detached during the load posts nothing.
				final List<StorageLocation> locations = _storageUtils.getLocations();
				final Activity activity = getActivity();

				if (activity != null)
				{
					// Update UI refresh on its thread
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							_locations = locations;
							_storageAdapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
	}
}
