package fr.evtara.journal.model;

import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import fr.evtara.journal.foliomodel.LayoutType;
import fr.evtara.journal.foliomodel.SupportedOrientations;
import fr.evtara.journal.foliomodel.TargetDimension;
import fr.evtara.journal.foliomodel.Tile;
import fr.evtara.journal.model.vo.ArticleDescriptor;
import fr.evtara.journal.persistence.PersistenceManager;
import fr.evtara.journal.signal.ChangeSignalMessage;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import javax.inject.Inject;

/**
 * An article of a Folio. The fields stored here come from the folio manifest; the tiles and
 * layout policies come from the article's own manifest, read by ArticleParse each time the folio
 * is opened, after which isArticleManifestLoaded is true.
 */
@DatabaseTable
public class Article extends FolioPart<Article>
{
	@Inject
	static PersistenceManager _persistenceManager;

	/**
	 * Created on the first getDao() call and reused afterwards.
	 */
	static Dao<Article, String> _dao = null;

	/**
	 * Where the reader is within this article. Starts at ScrollPosition.BEGINNING.
	 */
	@DatabaseField(columnName = "articleScrollPosition", dataType = DataType.SERIALIZABLE)
	private ScrollPosition _scrollPosition = ScrollPosition.BEGINNING;

	@DatabaseField(columnName = "orientations")
	private SupportedOrientations _orientations = null;

	@DatabaseField(columnName = "title")
	private String _title = null;

	@DatabaseField(columnName = "description", dataType = DataType.LONG_STRING)
	private String _description = null;

	@DatabaseField(columnName = "author")
	private String _author = null;

	@DatabaseField(columnName = "kicker")
	private String _kicker = null;

	@DatabaseField(columnName = "isAdvertisement")
	private boolean _isAdvertisement = false;

	@DatabaseField(columnName = "hideFromToc")
	private boolean _hideFromToc = false;

	/**
	 * -1 means unknown; FolioViewUtils then counts the tiles.
	 */
	@DatabaseField(columnName = "portraitPages")
	private int _portraitPages = -1;

	@DatabaseField(columnName = "landscapePages")
	private int _landscapePages = -1;

	@DatabaseField(columnName = "portraitSmoothScrolling")
	private boolean _isPortraitSmoothscrolling = false;

	@DatabaseField(columnName = "landscapeSmoothScrolling")
	private boolean _isLandscapeSmoothscrolling = false;

	@DatabaseField(columnName = "targetDimensions", dataType = DataType.SERIALIZABLE)
	private TargetDimension _targetDimensions = null;

	/**
	 * The table of contents thumbnail, as a Uri string.
	 */
	@DatabaseField(columnName = "tocThumbnail")
	private String _tocThumbnail = null;

	/**
	 * The position of this article in its Folio, from 0. -1 until known.
	 */
	@DatabaseField(columnName = "index")
	private int _index = -1;

	@DatabaseField(columnName = "isTrustedContent")
	private boolean _isTrustedContent = false;

	/**
	 * One bit per page, set once the page was viewed; kept for the analytics.
	 */
	@DatabaseField(columnName = "pagesViewed", dataType = DataType.SERIALIZABLE)
	private BitSet _pagesViewed = new BitSet();

	private List<Tile> _portraitTiles = null;
	private List<Tile> _landscapeTiles = null;
	private LayoutType _portraitLayoutPolicy = null;
	private LayoutType _landscapeLayoutPolicy = null;
	private boolean _isArticleManifestLoaded = false;

	/**
	 * Anchor to show when the article content is next displayed. Consumed by
	 * getAndResetNamedAnchor.
	 */
	private String _namedAnchor = null;

	/**
	 * Created in postConstruct() and null until then.
	 */
	private SignalFactory.SignalImpl<ChangeSignalMessage<ScrollPosition>> _scrollPositionChangedSignal;

	/**
	 * Empty constructor for ORMLite (DO NOT USE).
	 */
	Article()
	{
	}

	/**
	 * Constructor for new Articles (NOT FOR ORMLITE USE); FolioFactory injects and post constructs.
	 */
	Article(ArticleDescriptor descriptor, Folio folio)
	{
		super(folio);
		applyDescriptor(descriptor, new ArrayList<PropertyChange<Article>>());
	}

	@Override
	public void postConstruct()
	{
		addToCache(Article.class);
		super.postConstruct();
		_scrollPositionChangedSignal = _signalFactory.createSignal();
	}

