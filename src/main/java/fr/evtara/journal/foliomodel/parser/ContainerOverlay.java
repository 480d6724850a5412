/*
 * Mutable model of a container overlay. It keeps separate child lists for portrait and landscape,
 * named states that each map to a set of strings, and a list of events, along with layout and
 * display options.
 */
package fr.evtara.journal.foliomodel.parser;

import fr.evtara.journal.foliomodel.BindableOverlay;
import fr.evtara.journal.foliomodel.Overlay;
import fr.evtara.journal.foliomodel.OverlayEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

class ContainerOverlay extends BindableOverlay {
	public LayoutPolicy layoutPolicy = LayoutPolicy.NONE;
	public boolean showScrollIndicators = true;
	public boolean hiddenUntilTriggered = false;
  public boolean circularViewEnabled = false;
	public int stateTransitionDuration = 500;
	public final List<Overlay> portraitChildren = new ArrayList<Overlay>();
	public final List<Overlay> landscapeChildren = new ArrayList<Overlay>();
	public String defaultState;
	/**
	 * A LinkedHashMap keeps the states in the order they were put in, so iteration follows
	 * insertion order.
	 */
	public final LinkedHashMap<String, Set<String>> overlayStates = new LinkedHashMap<String, Set<String>>();
	public final List<OverlayEvent> overlayEvents = new ArrayList<OverlayEvent>();
	
	public ContainerOverlay(String name) {
		super(name);
	}
	
	enum LayoutPolicy {
		NONE("none"), SNAP("snap");
		
		private String _name;

		LayoutPolicy(String name) { _name = name; }
		@Override public String toString() { return _name; }
		/**
		 * Matching is exact and case-sensitive against the token, so "Snap" fails; a null or
		 * unknown value throws IllegalArgumentException.
		 */
		public static LayoutPolicy fromString(CharSequence s) {
			if (s != null)
				for (LayoutPolicy lp : values())
					if(lp.toString().contentEquals(s)) 
						return lp;
			
			throw new IllegalArgumentException("Unknown container overlay layout type");   	
		}
	}
}
