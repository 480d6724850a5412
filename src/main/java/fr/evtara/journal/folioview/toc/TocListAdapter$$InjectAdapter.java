/*
 * Supplies member injection for TocListAdapter: attach asks the linker for the ThreadUtils
 * binding, getDependencies reports it as a members dependency, and injectMembers copies the bound
 * instance into the adapter's _threadUtils field, so attach has to run before injectMembers.
 */
package fr.evtara.journal.folioview.toc;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.util.Set;

/**
 * A binding for {@link TocListAdapter}, which allows Dagger to
 * inject an instance of TocListAdapter.
 */
public final class TocListAdapter$$InjectAdapter extends Binding<TocListAdapter> implements MembersInjector<TocListAdapter> {
   private Binding<ThreadUtils> _threadUtils;

   public TocListAdapter$$InjectAdapter() {
      // No provide key is passed, so this binding is registered only under the "members/" key and
      // fills fields of an adapter built elsewhere; the class is given as the requester.
      super(null, "members/fr.evtara.journal.folioview.toc.TocListAdapter", false,
              TocListAdapter.class);
   }

   @Override
   public void attach(Linker linker) {
      _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("fr.evtara.journal.utils.concurrent.ThreadUtils",
              TocListAdapter.class);
   }

   @Override
   public void getDependencies(Set<Binding<?>> getBindings,
                                 Set<Binding<?>> injectMembersBindings) {
      injectMembersBindings.add(_threadUtils);
   }

   @Override
   public void injectMembers(TocListAdapter object) {
      object._threadUtils = _threadUtils.get();
   }
}
