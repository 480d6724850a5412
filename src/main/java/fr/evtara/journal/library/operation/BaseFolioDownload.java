/*
 * Runs an abstract, resumable download of one Folio as an Operation on a worker thread. doWork
 * checks connectivity and viewer compatibility, persists the download and seeds a priority queue
 * with the folio's sections. It then loops: preDownload checks quota, entitlement, manifest,
 * metadata and storage space using futures on the executor, and processQueue moves one section at
 * a time into the active set and starts or resumes that section's operation through the subclass
 * hooks. Between passes the worker waits on _workLock; the section-done handler, cancel, suspend
 * and resume wake it. The queue and the active set are serialized into a database column by
 * persist and restored lazily the first time either is read.
 */
package fr.evtara.journal.library.operation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.util.Base64;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import fr.evtara.journal.LibraryActivity;
import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.ViewerException;
import fr.evtara.journal.ViewerExceptionCode;
import fr.evtara.journal.analytics.TrackerService;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.distribution.DistributionService;
import fr.evtara.journal.distribution.EntitlementVerificationResponse;
import fr.evtara.journal.foliomodel.parser.FolioXmlReader;
import fr.evtara.journal.image.BitmapFactory;
import fr.evtara.journal.library.operation.exceptions.FolioDownloadException;
import fr.evtara.journal.library.operation.exceptions.ManifestRetrievalFailedException;
import fr.evtara.journal.library.operation.exceptions.MetadataRetrievalFailedException;
import fr.evtara.journal.library.operation.exceptions.NetworkUnavailableException;
import fr.evtara.journal.library.operation.exceptions.OperationException;
import fr.evtara.journal.library.operation.exceptions.SectionDownloadException;
import fr.evtara.journal.library.preview.FolioPreviewProvider;
import fr.evtara.journal.logging.LoggingService;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.Section;
import fr.evtara.journal.model.vo.FolioDescriptor;
import fr.evtara.journal.persistence.Persistable;
import fr.evtara.journal.persistence.PersistenceManager;
import fr.evtara.journal.persistence.PostConstruct;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.utils.AlertUtils;
import fr.evtara.journal.utils.FileUtils;
import fr.evtara.journal.utils.NetworkUtils;
import fr.evtara.journal.utils.NotificationHelper;
import fr.evtara.journal.utils.PreferencesService;
import fr.evtara.journal.utils.StorageLocation;
import fr.evtara.journal.utils.StorageUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;
import fr.evtara.journal.utils.factories.StreamFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * T is the concrete persisted type; persist and unpersist cast this object to T for the DAO
 * returned by getInternalDao.
 */
