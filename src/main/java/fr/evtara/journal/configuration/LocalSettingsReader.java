/*
 * Reads the bundled application_settings raw resource into a flat map of settings. Only the
 * Android section is kept. Nested tags become slash-joined keys holding trimmed text, Marketplace
 * children set a Marketplace entry, and Rendition tags under SupportedRenditions add
 * TargetDimension objects to a shared list. A missing resource or a parse error is logged, and
 * whatever was read before the error is returned.
 */
package fr.evtara.journal.configuration;

import android.content.Context;
import android.content.res.Resources;

import com.google.common.base.Strings;
import com.google.common.primitives.Ints;

import fr.evtara.journal.R;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.TargetDimension;
import fr.evtara.journal.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
class LocalSettingsReader
{
	private Context _context;

	@Inject
	@SuppressWarnings("unused")
	public LocalSettingsReader(Context ctx)
	{
		_context = ctx;
	}

	public Map<String, Object> getSettings()
	{
		// Values are typed Object because each one is either a string or the SupportedRenditions
		// collection.
		HashMap<String, Object> values = new HashMap<String, Object>();

		try
		{
			AppSettingsXmlParser.parseAppSettingsXml(_context.getResources().openRawResource(R.raw.application_settings), values);
		}
		catch (Resources.NotFoundException e)
		{
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to find the application-settings.xml file", e);
		}
		catch (XmlPullParserException e)
		{
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
		}
		catch (IOException e)
		{
			DpsLog.e(DpsLogCategory.SETTINGS, "Failed to parse the application-settings.xml file", e);
		}

		return values;
	}

	private static class AppSettingsXmlParser extends BaseXmlParser
	{
		public static void parseAppSettingsXml(InputStream inStream, Map<String, Object> settings) throws XmlPullParserException, IOException
		{
			XmlPullParser parser = createParser(inStream);
			parser.nextTag();

			try
			{
				// Walks sibling tags at the current depth. A Settings start tag is passed over
				// without skipping, so next() moves on into its children.
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_TAG)
				{
					if (parser.getEventType() == XmlPullParser.START_TAG)
					{
						String node = parser.getName();
						if ("Settings".equals(node))
						{
							// intentionally no-op;
						}
						else if ("Android".equals(node))
						{
							processAndroidTag(parser, settings);
						}
						else
						{
							// Only Settings and Android are interpreted at this level; any other
							// tag goes to skipTag.
							skipTag(parser);
						}
					}
					eventType = parser.next();
				}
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
		}

		private static void processAndroidTag(XmlPullParser parser, Map<String, Object> settings) throws XmlPullParserException, IOException
		{
			// Moves past the Android start tag and begins with an empty key prefix.
			parser.next();
			processSubTag(parser, settings, "");
		}

		private static void processSubTag(XmlPullParser parser, Map<String, Object> settings, String settingsPrefix) throws XmlPullParserException, IOException
		{
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_TAG)
			{
				if (parser.getEventType() == XmlPullParser.START_TAG)
				{
					String settingAttributeKey = parser.getName();

					// Rendition attributes must be read while the parser is still on the start tag, before readXmlTextNoFail moves on
					if (settingsPrefix.startsWith("SupportedRenditions") && settingAttributeKey.equals("Rendition"))
					{
						processRenditionTag(parser, settings);
					}

					// Trimmed so that whitespace-only text counts as empty and leads to the
					// recursion below.
					String settingsAttributeValue = readXmlTextNoFail(parser).trim();
					if (settingsPrefix.startsWith("Marketplace"))
					{
						if (settingAttributeKey.equals("GooglePlay") || settingAttributeKey.equals("Amazon") || settingAttributeKey.equals("Samsung"))
						{
							// Records which store is targeted. For example, a GooglePlay tag under
							// Marketplace sets Marketplace to GooglePlay, whatever text the tag
							// holds.
							settings.put("Marketplace", settingAttributeKey);
						}
					}

					if (!Strings.isNullOrEmpty(settingsAttributeValue))
					{
						// For example, text 5 in a Timeout tag inside Network is stored under the
						// key Network/Timeout.
						settings.put(settingsPrefix.concat(settingAttributeKey), settingsAttributeValue);
					}
					else
					{
						// An empty tag is treated as a container, and its children are read with
						// this tag's name plus a slash as the key prefix.
						processSubTag(parser, settings, settingsPrefix.concat(settingAttributeKey + '/'));
					}
				}
				eventType = parser.next();
			}
		}

		private static void processRenditionTag(XmlPullParser parser, Map<String, Object> settings)
		{
			String rawShortEdge = parser.getAttributeValue(null, "ShortEdge");
			String rawLongEdge = parser.getAttributeValue(null, "LongEdge");

			// A Rendition that lacks either attribute, or has a non-integer one, adds nothing.
			if (rawShortEdge == null || rawLongEdge == null)
			{
				return;
			}

			Integer shortEdge = Ints.tryParse(rawShortEdge);
			Integer longEdge = Ints.tryParse(rawLongEdge);

			if (shortEdge == null || longEdge == null)
			{
				return;
			}

			// The list is created on the first valid rendition and shared under this key.
			Collection<TargetDimension> renditions = (Collection<TargetDimension>) settings.get("SupportedRenditions");
			if (null == renditions)
			{
				renditions = new ArrayList<TargetDimension>();
				settings.put("SupportedRenditions", renditions);
			}

			try
			{
				// Note the argument order, long edge first and then short edge; a pair the
				// constructor rejects is logged and dropped.
				renditions.add(new TargetDimension(longEdge, shortEdge));
			}
			catch (IllegalArgumentException e)
			{
				DpsLog.e(DpsLogCategory.SETTINGS, e);
			}
		}
	}
}
