/*
 * Registers AuthenticationApi with the Dagger 1 graph. attach looks up the AuthenticationProvider
 * binding and the JsApiService member injector, getDependencies reports both, and get constructs
 * the service and then injects the supertype's members. Because get and injectMembers read the
 * fields that attach sets, attach must come first.
 */
package fr.evtara.journal.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.auth.AuthenticationProvider;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link AuthenticationApi AuthenticationApi}'s constructor and members.
 *
 * @see AuthenticationApi
 */
public final class AuthenticationApi$$InjectAdapter extends Binding<AuthenticationApi> implements MembersInjector<AuthenticationApi>, Provider<AuthenticationApi> {

    private Binding<AuthenticationProvider> authenticationProvider;
    private Binding<JsApiService> supertype;

    public AuthenticationApi$$InjectAdapter() {
        // The flag true makes the graph hold one instance, in line with @Singleton on
        // AuthenticationApi, so every consumer shares the same listeners.
        super("fr.evtara.journal.jsapi.AuthenticationApi", "members/fr.evtara.journal.jsapi.AuthenticationApi", true, AuthenticationApi.class);
    }

    @Override
    public void attach(Linker linker) {
        authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("fr.evtara.journal.auth.AuthenticationProvider", AuthenticationApi.class);
        // Only JsApiService's member injection is requested; the subclass constructor does the
        // construction.
        supertype = (Binding<JsApiService>) linker.requestBinding("members/fr.evtara.journal.jsapi.JsApiService", AuthenticationApi.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(authenticationProvider);
        injectMembersBindings.add(supertype);
    }

    @Override
    public AuthenticationApi get() {
        // The provider is resolved at construction time, and member injection follows so that
        // supertype fields are set before the instance is returned.
        AuthenticationApi result = new AuthenticationApi(authenticationProvider.get());
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(AuthenticationApi object) {
        supertype.injectMembers(object);
    }

}
