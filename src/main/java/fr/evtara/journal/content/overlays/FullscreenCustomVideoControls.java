package fr.evtara.journal.content.overlays;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import fr.evtara.journal.utils.DeviceUtils;

import javax.inject.Inject;

/**
 * An extension of CustomVideoControls that shows and hides the system UI
 * elements along with the controls when immersive mode is enabled.
 */
public class FullscreenCustomVideoControls extends CustomVideoControls {

    @Inject
    DeviceUtils _deviceUtils;

    /**
     * Read once at construction, so later changes to the setting have no effect on this instance.
     */
    private final boolean _immersiveModeEnabled;

    public FullscreenCustomVideoControls(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // _deviceUtils must already be injected at this point, because this class does no
        // injection of its own.
        _immersiveModeEnabled = _deviceUtils.isImmersiveModeEnabled();
    }

    @Override
    @SuppressLint("InlinedApi")
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Without immersive mode or a video view, the system UI flags are left unchanged.
        if (_immersiveModeEnabled && _videoView != null) {
            // Show the system UI along with the controls.
            if (visibility == VISIBLE) {
                // The LAYOUT flags stay set in both branches so the content does not resize when
                // the bars appear or hide.
                _videoView.setSystemUiVisibility(SYSTEM_UI_FLAG_VISIBLE
                        | SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            // Hide the status and navigation bars along with the controls.
            else {
                // IMMERSIVE keeps the bars hidden until the user swipes in from an edge.
                _videoView.setSystemUiVisibility(SYSTEM_UI_FLAG_IMMERSIVE | SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN
                        | SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }
    }
}
