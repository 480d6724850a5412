/*
 * Dagger binding that supplies StreamFactory as a singleton; the constructor registers its keys,
 * and get returns a new instance from the no-argument constructor.
 */
package fr.evtara.journal.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class StreamFactory$$InjectAdapter extends Binding<StreamFactory>
                                             implements Provider<StreamFactory> {

  public StreamFactory$$InjectAdapter() {
    super("fr.evtara.journal.utils.factories.StreamFactory", "members/fr.evtara.journal.utils.factories.StreamFactory", true, StreamFactory.class);
  }

  @Override
  public StreamFactory get() {
    return new StreamFactory();
  }
}
