package fr.evtara.journal.purchasing;

/**
 * A product as the store lists it, with its price formatted for display and the same price in
 * micro-units of its currency.
 */
public class Product
{
  /**
   * SINGLE is a one-time purchase, SUBSCRIPTION a purchase that lasts for a period.
   */
  public enum Type
  {
    SINGLE,
    SUBSCRIPTION
  }

  public final String id;
  public final String price;
  public final String priceAmountMicros;
  public final String priceCurrencyCode;
  public final String description;

  public Product(String id, String price, String priceAmountMicros, String priceCurrencyCode, String description)
  {
    this.id = id;
    this.price = price;
    this.priceAmountMicros = priceAmountMicros;
    this.priceCurrencyCode = priceCurrencyCode;
    this.description = description;
  }
}
