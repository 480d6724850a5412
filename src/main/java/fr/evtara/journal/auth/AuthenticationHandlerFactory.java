package fr.evtara.journal.auth;

import fr.evtara.journal.library.model.LibraryModel;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The Authentication fragment needs to inherit from the DialogFragment in order to use the
 * native dialog tools and handler loops.  The AuthenticationHandler, created by this factory,
 * is responsible for the non-native-dialog loops and business logic.
 */

@Singleton
public class AuthenticationHandlerFactory {
    /**
     * Filled by member injection after construction.
     */
    @Inject LibraryModel _libraryModel;

    @Inject
    public AuthenticationHandlerFactory() {
    }

    /**
     * Each call returns a new handler. The fragment asks for one on every onCreateDialog.
     */
    public AuthenticationHandler createAuthenticationHandler(
                        AuthenticationFragment fragment,
                        ISignInHandler signInHandler) {
        return new AuthenticationHandler(fragment, _libraryModel, signInHandler);
    }
}
