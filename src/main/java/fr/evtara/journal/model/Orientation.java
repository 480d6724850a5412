package fr.evtara.journal.model;

/**
 * The orientation of the device or of a rendition.
 */
public enum Orientation
{
    PORTRAIT,
    LANDSCAPE
}
