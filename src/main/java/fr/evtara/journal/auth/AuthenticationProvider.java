/*
 * Contract for signing in with a user name, password and captcha text, signing out, checking
 * sign-in state and observing changes to it.
 */
package fr.evtara.journal.auth;

import fr.evtara.journal.signal.Signal;

public interface AuthenticationProvider
{
	public boolean authenticate(String username, String password, String captchaText) throws Exception;
	public void logout();
	public boolean isAuthenticated();
	public Signal<Boolean> getAuthenticationChangedSignal();
}
