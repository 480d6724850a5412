/*
 * Dagger binding that builds and fills a ContentFactory. attach looks up one dependency binding
 * per injected field by its fully qualified class-name key. getDependencies reports those bindings
 * to the framework. get constructs the object with its no-argument constructor and then fills its
 * fields through injectMembers. attach must run before get or injectMembers, because the seven
 * binding fields stay null until it has run.
 */
package fr.evtara.journal.content;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.folioview.controller.FolioViewUtils;
import fr.evtara.journal.folioview.model.FolioViewModel;
import fr.evtara.journal.image.BitmapFactory;
import fr.evtara.journal.pdf.PdfManager;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.ActivityLifecycleService;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link ContentFactory}
 */
public final class ContentFactory$$InjectAdapter extends Binding<ContentFactory> implements MembersInjector<ContentFactory>, Provider<ContentFactory> {
  /**
   * Each field holds the resolved binding for the ContentFactory field of the same name and type,
   * and each is set only by attach.
   */
  private Binding<RendererFactory> _rendererFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<PdfManager> _pdfManager;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<SignalFactory> _signalFactory;
  private Binding<ActivityLifecycleService> _activityLifecycleService;

  public ContentFactory$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, the singleton flag and the
    // requesting class. The singleton flag is true, matching the @Singleton annotation on
    // ContentFactory.
    super("fr.evtara.journal.content.ContentFactory", "members/fr.evtara.journal.content.ContentFactory", true, ContentFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Each key is the dependency's fully qualified class name, and ContentFactory.class is named
    // as the class requiring it. The cast is unchecked, because requestBinding returns an untyped
    // binding.
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("fr.evtara.journal.content.RendererFactory", ContentFactory.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("fr.evtara.journal.folioview.controller.FolioViewUtils", ContentFactory.class);
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("fr.evtara.journal.image.BitmapFactory", ContentFactory.class);
    _pdfManager = (Binding<PdfManager>) linker.requestBinding("fr.evtara.journal.pdf.PdfManager", ContentFactory.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("fr.evtara.journal.folioview.model.FolioViewModel", ContentFactory.class);
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("fr.evtara.journal.signal.SignalFactory", ContentFactory.class);
    _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("fr.evtara.journal.utils.ActivityLifecycleService", ContentFactory.class);
  }

  /**
   * Used internally to get dependencies at run time.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven bindings go into injectMembersBindings and none into getBindings. The constructor
    // takes no arguments, so every dependency reaches the object through its fields.
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_pdfManager);
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_activityLifecycleService);
  }

  /**
   * Returns the fully injected instance.
   */
  @Override
  public ContentFactory get() {
    // This method builds a fresh instance on each call and fills it before returning it.
    ContentFactory result = new ContentFactory();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@link javax.inject.Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(ContentFactory object) {
    // Direct assignment works because ContentFactory declares these fields with default access and
    // this adapter lives in the same package.
    object._rendererFactory = _rendererFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._pdfManager = _pdfManager.get();
    object._folioViewModel = _folioViewModel.get();
    object._signalFactory = _signalFactory.get();
    object._activityLifecycleService = _activityLifecycleService.get();
  }
}
