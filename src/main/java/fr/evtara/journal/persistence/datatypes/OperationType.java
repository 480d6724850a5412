/*
 * Persists a reference to an Operation as its id in an ORMLite STRING column and rebuilds it on
 * read by searching the tables of four concrete operation kinds in a fixed order. Writing stores
 * the id only for operations that implement Persistable; any other operation, and null, are
 * written as SQL NULL. Reading stops at the first DAO that knows the id and yields null when none
 * does, so a dangling id loads as an empty field rather than an error. ORMLite obtains the single
 * shared instance through getSingleton.
 */
package fr.evtara.journal.persistence.datatypes;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.support.DatabaseResults;

import fr.evtara.journal.library.operation.FolioDownload;
import fr.evtara.journal.library.operation.FolioUpdate;
import fr.evtara.journal.library.operation.Operation;
import fr.evtara.journal.library.operation.SectionDownload;
import fr.evtara.journal.library.operation.SectionUpdate;
import fr.evtara.journal.persistence.Persistable;

import java.lang.reflect.Field;
import java.sql.SQLException;

public class OperationType extends BaseDataType
{

    private static final OperationType _singleton = new OperationType();
    private static final String[] _associatedClassNames = new String[] { Operation.class.getName() };

    private OperationType()
    {
        super(SqlType.STRING, new Class<?>[] {});
    }

    protected OperationType(SqlType sqlType, Class<?>[] classes)
    {
        super(sqlType, classes);
    }

    public static OperationType getSingleton()
    {
        return _singleton;
    }

    @Override
    public String[] getAssociatedClassNames() {
        return _associatedClassNames;
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException
    {
        String id = (String) sqlArg;

        // The order is SectionDownload, SectionUpdate, FolioDownload, FolioUpdate. An id found in
        // two tables resolves to whichever comes first, and an unknown id costs four queries.
        Operation operation = SectionDownload.<SectionDownload, String> getDao().queryForId(id);
        if (operation == null)
        {
            operation = SectionUpdate.<SectionUpdate, String> getDao().queryForId(id);
            if (operation == null)
            {
                operation = FolioDownload.<FolioDownload, String> getDao().queryForId(id);
                if (operation == null)
                {
                    operation = FolioUpdate.<FolioUpdate, String> getDao().queryForId(id);
                    if (operation == null)
                    {
                        operation = null; // Just in case an ID does not match
                                          // any Operation
                    }
                }
            }
        }
        return operation;
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException
    {
        try
        {
            Operation operation = (Operation) javaObject;
            // instanceof is false for null, so a null field is also stored as NULL without
            // reaching getId.
            return ((operation instanceof Persistable) ? operation.getId() : null);
        }
        catch (Exception e)
        {
            throw SqlExceptionUtil.create("Could not serialize Operation: " + javaObject, e);
        }
    }

    @Override
    public Object parseDefaultString(FieldType fieldType, String defaultStr) throws SQLException
    {
        throw new SQLException("Default values for Operation types are not supported");
    }

    @Override
    public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException
    {
        // Reads the raw id string; sqlArgToJava then turns it into an object.
        return results.getString(columnPos);
    }

    @Override
    public boolean isValidForField(Field field)
    {
        return Operation.class.isAssignableFrom(field.getType());
    }

    @Override
    public boolean isComparable()
    {
        return false;
    }

    @Override
    public boolean isAppropriateId()
    {
        return false;
    }

    @Override
    public Class<?> getPrimaryClass()
    {
        return Operation.class;
    }
}
