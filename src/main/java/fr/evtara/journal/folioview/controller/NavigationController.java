/*
 * Moves the reader through a folio of articles, both at folio level (which article) and at article
 * level (which tile or page), in response to direct calls and to navto, goto and web URIs.
 * setCurrentFolio has to come first: it stores the shared folio and builds its back-stack manager,
 * and every method that calls verifyInitialized throws until then. A folio position is a
 * ScrollPosition at article index times folio width, and an article position is the left or top
 * edge of a tile from FolioViewUtils. In right-binding folios article order runs backward, and
 * horizontal articles in them also count pages backward.
 */
package fr.evtara.journal.folioview.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;

import fr.evtara.journal.InAppBrowserActivity;
import fr.evtara.journal.LibraryActivity;
import fr.evtara.journal.MainApplication;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.foliomodel.LayoutType;
import fr.evtara.journal.foliomodel.Tile;
import fr.evtara.journal.folioview.FolioActivity;
import fr.evtara.journal.folioview.model.FolioViewModel;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.ScrollPosition;
import fr.evtara.journal.model.ScrollPosition.ScrollPositionOptions;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.collection.SignalingList;
import fr.evtara.journal.utils.ExternalIntentHandler;
import fr.evtara.journal.utils.UriUtils;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NavigationController {
	
	/**
	 * Which end of an article to open at; for horizontal articles in right-binding folios, code in
	 * this class swaps FIRST and LAST so reading still starts at the logical first page.
	 */
	public enum ArticleBoundary {FIRST, LAST};
	
	private static final String NAVIGATE_SCHEME = "navto";
	private static final String GOTO_SCHEME = "goto";
	/**
	 * Authority that puts navto into relative mode, where the single path segment is first, last,
	 * next, previous, current, reset or an article number.
	 */
	private static final String PATH_TO_RELATIVE = "relative";
	private static final String PATH_TO_FIRST = "first";
	private static final String PATH_TO_LAST = "last";
	private static final String PATH_TO_NEXT = "next";
	private static final String PATH_TO_PREVIOUS = "previous";
	private static final String PATH_TO_CURRENT = "current";
	private static final String PATH_TO_RESET = "reset";
	/**
	 * Fragment values that step one page from the focused page; they are only honored for the
	 * current qualifier.
	 */
	private static final String NAVTO_NEXT_PAGE = "next";
	private static final String NAVTO_PREV_PAGE = "previous";
	/**
	 * Host and path pairs for goto URIs, matched case-sensitively with compareTo.
	 */
	private static final String GOTO_APPVIEW_HOST = "ApplicationViewState";
	private static final String GOTO_LIBRARY_PATH = "/library";
	private static final String GOTO_FOLIO_NAV_HOST = "FolioNavigation";
	private static final String GOTO_FOLIO_NAV_LAST_VIEW_PATH = "/lastview";
	
	/**
	 * Package-visible so the inject adapter can assign them directly.
	 */
	@Inject
	FolioViewUtils _folioViewUtils;
	@Inject
	FolioViewModel _folioViewModel;
	@Inject
	ViewControllerFactory _controllerFactory;
	@Inject
	ExternalIntentHandler _externalIntentHandler;
	
	private volatile Folio _folio = null;
	private volatile FolioBackStackManager _backStackManager = null;
	
	@Inject
	public NavigationController() {
	}
	
	/**
	 * Each call replaces the back-stack manager with one built for the new folio.
	 */
	public void setCurrentFolio(Folio folio) {
		_folio = folio;
		_backStackManager = _controllerFactory.createBackStackManager(_folio);
	}
	
	public void setArticlePosition(Article article, ArticleBoundary boundary) {
		setArticlePosition(article, boundary, ScrollPositionOptions.NONE);
	}
	
	/**
	 * Uses tile index 0 for FIRST or the last index for LAST, and takes that tile's leading edge
	 * from getOffsetForTileIndex as the scroll offset. An empty tile list yields index 0 or -1,
	 * both out of range, so the offset is -1 and the article keeps its position.
	 */
	public void setArticlePosition(Article article, ArticleBoundary boundary, ScrollPositionOptions options) {
		verifyInitialized();

		if (boundary == null) {
			throw new IllegalArgumentException("boundary argument should not be null.");
		}
		
		if (article == null) {
			throw new IllegalArgumentException("article argument should not be null.");
		}
		
		int tileIndex = 0;
		
		final List<Tile> tiles = _folioViewUtils.getCurrentArticleTiles(article); 

		if (tiles == null) {
			DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Unable to navigate to find tiles for current orientation in article %s.", article.getId());
			return;
		}
		
		if (boundary == ArticleBoundary.LAST) {
			// set initial position to the last tile
			tileIndex = tiles.size()-1;
		}
		
		// now set the initial scrollPosition to the offset of the tile we want to jump to
		int offset = getOffsetForTileIndex(article, tileIndex);
		
		if (offset >= 0) {
			ScrollPosition position = new ScrollPosition(offset, tileIndex, tileIndex, tileIndex);
			position.setOptions(options);
			article.setScrollPosition(position, this, true);
		}
	}

	
	/**
	 * Scrolls an article to a fractional page: the whole part picks the tile and the fraction sets
	 * the distance into it. Negative positions, invalid indices, missing tiles and positions at or
	 * past the tile count are logged and ignored.
	 */
	public void setArticlePosition(final int articleIndex, double pagePosition, boolean honorRightBinding) {
		verifyInitialized();

		if (pagePosition < 0) {
			DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Ignoring request to navigate to page %f in article index %s.", pagePosition, articleIndex);
			return;
		}
		
		if (!isArticleIndexValid(articleIndex)) {
			DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Ignoring request to navigate to invalid article index %s.", articleIndex);
			return;
		}
		
		Article article = _folio.getArticles().get(articleIndex);
		
		final List<Tile> tiles = _folioViewUtils.getCurrentArticleTiles(article);

		if (tiles == null) {
			DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Unable to navigate to find tiles for current orientation in article index %s.", articleIndex);
			return;
		}
		
		if (pagePosition >= tiles.size()) {
			DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Ignoring request to navigate to page %f in article index %s.", pagePosition, articleIndex);
			return;
		}
		
		if (honorRightBinding && (_folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL)) {
			// Mirrors the page for horizontal layouts: with 5 tiles, page 2.25 becomes 5 - 2.25 -
			// 1 = 1.75; the max holds values near the top at 0, so 4.5, which would give -0.5,
			// becomes 0.
			pagePosition = Math.max(0, tiles.size() - pagePosition - 1);
		}
		
		// For 1.75 the tile is 1 and the remainder 0.75, so the offset is 75% of tile 1's width
		// past its left edge (height and top when vertical); the index fields get 1 by truncation.
		final double floorPos = Math.floor(pagePosition);
		final double remainder = pagePosition - floorPos;
		final Rect currentTileBounds = tiles.get((int)floorPos).bounds;
		final int pixelOffsetInTile;
		if (_folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL) {
			pixelOffsetInTile = (int) Math.round(remainder * currentTileBounds.width()) + currentTileBounds.left;
		} else {
			pixelOffsetInTile = (int) Math.round(remainder * currentTileBounds.height()) + currentTileBounds.top;
		}
		ScrollPosition position = new ScrollPosition(pixelOffsetInTile, (int)pagePosition, (int)pagePosition, (int)pagePosition);
		// Always requests FORCE_RESET_SCALE_AND_UPDATE_LIFECYCLE, whatever the caller wants.
		position.setOptions(ScrollPositionOptions.FORCE_RESET_SCALE_AND_UPDATE_LIFECYCLE);
		
		article.setScrollPosition(position, this, true);
	}
	
	/**
	 * RESET_ARTICLE_POSITION also scrolls the target article to its opening tile before the folio
	 * moves.
	 */
	public static enum SetFolioPositionOptions {
		NONE,
		RESET_ARTICLE_POSITION
	};
	
	public void setFolioPosition(Article article) {
		setFolioPosition(article, SetFolioPositionOptions.NONE);
	}

	/**
	 * Looks the article up by id; an unknown id gives -1, which the index overload ignores.
	 * article must be non-null.
	 */
	public void setFolioPosition(Article article, SetFolioPositionOptions options) {
		verifyInitialized();

		int articleIndex = getArticleIndexById(_folio, article.getId());
		
		setFolioPosition(articleIndex, options);
	}
	
	/**
	 * Out-of-range indices, including -1 from a failed lookup or an empty folio, return without
	 * any change.
	 */
	public void setFolioPosition(int articleIndex, SetFolioPositionOptions options) {
		verifyInitialized();

		if (articleIndex < 0 || articleIndex >= _folio.getArticles().size()) {
			return;
		}
		
		Article article = _folio.getArticles().get(articleIndex);
		
		if (options == SetFolioPositionOptions.RESET_ARTICLE_POSITION) {
			ArticleBoundary boundary;
			// Flattened right-binding articles open at their last tile.
			if (isFlattenedAndRightBinding(article)) {
				boundary = ArticleBoundary.LAST;
			} else {
				boundary = ArticleBoundary.FIRST;
			}
			setArticlePosition(article, boundary, ScrollPositionOptions.FORCE_RESET_SCALE_AND_UPDATE_LIFECYCLE);
		}
		
		Dimension dimension = _folioViewUtils.getCurrentFolioDimensions(_folio);
		
		// The folio offset is article index times the current folio width, e.g. width 768 at index
		// 3 gives 2304; the index fills all three index arguments.
		_folio.setScrollPosition(new ScrollPosition(dimension.width * articleIndex, articleIndex, articleIndex, articleIndex), this, true);
	}

	/**
	 * The authority is first looked up as an article id. When it is the relative keyword and there
	 * are path segments, a relative qualifier picks the target instead. URIs with other schemes
	 * are logged and ignored.
	 */
	public void handleNavToUri(Uri uri) {
		verifyInitialized();

		if (!NAVIGATE_SCHEME.equalsIgnoreCase(uri.getScheme())) {
			DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Not a %s: %s", NAVIGATE_SCHEME, uri);
			return;
		}

		String host = uri.getAuthority();
		int requestedArticleIndex = getArticleIndexById(_folio, host);

		List<String> qualifierSegments = uri.getPathSegments();
		String anchor = uri.getFragment();

		// More than one segment is logged and ignored; an authority of relative with no path falls
		// through to the id lookup below.
		if (host.equalsIgnoreCase(PATH_TO_RELATIVE) && qualifierSegments != null && !qualifierSegments.isEmpty()) {

			DpsLog.d(DpsLogCategory.FOLIO_VIEW, "[%s] NAVTO ", uri);
			if (qualifierSegments.size() != 1) {
				DpsLog.w(DpsLogCategory.FOLIO_VIEW, "[%s] NAVTO qualifierSeqments not equals 1", uri, qualifierSegments.size());
			} else {
				String qualifier = qualifierSegments.get(0);
				DpsLog.d(DpsLogCategory.FOLIO_VIEW, "[%s] NAVTO qualifier [%s]", uri, qualifier);
				// The folio focus index, used as the base for next and previous and to skip moves
				// to the article already shown.
				int currentFolioPos = _folio.getScrollPosition().getFocusIndex();
				int tempPos;
				if (qualifier.equalsIgnoreCase(PATH_TO_FIRST)) {
					DpsLog.d(DpsLogCategory.FOLIO_VIEW, "[%s] NAVTO PATH_TO_FIRST [%s]", uri, qualifier);
					// Right-binding folios start at the highest index, so with 10 articles first
					// is index 9 and last is 0. An empty folio gives -1 here, which
					// setFolioPosition rejects.
					if (_folio.isRightBinding()) {
						tempPos = _folio.getArticles().size() -1;
					} else {
						tempPos = 0;
					}
					if (tempPos != currentFolioPos) {
						handleFragments(anchor, tempPos);
						setFolioPosition(tempPos, SetFolioPositionOptions.RESET_ARTICLE_POSITION);
					}
				} else if (qualifier.equalsIgnoreCase(PATH_TO_LAST)) {
					DpsLog.d(DpsLogCategory.FOLIO_VIEW, "[%s] NAVTO PATH_TO_LAST [%s]", uri, qualifier);
					if (_folio.isRightBinding()) {
						tempPos = 0;
					} else {
						tempPos = _folio.getArticles().size() -1;
					}
					if (tempPos != currentFolioPos) {
						handleFragments(anchor, tempPos);
						setFolioPosition(tempPos, SetFolioPositionOptions.RESET_ARTICLE_POSITION);
					}
				} else if (qualifier.equalsIgnoreCase(PATH_TO_NEXT)) {
					DpsLog.d(DpsLogCategory.FOLIO_VIEW, "[%s] NAVTO PATH_TO_NEXT [%s] currentFolioPos [%s]", uri, qualifier, _folio.getScrollPosition().getFocusIndex());
					// Next moves toward lower indices in right-binding folios, e.g. focus 4 goes
					// to 3; stepping past either end fails isArticleIndexValid and does nothing.
					if (_folio.isRightBinding()) {
						tempPos = currentFolioPos - 1;
					} else {
						tempPos = currentFolioPos + 1;
					}

					if (isArticleIndexValid(tempPos) && tempPos != currentFolioPos) {
						handleFragments(anchor, tempPos);
						setFolioPosition(tempPos, SetFolioPositionOptions.RESET_ARTICLE_POSITION);
					}
				} else if (qualifier.equalsIgnoreCase(PATH_TO_PREVIOUS)) {
					DpsLog.d(DpsLogCategory.FOLIO_VIEW, "[%s] NAVTO PATH_TO_PREVIOUS [%s]", uri, qualifier);
					if (_folio.isRightBinding()) {
						tempPos = currentFolioPos + 1;
					} else {
						tempPos = currentFolioPos - 1;
					}
					if (isArticleIndexValid(tempPos) && tempPos != currentFolioPos) {
						handleFragments(anchor, tempPos);
						setFolioPosition(tempPos, SetFolioPositionOptions.RESET_ARTICLE_POSITION);
					}
				} else if (isInteger(qualifier)) {
					DpsLog.d(DpsLogCategory.FOLIO_VIEW, "[%s] NAVTO path to a number [%s]", uri, qualifier);
					// Numbers count in reading order: in a right-binding folio of 10, qualifier 2
					// maps to 10 - 2 - 1 = 7. isInteger accepts signs, so negative numbers end up
					// out of range and are ignored.
					if (_folio.isRightBinding()) {
						tempPos = _folio.getArticles().size() -Integer.parseInt(qualifier) - 1;
					} else {
						tempPos = Integer.parseInt(qualifier);
					}
					if (isArticleIndexValid(tempPos) && tempPos != currentFolioPos) {
						handleFragments(anchor, tempPos);
						setFolioPosition(tempPos, SetFolioPositionOptions.RESET_ARTICLE_POSITION);
					}
				} else if (qualifier.equalsIgnoreCase(PATH_TO_CURRENT)) {
					DpsLog.d(DpsLogCategory.FOLIO_VIEW, "[%s] NAVTO PATH_TO_CURRENT [%s]", uri, qualifier);
					// Current re-applies the fragment with relative page steps enabled, and runs
					// even though the target equals the focus; when a fragment is present, the
					// article position is left as the fragment set it.
					tempPos = _folio.getScrollPosition().getFocusIndex();
					handleFragments(anchor, tempPos, true);
					setFolioPosition(tempPos, (anchor != null ? SetFolioPositionOptions.NONE : SetFolioPositionOptions.RESET_ARTICLE_POSITION));
				} else if (qualifier.equalsIgnoreCase(PATH_TO_RESET)) {
					DpsLog.d(DpsLogCategory.FOLIO_VIEW, "[%s] NAVTO PATH_TO_RESET [%s]", uri, qualifier);
					resetToBeginningOfFolio();
				}else {
					DpsLog.w(DpsLogCategory.FOLIO_VIEW, "[%s] NAVTO unrecognized qualifier", uri, qualifier);
				}
			}
		} else {
			// The fragment sets the article position first, so when one is present the folio move
			// uses NONE to avoid resetting it; an unknown id gives -1, which both calls ignore.
			handleFragments(anchor, requestedArticleIndex);
			setFolioPosition(requestedArticleIndex, (anchor != null ? SetFolioPositionOptions.NONE : SetFolioPositionOptions.RESET_ARTICLE_POSITION));
		}
	}

	/**
	 * With checkLegacyURIs and a null or HTML MIME type, starts the in-app browser with the URL in
	 * the url extra; otherwise the external intent handler takes the URI. Needs no folio, so it
	 * works before setCurrentFolio.
	 */
	public void handleUri(Uri content, boolean checkLegacyURIs) {

		String mimeType = UriUtils.getMimeType(content);
		if (checkLegacyURIs && (mimeType == null || mimeType.toLowerCase(Locale.ENGLISH).contains("html"))) {
			Activity activity = MainApplication.getCurrentActivity();
			if (activity != null) {
				Intent i = new Intent(activity, InAppBrowserActivity.class);
				i.putExtra("url", content.toString());
	            // REORDER_TO_FRONT brings an existing browser activity forward instead of stacking
	            // another one.
	            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            
				activity.startActivity(i);
			} else {
				DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open HTTP uri because the currentActivity is null");
			}
		} else {
			_externalIntentHandler.handleUri(content);
		}
	}

	/**
	 * Only ApplicationViewState/library and FolioNavigation/lastview have any effect; any other
	 * host or path, including one that differs only in case, is silently ignored.
	 */
	public void handleGoToUri(Uri uri) {
		verifyInitialized();

		if (!GOTO_SCHEME.equalsIgnoreCase(uri.getScheme())) {
			DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Not a %s: %s", GOTO_SCHEME, uri);
			return;
		}

		String host = uri.getAuthority();
		String path = uri.getPath();
		boolean gotoLibrary = false;
		boolean goToLastViewPosition = false;
		// Check if we are requested to show the library
		if (host.compareTo(GOTO_APPVIEW_HOST) == 0 && path.compareTo(GOTO_LIBRARY_PATH) == 0) {
			gotoLibrary = true;
		} else if (host.compareTo(GOTO_FOLIO_NAV_HOST) == 0 && path.compareTo(GOTO_FOLIO_NAV_LAST_VIEW_PATH) == 0) {
			goToLastViewPosition = true;
		}
		if (gotoLibrary) {
			gotoLibrary();
		} else if (goToLastViewPosition) {
			goToLastSavedPosition();
		}
	}

	public void gotoLibrary() {
		Activity activity = MainApplication.getCurrentActivity();
		if (activity != null) {
			Intent i = new Intent(activity, LibraryActivity.class);
			// CLEAR_TOP with SINGLE_TOP finishes the activities above an existing library activity
			// and hands the intent to it rather than creating a new one.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(i);
		} else {
			DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot goto Library because the currentActivity is null");
		}
	}
	
	/**
	 * These back-stack calls rely on the manager built by setCurrentFolio and throw before it has
	 * been called.
	 */
	public void goToLastSavedPosition() {
		verifyInitialized();
		_backStackManager.goBackToLastSavedLocation();
	}
	
	public boolean canGoToPreviousReadingPosition() {
		verifyInitialized();
		return _backStackManager.canGoToPreviousReadingPosition();
	}
	
	public Signal<Void> getNewPositionSavedSignal() {
		verifyInitialized();
		return _backStackManager.getNewPositionSavedSignal();
	}
	
	public Signal<Void> getNavigatedBackSignal() {
		verifyInitialized();
		return _backStackManager.getNavigatedBackSignal();
	}

	private void handleFragments(String fragment, int requestedArticleIndex) {
		handleFragments(fragment,requestedArticleIndex,false);
	}


	/**
	 * HTML articles take the fragment as a named anchor. Graphic articles take first or last, then
	 * next or previous when handleRelative is set, and otherwise a page number. A null fragment
	 * does nothing, and an invalid index only logs.
	 */
	private void handleFragments(String fragment, int requestedArticleIndex, boolean handleRelative) {
		if (fragment != null) {
			if (!isArticleIndexValid(requestedArticleIndex)) {
				DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Ignoring request to handle fragment %s page of unknown article index %s.", fragment, requestedArticleIndex);
			} else {
				Article article = _folio.getArticles().get(requestedArticleIndex);
				if (_folioViewUtils.isCurrentArticleHTML(article)) {
					// HTML Article: the fragment is used as the named anchor.
					article.setNamedAnchor(fragment);
				} else {
					// Graphic Article: navto should navigate to correct page,
					// honoring right-binding
					ArticleBoundary boundary = parseBoundary(fragment);
					
					if (boundary != null) {
						// navigating to first/last page
						if (isFlattenedAndRightBinding(article)) {
							// Swapped for flattened right-binding articles so that first still
							// means the logical first page.
							if (boundary == ArticleBoundary.FIRST) {
								boundary = ArticleBoundary.LAST;
							} else {
								boundary = ArticleBoundary.FIRST;
							}
						}
						setArticlePosition(article, boundary, ScrollPositionOptions.NONE);
					} else if (handleRelative && fragment.equalsIgnoreCase(NAVTO_NEXT_PAGE)){		
						// Steps in reading order, and setArticlePosition then mirrors back: with 6
						// pages and focus tile 4 in a flattened right-binding article, page 6 - 4
						// - 1 = 1 becomes 2, which maps to tile 6 - 2 - 1 = 3.
						int currentPage = getCurrentFocusedPageNumber(article);
						int modifiedPage = (currentPage + 1);
						if (modifiedPage >= 0 && modifiedPage <= _folioViewUtils.getCurrentArticleNumberOfPages(article)) {
							setArticlePosition(requestedArticleIndex, modifiedPage, _folio.isRightBinding());
						}
					}else  if (handleRelative && fragment.equalsIgnoreCase(NAVTO_PREV_PAGE)){
						int currentPage = getCurrentFocusedPageNumber(article);
						int modifiedPage = (currentPage - 1);
						if (modifiedPage >= 0 && modifiedPage <= _folioViewUtils.getCurrentArticleNumberOfPages(article)) {
							setArticlePosition(requestedArticleIndex, modifiedPage, _folio.isRightBinding());
						}
					}else {
						try {
							// Fractional values are allowed, so 2.5 lands halfway into page index
							// 2; fragments that are not numbers are only logged.
							double pageNumber = Double.valueOf(fragment);
							setArticlePosition(requestedArticleIndex, pageNumber, _folio.isRightBinding());
						} catch (NumberFormatException e) {
							DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Unable to parse navto fragment.");
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the tile's left edge for horizontal layouts and its top edge otherwise, or -1 when
	 * tiles are missing or the index is out of range; callers test for offset >= 0.
	 */
	private int getOffsetForTileIndex(Article article, int tileIndex) {
		final List<Tile> tiles = _folioViewUtils.getCurrentArticleTiles(article);
		
		if (tiles == null || tileIndex < 0 || tileIndex >= tiles.size()) {
			return -1;
		}
		
		if (_folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL) {
			return tiles.get(tileIndex).bounds.left;
		}
		else {
			return tiles.get(tileIndex).bounds.top;
		}
	}

	/**
	 * Matches ids without regard to case; the first match wins, and -1 means no match, which
	 * includes a null id.
	 */
	private int getArticleIndexById(Folio folio, String id) {
		SignalingList<Article> articles = folio.getArticles();
		
		int requestedArticleIndex = -1;
		for (int i = 0; i < articles.size(); i++) {
			if (articles.get(i).getId().equalsIgnoreCase(id)) {
				requestedArticleIndex = i;
				break;
			}
		}
		return requestedArticleIndex;
	}

	/**
	 * Guards each method that needs the folio, which stays null from construction until
	 * setCurrentFolio.
	 */
	private void verifyInitialized() {
		if (_folio == null) {
			throw new IllegalStateException("Attempted to use NavigationController before setting the folio!");
		}
	}
	
	
	/**
	 * Returns null for anything other than first or last, in any case, so handleFragments goes on
	 * to try the other fragment forms.
	 */
	private static ArticleBoundary parseBoundary(String fragment) {
		if (fragment.equalsIgnoreCase("first")) {
			return ArticleBoundary.FIRST;
		}
		else if (fragment.equalsIgnoreCase("last")) {
			return ArticleBoundary.LAST;
		}
		else {
			return null;
		}
	}
	
	/**
	 * True only for strings Integer.parseInt accepts, so signed values pass and values beyond int
	 * range fail.
	 */
	private boolean isInteger(String number) {
		try {
			Integer.parseInt(number);
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}

	}

	private boolean isArticleIndexValid(int articleIndex) {
		return (_folio != null && articleIndex >= 0 && articleIndex < _folio.getArticles().size());
	}
	
	
	/**
	 * Moves the folio to its opening article, resets every article to its opening tile, then
	 * relaunches FolioActivity. With an empty folio the folio move is ignored and the loop does
	 * nothing, but the activity is still reopened.
	 */
	private void resetToBeginningOfFolio() {
		if (_folio.isRightBinding()) {
			setFolioPosition(_folio.getArticles().size() - 1, SetFolioPositionOptions.RESET_ARTICLE_POSITION);
		} else {
			setFolioPosition(0, SetFolioPositionOptions.RESET_ARTICLE_POSITION);
		}
		
		for (Article article : _folio.getArticles()) {
			ArticleBoundary boundary = ArticleBoundary.FIRST;
			if (isFlattenedAndRightBinding(article)) {
				boundary = ArticleBoundary.LAST;
			}
			setArticlePosition(article, boundary, ScrollPositionOptions.FORCE_RESET_SCALE_AND_UPDATE_LIFECYCLE);
		}
			
		reopenFolioActivity();
	}
	
	private void reopenFolioActivity() {
		Activity activity = MainApplication.getCurrentActivity();
		if (activity != null) {
			Intent i = new Intent(activity, FolioActivity.class);
			// CLEAR_TOP finishes the activities above an existing FolioActivity; the folio id and
			// the reset flag travel as extras.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("folioId", _folio.getId());
			i.putExtra("isResetActivity", true);
			activity.startActivity(i);
		} else {
			DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot reopen Folio activity because the currentActivity is null");
		}
	}
	
	/**
	 * Turns the article's focus tile into a reading-order page number, e.g. 6 pages with focus 4
	 * gives 1 in a flattened right-binding article and 4 otherwise.
	 */
	private int getCurrentFocusedPageNumber(Article article) {
		ScrollPosition position = article.getScrollPosition();
		return isFlattenedAndRightBinding(article) ? _folioViewUtils.getCurrentArticleNumberOfPages(article) - position.getFocusIndex() - 1 : position.getFocusIndex();
	}
	
	private boolean isFlattenedAndRightBinding(Article article) {
		return _folio.isRightBinding() && _folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL;
	}
}
