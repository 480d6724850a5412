package fr.evtara.journal.content.overlays;

import android.app.Activity;

import fr.evtara.journal.content.LoadPriority;
import fr.evtara.journal.content.delegates.ContentLifecycleDelegate;
import fr.evtara.journal.content.delegates.IContentLifecycle;
import fr.evtara.journal.content.overlays.binding.OverlayBindingActionService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.Overlay;
import fr.evtara.journal.folioview.FolioActivity;
import fr.evtara.journal.folioview.controller.WindowLocation;
import fr.evtara.journal.model.Article;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.ActivityLifecycleService;

import java.util.concurrent.Executor;

/**
 * Adds auto start and binding-service registration on top of ContentLifecycleDelegate. Auto start
 * fires at most once per focus period: after onAutoStart runs, _starter stays set until onUnfocus
 * clears it.
 */
public class OverlayLifecycleDelegate extends ContentLifecycleDelegate {
	private final ActivityLifecycleService _activityLifecycleService;
	private final Signal.Handler<Activity> _activityPausedHandler;
	private OverlayBindingActionService _bindingService;
	private boolean _autoStart;
	private int _autoStartDelay;
	private Executor _executor;
	private DelayedStarter _starter;

	/**
	 * @param content the content view affect by the lifecycle changes. the content view **must** implement IOverlayView.
	 * @param bindingService the OverlayBindingActionService to which activation, deactivation events shall be sent
	 * @param autoStart  whether to start the overlay view automatically, (basically calls onAutoStart() in onInView).
	 * @param autoStartDelay if autoStart is true, the delay after which to auto start. if this argument is <= 0,
	 *                       the auto start will not be delayed; it runs on <code>executor</code>, or synchronously
	 *                       by the calling thread if <code>executor</code> is <code>null</code>.
	 * @param executor       the executor to run the auto start async on.
	 * @param activityLifecycleService the service to react to the activity paused signal.
	 */
	public OverlayLifecycleDelegate( IOverlayView content,
									 OverlayBindingActionService bindingService,
	                                 boolean autoStart, int autoStartDelay,
	                                 Executor executor,
	                                 ActivityLifecycleService activityLifecycleService,
									 SignalFactory signalFactory) {

		super(content, LoadPriority.ContentType.OVERLAY, signalFactory);
		_bindingService = bindingService;
		_autoStart = autoStart;
		_autoStartDelay = autoStartDelay;
		_executor = executor;
		// Without a lifecycle service no pause handler exists, so pausing the activity cannot
		// cancel a pending start.
		if(activityLifecycleService != null) {
			_activityLifecycleService = activityLifecycleService;

			_activityPausedHandler = new Signal.Handler<Activity>() {
				@Override
				public void onDispatch( Activity activity ) {
					// Only a pausing FolioActivity cancels. Other activities pausing leave a
					// pending start alone.
					if( activity instanceof FolioActivity ) {
						OverlayLifecycleDelegate.this.cancelAutoStart();
					}
				}
			};

			// Added here and removed only in onExitFar. Until then the signal holds a reference to
			// this delegate.
			_activityLifecycleService.getActivityPausedSignal().add( _activityPausedHandler );
		} else {
			_activityLifecycleService = null;
			_activityPausedHandler = null;
		}
	}



	/**
	 * Auto start without a binding service.
	 * @param content the content view affect by the lifecycle changes. the content view **must** implement IOverlayView.
	 * @param autoStart whether to start the overlay view automatically  (basically calls onAutoStart() in onInView).
	 * @param autoStartDelay the delay after which to auto start. if this argument is <= 0, the auto start will not be delayed.
	 * @param executor the executor to run the auto start async on.
	 */
	public OverlayLifecycleDelegate(IOverlayView content, boolean autoStart, int autoStartDelay, Executor executor, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory) {
		this( content, null, autoStart, autoStartDelay, executor, activityLifecycleService, signalFactory);
	}



	/**
	 * No auto start.
	 * @param content the content view affect by the lifecycle changes. the content view **must** implement IOverlayView.
	 * @param bindingService the OverlayBindingActionService to which activation, deactivation events shall be sent
	 */
	public OverlayLifecycleDelegate( IOverlayView content, OverlayBindingActionService bindingService, SignalFactory signalFactory ) {
		this( content, bindingService, false, 0, null, null, signalFactory);
	}

	@Override
	public void onInView() {
		registerWithBindingService();

		super.onInView();

		// Runs after the base call because canAutoStart requires _state to be IN_VIEW.
		autoStart();
	}

	/**
	 * Called once the content is in view, focused and the auto start criteria have been met.
	 * The default implementation does nothing.
	 * Should be overwritten to start video/audio overlay playback and overlay animations, etc.
	 */
	public void onAutoStart() {}

