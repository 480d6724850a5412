package fr.evtara.journal.purchasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.amazon.inapp.purchasing.PurchasingManager;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.library.StandInLibrary;
import fr.evtara.journal.library.model.LibraryModel;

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
 * paid, the subscription receipt goes to the entitlement stand-in, which confirms no such order, and
 * the code alerts. A single folio bought there ends the same way.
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

			// Paid: the receipt reaches the entitlement stand-in, which refuses it.
			PurchasingManager.setPaidForTests(true);
			shadowOf(library.activity).clickMenuItem(R.id.menuAmazonSubscribe);
			PurchaseTest.waitForAlert(library, R.string.purchase_alert_subscription_invalid);
			assertTrue(library.server.getRequests().stream()
					.anyMatch(request -> request.matches("POST /entitlement/accounts/sample-account/receipt\\?.* -> 400")));
			assertFalse(model.isCurrentlySubscribed());

			library.click("Evtara Journal Issue 1", R.id.cover_action);
			PurchaseTest.waitForAlert(library, R.string.purchase_internal_error);
		} finally {
			PurchasingManager.setPaidForTests(false);
			library.close();
		}
	}
}
