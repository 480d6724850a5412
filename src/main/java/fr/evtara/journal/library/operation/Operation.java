package fr.evtara.journal.library.operation;

import com.j256.ormlite.field.DatabaseField;

import fr.evtara.journal.ViewerExceptionCode;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.library.operation.exceptions.OperationException;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.Section;
import fr.evtara.journal.persistence.PostConstruct;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;
import fr.evtara.journal.utils.ModificationKey;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Class representing a single unit of work that can be started, paused,
 * resumed, suspended and cancelled. Subclasses do the actual work in doWork.
 */
public class Operation<T> implements PostConstruct, Runnable {
	@Inject
	BackgroundExecutor _executor;
	@Inject
	OperationManager _operationManager;
	/**
	 * The owner of this Operation
	 */
	protected OperationOwner _owner;
	private SignalFactory.SignalImpl<Operation<T>> _progressSignal;
	private SignalFactory.SignalImpl<Operation<T>> _removedSignal;

	@Inject
	SignalFactory _signalFactory;

	/**
	 * Emits a signal when the state changes.
	 */
	private SignalFactory.SignalImpl<Operation<T>> _stateChangeSignal;

	/**
	 * If it is completed, it emits signal.
	 */
	private SignalFactory.SignalImpl<Operation<T>> _workDoneSignal;

	/**
	 * The latch used to ensure complete and thread locking on start up.
	 */
	private CountDownLatch _latch = new CountDownLatch(1);

	/**
	 * Set by start and run, and cleared by triggerCompletion. That makes one completion per start
	 * and lets resume() restart a finished operation.
	 */
	protected AtomicBoolean _started = new AtomicBoolean(false);
	private boolean _hasPostConstructed = false;

	/**
	 * The ID of this Operation
	 */
	@DatabaseField(id = true, columnName = "id")
	private String _id = null;
	/**
	 * Object used for synchronizing operations that change the state of the
	 * Operation.
	 */
	private Object _stateLock = new Object();
	/**
	 * The current state of the Operation <Operation State>
	 */
	@DatabaseField(columnName = "state")
	private OperationState _state = OperationState.INITIALIZED;
	/**
	 * The throwable that caused the operation to fail if there was one.
	 */
	private Throwable _throwable = null;
	/**
	 * The progress or null if it hasn't been determined.
	 */
	protected T _progress = null;

	/**
	 * Is this Operation cancelable <Operation Options>
	 */
	@DatabaseField(columnName = "isCancelable")
	protected boolean _isCancelable = false;
	/**
	 * Is this Operation pausable <Operation Options>
	 */
	@DatabaseField(columnName = "isPausable")
	protected boolean _isPausable = false;
	/**
	 * Is this Operation's progress determinate <Operation Options>
	 */
	@DatabaseField(columnName = "isDeterminate")
	protected boolean _isDeterminate = false;
	/**
	 * Should this Operation be the last operation attempted if it fails
	 * <Operation Options>
	 */
	@DatabaseField(columnName = "isFailureTerminal")
	protected boolean _isFailureTerminal = true;

	protected ModificationKey _key = null;

	/**
	 * Lock objects to synchronize changes to members.
	 */
	protected final Object _idLock = new Object();

	protected final Object _throwableLock = new Object();
	protected final Object _progressLock = new Object();
	protected final Object _isFailureTerminalLock = new Object();

	@DatabaseField(columnName = "isStateChanging")
	private boolean _isStateChanging;

	/**
	 * Each DAO is tried in a fixed order and the first match wins. The method returns null when
	 * nothing matches or when the owner is neither a Folio nor a Section. Only the Folio and
	 * Section cases log a warning.
	 */
	public static Operation<?> getOperationById(OperationOwner owner,
			String operationID) throws SQLException {
		Operation<?> op = null;
		if (owner instanceof Folio) {
			op = (Operation<?>) FolioDownload.getDao()
					.queryForId(operationID);
			if (op != null)
				return op;

			op = (Operation<?>) FolioUpdate.getDao()
					.queryForId(operationID);
			if (op != null)
				return op;

			op = (Operation<?>) FolioArchive.getDao().queryForId(operationID);
			if (op != null)
				return op;

			DpsLog.w(DpsLogCategory.DATABASE,
					"Unable to load Operation associated with Folio [%s]",
					operationID);
		} else if (owner instanceof Section) {
			op = (Operation<?>) SectionDownload.getDao()
					.queryForId(operationID);
			if (op != null)
				return op;

			op = (Operation<?>) SectionUpdate.getDao().queryForId(operationID);
			if (op != null)
				return op;

			DpsLog.w(DpsLogCategory.DATABASE,
					"Unable to load Operation associated with Section [%s]",
					operationID);
		}
		return null;
	}

