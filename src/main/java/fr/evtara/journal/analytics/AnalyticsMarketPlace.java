/*
 * Names the store a copy of the app came from, by the label that toString returns. The store is
 * derived either from an installer package name or from a library Marketplace value.
 */
package fr.evtara.journal.analytics;

import com.google.common.base.Strings;

import fr.evtara.journal.library.model.Marketplace;

public enum AnalyticsMarketPlace {
    AMAZON_STORE("amazonStore"),
    ANDROID_STORE("androidStore"),
    SAMSUNG_STORE("samsungStore"),
    OTHER_STORE("otherStore"),
    NONE("");

    String _marketPlace;

    AnalyticsMarketPlace(String marketPlace) {
        _marketPlace = marketPlace;
    }

    @Override
    public String toString() {
        return _marketPlace;
    }

    /**
     * Prefix matching picks the store: "com.android.vending.x" gives ANDROID_STORE, any other
     * non-empty name gives OTHER_STORE, and null or empty gives NONE.
     */
    public static AnalyticsMarketPlace getDistributionChannel(String packageName) {
        AnalyticsMarketPlace installer = NONE;

        if (!Strings.isNullOrEmpty(packageName)) {
            installer = OTHER_STORE;

            if (packageName.startsWith("com.android.vending")) {
                installer = ANDROID_STORE;
            } else if (packageName.startsWith("com.amazon.venezia")) {
                installer = AMAZON_STORE;
            } else if (packageName.startsWith("com.sec.android.app.samsungapps")) {
                installer = SAMSUNG_STORE;
            }
        }

        return installer;
    }

    /**
     * Unlike the package-name path, an unrecognised or null marketplace gives NONE, never
     * OTHER_STORE.
     */
    public static AnalyticsMarketPlace getAnalyticsMarketplace(Marketplace marketplace) {
        return marketplace == Marketplace.GOOGLE ? ANDROID_STORE
                : marketplace == Marketplace.AMAZON ? AMAZON_STORE
                : marketplace == Marketplace.SAMSUNG ? SAMSUNG_STORE
                : NONE;
    }

}
