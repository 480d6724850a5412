/*
 * Wraps any Throwable as the cause of a checked exception.
 */
package fr.evtara.journal.configuration.exceptions;

public class ConfigParserException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public ConfigParserException(Throwable e){
		super(e);
	}
}
