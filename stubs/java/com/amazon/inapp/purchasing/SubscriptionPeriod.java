package com.amazon.inapp.purchasing;

import java.util.Date;

/**
 * A stand-in for the Amazon in-app purchasing SDK's SubscriptionPeriod, which is not served. The
 * end date is null while the subscription runs.
 */
public class SubscriptionPeriod
{
  private final Date _startDate;
  private final Date _endDate;

  SubscriptionPeriod(Date startDate, Date endDate)
  {
    _startDate = startDate;
    _endDate = endDate;
  }

  public Date getStartDate()
  {
    return _startDate;
  }

  public Date getEndDate()
  {
    return _endDate;
  }
}
