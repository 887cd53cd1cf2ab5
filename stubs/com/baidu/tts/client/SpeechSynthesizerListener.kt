// Stand-in for Baidu's speech SDK (not served): the callbacks SpeakerManager implements.
package com.baidu.tts.client

interface SpeechSynthesizerListener {
    fun onSynthesizeStart(utteranceId: String?)
    fun onSynthesizeDataArrived(utteranceId: String?, data: ByteArray?, progress: Int)
    fun onSynthesizeFinish(utteranceId: String?)
    fun onSpeechStart(utteranceId: String?)
    fun onSpeechProgressChanged(utteranceId: String?, progress: Int)
    fun onSpeechFinish(utteranceId: String?)
    fun onError(utteranceId: String?, error: SpeechError?)
}
