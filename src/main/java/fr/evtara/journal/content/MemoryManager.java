package fr.evtara.journal.content;

import android.text.format.DateUtils;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.content.delegates.IContentLifecycle.LifecycleState;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.folioview.controller.WindowLocation;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.DeviceUtils;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Used to calculate and ensure that content is loaded within the expected bounds of an individual
 * device's memory limits. The memory estimates of the loaded content are checked against a
 * fraction of the device's maximum memory. If an out of memory error is encountered, the loading
 * windows of WindowLocation are decreased and the reserved memory is invalidated.
 */
@Singleton
public class MemoryManager
{
    /**
     * The fraction of the device memory that should be dedicated to content.
     * NOTE: This percentage is not an exact max mem allocation guarantee.
     */
    private static final float DEFAULT_ALLOC_MEM_PERCENT = 0.4F;

    /**
     * The max device memory in bytes
     */
    private final int _maxDeviceMemory;

    /**
     * An absolute ceiling on the memory all content should be allowed to occupy
     */
    private final int _maxReservedMemory;

    /**
     * Keeps track of the approx amount of memory reserved for the loaded resources
     */
    private int _reservedMemory;

    /**
     * DeviceUtils
     */
    @Inject
    DeviceUtils _deviceUtils;

    /**
     * ThreadUtils
     */
    @Inject
    ThreadUtils _threadUtils;

    /**
     * Signal to invalidate the reserved memory
     */
    private final SignalFactory.SignalImpl<Void> _invalidateReservedMemorySignal;

    /**
     * Flag if a memory pass is currently in progress
     */
    private boolean _memoryUpdateActive;

    /**
     * Flag indicating whether the in-view content fits into memory
     */
    private boolean _inViewContentCanFit;

    /**
     * A list of content that has caused out of memory issues. This is cleared on window invalidated
     */
    private final Set<Object> _outOfMemoryContent;

    /**
     * Flag indicating that we had to update the load windows to decrease the amount
     * of loaded content at any one time.
     */
    private boolean _loadWindowsDecreased;

