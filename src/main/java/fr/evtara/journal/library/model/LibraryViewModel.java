/*
 * Keeps a filtered, sorted list of folios from the library model and signals listeners only when
 * that list actually changes. A refresh runs on the background executor when a library update or
 * sign-out finishes without error. It is reached by a handler on the model's change signal that
 * attaches a second handler to the operation's work-done signal. The text constraint is set from
 * other threads through synchronized accessors and matches case-insensitively on title, folio
 * number or product id.
 */
package fr.evtara.journal.library.model;

import com.google.common.base.Strings;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.library.operation.FolioArchive;
import fr.evtara.journal.library.operation.FolioDownload;
import fr.evtara.journal.library.operation.FolioDownloadProgress;
import fr.evtara.journal.library.operation.LibraryUpdate;
import fr.evtara.journal.library.operation.Operation;
import fr.evtara.journal.library.operation.OperationManager;
import fr.evtara.journal.library.operation.SignOut;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.PropertyChange;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.RenditionUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Responsible for filtering out displayable
 * folios from LibraryModel. Dispatches only
 * after filtering, when the filtered list changes.
 */
@Singleton
public class LibraryViewModel
{
    /**
     * Null until the first refresh, so the first refresh always dispatches, even when its list is
     * empty.
     */
    private List<Folio> _displayableFolios = null;
    private String _filterConstraint = null;
        
    @Inject BackgroundExecutor _executor;
    @Inject LibraryModel _libraryModel;
    @Inject RenditionUtils _renditionUtils;
    @Inject SettingsService _settingsService;
    @Inject OperationManager _operationManager;

    @Inject
    public LibraryViewModel(SignalFactory signalFactory, LibraryModel libraryModel)
    {
        // Fills the @Inject fields before the next line reads the operation manager. The handler
        // fields are already set here because field initialisers run before the constructor body.
        MainApplication.getApplication().getApplicationGraph().inject(this);
                
        _operationManager.getCurrentOperations().getAddSignal().add( _operationAddedHandler );

        _changedSignal = signalFactory.createSignal();
        // Subscribes to the model passed in, while the handler itself reads the injected
        // _libraryModel field.
        libraryModel.getChangedSignal().add( _changeHandler );
    }
    
    public SignalFactory.SignalImpl<Void> getChangedSignal() {
		return _changedSignal;
	}

    /**
     * Returns at once; the refresh and any dispatch happen on the executor's thread.
     */
    public void updateDisplayableFoliosAsync() {
        _executor.execute( new Runnable(){
            public void run() {
                updateDisplayableFolios();
            }
        });
    }

    /**
     * Loads the folios, filters, sorts
     * and dispatches that list if it is different.
     */
    public void updateDisplayableFolios() {
        // Read once, so a constraint changed during a run applies only to the next refresh.
        String constraint = getFilterConstraint();
        // Copies the map values into a new list, so the removals below leave the model's map
        // untouched.
        List<Folio> filteredAndSortedFolios = new ArrayList<Folio>( _libraryModel.getFolios().values() );
        for( Iterator<Folio> itr = filteredAndSortedFolios.iterator(); itr.hasNext(); ) {
            Folio folio = itr.next();
                        
            // In this mode a folio stays only if it is free or viewable and also matches the
            // constraint.
            if( _settingsService.isAdobeContentViewer() ) {
                if( !((folio.isFree() || folio.isViewable()) && folioMatchesConstraint(folio,constraint)) )
                    itr.remove();
            } else {
                // Otherwise a folio is dropped when it fails the constraint. A matching folio is
                // also dropped when it is not viewable, not free, has no state-changing operation,
                // and has neither an entitlement type nor a price.
                if(((!folio.isViewable() && folio.getCurrentStateChangingOperation()==null && !folio.isFree()
                        && Strings.isNullOrEmpty(folio.getEntitlementType())
                        && Strings.isNullOrEmpty(folio.getPrice()))
                        || !folioMatchesConstraint(folio, constraint)))
                    itr.remove();
            }
        }
        
        Collections.sort( filteredAndSortedFolios, _folioComparator );
        // List.equals compares elements pairwise in order, so a reordering alone also counts as a
        // change and dispatches.
        if( !filteredAndSortedFolios.equals( _displayableFolios ) ) {
            _displayableFolios = filteredAndSortedFolios;                        
            _changedSignal.dispatch( null );
        }
    }
    
    public List<Folio> getDisplayableFolios(){
        return _displayableFolios;
    }

    /**
     * Example: the constraint "mar" becomes "MAR" and matches the title "March Issue". A null or
     * empty constraint matches every folio.
     */
    private boolean folioMatchesConstraint(Folio folio, CharSequence constraint) {
        if( constraint==null || constraint.length()==0 )
            return true;
        
        String upperCaseFilter = constraint.toString().toUpperCase();
        return  ( folio.getMagazineTitle()!=null && folio.getMagazineTitle().toUpperCase().contains(upperCaseFilter) )
                ||
                ( folio.getFolioNumber()!=null && folio.getFolioNumber().toUpperCase().contains(upperCaseFilter) )
                ||
                ( folio.getProductId()!=null && folio.getProductId().toUpperCase().contains(upperCaseFilter) );
    }
    
