package fr.evtara.journal.model;

public enum DistributionState
{
	DISABLED ("disabled"),
	TEST ("test"),
	PRODUCTION ("production"),

	;

	private String _name;

	/*
	 * Private constructor
	 *
	 * @param name the name
	 */
	private DistributionState(String name)
	{
		this._name = name;
	}

	/*
	 * @return the name
	 */
	@Override
	public String toString()
	{
		return this._name;
	}

	/*
	 * Gets an enum from a string
	 *
	 * @param name the name
	 * @return the enum
	 */
	public static DistributionState fromString(String name)
	{
		if (name != null)
		{
			for (DistributionState dstate : DistributionState.values())
			{
				// Case-insensitive match on the lowercase names, so "TEST" and "test" both give
				// TEST.
				if (name.equalsIgnoreCase(dstate.toString()))
					return dstate;
			}
		}

		// null or an unmatched name throws rather than returning a default.
		throw new IllegalArgumentException("Unknown state");
	}
}
