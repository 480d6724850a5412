package fr.evtara.journal.library.operation;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.library.operation.exceptions.OperationException;
import fr.evtara.journal.library.operation.exceptions.SectionDownloadException;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.FolioPart;
import fr.evtara.journal.model.Section;
import fr.evtara.journal.persistence.Persistable;
import fr.evtara.journal.persistence.PersistenceManager;
import fr.evtara.journal.signal.Signal;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Base download for the parts of one section. Each part is fetched by its own PartDownload, a few
 * at a time in priority order; the parts' progress is summed into the section's. The row keeps
 * the section, so a download interrupted by a restart is found again through the section and
 * resumed; the parts' temporary files let their downloads go on where they stopped.
 */
public abstract class BaseSectionDownload<T> extends Operation<BaseSectionDownload.Progress> implements Persistable
{
	/**
	 * The number of parts downloaded at the same time.
	 */
	protected static int NUM_SIMULTANEOUS_PART_DOWNLOADS = 2;

	@Inject static PersistenceManager _persistenceManager;

	@Inject PersistenceUtils _persistenceUtils;
	@Inject OperationFactory _operationFactory;

	@DatabaseField(columnName = "sectionId", foreign = true)
	private Section _section;
	private final AtomicBoolean _haveLoadedSection = new AtomicBoolean(false);

	/**
	 * An article put at the head of the queue, ahead of every other part.
	 */
	protected Article _prioritizedArticle = null;

	/**
	 * Parts waiting for download: the prioritized article first, then by download priority (high
	 * first), other parts before articles, and articles by index.
	 */
	protected final PriorityBlockingQueue<FolioPart<?>> _downloadQueue = new PriorityBlockingQueue<FolioPart<?>>(11, new Comparator<FolioPart<?>>()
	{
		@Override
		public int compare(FolioPart<?> lhs, FolioPart<?> rhs)
		{
			if (lhs == _prioritizedArticle || rhs == _prioritizedArticle)
			{
				return lhs == rhs ? 0 : (lhs == _prioritizedArticle ? -1 : 1);
			}
			int result = rhs.getDownloadPriority().compareTo(lhs.getDownloadPriority());
			return result != 0 ? result : Integer.compare(getIndex(lhs), getIndex(rhs));
		}

		private int getIndex(FolioPart<?> part)
		{
			return part instanceof Article ? ((Article) part).getIndex() : -1;
		}
	});

	/**
	 * Parts whose PartDownload runs. Access is synchronized on the list; take it before
	 * _downloadQueue when both are needed.
	 */
	protected final List<FolioPart<?>> _activeDownloads = new ArrayList<FolioPart<?>>();

	/**
	 * The failures of this run's parts, thrown together once no part is left.
	 */
	private final List<Throwable> _failures = Collections.synchronizedList(new ArrayList<Throwable>());

	private final Object _persistenceLock = new Object();
	private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

	protected abstract void preDownloadSection();
	public abstract Dao<T, String> getInternalDao() throws SQLException;

	/**
	 * Marks the download as cancelable, pausable and determinate.
	 */
	protected BaseSectionDownload()
	{
		super(true);
		_isCancelable = true;
		_isPausable = true;
		_isDeterminate = true;
	}

	public void setSection(Section section)
	{
		_section = section;
		_haveLoadedSection.set(true);
		setOwner(section);
		createQueuesAndProgress();
	}

	public Section getSection()
	{
		return _getSection();
	}

	/**
	 * A download read back from the database holds a section with only its id; the first call
	 * swaps in the full row.
	 */
	protected Section _getSection()
	{
		synchronized (_haveLoadedSection)
		{
			if (!_haveLoadedSection.get())
			{
				try
				{
					_section = Section.getDao().queryForId(_section.getLocalStorageId());
					_haveLoadedSection.set(true);
				}
				catch (SQLException e)
				{
					DpsLog.e(DpsLogCategory.DOWNLOAD, e, "Database exception when getting section, sectionId = %s", _section.getLocalStorageId());
				}
			}
		}
		return _section;
	}

	@Override
	//override to compute the progress of a download read back from the database
	public Progress getProgress()
	{
		synchronized (_progressLock)
		{
			if (super.getProgress() == null)
			{
				createQueuesAndProgress();
			}
			return super.getProgress();
		}
	}

	protected PriorityBlockingQueue<FolioPart<?>> _getDownloadQueue()
	{
		return _downloadQueue;
	}

