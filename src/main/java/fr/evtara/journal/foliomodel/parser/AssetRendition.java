/*
 * Mutable record for one asset rendition: its kind, source URI, size and two flags.
 */
package fr.evtara.journal.foliomodel.parser;

import android.net.Uri;

import fr.evtara.journal.foliomodel.Dimension;

class AssetRendition {
	public AssetType type;
	public Uri source;
	public Dimension size;
	public boolean includesOverlays = false;
	public boolean paginated = false;
}
