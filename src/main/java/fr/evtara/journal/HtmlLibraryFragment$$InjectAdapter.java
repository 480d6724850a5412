/*
 * Supplies HtmlLibraryFragment to a Dagger object graph. attach resolves bindings for the three
 * services by key, getDependencies reports them as member-injection dependencies, and
 * injectMembers copies each binding's instance into the fragment's fields. attach must run before
 * get or injectMembers, because the binding fields stay null until then. get builds a fragment
 * with its no-argument constructor and then injects it.
 */
package fr.evtara.journal;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.analytics.TrackerServiceUtils;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.utils.PreferencesService;

import java.util.Set;

import javax.inject.Provider;

public final class HtmlLibraryFragment$$InjectAdapter extends Binding<HtmlLibraryFragment> implements MembersInjector<HtmlLibraryFragment>, Provider<HtmlLibraryFragment>{
  private Binding<PreferencesService> _preferencesService;
  private Binding<SettingsService> _settingsService;
  private Binding<TrackerServiceUtils> _trackerServiceUtils;
  public HtmlLibraryFragment$$InjectAdapter() {
    // The first key is the provide key and the second is the members key used when only field
    // injection is requested. false marks the binding as not a singleton, so each get returns a
    // new fragment.
    super("fr.evtara.journal.HtmlLibraryFragment", "members/fr.evtara.journal.HtmlLibraryFragment", false, HtmlLibraryFragment.class);
  }
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("fr.evtara.journal.utils.PreferencesService", HtmlLibraryFragment.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("fr.evtara.journal.configuration.SettingsService", HtmlLibraryFragment.class);
    _trackerServiceUtils = (Binding<TrackerServiceUtils>) linker.requestBinding("fr.evtara.journal.analytics.TrackerServiceUtils", HtmlLibraryFragment.class);
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_preferencesService);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_trackerServiceUtils);
  }
  @Override public HtmlLibraryFragment get() {
    HtmlLibraryFragment result = new HtmlLibraryFragment(    );
    injectMembers(result);
    return result;
  }
  @Override public void injectMembers(HtmlLibraryFragment object) {
    object._preferencesService = _preferencesService.get();
    object._settingsService = _settingsService.get();
    object._trackerServiceUtils = _trackerServiceUtils.get();
  }
}
