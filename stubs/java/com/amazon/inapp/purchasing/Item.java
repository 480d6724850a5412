package com.amazon.inapp.purchasing;

/**
 * A stand-in for the Amazon in-app purchasing SDK's Item, which is not served: a product of the
 * store stand-in PurchasingManager's catalogue.
 */
public class Item
{
  public enum ItemType
  {
    ENTITLED,
    SUBSCRIPTION
  }

  private final String _sku;
  private final String _price;
  private final String _description;

  Item(String sku, String price, String description)
  {
    _sku = sku;
    _price = price;
    _description = description;
  }

  public String getSku()
  {
    return _sku;
  }

  /**
   * The price formatted for display.
   */
  public String getPrice()
  {
    return _price;
  }

  public String getDescription()
  {
    return _description;
  }
}
