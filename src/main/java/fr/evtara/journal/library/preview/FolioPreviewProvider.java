package fr.evtara.journal.library.preview;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.image.RefCountedBitmap;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.Orientation;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;
import fr.evtara.journal.utils.concurrent.PrioritizedTaskScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class handles the delivery of folio preview images from memory, disc, or the network in a
 * asynchronous and concurrent manner.
 *
 */

@Singleton
public class FolioPreviewProvider
{
	/**
	 * Construct a new instance.  You should probably not be using this constructor manually,
	 * and should be accessing the folio preview provider instead via a dagger-injected
	 * FolioPreviewProvider.
	 */
	@Inject
	FolioPreviewProvider(FolioPreviewProviderDependencyFactory dependencyFactory,
						 SignalFactory signalFactory,
						 BackgroundExecutor executor)
	{
		// The dependency factory is kept because the prefetchers are created later, each time the
		// prefetch configuration changes.
		_dependencyFactory = dependencyFactory;
		_signalFactory = signalFactory;
		_executor = executor;

		// Each instance builds its own caches and remote provider. All requests through this
		// @Singleton share the same pair of caches.
		_memoryCache = dependencyFactory.createMemoryCache();
		_diskCache = dependencyFactory.createDiskCache();
		_remoteProvider = dependencyFactory.createRemotePreviewProvider();

		// Disk and remote loads are scheduled separately, each with preemption allowed. Both
		// schedulers are handed to every fulfiller.
		_remoteLoadScheduler = new PrioritizedTaskScheduler<PreviewLoadPriority>(_executor, 2,
				PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
		_diskLoadScheduler = new PrioritizedTaskScheduler<PreviewLoadPriority>(_executor, 2,
				PrioritizedTaskScheduler.PreemptionOptions.ALLOWED);
	}

	/**
	 * Generates and returns a RequestFuture for a given preview descriptor and with a given
	 * PreviewLoadPriority.
	 *
	 * @param descriptor the descriptor whose content will be delivered by the future
	 * @param priority the priority for the future's asynchronous load
	 * @return a request future whose content will be delivered as described  in the descriptor
	 */
	public RequestFuture getPreviewFuture(final PreviewDescriptor descriptor,
										  final PreviewLoadPriority priority)
	{
		// The future holds no value and starts no load until it is passed to submit.
		return new RequestFuture(new RequestCallable(), descriptor, priority, _signalFactory);
	}

	/**
	 * Submits a request future for delivery.  The future is attached to the fulfiller for its
	 * descriptor, creating one if none exists, and retried if the fulfiller already finished.
	 *
	 * @param future the future to fulfill
	 */
	public void submit(final RequestFuture future)
	{
		// The handler goes on before the future joins a fulfiller, so a cancellation at any point
		// detaches it.
		future.getDoneSignal().add(_requestFutureCleanupHandler);

		final PreviewDescriptor descriptor = future.getDescriptor();
		boolean added = false;

		RequestFulfiller fulfiller = null;
		// The loop retries until the future sits in a fulfiller that had not finished. It covers
		// two races: another thread inserting a fulfiller for the same descriptor, and the found
		// fulfiller finishing before the add.
		while (!added)
		{
			while (fulfiller == null)
			{
				fulfiller = _descriptorToFulfillerMap.get(descriptor);
				if (fulfiller == null)
				{
					fulfiller = new RequestFulfiller(
							descriptor, _memoryCache, _diskCache, _remoteProvider,
							_diskLoadScheduler, _remoteLoadScheduler, _signalFactory);

					DpsLog.d(DpsLogCategory.PREVIEW_IMAGES,
							"[%s] [Preview Provider] [%s] No fulfiller found, creating new one [%s].",
							android.os.Process.myTid(), descriptor, System.identityHashCode(fulfiller));
					// The done handler is attached before putIfAbsent publishes the fulfiller, so
					// no other thread can see it without its handler.
					fulfiller.getDoneSignal().add(_fulfillerDoneHandler);
					// putIfAbsent makes the check and the insert one atomic step. The losing
					// thread drops its own fulfiller and retries with the winner.
					final RequestFulfiller current = _descriptorToFulfillerMap.putIfAbsent(descriptor, fulfiller);

					if (current != null)
					{
						DpsLog.d(DpsLogCategory.PREVIEW_IMAGES,
								"[%s] [Preview Provider] [%s] Failed to add fulfiller since current fulfiller [%s] was found. Starting over.",
								android.os.Process.myTid(), descriptor, System.identityHashCode(current));
						// The losing fulfiller never entered the map, so it is discarded with its
						// handler detached.
						fulfiller.getDoneSignal().remove(_fulfillerDoneHandler);
						fulfiller = null;
					}
				}
				else
				{
					DpsLog.d(DpsLogCategory.PREVIEW_IMAGES,
							"[%s] [Preview Provider] [%s] Existing fulfiller [%s] found.",
							android.os.Process.myTid(), descriptor, System.identityHashCode(fulfiller));
				}
			}

			// False means the fulfiller already finished. Until its done handler removes it from
			// the map, the lookup can return the same finished fulfiller, so this loop can spin
			// briefly.
			added = fulfiller.addRequestFuture(future);
			if (!added)
			{
				DpsLog.d(DpsLogCategory.PREVIEW_IMAGES,
						"[%s] [Preview Provider] [%s] Failed to add future since fulfiller [%s] already finished. Starting over.",
						android.os.Process.myTid(), descriptor, System.identityHashCode(fulfiller));
				fulfiller.getDoneSignal().remove(_fulfillerDoneHandler);
				fulfiller = null;
			}
			else
			{
				DpsLog.d(DpsLogCategory.PREVIEW_IMAGES,
						"[%s] [Preview Provider] [%s] Future added to fulfiller [%s].",
						android.os.Process.myTid(), descriptor, System.identityHashCode(fulfiller));
			}
		}
	}

	/**
	 * Tells the provider that we'd like to prefetch things in a certain orientation more than
	 * the other.
	 * @param orientation orientation which should be prefetched more.
	 */
	public synchronized void setHighPriorityPrefetchingOrientation(final Orientation orientation)
	{
		_highPriorityOrientation = orientation;
		resetBothPrefetchers();
	}

	/**
	 * Sets the width (in pixels) of the image to fetch when prefetching without making
	 * any promises about how fast that will happen.
	 */
	public synchronized void setPortraitWidthToCache(final int portraitWidth)
	{
		// Ignore duplicate requests when we've already loaded.
		if (_portraitWidth == 0 || _portraitWidth != portraitWidth)
		{
			_portraitWidth = portraitWidth;
			// A width change rebuilds both prefetchers. The width also decides which finished
			// loads get cached; see descriptorMatchesCurrentConfiguration.
			resetBothPrefetchers();
		}
	}

	/**
	 * Set which folios should be cached in memory.  Caching will be done best-efforts with
	 * low priority to not slow down actual requests.
	 */
	public synchronized void setFoliosToCacheInMemory(List<Folio> folios)
	{
		// The caller's list is wrapped, not copied, so later changes by the caller show through.
		// The wrapper guards the contains() calls made from the fulfiller done handler.
		_foliosToCacheInMemory = Collections.synchronizedList(folios);
		resetMemoryPrefetcher();
	}

	/**
	 * Set which folios should be cached on disk.  Caching will be done best-efforts with
	 * low priority to not slow down actual requests.
	 */
	public synchronized void setFoliosToCacheOnDisk(List<Folio> folios)
	{
		_foliosToCacheOnDisk = Collections.synchronizedList(folios);
		resetDiskPrefetcher();
	}

	/**
	 * Completely stop caching and clear out the memory cache.
	 */
	public synchronized void stopCachingAndClearMemoryCache()
	{
		// With an empty list, the done handler stops caching new loads in memory. Both prefetchers
		// are cancelled and neither is restarted here.
		_foliosToCacheInMemory = Collections.synchronizedList(new ArrayList<Folio>());
		if (_memoryCachePrefetcher != null)
		{
			_memoryCachePrefetcher.cancel();
		}

		if (_diskCachePrefetcher != null)
		{
			_diskCachePrefetcher.cancel();
		}

		try
		{
			// Trimming against an empty list targets every entry in the memory cache.
			_memoryCache.trimCache(_foliosToCacheInMemory);
		}
		catch (InterruptedException e)
		{
			// noop
		}
	}

	/**
	 * Resets the memory prefetcher with its current background known configuration.
	 */
	private synchronized void resetMemoryPrefetcher()
	{
		// The old prefetcher is always cancelled, even when no new one can start.
		if (_memoryCachePrefetcher != null)
		{
			_memoryCachePrefetcher.cancel();
		}

		// Prefetching starts only once an orientation is set, the folio list is non-empty and at
		// least one width is positive.
		if (_highPriorityOrientation != null &&
				_foliosToCacheInMemory != null && !_foliosToCacheInMemory.isEmpty() &&
				(_portraitWidth > 0 || _landscapeWidth > 0))
		{
			// The prefetcher receives the live folio list and this provider, through which it
			// submits its requests.
			_memoryCachePrefetcher = _dependencyFactory
				.createPreviewPrefetcher(_memoryCache,
						this,
						new PreviewLoadPriority.PreviewLoadPriorityGenerator(
							PreviewLoadPriority.LoadReason.MEMORY_PRE_CACHE),
						_portraitWidth, _landscapeWidth,
						_foliosToCacheInMemory,
						_highPriorityOrientation);
			_memoryCachePrefetcher.start();
		}
	}

	/**
	 * Resets the disk prefetcher with its current background known configuration.
	 */
	private synchronized void resetDiskPrefetcher()
	{
		if (_diskCachePrefetcher != null)
		{
			_diskCachePrefetcher.cancel();
		}

		if (_highPriorityOrientation != null &&
				_foliosToCacheOnDisk != null && !_foliosToCacheOnDisk.isEmpty() &&
				(_portraitWidth > 0 || _landscapeWidth > 0))
		{
			_diskCachePrefetcher = _dependencyFactory
					.createPreviewPrefetcher(_diskCache,
							this,
							new PreviewLoadPriority.PreviewLoadPriorityGenerator(
									PreviewLoadPriority.LoadReason.DISK_PRE_CACHE),
							_portraitWidth, _landscapeWidth,
							_foliosToCacheOnDisk,
							_highPriorityOrientation);
			_diskCachePrefetcher.start();
		}
	}

	/**
	 * Resets both prefetchers with their current background known configurations.
	 */
	private synchronized void resetBothPrefetchers()
	{
		resetMemoryPrefetcher();
		resetDiskPrefetcher();
	}


	/**
	 * Widths must match exactly: a portrait descriptor 768 wide matches only while _portraitWidth
	 * is 768. Loads of other sizes are still delivered but never cached.
	 */
	private synchronized boolean descriptorMatchesCurrentConfiguration(
			final PreviewDescriptor descriptor)
	{
		return (descriptor.orientation == Orientation.PORTRAIT &&
					descriptor.dimensions.width == _portraitWidth) ||
				(descriptor.orientation == Orientation.LANDSCAPE &&
					descriptor.dimensions.width == _landscapeWidth);

	}

	private synchronized void cacheInBackgroundThread(
			final RefCountedBitmap bitmap, final PreviewDescriptor descriptor, final PreviewCache cache)
	{
		// This retain keeps the bitmap alive until cachePreview runs. done() releases it on
		// success, failure or cancellation alike.
		bitmap.retain();

		_executor.execute(new FutureTask<Void>(new Callable<Void>()
		{
			@Override
			public Void call() throws Exception
			{
				cache.cachePreview(bitmap, descriptor);
				return null;
			}
		})
		{
			@Override
			protected void done()
			{
				bitmap.release();
			}
		});
	}

	/**
	 * Promise that we'll try to fulfill
	 */
	public static class RequestFuture extends FutureTask<RefCountedBitmap>
	{
		/**
		 * The callable is nulled after setFinalResult, so the future stops referencing it.
		 */
		private volatile RequestCallable _callable;
		private final PreviewDescriptor _descriptor;
		private final PreviewLoadPriority _priority;
		private final SignalFactory.SignalImpl<RequestFuture> _doneSignal;

		RequestFuture(final RequestCallable callable,
				final PreviewDescriptor descriptor,
				final PreviewLoadPriority priority,
				final SignalFactory factory)
		{
			super(callable);
			_callable = callable;
			_descriptor = descriptor;
			_priority = priority;
			_doneSignal = factory.createSignal();
		}

		/**
		 * This runs the task on the calling thread and completes it with the bitmap; it does
		 * nothing if the future was already cancelled. Call it only once, since _callable is null
		 * afterwards.
		 */
		public void setFinalResult(final RefCountedBitmap bitmap)
		{
			_callable.setFinalResult(bitmap);
			run();
			_callable = null;
		}

		public PreviewLoadPriority getPriority()
		{
			return _priority;
		}

		public PreviewDescriptor getDescriptor()
		{
			return _descriptor;
		}

		public Signal<RequestFuture> getDoneSignal()
		{
			return _doneSignal;
		}

		/**
		 * done() fires on normal completion and on cancellation; listeners see the final state.
		 */
		@Override
		protected void done()
		{
			super.done();
			_doneSignal.dispatch(this);
		}
	}

	/**
	 * The callable returns whatever was set before run(), or null if nothing was set.
	 */
	static class RequestCallable implements Callable<RefCountedBitmap>
	{
		private volatile RefCountedBitmap _refCountedBitmap = null;

		@Override
		public RefCountedBitmap call() throws Exception
		{
			return _refCountedBitmap;
		}

		public void setFinalResult(final RefCountedBitmap bitmap)
		{
			_refCountedBitmap = bitmap;
		}
	}

	private Signal.Handler<RequestFulfiller.Result> _fulfillerDoneHandler =
			new Signal.Handler<RequestFulfiller.Result>()
	{
		@Override
		public void onDispatch(RequestFulfiller.Result result)
		{
			final RequestFulfiller fulfiller = result.fulfiller;
			final PreviewDescriptor descriptor = fulfiller.getDescriptor();

			fulfiller.getDoneSignal().remove(this);
			// The two-argument remove leaves alone a newer fulfiller registered for the same
			// descriptor.
			_descriptorToFulfillerMap.remove(descriptor, fulfiller);

			// Try to cache the bitmap, if it's loaded.
			final RefCountedBitmap bitmap = result.previewBitmap;
			if (bitmap != null)
			{
				// The retain is paired with the release below, so the bitmap outlives every
				// request future during caching.
				bitmap.retain(); // Out-live the RequestFuture because we need it for caching.

				// The lock gives a consistent view of widths and folio lists against the
				// synchronized setters.
				synchronized(FolioPreviewProvider.this)
				{
					// Only cache if the descriptor still matches the current settings.
					if (descriptorMatchesCurrentConfiguration(descriptor))
					{
						if (_foliosToCacheInMemory != null
									&& _foliosToCacheInMemory.contains(descriptor.folio))
						{
							cacheInBackgroundThread(bitmap, descriptor, _memoryCache);
						}

						if (_foliosToCacheOnDisk != null
									&& _foliosToCacheOnDisk.contains(descriptor.folio))
						{
							cacheInBackgroundThread(bitmap, descriptor, _diskCache);
						}
					}
				}

				bitmap.release();
			}
		}
	};

	private Signal.Handler<RequestFuture> _requestFutureCleanupHandler =
			new Signal.Handler<RequestFuture>()
	{
		@Override
		public void onDispatch(RequestFuture future)
		{
			// Only cancelled futures are detached here.
			if (future.isCancelled())
			{
				// The future is removed from whichever fulfiller currently maps to its descriptor.
				final RequestFulfiller fulfiller = _descriptorToFulfillerMap.get(future.getDescriptor());
				if (fulfiller != null)
				{
					fulfiller.removeRequestFuture(future);
				}
			}
		}
	};


	FolioPreviewProviderDependencyFactory _dependencyFactory;
	SignalFactory _signalFactory;
	BackgroundExecutor _executor;

	private final PreviewCache _memoryCache;
	private final PreviewCache _diskCache;
	private final PreviewProvider _remoteProvider;
	private PrioritizedTaskScheduler<PreviewLoadPriority> _remoteLoadScheduler;
	private PrioritizedTaskScheduler<PreviewLoadPriority> _diskLoadScheduler;
	/**
	 * The map holds one fulfiller per descriptor, shared by all concurrent requests for it.
	 */
	private final ConcurrentHashMap<PreviewDescriptor, RequestFulfiller> _descriptorToFulfillerMap =
			new ConcurrentHashMap<PreviewDescriptor, RequestFulfiller>();

	private List<Folio> _foliosToCacheInMemory = null;
	private List<Folio> _foliosToCacheOnDisk = null;
	private PreviewPrefetcher _memoryCachePrefetcher;
	private PreviewPrefetcher _diskCachePrefetcher;
	/**
	 * A width of 0 means not set, and it blocks prefetching until some width is positive.
	 */
	private int _portraitWidth = 0;
	private int _landscapeWidth = 0;
	private Orientation _highPriorityOrientation = null;
}
