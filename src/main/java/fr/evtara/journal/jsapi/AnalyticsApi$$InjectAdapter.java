/*
 * Registers AnalyticsApi with the Dagger 1 object graph. attach resolves a TrackerService binding
 * and the member injector of JsApiService, getDependencies reports both to the graph, and get
 * builds the service from the resolved TrackerService and then runs member injection. attach must
 * run before get or injectMembers, because both read the binding fields it sets.
 */
package fr.evtara.journal.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.analytics.TrackerService;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link AnalyticsApi AnalyticsApi}'s constructor and members.
 *
 * @see AnalyticsApi
 */
public final class AnalyticsApi$$InjectAdapter extends Binding<AnalyticsApi> implements MembersInjector<AnalyticsApi>, Provider<AnalyticsApi> {

    private Binding<TrackerService> trackerService;
    private Binding<JsApiService> supertype;

    public AnalyticsApi$$InjectAdapter() {
        // The first key serves constructor injection and the "members/" key serves member
        // injection. The true flag makes the graph keep a single instance, in line with @Singleton
        // on AnalyticsApi.
        super("fr.evtara.journal.jsapi.AnalyticsApi", "members/fr.evtara.journal.jsapi.AnalyticsApi", true, AnalyticsApi.class);
    }

    @Override
    public void attach(Linker linker) {
        trackerService = (Binding<TrackerService>) linker.requestBinding("fr.evtara.journal.analytics.TrackerService", AnalyticsApi.class);
        // The "members/" key asks only for JsApiService's field injection, not for a way to
        // construct it, because AnalyticsApi is built here by its own constructor.
        supertype = (Binding<JsApiService>) linker.requestBinding("members/fr.evtara.journal.jsapi.JsApiService", AnalyticsApi.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(trackerService);
        injectMembersBindings.add(supertype);
    }

    @Override
    public AnalyticsApi get() {
        // Construction comes first so the TrackerService argument is in place, and member
        // injection then fills any fields the JsApiService supertype declares.
        AnalyticsApi result = new AnalyticsApi(trackerService.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(AnalyticsApi object) {
        supertype.injectMembers(object);
    }

}
