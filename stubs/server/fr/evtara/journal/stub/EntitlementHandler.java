package fr.evtara.journal.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the publisher's server (see StandInServer): the entitlement service
 * (device tickets, tickets for sign-in tokens, entitlements, receipt registration, logout) under
 * /entitlement/, and the credentials sign-in under /directentitlement/. Tickets, tokens and
 * entitlements live in memory for the server's run. A ticket the server doesn't know is taken as
 * a new, signed-out device ticket.
 */
final class EntitlementHandler implements HttpHandler
{
	private static final Pattern TICKETS = Pattern.compile("/entitlement/integrators/([^/]*)/accounts/([^/]*)/tickets");
	private static final Pattern RECEIPT = Pattern.compile("/entitlement/accounts/([^/]*)(/issues/[^/]+)?/receipt");
	private static final Pattern ENTITLEMENTS = Pattern.compile("/entitlement/accounts/([^/]*)");
	private static final Pattern PURCHASE_TOKEN = Pattern.compile("purchase(?:Token|Id)\\\\?\"\\s*:\\s*\\\\?\"([^\"\\\\]+)");

	private static final class Ticket
	{
		final String deviceId;
		volatile String user = null;
		volatile String token = null;

		Ticket(String deviceId)
		{
			this.deviceId = deviceId;
		}
	}

	private final StandInServer _server;
	private final Map<String, Ticket> _tickets = new ConcurrentHashMap<>();
	/** sign-in token -> email */
	private final Map<String, String> _tokens = new ConcurrentHashMap<>();
	/** "user:EMAIL" or "device:ID" -> product ids that registered receipts gave */
	private final Map<String, Set<String>> _entitlements = new ConcurrentHashMap<>();

	EntitlementHandler(StandInServer server)
	{
		_server = server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		SampleData data = _server.data();
		String path = exchange.getRequestURI().getPath();
		Map<String, List<String>> query = Http.query(exchange);
		String body = Http.body(exchange);
		Matcher m;

		if (path.equals("/directentitlement/SignInWithCredentials")) {
			signIn(exchange, data, query, body);
		} else if (path.equals("/entitlement/ticket")) {
			String given = Http.first(query, "ticket");
			String ticket = given != null && _tickets.containsKey(given) ? given : UUID.randomUUID().toString();
			_tickets.computeIfAbsent(ticket, t -> new Ticket(Http.first(query, "deviceId")));
			sendTicket(exchange, ticket);
		} else if (path.equals("/entitlement/user/logout")) {
			String ticket = ticket(query);
			_tickets.get(ticket).user = null;
			_tickets.get(ticket).token = null;
			sendTicket(exchange, ticket);
		} else if ((m = TICKETS.matcher(path)).matches()) {
			if (!m.group(1).equals(data.integratorId()) || !m.group(2).equals(data.accountId())) {
				Http.sendError(exchange, 404, "NOT_FOUND", "Unknown integrator or account");
				return;
			}
			String token = Http.first(Http.decode(body), "authToken");
			String user = token == null ? null : _tokens.get(token);
			if (user == null) {
				Http.sendError(exchange, 401, "UNAUTHORIZED", "Unknown sign-in token");
				return;
			}
			String ticket = ticket(query);
			_tickets.get(ticket).user = user;
			_tickets.get(ticket).token = token;
			sendTicket(exchange, ticket);
		} else if ((m = RECEIPT.matcher(path)).matches()) {
			if (!m.group(1).equals(data.accountId())) {
				Http.sendError(exchange, 404, "NOT_FOUND", "Unknown account");
				return;
			}
			String productId = data.storeOrders().get(purchaseToken(Http.first(Http.decode(body), "receipt")));
			if (productId == null) {
				Http.sendError(exchange, 400, "INVALID_PURCHASE", "The store confirms no such purchase");
				return;
			}
			String ticket = ticket(query);
			Ticket t = _tickets.get(ticket);
			_entitlements.computeIfAbsent(t.user != null ? "user:" + t.user : "device:" + t.deviceId,
				k -> ConcurrentHashMap.newKeySet()).add(productId);
			sendTicket(exchange, ticket);
		} else if ((m = ENTITLEMENTS.matcher(path)).matches()) {
			if (!m.group(1).equals(data.accountId())) {
				Http.sendError(exchange, 404, "NOT_FOUND", "Unknown account");
				return;
			}
			sendEntitlements(exchange, data, ticket(query), Http.decode(body).get("productId"));
		} else {
			Http.sendError(exchange, 404, "NOT_FOUND", "No such entitlement resource");
		}
	}

