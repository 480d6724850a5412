/*
 * Dagger binding that supplies BackgroundExecutor to the object graph; the constructor registers
 * its provide and members keys as a singleton, and get builds one with the no-argument
 * constructor.
 */
package fr.evtara.journal.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class BackgroundExecutor$$InjectAdapter extends Binding<BackgroundExecutor>
                                                  implements Provider<BackgroundExecutor> {

  public BackgroundExecutor$$InjectAdapter() {
    super("fr.evtara.journal.utils.concurrent.BackgroundExecutor", "members/fr.evtara.journal.utils.concurrent.BackgroundExecutor", true, BackgroundExecutor.class);
  }

  @Override
  public BackgroundExecutor get() {
    return new BackgroundExecutor();
  }
}
