package fr.evtara.journal.distribution;

import com.google.common.base.Strings;
import com.google.common.io.ByteStreams;

import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.entitlement.EntitlementService;
import fr.evtara.journal.foliomodel.SupportedOrientations;
import fr.evtara.journal.foliomodel.TargetDimension;
import fr.evtara.journal.image.BitmapFactory;
import fr.evtara.journal.image.RefCountedBitmap;
import fr.evtara.journal.model.DistributionState;
import fr.evtara.journal.model.Folio;
import fr.evtara.journal.model.Orientation;
import fr.evtara.journal.model.vo.ArticleDescriptor;
import fr.evtara.journal.model.vo.DownloadPriority;
import fr.evtara.journal.model.vo.FolioDescriptor;
import fr.evtara.journal.model.vo.SectionDescriptor;
import fr.evtara.journal.utils.BaseXmlParser;
import fr.evtara.journal.utils.HttpUtils;
import fr.evtara.journal.utils.UriUtils;
import fr.evtara.journal.utils.Version;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Client of the content-delivery service. The folio list, entitlement verification and download
 * reports go to Endpoints/FulfillmentOrigin with the entitlement ticket; manifests, metadata and
 * part packages come from Endpoints/FulfillmentEdge, and previews from
 * Endpoints/ExplodedContentService. Failures are logged and answered with null (or false), never
 * thrown.
 */
@Singleton
public class DistributionService
{
	@Inject HttpUtils _httpUtils;
	@Inject SettingsService _settingsService;
	@Inject EntitlementService _entitlementService;
	@Inject BitmapFactory _bitmapFactory;

	@Inject
	public DistributionService()
	{
	}

	/**
	 * The answer to a folio list request. descriptors is set only for a 2xx answer; lastModified
	 * is that answer's Last-Modified header, which the next request sends as If-Modified-Since.
	 */
	public static class GetFoliosResponse
	{
		public int responseCode = -1;
		public List<FolioDescriptor> descriptors = null;
		public String lastModified = null;
		public boolean ticketIsExpired = false;

		@Override
		public String toString()
		{
			return "GetFoliosResponse[code=" + responseCode + ", folios=" + (descriptors == null ? null : descriptors.size())
				+ ", lastModified=" + lastModified + ", ticketIsExpired=" + ticketIsExpired + "]";
		}
	}

	public boolean isAuthenticated()
	{
		return _entitlementService.isAuthenticated();
	}

	/**
	 * Gets the folio list. Returns null when the server could not be reached, and a response
	 * without descriptors for a 304 or an error code.
	 */
	public GetFoliosResponse getFolios(String lastModified, String supportedRenditions)
	{
		List<NameValuePair> params = createTicketParams();
		params.add(new BasicNameValuePair("targetDimension", supportedRenditions != null ? supportedRenditions : "all"));
		return requestFolios(params, lastModified);
	}

	/**
	 * Gets the renditions of the folio with the given product id, as getFolios does.
	 */
	public GetFoliosResponse getFolio(String productId)
	{
		List<NameValuePair> params = createTicketParams();
		String supportedRenditions = _settingsService.getSupportedRenditionsAsServerString();
		params.add(new BasicNameValuePair("targetDimension", supportedRenditions != null ? supportedRenditions : "all"));
		params.add(new BasicNameValuePair("productId", productId));
		return requestFolios(params, null);
	}

	/**
	 * Whether the publisher account may still serve downloads; false when the server can't say.
	 */
	public boolean verifyDownloadAllowed()
	{
		HttpURLConnection connection = null;
		try {
			connection = connect(getOriginUrl("/downloadAllowed"), createTicketParams(), null, "GET");
			return connection != null && DistributionXmlParser.parseDownloadAllowed(connection.getInputStream());
		} catch (IOException | XmlPullParserException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unable to verify that downloads are allowed.");
			return false;
		} finally {
			disconnect(connection);
		}
	}

