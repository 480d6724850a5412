/*
 * A View that shows one asset's bitmap, produced by an AbstractRenderer, and loads or frees it as
 * the content lifecycle moves between in view, near, far and outside. The lifecycle callbacks and
 * the scaling calls set the renderer's priority, scale and viewport. They then either render right
 * away through loadContent or queue a shared runnable through postLoadContent, and that runnable
 * later loads or unloads according to _shouldRenderAsset. Results arrive in postBitmap, which
 * moves onto the main thread, stores the bitmap as _postedBitmap and invalidates the view; onDraw
 * then moves it into _canvasBitmap and draws it. cancelAndReset cancels pending renders and
 * releases both bitmaps, and the ready state decides whether this view blocks visibility.
 */
package fr.evtara.journal.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.content.delegates.ContentLifecycleDelegate;
import fr.evtara.journal.content.delegates.IContentLifecycle;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.Asset;
import fr.evtara.journal.foliomodel.PdfAsset;
import fr.evtara.journal.folioview.controller.WindowLocation;
import fr.evtara.journal.folioview.model.FolioViewModel;
import fr.evtara.journal.image.RefCountedBitmap;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.BitmapUtils;
import fr.evtara.journal.utils.UiUtils;
import fr.evtara.journal.utils.concurrent.CalledFromWrongThreadException;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

public class AssetView extends View implements IContent, IScalableContent, OnImmediateScreenChangeListener {


	/**
	 * Chooses whether loadContent renders synchronously on the calling thread (MAIN) or asks the
	 * renderer for an asynchronous render (BACKGROUND).
	 */
	public enum ThreadPreference {
		MAIN,
		BACKGROUND
	}

	protected final Asset _asset;
	protected final AbstractRenderer _renderer;

	@Inject
	ThreadUtils _threadUtils;

	@Inject
	MemoryManager _memoryManager;

	@Inject
	BitmapUtils _bitmapUtils;

	@Inject
	FolioViewModel _folioViewModel;

	/**
	 * Last viewport passed in by the scaling calls, or empty when none was given; postBitmap
	 * compares it with the viewport the bitmap was rendered for.
	 */
	protected final Rect _currentViewport = new Rect();
	/**
	 * Pending asynchronous render; when it is non-null and not done, a render is in flight, and
	 * loadContent and setViewportWhenScaled use that to avoid starting a second one.
	 */
	private ListenableFuture<RefCountedBitmap> _future = null;
	protected final LoadPriority.ContentType _contentType;

	/**
	 * _postedBitmap holds the newest result until the next onDraw takes it over as _canvasBitmap,
	 * the bitmap actually drawn; each one is released when it is replaced or in cancelAndReset.
	 */
	protected RefCountedBitmap _postedBitmap = null;
	protected RefCountedBitmap _canvasBitmap = null;
	/**
	 * Both scaling factors are stored after being multiplied by _scalingFactorAdjuster; with a
	 * scalable viewport, loadContent renders only while _scalingFactor differs from
	 * _anchorScalingFactor.
	 */
	protected float _scalingFactor = 1.0f;
	protected float _scalingFactorAdjuster = 1.0f;
	protected float _anchorScalingFactor = 1.0f;

	// indicates that a scaling gesture is in progress (the last scaling factor was not final)
	private boolean _scaleActive = false;

	// indicates whether a bitmap has been rendered for the current state
	protected boolean _isBitmapRendered = false;

	protected final ContentLifecycleDelegate _lifecycleDelegate;

	protected final Rect _canvasBitmapRect = new Rect();

	/**
	 * Byte size of one full bitmap of the asset, computed once in the constructor;
	 * getMemoryEstimate reports either this value or 0.
	 */
	private final int _memoryEstimate;

	// set on lifecycle changes, decides whether the posted runnable loads or unloads the content
	private boolean _shouldRenderAsset = false;

	/**
	 * False while _loadAndUnloadRunnable is queued; postLoadContent checks it so that a delayed
	 * post is not repeated while one is still pending.
	 */
	private boolean _loadRunnableCompleted = true;

