/*
 * Dagger binding that supplies ThreadUtils as a singleton; get returns a new instance from the
 * no-argument constructor, which the graph then keeps and reuses.
 */
package fr.evtara.journal.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ThreadUtils$$InjectAdapter extends Binding<ThreadUtils>
                                           implements Provider<ThreadUtils> {

  public ThreadUtils$$InjectAdapter() {
    super("fr.evtara.journal.utils.concurrent.ThreadUtils", "members/fr.evtara.journal.utils.concurrent.ThreadUtils", true, ThreadUtils.class);
  }

  @Override
  public ThreadUtils get() {
    return new ThreadUtils();
  }
}
