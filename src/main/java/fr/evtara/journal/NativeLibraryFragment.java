/*
 * Shows the library as a grid of folio covers and drives library updates, sign-in, subscription
 * and the options menu around it. The constructor pulls its collaborators from the application
 * graph and retains the instance. onCreate subscribes handlers to the library model, network and
 * authentication signals, and onDestroy removes those same four handlers. onCreateView builds the
 * grid, onStart attaches a preview caching strategy to it, onStop detaches that strategy and frees
 * preview and bitmap memory, and onResume starts a library update. Long operations run on the
 * model, and one-shot handlers on their signals show and hide the progress bar, refresh the menu
 * through workaroundMenuPrerendering, and trigger follow-up updates.
 */
package fr.evtara.journal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.SearchView;

import com.adobe.widget.ProgressBar;
import com.google.common.base.Strings;

import fr.evtara.journal.analytics.TrackerServiceUtils;
import fr.evtara.journal.auth.AuthenticationProvider;
import fr.evtara.journal.auth.ISignInHandler;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.parser.OverlayType;
import fr.evtara.journal.image.BitmapFactory;
import fr.evtara.journal.library.CoverAdapter;
import fr.evtara.journal.library.CoverGridView;
import fr.evtara.journal.library.LibraryInfoView;
import fr.evtara.journal.library.PreviewCachingStrategy;
import fr.evtara.journal.library.PreviewCachingStrategyFactory;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.library.model.LibraryViewModel;
import fr.evtara.journal.library.operation.LibraryUpdate;
import fr.evtara.journal.library.operation.Operation;
import fr.evtara.journal.library.operation.OperationState;
import fr.evtara.journal.library.operation.SignIn;
import fr.evtara.journal.library.operation.SignOut;
import fr.evtara.journal.library.operation.Subscribe;
import fr.evtara.journal.library.operation.exceptions.DistributionException;
import fr.evtara.journal.library.operation.exceptions.PurchasingException;
import fr.evtara.journal.library.preview.FolioPreviewProvider;
import fr.evtara.journal.library.settings.SettingsActivity;
import fr.evtara.journal.model.PropertyChange;
import fr.evtara.journal.placeholder.SdcardBrowserActivity;
import fr.evtara.journal.purchasing.PurchasingService;
import fr.evtara.journal.purchasing.PurchasingServiceFactory;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.utils.AlertUtils;
import fr.evtara.journal.utils.DeviceUtils;
import fr.evtara.journal.utils.ExternalIntentHandler;
import fr.evtara.journal.utils.NetworkUtils;
import fr.evtara.journal.utils.PdfUtils;
import fr.evtara.journal.utils.PreferencesService;
import fr.evtara.journal.utils.UriUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * Implements ISignInHandler through signIn, which starts the model's sign-in operation and updates
 * the library once that operation completes.
 */
public class NativeLibraryFragment extends Fragment implements ISignInHandler {
	/**
	 * Keys read through _settingsService. An empty or missing default-subscription value removes
	 * the subscribe menu item.
	 */
	private static final String SETTINGS_AMAZON_DEFAULT_SUBSCRIPTION = "Marketplace/Amazon/DefaultSubscription";
	private static final String SETTINGS_PRIVACY_POLICY_URL = "PrivacyPolicyUrl";
	private static final String SETTINGS_INTEGRATOR_ID = "IntegratorId";
	private static final String SETTINGS_ACCOUNT_ID = "AccountId";
	private static final String SETTINGS_ANALYTICS_SHOW_OPTIN_DIALOG = "Analytics/ShowOptInDialog";
	/**
	 * Link tags from the info view are compared against TAG_AUTH_CODE_SIGNIN, which evaluates to
	 * "acv:signIn". Any other tag is opened as a URI.
	 */
	private static final String TAG_AUTH_CODE_PREFIX = "acv";
	private static final String TAG_AUTH_CODE_NAMESPACE = TAG_AUTH_CODE_PREFIX + ":";
	private static final String TAG_AUTH_CODE_SIGNIN = TAG_AUTH_CODE_NAMESPACE + "signIn";