	/**
	 * The same instance is posted every time, which lets removeUiThreadRunnable drop it; it loads
	 * only if _shouldRenderAsset is still true when it runs, otherwise it cancels and frees the
	 * bitmaps.
	 */
	private final Runnable _loadAndUnloadRunnable = new Runnable() {
		@Override
		public void run() {

			try {

				if(_shouldRenderAsset) {
					loadContent(ThreadPreference.BACKGROUND);
				} else {
					cancelAndReset();
				}

			} finally {
				// Reset in finally, so a load that throws cannot leave the flag false, which would
				// block every later delayed post.
				_loadRunnableCompleted = true;
			}
		}
	};

	public AssetView(Context context, final Asset asset, final AbstractRenderer renderer, final LoadPriority.ContentType contentType, SignalFactory signalFactory) {
		// Injection follows right after super because _folioViewModel and _bitmapUtils are read
		// further down in this constructor; the application context must be a MainApplication.
		super(context);

		((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);

		if (renderer == null) {
			throw new IllegalArgumentException("Renderer is null");
		}

		if (asset == null) {
			throw new IllegalArgumentException("Asset is null");
		}

		if (asset.size == null) {
			throw new IllegalArgumentException("Asset size is null");
		}


		_asset = asset;
		_renderer = renderer;
		_contentType = contentType;

		float folioScale;

		// Only PDF assets are sized by the folio's anchor scale; other assets use their own size.
		if (_asset instanceof PdfAsset) {
			folioScale = _folioViewModel.getCurrentFolioAnchorScale();
		} else {
			folioScale = 1f;
		}

		Bitmap.Config config;
		
		// Foreground PDF tiles are estimated with 16-bit RGB_565 pixels, and everything else with
		// 32-bit ARGB_8888.
		if (_asset instanceof PdfAsset && contentType == LoadPriority.ContentType.TILE_FOREGROUND) {
			config = Bitmap.Config.RGB_565;
		} else {
			config = Bitmap.Config.ARGB_8888;
		}

		// Example: a 1000 x 800 PDF asset at anchor scale 1.5 is estimated as a 1500 x 1200 bitmap
		// of the chosen config.
		_memoryEstimate = _bitmapUtils.getEstimatedBitmapSizeInBytes(
				Math.round(_asset.size.width * folioScale),
				Math.round(_asset.size.height * folioScale),
				config);

		// Each callback first removes any queued runnable, so a stale delayed load or unload
		// cannot run after the new state; it then records _shouldRenderAsset and loads or unloads
		// at once.
		_lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory) {
			@Override
			public void onNear(int subPriority, WindowLocation location) {
				super.onNear(subPriority, location);
				_renderer.setLoadPriority(new LoadPriority(contentType, IContentLifecycle.LifecycleState.NEAR, subPriority));

				removeLoadAndUnloadRunnable();
				_shouldRenderAsset = true;
				loadContent(ThreadPreference.BACKGROUND);

			}

			@Override
			public void onInView() {
				super.onInView();
				_renderer.setLoadPriority(new LoadPriority(contentType, IContentLifecycle.LifecycleState.IN_VIEW, 0));

				removeLoadAndUnloadRunnable();
				_shouldRenderAsset = true;
				loadContent(ThreadPreference.BACKGROUND);
			}

			@Override
			public void onFar(int subPriority, WindowLocation location) {

				super.onFar(subPriority, location);
				// Background types stay loaded while far, at FAR priority; every other type
				// unloads.
				switch (contentType) {
				case OVERLAY_BACKGROUND:
				case TILE_BACKGROUND:
					_renderer.setLoadPriority(new LoadPriority(contentType, IContentLifecycle.LifecycleState.FAR, subPriority));

					removeLoadAndUnloadRunnable();
					_shouldRenderAsset = true;
					loadContent(ThreadPreference.BACKGROUND);
					break;

				default:
					removeLoadAndUnloadRunnable();
					_shouldRenderAsset = false;
					unloadInternal();
					break;
				}
			}

			@Override
			public void onOutside() {
				super.onOutside();

				removeLoadAndUnloadRunnable();
				_shouldRenderAsset = false;
				unloadInternal();
			}

			@Override
			public void onExitFar() {
				super.onExitFar();
				removeLoadAndUnloadRunnable();
				_shouldRenderAsset = false;
				unloadInternal();
			}
		};

		// The view starts blocked; only a posted bitmap, through setReadyState(FULL), removes this
		// blocker.
		_lifecycleDelegate.addVisibilityBlocker(this);
	}

