/*
 * Dagger 1 members-injection adapter for FolioPurchase. attach resolves the entitlement, tracker,
 * purchasing-factory and persistence bindings plus the members binding of the Operation
 * superclass. getDependencies reports the same five bindings, and injectMembers copies each
 * resolved instance into the package-visible fields before running the superclass injection.
 */
package fr.evtara.journal.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.analytics.TrackerService;
import fr.evtara.journal.entitlement.EntitlementService;
import fr.evtara.journal.persistence.PersistenceManager;
import fr.evtara.journal.purchasing.PurchasingServiceFactory;

import java.util.Set;

/**
 * A {@link dagger.internal.Binding Binding} implementation which injects
 * members for {@link FolioPurchase} objects, and
 * provides bindings for Dagger's object graph.
 */
public final class FolioPurchase$$InjectAdapter extends Binding<FolioPurchase> implements MembersInjector<FolioPurchase> {

    private Binding<EntitlementService> _entitlementService;
    private Binding<TrackerService> _trackerService;
    private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
    private Binding<PersistenceManager> _persistenceManager;
    private Binding<Operation> supertype;

    public FolioPurchase$$InjectAdapter() {
        // The null provide key means this adapter only injects members into a FolioPurchase built
        // elsewhere; it never constructs one, and it is not a singleton.
        super(null, "members/fr.evtara.journal.library.operation.FolioPurchase", false, FolioPurchase.class);
    }

    @Override
    public void attach(Linker linker) {
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("fr.evtara.journal.entitlement.EntitlementService", FolioPurchase.class);
        _trackerService = (Binding<TrackerService>) linker.requestBinding("fr.evtara.journal.analytics.TrackerService", FolioPurchase.class);
        _purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("fr.evtara.journal.purchasing.PurchasingServiceFactory", FolioPurchase.class);
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("fr.evtara.journal.persistence.PersistenceManager", FolioPurchase.class);

        // The superclass is requested by its members key, so Operation's own injected fields are
        // filled by that binding, not here.
        supertype = (Binding<Operation>) linker.requestBinding("members/fr.evtara.journal.library.operation.Operation", FolioPurchase.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_trackerService);
        injectMembersBindings.add(_purchasingServiceFactory);
        injectMembersBindings.add(_persistenceManager);

        // These go in the members-injection set because they are needed only to inject fields, not
        // to provide a FolioPurchase.
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(FolioPurchase object) {
        object._entitlementService = _entitlementService.get();
        object._trackerService = _trackerService.get();
        object._purchasingServiceFactory = _purchasingServiceFactory.get();
        object._persistenceManager = _persistenceManager.get();

        // Runs after the four fields are set, so the superclass members are injected last.
        supertype.injectMembers(object);
    }
}
