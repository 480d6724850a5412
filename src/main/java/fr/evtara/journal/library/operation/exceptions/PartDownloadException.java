package fr.evtara.journal.library.operation.exceptions;

import fr.evtara.journal.ViewerException;
import fr.evtara.journal.ViewerExceptionCode;

/**
 * This exception is thrown when downloading a part fails.
 */
public class PartDownloadException extends ViewerException {

  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   * @param code {@link ViewerExceptionCode}
   * @param message Exception message
   */
  public PartDownloadException(ViewerExceptionCode code, String message) {
    // SectionDownloadException reads this code to classify the failure. Network, MD5 and
    // filesystem-like codes carry through; all other codes count as unknown.
    super(code, message);
  }

  /**
   * Constructor.
   * @param code {@link ViewerExceptionCode}
   * @param message Exception message
   * @param cause Cause exception
   */
  public PartDownloadException(ViewerExceptionCode code, String message, Throwable cause) {
    super(code, message, cause);
  }
}
