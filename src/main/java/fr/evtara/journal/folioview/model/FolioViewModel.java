/*
 * Process-wide singleton that tracks what the folio view is showing: the current folio, its anchor
 * scale, the device orientation and the video overlay in fullscreen. It also caches one view model
 * per overlay. setCurrentFolio is the main entry point. When the folio actually changes, it clears
 * the old folio's scroll listeners and the overlay cache, updates the state, then dispatches a
 * change message on the folio-changed signal. Scalar state is guarded by this object's monitor,
 * while the overlay cache has its own lock.
 */
package fr.evtara.journal.folioview.model;

import fr.evtara.journal.content.overlays.binding.OverlayBindingActionService;
import fr.evtara.journal.foliomodel.Overlay;
import fr.evtara.journal.foliomodel.SupportedOrientations;
import fr.evtara.journal.foliomodel.VideoOverlay;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.Orientation;
import fr.evtara.journal.signal.ChangeSignalMessage;
import fr.evtara.journal.signal.SignalFactory;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioViewModel {
	
	private volatile Folio _currentFolio = null; // the folio that is currently displayed (or in process of being dislayed)

	/**
	 * Reset to 1 on every setCurrentFolio call, even when the same folio is set again.
	 */
	private volatile float _currentFolioAnchorScale = 1;
	
	private volatile Orientation _currentOrientation = null; // the current device orientation
	/**
	 * Keyed by Overlay and guarded by its own monitor rather than this object's; it is emptied
	 * only when the displayed folio changes.
	 */
	private final Map<Overlay, ContentViewModel<?>> _currentOverlays = new HashMap<Overlay, ContentViewModel<?>>(); // hold the view models for the Overlays
	
	private VideoOverlayViewModel _fullscreenVideoOverlay = null; // the video overlay that is currently in fullscreen
		
	private SignalFactory.SignalImpl<ChangeSignalMessage<Folio>> _currentFolioChangedSignal = null; // triggered when the currently displayed folio changes

	private OverlayBindingActionService _bindingService;

	@Inject
	public FolioViewModel(OverlayBindingActionService overlayBindingActionService, SignalFactory signalFactory) {
		_bindingService = overlayBindingActionService;
		_currentFolioChangedSignal = signalFactory.createSignal();
	}

	public synchronized void setCurrentFolio(Folio folio) {
		// The binding service is told first on every call, even when the folio is unchanged.
		_bindingService.setCurrentFolio(folio);
		synchronized(_currentOverlays) {
			// Only a switch to a different folio, including to null, drops the old folio's and its
			// articles' scroll listeners and the cached view models. Setting the same folio again
			// keeps them.
			if(_currentFolio != null && _currentFolio != folio) {
				_currentFolio.getScrollPositionChangedSignal().removeAll();
				for(Article a : _currentFolio.getArticles())
					a.getScrollPositionChangedSignal().removeAll();
				_currentOverlays.clear();
			}
		}
		
		// The message is built before _currentFolio is overwritten so it carries the old value. It
		// stays null when nothing changed, which skips the dispatch.
		ChangeSignalMessage<Folio> signalMessage = null;
		if(_currentFolio != folio)
			signalMessage = new ChangeSignalMessage<Folio>(_currentFolio, folio, this);
		_currentFolio = folio;
		_currentFolioAnchorScale = 1;
		// Dispatch follows the field updates, so a listener calling getCurrentFolio sees the new
		// folio. It runs while this object's monitor is still held.
		if(signalMessage != null)
			_currentFolioChangedSignal.dispatch(signalMessage);
	}

	public synchronized Folio getCurrentFolio() {
		return _currentFolio;
	}

	public synchronized void setCurrentFolioAnchorScale(float scale) {
		_currentFolioAnchorScale = scale;
	}
	
	public synchronized float getCurrentFolioAnchorScale() {
		return _currentFolioAnchorScale;
	}
	
	public synchronized void setCurrentOrientation(Orientation orientation) {
		_currentOrientation = orientation;
	}

	public synchronized Orientation getCurrentOrientation() {
		return _currentOrientation;
	}

	@SuppressWarnings("unchecked")
	public ContentViewModel<?> getOverlay(Overlay overlay, Article article) {
		// Only the map is locked here. setCurrentFolio takes this object first and then the map,
		// so the two never lock in opposite order.
		synchronized(_currentOverlays) {
			ContentViewModel<?> vm = _currentOverlays.get(overlay);
			// A view model is created and cached only for a VideoOverlay. Any other overlay type
			// yields null and is not stored, so each later call checks again.
			if(vm == null) {
				if(overlay instanceof VideoOverlay) {
					vm = new VideoOverlayViewModel((VideoOverlay) overlay, article);
					_currentOverlays.put(overlay, vm);
				}
			}
			return vm;
		}
	}
	
	public synchronized void setFullscreenVideoOverlay(VideoOverlayViewModel overlay) {
		_fullscreenVideoOverlay = overlay;
	}
	
	public synchronized VideoOverlayViewModel getFullscreenVideoOverlay() {
		return _fullscreenVideoOverlay;
	}
	
	/**
	 * Not synchronized, and it reads the folio directly, so a folio must have been set before
	 * calling this.
	 */
	public SupportedOrientations getOrientationToRequest() {
		return _currentFolio.getSupportedOrientations();
	}
	
	public SignalFactory.SignalImpl<ChangeSignalMessage<Folio>> getCurrentFolioChangedSignal() {
		return _currentFolioChangedSignal;
	}

}
