/*
 * One operation that turns a user name and password into a SignIn.
 */
package fr.evtara.journal.auth;

import fr.evtara.journal.library.operation.SignIn;

public interface ISignInHandler
{
	public SignIn signIn(String un, String pw);
}
