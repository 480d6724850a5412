package fr.evtara.journal.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds alerts on the application's current activity, and asks before a download on a metered
 * network.
 */
@Singleton
public class AlertUtils {

	@Inject NetworkUtils _networkUtils;
	@Inject PreferencesService _preferencesService;
	@Inject ThreadUtils _threadUtils;

	@Inject
	public AlertUtils() {
	}

	/**
	 * @return a builder on the current activity, or null when no activity is in the foreground
	 */
	public AlertDialog.Builder createAlertBuilder() {
		Activity activity = MainApplication.getCurrentActivity();
		if (activity == null) {
			DpsLog.w(DpsLogCategory.ACTIVITY, "Cannot create an alert because the currentActivity is null");
			return null;
		}
		return new AlertDialog.Builder(activity);
	}

	/**
	 * Runs onProceed at once unless the network is metered and the user has not allowed metered
	 * downloads. Then it asks on the UI thread: "once" runs onProceed, "always" also stores the
	 * permission, and "cancel" runs onCancel. With no activity to ask on, onCancel runs.
	 */
	public void warnUserIfMeteredConnectionBeforeDownload(final Runnable onProceed, final Runnable onCancel) {
		if (!_networkUtils.isNetworkMetered() || _preferencesService.getBoolean(R.string.wifi_only_preference, false)) {
			onProceed.run();
			return;
		}

		_threadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = createAlertBuilder();
				if (builder == null) {
					onCancel.run();
					return;
				}
				builder.setTitle(R.string.metered_library_pull_alert_title);
				builder.setMessage(R.string.metered_library_pull_alert_message);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.alert_once, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onProceed.run();
					}
				});
				builder.setNeutralButton(R.string.alert_always, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_preferencesService.setBoolean(R.string.wifi_only_preference, true);
						onProceed.run();
					}
				});
				builder.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onCancel.run();
					}
				});
				builder.show();
			}
		});
	}
}
