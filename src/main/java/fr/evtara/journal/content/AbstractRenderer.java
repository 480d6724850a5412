/*
 * Coalesces render requests into at most one pending task per renderer, scheduled on a shared
 * prioritized scheduler. A load priority must be set before renderAsync, and later priority
 * changes hand the pending task to the scheduler again. The task clears itself from the renderer
 * when it finishes, whether it succeeds or fails, so the next renderAsync starts a fresh render;
 * cancel interrupts the task and drops it. Subclasses supply render() and may override the no-op
 * viewport and layout hooks.
 */
package fr.evtara.journal.content;

import android.graphics.Rect;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.foliomodel.HorizontalJustification;
import fr.evtara.journal.foliomodel.ScalingBehavior;
import fr.evtara.journal.foliomodel.VerticalJustification;
import fr.evtara.journal.image.RefCountedBitmap;
import fr.evtara.journal.utils.concurrent.PrioritizedTaskScheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public abstract class AbstractRenderer {

    private final PrioritizedTaskScheduler<LoadPriority> _taskScheduler;
    private LoadPriority _loadPriority = null;

    private ListenableFutureTask<RefCountedBitmap> _renderTask = null;

    public AbstractRenderer(PrioritizedTaskScheduler<LoadPriority> taskScheduler) {
        _taskScheduler = taskScheduler;
    }

    public synchronized ListenableFuture<RefCountedBitmap> renderAsync(FutureCallback<RefCountedBitmap> loadCallback) {
        if(_loadPriority == null) {
            throw new IllegalStateException("A LoadPriority was never set for this Renderer!");
        }

        ListenableFutureTask<RefCountedBitmap> renderTask;

        // While a task is pending, callers share its future, and the loadCallback passed here is
        // not attached to it.
        if(_renderTask != null) {
            renderTask = _renderTask;
        } else {
            renderTask = ListenableFutureTask.create(new Callable<RefCountedBitmap>() {
                @Override
                public RefCountedBitmap call() throws Exception {
                    return render();
                }
            });

            // Runs on the thread that completes the task, clearing the field so the finished
            // future is not handed out again.
            Futures.addCallback(renderTask, new FutureCallback<RefCountedBitmap>() {
                @Override
                public void onFailure(Throwable t) {
                    clearRenderTask();
                }

                @Override
                public void onSuccess(RefCountedBitmap result) {
                    clearRenderTask();
                }
            }, MoreExecutors.directExecutor());

            if(loadCallback != null) {
                Futures.addCallback(renderTask, loadCallback, MoreExecutors.directExecutor());
            }

            // Scheduling and storing both happen under the renderer's lock, so a concurrent
            // renderAsync cannot schedule a second task.
            _taskScheduler.schedule(renderTask, _loadPriority);

            _renderTask = renderTask;
        }

        return renderTask;
    }

    public synchronized void setLoadPriority(LoadPriority loadPriority) {
        // Priorities are compared by reference, so setting the same priority again does not
        // reschedule.
        if(loadPriority == _loadPriority) {
            return;
        }

        if(_renderTask != null) {
            // Hands the pending task to the scheduler again under the new priority.
            _taskScheduler.schedule(_renderTask, loadPriority);
        }

        _loadPriority = loadPriority;
    }

    public synchronized void cancel() {
        if(_renderTask != null) {
            // cancel(true) interrupts render() if it is running. The completion callback then also
            // clears the field.
            _renderTask.cancel(true);
        }
        _renderTask = null;
    }

    private synchronized void clearRenderTask() {
        _renderTask = null;
    }

    /**
     * This hook and those below do nothing by default, so renderers that ignore viewport, scaling
     * and layout need not override them.
     */
    public boolean isViewportScalable() {
        return false;
    }

    public void setScalingFactor(float scaleX, float scaleY) {
    }

    public void setViewport(Rect viewport) {
    }

    public Rect getViewport() {
        return null;
    }

    public void setContentDeclaredSize(Dimension declaredSize) {
    }

    public void setScalingBehavior(ScalingBehavior scalingBehavior) {
    }

    public void unload() {
    }

    public void setWindowSize(Dimension dimension) {
    }

    public void setHorizontalJustification(HorizontalJustification horizontalJustification) {
    }

    public void setVerticalJustification(VerticalJustification verticalJustification) {
    }

    /**
     * Called on a scheduler thread. Its result or thrown exception completes the future that
     * renderAsync returns.
     */
    public abstract RefCountedBitmap render() throws InterruptedException, ExecutionException, OutOfMemoryError;
}
