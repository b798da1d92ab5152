/*
 * Detects which of 720p, 1080p and 2160p camera 0 can record through CamcorderProfile. It stores
 * the chosen quality as an absolute index under "numVideoRes" in the "pref" preferences and turns
 * that index back into a recording profile. The constructor fills the support flags first and only
 * then runs the first-launch default, since the default and every later lookup read those flags.
 * getNumResolutionVideo falls back to the highest supported index when the stored index is out of
 * range or unsupported, and getCameraProfile builds on it.
 */
package com.main.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.CamcorderProfile;

import java.util.ArrayList;

public class CameraResolution {
	private static final String LOGTAG = "CameraResolution";
	/**
	 * One flag per quality, set to 1 when supported; any other entry keeps the 0 that Java puts in
	 * a new int array.
	 */
	int arrResolution[] = new int[3]; // 0 - 720p, 1 - 1080p, 2 - 2160p
	private final SharedPreferences mSettings; // класс с настройками
	private final SharedPreferences.Editor editor;
	private String nastroiki = "pref";
	private String nameVideoResolution = "numVideoRes";
	ArrayList<String> arrResolutionStr = new ArrayList<String>();
	Pref pref;

	public CameraResolution(Context context) {
		pref = new Pref(context);
		mSettings = context.getSharedPreferences(nastroiki,
				Context.MODE_PRIVATE);
		editor = mSettings.edit();

		setVideoSizeSupportInt();
		checkFistLanch();

	}

	private void setVideoSizeSupportInt() {

		int mCameraToUse = 0;

		// check HD 4k support
		if (CamcorderProfile.hasProfile(mCameraToUse, CamcorderProfile.QUALITY_2160P)) {

			arrResolution[2] = 1;
		}

		// check full HD support
		if (CamcorderProfile.hasProfile(mCameraToUse, CamcorderProfile.QUALITY_1080P)) {

			arrResolution[1] = 1;
		}

		// check HD support
		if (CamcorderProfile.hasProfile(mCameraToUse, CamcorderProfile.QUALITY_720P)) {

			arrResolution[0] = 1;
		}

	}

	public ArrayList<String> getVideoSizeSupport() {
		ArrayList<String> sizes = new ArrayList<String>();

		if (arrResolution[0] == 1) { // есть поддержка HD
			String str = "HD 720p (1280x720)";
			sizes.add(str);
		}

		if (arrResolution[1] == 1) { // есть поддержка Full HD
			String str = "Full HD 1080p (1920x1080)";
			sizes.add(str);
		}

		if (arrResolution[2] == 1) { // есть поддержка 4K
			String str = "4K 2160p (3840x2160)";
			sizes.add(str);
		}

		return sizes;
	}

	public void setDefaultResolution() {

		// Runs only while "firstlanch" is absent or true, and stores false before choosing a
		// resolution, so later constructions skip this block.
		if (mSettings.getBoolean("firstlanch", true)) {
			editor.putBoolean("firstlanch", false);
			editor.apply();
			setResolutionVideo(getNumResolutionVideo());
		}
	}

	/**
	 * Treats numerResolution as a position counted among supported entries only, and stores the
	 * matching absolute index. With flags {0,1,1}, position 0 stores 1 and position 1 stores 2.
	 * When the position is never reached the loop runs out and 3 is stored, which
	 * getNumResolutionVideo maps to the highest supported index.
	 */
	public void setResolutionVideo(int numerResolution) {
		int localArrCount = 0;
		int i = 0;
		for (i = 0; i < arrResolution.length; i++) {
			if (arrResolution[i] == 1) {
				if (localArrCount == numerResolution)
					break;
				localArrCount++;
			}
		}
		editor.putInt(nameVideoResolution, i);
		editor.apply();
	}

	// получение начального видео размера
	public int getNumResolutionVideo() {
		// With flags {1,1,0} and a stored 2, the else branch finds 2 unsupported and the loop
		// leaves numRes at 1. When no flag is set, the stored value comes back unchanged.
		int numRes = mSettings.getInt(nameVideoResolution, 0);
		if (numRes >= arrResolution.length) {
			for (int i = 0; i < arrResolution.length; i++) {

				if (arrResolution[i] == 1)
					numRes = i;
			}
		} else {
			if (!isSupportResolution(numRes)) { // смотрим выбарли ли что то
				for (int i = 0; i < arrResolution.length; i++) {
					if (arrResolution[i] == 1)
						numRes = i;
				}
				// если выбранное разрешение не поддерживается,
				// переключается на последний разрешенный размер

			}
		}

		return numRes;
	}

	/**
	 * Проверка поддерживаемо ли разрешение
	 */
	private boolean isSupportResolution(int resolutionCheck) {
		boolean flag = false;

		if (resolutionCheck > -1 && resolutionCheck < 3) { // если не выходит за
															// границы
			if (arrResolution[resolutionCheck] == 1)
				flag = true;
		}
		return flag;
	}

	public void checkFistLanch() {
		setDefaultResolution();
	}

	public CamcorderProfile getCameraProfile() {
		// Stays null when the index is outside 0 to 2.
		CamcorderProfile camcorderProfile = null;

		int curNum = getNumResolutionVideo();

		if (curNum == 0) {
			camcorderProfile = CamcorderProfile
					.get(CamcorderProfile.QUALITY_720P);
		}

		if (curNum == 1) {
			camcorderProfile = CamcorderProfile
					.get(CamcorderProfile.QUALITY_1080P);
		}

		if (curNum == 2) {
			camcorderProfile = CamcorderProfile
					.get(CamcorderProfile.QUALITY_2160P);
		}
		return camcorderProfile;
	}
}
