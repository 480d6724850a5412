/*
 * Builds the displayable content for one article tile, choosing the kind of view by the runtime
 * type of the tile's content asset. Raster and PDF assets become layered crossfade views that use
 * the tile's browse thumbnail as the background layer. HTML assets become a single HTML view that
 * receives the article's named anchor and its trusted-content flag. The factory is a singleton
 * whose collaborators arrive by field injection after construction, so contentForTile depends on
 * that injection having finished.
 */
package fr.evtara.journal.content;

import android.content.Context;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.HtmlAsset;
import fr.evtara.journal.foliomodel.PdfAsset;
import fr.evtara.journal.foliomodel.RasterAsset;
import fr.evtara.journal.foliomodel.Tile;
import fr.evtara.journal.folioview.controller.FolioViewUtils;
import fr.evtara.journal.folioview.model.FolioViewModel;
import fr.evtara.journal.image.BitmapFactory;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.pdf.PdfManager;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.ActivityLifecycleService;

import javax.inject.Inject;
import javax.inject.Singleton;

// Factory for IContent.
@Singleton
public class ContentFactory {

    /**
     * The constructor does nothing. The injected fields are assigned only after it returns, so
     * none of them can be used inside it.
     */
    @Inject
    public ContentFactory() {
    }

    // Return IContent for an article tile
    public IContent contentForTile(Article article, Tile tile, Context context) {
        // Stays null when the tile is null or when its content is not a raster, PDF or HTML asset,
        // so callers must handle a null result.
        IContent content = null;

        if (tile != null) {
            RasterAsset rasterThumbnail = null;
            // The browse thumbnail is kept only when it is a RasterAsset. Any other type is passed
            // on as null, which for raster content means the crossfade has no background layer.
            if (tile.browseThumbnail instanceof RasterAsset) {
                rasterThumbnail = (RasterAsset)tile.browseThumbnail;
            }
            // The branches are tested in order and the first matching asset type wins.
            if (tile.content instanceof RasterAsset) {
                content = contentForRasterAsset(article, (RasterAsset)tile.content, rasterThumbnail, context);
            } else if (tile.content instanceof PdfAsset) {
                content = contentForPdfAsset(article, (PdfAsset)tile.content, rasterThumbnail, context);
            } else if (tile.content instanceof HtmlAsset) {
                content = contentForHtmlAsset(article, (HtmlAsset)tile.content, rasterThumbnail, context);
            }
        }

        return content;
    }

    //region Private methods

    private CrossfadeView contentForRasterAsset(Article article, RasterAsset asset, RasterAsset browseThumbnail, Context context) {

        // Background image
        AssetView background = browseThumbnail == null ? null :
                new AssetView(context, browseThumbnail, _rendererFactory.rendererForAsset(article, browseThumbnail),
                        LoadPriority.ContentType.TILE_BACKGROUND, _signalFactory);

        // Foreground image
        AssetView foreground = new AssetView(context, asset, _rendererFactory.rendererForAsset(article, asset),
                LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory);

        // Crossfade between the two
        return new CrossfadeView(context, LoadPriority.ContentType.TILE_BACKGROUND, background, foreground, null, _signalFactory, -1);
    }

    /**
     * PDF content gets three layers: the thumbnail background, a foreground PDF rendering and a
     * viewport PDF rendering. The last two differ only in the final boolean passed to
     * rendererForPdfAsset, and each layer loads under its own LoadPriority content type.
     */
    private CrossfadeView contentForPdfAsset(Article article, PdfAsset asset, RasterAsset browseThumbnail, Context context) {
        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "%s -- %s", asset.uri.toString(), browseThumbnail.uri.toString());
        // Background is browse thumbnail
        AssetView background = new AssetView(context, browseThumbnail, _rendererFactory.rendererForAsset(article, browseThumbnail),
                LoadPriority.ContentType.TILE_BACKGROUND, _signalFactory);

        // Foreground is rendered PDF
        AssetView foreground = new AssetView(context, asset, _rendererFactory.rendererForPdfAsset(article, asset, false, false),
                LoadPriority.ContentType.TILE_FOREGROUND, _signalFactory);

        // Viewport layer is rendered PDF
        AssetView viewport = new AssetView(context, asset, _rendererFactory.rendererForPdfAsset(article, asset, false, true),
                LoadPriority.ContentType.TILE_VIEWPORT, _signalFactory);

        // Crossfade between the layers
        return new CrossfadeView(context, LoadPriority.ContentType.TILE_BACKGROUND, background, foreground, viewport, _signalFactory, -1);
    }

    /**
     * The browse thumbnail is accepted but not used, so HTML tiles get no background layer and no
     * crossfade.
     */
    private IContent contentForHtmlAsset(Article article, HtmlAsset asset, RasterAsset browseThumbnail, Context context) {
        DpsLog.v(DpsLogCategory.HTML, "contentForHtmlAsset");
        // The view is built with the article's named anchor and its trusted-content flag as they
        // stand at the moment this method is called.
        return new HtmlAssetView(context, asset, LoadPriority.ContentType.TILE_FOREGROUND, article.getAndResetNamedAnchor(), article.isTrustedContent(), _signalFactory, _activityLifecycleService);
    }
    //endregion

    //region Dependencies
    @Inject RendererFactory _rendererFactory;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject BitmapFactory _bitmapFactory;
    @Inject PdfManager _pdfManager;
    @Inject FolioViewModel _folioViewModel;
    /**
     * The same signal factory instance is handed to every view this factory creates.
     */
    @Inject SignalFactory _signalFactory;
    /**
     * Only HTML asset views receive the activity lifecycle service.
     */
    @Inject ActivityLifecycleService _activityLifecycleService;
    //endregion
}
