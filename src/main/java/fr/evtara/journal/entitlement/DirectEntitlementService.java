/*
 * Signs a user in against the direct entitlement server and returns the parsed reply. getToken
 * reads the protocol version and endpoint from SettingsService, builds request parameters from
 * DeviceUtils and, for version 2, an XML body from DirectEntitlementParser, then opens the request
 * through HttpUtils. A successful status hands the body to the parser; any other status is copied
 * into the response and logged. Any connection that was opened is disconnected on every path,
 * including thrown exceptions.
 */
package fr.evtara.journal.entitlement;

import com.google.common.base.Strings;

import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.DeviceUtils;
import fr.evtara.journal.utils.HttpUtils;
import fr.evtara.journal.utils.UriUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

@Singleton
public class DirectEntitlementService
{
    private HttpUtils _httpUtils;
    private SettingsService _settingsService;
    private DeviceUtils _deviceUtils;
    private DirectEntitlementParser _xmlParser;

    @Inject
    public DirectEntitlementService(SignalFactory signalFactory, HttpUtils httpUtils, SettingsService settingsService,
            DeviceUtils deviceUtils, DirectEntitlementParser xmlParser)
    {
        _httpUtils = httpUtils;
        _settingsService = settingsService;
        _deviceUtils = deviceUtils;
        _xmlParser = xmlParser;
    }

    /**
     * Never returns null: empty credentials, a missing endpoint or no connection all yield a
     * default response with code -1. Connection and parser exceptions propagate to the caller.
     */
    public DirectEntitlementResponse getToken(String email, String password) throws Exception
    {
        HttpURLConnection connection = null;
        DirectEntitlementResponse response = new DirectEntitlementResponse();

        // Both credentials must be non-empty; otherwise no request is made and the default
        // response is returned.
        if (!Strings.isNullOrEmpty(email) && !Strings.isNullOrEmpty(password))
        {
            String payload = null;
            String method = "GET";
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            
            // Direct Entitlement Version 1
            //   GET request - uses query string parameters to pass credentials.
            
            // Direct Entitlement Version 2
            //   POST request - uses payload content to pass credentials.
            
            int version = _settingsService.getInteger("Endpoints/DirectEntitlementVersion");
            
            // Version 1 sends the credentials as name/value parameters; version 2 switches to POST
            // with the XML body. Any other value leaves a GET carrying only the device parameters
            // and no credentials.
            if(version == 1)
            {
                parameters.add(new BasicNameValuePair("emailAddress", email));
                parameters.add(new BasicNameValuePair("password", password));
            }
            else if(version == 2)
            {
                method = "POST";
                payload = _xmlParser.createCredentialsPayload(email, password);
            }
            
            // The device identity parameters go on every request, whatever the version, after any
            // credential parameters.
            parameters.add(new BasicNameValuePair("appId", _deviceUtils.getApplicationId()));
            parameters.add(new BasicNameValuePair("appVersion", _deviceUtils.getMarketingVersion()));
            parameters.add(new BasicNameValuePair("uuid", _deviceUtils.getDeviceId()));

            try
            {
                String entitlementEndpoint = _settingsService.getString("Endpoints/DirectEntitlement");

                if (!Strings.isNullOrEmpty(entitlementEndpoint))
                {
                    List<Header> headers = new ArrayList<Header>();
                    headers.add(new BasicHeader("Accept", "application/xml"));

                    // The sign-in path is appended to the configured base endpoint.
                    String directEntitlementUrl = UriUtils.combinePathParts(entitlementEndpoint, "/SignInWithCredentials");

                    // A null connection is only logged below, leaving the default response.
                    connection = _httpUtils.createConnection(directEntitlementUrl, parameters, payload, headers, "application/xml", method, 0L);

                    if (connection != null)
                    {
                        connection.connect();

                        int responseCode = connection.getResponseCode();

                        if (HttpUtils.isHttpSuccessful(responseCode))
                        {
                            // The parser closes the input stream; the connection itself is
                            // released in the finally block.
                            response = _xmlParser.parseSignInResponse(connection.getInputStream());
                        }
                        else
                        {
                            // Only the status is filled in, so token and errorCode stay null for
                            // unsuccessful replies.
                            response.httpResponseCode = responseCode;
                            
                            DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unsuccessful response code [%d] received from direct entitlement server.",
                                    responseCode);
                        }
                    }
                    else
                    {
                        DpsLog.e(DpsLogCategory.ENTITLEMENT, "no connection available for host: %s", entitlementEndpoint);
                    }
                }
                else
                {
                    DpsLog.e(DpsLogCategory.ENTITLEMENT, "direct entitlement endpoint setting is null or empty, so no direct entitlement was attempted.");
                }
            }
            finally
            {
                // Disconnecting here releases the connection even when connect, getResponseCode or
                // parsing throws.
                if (connection != null)
                {
                    connection.disconnect();
                }
            }
            
            // Guards against a null from the parser so callers can always read the fields.
            if(response == null)
            {
                response = new DirectEntitlementResponse();
            }
        }
        else
        {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, "username or password was null or empty");
        }

        return response;
    }
}
