package fr.evtara.journal.content.overlays.binding;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.util.Set;

/**
 * A Dagger Adapter for {@link OverlayActionTasks.ParallelActionTask}.
 * This class is instantiated by Dagger and should not be referenced by user code.
 */
public final class OverlayActionTasks$ParallelActionTask$$InjectAdapter
    extends Binding<OverlayActionTasks.ParallelActionTask>
    implements
    MembersInjector<OverlayActionTasks.ParallelActionTask> {
  private Binding<BackgroundExecutor> _backgroundExecutor;

  public OverlayActionTasks$ParallelActionTask$$InjectAdapter() {
    // The task is created with new and only has its fields filled in, so this is a members key,
    // and false means it is not a singleton.
    super(null, "members/fr.evtara.journal.content.overlays.binding.OverlayActionTasks$ParallelActionTask", false, OverlayActionTasks.ParallelActionTask.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("fr.evtara.journal.utils.concurrent.BackgroundExecutor", OverlayActionTasks.ParallelActionTask.class);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_backgroundExecutor);
  }

  @Override public void injectMembers(OverlayActionTasks.ParallelActionTask object) {
    // Writes the field directly, so _backgroundExecutor must stay visible to this package.
    object._backgroundExecutor = _backgroundExecutor.get();
  }
}
