/*
 * Walks a list of folios and, for each one whose preview is not yet cached, loads it through the
 * preview provider and stores it in the cache, first in the starting orientation and then once in
 * the other. start trims the cache to the list, then a chain of single tasks runs: find the next
 * uncached descriptor, submit its load, cache the result, find the next again. Each step is
 * scheduled only when the previous one completes. The iterator, orientation and switch flag are
 * guarded by the instance lock, while the volatile cancel flag stops the chain at its next
 * scheduling point.
 */
package fr.evtara.journal.library.preview;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.image.RefCountedBitmap;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.Orientation;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class PreviewPrefetcher
{
    private final PreviewCache _cache;
    private final FolioPreviewProvider _previewProvider;
    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;
    private final int _portraitWidth;
    private final int _landscapeWidth;
    private final Collection<Folio> _foliosToCache;
    /**
     * Runs when a submitted load finishes and unregisters itself first, so each request is handled
     * once. A cancelled request dispatches the done signal; a failed or null load moves on to the
     * next descriptor, and a loaded bitmap goes on to be cached.
     */
    private final Signal.Handler<FolioPreviewProvider.RequestFuture> _loadDoneHandler =
            new Signal.Handler<FolioPreviewProvider.RequestFuture>() {
        @Override
        public void onDispatch(FolioPreviewProvider.RequestFuture requestFuture)
        {
            requestFuture.getDoneSignal().remove(this);
            RefCountedBitmap refCountedBitmap;
            if (requestFuture.isCancelled()) {
                _doneSignal.dispatch(null);
                return;
            }
            try {
                refCountedBitmap = requestFuture.get();
            } catch (InterruptedException e) {
                refCountedBitmap = null;
                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, e,
                        "Precaching [%s] failed due to interruption.", 
                        requestFuture.getDescriptor());
            } catch (ExecutionException e) {
                refCountedBitmap = null;
                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, e, "Precaching [%s] failed due to an error.", 
                        requestFuture.getDescriptor());
            }
            if (refCountedBitmap == null) {
                scheduleGetNextPreviewTask();
            } else {
                scheduleCacheTask(refCountedBitmap, requestFuture.getDescriptor());
            }
        }
    };
    BackgroundExecutor _executor;
    private final SignalFactory.SignalImpl<Void> _doneSignal;
    private Orientation _currentOrientationToFetch;
    /**
     * True until the second orientation pass begins; switchToOtherOrientation clears it, so the
     * switch happens at most once.
     */
    private boolean _shouldCacheOtherOrientation;
    private Iterator<Folio> _folioIterator;
    /**
     * Set by cancel without the lock; volatile so the schedule methods, running on executor
     * threads, see the change.
     */
    private volatile boolean _cancelled = false;
   
    PreviewPrefetcher(PreviewCache cache, FolioPreviewProvider previewProvider,
            PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator,
            int portraitWidth, int landscapeWidth,
            List<Folio> foliosToCache, Orientation currentOrientationToFetch,
            SignalFactory signalFactory, BackgroundExecutor executor)
    {
        _cache = cache;
        _previewProvider = previewProvider;
        _loadPriorityGenerator = loadPriorityGenerator;
        _portraitWidth = portraitWidth;
        _landscapeWidth = landscapeWidth;
        _foliosToCache = foliosToCache;
        _currentOrientationToFetch = currentOrientationToFetch;
        _doneSignal = signalFactory.createSignal();
        _executor = executor;
        _shouldCacheOtherOrientation = true;
        // The iterator is replaced with a fresh one from the same list when the orientation
        // switches.
        _folioIterator = foliosToCache.iterator();
    }

    public synchronized void start()
    {
        if (_cancelled) {
            throw new IllegalStateException("Cannot restart a stopped prefetcher!");
        }
        Callable<Void> trim = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Trimming runs on the executor before any loading, so previews of folios no
                // longer in the list are dropped first.
                _cache.trimCache(_foliosToCache);
                return null;
            }
        };
        FutureTask<Void> trimmingTask = new FutureTask<Void>(trim) {
            @Override 
            protected void done() {
                super.done();
                // Whether trimming threw or not, a task that was not cancelled goes on to search;
                // only cancellation of the task itself dispatches the done signal here.
                if (!isCancelled()) {
                    scheduleGetNextPreviewTask();
                } else {
                    _doneSignal.dispatch(null);
                }
            }
        };
        _executor.execute(trimmingTask);
    }

    public void cancel()
    {
        _cancelled = true;
    }

    private synchronized boolean hasNextDescriptor()
    {
        // Work remains if the current pass has folios left and a positive width, or if the other
        // pass has not started, the list is not empty and the other width is positive. With
        // portrait width 300 and landscape width 0, only the portrait pass runs, whichever
        // orientation comes first.
        return (_folioIterator.hasNext() && getCurrentWidth() > 0) ||
                (_shouldCacheOtherOrientation && !_foliosToCache.isEmpty() &&
                getOtherWidth() > 0);
    }

    private synchronized PreviewDescriptor getNextDescriptor()
    {
        PreviewDescriptor previewDescriptor = null;
        if (_folioIterator.hasNext() && getCurrentWidth() > 0) {
            previewDescriptor = new PreviewDescriptor(_folioIterator.next(),
                    _currentOrientationToFetch, getCurrentWidth());
        } else if (_shouldCacheOtherOrientation && !_foliosToCache.isEmpty()
                && getOtherWidth() > 0) {
            // After the switch the flag is false, the list is non-empty and the new current width
            // is positive, so the recursive call returns a descriptor from its first branch.
            switchToOtherOrientation();
            previewDescriptor = getNextDescriptor();
        }
        return previewDescriptor;
    }

    private synchronized void scheduleGetNextPreviewTask()
    {
        if (_cancelled) {
            return;
        }

        Callable<PreviewDescriptor> findNextTask =
                new Callable<PreviewDescriptor>()
        {
            @Override
            public PreviewDescriptor call() throws Exception
            {
                PreviewDescriptor previewDescriptor = null;
                // Already cached descriptors are skipped; Thread.interrupted also clears the
                // interrupt flag, and an interrupted or exhausted search returns null.
                while (hasNextDescriptor() && !Thread.interrupted()) {
                    PreviewDescriptor descriptor = getNextDescriptor();
                    if (!_cache.isCached(descriptor)) {
                        previewDescriptor = descriptor;
                        break;
                    }
                }
                return previewDescriptor;
            }
        };
        
        FutureTask<PreviewDescriptor> getNextTask =
                new FutureTask<PreviewDescriptor>(findNextTask) {
            @Override 
            protected void done() {
                super.done();
                synchronized (PreviewPrefetcher.this) {
                    if (!isCancelled()) {
                        PreviewDescriptor nextDescriptor;
                        try {
                            nextDescriptor = get();
                        } catch (Exception e) {
                            nextDescriptor = null;
                            DpsLog.wtf(DpsLogCategory.PREVIEW_IMAGES, e,
                                    "Exception while getting next descriptor! " +
                                    "Precaching will stop prematurely.");
                        }
                        // A null result, whether from an exhausted list, an interrupt or an
                        // exception, ends the chain by dispatching the done signal.
                        if (nextDescriptor != null) {
                            scheduleLoadTask(nextDescriptor);
                        } else { 
                            _doneSignal.dispatch(null);
                        }
                    } else {
                        _doneSignal.dispatch(null);
                    }
                }
            }
        };
        _executor.execute(getNextTask);
    }

    private synchronized void scheduleLoadTask(final PreviewDescriptor nextDescriptor)
    {
        if (_cancelled) {
            return;
        }
        // Each load gets a fresh priority from the generator, so earlier prefetches compare lower
        // than later ones with the same reason.
        FolioPreviewProvider.RequestFuture request = _previewProvider.getPreviewFuture(nextDescriptor,
                _loadPriorityGenerator.getNext());
        // The handler is added before submit, so it is in place before the provider can finish the
        // request.
        request.getDoneSignal().add(_loadDoneHandler);
        DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Prefetcher] [%s] Scheduling prefetch.",
                 android.os.Process.myTid(), nextDescriptor);
        _previewProvider.submit(request);
    }

    private synchronized void  scheduleCacheTask(final RefCountedBitmap toCache,
            final PreviewDescriptor descriptor)
    {
        if (_cancelled) {
            return;
        }
        // The extra reference keeps the bitmap alive until the cache has taken its own; done
        // releases it whether caching succeeded, threw or was cancelled.
        toCache.retain();
        Callable<Void> caching = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                _cache.cachePreview(toCache, descriptor);
                return null;
            }
        };
        FutureTask<Void> cachingTask = new FutureTask<Void>(caching) {
            @Override 
            protected void done() {
                super.done();
                toCache.release();
                if (!isCancelled()) {
                    scheduleGetNextPreviewTask();
                } else {
                    _doneSignal.dispatch(null);
                }
            }
        };
        _executor.execute(cachingTask);
    }

    private int getCurrentWidth()
    {
        // Width for the orientation being fetched now; getOtherWidth returns the opposite one.
        return _currentOrientationToFetch == Orientation.PORTRAIT ?
                _portraitWidth : _landscapeWidth;
    }

    private int getOtherWidth() 
    {
        return _currentOrientationToFetch == Orientation.PORTRAIT ?
                _landscapeWidth : _portraitWidth;
    }
    
    private void switchToOtherOrientation()
    {
        if (!_shouldCacheOtherOrientation) {
            throw new IllegalStateException("Should not cache other orientation!");
        }
        _currentOrientationToFetch = _currentOrientationToFetch == Orientation.PORTRAIT ? 
                Orientation.LANDSCAPE : Orientation.PORTRAIT;
        // The second pass restarts from the first folio of the same list.
        _folioIterator = _foliosToCache.iterator();
        _shouldCacheOtherOrientation = false;
    }
}
