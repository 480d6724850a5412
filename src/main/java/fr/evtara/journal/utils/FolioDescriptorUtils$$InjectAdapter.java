package fr.evtara.journal.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.library.model.LibraryModel;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} to create an instance of {@link FolioDescriptorUtils} using the injectable,
 * no-arg constructor with support for Dagger members-injection.
 *
 * <p>This class is generated at compile-time by Dagger and should not be manually
 * instantiated.</p>
 *
 */
public final class FolioDescriptorUtils$$InjectAdapter extends Binding<FolioDescriptorUtils>
    implements MembersInjector<FolioDescriptorUtils>, Provider<FolioDescriptorUtils>
{

  private Binding<LibraryModel> _libraryModel;

  public FolioDescriptorUtils$$InjectAdapter()
  {
    super("fr.evtara.journal.utils.FolioDescriptorUtils",
        "members/fr.evtara.journal.utils.FolioDescriptorUtils", true,
        FolioDescriptorUtils.class);
  }

  @Override
  public void attach(Linker linker)
  {
    // The binding is requested by the fully qualified class name. The second argument names the
    // class that needs it.
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding(
        "fr.evtara.journal.library.model.LibraryModel", FolioDescriptorUtils.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectBindings)
  {
    // The field dependency goes to injectBindings. getBindings stays empty because the constructor
    // takes no arguments.
    injectBindings.add(_libraryModel);
  }

  @Override
  public FolioDescriptorUtils get()
  {
    // Members are injected after construction, so _libraryModel is null while the constructor
    // runs.
    FolioDescriptorUtils result = new FolioDescriptorUtils();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FolioDescriptorUtils object)
  {
    object._libraryModel = _libraryModel.get();
  }
}
