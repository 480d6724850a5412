/*
 * Performs one-time app and database migrations. upgradeViewer compares the viewer version saved
 * in the "UpgradePrefs" preferences with MainApplication.VIEWER_VERSION, queues entitlement work
 * for older versions and then saves the new version. upgradeDatabase applies cumulative SQLite
 * schema changes keyed by the old database version. Both paths look for a
 * "cleanDataOnFirstUpgrade" marker among the "library" assets: with it, the viewer path wipes
 * stored files once and the database path drops the content tables when upgrading from below
 * version 7. File cleanups run as Runnables on the injected BackgroundExecutor, and each records a
 * done flag in "UpgradePrefs" only after it finishes.
 */
package fr.evtara.journal.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.entitlement.EntitlementService;
import fr.evtara.journal.utils.FileUtils;
import fr.evtara.journal.utils.SharedPreferencesFactory;
import fr.evtara.journal.utils.Version;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class helps upgrading the Magazine Viewer to the latest version by performing necessary changes if needed.
 */
@Singleton
public class UpgradeHelper {

    /**
     * Package-private so the injection adapter in this package can assign them; they stay null
     * until injectMembers runs, and both runnables read them only when executed.
     */
    @Inject SharedPreferencesFactory _sharedPreferencesFactory;
    @Inject EntitlementService _entitlementService;
    @Inject FileUtils _fileUtils;
    @Inject BackgroundExecutor _backgroundExecutor;

    /**
     * Runs on the background executor: deletes the three legacy dot-folders under the app's
     * external files directory when each exists as a directory, then marks the cleanup done so
     * cleanUpLegacyViewerFoliosIfNeeded stops queuing it.
     */
    protected Runnable _cleanUpLegacyFolios = new Runnable() {
        @Override
        public void run() {
            final SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
            File externalFiles = MainApplication.getAppContext().getExternalFilesDir(null);

            final String[] legacyFolders = new String[]{".library", ".previews", ".temp"};
            for (int i = 0; i < legacyFolders.length; i++) {
                final String folderName = legacyFolders[i];
                File folder = _fileUtils.createFile(externalFiles, folderName);
                if (folder.exists() && folder.isDirectory()) {
                    _fileUtils.recursiveDelete(folder, null);
                }
            }

            //done!
            SharedPreferences.Editor editor = prefs.edit();
            // apply writes asynchronously; the flag is written only after every folder has been
            // handled, so a run cut short before this point is queued again on the next check.
            editor.putBoolean("cleanUpLegacyFoliosDone", true);
            editor.apply();
        }
    };

    /**
     * Removes everything under the external files directory and the cache directory, not just
     * particular folders, then sets its own done flag; it is queued only when the marker asset
     * exists.
     */
    protected Runnable _cleanUpAbrilFolios = new Runnable() {
        @Override
        public void run() {
            final SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
            File externalFiles = MainApplication.getAppContext().getExternalFilesDir(null);
            File cache = MainApplication.getAppContext().getCacheDir();
            _fileUtils.recursiveDelete(externalFiles, null);
            _fileUtils.recursiveDelete(cache, null);

            //done!
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("cleanUpAbrilFoliosDone", true);
            editor.apply();
        }
    };

