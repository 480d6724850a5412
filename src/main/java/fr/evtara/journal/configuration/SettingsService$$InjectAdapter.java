/*
 * Builds SettingsService instances for the Dagger object graph. attach looks up a binding for each
 * of the four constructor dependencies by fully qualified type name, getDependencies reports those
 * bindings so the linker can link them, and get asks each binding for an instance and passes them
 * to the constructor in order. attach must run before get, because the binding fields stay null
 * until then.
 */
package fr.evtara.journal.configuration;

import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.utils.NetworkUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.util.Set;

import javax.inject.Provider;

public final class SettingsService$$InjectAdapter
    extends Binding<SettingsService>
    implements Provider<SettingsService>
{
    private Binding<ConfigService> configService;
    private Binding<LocalSettingsReader> localSettingsReader;
    private Binding<BackgroundExecutor> backgroundExecutor;
    private Binding<NetworkUtils> networkUtils;

    public SettingsService$$InjectAdapter()
    {
        // The boolean argument marks this binding as a singleton, matching the @Singleton
        // annotation on SettingsService.
        super("fr.evtara.journal.configuration.SettingsService", "members/fr.evtara.journal.configuration.SettingsService", true, SettingsService.class);
    }

    @Override
    public void attach(Linker linker)
    {
        this.configService = (Binding<ConfigService>) linker.requestBinding("fr.evtara.journal.configuration.ConfigService", SettingsService.class);
        this.localSettingsReader = (Binding<LocalSettingsReader>) linker.requestBinding("fr.evtara.journal.configuration.LocalSettingsReader", SettingsService.class);
        this.backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("fr.evtara.journal.utils.concurrent.BackgroundExecutor", SettingsService.class);
        this.networkUtils = (Binding<NetworkUtils>) linker.requestBinding("fr.evtara.journal.utils.NetworkUtils", SettingsService.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // All four go into getBindings as construction-time dependencies, and none into
        // injectMembersBindings, since SettingsService has no injected fields.
        getBindings.add(this.configService);
        getBindings.add(this.localSettingsReader);
        getBindings.add(this.backgroundExecutor);
        getBindings.add(this.networkUtils);
    }

    @Override
    public SettingsService get()
    {
        return new SettingsService(this.configService.get(), this.localSettingsReader.get(), this.backgroundExecutor.get(), this.networkUtils.get());
    }
}
