package fr.evtara.journal.analytics;

import fr.evtara.journal.model.Folio;

/**
 * Identifies the purchase type from the server to the UI.
 * Provides string names for each purchase type as well.
 */
public enum PurchaseType
{
	/**
	 * Second value is the viewer notation that getPurchaseType matches, e.g. "receipt" gives
	 * SINGLE.
	 */
	SINGLE("single", "receipt"),
	SUBSCRIPTION("subscription", "subscription"),
	FREE("free", "free"),
	EXTERNAL("external", "integrator"),
	PROMOTION("promotion", "promotion"),
	OTHER("other", "other"),
	UNKNOWN(null, null);

	String _purchaseType;
	String _viewerPurchaseTypeNotation;
	
	PurchaseType(String purchaseType,	String viewerPurchaseTypeNotation)
	{
		this._purchaseType = purchaseType;
		this._viewerPurchaseTypeNotation = viewerPurchaseTypeNotation;
	}

	@Override
	public String toString() {
		return _purchaseType;
	}

	public String getViewerPurchaseTypeNotation() {
		return _viewerPurchaseTypeNotation;
	}

	/**
	 * Free folios give FREE without reading the entitlement type; unmatched types give UNKNOWN.
	 */
	public static PurchaseType calculateDownloadEntitlementType(Folio folio){
		
		PurchaseType rv = FREE;	//free is default
		
		if( !folio.isFree()){
		
			rv = PurchaseType.getPurchaseType( folio.getEntitlementType() );
		}
		
		return rv;
	}
	
	public static PurchaseType getPurchaseType(String viewerNotation){
		
		PurchaseType rv = UNKNOWN;
		
		for(PurchaseType type : PurchaseType.values()){
			// Skipped since its null notation would throw on equals; a null viewerNotation yields
			// UNKNOWN.
			if( type == UNKNOWN) continue;
			if( type.getViewerPurchaseTypeNotation().equals(viewerNotation)){
				rv = type;
				break;
			}
		}
		
		return rv;
	}
	


    /**
	 * @param row a value to look for among the purchase type names
	 * @return the matching purchase type or null if nothing matches
	 */
	public static PurchaseType fromString( String row )
	{
		PurchaseType rv = null;		//default is null
		
		String purchasType = row.trim();
		if( purchasType != null){
			for(PurchaseType type : values()){
				// Case-insensitive; UNKNOWN never matches because its toString is null.
				if( purchasType.equalsIgnoreCase(type.toString())) {
					rv = type;
					break;
				}
			}
		}
		return rv;
	}
}
