/*
 * Turns folio-model overlay objects into view objects for a given article, context, data store and
 * orientation. contentForOverlay selects a builder from the overlay's runtime type. Most types map
 * directly to one view constructor, which receives the injected services it needs. Image overlays
 * can produce up to three ImageOverlayViews (thumbnail, main, PDF viewport) wrapped in a
 * CrossfadeOverlayView. Hyperlink overlays are turned into a synthetic ButtonOverlay with a click
 * action and built through the button path. Multi-state containers and their state views receive
 * the factory itself, so they can call back into it to build nested content. The @Inject fields
 * are filled by the adapter only after construction, so any call made before injection passes
 * nulls to the views.
 */
package fr.evtara.journal.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.analytics.overlays.OverlayTracker;
import fr.evtara.journal.content.LoadPriority;
import fr.evtara.journal.content.MediaPlaybackManager;
import fr.evtara.journal.content.RendererFactory;
import fr.evtara.journal.content.overlays.binding.OverlayBindingActionService;
import fr.evtara.journal.content.overlays.web.WebOverlayView;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.Asset;
import fr.evtara.journal.foliomodel.AudioOverlay;
import fr.evtara.journal.foliomodel.ButtonOverlay;
import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.foliomodel.HyperlinkOverlay;
import fr.evtara.journal.foliomodel.ImageOverlay;
import fr.evtara.journal.foliomodel.ImagePanOverlay;
import fr.evtara.journal.foliomodel.ImageSequenceOverlay;
import fr.evtara.journal.foliomodel.MultiStateOverlay;
import fr.evtara.journal.foliomodel.OnEventOverlayBinding;
import fr.evtara.journal.foliomodel.OpenLinkAction;
import fr.evtara.journal.foliomodel.Overlay;
import fr.evtara.journal.foliomodel.PdfAsset;
import fr.evtara.journal.foliomodel.RasterAsset;
import fr.evtara.journal.foliomodel.ScrollableFrameOverlay;
import fr.evtara.journal.foliomodel.VideoOverlay;
import fr.evtara.journal.foliomodel.WebviewOverlay;
import fr.evtara.journal.folioview.controller.FolioViewUtils;
import fr.evtara.journal.folioview.model.FolioViewModel;
import fr.evtara.journal.folioview.model.VideoOverlayViewModel;
import fr.evtara.journal.image.BitmapFactory;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Orientation;
import fr.evtara.journal.pdf.PdfManager;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.ActivityLifecycleService;
import fr.evtara.journal.utils.BitmapUtils;
import fr.evtara.journal.utils.MediaUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * handles the view creation of created overlays.
  */

@Singleton
public class OverlayFactory {
	/**
	 * These fields are package-private so the generated adapter in the same package can assign
	 * them directly.
	 */
	@Inject RendererFactory   _rendererFactory;
	@Inject FolioViewUtils    _folioViewUtils;
	@Inject BitmapFactory     _bitmapFactory;
	@Inject PdfManager        _pdfManager;
	@Inject FolioViewModel    _folioViewModel;
	@Inject ThreadUtils       _threadUtils;
	@Inject SignalFactory     _signalFactory;
	@Inject ActivityLifecycleService _activityLifecycleService;
	@Inject OverlayBindingActionService _bindingService;
	@Inject BitmapUtils       _bitmapUtils;
	@Inject BackgroundExecutor _executor;
	@Inject MediaPlaybackManager _mediaManager;
	@Inject MediaUtils    _mediaUtils;



