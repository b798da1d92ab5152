/*
 * Runs OpenGL ES drawing on its own looper thread for a camera recorder. run creates an EGL
 * context, an external texture wrapped in the SurfaceTexture the camera writes to, a full-screen
 * quad and the camera shader, adds the optional text, screen and detector overlays, tells the
 * listener it is ready, then serves RenderHandler messages until shutdown, when it frees GL state
 * and posts onRendererFinished to the main thread. Each new camera frame arrives as a frame
 * message; drawFrame latches it, optionally runs motion detection on a small copy, and draws the
 * same scene into the window surface and, while recording, into the MediaRecorder's input surface.
 * Recording state is read on the GL thread and changed through public methods, so it is shared
 * through mRecordLock and a volatile flag.
 */
package com.main.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Surface;

import com.main.libGl.GlUtil;
import com.main.libGl.ShaderUtils;
import com.main.opencv.TextureBitmap;
import com.main.registrator2.Glonass;
import com.main.registrator2.MyMediaRecorder;
import com.main.registrator2.Registrator;
import com.main.registrator2.ServiceReg;
import com.main.screen.ScreenDraw;
import com.main.text.TextManager2;
import com.main.utils.CameraResolution;
import com.main.utils.Pref;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * GL thread: draws each camera frame with the overlays into the TextureView's surface and, while
 * recording, into the MediaRecorder's input surface. Texture unit 0 is the camera, units from 1
 * come from addTexture (font 1, bmpCV 2), unit 3 is the screen picture.
 */
public class Render extends Thread implements SurfaceTexture.OnFrameAvailableListener {

    public interface OnRendererReadyListener {
        void onRendererReady();

        void onRendererFinished();
    }

    private static final String LOG_TAG = Render.class.getSimpleName();
    /**
     * Attribute passed to eglChooseConfig so the chosen config can render into the MediaRecorder's
     * input surface.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    /**
     * Slot in mTextureIds and texture unit kept for the screen picture; onSetupComplete fills it
     * only when showScreen is on.
     */
    private static final int SCREEN_TEXTURE_UNIT = 3;

    protected final Context mContext;
    protected final ServiceReg mServiceReg;
    private Glonass glonass;
    private final Pref pref;
    private SurfaceTexture mSurfaceTexture;
    private final int mSurfaceWidth;
    private final int mSurfaceHeight;
    private final String fragmentShaderPath;
    private final String vertexShaderPath;
    private OnRendererReadyListener mListener;
    private RenderHandler mHandler;
    /**
     * Guards mHandler between run, which creates it on this thread, and getRenderHandler callers
     * waiting for it.
     */
    private final Object mStartLock = new Object();

    private EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;
    private EGLConfig mEGLConfig;
    private EGLSurface mWindowSurface;
    private EGLSurface mPbufferSurface;
    private EGLSurface mRecorderEGLSurface;
    /**
     * Set by the createContext call that succeeds: 3 when a GLES 3 context was made, else 2.
     */
    private int glesVersion = 2;

    private SurfaceTexture mPreviewTexture;
    /**
     * Indexed by texture unit: slot 0 is the camera texture, later slots are filled by addTexture
     * or the screen texture; mTextureNames holds the sampler uniform name for each added unit.
     */
    private final int[] mTextureIds = new int[8];
    private final String[] mTextureNames = new String[8];
    /**
     * Next free unit for addTexture; starts at 1 because unit 0 holds the camera texture.
     */
    private int mTextureCount = 1;
    private int mCameraShaderProgram;
    /**
     * Filled from the SurfaceTexture on every frame and passed to the shader as
     * camTextureTransform.
     */
    private final float[] mCameraTransform = new float[16];
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;
    private ShortBuffer drawListBuffer;
    /**
     * Corners of the full viewport in clip space: top-left, bottom-left, bottom-right, top-right.
     */
    private static final float[] squareCoords = {-1f, 1f, -1f, -1f, 1f, -1f, 1f, 1f};
    /**
     * Four floats per vertex, matching the size 4 given to glVertexAttribPointer for
     * camTexCoordinate; 16 floats cover the four corners.
     */
    private static final float[] textureCoords = {0f, 1f, 0f, 1f, 0f, 0f, 0f, 1f, 1f, 0f, 0f, 1f, 1f, 1f, 0f, 1f};
    /**
     * Two triangles, 0-1-2 and 0-2-3, that together cover the quad.
     */
    private static final short[] drawOrder = {0, 1, 2, 0, 2, 3};

