/*
 * Fetches the viewer-role endpoint map from a remote configuration service over HTTP and returns
 * it with the server's Last-Modified value, so a later call can send that value back as
 * If-Modified-Since. Parsing of the body is handed to ConfigXmlParser. I/O and parse failures are
 * logged rather than thrown and leave the map empty. A success flag is kept on the singleton so
 * callers can query it afterwards.
 */
package fr.evtara.journal.configuration;

import com.google.common.base.Strings;

import fr.evtara.journal.configuration.exceptions.ConfigParserException;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.utils.HttpUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@Singleton
class ConfigService
{
	private HttpUtils _httpUtils;
	private ConfigXmlParser _configParser;
	/**
	 * Set once a response is parsed and never reset, so a later failed or unchanged call still
	 * reports true.
	 */
	private boolean _hasRetrievedEndpoints = false;
	
	@Inject
	public ConfigService(ConfigXmlParser configParser, HttpUtils httpUtils)
	{
		_configParser = configParser;
		_httpUtils = httpUtils;
	}

	/**
	 * @return
	 * 		The viewer role response. Its endpoints stay empty if calling the service failed, the endpoints
	 * 		couldn't be parsed or the data has not changed since the given date.
	 */
	public ViewerRoleResponse getViewerRoleEndpoints(String baseUrl, String accountId, String integratorId, String ifModifiedSinceHttpHeader)
	{
		ViewerRoleResponse response = new ViewerRoleResponse();
		HttpURLConnection httpUrlConnection = null;
		List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
		queryParams.add(new BasicNameValuePair("role", "viewer"));
		
		if (!Strings.isNullOrEmpty(integratorId))
		{
			queryParams.add(new BasicNameValuePair("integratorId", integratorId));
		}
		
		try
		{
			// Builds the request path: base plus accountId 42 gives base/1/accounts/42, and
			// without an account it stays base/1.
			baseUrl += "/1";
			if (!Strings.isNullOrEmpty(accountId))
			{
				baseUrl += "/accounts/" + accountId;
			}
			
			httpUrlConnection = _httpUtils.createConnection(baseUrl, queryParams);
			
			if (null != httpUrlConnection)
			{
				httpUrlConnection.setReadTimeout(5000);
				// When this header is sent and the server replies 304, the not-modified branch
				// below runs and the endpoints stay empty.
				if (!Strings.isNullOrEmpty(ifModifiedSinceHttpHeader)) httpUrlConnection.setRequestProperty("If-Modified-Since", ifModifiedSinceHttpHeader);
				
				httpUrlConnection.connect();
				
				int httpStatus = httpUrlConnection.getResponseCode();
				if (HttpUtils.isHttpSuccessful(httpStatus))
				{
					// Read before parsing, so a parse failure still returns this date alongside an
					// empty map.
					response.lastModifiedDate = httpUrlConnection.getHeaderField("Last-Modified");
					response.endpoints = _configParser.parseViewerRoles(httpUrlConnection.getInputStream());
					_hasRetrievedEndpoints = true;
				}
				else if (HttpURLConnection.HTTP_NOT_MODIFIED == httpStatus)
				{
					DpsLog.i(DpsLogCategory.CONFIG, "Successfully communicated with Config Service, but data has not changed since we last checked.");
				}
			}
		}
		catch (IOException e)
		{
			DpsLog.e(DpsLogCategory.CONFIG, e, "Error while fetching config endpoints.");
		}
		catch (ConfigParserException e)
		{
			DpsLog.e(DpsLogCategory.CONFIG, e, "Error while fetching config endpoints.");
		}
		finally
		{
			// Runs on success and after either caught exception, releasing the connection whenever
			// one was created.
			if (null != httpUrlConnection) httpUrlConnection.disconnect();
		}
		
		return response;
	}
	
	/**
	 * @return
	 * 		True if the call to the Config Service was successful and endpoints were successfully parsed out, false otherwise.
	 */
	public boolean hasRetrievedEndpoints()
	{
		return _hasRetrievedEndpoints;
	}

	class ViewerRoleResponse
	{
		String lastModifiedDate = null;
		/**
		 * Starts empty rather than null, so callers can read it without a null check.
		 */
		Map<String, String> endpoints = new HashMap<String, String>(0);
	}
}
