/*
 * Maps Android connectivity types onto three coarse categories, each carrying a lowercase name
 * that toString returns instead of the constant name.
 */
package fr.evtara.journal.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public enum NetworkType {
    UNKNOWN("unknown"),
    MOBILE("mobile"),
    WIFI("wifi");
	
	String _jsName;
	 
	private NetworkType(String jsName) {
		_jsName = jsName;
	}
	
	@Override
	public String toString() {
		return _jsName;
	}
	
	/**
	 * A null info yields UNKNOWN. Every mobile variant maps to MOBILE, WiMAX counts as WIFI, and
	 * any other type, such as Ethernet, falls to UNKNOWN.
	 */
	public static NetworkType getNetworkType(NetworkInfo networkInfo) {
		NetworkType result;
		
		if (networkInfo == null) {
			result = UNKNOWN;
		} else {
			switch (networkInfo.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_MOBILE_DUN:
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
			case ConnectivityManager.TYPE_MOBILE_MMS:
			case ConnectivityManager.TYPE_MOBILE_SUPL:
				result = MOBILE;
				break;
			case ConnectivityManager.TYPE_WIFI:
			case ConnectivityManager.TYPE_WIMAX:
				result = WIFI;
				break;
			default:
				result = UNKNOWN;
				break;
			}
		}
		
		return result;
	}
}
