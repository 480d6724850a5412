package fr.evtara.journal.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class extends the {@link ReferenceObjectCache} class and injects newly
 * cached objects implementing {@link PostConstruct} through the application
 * object graph before calling their postConstruct() method.
 */
@Singleton
public class ModelObjectCache extends ReferenceObjectCache
{
    @Inject
    ObjectGraph applicationGraph;

    @Inject
    public ModelObjectCache()
    {
        // cache weak reference values
        super(true);
    }

    @Override
    public <T, ID> void put(Class<T> clazz, ID id, T data)
    {
        // Identity check: putting the same instance again skips injection and postConstruct; a
        // different instance under the same id replaces it and is processed.
        if (this.get(clazz, id) != data)
        {
            super.put(clazz, id, data);

            // special case for PostConstruct methods
            if ((data instanceof PostConstruct) && ((PostConstruct) data).shouldPostConstruct())
            {
                // Injection comes first so postConstruct can use injected fields.
                applicationGraph.inject(data);
                ((PostConstruct) data).postConstruct();
            }
        }
    }

    // Perform a put into the cache without checking for PostConstruct.
    public <T, ID> void silentPut(Class<T> clazz, ID id, T data)
    {
        super.put(clazz, id, data);
    }
}
