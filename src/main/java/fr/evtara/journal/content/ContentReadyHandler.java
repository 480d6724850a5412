/*
 * Tracks whether every item in a fixed list of content has reached a target ready state, and tells
 * a listener, identified by a key, when the whole list becomes ready or stops being ready. Each
 * item is kept in either a pending set or a ready set. The constructor sorts the items into these
 * sets and subscribes to their ready-to-display signals. onDispatch re-sorts an item whenever it
 * signals, after moving the work onto the UI thread. updateContentShown turns the emptiness of the
 * pending set into show and hide calls, and makes a call only when that emptiness changes.
 * setEnabled(false) unsubscribes from every item and empties both sets, and setEnabled(true)
 * subscribes again and rebuilds them.
 */
package fr.evtara.journal.content;

import fr.evtara.journal.content.delegates.IContentLifecycle;
import fr.evtara.journal.content.overlays.IOverlayView;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

//ContentReadyHandler
//-------------------
//Helper for objects that need to be notified when all of a list of content is ready for display.
//
//- Manages the bookkeeping associated with a collection of content that must all be ready
//  before the view that contains it is shown.
//- Handles dispatches from objects implementing IContent, moving them onto the UI thread.

public class ContentReadyHandler implements Signal.Handler<IContent> {

    /**
     * Both calls carry the key passed to the constructor. Because of the _contentShown flag, show
     * and hide calls always alternate and never repeat.
     */
    public interface ContentReadyListener {
        void onShowContent(Object key);
        void onHideContent(Object key);
    }

    public ContentReadyHandler(Object key, List<IContent> contentList, ContentReadyListener listener,
            IContentLifecycle.ReadyState readyState, ThreadUtils threadUtils) {
        _threadUtils = threadUtils;
        _key = key;
        _listener = listener;
        _contentList = contentList;

        _readyState = readyState;
        // An item counts as ready when its state's ordinal is at least the target's, so states
        // declared later in the enum also count. For example, with a target at ordinal 2, an item
        // at ordinal 3 is ready and an item at ordinal 1 is pending.
        _readyStateOrdinal = readyState.ordinal();

        for (IContent contentView : contentList) {
            // Init ready/pending sets
            if (contentView.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
                _readyContent.add(contentView);
            } else {
                _pendingContent.add(contentView);
            }

            // Sign up for notifications from the content
            contentView.getLifecycleDelegate().addReadyToDisplayHandler(this);
        }

        // With an empty list, or with every item already ready, onShowContent fires before the
        // constructor returns, so the listener must accept calls during construction.
        updateContentShown();
    }

    // When enabled == false, unsubscribes from handlers and clears the content sets.
    public void setEnabled(boolean enabled) {
        // Passing the value already held does nothing, so repeated calls neither subscribe twice
        // nor clear the sets twice.
        if (_enabled != enabled) {
            _enabled = enabled;

            for (IContent contentView : _contentList) {
                if (_enabled) {

                    // Init ready/pending sets
                    if (contentView.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
                        _readyContent.add(contentView);
                        _pendingContent.remove(contentView);
                    } else {
                        _pendingContent.add(contentView);
                        _readyContent.remove(contentView);
                    }

                    // Sign up for notifications from the content
                    contentView.getLifecycleDelegate().addReadyToDisplayHandler(this);
                } else {
                    // Unsubscribe from handlers
                    contentView.getLifecycleDelegate().removeReadyToDisplayHandler(this);

                    // Clear content sets
                    _pendingContent.clear();
                    _readyContent.clear();
                }
            }

            // Disabling sends no notification and leaves _contentShown as it was. After
            // re-enabling, the listener is called only if the pending set's emptiness differs from
            // what it was last told.
            if (_enabled) {
                updateContentShown();
            }
        }
    }

    // Handler
    //---------------------------------------------------------------------------------------------

    @Override
    public void onDispatch(final IContent data) {
        // Signals from other threads are reposted, so the sets and the listener are touched only
        // on the main thread. The reposted call re-reads the item's state when it runs, not when
        // the signal was sent.
        if (!_threadUtils.isMainThread()) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDispatch(data);
                }
            });
        } else {
            // Signals that were queued to the UI thread before setEnabled(false) are dropped here.
            if (_enabled) {
                // The item's current state is read from its delegate rather than taken from the
                // signal, so a stale signal still sorts the item correctly.
                IContentLifecycle.ReadyState readyState = data.getLifecycleDelegate().getReadyState();

                if (readyState.ordinal() >= _readyStateOrdinal) {
                    _readyContent.add(data);
                    _pendingContent.remove(data);
                } else {
                    _pendingContent.add(data);
                    _readyContent.remove(data);
                }

                DpsLog.v(DpsLogCategory.FOLIO_VIEW,
                        "ContentReadyHandler.onDispatch(key=%s) readyState=%s/%s, pendingCount=%d, readyCount=%d, %s %s",
                        _key, readyState, _readyState, _pendingContent.size(), _readyContent.size(), data.getClass().getSimpleName(),
                        data instanceof IOverlayView ? ((IOverlayView)data).getData().id : null);

                updateContentShown();
            }
        }
    }

    //---------------------------------------------------------------------------------------------

    private void updateContentShown() {
        if (_pendingContent.isEmpty()) {
            if (!_contentShown) {
                _contentShown = true;
                _listener.onShowContent(_key);
            }
        } else {
            if (_contentShown) {
                _contentShown = false;
                _listener.onHideContent(_key);
            }
        }
    }

    //---------------------------------------------------------------------------------------------

    private final Object _key;

    /**
     * An item is in at most one of these sets at a time. Because they are sets, a repeated signal
     * for the same item changes nothing.
     */
    private final Set<IContent> _pendingContent = new HashSet<>();
    private final Set<IContent> _readyContent = new HashSet<>();

    private boolean _enabled = true;
    private boolean _contentShown = false;

    // ReadyState values
    private final IContentLifecycle.ReadyState _readyState;
    /**
     * The target ordinal is cached so each comparison is a single integer test.
     */
    private final int _readyStateOrdinal;


    private final ContentReadyListener _listener;
    private final List<IContent> _contentList;
    private final ThreadUtils _threadUtils;

}
