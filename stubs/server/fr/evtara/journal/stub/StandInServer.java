package fr.evtara.journal.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A stand-in for the publisher's server, for running and testing the app on this machine only (it
 * listens on 127.0.0.1). It is not the publisher's service: it serves the sample folios of its data
 * folder and computes every answer from that data and from the requests. PROTOCOL.md beside it
 * gives the protocol; SampleData the data folder.
 * <ul>
 * <li>/fulfillment/, /edge/, /exploded/: the content-delivery service (DistributionHandler)</li>
 * <li>/entitlement/, /directentitlement/: entitlements and sign-in (EntitlementHandler)</li>
 * <li>/config/1/accounts/ACCOUNT?role=viewer: the configuration service's endpoints</li>
 * <li>/loggingservice/logClientEvent: the logging endpoint; GET /loggingservice/events lists what it got</li>
 * <li>/analytics/...: the analytics collection; GET /analytics/hits lists the hits it got</li>
 * </ul>
 * Run: {@code java -cp CLASSES fr.evtara.journal.stub.StandInServer [port] [dataFolder]}, or with
 * -Dstandin.port and -Dstandin.data; the defaults are 8765 and stubs/server/data. Tests construct
 * it (port 0 picks a free port) and call start() and stop().
 */
public class StandInServer
{
	public static final int DEFAULT_PORT = 8765;

	private final int _port;
	private final File _dataDir;
	private final List<String> _loggedEvents = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> _analyticsHits = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> _requests = Collections.synchronizedList(new ArrayList<String>());
	private boolean _verbose = false;
	private HttpServer _server;
	private ExecutorService _executor;

	public StandInServer(int port, File dataDir)
	{
		_port = port;
		_dataDir = dataDir;
	}

	public static void main(String[] args) throws IOException
	{
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "" + DEFAULT_PORT));
		File data = new File(args.length > 1 ? args[1] : System.getProperty("standin.data", "stubs/server/data"));
		StandInServer server = new StandInServer(port, data);
		server._verbose = true;
		server.start();
		System.out.println("Stand-in server at " + server.getBaseUrl() + " serving " + data.getAbsolutePath());
	}

	public synchronized void start() throws IOException
	{
		if (!new File(_dataDir, "server.properties").isFile()) {
			throw new IOException("No server.properties in " + _dataDir.getAbsolutePath());
		}
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), _port), 0);
		EntitlementHandler entitlements = new EntitlementHandler(this);
		DistributionHandler distribution = new DistributionHandler(this, entitlements);
		context("/entitlement/", entitlements);
		context("/directentitlement/", entitlements);
		context("/fulfillment/", distribution);
		context("/edge/", distribution);
		context("/exploded/", distribution);
		context("/config/", this::handleConfig);
		context("/loggingservice/", exchange -> record(exchange, _loggedEvents, "/loggingservice/events"));
		context("/analytics/", exchange -> record(exchange, _analyticsHits, "/analytics/hits"));
		_executor = Executors.newCachedThreadPool();
		_server.setExecutor(_executor);
		_server.start();
	}

	public synchronized void stop()
	{
		if (_server != null) {
			_server.stop(0);
			_executor.shutdownNow();
			_server = null;
		}
	}

	public int getPort()
	{
		return _server.getAddress().getPort();
	}

	public String getBaseUrl()
	{
		return "http://127.0.0.1:" + getPort();
	}

	/** The logging requests received, each as "METHOD path?query", then the body if any after a space. */
	public List<String> getLoggedEvents()
	{
		return getRecords(_loggedEvents);
	}

	/** The analytics hits received, in the same form. */
	public List<String> getAnalyticsHits()
	{
		return getRecords(_analyticsHits);
	}

	/** Every request answered, in order, each as "METHOD path?query -> status". */
	public List<String> getRequests()
	{
		return getRecords(_requests);
	}

	SampleData data() throws IOException
	{
		return SampleData.load(_dataDir);
	}

	/** Registers the handler; an exception becomes a 500 reply. */
	private void context(String path, HttpHandler handler)
	{
		_server.createContext(path, exchange -> {
			exchange.setAttribute(Http.REQUESTS, _requests);
			try {
				handler.handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				Http.sendError(exchange, 500, "SERVER_ERROR", String.valueOf(e));
			}
			if (_verbose) {
				System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + exchange.getResponseCode());
			}
		});
	}

	/**
	 * The configuration service: the endpoints all point at this server's root, as the request's
	 * Host header names it; the app appends the paths of its own settings. The sign-in service is
	 * given as API version 2. Last-Modified is server.properties' time.
	 */
	private void handleConfig(HttpExchange exchange) throws IOException
	{
		SampleData data = data();
		if (!exchange.getRequestURI().getPath().equals("/config/1/accounts/" + data.accountId())) {
			Http.sendError(exchange, 404, "NOT_FOUND", "Unknown account");
			return;
		}
		long lastModified = new File(_dataDir, "server.properties").lastModified() / 1000 * 1000;
		exchange.getResponseHeaders().set("Last-Modified", Http.httpDate(lastModified));
		if (Http.ifModifiedSince(exchange) >= lastModified) {
			Http.send(exchange, 304, null, null);
			return;
		}
		String host = exchange.getRequestHeaders().getFirst("Host");
		String root = host != null ? "http://" + host : getBaseUrl();
		StringBuilder endpoints = new StringBuilder();
		for (String name : new String[] {"origin", "edge", "exploded_content", "entitlement", "logging"}) {
			endpoints.append(Http.element(name, root));
		}
		Http.sendXml(exchange, 200, "<result><endpoints>" + endpoints + "</endpoints><apis><api version=\"2\">"
			+ Http.element("serviceAuthURL", root) + "</api></apis></result>\n");
	}

	/** Records the request, or lists the recorded ones for a GET of listPath. */
	private void record(HttpExchange exchange, List<String> records, String listPath) throws IOException
	{
		if (exchange.getRequestURI().getPath().equals(listPath)) {
			Http.send(exchange, 200, "text/plain; charset=utf-8", (String.join("\n", getRecords(records)) + "\n").getBytes(StandardCharsets.UTF_8));
			return;
		}
		String body = Http.body(exchange);
		records.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
		Http.send(exchange, 200, null, null);
	}

	private static List<String> getRecords(List<String> records)
	{
		synchronized (records) {
			return new ArrayList<String>(records);
		}
	}
}
