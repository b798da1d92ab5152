/*
 * Listens to the default accelerometer and computes the magnitude of each reading. One constructor
 * only shows that value in a TextView. The other, bound to ServiceReg, stops and locks the current
 * recording and starts a new one when the magnitude exceeds the threshold from Pref, optionally
 * sending an SMS, and then ignores further triggers for five seconds. Both constructors register
 * the listener, so destroy must be called to stop the callbacks.
 */
package com.main.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.widget.TextView;

import com.main.registrator2.ServiceReg;

public class Sensors {
	private final SensorManager sensorManager;
	private final Sensor aksel;
	TextView textView;
	private SensorEventListener senslistener;
	/**
	 * Both constructors overwrite this with Pref.getAcsel, whose default is also 70.
	 */
	private float maxAcsel = 70;// чувствительность
	private float sumVal = 0;// текущее значение
	private final Context context;
	private final Pref preference;
	private Handler handler;
	private Runnable runnable;
	/**
	 * True while a new trigger is allowed; cleared on a trigger and set again by the delayed
	 * runnable.
	 */
	private boolean dalayBlock = true;
	private ServiceReg serviceReg;

	public Sensors(Context contex, TextView text) {
		this.textView = text;
		context = contex;
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		aksel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		preference = new Pref(context);
		this.maxAcsel = preference.getAcsel();

		senslistener = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {
				switch (event.sensor.getType()) {
				case Sensor.TYPE_ACCELEROMETER:
					// Euclidean norm of the three axes: readings (3, 4, 12) give 13. A device at
					// rest reads near 9.8, because the accelerometer includes gravity.
					sumVal = (float) Math.sqrt(event.values[0]
							* event.values[0] + event.values[1]
							* event.values[1] + event.values[2]
							* event.values[2]);

					if (textView != null) {
						textView.setText(String.format("%.1f", sumVal) + "m/s*s");
					}
					break;
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		};
		sensorManager.registerListener(senslistener, aksel,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	public Sensors(ServiceReg service, Context contex) {
		// Created without an explicit Looper, so it binds to the constructing thread's Looper, and
		// the reset runnable runs on that thread.
		handler = new Handler();
		runnable = new Runnable() { // снимает блокировку повторного срабатывания

			@Override
			public void run() {
				dalayBlock = true;
			}
		};
		serviceReg = service;
		context = contex;
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		aksel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		preference = new Pref(context);
		maxAcsel = preference.getAcsel();

		senslistener = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {
				switch (event.sensor.getType()) {
				case Sensor.TYPE_ACCELEROMETER:
					sumVal = (float) Math.sqrt(event.values[0]
							* event.values[0] + event.values[1]
							* event.values[1] + event.values[2]
							* event.values[2]);

					// Acts only while the service exists and reports recording. A shock outside
					// recording neither locks a file nor starts the pause.
					if (sumVal > maxAcsel
							&& serviceReg != null && serviceReg.isRecording()) {

						if (dalayBlock) { // пауза 5 секунд до следующего
											// срабатывания
							dalayBlock = false;
							// Scheduled before the lock and restart, so any reading in the next
							// 5000 ms finds the flag false and is skipped.
							handler.postDelayed(runnable, 5000);

							serviceReg.stopRecordingAndLockFile();// лочим
							serviceReg.startRecording();//снова стартуем

							// The SMS goes to the autoblock number, which is "" when the stored
							// number fails the phone pattern.
							if (preference.getSmsCheckAutoblock()) {// инициализация
																	// смс
								String numberTel = preference
										.getStringTelAutoblock();
								serviceReg.sendSMSGoogleMaps(numberTel);
							}
						}
					}
					break;
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		};
		sensorManager.registerListener(senslistener, aksel,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void destroy() {
		sensorManager.unregisterListener(senslistener);
	}

	public String getNowAcsel() {
		// Uses the default locale, so the decimal separator can be a comma.
		return String.format("%.1f", sumVal);
	}

	public float getMaxacsel() {
		return this.maxAcsel;
	}

}
