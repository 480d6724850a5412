package fr.evtara.journal.library.operation;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;

import fr.evtara.journal.LibraryActivity;
import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.ViewerException;
import fr.evtara.journal.ViewerExceptionCode;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.distribution.DistributionService;
import fr.evtara.journal.distribution.DistributionService.GetFoliosResponse;
import fr.evtara.journal.entitlement.Entitlement;
import fr.evtara.journal.entitlement.EntitlementService;
import fr.evtara.journal.entitlement.exceptions.EntitlementException;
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
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Brings the library model in line with the distribution server's folio list, the purchasing
 * store's receipts and products, and the entitlement service. It persists at most once, at the
 * end, and only if something changed. A distribution error is rethrown only after all local
 * updates have run.
 */
public class LibraryUpdate extends Operation<Void> {
    // --- VARIABLES
    /// Injektor
    @Inject PersistenceManager _persistenceManager;
    @Inject PurchasingServiceFactory _purchasingServiceFactory;
    @Inject EntitlementService _entitlementService;
    @Inject RenditionUtils _renditionUtils;
    @Inject DistributionService _distributionService;
    @Inject FolioFactory _folioFactory;
    @Inject SettingsService _settingsService;


    /// Current list of folios which may afterwards be cleaned up
    /// (i.e. folios are removed from this dictionary as they appear in the new folio list in processLatestFolioList())
    Map<String, Folio> _pendingRemovals = null;

    /// Folios which are not immediately cosumed and require additional updates later.
    Multimap<String, FolioDescriptor> _pendingFolioUpdates = null;

    /// Reference to the library mModel containing all the state.
    private LibraryModel _libraryModel;

    // --- CONSTRUCTORS
    public LibraryUpdate(final LibraryModel libraryModel) {
        super(true);

        _libraryModel = libraryModel;
        // doWork calls checkForInterruption() between steps, so a cancel takes effect at those
        // points.
        _isCancelable = true;
    }

    // --- CONSTRUCTOR CALLBACKS
    @Override
    public void postConstruct() {
        super.postConstruct();

        // Set the owner of this operation
        setOwner(_libraryModel);
    }

    // --- OVERRIDES

    /**
     * {@inheritDoc}
     */
    @Override
    public void doWork() throws Throwable {
        // Initilize
        _pendingRemovals = _libraryModel.getFolios().clone();
        // Keyed by productId; several descriptors may share one key. HashMultimap keeps no
        // duplicate key/descriptor pairs.
        _pendingFolioUpdates = HashMultimap.create();
        boolean changesMade = false;

        // Download Folios
        GetFoliosResponse getFoliosResponse = null;
        // The error is held rather than thrown so that receipts, entitlements and prices are still
        // refreshed from the local folios; it is rethrown at the end.
        DistributionException thrownException = null;

        // Check Adobe Content Viewer Stuffs
        if (!_settingsService.isAdobeContentViewer() || _distributionService.isAuthenticated()) {
            // This is skipped in content-viewer mode without authentication. The response then
            // stays null and the local folios take the else branch below.
            getFoliosResponse = _distributionService.getFolios(_libraryModel.getServerLastModifiedDate(), _settingsService.getSupportedRenditionsAsServerString());

            try {
                checkResponse(getFoliosResponse);
            } catch (DistributionException e) {
                thrownException = e;
                handleException(thrownException, getFoliosResponse);
            }
        }

        DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1A] LibraryUpdate: checkForInterruption()");
        checkForInterruption();

