/*
 * Main screen of the recorder: it shows the camera preview in a TextureView and drives a
 * ServiceReg that owns the camera and the recording. onResume checks permissions, starts
 * ServiceReg if it is not already running, and binds to it. onServiceConnected then hands the
 * view's surface to the service, either at once or through mTextureListener once the surface
 * exists. The button handlers start, stop, or stop-and-lock recordings through the bound service,
 * open Preference, or finish the activity. onDestroy stops the service only when it is neither
 * recording nor running the detector; otherwise the service keeps running without the activity.
 */
package com.main.registrator2;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.main.libGl.ShaderUtils;
import com.main.utils.Pref;

public class Registrator extends AppCompatActivity {
    private ImageButton startRec;
    private ImageButton preference;
    private ImageButton backGround;
    private ImageButton stopLockRecording;
    private TextureView textureView;
    private TextView saveFileTextView;
    public final String LOG_TAG = Registrator.class.getSimpleName();
    /**
     * Fully qualified class name matched against running services in proverkazapslugbiSERVICA; it
     * must change if ServiceReg is moved or renamed.
     */
    public final String SERVICENAME = "com.main.registrator2.ServiceReg";
    /**
     * Request code for the permission dialog, checked again in onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CODE = 1;
    Pref pref;


    // переменная для хранения службы
    private ServiceReg server;
    /**
     * Built in onCreate and reused for every bind in onResume and the unbind in
     * onSurfaceTextureDestroyed; server stays null until it connects, so each handler checks
     * server first.
     */
    private ServiceConnection sConn;

    public Registrator() {


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrator);
        startRec = findViewById(R.id.start);
        pref = new Pref(this);
        preference = findViewById(R.id.pref);
        backGround = findViewById(R.id.back);
        stopLockRecording = findViewById(R.id.lock1);
        saveFileTextView = findViewById(R.id.saveFileTextView);
        // The label starts hidden; setTextView shows it for two seconds at a time.
        saveFileTextView.setVisibility(View.INVISIBLE);

