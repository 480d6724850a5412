/*
 * Binding that ties an event type on a target to one action. Because the field is typed as
 * BaseOverlayAction, that action may be a single action or a whole group. Event names are parsed
 * through the nested enum.
 */
package fr.evtara.journal.foliomodel;

public class OnEventOverlayBinding implements IOverlayActionContainer,
        IOverlayBinding
{
    public enum Type
    {
        CLICK("click"), DOUBLECLICK("doubleclick"), ENTERVIEW("enterview");

        Type(String name)
        {
            _name = name;
        }

        @Override
        public String toString()
        {
            return _name;
        }

        private String _name;

        public static Type fromString(String name)
        {
            if (name != null)
            {
                for (Type type : Type.values())
                {
                    // Matching ignores case, so "Click" finds CLICK. Null or unknown names throw
                    // IllegalArgumentException rather than returning null.
                    if (name.equalsIgnoreCase(type.toString()))
                    {
                        return type;
                    }
                }
            }

            throw new IllegalArgumentException("Unknown event type value");
        }
    }

    public Type type;

    public String target;

    public BaseOverlayAction action;
    
    public OnEventOverlayBinding(Type type)
    {
        this.type = type;
    }
}
