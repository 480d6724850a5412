/*
 * Dagger binding that creates a MemoryManager from a SignalFactory constructor argument, then
 * injects DeviceUtils and ThreadUtils into its fields. attach must run first so that all three
 * bindings are resolved. getDependencies puts the constructor dependency in getBindings and the
 * field ones in injectMembersBindings.
 */
package fr.evtara.journal.content;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.DeviceUtils;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.util.Set;

import javax.inject.Provider;

public final class MemoryManager$$InjectAdapter extends Binding<MemoryManager> implements MembersInjector<MemoryManager>, Provider<MemoryManager> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ThreadUtils> _threadUtils;

  public MemoryManager$$InjectAdapter() {
    super("fr.evtara.journal.content.MemoryManager", "members/fr.evtara.journal.content.MemoryManager", true, MemoryManager.class);
  }
  @Override
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("fr.evtara.journal.signal.SignalFactory", MemoryManager.class);
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("fr.evtara.journal.utils.DeviceUtils", MemoryManager.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("fr.evtara.journal.utils.concurrent.ThreadUtils", MemoryManager.class);
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // SignalFactory is needed to construct the object rather than to fill a field, so it belongs
    // in getBindings.
    getBindings.add(_signalFactory);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_threadUtils);
  }
  @Override
  public MemoryManager get() {
    // The MemoryManager constructor reads _deviceUtils to compute its memory ceiling, so it relies
    // on its own application-graph injection. injectMembers then sets both fields again from these
    // bindings.
    MemoryManager result = new MemoryManager(_signalFactory.get());
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(MemoryManager object) {
    object._deviceUtils = _deviceUtils.get();
    object._threadUtils = _threadUtils.get();
  }
}
