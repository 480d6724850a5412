/*
 * Operation that signs the user in by passing the stored username, password and token to the
 * injected AuthenticationProvider, with the library model as its owner.
 */
package fr.evtara.journal.library.operation;

import fr.evtara.journal.auth.AuthenticationProvider;
import fr.evtara.journal.library.model.LibraryModel;

import javax.inject.Inject;

public class SignIn extends Operation<Void>
{
    @Inject AuthenticationProvider _authenticationProvider;
    @Inject LibraryModel _libraryModel;

    private String _username;
    private String _password;
    private String _token;

    protected SignIn(String username, String password, String token)
    {
        super(true);
        _username = username;
        _password = password;
        _token = token;

        // Marked cancelable so callers can cancel a sign-in in progress.
        _isCancelable = true;
    }

    public void postConstruct()
    {
        super.postConstruct();

        // setOwner uses the injected library model, so member injection must have run first.
        setOwner(_libraryModel);
    }

    @Override
    protected void doWork() throws Throwable
    {
        this._authenticationProvider.authenticate(_username, _password, _token);
    }
}
