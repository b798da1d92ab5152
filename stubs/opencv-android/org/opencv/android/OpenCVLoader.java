// A small replacement for OpenCV's org.opencv.android.OpenCVLoader, because the served OpenCV
// Android AAR lacks this helper package and its natives cannot load on a JVM. It loads the
// host's natives shipped in org.openpnp:opencv. There is no OpenCV Manager app on this host.
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {
    public static final String OPENCV_VERSION_3_1_0 = "3.1.0";

    // One load per class loader (each Robolectric sandbox has its own); loadLocally copies the
    // library to a fresh temporary file, so a second class loader can load it too.
    private static boolean loaded;

    public static synchronized boolean initDebug() {
        if (loaded) {
            return true;
        }
        try {
            nu.pattern.OpenCV.loadLocally();
            loaded = true;
        } catch (Throwable t) {
            loaded = false;
        }
        return loaded;
    }

    public static boolean initAsync(String version, Context appContext,
            LoaderCallbackInterface callback) {
        boolean ok = initDebug();
        callback.onManagerConnected(ok ? LoaderCallbackInterface.SUCCESS
                : LoaderCallbackInterface.INIT_FAILED);
        return ok;
    }
}
