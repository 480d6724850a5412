/*
 * Dagger binding that supplies ViewFactory as a singleton; the constructor registers its keys, and
 * get returns a new instance from the no-argument constructor.
 */
package fr.evtara.journal.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ViewFactory$$InjectAdapter extends Binding<ViewFactory>
                                           implements Provider<ViewFactory> {

  public ViewFactory$$InjectAdapter() {
    super("fr.evtara.journal.utils.factories.ViewFactory", "members/fr.evtara.journal.utils.factories.ViewFactory", true, ViewFactory.class);
  }

  @Override
  public ViewFactory get() {
    return new ViewFactory();
  }
}
