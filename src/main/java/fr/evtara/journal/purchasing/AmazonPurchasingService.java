package fr.evtara.journal.purchasing;

import com.amazon.inapp.purchasing.Item;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The Amazon Appstore, through the AmazonPurchasingManager. The store gives prices formatted for
 * display only, so products carry no amount or currency code.
 */
public class AmazonPurchasingService implements PurchasingService
{
  private final AmazonPurchasingManager _manager;

  public AmazonPurchasingService(AmazonPurchasingManager manager)
  {
    _manager = manager;
  }

  @Override
  public List<Product> getProducts(List<String> productIds)
  {
    List<Product> products = new ArrayList<Product>();
    for (Item item : _manager.getItemData(new HashSet<String>(productIds)).values()) {
      products.add(new Product(item.getSku(), item.getPrice(), null, null, item.getDescription()));
    }
    return products;
  }

  @Override
  public List<Receipt> getReceipts()
  {
    List<Receipt> receipts = new ArrayList<Receipt>();
    for (com.amazon.inapp.purchasing.Receipt receipt : _manager.getPurchaseUpdates()) {
      receipts.add(new Receipt(receipt, _manager.getUserId()));
    }
    return receipts;
  }

  /**
   * The receipt comes with an OK response only.
   */
  @Override
  public PurchaseResponse purchase(PurchasingActivity activity, String productId, String payload)
  {
    com.amazon.inapp.purchasing.PurchaseResponse response = _manager.purchase(productId);
    DpsLog.d(DpsLogCategory.PURCHASING, "Purchase of %s: %s", productId, response.getPurchaseRequestStatus());
    switch (response.getPurchaseRequestStatus()) {
    case SUCCESSFUL:
      return new PurchaseResponse(Response.OK, new Receipt(response.getReceipt(), _manager.getUserId()));
    case ALREADY_ENTITLED:
      return new PurchaseResponse(Response.ITEM_ALREADY_OWNED, null);
    case INVALID_SKU:
      return new PurchaseResponse(Response.ITEM_UNAVAILABLE, null);
    default:
      return new PurchaseResponse(Response.ERROR, null);
    }
  }
}
