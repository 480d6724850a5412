/*
 * Dagger binding that builds the singleton library view model. attach looks up one binding per
 * dependency and getDependencies reports them to the graph. get calls the two-argument
 * constructor, then fills the five injected fields through injectMembers. Every binding field
 * starts null, so attach must run before get or injectMembers.
 */
package fr.evtara.journal.library.model;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.library.operation.OperationManager;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.RenditionUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injects the library view model's dependencies.
 */
public final class LibraryViewModel$$InjectAdapter extends Binding<LibraryViewModel> implements MembersInjector<LibraryViewModel>, Provider<LibraryViewModel> {
	private Binding<SignalFactory> signalFactory;
	/**
	 * The library model is requested twice under the same key: once as the constructor argument
	 * and once for the field.
	 */
	private Binding<LibraryModel> parameterLibraryModel;
	private Binding<LibraryModel> fieldLibraryModel;
	private Binding<BackgroundExecutor> executor;
	private Binding<RenditionUtils> renditionUtils;
	private Binding<SettingsService> settingsService;
	private Binding<OperationManager> operationManager;

	/**
	 * Creates a binding from the model's dependencies to its constructor.
	 */
	public LibraryViewModel$$InjectAdapter() {
		// The provide key lets the graph hand out instances, the members key lets it inject
		// existing ones, and true marks the binding as a singleton, matching @Singleton on the
		// class.
		super("fr.evtara.journal.library.model.LibraryViewModel", "members/fr.evtara.journal.library.model.LibraryViewModel", true, LibraryViewModel.class);
	}

	/**
	 * Attaches this binder to the object graph.
	 */
	@Override
	public void attach(Linker linker) {
		signalFactory = (Binding<SignalFactory>) linker.requestBinding("fr.evtara.journal.signal.SignalFactory", LibraryViewModel.class);
		parameterLibraryModel = (Binding<LibraryModel>) linker.requestBinding("fr.evtara.journal.library.model.LibraryModel", LibraryViewModel.class);
		// Uses the same key as the constructor argument, but is kept separate because it feeds the
		// field rather than the constructor.
		fieldLibraryModel = (Binding<LibraryModel>) linker.requestBinding("fr.evtara.journal.library.model.LibraryModel", LibraryViewModel.class);
		executor = (Binding<BackgroundExecutor>) linker.requestBinding("fr.evtara.journal.utils.concurrent.BackgroundExecutor", LibraryViewModel.class);
		renditionUtils = (Binding<RenditionUtils>) linker.requestBinding("fr.evtara.journal.utils.RenditionUtils", LibraryViewModel.class);
		settingsService = (Binding<SettingsService>) linker.requestBinding("fr.evtara.journal.configuration.SettingsService", LibraryViewModel.class);
		operationManager = (Binding<OperationManager>) linker.requestBinding("fr.evtara.journal.library.operation.OperationManager", LibraryViewModel.class);
	}

	/**
	 * Register the dependencies of the model.
	 * 
	 * @see #attach(Linker)
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Constructor arguments go into getBindings because get needs them; the rest go into
		// injectMembersBindings because only injectMembers reads them.
		getBindings.add(signalFactory);
		getBindings.add(parameterLibraryModel);
		injectMembersBindings.add(fieldLibraryModel);
		injectMembersBindings.add(executor);
		injectMembersBindings.add(renditionUtils);
		injectMembersBindings.add(settingsService);
		injectMembersBindings.add(operationManager);
	}

	/**
	 * Creates a new view model and injects its dependencies.
	 * 
	 * @return A view model whose dependencies have been injected.
	 */
	@Override
	public LibraryViewModel get() {
		// The instance is built first so that the field injection below runs on the finished
		// object.
		LibraryViewModel result = new LibraryViewModel(signalFactory.get(), parameterLibraryModel.get());
		injectMembers(result);
		return result;
	}

	/**
	 * Injects the dependencies into the specified member.
	 * 
	 * @param model The member to populate with dependencies.
	 */
	@Override
	public void injectMembers(LibraryViewModel model) {
		// Assigns the package-visible fields directly, so these names must stay in step with the
		// fields declared in LibraryViewModel.
		model._libraryModel = fieldLibraryModel.get();
		model._executor = executor.get();
		model._renditionUtils = renditionUtils.get();
		model._settingsService = settingsService.get();
		model._operationManager = operationManager.get();
	}
}
