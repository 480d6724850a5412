/*
 * Content that exposes an IPlayable delegate through getPlayDelegate.
 */
package fr.evtara.journal.content;

import fr.evtara.journal.content.delegates.IPlayable;

public interface IPlayableContent {

    IPlayable getPlayDelegate();

}
