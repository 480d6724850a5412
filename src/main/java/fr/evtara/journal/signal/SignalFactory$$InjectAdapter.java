/*
 * Supplies SignalFactory to Dagger by calling its no-argument constructor; with no injected fields
 * and no constructor arguments, it needs no attach or dependency steps.
 */
package fr.evtara.journal.signal;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * This code is generated automatically by Dagger.
 */
public final class SignalFactory$$InjectAdapter extends Binding<SignalFactory> implements Provider<SignalFactory> {

  public SignalFactory$$InjectAdapter() {
    super("fr.evtara.journal.signal.SignalFactory", "members/fr.evtara.journal.signal.SignalFactory", true, fr.evtara.journal.signal.SignalFactory.class);
  }

  @Override
  public fr.evtara.journal.signal.SignalFactory get() {
    return new SignalFactory();
  }

}
