/*
 * Data holder for a frame sequence overlay, with per-orientation frame lists and playback
 * settings.
 */
package fr.evtara.journal.foliomodel;

import java.util.List;

public class ImageSequenceOverlay extends Overlay 
{
    public List<Asset> portraitAssets;
    public List<Asset> landscapeAssets;

    public boolean circularViewEnabled = true;

    public boolean swipeEnabled = true;

    public boolean tapEnabled = true;

    /**
     * Defaults: 16 frames per second, circular view, swipe and tap enabled, autostart off with no
     * delay, and a loop count of 0.
     */
    public float framesPerSecond = 16f;

    public boolean autoStart = false;
    
    public int autoStartDelay = 0;

    public int loopCount = 0;

    public boolean autoPlayStopAtLast = false;
    
    public boolean reverseImageOrder = false;

    public ImageSequenceOverlay(String id) {
        super(id);
    }
}
