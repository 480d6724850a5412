/*
 * Downloads a folio's preview for one orientation from the distribution service and scales it to
 * the descriptor's width and height, logging the start and outcome of each download.
 */
package fr.evtara.journal.library.preview;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.distribution.DistributionService;
import fr.evtara.journal.image.BitmapFactory;
import fr.evtara.journal.image.RefCountedBitmap;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.Orientation;

class RemotePreviewProvider implements PreviewProvider
{
    private final DistributionService _distributionService;
    private final BitmapFactory _bitmapFactory;
    
    public RemotePreviewProvider(DistributionService distributionService,
            BitmapFactory bitmapFactory)
    {
        _distributionService = distributionService;
        _bitmapFactory = bitmapFactory;
    }
    
    @Override
    public RefCountedBitmap getPreview(PreviewDescriptor descriptor) throws InterruptedException
    {
        Folio folio = descriptor.folio;
        Orientation orientation = descriptor.orientation;
        int w = descriptor.dimensions.width;
        int h = descriptor.dimensions.height;
        // Nothing is caught here, so exceptions from the service or the factory, including
        // InterruptedException, reach the caller.
        DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Remote Preview Provider] [%s] Starting download.",
                android.os.Process.myTid(), descriptor);
        RefCountedBitmap remoteBitmap = _distributionService.getLibraryPreview(
                folio, orientation);
        RefCountedBitmap scaledBitmap;
        if (remoteBitmap != null) {
            scaledBitmap = _bitmapFactory.createScaledBitmap(
                    remoteBitmap, w, h);
            // When scaling produced a new bitmap, the downloaded one is released so the caller
            // holds only the scaled bitmap's reference; when the factory returned the same object,
            // that reference is passed through unchanged.
            if (scaledBitmap != remoteBitmap) {
                remoteBitmap.release();
            } else {
                scaledBitmap = remoteBitmap;
            }
            DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Remote Preview Provider] [%s] Successfully downloaded.",
                    android.os.Process.myTid(), descriptor);
        } else {
            // A null result from the service is returned as null after the failure is logged.
            scaledBitmap = remoteBitmap;
            DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Remote Preview Provider] [%s] Download failed.",
                    android.os.Process.myTid(), descriptor);
        }
        return scaledBitmap;
    }
}
