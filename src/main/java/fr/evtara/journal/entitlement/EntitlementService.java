/*
 * Keeps the device's session with a remote entitlement server and fetches what the user is
 * entitled to. State is a device ticket, an auth token, a user name, a logged-in flag and three
 * queued-action flags. Each is cached in a field, loaded lazily from the EntitlementPrefs
 * preferences and written back only on change. getTicket is the hub: it loads or registers the
 * ticket and then replays queued reregistration, logout and authentication, and most requests
 * start by calling it. Replies are parsed by _xmlParser and their ticket part goes through
 * updateFromTicketResponse.
 */
package fr.evtara.journal.entitlement;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.common.base.Strings;

import fr.evtara.journal.ViewerExceptionCode;
import fr.evtara.journal.auth.AuthenticationProvider;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.entitlement.exceptions.EntitlementException;
import fr.evtara.journal.entitlement.exceptions.EntitlementsRetrievalException;
import fr.evtara.journal.library.model.Marketplace;
import fr.evtara.journal.logging.LoggingService;
import fr.evtara.journal.purchasing.Receipt;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.signal.SignalFactory.SignalImpl;
import fr.evtara.journal.utils.DeviceUtils;
import fr.evtara.journal.utils.HttpUtils;
import fr.evtara.journal.utils.SharedPreferencesFactory;
import fr.evtara.journal.utils.UriUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * This service class checks the online entitlements for the current user. It is
 * responsible for authenticating and registering the device, retrieving a
 * valid ticket, and using that ticket to fetch the list of entitlements.
 *
 */
@Singleton
public class EntitlementService implements AuthenticationProvider {
	/**
	 * Filled by injectMembers only after the constructor returns, so they are null while the
	 * constructor and the task it queues run; neither uses them.
	 */
	@Inject HttpUtils _httpUtils;
	@Inject SettingsService _settingsService;
	@Inject EntitlementXmlParser _xmlParser;
	@Inject DeviceUtils _deviceUtils;
	@Inject DirectEntitlementService _directEntitlementService;
	@Inject LoggingService _loggingService;

	/**
	 * Set from constructor arguments, so usable before field injection.
	 */
	SharedPreferencesFactory _sharedPreferencesFactory;
	SignalFactory _signalFactory;
	BackgroundExecutor _backgroundExecutor;

	/**
	 * The ticket value is used to authenticate requests to the entitlement server.
	 */
	private String _ticket = null;

	/**
	 * A null Boolean means not yet read from preferences; each getter loads the stored value on
	 * first use, defaulting to false, and each setter writes only on a change. The queued flags
	 * persist, so a pending action is retried by getTicket in a later session.
	 */
	private Boolean _logoutQueued = null;
	private Boolean _authenticateQueued = null;
	private Boolean _reregisterQueued = null;
	/**
	 * Seeded from the entitlementLoggedIn preference by the constructor's task or by the first
	 * isAuthenticated call, whichever comes first.
	 */
	private Boolean _isAuthenticated = null;

	/**
	 * Created once in the constructor; dispatched from setAuthenticationValue and setToken.
	 */
	private SignalImpl<Boolean> _authenticationChangedSignal = null;
	private SignalImpl<String> _tokenChangedSignal = null;

	/**
	 * In-memory copies of the entitlementToken and entitlementLoginName preferences; null means
	 * cleared or not yet loaded.
	 */
	private String _token = null;
	private String _userName = null;


	/**
	 * The preference read for the logged-in flag goes to the executor instead of the caller's
	 * thread; if isAuthenticated is called before that task runs, it seeds the value itself.
	 */
	@Inject
	public EntitlementService(final SignalFactory signalFactory, final BackgroundExecutor backgroundExecutor,
							  final SharedPreferencesFactory sharedPreferencesFactory) {
		_sharedPreferencesFactory = sharedPreferencesFactory;
		_signalFactory = signalFactory;
		_backgroundExecutor = backgroundExecutor;

		_authenticationChangedSignal = _signalFactory.createSignal();
		_tokenChangedSignal = _signalFactory.createSignal();

		// Load the stored authentication state on the background executor
		_backgroundExecutor.execute(new Runnable(){
			@Override
			public void run() {
				seedAuthenticationValue();
			}
		});
	}

