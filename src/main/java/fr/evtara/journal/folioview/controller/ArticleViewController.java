/*
 * Controls the view for one article. It wraps an ArticleView and fills it either with an
 * ArticleInfoView placeholder or, once the manifest is loaded and tiles exist, with the view of an
 * ArticleContentViewController. Construction injects dependencies, shows content if it is ready,
 * and subscribes to the article's change signal. When the manifest-loaded property changes, the
 * handler posts displayArticleContent to the UI thread, which swaps the placeholder for content.
 * Most other calls go to the content controller once it exists and fall back or do nothing before
 * that.
 */
package fr.evtara.journal.folioview.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.content.MemoryManager;
import fr.evtara.journal.content.delegates.IContentLifecycle;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.foliomodel.LayoutType;
import fr.evtara.journal.folioview.view.ArticleInfoView;
import fr.evtara.journal.folioview.view.ArticleView;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.PropertyChange;
import fr.evtara.journal.model.ScrollPosition;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.utils.concurrent.ThreadUtils;
import fr.evtara.journal.utils.factories.ViewFactory;

import java.util.List;

import javax.inject.Inject;

public class ArticleViewController {


	ArticleViewController(Article article, int index, Context context, int distanceFromFocusArticle,
			boolean visibleToUser,
			float scale,
			Dimension scaleHtmlArticlesToFillDimension) {
		// Both values are dereferenced during construction, so null is rejected up front.
		if (article == null || context == null)
			throw new IllegalArgumentException("Article and Context must not be null");

		// Injection must come before createArticleView below, because _viewFactory and the other
		// @Inject fields are null until this call fills them.
		MainApplication.getApplication().getApplicationGraph().inject(this);

		_article = article;
		_index = index;
		_context = context;
		_scale = scale;
		_scaleHtmlArticlesToFillDimension = scaleHtmlArticlesToFillDimension;
		_distanceFromFocusArticle = distanceFromFocusArticle;
		_visibleToUser = visibleToUser;

		_articleView = _viewFactory.createArticleView(_context);
				
		// Runs last so that every field it reads, including _articleView, is already set.
		initContentViews();
	}

	private void initContentViews() {
		// Captured before the handler is installed, so a load that finishes in between can still
		// be caught by the recheck below.
		boolean manifestWasLoaded =_article.isArticleManifestLoaded();
		
		
		if (manifestWasLoaded)
			displayArticleContent();
		
		if (ScrollPosition.BEGINNING.equals(_article.getScrollPosition()) && _article.getFolio().isRightBinding())
			resetRightBindingPositionToBeginning();

		// Subscribing after the first check leaves a gap in which the load could finish with no
		// handler listening; the recheck just after covers that gap.
		addSignalHandlers();
		
		//Article manifest not loaded at the moment of view construction, try again after signal handlers install: 
		if (!manifestWasLoaded && _article.isArticleManifestLoaded()){
			displayArticleContent();
		}

		// Locks on this, as displayArticleContent does, so the placeholder is added only if no
		// content controller was created in the meantime.
		synchronized(this){
			if (!_article.isArticleManifestLoaded() && _contentController == null) {
				LayoutInflater layoutInflater = (LayoutInflater)	_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// article info layout
				_articleInfoView = (ArticleInfoView) layoutInflater.inflate(R.layout.article_info_view, null);
				_articleInfoView.setArticle(_article);
				_articleView.addView(_articleInfoView);
			}
		}
	}
	
	/**
	 * Registers the single _changeHandler instance; removeSignalHandlers removes the same
	 * instance, so the two calls pair up.
	 */
	private void addSignalHandlers() {
		_article.getChangedSignal().add(_changeHandler);
	}
	
	private void removeSignalHandlers() {
		_article.getChangedSignal().remove(_changeHandler);
	}

	/**
	 * Chooses LAST when the folio is right-binding and the article uses horizontal layout,
	 * otherwise FIRST; for example, a right-binding article with vertical layout gets FIRST.
	 */
	private void resetRightBindingPositionToBeginning() {
		_navController.setArticlePosition(_article,
				(_article.getFolio().isRightBinding() && _folioViewUtils.getCurrentArticleLayoutPolicy(_article) == LayoutType.HORIZONTAL) ? 
						NavigationController.ArticleBoundary.LAST :
						NavigationController.ArticleBoundary.FIRST
				);
	}
	
	/**
	 * If a content controller exists, only refreshes its content. Otherwise, once tiles are
	 * available, it replaces any placeholder with a new controller's view. If
	 * getCurrentArticleTiles returns null, nothing happens and the placeholder stays until a later
	 * call.
	 */
	void displayArticleContent(){

		if (_contentController != null){
			_contentController.updateContent();
		}	else {
			if (_folioViewUtils.getCurrentArticleTiles(_article) != null){
				synchronized(this){
					// Clears the article view before the content view is added so the placeholder
					// does not remain, and nulls the reference so later calls skip this step.
					if (_articleInfoView != null){
						_articleView.removeAllViews();
						_articleInfoView.removeContent();
						_articleInfoView = null;
					}
					// Created under the lock so that the placeholder check in initContentViews
					// sees a non-null controller.
					_contentController = _controllerFactory.createArticleContentController(_article, _context, _distanceFromFocusArticle, _visibleToUser, _scale, _scaleHtmlArticlesToFillDimension);
					View contentView = _contentController.getView();
					_articleView.addView(contentView);
				}

			}
		}
	}

