/*
 * Dagger binding that injects the authentication provider and library model into an existing
 * SignIn, then hands it to the Operation members binding. With a null provide key it offers no
 * instances itself: SignIn is built through its own argument-taking constructor and only has its
 * members injected here.
 */
package fr.evtara.journal.library.operation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import fr.evtara.journal.auth.AuthenticationProvider;
import fr.evtara.journal.library.model.LibraryModel;

import java.util.Set;

/**
 * A binding for {@code SignIn}
 */
public final class SignIn$$InjectAdapter extends Binding<SignIn>
        implements MembersInjector<SignIn> {
    private Binding<AuthenticationProvider> _authenticationProvider;
    private Binding<LibraryModel> _libraryModel;
    private Binding<Operation> supertype;

    public SignIn$$InjectAdapter() {
        // Only the members key is given, so this binding can be used for member injection but not
        // for creating SignIn objects.
        super(null, "members/fr.evtara.journal.library.operation.SignIn", false, SignIn.class);
    }

    @Override
    public void attach(Linker linker) {
        _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("fr.evtara.journal.auth.AuthenticationProvider", SignIn.class);
        _libraryModel = (Binding<LibraryModel>) linker.requestBinding("fr.evtara.journal.library.model.LibraryModel", SignIn.class);
        supertype = (Binding<Operation>) linker.requestBinding("members/fr.evtara.journal.library.operation.Operation", SignIn.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_authenticationProvider);
        injectMembersBindings.add(_libraryModel);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(SignIn object) {
        object._authenticationProvider = _authenticationProvider.get();
        object._libraryModel = _libraryModel.get();
        // The SignIn fields are set before the Operation members are injected.
        supertype.injectMembers(object);
    }

}
