package fr.evtara.journal.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.entitlement.EntitlementService;

import java.util.Set;

/**
 * A {@code Binding<RegisterReceipt>} implementation that injects the
 * {@code @Inject} annotated fields of RegisterReceipt and of its supertype.
 */
public final class RegisterReceipt$$InjectAdapter
    extends Binding<RegisterReceipt> implements MembersInjector<RegisterReceipt> {
  private Binding<EntitlementService> _entitlementService;
  /**
   * Members binding for Operation, so that the fields declared in the superclass are injected too.
   */
  private Binding<Operation> supertype;

  public RegisterReceipt$$InjectAdapter() {
    // The null provide key makes this a members-only binding, since RegisterReceipt instances are
    // created by OperationFactory and not by the graph.
    super(null, "members/fr.evtara.journal.library.operation.RegisterReceipt", false, RegisterReceipt.class);
  }

  /**
   * Used internally to link this binding to the bindings it depends on.
   */
  @Override
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("fr.evtara.journal.entitlement.EntitlementService", RegisterReceipt.class);
    // The false flag lets the supertype binding resolve even though Operation does not need
    // @Inject members of its own.
    supertype = (Binding<Operation>) linker.requestBinding("members/fr.evtara.journal.library.operation.Operation", RegisterReceipt.class, false, true);
  }

  /**
   * Used internally to retrieve all dependencies of this {@code Binding}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Used internally to inject dependencies into members and fields of the given object.
   */
  @Override
  public void injectMembers(RegisterReceipt object) {
    object._entitlementService = _entitlementService.get();
    // Fields of this class are set first, then those of Operation.
    supertype.injectMembers(object);
  }

}
