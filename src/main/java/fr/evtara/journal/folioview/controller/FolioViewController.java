package fr.evtara.journal.folioview.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.analytics.AnalyticsFolioController;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.content.MediaPlaybackManager;
import fr.evtara.journal.content.MemoryManager;
import fr.evtara.journal.content.delegates.IContentLifecycle;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.foliomodel.LayoutType;
import fr.evtara.journal.folioview.FolioActivity;
import fr.evtara.journal.folioview.model.FolioViewModel;
import fr.evtara.journal.folioview.toc.TocListView;
import fr.evtara.journal.folioview.view.FolioDrawerLayout;
import fr.evtara.journal.folioview.view.FolioView;
import fr.evtara.journal.folioview.view.ScrollView2D;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.ScrollPosition;
import fr.evtara.journal.signal.ChangeSignalMessage;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.collection.SignalingArrayList;
import fr.evtara.journal.utils.ActivityLifecycleService;
import fr.evtara.journal.utils.CollectionUtils;
import fr.evtara.journal.utils.DpsIterator;
import fr.evtara.journal.utils.concurrent.CalledFromWrongThreadException;
import fr.evtara.journal.utils.concurrent.ThreadUtils;
import fr.evtara.journal.utils.factories.ViewFactory;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

/**
 * Controller between the ScrollView2D and the folio.
 *
 * Responsible for turning on and off article controllers as the user scrolls the scroll view.
 */
public class FolioViewController implements ScrollView2D.ScrollListener {
    // To avoid querying the length each time
    private static final int WINDOW_LOCATION_LENGTH = WindowLocation.values().length;

    // Injected
    @Inject ViewFactory _viewFactory;
    /**
     * Injected fields are package-private because FolioViewController$$InjectAdapter assigns them
     * directly.
     */
    @Inject ViewControllerFactory _controllerFactory;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject SettingsService _settingsService;
    @Inject NavigationController _navController;
    @Inject AnalyticsFolioController _analyticsFolioController;
    @Inject ActivityLifecycleService _activityLifecycleService;
    @Inject MemoryManager _memoryManager;
    @Inject ThreadUtils _threadUtils;
    @Inject FolioViewModel _folioViewModel;
    @Inject MediaPlaybackManager _mediaManager;

    // Instance fields
    private Folio _folio = null; // May be set to null in onDestroy()
    /**
     * Article indices marked immediately visible by the last visibility change.
     */
    private HashSet<Integer> _lastVisibleWindowSet = new HashSet<>();
    private Context _context = null;
    private ScrollView2D _scrollView = null;
    private float _folioScale = 1;
    private boolean _needsLifecycleWindowUpdate = false; // See updateContentLifecycleWindows
    private boolean _activityPaused = false;
    /**
     * A later deferred change overwrites an earlier one.
     */
    private ChangeSignalMessage<ScrollPosition> _scrollChangeWhilePaused = null;
    /**
     * Old value of the first change deferred while paused, used as the old value on replay.
     */
    private ScrollPosition _oldPositionBeforePause = null;
    /**
     * Window locations not yet assigned in the current pass. It is reset at the start of each
     * pass.
     */
    private final WindowSize _remainingWindowSize = new WindowSize();

    // Array of article controllers, one for each of the window locations,
    // indexed by the ordinal of the WindowLocation.
    private final ArticleViewController[] _controllerAtWindowLocation =
            new ArticleViewController[WINDOW_LOCATION_LENGTH];

