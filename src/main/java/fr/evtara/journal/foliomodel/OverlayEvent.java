/*
 * Describes a container event: a swipe type, the handler that reacts to it, and whether the
 * direction is reversed. Both enums parse from their string names, using exact, case-sensitive
 * matching.
 */
package fr.evtara.journal.foliomodel;

public class OverlayEvent
{
    public enum Handler
    {
        /**
         * The changeState name is mixed case, and parsing uses exact equals, so only that spelling
         * matches.
         */
        SCROLL("scroll"), CHANGE_STATE("changeState");

        Handler(String name)
        {
            _name = name;
        }

        @Override
        public String toString()
        {
            return _name;
        }

        private String _name;

        public static Handler fromString(String name)
        {
            if (name != null)
            {
                for (Handler handler : Handler.values())
                {
                    // Null or unmatched names fall through to IllegalArgumentException instead of
                    // returning null.
                    if (name.equals(handler.toString()))
                    {
                        return handler;
                    }
                }
            }

            throw new IllegalArgumentException("Unknown container event handler");
        }
    }

    public enum Type
    {
        VERTICAL_SWIPE("verticalSwipe"), HORIZONTAL_SWIPE("horizontalSwipe");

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
                    // Type parsing is case-sensitive too: "verticalSwipe" matches, but
                    // "verticalswipe" throws.
                    if (name.equals(type.toString()))
                    {
                        return type;
                    }
                }
            }

            throw new IllegalArgumentException("Unknown container event type");
        }
    }

    public Type type;

    public Handler handler;

    public boolean reverseDirection = false;
    
    /**
     * type and handler stay null until set, and reverseDirection starts false.
     */
    public OverlayEvent()
    {
        
    }

}
