package com.android.vending.billing;

import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stand-in for the Google Play store's in-app billing service, which is not served; it takes no
 * payment. Its products are those of the catalogue file stubs/catalogue.properties (on the class
 * path as /catalogue.properties), and it answers every purchase with BILLING_UNAVAILABLE. Only a
 * test's call to setPaidForTests(true) makes it answer purchases as paid, with unsigned purchase
 * data in the answer itself instead of a payment screen. It keeps the purchases it answered paid
 * for the life of the process; a store has one order per user and product, so a purchase's token
 * is its single store user and the product id, "stand-in-user:PRODUCT". Answers are Bundles with
 * the keys of the store's billing API.
 */
public class InAppBillingService
{
  private static final Properties CATALOGUE = new Properties();
  private static volatile boolean paid = false;
  /** product id -> purchase data of the purchases answered paid */
  private static final Map<String, String> PURCHASES = new ConcurrentHashMap<String, String>();

  static {
    try (InputStream in = InAppBillingService.class.getResourceAsStream("/catalogue.properties")) {
      CATALOGUE.load(in);
    } catch (IOException e) {
      throw new IllegalStateException("catalogue.properties unreadable", e);
    }
  }

  /**
   * For tests only: whether purchases are answered as paid.
   */
  public static void setPaidForTests(boolean isPaid)
  {
    paid = isPaid;
  }

  /**
   * DETAILS_LIST holds the JSON details of the catalogue's products among ITEM_ID_LIST.
   */
  public Bundle getSkuDetails(Bundle skusBundle) throws JSONException
  {
    ArrayList<String> details = new ArrayList<String>();
    for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
      if (CATALOGUE.getProperty(sku) != null) {
        // type, price, currency code, description
        String[] fields = CATALOGUE.getProperty(sku).split("\\s*,\\s*", 4);
        BigDecimal amount = new BigDecimal(fields[1]);
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(fields[2]));
        details.add(new JSONObject().put("productId", sku).put("type", fields[0]).put("price", format.format(amount))
          .put("price_amount_micros", amount.movePointRight(6).longValueExact()).put("price_currency_code", fields[2])
          .put("description", fields[3]).toString());
      }
    }
    Bundle result = new Bundle();
    result.putInt("RESPONSE_CODE", 0);
    result.putStringArrayList("DETAILS_LIST", details);
    return result;
  }

  /**
   * The purchases answered paid, each with its empty signature.
   */
  public Bundle getPurchases()
  {
    ArrayList<String> data = new ArrayList<String>(PURCHASES.values());
    Bundle result = new Bundle();
    result.putInt("RESPONSE_CODE", 0);
    result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
    result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Collections.nCopies(data.size(), "")));
    return result;
  }

  /**
   * RESPONSE_CODE 3 (billing unavailable) unless a test set paid; then 0 with INAPP_PURCHASE_DATA
   * and an empty INAPP_DATA_SIGNATURE, or 4 (item unavailable) for a product not in the catalogue.
   */
  public Bundle getBuyIntent(String sku, String developerPayload) throws JSONException
  {
    Bundle result = new Bundle();
    if (!paid) {
      result.putInt("RESPONSE_CODE", 3);
    } else if (CATALOGUE.getProperty(sku) == null) {
      result.putInt("RESPONSE_CODE", 4);
    } else {
      String data = new JSONObject().put("productId", sku).put("purchaseToken", "stand-in-user:" + sku)
        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).put("developerPayload", developerPayload).toString();
      PURCHASES.put(sku, data);
      result.putInt("RESPONSE_CODE", 0);
      result.putString("INAPP_PURCHASE_DATA", data);
      result.putString("INAPP_DATA_SIGNATURE", "");
    }
    return result;
  }
}
