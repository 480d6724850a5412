/*
 * Resets a folio as a background operation and keeps a database row for itself while it runs, so
 * an instance restored in the PAUSED state resumes from postConstruct. doWork first persists the
 * operation. It then tells the download and playback managers about the folio and resets it, and
 * in guest viewer mode it also removes the folio from the library. triggerCompletion deletes the
 * row once the outcome is final. persist and unpersist share one lock and an unpersisted flag, so
 * once unpersist has set the flag, persist no longer writes. When the instance was loaded from the
 * table, _getFolio loads the full folio lazily from its id.
 */
package fr.evtara.journal.library.operation;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import fr.evtara.journal.auth.AuthenticationProvider;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.content.MediaPlaybackManager;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.library.operation.exceptions.OperationException;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.persistence.Persistable;
import fr.evtara.journal.persistence.PersistenceManager;
import fr.evtara.journal.utils.FileUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@DatabaseTable
public class FolioArchive extends Operation<Void> implements Persistable
{
    /**
     * Shared by all instances; getDao uses it to build the DAO.
     */
    @Inject static PersistenceManager _persistenceManager;

    /**
     * Stored as a foreign key, so a row loaded from the table carries a Folio with only its id set
     * until _getFolio queries the full object.
     */
    @DatabaseField(columnName = "folioId", foreign = true)
    private Folio _folio;

    /**
     * Created on the first getDao call and reused on every later call.
     */
    private static Dao<FolioArchive, String> _dao = null;

    /**
     * False for an instance loaded from the table. setFolio and _getFolio set it so the folio is
     * queried at most once, and _getFolio also locks on this object.
     */
    private AtomicBoolean _haveLoadedFolio = new AtomicBoolean(false);
    
    private final Object _persistenceLock = new Object();
    /**
     * Set once by unpersist and never cleared; persist checks it both before and after taking the
     * lock.
     */
    private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    @Inject FileUtils _fileUtils;
    @Inject SettingsService _settingsService;
    @Inject AuthenticationProvider _authenticationProvider;
    @Inject BackgroundExecutor _executor;
    @Inject DownloadManager _downloadManager;
    @Inject MediaPlaybackManager _mediaPlaybackManager;

    @Inject LibraryModel _libraryModel;

    public static Dao<FolioArchive, String> getDao() throws SQLException
    {
    	if(_dao == null)
    	{
    		_dao = _persistenceManager.createDao(FolioArchive.class);
    	}
    	return _dao;
    }
    
    protected FolioArchive()
    {
        super(true);
    }

	@Override
	public void postConstruct()
	{
		super.postConstruct();
		
		// Runs after the superclass setup, so an archive restored in the PAUSED state resumes with
		// its state already in place.
		if(getState().equals(OperationState.PAUSED))
		{
			resume();
		}
	}
	
    public void setFolio(Folio folio)
    {
        _folio = folio;
        _haveLoadedFolio.set(true);
        setOwner(folio);
    }
    
    public void persist() throws SQLException
    {
    	if(!_unpersisted.get())
    	{
        	// Calling _getFolio here also triggers the lazy folio load if it has not happened yet.
        	DpsLog.d(DpsLogCategory.DOWNLOAD, "now persisting FolioArchive w/id: %s and folio: %s", getId(), _getFolio());
	        synchronized(_persistenceLock)
	        {
	            // Checked again under the lock because unpersist may have set the flag between the
	            // first check and acquiring the lock.
	            if(!_unpersisted.get())
	            {
	                getDao().createOrUpdate(this);
	            }
	        }
    	}
    }
    
    public void unpersist() throws SQLException
    {
    	// getAndSet means only the first call deletes the row; every later call does nothing.
    	if(!_unpersisted.getAndSet(true))
    	{
	        synchronized(_persistenceLock)
	        {
	            getDao().delete(this);
	        }
    	}
    }

    protected Folio _getFolio()
    {
        synchronized (_haveLoadedFolio)
        {
            // The flag is set before the query, so a failed query is not retried and the folio
            // holding only its id is returned.
            if (!_haveLoadedFolio.getAndSet(true))
            {
                Folio folio;
                try
                {
                    folio = (Folio) Folio.getDao().queryForId(_folio.getLocalStorageId());
                    // setFolio replaces the id-only folio and makes the loaded one the operation's
                    // owner.
                    setFolio(folio);
                }
                catch (SQLException e)
                {
                    DpsLog.e(DpsLogCategory.DOWNLOAD, "Database exception when getting folio, folioId = %s", _folio.getLocalStorageId());
                }
            }
        }

        return _folio;
    }

    @Override
    protected void doWork() throws Throwable
    {
        // The operation row is written before anything touches the folio.
        persist();
        _downloadManager.informOfArchive(_folio);
        _mediaPlaybackManager.informOfArchive(_folio);

		_folio.reset(_key);

		if (_settingsService.isAdobeContentViewer() && !_authenticationProvider.isAuthenticated())
        {
            // In guest mode, remove the reset folio from the library.
            List<Folio> toRemove = new ArrayList<Folio>();
            toRemove.add(_folio);
            // The folio row is deleted before the library is persisted, so the stored library
            // reflects the removal.
            _libraryModel.removeFolios(_key, toRemove);
            _folio.unpersist();
            _libraryModel.persist();
        }
    }
    
    @Override
    protected void triggerCompletion(boolean success) throws OperationException
    {
    	super.triggerCompletion(success);
    	// The row is kept only after a failure that is not terminal. A success, a final state
    	// other than FAILED, or a terminal failure removes it.
    	if(success || getState() != OperationState.FAILED || isFailureTerminal())
    	{
    		// Remove the operation from the db
    		try
	    	{
    			unpersist();
			}
	    	catch (SQLException e)
	    	{
				// A failed delete is logged and not rethrown, so completion has already been
				// signalled by the superclass and still stands.
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this);
			}
    	}
    }
}
