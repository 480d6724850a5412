package fr.evtara.journal;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import fr.evtara.journal.auth.AuthenticationProvider;
import fr.evtara.journal.entitlement.EntitlementService;
import fr.evtara.journal.library.operation.DownloadManager;
import fr.evtara.journal.library.operation.StackDownloadManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Singleton;

/**
 * The application's Dagger module: the classes injected through the graph, the classes whose
 * static fields it fills, and what no {@code @Inject} constructor provides. Dagger loads it through
 * {@link ApplicationModule$$ModuleAdapter}, which lists the same.
 */
@Module(
		injects = {
				HtmlLibraryFragment.class, LibraryActivity.class, NativeLibraryFragment.class,
				fr.evtara.journal.analytics.overlays.OverlayStartTracker.class,
				fr.evtara.journal.analytics.overlays.OverlayTracker.class,
				fr.evtara.journal.analytics.overlays.VideoOverlayTracker.class,
				fr.evtara.journal.analytics.TrackerService.class,
				fr.evtara.journal.auth.AuthenticationFragment.class,
				fr.evtara.journal.content.AssetView.class,
				fr.evtara.journal.content.CrossfadeView.class,
				fr.evtara.journal.content.HtmlAssetView.class,
				fr.evtara.journal.content.MediaPlaybackManager.class,
				fr.evtara.journal.content.MemoryManager.class,
				fr.evtara.journal.content.RendererFactory.class,
				fr.evtara.journal.content.overlays.BackgroundAudioService.class,
				fr.evtara.journal.content.overlays.CrossfadeOverlayView.class,
				fr.evtara.journal.content.overlays.CustomVideoControls.class,
				fr.evtara.journal.content.overlays.CustomVideoView.class,
				fr.evtara.journal.content.overlays.FullscreenCustomVideoControls.class,
				fr.evtara.journal.content.overlays.FullscreenVideoActivity.class,
				fr.evtara.journal.content.overlays.ImageOverlayView.class,
				fr.evtara.journal.content.overlays.ImagePanOverlayView.class,
				fr.evtara.journal.content.overlays.ImageSequenceOverlayView.class,
				fr.evtara.journal.content.overlays.ScrollableFrameOverlayView.class,
				fr.evtara.journal.content.overlays.SlideshowAnimator.class,
				fr.evtara.journal.content.overlays.VideoOverlayView.class,
				fr.evtara.journal.content.overlays.binding.OverlayActionTasks.OpenLinkActionTask.class,
				fr.evtara.journal.content.overlays.binding.OverlayActionTasks.ParallelActionTask.class,
				fr.evtara.journal.content.overlays.web.WebOverlayView.class,
				fr.evtara.journal.foliomodel.parser.FolioXmlReader.class,
				fr.evtara.journal.folioview.FolioActivity.class,
				fr.evtara.journal.folioview.controller.ArticleContentViewController.class,
				fr.evtara.journal.folioview.controller.ArticleViewController.class,
				fr.evtara.journal.folioview.controller.FolioViewController.class,
				fr.evtara.journal.folioview.controller.NavigationController.class,
				fr.evtara.journal.folioview.model.FolioViewModel.class,
				fr.evtara.journal.folioview.model.VideoOverlayViewModel.class,
				fr.evtara.journal.folioview.toc.TocListAdapter.class,
				fr.evtara.journal.folioview.toc.TocListItemView.class,
				fr.evtara.journal.folioview.toc.TocListView.class,
				fr.evtara.journal.folioview.view.ArticleInfoView.class,
				fr.evtara.journal.folioview.view.ScrollView2D.class,
				fr.evtara.journal.image.BitmapFactory.class,
				fr.evtara.journal.jsapi.JsApiMediator.class,
				fr.evtara.journal.jsapi.LibraryApiMediator.class,
				fr.evtara.journal.jsapi.ReadingApiMediator.class,
				fr.evtara.journal.library.CoverGridView.class,
				fr.evtara.journal.library.CoverView.class,
				fr.evtara.journal.library.EntitlementBannerView.class,
				fr.evtara.journal.library.HtmlLibraryView.class,
				fr.evtara.journal.library.model.LibraryModel.class,
				fr.evtara.journal.library.model.LibraryViewModel.class,
				fr.evtara.journal.library.operation.ArticleParse.class,
				fr.evtara.journal.library.operation.FolioArchive.class,
				fr.evtara.journal.library.operation.FolioDownload.class,
				fr.evtara.journal.library.operation.FolioParse.class,
				fr.evtara.journal.library.operation.FolioPurchase.class,
				fr.evtara.journal.library.operation.FolioUpdate.class,
				fr.evtara.journal.library.operation.GetFolioInfo.class,
				fr.evtara.journal.library.operation.LibraryUpdate.class,
				fr.evtara.journal.library.operation.LoadPreview.class,
				fr.evtara.journal.library.operation.OperationFactory.class,
				fr.evtara.journal.library.operation.PartDownload.class,
				fr.evtara.journal.library.operation.RegisterReceipt.class,
				fr.evtara.journal.library.operation.SectionDownload.class,
				fr.evtara.journal.library.operation.SectionUpdate.class,
				fr.evtara.journal.library.operation.SignIn.class,
				fr.evtara.journal.library.operation.SignOut.class,
				fr.evtara.journal.library.operation.StackDownloadManager.class,
				fr.evtara.journal.library.operation.Subscribe.class,
				fr.evtara.journal.library.operation.ViewFolio.class,
				fr.evtara.journal.library.settings.SettingsFragment.class,
				fr.evtara.journal.library.settings.StorageSelectorFragment.class,
				fr.evtara.journal.model.Article.class,
				fr.evtara.journal.model.Folio.class,
				fr.evtara.journal.model.FolioFactory.class,
				fr.evtara.journal.model.OtherFolioPart.class,
				fr.evtara.journal.model.Section.class,
				fr.evtara.journal.model.Subscription.class,
				fr.evtara.journal.pdf.PdfManager.class,
				fr.evtara.journal.persistence.UpgradeHelper.class,
				fr.evtara.journal.placeholder.SdcardBrowserActivity.class,
				fr.evtara.journal.utils.ExternalIntentHandler.class,
				fr.evtara.journal.utils.StorageLocation.class,
				fr.evtara.journal.utils.StorageUtils.class,
				fr.evtara.journal.webview.DpsWebViewClient.class,
				fr.evtara.journal.webview.DpsWebViewGestureListener.class,
				fr.evtara.journal.webview.DpsWebViewJavascriptInterface.class,
				fr.evtara.journal.webview.InAppBrowserFragment.class,
				fr.evtara.journal.webview.JavascriptEventToViewerGesture.class
		},
		staticInjections = {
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
				fr.evtara.journal.pdf.MuPdfLibrary.class
		})
public class ApplicationModule {
	private final MainApplication _application;

	public ApplicationModule(MainApplication application) {
		_application = application;
	}

	@Provides
	Context provideContext() {
		return _application.getApplicationContext();
	}

	@Provides
	Application provideApplication() {
		return _application;
	}

	@Provides
	Resources provideResources() {
		return _application.getResources();
	}

	@Provides
	ConnectivityManager provideConnectivityManager() {
		return (ConnectivityManager) _application.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Provides
	ObjectGraph provideObjectGraph() {
		return _application.getApplicationGraph();
	}

	@Provides @Singleton
	ScheduledExecutorService provideScheduledExecutorService() {
		return Executors.newSingleThreadScheduledExecutor();
	}

	@Provides @Singleton
	ImageLoader provideImageLoader() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(_application));
		}
		return imageLoader;
	}

	@Provides
	DownloadManager provideDownloadManager(StackDownloadManager downloadManager) {
		return downloadManager;
	}

	@Provides
	AuthenticationProvider provideAuthenticationProvider(EntitlementService entitlementService) {
		return entitlementService;
	}
}
