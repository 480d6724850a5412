/*
 * Marketplaces a folio can come from, with NONE meaning none.
 */
package fr.evtara.journal.library.model;

public enum Marketplace {
	AMAZON,
	GOOGLE,
	SAMSUNG,
	NONE
}
