/*
 * Turns XML bodies from the entitlement service into response objects, and turns its error bodies
 * into typed exceptions. Each public parse method creates a pull parser over the stream and walks
 * one level of child elements, using nested helpers for lists and skipping unknown tags. It wraps
 * XML and I/O failures in EntitlementParserException and closes the stream in a finally block. The
 * three throw methods share parseError and first check status and error-code pairs that belong to
 * one endpoint. They then fall through to throwGenericEntitlementError and end by throwing an
 * UNKNOWN_ERROR exception, so none of them ever returns normally. Some rejections are also
 * reported through the injected LoggingService.
 */
package fr.evtara.journal.entitlement;

import fr.evtara.journal.ViewerExceptionCode;
import fr.evtara.journal.entitlement.exceptions.EntitlementException;
import fr.evtara.journal.entitlement.exceptions.EntitlementsRetrievalException;
import fr.evtara.journal.entitlement.exceptions.ReceiptRegistrationException;
import fr.evtara.journal.logging.LoggingService;
import fr.evtara.journal.logging.LoggingServiceParameterBuilder;
import fr.evtara.journal.utils.BaseXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Singleton
public class EntitlementXmlParser extends BaseXmlParser {
    /**
     * These constants are declared as Object but hold strings, so equals still compares by content
     * against errorCode.
     */
    private static final Object VERIFICATION_FAILED = "VERIFICATION_FAILED";
    private static final Object PUBLICATION_CONFIGURATION = "PUBLICATION_CONFIGURATION";

    /**
     * Used only by the throw methods to build and send rejection log events.
     */
    private LoggingService _loggingService = null;

    @Inject
    public EntitlementXmlParser(LoggingService loggingService) {
        _loggingService = loggingService;
    }

    /**
     * Reads a response root and takes the ticket text and the isLoggedIn flag from it. A missing
     * child leaves its field at the TicketResponse default, and a repeated child overwrites the
     * earlier value.
     */
    public TicketResponse parseTicketResponse(InputStream in) throws EntitlementParserException {
        TicketResponse ticketResponse = new TicketResponse();

        try {
            XmlPullParser parser = createParser(in);

            // nextTag moves to the root element, and require throws XmlPullParserException if the
            // root is not named response, which the caller receives as EntitlementParserException.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "response");

            // The loop stops at the next END_TAG at this level, which is the root's closing tag,
            // as long as each branch consumes its whole child element.
            while (parser.next() != XmlPullParser.END_TAG) {
                // Text and whitespace events between child elements are ignored.
                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;

                String name = parser.getName();
                if (name.equals("ticket")) {
                    ticketResponse.ticket = readXmlTextNoFail(parser);
                } else if (name.equals("isLoggedIn")) {
                    ticketResponse.isLoggedIn = readTextAsBoolean(parser, false);
                } else {
                    skipTag(parser);
                }
            }

        } catch (IOException e) {
            throw new EntitlementParserException(e);
        } catch (XmlPullParserException e) {
            throw new EntitlementParserException(e);
        }
        finally {
            // Errors from close are swallowed so they never replace the returned result or the
            // exception already being thrown.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {}
            }
        }

