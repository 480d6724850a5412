/*
 * Dependency-injection binding that creates NotificationHelper with its no-argument constructor.
 * With no dependencies to request, get() needs no attach.
 */
package fr.evtara.journal.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@link fr.evtara.journal.utils.NotificationHelper}.
 */
public final class NotificationHelper$$InjectAdapter extends Binding<NotificationHelper> implements Provider<NotificationHelper> {

  public NotificationHelper$$InjectAdapter() {
    super("fr.evtara.journal.utils.NotificationHelper", "members/fr.evtara.journal.utils.NotificationHelper", true, NotificationHelper.class);
  }

  @Override
  public NotificationHelper get() {
    return new NotificationHelper();
  }
}
