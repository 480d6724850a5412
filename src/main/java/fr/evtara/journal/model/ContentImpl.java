package fr.evtara.journal.model;

import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.library.operation.Operation;
import fr.evtara.journal.persistence.ModelObjectCache;
import fr.evtara.journal.persistence.PersistenceManager;
import fr.evtara.journal.persistence.PostConstruct;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.signal.collection.SignalingHashMap;
import fr.evtara.journal.signal.collection.SignalingMap;
import fr.evtara.journal.utils.FileUtils;
import fr.evtara.journal.utils.ModificationKey;
import fr.evtara.journal.utils.StorageLocation;
import fr.evtara.journal.utils.StorageUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/*
 * I am the base class for content (osmosis-able) elements.  I bases
 * signals on Operations being applied or removed.  I also have method for
 * test the availability for various operations (download, archive, etc)
 *
 * I have the unique capability of interrogating operations that modify
 * my state (things like download, install, archive, etc).  I can determine
 * if you are able to download me or not.  I also will notify you when downloads
 * are in progress and provide callbacks on them.
 */
public abstract class ContentImpl<T> implements Content<T>, PostConstruct
{
	/**
	 * Marker type that separates the public constructor from the no-argument one ORMLite uses.
	 * Pass NEW_INSTANCE to build a fresh object that has not yet been persisted.
	 */
	protected static class NewInstanceKey {}
    public static final NewInstanceKey NEW_INSTANCE = new NewInstanceKey();
    protected SignalFactory.SignalImpl<List<PropertyChange<T>>> _changedSignal;
    /**
     * This key is replaced when the state changing operation completes. Keys handed to earlier
     * operations then stop passing validateKey.
     */
    protected ModificationKey modificationKey = new ModificationKey();
    protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    protected final Lock _readLock = _lock.readLock();
    protected final Lock _writeLock = _lock.writeLock();

    /**
     * Keyed by operation id. It holds every registered operation, including the state changing
     * one.
     */
    protected final SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();

    @Inject
    PersistenceManager _persistenceManager;

    @Inject
    SignalFactory _signalFactory;

    @Inject
    BackgroundExecutor _executor;

    @DatabaseField(columnName = "volumeId")
    protected String _volumeId;

    /**
     * -1 means no server version is known. markForDeletion resets the value to it, and canUpdate
     * refuses while it is -1.
     */
    @DatabaseField(columnName = "currentServerVersion")
    protected int _currentServerVersion = -1;

    /**
     * -1 means nothing is installed. canDownload requires -1 here, and canUpdate requires a value
     * above -1.
     */
    @DatabaseField(columnName = "installedVersion")
    protected int _installedVersion = -1;

    @DatabaseField(columnName = "isInstalled")
    protected boolean _isInstalled = false;

    @DatabaseField(columnName = "shouldPersist")
    protected boolean _shouldPersist = true;

    // Must use an atomic for double checked locking on loading the operation
    // out of persistence
    private AtomicBoolean _haveLoadedCurrentStateChangingOperation =
        new AtomicBoolean(false);

    /**
     * ORMLite loads this foreign reference holding only its id. _getCurrentStateChangingOperation
     * replaces it with the full operation on first access.
     */
    @DatabaseField(columnName = "currentStateChangingOperation", foreign = true)
    protected Operation<?> _currentStateChangingOperation = null;

    @DatabaseField(columnName = "tempFile", dataType = DataType.SERIALIZABLE)
    protected File _tempFile = null;

    @DatabaseField(columnName = "localRoot", dataType = DataType.SERIALIZABLE)
    protected File _root = null;

    @Inject
    FileUtils _fileUtils;

    @Inject
    StorageUtils _storageUtils;

    // Tracks whether or not we have persisted this moment.
    protected final AtomicBoolean _persisted = new AtomicBoolean(false);

    // Tracks whether or not we have removed this from the persistence store
    protected final AtomicBoolean _unpersisted = new AtomicBoolean(false);

