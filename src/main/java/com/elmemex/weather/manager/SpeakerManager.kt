/*
 * Plays text through one shared speech synthesizer, set up for online mode the first time
 * getInstance runs. Repeating speak with the text already playing toggles between pause and
 * resume, while any other text stops the current speech and starts again. An optional ImageView's
 * AnimationDrawable runs in step with the audio: it starts when speech starts or resumes and goes
 * back to frame 0 on stop, finish or error. The public calls and the listener callbacks share two
 * flags, isSpeaker and isResume, which decide which branch speak takes.
 */
package com.elmemex.weather.manager

import android.graphics.drawable.AnimationDrawable
import android.widget.ImageView
import com.baidu.tts.client.SpeechError
import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.SpeechSynthesizerListener
import com.baidu.tts.client.TtsMode
import com.elmemex.base.BaseConstant
import com.elmemex.weather.utils.Constant
import kotlin.LazyThreadSafetyMode

class SpeakerManager private constructor() {

    private val speaker = SpeechSynthesizer.getInstance()

    /**
     * Kept from the last speak call that passed a view, so a later call without a view drives the
     * old icon; a drawable that is not an AnimationDrawable makes it null.
     */
    private var animation: AnimationDrawable? = null

    private var speakerText = ""

    /**
     * Set true only in onSpeechStart, so a repeat speak with the same text before that callback
     * arrives restarts playback instead of pausing.
     */
    private var isSpeaker = false

    /**
     * True while audio is playing and false while it is paused; speak reads it to choose between
     * pause and resume.
     */
    private var isResume = false

    companion object {
        /**
         * SYNCHRONIZED ensures that concurrent first calls share one instance, so the synthesizer
         * is set up only once.
         */
        private val instanceLazy by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SpeakerManager()
        }

        fun getInstance(): SpeakerManager {
            return instanceLazy
        }
    }

    init {
        speaker.setContext(BaseConstant.context)
        speaker.setAppId(Constant.TTS_APP_ID)
        speaker.setApiKey(Constant.TTS_APP_KEY, Constant.TTS_SECRET_KEY)
        speaker.auth(TtsMode.ONLINE)
        speaker.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0") //合成音色
        speaker.initTts(TtsMode.ONLINE)    //在线模式初始化
        setSpeechListener()
    }

    private fun setSpeechListener() {
        speaker.setSpeechSynthesizerListener(object : SpeechSynthesizerListener {
            // Finish and error, like stop, rewind the icon and clear both flags, so the next call
            // with the same text starts over.
            override fun onSpeechFinish(utteranceId: String?) {
                animation?.selectDrawable(0)
                animation?.stop()
                isSpeaker = false
                isResume = false
            }

            override fun onSpeechProgressChanged(utteranceId: String?, progress: Int) {
            }

            override fun onSpeechStart(utteranceId: String?) {
                isSpeaker = true
                isResume = true
                animation?.start()
            }

            override fun onSynthesizeDataArrived(
                utteranceId: String?,
                data: ByteArray?,
                progress: Int
            ) {
            }

            override fun onSynthesizeFinish(utteranceId: String?) {
            }

            override fun onSynthesizeStart(utteranceId: String?) {
            }

            override fun onError(utteranceId: String?, error: SpeechError?) {
                animation?.selectDrawable(0)
                animation?.stop()
                isSpeaker = false
                isResume = false
            }

        })
    }

    /**
     * Example: speak("A") plays, a second speak("A") after start pauses, a third resumes, and
     * speak("B") stops A and plays B.
     */
    fun speak(text: String, imageView: ImageView? = null) {
        if (text == speakerText && isSpeaker) {
            if (isResume) {
                pause()
            } else {
                resume()
            }
        } else {
            // Stopping first resets the old icon before the animation is swapped for the new
            // view's.
            stop()
            if (imageView != null) {
                this.animation = imageView.drawable as? AnimationDrawable
            }
            speaker.speak(text)
            speakerText = text
        }
    }

    /**
     * isSpeaker stays true, so the next speak with the same text resumes rather than restarts.
     */
    fun pause() {
        animation?.stop()
        isResume = false
        speaker.pause()
    }

    fun resume() {
        animation?.start()
        isResume = true
        speaker.resume()
    }

    fun stop() {
        animation?.selectDrawable(0)
        animation?.stop()
        isSpeaker = false
        isResume = false
        speaker.stop()
    }

    fun release() {
        speaker.release()
    }
}
