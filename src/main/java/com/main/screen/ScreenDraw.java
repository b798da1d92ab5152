/*
 * Draws a textured quad in one corner of the GL view, showing either frames that a producer writes
 * into a SurfaceTexture or a bitmap handed to Render. The constructor reads quad size, alpha and
 * orientation from Pref and sets texture coordinates. initGL must then run on the thread that
 * holds the GL context; it builds the index, vertex and texture-coordinate buffers, the
 * SurfaceTexture on Render's external texture, and the shader program. Each draw call binds the
 * program, uploads uniforms and attributes, draws six indices and disables the arrays it enabled;
 * drawBitmap() first takes the newest frame, and deinitGL frees the program and the
 * SurfaceTexture.
 */
package com.main.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.main.gl.Render;
import com.main.libGl.GlUtil;
import com.main.libGl.ShaderUtils;
import com.main.utils.Pref;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class ScreenDraw {

    private String fragmentShaderCode;
    private String vertexShaderCode;
    private static float squareSize = 1.0f;
    private static float squareSize2 = 0.5f;
    /**
     * Four x,y corners in clip space, in the order top-left, top-right, bottom-left, bottom-right,
     * spanning x from squareSize2 to 1 and y from -1 to -squareSize2, which is the lower-right
     * corner of the view; the array is static, so all instances share the corners the latest
     * constructor wrote.
     */
    private static float squareCoords[] = { squareSize2, -squareSize2,
            squareSize, -squareSize2,
            squareSize2,  -squareSize,
            squareSize, -squareSize };
    private FloatBuffer vertexBuffer;
    /**
     * Two triangles, 0-1-2 and 1-3-2, cover the quad when read against the corner order of
     * squareCoords.
     */
    private static short drawOrder[] = { 0, 1, 2, 1, 3, 2}; // order to draw vertices
    private ShortBuffer drawListBuffer;
    private FloatBuffer textureBuffer; // buffer holding the texture coordinates
    private int mViewportWidth;
    private int mViewportHeight;
    private int mBitmapShaderProgram;
    private int positionHandle;
    private int textureCoordinateHandle;
    private Render mRender;
    private SurfaceTexture screenTexture;
    int uMVPMatrixHandle;
    private Context mContext;
    /**
     * Read from Pref in the constructor and used by setupTextures to pick the coordinate set, so
     * it is fixed before initGL runs.
     */
    private boolean portreit=false;

    public ScreenDraw(Context context, int width, int height){
        mContext = context;
        // Field initializers, including the 960x540 defaults and prozrachnost=1.0f, run before
        // this body, so the halved sizes and the Pref alpha replace them; for example 1920x1080
        // becomes 960x540.
        mScreenWidth = width/2;
        mScreenHeight = height/2;
        calculateTextureCoordsRotate(mScreenWidth, mScreenHeight);
        Pref pref = new Pref(context);
            prozrachnost = pref.getProzrachnostScreen();
        squareSize2=pref.getSizeScreenShow();
        // Only the inner edges move: the x of top-left and bottom-left and the y of top-left and
        // top-right, so a Pref size of 0.5 gives a quad over x 0.5..1 and y -1..-0.5 while the
        // outer edges stay on the view border.
        squareCoords[0] = squareSize2;
        squareCoords[1] = -squareSize2;
        squareCoords[3] = -squareSize2;
        squareCoords[4] = squareSize2;
        Log.i("squareSize2",""+squareSize2);
        portreit=pref.getPortretOrientation();
    }

    /**
     * Order matters: setupScreenTexture needs mRender, and setupShaders compiles the sources that
     * loadShadersFromAssets has just read.
     */
    public void initGL(Render render){
        mRender = render;
        setupVertexBuffer();
        setupTextures();
        setupScreenTexture();
        loadShadersFromAssets("screendraw.frag.glsl", "screendraw.vert.glsl");
        setupShaders();
    }

    protected void setupScreenTexture(){
        Log.i("setup","setupScreenTexture");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mRender.getmNumTextureScreen());
        GlUtil.checkGlError("Texture bind");
        // mRender.getmNumTextureScreen возвращает Texture который можно использовать в Surface для получения картинки
        screenTexture = new SurfaceTexture(mRender.getmNumTextureScreen());
        // Frames a producer queues default to the halved width and height set in the constructor.
        screenTexture.setDefaultBufferSize(mScreenWidth, mScreenHeight);
    }

    private void loadShadersFromAssets(String pathToFragment, String pathToVertex) {
        try {
            fragmentShaderCode = ShaderUtils.getStringFromFileInAssets(mContext, pathToFragment);
            vertexShaderCode = ShaderUtils.getStringFromFileInAssets(mContext, pathToVertex);
        } catch (IOException ioe) {
            // A missing or unreadable shader asset aborts initGL with an unchecked exception
            // instead of going on to compile null sources.
            throw new RuntimeException(ioe);
        }
    }

    public void setupVertexBuffer() {
        // Draw list buffer
        ByteBuffer dlb = ByteBuffer.allocateDirect(drawOrder.length * 2);
        // GLES reads vertex and index data from direct, native-order buffers; the 6 shorts take 12
        // bytes.
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(drawOrder);
        // Rewinding to 0 makes GL read from the first element rather than from the end of the data
        // just put; the same applies to vertexBuffer below.
        drawListBuffer.position(0);

        // Initialize the vertex holder
        ByteBuffer bb = ByteBuffer.allocateDirect(squareCoords.length * 4);
        bb.order(ByteOrder.nativeOrder());

        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(squareCoords);
        vertexBuffer.position(0);
    }

    /**
     * One s,t pair per squareCoords corner; this landscape set maps top-left to (1,1), top-right
     * to (1,0), bottom-left to (0,1) and bottom-right to (0,0), so s and t change roles compared
     * with textureCoordsPortrait and the picture turns a quarter turn.
     */
    private float textureCoords[] = { 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f };
    /**
     * Full range in s and a band in t centred on 0.5; the constructor replaces the t values
     * through calculateTextureCoordsRotate.
     */
    private float[] textureCoordsRotate ={0.0f, 0.6582f,
                                                1.0f, 0.6582f,
                                                0.0f, 0.3418f,
                                                1.0f, 0.3418f};
    private float[] textureCoordsPortrait = { 0.0f, 1.0f,
                                              1.0f, 1.0f,
                                              0.0f, 0.0f,
                                              1.0f, 0.0f  };
    int mScreenWidth=960;
    int mScreenHeight=540;
    /**
     * Texture unit number; it matches GL_TEXTURE3, where the screen texture is bound, and is the
     * value given to the s_textures sampler.
     */
    private int texturID=3;

    public void setupTextures() {
        // Every coordinate set holds 8 floats, so an allocation sized from textureCoords fits any
        // of them.
        ByteBuffer texturebb = ByteBuffer.allocateDirect(textureCoords.length * 4);
        texturebb.order(ByteOrder.nativeOrder());

        if (portreit){
            textureBuffer = texturebb.asFloatBuffer();
            textureBuffer.put(textureCoordsPortrait);
            textureBuffer.position(0);
        }else {
            textureBuffer = texturebb.asFloatBuffer();
            textureBuffer.put(textureCoords);
            textureBuffer.position(0);
        }
    }
    /**
     * Replaces textureBuffer with the band from calculateTextureCoordsRotate; the next draw uses
     * it because setUniformsAndAttribs passes the buffer on every call.
     */
    public void setupTexturesRotate() {
        ByteBuffer texturebb = ByteBuffer.allocateDirect(textureCoords.length * 4);
        texturebb.order(ByteOrder.nativeOrder());

        textureBuffer = texturebb.asFloatBuffer();
        textureBuffer.put(textureCoordsRotate);
        textureBuffer.position(0);
    }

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
        // Deleting attached shaders only flags them, and the linked program keeps working.
        GLES20.glDeleteShader(vertexShaderHandle);
        GLES20.glDeleteShader(fragmentShaderHandle);

        int[] status = new int[1];
        GLES20.glGetProgramiv(mBitmapShaderProgram, GLES20.GL_LINK_STATUS, status, 0);
        // A failed link is only logged with the info log; initGL returns without an exception.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e("ScreenDraw", GLES20.glGetProgramInfoLog(mBitmapShaderProgram));
        }
    }

    public void drawBitmap(Bitmap bitmap) {
        // Hands the bitmap to Render for unit texturID, then draws like drawBitmap() but without
        // taking a new SurfaceTexture frame.
        mRender.updateTexture(texturID, bitmap);
        GLES20.glUseProgram(mBitmapShaderProgram);
        setUniformsAndAttribs();
        drawElements();
        onDrawCleanup();
    }

    public void drawBitmap() {
        GLES20.glUseProgram(mBitmapShaderProgram);
        // updateTexImage has to run on the thread with the GL context; it takes the latest queued
        // frame, and the matching transform then overwrites mtrxProjectionAndView.
        updatePreviewTexture();
        setUniformsAndAttribs();
        drawElements();
        onDrawCleanup();
    }

    /**
     * Rebuilt on each draw in setUniformsAndAttribs and sent as matRotates.
     */
    float[] mvpMatrix = new float[16];
    protected void updatePreviewTexture() {
        screenTexture.updateTexImage();
        screenTexture.getTransformMatrix(mtrxProjectionAndView);
    }

    private float prozrachnost=1.0f;

    private void setUniformsAndAttribs() {
        GLES20.glUseProgram(mBitmapShaderProgram);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // Locations are looked up by name on every draw; a uniform name missing from the shader
        // gives -1, and GL ignores uniform calls on -1.
        int mSamplerLoc = GLES20.glGetUniformLocation(mBitmapShaderProgram,"s_textures");
        int mtrxhandle = GLES20.glGetUniformLocation(mBitmapShaderProgram, "uMVPMatrixs");
        int mTexCoordLoc = GLES20.glGetAttribLocation(mBitmapShaderProgram,"a_texCoords" );
        int mPositionHandle = GLES20.glGetAttribLocation(mBitmapShaderProgram,"vPositions");
        // Kept in fields so that onDrawCleanup disables the same attribute arrays enabled here.
        positionHandle = mPositionHandle;
        textureCoordinateHandle = mTexCoordLoc;
        int offsetRLoc = GLES20.glGetUniformLocation(mBitmapShaderProgram, "prozrachnost");

        uMVPMatrixHandle = GLES20.glGetUniformLocation(mBitmapShaderProgram, "matRotates");

        GlUtil.checkLocation(uMVPMatrixHandle, "matRotates");

        // The Pref alpha goes to the shader as prozrachnost.
        GLES20.glUniform1f(offsetRLoc, prozrachnost);
        // Prepare the vertex coordinates
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT,
                false, 0, vertexBuffer);
        // Size 2 with stride 0 tells GL the vertices are tightly packed x,y float pairs.
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);

        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mRender.getmNumTextureScreen());// Texture который можно использовать в Surface для получения картинки

        // A sampler takes a unit number rather than a texture name, so 3 points it at GL_TEXTURE3,
        // which was bound just above.
        GLES20.glUniform1i(mSamplerLoc, texturID);
        GLES20.glEnableVertexAttribArray(mTexCoordLoc);
        GLES20.glVertexAttribPointer(mTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);

        // Sends, as uMVPMatrixs, the SurfaceTexture transform that updatePreviewTexture stored.
        GLES20.glUniformMatrix4fv(mtrxhandle, 1, false, mtrxProjectionAndView, 0);

        Matrix.setIdentityM(mvpMatrix, 0);
        // Each branch rotates by 0 degrees about z, so matRotates gets the identity matrix
        // whatever portreit and listenerScreen hold.
        if (portreit) {
            Matrix.rotateM(mvpMatrix, 0, 0, 0, 0, 1.0f);
        } else {
            if (listenerScreen) {
                Matrix.rotateM(mvpMatrix, 0, 0.0f, 0, 0, 1.0f);
            } else {
                Matrix.rotateM(mvpMatrix, 0, 0.0f, 0, 0, 1.0f);
            }
        }

        GLES20.glUniformMatrix4fv(uMVPMatrixHandle, 1, false, mvpMatrix, 0);
    }

    protected void drawElements() {
        // Six unsigned-short indices from drawListBuffer give the two triangles.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length, GLES20.GL_UNSIGNED_SHORT,
                drawListBuffer);
    }

    /**
     * Attribute arrays stay enabled in GL state until disabled, so later draws with other programs
     * would still see them on.
     */
    protected void onDrawCleanup() {
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordinateHandle);
    }

    private final float[] mtrxProjection = new float[16];
    private final float[] mtrxView = new float[16];
    private float[] mtrxProjectionAndView = new float[16];

    private void onSurfaceChanged() {
        GLES20.glViewport(0, 0, mScreenWidth, mScreenHeight);

        //Initialize the projection matrix
        for (int i = 0; i < 16; i++) {
            mtrxProjection[i] = 0.0f;
            mtrxView[i] = 0.0f;
            mtrxProjectionAndView[i] = 0.0f;
        }

        Matrix.orthoM(mtrxProjection, 0, 0, mScreenHeight, 0.0f, mScreenWidth, 0, 50);

        //Initialize the camera view
        Matrix.setLookAtM(mtrxView, 0, 0, 0, 1.0f, 0.0f, 0f, 0.0f, 0f, 1.0f, 0.0f);

        //Create one Projection And View Matrix
        Matrix.multiplyMM(mtrxProjectionAndView, 0, mtrxProjection, 0, mtrxView, 0);
    }

    public SurfaceTexture getScreenTexture() {
        return screenTexture;
    }

    private boolean listenerScreen = true;

    /**
     * Only read in setUniformsAndAttribs, where both of its branches apply the same 0-degree
     * rotation.
     */
    public void setListenerScreen(boolean listenerScreen) {
        this.listenerScreen = listenerScreen;
    }


    // Расчет координат текстуры
    public void calculateTextureCoordsRotate(float camera_width, float camera_height){

        // Worked with 540 and 960: textureWidth 303.75, tekKoord 0.3164, start 0.3418 and end
        // 0.6582, which are the default values, giving a band of width (w/h) squared centred on
        // 0.5; a zero height gives infinite or NaN coordinates rather than an exception.
        float textureWidth = (camera_width / camera_height)*camera_width;

        float tekKoord                  = (1/camera_height)*textureWidth;
        // текстура с полями с боков
        float nachSmesheniaTekstur      = (1-tekKoord) / 2;
        // текстура с полями с боков
        float konSmeshTekstur           = nachSmesheniaTekstur + tekKoord;

        // Top corners get the end of the band and bottom corners its start; s values are left as
        // they are.
        textureCoordsRotate[1]=konSmeshTekstur;
        textureCoordsRotate[3]=konSmeshTekstur;
        textureCoordsRotate[5]=nachSmesheniaTekstur;
        textureCoordsRotate[7]=nachSmesheniaTekstur;

    }

    public void deinitGL(){
    	// screenTexture stays null until initGL has run, so initGL must come first, on the same GL
    	// thread.
    	GLES20.glDeleteProgram(mBitmapShaderProgram);
    	screenTexture.release();
	}
}
