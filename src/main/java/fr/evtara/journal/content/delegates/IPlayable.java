/*
 * Contract for playable content: commands that report whether they changed anything, a volume from
 * 0 to 1, and a single play-state listener.
 */
package fr.evtara.journal.content.delegates;

import fr.evtara.journal.content.IPlayableContent;

public interface IPlayable {
    
    /**
     * Commands.
     */
    
    public abstract boolean play();
    
    public abstract boolean pause();
    
    public abstract void release();
    
    public abstract boolean reset();
    
    /**
     * Properties.
     */
    
    public abstract PlayState getPlayState();
    
    /**
     * ContentPlayDelegate throws outside 0 to 1 and returns false when the value is unchanged.
     */
    public abstract boolean changeVolume(float volume);
    
    public abstract float getVolume();
    
    /**
     * Listeners.
     */
    
    public abstract void setOnPlayStateChangedListener(OnPlayStateChangedListener listener);
    
    /**
     * Definitions.
     */
    
    public static interface OnPlayStateChangedListener {
        
        public abstract void onPlayStateChange(IPlayableContent content, PlayState state);
        
    }
    
    /**
     * ContentPlayDelegate starts in RESET.
     */
    public enum PlayState {
        RESET, PLAYING, PAUSED
    }
    
}
