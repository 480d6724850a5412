/*
 * Updates an installed section in place: when the operation is active, createQueuesAndProgress
 * sorts each part into already done, removed from the server, replaced by a new copy, or newly
 * queued. Removed and replaced parts go into an orphaned list, replacements and new parts into a
 * new-parts list; persist serializes both into a database column and loadSerializedData restores
 * them once, on first access, resolving each part by id. getSectionBackupInfo exposes both lists,
 * and OtherFolioPart directories are renamed aside before their replacements are created.
 */
package fr.evtara.journal.library.operation;

import android.util.Base64;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.FolioFactory;
import fr.evtara.journal.model.FolioPart;
import fr.evtara.journal.model.OtherFolioPart;
import fr.evtara.journal.model.vo.ArticleInstallationDescriptor;
import fr.evtara.journal.persistence.ModelObjectCache;
import fr.evtara.journal.signal.collection.SignalingMap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@DatabaseTable
public class SectionUpdate extends BaseSectionDownload<SectionUpdate>
{
    @Inject FolioFactory _folioFactory;

    /**
     * Created on the first getDao call and reused by every SectionUpdate instance.
     */
    private static Dao<SectionUpdate, String> _dao = null;

    public static Dao<SectionUpdate, String> getDao() throws SQLException
    {
        if (_dao == null)
            _dao = _persistenceManager.createDao(SectionUpdate.class);
        return _dao;
    }

    /**
     * Base64 text of the orphaned and new part lists, written by persist and decoded by
     * loadSerializedData.
     */
    @DatabaseField(columnName = "serializedUpdatedParts")
    protected String _serializedUpdatedParts;
    /**
     * Turns true on the first load attempt and stays true, so the column is decoded at most once,
     * even when decoding fails.
     */
    private AtomicBoolean _haveLoadedSerializedData = new AtomicBoolean(false);

    /**
     * Both lists are read only through _getOrphanedParts and _getNewParts, which load the
     * persisted data first.
     */
    private ArrayList<FolioPart<?>> _orphanedParts = new ArrayList<FolioPart<?>>();
    private ArrayList<FolioPart<?>> _newParts = new ArrayList<FolioPart<?>>();

    SectionUpdate()
    {
    }

    @Override
    public void postConstruct()
    {
        if (getId() != null)
        {
            try
            {
                ModelObjectCache cache = (ModelObjectCache)getDao().getObjectCache();
                cache.silentPut(SectionUpdate.class, getId(), this);
            }
            catch (SQLException ex)
            {
                DpsLog.e(DpsLogCategory.DATABASE, "The was a problem adding a SectionUpdate to the database cache", ex);
            }
        }

        super.postConstruct();
    }

    @Override
    public void persist() throws SQLException
    {
        // Going through the getters loads earlier persisted lists before their sizes are checked,
        // so a fresh instance still rewrites lists it has not yet read; when both are empty the
        // column keeps its previous value.
        if (_getOrphanedParts().size() > 0 || _getNewParts().size() > 0)
        {
            DpsLog.d(DpsLogCategory.DOWNLOAD, "now persisting SectionDownload w/id: %s and section: %s", getId(), getSection());

            // Index 0 holds the orphaned parts and index 1 the new parts, the order
            // loadSerializedData reads them back in.
            ArrayList<ArrayList<FolioPart<?>>> partListCollections = new ArrayList<ArrayList<FolioPart<?>>>(2);
            partListCollections.add(0, _getOrphanedParts());
            partListCollections.add(1, _getNewParts());
            try
            {
                _serializedUpdatedParts = _persistenceUtils.writeObjectCollectionsForPersistence(partListCollections);
            }
            catch (IOException e)
            {
                // A serialization failure is only logged; super.persist still saves the record
                // with the column's previous value.
                DpsLog.e(DpsLogCategory.DOWNLOAD, e, "There was a problem serializing the FolioPart collections for sectionupdate [%s]", this);
            }
        }
        super.persist();
    }

    /**
     * The returned object holds the same list instances as this update, not copies, so later
     * changes to them show through.
     */
    public SectionBackupInfo getSectionBackupInfo()
    {
        return new SectionBackupInfo(_getOrphanedParts(), _getNewParts());
    }

    @Override
    public Dao<SectionUpdate, String> getInternalDao() throws SQLException
    {
        return SectionUpdate.getDao();
    }
    
