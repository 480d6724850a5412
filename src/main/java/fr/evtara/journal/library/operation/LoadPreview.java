/*
 * Fetches a folio's library preview for one orientation as a background operation and exposes the
 * image's local disc-cache path. postConstruct must run after injection so the base class creates
 * its signals and registers the operation before the folio becomes owner; Operation.run then calls
 * doWork, which fills the path.
 */
package fr.evtara.journal.library.operation;

import android.graphics.Bitmap;
import android.os.Process;

import com.nostra13.universalimageloader.core.ImageLoader;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.distribution.DistributionService;
import fr.evtara.journal.folioview.controller.FolioViewUtils;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.Orientation;

import java.io.File;
import java.io.FileNotFoundException;

import javax.inject.Inject;

public class LoadPreview extends Operation<Void> {

  @Inject
  DistributionService        _distributionService;

  @Inject
  FolioViewUtils             _folioViewUtils;

  @Inject
  LibraryModel               _libraryModel;

  private String             _previewImageURL; // This is not a Web image URL. This
  // is a local file path

  private Folio              _folio;
  private Orientation        _orientation;

  @Inject
  ImageLoader                _imageloader;

  protected LoadPreview(Folio folio, Orientation orientation, int previewsWidth,
      int previewsHeight) {
    // Passes false as the base class's isStateChanging flag.
    super(false);
    this._folio = folio;
    this._orientation = orientation;
    _imageloader = ImageLoader.getInstance();

  }

  @Override
  public void postConstruct() {
    // Base setup comes first, so the signals exist and the operation manager knows this operation
    // before the folio registers it.
    super.postConstruct();
    setOwner(_folio);
  }

  @Override
  protected void doWork() throws Throwable {
    // Download the preview into the disc cache unless it is already there
    String url = _distributionService.getLibraryPreviewURL(_folio, _orientation);
    File imageFile = _imageloader.getDiscCache().get(url);

    // A file already in the cache skips the download entirely.
    if (!imageFile.exists()) {
      DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Load Preview Operation] [%s] Starting download.", Process.myTid(), _folio.getId());
      Bitmap imageBitmap = _imageloader.loadImageSync(url);
      if (imageBitmap == null) {
        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Load Preview Operation] [%s] download failed.", Process.myTid(), _folio.getId());
        // Operation.run's catch-all records this as the throwable and sets the state to FAILED.
        throw new FileNotFoundException(_folio.getId() +" download failed.");
      }else{
        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Load Preview Operation] [%s] download success.", Process.myTid(), _folio.getId());
      }
    }
    _previewImageURL = imageFile.getAbsolutePath();
  }

  /**
   * Stays null until a doWork call finishes without throwing.
   */
  public String getPreviewImagePath() {
    return _previewImageURL;
  }

}
