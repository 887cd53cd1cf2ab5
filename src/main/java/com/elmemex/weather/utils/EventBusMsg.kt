/*
 * Message kinds and payload passed between weather screens.
 */
package com.elmemex.weather.utils

import android.os.Bundle

enum class MsgType { addCity, deleteCity, chooseCity, changeBackground }

/** A message on the EventBus between the weather screens. */
class EventBusMsg {
    var type: MsgType? = null
    var data: Any? = null
    /**
     * Always present: each message gets its own empty Bundle for extra values.
     */
    val bundle = Bundle()
}
