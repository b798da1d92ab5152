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

	/**
	 * All accessors share the "pref" file, the same one CameraResolution opens, so key names must
	 * not clash between the two classes.
	 */
	public Pref(Context contex) {
		mSettings = contex.getSharedPreferences(nastroiki, Context.MODE_PRIVATE);
		this.editor = mSettings.edit();
		this.context = contex;
	}

	/**
	 * Returns null when camera access fails. mCameraToUse is always 0 here, so the first listed
	 * camera is queried, and the sizes are those it offers for MediaRecorder output.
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

	public void setIndexResolution(int indexResolution) {

		editor.putInt("indexResolution", indexResolution);
		editor.apply();
	}

	public int getIndexResolution() {
		// Default index is 0 when nothing was saved.
		int i = mSettings.getInt("indexResolution", 0);
		return i;
	}

	public void setIndexTime(int indexTime) {

		editor.putInt("indexTime", indexTime);
		editor.apply();
	}

	public int getIndexTime() {
		// Default index 1, which getLenghtVideo maps to 300.
		int i = mSettings.getInt("indexTime", 1);
		return i;
	}

	public void setLenghtVideo(int lenghtVideo) {
		editor.putInt(nameLenghtVideo, lenghtVideo);
		editor.apply();
	}

	public void setFullSizeVideo(int lenght) {
		editor.putInt(nameFullSizeVideo, lenght);
		editor.apply();
	}

	/**
	 * The result comes from the time index alone: 0 gives 180, 1 gives 300, any other value gives
	 * 600.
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
		// The gigabyte count is cast to long before the final multiply, so the product does not
		// overflow int. 1000*1000*1000 on its own still fits in int. The default 5 gives
		// 5,000,000,000 bytes, counted in decimal gigabytes.
		long fullSize = 1000 * 1000 * 1000 * (long) (fullSizeGb);
		return fullSize;
	}

	public int getFullSizeVideoGbyte() {
		int fullSizeGb = mSettings.getInt(nameFullSizeVideo, 5);
		return fullSizeGb;
	}

	// количество разрешенных смс которые система может отправить на один и тот
	// же
	// номер телефона
	private void setSmsSchetchik() {
		// apply() exists only from API level 9. On older levels this edit is not written.
		editor = mSettings.edit();
		editor.putInt(nameSmsSchetchik, 3);
		if (Build.VERSION.SDK_INT >= 9)
			editor.apply();
	}

	private int getSmsSchetchik() {
		int smsschetchik = mSettings.getInt(nameSmsSchetchik, -1);
		// A missing value or one above 3 resets the stored count to 3.
		if (smsschetchik == -1 || smsschetchik > 3) {
			setSmsSchetchik();
			smsschetchik = 3;
		}

		return smsschetchik;
	}

	// записываем полный массив строк
	public boolean saveArray(String[] array, String arrayName) {
		// Stored as arrayName_size plus one string per index, arrayName_0, arrayName_1 and so on.
		// commit() writes synchronously and returns whether it succeeded. Entries past a smaller
		// new size stay in the file but are ignored on load, since the size key bounds the read.
		editor = mSettings.edit();
		editor.putInt(arrayName + "_size", array.length);
		for (int i = 0; i < array.length; i++)
			editor.putString(arrayName + "_" + i, array[i]);
		return editor.commit();
	}

	// загружаем полный массив строк
	public ArrayList<String> loadArray(String arrayName) {
		// Size is 0 when the array was never saved. A missing element comes back as null.
		int size = mSettings.getInt(arrayName + "_size", 0);
		ArrayList<String> array = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			array.add(mSettings.getString(arrayName + "_" + i, null));
		}
		return array;
	}

	// вызов когда отправили смс
	public void minusSmsSchetchik() {
		// Reads through getSmsSchetchik, so the stored count is reset first when it is missing or
		// above 3.
		int tekZn = getSmsSchetchik();
		tekZn--;

		editor = mSettings.edit();
		editor.putInt(nameSmsSchetchik, tekZn);
		if (Build.VERSION.SDK_INT >= 9)
			editor.apply();
	}

	// Сохраняем телефон заданные пользователем.
	public void setNomerTelvPref(String telefon) {
		// Stored as given, without validation. Validation happens only on read.
		editor = mSettings.edit();
		editor.putString(namekodBespReg, telefon);
		if (Build.VERSION.SDK_INT >= 9)
			editor.apply();
	}

	// проверка валидности на получаемый телефон
	// возвращает валидный телефон или пустую строку
	public String getNomerTelvPref() {
		// Anything that does not match Patterns.PHONE, including an empty or missing value, comes
		// back as an empty string.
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
		// The null check comes first, so the matcher is never handed null.
		if (target == null || TextUtils.isEmpty(target)) {
			return false;
		} else {
			return Patterns.PHONE.matcher(target).matches();
		}
	}

	public boolean getOtvetPoZvonku() {
		boolean b = mSettings.getBoolean(nameIsPhoneEnable, false);
		return b;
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
		boolean sg = mSettings.getBoolean("soglash", false);
		return sg;
	}

	// показывать ли спидометр
	public boolean getShowGPS() {
		boolean sg = mSettings.getBoolean("showGPS", true);
		return sg;
	}

	public void setShowGPS(boolean showGPS) {
		editor = mSettings.edit();
		editor.putBoolean("showGPS", showGPS);
		editor.apply();
	}

	// автофокус
	public boolean getAutofocus() {
		boolean sg = mSettings.getBoolean("Autofocus", true);
		return sg;
	}

	public void setAutofocus(boolean showGPS) {
		editor = mSettings.edit();
		editor.putBoolean("Autofocus", showGPS);
		editor.apply();
	}

	public int getIndexColor() {// белый цвет
		int col = mSettings.getInt("textColor", 14);
		return col;
	}

	public void setIndexColor(int i) {
		editor = mSettings.edit();
		editor.putInt("textColor", i);
		editor.apply();
	}

	// индекс русского или английского языка на экране
	public int getLangFrame() {
		int col = mSettings.getInt("langOnFrame", 0);
		return col;
	}

	public void setIndexLang(int indexLang) {
		editor = mSettings.edit();
		editor.putInt("langOnFrame", indexLang);
		editor.apply();
	}

	// Вкл/выкл звук при записи видео
	public boolean getSoundRecordEnable() {
		boolean sound = mSettings.getBoolean("soundRec", true);
		return sound;
	}

	public void setSoundRecordEnable(boolean sound) {
		editor = mSettings.edit();
		editor.putBoolean("soundRec", sound);
		editor.apply();
	}

	// вкл/выкл пикание
	public boolean getBeepEnable() {
		boolean sound = mSettings.getBoolean("beep", true);
		return sound;
	}

	public void setBeepEnable(boolean sound) {
		editor = mSettings.edit();
		editor.putBoolean("beep", sound);
		editor.apply();
	}

	// портретная ли ориентация экрана
	public boolean getPortretOrientation() {
		boolean portret = mSettings.getBoolean("portret", false);
		return portret;
	}

	public void setPortretOrientation(boolean sound) {
		editor = mSettings.edit();
		editor.putBoolean("portret", sound);
		editor.apply();
	}

	/**
	 * The default path sits under external storage and ends with a slash, so a file name can be
	 * appended directly. The same string is built in the two methods below, and they must stay in
	 * step.
	 */
	public String getPathToVideoFolder() {
		String pathSaveVideoFolder = mSettings.getString("pathSaveVideoFolder",
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/dvrLuxe/");
		return pathSaveVideoFolder;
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
		String pathSaveVideoFolder = Environment
				.getExternalStorageDirectory().getAbsolutePath() + "/dvrLuxe/";
		return pathSaveVideoFolder;
	}

	/**
	 * Детектор активирован, настройки. Детектор движения
	 */
	public boolean getDetectorEnable() {// работает ли детектор движения
		boolean mDetector = mSettings.getBoolean("motionDetector", false);
		return mDetector;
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
		int sens = mSettings.getInt("sensytivity", 120);
		return sens;
	}

	public void setSensitivyti(int set) {
		editor = mSettings.edit();
		editor.putInt("sensytivity", set);
		editor.apply();
	}

	// продолжительность записи после детектрированного движения
	public int getDurationDetect() {
		int durationDetect = mSettings.getInt("duration", 2);
		return durationDetect;
	}

	public void setDuration(int set) {
		editor = mSettings.edit();
		editor.putInt("duration", set);
		editor.apply();
	}

	// слать ли смс при срабатывании детектора
	public boolean getSmsCheckDetector() {
		boolean sms = mSettings.getBoolean("smsCheckDetector", false);
		return sms;
	}

	public void setSmsCheckDetector(boolean set) {
		editor = mSettings.edit();
		editor.putBoolean("smsCheckDetector", set);
		editor.apply();
	}

	// номер телефона детектора
	public String getStringTelDetector() {
		String sms = mSettings.getString("telDetector", "");
		// Same phone validation as getNomerTelvPref. Callers get "" for an unusable number.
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
		// The default 70 is also the initial threshold in Sensors, which reads this value once at
		// construction. A new value takes effect only for Sensors objects created afterwards.
		float acs = mSettings.getFloat("acsel", 70);
		return acs;
	}

	public void setAcsel(float acsel) {
		// Writes through the editor made in the constructor. The key "acsel" is the same one
		// getAcsel reads.
		editor.putFloat("acsel", acsel);
		editor.apply();
	}

	// автоблокировка при срабатывании акцелерометра
	// слать ли смс при автоблокировке
	public boolean getSmsCheckAutoblock() {
		boolean sms = mSettings.getBoolean("smsCheckAutoblock", false);
		return sms;
	}

	public void setSmsCheckAutoblock(boolean set) {
		editor = mSettings.edit();
		editor.putBoolean("smsCheckAutoblock", set);
		editor.apply();
	}

	// номер телефона автоблокировки
	public String getStringTelAutoblock() {
		String sms = mSettings.getString("telAutoblock", "");

		// Same validation as the other phone getters. The autoblock SMS in Sensors is sent to
		// whatever this returns, including "".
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
		boolean sms = mSettings.getBoolean("checkAutoblock", false);
		return sms;
	}

	public void setCheckAutoblock(boolean set) {
		editor = mSettings.edit();
		editor.putBoolean("checkAutoblock", set);
		editor.apply();
	}

	public boolean getCheckAntiUgon() {
		boolean sms = mSettings.getBoolean("checkAntiUgon", false);
		return sms;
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
		boolean ois = mSettings.getBoolean("ois", false);
		return ois;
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
		int index = mSettings.getInt("sceneIndex", 0);
		return index;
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
		boolean sceneEnable = mSettings.getBoolean("sceneEn", false);
		return sceneEnable;
	}

	// показывать ли вольтметр
	public boolean getShowV() {
		boolean sg = mSettings.getBoolean("showV", true);
		return sg;
	}

	public void setShowV(boolean showGPS) {
		editor = mSettings.edit();
		editor.putBoolean("showV", showGPS);
		editor.apply();
	}

	public boolean getShowScreen() {
		boolean sg = mSettings.getBoolean("showScreen", false);
		return sg;
	}

	public void setShowScreen(boolean showScreen) {
		editor = mSettings.edit();
		editor.putBoolean("showScreen", showScreen);
		editor.apply();
	}

	public float getProzrachnostScreen() {
		float sg = mSettings.getFloat("prozrEkr", 1);
		return sg;
	}

	public void setProzrachnostScreen(float prozrachnostScreen) {
		editor = mSettings.edit();
		editor.putFloat("prozrEkr", prozrachnostScreen);
		editor.apply();
	}

	public float getSizeScreenShow() {
		float sg = mSettings.getFloat("screenShow", 0.5f);
		return sg;
	}

	public void setSizeScreenShow(float size) {
		editor = mSettings.edit();
		editor.putFloat("screenShow", size);
		editor.apply();
	}
}
