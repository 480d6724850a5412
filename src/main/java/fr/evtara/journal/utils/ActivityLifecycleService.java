package fr.evtara.journal.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Relays the application's activity lifecycle callbacks as signals carrying the activity. The
 * post-resumed signal is dispatched from the main looper once the resume step has returned, so
 * its handlers run after the activity's own onResume and onPostResume.
 */
@Singleton
public class ActivityLifecycleService {

	private final SignalFactory.SignalImpl<Activity> _activityResumedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityPostResumedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityPausedSignal;
	private final SignalFactory.SignalImpl<Activity> _activityDestroyedSignal;
	private final Handler _mainHandler = new Handler(Looper.getMainLooper());

	@Inject
	public ActivityLifecycleService(SignalFactory signalFactory, Application application) {
		_activityResumedSignal = signalFactory.createSignal();
		_activityPostResumedSignal = signalFactory.createSignal();
		_activityPausedSignal = signalFactory.createSignal();
		_activityDestroyedSignal = signalFactory.createSignal();

		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(final Activity activity) {
				_activityResumedSignal.dispatch(activity);
				_mainHandler.post(new Runnable() {
					@Override
					public void run() {
						_activityPostResumedSignal.dispatch(activity);
					}
				});
			}

			@Override
			public void onActivityPaused(Activity activity) {
				_activityPausedSignal.dispatch(activity);
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				_activityDestroyedSignal.dispatch(activity);
			}
		});
	}

	public Signal<Activity> getActivityResumedSignal() {
		return _activityResumedSignal;
	}

	public Signal<Activity> getActivityPostResumedSignal() {
		return _activityPostResumedSignal;
	}

	public Signal<Activity> getActivityPausedSignal() {
		return _activityPausedSignal;
	}

	public Signal<Activity> getActivityDestroyedSignal() {
		return _activityDestroyedSignal;
	}
}
