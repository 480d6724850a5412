package fr.evtara.journal.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of {@code fr.evtara.journal.utils.StorageLocation} for compile-time fast
 * dependency injection.
 */
public final class StorageLocation$$InjectAdapter extends Binding<StorageLocation> implements MembersInjector<StorageLocation> {
    private Binding<StorageUtils> _storageUtils;
    private Binding<FileUtils> _fileUtils;

    public StorageLocation$$InjectAdapter() {
        // Null provide key: there is no @Inject constructor, so this binding only injects fields
        // into instances built elsewhere. false means not singleton.
        super(null, "members/fr.evtara.journal.utils.StorageLocation", false, StorageLocation.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        // Keys must match the fully qualified names of the bound classes.
        _storageUtils = (Binding<StorageUtils>)linker.requestBinding("fr.evtara.journal.utils.StorageUtils", StorageLocation.class);
        _fileUtils = (Binding<FileUtils>)linker.requestBinding("fr.evtara.journal.utils.FileUtils", StorageLocation.class);
    }

    /**
     * Used internally to retrieve injection dependencies.
     */
    @Override public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
        injectMembers.add(_storageUtils);
        injectMembers.add(_fileUtils);
    }

    @Override public void injectMembers(StorageLocation object) {
        // Runs from the StorageLocation constructors through the application graph, before either
        // field is used.
        object._storageUtils = _storageUtils.get();
        object._fileUtils = _fileUtils.get();
    }
}
