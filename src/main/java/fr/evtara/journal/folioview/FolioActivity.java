package fr.evtara.journal.folioview;

import static fr.evtara.journal.debug.log.DpsLogCategory.ACTIVITY;
import static fr.evtara.journal.debug.log.DpsLogCategory.FOLIO_CONTROLLER;
import static fr.evtara.journal.debug.log.DpsLogCategory.FOLIO_VIEW;
import static fr.evtara.journal.foliomodel.SupportedOrientations.LANDSCAPE_ONLY;
import static fr.evtara.journal.foliomodel.SupportedOrientations.NONE;
import static fr.evtara.journal.foliomodel.SupportedOrientations.PORTRAIT_ONLY;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.content.ContentFactory;
import fr.evtara.journal.content.MediaPlaybackManager;
import fr.evtara.journal.content.RendererFactory;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.SupportedOrientations;
import fr.evtara.journal.foliomodel.parser.FolioReaderException;
import fr.evtara.journal.foliomodel.parser.FolioXmlReader;
import fr.evtara.journal.folioview.controller.FolioViewController;
import fr.evtara.journal.folioview.controller.HudViewController;
import fr.evtara.journal.folioview.controller.NavigationController;
import fr.evtara.journal.folioview.controller.ViewControllerFactory;
import fr.evtara.journal.folioview.gesture.FolioViewGestureDetector;
import fr.evtara.journal.folioview.gesture.FolioViewGestureListener;
import fr.evtara.journal.folioview.model.FolioViewModel;
import fr.evtara.journal.folioview.view.FolioDrawerLayout;
import fr.evtara.journal.image.BitmapFactory;
import fr.evtara.journal.image.BitmapPool;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.library.operation.FolioParse;
import fr.evtara.journal.library.operation.Operation;
import fr.evtara.journal.library.operation.OperationFactory;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.ContentImpl;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.Orientation;
import fr.evtara.journal.model.ScrollPosition;
import fr.evtara.journal.pdf.PdfManager;
import fr.evtara.journal.persistence.PersistenceManager;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.utils.DeviceUtils;
import fr.evtara.journal.utils.DpsActivity;
import fr.evtara.journal.utils.ModificationKey;
import fr.evtara.journal.utils.StorageLocation;
import fr.evtara.journal.utils.StorageUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.SQLException;

import javax.inject.Inject;

/**
 * Full-screen reader for one folio. The folio is either taken from the library model by id or read
 * from a manifest under a root passed in the extras. Parsing of its articles then continues in the
 * background while the view is shown.
 */
public class FolioActivity extends DpsActivity {

  /**
   * Extras keys. EXTRA_FOLIO_IDENTIFIER names a folio already in the library model. Without it,
   * EXTRA_FOLIO_ROOT (a Uri, or anything whose toString is a path) points at a folio on storage,
   * optionally with a scheme and a manifest name.
   */
  static final String EXTRA_FOLIO_IDENTIFIER = "folioId"; //$NON-NLS-1$
  static final String EXTRA_FOLIO_ROOT = "folio_dir"; //$NON-NLS-1$
  static final String EXTRA_FOLIO_SCHEME = "folio_scheme"; //$NON-NLS-1$
  static final String EXTRA_FOLIO_MANIFEST = "folio_manifest"; //$NON-NLS-1$
  static final String EXTRA_FOLIO_RESETACTIVITY = "isResetActivity"; //$NON-NLS-1$

  @Inject ViewControllerFactory _controllerFactory;

  @Inject LibraryModel _libraryModel;
  @Inject OperationFactory _operationFactory;
  @Inject BackgroundExecutor _executor;
  @Inject FolioViewModel _viewModel;
  @Inject DeviceUtils _deviceUtils;
  @Inject NavigationController _navigationController;
  @Inject ContentFactory _contentFactory;
  @Inject RendererFactory _rendererFactory;
  @Inject BitmapPool _bitmapPool;
  @Inject BitmapFactory _bitmapFactory;
  @Inject PdfManager _pdfManager;
  @Inject MediaPlaybackManager _mediaPlaybackManager;
  @Inject PersistenceManager _persistenceManager;
  @Inject ThreadUtils _threadUtils;
  @Inject FolioXmlReader _folioXmlReader;
  @Inject StorageUtils _storageUtils;
  @Inject FolioViewGestureDetector _gestureDetector;
  @Inject FolioViewGestureListener _gestureListener;
  private FolioViewController _folioViewController;
  private HudViewController _hudController;

