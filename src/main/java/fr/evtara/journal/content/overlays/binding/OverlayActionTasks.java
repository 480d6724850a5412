/*
 * Turns a tree of overlay actions into Runnables. createTaskForAction is the entry point;
 * internalCreateTaskForAction dispatches on the action's runtime type and recurses into groups
 * with forGroup set. Children built for a group get a BlockingDelegate, so a child's run waits
 * until its target reports done or cancel. A cancel or interrupt becomes a CancellationException,
 * which unwinds to the enclosing group's run, where it is caught and stops that group's remaining
 * loops. OpenLinkActionTask and ParallelActionTask pull their dependencies from the application
 * graph in their constructors.
 */
package fr.evtara.journal.content.overlays.binding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.analytics.TrackerService;
import fr.evtara.journal.analytics.UrlDestination;
import fr.evtara.journal.content.overlays.IOverlayView;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.BaseOverlayAction;
import fr.evtara.journal.foliomodel.OnEventOverlayBinding;
import fr.evtara.journal.foliomodel.OpenLinkAction;
import fr.evtara.journal.foliomodel.OverlayAction;
import fr.evtara.journal.foliomodel.OverlayActionGroup;
import fr.evtara.journal.foliomodel.SleepOverlayAction;
import fr.evtara.journal.foliomodel.parser.OverlayType;
import fr.evtara.journal.folioview.controller.NavigationController;
import fr.evtara.journal.folioview.model.FolioViewModel;
import fr.evtara.journal.utils.ExternalIntentHandler;
import fr.evtara.journal.utils.FileUtils;
import fr.evtara.journal.utils.UriUtils;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;
import fr.evtara.journal.utils.concurrent.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

public class OverlayActionTasks {

    /**
     * The type checks run in order and the first match wins, so OverlayAction, tested last, only
     * catches types that none of the earlier branches matched. A null action matches nothing and
     * yields null, as does a group whose type is neither PARALLEL nor SEQUENCE.
     */
    private static Runnable internalCreateTaskForAction(BaseOverlayAction action,
                                                        IOverlayView sender, String overlayId,
                                                        OnEventOverlayBinding.Type event,
                                                        OverlayBindingActionService service,
                                                        boolean forGroup) {
        Runnable task = null;
        if (action instanceof OverlayActionGroup) {
            OverlayActionGroup group = (OverlayActionGroup) action;
            // The shortcut passes forGroup through unchanged, so a top-level single-child group
            // runs its child non-blocking on the caller's thread.
            if (group.type == OverlayActionGroup.Type.PARALLEL) {
                // A parallel group with a single child and a loop count of one gives that child's
                // own task directly, without going through the background executor.
                if (group.actions != null
                        && group.actions.size() == 1
                        && group.loopCount == 1) {
                    // Just run simple action.
                    return internalCreateTaskForAction(group.actions.get(0), sender, overlayId, event, service, forGroup);
                }
                task = new ParallelActionTask(group, sender, overlayId, event, service);
            } else if (group.type == OverlayActionGroup.Type.SEQUENCE) {
                task = new SequenceActionTask(group, sender, overlayId, event, service);
            }
        } else if (action instanceof SleepOverlayAction) {
            SleepOverlayAction sleep = (SleepOverlayAction) action;
            // A loopCount of zero or below counts as one pass. For example, timeInMs 500 with
            // loopCount 3 gives one 1500 ms sleep, and with loopCount -1 it gives 500 ms.
            int loop = sleep.loopCount > 0 ? sleep.loopCount : 1;
            task = new SleepActionTask(sleep.timeInMs * loop);
        } else if (action instanceof OpenLinkAction) {
            task = new OpenLinkActionTask((OpenLinkAction) action, overlayId);
        } else if (action instanceof OverlayAction) {
            task = new SimpleActionTask((OverlayAction) action, sender, event, service, forGroup);
        }
        if (task == null) {
            DpsLog.d(DpsLogCategory.OVERLAYS, "Asked to create unsupported action %s",
                    action != null ? action.getClass().getName() : "null");
        }

        return task;
    }

