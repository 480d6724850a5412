/*
 * Keeps preview bitmaps in memory, keyed by folio id and then by orientation, size and the folio's
 * current preview version for that orientation. cachePreview takes the cache's own reference on
 * each stored bitmap, and getPreview and isCached look entries up by the same key. trimCache drops
 * every folio missing from a given collection and releases the references held for it. All methods
 * synchronize on the instance, so the map and its lists are touched by one thread at a time.
 */
package fr.evtara.journal.library.preview;

import fr.evtara.journal.image.RefCountedBitmap;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.Orientation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class MemoryPreviewCache implements PreviewCache
{
    /**
     * Each list holds the entries for one folio; it starts with capacity 2 and grows as more sizes
     * or orientations are stored.
     */
    private final HashMap<String, List<CacheEntry>> _folioIdToCacheEntries =
            new HashMap<String, List<CacheEntry>>();

    @Override
    public synchronized RefCountedBitmap getPreview(PreviewDescriptor descriptor)
    {
        Folio folio = descriptor.folio;
        Orientation orientation = descriptor.orientation;
        int w = descriptor.dimensions.width;
        int h = descriptor.dimensions.height;
        // The version is read from the folio at lookup time, so raising a folio's preview version
        // makes older entries stop matching: an entry stored at portrait version 3 misses once the
        // folio reports version 4.
        int version = descriptor.orientation == Orientation.PORTRAIT ? 
                descriptor.folio.getPortraitPreviewVersion() :
                descriptor.folio.getLandscapePreviewVersion();
        List<CacheEntry> cacheEntries =
                _folioIdToCacheEntries.get(folio.getId());
        if (cacheEntries != null) {
            for (CacheEntry entry : cacheEntries) {
                if (entry.width == w && entry.height == h
                        && entry.orientation == orientation
                        && entry.version == version) {
                    // The cache's own reference is returned without a retain; null means no entry
                    // matched in size, orientation and version.
                    return entry.bitmapRefCounter;
                }
            }
        }
        return null;
    }

    @Override
    public synchronized boolean cachePreview(RefCountedBitmap refCountedBitmap,
            PreviewDescriptor descriptor) 
    {
        Folio folio = descriptor.folio;
        Orientation orientation = descriptor.orientation;
        int w = descriptor.dimensions.width;
        int h = descriptor.dimensions.height;
        int version = descriptor.orientation == Orientation.PORTRAIT ? 
                descriptor.folio.getPortraitPreviewVersion() :
                descriptor.folio.getLandscapePreviewVersion();
        String folioId = folio.getId();
        List<CacheEntry> cacheEntries =
                _folioIdToCacheEntries.get(folioId);
        boolean alreadyInserted;
        if (cacheEntries != null) {
            alreadyInserted = false;
            for (CacheEntry entry : cacheEntries) {
                // The flag is overwritten for each entry and the loop breaks on the first full
                // match, so it ends true only if some entry matches all four fields.
                alreadyInserted = h == entry.height && w == entry.width && orientation == entry.orientation &&
                        version == entry.version;
                if (alreadyInserted) {
                    break;
                }
            }
        } else {
            cacheEntries = new ArrayList<CacheEntry>(2);
            _folioIdToCacheEntries.put(folioId, cacheEntries);
            alreadyInserted = false;
        }
        if (!alreadyInserted) {
            // The cache takes its own reference, released in uncachePreviewsByFolioId or once a
            // newer preview version is cached for the same orientation. A matching entry is neither
            // replaced nor retained again.
            refCountedBitmap.retain();
            cacheEntries.add(
                    new CacheEntry(refCountedBitmap, orientation, w, h, version));
            // Entries for this orientation with another preview version can no longer match.
            for (int i = cacheEntries.size() - 1; i >= 0; i--) {
                CacheEntry stale = cacheEntries.get(i);
                if (stale.orientation == orientation && stale.version != version) {
                    // Walking from the end means removing at index i never shifts an entry still
                    // to be checked; entries with the same orientation and version but another
                    // size are kept.
                    cacheEntries.remove(i);
                    stale.bitmapRefCounter.release();
                }
            }
        }
        // Returns true on every path, whether the bitmap was stored or an equal entry already
        // existed.
        return true;
    }

    @Override
    public synchronized boolean isCached(PreviewDescriptor descriptor)
    {
        return getPreview(descriptor) != null;
    }

    @Override
    public synchronized void trimCache(Collection<Folio> currentFolios)
    {
        Set<String> currentIds = new HashSet<String>(currentFolios.size());
        for (Folio folio : currentFolios) {
            currentIds.add(folio.getId());
        }
        // Ids are gathered first and removed in a second loop, because removing keys while
        // iterating keySet would make the map's iterator throw.
        List<String> unusedFolioIds = new ArrayList<String>();
        for (String folioId : _folioIdToCacheEntries.keySet()) {
            if (!currentIds.contains(folioId)) {
                unusedFolioIds.add(folioId);
            }
        }
        for (String folioId : unusedFolioIds) {
            uncachePreviewsByFolioId(folioId);
        }
    }

    private synchronized void uncachePreviewsByFolioId(String folioId) 
    {
        // An id with no entries is ignored; otherwise each entry's cache-held reference is
        // released once.
        List<CacheEntry> previews = _folioIdToCacheEntries.remove(folioId);
        if (previews != null) {
            for (CacheEntry entry : previews) {
                entry.bitmapRefCounter.release();
            }
        }
    }

    /**
     * One stored preview: the bitmap the cache holds a reference on, plus the orientation, pixel
     * size and preview version it was cached under.
     */
    private static class CacheEntry
    {
        public final RefCountedBitmap bitmapRefCounter;
        public final Orientation orientation;
        public final int width;
        public final int height;
        public final int version;

        CacheEntry(RefCountedBitmap refCountedBitmap, Orientation orientation,
                int width, int height, int version)
        {
            this.bitmapRefCounter = refCountedBitmap;
            this.orientation = orientation;
            this.width = width;
            this.height = height;
            this.version = version;
        }
    }
}
