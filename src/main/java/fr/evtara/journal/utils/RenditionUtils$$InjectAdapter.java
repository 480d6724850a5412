package fr.evtara.journal.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.library.model.LibraryModel;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@code fr.evtara.journal.utils.RenditionUtils} for compile-time fast
 * dependency injection.
 */
public final class RenditionUtils$$InjectAdapter extends Binding<RenditionUtils> implements MembersInjector<RenditionUtils>, Provider<RenditionUtils> {
    /**
     * Filled in attach and resolved into the instance's fields in injectMembers.
     */
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<fr.evtara.journal.library.model.LibraryModel> _libraryModel;
    private Binding<FolioDescriptorUtils> _folioDescriptorUtils;

    public RenditionUtils$$InjectAdapter() {
        // The first key provides RenditionUtils and the second injects its fields. true marks the
        // binding singleton, matching @Singleton on the class.
        super("fr.evtara.journal.utils.RenditionUtils", "members/fr.evtara.journal.utils.RenditionUtils", true, RenditionUtils.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        // Keys are fully qualified class names and must match the bound classes exactly.
        _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("fr.evtara.journal.utils.DeviceUtils", RenditionUtils.class);
        _libraryModel = (Binding<LibraryModel>)linker.requestBinding("fr.evtara.journal.library.model.LibraryModel", RenditionUtils.class);
        _folioDescriptorUtils = (Binding<FolioDescriptorUtils>)linker.requestBinding("fr.evtara.journal.utils.FolioDescriptorUtils", RenditionUtils.class);
    }

    /**
     * Used internally to retrieve injection dependencies.
     */
    @Override public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
        // All three are field dependencies, so they go into injectMembers rather than get.
        injectMembers.add(_deviceUtils);
        injectMembers.add(_libraryModel);
        injectMembers.add(_folioDescriptorUtils);
    }

    /**
     * Returns a fully-injected instance of {@code RenditionUtils}.
     *
     * @return a fully-injected instance of {@code RenditionUtils}.
     */
    @Override public RenditionUtils get() {
        // The constructor injects nothing; the fields stay null until injectMembers runs.
        RenditionUtils result = new RenditionUtils();
        injectMembers(result);
        return result;
    }

    @Override public void injectMembers(RenditionUtils object) {
        // Writes package-private fields directly, so this adapter must stay in RenditionUtils'
        // package.
        object._deviceUtils = _deviceUtils.get();
        object._libraryModel = _libraryModel.get();
        object._folioDescriptorUtils = _folioDescriptorUtils.get();
    }
}
