/*
 * Holds process-wide application state and device queries as static members. Dagger fills the
 * device-utils and bitmap-pool fields; init then stores the context and wraps the pool, and close
 * clears the wrapper and drops the context. The memory helpers read per-process PSS and the memory
 * class through the ActivityManager reached via the stored context, so they need init to have run
 * first. The heap limit is computed on first request and cached for the rest of the process.
 */
package com.adobe.reader;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.util.Log;

import fr.evtara.journal.foliomodel.Dimension;
import fr.evtara.journal.image.BitmapPool;
import fr.evtara.journal.utils.DeviceUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.inject.Inject;

public class ARApp {
    private static final String NEXUS_7 = "Nexus 7";

    /**
     * Built in init from the injected pool and null until then; close calls clear on it, so close
     * assumes init has already run.
     */
    private static ARBitmapPool _arBitmapPool = null;

    private static Context _context = null;

    private static final int ICE_CREAM_SANDWICH = 14;
    private static final int HONEYCOMB = 11;
    private static final double POST_HONEYCOMB_MAX_HEAP_LIMIT = 0.8;
    private static final double PRE_HONEYCOMB_MAX_HEAP_LIMIT = 0.7;

    @Inject
    static DeviceUtils _deviceUtils;
    @Inject
    static BitmapPool _bitmapPool;

    /**
     * A value of 0.0 means the limit has not been computed yet; getMaxHeapLimit fills it on first
     * use.
     */
    private static double sMaxHeapLimit = 0.0;

    public static void init(Context ctx) {
        _context = ctx;
        // The injected _bitmapPool must already be set here, or the wrapper gets whatever the
        // field holds at this point.
        _arBitmapPool = new ARBitmapPool(_bitmapPool);
    }

    public static void close() {
        _arBitmapPool.clear();
        // Free the context.
        _context = null;
    }

    /**
     * Returns a context that shall be used only for resources or getting the current context of the application
     * NOTE: Always ensure you do a null check before using this reference.
     */
    public static final Context getAppContext() {
        Context ctx = null;

        if (_context == null) {
            Log.e("ARApp", "NULL context");
        } else {
            // Hands out the application-level context rather than the stored reference itself.
            ctx = _context.getApplicationContext();
        }

        return ctx;
    }

    public static boolean checkAndUpdateFirstLaunch() {
        return false;
    }

    public static void setViewModePreference(int viewMode) {
    }

    public static int getViewModePreference() {
        return 2;
    }

    public static void setNightModePreference(boolean isNightMode) {
    }

    public static boolean getNightModePreference() {
        return false;
    }

    public static int getCurrentMemoryUsage() {
        int[] pids = new int[1];
        pids[0] = android.os.Process.myPid();

        // getAppContext returns null before init or after close, so this call depends on init
        // having run.
        ActivityManager am = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] MemoryInfoArray = am.getProcessMemoryInfo(pids);

        // On API 14 and above this reports Dalvik heap PSS. Below that it derives the figure as
        // total PSS minus native PSS, e.g. total 50000 KB and native 20000 KB give 30000 KB.
        int memUsage = runningOnICSOrAbove() ? MemoryInfoArray[0].dalvikPss : MemoryInfoArray[0].getTotalPss() - MemoryInfoArray[0].nativePss;

        Log.d("ARApp.getCurrentMemoryUsage", "memUsage = " + memUsage + "  dalvikPss = " + MemoryInfoArray[0].dalvikPss +
                "  otherPss = " + MemoryInfoArray[0].otherPss + "  nativePss = " + MemoryInfoArray[0].nativePss + "  totalPss = "
                + MemoryInfoArray[0].getTotalPss());

        return memUsage;
    }

    public static boolean runningOnICSOrAbove() {
        return Build.VERSION.SDK_INT >= ICE_CREAM_SANDWICH;
    }

    public static boolean runningOnHoneycombOrAbove() {
        return Build.VERSION.SDK_INT >= HONEYCOMB;
    }

    public static boolean isNexus7()
    {
        return Build.MODEL.equalsIgnoreCase(NEXUS_7);
    }

    /**
     * Returns maximum possible heap size limit of this application, as a fraction of the memory class in KB.
     *
     * @return - current max heap size limit
     */
    public static double getMaxHeapLimit() {
        // The result is cached after the first call, so later API-level or memory-class changes
        // are not picked up.
        if (sMaxHeapLimit == 0.0) {
            int memoryClass = getMemoryClass();

            if (runningOnHoneycombOrAbove()) {
                // memoryClass is in MB, and multiplying by 1024 gives KB. For example, a
                // memoryClass of 64 on API 11 or above gives 0.8 * 65536 = 52428.8 KB.
                sMaxHeapLimit = (POST_HONEYCOMB_MAX_HEAP_LIMIT * (memoryClass * 1024));
            } else {
                sMaxHeapLimit = (PRE_HONEYCOMB_MAX_HEAP_LIMIT * (memoryClass * 1024));
            }

            Log.d("MemoryLog ARApp.getMaxHeapLimit", "Actual heap limit = " + memoryClass + "  maxHeapLimit = " + sMaxHeapLimit + "  API level = " + Build.VERSION.SDK_INT);
        }
        return sMaxHeapLimit;
    }

    private static int getMemoryClass() {
        Context context = ARApp.getAppContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();

        if (runningOnHoneycombOrAbove()) {
            try {
                // getLargeMemoryClass is looked up and called reflectively. If either step throws
                // one of the caught exceptions, memoryClass keeps the standard value read above.
                Method getLargeMemoryClassMethod = ActivityManager.class.getMethod("getLargeMemoryClass");
                memoryClass = (Integer) getLargeMemoryClassMethod.invoke(am);
            } catch (NoSuchMethodException e) {
                // Do nothing
            } catch (IllegalArgumentException e) {
                // Do nothing
            } catch (IllegalAccessException e) {
                // Do nothing
            } catch (InvocationTargetException e) {
                // Do nothing
            }
        }

        // Logs the standard class next to the value actually chosen, so the two can be compared.
        Log.d("MemoryLog ARApp.getMemoryClass", "Memory class = " + am.getMemoryClass() + "  Large memory class = " + memoryClass);
        return memoryClass;
    }

    public static ARBitmapPool getBitmapPool() {
        return _arBitmapPool;
    }

    public static Dimension getDeviceScreenDimension() {
        // Delegates to the injected DeviceUtils, so static injection must have completed first.
        return _deviceUtils.getUsableScreenDimensions();
    }
}