	@Override
	public ContentLifecycleDelegate getLifecycleDelegate() {
		return _lifecycleDelegate;
	}

	@Override
	public void onImmediateScreenEnter() {
		// Background content renders synchronously on the main thread, so a bitmap is posted
		// before this returns; other types rely on the lifecycle loads.
		switch (_contentType) {
		case OVERLAY_BACKGROUND:
		case TILE_BACKGROUND:
			loadContent(ThreadPreference.MAIN);
			break;

		default:
			break;
		}
	}

	@Override
	public void onImmediateScreenExit() {
		// do nothing
	}


	/**
	 * Both branches clear _isBitmapRendered so the queued load really renders. immediate cancels
	 * any in-flight render and posts with no delay even when a post is already pending. Otherwise
	 * a post with a 500 ms delay is made only when none is pending, so repeated calls collapse
	 * into one load.
	 */
	private void postLoadContent(final boolean immediate) {
		if (!_threadUtils.isMainThread()) {
			throw new CalledFromWrongThreadException("Must call on main thread. Variables not protected");
		}

		if (immediate) {
			_isBitmapRendered = false;
			_loadRunnableCompleted = false;

			if (_future != null) {
				_future.cancel(true);
			}

			_threadUtils.postOnUiThread(_loadAndUnloadRunnable, 0, true);

		} else if (_loadRunnableCompleted) {
			// only post a delayed load when no load runnable is pending
			_loadRunnableCompleted = false;
			_isBitmapRendered = false;

			_threadUtils.postOnUiThread(_loadAndUnloadRunnable, 500, true);
		}
	}

	/**
	 * Drops whichever load or unload is queued. The dropped runnable can no longer clear the
	 * pending flag, so this clears it.
	 */
	private void removeLoadAndUnloadRunnable() {
		_threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
		_loadRunnableCompleted = true;
	}