    /**
     * Run the set of upgrade instruction when switching to a higher version of the viewer.
     */
    public void upgradeViewer() {
        final Version newVersion = MainApplication.VIEWER_VERSION;
        final Version oldVersion = getOldVersion();

        // Queued before the version check, so it is considered on every call, including when the
        // version is unchanged, until its flag is stored.
        cleanUpLegacyViewerFoliosIfNeeded();

        boolean cleanDataOnFirstUpgrade = false;
        try {
            // The marker is a file name inside the packaged "library" assets folder; if listing
            // fails the exception is ignored and the flag stays false.
            cleanDataOnFirstUpgrade = Arrays.asList(
                    MainApplication.getAppContext().getAssets().list("library")).contains("cleanDataOnFirstUpgrade");
        } catch (IOException e) {
        }
        if (cleanDataOnFirstUpgrade) {
            cleanUpAbrilFoliosIfNeeded();
        }
        // Returning here skips the entitlement steps and the version write; the cleanups above
        // have already been queued.
        if (oldVersion.equals(newVersion)) return;

        //No stored version and no old preferences -> fresh install, just store the current version
        if (oldVersion.equals(new Version(0, 0, 0)) && !oldPreferencesFound()) {
            // A missing stored version reads as 0.0.0; together with no saved entitlement ticket
            // this counts as a fresh install, so no entitlement work is queued.
            setCurrentVersion();
        } else {

            //upgrading from before version 31.3 -> re-register device
            Version upgrade31d3Re = new Version(31, 3);
            // Example: an old version comparing below both 31.3 and 31.4 queues re-registration
            // and then authentication; one at or above 31.3 but below 31.4 queues only
            // authentication.
            if (oldVersion.compareTo(upgrade31d3Re) < 0) _entitlementService.queueReregisterDevice();

            //upgrading from before version 31.4 -> authenticate
            Version upgrade31d4Re = new Version(31, 4);
            if (oldVersion.compareTo(upgrade31d4Re) < 0) _entitlementService.queueAuthenticate();

            // Saving the current version makes later calls stop at the equality check.
            setCurrentVersion();
        }
    }

    /**
     * Run the set of upgrade instructions when switching from a lower version to a higher version of the database.
     */
    public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The blocks are cumulative and run in ascending order: oldVersion 1 runs every block,
        // while oldVersion 4 runs only the <5, <6 and <7 blocks, so a new step belongs after the
        // last one with the next threshold.
        if (oldVersion < 2) {
            //Recreate the table with localStorageId as PK
            if (tableExists(db, "article")) {
                // SQLite's ALTER TABLE cannot add a primary key, so the table is rebuilt; SELECT *
                // copies columns by position, so the old table must have exactly these columns in
                // this order, and duplicate localStorageId values would make the insert fail.
                db.execSQL("CREATE TABLE `article_temp` (`articleScrollPosition` BLOB , `orientations` VARCHAR , `title` VARCHAR , `description` TEXT , `author` VARCHAR , `kicker` VARCHAR , `hasPhoto` SMALLINT , `hasVideo` SMALLINT , `hasAudio` SMALLINT , `hasSlideshow` SMALLINT , `isAdvertisement` SMALLINT , `hideFromToc` SMALLINT , `portraitPages` INTEGER , `landscapePages` INTEGER , `portraitSmoothScrolling` SMALLINT , `landscapeSmoothScrolling` SMALLINT , `targetDimensions` BLOB , `formatVersion` BLOB , `targetViewerVersion` BLOB , `portraitThumbnail` VARCHAR , `landscapeThumbnail` VARCHAR , `tocThumbnail` VARCHAR , `lastUpdated` VARCHAR , `alwaysDisplayOverlays` SMALLINT , `enableZooming` SMALLINT , `collectionData` TEXT , `index` INTEGER , `id` VARCHAR , `folioId` VARCHAR , `section` VARCHAR , `downloadSize` BIGINT , `uncompressedSize` BIGINT , `md5` VARCHAR , `downloadPriority` VARCHAR , `currentServerVersion` INTEGER , `installedVersion` INTEGER , `isInstalled` SMALLINT , `currentStateChangingOperation` VARCHAR , `tempFile` BLOB , `localStorageId` VARCHAR , `localRoot` BLOB , PRIMARY KEY (`localStorageId`) );");
                db.execSQL("INSERT INTO `article_temp` SELECT * FROM `article`;");
                db.execSQL("DROP TABLE `article`;");
                db.execSQL("ALTER TABLE `article_temp` RENAME TO `article`;");
            }

            // same for otherfoliopart
            if (tableExists(db, "otherfoliopart")) {
                // Same rebuild as for article, with the same column-order requirement.
                db.execSQL("CREATE TABLE `otherfoliopart_temp` (`id` VARCHAR , `folioId` VARCHAR , `section` VARCHAR , `downloadSize` BIGINT , `uncompressedSize` BIGINT , `md5` VARCHAR , `downloadPriority` VARCHAR , `currentServerVersion` INTEGER , `installedVersion` INTEGER , `isInstalled` SMALLINT , `currentStateChangingOperation` VARCHAR , `tempFile` BLOB , `localStorageId` VARCHAR , `localRoot` BLOB , PRIMARY KEY (`localStorageId`) );");
                db.execSQL("INSERT INTO `otherfoliopart_temp` SELECT * FROM `otherfoliopart`;");
                db.execSQL("DROP TABLE `otherfoliopart`;");
                db.execSQL("ALTER TABLE `otherfoliopart_temp` RENAME TO `otherfoliopart`;");
            }

            // drop partdownload table
            db.execSQL("DROP TABLE IF EXISTS `partdownload`;");
        }

