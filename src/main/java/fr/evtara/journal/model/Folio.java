package fr.evtara.journal.model;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.foliomodel.SupportedOrientations;
import fr.evtara.journal.foliomodel.TargetDimension;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.library.operation.BaseFolioDownload;
import fr.evtara.journal.model.vo.ArticleDescriptor;
import fr.evtara.journal.model.vo.FolioDescriptor;
import fr.evtara.journal.model.vo.SectionDescriptor;
import fr.evtara.journal.persistence.PersistenceManager;
import fr.evtara.journal.signal.ChangeSignalMessage;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.signal.collection.SignalingArrayList;
import fr.evtara.journal.signal.collection.SignalingHashMap;
import fr.evtara.journal.signal.collection.SignalingMap;
import fr.evtara.journal.utils.ModificationKey;
import fr.evtara.journal.utils.Version;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * An issue of the publication. It holds the library metadata, its Sections and its parts (the
 * Articles, ordered for reading, and the OtherFolioParts), and the reading position.
 */
@DatabaseTable
public class Folio extends ContentImpl<Folio> implements PartGroup<Folio>
{
	/**
	 * Orders Articles by index, descending for right binding folios, which are read from the end
	 * of the list.
	 */
	public static class ArticleComparatorByIndex implements Comparator<Article>
	{
		private final boolean _isRightBinding;

		public ArticleComparatorByIndex(boolean isRightBinding)
		{
			_isRightBinding = isRightBinding;
		}

		@Override
		public int compare(Article lhs, Article rhs)
		{
			int comparison = lhs.getIndex() < rhs.getIndex() ? -1 : (lhs.getIndex() == rhs.getIndex() ? 0 : 1);
			return _isRightBinding ? -comparison : comparison;
		}
	}

	@Inject
	static PersistenceManager _persistenceManager;

	/**
	 * Created on the first getDao() call and reused afterwards.
	 */
	static Dao<Folio, String> _dao = null;

	@Inject
	FolioFactory _folioFactory;

	@Inject
	LibraryModel _libraryModel;

	/**
	 * The server id of this folio. Not the primary key, which is the localStorageId.
	 */
	@DatabaseField(columnName = "id")
	private String _id = null;

	@DatabaseField(columnName = "formatVersion", dataType = DataType.SERIALIZABLE)
	private Version _formatVersion = null;

	@DatabaseField(columnName = "targetViewerVersion", dataType = DataType.SERIALIZABLE)
	private Version _targetViewerVersion = null;

	@DatabaseField(columnName = "downloadSize")
	private long _downloadSize = -1;

	@DatabaseField(columnName = "orientation")
	private SupportedOrientations _orientation = null;

	@DatabaseField(columnName = "isRightBinding")
	private boolean _isRightBinding = false;

	@DatabaseField(columnName = "targetDimensions", dataType = DataType.SERIALIZABLE)
	private TargetDimension _targetDimensions = null;

	@DatabaseField(columnName = "date")
	private Date _date = null;

	@DatabaseField(columnName = "magazineTitle")
	private String _magazineTitle = null;

	@DatabaseField(columnName = "folioNumber")
	private String _folioNumber = null;

	@DatabaseField(columnName = "description", dataType = DataType.LONG_STRING)
	private String _description = null;

	@DatabaseField(columnName = "storeDescription", dataType = DataType.LONG_STRING)
	private String _storeDescription = null;

	@DatabaseField(columnName = "filter")
	private String _filter = null;

	@DatabaseField(columnName = "productId")
	private String _productId = null;

	@DatabaseField(columnName = "isFree")
	private boolean _isFree = false;

	/**
	 * Set for stage folios only.
	 */
	@DatabaseField(columnName = "subpath")
	private String _subpath = null;

	@DatabaseField(columnName = "landscapePreviewVersion")
	private int _landscapePreviewVersion = -1;

	@DatabaseField(columnName = "portraitPreviewVersion")
	private int _portraitPreviewVersion = -1;

	@DatabaseField(columnName = "issueId")
	private String _issueId = null;

	/**
	 * The prices are strings as the store gives them; an empty string clears one.
	 */
	@DatabaseField(columnName = "price")
	private String _price = null;

	@DatabaseField(columnName = "priceAmountMicros")
	private String _priceAmountMicros = null;

