package com.amazon.inapp.purchasing;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A stand-in for the Amazon Appstore's in-app purchasing client, which is not served; it takes no
 * payment and answers at once, on the calling thread. Its items are those of the catalogue file
 * stubs/catalogue.properties (on the class path as /catalogue.properties), and it answers every
 * purchase FAILED. Only a test's call to setPaidForTests(true) makes it answer purchases as
 * SUCCESSFUL. It keeps the receipts it answered SUCCESSFUL for the life of the process; a store has
 * one order per user and product, so a receipt's token is the user id and the sku, "USER:SKU".
 */
public final class PurchasingManager
{
  private static final Properties CATALOGUE = new Properties();
  private static volatile boolean paid = false;
  /** sku -> receipt of the purchases answered SUCCESSFUL */
  private static final Map<String, Receipt> RECEIPTS = new ConcurrentHashMap<String, Receipt>();

  static {
    try (InputStream in = PurchasingManager.class.getResourceAsStream("/catalogue.properties")) {
      CATALOGUE.load(in);
    } catch (IOException e) {
      throw new IllegalStateException("catalogue.properties unreadable", e);
    }
  }

  private PurchasingManager()
  {
  }

  /**
   * For tests only: whether purchases are answered as paid.
   */
  public static void setPaidForTests(boolean isPaid)
  {
    paid = isPaid;
  }

  /**
   * The stand-in has a single store user.
   */
  public static String getUserId()
  {
    return "stand-in-user";
  }

  /**
   * The catalogue's items among the given skus, by sku.
   */
  public static Map<String, Item> getItemData(Set<String> skus)
  {
    Map<String, Item> items = new HashMap<String, Item>();
    for (String sku : skus) {
      if (CATALOGUE.getProperty(sku) != null) {
        // type, price, currency code, description
        String[] fields = CATALOGUE.getProperty(sku).split("\\s*,\\s*", 4);
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(fields[2]));
        items.put(sku, new Item(sku, format.format(new BigDecimal(fields[1])), fields[3]));
      }
    }
    return items;
  }

  public static PurchaseResponse purchase(String sku)
  {
    if (!paid) {
      return new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null);
    } else if (CATALOGUE.getProperty(sku) == null) {
      return new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.INVALID_SKU, null);
    }
    boolean subscription = CATALOGUE.getProperty(sku).startsWith("subs");
    Receipt receipt = new Receipt(sku, getUserId() + ":" + sku, subscription ? Item.ItemType.SUBSCRIPTION : Item.ItemType.ENTITLED,
      subscription ? new SubscriptionPeriod(new Date(), null) : null);
    RECEIPTS.put(sku, receipt);
    return new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, receipt);
  }

  /**
   * The receipts of the user's purchases: those answered SUCCESSFUL.
   */
  public static Set<Receipt> getPurchaseUpdates()
  {
    return new HashSet<Receipt>(RECEIPTS.values());
  }
}
