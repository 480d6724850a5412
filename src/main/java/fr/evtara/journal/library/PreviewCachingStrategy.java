/*
 * Keeps the preview provider's memory and disk caches aimed at the grid rows around what is on
 * screen. Scroll and layout callbacks pass the visible range to updateCachingWindows, which
 * collects the folios in a small window for memory and a large one for disk. The memory window is
 * rebuilt whenever the first visible row changes, and the disk window only after a large jump.
 * Data-set changes reset both saved positions, so the next update rebuilds both windows.
 */
package fr.evtara.journal.library;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.library.preview.FolioPreviewProvider;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.Orientation;

import java.util.ArrayList;
import java.util.List;

public class PreviewCachingStrategy
        extends DataSetObserver
        implements View.OnLayoutChangeListener, AbsListView.OnScrollListener {

    /**
     * -1 means no window has been computed yet, which forces the next update.
     */
    private int _lastMemoryUpdatePosition = -1;
    private int _lastDiskUpdatePosition = -1;
    private final CoverGridView _view;
    private final FolioPreviewProvider _previewProvider;

    /**
     * Window sizes count grid positions, which are rows of folios, not single folios.
     */
    private final static int CACHE_INMEM_LEFT_WINDOW_SIZE = 8;
    private final static int CACHE_INMEM_RIGHT_WINDOW_SIZE = 8;

    private final static int CACHE_ONDISK_WINDOW_SIZE = 500;
    /**
     * The disk window is rebuilt only after the first visible row has moved at least this far from
     * where it was last rebuilt.
     */
    private final static int CACHE_ONDISK_ANTICIPATION_WINDOW_UPDATE_WIDTH = 250;

    public PreviewCachingStrategy(CoverGridView view, FolioPreviewProvider previewProvider) {
        super();
        _previewProvider = previewProvider;
        _previewProvider.setHighPriorityPrefetchingOrientation(Orientation.PORTRAIT);
        _view = view;
        // Only the layout listener is registered here; the scroll and data-set callbacks run only
        // where this object is also registered with the grid and its adapter.
        _view.addOnLayoutChangeListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // nothing
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateCachingWindows(firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @SuppressWarnings("unchecked")
    private void updateCachingWindows(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty grid, or one with nothing visible, leaves both windows and saved positions
        // unchanged.
        if (visibleItemCount > 0 && totalItemCount > 0) {
            // Update the in-memory cache window
            if (_lastMemoryUpdatePosition != firstVisibleItem) {
                int adjustedFirstInMemIndex = Math.max(0, firstVisibleItem - CACHE_INMEM_LEFT_WINDOW_SIZE);
                // Example: first 20, visible 3, total 30 gives a window of 12 to min(29, 20 + 2 +
                // 8) = 29.
                int adjustedLastInMemIndex = Math.max(0, Math.min(totalItemCount - 1, visibleItemCount - 1 + firstVisibleItem + CACHE_INMEM_RIGHT_WINDOW_SIZE));

                List<Folio> coverFoliosInMemory = new ArrayList<>(adjustedLastInMemIndex-adjustedFirstInMemIndex+1);
                for (int i = adjustedFirstInMemIndex; i <= adjustedLastInMemIndex; ++i) {
                    // Each grid item is a list of the folios in that row; null rows are skipped.
                    List<Folio> coverFolios = (List<Folio>) (_view.getItemAtPosition(i));
                    if (coverFolios != null) {
                        coverFoliosInMemory.addAll(coverFolios);
                    }
                }

                // Passes the full folio list for the new window each time, not only the folios
                // that changed.
                _previewProvider.setFoliosToCacheInMemory(coverFoliosInMemory);
                DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "In-memory cache adjusted to window: (%d, %d)", adjustedFirstInMemIndex, adjustedLastInMemIndex);

                _lastMemoryUpdatePosition = firstVisibleItem;
            }

            // Update the on-disk cache window
            if (_lastDiskUpdatePosition == -1 || Math.abs(_lastDiskUpdatePosition - firstVisibleItem) >= CACHE_ONDISK_ANTICIPATION_WINDOW_UPDATE_WIDTH) {
                int leftwardDiskWindowSize = CACHE_ONDISK_WINDOW_SIZE;
                int rightwardDiskWindowSize = CACHE_ONDISK_WINDOW_SIZE;

                int adjustedFirstInDiskIndex = Math.max(0, firstVisibleItem - leftwardDiskWindowSize);
                // Extends 500 rows each side of the visible range, clamped to the grid bounds.
                int adjustedLastInDiskIndex = Math.max(0, Math.min(totalItemCount - 1, visibleItemCount - 1 + firstVisibleItem + rightwardDiskWindowSize));

                List<Folio> coverFoliosOnDisk = new ArrayList<>(adjustedLastInDiskIndex-adjustedFirstInDiskIndex+1);
                for (int i = adjustedFirstInDiskIndex; i <= adjustedLastInDiskIndex; ++i) {
                    List<Folio> coverFolios = (List<Folio>) (_view.getItemAtPosition(i));
                    if (coverFolios != null) {
                        coverFoliosOnDisk.addAll(coverFolios);
                    }
                }

                _previewProvider.setFoliosToCacheOnDisk(coverFoliosOnDisk);
                DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "On-disk cache adjusted to window: (%d, %d)", adjustedFirstInDiskIndex, adjustedLastInDiskIndex);

                _lastDiskUpdatePosition = firstVisibleItem;
            }
        }
    }

    private void invalidateCurrentCachingWindow() {
        // Resetting both positions makes the next update rebuild both windows even if the first
        // visible row has not moved.
        _lastDiskUpdatePosition = -1;
        _lastMemoryUpdatePosition = -1;
    }

    @Override
    public void onChanged() {
        invalidateCurrentCachingWindow();
    }

    @Override
    public void onInvalidated() {
        invalidateCurrentCachingWindow();
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The grid layout has changed (orientation change, for instance)
        // we invalidate the current caching window and update
        int visibleItemCount = _view.getLastVisiblePosition() - _view.getFirstVisiblePosition() + 1;
        if (visibleItemCount > 0) {
            invalidateCurrentCachingWindow();
            // Recomputes immediately instead of waiting for the next scroll, using the adapter
            // count as the total.
            updateCachingWindows(_view.getFirstVisiblePosition(), visibleItemCount, _view.getAdapter().getCount());
        }
    }

}
