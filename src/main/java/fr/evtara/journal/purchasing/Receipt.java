/*
 * Holds one purchase receipt from one of three marketplaces, built from a signed JSON string, an
 * Amazon in-app Receipt or an Android Bundle. Each constructor fills the shared fields
 * (marketplace, productId, userId, purchaseToken, type) from its source and leaves the fields of
 * the other marketplaces empty. toString writes back only the fields the receipt's own marketplace
 * needs: plain JSON for GOOGLE and AMAZON, Base64-encoded JSON for SAMSUNG.
 */
package fr.evtara.journal.purchasing;

import android.os.Bundle;
import android.util.Base64;

import com.amazon.inapp.purchasing.Item;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.library.model.Marketplace;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Receipt
{
  public enum State
  {
    PURCHASED(0), // value 0
    CANCELLED(1), // value 1
    REFUNDED(2); // value 2

    private final int _state;

    private State(int s)
    {
      _state = s;
    }

    public int toInt()
    {
      return _state;
    }

    /**
     * Scans every constant for a matching code, so 2 gives REFUNDED, while any other number, such
     * as 3, throws IllegalArgumentException.
     */
    public static State fromInt(int state)
    {
      for (State rs : State.values()) {
        if (rs.toInt() == state) {
          return rs;
        }
      }
      throw new IllegalArgumentException("Unknown purchase state");
    }
  }

  /**
   * Every field is final, so each constructor must assign all of them, including null or false for
   * the fields of the other marketplaces.
   */
  public final Marketplace marketplace;
  public final String productId;
  public final String userId;
  public final String purchaseToken;
  public final Product.Type type;

  // Subscription fields
  public final Date subscriptionStartDate;
  public final Date subscriptionEndDate;

  // Google fields
  public final String googleOrderId;
  public final String googlePackageName;
  public final Date googlePurchaseTime;
  public final State googlePurchaseState;
  public final String googlePayload;
  public final String googleSignature;
  public final String googleOriginalJson;

  // Samsung fields
  public final String samsungDeviceId;
  public final String samsungPublisherId;
  public final String samsungProductId;
  public final boolean samsungIsTest;

  /**
   * A string that is not valid JSON throws JSONException here.
   */
  public Receipt(String signerJson, String base64sign) throws JSONException
  {
    marketplace = Marketplace.GOOGLE;
    googleOriginalJson = signerJson;
    googleSignature = base64sign;

    JSONObject origJson = new JSONObject(googleOriginalJson);
    // The opt getters never fail on a missing key: an absent string key gives an empty string, an
    // absent purchaseTime gives new Date(0), and an absent purchaseState reads as 0, which is
    // PURCHASED.
    productId = origJson.optString("productId");
    purchaseToken = origJson.optString("purchaseToken");
    googleOrderId = origJson.optString("orderId");
    googlePackageName = origJson.optString("packageName");
    googlePurchaseTime = new Date(origJson.optLong("purchaseTime"));
    // A purchaseState outside 0 to 2 makes fromInt throw IllegalArgumentException, which leaves
    // this constructor unchecked.
    googlePurchaseState = State.fromInt(origJson.optInt("purchaseState"));
    googlePayload = origJson.optString("developerPayload");

    // No user id for Google receipts
    userId = null;

    // Google receipts are always treated as single purchases
    type = Product.Type.SINGLE;

    subscriptionStartDate = null;
    subscriptionEndDate = null;

    // Samsung fields are not used for Google receipts
    samsungDeviceId = null;
    samsungPublisherId = null;
    samsungProductId = null;
    samsungIsTest = false;
  }

  public Receipt(com.amazon.inapp.purchasing.Receipt amazonPurchase, String device)
    throws IllegalArgumentException
  {
    // A null receipt is rejected up front instead of failing later on the first getter call.
    if (amazonPurchase == null) {
      throw new IllegalArgumentException("receipt should not be null");
    }

    marketplace = Marketplace.AMAZON;
    // The device argument is stored as the user id, and toString later writes it under the userId
    // key.
    userId = device;
    purchaseToken = amazonPurchase.getPurchaseToken();
    productId = amazonPurchase.getSku();
    if (amazonPurchase.getItemType() == Item.ItemType.SUBSCRIPTION) {
      type = Product.Type.SUBSCRIPTION;
      // Only subscription items read the subscription period; every other item type is treated as
      // SINGLE with no dates.
      subscriptionStartDate = amazonPurchase.getSubscriptionPeriod().getStartDate();
      subscriptionEndDate = amazonPurchase.getSubscriptionPeriod().getEndDate();
    } else {
      type = Product.Type.SINGLE;
      subscriptionStartDate = null;
      subscriptionEndDate = null;
    }

    // Google fields are not used for Amazon receipts
    googleOrderId = null;
    googleSignature = null;
    googlePackageName = null;
    googlePurchaseTime = null;
    googlePurchaseState = null;
    googlePayload = null;
    googleOriginalJson = null;

    // Samsung fields are not used for Amazon receipts
    samsungDeviceId = null;
    samsungPublisherId = null;
    samsungProductId = null;
    samsungIsTest = false;
  }

  /**
   * A missing string key yields null, a missing isTest yields false, and a missing orderType reads
   * as 0, so such a receipt counts as SINGLE.
   */
  public Receipt(Bundle receipt)
  {
    if (receipt == null) {
      throw new IllegalArgumentException("receipt should not be null");
    }

    marketplace = Marketplace.SAMSUNG;
    productId = receipt.getString("adobeProductId");
    purchaseToken = receipt.getString("purchaseId");
    userId = receipt.getString("userId");

    samsungDeviceId = receipt.getString("deviceId");
    samsungIsTest = receipt.getBoolean("isTest");
    samsungPublisherId = receipt.getString("publisherId");
    samsungProductId = receipt.getString("samsungProductId");

    // Order type 4 marks a subscription
    if (receipt.getInt("orderType") == 4) {
      type = Product.Type.SUBSCRIPTION;
    } else {
      type = Product.Type.SINGLE;
    }

    // Subscription fields specific
    subscriptionStartDate = null;
    subscriptionEndDate = null;

    // Google fields are not used for Samsung receipts
    googleOrderId = null;
    googleSignature = null;
    googlePackageName = null;
    googlePurchaseTime = null;
    googlePurchaseState = null;
    googlePayload = null;
    googleOriginalJson = null;
  }

  @Override
  public String toString()
  {
    JSONObject json = new JSONObject();
    try {
      if (marketplace == Marketplace.GOOGLE) {
        json.put("signedData", googleOriginalJson);
        json.put("signature", googleSignature);
        return json.toString();
      } else if (marketplace == Marketplace.AMAZON) {
        json.put("purchaseToken", purchaseToken);
        json.put("userId", userId);
        return json.toString();
      } else if (marketplace == Marketplace.SAMSUNG) {
        json.put("adobeProductId", productId);
        json.put("purchaseId", purchaseToken);
        json.put("userId", userId);
        // Mirrors the constructor's orderType test: SUBSCRIPTION is written as 4, and any other
        // type as 1.
        json.put("orderType",
          (type == Product.Type.SUBSCRIPTION)
            ? 4
            : 1);
        json.put("deviceId", samsungDeviceId);
        json.put("publisherId", samsungPublisherId);
        json.put("samsungProductId", samsungProductId);
        json.put("isTest", samsungIsTest);
        // The JSON text is encoded as UTF-8 bytes and then as Base64.
        return Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.DEFAULT);
      }
    } catch (JSONException e) {
      DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unable to JSON encode Receipt", e);
    } catch (UnsupportedEncodingException e) {
      DpsLog.e(DpsLogCategory.ENTITLEMENT, "Unable to Base64 encode Receipt", e);
    }
    // Reached when either exception is caught, or when marketplace matches none of the three
    // branches.
    return "";
  }
}
