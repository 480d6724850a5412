package fr.evtara.journal.purchasing;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.Map;
import java.util.Set;

/**
 * The app's connection to the Amazon store client. It asks the store for its user once and keeps
 * the answer, which every receipt carries.
 */
public class AmazonPurchasingManager
{
  private String _userId = null;

  public synchronized String getUserId()
  {
    if (_userId == null) {
      _userId = PurchasingManager.getUserId();
    }
    return _userId;
  }

  public Map<String, Item> getItemData(Set<String> skus)
  {
    return PurchasingManager.getItemData(skus);
  }

  public com.amazon.inapp.purchasing.PurchaseResponse purchase(String sku)
  {
    return PurchasingManager.purchase(sku);
  }

  public Set<com.amazon.inapp.purchasing.Receipt> getPurchaseUpdates()
  {
    return PurchasingManager.getPurchaseUpdates();
  }
}
