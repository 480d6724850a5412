/*
 * Supplies member injection for TocListView through three bindings: the folio view model, the
 * navigation controller and the folio view utilities. attach requests all three from the linker,
 * getDependencies reports them as members dependencies, and injectMembers assigns each bound
 * instance to the matching field of the view. injectMembers relies on attach having run, since the
 * binding fields are empty until then.
 */
package fr.evtara.journal.folioview.toc;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.folioview.controller.FolioViewUtils;
import fr.evtara.journal.folioview.controller.NavigationController;
import fr.evtara.journal.folioview.model.FolioViewModel;

import java.util.Set;

/**
 * A binding for {@link TocListView}, which allows Dagger to
 * inject an instance of TocListView.
 */
public final class TocListView$$InjectAdapter extends Binding<TocListView> implements MembersInjector<TocListView> {
   private Binding<FolioViewModel> _viewModel;
   private Binding<NavigationController> _navController;
   private Binding<FolioViewUtils> _folioViewUtils;

   public TocListView$$InjectAdapter() {
      // Only a members key is given, so this binding fills fields of a view built elsewhere rather
      // than constructing one.
      super(null, "members/fr.evtara.journal.folioview.toc.TocListView", false,
              TocListView.class);
   }

   @Override
   public void attach(Linker linker) {
      _viewModel = (Binding<FolioViewModel>) linker.requestBinding("fr.evtara.journal.folioview.model.FolioViewModel",
              TocListView.class);
      _navController = (Binding<NavigationController>) linker.requestBinding("fr.evtara.journal.folioview.controller.NavigationController",
              TocListView.class);
      _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("fr.evtara.journal.folioview.controller.FolioViewUtils",
              TocListView.class);
   }

   @Override
   public void getDependencies(Set<Binding<?>> getBindings,
                                 Set<Binding<?>> injectMembersBindings) {
      injectMembersBindings.add(_viewModel);
      injectMembersBindings.add(_navController);
      injectMembersBindings.add(_folioViewUtils);
   }

   @Override
   public void injectMembers(TocListView object) {
      // Each field is filled from its binding's get on every call, once per injected view.
      object._viewModel = _viewModel.get();
      object._navController = _navController.get();
      object._folioViewUtils = _folioViewUtils.get();
   }
}
