/*
 * A foreground service that keeps the camera recording in timed segments while holding a partial
 * CPU wake lock, and deletes the oldest recordings whenever the video folder's total size passes a
 * byte limit. The bound Registrator activity calls setPrepearStart to build the camera, then
 * setReady to create and start a Render. Render calls back onRendererReady, which attaches the
 * camera to the preview texture, opens it and can start recording. Segments chain through one
 * Handler: startRecording posts restartRecord, which stops the segment and starts the next while a
 * restart counter allows. shutdownCamera(true) ends the renderer, and onRendererFinished then
 * builds a new one.
 */
package com.main.registrator2;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v7.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;

import com.main.gl.Camera;
import com.main.gl.Render;
import com.main.utils.CameraResolution;
import com.main.utils.Pref;
import com.main.utils.Sensors;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

public class ServiceReg extends Service implements Render.OnRendererReadyListener {
    /**
     * Action for the receiver registered in onCreate; an intent with a non-null "smsNum" extra is
     * passed to the renderer's sendSMSGoogleMaps when pref.getCheckAntiUgon() is true and a
     * renderer exists.
     */
    public final static String INISMSSERVICE = "com.dvrluxe.sms";
    // Held only by apps signed with this app's key (AndroidManifest.xml).
    public final static String SMSPERMISSION = "com.main.registrator2.permission.SMS";
    public Camera mCamera;
    public static final boolean REGISTATION = false;
    public Render mRenderer;
    public static boolean SHOWEDALERT = false;
    Pref pref;
    boolean startFromActivity = false;
    /**
     * Byte limit for the whole video folder, replaced in onCreate by pref.getFullSizeVideoByte();
     * checkDirectorySize deletes recordings while the summed file lengths exceed it.
     */
    long maxsize = 1000000000000L;
    /**
     * Segment length in seconds; it is multiplied by 1000 for postDelayed, so 60 schedules the end
     * of a segment 60000 ms after it starts.
     */
    int lenghtVideo = 60;
    private final String LOG_TAG = ServiceReg.class.getSimpleName();
    Registrator registrator = null;
    /**
     * Set by shutdownCamera; onRendererFinished reads it to decide whether to build a new camera
     * and renderer, then clears it.
     */
    private boolean mRestartCamera = false;
    private boolean mPermissionsSatisfied = false;
    private static final String TAG_CAMERA_FRAGMENT = "tag_camera_frag";
    private static final String TEST_VIDEO_FILE_NAME = "test_video.mp4";
    private SurfaceTexture surfaceTexturePreview;
    private Handler handlerRestartTest;
    private Runnable startLater;
    private PowerManager.WakeLock wl;
    private boolean stateActivity = false;
    private Handler handlerRestartRecord;
    /**
     * When true, onRendererReady starts recording as soon as the camera opens, then clears it.
     */
    private boolean restartRec = false;
    private boolean beepEnable = true;
    private Runnable restartRecord;
    private MyBinder myBinder;
    private boolean mainActivityConnect = false;
    private SensorManager sm;
    private Glonass glonass;
    private BroadcastReceiver br;
    private Sensors sensors;
    /**
     * Defaults until setReady stores the real size; setUpVirtualDisplay uses half of each.
     */
    int screenWidth=1080;
    int screenHeight=1920;

