/*
 * Groups the content, scrubber and thumbnail renditions of one stack asset.
 */
package fr.evtara.journal.foliomodel.parser;

class ContentStackAsset {
	public AssetRendition content;
	public AssetRendition scrubber;
	public AssetRendition thumbnail;
}
