/*
 * Loads and saves app settings in the private "pref" SharedPreferences file, the same file
 * CameraResolution opens, so keys from both classes share one store. Most setters fetch a fresh
 * editor, put one value and call apply, which writes in the background; a few reuse whatever
 * editor the field holds, and saveArray uses commit so it can report success. Getters supply a
 * default when a key is absent. The phone getters return an empty string unless the stored value
 * matches the platform phone pattern. It also queries camera2 for the MediaRecorder output sizes
 * of the first listed camera.
 */
package com.main.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.Size;

import java.util.ArrayList;

/**
 * Класс загрузки и сохранения настроек приложения.
 */

public class Pref {
	SharedPreferences mSettings;
	/**
	 * Shared by all setters and replaced by most of them, so it holds the editor from the
	 * constructor or from the latest setter that called edit().
	 */
	private SharedPreferences.Editor editor;
	private boolean enSMStoRingtone;
	private String nastroiki = "pref";
	private String nameSmsSchetchik = "count";
	private String namekodBespReg = "phone";
	private String namekodPolnRegistracii = "gjkyfzHtubcnhfwbz";// полный
																// код
																// регистрации
	private String nameProverChislo = "num1";// проверочное число
	private String nameIsPhoneEnable = "phoneEn";
	private float defaultAcsel = 150;
	private String nameAcsel = "acsel";// именя чувствительности датчика
										// ускорения в мс2*2
	private float acsel = 0;
	private String nameLenghtVideo = "lenghtVideo";
	private String nameFullSizeVideo = "fullSizeVideo";
	private Context context;

	public Pref(Context contex) {
		mSettings = contex.getSharedPreferences(nastroiki, Context.MODE_PRIVATE);
		this.editor = mSettings.edit();
		this.context = contex;
	}

	/**
	 * Takes the first id from getCameraIdList, reads its stream configuration map and returns the
	 * sizes it offers for MediaRecorder output. Returns null when CameraAccessException is caught.
	 */
	public Size[] getSizeArrCameraSupport() {
		CameraManager manager = (CameraManager) context
				.getSystemService(Context.CAMERA_SERVICE);
		Size[] outputSizes = null;
		try {
			int mCameraToUse = 0;
			String[] cameraList = manager.getCameraIdList();
			if (mCameraToUse >= cameraList.length) {
				mCameraToUse = 0;
			}
			String cameraId = cameraList[mCameraToUse];
			CameraCharacteristics characteristics = manager
					.getCameraCharacteristics(cameraId);

			StreamConfigurationMap streamConfigurationMap = characteristics
					.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
			outputSizes = streamConfigurationMap
					.getOutputSizes(MediaRecorder.class);
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}

		return outputSizes;
	}

	/**
	 * Reuses the field editor instead of calling edit(); apply still writes the value put on it.
	 */
	public void setIndexResolution(int indexResolution) {

		editor.putInt("indexResolution", indexResolution);
		editor.apply();
	}

	public int getIndexResolution() {
		return mSettings.getInt("indexResolution", 0);
	}

	public void setIndexTime(int indexTime) {

		editor.putInt("indexTime", indexTime);
		editor.apply();
	}

	/**
	 * The default of 1 makes getLenghtVideo return 300.
	 */
	public int getIndexTime() {
		return mSettings.getInt("indexTime", 1);
	}

	public void setLenghtVideo(int lenghtVideo) {
		editor.putInt(nameLenghtVideo, lenghtVideo);
		editor.apply();
	}

	public void setFullSizeVideo(int fullSizeGb) {
		editor.putInt(nameFullSizeVideo, fullSizeGb);
		editor.apply();
	}

	/**
	 * Derives the length from the stored time index only: 0 gives 180, 1 gives 300, any other
	 * index 600. The value saved by setLenghtVideo is not read here.
	 */
	public int getLenghtVideo() {
		int val = 600;

		if (getIndexTime() == 0)
			val = 180;

		if (getIndexTime() == 1)
			val = 300;

		return val;
	}

	public long getFullSizeVideoByte() {
		int fullSizeGb = mSettings.getInt(nameFullSizeVideo, 5);
		// 1000*1000*1000 equals 1,000,000,000 and still fits in int; the long cast on the factor
		// makes the final product long. The default of 5 gives 5,000,000,000, which would not fit
		// in an int.
		return 1000 * 1000 * 1000 * (long) (fullSizeGb);
	}

	public int getFullSizeVideoGbyte() {
		return mSettings.getInt(nameFullSizeVideo, 5);
	}