	/**
	 * Resolves the ticket from memory, then from the entitlementTicket preference, then by
	 * registering the device. Example: on a fresh install both are empty and registerDevice(null)
	 * is called; if it fails it returns null, setTicket(null) throws IllegalArgumentException
	 * because the cache is also null, and the caller gets null.
	 */
	synchronized public String getTicket() {
		if(_ticket == null) {
			SharedPreferences entitlementPrefs =
					_sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE);

			_ticket = entitlementPrefs.getString("entitlementTicket", null);
		}

		if (_ticket == null) {
			try {
				// registerDevice already stores a received ticket through
				// updateFromTicketResponse, so this call finds an equal value and writes nothing;
				// its effect here is to throw on a null result.
				setTicket(registerDevice(null));
			} catch (IllegalArgumentException e) {
				_ticket = null;
			}
		} else if(isReregisterQueued()) {
			// Re-registration sends the current ticket along with the device details. On failure
			// the current ticket is kept and the reregister stays queued for the next call.
			try {
				// A failed registration returns null, which differs from the cached ticket, so
				// setTicket throws and the catch below keeps the old value.
				setTicket(registerDevice(_ticket));
			} catch (IllegalArgumentException e) {
				// keep the current ticket
			}
		}

		if(isLogoutQueued()) {
			// queued a logout but we have an empty ticket, so cancel logout
			if(_ticket != null) {
				// logout clears the queued flag before its own nested getTicket call, so that call
				// does not start another logout; the monitor of this synchronized method is
				// reentrant, so the nesting does not block.
				logout();
			} else {
				setLogoutQueued(false);
			}
		}

		// Authentication waits while a reregistration is pending, which is cleared only once
		// registration returns a ticket.
		if(isAuthenticateQueued() && (!isReregisterQueued())) {
			// queued an authenticate, and we have a valid ticket, try re-auth'ing
			if(isAuthenticated()) {
				try {
					// With the authenticate flag set, the private authenticate sends _ticket
					// directly instead of calling getTicket, which keeps this call from recursing
					// back here. Exceptions are printed and swallowed; the flag is cleared only
					// when that method completes a request without throwing, so a failed attempt
					// is retried on a later getTicket call.
					authenticate(getToken());
				}catch (Exception e){
					e.printStackTrace();
				}
			} else {
				//if queued authenticate but isAuthenticated() = false, then regardless,
				//there's no need to re-authenticate.
				setAuthenticateQueued(false);
			}
		}

