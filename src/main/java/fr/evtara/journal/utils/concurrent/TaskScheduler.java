package fr.evtara.journal.utils.concurrent;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

/**
 * Runs at most _maxSimultaneousTasks tasks on the executor at once, and the rest wait in _queue.
 * All state is guarded by this instance's lock.
 */
public class TaskScheduler {
    private final Executor _executor;

    private final BlockingQueue<Runnable> _queue;

    private final Set<Runnable> _runningTasks = new LinkedHashSet<>();

    private final int _maxSimultaneousTasks;

    private boolean _isPaused = false;

    private Map<Runnable,ListenableFuture<Void>> _taskToWrapper =
            new LinkedHashMap<Runnable, ListenableFuture<Void>>();

    TaskScheduler(Executor exec, BlockingQueue<Runnable> queue, int maxSimultaneous) {
        // Zero would make hasCapacityToRun always false, so every task would sit in the queue and
        // never run.
        if (maxSimultaneous < 1) {
            throw new IllegalArgumentException("Must be able to run at least 1 task!");
        }
        _executor = exec;
        _queue = queue;
        _maxSimultaneousTasks = maxSimultaneous;
    }

    public synchronized void schedule(final Runnable task) {
        // While paused, tasks are queued even when a slot is free.
        if (!hasCapacityToRun() || _isPaused) {
            _queue.add(task);
            return;
        }

        // The wrapper is recorded as running before execute, so the completion callback can find
        // and remove it even if the task finishes at once.
        ListenableFutureTask<Void> wrapper = wrap(task);
        _taskToWrapper.put(task, wrapper);
        _runningTasks.add(task);
        // If the executor runs the wrapper inline, onTaskComplete re-enters on this thread, which
        // works because the lock is reentrant.
        _executor.execute(wrapper);
    }

    public synchronized void resume() {
        if (!_isPaused) {
            return;
        }
        _isPaused = false;
        // This starts queued tasks until every free slot is used, and each completion starts the next.
        while (!_isPaused && hasCapacityToRun() && !_queue.isEmpty()) {
            runNextTask();
        }
    }

    public synchronized void pause() {
        _isPaused = true;
    }

    public synchronized boolean isPaused() {
        return _isPaused;
    }

    public synchronized void cancel(final Runnable task) {
        ListenableFuture<Void> wrapper = _taskToWrapper.get(task);
        if (wrapper != null) {
            // Only running tasks have a wrapper; a task still in the queue is left there.
            wrapper.cancel(true);
        }
    }

    /**
     * Cancel all runnables either running or queued at the time of call.
     */
    public synchronized void cancelAll() {
        // Queued must be dealt with first!
        _queue.clear();
        Iterator<Runnable> iter = _runningTasks.iterator();
        while (iter.hasNext()) {
            Runnable task = iter.next();
            // Cancelling triggers onTaskComplete, which modifies the running set and the
            // wrapper map, so fetch the future before removing the task.
            ListenableFuture<Void> wrapper = _taskToWrapper.get(task);
            // Remove prior to interrupt
            iter.remove();
            // cancel(true) interrupts the worker thread if the task is already running.
            wrapper.cancel(true);
        }
    }

    synchronized Set<Runnable> getRunningTasks() {
        // A copy lets callers iterate without holding the scheduler lock.
        return new LinkedHashSet<Runnable>(_runningTasks);
    }

    synchronized boolean hasCapacityToRun() {
        return _runningTasks.size() < _maxSimultaneousTasks;
    }

    /**
     * Runs on success, failure or cancellation, so a slot is always freed and the next queued task
     * gets a chance.
     */
    private synchronized void onTaskComplete(final Runnable task) {
        _taskToWrapper.remove(task);
        _runningTasks.remove(task);
        runNextTask();
    }

    private synchronized ListenableFutureTask<Void> wrap(final Runnable task) {
        // With directExecutor the listener runs on the thread that completes the future, so
        // onTaskComplete takes the lock there.
        ListenableFutureTask<Void> wrapper = ListenableFutureTask.create(task, null);
        wrapper.addListener(new Runnable() {
            @Override
            public void run() {
                onTaskComplete(task);
            }
        }, MoreExecutors.directExecutor());
        return wrapper;
    }

    private synchronized void runNextTask() {
        // Mutex with itself as onTaskComplete is called via ListenableFutureTask callback!
        if (_isPaused) {
            return;
        }
        Runnable task = _queue.poll();
        if (task != null) {
            this.schedule(task);
        }
    }
}
