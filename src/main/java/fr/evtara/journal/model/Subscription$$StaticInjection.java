package fr.evtara.journal.model;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

import fr.evtara.journal.persistence.PersistenceManager;

/**
 * Static member injector for @Inject annotated static fields in
 * {@code Subscription}.
 * <p>
 * The {@code inject()} method resolves each field's dependency
 * at injection time and assigns it the result.
 */
public final class Subscription$$StaticInjection extends StaticInjection {

  private Binding<PersistenceManager> _persistenceManager;

  @Override public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("fr.evtara.journal.persistence.PersistenceManager", Subscription.class);
  }

  @Override public void inject() {
    // Sets the field shared by all Subscriptions. getDao() reads it, so this must run before the
    // first Dao access.
    Subscription._persistenceManager = _persistenceManager.get();
  }

}
