/*
 * Enumerates overlay kinds, each bound to the exact token its toString returns. Some tokens differ
 * from the constant names, such as "360" for IMAGE_SEQUENCE and the space in "scrollable frame".
 */
package fr.evtara.journal.foliomodel.parser;

public enum OverlayType {
	AD ("ad"),
	APPLICATION ("application"),
	AUDIO ("audio"),
	BUTTON ("button"),
	CONTAINER ("container"),
	HYPERLINK ("hyperlink"),
	IMAGE ("image"),
	IMAGE_PAN ("imagepan"),
	IMAGE_SEQUENCE ("360"),
	PANORAMA ("panorama"),
  SCROLLABLE_FRAME ("scrollable frame"),
	SLIDESHOW ("slideshow"),
	VIDEO ("video"),
	WEBVIEW ("webview");
	
	OverlayType(String name) { 
		_name = name; 
	}
	@Override public String toString() { return _name; }

	/**
	 * Uses case-sensitive equals; a null or unmatched input throws IllegalArgumentException.
	 */
	public static OverlayType fromString(String s) {
		if (s != null)
			for (OverlayType ot : values())
				if(s.equals(ot.toString())) 
					return ot;
		
		throw new IllegalArgumentException("Unknown overlay type");   
	}

	private String _name;
}
