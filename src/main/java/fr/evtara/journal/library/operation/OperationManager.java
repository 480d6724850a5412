/*
 * Keeps a map of live operations keyed by id, guarded by a read/write lock. Ids are produced ahead
 * of time: a FutureTask building "Native-" plus a random UUID runs on the background executor.
 * Each time registerOperation needs an id it takes that result and immediately schedules the next
 * one. The matching operationComplete call removes the entry by the same id.
 */
package fr.evtara.journal.library.operation;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.signal.collection.SignalingHashMap;
import fr.evtara.journal.signal.collection.SignalingMap;
import fr.evtara.journal.utils.concurrent.BackgroundExecutor;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Tracks and processes all current operations in the library package.
 *
 */
@Singleton
public class OperationManager {
	private ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	private Lock _readLock = _lock.readLock();
	private Lock _writeLock = _lock.writeLock();

	private SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();
	/**
	 * Holds the next pending id; it is replaced on every use and is only touched under the write
	 * lock or in the constructor.
	 */
	private FutureTask<String> _uuidRequest = null;
	private Callable<String> _uuidCallable = new Callable<String>() {

		@Override
		public String call() throws Exception {
			return "Native-" + UUID.randomUUID();
		}

	};

	BackgroundExecutor _executor;

	@Inject
	public OperationManager(BackgroundExecutor executor) {
		_executor = executor;
		// Starts the first id computation so the first registration usually does not wait.
		_uuidRequest = new FutureTask<String>(_uuidCallable);
		_executor.execute(_uuidRequest);
	}

	public SignalingMap<String, Operation<?>> getCurrentOperations() {
		_readLock.lock();
		try {
			return _currentOperations;
		} finally {
			_readLock.unlock();
		}
	}

	void registerOperation(Operation<?> operation) {
		_writeLock.lock();
		try {
			// Only operations without an id get one generated; a caller-given id is kept as is.
			if (operation.getId() == null) {
				try {
					operation.setId(generateOperationId());
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected InterruptionException when generating Operation ID");
				} catch (ExecutionException e) {
					DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected ExecutionException when generating Operation ID");
				}
				// Fallback after a failed wait, producing an id in the same format synchronously.
				if (operation.getId() == null) {
					operation.setId("Native-" + UUID.randomUUID());
				}
			}

			// A duplicate id replaces the earlier operation in the map.
			_currentOperations.put(operation.getId(), operation);
		} finally {
			_writeLock.unlock();
		}
	}

	void operationComplete(Operation<?> operation) {
		_writeLock.lock();
		try {
			_currentOperations.remove(operation.getId());
		} finally {
			_writeLock.unlock();
		}
	}

	/**
	 * get() blocks until the background task finishes. The finally block schedules a fresh task
	 * even when get() throws, so a failure never leaves a spent task for the next call.
	 */
	private String generateOperationId() throws InterruptedException, ExecutionException {
		try {
			return _uuidRequest.get();
		} finally {
			_uuidRequest = new FutureTask<String>(_uuidCallable);
			_executor.execute(_uuidRequest);
		}
	}
}
