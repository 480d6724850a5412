package fr.evtara.journal.utils;

import com.google.common.base.Strings;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.net.HttpUrlConnectionFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Provides various utilities for creating HTTP connections and encoding parameters into a form
 * that can be passed to the server.
 */
@Singleton
public class HttpUtils
{

  @Inject HttpUrlConnectionFactory _httpFactory;

  @Inject
  public HttpUtils()
  {
  }

  /**
   * Checks to see if the given HTTP status code can be classified in the success range.
   * @param httpStatusCode the HTTP status code return by the call to create a URL connection.
   * @return <code>true</code> if the given HTTP status code is in the 2xx range.
   */
  public static boolean isHttpSuccessful(int httpStatusCode)
  {
    // This accepts 200 through 299.
    return (httpStatusCode >= HttpURLConnection.HTTP_OK)
        && (httpStatusCode < HttpURLConnection.HTTP_MULT_CHOICE);
  }

  /**
   * Checks to see if the given HTTP status code can be classified as an error.
   * @param httpStatusCode the HTTP status code return by the call to create a URL connection.
   * @return <code>true</code> if the given HTTP status code is a definite client- or server-error.
   */
  public static boolean isHttpError(int httpStatusCode)
  {
    // This accepts 400 through 599: HTTP_INTERNAL_ERROR is 500, so the bound is 600, exclusive.
    return (httpStatusCode >= HttpURLConnection.HTTP_BAD_REQUEST)
        && (httpStatusCode < HttpURLConnection.HTTP_INTERNAL_ERROR + 100);
  }

  public static boolean canSupportRange(int status)
  {
    // Only 206 Partial Content shows that the server honored a Range request.
    return status == HttpURLConnection.HTTP_PARTIAL;
  }

  /**
   * Creates a connection to a certain URL with parameters using a <code>GET</code> request.
   *
   * @param url The base url of the request
   * @param params List of parameters as name-value pairs
   * @param rangeStart Start of range if only a part of the data is needed. <= 0 indicates to
   *                   request all the data.
   * @return An HttpURLConnection pointing to the url with given parameters or null if connection
   *         could not be made
   */
  public HttpURLConnection createConnection(String url, List<NameValuePair> params,
      long rangeStart)
  {
    // useRangeHeader is true, so a Range header is sent even for rangeStart 0, as "bytes=0-", and
    // canSupportRange can then check the response.
    return createConnection(url, params, null, null, null, "GET", rangeStart, true); //$NON-NLS-1$
  }

  /**
   * Creates a connection to a certain URL with parameters using a <code>GET</code> request.
   * @param url The base url of the request
   * @param params List of parameters as name-value pairs
   * @return An HttpURLConnection pointing to the url with given parameters or null if connection
   * could not be made
   */
  public HttpURLConnection createConnection(String url, List<NameValuePair> params)
  {
    // The parameters are passed as form parameters. For GET they are then merged into the URL by
    // the method below.
    return createConnection(url, null, params, "GET"); //$NON-NLS-1$
  }

  /**
   * Creates a connection to a certain URL with parameters using the given request method.
   * @param url The base url of the request
   * @param params The parameters placed in the url (for GET requests and POST url parameters)
   * @param formParams The POST form parameters
   * @param headers The headers to add to the request
   * @param method POST or GET
   * @return An HttpURLConnection pointing to the url with given parameters or null if connection
   * could not be made
   */
  public HttpURLConnection createConnection(String url, List<NameValuePair> params,
      List<NameValuePair> formParams, List<Header> headers, String method)
  {
    return createConnection(url, params, formParams, headers, method, 0L);
  }

  /**
   * Creates a connection to a certain URL with parameters using the given request method.
   * @param url The base url of the request
   * @param params The parameters placed in the url (for GET requests)
   * @param formParams The POST form parameters
   * @param method POST or GET
   * @return An HttpURLConnection pointing to the url with given parameters or null if connection
   * could not be made
   */
  public HttpURLConnection createConnection(String url, List<NameValuePair> params,
      List<NameValuePair> formParams, String method)
  {
    return createConnection(url, params, formParams, method, 0L); //$NON-NLS-1$
  }

  public HttpURLConnection createConnection(String url, List<NameValuePair> params,
      List<NameValuePair> formParams, String method, long rangeStart)
  {
    return createConnection(url, params, formParams, null, method, rangeStart);
  }

  public HttpURLConnection createConnection(String url, List<NameValuePair> params,
      List<NameValuePair> formParams, List<Header> headers, String method, long rangeStart)
  {
    HttpURLConnection connection;

    final String methodPost = "POST"; //$NON-NLS-1$
    // For POST, or when there are no form parameters, the form parameters become the request body;
    // an empty encoding writes no body. For any other method with form parameters, they go into
    // the query string.
    if (method.equals(methodPost) || formParams == null || formParams.isEmpty())
    {
      String encodedForm = encodeUrlParameters(formParams);
      connection = createConnection(url, params, encodedForm, headers, method, rangeStart);
    }
    else
    {
      // merge form and regular parameters into the URL for non-POST methods
      List<NameValuePair> mergedParams = new ArrayList<NameValuePair>();
      // Form parameters come before the regular ones in the query string.
      mergedParams.addAll(formParams);
      if (params != null)
      {
        mergedParams.addAll(params);
      }

      connection = createConnection(url, mergedParams, "", headers, method, rangeStart);
    }

    return connection;
  }