	/**
	 * Asks whether this ticket may download the folio. Returns null when the server refuses it (a
	 * paid folio without entitlement) or can't be reached.
	 */
	public EntitlementVerificationResponse verifyEntitlement(Folio folio)
	{
		HttpURLConnection connection = null;
		try {
			connection = connect(getOriginUrl("/folios/" + folio.getId() + "/entitlement"), createTicketParams(), null, "GET");
			return connection == null ? null : DistributionXmlParser.parseEntitlementVerification(connection.getInputStream());
		} catch (IOException | XmlPullParserException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unable to verify the entitlement for %s.", folio.getId());
			return null;
		} finally {
			disconnect(connection);
		}
	}

	/**
	 * Sections and parts of the folio (ids, versions, sizes, MD5s), or null.
	 */
	public FolioDescriptor retrieveManifest(Folio folio)
	{
		return retrieveFolioDescriptor(getEdgeUrl(folio, "manifest.xml"));
	}

	/**
	 * Article titles, descriptions and the like for the folio, or null.
	 */
	public FolioDescriptor retrieveMetadata(Folio folio)
	{
		return retrieveFolioDescriptor(getEdgeUrl(folio, "metadata.xml"));
	}

	/**
	 * Reports a finished download with the nonce that verifyEntitlement gave. True if the server
	 * accepted it.
	 */
	public boolean sendDownloadComplete(Folio folio, String nonce)
	{
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		formParams.add(new BasicNameValuePair("nonce", Strings.nullToEmpty(nonce)));
		HttpURLConnection connection = null;
		try {
			connection = connect(getOriginUrl("/folios/" + folio.getId() + "/downloadComplete"), createTicketParams(), formParams, "POST");
			return connection != null;
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unable to send download complete for %s.", folio.getId());
			return false;
		} finally {
			disconnect(connection);
		}
	}

	/**
	 * The preview's URL carries its version, so a changed preview gets a new URL.
	 */
	public String getLibraryPreviewURL(Folio folio, Orientation orientation)
	{
		int version = orientation == Orientation.PORTRAIT ? folio.getPortraitPreviewVersion() : folio.getLandscapePreviewVersion();
		return UriUtils.combinePathParts(_settingsService.getString("Endpoints/ExplodedContentService"),
			"/folios/" + folio.getId() + "/previews/" + orientation.name().toLowerCase(Locale.US) + ".png") + "?version=" + version;
	}

	/**
	 * Downloads and decodes the preview, or returns null.
	 */
	public RefCountedBitmap getLibraryPreview(Folio folio, Orientation orientation)
	{
		HttpURLConnection connection = null;
		try {
			connection = connect(getLibraryPreviewURL(folio, orientation), null, null, "GET");
			if (connection != null) {
				InputStream in = connection.getInputStream();
				try {
					byte[] bytes = ByteStreams.toByteArray(in);
					return _bitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "Unable to download the %s preview of %s.", orientation, folio.getId());
		} finally {
			disconnect(connection);
		}
		return null;
	}

	private GetFoliosResponse requestFolios(List<NameValuePair> params, String lastModified)
	{
		HttpURLConnection connection = null;
		try {
			connection = _httpUtils.createConnection(getOriginUrl("/folios"), params);
			if (connection == null) {
				return null;
			}
			if (!Strings.isNullOrEmpty(lastModified)) {
				connection.setRequestProperty("If-Modified-Since", lastModified);
			}
			connection.connect();

			GetFoliosResponse response = new GetFoliosResponse();
			response.responseCode = connection.getResponseCode();
			response.ticketIsExpired = response.responseCode == HttpURLConnection.HTTP_UNAUTHORIZED;
			if (HttpUtils.isHttpSuccessful(response.responseCode)) {
				response.lastModified = connection.getHeaderField("Last-Modified");
				response.descriptors = DistributionXmlParser.parseFolios(connection.getInputStream());
			}
			return response;
		} catch (IOException | XmlPullParserException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unable to get the folio list.");
			return null;
		} finally {
			disconnect(connection);
		}
	}

	private FolioDescriptor retrieveFolioDescriptor(String url)
	{
		HttpURLConnection connection = null;
		try {
			connection = connect(url, null, null, "GET");
			return connection == null ? null : DistributionXmlParser.parseFolio(connection.getInputStream());
		} catch (IOException | XmlPullParserException e) {
			DpsLog.e(DpsLogCategory.DISTRIBUTION, e, "Unable to retrieve %s.", url);
			return null;
		} finally {
			disconnect(connection);
		}
	}

	/**
	 * Returns the connection once the server answered 2xx; otherwise logs the code, disconnects
	 * and returns null.
	 */
	private HttpURLConnection connect(String url, List<NameValuePair> params, List<NameValuePair> formParams, String method) throws IOException
	{
		HttpURLConnection connection = _httpUtils.createConnection(url, params, formParams, method);
		if (connection != null) {
			connection.connect();
			if (!HttpUtils.isHttpSuccessful(connection.getResponseCode())) {
				DpsLog.w(DpsLogCategory.DISTRIBUTION, "%s answered %d.", url, connection.getResponseCode());
				connection.disconnect();
				connection = null;
			}
		}
		return connection;
	}

	private static void disconnect(HttpURLConnection connection)
	{
		if (connection != null) {
			connection.disconnect();
		}
	}

	private List<NameValuePair> createTicketParams()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String ticket = _entitlementService.getTicket();
		if (ticket != null) {
			params.add(new BasicNameValuePair("ticket", ticket));
		}
		return params;
	}

