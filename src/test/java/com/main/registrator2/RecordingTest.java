/*
 * Exercises recording through the main screen's buttons. Each test launches the app through
 * AppStart and presses start, lock or back. It then checks the renderer's MediaRecorder through
 * its Robolectric shadow, the files in the video folder and the screen's widgets. Time is moved on
 * with idleFor on the main looper, which runs the roll-length and trial-limit timers at once. The
 * recorder is looked up again after each restart, because a restart puts a new MediaRecorder in
 * place.
 */
package com.main.registrator2;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.graphics.SurfaceTexture;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.main.gl.Render;
import com.main.utils.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    /**
     * Reads the renderer's recorder by reflection on every call, so a restarted recording is seen
     * with its new recorder.
     */
    private static ShadowMediaRecorder recorder(Render render) {
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(render, "mMediaRecorder"));
    }

    private static void click(AppStart start, int id) {
        start.activity.findViewById(id).performClick();
    }

    @Test
    public void recordThenStopSavesAFileNamedFromTheStartTime() {
        new Pref(new AppStart().app).setSoundRecordEnable(false);
        final AppStart start = new AppStart().device(true).launch();
        final Render render = start.service.mRenderer;

        // Start gives a recorder that is recording from a surface, at 1280x720 and 30 fps from the
        // camcorder profile, with no audio source set.
        click(start, R.id.start);
        ShadowMediaRecorder recorder = recorder(render);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.VideoSource.SURFACE, recorder.getVideoSource());
        assertEquals(1280, recorder.getVideoWidth()); // the first launch's choice
        assertEquals(720, recorder.getVideoHeight());
        assertEquals(30, recorder.getVideoFrameRate());
        assertEquals(0, recorder.getAudioSource()); // sound off in settings
        // The file name is a four-digit year, five two-digit fields and then t.mp4, inside the
        // dvrLuxe folder.
        assertTrue(recorder.getOutputPath(),
                recorder.getOutputPath().matches(".*/dvrLuxe/\\d{4}(_\\d\\d){5}t\\.mp4"));
        // While it records, the button shows the stop image, the settings button is hidden, start
        // is disabled and one tone is played.
        assertEquals(R.drawable.stop1, shadowOf(((ImageButton) start.activity.findViewById(R.id.start)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, start.activity.findViewById(R.id.pref).getVisibility());
        assertFalse(start.activity.findViewById(R.id.start).isEnabled());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

        // A camera frame goes to the screen and to the recorder's surface.
        render.onFrameAvailable(render.getPreviewTexture());
        // The first frame after start creates the recorder's EGL surface on the GL thread.
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ReflectionHelpers.getField(render, "mRecorderEGLSurface") != null;
            }
        });

        // One second passes before the second click, since start is disabled right after a
        // recording begins.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        click(start, R.id.start);
        // Stopping releases the recorder and shows the saved file's name next to the start image.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertFalse(start.service.isRecording());
        TextView label = start.activity.findViewById(R.id.saveFileTextView);
        assertEquals(new File(recorder.getOutputPath()).getName(), label.getText().toString());
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(R.drawable.start1, shadowOf(((ImageButton) start.activity.findViewById(R.id.start)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loopRestartsAfterTheRollLengthUntilTheTrialLimit() {
        // Time index 0 makes each roll 180 s long.
        new Pref(new AppStart().app).setIndexTime(0); // 3 minutes
        AppStart start = new AppStart().device(true).launch();
        Render render = start.service.mRenderer;
        click(start, R.id.start);
        assertEquals(MediaRecorder.AudioSource.CAMCORDER, recorder(render).getAudioSource());

        // In each pass the same recorder is still recording at 179 s. At 180 s it is released, a
        // new recorder takes over and recording goes on.
        for (int restart = 0; restart < 3; restart++) {
            ShadowMediaRecorder before = recorder(render);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
            assertEquals(ShadowMediaRecorder.STATE_RECORDING, before.getState());
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, before.getState());
            assertNotSame(before, recorder(render));
            assertTrue(start.service.isRecording());
        }
        // After three restarts the fourth roll ends with no restart, so the trial limit allows
        // four rolls of 180 s.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        assertFalse(start.service.isRecording());
    }

    /**
     * setLength gives the file its size without writing its contents, so large sizes are cheap to
     * create.
     */
    private static File sparse(File dir, String name, long size) throws Exception {
        File file = new File(dir, name);
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        raf.setLength(size);
        raf.close();
        return file;
    }

    @Test
    public void lockKeepsTheFileWhileRotationDeletesTheOldestOthers() throws Exception {
        // The limit is 1 GB. The three old files hold 900 MB and the recording adds 600 MB, 1.5 GB
        // in all.
        new Pref(new AppStart().app).setFullSizeVideo(1); // 1 GB
        AppStart start = new AppStart().device(true).launch();
        File dir = start.service.getFileVideoDirectory();
        dir.mkdirs();
        // The names use two styles, a millisecond number and a date; the files named oldest and
        // older are expected to go first.
        File oldest = sparse(dir, "t1500000000000t.mp4", 300000000L);
        File older = sparse(dir, "2020_01_01_10_00_00t.mp4", 300000000L);
        File newer = sparse(dir, "2030_01_01_10_00_00t.mp4", 300000000L);

        click(start, R.id.start);
        File recording = new File(recorder(start.service.mRenderer).getOutputPath());
        sparse(dir, recording.getName(), 600000000L); // what the encoder wrote
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Lock renames the recording with a "lock" prefix and without the "t", and recording
        // continues. Deleting oldest leaves 1.2 GB, which is still over the limit, and deleting
        // older leaves 900 MB, so newer stays.
        click(start, R.id.lock1);

        assertTrue(start.service.isRecording());
        assertFalse(recording.exists());
        File locked = new File(dir, "lock" + recording.getName().replace("t.mp4", ".mp4"));
        assertTrue(locked.exists());
        assertFalse(oldest.exists());
        assertFalse(older.exists());
        assertTrue(newer.exists());
        // Rotation passes over a locked file wherever the folder lists it.
        assertEquals(newer, start.service.getFileFirsDelete(new ArrayList<File>(Arrays.asList(locked, newer))));
    }

    @Test
    public void anUnreadableFolderFallsBackToTheDefaultOne() throws Exception {
        AppStart start = new AppStart().device(true).launch();
        // A plain file is put where the video folder should be.
        File notAFolder = new File(start.app.getFilesDir(), "notAFolder");
        notAFolder.createNewFile();
        new Pref(start.app).setPathToVideoFolder(notAFolder.getPath());
        click(start, R.id.start);

        // Recording still starts, and the file goes into the default video folder.
        assertTrue(start.service.isRecording());
        assertEquals(new File(new Pref(start.app).getDefaultPathToVideoFolder()),
                new File(recorder(start.service.mRenderer).getOutputPath()).getParentFile());
    }

    @Test
    public void aRecorderThatCannotBePreparedShowsCantStartRec() {
        AppStart start = new AppStart().device(true).launch();
        // Clearing every camcorder profile makes the recorder setup fail when start is pressed.
        ShadowCamcorderProfile.reset();
        click(start, R.id.start);

        assertFalse(start.service.isRecording());
        // The failure is reported in a showing dialog with the cantStartWrite text, and nothing
        // records.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(start.activity.getString(R.string.cantStartWrite),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void backgroundKeepsRecordingAndReopeningRebinds() {
        AppStart start = new AppStart().device(true).launch();
        final Render render = start.service.mRenderer;
        click(start, R.id.start);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Back during a recording finishes the activity but leaves the service recording.
        click(start, R.id.back);
        assertTrue(start.activity.isFinishing());
        // The surface is destroyed and the activity is torn down by hand, as the system would do
        // after back.
        start.activity.getTextureView().getSurfaceTextureListener().onSurfaceTextureDestroyed(start.activity.getSurfaceTexture());
        start.controller.pause().stop().destroy();
        assertTrue(start.service.isRecording());
        assertFalse(start.service.isMainActivityConnect());
        // No stopService was issued for the running recording.
        assertEquals(null, shadowOf(start.app).getNextStoppedService());

        // Recording goes on without the window surface.
        ReflectionHelpers.setField(render, "mRecorderEGLSurface", null);
        // With the recorder surface cleared, a new frame recreates it, which shows that frames
        // still reach the recorder without a window.
        render.onFrameAvailable(render.getPreviewTexture());
        AppStart.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ReflectionHelpers.getField(render, "mRecorderEGLSurface") != null;
            }
        });

        // Reopened while the service runs: bound directly, showing the running recording.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // The service is reported as running, so the reopened activity binds to it directly.
        running.service = new ComponentName(start.app, ServiceReg.class);
        shadowOf((ActivityManager) start.app.getSystemService(Application.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
        start.controller = Robolectric.buildActivity(Registrator.class).setup();
        start.activity = start.controller.get();
        AppStart.idle();
        // A new surface reconnects the activity, and the button shows the stop image of the
        // running recording.
        start.activity.getTextureView().getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 1920, 1080);
        assertTrue(start.service.isMainActivityConnect());
        assertEquals(R.drawable.stop1, shadowOf(((ImageButton) start.activity.findViewById(R.id.start)).getDrawable()).getCreatedFromResId());

        // Stopped, then back: the camera is shut and the service stopped.
        click(start, R.id.start);
        // Back after a stop shuts the camera: the renderer is cleared and stopService is issued
        // for ServiceReg.
        click(start, R.id.back);
        start.controller.pause().stop().destroy();
        assertEquals(null, start.service.mRenderer);
        assertEquals(ServiceReg.class.getName(), shadowOf(start.app).getNextStoppedService().getComponent().getClassName());
    }
}
