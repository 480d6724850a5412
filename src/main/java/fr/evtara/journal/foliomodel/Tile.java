/*
 * Holds one tile of folio content: its index, content asset, bounds rectangle and two thumbnail
 * assets, all fixed at construction, plus an overlays list that starts empty and can be changed
 * later.
 */
package fr.evtara.journal.foliomodel;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class Tile {
	public final int index;
	public final Asset content;
	public final Rect bounds;
	
	public final Asset browseThumbnail;
	public final Asset scrubberThumbnail;
	
	public final List<Overlay> overlays = new ArrayList<Overlay>();
	
	public Tile(int index, Asset content, Rect bounds, Asset browseThumbnail, Asset scrubberThumbnail) {
		this.index = index; 
		this.content = content; 
		this.bounds = bounds; 
		this.browseThumbnail = browseThumbnail; 
		this.scrubberThumbnail = scrubberThumbnail; 
	}
}
