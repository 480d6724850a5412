/*
 * Handles the outcome of a subscription purchase: doWork reads the PurchaseResponse given at
 * construction and, on OK, builds a Subscription from the receipt with the injected FolioFactory.
 * A subscription not yet in the LibraryModel is first validated through EntitlementService, then
 * added and persisted, while a known one is updated with the receipt. Already-owned, unavailable
 * and error responses are only logged; a missing response, a missing receipt or an unlisted
 * response throws PurchasingException. postConstruct sets the library model as the owner.
 */
package fr.evtara.journal.library.operation;

import fr.evtara.journal.ViewerException;
import fr.evtara.journal.ViewerExceptionCode;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.entitlement.EntitlementService;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.library.operation.exceptions.PurchasingException;
import fr.evtara.journal.model.FolioFactory;
import fr.evtara.journal.model.Subscription;
import fr.evtara.journal.purchasing.PurchasingService;
import fr.evtara.journal.purchasing.Receipt;

import java.util.Arrays;

import javax.inject.Inject;

public class Subscribe extends Operation<Void> {

  @Inject
  EntitlementService _entitlementService;
  
  @Inject
  FolioFactory _folioFactory;
  
  private PurchasingService.PurchaseResponse _response;
  private LibraryModel _libraryModel;
  private String _productId;

  /**
   * productId is used only in the ITEM_UNAVAILABLE log message.
   */
  protected Subscribe(LibraryModel model, String productId, PurchasingService.PurchaseResponse response) {
    super(true);
    _libraryModel = model;
    _response = response;
    _productId = productId;
  }
  
  @Override
  public void postConstruct() {
    super.postConstruct();
    setOwner(_libraryModel);
  }

  @Override
  protected void doWork() throws Throwable {
    
    if (_response == null) {
      throw new PurchasingException("No PurchaseResponse for Subscribe operation to work with");
    }
      
    if (_response.response == PurchasingService.Response.OK) {
      DpsLog.d(DpsLogCategory.PURCHASING, "Subscription successful.");

      if (_response.receipt != null) {
        
        Subscription subscription = _folioFactory.createSubscription(_response.receipt);
        
        // The lookup uses the subscription's hash key, so a receipt for an already listed
        // subscription takes the update path instead of registering again.
        if ( !_libraryModel.getSubscriptions().containsKey(subscription.getHashKey()) ) {
          // When we add the subscription, validate with service first.
          registerSubscriptionReceipt(_response.receipt);
          // Reached only if registration did not throw, so a rejected receipt leaves the model and
          // storage unchanged.
          _libraryModel.addSubscriptions(_key, Arrays.asList(subscription));
          subscription.persist();
        } else {
          // The subscription is already known; update it with the new receipt.
          if ( _libraryModel.getSubscriptions().get(subscription.getHashKey()).updateWith(_key, _response.receipt) ) {
            // Persists only when updateWith reports that it changed something.
            subscription.persist();
          }
        }
      } else {
        DpsLog.e(DpsLogCategory.ENTITLEMENT, "No receipt found");
        throw new PurchasingException("No receipt found");
      }
    } else if (_response.response == PurchasingService.Response.ITEM_ALREADY_OWNED) {
      // Logged without throwing, so the operation completes normally; the same holds for the
      // ITEM_UNAVAILABLE and ERROR branches below.
      DpsLog.e(DpsLogCategory.PURCHASING, "Attempted to subscribe to something that is already subscribed.");
      
    } else if (_response.response == PurchasingService.Response.ITEM_UNAVAILABLE) {
      DpsLog.e(DpsLogCategory.PURCHASING, "[%s] SKU does not exist.", _productId);
      
    } else if (_response.response == PurchasingService.Response.ERROR) {
      DpsLog.w(DpsLogCategory.PURCHASING, "Subscription dialog cancelled or failed.");
      
    } else {
      DpsLog.e(DpsLogCategory.PURCHASING, "Unhandled response: %s", _response.response);
      // Any response value not matched above fails the operation.
      throw new PurchasingException("Reponse: " + _response);
    }
  }

  /**
   * Wraps any failure from EntitlementService in a PurchasingException: INVALID_PURCHASE and
   * PUBLICATION_CONFIGURATION carry their own alert message ids, NOT_FOUND gets a specific message
   * with alert id 0, and every other exception, ViewerException or not, becomes a generic
   * validation failure.
   */
  private void registerSubscriptionReceipt(Receipt receipt) throws PurchasingException {
    try {
      _entitlementService.registerSubscriptionReceipt(receipt);
    } catch (Exception e) {

      if (e instanceof ViewerException && ((ViewerException) e).getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE) {
        DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation reported INVALID_PURCHASE.");
        throw new PurchasingException(null, 2131296357);
      } else if (e instanceof ViewerException
          && ((ViewerException) e).getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION) {
        DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation reported PUBLICATION_CONFIGURATION.");
        throw new PurchasingException(null, 2131296360);
      } else if (e instanceof ViewerException && ((ViewerException) e).getErrorCode() == ViewerExceptionCode.NOT_FOUND) {
        DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation reported NOT_FOUND. Account ID doesn't exist.");
        throw new PurchasingException("Account ID not found");
      }
      DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation failed.");
      throw new PurchasingException("Subscription receipt validation failed.");
    }
  }
}
