/*
 * One lazily created SharedPreferences wrapper over the private "sp_util" file, with typed getters
 * and setters.
 */
package com.elmemex.base.util

import android.content.Context
import com.elmemex.base.BaseConstant

class SPUtil private constructor() {

    /**
     * Evaluated on the first getInstance call, so BaseConstant.context must be set before then.
     */
    private val sp = BaseConstant.context.getSharedPreferences("sp_util", Context.MODE_PRIVATE)

    companion object {
        private val shared by lazy { SPUtil() }

        fun getInstance() = shared
    }

    fun getBoolean(key: String) = sp.getBoolean(key, false)

    /**
     * apply writes to disk in the background; the in-memory value changes at once.
     */
    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun getString(key: String?): String? = sp.getString(key, null)

    /**
     * A null value removes the key, so a later getString returns null.
     */
    fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()

    fun getInt(key: String, def: Int) = sp.getInt(key, def)

    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()
}
