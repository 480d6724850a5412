package fr.evtara.journal.library.preview;

import android.graphics.Bitmap;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.image.BitmapFactory;
import fr.evtara.journal.image.RefCountedBitmap;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.Orientation;
import fr.evtara.journal.persistence.ApplicationOpenHelper;
import fr.evtara.journal.utils.FileUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;
import fr.evtara.journal.utils.factories.StreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps previews as PNG files in one directory, indexed by FolioPreviewRecord rows: one per folio,
 * orientation and size. A row whose version is not the folio's current preview version is a miss,
 * and caching again replaces its file. Database errors are logged and count as misses.
 */
class DiskPreviewCache implements PreviewCache
{
	private final File _directory;
	private final RecordManager _recordManager;
	private final FileUtils _fileUtils;
	private final StreamFactory _streamFactory;
	private final BitmapFactory _bitmapFactory;
	private final BackgroundExecutor _executor;

	DiskPreviewCache(File directory, RecordManager recordManager, FileUtils fileUtils, StreamFactory streamFactory,
	                 BitmapFactory bitmapFactory, BackgroundExecutor executor)
	{
		_directory = directory;
		_recordManager = recordManager;
		_fileUtils = fileUtils;
		_streamFactory = streamFactory;
		_bitmapFactory = bitmapFactory;
		_executor = executor;
	}

	@Override
	public synchronized RefCountedBitmap getPreview(PreviewDescriptor descriptor)
	{
		FolioPreviewRecord record = getCurrentRecord(descriptor);
		return record == null ? null : _bitmapFactory.decodeFile(record.cachedImageFile.getAbsolutePath());
	}

	@Override
	public synchronized boolean cachePreview(RefCountedBitmap refCountedBitmap, PreviewDescriptor descriptor)
	{
		try {
			FolioPreviewRecord record = _recordManager.getRecord(descriptor);
			if (record == null) {
				record = new FolioPreviewRecord();
				record.folioId = descriptor.folio.getId();
				record.orientation = descriptor.orientation;
				record.width = descriptor.dimensions.width;
				record.height = descriptor.dimensions.height;
			}

			File file = _fileUtils.createTempFile("preview", ".png", _directory);
			OutputStream out = _streamFactory.createFileOutputStream(file, false);
			boolean written;
			try {
				written = refCountedBitmap.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			if (!written) {
				file.delete();
				return false;
			}

			deleteInBackground(record.cachedImageFile);
			record.cachedImageFile = file;
			record.version = getVersion(descriptor);
			_recordManager.save(record);
			return true;
		} catch (IOException | SQLException e) {
			DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "Unable to cache the preview %s on disk.", descriptor);
			return false;
		}
	}

	@Override
	public synchronized boolean isCached(PreviewDescriptor descriptor)
	{
		return getCurrentRecord(descriptor) != null;
	}

	/**
	 * Drops the previews of every folio not in currentFolios.
	 */
	@Override
	public synchronized void trimCache(Collection<Folio> currentFolios) throws InterruptedException
	{
		Set<String> currentIds = new HashSet<String>();
		for (Folio folio : currentFolios) {
			currentIds.add(folio.getId());
		}
		try {
			for (FolioPreviewRecord record : _recordManager.getAllRecords()) {
				if (Thread.interrupted()) {
					throw new InterruptedException();
				}
				if (!currentIds.contains(record.folioId)) {
					_recordManager.delete(record);
					deleteInBackground(record.cachedImageFile);
				}
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "Unable to trim the disk preview cache.");
		}
	}

	/**
	 * The record for the descriptor if it holds the folio's current preview version and its file
	 * exists, else null.
	 */
	private FolioPreviewRecord getCurrentRecord(PreviewDescriptor descriptor)
	{
		try {
			FolioPreviewRecord record = _recordManager.getRecord(descriptor);
			if (record != null && record.version == getVersion(descriptor)
				&& record.cachedImageFile != null && record.cachedImageFile.exists()) {
				return record;
			}
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "Unable to read the disk preview cache.");
		}
		return null;
	}

	private static int getVersion(PreviewDescriptor descriptor)
	{
		return descriptor.orientation == Orientation.PORTRAIT ? descriptor.folio.getPortraitPreviewVersion()
			: descriptor.folio.getLandscapePreviewVersion();
	}

	private void deleteInBackground(final File file)
	{
		if (file != null) {
			_executor.execute(new Runnable() {
				@Override
				public void run() {
					file.delete();
				}
			});
		}
	}

	/**
	 * Reads and writes the FolioPreviewRecord table, which it creates on first use.
	 */
	static class RecordManager
	{
		private final ApplicationOpenHelper _helper;
		private Dao<FolioPreviewRecord, Integer> _dao = null;

		RecordManager(ApplicationOpenHelper helper)
		{
			_helper = helper;
		}

		synchronized Dao<FolioPreviewRecord, Integer> getDao() throws SQLException
		{
			if (_dao == null) {
				TableUtils.createTableIfNotExists(_helper.getConnectionSource(), FolioPreviewRecord.class);
				_dao = _helper.getDao(FolioPreviewRecord.class);
			}
			return _dao;
		}

		FolioPreviewRecord getRecord(PreviewDescriptor descriptor) throws SQLException
		{
			Map<String, Object> values = new HashMap<String, Object>();
			values.put("folioId", descriptor.folio.getId());
			values.put("orientation", descriptor.orientation);
			values.put("width", descriptor.dimensions.width);
			values.put("height", descriptor.dimensions.height);
			List<FolioPreviewRecord> records = getDao().queryForFieldValuesArgs(values);
			return records.isEmpty() ? null : records.get(0);
		}

		List<FolioPreviewRecord> getAllRecords() throws SQLException
		{
			return getDao().queryForAll();
		}

		void save(FolioPreviewRecord record) throws SQLException
		{
			getDao().createOrUpdate(record);
		}

		void delete(FolioPreviewRecord record) throws SQLException
		{
			getDao().delete(record);
		}
	}
}
