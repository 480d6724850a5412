/*
 * View model for one video overlay. It keeps the seek time and playing flag under the inherited
 * read/write lock and announces changes through two signals. Each setter updates its field under
 * the write lock and then, only when asked with DispatchChange.YES, dispatches the caller's
 * payload after releasing the lock. reset returns both fields to their initial values silently.
 * The finished seek time and an analytics tracker built for the same overlay and article are kept
 * alongside.
 */
package fr.evtara.journal.folioview.model;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.analytics.overlays.VideoOverlayTracker;
import fr.evtara.journal.content.overlays.CustomVideoView;
import fr.evtara.journal.foliomodel.VideoOverlay;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.signal.SignalFactory;

public class VideoOverlayViewModel extends ContentViewModel<VideoOverlay>{
	
	private int _seekTime = 0;
	private boolean _isPlaying = false;
	/**
	 * Starts at -1 and is read and written without the lock, unlike the two fields above.
	 */
	private int _finishedPlayingSeekTime = -1;
	
	/**
	 * Initialised after the super constructor has injected _signalFactory, so the factory is
	 * available here.
	 */
	private final SignalFactory.SignalImpl<CustomVideoView> _seekTimeChangedSignal = _signalFactory.createSignal();
	private final SignalFactory.SignalImpl<Object> _isPlayingChangedSignal = _signalFactory.createSignal();
	
	private VideoOverlayTracker _tracker;

	public VideoOverlayViewModel(VideoOverlay videoOverlay, Article article) {
		super(videoOverlay, article);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		_tracker = new VideoOverlayTracker(videoOverlay, article);
	}
	
	public SignalFactory.SignalImpl<CustomVideoView> getSeekTimeChangedSignal() {
		return _seekTimeChangedSignal;
	}
	
	public void setSeekTime(int seekTime, CustomVideoView payload, DispatchChange dispatchChange) {
		_writeLock.lock();
		try{
		_seekTime = seekTime;
		}finally {
			_writeLock.unlock();
		}
		// The write lock is already released, so listeners can call getSeekTime without blocking.
		// The signal carries the payload, not the new time.
		if(dispatchChange == DispatchChange.YES)
			_seekTimeChangedSignal.dispatch(payload);
	}
	
	public int getSeekTime() {
		_readLock.lock();
		try{
			return _seekTime;
		}finally {
			_readLock.unlock();
		}
	}
	
	public SignalFactory.SignalImpl<Object> getIsPlayingChangedSignal() {
		return _isPlayingChangedSignal;
	}
	
	public void setPlaying(boolean isPlaying, Object payload, DispatchChange dispatchChange) {
		_writeLock.lock();
		try {
			_isPlaying = isPlaying;
		}finally{
			_writeLock.unlock();
		}
		// As in setSeekTime, dispatch happens outside the lock and only for YES. NO updates the
		// field without notifying anyone.
		if(dispatchChange == DispatchChange.YES)
			_isPlayingChangedSignal.dispatch(payload);
	}
	
	public boolean isPlaying() {
		_readLock.lock();
		try{
			return _isPlaying;
		}finally {
			_readLock.unlock();
		}
	}

	public void setFinishedSeekTime(int i) {
		_finishedPlayingSeekTime = i;
	}

	public int getFinishedSeekTime() {
		return _finishedPlayingSeekTime;
	}

	/**
	 * Both fields change under one write lock. No signal is dispatched, and the finished seek time
	 * is left untouched.
	 */
	public void reset() {
		_writeLock.lock();
		try {
			_isPlaying = false;
			_seekTime = 0;			
		}finally{
			_writeLock.unlock();
		}
	}

	public VideoOverlayTracker getTracker() {
		return _tracker;
	}

}
