package fr.evtara.journal.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.widget.ProgressBar;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.image.RefCountedBitmap;
import fr.evtara.journal.library.operation.BaseFolioDownload;
import fr.evtara.journal.library.operation.FolioDownloadProgress;
import fr.evtara.journal.library.operation.FolioPurchase;
import fr.evtara.journal.library.operation.Operation;
import fr.evtara.journal.library.operation.OperationFactory;
import fr.evtara.journal.library.operation.OperationState;
import fr.evtara.journal.library.preview.FolioPreviewProvider;
import fr.evtara.journal.library.preview.PreviewDescriptor;
import fr.evtara.journal.library.preview.PreviewLoadPriority;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.Orientation;
import fr.evtara.journal.model.PropertyChange;
import fr.evtara.journal.purchasing.PurchasingActivity;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.utils.AlertUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * One cover of the library grid (layout cover_view): the folio's portrait preview, its title, its
 * state and buttons for the actions that state allows. A stopped download can be resumed, a
 * running one paused, either cancelled; a viewable folio read, an installed one updated (when the
 * server has a newer version) or else archived, a downloadable one downloaded and a purchasable
 * one bought; downloads ask first on a metered network. The view follows the folio's changes and
 * its download's state and progress. A recycled view drops the previous folio's handlers and
 * preview. The selector attribute is drawn over the cover.
 */
public class CoverView extends LinearLayout {

	private enum Action {
		NONE(0),
		READ(R.string.cover_action_read),
		DOWNLOAD(R.string.cover_action_download),
		BUY(R.string.cover_action_buy),
		RESUME(R.string.cover_action_resume),
		PAUSE(R.string.cover_action_pause),
		CANCEL(R.string.cover_action_cancel),
		UPDATE(R.string.cover_action_update),
		ARCHIVE(R.string.cover_action_archive);

		final int label;

		Action(int label) {
			this.label = label;
		}
	}

	@Inject OperationFactory _operationFactory;
	@Inject FolioPreviewProvider _previewProvider;
	@Inject AlertUtils _alertUtils;
	@Inject BackgroundExecutor _executor;
	@Inject ThreadUtils _threadUtils;

	private final Drawable _selector;
	private Folio _folio = null;
	private BaseFolioDownload<?> _download = null;
	private Action _action = Action.NONE;
	private Action _secondaryAction = Action.NONE;
	private int _coverWidth = 0;
	private PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator = null;
	/**
	 * The preview request of the current folio and width, and the bitmap shown, retained until it
	 * is replaced. Both are only touched on the UI thread.
	 */
	private FolioPreviewProvider.RequestFuture _previewFuture = null;
	private RefCountedBitmap _preview = null;