	/**
	 * The constructor fills these from the application graph. They are package-private so the
	 * injection adapter can assign them directly.
	 */
	@Inject
	PreviewCachingStrategyFactory _cachingStrategyFactory;
	@Inject
	LibraryModel _libraryModel;
	@Inject
	LibraryViewModel _libraryViewModel;
	@Inject
	ExternalIntentHandler _externalIntentHandler;
	@Inject
	DeviceUtils _deviceUtils;
	@Inject
	SettingsService _settingsService;
	@Inject
	PurchasingServiceFactory _purchasingServiceFactory;
	@Inject
	PreferencesService _preferencesService;
	@Inject
	FolioPreviewProvider _previewProvider;
	@Inject
	AuthenticationProvider _authenticationProvider;
	@Inject
	BackgroundExecutor _executor;
	@Inject
	NetworkUtils _networkUtils;
	@Inject
	BitmapFactory _bitmapFactory;
	@Inject
	ThreadUtils _threadUtils;
	@Inject
	TrackerServiceUtils _trackerServiceUtils;
	@Inject
	AlertUtils _alertUtils;

	/**
	 * Because the instance is retained, onCreate and onDestroy bracket its whole life. Each
	 * handler added here has a matching remove in onDestroy.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		_libraryModel.getChangedSignal().add(_libraryChangeHandler);

		_networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
		
		_authenticationProvider.getAuthenticationChangedSignal().add(_authChangeHandler);
		
		_libraryModel.getChangedSignal().add(_subscribedChangeHandler);
	}

	/**
	 * Removes the same four handlers that onCreate added, one for one.
	 */
	public void onDestroy() {
		super.onDestroy();
		_libraryModel.getChangedSignal().remove(_libraryChangeHandler);
		
		_networkUtils.getNetworkChangedSignal().remove(_networkChangeHandler);
		
		_authenticationProvider.getAuthenticationChangedSignal().remove(_authChangeHandler);
		
		_libraryModel.getChangedSignal().remove(_subscribedChangeHandler);
	}

	public NativeLibraryFragment() {
		MainApplication.getApplication().getApplicationGraph().inject(this);
		this.setRetainInstance(true);
		_folioFilterOn = false;
	}

	private ProgressBar _progressBar;
	private CoverGridView _gridView;
	private LibraryInfoView _libraryInfoView;
	private PreviewCachingStrategy _cachingStrategy = null;
	/**
	 * Starts true, is set true again on every onStart, and becomes false only after a
	 * LibraryUpdate completes. While it is true, a network reconnect triggers updateLibrary.
	 */
	private boolean _libraryUpdateNeeded = true;
	/**
	 * Set once onCreateOptionsMenu has run. Until then workaroundMenuPrerendering does nothing,
	 * since there is no menu to invalidate.
	 */
	private boolean _optionsMenuCreated = false;
	private MenuItem _searchItem;
	private SearchView _searchView;

	// if _folioFilterOn is set to true, a search box is displayed in the action bar.
	// the search box filters the folios displayed in the Library by keyword,
	// using getFilter in CoverAdapter.
	private final boolean _folioFilterOn;

	/**
	 * Non-null while the metered-network prompt is pending or shown. This stops a second prompt
	 * from stacking when updateLibrary runs again, for example on resume or on a network change.
	 * Every button clears it, and onStop dismisses and clears it.
	 */
	private AlertDialog _meteredAlertDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The false argument inflates without attaching the view, because the framework attaches
		// the returned view itself.
		View view = inflater.inflate(R.layout.library_screen_grid, container,
				false);

		_progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		_progressBar.setIndeterminate(true);
		_gridView = (CoverGridView) view.findViewById(R.id.folio_grid);

