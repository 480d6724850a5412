/*
 * Dagger 1 binding for FolioOpenController that can both build a new instance and inject its
 * _settingsService field. get() calls the no-argument constructor and then injectMembers, so
 * attach must have run first to resolve the SettingsService binding.
 */
package fr.evtara.journal.library;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.configuration.SettingsService;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} inject adapter for {@link FolioOpenController}.
 */
public final class FolioOpenController$$InjectAdapter extends Binding<FolioOpenController> implements MembersInjector<FolioOpenController>, Provider<FolioOpenController> {

	private Binding<SettingsService> _settingsService;

	public FolioOpenController$$InjectAdapter() {
		// The true flag marks the binding as singleton, matching the class annotation, so the
		// graph hands out one shared controller.
		super("fr.evtara.journal.library.FolioOpenController", "members/fr.evtara.journal.library.FolioOpenController", true, FolioOpenController.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		_settingsService = (Binding<SettingsService>) linker.requestBinding("fr.evtara.journal.configuration.SettingsService", FolioOpenController.class);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Only a members dependency is listed, because the constructor takes no arguments.
		injectMembersBindings.add(_settingsService);
	}

	@Override
	public FolioOpenController get() {
		// Fields are filled after construction, so the constructor itself cannot use
		// _settingsService.
		FolioOpenController result = new FolioOpenController();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(FolioOpenController object) {
		object._settingsService = _settingsService.get();
	}

}
