package fr.evtara.journal.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.content.AssetView;
import fr.evtara.journal.content.ContentReadyHandler;
import fr.evtara.journal.content.IContent;
import fr.evtara.journal.content.IScalableContent;
import fr.evtara.journal.content.LoadPriority;
import fr.evtara.journal.content.RendererFactory;
import fr.evtara.journal.content.delegates.IContentLifecycle;
import fr.evtara.journal.foliomodel.Asset;
import fr.evtara.journal.foliomodel.ImageSequenceOverlay;
import fr.evtara.journal.foliomodel.Overlay;
import fr.evtara.journal.folioview.controller.WindowLocation;
import fr.evtara.journal.folioview.gesture.HasOnGestureListener;
import fr.evtara.journal.folioview.gesture.OnGestureListener;
import fr.evtara.journal.folioview.view.ScrollView2D;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Orientation;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.ActivityLifecycleService;
import fr.evtara.journal.utils.BitmapUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Shows an image sequence one frame at a time. Each frame is an AssetView that loads with the
 * overlay, and only the current one is shown. Playback steps through the frames at the overlay's
 * frame rate on the UI thread; auto start begins it, and where taps are enabled a tap starts or
 * stops it. Where swipes are enabled, a horizontal drag steps through the frames.
 */
public class ImageSequenceOverlayView extends FrameLayout implements IOverlayView, IScalableContent, HasOnGestureListener {
	@Inject
	RendererFactory _rendererFactory;
	@Inject
	SignalFactory _signalFactory;
	@Inject
	ThreadUtils _threadUtils;
	@Inject
	BackgroundExecutor _executor;

	private final Article _article;
	private final ImageSequenceOverlay _overlay;
	private final List<AssetView> _frames = new ArrayList<>();
	private final int _memoryEstimate;
	private final long _frameInterval;
	private final OverlayLifecycleDelegate _lifecycleDelegate;
	private final ContentReadyHandler _readyHandler;
	private int _currentFrame = 0;
	private int _loopsPlayed = 0;
	private boolean _isPlaying = false;
	private float _dragged = 0;

	private final Runnable _nextFrameRunnable = new Runnable() {
		@Override
		public void run() {
			showNextFrame();
		}
	};