		return _ticket;
	}

	/**
	 * Writes and dispatches only when the value differs from the cache; a null cache always counts
	 * as different, so clearing the token writes and dispatches null even when nothing was loaded.
	 */
	private void setToken(String token) {
		if(_token == null || !_token.equals(token)) {
			_token = token;

			SharedPreferences entitlementPrefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = entitlementPrefs.edit();
			// On Android, putString with a null value removes the key; apply updates the in-memory
			// preferences at once and writes to disk asynchronously.
			editor.putString("entitlementToken", token);
			editor.apply();

			_tokenChangedSignal.dispatch(_token);
		}
	}

	/**
	 * Same change check and persistence as setToken, but no signal is dispatched.
	 */
	private void setUserName(String userName) {
		if(_userName == null || !_userName.equals(userName)) {
			_userName = userName;

			SharedPreferences entitlementPrefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = entitlementPrefs.edit();
			editor.putString("entitlementLoginName", userName);
			editor.apply();
		}
	}

	/**
	 * Returns null while not authenticated even if a token is stored, and loads the stored token
	 * on the first authenticated call.
	 */
	public String getToken() {
		if(isAuthenticated()) {
			if (_token == null) {
				SharedPreferences entitlementPrefs =
						_sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE);

				_token = entitlementPrefs.getString("entitlementToken", null);
			}

			return _token;
		} else {
			return null;
		}
	}

	/**
	 * Same rule as getToken: null unless authenticated, lazily loaded from entitlementLoginName.
	 */
	public String getUserName() {
		if(isAuthenticated()) {
			if (_userName == null) {
				SharedPreferences entitlementPrefs =
						_sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE);

				_userName = entitlementPrefs.getString("entitlementLoginName", null);
			}

			return _userName;
		} else {
			return null;
		}
	}

	/**
	 * Posts the receipt to origin/accounts/{AccountId}/issues/{tierKey}/receipt, e.g. AccountId A1
	 * and tierKey t give .../accounts/A1/issues/t/receipt. A success reply updates ticket and
	 * login state; any other status goes to throwReceiptRegistrationError. A parse failure is
	 * logged and reported as a rejection event rather than rethrown, while IOException propagates
	 * after the connection is closed.
	 */
	public void registerReceipt(String tierKey, Receipt receipt)
			throws EntitlementException, IOException {

		HttpURLConnection urlConnection = null;

		List<NameValuePair> ticketPair = new ArrayList<NameValuePair>();
		List<NameValuePair> receiptPair = new ArrayList<NameValuePair>();

		ticketPair.add(new BasicNameValuePair("ticket", getTicket()));
		receiptPair.add(new BasicNameValuePair("receipt", receipt.toString()));

		try {
			try {
				String endPoint = UriUtils.combinePathParts(
						_settingsService.getString("Endpoints/EntitlementOrigin"), "/accounts/");
				String requestUrl = endPoint + _settingsService.getString("AccountId") + "/issues/" + tierKey + "/receipt";

				// createConnection may return null, in which case nothing is sent and the method
				// returns normally.
				urlConnection = _httpUtils.createConnection(requestUrl, ticketPair, receiptPair, "POST");

				if (urlConnection != null) {
					urlConnection.connect();

					if (HttpUtils
							.isHttpSuccessful(urlConnection.getResponseCode())) {
						updateFromTicketResponse(_xmlParser.parseTicketResponse(urlConnection.getInputStream()));
					} else {
						_xmlParser.throwReceiptRegistrationError(urlConnection.getErrorStream());
					}
				}
			} catch (EntitlementParserException e) {
				DpsLog.e(DpsLogCategory.ENTITLEMENT, e);

				LoggingService.ClientEventPayload payload = new LoggingService.ClientEventPayload();
				payload.message = e.getMessage();
				// Calls getTicket again, which can itself trigger registration or queued actions
				// while the error is being reported.
				payload.entitlementTicket = getTicket();
				_loggingService.createLogBuilder()
						.setClientEvent(LoggingService.ClientEvent.VIEWER_ENTITLEMENT_REJECTION)
						.setClientEventErrorType(LoggingService.ClientEventErrorType.XML_PARSE)
						.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_PARSE_RESPONSE)
						.setPayload(payload)
						.send();
			}
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * Same flow as registerReceipt but posts to origin/accounts/{AccountId}/receipt, and a parse
	 * failure is only logged, with no client event.
	 */
	public void registerSubscriptionReceipt(Receipt receipt) throws EntitlementException, IOException {
		HttpURLConnection urlConnection = null;

		List<NameValuePair> ticketPair = new ArrayList<NameValuePair>();
		List<NameValuePair> receiptPair = new ArrayList<NameValuePair>();

		ticketPair.add(new BasicNameValuePair("ticket", getTicket()));
		receiptPair.add(new BasicNameValuePair("receipt", receipt.toString()));
		try {
			try {
				String endPoint = UriUtils.combinePathParts(_settingsService.getString("Endpoints/EntitlementOrigin"),
						"/accounts/");
				String requestUrl = endPoint + _settingsService.getString("AccountId") + "/receipt";
				urlConnection = _httpUtils.createConnection(requestUrl, ticketPair, receiptPair, "POST");

				if (urlConnection != null) {
					urlConnection.connect();
					if (HttpUtils.isHttpSuccessful(urlConnection.getResponseCode())) {
						updateFromTicketResponse(_xmlParser.parseTicketResponse(urlConnection.getInputStream()));
					} else {
						_xmlParser.throwReceiptRegistrationError(urlConnection.getErrorStream());
					}
				}
			} catch (EntitlementParserException e) {
				DpsLog.e(DpsLogCategory.ENTITLEMENT, e);
			}
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	public List<Entitlement> getEntitlements() throws EntitlementException {
		return _getEntitlements(new ArrayList<String>());  // get ALL entitlements
	}

	public List<Entitlement> getEntitlements(List<String> productIds) throws EntitlementException {
		// An empty list returns an empty result without any request, so callers wanting everything
		// must use the no-argument overload.
		return productIds.isEmpty() ? new ArrayList<Entitlement>() : _getEntitlements(productIds);
	}

	@Override
	public boolean isAuthenticated() {
		// Seeds synchronously if the constructor's task has not run yet, so the unboxing below
		// never sees null.
		if(_isAuthenticated == null) {
			seedAuthenticationValue();
		}
		return _isAuthenticated;
	}

	@Override
	public Signal<Boolean> getAuthenticationChangedSignal() {
		return _authenticationChangedSignal;
	}

	/**
	 * Listeners receive the new token, which may be null after logout.
	 */
	public Signal<String> getTokenChangedChangedSignal() {
		return _tokenChangedSignal;
	}

	/**
	 * Local state is cleared before the request, so the app sees the logout at once even offline.
	 * The entry test also admits a queued logout, which is how getTicket retries one after the
	 * local flag is already false.
	 */
	@Override
	public void logout() {
		HttpURLConnection urlConnection = null;

		// Only logout if there is reason to suspect the user has
		// some entitlements for which we need to request an update
		// from the service.
		if (isAuthenticated() || (isLogoutQueued())) {
			setAuthenticationValue(false);
			setToken(null);
			setUserName(null);
			// Cleared before getTicket below so the nested call does not start a second logout.
			setLogoutQueued(false);

			List<NameValuePair> ticketPair = new ArrayList<NameValuePair>();
			ticketPair.add(new BasicNameValuePair("ticket", getTicket()));

			try {
				try {
					String endPoint = UriUtils.combinePathParts(
							_settingsService.getString("Endpoints/EntitlementOrigin"), "/user/logout");
					String requestUrl = endPoint;

					urlConnection = _httpUtils.createConnection(requestUrl, ticketPair, null, "POST");

					if (urlConnection != null) {
						urlConnection.connect();

						if (HttpUtils.isHttpSuccessful(urlConnection.getResponseCode())) {
							updateFromTicketResponse(_xmlParser.parseTicketResponse(urlConnection.getInputStream()));
						} else {
							// Whatever this throws is caught below like any other failure.
							_xmlParser.throwTicketParseError(urlConnection.getErrorStream());
						}
					}
				} catch (Exception e) {
					// Any exception re-queues the logout for a later getTicket call; only the
					// three listed types are logged.
					setLogoutQueued(true);

					if (e instanceof IOException) {
						DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Error while authenticating.");
					} else if (e instanceof EntitlementParserException) {
						DpsLog.e(DpsLogCategory.ENTITLEMENT, e,
								"Error while parsing authentication response.");
					} else if (e instanceof EntitlementException) {
						DpsLog.e(DpsLogCategory.ENTITLEMENT, e,
								"Unsuccessful response from the entitlement server.");
					}
				}
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}
	}

	/**
	 * With no token and either credential empty it throws INVALID_CREDENTIALS. With no token but
	 * both credentials, _directEntitlementService supplies one: e.g. u and p with a success code
	 * and token T store u and T and continue with T. A supplied token skips that step. The result
	 * is the logged-in flag after the private authenticate runs.
	 */
	@Override
	public boolean authenticate(String username, String password, String authToken)
			throws Exception {
		if ((Strings.isNullOrEmpty(authToken)) && ((Strings.isNullOrEmpty(username)) ||
				(Strings.isNullOrEmpty(password))) ) {
			String message = "username or password and token was null or empty";
			DpsLog.e(DpsLogCategory.ENTITLEMENT, message);
			throw new EntitlementException(ViewerExceptionCode.INVALID_CREDENTIALS,
					"Empty username or password with empty token", false);
		} else if(Strings.isNullOrEmpty(authToken)) {
			DirectEntitlementResponse response = _directEntitlementService.getToken(username, password);
			// Both a successful HTTP code and a non-empty token are required; anything else counts
			// as bad credentials.
			if (HttpUtils.isHttpSuccessful(response.httpResponseCode) && !Strings.isNullOrEmpty(response.token)) {
				setUserName(username);
				setToken(response.token);

				authToken = response.token;
			} else {
				String message = "Invalid username and/or password";
				throw new EntitlementException(ViewerExceptionCode.INVALID_CREDENTIALS,
						message, false);
			}
		}

		// The token is stored before the server check, so it stays stored if that check fails,
		// though getToken hides it while not authenticated.
		setToken(authToken);
		authenticate(authToken);

		return isAuthenticated();
	}

	/**
	 * Only sets a persisted flag; the work happens in the next getTicket call.
	 */
	public void queueReregisterDevice() {
		setReregisterQueued(true);
	}

	public void queueAuthenticate() {
		setAuthenticateQueued(true);
	}

	/**
	 * An unchanged value is a no-op; a change to null or empty throws IllegalArgumentException.
	 * Example: with cache abc, setTicket(abc) writes nothing and setTicket of an empty string
	 * throws; with a null cache even setTicket(null) throws.
	 */
	synchronized protected void setTicket(String ticket) {
		if (_ticket == null || !_ticket.equals(ticket)) {
			if (Strings.isNullOrEmpty(ticket)) {
				throw new IllegalArgumentException(
						"Ticket must be non-empty. Ticket passed in was: " + ticket);
			}

			_ticket = ticket;

			SharedPreferences entitlementPrefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs",
					Context.MODE_PRIVATE);
			Editor editor = entitlementPrefs.edit();
			editor.putString("entitlementTicket", _ticket);
			editor.apply();
		}
	}

	/**
	 * Posts store, deviceId, targetDimension and, when re-registering, the current ticket to
	 * origin/ticket. Returns the reply's ticket, already stored with the login flag by
	 * updateFromTicketResponse, or null on a rejected status, a null connection, IOException or a
	 * parse failure; those failures are logged and reported rather than thrown.
	 */
	protected String registerDevice(String ticket) {
		String newTicket = null;

		List<NameValuePair> registerPair = new ArrayList<NameValuePair>();

		// Retrieve the correct store identifier
		String platform;
		Marketplace marketplace = _settingsService.getMarketplace();
		// Any other marketplace, including null, is sent as android.
		if (marketplace == Marketplace.AMAZON) {
			platform = "amazon";
		} else if (marketplace == Marketplace.SAMSUNG) {
			platform = "samsung";
		} else {
			platform = "android";
		}

		registerPair.add(new BasicNameValuePair("store", platform));
		registerPair.add(new BasicNameValuePair("deviceId", _deviceUtils.getDeviceId()));

		String supportedRenditions = _settingsService.getSupportedRenditionsAsServerString();
		if (supportedRenditions != null) {
			registerPair.add(new BasicNameValuePair("targetDimension", supportedRenditions));
		} else {
			registerPair.add(new BasicNameValuePair("targetDimension", "all"));
		}

		if (!Strings.isNullOrEmpty(ticket)) {
			registerPair.add(new BasicNameValuePair("ticket", ticket));
		}

		HttpURLConnection urlConnection = null;
		try {
			String endPoint = UriUtils.combinePathParts(
					_settingsService.getString("Endpoints/EntitlementOrigin"), "/ticket");

			urlConnection = _httpUtils.createConnection(endPoint, registerPair);
			if (urlConnection != null) {
				urlConnection.connect();

				// On a non-success status only the status code is reported, and newTicket stays
				// null.
				if (HttpUtils.isHttpSuccessful(urlConnection.getResponseCode())) {
					TicketResponse ticketResponse = _xmlParser.parseTicketResponse(urlConnection.getInputStream());
					newTicket = updateFromTicketResponse(ticketResponse);
				}
				else {
					// registration request was rejected by the server
					LoggingService.ClientEventPayload payload = new LoggingService.ClientEventPayload();
					payload.httpStatusCode = Integer.toString(urlConnection.getResponseCode());
					_loggingService.createLogBuilder()
							.setClientEvent(LoggingService.ClientEvent.VIEWER_ENTITLEMENT_REJECTION)
							.setClientEventErrorType(LoggingService.ClientEventErrorType.REGISTER_DEVICE)
							.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.REQUEST_FAILED)
							.setPayload(payload)
							.send();
				}
			}
		} catch (IOException e) {
			_loggingService.createLogBuilder()
					.setClientEvent(LoggingService.ClientEvent.VIEWER_ENTITLEMENT_REJECTION)
					.setClientEventErrorType(LoggingService.ClientEventErrorType.REGISTER_DEVICE)
					.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.REQUEST_FAILED)
					.send();

			DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Error while registering the device.");
		} catch (EntitlementParserException e) {
			_loggingService.createLogBuilder()
					.setClientEvent(LoggingService.ClientEvent.VIEWER_ENTITLEMENT_REJECTION)
					.setClientEventErrorType(LoggingService.ClientEventErrorType.REGISTER_DEVICE)
					.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_PARSE_RESPONSE)
					.send();

			DpsLog.e(DpsLogCategory.ENTITLEMENT, e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		// Device has been re-registered so no need to queue it
		if (newTicket != null) {
			setReregisterQueued(false);
		}

		return newTicket;
	}

	/**
	 * Stores the reply's login flag, dispatching only on change. A null ticket keeps the stored
	 * one; an empty one makes setTicket throw IllegalArgumentException to the caller. Returns the
	 * reply's ticket as given, null included.
	 */
	protected String updateFromTicketResponse(TicketResponse ticketResponse) {
		/*
		* If logged out, set logoutQueued to false to prevent on-the-next-getTicket-call from trying to logout again
		* and then update
		*/
		if (!ticketResponse.isLoggedIn) {
			//set logout queued false
			setLogoutQueued(false);
		}
		//update authentication value
		setAuthenticationValue(ticketResponse.isLoggedIn);

		if (ticketResponse.ticket != null) {
			//set ticket, which get stored to pref
			setTicket(ticketResponse.ticket);
		}
		return ticketResponse.ticket;
	}

	/**
	 * Only the first integrator's token is used; a null or empty list, or an empty token, leaves
	 * the current token untouched.
	 */
	protected void updateFromIntegratorDetailsResponse(List<IntegratorDetails> integrators) {
		if (integrators != null && integrators.size() > 0) {
			String authToken = integrators.get(0).authToken;

			if (!Strings.isNullOrEmpty(authToken)) {
				setToken(authToken);
			}
		}
	}

	/**
	 * Overwrites the cache with the stored flag, false if none is stored.
	 */
	private void seedAuthenticationValue() {
		SharedPreferences entitlementPrefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs",
				Context.MODE_PRIVATE);
		//assume false until confirmation from getTicket()
		_isAuthenticated = entitlementPrefs.getBoolean("entitlementLoggedIn", false);
	}

	/**
	 * Compares through isAuthenticated so the first change is measured against the stored value;
	 * on a change it caches, persists, then dispatches.
	 */
	private void setAuthenticationValue(boolean newIsAuthenticated) {
		if(newIsAuthenticated != isAuthenticated()) {
			_isAuthenticated = newIsAuthenticated;

			SharedPreferences entitlementPrefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs",
					Context.MODE_PRIVATE);
			Editor editor = entitlementPrefs.edit();
			editor.putBoolean("entitlementLoggedIn", _isAuthenticated);
			editor.apply();

			_authenticationChangedSignal.dispatch(_isAuthenticated);
		}
	}

	/**
	 * Loads the persisted flag once; later reads use the cached value.
	 */
	private boolean isLogoutQueued() {
		if(_logoutQueued == null) {
			SharedPreferences entitlementPrefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs",
					Context.MODE_PRIVATE);
			_logoutQueued = entitlementPrefs.getBoolean("entitlementLogoutQueued", false);
		}

		return _logoutQueued;
	}

	/**
	 * Writes only on a change, compared through the getter so an unloaded flag is loaded first.
	 */
	private void setLogoutQueued(boolean newLogoutQueuedValue) {
		if(newLogoutQueuedValue != isLogoutQueued()) {
			_logoutQueued = newLogoutQueuedValue;

			SharedPreferences entitlementPrefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs",
					Context.MODE_PRIVATE);
			Editor editor = entitlementPrefs.edit();
			editor.putBoolean("entitlementLogoutQueued", _logoutQueued);
			editor.apply();
		}
	}

	private boolean isAuthenticateQueued() {
		if(_authenticateQueued == null) {
			SharedPreferences entitlementPrefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs",
					Context.MODE_PRIVATE);
			_authenticateQueued = entitlementPrefs.getBoolean("entitlementAuthenticateQueued", false);
		}

		return _authenticateQueued;
	}

	private void setAuthenticateQueued(boolean newAuthenticateQueuedValue) {
		if(newAuthenticateQueuedValue != isAuthenticateQueued()) {
			_authenticateQueued = newAuthenticateQueuedValue;

			SharedPreferences entitlementPrefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs",
					Context.MODE_PRIVATE);
			Editor editor = entitlementPrefs.edit();
			editor.putBoolean("entitlementAuthenticateQueued", _authenticateQueued);
			editor.apply();
		}
	}

	private boolean isReregisterQueued() {
		if(_reregisterQueued == null) {
			SharedPreferences entitlementPrefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs",
					Context.MODE_PRIVATE);
			_reregisterQueued = entitlementPrefs.getBoolean("entitlementReregisterQueued", false);
		}

		return _reregisterQueued;
	}

	/**
	 * Set by queueReregisterDevice and cleared only by registerDevice after it receives a ticket.
	 */
	private void setReregisterQueued(boolean newReregisterQueuedValue) {
		if(newReregisterQueuedValue != isReregisterQueued()) {
			_reregisterQueued = newReregisterQueuedValue;

			SharedPreferences entitlementPrefs = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs",
					Context.MODE_PRIVATE);
			Editor editor = entitlementPrefs.edit();
			editor.putBoolean("entitlementReregisterQueued", _reregisterQueued);
			editor.apply();
		}
	}

	/**
	 * Posts the ticket and product ids to origin/accounts/{AccountId} with an x-api-version
	 * header. On success the reply's ticket part and integrator token are applied before the list
	 * is returned; parse and I/O failures become EntitlementsRetrievalException with
	 * UNKNOWN_ERROR. The result is null if createConnection returns null or the error handler
	 * returns without throwing.
	 */
	private List<Entitlement> _getEntitlements(List<String> productIds)
			throws EntitlementException {
		List<Entitlement> entitlements = null;
		HttpURLConnection connection = null;

		List<NameValuePair> ticketPairs = new ArrayList<NameValuePair>();
		List<NameValuePair> productPairs = new ArrayList<NameValuePair>();

		ticketPairs.add(new BasicNameValuePair("ticket", getTicket()));

		for (String productId : productIds) {
			// Each id becomes its own pair with the same name, e.g. p1 and p2 give two productId
			// pairs.
			productPairs.add(new BasicNameValuePair("productId", productId));
		}

		try {
			try {

				List<Header> extraHeaders = new LinkedList<Header>();
				extraHeaders.add(new BasicHeader("x-api-version", "201402"));

				String endPoint = UriUtils.combinePathParts(
						_settingsService.getString("Endpoints/EntitlementOrigin"), "/accounts/");
				String requestUrl = endPoint + _settingsService.getString("AccountId");

				connection = _httpUtils.createConnection(requestUrl, ticketPairs, productPairs,
						extraHeaders, "POST");

				if (connection != null) {
					connection.connect();

					if (HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
						EntitlementsResponse entitlementsResponse = _xmlParser
								.parseEntitlementsResponse(connection.getInputStream());

						// Ticket state is applied before the integrator token, so login flag and
						// ticket are current when any token change is dispatched.
						updateFromTicketResponse(entitlementsResponse.ticketResponse);
						updateFromIntegratorDetailsResponse(entitlementsResponse.integrators);
						entitlements = entitlementsResponse.entitlements;

						DpsLog.d(DpsLogCategory.ENTITLEMENT, "Got entitlements %s", entitlements);
					} else {
						_xmlParser.throwEntitlementsRetrievalError(connection.getErrorStream());
					}
				}
			} catch (EntitlementParserException e) {
				throw new EntitlementsRetrievalException(
						ViewerExceptionCode.UNKNOWN_ERROR, "unable to parse entitlements response.", e);
			} catch (IOException e) {
				throw new EntitlementsRetrievalException(
						ViewerExceptionCode.UNKNOWN_ERROR, "IOException while trying to connect to communicate with entitlement server.", e);
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return entitlements;
	}

	/**
	 * An empty token is only logged and yields false with no request. While the authenticate flag
	 * is set, _ticket is sent as is, because getTicket would call back into this method while the
	 * flag is still set.
	 */
	private boolean authenticate(String authToken)
			throws Exception {
		boolean result = false;
		if (Strings.isNullOrEmpty(authToken)) {
			String message = "authToken was null or empty";
			DpsLog.e(DpsLogCategory.ENTITLEMENT, message);
		} else {
			List<NameValuePair> ticketPair = new ArrayList<NameValuePair>();
			List<NameValuePair> authPair = new ArrayList<NameValuePair>();
			HttpURLConnection connection = null;

			if (isAuthenticateQueued()) {
				ticketPair.add(new BasicNameValuePair("ticket", _ticket));
			} else {
				ticketPair.add(new BasicNameValuePair("ticket", getTicket()));
			}

			authPair.add(new BasicNameValuePair("authToken", authToken));
			authPair.add(new BasicNameValuePair("appId", _deviceUtils.getApplicationId()));
			authPair.add(new BasicNameValuePair("appVersion", _deviceUtils.getMarketingVersion()));

			try {
				try {
					String endPoint = UriUtils.combinePathParts(
							_settingsService.getString("Endpoints/EntitlementOrigin"), "/integrators/");
					String requestUrl = endPoint + _settingsService.getString("IntegratorId")
							+ "/accounts/" + _settingsService.getString("AccountId")
							+ "/tickets";

					connection = _httpUtils.createConnection(requestUrl, ticketPair, authPair, "POST");
				} catch (Exception e) {
					//We want to catch any exception thrown while creating the connection
					//and only if that successfully finished execution, then do the rest.
					String message = e.getMessage();
					// Failures building the connection are wrapped as EntitlementException with
					// UNKNOWN_ERROR, keeping the cause.
					throw new EntitlementException(ViewerExceptionCode.UNKNOWN_ERROR, message, e, true);
				}
				if (connection != null) {
					try{
						connection.connect();
					}catch (Exception e){
						//wrap any connection failure in an EntitlementException
						String message = e.getMessage();
						throw new EntitlementException(ViewerExceptionCode.UNKNOWN_ERROR, message, e, true);
					}
					// An IOException from getResponseCode is not wrapped and propagates as is.
					if (HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
						TicketResponse ticketResponse = _xmlParser.parseTicketResponse(connection.getInputStream());
						updateFromTicketResponse(ticketResponse);
					} else {
						_xmlParser.throwTicketParseError(connection.getErrorStream());
					}
				}
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}

			// Reached only if nothing was thrown above, so a failed attempt leaves the flag set
			// for another getTicket retry.
			if (isAuthenticateQueued()) {
				setAuthenticateQueued(false);
			}

			// Reflects the login flag the reply just set, or the previous value if no reply was
			// parsed.
			result = isAuthenticated();
		}
		return result;
	}
}