	public Operation() {
	}

	protected Operation(boolean isStateChanging) {
		_isStateChanging = isStateChanging;
	}

	/**
	 * Subclasses call this first from their own postConstruct.
	 */
	@Override
	public void postConstruct() {
		_hasPostConstructed = true;
		// If there is an orphaned active operation, pause the operation so that
		// it may be resumed latter.
		if (isActive()) {
			// A state loaded as ACTIVE has no thread running it, so it is parked as PAUSED. This
			// assigns the field directly because the state signal is not created yet.
			_state = OperationState.PAUSED;
		}
		_workDoneSignal = _signalFactory.createSignal();
		_removedSignal = _signalFactory.createSignal();
		_progressSignal = _signalFactory.createSignal();
		_stateChangeSignal = _signalFactory.createSignal();
		// Registered only after the signals exist, so the manager can subscribe to them.
		_operationManager.registerOperation(this);
	}

	@Override
	public boolean shouldPostConstruct() {
		return !_hasPostConstructed;
	}

	/**
	 * Set the Operation owner and register this Operation with it.
	 * 
	 * @param owner
	 */
	public void setOwner(OperationOwner owner) {
		if (owner != null) {
			_owner = owner;
			_owner.registerOperation(this);
		}
	}

	public void start(Executor executor) throws DoubleStartException {
		// getAndSet checks and marks in one atomic step, so two concurrent callers cannot both
		// submit this operation.
		if (_started.getAndSet(true)) {
			throw new DoubleStartException(
					"An Operation can't be started more than once");
		}
		executor.execute(this);
	}

	@Override
	public void run() {
		Thread currentThread = Thread.currentThread();
		String previousThreadName = currentThread.getName();
		currentThread.setName(getClass().getSimpleName() + "@"
				+ Integer.toHexString(this.hashCode()));
		// Also set here so the operation counts as started when an executor runs it directly,
		// without start().
		_started.set(true);
		// Switch from initialized to active; if the state was something else,
		// check whether the operation was interrupted.
		try {
			// resume() sets ACTIVE before restarting, so this swap fails then.
			// checkForInterruption returns at once for ACTIVE and blocks while PAUSED.
			if (!compareAndSetState(OperationState.INITIALIZED,
					OperationState.ACTIVE)) {
				// If the state was active before, then interrupt state may have
				// been set, so make sure to call wait in case if it was.
				checkForInterruption();
			}
			doWork();
			// If the completed state isn't set then check if the operation was
			// interrupted and then check again if it wasn't interrupted.
			if (!compareAndSetState(OperationState.ACTIVE,
					OperationState.COMPLETED)) {
				// Reached when the state changed during doWork. If it was paused, this blocks
				// until a resume, after which the second swap can succeed.
				checkForInterruption();
				compareAndSetState(OperationState.ACTIVE,
						OperationState.COMPLETED);
			}
		} catch (SuspensionException se) {
			// SuspensionException and PausedException both extend CancellationException, so this
			// catch must stay before the next one. A PausedException falls to the CANCELLED
			// branch.
			setState(OperationState.SUSPENDED);
		} catch (CancellationException ce) {
			setState(OperationState.CANCELLED);
		} catch (Throwable e) {
			DpsLog.e(DpsLogCategory.OPERATIONS, e);
			synchronized (_throwableLock) {
				// Stored before FAILED is set so state-change listeners can read it.
				_throwable = e;
			}
			setState(OperationState.FAILED);
			if (isFailureTerminal()) {
				// If the failure is terminal, ensure that the subclass's
				// cleanup method is called.
				cleanUp();
			}
		}
		// Whatever the outcome was, trigger completion.
		try {
			// This runs for every outcome, so the work-done signal fires once per start even on
			// failure.
			triggerCompletion(false);
		} catch (OperationException e) {
			DpsLog.e(DpsLogCategory.OPERATIONS, e);
		}

		currentThread.setName(previousThreadName);
	}

