/*
 * A Dagger binding that builds and fills in a ViewControllerFactory. attach asks the Linker for
 * the three service bindings by their key strings. getDependencies reports them as
 * members-injection dependencies only, because the factory has a no-argument constructor. get
 * creates the instance and then calls injectMembers, which copies each binding's current value
 * into the factory's package-private fields. attach must run before get or injectMembers, or the
 * binding fields are still null when injectMembers dereferences them.
 */
package fr.evtara.journal.folioview.controller;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.signal.SignalFactory;

import java.util.Set;

import javax.inject.Provider;

public final class ViewControllerFactory$$InjectAdapter extends Binding<ViewControllerFactory>
    implements MembersInjector<ViewControllerFactory>, Provider<ViewControllerFactory>
{
    private Binding<SignalFactory> _signalFactory;
    private Binding<FolioViewUtils> _folioViewUtils;
    private Binding<SettingsService> _settingsService;

    public ViewControllerFactory$$InjectAdapter()
    {
        // The arguments are the provide key, the members-injection key, the singleton flag (true,
        // to match @Singleton on the factory) and the class that requires the binding.
        super("fr.evtara.journal.folioview.controller.ViewControllerFactory", "members/fr.evtara.journal.folioview.controller.ViewControllerFactory", true, ViewControllerFactory.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        // The key strings must match the fully qualified names of the injected field types, or the
        // Linker will not find the bindings.
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("fr.evtara.journal.signal.SignalFactory", ViewControllerFactory.class);
        _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("fr.evtara.journal.folioview.controller.FolioViewUtils", ViewControllerFactory.class);
        _settingsService = (Binding<SettingsService>) linker.requestBinding("fr.evtara.journal.configuration.SettingsService", ViewControllerFactory.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> injectionBindings, Set<Binding<?>> membersInjectionBindings)
    {
        // The constructor takes no arguments, so injectionBindings stays empty and every
        // dependency counts as a member.
        membersInjectionBindings.add(_signalFactory);
        membersInjectionBindings.add(_folioViewUtils);
        membersInjectionBindings.add(_settingsService);
    }

    @Override
    public ViewControllerFactory get()
    {
        ViewControllerFactory testClass = new ViewControllerFactory();
        injectMembers(testClass);
        return testClass;
    }

    @Override
    public void injectMembers(ViewControllerFactory testClass)
    {
        // Each field is assigned whatever its binding returns at this moment, so the services are
        // resolved when the factory is built and not when they are used.
        testClass._signalFactory = _signalFactory.get();
        testClass._folioViewUtils = _folioViewUtils.get();
        testClass._settingsService = _settingsService.get();
    }
}
