/*
 * Parses a folio's articles on the operation's thread in an order centred on the article the
 * reader is looking at. doWork builds a priority queue with WindowThenRemainderOrder and polls
 * articles from it. Articles not yet installed are parked in _needToBeInstalled until a change or
 * download-done signal adds them back. Scroll signals set a flag that makes the loop rebuild the
 * queue around the new focus index. All of this state is shared with the signal handlers under
 * _lock, and cancel and suspend notify the lock so a waiting doWork can wake up and stop.
 */
package fr.evtara.journal.library.operation;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.PropertyChange;
import fr.evtara.journal.model.ScrollPosition;
import fr.evtara.journal.signal.ChangeSignalMessage;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.collection.SignalingList;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.PriorityBlockingQueue;

import javax.inject.Inject;

/**
 * An operation for parsing articles for a particular folio in a particular
 * order.
 */
public class FolioParse extends Operation<FolioParse.Progress>
{
    // The progress content for this operation.
    public final static class Progress
    {
        /**
         * Only set through the constructor; each instance carries the article that has just been
         * parsed, via updateProgress.
         */
        private Article _article;

        Progress( Article article )
        {
            _article = article;
        }
    }

    @Inject OperationFactory _operationFactory;

    private final Folio _folio;

    /**
     * Volatile because the scroll handler writes it from the signal's thread while doWork reads it
     * for logging and for reprioritizing.
     */
    private volatile int _currentArticleIndex;
    /**
     * Guards the queue reference, the reprioritize flag and the wait/notify handshake between
     * doWork, the signal handlers, cancel and suspend.
     */
    private final Object _lock = new Object();
    /**
     * Set by the scroll handler and cleared by doWork, which then rebuilds the queue around
     * _currentArticleIndex.
     */
    private boolean _needToReprioritize = false;
    /**
     * Null until doWork builds it, and replaced by reprioritizeArticleList. Handlers add articles
     * to whichever queue is current while holding _lock.
     */
    PriorityBlockingQueue<Article> _articleQueue = null;
    /**
     * Articles with a change handler attached while waiting to be installed. doWork keeps looping
     * while this set is not empty, even when the queue is empty.
     */
    private Set<Article> _needToBeInstalled = Collections.synchronizedSet( new HashSet<Article>() );

    public String getFolioId()
    {
        return _folio.getId();
    }

    /**
     * Only a change of focus index sets the flag; a scroll that stays on the same article leaves
     * the queue order alone.
     */
    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _folioChangeHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>()
    {
        @Override
        public void onDispatch( ChangeSignalMessage<ScrollPosition> message )
        {
            int newCurrentArticleIndex = message.getNewValue().getFocusIndex();

            synchronized ( _lock )
            {
                if ( _currentArticleIndex != newCurrentArticleIndex )
                {
                    // We've scrolled to a new article in the folio, so let's reshuffle which article to process next
                    _currentArticleIndex = newCurrentArticleIndex;
                    _needToReprioritize = true;
                }
            }
        }
    };

