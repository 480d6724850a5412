package fr.evtara.journal.folioview.view;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.utils.AlertUtils;

import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Injects the {@code @Inject}-annotated fields of {@link ArticleInfoView}.
 * @generated
 */
public final class ArticleInfoView$$InjectAdapter extends Binding<ArticleInfoView> implements MembersInjector<ArticleInfoView> {
  private Binding<ScheduledExecutorService> _executor;
  private Binding<AlertUtils> _alertUtils;

  public ArticleInfoView$$InjectAdapter() {
    super(null, "members/fr.evtara.journal.folioview.view.ArticleInfoView", NOT_SINGLETON, ArticleInfoView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _executor = (Binding<ScheduledExecutorService>) linker.requestBinding("java.util.concurrent.ScheduledExecutorService", ArticleInfoView.class);
    _alertUtils = (Binding<AlertUtils>) linker.requestBinding("fr.evtara.journal.utils.AlertUtils", ArticleInfoView.class);
  }

  /**
   * Returns the binding's member injections.
   */
  @Override
  public void getDependencies(Set<Binding<?>> injectable, Set<Binding<?>> dependencies) {
    dependencies.add(_executor);
    dependencies.add(_alertUtils);
  }

  /**
   * Injects the {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(ArticleInfoView object) {
    object._executor = _executor.get();
    object._alertUtils = _alertUtils.get();
  }
}
