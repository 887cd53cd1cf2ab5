/*
 * One mutable level shared process-wide, starting at zero.
 */
package com.sr.cejuyiczclds.custom

/** The last measured sound level in decibels. */
object Decibel {
    var dbCount = 0f
}
