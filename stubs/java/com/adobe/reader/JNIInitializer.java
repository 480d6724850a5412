package com.adobe.reader;

/**
 * Stand-in for the loader of a native PDF renderer that is not available. There is no native
 * library to load: the stand-ins in this package are plain Java, so initialisation always
 * succeeds.
 */
public class JNIInitializer
{
    /**
     * @param libraryPath Path of the native library (unused).
     * @return Always true.
     */
    public static boolean ensureInit(String libraryPath)
    {
        return true;
    }
}
