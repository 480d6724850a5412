/*
 * Injectable singleton that returns the system wall-clock time in milliseconds since the epoch.
 */
package fr.evtara.journal.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TimeUtils 
{

	@Inject
	public TimeUtils()
	{
	}
	
	public long currentTimeMillis()
	{
		return System.currentTimeMillis();
	}
}
