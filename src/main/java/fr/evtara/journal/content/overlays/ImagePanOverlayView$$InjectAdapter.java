package fr.evtara.journal.content.overlays;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.content.RendererFactory;
import fr.evtara.journal.folioview.controller.FolioViewUtils;
import fr.evtara.journal.utils.factories.ViewFactory;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<ImagePanOverlayView>} implementation which
 * links and injects the injectable fields of the ImagePanOverlayView type.
 */
public final class ImagePanOverlayView$$InjectAdapter extends Binding<ImagePanOverlayView> implements MembersInjector<ImagePanOverlayView> {
  private Binding<ViewFactory> _viewFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<RendererFactory> _rendererFactory;

  public ImagePanOverlayView$$InjectAdapter() {
    // The provide key is null because the class is only member-injected: its constructor takes
    // arguments and calls inject itself.
    super(null, "members/fr.evtara.journal.content.overlays.ImagePanOverlayView", false, ImagePanOverlayView.class);
  }

  /**
   * Used by the Dagger framework to link resources in a dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // The key strings must match the fully qualified type names bound in the graph.
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("fr.evtara.journal.utils.factories.ViewFactory", ImagePanOverlayView.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("fr.evtara.journal.folioview.controller.FolioViewUtils", ImagePanOverlayView.class);
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("fr.evtara.journal.content.RendererFactory", ImagePanOverlayView.class);
  }

  /**
   * Used by the Dagger framework to prepare the dependencies of a class.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // These are registered as member-injection dependencies only. No constructor bindings are
    // needed.
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_rendererFactory);
  }

  /**
   * Used by the Dagger framework to inject all (valid) dependencies into the
   * provided instance.
   */
  @Override public void injectMembers(ImagePanOverlayView object) {
    // The fields are package-private so that this adapter, in the same package, can assign them.
    object._viewFactory = _viewFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._rendererFactory = _rendererFactory.get();
  }

}
