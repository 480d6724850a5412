/*
 * Turns a URL string into an HttpURLConnection that has been opened but not yet connected. A
 * malformed URL or an I/O failure while opening is logged under the network category and yields
 * null instead of an exception, so callers must check the result before using it.
 */
package fr.evtara.journal.net;

import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class HttpUrlConnectionFactory {
	
	@Inject
	public HttpUrlConnectionFactory() {
		super();
	}
	
	public HttpURLConnection createConnection(String urlString) {
		URL url = null;
		HttpURLConnection connection = null;
		
		try {
			url = new URL(urlString);
			connection = (HttpURLConnection)url.openConnection();
		}
		catch (MalformedURLException ignore) {
			DpsLog.e(DpsLogCategory.NETWORK, ignore);
		}
		catch (IOException ignore) {
			DpsLog.e(DpsLogCategory.NETWORK, ignore);
		}
		
		return connection;
	}
	
}
