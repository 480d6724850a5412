package fr.evtara.journal.library.operation;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code OperationFactory} that both provides instances and
 * injects their members.
 */
public final class OperationFactory$$InjectAdapter extends Binding<OperationFactory>
    implements MembersInjector<OperationFactory>, Provider<OperationFactory> {
  /**
   * Supplies the ObjectGraph for the _applicationGraph field.
   */
  private Binding<ObjectGraph> _applicationGraph;

  public OperationFactory$$InjectAdapter() {
    // The true flag marks this binding as a singleton, matching @Singleton on OperationFactory.
    super("fr.evtara.journal.library.operation.OperationFactory", "members/fr.evtara.journal.library.operation.OperationFactory", true, OperationFactory.class);
  }

  /**
   * Used internally to link this binding to the bindings it depends on.
   */
  @Override
  public void attach(Linker linker) {
    _applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", OperationFactory.class);
  }

  /**
   * Used internally to retrieve all dependencies of this {@code Binding}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The graph is a field dependency rather than a constructor argument, so it goes in the
    // members set.
    injectMembersBindings.add(_applicationGraph);
  }

  /**
   * Used internally to acquire the object represented by this
   * {@code Binding}'s {@code Provider}.
   */
  @Override
  public OperationFactory get() {
    OperationFactory result = new OperationFactory();
    // Members are injected only after the no-arg constructor returns, so _applicationGraph is
    // still null inside that constructor.
    injectMembers(result);
    return result;
  }

  /**
   * Used internally to inject dependencies into members and fields of the given object.
   */
  @Override
  public void injectMembers(OperationFactory object) {
    object._applicationGraph = _applicationGraph.get();
  }

}
