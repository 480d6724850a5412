/*
 * Serialises folio downloads through a deque whose head is the one running download, and mirrors
 * its progress in a single status-bar notification with id 0. monitor watches state changes on
 * each download and puts an already active download at the front, pausing the previous head. When
 * a queued download becomes active, the state-change handler moves it to the front the same way.
 * When the head finishes, the done handler pops it and starts the next queued entry that can
 * start. Along the way, completion or a folio becoming viewable may auto-open it if that folio
 * started most recently, the library screen is showing and the operation id marks it as native.
 * Deque and activity fields are guarded by locking the deque; notification methods lock the
 * manager itself.
 */
package fr.evtara.journal.library.operation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import fr.evtara.journal.LibraryActivity;
import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.folioview.FolioActivity;
import fr.evtara.journal.image.BitmapFactory;
import fr.evtara.journal.library.FolioOpenController;
import fr.evtara.journal.library.model.Marketplace;
import fr.evtara.journal.library.preview.FolioPreviewProvider;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.PropertyChange;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.utils.NotificationHelper;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.util.ArrayDeque;
import java.util.List;

import javax.inject.Inject;

/**
 * Registers itself for activity lifecycle callbacks so _currentActivity tracks the resumed
 * activity, which tryOpenFolio checks before auto-opening.
 */
public class StackDownloadManager implements Application.ActivityLifecycleCallbacks, DownloadManager {

    /**
     * Injected by the application graph call at the top of the constructor, so these are set
     * before any handler can run.
     */
    @Inject
    BackgroundExecutor _executor;
    @Inject
    FolioOpenController _folioOpenController;
    @Inject
    NotificationHelper _notificationHelper;
    @Inject
    FolioPreviewProvider _folioPreviewProvider;
    @Inject
    BitmapFactory _bitmapFactory;

    @Inject
    SettingsService _settingsService;

    /**
     * Null until monitor sees an active download and creates it; the handlers then reuse this
     * builder for every download.
     */
    private Notification.Builder _notificationBuilder = null;
    /**
     * Last progress sent, in thousandths; -1 means nothing sent yet, so the next value always
     * differs.
     */
    private int _notificationProgress = -1;
    private Folio _notificationFolio = null;

    private final DpsLogCategory LOG_CAT = DpsLogCategory.DOWNLOAD;

    /**
     * Head is the running download; the rest wait in order. All reads and writes happen while
     * holding this deque's lock.
     */
    private ArrayDeque<BaseFolioDownload<?>> _downloadDeque = new ArrayDeque<BaseFolioDownload<?>>();

    /**
     * Owner of the download most recently put at the head. Cleared on activity pause or resume and
     * after an auto-open, so each start can trigger at most one auto-open.
     */
    private OperationOwner _mostRecentlyDownloaded = null;

    private Activity _currentActivity = null;

    /**
     * Fires for property changes on folios whose downloads have handlers attached; an "isViewable"
     * change lets a folio open before its download ends.
     */
    private final Signal.Handler<List<PropertyChange<Folio>>> _changeHandler = new Signal.Handler<List<PropertyChange<Folio>>>()
    {
        @Override
        public void onDispatch(List<PropertyChange<Folio>> changes)
        {
            for (PropertyChange<Folio> change : changes)
            {
                if (change.getPropertyName().equals("isViewable"))
                {
                    Folio folio = change.getChangedObject();
                    DpsLog.d(LOG_CAT, "folio %s is VIEWABLE. try to auto open it", folio );
                    tryOpenFolio(folio);
                }
            }
        }
    };

