/*
 * Slideshow playback settings. By default it waits 2000 ms between states, uses a zero transition
 * duration, and has reversal, toggle and stop-at-end off.
 */
package fr.evtara.journal.foliomodel;

public final class PlaySlideshowOverlayAction extends OverlayAction
{
    public boolean stopAtEnd = false;

    public int delayInMs = 2000;

    public boolean reverseDirection = false;

    public boolean toggle = false;

    public int stateTransitionDurationInMs = 0;
}
