package fr.evtara.journal.library.operation.exceptions;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.ViewerException;
import fr.evtara.journal.ViewerExceptionCode;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This is the exception that is thrown when not all requested sections could be downloaded.
 * It contains a list of the {@link Throwable} objects that correspond to each section that
 * didn't get downloaded.
 */
public class SectionDownloadException extends ViewerException {

  private static final long serialVersionUID = 1L;

  private final List<Throwable> _throwables;

  /**
   * Constructor.
   * @param message Exception message to print when thrown
   * @param throwables List of throwables that were caught after attempting to download all sections
   */
  public SectionDownloadException(String message, List<Throwable> throwables) {
    // With exactly one throwable, that throwable becomes the cause. With several, none does, and
    // they are printed as "Suppressed" instead. The list must not be null, since size() is called
    // here even though getDominantCauseError accepts null. An empty list gives UNKNOWN_ERROR and
    // no cause.
    super(getDominantCauseError(throwables), message, throwables.size() == 1 ? throwables.iterator().next() : null);
    _throwables = throwables;
  }

  @Override
  public void printStackTrace(PrintStream ps) {
    super.printStackTrace(ps);
    // A single throwable is skipped here because it already prints as the cause.
    if (_throwables.size() > 1) {
      for (Throwable t : _throwables) {
        ps.append("\tSuppressed: ");
        t.printStackTrace(ps);
      }
    }
  }

  @Override
  public void printStackTrace(PrintWriter pw) {
    super.printStackTrace(pw);
    if (_throwables.size() > 1) {
      for (Throwable t : _throwables) {
        pw.append("\tSuppressed: ");
        t.printStackTrace(pw);
      }
    }
  }

  @Override
  public String getUserFacingErrorMessage() {
    String userfacingErrorMessage = null;
    // UNKNOWN_ERROR falls to the default, which shares its string with FULFILLMENT_ERROR.
    switch (getErrorCode()) {
      case NETWORK_UNAVAILABLE:
        userfacingErrorMessage = MainApplication.getResourceString(R.string.download_error_network_unavailable);
        break;
      case INVALID_MD5:
        userfacingErrorMessage = MainApplication.getResourceString(R.string.download_error_invalid_md5);
        break;
      case SD_FILESYSTEM_ERROR:
        // Uses the string that FolioDownloadException uses for EXTERNAL_STORAGE_ERROR.
        userfacingErrorMessage = MainApplication.getResourceString(R.string.download_error_external_storage);
        break;
      case NO_FREE_DISK_SPACE:
        userfacingErrorMessage =
          MainApplication.getResourceString(R.string.download_error_not_enough_space);
        break;
      case FULFILLMENT_ERROR:
        userfacingErrorMessage = MainApplication.getResourceString(R.string.download_error_failed);
        break;
      case ENTITLEMENT_ERROR:
        userfacingErrorMessage =
          MainApplication.getResourceString(R.string.download_error_entitlement);
        break;
      default:
        userfacingErrorMessage = MainApplication.getResourceString(R.string.download_error_failed);
        break;
    }
    return userfacingErrorMessage;
  }

  /**
   * Never returns null. A DistributionException always counts as FULFILLMENT_ERROR, and anything
   * that is neither class counts as UNKNOWN_ERROR.
   */
  private static ViewerExceptionCode getErrorCodeFromThrowable(Throwable throwable) {
    ViewerExceptionCode code = null;
    // Maps a single throwable to the error code it contributes to the dominant cause.
    if (throwable instanceof DistributionException) {
      code = ViewerExceptionCode.FULFILLMENT_ERROR;
    } else if (throwable instanceof PartDownloadException) {
      PartDownloadException pde = (PartDownloadException) throwable;
      switch (pde.getErrorCode()) {
        case NETWORK_UNAVAILABLE:
          code = ViewerExceptionCode.NETWORK_UNAVAILABLE;
          break;
        case INVALID_MD5:
          code = ViewerExceptionCode.INVALID_MD5;
          break;
        case SD_FILESYSTEM_ERROR:
        // Internal filesystem and extraction failures are reported the same way as SD failures.
        case INTERNAL_FILESYSTEM_EXCEPTION:
        case EXTRACTION_EXCEPTION:
          code = ViewerExceptionCode.SD_FILESYSTEM_ERROR;
          break;
        default:
          code = ViewerExceptionCode.UNKNOWN_ERROR;
      }
    } else {
      code = ViewerExceptionCode.UNKNOWN_ERROR;
    }

    return code;
  }

