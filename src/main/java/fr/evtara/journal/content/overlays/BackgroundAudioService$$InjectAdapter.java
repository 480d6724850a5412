package fr.evtara.journal.content.overlays;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.content.MediaPlaybackManager;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code fr.evtara.journal.content.overlays.BackgroundAudioService}'s members.
 */
public final class BackgroundAudioService$$InjectAdapter extends Binding<BackgroundAudioService> implements MembersInjector<BackgroundAudioService>, Provider<BackgroundAudioService> {
  private Binding<MediaPlaybackManager> _mediaPlaybackManager;
  private Binding<OverlayFactory> _overlayFactory;

  public BackgroundAudioService$$InjectAdapter() {
    // Arguments are the provides key, the members-injection key, false for no singleton, and the
    // class requiring the binding.
    super("fr.evtara.journal.content.overlays.BackgroundAudioService", "members/fr.evtara.journal.content.overlays.BackgroundAudioService", false, BackgroundAudioService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys must match the fully qualified type names of the bound classes.
    _mediaPlaybackManager = (Binding<MediaPlaybackManager>) linker.requestBinding("fr.evtara.journal.content.MediaPlaybackManager", BackgroundAudioService.class);
    _overlayFactory = (Binding<OverlayFactory>) linker.requestBinding("fr.evtara.journal.content.overlays.OverlayFactory", BackgroundAudioService.class);
  }

  /**
   * Used internally to collect dependencies.
   * Adds the {@link dagger.internal.Binding} objects that
   * the binding depends on to the given sets.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both fields are member injections, so nothing is added to getBindings.
    injectMembersBindings.add(_mediaPlaybackManager);
    injectMembersBindings.add(_overlayFactory);
  }

  @Override
  public BackgroundAudioService get() {
    // Android creates the service itself, which is why onCreate injects explicitly.
    BackgroundAudioService result = new BackgroundAudioService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BackgroundAudioService object) {
    // attach() must have run first, or these binding fields are still null.
    object._mediaPlaybackManager = _mediaPlaybackManager.get();
    object._overlayFactory = _overlayFactory.get();
  }
}
