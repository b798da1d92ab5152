/*
 * Holds one line of overlay text with its position, scale and RGBA color. The color is chosen in
 * the constructor from a 16-entry palette using the color index stored in preferences; an index
 * outside 0 to 15 throws. TextManager2 reads the fields directly when building glyph geometry.
 */
package com.main.text;

import android.content.Context;

import com.main.utils.Pref;

public class TextObject {

	private final float[][] arrayColor = new float[][] {
			{ 0.0f, 1.0f, 1.0f, 1.0f },
			{ 0.0f, 0.0f, 0.0f, 1.0f },
			{ 0.0f, 0.0f, 1.0f, 1.0f },
			{ 1.0f, 0.0f, 1.0f, 1.0f },
			{ 0.5019608f, 0.5019608f, 0.5019608f, 1.0f },
			{ 0.0f, 0.5019608f, 0.0f, 1.0f },
			{ 0.0f, 1.0f, 0.0f, 1.0f },
			{ 0.5019608f, 0.0f, 0.0f, 1.0f },
			{ 0.0f, 0.0f, 0.5019608f, 1.0f },
			{ 0.5019608f, 0.5019608f, 0.0f, 1.0f },
			{ 0.5019608f, 0.0f, 0.5019608f, 1.0f },
			{ 1.0f, 0.0f, 0.0f, 1.0f },
			{ 0.7529412f, 0.7529412f, 0.7529412f, 1.0f },
			{ 0.0f, 0.5019608f, 0.5019608f, 1.0f },
			{ 1.0f, 1.0f, 1.0f, 1.0f },
			{ 1.0f, 1.0f, 0.0f, 1.0f } };

	// String data used with OpenGL !!!
	public String text;
	float x;
	float y;
	public float[] color;
	private final float scale;

	public TextObject(Context context, String str, float xcor, float ycor,
			float sc) {
		Pref pref = new Pref(context);
		text = str;
		x = xcor;
		y = ycor;
		color = arrayColor[pref.getIndexColor()];
		scale = sc;
	}

	/**
	 * Resets the color to the first palette entry, ignoring the preference.
	 */
	public void setColor() {
		color = arrayColor[0];
	}

	public float getScale() {
		return scale;
	}

	/**
	 * x and y are in the orthographic units set up by TextManager2.
	 */
	public void setPosition(float newX, float newY) {
		x = newX;
		y = newY;

	}

	public void setX(float x) {
		this.x = x;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setText(String data) {
		text = data;

	}

}
