/*
 * Thin wrapper over the NotificationManager, fetched once from the application context, plus a
 * factory for notification builders bound to that context.
 */
package fr.evtara.journal.utils;

import android.app.Notification;
import android.app.NotificationManager;

import fr.evtara.journal.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NotificationHelper {
	
	private NotificationManager _notificationManager;

	@Inject
	public NotificationHelper() {
		_notificationManager = (NotificationManager) MainApplication.getAppContext()
				.getSystemService(MainApplication.getAppContext().NOTIFICATION_SERVICE);
	}
	
	public Notification.Builder getNewBuilder() {
		return new Notification.Builder(MainApplication.getAppContext());
	}
	
	/**
	 * Posting again with the same id replaces the earlier notification, and managerCancel with
	 * that id removes it.
	 */
	public void managerNotify(int id, Notification notification) {
		_notificationManager.notify(id, notification);
	}
	
	public void managerCancel(int id) {
		_notificationManager.cancel(id);
	}
}
