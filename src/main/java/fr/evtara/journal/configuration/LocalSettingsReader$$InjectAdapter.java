/*
 * Dagger binding that constructs LocalSettingsReader from the Android Context binding.
 */
package fr.evtara.journal.configuration;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code LocalSettingsReader}
 * {@link java.lang.reflect.Constructor}.
 * <p>
 */
 public final class LocalSettingsReader$$InjectAdapter extends Binding<LocalSettingsReader> implements Provider<LocalSettingsReader> {
 private Binding<Context> context;

 
  public LocalSettingsReader$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the class's @Singleton annotation.
    super("fr.evtara.journal.configuration.LocalSettingsReader", "members/fr.evtara.journal.configuration.LocalSettingsReader", true, LocalSettingsReader.class);
  }
  
  
  @SuppressWarnings("unchecked")
 @Override
  public void attach(Linker linker) {
    // Resolved by the Context type's key, so attach must run before get.
    context = (Binding<Context>) linker.requestBinding("android.content.Context", LocalSettingsReader.class);
  }

  
  @Override
  public void getDependencies(Set<Binding<?>> injectable, Set<Binding<?>> injectableOptional) {
    injectable.add(context);
  }

  @Override
  public LocalSettingsReader get() {
    // Passes the resolved Context straight to the constructor; nothing else is injected
    // afterwards.
    return new LocalSettingsReader(context.get());
  }

  }
