/*
 * Orders content for the loading pipeline with a fixed cascade of keys. TILE_BACKGROUND is split
 * off first, then lifecycle state decides, then sub-priority, then content type. Instances hold
 * three final fields set in the constructor and are compared through compareTo.
 */
package fr.evtara.journal.content;

import fr.evtara.journal.content.delegates.IContentLifecycle.LifecycleState;

/**
 * Class for comparing the relative importance of content to focus the pipeline
 */
public class LoadPriority implements Comparable<LoadPriority> {

    /**
     * Declaration order matters: the last tie-break uses ordinals, so an earlier constant compares
     * greater than a later one.
     */
    public enum ContentType {
        OVERLAY_VIEWPORT,
        TILE_VIEWPORT,
        OVERLAY,
        TILE_FOREGROUND,
        OVERLAY_BACKGROUND,
        TILE_BACKGROUND;
    }

    private final ContentType _contentType;
    private final LifecycleState _lifecycleState;
    /**
     * Compared only when the lifecycle states are equal; a larger value compares greater.
     */
    private final int _subPriority;

    /**
     * Creates a new LoadPriority instance
     * @param contentType The LoadPriority.ContentType
     * @param lifecycleState The lifecycle state of the content
     * @param subPriority Any additional priority modifier
     */
    public LoadPriority(ContentType contentType, LifecycleState lifecycleState, int subPriority)
    {
        _contentType = contentType;
        _lifecycleState = lifecycleState;
        _subPriority = subPriority;
    }

    @Override
    public int compareTo(LoadPriority another) {
        // Starts at -1, so a null argument makes this instance compare below it.
        int result = -1;

        if (another != null) {
            // TILE_BACKGROUND compares below every other type whatever its lifecycle or
            // sub-priority; only two TILE_BACKGROUND values go on to the later keys.
            if (_contentType == ContentType.TILE_BACKGROUND) {
                if (another._contentType != ContentType.TILE_BACKGROUND) {
                    return result;
                }
            } else if (another._contentType == ContentType.TILE_BACKGROUND) {
                return 1;
            }

            // A higher lifecycle ordinal compares lower, the reverse of ordinal order.
            if (_lifecycleState.ordinal() > another._lifecycleState.ordinal()) {
                result = -1;
            } else if (another._lifecycleState.ordinal() > _lifecycleState.ordinal()) {
                result = 1;
            } else {

                // Only the sign of diff is used, so this step yields exactly -1 or 1.
                int diff = _subPriority - another._subPriority;
                if (diff > 0) {
                    result = 1;
                } else if (diff < 0) {
                    result = -1;
                } else {
                    // Example: OVERLAY_VIEWPORT (0) against OVERLAY (2) gives 2 - 0 = 2, so the
                    // earlier constant compares greater; this result is not clamped to ±1.
                    result = another._contentType.ordinal() - _contentType.ordinal();
                }
            }
        }
        return result;
    }

    public ContentType getContentType() {
        return _contentType;
    }

    public LifecycleState getLifecycleState() {
        return _lifecycleState;
    }

    public int getSubPriority() {
        return _subPriority;
    }
    
    public String toString() {
    	return "content type:"+_contentType+", lifecycle state:"+_lifecycleState+", sub priority:"+_subPriority;
    }
}
