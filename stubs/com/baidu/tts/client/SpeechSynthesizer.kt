// Stand-in for Baidu's cloud speech SDK (not served; it needs Baidu's servers): hands the text to
// Android's TextToSpeech and reports start, finish and errors to the listener on the main thread.
// pause() stops the voice and keeps the text; resume() speaks that text again.
package com.baidu.tts.client

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener

class SpeechSynthesizer private constructor() {

    companion object {
        const val PARAM_SPEAKER = "per"
        private val shared by lazy { SpeechSynthesizer() }

        @JvmStatic
        fun getInstance() = shared
    }

    private val handler = Handler(Looper.getMainLooper())
    private var context: Context? = null
    private var listener: SpeechSynthesizerListener? = null
    private var tts: TextToSpeech? = null
    private var utterances = 0
    private var pausedText: String? = null
    private var currentText: String? = null

    fun setContext(context: Context) {
        this.context = context.applicationContext
    }

    // The cloud account and voice settings have no use with the platform's engine: accepted as given.
    fun setAppId(appId: String) = 0

    fun setApiKey(apiKey: String, secretKey: String) = 0

    fun auth(mode: TtsMode) = 0

    fun setParam(key: String, value: String) = 0

    fun setSpeechSynthesizerListener(listener: SpeechSynthesizerListener) {
        this.listener = listener
    }

    fun initTts(mode: TtsMode): Int {
        val context = context ?: return -1
        tts = TextToSpeech(context) { status ->
            if (status != TextToSpeech.SUCCESS) report { onError(null, SpeechError(status, "TextToSpeech init failed")) }
        }.apply {
            // Only start, finish and error reach the listener, and onSynthesizeDataArrived and
            // onSpeechProgressChanged are never called, unlike Baidu's SDK, which reports audio
            // data and playback progress while an utterance runs.
            setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) = report {
                    onSynthesizeStart(utteranceId)
                    onSpeechStart(utteranceId)
                }

                override fun onDone(utteranceId: String?) = report {
                    onSynthesizeFinish(utteranceId)
                    onSpeechFinish(utteranceId)
                }

                @Deprecated("Deprecated in Java")
                override fun onError(utteranceId: String?) = onError(utteranceId, TextToSpeech.ERROR)

                override fun onError(utteranceId: String?, errorCode: Int) =
                    report { onError(utteranceId, SpeechError(errorCode, "TextToSpeech error")) }
            })
        }
        return 0
    }

    private fun report(event: SpeechSynthesizerListener.() -> Unit) {
        handler.post { listener?.event() }
    }

    fun speak(text: String): Int {
        val tts = tts ?: return -1
        currentText = text
        pausedText = null
        return tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "utterance_${utterances++}")
    }

    fun pause(): Int {
        pausedText = currentText
        return tts?.stop() ?: -1
    }

    fun resume(): Int = pausedText?.let { speak(it) } ?: -1

    fun stop(): Int {
        pausedText = null
        return tts?.stop() ?: -1
    }

    fun release() {
        tts?.shutdown()
        tts = null
    }
}
