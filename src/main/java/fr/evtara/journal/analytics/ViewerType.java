/*
 * Marks a development or distribution viewer, and toString gives its capitalized label.
 */
package fr.evtara.journal.analytics;

public enum ViewerType
{
	DEVELOPMENT( "Development" ),
	DISTRIBUTION( "Distribution" );

	String _type;

	ViewerType( String type )
	{
		_type = type;
	}

	@Override
	public String toString(){
		return _type;
	}
}
