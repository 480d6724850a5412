/*
 * Refreshes a single folio, identified by product id, in the library model. The folio is first
 * looked up in the local table, then its descriptor is fetched from the distribution service and
 * the response is checked. Purchase receipts, entitlements and store product data then fill in the
 * descriptor, and subscriptions found among the receipts are synchronised into the model along the
 * way. Finally the folio is added to or updated in the model, which is then persisted. doWork is
 * the entry point; it checks for interruption between its network phases and passes _key from the
 * Operation base to every model change.
 */
package fr.evtara.journal.library.operation;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import fr.evtara.journal.LibraryActivity;
import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.ViewerException;
import fr.evtara.journal.ViewerExceptionCode;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.distribution.DistributionService;
import fr.evtara.journal.entitlement.Entitlement;
import fr.evtara.journal.entitlement.EntitlementService;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.library.operation.exceptions.DistributionException;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.FolioFactory;
import fr.evtara.journal.model.Subscription;
import fr.evtara.journal.model.vo.FolioDescriptor;
import fr.evtara.journal.persistence.PersistenceManager;
import fr.evtara.journal.purchasing.Product;
import fr.evtara.journal.purchasing.PurchasingServiceFactory;
import fr.evtara.journal.purchasing.Receipt;
import fr.evtara.journal.utils.HttpUtils;
import fr.evtara.journal.utils.RenditionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Retrieves the description of the folio with the requested productId from the
 * distribution server and adds it to, or updates it in, the library model.
 * Throws an IllegalArgumentException if no folio is found for the productId.
 */
public class GetFolioInfo extends Operation<Void> {

    /**
     * These fields are set by member injection, not by the constructor, so they are still null
     * while the constructor runs.
     */
    @Inject DistributionService _distributionService;
    @Inject EntitlementService _entitlementService;
    @Inject FolioFactory _folioFactory;
    @Inject PersistenceManager _persistenceManager;
    @Inject PurchasingServiceFactory _purchasingServiceFactory;
    @Inject RenditionUtils _renditionUtils;
    @Inject SettingsService _settingsService;
    
    /**
     * Before doWork, a non-null value skips the database lookup. After a successful doWork, it
     * holds the folio that was added to or updated in the model.
     */
    protected Folio _existingFolio = null;
    private LibraryModel _libraryModel;
    private final String _productId;

   
    public GetFolioInfo(LibraryModel libraryModel, String productId) {
        super(true);
        _libraryModel = libraryModel;
        // The operation can be cancelled, which is why doWork calls checkForInterruption between
        // its phases.
        _isCancelable = true;
        _productId = productId;
    }
    
    @Override
    public void postConstruct() {
        super.postConstruct();
        // The library model given to the constructor is registered as this operation's owner once
        // the base setup has run.
        setOwner(_libraryModel);
    }
    

    /**
     * Retrieve the Folio  given the product id passed in when
     * constructed. 
     * 
     * @return the folio, or null if none has been retrieved yet
     */
    public Folio getFolio() {
        return _existingFolio;
    }

    @Override
    public void doWork() throws Throwable {
    	
    	// A SQLException is only logged. It leaves _existingFolio null, so the rest of the work
    	// treats the folio as new.
    	if (_existingFolio == null)
		{
			try
			{
				// Only the first row whose productId column matches is used; any further rows are
				// ignored.
				List<Folio> folio = Folio.getDao().queryForEq("productId", _productId);
				
				if (folio != null && folio.size() > 0)
					_existingFolio = folio.get(0);
				else
					_existingFolio = null;
				
			}
			catch (SQLException e)
			{
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failure reading from Folio table");
			}
		}
    	
    	// The distribution request is made whether or not the local lookup found a folio.
    	DistributionService.GetFoliosResponse folioResponse = _distributionService.getFolio(_productId);
		
		try
		{
			checkResponse(folioResponse);
		}
		catch (DistributionException e)
		{
			// handleException may show an alert, and then the same exception is rethrown so the
			// operation fails.
			handleException(e, folioResponse);
			throw e;
		}
		
		DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1] GetfolioInfo: checkForInterruption()");
	    checkForInterruption();
		    
        FolioDescriptor responseDescriptor = null;