	/**
	 * Renders only when no bitmap is current and either the renderer has a fixed viewport or the
	 * zoom differs from the anchor, so a scalable viewport at anchor zoom renders nothing.
	 * BACKGROUND starts an async render only when none is in flight and the state is not OUTSIDE.
	 */
	private void loadContent(final ThreadPreference thread) {

		if (!_isBitmapRendered
				&& (!_renderer.isViewportScalable() || _scalingFactor != _anchorScalingFactor)) {

				if (thread == ThreadPreference.MAIN) {
					DpsLog.v(DpsLogCategory.PERFORMANCE, "%d %d AssetView.loadContent render()", SystemClock.uptimeMillis(), hashCode());
					// The async render is cancelled first, so only the synchronous result gets
					// posted.
					if (_future != null) {
						_future.cancel(true);
					}

					try {
						DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Rendering on ui thread: %s : %d : %s  : %s", this.getClass().getSimpleName(), hashCode(), _contentType, _asset.uri);
						postBitmap(_renderer.render());
					} catch (InterruptedException e) {
						DpsLog.e(DpsLogCategory.FOLIO_VIEW, e, "Interrupted while synchronously displaying poster!");
						cancelAndReset();
					} catch (ExecutionException e) {
						DpsLog.e(DpsLogCategory.FOLIO_VIEW, e, "Exception thrown while synchronously displaying poster!");
						cancelAndReset();
					} catch (OutOfMemoryError e) {
						DpsLog.w(DpsLogCategory.MEMORY,
								"OutOfMemoryError - thread: %s, lifecycle state: %s, Asset: %s",
								thread, _lifecycleDelegate.getLifecycleState(),
								_asset.uri);
						cancelAndReset();
						_memoryManager.onOutOfMemory(_asset, _lifecycleDelegate.getLifecycleState());
					}
				} else {
					DpsLog.v(DpsLogCategory.PERFORMANCE, "%d %d AssetView.loadContent renderAsync() %s", SystemClock.uptimeMillis(), hashCode(), _asset.uri);
					if ((_future == null || _future.isDone()) &&
							_lifecycleDelegate.getLifecycleState() != IContentLifecycle.LifecycleState.OUTSIDE) {

						_future = _renderer.renderAsync(
								new FutureCallback<RefCountedBitmap>() {

									@Override
									public void onFailure(Throwable x) {
										// A failure posts nothing and leaves _future set, but
										// since it is done, the next BACKGROUND load can start a
										// new render.
										if (x instanceof OutOfMemoryError) {
											DpsLog.w(DpsLogCategory.MEMORY,
													"OutOfMemoryError - thread: %s, lifecycle state: %s, Asset: %s",
													thread, _lifecycleDelegate.getLifecycleState(),
													_asset.uri);
											_memoryManager.onOutOfMemory(_asset, _lifecycleDelegate.getLifecycleState());
										} else if (!(x instanceof CancellationException)){
											// cancellations are expected and not logged
											DpsLog.w(DpsLogCategory.FOLIO_VIEW, x, "Failed to render Asset, lifecycle state: %s, Asset: %s", _lifecycleDelegate.getLifecycleState(), _asset.uri);
										}
									}

									@Override
									public void onSuccess(RefCountedBitmap bmp) {
										postBitmap(bmp);
									}
								}
						);
					}
				}
		}
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public boolean setLayerType(int layerType) {
		return false;
	}

	/**
	 * Example: TILE_VIEWPORT reports 0 in NEAR, TILE_BACKGROUND reports _memoryEstimate in FAR,
	 * and every type reports it in IN_VIEW; any enum value not listed throws.
	 */
	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
		int estimate = 0;
		switch (state) {
		case NEAR:
			switch (this._contentType) {
			case OVERLAY_VIEWPORT:
			case TILE_VIEWPORT:
				break;
			default:
				estimate = _memoryEstimate;
				break;
			}
			break;

		case FAR:
			switch (this._contentType) {
			case OVERLAY_BACKGROUND:
			case TILE_BACKGROUND:
				estimate = _memoryEstimate;
				break;
			default:
				break;
			}
			break;

		case IN_VIEW:
			estimate = _memoryEstimate;
			break;

		case OUTSIDE:
		case EXIT_FAR:
			break;

		default:
			throw new IllegalArgumentException("Unhandled state: " + state);
		}

		return estimate;
	}

	/**
	 * Both incoming factors are multiplied by _scalingFactorAdjuster first. With a fixed viewport
	 * the renderer always gets the anchor scale, so zooming never re-renders.
	 */
	@Override
	public void setScalingFactor(float anchorScalingFactor, float scalingFactor, Rect viewport, boolean isFinal) {

		scalingFactor = scalingFactor * _scalingFactorAdjuster;
		_anchorScalingFactor = anchorScalingFactor * _scalingFactorAdjuster;

		// _scaleActive stays true between non-final calls, and setViewportWhenScaled then cancels
		// instead of loading in the middle of a gesture.
		_scaleActive = !isFinal;

		if (_renderer.isViewportScalable()) {

			// The check applies to the factor after the adjuster has been applied.
			if (scalingFactor <= 0) {
				throw new IllegalArgumentException("Scaling factor must be greater than 0");
			}

			if (scalingFactor != _scalingFactor) {
				_scalingFactor = scalingFactor;

                _renderer.setScalingFactor(_anchorScalingFactor, _scalingFactor);
			}

			// Rect.equals returns false for null, so a null viewport always counts as a change and
			// is stored as empty.
			if (!_currentViewport.equals(viewport)) {

				if (viewport != null) {
					_currentViewport.set(viewport);
				} else {
					_currentViewport.setEmpty();
				}

				_renderer.setViewport(viewport);
			}

			// The final call of a gesture drops the old bitmap. At anchor scale nothing is loaded;
			// otherwise an immediate load is posted if the viewport overlaps the view.
			if (isFinal) {
				cancelAndReset();

				if (_scalingFactor == _anchorScalingFactor) {
					_lifecycleDelegate.addVisibilityBlocker(this); // no existing bitmaps

				} else  if (isRelativeRectInViewBounds(viewport) &&
						_lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW) {
					// only enqueue the load when the page is in view
					postLoadContent(true);
				}
			}

		} else {
			_scalingFactor = scalingFactor;

			// only render at the anchor scaling factor
			_renderer.setScalingFactor(_anchorScalingFactor, _anchorScalingFactor);

		}
	}