    /**
     * Reacts only to "isInstalled" changes that end in the installed state. Other property changes
     * are ignored.
     */
    private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler = new Signal.Handler<List<PropertyChange<Article>>>()
    {
        @Override
        public void onDispatch( List<PropertyChange<Article>> value )
        {
            for ( PropertyChange<Article> change : value )
            {
                if ( change.getPropertyName().equals( "isInstalled" ) )
                {
                    Article changedArticle = change.getChangedObject();
                    if ( changedArticle.isInstalled() )
                    {
                        // If a state-changing operation is still running, it is assumed to be a
                        // PartDownload; the article is queued only once that download's removed
                        // signal fires.
                        if ( changedArticle.getCurrentStateChangingOperation() != null )
                        {
                            ((PartDownload) changedArticle.getCurrentStateChangingOperation()).getRemovedSignal().addOnce( _partDownloadDoneHandler );
                        }
                        else
                        {
                            // Re-queues the article, drops its change handler and wakes doWork if
                            // it is waiting on an empty queue.
                            synchronized ( _lock )
                            {
                                _articleQueue.add( changedArticle );
                                removeSignalHandler( changedArticle );
                                _lock.notify();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Fired once per download when it is removed. The owner must be an Article, and it is queued
     * only if it ended up installed.
     */
    private Signal.Handler<Operation<PartDownload.Progress>> _partDownloadDoneHandler = new Signal.Handler<Operation<PartDownload.Progress>>()
    {
        @Override
        public void onDispatch( Operation<PartDownload.Progress> downloadOperation )
        {
            Article article = (Article) downloadOperation.getOwner();
            if ( article.isInstalled() )
            {
                synchronized ( _lock )
                {
                    _articleQueue.add( article );
                    removeSignalHandler( article );
                    _lock.notify();
                }
            }
        }
    };

    /**
     * Not pausable but cancelable, and determinate because progress is reported once per parsed
     * article. The folio is the operation's owner.
     */
    public FolioParse( Folio folio, int currentArticleIndex )
    {
        super( false );

        _isPausable = false;
        _isCancelable = true;
        _isDeterminate = true;
        _folio = folio;
        _currentArticleIndex = currentArticleIndex;
        setOwner( _folio );
    }

    @Override
    public void doWork() throws Throwable
    {
        // Read once, so the build, the reprioritize and the parse calls all use the same binding
        // direction.
        boolean isRightBinding = _folio.isRightBinding();
        synchronized ( _lock )
        {
            _articleQueue = buildPrioritizedArticleList( _folio.getArticles(), _currentArticleIndex, isRightBinding );
        }

        // A folio with no articles makes the builder return null, so doWork ends before any
        // handler is attached.
        if ( _articleQueue == null )
        {
            DpsLog.d( DpsLogCategory.FOLIO_PROCESSING, "Folio parse with no articles is meaningless. Aborting." );
            return;
        }
        try
        {
            _folio.getScrollPositionChangedSignal().add( _folioChangeHandler );
            DpsLog.d( DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: Starting parse of %d articles, current article index = %d", _articleQueue.size(), _currentArticleIndex );
            // Protected loop to process all the articles in the appropriate order.
            boolean justWaited = false;
            // The loop runs until nothing is queued and no article is still waiting for
            // installation.
            while ( !_articleQueue.isEmpty() || !_needToBeInstalled.isEmpty() )
            {
                checkForInterruption( true );
                synchronized ( _lock )
                {
                    if ( _needToReprioritize )
                    {
                        _needToReprioritize = false;
                        // A reprioritize request right after a wait, or with zero or one queued
                        // article, is dropped. The flag is cleared and the loop starts again from
                        // the top.
                        if ( justWaited || _articleQueue.size() <= 1 )
                        {
                            continue;
                        }
                        DpsLog.d( DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: Reprioritizing parse of %d articles, current article index = %d", _articleQueue.size(), _currentArticleIndex );
                        _articleQueue = reprioritizeArticleList( _articleQueue, _currentArticleIndex, isRightBinding );
                    }
                }
                // Poll happens outside _lock; PriorityBlockingQueue is thread-safe, and only this
                // thread replaces the queue reference.
                Article currentArticle = _articleQueue.poll();
                if ( currentArticle == null )
                {
                    // no installed articles to process
                    synchronized ( _lock )
                    {
                        // Waits until a handler adds an article or the state leaves ACTIVE; cancel
                        // and suspend call notify so this loop re-checks the state.
                        while ( _articleQueue.size() == 0 && getState().equals( OperationState.ACTIVE ) )
                        {
                            _lock.wait();
                        }
                        // Marks that the last pass waited, so a scroll that came in meanwhile does
                        // not trigger a rebuild on the next pass.
                        justWaited = true;
                    }
                }
                else
                {
                    justWaited = false;
                    // An article whose manifest is already loaded is just taken out of the queue
                    // and not parsed again.
                    if ( !currentArticle.isArticleManifestLoaded() )
                    {
                        if ( currentArticle.isInstalled() && currentArticle.isNewStateChangingOperationAllowed() )
                        {
                            // it's installed and ready, so parse it immediately
                            parseArticle( currentArticle );
                        }
                        else
                        {
                            // The handler is attached first and the state is checked again
                            // afterwards, so an install that happens between the two checks is not
                            // missed.
                            addSignalHandler( currentArticle );
                            // Risk race condition: The current article may have become installed
                            // before the signalHandler was added.  We check whether it is installed now and,
                            // if so, unhook the handler and parse it right away
                            if ( currentArticle.isInstalled() && currentArticle.isNewStateChangingOperationAllowed() )
                            {
                                removeSignalHandler( currentArticle );
                                parseArticle( currentArticle );
                            }
                        }
                    }
                }
            }
        }
        catch ( Throwable e )
        {
            if ( e instanceof CancellationException )
            {
                DpsLog.d( DpsLogCategory.FOLIO_PROCESSING, "FolioParse operation cancelled." );
            }
            else if ( e instanceof Operation.SuspensionException )
            {
                DpsLog.d( DpsLogCategory.FOLIO_PROCESSING, "FolioParse operation suspended." );
            }
            throw e;
        }
        finally
        {
            // Runs on normal end, on cancellation, on suspension and on any thrown error. It
            // detaches every handler so no signal calls back into this finished operation.
            _folio.getScrollPositionChangedSignal().remove( _folioChangeHandler );
            synchronized ( _lock )
            {
                // Each article still waiting loses its change handler before the set is emptied.
                for ( Article art : _needToBeInstalled )
                {
                    art.getChangedSignal().remove( _changeHandler );
                }
                _needToBeInstalled.clear();
            }
        }
        DpsLog.d( DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: All done." );
    }

    /**
     * A method to cancel the FolioParse operation. Calls cancel() on super to
     * register the cancel and then breaks the wait loop.
     */
    @Override
    public boolean cancel()
    {
        // notify is only called when the superclass accepted the cancel. It wakes the empty-queue
        // wait in doWork, which then sees a non-ACTIVE state.
        if ( super.cancel() )
        {
            synchronized ( _lock )
            {
                _lock.notify();
                return true;
            }
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean suspend()
    {
        // Mirrors cancel: a successful suspend wakes the wait loop so doWork can leave it.
        if ( super.suspend() )
        {
            synchronized ( _lock )
            {
                _lock.notify();
                return true;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Parse the given article and check that it supports the folio's
     * orientations.
     *
     * @param article
     *            The article to parse.
     * @throws Throwable
     *             The throwable reported by the article parse operation if any,
     *             or an illegal state exception if the orientations differ.
     */
    private void parseArticle( Article article ) throws Throwable
    {
        DpsLog.d( DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: About to parse %d (%s)", article.getIndex(), article.getId() );
        // The article parse is created through the injected factory with the folio's binding
        // direction and run on this thread. Its stored throwable is rethrown here, which ends
        // doWork.
        ArticleParse articleParse = _operationFactory.createArticleParse( article, _folio.isRightBinding() );

        // run operation in the current thread
        articleParse.run();
        Throwable exception = articleParse.getThrowable();
        if ( exception != null )
        {
            throw exception;
        }
        // After a successful parse, the folio and the article must report the same orientations,
        // or the whole operation fails.
        if ( _folio.getSupportedOrientations() != article.getOrientations() )
        {
            throw new IllegalStateException( "Folio contains articles that do not support all of the folio's orientations!" );
        }
        // Progress is published only after both the parse and the orientation check succeed.
        updateProgress( new Progress( article ) );
    }

    private void addSignalHandler( Article article )
    {
        // Registers the article in the pending set before attaching the handler, so the finally
        // block in doWork can find and detach it.
        _needToBeInstalled.add( article );
        article.getChangedSignal().add( _changeHandler );
    }

    private void removeSignalHandler( Article article )
    {
        _needToBeInstalled.remove( article );
        article.getChangedSignal().remove( _changeHandler );
    }

    /**
     * Builds a priority queue of the given articles, ordered by
     * WindowThenRemainderOrder around the given list position (clamped to the
     * list bounds).
     *
     * @param articles
     *            The articles to prioritize.
     * @param listPosition
     *            The list position the ordering is centered on.
     * @param isRightToLeft
     *            The flag indicating right to left ordering.
     * @return The priority queue, or null if there are no articles.
     */
    static PriorityBlockingQueue<Article> buildPrioritizedArticleList( SignalingList<Article> articles, int listPosition, boolean isRightToLeft )
    {
        // Returns null on an empty list; doWork relies on this to end early.
        int len = articles.size();
        if ( len < 1 )
        {
            return null;
        }
        // Clamps the focus into [0, len-1]. With 5 articles, a position of 9 becomes 4 and a
        // position of -2 becomes 0.
        listPosition = Math.max( 0, Math.min( listPosition, len - 1 ) );
        WindowThenRemainderOrder windowThenRemainderOrder = new WindowThenRemainderOrder( listPosition, isRightToLeft );
        PriorityBlockingQueue<Article> pq = new PriorityBlockingQueue<Article>( len, windowThenRemainderOrder );
        
        for ( int i = 0; i < len; i++ )
        {
            pq.add( articles.get( i ) );
        }

        return pq;
    }

    static PriorityBlockingQueue<Article> reprioritizeArticleList( PriorityBlockingQueue<Article> origQueue, int listPosition, boolean isRightToLeft )
    {
        int len = origQueue.size();
        WindowThenRemainderOrder windowThenRemainderOrder = new WindowThenRemainderOrder( listPosition, isRightToLeft );
        PriorityBlockingQueue<Article> pq = new PriorityBlockingQueue<Article>( len, windowThenRemainderOrder );
        // drainTo moves every element into the new queue, which orders them with the new
        // comparator, and leaves the old queue empty. The position is not clamped here.
        origQueue.drainTo( pq );
        return pq;
    }

    /**
     * Orders articles as follows: the focused article first, then those within 3 of it, then the
     * rest. Example with focus 5, left to right, indices 0 to 9: 5,6,7,8,4,3,2,9,1,0. Right to
     * left with the same focus: 5,4,3,2,6,7,8,9,0,1.
     */
    private final static class WindowThenRemainderOrder implements Comparator<Article>
    {
        final int _initialArticleIndex;
        final boolean _isRightToLeft;

        WindowThenRemainderOrder( int initialArticleIndex, boolean isRightToLeft )
        {
            _initialArticleIndex = initialArticleIndex;
            _isRightToLeft = isRightToLeft;
        }

        @Override
        public int compare( Article article1, Article article2 )
        {
            // first catch the current article
            int article1Index = article1.getIndex();
            // The focused article is placed ahead of any other article.
            if ( article1Index == _initialArticleIndex )
            {
                return -1;
            }
            else
            {
                int article2Index = article2.getIndex();
                if ( article2Index == _initialArticleIndex )
                {
                    return 1;
                }
                int article1distanceToInitial = Math.abs( article1Index - _initialArticleIndex );
                int article2distanceToInitial = Math.abs( article2Index - _initialArticleIndex );
                boolean article1After = ( article1Index > _initialArticleIndex );
                boolean article2After = ( article2Index > _initialArticleIndex );
                // With focus 0 there is no window: every other article comes after it and is
                // ordered only by the remainder rules, giving 0,1,2,... left to right.
                if ( _initialArticleIndex > 0 )
                {
                    int maxDistance = 3;
                    boolean article1isWithinMax = ( article1distanceToInitial <= maxDistance );
                    boolean article2isWithinMax = ( article2distanceToInitial <= maxDistance );
                    // An article inside the window of distance 3 sorts ahead of one outside it.
                    if ( article1isWithinMax != article2isWithinMax )
                    {
                        return ( article1isWithinMax ) ? -1 : 1;
                    }
                    else if ( article1isWithinMax )
                    {
                        // both articles within max distance
                        if ( article1After != article2After )
                        {
                            // Inside the window, right-to-left puts articles before the focus
                            // first, and left-to-right puts those after it first. Within the same
                            // side, the closer article comes first.
                            if ( _isRightToLeft )
                            {
                                return ( article1After ) ? 1 : -1;
                            }
                            else
                            {
                                return ( article1After ) ? -1 : 1;
                            }
                        }
                        // both before or both after. Sort by closeness to initial artIdx
                        if ( article1distanceToInitial < article2distanceToInitial )
                        {
                            return -1;
                        }
                        else
                        {
                            return 1;
                        }
                    }
                    // Both are outside the close radius, so use the
                    // "remainder" ordering below
                }
                // Outside the window, articles after the focus always come before those before it,
                // whatever the binding direction.
                if ( article1After && !article2After )
                {
                    return -1;
                }
                if ( !article1After && article2After )
                {
                    return 1;
                }
                // On the same side outside the window, right-to-left puts the farther article
                // first, so focus 5 ends with 0 then 1.
                if ( _isRightToLeft )
                {
                    if ( article1distanceToInitial < article2distanceToInitial )
                    {
                        return 1;
                    }
                    else
                    {
                        return -1;
                    }
                }
                if ( article1distanceToInitial < article2distanceToInitial )
                {
                    return -1;
                }
                else
                {
                    return 1;
                }
            }
        }
    }
}
