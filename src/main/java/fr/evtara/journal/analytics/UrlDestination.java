/*
 * Names where a clicked URL was opened, and toString returns the stored label, so IN_APP_VIEWER
 * gives "InAppViewer".
 */
package fr.evtara.journal.analytics;

public enum UrlDestination
{
	IN_APP_VIEWER("InAppViewer"),
	IN_DEVICE_BROWSER("InDeviceBrowser"),
	IN_WEB_VIEWER("InWebViewer");
	
	private String _destination;
	
	private UrlDestination(String destination)
	{
		this._destination = destination;
	}
	
	@Override
	public String toString() {
		return _destination;
	}
}
