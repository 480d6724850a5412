/*
 * Builds a pannable, zoomable image overlay. It picks the asset and initial viewport for the given
 * orientation and wraps the asset in a content view: one AssetView for a raster asset, or a
 * CrossfadeView joining a full render and a viewport render for a PDF asset. That content goes
 * inside a ScrollView2D sized to the overlay bounds. The overlay starts hidden at its initial
 * scale and scroll; a single tap while hidden shows it, and a double tap while visible or a loss
 * of focus hides it and resets the scroll and scale. Lifecycle events are passed on to the content
 * view's own delegate.
 */
package fr.evtara.journal.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.content.AssetView;
import fr.evtara.journal.content.CrossfadeView;
import fr.evtara.journal.content.IContent;
import fr.evtara.journal.content.LoadPriority;
import fr.evtara.journal.content.RendererFactory;
import fr.evtara.journal.content.delegates.ContentLifecycleDelegate;
import fr.evtara.journal.content.delegates.IContentLifecycle;
import fr.evtara.journal.foliomodel.Asset;
import fr.evtara.journal.foliomodel.ImagePanOverlay;
import fr.evtara.journal.foliomodel.Overlay;
import fr.evtara.journal.foliomodel.PdfAsset;
import fr.evtara.journal.foliomodel.RasterAsset;
import fr.evtara.journal.folioview.controller.FolioViewUtils;
import fr.evtara.journal.folioview.controller.WindowLocation;
import fr.evtara.journal.folioview.view.ScrollView2D;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Orientation;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.factories.ViewFactory;

import javax.inject.Inject;

public class ImagePanOverlayView implements IOverlayView {
	@Inject
	ViewFactory _viewFactory;
	@Inject
	FolioViewUtils _folioViewUtils;
	@Inject
	RendererFactory _rendererFactory;

	private final IContent _contentView;
	private final ScrollView2D _scrollView;
	private final ImagePanOverlay _overlay;
	private final Article _article;
	private final ContentLifecycleDelegate _lifecycleDelegate;
	private final boolean _scalingEnabled;
	private final int _initialScrollX;
	private final int _initialScrollY;