	// количество разрешенных смс которые система может отправить на один и тот
	// же
	// номер телефона
	private void setSmsSchetchik() {
		editor = mSettings.edit();
		editor.putInt(nameSmsSchetchik, 3);
		// apply exists from API level 9; on lower levels the put is never written.
		if (Build.VERSION.SDK_INT >= 9)
			editor.apply();
	}

	private int getSmsSchetchik() {
		// -1 marks an absent key. An absent key or a count above 3 resets the stored count to 3.
		int smsschetchik = mSettings.getInt(nameSmsSchetchik, -1);
		if (smsschetchik == -1 || smsschetchik > 3) {
			setSmsSchetchik();
			smsschetchik = 3;
		}

		return smsschetchik;
	}

	// записываем полный массив строк
	public boolean saveArray(String[] array, String arrayName) {
		// Stores the length under name_size and each element under name_i. For {"a","b"} saved as
		// "x", it writes x_size=2, x_0 and x_1. commit writes synchronously and returns whether
		// the write succeeded. Keys left over from a longer earlier array remain, but loadArray
		// ignores them because the stored size limits the read.
		editor = mSettings.edit();
		editor.putInt(arrayName + "_size", array.length);
		for (int i = 0; i < array.length; i++)
			editor.putString(arrayName + "_" + i, array[i]);
		return editor.commit();
	}

