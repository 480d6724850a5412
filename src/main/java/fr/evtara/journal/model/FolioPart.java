package fr.evtara.journal.model;

import com.google.common.base.Objects;
import com.j256.ormlite.field.DatabaseField;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.model.vo.ArticleDescriptor;
import fr.evtara.journal.model.vo.ArticleInstallationDescriptor;
import fr.evtara.journal.model.vo.DownloadPriority;
import fr.evtara.journal.utils.ModificationKey;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A downloadable part of a Folio (an Article or an OtherFolioPart). It belongs to one Folio and,
 * once associated, to one Section of it.
 */
public abstract class FolioPart<T> extends ContentImpl<T>
{
	/**
	 * The id of this part, unique within its Folio. Not the primary key, which is the
	 * localStorageId.
	 */
	@DatabaseField(columnName = "id")
	protected String _id = null;

	/**
	 * The Folio this part belongs to. Null once orphaned.
	 */
	@DatabaseField(columnName = "folioId", foreign = true)
	protected Folio _folio = null;

	/**
	 * The Section this part belongs to. Null until associated and once orphaned.
	 */
	@DatabaseField(columnName = "section", foreign = true)
	protected Section _section = null;

	@DatabaseField(columnName = "downloadSize")
	protected long _downloadSize = -1;

	@DatabaseField(columnName = "uncompressedSize")
	protected long _uncompressedSize = -1;

	@DatabaseField(columnName = "md5")
	protected String _md5 = null;

	@DatabaseField(columnName = "downloadPriority")
	protected DownloadPriority _downloadPriority = DownloadPriority.MEDIUM;

	/**
	 * Guards the one-time reread of _folio and _section from the database, like Section does for
	 * its Folio.
	 */
	private final AtomicBoolean _haveLoadedFolio = new AtomicBoolean(false);
	private final AtomicBoolean _haveLoadedSection = new AtomicBoolean(false);

	/**
	 * Empty constructor for ORMLite (DO NOT USE).
	 */
	FolioPart()
	{
	}

	/**
	 * Constructor for new parts of the given Folio. Subclasses then apply their descriptor; the
	 * Section is associated later.
	 */
	FolioPart(Folio folio)
	{
		super(NEW_INSTANCE);
		_folio = folio;
		_haveLoadedFolio.set(true);
		_haveLoadedSection.set(true);
	}

	/**
	 * Finds a part by its localStorageId: Articles are tried first, then OtherFolioParts. Returns
	 * null if neither table has it.
	 */
	public static FolioPart<?> queryForId(String id) throws SQLException
	{
		FolioPart<?> part = Article.getDao().queryForId(id);
		return part != null ? part : OtherFolioPart.getDao().queryForId(id);
	}

