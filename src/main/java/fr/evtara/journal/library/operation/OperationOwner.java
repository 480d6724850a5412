package fr.evtara.journal.library.operation;

/**
 * Interface that allows Operations to bubble completion events and registrations.
 *
 */
public interface OperationOwner {
	/**
	 * Used by the operation to register with the OperationOwner
	 * 
	 * @param operation
	 *            Operation that needs to register
	 */
	public void registerOperation(Operation<?> operation);

	/**
	 * Used by the operation to notify the OperationOwner that it has completed
	 * 
	 * @param operation
	 *            completed operation
	 */
	public void operationComplete(Operation<?> operation);
}