	@DatabaseField(columnName = "priceCurrencyCode")
	private String _priceCurrencyCode = null;

	/**
	 * How the reader is entitled to this folio ("free", "receipt", "subscription", ...). Empty or
	 * null means not entitled.
	 */
	@DatabaseField(columnName = "entitlementType")
	private String _entitlementType = null;

	/**
	 * The purchase type recorded when the download started, for the analytics.
	 */
	@DatabaseField(columnName = "downloadEntitlementType")
	private String _downloadEntitlementType = null;

	@DatabaseField(columnName = "subscriberId")
	private String _subscriberId = null;

	@DatabaseField(columnName = "subscriberType")
	private String _subscriberType = null;

	@DatabaseField(columnName = "isViewable")
	private boolean _isViewable = false;

	/**
	 * The Sections keyed by name, the parts keyed by id and the Articles in reading order. Loaded
	 * from the database on first access, like the parts of a Section.
	 */
	private final SignalingHashMap<String, Section> _sections = new SignalingHashMap<String, Section>();
	private final SignalingHashMap<String, FolioPart<?>> _partsMap = new SignalingHashMap<String, FolioPart<?>>();
	private final SignalingArrayList<Article> _articles = new SignalingArrayList<Article>();
	private final AtomicBoolean _haveLoadedSections = new AtomicBoolean(false);
	private final AtomicBoolean _haveLoadedParts = new AtomicBoolean(false);

	/**
	 * The reading position within the folio; kept in memory only. Starts at BEGINNING.
	 */
	private ScrollPosition _scrollPosition = ScrollPosition.BEGINNING;

	/**
	 * Created in postConstruct() and null until then.
	 */
	private SignalFactory.SignalImpl<ChangeSignalMessage<ScrollPosition>> _scrollPositionChangedSignal;

	/**
	 * The viewport that HTML articles are scaled to fill, when that setting is on.
	 */
	private Dimension _scaleHtmlArticlesToFillDimension = null;

	/**
	 * Empty constructor for ORMLite (DO NOT USE).
	 */
	Folio()
	{
	}

	/**
	 * Constructor for new Folios (NOT FOR ORMLITE USE). The Sections and parts of the descriptor
	 * are built through the factory; FolioFactory then injects and post constructs.
	 */
	Folio(FolioDescriptor descriptor, FolioFactory factory)
	{
		super(NEW_INSTANCE);
		_folioFactory = factory;
		_haveLoadedSections.set(true);
		_haveLoadedParts.set(true);
		applyDescriptor(modificationKey, descriptor, new ArrayList<PropertyChange<Folio>>());
	}

	@Override
	public void postConstruct()
	{
		addToCache(Folio.class);
		super.postConstruct();
		_scrollPositionChangedSignal = _signalFactory.createSignal();
	}

