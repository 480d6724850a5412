package fr.evtara.journal.folioview.model;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.signal.SignalFactory;

import java.util.Set;

/**
 * A {@code Binder<ContentViewModel>} implementation which satisfies
 * JSR-330 injection requirements and can be applied to pre-existing
 * object instances.
 */
public final class ContentViewModel$$InjectAdapter
    extends Binding<ContentViewModel> implements MembersInjector<ContentViewModel> {
  private Binding<SignalFactory> _signalFactory;

  /**
   * Creates a new {@code Binder<ContentViewModel>} which can inject
   * instances of
   * {@link fr.evtara.journal.folioview.model.ContentViewModel}. This
   * constructor is reserved for Dagger's internal implementation.
   */
  public ContentViewModel$$InjectAdapter() {
    // There is no provider key, and the binding is not a singleton. It only fills fields on
    // instances that already exist.
    super(null, "members/fr.evtara.journal.folioview.model.ContentViewModel", false,
        ContentViewModel.class);
  }

  // Retrieve references to the 'injectable' fields from the injector.
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Has to run before injectMembers. Until then _signalFactory is null, and injectMembers would
    // fail.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding(
        "fr.evtara.journal.signal.SignalFactory", ContentViewModel.class);
  }

  /**
   * Adds any generated dependencies to the given {@code Set}. The
   * {@code getBindings} {@code Set} is reserved for JIT bindings and can be
   * safely ignored.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The factory fills an injected field, not a constructor argument, so it goes only into the
    // members-injection set.
    injectMembersBindings.add(_signalFactory);
  }

  @Override
  public void injectMembers(ContentViewModel contentViewModel) {
    // Overwrites the field every time, so injecting the same instance twice replaces the factory.
    contentViewModel._signalFactory = _signalFactory.get();
  }
}