	private String getOriginUrl(String path)
	{
		return UriUtils.combinePathParts(_settingsService.getString("Endpoints/FulfillmentOrigin"), "/accounts/")
			+ Strings.nullToEmpty(_settingsService.getString("AccountId")) + path;
	}

	private String getEdgeUrl(Folio folio, String file)
	{
		return UriUtils.combinePathParts(_settingsService.getString("Endpoints/FulfillmentEdge"), "/folios/" + folio.getId() + "/" + file);
	}

	/**
	 * Reads the service's XML. A folio element has one child per FolioDescriptor field, named like
	 * the field, plus sections/section and articles/article with ArticleDescriptor's field names.
	 * Empty and unknown elements are skipped.
	 */
	private static class DistributionXmlParser extends BaseXmlParser
	{
		static List<FolioDescriptor> parseFolios(InputStream in) throws XmlPullParserException, IOException
		{
			List<FolioDescriptor> descriptors = new ArrayList<FolioDescriptor>();
			XmlPullParser parser = startDocument(in, "folios");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("folio")) {
					descriptors.add(readFolio(parser));
				} else {
					skipTag(parser);
				}
			}
			return descriptors;
		}

		static FolioDescriptor parseFolio(InputStream in) throws XmlPullParserException, IOException
		{
			return readFolio(startDocument(in, "folio"));
		}

		static boolean parseDownloadAllowed(InputStream in) throws XmlPullParserException, IOException
		{
			return readTextAsBoolean(startDocument(in, "downloadAllowed"));
		}

		static EntitlementVerificationResponse parseEntitlementVerification(InputStream in) throws XmlPullParserException, IOException
		{
			EntitlementVerificationResponse response = new EntitlementVerificationResponse();
			XmlPullParser parser = startDocument(in, "entitlementVerification");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("nonce")) {
					response.downloadCompleteNonce = readXmlTextNoFail(parser);
				} else if (parser.getName().equals("folio")) {
					response.folioDescriptor = readFolio(parser);
				} else {
					skipTag(parser);
				}
			}
			return response;
		}

		private static XmlPullParser startDocument(InputStream in, String root) throws XmlPullParserException, IOException
		{
			XmlPullParser parser = createParser(in);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, root);
			return parser;
		}

		private static FolioDescriptor readFolio(XmlPullParser parser) throws XmlPullParserException, IOException
		{
			FolioDescriptor d = new FolioDescriptor();
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals("sections") || name.equals("articles")) {
					readList(parser, d);
					continue;
				}
				String v = readXmlTextNoFail(parser).trim();
				if (v.isEmpty()) {
					continue;
				}
				switch (name) {
					case "id": d.id = v; break;
					case "productId": d.productId = v; break;
					case "issueId": d.issueId = v; break;
					case "magazineTitle": d.magazineTitle = v; break;
					case "folioNumber": d.folioNumber = v; break;
					case "description": d.description = v; break;
					case "issueTitle": d.issueTitle = v; break;
					case "subpath": d.subpath = v; break;
					case "filter": d.filter = v; break;
					case "isFree": d.isFree = convertToBoolean(v); break;
					case "serverVersion": d.serverVersion = Integer.valueOf(v); break;
					case "formatVersion": d.formatVersion = Version.fromString(v); break;
					case "targetViewerVersion": d.targetViewerVersion = Version.fromString(v); break;
					case "targetDimensions": d.targetDimensions = TargetDimension.fromString(v); break;
					case "orientation": d.orientation = SupportedOrientations.fromString(v); break;
					case "isRightBinding": d.isRightBinding = convertToBoolean(v); break;
					case "date": d.date = readDate(v); break;
					case "coverDate": d.coverDate = readDate(v); break;
					case "lastUpdated": d.lastUpdated = readDate(v); break;
					case "downloadSize": d.downloadSize = Long.valueOf(v); break;
					case "hasSections": d.hasSections = convertToBoolean(v); break;
					case "distributionState": d.distributionState = DistributionState.fromString(v); break;
					case "portraitPreviewVersion": d.portraitPreviewVersion = Integer.valueOf(v); break;
					case "landscapePreviewVersion": d.landscapePreviewVersion = Integer.valueOf(v); break;
					default: break;
				}
			}
			return d;
		}

		/**
		 * Reads a sections or an articles element into the folio descriptor's lists.
		 */
		private static void readList(XmlPullParser parser, FolioDescriptor folio) throws XmlPullParserException, IOException
		{
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("section")) {
					SectionDescriptor d = new SectionDescriptor();
					while (parser.next() != XmlPullParser.END_TAG) {
						if (parser.getEventType() != XmlPullParser.START_TAG) {
							continue;
						}
						String name = parser.getName();
						String v = readXmlTextNoFail(parser).trim();
						if (name.equals("name")) {
							d.name = v;
						} else if (name.equals("serverVersion") && !v.isEmpty()) {
							d.serverVersion = Integer.valueOf(v);
						}
					}
					folio.sectionDescriptors.add(d);
				} else if (parser.getName().equals("article")) {
					folio.articleDescriptors.add(readArticle(parser));
				} else {
					skipTag(parser);
				}
			}
		}

		private static ArticleDescriptor readArticle(XmlPullParser parser) throws XmlPullParserException, IOException
		{
			ArticleDescriptor d = new ArticleDescriptor();
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				String v = readXmlTextNoFail(parser).trim();
				if (v.isEmpty()) {
					continue;
				}
				switch (name) {
					case "id": d.id = v; break;
					case "serverId": d.serverId = v; break;
					case "section": d.section = v; break;
					case "index": d.index = Integer.valueOf(v); break;
					case "serverVersion": d.serverVersion = Integer.valueOf(v); break;
					case "downloadSize": d.downloadSize = Long.valueOf(v); break;
					case "uncompressedSize": d.uncompressedSize = Long.valueOf(v); break;
					case "md5": d.md5 = v; break;
					case "downloadPriority": d.downloadPriority = DownloadPriority.fromString(v); break;
					case "title": d.title = v; break;
					case "description": d.description = v; break;
					case "author": d.author = v; break;
					case "kicker": d.kicker = v; break;
					case "isAdvertisement": d.isAdvertisement = convertToBoolean(v); break;
					case "hideFromToc": d.hideFromToc = convertToBoolean(v); break;
					default: break;
				}
			}
			return d;
		}

		private static Date readDate(String value)
		{
			try {
				return parseDateString(value);
			} catch (ParseException e) {
				DpsLog.w(DpsLogCategory.DISTRIBUTION, e, "Unreadable date %s", value);
				return null;
			}
		}
	}
}
