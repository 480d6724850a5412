/*
 * Provides AuthenticationHandlerFactory to the injection graph and fills its single LibraryModel
 * field. The model binding is requested in attach(), listed as a members-injection dependency, and
 * assigned in injectMembers() right after get() constructs the factory.
 */
package fr.evtara.journal.auth;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.library.model.LibraryModel;

import java.util.Set;

import javax.inject.Provider;

public final class AuthenticationHandlerFactory$$InjectAdapter extends Binding<AuthenticationHandlerFactory> implements MembersInjector<AuthenticationHandlerFactory>, Provider<AuthenticationHandlerFactory> {
    private Binding<LibraryModel> _libraryModel;

    public AuthenticationHandlerFactory$$InjectAdapter() {
        // true marks the factory as a singleton, so every handler it creates receives the same
        // LibraryModel reference.
        super("fr.evtara.journal.auth.AuthenticationHandlerFactory", "members/fr.evtara.journal.auth.AuthenticationHandlerFactory", true, AuthenticationHandlerFactory.class);
    }

    @Override
    public void attach(Linker linker) {
        _libraryModel = (Binding<LibraryModel>) linker.requestBinding("fr.evtara.journal.library.model.LibraryModel", AuthenticationHandlerFactory.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_libraryModel);
    }

    @Override
    public AuthenticationHandlerFactory get() {
        AuthenticationHandlerFactory result = new AuthenticationHandlerFactory();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(AuthenticationHandlerFactory object) {
        // Must run before createAuthenticationHandler is used, otherwise handlers are built with a
        // null LibraryModel.
        object._libraryModel = _libraryModel.get();
    }
}
