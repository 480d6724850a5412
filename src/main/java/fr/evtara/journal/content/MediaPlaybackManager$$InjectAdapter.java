/*
 * Dagger binding that creates a MediaPlaybackManager and fills its two injected fields. The linker
 * calls attach to resolve both bindings by key before get or injectMembers runs. get builds the
 * object with the no-argument constructor, then calls injectMembers.
 */
package fr.evtara.journal.content;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.utils.ActivityLifecycleService;
import fr.evtara.journal.utils.MediaUtils;

import java.util.Set;

import javax.inject.Provider;

public final class MediaPlaybackManager$$InjectAdapter extends Binding<MediaPlaybackManager> implements MembersInjector<MediaPlaybackManager>, Provider<MediaPlaybackManager> {
  private Binding<ActivityLifecycleService> _activityLifecycleService;
  private Binding<MediaUtils> _mediaUtils;

  public MediaPlaybackManager$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching @Singleton on the class.
    super("fr.evtara.journal.content.MediaPlaybackManager", "members/fr.evtara.journal.content.MediaPlaybackManager", true, MediaPlaybackManager.class);
  }
  @Override
  public void attach(Linker linker) {
    _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("fr.evtara.journal.utils.ActivityLifecycleService", MediaPlaybackManager.class);
    _mediaUtils = (Binding<MediaUtils>) linker.requestBinding("fr.evtara.journal.utils.MediaUtils", MediaPlaybackManager.class);
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies are field injections, so nothing is added to getBindings.
    injectMembersBindings.add(_activityLifecycleService);
    injectMembersBindings.add(_mediaUtils);
  }
  @Override
  public MediaPlaybackManager get() {
    // The constructor runs before injectMembers. Its pause-handler registration therefore sees
    // only what its own application-graph injection set.
    MediaPlaybackManager result = new MediaPlaybackManager();
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(MediaPlaybackManager object) {
    object._activityLifecycleService = _activityLifecycleService.get();
    object._mediaUtils = _mediaUtils.get();
  }
}
