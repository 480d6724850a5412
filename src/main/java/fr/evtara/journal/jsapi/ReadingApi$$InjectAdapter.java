package fr.evtara.journal.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.folioview.model.FolioViewModel;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@code fr.evtara.journal.jsapi.ReadingApi}.
 * <p>
 * Note: This class was created automatically by Dagger. It should not be modified by hand.
 */
public final class ReadingApi$$InjectAdapter extends Binding<ReadingApi> implements Provider<ReadingApi>, MembersInjector<ReadingApi> {
  private Binding<FolioViewModel> folioViewModel;
  private Binding<FolioApiService> supertype;

  public ReadingApi$$InjectAdapter() {
    super("fr.evtara.journal.jsapi.ReadingApi", "members/fr.evtara.journal.jsapi.ReadingApi", true, fr.evtara.journal.jsapi.ReadingApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    folioViewModel = (Binding<FolioViewModel>)linker.requestBinding("fr.evtara.journal.folioview.model.FolioViewModel", fr.evtara.journal.jsapi.ReadingApi.class);
    supertype = (Binding<FolioApiService>)linker.requestBinding("members/fr.evtara.journal.jsapi.FolioApiService", fr.evtara.journal.jsapi.ReadingApi.class, false, true);
  }

  /**
   * Returns the binding's transitive dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(folioViewModel);
    injectMembersBindings.add(supertype);
  }

  @Override
  public fr.evtara.journal.jsapi.ReadingApi get() {
    fr.evtara.journal.jsapi.ReadingApi result = new fr.evtara.journal.jsapi.ReadingApi(folioViewModel.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * not those included by inheritance.
   */
  @Override
  public void injectMembers(ReadingApi object) {
    supertype.injectMembers(object);
  }

}
