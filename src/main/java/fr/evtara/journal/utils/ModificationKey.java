/*
 * Declares no fields or methods, so instances carry no state.
 */
package fr.evtara.journal.utils;

public class ModificationKey
{
	
}
