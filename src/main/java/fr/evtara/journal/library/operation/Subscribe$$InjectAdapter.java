/*
 * Dagger members injector for Subscribe: attach asks the Linker for the EntitlementService,
 * FolioFactory and Operation members bindings, getDependencies reports those three, and
 * injectMembers copies the resolved instances into the Subscribe fields before the Operation
 * binding injects inherited members. attach must run before injectMembers, since the binding
 * fields stay null until then.
 */
package fr.evtara.journal.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.entitlement.EntitlementService;
import fr.evtara.journal.model.FolioFactory;

import java.util.Set;

/**
 * A Injector for Subscribe. 
 */ 
public final class Subscribe$$InjectAdapter extends Binding<Subscribe> implements MembersInjector<Subscribe> {
  private Binding<EntitlementService> _entitlementService;
  private Binding<FolioFactory> _folioFactory;
  private Binding<Operation> supertype;

  public Subscribe$$InjectAdapter() {
    // Keyed only by the members/ string, so this binding serves member injection of Subscribe.
    super(null, "members/fr.evtara.journal.library.operation.Subscribe", false,
        Subscribe.class);
  }

  /**
   * Allows binding corresponding elements in the item graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding(
        "fr.evtara.journal.entitlement.EntitlementService",
        Subscribe.class);
    _folioFactory = (Binding<FolioFactory>) linker.requestBinding(
        "fr.evtara.journal.model.FolioFactory",
        Subscribe.class);
    supertype = (Binding<Operation>) linker.requestBinding(
        "members/fr.evtara.journal.library.operation.Operation",
        Subscribe.class, false, true);
  }

  /**
   * Adds the bindings used for member injection. 
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    // Only the member-injection set is filled; getBindings is left untouched because nothing is
    // injected through a constructor.
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_folioFactory);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@link Inject} annotated elements.
   */
  @Override
  public void injectMembers(Subscribe object) {
    object._entitlementService = _entitlementService.get();
    object._folioFactory = _folioFactory.get();
    // Delegating to the Operation binding fills the fields Subscribe inherits.
    supertype.injectMembers(object);
  }

}
