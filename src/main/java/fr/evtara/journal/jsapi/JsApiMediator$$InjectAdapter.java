package fr.evtara.journal.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.util.Set;

/**
 * A {@code Binder} of {@code members/fr.evtara.journal.jsapi.JsApiMediator}.
 * <p>
 * Note: This class was created automatically by Dagger. It should not be modified by hand.
 */
public final class JsApiMediator$$InjectAdapter extends Binding<JsApiMediator> implements MembersInjector<JsApiMediator> {
  private Binding<ThreadUtils> _threadUtils;

  public JsApiMediator$$InjectAdapter() {
    super(null, "members/fr.evtara.journal.jsapi.JsApiMediator", false, fr.evtara.journal.jsapi.JsApiMediator.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("fr.evtara.journal.utils.concurrent.ThreadUtils", fr.evtara.journal.jsapi.JsApiMediator.class);
  }

  /**
   * Returns the binding's transitive dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * not those included by inheritance.
   */
  @Override
  public void injectMembers(JsApiMediator object) {
    object._threadUtils = _threadUtils.get();
  }

}
