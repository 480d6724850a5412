package fr.evtara.journal.purchasing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.amazon.inapp.purchasing.PurchasingManager;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.library.StandInLibrary;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.library.operation.LibraryUpdate;
import fr.evtara.journal.library.operation.Operation;
import fr.evtara.journal.library.operation.OperationState;
import fr.evtara.journal.model.PropertyChange;
import fr.evtara.journal.signal.Signal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The library menu's subscription on the store that the settings choose, Amazon, through its
 * stand-in: unpaid, it ends without a subscription or an alert; once the test sets the store to
 * paid and lists the order, the entitlement stand-in confirms the subscription receipt, and the
 * library stays subscribed across the next library update, which asks the store for its receipts.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	@Test
	public void subscribes() throws Exception {
		final StandInLibrary library = new StandInLibrary(_folder.newFolder("data"));
		try {
			library.open("Evtara Journal Issue 1");
			final LibraryModel model = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
			library.waitForCover("Evtara Journal Issue 1", "€2.99 [Buy]");

			// Unpaid: the purchase fails, and the code only logs it.
			int alerts = ShadowAlertDialog.getShownDialogs().size();
			shadowOf(library.activity).clickMenuItem(R.id.menuAmazonSubscribe);
			StandInLibrary.waitFor("the unpaid subscription's end", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PURCHASING")) {
						if (item.msg.equals("Subscription dialog cancelled or failed.")) {
							return true;
						}
					}
					return false;
				}
			});
			assertEquals(alerts, ShadowAlertDialog.getShownDialogs().size());

			// Paid and listed: the receipt entitles, and the menu no longer offers the subscription.
			PurchasingManager.setPaidForTests(true);
			PurchaseTest.confirmOrder(library, "fr.evtara.journal.subscription.monthly");
			shadowOf(library.activity).clickMenuItem(R.id.menuAmazonSubscribe);
			final Callable<Boolean> subscribed = new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return model.isCurrentlySubscribed() && model.getCurrentStateChangingOperation() == null
							&& !shadowOf(library.activity).getOptionsMenu().findItem(R.id.menuAmazonSubscribe).isVisible();
				}
			};
			StandInLibrary.waitFor("the subscription", subscribed);
			assertEquals(alerts, ShadowAlertDialog.getShownDialogs().size());

			// Back on the library screen, its update keeps the subscription that the store reports.
			final List<Operation<?>> updates = new ArrayList<Operation<?>>();
			model.getChangedSignal().add(new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
				@Override
				public void onDispatch(List<PropertyChange<LibraryModel>> changes) {
					for (PropertyChange<LibraryModel> change : changes) {
						if (change.getNewValue() instanceof LibraryUpdate) {
							updates.add((Operation<?>) change.getNewValue());
						}
					}
				}
			});
			library.controller.pause().stop().restart().resume();
			StandInLibrary.waitFor("the library update", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return updates.size() == 1 && updates.get(0).getState() == OperationState.COMPLETED;
				}
			});
			StandInLibrary.waitFor("the subscription after the update", subscribed);
		} finally {
			PurchasingManager.setPaidForTests(false);
			library.close();
		}
	}
}
