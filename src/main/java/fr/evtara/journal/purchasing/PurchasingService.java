package fr.evtara.journal.purchasing;

import java.util.List;

/**
 * A marketplace's store. Every call blocks until the store answers, so none may run on the UI
 * thread.
 */
public interface PurchasingService
{
  /**
   * The store's answer to a purchase request.
   */
  public enum Response
  {
    OK,
    ITEM_ALREADY_OWNED,
    ITEM_UNAVAILABLE,
    BILLING_UNAVAILABLE,
    ERROR
  }

  /**
   * The receipt is set only for an OK response; callers may fill it in later.
   */
  public static class PurchaseResponse
  {
    public final Response response;
    public Receipt receipt;

    public PurchaseResponse(Response response, Receipt receipt)
    {
      this.response = response;
      this.receipt = receipt;
    }

    @Override
    public String toString()
    {
      return response.toString();
    }
  }

  /**
   * Returns the products that the store knows among the given ids; unknown ids are left out.
   */
  List<Product> getProducts(List<String> productIds) throws InterruptedException;

  /**
   * Returns the receipts of the products the store's user owns.
   */
  List<Receipt> getReceipts() throws InterruptedException;

  /**
   * Asks the store to buy the product, the activity hosting any store dialog.
   */
  PurchaseResponse purchase(PurchasingActivity activity, String productId, String payload) throws InterruptedException;
}
