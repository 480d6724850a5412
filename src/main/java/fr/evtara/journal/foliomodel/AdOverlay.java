/*
 * Data holder for an ad placement overlay. The provider and slot name default to empty strings,
 * and insertion-ordered collections hold keywords, blocking keywords and key/value pairs.
 */
package fr.evtara.journal.foliomodel;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AdOverlay extends Overlay {
    public String provider = "";

    public String slotName = "";

    /**
     * LinkedHashSet keeps keywords in insertion order and drops duplicates.
     */
    public Set<String> keywords = new LinkedHashSet<String>();

    public Set<String> blockingKeywords = new LinkedHashSet<String>();

    /*
     * KeyValues is a map of key value pairs
     */
    public Map<String, String> keyValues = new LinkedHashMap<String, String>();
    
    public AdOverlay(String id) {
        super(id);
    }
}
