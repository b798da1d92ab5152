/*
 * Draws a text overlay on top of the camera frame that the base Render draws. The overlay has a
 * GPS line with satellite count, latitude, longitude and accuracy, a bottom line with time, date
 * and speed, a toggling trial banner and a fixed label. onSetupComplete loads and links the text
 * program, sizes the screen and builds the text objects, then sets up the projection. On each
 * drawElements pass the strings are rebuilt from Glonass and the clock, then drawn by TextManager2
 * with the projection matrix and text program. A stored preference picks Russian or English
 * labels.
 */
package com.main.gl;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.WindowManager;

import com.main.libGl.ShaderUtils;
import com.main.registrator2.Glonass;
import com.main.registrator2.ServiceReg;
import com.main.text.TextManager2;
import com.main.text.TextObject;
import com.main.utils.Pref;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Render2 extends Render {

	private int mTextShaderProgram;

	private final float[] mtrxProjection = new float[16];
	private final float[] mtrxView = new float[16];
	private float[] mtrxProjectionAndView = new float[16];

	private final Glonass glonass;
	public FloatBuffer vertexBuffer;
	public FloatBuffer uvBuffer;
	public ShortBuffer drawListBuffer;

	public static float vertices[];

	public static float uvs[];

	public static short[] indices;

	float x1;
	float y1;

	float mScreenWidth = 1920.0f;
	float mScreenHeight = 1080.0f;
	float ssu = 1;
	float ssx = 1;
	float ssy = 1;
	float swp = 320;// screen width in pakets
	float shp = 480;// screen height in pakets


	private TextObject txt;
	private TextObject txt2;
	private TextObject txt3;
	private TextObject txt4;
	private TextManager2 tm;
	private float heightText;

	private long mLastTime;
	private String vertexTextShaderCode;
	private String fragmentTextShaderCode;
	private  String testVersion1 = " this Trial version";
	private  String testVersion1RU = " ПРОБНАЯ ВЕРСИЯ";
	private  boolean showGps = true;
	private  boolean  lang = false;
	Pref pref;

	private final SimpleDateFormat formatDate;

	public Render2(ServiceReg reg,  SurfaceTexture surfTex, Camera camera, int width, int height, Glonass glonass) {
		super(reg, reg.getApplicationContext(), surfTex, camera, width, height, "camdraw.frag.glsl", "camdraw.vert.glsl");
		this.glonass = glonass;
		 formatDate = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy");
		pref =  new Pref(reg.getApplicationContext());
	}

	/**
	 * Order matters: the text shaders load before setupTextShaders compiles them. onSurfaceCreated
	 * builds the text objects before onSurfaceChanged sets up the matrix.
	 */
	@Override
	protected void onSetupComplete() {
		super.onSetupComplete();
		
		loadTextShadersFromAssets("textdraw.frag.glsl",
				"textdraw.vert.glsl");
		
		setupTextShaders();
		onSurfaceCreated();
		onSurfaceChanged();
	}

	private void loadTextShadersFromAssets(String pathToFragment,
			String pathToVertex) {
		try {
			fragmentTextShaderCode = ShaderUtils.getStringFromFileInAssets(mContext, pathToFragment);
			vertexTextShaderCode = ShaderUtils.getStringFromFileInAssets(mContext, pathToVertex);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The shader objects are deleted once linked, since the program keeps what it needs; a failed
	 * link is only logged, so later draws still use the mTextShaderProgram handle.
	 */
	protected void setupTextShaders() {
		int vertexShaderHandle = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
		GLES20.glShaderSource(vertexShaderHandle, vertexTextShaderCode);
		GLES20.glCompileShader(vertexShaderHandle);
		checkGlError("Vertex shader compile");

		int fragmentShaderHandle = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
		GLES20.glShaderSource(fragmentShaderHandle, fragmentTextShaderCode);
		GLES20.glCompileShader(fragmentShaderHandle);
		checkGlError("Pixel shader compile");

		mTextShaderProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(mTextShaderProgram, vertexShaderHandle);
		GLES20.glAttachShader(mTextShaderProgram, fragmentShaderHandle);
		GLES20.glLinkProgram(mTextShaderProgram);
		checkGlError("Shader program compile");
		GLES20.glDeleteShader(vertexShaderHandle);
		GLES20.glDeleteShader(fragmentShaderHandle);

		int[] status = new int[1];
		GLES20.glGetProgramiv(mTextShaderProgram, GLES20.GL_LINK_STATUS, status, 0);
		if (GLES20.GL_TRUE != status[0]) {
			Log.e("Render2", GLES20.glGetProgramInfoLog(mTextShaderProgram));

		}
	}

	/**
	 * Runs after the base pass so the text lands on the camera image; the overlay is rebuilt and
	 * drawn whenever the clock has not gone back past mLastTime.
	 */
	@Override
	protected void drawElements() {


		super.drawElements();
		long time = System.currentTimeMillis();
        if(mLastTime <= time) {
		    Date d = new Date();
		    SetupText("" + d.getTime());
		    if (tm != null)
			tm.Draw(mtrxProjectionAndView, mTextShaderProgram);
		mLastTime = time;
        }
	}
	String topString = "";
	String buttomString = "";


	/**
	 * All setText calls come before PrepareDraw so it sees this pass's strings. txt is touched
	 * only when showGps is true, matching setupTextManager, which creates it only then.
	 */
	private void SetupText(String txtst) {

		if (showGps) {
			if(lang) {
				topString = createTopStringRU();
			} else {
				topString = createTopString();
			}
			txt.setText(topString);
		}

		if(lang) {
			buttomString = createButtonStringRU();
		} else {
			buttomString = createButtonString();
		}
		txt2.setText(buttomString);
		// The banner keeps its text while getTumblerBlinkString is true and becomes a single space
		// otherwise, so it toggles with that value between passes.
		if(getTumblerBlinkString()) {
			testVersion1 = " this Trial version";
			testVersion1RU = " ПРОБНАЯ ВЕРСИЯ";
		} else {
			testVersion1RU =  " ";
			testVersion1 = " ";
		}
		if(lang) {
			txt3.setText(testVersion1RU);
		} else {
			txt3.setText(testVersion1);
		}
		tm.PrepareDraw();

	}

	private String createButtonStringRU() {
		String buttomString;
		buttomString = " ";

		Date date = new Date();
		buttomString += formatDate.format(date.getTime());
		if(showGps) {
			buttomString += " V=" + String.format("%.1f", glonass.getSpeed())+"КМ/Ч"; // speed in km/h
		}
		return buttomString;
	}

	private String createButtonString() {
		String buttomString;
		buttomString = " ";

		Date date = new Date();
		buttomString += formatDate.format(date.getTime());
		if(showGps) {
			buttomString += " V=" + String.format("%.1f", glonass.getSpeed())+"km/h"; // speed in km/h
		}
return buttomString;
	}

	/**
	 * The satellite count is padded to eight characters so latitude normally starts at a fixed
	 * column; coordinates carry ten decimals and hdop one, formatted in the default locale.
	 */
	private String createTopStringRU() {
		String topString;
			topString = " ~" + glonass.getCountSatelite();
			topString = addSpace(topString, 8);
			topString += "ШИРОТА:" + String.format("%.10f", glonass.getLatitude()) + " ";
			topString += "ДОЛГОТА:" + String.format("%.10f", glonass.getLongitude()) + " ";
			topString += "ТОЧНОСТЬ:" + String.format("%.1f", glonass.getHdop())+"m";

		return topString;
	}

	private String createTopString() {
		String topString;
		topString = " ~" + glonass.getCountSatelite();
		topString = addSpace(topString, 8);
		topString += "latitude:" + String.format("%.10f", glonass.getLatitude()) + " ";
		topString += "longitude:" + String.format("%.10f", glonass.getLongitude()) + " ";
		topString += "ACCURACY:" + String.format("%.1f", glonass.getHdop())+"m";
		return topString;
	}

	/**
	 * Pads on the right only: " ~7" with lenString 8 gains five spaces, and a longer word comes
	 * back unchanged.
	 */
	private String addSpace(String word, int lenString) {
		while (word.length() < lenString) {
			word += " ";
		}
		return word;
	}

	/**
	 * SetupScaling must run before SetupText because it creates tm and the text objects SetupText
	 * writes to; the language flag is only ever turned on, when the stored frame language equals
	 * 1.
	 */
	private void onSurfaceCreated() {

		SetupScaling();
		SetupImage();
		if(pref.getLangFrame() == 1) {
			lang = true;
		}
		SetupText("hello word");
	}

	/**
	 * The orthographic projection spans 0..mScreenHeight on x and 0..mScreenWidth on y with the
	 * origin bottom-left and the eye at z=1 looking at the origin; the trailing SetupScaling
	 * builds a new TextManager2 and text objects, replacing those from onSurfaceCreated.
	 */
	private void onSurfaceChanged() {
		for (int i = 0; i < 16; i++) {
			mtrxProjection[i] = 0.0f;
			mtrxView[i] = 0.0f;
			mtrxProjectionAndView[i] = 0.0f;
		}
		Matrix.orthoM(mtrxProjection, 0, 0, mScreenHeight, 0f, mScreenWidth, 0, 50);
		Matrix.setLookAtM(mtrxView, 0, 0.0f, 0, 1.0f, 0.0f, 0.0f, 0.0f, 0f, 1.0f, 0.0f);
		Matrix.multiplyMM(mtrxProjectionAndView, 0, mtrxProjection, 0, mtrxView, 0);
		SetupScaling();

	}

	/**
	 * If getRealSize is missing at runtime the NoSuchMethodError is swallowed and the previous
	 * sizes stay. ssu is the smaller ratio against a 1280 by 720 reference: a 1920 by 1080
	 * landscape display without the portrait preference gives ssx = 1080/1280 = 0.84375 and ssy ≈
	 * 2.67, so ssu = 0.84375.
	 */
	private void SetupScaling() {
		Point size = new Point();
		try {
			WindowManager win = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE));
			win.getDefaultDisplay().getRealSize(size);
			boolean portreit = pref.getPortretOrientation();

			if(portreit) {
				mScreenWidth=size.y;
				mScreenHeight=size.x;
			} else {
				mScreenWidth=size.x;
				mScreenHeight=size.y;
			}
		} catch (NoSuchMethodError exc) {
		}
		swp = mScreenWidth;
		shp = mScreenHeight;
		ssx = shp / 1280;
		ssy = swp / 720;

		if (ssx > ssy) {
			ssu = ssy;
		} else {
			ssu = ssx;
		}

		setupTextManager();
	}

	private void setupTextManager() {
		tm = new TextManager2(glonass, mServiceReg);
		tm.setTextureID(1);

		// Half a 64-unit line scaled by ssu, e.g. 64 * 0.84375 / 2 = 27; layout uses it both as
		// line height and as character width.
		heightText = 64 * ssu / 2;

		tm.setMainScale(ssu);
		tm.setSecondScale(ssu * 1.5f);
		
		showGps = pref.getShowGPS();

		if (showGps) {
			
			txt = new TextObject(mContext, topString, 0, mScreenWidth - heightText, ssu);
			tm.addText(txt);
		}

		txt2 = new TextObject(mContext, buttomString, 0, 0, ssu);
		tm.addText(txt2);

		String lableDVR = "DVR Luxe Android";


		// Right-aligns the label from half its length, by integer division, times heightText: 16
		// characters give 8 * 27 = 216, so x = 1080 - 216 = 864.
		int marginText = (int) (( lableDVR.length() / 2) * (heightText));
		txt4 = new TextObject(mContext, lableDVR, mScreenHeight - marginText,
				0, ssu);
		tm.addText(txt4);

		// Centres the double-size banner from the current length of testVersion1, which SetupText
		// may already have blanked to one space: 19 characters give x = 540 - 9 * 27 = 297, and y
		// = 960 - 27 = 933.
		txt3 = new TextObject(mContext, testVersion1, (mScreenHeight / 2f)
				- ((testVersion1.length() / 2) * heightText), mScreenWidth
				/ 2f - heightText, ssu * 2);
		tm.addText(txt3);

	}

	private void SetupImage() {

		int resId = mContext.getResources().getIdentifier(  "drawable/font", null, mContext.getPackageName());
		addTexture(resId,  "font");
	}
}
