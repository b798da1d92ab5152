/*
 * Runs motion detection on small frames and draws a bitmap as a textured quad with its own shader
 * program. initGL must come first: it builds the index, vertex and texture-coordinate buffers,
 * links the program, registers a texture with the shared Render, allocates the OpenCV Mats and
 * creates a MotionDetect from stored preferences. openCVManipulation turns a frame into a
 * foreground mask, tracks consecutive frames with motion and returns the mask as a bitmap.
 * drawBitmap uploads a bitmap through Render into texture texturID and draws it, and
 * getMovingDetect reports the latest openCVManipulation result.
 */
package com.main.opencv;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.main.gl.Render;
import com.main.libGl.GlUtil;
import com.main.libGl.ShaderUtils;
import com.main.utils.Pref;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class TextureBitmap {

    private Context mContext;
    private Render mRender;
    private Mat matBitmap;
    private Mat matGray;
    private Mat matResult;
    private Bitmap bitmapAfterOpenCV;
    private int counterDetect;

    private FloatBuffer textureBuffer;
    // Handles to the GL program and various components of it
    private int mBitmapShaderProgram;
    private int positionHandle;
    private int textureCoordinateHandle;
    private ShortBuffer drawListBuffer;
    private FloatBuffer vertexBuffer;
    private String vertexShaderCode;
    private String fragmentShaderCode;
    private MotionDetect motionDetect;
    private int mViewportWidth;
    private int mViewportHeight;
    /**
     * Two triangles, 0-1-2 and 1-3-2, cover the quad using the corner numbering in the sketch
     * below.
     */
    private static short drawOrder[] = {0, 1, 2, 1, 3, 2}; // order to draw vertices
    // square coordinates
    private static float squareSize = 1f;
    //  0------1
    //  |      |
    //  |      |
    //  2------3
    private static float squareCoords[] = {squareSize-0.25f, squareSize, squareSize, squareSize,
            squareSize-0.25f, squareSize - 0.25f, squareSize, squareSize-0.25f};
    private final float[] mtrxProjection = new float[16];
    private final float[] mtrxView = new float[16];
    private float[] mtrxProjectionAndView = new float[16];
    float mScreenWidth = 960.0f;
    float mScreenHeight = 540.0f;
    /**
     * Each pair matches the squareCoords corner at the same index: corners 0 and 1 take v = 1,
     * corners 2 and 3 take v = 0.
     */
    private float textureCoords[] = {
            0f, 1f,
            1f, 1f,
            0f, 0f,
            1f, 0f};
    /**
     * Serves both as the texture id given to Render.updateTexture and as the unit value written to
     * the sb_texture sampler.
     */
    private int texturID = 2;

    private boolean movingDetect = false;
    /**
     * A run of motion frames must exceed this count before motion is reported; initGL replaces the
     * default with the stored preference.
     */
    int durationDetect = 2;
    Pref pref;

    /**
     * Stores only the context and sizes; no GL or OpenCV work happens until initGL.
     */
    public TextureBitmap(Context c, int w, int h) {
        super();
        mContext = c;
        mViewportWidth = w;
        mViewportHeight = h;
        pref = new Pref(mContext);
    }

    public void initGL(Render render) {
        mRender = render;
        setupVertexBuffer();
        setupTextures();
        loadShadersFromAssets("drawBitmap.frag.glsl", "drawBitmap.vert.glsl");
        setupShaders();
        // Working bitmaps are an eighth of the main surface per side, e.g. 1920 by 1080 gives 240
        // by 135; frames passed to openCVManipulation must have this size, because matToBitmap
        // requires the mask and bitmapAfterOpenCV to match.
        int w = mRender.widthMainSurface()/8;
        int h = mRender.heightMainSurface()/8;
        Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
        Bitmap bmp = Bitmap.createBitmap(w, h, conf); // this creates a MUTABLE bitmap
        mRender.addTexture(bmp, "bmpCV");

        bitmapAfterOpenCV = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        matBitmap=new Mat();
        matGray=new Mat();
        matResult=new Mat();

        onSurfaceChanged();
        motionDetect = new MotionDetect(pref.getSensitivyti());
        durationDetect = pref.getDurationDetect();
    }

    private void loadShadersFromAssets(String pathToFragment, String pathToVertex) {

        try {
            fragmentShaderCode = ShaderUtils.getStringFromFileInAssets(mContext, pathToFragment);
            vertexShaderCode = ShaderUtils.getStringFromFileInAssets(mContext, pathToVertex);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * GL reads client-side arrays in native byte order, hence direct native-order buffers of 2
     * bytes per short and 4 per float; each position is reset to 0 so GL starts at the first
     * element.
     */
    public void setupVertexBuffer() {
        // initialize byte buffer for the draw list
        ByteBuffer dlb = ByteBuffer.allocateDirect(drawOrder.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(drawOrder);
        ((Buffer) drawListBuffer).position(0);

        // initialize vertex byte buffer for shape coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(squareCoords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(squareCoords);
        ((Buffer) vertexBuffer).position(0);
    }

    public void setupTextures() {
        ByteBuffer texturebb = ByteBuffer.allocateDirect(textureCoords.length * 4);
        texturebb.order(ByteOrder.nativeOrder());
        textureBuffer = texturebb.asFloatBuffer();
        textureBuffer.put(textureCoords);
        ((Buffer) textureBuffer).position(0);
    }

    /**
     * A failed link is only logged, so later draws still use the mBitmapShaderProgram handle; the
     * shader objects are deleted once linked.
     */
    protected void setupShaders() {
        int vertexShaderHandle = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLES20.glShaderSource(vertexShaderHandle, vertexShaderCode);
        GLES20.glCompileShader(vertexShaderHandle);
        GlUtil.checkGlError("Vertex shader compile");

        int fragmentShaderHandle = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLES20.glShaderSource(fragmentShaderHandle, fragmentShaderCode);
        GLES20.glCompileShader(fragmentShaderHandle);
        GlUtil.checkGlError("Pixel shader compile");

        mBitmapShaderProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mBitmapShaderProgram, vertexShaderHandle);
        GLES20.glAttachShader(mBitmapShaderProgram, fragmentShaderHandle);
        GLES20.glLinkProgram(mBitmapShaderProgram);
        GlUtil.checkGlError("Shader program compile");
        GLES20.glDeleteShader(vertexShaderHandle);
        GLES20.glDeleteShader(fragmentShaderHandle);


        int[] status = new int[1];
        GLES20.glGetProgramiv(mBitmapShaderProgram, GLES20.GL_LINK_STATUS, status, 0);
        if (GLES20.GL_TRUE != status[0]) {
            Log.e("TextureBitmap", GLES20.glGetProgramInfoLog(mBitmapShaderProgram));
        }
    }

    /**
     * The texture is updated before the draw so this frame shows the new bitmap; onDrawCleanup
     * then disables the two attribute arrays enabled for this draw.
     */
    public void drawBitmap(Bitmap bitmap) {
        mRender.updateTexture(texturID, bitmap);

         GLES20.glUseProgram(mBitmapShaderProgram);
         setUniformsAndAttribs();

         drawElements();

        onDrawCleanup();
    }

    /**
     * Locations are looked up on every call; the attribute handles are kept in fields so
     * onDrawCleanup disables the same arrays. Each vertex has two tightly packed floats of
     * position and two of texture coordinate.
     */
    private void setUniformsAndAttribs() {
        GLES20.glUseProgram(mBitmapShaderProgram);

        int mPositionHandle = GLES20.glGetAttribLocation(mBitmapShaderProgram, "vbPosition");
        positionHandle = mPositionHandle;

		/* Prepare the background coordinate data */
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mPositionHandle);

		/* Prepare the texturecoordinates */
        int mTexCoordLoc = GLES20.glGetAttribLocation(mBitmapShaderProgram, "ab_texCoord");
        textureCoordinateHandle = mTexCoordLoc;
        GLES20.glVertexAttribPointer(mTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(mTexCoordLoc);

		/* Applying the projection and view transformation */
        int mtrxhandle = GLES20.glGetUniformLocation(mBitmapShaderProgram, "ubMVPMatrix");
        GLES20.glUniformMatrix4fv(mtrxhandle, 1, false, mtrxProjectionAndView, 0);

        int mSamplerLoc = GLES20.glGetUniformLocation(mBitmapShaderProgram, "sb_texture");
        GLES20.glUniform1i(mSamplerLoc, texturID);

    }

    protected void drawElements() {
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
    }

    protected void onDrawCleanup() {
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordinateHandle);
    }

    /**
     * Sets the viewport to the fixed 960 by 540 field sizes and builds an orthographic projection
     * spanning 0..540 on x and 0..960 on y, with the eye at z=1 looking at the origin.
     */
    private void onSurfaceChanged() {

        GLES20.glViewport(0, 0, (int) mScreenWidth, (int) mScreenHeight);

        for (int i = 0; i < 16; i++) {
            mtrxProjection[i] = 0.0f;
            mtrxView[i] = 0.0f;
            mtrxProjectionAndView[i] = 0.0f;
        }

        Matrix.orthoM(mtrxProjection, 0, 0, mScreenHeight, 0f, mScreenWidth, 0, 50);
        Matrix.setLookAtM(mtrxView, 0, 0.0f, 0, 1.0f, 0.0f, 0.0f, 0.0f, 0f, 1.0f, 0.0f);
        Matrix.multiplyMM(mtrxProjectionAndView, 0, mtrxProjection, 0, mtrxView, 0);

    }

    public Bitmap openCVManipulation(Bitmap bitmap) {
        Utils.bitmapToMat(bitmap, matBitmap);
        Imgproc.cvtColor(matBitmap, matBitmap, Imgproc.COLOR_BGRA2GRAY, 4);

        // From here matBitmap is the same Mat object that MotionDetect returns and keeps reusing.
        matBitmap = motionDetect.getForegroundMask(matBitmap);

        int countNonZeroPixels = Core.countNonZero(matBitmap);

        // More than one foreground pixel makes a motion frame and extends the run, and any quieter
        // frame resets it. With durationDetect 2 the third motion frame in a row sets movingDetect
        // and restarts the run, and the next call clears the flag, so it is true for one call per
        // run.
        if(countNonZeroPixels > 1) {
        Log.i("матрица",""+countNonZeroPixels);
            counterDetect++;
        } else {
            counterDetect=0;
        }

        if(counterDetect > durationDetect) {
            counterDetect = 0;
            movingDetect = true;
        } else {
            movingDetect = false;
        }

        // The same bitmapAfterOpenCV object is returned on every call, overwritten with the new
        // mask.
        Utils.matToBitmap(matBitmap,bitmapAfterOpenCV);

        return bitmapAfterOpenCV;
    }

    public boolean getMovingDetect() {
        return movingDetect;
    }


    /**
     * Uses a fixed threshold of 120 instead of the stored sensitivity, dropping the learned
     * background, and gives matBitmap a fresh Mat.
     */
    public void newMotionDetect() {
        motionDetect = new MotionDetect(120);
        matBitmap = new Mat();
    }
}
