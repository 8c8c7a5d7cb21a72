package com.elbelor.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps2d.model.Marker;

/**
 * Turns the current-location marker to the direction the phone points, from the orientation
 * sensor. Register in onResume and unregister when the map goes away; the marker is set once it
 * has been added to the map.
 */
public class SensorEventHelper implements SensorEventListener {

    /** Minimum time between two marker turns, in milliseconds. */
    private static final int TIME_SENSOR = 100;

    private final SensorManager mSensorManager;
    private final Sensor mSensor;
    private final Context mContext;
    private long lastTime = 0;
    private float mAngle;
    private boolean registered = false;
    private Marker mMarker;

    public SensorEventHelper(Context context) {
        mContext = context;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    /**
     * Safe to call more than once: the listener is added only once. Does nothing on a device
     * without the sensor.
     */
    public void registerSensorListener() {
        if (registered || mSensorManager == null || mSensor == null) {
            return;
        }
        registered = mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unRegisterSensorListener() {
        if (registered && mSensorManager != null) {
            mSensorManager.unregisterListener(this, mSensor);
        }
        registered = false;
    }

    public void setCurrentMarker(Marker marker) {
        mMarker = marker;
    }

    public Marker getCurrentMarker() {
        return mMarker;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (SystemClock.uptimeMillis() - lastTime < TIME_SENSOR) {
            return;
        }
        if (event.sensor.getType() != Sensor.TYPE_ORIENTATION) {
            return;
        }
        // values[0] is the azimuth in degrees; the screen rotation is added so the marker follows
        // the top of the screen, not the top of the device.
        float x = event.values[0];
        x += getScreenRotationOnPhone(mContext);
        x %= 360.0F;
        if (x > 180.0F) {
            x -= 360.0F;
        } else if (x < -180.0F) {
            x += 360.0F;
        }
        // Small changes are ignored so the marker does not shake.
        if (Math.abs(mAngle - x) < 3.0f) {
            return;
        }
        mAngle = Float.isNaN(x) ? 0 : x;
        if (mMarker != null) {
            // The marker turns counter-clockwise, the azimuth clockwise.
            mMarker.setRotateAngle(360 - mAngle);
        }
        lastTime = SystemClock.uptimeMillis();
    }

    /**
     * The screen's rotation from its natural orientation, in degrees.
     */
    public static int getScreenRotationOnPhone(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 0;
        }
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return -90;
            case Surface.ROTATION_0:
            default:
                return 0;
        }
    }
}
