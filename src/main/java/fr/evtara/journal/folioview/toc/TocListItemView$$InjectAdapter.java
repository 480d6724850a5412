/*
 * Supplies member injection for TocListItemView: attach requests the BitmapFactory binding from
 * the linker, getDependencies lists it among the members dependencies, and injectMembers stores
 * the bound instance in the view's _bitmapFactory field. attach must have run first, since the
 * binding field is null until then.
 */
package fr.evtara.journal.folioview.toc;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.image.BitmapFactory;

import java.util.Set;

/**
 * A binding for {@link TocListItemView}, which allows Dagger to
 * inject an instance of TocListItemView.
 */
public final class TocListItemView$$InjectAdapter extends Binding<TocListItemView> implements MembersInjector<TocListItemView> {
   private Binding<BitmapFactory> _bitmapFactory;

   public TocListItemView$$InjectAdapter() {
      // Registered only under the "members/" key with no provide key, so it fills fields of a view
      // created elsewhere.
      super(null, "members/fr.evtara.journal.folioview.toc.TocListItemView", false,
              TocListItemView.class);
   }

   @Override
   public void attach(Linker linker) {
      _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("fr.evtara.journal.image.BitmapFactory",
              TocListItemView.class);
   }

   @Override
   public void getDependencies(Set<Binding<?>> getBindings,
                                 Set<Binding<?>> injectMembersBindings) {
      injectMembersBindings.add(_bitmapFactory);
   }

   @Override
   public void injectMembers(TocListItemView object) {
      object._bitmapFactory = _bitmapFactory.get();
   }
}
