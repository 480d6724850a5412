/*
 * Shows a yes/no dialog asking the user to enable usage tracking and stores the answer as a
 * boolean preference. Because the class is a singleton, every activity that calls it shares the
 * one held dialog reference. showEnableUsageTrackerPrompt skips building a second dialog while one
 * is visible. dismissEnableUsageTrackerPrompt clears the reference so the next show builds a fresh
 * dialog.
 */
package fr.evtara.journal.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import fr.evtara.journal.R;
import fr.evtara.journal.utils.AlertUtils;
import fr.evtara.journal.utils.PreferencesService;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TrackerServiceUtils
{
	 protected static String USAGE_TRACKING_PREFERENCES_KEY = "UsageTrackingSetting";
	 protected static String USAGE_TRACKING_PREFERENCES_ENABLE_KEY = "Enabled";

     private AlertDialog _usagePromptDialog;
	private AlertUtils _alertUtils;
	private PreferencesService _preferenceService;


     @Inject
     public TrackerServiceUtils(AlertUtils alertUtils,PreferencesService preferenceService)
     {
    	 _alertUtils = alertUtils;
    	 _preferenceService = preferenceService;
     }

     public void showEnableUsageTrackerPrompt(final Activity activity)
     {
		 // A new dialog is built only when none is held or the held one is no longer showing, so
		 // repeated calls do not stack prompts.
		 if((_usagePromptDialog == null)||(!_usagePromptDialog.isShowing()))
		 {
			AlertDialog.Builder dialog = _alertUtils.createAlertBuilder();
	 		         
	         dialog.setTitle( activity.getResources().getString(R.string.enable_usage_tracking_prompt_title) );
	 	     dialog.setMessage( activity.getResources().getString(R.string.enable_usage_tracking_prompt_message) );
	         dialog.setPositiveButton( R.string.enable_usage_tracking_prompt_positive_button_title, new DialogInterface.OnClickListener() {
	 
				@Override
				public void onClick( DialogInterface dialog, int which )
				{
					// The preference is written from the button listeners, so nothing is stored
					// until the user taps a button.
					_preferenceService.setBoolean(R.string.analytics_reporting_preference, true);	
				}
	        } );
	        dialog.setNegativeButton(R.string.enable_usage_tracking_prompt_negative_button_title ,  new DialogInterface.OnClickListener() {
	 
				@Override
				public void onClick( DialogInterface dialog, int which )
				{
					_preferenceService.setBoolean(R.string.analytics_reporting_preference, false);
			    }
	        } );
	        
	 		_usagePromptDialog = dialog.show();
	 		// Applied after show because it acts on the dialog that show returns, not on the
	 		// builder.
	 		_usagePromptDialog.setCanceledOnTouchOutside(false); //Needs to prevent the click elsewhere
		}
     }

     /**
      * The prompt belongs to the activity that shows it, so it goes when that activity stops; the
      * next resume asks again.
      */
     public void dismissEnableUsageTrackerPrompt()
     {
		 if (_usagePromptDialog != null)
		 {
			 _usagePromptDialog.dismiss();
			 _usagePromptDialog = null;
		 }
     }
}
