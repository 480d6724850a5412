/*
 * Runs the download of one section's parts as a persistable operation, tracking a queue of pending
 * parts and a set of active ones. preDownloadSection persists the record, stamps the section's
 * installed version, fills the queue with every uninstalled part not already active, and arms a
 * one-shot flag when a high-priority part is pending. notifyOthersPartDone fires the priority-done
 * signal once no high-priority part is active or at the queue head. reprioritizeArticle rebuilds
 * the downloads around one article. postConstruct must run first, since it creates the signal.
 */
package fr.evtara.journal.library.operation;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.FolioPart;
import fr.evtara.journal.model.OtherFolioPart;
import fr.evtara.journal.model.vo.DownloadPriority;
import fr.evtara.journal.persistence.ModelObjectCache;
import fr.evtara.journal.persistence.Persistable;
import fr.evtara.journal.persistence.PostConstruct;
import fr.evtara.journal.signal.SignalFactory;

import java.sql.SQLException;

@DatabaseTable
public class SectionDownload extends BaseSectionDownload<SectionDownload> implements Persistable, PostConstruct
{
    /**
     * Created on the first getDao call and shared by every SectionDownload instance.
     */
    private static Dao<SectionDownload, String> _dao = null;
    private SignalFactory.SignalImpl<Void> _highPriorityDoneSignal;
    /**
     * Set by preDownloadSection and cleared when the signal fires, so each arming dispatches the
     * signal at most once.
     */
    private boolean _shouldNotifyHighPriorityDone = false;

    public static Dao<SectionDownload, String> getDao() throws SQLException
    {
        if (_dao == null)
            _dao = _persistenceManager.createDao(SectionDownload.class);
        return _dao;
    }

    /**
     * The flag is cleared before dispatch, so a second call, even one made from a listener, cannot
     * fire the signal again.
     */
    protected void notifyOthersPartDone()
    {
        if (!_shouldNotifyHighPriorityDone || hasHighPriorityPart())
            return;
        _shouldNotifyHighPriorityDone = false;
        _highPriorityDoneSignal.dispatch(null);
    }


    SectionDownload()
    {
    }

    /**
     * Returns false only when the folio is not viewable; it returns true without changing anything
     * when the article is installed or already at the queue head. Otherwise every other active
     * download is suspended, the article stays or resumes as the sole active download, and the
     * queue is refilled from the section's uninstalled parts.
     */
    boolean reprioritizeArticle(Article article)
    {
        boolean retVal = true;
        if (_getSection().getFolio().isViewable())
        {
            if (!article.isInstalled() && _downloadQueue.peek() != article)
            {
                _prioritizedArticle = article;
                synchronized (_activeDownloads)
                {
                    boolean hasArticle = false;
                    for (FolioPart part : _activeDownloads)
                    {
                        Operation op = part.getCurrentStateChangingOperation();

                        // The article is kept only if its operation exists and is neither
                        // cancelled nor suspended; otherwise its operation is suspended like every
                        // other active part's, and the rebuilt queue picks it up again.
                        if (part.equals(article) && op != null && !op.isCancelled() && !op.isSuspended())
                        {
                            hasArticle = true;
                            continue;
                        }

                        if (op != null)
                        {
                            op.suspend();
                        }
                    }

                    // start download on articleDownload.
                    _activeDownloads.clear();
                    if (hasArticle)
                    {

                        if (!article.getCurrentStateChangingOperation().isActive())
                        {
                            article.getCurrentStateChangingOperation().resume();
                        }

                        _activeDownloads.add(article);
                    }
                }

                // Locks nest as _activeDownloads then _downloadQueue, the same order as
                // preDownloadSection; mixing orders could leave two threads each holding one lock
                // and waiting on the other.
                synchronized (_activeDownloads)
                {
                    synchronized (_downloadQueue)
                    {
                        setState(OperationState.PAUSED);
                        _downloadQueue.clear();

                        for (FolioPart part : getSection().getPartsMap().values())
                        {
                            if (!part.isInstalled() && !_activeDownloads.contains(part))
                            {
                                _downloadQueue.add(part);
                            }
                        }
                    }
                }
                // The simultaneous-part limit is lowered to 1 before resume, so the prioritized
                // article does not share bandwidth with other parts.
                NUM_SIMULTANEOUS_PART_DOWNLOADS = 1;
                resume();
            }
        }
        else
        {
            retVal = false;
        }

        return retVal;
    }

    @Override
    public void postConstruct()
    {
        // Only a record that already has an id is put into the dao's object cache, so id lookups
        // through that cache return this instance.
        if (getId() != null)
        {
            try
            {
                ModelObjectCache cache = (ModelObjectCache)getDao().getObjectCache();
                cache.silentPut(SectionDownload.class, getId(), this);
            }
            catch (SQLException ex)
            {
                DpsLog.e(DpsLogCategory.DATABASE, "The was a problem adding a SectionDownload to the database cache", ex);
            }
        }

        super.postConstruct();
        // notifyOthersPartDone dispatches on this field, so it must exist before a download is
        // armed.
        _highPriorityDoneSignal = _signalFactory.createSignal();
    }

    public SignalFactory.SignalImpl<Void> getPriorityDownloadDoneSignal()
    {
        return _highPriorityDoneSignal;
    }

    @Override
    public Dao<SectionDownload, String> getInternalDao() throws SQLException
    {
        return SectionDownload.getDao();
    }


    @Override
    protected void preDownloadSection()
    {
        try
        {
            // If persist throws, the installed version is not stamped, the queue is not refilled
            // and the exception is only logged.
            persist();
            // if we get to here without an exception then set the installedVersion to be the current server version
            _getSection().setInstalledVersion(_key, _getSection().getCurrentServerVersion());

            synchronized (_activeDownloads)
            {
                synchronized (_downloadQueue)
                {
                    _downloadQueue.clear();

                    for (FolioPart part : getSection().getPartsMap().values())
                    {
                        if (!part.isInstalled() && !_activeDownloads.contains(part))
                        {
                            _downloadQueue.add(part);
                        }
                    }

                    // Computed right after the refill, under both locks, so it reflects the new
                    // queue head.
                    _shouldNotifyHighPriorityDone = hasHighPriorityPart();
                }
            }
        }
        catch (SQLException ex)
        {
            DpsLog.e(DpsLogCategory.DOWNLOAD, "SQLException in SectionDownload.preDownloadSection, err=%s", ex.toString());
        }
    }

    /**
     * Checks every active part but only the queue head, relying on the queue's ordering to put
     * high-priority parts first; an empty queue with no high-priority active part gives false.
     */
    private boolean hasHighPriorityPart()
    {
        synchronized (_activeDownloads)
        {
            for (FolioPart part : _activeDownloads)
            {
                if (isHighPriorityPart(part))
                {
                    return true;
                }
            }
        }
        synchronized (_downloadQueue)
        {
            // if the top item on the priority queue isn't a high priority part then we don't have any

            // If pq is empty, then this will be false.
            FolioPart<?> possiblePriorityDownload = _getDownloadQueue().peek();
            return (possiblePriorityDownload != null && isHighPriorityPart(possiblePriorityDownload));
        }
    }

    /**
     * Any OtherFolioPart and the article at index 0 count as high priority whatever their download
     * priority.
     */
    private boolean isHighPriorityPart(FolioPart<?> part)
    {
        return (part.getDownloadPriority().equals(DownloadPriority.HIGH) || part instanceof OtherFolioPart || (part instanceof Article && ((Article) part).getIndex() == 0));
    }


}