	/**
	 * Updates this Folio, its Sections and its parts from the descriptor; null fields are ignored,
	 * and Sections and parts the Folio lacks are created. Returns true if something changed. The
	 * Folio's own changes are dispatched after the lock is released.
	 */
	public boolean updateWith(final ModificationKey key, final FolioDescriptor descriptor)
	{
		if (!validateKey(key))
		{
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
		boolean changesMade = false;

		// Stored Sections and parts are loaded first, so the descriptor updates them.
		_getSections();
		_getPartsMap();

		_writeLock.lock();
		try
		{
			if (_id != null && descriptor.id != null && !_id.equals(descriptor.id))
			{
				throw new IllegalArgumentException("A Folio cannot be updated with a FolioDescriptor that has a different id");
			}

			Queue<Object> calculatedProperties = getCalculatedPropertyValues();
			changesMade = applyDescriptor(key, descriptor, changes);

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

		return changesMade || !changes.isEmpty();
	}

	/**
	 * Copies the non-null fields, recording a change for each value that differs, then updates or
	 * creates the Sections and parts. A part whose descriptor has an index is an Article, any other
	 * an OtherFolioPart; it joins the Section its descriptor names, if the Folio has it. Returns
	 * true if a Section or part was created or changed.
	 */
	private boolean applyDescriptor(ModificationKey key, FolioDescriptor descriptor, List<PropertyChange<Folio>> changes)
	{
		_id = update(changes, "id", _id, descriptor.id);
		_formatVersion = update(changes, "formatVersion", _formatVersion, descriptor.formatVersion);
		_targetViewerVersion = update(changes, "targetViewerVersion", _targetViewerVersion, descriptor.targetViewerVersion);
		_downloadSize = update(changes, "downloadSize", _downloadSize, descriptor.downloadSize);
		_orientation = update(changes, "orientation", _orientation, descriptor.orientation);
		_isRightBinding = update(changes, "isRightBinding", _isRightBinding, descriptor.isRightBinding);
		_targetDimensions = update(changes, "targetDimensions", _targetDimensions, descriptor.targetDimensions);
		_date = update(changes, "date", _date, descriptor.date);
		_magazineTitle = update(changes, "magazineTitle", _magazineTitle, descriptor.magazineTitle);
		_folioNumber = update(changes, "folioNumber", _folioNumber, descriptor.folioNumber);
		_description = update(changes, "description", _description, descriptor.description);
		_storeDescription = update(changes, "storeDescription", _storeDescription, descriptor.storeDescription);
		_filter = update(changes, "filter", _filter, descriptor.filter);
		_productId = update(changes, "productId", _productId, descriptor.productId);
		_isFree = update(changes, "isFree", _isFree, descriptor.isFree);
		_subpath = update(changes, "subpath", _subpath, descriptor.subpath);
		_currentServerVersion = update(changes, "currentServerVersion", _currentServerVersion, descriptor.serverVersion);
		_landscapePreviewVersion = update(changes, "landscapePreviewVersion", _landscapePreviewVersion,
				descriptor.landscapePreviewVersion);
		_portraitPreviewVersion = update(changes, "portraitPreviewVersion", _portraitPreviewVersion,
				descriptor.portraitPreviewVersion);
		_issueId = update(changes, "issueId", _issueId, descriptor.issueId);
		_price = update(changes, "price", _price, descriptor.price);
		_priceAmountMicros = update(changes, "priceAmountMicros", _priceAmountMicros, descriptor.priceAmountMicros);
		_priceCurrencyCode = update(changes, "priceCurrencyCode", _priceCurrencyCode, descriptor.priceCurrencyCode);
		_entitlementType = update(changes, "entitlementType", _entitlementType, descriptor.entitlementType);
		_subscriberId = update(changes, "subscriberId", _subscriberId, descriptor.subscriberId);
		_subscriberType = update(changes, "subscriberType", _subscriberType, descriptor.subscriberType);
		_root = descriptor.root != null ? descriptor.root : _root;

		boolean partsChanged = false;
		for (SectionDescriptor sectionDescriptor : descriptor.sectionDescriptors)
		{
			Section section = _sections.get(sectionDescriptor.name);
			if (section == null)
			{
				_sections.put(sectionDescriptor.name, _folioFactory.createSection(sectionDescriptor, this));
				partsChanged = true;
			}
			else
			{
				partsChanged = section.updateWith(key, sectionDescriptor) || partsChanged;
			}
		}

		boolean articlesAdded = false;
		for (ArticleDescriptor articleDescriptor : descriptor.articleDescriptors)
		{
			FolioPart<?> part = _partsMap.get(articleDescriptor.id);
			if (part != null)
			{
				partsChanged = part.updateWith(key, articleDescriptor) || partsChanged;
				continue;
			}

			if (articleDescriptor.index != null)
			{
				part = _folioFactory.createArticle(articleDescriptor, this);
				articlesAdded = true;
			}
			else
			{
				part = _folioFactory.createOtherFolioPart(articleDescriptor, this);
			}

			Section section = _sections.get(articleDescriptor.section);
			if (section != null)
			{
				part.associateSection(section, true);
			}
			addPart(part);
			partsChanged = true;
		}

		if (articlesAdded || partsChanged || !changes.isEmpty())
		{
			_articles.sort(new ArticleComparatorByIndex(_isRightBinding));
		}

		return partsChanged;
	}

	/**
	 * Returns the new value if it is not null and differs from the current one, recording the
	 * change; otherwise returns the current value.
	 */
	private <V> V update(List<PropertyChange<Folio>> changes, String propertyName, V currentValue, V newValue)
	{
		if (newValue == null || Objects.equal(currentValue, newValue))
		{
			return currentValue;
		}
		changes.add(new PropertyChange<Folio>(this, propertyName, currentValue, newValue));
		return newValue;
	}

	/**
	 * Adds a part, replacing the part with the same id; an Article also joins the Articles, at the
	 * end (callers sort them).
	 */
	void addPart(FolioPart<?> part)
	{
		_getPartsMap();
		_writeLock.lock();
		try
		{
			FolioPart<?> replaced = _partsMap.put(part.getId(), part);
			if (replaced != part && replaced instanceof Article)
			{
				_articles.remove(replaced);
			}
			if (part instanceof Article && !_articles.contains(part))
			{
				_articles.add((Article) part);
			}
		}
		finally
		{
			_writeLock.unlock();
		}
	}

	/**
	 * Removes a part, if it is the one held under its id.
	 */
	void removePart(FolioPart<?> part)
	{
		_getPartsMap();
		_writeLock.lock();
		try
		{
			if (_partsMap.get(part.getId()) == part)
			{
				_partsMap.remove(part.getId());
			}
			_articles.remove(part);
		}
		finally
		{
			_writeLock.unlock();
		}
	}

	/**
	 * Sections keyed by name. This is the live map.
	 */
	public SignalingMap<String, Section> getSections()
	{
		return _getSections();
	}

	/**
	 * Loads the Sections once, on first access; a failed query is logged and not retried.
	 */
	private SignalingHashMap<String, Section> _getSections()
	{
		synchronized (_haveLoadedSections)
		{
			if (!_haveLoadedSections.getAndSet(true))
			{
				try
				{
					for (Section section : Section.getDao().queryForEq("folioId", this))
					{
						_sections.put(section.getName(), section);
					}
				}
				catch (SQLException e)
				{
					DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
				}
			}
		}
		return _sections;
	}

	/**
	 * All parts (Articles and OtherFolioParts) keyed by id. This is the live map.
	 */
	@Override
	public SignalingMap<String, FolioPart<?>> getPartsMap()
	{
		return _getPartsMap();
	}

	/**
	 * The Articles in reading order: by index, reversed for right binding. This is the live list.
	 */
	public SignalingArrayList<Article> getArticles()
	{
		_getPartsMap();
		return _articles;
	}

	/**
	 * Loads the parts once, on first access; a failed query is logged and not retried. Orphaned
	 * parts have no folio and are not loaded.
	 */
	private SignalingHashMap<String, FolioPart<?>> _getPartsMap()
	{
		synchronized (_haveLoadedParts)
		{
			if (!_haveLoadedParts.getAndSet(true))
			{
				try
				{
					for (Article article : Article.getDao().queryForEq("folioId", this))
					{
						_partsMap.put(article.getId(), article);
						_articles.add(article);
					}
					for (OtherFolioPart part : OtherFolioPart.getDao().queryForEq("folioId", this))
					{
						_partsMap.put(part.getId(), part);
					}
					_articles.sort(new ArticleComparatorByIndex(_isRightBinding));
				}
				catch (SQLException e)
				{
					DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
				}
			}
		}
		return _partsMap;
	}

	/**
	 * Returns the folio to the state it had before its download: its files and parts are removed,
	 * its Sections are replaced by new empty ones, and it is no longer installed or viewable.
	 */
	public void reset(ModificationKey key)
	{
		if (!validateKey(key))
		{
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		List<ContentImpl<?>> removed = new ArrayList<ContentImpl<?>>();
		List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
		File root = null;

		_getSections();
		_getPartsMap();

		_writeLock.lock();
		try
		{
			Queue<Object> calculatedProperties = getCalculatedPropertyValues();
			root = getRoot();
			removed.addAll(_partsMap.values());
			removed.addAll(_sections.values());
			_articles.clear();
			_partsMap.clear();
			_sections.clear();
			// Fresh Sections under the same names and versions, so that a new download has them.
			for (ContentImpl<?> content : removed)
			{
				if (content instanceof Section)
				{
					SectionDescriptor descriptor = new SectionDescriptor();
					descriptor.name = ((Section) content).getName();
					descriptor.serverVersion = content.getCurrentServerVersion();
					_sections.put(descriptor.name, _folioFactory.createSection(descriptor, this));
				}
			}

			_installedVersion = update(changes, "installedVersion", _installedVersion, -1);
			_isInstalled = update(changes, "isInstalled", _isInstalled, false);
			_isViewable = update(changes, "isViewable", _isViewable, false);
			_root = null;
			_volumeId = null;
			_scrollPosition = ScrollPosition.BEGINNING;
			_persisted.set(false);

			changes.addAll(getCalculatedChanges(calculatedProperties));
		}
		finally
		{
			_writeLock.unlock();

			if (!changes.isEmpty())
			{
				_changedSignal.dispatch(changes);
			}
		}

		removeContent(removed);
		if (root != null)
		{
			_fileUtils.recursiveDelete(root, null);
		}
	}

	/**
	 * Deletes the files and the rows of the given Sections or parts. Failures are logged.
	 */
	private void removeContent(Collection<? extends ContentImpl<?>> contents)
	{
		for (ContentImpl<?> content : contents)
		{
			File root = content.getRoot();
			if (root != null)
			{
				_fileUtils.recursiveDelete(root, null);
			}

			try
			{
				content.unpersist();
			}
			catch (SQLException e)
			{
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to remove [%s] from the database", content);
			}
		}
	}

	/**
	 * Saves this Folio, then its Sections (which save their parts) and its other parts.
	 */
	@Override
	public void persist() throws SQLException
	{
		super.persist();

		for (ContentImpl<?> content : copySectionsAndParts())
		{
			content.persist();
		}
	}

	/**
	 * The Sections and other parts, copied under the read lock.
	 */
	private List<ContentImpl<?>> copySectionsAndParts()
	{
		List<ContentImpl<?>> contents = new ArrayList<ContentImpl<?>>();
		_readLock.lock();
		try
		{
			contents.addAll(_getSections().values());
			contents.addAll(_getPartsMap().values());
		}
		finally
		{
			_readLock.unlock();
		}
		return contents;
	}

	/**
	 * Removes this Folio from the database together with its Sections and parts, and deletes their
	 * files.
	 */
	@Override
	public void unpersist() throws SQLException
	{
		removeContent(copySectionsAndParts());

		File root = getRoot();
		if (root != null)
		{
			_fileUtils.recursiveDelete(root, null);
		}
		super.unpersist();
	}

	public ScrollPosition getScrollPosition()
	{
		_readLock.lock();
		try
		{
			return _scrollPosition;
		}
		finally
		{
			_readLock.unlock();
		}
	}

	/**
	 * Sets the position and dispatches the old and new positions with the sender. Unless forced,
	 * a position with the same values as the current one is ignored.
	 */
	public void setScrollPosition(ScrollPosition position, Object sender, boolean force)
	{
		ScrollPosition oldPosition;
		_writeLock.lock();
		try
		{
			oldPosition = _scrollPosition;
			if (!force && ScrollPosition.haveSameValues(oldPosition, position))
			{
				return;
			}
			_scrollPosition = position;
		}
		finally
		{
			_writeLock.unlock();
		}

		_scrollPositionChangedSignal.dispatch(new ChangeSignalMessage<ScrollPosition>(oldPosition, position, sender));
	}

	/**
	 * null until postConstruct has run.
	 */
	public Signal<ChangeSignalMessage<ScrollPosition>> getScrollPositionChangedSignal()
	{
		return _scrollPositionChangedSignal;
	}

	public void setViewable(ModificationKey key, boolean value)
	{
		if (!validateKey(key))
		{
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
		_writeLock.lock();
		try
		{
			Queue<Object> calculatedProperties = getCalculatedPropertyValues();
			_isViewable = update(changes, "isViewable", _isViewable, value);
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
	}

	public void setDownloadEntitlementType(ModificationKey key, String downloadEntitlementType)
	{
		if (!validateKey(key))
		{
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		_writeLock.lock();
		try
		{
			if (!Objects.equal(_downloadEntitlementType, downloadEntitlementType))
			{
				_downloadEntitlementType = downloadEntitlementType;
				_persisted.set(false);
			}
		}
		finally
		{
			_writeLock.unlock();
		}
	}

	public void setScaleHtmlArticlesToFillDimension(Dimension dimension)
	{
		_scaleHtmlArticlesToFillDimension = dimension;
	}

	/**
	 * A paid folio can be downloaded only once the reader is entitled to it.
	 */
	@Override
	public boolean canDownload()
	{
		return super.canDownload() && (isFree() || !Strings.isNullOrEmpty(getEntitlementType()));
	}

	/**
	 * True for a paid folio with a product id that is neither installed nor entitled, while no
	 * state changing operation runs.
	 */
	public boolean canPurchase()
	{
		boolean canPurchase = isNewStateChangingOperationAllowed();
		_readLock.lock();
		try
		{
			return canPurchase && !_isInstalled && !_isFree && Strings.isNullOrEmpty(_entitlementType)
					&& !Strings.isNullOrEmpty(_productId);
		}
		finally
		{
			_readLock.unlock();
		}
	}

	/**
	 * Adds canPurchase to the calculated values of ContentImpl.
	 */
	@Override
	protected Queue<Object> getCalculatedPropertyValues()
	{
		Queue<Object> values = super.getCalculatedPropertyValues();
		values.add(canPurchase());
		return values;
	}

	@Override
	protected List<PropertyChange<Folio>> getCalculatedChanges(Queue<Object> oldValues)
	{
		List<PropertyChange<Folio>> changes = super.getCalculatedChanges(oldValues);
		Object oldPurchase = oldValues.remove();
		if (((Boolean) oldPurchase).booleanValue() != canPurchase())
		{
			changes.add(new PropertyChange<Folio>(this, "canPurchase", oldPurchase, canPurchase()));
		}
		return changes;
	}

	/**
	 * True while a download or update of this folio is the state changing operation.
	 */
	public boolean isDownloading()
	{
		return getCurrentStateChangingOperation() instanceof BaseFolioDownload;
	}

	/**
	 * False if the folio targets a newer viewer than this one.
	 */
	public boolean isCompatible()
	{
		Version targetViewerVersion = _targetViewerVersion;
		return targetViewerVersion == null || targetViewerVersion.compareTo(MainApplication.VIEWER_VERSION) <= 0;
	}

	/**
	 * Stage folios are the ones with a subpath.
	 */
	public boolean isStage()
	{
		return !Strings.isNullOrEmpty(_subpath);
	}

	public String getId()
	{
		return _id;
	}

	public Version getFormatVersion()
	{
		return _formatVersion;
	}

	public Version getTargetViewerVersion()
	{
		return _targetViewerVersion;
	}

	@Override
	public long getDownloadSize()
	{
		return _downloadSize;
	}

	public SupportedOrientations getSupportedOrientations()
	{
		return _orientation;
	}

	public boolean isRightBinding()
	{
		return _isRightBinding;
	}

	public TargetDimension getTargetDimensions()
	{
		return _targetDimensions;
	}

	public Date getDate()
	{
		return _date;
	}

	public String getMagazineTitle()
	{
		return _magazineTitle;
	}

	public String getFolioNumber()
	{
		return _folioNumber;
	}

	public String getDescription()
	{
		return _description;
	}

	public String getStoreDescription()
	{
		return _storeDescription;
	}

	public String getFilter()
	{
		return _filter;
	}

	public String getProductId()
	{
		return _productId;
	}

	public boolean isFree()
	{
		return _isFree;
	}

	public int getLandscapePreviewVersion()
	{
		return _landscapePreviewVersion;
	}

	public int getPortraitPreviewVersion()
	{
		return _portraitPreviewVersion;
	}

	public String getIssueId()
	{
		return _issueId;
	}

	public String getPrice()
	{
		return _price;
	}

	public String getPriceAmountMicros()
	{
		return _priceAmountMicros;
	}

	public String getPriceCurrencyCode()
	{
		return _priceCurrencyCode;
	}

	public String getEntitlementType()
	{
		return _entitlementType;
	}

	public String getDownloadEntitlementType()
	{
		return _downloadEntitlementType;
	}

	public String getSubscriberId()
	{
		return _subscriberId;
	}

	public String getSubscriberType()
	{
		return _subscriberType;
	}

	public boolean isViewable()
	{
		return _isViewable;
	}

	/**
	 * Either this Folio's own key or the LibraryModel's key is accepted.
	 */
	@Override
	public boolean validateKey(final ModificationKey key)
	{
		return super.validateKey(key) || _libraryModel.validateKey(key);
	}

	@Override
	protected Dao<Folio, String> getInternalDao() throws SQLException
	{
		return getDao();
	}

	public static Dao<Folio, String> getDao() throws SQLException
	{
		if (_dao == null)
		{
			// Requires _persistenceManager to have been set by static injection first.
			_dao = _persistenceManager.createDao(Folio.class);
		}
		return _dao;
	}

	@Override
	public String toString()
	{
		return "[Folio " + _id + "]";
	}
}
