/*
 * Shows an article's kicker, title, author and description, plus a status text and a progress bar
 * that follow the article's download. The executor and alert helper are injected from the
 * application graph in each constructor, and setArticle fills the text fields and hooks into any
 * PartDownload already under way. setDistanceFromFocusArticle(0) schedules a 300 ms dwell task
 * that waits for a download to start, gives the article priority in the folio download and may
 * resume a paused or failed folio download. Any other distance calls removeContent, which cancels
 * that task and detaches every handler. Handlers change views only through post().
 */
package fr.evtara.journal.folioview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.widget.ProgressBar;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.ViewerException;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.library.operation.BaseFolioDownload;
import fr.evtara.journal.library.operation.FolioDownload;
import fr.evtara.journal.library.operation.FolioDownloadProgress;
import fr.evtara.journal.library.operation.Operation;
import fr.evtara.journal.library.operation.OperationState;
import fr.evtara.journal.library.operation.PartDownload;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.PropertyChange;
import fr.evtara.journal.signal.Signal.Handler;
import fr.evtara.journal.utils.AlertUtils;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class ArticleInfoView extends LinearLayout {

	@Inject AlertUtils 							_alertUtils;
	private Article								_article;
	private TextView 							_downloadState;
	@Inject ScheduledExecutorService _executor;
	ScheduledFuture<?> 						_future;
	/**
	 * Resolved during field initialisation, which runs after the LinearLayout super constructor,
	 * so getResources() is already usable.
	 */
	final String 								WAITING_TO_DOWNLOAD = getResources().getString(R.string.waitingToDownload);
	final String 								INITIALIZE_DOWNLOAD = getResources().getString(R.string.initializeDownload);
	private ProgressBar 						_progressBar;
	private final DpsLogCategory			  	LOG_CAT = DpsLogCategory.FOLIO_VIEW;
	/**
	 * Last percentage pushed to the progress bar, used to skip repeated updates; it stays 0 until
	 * the first non-zero progress arrives.
	 */
	private int									_downloadPercent = 0;
	
	public ArticleInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fills _alertUtils and _executor; the application context must be a MainApplication or
		// the cast throws.
		bootstrapInjection(context);
	}

	public ArticleInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		bootstrapInjection(context);
	}
	
	private void bootstrapInjection(Context context) {
		((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);
	}
	
	/**
	 * Must be called before setDistanceFromFocusArticle or removeContent, since both dereference
	 * _article.
	 */
	public void setArticle(Article article) {
		_article = article;
		initContentView();
	}
	
	private void initContentView() {
		_downloadState = (TextView) findViewById(R.id.downloadritem_state);
		_progressBar = (ProgressBar) findViewById(R.id.progressBar);
		((TextView)findViewById(R.id.text_article_kicker)).setText(_article.getKicker());
		((TextView)findViewById(R.id.text_article_title)).setText(_article.getTitle());
		((TextView)findViewById(R.id.text_article_author)).setText(_article.getAuthor());
		((TextView)findViewById(R.id.text_article_description)).setText(_article.getDescription());
		
		// Both handlers are invoked right away so the status and progress reflect a download that
		// started before this view was bound, without waiting for its next signal.
		Operation currentOp = _article.getCurrentStateChangingOperation();
		if(currentOp instanceof PartDownload) {
			addSignalHandlers((PartDownload) currentOp);
			_articleDownloadStateChangeHandler.onDispatch((PartDownload) currentOp);
			_articleDownloadProgressHandler.onDispatch((PartDownload) currentOp);
		}
		
		DpsLog.d(LOG_CAT, "==============================================");
	    DpsLog.d(LOG_CAT, "| article: %s",_article);
	    DpsLog.d(LOG_CAT, "| kicker: %s",_article.getKicker());
	    DpsLog.d(LOG_CAT, "| title: %s",_article.getTitle());
	    DpsLog.d(LOG_CAT, "| author: %s",_article.getAuthor());
	    DpsLog.d(LOG_CAT, "| desc: %s",_article.getDescription());
	    DpsLog.d(LOG_CAT, "==============================================");
	}
	
	/**
	 * cancel(false) does not interrupt a dwell task that is already running; it only prevents one
	 * that has not started.
	 */
	public void removeContent() {
		if (_future != null) {
			_future.cancel(false);
		}
		
		Operation currentOp = _article.getCurrentStateChangingOperation();
		if(currentOp instanceof PartDownload) {
			removeSignalHandlers((PartDownload) currentOp);
		}
		
		_article.getChangedSignal().remove(_articleChangeHandler);
		removeFolioDownloadDoneHandler();
	}

	private void removeFolioDownloadDoneHandler() {
		Folio folio = _article.getFolio();
		if (folio != null) {
			Operation folioDownload = folio.getCurrentStateChangingOperation();
			if( folioDownload instanceof BaseFolioDownload) {
				((BaseFolioDownload) folioDownload).getWorkDoneSignal().remove(_folioDownloadDoneHandler);
			}
		}
	}
	
	/**
	 * Distance 0 marks the focused article; _future is kept so removeContent can cancel the
	 * delayed dwell task if focus moves within 300 ms.
	 */
	public void setDistanceFromFocusArticle(int distance) {
		if( distance == 0 ) {
			_future = _executor.schedule(_dwellingRunnable, 300, TimeUnit.MILLISECONDS);
			
			Operation currentOp = _article.getCurrentStateChangingOperation();
			if(currentOp instanceof PartDownload) {
				addSignalHandlers((PartDownload) currentOp);
			}
		}
		else {
			removeContent();
		}   
	}
	
	/**
	 * Runs on the executor thread. The change handler is registered first so a download started
	 * later is still seen. If a live PartDownload already exists, that handler is dropped again
	 * and the download handlers are attached directly; a missing, suspended or cancelled operation
	 * shows the waiting text instead.
	 */
	Runnable _dwellingRunnable = new Runnable() {
		
		@Override
		public void run() {
			   _article.getChangedSignal().add(_articleChangeHandler);
			   Operation currentOp = _article.getCurrentStateChangingOperation();
			   if( !(currentOp instanceof PartDownload) || currentOp.isSuspended() || currentOp.isCancelled() ) {
				   post(new Runnable() {
					   @Override
					   public void run() {
					   		_downloadState.setText(WAITING_TO_DOWNLOAD);
					   		_downloadState.setVisibility(View.VISIBLE);
					   }
				   });
			   }
			   else {
				   PartDownload articleOp = (PartDownload) currentOp;
				   _article.getChangedSignal().remove(_articleChangeHandler);
				   addSignalHandlers(articleOp);
				   _articleDownloadStateChangeHandler.onDispatch(articleOp);
			   }
			   
			   // The folio download is told to prioritise this article, and its done handler is
			   // registered so folio failures reach the status text.
			   Operation folioOp = _article.getFolio().getCurrentStateChangingOperation();
			   if( folioOp instanceof FolioDownload ) {
				   ((FolioDownload)folioOp).getWorkDoneSignal().add(_folioDownloadDoneHandler);
				   ((FolioDownload)folioOp).prioritizeArticle(_article);
				   // Only a PAUSED or FAILED folio download goes through the metered-connection
				   // check; the first callback resumes the folio download, the second hides the
				   // status text.
				   if(folioOp.getState() == OperationState.PAUSED || folioOp.getState() == OperationState.FAILED) {
					   _alertUtils.warnUserIfMeteredConnectionBeforeDownload(new Runnable() {
						   @Override
						   public void run() {
							   folioOp.resume();
						   }
					   }, new Runnable() {
						   @Override
						   public void run() {
							   _downloadState.setVisibility(View.INVISIBLE);
						   }
					   });
				   }
			   } else {
				   DpsLog.e(LOG_CAT, "Folio download cannot be null unless ArticleInfoView is alive. %s, %s", _article.getId(), folioOp);
			   }
		}
	};
	
	/**
	 * Shows a message only when the folio download FAILED with a ViewerException whose user-facing
	 * message is non-null; other outcomes leave the view unchanged.
	 */
	private final Handler<Operation<FolioDownloadProgress>> _folioDownloadDoneHandler = new Handler<Operation<FolioDownloadProgress>>() {
		
		@Override
		public void onDispatch(final Operation<FolioDownloadProgress> operation) {
			if(operation.getState() == OperationState.FAILED) {
				Throwable t = operation.getThrowable();
				if(t instanceof ViewerException) {
					final String msg = ((ViewerException)t).getUserFacingErrorMessage();
					if( msg != null ) {
						post(new Runnable() {
							@Override
							public void run() {
								_downloadState.setText(msg);
								_downloadState.setVisibility(View.VISIBLE);
							}
						});
					}
				}
			}
		}
	};
	
	private Handler<Operation<PartDownload.Progress> > _articleDownloadProgressHandler = new Handler<Operation<PartDownload.Progress>>() {
		@Override 
		public void onDispatch(Operation<PartDownload.Progress> operation)
		{		
			PartDownload.Progress progress = operation.getProgress();
			// An unknown size of zero counts as 0%. Example: 512 of 2048 bytes gives 25.
			int prgPercent = progress.getTotalBytes() == 0 ? 0 : (int)(progress.getBytesDownloaded() * 100 / progress.getTotalBytes()); 
			// Identical percentages are ignored, so a stream of progress signals at 25% posts one
			// update, not many.
			if (prgPercent != _downloadPercent) {
				// On the first change from 0, or while the status text is showing, the text is
				// swapped out for the progress bar.
				if (_downloadPercent == 0 || _downloadState.getVisibility() == View.VISIBLE) {
					post(new Runnable() {
						@Override
						public void run() {
							_downloadState.setVisibility(View.INVISIBLE);
							_progressBar.setVisibility(View.VISIBLE);
						}
					});
				}

				_downloadPercent = prgPercent;
				final int percent = prgPercent;
				post(new Runnable() {
					@Override
					public void run() {
						// At 100 the bar turns indeterminate. Example: 99 sets a determinate 99,
						// and 100 leaves the exact value for an indeterminate spinner.
						if (percent < 100) {
							_progressBar.setIndeterminate(false);
							_progressBar.setProgress(percent);
						} else {
							_progressBar.setIndeterminate(true);
						}
					}
				});
			}
		}
	};
	
	/**
	 * Logs every state change; on FAILED with a ViewerException it shows that exception's
	 * user-facing message in the status text.
	 */
	private final Handler<Operation<PartDownload.Progress>> _articleDownloadStateChangeHandler = new Handler<Operation<PartDownload.Progress>>() {

		@Override
		public void onDispatch(final Operation<PartDownload.Progress> operation) {
			DpsLog.d(LOG_CAT, "article (%s) download state is %s", _article, operation.getState().toString());
			if(operation.getState() == OperationState.FAILED) {
				Throwable t = operation.getThrowable();
				if(t instanceof ViewerException) {
					final String errorMsg = ((ViewerException)t).getUserFacingErrorMessage();
					post(new Runnable() {
						@Override
						public void run() {
							_downloadState.setText(errorMsg);
							_downloadState.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}
	};
	
	/**
	 * Fires when the part download is removed: all three download handlers and the folio done
	 * handler are detached. The cast requires the removed operation to be a PartDownload.
	 */
	private Handler<Operation<PartDownload.Progress> > _articleDownloadDoneHandler = new  Handler<Operation<PartDownload.Progress> >() {
		@Override
		public void onDispatch(Operation<PartDownload.Progress> operation) 
		{
			removeSignalHandlers((PartDownload) operation);
			
			DpsLog.d(LOG_CAT, "article (%s) download is done",  _article);
			
			removeFolioDownloadDoneHandler();
		}
	};
	
	/**
	 * Watches only the currentStateChangingOperation property. When it becomes a PartDownload, the
	 * download handlers are attached, the initialising text is shown and this handler unregisters
	 * itself, so it reacts once per registration.
	 */
	private final Handler<List<PropertyChange<Article>>> _articleChangeHandler = new Handler<List<PropertyChange<Article>>>() {
		@Override
		public void onDispatch(List<PropertyChange<Article>> list) {
			for (PropertyChange<Article> change : list) {
				if( change.getPropertyName().equals("currentStateChangingOperation") ) {
					Operation op = (Operation) change.getNewValue();
					if( op instanceof PartDownload ) {
						addSignalHandlers((PartDownload) op);
						post(new Runnable() {
							@Override
							public void run() {
								_downloadState.setText(INITIALIZE_DOWNLOAD);
								_downloadState.setVisibility(View.VISIBLE);
							}
						});
						_article.getChangedSignal().remove(_articleChangeHandler);
						DpsLog.d(LOG_CAT, "article (%s) download operation is initiated.",  _article);
					}
				}
			}
		}
	};
	
	/**
	 * Attaches the same three handlers that removeSignalHandlers detaches; the two methods must
	 * stay in step.
	 */
	private void addSignalHandlers(PartDownload articleOp) {
		articleOp.getStateChangeSignal().add(_articleDownloadStateChangeHandler);
		articleOp.getProgressSignal().add(_articleDownloadProgressHandler);
		articleOp.getRemovedSignal().add(_articleDownloadDoneHandler);
	}
	
	private void removeSignalHandlers(PartDownload articleOp) {
		articleOp.getStateChangeSignal().remove(_articleDownloadStateChangeHandler);
		articleOp.getProgressSignal().remove(_articleDownloadProgressHandler);
		articleOp.getRemovedSignal().remove(_articleDownloadDoneHandler);
	}
}
