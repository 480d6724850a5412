/*
 * Downloads a folio section by section on top of BaseFolioDownload, adding article prioritization
 * and analytics tracking. shouldDownloadSection skips installed sections, and downloadSection
 * starts a SectionDownload on the shared executor and watches the section. Each watched
 * SectionDownload gets a handler for its priority-done signal; the handler marks the folio
 * viewable and persists it on the executor. A request to prioritize an article goes straight to
 * the active download of the article's section when it can. Otherwise it waits in a queue, which
 * preDownloadExtra hands to the first active section once downloading starts. The track methods
 * turn start, resume, pause, cancel, failure and completion into tracker calls, mapping exception
 * error codes to analytics error types.
 */
package fr.evtara.journal.library.operation;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import fr.evtara.journal.ViewerException;
import fr.evtara.journal.ViewerExceptionCode;
import fr.evtara.journal.analytics.AnalyticsFolioDownloadErrorType;
import fr.evtara.journal.analytics.AnalyticsFolioDownloadPathingState;
import fr.evtara.journal.analytics.PurchaseType;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.library.operation.exceptions.FolioDownloadException;
import fr.evtara.journal.library.operation.exceptions.ManifestRetrievalFailedException;
import fr.evtara.journal.library.operation.exceptions.MetadataRetrievalFailedException;
import fr.evtara.journal.library.operation.exceptions.SectionDownloadException;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.Section;
import fr.evtara.journal.persistence.ModelObjectCache;
import fr.evtara.journal.signal.Signal;

import java.sql.SQLException;
import java.util.ArrayDeque;

@DatabaseTable
public class FolioDownload extends BaseFolioDownload<FolioDownload>
{
    /**
     * Shared by all instances and created lazily by getDao.
     */
    private static Dao<FolioDownload, String> _dao = null;

    /**
     * The article most recently handed to a section download; asking for that same article again
     * returns at once.
     */
    private Article _lastPrioritized = null;
    /**
     * Articles waiting for prioritization, in request order. Access is guarded by synchronizing on
     * the deque itself.
     */
    private ArrayDeque<Article> _pendingPrioritizedArticleQueue = new ArrayDeque<Article>();

    /**
     * Registered with addOnce each time watchOperation sees a SectionDownload.
     */
    private Signal.Handler<Void> _priorityDownloadDoneSignalHandler = new Signal.Handler<Void>()
    {
        @Override
        public void onDispatch(Void signal)
        {
            // Only a dispatch that finds the folio not yet viewable does any work; later
            // dispatches see it already viewable and return.
            if (!_getFolio().isViewable())
            {
                _getFolio().setViewable(_key, true);
                // Captured once so the background task persists the same folio that was just
                // marked viewable.
                final Folio folioToPersist = _getFolio();

                Runnable persistTask = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            folioToPersist.persist();
                        }
                        catch (SQLException e)
                        {
                            DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist folio [%s] to database", folioToPersist);
                        }
                    }
                };