    /**
     * Runnable to invalidate the memory
     */
    private final Runnable _invalidateReservedMemoryRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // The signal carries Void, so the payload is always null.
            _invalidateReservedMemorySignal.dispatch(null);
        }
    };

    /****************************************************************************************
     * Constructor
     ****************************************************************************************/
    /**
     * Creates a new MemoryManager instance
     */
    @Inject
    public MemoryManager(SignalFactory signalFactory)
    {
        // Injection must run before _deviceUtils is read below. The inject adapter sets these
        // fields only after the constructor returns.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _invalidateReservedMemorySignal = signalFactory.createSignal();
        _memoryUpdateActive = false;
        _loadWindowsDecreased = false;
        _reservedMemory = 0;
        _outOfMemoryContent = new HashSet<Object>();

        // Scales the DeviceUtils value by 1024*1024 to get bytes. For example, 256 gives
        // 268,435,456.
        _maxDeviceMemory = _deviceUtils.getMaxMemory() * 1024*1024;
        // For example, 268,435,456 * 0.4 truncates to 107,374,182 bytes allowed for content.
        _maxReservedMemory = (int)(_maxDeviceMemory * DEFAULT_ALLOC_MEM_PERCENT);
        _inViewContentCanFit = true;
    }

    /**
     * @return the Signal that gets dispatched to reset memory
     */
    public Signal<Void> getInvalidateReservedMemorySignal()
    {
        return _invalidateReservedMemorySignal;
    }

    /**
     * Starts a new memory pass, resetting the reserved memory estimate.
     */
    synchronized public void startMemoryPass()
    {
        // Passes cannot nest; each startMemoryPass must be matched by an endMemoryPass.
        if (_memoryUpdateActive)
        {
            throw new IllegalStateException("Cannot start a memory pass until the previous pass completes");
        }

        DpsLog.d(DpsLogCategory.MEMORY, "### Beginning memory update pass ###");

        // Each pass counts from zero, so all loaded content has to be added again during the pass.
        _reservedMemory = 0;
        _inViewContentCanFit = true;
        _memoryUpdateActive = true;
    }

    /**
     * Adds the memory estimate of the specified content to the reserved memory.
     * @param content the content to add
     * @param windowLocation the content location
     * @param lifecycleState the lifecycle state
     * @return true if the reserved memory is still within the allowed maximum, false if not
     */
    public boolean addContent(IContent content, WindowLocation windowLocation, LifecycleState lifecycleState)
    {
        boolean result = true;

        // Once IN_VIEW content has overflowed in this pass, only further IN_VIEW content may be
        // added; anything else throws. The flag resets at the next startMemoryPass.
        if (!_inViewContentCanFit && lifecycleState != LifecycleState.IN_VIEW)
        {
            throw new IllegalStateException("We should not be adding additional content when the IN_VIEW content could not fit");
        }

        int memoryAfterContent = content.getMemoryEstimate(lifecycleState);
        // The estimate is counted even when it exceeds the limit, and a false result does not undo
        // it. Dropping the content requires a matching removeContent.
        _reservedMemory += memoryAfterContent;

        DpsLog.v(DpsLogCategory.MEMORY, "Estimate %d/%d - %s:%s %s - Added %d",
                 _reservedMemory, _maxReservedMemory, windowLocation, lifecycleState,
                 content.getClass().getSimpleName(), memoryAfterContent);

        // Strictly greater, so reaching the maximum exactly still fits.
        if (_reservedMemory > _maxReservedMemory)
        {
            // Only an IN_VIEW overflow blocks later additions; other overflows just return false.
            if (lifecycleState == LifecycleState.IN_VIEW)
            {
                _inViewContentCanFit = false;
            }
            result = false;
        }

        return result;
    }

    /**
     * Reduces the reserved memory by the memory estimate of the content for the given lifecycle
     * state. Must be balanced with addContent() calls.
     * @param content the content that is being removed
     * @param windowLocation the window location
     * @param lifecycleState the new lifecycle state
     */
    public void removeContent(IContent content, WindowLocation windowLocation, LifecycleState lifecycleState) {
        // The estimate for the given state must equal the amount that was added, or the total
        // drifts.
        int reduceAmount = content.getMemoryEstimate(lifecycleState);
        _reservedMemory -= reduceAmount;
        DpsLog.v(DpsLogCategory.MEMORY, "Estimate %d/%d - %s:%s %s - Removed %d",
                 _reservedMemory, _maxReservedMemory, windowLocation, lifecycleState,
                 content.getClass().getSimpleName(), reduceAmount);
    }

    /**
     * Ends the current memory update pass
     */
    synchronized public void endMemoryPass()
    {
        if (!_memoryUpdateActive)
        {
            throw new IllegalStateException("Cannot end memory pass. Memory pass was not started.");
        }

        DpsLog.d(DpsLogCategory.MEMORY, "### Completed memory update pass ### Estimate %d/%d",
                _reservedMemory, _maxReservedMemory);

        _memoryUpdateActive = false;
    }

    /**
     * Returns whether a memory pass is currently in progress
     * @return true if a memory pass is active
     */
    synchronized public boolean isMemoryPassActive()
    {
        return _memoryUpdateActive;
    }

    /**
     * Called when content encounters an out of memory error. The first time, the load windows
     * outside of IN_VIEW are decreased and the reserved memory is invalidated. Afterwards, IN_VIEW
     * content gets a retry three seconds later, other content is ignored. Each content is only
     * handled once until the windows are invalidated.
     * @param content the object that triggered the out of memory condition
     * @param lifecycleState the content's lifecycle state
     */
    synchronized public void onOutOfMemory(Object content, LifecycleState lifecycleState)
    {
        // Duplicates are detected through the object's equals/hashCode. A repeat is ignored until
        // onLifecycleWindowsInvalidated clears the set.
        if (_outOfMemoryContent.contains(content))
        {
            DpsLog.d(DpsLogCategory.MEMORY, "OutOfMemory encountered on %s %s. Ignoring because " +
                    "we already receive an out of memory for this content.", lifecycleState, content);
        }
        else
        {

            _outOfMemoryContent.add(content);

            // The first out of memory error since the last invalidation shrinks every window
            // except IN_VIEW to OUTSIDE. Later ones do not shrink them further.
            if (!_loadWindowsDecreased)
            {
                _loadWindowsDecreased = true;
                DpsLog.w(DpsLogCategory.MEMORY, "OutOfMemory error encountered on %s %s. Decreasing the loading windows.",
                         lifecycleState, content);
                // Lower the load windows accross all windows.
                for (WindowLocation location : WindowLocation.values()) {
                    if (location != WindowLocation.IN_VIEW)
                        location.setLifecycleState(LifecycleState.OUTSIDE);
                }
                // Posting to the UI thread, rather than dispatching inline, runs the signal
                // handlers outside this synchronized block.
                _threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, 0, true);
            }
            else
            {
                // Try again
                if (lifecycleState == LifecycleState.IN_VIEW)
                {
                    DpsLog.w(DpsLogCategory.MEMORY, "OutOfMemory error encountered on %s %s. Retrying load in %d milliseconds.",
                             lifecycleState, content.getClass().getSimpleName(), 3 * DateUtils.SECOND_IN_MILLIS);

                    // Retries after 3 * 1000 = 3000 ms by invalidating the reserved memory again.
                    _threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, 3 * DateUtils.SECOND_IN_MILLIS, true);
                }
                else
                {
                    // Non-IN_VIEW failures after the windows were decreased are only recorded.
                    DpsLog.d(DpsLogCategory.MEMORY, "OutOfMemory encountered on %s %s. Ignoring because not IN_VIEW",
                             lifecycleState, content);
                }
            }
        }
    }

    /**
     * Called when the WindowLocation lifecycle state was invalidated
     */
    synchronized public void onLifecycleWindowsInvalidated()
    {
        // Reset the lifecycle windows
        for (WindowLocation windowLocation : WindowLocation.values())
        {
            // Restores the load windows. With _loadWindowsDecreased cleared below, the next out of
            // memory error can shrink them again.
            windowLocation.reset();
        }

        _loadWindowsDecreased = false;
        // Content that failed earlier can trigger out of memory handling again.
        _outOfMemoryContent.clear();
        _threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, 0, true);
    }

}
