/*
 * Stores a reference to a FolioPart in an ORMLite STRING column. Writing keeps only the part's
 * local storage id. Reading turns that id back into a full object by querying the Article DAO
 * first and the OtherFolioPart DAO second. ORMLite picks this persister for a field through
 * isValidForField and getAssociatedClassNames, and getSingleton supplies the one shared instance.
 * Each loaded reference can cost up to two id lookups.
 */
package fr.evtara.journal.persistence.datatypes;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.support.DatabaseResults;

import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.FolioPart;
import fr.evtara.journal.model.OtherFolioPart;

import java.lang.reflect.Field;
import java.sql.SQLException;

public class FolioPartType extends BaseDataType
{

    /**
     * Shared, stateless instance handed out by getSingleton and built by the private constructor
     * below.
     */
    private static final FolioPartType _singleton = new FolioPartType();
    private static final String[] _associatedClassNames = new String[] { "fr.evtara.journal.model.FolioPart" };

    private FolioPartType()
    {
        super(SqlType.STRING, new Class<?>[] {});
    }

    /**
     * Lets subclasses choose another SQL type or class list.
     */
    protected FolioPartType(SqlType sqlType, Class<?>[] classes)
    {
        super(sqlType, classes);
    }

    public static FolioPartType getSingleton()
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

        // Articles are tried first, so an id present in both tables always resolves to the
        // Article.
        FolioPart part = Article.<Article, String> getDao().queryForId(id);
        if (part == null)
        {
            part = OtherFolioPart.<OtherFolioPart, String> getDao().queryForId(id);
            if (part == null)
            {
                // An id that matches neither table fails the whole read rather than yielding null,
                // unlike OperationType.
                throw new SQLException("Could not find FolioPart for id: " + id);
            }
        }
        return part;
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException
    {
        try
        {
            FolioPart part = (FolioPart) javaObject;
            // A null field is stored as SQL NULL; the cast above throws for a non-FolioPart value,
            // which is rethrown as an SQLException.
            return (part == null ? null : part.getLocalStorageId());
        }
        catch (Exception e)
        {
            throw SqlExceptionUtil.create("Could not serialize FolioPart: " + javaObject, e);
        }
    }

    @Override
    public Object parseDefaultString(FieldType fieldType, String defaultStr) throws SQLException
    {
        throw new SQLException("Default values for FolioPart types are not supported");
    }

    @Override
    public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException
    {
        return results.getString(columnPos);
    }

    @Override
    public boolean isValidForField(Field field)
    {
        return FolioPart.class.isAssignableFrom(field.getType());
    }

    @Override
    public boolean isComparable()
    {
        return true;
    }

    @Override
    public boolean isAppropriateId()
    {
        return false;
    }

    @Override
    public Class<?> getPrimaryClass()
    {
        return FolioPart.class;
    }
}
