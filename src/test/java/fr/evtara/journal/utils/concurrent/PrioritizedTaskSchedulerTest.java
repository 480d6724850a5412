package fr.evtara.journal.utils.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import fr.evtara.journal.content.LoadPriority;
import fr.evtara.journal.content.LoadPriority.ContentType;
import fr.evtara.journal.content.delegates.IContentLifecycle.LifecycleState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The scheduler of the page renderers, with the renderers' LoadPriority: one slot, the queue in
 * priority order, and a task scheduled again moving to its new place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrioritizedTaskSchedulerTest {
	/** Holds what the scheduler starts until the test runs it. */
	private final List<Runnable> _started = new ArrayList<>();
	private final Executor _executor = new Executor() {
		@Override
		public void execute(Runnable command) {
			_started.add(command);
		}
	};
	private final PrioritizedTaskScheduler<LoadPriority> _scheduler = new PrioritizedTaskScheduler<>(_executor, 1);
	private final List<String> _ran = new ArrayList<>();

	private Runnable task(final String name) {
		return new Runnable() {
			@Override
			public void run() {
				_ran.add(name);
			}
		};
	}

	private void runAll() {
		while (!_started.isEmpty()) {
			_started.remove(0).run();
		}
	}

	@Test
	public void runsQueuedTasksByLoadPriority() {
		_scheduler.schedule(task("first"), null);
		_scheduler.schedule(task("none"), null);
		_scheduler.schedule(task("far"), new LoadPriority(ContentType.TILE_FOREGROUND, LifecycleState.FAR, 0));
		_scheduler.schedule(task("nearLeft"), new LoadPriority(ContentType.TILE_FOREGROUND, LifecycleState.NEAR, 2));
		_scheduler.schedule(task("nearRight"), new LoadPriority(ContentType.TILE_FOREGROUND, LifecycleState.NEAR, 0));
		_scheduler.schedule(task("inViewOverlay"), new LoadPriority(ContentType.OVERLAY, LifecycleState.IN_VIEW, 0));
		_scheduler.schedule(task("inView"), new LoadPriority(ContentType.TILE_FOREGROUND, LifecycleState.IN_VIEW, 0));
		_scheduler.schedule(task("thumbnail"), new LoadPriority(ContentType.TILE_BACKGROUND, LifecycleState.FAR, 0));
		assertEquals(1, _started.size());

		runAll();

		assertEquals(Arrays.asList("first", "thumbnail", "inView", "inViewOverlay", "nearRight", "nearLeft", "far", "none"), _ran);
	}

	@Test
	public void schedulingAgainMovesAQueuedTaskAndLeavesARunningOne() {
		Runnable running = task("running");
		Runnable late = task("late");
		_scheduler.schedule(running, new LoadPriority(ContentType.TILE_FOREGROUND, LifecycleState.FAR, 0));
		_scheduler.schedule(task("near"), new LoadPriority(ContentType.TILE_FOREGROUND, LifecycleState.NEAR, 0));
		_scheduler.schedule(late, new LoadPriority(ContentType.TILE_FOREGROUND, LifecycleState.FAR, 0));
		_scheduler.schedule(late, new LoadPriority(ContentType.TILE_FOREGROUND, LifecycleState.IN_VIEW, 0));
		_scheduler.schedule(running, new LoadPriority(ContentType.TILE_FOREGROUND, LifecycleState.IN_VIEW, 0));
		assertEquals(1, _started.size());

		runAll();

		assertEquals(Arrays.asList("running", "late", "near"), _ran);
	}

	@Test
	public void cancelAllCancelsQueuedFutures() {
		FutureTask<Void> queued = new FutureTask<>(task("queued"), null);
		_scheduler.schedule(task("running"), null);
		_scheduler.schedule(queued, new LoadPriority(ContentType.TILE_FOREGROUND, LifecycleState.IN_VIEW, 0));

		_scheduler.cancelAll();
		runAll();

		assertTrue(queued.isCancelled());
		assertEquals(Arrays.asList(), _ran);
	}
}