    private TextManager2 mTextManager;
    private ScreenDraw mScreenDraw;
    private TextureBitmap mTextureBitmap;
    /**
     * Detector input at one eighth of the surface size each way; mDetectorPixels has the same byte
     * count, 4 bytes per pixel, so the RGBA output of glReadPixels fits exactly. Example: 1920 ×
     * 1080 gives 240 × 135 and 129,600 bytes.
     */
    private Bitmap mDetectorBitmap;
    private ByteBuffer mDetectorPixels;

    private final Object mRecordLock = new Object();
    /**
     * Cleared under mRecordLock by stopRecording and checked under it by drawFrame; volatile so
     * isRecording sees the latest value without the lock.
     */
    private volatile boolean mIsRecording = false;
    private MyMediaRecorder mMediaRecorder;
    private Surface mRecorderSurface;
    /**
     * Size of the encoded video from the chosen profile; drawFrame uses it as the viewport when
     * drawing into the recorder.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private File mOutputFile;

    public Render(ServiceReg reg, SurfaceTexture surfTex, Camera camera, int width, int height, Glonass glonass) {
        this(reg, reg.getApplicationContext(), surfTex, camera, width, height, "camdraw.frag.glsl", "camdraw.vert.glsl");
        this.glonass = glonass;
    }

    /**
     * The camera is opened by ServiceReg once onRendererReady has handed it getPreviewTexture().
     * Without a Glonass (this constructor alone) no text overlay is drawn.
     */
    public Render(ServiceReg reg, Context context, SurfaceTexture surfTex, Camera camera, int width, int height,
                  String fragPath, String vertPath) {
        mServiceReg = reg;
        mContext = context;
        mSurfaceTexture = surfTex;
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        fragmentShaderPath = fragPath;
        vertexShaderPath = vertPath;
        pref = new Pref(context);
    }

    public void setOnRendererReadyListener(OnRendererReadyListener listener) {
        mListener = listener;
    }

