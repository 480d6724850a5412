/*
 * Lets Dagger inject FullscreenCustomVideoControls. It sets the class's own DeviceUtils field,
 * then passes the same object to the members binding of its superclass, CustomVideoControls, so
 * the inherited injected fields are filled as well. The constructor calls isImmersiveModeEnabled
 * on _deviceUtils as soon as super(...) returns, so the field must be set by then.
 */
package fr.evtara.journal.content.overlays;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.utils.DeviceUtils;

import java.util.Set;

/**
 * A Dagger Adapter for fr.evtara.journal.content.overlays.FullscreenCustomVideoControls.
 */
public final class FullscreenCustomVideoControls$$InjectAdapter extends Binding<FullscreenCustomVideoControls>
    implements MembersInjector<FullscreenCustomVideoControls> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<CustomVideoControls> supertype;

  public FullscreenCustomVideoControls$$InjectAdapter() {
    super(null, "members/fr.evtara.journal.content.overlays.FullscreenCustomVideoControls", false, fr.evtara.journal.content.overlays.FullscreenCustomVideoControls.class);
  }
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("fr.evtara.journal.utils.DeviceUtils", fr.evtara.journal.content.overlays.FullscreenCustomVideoControls.class);
    // The "members/" key asks for the superclass's field injector, not for a provider that builds
    // CustomVideoControls instances.
    supertype = (Binding<CustomVideoControls>) linker.requestBinding("members/fr.evtara.journal.content.overlays.CustomVideoControls", fr.evtara.journal.content.overlays.FullscreenCustomVideoControls.class, false, true);
  }
  @Override public void getDependencies(Set<Binding<?>> projectClass, Set<Binding<?>> directChild) {
    directChild.add(_deviceUtils);
    directChild.add(supertype);
  }
  @Override public void injectMembers(FullscreenCustomVideoControls object) {
    object._deviceUtils = _deviceUtils.get();
    // The subclass field is set first, then the inherited fields, all on the same object.
    supertype.injectMembers(object);
  }
}