        // If this block is skipped or gives no descriptor, responseDescriptor stays null and
        // doWork ends with the IllegalArgumentException below, unless the removal branch returns
        // first.
        if (folioResponse != null && folioResponse.descriptors != null && HttpUtils.isHttpSuccessful(folioResponse.responseCode))
        {
            if (folioResponse.descriptors.size() > 0)
                responseDescriptor = _renditionUtils.filterFolioByRenditions(folioResponse.descriptors).get(0);
            
            if (responseDescriptor == null && _existingFolio != null){
            	// No usable descriptor anymore, remove the existing folio
            	List<Folio> folioList = new ArrayList<Folio>();
            	folioList.add(_existingFolio);
                // The stale folio is taken out of the model and then unpersisted. The return ends
                // doWork without persisting the model and without throwing.
                _libraryModel.removeFolios(_key, folioList);
            	_existingFolio.unpersist();  
                return;
            }
        }
        
        DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1A] GetfolioInfo: checkForInterruption()");
        checkForInterruption();
        
        // Only set to true once the enrichment block completes, and it decides whether the model
        // is persisted at the end.
        boolean openFolio = false;
        
        // A descriptor with an empty productId skips all enrichment but still reaches the
        // add-or-update step below.
        if (responseDescriptor != null && !Strings.isNullOrEmpty(responseDescriptor.productId))
        {
            // Update our status if we're transitioning from purchasable to free
                if (_existingFolio != null &&
                _existingFolio.isFree() == false &&
                responseDescriptor.isFree == true)
            {
                // Update Folio to reflect that it is now free
                responseDescriptor.price = "";
            }

            // Copy of the current subscriptions; those still found in the receipts are taken out below.
            boolean subscriptionsChanged = false;
            // Working on a clone leaves the model's map untouched. After the loop, the keys left
            // in the clone are subscriptions with no matching receipt; for example, if the model
            // holds A and B and the receipts contain only A, then B is removed below.
            Map<Subscription.SubscriptionHashKey, Subscription> subscriptionsClone = _libraryModel.getSubscriptions().clone();
            List<Receipt> activeReceipts = null;

            try
            {
                // Check for receipts
                if (_purchasingServiceFactory.getPurchasingService() != null) {
                	// If there is no purchasing service or the call is interrupted, activeReceipts
                	// stays null and the whole receipt block is skipped, including subscription
                	// pruning.
                	activeReceipts = _purchasingServiceFactory.getPurchasingService().getReceipts();
                }
            }
            catch (InterruptedException e)
            {
                DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Got an interrupted exception while attempting to retrieve receipts from purchasing store.");
            }

            if (activeReceipts != null)
            {
                for (Receipt receipt : activeReceipts)
                {
                    if (receipt.type == Product.Type.SINGLE)
                    {
                        // Among single-issue receipts, only the one whose product id matches this
                        // folio affects its entitlement.
                        if (receipt.productId.equals(responseDescriptor.productId))
                        {
                            String entitlementType = null;
                            if (_existingFolio != null)
                              entitlementType = _existingFolio.getEntitlementType();
                            
                            // Registration happens only when the folio has no entitlement type yet
                            // or is marked UNSYNCED; a folio already typed "receipt" skips it.
                            if (Strings.isNullOrEmpty(entitlementType) || entitlementType.equals("UNSYNCED"))
                            {
                                try
                                {
                                    // Register the receipt with distribution to see if we're entitled
                                    _entitlementService.registerReceipt(responseDescriptor.id, receipt);
                                    responseDescriptor.entitlementType = "receipt";
                                }
                                catch (Exception e) {
                                    // These three error codes mean the receipt was rejected, so
                                    // entitlementType keeps its previous value. Any other failure
                                    // marks the folio UNSYNCED, which passes the check above on a
                                    // later run, so registration is tried again then.
                                    if (e instanceof ViewerException && (((ViewerException) e).getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE || ((ViewerException) e).getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION || ((ViewerException) e).getErrorCode() == ViewerExceptionCode.NOT_FOUND))
                                    {
                                        // Invalid purchase
                                        DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio not marked entitled.", responseDescriptor.productId);
                                    }
                                    else
                                    {
                                        // Folio is referenced by a receipt, mark as unsynced
                                        responseDescriptor.entitlementType = "UNSYNCED";
                                        DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio marked as unsynced.", responseDescriptor.productId);
                                    }
                                }
                            }
                        }
                    }
                    else if (receipt.type == Product.Type.SUBSCRIPTION)
                    {
                        // Subscriptions
                        Subscription subscription = _folioFactory.createSubscription(receipt);
                        // A subscription not yet in the model is registered before it is added. If
                        // registration fails, it stays out of the model.
                        if (!_libraryModel.getSubscriptions().containsKey(subscription.getHashKey()))
                        {
                            try
                            {
                                // Register the receipt with distribution to see if we're entitled
                                _entitlementService.registerSubscriptionReceipt(receipt);
                                // _key is passed with this change, as it is with every other model
                                // change here.
                                _libraryModel.addSubscriptions(_key, Arrays.asList(subscription));
                                subscriptionsChanged = true;

                            }
                            catch (Exception e) {
                                // Invalid subscription
                                DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for subscription %s failed. Not added to subscription list", receipt.productId);
                            }
                        }
                        else
                        {
                            // Already have this receipt, update our model's version with the new receipt info
                            if (_libraryModel.getSubscriptions().get(subscription.getHashKey()).updateWith(_key, receipt))
                            {
                                // Already in model, update values if something changed
                                subscriptionsChanged = true;
                            }
                        }
                        // Removing the key in every case, whether the subscription was added,
                        // updated or failed, marks it as still backed by a receipt, so it is kept.
                        subscriptionsClone.remove(subscription.getHashKey());
                    }
                }

                if (subscriptionsClone.size() > 0)
                {
                    // Remove subscriptions from the model that no longer appear in the list
                    List<Subscription> subscriptionsToRemove = new ArrayList<Subscription>(subscriptionsClone.values());
                    // Leftover subscriptions are removed from the model first and then unpersisted
                    // one by one.
                    _libraryModel.removeSubscriptions(_key, subscriptionsToRemove);
                    for (Subscription subscription : subscriptionsToRemove)
                        subscription.unpersist();
                }

                DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 2] GetFolioInfo: checkForInterruption()");
                checkForInterruption();
            }

            // Retrieve the entitlement information from distribution server
            List<Entitlement> entitlements = _entitlementService.getEntitlements(Arrays.asList(responseDescriptor.productId));
            
            // A null list keeps whatever type the receipt step set. A non-null list overrides that
            // type: an empty list or a null first entry clears it to "", and a found entitlement
            // supplies its type, subscriber id and subscriber type.
            if (entitlements != null)
            {

            	Entitlement entitlement = null;
            	if (entitlements.size() > 0)
                entitlement = entitlements.get(0);
            	
                if (entitlement != null)
                {
                    // nullToEmpty keeps these descriptor fields non-null.
                    responseDescriptor.entitlementType = Strings.nullToEmpty(entitlement.type);
                    responseDescriptor.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
                    responseDescriptor.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);
                }
                else
                    responseDescriptor.entitlementType = "";
            }
            
            DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 3] GetFolioInfo: checkForInterruption()");
            checkForInterruption();

            // Retrieve local store specific information for this folio, update price etc.
            List<Product> productInfoResponse = getProductInfo(_productId);
            
            DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 4] GetFolioInfo: checkForInterruption()");
            checkForInterruption();
            // A null list, meaning no purchasing service or an interruption, leaves price and
            // store description as they are. More than one product is only logged. An empty list
            // clears the price but keeps the description.
            if (productInfoResponse != null)
            {
                if (productInfoResponse.size() > 1)
                {
                    DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, "More then one productInfo returned for a single productId");
                }
                else if (productInfoResponse.size() == 1)
                {
                	Product productInfo = productInfoResponse.get(0);
                    updatePrice(responseDescriptor, productInfo.price);
                    updateStoreDescription(responseDescriptor, productInfo.description);
                }
                else
                    updatePrice(responseDescriptor, null);
            }

            // Only reached after the whole enrichment sequence has run.
            openFolio = true;
        }

        // Add the folio described by the response to the model, or update the existing one.
        if (responseDescriptor != null)
        {
            if (_existingFolio != null)
            {
                // Make sure that this folio is still the latest version
                if (_existingFolio.getId().equals(responseDescriptor.id))
                {
                    // With the same id, the stored folio is updated in place from the enriched
                    // descriptor.
                    _existingFolio.updateWith(_key, responseDescriptor);
                }
                else
                {
                    // The publication with this productId now has a different id. An installed
                    // or downloading folio is kept; otherwise it is replaced by a new folio
                    // built from the response.
                    if (!_existingFolio.isInstalled() && !_existingFolio.isDownloading())
                    {
                        // We have the folio in the library and it is not downloaded.
                    	List<Folio> folioList = new ArrayList<Folio>();
                    	folioList.add(_existingFolio);
                        // The old folio is removed and unpersisted before the replacement is
                        // added. _existingFolio then points to the new folio, so getFolio returns
                        // it. An installed or downloading folio is left untouched, although the
                        // model is still persisted.
                        _libraryModel.removeFolios(_key, folioList);
                    	_existingFolio.unpersist();
                        
                        Folio newFolio = _folioFactory.createFolio(responseDescriptor);
                        _libraryModel.addFolios(_key, Lists.newArrayList(newFolio));
                        _existingFolio = newFolio;
                    }
                }
            }
            else
            {
                Folio newFolio = _folioFactory.createFolio(responseDescriptor);
                // A folio that was not stored before is marked not to persist, while the
                // replacement branch above leaves this flag as the factory set it.
                newFolio.setShouldPersist(_key, false);

                _libraryModel.addFolios(_key, Lists.newArrayList(newFolio));
                _existingFolio = newFolio;
            }
        }
        else
        {
            // Reached when the response gave no usable descriptor, for example because the
            // filtered list had no entries.
            throw new IllegalArgumentException("No folio found with the provided productId");
        }

        // The model is persisted only when the enrichment path ran, so a descriptor with an empty
        // productId updates the model without persisting it.
        if (openFolio)
        {
            // The model has changed and needs to be persisted
            _libraryModel.persist();
        }
    }

    /**
     * Returns null when there is no purchasing service or the store call is interrupted. Otherwise
     * it returns the store's answer for a one-element request.
     */
    private List<Product> getProductInfo(String productId) 
    {
    	List<Product> productList = null;
        try
        {
            if (_purchasingServiceFactory.getPurchasingService() != null) {
            	productList = _purchasingServiceFactory.getPurchasingService().getProducts(Lists.newArrayList(productId));
            }
        }
        catch (InterruptedException e)
        {
            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Got an interrupted exception while attempting to retrieve products from purchasing store.");
        }
        
        return productList;
    }
    
    /**
     * The checks run in order. The ticketIsExpired flag wins first and gives INVALID_TICKET, even
     * when the data is otherwise valid. A null response, or a successful one without descriptors,
     * gives UNKNOWN_ERROR. Any other unsuccessful code except 304 gives BAD_RESPONSE; for example,
     * a 500 response carries 500 in the exception.
     */
    private void checkResponse(DistributionService.GetFoliosResponse response) throws DistributionException {
        if (response != null && response.ticketIsExpired)
            throw new DistributionException(ViewerExceptionCode.INVALID_TICKET, "UpdateLibrary failed due to expired ticket", null, null, 0);

        if(response == null || (HttpUtils.isHttpSuccessful(response.responseCode) && response.descriptors == null)) {
            throw new DistributionException(ViewerExceptionCode.UNKNOWN_ERROR, "UpdateLibrary Failed due to null response", null, null, 0);
        }

        // 304 = Not Modified
        if(!HttpUtils.isHttpSuccessful(response.responseCode) &&
           (response.responseCode != 304)) {
            throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "UpdateLibrary Failed due to Bad Distribution Response", null, null, response.responseCode);
        }
    }
    
    @SuppressWarnings("deprecation")
    private void handleException(final DistributionException e, final DistributionService.GetFoliosResponse response) {
    	DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Unable to check response code after attempting to get folios from distribution server. Response: %s", response);
	    	
        // An alert is offered only when the library has no folios or the error is INVALID_TICKET;
        // in every other case the error is only logged above.
        if (_libraryModel.getFolios().isEmpty() || e.getErrorCode() == ViewerExceptionCode.INVALID_TICKET) {
            final Activity currentActivity = MainApplication.getCurrentActivity();
            // The current activity must be a LibraryActivity that has not disabled native alerts.
            // The dialog is built on the UI thread because doWork may run elsewhere.
            if (currentActivity != null && (currentActivity instanceof LibraryActivity) && !((LibraryActivity) currentActivity).shouldDisableNativeAlert()) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = e.getUserFacingErrorMessage();
                        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                        builder.setMessage(message);
                        // The single button has no listener, so pressing it only dismisses the
                        // dialog.
                        builder.setNegativeButton(R.string.dialog_yes, null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });
            }
            else {
            	DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show exception dialog because the currentActivity is null");
            }
        }
    }

    /**
     * A null or empty price becomes "", so the descriptor's price is never null after this call.
     */
    private void updatePrice(FolioDescriptor folioDescriptor, String price) {
        if(!Strings.isNullOrEmpty(price)) {
            folioDescriptor.price = price;
        } else {
            folioDescriptor.price = "";
        }
    }
    
    /**
     * A null or empty description becomes "", in the same way as updatePrice.
     */
    private void updateStoreDescription(FolioDescriptor folioDescriptor, String description) {
        if (!Strings.isNullOrEmpty(description)) {
            folioDescriptor.storeDescription = description;
        }
        else {
            folioDescriptor.storeDescription = "";
        }
    }
    
}
