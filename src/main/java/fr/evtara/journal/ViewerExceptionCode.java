package fr.evtara.journal;

/**
 * Codes are grouped by hundreds per category and step by ten inside a group; getCode() returns the
 * number.
 */
public enum ViewerExceptionCode {

	// 1000's - network errors
	NETWORK_UNAVAILABLE (1000),
	// 1200's - general errors
	UNKNOWN_ERROR (1200),
	// 1210's - authentication errors
	INVALID_TICKET (1210),
	// 1400's - request errors
	INVALID_ARGUMENTS (1400),
	NOT_FOUND (1410),
	SERVICE_UNAVAILABLE (1420),
	UNAUTHORIZED (1430),
	INVALID_PURCHASE (1440),
	INVALID_BROKER (1450),
	STORE_DOWN (1460),
	PUBLICATION_CONFIGURATION (1470),
	VERIFICATION_FAILED(1480),
	INVALID_CREDENTIALS(1490),
	// 1600's - response errors
	BAD_RESPONSE (1600),
	UNEXPECTED_CONTENT_TYPE (1610),
	// 1800's - server errors
	INTERNAL_SERVER_ERROR (1800),
	PARSE_ERROR(1810),
	// 2000's - operation state errors
	DOUBLE_COMPLETION (2000),
	INVALID_OPERATION_STATE (2010),
	// 2200's - download errors
	APP_VERSION_NOT_SUPPORTED (2200),	
 	DOWNLOAD_COMPLETE_NOT_ACCEPTED (2210),
 	DOWNLOAD_VERIFICATION_FAILED (2220),
 	ENTITLEMENT_VERIFICATION_FAILED (2230),
 	NOT_ENOUGH_SPACE_TO_DOWNLOAD (2240),
 	SD_FILESYSTEM_ERROR (2250),
	EXTERNAL_STORAGE_ERROR (2260),
	FOLIO_FORMAT_VERSION_NOT_SUPPORTED (2270),
	DOWNLOAD_ARTICLE_ASSETS_FAILED (2280),
	// 2400's - storefront errors
	NO_FREE_DISK_SPACE (2400),
	FULFILLMENT_ERROR (2410),
	ENTITLEMENT_ERROR (2420),
 	// 2600's - file errors
	INTERNAL_FILESYSTEM_EXCEPTION (2600),
 	EXTRACTION_EXCEPTION(2610),
	INVALID_MD5(2620),
	// 2800's - purchasing errors
	PURCHASING_EXCEPTION(2800),
	/**
	 * The lone semicolon ends the constant list, so new constants go above it without editing the
	 * previous line.
	 */
	;

	private final int _code;

	/**
	 * Nothing checks uniqueness; two constants given the same number cannot be told apart by
	 * getCode().
	 */
	ViewerExceptionCode(final int code) {
		_code = code;
	}

	/**
	 * Get the error code
	 * @return the error code
	 */
	public int getCode() {
		return _code;
	}
}
