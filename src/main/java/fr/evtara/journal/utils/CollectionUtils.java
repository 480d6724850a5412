package fr.evtara.journal.utils;

import android.util.SparseArray;

import java.util.HashSet;
import java.util.Set;

/**
 * Helpers for collections.
 */
public class CollectionUtils
{
    /**
     * Returns the values of a SparseArray as a new Set.
     */
    public static <T> Set<T> sparseArrayToSet(SparseArray<T> sparseArray)
    {
        Set<T> set = new HashSet<T>(sparseArray.size());
        for (int i = 0; i < sparseArray.size(); i++)
        {
            set.add(sparseArray.valueAt(i));
        }
        return set;
    }
}
