/*
 * Holds an activity that finishes itself inside onCreate without setting a layout. It also has a
 * helper that reads eleven privacy TextViews in a fixed order and joins their texts, each ending
 * with a newline. The helper puts the result on the system clipboard as plain text and shows a
 * short toast.
 */
package com.elmemex.base

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import android.widget.Toast

class PrivacyStatementActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        finish()
    }

    /**
     * The view parameter is never read, and the method returns true on every path.
     */
    private fun copyPrivacyText(view: View): Boolean {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The order of this array is the order of the sections in the copied text; the numbered
        // sections start at 2.
        val textViews = arrayOf(
            findViewById<TextView>(R.id.privacyTitle),
            findViewById<TextView>(R.id.privacyDate),
            findViewById<TextView>(R.id.privacyDescription),

            findViewById<TextView>(R.id.privacyContentTitle2),
            findViewById<TextView>(R.id.privacyContentText2),

            findViewById<TextView>(R.id.privacyContentTitle3),
            findViewById<TextView>(R.id.privacyContentText3),

            findViewById<TextView>(R.id.privacyContentTitle4),
            findViewById<TextView>(R.id.privacyContentText4),

            findViewById<TextView>(R.id.privacyContentTitle5),
            findViewById<TextView>(R.id.privacyContentText5))
        val textList: ArrayList<String> = ArrayList()
        for (i in textViews.indices) {
            textList.add(textViews[i].text.toString())
        }
        // Each entry gets its own trailing newline, so texts "A" and "B" give "A\nB\n", ending
        // with a newline.
        val text = StringBuilder()
        for (string in textList) {
            text.append("$string\n")
        }
        // The first argument is only the clip's label; the second is the content that gets pasted.
        val cd = ClipData.newPlainText("隐私政策", text.toString())
        // Replaces whatever the clipboard held before.
        clipboard.primaryClip = cd
        Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show()
        return true
    }
}
