/*
 * Shows a live decibel reading from the microphone while the screen is in the foreground. initView
 * recreates temp.amr in a cache directory and wraps it in MyRecorder, and onResume relies on
 * recorder being set there. onResume starts recording and launches a loop that samples the peak
 * amplitude every 100 ms, stores its decibel value in Decibel.dbCount and shows it. onPause clears
 * flag to end the loop, then stops recording and deletes the file.
 */
package com.sr.cejuyiczclds.activity

import com.elmemex.ad.manager.AdController
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.iLog
import com.elmemex.base.util.toast
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.custom.Decibel
import com.sr.cejuyiczclds.custom.MyRecorder
import java.io.File
import java.io.IOException
import kotlin.math.log10
import kotlinx.android.synthetic.main.activity_sound_cjy.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SoundActivity : BaseActivity() {
    private lateinit var recorder :MyRecorder
    private var adController: AdController? = null
    /**
     * Keeps the sampling loop alive; onPause clears it so the loop ends at its next check, within
     * about 100 ms.
     */
    private var flag = true

    override fun getLayoutId(): Int {
        return R.layout.activity_sound_cjy
    }

    override fun initView() {
        // Without an external cache directory (none, or removed) the recording goes to the
        // internal one.
        (externalCacheDir?.takeIf { it.exists() } ?: cacheDir).let {dir->
            if (dir.exists()) {
                setTitleText(R.string.decibelMeter)
                val recordingFile = File(dir, "temp.amr")
                try {
                    // Deleting first gives each launch an empty file at the same path.
                    if (recordingFile.exists()) {
                        recordingFile.delete()
                    }
                    recordingFile.createNewFile()
                } catch (e: IOException) {
                    toast("创建文件失败")
                    finish()
                }
                recorder = MyRecorder(recordingFile)
                adController = AdController.Builder(this, "decibel_meter")
                    .setBannerContainer(bannerFrameLayout)
                    .setContainer(frameLayout)
                    .create()
                adController?.show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        iLog("onResume")
        if (recorder.startRecording()){
            iLog("startRecording")
            flag = true
            try {
                GlobalScope.launch {
                    while (flag) {
                        val maxAmplitude = recorder.maxAmplitude
                        // Zero, returned when no new peak was sampled, is skipped because log10(0)
                        // is negative infinity, so the last value stays; for example 1000 gives 20
                        // * 3 = 60 dB.
                        if (maxAmplitude in 1..1000000) {
                            // Convert the amplitude to decibels: 20 * log10(amplitude)
                            Decibel.dbCount = log10(maxAmplitude.toDouble()).toFloat() * 20
                        }
                        // Views can only be changed on the main thread, and this loop runs on a
                        // background dispatcher.
                        runOnUiThread {
                            dbTv.text = String.format(getString(R.string.decibel), Decibel.dbCount.toInt().toString())
                            dbView3.setDegree(Decibel.dbCount.toInt())
                        }
                        delay(100L)
                    }
                }
            }catch (_:Exception){ }

        }
    }

    override fun onPause() {
        flag = false
        recorder.deleteRecordingFile()
        super.onPause()
    }

    override fun onDestroy() {
        // After onPause this only deletes the file again, because stopRecording skips a recorder
        // that is no longer recording.
        recorder.deleteRecordingFile(); super.onDestroy()
    }

    override fun isActionBar(): Boolean {
        return true
    }

}
