package fr.evtara.journal.analytics;

import fr.evtara.journal.content.HtmlAssetView;
import fr.evtara.journal.content.IContent;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.folioview.controller.FolioViewUtils;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.ScrollPosition;

import java.util.BitSet;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps track of the currently displayed article and calls the trackers
 * to track article / page views.
 */
@Singleton
public class AnalyticsFolioController {
    /**
     * -1 means no article yet, so the first focused article always counts as new.
     */
    private int _currentStackIndex = -1;

    private int _currentScreenIndex = -1;

    private Article _currentArticle = null;

    private BitSet _pagesViewedForCurrentArticle = null;

    /**
     * MAX_VALUE means the page count is unknown, which keeps the end-of-article check from firing.
     */
    private int _currentArticleNumberOfPages = Integer.MAX_VALUE;

    @Inject
    FolioViewUtils _folioViewUtils;

    @Inject
    TrackerService _trackerService;

    private HtmlAssetView _htmlView = null;
    private int _htmlViewHeight = 0;

    private String _folioId = null;

    private void clearCurrentPosition() {
        _folioId = null;

        _currentStackIndex = -1;

        _currentScreenIndex = -1;

        _currentArticle = null;
        _pagesViewedForCurrentArticle = null;
        _currentArticleNumberOfPages = Integer.MAX_VALUE;

        _htmlViewHeight = 0;

        if (_htmlView != null) {
            // Drops this controller's listener from the old view so it stops reporting heights.
            _htmlView.detachAnalyticsContentTracker();
        }
        _htmlView = null;
    }

    private void updateFolioInformation(Folio folio) {
        // Clear current position if there is no folio yet or the folio has changed
        if (_folioId == null || !_folioId.equals(folio.getId())) {
            clearCurrentPosition();

            _folioId = folio.getId();

            _trackerService.setFolio(_folioId, folio.getIssueId(), PurchaseType.getPurchaseType(folio.getDownloadEntitlementType()), folio.getSubscriberId(), folio.getSubscriberType(), folio.getSupportedOrientations());
        }
    }

    /**
     * Updates the tracker with the new article information and the
     * current page, when the given article is the focused one of its folio.
     *
     * @param article
     * @param isHtmlContent
     * @param content
     */
    public void updateAnalyticsContentInformation(Article article, boolean isHtmlContent, IContent content) {
        Folio folio = article.getFolio();

        // We should (re)set the folio id as the article information should not be sent without a folioId
        updateFolioInformation(folio);

        int articleStackIndex = article.getIndex();

        // Updates for an article other than the folio's focused one are ignored, after the folio
        // info is refreshed.
        if (articleStackIndex != folio.getScrollPosition().getFocusIndex()) return;

        // Articles are compared by stack index only.
        boolean isNewArticle = (_currentStackIndex != articleStackIndex);

        if (isNewArticle) {
            updateArticleInformation(articleStackIndex, isHtmlContent, content, article, folio);
        }

        // Update the page information for the current article (whether new or the same)
        updatePageInformation(isNewArticle, isHtmlContent, folio);
    }

    /**
     * Updates the article stack index (current position), current article number of pages,
     * and the page bitset (current position) for the newly flipped article
     *
     * @param articleStackIndex
     * @param isHtmlContent
     * @param content(must be HtmlAssetView)
     * @param article
     */
    private void updateArticleInformation(int articleStackIndex, boolean isHtmlContent, IContent content, Article article, Folio folio) {
        // Detach the listener on the html view being discarded:
        if (_htmlView != null) {
            _htmlView.detachAnalyticsContentTracker();
        }

        _trackerService.setArticleInformation(
                article.getTitle(),
                article.isAdvertisement(),
                articleStackIndex,
                _folioViewUtils.getCurrentArticleLayoutPolicy(article));

        _currentStackIndex = articleStackIndex;
        _currentArticle = article;

        if (isHtmlContent) {
            processHtmlArticle(content);
        } else {
            _htmlView = null;
            // A non-HTML article leaves _htmlViewHeight as it was.
            _currentArticleNumberOfPages = _folioViewUtils.getCurrentArticleNumberOfPages(_currentArticle);
        }

        // The bitset is owned by the article; marks are written into it directly.
        _pagesViewedForCurrentArticle = _currentArticle.getPagesViewed();
        if (_pagesViewedForCurrentArticle == null) {
            DpsLog.e(DpsLogCategory.ANALYTICS, "[Get Pages Viewed] Pages viewed bitset is null!");
        }
    }