  /**
   * The running lazy parse, or null. It is read and written only while holding
   * _folioParseOperationLock, because both the work-done handler and the lifecycle methods clear
   * it.
   */
  private FolioParse _folioParseOperation;
  private final Object _folioParseOperationLock = new Object();

  /**
   * Added with addOnce, so it fires at most once per parse. It drops the operation reference
   * before reporting. A parse failure closes the activity through postParseError.
   */
  private final Signal.Handler<Operation<FolioParse.Progress>> _folioParseHandler =
    new Signal.Handler<Operation<FolioParse.Progress>>() {
      @Override
      public void onDispatch(Operation<FolioParse.Progress> operation) {
        String folioId = null;
        synchronized (_folioParseOperationLock) {
          if (_folioParseOperation != null) {
            folioId = _folioParseOperation.getFolioId();
          }
          _folioParseOperation = null;
        }
        DpsLog.d(
          FOLIO_VIEW,
          "Lazy parse of %s completed!",
          folioId == null ? "<unknown>" : folioId);
        Throwable throwable = operation.getThrowable();
        if (throwable != null) {
          FolioActivity.this.postParseError(throwable);
        }
      }
    };

  public FolioActivity() {
    MainApplication.getApplication().getApplicationGraph().inject(this);
  }

  /** Menu items. May be null if the menu has not yet been created. */
  private MenuItem _backButton = null;

  /**
   * True when onCreate requested an orientation the device is not in yet. The view, the navigation
   * handlers and the parse are then skipped, because the activity is rebuilt in the new
   * orientation.
   */
  private boolean _activityNeedsRotation = false;

  private FolioDrawerLayout _contentView = null;

