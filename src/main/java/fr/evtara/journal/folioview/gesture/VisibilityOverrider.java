/*
 * Declares one query, actingVisible, for implementers to report their visibility.
 */
package fr.evtara.journal.folioview.gesture;

public interface VisibilityOverrider {
	boolean actingVisible();
}
