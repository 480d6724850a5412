/*
 * Gathers the arguments of a client-event log call through chained setters and hands them to
 * LoggingService when send is called. Fields left unset are passed as null and dropped from the
 * logged strings. The exception is the external error code, which defaults to an empty string.
 */
package fr.evtara.journal.logging;

public class LoggingServiceParameterBuilder
{
	private String _issueId;

	private LoggingService.ClientEvent _event;

	/**
	 * An empty code is still emitted as "externalErrorCode=" because getKeyValuePairsString skips
	 * only nulls.
	 */
	private String _externalErrorCode = "";

	private LoggingService.ClientEventErrorType _errorType;

	private String _integratorId = null;

	private String _articleId = null;

	private String _responseSizeExpected = null;

	private String _responseSizeActual = null;

	private LoggingService.ClientEventUnderlyingReason _reason;

	private LoggingService.ClientEventPayload _payload;

	private LoggingService _service;

	public LoggingServiceParameterBuilder(LoggingService service)
	{
		_service = service;
	}

	public LoggingServiceParameterBuilder setIssueId(String issueId)
	{
		_issueId = issueId;
		return this;
	}

	public LoggingServiceParameterBuilder setClientEvent(LoggingService.ClientEvent event)
	{
		_event = event;
		return this;
	}

	public LoggingServiceParameterBuilder setExternalErrorCode(String externalErrorCode)
	{
		_externalErrorCode = externalErrorCode;
		return this;
	}

	public LoggingServiceParameterBuilder setClientEventErrorType(LoggingService.ClientEventErrorType errorType)
	{
		_errorType = errorType;
		return this;
	}

	public LoggingServiceParameterBuilder setArticleId(String articleId)
	{
		_articleId = articleId;
		return this;
	}

	public LoggingServiceParameterBuilder setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason reason)
	{
		_reason = reason;
		return this;
	}

	public LoggingServiceParameterBuilder setPayload(LoggingService.ClientEventPayload payload)
	{
		_payload = payload;
		return this;
	}

	/**
	 * Uses the detailed overload, which builds the description from the article, reason and
	 * payload fields.
	 */
	public void send()
	{
		_service.logClientEvent(_issueId, _event, _externalErrorCode, _errorType, _integratorId, _articleId, _responseSizeExpected, _responseSizeActual, _reason, _payload);
	}

	/**
	 * Sends the given text as the description, ignoring the article ID, reason and payload set on
	 * this builder.
	 */
	public void send(String description)
	{
		_service.logClientEvent(_issueId, _event, _externalErrorCode, _errorType, description);
	}
}
