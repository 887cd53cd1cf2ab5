/*
 * Turns a gravity reading into angles with atan2, which keeps the sign in every quadrant and needs
 * no division by a component that may be zero; face down, fromVertical goes past 90, so (0, 9.81,
 * -1) gives about 96°.
 */
package com.sr.cejuyiczclds.custom

import kotlin.math.atan2
import kotlin.math.sqrt

/**
 * Angles in degrees from an accelerometer reading (x, y, z in the phone's axes).
 */
object Tilt {
    /** Lying flat: the tilt about y (positive: the right edge is up) and about x (positive: the top edge is up). */
    fun flatX(x: Float, y: Float, z: Float) = Math.toDegrees(atan2(x.toDouble(), z.toDouble())).toFloat()

    /**
     * (0, 4.905, 8.496) gives atan2(4.905, 8.496) ≈ 30°.
     */
    fun flatY(x: Float, y: Float, z: Float) = Math.toDegrees(atan2(y.toDouble(), z.toDouble())).toFloat()

    /** Held upright: how far the phone turns about the screen's axis; 0 when it stands level. */
    fun roll(x: Float, y: Float, z: Float) = Math.toDegrees(atan2(x.toDouble(), y.toDouble())).toFloat()

    /** The back camera's angle from straight down: 0 lying face up, 90 held upright. */
    fun fromVertical(x: Float, y: Float, z: Float) =
        Math.toDegrees(atan2(sqrt((x * x + y * y).toDouble()), z.toDouble())).toFloat()
}
