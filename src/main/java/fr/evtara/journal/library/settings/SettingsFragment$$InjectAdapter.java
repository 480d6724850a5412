/*
 * Dagger binding for SettingsFragment: attach looks up the SettingsService, StorageUtils and
 * FileUtils bindings by key, getDependencies reports them as member-injection dependencies, and
 * injectMembers copies their values into the fragment's package-visible fields. get() builds a new
 * fragment and injects it, so attach must have run before either method is used.
 */
package fr.evtara.journal.library.settings;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.utils.FileUtils;
import fr.evtara.journal.utils.StorageUtils;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding helper to inject the dependencies of
 * {@link fr.evtara.journal.library.settings.SettingsFragment}.
 */
public final class SettingsFragment$$InjectAdapter extends Binding<SettingsFragment>
  implements MembersInjector<SettingsFragment>, Provider<SettingsFragment> {
    private Binding<SettingsService> _settingsService;
    private Binding<StorageUtils> _storageUtils;
    private Binding<FileUtils> _fileUtils;

    public SettingsFragment$$InjectAdapter() {
        // Registers the provide key and the members key; false marks the binding as not a
        // singleton, so each get() creates a new fragment.
        super("fr.evtara.journal.library.settings.SettingsFragment",
                "members/fr.evtara.journal.library.settings.SettingsFragment",
                false,
                SettingsFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        // Keys are fully qualified class names, with SettingsFragment.class passed as the object
        // requiring them.
        _settingsService = (Binding<SettingsService>) linker.requestBinding(
                "fr.evtara.journal.configuration.SettingsService", SettingsFragment.class);
        _storageUtils = (Binding<StorageUtils>) linker.requestBinding(
                "fr.evtara.journal.utils.StorageUtils", SettingsFragment.class);
        _fileUtils = (Binding<FileUtils>) linker.requestBinding(
                "fr.evtara.journal.utils.FileUtils", SettingsFragment.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only member bindings are listed, because construction takes no injected arguments.
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_storageUtils);
        injectMembersBindings.add(_fileUtils);
    }

    @Override
    public SettingsFragment get() {
        SettingsFragment result = new SettingsFragment();
        // SettingsFragment's own constructor also injects through the application graph, and this
        // call then sets the same three fields again.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SettingsFragment object) {
        object._settingsService = _settingsService.get();
        object._storageUtils = _storageUtils.get();
        object._fileUtils = _fileUtils.get();
    }

}
