package fr.evtara.journal.content.overlays;

import android.animation.AnimatorSet;

import javax.inject.Inject;

public class AnimatorSetFactory {

    /**
     * Lets Dagger build the factory that SlideshowAnimator has injected.
     */
    @Inject
    public AnimatorSetFactory() {
    }

    /**
     * Each call returns a new AnimatorSet, so no two callers ever share an instance.
     */
    public AnimatorSet createAnimatorSet() {
        return new AnimatorSet();
    }

}
