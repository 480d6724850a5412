package fr.evtara.journal.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<Operation>} implementation which satisfies
 * Dagger's infrastructure requirements including: - Injecting the members of
 * Operation. - Being a valid element in a Set<Binding<?>>, which should be
 * contributed to an Injector. - Being assignable to a Provider to defer
 * construction as long as dependencies are met.
 */
public final class Operation$$InjectAdapter extends Binding<Operation>
		implements MembersInjector<Operation>, Provider<Operation> {
	private Binding<BackgroundExecutor> _executor;
	private Binding<OperationManager> _operationManager;
	private Binding<SignalFactory> _signalFactory;

	/**
	 * Creates a new binding to an instance of <code>Operation</code>. A
	 * <code>Binding</code> is returned so that when Dagger performs injection
	 * it has access to the constructors, members and parent binding, which
	 * contribute to defining the relationships between these objects.
	 */
	public Operation$$InjectAdapter() {
		// Operation has a public no-arg constructor, so this binding can also provide instances,
		// not only inject members.
		super("fr.evtara.journal.library.operation.Operation<T>", "members/fr.evtara.journal.library.operation.Operation", false, Operation.class);
	}

	/**
	 * Used internally to link bindings/providers together at run time according
	 * to their dependency graph.
	 */
	@Override
	public void attach(Linker linker) {
		_operationManager = (Binding<OperationManager>) linker.requestBinding(
				"fr.evtara.journal.library.operation.OperationManager",
				Operation.class);
		_signalFactory = (Binding<SignalFactory>) linker.requestBinding(
				"fr.evtara.journal.signal.SignalFactory",
				Operation.class);
		_executor = (Binding<BackgroundExecutor>) linker.requestBinding(
				"fr.evtara.journal.utils.concurrent.BackgroundExecutor",
				Operation.class);
	}

	/**
	 * Used internally obtain dependency information, such as for cyclical
	 * graph detection.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> set, Set<Binding<?>> set1) {
		// All three go in the members set. get() uses the no-arg constructor, which needs no
		// bindings.
		set1.add(_operationManager);
		set1.add(_signalFactory);
		set1.add(_executor);
	}

	/**
	 * Returns the fully provisioned instance satisfying this binding.
	 */
	@Override
	public Operation get() {
		// No postConstruct call here, so the signals stay null and the operation is unregistered
		// until someone calls postConstruct.
		Operation<?> result = new Operation();
		injectMembers(result);
		return result;
	}

	/**
	 * Injects any member fields annotated with @Inject or configured using @Provides.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void injectMembers(Operation object) {
		// Subclass adapters reach this method through their supertype binding, so these fields are
		// filled for every subclass too.
		object._operationManager = _operationManager.get();
		object._signalFactory = _signalFactory.get();
		object._executor = _executor.get();
	}

}