	/**
	 * Takes an abstract overlay from the folio model and instantiates the viewable
	 * content object.
	 * for hyperlink overlay, we have to wrap the HyperlinkOverlay into a ButtonOverlay.
	 * for container overlay, we have to create the embedded states.
	 * @param containerContext the container context in which to create the content
  	 * @param article the article this overlay belongs to
	 * @param overlay the abstract overlay data from the model
	 * @param dataStore the data store wherein things like the current state are kept and updated
  	 * @param orientation the current container orientation

	 * @return the viewable content object
	 */
	public IOverlayView contentForOverlay( Context containerContext, Article article, Overlay overlay, IOverlayDataStore dataStore, Orientation orientation ) {
		// The first matching instanceof test wins, so if one model class extends another tested
		// type, its position in this chain decides which view it gets. Unmatched types yield null,
		// and the image and hyperlink builders can also return null, so callers must handle a null
		// result.
		final IOverlayView content;
		if( overlay instanceof ImageOverlay ) {
			content = contentForImageOverlay(  containerContext, article, (ImageOverlay)overlay, orientation );

		} else if( overlay instanceof HyperlinkOverlay) {
			content = contentForHyperlinkOverlay( containerContext, article, (HyperlinkOverlay)overlay, dataStore, orientation );

		} else if( overlay instanceof MultiStateOverlay  ) {
			content = contentForContainerOverlay(containerContext, article,  (MultiStateOverlay)overlay, dataStore, orientation );

		} else if( overlay instanceof ButtonOverlay) {
			content = contentForButtonOverlay(containerContext, article, (ButtonOverlay) overlay, dataStore, orientation );

		} else if( overlay instanceof WebviewOverlay) {
			content = new WebOverlayView( containerContext, article, (WebviewOverlay)overlay, dataStore, _activityLifecycleService, _signalFactory );

		} else if( overlay instanceof VideoOverlay)  {
			// Video views are built from the view model registered in FolioViewModel rather than
			// from the raw overlay. The cast assumes getOverlay returns a VideoOverlayViewModel
			// for a VideoOverlay and throws ClassCastException otherwise.
			VideoOverlayViewModel videoOverlayViewModel = (VideoOverlayViewModel) _folioViewModel.getOverlay( overlay, article);
			content = new VideoOverlayView( containerContext, article, videoOverlayViewModel, orientation, _bindingService, _activityLifecycleService, _signalFactory );

		} else if( overlay instanceof ScrollableFrameOverlay) {
			content = new ScrollableFrameOverlayView( containerContext, article, (ScrollableFrameOverlay)overlay, dataStore, orientation, _signalFactory );

		} else if( overlay instanceof ImageSequenceOverlay) {
			content = new ImageSequenceOverlayView( article, (ImageSequenceOverlay)overlay, containerContext, orientation, _bitmapUtils, _activityLifecycleService );

		} else if( overlay instanceof ImagePanOverlay) {
			content = new ImagePanOverlayView( containerContext, article, (ImagePanOverlay)overlay, orientation, _signalFactory );

		} else if( overlay instanceof AudioOverlay) {
			content = new AudioOverlayView( containerContext, article, (AudioOverlay)overlay, orientation, _bindingService, _executor, _activityLifecycleService, _threadUtils, _mediaUtils, _mediaManager, _bitmapFactory, _bitmapUtils, _signalFactory );

		} else {
			content = null;
		}

		return content;
	}



//=========================================================================================================
// image and hyperlink overlays

