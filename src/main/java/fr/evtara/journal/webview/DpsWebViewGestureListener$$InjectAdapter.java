/*
 * Fills the @Inject fields of DpsWebViewGestureListener without ever constructing one, because its
 * constructor needs a web view. injectMembers() sets the tracker service and then delegates to the
 * superclass's members binding, so injected fields of SimpleOnGestureListener are filled too.
 * attach() must run first to resolve both bindings.
 */
package fr.evtara.journal.webview;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.analytics.TrackerService;
import fr.evtara.journal.folioview.gesture.OnGestureListener;

import java.util.Set;

/**
 * A {@code Binder} of {@link fr.evtara.journal.webview.DpsWebViewGestureListener}.
 * Injects fields annotated with {@code @Inject}.
 */
@SuppressWarnings("ALL")
public final class DpsWebViewGestureListener$$InjectAdapter extends Binding<DpsWebViewGestureListener> implements MembersInjector<DpsWebViewGestureListener> {
  private Binding<TrackerService> _trackerService;
  private Binding<OnGestureListener.SimpleOnGestureListener> supertype;

  public DpsWebViewGestureListener$$InjectAdapter() {
    // A null provide key means the graph cannot create instances; it only injects into instances
    // built elsewhere.
    super(null, "members/fr.evtara.journal.webview.DpsWebViewGestureListener", false, DpsWebViewGestureListener.class);
  }

  @Override
  public void attach(Linker linker) {
    _trackerService = (Binding<TrackerService>) linker.requestBinding("fr.evtara.journal.analytics.TrackerService", DpsWebViewGestureListener.class);
    // Requests the superclass's members-only binding; the false argument lets that superclass have
    // no injectable members without failing linking.
    supertype = (Binding<OnGestureListener.SimpleOnGestureListener>) linker.requestBinding("members/fr.evtara.journal.folioview.gesture.OnGestureListener$SimpleOnGestureListener", DpsWebViewGestureListener.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_trackerService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(DpsWebViewGestureListener object) {
    object._trackerService = _trackerService.get();
    // The superclass's members are injected after this class's own field.
    supertype.injectMembers(object);
  }

}
