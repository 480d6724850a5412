/*
 * Dagger members-injection binding that fills the six @Inject fields of
 * OverlayActionTasks.OpenLinkActionTask. The linker first calls attach, which looks up each
 * dependency's binding by its fully qualified type name. getDependencies then reports those
 * bindings so the graph can be checked. injectMembers copies each binding's current value into the
 * task's package-private fields. attach has to run before injectMembers, because until then every
 * binding field is null.
 */
package fr.evtara.journal.content.overlays.binding;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.analytics.TrackerService;
import fr.evtara.journal.folioview.controller.NavigationController;
import fr.evtara.journal.folioview.model.FolioViewModel;
import fr.evtara.journal.utils.ExternalIntentHandler;
import fr.evtara.journal.utils.FileUtils;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.util.Set;

/**
 * A Dagger Adapter for {@link OverlayActionTasks.OpenLinkActionTask}.
 * This class is instantiated by Dagger and should not be referenced by user code.
 */
public final class OverlayActionTasks$OpenLinkActionTask$$InjectAdapter
    extends Binding<OverlayActionTasks.OpenLinkActionTask>
    implements
    MembersInjector<OverlayActionTasks.OpenLinkActionTask> {
  /**
   * Dependency bindings, each resolved in attach and read in injectMembers; each is null until
   * attach runs.
   */
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<FileUtils> _fileUtils;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<NavigationController> _navigationController;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<TrackerService> _trackerService;

  public OverlayActionTasks$OpenLinkActionTask$$InjectAdapter() {
    // The null provide key and the "members/" key register this adapter only for injecting into an
    // existing instance, not for constructing one. The false flag marks it non-singleton, and the
    // class is passed as the requiring object.
    super(null, "members/fr.evtara.journal.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask", false, OverlayActionTasks.OpenLinkActionTask.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each key is the plain class name with no qualifier, so it must match the key under which the
    // graph provides that type, or linking fails.
    _navigationController = (Binding<NavigationController>) linker.requestBinding("fr.evtara.journal.folioview.controller.NavigationController", OverlayActionTasks.OpenLinkActionTask.class);
    _trackerService = (Binding<TrackerService>) linker.requestBinding("fr.evtara.journal.analytics.TrackerService", OverlayActionTasks.OpenLinkActionTask.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("fr.evtara.journal.utils.ExternalIntentHandler", OverlayActionTasks.OpenLinkActionTask.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("fr.evtara.journal.utils.FileUtils", OverlayActionTasks.OpenLinkActionTask.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("fr.evtara.journal.folioview.model.FolioViewModel", OverlayActionTasks.OpenLinkActionTask.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("fr.evtara.journal.utils.concurrent.ThreadUtils", OverlayActionTasks.OpenLinkActionTask.class);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six go into the members-injection set, and none into getBindings, because the task is
    // never built by the graph.
    injectMembersBindings.add(_navigationController);
    injectMembersBindings.add(_trackerService);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_threadUtils);
  }

  @Override public void injectMembers(OverlayActionTasks.OpenLinkActionTask object) {
    // Each get() is called once per injection; whether it returns a shared or a new instance is
    // decided by the dependency's own binding.
    object._navigationController = _navigationController.get();
    object._trackerService = _trackerService.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._fileUtils = _fileUtils.get();
    object._folioViewModel = _folioViewModel.get();
    object._threadUtils = _threadUtils.get();
  }
}
