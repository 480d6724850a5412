package com.amazon.inapp.purchasing;

/**
 * A stand-in for the Amazon in-app purchasing SDK's Receipt, which is not served: the proof of a
 * purchase that the store stand-in PurchasingManager answered as paid.
 */
public class Receipt
{
  private final String _sku;
  private final String _purchaseToken;
  private final Item.ItemType _itemType;
  private final SubscriptionPeriod _subscriptionPeriod;

  Receipt(String sku, String purchaseToken, Item.ItemType itemType, SubscriptionPeriod subscriptionPeriod)
  {
    _sku = sku;
    _purchaseToken = purchaseToken;
    _itemType = itemType;
    _subscriptionPeriod = subscriptionPeriod;
  }

  public String getSku()
  {
    return _sku;
  }

  public String getPurchaseToken()
  {
    return _purchaseToken;
  }

  public Item.ItemType getItemType()
  {
    return _itemType;
  }

  /**
   * Null unless the item is a subscription.
   */
  public SubscriptionPeriod getSubscriptionPeriod()
  {
    return _subscriptionPeriod;
  }
}
