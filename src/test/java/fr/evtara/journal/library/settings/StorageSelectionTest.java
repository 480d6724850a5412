package fr.evtara.journal.library.settings;

import static fr.evtara.journal.library.StandInLibrary.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.UserManager;
import android.preference.Preference;
import android.util.Pair;
import android.widget.ListView;

import fr.evtara.journal.LibraryActivity;
import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.utils.FileUtils;
import fr.evtara.journal.utils.StorageLocation;
import fr.evtara.journal.utils.StorageUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The settings screen, opened from the library's menu, changes where issues are stored: its storage
 * location opens the selector, which lists the internal storage and the storage card; picking the
 * card selects it, and the screen then shows the card's total size. The card is the directory that
 * SECONDARY_STORAGE names (the build sets it for the tests), mounted, for the primary user.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageSelectionTest {
	@Test
	public void picksTheStorageCard() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(context.getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
		assertNotNull("SECONDARY_STORAGE names the storage card", System.getenv("SECONDARY_STORAGE"));
		ShadowEnvironment.setExternalStorageState(new File(System.getenv("SECONDARY_STORAGE")), Environment.MEDIA_MOUNTED);
		shadowOf((UserManager) context.getSystemService(Context.USER_SERVICE)).setSerialNumberForUser(Process.myUserHandle(), 0L);

		LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		shadowOf(library).clickMenuItem(R.id.menuSettings);
		Intent intent = shadowOf(library).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		Preference location = fragment.findPreference(settings.getString(R.string.settings_pref_key_storage_location));
		assertEquals(settings.getString(R.string.settings_storage_location_internal_mem_name), location.getSummary());

		ListView preferences = (ListView) fragment.getView().findViewById(android.R.id.list);
		shadowOf(preferences).performItemClick(position(preferences, location));
		StorageSelectorFragment selector = (StorageSelectorFragment) settings.getFragmentManager().findFragmentByTag("storageSelectorFragmentTag");
		ListView rows = find(selector.getDialog().getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < 100 && rows.getCount() < 2; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, rows.getCount());
		assertTrue(((StorageLocation) rows.getItemAtPosition(0)).isInternal());
		StorageLocation card = (StorageLocation) rows.getItemAtPosition(1);
		shadowOf(rows).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(settings.getFragmentManager().findFragmentByTag("storageSelectorFragmentTag"));
		StorageUtils storageUtils = MainApplication.getApplication().getApplicationGraph().get(StorageUtils.class);
		assertNotNull(card.getVolumeId());
		assertEquals(card.getVolumeId(), storageUtils.getSelectedLocationVolumeId());
		// The summary shows the card's total size.
		Pair<String, String> total = new FileUtils().getReadableFileSize(card.getTotalBytes());
		assertEquals(String.format(settings.getString(R.string.settings_storage_available_total), total.first, total.second), location.getSummary().toString());
	}

	private static int position(ListView list, Object item) {
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) == item) {
				return i;
			}
		}
		throw new AssertionError(item + " is not listed");
	}
}
