package fr.evtara.journal.analytics;

import android.content.res.Resources;

import com.google.common.base.Strings;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.SupportedOrientations;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Helper methods for Analytics
 */
public class AnalyticsEventHelper {

    /**
     * Analytics related information for a purchase event.
     * Format: "PurchaseType;ProductId[.Marketplace][;Units;Price]", where units and price are only
     * added for completed purchases.
     *
     * @param event
     * @return the products string, or null if the event is not a purchase start or complete event
     */
    public static String getProductsString(TrackEvent event) {
        String productEvar = null;

        if (event.eventTypes.contains(TrackEventType.FOLIO_PURCHASE_START)
                || event.eventTypes.contains(TrackEventType.FOLIO_PURCHASE_COMPLETE)) {
            // Builds "PurchaseType;ProductId[.Marketplace][;Units;Price]". For example, with type
            // T, id p1, marketplace androidStore, 1 unit and price 4.99, the result is
            // "T;p1.androidStore;1;4.99".
            productEvar = String.format(Locale.US, "%s;%s", event.purchaseType, event.productId);

            // An empty marketplace string adds no suffix, so there is no trailing dot.
            if (event.marketplace != null && !Strings.isNullOrEmpty(event.marketplace.toString())) {
                productEvar = String.format(Locale.US, "%s.%s", productEvar, event.marketplace.toString());
            }

            if (event.eventTypes.contains(TrackEventType.FOLIO_PURCHASE_COMPLETE)) {
                // A null price becomes an empty last field ("...;1;"), not "null".
                productEvar = String.format(Locale.US, "%s;%d;%s", productEvar, event.units, Strings.nullToEmpty(event.price));
            }
        }

        return productEvar;
    }

