/*
 * Kinds of asset rendition, each tied to a text token; HTML's token is "web".
 */
package fr.evtara.journal.foliomodel.parser;

enum AssetType {
	RASTER("raster"), PDF("pdf"), HTML("web");
	
	private String _name;
	
	AssetType(String name) {
		_name = name;
	}
	
	@Override
	public String toString() {
		return _name;
	}
	
	/**
	 * Matching ignores case, so "PDF" gives PDF; s is dereferenced directly, so a null argument
	 * throws NullPointerException.
	 */
	static AssetType fromString(String s) {
		for (AssetType type : values())
			if (s.equalsIgnoreCase(type.toString())) 
				return type;
		
		throw new IllegalArgumentException("Unknown asset type");
	}
}