	/**
	 * Queues the parts that are not installed and sets the progress: installed parts count as
	 * done, and a part downloaded in part by an earlier download counts with its last progress.
	 */
	protected void createQueuesAndProgress()
	{
		long totalBytes = 0;
		long bytesDownloaded = 0;
		long bytesValidated = 0;
		long bytesExtracted = 0;

		synchronized (_activeDownloads)
		{
			synchronized (_downloadQueue)
			{
				for (FolioPart<?> part : _getSection().getPartsMap().values())
				{
					totalBytes += part.getDownloadSize();
					if (part.isInstalled())
					{
						bytesDownloaded += part.getDownloadSize();
						bytesValidated += part.getDownloadSize();
						bytesExtracted += part.getDownloadSize();
						continue;
					}

					PartDownload.Progress partProgress = Progress._partProgressMap.get(part);
					if (partProgress != null)
					{
						bytesDownloaded += partProgress.getBytesDownloaded();
						bytesValidated += partProgress.getBytesValidated();
						bytesExtracted += partProgress.getBytesExtracted();
					}
					if (!_downloadQueue.contains(part) && !_activeDownloads.contains(part))
					{
						_downloadQueue.add(part);
					}
				}
			}
		}

		Progress progress = new Progress(_getSection(), totalBytes);
		progress._bytesDownloaded = bytesDownloaded;
		progress._bytesValidated = bytesValidated;
		progress._bytesExtracted = bytesExtracted;
		updateProgress(progress);
	}

	/**
	 * Downloads the queued parts, a few at a time, until none is left. Failed parts don't stop the
	 * others; their failures are thrown together at the end. The section is installed once every
	 * part is.
	 */
	@Override
	protected void doWork() throws Throwable
	{
		_failures.clear();
		createQueuesAndProgress();
		preDownloadSection();

		while (true)
		{
			checkForInterruption();
			// Part completions, resume, cancel and suspend all notify this monitor.
			synchronized (this)
			{
				if (isActive())
				{
					startQueuedParts();
				}
				synchronized (_activeDownloads)
				{
					if (_activeDownloads.isEmpty() && _downloadQueue.isEmpty())
					{
						break;
					}
				}
				wait();
			}
		}

		if (!_failures.isEmpty())
		{
			throw new SectionDownloadException("Not all parts of " + _getSection() + " could be downloaded", new ArrayList<Throwable>(_failures));
		}

		_getSection().setInstalled(_key, true);
		_getSection().persist();
	}

	private void startQueuedParts()
	{
		synchronized (_activeDownloads)
		{
			while (_activeDownloads.size() < NUM_SIMULTANEOUS_PART_DOWNLOADS)
			{
				FolioPart<?> part;
				synchronized (_downloadQueue)
				{
					part = _downloadQueue.poll();
				}
				if (part == null)
				{
					return;
				}
				_activeDownloads.add(part);

				PartDownload download = _operationFactory.createPartDownload(part);
				download.getProgressSignal().add(_partProgressHandler);
				download.getWorkDoneSignal().add(_partDoneHandler);
				try
				{
					download.start(_executor);
				}
				catch (DoubleStartException e)
				{
					DpsLog.e(DpsLogCategory.DOWNLOAD, e);
				}
			}
		}
	}

	/**
	 * Adds a part's progress since its last report to the section's progress.
	 */
	private final Signal.Handler<Operation<PartDownload.Progress>> _partProgressHandler = new Signal.Handler<Operation<PartDownload.Progress>>()
	{
		@Override
		public void onDispatch(Operation<PartDownload.Progress> partDownload)
		{
			PartDownload.Progress partProgress = partDownload.getProgress();
			synchronized (_progressLock)
			{
				PartDownload.Progress previous = Progress._partProgressMap.put((FolioPart<?>) partDownload.getOwner(), partProgress);
				Progress progress = getProgress();
				progress._bytesDownloaded += partProgress.getBytesDownloaded() - (previous == null ? 0 : previous.getBytesDownloaded());
				progress._bytesValidated += partProgress.getBytesValidated() - (previous == null ? 0 : previous.getBytesValidated());
				progress._bytesExtracted += partProgress.getBytesExtracted() - (previous == null ? 0 : previous.getBytesExtracted());
				updateProgress(progress);
			}
		}
	};