        // Only a successful response with descriptors replaces the folio list. A 304, an error or
        // a skipped call queues every local folio that has a productId for a price and entitlement
        // refresh instead.
        if ((getFoliosResponse != null)
            && (getFoliosResponse.descriptors != null)
            && (HttpUtils.isHttpSuccessful(getFoliosResponse.responseCode))) {
            // The "? true : changesMade" form never resets a flag that is already true; it acts as
            // a logical OR.
            changesMade = processLatestFolioList(getFoliosResponse) ? true : changesMade;
        } else {
            if ((getFoliosResponse != null) && (getFoliosResponse.responseCode == 304)) {
                // Remove unavailable Folios (added from downloads only)
                changesMade = removeUnavailableFolios() ? true : changesMade;
            }
            // Only the id is set here. Price, description and entitlement fields are filled in by
            // later steps before the descriptor is applied.
            for (final Folio folio : _libraryModel.getFolios().values()) {
                if (!Strings.isNullOrEmpty(folio.getProductId())) {
                    final FolioDescriptor descriptor = new FolioDescriptor();
                    descriptor.id = folio.getId();
                    _pendingFolioUpdates.put(folio.getProductId(), descriptor);
                }

                checkForInterruption();
            }
        }

        DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1B] LibraryUpdate: checkForInterruption()");
        checkForInterruption();

        // Outside content-viewer mode, pending descriptors skip receipts, entitlements and store
        // prices and go straight to the apply loop below.
        if (!_settingsService.isAdobeContentViewer()) {
            // Update with receipts and create subscription list
            changesMade = updatePendingFolioDescriptorsWithReceiptsAndGrabSubscriptions() ? true : changesMade;

            DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 2] LibraryUpdate: checkForInterruption()");
            checkForInterruption();

            // Any pending update counts as a change, even if the applied values turn out
            // identical.
            if (_pendingFolioUpdates.size() > 0) {
                changesMade = true;

                updatePendingFolioDescriptorsWithEntitlements();

                DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 3] LibraryUpdate: checkForInterruption()");
                checkForInterruption();

                // --- SINGLE FOLIO Description
                // Check in purchasing service store what is supported here.
                final List<Product> products = getProducts();

                DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 4] LibraryUpdate: checkForInterruption()");
                checkForInterruption();

                // Update description of pending updates that were found by the purchasing service.
                if (products != null) {
                    for (final Product product : products) {
                        for (final FolioDescriptor descriptor : _pendingFolioUpdates.get(product.id)) {
                            updatePrice(descriptor, product.price, product.priceAmountMicros, product.priceCurrencyCode);
                            updateStoreDescription(descriptor, product.description);
                            applyDescriptorForFolio(descriptor);
                        }
                        // After this, only descriptors whose productId the store did not return
                        // remain.
                        _pendingFolioUpdates.removeAll(product.id);
                    }

                    // Set default price information for the rest of the entries.
                    for (final Iterator<FolioDescriptor> it = _pendingFolioUpdates.values().iterator(); it.hasNext(); ) {
                        final FolioDescriptor descriptor = it.next();
                        updatePrice(descriptor, null, null, null);
                        applyDescriptorForFolio(descriptor);
                        it.remove();
                    }
                }
            }
        }

        if (_pendingFolioUpdates.size() > 0) {
            changesMade = true;
            // Descriptors whose folio is not in the model stay in the map, which is dropped at
            // cleanup.
            for (final Iterator<FolioDescriptor> it = _pendingFolioUpdates.values().iterator(); it.hasNext(); ) {
                final FolioDescriptor descriptor = it.next();
                if (applyDescriptorForFolio(descriptor)) {
                    it.remove();
                }
            }
        }

        if (changesMade) {
            // Persist library
            _libraryModel.persist();
        }

        // --- Clean up about to return
        _pendingRemovals = null;
        _pendingFolioUpdates = null;

        // If we had a thrown exception during the distribution service call, we want the operation to fail!
        if (thrownException != null) {
            // Local changes are already persisted when the operation fails here.
            throw thrownException;
        }
    }

    /**
     * Remove unavailable folios. {@code true} if {@code _libraryModel} was updated.
     */
    private boolean removeUnavailableFolios() throws SQLException {
        boolean removedUnavailableFolios = false;

        final List<Folio> folios = new ArrayList<Folio>();
        for (final Folio folio : _pendingRemovals.values()) {
            // Only folios that are both not viewable and at server version -1 are removed; all
            // others are kept.
            if ((!folio.isViewable()) && (folio.getCurrentServerVersion() == -1)) {
                folios.add(folio);
            }
        }

        if (folios.size() > 0) {
            removedUnavailableFolios = true;
            // The folios are removed from the model first and then deleted from the database.
            _libraryModel.removeFolios(_key, folios);
            for (final Folio f : folios) {
                f.unpersist();
            }
        }

        return removedUnavailableFolios;
    }

    /**
     * @return {@code true} if {@code _libraryModel} was updated by this update
     */
    protected boolean processLatestFolioList(final GetFoliosResponse response) throws SQLException {
        boolean storedChanges = false;

        final List<Folio> newFolios = new ArrayList<Folio>();
        final List<Folio> obsoleteFolios = new ArrayList<Folio>();
        // Descriptors dropped by the rendition filter count as absent, so their local folios stay
        // in _pendingRemovals and are deleted or obsoleted below.
        final List<FolioDescriptor> folioDescriptors = _renditionUtils.filterFolioByRenditions(response.descriptors);
        for (final FolioDescriptor descriptor : folioDescriptors) {
            // processUpdatedFolioDetails removes each match from _pendingRemovals. After the loop,
            // only folios the server no longer lists remain.
            final Folio pendingRemoval = _pendingRemovals.get(descriptor.id);

            // Update the field values
            if (pendingRemoval != null) {
                // A known folio found in the latest folio list must be kept persisted.
                if (!pendingRemoval.shouldPersist()) {
                    pendingRemoval.setShouldPersist(_key, true);
                    storedChanges = true;
                }

                storedChanges = processUpdatedFolioDetails(descriptor, pendingRemoval) ? true : storedChanges;
                continue;
            }

            // New folios without a productId are complete as created; only those with one are
            // queued.
            final Folio newFolio = _folioFactory.createFolio(descriptor);
            newFolios.add(newFolio);

            if (!Strings.isNullOrEmpty(descriptor.productId)) {
                // Price information gets updated when the Purchasing Service responds.
                _pendingFolioUpdates.put(descriptor.productId, descriptor);
            }
        }

        // Remaining pending Folios are not in the server list: mark them for deletion if viewable, else obsolete them (we will delete them from our database)
        for (final Folio f : _pendingRemovals.values()) {
            // Viewable folios are only marked for deletion. Non-viewable ones are removed from
            // both the model and the database.
            if (f.isViewable()) {
                f.markForDeletion(_key);
            } else {
                obsoleteFolios.add(f);
            }
        }

        if (newFolios.size() > 0) {
            // This must run before doWork's apply loops, because applyDescriptorForFolio looks
            // folios up by id in the model.
            _libraryModel.addFolios(_key, newFolios);
            storedChanges = true;
        }
        if (obsoleteFolios.size() > 0) {
            storedChanges = true;
            // Remove from memory
            _libraryModel.removeFolios(_key, obsoleteFolios);
            // Remove from db
            for (final Folio f : obsoleteFolios) {
                f.unpersist();
            }
        }

        // Stored so the next getFolios request sends it.
        _libraryModel.setServerLastModifiedDate(_key, response.lastModified);

        return storedChanges;
    }

    private boolean processUpdatedFolioDetails(final FolioDescriptor descriptor, final Folio pendingRemoval) {
        boolean changesMade = false;

        // Clear the price fields for folios that became free.
        if (!pendingRemoval.isFree() && descriptor.isFree) {
            descriptor.price = "";
            descriptor.priceAmountMicros = "";
            descriptor.priceCurrencyCode = "";
        }

        // Processed items are removed from the list, so that we are left with
        // items to be deleted later.
        _pendingRemovals.remove(descriptor.id);

        // Folios with a productId are updated later through the Purchasing Service
        // by productId; all others are updated now.
        if (!Strings.isNullOrEmpty(pendingRemoval.getProductId()) && !Strings.isNullOrEmpty(descriptor.productId)) {
            // The descriptor is queued under the server's productId, so a changed productId is
            // priced under its new value.
            _pendingFolioUpdates.put(descriptor.productId, descriptor);
        } else if (pendingRemoval.updateWith(_key, descriptor)) {
            changesMade = true;
        }

        return changesMade;
    }

    /**
     * @return products found in store.
     */
    private List<Product> getProducts() {
        // Returns null when there is no purchasing service or the call is interrupted; the caller
        // treats null as "no store data".
        List<Product> products = null;

        try {
            if (_purchasingServiceFactory.getPurchasingService() != null) {
                // Queries each distinct pending productId once.
                products = _purchasingServiceFactory.getPurchasingService().getProducts(new ArrayList<String>(_pendingFolioUpdates.keySet()));
            }
        } catch (InterruptedException ie) {
            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, ie, "Got an interrupted exception while attempting to retrieve products from purchasing store.");
        }

        return products;
    }

    /**
     * If a folio is entitled, the purchasing service is not queried for its product info.
     */
    private void updatePendingFolioDescriptorsWithEntitlements() {
        // Entitled descriptors are struck from this copy; after the loop it holds only
        // non-entitled ones.
        final Multimap<String, FolioDescriptor> pendingFolioUpdateItemCopy = HashMultimap.create(_pendingFolioUpdates);
        List<Entitlement> entitlements = null;

        try {
            entitlements = _entitlementService.getEntitlements();
        } catch (EntitlementException ie) {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, ie, "exception while trying to get entitlements.");
        }

        if (entitlements != null) {
            for (final Entitlement entitlement : entitlements) {
                // Multimap.get never returns null; an unknown productId yields an empty
                // collection.
                final Collection<FolioDescriptor> pendingFolios = _pendingFolioUpdates.get(entitlement.productId);
                if (pendingFolios.isEmpty()) {
                    DpsLog.w(DpsLogCategory.ENTITLEMENT, "productID: [%s] is entitled, but unavailable in our non-free list.", entitlement.productId);
                }

                for (final FolioDescriptor descriptor : pendingFolios) {
                    // nullToEmpty keeps the descriptor fields non-null.
                    descriptor.entitlementType = Strings.nullToEmpty(entitlement.type);
                    descriptor.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
                    descriptor.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);

                    // Pre-emptively remove the descriptor because there is no additional information to be 
                    // obtained later from a Purchasing Service lookup.
                    pendingFolioUpdateItemCopy.remove(entitlement.productId, descriptor);
                }
            }

            // Clear entitlement types for non-entitled folios
            for (final FolioDescriptor descriptor : pendingFolioUpdateItemCopy.values()) {
                // Folios stored as UNSYNCED keep their entitlement type so receipt registration
                // can be retried. Nothing is cleared when the entitlement call failed.
                if (!("UNSYNCED".equals(_libraryModel.getFolios().get(descriptor.id).getEntitlementType()))) {
                    descriptor.entitlementType = "";
                }
            }
        }
    }

    /**
     * @return {@code true} if {@code _libraryModel} was updated by this method.
     */
    private boolean updatePendingFolioDescriptorsWithReceiptsAndGrabSubscriptions() throws SQLException {
        boolean changesMade = false;

        List<Receipt> receipts = null;
        // Subscriptions matched by a receipt are struck from this copy; the rest are removed after
        // the loop.
        final Map<Subscription.SubscriptionHashKey, Subscription> subscriptionCopy = _libraryModel.getSubscriptions().clone();

        try {
            if (_purchasingServiceFactory.getPurchasingService() != null) {
                receipts = _purchasingServiceFactory.getPurchasingService().getReceipts();
            }
        } catch (InterruptedException ie) {
            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, ie, "Got an interrupted exception while attempting to retrieve receipts from purchasing store.");
        }

        if (receipts != null) {

            for (final Receipt receipt : receipts) {
                // Non pendingFolios are only relevant for subscriptions.
                if (receipt.type == Product.Type.SINGLE) {
                    // Only the first descriptor under this productId receives the receipt.
                    final FolioDescriptor descriptor = Iterables.getFirst(_pendingFolioUpdates.get(receipt.productId), null);
                    if (descriptor != null) {
                        final String entitlementType = _libraryModel.getFolios().get(descriptor.id).getEntitlementType();

                        // Registration is attempted only when the folio is not yet entitled, or
                        // when a previous attempt left it UNSYNCED.
                        if (Strings.isNullOrEmpty(entitlementType) || entitlementType.equals("UNSYNCED")) {
                            try {
                                // For folios with a single purchase receipt, make sure it is valid.
                                _entitlementService.registerReceipt(descriptor.id, receipt);
                                descriptor.entitlementType = "receipt";
                            } catch (Exception e) {
                                // These three codes reject the receipt outright and leave the
                                // entitlement unchanged. Any other failure marks the folio
                                // UNSYNCED so the next update retries it.
                                if (e instanceof ViewerException
                                    && (((ViewerException) e).getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE
                                        || ((ViewerException) e).getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION ||
                                        ((ViewerException) e).getErrorCode() == ViewerExceptionCode.NOT_FOUND)) {
                                    DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio not marked entitled.", descriptor.productId);
                                } else {
                                    descriptor.entitlementType = "UNSYNCED";
                                    DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for %s failed. Folio marked as unsynced.", descriptor.productId);
                                }
                            }
                        }
                    } else {
                        // Warn that your nonfree, non-entitled folio is not in our pending folio updates list (receipt has invalid product id).
                        DpsLog.w(DpsLogCategory.LIBRARY_UPDATE, "productID: [%s] has a receipt, but unavailable in our non-free list.", receipt.productId);
                    }
                } else if (receipt.type == Product.Type.SUBSCRIPTION) {
                    // Subscriptions are matched by getHashKey(). A new one is added to the model
                    // only after its receipt registers; a known one is updated from the receipt.
                    final Subscription subscription = _folioFactory.createSubscription(receipt);

                    if (!_libraryModel.getSubscriptions().containsKey(subscription.getHashKey())) {
                        try {
                            _entitlementService.registerSubscriptionReceipt(receipt);
                            _libraryModel.addSubscriptions(_key, Arrays.asList(subscription));
                            changesMade = true;
                        } catch (Exception e) {
                            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Receipt validation for subscription %s failed. Not added to subscription list", receipt.productId);
                        }
                    } else {
                        changesMade = _libraryModel.getSubscriptions().get(subscription.getHashKey()).updateWith(_key, receipt) ? true : changesMade;
                    }

                    // Removed from the copy even when registration failed, so a stored
                    // subscription is not deleted below.
                    subscriptionCopy.remove(subscription.getHashKey());
                }
            }
        }

        if (subscriptionCopy.size() > 0) {
            final ArrayList<Subscription> obsoleteSubscriptions = new ArrayList<Subscription>(subscriptionCopy.values());
            // Remove from memory
            _libraryModel.removeSubscriptions(_key, obsoleteSubscriptions);
            // Remove from db
            for (final Subscription s : obsoleteSubscriptions) {
                s.unpersist();
            }
        }

        return changesMade;
    }

    /**
     * Applies the descriptor metadata for the folio specified by {@code descriptor.id}.
     *
     * @return {@code true} if the specified descriptor was applied to a folio.
     */
    private boolean applyDescriptorForFolio(final FolioDescriptor descriptor) {
        boolean descriptorApplied = false;

        // Returns false and logs when the id is not in the model; the folio is left untouched.
        final Folio folio = _libraryModel.getFolios().get(descriptor.id);

        if (folio != null) {
            descriptorApplied = true;
            folio.updateWith(_key, descriptor);
        } else {
            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, "A pending update for folio with ID %s cannot complete because the folio cannot be found.", descriptor.id);
        }

        return descriptorApplied;
    }

    /**
     * Checks the result of the GetFolios call and throws an exception, if necessary.
     *
     * @param response result of GetFolios call.
     *
     * @throws DistributionException if the the GetFolios call was unsuccessful.
     */
    private void checkResponse(final GetFoliosResponse response) throws DistributionException {
        // Check to see if the ticket has expired.
        if ((response != null) && (response.ticketIsExpired)) {
            // An expired ticket is checked first and wins even over a successful response code.
            throw new DistributionException(ViewerExceptionCode.INVALID_TICKET, "UpdateLibrary failed due to expired ticket", null, null, 0);
        }
        // Verify that we actually got a valid response
        else if ((response == null) || (HttpUtils.isHttpSuccessful(response.responseCode) && response.descriptors == null)) {
            // A success code with null descriptors is treated the same as no response at all.
            throw new DistributionException(ViewerExceptionCode.UNKNOWN_ERROR, "UpdateLibrary Failed due to null response", null, null, 0);
        }

        // 304 (Not Modified) is not an error; doWork handles it as "list unchanged".
        if (!HttpUtils.isHttpSuccessful(response.responseCode) && response.responseCode != 304) {
            throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "UpdateLibrary Failed due to Bad Distribution Response", null, null, response.responseCode);
        }
    }

    /**
     * Handles an exception thrown during the distribution service call execution.
     *
     * @param exception exception thrown during call to GetFolios.
     * @param response  result of GetFolios call.
     */
    private void handleException(final DistributionException exception, final GetFoliosResponse response) {
        // Always logged. The dialog appears only when the library is empty or the ticket is
        // invalid, so a failed refresh over existing folios stays silent.
        DpsLog.e(DpsLogCategory.LIBRARY_UPDATE,
            exception,
            "Unable to check response code after attempting to get folios from distribution server. Response: %s",
            response);

        // Show an error dialog if there are no folios currently loaded or the ticket is invalid
        if (_libraryModel.getFolios().isEmpty() || exception.getErrorCode() == ViewerExceptionCode.INVALID_TICKET) {
            final Activity currentActivity = MainApplication.getCurrentActivity();
            // instanceof also rules out null. Only a LibraryActivity that allows native alerts
            // shows the dialog.
            if (currentActivity != null && currentActivity instanceof LibraryActivity
                && !((LibraryActivity) currentActivity).shouldDisableNativeAlert()) {
                // Dialogs must be built on the UI thread, hence runOnUiThread.
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final String errorMessage = exception.getUserFacingErrorMessage();

                        final AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                        builder.setMessage(errorMessage);
                        // A null listener means the button only dismisses the dialog.
                        builder.setNegativeButton(R.string.dialog_yes, null);
                        builder.create().show();
                    }
                });
            } else {
                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show exception dialog because the currentActivity is null");
            }
        }
    }

    /**
     * Null and "" both become "", so price fields are never null. Example: updatePrice(d, null,
     * null, null) sets all three to "".
     */
    private void updatePrice(final FolioDescriptor descriptor, final String price, final String priceAmountMicros, final String priceCurrencyCode) {
        if (!Strings.isNullOrEmpty(price)) {
            descriptor.price = price;
        } else {
            descriptor.price = "";
        }
        if (!Strings.isNullOrEmpty(priceAmountMicros)) {
            descriptor.priceAmountMicros = priceAmountMicros;
        } else {
            descriptor.priceAmountMicros = "";
        }
        if (!Strings.isNullOrEmpty(priceCurrencyCode)) {
            descriptor.priceCurrencyCode = priceCurrencyCode;
        } else {
            descriptor.priceCurrencyCode = "";
        }
    }

    /**
     * As in updatePrice, a null or empty description is stored as "".
     */
    private void updateStoreDescription(final FolioDescriptor descriptor, final String description) {
        if (!Strings.isNullOrEmpty(description)) {
            descriptor.storeDescription = description;
        } else {
            descriptor.storeDescription = "";
        }
    }
}
