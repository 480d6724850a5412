/*
 * Lets the injection graph build an AnalyticsAppStartCloseMonitor and fill its one injected field.
 * attach must run first, because it resolves the SharedPreferencesFactory binding that get and
 * injectMembers both dereference. get then constructs the monitor and hands it to injectMembers.
 */
package fr.evtara.journal.analytics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.utils.SharedPreferencesFactory;

import java.util.Set;

import javax.inject.Provider;

public final class AnalyticsAppStartCloseMonitor$$InjectAdapter extends Binding<AnalyticsAppStartCloseMonitor> implements Provider<AnalyticsAppStartCloseMonitor>, MembersInjector<AnalyticsAppStartCloseMonitor> {
    private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;

    public AnalyticsAppStartCloseMonitor$$InjectAdapter() {
        super("fr.evtara.journal.analytics.AnalyticsAppStartCloseMonitor", "members/fr.evtara.journal.analytics.AnalyticsAppStartCloseMonitor", true, AnalyticsAppStartCloseMonitor.class);
    }

    @Override
    public void attach(Linker linker) {
        _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>) linker.requestBinding("fr.evtara.journal.utils.SharedPreferencesFactory", AnalyticsAppStartCloseMonitor.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The factory goes into the members set rather than the get set because it is assigned to
        // a field after construction, not passed to the constructor.
        injectMembersBindings.add(_sharedPreferencesFactory);
    }

    @Override
    public AnalyticsAppStartCloseMonitor get() {
        AnalyticsAppStartCloseMonitor result = new AnalyticsAppStartCloseMonitor();

        injectMembers(result);

        return (result);
    }

    @Override
    public void injectMembers(AnalyticsAppStartCloseMonitor object) {
        object._sharedPreferencesFactory = _sharedPreferencesFactory.get();

    }

}
