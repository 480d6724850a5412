/*
 * Dagger binding that supplies ScrollerFactory to the object graph; the constructor registers its
 * provide and members keys as a singleton, and get builds one with the no-argument constructor.
 */
package fr.evtara.journal.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ScrollerFactory$$InjectAdapter extends Binding<ScrollerFactory>
                                               implements Provider<ScrollerFactory> {

  public ScrollerFactory$$InjectAdapter() {
    super("fr.evtara.journal.utils.factories.ScrollerFactory", "members/fr.evtara.journal.utils.factories.ScrollerFactory", true, ScrollerFactory.class);
  }

  @Override
  public ScrollerFactory get() {
    return new ScrollerFactory();
  }
}
