/*
 * Checked exception for folio reading failures. It logs its message or cause under the folio
 * processing category as soon as it is constructed, so every instance is logged even if it is
 * never thrown.
 */
package fr.evtara.journal.foliomodel.parser;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;

public class FolioReaderException extends Exception {
	private static final long serialVersionUID = -857706129862830410L;

	public FolioReaderException(String message) { 
		super(message);		
		DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, message);
	}
	public FolioReaderException(Throwable innerException) {
		super(innerException);
		DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, innerException);
	}
}
