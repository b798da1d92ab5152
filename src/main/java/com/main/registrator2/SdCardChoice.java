/*
 * Shows a dialog for choosing the folder where video is written: the default storage path, a
 * removable-storage folder, or a path typed by hand. choiseSdCard inflates the layout, binds every
 * view into fields and wires the listeners. It then finds the removable storage through an
 * environment variable and probes it by creating and deleting a file, and pre-selects whichever
 * option matches the stored path. The fields nowPath, defaultPath, extendedPath and setRemovableSD
 * are shared between setup, the check-button and checkbox listeners, and the Accept handler, which
 * saves the chosen path to pref and shows it through preference.
 */
package com.main.registrator2;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.main.utils.Pref;

import java.io.File;

/**
 * Класс для обработки и настройки интерфейса окна, которое предлагает избрать SdCard куда писать
 * видео, актуально для planshet-ов у которых два SdCard обычный и съемный.
 * 
 */
@SuppressWarnings("deprecation")
public class SdCardChoice {
    private final Context mContext;
    Pref pref;
    Preference preference ;    
    /**
     * True only after the removable folder passed the create-and-delete file test. The checkbox
     * listener uses it to decide whether the external radio may be re-enabled.
     */
    boolean setRemovableSD = false;
    /**
     * Path used when manual mode is accepted. It starts as the stored path and is replaced only by
     * a typed path that passes the check button's write test.
     */
    private String nowPath = "";
    private String defaultPath = "";
    /**
     * Either the removable-storage folder ending in "/dvrLuxe/" or the marker text "not found",
     * which is also shown on the radio label.
     */
    private String extendedPath = "";
    private View sdCardView;
    private RadioButton radioDefaultSD;
    private RadioButton radioExternalSD;
    RadioGroup radioGroup;
    private EditText editManualPath;
    Button checkManualPath;
    TextView resultCheckPath;
    CheckBox checkBoxManualPath;
    private TextView textNowPath;
    
    /**
     * Only stores collaborators; no views exist until choiseSdCard runs.
     */
    public SdCardChoice(Context context, Preference p) {
        pref = new Pref(context);
        preference = p;
        mContext = context;

    }
    
