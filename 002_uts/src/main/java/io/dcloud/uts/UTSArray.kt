package io.dcloud.uts

/** The runtime's growable array. */
open class UTSArray<E> : ArrayList<E>() {
    /** Appends the items in order and returns the new length. */
    fun push(vararg items: E): Number {
        addAll(items)
        return size
    }

    fun toKotlinList(): List<E> = toList()
}