    /**
     * On SUCCESS nothing extra is done; every other status goes to the base class handling.
     */
    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(ServiceReg.this) {

        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                {
                }
                break;
                default:
                {
                    super.onManagerConnected(status);
                }
                break;
            }
        }
    };

    public void setSurfaceTexturePreview(TextureView texturePreview) {
        // The buffer takes the view's current size, so a view that has not been laid out yet
        // (width and height 0) gives a zero-sized buffer.
        surfaceTexturePreview = new SurfaceTexture(5);
        surfaceTexturePreview.setDefaultBufferSize(texturePreview.getWidth(),texturePreview.getHeight());
    }
    @Override
    public IBinder onBind(Intent intent) {
        // myBinder is created once in onCreate, so every bound client gets the same binder.
        return myBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, which also runs the Handler created below and its
        // posted runnables.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        // initDebug tries the OpenCV libraries packaged with the app; only if that fails is the
        // asynchronous loader used. Either way mLoaderCallback gets the status.
        if (!OpenCVLoader.initDebug()) {
            OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_1_0, ServiceReg.this, mLoaderCallback);
        } else {
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
        myBinder = new MyBinder(this);
        pref = new Pref(this);
        beepEnable = pref.getBeepEnable();
        setLenghtVideo(pref.getLenghtVideo());
        setMaxsize(pref.getFullSizeVideoByte());
        CameraResolution camRes = new CameraResolution(this);
        glonass=new Glonass(this);
        startNotify();
        handlerRestartRecord = new Handler();
        // Fires lenghtVideo seconds after startRecording. Trace with countTestRestart 0 and
        // maxCountTestRestart 3: three firings each stop and restart, raising the count to 1, 2,
        // then 3. The fourth firing only stops, so four segments are recorded unless
        // setCountTestRestart lowers the count. The count rises even if startRecording returns
        // false.
        restartRecord = new Runnable() {
            @Override
            public void run() {
                if (mRenderer != null) {
                    if (mRenderer.isRecording()) {
                        stopRecording();
                        if(countTestRestart<maxCountTestRestart)
                                {
                                    startRecording();
                                    countTestRestart++;
                                }
                    }
                }
            }
        };
        // Posted by startRecordingDetector: it ends that one segment and starts no new one.
        stopRecord = new Runnable() {
            @Override
            public void run() {
                if (mRenderer != null) {
                    if (mRenderer.isRecording()) {
                        stopRecording();
                    }
                }
            }
        };
        // Starts a recording while the restart budget remains; once the budget is used up it
        // clears restartRec, so onRendererReady will not resume recording.
        startLater = new Runnable() {
            @Override
            public void run() {
                if(countTestRestart<maxCountTestRestart)
                {
                    startRecording();
                    countTestRestart++;
                }
                else{
                    restartRec=false;
                }
            }
        };
        PowerManager pw = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off; it is held until
        // onDestroy.
        wl = pw.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "workCPU");
        wl.acquire();
         br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String number = intent.getStringExtra("smsNum");
                if (number != null) {
                    if (pref.getCheckAntiUgon() && mRenderer != null) {
                        mRenderer.sendSMSGoogleMaps(number);
                    }
                }
            }
        };
        IntentFilter intFilt = new IntentFilter(INISMSSERVICE);
        // Passing SMSPERMISSION as the broadcast permission means only senders holding it reach
        // the receiver.
        registerReceiver(br, intFilt, SMSPERMISSION, null);
    sm=(SensorManager)getSystemService(Context.SENSOR_SERVICE);
        // Rotation-vector events only trigger the listener below; it reads the configuration's
        // orientation, not the sensor values.
        sm.registerListener(m_sensorEventListener,sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),SensorManager.SENSOR_DELAY_NORMAL);

    }
    private ToneGenerator toneGenerator;
    public void beep(){
        if(beepEnable) {
            // The generator is created on the first beep and reused; 100 is the top of
            // ToneGenerator's 0 to 100 volume scale. onDestroy releases it.
            if (toneGenerator == null) toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
            toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP, 200);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(br!=null) {
            unregisterReceiver(br);
        }
        if(sm!=null&&m_sensorEventListener!=null){
            sm.unregisterListener(m_sensorEventListener);
        }
        if (sensors != null) {
            sensors.destroy();
        }
        if (toneGenerator != null) {
            toneGenerator.release();
        }
        // The catch covers the IOException that razrushit can throw; the wake lock release and
        // stopForeground run only if razrushit returns normally.
        try {
            glonass.razrushit();
            wl.release();
            stopForeground(true);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs registrator to be set, because configChange reads its display rotation and size.
     * Camera index 0 is always used.
     */
    private void setupCamera() {
        mCamera =new Camera(getApplicationContext());
        mCamera.setCameraToUse(0);
        configChange(registrator.getTextureView());
    }

    public void releasePreviewSurfaceFromCamera() {
        mCamera.releasePreviewSurfaceFromCamera();
    }

    public void stopPreviewShow() {
        mCamera.stopPreviewShow();
    }

    public void startPreviewShow() {
        mCamera.startPreview();
    }


    /**
     * The order is rotation, then transform for the activity's width and height, then the view to
     * draw into; mCamera and registrator must both be non-null.
     */
    public void configChange(TextureView textView) {
        mCamera.setRotationCamera(registrator.getWindowManager().getDefaultDisplay().getRotation());
        mCamera.configureTransform(registrator.getWidth(), registrator.getHeight());
        mCamera.setTextureView(textView);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public void setStateActivity(boolean state) {
        stateActivity = state;
    }

    public boolean getStateActivity() {
        return stateActivity;
    }

    @Override
    public void onRendererReady() {
        // Re-reading the beep preference here lets a changed setting take effect each time the
        // renderer is rebuilt.
        beepEnable = pref.getBeepEnable();
        mCamera.setPreviewTexture(mRenderer.getPreviewTexture());
        if(registrator!=null){
            // A GLES version below 3 only shows a warning on the UI thread; setup continues.
            if(mRenderer.getGlesVersion()<3){
                registrator.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        registrator.showOldGlesVersion();
                    }
                });
            }
            // The Surface must wrap the renderer's screen texture before startScreenCapture,
            // because setUpVirtualDisplay draws into mSurfaceScreenDesktop.
            if(pref.getShowScreen()){
                DisplayMetrics metrics = new DisplayMetrics();
                registrator.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                mScreenDensity = metrics.densityDpi;
                mMediaProjectionManager = (MediaProjectionManager) registrator.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                registrator.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSurfaceScreenDesktop=new Surface(mRenderer.getScreenSurfaceTexture());
                        startScreenCapture();
                    }
                });

            }
        }
        // If openCamera fails, the activity shows the permission message and no recording starts;
        // on success a pending restartRec resumes recording.
        boolean result=mCamera.openCamera();
        if (!result) {
            if(registrator!=null){
                registrator.showPermissionDenied();
            }
        }
        else {
            if (restartRec) {
                startRecording();
                restartRec = false;
            }
        }
    }
    /**
     * There are three cases: an existing projection is reused; a stored consent result (non-zero
     * code and data) builds a projection first; otherwise the activity asks the user with
     * REQUEST_MEDIA_PROJECTION. startScreenDesktopShow takes such a result and finishes the setup.
     */
    private void startScreenCapture() {
        if (mMediaProjection != null) {
            setUpVirtualDisplay();
        } else if (mResultCode != 0 && mResultData != null) {
            setUpMediaProjection();
            setUpVirtualDisplay();
        } else {
            registrator.startActivityForResult(
                   mMediaProjectionManager.createScreenCaptureIntent(),
                    REQUEST_MEDIA_PROJECTION);
        }
    }

    @Override
    public void onRendererFinished() {
        // The rebuild follows restartRender: shutdownCamera(true) sets the flag and shuts the
        // renderer down, and this callback then recreates the camera and a renderer on the
        // activity's current surface and size.
        if (mRestartCamera) {
            setPrepearStart();
            setReady(registrator.getSurfaceTexture(), registrator.getWidth(), registrator.getHeight());
            mRestartCamera = false;
        }
    }

    public void setRegistrator(Registrator registrator) {
        this.registrator = registrator;
    }


    public void setTextureWindowSurf(SurfaceTexture mSurfaceTexture) {
        if (mRenderer != null) {
            mRenderer.setmSurfaceTexture(mSurfaceTexture);
        }
    }

    public void releaseTextureWindowSurface() {
        if (mRenderer != null) {
            mRenderer.getRenderHandler().sendWindowSurfaceRelease();
        }
    }

    public void setCountTestRestart(int countTestRestart){
        this.countTestRestart=countTestRestart;
    }
    /**
     * The folder is pruned first to make room for the new segment. If setupMediaRecorder fails it
     * returns false with no beep and no timer. mRenderer must be non-null.
     */
    public boolean startRecording() {
        checkDirectorySize();
        if(!mRenderer.setupMediaRecorder()){
            return false;
        }
        else {
            mRenderer.startRecording();
            beep();
            handlerRestartRecord.postDelayed(restartRecord, lenghtVideo * 1000);
            return true;
        }
    }
    /**
     * Like startRecording, but the timer posts stopRecord, so the segment ends after lenghtVideo
     * seconds without chaining into another.
     */
    public boolean startRecordingDetector(){
        checkDirectorySize();
        if(!mRenderer.setupMediaRecorder()){
            return false;
        }
        else {
            mRenderer.startRecording();
            beep();
            handlerRestartRecord.postDelayed(stopRecord, lenghtVideo * 1000);
            return true;
        }
    }
    public void stopRecording() {
        // Both timers are removed so that a manual stop is not followed by a timed restart or a
        // second stop.
        handlerRestartRecord.removeCallbacks(restartRecord);
        handlerRestartRecord.removeCallbacks(stopRecord);
        mRenderer.stopRecording();
    }
    public void stopRecordingAndLockFile() {
        handlerRestartRecord.removeCallbacks(restartRecord);
        handlerRestartRecord.removeCallbacks(stopRecord);
        mRenderer.stopRecording();
        mRenderer.blockFileRewrite();
    }

    public boolean isRecording() {
        if (mRenderer != null) {
            return mRenderer.isRecording();
        }
        return false;
    }

    public Registrator getRegistrator() {
        return registrator;
    }

    /**
     * Only the parent folder is created here; listFilesWithSubFolders creates the folder itself.
     */
    public File getFileVideoDirectory() {
        File file = new File(pref.getPathToVideoFolder());
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /**
     * Walks the folder tree recursively and returns only plain files. If listing fails, the stored
     * path is reset to the default folder and that folder is listed instead.
     */
    public ArrayList<File> listFilesWithSubFolders(File dir) {
        ArrayList<File> files = new ArrayList<File>();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File[] listFiles = dir.listFiles();
        if (listFiles == null) {
            pref.setDefaultPathToVideoFolder();
            File defFile = new File(pref.getDefaultPathToVideoFolder());
            if (!defFile.exists()) {
                defFile.mkdirs();
            }
            listFiles = defFile.listFiles();
        }
        for (File file : listFiles) {
            if (file.isDirectory()) {
                files.addAll(listFilesWithSubFolders(file));
            } else {
                files.add(file);
            }
        }
        return files;
    }


    /**
     * Deletes one file per pass and rescans, until the total is within maxsize or no recording
     * name is found. Example with maxsize 1000: files of 600 and 600 bytes total 1200, so the
     * older one is deleted; 600 is not over the limit, so it stops.
     */
    public void checkDirectorySize() {
        ArrayList<File> files = listFilesWithSubFolders(getFileVideoDirectory());
        if (getSizeArrOverload(files)) {
            File fileToDelite = getFileFirsDelete(files);
            if (fileToDelite != null) {
                delFile(fileToDelite);
                checkDirectorySize();
            }
        }
    }

    public boolean getSizeArrOverload(ArrayList<File> files) {
        long size = 0;
        for (int i = 0; i < files.size(); i++) {
            size = size + files.get(i).length();
        }
        // The comparison is strict, so a total exactly equal to maxsize deletes nothing.
        return size > maxsize;
    }

    /**
     * Returns the file with the smallest time key, or null when the list is empty or no name fits.
     * Splitting on "t" accepts two shapes: three parts, like "xt42ty" keyed by 42, or
     * "<yyyy_MM_dd_kk_mm_ss>t.mp4" keyed by the parsed time. Names that fail to parse are skipped;
     * on ties the first file wins.
     */
    public File getFileFirsDelete(ArrayList<File> files) {
        File fileToDelite = null;
        long fileNameDelite = 0;
        for (int i = 0; i < files.size(); i++) {
            File fileTest = files.get(i);
            String testS = fileTest.getName();
            String[] arrname = testS.split("t");
            if (arrname.length == 3) {
                long filenameLong = 0;
                try {
                    filenameLong = Long.parseLong(arrname[1]);
                    if (fileToDelite == null) {
                        fileNameDelite = filenameLong;
                        fileToDelite = fileTest;
                    } else {
                        if (fileNameDelite > filenameLong) {
                            fileNameDelite = filenameLong;
                            fileToDelite = fileTest;
                        }
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
            if (arrname.length == 2) {
                if (arrname[1].equals(".mp4")) {
                    long filenameLong = 0;
                    try {
                        filenameLong = getMilliseconds(arrname[0]);
                        if (fileToDelite == null) {
                            fileNameDelite = filenameLong;
                            fileToDelite = fileTest;
                        } else {
                            if (fileNameDelite > filenameLong) {
                                fileNameDelite = filenameLong;
                                fileToDelite = fileTest;
                            }
                        }
                    } catch (Exception ep) {
                        ep.printStackTrace();
                    }
                }
            }
        }
        return fileToDelite;
    }

    private long getMilliseconds(String stringDate) {
        // kk means hours 1 to 24, and parsing uses the device's default locale and time zone.
        DateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_kk_mm_ss", Locale.getDefault());
        Date mDate;
        long timeInMilliseconds = 0;
        try {
            mDate = formatter.parse(stringDate);
            timeInMilliseconds = mDate.getTime();
        } catch (ParseException e) {
            // Not a recording's name: getFileFirsDelete passes over it.
            throw new IllegalArgumentException(e);
        }
        return timeInMilliseconds;
    }

    /**
     * The delete result is not checked, and the whole app cache directory is cleared after each
     * deleted recording.
     */
    public void delFile(File file) {
        file.delete();
        trimCache(getApplicationContext());
    }

    public void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first and stops at the first child that fails, leaving the rest. The directory
     * itself is also deleted, and a plain file is simply deleted.
     */
    public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Does nothing unless both the camera and the renderer exist. mRenderer is cleared at once, so
     * isRecording reports false and SMS requests are ignored until setReady builds a new renderer.
     */
    public void shutdownCamera(boolean restart) {
        if (mCamera == null || mRenderer == null) {
            return;
        }
        mCamera.closeCamera();
        mRestartCamera = restart;
        mRenderer.getRenderHandler().sendShutdown();
        mRenderer = null;
    }

    public void restartRender() {
        shutdownCamera(true);
    }

    public void setReady(SurfaceTexture surface, int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        mRenderer = getRenderer(surface, mCamera, screenWidth, screenHeight);
        // The listener is set before start so the ready callback cannot be missed.
        mRenderer.setOnRendererReadyListener(this);
        mRenderer.start();
        mCamera.configureTransform(screenWidth, screenHeight);
    }
    /**
     * Protected factory, so a subclass can supply a different Render built with the same glonass
     * instance.
     */
    protected Render getRenderer(SurfaceTexture surface, Camera camera, int screenWidth, int screenHeight) {
        return new Render(this,surface, camera, screenWidth, screenHeight, glonass);
    }

    public void setPrepearStart() {
        if (sensors != null) {
            sensors.destroy();
        }
        // The old Sensors is destroyed first so that at most one exists; a new one is made only
        // when the autoblock preference is on.
        sensors = pref.getCheckAutoblock() ? new Sensors(this, this) : null;
        setupCamera();
    }

    public void setPrefSetup() {

    }

    /**
     * Counts automatic restarts against maxCountTestRestart; only setCountTestRestart resets it.
     */
    int countTestRestart = 0;
    int maxCountTestRestart = 3;

    public void setLenghtVideo(int lenghtVideo) {
        this.lenghtVideo = lenghtVideo;
    }

    public void setMaxsize(long maxsize) {
        this.maxsize = maxsize;
    }

    private void startNotify() {
        Intent notificationIntent = new Intent(this, Registrator.class);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent, so tapping the notification
        // opens Registrator with this intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                0, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notf = new NotificationCompat.Builder(this)
                .setContentIntent(contentIntent)
                .setColor(Color.RED)
                .setSmallIcon(R.mipmap.notifireg1)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.work))
                .setAutoCancel(false)
                .setLights(0xFF0000, 4000, 100)
                .build();
        // startForeground needs a non-zero notification id; stopForeground(true) in onDestroy
        // removes this notification.
        startForeground(7821, notf);
    }

    private void finishNotify() {

    }

    public void setMainActivityConnect(boolean mainActivityConnect) {
        this.mainActivityConnect = mainActivityConnect;
    }

    public boolean isMainActivityConnect() {
        return mainActivityConnect;
    }


    public void sendSMSGoogleMaps(String number) {
        if (mRenderer != null) mRenderer.sendSMSGoogleMaps(number);
    }
    SensorEventListener m_sensorEventListener=new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Every rotation event reapplies the mode, so at SENSOR_DELAY_NORMAL the renderer's
            // setup methods are called repeatedly even when the orientation has not changed.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if(mRenderer!=null){
                    mRenderer.setListenerScreen(true);
                    mRenderer.setupTexturesScreenDraw();
                }

            }
            else{
                if(mRenderer!=null){
                    mRenderer.setListenerScreen(false);
                    mRenderer.setupTexturesScreenRotate();
                }
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };



    private Runnable stopRecord;







    /**
     * Request code for the screen-capture consent activity started in startScreenCapture.
     */
    static final int REQUEST_MEDIA_PROJECTION = 1;

    /**
     * Keeps the consent result so that startScreenCapture can later rebuild a projection without
     * asking the user again.
     */
    public void startScreenDesktopShow(int resultCode, Intent resultData) {
        mResultCode = resultCode;
        mResultData = resultData;
        setUpMediaProjection();
        setUpVirtualDisplay();
    }
    private MediaProjectionManager mMediaProjectionManager = null;
    private int mScreenDensity = 0;
    private int mResultCode = 0;
    private Intent mResultData;
    private MediaProjection mMediaProjection = null;
    private VirtualDisplay mVirtualDisplay = null;
    private Surface mSurfaceScreenDesktop;
    private void setUpMediaProjection() {
        mMediaProjection
                = mMediaProjectionManager.getMediaProjection(mResultCode, mResultData);
    }
    private void tearDownMediaProjection() {
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }
    /**
     * Mirrors the screen at half the stored size, so 1080 by 1920 gives 540 by 960, into the
     * renderer's screen surface. It needs a non-null mMediaProjection and mSurfaceScreenDesktop.
     */
    private void setUpVirtualDisplay() {
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("ScreenCapture",
               screenWidth/2, screenHeight/2, mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mSurfaceScreenDesktop, null, null);
    }
    /**
     * Stops and clears the projection; the stored consent result stays, so the next
     * startScreenCapture builds a new projection from it.
     */
    public void stopScreenDraw() {
        tearDownMediaProjection();
    }
}