	/**
	 * Updates this part from the descriptor; null fields are ignored. Returns true if something
	 * changed, and dispatches the changes after the lock is released.
	 */
	public boolean updateWith(final ModificationKey key, final ArticleDescriptor descriptor)
	{
		if (!validateKey(key))
		{
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
		Queue<Object> calculatedProperties = null;

		_writeLock.lock();
		try
		{
			if (_id != null && descriptor.id != null && !_id.equals(descriptor.id))
			{
				throw new IllegalArgumentException("A FolioPart cannot be updated with a descriptor that has a different id");
			}

			calculatedProperties = getCalculatedPropertyValues();
			applyDescriptor(descriptor, changes);

			if (!changes.isEmpty())
			{
				_persisted.set(false);
				changes.addAll(getCalculatedChanges(calculatedProperties));
			}
		}
		finally
		{
			_writeLock.unlock();

			if (!changes.isEmpty())
			{
				_changedSignal.dispatch(changes);
			}
		}

		return !changes.isEmpty();
	}

	/**
	 * Copies the non-null fields of the descriptor, adding a change for each value that differs.
	 * Subclasses add their own fields. Called with the write lock held, or from a constructor.
	 */
	protected void applyDescriptor(ArticleDescriptor descriptor, List<PropertyChange<T>> changes)
	{
		_id = update(changes, "id", _id, descriptor.id);
		_currentServerVersion = update(changes, "currentServerVersion", _currentServerVersion, descriptor.serverVersion);
		_downloadSize = update(changes, "downloadSize", _downloadSize, descriptor.downloadSize);
		_uncompressedSize = update(changes, "uncompressedSize", _uncompressedSize, descriptor.uncompressedSize);
		_md5 = update(changes, "md5", _md5, descriptor.md5);
		_downloadPriority = update(changes, "downloadPriority", _downloadPriority, descriptor.downloadPriority);
		_root = descriptor.root != null ? descriptor.root : _root;
	}

	/**
	 * Returns the new value if it is not null and differs from the current one, recording the
	 * change; otherwise returns the current value.
	 */
	protected <V> V update(List<PropertyChange<T>> changes, String propertyName, V currentValue, V newValue)
	{
		if (newValue == null || Objects.equal(currentValue, newValue))
		{
			return currentValue;
		}
		changes.add(new PropertyChange<T>(this, propertyName, currentValue, newValue));
		return newValue;
	}

	/**
	 * Builds a descriptor of this part, from which FolioFactory can build a replacement. With
	 * includeInstallation the installation state is copied too; without it the new part starts
	 * uninstalled with its own storage.
	 */
	public ArticleInstallationDescriptor createArticleInstallationDescriptor(boolean includeInstallation)
	{
		ArticleInstallationDescriptor descriptor = new ArticleInstallationDescriptor();
		_readLock.lock();
		try
		{
			fillDescriptor(descriptor);
			if (includeInstallation)
			{
				descriptor.isInstalled = _isInstalled;
				descriptor.installedVersion = _installedVersion;
				descriptor.localStorageId = _localStorageId;
			}
		}
		finally
		{
			_readLock.unlock();
		}
		return descriptor;
	}

	/**
	 * Fills the descriptor with the fields applyDescriptor reads. Subclasses add their own.
	 */
	protected void fillDescriptor(ArticleDescriptor descriptor)
	{
		descriptor.id = _id;
		descriptor.serverVersion = _currentServerVersion;
		descriptor.downloadSize = _downloadSize;
		descriptor.uncompressedSize = _uncompressedSize;
		descriptor.md5 = _md5;
		descriptor.downloadPriority = _downloadPriority;
		descriptor.section = _section != null ? _getSection().getName() : null;
	}

	/**
	 * Detaches this part from its Section and Folio, as when a new part replaces it. The part
	 * keeps its files and its row until its owner removes them.
	 */
	public void orphan()
	{
		Section section = _getSection();
		Folio folio = _getFolio();
		if (section != null)
		{
			section.removePart(this);
		}
		if (folio != null)
		{
			folio.removePart(this);
		}

		_writeLock.lock();
		try
		{
			_section = null;
			_folio = null;
			_persisted.set(false);
		}
		finally
		{
			_writeLock.unlock();
		}
	}

	/**
	 * Sets the Section of this part, and with addToSection also adds the part to the Section's
	 * parts.
	 */
	public void associateSection(Section section, boolean addToSection)
	{
		_writeLock.lock();
		try
		{
			_section = section;
			_haveLoadedSection.set(true);
			_persisted.set(false);
		}
		finally
		{
			_writeLock.unlock();
		}

		if (addToSection)
		{
			section.addPart(this);
		}
	}

	/**
	 * Sets the Folio of this part and adds the part to the Folio's parts (and articles).
	 */
	public void associateFolio(Folio folio)
	{
		_writeLock.lock();
		try
		{
			_folio = folio;
			_haveLoadedFolio.set(true);
			_persisted.set(false);
		}
		finally
		{
			_writeLock.unlock();
		}

		folio.addPart(this);
	}

	public String getId()
	{
		_readLock.lock();
		try
		{
			return _id;
		}
		finally
		{
			_readLock.unlock();
		}
	}

	@Override
	public long getDownloadSize()
	{
		_readLock.lock();
		try
		{
			return _downloadSize;
		}
		finally
		{
			_readLock.unlock();
		}
	}

	public String getMd5()
	{
		_readLock.lock();
		try
		{
			return _md5;
		}
		finally
		{
			_readLock.unlock();
		}
	}

	public DownloadPriority getDownloadPriority()
	{
		_readLock.lock();
		try
		{
			return _downloadPriority;
		}
		finally
		{
			_readLock.unlock();
		}
	}

	public Folio getFolio()
	{
		return _getFolio();
	}

	/**
	 * On first access the Folio is reread by its local storage id, which returns the cached
	 * instance. A failed query is logged and the existing object kept.
	 */
	protected Folio _getFolio()
	{
		synchronized (_haveLoadedFolio)
		{
			if (!_haveLoadedFolio.getAndSet(true) && _folio != null)
			{
				try
				{
					_folio = Folio.getDao().queryForId(_folio.getLocalStorageId());
				}
				catch (SQLException e)
				{
					DpsLog.e(DpsLogCategory.DATABASE, e, "Database exception when getting folio for part %s", _id);
				}
			}
		}

		_readLock.lock();
		try
		{
			return _folio;
		}
		finally
		{
			_readLock.unlock();
		}
	}

	public Section getSection()
	{
		return _getSection();
	}

	/**
	 * Same one-time reread as _getFolio, for the Section.
	 */
	protected Section _getSection()
	{
		synchronized (_haveLoadedSection)
		{
			if (!_haveLoadedSection.getAndSet(true) && _section != null)
			{
				try
				{
					_section = Section.getDao().queryForId(_section.getLocalStorageId());
				}
				catch (SQLException e)
				{
					DpsLog.e(DpsLogCategory.DATABASE, e, "Database exception when getting section for part %s", _id);
				}
			}
		}

		_readLock.lock();
		try
		{
			return _section;
		}
		finally
		{
			_readLock.unlock();
		}
	}

	/**
	 * Either this part's own key or its Folio's key is accepted.
	 */
	@Override
	public boolean validateKey(final ModificationKey key)
	{
		if (super.validateKey(key))
		{
			return true;
		}
		Folio folio = _getFolio();
		return folio != null && folio.validateKey(key);
	}
}
