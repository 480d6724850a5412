/*
 * Resolves one preview descriptor for every request future attached to it. It tries the memory
 * cache synchronously, then the disk cache, then the remote provider, and each of the last two
 * runs on its own prioritized scheduler. At most one load task is current at a time; it is
 * scheduled at the best priority among the attached futures and replaced by a fresh task whenever
 * that best priority changes. When a bitmap arrives, every source misses, or the last future is
 * removed, handleCompletion gives the same result to each future and to the done signal, and the
 * fulfiller moves to DONE. All state is guarded by the instance monitor, which the task listeners
 * also take.
 */
package fr.evtara.journal.library.preview;

import android.os.Process;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.image.RefCountedBitmap;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.concurrent.PrioritizedTaskScheduler;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

class RequestFulfiller {

    //region Constructors

    public RequestFulfiller(PreviewDescriptor descriptor, PreviewCache memoryCache, PreviewCache diskCache, PreviewProvider remoteProvider, PrioritizedTaskScheduler<PreviewLoadPriority> diskLoadScheduler, PrioritizedTaskScheduler<PreviewLoadPriority> remoteLoadScheduler, SignalFactory signalFactory) {
        _descriptor = descriptor;
        _memoryCache = memoryCache;
        _diskCache = diskCache;
        _remoteProvider = remoteProvider;
        _diskLoadScheduler = diskLoadScheduler;
        _remoteLoadScheduler = remoteLoadScheduler;
        // The done signal is dispatched from handleCompletion with a Result carrying this
        // fulfiller and the outcome bitmap.
        _doneSignal = signalFactory.createSignal();
    }

    //endregion

    //region Public Methods

    public synchronized boolean addRequestFuture(FolioPreviewProvider.RequestFuture future) {
        // The best priority is read before the add so the new future can be compared against the
        // futures already present; throughout this class a smaller compareTo value ranks higher.
        PreviewLoadPriority highestRequestPriority = getHighestRequestPriority();
        // Returns false once the fulfiller is DONE or when the set already holds an equal future,
        // and neither case changes any state.
        if (_state == State.DONE || !_requestFutures.add(future))
        {
            return false;
        }
        else if (_requestFutures.size() == 1) {
            // The first future starts the work; on a memory-cache hit beginWork completes
            // synchronously, so this future already holds its result when true is returned.
            beginWork();
        }
        else if (highestRequestPriority != null && future.getPriority().compareTo(highestRequestPriority) < 0) {
            // A new future that ranks above the previous best, for example one comparing below
            // every existing priority, reschedules the load so the task is queued at the new
            // priority.
            updateCurrentLoadTask();
        }
        return true;
    }

