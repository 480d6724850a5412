/*
 * Counterpart of DpsActivity for fragment activities. It logs resume, pause, destroy and
 * configuration changes with the class name and identity hash, registers itself as
 * MainApplication's current activity on resume, and clears that entry on pause and destroy.
 */
package fr.evtara.journal.utils;

import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;

public abstract class DpsFragmentActivity extends FragmentActivity {
    @Override
    protected void onResume() {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onResume()", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()));
        super.onResume();
        MainApplication.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onPause()", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()));
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onDestroy()", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()));
        clearReferences();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onConfigurationChanged()", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()));
        super.onConfigurationChanged(newConfig);
    }

    private void clearReferences() {
        // The equality check stops a later activity that has already registered itself from being
        // cleared when this one is destroyed.
        if (this.equals(MainApplication.getCurrentActivity()))
            MainApplication.setCurrentActivity(null);
    }
}
