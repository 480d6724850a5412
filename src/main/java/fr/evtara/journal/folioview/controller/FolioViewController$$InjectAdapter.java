/*
 * A Dagger binding that fills the injectable fields of a FolioViewController through member
 * injection. attach asks the linker for one binding per dependency, keyed by the dependency's
 * fully qualified class name. getDependencies reports those bindings to the graph, and
 * injectMembers copies a value from each into the matching field of an instance. attach must run
 * before the other two methods, because until then every binding field is null.
 */
package fr.evtara.journal.folioview.controller;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.analytics.AnalyticsFolioController;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.content.MediaPlaybackManager;
import fr.evtara.journal.content.MemoryManager;
import fr.evtara.journal.folioview.model.FolioViewModel;
import fr.evtara.journal.utils.ActivityLifecycleService;
import fr.evtara.journal.utils.concurrent.ThreadUtils;
import fr.evtara.journal.utils.factories.ViewFactory;

import java.util.Set;

/**
 * A binding to inject the dependencies of {@link FolioViewController}.
 */
public final class FolioViewController$$InjectAdapter extends Binding<FolioViewController> implements MembersInjector<FolioViewController> {
    /**
     * One binding per injected field of FolioViewController, all null until attach assigns them. A
     * new dependency needs a field here plus a matching line in attach, getDependencies and
     * injectMembers.
     */
    private Binding<ViewFactory> _viewFactory;
    private Binding<ViewControllerFactory> _controllerFactory;
    private Binding<FolioViewUtils> _folioViewUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<NavigationController> _navController;
    private Binding<AnalyticsFolioController> _analyticsFolioController;
    private Binding<ActivityLifecycleService> _activityLifecycleService;
    private Binding<MemoryManager> _memoryManager;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<FolioViewModel> _folioViewModel;
    private Binding<MediaPlaybackManager> _mediaManager;

    /**
     * The provide key is null and the members key is the "members/" prefix plus the class name, so
     * this binding injects fields of an existing instance and does not construct one.
     * NOT_SINGLETON means the graph does not cache it as a single shared instance.
     */
    public FolioViewController$$InjectAdapter() {
        super(null, "members/fr.evtara.journal.folioview.controller.FolioViewController",
                NOT_SINGLETON,
                FolioViewController.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each key string must equal the key under which the graph binds that type, or linking
        // fails. FolioViewController.class names the class that requires the binding.
        _viewFactory = (Binding<ViewFactory>) linker.requestBinding("fr.evtara.journal.utils.factories.ViewFactory", FolioViewController.class);
        _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("fr.evtara.journal.folioview.controller.ViewControllerFactory", FolioViewController.class);
        _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("fr.evtara.journal.folioview.controller.FolioViewUtils", FolioViewController.class);
        _settingsService = (Binding<SettingsService>) linker.requestBinding("fr.evtara.journal.configuration.SettingsService", FolioViewController.class);
        _navController = (Binding<NavigationController>) linker.requestBinding("fr.evtara.journal.folioview.controller.NavigationController", FolioViewController.class);
        _analyticsFolioController = (Binding<AnalyticsFolioController>) linker.requestBinding("fr.evtara.journal.analytics.AnalyticsFolioController", FolioViewController.class);
        _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("fr.evtara.journal.utils.ActivityLifecycleService", FolioViewController.class);
        _memoryManager = (Binding<MemoryManager>) linker.requestBinding("fr.evtara.journal.content.MemoryManager", FolioViewController.class);
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("fr.evtara.journal.utils.concurrent.ThreadUtils", FolioViewController.class);
        _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("fr.evtara.journal.folioview.model.FolioViewModel", FolioViewController.class);
        _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("fr.evtara.journal.content.MediaPlaybackManager", FolioViewController.class);
    }

    /**
     * Used internally get dependencies of a binding's requested bindings.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All eleven bindings go into injectMembersBindings and none into getBindings, matching
        // the fact that these are field injections, not constructor arguments.
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(_controllerFactory);
        injectMembersBindings.add(_folioViewUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_navController);
        injectMembersBindings.add(_analyticsFolioController);
        injectMembersBindings.add(_activityLifecycleService);
        injectMembersBindings.add(_memoryManager);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_folioViewModel);
        injectMembersBindings.add(_mediaManager);
    }

    /**
     * Injects dependencies in order to satisfy the requirements of {@link FolioViewController}.
     */
    @Override
    public void injectMembers(FolioViewController instance) {
        // Each get() hands out whatever the bound provider supplies, and a missing earlier attach
        // would throw a NullPointerException here. The assignments compile only because the target
        // fields are package-private and this adapter sits in the same package.
        instance._viewFactory = _viewFactory.get();
        instance._controllerFactory = _controllerFactory.get();
        instance._folioViewUtils = _folioViewUtils.get();
        instance._settingsService = _settingsService.get();
        instance._navController = _navController.get();
        instance._analyticsFolioController = _analyticsFolioController.get();
        instance._activityLifecycleService = _activityLifecycleService.get();
        instance._memoryManager = _memoryManager.get();
        instance._threadUtils = _threadUtils.get();
        instance._folioViewModel = _folioViewModel.get();
        instance._mediaManager = _mediaManager.get();
    }
}
