/*
 * Maps raw device-orientation readings in degrees to one of four quadrants and a compensating
 * angle, and tells an optional callback only when the quadrant changes. Readings in the 30-degree
 * gaps between the bands keep the previous quadrant, so wobbling near a boundary does not flip it
 * back and forth.
 */
package com.briverex.itime.ui.moment

import android.content.Context
import android.hardware.SensorManager
import android.view.OrientationEventListener
import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class RotationListener(context: Context) :
    OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
    // Quadrant index 0..3; rotationDegrees is the matching compensating angle
    private var rotationIndex = 0
    private var rotationDegrees = 0f

    val isLandscape: Boolean get() {
        return rotationIndex == 1 ||
                rotationIndex == 3
    }

    override fun onOrientationChanged(orientation: Int) {
        // Reported when the device lies flat; the last quadrant is kept and no callback fires.
        if (orientation == ORIENTATION_UNKNOWN) {
            return
        }
        val origIndex = rotationIndex

        // Example: 95 gives index 1 and 270; 45 matches no band, so the index stays as it was and
        // no callback fires.
        if (orientation >= 330 || orientation < 30) {
            rotationIndex = 0
            rotationDegrees = 0f
        } else if (60 <= orientation && orientation < 120) {
            rotationIndex = 1
            rotationDegrees = 270f
        } else if (150 <= orientation && orientation < 210) {
            rotationIndex = 2
            rotationDegrees = 180f
        } else if (240 <= orientation && orientation < 300) {
            rotationIndex = 3
            rotationDegrees = 90f
        }
        if (origIndex != rotationIndex) {
            callback?.onRotationChanged(rotationIndex, rotationDegrees)
        }
    }

    var callback: RotationCallback? = null

    interface RotationCallback {
        fun onRotationChanged(rotation: Int, degrees: Float)
    }
}
