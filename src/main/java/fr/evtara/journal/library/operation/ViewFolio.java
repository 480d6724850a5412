/*
 * Opens a given folio through the injected FolioOpenController when the operation runs, with that
 * folio set as the operation's owner in postConstruct.
 */
package fr.evtara.journal.library.operation;

import fr.evtara.journal.library.FolioOpenController;
import fr.evtara.journal.model.Folio;

import javax.inject.Inject;

/**
 * This operation will open a folio in the reader.
 */
public class ViewFolio extends Operation<Void> {
  
  @Inject
  FolioOpenController _folioOpenController;

  Folio _folio;
  
  protected ViewFolio(Folio folio) {
    super(false);
    _folio = folio;
  }
  
  @Override
  public void postConstruct() {
    super.postConstruct();
    setOwner(_folio);
  }

  @Override
  protected void doWork() throws Throwable {
    _folioOpenController.openFolio(_folio);
  }
}
