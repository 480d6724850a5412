package fr.evtara.journal.utils;

import com.google.common.base.Charsets;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.inject.Inject;

/**
 * StorageLocation represents an Android storage location, may be internal or external.
 */
public class StorageLocation
{
   @Inject StorageUtils _storageUtils;
   @Inject FileUtils _fileUtils;

   /**
    * Null only for file-less locations built by the second constructor. equals and hashCode accept
    * that.
    */
   private final File _file;
   private final boolean _isInternal;

   // Use String, not UUID so we can use "internal".
   private String _volumeId = null;
   private Long _totalBytes = null;

   StorageLocation(File location) throws IOException
   {
      // Injection must come first because _fileUtils is used below.
      MainApplication.getApplication().getApplicationGraph().inject(this);

      if (location == null)
      {
         throw new NullPointerException("file must not be null");
      }
      _file = location;

      //check if the location is the internal dir by checking if it is what Android thinks is external
      _isInternal = _file.equals(MainApplication.getAppContext().getExternalFilesDir(null));

      //create the root directory
      _fileUtils.ensureDirExists(_file);

      // Only the location equal to the app's external files directory is flagged internal. Every
      // other location gets a persistent volume id and a .nomedia file.
      if (!_isInternal)
      {
         //read or write the volume id file from .volumeid
         File volumeIdFile = _fileUtils.createFile(_file, ".volumeid");
         boolean writeVolumeId = true;

         if (volumeIdFile.exists())
         {
            try
            {
               String volumeId = _fileUtils.readFirstLine(volumeIdFile, Charsets.UTF_8);
               // An empty file yields null and is treated like a missing file, so a new id gets
               // written.
               if (volumeId != null)
               {
                  _volumeId = volumeId;
                  writeVolumeId = false;
               }
            }
            catch (IOException e)
            {
               //we'll end up in the code below trying to write just like the file never existed
               DpsLog.e(DpsLogCategory.UTILS, "Can't read volume id file");
            }
         }

         if (writeVolumeId)
         {
            // A fresh random id on each write, so an unreadable file gives the volume a new
            // identity.
            String volumeId = UUID.randomUUID().toString();
            try
            {
               _fileUtils.write(volumeId.getBytes(Charsets.UTF_8), volumeIdFile);
               // No IOException, so this volume id is good to use.
               _volumeId = volumeId;
            }
            catch (IOException e)
            {
               // do not allow the volume if we can't identify it
               DpsLog.e(DpsLogCategory.UTILS, "Can't write .volumeid file");
               // Rethrown so no location is built without an id; StorageLocationFactory then
               // returns null.
               throw e;
            }
         }


         //create the no_media file that tells Android that the contents are not media
         File nomediaFile = _fileUtils.createFile(_file, ".nomedia");
         if (!nomediaFile.exists())
         {
            try
            {
               _fileUtils.touch(nomediaFile);
            }
            catch (IOException e)
            {
               DpsLog.e(DpsLogCategory.UTILS, "Can't write .nomedia file");
               // Also aborts construction, although the volume id file has already been written.
               throw e;
            }
         }
      }
      else
      {
         //internal storage is our single volume for internal storage
         _volumeId = "internal";
      }


   }

      /**
    * Constructor used for creating external storage location
    *
    * @param volumeId corresponding volume id
    * @param totalSpace total space in bytes
    */
   StorageLocation(String volumeId, long totalSpace)
   {
      MainApplication.getApplication().getApplicationGraph().inject(this);

      // No file is kept, so free bytes read as 0 and total bytes come only from totalSpace.
      _volumeId = volumeId;
      _totalBytes = totalSpace;
      _isInternal = false;
      _file = null;
   }

   public boolean canWrite()
   {
      return _fileUtils.canWriteCompat(_file);
   }

   public String getVolumeId()
   {
      return _volumeId;
   }

   public long getTotalBytes()
   {
      if (null == _totalBytes){
         // Cached after the first call. File.getTotalSpace returns 0 when the size cannot be read.
         _totalBytes = (null == _file)? 0 : _file.getTotalSpace();
      }
      return _totalBytes;
   }

   public long getFreeBytes()
   {
      // Not cached, so each call reads the current usable space.
      return (null == _file)? 0 : _file.getUsableSpace();
   }

   /**
    * Gets the file for this location
    *
    * @return the file
    */
   public File getFile()
   {
      return _file;
   }

   /**
    * Tests if this represents internal storage
    *
    * @return internal storage or not
    */
   public boolean isInternal()
   {
      return _isInternal;
   }

   @Override
   public int hashCode()
   {
      // Uses the same two fields as equals, so equal locations hash alike.
      return Objects.hashCode(_file, _volumeId);
   }

   @Override
   public boolean equals(Object obj)
   {
      boolean result = false;
      if (obj instanceof StorageLocation)
      {
         StorageLocation other = (StorageLocation)obj;
         result = Objects.equal(_file, other._file) && Objects.equal(_volumeId, other._volumeId);
      }
      return result;
   }

   @Override
   public String toString()
   {
      return MoreObjects.toStringHelper(this).add("file", _file).add("volumedId", _volumeId).toString();
   }
}
