/*
 * Detects shakes from the accelerometer. start registers for readings, and each reading at least
 * 70 ms after the last one is compared with the stored values to estimate how fast acceleration
 * changes. A rate at or above the threshold calls the shake callback, and stop unregisters. The
 * started flag blocks double registration. A lastUpdateTime of zero marks that there is no earlier
 * reading yet.
 */
package com.lanlelio.sanfu.utils.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇检测: 加速度的变化速度超过阈值即为一次摇晃
 */
public class ShakeListener implements SensorEventListener {

	/** 速度阈值 */
	private static final int SPEED_THRESHOLD = 3000;
	/** 两次检测的最小间隔(ms) */
	private static final int UPDATE_INTERVAL_TIME = 70;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private boolean started;
	private float lastX, lastY, lastZ;
	private long lastUpdateTime;

	public interface OnShakeListener {
		void onShake();
	}

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	/** 开始检测 */
	public void start() {
		if (started || sensorManager == null) {
			return;
		}
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			// Resetting to 0 makes the first reading after each start only a baseline, since the
			// stored values may be out of date.
			lastUpdateTime = 0;
			// started follows the registration result, so start can be called again after a failed
			// registration.
			started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/** 停止检测 */
	public void stop() {
		if (started) {
			sensorManager.unregisterListener(this);
			started = false;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = SystemClock.elapsedRealtime();
		long interval = now - lastUpdateTime;
		// Readings less than 70 ms apart are ignored without updating the stored values, so every
		// delta spans at least 70 ms.
		if (interval < UPDATE_INTERVAL_TIME) {
			return;
		}
		float x = event.values[0], y = event.values[1], z = event.values[2];
		boolean first = lastUpdateTime == 0;
		float dx = x - lastX, dy = y - lastY, dz = z - lastZ;
		lastUpdateTime = now;
		lastX = x;
		lastY = y;
		lastZ = z;
		if (first) {
			return;
		}
		// Delta magnitude per millisecond, times 10000. For example, a change of 25 over 70 ms
		// gives about 3571, which triggers; 15 over 70 ms gives about 2143, which does not.
		double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
		if (speed >= SPEED_THRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
