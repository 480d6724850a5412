package fr.evtara.journal.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@code fr.evtara.journal.utils.SharedPreferencesFactory} for compile-time fast
 * dependency injection.
 */
public final class SharedPreferencesFactory$$InjectAdapter extends Binding<SharedPreferencesFactory> implements Provider<SharedPreferencesFactory> {

    public SharedPreferencesFactory$$InjectAdapter() {
        // Singleton binding with both keys set. The class has no injected fields, so get only
        // constructs it.
        super("fr.evtara.journal.utils.SharedPreferencesFactory", "members/fr.evtara.journal.utils.SharedPreferencesFactory", true, SharedPreferencesFactory.class);
    }

    /**
     * Returns a fully-injected instance of {@code SharedPreferencesFactory}.
     *
     * @return a fully-injected instance of {@code SharedPreferencesFactory}.
     */
    @Override public SharedPreferencesFactory get() {
        SharedPreferencesFactory result = new SharedPreferencesFactory();
        return result;
    }
}
