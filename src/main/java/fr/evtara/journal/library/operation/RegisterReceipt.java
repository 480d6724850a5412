package fr.evtara.journal.library.operation;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.entitlement.EntitlementService;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.vo.FolioDescriptor;
import fr.evtara.journal.purchasing.Product;
import fr.evtara.journal.purchasing.Receipt;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * Operation for registration of a {@link Receipt} with the
 * {@link EntitlementService}.
 */

public class RegisterReceipt extends Operation<Void> {
	/**
     * Reference to {@link EntitlementService} for registering a receipt.
     */
	@Inject
	EntitlementService _entitlementService;
	private Folio _folio;
	private Receipt _receipt;

	/**
	 * Makes operation for registering {@link Receipt} with
	 * {@link EntitlementService}
	 * 
	 * @param folio
	 *            {@link Folio} that the receipt is directly associated with.
	 * @param receipt
	 *            {@link Receipt} to register
	 */
	protected RegisterReceipt(Folio folio, Receipt receipt) {
		super(true);

		_folio = folio;
		_receipt = receipt;
	}

	@Override
	public void postConstruct() {
		super.postConstruct();

		// The folio is made the owner only after super.postConstruct has run.
		setOwner(_folio);
	}

	@Override
	protected void doWork() throws Throwable {
		// Add receipt to service.
		if (_receipt.type == Product.Type.SUBSCRIPTION) {
			// Subscription receipts are registered without a folio id, while every other product
			// type is tied to this folio.
			_entitlementService.registerSubscriptionReceipt(_receipt);
		} else {
			_entitlementService.registerReceipt(_folio.getId(), _receipt);
		}

		// Update local folio so access is updated.
		FolioDescriptor descriptor = new FolioDescriptor();
		descriptor.id = _folio.getId();
		// The value is "subscription" for subscription receipts and "receipt" for every other
		// product type.
		descriptor.entitlementType = (_receipt.type == Product.Type.SUBSCRIPTION) ? "subscription" : "receipt";

		_folio.updateWith(_key, descriptor);

		// Persist folio changes
		try {
			// A failed persist is only logged. The operation still finishes without error, and the
			// in-memory folio keeps the update.
			_folio.persist();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist folio to database");
		}
	}
}