    // Tracks whether this object has been post constructed
    private boolean _hasPostConstructed = false;

    /**
     * Primary key. New instances get a random UUID, which is 36 characters, and the same value
     * prefixes the temp file and names the root folder.
     */
    @DatabaseField(columnName = "localStorageId", id = true)
    protected String _localStorageId;

    /*
     * Default constructor for use solely by ORMLite.
     */
    ContentImpl()
    {
        // Make sure to state as persisted so that we won't
        // try and re-persist
        this._persisted.set(true);
    }

    /*
     * Constructor used for building new instances
     *
     * @param key the NEW_INSTANCE key
     */
    public ContentImpl(NewInstanceKey key)
    {
        // A new instance has nothing stored to load, so the lazy load counts as done. The object
        // starts dirty so the first persist writes it.
        this._localStorageId = UUID.randomUUID().toString();
        this._haveLoadedCurrentStateChangingOperation.set(true);
        this._persisted.set(false);
    }

    @Override
    public void postConstruct()
    {
        // Injection must happen before this call because the signal factory is an injected field.
        // Until then _changedSignal is null.
        this._hasPostConstructed = true;
        this._changedSignal = this._signalFactory.createSignal();
    }

    @Override
    public boolean shouldPostConstruct()
    {
        return !this._hasPostConstructed;
    }

