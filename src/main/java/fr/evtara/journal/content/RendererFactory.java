/*
 * Chooses and builds a renderer per asset type. Every PDF renderer shares one PDF scheduler and
 * every raster renderer shares one raster scheduler; both are built on the injected background
 * executor with a value of 1. The helpers are field-injected after the constructor, so only the
 * methods can use them. releaseResources cancels both schedulers' work and then queues a release
 * of the PDF library on the PDF scheduler.
 */
package fr.evtara.journal.content;

import com.google.common.util.concurrent.ListenableFutureTask;

import fr.evtara.journal.foliomodel.Asset;
import fr.evtara.journal.foliomodel.PdfAsset;
import fr.evtara.journal.foliomodel.RasterAsset;
import fr.evtara.journal.folioview.controller.FolioViewUtils;
import fr.evtara.journal.image.BitmapFactory;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.pdf.PdfLibrary;
import fr.evtara.journal.pdf.PdfManager;
import fr.evtara.journal.utils.FileUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;
import fr.evtara.journal.utils.concurrent.PrioritizedTaskScheduler;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RendererFactory {

    private final BackgroundExecutor _executor;

    @Inject
    BitmapFactory _bitmapFactory;

    @Inject
    FileUtils _fileUtils;

    @Inject
    FolioViewUtils _folioViewUtils;

    @Inject
    PdfManager _pdfManager;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    public RendererFactory(BackgroundExecutor executor) {
        _executor = executor;

        // Only _executor is read here, because the injected fields are still null while the
        // constructor runs.
        _pdfScheduler = new PrioritizedTaskScheduler<LoadPriority>(_executor, 1);
        _rasterScheduler = new PrioritizedTaskScheduler<LoadPriority>(_executor, 1);
    }

    public AbstractRenderer rendererForAsset(Article article, Asset asset) {
        AbstractRenderer renderer;

        // PDF renderers built here always pass false, so they are not viewport scalable and reject
        // setViewport; they take the asset size as their declared content size. Any other type
        // throws IllegalArgumentException, and a null asset fails with NullPointerException when
        // the message is built.
        if (asset instanceof PdfAsset) {
            PdfAssetRenderer pdfRenderer = new PdfAssetRenderer(article, (PdfAsset) asset, _pdfScheduler,
                    _pdfManager, false, _folioViewUtils, _threadUtils, _bitmapFactory, _fileUtils);

            pdfRenderer.setContentDeclaredSize(asset.size);
            renderer = pdfRenderer;
        } else if (asset instanceof RasterAsset) {
            RasterAssetRenderer imgRenderer = new RasterAssetRenderer((RasterAsset) asset, _rasterScheduler, _bitmapFactory);
            renderer = imgRenderer;
        } else {
            throw new IllegalArgumentException("Invalid asset type: " + asset.getClass().getName());
        }

        return renderer;
    }

    /**
     * isScalable becomes the renderer's viewport-scalable flag; with false, the result is set up
     * as rendererForAsset would set up a PDF asset.
     */
    public AbstractRenderer rendererForPdfAsset(
            Article article,
            PdfAsset pdfAsset,
            boolean generateMipmaps,
            boolean isScalable) {
        PdfAssetRenderer renderer = new PdfAssetRenderer(article, pdfAsset, _pdfScheduler,
                _pdfManager, isScalable, _folioViewUtils, _threadUtils, _bitmapFactory, _fileUtils);

        renderer.setContentDeclaredSize(pdfAsset.size);

        return renderer;
    }

    public void releaseResources() {
        // Both schedulers are cancelled before the library release is queued.
        _pdfScheduler.cancelAll();
        _rasterScheduler.cancelAll();

        // Do on the background thread since this is app level and may wait on operations
        ListenableFutureTask<Boolean> future = ListenableFutureTask.create(newPDFLibraryReleaseResourceCallable(_pdfManager.getPdfLibrary()));
        // The release runs on the PDF scheduler rather than the caller's thread; it is given a
        // null priority, and the future's result is not read here.
        _pdfScheduler.schedule(future, null);
    }

    /**
     * Captures the library fetched at scheduling time; call returns true after releaseResources
     * finishes, and any exception ends up in the future.
     */
    private static Callable<Boolean> newPDFLibraryReleaseResourceCallable(final PdfLibrary pdfLib) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                pdfLib.releaseResources();
                return true;
            }
        };
    }

    /**
     * Created once in the constructor and shared by every renderer this singleton factory builds.
     */
    private final PrioritizedTaskScheduler<LoadPriority> _pdfScheduler;
    private final PrioritizedTaskScheduler<LoadPriority> _rasterScheduler;
}
