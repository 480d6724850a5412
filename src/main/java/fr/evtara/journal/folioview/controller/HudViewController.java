package fr.evtara.journal.folioview.controller;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import fr.evtara.journal.configuration.SettingsService;
import fr.evtara.journal.library.model.Marketplace;
import fr.evtara.journal.model.Folio;

import java.lang.ref.WeakReference;

/**
 * A controller for the head-up-display (HUD): the action bar and the
 * system UI, which are shown and hidden together.
 *
 */
public class HudViewController {

    // The Activity containing the view to hide.
    private final WeakReference<Activity> _activity;

    // Settings used to determine the marketplace.
    private final SettingsService _settingsService;

    // Task that runs to hide the HUD after a short delay.
    private Runnable _hudTimerTask = null;

    HudViewController(Activity activity, SettingsService settingsService) {
        if (activity == null) {
            throw new NullPointerException("Expected a non-null activity!");
        }

        // Held weakly so the controller does not keep the Activity alive; once it is collected,
        // most calls do nothing.
        _activity = new WeakReference<Activity>(activity);
        _settingsService = settingsService;
    }

    /** Initializes the HUD with the given folio. */
    public void initWithFolio(Folio folio) {
        Activity activity = _activity.get();
        if (activity != null) {
            // Android requires window features to be requested before the content is set,
            // otherwise this throws.
            activity.requestWindowFeature(Window.FEATURE_ACTION_BAR);
            ActionBar ab = activity.getActionBar();
            // Show 'Up' affordance except on the Samsung marketplace
            if (_settingsService.getMarketplace() != Marketplace.SAMSUNG) {
                ab.setDisplayHomeAsUpEnabled(true);
            }
            // Putting Magazine title
            ab.setTitle(folio.getMagazineTitle());
            // Puting Folio number
            ab.setSubtitle(folio.getFolioNumber());
        }
    }

    /** Starts a timer that hides the HUD after a short delay. */
    public synchronized void startHudTimer() {
        // Cancels any pending hide first, so at most one hide is queued; it fires after 3000 ms.
        stopHudTimer();
        _hudTimerTask = new HudTimerTask(this);
        getContentView().postDelayed(_hudTimerTask, 3000);
    }

    /** Stops the timer that would hide the HUD if it has not been tapped again. */
    public synchronized void stopHudTimer() {
        if (_hudTimerTask != null) {
            getContentView().removeCallbacks(_hudTimerTask);
            _hudTimerTask = null;
        }
    }

    @SuppressLint("InlinedApi")
    public void hideHud() {
        Activity activity = _activity.get();
        if (activity != null) {
            // Hide the action bar.
            activity.getActionBar().hide();
        }
        // Hide the status bar.
        View content = getContentView();
        if (content != null) {
            // Lock the layout so that it doesn't change when the status bar goes away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Immersive flags on KitKat and later also hide the navigation bar. The LAYOUT
                // flags keep content sized as if the bars were absent.
                content.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE); // immersive 4.4+

                if (activity.hasWindowFocus()) {
                    // FLAG_FULLSCREEN is only added while the window has focus.
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            } else if (Build.VERSION.SDK_INT > 15) { // FULL LAYOUT 4.1+
                content.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_FULLSCREEN);

                if (activity.hasWindowFocus()) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
            // Hiding cancels any pending auto-hide.
            stopHudTimer();
        }
    }

    /** Shows the HUD. */
    @SuppressLint("InlinedApi")
    public void showHud() {
        Activity activity = _activity.get();
        if (activity != null) {
            activity.getActionBar().show();
            if (Build.VERSION.SDK_INT > 15) { // LAYOUT STABLE 4.1+
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        // Show the status bar.
        View content = getContentView();
        if (content != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // SYSTEM UI 4.4+
                // The LAYOUT flags stay set while the bars are visible, so showing and hiding do
                // not resize the content.
                content.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else if (Build.VERSION.SDK_INT > 15) { // LAYOUT STABLE 4.1+
                content.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }

            // Each show restarts the auto-hide countdown.
            startHudTimer();
        }
    }

    /** Returns whether the HUD is visible now. */
    public boolean hudIsVisible() {
        Activity activity = _activity.get();
        // Action bar visibility stands for HUD visibility; false once the Activity is gone.
        return (activity != null) ? activity.getActionBar().isShowing() : false;
    }

    /** Returns the primary content view that the HUD should show/hide. */
    private View getContentView() {
        Activity activity = _activity.get();
        return (activity == null) ? null : activity.findViewById(android.R.id.content);
    }

    /** A task that lets the HUD timeout after a few seconds. */
    static final class HudTimerTask implements Runnable {
        private final HudViewController _controller;

        HudTimerTask(HudViewController controller) {
            _controller = controller;
        }

        @Override
        public void run() {
            _controller.hideHud();
        }
    }
}