        return ticketResponse;
    }

    /**
     * Same walk as parseTicketResponse but over an entitlementsDetailsResponse root. The nested
     * TicketResponse is created up front so it is never null, while entitlements and integrators
     * stay null if their elements are absent.
     */
    public EntitlementsResponse parseEntitlementsResponse(InputStream in) throws EntitlementParserException {
        EntitlementsResponse entitlementsResponse = new EntitlementsResponse();
        entitlementsResponse.ticketResponse = new TicketResponse();

        try {
            XmlPullParser parser = createParser(in);

            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "entitlementsDetailsResponse");

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;

                String name = parser.getName();
                if (name.equals("ticket")) {
                    entitlementsResponse.ticketResponse.ticket = readXmlTextNoFail(parser);
                } else if (name.equals("isLoggedIn")) {
                    entitlementsResponse.ticketResponse.isLoggedIn = readTextAsBoolean(parser, false);
                } else if (name.equals("entitlements")) {
                    // The list helpers check with require that they start on their own element's
                    // start tag.
                    entitlementsResponse.entitlements = parseEntitlements(parser);
                } else if (name.equals("integrators")) {
                    entitlementsResponse.integrators = parseIntegrators(parser);
                } else {
                    skipTag(parser);
                }
            }

        } catch (IOException e) {
            throw new EntitlementParserException(e);
        } catch (XmlPullParserException e) {
            throw new EntitlementParserException(e);
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {}
            }
        }

        return entitlementsResponse;
    }

    /**
     * Maps an error body from receipt registration. A 503 with STORE_DOWN, or a 400 with
     * INVALID_PURCHASE, INVALID_BROKER or PUBLICATION_CONFIGURATION, logs a specific reason and
     * throws ReceiptRegistrationException. Anything else falls through; for example, a 400 with
     * INVALID_TICKET reaches the generic check and throws a plain EntitlementException.
     */
    public void throwReceiptRegistrationError(InputStream in) throws EntitlementException {
        ResponseError err = parseError(in);

        LoggingService.ClientEventPayload payload = new LoggingService.ClientEventPayload();
        payload.httpStatusCode = err.errorCode;

        // The builder is prepared up front but is sent only in branches that call send; paths that
        // match nothing discard it.
        LoggingServiceParameterBuilder builder = _loggingService.createLogBuilder()
                .setClientEvent(LoggingService.ClientEvent.VIEWER_ENTITLEMENT_REJECTION)
                .setClientEventErrorType(LoggingService.ClientEventErrorType.ENTITLEMENT)
                .setPayload(payload);

        switch (err.responseCode) {
            case HttpURLConnection.HTTP_UNAVAILABLE: // 503
                if ("STORE_DOWN".equals(err.errorCode)) {
                    builder.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.CANNOT_CONTACT_STORE).send();
                    throw new ReceiptRegistrationException(ViewerExceptionCode.STORE_DOWN, err.errorMessage, true);
                }
                // A 503 with any other error code breaks out to the generic handling, which logs
                // the service as unavailable and throws SERVICE_UNAVAILABLE.
                break;

            case HttpURLConnection.HTTP_BAD_REQUEST: // 400
                if ("INVALID_PURCHASE".equals(err.errorCode)) {
                    builder.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.INVALID_PURCHASE).send();
                    throw new ReceiptRegistrationException(ViewerExceptionCode.INVALID_PURCHASE, err.errorMessage, true);
                } else if ("INVALID_BROKER".equals(err.errorCode)) {
                    builder.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.INVALID_BROKER).send();
                    throw new ReceiptRegistrationException(ViewerExceptionCode.INVALID_BROKER, err.errorMessage, true);
                } else if (PUBLICATION_CONFIGURATION.equals(err.errorCode)) {
                    builder.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.PUBLICATION_CONFIGURATION).send();
                    throw new ReceiptRegistrationException(ViewerExceptionCode.PUBLICATION_CONFIGURATION, err.errorMessage, true);
                }
                break;
        }

        // Check generic errors
        throwGenericEntitlementError(err);
        // Reached only when the generic check returned without throwing; unlike the other throws
        // here, it uses the two-argument constructor.
        throw new ReceiptRegistrationException(ViewerExceptionCode.UNKNOWN_ERROR, err.errorMessage);
    }

    /**
     * The only endpoint-specific case is a 503 with VERIFICATION_FAILED, which throws without
     * logging. Any other 503 goes on to the generic SERVICE_UNAVAILABLE case.
     */
    public void throwEntitlementsRetrievalError(InputStream in) throws EntitlementException {
        ResponseError err = parseError(in);

        switch (err.responseCode) {
            case HttpURLConnection.HTTP_UNAVAILABLE: // 503
                if (VERIFICATION_FAILED.equals(err.errorCode)) {
                    throw new EntitlementsRetrievalException(ViewerExceptionCode.VERIFICATION_FAILED, err.errorMessage, true);
                }
                break;
        }

        // Check generic errors
        throwGenericEntitlementError(err);
        throw new EntitlementsRetrievalException(ViewerExceptionCode.UNKNOWN_ERROR, err.errorMessage);
    }

    /**
     * Has no endpoint-specific cases: it applies the generic mapping, and otherwise throws
     * EntitlementsRetrievalException with UNKNOWN_ERROR.
     */
    public void throwTicketParseError(InputStream in) throws EntitlementException {
        ResponseError err = parseError(in);
        // Check generic errors
        throwGenericEntitlementError(err);
        throw new EntitlementsRetrievalException(ViewerExceptionCode.UNKNOWN_ERROR, err.errorMessage);
    }

    /**
     * Throws for known generic statuses and returns normally otherwise, so that callers can throw
     * their own UNKNOWN_ERROR exception. A 400 with INVALID_TICKET or INVALID_ARGUMENTS throws
     * without logging, and any other 400 code returns. Statuses 401, 404, 500 and 503 log and
     * throw whatever the error code is. For example, a body without httpStatus leaves responseCode
     * at 0 and returns.
     */
    private void throwGenericEntitlementError(ResponseError err) throws EntitlementException {
        LoggingService.ClientEventPayload payload = new LoggingService.ClientEventPayload();
        payload.httpStatusCode = err.errorCode;

        LoggingServiceParameterBuilder builder = _loggingService.createLogBuilder()
                .setClientEvent(LoggingService.ClientEvent.VIEWER_ENTITLEMENT_REJECTION)
                .setClientEventErrorType(LoggingService.ClientEventErrorType.ENTITLEMENT)
                .setPayload(payload);
        switch (err.responseCode) {
            case HttpURLConnection.HTTP_BAD_REQUEST: // 400
                if ("INVALID_TICKET".equals(err.errorCode)) {
                    throw new EntitlementException(ViewerExceptionCode.INVALID_TICKET, err.errorMessage, true);
                } else if ("INVALID_ARGUMENTS".equals(err.errorCode)) {
                    throw new EntitlementException(ViewerExceptionCode.INVALID_ARGUMENTS, err.errorMessage, true);
                }
                break;

            case HttpURLConnection.HTTP_UNAVAILABLE: // 503
                builder.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.ENTITLEMENT_SERVICE_UNAVAILABLE).send();
                throw new EntitlementException(ViewerExceptionCode.SERVICE_UNAVAILABLE, err.errorMessage, true);

            case HttpURLConnection.HTTP_UNAUTHORIZED: // 401
                builder.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.USER_NOT_SIGNED_IN).send();
                // The only throw in this class that passes false as the third argument.
                throw new EntitlementException(ViewerExceptionCode.UNAUTHORIZED, err.errorMessage, false);

            case HttpURLConnection.HTTP_INTERNAL_ERROR: // 500
                builder.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.ENTITLEMENT_SERVICE_UNAVAILABLE).send();
                throw new EntitlementException(ViewerExceptionCode.UNKNOWN_ERROR, err.errorMessage, true);

            case HttpURLConnection.HTTP_NOT_FOUND: // 404
                builder.setClientEventUnderlyingReason(LoggingService.ClientEventUnderlyingReason.ENTITLEMENT_SERVICE_UNAVAILABLE).send();
                throw new EntitlementException(ViewerExceptionCode.NOT_FOUND, err.errorMessage, true);
        }
    }

    /**
     * Defaults of 0 and empty strings keep the equals checks and messages working when the body
     * omits an element, and a status of 0 matches no switch case.
     */
    private class ResponseError {
        public int responseCode = 0;
        public String errorCode = "";
        public String errorMessage = "";
    }

    /**
     * Reads whatever root element comes first, with no require check, and collects its httpStatus,
     * errorCode and errorMessage children. XML or I/O failures become an UNKNOWN_ERROR
     * EntitlementException here, so the caller's own status mapping is never reached.
     */
    private ResponseError parseError(InputStream in) throws EntitlementException {
        ResponseError err = new ResponseError();
        try {
            XmlPullParser parser = createParser(in);

            parser.nextTag();

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;

                String name = parser.getName();
                if (name.equals("httpStatus")) {
                    // Integer.parseInt throws NumberFormatException on non-numeric text; nothing
                    // here catches it, so it propagates unchecked, although the finally block
                    // still closes the stream.
                    err.responseCode = Integer.parseInt(readXmlTextNoFail(parser));
                } else if (name.equals("errorCode")) {
                    err.errorCode = readXmlTextNoFail(parser);
                } else if (name.equals("errorMessage")) {
                    err.errorMessage = readXmlTextNoFail(parser);
                } else {
                    skipTag(parser);
                }
            }
        } catch (XmlPullParserException e) {
            throw new EntitlementException(ViewerExceptionCode.UNKNOWN_ERROR,
                    "Unable to parse server error message");
        } catch (IOException e) {
            throw new EntitlementException(ViewerExceptionCode.UNKNOWN_ERROR,
                    "Trouble reading server error message");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {}
            }
        }
        return err;
    }

    /**
     * Collects the entitlement children in document order and skips any other children. An empty
     * element gives an empty list rather than null.
     */
    private List<Entitlement> parseEntitlements(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "entitlements");

        List<Entitlement> entitlements = new ArrayList<Entitlement>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("entitlement")) {
                entitlements.add(parseEntitlement(parser));
            } else {
                skipTag(parser);
            }
        }

        return entitlements;
    }

    /**
     * The source element's text is stored in the type field, and subscriberInfo children are
     * written straight into this same entitlement.
     */
    private Entitlement parseEntitlement(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "entitlement");

        Entitlement entitlement = new Entitlement();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("productId")) {
                entitlement.productId = readXmlTextNoFail(parser);
            } else if (name.equals("source")) {
                entitlement.type = readXmlTextNoFail(parser);
            } else if (name.equals("subscriberInfo")) {
                parseSubscriberInfo(entitlement, parser);
            } else {
                skipTag(parser);
            }
        }

        return entitlement;
    }

    /**
     * Same pattern as parseEntitlements, keeping only integratorDetails children in document
     * order.
     */
    private List<IntegratorDetails> parseIntegrators(XmlPullParser parser) throws XmlPullParserException, IOException {
        LinkedList<IntegratorDetails> integrators = new LinkedList<IntegratorDetails>();

        parser.require(XmlPullParser.START_TAG, null, "integrators");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("integratorDetails")) {
                integrators.add(parseIntegratorDetails(parser));
            } else {
                skipTag(parser);
            }
        }

        return integrators;
    }

    private IntegratorDetails parseIntegratorDetails(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "integratorDetails");

        IntegratorDetails details = new IntegratorDetails();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("integratorId")) {
                details.id = readXmlTextNoFail(parser);
            } else if (name.equals("authToken")) {
                details.authToken = readXmlTextNoFail(parser);
            } else {
                skipTag(parser);
            }
        }

        return details;
    }

    /**
     * Sets subscriberId and subscriberType on the given entitlement; if several subscriberInfo
     * elements appear, later values overwrite earlier ones.
     */
    private void parseSubscriberInfo(Entitlement entitlement, XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "subscriberInfo");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("id")) {
                entitlement.subscriberId = readXmlTextNoFail(parser);
            } else if (name.equals("type")) {
                entitlement.subscriberType = readXmlTextNoFail(parser);
            } else {
                skipTag(parser);
            }
        }
    }
}
