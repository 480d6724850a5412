/*
 * Wires a BitmapFactory for Dagger: attach resolves six bindings through the Linker,
 * getDependencies reports them, and get or injectMembers reads each one into the matching
 * package-private field of BitmapFactory. attach must run before get or injectMembers, because the
 * binding fields stay null until then. get uses the no-argument constructor and then injects
 * members, so every dependency is a member binding, not a constructor argument.
 */
package fr.evtara.journal.image;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.content.MemoryManager;
import fr.evtara.journal.folioview.model.FolioViewModel;
import fr.evtara.journal.utils.BitmapUtils;
import fr.evtara.journal.utils.FileUtils;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link BitmapFactory} DAGGER
 */
public final class BitmapFactory$$InjectAdapter extends Binding<BitmapFactory> implements MembersInjector<BitmapFactory>, Provider<BitmapFactory>
{
    /**
     * Each field holds the binding for the BitmapFactory field of the same name; attach sets it
     * and injectMembers calls get on it.
     */
    private Binding<FileUtils> _fileUtils;
    private Binding<SettingsService> _settingService;
    private Binding<BitmapUtils> _bitmapUtils;
    private Binding<BitmapPool> _bitmapPool;
    private Binding<FolioViewModel> _model;
    private Binding<MemoryManager> _memoryManager;

    public BitmapFactory$$InjectAdapter() {
        // Passes the provide key, the members key, true to mark the binding as a singleton
        // (matching @Singleton on BitmapFactory), and the requiring class.
        super("fr.evtara.journal.image.BitmapFactory", "members/fr.evtara.journal.image.BitmapFactory", true, BitmapFactory.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attach(Linker linker) {
        // Each dependency is requested by its fully qualified class name, with BitmapFactory
        // recorded as the class that requires it.
        _fileUtils = (Binding<FileUtils>) linker.requestBinding("fr.evtara.journal.utils.FileUtils", BitmapFactory.class);
        _settingService = (Binding<SettingsService>) linker.requestBinding("fr.evtara.journal.configuration.SettingsService", BitmapFactory.class);
        _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("fr.evtara.journal.utils.BitmapUtils", BitmapFactory.class);
        _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("fr.evtara.journal.image.BitmapPool", BitmapFactory.class);
        _model = (Binding<FolioViewModel>) linker.requestBinding("fr.evtara.journal.folioview.model.FolioViewModel", BitmapFactory.class);
        _memoryManager = (Binding<MemoryManager>) linker.requestBinding("fr.evtara.journal.content.MemoryManager", BitmapFactory.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All six go into the members set and none into getBindings, since get passes nothing to
        // the constructor.
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_settingService);
        injectMembersBindings.add(_bitmapUtils);
        injectMembersBindings.add(_bitmapPool);
        injectMembersBindings.add(_model);
        injectMembersBindings.add(_memoryManager);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BitmapFactory get() {
        BitmapFactory result = new BitmapFactory();
        injectMembers(result);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void injectMembers(BitmapFactory object) {
        object._fileUtils = _fileUtils.get();
        object._settingService = _settingService.get();
        object._bitmapUtils = _bitmapUtils.get();
        object._bitmapPool = _bitmapPool.get();
        object._model = _model.get();
        object._memoryManager = _memoryManager.get();
    }
}
