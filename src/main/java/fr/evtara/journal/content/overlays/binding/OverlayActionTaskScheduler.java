/*
 * Caps how many overlay action runnables run at once on a given Executor and queues the rest in
 * FIFO order. Each started runnable is wrapped in a ListenableFutureTask whose completion listener
 * drops it from the running bookkeeping and starts the next queued entry. Tasks carry an id and
 * event type, so callers can cancel queued and running work selectively or all at once. Every
 * method holding state is synchronized on the scheduler, and the listener runs on whichever thread
 * completes or cancels the task.
 */
package fr.evtara.journal.content.overlays.binding;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.OnEventOverlayBinding.Type;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

/* package */class OverlayActionTaskScheduler {
    /**
     * Tasks waiting for a free slot; entries leave only through runNextTask or the cancel methods.
     */
    private final BlockingQueue<QueuedRunnable> _queue = new LinkedBlockingQueue<QueuedRunnable>();
    private final Executor _executor;

    /**
     * Keyed by the caller's runnable, not the wrapper, and kept in step with _runnableToWrapper.
     */
    private final Set<Runnable> _runningTasks = new LinkedHashSet<Runnable>();

    private final int _maxSimultaneousTasks;

    private boolean _isPaused = false;

    private Map<Runnable, Wrapper> _runnableToWrapper = new LinkedHashMap<Runnable, Wrapper>();

    /**
     * At least one slot is required, since with zero the queue would never drain.
     */
    public OverlayActionTaskScheduler(Executor executor, int maxSimultaneousTasks) {
        if (maxSimultaneousTasks < 1) {
            throw new IllegalArgumentException("Must be able to run at least 1 task!");
        }

        _executor = executor;
        _maxSimultaneousTasks = maxSimultaneousTasks;
    }

    /**
     * Example with a limit of 2: A and B start, C is queued; when A finishes its listener frees
     * the slot and C starts.
     */
    public synchronized void schedule(Runnable runnable, String id, Type type) {
        if (!hasCapacityToRun() || _isPaused) {
            // The queue is unbounded up to Integer.MAX_VALUE entries, so offer fails only at that
            // size.
            if (!_queue.offer(new QueuedRunnable(runnable, id, type))) {
                DpsLog.e(DpsLogCategory.OVERLAYS, "Bindings - Failed to schedule runnable for '%s'", id);
            }
        } else {
            Wrapper wrapper = wrap(runnable, id, type);
            _runnableToWrapper.put(runnable, wrapper);
            _runningTasks.add(runnable);
            _executor.execute(wrapper.task);
        }
    }

    public synchronized void cancelTasksById(String id) {
        // remove queued tasks
        Iterator<QueuedRunnable> iter = _queue.iterator();
        while (iter.hasNext()) {
            if (iter.next().id.equals(id)) {
                iter.remove();
            }
        }

        // cancel and remove active tasks
        Iterator<Runnable> iterRunning = new ArrayList<Runnable>(_runningTasks).iterator();
        // A snapshot is iterated because cancel fires the completion listener synchronously, which
        // edits _runningTasks and may start a queued task.
        while (iterRunning.hasNext()) {
            Runnable runnable = iterRunning.next();
            Wrapper wrapper = _runnableToWrapper.get(runnable);
            if (wrapper != null && wrapper.id.equals(id)) {
                _runnableToWrapper.remove(runnable);
                _runningTasks.remove(runnable);
                wrapper.cancel();
            }
        }
    }

    public synchronized void cancelTasksByIdAndEventType(String id, Type type) {
        // remove queued tasks
        Iterator<QueuedRunnable> iter = _queue.iterator();
        while (iter.hasNext()) {
            QueuedRunnable runnable = iter.next();
            if (runnable.id.equals(id) && runnable.event == type) {
                iter.remove();
            }
        }

        // cancel and remove active tasks
        Iterator<Runnable> iterRunning = new ArrayList<Runnable>(_runningTasks).iterator();
        while (iterRunning.hasNext()) {
            Runnable runnable = iterRunning.next();
            Wrapper wrapper = _runnableToWrapper.get(runnable);
            if (wrapper != null && wrapper.id.equals(id) && wrapper.event == type) {
                _runnableToWrapper.remove(runnable);
                _runningTasks.remove(runnable);
                wrapper.cancel();
            }
        }
    }

    /**
     * The queue is emptied first, so completion listeners fired by each cancel find nothing to
     * start.
     */
    public synchronized void cancelAll() {
        // remove queued tasks
        _queue.clear();

        // cancel and remove active tasks
        Iterator<Runnable> iterRunning = _runningTasks.iterator();
        while (iterRunning.hasNext()) {
            Wrapper wrapper = _runnableToWrapper.get(iterRunning.next());
            iterRunning.remove();
            if (wrapper != null) {
                wrapper.cancel();
            }
        }

        _runnableToWrapper.clear();
    }

    private synchronized boolean hasCapacityToRun() {
        return _runningTasks.size() < _maxSimultaneousTasks;
    }

    private synchronized void onTaskComplete(Runnable runnable, String id) {
        _runnableToWrapper.remove(runnable);
        _runningTasks.remove(runnable);
        runNextTask();
    }

    private synchronized Wrapper wrap(final Runnable task, final String id, Type type) {
        // Guava runs the listener on normal completion, on exception and on cancellation, so every
        // started task frees its slot.
        ListenableFutureTask<Void> wrappedTask = ListenableFutureTask.create(task, (Void) null);
        wrappedTask.addListener(new Runnable() {
            @Override
            public void run() {
                onTaskComplete(task, id);
            }
        }, MoreExecutors.directExecutor());

        return new Wrapper(wrappedTask, id, type);
    }

    /**
     * Reached only from a completion listener; it goes back through schedule, which starts the
     * entry when a slot is free and otherwise puts it at the queue tail.
     */
    private synchronized void runNextTask() {
        if (!_isPaused) {
            QueuedRunnable next = _queue.poll();
            if (next != null) {
                schedule(next.runnable, next.id, next.event);
            }
        }
    }

    private final static class Wrapper {
        final ListenableFutureTask<Void> task;
        final String id;
        final Type event;

        Wrapper(ListenableFutureTask<Void> task, String id, Type type) {
            this.task = task;
            this.id = id;
            this.event = type;
        }

        /**
         * Passing true interrupts the executing thread if the task has already started.
         */
        void cancel() {
            task.cancel(true);
        }
    }

    /**
     * Keeps the id and event type so the cancel filters can match waiting entries.
     */
    private final static class QueuedRunnable {
        final Runnable runnable;
        final String id;
        final Type event;

        QueuedRunnable(Runnable runnable, String id, Type type) {
            super();
            this.runnable = runnable;
            this.id = id;
            this.event = type;
        }
    }
}
