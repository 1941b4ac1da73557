/*
 * Turns orientation-sensor readings into a rotation of an optional map marker. The constructor
 * fetches the sensor, start and stop register and unregister this object as its listener, and
 * setMarker may be called at any time because each event checks for null. Each reading is shifted
 * by the screen rotation and folded into -180..180. It is applied only if at least 100 ms have
 * passed since the last applied reading and it differs from that reading by 3 degrees or more.
 */
package com.drarinor.map.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps2d.model.Marker;

/**
 * 地图 指南针模式的辅助类
 */
public class CompassHelper implements SensorEventListener {

    // 当前上下文
    private Context context;
    private SensorManager sensorManager;
    private Sensor sensor;
    // 记录最后更新的时间
    private long lastUpdateTime = 0;
    /**
     * Throttle window; the timer restarts only when a reading is applied, not when one is dropped.
     */
    private final int minIntervalMs = 100;
    // 最近的角度值
    private float lastAzimuth;
    private Marker marker;

    public CompassHelper(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    /**
     * 启动监听
     */
    public void start() {
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * 停止监听
     */
    public void stop() {
        sensorManager.unregisterListener(this, sensor);
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (System.currentTimeMillis() - lastUpdateTime < minIntervalMs) {
            return;
        }
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // Example: a reading of 350 on a screen at ROTATION_90 gives 440, which the modulo
            // turns into 80; at ROTATION_0 it stays 350, is folded to -10, and the marker angle
            // becomes 370.
            float x = sensorEvent.values[0] + getDisplayRotation(context);
            x %= 360.0F;
            if (x > 180.0F){
                x -= 360.0F;
            }else if (x < -180.0F) {
                x += 360.0F;
            }
            // 如果和上一次的角度相差在3以内, 不更新指南针
            if (Math.abs(lastAzimuth - x) < 3) {
                return;
            }
            // A NaN reading fails the 3-degree check above, reaches here and is stored as 0.
            lastAzimuth = Float.isNaN(x) ? 0 : x;
            if (marker != null){
                // 旋转marker使其指向当前方向
                marker.setRotateAngle(360 - lastAzimuth);
            }
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public static int getDisplayRotation(Context context) {
        int rotation = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                // -90 points the same way as 270 once the angle is folded.
                return -90;
            default:
                return 0;
        }
    }
}
