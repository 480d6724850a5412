/*
 * Provides and field-injects OverlayFactory instances for the Dagger 1 object graph. The
 * constructor registers the provide key and the "members/" key as a singleton binding. attach then
 * looks up thirteen collaborator bindings by fully qualified class name. getDependencies reports
 * all of them as members-injection dependencies. get builds an OverlayFactory with its no-argument
 * constructor and hands it to injectMembers, which copies each binding's value into the matching
 * field. attach must run before get or injectMembers, because until then every binding field is
 * null and the first dereference throws.
 */
package fr.evtara.journal.content.overlays;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.content.MediaPlaybackManager;
import fr.evtara.journal.content.RendererFactory;
import fr.evtara.journal.content.overlays.binding.OverlayBindingActionService;
import fr.evtara.journal.folioview.controller.FolioViewUtils;
import fr.evtara.journal.folioview.model.FolioViewModel;
import fr.evtara.journal.image.BitmapFactory;
import fr.evtara.journal.pdf.PdfManager;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.ActivityLifecycleService;
import fr.evtara.journal.utils.BitmapUtils;
import fr.evtara.journal.utils.MediaUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<OverlayFactory>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Response to requests for bindings of type {@code OverlayFactory}
 * <li>Member injection for the supertype's {@code @Inject}-annotated fields
 * </ul>
 *
 */
public final class OverlayFactory$$InjectAdapter extends Binding<OverlayFactory> implements MembersInjector<OverlayFactory>, Provider<OverlayFactory> {
  /**
   * Each field holds the linker's binding for one OverlayFactory dependency; they stay null until
   * attach assigns them.
   */
  private Binding<RendererFactory> _rendererFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<PdfManager> _pdfManager;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<SignalFactory> _signalFactory;
  private Binding<ActivityLifecycleService> _activityLifecycleService;
  private Binding<OverlayBindingActionService> _bindingService;
  private Binding<BitmapUtils> _bitmapUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<MediaPlaybackManager> _mediaManager;
  private Binding<MediaUtils> _mediaUtils;

  public OverlayFactory$$InjectAdapter() {
    // The arguments are the provide key, the members key (the same class name with a "members/"
    // prefix), the singleton flag matching the @Singleton annotation on OverlayFactory, and
    // OverlayFactory.class as the object reported as requiring the binding.
    super("fr.evtara.journal.content.overlays.OverlayFactory", "members/fr.evtara.journal.content.overlays.OverlayFactory", true, OverlayFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are plain fully qualified class names, so each string must name exactly the type the
    // unchecked cast assumes. Passing OverlayFactory.class lets linker errors name the class that
    // needed the missing binding.
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("fr.evtara.journal.content.RendererFactory", OverlayFactory.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("fr.evtara.journal.folioview.controller.FolioViewUtils", OverlayFactory.class);
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("fr.evtara.journal.image.BitmapFactory", OverlayFactory.class);
    _pdfManager = (Binding<PdfManager>) linker.requestBinding("fr.evtara.journal.pdf.PdfManager", OverlayFactory.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("fr.evtara.journal.folioview.model.FolioViewModel", OverlayFactory.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("fr.evtara.journal.utils.concurrent.ThreadUtils", OverlayFactory.class);
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("fr.evtara.journal.signal.SignalFactory", OverlayFactory.class);
    _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("fr.evtara.journal.utils.ActivityLifecycleService", OverlayFactory.class);
    _bindingService = (Binding<OverlayBindingActionService>) linker.requestBinding("fr.evtara.journal.content.overlays.binding.OverlayBindingActionService", OverlayFactory.class);
    _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("fr.evtara.journal.utils.BitmapUtils", OverlayFactory.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("fr.evtara.journal.utils.concurrent.BackgroundExecutor", OverlayFactory.class);
    _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("fr.evtara.journal.content.MediaPlaybackManager", OverlayFactory.class);
    _mediaUtils = (Binding<MediaUtils>) linker.requestBinding("fr.evtara.journal.utils.MediaUtils", OverlayFactory.class);
  }

  /**
   * Used internally gather the dependencies of this object.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into injectMembersBindings and none into getBindings, since
    // OverlayFactory is built with a no-argument constructor and receives all its collaborators
    // through fields.
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_pdfManager);
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_activityLifecycleService);
    injectMembersBindings.add(_bindingService);
    injectMembersBindings.add(_bitmapUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_mediaManager);
    injectMembersBindings.add(_mediaUtils);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<OverlayFactory>}.
   */
  @Override
  public OverlayFactory get() {
    // The instance is only fully usable after injectMembers returns; until then all thirteen
    // fields are null.
    OverlayFactory result = new OverlayFactory();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract for {@code MembersInjector<OverlayFactory>}.
   */
  @Override
  public void injectMembers(OverlayFactory object) {
    // Fields are assigned in declaration order, one get() call per binding. This needs attach to
    // have run; a null binding field throws NullPointerException here.
    object._rendererFactory = _rendererFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._pdfManager = _pdfManager.get();
    object._folioViewModel = _folioViewModel.get();
    object._threadUtils = _threadUtils.get();
    object._signalFactory = _signalFactory.get();
    object._activityLifecycleService = _activityLifecycleService.get();
    object._bindingService = _bindingService.get();
    object._bitmapUtils = _bitmapUtils.get();
    object._executor = _executor.get();
    object._mediaManager = _mediaManager.get();
    object._mediaUtils = _mediaUtils.get();
  }
}
