/*
 * Action that carries a link URI plus flags for asking for confirmation and for opening inside the
 * app. The constructor sets all three, overriding the field defaults.
 */
package fr.evtara.journal.foliomodel;

import android.net.Uri;

public final class OpenLinkAction extends OverlayAction {
    public Uri uri = null;
    public boolean requestConfirmation = false;
    public boolean openInApp = false;

    public OpenLinkAction(Uri uri, boolean requestConfirmation,
                             boolean openInApp) {
        this.uri = uri;
        this.requestConfirmation = requestConfirmation;
        this.openInApp = openInApp;
    }
}
