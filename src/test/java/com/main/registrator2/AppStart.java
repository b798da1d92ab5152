/*
 * Test fixture that starts the app under Robolectric. device() fills the shadowed system services
 * with a camera, camcorder profiles and an accelerometer, and grants the permissions when asked.
 * launch() then creates the service, routes bindService to that same service's binder, builds the
 * activity and hands it a surface. device() must run before launch(), because the activity and
 * service query these services as they start. The public fields give tests the service, activity
 * and controller afterwards, and waitFor and idle let a test pump the main looper while the app's
 * own threads catch up.
 */
package com.main.registrator2;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.view.TextureView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as Android does it: the ten permissions, a device with a camera (scene modes and
 * optical stabilisation), an accelerometer and 720p and 1080p camcorder profiles, ServiceReg created and
 * its binder handed to bindService, Registrator built and its TextureView's surface delivered.
 */
public class AppStart {
    /**
     * Granted all together by device(true); device(false) skips the grant, so a test can start
     * without any of them.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
            Manifest.permission.WAKE_LOCK};

    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<Registrator> controller;
    public Registrator activity;
    public ServiceReg service;

    /** The device: camera, accelerometer, camcorder profile; the permissions unless withheld. */
    public AppStart device(boolean grant) {
        if (grant) shadowOf(app).grantPermissions(PERMISSIONS);
        // Camera "0" for camera2 advertises three scene modes and both stabilisation modes; the
        // preference tests and the capture-request test read these lists back.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES, new int[]{0, 5, 18});
        shadowOf(characteristics).set(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION, new int[]{0, 1});
        shadowOf((CameraManager) app.getSystemService(Application.CAMERA_SERVICE)).addCamera("0", characteristics);
        // The legacy Camera API gets a camera 0 too, with 1280x720 and 1920x1080 camcorder
        // profiles at 30 fps; RecordingTest expects the 720p size on a first launch.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P,
                ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_720P, 2, 2, 12000000, 30,
                        1280, 720, 3, 96000, 48000, 2));
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_1080P,
                ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_1080P, 2, 2, 17000000, 30,
                        1920, 1080, 3, 96000, 48000, 2));
        shadowOf((SensorManager) app.getSystemService(Application.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return this;
    }

    /** Starts the service and the activity, delivers the surface and waits for the camera. */
    public AppStart launch() {
        // The flag is static, so without this reset a value set by an earlier test in the same JVM
        // would carry over.
        ServiceReg.SHOWEDALERT = false; // a new process
        service = Robolectric.buildService(ServiceReg.class).create().get();
        // bindService for ServiceReg is answered with this instance's binder, so the activity
        // drives the same service object that the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ServiceReg.class),
                new ComponentName(app, ServiceReg.class), service.onBind(null));
        // setup() runs create, start and resume; the idle() after it runs the main-thread work
        // queued by then, such as the service connection callback.
        controller = Robolectric.buildActivity(Registrator.class).setup();
        activity = controller.get();
        idle();
        TextureView textureView = activity.getTextureView();
        SurfaceTexture surface = new SurfaceTexture(false);
        textureView.setSurfaceTexture(surface);
        // Calling the listener directly with a 1920x1080 size is how the activity learns that its
        // preview surface exists.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 1920, 1080);
        // launch() returns only once the service holds a camera whose private preview session,
        // read by reflection, is set.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return service.mCamera != null
                        && ReflectionHelpers.getField(service.mCamera, "mPreviewSession") != null;
            }
        });
        return this;
    }

    /** Runs the main looper until the condition holds; the GL thread runs by itself. */
    public static void waitFor(Callable<Boolean> condition) {
        // The ten-second deadline uses wall-clock time, because the app's other threads run in
        // real time rather than looper time.
        long end = System.currentTimeMillis() + 10000;
        try {
            // The condition is checked before the first idle. Each failed check runs due
            // main-looper tasks and then sleeps 10 ms, so that other threads can progress.
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                idle();
                Thread.sleep(10);
            }
            // One more idle after success runs whatever the step that satisfied the condition
            // posted.
            idle();
        } catch (Exception e) {
            // An exception thrown by the condition, including an interrupted sleep, fails the
            // test. The timeout's own AssertionError is an Error and passes through unwrapped.
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        // Runs only tasks that are already due; tasks delayed into the future need idleFor
        // instead.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
