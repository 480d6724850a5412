package fr.evtara.journal.purchasing;

import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.logging.LoggingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Google Play store, through its in-app billing service. A failed purchase is also reported to
 * the logging service.
 */
public class GooglePurchasingService implements PurchasingService
{
  private final LoggingService _loggingService;
  private final InAppBillingService _billingService = new InAppBillingService();

  public GooglePurchasingService(LoggingService loggingService)
  {
    _loggingService = loggingService;
  }

  /**
   * Returns null when the store fails to answer.
   */
  @Override
  public List<Product> getProducts(List<String> productIds)
  {
    Bundle skus = new Bundle();
    skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(productIds));
    try {
      Bundle details = _billingService.getSkuDetails(skus);
      if (details.getInt("RESPONSE_CODE") != 0) {
        DpsLog.w(DpsLogCategory.PURCHASING, "Product details failed with response code %d", details.getInt("RESPONSE_CODE"));
        return null;
      }
      List<Product> products = new ArrayList<Product>();
      for (String detail : details.getStringArrayList("DETAILS_LIST")) {
        JSONObject json = new JSONObject(detail);
        products.add(new Product(json.getString("productId"), json.getString("price"), json.getString("price_amount_micros"),
          json.getString("price_currency_code"), json.optString("description")));
      }
      return products;
    } catch (JSONException e) {
      DpsLog.e(DpsLogCategory.PURCHASING, e, "Unreadable product details");
      return null;
    }
  }

  /**
   * Returns null when the store fails to answer; unreadable purchases are left out.
   */
  @Override
  public List<Receipt> getReceipts()
  {
    Bundle purchases = _billingService.getPurchases();
    if (purchases.getInt("RESPONSE_CODE") != 0) {
      DpsLog.w(DpsLogCategory.PURCHASING, "Purchases failed with response code %d", purchases.getInt("RESPONSE_CODE"));
      return null;
    }
    List<String> data = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    List<String> signatures = purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
    List<Receipt> receipts = new ArrayList<Receipt>();
    for (int i = 0; i < data.size(); i++) {
      try {
        receipts.add(new Receipt(data.get(i), signatures.get(i)));
      } catch (JSONException e) {
        DpsLog.e(DpsLogCategory.PURCHASING, e, "Unreadable purchase: %s", data.get(i));
      }
    }
    return receipts;
  }

  /**
   * The receipt comes with an OK response only.
   */
  @Override
  public PurchaseResponse purchase(PurchasingActivity activity, String productId, String payload)
  {
    try {
      Bundle buy = _billingService.getBuyIntent(productId, payload);
      int responseCode = buy.getInt("RESPONSE_CODE");
      if (responseCode == 0) {
        return new PurchaseResponse(Response.OK, new Receipt(buy.getString("INAPP_PURCHASE_DATA"), buy.getString("INAPP_DATA_SIGNATURE")));
      }
      DpsLog.w(DpsLogCategory.PURCHASING, "Purchase of %s failed with response code %d", productId, responseCode);
      _loggingService.createLogBuilder()
        .setClientEvent(LoggingService.ClientEvent.VIEWER_FOLIOPURCHASE_ERROR)
        .setClientEventErrorType(LoggingService.ClientEventErrorType.FAILURE_RESPONSE)
        .setExternalErrorCode(String.valueOf(responseCode))
        .setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.PURCHASE_FAILED)
        .send();
      // Billing response codes: 3 billing unavailable, 4 item unavailable, 7 item already owned
      switch (responseCode) {
      case 3:
        return new PurchaseResponse(Response.BILLING_UNAVAILABLE, null);
      case 4:
        return new PurchaseResponse(Response.ITEM_UNAVAILABLE, null);
      case 7:
        return new PurchaseResponse(Response.ITEM_ALREADY_OWNED, null);
      default:
        return new PurchaseResponse(Response.ERROR, null);
      }
    } catch (JSONException e) {
      DpsLog.e(DpsLogCategory.PURCHASING, e, "Unreadable purchase of %s", productId);
      return new PurchaseResponse(Response.ERROR, null);
    }
  }
}
