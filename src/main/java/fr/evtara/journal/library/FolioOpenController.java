/*
 * Decides whether a folio may open by itself after download, and starts the folio viewer activity
 * for a folio or a folio directory. The auto-open setting is read lazily from the injected
 * settings service on first use and then cached. Both open paths launch from whichever activity
 * the application reports as current and only log when there is none.
 */
package fr.evtara.journal.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.folioview.FolioActivity;
import fr.evtara.journal.model.Folio;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioOpenController {

    @Inject
    SettingsService _settingsService;

    /**
     * null means the setting has not been read yet; once read, it is kept for the life of this
     * singleton.
     */
    private Boolean _autoOpenConfig = null;


    @Inject
    public FolioOpenController(){};

    public boolean canAutoOpenFolio(Folio folio) {
        if (_autoOpenConfig == null) {
            _autoOpenConfig = _settingsService.getBoolean("AutoOpenFolioAfterDownload");
            // A missing setting comes back as null and is treated as false.
            if (_autoOpenConfig == null) {
                _autoOpenConfig = false;
            }
        }

        // Both the setting and folio.isViewable() must be true; a false setting skips the folio
        // check.
        return _autoOpenConfig && folio.isViewable();
    }

    public void openFolio(Folio folio) {
        Activity originActivity = MainApplication.getCurrentActivity();
        if (originActivity != null) {
            Intent intent = new Intent(originActivity, FolioActivity.class);
            intent.putExtra("folioId", folio.getId());
            // REORDER_TO_FRONT brings an existing FolioActivity forward instead of stacking
            // another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            originActivity.startActivity(intent);
        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
        }
    }

    public void openFolio(File folioDirectory) {
        Activity originActivity = MainApplication.getCurrentActivity();
        if (originActivity != null) {
            Intent intent = new Intent(originActivity, FolioActivity.class);
            // This variant passes the folio location as a file Uri under folio_dir instead of an
            // id under folioId.
            intent.putExtra("folio_dir", Uri.fromFile(folioDirectory));
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            originActivity.startActivity(intent);
        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
        }
    }

}
