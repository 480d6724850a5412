/*
 * Buys a single folio through the purchasing service and records the result. doWork tracks the
 * start, runs the store purchase, and on an ITEM_ALREADY_OWNED answer looks for a matching receipt
 * among the store's receipts. The receipt is then registered with the entitlement service, and the
 * folio is marked entitled through setEntitled, which updates it and persists it. Failures throw
 * PurchasingException, sometimes after alert shows a dialog on the purchasing activity.
 */
package fr.evtara.journal.library.operation;

import android.app.Activity;
import android.app.AlertDialog;

import fr.evtara.journal.LibraryActivity;
import fr.evtara.journal.MainApplication;
import fr.evtara.journal.ViewerException;
import fr.evtara.journal.analytics.PurchaseType;
import fr.evtara.journal.analytics.TrackEventType;
import fr.evtara.journal.analytics.TrackerService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.entitlement.EntitlementService;
import fr.evtara.journal.library.operation.exceptions.PurchasingException;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.vo.FolioDescriptor;
import fr.evtara.journal.persistence.PersistenceManager;
import fr.evtara.journal.purchasing.PurchasingActivity;
import fr.evtara.journal.purchasing.PurchasingService;
import fr.evtara.journal.purchasing.PurchasingServiceFactory;
import fr.evtara.journal.purchasing.Receipt;

import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

public class FolioPurchase extends Operation<Void>
{
    @Inject EntitlementService _entitlementService;
    @Inject TrackerService _trackerService;
    @Inject PurchasingServiceFactory _purchasingServiceFactory;
    @Inject PersistenceManager _persistenceManager;
    

    private Folio _folio;
    private PurchasingActivity _activity;

    /**
     * Constructor
     * @param folio - the folio to purchase
     * @param activity - the calling activity
     */
    protected FolioPurchase( Folio folio, PurchasingActivity activity )
    {
        super( true );
        _folio = folio;
        _activity = activity;
    }
    
    @Override
    public void postConstruct()
    {
        super.postConstruct();
        // The owner is set here and not in the constructor; the folio is the owner of this
        // operation.
        setOwner( _folio );
    }