    private void processHtmlArticle(IContent content) {
        if (content instanceof HtmlAssetView) {
            _htmlView = (HtmlAssetView) content;
            int contentHeight = _htmlView.getContentHeight();
            _htmlViewHeight = _htmlView.getHeight();

            if (contentHeight <= 0 || _htmlViewHeight <= 0) {
                _currentArticleNumberOfPages = Integer.MAX_VALUE;
                _htmlViewHeight = 0; // for example, the webview might not have been laid out yet;
            } else {
                // For example, content 2500 and view 1000 give ceil(2.5) = 3 pages.
                _currentArticleNumberOfPages = (int) Math.ceil(((double) contentHeight / _htmlViewHeight));
            }

            // Request content height updates when the content height is not known yet
            _htmlView.setAnalyticsContentTracker(this, contentHeight <= 0);
        } else {
            DpsLog.e(DpsLogCategory.ANALYTICS, "Article %d expected to be an HTML article, but the content was not HtmlAssetView!", _currentStackIndex);
            _htmlView = null;
        }
    }

    public void htmlContentHeightUpdated(int contentHeight, int childHeight) {
        _htmlViewHeight = childHeight;
        // For example, content 2200 and child height 1000 give 3 pages.
        _currentArticleNumberOfPages = (int) Math.ceil(((double) contentHeight / _htmlViewHeight));

        markPageViewedForHtmlContent(_htmlView.getScrollY());
    }

    public void markPageViewedForHtmlContent(int currentScrollY) {
        // Zero means the view height is unknown, and nothing is marked.
        if (_htmlViewHeight != 0) {
            // Scroll offset in pages, for example scrollY 1400 with height 1000 gives 1.4.
            float pageIndex = ((float) currentScrollY / _htmlViewHeight);

            // Do nothing if the rounded page index is beyond the last page
            if (Math.round(pageIndex) > (_currentArticleNumberOfPages - 1)) {
                return;
            }

            markPageViewed(Math.round(pageIndex));

            // If the scroll position is past the rounded page index and the next page is the last one,
            // also mark the last page as viewed
            if (pageIndex > Math.round(pageIndex) &&
                    Math.ceil(pageIndex) == _currentArticleNumberOfPages - 1) {
                markPageViewed(_currentArticleNumberOfPages - 1);
            }
        }
    }

    private void updatePageInformation(boolean isNewArticle, boolean isHtmlContent, Folio folio) {
        int currentFocusIndex = 0;

        boolean isSmoothScrolling = _folioViewUtils.isCurrentArticleSmoothscrolling(_currentArticle);
        ScrollPosition scrollPosition = _currentArticle.getScrollPosition();

        if (!isSmoothScrolling) {
            // A smooth-scrolling article is always reported as screen 0.
            currentFocusIndex = scrollPosition.getFocusIndex();
        }

        // A view is tracked only for a new article or a changed screen, not for repeated updates
        // on the same screen.
        if (isNewArticle || _currentScreenIndex != currentFocusIndex) {
            _trackerService.trackFolioContentView(currentFocusIndex);

            _currentScreenIndex = currentFocusIndex;
        }

        if (!isHtmlContent) {
            markPageViewed(scrollPosition.getFocusIndex());

            // If we are displaying the last page of a smooth scrolling article, mark it as viewed
            if (isSmoothScrolling && scrollPosition.getLastIndex() == _currentArticleNumberOfPages - 1) {
                markPageViewed(_currentArticleNumberOfPages - 1);
            }
        } else if (_htmlView != null) {
            markPageViewedForHtmlContent(_htmlView.getScrollY());
        }
    }

    /**
     * Marks the page specified by the index as viewed.
     * This triggers processing for end of article reached.
     *
     * @param index
     */
    private void markPageViewed(int index) {
        if (_pagesViewedForCurrentArticle == null) {
            DpsLog.e(DpsLogCategory.ANALYTICS, "Pages viewed bitset is null!");
        } else if (!_pagesViewedForCurrentArticle.get(index)) {
            _pagesViewedForCurrentArticle.set(index);
            _currentArticle.pagesViewedWasModified();

            trackEndOfArticleIfNecessary();
        }
    }

    /**
     * This method is to send the end_of_article_reached hit to the
     * tracker when all the pages are seen
     */
    private void trackEndOfArticleIfNecessary() {
        if (_pagesViewedForCurrentArticle == null) {
            DpsLog.e(DpsLogCategory.ANALYTICS, "[End of Article] Pages viewed bitset is null!");
            return;
        }

        // Find the next clear bit in the BitSet, starting at index 0
        // This should return the index of the first page that has not been viewed
        int nextClearBit = _pagesViewedForCurrentArticle.nextClearBit(0);

        if (nextClearBit >= _currentArticleNumberOfPages) {
            _trackerService.trackFolioEndOfArticleReached();
        }
    }

    /**
     * Clears the current article information when the folio view is exited,
     * unless the folio activity is being recreated due to a configuration change.
     */
    public void notifyOfRemovingFolio() {
        // A configuration change keeps the position, so the recreated view does not count a new
        // article view.
        if (_trackerService.isFolioActivityRecreatedDueToChangingConfiguration()) return;
        DpsLog.d(DpsLogCategory.ANALYTICS, "Clearing current article information as folio view is exited.");
        clearCurrentPosition();
    }

}
