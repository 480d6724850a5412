package fr.evtara.journal.library.operation;

import com.google.common.io.BaseEncoding;

import fr.evtara.journal.ViewerExceptionCode;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.library.operation.exceptions.DistributionException;
import fr.evtara.journal.library.operation.exceptions.PartDownloadException;
import fr.evtara.journal.model.FolioPart;
import fr.evtara.journal.utils.FileUtils;
import fr.evtara.journal.utils.HttpUtils;
import fr.evtara.journal.utils.UriUtils;
import fr.evtara.journal.utils.factories.StreamFactory;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.inject.Inject;

/**
 * Downloads one part of a folio into the part's temporary file, checks its MD5 and unpacks it
 * under the part's root, then marks the part installed. A download that was paused, or stopped
 * with its temporary file kept, goes on with a byte range from where it stopped.
 */
public class PartDownload extends Operation<PartDownload.Progress>
{
	private static final int BUFFER_SIZE = 32 * 1024;

	/**
	 * Progress of a part download. Each update is a new object.
	 */
	public static class Progress extends DownloadProgress
	{
		Progress(long totalBytes)
		{
			super(totalBytes);
		}

		/**
		 * A null argument keeps this object's value.
		 */
		Progress cloneForUpdate(Long bytesDownloaded, Long bytesExtracted, Long bytesValidated)
		{
			Progress update = new Progress(getTotalBytes());
			override(update, null, bytesDownloaded, bytesExtracted, bytesValidated);
			return update;
		}
	}

	@Inject HttpUtils _httpUtils;
	@Inject SettingsService _settingsService;
	@Inject StreamFactory _streamFactory;
	@Inject FileUtils _fileUtils;

	private final FolioPart<?> _part;

	PartDownload(FolioPart<?> part)
	{
		super(true);
		_isCancelable = true;
		_isPausable = true;
		_isDeterminate = true;
		_part = part;
	}

	/**
	 * The part becomes the owner only now, once the signals exist, because its listeners attach to
	 * them as soon as it announces this operation.
	 */
	@Override
	public void postConstruct()
	{
		super.postConstruct();
		setProgress(new Progress(_part.getDownloadSize()));
		setOwner(_part);
	}

	@Override
	protected void doWork() throws Throwable
	{
		File tempFile;
		try
		{
			tempFile = _part.getTempFile(_key);
			// stores the temporary file with the part, so a restarted download finds it
			_part.persist();
		}
		catch (IOException e)
		{
			throw new PartDownloadException(ViewerExceptionCode.INTERNAL_FILESYSTEM_EXCEPTION, "Unable to create the temporary file of " + _part, e);
		}

		while (!download(tempFile))
		{
			// paused: wait for the resume (this throws on cancel and suspend), then go on with a range
			checkForInterruption();
		}
		validate(tempFile);
		extract(tempFile);
		tempFile.delete();

		_part.setInstalledVersion(_key, _part.getCurrentServerVersion());
		_part.setInstalled(_key, true);
		_part.persist();
	}