  /**
   * Shows the back item once a reading position has been saved. The work is moved to the UI
   * thread, and a menu that does not exist yet is skipped.
   */
  private final Signal.Handler<Void> _backStackSavedHandler = new Signal.Handler<Void>() {
    @Override
    public void onDispatch(Void argument) {
      _threadUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (_backButton != null && !_backButton.isVisible()) {
            _backButton.setVisible(true);
          }
        }
      });
    }
  };

  /**
   * After going back, hides the back item when no earlier position remains, then restarts the HUD
   * timer.
   */
  private final Signal.Handler<Void> _navigatedBackHandler = new Signal.Handler<Void>() {
    @Override
    public void onDispatch(Void argument) {
      _threadUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (!_navigationController.canGoToPreviousReadingPosition()) {
            _backButton.setVisible(false);
          }
          _hudController.startHudTimer();
        }
      });
    }
  };

  private Signal.Handler<Void> _storageChangedHandler = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Folio folio = getFolioFromExtras(getIntent().getExtras());
    // A missing folio, or one not marked viewable, ends the activity before any handler is
    // registered.
    if (folio == null || !folio.isViewable()) {
      DpsLog.e(FOLIO_VIEW, "Failed to load a folio from the Activity extras");
      finish();
    } else {
      _viewModel.setCurrentFolio(folio);
      // Closes the reader when the folio's volume is gone or can no longer be written, for example
      // when removable storage is unmounted.
      _storageChangedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void arg) {
          Folio folio = _viewModel.getCurrentFolio();
          if (folio != null) {
            StorageLocation location = _storageUtils.getLocation(folio.getVolumeId());
            if (location == null || !location.canWrite()) {
              DpsLog.e(FOLIO_VIEW, "Storage location removed");
              finish();
            }
          }
        }
      };
      _storageUtils.getStorageChangedSignal().add(_storageChangedHandler);

      _hudController = _controllerFactory.createHudViewController(this, folio);
      // The HUD starts hidden. A single tap toggles it.
      _hudController.hideHud();

      final SupportedOrientations orientation = _viewModel.getOrientationToRequest();
      // NONE leaves no orientation to request, so an error is toasted and the activity closes.
      if (orientation == NONE) {
        DpsLog.toast(FOLIO_VIEW, getString(R.string.error_article));
        finish();
      } else {
        Orientation currentOrientation = _deviceUtils.getCurrentOrientation();

        // Only single-orientation folios can force a rotation; any other value leaves the flag
        // false. For example, a PORTRAIT_ONLY folio opened in landscape sets the flag, and the
        // rest of the setup waits for the rebuilt activity.
        if (orientation == PORTRAIT_ONLY) {
          _activityNeedsRotation = (currentOrientation == Orientation.LANDSCAPE);
        } else if (orientation == LANDSCAPE_ONLY) {
          _activityNeedsRotation = (currentOrientation == Orientation.PORTRAIT);
        }

        _deviceUtils.setRequestedOrientation(this, orientation, true);

        // Everything below runs only in the final orientation, so it is built once rather than
        // twice.
        if (!_activityNeedsRotation) {
          setVolumeControlStream(AudioManager.STREAM_MUSIC);
          _navigationController.setCurrentFolio(folio);
          _navigationController.getNewPositionSavedSignal().add(_backStackSavedHandler);
          _navigationController.getNavigatedBackSignal().add(_navigatedBackHandler);
          // Inflate the view we need
          _folioViewController = _controllerFactory.createFolioController(folio, this);
          _contentView = (FolioDrawerLayout)_folioViewController.getView();
          setContentView(_contentView);

          // For relevant orientation information, use the activity's orientation, not the
          // requested orientation.
          _viewModel.setCurrentOrientation(currentOrientation);

          // Taps the folio view leaves unhandled fall through to this listener. Only single taps
          // are acted on; double taps are returned unconsumed.
          _gestureListener.setRoot(_contentView);
          _gestureListener.setUnhandledOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
              return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
              return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
              boolean consumeEvent = false;

              // Dismiss the soft keyboard and drop the focus before toggling the HUD
              InputMethodManager imm =
                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
              imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
              getWindow().getDecorView().clearFocus();

              if (_hudController != null) {
                if (_hudController.hudIsVisible()) {
                  _hudController.hideHud();
                } else {
                  _hudController.showHud();
                }
                consumeEvent = true;
              }

              return consumeEvent;
            }
          });

          // When the scroll position is BEGINNING, a right-bound folio starts from its last
          // article (12 articles give index 11) and any other starts from 0. Otherwise parsing
          // starts at the saved focus index.
          String folioId = folio.getId();
          int startingPosition = 0;
          if(folio.getScrollPosition().equals(ScrollPosition.BEGINNING)) {
            if(folio.isRightBinding())
              startingPosition = folio.getArticles().size() - 1;
          }
          else
            startingPosition = folio.getScrollPosition().getFocusIndex();
            // Despite the indentation, this block is outside the else and runs for every folio.
            // Any earlier parse is cancelled before the new one is stored, so at most one parse is
            // tracked.
            synchronized (_folioParseOperationLock) {
              if (_folioParseOperation != null) {
                _folioParseOperation.cancel();
                _folioParseOperation = null;
              }
              _folioParseOperation = _operationFactory.createFolioParse(folio, startingPosition);
              _folioParseOperation.getWorkDoneSignal()
                .addOnce(_folioParseHandler);
              DpsLog.d(FOLIO_VIEW, "Kicking off lazy parse of %s...", folioId);
              try {
                // A DoubleStartException is only logged; the activity stays open.
                _folioParseOperation.start(_executor);
              } catch (Operation.DoubleStartException dse) {
                DpsLog.e(FOLIO_VIEW, dse);
              }
            }
        }
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    _hudController.hideHud();
    
    // The device may have rotated while the activity was in the background, leaving the shown
    // layout in the wrong orientation. In that case the activity is rebuilt.
    if (shouldRecreate()) {
      recreateActivity();
      return;
    }
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return _gestureDetector.onTouchEvent(event);
  }

  /**
   * Returns null when the extras are missing, the id is unknown, the root is missing, or the
   * manifest cannot be opened, parsed or marked. Callers treat null as nothing to show.
   */
  @SuppressWarnings("unchecked")
  private Folio getFolioFromExtras(Bundle extras) {
    Folio folio = null;

    if (extras == null) {
      DpsLog.e(
        DpsLogCategory.FOLIO_CONTROLLER,
        "Bundle extras are null. Arguments are required to start the folio activity"); //$NON-NLS-1$
    }
    else {
      String folioId = extras.getString(EXTRA_FOLIO_IDENTIFIER);
      if (folioId != null) {
        folio = _libraryModel.getFolios().get(folioId);
      }
      else {
        Object folioRootObj = extras.get(EXTRA_FOLIO_ROOT);
        if (folioRootObj == null) {
          DpsLog.e(FOLIO_CONTROLLER, "Folio root directory was null"); //$NON-NLS-1$
        }
        else {
          Object schemeObj = extras.get(EXTRA_FOLIO_SCHEME);
          // For a side-loaded folio, the scheme defaults to "file" and the manifest to "Folio.xml"
          // when the extras hold no String for them.
          String scheme = (schemeObj instanceof String) ? (String) schemeObj : "file";

          Object manifestObj = extras.get(EXTRA_FOLIO_MANIFEST);
          String manifest =
            (manifestObj instanceof String) ? (String) manifestObj : "Folio.xml";

          Uri root = (folioRootObj instanceof Uri) ? (Uri)folioRootObj :
            Uri.parse(scheme + "://" + folioRootObj.toString());

          Uri manifestUri = Uri.withAppendedPath(root, manifest);

          Context context = getApplicationContext();

          try {
            @SuppressWarnings("resource")
            InputStream in =
              context.getContentResolver().openInputStream(manifestUri);
            folio = _folioXmlReader.readTopLevelFolioXml(in, root);
              // The folio's own modification key is read by reflection and handed back to its
              // setters. The volume is set to "internal". Any failure here discards the folio.
              try {
                // Mark the side-loaded folio and its parts as installed and viewable
                Field keyField = ContentImpl.class.getDeclaredField("modificationKey");
                keyField.setAccessible(true);
                ModificationKey key=  (ModificationKey) keyField.get(folio);
                folio.setInstalled(key,true);
                folio.setViewable(key, true);
                folio.setVolumeId(key, "internal");
                for (String folioPartId : folio.getPartsMap().keySet()) {
                  folio.getPartsMap().get(folioPartId).setInstalled(key, true);
                }
              } catch (Exception e) {
                DpsLog.e(FOLIO_VIEW, e);
                folio = null;
            	}
          } catch (FolioReaderException fre) {
        	
          } catch (FileNotFoundException e) {
            DpsLog.e(FOLIO_VIEW, e);
          }
        }
      }
    }

    return folio;
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Full screen is restored on regaining focus only while the HUD is hidden.
    if (hasFocus) {
      if (!_hudController.hudIsVisible()) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    // The folio is captured now because onDestroy later clears it from the view model. Persisting
    // runs on the background executor.
    final Folio folio = _viewModel.getCurrentFolio();
    if (folio != null) {
      _executor.execute(new Runnable() {
        @Override
        public void run() {
          DpsLog.d(DpsLogCategory.FOLIO_VIEWMODEL, "Persisting folio model for folio view: id = %s", folio.getId());
          try {
            folio.persist();
          } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e);
          }
        }
      });
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Cleanup runs only when the activity is finishing or being rebuilt for a configuration
    // change. Any other destroy leaves the shared view model and factories untouched.
    if(isFinishing()||isChangingConfigurations()) {

      // Cancelled under the same lock the work-done handler takes.
      synchronized(_folioParseOperationLock) {
        if (_folioParseOperation != null) {
          _folioParseOperation.cancel();
          _folioParseOperation = null;
        }
      }

      if (_folioViewController != null) {
        _folioViewController.onDestroy();
        _folioViewController = null;
      }

      _rendererFactory.releaseResources();

      _bitmapFactory.releaseResources(false);
      _viewModel.setCurrentFolio(null);
      _viewModel.setCurrentOrientation(null);

      // The navigation handlers were added, with the folio, only where the folio view was built, so
      // their removal follows it.
      if (_contentView != null) {
        _navigationController.getNewPositionSavedSignal().remove(_backStackSavedHandler);
        _navigationController.getNavigatedBackSignal().remove(_navigatedBackHandler);
      }
      _storageUtils.getStorageChangedSignal().remove(_storageChangedHandler);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    // The menu is built only once the folio view exists. While a rotation is pending, the menu
    // stays empty and _backButton stays null.
    if (_folioViewController != null) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.folio_activity_menu, menu);

      menu.removeItem(R.id.menu_item_about);
      _backButton = menu.findItem(R.id.menu_item_goback);
      _backButton.setVisible(_navigationController.canGoToPreviousReadingPosition());
    }

    return true;
  }
  
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_item_goback:
        _navigationController.goToLastSavedPosition();
        break;
      case R.id.menu_item_about:
        showAboutDialog();
        break;
      case R.id.menu_item_toc:
        toggleToc();
        break;
      case android.R.id.home:
        _navigationController.gotoLibrary();
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    DpsLog.d(
      DpsLogCategory.ACTIVITY,
      "%s@%s - onNewIntent()",
      this.getClass().getSimpleName(),
      Integer.toHexString(hashCode()));

    Bundle extras = intent.getExtras();
    Folio folio = getFolioFromExtras(extras);
    // The activity is recreated with the new intent when the intent names a different folio object
    // or asks for a reset. A side-loaded folio is read anew each time, so it never matches the
    // current one.
    boolean isResetActivity = extras != null && extras.getBoolean(EXTRA_FOLIO_RESETACTIVITY);

    if ( (folio != null && folio != _viewModel.getCurrentFolio()) || isResetActivity) {
      setIntent(intent);
      recreate();
    }
  }

  /**
   * Shows an error toast and closes the activity.
   * 
   * @param throwable The error
   */
  private void postParseError(Throwable throwable) {
    // runOnUiThread allows this to be called from any thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        DpsLog.toast(FOLIO_VIEW, getString(R.string.error_article));
        FolioActivity.this.finish();
      }
    });
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    DpsLog.d(
      DpsLogCategory.ACTIVITY,
      "%s@%s - onConfigurationChanged()",
      this.getClass().getSimpleName(),
      Integer.toHexString(hashCode()));

    super.onConfigurationChanged(newConfig);

    // A configuration change that leaves the displayed orientation out of date rebuilds the
    // activity.
    if (shouldRecreate()) {
      recreateActivity();
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean ret = false;
    // The hardware menu key opens or closes the table of contents instead of the options menu.
    if (keyCode == KeyEvent.KEYCODE_MENU ) {
      toggleToc();
      ret = true; 
    } else {
      ret = super.onKeyDown(keyCode, event);
    }
    return ret;
  }

  
  /**
   * The table of contents is the left drawer of the content view. The HUD is hidden in either
   * case.
   */
  private void toggleToc() {
    if (_contentView != null) {
      if (_contentView.isDrawerOpen(Gravity.LEFT)) {
        _contentView.closeDrawer(Gravity.LEFT);
      }
      else {
        _contentView.openDrawer(Gravity.LEFT);
      }
    }
    _hudController.hideHud();
  }

  private void showAboutDialog() {
    Folio folio = _viewModel.getCurrentFolio();
    if (folio != null) {
      String message = "Folio ID: " + folio.getLocalStorageId() + "\n";
      
      int focusIndex =  folio.getScrollPosition().getFocusIndex();
      Article article = folio.getArticles().get(focusIndex);

      message += "Article ID: " + article.getLocalStorageId();

      // The dialog is attached to the application's current activity, which need not be this one.
      Activity currentActivity = MainApplication.getCurrentActivity();
      if (currentActivity != null) {
        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity).setMessage(message)
          .setPositiveButton(R.string.alert_dialog_ok, null);
        builder.show();
      }
      else {
        DpsLog.e(ACTIVITY, "Cannot show about dialog because the currentActivity is null");
      }
    }
  }

  private boolean isDisplayedFolioOrientationMatchDeviceOrientation() {
    Orientation currentDisplayedFolioOrientation = _viewModel.getCurrentOrientation();
    Orientation currentDeviceOrientation = _deviceUtils.getCurrentOrientation();
    
    return (currentDeviceOrientation == currentDisplayedFolioOrientation);
  }
  
  /**
   * Rebuilds only when the keyguard is off, the screen is on, and the device orientation differs
   * from the one the view was laid out for. This avoids rebuilding behind the lock screen.
   */
  private boolean shouldRecreate() {
    boolean shouldRecreate = false;

    PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
    shouldRecreate = !isActivityPaused() 
                     && pm.isScreenOn()
                     && !isDisplayedFolioOrientationMatchDeviceOrientation();   
    return shouldRecreate;
  }

  /**
   * recreate() is posted with a delay of 1 instead of being called directly, so it runs after the
   * current callback returns.
   */
  private void recreateActivity() {
    //delay the recreate() process                
    _threadUtils.postOnUiThread(new Runnable() {
      @Override
      public void run() {
        recreate();
      }

    }, 1L, false);
  }

  /**
   * "Paused" here means the keyguard restricts input; it is not the activity's lifecycle state.
   */
  private boolean isActivityPaused() {
    KeyguardManager keyguardManager = (KeyguardManager)MainApplication.getAppContext()
      .getSystemService(Context.KEYGUARD_SERVICE);

    return keyguardManager.inKeyguardRestrictedInputMode();
  }
}
