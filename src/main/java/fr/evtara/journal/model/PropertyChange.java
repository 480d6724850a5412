package fr.evtara.journal.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes the change of one property of a model object, as dispatched by its changed signal.
 *
 * @param <T> the type of the changed object
 */
public class PropertyChange<T>
{
    private final Object _changedObject;
    private final String _propertyName;
    private final Object _oldValue;
    private final Object _newValue;

    public PropertyChange(Object changedObject, String propertyName, Object oldValue, Object newValue)
    {
        _changedObject = changedObject;
        _propertyName = propertyName;
        _oldValue = oldValue;
        _newValue = newValue;
    }

    /**
     * Builds a mutable list holding one change, so callers can add the calculated changes to it.
     */
    public static <T> List<PropertyChange<T>> createList(Object changedObject, String propertyName, Object oldValue,
            Object newValue)
    {
        List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
        changes.add(new PropertyChange<T>(changedObject, propertyName, oldValue, newValue));
        return changes;
    }

    /**
     * The changed object, the model object that dispatched this change.
     */
    @SuppressWarnings("unchecked")
    public T getChangedObject()
    {
        return (T) _changedObject;
    }

    public String getPropertyName()
    {
        return _propertyName;
    }

    public Object getOldValue()
    {
        return _oldValue;
    }

    public Object getNewValue()
    {
        return _newValue;
    }

}
