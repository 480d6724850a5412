/*
 * Extends download progress with a folio-level phase and a requested-byte count, and both take
 * part in equality and hashing. Instances are used as snapshots. cloneForUpdate builds a new one
 * from this one: the base class copies the byte counters, and override copies the state and
 * requested bytes, with each null argument keeping the current value.
 */
package fr.evtara.journal.library.operation;

public class FolioDownloadProgress extends DownloadProgress
{
    public enum State
    {
        QUOTA_PENDING,
        QUOTA,
        ENTITLEMENT,
        METADATA,
        DOWNLOADING,
        NONCE,
        COMPLETED,
    }

    /**
     * A new progress starts at QUOTA_PENDING with 0 requested bytes.
     */
    private State _state = State.QUOTA_PENDING;
    private long _totalRequestedBytes = 0;

    public FolioDownloadProgress(long totalBytes)
    {
        super(totalBytes);
    }

    public State getState()
	{
		return _state;
	}
	
	public long getTotalRequestedBytes()
	{
		return _totalRequestedBytes;
	}
	
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((_state == null) ? 0 : _state.hashCode());
		// Folds the 64-bit count into 32 bits by XORing its high and low halves, the same way
		// Long.hashCode does.
		result = prime * result + (int) (_totalRequestedBytes ^ (_totalRequestedBytes >>> 32));
		return result;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Requires an exact class match, so a plain DownloadProgress with equal counters never
		// equals a FolioDownloadProgress.
		if (getClass() != obj.getClass())
			return false;
		FolioDownloadProgress other = (FolioDownloadProgress) obj;
		if (_state != other._state)
			return false;
		if (_totalRequestedBytes != other._totalRequestedBytes)
			return false;
		return true;
	}

    public FolioDownloadProgress cloneForUpdate(Long totalSectionBytes, Long totalRequestedBytes, Long bytesDownloaded, Long bytesExtracted, Long bytesValidated, State state)
    {
        // Example: cloneForUpdate(null, 500L, null, null, null, DOWNLOADING) keeps this total byte
        // count, sets requested bytes to 500 and sets the state to DOWNLOADING.
        FolioDownloadProgress update = new FolioDownloadProgress(totalSectionBytes != null ? totalSectionBytes : this.getTotalBytes());
        super.override(update, totalSectionBytes, bytesDownloaded, bytesExtracted, bytesValidated);
        this.override(update, totalRequestedBytes, state);
        return update;
    }

    protected void override(FolioDownloadProgress progress, Long totalRequestedBytes, State state)
    {
        // This instance is the source, so a null argument copies its own value into the new
        // progress.
        progress._totalRequestedBytes = totalRequestedBytes != null ? totalRequestedBytes : _totalRequestedBytes;
        progress._state = state != null ? state : _state;
    }

}
