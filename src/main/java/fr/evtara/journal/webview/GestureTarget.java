/*
 * Lists the possible targets of a gesture: the web view, the central view, or unknown.
 */
package fr.evtara.journal.webview;

public enum GestureTarget
{
    WEBVIEW,
    CENTRAL,
    UNKNOWN
}
