package fr.evtara.journal.model;

import fr.evtara.journal.library.operation.OperationOwner;
import fr.evtara.journal.persistence.Persistable;

/*
 * I represent a "piece of content" on the device.  For instance, an article
 * that can be downloaded, archived, whatever.  In-progress operations are
 * captured with OperationOwners.
 */
public interface Content<T> extends OperationOwner, Persistable
{
	public abstract long getDownloadSize();

	/**
	 * In ContentImpl this is the database id column and also names the content's temp file and
	 * extracted folder.
	 */
	public abstract String getLocalStorageId();

}