    @Override
    protected void doWork() throws Throwable
    {
        String productId = _folio.getProductId();
        _trackerService.trackFolioPurchase( TrackEventType.FOLIO_PURCHASE_START, PurchaseType.SINGLE, productId, _folio.getId(), _folio.getIssueId(), _folio.getPrice(),
            _folio.getPriceAmountMicros(), _folio.getPriceCurrencyCode() );
        // A missing purchasing service fails the operation before any store call.
        if ( _purchasingServiceFactory.getPurchasingService() == null )
        {
            throw new PurchasingException( null );
        }
        PurchasingService.PurchaseResponse purchaseResponse = _purchasingServiceFactory.getPurchasingService().purchase( _activity, productId, "" );
        if ( purchaseResponse == null )
        {
            throw new PurchasingException( null );
        }
        
        // Only OK and ITEM_ALREADY_OWNED continue. Every other response throws, and
        // BILLING_UNAVAILABLE also shows an alert first.
        if ( purchaseResponse.response != PurchasingService.Response.ITEM_ALREADY_OWNED && purchaseResponse.response != PurchasingService.Response.OK )
        {
            if ( purchaseResponse.response == PurchasingService.Response.BILLING_UNAVAILABLE )
            {
                alert( MainApplication.getResourceString( 2131296356 ) );
            }
            throw new PurchasingException( "Response: " + purchaseResponse.response );
        }
        
        // A completion event is tracked only for a fresh purchase, not for an item already owned.
        if ( purchaseResponse.response == PurchasingService.Response.OK )
        {
            _trackerService.trackFolioPurchase( TrackEventType.FOLIO_PURCHASE_COMPLETE, PurchaseType.SINGLE, productId, _folio.getId(), _folio.getIssueId(), _folio.getPrice(),
                _folio.getPriceAmountMicros(), _folio.getPriceCurrencyCode() );
        }
        else if ( purchaseResponse.response == PurchasingService.Response.ITEM_ALREADY_OWNED )
        {
            DpsLog.w( DpsLogCategory.PURCHASING, "Item already owned but no store receipt yet. Marking entitled and calling getReceipts()..." );
            // An interrupted receipt fetch is only logged; receipts stays null and the operation
            // fails below with no receipt.
            List<Receipt> receipts = null;
            try
            {
                receipts = _purchasingServiceFactory.getPurchasingService().getReceipts();
            }
            catch ( InterruptedException e )
            {
                DpsLog.e( DpsLogCategory.PURCHASING, e, "Got an interrupted exception while attempting to retrieve receipts from purchasing store." );
            }
            if ( receipts != null )
            {
                for ( Receipt receipt : receipts )
                {
                    // The first receipt whose product id matches is attached to the response, and
                    // the rest are not checked.
                    if ( productId.equals( receipt.productId ) )
                    {
                        purchaseResponse.receipt = receipt;
                        DpsLog.d( DpsLogCategory.PURCHASING, "Found receipt for %s after ITEM_ALREADY_OWNED response", productId );
                        break;
                    }
                }
            }
            if ( purchaseResponse.receipt == null )
            {
                DpsLog.e( DpsLogCategory.ENTITLEMENT, "No receipt found for %s", productId );
                alert( MainApplication.getResourceString( 2131296359 ) );
                throw new PurchasingException( "Response: " + purchaseResponse.response );
            }
        }

        // ------------------------------------------------------
        // Register the receipt with the entitlement service
        // ------------------------------------------------------
        try
        {
            // Broad catch: any failure other than the error codes handled below
            // still marks the folio as entitled.
            _entitlementService.registerReceipt( _folio.getId(), purchaseResponse.receipt );
            setEntitled( "receipt" );
        }
        catch ( Exception e )
        {
            // For these error codes the folio must not be marked as entitled
            if ( e instanceof ViewerException )
            {
                ViewerException ve = (ViewerException) e;
                switch ( ve.getErrorCode() )
                {
                // NOT_FOUND shows a fixed resource message.
                case NOT_FOUND:
                {
                    DpsLog.e( DpsLogCategory.ENTITLEMENT, e, "Receipt validation reported %s. Folio not entitled.", ve.getErrorCode() );
                    alert( MainApplication.getResourceString( 2131296358 ) );
                    throw new PurchasingException( null );
                }
                // These two codes show the exception's own user-facing message and then fail the
                // same way as NOT_FOUND.
                case INVALID_PURCHASE:
                case PUBLICATION_CONFIGURATION:
                {
                    DpsLog.e( DpsLogCategory.ENTITLEMENT, e, "Receipt validation reported %s. Folio not entitled.", ve.getErrorCode() );
                    alert( ve.getUserFacingErrorMessage() );
                    throw new PurchasingException( null );
                }
                default:
                    break;
                }
            }
            // Reached for non-ViewerExceptions and for any other error code, so the folio is still
            // marked entitled with the "UNSYNCED" type.
            setEntitled( "UNSYNCED" );
            DpsLog.e( DpsLogCategory.ENTITLEMENT, e, "Receipt validation failed. Folio marked entitled anyway." );
        }
    }
    
    /**
     * Marks the folio entitled with the given type, "receipt" or "UNSYNCED", through a descriptor
     * holding only its id and that type.
     */
    private void setEntitled( String entitlementType )
    {
        FolioDescriptor descriptor = new FolioDescriptor();
        descriptor.id = _folio.getId();
        descriptor.entitlementType = entitlementType;
        _folio.updateWith( _key, descriptor );
        try
        {
            // A database failure is only logged, so the in-memory folio keeps the new entitlement
            // even if it was not saved.
            _folio.persist();
        }
        catch ( SQLException e )
        {
            DpsLog.e( DpsLogCategory.DATABASE, e, "Error when trying to persist folio to database" );
        }
    }
    
    private void alert( final String message )
    {
        Activity currentActivity = MainApplication.getCurrentActivity();
        // A dialog appears only for a non-null message while the current activity is a
        // LibraryActivity that allows native alerts; otherwise the failure is silent apart from
        // the exception.
        if ( message != null && currentActivity instanceof LibraryActivity && !((LibraryActivity) currentActivity).shouldDisableNativeAlert() )
        {
            // The dialog is built on _activity's UI thread, as Android requires for UI work, even
            // though the check above used the current activity.
            _activity.runOnUiThread( new Runnable()
            {
                @Override
                public void run()
                {
                    new AlertDialog.Builder( _activity ).setMessage( message ).setPositiveButton( 2131296355, null ).show();
                }
            } );
        }
    } 
}
