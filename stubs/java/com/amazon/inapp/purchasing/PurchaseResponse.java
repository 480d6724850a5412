package com.amazon.inapp.purchasing;

/**
 * A stand-in for the Amazon in-app purchasing SDK's PurchaseResponse, which is not served: the
 * store stand-in PurchasingManager's answer to a purchase.
 */
public class PurchaseResponse
{
  public enum PurchaseRequestStatus
  {
    SUCCESSFUL,
    FAILED,
    INVALID_SKU,
    ALREADY_ENTITLED
  }

  private final PurchaseRequestStatus _status;
  private final Receipt _receipt;

  PurchaseResponse(PurchaseRequestStatus status, Receipt receipt)
  {
    _status = status;
    _receipt = receipt;
  }

  public PurchaseRequestStatus getPurchaseRequestStatus()
  {
    return _status;
  }

  /**
   * Null unless the status is SUCCESSFUL.
   */
  public Receipt getReceipt()
  {
    return _receipt;
  }
}
