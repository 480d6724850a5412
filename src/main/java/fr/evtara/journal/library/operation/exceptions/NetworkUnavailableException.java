package fr.evtara.journal.library.operation.exceptions;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.ViewerException;
import fr.evtara.journal.ViewerExceptionCode;

/**
 * This exception is thrown when we hit a network issue preventing us from downloading the {@link Folio}.
 */
public class NetworkUnavailableException extends ViewerException {

  private static final long serialVersionUID = 1L;

  public NetworkUnavailableException() {
    // The code is fixed to NETWORK_UNAVAILABLE and the message is empty.
    super(ViewerExceptionCode.NETWORK_UNAVAILABLE, "");
  }

  /**
   * The user facing error message.
   */
  @Override
  public String getUserFacingErrorMessage() {
    // Same string that SectionDownloadException shows for NETWORK_UNAVAILABLE.
    return MainApplication.getResourceString(R.string.download_error_network_unavailable);
  }
}
