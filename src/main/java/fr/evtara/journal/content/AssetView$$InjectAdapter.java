/*
 * Fills the four injected fields of an existing AssetView through Dagger. attach looks up a
 * binding for each dependency by its type key, and getDependencies reports those bindings as
 * members-injection dependencies so the linker links them first. injectMembers then copies each
 * binding's current value into the view's package-private fields. attach must run before the other
 * two methods, because they read the bindings it sets.
 */
package fr.evtara.journal.content;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.folioview.model.FolioViewModel;
import fr.evtara.journal.utils.BitmapUtils;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.util.Set;

public final class AssetView$$InjectAdapter extends Binding<AssetView> implements MembersInjector<AssetView> {
  private Binding<ThreadUtils> _threadUtils;
  private Binding<MemoryManager> _memoryManager;
  private Binding<BitmapUtils> _bitmapUtils;
  private Binding<FolioViewModel> _folioViewModel;

  public AssetView$$InjectAdapter() {
    // Only a members key is given, with no provide key, so this binding injects into an AssetView
    // that already exists instead of creating one.
    super(null, "members/fr.evtara.journal.content.AssetView", NOT_SINGLETON, AssetView.class);
  }

  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("fr.evtara.journal.utils.concurrent.ThreadUtils", AssetView.class);
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("fr.evtara.journal.content.MemoryManager", AssetView.class);
    _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("fr.evtara.journal.utils.BitmapUtils", AssetView.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("fr.evtara.journal.folioview.model.FolioViewModel", AssetView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_memoryManager);
    injectMembersBindings.add(_bitmapUtils);
    injectMembersBindings.add(_folioViewModel);
  }

  @Override
  public void injectMembers(AssetView object) {
    object._threadUtils = _threadUtils.get();
    object._memoryManager = _memoryManager.get();
    object._bitmapUtils = _bitmapUtils.get();
    object._folioViewModel = _folioViewModel.get();
  }
}