    /**
     * Runs when a download ends in any state: it updates the notification or the broadcast,
     * advances the queue and may auto-open the folio.
     */
    private final Signal.Handler<Operation<FolioDownloadProgress>> _doneHandler = new Signal.Handler<Operation<FolioDownloadProgress>>() {
        @SuppressLint("NewApi")
        @Override
        public void onDispatch(Operation<FolioDownloadProgress> op)
        {
            OperationState state = op.getState();
            Throwable throwable = op.getThrowable();
            String folioName = ((BaseFolioDownload<?>)op).getFolioName();

            // Completed download: unless the marketplace uses the broadcast instead, turn the
            // ongoing notification into a tappable "downloaded" one.
            if(op.getState().equals(OperationState.COMPLETED)) {

                Folio folio = (Folio)op.getOwner();
                if (!_settingsService.getMarketplace().equals(Marketplace.SAMSUNG)) {

                    Intent intent = new Intent(_context,FolioActivity.class);

                    // With CLEAR_TOP, an existing FolioActivity in the task is reused and the
                    // activities above it are closed, instead of stacking a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("folioId", folio.getId());

                    _notificationBuilder.setSmallIcon(R.drawable.notificationicondone);
                    _notificationBuilder.setContentText(_resources.getString(R.string.noti_downloaded));
                    // A zero maximum with indeterminate false removes the progress bar.
                    _notificationBuilder.setProgress(0, 0, false);
                    _notificationBuilder.setContentInfo(null);
                    _notificationBuilder.setOngoing(false);
                    _notificationBuilder.setTicker(_resources.getString(R.string.noti_downloaded));
                    _notificationBuilder.setContentIntent(PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                    _notificationBuilder.setAutoCancel(true);

                    // Notification.Builder.build() exists only from API 16; older devices use
                    // getNotification.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        _notificationHelper.managerNotify(0, _notificationBuilder.build());
                    } else {
                        _notificationHelper.managerNotify(0,  _notificationBuilder.getNotification());
                    }
                }

                // 1000 thousandths is full progress, which the broadcast sends as 100.0.
                sendSamsungBroadcast((BaseFolioDownload<?>)op, 1000);

            } else {
                // Any other end state drops the notification and reports the last progress that
                // was sent.
                _notificationHelper.managerCancel(0);
                sendSamsungBroadcast((BaseFolioDownload<?>)op, _notificationProgress);
            }

            if(throwable == null)
                DpsLog.d(LOG_CAT, "[FolioDownload - %9s] Folio=[%s]", state, folioName);
            else
                DpsLog.d(LOG_CAT, throwable, "[FolioDownload - %9s] Folio=[%s]", state, folioName);

            // The queue only advances when the finished operation is the current head.
            synchronized (_downloadDeque)
            {
                if(op.equals(_downloadDeque.peek()))
                {
                    BaseFolioDownload<?> download = _downloadDeque.poll();
                    removeSignalHandlers(download);

                    // Starts the next head; each entry that refuses to start is polled off. With
                    // [cancelled A, paused B], A fails and is removed, then B resumes and the loop
                    // exits. An empty deque gives internalStart(null) false, then poll returns
                    // null and the loop breaks.
                    while(!internalStart(_downloadDeque.peek()))
                    {
                        // if an operation couldn't be started, we remove it from the deque
                        if(_downloadDeque.poll() == null)
                        {
                            break;
                        }
                    }
                }
            }

            // Auto-open is attempted only after the queue has moved on.
            if(state.equals(OperationState.COMPLETED))
            {
                Folio folio = (Folio)op.getOwner();
                DpsLog.d(LOG_CAT, "folio %s download is COMPLETED. try to auto open it", folio );
                tryOpenFolio(folio);
            }
        }
    };

