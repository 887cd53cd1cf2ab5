/*
 * Short toast helpers for contexts and fragments.
 */
package com.elmemex.base.util

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

fun Context.toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

fun toast(context: Context, resId: Int) = context.toast(context.getString(resId))

/**
 * requireContext throws when the fragment is not attached, so these helpers fit only while it is
 * added.
 */
fun Fragment.toast(resId: Int) = requireContext().toast(getString(resId))

fun Fragment.toast(msg: String) = requireContext().toast(msg)