	/**
	 * Trigger operation completion on the owner and the manager to activate the
	 * next operation and to fire the work complete events. This method is
	 * called at the end of the operation normally, on failure, when the
	 * operation is cancelled, and when the operation suspends.
	 * 
	 * @param forceOwnerNotification
	 *            Should owner notification be forced
	 * @throws OperationException
	 */
	protected void triggerCompletion(boolean forceOwnerNotification)
			throws OperationException {
		// Work completion may only be signalled once per start.
		if (_started.getAndSet(false)) {
			// A zero count while _started was still true means completion already happened for
			// this start.
			if (_latch.getCount() == 0)
				throw new OperationException(
						ViewerExceptionCode.DOUBLE_COMPLETION,
						"triggerCompletion has already been called!");
			_latch.countDown();
			_workDoneSignal.dispatch(this);
		}
		// Notify the owner unless the operation failed with a non-terminal
		// failure, or if notification is forced.
		if (forceOwnerNotification
				|| (getState() != OperationState.FAILED || isFailureTerminal())) {
			// Needs an owner. setOwner ignores null, so this line expects an owner set beforehand.
			_owner.operationComplete((Operation<Object>) this);
			_operationManager.operationComplete((Operation<Object>) this);
			_removedSignal.dispatch(this);
		}
	}

	/**
	 * The actual work of the operation which is to be overridden, should
	 * contain checkForInterruption calls where necessary, and should throw an
	 * exception on operation failure. Also, this method should be a long
	 * running, blocking operation and should not return until the work is
	 * completed.
	 */
	protected void doWork() throws Throwable {

	}

	/**
	 * The default behavior is to throw an exception if the operation should no
	 * longer run, otherwise block the execution of the work in a paused state
	 * until the operation is either cancelled or resumed.
	 * 
	 * @throws InterruptedException
	 *             When the Operation is Stopped or Suspended this exception
	 *             will be thrown.
	 */
	protected synchronized void checkForInterruption(boolean throwIfPaused)
			throws InterruptedException {
		// If the operation was stopped, check the state to determine if it was
		// paused, or cancelled
		if (wasInterrupted()) {
			if (isPaused()) {
				try {
					if (throwIfPaused) {
						// Thrown inside the try, but the catch below takes only
						// InterruptedException, so this propagates to the caller.
						throw new PausedException();
					}
					// Runs while holding this object's monitor, which the wait() inside needs.
					waitForResume();
				} catch (InterruptedException e) {
					if (isCancelled()) {
						cleanUp();
						throw new CancellationException();
					}
					if (isSuspended()) {
						throw new SuspensionException();
					}
					// re-throw the exception
					throw e;
				}
			} else {
				if (isCancelled()) {
					cleanUp();
					throw new CancellationException();
				}
				throw new SuspensionException();
			}
		}
	}

	/**
	 * If the operation has been requested to stop pausing or cancelling will
	 * throw the appropriate exception.
	 * 
	 * @throws InterruptedException
	 *             Exception will be thrown if pause or cancel was requested.
	 */
	protected void checkForInterruption() throws InterruptedException {
		checkForInterruption(false);
	}

	/**
	 * Was the operation interrupted by pause, suspend, or cancel requests.
	 * 
	 * @return True if interrupt was requested.
	 */
	protected boolean wasInterrupted() {
		synchronized (_stateLock) {
			return _state == OperationState.PAUSED
					|| _state == OperationState.CANCELLED
					|| _state == OperationState.SUSPENDED;
		}
	}

