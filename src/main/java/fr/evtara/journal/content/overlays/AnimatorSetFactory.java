package fr.evtara.journal.content.overlays;

import android.animation.AnimatorSet;

public class AnimatorSetFactory {

    /**
     * Each call returns a new AnimatorSet, so no two callers ever share an instance.
     */
    public AnimatorSet createAnimatorSet() {
        return new AnimatorSet();
    }

}
