package fr.evtara.journal.library.operation;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.model.FolioPart;
import fr.evtara.journal.model.Section;
import fr.evtara.journal.persistence.ModelObjectCache;

import java.io.File;
import java.sql.SQLException;

/**
 * Updates an installed folio whose version rose on the server. Once the manifest is read, the
 * installed sections whose version changed are updated through SectionUpdate and the sections not
 * installed yet are downloaded; the parts an update replaced are then deleted. An update is not
 * reported to analytics as a download.
 */
@DatabaseTable
public class FolioUpdate extends BaseFolioDownload<FolioUpdate>
{
	private static Dao<FolioUpdate, String> _dao = null;

	public static Dao<FolioUpdate, String> getDao() throws SQLException
	{
		if (_dao == null)
		{
			_dao = _persistenceManager.createDao(FolioUpdate.class);
		}
		return _dao;
	}

	@Override
	public void postConstruct()
	{
		// Like FolioDownload: a lookup of this id returns this instance.
		if (getId() != null)
		{
			try
			{
				((ModelObjectCache) FolioUpdate.getDao().getObjectCache()).silentPut(FolioUpdate.class, getId(), this);
			}
			catch (SQLException e)
			{
				DpsLog.e(DpsLogCategory.DATABASE, "The was a problem adding a FolioUpdate to the database cache", e);
			}
		}

		super.postConstruct();
	}

	/**
	 * The manifest may have brought sections the folio didn't have; they are queued too.
	 */
	@Override
	protected void preDownloadExtra()
	{
		for (Section section : _getFolio().getSections().values())
		{
			if (!_getSectionQueue().contains(section) && !_getActiveSections().contains(section))
			{
				addSection(section);
			}
		}
		super.preDownloadExtra();
	}

	@Override
	protected boolean shouldDownloadSection(Section section)
	{
		return !section.isInstalled() || section.getInstalledVersion() != section.getCurrentServerVersion();
	}

	@Override
	protected void downloadSection(Section section)
	{
		Operation operation = section.isInstalled() ? _operationFactory.createSectionUpdate(section) : _operationFactory.createSectionDownload(section);
		watchOperation(section);

		try
		{
			operation.start(_executor);
		}
		catch (Operation.DoubleStartException e)
		{
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
		}
	}

	/**
	 * Deletes the files and rows of the parts that a completed section update replaced.
	 */
	@Override
	protected void onSectionDownloadDone(Operation<BaseSectionDownload.Progress> operation)
	{
		if (operation instanceof SectionUpdate && operation.getState() == OperationState.COMPLETED)
		{
			for (FolioPart<?> part : ((SectionUpdate) operation).getSectionBackupInfo().getOrphanedParts())
			{
				File root = part.getRoot();
				if (root != null)
				{
					_fileUtils.recursiveDelete(root, null);
				}
				try
				{
					part.unpersist();
				}
				catch (SQLException e)
				{
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to remove [%s] from the database", part);
				}
			}
		}
	}

	@Override
	protected void trackStartResume()
	{
	}

	@Override
	protected void trackComplete()
	{
	}

	@Override
	protected void trackFailure(Throwable t)
	{
	}

	@Override
	protected void trackCancel()
	{
	}

	@Override
	protected void trackRecoverableError(Throwable t)
	{
	}

	@Override
	protected void trackPaused()
	{
	}

	@Override
	protected void trackPausedByAnotherDownload()
	{
	}

	@Override
	public Dao<FolioUpdate, String> getInternalDao() throws SQLException
	{
		return FolioUpdate.getDao();
	}
}
