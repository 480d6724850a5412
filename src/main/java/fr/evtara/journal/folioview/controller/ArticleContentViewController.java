package fr.evtara.journal.folioview.controller;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.analytics.AnalyticsFolioController;
import fr.evtara.journal.content.ContentFactory;
import fr.evtara.journal.content.HtmlAssetView;
import fr.evtara.journal.content.IContent;
import fr.evtara.journal.content.MemoryManager;
import fr.evtara.journal.content.OnImmediateScreenChangeListener;
import fr.evtara.journal.content.delegates.IContentLifecycle;
import fr.evtara.journal.content.overlays.IOverlayDataStore;
import fr.evtara.journal.content.overlays.OverlayDataStore;
import fr.evtara.journal.content.overlays.OverlayFactory;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.foliomodel.LayoutType;
import fr.evtara.journal.foliomodel.Overlay;
import fr.evtara.journal.foliomodel.Tile;
import fr.evtara.journal.folioview.view.ScrollView2D;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Orientation;
import fr.evtara.journal.model.PropertyChange;
import fr.evtara.journal.model.ScrollPosition;
import fr.evtara.journal.signal.ChangeSignalMessage;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.utils.concurrent.ThreadUtils;
import fr.evtara.journal.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * Shows the pages of one article in a ScrollView2D. Each page is the content of a tile, made by the
 * ContentFactory, with the overlays of the tile on top, made by the OverlayFactory; a page is built
 * the first time it is needed. The folio's lifecycle windows are spread over the pages around the
 * article's current page: across for a horizontal article, up and down for a vertical one. The
 * article's scroll position follows the scroll view and the scroll view follows it.
 */
public class ArticleContentViewController implements ScrollView2D.ScrollListener {

	private static final float MAX_ZOOM = 4f;

	@Inject ViewFactory _viewFactory;
	@Inject ContentFactory _contentFactory;
	@Inject OverlayFactory _overlayFactory;
	@Inject FolioViewUtils _folioViewUtils;
	@Inject MemoryManager _memoryManager;
	@Inject ThreadUtils _threadUtils;
	@Inject AnalyticsFolioController _analyticsFolioController;

	private final Article _article;
	private final Context _context;
	private final Dimension _scaleHtmlArticlesToFillDimension;
	private final ScrollView2D _scrollView;
	private final IOverlayDataStore _overlayDataStore = new OverlayDataStore();

	private List<Tile> _tiles;
	private boolean _horizontal;
	/**
	 * Html pages are laid out at the fill dimension instead of their own bounds.
	 */
	private boolean _fillHtml;
	private int _distanceFromFocusArticle;
	private boolean _visibleToUser;
	private boolean _enabled = true;

	/**
	 * The built pages by index: the tile content, if any, then the overlays.
	 */
	private final SparseArray<List<IContent>> _pages = new SparseArray<>();
	/**
	 * The page each window location of the current lifecycle update falls on.
	 */
	private final Map<WindowLocation, Integer> _pageAtLocation = new EnumMap<>(WindowLocation.class);
	/**
	 * Pages given a lifecycle state since they last left the windows.
	 */
	private final Set<Integer> _pagesWithLifecycle = new HashSet<>();
	/**
	 * Content told it entered the screen and not yet that it left.
	 */
	private final Set<IContent> _immediateContent = new HashSet<>();
	private int _focusPage = -1;

	private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _positionChangedHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {
		@Override
		public void onDispatch(ChangeSignalMessage<ScrollPosition> msg) {
			ScrollPosition newPosition = msg.getNewValue();
			boolean reset = newPosition.getOptions() == ScrollPosition.ScrollPositionOptions.FORCE_RESET_SCALE_AND_UPDATE_LIFECYCLE;
			// Positions set by this controller come from the scroll view, which is already there.
			if (msg.getSender() != ArticleContentViewController.this) {
				if (reset) {
					_scrollView.setScaleToDefault();
				}
				_scrollView.finishAnimation();
				scrollToArticlePosition();
			}
			ScrollPosition oldPosition = msg.getOldValue();
			if (reset || oldPosition == null || oldPosition.getFocusIndex() != newPosition.getFocusIndex()) {
				updateFocus();
				updateAnalytics();
				_memoryManager.onLifecycleWindowsInvalidated();
			}
			updateImmediateScreen();
		}
	};

	private final Runnable _navToNamedAnchorRunnable = new Runnable() {
		@Override
		public void run() {
			navToNamedAnchor();
		}
	};

	private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler = new Signal.Handler<List<PropertyChange<Article>>>() {
		@Override
		public void onDispatch(List<PropertyChange<Article>> changes) {
			for (PropertyChange<Article> change : changes) {
				if ("namedAnchor".equals(change.getPropertyName())) {
					_threadUtils.runOnUiThread(_navToNamedAnchorRunnable);
					break;
				}
			}
		}
	};