        // Only adds columns, so existing folio rows keep their data and the new columns start as
        // NULL.
        if (oldVersion < 3) {

            if (tableExists(db, "folio")) {
                //Add columns to store isInstantViewable and storeDescription
                db.execSQL("ALTER TABLE `folio` ADD COLUMN `isInstantViewable` SMALLINT;");
                db.execSQL("ALTER TABLE `folio` ADD COLUMN `storeDescription` TEXT;");
            }
        }

        if (oldVersion < 4) {

            if (tableExists(db, "article")) {
                //add column to store isTrustedContent
                db.execSQL("ALTER TABLE `article` ADD COLUMN `isTrustedContent` SMALLINT;");
            }
            if(tableExists(db,"folio")) {
                //add column to store downloadEntitlementType
                db.execSQL("ALTER TABLE `folio` ADD `downloadEntitlementType` VARCHAR;");
                // After the column is added every row holds NULL; only rows with installedVersion
                // above -1 are filled, getting 'free' when isFree is 1, the row's entitlementType
                // when it is 0, and NULL for any other value because the CASE has no ELSE.
                db.execSQL("UPDATE `folio` SET `downloadEntitlementType` = CASE `isFree` WHEN 1 THEN 'free' WHEN 0 THEN `entitlementType` END WHERE `installedVersion` > -1;");
            }
        }

        if (oldVersion < 5) {

            if (tableExists(db, "folio")) {
                //add the following columns
                db.execSQL("ALTER TABLE `folio` ADD `priceAmountMicros` VARCHAR;");
                db.execSQL("ALTER TABLE `folio` ADD `priceCurrencyCode` VARCHAR;");
            }
        }

        if (oldVersion < 6) {

            if (tableExists(db, "folio")) {
                //add column to store shouldPersist to folio table
                db.execSQL("ALTER TABLE `folio` ADD `shouldPersist` SMALLINT;");
                // Existing rows are all marked to persist, since ADD leaves the new column NULL.
                db.execSQL("UPDATE `folio` SET `shouldPersist` = 1;");

                //add column to store volumeId to folio table
                db.execSQL("ALTER TABLE `folio` ADD `volumeId` VARCHAR;");
                // Folios with installedVersion -1 lose their localRoot; only folios above -1 get
                // volumeId 'internal', while the volumeId columns added to the other tables below
                // stay NULL.
                db.execSQL("UPDATE `folio` SET `localRoot` = NULL WHERE `installedVersion` == -1;");
                db.execSQL("UPDATE `folio` SET `volumeId` = 'internal' WHERE `installedVersion` > -1;");
            }
            if (tableExists(db, "article")) {
                //add column to store shouldPersist to article table
                db.execSQL("ALTER TABLE `article` ADD `shouldPersist` SMALLINT;");
                db.execSQL("UPDATE `article` SET `shouldPersist` = 1;");

                //add column to store volumeId to article table
                db.execSQL("ALTER TABLE `article` ADD `volumeId` VARCHAR;");
            }

            if (tableExists(db, "section")) {
                //add column to store shouldPersist to section table
                db.execSQL("ALTER TABLE `section` ADD `shouldPersist` SMALLINT;");
                db.execSQL("UPDATE `section` SET `shouldPersist` = 1;");

                //add column to store volumeId to section table
                db.execSQL("ALTER TABLE `section` ADD `volumeId` VARCHAR;");
            }

            if (tableExists(db, "otherfoliopart")) {
                //add column to store shouldPersist to otherfoliopart table
                db.execSQL("ALTER TABLE `otherfoliopart` ADD `shouldPersist` SMALLINT;");
                db.execSQL("UPDATE `otherfoliopart` SET `shouldPersist` = 1;");

                //add column to store volumeId to otherfoliopart table
                db.execSQL("ALTER TABLE `otherfoliopart` ADD `volumeId` VARCHAR;");
            }
        }