	// загружаем полный массив строк
	public ArrayList<String> loadArray(String arrayName) {
		// A missing size yields an empty list, and a missing element is added as null.
		int size = mSettings.getInt(arrayName + "_size", 0);
		ArrayList<String> array = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			array.add(mSettings.getString(arrayName + "_" + i, null));
		}
		return array;
	}

	// вызов когда отправили смс
	public void minusSmsSchetchik() {
		// Reads through getSmsSchetchik, so a missing or too large count first becomes 3. The
		// first call on a fresh store therefore saves 2.
		int tekZn = getSmsSchetchik();
		tekZn--;

		editor = mSettings.edit();
		editor.putInt(nameSmsSchetchik, tekZn);
		if (Build.VERSION.SDK_INT >= 9)
			editor.apply();
	}

	// Сохраняем телефон заданные пользователем.
	public void setNomerTelvPref(String telefon) {
		editor = mSettings.edit();
		editor.putString(namekodBespReg, telefon);
		if (Build.VERSION.SDK_INT >= 9)
			editor.apply();
	}

	// проверка валидности на получаемый телефон
	// возвращает валидный телефон или пустую строку
	public String getNomerTelvPref() {
		// Returns "" when the saved value fails isValidPhoneNumber, so callers receive either a
		// matching number or an empty string.
		String telefon = mSettings.getString(namekodBespReg, "");

		if (!isValidPhoneNumber(telefon)) {
			telefon = "";
		}

		return telefon;
	}

	// получаем код полной регистрации
	public String getkodPolnRegistracii() {
		String kod = mSettings.getString(namekodPolnRegistracii, "");
		return kod;
	}

	// сохраняем код полной регистрации
	public void setkodPolnRegistracii(String kodPolnRegistracii) {
		editor = mSettings.edit();
		editor.putString(namekodPolnRegistracii, kodPolnRegistracii);
		if (Build.VERSION.SDK_INT >= 9)
			editor.apply();
	}

	public void setProverChislo(String proverChislo) {
		editor = mSettings.edit();
		editor.putString(nameProverChislo, proverChislo);
		editor.apply();
	}

	public String getProverChislo() {
		String kod = mSettings.getString(nameProverChislo, "");

		return kod;
	}

	private boolean isValidPhoneNumber(CharSequence target) {
		// Requires the whole text to match Patterns.PHONE; a number embedded in other text fails.
		if (target == null || TextUtils.isEmpty(target)) {
			return false;
		} else {
			return Patterns.PHONE.matcher(target).matches();
		}
	}

	public boolean getOtvetPoZvonku() {
		return mSettings.getBoolean(nameIsPhoneEnable, false);
	}

	public void setPoZvonku(boolean b) {
		editor = mSettings.edit();
		editor.putBoolean(nameIsPhoneEnable, b);
		editor.apply();
	}

	// проверяем было ли подверждено согласие пользователя на условия
	// пользователья
	public void setSoglash(boolean b) {
		editor = mSettings.edit();
		editor.putBoolean("soglash", b);
		editor.apply();
	}

	public boolean getSoglash() {
		return mSettings.getBoolean("soglash", false);
	}

	// показывать ли спидометр
	public boolean getShowGPS() {
		return mSettings.getBoolean("showGPS", true);
	}

	public void setShowGPS(boolean showGPS) {
		editor = mSettings.edit();
		editor.putBoolean("showGPS", showGPS);
		editor.apply();
	}

	// автофокус
	public boolean getAutofocus() {
		return mSettings.getBoolean("Autofocus", true);
	}

	public void setAutofocus(boolean autofocus) {
		editor = mSettings.edit();
		editor.putBoolean("Autofocus", autofocus);
		editor.apply();
	}

	public int getIndexColor() {// белый цвет
		return mSettings.getInt("textColor", 14);
	}

	public void setIndexColor(int i) {
		editor = mSettings.edit();
		editor.putInt("textColor", i);
		editor.apply();
	}

	// индекс русского или английского языка на экране
	public int getLangFrame() {
		return mSettings.getInt("langOnFrame", 0);
	}

	public void setIndexLang(int indexLang) {
		editor = mSettings.edit();
		editor.putInt("langOnFrame", indexLang);
		editor.apply();
	}

	// Вкл/выкл звук при записи видео
	public boolean getSoundRecordEnable() {
		return mSettings.getBoolean("soundRec", true);
	}

	public void setSoundRecordEnable(boolean sound) {
		editor = mSettings.edit();
		editor.putBoolean("soundRec", sound);
		editor.apply();
	}

	// вкл/выкл пикание
	public boolean getBeepEnable() {
		return mSettings.getBoolean("beep", true);
	}

	public void setBeepEnable(boolean sound) {
		editor = mSettings.edit();
		editor.putBoolean("beep", sound);
		editor.apply();
	}

	// портретная ли ориентация экрана
	public boolean getPortretOrientation() {
		return mSettings.getBoolean("portret", false);
	}

	public void setPortretOrientation(boolean portret) {
		editor = mSettings.edit();
		editor.putBoolean("portret", portret);
		editor.apply();
	}

	public String getPathToVideoFolder() {
		// Falls back to a fixed folder under the external storage root.
		// setDefaultPathToVideoFolder stores the same path, and getDefaultPathToVideoFolder
		// returns it.
		return mSettings.getString("pathSaveVideoFolder",
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/dvrLuxe/");
	}

	public void setPathToVideoFolder(String path) {
		editor = mSettings.edit();
		editor.putString("pathSaveVideoFolder", path);
		editor.apply();
	}

	public void setDefaultPathToVideoFolder() {
		editor = mSettings.edit();
		editor.putString("pathSaveVideoFolder", Environment
				.getExternalStorageDirectory().getAbsolutePath() + "/dvrLuxe/");
		editor.apply();
	}

	public String getDefaultPathToVideoFolder() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/dvrLuxe/";
	}

	/**
	 * Детектор активирован, настройки. Детектор движения
	 */
	public boolean getDetectorEnable() {// работает ли детектор движения
		return mSettings.getBoolean("motionDetector", false);
	}

	public void setDetectorEnable(boolean set) {
		editor = mSettings.edit();
		editor.putBoolean("motionDetector", set);
		editor.apply();
	}

	// Лицензия куплена Детектор движения
	public boolean getLicense() {
		boolean lic = mSettings.getBoolean("licenseOCV", false);
		return lic;
	}

	public void setLicense(boolean set) {
		editor = mSettings.edit();
		editor.putBoolean("licenseOCV", set);
		editor.apply();
	}

	// чувствительность
	public int getSensitivyti() {
		return mSettings.getInt("sensytivity", 120);
	}

	public void setSensitivyti(int set) {
		editor = mSettings.edit();
		editor.putInt("sensytivity", set);
		editor.apply();
	}

	// продолжительность записи после детектрированного движения
	public int getDurationDetect() {
		return mSettings.getInt("duration", 2);
	}

	public void setDuration(int set) {
		editor = mSettings.edit();
		editor.putInt("duration", set);
		editor.apply();
	}

	// слать ли смс при срабатывании детектора
	public boolean getSmsCheckDetector() {
		return mSettings.getBoolean("smsCheckDetector", false);
	}

	public void setSmsCheckDetector(boolean set) {
		editor = mSettings.edit();
		editor.putBoolean("smsCheckDetector", set);
		editor.apply();
	}

	// номер телефона детектора
	public String getStringTelDetector() {
		// Applies the same pattern filter as getNomerTelvPref and returns "" when the stored
		// number does not match.
		String sms = mSettings.getString("telDetector", "");
		if (!isValidPhoneNumber(sms)) {
			sms = "";
		}
		return sms;
	}

	public void setStringTelDetector(String set) {
		editor = mSettings.edit();
		editor.putString("telDetector", set);
		editor.apply();
	}

	// акцелерометр, чувствительность
	public float getAcsel() {
		// Uses the literal key "acsel" with a default of 70. Sensors reads this once in its
		// constructors as the trigger threshold, so a new value applies only to Sensors objects
		// created afterwards.
		return mSettings.getFloat("acsel", 70);
	}

	public void setAcsel(float acsel) {
		// Uses the editor already held in the field rather than calling edit().
		editor.putFloat("acsel", acsel);
		editor.apply();
	}

	// автоблокировка при срабатывании акцелерометра
	// слать ли смс при автоблокировке
	public boolean getSmsCheckAutoblock() {
		return mSettings.getBoolean("smsCheckAutoblock", false);
	}

	public void setSmsCheckAutoblock(boolean set) {
		editor = mSettings.edit();
		editor.putBoolean("smsCheckAutoblock", set);
		editor.apply();
	}

	// номер телефона автоблокировки
	public String getStringTelAutoblock() {
		String sms = mSettings.getString("telAutoblock", "");

		if (!isValidPhoneNumber(sms)) {
			sms = "";
		}
		return sms;
	}

	public void setStringTelAutoblock(String set) {
		editor = mSettings.edit();
		editor.putString("telAutoblock", set);
		editor.apply();
	}

	// включать ли автоблокировку при срабатывании акцелеромера
	public boolean getCheckAutoblock() {
		return mSettings.getBoolean("checkAutoblock", false);
	}

	public void setCheckAutoblock(boolean set) {
		editor = mSettings.edit();
		editor.putBoolean("checkAutoblock", set);
		editor.apply();
	}

	public boolean getCheckAntiUgon() {
		return mSettings.getBoolean("checkAntiUgon", false);
	}

	public void setCheckAntiUgon(boolean set) {
		editor = mSettings.edit();
		editor.putBoolean("checkAntiUgon", set);
		editor.apply();
	}

	/**
	 * @param opticalImageStabilization
	 *            - Сохраняет оптическую стабилизацию
	 */

	public void setOpticalImageStabilization(boolean opticalImageStabilization) {
		editor = mSettings.edit();
		editor.putBoolean("ois", opticalImageStabilization);
		editor.apply();
	}

	/**
	 * Получает параметр оптической стабилизации
	 *
	 */

	public boolean getOpticalImageStabilization() {
		return mSettings.getBoolean("ois", false);
	}

	/**
	 * 
	 * @param index
	 *            - Установка текущего индекса сцены
	 */
	public void setIndexScene(int index) {
		editor = mSettings.edit();
		editor.putInt("sceneIndex", index);
		editor.apply();
	}

	/**
	 * 
	 * @return - Взвращаем индекс активной сцены
	 */
	public int getIndexScene() {
		return mSettings.getInt("sceneIndex", 0);
	}

	/**
	 * 
	 * @param set
	 *            - Включить сцену или выключить
	 */
	public void setSceneEnable(boolean set) {
		editor = mSettings.edit();
		editor.putBoolean("sceneEn", set);
		editor.apply();
	}

	/**
	 * 
	 * @return - возвращаем если включена сцена для детектра движения
	 */
	public boolean getSceneEnable() {
		return mSettings.getBoolean("sceneEn", false);
	}

	// показывать ли вольтметр
	public boolean getShowV() {
		return mSettings.getBoolean("showV", true);
	}

	public void setShowV(boolean showV) {
		editor = mSettings.edit();
		editor.putBoolean("showV", showV);
		editor.apply();
	}

	public boolean getShowScreen() {
		return mSettings.getBoolean("showScreen", false);
	}

	public void setShowScreen(boolean showScreen) {
		editor = mSettings.edit();
		editor.putBoolean("showScreen", showScreen);
		editor.apply();
	}

	public float getProzrachnostScreen() {
		// Defaults to 1 when unset; getSizeScreenShow defaults to 0.5f.
		return mSettings.getFloat("prozrEkr", 1);
	}

	public void setProzrachnostScreen(float prozrachnostScreen) {
		editor = mSettings.edit();
		editor.putFloat("prozrEkr", prozrachnostScreen);
		editor.apply();
	}

	public float getSizeScreenShow() {
		return mSettings.getFloat("screenShow", 0.5f);
	}

	public void setSizeScreenShow(float size) {
		editor = mSettings.edit();
		editor.putFloat("screenShow", size);
		editor.apply();
	}
}
