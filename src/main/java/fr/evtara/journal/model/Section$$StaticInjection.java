package fr.evtara.journal.model;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

import fr.evtara.journal.persistence.PersistenceManager;

/**
 * Static member injector for @Inject annotated static fields in
 * {@code Section}.
 * <p>
 * The {@code inject()} method resolves each field's dependency
 * at injection time and assigns it the result.
 */
public final class Section$$StaticInjection extends StaticInjection {

  private Binding<PersistenceManager> _persistenceManager;

  @Override public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("fr.evtara.journal.persistence.PersistenceManager", Section.class);
  }

  @Override public void inject() {
    // Sets the field shared by all Sections. This must run before Section.getDao() is first
    // called, since getDao() reads it.
    Section._persistenceManager = _persistenceManager.get();
  }

}
