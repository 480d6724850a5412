/*
 * Singleton factory that returns a new AuthProgressDialog on every call.
 */
package fr.evtara.journal.auth;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AuthProgressDialogFactory {
    @Inject
    public AuthProgressDialogFactory() {
    }

    /**
     * A fresh dialog each time, so callers must attach their fragment before showing it.
     */
    public AuthProgressDialog createAuthProgressDialog() {
        return new AuthProgressDialog();
    }
}
