/*
 * Keeps the most recent 300 log lines in one shared list; adding past the limit drops the oldest
 * entries from the head.
 */
package com.galmerel.mbscommon.log

import java.util.LinkedList

object LogBuffer {

    val buffer = BoundedLinkedList<String>(300)

    class BoundedLinkedList<E>(private val maxSize: Int): LinkedList<E>() {
        override fun add(element: E): Boolean {
            val result: Boolean = super.add(element)

            while (result && size > maxSize) {
                super.remove()
            }

            return result
        }
    }
}
