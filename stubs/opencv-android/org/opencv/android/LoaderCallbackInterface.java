// A small replacement for OpenCV's org.opencv.android.LoaderCallbackInterface, because the
// served OpenCV Android AAR lacks this helper package and its natives cannot load on a JVM.
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    int MARKET_ERROR = 2;
    int INSTALL_CANCELED = 3;
    int INCOMPATIBLE_MANAGER_VERSION = 4;
    int INIT_FAILED = 0xff;

    void onManagerConnected(int status);
}