    private IOverlayView contentForImageOverlay( Context containerContext, Article article, ImageOverlay overlay, Orientation orientation ) {
		Asset asset;
		Asset pdfThumbnail;
		// Any orientation other than PORTRAIT selects the landscape asset and thumbnail.
		if( orientation == Orientation.PORTRAIT ) {
			asset = overlay.portraitAsset;
			pdfThumbnail = overlay.portraitPdfThumbnail;

		} else {
			asset = overlay.landscapeAsset;
			pdfThumbnail = overlay.landscapePdfThumbnail;
		}

        IOverlayView overlayView = null;
        // With no asset for the current orientation, a warning is logged and null is returned.
        if( asset == null ) {
			DpsLog.w( DpsLogCategory.OVERLAYS, "OverlayFactory.contentForImageOverlay asset is NULL for %s", orientation );

        } else {
			boolean isPdf = asset instanceof PdfAsset;

			ImageOverlayView thumbnailOverlayView;
			if( pdfThumbnail != null ) {
				// The thumbnail view always displays pdfThumbnail and loads with
				// OVERLAY_BACKGROUND priority. When the main asset is a PDF its renderer is built
				// from the thumbnail; otherwise it is built from the main asset.
				thumbnailOverlayView = new ImageOverlayView( containerContext, article, overlay, pdfThumbnail, orientation,
						isPdf ? _rendererFactory.rendererForAsset( article, pdfThumbnail ) : _rendererFactory.rendererForAsset( article, asset ),
						LoadPriority.ContentType.OVERLAY_BACKGROUND, _signalFactory, !isPdf );

			} else {
				thumbnailOverlayView = null;
			}

			// The main view uses a PDF renderer with flags (true, false) for PdfAsset and a
			// generic asset renderer for anything else.
			overlayView = new ImageOverlayView( containerContext, article, overlay, asset, orientation,
					isPdf ? _rendererFactory.rendererForPdfAsset(article, (PdfAsset)asset, true, false) : _rendererFactory.rendererForAsset(article, asset),
					LoadPriority.ContentType.OVERLAY, _signalFactory, !isPdf );

			ImageOverlayView viewportOverlayView = null;
			if( isPdf ) {
				// Only PDF assets get a viewport view, rendered with flags (true, true) and loaded
				// as OVERLAY_VIEWPORT.
				viewportOverlayView = new ImageOverlayView( containerContext, article, overlay, asset, orientation,
						_rendererFactory.rendererForPdfAsset( article, (PdfAsset) asset, true, true ),
						LoadPriority.ContentType.OVERLAY_VIEWPORT, _signalFactory, !isPdf );
			}

			// A crossfade wrapper is added only when a thumbnail or viewport view exists. A raster
			// asset with no thumbnail stays a bare ImageOverlayView, while any PDF asset is always
			// wrapped because its viewport view is always built.
			if( viewportOverlayView != null || thumbnailOverlayView != null ) {
				overlayView = new CrossfadeOverlayView( containerContext, LoadPriority.ContentType.OVERLAY, thumbnailOverlayView, overlayView, viewportOverlayView, _signalFactory, article, overlay, -1 );
			}

			// The content description is set on the outermost view, which is the crossfade wrapper
			// when one was created.
			if( overlay.contentDescriptionForAutomation != null ) {
				overlayView.getView().setContentDescription( overlay.contentDescriptionForAutomation );
			}
        }

        return overlayView;
    }


