package fr.evtara.journal.library.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding for {@code PersistenceUtils} that provides instances through
 * its {@code @Inject} constructor.
 */
public final class PersistenceUtils$$InjectAdapter extends Binding<PersistenceUtils>
    implements Provider<PersistenceUtils> {

  /**
   * There are no dependencies, so attach and getDependencies are not overridden. The true flag
   * marks the binding as a singleton.
   */
  public PersistenceUtils$$InjectAdapter() {
    super("fr.evtara.journal.library.operation.PersistenceUtils", "members/fr.evtara.journal.library.operation.PersistenceUtils", true, PersistenceUtils.class);
  }

  /**
   * Used internally to acquire the object represented by this
   * {@code Binding}'s {@code Provider}.
   */
  @Override
  public PersistenceUtils get() {
    return new PersistenceUtils();
  }

}
