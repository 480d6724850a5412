package fr.evtara.journal.purchasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import com.android.vending.billing.InAppBillingService;
import com.google.common.base.Strings;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.library.StandInLibrary;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.library.operation.Operation;
import fr.evtara.journal.library.operation.OperationState;
import fr.evtara.journal.library.operation.Subscribe;
import fr.evtara.journal.library.operation.exceptions.PurchasingException;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.PropertyChange;
import fr.evtara.journal.signal.Signal;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Buying a paid folio from its cover and subscribing from the library menu, with the Google Play
 * billing stand-in: the cover shows the store's price; unpaid, the purchase ends with the code's
 * alert and the subscription fails; once the test sets the store to paid, the purchase's receipt
 * goes to the entitlement stand-in, which refuses an order it doesn't list, and the code alerts and
 * leaves the folio without an entitlement. With the order listed, the purchase entitles the folio,
 * which downloads and reads.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	@Test
	@SuppressWarnings("unchecked")
	public void purchases() throws Exception {
		final StandInLibrary library = new StandInLibrary(_folder.newFolder("data"));
		try {
			// The settings choose Amazon; this test takes Google Play, as a <GooglePlay/> after <Amazon> would.
			final LibraryModel model = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
			Field settingsService = LibraryModel.class.getDeclaredField("_settingsService");
			Field settings = SettingsService.class.getDeclaredField("_settings");
			settingsService.setAccessible(true);
			settings.setAccessible(true);
			((Map<String, Object>) settings.get(settingsService.get(model))).put("Marketplace", "GooglePlay");
			library.open("Evtara Journal Issue 1");
			Folio paid = model.getFolios().get("sample-paid1");
			library.waitForCover("Evtara Journal Issue 1", "€2.99 [Buy]");

			// Unpaid: the store answers that billing is unavailable.
			library.click("Evtara Journal Issue 1", R.id.cover_action);
			waitForAlert(library, R.string.purchase_alert_billing_unavailable);
			library.waitForCover("Evtara Journal Issue 1", "€2.99 [Buy]");
			assertTrue(Strings.isNullOrEmpty(paid.getEntitlementType()) && !paid.canDownload());

			// The menu's subscription fails the same way, and the menu still offers it.
			final List<Operation<?>> subscriptions = new ArrayList<Operation<?>>();
			Signal.Handler<List<PropertyChange<LibraryModel>>> handler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
				@Override
				public void onDispatch(List<PropertyChange<LibraryModel>> changes) {
					for (PropertyChange<LibraryModel> change : changes) {
						if (change.getNewValue() instanceof Subscribe) {
							subscriptions.add((Operation<?>) change.getNewValue());
						}
					}
				}
			};
			model.getChangedSignal().add(handler);
			int alerts = ShadowAlertDialog.getShownDialogs().size();
			assertTrue(shadowOf(library.activity).getOptionsMenu().findItem(R.id.menuAmazonSubscribe).isVisible());
			shadowOf(library.activity).clickMenuItem(R.id.menuAmazonSubscribe);
			StandInLibrary.waitFor("the subscription's end", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return subscriptions.size() == 1 && subscriptions.get(0).isDone() && model.getCurrentStateChangingOperation() == null;
				}
			});
			assertEquals(OperationState.FAILED, subscriptions.get(0).getState());
			assertTrue(subscriptions.get(0).getThrowable() instanceof PurchasingException);
			assertTrue(model.getSubscriptions().isEmpty());
			assertFalse(model.isCurrentlySubscribed());
			assertEquals(alerts, ShadowAlertDialog.getShownDialogs().size());

			// Paid: the receipt reaches the entitlement stand-in, which refuses an unlisted order.
			InAppBillingService.setPaidForTests(true);
			library.click("Evtara Journal Issue 1", R.id.cover_action);
			waitForAlert(library, R.string.purchase_internal_error);
			library.waitForCover("Evtara Journal Issue 1", "€2.99 [Buy]");
			assertTrue(Strings.isNullOrEmpty(paid.getEntitlementType()) && !paid.canDownload());
			model.getChangedSignal().remove(handler);

			// Listed, the order entitles the folio, which downloads and reads.
			confirmOrder(library, "fr.evtara.journal.sample.paid1");
			library.click("Evtara Journal Issue 1", R.id.cover_action);
			library.waitForCover("Evtara Journal Issue 1", " [Download]");
			assertEquals("receipt", paid.getEntitlementType());
			library.click("Evtara Journal Issue 1", R.id.cover_action);
			library.answer(R.string.metered_library_pull_alert_title, DialogInterface.BUTTON_POSITIVE);
			library.waitForCover("Evtara Journal Issue 1", "Ready to read [Read, Archive]");
			assertTrue(paid.isViewable() && paid.isInstalled());
			library.click("Evtara Journal Issue 1", R.id.cover_action);
			StandInLibrary.waitFor("the reader", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return shadowOf(library.activity).peekNextStartedActivity() != null;
				}
			});
			assertEquals("sample-paid1", shadowOf(library.activity).getNextStartedActivity().getStringExtra("folioId"));
		} finally {
			InAppBillingService.setPaidForTests(false);
			library.close();
		}
	}

	/**
	 * Lists the billing stand-ins' order of the product in the server's data copy, so that the
	 * server confirms its receipt.
	 */
	static void confirmOrder(StandInLibrary library, String productId) throws IOException {
		Files.write(new File(library.data, "store-orders.txt").toPath(),
				("stand-in-user:" + productId + " " + productId + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
	}

	static void waitForAlert(StandInLibrary library, int message) throws Exception {
		final String text = library.activity.getString(message);
		StandInLibrary.waitFor("the alert " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StandInLibrary.alert(text) != null;
			}
		});
	}
}
