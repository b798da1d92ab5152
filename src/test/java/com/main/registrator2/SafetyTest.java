/*
 * Drives the app's safety features through Robolectric shadows and checks what they leave behind:
 * a jolt during recording restarts the recorder, keeps a "lock" copy and texts the position, the
 * anti-theft broadcast answers with a maps link, the SMS counter counts down and the motion
 * detector flags moving frames. Each test builds its own AppStart. locate, jolt and lastSms feed
 * fake GPS fixes, accelerometer events and read back SMS through the shadows. noSmsYet clears the
 * shadow SMS record before each test, so a null from lastSms means this test sent nothing.
 */
package com.main.registrator2;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.telephony.SmsManager;

import com.main.gl.Render;
import com.main.opencv.TextureBitmap;
import com.main.utils.Pref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SafetyTest {
    private static final String PHONE = "+71234567890";

    @Before
    public void noSmsYet() {
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    /**
     * Delivers one GPS fix through the shadow LocationManager, then idles the app so listeners
     * have handled it before the caller asserts.
     */
    private static void locate(AppStart start, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(10f);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) start.app.getSystemService(LocationManager.class)).simulateLocation(location);
        AppStart.idle();
    }

    private static ShadowSmsManager.TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /**
     * Sends one accelerometer event to every registered listener. Its vector (0, 27, 36) has
     * length sqrt(729 + 1296) = 45, above the 30 the first test stores with setAcsel.
     */
    private static void jolt(AppStart start) {
        SensorManager sensorManager = start.app.getSystemService(SensorManager.class);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0f, 27f, 36f}).build());
    }

    @Test
    public void aJoltWhileRecordingLocksRestartsAndSendsTheSmsButNotWhenIdle() throws IOException {
        // The preferences are written after launch, so this covers settings changed while the app
        // runs.
        AppStart start = new AppStart().device(true).launch();
        // Switched on in the settings while the app runs, then back on the main screen.
        Pref pref = new Pref(start.app);
        pref.setCheckAutoblock(true);
        pref.setSmsCheckAutoblock(true);
        pref.setStringTelAutoblock(PHONE);
        pref.setAcsel(30f);
        // The camera is captured before the surface arrives, so the wait below can see it
        // replaced.
        final com.main.gl.Camera before = start.service.mCamera;
        start.activity.getTextureView().getSurfaceTextureListener()
                .onSurfaceTextureAvailable(start.activity.getSurfaceTexture(), 1920, 1080);
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return start.service.mCamera != before && start.service.mRenderer != null;
            }
        });
        locate(start, 55.75, 37.61);

        // A jolt before recording starts must neither start a recording nor send an SMS.
        jolt(start);
        assertFalse(start.service.isRecording());
        assertNull(lastSms());

        start.activity.findViewById(R.id.start).performClick();
        MediaRecorder first = ReflectionHelpers.getField(start.service.mRenderer, "mMediaRecorder");
        File recording = new File(shadowOf(first).getOutputPath());
        // The shadow recorder writes no file, so one is created at its output path for the lock
        // step to find.
        recording.createNewFile();
        jolt(start);
        assertTrue(start.service.isRecording());
        // A different MediaRecorder instance shows that the recording was restarted, not merely
        // kept running.
        assertNotSame(first, ReflectionHelpers.getField(start.service.mRenderer, "mMediaRecorder"));
        // The locked copy is named from the recording by dropping the "t" before ".mp4" and
        // prefixing "lock", so "abct.mp4" becomes "lockabc.mp4".
        assertTrue(new File(recording.getParentFile(), "lock" + recording.getName().replace("t.mp4", ".mp4")).exists());
        assertEquals(PHONE, lastSms().getDestinationAddress());
        assertEquals("https://maps.google.com/maps?q=55.75,37.61", lastSms().getText());
    }

    @Test
    public void theAntiTheftBroadcastSendsThePositionOnlyWhenSwitchedOnAndPermitted() throws Exception {
        AppStart start = new AppStart().device(true).launch();
        // The request is sent first with anti-theft still off, and no SMS may follow.
        locate(start, 48.85, 2.35);
        Intent request = new Intent(ServiceReg.INISMSSERVICE).putExtra("smsNum", PHONE);
        start.app.sendBroadcast(request);
        AppStart.idle();
        assertNull(lastSms());

        new Pref(start.app).setCheckAntiUgon(true);
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(start.app.getPackageManager()).installPackage(other);
        // Once the feature is on, the same request sent through another package's context must
        // still go unanswered.
        start.app.createPackageContext(other.packageName, 0).sendBroadcast(request);
        AppStart.idle();
        assertNull(lastSms());
        start.app.sendBroadcast(request);
        AppStart.idle();
        assertEquals(PHONE, lastSms().getDestinationAddress());
        assertEquals("https://maps.google.com/maps?q=48.85,2.35", lastSms().getText());
    }

    @Test
    public void theFirstSmsCountsDownFromThree() {
        AppStart start = new AppStart();
        // The counter starts at three, so one decrement leaves 2. The default of -1 would expose a
        // missing key.
        new Pref(start.app).minusSmsSchetchik();
        assertEquals(2, start.app.getSharedPreferences("pref", 0).getInt("count", -1));
    }

    /**
     * Builds a 240x135 black frame. With squareX at 0 or more, it paints a 40x40 white square
     * spanning x = squareX..squareX+39 and y = 40..79. A negative squareX gives an empty,
     * all-black frame.
     */
    private static Bitmap frame(int squareX) {
        Bitmap bitmap = Bitmap.createBitmap(240, 135, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        if (squareX >= 0) {
            int[] square = new int[40 * 40];
            java.util.Arrays.fill(square, Color.WHITE);
            bitmap.setPixels(square, 0, 40, squareX, 40, 40, 40);
        }
        return bitmap;
    }

    @Test
    public void theDetectorSeesNoMotionOnStillFramesAndMotionAfterDurationFrames() {
        // Written on a separate AppStart before launch, so the detector is enabled when the
        // service creates its renderer.
        new Pref(new AppStart().app).setDetectorEnable(true);
        AppStart start = new AppStart().device(true).launch();
        TextureBitmap detector = ReflectionHelpers.getField(start.service.mRenderer, "mTextureBitmap");

        // Six still frames prime the detector, and six more must report no motion.
        for (int i = 0; i < 6; i++) detector.openCVManipulation(frame(-1));
        for (int i = 0; i < 6; i++) {
            detector.openCVManipulation(frame(-1));
            assertFalse(detector.getMovingDetect());
        }
        // The square moves right by 60 pixels each frame. Only the third frame reports motion.
        detector.openCVManipulation(frame(20));
        assertFalse(detector.getMovingDetect());
        detector.openCVManipulation(frame(80));
        assertFalse(detector.getMovingDetect());
        Bitmap mask = detector.openCVManipulation(frame(140));
        assertTrue(detector.getMovingDetect());
        // (160, 60) lies inside the last square (x 140..179, y 40..79), so the mask is white there
        // and black at the still corner (5, 5).
        assertEquals(Color.WHITE, mask.getPixel(160, 60));
        assertEquals(Color.BLACK, mask.getPixel(5, 5));
    }

    @Test
    public void aDetectionRecordsForTheRollLengthAndSendsTheDetectorSms() {
        Pref pref = new Pref(new AppStart().app);
        pref.setDetectorEnable(true);
        pref.setSmsCheckDetector(true);
        pref.setStringTelDetector(PHONE);
        pref.setDuration(1);
        final AppStart start = new AppStart().device(true).launch();
        final Render render = start.service.mRenderer;
        // The host's GL reads blank frames; the first two a new detector sees are all foreground,
        // which is motion for a duration of 1.
        for (int i = 0; i < 2; i++) render.onFrameAvailable(render.getPreviewTexture());
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return start.service.isRecording() && lastSms() != null;
            }
        });
        assertEquals(PHONE, lastSms().getDestinationAddress());
        // Advancing the main looper by 300 seconds must reach the end of the recording started by
        // the detection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertFalse(start.service.isRecording());
    }
}
