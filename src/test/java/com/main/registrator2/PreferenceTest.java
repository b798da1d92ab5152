/*
 * Drives the Preference settings activity on a Robolectric device. Tests open it directly or
 * through the intent that the main screen fires, then edit its views or work through its dialogs.
 * They commit with the prim button or a dialog's positive button and read the stored values back
 * through Pref. The dialog helpers click an activity button and take the latest dialog shown, so
 * each one must follow its own click. Several tests also check that saved values reach the running
 * service or the camera's capture request, and that a fresh Preference screen shows what was
 * saved.
 */
package com.main.registrator2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.main.spinner.MyAdapter;
import com.main.utils.Pref;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {
    /**
     * Gives each test its own folder for the path checks; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds the activity and runs it through create, start and resume. A null intent is passed
     * when no launching screen is needed.
     */
    private static Preference open(Intent intent) {
        return Robolectric.buildActivity(Preference.class, intent).setup().get();
    }

    /**
     * Returns whichever dialog was shown last, so if the click opens nothing, an earlier dialog
     * comes back instead.
     */
    private static AlertDialog dialogOf(Preference preference, int buttonId) {
        preference.findViewById(buttonId).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The idle runs main-looper work posted by the button click before the test reads any results.
     */
    private static void accept(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
    }

    /**
     * Reads the text of the dialog's standard message view.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void prefButtonOpensSettingsWhosePrimSavesEverythingThatTakesEffectOnReturn() {
        AppStart start = new AppStart().device(true).launch();
        // The settings are opened through the intent that the main screen actually fires, so both
        // sides of that hand-off are covered.
        start.activity.findViewById(R.id.pref).performClick();
        Intent intent = shadowOf(start.activity).getNextStartedActivity();
        Preference preference = open(intent);
        // Before any edit the screen shows the defaults: a total size of 5 and the colour White,
        // drawn through MyAdapter rows.
        assertEquals("5", ((TextView) preference.findViewById(R.id.fullSize)).getText().toString());
        Spinner color = preference.findViewById(R.id.spinnerColor);
        assertTrue(color.getAdapter() instanceof MyAdapter);
        assertEquals("White", ((TextView) color.getSelectedView().findViewById(R.id.name)).getText().toString());

        ((Spinner) preference.findViewById(R.id.LenghtRoll)).setSelection(2);
        ((TextView) preference.findViewById(R.id.fullSize)).setText("7");
        // Colour position 3 is saved as index 3 and shown as Fuchsia. Scene position 2 is saved as
        // mode 18, the third mode the camera advertises, and roll position 2 is saved as 600.
        color.setSelection(3);
        ((Spinner) preference.findViewById(R.id.spinnerLang)).setSelection(1);
        ((CheckBox) preference.findViewById(R.id.checkBox)).setChecked(false);
        ((CheckBox) preference.findViewById(R.id.checkBoxAudioRec)).setChecked(false);
        ((CheckBox) preference.findViewById(R.id.sceneEnable)).setChecked(true);
        ((Spinner) preference.findViewById(R.id.cameraScene)).setSelection(2);
        // prim stores the edited fields and finishes the screen.
        preference.findViewById(R.id.prim).performClick();
        assertTrue(preference.isFinishing());

        // A size of 7 in the field is stored as 7000000000, which is 7 times 10^9 bytes.
        Pref pref = new Pref(start.app);
        assertEquals(600, pref.getLenghtVideo());
        assertEquals(7000000000L, pref.getFullSizeVideoByte());
        assertEquals(3, pref.getIndexColor());
        assertEquals(1, pref.getLangFrame());
        assertFalse(pref.getShowGPS());
        assertFalse(pref.getSoundRecordEnable());
        assertTrue(pref.getSceneEnable());
        assertEquals(18, pref.getIndexScene());

        // Reopening with the same intent shows the saved values, so loading and saving agree field
        // by field.
        Preference again = open(intent);
        assertEquals(2, ((Spinner) again.findViewById(R.id.LenghtRoll)).getSelectedItemPosition());
        assertEquals("7", ((TextView) again.findViewById(R.id.fullSize)).getText().toString());
        assertEquals("Fuchsia", ((TextView) ((Spinner) again.findViewById(R.id.spinnerColor)).getSelectedView()
                .findViewById(R.id.name)).getText().toString());
        assertFalse(((CheckBox) again.findViewById(R.id.checkBox)).isChecked());
        assertEquals(2, ((Spinner) again.findViewById(R.id.cameraScene)).getSelectedItemPosition());

        // Back on the main screen the idle service picks the settings up.
        start.activity.getTextureView().getSurfaceTextureListener()
                .onSurfaceTextureAvailable(start.activity.getSurfaceTexture(), 1920, 1080);
        // The idle service's own copies of roll length and size limit now hold the saved values,
        // with no restart of the service.
        assertEquals(600, start.service.lenghtVideo);
        assertEquals(7000000000L, start.service.maxsize);
    }

    @Test
    public void storageDialogChecksManualPathsAndAcceptStoresTheGoodOne() throws Exception {
        // Only the device is prepared; the main activity is not launched for the dialog tests.
        new AppStart().device(true);
        Preference preference = open(null);
        AlertDialog dialog = dialogOf(preference, R.id.pathTo);
        ((CheckBox) dialog.findViewById(R.id.checkSetPathManual)).setChecked(true);
        EditText path = dialog.findViewById(R.id.editManualPath1);
        TextView result = dialog.findViewById(R.id.resultCheckPath);

        // A path that does not exist yet, under a writable folder, checks as good and is shown in
        // green.
        String good = new File(folder.getRoot(), "video").getAbsolutePath();
        path.setText(good);
        dialog.findViewById(R.id.buttonCheckPath).performClick();
        assertEquals(preference.getString(R.string.goodPathVideo), result.getText().toString());
        assertEquals(Color.GREEN, result.getCurrentTextColor());

        // A path below a plain file cannot become a folder, so the check reports it as bad and
        // shows it in red.
        File plainFile = folder.newFile("plain");
        path.setText(new File(plainFile, "video").getAbsolutePath());
        dialog.findViewById(R.id.buttonCheckPath).performClick();
        assertEquals(preference.getString(R.string.badPathVideo), result.getText().toString());
        assertEquals(Color.RED, result.getCurrentTextColor());

        // Accepting stores the last path that checked good, with a trailing slash, not the bad
        // path left in the field.
        accept(dialog);
        assertEquals(good + "/", new Pref(preference).getPathToVideoFolder());
        assertEquals(good + "/", preference.getPathToFolder().getText().toString());
    }

    @Test
    public void autoblockDialogShowsTheLiveValueAndAnEmptyThresholdKeepsTheOldOne() {
        AppStart start = new AppStart().device(true);
        Preference preference = open(null);
        AlertDialog dialog = dialogOf(preference, R.id.buttonAutoblock);
        SensorManager sensorManager = (SensorManager) start.app.getSystemService(SensorManager.class);
        // Accelerometer values 0, 6 and 8 give a magnitude of sqrt(36 + 64) = 10. The dialog shows
        // it to one decimal with its unit.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0f, 6f, 8f}).build());
        assertEquals(String.format("%.1f", 10f) + "m/s*s", ((TextView) dialog.findViewById(R.id.nowAccsel)).getText().toString());

        ((EditText) dialog.findViewById(R.id.porogSrab)).setText("");
        ((CheckBox) dialog.findViewById(R.id.checkBoxSmsPorogSrab)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.phoneSendPorogBlock)).setText("+71234567890");
        // The empty threshold keeps the stored value of 70, while the SMS flag and phone number
        // are saved.
        accept(dialog);
        Pref pref = new Pref(preference);
        assertEquals(70f, pref.getAcsel(), 0f);
        assertTrue(pref.getSmsCheckAutoblock());
        assertEquals("+71234567890", pref.getStringTelAutoblock());
        // Closing the dialog leaves no accelerometer listener registered.
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());

        // Opening the dialog a second time saves a typed threshold of 25.5 and clears the SMS
        // flag.
        dialog = dialogOf(preference, R.id.buttonAutoblock);
        ((EditText) dialog.findViewById(R.id.porogSrab)).setText("25.5");
        ((CheckBox) dialog.findViewById(R.id.checkBoxSmsPorogSrab)).setChecked(false);
        accept(dialog);
        assertEquals(25.5f, pref.getAcsel(), 0f);
        assertFalse(pref.getSmsCheckAutoblock());
    }

    @Test
    public void detectorBoxShowsTheProNoticeAndItsDialogSaves() {
        new AppStart().device(true);
        Preference preference = open(null);
        CheckBox detector = preference.findViewById(R.id.checkBoxMotionDetect);
        // Ticking the detector box is refused: the box stays unchecked and a dialog shows the
        // pro-only notice.
        detector.performClick();
        assertFalse(detector.isChecked());
        assertEquals(preference.getString(R.string.onlyForPro), message(ShadowDialog.getLatestDialog()));

        // From the asserts below: sensitivity slider 100 is stored as 250, duration slider 50 as
        // 5, transparency slider 40 as 0.4 and size slider 0 as 0.9.
        AlertDialog dialog = dialogOf(preference, R.id.buttonPrefDetector);
        ((SeekBar) dialog.findViewById(R.id.seekBarSens)).setProgress(100);
        ((SeekBar) dialog.findViewById(R.id.seekBarDur)).setProgress(50);
        ((CheckBox) dialog.findViewById(R.id.smsSend)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.editTextTel)).setText("+71234567890");
        accept(dialog);

        dialog = dialogOf(preference, R.id.buttonScreenRecord);
        ((SeekBar) dialog.findViewById(R.id.seekBarTransp)).setProgress(40);
        ((SeekBar) dialog.findViewById(R.id.seekBarSize)).setProgress(0);
        accept(dialog);

        // prim runs after both dialogs, so the reads below see the dialog values and the detector
        // still disabled.
        preference.findViewById(R.id.prim).performClick();
        Pref pref = new Pref(preference);
        assertFalse(pref.getDetectorEnable());
        assertEquals(250, pref.getSensitivyti());
        assertEquals(5, pref.getDurationDetect());
        assertTrue(pref.getSmsCheckDetector());
        assertEquals("+71234567890", pref.getStringTelDetector());
        assertEquals(0.4f, pref.getProzrachnostScreen(), 0.001f);
        assertEquals(0.9f, pref.getSizeScreenShow(), 0.001f);
    }

    @Test
    public void infoDialogsAndTheContactsMail() {
        new AppStart().device(true);
        Preference preference = open(null);
        // Both information buttons open a dialog that is showing.
        assertTrue(dialogOf(preference, R.id.buttonDetector).isShowing());
        assertTrue(dialogOf(preference, R.id.buttonPrefAntiUgon).isShowing());

        // Contacts starts a chooser that wraps an email intent of type message/rfc822, with the
        // support address as the first EXTRA_EMAIL entry.
        preference.findViewById(R.id.buttonContacts).performClick();
        Intent chooser = shadowOf(preference).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void cameraRequestCarriesTheSettingsAndTheStabilisationLabelFollowsTheCamera() {
        // The scene preferences are written before launch, so the first capture request is built
        // with them.
        Pref pref = new Pref(new AppStart().app);
        pref.setSceneEnable(true);
        pref.setIndexScene(5);
        AppStart start = new AppStart().device(true).launch();
        // The camera's private preview request builder is read by reflection.
        CaptureRequest.Builder request = ReflectionHelpers.getField(start.service.mCamera, "mPreviewBuilder");
        // The request holds continuous-video autofocus, scene-mode control with mode 5, and
        // optical stabilisation on, because the camera lists it.
        assertEquals(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO, (int) request.get(CaptureRequest.CONTROL_AF_MODE));
        assertEquals(CaptureRequest.CONTROL_MODE_USE_SCENE_MODE, (int) request.get(CaptureRequest.CONTROL_MODE));
        assertEquals(5, (int) request.get(CaptureRequest.CONTROL_SCENE_MODE));
        assertEquals(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON,
                (int) request.get(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE));
        // A fresh settings screen shows the stabilisation label in green for a camera that
        // supports it.
        TextView ois = open(null).findViewById(R.id.opticstab2);
        assertEquals(start.app.getString(R.string.opticalStab2), ois.getText().toString());
        assertEquals(Color.GREEN, ois.getCurrentTextColor());

        // Autofocus off, and a camera without stabilisation.
        pref.setAutofocus(false);
        // Camera 0 is replaced by one with a single scene mode and no stabilisation list, so the
        // restart has to pick up the change.
        shadowOf(start.app.getSystemService(android.hardware.camera2.CameraManager.class)).removeCamera("0");
        CameraCharacteristics plain = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(plain).set(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES, new int[]{0});
        shadowOf(start.app.getSystemService(android.hardware.camera2.CameraManager.class)).addCamera("0", plain);
        // The old camera object is kept, so the wait can tell that restartRender built a new
        // camera with its own preview session.
        final com.main.gl.Camera before = start.service.mCamera;
        start.service.restartRender();
        AppStart.waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return start.service.mCamera != before
                        && ReflectionHelpers.getField(start.service.mCamera, "mPreviewSession") != null;
            }
        });
        request = ReflectionHelpers.getField(start.service.mCamera, "mPreviewBuilder");
        // With autofocus off in the preferences, the new request turns autofocus off.
        assertEquals(CaptureRequest.CONTROL_AF_MODE_OFF, (int) request.get(CaptureRequest.CONTROL_AF_MODE));
        // After the restart the stored stabilisation flag is false, and a fresh settings screen
        // shows the label in red.
        assertFalse(new Pref(start.app).getOpticalImageStabilization());
        assertEquals(Color.RED, ((TextView) open(null).findViewById(R.id.opticstab2)).getCurrentTextColor());
    }
}