  /**
   * Creates a URL connection.
   *
   * @param url
   *          the URL for which to create the connection
   * @param params
   *          the parameters as a {@link List} of {@link NameValuePair}.
   * @param formEncodedData
   *          the URL encoded form
   * @param headers
   *          the {@link List} of HTTP headers to be added to the request; may be <code>null</code>
   *          if no headers are to be added.
   * @param method
   *          the HTTP request method, which is either a <code>GET</code> or <code>POST</code>
   *          request to be executed.
   * @param rangeStart
   *          start of range if only a part of the data is needed.
   * @return An HttpURLConnection pointing to the url with given parameters or null if connection
   *         could not be made
   */
  public HttpURLConnection createConnection(String url, List<NameValuePair> params,
      String formEncodedData, List<Header> headers, String method, long rangeStart)
  {
    return createConnection(url, params, formEncodedData, headers,
        "application/x-www-form-urlencoded", method, rangeStart); //$NON-NLS-1$
  }

  /**
   * Creates a URL connection.
   *
   * @param url
   *          the URL for which to create the connection
   * @param params
   *          the parameters as a {@link List} of {@link NameValuePair}.
   * @param formEncodedData
   *          the URL encoded form
   * @param headers
   *          the {@link List} of HTTP headers to be added to the request; may be <code>null</code>
   *          if no headers are to be added.
   * @param contentType
   *          the content-type to set this request to; if empty,
   *          <code>application/x-www-form-urlencoded</code> is used
   * @param method
   *          the HTTP request method, which is either a <code>GET</code> or <code>POST</code>
   *          request to be executed.
   * @param rangeStart
   *          start of range if only a part of the data is needed.
   * @return An HttpURLConnection pointing to the url with given parameters or null if connection
   *         could not be made
   */
  public HttpURLConnection createConnection(String url, List<NameValuePair> params, String formEncodedData,
      List<Header> headers, String contentType, String method, long rangeStart)
  {
    return createConnection(url, params, formEncodedData, headers, contentType, method, rangeStart,
        false);
  }

  private HttpURLConnection createConnection(String url, List<NameValuePair> params, String formEncodedData,
      List<Header> headers, String contentType, String method, long rangeStart, boolean useRangeHeader)
  {
    DpsLog.v(DpsLogCategory.NETWORK, "URL connect: %s", url); //$NON-NLS-1$

    String paramsString = encodeUrlParameters(params);
    // "?" is appended only when there are parameters. The URL is expected to carry no query of its
    // own.
    String urlString = url + ((paramsString != null && !paramsString.isEmpty()) ? "?"
        + paramsString : ""); //$NON-NLS-1$ //$NON-NLS-2$

    // The factory may return null, which is then returned unchanged.
    HttpURLConnection connection = _httpFactory.createConnection(urlString);
    if (connection != null)
    {
      OutputStream out = null;
      // The connect timeout is 10 s and the read timeout is 60 s.
      try
      {
        // Set up connection
        connection.setConnectTimeout(10 * 1000 /* milliseconds */);
        connection.setReadTimeout(60 * 1000 /* milliseconds */);
        connection.setRequestMethod(method);

        if (rangeStart > 0 || useRangeHeader)
        {
          // The range is open-ended; for example, rangeStart 500 gives "bytes=500-".
          connection.addRequestProperty("Range", "bytes=" + rangeStart + "-");
        }

        if (headers != null)
        {
          for (Header header : headers)
          {
            // addRequestProperty keeps earlier values with the same name rather than replacing
            // them.
            connection.addRequestProperty(header.getName(), header.getValue());
          }
        }

        // Write request data
        if (!Strings.isNullOrEmpty(formEncodedData))
        {
          if (Strings.isNullOrEmpty(contentType))
          {
            contentType = "application/x-www-form-urlencoded"; //$NON-NLS-1$
          }

          // All request properties must be set before getOutputStream(), which connects. Setting
          // request properties after that throws IllegalStateException.
          connection.setDoOutput(true);
          connection.setRequestProperty("Content-Type", contentType); //$NON-NLS-1$
          // The length and the body both use getBytes() with the default charset, so the two byte
          // counts match.
          connection.setRequestProperty("Content-Length", "" + //$NON-NLS-1$ //$NON-NLS-2$
              Integer.toString(formEncodedData.getBytes().length));
          out = connection.getOutputStream();
          out.write(formEncodedData.getBytes());
          out.flush();
        }
      }
      catch (IOException e)
      {
        // On failure the connection is still returned, not null.
        DpsLog.e(DpsLogCategory.DISTRIBUTION, e);

        if (out != null)
        {
          try
          {
            out.close();
          }
          catch (IOException e1)
          {
            DpsLog.e(DpsLogCategory.DISTRIBUTION, e);
          }
        }
      }
    }

    return connection;
  }

  /**
   * Encodes a list of parameters as a URL encoded string in UTF-8.
   *
   * @param params List of parameter/value pairs
   * @return The encoded text for the parameter list or empty string if the parameters were null
   */
  public String encodeUrlParameters(List<NameValuePair> params)
  {
    // Null params give an empty string, which adds no query and no body.
    return (params != null) ? URLEncodedUtils.format(params, "utf-8") : ""; //$NON-NLS-1$
  }
}
