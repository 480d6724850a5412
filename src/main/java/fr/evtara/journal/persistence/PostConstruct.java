/*
 * Lets a cached model object ask to be injected and then have postConstruct called.
 */
package fr.evtara.journal.persistence;

public interface PostConstruct
{
    void postConstruct();
    boolean shouldPostConstruct();
}
