/*
 * Supplies AuthProgressDialogFactory to the injection graph; the factory has no injected fields,
 * so get() only calls its no-argument constructor.
 */
package fr.evtara.journal.auth;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class AuthProgressDialogFactory$$InjectAdapter extends Binding<AuthProgressDialogFactory> implements Provider<AuthProgressDialogFactory> {

    public AuthProgressDialogFactory$$InjectAdapter() {
        // Both keys use the fully qualified class name, and true marks this binding as a
        // singleton.
        super("fr.evtara.journal.auth.AuthProgressDialogFactory", "members/fr.evtara.journal.auth.AuthProgressDialogFactory", true, AuthProgressDialogFactory.class);
    }

    @Override
    public AuthProgressDialogFactory get() {
        return new AuthProgressDialogFactory();
    }
}
