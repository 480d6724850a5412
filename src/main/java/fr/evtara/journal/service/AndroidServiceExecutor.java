package fr.evtara.journal.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

/**
 * Executor that runs tasks through a bound Android service.
 */
public final class AndroidServiceExecutor implements Executor
{
  /** Reference to service for connection on demand. */
  private AndroidService        _service;

  /** Awaiting handlers queue. */
  private BlockingQueue<Runnable> _queue;

  /** Currently running handlers tracking. */
  private Set<Runnable>         _runningTasks;

  /** Android context used to start service. */
  private Context               _context;

  /** Service connection used. */
  private ServiceConnection     _serviceConnection;

  /** Whether binding to the android service has already been started. */
  private boolean               _connecting;

  /**
   * Runs submitted tasks on its own executor; the outer executor forwards work here once the
   * service is bound.
   */
  public final static class AndroidService extends Service
  {

    /** Binder returned to clients of the service. */
    public class Binder extends android.os.Binder
    {
    }

    /** Executor currently used to process tasks. */
    private Executor _executor;
    private Binder   _binder;

    @Override
    public IBinder onBind(Intent intent)
    {
      return _binder;
    }

    /**
     * Processes given task. Does not unbind automatically since we may have
     * other requests on the way.
     * @param task task to run
     */
    public void execute(Runnable task)
    {
      _executor.execute(task);
    }

  }

  /** Executes the given command at some time in the future. */
  @Override
  public synchronized void execute(final Runnable command)
  {
    // Tasks that arrive before the service is bound wait in the queue. Only one bind is started,
    // however many tasks arrive.
    if (_service!= null) {
      // Service is already started
      _runningTasks.add(command);
      // Recorded as running before it is handed to the service.
      _service.execute(command);
    } else {
      // Service is not yet started queue
      _queue.add(command);
      if (!_connecting) {
        connectToAndroidService();
      }
    }
  }

  /**
   * Connecting is marked only after bindService succeeds. On failure this throws, the command
   * stays queued, and the next execute tries binding again.
   */
  private synchronized void connectToAndroidService() {
    if (_service == null) {
      Intent mServiceIntent = new Intent(_context, AndroidService.class);
      if (!_context.bindService(mServiceIntent, _serviceConnection, Context.BIND_AUTO_CREATE)) {
        throw new IllegalStateException("Unable to bind to background service!");
      }
      _connecting = true;
    }
  }

}
