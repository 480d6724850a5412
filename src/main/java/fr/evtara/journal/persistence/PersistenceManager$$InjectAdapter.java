/*
 * Builds PersistenceManager for Dagger using its no-argument constructor, then sets
 * _modelObjectCache and _helper from their bindings. No binding is requested for a base class.
 * Both fields come only from member injection, so createDao can be used only after injectMembers
 * has run.
 */
package fr.evtara.journal.persistence;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a single, injectable constructor.
 */
public final class PersistenceManager$$InjectAdapter extends Binding<PersistenceManager> implements MembersInjector<PersistenceManager>, Provider<PersistenceManager> {
    private Binding<ApplicationOpenHelper> _helper;
    private Binding<ModelObjectCache> _modelObjectCache;

    public PersistenceManager$$InjectAdapter() {
        super("fr.evtara.journal.persistence.PersistenceManager", "members/fr.evtara.journal.persistence.PersistenceManager", true, PersistenceManager.class);
    }

    @Override
    public void attach(Linker linker) {
        // Both keys name @Singleton classes, so every PersistenceManager built here shares one
        // cache and one database helper.
        _modelObjectCache = (Binding<ModelObjectCache>) linker.requestBinding("fr.evtara.journal.persistence.ModelObjectCache", PersistenceManager.class);
        _helper = (Binding<ApplicationOpenHelper>) linker.requestBinding("fr.evtara.journal.persistence.ApplicationOpenHelper", PersistenceManager.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_modelObjectCache);
        injectMembersBindings.add(_helper);
    }

    @Override
    public PersistenceManager get() {
        PersistenceManager result = new PersistenceManager();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PersistenceManager object) {
        object._modelObjectCache = _modelObjectCache.get();
        object._helper = _helper.get();
    }
}
