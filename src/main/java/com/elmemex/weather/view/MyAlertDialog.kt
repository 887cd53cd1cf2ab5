/*
 * A yes/no dialog built through its companion Builder: the setters store the message and button
 * texts in companion fields, builder() creates the dialog, which copies those values when it is
 * constructed, and onCreate inflates the layout and wires each button to its optional listener
 * before dismissing.
 */
package com.elmemex.weather.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.elmemex.weather.R

/**
 * 自定义AlertDialog
 */
class MyAlertDialog private constructor(context: Context, themResId: Int) :
    Dialog(context, themResId) {

    companion object Builder {

        /**
         * These fields are shared by all dialogs and never cleared, so a later dialog reuses
         * earlier texts unless they are set again.
         */
        private var message: String? = null
        private var yesText: String? = null
        private var noText: String? = null

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setYesText(text: String): Builder {
            this.yesText = text
            return this
        }

        fun setNoText(text: String): Builder {
            this.noText = text
            return this
        }

        /**
         * Call the setters first, because the new dialog copies the companion fields here and
         * later setter calls do not affect it.
         */
        fun builder(context: Context, themResId: Int = 0): MyAlertDialog {
            return MyAlertDialog(context, themResId)
        }
    }

    private val dialogMessage = message
    private val dialogYesText = yesText
    private val dialogNoText = noText

    var yesListener: AlertOnClickListen? = null
    var noListener: AlertOnClickListen? = null

    interface AlertOnClickListen {
        fun alertOnClickListener()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.dialog_alert)
        initView()
    }

    private fun initView() {
        this.apply {
            // A null or empty message keeps the layout's own text, while blank button texts fall
            // back to default labels.
            if (!dialogMessage.isNullOrEmpty()) {
                findViewById<TextView>(R.id.messageAlert).text = dialogMessage
            }
            findViewById<Button>(R.id.yesAlert).text = if (dialogYesText.isNullOrEmpty()) "是" else dialogYesText
            findViewById<Button>(R.id.noAlert).text = if (dialogNoText.isNullOrEmpty()) "否" else dialogNoText
            findViewById<Button>(R.id.yesAlert).setOnClickListener {
                // The listener fires before dismissal, and a null listener still closes the
                // dialog.
                yesListener?.alertOnClickListener()
                this.dismiss()
            }
            findViewById<Button>(R.id.noAlert).setOnClickListener {
                noListener?.alertOnClickListener()
                this.dismiss()
            }
        }
    }
}