    public void removeRequestFuture(FolioPreviewProvider.RequestFuture future) {
        synchronized (this) {
            // Removals after completion are ignored because handleCompletion has already cleared
            // the set.
            if (_state == State.DONE)
                return;

            DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "[Request Context] [%s] Removing future.", _descriptor, future.getPriority().toString());

            if (_requestFutures.remove(future)) {
                // If the removed future ranked above all that remain, the task is rescheduled at
                // the lower remaining best priority; removing a future that ties or ranks below
                // leaves the current task alone.
                PreviewLoadPriority highestRequestPriority = getHighestRequestPriority();
                if (highestRequestPriority == null) {
                    if (_requestFutures.size() != 0)
                        throw new IllegalStateException("Couldn't find next priority, yet there are outstanding requests!");

                    // With no requests left the load is abandoned: the done signal gets a null
                    // bitmap and the current task is cancelled.
                    handleCompletion(null);
                } else if (future.getPriority().compareTo(highestRequestPriority) < 0)
                    updateCurrentLoadTask();
            }
        }
    }

    public PreviewDescriptor getDescriptor() { return _descriptor; }

    public Signal<Result> getDoneSignal() { return _doneSignal; }

    //endregion

    //region Private Methods

    private synchronized PreviewLoadPriority getHighestRequestPriority() {
        // Keeps the priority with the smallest compareTo value, or returns null for an empty set.
        PreviewLoadPriority priority = null;
        for (FolioPreviewProvider.RequestFuture future : _requestFutures) {
            PreviewLoadPriority candidate = future.getPriority();
            priority = (priority == null || candidate.compareTo(priority) < 0) ? candidate : priority;
        }
        return priority;
    }

    private synchronized void beginWork() {
        // Prevents a second load pipeline from starting while a task is already current.
        if (_currentTask != null)
            return;

        RefCountedBitmap preview = null;

        try {
            // The memory cache is read inline on the caller's thread while holding the monitor,
            // not through a scheduler.
            preview = _memoryCache.getPreview(_descriptor);
        } catch (InterruptedException e) {
            // Retrieval from the memory cache isn't expected to be interrupted.
            DpsLog.wtf(DpsLogCategory.PREVIEW_IMAGES, e, "Retrieval from the memory cache isn't expected to be interruptable!");
            preview = null;
        }

        if (preview != null) {
            DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Loaded from memory cache.", Process.myTid(), _descriptor);
            // handleCompletion releases whatever bitmap it delivers, so the cache hit is retained
            // first to match that release.
            preview.retain();
            handleCompletion(preview);
        } else {
            // On a miss the disk stage begins; updateCurrentLoadTask picks the provider and
            // scheduler from _state.
            _state = State.LOADING_FROM_DISK;
            updateCurrentLoadTask();
        }
    }

    private synchronized void updateCurrentLoadTask() {
        final PreviewProvider provider;
        final PrioritizedTaskScheduler<PreviewLoadPriority> scheduler;

        if (_state == State.LOADING_FROM_DISK) {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Updating task to load from disk.", Process.myTid(), _descriptor);
            provider = _diskCache;
            scheduler = _diskLoadScheduler;
        } else if (_state == State.LOADING_REMOTE_RESOURCE) {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Updating task to remote load.", Process.myTid(), _descriptor);
            provider = _remoteProvider;
            scheduler = _remoteLoadScheduler;
        } else {
            // Reached when the state is INITIALIZED or DONE, where no load stage applies.
            throw new IllegalStateException("Unexpected call to updateCurrentLoadTask.");
        }

        // Holds the provider's return value; the callable stores into it and returns the same
        // reference.
        final AtomicReference<RefCountedBitmap> bitmap = new AtomicReference<RefCountedBitmap>(null);

        final ListenableFutureTask<RefCountedBitmap> task = ListenableFutureTask.create(new Callable<RefCountedBitmap>() {
            @Override
            public RefCountedBitmap call() throws Exception {
                bitmap.set(provider.getPreview(_descriptor));
                return bitmap.get();
            }
        });

        // The listener runs through directExecutor on whichever thread completes or cancels the
        // task, including a thread calling cancel inside this class, and takes the monitor before
        // touching any state.
        task.addListener(new Runnable() {
            @Override
            public void run() {
                synchronized (RequestFulfiller.this) {
                    if (task.isCancelled()) {
                        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Task [%s] about to be cancelled.", Process.myTid(), _descriptor, System.identityHashCode(this));
                        // A newer task may already have replaced this one; only react if this is still the current task.
                        if (_currentTask == task) {
                            // A cancelled current task with futures remaining is restarted at the
                            // same stage; with none left the load ends with a null result.
                            if (_requestFutures.size() > 0) {
                                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Task preempted but futures still exist.", Process.myTid(), _descriptor);
                                updateCurrentLoadTask();
                            } else {
                                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Task preempted and no more futures.", Process.myTid(), _descriptor);
                                handleCompletion(null);
                            }
                        }
                    } else {
                        RefCountedBitmap loadedBitmap;

                        try {
                            // get() wraps a provider failure in an ExecutionException, so the
                            // original exception is inspected through getCause().
                            loadedBitmap = task.get();
                        } catch (Exception e) {
                            // A remote load that was interrupted without being cancelled is retried
                            // while requests are still outstanding.
                            if (e.getCause() instanceof InterruptedException && !task.isCancelled() && _state == State.LOADING_REMOTE_RESOURCE && _requestFutures.size() > 0) {
                                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Task interrupted but not cancelled: Retry load task.", Process.myTid(), _descriptor);
                                updateCurrentLoadTask();
                                return;
                            } else {
                                // Any other failure counts as a miss: on the disk stage it moves
                                // on to the remote provider, and on the remote stage it completes
                                // with null.
                                loadedBitmap = null;
                            }
                        }

                        if (loadedBitmap == null && _state == State.LOADING_FROM_DISK) {
                            // If we didn't find the bitmap in the local disk cache, try the remote provider next.
                            _state = State.LOADING_REMOTE_RESOURCE;
                            updateCurrentLoadTask();
                        } else {
                            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Load task finished with bitmap [%s] in state [%s]", Process.myTid(), _descriptor, System.identityHashCode(loadedBitmap), _state);
                            // Reached with a bitmap from either stage, or with null from the
                            // remote stage, meaning no source supplied the preview.
                            handleCompletion(loadedBitmap);
                        }
                    }
                }
            }
        }, MoreExecutors.directExecutor());

        // The task is queued at the best priority among the futures present at this moment.
        PreviewLoadPriority highestRequestPriority = getHighestRequestPriority();
        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Starting task [%s]", Process.myTid(), _descriptor, System.identityHashCode(task));
        scheduler.schedule(task, highestRequestPriority);

        // _currentTask is switched to the new task before the old one is cancelled, so the old
        // task's listener, which may run right away on this thread, sees it is no longer current
        // and does nothing.
        FutureTask<RefCountedBitmap> previousTask = _currentTask;
        _currentTask = task;
        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Current task now [%s]", Process.myTid(), _descriptor, System.identityHashCode(task));

        if (previousTask != null) {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Cancelling task [%s]", Process.myTid(), _descriptor, System.identityHashCode(previousTask));
            previousTask.cancel(true);
        }
    }

    private synchronized void handleCompletion(RefCountedBitmap bitmap) {
        // DONE is set first so adds and removes arriving later, including any from listeners run
        // during the steps below, return early.
        _state = State.DONE;

        // Every future receives the same bitmap, which may be null.
        for (FolioPreviewProvider.RequestFuture future : _requestFutures) {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Setting bitmap [%s] on future [%s].", Process.myTid(), _descriptor, System.identityHashCode(bitmap), System.identityHashCode(future));
            future.setFinalResult(bitmap);
        }

        _doneSignal.dispatch(new Result(this, bitmap));

        // The fulfiller's own reference is released only after the futures and the signal handlers
        // have been given the bitmap.
        if (bitmap != null)
            bitmap.release();

        cleanUp();
    }

    private synchronized void cleanUp() {
        _requestFutures.clear();

        if (_currentTask != null) {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Cleaning up current task [%s]", Process.myTid(), _descriptor, System.identityHashCode(_currentTask));
            // _currentTask is cleared before cancel so the cancelled task's listener fails its
            // identity check and cannot reschedule or complete again.
            FutureTask<RefCountedBitmap> taskToCancel = _currentTask;
            _currentTask = null;
            taskToCancel.cancel(true);
        }
    }

    //endregion

    //region Instance Variables

    private State _state = State.INITIALIZED;
    /**
     * Insertion-ordered and free of duplicates; its best priority drives scheduling, and emptying
     * it ends the load.
     */
    private final Set<FolioPreviewProvider.RequestFuture> _requestFutures = new LinkedHashSet<FolioPreviewProvider.RequestFuture>();
    /**
     * The single scheduled task; replaced tasks are cancelled, and null means no task is running.
     */
    private FutureTask<RefCountedBitmap> _currentTask = null;

    private final PreviewDescriptor _descriptor;
    private final PreviewCache _memoryCache;
    private final PreviewCache _diskCache;
    private final PreviewProvider _remoteProvider;
    private final PrioritizedTaskScheduler<PreviewLoadPriority> _diskLoadScheduler;
    private final PrioritizedTaskScheduler<PreviewLoadPriority> _remoteLoadScheduler;
    /**
     * Held as the implementation type so this class can dispatch; callers receive it only as a
     * Signal.
     */
    private final SignalFactory.SignalImpl<Result> _doneSignal;

    //endregion

    //region Nested Definitions

    private enum State {
        /**
         * Stages run in declaration order; DONE can follow any of them, directly from INITIALIZED
         * on a memory-cache hit.
         */
        INITIALIZED,
        LOADING_FROM_DISK,
        LOADING_REMOTE_RESOURCE,
        DONE
    }

    /**
     * Passed to done-signal handlers; previewBitmap is null when no source produced a preview or
     * every request was withdrawn, and the fulfiller releases it right after dispatch returns.
     */
    public static class Result {
        public final RequestFulfiller fulfiller;
        public final RefCountedBitmap previewBitmap;

        Result(RequestFulfiller fulfiller, RefCountedBitmap previewBitmap) {
            this.fulfiller = fulfiller;
            this.previewBitmap = previewBitmap;
        }
    }

    //endregion
}
