/*
 * Data holder for a link overlay. It holds the target URI and its description, up and down state
 * image URIs, and confirmation and in-app flags that default to false.
 */
package fr.evtara.journal.foliomodel;

import android.net.Uri;

public class HyperlinkOverlay extends Overlay {
    public Uri uri;
    public String uriDescription;
    public Uri upStateAssetUri;
    public Uri downStateAssetUri;
    public boolean requestNavigationConfirmation = false;
    public boolean openInApplication = false;

    public HyperlinkOverlay(String id) {
        super(id);
    }
}
