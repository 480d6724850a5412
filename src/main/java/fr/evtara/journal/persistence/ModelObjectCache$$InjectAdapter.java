/*
 * Builds ModelObjectCache for Dagger using its no-argument constructor, then sets applicationGraph
 * and runs the member injection of ReferenceObjectCache. Both dependencies are reported only as
 * member-injection dependencies. applicationGraph must be set before a PostConstruct object is put
 * into the cache, because put passes that object to applicationGraph.inject.
 */
package fr.evtara.journal.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a single, injectable constructor.
 */
public final class ModelObjectCache$$InjectAdapter extends Binding<ModelObjectCache> implements MembersInjector<ModelObjectCache>, Provider<ModelObjectCache> {
    private Binding<ObjectGraph> applicationGraph;
    private Binding<ReferenceObjectCache> supertype;

    public ModelObjectCache$$InjectAdapter() {
        super("fr.evtara.journal.persistence.ModelObjectCache", "members/fr.evtara.journal.persistence.ModelObjectCache", true, ModelObjectCache.class);
    }

    @Override
    public void attach(Linker linker) {
        applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", ModelObjectCache.class);
        supertype = (Binding<ReferenceObjectCache>) linker.requestBinding("members/com.j256.ormlite.dao.ReferenceObjectCache", ModelObjectCache.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(applicationGraph);
        injectMembersBindings.add(supertype);
    }

    @Override
    public ModelObjectCache get() {
        ModelObjectCache result = new ModelObjectCache();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ModelObjectCache object) {
        // The cache's own field is filled before the base class members are injected.
        object.applicationGraph = applicationGraph.get();
        supertype.injectMembers(object);
    }
}