	/**
	 * Cancels a pending auto start so the content can be started manually.
	 * Logs an error if the content is not in view.
	 */
	public void manuallyStart() {
		if( _state != IContentLifecycle.LifecycleState.IN_VIEW ) {
			DpsLog.e(DpsLogCategory.OVERLAYS, "OverlayLifecycleDelegate.manuallyStart(%s) _state(%s) != LifecycleState.IN_VIEW", _content.getClass().getSimpleName(), _state );
		} else {
			// cancel the pending auto start, if it has not started yet
			cancelAutoStart();
		}
	}

	@Override
	public void onNear(int position, WindowLocation location) {
		registerWithBindingService();
		super.onNear(position, location);

		// Leaving view stops a start that has not fired yet. One that already fired keeps _starter
		// set.
		cancelAutoStart();
	}

	@Override
	public void onFar(int position, WindowLocation location) {
		registerWithBindingService();

		super.onFar(position, location);

		cancelAutoStart();
	}

	@Override
	public void onExitFar() {
		super.onExitFar();

		cancelAutoStart();

		// Unregistration happens only here, after any number of registrations from onInView,
		// onNear and onFar.
		unregisterWithBindingService();
		if( _activityLifecycleService != null ) {
			_activityLifecycleService.getActivityPausedSignal().remove( _activityPausedHandler );
		}
	}

	@Override
	public void onFocus() {
		super.onFocus();
		// start when focused
		autoStart();
	}

	@Override
	public void onUnfocus() {
		super.onUnfocus();
		// release when not focused
		resetAutoStart();
	}

	@Override
	public boolean removeVisibilityBlocker( Object blocker ) {
		boolean ret = super.removeVisibilityBlocker(blocker);
		// Removing a blocker may satisfy the last condition canAutoStart was waiting on.
		autoStart();
		return ret;
	}

	protected boolean canAutoStart() {
		return  _state == IContentLifecycle.LifecycleState.IN_VIEW &&		// must be onInView
		_isFocused &&									// must be focused
		_visibilityBlockers.isEmpty();					// and nothing blocking visibility
	}

	/** tries to auto start the content, already preparing the delayed-start runnable.
	 * the start is delayed or not, run synchronously or not depending on autoStart and autoStartDelay.
	 */
	private void autoStart() {
		// A non-null _starter blocks a second start while one is pending or has already fired.
		if( _autoStart && _starter == null && canAutoStart() ) {
			if( _autoStartDelay <= 0 ) {
				// _starter is assigned before it runs. An autoStart call re-entered from
				// onAutoStart therefore sees it and does nothing.
				_starter = new DelayedStarter( 0 );// just set up delayedAutoStarter, with no delay
				if( _executor != null ) {
					_executor.execute( _starter );
				} else {
					// Synchronous path: onAutoStart runs on the calling thread, inside onInView,
					// onFocus or removeVisibilityBlocker.
					_starter.run();
				}
			} else {
				_starter = new DelayedStarter( _autoStartDelay );
				// A positive delay always goes through _executor.
				_executor.execute( _starter );
			}
		}
	}

	/**
	 * Unlike cancelAutoStart, this always clears _starter, even after onAutoStart ran, so the next
	 * focus can auto start again.
	 */
	protected void resetAutoStart() {
		if(_starter != null ) {
			_starter.cancel();
			_starter = null;
		}

	}

	private void cancelAutoStart() {
		if( _starter != null ) {
			// If onAutoStart already began, cancel returns false and _starter is kept.
			if( _starter.cancel() ) {
				_starter = null;
			}
		}
	}



	private void registerWithBindingService() {
		if( _bindingService != null ) {
			// The casts rely on the constructor rule that content implements IOverlayView.
			// Anything else throws ClassCastException.
			Article article = ((IOverlayView)_content).getArticle();
			Overlay overlay = ((IOverlayView)_content).getData();

			_bindingService.registerOverlay( article, overlay, _content.getView() );
		}
	}

	private void unregisterWithBindingService() {
		if( _bindingService != null ) {
			Article article = ((IOverlayView)_content).getArticle();
			Overlay overlay = ((IOverlayView)_content).getData();

			_bindingService.unregisterOverlay( article, overlay );
		}
	}

	private class DelayedStarter implements Runnable {
		private int _delay;
		private boolean _canceled = false;
		private boolean _hasStarted = false;

		public DelayedStarter( int delay ) {
			_delay = delay;
		}

		@Override
		synchronized public void run() {
			if( _delay > 0 ) {
				try {
					// wait releases this monitor, so cancel() can enter during the delay. Its
					// notifyAll ends the wait early.
					wait( _delay );
				} catch( InterruptedException e ) {
					Thread.currentThread().interrupt();
					return;
				}
			}

			// State and focus are checked again after the wait because either may have changed
			// meanwhile.
			if ( !_canceled && _state == IContentLifecycle.LifecycleState.IN_VIEW && _isFocused	) {
				_hasStarted = true;
				onAutoStart();
			}

		}

		synchronized public boolean cancel() {
			_canceled = true;
			notifyAll();
			// run holds the monitor through onAutoStart. A cancel arriving during the start waits
			// for it to finish, then returns false.
			return !_hasStarted;
		}
	}

}
