/*
 * Settings screen for a camera recording app: onCreate loads each stored value from Pref into
 * checkboxes, spinners and text views, then wires buttons that open dialogs for detail settings.
 * Each dialog reads its values from Pref when it opens and writes them back only from its Accept
 * handler, independent of the main save. The main screen keeps its edits in the widgets until the
 * prim button copies all of them into Pref and closes the activity. Helper methods build the
 * colour and language spinner rows and the list of recorder sizes the first camera offers.
 */
package com.main.registrator2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Size;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.main.spinner.ListItem;
import com.main.spinner.MyAdapter;
import com.main.spinner.SceneMode;
import com.main.utils.CameraResolution;
import com.main.utils.Pref;
import com.main.utils.Sensors;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class Preference extends AppCompatActivity {
    /**
     * The selected position is handed to cameraResolution.setResolutionVideo on save, so it
     * indexes the list returned by getVideoSizeSupport.
     */
    Spinner spinnerCameraSupport;
    private Spinner spinnerLenghtRoll;
    private CheckBox checkPortraitOrientation;
    private Spinner spinColor;
    private Spinner spinLang;
    private Spinner spinnerScene;
    private ArrayAdapter<String> adapterCameraSupportsize;
    private CheckBox checkMotionDetect;
    private CheckBox checkBoxAutoBlockRewrite;
    private CheckBox checkBoxGPS;
    private CheckBox checkBoxV;
    private CheckBox checkBoxAutofocus;
    private CheckBox checkBoxEnRecAudio;
    private CheckBox checkBoxEnBeep;
    private CheckBox checkBoxScreenShow;
    private CheckBox chekboxAntiUgon;
    private CheckBox chekboxScene;
    private ImageButton autoblockRewriteFail;
    private ImageButton buttonDetector;
    private ImageButton buttonPrefDetector;
    private ImageButton buttonScreenRec;
    private TextView fullSize;
    private TextView opticalStab;
    /**
     * Supplies both the resolution strings for spinnerCameraSupport and the stored index used to
     * preselect one of them.
     */
    private CameraResolution cameraResolution;
    /**
     * Shared settings store: read while the screen is built, written by each dialog's Accept
     * button and by the prim save handler.
     */
    Pref pref;
    /**
     * Text shown in the textVer view when the screen opens.
     */
    private static String VERSIONDVR= "ver1.42";
    ImageButton autougonHelp;
    /**
     * Built with this activity in onCreate and invoked when the folder path button is tapped.
     */
    private SdCardChoice sdCardChoice;
    private Button pathToFolder;
    private Button contacts;
    private boolean license=false;
    /**
     * Maps between stored scene indexes and positions in the scene spinner, which lists only the
     * modes the device reports.
     */
    private SceneMode sceneMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferance);
        TextView textVer= findViewById(R.id.textVer);
        textVer.setText(VERSIONDVR);
        Button prim = findViewById(R.id.prim);
        pref = new Pref(this);
        // Three roll length labels; the spinner position among them, 0 to 2, is what setIndexTime
        // stores, so their order must match the stored index.
        String arrMin[] = {getResources().getString(R.string.min3), getResources().getString(R.string.min5), getResources().getString(R.string.min10)};
        spinnerCameraSupport = findViewById(R.id.cameraSupport);
        spinnerLenghtRoll = findViewById(R.id.LenghtRoll);
        fullSize = findViewById(R.id.fullSize);

        opticalStab = findViewById(R.id.opticstab2);
        // With stabilisation reported, the label gets the alternate string and turns green;
        // otherwise it keeps its layout text in red.
        if (pref.getOpticalImageStabilization()) {
            opticalStab.setText(getResources().getString(R.string.opticalStab2));
            opticalStab.setTextColor(Color.GREEN);


        } else opticalStab.setTextColor(Color.RED);


        pathToFolder = findViewById(R.id.pathTo);


        buttonDetector = findViewById(R.id.buttonDetector);
        // Opens an information dialog only; its single button closes it and nothing is written to
        // Pref.
        buttonDetector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View manual = View.inflate(Preference.this, R.layout.manualdetector, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Preference.this);
                builder.setTitle(getResources().getString(R.string.buttonDetector)).setView(manual).setCancelable(false).
                        setPositiveButton(getResources().getString(R.string.testVerOk), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.setIcon(R.mipmap.ic_launcher);
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        buttonScreenRec = findViewById(R.id.buttonScreenRecord);
        // size and transp belong to this listener object, so they outlive one dialog, but each
        // click reloads them from Pref, and a dialog closed with the negative button therefore
        // leaves no edit behind.
        buttonScreenRec.setOnClickListener(new View.OnClickListener() {
            float size;
            float transp;

            @Override
            public void onClick(View v) {
                View layoutscreenrecord = View.inflate(Preference.this, R.layout.screenrecord, null);
                SeekBar seekBarTrapsp = layoutscreenrecord.findViewById(R.id.seekBarTransp);
                SeekBar seekBarSize = layoutscreenrecord.findViewById(R.id.seekBarSize);
                transp = pref.getProzrachnostScreen();
                size = pref.getSizeScreenShow();
                // Transparency 0.5 becomes progress 50. Size maps inversely: size 0.45 gives 100 -
                // 49.995, truncated to 50.
                int progressTransp = (int) (transp * 100);
                int progresSize = (int) (100 - size * 111.1f);
                seekBarTrapsp.setProgress(progressTransp);
                seekBarSize.setProgress(progresSize);
                seekBarTrapsp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                        // Progress 50 gives transparency 0.5; the value reaches Pref only when
                        // Accept is pressed.
                        transp = progress / 100f;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                seekBarSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                        // Inverse of the mapping used to preset the bar: progress 50 gives 50 /
                        // 111.1, about 0.45; progress 100 gives size 0 and progress 0 gives about
                        // 0.9.
                        size = (100 - progress) / 111.1f;

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(Preference.this);
                builder.setTitle(getResources().getString(R.string.screenShowPref)).setView(layoutscreenrecord).setCancelable(false).
                        setPositiveButton(getResources().getString(R.string.Accept), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Saves whatever the bars last reported, or the loaded values
                                // unchanged if neither bar was moved.
                                pref.setProzrachnostScreen(transp);
                                pref.setSizeScreenShow(size);
                                dialog.cancel();

                            }
                        }).setNegativeButton(getResources().getString(R.string.noPermisExit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.setIcon(R.mipmap.ic_launcher);
                AlertDialog alert = builder.create();
                alert.show();
            }
        });


        autoblockRewriteFail = findViewById(R.id.buttonAutoblock);
        // Dialog for the threshold that blocks rewriting, with optional SMS sending to a phone
        // number; every field is filled from Pref on each click.
        autoblockRewriteFail.setOnClickListener(new View.OnClickListener() {
            EditText editMaxVal;
            CheckBox checkBoxSms;
            private Sensors sensors;
            EditText editStringTel;

            @Override
            public void onClick(View v) {

                View layoutBlockRewrite = View.inflate(Preference.this, R.layout.blockrewrite, null);

                TextView sensorNowView = layoutBlockRewrite.findViewById(R.id.nowAccsel);
                editMaxVal = layoutBlockRewrite.findViewById(R.id.porogSrab);
                // String concatenation turns the stored float threshold into editable text.
                editMaxVal.setText("" + pref.getAcsel());
                checkBoxSms = layoutBlockRewrite.findViewById(R.id.checkBoxSmsPorogSrab);
                checkBoxSms.setChecked(pref.getSmsCheckAutoblock());
                editStringTel = layoutBlockRewrite.findViewById(R.id.phoneSendPorogBlock);
                editStringTel.setHint("7(123)4567890");
                editStringTel.setText(pref.getStringTelAutoblock());
                // A new Sensors instance is made per dialog and fed the live reading view; both
                // buttons call destroy, and since the dialog cannot be cancelled, one of them
                // always ends it.
                sensors = new Sensors(Preference.this, sensorNowView);
                AlertDialog.Builder builder = new AlertDialog.Builder(Preference.this);
                builder.setTitle(getResources().getString(R.string.headerPorogAutoBlock)).setView(layoutBlockRewrite).setCancelable(false).
                        setPositiveButton(getResources().getString(R.string.Accept), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                sensors.destroy();
                                // The SMS flag and phone number are saved first. Text that
                                // Float.valueOf cannot parse, including an empty field, then
                                // keeps the stored threshold.
                                try {
                                    pref.setSmsCheckAutoblock(checkBoxSms.isChecked());
                                    pref.setStringTelAutoblock(editStringTel.getText().toString());
                                    pref.setAcsel(Float.valueOf(editMaxVal.getText().toString()));
                                } catch (NumberFormatException | Error e) {

                                }
                                dialog.cancel();
                            }
                        }).setNegativeButton(getResources().getString(R.string.noPermisExit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sensors.destroy();
                        dialog.cancel();
                    }
                });
                builder.setIcon(R.mipmap.ic_launcher);
                AlertDialog alert = builder.create();
                alert.show();
            }
        });


        buttonPrefDetector = findViewById(R.id.buttonPrefDetector);
        // Motion detector settings: sensitivity and duration are held as ints on this listener and
        // converted to and from seek bar progress.
        buttonPrefDetector.setOnClickListener(new View.OnClickListener() {
            public int sens;
            int duration;
            public TextView textSens;
            TextView textDur;
            EditText editTextTel;
            public CheckBox checkBoxSms;

            @Override
            public void onClick(View v) {

                View detectorPref = View.inflate(Preference.this, R.layout.detectorlayout, null);
                SeekBar seekBarSens = detectorPref.findViewById(R.id.seekBarSens);
                SeekBar seekBarDur = detectorPref.findViewById(R.id.seekBarDur);
                textSens = detectorPref.findViewById(R.id.numSens);
                textSens.setText("");
                textDur = detectorPref.findViewById(R.id.numDuration);
                checkBoxSms = detectorPref.findViewById(R.id.smsSend);
                checkBoxSms.setChecked(pref.getSmsCheckDetector());
                editTextTel = detectorPref.findViewById(R.id.editTextTel);
                editTextTel.setHint("7(123)4567890");
                editTextTel.setText(pref.getStringTelDetector());
                // Stored values are read before the bars are preset, so the text views first show
                // the exact stored numbers.
                sens = pref.getSensitivyti();
                duration = pref.getDurationDetect();
                // Integer division maps sensitivity 4 to 250 and duration 2 to 8 onto progress:
                // sensitivity 127 gives 123 * 100 / 246 = 50, duration 5 gives 300 / 6 = 50.
                int progressSens = ((sens - 4) * 100 / 246);
                int progressDur = ((duration - 2) * 100 / 6);
                seekBarSens.setProgress(progressSens);
                textSens.setText(String.valueOf(sens));
                seekBarDur.setProgress(progressDur);
                textDur.setText(String.valueOf(duration));
                // The listeners are attached after setProgress, so presetting the bars does not
                // overwrite sens and duration with a rounded value; only a user drag does.
                seekBarSens.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                        // Reverse mapping with truncation: progress 50 gives 123 + 4 = 127, but a
                        // stored 10 presets progress 2, and moving back to 2 yields 8, so values
                        // between steps cannot be returned to exactly.
                        sens = progress * 246 / 100 + 4;
                        textSens.setText(String.valueOf(sens));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                seekBarDur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                        // Progress 50 gives 3 + 2 = 5; progress 16 gives 0 + 2 = 2, so duration
                        // changes only at certain progress points.
                        duration = (progress * 6 / 100 + 2);
                        textDur.setText(String.valueOf(duration));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                AlertDialog.Builder builder = new AlertDialog.Builder(Preference.this);
                builder.setTitle(getResources().getString(R.string.prefDetector)).setView(detectorPref).setCancelable(false).
                        setPositiveButton(getResources().getString(R.string.Accept), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // All four values are written together only on Accept; the
                                // negative button just closes the dialog.
                                pref.setSensitivyti(sens);
                                pref.setDuration(duration);
                                pref.setSmsCheckDetector(checkBoxSms.isChecked());
                                pref.setStringTelDetector(editTextTel.getText().toString());
                                dialog.cancel();

                            }
                        }).setNegativeButton(getResources().getString(R.string.noPermisExit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.setIcon(R.mipmap.ic_launcher);
                AlertDialog alert = builder.create();
                alert.show();
            }
        });


        // The folder chooser receives this activity; the path button's text is set from Pref
        // further down.
        sdCardChoice = new SdCardChoice(this, this);
        pathToFolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sdCardChoice.choiseSdCard();

            }
        });

        contacts = findViewById(R.id.buttonContacts);
        // Builds a send intent with the message/rfc822 type, one recipient and empty subject and
        // body, and lets the user pick the app through a chooser with no title.
        contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String adress = "support@app.example";
                String subject = "";
                String body = "";

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{adress});
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(android.content.Intent.EXTRA_TEXT, body);

                Intent mailer = Intent.createChooser(intent, null);
                startActivity(mailer);
            }
        });


        // Initial states come from Pref here; nothing the user changes on this screen is stored
        // until the prim button is pressed.
        pathToFolder.setText(pref.getPathToVideoFolder());
        checkPortraitOrientation = findViewById(R.id.portraitCheckbox);
        checkPortraitOrientation.setChecked(pref.getPortretOrientation());
        checkMotionDetect = findViewById(R.id.checkBoxMotionDetect);
        checkMotionDetect.setChecked(pref.getDetectorEnable());
        checkBoxAutoBlockRewrite = findViewById(R.id.checkAutoBlockRecord);
        checkBoxAutoBlockRewrite.setChecked(pref.getCheckAutoblock());
        checkBoxScreenShow = findViewById(R.id.checkScreenRcord);
        checkBoxScreenShow.setChecked(pref.getShowScreen());


            // Any click unchecks the box and shows the pro-only notice, so a tap can only clear a
            // stored true, never set it; the saved value follows the box state.
            checkMotionDetect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkMotionDetect.setChecked(false);
                    showOnlyPro();
                }
            });

        checkBoxGPS = findViewById(R.id.checkBox);
        checkBoxGPS.setChecked(pref.getShowGPS());
        checkBoxV = findViewById(R.id.checkBoxV);
        checkBoxV.setChecked(pref.getShowV());
        checkBoxAutofocus = findViewById(R.id.checkBoxAutoFocus);
        checkBoxAutofocus.setChecked(pref.getAutofocus());
        checkBoxEnRecAudio = findViewById(R.id.checkBoxAudioRec);
        checkBoxEnRecAudio.setChecked(pref.getSoundRecordEnable());
        checkBoxEnBeep = findViewById(R.id.checkBoxBeepSound);
        checkBoxEnBeep.setChecked(pref.getBeepEnable());
        chekboxAntiUgon = findViewById(R.id.antiUgon);
        chekboxAntiUgon.setChecked(pref.getCheckAntiUgon());

        chekboxScene = findViewById(R.id.sceneEnable);
        chekboxScene.setChecked(pref.getSceneEnable());

        ImageButton buttonAntiUgon = findViewById(R.id.buttonPrefAntiUgon);
        // Help dialog for the anti-theft option; like the detector help it only closes and stores
        // nothing.
        buttonAntiUgon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View layout = View.inflate(Preference.this, R.layout.antiugon, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(Preference.this);
                builder.setTitle(getResources().getString(R.string.buttonDetector)).setView(layout).setCancelable(false).
                        setPositiveButton(getResources().getString(R.string.testVerOk), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.setIcon(R.mipmap.ic_launcher);
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        cameraResolution = new CameraResolution(Preference.this);

        ArrayList<String> arrayListDlinaRoll = new ArrayList<String>(Arrays.asList(arrMin));

        // The spinner shows the sizes as strings in the order CameraResolution returns them, and
        // the saved index refers to that order.
        ArrayList<String> cameraSupportSize = cameraResolution.getVideoSizeSupport();

        adapterCameraSupportsize = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cameraSupportSize);
        spinnerCameraSupport.setAdapter(adapterCameraSupportsize);
        ArrayAdapter adapterListDlinaRoll = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayListDlinaRoll);
        spinnerLenghtRoll.setAdapter(adapterListDlinaRoll);

        // Preselects the resolution index CameraResolution holds, and the roll length index from
        // Pref.
        spinnerCameraSupport.setSelection(cameraResolution.getNumResolutionVideo());
        spinnerLenghtRoll.setSelection(pref.getIndexTime());
        fullSize.setText(String.valueOf(pref.getFullSizeVideoGbyte()));
        spinColor = findViewById(R.id.spinnerColor);
        // Rows come from getAllList; the stored colour index is a position in that fixed list.
        spinColor.setAdapter(new MyAdapter(this, R.layout.row, getAllList()));
        spinColor.setSelection(pref.getIndexColor());

        spinLang = findViewById(R.id.spinnerLang);
        spinLang.setAdapter(new MyAdapter(this, R.layout.row, getListLang()));
        spinLang.setSelection(pref.getLangFrame());

        sceneMode = new SceneMode(this);
        spinnerScene = findViewById(R.id.cameraScene);
        // Scene controls start disabled and are enabled only when the scene array is created and
        // holds at least one mode.
        chekboxScene.setEnabled(false);
        spinnerScene.setEnabled(false);
        if (sceneMode.createArraySceneModeAvailable()) {  //если вернули не нулл

            ArrayList<String> arraySceneString = sceneMode.getArrayStringSupportSceneMode();
            if (arraySceneString.size() > 0) {
                chekboxScene.setEnabled(true);
                spinnerScene.setEnabled(true);
                ArrayAdapter adapterListScene = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arraySceneString);
                spinnerScene.setAdapter(adapterListScene);
                // The stored scene index is converted to its position among the supported modes
                // before being selected.
                spinnerScene.setSelection(sceneMode.indexSceneToIndexSpinner(pref.getIndexScene()));

            }
        }
        // Save handler: copies every main screen control into Pref in one pass, then closes the
        // screen.
        prim.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cameraResolution.setResolutionVideo(spinnerCameraSupport.getSelectedItemPosition());
                pref.setIndexTime(spinnerLenghtRoll.getSelectedItemPosition());
                // parseInt needs the label text in integer form, else it throws
                // NumberFormatException before any later setting is stored.
                pref.setFullSizeVideo(Integer.parseInt(String.valueOf(fullSize.getText())));
                pref.setPortretOrientation(checkPortraitOrientation.isChecked());
                pref.setDetectorEnable(checkMotionDetect.isChecked());
                pref.setCheckAutoblock(checkBoxAutoBlockRewrite.isChecked());
                pref.setShowGPS(checkBoxGPS.isChecked());
                pref.setShowV(checkBoxV.isChecked());
                pref.setAutofocus(checkBoxAutofocus.isChecked());
                pref.setSoundRecordEnable(checkBoxEnRecAudio.isChecked());
                pref.setBeepEnable(checkBoxEnBeep.isChecked());
                pref.setCheckAntiUgon(chekboxAntiUgon.isChecked());
                pref.setIndexColor(spinColor.getSelectedItemPosition());

                pref.setIndexLang(spinLang.getSelectedItemPosition());

                pref.setSceneEnable(chekboxScene.isChecked());
                // When no scene adapter was set, getSelectedItemPosition returns
                // AdapterView.INVALID_POSITION, and that is what indexSpinnerToIndexScene
                // receives.
                pref.setIndexScene(sceneMode.indexSpinnerToIndexScene(spinnerScene.getSelectedItemPosition()));
                pref.setShowScreen(checkBoxScreenShow.isChecked());
                // Closing happens only after every setter above has run.
                finish();
            }
        });
    }

    /**
     * Modal notice with a single button that just closes it; called when the motion detect box is
     * clicked.
     */
    private void showOnlyPro() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Preference.this);
        builder.setTitle(getResources().getString(R.string.noPermisHeader)).setMessage(getResources().getString(R.string.onlyForPro)).setCancelable(false).
                setPositiveButton(getResources().getString(R.string.noPermisExit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
        builder.setIcon(R.mipmap.ic_launcher);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Agreeing stores the license flag in Pref and checks the motion detect box; declining
     * unchecks it, and only the flag is stored here.
     */
    private void showLicense() {
        View layout = View.inflate(Preference.this, R.layout.licenseopencv, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(Preference.this);
        builder.setTitle("License Computer Vision").setView(layout).setCancelable(false).
                setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        pref.setLicense(true);
                        checkMotionDetect.setChecked(true);
                        dialog.cancel();
                    }
                }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                checkMotionDetect.setChecked(false);
                dialog.cancel();
            }
        });
        builder.setIcon(R.mipmap.ic_launcher);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Walks up parent directories while each reports the same total space as the start, returning
     * the highest one on that volume; null input returns null.
     */
    private String getRootOfInnerSdCardFolder(File file) {
        if (file == null) return null;
        long totalSpace = file.getTotalSpace();
        while (true) {
            File parentFile = file.getParentFile();
            // Stops at the file system root, where there is no parent, or at the first parent
            // whose total space differs, meaning another volume.
            if (parentFile == null || parentFile.getTotalSpace() != totalSpace)
                return file.getAbsolutePath();
            file = parentFile;
        }
    }

    /**
     * Returns the output sizes the first listed camera supports for MediaRecorder, or null when
     * CameraAccessException is thrown.
     */
    public Size[] getSizeArrCameraSupport() {
        CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
        int mCameraToUse = 0;
        Size[] videoSizes = null;
        try {
            String[] mCameraIDs = manager.getCameraIdList();

            // mCameraToUse is fixed at 0, so this reset never changes it and the first camera id
            // is always used.
            if (mCameraToUse >= mCameraIDs.length)
                mCameraToUse = 0;

            String id = mCameraIDs[mCameraToUse];

            CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
            StreamConfigurationMap configs = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Sizes come from the stream configuration map of that camera's characteristics,
            // filtered to those usable as MediaRecorder targets.
            videoSizes = configs.getOutputSizes(MediaRecorder.class);


        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        return videoSizes;

    }


    /**
     * Sixteen colour rows, each with a name and a drawable; positions 0 to 15 are the indexes
     * stored by setIndexColor, so inserting or reordering rows changes what saved indexes mean.
     */
    public ArrayList<ListItem> getAllList() {
        ArrayList<ListItem> list = new ArrayList<ListItem>();
        // A fresh ListItem is created before each setData, so every list entry is a separate
        // object rather than one item added repeatedly.
        ListItem i = new ListItem();
        i.setData("Aqua", "", R.drawable.col1);
        list.add(i);
        i = new ListItem();
        i.setData("Black", "", R.drawable.col2);
        list.add(i);
        i = new ListItem();
        i.setData("Blue", "", R.drawable.col3);
        list.add(i);
        i = new ListItem();
        i.setData("Fuchsia", "", R.drawable.col4);
        list.add(i);
        i = new ListItem();
        i.setData("Gray", "", R.drawable.col5);
        list.add(i);
        i = new ListItem();
        i.setData("Green", "", R.drawable.col6);
        list.add(i);
        i = new ListItem();
        i.setData("Lime", "", R.drawable.col7);
        list.add(i);
        i = new ListItem();
        i.setData("Maroon", "", R.drawable.col8);
        list.add(i);
        i = new ListItem();
        i.setData("Navy", "", R.drawable.col9);
        list.add(i);
        i = new ListItem();
        i.setData("Olive", "", R.drawable.col10);
        list.add(i);
        i = new ListItem();
        i.setData("Purple", "", R.drawable.col11);
        list.add(i);
        i = new ListItem();
        i.setData("Red", "", R.drawable.col12);
        list.add(i);
        i = new ListItem();
        i.setData("Silver", "", R.drawable.col13);
        list.add(i);
        i = new ListItem();
        i.setData("Teal", "", R.drawable.col14);
        list.add(i);
        i = new ListItem();
        i.setData("White", "", R.drawable.col15);
        list.add(i);
        i = new ListItem();
        i.setData("Yellow", "", R.drawable.col16);
        list.add(i);


        return list;
    }

    /**
     * Two language rows; position 0 or 1 is what setIndexLang stores and what getLangFrame
     * preselects.
     */
    public ArrayList<ListItem> getListLang() {
        ArrayList<ListItem> list = new ArrayList<ListItem>();
        ListItem i = new ListItem();
        i.setData("US", "", R.drawable.us);
        list.add(i);
        i = new ListItem();
        i.setData("RU", "", R.drawable.ru);
        list.add(i);

        return list;

    }


    /**
     * Radio button that carries a volume number and path and can render them as one label.
     */
    class MyRadioButton extends RadioButton {
        int numSdCard = 0;
        private String sdcard = "SD Card";
        String pathToSdCard = "";

        public MyRadioButton(Context context) {
            super(context);
        }

        /**
         * Joins the fixed label, the number and the path: numSdCard 1 and path /storage/a give "SD
         * Card1:/storage/a".
         */
        public String getFullString() {

            return sdcard + numSdCard + ":" + pathToSdCard;
        }
    }


    /**
     * Returns the button whose text shows the current video folder path.
     */
    public Button getPathToFolder() {
        return pathToFolder;
    }

}
