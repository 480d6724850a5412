package fr.evtara.journal.analytics;

import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.utils.AlertUtils;
import fr.evtara.journal.utils.PreferencesService;

import java.util.Set;

import javax.inject.Provider;

/**
 * A container that holds dependencies for {@link TrackerServiceUtils}.
 */
public final class TrackerServiceUtils$$InjectAdapter extends Binding<TrackerServiceUtils> implements Provider<TrackerServiceUtils> {

  private Binding<AlertUtils> alertUtils;
  private Binding<PreferencesService> preferenceService;

  public TrackerServiceUtils$$InjectAdapter() {
    // Keys are the fully qualified class name and must change with it; true marks the binding as a
    // singleton, matching @Singleton.
    super("fr.evtara.journal.analytics.TrackerServiceUtils", "members/fr.evtara.journal.analytics.TrackerServiceUtils", true, TrackerServiceUtils.class);
  }

  /**
   * Used internally by the Java Dagger library to inject values into the {@link TrackerServiceUtils}
   * instance.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Must run before get(), which dereferences these bindings.
    alertUtils = (Binding<AlertUtils>) linker.requestBinding("fr.evtara.journal.utils.AlertUtils", TrackerServiceUtils.class);
    preferenceService = (Binding<PreferencesService>) linker.requestBinding("fr.evtara.journal.utils.PreferencesService", TrackerServiceUtils.class);
  }

  /**
   * Used internally by the Java Dagger library to gather every other needed {@link dagger.internal.Binding}
   * instance.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only provision dependencies are reported; nothing is added to injectMembersBindings since
    // the class has no injected members.
    getBindings.add(alertUtils);
    getBindings.add(preferenceService);
  }

  /**
   * Creates a new instance of this class by injecting values from the field adapters.
   *
   * @return a service object that provides values for the keys held in this
   *     adapter.
   */
  @Override public TrackerServiceUtils get() {
    // Argument order follows the constructor: AlertUtils, then PreferencesService.
    return new TrackerServiceUtils(alertUtils.get(),preferenceService.get());
  }
}