	protected void waitForResume() throws InterruptedException {
		// If paused, wait for either a resume or a cancel.
		while (getState() == OperationState.PAUSED) {
			// wait() releases this object's monitor. It is legal only because the synchronized
			// checkForInterruption is the caller, and the loop rechecks the state after any
			// wakeup.
			wait();
			// Stop waiting if the operation was cancelled or suspended.
			synchronized (_stateLock) {
				if (_state == OperationState.CANCELLED
						|| _state == OperationState.SUSPENDED) {
					throw new InterruptedException(
							"Operation was halted via cancel or suspend");
				}
			}
		}
	}

	protected void updateProgress(T progress) {
		synchronized (_progressLock) {
			setProgress(progress);
			// Null until postConstruct, so progress set earlier is stored but not announced.
			if (_progressSignal != null) {
				_progressSignal.dispatch(this);
			}
		}
	}

	protected void setProgress(T progress) {
		synchronized (_progressLock) {
			_progress = progress;
		}
	}

	/**
	 * An optional overridable method that is run when the Operation is force to
	 * stop (cancel) or fail. This method can also be used to cleanup any
	 * resources that was used.
	 */
	protected void cleanUp() {
	}

	/**
	 * Sets the state to the new state if it is equal to the expected state.
	 * 
	 * @param expectedState
	 *            Expected state to change from.
	 * @param newState
	 *            New state to change to.
	 * @return True if state change, False if state is not the expected state.
	 */
	public boolean compareAndSetState(OperationState expectedState,
			OperationState newState) {
		synchronized (_stateLock) {
			if (_state.equals(expectedState)) {
				// setState takes _stateLock again, which is allowed because Java monitors are
				// reentrant.
				setState(newState);
				return true;
			}
			return false;
		}
	}

	/**
	 * Pauses the current operation if it is active and pausable
	 * 
	 * @return True if the operation was paused
	 */
	public boolean pause() {
		synchronized (_stateLock) {
			// Operation already paused
			if (_state.equals(OperationState.PAUSED)) {
				return true;
			}
			// if the operation is pausable and it is currently active or
			// initialized, then pause the operation
			if (_isPausable
					&& (_state.equals(OperationState.ACTIVE) || _state
							.equals(OperationState.INITIALIZED))) {
				// Only the state changes here. The worker thread stops at its next
				// checkForInterruption.
				setState(OperationState.PAUSED);
			} else {
				// Operation was neither paused, or able to be paused.
				return false;
			}
		}
		return true;
	}

	/**
	 * Resumes the current operation if it was paused
	 * 
	 * @return True if the operation was either active after call or was resumed
	 */
	public boolean resume() {
		boolean wasPaused;
		// The lock order is this monitor, then _stateLock, and notifyAll needs this monitor to
		// wake a thread in waitForResume.
		synchronized (this) {
			synchronized (_stateLock) {
				// Resume operation
				if (_state.equals(OperationState.PAUSED)) {
					setState(OperationState.ACTIVE);
					notifyAll();
					wasPaused = true;
				} else {
					wasPaused = false;
				}
			}
		}
		// Also check if the operation wasn't started yet. If it wasn't started
		// then start it.
		if (!_started.get()) {
			try {
				setState(OperationState.ACTIVE);

				// Clearing the throwable and recreating the latch to allow
				// restarting the failed operation.
				_throwable = null;
				// The old latch is already at zero, so reusing it would make triggerCompletion
				// throw DOUBLE_COMPLETION.
				_latch = new CountDownLatch(1);

				this.start(_executor);
				return true;
			} catch (DoubleStartException e) {
				DpsLog.w(DpsLogCategory.OPERATIONS,
						e,
						"Tried to start this operation [%s], but it was already started.",
						this);
			}
		}
		// Reached when the operation is running or the restart was refused. The result is true
		// only if it was paused.
		return wasPaused;
	}

