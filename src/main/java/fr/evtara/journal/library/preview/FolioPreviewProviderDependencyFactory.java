/*
 * Builds the collaborators FolioPreviewProvider needs: a memory cache, a disk cache, a remote
 * preview source and, on request, prefetchers. The injected services are stored once and shared by
 * every object it creates, while each create call returns a new instance. FolioPreviewProvider
 * calls the three cache and provider methods once in its constructor, and calls
 * createPreviewPrefetcher each time it resets a prefetcher.
 */
package fr.evtara.journal.library.preview;

import android.content.Context;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.distribution.DistributionService;
import fr.evtara.journal.image.BitmapFactory;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.Orientation;
import fr.evtara.journal.persistence.ApplicationOpenHelper;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.FileUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;
import fr.evtara.journal.utils.factories.StreamFactory;

import java.io.File;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioPreviewProviderDependencyFactory
{
	@Inject
	public FolioPreviewProviderDependencyFactory(SignalFactory signalFactory,
	                                             BackgroundExecutor executor,
	                                             FileUtils fileUtils,
	                                             BitmapFactory bitmapFactory,
	                                             StreamFactory streamFactory,
	                                             DistributionService distributionService)
	{
		_signalFactory = signalFactory;
		_executor = executor;
		_fileUtils = fileUtils;
		_bitmapFactory = bitmapFactory;
		_streamFactory = streamFactory;
		_distributionService = distributionService;
	}

	public PreviewCache createDiskCache()
	{
		final File directory = getCacheDirectory();

		// Uses _helper, which is assigned by field injection after the constructor runs. Calling
		// this earlier would hand the record manager a null helper.
		return new DiskPreviewCache(directory, new DiskPreviewCache.RecordManager(_helper),
		                            _fileUtils, _streamFactory, _bitmapFactory, _executor);
	}

	public PreviewCache createMemoryCache()
	{
		return new MemoryPreviewCache();
	}

	public PreviewProvider createRemotePreviewProvider()
	{
		return new RemotePreviewProvider(_distributionService, _bitmapFactory);
	}

	/**
	 * Passes the cache, provider, widths, folio list and orientation through unchanged and adds
	 * the shared signal factory and executor. The caller cancels any previous prefetcher, as
	 * FolioPreviewProvider does before creating each new one.
	 */
	public PreviewPrefetcher createPreviewPrefetcher(final PreviewCache prefetchCache,
	                                                 final FolioPreviewProvider previewProvider,
	                                                 final PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator,
	                                                 final int portraitWidth,
	                                                 final int landscapeWidth,
	                                                 final List<Folio> foliosToCache,
	                                                 final Orientation highPriorityOrientation)
	{
		return new PreviewPrefetcher(prefetchCache, previewProvider, priorityGenerator,
		                             portraitWidth, landscapeWidth,
		                             foliosToCache, highPriorityOrientation,
		                             _signalFactory, _executor);
	}

	private static File getCacheDirectory()
	{
		// Context.getDir creates the directory if it does not exist and returns the same private
		// app directory on every call, so every disk cache built here shares one directory.
		return MainApplication.getAppContext().getDir("FolioPreviewProviderCache", Context.MODE_PRIVATE);
	}

	private final SignalFactory _signalFactory;
	private final BackgroundExecutor _executor;
	private final FileUtils _fileUtils;
	private final BitmapFactory _bitmapFactory;
	private final StreamFactory _streamFactory;
	private final DistributionService _distributionService;
	@Inject ApplicationOpenHelper _helper;
}
