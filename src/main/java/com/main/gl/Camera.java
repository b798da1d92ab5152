/*
 * Drives one camera2 device into a SurfaceTexture supplied from outside, and rotates a TextureView
 * to match the display. Callers set the camera index, preview texture, view and rotation, then
 * call openCamera. The device's onOpened callback stores the device and calls startPreview, which
 * builds a record-template request from Pref settings and starts it once the capture session is
 * configured. The device, session, preview Surface and request builder are shared fields, and
 * closeCamera tears them down session first, then device.
 */
package com.main.gl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.main.utils.Pref;

import java.util.Arrays;

/**
 * camera2 camera that feeds the renderer's preview texture (Render.getPreviewTexture). Its
 * callbacks run on the main thread.
 */
public class Camera {
    private static final String LOG_TAG = Camera.class.getSimpleName();
    private final Context mContext;
    /**
     * Passed to openCamera, createCaptureSession and setRepeatingRequest, so all their callbacks
     * run on one thread.
     */
    private final Handler mHandler;
    private final Pref pref;
    /**
     * Index into getCameraIdList; openCamera resets it to 0 when it is past the end.
     */
    private int mCameraToUse = 0;
    /**
     * One of the Surface.ROTATION_* values; only configureTransform reads it.
     */
    private int mRotation = Surface.ROTATION_0;
    private TextureView mTextureView;
    private SurfaceTexture mPreviewTexture;
    private Surface mPreviewSurface;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mPreviewSession;
    private CaptureRequest.Builder mPreviewBuilder;
    /**
     * Set again by each openCamera from the opened camera's characteristics; startPreview turns
     * stabilisation on only when it is true.
     */
    private boolean opticalStabilization = false;

    public Camera(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        pref = new Pref(context);
    }

    public void setCameraToUse(int cameraToUse) {
        mCameraToUse = cameraToUse;
    }

    public void setTextureView(TextureView textureView) {
        mTextureView = textureView;
    }

    public void setRotationCamera(int rotation) {
        mRotation = rotation;
    }

    /**
     * Turns the TextureView's content by the display rotation, so the picture stays upright.
     */
    public void configureTransform(int viewWidth, int viewHeight) {
        if (mTextureView == null) return;
        final Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        if (mRotation == Surface.ROTATION_90 || mRotation == Surface.ROTATION_270) {
            // ROTATION_90 is 1 and ROTATION_270 is 3, so the angle is 90 × (1 − 2) = −90 degrees
            // for ROTATION_90 and 90 × (3 − 2) = 90 for ROTATION_270, turned about the view's
            // centre.
            matrix.postRotate(90 * (mRotation - 2), viewRect.centerX(), viewRect.centerY());
        } else if (mRotation == Surface.ROTATION_180) {
            matrix.postRotate(180, viewRect.centerX(), viewRect.centerY());
        }
        // The transform is applied through the view's own message queue, so this method can be
        // called from any thread; the local copy keeps the runnable on this view even if
        // setTextureView changes the field before it runs.
        final TextureView textureView = mTextureView;
        textureView.post(new Runnable() {
            @Override
            public void run() {
                textureView.setTransform(matrix);
            }
        });
    }

    public void setPreviewTexture(SurfaceTexture previewTexture) {
        mPreviewTexture = previewTexture;
    }

    /**
     * False when the camera permission is missing, there is no camera or it can't be opened.
     * Records in Pref whether the camera offers optical stabilisation.
     */
    public boolean openCamera() {
        // Checked first so the manager is never asked without permission; a SecurityException is
        // still caught below.
        if (mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraList = manager.getCameraIdList();
            if (cameraList.length == 0) return false;
            // Example: with two camera ids and mCameraToUse at 3, the index falls back to 0 and
            // the field keeps that value.
            if (mCameraToUse >= cameraList.length) {
                mCameraToUse = 0;
            }
            String cameraId = cameraList[mCameraToUse];
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            int[] oisModes = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
            // Reset before the scan so a camera without the ON mode does not keep the previous
            // camera's flag.
            opticalStabilization = false;
            if (oisModes != null) {
                for (int mode : oisModes) {
                    if (mode == CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_ON) opticalStabilization = true;
                }
            }
            pref.setOpticalImageStabilization(opticalStabilization);
            // Asynchronous: true only means the open was requested; the device arrives in
            // mStateCallback.onOpened, a failure in onError.
            manager.openCamera(cameraId, mStateCallback, mHandler);
            return true;
        } catch (CameraAccessException | SecurityException e) {
            Log.e(LOG_TAG, "openCamera", e);
            return false;
        }
    }

    /**
     * On disconnect or error the device is closed and the field cleared, so later startPreview
     * calls return early until the next open.
     */
    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            mCameraDevice = cameraDevice;
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            cameraDevice.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            cameraDevice.close();
            mCameraDevice = null;
        }
    };

    /**
     * Starts the repeating request into the preview texture, with the autofocus, scene and
     * stabilisation settings.
     */
    public void startPreview() {
        // Both the opened device and the texture are needed; if the texture is set after onOpened,
        // startPreview has to be called again for the preview to run.
        if (mCameraDevice == null || mPreviewTexture == null) return;
        try {
            // The camera writes into this Surface, which feeds the SurfaceTexture given by
            // setPreviewTexture.
            mPreviewSurface = new Surface(mPreviewTexture);
            mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            mPreviewBuilder.addTarget(mPreviewSurface);
            mPreviewBuilder.set(CaptureRequest.CONTROL_AF_MODE, pref.getAutofocus()
                    ? CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO : CaptureRequest.CONTROL_AF_MODE_OFF);
            if (pref.getSceneEnable()) {
                mPreviewBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_USE_SCENE_MODE);
                // The scene index from Pref is passed unchanged as the CONTROL_SCENE_MODE value.
                mPreviewBuilder.set(CaptureRequest.CONTROL_SCENE_MODE, pref.getIndexScene());
            }
            if (opticalStabilization) {
                mPreviewBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
            }
            mCameraDevice.createCaptureSession(Arrays.asList(mPreviewSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The device may have been closed while the session was configuring; then the
                    // session is not stored.
                    if (mCameraDevice == null) return;
                    mPreviewSession = session;
                    try {
                        // Built from mPreviewBuilder as it stands when configuration finishes; no
                        // per-frame capture callback is used.
                        mPreviewSession.setRepeatingRequest(mPreviewBuilder.build(), null, mHandler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        Log.e(LOG_TAG, "setRepeatingRequest", e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.e(LOG_TAG, "capture session configure failed");
                }
            }, mHandler);
        } catch (CameraAccessException e) {
            Log.e(LOG_TAG, "startPreview", e);
        }
    }

    public void stopPreviewShow() {
        // Stops frames but keeps the session and Surface, so startPreview or closeCamera can
        // follow.
        if (mPreviewSession == null) return;
        try {
            mPreviewSession.stopRepeating();
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(LOG_TAG, "stopRepeating", e);
        }
    }

    public void releasePreviewSurfaceFromCamera() {
        if (mPreviewSession != null) {
            // The session is closed before its Surface is released, so the camera stops writing
            // into it first.
            mPreviewSession.close();
            mPreviewSession = null;
        }
        if (mPreviewSurface != null) {
            mPreviewSurface.release();
            mPreviewSurface = null;
        }
    }

    public void closeCamera() {
        // Session and Surface go first, then the device.
        releasePreviewSurfaceFromCamera();
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
    }
}