	/**
	 * Wraps a {@link fr.evtara.journal.foliomodel.HyperlinkOverlay HyperlinkOverlay} into a button overlay
	 * by assigning a click binding that opens its url.
     *
     * @param containerContext the context in which the overlay's view should be created.
     * @param article the article.
     * @param hyperlinkOverlay the hyperlink overlay from the folio model.
     * @param dataStore the data store.
     * @param orientation the current container orientation.
     *
     * @return a button overlay view that opens the defined url on click, or null if there are no bounds for the orientation.
	 */
	private ButtonOverlayView contentForHyperlinkOverlay(final Context containerContext, final Article article, final HyperlinkOverlay hyperlinkOverlay, final IOverlayDataStore dataStore, final Orientation orientation ) {
        ButtonOverlayView hyperlinkOverlayView = null;

		// Only the current orientation's bounds decide whether a view is made, and they size the
		// state assets below.
		Rect bounds;
		if( orientation == Orientation.PORTRAIT ) {
			bounds = hyperlinkOverlay.portraitBounds;
		} else {
			bounds = hyperlinkOverlay.landscapeBounds;
		}

        if( bounds != null ) {
			// The synthetic button reuses the hyperlink's id and copies both orientations' bounds,
			// so it can be laid out in either orientation.
			final ButtonOverlay buttonOverlay = new ButtonOverlay( hyperlinkOverlay.id );
			buttonOverlay.portraitBounds = hyperlinkOverlay.portraitBounds;
			buttonOverlay.landscapeBounds = hyperlinkOverlay.landscapeBounds;
			buttonOverlay.contentDescriptionForAutomation = hyperlinkOverlay.contentDescriptionForAutomation;

            // A single CLICK binding carries the link's uri, confirmation flag and
            // open-in-application flag as an OpenLinkAction.
            final OnEventOverlayBinding binding = new OnEventOverlayBinding( OnEventOverlayBinding.Type.CLICK );
            binding.action = new OpenLinkAction( hyperlinkOverlay.uri, hyperlinkOverlay.requestNavigationConfirmation, hyperlinkOverlay.openInApplication );
			buttonOverlay.bindings.add( binding );

            if( hyperlinkOverlay.upStateAssetUri != null ) {
				// One RasterAsset is shared by both orientations and sized from the current
				// orientation's bounds. For example, bounds (10, 20, 210, 70) give a 200 x 50
				// Dimension.
				buttonOverlay.portraitNormalAsset = buttonOverlay.landscapeNormalAsset = new RasterAsset( hyperlinkOverlay.upStateAssetUri, new Dimension( bounds.width(), bounds.height() ) );
            }
            if( hyperlinkOverlay.downStateAssetUri != null ) {
				buttonOverlay.portraitDownAsset = buttonOverlay.landscapeDownAsset = new RasterAsset( hyperlinkOverlay.downStateAssetUri, new Dimension( bounds.width(), bounds.height() ) );
            }

			hyperlinkOverlayView = contentForButtonOverlay( containerContext, article, buttonOverlay, dataStore, orientation );
			// The resulting button view has its own tracking turned off.
			hyperlinkOverlayView.getTracker().setOwnTrackingEnabled( false );
        }

        return hyperlinkOverlayView;
	}


//=========================================================================================================
// button overlays

	private ButtonOverlayView contentForButtonOverlay( Context containerContext, Article article, ButtonOverlay buttonOverlay, IOverlayDataStore dataStore, Orientation orientation ) {
		return new ButtonOverlayView( article, buttonOverlay, dataStore, containerContext, orientation, _bindingService, _rendererFactory, _signalFactory, _threadUtils, _bitmapUtils );
	}



//=========================================================================================================
// container overlays

	private MultiStateOverlayView contentForContainerOverlay( Context containerContext, Article article,  MultiStateOverlay multiStateOverlay, IOverlayDataStore dataStore, Orientation orientation ) {
		// A new PlaySlideshowTaskFactory is created for each container, and passing this lets the
		// container build its states through createStateView.
		return new MultiStateOverlayView( article, multiStateOverlay, dataStore, containerContext, orientation, this, _activityLifecycleService, new MultiStateOverlayView.PlaySlideshowTaskFactory(), _signalFactory, _threadUtils, _bindingService );
	}

	/**
	 * This is package-private. StateView also receives the factory, so a state's content can be
	 * built by calling back into this class.
	 */
	StateView createStateView( final Context containerContext, final Article article, final MultiStateOverlay.State state, final IOverlayDataStore dataStore, final Orientation orientation, final OverlayTracker tracker ) {
		return new StateView( containerContext, article, state, dataStore, orientation, this, _folioViewUtils, _threadUtils, tracker, _signalFactory );
	}

	RemoteViews getViewForAudioNotification() {
		// The notification layout is inflated under the package name taken from MainApplication's
		// static application context, not from a caller-supplied context.
		return new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.notification_background_audio);
	}

	NotificationCompat.Builder getBuilderForAudioNotification( final Context context ) {
		// The builder is bound to the context supplied by the caller.
		return new NotificationCompat.Builder( context );
	}

}
