/*
 * Tracks folio downloads, trims the download queue to its head, and is told about archived folios.
 */
package fr.evtara.journal.library.operation;

import fr.evtara.journal.model.Folio;

/**
 * Manager of active folio downloads.
 */
public interface DownloadManager 
{
	public void monitor( BaseFolioDownload<?> downloadOperation );
	public void clearDownloadQueueExceptTop();
	public void informOfArchive( Folio magazine );	
}
