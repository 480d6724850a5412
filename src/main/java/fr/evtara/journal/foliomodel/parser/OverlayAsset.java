/*
 * Mutable record for one overlay asset; its type defaults to raster until set.
 */
package fr.evtara.journal.foliomodel.parser;

import fr.evtara.journal.foliomodel.Dimension;

class OverlayAsset {
	public String id;
	public String source; 
	public AssetType type = AssetType.RASTER;
	public Dimension size;
  public boolean isLandscape;
  public String tag;
}
