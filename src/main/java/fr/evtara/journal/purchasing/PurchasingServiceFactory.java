/*
 * Lazily builds one PurchasingService for the marketplace reported by SettingsService and returns
 * that same instance on every later call. Both fields are filled by field injection after
 * construction, so getPurchasingService must not run before injection.
 */
package fr.evtara.journal.purchasing;

import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.library.model.Marketplace;
import fr.evtara.journal.logging.LoggingService;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates, on first request, the PurchasingService matching the configured
 * marketplace and keeps it for later requests.
 */
@Singleton
public class PurchasingServiceFactory
{
  @Inject
  LoggingService _loggingService;

  @Inject
  SettingsService _settingsService;

  @Inject
  public PurchasingServiceFactory()
  {
  }

  private PurchasingService enabledPurchasingService = null;

  /**
   * Synchronized so two threads cannot both see null and build two services. For a marketplace
   * other than GOOGLE or AMAZON nothing is stored, so null is returned and the check runs again on
   * the next call.
   */
  public synchronized PurchasingService getPurchasingService() {
    if (enabledPurchasingService == null) {
      if (_settingsService.getMarketplace() == Marketplace.GOOGLE) {
        DpsLog.i(DpsLogCategory.PURCHASING, "GooglePurchasingService registered");
        enabledPurchasingService = new GooglePurchasingService(_loggingService);
      } else if (_settingsService.getMarketplace() == Marketplace.AMAZON) {
        DpsLog.i(DpsLogCategory.PURCHASING, "AmazonPurchasingService registered");
        enabledPurchasingService = new AmazonPurchasingService(new AmazonPurchasingManager());
      }
    }

    return enabledPurchasingService;
  }
}
