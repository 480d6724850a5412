/*
 * Reports client-side errors and events to a remote logging endpoint as an HTTP request with query
 * parameters. Callers pass enum values, identifiers and an optional payload, either directly or
 * through LoggingServiceParameterBuilder. logClientEvent flattens these into space-separated
 * key=value strings, and sendClientEventInBackground queues the request on the background
 * executor. sendClientEvent resolves the endpoint from settings, adds device and account
 * parameters, and sends the request with a five-second read timeout, writing the outcome only to
 * the local log. A missing endpoint or a failed request is dropped without retry, and no result
 * reaches the caller.
 */
package fr.evtara.journal.logging;

import android.os.Build;

import com.google.common.base.Strings;

import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.utils.DeviceUtils;
import fr.evtara.journal.utils.HttpUtils;
import fr.evtara.journal.utils.UriUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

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
public class LoggingService
{
	@Inject
	public LoggingService()
	{
	}

	/**
	 * The string each constant carries, not its Java name, is what goes out as the code parameter.
	 */
	public enum ClientEvent
	{
		VIEWER_ISSUELIST_ERROR("ViewerIssueListError"), VIEWER_CATALOG_ERROR("ViewerCatalogError"), VIEWER_MANIFEST_ERROR("ViewerManifestError"), VIEWER_ARTICLE_ERROR("ViewerArticleError"), VIEWER_ENTITLEMENT_REJECTION(
				"ViewerEntitlementRejection"), VIEWER_LIBRARYUPDATE_FAILED("ViewerLibraryUpdateFailed"), VIEWER_FOLIOPURCHASE_ERROR("ViewerFolioPurchaseError"), VIEWER_RECEIPT_ERROR("ViewerReceiptError"), ISSUE_DOWNLOAD_STARTED(
				"IssueDownloadStarted");

		private String _event;

		private ClientEvent(final String reason)
		{
			this._event = reason;
		}

		@Override
		public String toString()
		{
			return _event;
		}
	}

	public enum ClientEventErrorType
	{
		XML_PARSE("xmlParse"), JSON_PARSE("jsonParse"), INCOMPLETE_DOWNLOAD("jsonParse"), ENTITLEMENT("entitlement"), FAILURE_RESPONSE("failureResponse"), MISSING_DATA("missingData"), EXTRACTION("extraction"), VALIDATE(
				"validate"), UNAVAILABLE("unavailable"), UNCATELOGED("uncateloged"), REGISTER_DEVICE("registerDevice");

		private String _type;

		private ClientEventErrorType(final String type)
		{
			this._type = type;
		}

		@Override
		public String toString()
		{
			return _type;
		}
	}

	public enum ClientEventUnderlyingReason
	{
		CANNOT_PARSE_RESPONSE("CannotParseResponse"), REQUEST_FAILED("RequestFailed"), MD5_MISMATCH("MD5Mismatch"), ARTICLE_SIZE_MISMATCH("ArticleSizeMismatch"), CANNOT_OPEN_ARCHIVE("CannotOpenArchive"), ARCHIVE_UNPACKING_FAILED(
				"ArchiveUnpackingFailed"), FILE_SYSTEM_ERROR("AccessFilesystemFailed"), ARTICLE_DOWNLOAD_FAILED("ArticleDownloadFailed"), CANNOT_ADD_RECEIPT("CannotAddReceipt"), PURCHASE_FAILED("PurchaseFailed"), CANNOT_OPEN_PURCHASE_DIALOG(
				"CannotOpenPurchaseDialog"), MISSING_PURCHASE_INFO("MissingPurchaseInfo"), WRONG_USER_SIGNED_IN("WrongUserSignedIn"), USER_NOT_SIGNED_IN("UserNotSignedIn"),

		PUBLISHER_QUOTA_EXCEEDED("PublisherQuotaExceeded"),

		CANNOT_CONTACT_STORE("CannotContactStore"), CANNOT_LOAD_ARTICLE("CannotLoadArticle"), CANNOT_FIND_RECEIPT("CannotFindReceipt"),

		BILLING_SERVICE_FAILURE("BillingServiceFailure"), INVALID_BROKER("InvalidBroker"), ENTITLEMENT_SERVICE_UNAVAILABLE("EntitlementServiceUnavailable"),

		PUBLICATION_CONFIGURATION("PublicationConfiguration"),

		UNKNOWN("unknown"),

		INVALID_PURCHASE("InvalidPurchase");

