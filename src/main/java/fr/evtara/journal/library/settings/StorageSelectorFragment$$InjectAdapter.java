/*
 * Supplies StorageSelectorFragment instances and fills their four injected fields for the
 * dependency graph. attach must run first: it looks up a binding for each dependency by its fully
 * qualified type name. get and injectMembers then read those bindings, so calling either before
 * attach fails on null fields. get builds a fragment with the no-argument constructor and passes
 * it through injectMembers.
 */
package fr.evtara.journal.library.settings;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.utils.FileUtils;
import fr.evtara.journal.utils.PreferencesService;
import fr.evtara.journal.utils.StorageUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.util.Set;

import javax.inject.Provider;

public final class StorageSelectorFragment$$InjectAdapter extends Binding<StorageSelectorFragment> implements MembersInjector<StorageSelectorFragment>, Provider<StorageSelectorFragment> {
  private Binding<BackgroundExecutor> _executor;
  private Binding<StorageUtils> _storageUtils;
  private Binding<FileUtils> _fileUtils;
  private Binding<PreferencesService> _preferencesService;

  public StorageSelectorFragment$$InjectAdapter() {
    // The two keys name this binding for provision and for members injection. The false flag marks
    // it as not a singleton, and get returns a new fragment on each call anyway.
    super("fr.evtara.journal.library.settings.StorageSelectorFragment", "members/fr.evtara.journal.library.settings.StorageSelectorFragment", false, StorageSelectorFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("fr.evtara.journal.utils.concurrent.BackgroundExecutor", StorageSelectorFragment.class);
    _storageUtils = (Binding<StorageUtils>) linker.requestBinding("fr.evtara.journal.utils.StorageUtils", StorageSelectorFragment.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("fr.evtara.journal.utils.FileUtils", StorageSelectorFragment.class);
    _preferencesService = (Binding<PreferencesService>) linker.requestBinding("fr.evtara.journal.utils.PreferencesService", StorageSelectorFragment.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_preferencesService);
  }

  @Override
  public StorageSelectorFragment get() {
    StorageSelectorFragment result = new StorageSelectorFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(StorageSelectorFragment object) {
    // Direct assignment to the fragment's package-private fields is why this class has to sit in
    // the same package.
    object._executor = _executor.get();
    object._storageUtils = _storageUtils.get();
    object._fileUtils = _fileUtils.get();
    object._preferencesService = _preferencesService.get();
  }
}
