package fr.evtara.journal.utils;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory for {@link StorageLocation} instances.
 *
 */
@Singleton
public class StorageLocationFactory
{
   @Inject
   public StorageLocationFactory()
   {
   }

   /**
    * Create a StorageLocation for the given directory.
    *
    * @param file file to create location from
    * @return corresponding storage location, or null if it could not be set up
    */
   StorageLocation createStorageLocation(File file)
   {
      // Null when setup fails with IOException, e.g. an unwritable .volumeid or .nomedia file.
      // Callers must check for it.
      StorageLocation location = null;
      try
      {
         // A null file throws NullPointerException, which is not caught here.
         location = new StorageLocation(file);
      }
      catch (IOException e)
      {
         // swallow
      }
      return location;
   }

   /**
    * Create a StorageLocation for the External storage without a file
    *
    * @param uuid     uuid of instance
    * @param capacity capacity of the external storage
    */
   StorageLocation createStorageLocation(String uuid, long capacity)
   {
      // Cannot throw IOException, because this constructor touches no files.
      return new StorageLocation(uuid, capacity);
   }
}
