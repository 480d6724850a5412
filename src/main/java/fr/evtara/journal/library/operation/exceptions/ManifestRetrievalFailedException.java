package fr.evtara.journal.library.operation.exceptions;

import fr.evtara.journal.ViewerExceptionCode;

/**
 * An exception for when we fail to get manifest data.
 */
public class ManifestRetrievalFailedException extends MetadataRetrievalFailedException {

  private static final long serialVersionUID = 1L;

  public ManifestRetrievalFailedException(ViewerExceptionCode reason) {
    super(reason);
  }

  /**
   * Defaults to UNKNOWN_ERROR. The text shown to the user comes from the parent class whatever the
   * code is.
   */
  public ManifestRetrievalFailedException() {
    this(ViewerExceptionCode.UNKNOWN_ERROR);
  }
}
