package fr.evtara.journal.library.operation;

import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code OperationManager} that provides instances through
 * its {@code @Inject} constructor.
 */
public final class OperationManager$$InjectAdapter extends Binding<OperationManager>
    implements Provider<OperationManager> {
  /**
   * Binding for the constructor argument, resolved in attach.
   */
  private Binding<BackgroundExecutor> executor;

  public OperationManager$$InjectAdapter() {
    super("fr.evtara.journal.library.operation.OperationManager", "members/fr.evtara.journal.library.operation.OperationManager", true, OperationManager.class);
  }

  /**
   * Used internally to link this binding to the bindings it depends on.
   */
  @Override
  public void attach(Linker linker) {
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("fr.evtara.journal.utils.concurrent.BackgroundExecutor", OperationManager.class);
  }

  /**
   * Used internally to retrieve all dependencies of this {@code Binding}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The executor is a constructor dependency, so it goes in the get set rather than the members
    // set.
    getBindings.add(executor);
  }

  /**
   * Used internally to acquire the object represented by this
   * {@code Binding}'s {@code Provider}.
   */
  @Override
  public OperationManager get() {
    // Each call builds a new manager, which starts a background UUID task on the executor. The
    // true flag passed to super marks the binding as a singleton.
    return new OperationManager(executor.get());
  }

}