public abstract class BaseFolioDownload<T> extends Operation<FolioDownloadProgress>
	implements Persistable, PostConstruct
{
	/**
	 * In the code shown, trackPaused is called from pause when no execution error is recorded,
	 * trackStartResume after preDownload sets the METADATA state, trackRecoverableError from
	 * checkForFailure, trackCancel from triggerCompletion, trackComplete from postDownload and
	 * trackFailure from preDownload.
	 */
	protected abstract void trackPaused();
	protected abstract void trackStartResume();
	protected abstract void trackPausedByAnotherDownload();
	protected abstract void trackRecoverableError(Throwable t);
	protected abstract void trackCancel();
	protected abstract void trackComplete();
	protected abstract void trackFailure(Throwable t);
	/**
	 * Called from processQueue, inside this object's monitor, for an active section that has no
	 * current state-changing operation.
	 */
	protected abstract void downloadSection(Section section);
	/**
	 * Called from _doneHandler after the section has been unsubscribed and, where allowed, removed
	 * from the active set, and before the worker is woken.
	 */
	protected abstract void onSectionDownloadDone(Operation<BaseSectionDownload.Progress> downloadOp);
	/**
	 * Acts as a filter in addSection and when processQueue polls the queue; a section it rejects
	 * is dropped from the queue and never becomes active.
	 */
	protected abstract boolean shouldDownloadSection(Section section);
	/**
	 * persist uses this DAO with createOrUpdate and unpersist uses it with delete, in both cases
	 * on this object cast to T.
	 */
	public abstract Dao<T, String> getInternalDao() throws SQLException;

	@Inject PersistenceUtils _persistenceUtils;
	@Inject OperationFactory _operationFactory;
	@Inject DownloadManager _downloadManager;
	@Inject DistributionService _distributionService;
	@Inject NotificationHelper _notificationHelper;
	@Inject BitmapFactory _bitmapFactory;
	@Inject TrackerService _trackerService;
	@Inject BackgroundExecutor _executor;
	@Inject NetworkUtils _networkUtils;
	@Inject AlertUtils _alertUtils;
	@Inject FileUtils _fileUtils;
	@Inject SettingsService _settingsService;
	@Inject StreamFactory _streamFactory;
	@Inject FolioXmlReader _folioXmlReader;
	@Inject StorageUtils _storageUtils;
	@Inject LoggingService _loggingService;
	@Inject PreferencesService _preferencesService;
	@Inject FolioPreviewProvider _folioPreviewProvider;
	/**
	 * Static and shared across all instances; the static injection fills it, not the members
	 * adapter.
	 */
	@Inject static PersistenceManager _persistenceManager;

	/**
	 * Foreign column: on an instance loaded from the database this holds only the folio's id until
	 * _getFolio reloads the full row.
	 */
	@DatabaseField(columnName= "folioId", foreign = true) private Folio _folio;
	/**
	 * Base64 text holding the section queue followed by the active sections; persist writes it and
	 * loadSerializedPersistenceData reads it once.
	 */
	@DatabaseField(columnName= "serializedPersistenceData")  protected String _serializedPersistenceData;
	/**
	 * Also serves as the monitor for loadSerializedPersistenceData; it becomes true before the
	 * restore runs, so a failed restore is not retried.
	 */
	private AtomicBoolean _haveLoadedQueues = new AtomicBoolean(false);

	/**
	 * Ordered by Section's natural ordering; addSection and processQueue synchronize on it while
	 * they add or poll.
	 */
	private final PriorityBlockingQueue<Section> _sectionQueue = new PriorityBlockingQueue<Section>();
	/**
	 * Capacity 1 allows at most one active section; add on a full ArrayBlockingQueue throws, which
	 * is why processQueue adds only while the size is below 1.
	 */
	private final Collection<Section> _activeSections = new ArrayBlockingQueue<Section>(1);

	/**
	 * Starts false on instances loaded from the database, so the first _getFolio call reloads the
	 * folio; setFolio sets it to true.
	 */
	private AtomicBoolean _haveLoadedFolio = new AtomicBoolean(false);

	//map of progress values for currently downloading sections
	private final Map<Operation<BaseSectionDownload.Progress>, BaseSectionDownload.Progress> _operationProgress = new ConcurrentHashMap<>();

	/**
	 * Stored as a serialized column. It is set by _doneHandler or the network handler, rethrown by
	 * checkForFailure and cleared by resume.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE) private Throwable _executionException = null;

	/**
	 * The worker in doWork waits on this monitor; doMoreWork wakes one waiter and cancel wakes
	 * all.
	 */
	private final Object _workLock = new Object();
	private final Object _persistenceLock = new Object();

	/**
	 * Set once by unpersist; after that persist stops writing, so a queued write cannot bring back
	 * a deleted row.
	 */
	private final AtomicBoolean _unpersisted = new AtomicBoolean(false);
	/**
	 * Set by preDownloadExtra and cleared by resume; while false, doWork calls preDownload again
	 * on every pass.
	 */
	protected boolean _preDownloadComplete = false;

	private WifiManager.WifiLock _wifiLock = null;
	/**
	 * Filled by preDownload; postDownload reads its downloadCompleteNonce, so postDownload depends
	 * on a preDownload that has completed.
	 */
	protected EntitlementVerificationResponse _er;

	/**
	 * Primary constructor. Marks the download as cancelable, pausable and determinate.
	 */
	public BaseFolioDownload() {
		super(true);
		_isCancelable = true;
		_isPausable = true;
		_isDeterminate = true;
	}

	@Override
	public void postConstruct() {
		super.postConstruct();
		//we need to handle the case where an operation might have gotten to the Cancelled state before the Operation really got
		//persisted (and queued etc); in this case, there might be some left-over pieces in the filesystem
		if (getState().equals(OperationState.CANCELLED)) {
			// Runs on the executor; triggerCompletion(true) counts as a successful completion, so
			// it also queues unpersist and removes the stale row.
			_executor.execute(new Runnable() {
				@Override
				public void run() {
					_getFolio().reset(_key);
					try {
						triggerCompletion(true);
					} catch (OperationException e) {
						DpsLog.e(DpsLogCategory.OPERATIONS, e);
					}
				}
			});
		}
	}

	public void setFolio(Folio folio)
	{
		// Marking the folio as loaded stops _getFolio from replacing it with a database copy.
		_folio = folio;
		_haveLoadedFolio.set(true);
		//when the folio changes, also update the owner of the operation (for convenience)
		setOwner(folio);
	}

	@Override
	//override to do lazy loading for the initial progress value
	public FolioDownloadProgress getProgress()
	{
		// On the first call, under the same lock that updates use, the progress is built by
		// resetProgress from the folio size and the bytes already installed.
		synchronized(_progressLock)
		{
			if(super.getProgress() == null) {
				resetProgress();
			}
			return super.getProgress();
		}
	}

	@Override
	public void doWork() throws Throwable
	{
		try {
			//register this download op with the manager
			_downloadManager.monitor(this);

			// Reset at the start of each run so a terminal flag from an earlier failed run does
			// not carry over.
			synchronized(_isFailureTerminalLock)
			{
				_isFailureTerminal = false;
			}

			// Held for the whole run and released in the finally block, on every exit path.
			acquireWifiLock();

			// Monitoring starts before the handler is attached; the finally block detaches the
			// handler and then stops monitoring.
			_networkUtils.monitorNetworkState();
			_networkUtils.getNetworkChangedSignal().add(_networkChangedHandler);
			// check connectivity
			if (!_networkUtils.isOnline())
			{
				throw new NetworkUnavailableException();
			}

			if (_getFolio() == null)
			{
				throw new IllegalStateException("setFolio was never called for FolioDownload");
			}

			if (getFolio().isCompatible() == false)
			{
				throw new FolioDownloadException(ViewerExceptionCode.APP_VERSION_NOT_SUPPORTED,
						"Attempting to downlaod a " + getFolio()+" that is newer (V" + getFolio().getTargetViewerVersion()
								+ ") than this viewer (V" + MainApplication.VIEWER_VERSION + ") supports.");
			}

			// Written before any folio changes so that an interrupted run can be found again in
			// the database.
			persist();

			checkForInterruption(false);

			// update installed version
			_getFolio().setInstalledVersion(_key, _getFolio().getCurrentServerVersion());

			// if no volume id was previously assigned to the folio assign it to the selected storage location
			if (_getFolio().getVolumeId() == null)
			{
				_getFolio().setVolumeId(_key, _storageUtils.getSelectedLocationVolumeId());
				DpsLog.d(DpsLogCategory.DOWNLOAD, "Setting volume id '%s' on folio", _getFolio().getVolumeId());
			}
			else
			{
				DpsLog.d(DpsLogCategory.DOWNLOAD, "Using existing volume id '%s'", _getFolio().getVolumeId());
			}
			long time = System.currentTimeMillis();
			// Seeded with all of the folio's sections only when both collections are empty, so a
			// restored or resumed download keeps its remaining queue; filtering happens later,
			// when processQueue polls.
			if (_getSectionQueue().isEmpty() && _getActiveSections().isEmpty())
			{
				_getSectionQueue().addAll(_getFolio().getSections().values());
			}

			// Keeps looping while preDownload is pending or any section is queued or active; for
			// example, with preDownload done, an empty queue and no active section, the loop ends
			// and postDownload runs.
			while (!_preDownloadComplete || _getSectionQueue().size() > 0 || _getActiveSections().size() > 0)
			{

				// A PausedException from preDownload or processQueue is swallowed here so that the
				// following checkForInterruption call deals with the pause.
				preDownloadIfNecessary();
				if(_preDownloadComplete) {
					try {
						processQueue();
					} catch (PausedException pe) {
						// do nothing
					}
				}

				// Waits without a timeout, and only while preDownload is pending or a section is
				// active; with nothing active but sections still queued, the loop goes straight on
				// to poll the next one.
				synchronized (_workLock) {
					if (!_preDownloadComplete || !_getActiveSections().isEmpty()) {
						_workLock.wait();
					}
				}

				// After each wake-up, interruption is checked before failure, and either check
				// leaves the loop by throwing.
				checkForInterruption();

				checkForFailure();
			}

			postDownload();
			DpsLog.v(DpsLogCategory.DOWNLOAD, "%s Total Time: %sms", _getFolio().getId(), System.currentTimeMillis() - time);
		}
		catch (Throwable e)
		{
			// For a ViewerException that carries a user-facing message, an alert is shown on the
			// UI thread, but only when the current activity is a LibraryActivity that has not
			// disabled native alerts.
			if(e instanceof ViewerException) {
				final ViewerException vwException = (ViewerException) e;
				if(vwException.getUserFacingErrorMessage() != null)
				{
					try {
						final Activity activity = MainApplication.getCurrentActivity();
						if(activity instanceof LibraryActivity)
						{
							// Any error while showing the alert is swallowed, so the original
							// exception is still rethrown to Operation.
							if(((LibraryActivity)activity).shouldDisableNativeAlert() == false) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										String msg = vwException.getUserFacingErrorMessage();
										try {
											AlertDialog.Builder builder = _alertUtils.createAlertBuilder();
											if(builder != null)
											{
												builder.setMessage(msg);
												builder.setNegativeButton(R.string.dialog_yes, null);
												AlertDialog dialog = builder.create();
												// Checked again on the UI thread, because the
												// current activity may have changed after the
												// runnable was posted.
												if(MainApplication.getCurrentActivity() instanceof LibraryActivity)
												{
													dialog.show();
												}
											}

										}
										catch(Throwable t) {
											// do nothing
										}
									}
								});
							}
						}
					}
					catch(Throwable t) {
						// do nothing
					}
				}
			}
			// throw the exception back up so the base Operation has a chance to handle it
			throw e;
		} finally
		{
			releaseWifiLock();
			_networkUtils.getNetworkChangedSignal().remove(_networkChangedHandler);
			_networkUtils.stopMonitoringNetworkState();
		}
	}

	private void preDownloadIfNecessary() throws FolioDownloadException, MetadataRetrievalFailedException, SectionDownloadException, InterruptedException, IOException {
		// Once preDownload has completed in this run, later passes of the loop skip it.
		if(_preDownloadComplete == false)
		{
			try {
				preDownload();
			} catch (PausedException pe) {
				// do nothing
			}
		}
	}

	@Override
	public boolean cancel()
	{
		// Section operations are cancelled only when this operation accepted the cancel; notifyAll
		// then wakes the worker so it can see the new state.
		boolean result = super.cancel();

		if(result)
		{
			for (Section section : _getActiveSections()) {
				Operation sectionDownload = section.getCurrentStateChangingOperation();
				if(sectionDownload != null) {
					sectionDownload.cancel();
				}
			}

			synchronized (_workLock)
			{
				_workLock.notifyAll();
			}
		}

		return result;
	}

	@Override
	public boolean suspend()
	{
		// When the suspend is accepted, each active section's operation is suspended and the
		// worker is woken with a single notify.
		boolean result = super.suspend();

		if(result)
		{
			for (Section section : _getActiveSections()) {
				Operation sectionDownload = section.getCurrentStateChangingOperation();
				if(sectionDownload != null) {
					sectionDownload.suspend();
				}
			}

			doMoreWork();
		}

		return result;
	}

	@Override
	public boolean pause()
	{
		boolean result = false;
		// A non-null _executionException marks a pause forced by an error or a network change, and
		// such a pause is not tracked as a user pause; the tracking call happens even if
		// super.pause is then refused.
		if(_executionException == null)
		{
			trackPaused();
		}

		if(super.pause())
		{
			DpsLog.d(DpsLogCategory.DOWNLOAD, "[PAUSE] Foliodownload w/ ID %s, %d active sections", getId(), _getActiveSections().size());
			for (Section section : _getActiveSections()) {
				Operation sectionDownload = section.getCurrentStateChangingOperation();
				if(sectionDownload != null) {
					sectionDownload.pause();
				}
			}

			// Saves the queue and the active section so that a later resume or restart continues
			// from them.
			persistIfStarted();
			result = true;
		}
		return result;
	}

	@Override
	public boolean resume()
	{
		boolean result = false;

		// Reset the pre download flag so the pre download gets restarted
		_preDownloadComplete = false;
		_executionException = null;
		if(super.resume())
		{
			DpsLog.d(DpsLogCategory.DOWNLOAD, "[RESUME] Foliodownload w/ ID %s, %d active sections", getId(), _getActiveSections().size());
			updateProgress(getProgress().cloneForUpdate(null, null, null, null, null, FolioDownloadProgress.State.QUOTA_PENDING));
			persistIfStarted();
			doMoreWork();
			result = true;
		}

		return result;
	}

	public boolean addSection(Section s)
	{
		boolean added = false;
		// Accepts only a section that belongs to this folio and passes shouldDownloadSection; for
		// example, requested bytes of 1000 plus a section of 250 become 1250.
		if(_getFolio().getSections().values().contains(s) && shouldDownloadSection(s)) {

			synchronized (_getSectionQueue()) {
				added = _getSectionQueue().add(s);
				//add the section to our list
				updateRequestedBytesProgress(getProgress().getTotalRequestedBytes() + s.getDownloadSize());
				persistIfStarted();
			}
		}
		return added;
	}

	public void persist() throws SQLException
	{

		if(!_unpersisted.get()) {
			// Runs on the executor, so callers return before the write and the SQLException in the
			// signature is not raised here.
			_executor.execute(new Runnable() {
				@Override
				public void run() {
					DpsLog.d(DpsLogCategory.DOWNLOAD, "now persisting FolioDownload w/id: %s and folio: %s", getId(), _folio);
					// Index 0 is the queue and index 1 is the active set;
					// loadSerializedPersistenceData reads them back in that order.
					List<Collection<Section>> objectsToSerialize = new ArrayList<Collection<Section>>(2);
					objectsToSerialize.add(0, _getSectionQueue());
					objectsToSerialize.add(1, _getActiveSections());
					try {
						_serializedPersistenceData = _persistenceUtils.writeObjectCollectionsForPersistence(objectsToSerialize);
					} catch (IOException e) {
						// A serialization failure is logged and the row is still written, carrying
						// the previously stored text.
						DpsLog.e(DpsLogCategory.DOWNLOAD, e, "There was a problem serializing the Section collections for foliodownload [%s]", BaseFolioDownload.this);
					}
					synchronized (_persistenceLock) {
						try {
							// Checked again here, as the delete may have run since this was queued.
							if (!_unpersisted.get()) {
								getInternalDao().createOrUpdate((T) BaseFolioDownload.this);
							}
						} catch (SQLException e) {
							DpsLog.e(DpsLogCategory.DOWNLOAD, e, "Failed to persist FolioDownload");
						}
					}
				}
			});
		}
	}

	public void unpersist() throws SQLException
	{
		// getAndSet makes sure the delete is queued only once, and it sets the flag right away so
		// that pending persist tasks skip their write.
		if(!_unpersisted.getAndSet(true)) {
			_executor.execute(new Runnable() {
				@Override
				public void run() {
					synchronized (_persistenceLock) {
						try {
							getInternalDao().delete((T) BaseFolioDownload.this);
						} catch (SQLException e) {
							DpsLog.e(DpsLogCategory.DOWNLOAD, e, "Failed to unpersist FolioDownload");
						}
					}
				}
			});
		}

	}

	public Folio getFolio()
	{
		return _getFolio();
	}

	@SuppressWarnings("unchecked")
	protected Folio _getFolio()
	{
		synchronized (_haveLoadedFolio)
		{
			// The folio is reloaded by its local storage id; on an SQLException the id-only object
			// loaded with the row is returned, and because the flag is already set the reload is
			// not tried again.
			if(!_haveLoadedFolio.getAndSet(true)) {
				try {
					Dao<Folio, String> folioDao = (Dao<Folio, String>) Folio.getDao();
					setFolio(folioDao.queryForId(_folio.getLocalStorageId()));
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DOWNLOAD, "Database exception when getting folio, folioId = %s", _folio.getLocalStorageId());
				}
			}
		}

		return _folio;
	}

	@Override
	protected void cleanUp()
	{
		// The current queue state is saved before the folio is reset with this operation's key.
		try {
			//persist the current state
			persist();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist BaseFolioDownload during cleanup");
		}
		//reset folio
		_getFolio().reset(_key);
	}

	@Override
	protected void triggerCompletion(boolean isSuccessfulCompletion) throws OperationException
	{
		super.triggerCompletion(isSuccessfulCompletion);

		// A cancelled operation is tracked here, and because CANCELLED is not FAILED it is also
		// removed from the database below.
		if (getState() == OperationState.CANCELLED)
		{
			trackCancel();
		}

		// The row is deleted on success, on cancellation and on a terminal failure; it is kept
		// only for a non-terminal FAILED state, so that download can be picked up again.
		if(isSuccessfulCompletion || getState() != OperationState.FAILED || isFailureTerminal())
		{
			try {
				// remove from data base
				unpersist();
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this);
			}
		}
	}

	protected PriorityBlockingQueue<Section> _getSectionQueue()
	{
		// Every access goes through the one-time restore, so the first caller to read either
		// collection sees the persisted sections.
		loadSerializedPersistenceData();
		return _sectionQueue;
	}


	protected Collection<Section> _getActiveSections()
	{
		loadSerializedPersistenceData();
		return _activeSections;
	}

	@SuppressWarnings("unchecked")
	private void loadSerializedPersistenceData()
	{
		synchronized(_haveLoadedQueues)
		{
			if (!_haveLoadedQueues.getAndSet(true)) {
				try {
					// A null or empty column leaves both collections empty, as they are for a new
					// download.
					if (_serializedPersistenceData != null && _serializedPersistenceData.length() > 0) {
						// Flag 0 is Base64.DEFAULT.
						byte[] serializedObjecBytes = Base64.decode(_serializedPersistenceData, 0);
						ObjectInputStream sectionsInputStream = new ObjectInputStream(new ByteArrayInputStream(serializedObjecBytes));
						// Sections are stored by id and resolved through Section's DAO when read
						// back.
						Queryable<Section> sectionQueryable = new Queryable<Section>() {
							@Override
							public Section queryForId(String id) throws SQLException {
								return Section.getDao().queryForId(id);
							}
						};

						// Read in the same order persist wrote them: the queue first, then the
						// active set.
						_persistenceUtils.readPersistedObjectCollection(sectionsInputStream, _sectionQueue, sectionQueryable);
						_persistenceUtils.readPersistedObjectCollection(sectionsInputStream, _activeSections, sectionQueryable);

						sectionsInputStream.close();
					}

				} catch (IOException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to read persisted data for [%s]", BaseFolioDownload.this);
				} catch (SQLException e) {
					DpsLog.w(DpsLogCategory.DATABASE, e, "Unable to read persisted data for [%s]", BaseFolioDownload.this);
				}

			}
		}
	}

	/**
	 * Pauses the download when the network becomes metered and downloads on metered networks are not allowed.
	 */
	private final Signal.Handler<NetworkInfo> _networkChangedHandler = new Signal.Handler<NetworkInfo>()
	{
		@Override
		public void onDispatch(NetworkInfo info)
		{
			// Fires when the boolean stored under wifi_only_preference (default false) is false
			// and the network is metered; the exception is set before pause is called, so
			// trackPaused is skipped and resume clears it again.
			if(_preferencesService.getBoolean(R.string.wifi_only_preference, false) == false && _networkUtils.isNetworkMetered())
			{
				_executionException = new IOException("Mimicking legacy switch from mobile to wifi network");
				pause();
			}
		}
	};

	@SuppressWarnings("unchecked")
	protected void watchOperation(Section s)
	{
		Operation op = s.getCurrentStateChangingOperation();
		// Handlers are attached only to BaseSectionDownload operations; any other operation type
		// is not watched.
		if (op instanceof BaseSectionDownload)
		{
			BaseSectionDownload sectionDownload = (BaseSectionDownload) op;
			sectionDownload.getProgressSignal().add(_progressHandler);
			sectionDownload.getWorkDoneSignal().add(_doneHandler);
		}
	}

	/**
	 * Single tracker handler used to aggregate progress from all
	 * concurrent SectionDownloads.
	 */
	private final Signal.Handler<Operation<BaseSectionDownload.Progress>> _progressHandler = new Signal.Handler<Operation<BaseSectionDownload.Progress>>()
	{
		@Override
		public synchronized void onDispatch(final Operation<BaseSectionDownload.Progress> sectionOp)
		{
			// Synchronized so that concurrent section updates apply their deltas one at a time
			// against the per-operation snapshot.
			final BaseSectionDownload.Progress previous = _operationProgress.get(sectionOp);

			// small optimization to use local variables for these calculations so we don't call getBytesDownloaded methods
			final long previousBytesDownloaded = previous == null ? 0 : previous.getBytesDownloaded();
			final long previousBytesExtracted = previous == null ? 0 : previous.getBytesExtracted();
			final long previousBytesValidated = previous == null ? 0 : previous.getBytesValidated();

			// Only the change since the last snapshot is added; for example, a previous 400
			// downloaded bytes against a current 650 adds 250 to the folio's total.
			final long deltaDownloaded = sectionOp.getProgress().getBytesDownloaded() - previousBytesDownloaded;
			final long deltaExtracted = sectionOp.getProgress().getBytesExtracted() - previousBytesExtracted;
			final long deltaValidated = sectionOp.getProgress().getBytesValidated() - previousBytesValidated;

			// Null arguments leave the total, requested bytes and state as they are.
			DownloadProgress progress = getProgress().cloneForUpdate(
				 null,
				 null,
				 getProgress().getBytesDownloaded() + deltaDownloaded,
				 getProgress().getBytesExtracted() + deltaExtracted,
				 getProgress().getBytesValidated() + deltaValidated,
				 null);
			// A clone is stored as the new baseline; the snapshot moves on even when the state is
			// not ACTIVE, so that delta is not added later.
			_operationProgress.put(sectionOp, sectionOp.getProgress().clone());

			if (OperationState.ACTIVE.equals(getState()))
			{
				updateDownloadProgress(progress);
			}
		}
	};

	/**
	 * Handler called when a section download is done.
	 */
	private final Signal.Handler<Operation<BaseSectionDownload.Progress>> _doneHandler = new Signal.Handler<Operation<BaseSectionDownload.Progress>>()
	{
		@Override
		public void onDispatch(Operation<BaseSectionDownload.Progress> op)
		{
			synchronized(_exceptionLock) {
				// The section's throwable is recorded under the same lock that checkForFailure
				// reads it with.
				if (op.getThrowable() != null) {
					_executionException = op.getThrowable();
				}
			}

			// The handlers are unsubscribed first, so a finished operation sends no further
			// progress into this download's totals.
			op.getWorkDoneSignal().remove(_doneHandler);
			op.getProgressSignal().remove(_progressHandler);
			// only pull the section off of the active section queue if it's truly done
			if(op.isFailureTerminal() || _executionException == null)
			{
				// Inside this branch a non-null _executionException puts the section back on the
				// queue; with no error it is simply finished and removed.
				_getActiveSections().remove(((BaseSectionDownload) op).getSection());
				_operationProgress.remove(op);

				// and if it failed but not terminally, put it back on the _queue
				if(_executionException != null)
				{
					// add the section back to the queue (used the getter so we
					// get loaded serialized properly)
					_getSectionQueue().add((Section) op.getOwner());
				}
			}

			onSectionDownloadDone(op);
			// Wakes the worker so doWork can check for failure and processQueue can start the next
			// section.
			doMoreWork();
		}
	};

	private void acquireWifiLock()
	{
		// Acquire the wifi lock
		Context context = MainApplication.getAppContext();
		if(context != null)
		{
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(wifiManager != null)
			{
				// A new lock is created on every call and tagged with the DOWNLOAD category name;
				// acquiring is skipped when no context or Wi-Fi manager is available.
				_wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, DpsLogCategory.DOWNLOAD.name());
				if(!_wifiLock.isHeld()) {
					_wifiLock.acquire();
				}
			}
		}
	}

	private void releaseWifiLock()
	{
		if(_wifiLock != null && _wifiLock.isHeld()) {
			_wifiLock.release();
		}
	}

	@TargetApi(18)
	private void preDownload() throws FolioDownloadException, MetadataRetrievalFailedException, SectionDownloadException, PausedException, InterruptedException, IOException
	{

		Long totalRequestedBytes = null;
		checkForInterruption(true);
		// lets us do the network requests and the disk check asynchronously
		final FutureTask<Boolean> downloadVerification = new FutureTask<Boolean>(new Callable<Boolean>()
		{
			// The quota, entitlement, manifest and metadata futures start together; the storage
			// check runs later because it needs the folio as updated by the entitlement
			// descriptor.
			public Boolean call() throws Exception
			{
				return _distributionService.verifyDownloadAllowed();
			}
		});

		final FutureTask<EntitlementVerificationResponse> entitlementVerification = new FutureTask<EntitlementVerificationResponse>(new Callable<EntitlementVerificationResponse>()
		{
			public EntitlementVerificationResponse call() throws Exception
			{
				return _distributionService.verifyEntitlement(_getFolio());
			}
		});

		final FutureTask<FolioDownloadException> storageCheck = new FutureTask<FolioDownloadException>(new Callable<FolioDownloadException>()
		{
			public FolioDownloadException call() throws Exception
			{
				FolioDownloadException result = null;

				// Returns the problem as a value rather than throwing it, so the caller can throw
				// it directly instead of unwrapping an ExecutionException.
				if(_folio.getFormatVersion().compareTo(MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION) < 0)
				{
					result = new FolioDownloadException(ViewerExceptionCode.FOLIO_FORMAT_VERSION_NOT_SUPPORTED,
						"Attempting to download a " + _folio
							+ "which format version (" + _folio.getFormatVersion() + ") is smaller than the min version(" + MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION + ")");
				}
				else
				{
					final StorageLocation storageLocation = _storageUtils.getLocation(_folio.getVolumeId());

					if (storageLocation == null || storageLocation.canWrite()==false)
					{
						result = new FolioDownloadException(ViewerExceptionCode.SD_FILESYSTEM_ERROR, "External storage is not present! Cannot download content.");
					}
					else
					{
						final StatFs stat = _fileUtils.createStatFs(getFolio().getRoot().getParent());
						final long availableBlocks;
						final long blockSize;

						// The long-returning StatFs methods exist from API 18 (JELLY_BEAN_MR2) on,
						// which is why the method carries @TargetApi(18).
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
						{
							availableBlocks = stat.getAvailableBlocks();
							blockSize = stat.getBlockSize();
						}
						else
						{
							availableBlocks = stat.getAvailableBlocksLong();
							blockSize = stat.getBlockSizeLong();
						}

						// Free space is blocks times block size; for example, 1,000,000 available
						// blocks of 4096 bytes give 4,096,000,000 bytes.
						final long available = availableBlocks * blockSize;

						if (available < getFolio().getDownloadSize())
						{
							result = new FolioDownloadException(ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD, "There is not enough space to download " + getFolio());
						}
					}
				}

				return result;
			}
		});

		final FutureTask<FolioDescriptor> manifestDownload = getManifestFuture();
		final FutureTask<FolioDescriptor> metadataDownload = getMetadataFuture();


		_executor.execute(entitlementVerification);
		_executor.execute(downloadVerification);
		_executor.execute(manifestDownload);
		_executor.execute(metadataDownload);

		try
		{
			// The results are read in a fixed order, with interruption checks in between, so a
			// pause or cancel is noticed between the network results.
			boolean allowed = downloadVerification.get();
			if (allowed == false)
			{
				throw new FolioDownloadException(ViewerExceptionCode.DOWNLOAD_VERIFICATION_FAILED, "It appears that this publisher account has run out of downloads.");
			}

			checkForInterruption(true);

			_er = entitlementVerification.get();
			checkForInterruption(true);

			if (_er == null)
			{
				throw new FolioDownloadException(ViewerExceptionCode.ENTITLEMENT_VERIFICATION_FAILED, "The entitlement provided for the " + _getFolio() + " does not appear to be valid");
			}

			//update the folio descriptor with the initial version obtained (we'll update it again later)
			_getFolio().updateWith(_key, _er.folioDescriptor);

			//start the job to check the format version and the storage space
			_executor.execute(storageCheck);

			checkForInterruption(true);
			FolioDownloadException storageException = storageCheck.get();
			if (storageException != null)
			{
				throw storageException;
			}

			checkForInterruption(true);
			// Adds up the sizes of the queued sections; for example, queued sections of 300 and
			// 700 give 1000 requested bytes.
			long queuedSectionBytes = 0;
			for (Section section : _getSectionQueue())
			{
				queuedSectionBytes += section.getDownloadSize();
			}
			totalRequestedBytes = queuedSectionBytes;

			final long totalSize = _getFolio().getDownloadSize();

			FolioDownloadProgress.State startingState = FolioDownloadProgress.State.METADATA;

			// Requested bytes are set only while the current value is 0 or less, so totals already
			// raised by addSection are not overwritten.
			updateProgress(getProgress().cloneForUpdate(
				totalSize, getProgress().getTotalRequestedBytes() <= 0 ? totalRequestedBytes : null,
				null,
				null, // never update the process values here
				null,
				startingState));
			trackStartResume();

			FolioDescriptor manifest = manifestDownload.get();
			checkForInterruption(true);
			if (manifest != null)
			{
				_getFolio().updateWith(_key, manifest);
			}
			else
			{
				ManifestRetrievalFailedException e = new ManifestRetrievalFailedException(ViewerExceptionCode.UNKNOWN_ERROR);
				trackFailure(e);
				throw e;
			}

			checkForInterruption(true);
			FolioDescriptor metadata = metadataDownload.get();
			checkForInterruption(true);
			if (metadata != null)
			{
				_getFolio().updateWith(_key, metadata);
			}
			else
			{
				MetadataRetrievalFailedException e = new MetadataRetrievalFailedException(ViewerExceptionCode.UNKNOWN_ERROR);
				trackFailure(e);
				throw e;
			}
		}
		catch (ExecutionException e)
		{

			// Known causes are tracked and rethrown unwrapped so that the Operation sees the
			// original exception type.
			Throwable cause = e.getCause();
			if (cause instanceof IllegalArgumentException)
			{
				trackFailure(cause);
				throw (IllegalArgumentException)cause;
			}
			if (cause instanceof ManifestRetrievalFailedException)
			{
				trackFailure(cause);
				throw (ManifestRetrievalFailedException)cause;
			}
			if (cause instanceof MetadataRetrievalFailedException)
			{
				trackFailure(cause);
				throw (MetadataRetrievalFailedException)cause;
			}


			// if we got here then it's one of the executions that's gone awry for some other reason
			DpsLog.e(DpsLogCategory.DOWNLOAD, e, "Caught unexpected pre-download exception");

		}

		checkForInterruption(true);
		// The updated folio is saved on the executor so the database write does not hold up the
		// download thread.
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					_getFolio().persist();
				}
				catch (SQLException se)
				{
					DpsLog.e(DpsLogCategory.DATABASE, se, "Error when trying to persist folio to database");
				}
			}
		});

		// Must end with _preDownloadComplete set to true, otherwise doWork calls preDownload again
		// on its next pass.
		preDownloadExtra();
	}

	/**
	 * Override in subclasses to leverage preDownload() work thread
	 */
	protected void preDownloadExtra() {
		// An override that does not call this must set the DOWNLOADING state and the flag itself.
		updateProgressState(FolioDownloadProgress.State.DOWNLOADING);
		_preDownloadComplete = true;
	}

	private FutureTask<FolioDescriptor> getManifestFuture() throws ManifestRetrievalFailedException
	{
		// The future is only built here; preDownload submits it to the executor.
		final FutureTask<FolioDescriptor> manifestDownload = new FutureTask<FolioDescriptor>(new Callable<FolioDescriptor>()
		{
			public FolioDescriptor call() throws Exception
			{
				return _distributionService.retrieveManifest(_folio);
			}
		});

		return manifestDownload;
	}

	private FutureTask<FolioDescriptor> getMetadataFuture()  throws MetadataRetrievalFailedException
	{
		final FutureTask<FolioDescriptor> metadataDownload = new FutureTask<FolioDescriptor>(new Callable<FolioDescriptor>()
		{
			public FolioDescriptor call() throws Exception
			{
				return _distributionService.retrieveMetadata(_folio);
			}
		});

		return metadataDownload;
	}

	protected void postDownload() throws FolioDownloadException
	{
		// NONCE marks the step that reports completion to the service with the nonce from the
		// entitlement response.
		updateProgressState(FolioDownloadProgress.State.NONCE);
		if (_distributionService.sendDownloadComplete(_getFolio(), _er.downloadCompleteNonce))
		{
			updateProgressState(FolioDownloadProgress.State.COMPLETED);
			trackComplete();
			// successfully complete
			getFolio().setInstalled(_key, true);
			getFolio().setViewable(_key, true);
		}
		else
		{
			throw new FolioDownloadException(ViewerExceptionCode.DOWNLOAD_COMPLETE_NOT_ACCEPTED, "Failed to send download complete");
		}
	}

	/**
	 * Attempts to process the items in the queue
	 *
	 * @throws InterruptedException
	 */
	private void processQueue() throws InterruptedException
	{
		checkForInterruption(true);
		// Holds this object's monitor so that the active set and queue are not changed by
		// processQueue from two threads at once.
		synchronized (this)
		{
			// if we have an active section that should still do its thing
			if (!_getActiveSections().isEmpty())
			{
				for (Section s : _getActiveSections())
				{
					// check if it has an operation associated
					Operation sectionOp = s.getCurrentStateChangingOperation();
					// An active section restored from storage may have no operation yet, a paused
					// one, or a running one; in the last two cases the handlers are attached
					// again.
					if (sectionOp == null)
					{
						// if not, then start downloading it
						downloadSection(s);
					}
					else if (!sectionOp.isActive())
					{
						watchOperation(s);
						sectionOp.resume();
					}
					else
					{
						watchOperation(s);
					}
				}
			}

			// loop through the queue and try to start sections
			while (_getActiveSections().size() < 1)
			{
				// synch on the queue as the user may delete sections on another thread
				Section s;
				synchronized (_getSectionQueue())
				{
					// Polled under the queue's monitor because addSection adds under that same
					// monitor.
					s = _getSectionQueue().poll();
				}

				if (s == null)
				{
					return;
				}

				boolean shouldDownloadSection = shouldDownloadSection(s);
				if (!shouldDownloadSection)
				{
					// A rejected section is dropped from the queue and the loop polls the next
					// one.
					continue;
				}
				// remove from queue, add to active sections
				_getActiveSections().add(s);

				// start or resume
				Operation sectionOp = s.getCurrentStateChangingOperation();
				if (sectionOp != null)
				{
					// tap into this operation and resume it
					watchOperation(s);
					sectionOp.resume();
				}
				else
				{
					downloadSection(s);
				}
			}
		}

		try
		{
			// persist the changes to the folio so we know our current status
			persist();
		}
		catch (SQLException sfe)
		{
			DpsLog.e(DpsLogCategory.DATABASE, sfe, "There was a problem persisting the queue changes for foliodownload [%s]", BaseFolioDownload.this);
		}
	}

	private void doMoreWork()
	{
		synchronized (_workLock)
		{
			// notify the work thread there is more work
			_workLock.notify();
		}
	}

	private void updateDownloadProgress(DownloadProgress prog)
	{
		synchronized(_progressLock)
		{
			// Only the byte counts are copied from the given progress; the requested bytes and the
			// state stay as they are.
			updateProgress(getProgress().cloneForUpdate(
							prog.getTotalBytes(),
							null,
							prog.getBytesDownloaded(),
							prog.getBytesExtracted(),
							prog.getBytesValidated(),
							null)
			);
		}
	}

	protected void updateProgressState(FolioDownloadProgress.State state)
	{
		synchronized(_progressLock)
		{
			updateProgress(getProgress().cloneForUpdate(null, null, null, null, null, state));
		}
	}

	protected void updateRequestedBytesProgress(long newTotalRequestedBytes)
	{
		synchronized(_progressLock)
		{
			updateProgress(getProgress().cloneForUpdate(
				null, newTotalRequestedBytes,
				null, null, null,null));
		}
	}

	private final Object _exceptionLock = new Object();

	private void checkForFailure() throws Throwable
	{
		// A FAILED state while the worker is still in its loop is reported as an
		// IllegalStateException instead of continuing.
		if(getState() == OperationState.FAILED)
		{
			throw new IllegalStateException("FolioDownload appears to have failed but the thread is still executing!");
		}

		synchronized(_exceptionLock)
		{
			if (_executionException != null)
			{
				// Pauses before rethrowing so that the row is persisted and the download can be
				// resumed later.
				pause();
				trackRecoverableError(_executionException);
				throw _executionException;
			}
		}
	}

	private void resetProgress()
	{
		// Starts from the folio's full size and counts as done the bytes of any active section
		// operation plus the whole size of each installed section; for example, 300 active bytes
		// plus installed sections of 1000 and 500 give 1800.
		FolioDownloadProgress p = new FolioDownloadProgress(_getFolio().getDownloadSize());
		long installedBytes = 0;
		for (Section section : _getActiveSections())
		{
			section.associateFolio(_getFolio());
			if(section.getCurrentStateChangingOperation() instanceof BaseSectionDownload)
			{
				BaseSectionDownload sectionDownload = (BaseSectionDownload) section.getCurrentStateChangingOperation();
				BaseSectionDownload.Progress sectionProg = sectionDownload.getProgress();
				installedBytes += sectionProg.getBytesDownloaded();

				// Seeding the snapshot with current values makes the progress handler add only
				// later deltas, not bytes already counted here.
				_operationProgress.put(sectionDownload, sectionProg);
			}
		}

		//fetch all of the sections
		Collection<Section> sections = _getFolio().getSections().values();

		//for the subset of sections in the folio that are already installed, add their size to the progress
		//this needs to be done outside of the above loop 'cuz the active section Operation won't have an entry for them...
		for (Section section : sections)
		{
			if(section.isInstalled()) {
				installedBytes += section.getDownloadSize();
			}
		}

		p.setBytesDownloaded(installedBytes);
		setProgress(p);

	}

	/**
	 * If the Operation has been started, persist the changes to the database, else don't do anything.
	 */
	protected void persistIfStarted()
	{
		// Before the operation starts, changes stay in memory; doWork persists explicitly once it
		// runs.
		if (_started.get())
		{
			try
			{
				persist();
			}
			catch (SQLException sfe)
			{
				DpsLog.e(DpsLogCategory.DATABASE, sfe, "Unable to persist Operation update to the database");
			}

		}
	}

	public String getFolioName() {
		// Builds a label of the form magazine title, product id and issue id, separated by ": ".
		StringBuilder builder = new StringBuilder();

		builder.append(_getFolio().getMagazineTitle());
		builder.append(": ");
		builder.append(_getFolio().getProductId());
		builder.append(": ");
		builder.append(_getFolio().getIssueId());

		return builder.toString();
	}
}
