/*
 * Supplies PurchasingServiceFactory to the Dagger 1 linker and fills its two injected fields. The
 * linker calls attach first to resolve the SettingsService and LoggingService bindings. get then
 * builds the object with its no-argument constructor and passes it to injectMembers, which copies
 * each resolved dependency into the object's fields.
 */
package fr.evtara.journal.purchasing;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.logging.LoggingService;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated automatically by Dagger.
 */
public final class PurchasingServiceFactory$$InjectAdapter extends Binding<PurchasingServiceFactory> implements Provider<PurchasingServiceFactory>, MembersInjector<PurchasingServiceFactory> {
  private Binding<SettingsService> _settingsService;
  private Binding<LoggingService> _loggingService;

  public PurchasingServiceFactory$$InjectAdapter() {
    // The first key serves requests for instances and the members/ key serves field injection; the
    // true flag marks the binding as a singleton, matching the class's @Singleton.
    super("fr.evtara.journal.purchasing.PurchasingServiceFactory", "members/fr.evtara.journal.purchasing.PurchasingServiceFactory", true, fr.evtara.journal.purchasing.PurchasingServiceFactory.class);
  }

  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // These lookups must run before get or injectMembers, because both read these fields.
    _settingsService = (Binding<SettingsService>) linker.requestBinding("fr.evtara.journal.configuration.SettingsService", PurchasingServiceFactory.class);
    _loggingService = (Binding<LoggingService>) linker.requestBinding("fr.evtara.journal.logging.LoggingService", PurchasingServiceFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies belong in the members set because they reach the object through fields;
    // getBindings stays empty since the constructor takes no arguments.
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_loggingService);
  }

  @Override
  public fr.evtara.journal.purchasing.PurchasingServiceFactory get() {
    PurchasingServiceFactory result = new PurchasingServiceFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(fr.evtara.journal.purchasing.PurchasingServiceFactory object) {
    object._settingsService = _settingsService.get();
    object._loggingService = _loggingService.get();
  }

}