    /**
     * Converts the price in micro amount to price with no currency sign.
     *
     * @param priceMicros
     * @return
     */
    public static String getPriceFromPriceAmountMicros(String priceMicros) {
        // For example, "4990000" becomes 4.99 and is formatted as "4.99". Input that is not
        // numeric throws NumberFormatException. A dot is always used as the decimal
        // separator.
        double price = Double.parseDouble(priceMicros) / 1000000;
        DecimalFormat formatter = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));

        return formatter.format(price);
    }

    /**
     * Gets the Locale of the price by matching the currency symbol against all available locales.
     *
     * @param formattedPrice
     * @return the locale that corresponds to the currency if it could be found.
     * Otherwise, the current locale of the system.
     */
    private static Locale getLocaleOfFormattedPrice(String formattedPrice) {
        Resources resources = MainApplication.getAppContext().getResources();
        Locale defaultLocale = resources.getConfiguration().locale;

        if (formattedPrice != null) {
            // Strips digits, '.', ',', spaces (no-break ones too) and '+', leaving only the symbol.
            // For example, "4,99 €" becomes "€".
            String currencySymbol = formattedPrice.replaceAll("[0-9.,\\s\\p{Zs}+]", "");
            // Several locales can share one symbol, such as "$". The first locale returned by
            // getAvailableLocales wins.
            for (Locale locale : NumberFormat.getAvailableLocales()) {
                if (NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol(locale).equals(currencySymbol) ||
                        NumberFormat.getCurrencyInstance(locale).getCurrency().getSymbol().equals(currencySymbol)) {
                    return locale;
                }
            }

            DpsLog.e(DpsLogCategory.ANALYTICS, "Could not detect locale of formatted price: %s; The following fallback locale will be used: %s.", formattedPrice, defaultLocale.toString());
        }

        // A null price, or a symbol that matches no locale, falls back to the device locale's
        // currency.
        return defaultLocale;
    }

    /**
     * Converts a formatted price to a currency ISO code (For example: USD, CAD, EUR, JPY, etc.)
     *
     * @param formattedPrice The formatted price (e.g. $4.99, €4.99, etc.)
     * @return the 3 letter ISO 4217 currency code (e.g. USD, CAD, EUR, etc.)
     */
    public static String getCurrencyCodeFromFormattedPrice(String formattedPrice) {
        Locale locale = getLocaleOfFormattedPrice(formattedPrice);
        return NumberFormat.getCurrencyInstance(locale).getCurrency().getCurrencyCode();
    }

    /**
     * Converts a formated price to a decimal price.
     *
     * @param formattedPrice
     * @return
     */
    public static String getPriceFromFormattedPrice(String formattedPrice) {
        String price = null;
        if (formattedPrice == null) {
            return null;
        }

        formattedPrice = formattedPrice.trim();

        String currencySymbol = formattedPrice.replaceAll("[0-9.,\\s\\p{Zs}+]", "");
        // With no symbol left, currencySymbol is "" and indexOf returns 0, so the whole string is
        // kept.
        int index = formattedPrice.indexOf(currencySymbol);

        // If price string starts with currencySymbol, then only use part of string after the currencySymbol
        if (index == 0) {
            price = formattedPrice.substring(currencySymbol.length()).trim();
        } else {
            // For a trailing symbol, for example "4,99 €" gives "4,99", which then becomes "4.99"
            // below.
            price = formattedPrice.substring(0, index).trim();
        }

        // Spaces go, and so does a separator followed by three digits, which groups thousands, as
        // in "1,234.50", "1 234,50" or "1,234". A comma left is the decimal separator and becomes
        // a dot.
        return price.replaceAll("[\\s\\p{Zs}]|[.,](?=\\d{3}(\\D|$))", "").replaceAll(",", ".");
    }

    /**
     * Gets the orientation that corresponds to the given folio's supported orientation setting.
     * A landscape-only or portrait-only folio always reports that orientation, keeping only whether
     * the given orientation is flipped; any other folio reports the given orientation unchanged.
     *
     * @param orientations the folio's supported orientations
     * @param orientation  the orientation reported by the device
     * @return the orientation to report for the folio
     */
    public static AnalyticsOrientation getOrientationForFolio(SupportedOrientations orientations, AnalyticsOrientation orientation) {
        if (orientations == SupportedOrientations.LANDSCAPE_ONLY) {
            // OTHER is not flipped, so it maps to LANDSCAPE here (and PORTRAIT below).
            orientation = orientation.isFlipped() ? AnalyticsOrientation.LANDSCAPE_FLIPPED : AnalyticsOrientation.LANDSCAPE;
        } else if (orientations == SupportedOrientations.PORTRAIT_ONLY) {
            orientation = orientation.isFlipped() ? AnalyticsOrientation.PORTRAIT_FLIPPED : AnalyticsOrientation.PORTRAIT;
        }

        return orientation;
    }

    /**
     * Updates the network status & the orientation of an event from the cached event before dispatching it
     *
     * @param event       the event to update
     * @param cachedEvent the event to take the network status and the orientation from
     */
    public static void updateNetworkAndOrientationForCachedEvent(TrackEvent event, TrackEvent cachedEvent) {
        event.networkStatus = cachedEvent.networkStatus;
        // Only the first event type decides. An empty eventTypes list throws here.
        if (TrackEventType.isFolioRelatedEvent(event.eventTypes.get(0))) {
            event.orientation = AnalyticsEventHelper.getOrientationForFolio(event.folioSupportedOrientations, cachedEvent.orientation);
        } else {
            event.orientation = cachedEvent.orientation;
        }
    }

    /**
     * Builds the page name: event name, followed by the folio name and the stack title (or id) when present.
     *
     * @param event
     * @return String containing page name and additional details.
     */
    public static String getOmniturePageName(TrackEvent event) {
        String eventName = event.getName();

        // append folio and stack information
        if (!Strings.isNullOrEmpty(event.folioName)) {
            // Stack info is appended only when a folio name is present. The title is preferred
            // over the id.
            eventName += " | " + event.folioName;

            if (!Strings.isNullOrEmpty(event.stackTitle)) {
                eventName += " | " + event.stackTitle;
            } else if (!Strings.isNullOrEmpty(event.stackId)) {
                eventName += " | " + event.stackId;
            }
        }

        return eventName;
    }

    /**
     * Context is a string that represents contextual information for analytics data.
     *
     * @param event
     * @return Context is a composed string of the following components:
     * Event type short name | Folio name | Stack title or id | Screen id | Overlay name,
     * or null if the event type has no short name
     */
    public static String getEventContext(TrackEvent event) {
        String eventName = event.eventTypes.get(0).getShortEventName();

        if (eventName == null || eventName.length() <= 0) return null;

        // Each part is cut to a UTF-8 byte limit: name 10, folio 27, stack 25, screen 3, overlay
        // 25.
        eventName = trim(eventName, 10);

        // If there is no folioName, just return the event name. Any other info is not useful
        if (Strings.isNullOrEmpty(event.folioName)) return eventName;
        eventName += " | " + trim(event.folioName, 27);

        boolean bHasStackInfo = true;

        if (!Strings.isNullOrEmpty(event.stackTitle)) {
            eventName += " | " + trim(event.stackTitle, 25);
        } else if (!Strings.isNullOrEmpty(event.stackId)) {
            eventName += " | " + trim(event.stackId, 25);
        } else {
            bHasStackInfo = false;
        }

        if (bHasStackInfo) {
            // Screen and overlay information are only added when stack information is present
            if (!Strings.isNullOrEmpty(event.screenId)) {
                eventName += " | " + trim(event.screenId, 3);
            }

            if (!Strings.isNullOrEmpty(event.overlayName)) {
                eventName += " | " + trim(event.overlayName, 25);
            }
        }
        return eventName;
    }

    /**
     * Trim the given string so that its UTF-8 encoding fits in maxLength bytes
     *
     * @param input
     * @param maxLength
     * @return trimmed string
     */
    private static String trim(String input, int maxLength) {
        String result = input;
        try {
            byte[] utf8 = input.getBytes("UTF-8");
            if (utf8.length > maxLength) {
                int len = 0;
                // For example, "héllo" with limit 3: 'h' ends at byte 1 and 'é' at byte 3, both
                // counted; 'l' would end at byte 4, so the result is "hé". Because utf8.length >
                // maxLength, utf8[i] stays in range.
                for (int i = 0; i <= maxLength; ) {
                    int start = i;
                    if ((utf8[i] & 0x80) == 0) i++;
                    else if ((utf8[i] & 0xE0) == 0xC0) i += 2;
                    else if ((utf8[i] & 0xF0) == 0xE0) i += 3;
                    else i += 4;

                    // Only count the character if it ends within the limit
                    if (i <= maxLength) len += (i - start == 4) ? 2 : 1;
                }
                // len counts the chars of whole encoded characters; a four-byte one is two chars.
                result = input.substring(0, len);
            }
        } catch (UnsupportedEncodingException e) {
            result = "";
        }

        return result;
    }

    /**
     * Returns true or false depending on whether events with the given id have to be saved
     */
    public static boolean isPersistedData(int id) {
        // Ids not listed here are not saved.
        return id == 2 ||
                id == 30 ||
                id == 18 ||
                id == 3 ||
                id == 33 ||
                id == 42 ||
                id == 25;

    }

}
