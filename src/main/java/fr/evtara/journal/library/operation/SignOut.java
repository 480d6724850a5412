package fr.evtara.journal.library.operation;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import fr.evtara.journal.auth.AuthenticationProvider;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.entitlement.Entitlement;
import fr.evtara.journal.entitlement.EntitlementService;
import fr.evtara.journal.entitlement.exceptions.EntitlementException;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.vo.FolioDescriptor;
import fr.evtara.journal.persistence.PersistenceManager;
import fr.evtara.journal.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

/**
 * Signs the user out and updates the entitlements of the folios in the library accordingly.
 */
public class SignOut extends Operation<Void> {
  
  @Inject
  AuthenticationProvider _authenticationProvider;
  
  @Inject
  EntitlementService _entitlementService;
  
  @Inject
  LibraryModel _libraryModel;
  
  @Inject
  NetworkUtils _networkUtils;
  
  @Inject
  PersistenceManager _persistenceManager;
  
  @Inject
  SettingsService _settingsService;
  
  protected SignOut() {
    super(true);
  }
  
  @Override
  public void postConstruct() {
    super.postConstruct();
    
    setOwner(_libraryModel);
  }
  
  @Override
  protected void doWork() throws Throwable {
    boolean persist = false;
    
    // Logout runs before any entitlement query, so the list fetched below is requested after the
    // user is signed out.
    _authenticationProvider.logout();
    
    if (_settingsService.isAdobeContentViewer()) {
      doWorkForAdobeContentViewer();
    } else {
    
      // Several folios can share one product id, so they are grouped per id. Folios with a null or
      // empty product id never enter the map, so they are neither updated nor cleared below.
      Multimap<String, Folio> productFoliosMap = HashMultimap.create();
      for (Folio folio : _libraryModel.getFolios().values()) {
        String productId = folio.getProductId();
        if (!Strings.isNullOrEmpty(productId)) {
          productFoliosMap.put(productId, folio);
          // Only paid folios that are downloading and have an entitlement type get their download
          // cancelled. Free downloads keep going.
          if (!folio.isFree() && folio.isDownloading() && folio.getEntitlementType() != null) {
            // A download is underway for the folio
            Operation operation = folio.getCurrentStateChangingOperation();
            // The instanceof test already fails on null, so the null check adds nothing.
            if (operation != null && operation instanceof BaseFolioDownload) {
              operation.cancel();
            }
          }
        }
      }
  
      if (_networkUtils.isOnline()) {
        boolean updated = false;
        // Online: attempt to retrieve the entitlements
        try {
          List<Entitlement> entitlements = _entitlementService.getEntitlements();
          if (entitlements != null) {
            for (Iterator<Entitlement> iterator = entitlements.iterator(); iterator.hasNext();) {
              Entitlement entitlement = iterator.next();
  
              Collection<Folio> folios = productFoliosMap.get(entitlement.productId);
              if (!folios.isEmpty()) {
                for (Folio folio : folios) {
                  FolioDescriptor descriptor = new FolioDescriptor();
                  descriptor.id = folio.getId();
                  descriptor.entitlementType = Strings.nullToEmpty(entitlement.type);
                  descriptor.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
                  descriptor.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);
  
                  // updateWith is called before the || so it runs for every folio even once
                  // updated is true.
                  updated = folio.updateWith(_key, descriptor) || updated;
                }
  
                // Remove the folios from the map of the folios that have a product id.
                // At the end this map will contain the folios that will no longer be owned
                // because they were not found in the returned list of entitlements.
                productFoliosMap.removeAll(entitlement.productId);
              } else {
                // No folio in the library matches the product id of this entitlement
                DpsLog.e(DpsLogCategory.AUTHENTICATION, "A pending update for folio with product id %s"
                    + "could not complete because the folio could not be found.", entitlement.productId);
              }
            }
  
            // Clear the entitlement for any folio left in the map; they are no longer in the list
            // of entitlements.
            Collection<Folio> souvenirs = productFoliosMap.values();
            // An empty entitlement type marks these folios as no longer owned.
            for (Folio folio : souvenirs) {
              FolioDescriptor descriptor = new FolioDescriptor();
              descriptor.id = folio.getId();
              descriptor.entitlementType = "";
  
              updated = folio.updateWith(_key, descriptor) || updated;
            }
  
            // If one or more entitlements changed, persist the library right away
            if (updated) {
              // The library is saved here, so the final persist check is not reached with a
              // pending change from this branch.
              _libraryModel.persist();
            } else {
              persist = updated;
            }
          }
        } catch (EntitlementException ex) {
          DpsLog.e(DpsLogCategory.AUTHENTICATION, ex, "exception while trying to get entitlements.");
  
          // The entitlements could not be retrieved: clear the integrator entitlements
          if (clearIntegratorEntitlements(productFoliosMap.values()) || updated) {
            persist = true;
          }
        }
      } else if (clearIntegratorEntitlements(productFoliosMap.values())) {
        // Offline: there is no way of knowing the current entitlements, so the integrator
        // entitlements are cleared.
        persist = true;
      }
  
      if (persist) {
        _libraryModel.persist();
      }
    }
  }
  
  /**
   * Any folio download is cancelled whatever the folio's state. Every folio that is not installed
   * is dropped from the library.
   */
  private void doWorkForAdobeContentViewer() throws Throwable {
    List<Folio> folios = new ArrayList<Folio>();
    for (Folio folio : _libraryModel.getFolios().values()) {
      Operation operation = folio.getCurrentStateChangingOperation();
      if (operation instanceof BaseFolioDownload) {
        operation.cancel();
      }
      if (!folio.isInstalled()) {
        folios.add(folio);
      }
    }
    // With nothing to remove, the library is neither changed nor saved.
    if (folios.size() > 0) {
      _libraryModel.removeFolios(_key, folios);
      _libraryModel.persist();
      
      // Remove the files associated to the folios that are actually removed
      for (Folio folio : folios) {
        // Files are deleted only after the library without these folios has been saved.
        folio.unpersist();
      }
    }
  }
  
  /**
   * Only the "integrator" entitlement type is cleared; other types are kept. Returns true if at
   * least one folio reported a change.
   */
  private boolean clearIntegratorEntitlements(Collection<Folio> folios) {
    boolean persist = false;
    for (Folio folio : folios) {
      String folioEntitlementType = folio.getEntitlementType();
      if ("integrator".equals(folioEntitlementType)) {
        FolioDescriptor descriptor = new FolioDescriptor();
        descriptor.id = folio.getId();
        descriptor.entitlementType = "";
  
        persist = folio.updateWith(_key, descriptor) || persist;
      }
    }
    return persist;
  }
}
