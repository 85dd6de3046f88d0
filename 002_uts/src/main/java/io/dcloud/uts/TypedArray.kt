package io.dcloud.uts

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Base of the typed arrays: a little-endian view of an ArrayBuffer's bytes. Views over one buffer
 * share its bytes, so each sees the others' writes. Element access and the position that relative
 * writes and iteration move belong to the subclasses.
 */
abstract class TypedArray : Iterable<Number> {
    private val byteBuffer: ByteBuffer

    abstract var BYTES_PER_ELEMENT: Number
    abstract val bytesPerElement: Number

    /** The element count. */
    val length: Number
        get() = size()

    /** length × bytesPerElement zeroed bytes of a buffer of its own. */
    constructor(length: Number) {
        byteBuffer = ByteBuffer.wrap(ByteArray(length.toInt() * bytesPerElement.toInt())).order(ByteOrder.LITTLE_ENDIAN)
    }

    /**
     * The subclass's fields are not set while this runs, so the elements go in through relative
     * writes, and the position then returns to 0.
     */
    constructor(array: Collection<Number>) : this(array.size) {
        for (element in array) {
            putAuto(null, convertValue(element))
        }
        byteBuffer.rewind()
    }

    constructor(buffer: ArrayBuffer) : this(buffer, null, null)

    /** length elements from byteOffset, or all the rest of the buffer when length is null. */
    constructor(buffer: ArrayBuffer, byteOffset: Number?, length: Number?) {
        val offset = byteOffset?.toInt() ?: 0
        val byteLength = length?.let { it.toInt() * bytesPerElement.toInt() } ?: (buffer.bytes.size - offset)
        byteBuffer = ByteBuffer.wrap(buffer.bytes, offset, byteLength).slice().order(ByteOrder.LITTLE_ENDIAN)
    }

    abstract fun convertValue(value: Number): Number

    abstract fun <T : TypedArray> filter(predicate: (value: Number, index: Number, array: T) -> Boolean): TypedArray

    abstract fun <T : TypedArray> map(callbackfn: (value: Number, index: Number, array: T) -> Number): TypedArray

    abstract fun putAuto(index: Int?, value: Number)

    abstract fun getAuto(index: Int): Number

    abstract fun slice(start: Number? = null, end: Number? = null): TypedArray

    abstract fun subarray(begin: Number? = null, end: Number? = null): TypedArray

    fun size(): Int = byteBuffer.capacity() / bytesPerElement.toInt()

    fun getByteBuffer(): ByteBuffer = byteBuffer
}
