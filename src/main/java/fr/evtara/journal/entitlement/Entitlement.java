/*
 * Value object for one entitlement record, compared by all four string fields. equals requires
 * every field to match, with Guava's Objects.equal treating two nulls as equal, and hashCode
 * combines the same four fields, so equal instances hash alike and can serve as set members or map
 * keys.
 */
package fr.evtara.journal.entitlement;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class Entitlement
{
    public String productId = null;
    public String type = null;
    public String subscriberId = null;
    public String subscriberType = null;

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this).add("productId", productId).add("type", type).add("subscriberId", subscriberId)
                .add("subscriberType", subscriberType).toString();
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(productId, type, subscriberId, subscriberType);
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean result = false;
        
        // instanceof is false for null, so equals(null) returns false; a subclass instance can
        // still compare equal.
        if (obj instanceof Entitlement)
        {
            Entitlement other = (Entitlement) obj;

            if (Objects.equal(productId, other.productId))
            {
                if(Objects.equal(type, other.type))
                {
                    if(Objects.equal(subscriberId, other.subscriberId))
                    {
                        if(Objects.equal(subscriberType, other.subscriberType))
                        {
                            result = true;
                        }
                    }
                }
            }
        }
        
        return result;
    }
}
