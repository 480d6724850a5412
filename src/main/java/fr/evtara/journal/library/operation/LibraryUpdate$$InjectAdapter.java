/*
 * Fills the seven service fields of an already constructed LibraryUpdate through the Dagger 1
 * runtime linker, then hands the same object to the binding for its Operation superclass. attach
 * resolves one binding per field plus the superclass binding. getDependencies reports them all as
 * members-injection dependencies. injectMembers copies each binding's instance into the matching
 * field. attach must run before the other two methods, since until then every binding field is
 * null.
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
 * {@link dagger.internal.Binding} for {@link LibraryUpdate}.
 */
public final class LibraryUpdate$$InjectAdapter extends Binding<LibraryUpdate> implements MembersInjector<LibraryUpdate> {

    /**
     * Each binding is keyed by the fully qualified type name of the field it fills and holds no
     * value until attach runs.
     */
    private Binding<PersistenceManager> _persistenceManager;
    private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
    private Binding<EntitlementService> _entitlementService;
    private Binding<RenditionUtils> _renditionUtils;
    private Binding<DistributionService> _distributionService;
    private Binding<FolioFactory> _folioFactory;
    private Binding<SettingsService> _settingsService;
    /**
     * Resolved under the superclass's members key, so it only injects Operation's own fields into
     * the same instance.
     */
    private Binding<Operation> supertype;

    public LibraryUpdate$$InjectAdapter() {
        // The null provide key means this binding never constructs LibraryUpdate; instances come
        // from its LibraryModel constructor and only get their fields set here.
        super(null, "members/fr.evtara.journal.library.operation.LibraryUpdate", false, LibraryUpdate.class);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("fr.evtara.journal.persistence.PersistenceManager", LibraryUpdate.class);
        _purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("fr.evtara.journal.purchasing.PurchasingServiceFactory", LibraryUpdate.class);
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("fr.evtara.journal.entitlement.EntitlementService", LibraryUpdate.class);
        _renditionUtils = (Binding<RenditionUtils>) linker.requestBinding("fr.evtara.journal.utils.RenditionUtils", LibraryUpdate.class);
        _distributionService = (Binding<DistributionService>) linker.requestBinding("fr.evtara.journal.distribution.DistributionService", LibraryUpdate.class);
        _folioFactory = (Binding<FolioFactory>) linker.requestBinding("fr.evtara.journal.model.FolioFactory", LibraryUpdate.class);
        _settingsService = (Binding<SettingsService>) linker.requestBinding("fr.evtara.journal.configuration.SettingsService", LibraryUpdate.class);
        // The false flag lets this lookup succeed even if Operation itself declares no injected
        // fields.
        supertype = (Binding<Operation>) linker.requestBinding("members/fr.evtara.journal.library.operation.Operation", LibraryUpdate.class, false, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembersBindings) {
        // All entries go to injectMembersBindings and none to get, because nothing here is needed
        // to construct the object.
        injectMembersBindings.add(_persistenceManager);
        injectMembersBindings.add(_purchasingServiceFactory);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_renditionUtils);
        injectMembersBindings.add(_distributionService);
        injectMembersBindings.add(_folioFactory);
        injectMembersBindings.add(_settingsService);

        injectMembersBindings.add(supertype);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void injectMembers(LibraryUpdate object) {
        // Fields are assigned directly, so they must stay non-private and in this package.
        object._persistenceManager = _persistenceManager.get();
        object._purchasingServiceFactory = _purchasingServiceFactory.get();
        object._entitlementService = _entitlementService.get();
        object._renditionUtils = _renditionUtils.get();
        object._distributionService = _distributionService.get();
        object._folioFactory = _folioFactory.get();
        object._settingsService = _settingsService.get();

        // Runs after the subclass fields are set, so inherited fields are filled last.
        supertype.injectMembers(object);
    }
}