    @Override
    public void run() {
        // Must come before the handler is made, because a Handler created here binds to this
        // thread's looper.
        Looper.prepare();
        synchronized (mStartLock) {
            mHandler = new RenderHandler(this);
            // Wakes any getRenderHandler call that blocked before the handler existed.
            mStartLock.notifyAll();
        }
        // Order matters: the context and a current surface are needed before textures, buffers and
        // shaders, and onSetupComplete runs with all of them in place.
        initGL();
        setupCameraTexture();
        setupVertexBuffer();
        setupShaders();
        onSetupComplete();
        if (mListener != null) mListener.onRendererReady();

        // Blocks here handling RenderHandler messages until MSG_SHUTDOWN quits the looper; cleanup
        // then runs on this thread, where the context is current.
        Looper.loop();

        deinitGL();
        // On the main thread, which drops this renderer (ServiceReg.shutdownCamera) before a
        // restart makes the next one.
        if (mListener != null) {
            final OnRendererReadyListener listener = mListener;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onRendererFinished();
                }
            });
        }
    }

    /**
     * Waits until the thread has made its handler.
     */
    public RenderHandler getRenderHandler() {
        synchronized (mStartLock) {
            // The loop guards against spurious wakeups and ends once run has stored the handler;
            // an interrupted wait gives null instead.
            while (mHandler == null) {
                try {
                    mStartLock.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
            return mHandler;
        }
    }

    private void initGL() {
        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // Major and minor EGL version are written into version[0] and version[1]; they are not
        // read afterwards.
        EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1);
        // GLES 3 where the device offers it, else 2.
        if (!createContext(3, EGLExt.EGL_OPENGL_ES3_BIT_KHR)) {
            createContext(2, EGL14.EGL_OPENGL_ES2_BIT);
        }
        // Current while no window surface exists; big enough for the detector's picture.
        mPbufferSurface = EGL14.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig, new int[]{EGL14.EGL_WIDTH,
                widthMainSurface() / 8, EGL14.EGL_HEIGHT, heightMainSurface() / 8, EGL14.EGL_NONE}, 0);
        // Makes the window surface current, so the setup calls that follow work against the
        // TextureView's surface.
        createWindowSurface(mSurfaceTexture);
    }

    private boolean createContext(int version, int renderableType) {
        // Asks for 8 bits per RGBA channel and a recordable config of the requested GLES type;
        // only the first matching config is taken.
        int[] attribList = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, renderableType,
                EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(mEGLDisplay, attribList, 0, configs, 0, 1, numConfigs, 0)
                || numConfigs[0] == 0 || configs[0] == null) {
            // No matching config leaves the fields untouched, so the GLES 2 attempt in initGL
            // starts from the same state.
            return false;
        }
        EGLContext context = EGL14.eglCreateContext(mEGLDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, version, EGL14.EGL_NONE}, 0);
        // Config, context and version are stored only once the context exists.
        if (context == null || context == EGL14.EGL_NO_CONTEXT) return false;
        mEGLConfig = configs[0];
        mEGLContext = context;
        glesVersion = version;
        return true;
    }

    private void createWindowSurface(SurfaceTexture surfaceTexture) {
        mSurfaceTexture = surfaceTexture;
        mWindowSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, surfaceTexture,
                new int[]{EGL14.EGL_NONE}, 0);
        // The new window is made current straight away, so frames draw into it from the next
        // message.
        makeCurrent(mWindowSurface);
    }

    private void releaseWindowSurface() {
        // Switches to the pbuffer before destroying the window, so the context is never left with
        // a destroyed current surface and detection keeps a target.
        makeCurrent(mPbufferSurface);
        if (mWindowSurface != null) {
            EGL14.eglDestroySurface(mEGLDisplay, mWindowSurface);
            mWindowSurface = null;
        }
    }

    private void makeCurrent(EGLSurface surface) {
        EGL14.eglMakeCurrent(mEGLDisplay, surface, surface, mEGLContext);
    }

    private void setupCameraTexture() {
        // The generated name lands in mTextureIds[0], the camera slot.
        GLES20.glGenTextures(1, mTextureIds, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Camera frames need the external OES target; a SurfaceTexture cannot feed a plain 2D
        // texture.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureIds[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        checkGlError("Texture bind");
        // This SurfaceTexture is what getPreviewTexture hands out for the camera; its frames
        // update texture 0.
        mPreviewTexture = new SurfaceTexture(mTextureIds[0]);
        mPreviewTexture.setOnFrameAvailableListener(this);
    }

    private void setupVertexBuffer() {
        // Direct buffers in native byte order, as GL reads them through native pointers; 2 bytes
        // per short and 4 per float. Each position is reset to 0 after the put because
        // glVertexAttribPointer and glDrawElements read from the current position.
        ByteBuffer dlb = ByteBuffer.allocateDirect(drawOrder.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(drawOrder);
        drawListBuffer.position(0);

        ByteBuffer bb = ByteBuffer.allocateDirect(squareCoords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(squareCoords);
        vertexBuffer.position(0);

        ByteBuffer tb = ByteBuffer.allocateDirect(textureCoords.length * 4);
        tb.order(ByteOrder.nativeOrder());
        textureBuffer = tb.asFloatBuffer();
        textureBuffer.put(textureCoords);
        textureBuffer.position(0);
    }

    private void setupShaders() {
        String vertexShaderCode = null;
        String fragmentShaderCode = null;
        try {
            fragmentShaderCode = ShaderUtils.getStringFromFileInAssets(mContext, fragmentShaderPath);
            vertexShaderCode = ShaderUtils.getStringFromFileInAssets(mContext, vertexShaderPath);
        } catch (IOException e) {
            // Unreadable shader assets end the thread here, before the looper starts and before
            // onRendererReady.
            throw new RuntimeException(e);
        }
        int vertexShaderHandle = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLES20.glShaderSource(vertexShaderHandle, vertexShaderCode);
        GLES20.glCompileShader(vertexShaderHandle);
        checkGlError("Vertex shader compile");

        int fragmentShaderHandle = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLES20.glShaderSource(fragmentShaderHandle, fragmentShaderCode);
        GLES20.glCompileShader(fragmentShaderHandle);
        checkGlError("Pixel shader compile");

        mCameraShaderProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mCameraShaderProgram, vertexShaderHandle);
        GLES20.glAttachShader(mCameraShaderProgram, fragmentShaderHandle);
        GLES20.glLinkProgram(mCameraShaderProgram);
        checkGlError("Shader program compile");
        // Attached shaders are only flagged for deletion, so the linked program keeps working.
        GLES20.glDeleteShader(vertexShaderHandle);
        GLES20.glDeleteShader(fragmentShaderHandle);
    }

    /**
     * Runs on the GL thread once the context, camera texture and shaders exist: sets up the text
     * overlay, the screen picture (showScreen) and the motion detector (detector pref).
     */
    protected void onSetupComplete() {
        // The text overlay exists only when the constructor taking a Glonass was used.
        if (glonass != null) {
            mTextManager = new TextManager2(glonass, mServiceReg);
            mTextManager.setupShaiderTextManager(this);
        }
        if (pref.getShowScreen()) {
            // Writes the generated texture name into slot 3, which getmNumTextureScreen returns.
            GLES20.glGenTextures(1, mTextureIds, SCREEN_TEXTURE_UNIT);
            mScreenDraw = new ScreenDraw(mContext, mSurfaceWidth, mSurfaceHeight);
            mScreenDraw.initGL(this);
        }
        if (pref.getDetectorEnable()) {
            mTextureBitmap = new TextureBitmap(mContext, mSurfaceWidth, mSurfaceHeight);
            mTextureBitmap.initGL(this);
            // Same 1/8 size as the pbuffer and as the region detectMotion reads back.
            mDetectorBitmap = Bitmap.createBitmap(widthMainSurface() / 8, heightMainSurface() / 8, Bitmap.Config.ARGB_8888);
            mDetectorPixels = ByteBuffer.allocateDirect(mDetectorBitmap.getByteCount());
            mDetectorPixels.order(ByteOrder.nativeOrder());
        }
    }

    private void deinitGL() {
        // Overlays release their GL objects first, while the context is still current.
        if (mTextManager != null) mTextManager.deinitGL();
        if (mScreenDraw != null) mScreenDraw.deinitGL();
        mPreviewTexture.release();
        // Deletes every slot of mTextureIds; glDeleteTextures ignores slots still holding 0.
        GLES20.glDeleteTextures(mTextureIds.length, mTextureIds, 0);
        GLES20.glDeleteProgram(mCameraShaderProgram);
        // The context is detached before its surfaces and the context itself are destroyed.
        EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (mWindowSurface != null) EGL14.eglDestroySurface(mEGLDisplay, mWindowSurface);
        if (mRecorderEGLSurface != null) EGL14.eglDestroySurface(mEGLDisplay, mRecorderEGLSurface);
        EGL14.eglDestroySurface(mEGLDisplay, mPbufferSurface);
        EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(mEGLDisplay);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only posts a message; the frame is drawn when the GL thread handles MSG_FRAME.
        getRenderHandler().sendEmptyMessage(RenderHandler.MSG_FRAME);
    }

    /**
     * One camera frame: the detector's small picture first, then the screen, then the recorder.
     */
    private void drawFrame() {
        // Restores one of this context's own surfaces, since the previous frame may have left the
        // recorder surface current; with no window it draws on the pbuffer.
        makeCurrent(mWindowSurface != null ? mWindowSurface : mPbufferSurface);
        // Latches the newest camera frame into texture 0; needs the context current on this
        // thread.
        mPreviewTexture.updateTexImage();
        mPreviewTexture.getTransformMatrix(mCameraTransform);
        Bitmap mask = null;
        if (mTextureBitmap != null) {
            // Done before the full-size draws, since it draws into the lower-left corner of the
            // current surface and reads that back; draw then clears the whole viewport.
            mask = detectMotion();
        }
        if (mWindowSurface != null) {
            draw(mSurfaceWidth, mSurfaceHeight, mask);
            EGL14.eglSwapBuffers(mEGLDisplay, mWindowSurface);
        }
        synchronized (mRecordLock) {
            // The lock keeps stopRecording from clearing the flag while a frame is going into the
            // recorder.
            if (mIsRecording) {
                if (mRecorderEGLSurface == null) {
                    // The recorder's EGL surface is made on the first frame after recording
                    // starts, from the Surface setupMediaRecorder stored.
                    mRecorderEGLSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, mRecorderSurface,
                            new int[]{EGL14.EGL_NONE}, 0);
                }
                makeCurrent(mRecorderEGLSurface);
                draw(mVideoWidth, mVideoHeight, mask);
                // Stamps the frame with this frame's camera timestamp, so video timing follows the
                // camera rather than draw time.
                EGLExt.eglPresentationTimeANDROID(mEGLDisplay, mRecorderEGLSurface, mPreviewTexture.getTimestamp());
                EGL14.eglSwapBuffers(mEGLDisplay, mRecorderEGLSurface);
            } else if (mRecorderEGLSurface != null) {
                // Once recording has stopped, the recorder surface is destroyed on the next frame,
                // after switching away from it.
                makeCurrent(mPbufferSurface);
                EGL14.eglDestroySurface(mEGLDisplay, mRecorderEGLSurface);
                mRecorderEGLSurface = null;
            }
        }
    }

    private void draw(int width, int height, Bitmap mask) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Later draws cover earlier ones: camera, then text, then screen picture, then the
        // detector mask on top.
        drawElements();
        if (mTextManager != null) mTextManager.drawText();
        if (mScreenDraw != null) mScreenDraw.drawBitmap();
        if (mask != null) mTextureBitmap.drawBitmap(mask);
    }

    /**
     * Reads the camera picture at 1/8 of the surface, runs it through the detector and starts a
     * detector recording on motion while nothing records.
     */
    private Bitmap detectMotion() {
        int w = widthMainSurface() / 8;
        int h = heightMainSurface() / 8;
        GLES20.glViewport(0, 0, w, h);
        drawElements();
        // Rewound before reading so glReadPixels fills the buffer from its start, and again before
        // the copy, which reads from the current position.
        mDetectorPixels.rewind();
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mDetectorPixels);
        mDetectorPixels.rewind();
        mDetectorBitmap.copyPixelsFromBuffer(mDetectorPixels);
        Bitmap mask = mTextureBitmap.openCVManipulation(mDetectorBitmap);
        // A detector recording starts only when motion is seen and nothing records; the SMS goes
        // out only if that start reports success and the SMS option is on.
        if (mTextureBitmap.getMovingDetect() && !isRecording()) {
            if (mServiceReg.startRecordingDetector() && pref.getSmsCheckDetector()) {
                sendSMSGoogleMaps(pref.getStringTelDetector());
            }
        }
        return mask;
    }

    /**
     * The camera picture on the whole viewport.
     */
    protected void drawElements() {
        GLES20.glUseProgram(mCameraShaderProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureIds[0]);
        // The camera sampler is set to unit 0 and each added texture's sampler to the unit
        // addTexture gave it; uniform locations are looked up by name on every call.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mCameraShaderProgram, "camTexture"), 0);
        for (int unit = 1; unit < mTextureCount; unit++) {
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mCameraShaderProgram, mTextureNames[unit]), unit);
        }
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mCameraShaderProgram, "camTextureTransform"),
                1, false, mCameraTransform, 0);
        int positionHandle = GLES20.glGetAttribLocation(mCameraShaderProgram, "position");
        GLES20.glEnableVertexAttribArray(positionHandle);
        // Two floats per vertex for position, while texture coordinates use four.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        int textureCoordinateHandle = GLES20.glGetAttribLocation(mCameraShaderProgram, "camTexCoordinate");
        GLES20.glEnableVertexAttribArray(textureCoordinateHandle);
        GLES20.glVertexAttribPointer(textureCoordinateHandle, 4, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        // The attribute arrays are disabled again so they are not left enabled for the overlay
        // programs drawn after this.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordinateHandle);
    }

    /**
     * Loads a drawable (unscaled) into the next texture unit.
     */
    public void addTexture(int resourceId, String uniformName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Keeps the image at its stored pixel size instead of scaling it to screen density.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resourceId, options);
        addTexture(bitmap, uniformName);
        // The pixels are already uploaded into GL, so the bitmap is recycled.
        bitmap.recycle();
    }

    /**
     * Puts the bitmap into a new texture on the next free unit; it stays bound there.
     */
    public void addTexture(Bitmap bitmap, String uniformName) {
        // Takes the next unit and advances the count: the first call gets unit 1 and leaves
        // mTextureCount at 2.
        int unit = mTextureCount++;
        GLES20.glGenTextures(1, mTextureIds, unit);
        mTextureNames[unit] = uniformName;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIds[unit]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamp-to-edge wrapping with no mipmaps lets GLES 2 sample textures whose sides are not
        // powers of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        checkGlError("Texture bind");
    }

    public void updateTexture(int unit, Bitmap bitmap) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureIds[unit]);
        // Replaces pixels from the corner without reallocating, so the bitmap must fit the size
        // the texture was created with on this unit.
        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
    }

    /**
     * Alternates every second, so a text shown only while it is true blinks.
     */
    protected boolean getTumblerBlinkString() {
        // Example: at 12,345 ms the second count is 12, even, so true; from 13,000 ms it is false.
        return System.currentTimeMillis() / 1000 % 2 == 0;
    }

    public void checkGlError(String op) {
        GlUtil.checkGlError(op);
    }

    public SurfaceTexture getPreviewTexture() {
        return mPreviewTexture;
    }

    public int getGlesVersion() {
        return glesVersion;
    }

    public int widthMainSurface() {
        return mSurfaceWidth;
    }

    public int heightMainSurface() {
        return mSurfaceHeight;
    }

    /**
     * The GL name of the screen picture's external texture, bound on unit 3.
     */
    public int getmNumTextureScreen() {
        return mTextureIds[SCREEN_TEXTURE_UNIT];
    }

    public SurfaceTexture getScreenSurfaceTexture() {
        // Needs mScreenDraw, which exists only when the showScreen pref was on at setup.
        return mScreenDraw.getScreenTexture();
    }

    public void setListenerScreen(boolean listenerScreen) {
        if (mScreenDraw != null) mScreenDraw.setListenerScreen(listenerScreen);
    }

    public void setupTexturesScreenDraw() {
        if (mScreenDraw != null) mScreenDraw.setupTextures();
    }

    public void setupTexturesScreenRotate() {
        if (mScreenDraw != null) mScreenDraw.setupTexturesRotate();
    }

    /**
     * Draws into the new TextureView surface from the next frame on.
     */
    public void setmSurfaceTexture(SurfaceTexture surfaceTexture) {
        RenderHandler handler = getRenderHandler();
        // Handed to the GL thread, where the context is current; this call may block until the
        // handler exists.
        handler.sendMessage(handler.obtainMessage(RenderHandler.MSG_WINDOW_SURFACE, surfaceTexture));
    }

    /**
     * A recorder fed from a surface, with the profile chosen in settings, into a file named from
     * the start time. False when it can't be prepared.
     */
    public boolean setupMediaRecorder() {
        mMediaRecorder = new MyMediaRecorder();
        try {
            // Size, codecs, rates and file format all come from this one profile.
            CamcorderProfile profile = new CameraResolution(mContext).getCameraProfile();
            boolean sound = pref.getSoundRecordEnable();
            // MediaRecorder needs sources set before the output format, and encoders, size and
            // file after it; prepare comes last.
            if (sound) mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mMediaRecorder.setOutputFormat(profile.fileFormat);
            // The pattern gives year_month_day_hour_minute_second, with hours from 1 to 24,
            // followed by a "t.mp4" suffix that blockFileRewrite later strips.
            String name = new SimpleDateFormat("yyyy_MM_dd_kk_mm_ss", Locale.getDefault()).format(new Date()) + "t.mp4";
            mOutputFile = new File(mServiceReg.getFileVideoDirectory(), name);
            mMediaRecorder.setOutputFile(mOutputFile.getAbsolutePath());
            mMediaRecorder.setVideoEncoder(profile.videoCodec);
            mMediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
            mMediaRecorder.setVideoFrameRate(profile.videoFrameRate);
            mMediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
            if (sound) {
                mMediaRecorder.setAudioEncoder(profile.audioCodec);
                mMediaRecorder.setAudioEncodingBitRate(profile.audioBitRate);
                mMediaRecorder.setAudioChannels(profile.audioChannels);
                mMediaRecorder.setAudioSamplingRate(profile.audioSampleRate);
            }
            mMediaRecorder.prepare();
            // Video size and surface are stored only after prepare succeeds; the input Surface
            // exists only once the recorder is prepared.
            mVideoWidth = profile.videoFrameWidth;
            mVideoHeight = profile.videoFrameHeight;
            mRecorderSurface = mMediaRecorder.getSurface();
            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "setupMediaRecorder", e);
            // On any failure the partly set up recorder is released and dropped, so startRecording
            // must not follow a false result.
            mMediaRecorder.release();
            mMediaRecorder = null;
            return false;
        }
    }

    public void startRecording() {
        // The recorder starts before the flag is set, so drawFrame never sends frames to a
        // recorder that isn't running.
        mMediaRecorder.start();
        mIsRecording = true;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * Stops and saves the file; the attached Registrator shows its name.
     */
    public void stopRecording() {
        synchronized (mRecordLock) {
            // A second call, or one while nothing records, returns here.
            if (!mIsRecording) return;
            mIsRecording = false;
        }
        try {
            // stop throws when the recorder got no usable data; the error is logged and the
            // recorder is still released.
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "stopRecording", e);
        }
        mMediaRecorder.release();
        mMediaRecorder = null;
        final Registrator registrator = mServiceReg.getRegistrator();
        if (registrator != null && mServiceReg.isMainActivityConnect()) {
            // The name is read here, before the runnable is posted, so the UI shows this file even
            // if mOutputFile changes later.
            final String name = mOutputFile.getName();
            registrator.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    registrator.setTextView(name);
                }
            });
        }
    }

    /**
     * Renames the file just stopped to a name without the rotation's "t" parts, so
     * ServiceReg.getFileFirsDelete never picks it.
     */
    public void blockFileRewrite() {
        // Example: a file named Xt.mp4 is renamed to lockX.mp4 in the same directory.
        File locked = new File(mOutputFile.getParentFile(), "lock" + mOutputFile.getName().replace("t.mp4", ".mp4"));
        mOutputFile.renameTo(locked);
        mOutputFile = locked;
    }

    /**
     * Sends a map link to the current position.
     */
    public void sendSMSGoogleMaps(String number) {
        String link = "https://maps.google.com/maps?q=" + glonass.getLatitude() + "," + glonass.getLongitude();
        // Sent as one plain SMS with no sent or delivery intents.
        SmsManager.getDefault().sendTextMessage(number, null, link, null, null);
    }

    public static class RenderHandler extends Handler {
        /**
         * Message codes, handled on the GL thread where this handler was made.
         */
        private static final int MSG_SHUTDOWN = 0;
        private static final int MSG_WINDOW_SURFACE_RELEASE = 1;
        private static final int MSG_WINDOW_SURFACE = 2;
        private static final int MSG_FRAME = 3;
        private final Render mRender;

        RenderHandler(Render render) {
            mRender = render;
        }

        public void sendShutdown() {
            sendMessage(obtainMessage(MSG_SHUTDOWN));
        }

        public void sendWindowSurfaceRelease() {
            sendMessage(obtainMessage(MSG_WINDOW_SURFACE_RELEASE));
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHUTDOWN:
                    // Quitting ends Looper.loop in run, which then tears down GL; messages still
                    // queued are dropped.
                    Looper.myLooper().quit();
                    break;
                case MSG_WINDOW_SURFACE_RELEASE:
                    // Rendering continues on the pbuffer, so detection and recording keep working
                    // without a window.
                    mRender.releaseWindowSurface();
                    break;
                case MSG_WINDOW_SURFACE:
                    // The old window surface goes first, then the new one is created and made
                    // current.
                    mRender.releaseWindowSurface();
                    mRender.createWindowSurface((SurfaceTexture) msg.obj);
                    break;
                case MSG_FRAME:
                    mRender.drawFrame();
                    break;
            }
        }
    }
}
