package fr.evtara.journal.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import fr.evtara.journal.library.model.LibraryViewModel;
import fr.evtara.journal.library.preview.FolioPreviewProvider;
import fr.evtara.journal.library.preview.PreviewLoadPriority;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.signal.Signal;

import java.util.List;

/**
 * An adapter for making covers available to view to a grid.
 */
public class CoverAdapter extends BaseAdapter implements Filterable {

    FolioPreviewProvider _previewProvider;
    private final Activity _activity;
    private LibraryViewModel _libraryViewModel;
    private List<Folio> _folioList = null;
    private CoverFilter _coverFilter = null;
    /**
     * Starts at 1, and setNumColumns accepts only positive values, so getCount never divides by
     * zero.
     */
    private int _numColumns = 1;
    private int _verticalSpacing;
    private int _horizontalSpacing;
    private final Signal.Handler<Void> _changeHandler;
    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;

    /**
     * Constructs a new CoverAdapter.
     *
     * @param activity        The activity this grid will be.
     * @param libraryViewModel the library viewModel
     * @param previewProvider The folio preview provider.
     * @param folioList       The folio list.  If it has null elements, they will be appropriately ignored.
     */
    public CoverAdapter(Activity activity, LibraryViewModel libraryViewModel, final FolioPreviewProvider previewProvider, final List<Folio> folioList) {
        _previewProvider = previewProvider;
        _activity = activity;
        this._folioList = folioList;
        _libraryViewModel = libraryViewModel;
        _changeHandler = new Signal.Handler<Void>() {
            @Override
            public void onDispatch(final Void aVoid) {
                // Replaces the list with the view model's displayable folios whenever the model
                // signals a change.
                setFolioList(libraryViewModel.getDisplayableFolios());
            }
        };
        libraryViewModel.getChangedSignal().add(_changeHandler);
        _loadPriorityGenerator = new PreviewLoadPriority.PreviewLoadPriorityGenerator(PreviewLoadPriority.LoadReason.IN_VIEW);
    }

    /**
     * Sets the number of columns on this grid.
     * This method will force the underlying data set to display differently as there are different numbers of columns.
     *
     * @param numColumns The number of columns.
     */
    public void setNumColumns(final int numColumns) {
        // Ignores zero or negative counts and skips the refresh when the count is unchanged, since
        // onMeasure calls this on every measure pass.
        if (numColumns > 0 && _numColumns != numColumns) {
            _numColumns = numColumns;
            notifyDataSetChanged();
        }
    }

    /**
     * The spacing between each column.
     *
     * @param horizontalSpacing The horizontal spacing.
     * @param verticalSpacing   The vertical spacing.
     */
    public void setSpacing(final int horizontalSpacing, final int verticalSpacing) {
        _verticalSpacing = verticalSpacing;
        _horizontalSpacing = horizontalSpacing;
    }


    @Override
    public int getCount() {
        // Counts rows, not folios: 7 folios in 3 columns give ceil(7 / 3.0) = 3 rows.
        return (int) (_folioList == null ? 0 : Math.ceil(_folioList.size() * 1.0d / _numColumns));
    }

    @Override
    public int getViewTypeCount() {
        // All views are the same for this adapter.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // the adapter may return multiple items in 1 call.
        // calculate the fromIndex, and return either the corrisponding covers or a list of 1 or 0 items if the end of the collection has been reached.
        int fromIndex = _numColumns * position;
        // Example: 7 folios, 3 columns, position 2 gives fromIndex 6 and toIndex min(9, 7) = 7, a
        // one-folio sublist.
        int toIndex = Math.min(fromIndex + _numColumns, _folioList.size());
        return _folioList == null ? null : _folioList.subList(fromIndex, toIndex);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CoverGroup coverGroup;

        // A recycled group is reused only if it was built for the current column count, because it
        // holds that many cover views.
        if (convertView instanceof CoverGroup
                && ((CoverGroup) convertView).getNumColumns() == _numColumns) {
            // reuse the covergroup
            coverGroup = (CoverGroup) convertView;
        } else {
            // the cover group will be discarded by the list view automatically.
            coverGroup = new CoverGroup(_activity, _numColumns, _horizontalSpacing, _verticalSpacing, _loadPriorityGenerator, _previewProvider);
        }


        // Get the location in the main view's folio collection by multiplying this position by the number of columns
        // for each column in the group, add that to the base index in order to get a particular element
        for (int column = 0; column < _numColumns; column++) {

            // Given a base index, add the column number to get the index in the overall view's collection
            int index = _numColumns * position + column;
            // Example: position 2 with 3 columns fills indexes 6, 7 and 8; slots past the end of
            // the list get a null folio.
            CoverView coverView = coverGroup.getCoverView(column);

            if (index < _folioList.size()) {
                coverView.setFolio(_folioList == null ? null : _folioList.get(index));
            } else {
                // the item at the index does not exist.
                coverView.setFolio(null);
            }
        }

        return coverGroup;
    }

    private void setFolioList(final List<Folio> folioList) {
        // Posted to the UI thread because the model update is triggered from performFiltering,
        // which Filter runs on a worker thread.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Omit null or unchanged lists
                if (folioList == null || folioList.equals(_folioList)) {
                    return;
                }

                _folioList = folioList;
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public Filter getFilter() {
        // Created lazily and then reused for every later getFilter call.
        if (_coverFilter == null) {
            _coverFilter = new CoverFilter();
        }
        return _coverFilter;
    }

    /**
     * The cover filter.
     */
    private class CoverFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Update the filter synchronously.  The change handler will take care of populating these objects.
            _libraryViewModel.updateDisplayableFolios();
            return null;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The change handler updates the list, so nothing to do here
        }
    }

}
