/*
 * Dagger binding that can both construct a SettingsApi and inject its members. get() builds the
 * instance through the constructor with the TrackerService binding's value, then calls
 * injectMembers. injectMembers only hands off to the JsApiService members binding, since
 * SettingsApi has no injected fields of its own. attach must run first so that both bindings are
 * set.
 */
package fr.evtara.journal.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.analytics.TrackerService;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code SettingsApi}'s members.  Injected fields in Java class are
 * are stored in private member variables and constructed/injected with the
 * corresponding binding.
 */
public final class SettingsApi$$InjectAdapter
    extends Binding<SettingsApi> implements Provider<SettingsApi>, MembersInjector<SettingsApi> {
  private Binding<TrackerService> trackerService;
  private Binding<JsApiService> supertype;

  public SettingsApi$$InjectAdapter() {
	// A provide key is given here as well as the members key, so the graph can hand out new
	// SettingsApi instances; false marks the binding as not a singleton.
	super("fr.evtara.journal.jsapi.SettingsApi", "members/fr.evtara.journal.jsapi.SettingsApi", false, SettingsApi.class);
  }

  @SuppressWarnings("unchecked")
@Override
  public void attach(Linker linker) {
        trackerService = (Binding<TrackerService>)linker.requestBinding("fr.evtara.journal.analytics.TrackerService", SettingsApi.class);
        supertype = (Binding<JsApiService>)linker.requestBinding("members/fr.evtara.journal.jsapi.JsApiService", SettingsApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectionPoints, Set<Binding<?>> dependencies) {
    // The constructor argument is listed as an injection point, while the superclass members
    // binding is a plain dependency.
    injectionPoints.add(trackerService);
    dependencies.add(supertype);
  }

  @Override
  public SettingsApi get() {
    SettingsApi result = new SettingsApi(trackerService.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SettingsApi object) {
    supertype.injectMembers(object);
  }

}