	/**
	 * This is used only inside this package. Requires the article's tiles for the current
	 * orientation.
	 */
	ArticleContentViewController(Article article, Context context, int distanceFromFocusArticle, boolean visibleToUser,
			float scale, Dimension scaleHtmlArticlesToFillDimension) {
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_article = article;
		_context = context;
		_distanceFromFocusArticle = distanceFromFocusArticle;
		_visibleToUser = visibleToUser;
		_scaleHtmlArticlesToFillDimension = scaleHtmlArticlesToFillDimension;

		_scrollView = _viewFactory.createScrollView(context);
		// Moves beyond the article's edges go on to the folio.
		_scrollView.setHorizontalOverscrollType(ScrollView2D.OverscrollType.NONE);
		_scrollView.setVerticalOverscrollType(ScrollView2D.OverscrollType.NONE);
		layoutArticle();
		scrollToArticlePosition();
		_scrollView.addScrollListener(this);
		addSignalHandlers();

		updateFocus();
		updateAnalytics();
		updateImmediateScreen();
	}

	private void addSignalHandlers() {
		_article.getScrollPositionChangedSignal().add(_positionChangedHandler);
		_article.getChangedSignal().add(_changeHandler);
	}

	private void removeSignalHandlers() {
		_article.getScrollPositionChangedSignal().remove(_positionChangedHandler);
		_article.getChangedSignal().remove(_changeHandler);
	}

	/**
	 * Sizes the scroll view for the article's tiles in the current orientation. An article that is
	 * not html is fitted into the fill dimension, when there is one.
	 */
	private void layoutArticle() {
		_tiles = _folioViewUtils.getCurrentArticleTiles(_article);
		_horizontal = _folioViewUtils.getCurrentArticleLayoutPolicy(_article) == LayoutType.HORIZONTAL;
		boolean html = _folioViewUtils.isCurrentArticleHTML(_article);
		Dimension fill = _scaleHtmlArticlesToFillDimension;
		_fillHtml = fill != null && html;

		Dimension page = _fillHtml ? fill : _folioViewUtils.getCurrentArticleDimensions(_article);
		Dimension viewport = fill != null ? fill : _folioViewUtils.getCurrentFolioDimensions(_article.getFolio());
		float scale = (fill == null || _fillHtml) ? 1 : Math.min((float) fill.width / page.width, (float) fill.height / page.height);

		Rect extent = new Rect();
		for (int i = 0; i < _tiles.size(); i++) {
			extent.union(getPageRect(i));
		}
		ScrollView2D.SnappingType snapping = _horizontal ? ScrollView2D.SnappingType.HORIZONTAL_ONLY
				: _folioViewUtils.isCurrentArticleSmoothscrolling(_article) ? ScrollView2D.SnappingType.NONE
				: ScrollView2D.SnappingType.VERTICAL_ONLY;

		_scrollView.setScalingFactor(scale, scale, new Rect(0, 0, viewport.width, viewport.height), true);
		// Html content zooms itself.
		_scrollView.setScalingLimits(scale, html ? scale : scale * MAX_ZOOM, scale, true);
		_scrollView.setScalingEnabled(!html);
		_scrollView.setDimensionsOfScrollableContent(snapping, page.width, (float) extent.right / page.width,
				page.height, (float) extent.bottom / page.height);
	}

	private Rect getPageRect(int index) {
		if (!_fillHtml) {
			return _tiles.get(index).bounds;
		}
		Dimension fill = _scaleHtmlArticlesToFillDimension;
		return _horizontal ? new Rect(index * fill.width, 0, (index + 1) * fill.width, fill.height)
				: new Rect(0, index * fill.height, fill.width, (index + 1) * fill.height);
	}

	/**
	 * The page at the given position along the article's axis.
	 */
	private int getPageAt(int position) {
		for (int i = 0; i < _tiles.size(); i++) {
			Rect rect = getPageRect(i);
			if (position < (_horizontal ? rect.right : rect.bottom)) {
				return i;
			}
		}
		return _tiles.size() - 1;
	}

	private int clampPage(int index) {
		return Math.max(0, Math.min(_tiles.size() - 1, index));
	}

	private int getCurrentPage() {
		ScrollPosition position = _article.getScrollPosition();
		return clampPage(position == null ? 0 : position.getFocusIndex());
	}

