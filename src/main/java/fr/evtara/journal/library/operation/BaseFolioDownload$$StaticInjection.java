/*
 * Fills the static PersistenceManager field that all BaseFolioDownload instances share. attach
 * requests the binding and inject then assigns its instance to the class field, so attach has to
 * run first.
 */
package fr.evtara.journal.library.operation;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

import fr.evtara.journal.persistence.PersistenceManager;

public final class BaseFolioDownload$$StaticInjection extends StaticInjection {
  private Binding<PersistenceManager> _persistenceManager;

  @Override
  public void attach(Linker linker) {
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("fr.evtara.journal.persistence.PersistenceManager", fr.evtara.journal.library.operation.BaseFolioDownload.class);
  }

  @Override
  public void inject() {
    fr.evtara.journal.library.operation.BaseFolioDownload._persistenceManager = _persistenceManager.get();
  }
}