	/**
	 * Besides the FolioPart fields, a descriptor with tiles (the article manifest) marks the
	 * manifest as loaded.
	 */
	@Override
	protected void applyDescriptor(ArticleDescriptor descriptor, List<PropertyChange<Article>> changes)
	{
		super.applyDescriptor(descriptor, changes);
		_orientations = update(changes, "orientations", _orientations, descriptor.orientations);
		_title = update(changes, "title", _title, descriptor.title);
		_description = update(changes, "description", _description, descriptor.description);
		_author = update(changes, "author", _author, descriptor.author);
		_kicker = update(changes, "kicker", _kicker, descriptor.kicker);
		_isAdvertisement = update(changes, "isAdvertisement", _isAdvertisement, descriptor.isAdvertisement);
		_hideFromToc = update(changes, "hideFromToc", _hideFromToc, descriptor.hideFromToc);
		_portraitPages = update(changes, "portraitPages", _portraitPages, descriptor.portraitPages);
		_landscapePages = update(changes, "landscapePages", _landscapePages, descriptor.landscapePages);
		_isPortraitSmoothscrolling = update(changes, "isPortraitSmoothscrolling", _isPortraitSmoothscrolling,
				descriptor.isPortraitSmoothscrolling);
		_isLandscapeSmoothscrolling = update(changes, "isLandscapeSmoothscrolling", _isLandscapeSmoothscrolling,
				descriptor.isLandscapeSmoothscrolling);
		_targetDimensions = update(changes, "targetDimensions", _targetDimensions, descriptor.targetDimensions);
		_tocThumbnail = update(changes, "tocThumbnail", _tocThumbnail, descriptor.tocThumbnail);
		_index = update(changes, "index", _index, descriptor.index);
		_isTrustedContent = update(changes, "isTrustedContent", _isTrustedContent, descriptor.isTrustedContent);
		_portraitLayoutPolicy = update(changes, "portraitLayoutPolicy", _portraitLayoutPolicy,
				descriptor.portraitLayoutPolicy);
		_landscapeLayoutPolicy = update(changes, "landscapeLayoutPolicy", _landscapeLayoutPolicy,
				descriptor.landscapeLayoutPolicy);

		if (descriptor.portraitTiles != null || descriptor.landscapeTiles != null)
		{
			_portraitTiles = descriptor.portraitTiles;
			_landscapeTiles = descriptor.landscapeTiles;
			_isArticleManifestLoaded = update(changes, "isArticleManifestLoaded", _isArticleManifestLoaded, true);
		}
	}

	@Override
	protected void fillDescriptor(ArticleDescriptor descriptor)
	{
		super.fillDescriptor(descriptor);
		descriptor.orientations = _orientations;
		descriptor.title = _title;
		descriptor.description = _description;
		descriptor.author = _author;
		descriptor.kicker = _kicker;
		descriptor.isAdvertisement = _isAdvertisement;
		descriptor.hideFromToc = _hideFromToc;
		descriptor.portraitPages = _portraitPages;
		descriptor.landscapePages = _landscapePages;
		descriptor.isPortraitSmoothscrolling = _isPortraitSmoothscrolling;
		descriptor.isLandscapeSmoothscrolling = _isLandscapeSmoothscrolling;
		descriptor.targetDimensions = _targetDimensions;
		descriptor.tocThumbnail = _tocThumbnail;
		descriptor.index = _index;
		descriptor.isTrustedContent = _isTrustedContent;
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
			_persisted.set(false);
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

	public int getIndex()
	{
		_readLock.lock();
		try
		{
			return _index;
		}
		finally
		{
			_readLock.unlock();
		}
	}

	public SupportedOrientations getOrientations()
	{
		return _orientations;
	}

	public String getTitle()
	{
		return _title;
	}

	public String getDescription()
	{
		return _description;
	}

	public String getAuthor()
	{
		return _author;
	}

	public String getKicker()
	{
		return _kicker;
	}

	public boolean isAdvertisement()
	{
		return _isAdvertisement;
	}

	public boolean hideFromToc()
	{
		return _hideFromToc;
	}

	public int getPortraitPages()
	{
		return _portraitPages;
	}

	public int getLandscapePages()
	{
		return _landscapePages;
	}

	public boolean isPortraitSmoothscrolling()
	{
		return _isPortraitSmoothscrolling;
	}

	public boolean isLandscapeSmoothscrolling()
	{
		return _isLandscapeSmoothscrolling;
	}

	public TargetDimension getTargetDimensions()
	{
		return _targetDimensions;
	}

	/**
	 * The thumbnail Uri, or null if the article has none.
	 */
	public Uri getTocThumbnail()
	{
		String tocThumbnail = _tocThumbnail;
		return tocThumbnail == null ? null : Uri.parse(tocThumbnail);
	}

	public boolean isTrustedContent()
	{
		return _isTrustedContent;
	}

	public List<Tile> getPortraitTiles()
	{
		return _portraitTiles;
	}

	public List<Tile> getLandscapeTiles()
	{
		return _landscapeTiles;
	}

	public LayoutType getPortraitLayoutPolicy()
	{
		return _portraitLayoutPolicy;
	}

	public LayoutType getLandscapeLayoutPolicy()
	{
		return _landscapeLayoutPolicy;
	}

	public boolean isArticleManifestLoaded()
	{
		return _isArticleManifestLoaded;
	}

	/**
	 * The bits of the pages viewed. Callers set bits in it directly and then call
	 * pagesViewedWasModified.
	 */
	public BitSet getPagesViewed()
	{
		return _pagesViewed;
	}

	/**
	 * Marks the article as changed so the next persist stores the pages viewed.
	 */
	public void pagesViewedWasModified()
	{
		_persisted.set(false);
	}

	/**
	 * Dispatches a namedAnchor change, so that a page already shown can move to the anchor.
	 */
	public void setNamedAnchor(String namedAnchor)
	{
		synchronized (this)
		{
			_namedAnchor = namedAnchor;
		}
		_changedSignal.dispatch(PropertyChange.<Article>createList(this, "namedAnchor", null, namedAnchor));
	}

	/**
	 * Returns the anchor set last and clears it, so it is applied once.
	 */
	public synchronized String getAndResetNamedAnchor()
	{
		String namedAnchor = _namedAnchor;
		_namedAnchor = null;
		return namedAnchor;
	}

	@Override
	protected Dao<Article, String> getInternalDao() throws SQLException
	{
		return getDao();
	}

	public static Dao<Article, String> getDao() throws SQLException
	{
		if (_dao == null)
		{
			// Requires _persistenceManager to have been set by static injection first.
			_dao = _persistenceManager.createDao(Article.class);
		}
		return _dao;
	}

	@Override
	public String toString()
	{
		return "[Article " + getId() + "]";
	}
}
