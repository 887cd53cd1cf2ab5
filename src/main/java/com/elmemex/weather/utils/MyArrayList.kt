/*
 * An ArrayList whose add and remove overrides call every registered change listener, then pass the
 * work to the standard list, so observers learn of each attempted change before it happens.
 */
package com.elmemex.weather.utils

import java.util.ArrayList
import java.util.HashSet
import java.util.function.Predicate

/**
 * 扩展ArrayList，增删数据前通知监听
 */
class MyArrayList<E>: ArrayList<E>() {

    /**
     * Listeners are kept in a HashSet created on first access, so registering the same listener
     * twice still gives one call per change.
     */
    val changeListent by lazy { HashSet<DataChangeListent>() }

    override fun add(element: E): Boolean {
        // Listeners run before the change and whatever its outcome, so they still see the old
        // contents; every override below uses this same order.
        changeListent.map { it.dataChange() }
        return super.add(element)
    }

    override fun add(index: Int, element: E) {
        changeListent.map { it.dataChange() }
        super.add(index, element)
    }

    override fun addAll(elements: Collection<E>): Boolean {
        changeListent.map { it.dataChange() }
        return super.addAll(elements)
    }

    override fun addAll(index: Int, elements: Collection<E>): Boolean {
        changeListent.map { it.dataChange() }
        return super.addAll(index, elements)
    }

    override fun remove(element: E): Boolean {
        changeListent.map { it.dataChange() }
        return super.remove(element)
    }

    override fun removeAt(index: Int): E {
        changeListent.map { it.dataChange() }
        return super.removeAt(index)
    }

    override fun removeIf(filter: Predicate<in E>): Boolean {
        changeListent.map { it.dataChange() }
        return super.removeIf(filter)
    }

    override fun removeRange(fromIndex: Int, toIndex: Int) {
        changeListent.map { it.dataChange() }
        super.removeRange(fromIndex, toIndex)
    }

    override fun removeAll(elements: Collection<E>): Boolean {
        changeListent.map { it.dataChange() }
        return super.removeAll(elements)
    }

    interface DataChangeListent {
        /**
         * The empty default body lets implementers override the callback only when they need it.
         */
        fun dataChange() {}
    }
}
