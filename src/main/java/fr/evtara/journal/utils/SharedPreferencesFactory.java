package fr.evtara.journal.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import fr.evtara.journal.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Provides SharedPreferences instances from the application context.
 */
@Singleton
public class SharedPreferencesFactory
{
   @Inject
   public SharedPreferencesFactory()
   {

   }

   /**
    * Get shared preference by name
    *
    * @param name the name of the preference requested
    * @param mode MODE_PRIVATE for the default operation, MODE_WORLD_READABLE and MODE_WORLD_WRITEABLE
    *             to control permissions
    * @return the shared preferences instance requested
    */
   public SharedPreferences getSharedPreferences(String name, int mode){
      // Uses the application context, so no Activity is held. The mode is passed through
      // unchanged.
      return MainApplication.getAppContext().getSharedPreferences(name, mode);
   }

   /**
    * Get default shared preference instance using Android's Preference Manager
    *
    * @return default shared preferences instance
    */
   public SharedPreferences getDefaultSharedPreferencesFromPreferenceManager(){
     // Returns the application's default preferences, the same file the Android preference
     // framework uses for this context.
     return PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext());
   }
}
