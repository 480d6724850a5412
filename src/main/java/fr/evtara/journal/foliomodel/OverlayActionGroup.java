/*
 * Action that runs its child actions either in sequence or in parallel. Groups can nest, because
 * the children are typed as BaseOverlayAction.
 */
package fr.evtara.journal.foliomodel;

import java.util.List;

public class OverlayActionGroup extends BaseOverlayAction
    implements IOverlayActionContainer
{
    public enum Type
    {
        SEQUENCE("sequence"), PARALLEL("parallel");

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
                    // Matching uses equals, so it is case-sensitive: "Sequence" throws
                    // IllegalArgumentException, as do null and unknown names.
                    if (name.equals(type.toString()))
                    {
                        return type;
                    }
                }
            }

            throw new IllegalArgumentException("Unknown group type");
        }
    }

    public Type type;

    /**
     * The constructor leaves actions null, so a list must be assigned before anything iterates it.
     */
    public List<BaseOverlayAction> actions;
    
    public OverlayActionGroup(Type type)
    {
        this.type = type;
    }

}
