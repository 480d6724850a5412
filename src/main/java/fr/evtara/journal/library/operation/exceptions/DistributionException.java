package fr.evtara.journal.library.operation.exceptions;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.ViewerException;
import fr.evtara.journal.ViewerExceptionCode;

import java.net.URL;

/**
 * A {@link ViewerException} for a failed fulfillment. It wraps the {@link URL}
 * that was requested as well as the response code of the request.
 */
public class DistributionException extends ViewerException {

  private static final long serialVersionUID = 1L;

  private final URL _url;
  private final int _responseCode;

  /**
   * Constructor.
   * @param code {@link ViewerExceptionCode}
   * @param message Error message
   * @param cause Throwable
   * @param url URL that was requested
   * @param responseCode Response code of the network request
   */
  public DistributionException(ViewerExceptionCode code, String message, Throwable cause, URL url, int responseCode) {
    // The caller supplies any separator. For example, message "Failed. " with code 404 gives
    // "Failed. URL: <url>, ResponseCode: 404". A null url reads "Unknown".
    super(code, message + "URL: " + (url != null ? url.toString() : "Unknown") + ", ResponseCode: " + responseCode, cause);
    _url = url;
    _responseCode = responseCode;
  }

  /**
   * Get the response code of the request.
   * @return the response code
   */
  public int getResponseCode() {
    return _responseCode;
  }

  /**
   * The error message that's user viewable.
   */
  @Override
  public String getUserFacingErrorMessage() {
    String userFacingErrorMessage = null;
    // Only INVALID_TICKET has its own text. Every other code gets the default string, so this
    // method never returns null.
    switch (getErrorCode()) {
      case INVALID_TICKET:
        userFacingErrorMessage = MainApplication.getResourceString(R.string.distribution_error_invalid_ticket);
        break;
      default:
        userFacingErrorMessage = MainApplication.getResourceString(R.string.distribution_error);
        break;
    }

    return userFacingErrorMessage;
  }

}