	public CoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CoverView);
		_selector = array.getDrawable(R.styleable.CoverView_selector);
		array.recycle();
		if (_selector != null) {
			_selector.setCallback(this);
		}

		setOnClickListener(_actionClickListener);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViewById(R.id.cover_action).setOnClickListener(_actionClickListener);
		findViewById(R.id.cover_secondary_action).setOnClickListener(_secondaryActionClickListener);
	}

	public void setLoadPriorityGenerator(PreviewLoadPriority.PreviewLoadPriorityGenerator generator) {
		_loadPriorityGenerator = generator;
	}

	/**
	 * The preview is requested at this width, so a new width requests it again.
	 */
	public void setCoverWidth(int width) {
		if (width != _coverWidth) {
			_coverWidth = width;
			loadPreview();
		}
	}

	/**
	 * A null folio leaves an empty, invisible slot (a new cover starts invisible). Setting the same
	 * folio again does nothing.
	 */
	public void setFolio(Folio folio) {
		if (folio == _folio) {
			return;
		}
		if (_folio != null) {
			_folio.getChangedSignal().remove(_folioChangedHandler);
		}
		_folio = folio;
		if (_folio != null) {
			_folio.getChangedSignal().add(_folioChangedHandler);
		}
		setVisibility(_folio == null ? INVISIBLE : VISIBLE);
		loadPreview();
		syncWithFolio();
	}

	/**
	 * Runs on the UI thread. Watches the folio's current download, then shows the title, the state,
	 * the progress and the action.
	 */
	private void syncWithFolio() {
		Operation<?> operation = _folio != null ? _folio.getCurrentStateChangingOperation() : null;
		watchDownload(operation instanceof BaseFolioDownload ? (BaseFolioDownload<?>) operation : null);
		if (_folio == null) {
			return;
		}

		String state = "";
		if (_download != null && (_download.isPaused() || _download.getState() == OperationState.FAILED)) {
			_action = Action.RESUME;
			state = getResources().getString(R.string.cover_state_paused);
		} else if (_folio.isViewable()) {
			_action = Action.READ;
			state = getResources().getString(_download != null ? R.string.noti_downloading : R.string.noti_folioviewable);
		} else if (_download != null) {
			_action = Action.PAUSE;
			state = getResources().getString(R.string.noti_downloading);
		} else if (operation instanceof FolioPurchase) {
			_action = Action.NONE;
			state = getResources().getString(R.string.cover_state_purchasing);
		} else if (_folio.canDownload()) {
			_action = Action.DOWNLOAD;
			state = _folio.isFree() ? getResources().getString(R.string.free_subscription) : "";
		} else if (_folio.canPurchase()) {
			_action = Action.BUY;
			state = Strings.nullToEmpty(_folio.getPrice());
		} else {
			_action = Action.NONE;
		}
		if (_download != null) {
			_secondaryAction = Action.CANCEL;
		} else if (_folio.canUpdate()) {
			_secondaryAction = Action.UPDATE;
		} else if (_folio.canArchive()) {
			_secondaryAction = Action.ARCHIVE;
		} else {
			_secondaryAction = Action.NONE;
		}

		((TextView) findViewById(R.id.cover_title)).setText(Joiner.on(' ').skipNulls().join(_folio.getMagazineTitle(), _folio.getFolioNumber()));
		((TextView) findViewById(R.id.cover_state)).setText(state);

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.cover_progress);
		FolioDownloadProgress progress = _download != null ? _download.getProgress() : null;
		progressBar.setVisibility(_download != null ? VISIBLE : GONE);
		boolean indeterminate = progress == null || progress.getTotalBytes() <= 0;
		progressBar.setIndeterminate(indeterminate);
		if (!indeterminate) {
			progressBar.setProgress((int) (progress.getBytesDownloaded() * 100 / progress.getTotalBytes()));
		}

		showAction((Button) findViewById(R.id.cover_action), _action);
		showAction((Button) findViewById(R.id.cover_secondary_action), _secondaryAction);
	}

	private static void showAction(Button button, Action action) {
		button.setVisibility(action == Action.NONE ? GONE : VISIBLE);
		if (action != Action.NONE) {
			button.setText(action.label);
		}
	}

	private void watchDownload(BaseFolioDownload<?> download) {
		if (download == _download) {
			return;
		}
		if (_download != null) {
			_download.getStateChangeSignal().remove(_downloadChangedHandler);
			_download.getProgressSignal().remove(_downloadChangedHandler);
		}
		_download = download;
		if (_download != null) {
			_download.getStateChangeSignal().add(_downloadChangedHandler);
			_download.getProgressSignal().add(_downloadChangedHandler);
		}
	}

	/**
	 * Runs on the UI thread. Drops the shown preview and any pending request, then asks for the
	 * current folio's preview once the width is known.
	 */
	private void loadPreview() {
		if (_previewFuture != null) {
			_previewFuture.cancel(false);
			_previewFuture = null;
		}
		showPreview(null);
		if (_folio == null || _coverWidth <= 0 || _loadPriorityGenerator == null) {
			return;
		}
		_previewFuture = _previewProvider.getPreviewFuture(
				new PreviewDescriptor(_folio, Orientation.PORTRAIT, _coverWidth), _loadPriorityGenerator.getNext());
		// Added before submit, so a load served at once is not missed.
		_previewFuture.getDoneSignal().add(_previewDoneHandler);
		_previewProvider.submit(_previewFuture);
	}

	private void showPreview(RefCountedBitmap bitmap) {
		ImageView imageView = (ImageView) findViewById(R.id.cover_preview);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap.getBitmap());
		} else {
			imageView.setImageDrawable(null);
		}
		if (_preview != null) {
			_preview.release();
		}
		_preview = bitmap;
	}

	private void startOperation(Operation<?> operation) {
		try {
			operation.start(_executor);
		} catch (Operation.DoubleStartException e) {
			DpsLog.w(DpsLogCategory.LIBRARY_VIEW, e, "Unexpected double start");
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (_selector != null) {
			_selector.setBounds(0, 0, getWidth(), getHeight());
			_selector.draw(canvas);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (_selector != null && _selector.setState(getDrawableState())) {
			invalidate();
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == _selector || super.verifyDrawable(who);
	}

	private final Runnable _syncRunnable = new Runnable() {
		@Override
		public void run() {
			syncWithFolio();
		}
	};

	private final View.OnClickListener _actionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final Folio folio = _folio;
			final BaseFolioDownload<?> download = _download;
			switch (_action) {
				case READ:
					startOperation(_operationFactory.createViewFolio(null, folio));
					break;
				case DOWNLOAD:
					_alertUtils.warnUserIfMeteredConnectionBeforeDownload(new Runnable() {
						@Override
						public void run() {
							// Checked again, since another operation may have started meanwhile.
							if (folio.canDownload()) {
								startOperation(_operationFactory.createFolioDownload(folio));
							}
						}
					}, _syncRunnable);
					break;
				case RESUME:
					_alertUtils.warnUserIfMeteredConnectionBeforeDownload(new Runnable() {
						@Override
						public void run() {
							download.resume();
						}
					}, _syncRunnable);
					break;
				case PAUSE:
					download.pause();
					break;
				case BUY:
					// The store needs the purchasing activity that shows the library.
					if (getContext() instanceof PurchasingActivity && folio.canPurchase()) {
						startOperation(_operationFactory.createFolioPurchase(folio, (PurchasingActivity) getContext()));
					}
					break;
				default:
					break;
			}
		}
	};

	private final View.OnClickListener _secondaryActionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final Folio folio = _folio;
			switch (_secondaryAction) {
				case CANCEL:
					_download.cancel();
					break;
				case UPDATE:
					_alertUtils.warnUserIfMeteredConnectionBeforeDownload(new Runnable() {
						@Override
						public void run() {
							if (folio.canUpdate()) {
								startOperation(_operationFactory.createFolioUpdate(folio));
							}
						}
					}, _syncRunnable);
					break;
				case ARCHIVE:
					startOperation(_operationFactory.createFolioArchive(folio));
					break;
				default:
					break;
			}
		}
	};

	private final Signal.Handler<List<PropertyChange<Folio>>> _folioChangedHandler = new Signal.Handler<List<PropertyChange<Folio>>>() {
		@Override
		public void onDispatch(List<PropertyChange<Folio>> changes) {
			_threadUtils.runOnUiThread(_syncRunnable);
		}
	};

	private final Signal.Handler<Operation<FolioDownloadProgress>> _downloadChangedHandler = new Signal.Handler<Operation<FolioDownloadProgress>>() {
		@Override
		public void onDispatch(Operation<FolioDownloadProgress> operation) {
			_threadUtils.runOnUiThread(_syncRunnable);
		}
	};

	/**
	 * Called on the loading thread. The provider gives its reference back right after this
	 * dispatch, so the bitmap is retained here until the view shows it or drops it.
	 */
	private final Signal.Handler<FolioPreviewProvider.RequestFuture> _previewDoneHandler = new Signal.Handler<FolioPreviewProvider.RequestFuture>() {
		@Override
		public void onDispatch(final FolioPreviewProvider.RequestFuture future) {
			future.getDoneSignal().remove(this);
			if (future.isCancelled()) {
				return;
			}
			final RefCountedBitmap bitmap;
			try {
				bitmap = future.get();
			} catch (Exception e) {
				DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, e, "Cover preview [%s] failed.", future.getDescriptor());
				return;
			}
			if (bitmap == null) {
				return;
			}
			bitmap.retain();
			_threadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (future == _previewFuture) {
						showPreview(bitmap);
					} else {
						bitmap.release();
					}
				}
			});
		}
	};
}
