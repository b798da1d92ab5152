/*
 * Draws a text overlay with OpenGL ES 2.0 from a font texture: a top line with satellite count,
 * latitude, longitude and accuracy, a bottom line with time and speed, a fixed label, and two
 * scrolling banners. setupShaiderTextManager must be called once on the GL thread. It builds the
 * shader program, sizes everything from the display, creates the TextObject entries and builds the
 * orthographic matrix. After that, each drawText call refreshes the strings and moves the banners.
 * It then rebuilds the shared vertex, color, UV and index arrays for every character and issues a
 * single indexed draw.
 */
package com.main.text;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.WindowManager;

import com.main.gl.Render;
import com.main.libGl.GlUtil;
import com.main.libGl.ShaderUtils;
import com.main.registrator2.Glonass;
import com.main.registrator2.ServiceReg;
import com.main.utils.Pref;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class TextManager2 {


	/**
	 * Scale applied to the glyph being laid out, copied from each TextObject by PrepareDraw before
	 * its characters are converted.
	 */
	private float uniformscale;
	/**
	 * Width of one cell in the font atlas in UV units; each cell is 1/16 of the texture in both
	 * directions.
	 */
	private static final float RI_TEXT_UV_BOX_WIDTH = 1.0f / 16.0f; // texture
																	// unit size
	private static final float RI_TEXT_SPACESIZE = 20f;

	/**
	 * Side length in pixels of every glyph quad before scaling.
	 */
	private static final float RI_TEXT_WIDTH = 32.0f;

	private final float mtrxProjection[] = new float[16];
	private final float mtrxView[] = new float[16];
	/**
	 * Combined projection times view matrix passed as uMVPMatrix; it is rebuilt only in
	 * onSurfaceChanged.
	 */
	private float mtrxProjectionAndView[] = new float[16];

	private int mTextShaderProgram;

	// Testing Display Text
	public Vector<TextObject> txtcollection;
	private TextObject txt;
	private TextObject txt2;
	private TextObject txt3;
	private TextObject txt4;
	private TextObject txt5;

	/**
	 * These arrays are filled by AddCharRenderInformation and reallocated by PrepareDrawInfo each
	 * frame, so their initial sizes only matter before the first PrepareDraw.
	 */
	private float vecs[]; // float array with vertex information
	private float colors[]; // float array with color information
	private float uvs[]; // float array with uv information

	private short indices[]; // index array, defines the order opengl will
								// process the vertexes
	private int index_vecs;
	private int index_colors;
	private int index_uvs;
	private int index_indices;
	/**
	 * Texture unit passed to the s_texture sampler; setupTextManager sets it to 1.
	 */
	private int texturenr;

	private long mLastTime;
	Context context;
	private Render render;

	float x1, y1;

	float mScreenWidth = 1920;
	float mScreenHeight = 1080;
	/**
	 * ssx and ssy are the screen size relative to a 1280 by 720 reference, and ssu is the smaller
	 * of the two, used as the text scale.
	 */
	float ssu = 1.0f, ssx = 1, ssy = 1, swp = 320, shp = 480;
	private float secondScale;
	private float mainScale;
	private String testVersion1 = "this Trial version this Trial version this Trial version this Trial version this Trial version";
	private String testVersion1RU = "ПРОБНАЯ ВЕРСИЯ ПРОБНАЯ ВЕРСИЯ ПРОБНАЯ ВЕРСИЯ ПРОБНАЯ ВЕРСИЯ ПРОБНАЯ ВЕРСИЯ";
	private float heightText;
	private boolean showGps = true;
	private boolean showV = true;
	String topString = "";
	String buttomString = "";
	private FloatBuffer vertexBuffer;// буфер вершин
	private FloatBuffer textureBuffer;
	private FloatBuffer colorBuffer;
	private ShortBuffer drawListBuffer;
	private String fragmentShaderCode;
	private String vertexShaderCode;

	public TextManager2(Glonass glon, ServiceReg servReg) {
		context = servReg.getApplicationContext();
		glonass = glon;
		formatDate = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy");
		pref = new Pref(servReg.getApplicationContext());
		txtcollection = new Vector<TextObject>();
		vecs = new float[30];
		colors = new float[40];
		uvs = new float[20];
		indices = new short[10];
		texturenr = 0;
		// A language preference of 1 selects the Russian strings for every generated line and
		// banner.
		if (pref.getLangFrame() == 1) {
			lang = true;
		}
	}

	private final Glonass glonass;
	private final SimpleDateFormat formatDate;
	Pref pref;

	public void setupShaiderTextManager(Render re) {

		render = re;

		// The shader sources must be loaded before setupShaders compiles them. onSurfaceCreated
		// needs render set because SetupImage registers the font through it. onSurfaceChanged must
		// run last so the projection uses the screen size found by SetupScaling.
		loadShadersFromAssets("textdraw.frag.glsl", "textdraw.vert.glsl");
		setupShaders();

		onSurfaceCreated();
		onSurfaceChanged();

	}

	/**
	 * A missing asset is rethrown as an unchecked exception, so setup stops instead of compiling
	 * empty sources.
	 */
	private void loadShadersFromAssets(String pathToFragment, String pathToVertex) {
		try {
			fragmentShaderCode = ShaderUtils.getStringFromFileInAssets(context, pathToFragment);
			vertexShaderCode = ShaderUtils.getStringFromFileInAssets(context, pathToVertex);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	protected void setupShaders() {
		int indexVertexShader;
		int indexFragmentShader;

		indexVertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
		GLES20.glShaderSource(indexVertexShader, vertexShaderCode);
		GLES20.glCompileShader(indexVertexShader);

		GlUtil.checkGlError("Vertex shader compile");

		indexFragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
		GLES20.glShaderSource(indexFragmentShader, fragmentShaderCode);
		GLES20.glCompileShader(indexFragmentShader);

		GlUtil.checkGlError("Pixel shader compile");
		mTextShaderProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(mTextShaderProgram, indexVertexShader);
		GLES20.glAttachShader(mTextShaderProgram, indexFragmentShader);
		GLES20.glLinkProgram(mTextShaderProgram);
		GlUtil.checkGlError("Shader program compile");
		// The shaders can be flagged for deletion once attached and linked; the program keeps them
		// alive until glDeleteProgram in deinitGL.
		GLES20.glDeleteShader(indexVertexShader);
		GLES20.glDeleteShader(indexFragmentShader);

		int[] status = new int[1];
		GLES20.glGetProgramiv(mTextShaderProgram, GLES20.GL_LINK_STATUS, status, 0);
		// On link failure the info log is reported, and mTextShaderProgram keeps the program id.
		if (status[0] != GLES20.GL_TRUE) {
			Log.e("TextManager2", GLES20.glGetProgramInfoLog(mTextShaderProgram));
		}
	}

	private void onSurfaceCreated() {
		SetupScaling();
		SetupImage();
		if (pref.getLangFrame() == 1) {
			lang = true;
		}
	}

	/**
	 * Rebuilds all strings, advances both banners and then regenerates geometry; it relies on
	 * setupTextManager having created the objects it updates. txt is used only when showGps is
	 * true, which matches the condition under which it was created.
	 */
	private void SetupText(String data) {

		// creating string to seceen of device
		if (showGps) {
			if (lang) {
				topString = createTopStringRU();
			} else {
				topString = createTopString();
			}
			txt.setText(topString);
		}

		if (lang) {
			buttomString = createButtonStringRU();
		} else {
			buttomString = createButtonString();
		}
		txt2.setText(buttomString);

		if (lang) {
			txt3.setText(testVersion1RU);
			if (txt3.getX() > mScreenHeight) {
				// A banner moves 3 units right per frame. Once x passes mScreenHeight, the right
				// edge of the ortho view, it jumps to a negative x proportional to the text length
				// so it scrolls back in from the left.
				txt3.setPosition(-testVersion1RU.length() / 1.68f * heightText, txt3.getY());
			} else {
				txt3.setPosition(txt3.getX() + 3, txt3.getY());
			}
			txt5.setText(testVersion1RU);
			if (txt5.getX() > mScreenHeight) {
				txt5.setPosition(-testVersion1RU.length() / 1.7f * heightText, txt5.getY());
			} else {
				txt5.setPosition(txt5.getX() + 3, txt5.getY());
			}
		}

		else {
			txt3.setText(testVersion1);
			if (txt3.getX() > mScreenHeight) {
				txt3.setPosition(-testVersion1.length() / 2.08f * heightText, txt3.getY());
			} else {
				txt3.setPosition(txt3.getX() + 3, txt3.getY());
			}

			txt5.setText(testVersion1);
			if (txt5.getX() > mScreenHeight) {
				txt5.setPosition(-testVersion1.length() / 2.08f * heightText, txt5.getY());
			} else {
				txt5.setPosition(txt5.getX() + 3, txt5.getY());
			}
		}
		PrepareDraw();
	}

	private String createButtonStringRU() {
		String buttomString = " ";
		Date date = new Date();
		buttomString = buttomString + formatDate.format(date.getTime());
		// Speed is formatted with one decimal using the default locale.
		if (showV)
			buttomString = buttomString + " " + "V=" + String.format("%.1f", (glonass.getSpeed())) + "КМ/Ч";

		return buttomString;
	}

	private String createButtonString() {
		String buttomString = " ";
		Date date = new Date();
		buttomString = buttomString + formatDate.format(date.getTime());
		if (showV)
			buttomString = buttomString + " " + "V=" + String.format("%.1f", (glonass.getSpeed())) + "km/h";

		return buttomString;
	}

	private boolean lang = false;

	private String createTopStringRU() {
		String topString = " ";
		topString = topString + "~" + glonass.getCountSatelite();
		// Pads the satellite part to a fixed width so the coordinate fields do not shift as the
		// count changes length. For example, " ~12" (4 chars) becomes 8 chars in the English
		// version and 7 in this one.
		topString = addSpace(topString, 7);
		topString = topString + "ШИРОТА:" + String.format("%.8f", glonass.getLatitude()) + " ";
		topString = topString + ("ДОЛГОТА:" + String.format("%.8f", glonass.getLongitude())) + " ";
		topString = topString + ("ТОЧНОСТЬ:" + String.format("%.0f", glonass.getHdop())) + "m";
		return topString;
	}

	private String createTopString() {
		String topString = " ";
		topString = topString + "~" + glonass.getCountSatelite();
		topString = addSpace(topString, 8);
		topString = topString + "latitude:" + String.format("%.8f", glonass.getLatitude()) + " ";
		topString = topString + ("longitude:" + String.format("%.8f", glonass.getLongitude())) + " ";
		topString = topString + ("ACCURACY:" + String.format("%.0f", glonass.getHdop())) + "m";
		return topString;
	}

	private String addSpace(String topString, int size) {

		// Appends spaces until the length reaches size; a string already that long is returned
		// unchanged.
		while (!(topString.length() >= size)) {
			topString = topString + " ";
		}
		return topString;
	}

	private void onSurfaceChanged() {

		for (int i = 0; i < 16; i++) {
			mtrxProjection[i] = 0.0f;
			mtrxView[i] = 0.0f;
			mtrxProjectionAndView[i] = 0.0f;
		}

		// The x axis spans 0 to mScreenHeight and the y axis spans 0 to mScreenWidth, with origin
		// at the bottom left. Text positions throughout the class use these axes.
		Matrix.orthoM(mtrxProjection, 0, 0f, mScreenHeight, 0.0f, mScreenWidth, 0, 50);

		// Set the camera position (View matrix)
		Matrix.setLookAtM(mtrxView, 0, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);

		Matrix.multiplyMM(mtrxProjectionAndView, 0, mtrxProjection, 0, mtrxView, 0);

	}

	private void SetupScaling() {
		Point size = new Point();
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// In portrait the two dimensions are swapped so mScreenHeight is always the horizontal
			// extent used by the projection. If getRealSize is unavailable, the defaults of 1920
			// and 1080 remain.
			wm.getDefaultDisplay().getRealSize(size);
			boolean portreit = pref.getPortretOrientation();
			if (portreit) {
				mScreenWidth = size.y;
				mScreenHeight = size.x;
			} else {
				mScreenWidth = size.x;
				mScreenHeight = size.y;
			}
		} catch (NoSuchMethodError ex) {

		}
		swp = mScreenWidth;
		shp = mScreenHeight;
		// Landscape 1920x1080 example: shp=1080 gives ssx=0.84375, swp=1920 gives ssy=2.667, so
		// ssu=0.84375.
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
		setTextureID(1);

		// Half of a 64-pixel line at the current scale; with ssu=0.84375 this is 27. It is used as
		// line height and as the basis for horizontal spacing.
		heightText = (64.0f * ssu / 2);

		setMainScale(ssu);
		setSecondScale(1.5f * ssu);
		showGps = pref.getShowGPS();
		showV = pref.getShowV();
		if (showGps) {
			// The top line sits one text height below the top edge, and the bottom line sits at
			// y=0.
			txt = new TextObject(context, topString, 0, mScreenWidth - heightText, ssu);
			addText(txt);
		}

		txt2 = new TextObject(context, buttomString, 0, 0, ssu);
		addText(txt2);

		String lableDVR = "DVR Luxe Android";

		// Integer division gives 16/2=8 characters, so with heightText=27 the margin is 216 and
		// the label starts at 1080-216=864.
		int marginText = (int) (((lableDVR.length() / 2) * heightText));

		txt4 = new TextObject(context, lableDVR, mScreenHeight - marginText, mScreenWidth - heightText, ssu);
		addText(txt4);
		if (lang) {
			// The two banners start one and two text lengths off the left edge at the same height,
			// so they follow each other across the screen.
			txt3 = new TextObject(context, testVersion1RU,
					-testVersion1RU.length() / 1.75f * heightText, 4 * heightText, ssu);
			addText(txt3);
			txt5 = new TextObject(context, testVersion1RU,
					testVersion1RU.length() * -2 / 1.75f * heightText, 4 * heightText, ssu);
			addText(txt5);
		} else {
			txt3 = new TextObject(context, testVersion1, -testVersion1.length() / (float) 2.2 * heightText,
					4 * heightText, ssu);
			addText(txt3);
			txt5 = new TextObject(context, testVersion1, testVersion1.length() * -2 / (float) 2.2 * heightText,
					4 * heightText, ssu);
			addText(txt5);
		}
	}

	private void SetupImage() {
		// The font bitmap is found by resource name and handed to Render, which owns the texture.
		int id = context.getResources().getIdentifier("drawable/font", null, context.getPackageName());

		render.addTexture(id, "font");

	}

	public void addText(TextObject value) {
		txtcollection.add(value);
	}

	public void setTextureID(int value) {
		texturenr = value;
	}

	/**
	 * Appends one glyph's data at the running cursors. index_offset is the number of vertices
	 * already stored, which turns the glyph's local indices into global ones. For example, after
	 * two glyphs index_vecs is 24, the offset is 8 and the indices become 8,9,10,8,10,11. The
	 * arrays must have been sized by PrepareDrawInfo or writes go past their end.
	 */
	public void AddCharRenderInformation(float[] vec, float[] cs, float[] uv, short[] indi) {

		short index_offset;

		index_offset = (short) (index_vecs / 3);

		for (int i = 0; i < vec.length; i++) {
			vecs[index_vecs] = vec[i];
			++index_vecs;
		}
		for (int i = 0; i < cs.length; i++) {
			colors[index_colors] = cs[i];
			++index_colors;
		}
		for (int i = 0; i < uv.length; i++) {
			uvs[index_uvs] = uv[i];
			++index_uvs;
		}

		for (int i = 0; i < indi.length; i++) {
			indices[index_indices] = (short) (indi[i] + index_offset);
			++index_indices;
		}

	}

	/**
	 * Resets the write cursors and sizes the arrays for the worst case of every character being
	 * drawable: 4 vertices of 3 floats, 4 RGBA colors, 4 UV pairs and 6 indices per character.
	 * Characters that map to no glyph leave their slots at zero.
	 */
	public void PrepareDrawInfo() {

		index_vecs = 0;
		index_indices = 0;
		index_uvs = 0;
		index_colors = 0;

		int charcount = 0;

		for (TextObject curvec : txtcollection) {
			if (curvec != null) {
				if (curvec.text != null) {
					charcount += curvec.text.length();
				}
			}
		}

		vecs = null;
		colors = null;
		uvs = null;
		indices = null;

		vecs = new float[charcount * 12];
		colors = new float[charcount * 16];
		uvs = new float[charcount * 8];
		indices = new short[charcount * 6];

	}

	/**
	 * Must run before Draw each time any text changes, because Draw uploads whatever the arrays
	 * hold.
	 */
	public void PrepareDraw() {
		PrepareDrawInfo();

		int i = 0;
		for (TextObject curvec : txtcollection) {
			if (curvec != null) {
				if (curvec.text != null) {
					setUniformscale(curvec.getScale());
					convertTextToTriangleInfo(curvec);
				}
			}
			++i;
		}
	}

	public void drawText() {

		// Drawing is skipped while the stored time is later than the current clock.
		long now = System.currentTimeMillis();
		if (mLastTime > now)
			return;
		Date date = new Date();

		SetupText("" + date.getTime());

		Draw(mtrxProjectionAndView, mTextShaderProgram);
		mLastTime = now;
	}

	public void Draw(float[] m, int idProg) {

		GLES20.glUseProgram(idProg);

		// GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends colors that are treated as already multiplied
		// by alpha.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		// Enable alpha blending
		GLES20.glEnable(GLES20.GL_BLEND);

		// New direct buffers in native byte order are built from the arrays on every call, since
		// their sizes change with the text.
		ByteBuffer bb = ByteBuffer.allocateDirect(vecs.length * 4);
		bb.order(ByteOrder.nativeOrder());
		vertexBuffer = bb.asFloatBuffer();
		vertexBuffer.put(vecs);
		vertexBuffer.position(0);

		ByteBuffer bb3 = ByteBuffer.allocateDirect(colors.length * 4);
		bb3.order(ByteOrder.nativeOrder());
		colorBuffer = bb3.asFloatBuffer();
		colorBuffer.put(colors);
		colorBuffer.position(0);

		ByteBuffer bb2 = ByteBuffer.allocateDirect(uvs.length * 4);
		bb2.order(ByteOrder.nativeOrder());
		textureBuffer = bb2.asFloatBuffer();
		textureBuffer.put(uvs);
		textureBuffer.position(0);

		ByteBuffer dlb = ByteBuffer.allocateDirect(indices.length * 2);
		dlb.order(ByteOrder.nativeOrder());
		drawListBuffer = dlb.asShortBuffer();
		drawListBuffer.put(indices);
		drawListBuffer.position(0);

		// поднимаем признак использования вершин
		// передаем вершины

		int mPositionHandle = GLES20.glGetAttribLocation(idProg, "vPosition");
		// Each attribute location is looked up by name from the program; the names must match
		// those declared in the shader sources.
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);

		int mTexCoordLoc = GLES20.glGetAttribLocation(idProg, "a_texCoord");
		GLES20.glVertexAttribPointer(mTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);

		GLES20.glEnableVertexAttribArray(mPositionHandle);
		GLES20.glEnableVertexAttribArray(mTexCoordLoc);

		int mColorHandle = GLES20.glGetAttribLocation(idProg, "a_Color");
		GLES20.glEnableVertexAttribArray(mColorHandle);
		GLES20.glVertexAttribPointer(mColorHandle, 4, GLES20.GL_FLOAT, false, 0, colorBuffer);

		// get handle to shape's transformation matrix
		int mtrxhandle = GLES20.glGetUniformLocation(idProg, "uMVPMatrix");
		// Apply the projection and view transformation
		GLES20.glUniformMatrix4fv(mtrxhandle, 1, false, m, 0);

		int mSamplerLoc = GLES20.glGetUniformLocation(idProg, "s_texture");

		// Set the sampler texture unit to our fonttexture = 1
		GLES20.glUniform1i(mSamplerLoc, texturenr);

		// The count covers the whole index array, including any zero-filled tail left by
		// characters that produced no glyph.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);

		// disable vertex arrays
		GLES20.glDisableVertexAttribArray(mPositionHandle);
		GLES20.glDisableVertexAttribArray(mTexCoordLoc);
		GLES20.glDisableVertexAttribArray(mColorHandle);

	}

	/**
	 * Maps a character code to an atlas cell. ASCII letters of either case share cells 0 to 25 and
	 * digits take 26 to 35; a fixed set of punctuation and the tilde take single cells. Uppercase
	 * Cyrillic starts at 56, and codes from cell 62 up are shifted by one. Anything else returns
	 * -1.
	 */
	private int convertCharToIndex(int c_val) {
		int indx = -1;

		if (c_val > 64 && c_val < 91) {
			indx = c_val - 65;
		} else if (c_val > 96 && c_val < 123) {
			indx = c_val - 97;
		} else if (c_val > 47 && c_val < 58) {
			indx = 26 + (c_val - 48);
		} else if (c_val == 43) {
			indx = 38;
		} else if (c_val == 45) {
			indx = 39;
		} else if (c_val == 33) {
			indx = 36;
		} else if (c_val == 63) {
			indx = 37;
		} else if (c_val == 61) {
			indx = 40;
		} else if (c_val == 58) {
			indx = 41;
		} else if (c_val == 46) {
			indx = 42;
		} else if (c_val == 44) {
			indx = 43;
		} else if (c_val == 42) {
			indx = 44;
		} else if (c_val == 36) {
			indx = 45;
		} else if (c_val == 47) {
			indx = 47;
		} else if (c_val == 126) {
			indx = 48;
		} else if (c_val > 1039 && c_val < 1072) {
			// upper-case Cyrillic starts at glyph 56
			indx = 56 + (c_val - 1040);
			if (indx >= 62) {
				indx += 1;
			}

		}

		return indx;
	}

	/**
	 * Per-cell advance widths indexed by the value from convertCharToIndex;
	 * convertTextToTriangleInfo halves them.
	 */
	public static int[] l_size = { 36, 29, 30, 34, 25, 25, 34, 33, 11, 20, 31, 24, 48, 35, 39, 29, 42, 31, 27, 31, 34,
			35, 46, 35, 31, 27, 31, 31, 31, 31, 31, 31, 31, 31, 31, 31, 14, 24, 30, 18, 26, 14, 14, 14, 25, 28, 31, 23,
			44, 0, 0, 0, 0, 0, 0, 0, 40, 35, 34, 31, 45, 32, 32, 54, 34, 36, 36, 36, 39, 41, 35, 42, 35, 33, 37, 41, 39,
			43, 41, 41, 36, 50, 54, 44, 42, 34, 37, 52, 36, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Lays out a string left to right from the object's position as one textured quad per drawable
	 * character. An unmapped character, including a space, only advances x by 20 scaled units,
	 * which is 16.875 at scale 0.84375.
	 */
	private void convertTextToTriangleInfo(TextObject val) {
		float x = val.x;
		float y = val.y;

		String text = val.text;

		int c_val;
		int indx;

		for (int j = 0; j < text.length(); j++) {
			char c = text.charAt(j);
			c_val = c;
			indx = convertCharToIndex(c_val);

			if (indx == -1) {
				// Invalid character for this font!
				x += RI_TEXT_SPACESIZE * uniformscale;
			} else {

				// Lower left is 0,0 in OpenGL space

				int row = indx / 8;
				// Cells are read eight per row of the atlas, each 1/16 of the texture wide and
				// high.
				int col = indx % 8;
				float v = row * RI_TEXT_UV_BOX_WIDTH;
				float v2 = v + RI_TEXT_UV_BOX_WIDTH;
				float u = col * RI_TEXT_UV_BOX_WIDTH;
				float u2 = u + RI_TEXT_UV_BOX_WIDTH;

				float[] vec = new float[12]; // {x,y,z,x1,y1,z,x2,y2,z}
				float[] uv = new float[8]; // {u?,v?}

				// Vertices go top-left, bottom-left, bottom-right, top-right, matching the two
				// triangles 0,1,2 and 0,2,3 below.
				vec[0] = x;
				vec[1] = y + RI_TEXT_WIDTH * uniformscale;
				vec[2] = 0.99f;
				vec[3] = x;
				vec[4] = y;
				vec[5] = 0.99f;
				vec[6] = x + RI_TEXT_WIDTH * uniformscale;
				vec[7] = y;
				vec[8] = 0.99f;
				vec[9] = x + RI_TEXT_WIDTH * uniformscale;
				vec[10] = y + RI_TEXT_WIDTH * uniformscale;
				vec[11] = 0.99f;

				float[] colors = { val.color[0], val.color[1], val.color[2], val.color[3], val.color[0], val.color[1],
						val.color[2], val.color[3], val.color[0], val.color[1], val.color[2], val.color[3], val.color[0],
						val.color[1], val.color[2], val.color[3] };

				// UVs are inset by 0.001 so sampling stays inside the glyph's own cell.
				uv[0] = u + 0.001f;
				uv[1] = v + 0.001f;
				uv[2] = u + 0.001f;
				uv[3] = v2 - 0.001f;

				uv[4] = u2 - 0.001f;
				uv[5] = v2 - 0.001f;
				uv[6] = u2 - 0.001f;
				uv[7] = v + 0.001f;

				short[] indi = { 0, 1, 2, 0, 2, 3 };

				AddCharRenderInformation(vec, colors, uv, indi);

				// The advance uses integer halving before scaling; for 'A' (cell 0, width 36) it
				// is 18 times the scale, or 15.1875 at 0.84375.
				x += (l_size[indx] / 2) * uniformscale;
			}
		}
	}

	public float getUniformscale() {
		return uniformscale;
	}

	public void setUniformscale(float uniformscale) {
		this.uniformscale = uniformscale;
	}

	public void setMainScale(float mainScale) {
		this.mainScale = mainScale;
	}

	public void setSecondScale(float secondScale) {
		this.secondScale = secondScale;
	}

	public void deinitGL() {
		GLES20.glDeleteProgram(mTextShaderProgram);

	}

}
