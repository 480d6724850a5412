/*
 * Data holder for an audio overlay. It holds the audio URI, separate play and pause asset lists
 * for each orientation, and autostart and background settings that default to off with no delay.
 */
package fr.evtara.journal.foliomodel;

import android.net.Uri;

import java.util.List;

public class AudioOverlay extends Overlay 
{
    public Uri uri;
    public List<Asset> portraitPlayAssets;
    public List<Asset> landscapePlayAssets;
    public List<Asset> portraitPauseAssets;
    public List<Asset> landscapePauseAssets;
    
    public boolean autoStart = false;
    public int autoStartDelay = 0;
    public boolean continuePlayingInBackground = false;

    public AudioOverlay(String id)
    {
        super(id);
    }
}
