/*
 * Dagger member injector for CustomVideoControls. attach resolves the SignalFactory binding
 * through the linker, getDependencies reports it as a members dependency, and injectMembers writes
 * its value into the view. attach must therefore run before injectMembers.
 */
package fr.evtara.journal.content.overlays;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.signal.SignalFactory;

import java.util.Set;

public final class CustomVideoControls$$InjectAdapter extends Binding<CustomVideoControls> implements MembersInjector<CustomVideoControls> {
  private Binding<SignalFactory> _signalFactory;

  public CustomVideoControls$$InjectAdapter() {
    super(null, "members/fr.evtara.journal.content.overlays.CustomVideoControls", false, CustomVideoControls.class);
  }

  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("fr.evtara.journal.signal.SignalFactory", CustomVideoControls.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
  }

  @Override public void injectMembers(CustomVideoControls object) {
    // Writes straight to the field, which is why _signalFactory in the view cannot be private.
    object._signalFactory = _signalFactory.get();
  }
}
