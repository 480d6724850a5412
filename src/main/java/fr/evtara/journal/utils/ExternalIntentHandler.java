package fr.evtara.journal.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.analytics.TrackerService;
import fr.evtara.journal.analytics.UrlDestination;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.parser.OverlayType;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A utility service for handling the results of various external activities. Most frequently, such
 * intents simply launch an action like viewing a web page, emailing content, etc.
 */
@Singleton
public class ExternalIntentHandler
{

  @Inject TrackerService _trackerService;

  public ExternalIntentHandler()
  {
    // Members are injected from the application graph here, so _trackerService is set even when
    // the class is created with new.
    MainApplication.getApplication().getApplicationGraph().inject(this);
  }

  /**
   * Attempts to view the given URI using an external activity, tracking the click if the URI is an
   * HTTP URI.
   *
   * @param uri
   *          the URI of the item to view, where valid URIs are those supported by the OS, such as
   *          HTTP, mailto, etc.
   * @param source
   *          the source of where the call originated.
   * @param overlayType
   *          specifies the overlay type if the call originated from an overlay item; otherwise,
   *          <code>null</code>.
   * @return <code>true</code> if the URI was successfully handled.
   */
  public boolean handleUriWithAnalytics(Uri uri, String source, OverlayType overlayType)
  {
    if (UriUtils.isHttpUri(uri))
    {
      // The click is tracked only while an activity is current. The URI is still handled either
      // way.
      if (MainApplication.getCurrentActivity() != null)
      {
        /* NOTE: Use External Browser */
        _trackerService.trackURLClicks(uri.toString(), UrlDestination.IN_DEVICE_BROWSER, source,
            overlayType);
      }
    }
    else
    {
      DpsLog.d(DpsLogCategory.ANALYTICS, "Not tracking non-HTTP URI of: %s", uri);
    }

    // Handle the URL.
    return handleUri(uri);
  }

  /**
   * Attempts to view the given URI using an external activity.
   *
   * @param uri
   *          the URI of the item to view, where valid URIs are those supported by the OS, such as
   *          HTTP, mailto, etc.
   * @return <code>true</code> if the URI was successfully handled.
   */
  public boolean handleUri(Uri uri)
  {
    final String mimeType = UriUtils.getMimeType(uri);
    final boolean handledUri;
    // Only file URIs whose MIME type mentions html take this path. Lower-casing uses a fixed
    // locale, so the match does not depend on the device language.
    if (UriUtils.isFileUri(uri) && mimeType != null
          && mimeType.toLowerCase(Locale.ENGLISH).contains("html") // Be sure to only target HTML files.
      )
    {
      // Local HTML files are explicitly targeted at known browser activities.
      Intent chromeIntent = new Intent(Intent.ACTION_VIEW);
      chromeIntent.setDataAndType(uri, mimeType);
      // These are explicit component names. If the package is not installed, queryIntentActivities
      // finds nothing and handleIntent returns false without starting anything.
      chromeIntent.setClassName("com.android.chrome", "com.android.chrome.Main");

      Intent browserIntent = new Intent(Intent.ACTION_VIEW);
      browserIntent.setDataAndType(uri, mimeType);
      browserIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");

      // Try each "hidden" intent in order, attempting to run them until one of the assumed activities
      // is available on the underlying device.
      final boolean hasHtmlHandler = handleIntent(chromeIntent);
      // Short-circuit: the second browser is tried only when the first has no matching activity.
      handledUri = hasHtmlHandler || handleIntent(browserIntent);
    }
    else
    {
      // Handle the URI using the given MIME type.
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      intent.setDataAndType(uri, mimeType);
      handledUri = handleIntent(intent);
    }

    // We were unable to handle the URI with any activity, so report an error...
    if (!handledUri)
    {
      DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", uri);
    }

    // Indicates if we were able to handle the intent which was associated with the given URI.
    return handledUri;
  }

  /**
   * Checks if any activity can view the given URI.
   *
   * @param uri
   *          the URI that we want to check if it can be handled.
   * @return <code>true</code> if an activity is available to view this URI; <code>false</code> if
   *         the URI is <code>null</code>, no current activity exists, or no activity can view it.
   */
  public boolean canHandleUri(Uri uri)
  {
    boolean canHandleURI = false;
    if (uri != null)
    {
      Context currentActivity = MainApplication.getCurrentActivity();
      if (currentActivity != null)
      {
        // This test intent has no MIME type, unlike the intents handleUri builds, so the two may
        // resolve to different activities.
        final Intent testIntent = new Intent(Intent.ACTION_VIEW, uri);
        final List<ResolveInfo> activities = currentActivity
            .getPackageManager().queryIntentActivities(testIntent, 0);
        canHandleURI = (activities != null && !activities.isEmpty());
      }
    }

    return canHandleURI;
  }

  /**
   * Attempts to handle the intent using the current activity.
   *
   * @param intent
   *          the intent to handle.
   * @return <code>true</code> if the intent was successfully handled.
   */
  public boolean handleIntent(Intent intent)
  {
    final boolean byCurrentActivity;
    final Activity activity = MainApplication.getCurrentActivity();
    if (activity == null)
    {
      // We were unable to handle the intent because no activity context is available.
      byCurrentActivity = false;
      DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No context available for the external intent: " + intent.getDataString());
    }
    else
    {
      byCurrentActivity = handleIntent(intent, activity);
    }

    return byCurrentActivity;
  }

  /**
   * Attempts to handle the intent using the given {@link Context}.
   *
   * @param intent
   *          the intent to handle.
   * @param context
   *          the context to use to query for activities and to start the activity.
   *
   * @return <code>true</code> if an activity was found for the intent.
   */
  private boolean handleIntent(Intent intent, Context context)
  {
    final boolean byContext;
    final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
    // A null or empty query result means nothing is started.
    if (activities != null && !activities.isEmpty())
    {
      // Once an activity was found, the intent is reported as handled, even if startActivity
      // throws below.
      try
      {
        // Assume the activity can handle the URI.
        context.startActivity(intent);
      }
      catch (ActivityNotFoundException e)
      {
        DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, e);
      }

      // An activity was found for the intent.
      byContext = true;
    }
    else
    {
      byContext = false;
      DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, "No activities available that can perform intent: " + intent.getDataString());
    }

    return byContext;
  }
}