	private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			_dragged = 0;
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (_overlay.tapEnabled) {
				if (_isPlaying) {
					pause();
				} else {
					play();
				}
			}
			return _overlay.tapEnabled;
		}

		/**
		 * Takes a move that runs more across than down, so that the folio does not page with it.
		 */
		@Override
		public ScrollDescriptor canScroll(Vector2D delta) {
			return _overlay.swipeEnabled && !_frames.isEmpty() && Math.abs(delta.x) > Math.abs(delta.y) ? new ScrollDescriptor() : null;
		}

		/**
		 * A drag across the overlay's width on the screen steps through all its frames, forward
		 * to the left; past an end it wraps to the other if circular, and stays there otherwise.
		 * It stops playback and leaves nothing of the move.
		 */
		@Override
		public Vector2D doScroll(Vector2D deltaIn, Vector2D prescaledDeltaOut, ScrollDescriptor descriptor) {
			pause();
			float step = getWidth() * ScrollView2D.getScreenScale(ImageSequenceOverlayView.this) / _frames.size();
			int steps = (int) ((_dragged + deltaIn.x) / step);
			_dragged += deltaIn.x - steps * step;
			int count = _frames.size();
			int frame = _currentFrame + steps;
			showFrame(_overlay.circularViewEnabled ? (frame % count + count) % count : Math.max(0, Math.min(frame, count - 1)));
			return null;
		}
	};

	ImageSequenceOverlayView(Article article, ImageSequenceOverlay overlay, Context context, Orientation orientation,
			BitmapUtils bitmapUtils, ActivityLifecycleService activityLifecycleService) {
		super(context);
		// Must run before the injected fields are used below.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_article = article;
		_overlay = overlay;

		if (overlay.contentDescriptionForAutomation != null) {
			setContentDescription(overlay.contentDescriptionForAutomation);
		}

		List<Asset> assets = new ArrayList<>(orientation == Orientation.PORTRAIT ? overlay.portraitAssets : overlay.landscapeAssets);
		if (overlay.reverseImageOrder) {
			Collections.reverse(assets);
		}

		int memoryEstimate = 0;
		for (Asset asset : assets) {
			AssetView frame = new AssetView(context, asset, _rendererFactory.rendererForAsset(article, asset),
					LoadPriority.ContentType.OVERLAY, _signalFactory);
			// Every frame but the current one is hidden under this view's key.
			frame.getLifecycleDelegate().addVisibilityBlocker(this);
			_frames.add(frame);
			addView(frame);
			memoryEstimate += bitmapUtils.getEstimatedBitmapSizeInBytes(asset.size.width, asset.size.height);
		}
		_memoryEstimate = memoryEstimate;
		if (!_frames.isEmpty()) {
			_frames.get(0).getLifecycleDelegate().removeVisibilityBlocker(this);
		}

		// At the default 16 frames per second, a frame every 63 ms.
		_frameInterval = Math.round(1000 / overlay.framesPerSecond);

		_lifecycleDelegate = new OverlayLifecycleDelegate(this, overlay.autoStart, overlay.autoStartDelay, _executor,
				activityLifecycleService, _signalFactory) {
			@Override
			public void onAutoStart() {
				_threadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						play();
					}
				});
			}

			@Override
			public void onInView() {
				super.onInView();
				for (AssetView frame : _frames) {
					frame.getLifecycleDelegate().onInView();
				}
			}

			@Override
			public void onNear(int position, WindowLocation location) {
				super.onNear(position, location);
				for (AssetView frame : _frames) {
					frame.getLifecycleDelegate().onNear(position, location);
				}
			}

			@Override
			public void onFar(int position, WindowLocation location) {
				super.onFar(position, location);
				for (AssetView frame : _frames) {
					frame.getLifecycleDelegate().onFar(position, location);
				}
			}

			@Override
			public void onOutside() {
				super.onOutside();
				for (AssetView frame : _frames) {
					frame.getLifecycleDelegate().onOutside();
				}
			}

			@Override
			public void onExitFar() {
				pause();
				super.onExitFar();
				for (AssetView frame : _frames) {
					frame.getLifecycleDelegate().onExitFar();
				}
			}

			@Override
			public void onUnfocus() {
				super.onUnfocus();
				pause();
			}
		};

		// Ready once every frame is, so that playback never shows a frame still loading.
		_readyHandler = new ContentReadyHandler(this, new ArrayList<IContent>(_frames), new ContentReadyHandler.ContentReadyListener() {
			@Override
			public void onShowContent(Object key) {
				_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
			}

			@Override
			public void onHideContent(Object key) {
				_lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);
			}
		}, IContentLifecycle.ReadyState.FULL, _threadUtils);
	}

	private void play() {
		if (!_isPlaying && !_frames.isEmpty()) {
			_isPlaying = true;
			_loopsPlayed = 0;
			_threadUtils.postOnUiThread(_nextFrameRunnable, _frameInterval, true);
		}
	}

	private void pause() {
		_isPlaying = false;
		_threadUtils.removeUiThreadRunnable(_nextFrameRunnable);
	}

	/**
	 * At the end of a pass, playback ends after loopCount passes, or, without a positive loopCount,
	 * after the first pass if it is to stop at the last frame; otherwise it goes on from the first
	 * frame. It ends on the last frame if autoPlayStopAtLast is set, else on the first.
	 */
	private void showNextFrame() {
		if (_isPlaying) {
			int next = _currentFrame + 1;
			if (next == _frames.size()) {
				next = 0;
				boolean lastPass = _overlay.loopCount > 0 ? ++_loopsPlayed >= _overlay.loopCount : _overlay.autoPlayStopAtLast;
				if (lastPass) {
					if (!_overlay.autoPlayStopAtLast) {
						showFrame(next);
					}
					pause();
					return;
				}
			}
			showFrame(next);
			_threadUtils.postOnUiThread(_nextFrameRunnable, _frameInterval, true);
		}
	}

	private void showFrame(int index) {
		if (index != _currentFrame) {
			_frames.get(_currentFrame).getLifecycleDelegate().addVisibilityBlocker(this);
			_frames.get(index).getLifecycleDelegate().removeVisibilityBlocker(this);
			_currentFrame = index;
		}
	}

	@Override
	public OnGestureListener getOnGestureListener() {
		return _gestureListener;
	}

	@Override
	public void setScalingFactor(float anchorScalingFactor, float scalingFactor, Rect viewport, boolean force) {
		for (AssetView frame : _frames) {
			frame.setScalingFactor(anchorScalingFactor, scalingFactor, viewport, force);
		}
	}

	@Override
	public void setViewportWhenScaled(Rect viewport, boolean force) {
		for (AssetView frame : _frames) {
			frame.setViewportWhenScaled(viewport, force);
		}
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public IContentLifecycle getLifecycleDelegate() {
		return _lifecycleDelegate;
	}

	@Override
	public boolean setLayerType(int layerType) {
		return false;
	}

	/**
	 * The frames' bitmaps are held while the overlay is near or in view.
	 */
	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
		switch (state) {
			case NEAR:
			case IN_VIEW:
				return _memoryEstimate;
			default:
				return 0;
		}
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
