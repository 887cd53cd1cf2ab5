/*
 * Wraps one shared Gson instance for JSON reading and writing.
 */
package com.elmemex.base.util

import com.google.gson.Gson

object GsonUtils {
    private val gson = Gson()

    /** null for null, empty or malformed JSON. */
    fun <T> parseObject(json: String?, clazz: Class<T>): T? =
        try { gson.fromJson(json, clazz) } catch (e: Exception) { null }

    fun parseToJsonString(any: Any?): String = gson.toJson(any)

    /**
     * clazz must be an array class, such as Array<Foo>; any parse failure yields an empty list.
     */
    fun <T> parseArray(json: String?, clazz: Class<Array<T>>): List<T> =
        parseObject(json, clazz)?.toList() ?: emptyList()
}
