package fr.evtara.journal.folioview.model;

import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.content.overlays.binding.OverlayBindingActionService;
import fr.evtara.journal.signal.SignalFactory;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder<FolioViewModel>} implementation which satisfies
 * JSR-330 injection requirements and can be applied to pre-existing
 * object instances.
 */
public final class FolioViewModel$$InjectAdapter
    extends Binding<FolioViewModel> implements Provider<FolioViewModel> {
  /**
   * Bindings for the two constructor arguments. They are resolved in attach.
   */
  private Binding<OverlayBindingActionService> bindingService;
  private Binding<SignalFactory> signalFactory;

  /**
   * Creates a new {@code Binder<FolioViewModel>} which can inject
   * instances of
   * {@link fr.evtara.journal.folioview.model.FolioViewModel}. This
   * constructor is reserved for Dagger's internal implementation.
   */
  public FolioViewModel$$InjectAdapter() {
    // The first key is used when this type is injected, the second for members injection. True
    // marks it as a singleton, matching @Singleton on the class.
    super("fr.evtara.journal.folioview.model.FolioViewModel", "members/fr.evtara.journal.folioview.model.FolioViewModel", true,
        FolioViewModel.class);
  }

  // Retrieve references to the 'injectable' fields from the injector.
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    bindingService = (Binding<OverlayBindingActionService>) linker.requestBinding(
        "fr.evtara.journal.content.overlays.binding.OverlayBindingActionService", FolioViewModel.class);
    signalFactory = (Binding<SignalFactory>) linker.requestBinding(
        "fr.evtara.journal.signal.SignalFactory", FolioViewModel.class);
  }

  /**
   * Adds any generated dependencies to the given {@code Set}. The
   * {@code getBindings} {@code Set} is reserved for JIT bindings and can be
   * safely ignored.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are constructor dependencies, and the class has no injected fields, so the
    // members-injection set stays empty.
    getBindings.add(bindingService);
    getBindings.add(signalFactory);
  }

  @SuppressWarnings("deprecation")
  @Override
  public FolioViewModel get() {
	// Needs attach to have run first. Each call builds a new instance, and the singleton flag set
	// in the constructor decides whether it is reused.
	return new FolioViewModel(bindingService.get(), signalFactory.get());
  }
}
