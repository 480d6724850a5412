/*
 * Lets the Dagger 1 runtime build and fill in TrackerService without reflection. attach looks up
 * eight bindings by key through the Linker. getDependencies reports those bindings split into
 * constructor needs and field needs. get calls the two-argument constructor and then injectMembers
 * fills six annotated fields. attach must run before get or injectMembers, because every binding
 * field stays null until then.
 */
package fr.evtara.journal.analytics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.DeviceUtils;
import fr.evtara.journal.utils.NetworkUtils;
import fr.evtara.journal.utils.PreferencesService;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@link TrackerService}.
 */
public final class TrackerService$$InjectAdapter extends Binding<TrackerService> implements MembersInjector<TrackerService>, Provider<TrackerService> {
  private Binding<PreferencesService> parameter_preferenceService;
  private Binding<SignalFactory> parameter_signalFactory;
  private Binding<SettingsService> field__settingsService;
  private Binding<SignalFactory> field__signalFactory;
  private Binding<OmnitureTracker> field__defaultTracker;
  private Binding<DeviceUtils> field__deviceUtils;
  private Binding<NetworkUtils> field__networkUtils;
  private Binding<PreferencesService> field__preferenceService;

  public TrackerService$$InjectAdapter() {
    // Passes the provider key, the members-injection key, true to mark the binding as
    // singleton-scoped, and the class named as the one requiring the binding.
    super("fr.evtara.journal.analytics.TrackerService", "members/fr.evtara.journal.analytics.TrackerService", true, TrackerService.class);
  }

  /**
   * {@inheritDoc}
   * 
   * @throws NullPointerException if {@code linker} is null
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // The parameter_ bindings feed the constructor and the field__ bindings feed injectMembers, so
    // PreferencesService and SignalFactory are each requested twice under the same key.
    parameter_preferenceService = (Binding<PreferencesService>) linker.requestBinding("fr.evtara.journal.utils.PreferencesService", TrackerService.class);
    parameter_signalFactory = (Binding<SignalFactory>) linker.requestBinding("fr.evtara.journal.signal.SignalFactory", TrackerService.class);
    field__settingsService = (Binding<SettingsService>) linker.requestBinding("fr.evtara.journal.configuration.SettingsService", TrackerService.class);
    field__signalFactory = (Binding<SignalFactory>) linker.requestBinding("fr.evtara.journal.signal.SignalFactory", TrackerService.class);
    field__defaultTracker = (Binding<OmnitureTracker>) linker.requestBinding("fr.evtara.journal.analytics.OmnitureTracker", TrackerService.class);
    field__deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("fr.evtara.journal.utils.DeviceUtils", TrackerService.class);
    field__networkUtils = (Binding<NetworkUtils>) linker.requestBinding("fr.evtara.journal.utils.NetworkUtils", TrackerService.class);
    field__preferenceService = (Binding<PreferencesService>) linker.requestBinding("fr.evtara.journal.utils.PreferencesService", TrackerService.class);
  }

  /**
   * {@inheritDoc}
   * 
   * @throws NullPointerException if {@code getBindings} is null
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Constructor dependencies go into getBindings and field dependencies into
    // injectMembersBindings, so the linker can resolve each group for its own purpose.
    getBindings.add(parameter_preferenceService);
    getBindings.add(parameter_signalFactory);
    injectMembersBindings.add(field__settingsService);
    injectMembersBindings.add(field__signalFactory);
    injectMembersBindings.add(field__defaultTracker);
    injectMembersBindings.add(field__deviceUtils);
    injectMembersBindings.add(field__networkUtils);
    injectMembersBindings.add(field__preferenceService);
  }

  /**
   * {@inheritDoc}
   */
  @Override public TrackerService get() {
    TrackerService result = new TrackerService(parameter_preferenceService.get(), parameter_signalFactory.get());
    // Fields are filled only after construction, so the constructor body sees just its two
    // parameters; the two fields it already set are assigned again here from the field bindings.
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   * 
   * @throws NullPointerException if {@code object} is null
   */
  @Override public void injectMembers(TrackerService object) {
    // Assigns package-visible fields directly, so this adapter has to stay in the same package as
    // TrackerService.
    object._settingsService = field__settingsService.get();
    object._signalFactory = field__signalFactory.get();
    object._defaultTracker = field__defaultTracker.get();
    object._deviceUtils = field__deviceUtils.get();
    object._networkUtils = field__networkUtils.get();
    object._preferenceService = field__preferenceService.get();
  }

}
