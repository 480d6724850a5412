/*
 * Adds storing, lookup and pruning to PreviewProvider; trimCache receives the folios still in use
 * and is declared to throw InterruptedException.
 */
package fr.evtara.journal.library.preview;

import fr.evtara.journal.image.RefCountedBitmap;
import fr.evtara.journal.model.Folio;

import java.util.Collection;

public interface PreviewCache extends PreviewProvider
{
    public boolean cachePreview(RefCountedBitmap refCountedBitmap,
            PreviewDescriptor descriptor);

    public boolean isCached(PreviewDescriptor descriptor);

    public void trimCache(Collection<Folio> currentFolios)
            throws InterruptedException;
}
