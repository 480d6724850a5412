/*
 * Supplies PreviewCachingStrategyFactory instances to Dagger by calling the no-argument
 * constructor and then filling the one injected field. attach must run before get or
 * injectMembers, because the FolioPreviewProvider binding is only looked up there. getDependencies
 * reports that binding as a members dependency only, since the constructor takes no arguments.
 */
package fr.evtara.journal.library;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.library.preview.FolioPreviewProvider;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing the factory.
 */
public final class PreviewCachingStrategyFactory$$InjectAdapter extends Binding<PreviewCachingStrategyFactory>
    implements MembersInjector<PreviewCachingStrategyFactory>, Provider<PreviewCachingStrategyFactory> {
  /**
   * Null until attach runs; injectMembers calls get on it for each object it fills.
   */
  private Binding<FolioPreviewProvider> _folioPreviewProvider;

  public PreviewCachingStrategyFactory$$InjectAdapter() {
    // The arguments are the provide key, the members key, true for a singleton binding, and the
    // class that requires the binding.
    super("fr.evtara.journal.library.PreviewCachingStrategyFactory",
        "members/fr.evtara.journal.library.PreviewCachingStrategyFactory", true,
        PreviewCachingStrategyFactory.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _folioPreviewProvider = (Binding<FolioPreviewProvider>) linker.requestBinding(
        "fr.evtara.journal.library.preview.FolioPreviewProvider",
            PreviewCachingStrategyFactory.class);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    // Nothing goes into getBindings because get passes no arguments to the constructor.
    injectMembersBindings.add(_folioPreviewProvider);
  }

  @Override public PreviewCachingStrategyFactory get() {
    PreviewCachingStrategyFactory result = new PreviewCachingStrategyFactory();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(PreviewCachingStrategyFactory object) {
    object._folioPreviewProvider = _folioPreviewProvider.get();
  }
}