	public Article getArticle() {
		return _article;
	}

	/**
	 * Unsubscribes first so a later manifest change cannot repopulate the view; with no content
	 * controller there is nothing more to release.
	 */
	public void removeContentAndDisableController() {
		removeSignalHandlers();

		if (_contentController != null)
			_contentController.removeContentAndDisableController();
	}

	/**
	 * Resubscribes, then displays content to pick up a manifest that loaded while disabled, and
	 * only then enables the controller, which may have just been created.
	 */
	public void enableController() {
		addSignalHandlers();
		displayArticleContent();
		if (_contentController != null) {
			_contentController.enableController();
		}
	}

	/**
	 * Stores both values so a controller created later gets them through its constructor; before
	 * that, only the distance reaches the placeholder.
	 */
	void setDistanceFromFocusArticle(int d, boolean b) {
		_distanceFromFocusArticle = d;
		_visibleToUser = b;
		
		if (_contentController != null)
			_contentController.setDistanceFromFocusArticle(d, b);
		else{
			if (_articleInfoView != null)
				_articleInfoView.setDistanceFromFocusArticle(d);
		}
	}
	
	/**
	 * Forwards only on a real change; for example, two calls with true pass it on once.
	 */
	void setImmediateVisibility(boolean visibleToUser) {
		if (_visibleToUser != visibleToUser) {
			_visibleToUser = visibleToUser;
			
			if (_contentController != null)
				_contentController.setImmediateVisibility(visibleToUser);	
		}
	}
	
	int getIndex() {
		return _index;
	}
	
	void onLifecycleUpdateStarting() {
		if (_contentController != null)
			_contentController.onLifecycleUpdateStarting();
	}
	
	 /**
	  * Without a content controller the article still consumes one vertical slice of the shared
	  * window size; otherwise the controller decides what to consume.
	  */
	 void updateWindowSize(WindowSize contextWindowSize) {
     if (_contentController == null)
       contextWindowSize.consumeVerticalSlice();
     else 
       _contentController.updateWindowSize(contextWindowSize);		
	}
	 
	WindowSize getWindowSize() {
		return _windowSize;
	}	 
	
	/**
	 * Returns true when there is no content controller, so an article without content does not
	 * make the estimate fail.
	 */
	boolean addMemoryEstimate(WindowLocation location) {
		return _contentController == null || _contentController.addMemoryEstimate(location);
	}
	
	/**
	 * Lifecycle changes are ignored until content exists.
	 */
	void setContentLifecycle(WindowLocation location, IContentLifecycle.LifecycleState lifecycleState) {
		if (_contentController != null)
			_contentController.setContentLifecycle(location, lifecycleState);
	}

	public void setArticleScaleToDefault() {
		if(_contentController != null)
			_contentController.setContentScaleToDefault();
	}
	
	public View getView() {
		return _articleView;
	}

	// inject fields
	

	@Inject ViewControllerFactory _controllerFactory;
	@Inject ViewFactory _viewFactory;
	@Inject FolioViewUtils _folioViewUtils;
	@Inject ThreadUtils _threadUtils;
	@Inject MemoryManager _memoryManager;
	@Inject NavigationController _navController;


	// impl
	
	private ArticleContentViewController _contentController = null;
	private ArticleInfoView _articleInfoView;
	private final ArticleView _articleView;
	private Article _article = null;
	private int _index = -1;
	private Context _context = null;
	/**
	 * Starts at the largest int, so the article counts as far from focus until the constructor
	 * sets the real distance.
	 */
	private int _distanceFromFocusArticle = Integer.MAX_VALUE;
	private boolean _visibleToUser = false;
	private float _scale = 1.0F;
	private Dimension _scaleHtmlArticlesToFillDimension = null;
	private WindowSize _windowSize = new WindowSize();
	
	/**
	 * Created once and reused for every post. After showing content, it tells the memory manager
	 * that its lifecycle windows are stale, because a new content controller may now exist.
	 */
	private final Runnable _updateArticleContentRunnable = new Runnable() {
		@Override public void run() {
			displayArticleContent();
			_memoryManager.onLifecycleWindowsInvalidated();
		}};


	/**
	 * View work is not done here but posted through runOnUiThread, since Android views are changed
	 * on the UI thread.
	 */
	private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler = new Signal.Handler<List<PropertyChange<Article>>>() {

		@Override
		public void onDispatch(List<PropertyChange<Article>> context) {
			for (PropertyChange<Article> pc :  context){
				// Only the manifest-loaded property matters; other changes in the batch are
				// ignored.
				if (pc.getPropertyName().equals("isArticleManifestLoaded")) {
            DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "Article (%s) manifest is loaded", pc.getChangedObject());
          if(ScrollPosition.BEGINNING.equals(_article.getScrollPosition()) && _article.getFolio().isRightBinding()){
						// last article position is used when right-binding is enabled and article is scrolled horizontally
						resetRightBindingPositionToBeginning();
					}
					_threadUtils.runOnUiThread(_updateArticleContentRunnable);
					// One post per batch is enough, even if the property appears more than once.
					break;
				}
			}
		}};

}