        // Toggles recording; taps before the service is bound do nothing.
        startRec.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (server != null) {
                    if (server.isRecording()) {
                        server.stopRecording();
                        startRec.setImageResource(R.drawable.start1);
                        preference.setVisibility(View.VISIBLE);
                    } else {
                        // Resets the service's restart counter before every start made from this
                        // button.
                        server.setCountTestRestart(0);
                        boolean canStartRec = server.startRecording();
                        if (!canStartRec) cantStartRec();
                        else {
                            startRec.setImageResource(R.drawable.stop1);
                            // All three buttons stay disabled for 1000 ms after a successful
                            // start, so a second tap within that second cannot stop the new
                            // recording at once.
                            startRec.setEnabled(false);
                            backGround.setEnabled(false);
                            stopLockRecording.setEnabled(false);
                            preference.setVisibility(View.GONE);
                            final Handler handlerShowStop = new Handler();
                            Runnable runnableShow = new Runnable() {
                                @Override
                                public void run() {
                                    startRec.setEnabled(true);
                                    backGround.setEnabled(true);
                                    stopLockRecording.setEnabled(true);
                                }
                            };
                            handlerShowStop.postDelayed(runnableShow, 1000);

                        }

                    }
                }

            }
        });
        // Stops the current recording through stopRecordingAndLockFile and calls startRecording
        // right away; when nothing is recording, the tap does nothing.
        stopLockRecording.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (server != null) {
                    if (server.isRecording()) {
                        server.stopRecordingAndLockFile();
                        startRec.setEnabled(false);
                        backGround.setEnabled(false);
                        stopLockRecording.setEnabled(false);
                        final Handler handlerShowStop = new Handler();
                        Runnable runnableShow = new Runnable() {
                            @Override
                            public void run() {
                                startRec.setEnabled(true);
                                backGround.setEnabled(true);
                                stopLockRecording.setEnabled(true);
                            }
                        };
                        handlerShowStop.postDelayed(runnableShow, 1000);
                        // A false result shows the cannot-start dialog and the stopped state. The
                        // buttons are still re-enabled by the posted runnable.
                        if (!server.startRecording()) {
                            cantStartRec();
                            startRec.setImageResource(R.drawable.start1);
                            preference.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }

        });
        // Opens the settings screen and calls stopScreenDraw on the service if it is bound.
        preference.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Registrator.this,
                        Preference.class);
                startActivity(intent);
                if (server != null) {
                    server.stopScreenDraw();
                }
            }
        });
        backGround.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only closes the activity; onDestroy decides whether the service keeps running.
                finish();
            }
        });

        // Runs once bindService from onResume connects; textureView is already set by then,
        // because onResume assigns it before binding.
        sConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The cast relies on the service's binder being a MyBinder; any other binder
                // throws ClassCastException here.
                MyBinder myBinder = (MyBinder) binder;
                server = myBinder.getService();

                // сообщить службе, что она запущена из главной activity
                server.setMainActivityConnect(true);

                // If the surface does not exist yet, setup waits for onSurfaceTextureAvailable in
                // mTextureListener.
                if (!textureView.isAvailable()) {
                    textureView.setSurfaceTextureListener(mTextureListener);
                } else {
                    //после поворота экрана surface уже проинициализирована , события onSurfaceTextureAvailable уже небудет ( она уже была)
                    server.setRegistrator(Registrator.this);
                    // A fresh camera setup happens only when not recording and no camera
                    // exists. Otherwise the running camera is pointed at the new surface.
                    if (!server.isRecording() && server.mCamera == null) {
                        // Fresh camera setup on the existing surface with its current size; the
                        // listener is still set so that destroying the surface later unbinds the
                        // service.
                        server.setPrepearStart();
                        server.setReady(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
                        textureView.setSurfaceTextureListener(mTextureListener);
                    } else {
                        //но нулся surfacetexture, следует ему сообщить
                        server.setTextureWindowSurf(textureView.getSurfaceTexture());
                        // Passes the new view to configChange; if recording continues, the record
                        // button shows its stop image and settings are hidden.
                        server.configChange(textureView);
                        if (server.isRecording()) {
                            startRec.setImageResource(R.drawable.stop1);
                            preference.setVisibility(View.GONE);
                        }
                    }
                }


                // SHOWEDALERT is static on ServiceReg, so the trial dialog appears once per
                // process rather than once per connection.
                if (!ServiceReg.SHOWEDALERT) {
                    ServiceReg.SHOWEDALERT = true;
                    trialAlert();
                }


            }

            // Nothing is reset here; server keeps its last value.
            public void onServiceDisconnected(ComponentName name) {
            }
        };

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Label rotation follows the portrait preference: 0 degrees in portrait, 90 otherwise.
        if (pref.getPortretOrientation()) {
            saveFileTextView.setRotation(0);
        } else saveFileTextView.setRotation(90);
        // textureView is looked up here, not in onCreate, and it must be set before binding, since
        // onServiceConnected and mTextureListener read it.
        textureView = findViewById(R.id.textureView);

        ShaderUtils.goFullscreen(getWindow());
        boolean bindOrNOT;
        // True when ServiceReg already runs; in that case it is only bound, not started.
        bindOrNOT = proverkazapslugbiSERVICA();

        if (bindOrNOT) {
            Intent server = new Intent(this, ServiceReg.class);
            // Flags 0 leave out BIND_AUTO_CREATE, so this bind does not create the service and
            // connects only while the service is running.
            bindService(server, sConn, 0);
        } else {
            // When a permission is missing, a request is shown and the service is not started on
            // this pass; it starts on a later onResume once checkPermission returns true.
            boolean permissionOK = checkPermission();
            if (permissionOK) {
                Intent server = new Intent(this, ServiceReg.class);
                server.putExtra("startFromActivity", true);
                // startService comes before the zero-flag bind so that the bind has a running
                // service to connect to.
                startService(server);
                bindService(server, sConn, 0);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the service never connected, server is null and the service is left alone.
        if (server != null) {
            // The service is shut down only when it is idle and the detector preference is off;
            // otherwise it is told the activity is gone and keeps running.
            if (!server.isRecording() && !pref.getDetectorEnable()) {
                server.shutdownCamera(false);
                // This local Intent, also named server, hides the field inside the block.
                Intent server = new Intent(this, ServiceReg.class);
                stopService(server);
            } else {
                server.setMainActivityConnect(false);
            }
        }
    }

    /**
     * Set only from onServiceConnected after server is assigned, so server is not null when these
     * callbacks run.
     */
    private TextureView.SurfaceTextureListener mTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            server.setRegistrator(Registrator.this);
            // Same choice as in onServiceConnected: a new camera setup when idle with no camera,
            // otherwise reuse of the existing camera on the new surface.
            if (!server.isRecording() && server.mCamera == null) {
                server.setPrepearStart();
                server.setReady(texture, width, height);
            } else {
                server.setTextureWindowSurf(texture);
                server.configChange(textureView);
                if (server.isRecording()) {
                    startRec.setImageResource(R.drawable.stop1);
                    preference.setVisibility(View.GONE);
                } else {
                    // When idle with an existing camera, rendering restarts and the video length
                    // and full-size limit from Pref are sent to the service again.
                    server.restartRender();
                    server.setLenghtVideo(pref.getLenghtVideo());
                    server.setMaxsize(pref.getFullSizeVideoByte());

                }

            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Releases the service's window surface and unbinds; returning true lets the
            // TextureView release the SurfaceTexture, and the next onResume binds again.
            if (server != null) {
                server.releaseTextureWindowSurface();
                unbindService(sConn);
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * These accessors read textureView, so they are valid only after onResume has set it.
     */
    public SurfaceTexture getSurfaceTexture() {
        return textureView.getSurfaceTexture();
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public int getWidth() {
        return textureView.getWidth();
    }

    public int getHeight() {
        return textureView.getHeight();
    }


    public boolean proverkazapslugbiSERVICA() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Checks at most 400 running services; a class-name match means ServiceReg is already up.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(400)) {
            if (SERVICENAME.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shown once per process from onServiceConnected; it cannot be cancelled, and its only button
     * closes it and returns to fullscreen.
     */
    private void trialAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.testVerHeader)).
                setMessage(getResources().getString(R.string.testVerAlert)).
                setIcon(R.mipmap.ic_launcher).
                setCancelable(false).
                setNegativeButton(getResources().getString(R.string.testVerOk),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                ShaderUtils.goFullscreen(getWindow());

                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown when startRecording returns false, from either recording button.
     */
    private void cantStartRec() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.noPermisHeader)).
                setMessage(getResources().getString(R.string.cantStartWrite)).
                setIcon(R.mipmap.ic_launcher).
                setCancelable(false).
                setNegativeButton(getResources().getString(R.string.testVerOk),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                ShaderUtils.goFullscreen(getWindow());

                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Runs only for this request code and only when all ten requested results came back; any
        // other length, such as the empty array of an interrupted request, is ignored.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length == 10) {
            int countprovek = 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) countprovek++;
            }
            // Any single denial, e.g. 9 of 10 granted, shows the dialog that exits the app.
            if (countprovek != grantResults.length) {
                showPermissionDenied();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before the service is bound are dropped; for code 1, RESULT_OK
        // passes the code and Intent to startScreenDesktopShow, and any other result code shows a
        // short cancel toast.
        if (server != null) {
            if (requestCode == 1) {
                if (resultCode != RESULT_OK) {
                    Toast.makeText(Registrator.this, "cancel", Toast.LENGTH_SHORT).show();
                } else {
                    server.startScreenDesktopShow(resultCode, data);
                }
            }
        }
    }


    /**
     * Checks ten permissions; if any is missing it asks for all of them and returns false, so the
     * caller must wait for a later call that returns true.
     */
    public boolean checkPermission() {
        boolean permissionAccept = true;
        int cameraPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int microPhonePermisson = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int readpermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writepermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int gpsPermisson = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int gpsPermisson2 = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int smsPermisson1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);
        int smsPermisson2 = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);
        int smsPermisson3 = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        int wakelock = ActivityCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK);

        if (cameraPermission != PackageManager.PERMISSION_GRANTED ||
                microPhonePermisson != PackageManager.PERMISSION_GRANTED ||
                readpermission != PackageManager.PERMISSION_GRANTED ||
                writepermission != PackageManager.PERMISSION_GRANTED
                || gpsPermisson != PackageManager.PERMISSION_GRANTED
                || gpsPermisson2 != PackageManager.PERMISSION_GRANTED
                || smsPermisson1 != PackageManager.PERMISSION_GRANTED
                || smsPermisson2 != PackageManager.PERMISSION_GRANTED
                || smsPermisson3 != PackageManager.PERMISSION_GRANTED
                || wakelock != PackageManager.PERMISSION_GRANTED) {
            permissionAccept = false;
            requestPermission();
        }


        return permissionAccept;

    }

    private void requestPermission() {
        // When the system reports that a rationale should be shown for any of them, the exit
        // dialog appears instead of a new request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECEIVE_SMS) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_SMS) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WAKE_LOCK)

                ) {
            showPermissionDenied();
        } else {
            // The order and size of this array must match the ten checks above and the length test
            // in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
                            Manifest.permission.WAKE_LOCK
                    },
                    PERMISSION_REQUEST_CODE);
        }
    }


    /**
     * The only choice is exit, and System.exit ends the whole process, including the in-process
     * service.
     */
    public void showPermissionDenied() {
        android.app.AlertDialog.Builder sozdatpredupregd = new android.app.AlertDialog.Builder(this);
        sozdatpredupregd.setTitle(getResources().getString(R.string.noPermisHeader)).
                setMessage(getResources().getString(R.string.noPermisText)).
                setCancelable(false).
                setNegativeButton(getResources().getString(R.string.noPermisExit),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                System.exit(0);
                            }
                        });
        android.app.AlertDialog predupregd = sozdatpredupregd.create();
        predupregd.show();
    }


    /**
     * Shows the given message for 2000 ms, then hides the label again.
     */
    public void setTextView(String string) {
        saveFileTextView.setText(string);
        saveFileTextView.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                saveFileTextView.setVisibility(View.INVISIBLE);
            }
        }, 2000);
    }


    /**
     * The message stays visible, because no hide is posted, unlike in setTextView.
     */
    public void showOldGlesVersion(){
        String showString="Sorry!\n Your have old video card,this program request GLES3.0 or higher!\n" +
                "Извините!\n у вас старая видеокарта, для работы программы необходима поддержка GLES3.0 или выше!";
        saveFileTextView.setText(showString);
        saveFileTextView.setVisibility(View.VISIBLE);

    }
}
