/*
 * Enumerates vertical justification values, each tied to a lowercase token that toString returns
 * and fromString matches exactly.
 */
package fr.evtara.journal.foliomodel;

public enum VerticalJustification {
	TOP("top"), BOTTOM("bottom"), CENTER("center");
	
	VerticalJustification(String name) {
		_name = name;
	}
	
	@Override
	public String toString() {
		return _name;
	}
	
	public static VerticalJustification fromString(CharSequence s) {
		if (s != null)
			for (VerticalJustification vj : values())
				if(vj.toString().contentEquals(s)) 
					return vj;
		
		// A null or unmatched input ends here, including a case mismatch such as "Top".
		throw new IllegalArgumentException("Unknown justification value");   
	}

	private String _name;
}