    /**
     * Each call inflates a fresh layout and rebinds every view field, so listeners always act on
     * the views of the dialog currently shown.
     */
    protected void choiseSdCard(){
        sdCardView = View.inflate(mContext, R.layout.sdcardlayout, null);
        radioGroup = sdCardView.findViewById(R.id.radioGroup);
        radioDefaultSD = sdCardView.findViewById(R.id.radioDefaultSD);
        radioExternalSD = sdCardView.findViewById(R.id.radioExternalSD);
        editManualPath = sdCardView.findViewById(R.id.editManualPath1);
        resultCheckPath = sdCardView.findViewById(R.id.resultCheckPath);
        resultCheckPath.setVisibility(View.INVISIBLE);
        checkManualPath = sdCardView.findViewById(R.id.buttonCheckPath);
        checkManualPath.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String pathEditText ;
                pathEditText = editManualPath.getText().toString();
                // A trailing slash keeps typed paths in the same form as extendedPath, so "/mnt/x"
                // is stored as "/mnt/x/".
                if (!pathEditText.endsWith("/")) {
                    pathEditText += "/";
                }
                // The folder counts as usable only if it exists or can be created, and a probe
                // file can then be created in it. Only a success replaces nowPath and updates the
                // preview text.
                File file = new File(pathEditText);
                if (!file.exists()) {
                    if (file.mkdirs()) {
                        File testFile = new File(pathEditText, "testDirectory");
                        try {
                            // createNewFile returns false if a file named "testDirectory" already
                            // exists, so that case is reported as a bad path too.
                            if (testFile.createNewFile()) {
                                testFile.delete();
                                resultCheckPath.setText(mContext.getResources().getString(R.string.goodPathVideo));
                                resultCheckPath.setTextColor(Color.GREEN);
                                resultCheckPath.setVisibility(View.VISIBLE);
                                nowPath = pathEditText;
                                textNowPath.setText(mContext.getResources().getString(R.string.willBeSetPath) + nowPath);

                            } else {
                                resultCheckPath.setText(mContext.getResources().getString(R.string.badPathVideo));
                                resultCheckPath.setTextColor(Color.RED);
                                resultCheckPath.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            resultCheckPath.setText(mContext.getResources().getString(R.string.badPathVideo));
                            resultCheckPath.setTextColor(Color.RED);
                            resultCheckPath.setVisibility(View.VISIBLE);
                        }
                    } else {
                        resultCheckPath.setText(mContext.getResources().getString(R.string.badPathVideo));
                        resultCheckPath.setTextColor(Color.RED);
                        resultCheckPath.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The folder already exists, so only the write probe decides the result.
                    File testFile = new File(pathEditText, "testDirectory");
                    try {
                        if (testFile.createNewFile()) {
                            testFile.delete();
                            resultCheckPath.setText(mContext.getResources().getString(R.string.goodPathVideo));
                            resultCheckPath.setTextColor(Color.GREEN);
                            resultCheckPath.setVisibility(View.VISIBLE);
                            nowPath = pathEditText;
                            textNowPath.setText(mContext.getResources().getString(R.string.willBeSetPath) + nowPath);
                        } else {
                            resultCheckPath.setText(mContext.getResources().getString(R.string.badPathVideo));
                            resultCheckPath.setTextColor(Color.RED);
                            resultCheckPath.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        resultCheckPath.setText(mContext.getResources().getString(R.string.badPathVideo));
                        resultCheckPath.setTextColor(Color.RED);
                        resultCheckPath.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
            
        // This must be bound before the checkbox toggles below, because the listener they trigger
        // recolors textNowPath.
        textNowPath = sdCardView.findViewById(R.id.nowVideoFolderPath);

        checkBoxManualPath = sdCardView.findViewById(R.id.checkSetPathManual);
        checkBoxManualPath.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Manual mode and the radio choices exclude each other: checking the box disables
                // the whole radio group and enables the path editor, and unchecking does the
                // reverse.
                if (isChecked) {
                    enableDisableView(radioGroup, false);
                    disableEnableManualGroup(true);
                } else {
                    enableDisableView(radioGroup, true);
                    // Re-enabling the group enables both radios, so the external one is switched
                    // back off unless removable storage was verified.
                    radioExternalSD.setEnabled(setRemovableSD);
                    disableEnableManualGroup(false);
                }
            }
        });
        // The listener fires only on a real state change. Setting true then false makes the
        // unchecked branch run once whatever the layout's initial state. At this point
        // setRemovableSD is still false, so the external radio starts disabled.
        checkBoxManualPath.setChecked(true);
        checkBoxManualPath.setChecked(false);

        nowPath = pref.getPathToVideoFolder();
        textNowPath.setText(mContext.getResources().getString(R.string.willBeSetPath) + nowPath);
        editManualPath.setText(nowPath);
        defaultPath = pref.getDefaultPathToVideoFolder();
        radioDefaultSD.setText("sdCard0:" + defaultPath);
        extendedPath = "";
        // No hard-coded fallback paths are passed, so only the environment variable is consulted.
        File REMOVABLE_STORAGE = getDirectory("SECONDARY_STORAGE");

        if (REMOVABLE_STORAGE == null) {
            extendedPath = "not found";
            setRemovableSD = false;
            radioExternalSD.setEnabled(setRemovableSD);
        } else {
            // The app folder on removable storage gets the same probe as the check button, except
            // that failure only marks the option as "not found" and disables its radio.
            extendedPath = REMOVABLE_STORAGE.getAbsolutePath() + "/dvrLuxe/";
            File file = new File(extendedPath);
            if (!file.exists()) {
                if (file.mkdirs()) {
                    File testFile = new File(extendedPath, "testDirectory");
                    try {
                        if (testFile.createNewFile()) {
                            testFile.delete();
                            setRemovableSD = true;
                            radioExternalSD.setEnabled(setRemovableSD);

                        } else {
                            extendedPath = "not found";
                            setRemovableSD = false;
                            radioExternalSD.setEnabled(setRemovableSD);
                        }
                    } catch (Exception e) {
                        extendedPath = "not found";
                        setRemovableSD = false;
                        radioExternalSD.setEnabled(setRemovableSD);
                    }
                } else {
                    extendedPath = "not found";
                    setRemovableSD = false;
                    radioExternalSD.setEnabled(setRemovableSD);
                }
            } else {
                File testFile = new File(extendedPath, "testDirectory");
                try {
                    if (testFile.createNewFile()) {
                        testFile.delete();
                        setRemovableSD = true;
                        radioExternalSD.setEnabled(setRemovableSD);

                    } else {
                        extendedPath = "not found";
                        setRemovableSD = false;
                        radioExternalSD.setEnabled(setRemovableSD);
                    }
                } catch (Exception e) {
                    extendedPath = "not found";
                    setRemovableSD = false;
                    radioExternalSD.setEnabled(setRemovableSD);
                }
            }

        }
        radioExternalSD.setText("sdCard1:" + extendedPath);
        // A radio is preselected only when the stored path matches its path exactly, including the
        // trailing slash.
        if (nowPath.equals(defaultPath)) {
            radioDefaultSD.setChecked(true);
        }
        if (nowPath.equals(extendedPath)) {
            radioExternalSD.setChecked(true);
        }

        // If neither radio matches, for example a stored path typed earlier by hand, the dialog
        // opens in manual mode.
        if (radioDefaultSD.isChecked() || radioExternalSD.isChecked()) {
            checkBoxManualPath.setChecked(false);
        } else {
            checkBoxManualPath.setChecked(true);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // With setCancelable(false) and only a positive button, Accept is the normal way to close
        // the dialog, so a choice is always saved.
        builder.setTitle(mContext.getResources().getString(R.string.choiceSDCardTitle)).setView(sdCardView).setCancelable(false)
                .setPositiveButton(mContext.getResources().getString(R.string.Accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Manual mode saves nowPath, which is the stored path unless a typed path
                        // passed the check.
                        if (checkBoxManualPath.isChecked()) {
                            pref.setPathToVideoFolder(nowPath);
                            preference.getPathToFolder().setText(nowPath);
                        } else {
                            if (radioDefaultSD.isChecked()) {
                                pref.setPathToVideoFolder(defaultPath);
                                preference.getPathToFolder().setText(defaultPath);
                            } else if (radioExternalSD.isChecked()) {
                                pref.setPathToVideoFolder(extendedPath);
                                preference.getPathToFolder().setText(extendedPath);
                            } else {
                                pref.setDefaultPathToVideoFolder();
                                preference.getPathToFolder().setText(pref.getDefaultPathToVideoFolder());
                            }
                        }
                        dialog.cancel();
                    }
                });
        builder.setIcon(R.mipmap.ic_launcher);
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Recurses through child views, because disabling a ViewGroup alone does not disable the
     * RadioButtons inside it.
     */
    private void enableDisableView(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int idx = 0; idx < group.getChildCount(); idx++) {
                enableDisableView(group.getChildAt(idx), enabled);
            }
        }
    }

    /**
     * Enables the manual-path controls and colors their texts green when enabled, gray when
     * disabled. This overrides a red failure color left on the result text.
     */
    private void disableEnableManualGroup(boolean ischeck) {
        editManualPath.setEnabled(ischeck);
        checkManualPath.setEnabled(ischeck);
        resultCheckPath.setEnabled(ischeck);
        textNowPath.setEnabled(ischeck);
        if (ischeck) {
            resultCheckPath.setTextColor(Color.GREEN);
            textNowPath.setTextColor(Color.GREEN);
        } else {
            textNowPath.setTextColor(Color.GRAY);
            resultCheckPath.setTextColor(Color.GRAY);
        }
    }
    
    /**
     * Uses an environment variable to attempt to locate a directory to be used
     * 
     * @param variableName The name of the environment variable to check
     * @param paths An optional list of hardcoded paths to check
     * @return File referencing a directory or null
     */

    private static File getDirectory(String variableName, String... paths) {
        // An unset or empty variable skips straight to the fallback list.
        String path = System.getenv(variableName);
        File file;

        // Check in environment variable
        if (!TextUtils.isEmpty(path)) {
            // The variable may hold several paths joined by ":". The first that exists wins; for
            // "/storage/a:/storage/b" where only the second exists, "/storage/b" is returned.
            if (path.contains(":")) {
                for (String _path : path.split(":")) {
                    file = new File(_path);

                    if (file.exists()) {
                        return file;
                    }
                }
            } else {
                file = new File(path);

                if (file.exists()) {
                    return file;
                }
            }
        }

        // Try several known locations
        if (paths != null && paths.length > 0) {
            for (String _path : paths) {
                file = new File(_path);
                if (file.exists()) {
                    return file;
                }
            }
        }

        return null;
    }
    
}
