package fr.evtara.journal.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@code fr.evtara.journal.utils.StorageLocationFactory} for compile-time fast
 * dependency injection.
 */
public final class StorageLocationFactory$$InjectAdapter extends Binding<StorageLocationFactory> implements Provider<StorageLocationFactory> {

    public StorageLocationFactory$$InjectAdapter() {
        // Singleton binding with no injected fields, so get needs no members injection.
        super("fr.evtara.journal.utils.StorageLocationFactory", "members/fr.evtara.journal.utils.StorageLocationFactory", true, StorageLocationFactory.class);
    }

    /**
     * Returns a fully-injected instance of {@code StorageLocationFactory}.
     *
     * @return a fully-injected instance of {@code StorageLocationFactory}.
     */
    @Override public StorageLocationFactory get() {
        // Each call builds a new instance; no singleton caching happens here.
        StorageLocationFactory result = new StorageLocationFactory();
        return result;
    }
}
