/*
 * Lets the injection graph build an AnalyticsFolioController and fill its two injected fields,
 * FolioViewUtils and TrackerService. The linker calls attach to resolve both bindings, and that
 * must happen before get or injectMembers runs, since each binding field stays null until then.
 * get constructs the controller with its no-argument constructor, and injectMembers copies both
 * dependencies into it.
 */
package fr.evtara.journal.analytics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.folioview.controller.FolioViewUtils;

import java.util.Set;

import javax.inject.Provider;

public final class AnalyticsFolioController$$InjectAdapter extends Binding<AnalyticsFolioController> implements Provider<AnalyticsFolioController>, MembersInjector<AnalyticsFolioController> {
    private Binding<FolioViewUtils> _folioViewUtils;
    private Binding<TrackerService> _trackerService;

    public AnalyticsFolioController$$InjectAdapter() {
        // The first key names the controller for provision, and the members/ key names it for
        // field injection; true marks the binding as a singleton, matching the controller's
        // @Singleton scope.
        super("fr.evtara.journal.analytics.AnalyticsFolioController", "members/fr.evtara.journal.analytics.AnalyticsFolioController", true, AnalyticsFolioController.class);
    }

    @Override
    public void attach(Linker linker) {
        _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("fr.evtara.journal.folioview.controller.FolioViewUtils", AnalyticsFolioController.class);
        _trackerService = (Binding<TrackerService>) linker.requestBinding("fr.evtara.journal.analytics.TrackerService", AnalyticsFolioController.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_folioViewUtils);
        injectMembersBindings.add(_trackerService);
    }

    @Override
    public AnalyticsFolioController get() {
        AnalyticsFolioController result = new AnalyticsFolioController();

        injectMembers(result);

        return (result);
    }

    @Override
    public void injectMembers(AnalyticsFolioController object) {
        object._folioViewUtils = _folioViewUtils.get();
        object._trackerService = _trackerService.get();

    }

}
