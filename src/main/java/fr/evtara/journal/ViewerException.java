package fr.evtara.journal;

/**
 * Base for viewer errors. The constant's name is appended to every message, e.g. "Not found" with
 * NOT_FOUND gives "Not found (Code NOT_FOUND)".
 */
public abstract class ViewerException extends Exception {
	private static final long serialVersionUID = 1L;
	private final ViewerExceptionCode _errorCode;

	/**
	 * Whether this exception is temporary. Defaults to false.
	 */
	public boolean temporary = false;

	/**
	 * Create a new ViewerException
	 * @param code The error code
	 * @param message The error message
	 */
	public ViewerException(final ViewerExceptionCode code, final String message) {
		// Concatenation uses the enum's toString(), so the message shows the name and not the
		// number from getCode().
		super(message + " (Code " + code +")");
		_errorCode = code;
	}

	/**
	 * Create a new ViewerException
	 * @param code The error code
	 * @param message The error message
	 * @param throwable The source of this exception (underlying possible cause)
	 */
	public ViewerException(final ViewerExceptionCode code, final String message, final Throwable throwable) {
		super(message + " (Code " + code +")", throwable);
		_errorCode = code;
	}

    /**
     * Create a new ViewerException
     * @param code The error code
     * @param message The error message
     * @param throwable The source of this exception (underlying possible cause)
     * @param temp Whether this is a temporary exception
     */
    public ViewerException(final ViewerExceptionCode code, final String message, final Throwable throwable, final boolean temp) {
        super(message + " (Code " + code +")", throwable);
        _errorCode = code;
        this.temporary = temp;
    }
    
    /**
     * Create a new ViewerException
     * @param code The error code
     * @param message The error message
     * @param temp Whether this is a temporary exception
     */
    public ViewerException(final ViewerExceptionCode code, final String message, final boolean temp) {
        super(message + " (Code " + code +")");
        _errorCode = code;
        this.temporary = temp;
    }

    
	/**
	 * Get the exception code
	 * @return The error code
	 */
	public ViewerExceptionCode getErrorCode() {
		return  _errorCode;
	}

	/**
	 * Return a User-Facing error message appropriate for the given
	 * error
	 *
	 * @return null by default
	 */
	public String getUserFacingErrorMessage() {
		// Subclasses override this; null means no user-facing text exists, so callers need their
		// own fallback.
		return null;
	}
	
}