	/**
	 * While a render is in flight, only _currentViewport is updated, and postBitmap re-renders
	 * later if it no longer matches. Otherwise a non-final viewport posts an immediate load and a
	 * final one a delayed load, but only when no gesture is active, the content is IN_VIEW and the
	 * viewport overlaps the view.
	 */
	@Override
	public void setViewportWhenScaled(Rect viewport, boolean isFinal) {
		// a non-final viewport is always applied, a final one only if it changed
		if (_renderer.isViewportScalable() &&
				(!_currentViewport.equals(viewport) || !isFinal)) {

			if (viewport != null) {
				_currentViewport.set(viewport);
			} else {
				_currentViewport.setEmpty();
			}

			// don't queue up another render while one is still pending
			if (_future == null || _future.isDone()) {

				_renderer.setViewport(viewport);

				if (!_scaleActive && _lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW && isRelativeRectInViewBounds(viewport)) {
					postLoadContent(!isFinal);
				} else {
					cancelAndReset();
				}
			}
		}
	}

	/**
	 * Off the main thread it re-posts itself. A null bitmap still marks the state rendered and
	 * clears _future but changes nothing else, and the same object again only marks the state
	 * FULL.
	 */
	private void postBitmap(final RefCountedBitmap bitmap) {
		if (!_threadUtils.isMainThread()) {
			_threadUtils.postOnUiThread(new Runnable() {

				@Override
				public void run() {
					postBitmap(bitmap);
				}
			}, 0, false);

		} else {

			DpsLog.v(DpsLogCategory.PERFORMANCE, "%d %d AssetView.postBitmap", SystemClock.uptimeMillis(), hashCode());
			_isBitmapRendered = true;
			_future = null;

			if (_postedBitmap == bitmap) {
				setReadyState(IContentLifecycle.ReadyState.FULL);
			}
			else if (bitmap != null) {
				if (_postedBitmap != null) {
					_postedBitmap.release();
					_postedBitmap = null;
				}

				_postedBitmap = bitmap;

				setReadyState(IContentLifecycle.ReadyState.FULL);

				UiUtils.postInvalidateWithCompatibility(this);

				// Example: with _currentViewport at left 100 and the bitmap's viewport at left 96,
				// the gap of 4 is past the threshold, so a delayed re-render is queued with the
				// current viewport.
				boolean zoomViewportNotPopulated = _renderer.getViewport() == null || _renderer.getViewport().isEmpty();
				boolean currentViewportNotPopulated = _currentViewport == null || _currentViewport.isEmpty();

				// re-render if the viewport moved since the bitmap was rendered
				if (_renderer.isViewportScalable() && !zoomViewportNotPopulated && !currentViewportNotPopulated &&  !equalRectWithinThreshold(_currentViewport, bitmap.getViewport())) {
					_renderer.setViewport(_currentViewport);

					postLoadContent(false);
				}
			}
		}
	}

	/**
	 * True when a non-empty rect overlaps the area from 0 to width and 0 to height; in a 1000 x
	 * 800 view, (-50, -50, 10, 10) overlaps, but (1000, 0, 1200, 100) does not, because left must
	 * be below the width.
	 */
	protected boolean isRelativeRectInViewBounds(Rect relativeRect) {
		return (relativeRect != null &&
				!relativeRect.isEmpty() &&
				relativeRect.right > 0 &&
				relativeRect.bottom > 0 &&
				relativeRect.left < getWidth() &&
				relativeRect.top < getHeight());
	}


