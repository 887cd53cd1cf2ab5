/*
 * Custom title bar that inflates its layout into itself and reserves space for the status bar.
 * When the context is an Activity, it darkens the status bar font and makes the back icon finish
 * that Activity. The initial title comes from the ActionBar_title XML attribute and can be
 * replaced later. Either icon can be given an image and a click handler, which also makes it
 * visible.
 */
package com.elmemex.weather.feedback

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.elmemex.weather.R
import com.gyf.immersionbar.ImmersionBar

class ActionBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defSty: Int = 0) :
    FrameLayout(context, attrs, defSty) {
    init {
        LayoutInflater.from(context).inflate(R.layout.item_action_bar, this, true)
        //为状态栏留出空间
        fitsSystemWindows = true
        // Outside an Activity, the back icon gets no listener and the status bar is left
        // untouched.
        if (context is Activity) {
            ImmersionBar.with(context)
                .statusBarDarkFont(true)
                .init()
            findViewById<ImageView>(R.id.goBack).setOnClickListener { context.finish() }
        }
        // Runs after inflation so that titleText already exists; the TypedArray is recycled once
        // the title is read.
        context.obtainStyledAttributes(attrs, R.styleable.ActionBar).apply {
            findViewById<TextView>(R.id.titleText).text = getString(R.styleable.ActionBar_title)
            recycle()
        }
    }

    fun setTitle(text: CharSequence) {
        findViewById<TextView>(R.id.titleText).text = text
    }

    fun setCenterText(resId: Int) = setTitle(context.getString(resId))

    /**
     * The new listener replaces the default finish-on-click back action.
     */
    fun setLeftIcon(resId: Int, onClick: () -> Unit) = setIcon(R.id.goBack, resId, onClick)

    fun setRightIcon(resId: Int, onClick: () -> Unit) = setIcon(R.id.rightIcon, resId, onClick)

    private fun setIcon(viewId: Int, resId: Int, onClick: () -> Unit) {
        findViewById<ImageView>(viewId).apply {
            setImageResource(resId)
            visibility = VISIBLE
            setOnClickListener { onClick() }
        }
    }
}