	/**
	 * Downloads the rest of the part into the temporary file. Returns false if the download was
	 * paused before the end.
	 */
	private boolean download(File tempFile) throws PartDownloadException, DistributionException, InterruptedException
	{
		long bytesDownloaded = tempFile.length();
		updateProgress(getProgress().cloneForUpdate(bytesDownloaded, null, null));
		if (bytesDownloaded >= _part.getDownloadSize())
		{
			// already complete; the MD5 check tells whether it is right
			return true;
		}

		String url = UriUtils.combinePathParts(_settingsService.getString("Endpoints/FulfillmentEdge"),
				"/folios/" + _part.getFolio().getId() + "/parts/" + _part.getId() + ".zip");
		HttpURLConnection connection = _httpUtils.createConnection(url, null, bytesDownloaded);
		if (connection == null)
		{
			throw new PartDownloadException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Unable to connect to " + url);
		}

		InputStream in = null;
		OutputStream out = null;
		try
		{
			int responseCode = connection.getResponseCode();
			if (!HttpUtils.isHttpSuccessful(responseCode))
			{
				throw new DistributionException(ViewerExceptionCode.FULFILLMENT_ERROR, "Unable to download " + _part + ". ", null, connection.getURL(), responseCode);
			}
			// without 206 the server sent the whole part, so the file starts over
			boolean append = HttpUtils.canSupportRange(responseCode);
			bytesDownloaded = append ? bytesDownloaded : 0;
			DpsLog.d(DpsLogCategory.DOWNLOAD, "Downloading %s from byte %d", _part, bytesDownloaded);

			in = connection.getInputStream();
			out = createOutputStream(tempFile, append);
			byte[] buffer = new byte[BUFFER_SIZE];
			int count;
			while ((count = in.read(buffer)) != -1)
			{
				// checked before writing, so a download stopped here leaves the file as it is
				checkForInterruption(true);
				try
				{
					out.write(buffer, 0, count);
				}
				catch (IOException e)
				{
					throw new PartDownloadException(ViewerExceptionCode.INTERNAL_FILESYSTEM_EXCEPTION, "Unable to write the temporary file of " + _part, e);
				}
				bytesDownloaded += count;
				updateProgress(getProgress().cloneForUpdate(bytesDownloaded, null, null));
			}
			return true;
		}
		catch (PausedException e)
		{
			return false;
		}
		catch (IOException e)
		{
			throw new PartDownloadException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "Unable to download " + _part, e);
		}
		finally
		{
			close(in);
			close(out);
			connection.disconnect();
		}
	}

	private OutputStream createOutputStream(File file, boolean append) throws PartDownloadException
	{
		try
		{
			return _streamFactory.createFileOutputStream(file, append);
		}
		catch (IOException e)
		{
			throw new PartDownloadException(ViewerExceptionCode.INTERNAL_FILESYSTEM_EXCEPTION, "Unable to open " + file, e);
		}
	}

	/**
	 * Checks the MD5 of the downloaded file against the part's. A wrong file is deleted, so the
	 * next download starts over.
	 */
	private void validate(File tempFile) throws PartDownloadException, InterruptedException
	{
		InputStream in = null;
		String md5;
		try
		{
			MessageDigest digest = _streamFactory.getMD5Digest();
			in = _streamFactory.createFileInputStream(tempFile, BUFFER_SIZE);
			byte[] buffer = new byte[BUFFER_SIZE];
			int count;
			while ((count = in.read(buffer)) != -1)
			{
				digest.update(buffer, 0, count);
				checkForInterruption();
			}
			md5 = BaseEncoding.base16().lowerCase().encode(digest.digest());
		}
		catch (IOException | NoSuchAlgorithmException e)
		{
			throw new PartDownloadException(ViewerExceptionCode.INTERNAL_FILESYSTEM_EXCEPTION, "Unable to read the temporary file of " + _part, e);
		}
		finally
		{
			close(in);
		}

		if (!md5.equalsIgnoreCase(_part.getMd5()))
		{
			tempFile.delete();
			throw new PartDownloadException(ViewerExceptionCode.INVALID_MD5, "The MD5 of " + _part + " is " + md5 + ", not " + _part.getMd5());
		}
		updateProgress(getProgress().cloneForUpdate(null, null, _part.getDownloadSize()));
	}

	/**
	 * Unpacks the downloaded zip under the part's root, which lies on the folio's volume.
	 */
	private void extract(File tempFile) throws PartDownloadException, InterruptedException
	{
		if (_part.getVolumeId() == null)
		{
			_part.setVolumeId(_key, _part.getFolio().getVolumeId());
		}
		File root = _part.getRoot();
		if (root == null || _fileUtils.ensureDirExists(root) == null)
		{
			throw new PartDownloadException(ViewerExceptionCode.SD_FILESYSTEM_ERROR, "Unable to create the folder of " + _part);
		}

		ZipInputStream zip = null;
		try
		{
			zip = _streamFactory.createZipInputStream(_streamFactory.createFileInputStream(tempFile, BUFFER_SIZE));
			byte[] buffer = new byte[BUFFER_SIZE];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null)
			{
				checkForInterruption();
				File file = _fileUtils.createFile(root, entry.getName());
				if (entry.isDirectory())
				{
					_fileUtils.ensureDirExists(file);
					continue;
				}
				_fileUtils.ensureDirExists(file.getParentFile());
				OutputStream out = _streamFactory.createFileOutputStream(file, false);
				try
				{
					int count;
					while ((count = zip.read(buffer)) != -1)
					{
						out.write(buffer, 0, count);
					}
				}
				finally
				{
					close(out);
				}
			}
		}
		catch (IOException e)
		{
			throw new PartDownloadException(ViewerExceptionCode.EXTRACTION_EXCEPTION, "Unable to unpack " + _part + " into " + root, e);
		}
		finally
		{
			close(zip);
		}
		updateProgress(getProgress().cloneForUpdate(null, _part.getDownloadSize(), null));
	}

	/**
	 * A cancelled download drops its temporary file; a failed one keeps it to go on later. Once
	 * the part has let go of this download, the file is no longer its to drop.
	 */
	@Override
	protected void cleanUp()
	{
		if (isCancelled() && _part.validateKey(_key))
		{
			try
			{
				_part.getTempFile(_key).delete();
			}
			catch (IOException e)
			{
				DpsLog.w(DpsLogCategory.DOWNLOAD, e, "Unable to delete the temporary file of %s", _part);
			}
		}
	}

	private static void close(Closeable closeable)
	{
		if (closeable != null)
		{
			try
			{
				closeable.close();
			}
			catch (IOException e)
			{
				DpsLog.w(DpsLogCategory.DOWNLOAD, e, "Unable to close a stream");
			}
		}
	}
}
