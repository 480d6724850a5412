package fr.evtara.journal.debug.log;

import android.util.Log;
import android.widget.Toast;

import fr.evtara.journal.MainApplication;

import java.util.Locale;

/**
 * A wrapper for android.util.Log; verbose and debug logging are removed from this build.
 */
@SuppressWarnings("all") public final class DpsLog
{
  
  /**
   * Verbose and debug calls still evaluate the category but write nothing. A null category
   * therefore still throws here.
   */
  public static void v(DpsLogCategory category, Throwable tr, String msg, Object... args)
  {
    if (category.isEnabled()) {}
  }
  
  public static void v(DpsLogCategory category, String msg, Object... args)
  {
    if (category.isEnabled()) {}
  }
  
  public static void d(DpsLogCategory category, Throwable tr, String msg, Object... args)
  {
    if (category.isEnabled()) {}
  }
  
  public static void d(DpsLogCategory category, String msg, Object... args)
  {
    if (category.isEnabled()) {}
  }
  
  /**
   * Unlike toast, the logging methods do not check for a null category.
   */
  public static void i(DpsLogCategory category, Throwable tr, String msg, Object... args)
  {
    if (category.isEnabled()) 
    {
      Log.i(category.getTag(), createFormattedString(msg, args), tr);
    }
  }
  
  public static void i(DpsLogCategory category, String msg, Object... args)
  {
    if (category.isEnabled()) 
    {
      Log.i(category.getTag(), createFormattedString(msg, args));
    }
  }
  
  public static void w(DpsLogCategory category, Throwable tr, String msg, Object... args)
  {
    if (category.isEnabled()) 
    {
      Log.w(category.getTag(), createFormattedString(msg, args), tr);
    }
  }
  
  public static void w(DpsLogCategory category, String msg, Object... args)
  {
    if (category.isEnabled()) 
    {
      Log.w(category.getTag(), createFormattedString(msg, args));
    }
  }
  
  public static void w(DpsLogCategory category, Throwable tr)
  {
    if (category.isEnabled()) 
    {
      Log.w(category.getTag(), tr);
    }
  }
  
  public static void e(DpsLogCategory category, Throwable tr, String msg, Object... args)
  {
    if (category.isEnabled()) 
    {
      Log.e(category.getTag(), createFormattedString(msg, args), tr);
    }
  }
  
  public static void e(DpsLogCategory category, String msg, Object... args)
  {
    if (category.isEnabled()) 
    {
      Log.e(category.getTag(), createFormattedString(msg, args));
    }
  }
  
  public static void e(DpsLogCategory category, Throwable tr)
  {
    if (category.isEnabled()) 
    {
      // The throwable is logged with an empty message.
      Log.e(category.getTag(), "", tr);
    }
  }
  
  public static void wtf(DpsLogCategory category, Throwable tr, String msg, Object... args)
  {
    if (category.isEnabled()) 
    {
      Log.wtf(category.getTag(), createFormattedString(msg, args), tr);
    }
  }
  
  public static void wtf(DpsLogCategory category, String msg, Object... args)
  {
    if (category.isEnabled()) 
    {
      Log.wtf(category.getTag(), createFormattedString(msg, args));
    }
  }
  
  /**
   * Displays a toast and also writes the message to the warning log.
   */
  public static void toast(DpsLogCategory category, String msg, Object... args)
  {
    // A null or disabled category produces neither a log entry nor a toast.
    if (category == null || category.isEnabled() == false) { return; }
    
    String stringMsg = null;
    if (msg != null) 
    {
      stringMsg = createFormattedString(msg, args);
    }
    // A null msg skips both the log entry and the toast.
    if (stringMsg != null) 
    {
      Log.w(category.getTag(), stringMsg);
      // The application context lets this work without an activity. Toast.makeText needs a thread
      // with a Looper, such as the main thread.
      Toast.makeText(MainApplication.getAppContext(), stringMsg, Toast.LENGTH_LONG).show();
    }
  }
  
  /**
   * Given a format string and an aggregation of parameters returns a formatted string.
   * <p>
   * If formatting fails, the exception's description is returned instead.
   * 
   * @param message
   *            The format string matching the upcoming passed in arguments
   * @param args
   *            An aggregation of all the parameters to include in the log. Can be null.
   */
  private static String createFormattedString(String message, Object... args)
  {
    String result;
    try 
    {
      // Locale.US keeps decimal points and digits the same whatever the device locale is.
      result = String.format(Locale.US, message, args);
    } 
    catch (Exception e) 
    {
      // A bad format string or mismatched arguments yields the exception text instead of throwing,
      // so a logging call never fails its caller.
      result = e.toString();
    }
    return result;
  }
  
  // static utility class, no instances
  private DpsLog()
  {}
}
