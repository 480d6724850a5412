package fr.evtara.journal.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.model.vo.SectionDescriptor;
import fr.evtara.journal.model.vo.SectionInstallationDescriptor;
import fr.evtara.journal.persistence.PersistenceManager;
import fr.evtara.journal.signal.collection.SignalingHashMap;
import fr.evtara.journal.signal.collection.SignalingMap;
import fr.evtara.journal.utils.ModificationKey;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Represents a section of content within a Folio.
 */
@DatabaseTable
public class Section extends ContentImpl<Section> implements PartGroup<Section>, Comparable<Section> {
	@Inject
	static PersistenceManager _persistenceManager;
	/**
	 * Created on the first getDao() call and reused afterwards. Null until then.
	 */
	static Dao<Section, String> _dao = null;

	/**
	 * The name of this section, unique within its Folio
	 */
	@DatabaseField(columnName = "name", uniqueCombo = true)
	private String _name = null;

	/**
	 * The landscape preview of this section.
	 */
	@DatabaseField(columnName = "landscapePreview")
	private String _landscapePreview = null;

	/**
	 * The portrait preview of this section.
	 */
	@DatabaseField(columnName = "portraitPreview")
	private String _portraitPreview = null;

	/**
	 * The Folio this section belongs to
	 */
	@DatabaseField(columnName = "folioId", foreign = true, uniqueCombo = true)
	private Folio _folio = null;

	/**
	 * The parts in this section, keyed by id.
	 */
	private final SignalingHashMap<String, FolioPart<?>> _partsMap = new SignalingHashMap<String, FolioPart<?>>();

	/**
	 * The lowest Article index within this Section (used for ordering)
	 */
	private int _lowestArticleIndex = -1;

	/**
	 * Tracks whether the parts have been loaded from the DB
	 */
	private AtomicBoolean _haveLoadedParts = new AtomicBoolean(false);

	/**
	 * Guards the one-time reread of _folio from the database in _getFolio().
	 */
	private AtomicBoolean _haveLoadedFolio = new AtomicBoolean(false);

	/**
	 * Empty constructor for ORMLite (DO NOT USE).
	 */
	Section() {
	}

	/**
	 * Constructor only for newly instantiated Sections that are not persisted and need to be linked with a Folio (NOT
	 * FOR ORMLITE USE).
	 * 
	 * @param descriptor
	 * @param folio
	 */
	Section(SectionDescriptor descriptor, Folio folio) {
		super(NEW_INSTANCE);
		_folio = folio;
		_name = descriptor.name;
		_currentServerVersion = descriptor.serverVersion;
		// A new Section has nothing stored yet, so both lazy loads are marked done. Otherwise the
		// first read would query the database and, for the Folio, replace the instance passed in.
		_haveLoadedParts.set(true);
		_haveLoadedFolio.set(true);
	}

	/**
	 * Called after construction; adds this instance to the cache.
	 */
	@Override
	public void postConstruct() {
		addToCache(Section.class);
		super.postConstruct();
	}

	/**
	 * Adds a part to this Section, keeping track of the lowest Article index.
	 * 
	 * @param part
	 */
	void addPart(final FolioPart<?> part) {
		_writeLock.lock();
		try {
			_getPartsMap().put(part.getId(), part);

			// if this is an Article then look to see if it should be the lowest Article index in the Section
			if (part instanceof Article) {
				takeLowerArticleIndex(((Article) part).getIndex());
			}
		} finally {
			_writeLock.unlock();
		}
	}

	/**
	 * -1 means no Article seen yet. Indexes 5 then 2 leave 2, and a later 8 leaves it at 2.
	 */
	private void takeLowerArticleIndex(int articleIndex) {
		if (_lowestArticleIndex == -1 || articleIndex < _lowestArticleIndex) {
			_lowestArticleIndex = articleIndex;
		}
	}

	/**
	 * Returns true only if a part with this id was present. _lowestArticleIndex is recalculated
	 * when the removed Article held it.
	 */
	boolean removePart(final FolioPart<?> part) {
		_writeLock.lock();
		try {
			boolean removed = _getPartsMap().remove(part.getId()) != null;
			if (removed && part instanceof Article && ((Article) part).getIndex() == _lowestArticleIndex) {
				_lowestArticleIndex = -1;
				for (FolioPart<?> remaining : _getPartsMap().values()) {
					if (remaining instanceof Article) {
						takeLowerArticleIndex(((Article) remaining).getIndex());
					}
				}
			}
			return removed;
		} finally {
			_writeLock.unlock();
		}
	}