    /**
     * forGroup is false here, so a lone simple action returns right after asking its target to
     * execute, instead of waiting for completion.
     */
    public static Runnable createTaskForAction(BaseOverlayAction action,
                                               IOverlayView sender,
                                               String overlayId,
                                               OnEventOverlayBinding.Type event,
                                               OverlayBindingActionService service) {
        return internalCreateTaskForAction(action, sender, overlayId, event, service, false);
    }

    /**
     * Adds await and isCanceled to the target's callback, so a task can block after executeAction
     * and then learn how the action ended.
     */
    private interface ActionTaskDelegate extends IOverlayActionTarget.ExecutionDelegate {
        void await();
        boolean isCanceled();
    }

    /**
     * Used outside groups: await returns at once and isCanceled is always false, so done and
     * cancel calls from the target change nothing.
     */
    private static final class NonBlockingDelegate implements ActionTaskDelegate {
        @Override
        public void done() {
            // nop
        }

        @Override
        public void await() {
            // nop
        }

        @Override
        public boolean isCanceled() {
            return false;
        }
        @Override
        public void cancel() {
            // nop
        }
    }

    private static final class BlockingDelegate implements ActionTaskDelegate {
        /**
         * The count of 1 means the first done or cancel releases await; any later calls leave the
         * latch at zero.
         */
        private final CountDownLatch _flag = new CountDownLatch(1);
        private volatile boolean _canceled = false;
        @Override
        public void done() {
            _flag.countDown();
        }

        @Override
        public void await() {
            try {
                _flag.await();
            } catch (InterruptedException e) {
                // Turning the interrupt into a CancellationException makes the enclosing group's
                // loop stop, just like an explicit cancel.
                throw new CancellationException();
            }
        }

        @Override
        public void cancel() {
            // The flag is set before the countDown inside the lock that isCanceled also takes, so
            // a waiter released by cancel sees true.
            synchronized (this) {
                _canceled = true;
                _flag.countDown();
            }
        }

        @Override
        public synchronized boolean isCanceled() {
            return _canceled;
        }
    }

    private static class SimpleActionTask implements Runnable {
        private final OverlayAction _action;
        private final IOverlayView _sender;
        private final boolean _forGroup;
        private final OnEventOverlayBinding.Type _event;
        private final OverlayBindingActionService _bindingService;

        SimpleActionTask(OverlayAction action, IOverlayView sender,
                         OnEventOverlayBinding.Type event,
                         OverlayBindingActionService service,
                         boolean forGroup) {
            _bindingService = service;
            _action = action;
            _sender = sender;
            _forGroup = forGroup;
            _event = event;
        }

        @Override
        public void run() {
            // When no target is found the task returns normally and a sequence moves on to its
            // next child.
            final IOverlayActionTarget target = resolveTarget();
            if (target != null) {
                invokeActionOnTarget(target);
            }
        }

        private void invokeActionOnTarget(IOverlayActionTarget target) {
            // Inside a group, this waits until the target calls done or cancel. A target that
            // never calls either keeps this thread blocked.
            ActionTaskDelegate delegate = _forGroup ? new BlockingDelegate() : new NonBlockingDelegate();
            target.executeAction(_action, delegate, _event);
            delegate.await();

            // Rethrowing as CancellationException lets the group's run catch it and end the whole
            // group, not just this child.
            if (delegate.isCanceled()) {
                throw new CancellationException();
            }
        }

        private IOverlayActionTarget resolveTarget() {
            IOverlayActionTarget target = null;
            // With an article and a named target, only the overlay looked up by that id is used,
            // and a missing or non-target view gives null. The sender itself is used only when the
            // action has no target id or the sender has no article.
            if (_sender.getArticle() != null && _action.target != null) {
                View v = _bindingService.getOverlayById(_sender.getArticle(),
                        _action.target);
                if (v instanceof IOverlayActionTarget) {
                    target = (IOverlayActionTarget) v;
                }
            } else if (_sender instanceof IOverlayActionTarget) {
                target = (IOverlayActionTarget) _sender;
            }

            return target;

        }
    }

