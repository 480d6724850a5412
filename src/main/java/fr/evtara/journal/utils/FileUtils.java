package fr.evtara.journal.utils;

import android.os.Environment;
import android.os.StatFs;
import android.support.v4.os.EnvironmentCompat;
import android.util.Pair;

import com.google.common.io.Files;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.Normalizer;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A collection of utility methods for working with files.
 *
 */
@Singleton
public class FileUtils
{

  /**
   * Order matters: NFD is tried before NFC, and the first form that names an existing path wins.
   */
  private static final Normalizer.Form[] UNICODE_NORMALIZATION_FORMS = new Normalizer.Form[] {
      Normalizer.Form.NFD,
      Normalizer.Form.NFC
  };

  /**
   * This array is indexed by the power of 1024 computed in getReadableFileSize, so the order must
   * stay bytes, kilobytes, megabytes, gigabytes, terabytes. It is filled at class load, so
   * application resources must be reachable when FileUtils is first used.
   */
  private static final String[] FILE_SIZE_UNITS = new String[] {
    MainApplication.getResourceString(R.string.file_size_bytes), // Bytes
    MainApplication.getResourceString(R.string.file_size_kilobytes), // Kilobytes
    MainApplication.getResourceString(R.string.file_size_megabytes), // Megabytes
    MainApplication.getResourceString(R.string.file_size_gigabytes), // Gigabytes
    MainApplication.getResourceString(R.string.file_size_terabytes)  // Terabytes
  };

  @Inject
  public FileUtils()
  {
  }

  /**
   * Deletes the contents of the file if it is a directory, and then deletes the file or directory
   * if all of its contents were deleted and the passed in filter allows it to be deleted.
   * <p>
   * If filter is <code>null</code>, then the file will be deleted.
   * </p><p>
   * If filter is not <code>null</code>, then the file will be permitted to be deleted if it
   * successfully passes the filter.
   * </p>
   *
   * @param file a file, which may be a directory, that is to be deleted IF the specified filter
   *             allows it.
   * @param filter the filter to use to filter the file to see if it can be deleted; may be
   *               <code>null</code>.
   * @return <code>false</code> if any deletion of a child failed or if the deletion of the file
   * itself failed; otherwise, <code>true</code>.
   * @throws NullPointerException the specified file is <code>null</code>.
   */
  public boolean recursiveDelete(final File file, final FileFilter filter)
  {
    if (file == null)
    {
      throw new NullPointerException();
    }

    boolean recursiveDeleteStatus = true;
    File[] files;
    // listFiles() returns null on an I/O error. The children are then skipped and only the
    // directory itself is tried.
    if (file.isDirectory() && (files = file.listFiles()) != null)
    {
      // The recursive call comes before the && so every child is attempted even after an earlier
      // failure.
      for (final File childFile : files)
      {
        // _now_ recursively remove children
        recursiveDeleteStatus = recursiveDelete(childFile, filter) && recursiveDeleteStatus;
      }
    }

    // A directory is deleted only when all its children succeeded. A child the filter rejects
    // counts as success but stays, so the directory's own delete then fails and false is returned.
    if (recursiveDeleteStatus && (filter == null || filter.accept(file)))
    {
      recursiveDeleteStatus = file.delete();
    }

    return recursiveDeleteStatus;
  }

  public File createTempFile(String prefix, String suffix, File directory) throws IOException
  {
    return File.createTempFile(prefix, suffix, directory);
  }

  public File createFile(String pathname)
  {
    return new File(pathname);
  }

  public File createFile(File parent, String child)
  {
    return new File(parent, child);
  }

  public File appendPathToFile(File parentPath, String childPath)
  {
    // This always yields an absolute path, joined with the platform separator.
    return createFile(parentPath.getAbsolutePath() + File.separatorChar + childPath);
  }

  public StatFs createStatFs(String pathname)
  {
    return new StatFs(pathname);
  }

  public boolean pathExists(String path)
  {
    final File folder = new File(path);
    return folder.exists();
  }

  public String normalizeUnicodeInFilePath(String path)
  {
    // Unicode characters can have different valid unicode normalizations which results in
    // filesystems not being able to find specific combinations of unicode characters.
    if (!pathExists(path))
    {
      // This only runs when the path as given does not exist. If no normalized form exists either,
      // the original path is returned.
      for (Normalizer.Form form : UNICODE_NORMALIZATION_FORMS)
      {
        // A form the path already satisfies would produce the same string, so it is skipped.
        if (!Normalizer.isNormalized(path, form))
        {
          // the path is not in this form, so try the normalized version
          String normalizedPath = Normalizer.normalize(path, form);

          // is the normalized form valid?
          if (pathExists(normalizedPath))
          {
            path = normalizedPath;
            break;
          }
        }
      }
    }
    return path;
  }