	/**
	 * Returns the view to the unrendered state: marking NONE adds the visibility blocker, pending
	 * work is cancelled and both bitmaps are released.
	 */
	private void cancelAndReset() {
		_isBitmapRendered = false;
		setReadyState(IContentLifecycle.ReadyState.NONE);
		if (_future != null) {
			_future.cancel(true);
			_future = null;
		}

		_renderer.cancel();

		if (_postedBitmap != null) {
			_postedBitmap.release();
			_postedBitmap = null;
		}
		if (_canvasBitmap != null) {
			_canvasBitmap.release();
			_canvasBitmap = null;

			// These steps run only when a drawn bitmap existed, so the view repaints without it.
			this.setBackgroundColor(Color.TRANSPARENT);
			if (getVisibility() == View.VISIBLE){ //"toggling" visibility forces the view to update
				this.setVisibility(INVISIBLE);
				this.setVisibility(VISIBLE);
			}
		}
	}

	/**
	 * Besides cancelling and freeing bitmaps, it makes the renderer unload; onOutside, onExitFar
	 * and onFar for non-background types use it.
	 */
	private void unloadInternal() {
		cancelAndReset();
		_renderer.unload();
	}

	/**
	 * Ready state and blocker move together: FULL removes this view's blocker, and any other state
	 * adds it again.
	 */
	private void setReadyState(IContentLifecycle.ReadyState state) {

		_lifecycleDelegate.setReadyState(state);

		if (state == IContentLifecycle.ReadyState.FULL) {
			_lifecycleDelegate.removeVisibilityBlocker(this);
		} else {
			_lifecycleDelegate.addVisibilityBlocker(this);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " - " + _asset.uri;
	}

	/**
	 * Compares left, top, width and height, not right and bottom, each within 2 pixels; widths 500
	 * and 502 match, 500 and 503 do not. Both rects must be non-null.
	 */
	private boolean equalRectWithinThreshold(Rect val1, Rect val2) {
		return Math.abs(val1.left - val2.left) < 3 &&
				Math.abs(val1.top - val2.top)  < 3 &&
				Math.abs(val1.width() - val2.width())  < 3 &&
				Math.abs(val1.height() - val2.height()) < 3;
	}



	/**
	 * Takes ownership of the newest posted bitmap and releases the previous canvas bitmap, so each
	 * bitmap is released when a newer one replaces it.
	 */
	@Override
	public void onDraw(Canvas canvas) {

		if(_postedBitmap != null) {

			//throw away the former
			if(_canvasBitmap != null) {
				_canvasBitmap.release();
				_canvasBitmap = null;
			}

			_canvasBitmap = _postedBitmap;
			_postedBitmap = null;
		}

		if(_canvasBitmap != null && _canvasBitmap.getBitmap() != null) {

			// A fixed-viewport bitmap, or one without a viewport, is stretched over the whole
			// view.
			if (!_renderer.isViewportScalable() || _canvasBitmap.getViewport() == null) {

				// draw to the dimensions of the view
				int width = getWidth();
				int height = getHeight();

				_canvasBitmapRect.set(0, 0, width, height);
				canvas.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmapRect, null);

				DpsLog.v(DpsLogCategory.FOLIO_VIEW, "AssetView.onDraw() - draw to view dimensions: %s - asset: %s", _canvasBitmapRect, _asset.uri);

			} else {
				// A viewport bitmap is drawn into its viewport rect only if it was rendered at the
				// current scaling factor.
				if (_canvasBitmap.getScalingFactor() == _scalingFactor) {

					canvas.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmap.getViewport(), null);

					DpsLog.v(DpsLogCategory.FOLIO_VIEW, "AssetView.onDraw() - viewport: %s - asset: %s", _canvasBitmap.getViewport(), _asset.uri);

				} else {

					canvas.drawColor(Color.TRANSPARENT);
					DpsLog.v(DpsLogCategory.FOLIO_VIEW, "AssetView.onDraw() - scaling factor mismatch, clearing viewport canvas - asset: %s", _asset.uri);
				}
			}

		} else {
			canvas.drawColor(Color.TRANSPARENT);
			DpsLog.v(DpsLogCategory.FOLIO_VIEW, "AssetView.onDraw() - null bitmap, clearing canvas - asset: %s", _asset.uri);
		}
	}
}
