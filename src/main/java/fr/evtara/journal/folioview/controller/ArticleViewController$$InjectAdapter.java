/*
 * Dagger members binding that fills six @Inject fields of an existing ArticleViewController.
 * attach asks the linker for one binding per dependency, keyed by its fully qualified class name.
 * getDependencies reports all six as members-injection dependencies so the graph can link them.
 * injectMembers then copies each binding's value into the matching field. attach must run before
 * the other two methods, because until then every binding field is null and both methods would
 * fail or report nulls.
 */
package fr.evtara.journal.folioview.controller;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.content.MemoryManager;
import fr.evtara.journal.utils.concurrent.ThreadUtils;
import fr.evtara.journal.utils.factories.ViewFactory;

import java.util.Set;

@SuppressWarnings("rawtypes")
public final class ArticleViewController$$InjectAdapter extends Binding<ArticleViewController> implements MembersInjector<ArticleViewController> {

  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<ViewFactory> _viewFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<MemoryManager> _memoryManager;
  private Binding<NavigationController> _navController;

  public ArticleViewController$$InjectAdapter() {
    // Passes a null provide key and only a members key, so this binding serves injection into
    // instances rather than providing them; false marks it as not a singleton, and the class is
    // recorded as the requirer.
    super(null, "members/fr.evtara.journal.folioview.controller.ArticleViewController", false, ArticleViewController.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // The second argument records which class needs each binding; Dagger uses it in error
    // reporting. Each key string must match the type of the field it fills.
    _controllerFactory = (Binding<ViewControllerFactory>)linker.requestBinding("fr.evtara.journal.folioview.controller.ViewControllerFactory", ArticleViewController.class);
    _viewFactory = (Binding<ViewFactory>)linker.requestBinding("fr.evtara.journal.utils.factories.ViewFactory", ArticleViewController.class);
    _folioViewUtils = (Binding<FolioViewUtils>)linker.requestBinding("fr.evtara.journal.folioview.controller.FolioViewUtils", ArticleViewController.class);
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("fr.evtara.journal.utils.concurrent.ThreadUtils", ArticleViewController.class);
    _memoryManager = (Binding<MemoryManager>)linker.requestBinding("fr.evtara.journal.content.MemoryManager", ArticleViewController.class);
    _navController = (Binding<NavigationController>)linker.requestBinding("fr.evtara.journal.folioview.controller.NavigationController", ArticleViewController.class);
  }

  /**
   * Used internally to retrieve  dependency information.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six go into the members-injection set and none into the get set, because this binding
    // only injects fields.
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_memoryManager);
    injectMembersBindings.add(_navController);
  }

  /**
   * Used internally to inject dependencies.
   */
  @Override
  public void injectMembers(ArticleViewController object) {
    // Fields are assigned directly rather than through setters, so they must stay visible to this
    // class; here they are package-private in the same package.
    object._controllerFactory = _controllerFactory.get();
    object._viewFactory = _viewFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._threadUtils = _threadUtils.get();
    object._memoryManager = _memoryManager.get();
    object._navController = _navController.get();
  }

}