    /**
     * Converts byte counts to thousandths and refreshes the notification only when that value
     * changes.
     */
    private final Signal.Handler<Operation<FolioDownloadProgress>> _progressHandler = new Signal.Handler<Operation<FolioDownloadProgress>>()
    {
        // One counter shared by every download this handler is attached to.
        private int _lastProgress = -1;

        @Override
        public void onDispatch(Operation<FolioDownloadProgress> op)
        {
            FolioDownloadProgress progressObj = op.getProgress();
            // Thousandths of the total: 2,500,000 of 10,000,000 bytes gives 250.
            int progress = (int)(1000.0 * progressObj.getBytesDownloaded() / progressObj.getTotalBytes());

            if(progress != _lastProgress)
            {
                _lastProgress = progress;
                Folio folio = (Folio)op.getOwner();

                // Once the folio is viewable, the notification text changes and tapping it opens
                // the folio; otherwise it shows plain downloading state.
                if ((folio != null) && folio.isViewable()) {

                    Intent intent = new Intent(_context, FolioActivity.class);

                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("folioId", folio.getId());

                    _notificationBuilder.setTicker(_resources.getString(R.string.noti_folioviewable));
                    _notificationBuilder.setContentText(_resources.getString(R.string.noti_folioviewable));
                    _notificationBuilder.setContentIntent(PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                } else {
                    _notificationBuilder.setContentTitle(folio.getMagazineTitle() + " " + folio.getFolioNumber());
                    _notificationBuilder.setContentText(_resources.getString(R.string.noti_downloading));
                    _notificationBuilder.setOngoing(true);
                    _notificationBuilder.setContentInfo(null);
                    _notificationBuilder.setTicker(null);
                    _notificationBuilder.setContentIntent(null);
                    _notificationBuilder.setSmallIcon(R.drawable.notificationicon);

                }

                // Integer division turns thousandths into whole percent: 257 becomes "25%".
                _notificationBuilder.setContentInfo((progress / 10) + "%");

                // The bar stays indeterminate while the progress state comes before DOWNLOADING in
                // its enum.
                sendNotification((Folio) op.getOwner(), progress, progressObj.getState().ordinal() < FolioDownloadProgress.State.DOWNLOADING.ordinal());
            }
        }

    };

    /**
     * Watches state changes on every monitored download. It detaches itself once the download is
     * done, reorders the queue when a download is started out of turn, and drops the notification
     * when the shown folio is paused.
     */
    private final Signal.Handler<Operation<FolioDownloadProgress>> _stateChangeHandler = new Signal.Handler<Operation<FolioDownloadProgress>>()
    {
        @Override
        public void onDispatch(Operation<FolioDownloadProgress> op)
        {
            if(op.isDone())
            {
                // The done handler handles the queue; this one only needs to stop listening.
                op.getStateChangeSignal().remove(this);
            }
            else
            {
                OperationState state = op.getState();
                String folioName = ((BaseFolioDownload<?>)op).getFolioName();

                if(op.isActive())
                {
                    synchronized (_downloadDeque)
                    {
                        BaseFolioDownload<?> top = _downloadDeque.peek();
                        // An active operation that is not the head was started explicitly, so it
                        // takes over the head.
                        if(op.equals(_downloadDeque.peek()))
                        {
                            DpsLog.d(LOG_CAT, "[FolioDownload - %9s] Folio=[%s]", state, folioName);
                        }
                        else
                        {
                            DpsLog.d(LOG_CAT, "[FolioDownload - %9s] Folio=[%s] explicit", state, folioName);

                            // Pauses the old head and detaches its progress, done and change
                            // handlers, leaving it queued behind the new head.
                            internalPause(top);

                            // Removing before addFirst keeps the operation in the deque only once.
                            if(_downloadDeque.contains(op))
                                _downloadDeque.remove(op);
                            _downloadDeque.addFirst((BaseFolioDownload<?>)op);

                            addSignalHandlers((BaseFolioDownload<?>)op);

                            _mostRecentlyDownloaded = op.getOwner();
                        }
                    }
                }
                else
                {
                    if(op.isPaused())
                    {
                        DpsLog.d(LOG_CAT, "[FolioDownload - %9s] Folio=[%s]", state, folioName);
                        // Reference comparison: only a pause of the folio the notification
                        // currently shows clears it.
                        if ( _notificationFolio == op.getOwner()) {
                            _notificationHelper.managerCancel(0);
                            sendSamsungBroadcast((BaseFolioDownload<?>)op, _notificationProgress);
                        }
                    }
                }
            }
        }
    };

    private Resources _resources;
    private Context _context;

    @Inject
    public StackDownloadManager(Context context)
    {
        ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);
        ((MainApplication)context.getApplicationContext()).registerActivityLifecycleCallbacks(this);

        // Takes whatever activity is current now, since the resume callback would only fire on the
        // next resume.
        _currentActivity = MainApplication.getCurrentActivity();
        _resources = context.getResources();
        _context = context;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // While no activity is resumed, tryOpenFolio cannot pass its LibraryActivity check, and
        // clearing the recent owner blocks auto-opening after returning.
        synchronized (_downloadDeque)
        {
            _currentActivity = null;
            _mostRecentlyDownloaded = null;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (_downloadDeque)
        {
            _currentActivity = activity;
            _mostRecentlyDownloaded = null;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    /**
     * Opens the folio only if it is the most recent head owner, the library is in front, the
     * controller allows auto-open and its current operation has a native id. Clearing the owner
     * first makes this fire once per start.
     */
    private void tryOpenFolio(Folio folio)
    {
        if( folio.equals(_mostRecentlyDownloaded) //folio is the recently started one
                && (_currentActivity instanceof LibraryActivity) // current activity is the library
                && _folioOpenController.canAutoOpenFolio(folio)
                && isOperationStartedFromNative(folio.getCurrentStateChangingOperation())) // we are allowed to auto open it
        {
            _mostRecentlyDownloaded = null;

            _folioOpenController.openFolio(folio);
        }
    }


    /**
     * Only operations whose id starts with "Native-" count; a null operation or id gives false.
     */
    private boolean isOperationStartedFromNative(Operation<?> op)
    {
        return op != null
            && op.getId() != null
            && op.getId().startsWith("Native-");
    }

    /**
     * Null-safe. Returns the download's pause() result and leaves the state-change handler
     * attached, so a later reactivation is still seen.
     */
    private boolean internalPause(BaseFolioDownload<?> download)
    {
        boolean ret = false;
        if(download != null)
        {
            download.trackPausedByAnotherDownload();
            removeSignalHandlers(download);
            ret = download.pause();
        }

        return ret;
    }

    /**
     * Handlers are attached before resume or start so no early event is missed. A paused download
     * resumes, a cancelled one is refused, and any other starts on the shared executor. A double
     * start is logged and treated as failure. On failure the handlers come off again, so a skipped
     * entry keeps no listeners.
     */
    private boolean internalStart(BaseFolioDownload<?> download)
    {
        boolean ret = false;
        if(download != null)
        {
            addSignalHandlers(download);

            if(download.isPaused())
            {
                ret = download.resume();
            }
            else if(download.isCancelled())
            {
                ret = false;
            }
            else
            {
                try {
                    download.start(_executor);
                    ret = true;
                } catch (Operation.DoubleStartException e) {
                    DpsLog.w(LOG_CAT, e, "Unexpected double start");
                }
            }

            if(!ret)
            {
                removeSignalHandlers(download);
            }
        }

        return ret;
    }

    /**
     * The change handler goes on the owning folio, so owners must be Folio instances;
     * removeSignalHandlers undoes exactly these three.
     */
    private void addSignalHandlers(BaseFolioDownload<?> download)
    {
        download.getWorkDoneSignal().add(_doneHandler);
        download.getProgressSignal().add(_progressHandler);
        ((Folio)download.getOwner()).getChangedSignal().add(_changeHandler);
    }

    private void removeSignalHandlers(BaseFolioDownload<?> download)
    {
        download.getWorkDoneSignal().remove(_doneHandler);
        download.getProgressSignal().remove(_progressHandler);
        ((Folio)download.getOwner()).getChangedSignal().remove(_changeHandler);
    }

    /**
     * Done downloads are ignored. Others always get the state-change handler, and an already
     * active one becomes the new head at once.
     */
    @Override
    public void monitor(final BaseFolioDownload<?> download)
    {
        if(!download.isDone())
        {
            DpsLog.d(LOG_CAT, "[FolioDownload - %9s] start to monitor Folio=[%s]", download.getState(), download.getFolioName() );

            download.getStateChangeSignal().add(_stateChangeHandler);

            if(download.isActive())
            {
                synchronized (_downloadDeque)
                {
                    internalPause(_downloadDeque.peek());
                    // Reset to -1 so the first progress value for this download is never skipped
                    // as unchanged.
                    _notificationProgress = -1;
                    Folio folio = download.getFolio();
                    _notificationFolio = folio;
                    // A fresh builder per monitored active download keeps texts and intents from
                    // the previous folio out.
                    _notificationBuilder = _notificationHelper.getNewBuilder();

                    _notificationBuilder.setContentTitle(folio.getMagazineTitle() + " " + folio.getFolioNumber());
                    _notificationBuilder.setContentText(_resources.getString(R.string.noti_downloading));
                    _notificationBuilder.setOngoing(true);
                    _notificationBuilder.setContentInfo(null);
                    _notificationBuilder.setTicker(null);
                    _notificationBuilder.setContentIntent(null);
                    _notificationBuilder.setSmallIcon(R.drawable.notificationicon);



                    // Same thousandths formula as the progress handler.
                    sendNotification(folio, (int)(1000.0*download.getProgress().getBytesDownloaded()/download.getProgress().getTotalBytes()),
                                 download.getProgress().getState().ordinal() < FolioDownloadProgress.State.DOWNLOADING.ordinal());

                    _downloadDeque.addFirst(download);
                    addSignalHandlers(download);

                    _mostRecentlyDownloaded = download.getOwner();
                }
            }
        }
    }

    /**
     * Cancels the notification only when it is showing this exact folio instance.
     */
    @Override
    public void informOfArchive(Folio folio)
    {
        if (folio == _notificationFolio) {
            _notificationHelper.managerCancel(0);
        }
    }

    /**
     * Removes from the tail until first and last are the same entry or the deque is empty: [A, B,
     * C] loses C then B, leaving A. Removed downloads lose their handlers but are not paused or
     * cancelled.
     */
    @Override
    public void clearDownloadQueueExceptTop()
    {
        synchronized (_downloadDeque)
        {
            while ((_downloadDeque.peekFirst() != null) && (_downloadDeque.peekFirst()!=_downloadDeque.peekLast()))
            {
                removeSignalHandlers(_downloadDeque.removeLast());
                }
        }
    }

    /**
     * Skips the update when progress is unchanged. A different folio first retitles the
     * notification.
     */
    @SuppressLint("NewApi")
    private synchronized void sendNotification(Folio folio, int progress, boolean indeterminate)
    {
        if (progress != _notificationProgress) {
            if(_notificationFolio != folio) {
                _notificationFolio = folio;
                _notificationBuilder.setContentTitle(folio.getMagazineTitle() +" "+ folio.getFolioNumber());
            }
            if (!_settingsService.getMarketplace().equals(Marketplace.SAMSUNG)) {
                _notificationProgress = progress;
                // The stored value stays unclamped; only the displayed value is bounded to
                // 0..1000.
                progress = Math.min(1000, Math.max(0, progress));

                _notificationBuilder.setProgress(1000, progress, indeterminate);

                _notificationBuilder.setLargeIcon(android.graphics.BitmapFactory.decodeResource(_resources,R.drawable.icon));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    _notificationHelper.managerNotify(0, _notificationBuilder.build());
                } else {
                    _notificationHelper.managerNotify(0,  _notificationBuilder.getNotification());
                }
            }
            // The broadcast helper returns without sending when the folio has no current operation
            // or the marketplace is a different one.
            sendSamsungBroadcast((BaseFolioDownload<?>)_notificationFolio.getCurrentStateChangingOperation(),progress);
        }
    }

    /**
     * Broadcasts progress only for the one marketplace it checks; otherwise it does nothing.
     * Dividing thousandths by 10.0 gives a decimal percent: 257 becomes 25.7 and 1000 becomes
     * 100.0.
     */
    private synchronized void sendSamsungBroadcast (BaseFolioDownload<?> op, int progress)
    {

        if ( (op != null) && _settingsService.getMarketplace().equals(Marketplace.SAMSUNG)) {

            Folio folio = op.getFolio();
            Intent sendIntent = new Intent("com.sec.app.magazine.DOWNLOAD_PROGRESS");
            sendIntent.putExtra("productId", folio.getProductId());
            sendIntent.putExtra("state", op.getState().toString());
            sendIntent.putExtra("progress", progress/10.0);
            MainApplication.getAppContext().sendBroadcast(sendIntent);
        }
    }


}
