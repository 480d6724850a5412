/*
 * Download failure exception that turns its ViewerExceptionCode into a localized user-facing
 * message through MainApplication resource strings.
 */
package fr.evtara.journal.library.operation.exceptions;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.ViewerException;
import fr.evtara.journal.ViewerExceptionCode;

/**
 * This exception is thrown when there is a fatal issue downloading the {@link Folio}.
 */
public class FolioDownloadException extends ViewerException {

  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   * @param errorCode {@link ViewerExceptionCode}
   * @param message Error message
   */
  public FolioDownloadException(ViewerExceptionCode errorCode, String message) {
    // The message goes to ViewerException unchanged; this class has no constructor that takes a
    // cause.
    super(errorCode, message);
  }

  /**
   * The user facing error message.
   */
  @Override
  public String getUserFacingErrorMessage() {
    String userFacingErrorMessage = null;
    // Only the seven listed codes get a message; any other code falls through the switch and the
    // method returns null.
    switch (getErrorCode()) {
      case APP_VERSION_NOT_SUPPORTED:
        userFacingErrorMessage = MainApplication.getResourceString(R.string.download_error_app_version_not_supported);
        break;
      case DOWNLOAD_VERIFICATION_FAILED:
        // DOWNLOAD_VERIFICATION_FAILED shares the generic download failure string that
        // MetadataRetrievalFailedException also returns.
        userFacingErrorMessage = MainApplication.getResourceString(R.string.download_error_failed);
        break;
      case ENTITLEMENT_VERIFICATION_FAILED:
        userFacingErrorMessage = MainApplication.getResourceString(R.string.download_error_entitlement);
        break;
      case NOT_ENOUGH_SPACE_TO_DOWNLOAD:
        userFacingErrorMessage = MainApplication.getResourceString(R.string.download_error_not_enough_space);
        break;
      case SD_FILESYSTEM_ERROR:
        // SD_FILESYSTEM_ERROR and EXTERNAL_STORAGE_ERROR each map to their own string here.
        userFacingErrorMessage = MainApplication.getResourceString(R.string.download_error_sd_filesystem);
        break;
      case EXTERNAL_STORAGE_ERROR:
        userFacingErrorMessage = MainApplication.getResourceString(R.string.download_error_external_storage);
        break;
      case FOLIO_FORMAT_VERSION_NOT_SUPPORTED:
        userFacingErrorMessage = MainApplication.getResourceString(R.string.download_error_folio_format_not_supported);
        break;
    }

    return userFacingErrorMessage;
  }
}