		// The sign-in layout and info view exist only in this viewer mode, so _libraryInfoView
		// stays null otherwise. setupLibraryInfoView checks the same setting before touching it.
		if (_settingsService.isAdobeContentViewer()) {
			inflater.inflate(
					R.layout.library_screen_grid_signin,
					(FrameLayout) view
							.findViewById(R.id.container_library_signin));

			_libraryInfoView = (LibraryInfoView) view
					.findViewById(R.id.libraryInfoView);
			_libraryInfoView.setOnLinkClickListener(_onLinkClickListener);
			setupLibraryInfoView();
		}
		// The adapter is built on the folio list available now, and the refresh is started
		// asynchronously afterwards, so the grid can show before that refresh finishes.
		CoverAdapter adapter = new CoverAdapter(getActivity(), _libraryViewModel, _previewProvider,
					_libraryViewModel.getDisplayableFolios());
		_libraryViewModel.updateDisplayableFoliosAsync();
		_gridView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		_libraryUpdateNeeded = true;
		// A new caching strategy is made on each start and wired as both data-set observer and
		// scroll listener, so it sees adapter changes and scrolling. onStop undoes both and drops
		// it.
		_cachingStrategy = _cachingStrategyFactory.create(_gridView);
		_gridView.getAdapter().registerDataSetObserver(_cachingStrategy);
		_gridView.setOnScrollListener(_cachingStrategy);
	}

	@Override
	public void onResume() {
		super.onResume();
				
		// The analytics prompt shows only when the setting is present and true and no reporting
		// preference has been stored (null); a stored true or false skips it. onStop dismisses the
		// prompt, so it can appear again on a later resume.
		Boolean showOptInDialog = _settingsService.getBoolean(SETTINGS_ANALYTICS_SHOW_OPTIN_DIALOG);
		if ((showOptInDialog != null) && (showOptInDialog == true) && _preferencesService.getBoolean(R.string.analytics_reporting_preference) == null) {	
			_trackerServiceUtils.showEnableUsageTrackerPrompt(getActivity());
		}
		// Each resume runs updateLibrary, which either updates at once or first asks when the
		// library is empty and the network is metered.
		updateLibrary();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Undoes onStart: the observer and scroll listener are detached before the strategy
		// reference is cleared.
		_gridView.getAdapter().unregisterDataSetObserver(_cachingStrategy);
		_gridView.setOnScrollListener(null);
		_cachingStrategy = null;
		// clear the preview cache.
		_previewProvider.stopCachingAndClearMemoryCache();
		// release bitmap resources.
		_bitmapFactory.releaseResources(false);
		// The prompt belongs to this activity; onResume asks again through updateLibrary.
		if (_meteredAlertDialog != null) {
			_meteredAlertDialog.dismiss();
			_meteredAlertDialog = null;
		}
		// So does the usage prompt, which onResume shows again.
		_trackerServiceUtils.dismissEnableUsageTrackerPrompt();
	}

	/* Menu */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_library, menu);

		// Sign-in is removed only when there is no integrator ID but an account ID is set. For
		// example, an empty integrator ID with an account ID present removes it, while both
		// present or both empty keep it.
		if (Strings.isNullOrEmpty(_settingsService.getString(SETTINGS_INTEGRATOR_ID))
				&& !Strings.isNullOrEmpty(_settingsService.getString(SETTINGS_ACCOUNT_ID))) {
			menu.removeItem(R.id.menuSignIn);
		}

		if (Strings
				.isNullOrEmpty(_settingsService.getString(SETTINGS_AMAZON_DEFAULT_SUBSCRIPTION))) {
			menu.removeItem(R.id.menuAmazonSubscribe);
		}

		String privacyPolicyUrl = _settingsService.getString(SETTINGS_PRIVACY_POLICY_URL);
		// The privacy item stays only for a valid URI that is not a file URI. A missing value or a
		// file URI removes it.
		if (!UriUtils.isUriValid(privacyPolicyUrl) || UriUtils.isFileUriValid(privacyPolicyUrl)) {
			menu.removeItem(R.id.menuPrivacyPolicy);
		}

		// These four items from the menu resource are removed in every configuration.
		menu.removeItem(R.id.menuSdcardFiles);
		menu.removeItem(R.id.menuReloadLibrary);
		menu.removeItem(R.id.menuEngraveRenderingDuration);
		menu.removeItem(R.id.menuEnableMuPDF);
		
		if (_folioFilterOn) {
			_searchItem = menu.findItem(R.id.menuSearchFolios);
			setupSearchView();
		} else {
			menu.removeItem(R.id.menuSearchFolios);
		}
		
		// Marks the menu as existing, so later invalidations through workaroundMenuPrerendering
		// take effect.
		_optionsMenuCreated = true;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// findItem returns null for items removed in onCreateOptionsMenu, hence the null checks.
		// The sign-in item's title switches between sign in and sign out according to the model's
		// current state.
		MenuItem signInMenuItem = menu.findItem(R.id.menuSignIn);
		if (signInMenuItem != null) {
			if (_libraryModel.isSignedIn()) {
				signInMenuItem.setTitle(this.getResources().getString(R.string.menu_signout));
			} else {
				signInMenuItem.setTitle(this.getResources().getString(R.string.menu_signin));
			}
		}

		MenuItem subscribeMenuItem = menu.findItem(R.id.menuAmazonSubscribe);
		if (subscribeMenuItem != null) {
			// The subscribe item is hidden while a subscription is active. A change of
			// isCurrentlySubscribed invalidates the menu, so this check runs again.
			if (_libraryModel.isCurrentlySubscribed()) {
				subscribeMenuItem.setVisible(false);
			} else {
				subscribeMenuItem.setVisible(true);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The same item signs out when signed in and opens authentication otherwise, matching the
		// title set in onPrepareOptionsMenu.
		if (item.getItemId() == R.id.menuSignIn) {
			if (_libraryModel.isSignedIn()) {
				_libraryModel.signOut();
			} else {
				showAuthentication();
			}
		} else if (item.getItemId() == R.id.menuAmazonSubscribe) {
			showSubscription();
		} else if (item.getItemId() == R.id.menuPrivacyPolicy) {
			Uri uri = Uri.parse(_settingsService.getString(SETTINGS_PRIVACY_POLICY_URL));
			_externalIntentHandler.handleUriWithAnalytics(uri, null, OverlayType.APPLICATION);
		} else if (item.getItemId() == R.id.menuAbout) {
			showAboutDialog();
		} else if (item.getItemId() == R.id.menuSdcardFiles) {
			startActivityForResult(new Intent(getActivity(), SdcardBrowserActivity.class), 0);
		} else if (item.getItemId() == R.id.menuReloadLibrary) {
			updateLibrary();
		} else if (item.getItemId() == R.id.menuEngraveRenderingDuration) {
			// These two toggles flip static flags of PdfUtils, so they affect the whole process,
			// not only this fragment.
			PdfUtils.engraveRenderedDuration = !PdfUtils.engraveRenderedDuration;
		} else if (item.getItemId() == R.id.menuEnableMuPDF) {
			PdfUtils.enableMuPDF = !PdfUtils.enableMuPDF;
		} else if (item.getItemId() == R.id.menuSettings) {
			Intent intent = new Intent(this.getActivity(), SettingsActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(intent, 0);
		}
		// Every branch falls through to the superclass result instead of returning true itself.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Does nothing when the host activity is not a LibraryActivity.
	 */
	public void showAuthentication() {
		if (getActivity() instanceof LibraryActivity) {
			((LibraryActivity) getActivity()).showAuthentication();
		}
	}

	/**
	 * The purchase runs on the background executor. The activity is captured first, on the calling
	 * thread, because getActivity may return something else or null by the time the task runs.
	 */
	public void showSubscription() {
		final LibraryActivity activity = (LibraryActivity) getActivity();
		_executor.execute(new Runnable() {
			@Override
			public void run()
			{
				try {
					final String productId = _settingsService.getString(SETTINGS_AMAZON_DEFAULT_SUBSCRIPTION);
					PurchasingService purchasingService = _purchasingServiceFactory.getPurchasingService();
					// An ERROR response covers both a cancelled dialog and a failure, and only
					// logs. Any other response continues to subscribe with the same product ID.
					// Exceptions are caught and logged so they do not escape the executor thread.
					PurchasingService.PurchaseResponse response = purchasingService.purchase(activity, productId, "");
					if (response.response == PurchasingService.Response.ERROR) {
						DpsLog.i(DpsLogCategory.PURCHASING, "Subscription dialog cancelled or failed.");
					} else {
						subscribe(productId, response);
					}
				} catch (Exception e) {
					DpsLog.i(DpsLogCategory.PURCHASING, e, "[%s] Something went wrong while purchasing a subscription %s", _settingsService.getString(SETTINGS_AMAZON_DEFAULT_SUBSCRIPTION));
				}
			}
		});
	}

	/**
	 * The message is built from the first-row string, then the marketing version if set, then the
	 * client version in parentheses. If the client version is empty, the viewer's compact version
	 * prefixed with "v" is used instead, and extra info is appended in the special viewer mode.
	 */
	private void showAboutDialog() {
		String aboutMessage = this.getResources().getString(R.string.about_dialog_first_row)
				+ "\n\n";

		String marketingVersion = _deviceUtils.getMarketingVersion();

		if (!Strings.isNullOrEmpty(marketingVersion)) {
			aboutMessage += marketingVersion;
		}

		String clientVersion = _deviceUtils.getClientVersion();
		if (!clientVersion.isEmpty()) {
			aboutMessage += "\n(" + clientVersion + ")";
		} else {
			aboutMessage += "\n(v" + MainApplication.VIEWER_VERSION.toCompactString() + ")";
		}

		if (_settingsService.isAdobeContentViewer()) {
			aboutMessage += "\n\n";
			aboutMessage += getResources().getString(R.string.about_dialog_adobe_info);
		}

		// The dialog is built on the application's current activity rather than on getActivity().
		// When there is no current activity, the method only logs.
		Activity currentActivity = MainApplication.getCurrentActivity();
		if (currentActivity != null) {
			new AlertDialog.Builder(currentActivity).setMessage(aboutMessage)
					.setPositiveButton(R.string.alert_ok, null).show();
		} else {
			DpsLog.e(DpsLogCategory.ACTIVITY,
					"Cannot show about dialog because the currentActivity is null");
		}
	}

	/**
	 * Posts to the UI thread, and a messageId of 0 shows nothing. The activity is captured before
	 * posting, so the dialog uses the activity attached at call time.
	 */
	private void alert(final int messageId) {
		final Activity activity = getActivity();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (messageId != 0) {
					new AlertDialog.Builder(activity).setMessage(messageId)
							.setPositiveButton(R.string.alert_ok, null).show();
				}
			}
		});
	}

	/**
	 * Invalidating the options menu makes onPrepareOptionsMenu run again with the new sign-in or
	 * subscription state. The posted task checks getActivity() because the fragment may be
	 * detached before it runs.
	 */
	private void workaroundMenuPrerendering() {
		if (_optionsMenuCreated) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (getActivity() != null) {
						getActivity().invalidateOptionsMenu();
					}
				}

			});
		}
	}

	private void setupLibraryInfoView() {
		if (_settingsService.isAdobeContentViewer() ) {
			// The info view is hidden once the user is authenticated or the library holds any
			// folio, and shown only for a signed-out, empty library. INVISIBLE keeps its layout
			// space.
			if ( _authenticationProvider.isAuthenticated() || ! _libraryModel.getFolios().isEmpty()) {
				_libraryInfoView.setVisibility(View.INVISIBLE);
			} else {
				_libraryInfoView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * All UI-thread work in this class goes through this one helper, which delegates to
	 * _threadUtils.
	 */
	private void runOnUiThread(Runnable r) {
		_threadUtils.runOnUiThread(r);
	}

	/**
	 * With no folios on a metered network, the update waits for the user's choice unless the
	 * stored preference allows it; in every other case it starts at once. For example, 0 folios, a
	 * metered network and an unset preference (read as false) show the prompt, while 3 folios or
	 * an unmetered network update directly.
	 */
	private void updateLibrary() {
		Boolean allowMetered = _preferencesService.getBoolean(R.string.wifi_only_preference);
		if (allowMetered == null)  allowMetered = false;
		
		if (_libraryModel.getFolios().size() == 0 && _networkUtils.isNetworkMetered() && !allowMetered) {
			if (_meteredAlertDialog == null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(R.string.metered_library_pull_alert_title);
						builder.setMessage(R.string.metered_library_pull_alert_message);
						// Not cancelable, so every dismissal goes through a button or onStop, which
						// clear _meteredAlertDialog. Dismissing otherwise would leave the field set
						// and block future prompts.
						builder.setCancelable(false);
						// "Once" updates this time only and leaves the preference unset, so the
						// next empty, metered start asks again.
						builder.setPositiveButton(R.string.alert_once,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										_libraryModel.update();
										_meteredAlertDialog = null;
										dialog.dismiss();
									}
								});
						builder.setNeutralButton(R.string.alert_always,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// "Always" stores true under the preference read at the
										// top of updateLibrary, so later calls skip the prompt and
										// update directly.
										_preferencesService.setBoolean(R.string.wifi_only_preference,
												true);
										_libraryModel.update();
										_meteredAlertDialog = null;
										dialog.dismiss();
									}
								});
						builder.setNegativeButton(R.string.alert_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// "Cancel" starts no update. The prompt can return on the
										// next resume, or on a reconnect while
										// _libraryUpdateNeeded is true.
										_meteredAlertDialog = null;
										dialog.dismiss();
									}
								});

						// show returns the dialog, which is kept so onStop can dismiss it.
						_meteredAlertDialog = builder.show();
					};
				});
			}
		} else {
			_libraryModel.update();
		}
	}
	
	/**
	 * Returns early when the item has no SearchView action view, leaving no listeners set.
	 */
	private void setupSearchView() {
		_searchView = (SearchView) _searchItem.getActionView();
		if (null == _searchView) {
			return;
		}

		_searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// The box collapses only when it loses focus while empty. Gaining focus, or losing
				// it with a non-empty query, keeps it open so the filter stays visible.
				if (hasFocus == true) { // user filters something
					return;
				}
				if (!((_searchView.getQuery() == null) || (_searchView.getQuery().length() == 0))) {
					return;
				}
				_searchItem.collapseActionView();
				// Passing false clears the text without submitting it.
				_searchView.setQuery("", false);
			}
		});

		_searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// Every text change re-filters. Returning true marks the event as handled.
				informAdapterToProcessFilter(newText);
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				informAdapterToProcessFilter(query);
				// hide soft keyboard
		        InputMethodManager imm = (InputMethodManager) MainApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(_searchView.getWindowToken(), 0);
				return true;
			}
		});
	}

	/**
	 * The constraint is stored on the view model and also applied to the adapter's filter. If
	 * header or footer views have wrapped the grid's adapter in a HeaderViewListAdapter, it is
	 * unwrapped first; any adapter that is not a CoverAdapter is left unfiltered.
	 */
	private void informAdapterToProcessFilter(String constraint) {
		_libraryViewModel.setFilterConstraint(constraint);
		
		ListAdapter listAdapter = _gridView.getAdapter();
		if (listAdapter instanceof HeaderViewListAdapter) {
			listAdapter = ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
		}
		if (listAdapter instanceof CoverAdapter) {
			((CoverAdapter) listAdapter).getFilter().filter(constraint);
		}
	}

	/**
	 * Reacts only to the currentStateChangingOperation and isCurrentlySubscribed properties and
	 * ignores other changes in the batch.
	 */
	private final Signal.Handler<List<PropertyChange<LibraryModel>>> _libraryChangeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
		public void onDispatch(List<PropertyChange<LibraryModel>> changes) {
			for (PropertyChange<LibraryModel> change : changes) {
				if (change.getPropertyName().equals("currentStateChangingOperation")) {
					final Operation operation = _libraryModel.getCurrentStateChangingOperation();
					// For updates, sign-outs and subscribes, the done handler is attached with
					// addOnce so it fires for this operation only, and the progress bar is shown
					// until that handler hides it. Sign-in is not in this list, so no progress bar
					// is shown for it here.
					if (operation instanceof LibraryUpdate || operation instanceof SignOut
							|| operation instanceof Subscribe) {
						operation.getWorkDoneSignal().addOnce(_libraryOperationDoneHandler);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_progressBar.setVisibility(View.VISIBLE);
							}
						});
					}

					// A subscribe also gets a second one-shot handler on the same work-done
					// signal, which alerts on a purchasing failure.
					if (operation instanceof Subscribe) {
						((Subscribe) operation).getWorkDoneSignal().addOnce(
								_subscribeExceptionHandler);
					}
				}
				if (change.getPropertyName().equals("isCurrentlySubscribed")) {
					workaroundMenuPrerendering();
				}
			}
		};

	};

	private final Signal.Handler<Operation<Void>> _subscribeExceptionHandler = new Signal.Handler<Operation<Void>>() {

		@Override
		public void onDispatch(Operation<Void> operation) {
			Throwable throwable = operation.getThrowable();
			// Only a PurchasingException leads to an alert, using its message ID. Other failures
			// and successes show nothing.
			if (throwable instanceof PurchasingException) {
				alert(((PurchasingException) throwable).getAlertMessageId());
			}
		}
	};

	private final Signal.Handler<NetworkInfo> _networkChangeHandler = new Signal.Handler<NetworkInfo>() {
		public void onDispatch(NetworkInfo networkInfo) {
			// Updates only while an update is still needed, the network reports connected and no
			// state-changing operation is running, so a reconnect during an operation does not
			// start another one.
			if (_libraryUpdateNeeded && networkInfo != null && networkInfo.isConnected()
					&& _libraryModel.getCurrentStateChangingOperation() == null) {
				updateLibrary();
			}
		};

	};

	private final Signal.Handler<Operation<Void>> _libraryOperationDoneHandler = new Signal.Handler<Operation<Void>>() {
		public void onDispatch(Operation<Void> data) {
			// A completed update clears _libraryUpdateNeeded, and a failed one whose
			// DistributionException carries the checked error code signs the user out. For other
			// operation types, only the UI step below runs.
			if (data instanceof LibraryUpdate) {
				if (data.getState() == OperationState.COMPLETED) {
					_libraryUpdateNeeded = false;
				} else {
					Throwable t = data.getThrowable();
					if (t instanceof DistributionException) {
						if (((DistributionException) t).getErrorCode() == ViewerExceptionCode.INVALID_TICKET) {
							_libraryModel.signOut();
						}
					}
				}
			}

			// Runs for every finished operation, whatever its type or state. The progress bar
			// shown at the operation's start is hidden, and the info view is recomputed from the
			// new auth and folio state.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_progressBar.setVisibility(View.INVISIBLE);
					setupLibraryInfoView();
				}
			});
		};
	};

	/**
	 * The boolean is not read: any authentication change refreshes the menu and the visibility of
	 * the info view.
	 */
	private Signal.Handler<Boolean> _authChangeHandler =  new Signal.Handler<Boolean>() {
			public void onDispatch(Boolean authenticated ) {
				workaroundMenuPrerendering();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setupLibraryInfoView();
					}
				});
			}
	};

	/**
	 * Registered alongside _libraryChangeHandler on the same signal, and only refreshes the menu
	 * on subscription changes.
	 */
	private Signal.Handler<List<PropertyChange<LibraryModel>>> _subscribedChangeHandler =  new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
		public void onDispatch(List<PropertyChange<LibraryModel>> changes) {
			for (PropertyChange<LibraryModel> change : changes) {
				if (change.getPropertyName().equals("isCurrentlySubscribed")) {
					workaroundMenuPrerendering();
				}
			}
		};
	};

	/**
	 * Fires through the sign-in's removed signal. Only a COMPLETED state triggers an update; any
	 * other final state does nothing.
	 */
	private Signal.Handler<Operation<Void>> _signInFinishedHandler = new Signal.Handler<Operation<Void>>() {
		public void onDispatch(Operation<Void> signInOperation) {
			if (OperationState.COMPLETED.equals(signInOperation.getState())) {
				updateLibrary();
			}
		};
	};
	
	private Signal.Handler<Operation<Void>> _subscribeFinishedHandler = new Signal.Handler<Operation<Void>>() {
		public void onDispatch(Operation<Void> signInOperation) {
			if (OperationState.COMPLETED.equals(signInOperation.getState())) {
				updateLibrary();
			}
		};
	};
	
	
	/**
	 * Tags other than the sign-in tag are parsed as URIs and opened with an ACTION_VIEW intent.
	 */
	private LibraryInfoView.OnLinkClickListener _onLinkClickListener = new LibraryInfoView.OnLinkClickListener() {
		@Override
		public void onClick(String tag) {
			if ( tag.equals(TAG_AUTH_CODE_SIGNIN)) {
				showAuthentication();
			} else {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tag));
				startActivity(browserIntent);
			}
		}
	};

	/**
	 * A null result from the model is returned unchanged, with no handler attached.
	 */
	@Override
	public SignIn signIn(String username, String password) {
		SignIn signIn = _libraryModel.signIn(username, password);
		if (signIn != null) {
			signIn.getRemovedSignal().addOnce(_signInFinishedHandler);
		}
		return signIn;
	}
	
	/**
	 * If the model returns null instead of a subscribe operation, the method hooks itself onto the
	 * removed signal of the running operation and tries again when that operation is removed. The
	 * retry can repeat as long as other operations keep running. In that case this call returns
	 * null.
	 */
	private Subscribe subscribe(final String productId, final PurchasingService.PurchaseResponse response) {
		Subscribe subscribe = _libraryModel.subscribe(productId, response);
		if (subscribe != null) {
			subscribe.getRemovedSignal().addOnce(_subscribeFinishedHandler);
		} else {
			// another operation is running: retry once it has been removed
			_libraryModel.getCurrentStateChangingOperation().getRemovedSignal().addOnce((Signal.Handler) new Signal.Handler<Operation<Integer>>() {

				@Override
				public void onDispatch(Operation<Integer> data) {
					subscribe(productId, response);
				}
			});
		}
		return subscribe;
	}
}
