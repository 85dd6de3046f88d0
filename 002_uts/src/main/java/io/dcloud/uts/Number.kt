package io.dcloud.uts

private fun Number.isInteger(): Boolean = this is Int || this is Long || this is Short || this is Byte

/** Compares by value: 1 < 1.5 and 2L > 1. */
operator fun Number.compareTo(other: Number): Int =
    if (isInteger() && other.isInteger()) toLong().compareTo(other.toLong()) else toDouble().compareTo(other.toDouble())

/** Adds by value; integer plus integer stays an integer. */
operator fun Number.plus(other: Number): Number =
    if (isInteger() && other.isInteger()) toLong() + other.toLong() else toDouble() + other.toDouble()

/**
 * What the compiler plugin calls for == between numbers: two numbers are equal when their values
 * are, so 1, 1L and 1.0 are all equal; anything else compares with ==.
 */
fun numberEquals(a: Any?, b: Any?): Boolean {
    if (a is Number && b is Number) {
        return if (a.isInteger() && b.isInteger()) a.toLong() == b.toLong() else a.toDouble() == b.toDouble()
    }
    return a == b
}

/** A number as a script prints it: a whole Double or Float without ".0", in the given radix. */
@JvmName("numberToString")
fun Number.toString(radix: Int): String {
    if (this !is Double && this !is Float) {
        return java.lang.Long.toString(toLong(), radix)
    }
    val whole = toLong()
    return if (whole.toDouble() == toDouble()) java.lang.Long.toString(whole, radix) else toString()
}

@JvmName("nullableNumberToString")
fun Number?.toString(radix: Int): String = this?.toString(radix) ?: "null"

@JvmName("anyToString")
fun Any.toString(radix: Int): String = if (this is Number) toString(radix) else toString()

@JvmName("nullableAnyToString")
fun Any?.toString(radix: Int): String = this?.toString(radix) ?: "null"
