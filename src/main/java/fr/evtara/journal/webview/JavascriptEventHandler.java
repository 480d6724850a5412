/*
 * Callbacks for touch events reported by page scripts, plus a scroll check.
 */
package fr.evtara.journal.webview;

public interface JavascriptEventHandler
{
	public boolean canScroll(int x, int y, int dx, int dy);
	public void onJSEvent(String type, int x, int y, int dx, int dy,
            boolean consumed);
}
