package fr.evtara.journal.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the publisher's server (see StandInServer): the content-delivery
 * service. /fulfillment/ answers the folio list, download permission, entitlement verification
 * and download-complete reports; /edge/ serves manifests, metadata and part packages (with byte
 * ranges); /exploded/ serves cover previews. A free folio may always be downloaded, a paid one
 * only by a ticket that a registered receipt entitled.
 */
final class DistributionHandler implements HttpHandler
{
	private static final Pattern FOLIOS = Pattern.compile("/fulfillment/accounts/[^/]*/folios");
	private static final Pattern ALLOWED = Pattern.compile("/fulfillment/accounts/[^/]*/downloadAllowed");
	private static final Pattern VERIFY = Pattern.compile("/fulfillment/accounts/[^/]*/folios/([^/]+)/entitlement");
	private static final Pattern COMPLETE = Pattern.compile("/fulfillment/accounts/[^/]*/folios/([^/]+)/downloadComplete");
	private static final Pattern EDGE_XML = Pattern.compile("/edge/folios/([^/]+)/(manifest|metadata)\\.xml");
	private static final Pattern PART = Pattern.compile("/edge/folios/([^/]+)/parts/([^/]+)\\.zip");
	private static final Pattern PREVIEW = Pattern.compile("/exploded/folios/([^/]+)/previews/(portrait|landscape)\\.png");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private final StandInServer _server;
	private final EntitlementHandler _entitlements;
	/** nonce -> folio id, for the downloads that verification allowed and that are not reported yet */
	private final Map<String, String> _nonces = new ConcurrentHashMap<>();
	private final AtomicInteger _completedDownloads = new AtomicInteger();

	DistributionHandler(StandInServer server, EntitlementHandler entitlements)
	{
		_server = server;
		_entitlements = entitlements;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		SampleData data = _server.data();
		String path = exchange.getRequestURI().getPath();
		Map<String, List<String>> query = Http.query(exchange);
		Matcher m;

		if (path.startsWith("/fulfillment/accounts/") && !path.split("/", -1)[3].equals(data.accountId())) {
			Http.sendError(exchange, 404, "NOT_FOUND", "Unknown account " + path.split("/", -1)[3]);
		} else if ((m = FOLIOS.matcher(path)).matches()) {
			sendFolios(exchange, data, query);
		} else if ((m = ALLOWED.matcher(path)).matches()) {
			int quota = data.downloadQuota();
			Http.sendXml(exchange, 200, Http.element("downloadAllowed", quota < 0 || _completedDownloads.get() < quota) + "\n");
		} else if ((m = VERIFY.matcher(path)).matches()) {
			SampleData.FolioData folio = data.folio(m.group(1));
			if (folio == null) {
				Http.sendError(exchange, 404, "NOT_FOUND", "No such folio");
			} else if (!folio.isFree() && !_entitlements.entitledProducts(Http.first(query, "ticket")).contains(folio.productId())) {
				Http.sendError(exchange, 403, "NOT_ENTITLED", "This ticket is not entitled to " + folio.productId());
			} else {
				String nonce = UUID.randomUUID().toString();
				_nonces.put(nonce, folio.id);
				Http.sendXml(exchange, 200, "<entitlementVerification>" + Http.element("nonce", nonce) + "\n"
					+ folio.toXml() + "</entitlementVerification>\n");
			}
		} else if ((m = COMPLETE.matcher(path)).matches()) {
			String nonce = Http.first(Http.decode(Http.body(exchange)), "nonce");
			if (nonce != null && m.group(1).equals(_nonces.remove(nonce))) {
				_completedDownloads.incrementAndGet();
				Http.sendXml(exchange, 200, "<result>ok</result>\n");
			} else {
				Http.sendError(exchange, 400, "INVALID_NONCE", "No download of this folio was allowed with this nonce");
			}
		} else if ((m = EDGE_XML.matcher(path)).matches()) {
			SampleData.FolioData folio = data.folio(m.group(1));
			if (folio == null) {
				Http.sendError(exchange, 404, "NOT_FOUND", "No such folio");
			} else {
				Http.sendXml(exchange, 200, m.group(2).equals("manifest") ? folio.manifestXml() : folio.metadataXml());
			}
		} else if ((m = PART.matcher(path)).matches()) {
			SampleData.FolioData folio = data.folio(m.group(1));
			SampleData.Part part = folio == null ? null : folio.part(m.group(2));
			if (part == null) {
				Http.sendError(exchange, 404, "NOT_FOUND", "No such part");
			} else {
				sendRange(exchange, part.zip);
			}
		} else if ((m = PREVIEW.matcher(path)).matches()) {
			SampleData.FolioData folio = data.folio(m.group(1));
			File png = folio == null ? null : new File(folio.dir, m.group(2) + ".png");
			if (png == null || !png.isFile()) {
				Http.sendError(exchange, 404, "NOT_FOUND", "No such preview");
			} else {
				Http.send(exchange, 200, "image/png", Files.readAllBytes(png.toPath()));
			}
		} else {
			Http.sendError(exchange, 404, "NOT_FOUND", "No such distribution resource");
		}
	}

	/**
	 * The folio list, filtered by productId and targetDimension ("all" or a comma list), with the
	 * newest data time as Last-Modified; 304 when If-Modified-Since is not older.
	 */
	private void sendFolios(HttpExchange exchange, SampleData data, Map<String, List<String>> query) throws IOException
	{
		long lastModified = data.foliosLastModified();
		exchange.getResponseHeaders().set("Last-Modified", Http.httpDate(lastModified));
		if (Http.ifModifiedSince(exchange) >= lastModified) {
			Http.send(exchange, 304, null, null);
			return;
		}
		String productId = Http.first(query, "productId");
		String dimensions = Http.first(query, "targetDimension");
		Set<String> wanted = new HashSet<>();
		if (dimensions != null && !dimensions.equals("all")) {
			for (String d : Arrays.asList(dimensions.split(","))) {
				wanted.add(SampleData.normalizeDimension(d));
			}
		}
		StringBuilder xml = new StringBuilder("<folios>\n");
		for (SampleData.FolioData folio : data.folios()) {
			if ((productId == null || productId.equals(folio.productId()))
				&& (wanted.isEmpty() || wanted.contains(folio.targetDimensions()))) {
				xml.append(folio.toXml());
			}
		}
		Http.sendXml(exchange, 200, xml.append("</folios>\n").toString());
	}

	/** Whole content, or 206 for a "Range: bytes=N-[M]" request, or 416 past the end. */
	private static void sendRange(HttpExchange exchange, byte[] content) throws IOException
	{
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m == null || !m.matches()) {
			Http.send(exchange, 200, "application/zip", content);
			return;
		}
		long start = Long.parseLong(m.group(1));
		long end = m.group(2).isEmpty() ? content.length - 1 : Math.min(Long.parseLong(m.group(2)), content.length - 1);
		if (start >= content.length || start > end) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
			Http.send(exchange, 416, null, null);
			return;
		}
		exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
		Http.send(exchange, 206, "application/zip", Arrays.copyOfRange(content, (int) start, (int) end + 1));
	}
}
