/*
 * Turns a raster asset into a ref-counted bitmap by having the injected BitmapFactory decode the
 * file at the asset URI's path; the scheduler goes only to the AbstractRenderer superclass.
 */
package fr.evtara.journal.content;

import fr.evtara.journal.foliomodel.RasterAsset;
import fr.evtara.journal.image.BitmapFactory;
import fr.evtara.journal.image.RefCountedBitmap;
import fr.evtara.journal.utils.concurrent.PrioritizedTaskScheduler;

/**
 * A bitmap renderer for
 * {@link fr.evtara.journal.foliomodel.RasterAsset} instances.
 *
 */
public class RasterAssetRenderer extends AbstractRenderer {

    public RasterAssetRenderer(RasterAsset asset,
                               PrioritizedTaskScheduler<LoadPriority> scheduler, BitmapFactory bitmapFactory) {
        super(scheduler);

        _asset = asset;
        _bitmapFactory = bitmapFactory;
    }

    @Override
    public RefCountedBitmap render() {
        // Decodes afresh on every call, since nothing is cached in this class.
        return _bitmapFactory.decodeFile(_asset.uri.getPath());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", " + "uri:" + _asset.uri;
    }

    final private RasterAsset _asset;
    final private BitmapFactory _bitmapFactory;
}
