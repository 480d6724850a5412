/*
 * Metadata retrieval failure that always shows the generic download failure string to the user,
 * whatever its error code.
 */
package fr.evtara.journal.library.operation.exceptions;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.ViewerException;
import fr.evtara.journal.ViewerExceptionCode;

/**
 * An exception for when we fail to get metadata.
 */
public class MetadataRetrievalFailedException extends ViewerException {

  private static final long serialVersionUID = 1L;

  public MetadataRetrievalFailedException(ViewerExceptionCode reason) {
    // Passes an empty message; the no-argument constructor uses UNKNOWN_ERROR.
    super(reason, "");
  }

  public MetadataRetrievalFailedException() {
    this(ViewerExceptionCode.UNKNOWN_ERROR);
  }

  /**
   * The user facing error message.
   */
  @Override
  public String getUserFacingErrorMessage() {
    return MainApplication.getResourceString(R.string.download_error_failed);
  }
}
