/*
 * Connects the page to the authentication state. getInitJson sends the current state with the
 * service path. onActivate subscribes to authentication-change signals and, when the provider is
 * an EntitlementService, to token-change signals, and each signal pushes a fresh update through
 * sendUpdate. call accepts only "displaySignIn", which opens the sign-in screen on the
 * LibraryActivity. getUpdateJson builds every payload, so initial and later messages share the
 * same shape.
 */
package fr.evtara.journal.jsapi;

import android.app.Activity;

import fr.evtara.journal.LibraryActivity;
import fr.evtara.journal.MainApplication;
import fr.evtara.journal.auth.AuthenticationProvider;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.entitlement.EntitlementService;
import fr.evtara.journal.signal.Signal;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AuthenticationApi extends JsApiService {

    private AuthenticationProvider _authenticationProvider;

    /**
     * Kept in fields, set in onActivate, so the listeners stay referenced after registration.
     */
    private Signal.Handler<Boolean> _authenticationChangedHandler = null;
    private Signal.Handler<String> _tokenChangedHandler = null;


    @Inject
    AuthenticationApi(AuthenticationProvider authenticationProvider) {
        _authenticationProvider = authenticationProvider;
    }


    @Override
    public String getName() {
        return "authenticationService";
    }

    @Override
    public JSONObject onActivate() {
        // Each change in authentication sends isUserAuthenticated together with the current
        // userName and token.
        _authenticationChangedHandler = new Signal.Handler<Boolean>() {
            @Override
            public void onDispatch(Boolean isUserAuthenticated) {
                try {
                    // With a null path, org.json's put removes the key, so these updates carry no
                    // "path", unlike the initial message.
                    sendUpdate(getUpdateJson(null, isUserAuthenticated));
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
            }
        };
        _authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);

        // Token signals exist only on EntitlementService, so other providers get authentication
        // updates but no separate token updates.
        if (_authenticationProvider instanceof EntitlementService) {
            _tokenChangedHandler = new Signal.Handler<String>() {
                @Override
                public void onDispatch(String token) {
                    try {
                        // The dispatched token is ignored; getUpdateJson reads the token again
                        // from the service. Passing a null flag leaves out isUserAuthenticated and
                        // userName.
                        sendUpdate(getTokenUpdateJson(null));
                    } catch (JSONException e) {
                        DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                    }
                }
            };
            ((EntitlementService) _authenticationProvider).getTokenChangedChangedSignal().add(_tokenChangedHandler);
        }

        return super.onActivate();
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject initJson = null;
        try {
            // Example: an authenticated EntitlementService with user "u" and token "t" gives
            // {"path":"authenticationService","update":{"isUserAuthenticated":true,"userName":"u","token":"t"}}.
            initJson = getUpdateJson(getName(), _authenticationProvider.isAuthenticated());
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            initJson = null;
        }

        return initJson;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            String methodName = action.data.getString("method");
            // Any other method name is ignored without a log entry, unlike the other services.
            if (methodName.equals("displaySignIn")) {
                // check if user must authenticate
                if (!_authenticationProvider.isAuthenticated()) {
                    // get current activity
                    final Activity currentActivity = MainApplication.getCurrentActivity();
                    // Sign-in is shown only if the foreground activity is a LibraryActivity;
                    // otherwise the request does nothing.
                    if (currentActivity instanceof LibraryActivity) {
                        // run on UI thread because the call from javascript can be on a different thread
                        currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // call displayAuthentication from activity
                                ((LibraryActivity) currentActivity).showAuthentication();
                            }
                        });
                    }
                }
            }
        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    private JSONObject getTokenUpdateJson(String path) throws JSONException {
        // A null flag keeps the payload down to the token alone.
        return getUpdateJson(path, null);
    }

    /**
     * Token and userName come only from an EntitlementService; for other providers they stay null
     * and are sent as "".
     */
    private JSONObject getUpdateJson(String path, Boolean isAuthenticated) throws JSONException {
        JSONObject init = new JSONObject();
        JSONObject updateInitValues = new JSONObject();

        String token = null;
        String userName = null;
        if (_authenticationProvider instanceof EntitlementService) {
            EntitlementService entitlementService = (EntitlementService) _authenticationProvider;
            token = entitlementService.getToken();
            userName = entitlementService.getUserName();
        }

        init.put("path", path);

        // Send isUserAuthenticated only along with userName
        if(isAuthenticated != null) {
            // Sent only with a non-null flag, so token-only updates do not overwrite the page's
            // authentication state.
            updateInitValues.put("isUserAuthenticated", isAuthenticated);
            updateInitValues.put("userName", userName != null ? userName : "");
        }

        // The token is always present; a missing one becomes "" rather than being dropped.
        updateInitValues.put("token", token != null ? token : "");

        init.put("update", updateInitValues);

        return init;
    }
}