		private String _reason;

		private ClientEventUnderlyingReason(final String reason)
		{
			_reason = reason;
		}

		@Override
		public String toString()
		{
			return _reason;
		}
	}

	/**
	 * Mutable holder whose non-null fields are appended to the event description as key=value
	 * pairs.
	 */
	public static class ClientEventPayload
	{
		// Http

		/**
		 * Http status code of the response
		 */
		public String httpStatusCode;

		/**
		 * Http status string of the response
		 */
		public String httpStatusString;

		/**
		 * Message when the errors occur
		 */
		public String message;

		/**
		 * Url that leads to the error
		 */
		public String requestUrl;

		public String entitlementTicket;

		/**
		 * Returns a dictionary representation of the payload.
		 * 
		 * @return An hashtable consisting of the properties of this instance mapped to values.
		 */
		public Map<String, String> getPropertiesMap()
		{
			// Null fields are still put here; getKeyValuePairsString drops them later.
			Map<String, String> payloadMap = new HashMap<String, String>();
			payloadMap.put("httpStatusCode", httpStatusCode);
			payloadMap.put("httpStatusString", httpStatusString);
			payloadMap.put("message", message);
			payloadMap.put("requestUrl", requestUrl);
			payloadMap.put("entitlementTicket", entitlementTicket);

			return payloadMap;
		}
	}

	@Inject
	SettingsService _settingsService;

	@Inject
	DeviceUtils _deviceUtils;

	@Inject
	HttpUtils _httpUtils;

	@Inject
	BackgroundExecutor _backgroundExecutor;

	/**
	 * Logs an error.
	 * 
	 * @param event
	 *            Event being logged
	 * @param errorType
	 *            Type of error on the client side
	 * @param reason
	 *            Underlying reason behind failure
	 * @param payload
	 *            Data which varies depending on the cause of the failure
	 */
	public void logClientEvent(final String issueId, final ClientEvent event, final String externalErrorCode, final ClientEventErrorType errorType,
			final String integratorId, final String articleId, final String responseSizeExpected,
			final String responseSizeActual, final ClientEventUnderlyingReason reason, final ClientEventPayload payload)
	{
		// HashMap iteration order decides the order of pairs in the resulting string, so callers
		// can't rely on it.
		Map<String, String> descriptionMap = new HashMap<String, String>();
		descriptionMap.put("articleId", articleId);
		descriptionMap.put("integratorId", integratorId);
		descriptionMap.put("responseSizeActual", responseSizeActual);
		descriptionMap.put("responseSizeExpected", responseSizeExpected);
		descriptionMap.put("underlayingReason", reason == null ? null : reason.toString());

		String descriptionString = getKeyValuePairsString(descriptionMap);
		// Example: articleId "a1" with every other value null gives "articleId=a1", and a payload
		// whose message is "timeout" makes it "articleId=a1 message=timeout". The joining space is
		// added even when one side is empty.
		if (payload != null)
		{
			descriptionString += " " + getKeyValuePairsString(payload.getPropertiesMap());
		}

		logClientEvent(issueId, event, externalErrorCode, errorType, descriptionString);
	}

	/**
	 * The key=value metadata built here goes out as the description parameter, while this method's
	 * own description argument goes out as the data parameter.
	 */
	public void logClientEvent(final String issueId, final ClientEvent event, final String externalErrorCode, final ClientEventErrorType errorType, String description)
	{
		String eventString = event == null ? null : event.toString();

		Map<String, String> metaDataMap = new HashMap<String, String>();
		metaDataMap.put("externalErrorCode", externalErrorCode);

		String eventType = errorType != null ? errorType.toString() : null;
		metaDataMap.put("errorType", eventType);

		sendClientEventInBackground(issueId, eventString, getKeyValuePairsString(metaDataMap), description);
	}

	public LoggingServiceParameterBuilder createLogBuilder()
	{
		return new LoggingServiceParameterBuilder(this);
	}

