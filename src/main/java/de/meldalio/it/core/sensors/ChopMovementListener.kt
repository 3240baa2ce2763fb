package de.meldalio.it.core.sensors

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener

import java.util.concurrent.atomic.AtomicBoolean

/**
 * With the defaults, a sample counts as a chop start only if x is above 20 and y is below -5.
 */
abstract class ChopMovementListener(val threshold: Float = 20f, val minMovementTime: Long = 50) : SensorEventListener {

    private var chopStartedAt = System.currentTimeMillis()
    private val moving = AtomicBoolean(false)

    override fun onSensorChanged(event: SensorEvent?) {
        if (event != null && event.sensor?.type == Sensor.TYPE_ACCELEROMETER) {
            val x = event.values[0]
            val y = event.values[1]
            // a strong push along x with a downward y component starts a chop; it is reported once it has lasted long enough
            if (x > threshold && y < -1 * (threshold/4) ) {
                chopStartedAt = System.currentTimeMillis()
                moving.set(true)
            } else if (System.currentTimeMillis() - chopStartedAt > minMovementTime && moving.get()) {
                moving.set(false)
                onChop()
            }
        }
    }

    abstract fun onChop()

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
