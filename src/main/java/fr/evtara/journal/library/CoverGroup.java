/*
 * Lays out a single row of a fixed number of cover views, inflated once in the constructor, side
 * by side with equal gutters. onMeasure runs first and derives one shared cover width from the
 * available width. It pushes that width to the preview provider when it differs from the width
 * held in _coverDimension. It then measures every child at exactly that width and sizes the row to
 * the tallest child plus the vertical spacing. onLayout then places the children left to right,
 * bottom-aligned, reusing the width computed in onMeasure.
 */
package fr.evtara.journal.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import fr.evtara.journal.R;
import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.library.preview.FolioPreviewProvider;
import fr.evtara.journal.library.preview.PreviewLoadPriority;

import java.util.ArrayList;
import java.util.List;

public class CoverGroup extends ViewGroup {

    // Number of columns.
    private int _numColumns;

    // Spacing between cover views.
    private final int _horizontalSpacing;
    private final int _verticalSpacing;

    // Padding - add space at the beginning and end of the view
    private final int _paddingLeft;
    private final int _paddingRight;

    /**
     * Holds exactly _numColumns views in column order; the same views are also this group's
     * children, added in the same order.
     */
    private List<CoverView> _coverViews;
    private FolioPreviewProvider _previewProvider;
    private Dimension _coverDimension = new Dimension(0, 0);
    /**
     * Stays 0 until the first onMeasure; onLayout depends on it, so layout must follow a measure
     * pass.
     */
    private int _coverWidth = 0;

    public CoverGroup(Context context, int numColumns, int horizontalSpacing,
                      int verticalSpacing, PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator,
                      FolioPreviewProvider previewProvider) {
        super(context);

        // Cover views
        _numColumns = numColumns;
        _coverViews = new ArrayList<>(_numColumns);
        _previewProvider = previewProvider;

        // Spacing
        _horizontalSpacing = horizontalSpacing;
        _verticalSpacing = verticalSpacing;
        // The outer padding equals the gutter, so the row's edges get the same space as the gaps
        // between covers.
        _paddingLeft = horizontalSpacing;
        _paddingRight = horizontalSpacing;

        // Create "num columns" cover views.
        for (int i = 0; i < numColumns; ++i) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null root, so the layout params from the XML root are not applied;
            // this group measures and places the child itself.
            CoverView coverView = (CoverView) inflater.inflate(R.layout.cover_view, null);
            coverView.setLoadPriorityGenerator(priorityGenerator);
            _coverViews.add(coverView);
            this.addView(coverView);
        }
    }

    /**
     * Only indices 0 to _numColumns - 1 exist; any other index makes the list throw.
     */
    public CoverView getCoverView(int index) {
        return _coverViews.get(index);
    }

    public int getNumColumns() {
        return _numColumns;
    }

    /**
     * @return The width used to measure and layout the children
     */
    public int getCoverWidth() {
        return _coverWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int xOffset = _paddingLeft;
        for (int i = 0; i < _numColumns; i++) {
            CoverView cv = getCoverView(i);
            // The top is the group height minus the child height minus the spacing, so shorter
            // covers share a bottom edge and the spacing stays below the row.
            cv.layout(
                    xOffset,
                    this.getMeasuredHeight() - cv.getMeasuredHeight() - _verticalSpacing,
                    xOffset + cv.getMeasuredWidth(),
                    this.getMeasuredHeight() - _verticalSpacing);
            // Advancing by _coverWidth matches each child's width because children are measured at
            // exactly that width.
            xOffset += _coverWidth + _horizontalSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 1000, spacing 20, 4 columns gives (1000 - 60 - 20 - 20) / 4 = 225; any
        // remainder of the integer division is left at the right end, and zero columns would
        // divide by zero.
        _coverWidth = (width - (_horizontalSpacing * (_numColumns-1)) - _paddingLeft - _paddingRight) / _numColumns;

        if (_coverDimension.width != _coverWidth) {
            _previewProvider.setPortraitWidthToCache(_coverWidth);
        }

        // using max height among all cover views
        int coverHeight = 0;
        for (int i = 0; i < _numColumns; ++i) {
            CoverView cv = getCoverView(i);
            cv.setCoverWidth(_coverWidth);
            // Forces a fresh measure even when the spec is unchanged, since setCoverWidth may have
            // changed what the child shows.
            cv.forceLayout();
            // Width is fixed and height unconstrained, so each cover picks its own height for that
            // width.
            cv.measure(MeasureSpec.makeMeasureSpec(_coverWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (cv.getMeasuredHeight() > coverHeight) {
                coverHeight = cv.getMeasuredHeight();
            }
        }

        // Takes the spec size as the width whatever the spec mode is.
        this.setMeasuredDimension(width, coverHeight + _verticalSpacing);
    }

}