  public Pair<String, String> getReadableFileSize(long fileSize)
  {
    Pair<String, String> fileSizeString;
    // Zero and negative sizes both print as "0" with an empty unit.
    if (fileSize <= 0L)
    {
      // Just report the file size as 0 with no unit.
      fileSizeString = new Pair<String, String>("0", "");
    }
    else
    {
      // Calculate the base-1024 exponent of the file size, which picks the unit.
      final int fileSizeGroup = (int) (Math.log10(fileSize) / Math.log10(1024));
      // Example: 1536 bytes gives log(1536) / log(1024) = 1.06, truncated to group 1, and 1536 /
      // 1024 = 1.5, so the result is ("1.5", kilobytes). The pattern shows at most one decimal,
      // groups thousands and uses the default locale's separators.
      final DecimalFormat sizeFormat = new DecimalFormat("#,##0.#");

      // Convert the size of the file to a base-1024 number in string format.
      final String fileSizeValue = sizeFormat.format(fileSize / Math.pow(1024, fileSizeGroup));
      final String fileSizeUnit = FILE_SIZE_UNITS[fileSizeGroup];
      fileSizeString = new Pair<String, String>(fileSizeValue, fileSizeUnit);
    }

    return fileSizeString;
  }

  public boolean canWriteCompat(File location)
  {
    final boolean canWriteStatus;
    if (location != null)
    {
      final String status = EnvironmentCompat.getStorageState(location);
      // A mounted volume counts as writable without checking the file. canWrite() is consulted
      // only when the state is unknown.
      canWriteStatus = Environment.MEDIA_MOUNTED.equals(status)
          || (EnvironmentCompat.MEDIA_UNKNOWN.equals(status) && location.canWrite());
    }
    else
    {
      canWriteStatus = false;
    }

    return canWriteStatus;
  }

  /**
   * Build a {@link File} object from a parent path and a list of
   * child path components. This utility should be used in place of the
   * {@link File File} constructors
   *
   * @param parent
   *          the initial path to start at. If null, assumes that the first
   *          element in paths will be the initial path component.
   * @param paths
   *          all remaining path components to be added to the final Path.
   * @return a newly created File with fully created path
   */
  public File buildPath(File parent, String... paths)
  {
    File currentPath = parent;

    for (final String path : paths)
    {
      // A null parent makes the first component the start of the path. With no components, the
      // parent is returned, possibly null.
      currentPath = (currentPath == null) ? new File(path)
          : new File(currentPath, path);
    }

    return currentPath;
  }

  /**
   * Ensures that a directory exists by creating intermediate parent directories if necessary,
   * creating the leaf directory if necessary.
   *
   * @param dir
   *          the directory in which to ensure existence
   * @return dir if the directory already existed or if it was able to be
   *         created. null otherwise.
   */
  public File ensureDirExists(File dir)
  {
    // exists() is checked again after mkdirs() fails, since mkdirs() also returns false when the
    // directory appeared in the meantime. A null dir throws NullPointerException.
    if (!dir.exists() && !dir.mkdirs() && !dir.exists())
    {
      DpsLog.v(DpsLogCategory.UTILS, "Failed to ensure existence of directory: %s", dir); //$NON-NLS-1$
      dir = null;
    }
    return dir;
  }

  /**
   * Reads the first line from a file. The line does not include line-termination characters, but
   * does include other leading and trailing whitespace.
   *
   * @return the first line, or null if the file is empty
   * @throws java.io.IOException
   *           if an I/O error occurs
   */
  public String readFirstLine(File file, Charset charset) throws IOException
  {
    return Files.readFirstLine(file, charset);
  }

  /**
   * Writes a byte array to a file, overwriting it if it exists.
   *
   * @param from
   *          the bytes to write
   * @param to
   *          the destination file
   * @throws java.io.IOException
   *           if an I/O error occurs
   */
  public void write(byte[] from, File to) throws IOException
  {
    Files.write(from, to);
  }

  /**
   * Creates an empty file if necessary, or updates the last modified timestamp if the file exists.
   *
   * @param file
   *          the file path
   * @throws java.io.IOException
   *           if an I/O error occurs
   */
  public void touch(File file) throws IOException
  {
    Files.touch(file);
  }
}
