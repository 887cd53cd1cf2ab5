/*
 * Base activity for the home screen that shows a bottom sheet for changing text size relative to a
 * default. The seekbar midpoint, max / 2, stands for the default. The saved offset from it is
 * stored in SPUtil and read once when the companion loads. Each step taken in the sheet posts a
 * TextSizeChange holding only the delta since previousProgress, so EventBus listeners resize step
 * by step. Confirming saves the offset, and closing posts back any difference between the saved
 * offset and the seekbar's position. initView must run before the sheet is shown, because it
 * creates the sheet and seekBar.
 */
package com.elmemex.weather.ui

import android.view.View
import android.widget.SeekBar
import android.widget.Toast
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.SPUtil
import com.elmemex.weather.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.concurrent.thread
import org.greenrobot.eventbus.EventBus

/**
 * 主页设置界面显示
 */
abstract class AbstractHomeActivity : BaseActivity() {

    /**
     * Holds a relative step, not an absolute size: positive grows, negative shrinks.
     */
    class TextSizeChange(val change: Int)

    companion object {
        private const val SAVE_TEXT_SIZE_KEY = "save_text_size"

        /**
         * Offset from the seekbar midpoint; the setter writes through so the value survives
         * restarts.
         */
        var saveTextSizeRelative: Int = SPUtil.getInstance().getInt(SAVE_TEXT_SIZE_KEY, 0)
            set(value) {
                field = value
                SPUtil.getInstance().putInt(SAVE_TEXT_SIZE_KEY, value)
            }

        /**
         * One-shot request: the next onResume opens the sheet and clears it.
         */
        var showTextSizeSet = false
    }

    private lateinit var bottomSheetDialog: BottomSheetDialog

    private lateinit var seekBar: SeekBar

    /**
     * Progress at the last posted change; each new delta is measured from here so the posted steps
     * add up to the real movement.
     */
    private var previousProgress = 0

    override fun initView() {
        initBottomDialog()
        previousProgress = seekBar.progress
    }

    override fun onResume() {
        super.onResume()
        if (showTextSizeSet) {
            showBottomDialog()
            showTextSizeSet = false
        }
    }

    private fun initBottomDialog() {
        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog.setCancelable(false)
        bottomSheetDialog.setContentView(R.layout.dialog_home_bottom)
        seekBar = bottomSheetDialog.findViewById<SeekBar>(R.id.seekBar) ?: return
        bottomSheetDialog.findViewById<View>(R.id.button1)?.setOnClickListener {
            dismissBottomDialog()
        }
        bottomSheetDialog.findViewById<View>(R.id.button2)?.setOnClickListener {
            // Example: max 10 and progress 7 save an offset of 2, and dismissBottomDialog then
            // finds change 2 - (7 - 5) = 0 and posts nothing.
            saveTextSizeRelative = seekBar.progress - seekBar.max / 2
            dismissBottomDialog()
        }
        bottomSheetDialog.findViewById<View>(R.id.text1)?.setOnClickListener {
            if (seekBar.progress > 0) {
                seekBar.progress = seekBar.progress - 1
                EventBus.getDefault().post(TextSizeChange(-1))
                previousProgress = seekBar.progress
            } else {
                Toast.makeText(this, "已经是最小的了", Toast.LENGTH_SHORT).show()
            }
        }
        bottomSheetDialog.findViewById<View>(R.id.text2)?.setOnClickListener {
            if (seekBar.progress < seekBar.max) {
                seekBar.progress = seekBar.progress + 1
                EventBus.getDefault().post(TextSizeChange(1))
                previousProgress = seekBar.progress
            } else {
                Toast.makeText(this, "已经是最大的了", Toast.LENGTH_SHORT).show()
            }
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress set in code, by the arrow buttons or showBottomDialog, arrives with
                // fromUser false, so those moves are not posted a second time.
                if (fromUser) {
                    EventBus.getDefault().post(TextSizeChange(this@AbstractHomeActivity.seekBar.progress - previousProgress))
                    previousProgress = this@AbstractHomeActivity.seekBar.progress
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
    }

    private fun showBottomDialog() {
        // Restores the saved position, e.g. offset -2 with max 10 gives progress 3, and resets
        // previousProgress so the first drag is measured from there.
        seekBar.progress = saveTextSizeRelative + seekBar.max / 2
        previousProgress = seekBar.progress
        // On the "_vivo" channel a loading dialog shows for 500 ms on a worker thread, and the
        // sheet then opens on the UI thread.
        if (BaseConstant.channel == "_vivo") {
            loadingDialog.show()
            thread {
                Thread.sleep(500)
                runOnUiThread {
                    loadingDialog.dismiss()
                    bottomSheetDialog.show()
                }
            }
        } else {
            bottomSheetDialog.show()
        }
    }

    private fun dismissBottomDialog() {
        // Closing without saving undoes the live changes: saved 0, max 10 and progress 8 give 0 -
        // 3 = -3, which cancels the three steps already posted.
        val change = saveTextSizeRelative - (seekBar.progress - seekBar.max / 2)
        if (change != 0) {
            EventBus.getDefault().post(TextSizeChange(change))
        }
        bottomSheetDialog.dismiss()
    }

}
