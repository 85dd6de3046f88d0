package io.dcloud.uts.utils

/** A slice bound: a negative index counts back from length and stops at 0; past length it stops at length. */
fun Number.toSliceIndex(length: Int): Int {
    val index = toInt()
    return if (index < 0) maxOf(length + index, 0) else minOf(index, length)
}