    // Signal handler functions
    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _positionChangedHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {
        @Override
        public void onDispatch(ChangeSignalMessage<ScrollPosition> msg) {
            handleScrollPositionChange(msg);
        }
    };
    private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity sender) {
            // Ignored once onDestroy has set _folio to null.
            if ((sender instanceof FolioActivity) && (_folio != null)) {
                _activityPaused = true;
            }
        }
    };
    private final Signal.Handler<Activity> _activityPostResumeHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity sender) {
            if ((sender instanceof FolioActivity) && (_folio != null)) {
                _activityPaused = false;
                // Run pending updates while the activity was paused
                if (_scrollChangeWhilePaused != null) {
                    // Only the last message deferred while paused is kept, but its old value is
                    // replaced by the position from before the pause.
                    handleScrollPositionChange(_scrollChangeWhilePaused);
                    _scrollChangeWhilePaused = null;
                }
            }
        }
    };
    private final Signal.Handler<Activity> _activityDestroyedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity sender) {
            // Removes the handlers added in initializeViews. The scroll position handler is
            // detached in onDestroy.
            if (sender instanceof FolioActivity) {
                _activityLifecycleService.getActivityPausedSignal().remove(_activityPausedHandler);
                _activityLifecycleService.getActivityDestroyedSignal().remove(_activityDestroyedHandler);
                _activityLifecycleService.getActivityPostResumedSignal().remove(_activityPostResumeHandler);
                _memoryManager.getInvalidateReservedMemorySignal().remove(_updateContentLifecycleHandler);
            }
        }
    };
    private final Signal.Handler<Void> _updateContentLifecycleHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void sender) {
            // Uses the folio's current position, because the memory signal carries no position of
            // its own.
            updateContentLifecycleWindows(_folio.getScrollPosition());
        }
    };

    // Set in constructor. Cannot be changed.
    private final boolean _scaleHtmlArticlesToFill;
    private final SparseArray<ArticleViewController> _loadedArticleControllers;
    private final SparseArray<ArticleViewController> _unloadedArticleControllers;
    private final FolioDrawerLayout _drawerLayout;
    private final TocListView _tocView;
    private final FolioView _folioView;
    /**
     * Set in layoutFolioScrollView, and only when _scaleHtmlArticlesToFill is true. Otherwise it
     * stays null.
     */
    private Dimension _scaleHtmlArticlesToFillDimension;

    // Initializes the views once the folio view has a size
    private final FolioView.OnSizeChangedListener _sizeChangedListener = new FolioView.OnSizeChangedListener() {
        @Override
        public void onSizeChanged(int w, int h) {
            // Runs on every size change, but only the first call builds the scroll view.
            initializeViews(w, h);
        }
    };

    /**
     * <p>
     * This is used only inside this package.
     * </p>
     */
    FolioViewController(Folio folio, Context context) {
        if (folio == null)
            throw new IllegalArgumentException("Folio must not be null.");
        if (context == null)
            throw new IllegalArgumentException("Context must not be null.");

        // Injection has to come first, because the settings service and the view factory are used
        // below.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _context = context;
        _folio = folio;

        // Determine whether to scale html articles to fill the view size.
        _scaleHtmlArticlesToFill = getScaleHtmlArticlesToFill();

        // Map of lazy loaded article controllers.
        _loadedArticleControllers = new SparseArray<>();
        _unloadedArticleControllers = new SparseArray<>();


        // Construct internal views
        _drawerLayout = _viewFactory.createFolioView(_context);
        _tocView = (TocListView) _drawerLayout.findViewById(R.id.folio_toc_list);
        _folioView = (FolioView) _drawerLayout.findViewById(R.id.folio_view);
        _folioView.setOnSizeChangedListener(_sizeChangedListener);

        // This handler is removed in onDestroy, not together with the activity handlers.
        _folio.getScrollPositionChangedSignal().add(_positionChangedHandler);
    }

    /**
     * Initialize the views within the {@link FolioView} once the {@link FolioView} is ready. This
     * must be deferred until the folio view is laid out to avoid issues with setting the
     * maximum scale to the zoom level of the articles.
     *
     * @param viewportWidth  Width of the folio view
     * @param viewportHeight Height of the folio view
     */
    private void initializeViews(int viewportWidth, int viewportHeight) {
        if (_scrollView == null) {
            _scrollView = _viewFactory.createScrollView(_context);
            _scrollView.addScrollListener(this);
            _scrollView.setHorizontalOverscrollType(ScrollView2D.OverscrollType.NONE);
            _scrollView.setScalingEnabled(false); // for now FullScreen Articles are not scalable
            _scrollView.setDoubletapEnabled(false); // for now FullScreen Articles are not zoomable

            _folioView.addView(_scrollView, 0); // put under the TOC
            // The scaling factor and scrollable size must be set before any scroll below, because
            // scroll targets are computed from them.
            layoutFolioScrollView(viewportWidth, viewportHeight);

            // Assumes the folio has at least one article.
            if (_folio.getScrollPosition().equals(ScrollPosition.BEGINNING)) {
                // Set the start position if this is the beginning of the folio.
                if (_folio.isRightBinding()) {
                    // If this is a right binding folio, the beginning is the last article.
                    // The array is reversed so jump to the last existing article.
                    Article a = _folio.getArticles().get(_folio.getArticles().size() - 1);
                    _navController.setFolioPosition(a);
                } else {
                    Article a = _folio.getArticles().get(0);
                    _navController.setFolioPosition(a);
                }
            } else {
                scrollToCurrentPosition();
            }

            // These registrations run only once, because a later size change takes the else
            // branch. They are removed when a FolioActivity is destroyed.
            _activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
            _activityLifecycleService.getActivityDestroyedSignal().add(_activityDestroyedHandler);
            _activityLifecycleService.getActivityPostResumedSignal().add(_activityPostResumeHandler);
            _memoryManager.getInvalidateReservedMemorySignal().add(_updateContentLifecycleHandler);

            // Get the first update lifecycle windows
            _memoryManager.onLifecycleWindowsInvalidated();
        } else {
            // Re-initialize. This is not strictly supported but may work.
            DpsLog.d(DpsLogCategory.FOLIO_CONTROLLER, "Rotation yuck: Reinitializing FolioViewController. This isn't officially supported and may cause problems.");
        }
    }

    /**
     * Listen for changes to the actual scroll position. Updates the immediately visible articles
     * and the lifecycle windows as the position changes.
     * <p>
     * This may be in the middle of an animation if the folio changes position for a reason other
     * than from the users swipe. In that case we need reset the animation and update the position.
     * </p>
     *
     * @param msg Change signal message containing the change in the scroll position
     */
    private void handleScrollPositionChange(ChangeSignalMessage<ScrollPosition> msg) {
        if (_activityPaused) {
            // Defer changes until the activity is resumed
            if (_scrollChangeWhilePaused == null) {
                _oldPositionBeforePause = msg.getOldValue();
            }
            _scrollChangeWhilePaused = msg;
        } else {
            ScrollPosition oldPos = (_oldPositionBeforePause != null) ? _oldPositionBeforePause : msg.getOldValue();
            _oldPositionBeforePause = null;
            ScrollPosition newPos = msg.getNewValue();

            // Immediate visibility changes
            if (oldPos.getFirstIndex() != newPos.getFirstIndex() || oldPos.getLastIndex() != newPos.getLastIndex()) {
                // Update which articles are immediately visible so content can load before
                // it is the focus article.
                handleImmediateVisibilityChange(newPos);
            }

            // Lifecycle window updates
            if (oldPos.getFocusIndex() != newPos.getFocusIndex()) {
                // The focus article changed. Update loaded content to center on the new focus article
                // This must be done before scrolling to the new position, otherwise the focus view
                // may not be created.
                _mediaManager.onFocusArticleChanged();
                _memoryManager.onLifecycleWindowsInvalidated();
            }

            // Scrolling

            // OnScroll is where the positions get set, so ignore it if we're the ones that
            // set the index
            if (msg.getSender() != this) {
                // Halt the scrolling, if we are in the middle of an animation
                _scrollView.finishAnimation();

                // Move to the new index/position
                scrollToCurrentPosition();
            }
        }
    }

    /**
     * Sizes and scales the scroll view for the given viewport.
     *
     * @param viewportWidth  Width of the folio view
     * @param viewportHeight Height of the folio view
     */
    private void layoutFolioScrollView(int viewportWidth, int viewportHeight) {
        Dimension folioDims;
        if (_scaleHtmlArticlesToFill) {
            // Scale the html article to fill the viewport.
            _scaleHtmlArticlesToFillDimension = new Dimension(viewportWidth, viewportHeight);
            folioDims = _scaleHtmlArticlesToFillDimension;
            // Give the folio the same dimensions, so the Sublayout classes know how much to scale.
            _folio.setScaleHtmlArticlesToFillDimension(_scaleHtmlArticlesToFillDimension);
        } else {
            folioDims = _folioViewUtils.getCurrentFolioDimensions(_folio);
        }

        int scaledFolioWidth = folioDims.width;
        int scaledFolioHeight = folioDims.height;

        // Scaling options, by the ScaleUpFoliosMaximum setting:
        //   - ScaleUpFoliosMaximum == 1: don't scale up
        //   - ScaleUpFoliosMaximum > 1: scale up to the specified maximum

        // Scaling setup
        float scaleUpFoliosMaximum = getScaleUpFoliosMaximum();
        // Example: a 1080×1920 viewport with a 768×1024 folio gives 1.40625 horizontally and 1.875
        // vertically. The smaller factor, 1.40625, fits the whole folio. With ScaleUpFoliosMaximum
        // 2 the result is 1080×1440; with the default 1 it stays 768×1024.
        float horizontalScaling = (float) viewportWidth / folioDims.width;
        float verticalScaling = (float) viewportHeight / folioDims.height;
        float minScale;
        if (_scaleHtmlArticlesToFill) {
            // The html articles already fill the viewport, so they are not scaled.
            minScale = 1;
        } else {
            // Check whether to fill view width or height
            if (horizontalScaling < verticalScaling) {
                minScale = horizontalScaling; // Fill the view width
            } else {
                minScale = verticalScaling; // Fill the view height
            }
            // Never scale beyond the configured maximum
            minScale = Math.min(minScale, scaleUpFoliosMaximum);
        }
        // Used for every article controller created later, so it must be set before any controller
        // exists.
        _folioScale = minScale;

        _folioViewModel.setCurrentFolioAnchorScale(_folioScale);

        // Scaled size of the folio, rounded to whole pixels.
        int newWidth = Math.round(folioDims.width * _folioScale);
        int newHeight = Math.round(folioDims.height * _folioScale);

        // Set the scroll view layout params to default to be full screen
        _scrollView.setScalingFactor(_folioScale, _folioScale, new Rect(0, 0, newWidth, newHeight), true);
        // The scaled folio is centered in the folio view.
        FrameLayout.LayoutParams scrollViewLayoutParams = new FrameLayout.LayoutParams(newWidth, newHeight, Gravity.CENTER);
        _scrollView.setLayoutParams(scrollViewLayoutParams);

        // all articles populated. Update the virtual canvas.
        int virtualWidth = _folio.getArticles().size();
        // The virtual width is the article count, which gives one horizontal snap chunk per
        // article. These chunks are what getChunkIndex reports in onScrollChanged.
        _scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.HORIZONTAL_ONLY, folioDims.width, virtualWidth, folioDims.height, 1.0f);
    }

    private boolean getScaleHtmlArticlesToFill() {
        // A missing setting counts as false.
        Boolean scaleHtmlArticlesToFill = _settingsService.getBoolean("ScaleHtmlArticlesToFill");
        return scaleHtmlArticlesToFill != null && scaleHtmlArticlesToFill;
    }

    /**
     * Returns the maximum scale that folios may be scaled above 1.0, may be 1.0.
     * <p/>
     * A missing setting or a value less than 1 results in 1.0.
     *
     * @return The maximum scale, at least 1.0
     */
    private float getScaleUpFoliosMaximum() {
        Float setting = _settingsService.getFloat("ScaleUpFoliosMaximum");
        float scaleUpFoliosMaximum = setting == null ? 1.0f : setting;

        // Never less than 1
        scaleUpFoliosMaximum = Math.max(scaleUpFoliosMaximum, 1.0f);
        return scaleUpFoliosMaximum;
    }

    /**
     * Updates what lifecycle state each of the folio windows should be at and updates
     * the {@link MemoryManager}.
     *
     * Start a the focus index as the center and expand outward, checking if each {@link WindowLocation}
     * is enabled.
     *
     * This process will be repeated until all the windows are filled for each side or there are no
     * more controllers to fill the windows.
     *
     * @param position The current folio position
     */
    private void updateContentLifecycleWindows(ScrollPosition position) {
        // Content windows may only be updated on the ui thread
        if (!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must update content windows on the ui thread");
        }

        // A pass can be requested while one is running, including from work done inside this pass.
        // The request is only recorded here and replayed once endMemoryPass has been called.
        if (_memoryManager.isMemoryPassActive()) {
            // A memory pass is already running. Set a flag so the windows are updated
            // again once the current pass is done.
            _needsLifecycleWindowUpdate = true;
            return;
        }

        // Paired with endMemoryPass below. Every path that gets past this point runs through to
        // the end of the method.
        _memoryManager.startMemoryPass();

        // First reset the state of our lifecycle windows
        _remainingWindowSize.setLocationsToInitialValues();
        // Clear the previous pass's owners, because the location check below throws on any
        // leftover entry.
        for (int i = 0; i < _controllerAtWindowLocation.length; i++) {
            _controllerAtWindowLocation[i] = null;
        }

        // Loaded controllers that are not used by any window are disabled at the end
        Set<ArticleViewController> articleControllers = CollectionUtils.sparseArrayToSet(_loadedArticleControllers);

        // Track which controllers got at least one window location
        Set<ArticleViewController> activatedControllers = new HashSet<>();

        // We'll need a reference to the content outside the viewable range
        final SignalingArrayList<Article> articles = _folio.getArticles();

        // We need to enable controllers from the current position to the limit of what we could
        // possible have enabled.
        final int focusIdx = position.getFocusIndex();
        // The traversal starts at the focus index, which is why the iterIdx == focusIdx case is
        // handled before any left or right index.
        final DpsIterator<Article> iterator = new DpsIterator<>(articles, focusIdx, DpsIterator.TraversalType.OUTWARD_HIGH_INDEX_FIRST, false);

        // Keep track of the range of windows we're processing.
        int maxRightWindow = focusIdx;
        int maxLeftWindow = focusIdx;

        while (iterator.hasNext()) {
            // Depending on whether we're looking at something right or left of
            // the focus index, the remaining window boundaries change
            int iterIdx = iterator.getIndexOfNextItem(); // Note: This has not increased yet.
            // Read the index before next(), since it decides which side's window limit applies.
            if (iterIdx > focusIdx) {
                // Right side
                maxRightWindow = iterIdx;
            } else if (iterIdx < focusIdx) {
                // Left side
                maxLeftWindow = iterIdx;
            }
            // Note: iterIdx == focusIdx case handled by initial case.
            Article a = iterator.next();

            // Are there windows Left in our proper direction?
            if (iterIdx > focusIdx && !_remainingWindowSize.containsEnabledRightSideWindowLocation()) {
                // Don't keep checking the right side.
                continue;
            }
            // continue rather than break, because the iterator alternates sides and the other side
            // may still have windows to fill.
            if (iterIdx < focusIdx && !_remainingWindowSize.containsEnabledLeftSideWindowLocation()) {
                // Don't keep checking the left side.
                continue;
            }
            // We have windows left in our proper direction, setup the content for this index.
            int distanceToFocus;
            if (_folio.isRightBinding()) {
                // In right binding mode these are backwards
                distanceToFocus = (articles.size() - a.getIndex() - 1) - focusIdx;
            } else {
                distanceToFocus = a.getIndex() - focusIdx;
            }
            boolean inView = distanceToFocus == 0;
            // Controllers are keyed by the iteration index, not by a.getIndex(). This is the same
            // key that disableArticleController and the loaded/unloaded maps use.
            ArticleViewController controller = getArticleController(a, iterIdx, distanceToFocus, inView);
            // Anything still in articleControllers after the loop holds no window this pass and is
            // disabled below.
            articleControllers.remove(controller);

            WindowSize windowSize = controller.getWindowSize();
            if (iterIdx == focusIdx) {
                // Figure out the window locations that the focus article can have active. This is
                // all the enabled locations, plus the center
                windowSize.copyEnabledWindowLocations(_remainingWindowSize);
                // Only the focus article gets IN_VIEW. It also takes every still-enabled location
                // on both sides, and those are removed from _remainingWindowSize right after.
                windowSize.setCenterLocation(WindowLocation.IN_VIEW);
            } else if (iterIdx > focusIdx) {
                // See how many remaining locations we have to the right
                windowSize.copyEnabledRightWindowLocations(_remainingWindowSize);
            } else {
                // See how many remaining locations we have to the left
                windowSize.copyEnabledLeftWindowLocations(_remainingWindowSize);
            }
            controller.updateWindowSize(windowSize);
            // Locations assigned here are disabled so that articles farther out cannot claim them.
            _remainingWindowSize.disableFrom(windowSize);

            // Track which locations can be activated and which controller is responsible for them
            for (WindowLocation location : WindowLocation.values()) {
                if (windowSize.get(location)) {
                    int locationIndex = location.ordinal();
                    // Each window location belongs to at most one controller per pass. The array
                    // is cleared at the start of the pass, so a second claim is an inconsistency,
                    // and the method throws.
                    if (_controllerAtWindowLocation[locationIndex] != null) {
                        throw new IllegalStateException("Article controller was not null at location " + location);
                    }
                    _controllerAtWindowLocation[locationIndex] = controller;
                    activatedControllers.add(controller);
                }
            }

            // Stop when there are no enabled windows left that can still be filled
            if (iterIdx == focusIdx) {
                // The focus index is the anchor. Keep going while there are windows left to activate.
                if (!_remainingWindowSize.containsEnabledWindowLocation()) {
                    break;
                }
                continue; // Skip the special stopping cases below, so the next items can be processed.
            } else if (iterIdx > focusIdx) {
                // Stop when the right side has no windows left and the left side can give nothing
                // more. Either it is out of indices (maxLeftWindow reached 0) or out of windows.
                // With focus 0, maxLeftWindow stays 0, so the loop ends as soon as the right
                // windows run out.
                if (!_remainingWindowSize.containsEnabledRightSideWindowLocation()
                    && (maxLeftWindow <= 0 || !_remainingWindowSize.containsEnabledLeftSideWindowLocation())) {
                    // Right side has stopped and we're out of indices to iterate over on the
                    // left side. Stop iterating
                    break;
                }
            } else {
                // We're on the lefthand side of the focus, check the left side windows
                // and the right side windows
                if (!_remainingWindowSize.containsEnabledLeftSideWindowLocation()
                    && (maxRightWindow >= articles.size()-1 || !_remainingWindowSize.containsEnabledRightSideWindowLocation())) {
                    // Left side is stopped and we're out of indices to iterate over on the right
                    // side. Stop iterating
                    break;
                }
            }
        }

        // We may have controllers left over that need disabling
        for (ArticleViewController controller : articleControllers) {
            disableArticleController(controller);
        }

        // Notify the active controllers that a lifecycle update is starting
        for (ArticleViewController controller : activatedControllers) {
            // All active controllers are told a lifecycle update is starting before any of them
            // gets a new distance or lifecycle state.
            controller.onLifecycleUpdateStarting();
        }

        // Update the distance of each active controller from the focus article
        for (ArticleViewController controller : activatedControllers) {
            // Distance here is plain index minus focus.
            int distanceFromFocus = controller.getIndex() - focusIdx;
            boolean inView = (distanceFromFocus == 0);
            controller.setDistanceFromFocusArticle(distanceFromFocus, inView);

            // Articles out of focus go back to their default scale
            if (!inView) {
                controller.setArticleScaleToDefault();
            }
        }

        // See how much memory we're reserving for each index
        int i;
        // Memory is budgeted in WindowLocation ordinal order, so the enum's declaration order is
        // the priority order. At the first location whose estimate does not fit, the loop stops
        // and leaves i at that ordinal. For example, if ordinal 3 fails, ordinals 3 and up are set
        // to FAR and ordinals 0 to 2 get their own state, including the failing location itself.
        for (i = 0; i < WINDOW_LOCATION_LENGTH; ++i) {
            ArticleViewController controller = _controllerAtWindowLocation[i];
            if (controller != null) {
                if (!controller.addMemoryEstimate(WindowLocation.values()[i])) {
                    DpsLog.w(DpsLogCategory.MEMORY, "Unable to fit all content within the memory estimates. Setting FAR on all remaining content starting with window location %s", WindowLocation.values()[i]);
                    break;
                }
            }
        }

        //Set the remaining windows to FAR so we don't start anything beyond what we've budgeted
        for (int j = i; j < WINDOW_LOCATION_LENGTH; j++) {
            ArticleViewController controller = _controllerAtWindowLocation[j];
            if (controller != null) {
                controller.setContentLifecycle(WindowLocation.values()[j], IContentLifecycle.LifecycleState.FAR);
            }
        }

        //Set the state of the windows that fall into the estimated memory budget
        for (int k = 0; k < i; k++) {
            ArticleViewController controller = _controllerAtWindowLocation[k];
            if (controller != null) {
                WindowLocation windowLocation = WindowLocation.values()[k];
                controller.setContentLifecycle(windowLocation, windowLocation.getLifecycleState());
            }
        }

        _memoryManager.endMemoryPass();

        // The flag is cleared before recursing, so each burst of requests made during a pass
        // causes exactly one more pass, which reads the folio's latest position.
        if (_needsLifecycleWindowUpdate) {
            // We got at least one update request while preparing the content. Process it.
            _needsLifecycleWindowUpdate = false;
            DpsLog.d(DpsLogCategory.FOLIO_CONTROLLER, "Lifecycle windows changed during current lifecycle window update. Changing windows again.");
            updateContentLifecycleWindows(_folio.getScrollPosition());
        }
    }

    /**
      * Sets the immediate visibility on the controllers within the scroll position and turns it
      * off on the controllers that were visible before and no longer are.
      *
      * @param position The current folio position
      */
    private void handleImmediateVisibilityChange(ScrollPosition position) {
        // We keep around the old visibility, which is the state before this change.
        final Set<Integer> oldVisibleSet = _lastVisibleWindowSet;
        // The set is replaced rather than cleared, so the previous visible indices stay available
        // for the diff below.
        _lastVisibleWindowSet = new HashSet<>();

        // Process the current range.
        for (int i = position.getFirstIndex(); i <= position.getLastIndex(); i++) {
            // Every index in the visible range gets a controller, created or re-enabled if needed,
            // before it becomes the focus article.
            final Article a = _folio.getArticles().get(i);
            final ArticleViewController controller = getArticleController(a, i, i - position.getFocusIndex(), true);
            final boolean immediatelyVisible = true;
            controller.setImmediateVisibility(immediatelyVisible);

            // What is left in oldVisibleSet after this loop are the indices that dropped out of
            // the visible range.
            oldVisibleSet.remove(i);
            _lastVisibleWindowSet.add(i);
        }

        // Process the remaining indices, which are presumed to be invisible
        for (int i : oldVisibleSet) {
            // Only loaded controllers are switched off. An index whose controller was disabled
            // since the last change is skipped.
            final ArticleViewController controller = _loadedArticleControllers.get(i);
            if (controller != null) {
                final boolean immediatelyVisible = false;
                controller.setImmediateVisibility(immediatelyVisible);
            }
        }
    }

    /**
     * Update the scroll position as the user scrolls the scroll view.
     *
     * @param view
     * @param left
     * @param top
     * @param oldl
     * @param oldt
     */
    @Override
    public void onScrollChanged(View view, int left, int top, int oldl, int oldt) {
        // Determine focus index from the visible chunks and fill in the new scroll position
        final int leftVisibleIndex = _scrollView.getChunkIndex(ScrollView2D.ViewportRegion.LEFT);
        final int rightVisibleIndex = _scrollView.getChunkIndex(ScrollView2D.ViewportRegion.RIGHT);
        int focusIndex = _folio.getScrollPosition().getFocusIndex();

        // The focus only moves once both edge chunks are past it. With focus 3, chunks 3–4 keep 3
        // and chunks 4–5 move it to 4. Going back, chunks 2–3 keep 3 and chunks 2–2 move it to 2.
        // While a swipe straddles two articles, the focus stays on the old one.
        if ((leftVisibleIndex >= focusIndex) && (rightVisibleIndex > focusIndex)) {
            focusIndex = leftVisibleIndex;
        } else if ((leftVisibleIndex < focusIndex) && (rightVisibleIndex <= focusIndex)) {
            focusIndex = rightVisibleIndex;
        }

        final boolean forceAdvance = false;
        // The sender is this controller, so handleScrollPositionChange does not stop the animation
        // or scroll back to the position the user is already at.
        _folio.setScrollPosition(new ScrollPosition(left, leftVisibleIndex, rightVisibleIndex, focusIndex), this, forceAdvance);
    }

    /**
     * Returns the view for the folio as a whole. Render this view to show the folio.
     *
     * @return Root view of the entire folio.
     */
    public View getView() {
        return _drawerLayout;
    }

    /**
     * Detaches from the folio and disables all loaded article controllers.
     */
    public void onDestroy() {
        if (_folio != null) {
            _folio.getScrollPositionChangedSignal().remove(_positionChangedHandler);
            // After this, the pause and resume handlers ignore their signals.
            _folio = null;
        }

        if (_tocView != null) {
            _tocView.onDestroy();
        }

        // Iterate over a copy, since disabling a controller removes it from the loaded controllers
        final SparseArray<ArticleViewController> clone = _loadedArticleControllers.clone();
        for (int i = 0; i < clone.size(); i++) {
            disableArticleController(clone.valueAt(i));
        }

        clone.clear();
        // The folio has been closed. Notify analytics.
        _analyticsFolioController.notifyOfRemovingFolio();
    }

    /**
     * Moves a controller from the loaded map to the unloaded map under its index, so an index is
     * in at most one of the two maps. It throws if the controller is not loaded or if the index is
     * already unloaded.
     */
    private void disableArticleController(final ArticleViewController controller) {
        // Disable the controller
        controller.removeContentAndDisableController();

        // Add the controller to the set of disabled controllers so it can be reused
        // when the article controller is needed again.
        final int controllerIdx = controller.getIndex();
        if (_loadedArticleControllers.get(controllerIdx) == null) {
            throw new IllegalStateException("Cannot remove article at index " + controllerIdx + ". Controller not found.");
        }
        _loadedArticleControllers.remove(controllerIdx);
        if (_unloadedArticleControllers.get(controllerIdx) != null) {
            throw new IllegalStateException("We already created a controller for article with index " + controllerIdx);
        }
        _unloadedArticleControllers.put(controllerIdx, controller);
    }

    /**
     * Lookup order is loaded, then unloaded (re-enabled), then newly created. A controller that is
     * already loaded keeps its distance and visibility; only its navigation boundary is updated.
     */
    private ArticleViewController getArticleController(Article a, int index, int distanceToFocus, boolean immediatelyVisible) {
        ArticleViewController articleController = _loadedArticleControllers.get(index);
        if (articleController == null) {
            articleController = _unloadedArticleControllers.get(index);
            if (articleController == null) {
                DpsLog.d(DpsLogCategory.FOLIO_CONTROLLER, "Creating article controller (%d): %s", index, a.getId());
                articleController = _controllerFactory.createArticleController(a, index, _context, distanceToFocus, immediatelyVisible, _folioScale,
                        _scaleHtmlArticlesToFill? _scaleHtmlArticlesToFillDimension : null);

                RelativeLayout.LayoutParams relParams;
                Dimension folioDims = _folioViewUtils.getCurrentFolioDimensions(_folio);
                if (_scaleHtmlArticlesToFill) {
                    // Views are laid side by side at width × index. With a width of 768, index 3
                    // starts at x = 2304.
                    relParams = new RelativeLayout.LayoutParams(_scaleHtmlArticlesToFillDimension.width, _scaleHtmlArticlesToFillDimension.height);
                    // Position the views one after the other
                    relParams.leftMargin = _scaleHtmlArticlesToFillDimension.width * index;
                } else {
                    relParams = new RelativeLayout.LayoutParams(folioDims.width, folioDims.height);
                    // Position the views one after the other
                    relParams.leftMargin = folioDims.width * index;
                }
                articleController.getView().setId(index);

                // The view is added to the scroll view only when the controller is created. A
                // re-enabled controller reuses the view it already has there.
                _scrollView.addView(articleController.getView(), relParams);
                updateFlattenedArticlePosition(articleController, distanceToFocus);
            } else {
                // Put the controller into a usable state
                _unloadedArticleControllers.remove(index);
                articleController.enableController();
                updateFlattenedArticlePosition(articleController, distanceToFocus);
                articleController.setDistanceFromFocusArticle(distanceToFocus, immediatelyVisible);
            }

            _loadedArticleControllers.put(index, articleController);
        } else {
            // Already loaded; only the navigation boundary is refreshed.
            updateFlattenedArticlePosition(articleController, distanceToFocus);
        }
        return articleController;
    }

    /**
     * Updates the FlattenedArticleId in the NavigationController for the current Article
     *
     * @param articleController Controller of the Article to update
     * @param distanceToFocus   The current distance to focus of the Article controller
     */
    private void updateFlattenedArticlePosition(ArticleViewController articleController, int distanceToFocus) {
        // The focus article (distance 0) is never marked. Only HORIZONTAL layouts on either side
        // get a FIRST or LAST boundary.
        if (distanceToFocus != 0) {
            Article a= articleController.getArticle();
            // Leaving this Article. The Article we land on will override this if needed.
            if (distanceToFocus < 0 && _folioViewUtils.getCurrentArticleLayoutPolicy(a) == LayoutType.HORIZONTAL) {
                // We are travelling backwards meaning this Article is the last
                _navController.setArticlePosition(a, NavigationController.ArticleBoundary.LAST);
            } else if (distanceToFocus > 0 && _folioViewUtils.getCurrentArticleLayoutPolicy(a) == LayoutType.HORIZONTAL) {
                // We are travelling forwards meaning this Article is the first
                _navController.setArticlePosition(a, NavigationController.ArticleBoundary.FIRST);
            }
        }
    }

    /**
     * Scroll to the current scroll position.
     */
    private void scrollToCurrentPosition() {
        Dimension folioDims = _folioViewUtils.getCurrentFolioDimensions(_folio);
        // Articles sit one width apart, so focus 4 with a width of 768 scrolls to x = 3072.
        int x = _folio.getScrollPosition().getFocusIndex() * folioDims.width;
        int y = 0; // Not implemented
        _scrollView.scrollToScaledPosition(x, y);
    }
}
