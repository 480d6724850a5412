package fr.evtara.journal.utils.concurrent;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * Runs at most _maxSimultaneousTasks tasks on the executor at once; the rest wait in a queue
 * ordered by priority, the smallest by compareTo first. A null priority comes after every other
 * one, and equal priorities run in the order they were scheduled. Scheduling a task that is
 * already queued moves it to its new priority; scheduling one that is running changes nothing
 * but the priority it is known by.
 * <p/>
 * With {@link PreemptionOptions#ALLOWED}, a task that finds no free slot takes the slot of the
 * running task with the lowest priority if that priority is lower than its own: that task is
 * cancelled (interrupted), and its owner may schedule it again.
 * <p/>
 * Tasks that are futures are cancelled with their slot (preemption, cancelAll), so their owners
 * hear of it. State is guarded by this instance's lock; the executor and the cancels are called
 * outside it, since cancelling runs the owners' callbacks. Preempted tasks are cancelled on the
 * executor rather than on the thread that schedules.
 *
 * @param <T> Priority type.
 */
public class PrioritizedTaskScheduler<T extends Comparable<T>> {

    /**
     * Whether a task may take the slot of a running task of lower priority.
     */
    public enum PreemptionOptions {
        NOT_ALLOWED,
        ALLOWED
    }

    private final Executor _executor;

    private final int _maxSimultaneousTasks;

    private final PreemptionOptions _preemptionOptions;

    private final PriorityQueue<Entry> _queue = new PriorityQueue<Entry>(11, new Comparator<Entry>() {
        @Override
        public int compare(Entry lhs, Entry rhs) {
            return compareEntries(lhs, rhs);
        }
    });

    private final Map<Runnable, Entry> _queuedTasks = new HashMap<Runnable, Entry>();

    private final Map<Runnable, Entry> _runningTasks = new HashMap<Runnable, Entry>();

    private long _sequence = 0;

    public PrioritizedTaskScheduler(Executor executor, int maxSimultaneous) {
        this(executor, maxSimultaneous, PreemptionOptions.NOT_ALLOWED);
    }

    public PrioritizedTaskScheduler(Executor executor, int maxSimultaneous, PreemptionOptions preemptionOptions) {
        if (maxSimultaneous < 1) {
            throw new IllegalArgumentException("Must be able to run at least 1 task!");
        }
        _executor = executor;
        _maxSimultaneousTasks = maxSimultaneous;
        _preemptionOptions = preemptionOptions;
    }

    /**
     * Schedules a task, or re-prioritises it if it is already scheduled.
     *
     * @param task Task to run.
     * @param priority Its priority (can be null: lowest).
     */
    public void schedule(final Runnable task, final T priority) {
        List<Entry> toStart = new ArrayList<Entry>();
        final List<Future<?>> preempted = new ArrayList<Future<?>>();

        synchronized (this) {
            Entry running = _runningTasks.get(task);
            if (running != null) {
                running.priority = priority;
                return;
            }

            Entry queued = _queuedTasks.remove(task);
            if (queued != null) {
                _queue.remove(queued);
            }

            Entry entry = new Entry(task, priority, _sequence++);
            if (_runningTasks.size() < _maxSimultaneousTasks) {
                toStart.add(start(entry));
            } else {
                Entry lowest = (_preemptionOptions == PreemptionOptions.ALLOWED) ? getLowestRunning() : null;
                if (lowest != null && compareEntries(entry, lowest) < 0) {
                    // The preempted task leaves its slot at once; its completion finds it gone.
                    _runningTasks.remove(lowest.task);
                    addCancels(lowest, preempted);
                    toStart.add(start(entry));
                } else {
                    _queue.add(entry);
                    _queuedTasks.put(task, entry);
                }
            }
        }

        execute(toStart, new ArrayList<Future<?>>());
        if (!preempted.isEmpty()) {
            // Cancelled on the executor: the owner's callbacks may take locks that the caller of
            // schedule holds, on another owner's behalf.
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    for (Future<?> future : preempted) {
                        future.cancel(true);
                    }
                }
            });
        }
    }

    /**
     * Cancels all tasks either running or queued at the time of call.
     */
    public void cancelAll() {
        List<Future<?>> toCancel = new ArrayList<Future<?>>();

        synchronized (this) {
            // Queued must be dealt with first!
            for (Entry entry : _queue) {
                addCancels(entry, toCancel);
            }
            _queue.clear();
            _queuedTasks.clear();
            for (Entry entry : _runningTasks.values()) {
                addCancels(entry, toCancel);
            }
            _runningTasks.clear();
        }

        execute(new ArrayList<Entry>(), toCancel);
    }

    /**
     * Runs on success, failure or cancellation of a task's wrapper; frees its slot unless it was
     * already taken away, and starts the queued tasks that now fit.
     */
    private void onTaskComplete(final Entry entry) {
        List<Entry> toStart = new ArrayList<Entry>();

        synchronized (this) {
            if (_runningTasks.get(entry.task) == entry) {
                _runningTasks.remove(entry.task);
            }
            while (_runningTasks.size() < _maxSimultaneousTasks && !_queue.isEmpty()) {
                Entry next = _queue.poll();
                _queuedTasks.remove(next.task);
                toStart.add(start(next));
            }
        }

        execute(toStart, new ArrayList<Future<?>>());
    }

    /**
     * Marks an entry as running and wraps its task; the caller executes the wrapper.
     */
    private synchronized Entry start(final Entry entry) {
        entry.wrapper = ListenableFutureTask.create(entry.task, null);
        entry.wrapper.addListener(new Runnable() {
            @Override
            public void run() {
                onTaskComplete(entry);
            }
        }, MoreExecutors.directExecutor());
        _runningTasks.put(entry.task, entry);
        return entry;
    }

    private void execute(List<Entry> toStart, List<Future<?>> toCancel) {
        for (Entry entry : toStart) {
            _executor.execute(entry.wrapper);
        }
        for (Future<?> future : toCancel) {
            future.cancel(true);
        }
    }

    private void addCancels(Entry entry, List<Future<?>> toCancel) {
        if (entry.task instanceof Future) {
            toCancel.add((Future<?>) entry.task);
        }
        if (entry.wrapper != null) {
            toCancel.add(entry.wrapper);
        }
    }

    private synchronized Entry getLowestRunning() {
        Entry lowest = null;
        for (Entry entry : _runningTasks.values()) {
            if (lowest == null || compareEntries(entry, lowest) > 0) {
                lowest = entry;
            }
        }
        return lowest;
    }

    /**
     * Priority order, null last, then scheduling order.
     */
    private int compareEntries(Entry lhs, Entry rhs) {
        int result;
        if (lhs.priority == null || rhs.priority == null) {
            result = (lhs.priority == null ? 1 : 0) - (rhs.priority == null ? 1 : 0);
        } else {
            result = lhs.priority.compareTo(rhs.priority);
        }
        if (result == 0) {
            result = (lhs.sequence < rhs.sequence) ? -1 : ((lhs.sequence > rhs.sequence) ? 1 : 0);
        }
        return result;
    }

    private class Entry {
        final Runnable task;
        T priority;
        final long sequence;
        ListenableFutureTask<Void> wrapper = null;

        Entry(Runnable task, T priority, long sequence) {
            this.task = task;
            this.priority = priority;
            this.sequence = sequence;
        }
    }
}
