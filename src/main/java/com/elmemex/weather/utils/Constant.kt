/*
 * Holds the speech-synthesis app id and keys as string constants.
 */
package com.elmemex.weather.utils

object Constant{

    /**语音合成*/
    val TTS_APP_ID = "YOUR_TTS_APP_ID"
    val TTS_APP_KEY = "YOUR_TTS_APP_KEY"
    val TTS_SECRET_KEY = "YOUR_TTS_SECRET_KEY"

}
