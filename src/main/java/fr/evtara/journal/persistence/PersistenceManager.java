package fr.evtara.journal.persistence;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PersistenceManager
{
    @Inject ModelObjectCache _modelObjectCache;
    @Inject ApplicationOpenHelper _helper;

    @Inject
    public PersistenceManager()
    {

    }

    /**
     * Use this to get the DAO for a persistent class. Its table is created if it does not exist yet.
     * @param modelClass the model class to get the DAO for.
     * @param idClass the class of the model's id.
     * @return the DAO.
     * @throws SQLException
     */
    public <T, ID>Dao<T, ID> createDao(Class<T> modelClass, Class<ID> idClass) throws SQLException
    {
        // This is the only place tables are created, since the open helper's onCreate does
        // nothing.
        ConnectionSource connection = _helper.getConnectionSource();
        TableUtils.createTableIfNotExists(connection, modelClass);
        Dao<T, ID> dao = DaoManager.createDao(connection, modelClass);
        // Every DAO shares the one cache, so the same class and id give the same object across
        // DAOs.
        dao.setObjectCache(_modelObjectCache);
        return dao;
    }

    public <T>Dao<T, String> createDao(Class<T> modelClass) throws SQLException
    {
        // Ids default to String.
        return createDao(modelClass, String.class);
    }
}
