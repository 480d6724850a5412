/*
 * Binding data that compares an attribute of a target with a value. It also names the attribute to
 * set and the value to give it on a match and on no match.
 */
package fr.evtara.journal.foliomodel;

public class MatchOverlayBinding
        implements IOverlayBinding
{
    public String target;

    public String attributeToMatch;

    public String valueToMatch;

    public String attributeToSet;

    public String valueToSetIfMatch;

    public String valueToSetIfNoMatch;

    public MatchOverlayBinding()
    {
        super();

    }
}
