/*
 * Dagger 1 members-injection adapter for FolioParse: attach asks the linker for the
 * OperationFactory binding and for the members binding of the Operation superclass.
 * getDependencies reports both so the graph can check them, and injectMembers fills the field and
 * then hands the same object to the superclass binding.
 */
package fr.evtara.journal.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link dagger.internal.Binding Binding} implementation which injects
 * members for {@link fr.evtara.journal.library.operation.FolioParse} objects, and
 * provides bindings for Dagger's object graph.
 */
public final class FolioParse$$InjectAdapter extends Binding<FolioParse> implements MembersInjector<FolioParse> {

    private Binding<OperationFactory> _operationFactory;
    private Binding<Operation> supertype;

    public FolioParse$$InjectAdapter() {
        // The provide key is null, so this binding only injects members into an existing
        // FolioParse. It does not create instances, and it is not a singleton.
        super(null, "members/fr.evtara.journal.library.operation.FolioParse", false, FolioParse.class);
    }

    @Override
    public void attach(Linker linker) {
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("fr.evtara.journal.library.operation.OperationFactory", FolioParse.class);
        supertype = (Binding<Operation>) linker.requestBinding("members/fr.evtara.journal.library.operation.Operation", FolioParse.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(FolioParse object) {
        object._operationFactory = _operationFactory.get();
        // Superclass members are injected after this class's own field, using the binding attach
        // obtained.
        supertype.injectMembers(object);
    }
}