	/**
	 * Returns at once; the request, its logging and any failure all happen on the executor's
	 * thread.
	 */
	public void sendClientEventInBackground(final String issueId, final String code, final String description, final String data)
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				sendClientEvent(issueId, code, description, data);
			}
		};

		_backgroundExecutor.execute(r);
	}

	/**
	 * Blocks on network I/O, so it belongs off the UI thread; sendClientEventInBackground is the
	 * asynchronous entry point. Nothing is sent when no endpoint is configured.
	 */
	public void sendClientEvent(final String issueId, final String code, final String description, final String data)
	{
		String serviceUrl = getServiceUrl();
		if (Strings.isNullOrEmpty(serviceUrl))
		{
			return;
		}

		HttpURLConnection urlConnection = null;

		// The five default parameters are always sent. The four optional ones below are appended
		// only when they are non-null and non-empty.
		List<NameValuePair> queryParameters = getDefaultQueryParams();

		if (!Strings.isNullOrEmpty(issueId))
		{
			queryParameters.add(new BasicNameValuePair("issueId", issueId));
		}

		if (!Strings.isNullOrEmpty(code))
		{
			queryParameters.add(new BasicNameValuePair("code", code));
		}

		if (!Strings.isNullOrEmpty(description))
		{
			queryParameters.add(new BasicNameValuePair("description", description));
		}

		if (!Strings.isNullOrEmpty(data))
		{
			queryParameters.add(new BasicNameValuePair("data", data));
		}

		try
		{
			String resourceUrl = UriUtils.combinePathParts(serviceUrl, "/logClientEvent");
			urlConnection = _httpUtils.createConnection(resourceUrl, queryParameters);

			// When createConnection yields null, nothing is sent and nothing is logged.
			if (urlConnection != null)
			{
				// Only the read timeout is set here, at 5000 ms; connecting uses whatever timeout
				// createConnection configured.
				urlConnection.setReadTimeout(5000);
				urlConnection.connect();

				if (HttpUtils.isHttpSuccessful(urlConnection.getResponseCode()))
				{
					DpsLog.d(DpsLogCategory.LOGGING, "logClientEvent succeeded: URL=%s", urlConnection.getURL().toString());
				}
				else
				{
					DpsLog.e(DpsLogCategory.LOGGING, "logClientEvent failed with response code: %d for URL=%s", urlConnection.getResponseCode(), urlConnection.getURL().toString());
				}
			}
		}
		catch (IOException e)
		{
			DpsLog.e(DpsLogCategory.LOGGING, e, "Error while logClientEvent");
		}
		finally
		{
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
		}
	}

	protected String getClientVersion()
	{
		return _deviceUtils.getClientVersion();
	}

	protected List<NameValuePair> getDefaultQueryParams()
	{
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("clientId", _deviceUtils.getDeviceName()));
		parameters.add(new BasicNameValuePair("sessionId", _deviceUtils.getDeviceId()));
		parameters.add(new BasicNameValuePair("clientVersion", this.getClientVersion()));
		parameters.add(new BasicNameValuePair("clientOs", Build.VERSION.RELEASE));
		parameters.add(new BasicNameValuePair("accountId", _settingsService.getString("AccountId")));
		return parameters;
	}

	/**
	 * Example: an empty LoggingService endpoint falls back to the FulfillmentOrigin value
	 * unchanged. A value already ending in "loggingservice" is kept, and any other value has
	 * "loggingservice" joined onto it as a path part. sendClientEvent then appends
	 * "/logClientEvent".
	 */
	protected String getServiceUrl()
	{
		String serviceUrl = _settingsService.getString("Endpoints/LoggingService");
		if (Strings.isNullOrEmpty(serviceUrl))
		{
			serviceUrl = _settingsService.getString("Endpoints/FulfillmentOrigin");
		}
		else if (!serviceUrl.endsWith("loggingservice"))
		{
			serviceUrl = UriUtils.combinePathParts(serviceUrl, "loggingservice");
		}

		return serviceUrl;
	}

	/**
	 * Joins non-null entries as key=value with single spaces and trims the trailing space. For
	 * example, entries a=1, b=null, c=2 give "a=1 c=2" in map order, and an empty map or all-null
	 * values give "". Empty strings are not skipped, so key k with value "" gives "k=".
	 */
	protected String getKeyValuePairsString(Map<String, String> keyValuePairs)
	{
		String keyValuePairsString = "";
		for (Map.Entry<String, String> entry : keyValuePairs.entrySet())
		{
			if (entry.getValue() != null)
			{
				keyValuePairsString += String.format("%s=%s", entry.getKey(), entry.getValue()) + " ";
			}
		}

		if (!Strings.isNullOrEmpty(keyValuePairsString))
		{
			keyValuePairsString = keyValuePairsString.substring(0, keyValuePairsString.length() - 1);
		}

		return keyValuePairsString;
	}
}
