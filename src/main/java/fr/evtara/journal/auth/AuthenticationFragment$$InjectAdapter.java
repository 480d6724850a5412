/*
 * Wires the six injected fields of AuthenticationFragment into the graph. attach() resolves one
 * binding per dependency by its class-name key, getDependencies() reports them as
 * members-injection dependencies, and injectMembers() copies each binding's value into the
 * fragment's fields. get() builds a fragment with the no-argument constructor and then injects it,
 * so attach() must have run before either get() or injectMembers() is called.
 */
package fr.evtara.journal.auth;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.library.model.LibraryModel;
import fr.evtara.journal.utils.ExternalIntentHandler;
import fr.evtara.journal.utils.NetworkUtils;

import java.util.Set;

import javax.inject.Provider;

public final class AuthenticationFragment$$InjectAdapter extends Binding<AuthenticationFragment> implements MembersInjector<AuthenticationFragment>, Provider<AuthenticationFragment> {
    private Binding<LibraryModel> _libraryModel;
    private Binding<AuthenticationHandlerFactory> _authenticationHandlerFactory;
    private Binding<AuthProgressDialogFactory> _authProgressDialogFactory;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<ExternalIntentHandler> _externalIntentHandler;

    public AuthenticationFragment$$InjectAdapter() {
        // false means the binding is not a singleton, so each get() returns a new fragment.
        super("fr.evtara.journal.auth.AuthenticationFragment", "members/fr.evtara.journal.auth.AuthenticationFragment", false, AuthenticationFragment.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each key is a fully qualified class name and must match the key its dependency is bound
        // under; the fragment class is passed as the requester.
        _libraryModel = (Binding<LibraryModel>) linker.requestBinding("fr.evtara.journal.library.model.LibraryModel", AuthenticationFragment.class);
        _authenticationHandlerFactory = (Binding<AuthenticationHandlerFactory>) linker.requestBinding("fr.evtara.journal.auth.AuthenticationHandlerFactory", AuthenticationFragment.class);
        _authProgressDialogFactory = (Binding<AuthProgressDialogFactory>) linker.requestBinding("fr.evtara.journal.auth.AuthProgressDialogFactory", AuthenticationFragment.class);
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("fr.evtara.journal.utils.NetworkUtils", AuthenticationFragment.class);
        _settingsService = (Binding<SettingsService>) linker.requestBinding("fr.evtara.journal.configuration.SettingsService", AuthenticationFragment.class);
        _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("fr.evtara.journal.utils.ExternalIntentHandler", AuthenticationFragment.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All six go into injectMembersBindings rather than getBindings because the fragment
        // receives them through fields, not constructor arguments.
        injectMembersBindings.add(_libraryModel);
        injectMembersBindings.add(_authenticationHandlerFactory);
        injectMembersBindings.add(_authProgressDialogFactory);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_externalIntentHandler);
    }

    @Override
    public AuthenticationFragment get() {
        // The fragment's constructor takes no arguments, so its dependencies stay null until
        // injectMembers below returns.
        AuthenticationFragment result = new AuthenticationFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(AuthenticationFragment object) {
        // Assigns straight to the fragment's fields, so those fields must stay visible to this
        // package and cannot be made private.
        object._libraryModel = _libraryModel.get();
        object._authenticationHandlerFactory = _authenticationHandlerFactory.get();
        object._authProgressDialogFactory = _authProgressDialogFactory.get();
        object._networkUtils = _networkUtils.get();
        object._settingsService = _settingsService.get();
        object._externalIntentHandler = _externalIntentHandler.get();
    }
}
