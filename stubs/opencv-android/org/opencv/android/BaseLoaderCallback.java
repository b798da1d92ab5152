// A small replacement for OpenCV's org.opencv.android.BaseLoaderCallback, because the served
// OpenCV Android AAR lacks this helper package and its natives cannot load on a JVM.
// Failures are only logged: no dialogs, since the app's caller is a Service.
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public class BaseLoaderCallback implements LoaderCallbackInterface {
    private static final String TAG = "BaseLoaderCallback";

    protected Context mAppContext;

    public BaseLoaderCallback(Context AppContext) {
        mAppContext = AppContext;
    }

    public void onManagerConnected(int status) {
        if (status != LoaderCallbackInterface.SUCCESS) {
            Log.e(TAG, "OpenCV loading failed, status " + status);
        }
    }
}
