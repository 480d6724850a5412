package fr.evtara.journal.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the publisher's server (see StandInServer): request parsing and reply
 * writing shared by its handlers.
 */
final class Http
{
	/** The exchange attribute that holds the list into which send records each answered request. */
	static final String REQUESTS = "standin.requests";

	private Http()
	{
	}

	/** The request's query parameters, in order; a name may repeat. */
	static Map<String, List<String>> query(HttpExchange exchange)
	{
		return decode(exchange.getRequestURI().getRawQuery());
	}

	/** The request body read as text (once per exchange). */
	static String body(HttpExchange exchange) throws IOException
	{
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	static Map<String, List<String>> decode(String encoded)
	{
		Map<String, List<String>> values = new LinkedHashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				values.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
			}
		}
		return values;
	}

	static String first(Map<String, List<String>> values, String name)
	{
		List<String> list = values.get(name);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings("unchecked")
	static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException
	{
		List<String> requests = (List<String>) exchange.getAttribute(REQUESTS);
		if (requests != null) {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code);
		}
		if (contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		boolean empty = body == null || body.length == 0 || code == 304 || "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(code, empty ? -1 : body.length);
		if (!empty) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	static void sendXml(HttpExchange exchange, int code, String xml) throws IOException
	{
		send(exchange, code, "application/xml; charset=utf-8",
			("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
	}

	/** The error reply that the entitlement client parses: httpStatus, errorCode, errorMessage. */
	static void sendError(HttpExchange exchange, int code, String errorCode, String message) throws IOException
	{
		sendXml(exchange, code, "<error><httpStatus>" + code + "</httpStatus><errorCode>" + esc(errorCode)
			+ "</errorCode><errorMessage>" + esc(message) + "</errorMessage></error>\n");
	}

	static String element(String name, Object value)
	{
		return value == null ? "" : "<" + name + ">" + esc(value.toString()) + "</" + name + ">";
	}

	static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** An HTTP date (RFC 1123), as Last-Modified carries it. */
	static String httpDate(long millis)
	{
		return DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC));
	}

	/** The If-Modified-Since header in milliseconds, or -1 when absent or unreadable. */
	static long ifModifiedSince(HttpExchange exchange)
	{
		String value = exchange.getRequestHeaders().getFirst("If-Modified-Since");
		try {
			return value == null ? -1 : ZonedDateTime.parse(value, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** An ISO-8601 UTC time ("2024-01-15T08:00:00Z"), as the app's XML parsers read dates. */
	static String isoDate(long millis)
	{
		return DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(millis / 1000 * 1000));
	}
}
