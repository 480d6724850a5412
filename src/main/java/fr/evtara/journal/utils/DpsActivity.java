/*
 * Base activity that logs every lifecycle callback with the class name and the identity hash in
 * hex, so separate instances can be told apart in the ACTIVITY log. It also keeps
 * MainApplication's current activity up to date. Each activity registers itself after
 * super.onResume and unregisters in onPause and onDestroy, so the stored value is the resumed
 * activity or null.
 */
package fr.evtara.journal.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;

public abstract class DpsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onCreate()", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onStart()", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()));
        super.onStart();
    }

    @Override
    protected void onResume() {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onResume()", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()));
        super.onResume();
        MainApplication.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        // isFinishing tells whether this pause ends the activity or only moves it to the
        // background.
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onPause(), isFinishing():%b", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()), isFinishing());
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // isChangingConfigurations shows whether the stop is part of a recreation, such as after a
        // rotation.
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onStop(), isChangingConfigurations():%b", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()), isChangingConfigurations());
        super.onStop();
    }

    @Override
    protected void onRestart() {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onRestart()", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()));
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onDestroy(), isFinishing():%b, isChangingConfigurations():%b", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()), isFinishing(), isChangingConfigurations());
        clearReferences();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onConfigurationChanged()", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()));
        super.onConfigurationChanged(newConfig);
    }


    private void clearReferences(){
        // Clears only while this activity is still the one stored. When A opens B, A's onDestroy
        // usually runs after B's onResume, so an unconditional clear would drop B.
        if (this.equals(MainApplication.getCurrentActivity()))
            MainApplication.setCurrentActivity(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onActivityResult(), isFinishing():%b, isChangingConfigurations():%b", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()), isFinishing(), isChangingConfigurations());
        super.onActivityResult(requestCode,resultCode,data);
    }
}