                // The database write runs on the executor instead of the thread dispatching the
                // signal; errors there are only logged.
                _executor.execute(persistTask);
            }
        }
    };

    public static Dao<FolioDownload, String> getDao() throws SQLException
    {
        if (_dao == null)
        {
            _dao = _persistenceManager.createDao(FolioDownload.class);
        }
        return _dao;
    }

    @Override
    public void postConstruct()
    {
        // An instance without an id is not put into the DAO's object cache, since the entry is
        // keyed by id; the cache step runs before the superclass setup.
        if (getId() != null)
        {
            try
            {
                ((ModelObjectCache) FolioDownload.getDao().getObjectCache()).silentPut(FolioDownload.class, getId(), this);
            }
            catch (SQLException e)
            {
                DpsLog.e(DpsLogCategory.DATABASE, "The was a problem adding a FolioDownload to the database cache", e);
            }
        }

        super.postConstruct();
    }

    /**
     * Enqueues the prioritating of an article's download within the containing folio.
     * If all sections for this folio are not known, then the prioritizing of the article is deferred.
     * <p/>
     * Prioritizing verbiage is where articles are placed at the front of the article download queue,
     * bypassing in-queue order and prioritisation elsewhere.
     *
     * @param article Which article to prioritize.
     * @return if deferred, returns true. If the folio has not yet been retrieved, returns false; indicating that
     * if you wish to defer until all data is available, to enqueue it for later prioritization upon
     * the successful retrieval of the folio.
     */
    public boolean prioritizeArticle(Article article)
    {
        // This is an identity comparison, so asking for the same Article object twice in a row
        // reports success without doing anything.
        if (article == _lastPrioritized)
            return true;

        // Returning false tells the caller nothing was queued because the folio is not viewable
        // yet.
        if (!_getFolio().isViewable())
            return false;

        // Prioritizing directly needs three things: the pre-download step finished, the article's
        // section among the active ones, and a running SectionDownload on that section. In any
        // other case the article falls through to the queue.
        if (_preDownloadComplete)
        {
            Section s = article.getSection();
            if (_getActiveSections().contains(s))
            {
                Operation op = s.getCurrentStateChangingOperation();
                if (op instanceof SectionDownload && op.isActive())
                {
                    _lastPrioritized = article;
                    SectionDownload download = (SectionDownload) op;
                    download.reprioritizeArticle(article);
                    return true;
                }
            }
        }

        synchronized (_pendingPrioritizedArticleQueue)
        {
            // Removing and then adding moves a repeated article to the tail, so each article
            // appears once and the latest request is last. For example, the queue [A, B] becomes
            // [B, A] after a request for A.
            _pendingPrioritizedArticleQueue.remove(article);
            _pendingPrioritizedArticleQueue.add(article);
        }
        // A queued article also returns true; prioritizePendingArticles applies it later.
        return true;
    }

    @Override
    protected void preDownloadExtra()
    {
        updateProgressState(FolioDownloadProgress.State.DOWNLOADING);
        // Set before the queue is drained, so from now on prioritizeArticle can go straight to an
        // active section download.
        _preDownloadComplete = true;

        // With no active sections the queue is left as it is.
        if (_getActiveSections().size() > 0)
        {
            // Pending prioritized articles are handed to the first active section's download.
            SectionDownload op = (SectionDownload) ((Section) _getActiveSections().toArray()[0]).getCurrentStateChangingOperation();
            prioritizePendingArticles(op);
        }
    }

    @Override
    protected boolean shouldDownloadSection(Section section)
    {
        // Installed sections are skipped, so a resumed download fetches only sections still
        // missing.
        return !section.isInstalled();
    }

    @Override
    protected void downloadSection(Section section)
    {
        Operation operation = _operationFactory.createSectionDownload(section);
        watchOperation(section);

        try
        {
            // A DoubleStartException is logged and swallowed, leaving the section watched but not
            // started again.
            operation.start(_executor);
        }
        catch (Operation.DoubleStartException e)
        {
            DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
        }
    }

    @Override
    protected void watchOperation(Section section)
    {
        super.watchOperation(section);

        Operation operation = section.getCurrentStateChangingOperation();

        // Only a SectionDownload carries the priority-done signal; other operation types are
        // watched by the superclass alone.
        if (operation instanceof SectionDownload)
        {
            SectionDownload sectionDownload = (SectionDownload) operation;
            sectionDownload.getPriorityDownloadDoneSignal().addOnce(_priorityDownloadDoneSignalHandler);
        }

    }

    @Override
    protected void onSectionDownloadDone(Operation<BaseSectionDownload.Progress> operation)
    {
        // unused
    }

    private void prioritizePendingArticles(SectionDownload download)
    {
        synchronized (_pendingPrioritizedArticleQueue)
        {
            // A null download clears the queue without applying it. Otherwise the articles are
            // applied in queue order, and the last one becomes _lastPrioritized.
            if (!_pendingPrioritizedArticleQueue.isEmpty() && download != null) // download can be null
            {
                for (Article article : _pendingPrioritizedArticleQueue)
                {
                    download.reprioritizeArticle(article);
                }
                _lastPrioritized = _pendingPrioritizedArticleQueue.getLast();
            }

            // Cleared in both branches, so queued requests are applied at most once.
            _pendingPrioritizedArticleQueue.clear();
        }
    }

    @Override
    protected void trackStartResume()
    {
        Folio folio = _getFolio();
        // Starting if no sections are active and no data has been downloaded yet; otherwise resuming.
        if (_getActiveSections().isEmpty() && _progress.getBytesDownloaded() == 0)
        {
            // The entitlement type is stored on the folio here so trackComplete can report the
            // same purchase type later.
            PurchaseType purchaseType = PurchaseType.calculateDownloadEntitlementType(folio);
            folio.setDownloadEntitlementType(_key, purchaseType.getViewerPurchaseTypeNotation());
            _trackerService.trackFolioDownloadStarted(folio.getId(), folio.getIssueId(), purchaseType, folio.getSubscriberId(), folio.getSubscriberType());
        }
        else
        {
            _trackerService.trackFolioDownloadResume(folio.getId());
        }
    }

    @Override
    protected void trackComplete()
    {
        Folio folio = _getFolio();
        _trackerService.trackFolioDownloadCompleted(folio.getId(), folio.getIssueId(), PurchaseType.getPurchaseType(folio.getDownloadEntitlementType()), folio.getSubscriberId(), folio.getSubscriberType());
    }

    @Override
    protected void trackFailure(Throwable ex)
    {
        // Only metadata and manifest failures are split by error code. Network unavailable becomes
        // NETWORK_ERROR, server or parse errors become FULFILLMENT_ERROR, and anything else,
        // including other exception types, becomes VIEWER_ERROR.
        if (ex instanceof MetadataRetrievalFailedException || ex instanceof ManifestRetrievalFailedException)
        {
            ViewerException ve = (ViewerException) ex;
            if (ve.getErrorCode() == ViewerExceptionCode.NETWORK_UNAVAILABLE)
            {
                _trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.NETWORK_ERROR);
            }
            else if (ve.getErrorCode() == ViewerExceptionCode.INTERNAL_SERVER_ERROR || ve.getErrorCode() == ViewerExceptionCode.PARSE_ERROR)
            {
                _trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.FULFILLMENT_ERROR);
            }
            else
            {
                _trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.VIEWER_ERROR);
            }
        }
        else
        {
            _trackerService.trackFolioDownloadFailed(_getFolio(), AnalyticsFolioDownloadErrorType.VIEWER_ERROR);
        }
    }

    @Override
    protected void trackCancel()
    {
        // Only tracked as a cancel if sections are active or data has been downloaded
        if (!_getActiveSections().isEmpty() || _progress.getBytesDownloaded() > 0)
        {
            _trackerService.trackFolioDownloadCancelled(_getFolio());
        }
    }

    @Override
    protected void trackRecoverableError(Throwable e)
    {
        // Stays null for exception types other than the two handled below and falls back to
        // VIEWER_ERROR.
        AnalyticsFolioDownloadErrorType errorType = null;
        if (e instanceof SectionDownloadException)
        {
            SectionDownloadException exception = (SectionDownloadException) e;
            switch (exception.getErrorCode())
            {
                case NETWORK_UNAVAILABLE:
                    errorType = AnalyticsFolioDownloadErrorType.NETWORK_ERROR;
                    break;
                // Both storage failures map to DISK_ERROR.
                case SD_FILESYSTEM_ERROR:
                case NO_FREE_DISK_SPACE:
                    errorType = AnalyticsFolioDownloadErrorType.DISK_ERROR;
                    break;
                case FULFILLMENT_ERROR:
                    errorType = AnalyticsFolioDownloadErrorType.FULFILLMENT_ERROR;
                    break;
                case UNKNOWN_ERROR:
                default:
                    errorType = AnalyticsFolioDownloadErrorType.VIEWER_ERROR;
                    break;
            }
        }
        else if (e instanceof FolioDownloadException)
        {
            FolioDownloadException exception = (FolioDownloadException) e;
            // Among FolioDownloadException codes only DOWNLOAD_COMPLETE_NOT_ACCEPTED is tracked;
            // any other code returns without a tracker call.
            if (exception.getErrorCode() == ViewerExceptionCode.DOWNLOAD_COMPLETE_NOT_ACCEPTED)
            {
                errorType = AnalyticsFolioDownloadErrorType.VIEWER_ERROR;
            }
            else
            {
                return;
            }
        }

        // Catches exceptions that are neither SectionDownloadException nor FolioDownloadException,
        // which reach here with errorType still null.
        errorType = MoreObjects.firstNonNull(errorType, AnalyticsFolioDownloadErrorType.VIEWER_ERROR);
        _trackerService.trackFolioDownloadRecoverableError(this.getFolio(), errorType);
    }

	@Override
	protected void trackPaused()
	{
        Folio folio = _getFolio();
		_trackerService.trackFolioDownloadPause(folio, AnalyticsFolioDownloadPathingState.PAUSED_BY_USER);
	}
	
	@Override
	protected void trackPausedByAnotherDownload()
	{
        Folio folio = _getFolio();
		// A pause caused by another download differs from a user pause only in the pathing state
		// sent to the tracker.
		_trackerService.trackFolioDownloadPause(folio, AnalyticsFolioDownloadPathingState.PAUSED_BY_DOWNLOAD);
	}
	
    @Override
    public Dao<FolioDownload, String> getInternalDao() throws SQLException
    {
        // Gives the base class access to this subclass's own DAO.
        return FolioDownload.getDao();
    }

}
