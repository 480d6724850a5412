/*
 * Builds the XML credentials body sent to the direct entitlement sign-in endpoint and reads that
 * endpoint's XML reply into a DirectEntitlementResponse. createCredentialsPayload escapes both
 * values into a fixed template. parseSignInResponse pulls events from a parser made by
 * BaseXmlParser until it meets an end tag, keeping only the result attributes and the authToken
 * text. I/O, XML and number failures are wrapped in DirectEntitlementParserException, and the
 * input stream is closed whether parsing succeeds or fails.
 */
package fr.evtara.journal.entitlement;

import com.google.common.escape.Escaper;
import com.google.common.xml.XmlEscapers;

import fr.evtara.journal.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
public class DirectEntitlementParser extends BaseXmlParser
{
    @Inject
    DirectEntitlementParser()
    {
    }
    
    /**
     * A null email or password becomes an empty element rather than the text "null".
     */
    public String createCredentialsPayload(String emailAddress, String password) throws DirectEntitlementParserException
    {
        // Content escaping turns <, > and & into entities, so a password such as a<b cannot break
        // the element structure; quotes are left alone, which is enough because the values land in
        // element text, not attributes.
        Escaper escaper = XmlEscapers.xmlContentEscaper();
        
        // null locale = no localization
        return String.format((Locale) null, CREDENTIALS_TEMPLATE,
            escaper.escape(emailAddress == null ? "" : emailAddress),
            escaper.escape(password == null ? "" : password));
    }
    
    /**
     * A null stream, or one with no matching elements, gives back the defaults: code -1 with a
     * null token and error code.
     */
    public DirectEntitlementResponse parseSignInResponse(InputStream inputStream) throws DirectEntitlementParserException
    {
        DirectEntitlementResponse response = new DirectEntitlementResponse();
        
        if(inputStream != null)
        {
            try
            {
                XmlPullParser parser = createParser(inputStream);

                while (parser.next() != XmlPullParser.END_TAG)
                {
                    if (parser.getEventType() != XmlPullParser.START_TAG)
                    {
                        continue;
                    }
                    
                    String name = parser.getName();

                    if (name.equals("result"))
                    {
                        // A missing or non-numeric httpResponseCode attribute makes parseInt throw
                        // NumberFormatException, which is wrapped below; errorCode stays null when
                        // its attribute is absent.
                        response.httpResponseCode = Integer.parseInt(parser.getAttributeValue(null, "httpResponseCode"));
                        response.errorCode = parser.getAttributeValue(null, "errorCode");
                    }
                    else if (name.equals("authToken"))
                    {
                        response.token = readXmlTextNoFail(parser);
                    }
                    else
                    {
                        // Any other element is skipped whole, so its children are not mistaken for
                        // result or authToken.
                        skipTag(parser);
                    }
                }
            }
            catch (IOException ex)
            {
                throw new DirectEntitlementParserException(ex);
            }
            catch (XmlPullParserException ex)
            {
                throw new DirectEntitlementParserException(ex);
            }
            catch (NumberFormatException ex)
            {
                throw new DirectEntitlementParserException(ex);
            }
            finally
            {
                if(inputStream != null)
                {
                    // close stream
                    try
                    {
                        // Closing here releases the stream even when parsing throws; close errors
                        // are swallowed so they cannot hide the parse result or the exception
                        // already thrown.
                        inputStream.close();
                    }
                    catch(Exception ex)
                    {
                        // ignore
                    }
                }
            }
        }
        
        return response;
    }

    /**
     * The two %s slots are filled in order, email address first and password second.
     */
    private static final String CREDENTIALS_TEMPLATE =
        "<credentials>" +
            "<emailAddress>%s</emailAddress>" +
            "<password>%s</password>" +
        "</credentials>";
}
