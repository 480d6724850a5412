/*
 * Saves lists of content as Base64 text and reads them back. The writers put an ObjectOutputStream
 * stream of counts and each item's local storage id into a byte array, then Base64-encode it. The
 * readers take an already-opened ObjectInputStream, read the same counts and ids in the same
 * order, and rebuild each object through a Queryable lookup. Plain Java serialization of a single
 * object is offered too. Write errors are logged and give null rather than an exception.
 */
package fr.evtara.journal.library.operation;

import android.util.Base64;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.model.Content;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PersistenceUtils {

  @Inject
  public PersistenceUtils() {
  }

  /**
   * Reads one collection: an int count, then that many UTF ids. Ids the lookup cannot find are
   * logged and skipped, so the collection can end up with fewer items than the count.
   */
  public <T> void readPersistedObjectCollection(ObjectInputStream objectInputStream, Collection<T> collection, Queryable<T> queryable) throws IOException, SQLException {
    int collectionSize = objectInputStream.readInt();
    for (int i = 0; i < collectionSize; i++) {
      String objId = objectInputStream.readUTF();
      T obj = queryable.queryForId(objId);
      if (obj != null) {
        collection.add(obj);
      } else {
        DpsLog.e(DpsLogCategory.DATABASE, "Unable to find FolioPart: " + objId);
      }
    }
  }

  /**
   * The number of collections is not written; for two collections of sizes 2 and 0 the stream
   * holds int 2, id, id, int 0. A reader must call readPersistedObjectCollection once per
   * collection, in the same order.
   */
  public String writeObjectCollectionsForPersistence(Iterable<? extends Collection<? extends Content<?>>> collectionOfCollections) throws IOException {
    ByteArrayOutputStream outputStream = null;
    String result = null;
    try {
      outputStream = new ByteArrayOutputStream();
      ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
      for (Collection<? extends Content<?>> collection : collectionOfCollections) {
        // Locks each collection while its size and ids are written, so the count matches the ids
        // emitted for code that locks the same collection.
        synchronized (collection) {
          objectOutputStream.writeInt(collection.size());
          for (Content<?> obj : collection) {
            objectOutputStream.writeUTF(obj.getLocalStorageId());
          }
        }
      }
      // Closing flushes the object stream's buffered bytes into outputStream before toByteArray is
      // read.
      objectOutputStream.close();
      result = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    } catch (IOException e) {
      DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
    } finally {
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
          DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
        }
      }
    }
    return result;
  }

  /**
   * Mirrors writeObjectMapForPersistence: an entry count, then for each entry its size, then its
   * key, then its ids. The size comes before the key, so the write order must stay the same. A key
   * read twice replaces the earlier list.
   */
  public <T> void readPersistedObjectMap(ObjectInputStream objectInputStream, Map<String, ArrayList<T>> map, Queryable<T> queryable) throws IOException, SQLException {
    int numKeys = objectInputStream.readInt();
    for (int i = 0; i < numKeys; i++) {
      int size = objectInputStream.readInt();
      String key = objectInputStream.readUTF();
      ArrayList<T> newCollection = new ArrayList<T>();
      for (int j = 0; j < size; j++) {
        String objId = objectInputStream.readUTF();
        T obj = queryable.queryForId(objId);
        if (obj != null) {
          newCollection.add(obj);
        } else {
          DpsLog.e(DpsLogCategory.DATABASE, "Unable to find FolioPart: " + objId);
        }
      }
      map.put(key, newCollection);
    }
  }

  public String writeObjectMapForPersistence(Map<String, ? extends Collection<? extends Content<?>>> map) throws IOException {
    ByteArrayOutputStream outputStream = null;
    String result = null;
    try {
      outputStream = new ByteArrayOutputStream();
      ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
      objectOutputStream.writeInt(map.size());
      for (Map.Entry<String, ? extends Collection<? extends Content<?>>> entry : map.entrySet()) {
        // Locks the Map.Entry object rather than the collection it holds.
        synchronized (entry) {
          Collection<? extends Content<?>> value = entry.getValue();
          objectOutputStream.writeInt(value.size());
          objectOutputStream.writeUTF(entry.getKey());
          for (Content<?> obj : value) {
            objectOutputStream.writeUTF(obj.getLocalStorageId());
          }
        }
      }
      objectOutputStream.close();
      result = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    } catch (IOException e) {
      DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
    } finally {
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException e) {
          DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
        }
      }
    }
    return result;
  }

  /**
   * Deserializes one object; a ClassNotFoundException is logged and gives null, and a stored null
   * is also logged.
   */
  public Object readPersistedObject(ObjectInputStream objectStream) throws IOException {
    Object result = null;
    try {
      result = objectStream.readObject();
      if (result == null) {
        DpsLog.e(DpsLogCategory.DATABASE, "Read object return null");
      }
    } catch (ClassNotFoundException e) {
      DpsLog.e(DpsLogCategory.DATABASE, "ClassNotFoundException: There was a problem de-serializing the content ");
    }
    return result;
  }

  /**
   * Uses standard Java serialization, so a non-Serializable object raises
   * NotSerializableException, an IOException, which is logged and yields null.
   */
  public <T> String writeObjectForPersistence(T object) throws IOException {
    String result = null;
    try {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
      objectOutputStream.writeObject(object);
      objectOutputStream.close();
      result = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
      outputStream.close();
    } catch (IOException e) {
      DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the content");
    }
    return result;
  }

}
