package fr.evtara.journal;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;
import fr.evtara.journal.auth.AuthenticationProvider;
import fr.evtara.journal.entitlement.EntitlementService;
import fr.evtara.journal.library.operation.DownloadManager;
import fr.evtara.journal.library.operation.StackDownloadManager;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import javax.inject.Provider;

/**
 * A manager of modules and provides adapters allowing for proper linking and
 * instance provision of types served by {@code @Provides} methods of
 * {@code ApplicationModule}. Dagger 1 loads a module only through this class.
 */
public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<ApplicationModule> {
  private static final String[] INJECTS = {
      "members/fr.evtara.journal.HtmlLibraryFragment",
      "members/fr.evtara.journal.LibraryActivity",
      "members/fr.evtara.journal.NativeLibraryFragment",
      "members/fr.evtara.journal.analytics.overlays.OverlayStartTracker",
      "members/fr.evtara.journal.analytics.overlays.OverlayTracker",
      "members/fr.evtara.journal.analytics.overlays.VideoOverlayTracker",
      "members/fr.evtara.journal.analytics.TrackerService",
      "members/fr.evtara.journal.auth.AuthenticationFragment",
      "members/fr.evtara.journal.content.AssetView",
      "members/fr.evtara.journal.content.CrossfadeView",
      "members/fr.evtara.journal.content.HtmlAssetView",
      "members/fr.evtara.journal.content.MediaPlaybackManager",
      "members/fr.evtara.journal.content.MemoryManager",
      "members/fr.evtara.journal.content.RendererFactory",
      "members/fr.evtara.journal.content.overlays.BackgroundAudioService",
      "members/fr.evtara.journal.content.overlays.CrossfadeOverlayView",
      "members/fr.evtara.journal.content.overlays.CustomVideoControls",
      "members/fr.evtara.journal.content.overlays.CustomVideoView",
      "members/fr.evtara.journal.content.overlays.FullscreenCustomVideoControls",
      "members/fr.evtara.journal.content.overlays.FullscreenVideoActivity",
      "members/fr.evtara.journal.content.overlays.ImageOverlayView",
      "members/fr.evtara.journal.content.overlays.ImagePanOverlayView",
      "members/fr.evtara.journal.content.overlays.ImageSequenceOverlayView",
      "members/fr.evtara.journal.content.overlays.ScrollableFrameOverlayView",
      "members/fr.evtara.journal.content.overlays.SlideshowAnimator",
      "members/fr.evtara.journal.content.overlays.VideoOverlayView",
      "members/fr.evtara.journal.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask",
      "members/fr.evtara.journal.content.overlays.binding.OverlayActionTasks$ParallelActionTask",
      "members/fr.evtara.journal.content.overlays.web.WebOverlayView",
      "members/fr.evtara.journal.foliomodel.parser.FolioXmlReader",
      "members/fr.evtara.journal.folioview.FolioActivity",
      "members/fr.evtara.journal.folioview.controller.ArticleContentViewController",
      "members/fr.evtara.journal.folioview.controller.ArticleViewController",
      "members/fr.evtara.journal.folioview.controller.FolioViewController",
      "members/fr.evtara.journal.folioview.controller.NavigationController",
      "members/fr.evtara.journal.folioview.model.FolioViewModel",
      "members/fr.evtara.journal.folioview.model.VideoOverlayViewModel",
      "members/fr.evtara.journal.folioview.toc.TocListAdapter",
      "members/fr.evtara.journal.folioview.toc.TocListItemView",
      "members/fr.evtara.journal.folioview.toc.TocListView",
      "members/fr.evtara.journal.folioview.view.ArticleInfoView",
      "members/fr.evtara.journal.folioview.view.ScrollView2D",
      "members/fr.evtara.journal.image.BitmapFactory",
      "members/fr.evtara.journal.jsapi.JsApiMediator",
      "members/fr.evtara.journal.jsapi.LibraryApiMediator",
      "members/fr.evtara.journal.jsapi.ReadingApiMediator",
      "members/fr.evtara.journal.library.CoverGridView",
      "members/fr.evtara.journal.library.CoverView",
      "members/fr.evtara.journal.library.EntitlementBannerView",
      "members/fr.evtara.journal.library.HtmlLibraryView",
      "members/fr.evtara.journal.library.model.LibraryModel",
      "members/fr.evtara.journal.library.model.LibraryViewModel",
      "members/fr.evtara.journal.library.operation.ArticleParse",
      "members/fr.evtara.journal.library.operation.FolioArchive",
      "members/fr.evtara.journal.library.operation.FolioDownload",
      "members/fr.evtara.journal.library.operation.FolioParse",
      "members/fr.evtara.journal.library.operation.FolioPurchase",
      "members/fr.evtara.journal.library.operation.FolioUpdate",
      "members/fr.evtara.journal.library.operation.GetFolioInfo",
      "members/fr.evtara.journal.library.operation.LibraryUpdate",
      "members/fr.evtara.journal.library.operation.LoadPreview",
      "members/fr.evtara.journal.library.operation.OperationFactory",
      "members/fr.evtara.journal.library.operation.PartDownload",
      "members/fr.evtara.journal.library.operation.RegisterReceipt",
      "members/fr.evtara.journal.library.operation.SectionDownload",
      "members/fr.evtara.journal.library.operation.SectionUpdate",
      "members/fr.evtara.journal.library.operation.SignIn",
      "members/fr.evtara.journal.library.operation.SignOut",
      "members/fr.evtara.journal.library.operation.StackDownloadManager",
      "members/fr.evtara.journal.library.operation.Subscribe",
      "members/fr.evtara.journal.library.operation.ViewFolio",
      "members/fr.evtara.journal.library.settings.SettingsFragment",
      "members/fr.evtara.journal.library.settings.StorageSelectorFragment",
      "members/fr.evtara.journal.model.Article",
      "members/fr.evtara.journal.model.Folio",
      "members/fr.evtara.journal.model.FolioFactory",
      "members/fr.evtara.journal.model.OtherFolioPart",
      "members/fr.evtara.journal.model.Section",
      "members/fr.evtara.journal.model.Subscription",
      "members/fr.evtara.journal.pdf.PdfManager",
      "members/fr.evtara.journal.persistence.UpgradeHelper",
      "members/fr.evtara.journal.placeholder.SdcardBrowserActivity",
      "members/fr.evtara.journal.utils.ExternalIntentHandler",
      "members/fr.evtara.journal.utils.StorageLocation",
      "members/fr.evtara.journal.utils.StorageUtils",
      "members/fr.evtara.journal.webview.DpsWebViewClient",
      "members/fr.evtara.journal.webview.DpsWebViewGestureListener",
      "members/fr.evtara.journal.webview.DpsWebViewJavascriptInterface",
      "members/fr.evtara.journal.webview.InAppBrowserFragment",
      "members/fr.evtara.journal.webview.JavascriptEventToViewerGesture",
  };
  private static final Class<?>[] STATIC_INJECTIONS = {
      com.adobe.reader.ARApp.class,
      fr.evtara.journal.folioview.controller.FolioViewUtils.class,
      fr.evtara.journal.image.BitmapFactory.class,
      fr.evtara.journal.library.operation.BaseFolioDownload.class,
      fr.evtara.journal.library.operation.BaseSectionDownload.class,
      fr.evtara.journal.library.operation.FolioArchive.class,
      fr.evtara.journal.model.Article.class,
      fr.evtara.journal.model.Folio.class,
      fr.evtara.journal.model.OtherFolioPart.class,
      fr.evtara.journal.model.Section.class,
      fr.evtara.journal.model.Subscription.class,
      fr.evtara.journal.pdf.MuPdfLibrary.class,
  };
  private static final Class<?>[] INCLUDES = { };

  public ApplicationModule$$ModuleAdapter() {
    super(ApplicationModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, true /*complete*/, false /*library*/);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getBindings(BindingsGroup bindings, ApplicationModule module) {
    bindings.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
    bindings.contributeProvidesBinding("android.app.Application", new ProvideApplicationProvidesAdapter(module));
    bindings.contributeProvidesBinding("android.content.res.Resources", new ProvideResourcesProvidesAdapter(module));
    bindings.contributeProvidesBinding("android.net.ConnectivityManager", new ProvideConnectivityManagerProvidesAdapter(module));
    bindings.contributeProvidesBinding("dagger.ObjectGraph", new ProvideObjectGraphProvidesAdapter(module));
    bindings.contributeProvidesBinding("java.util.concurrent.ScheduledExecutorService", new ProvideScheduledExecutorServiceProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.nostra13.universalimageloader.core.ImageLoader", new ProvideImageLoaderProvidesAdapter(module));
    bindings.contributeProvidesBinding("fr.evtara.journal.library.operation.DownloadManager", new ProvideDownloadManagerProvidesAdapter(module));
    bindings.contributeProvidesBinding("fr.evtara.journal.auth.AuthenticationProvider", new ProvideAuthenticationProviderProvidesAdapter(module));
  }

  /**
   * A {@code Binding<Context>} implementation which satisfies
   * Dagger's infrastructure requirements including:
   *
   * Being a {@code Provider<Context>} and handling creation and
   * preparation of object instances.
   */
  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context>
      implements Provider<Context> {
    private final ApplicationModule module;

    public ProvideContextProvidesAdapter(ApplicationModule module) {
      super("android.content.Context", false /*singleton*/, "fr.evtara.journal.ApplicationModule", "provideContext");
      this.module = module;
      setLibrary(false);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for
     * {@code Provider<Context>}.
     */
    @Override
    public Context get() {
      return module.provideContext();
    }
  }

  /**
   * A {@code Binding<Application>} implementation which satisfies
   * Dagger's infrastructure requirements including:
   *
   * Being a {@code Provider<Application>} and handling creation and
   * preparation of object instances.
   */
  public static final class ProvideApplicationProvidesAdapter extends ProvidesBinding<Application>
      implements Provider<Application> {
    private final ApplicationModule module;

    public ProvideApplicationProvidesAdapter(ApplicationModule module) {
      super("android.app.Application", false /*singleton*/, "fr.evtara.journal.ApplicationModule", "provideApplication");
      this.module = module;
      setLibrary(false);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for
     * {@code Provider<Application>}.
     */
    @Override
    public Application get() {
      return module.provideApplication();
    }
  }

  /**
   * A {@code Binding<Resources>} implementation which satisfies
   * Dagger's infrastructure requirements including:
   *
   * Being a {@code Provider<Resources>} and handling creation and
   * preparation of object instances.
   */
  public static final class ProvideResourcesProvidesAdapter extends ProvidesBinding<Resources>
      implements Provider<Resources> {
    private final ApplicationModule module;

    public ProvideResourcesProvidesAdapter(ApplicationModule module) {
      super("android.content.res.Resources", false /*singleton*/, "fr.evtara.journal.ApplicationModule", "provideResources");
      this.module = module;
      setLibrary(false);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for
     * {@code Provider<Resources>}.
     */
    @Override
    public Resources get() {
      return module.provideResources();
    }
  }

  /**
   * A {@code Binding<ConnectivityManager>} implementation which satisfies
   * Dagger's infrastructure requirements including:
   *
   * Being a {@code Provider<ConnectivityManager>} and handling creation and
   * preparation of object instances.
   */
  public static final class ProvideConnectivityManagerProvidesAdapter extends ProvidesBinding<ConnectivityManager>
      implements Provider<ConnectivityManager> {
    private final ApplicationModule module;

    public ProvideConnectivityManagerProvidesAdapter(ApplicationModule module) {
      super("android.net.ConnectivityManager", false /*singleton*/, "fr.evtara.journal.ApplicationModule", "provideConnectivityManager");
      this.module = module;
      setLibrary(false);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for
     * {@code Provider<ConnectivityManager>}.
     */
    @Override
    public ConnectivityManager get() {
      return module.provideConnectivityManager();
    }
  }

  /**
   * A {@code Binding<ObjectGraph>} implementation which satisfies
   * Dagger's infrastructure requirements including:
   *
   * Being a {@code Provider<ObjectGraph>} and handling creation and
   * preparation of object instances.
   */
  public static final class ProvideObjectGraphProvidesAdapter extends ProvidesBinding<ObjectGraph>
      implements Provider<ObjectGraph> {
    private final ApplicationModule module;

    public ProvideObjectGraphProvidesAdapter(ApplicationModule module) {
      super("dagger.ObjectGraph", false /*singleton*/, "fr.evtara.journal.ApplicationModule", "provideObjectGraph");
      this.module = module;
      setLibrary(false);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for
     * {@code Provider<ObjectGraph>}.
     */
    @Override
    public ObjectGraph get() {
      return module.provideObjectGraph();
    }
  }

  /**
   * A {@code Binding<ScheduledExecutorService>} implementation which satisfies
   * Dagger's infrastructure requirements including:
   *
   * Being a {@code Provider<ScheduledExecutorService>} and handling creation and
   * preparation of object instances.
   */
  public static final class ProvideScheduledExecutorServiceProvidesAdapter extends ProvidesBinding<ScheduledExecutorService>
      implements Provider<ScheduledExecutorService> {
    private final ApplicationModule module;

    public ProvideScheduledExecutorServiceProvidesAdapter(ApplicationModule module) {
      super("java.util.concurrent.ScheduledExecutorService", true /*singleton*/, "fr.evtara.journal.ApplicationModule", "provideScheduledExecutorService");
      this.module = module;
      setLibrary(false);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for
     * {@code Provider<ScheduledExecutorService>}.
     */
    @Override
    public ScheduledExecutorService get() {
      return module.provideScheduledExecutorService();
    }
  }

  /**
   * A {@code Binding<ImageLoader>} implementation which satisfies
   * Dagger's infrastructure requirements including:
   *
   * Being a {@code Provider<ImageLoader>} and handling creation and
   * preparation of object instances.
   */
  public static final class ProvideImageLoaderProvidesAdapter extends ProvidesBinding<ImageLoader>
      implements Provider<ImageLoader> {
    private final ApplicationModule module;

    public ProvideImageLoaderProvidesAdapter(ApplicationModule module) {
      super("com.nostra13.universalimageloader.core.ImageLoader", true /*singleton*/, "fr.evtara.journal.ApplicationModule", "provideImageLoader");
      this.module = module;
      setLibrary(false);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for
     * {@code Provider<ImageLoader>}.
     */
    @Override
    public ImageLoader get() {
      return module.provideImageLoader();
    }
  }

  /**
   * A {@code Binding<DownloadManager>} implementation which satisfies
   * Dagger's infrastructure requirements including:
   *
   * Being a {@code Provider<DownloadManager>} and handling creation and
   * preparation of object instances.
   */
  public static final class ProvideDownloadManagerProvidesAdapter extends ProvidesBinding<DownloadManager>
      implements Provider<DownloadManager> {
    private final ApplicationModule module;
    private Binding<StackDownloadManager> downloadManager;

    public ProvideDownloadManagerProvidesAdapter(ApplicationModule module) {
      super("fr.evtara.journal.library.operation.DownloadManager", false /*singleton*/, "fr.evtara.journal.ApplicationModule", "provideDownloadManager");
      this.module = module;
      setLibrary(false);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      downloadManager = (Binding<StackDownloadManager>) linker.requestBinding("fr.evtara.journal.library.operation.StackDownloadManager", ApplicationModule.class, getClass().getClassLoader());
    }

    /**
     * Used internally obtain dependency information, such as for cyclical
     * graph detection.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(downloadManager);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for
     * {@code Provider<DownloadManager>}.
     */
    @Override
    public DownloadManager get() {
      return module.provideDownloadManager(downloadManager.get());
    }
  }

  /**
   * A {@code Binding<AuthenticationProvider>} implementation which satisfies
   * Dagger's infrastructure requirements including:
   *
   * Being a {@code Provider<AuthenticationProvider>} and handling creation and
   * preparation of object instances.
   */
  public static final class ProvideAuthenticationProviderProvidesAdapter extends ProvidesBinding<AuthenticationProvider>
      implements Provider<AuthenticationProvider> {
    private final ApplicationModule module;
    private Binding<EntitlementService> entitlementService;

    public ProvideAuthenticationProviderProvidesAdapter(ApplicationModule module) {
      super("fr.evtara.journal.auth.AuthenticationProvider", false /*singleton*/, "fr.evtara.journal.ApplicationModule", "provideAuthenticationProvider");
      this.module = module;
      setLibrary(false);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      entitlementService = (Binding<EntitlementService>) linker.requestBinding("fr.evtara.journal.entitlement.EntitlementService", ApplicationModule.class, getClass().getClassLoader());
    }

    /**
     * Used internally obtain dependency information, such as for cyclical
     * graph detection.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(entitlementService);
    }

    /**
     * Returns the fully provisioned instance satisfying the contract for
     * {@code Provider<AuthenticationProvider>}.
     */
    @Override
    public AuthenticationProvider get() {
      return module.provideAuthenticationProvider(entitlementService.get());
    }
  }
}
