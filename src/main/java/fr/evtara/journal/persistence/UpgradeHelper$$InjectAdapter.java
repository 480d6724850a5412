package fr.evtara.journal.persistence;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.entitlement.EntitlementService;
import fr.evtara.journal.utils.FileUtils;
import fr.evtara.journal.utils.SharedPreferencesFactory;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.util.Set;

import javax.inject.Provider;

/**
 * A <code>Binding&lt;UpgradeHelper&gt;</code> implementation which satisfies Dagger's requirements for injecting
 * instances of <code>UpgradeHelper</code>, including injection of its injectable members.
 * These Bindings are linked together in a <code>Linker</code> in order to inject every injectable member of all
 * injected instances of <code>UpgradeHelper</code>. This is where you should look if you want to know how the instances
 * of <code>UpgradeHelper</code> are getting created and injected.
 * <p/>
 * This class is an implementation detail of Dagger and not part of its public API.
 */
public final class UpgradeHelper$$InjectAdapter extends Binding<UpgradeHelper> implements MembersInjector<UpgradeHelper>, Provider<UpgradeHelper> {
    // Injected fields.
    private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;

    private Binding<EntitlementService> _entitlementService;

    private Binding<FileUtils> _fileUtils;

    private Binding<BackgroundExecutor> _backgroundExecutor;

    /**
     * Creates an unlinked binding. All fields are null until a linker sets them.
     */
    public UpgradeHelper$$InjectAdapter() {
        // The provider key is the class name and the members key adds the "members/" prefix. true
        // marks the binding as a singleton, matching @Singleton on UpgradeHelper.
        super("fr.evtara.journal.persistence.UpgradeHelper", "members/fr.evtara.journal.persistence.UpgradeHelper", true, UpgradeHelper.class);
    }// constructor

    /**
     * Links this instance with the <code>Binding&lt;SharedPreferencesFactory&gt;</code>,
     * <code>Binding&lt;EntitlementService&gt;</code>, <code>Binding&lt;FileUtils&gt;</code>
     * and <code>Binding&lt;BackgroundExecutor&gt;</code> so that they can be used to satisfy this instance's
     * injectable fields.
     * <em>This method is for Dagger's internal use only.</em>
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(final Linker linker) {
        // attach must run before get or injectMembers; until then these bindings are null and
        // injection would throw. Each key is a fully qualified class name, and UpgradeHelper.class
        // names the requester in linker errors.
        _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>)linker.requestBinding("fr.evtara.journal.utils.SharedPreferencesFactory", UpgradeHelper.class);
        _entitlementService = (Binding<EntitlementService>)linker.requestBinding("fr.evtara.journal.entitlement.EntitlementService", UpgradeHelper.class);
        _fileUtils = (Binding<FileUtils>)linker.requestBinding("fr.evtara.journal.utils.FileUtils", UpgradeHelper.class);
        _backgroundExecutor = (Binding<BackgroundExecutor>)linker.requestBinding("fr.evtara.journal.utils.concurrent.BackgroundExecutor", UpgradeHelper.class);
    }// attach

    /**
     * Adds the bindings of this instance's injectable fields to the given set so that the linker
     * can link them as well.
     *
     * @param injectMembersBindings A collection in which to place this bindings's dependencies, so
     *                              that they can be linked themselves.
     */
    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        // All four go into injectMembersBindings and none into getBindings, because UpgradeHelper
        // receives its dependencies only through fields, not constructor arguments.
        injectMembersBindings.add(_sharedPreferencesFactory);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_backgroundExecutor);
    }// getDependencies

    /** {@inheritDoc} */
    @Override
    public UpgradeHelper get() {
        // Built with the no-argument constructor; the Runnables and helpers need the fields set by
        // injectMembers before any of them run.
        final UpgradeHelper result = new UpgradeHelper();
        injectMembers(result);
        return result;
    }// get

    /**
     * Injects any injectable fields on <code>UpgradeHelper</code>. This method
     * is also called when the <code>UpgradeHelper</code> instance itself is created by {@link #get()}.
     */
    @Override
    public void injectMembers(final UpgradeHelper instance) {
        // Each value is fetched from its linked binding at injection time, so a singleton
        // dependency hands back its shared instance.
        instance._sharedPreferencesFactory = _sharedPreferencesFactory.get();
        instance._entitlementService = _entitlementService.get();
        instance._fileUtils = _fileUtils.get();
        instance._backgroundExecutor = _backgroundExecutor.get();
    }// injectMembers
}// UpgradeHelper$$InjectAdapter
