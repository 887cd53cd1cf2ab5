/*
 * Wraps one MediaRecorder that records the microphone as AMR narrowband into the given file.
 * startRecording builds and starts a new recorder, maxAmplitude reads its peak since the previous
 * read, and stopRecording or deleteRecordingFile stop and release it.
 */
package com.sr.cejuyiczclds.custom

import android.media.MediaRecorder
import com.elmemex.base.util.LogUtils
import java.io.File

class MyRecorder(private val file: File) {
    private var mediaRecorder: MediaRecorder? = null
    private var isRecording = false
    private val recordingFile: String by lazy { file.absolutePath }

    /**
     * Falls back to 5 when there is no recorder or the read throws, which the decibel loop shows
     * as 20 * log10(5), truncated to 13.
     */
    val maxAmplitude: Int
        get() = try {  mediaRecorder?.maxAmplitude ?: 5 } catch (e: Exception) { 5 }

    fun startRecording(): Boolean {
        return try {
            mediaRecorder = MediaRecorder()
            // MediaRecorder needs this order: source, format, encoder and output file, then
            // prepare before start.
            mediaRecorder?.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
                setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                setOutputFile(recordingFile)
                prepare()
                start()
            }
            isRecording = true
            LogUtils.e("开始录音")
            true
        } catch (e: Exception) {
            mediaRecorder?.reset()
            mediaRecorder?.release()
            isRecording = false
            e.printStackTrace()
            false
        }
    }

    fun stopRecording() {
        if(mediaRecorder==null)return
        if(isRecording){
            LogUtils.e("停止录音")
            // release runs even when stop throws, as stop does if no audio was captured yet.
            try { mediaRecorder?.stop() } catch (e: Exception) { e.printStackTrace() } finally { mediaRecorder?.release() }
        }
        isRecording = false
    }

    fun deleteRecordingFile() {
        LogUtils.e("删除录音")
        stopRecording()
        file.delete()
    }
}