    @Override
    protected void createQueuesAndProgress()
    {
        DpsLog.d(DpsLogCategory.DOWNLOAD, "SectionUpdate.createQueuesAndProgress: getState=%s", getState().toString());

        // Only an active update rebuilds the queue from part versions; in any other state the base
        // class builds queues and progress.
        if (getState() != OperationState.ACTIVE)
        {
            super.createQueuesAndProgress();
        }
        else
        {
            // These counters only grow for parts that are installed and need no update, so
            // progress can start partly complete.
            long totalDownloadSize = 0;
            long bytesDownloaded = 0; // set below based on the size of parts already downloaded
            long bytesValidated = 0; // set below based on the size of parts already validated
            long bytesExtracted = 0; // set below based on the size of parts already unarchived

            SignalingMap<String, FolioPart<?>> partsMap = getSection().getPartsMap();

            synchronized (_downloadQueue)
            {
                // For OtherFolioParts the old directory is renamed to "oldname + TEMP_BACKUP"

                ArrayList<FolioPart<?>> arrayOrphanedPart = new ArrayList<FolioPart<?>>();
                ArrayList<FolioPart<?>> arrayNewPartList = new ArrayList<FolioPart<?>>();

                for (FolioPart<?> part : partsMap.values())
                {
                    // A server version of -1 marks a part no longer on the server: it is orphaned
                    // and its size is left out of the total.
                    if (part.getCurrentServerVersion() != -1)
                    {
                        // only add the download size for parts still on the server to the total download size
                        totalDownloadSize += part.getDownloadSize();

                        // Example: parts of 100, 200 and 300 bytes all on the server, the first
                        // installed with no update, give a total of 600 with 100 bytes already
                        // downloaded, validated and extracted.
                        if (part.isInstalled() && !part.canUpdate())
                        {
                            // as we're already installed (and we won't need to download this part again), we'll just set the bytes downloaded,
                            // bytes validated and bytes unarchived here and then avoid adding this part to the download queue below
                            bytesDownloaded += part.getDownloadSize();
                            bytesValidated += part.getDownloadSize();
                            bytesExtracted += part.getDownloadSize();
                        }
                        else if (part.getInstalledVersion() > -1)
                        {
                            // clear out the cached progress information before we wipe out the orphaned part
                            Progress._partProgressMap.remove(part);

                            FolioPart<?> newPart = null;
                            // The replacement is created from the old part's installation
                            // descriptor, as an Article or an OtherFolioPart to match the old
                            // part's type.
                            ArticleInstallationDescriptor newPartDescriptor = part.createArticleInstallationDescriptor(false);

                            if (part instanceof Article)
                            {
                                newPart = _folioFactory.createArticle(newPartDescriptor, _getSection().getFolio());
                            }
                            else if (part instanceof OtherFolioPart)
                            {
                                // Move the old OtherFolioPart's directory aside before creating the new part.
                                backupOtherFolioPartDir(part);
                                newPart = _folioFactory.createOtherFolioPart(newPartDescriptor, _getSection().getFolio());
                            }
                            DpsLog.d(DpsLogCategory.DOWNLOAD, "FolioUpdate.createQueuesAndProgress: replace article, old=%s, new=%s", part.getLocalStorageId(), newPart.getLocalStorageId());

                            // mark the old part as orphaned
                            arrayOrphanedPart.add(part);

                            // add the new part to the download queue
                            arrayNewPartList.add(newPart);

                            continue;
                        }
                        else
                        {
                            // A part never installed is queued as it is, with nothing orphaned.
                            arrayNewPartList.add(part);
                        }

                    }
                    else
                    {
                        arrayOrphanedPart.add(part);
                    }
                }

                // Orphaned parts are marked and persisted one by one; a failed persist is logged
                // and the loop goes on.
                for (FolioPart<?> part : arrayOrphanedPart)
                {
                    part.orphan();

                    try
                    {
                        part.persist();
                    }
                    catch (SQLException ex)
                    {
                        DpsLog.e(DpsLogCategory.DATABASE, ex);
                    }

                    // ensure that the progress data in the static cache doesn't keep a reference to this part
                    Progress._partProgressMap.remove(part);
                }

                // Appended rather than replaced, so orphans loaded from the column by an earlier
                // run are kept.
                _getOrphanedParts().addAll(arrayOrphanedPart);

                for (FolioPart<?> part : arrayNewPartList)
                {
                    // Each new or replacement part is tied to this section and its folio before it
                    // is queued and persisted.
                    part.associateSection(_getSection(), true);
                    part.associateFolio(_getSection().getFolio());

                    // add the part to the download queue unless it is already queued or being downloaded
                    if (!_getDownloadQueue().contains(part) && !_activeDownloads.contains(part))
                    {
                        _getDownloadQueue().add(part);
                    }

                    try
                    {
                        part.persist();
                    }
                    catch (SQLException ex)
                    {
                        DpsLog.e(DpsLogCategory.DATABASE, ex);
                    }

                    // ensure that the progress data in the static cache doesn't keep a reference to this part
                    Progress._partProgressMap.remove(part);
                }

                // As with orphans, new parts are appended to any loaded earlier.
                _getNewParts().addAll(arrayNewPartList);

                // Replacement articles change the folio's articles, so they are re-sorted by index
                // in the order set by the folio's binding direction.
                Collections.sort(_getSection().getFolio().getArticles(), new Folio.ArticleComparatorByIndex(_getSection().getFolio().isRightBinding()));
            }

            // update progress
            Progress progress = new Progress(_getSection(), totalDownloadSize);
            // Seeding the counters makes parts that need no download count as done before any
            // download starts.
            progress._bytesDownloaded = bytesDownloaded;
            progress._bytesValidated = bytesValidated;
            progress._bytesExtracted = bytesExtracted;
            updateProgress(progress);
        }
    }