	/**
	 * Cancels the current operation if it is active
	 * 
	 * @return True if the operation was or is now cancelled
	 */
	public boolean cancel() {
		if (_isCancelable) {
			boolean wasFailed;
			boolean wasCancelled;
			synchronized (_stateLock) {
				wasFailed = _state == OperationState.FAILED;
				wasCancelled = _state == OperationState.CANCELLED;
				setState(OperationState.CANCELLED);
			}
			// If the operation was started and it wasn't failed before
			// cancellation, or if it as cancelled already then expect notify to
			// cause the stop. Otherwise, since it was stopped before, call
			// cleanup and completion now.
			if ((_started.get() && !wasFailed) || wasCancelled) {
				synchronized (this) {
					notifyAll();
				}
			} else {
				cleanUp();
				try {
					triggerCompletion(true);
				} catch (OperationException e) {
					DpsLog.e(DpsLogCategory.OPERATIONS, e);
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Suspends the current operation if the process is running
	 * 
	 * @return True if the operation was or is now suspended
	 */
	public boolean suspend() {
		// Applies in any state, with no pausable or cancelable check.
		setState(OperationState.SUSPENDED);
		synchronized (this) {
			notifyAll();
		}
		// Trigger completion on a background thread unless a running worker will do it.
		if (!_started.get()) {
			_executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						triggerCompletion(true);
					} catch (OperationException e) {
						DpsLog.e(DpsLogCategory.OPERATIONS, e);
					}
				}
			});
		}
		return true;
	}

	/**
	 * Get the operation IDentifier
	 * 
	 * @return operation ID
	 */
	public String getId() {
		synchronized (_idLock) {
			return _id;
		}
	}

	/**
	 * Set the operation IDentifier
	 * 
	 * @param id
	 *            Operation ID
	 */
	public void setId(String id) {
		synchronized (_idLock) {
			_id = id;
		}
	}

	/**
	 * @return the owner
	 */
	public OperationOwner getOwner() {
		return _owner;
	}

	/**
	 * Get the operation state
	 */
	public OperationState getState() {
		synchronized (_stateLock) {
			return _state;
		}
	}

	/**
	 * Change the operation state and notify listeners.
	 */
	protected OperationState setState(final OperationState newState) {
		synchronized (_stateLock) {
			OperationState previous = _state;
			// Listeners are only told of real changes. They run while _stateLock is held.
			if (!_state.equals(newState)) {
				_state = newState;
				if(_stateChangeSignal != null){
					_stateChangeSignal.dispatch(this);
				}
			}
			return previous;
		}
	}

	/**
	 * Is the operation currently running
	 */
	public boolean isActive() {
		return getState() == OperationState.ACTIVE;
	}

	public boolean isCancelled() {
		return getState() == OperationState.CANCELLED;
	}

	public boolean isPaused() {
		return getState() == OperationState.PAUSED;
	}

	public boolean isSuspended() {
		return getState() == OperationState.SUSPENDED;
	}

	public boolean isDone() {
		// This depends on enum order: every state declared at or after COMPLETED counts as done.
		return getState().compareTo(OperationState.COMPLETED) >= 0;
	}

	public boolean isCancelable() {
		return _isCancelable;
	}

	public boolean isPausable() {
		return _isPausable;
	}

	public boolean isDeterminate() {
		return _isDeterminate;
	}

	public boolean isFailureTerminal() {
		synchronized (_isFailureTerminalLock) {
			return _isFailureTerminal;
		}
	}

	public T getProgress() {
		synchronized (_progressLock) {
			return _progress;
		}
	}

	public Throwable getThrowable() {
		synchronized (_throwableLock) {
			return _throwable;
		}
	}

	public boolean isStateChanging() {
		return _isStateChanging;
	}

	public Signal<Operation<T>> getWorkDoneSignal() {
		return _workDoneSignal;
	}

	public Signal<Operation<T>> getStateChangeSignal() {
		return _stateChangeSignal;
	}

	public Signal<Operation<T>> getRemovedSignal() {
		return _removedSignal;
	}

	public Signal<Operation<T>> getProgressSignal() {
		return _progressSignal;
	}

	public void provideKey(ModificationKey key) {
		_key = key;
	}

	public static class PausedException extends CancellationException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * A suspension exception that can be raised by the checkForInterruption
	 * method.
	 */
	public static class SuspensionException extends CancellationException {
		private static final long serialVersionUID = 1L;
	}

	public static class DoubleStartException extends Exception {

		private static final long serialVersionUID = 8758051277016709586L;

		public DoubleStartException(String string) {
			super(string);
		}

	}
}
