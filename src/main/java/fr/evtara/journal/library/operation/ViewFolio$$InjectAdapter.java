/*
 * Dagger members injector for ViewFolio: attach obtains the FolioOpenController binding and the
 * Operation members binding from the Linker, getDependencies reports both as member-injection
 * dependencies, and injectMembers assigns the controller before delegating to the Operation
 * binding for inherited members. attach has to run before injectMembers, or the binding fields are
 * still null.
 */
package fr.evtara.journal.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.library.FolioOpenController;

import java.util.Set;

/**
 * A injector for ViewFolio operation.
 */
public final class ViewFolio$$InjectAdapter extends Binding<ViewFolio> implements
    MembersInjector<ViewFolio> {
  private Binding<FolioOpenController> _folioOpenController;
  private Binding<Operation> supertype;

  public ViewFolio$$InjectAdapter() {
    super(null, "members/fr.evtara.journal.library.operation.ViewFolio", false,
        ViewFolio.class);
  }

  /**
   * Allows binding corresponding elements in the item graph for dependency injection.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _folioOpenController = (Binding<FolioOpenController>) linker.requestBinding(
        "fr.evtara.journal.library.FolioOpenController",
        ViewFolio.class);
    supertype = (Binding<Operation>) linker.requestBinding(
        "members/fr.evtara.journal.library.operation.Operation",
        ViewFolio.class, false, true);
  }

  /**
   * Adds the bindings used for member injection. 
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_folioOpenController);
    // getBindings stays empty because nothing is injected through a constructor.
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@link Inject} annotated elements.
   */
  @Override
  public void injectMembers(ViewFolio object) {
    object._folioOpenController = _folioOpenController.get();
    // Delegation fills the fields ViewFolio inherits from Operation.
    supertype.injectMembers(object);
  }

}
