/*
 * Byte counters for a download: total, downloaded, validated and extracted, all starting at zero.
 * Only the downloaded count has a setter, and it is protected; the other counts change only
 * through override. equals and hashCode cover all four counters.
 */
package fr.evtara.journal.library.operation;

/**
 * Progress of a Download operation.
 */
public class DownloadProgress
{			
	public DownloadProgress( long totalBytes )
	{
		_totalBytes = totalBytes;
	}
	
	protected void setBytesDownloaded( long bytesDownloaded ){
		_bytesDownloaded = bytesDownloaded;
	}
	
	public long getTotalBytes(){
		return _totalBytes;
	}
	
	public long getBytesDownloaded(){
		return _bytesDownloaded;
	}

	public long getBytesValidated() {
		return _bytesValidated;
	}

	public long getBytesExtracted() {
		return _bytesExtracted;
	}
			
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds each long into an int by xoring its high and low halves, the same way
		// Long.hashCode does.
		result = prime * result + (int) (_bytesDownloaded ^ (_bytesDownloaded >>> 32));
		result = prime * result + (int) (_bytesExtracted ^ (_bytesExtracted >>> 32));
		result = prime * result + (int) (_bytesValidated ^ (_bytesValidated >>> 32));
		result = prime * result + (int) (_totalBytes ^ (_totalBytes >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes, so a subclass instance never equals a plain DownloadProgress
		// with the same counts.
		if (getClass() != obj.getClass())
			return false;
		DownloadProgress other = (DownloadProgress) obj;
		if (_bytesDownloaded != other._bytesDownloaded)
			return false;
		if (_bytesExtracted != other._bytesExtracted)
			return false;
		if (_bytesValidated != other._bytesValidated)
			return false;
		if (_totalBytes != other._totalBytes)
			return false;
		return true;
	}

	/**
	 * Writes into the given progress rather than into this one. A non-null argument wins, and a
	 * null keeps this instance's value. Example: override(p, null, 500L, null, null) gives p this
	 * total, 500 downloaded, and this instance's validated and extracted counts.
	 */
	protected void override(DownloadProgress progress, Long totalBytes, Long bytesDownloaded, Long bytesExtracted, Long bytesValidated) {
		progress._totalBytes = totalBytes != null ? totalBytes : _totalBytes;
		progress._bytesDownloaded = bytesDownloaded != null ? bytesDownloaded : _bytesDownloaded;
		progress._bytesValidated = bytesValidated != null ? bytesValidated : _bytesValidated;
		progress._bytesExtracted = bytesExtracted != null ? bytesExtracted : _bytesExtracted;		
	}

	private long _totalBytes = 0;
	private long _bytesDownloaded = 0;
	private long _bytesValidated = 0;
	private long _bytesExtracted = 0;
}
