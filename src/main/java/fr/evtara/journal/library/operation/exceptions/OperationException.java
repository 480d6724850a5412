package fr.evtara.journal.library.operation.exceptions;

import fr.evtara.journal.ViewerException;
import fr.evtara.journal.ViewerExceptionCode;

/**
 * Exception that is thrown when there is a failure in an {@link Operation}, and
 * we want to properly prop up an exception to the caller of the operation. It
 * will have a descriptive exception message and error code.
 */
public class OperationException extends ViewerException {

  private static final long serialVersionUID = 1L;

  /**
   * Does not override getUserFacingErrorMessage, so the ViewerException behaviour applies.
   */
  public OperationException(ViewerExceptionCode errorCode, String message) {
    super(errorCode, message);
  }
}
