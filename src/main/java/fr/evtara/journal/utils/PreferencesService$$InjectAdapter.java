/*
 * Dependency-injection binding that builds PreferencesService from an injected
 * SharedPreferencesFactory. attach resolves that dependency into the field that get reads, so it
 * has to run first. getDependencies lists it so the graph resolves it before this binding.
 */
package fr.evtara.journal.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link fr.evtara.journal.utils.PreferencesService}.
 */
public final class PreferencesService$$InjectAdapter extends Binding<PreferencesService> implements Provider<PreferencesService> {
  private Binding<SharedPreferencesFactory> sharedPreferencesFactory;

  public PreferencesService$$InjectAdapter() {
    super("fr.evtara.journal.utils.PreferencesService", "members/fr.evtara.journal.utils.PreferencesService", true, PreferencesService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("fr.evtara.journal.utils.SharedPreferencesFactory", PreferencesService.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(sharedPreferencesFactory);
  }

  @Override
  public PreferencesService get() {
    // Passes the factory instance straight to the constructor, and no member injection follows.
    return new PreferencesService(sharedPreferencesFactory.get());
  }
}