    /*
     * Adds this object to the cache
     *
     * @param type the type of object
     */
    @SuppressWarnings("unchecked")
    protected void addToCache(Class<T> type)
    {
        // The cast requires the DAO's object cache to be a ModelObjectCache; any other cache type
        // throws ClassCastException. SQL failures are only logged.
        try
        {
            ((ModelObjectCache)this.getInternalDao().getObjectCache()).silentPut(type,
                    this._localStorageId, this.getTyped());
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "The was a problem adding an [%s] " +
                    "to the database cache", this);
        }
    }

    public SignalingMap<String, Operation<?>> getCurrentOperations()
    {
        // Yes, using a read lock from a getter is expensive.  Highest concurrency
        // requires that if this is needed, you use the getter once to get the reference
        // and then do work without getting the reference again.
        this._readLock.lock();

        try
        {
            return this._currentOperations;
        }
        finally
        {
            this._readLock.unlock();
        }
    }

    public Operation<?> getCurrentStateChangingOperation()
    {
        return this._getCurrentStateChangingOperation();
    }

    // Private version that doesn't lock but also does needed work on a cold request
    protected Operation<?> _getCurrentStateChangingOperation()
    {
        // We only want to check and load if this is the first time around
        synchronized (this._haveLoadedCurrentStateChangingOperation)
        {
            // getAndSet inside the monitor makes the load run at most once, even when several
            // threads arrive together.
            if (!this._haveLoadedCurrentStateChangingOperation.getAndSet(true))
            {
                if (this._currentStateChangingOperation != null)
                {
                    try
                    {
                        // Swaps the id-only reference for the full operation. If no operation with
                        // that id is found, the field becomes null and new state changing
                        // operations are allowed.
                        this._currentStateChangingOperation =
                            Operation.getOperationById(this, this._currentStateChangingOperation.getId());

                        if (this._currentStateChangingOperation != null)
                        {
                            this._currentStateChangingOperation.setOwner(this);
                            // Also tracks the loaded operation by id, so operationComplete can
                            // remove it later.
                            this._currentOperations.put(this._currentStateChangingOperation.getId(),
                                    this._currentStateChangingOperation);
                        }
                    }
                    catch (SQLException e)
                    {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load [%s] from the database", this);
                    }
                }
            }
        }

        // Now that it has downloaded and set, lets get the lastest value and return it
        this._readLock.lock();

        try
        {
            return this._currentStateChangingOperation;
        }
        finally
        {
            this._readLock.unlock();
        }
    }

    @Override
    public void registerOperation(Operation<?> operation)
    {
        // The write lock is held for the whole registration so the state changing
        // operation is checked and replaced consistently
    	List<PropertyChange<T>> changes = null;
        // Calls made while this lock is held take the read lock again. ReentrantReadWriteLock lets
        // the thread holding the write lock do that. A thread holding only the read lock that then
        // asks for the write lock would block forever.
        this._writeLock.lock();

        Queue<Object> oldValues = null;

        try
        {
            // Get the old operations prior to changes
            oldValues = this.getCalculatedPropertyValues();

            if (operation.isStateChanging())
            {
                // Forces the lazy load first, so an operation persisted by an earlier run is seen.
                Operation<?> currentOperation = this._getCurrentStateChangingOperation();

                // Soft check to ensure that you are not adding some other state changing operation without
                // deleting the existing one.  We need to do a soft check on ID here as internal code
                // may have to get the referece from persitence and if they do they will compare unequal.
                if (currentOperation != null
                        && !currentOperation.equals(operation)
                        && (currentOperation.getId() != null && !currentOperation.getId().equals(operation.getId())))
                {
                    // An operation that equals the current one, or has the same id, is accepted
                    // again.
                    throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
                }

                // Identity comparison. A same-id copy replaces the stored reference and produces a
                // change entry whose old value is null.
                if (this._getCurrentStateChangingOperation() != operation)
                {
                    this._currentStateChangingOperation = operation;

                    // Mark us us non persisted as we know have a persisted value change
                    this._persisted.set(false);

                    // Build a list of changes for later dispatch
                    changes = PropertyChange.createList(this,
                            "currentStateChangingOperation",
                            null,
                            this._getCurrentStateChangingOperation());
                }

                // Provide the key so we can track and modify property values
                operation.provideKey(this.modificationKey);

                // Persist the new state changing operation in the background
                if (changes != null)
                {
                    // Runs on the executor. Its persist waits for the read lock until this method
                    // releases the write lock.
                    this.backgroundPersist();
                }
            }

            // Every operation, state changing or not, is tracked here. A second operation with the
            // same id replaces the earlier entry.
            this._currentOperations.put(operation.getId(), operation);
        }
        finally
        {
            this._writeLock.unlock();

            // Push out the changes after we have released the lock
            if (changes != null)
            {
                // Calculated values are compared after the unlock, so changes made by another
                // thread in between can show up in this dispatch. Listeners run without this lock
                // held.
                changes.addAll(this.getCalculatedChanges(oldValues));
                this._changedSignal.dispatch(changes);
            }
        }
    }

    /*
     * Persists in the background.  Dont really care when or if it finishes.
     */
    private void backgroundPersist()
    {
        // Only SQLException is caught. Any other exception is captured by the FutureTask and never
        // reported, since nothing reads its result.
        FutureTask<?> futureTask = new FutureTask<Object>(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    ContentImpl.this.persist();
                }
                catch (SQLException e)
                {
                    DpsLog.e(DpsLogCategory.DATABASE,
                            e,
                            "Unable to persist content [%s]",
                            this);
                }
            }
        }, null);

        this._executor.execute(futureTask);
    }

    @Override
    public void operationComplete(Operation<?> thisOperation)
    {
        List<PropertyChange<T>> changes = null;
        this._writeLock.lock();

        Queue<Object> oldValues = null;

        try
        {
            // Get the old operations prior to changes
            oldValues = this.getCalculatedPropertyValues();

            // Finished or not, remove it from the list
            this._currentOperations.remove(thisOperation.getId());

            // Identity comparison. A different instance with the same id leaves the state changing
            // operation in place.
            if (this._getCurrentStateChangingOperation() == thisOperation)
            {
                this._currentStateChangingOperation = null;

                // Mark us us non persisted as we know have a persisted value change
                this._persisted.set(false);

                // Generate a new key so that future operations with this tokens fail
                this.modificationKey = new ModificationKey();

                // Build a list of changes for later dispatch
                changes = PropertyChange.createList(this,
                        "currentStateChangingOperation",
                        thisOperation,
                        null);
            }
        }
        finally
        {
            this._writeLock.unlock();

            // Push out the changes after we have released the lock
            if (changes != null)
            {
                changes.addAll(this.getCalculatedChanges(oldValues));
                this._changedSignal.dispatch(changes);
            }
        }

        // Persist our change
        try
        {
            // Runs on the calling thread after listeners are notified. A failure is only logged.
            this.persist();
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE,
                    e,
                    "Unable to persist content [%s]",
                    this);
        }
    }

    /**
     * Provide the most recent serverVersion returned from the server.
     *
     * @return the current serverVersion available from the server, -1 if none is known
     */
    public int getCurrentServerVersion()
    {
        this._readLock.lock();

        try
        {
            return this._currentServerVersion;
        }
        finally
        {
            this._readLock.unlock();
        }
    }

    /*
     * Marks for deletion by setting this._currentServerVersion
     * back to -1.
     *
     * @param key the modification key
     */
    public void markForDeletion(ModificationKey key)
    {
        // The key is checked before the lock is taken. validateKey takes the read lock itself.
        if (!this.validateKey(key))
        {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        this._writeLock.lock();
        int oldValue = this._currentServerVersion;
        Queue<Object> oldPropertyValues = null;

        try
        {
            oldPropertyValues = this.getCalculatedPropertyValues();
            // canUpdate becomes false because -1 means no known server version.
            this._currentServerVersion = -1;
            this._persisted.set(false);
        }
        finally
        {
            this._writeLock.unlock();

            // Build a list of changes for later dispatch as well as calculated ones
            List<PropertyChange<T>> changes = PropertyChange.createList(this,
                    "currentServerVersion",
                    oldValue,
                    this._currentServerVersion);

            changes.addAll(this.getCalculatedChanges(oldPropertyValues));
            this._changedSignal.dispatch(changes);
        }
    }

    public int getInstalledVersion()
    {
        this._readLock.lock();

        try
        {
            return this._installedVersion;
        }
        finally
        {
            this._readLock.unlock();
        }
    }

    public boolean isInstalled()
    {
        this._readLock.lock();

        try
        {
            return this._isInstalled;
        }
        finally
        {
            this._readLock.unlock();
        }
    }

    public boolean shouldPersist()
    {
        this._readLock.lock();

        try
        {
            return this._shouldPersist;
        }
        finally
        {
            this._readLock.unlock();
        }
    }

    public boolean canDownload()
    {
        // Evaluated before the read lock is taken, because it may first load the stored operation
        // under its own monitor.
        boolean canDownload = this.isNewStateChangingOperationAllowed();

        this._readLock.lock();

        try
        {
            // Download is offered only for content that was never installed: it is not flagged
            // installed and has no installed version.
            if (canDownload && !this._isInstalled && this._installedVersion == -1)
            {
               canDownload = true;
            }
            else
            {
                canDownload = false;
            }
        }
        finally
        {
            this._readLock.unlock();
        }

        return canDownload;
    }

    public boolean canArchive()
    {
        boolean canArchive = this.isNewStateChangingOperationAllowed();

        this._readLock.lock();

        try
        {
            if (canArchive && this._isInstalled)
            {
                canArchive = true;
            }
            else
            {
                canArchive = false;
            }
        }
        finally
        {
            this._readLock.unlock();
        }

        return canArchive;
    }

    public boolean canUpdate()
    {
        boolean canUpdate = this.isNewStateChangingOperationAllowed();

        this._readLock.lock();

        try
        {
            // Example: installed 3 with server 4 allows an update. Installed 4 with server 4 does
            // not, and neither does server -1.
            if (canUpdate && this._installedVersion > -1 && this._currentServerVersion != -1
                    && this._installedVersion != this._currentServerVersion)
            {
                canUpdate = true;
            }
            else
            {
                canUpdate = false;
            }
        }
        finally
        {
            this._readLock.unlock();
        }

        return canUpdate;
    }

    /*
     * Sets the currentVersion
     *
     * @param installedVersion the installed version
     */
    public void setInstalledVersion(ModificationKey key, int installedVersion)
    {
        if (!this.validateKey(key))
        {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();

        this._writeLock.lock();

        try
        {
            // Setting the same version does nothing and dispatches nothing.
            if (this._installedVersion != installedVersion)
            {
                // The snapshot must be taken before the assignment, so calculated changes such as
                // canUpdate reflect the new version.
                Queue<Object> oldPropertyValues = this.getCalculatedPropertyValues();
                changes.add(new PropertyChange<T>(
                        this,
                        "installedVersion",
                        this._installedVersion,
                        installedVersion));

                this._installedVersion = installedVersion;
                this._persisted.set(false);
                changes.addAll(this.getCalculatedChanges(oldPropertyValues));
            }
        }
        finally
        {
            this._writeLock.unlock();

            if (changes.size() > 0)
            {
                this._changedSignal.dispatch(changes);
            }
        }
    }

    /*
     * Set the install state of this Thing
     *
     * @param value the new value
     */
    public void setInstalled(ModificationKey key,
            boolean value)
    {
        if (!this.validateKey(key))
        {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        // Setting the same value returns without dispatching.
        if (this._isInstalled != value)
        {
            List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();

            Queue<Object> oldPropertyValues = this.getCalculatedPropertyValues();

            changes.add(new PropertyChange<T>(
                    this,
                    "isInstalled",
                    this._isInstalled,
                    value));

            this._writeLock.lock();

            try
            {
                this._isInstalled = value;

                // Mark as not persisted
                this._persisted.set(false);
            }
            finally
            {
                this._writeLock.unlock();
                changes.addAll(this.getCalculatedChanges(oldPropertyValues));

                if (changes.size() > 0)
                {
                    this._changedSignal.dispatch(changes);
                }
            }
        }
    }

    /*
     * Determines if this thing should persist
     *
     * @param key the key you must have in order to modify me!
     * @param value the new value
     */
    public void setShouldPersist(ModificationKey key,
            boolean value)
    {
        if (!this.validateKey(key))
        {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        // Only the persisted flag changes here. No change signal is dispatched for this property.
        if (this._shouldPersist != value)
        {
            this._writeLock.lock();

            try
            {
                this._shouldPersist = value;

                // Mark as not persisted
                this._persisted.set(false);
            }
            finally
            {
                this._writeLock.unlock();
            }
        }
    }

    /*
     * Gets a reference to a temporary file.  If one
     * does not already exist, it creates one.
     *
     * @param key the modification key to allow this
     * @return the temp file
     * @throws IOException
     */
    public File getTempFile(ModificationKey key) throws IOException
    {
        // Write lock because the temp file may be created and the field replaced.
        this._writeLock.lock();

        try
        {
            if (!this.validateKey(key))
            {
                throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
            }

            // A file that was removed from the cache directory is recreated under a new generated
            // name, and the object is marked dirty. createTempFile needs a prefix of at least
            // three characters, which the UUID id satisfies.
            if (this._tempFile == null || !this._tempFile.exists())
            {
                File rootCache = MainApplication.getAppContext().getCacheDir();
                this._tempFile = File.createTempFile(this._localStorageId, "temp_folio",
                        rootCache);

                this._persisted.set(false);
            }

            return this._tempFile;
        }
        finally
        {
            this._writeLock.unlock();
        }
    }

    /*
     * Gets the directory where the content
     * would be extracted after download.
     *
     * @return the directory file
     */
    public File getRoot()
    {
        // Write lock because the root may be computed and stored.
        this._writeLock.lock();

        try
        {
            if (this._root == null)
            {
                File locationRoot = null;

                // Without a volume id, the path follows the currently selected location and is not
                // stored, so it can differ between calls.
                if (this._volumeId == null)
                {
                    // The user has not selected a specific volume, lets
                    // select their default choice
                    StorageLocation location =
                        this._storageUtils.getLocation(this._storageUtils.getSelectedLocationVolumeId());

                    if (location == null)
                    {
                        // null means no usable storage location; callers must handle it.
                        return null;
                    }

                    locationRoot = location.getFile();

                    if (locationRoot == null)
                    {
                        return null;
                    }

                    return this._fileUtils.createFile(locationRoot, this.getLocalStorageId());
                }
                else
                {
                    // The user has selected a specific volume and therefore we
                    // need to use that one
                    StorageLocation location = this._storageUtils.getLocation(this._volumeId);

                    if (location == null)
                    {
                        return null;
                    }

                    locationRoot = location.getFile();

                    if (locationRoot == null)
                    {
                        return null;
                    }

                    // Stored once. A later setVolumeId does not move a root that is already set.
                    this._root =  this._fileUtils.createFile(locationRoot,
                            this.getLocalStorageId());

                    this._persisted.set(false);
                }
            }

            return this._root;
        }
        finally
        {
            this._writeLock.unlock();
        }
    }

    /*
     * @return the localStorageId
     */
    @Override
    public String getLocalStorageId()
    {
        this._readLock.lock();

        try
        {
            return this._localStorageId;
        }
        finally
        {
            this._readLock.unlock();
        }
    }

    /*
     * Sets this._volumeId
     *
     * @param volumeId the volume id
     */
    public void setVolumeId(ModificationKey key, String volumeId)
    {
        if (!this.validateKey(key))
        {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        this._writeLock.lock();

        try
        {
            // Objects.equal treats two nulls as equal, so clearing an unset volume does not mark
            // the object dirty.
            if (!Objects.equal(volumeId, this._volumeId))
            {
                this._volumeId = volumeId;
                this._persisted.set(false);
            }
        }
        finally
        {
            this._writeLock.unlock();
        }
    }

    /*
     * @return the volume id
     */
    public String getVolumeId()
    {
        this._readLock.lock();

        try
        {
            return this._volumeId;
        }
        finally
        {
            this._readLock.unlock();
        }
    }

    /**
     * null until postConstruct has run.
     */
    public Signal<List<PropertyChange<T>>> getChangedSignal()
    {
        return this._changedSignal;
    }

    public boolean isNewStateChangingOperationAllowed()
    {
        // True only when no state changing operation is held. Calling this forces the lazy load.
        return this._getCurrentStateChangingOperation() == null;
    }

    /*
     * Snapshots the calculated property values (canDownload, canArchive, canUpdate)
     * so they can later be compared by getCalculatedChanges.
     *
     * @return a queue of the current calculated values
     */
    protected Queue<Object> getCalculatedPropertyValues()
    {
        Queue<Object> currentValues = new LinkedList<Object>();

        // Order matters: getCalculatedChanges removes the values in this same order.
        currentValues.add(this.canDownload());
        currentValues.add(this.canArchive());
        currentValues.add(this.canUpdate());

        return currentValues;
    }

    /*
     * Uses the property values and an old list of values to structure the changes
     *
     * @param oldValues queue of values from getCalculatedPropertyValues
     * @return a list of changes
     */
    protected List<PropertyChange<T>> getCalculatedChanges(Queue<Object> oldValues)
    {
        // Each call drains the snapshot. Reusing the same queue, or passing one with fewer than
        // three values, makes peek return null and throws.
        List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();

        if (oldValues.peek() != null)
        {
            Object oldDownload = oldValues.remove();

            if (((Boolean)oldDownload).booleanValue() != this.canDownload())
            {
                changes.add(new PropertyChange<T>(
                        this,
                        "canDownload",
                        oldDownload,
                        this.canDownload()));
            }
        }
        else
        {
            throw new IllegalArgumentException("The provided oldValues appears to be malformed");
        }

        if (oldValues.peek() != null)
        {
            Object oldArchive = oldValues.remove();

            if (((Boolean)oldArchive).booleanValue() != this.canArchive())
            {
                changes.add(new PropertyChange<T>(
                        this,
                        "canArchive",
                        oldArchive,
                        this.canArchive()));
            }
        }
        else
        {
            throw new IllegalArgumentException("The provided oldValues appears to be malformed");
        }

        if (oldValues.peek() != null)
        {
            Object oldUpdate = oldValues.remove();

            if (((Boolean)oldUpdate).booleanValue() != this.canUpdate())
            {
                changes.add(new PropertyChange<T>(
                        this,
                        "canUpdate",
                        oldUpdate,
                        this.canUpdate()));
            }
        }
        else
        {
            throw new IllegalArgumentException("The provided oldValues appears to be malformed");
        }

        return changes;
    }

    /*
     * Safe assignment of a boolean value from a Boolean
     *
     * @param theBoolean the boolean to assign from
     * @return false if theBoolean is null, else theBoolean.booleanValue()
     */
    protected boolean safeAssign(Boolean theBoolean)
    {
        return theBoolean != null ? theBoolean.booleanValue() : false;
    }

    /*
     * Safe assignment of an int value from a Int
     *
     * @param theInt the int to assign from
     * @return -1 if theInt is null, else theInt.intValue()
     */
    protected int safeAssign(Integer theInt)
    {
        return theInt != null ? theInt.intValue() : -1;
    }

    /*
     * Safe assignment of an long value from a Long
     *
     * @param theLong the long to assign from
     * @return -1 if theLong is null, else theLong.longValue()
     */
    protected long safeAssign(Long theLong)
    {
        return theLong != null ? theLong.longValue() : -1l;
    }

    /**
     * Identity, not equality. Only the exact instance passed to provideKey passes. A key issued
     * before the last completed state changing operation fails, and so does null.
     */
    public boolean validateKey(ModificationKey key)
    {
        this._readLock.lock();

        try
        {
            // True if and only if the given tokens are identical, false otherwise and for null tokens.
            return key == this.modificationKey;
        }
        finally
        {
            this._readLock.unlock();
        }
    }

    @SuppressWarnings("unchecked")
    private T getTyped()
    {
        // Unchecked cast, correct only when a subclass's T is that subclass itself.
        return (T)this;
    }

    /*
     * Persists this model object
     */
    @SuppressWarnings("unchecked")
    public void persist() throws SQLException
    {
        // The read lock lets persists run alongside readers while keeping setters out.
        this._readLock.lock();

        try
        {
            // getAndSet marks the object clean before writing. If createOrUpdate throws, the
            // object stays clean until the next change marks it dirty.
            if (!this._persisted.getAndSet(true))
            {
                // After unpersist, writes are suppressed permanently so a deleted row is not
                // recreated.
                if (!this._unpersisted.get())
                {
                    this.getInternalDao().createOrUpdate((T)this);
                }
            }
        }
        finally
        {
            this._readLock.unlock();
        }
    }

    /*
     * Removes this model object from the database
     */
    @SuppressWarnings("unchecked")
    public void unpersist() throws SQLException
    {
        this._writeLock.lock();

        try
        {
            // Deletes at most once. Setting _persisted keeps a pending persist from writing the
            // row again.
            if (!this._unpersisted.getAndSet(true))
            {
                this.getInternalDao().delete((T)this);
                this._persisted.set(true);
            }
        }
        finally
        {
            this._writeLock.unlock();
        }
    }

    /**
     * Subclasses supply the DAO. It is used for writes, deletes and the object cache.
     */
    protected abstract Dao<T, String> getInternalDao() throws SQLException;
}
