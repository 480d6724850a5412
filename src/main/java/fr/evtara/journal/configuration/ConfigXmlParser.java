/*
 * Parses the configuration service's viewer-role XML into a flat map of names to URLs.
 * parseViewerRoles walks the children of the result root and merges what parseEndpoints and
 * parseApis return. parseApis picks the highest api version within the supported range and,
 * through parseApi, turns it into external_signin and external_signin_version entries. XML and I/O
 * errors are rethrown as ConfigParserException, and the input stream is closed on both success and
 * failure.
 */
package fr.evtara.journal.configuration;

import com.google.common.base.Strings;

import fr.evtara.journal.configuration.exceptions.ConfigParserException;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.utils.BaseXmlParser;
import fr.evtara.journal.utils.UriUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
class ConfigXmlParser extends BaseXmlParser
{
	/**
	 * Inclusive range of api versions that parseApis accepts, 1 to 2.
	 */
	private int _minimumSupportedApiVersion = 1;
	private int _maximumSupportedApiVersion = 2;
	
	@Inject
	@SuppressWarnings("unused")
	public ConfigXmlParser()
	{
	}

	public Map<String, String> parseViewerRoles(InputStream inStream) throws ConfigParserException
	{
		Map<String, String> endpoints = new HashMap<String, String>();

		try
		{
			XmlPullParser parser = createParser(inStream);
			parser.nextTag();
			// Throws XmlPullParserException unless the first element is result, and the catch
			// below turns that into a ConfigParserException.
			parser.require(XmlPullParser.START_TAG, null, "result");

			while (parser.next() != XmlPullParser.END_TAG)
			{
				if (parser.getEventType() != XmlPullParser.START_TAG)
				{
					continue;
				}
				String name = parser.getName();
				
				if (name.equals("apis"))
				{
					// Merged with putAll, so a name present in both apis and endpoints keeps
					// whichever was parsed last.
					endpoints.putAll(parseApis(parser));
				}
				else if (name.equals("endpoints"))
				{
					endpoints.putAll(parseEndpoints(parser));
				}				
				else
				{
					DpsLog.e(DpsLogCategory.CONFIG, "Skipping unexpected start tag [%s] while parsing viewer roles.", name);
					skipTag(parser);
				}
			}
		}
		catch (IOException e)
		{
			throw new ConfigParserException(e);
		}
		catch (XmlPullParserException e)
		{
			throw new ConfigParserException(e);
		}
		finally
		{
			if (null != inStream)
			{
				try
				{
					inStream.close();
				}
				catch (Exception e)
				{
				}
			}
		}

		return endpoints;
	}

	/**
	 * Stores each child element's name with its text, so a repeated name keeps its last value.
	 */
	private Map<String, String> parseEndpoints(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		Map<String, String> endpoints = new HashMap<String, String>();
		
		parser.require(XmlPullParser.START_TAG, null, "endpoints");
		while (parser.next() != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}
			
			String name = parser.getName();
			String value = readXmlTextNoFail(parser);
			endpoints.put(name, value);
		}
		
		return endpoints;
	}

	private Map<String, String> parseApis(XmlPullParser parser) throws XmlPullParserException, IOException, ConfigParserException
	{
		Map<String, String> endpoints = new HashMap<String, String>();
		
		parser.require(XmlPullParser.START_TAG, null, "apis");
		
		int highestSupportedApiVersion = 0;
		String serviceAuthUrl = null;
		
		while (parser.next() != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}
			
			String name = parser.getName();
			if (!name.equals("api"))
			{
				DpsLog.e(DpsLogCategory.CONFIG, "Skipping unexpected start tag [%s] while parsing apis.", name);
				skipTag(parser);
				continue;
			}
			
			// A missing or non-numeric attribute makes parseInt throw and leaves -1, which the
			// minimum check below rejects.
			String versionString = parser.getAttributeValue(null, "version");
			int versionNumber = -1;
			try
			{
				versionNumber = Integer.parseInt(versionString);
			}
			catch (NumberFormatException e)
			{
				DpsLog.w(DpsLogCategory.CONFIG, "Unable to interpret API version of: %s", versionString);
			}
			
			if (_minimumSupportedApiVersion > versionNumber)
			{
				DpsLog.w(DpsLogCategory.CONFIG, "Received unsupported API version of: %s", versionString);
				skipTag(parser);
				continue;
			}
			
			// Keeps only strictly higher versions within range. For versions 1, 3, 2 in that
			// order, 1 is parsed, 3 exceeds the maximum and is skipped, and 2 is parsed and wins.
			if (versionNumber <= highestSupportedApiVersion || versionNumber > _maximumSupportedApiVersion)
			{
				skipTag(parser);
			}
			else
			{
				// Overwritten on each accepted api, so it ends up holding the URL of the highest
				// accepted version, which may be null.
				serviceAuthUrl = parseApi(parser);
				highestSupportedApiVersion = versionNumber;
			}
		}
		
		// Both keys are emitted together or not at all.
		if (!Strings.isNullOrEmpty(serviceAuthUrl))
		{
			endpoints.put("external_signin", serviceAuthUrl);
			endpoints.put("external_signin_version", Integer.toString(highestSupportedApiVersion));
		}
		else
		{
			DpsLog.e(DpsLogCategory.CONFIG, "Parsed apis element but was unable to retrieve a serviceAuthUrl.");
		}
		
		return endpoints;
	}
	
	/**
	 * Reads the serviceHost, servicePath and serviceAuthURL children and skips any other child.
	 */
	private static String parseApi(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		parser.require(XmlPullParser.START_TAG, null, "api");
		
		String serviceHost = null;
		String servicePath = null;
		String serviceAuthUrl = null;
		while (parser.next() != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
			{
				continue;
			}
			
			String name = parser.getName();
			if (name.equals("serviceHost"))
			{
				serviceHost = readXmlTextNoFail(parser);
			}
			else if (name.equals("servicePath"))
			{
				servicePath = readXmlTextNoFail(parser);
			}
			else if (name.equals("serviceAuthURL"))
			{				
				serviceAuthUrl = readXmlTextNoFail(parser);
			}
			else
			{
				DpsLog.e(DpsLogCategory.CONFIG, "Skipping unexpected start tag [%s] while parsing apis.", name);
				skipTag(parser);
			}
		}
		
		// A non-empty serviceAuthURL wins. Otherwise, if there is a host, host and path are
		// combined, with a missing path counted as empty. With neither, the raw serviceAuthURL is
		// returned, which may be null or empty.
		return (!Strings.isNullOrEmpty(serviceAuthUrl) || Strings.isNullOrEmpty(serviceHost))
			?	serviceAuthUrl
			:	UriUtils.combinePathParts(serviceHost, Strings.nullToEmpty(servicePath));
	}
}
