/*
 * Supplies NavigationController instances to Dagger and fills their four injected fields. attach
 * asks the Linker for one binding per field by its fully qualified key, and getDependencies
 * reports those bindings so the graph can check them. get builds a controller with the no-argument
 * constructor, then injectMembers copies each binding's value into the controller's
 * package-visible fields. attach has to run before get or injectMembers, because the binding
 * fields stay null until then.
 */
package fr.evtara.journal.folioview.controller;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.folioview.model.FolioViewModel;
import fr.evtara.journal.utils.ExternalIntentHandler;

import java.util.Set;

import javax.inject.Provider;

public final class NavigationController$$InjectAdapter extends Binding<NavigationController> implements MembersInjector<NavigationController>, Provider<NavigationController> {
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<ExternalIntentHandler> _externalIntentHandler;

  public NavigationController$$InjectAdapter() {
    // Arguments are the provide key, the members-injection key, a singleton flag set to true to
    // match @Singleton on the class, and the class that requires the binding.
    super("fr.evtara.journal.folioview.controller.NavigationController", "members/fr.evtara.journal.folioview.controller.NavigationController", true, NavigationController.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("fr.evtara.journal.folioview.controller.FolioViewUtils", NavigationController.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("fr.evtara.journal.folioview.model.FolioViewModel", NavigationController.class);
    _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("fr.evtara.journal.folioview.controller.ViewControllerFactory", NavigationController.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("fr.evtara.journal.utils.ExternalIntentHandler", NavigationController.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into injectMembersBindings and none into getBindings, because construction
    // itself needs no arguments.
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_externalIntentHandler);
  }

  @Override
  public NavigationController get() {
    NavigationController result = new NavigationController();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(NavigationController object) {
    object._folioViewUtils = _folioViewUtils.get();
    object._folioViewModel = _folioViewModel.get();
    object._controllerFactory = _controllerFactory.get();
    object._externalIntentHandler = _externalIntentHandler.get();
  }
}
