/*
 * Parses a bridge message. The constructor throws JSONException when "action", "path" or "data" is
 * missing or mistyped.
 */
package fr.evtara.journal.jsapi;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JsApiAction
{
    private static final Pattern _pathPattern = Pattern.compile("\\.");

    public final String action;
    public final String path;
    public final JSONObject data;

    public JsApiAction(JSONObject json)
            throws JSONException
    {
        this.action = json.getString("action");
        this.path = json.getString("path");
        this.data = json.getJSONObject("data");
    }

    /**
     * Returns the path up to its first dot; a path without a dot is returned whole.
     */
    public String getDestination()
    {
        String[] tokens = _pathPattern.split(this.path);

        return tokens[0];
    }
}