	/** The product ids that the ticket's device and signed-in user are entitled to. */
	Set<String> entitledProducts(String ticket)
	{
		Set<String> products = new HashSet<>();
		Ticket t = ticket == null ? null : _tickets.get(ticket);
		if (t != null) {
			products.addAll(_entitlements.getOrDefault("device:" + t.deviceId, Set.of()));
			if (t.user != null) {
				products.addAll(_entitlements.getOrDefault("user:" + t.user, Set.of()));
			}
		}
		return products;
	}

	/**
	 * Checks the credentials against users.txt. Version 2 posts them as XML, version 1 as query
	 * parameters. A wrong password gets a result whose httpResponseCode is 401.
	 */
	private void signIn(HttpExchange exchange, SampleData data, Map<String, List<String>> query, String body) throws IOException
	{
		String email = body.isEmpty() ? Http.first(query, "emailAddress") : xmlText(body, "emailAddress");
		String password = body.isEmpty() ? Http.first(query, "password") : xmlText(body, "password");
		if (email == null || password == null || !password.equals(data.users().get(email))) {
			Http.sendXml(exchange, 200, "<result httpResponseCode=\"401\" errorCode=\"InvalidCredentials\"/>\n");
			return;
		}
		String token = UUID.randomUUID().toString();
		_tokens.put(token, email);
		Http.sendXml(exchange, 200, "<result httpResponseCode=\"200\">" + Http.element("authToken", token) + "</result>\n");
	}

	private void sendEntitlements(HttpExchange exchange, SampleData data, String ticket, List<String> productIds) throws IOException
	{
		Ticket t = _tickets.get(ticket);
		StringBuilder xml = new StringBuilder("<entitlementsDetailsResponse>").append(Http.element("ticket", ticket))
			.append(Http.element("isLoggedIn", t.user != null)).append("<entitlements>");
		for (String productId : entitledProducts(ticket)) {
			if (productIds == null || productIds.contains(productId)) {
				xml.append("<entitlement>").append(Http.element("productId", productId))
					.append(Http.element("source", "receipt")).append("</entitlement>");
			}
		}
		xml.append("</entitlements>");
		if (t.token != null) {
			xml.append("<integrators><integratorDetails>").append(Http.element("integratorId", data.integratorId()))
				.append(Http.element("authToken", t.token)).append("</integratorDetails></integrators>");
		}
		Http.sendXml(exchange, 200, xml.append("</entitlementsDetailsResponse>\n").toString());
	}

	private void sendTicket(HttpExchange exchange, String ticket) throws IOException
	{
		Http.sendXml(exchange, 200, "<response>" + Http.element("ticket", ticket)
			+ Http.element("isLoggedIn", _tickets.get(ticket).user != null) + "</response>\n");
	}

	/** The request's ticket, adopted as a signed-out device ticket if unknown; a new one if none. */
	private String ticket(Map<String, List<String>> query)
	{
		String ticket = Http.first(query, "ticket");
		if (ticket == null || ticket.isEmpty()) {
			ticket = UUID.randomUUID().toString();
		}
		_tickets.computeIfAbsent(ticket, t -> new Ticket("unknown"));
		return ticket;
	}

	/** The purchase token (or Samsung purchase id) of a receipt, which may be Base64 JSON. */
	private static String purchaseToken(String receipt)
	{
		if (receipt == null) {
			return null;
		}
		if (!receipt.contains("{")) {
			try {
				receipt = new String(Base64.getMimeDecoder().decode(receipt), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		Matcher m = PURCHASE_TOKEN.matcher(receipt);
		return m.find() ? m.group(1) : null;
	}

	private static String xmlText(String xml, String element)
	{
		Matcher m = Pattern.compile("<" + element + ">([^<]*)</" + element + ">").matcher(xml);
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
			.replace("&apos;", "'").replace("&amp;", "&") : null;
	}
}
