/*
 * Orders preview load requests first by reason, in enum declaration order, then by a sequence
 * number from a counter shared by every generator. Among equal reasons, a priority created later
 * compares greater.
 */
package fr.evtara.journal.library.preview;

import java.util.concurrent.atomic.AtomicLong;

public class PreviewLoadPriority implements Comparable<PreviewLoadPriority>
{
    public enum LoadReason { IN_VIEW, MEMORY_PRE_CACHE, DISK_PRE_CACHE }
    private static final AtomicLong _lowestPriorityTieBreaker = new AtomicLong(0);
    private final LoadReason _reason;
    private final Long _tiebreaker;

    @Override
    public int compareTo(PreviewLoadPriority other) {
        if (other == null) {
            throw new IllegalArgumentException("Cannot compare to null.");
        }
        // The reason decides on its own when it differs: (IN_VIEW, 7) compares less than
        // (MEMORY_PRE_CACHE, 2).
        int cmp = _reason.compareTo(other._reason);
        if (cmp == 0) {
            cmp = _tiebreaker.compareTo(other._tiebreaker);
        }
        return cmp;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(_reason.toString());
        sb.append(", ");
        sb.append(_tiebreaker.toString());
        return sb.toString();
    }

    PreviewLoadPriority(LoadReason reason, Long tiebreaker) {
        _reason = reason;
        _tiebreaker = tiebreaker;
    }
    
    private static Long getLowestPriorityTiebreaker() {
        // The counter is static, so numbers are unique across all generators and start at 1.
        return _lowestPriorityTieBreaker.incrementAndGet();
    }
    
    public static class PreviewLoadPriorityGenerator {
        private final LoadReason _reason;
        
        public PreviewLoadPriorityGenerator(LoadReason reason)
        {
            _reason = reason;
        }
        
        /**
         * Each call draws a fresh number, so two priorities from one generator never tie.
         */
        public synchronized PreviewLoadPriority getNext() {
            return new PreviewLoadPriority(_reason, getLowestPriorityTiebreaker());
        }
    }
}