	/**
	 * Returns the page, building it on first use.
	 */
	private List<IContent> getPage(int index) {
		List<IContent> page = _pages.get(index);
		if (page == null) {
			page = new ArrayList<>();
			Tile tile = _tiles.get(index);
			addContent(page, _contentFactory.contentForTile(_article, tile, _context), getPageRect(index));

			Orientation orientation = _folioViewUtils.getArticleOrientation(_article);
			for (Overlay overlay : tile.overlays) {
				addContent(page, _overlayFactory.contentForOverlay(_context, _article, overlay, _overlayDataStore, orientation),
						_folioViewUtils.getCurrentOverlayBounds(overlay, orientation));
			}
			_pages.put(index, page);
		}
		return page;
	}

	private void addContent(List<IContent> page, IContent content, Rect bounds) {
		if (content != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bounds.width(), bounds.height());
			params.leftMargin = bounds.left;
			params.topMargin = bounds.top;
			_scrollView.addView(content.getView(), params);
			page.add(content);
		}
	}

	/**
	 * Ends the lifecycle of every built page and drops it.
	 */
	private void removePages() {
		for (IContent content : _immediateContent) {
			if (content instanceof OnImmediateScreenChangeListener) {
				((OnImmediateScreenChangeListener) content).onImmediateScreenExit();
			}
		}
		_immediateContent.clear();
		for (int i = 0; i < _pages.size(); i++) {
			for (IContent content : _pages.valueAt(i)) {
				if (_pages.keyAt(i) == _focusPage) {
					content.getLifecycleDelegate().onUnfocus();
				}
				content.getLifecycleDelegate().onExitFar();
				_scrollView.getContentView().removeView(content.getView());
			}
		}
		_pages.clear();
		_pageAtLocation.clear();
		_pagesWithLifecycle.clear();
		_focusPage = -1;
	}

	private void scrollToArticlePosition() {
		ScrollPosition position = _article.getScrollPosition();
		if (position != null) {
			Rect page = getPageRect(clampPage(position.getFocusIndex()));
			int offset = _fillHtml ? (_horizontal ? page.left : page.top) : position.getOffset();
			_scrollView.scrollToScaledPosition(_horizontal ? offset : 0, _horizontal ? 0 : offset);
		}
	}

	/**
	 * Updates the article's scroll position as the user scrolls. The focus moves to another page
	 * only once both edges of the viewport have passed it.
	 */
	@Override
	public void onScrollChanged(View view, int left, int top, int oldl, int oldt) {
		if (_enabled) {
			Rect visible = new Rect();
			_scrollView.getVisibleContentRect(visible);
			int first = getPageAt(_horizontal ? visible.left : visible.top);
			int last = getPageAt((_horizontal ? visible.right : visible.bottom) - 1);
			int focus = getCurrentPage();
			if (first >= focus && last > focus) {
				focus = first;
			} else if (first < focus && last <= focus) {
				focus = last;
			}
			_article.setScrollPosition(new ScrollPosition(_horizontal ? left : top, first, last, focus), this, false);
		}
	}

	/**
	 * The content of the current page has the focus while the article is the focus article.
	 */
	private void updateFocus() {
		int focusPage = (_enabled && _distanceFromFocusArticle == 0) ? getCurrentPage() : -1;
		if (focusPage != _focusPage) {
			if (_focusPage >= 0 && _pages.get(_focusPage) != null) {
				for (IContent content : _pages.get(_focusPage)) {
					content.getLifecycleDelegate().onUnfocus();
				}
			}
			_focusPage = focusPage;
			if (focusPage >= 0) {
				for (IContent content : getPage(focusPage)) {
					content.getLifecycleDelegate().onFocus();
				}
			}
		}
	}

	private void updateAnalytics() {
		if (_enabled && _distanceFromFocusArticle == 0) {
			List<IContent> page = getPage(getCurrentPage());
			_analyticsFolioController.updateAnalyticsContentInformation(_article, _folioViewUtils.isCurrentArticleHTML(_article),
					page.isEmpty() ? null : page.get(0));
		}
	}

	/**
	 * Tells the content of the visible pages that it entered the screen while the article is
	 * immediately visible, and the content that is no longer so that it left.
	 */
	private void updateImmediateScreen() {
		Set<IContent> visible = new HashSet<>();
		ScrollPosition position = _article.getScrollPosition();
		if (_enabled && _visibleToUser && position != null) {
			for (int i = clampPage(position.getFirstIndex()); i <= clampPage(position.getLastIndex()); i++) {
				visible.addAll(getPage(i));
			}
		}
		for (IContent content : _immediateContent) {
			if (!visible.contains(content) && content instanceof OnImmediateScreenChangeListener) {
				((OnImmediateScreenChangeListener) content).onImmediateScreenExit();
			}
		}
		for (IContent content : visible) {
			if (!_immediateContent.contains(content) && content instanceof OnImmediateScreenChangeListener) {
				((OnImmediateScreenChangeListener) content).onImmediateScreenEnter();
			}
		}
		_immediateContent.clear();
		_immediateContent.addAll(visible);
	}

	/**
	 * Sends a named anchor set on the article to its html pages. Without a built html page the
	 * anchor stays on the article, for the page to load with.
	 */
	private void navToNamedAnchor() {
		List<HtmlAssetView> htmlViews = new ArrayList<>();
		for (int i = 0; i < _pages.size(); i++) {
			for (IContent content : _pages.valueAt(i)) {
				if (content instanceof HtmlAssetView) {
					htmlViews.add((HtmlAssetView) content);
				}
			}
		}
		if (!htmlViews.isEmpty()) {
			String anchor = _article.getAndResetNamedAnchor();
			if (anchor != null) {
				for (HtmlAssetView htmlView : htmlViews) {
					htmlView.navToNamedAnchor(anchor);
				}
			}
		}
	}

	/**
	 * Rebuilds the pages after the article's content changed.
	 */
	void updateContent() {
		removePages();
		layoutArticle();
		scrollToArticlePosition();
		updateFocus();
		updateAnalytics();
		updateImmediateScreen();
	}

	View getView() {
		return _scrollView;
	}

	void removeContentAndDisableController() {
		_enabled = false;
		removeSignalHandlers();
		removePages();
	}

	void enableController() {
		_enabled = true;
		addSignalHandlers();
		scrollToArticlePosition();
		updateFocus();
		updateAnalytics();
		updateImmediateScreen();
	}

	void setDistanceFromFocusArticle(int distanceFromFocusArticle, boolean visibleToUser) {
		_distanceFromFocusArticle = distanceFromFocusArticle;
		_visibleToUser = visibleToUser;
		updateFocus();
		updateAnalytics();
		updateImmediateScreen();
	}

	void setImmediateVisibility(boolean visibleToUser) {
		_visibleToUser = visibleToUser;
		updateImmediateScreen();
	}

	/**
	 * Pages that left the windows since the last update are unloaded.
	 */
	void onLifecycleUpdateStarting() {
		for (Iterator<Integer> it = _pagesWithLifecycle.iterator(); it.hasNext();) {
			int page = it.next();
			if (!_pageAtLocation.containsValue(page)) {
				for (IContent content : getPage(page)) {
					content.getLifecycleDelegate().onOutside();
				}
				it.remove();
			}
		}
	}

	/**
	 * Places the article's current page at the center of the window and consumes the locations
	 * that its other pages take: those across for a horizontal article, those up and down for a
	 * vertical one.
	 */
	void updateWindowSize(WindowSize windowSize) {
		int page = getCurrentPage();
		int[] range = new int[2];
		WindowLocation center = windowSize.getCenterLocation();
		if (_horizontal) {
			windowSize.unconsumeAroundHorizontalSlice(range, page, 0, _tiles.size() - 1);
		} else {
			windowSize.unconsumeAroundVerticalSlice(range, page, 0, _tiles.size() - 1);
		}
		_pageAtLocation.clear();
		for (WindowLocation location : WindowLocation.values()) {
			if (windowSize.get(location)) {
				_pageAtLocation.put(location, page + location.getDistanceFromInView() - center.getDistanceFromInView());
			}
		}
	}

	/**
	 * Adds the memory the page at the location needs in the location's state. Returns false once
	 * the memory budget is exceeded.
	 */
	boolean addMemoryEstimate(WindowLocation location) {
		Integer page = _pageAtLocation.get(location);
		if (page != null) {
			for (IContent content : getPage(page)) {
				if (!_memoryManager.addContent(content, location, location.getLifecycleState())) {
					return false;
				}
			}
		}
		return true;
	}

	void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState lifecycleState) {
		Integer page = _pageAtLocation.get(location);
		if (page == null) {
			return;
		}
		_pagesWithLifecycle.add(page);
		DpsLog.v(DpsLogCategory.CONTENT_LIFECYCLE, "Article %s page %d: %s at %s", _article.getId(), page, lifecycleState, location);
		for (IContent content : getPage(page)) {
			IContentLifecycle lifecycle = content.getLifecycleDelegate();
			if (lifecycle.getLifecycleState() != lifecycleState) {
				switch (lifecycleState) {
					case IN_VIEW:
						lifecycle.onInView();
						break;
					case NEAR:
						lifecycle.onNear(location.getSubPriorityWithinWindow(), location);
						break;
					case FAR:
						lifecycle.onFar(location.getSubPriorityWithinWindow(), location);
						break;
					case OUTSIDE:
						lifecycle.onOutside();
						break;
					case EXIT_FAR:
						lifecycle.onExitFar();
						break;
				}
			}
		}
	}

	void setContentScaleToDefault() {
		_scrollView.setScaleToDefault();
	}
}