    private static class SleepActionTask implements Runnable {
        private int _timeInMs;

        SleepActionTask(int timeInMs) {
            _timeInMs = timeInMs;
        }

        @Override
        public void run() {
            try {
                // Blocks the running thread, so in a sequence it delays the next child by the full
                // computed time.
                Thread.sleep(_timeInMs);
            } catch (InterruptedException e) {
                // Stop task
                throw new CancellationException();
            }

        }
    }

    public static class OpenLinkActionTask implements Runnable {

        private final boolean _openInApp;
        private final boolean _requestConfirmation;
        private final Uri _uri;
        private final String _overlayId;
        @Inject NavigationController _navigationController;
        @Inject TrackerService _trackerService;
        @Inject ExternalIntentHandler _externalIntentHandler;
        @Inject FileUtils _fileUtils;
        @Inject FolioViewModel _folioViewModel;
        @Inject ThreadUtils _threadUtils;

        OpenLinkActionTask(OpenLinkAction action, String overlayId) {
            // Injection has to come first because _fileUtils and _folioViewModel are used just
            // below.
            MainApplication.getApplication().getApplicationGraph().inject(this);

            if (action.uri != null && action.uri.getScheme() == null) {
                File htmlResourcesDir = _fileUtils.appendPathToFile(_folioViewModel.getCurrentFolio().getRoot(), "HTMLResources");
                String path = action.uri.getPath();
                _uri = Uri.parse(path.replaceFirst("HTMLResources", "file://" + htmlResourcesDir.getAbsolutePath()));
            } else {
                _uri = action.uri;
            }
            _openInApp = action.openInApp;
            _requestConfirmation = action.requestConfirmation;
            _overlayId = overlayId;
        }