	/**
	 * Takes a finished part off the active downloads and wakes the work loop. A part suspended to
	 * reprioritize the queue was already taken off and queued again.
	 */
	private final Signal.Handler<Operation<PartDownload.Progress>> _partDoneHandler = new Signal.Handler<Operation<PartDownload.Progress>>()
	{
		@Override
		public void onDispatch(Operation<PartDownload.Progress> partDownload)
		{
			partDownload.getProgressSignal().remove(_partProgressHandler);
			partDownload.getWorkDoneSignal().remove(_partDoneHandler);
			FolioPart<?> part = (FolioPart<?>) partDownload.getOwner();

			if (!partDownload.isSuspended())
			{
				synchronized (_activeDownloads)
				{
					_activeDownloads.remove(part);
				}
				if (partDownload.getState() == OperationState.FAILED)
				{
					_failures.add(partDownload.getThrowable());
				}
				else if (partDownload.getState() == OperationState.COMPLETED)
				{
					Progress._partProgressMap.remove(part);
					notifyOthersPartDone();
				}
			}

			synchronized (BaseSectionDownload.this)
			{
				BaseSectionDownload.this.notifyAll();
			}
		}
	};

	/**
	 * Called after each part that downloaded completely.
	 */
	protected void notifyOthersPartDone()
	{
	}

	private List<Operation<?>> getActivePartDownloads()
	{
		List<Operation<?>> operations = new ArrayList<Operation<?>>();
		synchronized (_activeDownloads)
		{
			for (FolioPart<?> part : _activeDownloads)
			{
				Operation<?> operation = part.getCurrentStateChangingOperation();
				if (operation != null)
				{
					operations.add(operation);
				}
			}
		}
		return operations;
	}

	@Override
	public boolean pause()
	{
		boolean result = super.pause();
		if (result)
		{
			for (Operation<?> operation : getActivePartDownloads())
			{
				operation.pause();
			}
		}
		return result;
	}

	@Override
	public boolean resume()
	{
		boolean result = super.resume();
		if (result)
		{
			for (Operation<?> operation : getActivePartDownloads())
			{
				operation.resume();
			}
		}
		return result;
	}

	@Override
	public boolean cancel()
	{
		boolean result = super.cancel();
		if (result)
		{
			for (Operation<?> operation : getActivePartDownloads())
			{
				operation.cancel();
			}
		}
		return result;
	}

	@Override
	public boolean suspend()
	{
		boolean result = super.suspend();
		for (Operation<?> operation : getActivePartDownloads())
		{
			operation.suspend();
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public void persist() throws SQLException
	{
		// Once unpersisted, later persists do nothing, so a finished download is never written back.
		synchronized (_persistenceLock)
		{
			if (!_unpersisted.get())
			{
				getInternalDao().createOrUpdate((T) this);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void unpersist() throws SQLException
	{
		if (!_unpersisted.getAndSet(true))
		{
			synchronized (_persistenceLock)
			{
				getInternalDao().delete((T) this);
			}
		}
	}

	@Override
	protected void triggerCompletion(boolean isSuccessfulCompletion) throws OperationException
	{
		super.triggerCompletion(isSuccessfulCompletion);
		// Only a non-terminal failure keeps the row, so the download can be resumed.
		if (isSuccessfulCompletion || getState() != OperationState.FAILED || isFailureTerminal())
		{
			try
			{
				unpersist();
			}
			catch (SQLException e)
			{
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this);
			}
		}
	}

	/**
	 * Progress of a section: its bytes downloaded, validated and extracted. The section's download
	 * updates this object in place.
	 */
	public static class Progress
	{
		/**
		 * The last progress reported for each part, kept across the section's downloads so that a
		 * new download of the section counts the bytes already in the parts' temporary files.
		 */
		static final Map<FolioPart<?>, PartDownload.Progress> _partProgressMap = new ConcurrentHashMap<FolioPart<?>, PartDownload.Progress>();

		private final Section _section;
		private final long _totalBytes;
		long _bytesDownloaded = 0;
		long _bytesValidated = 0;
		long _bytesExtracted = 0;

		Progress(Section section, long totalBytes)
		{
			_section = section;
			_totalBytes = totalBytes;
		}

		public long getTotalBytes()
		{
			return _totalBytes;
		}

		public long getBytesDownloaded()
		{
			return _bytesDownloaded;
		}

		public long getBytesValidated()
		{
			return _bytesValidated;
		}

		public long getBytesExtracted()
		{
			return _bytesExtracted;
		}

		@Override
		public Progress clone()
		{
			Progress progress = new Progress(_section, _totalBytes);
			progress._bytesDownloaded = _bytesDownloaded;
			progress._bytesValidated = _bytesValidated;
			progress._bytesExtracted = _bytesExtracted;
			return progress;
		}

		@Override
		public String toString()
		{
			return "[Progress " + _section + " " + _bytesDownloaded + "/" + _totalBytes + "]";
		}
	}
}
