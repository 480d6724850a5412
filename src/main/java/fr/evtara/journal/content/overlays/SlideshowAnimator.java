/*
 * Crossfades two overlay state views by animating their alpha together in one AnimatorSet, one
 * from 0 to 1 and the other from 1 to 0, over the same duration. The constructor builds the set
 * and registers this object as its listener. start() lifts the incoming view's blocker and runs
 * the set. Both a finished set and cancel() lead into terminate(), which blocks the outgoing view
 * and, only on a natural finish, hands the incoming view to the completion handler. Each state
 * change happens while holding the caller-supplied synchronizer.
 */
package fr.evtara.journal.content.overlays;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.signal.Signal;
import fr.evtara.journal.signal.SignalFactory;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;

public class SlideshowAnimator implements Animator.AnimatorListener {
    @Inject
    AnimatorSetFactory _animatorSetFactory;

    private final StateView _fadeInView;
    private final StateView _fadeOutView;
    /**
     * Monitor guarding start and terminate; because the caller supplies it, any other code locking
     * the same object is serialized with this animator.
     */
    private final Object _synchronizer;
    private final MultiStateOverlayView _msoView;
    private final AnimatorSet _animatorSet;
    private final boolean _needsSoftwareRendering;
    private boolean _isCanceled = false;
    /**
     * Set by either kind of termination; start() does nothing once it is true, so a cancelled or
     * finished animator is never replayed.
     */
    private boolean _isTerminated = false;
    private Signal.Handler<StateView> _handler;


    public SlideshowAnimator(MultiStateOverlayView msoView, StateView fadeInView, StateView fadeOutView, int duration, SignalFactory signalFactory, Object synchronizer) {
        // Injection must come first: it fills _animatorSetFactory, which is used below to build
        // the set.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        if (fadeInView == null && fadeOutView == null) {
            throw new InvalidParameterException("Cannot create a crossfade animation without at least one view object.");
        }

        _msoView = msoView;
        _fadeInView = fadeInView;
        _fadeOutView = fadeOutView;
        _synchronizer = synchronizer;

        _animatorSet = _animatorSetFactory.createAnimatorSet();
        Collection<Animator> ops = new ArrayList<>();

        if (fadeInView != null) {
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(_fadeInView, "alpha", 0f, 1f);
            fadeIn.setDuration(duration);
            ops.add(fadeIn);
        }

        if (fadeOutView != null) {
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(_fadeOutView, "alpha", 1f, 0f);
            fadeOut.setDuration(duration);
            ops.add(fadeOut);
        }

        _animatorSet.addListener(this);
        _animatorSet.playTogether(ops);

        // Computed once; when true, start() switches both views to software layers and cancel()
        // switches them back to hardware.
        _needsSoftwareRendering = (android.os.Build.VERSION.SDK_INT == 15);
    }

    public void setAnimationsCompleteHandler(Signal.Handler<StateView> handler) {
        _handler = handler;
    }


    public void start() {
        synchronized (_synchronizer) {
            if (!_isTerminated) {
                if (_fadeInView != null) {
                    // On API 15 the crossfade is rendered with software layers
                    if (_needsSoftwareRendering) {
                        _fadeInView.setLayerType(View.LAYER_TYPE_SOFTWARE);
                    }
                    // The incoming view's blocker keyed by the overlay view is lifted before the
                    // fade, so that key no longer holds it back while its alpha rises from 0.
                    _fadeInView.getLifecycleDelegate().removeVisibilityBlocker(_msoView);
                }

                if (_fadeOutView != null) {
                    if (_needsSoftwareRendering) {
                        _fadeOutView.setLayerType(View.LAYER_TYPE_SOFTWARE);
                    }
                }

                _animatorSet.start();
            }
        }
    }


    public void cancel() {
        terminate(false);
    }


    public boolean isCanceled() {
        return _isCanceled;
    }


    private void terminate(boolean showFadedInView) {
        synchronized (_synchronizer) {
            // _isCanceled is set before end() on purpose: end() calls onAnimationEnd on this
            // thread, which reenters this monitor and calls terminate(true), and that inner call
            // then finds _isCanceled true and returns without dispatching the handler.
            if (!_isCanceled) {
                _isTerminated = true;

                if (!showFadedInView) {
                    _isCanceled = true;

                    if (_animatorSet.isRunning()) {
                        _animatorSet.end();
                    }

                    if (_fadeInView != null) {
                        if (_needsSoftwareRendering) {
                            _fadeInView.setLayerType(View.LAYER_TYPE_HARDWARE);
                        }
                    }

                    if (_fadeOutView != null) {
                        if (_needsSoftwareRendering) {
                            _fadeOutView.setLayerType(View.LAYER_TYPE_HARDWARE);
                        }
                    }
                }

                // In both paths the outgoing view gets a blocker keyed by the overlay view, the
                // counterpart of the one start() removed from the incoming view.
                if (_fadeOutView != null) {
                    _fadeOutView.getLifecycleDelegate().addVisibilityBlocker(_msoView);
                }

                // Only a natural finish notifies; the handler receives _fadeInView, which is null
                // when only a fade-out view was given.
                if (showFadedInView && _handler != null) {
                    _handler.onDispatch(_fadeInView);
                }
            }
        }
    }


    @Override
    public void onAnimationStart(Animator animation) {
    }


    @Override
    public void onAnimationEnd(Animator animation) {
        terminate(true);
    }


    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
