/*
 * Tracks whether the device is online and publishes each real change of the active network through
 * a signal. Activity resume and pause callbacks drive a reference count. The first
 * monitorNetworkState call registers a connectivity receiver and reads the current state, and the
 * stop call that brings the count back to zero unregisters it. Broadcasts and explicit refreshes
 * both go through updateNetworkInfo(NetworkInfo), which compares the new info field by field with
 * the stored one and dispatches only on a difference.
 */
package fr.evtara.journal.utils;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.net.ConnectivityManagerCompat;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NetworkUtils {

	private ConnectivityManager _connectivityManager;
	private boolean _isConnected = false;
	private NetworkInfo _networkInfo = null;
	/**
	 * Number of outstanding monitorNetworkState calls. The receiver is registered exactly while
	 * this is above zero.
	 */
	private int _monitorCount = 0;
	private BroadcastReceiver _connectivityReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = 
					(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			
			updateNetworkInfo(networkInfo);
		}
		
	};
	private final SignalFactory.SignalImpl<NetworkInfo> _networkChangedSignal;
	Context _context = MainApplication.getAppContext();

	@Inject
	public NetworkUtils(SignalFactory signalFactory, ConnectivityManager connectivityManager, Application application) {
		// Only resume and pause are used. Each resume adds one to the monitor count and each pause
		// removes one, so monitoring runs while some activity sits between those callbacks.
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				monitorNetworkState();
			}

			@Override
			public void onActivityPaused(Activity activity) {
				stopMonitoringNetworkState();
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
		_networkChangedSignal = signalFactory.createSignal();
		_connectivityManager = connectivityManager;
	}
	
	public synchronized void monitorNetworkState() {
		if (_monitorCount == 0) {
			_context.registerReceiver(_connectivityReceiver, 
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			// Reads the state at once, so it is current without waiting for the first broadcast.
			updateNetworkInfo();
		}
		
		++_monitorCount;
	}
	
	public synchronized void stopMonitoringNetworkState() {
		// Unregistering only when the count is one matches the single registration above. A stop
		// at zero is ignored instead of driving the count negative.
		if (_monitorCount == 1) {
			_context.unregisterReceiver(_connectivityReceiver);
		}
		
		if (_monitorCount > 0) {
			--_monitorCount;
		}
	}
	
	public void updateNetworkInfo() {
		ConnectivityManager connectivityManager = 
				(ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		updateNetworkInfo(connectivityManager.getActiveNetworkInfo());
	}
	
	synchronized void updateNetworkInfo(NetworkInfo networkInfo) {
		boolean dispatch = false;
		
		// The manager is fetched here only if none was injected.
		if (_connectivityManager == null) {
			_connectivityManager = (ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		
		// Example: the same Wi-Fi network moving from CONNECTING to CONNECTED differs in state, so
		// it is stored and dispatched. A broadcast with identical fields is dropped.
		if (!areNetworkInfosEqual(_networkInfo, networkInfo)) {
			dispatch = true;
			_networkInfo = networkInfo;
			_isConnected = _networkInfo != null && _networkInfo.isConnected();
		} else if (_networkInfo != null && _networkInfo.isConnected() != _isConnected) {
			dispatch = true;
			_isConnected = _networkInfo.isConnected();
		}
		
		if (dispatch) {
			if (_networkInfo != null) {
				
				DpsLog.d(DpsLogCategory.UTILS, "Network: %s", 
						MoreObjects.toStringHelper(_networkInfo)
								.add("type", _networkInfo.getTypeName())
								.add("subtype", _networkInfo.getSubtypeName())
								.add("extra", _networkInfo.getExtraInfo())
								.add("state", _networkInfo.getState())
								.add("detailedState", _networkInfo.getDetailedState())
								.add("isAvailable", _networkInfo.isAvailable())
								.add("isFailover", _networkInfo.isFailover())
								.add("isRoaming", _networkInfo.isRoaming())
								.add("reason", _networkInfo.getReason())
								.add("isMetered", ConnectivityManagerCompat.isActiveNetworkMetered(_connectivityManager))
								.toString());
			} else {
				DpsLog.d(DpsLogCategory.UTILS, "Network: none");
			}
			
			// Listeners get the stored info, which is null when no network is active.
			_networkChangedSignal.dispatch(_networkInfo);
		}
	}
	
	public synchronized boolean isOnline() {
		return _isConnected;
	}
	
	public synchronized NetworkInfo getNetworkInfo() {
		return _networkInfo;
	}
	
	public Signal<NetworkInfo> getNetworkChangedSignal() {
		return _networkChangedSignal;
	}
	
	/**
	 * Queries the manager on each call instead of the cached info, so the answer can differ from
	 * the last dispatched state.
	 */
	public boolean isNetworkMetered() {
		boolean result = false;
		
		result = ConnectivityManagerCompat.isActiveNetworkMetered(_connectivityManager);
		
		return result;
	}
	
	/**
	 * Compares the relevant fields of two network infos; two nulls are equal.
	 */
	boolean areNetworkInfosEqual(NetworkInfo lhs, NetworkInfo rhs) {
		boolean result = true;
		
		// The same reference, including two nulls, skips the field checks. The comparison never
		// looks at isConnected.
		if (lhs != rhs) {
			if (lhs == null || rhs == null) {
				result = false;
			} else {
				result = Objects.equal(lhs.getType(), rhs.getType())
						&& Objects.equal(lhs.getSubtype(), rhs.getSubtype())
						&& Objects.equal(lhs.getState(), rhs.getState())
						&& Objects.equal(lhs.getDetailedState(), rhs.getDetailedState())
						&& Objects.equal(lhs.isAvailable(), rhs.isAvailable())
						&& Objects.equal(lhs.isFailover(), rhs.isFailover())
						&& Objects.equal(lhs.isRoaming(), rhs.isRoaming())
						&& Objects.equal(lhs.getExtraInfo(), rhs.getExtraInfo())
						&& Objects.equal(lhs.getReason(), rhs.getReason());
			}
		}
		
		return result;
	}
}