  /**
   * Static because the constructor calls it before super() finishes.
   */
  public static ViewerExceptionCode getDominantCauseError(List<Throwable> throwables) {
    ViewerExceptionCode code = null;

    if (throwables == null || throwables.size() == 0) {
      // Without any throwables, report UNKNOWN_ERROR.
      code = ViewerExceptionCode.UNKNOWN_ERROR;
    } else if (throwables.size() == 1) {
      // A lone throwable keeps its mapped code, so a single INVALID_MD5 survives. In a list,
      // INVALID_MD5 is counted as unknown.
      code = getErrorCodeFromThrowable(throwables.get(0));
    } else {
      int numThrowables = throwables.size();
      // In order to figure out the dominant error code, we take the sources and try to see which error occurs the most.
      // We take the error code and start incrementing the error codes we see.
      Collection<ViewerExceptionCode> codes = new ArrayList<ViewerExceptionCode>();
      for (Throwable t : throwables) {
        // If we find a filesystem error, it overrides everything else.
        if (getErrorCodeFromThrowable(t) == ViewerExceptionCode.SD_FILESYSTEM_ERROR) {
          // Returns at the first filesystem error, so its count does not matter.
          return ViewerExceptionCode.SD_FILESYSTEM_ERROR;
        } else {
          codes.add(getErrorCodeFromThrowable(t));
        }
      }

      int networkUnavailable = 0;
      int fulfillmentFailed = 0;
      int unknownError = 0;
      for (ViewerExceptionCode vec : codes) {
        switch (vec) {
          case NETWORK_UNAVAILABLE:
            networkUnavailable++;
            break;
          case FULFILLMENT_ERROR:
            fulfillmentFailed++;
            break;
          case UNKNOWN_ERROR:
            unknownError++;
            break;
          // INVALID_MD5 lands here when there are several throwables.
          default:
            unknownError++;
            break;
        }
      }

      // 1. If the fail count of an error code is greater than half, we assign that error code.
      //    For example, if we try to download 6 sections, 2 sections fail with FULFILLMENT_ERROR, and 4 fail
      //    with NETWORK_UNAVAILABLE, we fail with NETWORK_UNAVAILABLE.
      // 2. If both network unavailable and fulfillment fail counts reach at least a third,
      //    fail with network unavailable.
      // 3. Otherwise, report an unknown error.
      int halfNum = (int) Math.floor(numThrowables / 2.0);
      // For 7 throwables, halfNum is 3 and thirdNum is 3. Counts of 3 network, 3 fulfillment and 1
      // unknown have no majority, but rule 2 gives NETWORK_UNAVAILABLE. For 6 throwables, a
      // majority needs 4 of one kind.
      int thirdNum = (int) Math.ceil(numThrowables / 3.0);

      // At most one count can exceed half, so these three checks never compete.
      if (networkUnavailable > halfNum) {
        code = ViewerExceptionCode.NETWORK_UNAVAILABLE;
      } else if (unknownError > halfNum) {
        code = ViewerExceptionCode.UNKNOWN_ERROR;
      } else if (fulfillmentFailed > halfNum) {
        code = ViewerExceptionCode.FULFILLMENT_ERROR;
      } else if (networkUnavailable >= thirdNum && fulfillmentFailed >= thirdNum) {
        code = ViewerExceptionCode.NETWORK_UNAVAILABLE;
      } else {
        code = ViewerExceptionCode.UNKNOWN_ERROR;
      }
    }

    return code;
  }

}
