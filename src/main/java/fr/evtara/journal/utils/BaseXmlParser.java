/*
 * Shared helpers for XML pull parsing. createParser builds a parser without namespace processing,
 * and the read methods take the text of the element the parser is on and convert it. skipTag jumps
 * past a whole element, and the static converters turn nullable strings into numbers, booleans or
 * dates. The read and skip methods expect the parser to be on a START_TAG and leave it after that
 * element's content, so callers can walk sibling elements in a loop.
 */
package fr.evtara.journal.utils;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BaseXmlParser {

    /**
     * Shared timestamp parser whose parse(String, ParsePosition) rewrites the zone suffix before
     * delegating. A trailing Z becomes GMT. In any other string, a colon before exactly two final
     * digits is dropped, so +02:00 becomes +0200 while +0200 stays as it is.
     */
    private static final DateFormat _dateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US) {
        @Override
        public Date parse(String string, ParsePosition position) {
            if (string.endsWith("Z")) {
                string = string.substring(0, string.length() - 1) + "GMT";
                return super.parse(string, position);
            } else
                // Remove the colon from the time zone offset so that the "Z" pattern accepts it
                return super.parse(string.replaceFirst(":(?=[0-9]{2}$)", ""), position);
        }
    };

    protected static XmlPullParser createParser(InputStream input) throws XmlPullParserException {
        XmlPullParser parser = PullParserFactory.getInstance().buildParser();

        // With namespace processing off, element names come back with any prefix exactly as
        // written.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser work out the encoding from the stream itself.
        parser.setInput(input, null);

        return parser;
    }

    protected static String readXmlText(XmlPullParser parser) throws XmlPullParserException, IOException {
        String result = null;

        // Precondition: the parser is on the element's START_TAG. An empty element gives END_TAG
        // here, so the result is null and the parser already sits on that END_TAG. Otherwise
        // nextTag moves past the text to the tag that follows it.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }

        return result;
    }

    protected static String readXmlTextNoFail(XmlPullParser parser) throws XmlPullParserException, IOException {
        String text = BaseXmlParser.readXmlText(parser);
        if (text == null)
            text = "";
        return text;
    }

    protected static int readTextAsInt(XmlPullParser parser) throws XmlPullParserException, IOException {
        return convertToInt(readXmlText(parser));
    }

    protected static boolean readTextAsBoolean(XmlPullParser parser) throws XmlPullParserException, IOException {
        return convertToBoolean(readXmlText(parser));
    }

    protected static boolean readTextAsBoolean(XmlPullParser parser, boolean def) throws XmlPullParserException, IOException {
        return convertToBoolean(readXmlText(parser), def);
    }

    // Advances the parser to the next END_TAG event corresponding to the current START_TAG event
    protected static void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Depth counts the elements still open. For <a><b/></a> starting on a, <b> raises it to 2,
        // </b> lowers it to 1, and </a> lowers it to 0, which ends the loop.
        for (int depth = 1; depth != 0; ) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
            }
        }
    }

    public static long convertToLong(String data, long def) {
        // Null falls back to def, while non-numeric text makes parseLong throw
        // NumberFormatException.
        return (data != null ? Long.parseLong(data) : def);
    }

    public static int convertToInt(String data, int def) {
        return (data != null ? Integer.parseInt(data) : def);
    }

    public static int convertToInt(String data) {
        return convertToInt(data, 0);
    }

    // Default value, if the data is missing, is false
    public static boolean convertToBoolean(String data) {
        return convertToBoolean(data, false);
    }

    public static boolean convertToBoolean(String data, boolean def) {
        // Only the exact lowercase string true gives true, so TRUE or 1 give false.
        return (data != null ? data.equals("true") : def);
    }

    public static Date parseDateString(String data) throws ParseException {
        // Null or empty input gives null, and text the pattern cannot read throws ParseException.
        return (data != null && !data.isEmpty() ? _dateParser.parse(data) : null);
    }

}
