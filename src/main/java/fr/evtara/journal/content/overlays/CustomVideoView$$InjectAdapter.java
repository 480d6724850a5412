/*
 * Lets Dagger fill the two injected fields of CustomVideoView. attach looks up a binding for each
 * field's type, getDependencies reports both to the graph, and injectMembers copies a value from
 * each into the view. The view's constructor calls inject(this) and then uses both fields at once,
 * so injection has to finish before that.
 */
package fr.evtara.journal.content.overlays;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.MediaUtils;

import java.util.Set;

/**
 * A Dagger Adapter for fr.evtara.journal.content.overlays.CustomVideoView.
 */
public final class CustomVideoView$$InjectAdapter extends Binding<CustomVideoView>
    implements MembersInjector<CustomVideoView> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<MediaUtils> _mediaUtils;

  public CustomVideoView$$InjectAdapter() {
    // A null provide key with a "members/" key means this binding only fills fields of a view that
    // already exists; it does not create one.
    super(null, "members/fr.evtara.journal.content.overlays.CustomVideoView", false, fr.evtara.journal.content.overlays.CustomVideoView.class);
  }
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // This must run before getDependencies or injectMembers, because until then both binding
    // fields are null.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("fr.evtara.journal.signal.SignalFactory", fr.evtara.journal.content.overlays.CustomVideoView.class);
    _mediaUtils = (Binding<MediaUtils>) linker.requestBinding("fr.evtara.journal.utils.MediaUtils", fr.evtara.journal.content.overlays.CustomVideoView.class);
  }
  @Override public void getDependencies(Set<Binding<?>> projectClass, Set<Binding<?>> directChild) {
    directChild.add(_signalFactory);
    directChild.add(_mediaUtils);
  }
  @Override public void injectMembers(CustomVideoView object) {
    // The target fields are package-private, so this adapter can assign them directly from the
    // same package.
    object._signalFactory = _signalFactory.get();
    object._mediaUtils = _mediaUtils.get();
  }
}
