/*
 * List view that lays library covers out in rows through a CoverAdapter and can show a sign-in
 * entitlement banner above them. Construction injects services, reads settings and styled spacing,
 * adds the banner and a spacer as header views, and subscribes to LibraryModel changes. Each
 * measure pass turns the width into a density-scaled value and picks a column count for the
 * adapter by orientation. Sign-in changes toggle the banner's visibility on the UI thread.
 */
package fr.evtara.journal.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.model.Orientation;
import fr.evtara.journal.model.PropertyChange;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.utils.AssetUtils;
import fr.evtara.journal.utils.DeviceUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * A list view that shows covers in rows, with an optional entitlement banner header.
 */
public class CoverGridView extends ListView {

    private int _verticalSpacing = 0;
    private int _horizontalSpacing = 0;

    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    SettingsService _settingsService;
    @Inject
    LibraryModel _libraryModel;
    @Inject
    AssetUtils _assetUtils;
    private Context _context;
    /**
     * Boxed, and canShowEntitlementBanner treats a null value the same as false.
     */
    private Boolean _bannerAutoHide;
    private boolean _bannerAvailable = false;
    private AttributeSet _attrs;
    private EntitlementBannerView _entitlementBanner;

    private CoverAdapter _adapter;


    /**
     * Constructs a new CoverGrid View.
     *
     * @param context The context.
     */
    public CoverGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);
        // processAttributes reads the injected settings and asset services, so it has to come
        // after the inject call above.
        _context = context;
        _attrs = attrs;
        processAttributes();
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Dividing by 160 gives a scale relative to a 160 dpi screen; with xdpi 480 the multiplier
        // is 3, so onMeasure sees a 1080 px width as 360.
        _dpiMultiplier = metrics.xdpi / 160;

        // _changeHandler is a field initializer, which Java runs right after super(), so it is
        // already set when it is added here.
        _libraryModel.getChangedSignal().add(_changeHandler);
    }


    /**
     * Constructs a new CoverGrid View.
     *
     * @param context The context.
     */
    public CoverGridView(final Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);
        _context = context;
        _attrs = attrs;
        processAttributes();
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        _dpiMultiplier = metrics.xdpi / 160;

        _libraryModel.getChangedSignal().add(_changeHandler);
    }

    /**
     * Get attribute values
     */
    private void processAttributes() {
        _bannerAutoHide = _settingsService.getBoolean("AutoHideEntitlementBanner");
        _bannerAvailable = _assetUtils.evaluateBannerAvailability();

        // Indexes 0 and 1 are the first two entries of the CoverGridView styleable; a missing
        // attribute gives 0 px of spacing.
        final TypedArray array = _context.obtainStyledAttributes(_attrs, R.styleable.CoverGridView);
        _horizontalSpacing = array.getDimensionPixelOffset(0, 0);
        _verticalSpacing = array.getDimensionPixelOffset(1, 0);

        // Add the headers to this view
        addHeaders();

        // Headers are added before recycling, and the spacer header's height uses
        // _verticalSpacing, so the spacing has to be read first, as it is above.
        array.recycle();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // An adapter that is not a CoverAdapter is ignored and never reaches the ListView, so
        // _adapter and the column logic only ever see a CoverAdapter.
        if (adapter instanceof CoverAdapter) {
            ((CoverAdapter) adapter).setSpacing(_horizontalSpacing, _verticalSpacing);
            super.setAdapter(adapter);
            _adapter = (CoverAdapter) adapter;
        }
    }

    /**
     * Set in each constructor; onMeasure divides by it, so it relies on a non-zero xdpi.
     */
    private float _dpiMultiplier;

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // update the number of items per row in the adapter
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Worked case: 1080 px at multiplier 3 gives 360, which is 2 columns in portrait (300 to
        // 511) and 2 in landscape (below 400).
        final float width = getMeasuredWidth() / _dpiMultiplier;
        if (null != _adapter) {
            // Portrait allows 1 to 4 columns and landscape 2 to 6; setNumColumns ignores an
            // unchanged count, so repeated measures do not refresh the list.
            if (_deviceUtils.getCurrentOrientation() == Orientation.PORTRAIT) {
                if (width < 300) {
                    _adapter.setNumColumns(1);
                } else if (width < 512) {
                    _adapter.setNumColumns(2);
                } else if (width < 1024) {
                    _adapter.setNumColumns(3);
                } else {
                    _adapter.setNumColumns(4);
                }
            } else {
                if (width < 400) {
                    _adapter.setNumColumns(2);
                } else if (width < 500) {
                    _adapter.setNumColumns(3);
                } else if (width < 700) {
                    _adapter.setNumColumns(4);
                } else if (width < 1024) {
                    _adapter.setNumColumns(5);
                } else {
                    _adapter.setNumColumns(6);
                }
            }
        }
    }


    /**
     * Listen for changes in libraryModel
     */
    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
        @Override
        public void onDispatch(final List<PropertyChange<LibraryModel>> changeList) {
            for (PropertyChange<LibraryModel> change : changeList) {
                // Only the isSignedIn property matters; other changes in the list are skipped.
                if (change.getPropertyName().equals("isSignedIn")) {
                    // The banner is toggled only when the wanted state differs from what is shown,
                    // so sign-in notices with no net change do nothing.
                    if (canShowEntitlementBanner() != isShowingEntitlementBanner()) {
                        // post runs the change on the view's UI thread rather than in the thread
                        // that dispatched the signal.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // The state is read again when the runnable runs and simply
                                // flipped, rather than set to the value computed at dispatch time.
                                if (isShowingEntitlementBanner()) {
                                    _entitlementBanner.setVisibility(GONE);
                                } else {
                                    _entitlementBanner.setVisibility(VISIBLE);
                                }
                            }
                        });
                    }
                }
            }
        }
    };


    ////////////Header views////////////


    /**
     * Adds the headers to this GridView
     */
    private void addHeaders() {
        addEntitlementBanner();
        // add the spacing view
        final View spacerView = new View(getContext());
        // The spacer is a blank header as tall as _verticalSpacing; with 0 spacing it takes no
        // height.
        spacerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, _verticalSpacing));
        addHeaderView(spacerView);

    }

    private void addEntitlementBanner() {
        if (entitlementBannerConfigured()) {
            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The inflated wrapper becomes the header, while visibility is toggled on the inner
            // EntitlementBannerView.
            View bannerWrapper = inflater.inflate(R.layout.sign_in_banner, null);
            _entitlementBanner = (EntitlementBannerView) bannerWrapper.findViewById(R.id.entitlementBanner);
            // initially hide this header
            _entitlementBanner.setVisibility(GONE);
            addHeaderView(bannerWrapper);
            // The banner starts hidden and is shown only when the current sign-in state and
            // settings allow it.
            if (canShowEntitlementBanner()) {
                _entitlementBanner.setVisibility(VISIBLE);
            }
        }
    }

    private boolean canShowEntitlementBanner() {
        // Example: configured, signed in and auto-hide true gives false; signed out, or auto-hide
        // false or unset, gives true.
        return entitlementBannerConfigured() && (!_libraryModel.isSignedIn() || _bannerAutoHide == null || !_bannerAutoHide);
    }

    private boolean entitlementBannerConfigured() {
        // Both the asset check and the content-viewer setting must allow a banner; the asset
        // result is fixed at construction.
        return _bannerAvailable && !_settingsService.isAdobeContentViewer();
    }

    private boolean isShowingEntitlementBanner() {
        // Checking configuration first keeps this from touching _entitlementBanner, which is only
        // created when the banner is configured.
        return entitlementBannerConfigured() && _entitlementBanner.getVisibility() != GONE;
    }
}
