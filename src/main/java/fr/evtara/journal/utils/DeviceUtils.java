/*
 * Gathers device and app facts in one singleton: a persisted device id, orientation and
 * screen-size queries, orientation locking for an activity, version strings, memory limits, and
 * user and navigation-bar checks. Most queries go through MainApplication's application context.
 * The device id, default orientation and version data rely on the injected
 * SharedPreferencesFactory and Resources, so those must be set first. The id, the version
 * properties and the per-orientation screen sizes are computed lazily and cached in instance
 * fields.
 */
package fr.evtara.journal.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.UserManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.WindowManager;

import fr.evtara.journal.MainApplication;
import fr.evtara.journal.R;
import fr.evtara.journal.debug.log.DpsLog;
import fr.evtara.journal.debug.log.DpsLogCategory;
import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.foliomodel.SupportedOrientations;
import fr.evtara.journal.model.Orientation;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DeviceUtils {

    /**
     * Memory tiers, each carrying an upper bound in megabytes. HIGH uses Integer.MAX_VALUE, so it
     * has no real bound.
     */
    public enum MemoryProfile {
        LOW(180), MEDIUM(240), HIGH(Integer.MAX_VALUE);

        MemoryProfile(int maxMemoryMB) {
            this._maxMemoryMB = maxMemoryMB;
        }

        private final int _maxMemoryMB;
    }

    /**
     * Package-visible so the injection adapter in this package can assign it directly.
     */
    @Inject
    SharedPreferencesFactory _sharedPreferencesFactory = null;
    @Inject
    Resources _resources = null;

    private MemoryProfile _memoryProfile = null;
    private String _id = null;
    private Properties _versionProperties = null;
    /**
     * The last sizes recorded while the screen was actually in each orientation, null until then.
     */
    private Dimension _portraitDisplaySpace = null;
    private Dimension _landscapeDisplaySpace = null;

    @Inject
    public DeviceUtils() {}

    //This is a lazy loading id getter and creator, for internal use only.
    public synchronized String getDeviceId() {
        // The id is stored in the DevicePrefs file, so it survives restarts. A new random UUID is
        // created and saved only when none is stored. apply writes in the background, and the
        // synchronized lock keeps two first callers on this instance from making different ids.
        if (_id == null) {
            final String PROP_DEVICE_ID = "deviceId";
            final String DEVICE_PREFS_FILE_NAME = "DevicePrefs";

            SharedPreferences prefs = _sharedPreferencesFactory.getSharedPreferences(DEVICE_PREFS_FILE_NAME, Context.MODE_PRIVATE);
            _id = prefs.getString(PROP_DEVICE_ID, null);
            if (_id == null) {
                _id = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(PROP_DEVICE_ID, _id);
                editor.apply();
            }
        }
        return _id;
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.US);
        String model = Build.MODEL.toLowerCase(Locale.US);
        // Avoids repeating the maker when the model already starts with it: "maker x1" stays as
        // is, while "x1" becomes "maker x1".
        return model.startsWith(manufacturer) ? model : manufacturer + " " + model;
    }

    public Orientation getCurrentOrientation() {
        Dimension curr = getUsableScreenDimensions();
        // Compares the current usable width and height, so a square screen counts as portrait.
        return (curr.width > curr.height ? Orientation.LANDSCAPE : Orientation.PORTRAIT);
    }

    public Orientation getDefaultOrientation() {
        Configuration config = _resources.getConfiguration();
        int rotation = getCurrentRotation();
        // Works out the natural orientation. The device is naturally landscape if the
        // configuration is landscape while at 0 or 180, or portrait while turned to 90 or 270. For
        // example, a tablet at ROTATION_90 that reports portrait is naturally landscape.
        boolean usingHorizontalDeviceConfiguration = ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && (config.orientation == Configuration.ORIENTATION_LANDSCAPE)) || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && (config.orientation == Configuration.ORIENTATION_PORTRAIT));
        return usingHorizontalDeviceConfiguration ? Orientation.LANDSCAPE : Orientation.PORTRAIT;

    }

    public int getCurrentRotation() {
        Display display = ((WindowManager) MainApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return display.getRotation();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean setRequestedOrientation(Activity currentActivity, SupportedOrientations supportedOrientation, boolean respectActivityManifestScreenLock) {
        int targetOrientation;

        // If the activity's manifest fixes a screenOrientation, that lock wins, and false is
        // returned with nothing changed. If the lookup fails, the error is logged and the
        // requested orientation is applied anyway.
        if (respectActivityManifestScreenLock) {
            try {
                ActivityInfo info = currentActivity.getPackageManager().getActivityInfo(currentActivity.getComponentName(), PackageManager.GET_META_DATA);
                if (info.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    return false;
                }
            } catch (PackageManager.NameNotFoundException ex) {
                DpsLog.e(DpsLogCategory.FOLIO_VIEW, "Unable to determine whether to lock the screen orientation.");
                // Allow the code to continue
            }
        }

        switch (supportedOrientation) {
            case LANDSCAPE_ONLY:
                DpsLog.i(DpsLogCategory.FOLIO_VIEW, "Restricting the device orientation to landscape.");
                // From API 18 the USER variants are chosen, which also respect the user's rotation
                // setting. Older versions use the SENSOR variants.
                targetOrientation = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case PORTRAIT_ONLY:
                DpsLog.i(DpsLogCategory.FOLIO_VIEW, "Restricting the device orientation to portrait.");
                targetOrientation = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case BOTH:
                DpsLog.i(DpsLogCategory.FOLIO_VIEW, "Permitting any device orientation.");
                targetOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
                break;
            default:
                throw new IllegalArgumentException("Unable to set device orientation to " + supportedOrientation);
        }

        final int requestedOrientation = targetOrientation;
        final WeakReference<Activity> activityRef = new WeakReference<Activity>(currentActivity);

        // The change is applied on the UI thread. The weak reference lets a finished activity be
        // collected before the queued task runs, in which case the task does nothing.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = activityRef.get();
                if (activity != null)
                    activity.setRequestedOrientation(requestedOrientation);
            }
        });

        // True only means the request was handed to runOnUiThread. When called off the UI thread,
        // it may not have taken effect yet.
        return true;
    }

    public void setOrientationFromManifestLock(Activity currentActivity) {
        try {
            ActivityInfo info = currentActivity.getPackageManager().getActivityInfo(currentActivity.getComponentName(), PackageManager.GET_META_DATA);
            // Only SENSOR_LANDSCAPE in the manifest maps to landscape, and any other value,
            // including unspecified, locks portrait. Passing false skips the manifest check inside
            // setRequestedOrientation, which would otherwise refuse a declared lock.
            if (info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
                setRequestedOrientation(currentActivity, SupportedOrientations.LANDSCAPE_ONLY, false);
            else
                setRequestedOrientation(currentActivity, SupportedOrientations.PORTRAIT_ONLY, false);
        } catch (PackageManager.NameNotFoundException ex) {
            DpsLog.e(DpsLogCategory.LIBRARY_VIEW, "Unable to determine whether to lock the screen orientation.");
        }
    }

    public String getMarketingVersion() {
        PackageManager manager = MainApplication.getAppContext().getPackageManager();
        // Stays empty if the package lookup fails.
        String marketingVersion = "";
        try {
            PackageInfo info = manager.getPackageInfo(MainApplication.getAppContext().getPackageName(), 0);
            marketingVersion = info.versionName;
        }
        catch (PackageManager.NameNotFoundException ex) {
            DpsLog.wtf(DpsLogCategory.SETTINGS, ex, "The app isn't installed?");
        }
        return marketingVersion;
    }

    public String getApplicationId() {
        return MainApplication.getAppContext().getPackageName();
    }

    public String getClientVersion() {
        String projectVersion = readVersionProperty("project.version");
        String buildNumber = readVersionProperty("build.number");
        String gitHash = readVersionProperty("git.hash");

        // Joins the parts with dots only when all three are present: 2.1, 45 and abc123 give
        // 2.1.45.abc123. A missing part gives an empty string.
        return ((projectVersion.isEmpty() || buildNumber.isEmpty() || gitHash.isEmpty()) ? "" : projectVersion + '.' + buildNumber + '.' + gitHash);
    }

    private String readVersionProperty(String propertyName) {
        String result = null;

        // Loads R.raw.version once and caches it. A failed load returns an empty string without
        // caching, so the next call tries again, and the finally block still closes the stream on
        // that early return.
        if (_versionProperties == null) {
            Properties versionProperties = new Properties();

            InputStream propStream = null;
            try {
                propStream = _resources.openRawResource(R.raw.version);
                versionProperties.load(propStream);
            }
            catch (IOException ex) {
                DpsLog.e(DpsLogCategory.SETTINGS, ex, "Failed to load properties from version.properties");
                return "";
            }
            finally {
                if (propStream != null) {
                    try {
                        propStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            _versionProperties = versionProperties;
        }

        result = _versionProperties.getProperty(propertyName, "");

        if (result.startsWith("${")) {
            // The placeholder was not filled in at build time
            result = "";
        }
        return result;
    }

    public Dimension getUsableScreenDimensions() {
        Display defaultDisplay = ((WindowManager)MainApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics reports the size available to the app, which can leave out system bars, so it
        // may be smaller than the panel's full resolution.
        defaultDisplay.getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        return new Dimension(width, height);
    }

    public Dimension getPortraitDisplaySpace() {
        Dimension display = getUsableScreenDimensions();
        // Records the size while actually in portrait and otherwise reuses the last recorded one.
        // In landscape at 1280x752 with nothing recorded, the swapped 752x1280 is returned but not
        // stored.
        if (getCurrentOrientation() == Orientation.PORTRAIT) {
            _portraitDisplaySpace = display;
        } else if (_portraitDisplaySpace != null) {
            display = _portraitDisplaySpace;
        } else {
            // Swap the display dimensions as a best guess in the absence of prior knowledge
            display = new Dimension(display.height, display.width);
        }
        return display;
    }

    public Dimension getLandscapeDisplaySpace() {
        Dimension display = getUsableScreenDimensions();
        // Mirrors getPortraitDisplaySpace for landscape.
        if (getCurrentOrientation() == Orientation.LANDSCAPE) {
            _landscapeDisplaySpace = display;
        } else if (_landscapeDisplaySpace != null) {
            display = _landscapeDisplaySpace;
        } else {
            // Swap the display dimensions as a best guess in the absence of prior knowledge
            display = new Dimension(display.height, display.width);
        }
        return display;
    }

    public int getMaxMemory() {
        long internalMemory = Runtime.getRuntime().maxMemory();
        // Takes the heap limit in MB, capped by the large memory class; a 256 MB heap with a large
        // class of 512 gives 256. The outer max keeps a negative value from the int cast out of
        // the result.
        int maxMemory = (int)(internalMemory / 1024l / 1024l);
        int largeMemory = ((ActivityManager)MainApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).getLargeMemoryClass();
        return Math.max(0, Math.min(largeMemory, maxMemory));
    }

    public int getCurrentMemoryUsage() {
        // Bytes currently used on the Java heap, unlike getMaxMemory, which returns megabytes.
        return (int) (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
    }

    @TargetApi(17)
    public boolean isPrimaryUser() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Context context = MainApplication.getAppContext();
            UserManager manager = (UserManager)context.getSystemService(Context.USER_SERVICE);
            // A user serial number of 0 is taken as the primary user. Before API 17, or when no
            // UserManager is available, the caller always counts as primary.
            if (manager != null)
                return (manager.getSerialNumberForUser(android.os.Process.myUserHandle()) == 0L);
        }
        return true;
    }

    public String getEnv(String variable) {
        // Returns null when the variable is not set.
        return System.getenv(variable);
    }

    public boolean hasSoftNavigationBar() {
        boolean hasBack = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHome = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);

        // A device with neither a hardware back key nor a hardware home key is assumed to draw an
        // on-screen bar.
        return !hasBack && !hasHome;
    }

    public int getSoftNavigationBarHeight() {
        int padding = 0;

        Resources resources = MainApplication.getAppContext().getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");

        // An id of 0 means the system has no such dimension, so 0 is returned. The height is read
        // whether or not a bar is actually shown.
        if (id > 0)
            padding = resources.getDimensionPixelSize(id);

        return padding;
    }

    // Immersive mode needs a soft navigation bar and API 19 or newer.
    public boolean isImmersiveModeEnabled() {
        return hasSoftNavigationBar() && Build.VERSION.SDK_INT >= 19;
    }
}
