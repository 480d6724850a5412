package fr.evtara.journal.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.content.delegates.ContentLifecycleDelegate;
import fr.evtara.journal.content.delegates.IContentLifecycle;
import fr.evtara.journal.foliomodel.MultiStateOverlay;
import fr.evtara.journal.foliomodel.Overlay;
import fr.evtara.journal.foliomodel.ScrollableFrameOverlay;
import fr.evtara.journal.folioview.controller.FolioViewUtils;
import fr.evtara.journal.folioview.controller.WindowLocation;
import fr.evtara.journal.folioview.view.ScrollView2D;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Orientation;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.factories.ViewFactory;

import javax.inject.Inject;

/**
 * Shows a scrollable frame: its children sit on a content area of the frame's scrollable size,
 * which scrolls inside the frame's bounds through a 2D scroll view. An axis the frame does not
 * allow keeps the frame's own length, so it does not scroll.
 */
public class ScrollableFrameOverlayView implements IOverlayView {
	@Inject
	ViewFactory _viewFactory;
	@Inject
	FolioViewUtils _folioViewUtils;
	@Inject
	OverlayFactory _overlayFactory;

	private final ScrollableFrameOverlay _overlay;
	private final Article _article;
	private final StateView _contentView;
	private final ScrollView2D _scrollView;
	private final ContentLifecycleDelegate _lifecycleDelegate;

	public ScrollableFrameOverlayView(Context context, Article article, ScrollableFrameOverlay overlay, IOverlayDataStore dataStore, Orientation orientation, SignalFactory signals) {
		// Must run before the injected fields are used below.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_article = article;
		_overlay = overlay;

		// The children go on the single state of a stand-in container the size of the scrollable
		// area, so a StateView builds, loads and scales them as it does a multi-state overlay's.
		MultiStateOverlay content = new MultiStateOverlay(overlay.id);
		content.portraitBounds = contentBounds(overlay.portraitScrollableBounds, overlay.portraitBounds);
		content.landscapeBounds = contentBounds(overlay.landscapeScrollableBounds, overlay.landscapeBounds);
		MultiStateOverlay.State state = new MultiStateOverlay.State(overlay.id, content);
		state.portraitChildren.addAll(overlay.portraitChildren);
		state.landscapeChildren.addAll(overlay.landscapeChildren);
		// The frame's children keep their data in the page's store.
		_contentView = _overlayFactory.createStateView(context, article, state, dataStore, orientation, null);

		final Rect frameBounds = _folioViewUtils.getCurrentOverlayBounds(overlay, orientation);
		final Rect contentBounds = _folioViewUtils.getCurrentOverlayBounds(content, orientation);
		final int contentWidth = overlay.allowHorizontalScroll ? contentBounds.width() : frameBounds.width();
		final int contentHeight = overlay.allowVerticalScroll ? contentBounds.height() : frameBounds.height();

		_scrollView = _viewFactory.createScrollView(context);
		_scrollView.setContentDescription(overlay.contentDescriptionForAutomation);
		// The content's size in frame widths and heights.
		_scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.NONE,
				frameBounds.width(), (float) contentWidth / frameBounds.width(),
				frameBounds.height(), (float) contentHeight / frameBounds.height());
		_scrollView.addView(_contentView, 0, new RelativeLayout.LayoutParams(contentWidth, contentHeight));
		_scrollView.setScalingEnabled(false);
		_scrollView.setDoubletapEnabled(false);
		_scrollView.setHorizontalScrollBarEnabled(overlay.showScrollIndicators && overlay.allowHorizontalScroll);
		_scrollView.setVerticalScrollBarEnabled(overlay.showScrollIndicators && overlay.allowVerticalScroll);

		_lifecycleDelegate = new OverlayLifecycleDelegate(this, null, signals) {
			@Override
			public void onInView() {
				super.onInView();
				_contentView.getLifecycleDelegate().onInView();
			}

			@Override
			public void onNear(int subPriority, WindowLocation location) {
				super.onNear(subPriority, location);
				_contentView.getLifecycleDelegate().onNear(subPriority, location);
			}

			@Override
			public void onFar(int subPriority, WindowLocation location) {
				super.onFar(subPriority, location);
				_contentView.getLifecycleDelegate().onFar(subPriority, location);
			}

			@Override
			public void onOutside() {
				super.onOutside();
				_contentView.getLifecycleDelegate().onOutside();
			}

			@Override
			public void onExitFar() {
				super.onExitFar();
				_contentView.getLifecycleDelegate().onExitFar();
			}

			@Override
			public void onFocus() {
				super.onFocus();
				_contentView.getLifecycleDelegate().onFocus();
			}

			@Override
			public void onUnfocus() {
				super.onUnfocus();
				_contentView.getLifecycleDelegate().onUnfocus();
			}

			@Override
			public IContentLifecycle.ReadyState getReadyState() {
				// The children show themselves as they load, so the frame never holds the page back.
				return IContentLifecycle.ReadyState.FULL;
			}
		};
	}

	/**
	 * The content area at the origin, of the scrollable size, or of the frame's size without one.
	 */
	private static Rect contentBounds(Rect scrollableBounds, Rect frameBounds) {
		Rect size = scrollableBounds != null ? scrollableBounds : frameBounds;
		return size != null ? new Rect(0, 0, size.width(), size.height()) : null;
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
	public boolean setLayerType(int layerType) {
		return _contentView.setLayerType(layerType);
	}

	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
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
