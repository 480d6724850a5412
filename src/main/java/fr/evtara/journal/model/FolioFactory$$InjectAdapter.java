/*
 * Dagger binding that both provides and injects FolioFactory: get constructs it with the
 * no-argument constructor, then injectMembers sets applicationGraph from the binding resolved in
 * attach.
 */
package fr.evtara.journal.model;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FolioFactory$$InjectAdapter extends Binding<FolioFactory> implements Provider<FolioFactory>, MembersInjector<FolioFactory> {
  private Binding<ObjectGraph> applicationGraph;

  public FolioFactory$$InjectAdapter() {
    // Passing true marks the binding as a singleton, matching the @Singleton annotation on
    // FolioFactory.
    super("fr.evtara.journal.model.FolioFactory", "members/fr.evtara.journal.model.FolioFactory", true, FolioFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", FolioFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(applicationGraph);
  }

  @Override
  public FolioFactory get() {
    // Fields are filled before the instance is returned, so callers receive a factory ready to
    // inject the objects it creates.
    FolioFactory result = new FolioFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FolioFactory object) {
    object.applicationGraph = applicationGraph.get();
  }
}