        // Same marker check as in upgradeViewer; here the result is used only by the <7 block.
        boolean cleanDataOnFirstUpgrade = false;
        try {
            cleanDataOnFirstUpgrade = Arrays.asList(
                    MainApplication.getAppContext().getAssets().list("library")).contains("cleanDataOnFirstUpgrade");
        } catch (IOException e) {
        }

        if (oldVersion < 7) {
            if (cleanDataOnFirstUpgrade) {
                // IF EXISTS keeps each drop from failing when a table was never created; all
                // content tables go, not only those altered above.
                db.execSQL("DROP TABLE IF EXISTS `folio`;");
                db.execSQL("DROP TABLE IF EXISTS `article`;");
                db.execSQL("DROP TABLE IF EXISTS `otherfoliopart`;");
                db.execSQL("DROP TABLE IF EXISTS `section`;");
                db.execSQL("DROP TABLE IF EXISTS `foliodownload`;");
                db.execSQL("DROP TABLE IF EXISTS `sectiondownload`;");
                db.execSQL("DROP TABLE IF EXISTS `folioupdate`;");
                db.execSQL("DROP TABLE IF EXISTS `folioarchive`;");
                db.execSQL("DROP TABLE IF EXISTS `sectionupdate`;");
                db.execSQL("DROP TABLE IF EXISTS `subscription`;");
                db.execSQL("DROP TABLE IF EXISTS `foliopreviewrecord`;");
            }
        }
    }

    private boolean oldPreferencesFound() {
        // A saved entitlement ticket in "EntitlementPrefs" shows an earlier install even when no
        // viewer version was stored.
        return _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE).getString("entitlementTicket", null) != null;
    }

    private Version getOldVersion() {
        final SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
        // The "0.0.0" default is what upgradeViewer compares against Version(0, 0, 0) to detect a
        // missing stored version.
        return Version.fromString(prefs.getString("oldViewerVersion", "0.0.0"));
    }

    private void setCurrentVersion() {
        final SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as the Version's string so getOldVersion can parse it back with
        // Version.fromString.
        editor.putString("oldViewerVersion", MainApplication.VIEWER_VERSION.toString());
        editor.apply();
    }

    private boolean tableExists(SQLiteDatabase db, String tableName) {
        // The name is bound as a parameter; any sqlite_master entry with that name counts, the
        // cursor is closed on both paths, and a null cursor is treated as absent.
        Cursor cursor = db.rawQuery("SELECT `name` FROM `sqlite_master` WHERE `name` = ?;", new String[]{tableName});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    protected void cleanUpLegacyViewerFoliosIfNeeded() {

        //Clean up Legacy Viewer Folios
        final SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
        boolean cleanupLegacyFoliosDone = prefs.getBoolean("cleanUpLegacyFoliosDone", false);
        // The done flag is written only when the runnable finishes, so a call made before then
        // queues the cleanup again.
        if (!cleanupLegacyFoliosDone) _backgroundExecutor.execute(_cleanUpLegacyFolios);

    }

    protected void cleanUpAbrilFoliosIfNeeded() {
        //Clean up Abril folios
        final SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences("UpgradePrefs", Context.MODE_PRIVATE);
        boolean cleanupLegacyFoliosDone = prefs.getBoolean("cleanUpAbrilFoliosDone", false);
        // Same guard pattern, keyed on "cleanUpAbrilFoliosDone", which only the matching runnable
        // sets.
        if (!cleanupLegacyFoliosDone) _backgroundExecutor.execute(_cleanUpAbrilFolios);
    }
}