	/**
	 * Attempts to update this instance of Section with the state indicated in the given descriptor. Returns true if
	 * there was some change as a result, false otherwise.
	 * 
	 * @param key
	 * @param descriptor
	 * @return
	 */
	public boolean updateWith(final ModificationKey key, final SectionDescriptor descriptor) {
		boolean changesMade = false;
		List outgoingChanges = new ArrayList();
		Queue<Object> calculatedProperties = null;

		// The key is checked before the write lock is taken. validateKey takes the read lock and
		// may load the Folio.
		if (!validateKey(key)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		_writeLock.lock();
		try {
			// Calculated values are captured before any change so getCalculatedChanges can report
			// the ones that moved.
			calculatedProperties = getCalculatedPropertyValues();

			// The name identifies the Section within its Folio, so a descriptor for another name
			// is refused. Nothing has been collected yet, so nothing is dispatched.
			if (!_name.equals(descriptor.name)) {
				throw new IllegalArgumentException(
						"A Section cannot be updated with an SectionDescriptor that has a different name");
			}

			// A null serverVersion in the descriptor leaves the current value unchanged.
			if (descriptor.serverVersion != null && _currentServerVersion != descriptor.serverVersion) {
				outgoingChanges.add(new PropertyChange(this, "currentServerVersion", _currentServerVersion,
						descriptor.serverVersion));
				_currentServerVersion = descriptor.serverVersion;
			}

			if (!outgoingChanges.isEmpty()) {
				changesMade = true;

				// Cleared so the change counts as not yet stored.
				_persisted.set(false);

				/*
				 * Changes to calculated values that result from the changes above must also be dispatched.
				 */
				outgoingChanges.addAll(getCalculatedChanges(calculatedProperties));
			}
		} finally {
			_writeLock.unlock();

			// Listeners are signalled only after the write lock is released, so a listener that
			// reads or modifies this Section does not run under it.
			if (!outgoingChanges.isEmpty()) {
				_changedSignal.dispatch(outgoingChanges);
			}
		}

		return changesMade;
	}

	/**
	 * Updates the installation state of this Section from the given descriptor. Returns true if there was some
	 * change as a result, false otherwise.
	 * 
	 * @param key
	 * @param descriptor
	 * @return
	 */
	public boolean updateInstallationWith(final ModificationKey key, final SectionInstallationDescriptor descriptor) {
		if (!validateKey(key)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		if (descriptor == null) {
			throw new IllegalArgumentException("Input parameter can not be null");
		}

		/*
		 * Begin with 'updateWith' since it already accounts for changes to the serverVersion
		 */
		boolean changesMade = updateWith(key, descriptor);

		// Installation fields are applied in a second lock section, after updateWith has already
		// signalled. They are not reported through _changedSignal. A null field leaves the current
		// value.
		_writeLock.lock();
		try {
			if (descriptor.installedVersion != null && _installedVersion != descriptor.installedVersion) {
				_installedVersion = descriptor.installedVersion;
				changesMade = true;
				_persisted.set(false);
			}

			if (descriptor.localStorageId != null && _localStorageId != descriptor.localStorageId) {
				_localStorageId = descriptor.localStorageId;
				changesMade = true;
				_persisted.set(false);
			}

			if (descriptor.isInstalled != null && _isInstalled != descriptor.isInstalled) {
				_isInstalled = descriptor.isInstalled;
				changesMade = true;
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}

		return changesMade;
	}

	/**
	 * Creates a SectionInstallationDescriptor using information from the current instance
	 * 
	 * @return
	 */
	public SectionInstallationDescriptor createSectionInstallationDescriptor() {
		_readLock.lock();
		try {
			// The name keys the descriptor, so a Section without one cannot be described.
			if (_name == null) {
				throw new IllegalArgumentException("Invalid section becasue it's name is null");
			}

			SectionInstallationDescriptor descriptor = new SectionInstallationDescriptor();
			descriptor.name = _name;
			descriptor.serverVersion = _currentServerVersion;
			descriptor.installedVersion = _installedVersion;
			descriptor.isInstalled = _isInstalled;
			descriptor.localStorageId = _localStorageId;
			return descriptor;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Returns the name of this Section.
	 * 
	 * @return
	 */
	public String getName() {
		_readLock.lock();
		try {
			return _name;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Returns a map of all FolioParts in this Section
	 * 
	 * @return
	 */
	public SignalingMap<String, FolioPart<?>> getPartsMap() {
		return _getPartsMap();
	}

	/**
	 * Loads this Section's Articles and other parts from the database once, on first access. The
	 * flag is set before the queries run, so a failed query is only logged and not retried, and
	 * the map keeps whatever was read. Synchronizing on the flag makes concurrent first callers
	 * wait for the load.
	 */
	private SignalingHashMap<String, FolioPart<?>> _getPartsMap() {
		// The Folio is fetched before the monitor is taken, since _getFolio() takes the read lock.
		Folio folio = _getFolio();
		// Load data from storage if it has not already been performed.
		synchronized (_haveLoadedParts) {
			if (!_haveLoadedParts.getAndSet(true)) {
				try {
					// Both section and folioId filter the rows.
					for (Article article : Article.getDao().queryBuilder().where().eq("section", this).and()
							.eq("folioId", folio).query()) {
						_partsMap.put(article.getId(), article);

						takeLowerArticleIndex(article.getIndex());
					}

					for (OtherFolioPart part : OtherFolioPart.getDao().queryBuilder().where().eq("section", this).and()
							.eq("folioId", folio).query()) {
						_partsMap.put(part.getId(), part);
					}

				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
				}
			}
		}

		_readLock.lock();
		try {
			// This is the live map, not a copy. The read lock covers only reading the reference.
			return _partsMap;
		} finally {
			_readLock.unlock();
		}
	}

	@Override
	public long getDownloadSize() {
		long size = 0;
		// Parts are fetched, and loaded if needed, before the read lock is taken. A Section with
		// no parts has size 0.
		Collection<FolioPart<?>> parts = _getPartsMap().values();
		_readLock.lock();
		try {
			for (FolioPart<?> part : parts) {
				size += part.getDownloadSize();
			}
			return size;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Returns the root Folio for this Section
	 * 
	 * @return
	 */
	public Folio getFolio() {
		return _getFolio();
	}

	/**
	 * On first access the Folio is reread by its local storage id. If the query fails, it is
	 * logged and the existing object is kept.
	 */
	protected Folio _getFolio() {
		// Load data from storage if it has not already been performed.
		synchronized (_haveLoadedFolio) {
			if (!_haveLoadedFolio.getAndSet(true)) {
				try {
					_folio = Folio.getDao().queryForId(_folio.getLocalStorageId());
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DOWNLOAD, e, "Database exception when getting folio, folioId = %s",
							_folio.getLocalStorageId());
				}
			}
		}

		_readLock.lock();
		try {
			return _folio;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Used to set the Folio for this Section
	 * 
	 * @param folio
	 */
	public void associateFolio(Folio folio) {
		// Neither the lock nor _haveLoadedFolio is touched. On a Section not yet loaded, the first
		// _getFolio() still rereads the Folio by id.
		_folio = folio;
	}

	/**
	 * Returns true if any of the containing parts can be updated, false otherwise.
	 * 
	 * @return
	 */
	@Override
	public boolean canUpdate() {
		_readLock.lock();
		try {
			// No part is checked while a new state-changing operation is not allowed. A Section
			// with no parts returns false.
			if (!isNewStateChangingOperationAllowed()) {
				return false;
			}
			for (FolioPart<?> part : _getPartsMap().values()) {
				if (part.canUpdate()) {
					return true;
				}
			}
			return false;
		} finally {
			_readLock.unlock();
		}
	}

	@Override
	public int compareTo(Section other) {
		// Sections are ordered by lowest Article index, ascending; 3 against 7 gives -1. Sections
		// with Articles come first, and two without compare equal. The field is read without
		// loading parts or locking, so unloaded parts count as none.
		if (_lowestArticleIndex > -1 && other._lowestArticleIndex > -1) {
			if (_lowestArticleIndex < other._lowestArticleIndex) {
				return -1;
			}
			if (_lowestArticleIndex > other._lowestArticleIndex) {
				return 1;
			}
			return 0;
		} else if (_lowestArticleIndex > -1) {
			// this Section has Articles and other does not.
			return -1;
		} else if (other._lowestArticleIndex > -1) {
			// this Section does not have Articles, but other does.
			return 1;
		}

		return 0;
	}

	/**
	 * Validates that the received modification key actually has access to modify this instance.
	 * 
	 * @param key
	 * @return
	 */
	@Override
	public boolean validateKey(final ModificationKey key) {
		_readLock.lock();
		try {
			// Either this Section's own key or its Folio's key is accepted.
			return super.validateKey(key) || _getFolio().validateKey(key);
		} finally {
			_readLock.unlock();
		}
	}

	@Override
	protected Dao<Section, String> getInternalDao() throws SQLException {
		return getDao();
	}

	@Override
	public void persist() throws SQLException {
		ArrayList<FolioPart<?>> idleParts = null;

		_readLock.lock();
		try {

			// This Section is saved first, then each part. The parts are copied under the read
			// lock and persisted after it is released, so their persistence runs without this lock
			// held.
			super.persist();

			idleParts = new ArrayList<FolioPart<?>>(_getPartsMap().size());
			idleParts.addAll(_getPartsMap().values());
		} finally {
			_readLock.unlock();
		}

		for (FolioPart<?> fp : idleParts) {
			fp.persist();
		}
	}

	@Override
	public String toString() {
		return "[Section " + getName() + "]";
	}

	public static Dao<Section, String> getDao() throws SQLException {
		if (_dao == null) {
			// Requires _persistenceManager to have been set by static injection first.
			_dao = _persistenceManager.createDao(Section.class);
		}
		return _dao;
	}

}
