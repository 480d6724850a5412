package fr.evtara.journal.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.library.model.LibraryModel;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@code fr.evtara.journal.jsapi.LibraryApi}.
 * <p>
 * Note: This class was created automatically by Dagger. It should not be modified by hand.
 */
public final class LibraryApi$$InjectAdapter extends Binding<LibraryApi> implements Provider<LibraryApi>, MembersInjector<LibraryApi> {
  private Binding<LibraryModel> libraryModel;
  private Binding<FolioApiService> supertype;

  public LibraryApi$$InjectAdapter() {
    super("fr.evtara.journal.jsapi.LibraryApi", "members/fr.evtara.journal.jsapi.LibraryApi", true, fr.evtara.journal.jsapi.LibraryApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    libraryModel = (Binding<LibraryModel>)linker.requestBinding("fr.evtara.journal.library.model.LibraryModel", fr.evtara.journal.jsapi.LibraryApi.class);
    supertype = (Binding<FolioApiService>)linker.requestBinding("members/fr.evtara.journal.jsapi.FolioApiService", fr.evtara.journal.jsapi.LibraryApi.class, false, true);
  }

  /**
   * Returns the binding's transitive dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(libraryModel);
    injectMembersBindings.add(supertype);
  }

  @Override
  public fr.evtara.journal.jsapi.LibraryApi get() {
    fr.evtara.journal.jsapi.LibraryApi result = new fr.evtara.journal.jsapi.LibraryApi(libraryModel.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * not those included by inheritance.
   */
  @Override
  public void injectMembers(LibraryApi object) {
    supertype.injectMembers(object);
  }

}