    /**
     * Reacts to changes of the model's current state-changing operation. When that operation is a
     * library update or a sign-out, it registers the done handler on the operation's work-done
     * signal with addOnce.
     */
    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>(){
        public void onDispatch(List<PropertyChange<LibraryModel>> list) {
            for( PropertyChange<?> propertyChange : list ) {
                if( propertyChange.getPropertyName().equals("currentStateChangingOperation") ) {
                    Operation operation = LibraryViewModel.this._libraryModel.getCurrentStateChangingOperation();
                    // The operation is read from the model at dispatch time rather than from the
                    // change record.
                    if( operation instanceof LibraryUpdate || operation instanceof SignOut )
                        operation.getWorkDoneSignal().addOnce( _updateDoneHandler );
                }
            }
        }        
    };
    
    /**
     * Refreshes the displayable folios once a library
     * update or sign-out has completed without error.
     */
    private final Signal.Handler<Operation<Void>> _updateDoneHandler = new Signal.Handler<Operation<Void>>(){
        public void onDispatch(Operation<Void> op) {
            // A failed operation leaves the current list in place.
            if( op.getThrowable()==null )
                updateDisplayableFoliosAsync();
        }        
    };
    
    /**
     * Called when an operation is added to the
     * current operations.
     */
    private final Signal.Handler<List<Operation<?>>> _operationAddedHandler = new Signal.Handler<List<Operation<?>>>(){
        public void onDispatch(List<Operation<?>> list ) {
            // Only the first element of the dispatched list is examined.
            Operation<?> op = list.get(0);
            if( op!=null ) {
                if( op instanceof FolioDownload )
                    ((FolioDownload)op).getRemovedSignal().add( _folioDownloadDoneHandler );
                else if( op instanceof FolioArchive )
                    ((FolioArchive)op).getRemovedSignal().add( _folioArchiveDoneHandler );
            }            
        }        
    };
    
    /**
     * Registered on the removed signal of each added folio download, but does nothing.
     */
    private final Signal.Handler<Operation<FolioDownloadProgress>> _folioDownloadDoneHandler = new Signal.Handler<Operation<FolioDownloadProgress>>(){
        public void onDispatch(Operation<FolioDownloadProgress> op ) {
            // no code needed here.
        }        
    };
    
    private final Signal.Handler<Operation<Void>> _folioArchiveDoneHandler = new Signal.Handler<Operation<Void>>(){
        public void onDispatch(Operation<Void> op ) {
            // no code needed here.
        }        
    };

    /**
     * Sorts newest date first. Ties fall back to title, then folio number, both ignoring case, and
     * then to stage. A null date, title or number sorts before a non-null one.
     */
    public final Comparator<Folio> _folioComparator = new Comparator<Folio>(){
        public int compare(Folio f1, Folio f2) {
        	// first, compare dates
            Date date1 = f1.getDate();
            Date date2 = f2.getDate();
            // The result is negated so that the later date gives a negative result and sorts
            // first.
            int comparison = date1==null && date2==null ? 0 : date1==null ? -1 : date2==null ? 1 : -(date1.compareTo(date2));

            // if tied, compare publication titles
            if( comparison==0 ) {
                String title1 = f1.getMagazineTitle();
                String title2 = f2.getMagazineTitle();
                comparison = title1==null && title2==null ? 0 : title1==null ? -1 : title2==null ? 1 : title1.compareToIgnoreCase(title2);
            }

            // if tied, compare folio numbers
            if( comparison==0 ) {
                String number1 = f1.getFolioNumber();
                String number2 = f2.getFolioNumber();
                comparison = number1==null && number2==null ? 0 : number1==null ? -1 : number2==null ? 1 : number1.compareToIgnoreCase(number2);
            }

            if( comparison==0 ) {
            	Boolean stage1 = f1.isStage();
            	Boolean stage2 = f2.isStage();
            	// The arguments are swapped so that a stage folio (true) sorts before a non-stage
            	// one.
            	comparison = stage2.compareTo(stage1);
            }

            return comparison;
        }
    };
    
    /**
     * Dispatched with null each time the displayable list is replaced.
     */
    private final SignalFactory.SignalImpl<Void> _changedSignal;

	/**
	 * Synchronized together with the getter so the background refresh sees the latest value; the
	 * list changes only when updateDisplayableFolios runs again.
	 */
	public synchronized void setFilterConstraint(String s) {
		_filterConstraint = s;
	}

    public synchronized String getFilterConstraint(){
    	return _filterConstraint;
    }
}
