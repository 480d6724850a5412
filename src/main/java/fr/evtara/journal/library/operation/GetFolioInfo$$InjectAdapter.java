/*
 * Injects the dependencies of GetFolioInfo through Dagger's runtime binding graph. attach looks up
 * one binding per injected field by its fully qualified type key, plus a members binding for the
 * Operation superclass. getDependencies reports those bindings so the graph can be checked, and
 * injectMembers copies an instance from each binding into the matching field of the target. attach
 * has to run before the other two methods, because the binding fields stay null until then.
 */
package fr.evtara.journal.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.distribution.DistributionService;
import fr.evtara.journal.entitlement.EntitlementService;
import fr.evtara.journal.model.FolioFactory;
import fr.evtara.journal.persistence.PersistenceManager;
import fr.evtara.journal.purchasing.PurchasingServiceFactory;
import fr.evtara.journal.utils.RenditionUtils;

import java.util.Set;

/**
 * A binding for {@link dagger.MembersInjector MembersInjector&lt;GetFolioInfo&gt;}
 * that injects the members of {@link GetFolioInfo}.
 */
public final class GetFolioInfo$$InjectAdapter extends Binding<GetFolioInfo> implements MembersInjector<GetFolioInfo> {
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
  private Binding<EntitlementService> _entitlementService;
  private Binding<RenditionUtils> _renditionUtils;
  private Binding<DistributionService> _distributionService;
  private Binding<FolioFactory> _folioFactory;
  private Binding<SettingsService> _settingsService;
  private Binding<Operation> supertype;

  public GetFolioInfo$$InjectAdapter() {
    // The provide key is null and the members key carries the "members/" prefix, so this binding
    // only injects fields into an existing instance and never constructs one; false marks it
    // non-singleton, and GetFolioInfo.class is recorded as the requesting class.
    super(null, "members/fr.evtara.journal.library.operation.GetFolioInfo", false, GetFolioInfo.class);
  }

  /**
   * Used internally to link bindings/providers together.
   */
  @Override
  @SuppressWarnings("unchecked") // Binding<GeneratedT> is the best we can do.
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("fr.evtara.journal.persistence.PersistenceManager", GetFolioInfo.class);
    _purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("fr.evtara.journal.purchasing.PurchasingServiceFactory", GetFolioInfo.class);
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("fr.evtara.journal.entitlement.EntitlementService", GetFolioInfo.class);
    _renditionUtils = (Binding<RenditionUtils>) linker.requestBinding("fr.evtara.journal.utils.RenditionUtils", GetFolioInfo.class);
    _distributionService = (Binding<DistributionService>) linker.requestBinding("fr.evtara.journal.distribution.DistributionService", GetFolioInfo.class);
    _folioFactory = (Binding<FolioFactory>) linker.requestBinding("fr.evtara.journal.model.FolioFactory", GetFolioInfo.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("fr.evtara.journal.configuration.SettingsService", GetFolioInfo.class);
    // mustHaveInjections is false, so Operation may have no injectable members of its own; library
    // is true, so this binding is not reported as unused.
    supertype = (Binding<Operation>) linker.requestBinding("members/fr.evtara.journal.library.operation.Operation", GetFolioInfo.class, false, true);
  }

  /**
   * Collects the transitive dependencies for this binding.
   *
   * @param injectBindings the transitive closure for injectable fields, methods and
   *     constructors.
   * @param injectMembersBindings the transitive closure for
   *     {@link dagger.MembersInjector MembersInjector&lt;?&gt;}s.
   */
  @Override
  public void getDependencies(Set<Binding<?>> injectBindings, Set<Binding<?>> injectMembersBindings) {
    // All eight bindings go into the members-injection set and injectBindings stays untouched,
    // because the target gets only field injection and no injected constructor.
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_purchasingServiceFactory);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_renditionUtils);
    injectMembersBindings.add(_distributionService);
    injectMembersBindings.add(_folioFactory);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(GetFolioInfo object) {
    // Each get() returns an instance from the binding linked in attach, and it is assigned
    // straight to the package-private field of the same name.
    object._persistenceManager = _persistenceManager.get();
    object._purchasingServiceFactory = _purchasingServiceFactory.get();
    object._entitlementService = _entitlementService.get();
    object._renditionUtils = _renditionUtils.get();
    object._distributionService = _distributionService.get();
    object._folioFactory = _folioFactory.get();
    object._settingsService = _settingsService.get();
    // The superclass members are injected last, after every GetFolioInfo field has been set.
    supertype.injectMembers(object);
  }

}
