/*
 * Purchasing failure that always carries the PURCHASING_EXCEPTION code, plus an optional alert
 * message id for a more detailed user alert.
 */
package fr.evtara.journal.library.operation.exceptions;

import fr.evtara.journal.ViewerException;
import fr.evtara.journal.ViewerExceptionCode;

public class PurchasingException extends ViewerException {

  private static final long serialVersionUID = 1L;

  private final int _alertMessageId;

  public PurchasingException(String message) {
    this(message, 0);
  }

  public PurchasingException(String message, int alertMessageId) {
    // A null message becomes a fixed default text; the one-argument constructor stores 0 as the
    // alert id.
    super(ViewerExceptionCode.PURCHASING_EXCEPTION, message == null ? "Unknown purchasing exception" : message);
    _alertMessageId = alertMessageId;
  }

  /**
   * Optional id of a more detailed user-facing alert that needs to be displayed.
   */
  public int getAlertMessageId() {
    return _alertMessageId;
  }

}