	@SuppressWarnings("deprecation")
	public ImagePanOverlayView(Context context, Article article,
			ImagePanOverlay overlay, Orientation orientation,
			SignalFactory signals) {
		if ((context == null) || (article == null) || (overlay == null)
				|| (orientation == null)) {
			throw new IllegalArgumentException(
					"Context, article, overlay, and orientation must not be null");
		}
		// Injection must run before any use of _rendererFactory, _viewFactory or _folioViewUtils
		// below, since those fields are only set by the graph.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_article = article;
		_overlay = overlay;

		Asset asset;
		Rect initialViewport;
		if (orientation == Orientation.LANDSCAPE) {
			asset = _overlay.landscapeAsset;
			// With no initial viewport for this orientation, the whole asset becomes the viewport,
			// e.g. a 2000x1500 asset gives Rect(0, 0, 2000, 1500).
			initialViewport = _overlay.landscapeInitialViewport == null ? new Rect(
					0, 0, asset.size.width, asset.size.height)
					: _overlay.landscapeInitialViewport;
		} else if (orientation == Orientation.PORTRAIT) {
			asset = _overlay.portraitAsset;
			initialViewport = _overlay.portraitInitialViewport == null ? new Rect(
					0, 0, asset.size.width, asset.size.height)
					: _overlay.portraitInitialViewport;
		} else {
			throw new IllegalArgumentException("Unexpected orientation: "
					+ orientation);
		}

		if (asset instanceof RasterAsset) {
			_contentView = new AssetView(context, asset,
					_rendererFactory.rendererForAsset(article, asset),
					LoadPriority.ContentType.OVERLAY, signals);
		} else if (asset instanceof PdfAsset) {
			// A PDF asset gets two renderings of the same asset, a full one and a viewport one
			// built by rendererForPdfAsset, which the CrossfadeView switches between.
			AssetView fullCv = new AssetView(context, asset,
					_rendererFactory.rendererForAsset(article, asset),
					LoadPriority.ContentType.OVERLAY, signals);

			AssetView viewportCv = new AssetView(
					context,
					asset,
					_rendererFactory.rendererForPdfAsset(article,
							(PdfAsset) asset, true, true),
					LoadPriority.ContentType.OVERLAY_VIEWPORT, signals);

			_contentView = new CrossfadeView(context, LoadPriority.ContentType.OVERLAY, null,
					fullCv, viewportCv, signals, 200);
		} else {
			throw new IllegalArgumentException("Unhandled asset type " + asset);
		}

		// Each visibility transition runs the base handling first, then forwards to the content
		// view's delegate; onFocus only does the base handling.
		_lifecycleDelegate = new OverlayLifecycleDelegate(this, null, signals) {
			@Override
			public void onInView() {
				super.onInView();

				ImagePanOverlayView.this._contentView.getLifecycleDelegate().onInView();
			}

			@Override
			public void onNear(final int subPriority,
					final WindowLocation location) {
				super.onNear(subPriority, location);

				ImagePanOverlayView.this._contentView.getLifecycleDelegate().onNear(subPriority,
						location);
			}

			@Override
			public void onFar(final int subPriority,
					final WindowLocation location) {
				super.onFar(subPriority, location);

				ImagePanOverlayView.this._contentView.getLifecycleDelegate().onFar(subPriority,
						location);
			}

			@Override
			public void onOutside() {
				super.onOutside();

				ImagePanOverlayView.this._contentView.getLifecycleDelegate().onOutside();
			}

			@Override
			public void onExitFar() {
				super.onExitFar();

				ImagePanOverlayView.this._contentView.getLifecycleDelegate().onExitFar();
			}

			@Override
			public void onFocus() {
				super.onFocus();
			}

			@Override
			public void onUnfocus() {
				super.onUnfocus();

				// Losing focus puts the overlay back into its hidden initial state, so it starts
				// from the initial viewport next time.
				ImagePanOverlayView.this.setOverlayEnabled(false);
			}

			@Override
			public IContentLifecycle.ReadyState getReadyState() {
				// Reports FULL whatever the loading state of the wrapped content.
				return IContentLifecycle.ReadyState.FULL;
			}
		};

		_scrollView = _viewFactory.createScrollView(context);
		_scrollView.setContentDescription(_overlay.contentDescriptionForAutomation);

		final Rect overlayBounds = _folioViewUtils
				.getCurrentOverlayBounds(_overlay, orientation);
		final float overlayWidth = overlayBounds.width();
		final float overlayHeight = overlayBounds.height();

		// Ratio of asset size to overlay size, e.g. a 2000-wide asset in a 500-wide overlay gives
		// 4.0.
		final float scrollMaxX = asset.size.width / overlayWidth;
		final float scrollMaxY = asset.size.height / overlayHeight;

		_scrollView
				.setDimensionsOfScrollableContent(
						ScrollView2D.SnappingType.NONE,
						overlayBounds.width(), scrollMaxX,
						overlayBounds.height(), scrollMaxY);

		// Smallest scale at which the asset still covers the overlay in both directions, capped at
		// 1. For example, a 500x400 overlay and a 2000x1000 asset give max(0.25, 0.4) = 0.4, so
		// the asset is shown at 800x400.
		final float defaultScale = Math.min(Math.max(overlayWidth / asset.size.width,
				overlayHeight / asset.size.height), 1);
		// Scale at which the initial viewport covers the overlay, kept between defaultScale and 1.
		// For example, a 1000x500 viewport in a 500x400 overlay gives max(0.5, 0.8) = 0.8, which
		// is above 0.4, so the result is 0.8.
		final float initialScale = Math.min(Math.max(Math.max(overlayWidth / initialViewport.width(),
				overlayHeight / initialViewport.height()), defaultScale), 1);

		_scrollView.addView(_contentView.getView(), 0,
				new RelativeLayout.LayoutParams(asset.size.width,
						asset.size.height));

		// If defaultScale is 1, the asset cannot be shown smaller than its natural size, so there
		// is no zoom range to allow.
		_scalingEnabled = (defaultScale != 1);
		_scrollView.setScalingEnabled(_scalingEnabled);
		_scrollView.setScalingLimits(defaultScale, 1f, initialScale, true);

		_scrollView.setDoubletapEnabled(false);

		// Offsets the viewport origin by the anchor point scaled by (initialScale - 1). For
		// example, left 200, overlay width 500, anchor x 0.5 and scale 0.8 give 200 + 500 * 0.5 *
		// -0.2 = 150; the cast truncates toward zero.
		_initialScrollX = (int) (initialViewport.left + overlayWidth *
				_overlay.anchorPoint.x * (initialScale - 1));
		_initialScrollY = (int) (initialViewport.top + overlayHeight *
				_overlay.anchorPoint.y * (initialScale - 1));

		_scrollView.setVerticalScrollBarEnabled(false);
		_scrollView.setHorizontalScrollBarEnabled(false);
		_scrollView.setGestureListener(new ScrollView2D.ScrollView2DGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				boolean handled = false;

				// Returns true only when the tap enabled the overlay; otherwise the event is left
				// unconsumed.
				if (_scrollView.getContentView().getVisibility() == View.INVISIBLE) {
					setOverlayEnabled(true);
					handled = true;
				} else {
					// Let the overlay pass it on
				}

				return handled;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				boolean handled = false;

				// A double tap is consumed only when it hides visible content.
				if (_scrollView.getContentView().getVisibility() == View.VISIBLE) {
					setOverlayEnabled(false);
					handled = true;
				}

				return handled;
			}
		});

		// This runs last because it reads _initialScrollX and _initialScrollY and _scalingEnabled,
		// which are set above.
		setOverlayEnabled(false);
	}

	/**
	 * Sets the scroll/scale mode and shows or hides the overlay content.
	 */
	private void setOverlayEnabled(final boolean enabled) {
		if (enabled) {
			_scrollView.getContentView().setVisibility(View.VISIBLE);
			_scrollView.setScrollingEnabled(true);
			// Scaling comes back only if the asset has a zoom range, so an asset that fits at
			// scale 1 stays unscalable.
			_scrollView.setScalingEnabled(_scalingEnabled);
		} else {
			_scrollView.getContentView().setVisibility(View.INVISIBLE);
			_scrollView.setScrollingEnabled(false);
			_scrollView.setScalingEnabled(false);
			// The reset is ordered: default scale first, then any running animation is finished,
			// and only then is the view scrolled to the stored initial position.
			_scrollView.setScaleToDefault();
			_scrollView.finishAnimation();
			_scrollView.scrollToScaledPosition(_initialScrollX, _initialScrollY);
		}
	}

	@Override
	public View getView() {
		return _scrollView;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate() {
		return _lifecycleDelegate;
	}

	@Override
	public boolean setLayerType(final int layerType) {
		// Layer handling and memory estimates both come from the wrapped content view, since it
		// holds the rendered asset.
		return _contentView.setLayerType(layerType);
	}

	@Override
	public int getMemoryEstimate(final IContentLifecycle.LifecycleState state) {
		return _contentView.getMemoryEstimate(state);
	}

	@Override
	public Overlay getData() {
		return _overlay;
	}

	@Override
	public Article getArticle() {
		return _article;
	}
}