        @Override
        public void run() {
            // Posts the work to the UI thread and returns immediately, so a sequence does not wait
            // for navigation or for the dialog.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    String scheme = _uri.getScheme();
                    if(scheme == null) {
                        DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot activate link because uri scheme is null.");
                        return;
                    }

                    // Scheme matching ignores case. navto and goto go to dedicated navigation
                    // handlers, and every other scheme goes through openUri. All three branches
                    // record the overlay start.
                    if (scheme.equalsIgnoreCase("navto")) {
                        _trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
                        _navigationController.handleNavToUri(_uri);
                    } else if (scheme.equalsIgnoreCase("goto")) {
                        _trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
                        _navigationController.handleGoToUri(_uri);
                    } else {
                        _trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
                        // URL clicks are tracked only for http URIs, and always as in-device
                        // browser whatever _openInApp says.
                        if (UriUtils.isHttpUri(_uri)) {
                            _trackerService.trackURLClicks(_uri.toString(), UrlDestination.IN_DEVICE_BROWSER, _overlayId, OverlayType.HYPERLINK);
                        }
                        // A dialog appears only for a link that opens outside the app and asks for
                        // confirmation. Its cancel button has no listener, so pressing it only
                        // dismisses the dialog.
                        if (_openInApp || !_requestConfirmation) {
                            openUri();
                        } else {
                            Activity currentActivity = MainApplication.getCurrentActivity();
                            if (currentActivity != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                                builder.setTitle(R.string.alert_external_link_title);
                                builder.setMessage(R.string.alert_external_link_message);
                                builder.setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        openUri();
                                    }
                                });
                                builder.setNegativeButton(R.string.alert_cancel_button, null);
                                builder.create().show();
                            } else {
                                // Without a current activity the link is neither confirmed nor
                                // opened.
                                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show external link dialog because the currentActivity is null");
                            }
                        }

                    }
                }
            });
        }

        private void openUri() {
            // Both the direct path and the dialog's OK button end here, passing the same
            // _openInApp flag.
            _navigationController.handleUri(_uri, _openInApp);
        }
    }

    private static class SequenceActionTask implements Runnable {
        private final OverlayActionGroup _group;
        /**
         * Children are built once, with forGroup true; unsupported children come back null and are
         * dropped.
         */
        private final List<Runnable> _tasks = new ArrayList<Runnable>();

        SequenceActionTask(OverlayActionGroup group, IOverlayView sender, String overlayId,
                           OnEventOverlayBinding.Type eventToHandle,
                           OverlayBindingActionService service) {
            _group = group;
            for (BaseOverlayAction action : _group.actions) {
                Runnable r = internalCreateTaskForAction(action, sender, overlayId, eventToHandle, service, true);
                if (r != null) {
                    _tasks.add(r);
                }
            }
        }

        @Override
        public void run() {
            if (!_tasks.isEmpty()) {
                try {
                    // A negative loopCount repeats until a child throws CancellationException, and
                    // 0 runs nothing. For example, loopCount 2 with 3 children gives 6 child runs
                    // in order.
                    if (_group.loopCount < 0) {
                        while (true) {
                            runActions();
                        }
                    } else {
                        for (int i = _group.loopCount; i > 0; i--) {
                            runActions();
                        }
                    }
                } catch (CancellationException e) {
                    // Stop task
                }
            }
            // Logged after normal completion and after cancellation alike.
            DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with sequence action %s", _group.toString());

        }

        /**
         * Children run in list order on this thread, and with blocking delegates each one finishes
         * before the next starts.
         */
        private void runActions() throws CancellationException {
            for (Runnable t : _tasks) {
                t.run();
            }
        }
    }

    /**
     * Hands its children to the background executor. Children are built with forGroup set, so each
     * one blocks its own executor thread.
     */
    public static class ParallelActionTask implements Runnable {
        private final OverlayActionGroup _group;
        private final List<Runnable> _tasks = new ArrayList<>();

        @Inject BackgroundExecutor _backgroundExecutor;

        ParallelActionTask(OverlayActionGroup group, IOverlayView sender, String overlayId,
                           OnEventOverlayBinding.Type eventToHandle,
                           OverlayBindingActionService service) {
            MainApplication.getApplication().getApplicationGraph().inject(this);

            _group = group;
            for (BaseOverlayAction action : _group.actions) {
                Runnable r = internalCreateTaskForAction(action, sender, overlayId, eventToHandle, service, true);
                if (r != null) {
                    _tasks.add(r);
                }
            }
        }

        @Override
        public void run() {
            if (!_tasks.isEmpty()) {
                try {
                    // With a negative loopCount each pass waits for its children, so passes run
                    // one after another until cancellation. A loopCount of 0 submits nothing.
                    if (_group.loopCount < 0) {
                        while (true) {
                            runActions();
                        }
                    } else {
                        for (int i = _group.loopCount; i > 0; i--) {
                            runActions();
                        }
                    }
                } catch (CancellationException e) {
                    // Stop task
                }
            }
            // With a non-negative loopCount this is logged once everything is submitted, possibly
            // before any child has finished.
            DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with parallel action %s", _group.toString());

        }

        /**
         * With a non-negative loopCount, returns as soon as every child is submitted and does not
         * wait for them. loopCount 3 with 2 children queues 6 runs at once. With a negative
         * loopCount, waits for every child of the pass to finish before returning.
         */
        private void runActions() throws CancellationException {
                // The latch is sized to the child count, and each wrapper counts down in finally,
                // so a child that throws still releases the wait.
                final CountDownLatch finished = new CountDownLatch(_tasks.size());
                for (final Runnable t : _tasks) {
                    _backgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                t.run();
                            } finally {
                                finished.countDown();
                            }
                        }
                    });
                }
                if (_group.loopCount < 0) {
                    try {
                        finished.await();
                    } catch (InterruptedException e) {
                        // An interrupt here ends the loop in run, but children already submitted
                        // keep running on the executor.
                        throw new CancellationException();
                    }
                }

        }
    }
}