    /**
     * Unlike SectionDownload, this does not refill the queue, which createQueuesAndProgress has
     * already built; if persist throws, the installed version is not stamped.
     */
    @Override
    protected void preDownloadSection()
    {
        try
        {
            persist();
            _getSection().setInstalledVersion(_key, _getSection().getCurrentServerVersion());
        }
        catch (SQLException ex)
        {
            DpsLog.e(DpsLogCategory.DOWNLOAD, "SQLException in SectionDownload.preDownloadSection, err=%s", ex.toString());
        }
    }

    private ArrayList<FolioPart<?>> _getOrphanedParts()
    {
        loadSerializedData();
        return _orphanedParts;
    }

    private ArrayList<FolioPart<?>> _getNewParts()
    {
        loadSerializedData();
        return _newParts;
    }

    @SuppressWarnings("unchecked")
    private void loadSerializedData()
    {
        synchronized (_haveLoadedSerializedData)
        {
            // getAndSet returns the old value, so only the first caller goes on, and the outer
            // lock makes later callers wait until that load has finished.
            if (_haveLoadedSerializedData.getAndSet(true))
                return;

            try
            {
                synchronized (_orphanedParts)
                {
                    synchronized (_newParts)
                    {
                        // Decoding happens only when the column holds text and both lists are
                        // still empty, so lists already filled in memory are never overwritten.
                        if (null != _serializedUpdatedParts && _serializedUpdatedParts.length() > 0 && _orphanedParts.size() == 0 && _newParts.size() == 0)
                        {
                            byte[] partImageData = Base64.decode(_serializedUpdatedParts, Base64.DEFAULT);

                            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(partImageData);
                            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);

                            final Queryable<FolioPart<?>> queryable = new Queryable<FolioPart<?>>()
                            {
                                @Override
                                public FolioPart<?> queryForId(String id) throws SQLException
                                {
                                    return FolioPart.queryForId(id);
                                }
                            };

                            // Read in the order persist wrote them, orphaned then new, each part
                            // looked up by id through FolioPart.queryForId.
                            _persistenceUtils.readPersistedObjectCollection(objectInputStream, _orphanedParts, queryable);
                            _persistenceUtils.readPersistedObjectCollection(objectInputStream, _newParts, queryable);

                            objectInputStream.close();
                        }
                    }
                }
            }
            catch (SQLException ex)
            {
                // A read failure is logged and leaves whatever was read; since the flag is already
                // set, the load is not retried.
                DpsLog.w(DpsLogCategory.DATABASE, ex, "Unable to read persisted data for sectionupdate [%s]", this);
            }
            catch (IOException e)
            {
                DpsLog.w(DpsLogCategory.DOWNLOAD, e, "Unable to read persisted data for sectionupdate [%s]", this);
            }
        }
    }

    /**
     * Only an OtherFolioPart whose root is an existing directory is moved; other parts and missing
     * roots are left untouched.
     */
    private void backupOtherFolioPartDir(FolioPart<?> part)
    {
        if (part instanceof OtherFolioPart)
        {
            File file = part.getRoot();

            if (file != null)
            {
                try
                {
                    if (file.isDirectory())
                    {
                        // The suffix is appended with no separator, e.g. a root /data/part becomes
                        // /data/partTEMP_BACKUP.
                        File newFile = new File(file.getAbsolutePath() + "TEMP_BACKUP");

                        DpsLog.d(DpsLogCategory.DOWNLOAD, "create new directory for non artilce. old filename=%s, new filename=%s", part.getRoot().getAbsolutePath(), newFile.getAbsolutePath());

                        // The part's root is pointed at the new path only when the rename
                        // succeeds; on failure it is logged and the caller still creates the
                        // replacement.
                        if (file.renameTo(newFile))
                        {
                            ((OtherFolioPart) part).setRoot(_key, newFile);
                        }
                        else
                        {
                            DpsLog.w(DpsLogCategory.DOWNLOAD, "rename part to new file[%s] failed", newFile.getAbsolutePath());
                        }
                    }
                }
                catch (SecurityException ex)
                {
                    DpsLog.w(DpsLogCategory.DOWNLOAD, "rename file [%s] to new file failed because of SecurityException", file.getAbsolutePath());
                }
                catch (NullPointerException ex)
                {
                    DpsLog.w(DpsLogCategory.DOWNLOAD, "rename file [%s] to new file failed because of NullPointerException", file.getAbsolutePath());
                }
            }
        }

    }

    /**
     * Pairs the orphaned parts with the new parts that replace or add to them.
     */
    public static class SectionBackupInfo
    {
        private ArrayList<FolioPart<?>> _orphanedParts;
        private ArrayList<FolioPart<?>> _newParts;

        SectionBackupInfo(ArrayList<FolioPart<?>> orphanedParts, ArrayList<FolioPart<?>> newParts)
        {
            _orphanedParts = orphanedParts;
            _newParts = newParts;
        }

        public ArrayList<FolioPart<?>> getOrphanedParts()
        {
            return _orphanedParts;
        }

        public ArrayList<FolioPart<?>> getNewParts()
        {
            return _newParts;
        }
    }
}
